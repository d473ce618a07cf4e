/*
 * Declares the set of print operations an implementation must supply; callers pass ready-built
 * model objects and read back the printer library's reply. Twenty-two of the twenty-five methods
 * return ReplyPacketData, while stampaTallonScontrino returns nothing, downloadPDFScontrino
 * returns a File and stampaScontrinoFiscale returns an ItemResponseFiscal. Four methods declare
 * throws Exception, so their callers must handle failure through a catch as well as through the
 * reply. No shared state or call order is fixed here.
 */
package it.obvedor.wycash.interfaces;

import it.brasabex.eletronicpayment.ftpa.ultroneo.models.GYBWebCodes;
import it.brasabex.library.network.Implement.IDownloadProgress;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.obvedor.wycash.eletronicpayment.ElectronicPaymentStructure;
import it.obvedor.wycash.models.Acconto;
import it.obvedor.wycash.models.ItemDenominationStampa;
import it.obvedor.wycash.models.ItemStoricoPayedCard;
import it.obvedor.wycash.models.MovimentiCassa;
import it.obvedor.wycash.models.RigaVenditaAbstract;
import it.obvedor.wycash.models.Scorta;
import it.obvedor.wycash.models.cards.PayedCardBasic;
import it.obvedor.wycash.models.cards.fidelity.Fidelity;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.filter.FilterAcconto;
import it.obvedor.wycash.models.filter.FilterRapportoFinanziario;
import it.obvedor.wycash.models.ftpa.Fattura;
import it.obvedor.wycash.models.monitor.CommandMonitorFiscale;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.stampa.ItemInvoicePrintable;
import it.obvedor.wycash.models.stampa.ItemResponseFiscal;
import it.obvedor.wycash.models.stampa.ItemStampaFiscale;
import it.obvedor.wycash.models.stampa.ItemStampaPreconto;
import it.obvedor.wycash.models.stats.RF_AliquoteIva;
import it.obvedor.wycash.models.stats.RF_FormePagamento;
import it.obvedor.wycash.models.stats.RF_ItemAcconti;
import it.obvedor.wycash.models.stats.RF_ItemCategorie;
import it.obvedor.wycash.models.stats.RF_ItemProdotti;
import it.obvedor.wycash.models.stats.RF_VenditaCameriere;
import it.obvedor.wycash.models.stats.RF_VenditaCassiere;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.models.users.OperatoreAbstract;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.utils.TreeNode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/* * IAPrinter
 * Gestisce tutte le operazioni di stampa dell' applicazione
*/
public interface IAPrinter {

    ReplyPacketData apriCassetto();

    ReplyPacketData eliminaScontrino(Venban vendita);

    ReplyPacketData stampaAcconto(Acconto acconto, Cassiere cassiere, ArrayList<RigaVenditaAbstract> items);

    /**
     * duplicato and cortesia are independent flags, so any of the four combinations can be asked
     * for with the same Fattura and Venban.
     */
    ReplyPacketData stampaFattura(ItemInvoicePrintable item, Fattura fattura, Venban vendita, boolean duplicato, boolean cortesia);

    /**
     * Unlike stampaFattura, the sales come as a JSONArray of ids instead of one Venban, so a
     * single call takes several sales for one Fattura.
     */
    ReplyPacketData stampaFatturaRiepilogativa(ItemInvoicePrintable item, Fattura fattura, JSONArray ids_venban);

    ReplyPacketData stampaGybWebCodes(GYBWebCodes gybWebCodes);

    ReplyPacketData stampaImportoFunzioniGlory(double importo, int funzione);

    ReplyPacketData stampaInventarioCassettoAutomatico(Cassiere cassiere, ArrayList<ItemDenominationStampa> denFisico, ArrayList<ItemDenominationStampa> denElet);

    ReplyPacketData stampaMovimentiScarto(Cassiere cassiere, ArrayList<Scorta> scorte, boolean is_all);

    /**
     * copie is a plain int and the interface sets no lower bound, so handling zero or negative
     * counts is left to the implementation.
     */
    ReplyPacketData stampaPreconto(ItemStampaPreconto item, int copie);

    ReplyPacketData stampaRescontoTavolo(OperatoreAbstract operator, Tavolo tavolo, Sala sala, int copie);

    /**
     * This method and ristampaScontrinoNonFiscale get only a long id, not a Venban, so any sale
     * data they print has to be reached from that id.
     */
    ReplyPacketData stampaScontrinoCortesia(long id);

    ReplyPacketData ristampaScontrinoNonFiscale(long id);

    ReplyPacketData stampaScorte(ArrayList<Scorta> scorte, Cassiere cassiere, int copie, boolean isReport);

    /**
     * This is the only void method here, and it declares throws Exception, so its failures reach
     * the caller only as exceptions, never as a ReplyPacketData.
     */
    void stampaTallonScontrino(Tavolo tavolo, Configuration configurazione) throws Exception;


    ReplyPacketData stampaErroreInventarioDrawer(double importo, boolean isAutomatico);

    ReplyPacketData writeOnDisplay(CommandMonitorFiscale infoMonitor);

    /**
     * totale is a boxed Double, so the type allows null, unlike the primitive double amounts taken
     * by other methods here.
     */
    ReplyPacketData stampaReportAcconti(ArrayList<Acconto> accontoItems, Cassiere cassiere, Double totale, FilterAcconto filtro );
    /**
     * Every total arrives as a String, so number formatting happens at the caller before the call;
     * the azienda_* values are passed in too.
     */
    ReplyPacketData stampaRapportoFinanziario(Cassiere cassiere, FilterRapportoFinanziario filtro, String periodoTxt, String fromDate, String toDate,
                                              String text_from, String text_to, String contanti, String pos, String crediti, String sconti, String resi,
                                              String incassi, String fondo_cassa, String daIncassare, String totale, ArrayList<RF_FormePagamento> formePagamento,
                                              ArrayList<RF_FormePagamento> formeResi, ArrayList<MovimentiCassa> movimenti, ArrayList<RF_VenditaCassiere> venCassiere,
                                              ArrayList<RF_VenditaCameriere> venCamerieri, ArrayList<RF_AliquoteIva> aliquote, ArrayList<RF_ItemCategorie> categorie,
                                              ArrayList<RF_ItemProdotti> prodotti, boolean cassiere_a, boolean camerieri_a, boolean prodotti_a, boolean categorie_a,
                                              boolean acconti, String azienda_nome, String azienda_indirizzo, String azienda_iva, TreeNode<Categoria> node_categorie,
                                              RF_ItemAcconti itemAcconti);

    ReplyPacketData stampaStatoPuntiFidelity(boolean isDetail, Fidelity fidelity, Cassiere cassiere) throws Exception;

    /**
     * Returns the File itself, so the result comes back from the call directly while progress is
     * reported through the IDownloadProgress callback.
     */
    File downloadPDFScontrino(String technology, Venban venban, String fid, IDownloadProgress progress);

    ReplyPacketData stampaTraferimentoCard(PayedCardBasic cardSource, PayedCardBasic cardDestination, Cassiere cassiere);

    ReplyPacketData stampaRicevutaPos(HashMap<String, ElectronicPaymentStructure> script, boolean is_reso) throws Exception;

    ReplyPacketData stampaTallonsPayedCard(PayedCardBasic payCard, ItemStoricoPayedCard.TypeOperazione operation, Cassiere cassiere) throws Exception;

    /**
     * This is the only method returning ItemResponseFiscal; isProforma selects between two
     * variants of the same ItemStampaFiscale.
     */
    ItemResponseFiscal stampaScontrinoFiscale(ItemStampaFiscale item, boolean isProforma);

}
