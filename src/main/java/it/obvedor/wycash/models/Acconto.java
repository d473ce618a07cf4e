/*
 * Holds one record of a person's name, surname and phone, two linked numeric ids, creation, change
 * and expiry dates kept as strings, a note, an AccontoStato, a total, the amount paid so far and
 * an optional list of Venban. The state arrives as an int and is turned into an AccontoStato by
 * ordinal when the object is built. getDaSaldare works out the open amount from totale and
 * saldato. increaseSaldato adds payments on top of saldato. isScaduto reads the expiry string with
 * the same DateController pattern used for today's date and compares the two.
 */
package it.obvedor.wycash.models;

import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.evalue.AccontoStato;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public class Acconto implements Serializable {
    private String nome;
    private String cognome;
    private String telefono;
    private long idFidelity;
    private long idAsporto;
    private String dataCreazione;
    private String dataModifica;
    private String note;
    private String dataScadenza;
    private long id;
    private AccontoStato stato;
    private double totale;
    private double saldato;
    /**
     * Stays null after either constructor until setVenbansAssoc is called, so callers of the
     * getter must handle null.
     */
    private ArrayList<Venban> venbansAssoc;

    public ArrayList<Venban> getVenbansAssoc() {
        return venbansAssoc;
    }

    public void setVenbansAssoc(ArrayList<Venban> venbansAssoc) {
        this.venbansAssoc = venbansAssoc;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getCognome() {
        return cognome;
    }

    public void setCognome(String cognome) {
        this.cognome = cognome;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getDataScadenza() {
        return dataScadenza;
    }

    public void setDataScadenza(String dataScadenza) {
        this.dataScadenza = dataScadenza;
    }

    public long getIdAsporto() {
        return idAsporto;
    }

    public void setIdAsporto(long idAsporto) {
        this.idAsporto = idAsporto;
    }

    public long getIdFidelity() {
        return idFidelity;
    }

    public void setIdFidelity(long idFidelity) {
        this.idFidelity = idFidelity;
    }

    /**
     * Delegates to the full constructor with totale and saldato both 0, so the open amount starts
     * at zero.
     */
    public Acconto(long id, String nome, String cognome, String telefono, long idFidelity, long idAsporto, String dataCreazione, String dataModifica, String dataScadenza, String note, int stato) {
        this(id, nome, cognome, telefono, idFidelity, idAsporto, dataCreazione, dataModifica, dataScadenza, note, stato, 0, 0);
    }

    public Acconto(long id, String nome, String cognome, String telefono, long idFidelity, long idAsporto, String dataCreazione, String dataModifica, String dataScadenza, String note, int stato, double totale, double saldato) {
        this.nome = nome;
        this.cognome = cognome;
        this.telefono = telefono;
        this.idFidelity = idFidelity;
        this.idAsporto = idAsporto;
        this.dataCreazione = dataCreazione;
        this.dataModifica = dataModifica;
        this.dataScadenza = dataScadenza;
        this.note = note;
        this.id = id;
        // The int is used as an index into AccontoStato.values(). For example, 0 selects the first
        // constant. A negative value, or one at or above the number of constants, throws
        // ArrayIndexOutOfBoundsException.
        this.stato = AccontoStato.values()[stato];
        this.totale = totale;
        this.saldato = saldato;
        // The linked list is never built here; it is supplied later through setVenbansAssoc.
        this.venbansAssoc = null;
    }

    public long getId() {
        return id;
    }

    /**
     * Joins the name and surname with one space. String concatenation turns a null field into the
     * text "null".
     */
    public String getDescrizione() {
        return nome + " " + cognome;
    }

    public void setId(long id) {
        this.id = id;
    }

    public AccontoStato getStato() {
        return stato;
    }

    public void setStato(AccontoStato stato) {
        this.stato = stato;
    }

    public String getDataCreazione() {
        return dataCreazione;
    }

    public void setDataCreazione(String dataCreazione) {
        this.dataCreazione = dataCreazione;
    }

    public String getDataModifica() {
        return dataModifica;
    }

    public void setDataModifica(String dataModifica) {
        this.dataModifica = dataModifica;
    }

    public double getSaldato() {
        return saldato;
    }

    public double getTotale() {
        return totale;
    }

    /**
     * Passes totale first and saldato second to Utils.substract, and is recomputed on every call
     * from the current values.
     */
    public double getDaSaldare() {
        return Utils.substract(totale, saldato);
    }

    public void setTotale(double totale) {
        this.totale = totale;
    }

    /**
     * Adds to the stored amount instead of replacing it, going through setSaldato. For example,
     * saldato 20 followed by increaseSaldato(15) leaves 35.
     */
    public void increaseSaldato(double saldato) {
        setSaldato(saldato + this.saldato);
    }

    public void setSaldato(double saldato) {
        this.saldato = saldato;
    }

    /**
     * An empty expiry string means the record never expires. A null one throws
     * NullPointerException at isEmpty. Only a date strictly before today counts as expired; a date
     * equal to today returns false.
     */
    public boolean isScaduto() {
        if (getDataScadenza().isEmpty()) return false;
        try {
            Date today = DateController.getInternationalPatternData().parse(DateController.internTodayDate());
            return DateController.getInternationalPatternData().parse(getDataScadenza()).before(today);
        } catch (ParseException e) {
            DebugLogger.getInstance().writeException(e);
            // If either date cannot be parsed, the exception is logged and the record is treated
            // as expired.
            return true;
        }

    }
}
