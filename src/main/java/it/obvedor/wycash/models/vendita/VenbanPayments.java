/*
 * Holds one payment entry tied to a Venban through idVenban, with a description, codiceEcr, tipo,
 * qty, totale and taglioMinimo, each changeable through a setter. Values are stored exactly as
 * passed. Only the total and the length-limited description are transformed when read.
 */
package it.obvedor.wycash.models.vendita;

import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

import java.math.BigDecimal;

public class VenbanPayments {

    private long id;
    private long idVenban;
    private String descrizione;
    private int codiceEcr;
    private int tipo;
    private int qty;
    /**
     * Kept unrounded. For example, setTotale(10.126) stores 10.126, while getTotale returns 10.13.
     */
    private double totale;
    private double taglioMinimo;

    /**
     * No argument is checked or rounded here; totale keeps full precision until it is read.
     */
    public VenbanPayments(long id, long idVenban, String descrizione, int codiceEcr,int tipo, int qty, double totale,double taglioMinimo) {
        this.id = id;
        this.idVenban = idVenban;
        this.descrizione = descrizione;
        this.codiceEcr = codiceEcr;
        this.tipo=tipo;
        this.qty= qty;
        this.totale = totale;
        this.taglioMinimo=taglioMinimo;
    }

    public double getTaglioMinimo() {
        return taglioMinimo;
    }

    public void setTaglioMinimo(double taglioMinimo) {
        this.taglioMinimo = taglioMinimo;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getIdVenban() {
        return idVenban;
    }

    public void setIdVenban(long idVenban) {
        this.idVenban = idVenban;
    }

    public String getDescrizione() {
        return descrizione;
    }

    /**
     * Passes the stored description through Utils.fixStringSf20 and then Utils.substring with
     * limit. The field itself is not modified, so the no-argument getDescrizione still returns the
     * raw text.
     */
    public String getDescrizione(int limit) {
        return Utils.substring(Utils.fixStringSf20(descrizione), limit);
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public int getCodiceEcr() {
        return codiceEcr;
    }

    public void setCodiceEcr(int codiceEcr) {
        this.codiceEcr = codiceEcr;
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    /**
     * Only this getter applies Precision.round(totale, 2, BigDecimal.ROUND_HALF_UP). The field and setTotale keep the
     * value exactly as set, so callers reading through here always get the rounded figure.
     */
    public double getTotale() {
        return Precision.round(totale,2,BigDecimal.ROUND_HALF_UP);
    }

    public void setTotale(double totale) {
        this.totale = totale;
    }
}
