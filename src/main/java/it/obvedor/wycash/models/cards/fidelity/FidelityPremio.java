/*
 * Describes one reward of a fidelity profile, reached at puntiDaRaggiungere points, in one of two
 * forms picked by the constructor: a discount value, or a product given by id, code and
 * description. The form not in use is marked with -1 in its field. Callers can therefore tell the
 * kinds apart by checking idProductPremio or scontoApplicato for -1. The setters can change any
 * field afterwards, including moving a reward between forms.
 */
package it.obvedor.wycash.models.cards.fidelity;

public class FidelityPremio {


    private long id;
    private long idProfilo;
    private int puntiDaRaggiungere;
    private double scontoApplicato;
    private long idProductPremio;
    private String descrizioneArt;
    private String codArt;

    /**
     * In this form codArt and descrizioneArt stay null.
     */
    public FidelityPremio(long id, long idProfilo, int puntiDaRaggiungere, double scontoApplicato) {
        this.id = id;
        this.idProfilo = idProfilo;
        this.puntiDaRaggiungere = puntiDaRaggiungere;
        this.scontoApplicato = scontoApplicato;
        // discount reward: no product attached
        this.idProductPremio = -1L;
    }

    public FidelityPremio(long id, long idProfilo, int puntiDaRaggiungere, long idProductPremio, String codArt, String descrizioneArt) {
        this.id = id;
        this.idProfilo = idProfilo;
        this.puntiDaRaggiungere = puntiDaRaggiungere;
        // product reward: no discount applied
        this.scontoApplicato = -1.0;
        this.idProductPremio = idProductPremio;
        this.codArt = codArt;
        this.descrizioneArt = descrizioneArt;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getPuntiDaRaggiungere() {
        return puntiDaRaggiungere;
    }

    public void setPuntiDaRaggiungere(int puntiDaRaggiungere) {
        this.puntiDaRaggiungere = puntiDaRaggiungere;
    }

    public double getScontoApplicato() {
        return scontoApplicato;
    }

    public void setScontoApplicato(double scontoApplicato) {
        this.scontoApplicato = scontoApplicato;
    }

    public long getIdProductPremio() {
        return idProductPremio;
    }

    /**
     * Accepts an int, which is widened to the long field, while the constructor takes a full long.
     */
    public void setIdProductPremio(int idProductPremio) {
        this.idProductPremio = idProductPremio;
    }

    public long getIdProfilo() {
        return idProfilo;
    }

    public void setIdProfilo(long idProfilo) {
        this.idProfilo = idProfilo;
    }

    public String getCodArt() {
        return codArt;
    }

    public void setCodArt(String codArt) {
        this.codArt = codArt;
    }

    public String getDescrizioneArt() {
        return descrizioneArt;
    }

    public void setDescrizioneArt(String descrizioneArt) {
        this.descrizioneArt = descrizioneArt;
    }
}
