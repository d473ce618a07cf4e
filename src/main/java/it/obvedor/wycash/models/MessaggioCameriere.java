/*
 * Holds a message tied to a cameriere id, with its own id, text and date string, plus a nominativo
 * set separately. Every field has a setter.
 */
package it.obvedor.wycash.models;

public class MessaggioCameriere {
    private long id, idCameriere;
    private String nominativo, message, date;

    /**
     * Leaves nominativo null; getNominativo returns null until setNominativo is called.
     */
    public MessaggioCameriere(long id, long idCameriere, String message,String date) {
        this.id = id;
        this.idCameriere = idCameriere;
        this.message = message;
        this.date = date;
    }

    public String getNominativo() {
        return nominativo;
    }

    public void setNominativo(String nominativo) {
        this.nominativo = nominativo;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getIdCameriere() {
        return idCameriere;
    }

    public void setIdCameriere(long idCameriere) {
        this.idCameriere = idCameriere;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
