/*
 * Three-level option; fromValue maps 1 to A_RICHIESTA and 2 to SEMPRE, matching ordinal(), and any
 * other int, negatives included, to MAI.
 */
package it.obvedor.wycash.evalue;

public enum RichiestaOpType {
    MAI,
    A_RICHIESTA,
    SEMPRE,
    ;

    public static RichiestaOpType fromValue(int typeOrdinal ) {
        switch (typeOrdinal){

            case 1:
                return RichiestaOpType.A_RICHIESTA;
            case 2:
                return RichiestaOpType.SEMPRE;
            default:
                return RichiestaOpType.MAI;
        }
    }
}
