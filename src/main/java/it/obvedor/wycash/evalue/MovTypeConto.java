/*
 * Filters movements by the inconto flag.
 */
package it.obvedor.wycash.evalue;

public enum MovTypeConto {
    ALL, NONINCONTO, INCONTO;

    /**
     * Each fragment starts with AND, so it must be appended to a WHERE clause that already has a
     * condition; ALL adds nothing.
     */
    public String getFilter() {
        switch (this) {
            case INCONTO:
                return " AND inconto = 1";
            case NONINCONTO:
                return " AND inconto = 0";
            default:
            case ALL:
                return "";
        }
    }

}
