/*
 * Holds a table id, a bill number and a turn number in a serializable record, with plain getters
 * and setters.
 */
package it.obvedor.wycash.models.risto;

import java.io.Serializable;

public class AvanzaTurnoTavolo implements Serializable {

    private static final long serialVersionUID = 4288434279987875962L;

    private int idTavolo;
    private int turno;
    private int nConto;

    /**
     * The bill number comes before the turn in the argument order, which differs from the field
     * order.
     */
    public AvanzaTurnoTavolo(int idTavolo, int nConto, int turno){
        this.idTavolo = idTavolo;
        this.nConto = nConto;
        this.turno = turno;
    }

    public int getIdTavolo() {
        return idTavolo;
    }

    public void setIdTavolo(int idTavolo) {
        this.idTavolo = idTavolo;
    }

    public int getnConto() {
        return nConto;
    }

    public void setnConto(int nConto) {
        this.nConto = nConto;
    }

    public int getTurno() {
        return turno;
    }

    public void setTurno(int turno) {
        this.turno = turno;
    }
}
