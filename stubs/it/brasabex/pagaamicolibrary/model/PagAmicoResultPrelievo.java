package it.brasabex.pagaamicolibrary.model;

/**
 * Stand-in for the PagAmico library's reply to a withdrawal or a transfer to the cassette (no device here).
 */
public class PagAmicoResultPrelievo extends PagAmicoResultAbstract {
    public PagAmicoResultPrelievo(String operation, int result, int errorCode, String errorList) {
        super(operation, result, errorCode, errorList);
    }
}
