/*
 * Models a fidelity customer card: personal and contact data plus points counters, layered on
 * CardBasic, which stores the card number, names, profile, email and active flag. Spendable points
 * are derived, not stored. Points taken minus used and in-use points give the available balance,
 * and points earned in the current operation are added on top for the usable total. Earned points
 * are kept twice, as a working value and as a final value that the working one can be reset to.
 * Int flags become booleans, with 1 meaning true.
 */
package it.obvedor.wycash.models.cards.fidelity;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.models.cards.CardBasic;
import it.obvedor.wycash.models.cf.Country;

public class Fidelity extends CardBasic {

    private int puntiUsati, puntiPresi;
    private String dataNascita;
    private String indirizzo;
    private String cap;
    private String city;
    private String provincia;
    private String telefono;
    private String professione;
    private String note;
    private Country country;
    private int sesso;
    private int puntiInUtilizzo;
    private int puntiGuadagnati;
    private int finalPuntiGuadagnati;
    private String cellulare;
    private int idProfessione;
    private String dataUltimoUtilizzo, dataUltimoPreso;
    private boolean consensoMarketing;

    /**
     * Copy constructor. It passes attiva as 0, so the copy always starts inactive.
     * puntiInUtilizzo, earned points and the last-use dates are not copied and start at their
     * defaults. Object fields such as profilo and country are passed as references, so both
     * instances share them.
     */
    public Fidelity(Fidelity fidelity) {
        this(fidelity.getId(), fidelity.getProfilo(), fidelity.getIdCassiere(), fidelity.getPuntiUsati(), fidelity.getPuntiPresi(),
                fidelity.getCountry(), fidelity.getNome(), fidelity.getCognome(), fidelity.getSesso(), fidelity.getDataNascita(),
                fidelity.getIndirizzo(), fidelity.getCap(), fidelity.getCity(), fidelity.getProvincia(), fidelity.getTelefono(),
                fidelity.getEmail(), fidelity.getProfessioneDescrizione(), fidelity.getNote(), fidelity.getFidelityCard(), fidelity.getCellulare(), fidelity.getIdProfessione(), fidelity.getConsensoMarketing() ? 1 : 0, 0);
    }

    /**
     * Builds an empty card with a null profile and country, empty strings, idProfessione -1, no
     * marketing consent and an inactive flag.
     */
    public Fidelity() {
        this(0, null, 0, 0, 0, null, "", "", 0, "", "", "", "", "", "", "", "", "", "", "", -1, 0, 0);

    }

    /**
     * The argument order differs from CardBasic: the card number is the fidelityCard parameter
     * near the end. consensoMarketing and attiva count as true only when they equal 1.
     */
    public Fidelity(long id, FidelityProfilo profilo, int idCassiere, int puntiUsati, int puntiPresi, Country country, String nome, String cognome, int sesso,
                    String dataNascita, String indirizzo, String cap, String citta, String provincia, String telefono, String email,
                    String professione, String note, String fidelityCard, String cellulare, int idProfessione, int consensoMarketing, int attiva) {
        super(id, idCassiere, fidelityCard, nome, cognome, profilo, email, attiva == 1);
        this.puntiUsati = puntiUsati;
        this.puntiPresi = puntiPresi;
        this.country = country;
        this.sesso = sesso;
        this.dataNascita = dataNascita;
        this.indirizzo = indirizzo;
        this.cap = cap;
        this.city = citta;
        this.provincia = provincia;
        this.telefono = telefono;
        this.professione = professione;
        this.note = note;
        // Points reserved during an operation always start at zero, while earned and final earned
        // points keep Java's default of 0.
        puntiInUtilizzo = 0;
        this.cellulare = cellulare;
        this.idProfessione = idProfessione;
        dataUltimoUtilizzo = "";
        dataUltimoPreso = "";
        this.consensoMarketing = consensoMarketing == 1;
    }

