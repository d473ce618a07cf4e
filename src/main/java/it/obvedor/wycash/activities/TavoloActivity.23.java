package it.obvedor.wycash.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ImageButton;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import it.brasabex.guielementlibrary.CalculatorView;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.ToolFunctionAdapter;
import it.obvedor.wycash.controllers.DesignController;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.eletronicpayment.ElectronicPaymentStructure;
import it.obvedor.wycash.evalue.ConfColori;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.interfaces.tavolo.ITavolo;
import it.obvedor.wycash.models.Acconto;
import it.obvedor.wycash.models.ManualRefund;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.TastoFunzione;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.cards.fidelity.Fidelity;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.products.Barcode;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.productfiltres.GetByBarcode;
import it.obvedor.wycash.models.products.productfiltres.GetByCodArtBarcodeOrder;
import it.obvedor.wycash.models.products.productfiltres.ProductFilter;
import it.obvedor.wycash.models.products.promo.PromozioneProdotto;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.printers.termic.TermicPrinterWorker;
import it.obvedor.wycash.utils.DebugLogger;
import java.util.ArrayList;
import java.util.HashMap;

public class TavoloActivity extends GenericActivity implements NavigationView.OnNavigationItemSelectedListener, ITavolo {
    private boolean reso = false;
    private ImageButton printComanda;
    private Acconto acconto;
    private RecyclerView listview;
    private ToolFunctionAdapter toolAdapter;
    private Sala thisSala;
    private Fidelity fidelityCard;
    private double price;
    private double qty;
    private int idListino;
    private RecyclerView productsLayout;
    private int nTurno;
    private Barcode barcode;
    private ModelPrinter modelloEcr;
    private AppCompatButton btContanti, btCarte, btCarte2, btContanti2, copertoButton;
    private AppCompatButton cancelButton;
    private HashMap<String, ElectronicPaymentStructure> electronicPaymentsPaid;
    private boolean controlloPrezziIsActive = false;
    private RecyclerView toolbarReclycler;
    private CalculatorView calculatorView;
    private ManualRefund manualRefund = null;
    private AppCompatTextView txtData, txtCassiere;

    private class LoadActivityWorker extends AsyncTask<Void, Void, Void> {
        boolean havePianificazioni;
        private CustomProgressDialog pd;
        private ArrayList<FidelityProfilo> profili;
        private ArrayList<FidelityProfilo> profiliFid;
        private final Context mContext;

        LoadActivityWorker(final Context context) {
            this.mContext = context;
        }

