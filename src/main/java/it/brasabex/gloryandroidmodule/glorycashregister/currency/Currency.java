package it.brasabex.gloryandroidmodule.glorycashregister.currency;

/**
 * One line of a manual deposit: a value in cents, a piece count and the kind of payment, sent in
 * UpdateManualDepositTotalRequest.
 */
public class Currency {

    public enum TypeCurrency {
        CASH(0), NOTE(1), CREDICARD(2), OTHER(3);

        private final int code;

        TypeCurrency(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    private final int value;
    private final int piece;
    private final TypeCurrency type;

    public Currency(int value, int piece, TypeCurrency type) {
        this.value = value;
        this.piece = piece;
        this.type = type;
    }

    public int getValue() {
        return value;
    }

    public int getPiece() {
        return piece;
    }

    /**
     * The kind of payment as its numeric code.
     */
    public int getType() {
        return type.getCode();
    }

    /**
     * The currency code.
     */
    public String getTypeValue() {
        return "EUR";
    }
}
