package it.obvedor.wycash.models;

/**
 * Task the app runs by itself, e.g. a backup at start or in a time band.
 * tipo is the recurrence code ("G"), azione what it runs ("BACKUP").
 */
public class ScheduledTask {

    private final int id;
    private String descrizione;
    private String fasciaOraria;
    private final String tipo;
    private final String azione;

    public ScheduledTask(int id, String descrizione, String fasciaOraria, String tipo, String azione) {
        this.id = id;
        this.descrizione = descrizione;
        this.fasciaOraria = fasciaOraria;
        this.tipo = tipo;
        this.azione = azione;
    }

    public int getId() {
        return id;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public String getFasciaOraria() {
        return fasciaOraria;
    }

    public void setFasciaOraria(String fasciaOraria) {
        this.fasciaOraria = fasciaOraria;
    }

    public String getTipo() {
        return tipo;
    }

    public String getAzione() {
        return azione;
    }

}
