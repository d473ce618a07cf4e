/*
 * Collects what one financial report needs in a single mutable holder. It keeps lists of RF_ rows
 * for each breakdown, such as payment forms, cashiers, rates, time bands, gift and prepaid cards,
 * products, categories, waiters and restaurant rows, plus running int and double totals. Callers
 * fill it through the public fields, the setters, or the incremente/add methods, which add to a
 * total instead of replacing it, and read it back through getters. The product and category
 * getters can narrow their lists by idCatFilter, where 0 means no filter, and getDescCategoria
 * resolves a category id against the tree passed to setAlberoCat, which must be set first. The
 * lookup helpers return the matching row or null.
 */
package it.obvedor.wycash.models.stats;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.models.MovimentiCassa;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.models.filter.FilterRFFidelity;
import it.obvedor.wycash.utils.TreeNode;

import java.util.ArrayList;

public class ItemCompleteRapportoFinanziario
{
    /**
     * Every list starts empty rather than null, so its getter returns a usable list until a setter
     * replaces it.
     */
    public ArrayList<MovimentiCassa> movimentiCassa=new ArrayList<>();
    public ArrayList<RF_FormePagamento> rfFormePagamento=new ArrayList<>();
    /**
     * Same row type as rfFormePagamento but a separate list, filled and read only through its own
     * setter and getter or the public field.
     */
    public ArrayList<RF_FormePagamento> rfFormePagamentoFattura=new ArrayList<>();
    public ArrayList<RF_VenditaCassiere> rfVenditaCassieri=new ArrayList<>();
    public ArrayList<RF_AliquoteIva> rfAliquoteIva=new ArrayList<>();
    public ArrayList<RF_FasciaOraria> rfFasceOrarie=new ArrayList<>();
    public ArrayList<RF_VendutoGiorni> rfVendutoGiorni=new ArrayList<>();
    public ArrayList<RF_GiftCardGiorni> rfGiftCardGiorni=new ArrayList<>();
    public ArrayList<RF_GiftCardCassieri> rfGiftCardCassieri=new ArrayList<>();
    /**
     * rfPrepagateGiorni and rfPrepagateCassieri reuse the row classes of the two gift card lists
     * above, so one row type serves both breakdowns.
     */
    public ArrayList<RF_GiftCardGiorni> rfPrepagateGiorni=new ArrayList<>();
    public ArrayList<RF_GiftCardCassieri> rfPrepagateCassieri=new ArrayList<>();
    public ArrayList<RF_ItemProdotti> rfProdotti=new ArrayList<>();
    public ArrayList<RF_ItemCategorie> rfCategorie=new ArrayList<>();
    public ArrayList<RF_ItemFidelityCard> rfFidelityCard=new ArrayList<>();
    /**
     * Unlike alberoCat and filterFidelity, this starts as a non-null instance, so getRfItemAcconti
     * returns an object even if its setter never ran.
     */
    public RF_ItemAcconti rfItemAcconti=new RF_ItemAcconti();
    public ArrayList<RF_VenditaCameriere> rfVenditaCamerieri=new ArrayList<>();
    public ArrayList<RF_Ristorazione> rfRistorazione=new ArrayList<>();
    /**
     * Starts null and is assigned only by setAlberoCat or a direct field write; getDescCategoria
     * dereferences it, so it must be set before any description lookup.
     */
    public TreeNode<Categoria> alberoCat;

    //filtro
    public FilterRFFidelity filterFidelity;
    /**
     * 0 turns off category filtering in getRfProdottiFilteredByCat and getRfCategorieSelected; any
     * other value keeps only rows whose getIdCat equals it.
     */
    public int idCatFilter=0;

    /**
     * Counters are int and stay whole numbers; a long run of positive incremente calls can
     * overflow past Integer.MAX_VALUE and wrap negative.
     */
    public int scontriniAnnullati=0;
    public int totaleNumeroScontrini=0;
    public int totaleMovimentiSconti=0;
    public int totaleMovimentiReso=0;
    public int numNoteCredito=0;
    public int numFatture=0;
    /**
     * Of the double totals, only totaleMovimentiCassa, totaleEuroReso, totaleEuroSconti,
     * totaleEuroAnnullato, totalePezziAnnullato and totaleValoreCamerieri have methods that add to
     * them; the rest change only through setters or direct writes to the public field.
     */
    public double numPezziFattura=0.00;
    public double totaleValoreCopertiCameriere=0.00;
    public double totaleValoreCamerieri=0.00;
    public double totaleCopertiCamerieri=0.00;
    public double totalePezziCamerieri=0.00;
    public double totalePezziAnnullato=0.00;
    public double totaleEuroAnnullato=0.00;
    public double totaleEuroFattureDirette=0.00;
    public double totaleEuroNoteCredito=0.00;
    public double totaleEuroFatture=0.00;
    public double totalePezzi=0.00;
    public double totaleEuroScontrini=0.00;
    public double totaleEuroSconti=0.00;
    public double totaleEuroReso=0.00;
    public double totaleMovimentiCassa=0.00;



