package it.obvedor.wycash.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.adapters.ToolFunctionAdapter;
import it.obvedor.wycash.adapters.tavolo.AdapterProducts;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.eletronicpayment.ElectronicPaymentStructure;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.MovTypeConto;
import it.obvedor.wycash.evalue.OperationTavolo;
import it.obvedor.wycash.interfaces.tavolo.ITavolo;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.Acconto;
import it.obvedor.wycash.models.Listino;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.cards.PayedCardBasic;
import it.obvedor.wycash.models.cards.fidelity.Fidelity;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.models.drawer.AbstractDrawerConfiguration;
import it.obvedor.wycash.models.order.OrdineWydelivery;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.productfiltres.GetByCategoryAndBookMarks;
import it.obvedor.wycash.models.products.productfiltres.GetPreferiti;
import it.obvedor.wycash.models.products.productfiltres.ProductFilter;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.stampa.ItemStampaFiscale;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.models.vendita.VenbanPayments;
import it.obvedor.wycash.models.vendita.VenbanRow;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.utils.TreeNode;
import java.util.ArrayList;
import java.util.HashMap;

public class TavoloActivity extends GenericActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        ITavolo {

    private Sala thisSala;
    private Menu optionMenu;
    private int nTurno,idListino,idBaseListino;
    private ToolFunctionAdapter toolAdapter;
    private Fidelity fidelityCard;
    private AbstractDrawerConfiguration drawerConfiguration;
    private OrdineWydelivery selectedOrdineWydelivery = null;
    private Acconto acconto;
    private RecyclerView productsLayout;
    private TreeNode<Categoria> lastCatLoaded = null;
    private boolean accontoInConsegna;
    private HashMap<String,ElectronicPaymentStructure> electronicPaymentsPaid;
    private PayedCardBasic cardBasicInserted = null;
    private AdapterProducts adapterProducts;

    /**
     * Gestione dei touch dei prodotti
     */
    private final View.OnClickListener productsClickHandler = view -> doOneClick((Prodotto) view.getTag());

    /**
     * Classi asincrone
     */

    private class LoadActivityWorker extends AsyncTask<Void, Void, Void> {

        private final Context mContext;
        private CustomProgressDialog pd;
        private ArrayList<FidelityProfilo> profili,profiliFid;
        boolean havePianificazioni;

