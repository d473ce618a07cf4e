/*
 * Four modes; fromValue returns the constant whose ordinal matches, so out-of-range input such as
 * 7 or -1 gives NONE.
 */
package it.obvedor.wycash.evalue;

public enum SatisPayType {
    LISTA_PAGAMENTI,
    QRCODE,
    LISTA_OR_QR_CODE,
    NONE;

    public static SatisPayType fromValue(int typeOrdinal) {
        for (SatisPayType pa: SatisPayType.values()) {
            if(pa.ordinal()==typeOrdinal)
                return pa;
        }
        return NONE;
    }
}