    /**
     * Does nothing itself: a new instance gets empty lists, zero totals, a fresh RF_ItemAcconti,
     * and a null tree and fidelity filter, all from the field initialisers.
     */
    public ItemCompleteRapportoFinanziario(){}

    public ArrayList<MovimentiCassa> getMovimentiCassa() { return movimentiCassa; }

    public ArrayList<RF_FormePagamento> getRfFormePagamento() {
        return rfFormePagamento;
    }

    public ArrayList<RF_FormePagamento> getRfFormePagamentoFattura() {
        return rfFormePagamentoFattura;
    }

    public ArrayList<RF_VenditaCassiere> getRfVenditaCassieri() {
        return rfVenditaCassieri;
    }

    public ArrayList<RF_AliquoteIva> getRfAliquoteIva() {
        return rfAliquoteIva;
    }

    public ArrayList<RF_FasciaOraria> getRfFasceOrarie() {
        return rfFasceOrarie;
    }

    public ArrayList<RF_VendutoGiorni> getRfVendutoGiorni() {
        return rfVendutoGiorni;
    }

    public ArrayList<RF_GiftCardGiorni> getRfGiftCardGiorni() {
        return rfGiftCardGiorni;
    }

    public ArrayList<RF_GiftCardCassieri> getRfGiftCardCassieri() {
        return rfGiftCardCassieri;
    }

    public ArrayList<RF_GiftCardGiorni> getRfPrepagateGiorni() {
        return rfPrepagateGiorni;
    }

    public ArrayList<RF_GiftCardCassieri> getRfPrepagateCassieri() {
        return rfPrepagateCassieri;
    }

    public ArrayList<RF_ItemProdotti> getRfProdotti() { return rfProdotti; }

    /**
     * With idCatFilter 0 it returns rfProdotti itself, so changes to the result change the stored
     * list. Otherwise it calls Utils.filterItems with a predicate on getIdCat; for example,
     * idCatFilter 7 keeps only rows whose getIdCat is 7.
     */
    public ArrayList<RF_ItemProdotti> getRfProdottiFilteredByCat(){
        if (idCatFilter == 0){
            return this.getRfProdotti();
        }else {
            return Utils.filterItems(rfProdotti, element -> element.getIdCat() == idCatFilter);
        }
    }

    public void setAlberoCat(TreeNode<Categoria> alberoCat) {
        this.alberoCat = alberoCat;
    }

    /**
     * Finds the node whose Categoria id equals the argument through getNodePositionBy, then has
     * getPathAsString join the descriptions along that node's path. Throws NullPointerException if
     * alberoCat was never set.
     */
    public String getDescCategoria(int id) {
        TreeNode<Categoria> categoriaRoot=this.alberoCat.getNodePositionBy(element -> element.getId() == id);

        return categoriaRoot.getPathAsString(categoria -> categoria.getDescrizione());
    }

    public TreeNode<Categoria> getAlberoCat() {
        return alberoCat;
    }

    /**
     * Same rule as getRfProdottiFilteredByCat, applied to rfCategorie: 0 returns the stored list
     * itself, and any other value keeps only rows with that getIdCat.
     */
    public ArrayList<RF_ItemCategorie> getRfCategorieSelected() {
        if (idCatFilter == 0){
            return this.getRfCategorie();
        }else {
            return Utils.filterItems(rfCategorie, element -> element.getIdCat() == idCatFilter);
        }
    }

    public ArrayList<RF_ItemCategorie> getRfCategorie() { return rfCategorie; }

    public ArrayList<RF_ItemFidelityCard> getRfFidelityCard() {
        return rfFidelityCard;
    }

