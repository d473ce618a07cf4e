package it.brasabex.library.printerlibrary.olivetti.models;

/**
 * The document a refund refers to: operation type, number (Z and number, four digits each), date and printer serial.
 */
public class RefundFiscalDocument {

    private final int opType;
    private final String documentNumber;
    private final String documentDate;
    private final String serialNumber;

    public RefundFiscalDocument(int opType, String documentNumber, String documentDate, String serialNumber) {
        this.opType = opType;
        this.documentNumber = documentNumber;
        this.documentDate = documentDate;
        this.serialNumber = serialNumber;
    }

    public int getOpType() {
        return opType;
    }

    public String getDocumentNumber() {
        return documentNumber;
    }

    public String getDocumentDate() {
        return documentDate;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}