        public LoadActivityWorker(Context context) {
            this.mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.pd = new CustomProgressDialog(this.mContext,"Attendere","Caricamento dati...");
            this.pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            dbHandler.updateMutext(true,thisTavolo);
            nTurno = dbHandler.getMaxTurnoByTavoloAndSalaAndNConto(thisTavolo);
            if(configuration != null) {
                profili = dbHandler.getAllProfili(new FidelityProfilo.FidelityType[]{FidelityProfilo.FidelityType.GIFT_CARD,
                        FidelityProfilo.FidelityType.PREPAGATE},false,null);
                profiliFid =  dbHandler.getAllProfili(FidelityProfilo.FidelityType.typesFidelity(),false,null);
                drawerConfiguration = configuration.getDrawer();
                toolAdapter = new ToolFunctionAdapter(mContext, new ArrayList<>(),configuration.getConfColori());
                // Takeaway and delivery tables pass -1 instead of a room id when checking for
                // schedules later today.
                havePianificazioni = dbHandler.todayAfterNowIsPresentPianificazione(thisTavolo.isTipoAspDom() ? -1L : thisTavolo.getIdSala());
                if (thisTavolo.getIdSala() == 0) {
                    // Room id 0 means the counter. A takeaway or delivery table uses the takeaway
                    // price list when one is configured (id > 0), otherwise the sale price list.
                    idBaseListino = (thisTavolo.isTipoAspDom() && configuration.getidListinoAporto()>0) ? configuration.getidListinoAporto() : configuration.getIdListinoVendita();
                    // If no price list is configured, the first list from getAllListini(true) is
                    // used. Any failure, including an empty result, is logged and leaves the id at
                    // 0.
                    if(idBaseListino <= 0) {
                        try {
                            idBaseListino = ((Listino) dbHandler.getAllListini(true).get(0)).getId();
                        }catch (Exception listinoE){
                            DebugLogger.getInstance().writeException(listinoE);
                            MainLogger.getInstance(this.mContext).writeLog(cassiere,"LOADING TAVOLO - Listino errore : " + listinoE.getMessage());
                            idBaseListino = 0;
                        }
                    }
                    thisSala = Sala.TypeSala.BANCO.getSala(idBaseListino);
                } else {
                    thisSala = dbHandler.getSalaById(thisTavolo.getIdSala());
                    idBaseListino =  thisSala.getIdListino();
                }
                if (thisTavolo.isTipoAspDom() && thisTavolo.getIdOrdineWydelivery() != 0 && thisTavolo.getOrdineWydelivery()!=null){
                    selectedOrdineWydelivery = thisTavolo.getOrdineWydelivery();
                }

                //Gestisco stato acconto
                if(thisTavolo.isTipoAspDom()){
                    acconto = dbHandler.getAccontoByAsportoId(thisTavolo.getId());
                }else if(thisTavolo.isTipoAcconto()){
                    // The current account number can be negative for a deposit table. Its absolute
                    // value is the key used to look up the deposit.
                    acconto = dbHandler.getAccontoBy(Math.abs(thisTavolo.getCurrentNConto()));
                    // The fidelity card is reloaded only while delivering a deposit that has a
                    // fidelity id. The total is recomputed before the table's movements are tagged
                    // with that card.
                    if(accontoInConsegna){
                        if(acconto.getIdFidelity() != 0){
                            fidelityCard = dbHandler.getFidelity(null,acconto.getIdFidelity());
                            if(fidelityCard != null){
                                TavoloActivity.this.updateTotalImport();
                                dbHandler.updateFidelityMovimentiRistoByTavoloAndSala(thisTavolo.getId(),thisSala.getId(),thisTavolo.getCurrentConto().getConto(),fidelityCard.getFidelityCard());
                            }
                        }
                    }
                }



                //AGGIORNO TASTI FUNZIONE
                reloadTastiFunzioni(false);

                //CARICO
                retryLastBillOrCreateNew();

                //Aspetto Menù
                while(optionMenu == null){
                    // The worker thread polls every 100 ms until optionMenu is set elsewhere, so
                    // loading is not finished before the menu exists. An interrupt is only printed
                    // and the wait goes on.
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
            // With a null configuration nothing beyond the mutex update and the turn number is
            // loaded.
            return null;
        }



    }

    private class StampaScontrinoSingolo extends AsyncTask<Void, Void, Boolean> {
        private final Context mContext;
        private final OperationTavolo payment;
        private double totalAmountContanti;
        private String messageError;
        private ItemStampaFiscale itemStampaFiscale;

        public StampaScontrinoSingolo(Context context,double totalPayed, OperationTavolo payment) {
            this.mContext = context;
            this.totalAmountContanti = totalPayed;
            this.payment = payment;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // A value of -1 means the last sale number could not be read. In that case nothing is
            // created, and the task returns false with an error message.
            int lastVenbanNumber = dbHandler.getLastVenbanNumber();
            if(lastVenbanNumber != -1){
                double totale = dbHandler.getTotaleTavolo(thisTavolo);
                // A totalPayed of -1 means no tendered amount was given, so the table total is
                // taken as the cash received.
                if(totalAmountContanti == -1)totalAmountContanti = totale;
                MainLogger.getInstance(this.mContext).writeLog(cassiere,"AVVIATA STAMPA SCONTRINO CONTANTI DI EURO " + Utils.decimalFormat(totale));
                TreeNode<MovimentoRisto> movimenti = WycashController.raggruppaMovimenti(dbHandler.getMovimentBy(thisTavolo,MovTypeConto.NONINCONTO), configuration.isStampaRaggruppatoStampante(), !configuration.isStampaVariantiFiscale());
                double totQty = 0.0,resto = 0.0,importoLordo = 0.0;
                for(MovimentoRisto m : movimenti.toValueList()){
                    // Quantity counts only sale rows and "RE" rows, while the gross amount sums
                    // every grouped movement.
                    if(m.isRowVendita() || m.getTipo().equalsIgnoreCase("RE")){
                        totQty+=m.getQty();
                    }
                    //calcolo lordo
                    importoLordo += m.getPrezzoScontato() * m.getQty();
                }

                //Con fidelity card selezionata
                String fidelityCode = (fidelityCard != null) ? fidelityCard.getFidelityCard() :"";
                // The payment type is 1 for cash and 2 for anything else. The whole total goes
                // either to the cash amount or to the card amount, never split.
                int tipoPagamento = payment.equals(OperationTavolo.CONTANTI) ? 1 : 2;

                double contantiEff = payment.equals(OperationTavolo.CONTANTI) ? totale : 0.0D;
                double cartaEff = payment.equals(OperationTavolo.CONTANTI) ? 0.0D : totale;

                Venban venban = new Venban(lastVenbanNumber,
                        0,0,tipoPagamento,contantiEff,cartaEff,
                        0.0d,0.0d,0.0D,
                        0.0d,0.0d,0.0d,
                        0.0d, 0.0d,cassiere.getId(),DateController.internToday(),
                        fidelityCode,DateController.internToday(),
                        DateController.internToday(),
                        totQty,totale,thisTavolo.getCurrentConto().getConto(),0,
                        "SC","",importoLordo,0,0L,thisTavolo.getId(),
                        thisSala.getId(),0,"",0,0.0d,0L,
                        new ArrayList<VenbanPayments>(),false,thisTavolo.getType(),(fidelityCard != null) ? fidelityCard.getId() : 0L);
                // Only a cash payment carries a cash amount and change
                double importoContanti = payment.equals(OperationTavolo.CONTANTI) ? totalAmountContanti : 0.0D;
                // Change is given only when the cash handed over exceeds the total. For example,
                // 50.00 tendered on 42.30 gives 7.70. A card payment has importoContanti 0, so it
                // never produces change.
                if(importoContanti > totale){
                    resto = Utils.substract(importoContanti, totale);
                }
                MainLogger.getInstance(this.mContext).writeLog(cassiere,"CREO TESTATA ");
                long idtestata;
                // newVenban returns -1 when the header is not stored. On success the header is
                // updated again so the stored record carries its own id.
                if ((idtestata = dbHandler.newVenban(venban)) != -1){
                    venban.setId(idtestata);
                    dbHandler.updateVenbanById(venban);

                    //Craezione delle righe
                    MainLogger.getInstance(this.mContext).writeLog(cassiere,"TESTATA CREATA - CREAZIONE CORPO VENDITA ");
                    TreeNode<VenbanRow> rows = WycashController.getVenbanRow(mContext,thisTavolo, idtestata,movimenti);
                    // A sale header with no converted rows yields no print item, and the task
                    // reports failure.
                    if(!rows.isEmpty()){
                        //Creo Stampa
                        itemStampaFiscale = new ItemStampaFiscale(cassiere,thisTavolo,thisSala,thisTavolo.getCurrentNConto(),
                                importoContanti,venban,rows,0.0d,resto, cardBasicInserted, fidelityCard, selectedOrdineWydelivery, electronicPaymentsPaid);
                        MainLogger.getInstance(this.mContext).writeLog(cassiere,"VERIFICO CONIFUGRAZIONE ECR ");
                        // Success means itemStampaFiscale is built and ready for printing.
                        return true;
                    }else{
                        this.messageError = "Nessun riga trasformata!";
                    }

                }else{
                    this.messageError = "Vendita non creata";
                }
            }else{
                this.messageError = "Non riuscito a recuperare ulitmo numero ";
            }

            return false;
        }


    }

    private class ProductsLoaderWorker extends AsyncTask<Void,Void,ArrayList<Prodotto>> {
        private final TreeNode<Categoria> categoria;
        private CustomProgressDialog pd;
        private final Context mContext;

        public ProductsLoaderWorker(Context context,TreeNode<Categoria> categoria) {
            // With no dialog passed in, onPreExecute creates its own.
            this(context,null,categoria);
        }

        public ProductsLoaderWorker(Context context, CustomProgressDialog pd, TreeNode<Categoria> categoria) {
            this.mContext=context;
            this.categoria = categoria;
            this.pd = pd;
        }

        @Override
        protected void onPreExecute() {
            if(this.pd == null){
                this.pd = new CustomProgressDialog(this.mContext,true);
            }else{
                this.pd.setMessage("Caricamento prodotti in corso...");
                this.pd.setTitle("Attendere");
            }
            checkCategoryLoaded(this.categoria.getValue().getId());
            if (!pd.isShowing()) {
                pd.show();
            }
        }

        @Override
        protected ArrayList<Prodotto> doInBackground(Void... voids) {
            ArrayList<Prodotto> products = null;
            try {
                DebugLogger.getInstance().write("STARTER_TAG","Caricamento prodotti");
                // The cache is keyed by category id. An empty cached list counts as a miss and is
                // reloaded from the database.
                products = (ArrayList<Prodotto>)WycashApplication.getProductsCache().get(this.categoria.getValue().getId());
                if(products == null || products.isEmpty()){
                    DebugLogger.getInstance().write("STARTER_TAG","Caricamento prodotti da DB");
                    //prodotti venduti
                    if(this.categoria.getValue().isMostSold()){
                        products = dbHandler.getProducts(new GetByCategoryAndBookMarks(true,idListino));
                    }else if(this.categoria.getValue().isPreferita()){
                        products = dbHandler.getProducts(new GetPreferiti(idListino));
                    }else{
                        products = dbHandler.getProducts(new GetByCategoryAndBookMarks(this.categoria.getValue().getId(), "", ProductFilter.OrdinamentoProdotti.traduceOrdinamento(this.categoria.getValue().getOrdimamentoProdotti()), true,idListino));
                    }
                    // The list is cached even when it is empty, so the next load of that category
                    // queries the database again.
                    WycashApplication.getProductsCache().put(this.categoria.getValue().getId(),products);
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                MainLogger.getInstance(this.mContext).writeLog(cassiere,"ERRORE DURANTE IL CARICAMENTO DEI PRODOTTI " + e.getMessage() );
            }
            return products;
        }


        @Override
        protected void onPostExecute(ArrayList<Prodotto> in) {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            if(in != null){
                // The existing adapter is reused only while it is still attached to
                // productsLayout. Otherwise a new one is built, sized from the layout's current
                // width.
                if(adapterProducts != null && productsLayout.getAdapter() instanceof AdapterProducts){
                    adapterProducts.updateItems(in);
                }else{
                    adapterProducts = new AdapterProducts(this.mContext,in,configuration,productsLayout.getWidth(),cassiere.getShowScortePulsanti(),productsClickHandler,productsLongClickHandler);
                    productsLayout.setAdapter(adapterProducts);
                }
            }else{
                MessageController.generateMessage(this.mContext,cassiere,DialogType.ERROR,"Si è verificato un errore. Riprovare.",view -> barcodeRequestFocus());
            }
            // This is recorded even when loading failed.
            lastCatLoaded = this.categoria;
        }

    }
}