        @Override
        protected void onPreExecute() {
            this.pd = new CustomProgressDialog(this.mContext);
            this.pd.setTitle(R.string.waiting);
            this.pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // If ao or configuration is missing, the whole setup is skipped. The dialog is still
            // dismissed and the totals worker still runs.
            if (TavoloActivity.this.ao != null && TavoloActivity.this.configuration != null) {
                // Each new line starts from quantity 1 until digits or a pack barcode change it.
                TavoloActivity.this.qty = 1.0;
                // Paid electronic payments start empty on every load.
                TavoloActivity.this.electronicPaymentsPaid = new HashMap<>();
                TavoloActivity.this.calculatorView.setInCentesimi(TavoloActivity.this.configuration.getKeyboardMode().isCentesimi());
                // The localized "resto" and "reso" labels are passed so the calculator ignores
                // them.
                TavoloActivity.this.calculatorView.addStringsToIgnore(TavoloActivity.this.getString(R.string.resto),
                        TavoloActivity.this.getString(R.string.reso), TavoloActivity.this.getString(R.string.resoUpper));
                TavoloActivity.this.productsLayout.setLayoutManager(new GridLayoutManager(this.mContext,
                        TavoloActivity.this.configuration.getCollumPulsanti()));
                TavoloActivity.this.checkListinoPianificazione(true);
                TavoloActivity.this.modelloEcr = TavoloActivity.this.configuration.getModelloEcr();
                // The listino check thread is started only when the worker found schedules.
                if (this.havePianificazioni) {
                    TavoloActivity.this.threadCheckListino.start();
                }
                TavoloActivity.this.updateDescConto();
                if (TavoloActivity.this.cassiere != null) {
                    TavoloActivity.this.txtCassiere.setText(TavoloActivity.this.cassiere.getNominativo());
                    // Long press on the cancel button is wired only if the cashier has at least
                    // one "annullo operazione" key.
                    if (TavoloActivity.this.dbHandler.checkExistTastoFunzione(TavoloActivity.this.cassiere.getId(),
                            TastoFunzione.Operazione.ANNULLO_OPERAZIONE.ordinal()) > 0) {
                        TavoloActivity.this.cancelButton.setOnLongClickListener(view -> TavoloActivity.this.annullaOperazione());
                    }
                }
                TavoloActivity.this.toolAdapter.completeLoad();
                TavoloActivity.this.loadFunctionBanco();
                // In retail mode the cover button becomes a cancel button, and the comanda button
                // shows the percent-discount icon.
                if (TavoloActivity.this.ao.isRetail()) {
                    TavoloActivity.this.copertoButton.setText("ANNULLA");
                    // the cancel button stays enabled only if the cashier has the "annullo operazione" function key
                    boolean haveAnnullo = false;
                    for (TastoFunzione tasto : TavoloActivity.this.dbHandler.getTastiFunzioni(TavoloActivity.this.cassiere.getId(), -1)) {
                        if (tasto.getOperazione().equals(TastoFunzione.Operazione.ANNULLO_OPERAZIONE)) {
                            haveAnnullo = true;
                            break;
                        }
                    }
                    if (!haveAnnullo) {
                        TavoloActivity.this.copertoButton.setEnabled(false);
                    }
                    TavoloActivity.this.printComanda.setImageDrawable(TavoloActivity.this.getResources().getDrawable(R.drawable.ic_sco_perc, null));
                }
                TavoloActivity.this.UpdateActionItemAvanzaTurno(false);
                DesignController.makeShapeDrawable(this.mContext, TavoloActivity.this.configuration.getConfColori(),
                        ConfColori.TASTO_CONTANTI, TavoloActivity.this.btContanti);
                DesignController.makeShapeDrawable(this.mContext, TavoloActivity.this.configuration.getConfColori(),
                        ConfColori.TASTO_CONTANTI, TavoloActivity.this.btContanti2);
                DesignController.makeShapeDrawable(this.mContext, TavoloActivity.this.configuration.getConfColori(),
                        ConfColori.TASTO_CARTE, TavoloActivity.this.btCarte);
                DesignController.makeShapeDrawable(this.mContext, TavoloActivity.this.configuration.getConfColori(),
                        ConfColori.TASTO_CARTE, TavoloActivity.this.btCarte2);
                TavoloActivity.this.updateTotalImport();
                // Rows in the movement list react to touch gestures through simpleTouchMovList.
                ItemTouchHelper.SimpleCallback callback = TavoloActivity.this.simpleTouchMovList;
                new ItemTouchHelper(callback).attachToRecyclerView(TavoloActivity.this.listview);
                // This runs only for wycash type 1000. The preference defaults to true and is set
                // to false after the first test, so the USB printer test runs once.
                if (1000 == WycashModels.wycashType()
                        && (Boolean) Utils.LoadPreferences("TEST_USB_COM", this.mContext, "boolean", true)) {
                    new TermicPrinterWorker(this.mContext).testConnectionUSB();
                    Utils.SavePreference("TEST_USB_COM", false, this.mContext);
                }
                TavoloActivity.this.txtData.setText(DateController.getInstance(this.mContext).todayCurrentPatternData());
                TavoloActivity.this.setAcconto(TavoloActivity.this.acconto);
                TavoloActivity.this.toolbarReclycler.setAdapter(TavoloActivity.this.toolAdapter);
                TavoloActivity.this.checkMenu(this.profili, this.profiliFid);
            }
            this.pd.dismiss();
            // The totals worker runs whether or not the setup above ran.
            new TotalWorker(this.mContext, true, TavoloActivity.this.useDisplayECR(true), true).execute();
        }
    }

    /**
     * Looks up a scanned or typed code and inserts a sale or refund row. From the button it
     * searches by article code, barcode and order, and shows a progress dialog. From the scanner
     * it searches by barcode only, with no dialog. Both searches include tobacco products.
     */
    private class CheckProductFromBarcodeAndCodart extends AsyncTask<Void, Boolean, Boolean> {
        private CustomProgressDialog pd;
        private Prodotto prodotto;
        private final String barcode;
        private final Context mContext;
        private final boolean searchFromButton;

        public CheckProductFromBarcodeAndCodart(final Context mContext, final String barcode, final boolean searchFromButton) {
            this.barcode = barcode;
            this.mContext = mContext;
            this.searchFromButton = searchFromButton;
        }

