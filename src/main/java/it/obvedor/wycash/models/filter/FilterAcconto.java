/*
 * Holds search criteria: a date range, a state, a takeaway flag and a flag for whether dates refer
 * to creation. reset() picks defaults according to isStampa. When isStampa is false, the range
 * runs from today forward by validita days and the state is ATTIVI. When it is true, the range
 * covers the last 30 days up to today and filters by creation date. The short constructor passes
 * placeholders and then calls reset(), so its defaults come from reset().
 */
package it.obvedor.wycash.models.filter;

import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.evalue.AccontoRicercaStato;

import java.util.Calendar;

public class FilterAcconto {

    /**
     * Days added to today to get the end date in non-print mode; fixed for the object's life.
     */
    private final int validita;
    private String dataDal;
    private String dataAl;
    private AccontoRicercaStato statoRicerca;
    private boolean asporto;
    private boolean dataCreazione;
    private boolean isStampa;

    public FilterAcconto(int validita, boolean isStampa){
        this(validita,"","", AccontoRicercaStato.TUTTI, false, false, isStampa);
        // Overwrites the empty dates and the TUTTI state passed by the chained call. The print
        // branch of reset() does not set asporto or statoRicerca, so those keep false and TUTTI.
        reset();
    }

    public FilterAcconto(int validita, String dataDal, String dataAl, AccontoRicercaStato statoRicerca, boolean asporto, boolean dataCreazione, boolean isStampa) {
        this.validita = validita;
        this.dataDal = dataDal;
        this.dataAl = dataAl;
        this.statoRicerca = statoRicerca;
        this.asporto = asporto;
        this.dataCreazione = dataCreazione;
        this.isStampa = isStampa;
    }

    public int getValidita() {
        return validita;
    }

    public String getDataDal() {
        return dataDal;
    }

    public void setDataDal(String dataDal) {
        this.dataDal = dataDal;
    }

    public String getDataAl() {
        return dataAl;
    }

    public void setDataAl(String dataAl) {
        this.dataAl = dataAl;
    }

    public AccontoRicercaStato getStatoRicerca() {
        return statoRicerca;
    }

    public void setStatoRicerca(AccontoRicercaStato statoRicerca) {
        this.statoRicerca = statoRicerca;
    }

    public boolean isAsporto() {
        return asporto;
    }

    public void setAsporto(boolean asporto) {
        this.asporto = asporto;
    }

    public boolean isDataCreazione() {
        return dataCreazione;
    }

    public void setDataCreazione(boolean dataCreazione) {
        this.dataCreazione = dataCreazione;
    }

    /**
     * Restores mode-dependent defaults. Example with validita 7 in non-print mode: dataDal is
     * today and dataAl is today plus 7 days. The print branch leaves asporto and statoRicerca as
     * they were.
     */
    public void reset() {
        if(!isStampa){
            dataDal = DateController.internTodayDate();
            dataAl = DateController.formatToInternationalData(DateController.appendsDay(Calendar.getInstance().getTime(),validita));
            asporto = false;
            statoRicerca = AccontoRicercaStato.ATTIVI;
            dataCreazione = false;
        }else{
            // Start date is 30 days before now, while the end date is today.
            dataDal = DateController.formatToInternationalData(DateController.appendsDay(Calendar.getInstance().getTime(),-30));
            dataAl = DateController.internTodayDate();
            dataCreazione = true;
        }
    }

    public boolean isStampa() {
        return isStampa;
    }

    /**
     * Changing the mode does not refresh the fields; call reset() afterwards to apply the new
     * mode's defaults.
     */
    public void setStampa(boolean stampa) {
        isStampa = stampa;
    }
}
