package it.brasabex.library.printerlibrary.olivetti.models;

/**
 * A print of the electronic journal between two dates; type 1 prints the documents, 2 the summary.
 */
public class EJPrintRequest {

    private final String fromDate;
    private final String toDate;
    private final int type;

    public EJPrintRequest(String fromDate, String toDate, int type) {
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.type = type;
    }

    public String getFromDate() {
        return fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public int getType() {
        return type;
    }
}