    public ArrayList<RF_Ristorazione> getRfRistorazione() {
        return rfRistorazione;
    }

    /**
     * A row matches only when all three keys agree: idSala and idOrdineWyDelivery by ==, and tipo
     * ignoring case, so "sala" matches a stored "SALA". A null tipo argument never matches,
     * because equalsIgnoreCase returns false for null. Returns the row at the index Utils.findItem
     * reports, or null when that index is negative.
     */
    public RF_Ristorazione getRistorazioneById(long idSala, String tipo, long idWyDelivery){
        int index = Utils.findItem(this.getRfRistorazione(), element -> element.getIdSala() == idSala && element.getTipo().equalsIgnoreCase(tipo) && element.getIdOrdineWyDelivery() == idWyDelivery);
        return index >= 0 ? this.getRfRistorazione().get(index) : null;
    }

    public int getNumFatture() {
        return numFatture;
    }

    public int getNumNoteCredito() {
        return numNoteCredito;
    }

    public int getTotaleMovimentiReso() {
        return totaleMovimentiReso;
    }

    public int getTotaleMovimentiSconti() {
        return totaleMovimentiSconti;
    }

    public int getTotaleNumeroScontrini() {
        return totaleNumeroScontrini;
    }

    public int getScontriniAnnullati() {
        return scontriniAnnullati;
    }

    public double getTotaleMovimentiCassa() {
        return totaleMovimentiCassa;
    }

    public double getTotaleEuroReso() {
        return totaleEuroReso;
    }

    public double getTotaleEuroSconti() {
        return totaleEuroSconti;
    }

    public double getTotaleEuroScontrini() {
        return totaleEuroScontrini;
    }

    public double getTotalePezzi() {
        return totalePezzi;
    }

    public double getTotaleEuroFatture() {
        return totaleEuroFatture;
    }

    public double getTotaleEuroNoteCredito() {
        return totaleEuroNoteCredito;
    }

    public double getTotaleEuroFattureDirette() {
        return totaleEuroFattureDirette;
    }

    public double getTotaleEuroAnnullato() {
        return totaleEuroAnnullato;
    }

    public double getTotalePezziAnnullato() {
        return totalePezziAnnullato;
    }

    /**
     * Setters store the caller's list reference rather than a copy, so later changes the caller
     * makes to that list show up here; passing null makes the matching getter return null.
     */
    public void setMovimentiCassa(ArrayList<MovimentiCassa> movimentiCassa) { this.movimentiCassa = movimentiCassa; }

    public void setRfFormePagamento(ArrayList<RF_FormePagamento> rfFormePagamento) {
        this.rfFormePagamento = rfFormePagamento;
    }

    public void setRfFormePagamentoFattura(ArrayList<RF_FormePagamento> rfFormePagamentoFattura) {
        this.rfFormePagamentoFattura = rfFormePagamentoFattura;
    }

    public void setRfVenditaCassieri(ArrayList<RF_VenditaCassiere> rfVenditaCassieri) {
        this.rfVenditaCassieri = rfVenditaCassieri;
    }

    public void setRfAliquoteIva(ArrayList<RF_AliquoteIva> rfAliquoteIva) {
        this.rfAliquoteIva = rfAliquoteIva;
    }

    public void setRfFasceOrarie(ArrayList<RF_FasciaOraria> rfFasceOrarie) {
        this.rfFasceOrarie = rfFasceOrarie;
    }

    public void setRfVendutoGiorni(ArrayList<RF_VendutoGiorni> rfVendutoGiorni) {
        this.rfVendutoGiorni = rfVendutoGiorni;
    }

    public void setRfGiftCardGiorni(ArrayList<RF_GiftCardGiorni> rfGiftCardGiorni) {
        this.rfGiftCardGiorni = rfGiftCardGiorni;
    }

    public void setRfGiftCardCassieri(ArrayList<RF_GiftCardCassieri> rfGiftCardCassieri) {
        this.rfGiftCardCassieri = rfGiftCardCassieri;
    }

    public void setRfPrepagateGiorni(ArrayList<RF_GiftCardGiorni> rfPrepagateGiorni) {
        this.rfPrepagateGiorni = rfPrepagateGiorni;
    }

    public void setRfPrepagateCassieri(ArrayList<RF_GiftCardCassieri> rfPrepagateCassieri) {
        this.rfPrepagateCassieri = rfPrepagateCassieri;
    }

