/*
 * Represents one bill on a table: its number, table and customer ids, description, state and lock
 * flag. It also carries flags for movements after closing and for whether it is the selected bill.
 * The customer id starts at 0, and the two extra flags start false until set.
 */
package it.obvedor.wycash.models.risto;

import java.io.Serializable;

public class Conto implements Serializable {

    private int conto;
    private long idTavolo;
    private long idCliente;
    private String descrizione;
    private boolean mutex;
    private boolean haveMov;
    private boolean isCurrent;
    private int stato;

    /**
     *
     * @param conto         numero conto
     * @param idTavolo      id tavolo
     * @param descrizione   descrizione conto
     * @param stato         stato conto
     * @param mutex         indica se il conto è bloccato (1 = bloccato)
     */
    public Conto(int conto, long idTavolo, String descrizione, int stato, int mutex) {
        this.conto = conto;
        this.idTavolo = idTavolo;
        this.idCliente = 0;
        // Only 1 marks the bill as locked, and any other value leaves it unlocked.
        this.mutex = mutex == 1;
        this.stato = stato;
        this.descrizione = descrizione;
    }

    public boolean isCurrent() {
        return isCurrent;
    }

    public void setCurrent(boolean current) {
        isCurrent = current;
    }

    /**
     * Indica se il conto ha un movimento dopo la chiusura.
     */
    public boolean isHaveMov(){
        return haveMov;
    }

    public void setHaveMov(boolean haveMov) {
        this.haveMov = haveMov;
    }

    public int getStato() {
        return stato;
    }

    public void setStato(int stato) {
        this.stato = stato;
    }

    public boolean isMutex() {
        return mutex;
    }

    public void setMutex(boolean mutex) {
        this.mutex = mutex;
    }

    public int getConto() {
        return conto;
    }

    public void setConto(int conto) {
        this.conto = conto;
    }

    public long getIdTavolo() {
        return idTavolo;
    }

    public void setIdTavolo(long idTavolo) {
        this.idTavolo = idTavolo;
    }

    public long getIdCliente() {
        return idCliente;
    }

    public void setIdCliente(long idCliente) {
        this.idCliente = idCliente;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    /**
     * Shortens descriptions containing "CONTO", in any letter case, to "C: " plus the number; for
     * example, "Conto 3" with number 3 becomes "C: 3". Other descriptions are returned whole, and
     * a null description throws NullPointerException.
     */
    public String getDescrizioneBreve(){
        if(descrizione.toUpperCase().contains("CONTO")) return "C: " + getConto();
        return getDescrizione();
    }
}
