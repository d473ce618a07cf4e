/*
 * Digit entry mode, whole amounts or cents, decoded from an int.
 */
package it.obvedor.wycash.evalue;

public enum ModDigitType {
    INTERO, CENTESIMI;

    /**
     * Only 1 gives CENTESIMI; 0 and any other value give INTERO.
     */
    public static ModDigitType fromValue(int value) {
        switch (value) {
            case 1:
                return CENTESIMI;
            default:
            case 0:
                return INTERO;
        }
    }

    public boolean isCentesimi() {
        return this == CENTESIMI;
    }
}