    public void setRfProdotti(ArrayList<RF_ItemProdotti> rfProdotti) { this.rfProdotti = rfProdotti; }

    public void setRfCategorie(ArrayList<RF_ItemCategorie> rfCategorie) { this.rfCategorie = rfCategorie; }

    public void setRfFidelityCard(ArrayList<RF_ItemFidelityCard> rfFidelityCard) {
        this.rfFidelityCard = rfFidelityCard;
    }

    public void setRfRistorazione(ArrayList<RF_Ristorazione> rfRistorazione) {
        this.rfRistorazione = rfRistorazione;
    }

    /**
     * Setters overwrite a total, while the incremente methods add to it, so order matters:
     * setNumFatture(3) after incrementeNumFatture(2) leaves 3, not 5.
     */
    public void setNumFatture(int numFatture) {
        this.numFatture = numFatture;
    }

    public void setNumNoteCredito(int numNoteCredito) {
        this.numNoteCredito = numNoteCredito;
    }

    public void setTotaleMovimentiReso(int totaleMovimentiReso) {
        this.totaleMovimentiReso = totaleMovimentiReso;
    }

    public void setTotaleMovimentiSconti(int totaleMovimentiSconti) {
        this.totaleMovimentiSconti = totaleMovimentiSconti;
    }

    public void setTotaleNumeroScontrini(int totaleNumeroScontrini) {
        this.totaleNumeroScontrini = totaleNumeroScontrini;
    }

    public void setScontriniAnnullati(int scontriniAnnullati) {
        this.scontriniAnnullati = scontriniAnnullati;
    }

    public void setTotaleMovimentiCassa(double totaleMovimentiCassa) {
        this.totaleMovimentiCassa = totaleMovimentiCassa;
    }

    public void setTotaleEuroReso(double totaleEuroReso) {
        this.totaleEuroReso = totaleEuroReso;
    }

    public void setTotaleEuroSconti(double totaleEuroSconti) {
        this.totaleEuroSconti = totaleEuroSconti;
    }

    public void setTotaleEuroScontrini(double totaleEuroScontrini) {
        this.totaleEuroScontrini = totaleEuroScontrini;
    }

    public void setTotalePezzi(double totalePezzi) {
        this.totalePezzi = totalePezzi;
    }

    public void setTotaleEuroFatture(double totaleEuroFatture) {
        this.totaleEuroFatture = totaleEuroFatture;
    }

    public void setTotaleEuroNoteCredito(double totaleEuroNoteCredito) {
        this.totaleEuroNoteCredito = totaleEuroNoteCredito;
    }

    public void setTotaleEuroFattureDirette(double totaleEuroFattureDirette) {
        this.totaleEuroFattureDirette = totaleEuroFattureDirette;
    }

    public void setTotaleEuroAnnullato(double totaleEuroAnnullato) {
        this.totaleEuroAnnullato = totaleEuroAnnullato;
    }

    public void setTotalePezziAnnullato(double totalePezziAnnullato) {
        this.totalePezziAnnullato = totalePezziAnnullato;
    }

    /**
     * Adds to the current value instead of replacing it, and a negative argument subtracts; for
     * example, numFatture 4 followed by incrementeNumFatture(-1) gives 3.
     */
    public void incrementeNumFatture(int addNumFatture) {
        this.numFatture += addNumFatture;
    }

    public void incrementeNumNoteCredito(int addNumNoteCredito) {
        this.numNoteCredito += addNumNoteCredito;
    }

    public void incrementeTotaleMovimentiReso(int addTotaleMovimentiReso) {
        this.totaleMovimentiReso += addTotaleMovimentiReso;
    }

    public void incrementeTotaleMovimentiSconti(int addTotaleMovimentiSconti) {
        this.totaleMovimentiSconti += addTotaleMovimentiSconti;
    }

    public void incrementeTotaleNumeroScontrini(int addTotaleNumeroScontrini) {
        this.totaleNumeroScontrini += addTotaleNumeroScontrini;
    }

    public void incrementeScontriniAnnullati(int addScontriniAnnullati) {
        this.scontriniAnnullati += addScontriniAnnullati;
    }

    /**
     * The double accumulators use floating-point addition, so summing many amounts such as 0.10
     * can leave small rounding residues in the euro totals.
     */
    public void incrementeTotaleMovimentiCassa(double addTotaleMovimentiCassa) {
        this.totaleMovimentiCassa += addTotaleMovimentiCassa;
    }

