/*
 * A discount button with a label, an amount and a type saying whether the discount applies to the
 * row or to the total. The type is stored as a ScontoTipo but is also accepted as an int, which is
 * taken as the enum ordinal.
 */
package it.obvedor.wycash.models;

import java.util.ArrayList;
import java.util.List;

public class PulsantiSconti {

    private final long id;
    private String descrizione;
    private double sconto;
    private ScontoTipo scontoTipo;

    public PulsantiSconti(long id, String descrizione, double sconto, int tipo) {
        this.id = id;
        this.descrizione = descrizione;
        this.sconto = sconto;
        // tipo is the ordinal: 0 is SULRIGO and 1 is SULTOTALE. Any other value throws
        // ArrayIndexOutOfBoundsException.
        this.scontoTipo = ScontoTipo.values()[tipo];
    }

    /**
     * Leaves descrizione and scontoTipo null and sconto 0 until the setters are called.
     */
    public PulsantiSconti() {
        this.id = 0;
    }

    public long getId() {
        return id;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public double getSconto() {
        return sconto;
    }

    public ScontoTipo getScontoTipo() {
        return scontoTipo;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public void setSconto(double sconto) {
        this.sconto = sconto;
    }


    public void setScontoTipo(ScontoTipo tipo) {
        this.scontoTipo = tipo;
    }

    public void setScontoTipo(int tipo) {
        this.scontoTipo = ScontoTipo.values()[tipo];
    }

    public enum ScontoTipo{
        SULRIGO, SULTOTALE;

        public String getDescrizione(){
            switch (this){
                case SULRIGO:
                    return "Sul rigo";
                case SULTOTALE:
                    return "Sul totale";
                default:
                    return "";
            }
        }

        /**
         * Labels come out in ordinal order, so the position of a picked label is the int that
         * setScontoTipo(int) expects.
         */
        public static List<String> valuesDescrizione(){
            List<String> temp = new ArrayList<>();
            for (ScontoTipo d: values()) {
                temp.add(d.getDescrizione());
            }
            return temp;
        }
    }
}
