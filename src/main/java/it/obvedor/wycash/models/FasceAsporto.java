/*
 * Holds a time slot with an id, start and end time strings and a quantity. The AsInteger methods
 * turn a time into a number by dropping the colons. The Show methods reformat a time through
 * DateController for the given Context.
 */
package it.obvedor.wycash.models;

import android.content.Context;

import it.brasabex.utilslibrary.DateController;

public class FasceAsporto {
    private long id;
    private final String oraInizio;
    private final String oraFine;
    private final int qty;

    public FasceAsporto(long id, String oraInizio, String oraFine, int qty) {
        this.id = id;
        this.oraInizio = oraInizio;
        this.oraFine = oraFine;
        this.qty = qty;
    }

    public long getId() {
        return id;
    }

    /**
     * "12:30" becomes 1230 and "12:30:00" becomes 123000, so compare only strings written in the
     * same format. A non-numeric string throws NumberFormatException.
     */
    public int getOraInizioAsInteger(){
        return Integer.parseInt(oraInizio.replace(":", ""));
    }

    public int getOraFineAsInteger(){
        return Integer.parseInt(oraFine.replace(":", ""));
    }

    public String getOraFine() {
        return oraFine;
    }

    public String getOraInizio() {
        return oraInizio;
    }

    public String getOraFineShow(Context context){
        return DateController.getInstance(context).toCurrentPatternHourNoSec(getOraFine());
    }

    public String getOraInizioShow(Context context) {
        return DateController.getInstance(context).toCurrentPatternHourNoSec(getOraInizio());
    }

    public int getQty() {
        return qty;
    }

    public void setId(long id) {
        this.id = id;
    }
}
