package it.obvedor.wycash.models.risto;

/**
 * Kitchen comment for an order row. personalizzato marks a free-text comment typed for one
 * row; checked is the selection state in the comment list.
 */
public class Commento {

    private final int id;
    private String descrizione;
    private final boolean personalizzato;
    private boolean checked;

    public Commento(int id, String descrizione, boolean personalizzato) {
        this.id = id;
        this.descrizione = descrizione;
        this.personalizzato = personalizzato;
    }

    /**
     * A comment not yet stored: id 0.
     */
    public Commento(String descrizione, boolean personalizzato) {
        this(0, descrizione, personalizzato);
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

    public boolean isPersonalizzato() {
        return personalizzato;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public String toString() {
        return descrizione;
    }

}
