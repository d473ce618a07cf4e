/*
 * Common settings of a payment terminal: id, model, description, network address and port, copy
 * count and a display flag. Each subclass adds its own settings and serializes them in getParam.
 * The subclasses shown here also rebuild those settings from a JSONObject in a dedicated
 * constructor.
 */
package it.obvedor.wycash.models.pos;

import it.obvedor.wycash.models.modelli.ModelloPos;

import org.json.JSONObject;

public abstract class AbstractPosCF {

    private int id;
    private String ip;
    private int porta;
    private int copie;
    private final boolean visualizzaPosWyNote;
    protected ModelloPos modelloPos;
    private String descrizione;

    public AbstractPosCF(int id, ModelloPos modelloPos, String descrizione, String ip, int porta, int copie, int visualizza) {
        this.modelloPos = modelloPos;
        this.ip = ip;
        this.descrizione = descrizione;
        this.id = id;
        this.porta = porta;
        this.copie = copie;
        // Only exactly 1 turns the flag on. getVisualizzaPosWyNote converts it back to 1 or 0, so
        // an input of 2 reads back as 0.
        this.visualizzaPosWyNote = visualizza == 1;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public String getDescrizione() {
        // The description is trimmed on each read, not when stored, so the field keeps its spaces.
        // A null description makes this call throw NullPointerException.
        return descrizione.trim();
    }

    public int getId() {
        return id;
    }

    public ModelloPos getModelloPos() {
        return modelloPos;
    }

    public void setModelloPos(ModelloPos modelloPos) {
        this.modelloPos = modelloPos;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPorta() {
        return porta;
    }

    public void setPorta(int porta) {
        this.porta = porta;
    }

    public int getCopie() {
        return copie;
    }

    public void setCopie(int copie) {
        this.copie = copie;
    }

    public int getVisualizzaPosWyNote() {
        return visualizzaPosWyNote?1:0;
    }

    public abstract JSONObject getParam();
}
