/*
 * Holds one table reservation: table, room and customer ids, number of people, time, date and a
 * note, plus optional display names for the customer, table and room. Four constructors fill
 * growing sets of fields, and any field a constructor does not take keeps its default: 0 for the
 * id and null for the names. Time and date are kept as the strings given. The overloads that take
 * a Context convert them for display through DateController.
 */
package it.obvedor.wycash.models.risto;

import android.content.Context;

import it.brasabex.utilslibrary.DateController;

public class Booking {

    private int id;
    private int idTavolo;
    private int idSala;
    private long idCliente;
    private int numOfPersone;
    private String ora;
    private String data;
    private String note;
    private String ragioneSociale;
    private String tavolo;
    private String sala;

    /**
     * For a reservation with no id yet, the id stays 0 and the three display names stay null.
     */
    public Booking(int idTavolo, int idSala, long idCliente, int numOfPersone, String ora, String data, String note) {
        this.idTavolo = idTavolo;
        this.idSala = idSala;
        this.idCliente = idCliente;
        this.numOfPersone = numOfPersone;
        this.ora = ora;
        this.data = data;
        this.note = note;
    }

    /**
     * Same as the first constructor but with a known id. The display names stay null.
     */
    public Booking(int id, int idTavolo, int idSala, long idCliente, int numOfPersone, String ora, String data, String note) {
        this.id = id;
        this.idTavolo = idTavolo;
        this.idSala = idSala;
        this.idCliente = idCliente;
        this.numOfPersone = numOfPersone;
        this.ora = ora;
        this.data = data;
        this.note = note;
    }

    /**
     * Takes the customer id as an int, which is widened to the long field. The table and room
     * names stay null.
     */
    public Booking(int id, int idTavolo, int idSala, int idCliente, int numOfPersone, String ora, String data, String note, String ragioneSociale) {
        this.id = id;
        this.idTavolo = idTavolo;
        this.idSala = idSala;
        this.idCliente = idCliente;
        this.numOfPersone = numOfPersone;
        this.ora = ora;
        this.data = data;
        this.note = note;
        this.ragioneSociale = ragioneSociale;
    }

    /**
     * Fills every field, including the table and room names shown alongside the reservation.
     */
    public Booking(int id, int idTavolo, int idSala, long idCliente, int numOfPersone, String ora, String data, String note, String ragioneSociale, String tavolo, String sala) {
        this.id = id;
        this.idTavolo = idTavolo;
        this.idSala = idSala;
        this.idCliente = idCliente;
        this.numOfPersone = numOfPersone;
        this.ora = ora;
        this.data = data;
        this.note = note;
        this.ragioneSociale = ragioneSociale;
        this.tavolo = tavolo;
        this.sala = sala;
    }

    public String getTavolo() {
        return tavolo;
    }

    public void setTavolo(String tavolo) {
        this.tavolo = tavolo;
    }

    public String getSala() {
        return sala;
    }

    public void setSala(String sala) {
        this.sala = sala;
    }

    public String getRagioneSociale() {
        return ragioneSociale;
    }

    public void setRagioneSociale(String ragioneSociale) {
        this.ragioneSociale = ragioneSociale;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIdTavolo() {
        return idTavolo;
    }

    public void setIdTavolo(int idTavolo) {
        this.idTavolo = idTavolo;
    }

    public int getIdSala() {
        return idSala;
    }

    public void setIdSala(int idSala) {
        this.idSala = idSala;
    }

    public long getIdCliente() {
        return idCliente;
    }

    public void setIdCliente(long idCliente) {
        this.idCliente = idCliente;
    }

    public int getNumOfPersone() {
        return numOfPersone;
    }

    public void setNumOfPersone(int numOfPersone) {
        this.numOfPersone = numOfPersone;
    }

    public String getOra() {
        return ora;
    }

    /**
     * Formats the stored time with DateController's hour pattern without seconds for the given
     * context. getOra() still returns the raw value unchanged.
     */
    public String getOra(Context context) {
        return DateController.getInstance(context).toCurrentPatternHourNoSec(ora);
    }

    public void setOra(String ora) {
        this.ora = ora;
    }

    public String getData() {
        return data;
    }

    /**
     * Does the same as getOra(Context) but for the date, reading the field through getData().
     */
    public String getData(Context context) {
        return DateController.getInstance(context).toCurrentPatternData(getData());
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

}
