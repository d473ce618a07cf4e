/*
 * Holds one variation choice: its description, its negativo and importo values, and whether it is
 * personalizzata, plus a three-way check state that starts UNCHECK. The second constructor sets id
 * to 0. Only personalizzata is fixed at construction; every other field has a setter.
 */
package it.obvedor.wycash.models.risto;

public class Variante {
    private int id;
    private String descrizione;
    private int negativo;
    private double importo;
    private final boolean personalizzata;
    private CheckType checked;

    /**
     * Three-way selection: not chosen, chosen as positive, or chosen as negative.
     */
    public enum CheckType {
        UNCHECK,
        POSITIVE,
        NEGATIVE
    }

    public Variante(int id, String descrizione, int negativo, double importo, boolean personalizzata) {
        this.id = id;
        this.descrizione = descrizione;
        this.negativo = negativo;
        this.importo = importo;
        this.personalizzata = personalizzata;
        // Every new instance starts unselected, whichever constructor built it.
        checked = CheckType.UNCHECK;
    }

    public Variante(String descrizione, int negativo, double importo, boolean personalizzata) {
        this(0, descrizione, negativo, importo, personalizzata);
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

    public int getNegativo() {
        return negativo;
    }

    public void setNegativo(int negativo) {
        this.negativo = negativo;
    }

    public double getImporto() {
        return importo;
    }

    public void setImporto(double importo) {
        this.importo = importo;
    }

    public boolean isPersonalizzata() {
        return personalizzata;
    }

    public CheckType getChecked() {
        return checked;
    }

    public void setChecked(CheckType checked) {
        this.checked = checked;
    }
}
