package it.brasabex.pagaamicolibrary.model;

/**
 * Stand-in for the PagAmico library's reply (no device here): result (0 = done), error code, the
 * list of device errors (one letter per error, "" when none), the operation and the reply text.
 */
public abstract class PagAmicoResultAbstract {
    protected final String operation;
    protected final int result;
    protected final int errorCode;
    protected final String errorList;

    protected PagAmicoResultAbstract(String operation, int result, int errorCode, String errorList) {
        this.operation = operation;
        this.result = result;
        this.errorCode = errorCode;
        this.errorList = errorList;
    }

    public String getOperation() {
        return operation;
    }

    public int getResult() {
        return result;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorList() {
        return errorList;
    }

    public String getFullResponse() {
        return operation + ";" + result + ";" + errorCode + ";" + errorList;
    }
}
