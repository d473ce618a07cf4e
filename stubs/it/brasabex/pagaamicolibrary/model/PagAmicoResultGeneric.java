package it.brasabex.pagaamicolibrary.model;

/**
 * Stand-in for the PagAmico library's reply to an operation without data (no device here).
 */
public class PagAmicoResultGeneric extends PagAmicoResultAbstract {
    public PagAmicoResultGeneric(String operation, int result, int errorCode, String errorList) {
        super(operation, result, errorCode, errorList);
    }
}
