/*
 * Immutable value object for one department row: the int-flag constructor turns printer values
 * into booleans and delegates to the boolean one, the getters expose each value, and the
 * ...ToString methods turn flags back into "1"/"0" text. Lombok's generated equals and hashCode
 * cover all seventeen fields, so a row read back matches the one on screen only when every value,
 * description and prices included, is equal. Nothing is validated on the way in, so row numbers,
 * indexes and prices are kept as given.
 */
package it.obvedor.wycash.models.axon;

import lombok.EqualsAndHashCode;

/**
 * Department row of the Axon fiscal printer: VAT row and nature, classification, category,
 * description, prices and flags.
 */
@EqualsAndHashCode // the screens compare a row read from the printer with the one on screen
public class AxonReparto {

    private final int row;
    private final int iva;
    private final int natura;
    private final int classificazione;
    private final int categoria;
    private final String descrizione;
    /**
     * Prices are doubles, so Lombok's equals compares them with Double.compare: 1.10 parsed from
     * the printer and 1.1 typed on screen are the same double and match, but a value off by
     * rounding, such as 1.1000000001, makes the whole row differ.
     */
    private final double prezzo1;
    private final double prezzo2;
    private final double prezzoMax;
    private final boolean flag1;
    private final boolean flag2;
    private final boolean flag3;
    private final boolean flag4;
    private final boolean flag5;
    private final boolean flag6;
    private final boolean flag7;
    private final boolean flagOmaggio;

    /**
     * Boolean form of the constructor; every argument is stored as given, with no range check on
     * row, indexes or prices.
     */
    public AxonReparto(int row, int iva, int natura, int classificazione, int categoria, String descrizione, double prezzo1, double prezzo2, double prezzoMax, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flagOmaggio) {
        this.row = row;
        this.iva = iva;
        this.natura = natura;
        this.classificazione = classificazione;
        this.categoria = categoria;
        this.descrizione = descrizione;
        this.prezzo1 = prezzo1;
        this.prezzo2 = prezzo2;
        this.prezzoMax = prezzoMax;
        this.flag1 = flag1;
        this.flag2 = flag2;
        this.flag3 = flag3;
        this.flag4 = flag4;
        this.flag5 = flag5;
        this.flag6 = flag6;
        this.flag7 = flag7;
        this.flagOmaggio = flagOmaggio;
    }

    /**
     * Flags as read from the printer: 1 is on.
     */
    public AxonReparto(int row, int iva, int natura, int classificazione, int categoria, String descrizione, double prezzo1, double prezzo2, double prezzoMax, int flag1, int flag2, int flag3, int flag4, int flag5, int flag6, int flag7, int flagOmaggio) {
        // Each int flag becomes true only when it is exactly 1, so 0, 2 and -1 all give false, and
        // a printer value other than 0 or 1 is not kept.
        this(row, iva, natura, classificazione, categoria, descrizione, prezzo1, prezzo2, prezzoMax, flag1 == 1, flag2 == 1, flag3 == 1, flag4 == 1, flag5 == 1, flag6 == 1, flag7 == 1, flagOmaggio == 1);
    }

    public int getRow() {
        return row;
    }

    public int getIva() {
        return iva;
    }

    public int getNatura() {
        return natura;
    }

    public int getClassificazione() {
        return classificazione;
    }

    public int getCategoria() {
        return categoria;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public double getPrezzo1() {
        return prezzo1;
    }

    public double getPrezzo2() {
        return prezzo2;
    }

    public double getPrezzoMax() {
        return prezzoMax;
    }

    public boolean isFlag1() {
        return flag1;
    }

    public boolean isFlag2() {
        return flag2;
    }

    public boolean isFlag3() {
        return flag3;
    }

    public boolean isFlag4() {
        return flag4;
    }

    public boolean isFlag5() {
        return flag5;
    }

    public boolean isFlag6() {
        return flag6;
    }

    public boolean isFlag7() {
        return flag7;
    }

    public boolean isFlagOmaggio() {
        return flagOmaggio;
    }

    /**
     * Writes the flag back in the printer's 0/1 form: a flag built from 1 yields "1", while one
     * built from 2 yields "0", because the int constructor already folded that 2 to false.
     */
    public String isFlag1ToString() {
        return flag1 ? "1" : "0";
    }

    public String isFlag2ToString() {
        return flag2 ? "1" : "0";
    }

    public String isFlag3ToString() {
        return flag3 ? "1" : "0";
    }

    public String isFlag4ToString() {
        return flag4 ? "1" : "0";
    }

    public String isFlag5ToString() {
        return flag5 ? "1" : "0";
    }

    public String isFlag6ToString() {
        return flag6 ? "1" : "0";
    }

    public String isFlag7ToString() {
        return flag7 ? "1" : "0";
    }

    public String isFlagOmaggioToString() {
        return flagOmaggio ? "1" : "0";
    }


}