    public void incrementeTotaleEuroReso(double addTotaleEuroReso) {
        this.totaleEuroReso += addTotaleEuroReso;
    }

    public void incrementeTotaleEuroSconti(double addTotaleEuroSconti) {
        this.totaleEuroSconti += addTotaleEuroSconti;
    }

    public void incrementeTotaleEuroAnnullato(double addTotaleEuroAnnullato) {
        this.totaleEuroAnnullato += addTotaleEuroAnnullato;
    }

    public void incrementeTotalePezziAnnullato(double addTotalePezziAnnullato) {
        this.totalePezziAnnullato += addTotalePezziAnnullato;
    }

    public FilterRFFidelity getFilterFidelity() {
        return filterFidelity;
    }

    public void setFilterFidelity(FilterRFFidelity filterFidelity) {
        this.filterFidelity = filterFidelity;
    }

    public int getIdCatFilter() {
        return idCatFilter;
    }

    public void setIdCatFilter(int idCatFilter) {
        this.idCatFilter = idCatFilter;
    }

    /**
     * Compares each product's descrizione with the tag, ignoring case, and returns the row at the
     * reported index, or null when there is none. It searches the unfiltered rfProdotti, so
     * idCatFilter never hides the row.
     */
    public RF_ItemProdotti getProdottoCoperto(String tagProdottoCoperto){
        int index =Utils.findItem(getRfProdotti(), element-> element.getDescrizione().equalsIgnoreCase(tagProdottoCoperto));
        return index >= 0 ? this.getRfProdotti().get(index) : null;

    }

    public ArrayList<RF_VenditaCameriere> getRfVenditaCamerieri() {
        return rfVenditaCamerieri;
    }

    /**
     * Matches rows of rfVenditaCamerieri whose getIdCameriere equals the argument and returns the
     * row at the reported index, or null when the index is negative, so callers must check the
     * result before using it.
     */
    public RF_VenditaCameriere getVenditaCameriereById(int idCameriere){
        int index =Utils.findItem(getRfVenditaCamerieri(), element-> element.getIdCameriere() == idCameriere);
        return index >= 0 ? this.getRfVenditaCamerieri().get(index) : null;
    }

    public void setRfVenditaCamerieri(ArrayList<RF_VenditaCameriere> rfVenditaCamerieri) {
        this.rfVenditaCamerieri = rfVenditaCamerieri;
    }

    public double getTotalePezziCamerieri() {
        return totalePezziCamerieri;
    }

    public void setTotalePezziCamerieri(double totalePezziCamerieri) {
        this.totalePezziCamerieri = totalePezziCamerieri;
    }

    public double getTotaleCopertiCamerieri() {
        return totaleCopertiCamerieri;
    }

    public void setTotaleCopertiCamerieri(double totaleCopertiCamerieri) {
        this.totaleCopertiCamerieri = totaleCopertiCamerieri;
    }

    public double getTotaleValoreCamerieri() {
        return totaleValoreCamerieri;
    }

    public void setTotaleValoreCamerieri(double totaleValoreCamerieri) {
        this.totaleValoreCamerieri = totaleValoreCamerieri;
    }

    /**
     * The only method that adds to a waiter total; totalePezziCamerieri, totaleCopertiCamerieri
     * and totaleValoreCopertiCameriere have setters only.
     */
    public void addTotaleValoreCamerieri(double valore) {
        this.totaleValoreCamerieri += valore;
    }

    public double getTotaleValoreCopertiCameriere() {
        return totaleValoreCopertiCameriere;
    }

    public void setTotaleValoreCopertiCameriere(double totaleValoreCopertiCameriere) {
        this.totaleValoreCopertiCameriere = totaleValoreCopertiCameriere;
    }

    public double getNumPezziFattura() {
        return numPezziFattura;
    }

    public void setNumPezziFattura(double numPezziFattura) {
        this.numPezziFattura = numPezziFattura;
    }

    public RF_ItemAcconti getRfItemAcconti() {
        return rfItemAcconti;
    }

    /**
     * Replaces the instance created at field declaration; passing null makes getRfItemAcconti
     * return null from then on.
     */
    public void setRfItemAcconti(RF_ItemAcconti rfItemAcconti) {
        this.rfItemAcconti = rfItemAcconti;
    }
}
