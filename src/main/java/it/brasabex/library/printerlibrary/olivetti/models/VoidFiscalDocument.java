package it.brasabex.library.printerlibrary.olivetti.models;

/**
 * The document a void cancels: operation type, number (Z and number, four digits each), date, printer serial and the text printed with it.
 */
public class VoidFiscalDocument {

    private final int opType;
    private final String documentNumber;
    private final String documentDate;
    private final String serialNumber;
    private final String description;

    public VoidFiscalDocument(int opType, String documentNumber, String documentDate, String serialNumber, String description) {
        this.opType = opType;
        this.documentNumber = documentNumber;
        this.documentDate = documentDate;
        this.serialNumber = serialNumber;
        this.description = description;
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

    public String getDescription() {
        return description;
    }
}
