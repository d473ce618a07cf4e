package it.brasabex.library.printerlibrary.olivetti.models;

/**
 * The last document number and the current Z closure number of an Olivetti fiscal printer.
 */
public class DocumentInfo {

    private final int currentDocumentNumber;
    private final int currentZNumber;

    public DocumentInfo(int currentDocumentNumber, int currentZNumber) {
        this.currentDocumentNumber = currentDocumentNumber;
        this.currentZNumber = currentZNumber;
    }

    public int getCurrentDocumentNumber() {
        return currentDocumentNumber;
    }

    public int getCurrentZNumber() {
        return currentZNumber;
    }
}
