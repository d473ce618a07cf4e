package it.obvedor.wycash.evalue;

/**
 * Edition of the licence. The licence's versione_type carries its number; the preference
 * versione_type stores the ordinal.
 */
public enum VersioneType {
    LITE, BASIC, PRO;

    /**
     * 0 LITE, 1 BASIC, 2 PRO; any other number gives BASIC.
     */
    public static VersioneType byInt(int versione) {
        switch (versione) {
            case 0:
                return LITE;
            case 2:
                return PRO;
            case 1:
            default:
                return BASIC;
        }
    }
}