    public Country getCountry() {
        return country;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    public int getPuntiUsati() {
        return puntiUsati;
    }

    public void setPuntiUsati(int puntiUsati) {
        this.puntiUsati = puntiUsati;
    }

    public int getPuntiPresi() {
        return puntiPresi;
    }

    public void setPuntiPresi(int puntiPresi) {
        this.puntiPresi = puntiPresi;
    }

    /**
     * Subtracts both used and in-use points from the points taken through Utils.substract, then
     * truncates the result to int. For plain subtraction, 100 taken, 30 used and 10 in use give
     * 60.
     */
    public int getPuntiDisponibli() {
        return (int) Utils.substract(puntiPresi, (puntiUsati + puntiInUtilizzo));
    }

    public int getSesso() {
        return sesso;
    }

    public void setSesso(int sesso) {
        this.sesso = sesso;
    }

    public String getDataNascita() {
        return dataNascita;
    }

    public void setDataNascita(String dataNascita) {
        this.dataNascita = dataNascita;
    }

    public String getIndirizzo() {
        return indirizzo;
    }

    public void setIndirizzo(String indirizzo) {
        this.indirizzo = indirizzo;
    }

    public String getCap() {
        return cap;
    }

    public void setCap(String cap) {
        this.cap = cap;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvincia() {
        return provincia;
    }

    public void setProvincia(String provincia) {
        this.provincia = provincia;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getProfessioneDescrizione() {
        return professione;
    }

    public void setProfessioneDescrizione(String professione) {
        this.professione = professione;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * The fidelity card number is the CardBasic card number, and there is no separate field, so
     * these accessors and getNumCard/setNumCard stay in sync.
     */
    public String getFidelityCard() {
        return getNumCard();
    }

    public void setFidelityCard(String fidelityCard) {
        setNumCard(fidelityCard);
    }

    public int getPuntiInUtilizzo() {
        return puntiInUtilizzo;
    }

    public void setPuntiInUtilizzo(int puntiInUtilizzo) {
        this.puntiInUtilizzo = puntiInUtilizzo;
    }

    public int getPuntiGuadagnati() {
        return puntiGuadagnati;
    }

    public void setPuntiGuadagnati(int puntiGuadagnati) {
        this.puntiGuadagnati = puntiGuadagnati;
    }

    public int getFinalPuntiGuadagnati() {
        return finalPuntiGuadagnati;
    }

    /**
     * Sets both copies, so right after this call the working puntiGuadagnati equals the final
     * value.
     */
    public void setFinalPuntiGuadagnati(int finalPuntiGuadagnati) {
        this.finalPuntiGuadagnati = finalPuntiGuadagnati;
        setPuntiGuadagnati(finalPuntiGuadagnati);
    }

    /**
     * Restores the working value from the final one and drops any change made since through
     * setPuntiGuadagnati.
     */
    public void updatePuntiFinal() {
        setPuntiGuadagnati(finalPuntiGuadagnati);
    }

    /**
     * Earned points count toward what can be spent: with 60 available and 15 earned this returns
     * 75.
     */
    public int getPuntiUtilizzabili() {
        return puntiGuadagnati + getPuntiDisponibli();
    }

    public String getCellulare() {
        return cellulare;
    }

    public void setCellulare(String cellulare) {
        this.cellulare = cellulare;
    }

    public int getIdProfessione() {
        return idProfessione;
    }

    public void setIdProfessione(int idProfessione) {
        this.idProfessione = idProfessione;
    }

    public void setDataUltimoUtilizzo(String ultimoUtilizzo) {
        dataUltimoUtilizzo = ultimoUtilizzo;
    }

    public void setDataUltimoPreso(String ultimoPreso) {
        dataUltimoPreso = ultimoPreso;
    }

    public String getDataUltimoUtilizzo() {
        return dataUltimoUtilizzo;
    }

    public String getDataUltimoPreso() {
        return dataUltimoPreso;
    }

    public boolean getConsensoMarketing() {
        return consensoMarketing;
    }

    public void setConsensoMarketing(boolean consensoMarketing) {
        this.consensoMarketing = consensoMarketing;
    }

    public enum SESSO {Donna, Uomo}
}
