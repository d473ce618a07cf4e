/*
 * Collects the criteria for a financial report: movement type, report type, cashier, waiter, room,
 * a date range, an hour range, categories and an optional product id list. Dates arrive in the
 * caller's format and are converted through DateController with a Context. The conversion runs
 * both in the constructor and in setTmpInizio/setTmpFine. The stored strings are therefore in the
 * international form that getTmpInizioDate/getTmpFineDate parse back. Setting categories clears
 * the product id filter, so product ids must be set after categories.
 */
package it.obvedor.wycash.models.filter;

import android.content.Context;

import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.evalue.RicercaMovimentoType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FilterRapportoFinanziario {

    private RicercaMovimentoType tipoSearchMovimento;
    private final int typeOfRapporto;
    private int idCassiere;
    private String tmpInizio;
    private String tmpFine;
    private int oraInizio;
    private int oraFine;
    private int idCameriere;
    private int idSala;
    /**
     * The list passed to the constructor is kept, not copied, and setIdCategorie later mutates it
     * in place, so the caller's list changes too.
     */
    private final ArrayList<Integer> idCategorie;
    private String filterIdProd;

    public FilterRapportoFinanziario(Context context, RicercaMovimentoType tipoSearchMovimento, int typeOfRapporto, int idCassiere, String dataInizio, String dataFine, int oraInizio, int oraFine, int idCameriere, int idSala, ArrayList<Integer> idCategories) {
        this.tipoSearchMovimento = tipoSearchMovimento;
        this.typeOfRapporto = typeOfRapporto;
        this.idCassiere = idCassiere;

        this.oraInizio = oraInizio;
        this.oraFine = oraFine;
        this.idCameriere = idCameriere;
        this.idSala = idSala;
        this.idCategorie = idCategories;
        // An empty string means no product restriction until setFilterIdProd is called.
        this.filterIdProd = "";

        tmpFine = DateController.getInstance(context).toInternationalData(dataFine);

        tmpInizio = DateController.getInstance(context).toInternationalData(dataInizio);
    }

    public void setFilterIdProd(ArrayList<Long> idProds){
        // Joins ids with commas, e.g. ids 4, 9 and 12 give "4,9,12".
        this.filterIdProd = Utils.joinString(",",idProds,String::valueOf);
    }

    public ArrayList<Integer> getIdCategorie() { return idCategorie; }

    /**
     * Categories count as a filter only when the list has at least one entry.
     */
    public boolean filterByCat (){ return !idCategorie.isEmpty(); }

    /**
     * Copies the input first, so passing the held list itself still works; clearing before copying
     * would empty it. It also resets filterIdProd, which undoes any earlier setFilterIdProd call.
     */
    public void setIdCategorie(List<Integer> idCategorie) { filterIdProd = ""; ArrayList<Integer> nuove = new ArrayList<>(idCategorie); this.idCategorie.clear(); this.idCategorie.addAll(nuove);}

    public enum StatGroupBy{
        NONE,
        CASSIERE,
        SALA,
        ORA,
        GIORNO
    }

    public String getFilterIdProd(){
        return filterIdProd;
    }

    public RicercaMovimentoType getTipoSearchMovimento() {
        return tipoSearchMovimento;
    }

    public int getTypeOfRapporto() {
        return typeOfRapporto;
    }

    public int getIdCassiere() {
        return idCassiere;
    }

    public String getTmpInizio() {
        return tmpInizio;
    }

    /**
     * Parses with the same international pattern used when storing the value.
     */
    public Date getTmpInizioDate() throws ParseException {
        SimpleDateFormat sdf = DateController.getInternationalPatternData();

        return sdf.parse(this.tmpInizio);
    }

    public Date getTmpFineDate() throws ParseException {
        SimpleDateFormat sdf = DateController.getInternationalPatternData();

        return sdf.parse(this.tmpFine);
    }

    public String getTmpFine() {
        return tmpFine;
    }

    public int getOraInizio() {
        return oraInizio;
    }

    public int getOraFine() {
        return oraFine;
    }

    public void setTipoSearchMovimento(RicercaMovimentoType tipoSearchMovimento) {
        this.tipoSearchMovimento = tipoSearchMovimento;
    }

    public int getIdCameriere() {
        return idCameriere;
    }

    public void setIdCassiere(int idCassiere) {
        this.idCassiere = idCassiere;
    }

    public void setIdCameriere(int idCameriere) {
        this.idCameriere = idCameriere;
    }

    public void setOraInizio(int oraInizio) {
        this.oraInizio = oraInizio;
    }

    public void setOraFine(int oraFine) {
        this.oraFine = oraFine;
    }

    /**
     * Converts the caller's date like the constructor does, so getTmpInizioDate can parse the
     * result.
     */
    public void setTmpInizio(Context context, String dataInizio) {
        tmpInizio = DateController.getInstance(context).toInternationalData(dataInizio);
    }

    public void setTmpFine(Context context, String dataFine) {
        tmpFine = DateController.getInstance(context).toInternationalData(dataFine);
    }

    public int getIdSala() {
        return idSala;
    }

    /**
     * Ids -2 and -1 map to fixed names without a database lookup. Any other id is resolved through
     * handler.getSalaById.
     */
    public String getNomeSala(DBHandler handler){
        switch (getIdSala()){
            case -2:
                return "Asporto";
            case -1:
                return "Banco";
            default:
                return handler.getSalaById(getIdSala()).getDescrizione();
        }
    }

    public void setIdSala(int idSala) {
        this.idSala = idSala;
    }

}
