/*
 * Enumerates payment-screen functions, each with a fixed sort number plus a value text, a selected
 * flag and an enabled flag that change at run time. Each constant is a single shared instance, so
 * state written through the setters is seen by every caller until reset() restores empty value,
 * unselected and enabled.
 */
package it.obvedor.wycash.evalue;

import it.obvedor.wycash.R;

public enum PaymentFunType {
    NONE(0),
    SCONTO_VALORE(1),
    SCONTO_PERC(2),
    ASSOCIA_CLIENTE(3),
    CODICE_FISCALE(4),
    NOTE(5),
    LOTTERIA(6),
    VOCE_GENERICA(7),
    SC_DIGITALE(8),
    ROMANA(9),

    ;

    /**
     * Fixed sort key that for every constant equals its declaration position, NONE 0 through
     * ROMANA 9.
     */
    private final int ordinamento;
    private String value;
    private boolean selected;
    private boolean enable;

    PaymentFunType(int ordinamento) {
        this.ordinamento=ordinamento;
        this.value="";
        this.selected=false;
        this.enable=true;
    }

    public int getOrdinamento() {
        return ordinamento;
    }

    /**
     * Returns this so a caller can reset and use the constant in one expression.
     */
    public PaymentFunType reset(){
        this.value="";
        this.selected=false;
        this.enable=true;
        return this;
    }


    public boolean isEnabled() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * The two discounts and ROMANA never report selected, whatever setSelected stored; NONE falls
     * through to false as well.
     */
    public boolean isSelected() {
        switch (this){
            case SCONTO_PERC:case SCONTO_VALORE:case ROMANA:
                return false;
            case ASSOCIA_CLIENTE:case LOTTERIA:case CODICE_FISCALE:case VOCE_GENERICA:case NOTE:case SC_DIGITALE:
                return this.selected;
        }
        return false;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getDrawable(){
        switch (this){
            case ASSOCIA_CLIENTE:
                return R.drawable.ic_cliente;
            case CODICE_FISCALE:
                return R.drawable.ic_cf;
            case NOTE:
                return R.drawable.ic_note;
            case LOTTERIA:
                return R.drawable.ic_lotteria;
            case VOCE_GENERICA:
                return R.drawable.ic_sign;
            case SC_DIGITALE:
                return R.drawable.ic_digital_receipt;
            case SCONTO_PERC:
                return R.drawable.ic_sco_perc;
            case SCONTO_VALORE:
                return R.drawable.ic_sco_euro;
        }
        // NONE and ROMANA get 0 rather than a drawable id.
        return 0;
    }


    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        // NONE reads as empty even after setValue.
        switch (this){
            case NONE:
                return "";
        }
        return this.value;
    }


    /**
     * Only ROMANA has printable text: a Persona line followed by the stored value.
     */
    public String getPrintValue(){
        switch (this){
            case ROMANA:
                return "Persona\n" +
                        value;
        }
        return "";
    }

    @Override
    public String toString() {
        // ROMANA always gets a suffix because its print text is never empty, e.g. value 3 gives
        // ROMANA - Persona with 3 on a new line; other constants print just their name.
        return name()+
                (getPrintValue().isEmpty() ? "" :
                        " - " +getPrintValue()
                        );
    }
}
