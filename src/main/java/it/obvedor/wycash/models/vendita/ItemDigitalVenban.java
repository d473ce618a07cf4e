/*
 * Holds an idVenban with a number string and an email, plus an optional Venban object attached
 * later through setVenban. The two string constants are plain names for other code to use.
 */
package it.obvedor.wycash.models.vendita;

public class ItemDigitalVenban {

    public static final String TMP_SCONTRINO     ="sc_digitale_tmp.pdf";
    public static final String isQrcode     ="qrcode";


    /**
     * Stays null until setVenban is called. Setting it leaves idVenban unchanged, so the two are
     * not kept in step.
     */
    private Venban venban;

    private long idVenban;
    private String numeroDigitale;
    private String email;

    public ItemDigitalVenban(long idVenban, String numeroDigitale, String email) {
        this.idVenban = idVenban;
        this.numeroDigitale = numeroDigitale;
        this.email = email;
    }

    public long getIdVenban() {
        return idVenban;
    }

    public String getNumeroDigitale() {
        return numeroDigitale;
    }

    public String getEmail() {
        return email;
    }

    public void setIdVenban(long idVenban) {
        this.idVenban = idVenban;
    }

    public void setNumeroDigitale(String numeroDigitale) {
        this.numeroDigitale = numeroDigitale;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Venban getVenban() {
        return venban;
    }

    public void setVenban(Venban venban) {
        this.venban = venban;
    }
}
