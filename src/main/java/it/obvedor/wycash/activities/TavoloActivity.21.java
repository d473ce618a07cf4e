package it.obvedor.wycash.activities;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Parcel;
import android.view.View;

import com.google.android.material.navigation.NavigationView;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.movristo.RowRistoCustomAdapter;
import it.obvedor.wycash.controllers.WykioskController;
import it.obvedor.wycash.dialogs.ChangeFasciaAsportoDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.OperationTavolo;
import it.obvedor.wycash.evalue.VenTypeAcconto;
import it.obvedor.wycash.interfaces.tavolo.ITavolo;
import it.obvedor.wycash.models.FasceAsporto;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.cards.PayedCardBasic;
import it.obvedor.wycash.models.cards.fidelity.Fidelity;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.products.Barcode;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.productfiltres.GetByCodArtBarcodeOrder;
import it.obvedor.wycash.models.products.productfiltres.ProductFilter;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.stampa.ItemStampaFiscale;
import it.obvedor.wycash.models.wykiosk.KioskEndpointRequest;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.utils.TreeNode;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class TavoloActivity extends GenericActivity implements NavigationView.OnNavigationItemSelectedListener, ITavolo {

    private Sala thisSala;
    private RowRistoCustomAdapter rowCustomAdapter;
    private int nTurno;
    private Barcode barcode;
    private int idListino;
    private Fidelity fidelityCard;
    private ModelPrinter modelloEcr;
    private TreeNode<MovimentoRisto> copyOfMovimentiRisto;
    private boolean lockProdotti = false;
    private PayedCardBasic cardBasicInserted = null;

    /**
     * Asks before going over the per-time-slot item limit. Confirming runs the listener; the third
     * button lets the user move the order to another time slot first.
     */
    public void forceInsertMaxOrdinabili(View.OnClickListener listner) {
        ConfirmDialog ft = new ConfirmDialog(this);
        ft.setTitle("Attenzione");
        ft.setSubtitle("Si è raggiunto il numero massimo di pezzi per la fascia oraria!\nVuoi comunque confermare?");
        ft.setPositiveButton("Conferma", listner);
        ft.setNegativeButton("Annulla", null);
        ft.setCancelButton("Cambia fasica", v2 -> {
            FasceAsporto f2 = dbHandler.getFasciaAsportoBy(thisTavolo);

            ChangeFasciaAsportoDialog change = new ChangeFasciaAsportoDialog(TavoloActivity.this, thisTavolo, f2, dbHandler.getQtaProdottoProduzioneBy(f2, thisTavolo.getDataConsegna()));
            change.setOnDismissListener(dialog -> {
                if (change.getNewAsporto() != null) {
                    // The table is swapped before the listener runs, so the insert goes against
                    // the newly chosen time slot.
                    thisTavolo = change.getNewAsporto();
                    // The listener is called with a null View here, so it must not rely on its
                    // argument.
                    listner.onClick(null);
                }
            });
            change.show();
        });

        ft.show();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Context getMContext() {
        return this;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {}

    /**
     * Fetches a Wykiosk order from the scanned barcode and writes its rows as table movements. It
     * returns 200 on success, 502 when no endpoint request can be built from the barcode, and 500
     * for everything else, including any exception.
     */
    private class WykioskWorker extends AsyncTask<Void, Integer, Integer> {
        private final Context mContext;
        private final String barcode;
        private CustomProgressDialog pd;
        private StringBuilder stringBuilderNotFoundProducts;

        public WykioskWorker(Context mContext, String barcode) {
            super();
            this.mContext = mContext;
            this.barcode = barcode;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(mContext);
            pd.setTitle("Attendere");
            pd.setMessage("Recupero Ordine Wykiosk in corso ...");
            pd.show();
        }

        @Override
        public Integer doInBackground(Void... voids) {
            try {
                // Created before any return of 200, so onPostExecute can read it in the 200 case
                // without a null check.
                stringBuilderNotFoundProducts = new StringBuilder();
                WykioskController controller = new WykioskController();
                KioskEndpointRequest k = controller.getKioskEndpointRequestFromJsonBarcode(barcode);
                if (k != null) {
                    JSONObject jOrder = controller.getJOrderFromKiosk(k);
                    if (jOrder != null) {
                        if (jOrder.getInt("StatusCode") == 200) {
                            String fiscalCard = "";
                            if (fidelityCard != null)
                                fiscalCard = fidelityCard.getNumCard();
                            // Holds the last non-MR row inserted. Following MR rows and all
                            // variant rows use its id as parent. MR rows that come before any
                            // non-MR row are skipped without being listed as not found.
                            MovimentoRisto mr = null;
                            for (int i = 0; i < jOrder.getJSONObject("order").getJSONArray("rows").length(); i++) {
                                JSONObject jProduct = jOrder.getJSONObject("order").getJSONArray("rows").getJSONObject(i);
                                // Looked up by the kiosk "codice" with the ESCLUDI_TABACCHI
                                // filter. A product missing locally is only listed and never stops
                                // the rest of the order.
                                Prodotto prodotto = dbHandler.getProduct(new GetByCodArtBarcodeOrder(jProduct.getString("codice"), ProductFilter.SearchTipo.ESCLUDI_TABACCHI, true, false));
                                if (prodotto == null) {
                                    stringBuilderNotFoundProducts.append(jProduct.getString("codice"))
                                            .append("  - ").append(jProduct.getString("descrizione"))
                                            .append("\n");
                                } else {
                                    long newId = -1;
                                    if (jProduct.has("tipo") && jProduct.getString("tipo").equalsIgnoreCase("MR")) {
                                        if (mr != null) {
                                            // The section is matched on the upper-cased, trimmed
                                            // description within the parent's menu product. Only
                                            // an id above zero is accepted; otherwise the row is
                                            // reported as "Errore sezione".
                                            long idsezione = dbHandler.getIdSezioneByDescAndMenu(jProduct.getString("sezione").toUpperCase().trim(), mr.getIdProdotto());
                                            if (idsezione > 0) {

                                                MovimentoRisto movimento1 = new MovimentoRisto(-1L, prodotto.getId(), prodotto.getIdIva(), idListino, cassiere.getId(),
                                                        0, mr.getId(), 0, thisTavolo.getId(), thisSala.getId(), "MR", prodotto.getDescrizione(),
                                                        dbHandler.getBarcodeByProductId(prodotto.getId()), 0.0, jProduct.getDouble("qty"), jProduct.getDouble("prezzo"), jProduct.getDouble("prezzo"), jProduct.getDouble("prezzoTotale"), DateController.internToday(),
                                                        DateController.internToday(), fiscalCard, thisTavolo.getCurrentConto().getConto(), getTurnoByProd(prodotto), 1, "", 0, "", 0, 0L, idsezione, 0, 1, 0, 0);

                                                newId = dbHandler.newMovimentoRisto(movimento1);
                                            } else {
                                                stringBuilderNotFoundProducts.append(jProduct.getString("codice"))
                                                        .append("  - ").append(jProduct.getString("descrizione"))
                                                        .append(" | Errore sezione")
                                                        .append("\n");
                                            }
                                        }
                                    } else {
                                        // A product with a menu type above zero becomes an "ME"
                                        // row, otherwise a "P" row. Only plain products stay
                                        // editable.
                                        MovimentoRisto movimento1 = new MovimentoRisto(prodotto.getId(), prodotto.getIdIva(), idListino, cassiere.getId(),
                                                0, 0L, 0, thisTavolo.getId(), thisSala.getId(), prodotto.getTipoMenu() > 0 ? "ME" : "P", prodotto.getDescrizione(),
                                                dbHandler.getBarcodeByProductId(prodotto.getId()), 0.0, jProduct.getDouble("qty"), jProduct.getDouble("prezzo"), jProduct.getDouble("prezzo"), jProduct.getDouble("prezzoTotale"), DateController.internToday(),
                                                DateController.internToday(), fiscalCard, thisTavolo.getCurrentConto().getConto(), getTurnoByProd(prodotto), 1, "", 0, "", 0, 0L, 0);
                                        movimento1.setEditable(prodotto.getTipoMenu() == 0);
                                        movimento1.setEditable(prodotto.getTipoMenu() == 0);

                                        newId = dbHandler.newMovimentoRisto(movimento1);
                                        // The generated id must be stored before this row becomes
                                        // mr, because later MR and variant rows read it as their
                                        // parent id.
                                        movimento1.setId(newId);

                                        mr = movimento1;
                                    }
                                    // Variants are written only when their row was inserted, i.e.
                                    // newId is not -1. They always point to mr, the last non-MR
                                    // row, even when the current row is an MR component.
                                    if (newId != -1) {
                                        for (int j = 0; j < jProduct.getJSONArray("varianti").length(); j++) {
                                            // The prefix is "+ " only for a positive variant
                                            // quantity. Zero and negative both get "- ". The
                                            // quantity stored is the product's, not the variant's.
                                            MovimentoRisto movimentoVariante = new MovimentoRisto(prodotto.getId(), prodotto.getIdIva(), idListino, cassiere.getId(),
                                                    0, mr.getId(), 0, thisTavolo.getId(), thisSala.getId(), "V", (jProduct.getJSONArray("varianti").getJSONObject(j).getDouble("qty") > 0 ? "+ " : "- ") +
                                                    jProduct.getJSONArray("varianti").getJSONObject(j).getString("descrizioneVariante"), "",
                                                    0.0, jProduct.getDouble("qty"), Precision.round(jProduct.getJSONArray("varianti").getJSONObject(j).getDouble("prezzo"), 2, 4), Precision.round(jProduct.getJSONArray("varianti").getJSONObject(j).getDouble("prezzo"), 2, 4),
                                                    Precision.round(jProduct.getJSONArray("varianti").getJSONObject(j).getDouble("prezzoTotale"), 2, 4), DateController.internToday(),
                                                    DateController.internToday(), fiscalCard, thisTavolo.getCurrentConto().getConto(), getTurnoByProd(prodotto), 1, "", 0, "", 0, 0L, 0);
                                            dbHandler.newMovimentoRisto(movimentoVariante);
                                        }
                                    }
                                }
                            }
                            // The coupon row needs both a non-empty code and a non-zero discount.
                            // Amounts are negated: scontoCoupon 5.0 gives one row of quantity 1.0
                            // at -5.0. The VAT id comes from the last movement already on the
                            // table, and the turn is nTurno instead of a per-product turn.
                            if (!StringUtils.isEmpty(jOrder.getJSONObject("order").getString("codiceCoupon")) && jOrder.getJSONObject("order").getDouble("scontoCoupon") != 0) {
                                MovimentoRisto couponRow = new MovimentoRisto(-1L, dbHandler.getLastIdIvaFromMovimentiRisto(thisTavolo.getId(), thisSala.getId()), idListino, cassiere.getId(),
                                        1, 0L, 0, thisTavolo.getId(), thisSala.getId(), "SC", "COUPON " + jOrder.getJSONObject("order").getString("codiceCoupon"), "", 0.0,
                                        1.0, -jOrder.getJSONObject("order").getDouble("scontoCoupon"), -jOrder.getJSONObject("order").getDouble("scontoCoupon"), -jOrder.getJSONObject("order").getDouble("scontoCoupon"), DateController.internToday(),
                                        DateController.internToday(), fiscalCard, thisTavolo.getCurrentConto().getConto(), nTurno, 1, "", 0, "", 0, 0L, 0);
                                dbHandler.newMovimentoRisto(couponRow);
                            }
                            return 200;
                        } else {
                            return 500;
                        }
                    } else {
                        return 500;
                    }
                } else {
                    return 502;
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return 500;
            }
        }

        @Override
        public void onPostExecute(Integer result) {
            if (pd.isShowing())
                pd.dismiss();
            // Every error dialog gives focus back to the barcode field when dismissed, so the next
            // scan can go straight in.
            switch (result) {
                case 200:
                    //aggiorna la lista ordini
                    updateMovimentiAfterInsert();
                    //aggiorna il subtotale
                    updateTotalImport();
                    //controllo se ci sono prodotti non trovati
                    if (!StringUtils.isEmpty(stringBuilderNotFoundProducts.toString())) {
                        CustomDialog c = new CustomDialog(mContext, "Attenzione", "Nell'ordine Wykiosk sono presenti prodotti non trovati su wycash. Per i seguenti prodotti è necessario procedere con la digitazione manuale:\n\n" + stringBuilderNotFoundProducts.toString(), DialogType.ERROR);
                        c.setOnDismissListener(dialog -> barcodeRequestFocus());
                        c.show();
                    }
                    break;
                case 403:
                    CustomDialog c = new CustomDialog(mContext, "Attenzione", "Errore di autenticazione con il kiosk. Riprovare.", DialogType.ERROR);
                    c.setOnDismissListener(dialog -> barcodeRequestFocus());
                    c.show();
                    break;
                case 502:
                    c = new CustomDialog(mContext, "Attenzione", "Verificare che il kiosk sia online e riprovare.", DialogType.ERROR);
                    c.setOnDismissListener(dialog -> barcodeRequestFocus());
                    c.show();
                    break;
                default:
                    c = new CustomDialog(mContext, "Attenzione", "Si è verificato un errore durante la ricezione dell'ordine Wykiosk. Riprovare.", DialogType.ERROR);
                    c.setOnDismissListener(dialog -> barcodeRequestFocus());
                    c.show();
                    break;
            }
        }
    }

    /**
     * Rebuilds the table's movements when asked, then refreshes the list, totals and display. The
     * first run also hands over to the category loader.
     */
    private class TotalWorker extends AsyncTask<Void, Boolean, Boolean> {
        private final Context mContext;
        private final boolean firstTime;
        private final boolean writeOnDisplay;
        private CustomProgressDialog pd;
        private final boolean rewriteVenbanRows;

        private final MovimentoRisto vr;

        public TotalWorker(Context context, boolean firstTime, boolean writeOnDisplay, boolean rewriteVenbanRows) {
            super();
            mContext = context;
            this.firstTime = firstTime;
            this.writeOnDisplay = writeOnDisplay;
            this.rewriteVenbanRows = rewriteVenbanRows;
            vr = null;
        }

        @Override
        protected final void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle("Attendere");
            pd.setMessage("Caricamento in corso...");
            pd.show();
        }

        @Override
        protected final Boolean doInBackground(Void... params) {
            try {
                // With a saved copy, every row of the table is deleted and the copy is re-inserted
                // with inConto cleared. Without one, only the inConto flag is reset on the
                // existing rows.
                if (rewriteVenbanRows) {
                    if (copyOfMovimentiRisto != null) {
                        dbHandler.deleteAllMovimentiRistoBy(thisTavolo);
                        for (MovimentoRisto mr : copyOfMovimentiRisto.toValueList()) {
                            mr.setInConto(0);
                            dbHandler.newMovimentoRisto(mr);
                        }
                    } else {
                        dbHandler.updateInContoMovimentiRistoByTavoloAndSala(thisTavolo, false);
                    }
                    TreeNode<MovimentoRisto> tree_movimenti = dbHandler.getMovimentBy(thisTavolo);
                    boolean deleted = false;
                    if (copyOfMovimentiRisto != null) {
                        for (MovimentoRisto mr : copyOfMovimentiRisto.toValueList()) {
                            // PVF rows are dropped only when no card is inserted; GVF rows are
                            // always dropped.
                            if ((cardBasicInserted == null && mr.getTipo().equalsIgnoreCase("PVF")) || (mr.getTipo().equalsIgnoreCase("GVF"))) {
                                dbHandler.deleteMovimentoRisto(mr);
                                deleted = true;
                            }
                        }
                    }

                    // The table is queried again only if something was deleted. Otherwise the tree
                    // read before the deletion is still current.
                    TreeNode<MovimentoRisto> tree = (deleted) ? dbHandler.getMovimentBy(thisTavolo) : tree_movimenti;
                    // An empty table on the first run also clears its split-bill ("conto romana")
                    // data.
                    if (tree.isEmpty() && firstTime) {
                        dbHandler.deleteOnCompleteContoRomana(thisTavolo);
                    }
                }
                return true;
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return false;
            }
        }

        /**
         * Runs whether or not the background step succeeded; the Boolean result is not read.
         */
        @Override
        protected final void onPostExecute(Boolean result) {
            if (rewriteVenbanRows) {
                updateListaAdapter(true);
            }
            if (writeOnDisplay && configuration != null) {
                if (rowCustomAdapter.isEmpty()) {
                    writeOpenCassa();
                } else {
                    if (vr != null) {
                        writeOnDisplayMovimento(vr);
                    }
                }
            }

            checkStatusCassa();
            updateTotalImport();
            barcodeRequestFocus();
            writeOnDisplay(rowCustomAdapter.getTree(), vr, getTotaleBanco(), 0.0);
            // On the first run the progress dialog is passed on to the category loader instead of
            // being dismissed here.
            if (firstTime) {
                new CategoriesLoaderWorkerVertical(mContext, pd, true).execute();
            } else if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }

            updateAllProductsScorte();
        }
    }

    /**
     * Builds the fiscal receipt item and routes it by printer model. totalAmountContanti is -1.0
     * when not given.
     */
    private class StampaScontrinoSingolo extends AsyncTask<Void, Void, Boolean> {
        private final Context mContext;
        private CustomProgressDialog pd;
        private final OperationTavolo payment;
        private String messageError;
        private ItemStampaFiscale itemStampaFiscale;
        private double totalAmountContanti;

        public StampaScontrinoSingolo(Context mContext, OperationTavolo payment, double totalAmountContanti) {
            super();
            this.totalAmountContanti = totalAmountContanti;
            this.mContext = mContext;
            this.payment = payment;
            messageError = "";
            itemStampaFiscale = null;
        }

        public StampaScontrinoSingolo(Context mContext, OperationTavolo payment) {
            // -1.0 marks the amount handed over as not given.
            this(mContext, payment, -1.0d);
        }

        public StampaScontrinoSingolo(Context mContext, double totalAmountContanti) {
            this(mContext, OperationTavolo.CONTANTI, totalAmountContanti);
        }

        @Override
        protected final void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage("Creazione scontrino fiscale in corso...");
            pd.show();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean && itemStampaFiscale != null) {
                // Fiscal printer models print through launchStampaScontrinoSingolo. Thermal models
                // get a fixed matricola and movement type "SC" and print the 80 mm receipt. Any
                // other model completes the sale without printing.
                switch (modelloEcr.getModelloBase()) {
                    case AXONHYDRAIP:
                    case HELIOS:
                    case EDOPLUS:
                    case AXONHYDRASERIALE:
                    case AXONSERVICE:
                    case AXONSERVICE300:
                    case AXONSERVICEAP100:
                    case OLIVETTI_EGO:
                    case OLIVETTIPRINTO:
                    case OLIVETTI_WS:
                    case OLIVETTI_PRO:
                        launchStampaScontrinoSingolo(itemStampaFiscale, pd);
                        break;
                    case TERMICA_TAO:
                    case TERMICA_DCR:
                    case TERMICAAXON:
                    case TERMICA600:
                        itemStampaFiscale.getVenban().setMatricola("8AMTNXXXXXX");
                        itemStampaFiscale.getVenban().setTipoMovimento("SC");
                        launchStampaContantiDemoScontrino80mm(itemStampaFiscale, pd);
                        break;
                    default:
                        pd.dismiss();
                        // Change is amount handed over minus receipt total. For example, 20.0
                        // against 12.5 gives 7.5, while the default -1.0 against 12.5 gives -13.5.
                        completeVenban(itemStampaFiscale.getVenban(), payment, Utils.substract(totalAmountContanti, itemStampaFiscale.getVenban().getTotale()), false, VenTypeAcconto.NOTHING);
                        break;
                }
            } else {
                pd.dismiss();
                showErrorDialogAndBarcodeFocus(messageError);
            }
            // Released on every outcome, so products can be added again after success or failure.
            lockProdotti = false;
        }
    }
}