        @Override
        protected void onPreExecute() {
            if (this.searchFromButton) {
                this.pd = new CustomProgressDialog(this.mContext);
                this.pd.setTitle("Attendere");
                this.pd.setMessage("Ricerca in corso...");
                this.pd.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                if (this.searchFromButton) {
                    this.prodotto = TavoloActivity.this.dbHandler.getProduct(new GetByCodArtBarcodeOrder(this.barcode,
                            ProductFilter.SearchTipo.ANCHE_TABACCHI, false, true));
                } else {
                    this.prodotto = TavoloActivity.this.dbHandler.getProduct(new GetByBarcode(this.barcode,
                            ProductFilter.SearchTipo.ANCHE_TABACCHI));
                }
                // Any lookup exception is logged and handled as "not found".
                return this.prodotto != null;
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean found) {
            try {
                // The dialog exists only on the button search.
                if (this.pd != null && this.pd.isShowing()) {
                    this.pd.cancel();
                }
                // When nothing is found, a warning is shown and focus goes back to the barcode
                // field.
                if (!found) {
                    MessageController.generateMessage(this.mContext, TavoloActivity.this.cassiere, DialogType.WARNING,
                            "Prodotto non trovato!", true, view -> TavoloActivity.this.barcodeRequestFocus());
                    return;
                }
                if (this.searchFromButton) {
                    // The digits are cleared only on the button search. On the scanner path they
                    // stay, so the free-price check below can still read them.
                    TavoloActivity.this.resetDigits();
                }
                // In price-check mode the price is looked up with the current list and the scanned
                // quantity is never multiplied or used.
                if (TavoloActivity.this.controlloPrezziIsActive) {
                    // price check mode: show the price only, no row is inserted
                    TavoloActivity.this.updateImportoTotal(TavoloActivity.this.dbHandler.getPriceByProductIdAndIdListino(this.prodotto.getId(),
                            TavoloActivity.this.idListino));
                    TavoloActivity.this.barcodeRequestFocus();
                    return;
                }
                Barcode barcodeFound = TavoloActivity.this.dbHandler.getBarcodeByBarcode(this.barcode, this.prodotto.getId());
                if (barcodeFound != null) {
                    // A pack barcode multiplies the typed quantity by its own quantity, rounded to
                    // three decimals, so 2 typed with a barcode of quantity 6 gives 12.000. The
                    // stock check and the row both use this product.
                    TavoloActivity.this.qty = Precision.round(TavoloActivity.this.qty * barcodeFound.getQty(), 3, 4);
                }
                TavoloActivity.this.checkScortaMinima(this.prodotto, TavoloActivity.this.qty);
                TavoloActivity.this.price = TavoloActivity.this.dbHandler.getPriceByProductIdAndIdListino(this.prodotto.getId(),
                        TavoloActivity.this.idListino);
                // Prices keep two decimals, and the row total is quantity times the rounded price,
                // rounded again. For 3 at 1.333 the rounded price is 1.33 and the total is 3.99.
                double prezzoArrotondato = Precision.round(TavoloActivity.this.price, 2, 4);
                // A refund row has type "RE", and its quantity, price, rounded price and total are
                // all negative. For 2 at 1.50 the total is -3.00. It carries no fidelity card and
                // no promotion, and it takes nTurno instead of the product's own turn.
                if (TavoloActivity.this.reso) {
                    MovimentoRisto risto = new MovimentoRisto(this.prodotto.getId(), this.prodotto.getIdIva(),
                            TavoloActivity.this.idListino, TavoloActivity.this.cassiere.getId(), 0, 0L, 0,
                            TavoloActivity.this.thisTavolo.getId(), TavoloActivity.this.thisSala.getId(), "RE",
                            this.prodotto.getDescrizione(),
                            TavoloActivity.this.dbHandler.getBarcodeByProductId(this.prodotto.getId()), 0.0,
                            -TavoloActivity.this.qty, -TavoloActivity.this.price, -prezzoArrotondato,
                            Precision.round(-TavoloActivity.this.qty * prezzoArrotondato, 2, 4), DateController.internToday(),
                            DateController.internToday(), "",
                            TavoloActivity.this.thisTavolo.getCurrentConto().getConto(), TavoloActivity.this.nTurno,
                            1, "", 0, "", 0, 0L, 0);
                    // When the refund points to a manual document, its closure, date and number go
                    // on the row. The serial number is used only for a commercial document; any
                    // other type stores the enum name instead.
                    if (TavoloActivity.this.manualRefund != null) {
                        risto.setzClosureReso(TavoloActivity.this.manualRefund.getChiusuraFiscale());
                        if (TavoloActivity.this.manualRefund.getTipo() == ManualRefund.TIPO_RESO.DOCUMENTO_COMMERCIALE.ordinal()) {
                            risto.setMatricolaReso(TavoloActivity.this.manualRefund.getMatricola());
                        } else {
                            risto.setMatricolaReso(ManualRefund.TIPO_RESO.values()[TavoloActivity.this.manualRefund.getTipo()].toString());
                        }
                        risto.setDateReso(TavoloActivity.this.manualRefund.getDataDocumento());
                        risto.setNumeroReso(TavoloActivity.this.manualRefund.getNumeroDocumento());
                    }
                    // -1 means the insert failed. Only a stored row updates the list and the
                    // customer display.
                    if (TavoloActivity.this.dbHandler.newMovimentoRisto(risto) != -1L) {
                        TavoloActivity.this.updateMovimentiAfterInsert(risto);
                        TavoloActivity.this.writeOnDisplayMovimento(risto);
                        return;
                    }
                    TavoloActivity.this.showErrorDialogAndBarcodeFocus("Da ricerca prodotti errore inserimento rigo");
                    return;
                }
                // Without a fidelity card the row gets an empty card number, and promotions are
                // looked up without card-only ones.
                String numCard = TavoloActivity.this.fidelityCard != null ? TavoloActivity.this.fidelityCard.getNumCard() : "";
                PromozioneProdotto promozione = TavoloActivity.this.dbHandler.getPromozioniByIdProdotto(this.prodotto.getId(),
                        TavoloActivity.this.fidelityCard != null);
                // A free price needs both the cashier flag and typed digits. The price read from
                // the digits fills both the price and the rounded price, and the promotion is
                // dropped.
                if (TavoloActivity.this.cassiere.getFlagPrezzoLibero() && TavoloActivity.this.haveDigits()) {
                    // free price typed by the cashier: no promotion applies
                    TavoloActivity.this.getPriceQtyByDigit(false);
                    prezzoArrotondato = TavoloActivity.this.price;
                    promozione = null;
                }
                MovimentoRisto risto = new MovimentoRisto(this.prodotto.getId(), this.prodotto.getIdIva(),
                        TavoloActivity.this.idListino, TavoloActivity.this.cassiere.getId(), 0, 0L, 0,
                        TavoloActivity.this.thisTavolo.getId(), TavoloActivity.this.thisSala.getId(), "P",
                        this.prodotto.getDescrizione(),
                        TavoloActivity.this.dbHandler.getBarcodeByProductId(this.prodotto.getId()), 0.0,
                        TavoloActivity.this.qty, TavoloActivity.this.price, prezzoArrotondato,
                        Precision.round(TavoloActivity.this.qty * prezzoArrotondato, 2, 4), DateController.internToday(),
                        DateController.internToday(), numCard,
                        TavoloActivity.this.thisTavolo.getCurrentConto().getConto(),
                        TavoloActivity.this.getTurnoByProd(this.prodotto), 1, "", 0, "", 0, 0L, 0);
                // A null promotion is passed when the free price applies.
                risto.applicaPromo(promozione);
                if (TavoloActivity.this.dbHandler.newMovimentoRisto(risto) != -1L) {
                    TavoloActivity.this.updateMovimentiAfterInsert(risto);
                    TavoloActivity.this.writeOnDisplayMovimento(risto);
                    return;
                }
                TavoloActivity.this.showErrorDialogAndBarcodeFocus("Da ricerca prodotti errore inserimento rigo");
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                TavoloActivity.this.showErrorDialogAndBarcodeFocus(e);
            }
        }
    }

    /**
     * Resolves a scratch-card barcode to a product through the product code taken from that
     * barcode. Tobacco products are excluded, unlike the normal barcode search.
     */
    private class CheckGrattaVinciWorker extends AsyncTask<Void, Boolean, Boolean> {
        private CustomProgressDialog pd;
        private Prodotto prodotto;
        private final String barcode;
        private final Context mContext;

        public CheckGrattaVinciWorker(final Context mContext, final String barcode) {
            this.barcode = barcode;
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            this.pd = new CustomProgressDialog(this.mContext);
            this.pd.setTitle(R.string.waiting);
            this.pd.setMessage(R.string.ma_str9);
            this.pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                String codiceProdotto = Utils.getCodiceProdottoFromBarcodeGrattaVinci(this.barcode);
                // If no code can be taken from the barcode, the product stays null and the result
                // is false.
                if (codiceProdotto != null) {
                    this.prodotto = TavoloActivity.this.dbHandler.getProduct(new GetByCodArtBarcodeOrder(codiceProdotto,
                            ProductFilter.SearchTipo.ESCLUDI_TABACCHI, false, false));
                }
                return this.prodotto != null;
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return false;
            }
        }
    }
}
