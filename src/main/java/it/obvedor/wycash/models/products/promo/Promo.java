/*
 * Holds one promotion: a description, start and end strings, two flags and the list of its article
 * rows. Flags given as ints are stored as booleans, and only the value 1 counts as true, so 2 or
 * -1 read as false. The article list is not created here and stays null until setPromoArticolis is
 * called.
 */
package it.obvedor.wycash.models.products.promo;

import java.util.ArrayList;

public class Promo {

    private int id;
    private String descrizione;
    private String inizio;
    private String fine;
    private boolean abilitato;
    private boolean fidelizzati;
    private ArrayList<PromoArticoli> promoArticolis;

    /**
     * Uses id 0 for a promotion that has no stored id yet. All other arguments pass unchanged to
     * the full constructor.
     */
    public Promo(String descrizione, String inizio, String fine, int abilitato, int fidelizzati) {
        this(0, descrizione, inizio, fine, abilitato, fidelizzati);
    }

    public Promo(int id, String descrizione, String inizio, String fine, int abilitato, int fidelizzati) {
        this.id = id;
        this.descrizione = descrizione;
        this.inizio = inizio;
        this.fine = fine;
        // Only 1 maps to true, and 0 or any other number maps to false. The same rule applies in
        // setAbilitato and setFidelizzati.
        this.abilitato = abilitato == 1;
        this.fidelizzati = fidelizzati == 1;
    }

    public boolean getFidelizzati() {
        return fidelizzati;
    }

    public void setFidelizzati(int fidelizzati) {
        this.fidelizzati = fidelizzati == 1;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public String getInizio() {
        return inizio;
    }

    public void setInizio(String inizio) {
        this.inizio = inizio;
    }

    public String getFine() {
        return fine;
    }

    public void setFine(String fine) {
        this.fine = fine;
    }

    public boolean getAbilitato() {
        return abilitato;
    }

    public void setAbilitato(int abilitato) {
        this.abilitato = abilitato == 1;
    }

    public ArrayList<PromoArticoli> getPromoArticolis() {
        return promoArticolis;
    }

    public void setPromoArticolis(ArrayList<PromoArticoli> promoArticolis) {
        this.promoArticolis = promoArticolis;
    }

}
