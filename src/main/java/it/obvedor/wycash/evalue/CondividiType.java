/*
 * Share content types, each carrying its MIME type string.
 */
package it.obvedor.wycash.evalue;

public enum CondividiType {
    TEXT("text/plain"),
    ZIP("application/zip"),
    EXCEL("application/excel"),
    PDF("application/pdf");
    private final String tipo;

    CondividiType(String tipo) {
        this.tipo = tipo;
    }

    public String getTipo() {
        return tipo;
    }

    /**
     * TEXT is the only type that returns false; the default branch also returns false.
     */
    public boolean needUriPermission() {
        switch (this) {
            case PDF:
            case ZIP:
            case EXCEL:
                return true;
            default:
            case TEXT:
                return false;
        }
    }
}
