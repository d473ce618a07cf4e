/*
 * Shows a full-screen dialog where a cashier ticks which data sets to empty, then wipes the chosen
 * ones off the UI thread. The items sit in grids for basic, restaurant, tobacco and delivery data,
 * each backed by a SwtTabellaAdapter. onCreate fills the adapters and removes items the licence
 * (ao), the configuration or the cashier's flags do not allow. It then sizes each grid to its
 * remaining rows and wires the buttons and the quick-action menu. Accept gathers the ticked items
 * and asks for confirmation before EreaseTableWorker calls the matching DBHandler methods. On
 * success, acknowledging the final message dismisses this dialog.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.adapters.SwtTabellaAdapter;
import it.obvedor.wycash.controllers.FileManagerController;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.SvuotaTabelleType;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.File;
import java.util.ArrayList;

public class SvuotaTabelleDialog extends BasicDialog {

    private ImageButton btFunzioni;
    private AppCompatButton btnAnnulla;
    private AppCompatButton btnConferma;
    private RecyclerView listBasic;
    private RecyclerView listRisto;
    private RecyclerView listTabacchi;
    private RecyclerView listWydelivery;
    private SwtTabellaAdapter adapterBasic;
    private SwtTabellaAdapter adapterRisto;
    private SwtTabellaAdapter adapterDelivery;
    private SwtTabellaAdapter adapterTabacchi;
    private QuickAction quickAction;
    private final Cassiere cassiere;
    private final DBHandler dbHandler;
    /**
     * Set to true once a confirmation is opened for a non-empty selection. Only the negative
     * button resets it to false, so it stays true after the erase runs, whether it succeeds or
     * fails.
     */
    private boolean esci;
    private LinearLayout llRisto;
    private LinearLayout llTabacchi;
    private LinearLayout llWyDelivery;
    /**
     * May be null. In that case onCreate skips every licence-based removal and section hiding, so
     * all adapter items stay offered.
     */
    private final ActivationObject ao;

    /**
     * Read in onCreate, for the ECR model, and in the worker, for the management-movement sync
     * flag, without a null check.
     */
    private final Configuration configuration;

    /**
     * Lets the caller read esci after the dialog closes, to learn whether a confirmed erase was
     * started.
     */
    public boolean isEsci() {
        return esci;
    }

    /**
     * The DBHandler singleton, the activation object and the configuration are fetched once here.
     * Later changes to the application's copies are not picked up by this dialog.
     */
    public SvuotaTabelleDialog(Context context, Cassiere cassiere) {
        super(context);
        this.cassiere = cassiere;
        this.dbHandler = DBHandler.getInstance(context);
        this.esci = false;
        this.ao = WycashApplication.getAo(context);
        this.configuration = WycashApplication.getCf(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listeners and pruning below use the button, list and layout fields that bindView
        // assigns. Those fields must be set by the time this call returns.
        super.onCreate(savedInstanceState, R.layout.dialog_svuota_tabelle);



        // The three dependent flags always get the opposite checked state of PROFILI_FIDELITY and
        // a locked state equal to it. Ticking the profile unticks and locks FIDELITY, GIFT and
        // PREPAGATE, and unticking it ticks and unlocks them. The worker already erases all three
        // whenever PROFILI_FIDELITY is selected, so they need no separate selection.
        adapterBasic = new SwtTabellaAdapter(SvuotaTabelleType.valuesBasic(), getMContext(), (buttonView, isChecked) -> {
            // The toggle's tag is cast to Integer and used as the adapter position, so the adapter
            // must tag each toggle with its position.
            if (adapterBasic.getItem((Integer) buttonView.getTag()).equals(SvuotaTabelleType.PROFILI_FIDELITY)){
                adapterBasic.updateCheked(SvuotaTabelleType.FIDELITY, !isChecked);
                adapterBasic.updateCheked(SvuotaTabelleType.GIFT, !isChecked);
                adapterBasic.updateCheked(SvuotaTabelleType.PREPAGATE, !isChecked);
                adapterBasic.updateLocked(SvuotaTabelleType.FIDELITY, isChecked);
                adapterBasic.updateLocked(SvuotaTabelleType.GIFT, isChecked);
                adapterBasic.updateLocked(SvuotaTabelleType.PREPAGATE, isChecked);
            }
        });
        // The restaurant and delivery grids have no toggle listener, so their items change
        // independently.
        adapterRisto = new SwtTabellaAdapter(SvuotaTabelleType.valuesRisto(), getMContext(), null);
        adapterDelivery = new SwtTabellaAdapter(SvuotaTabelleType.valuesWyDelivery(), getMContext(), null);
        // In the tobacco grid, toggling TABACCHI sets ORDINI_TABACCHI to the opposite state
        // without locking it. The user can still re-tick orders afterwards.
        adapterTabacchi = new SwtTabellaAdapter(SvuotaTabelleType.valuesTabacchi(), getMContext(), (buttonView, isChecked) -> {
            if (adapterTabacchi.getItem((Integer) buttonView.getTag()).equals(SvuotaTabelleType.TABACCHI)){
                adapterTabacchi.updateCheked(SvuotaTabelleType.ORDINI_TABACCHI, !isChecked);
            }
        });

        this.quickAction = new QuickAction(getMContext(), QuickAction.VERTICAL);

        // One listener serves all three buttons and dispatches on the clicked view id. The ids
        // must match those looked up in bindView.
        final View.OnClickListener onClickListener = v -> {
            switch (v.getId()) {
                case R.id.btFunzioni:
                    quickAction.show(v);
                    break;
                case R.id.btAccept:
                    // The selection is built from the basic, restaurant and tobacco adapters only.
                    // Items ticked in the delivery grid are not read here.
                    final ArrayList<SvuotaTabelleType> tabelleToSvuotare = new ArrayList<>(adapterBasic.getCheckItems());
                    tabelleToSvuotare.addAll(adapterRisto.getCheckItems());
                    tabelleToSvuotare.addAll(adapterTabacchi.getCheckItems());
                    // With nothing ticked, accept just closes the dialog without asking for
                    // confirmation.
                    if (!tabelleToSvuotare.isEmpty()){
                        esci = true;
                        ConfirmDialog cd = new ConfirmDialog(getMContext());
                        cd.setTitle(R.string.warning);
                        cd.setSubtitle(R.string.d_25);
                        // The lambda captures the final list, so the worker receives exactly the
                        // selection present when accept was pressed.
                        cd.setPositiveButton(R.string.yesnext, view -> new EreaseTableWorker(getMContext(), tabelleToSvuotare).execute());
                        // Declining only clears esci. This dialog stays open with its ticks
                        // intact.
                        cd.setNegativeButton(R.string.ft4, view -> esci = false);
                        cd.show();
                    }else {
                        dismiss();
                    }
                    break;
                case R.id.btClose:
                    dismiss();
                    break;
            }
        };

        btnConferma.setOnClickListener(onClickListener);
        btnAnnulla.setOnClickListener(onClickListener);
        btFunzioni.setOnClickListener(onClickListener);

        // Fiscal-closure notifications are offered only when an ECR model is configured.
        if (!configuration.getModelloEcr().isConfigured()){
            adapterBasic.removeItem(SvuotaTabelleType.NOTIFICHE_CF);
        }

        // Management movements are offered only when the cashier has both the movements flag and
        // the delete-movements flag. Lacking either one removes the item.
        if (!cassiere.getFlagMovimentiGestionali() || !cassiere.getFlagEliminaMovimentiGestionali())
            adapterBasic.removeItem(SvuotaTabelleType.MOV_GESTIONALI);

        // Action id 1 is always present. Id 2 is added further down only with the delivery licence
        // on a non-lite activation. Both ids are handled in the listener at the end of onCreate.
        quickAction.addActionItem(new ActionItem(1, getResources().getString(R.string.d_13), getResources().getDrawable(R.drawable.ic_delete, null)));

        if (this.ao != null){
            if (!this.ao.isPro()){
                adapterBasic.removeItem(SvuotaTabelleType.PULSANTI_SCONTO);
                adapterBasic.removeItem(SvuotaTabelleType.PIANIFICAZIONE_LISTINI);
                adapterBasic.removeItem(SvuotaTabelleType.PROMOZIONI);
            }
            // Lite activations lose stock and fidelity in the basic grid. The next three blocks
            // also drop takeaway, takeaway customers and the takeaway counter from the restaurant
            // grid.
            if (this.ao.isLite()){
                adapterBasic.removeItem(SvuotaTabelleType.SCORTE);
                adapterBasic.removeItem(SvuotaTabelleType.FIDELITY);
            }
            if (this.ao.isLite()){
                adapterRisto.removeItem(SvuotaTabelleType.ASPORTO);
            }
            if (this.ao.isLite()){
                adapterRisto.removeItem(SvuotaTabelleType.CLIENTI_ASPORTO);
            }

            if (this.ao.isLite()){
                adapterRisto.removeItem(SvuotaTabelleType.CONT_ASPORTO);
            }
            // Gift, prepaid and card profiles need a non-lite activation with an active Wyfidelity
            // licence. Removing PROFILI_FIDELITY here also means its toggle listener can never
            // fire.
            if (this.ao.isLite() || !this.ao.CheckWyfidelityLicenceActivation()){
                adapterBasic.removeItem(SvuotaTabelleType.GIFT);
                adapterBasic.removeItem(SvuotaTabelleType.PREPAGATE);
                adapterBasic.removeItem(SvuotaTabelleType.PROFILI_FIDELITY);
            }
            // Retail hides the whole restaurant section, but the restaurant adapter keeps its
            // items and is still read on accept.
            if (this.ao.isRetail()){
                this.llRisto.setVisibility(View.GONE);
            }
            // The delivery section starts hidden. It becomes visible only with the delivery
            // licence, a non-lite activation and at least one delivery item.
            this.llWyDelivery.setVisibility(View.GONE);
            if (this.ao.CheckWydeliveryLicenceActivation() && !this.ao.isLite()){
                quickAction.addActionItem(new ActionItem(2, "Ordini Wydelivery per periodo", getResources().getDrawable(R.drawable.ic_delete, null)));
                if (adapterDelivery.getItemCount() > 0){
                    this.llWyDelivery.setVisibility(View.VISIBLE);
                }
            }
            // The tobacco section is shown only with the tobacco module on a non-lite activation.
            if (!this.ao.isModuloTabacchi() || this.ao.isLite()){
                this.llTabacchi.setVisibility(View.GONE);
            }
        }

        listBasic.setLayoutManager(new GridLayoutManager(getMContext(), 3));
        listBasic.setAdapter(adapterBasic);

        // Heights are computed after all removals. Each grid has 3 columns, and each row gets 40
        // dp, with a minimum of 40 dp. For example, 7 items give ceil(7/3.0) = 3 rows, so 120 dp,
        // and 0 items still give 40 dp.
        final int base = Math.max(((int)Math.ceil(adapterBasic.getItemCount() / 3.0)) * 40, 40);

        listBasic.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpToPx(base), 0f));
        listRisto.setLayoutManager(new GridLayoutManager(getMContext(), 3));
        listRisto.setAdapter(adapterRisto);

        // The same row formula applies to the restaurant grid. For example, 4 items give 2 rows,
        // so 80 dp.
        final int risto = Math.max(((int)Math.ceil(adapterRisto.getItemCount() / 3.0)) * 40, 40);

        listRisto.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpToPx(risto), 0f));
        listTabacchi.setLayoutManager(new GridLayoutManager(getMContext(), 3));
        listTabacchi.setAdapter(adapterTabacchi);

        final int tabacchi = Math.max(((int)Math.ceil(adapterTabacchi.getItemCount() / 3.0)) * 40, 40);

        listTabacchi.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpToPx(tabacchi), 0f));
        listWydelivery.setLayoutManager(new GridLayoutManager(getMContext(), 3));
        listWydelivery.setAdapter(adapterDelivery);

        final int wydelivery = Math.max(((int)Math.ceil(adapterDelivery.getItemCount() / 3.0)) * 40, 40);

        listWydelivery.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpToPx(wydelivery), 0f));

        // Nested scrolling is turned off on all four grids, whose fixed heights already fit every
        // row.
        listRisto.setNestedScrollingEnabled(false);
        listTabacchi.setNestedScrollingEnabled(false);
        listWydelivery.setNestedScrollingEnabled(false);
        listBasic.setNestedScrollingEnabled(false);

        // Action 1 opens EreaseFattureEScontriniPeriodDialog for this cashier, and action 2 opens
        // EreaseOrdiniWydeliveryDialog. Any other id is ignored.
        quickAction.setOnActionItemClickListener((quickAction1, pos, actionId) -> {
            switch (actionId){
                case 1:
                    new EreaseFattureEScontriniPeriodDialog(getMContext(), cassiere).show();
                    break;
                case 2:
                    new EreaseOrdiniWydeliveryDialog(getMContext()).show();
                    break;
            }
        });
    }

    @Override
    protected void bindView() {
        // btClose feeds btnAnnulla and btAccept feeds btnConferma, matching the ids switched on in
        // the click listener.
        btnAnnulla = findViewById(R.id.btClose);
        btnConferma = findViewById(R.id.btAccept);
        btFunzioni = findViewById(R.id.btFunzioni);
        listBasic = findViewById(R.id.listBase);
        listTabacchi = findViewById(R.id.listTabacchi);
        listRisto = findViewById(R.id.listRisto);
        listWydelivery = findViewById(R.id.listDelivery);
        llRisto = findViewById(R.id.llRisto);
        llTabacchi = findViewById(R.id.llTabacchi);
        llWyDelivery = findViewById(R.id.llDelivery);
    }

    @Override
    public void onStart() {
        super.onStart();
        // fix the dialog to full screen
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Applies a pop-up animation to the full-screen window and leaves soft-input resizing at
        // the platform default.
        getWindow().setWindowAnimations(R.style.Animations_PopUpMenu_Reflect);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);
    }


    /**
     * onPreExecute and onPostExecute run on the UI thread, while doInBackground runs on a worker
     * thread. doInBackground uses the outer dialog's dbHandler, configuration and cassiere.
     */
    private class EreaseTableWorker extends AsyncTask<Void, Boolean, Boolean>{

        private CustomProgressDialog pd;
        private final Context mContext;
        private final ArrayList<SvuotaTabelleType> svuotaTabelleTypes;

        public EreaseTableWorker(Context mContext, ArrayList<SvuotaTabelleType> svuotaTabelleTypes) {
            this.mContext = mContext;
            this.svuotaTabelleTypes = svuotaTabelleTypes;
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog is created before the background work starts. onPostExecute
            // closes it only if it is still showing.
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.ftr3);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                String log = "";

                if (svuotaTabelleTypes.contains(SvuotaTabelleType.SCORTE)){
                    dbHandler.ereaseScorte();
                    log += " SCORTE,";
                }

                if (svuotaTabelleTypes.contains(SvuotaTabelleType.NOTIFICHE_CF)){
                    dbHandler.ereaseChiusereFiscali();
                    log += " NOTIFICHE CHIUSERE,";
                }

                if (svuotaTabelleTypes.contains(SvuotaTabelleType.ALIQUOTE)){
                    dbHandler.ereaseAliquote();
                    log += " ALIQUOTE,";
                }

                if (svuotaTabelleTypes.contains(SvuotaTabelleType.MESSAGGI_CAMERIRI)){
                    dbHandler.ereaseMessaggiCameriri();
                    log += " MESSAGGI CAMERIERI,";
                }

                // When both products and tobacco are selected, tobacco is erased before products
                // here. The individual TABACCHI and PRODOTTI blocks below then call both erase
                // methods again and add the labels.
                if (svuotaTabelleTypes.contains(SvuotaTabelleType.PRODOTTI) && svuotaTabelleTypes.contains(SvuotaTabelleType.TABACCHI)){
                    dbHandler.ereaseTabacchi();
                    dbHandler.ereaseProdotti();
                }

                // Tobacco orders are erased before the tobacco table itself.
                if (svuotaTabelleTypes.contains(SvuotaTabelleType.ORDINI_TABACCHI)){
                    dbHandler.ereaseOrdiniTabacchi();
                    log += " ORDINI TABACCHI,";
                }

                if (svuotaTabelleTypes.contains(SvuotaTabelleType.TABACCHI)){
                    dbHandler.ereaseTabacchi();
                    log += " TABACCHI,";
                }

                if (svuotaTabelleTypes.contains(SvuotaTabelleType.PRODOTTI)){
                    dbHandler.ereaseProdotti();
                    log += " PRODOTTI,";
                }
                if (svuotaTabelleTypes.contains(SvuotaTabelleType.MENU)) {
                    dbHandler.ereaseMenu();
                    log += " MENU,";
                }
                if (svuotaTabelleTypes.contains(SvuotaTabelleType.PULSANTI_VENDUTI)) {
                    dbHandler.ereasePulsantiPiuVenduti();
                    log += " PULSANTI PREFERITI,";
                }
                if (svuotaTabelleTypes.contains(SvuotaTabelleType.CATEGORIE)){
                    dbHandler.ereaseRaggruppamenti();
                    log += " CATEGORIE,";
                }

                if (svuotaTabelleTypes.contains(SvuotaTabelleType.TALLONS)){
                    dbHandler.ereaseTallons();
                    log += " TALLONS,";
                }

                if (svuotaTabelleTypes.contains(SvuotaTabelleType.CLIENTI)){
                    dbHandler.ereaseClienti();
                    log += " CLIENTI,";
                }

                if (svuotaTabelleTypes.contains(SvuotaTabelleType.CLIENTI_ASPORTO)){
                    // Takeaway and reservation customers share one DBHandler method and are told
                    // apart by the letter passed: "A" here and "P" below.
                    dbHandler.ereaseClientiPrenotazioni("A");
                    log += " CLIENTI ASPORTO,";
                }

                if (svuotaTabelleTypes.contains(SvuotaTabelleType.CLIENTI_PRENOTAZIONE)){
                    dbHandler.ereaseClientiPrenotazioni("P");
                    log += " CLIENTI PRENOTAZIONE,";
                }

                if (svuotaTabelleTypes.contains(SvuotaTabelleType.FATTURE)){
                    dbHandler.ereaseFatture();
                    log += " FATTURE,";
                }

                if (svuotaTabelleTypes.contains(SvuotaTabelleType.LISTINI)){
                    dbHandler.ereaseListini();
                    log += " LISTINI,";
                }

                if (svuotaTabelleTypes.contains(SvuotaTabelleType.PULSANTI_SCONTO)){
                    dbHandler.ereasePulsantiSconto();
                    // These three labels come from each type's getDesc instead of a fixed string.
                    log += " " + SvuotaTabelleType.PULSANTI_SCONTO.getDesc() + ",";
                }

                if (svuotaTabelleTypes.contains(SvuotaTabelleType.PROMOZIONI)){
                    dbHandler.ereasePromo();
                    log += " " + SvuotaTabelleType.PROMOZIONI.getDesc() + ",";
                }

                if (svuotaTabelleTypes.contains(SvuotaTabelleType.PIANIFICAZIONE_LISTINI)){
                    dbHandler.ereasePianificazioneListini();
                    log += " " + SvuotaTabelleType.PIANIFICAZIONE_LISTINI.getDesc() + ",";
                }

                if (svuotaTabelleTypes.contains(SvuotaTabelleType.OPERAZIONE_CASSA)){
                    dbHandler.ereaseOperazioniCassa();
                    log += " MOVIMENTI CASSA,";
                }

                if (svuotaTabelleTypes.contains(SvuotaTabelleType.CONT_FATTURA)){
                    dbHandler.ereaseContantori();
                    log += " CONTANTORI FATTURE,";
                }

                if (svuotaTabelleTypes.contains(SvuotaTabelleType.CONT_TICKET)){
                    // The ticket counter lives in a preference, not the database, and restarts at
                    // 1.
                    Utils.SavePreference("NUMERAZIONE_COMANDE", 1, mContext);
                    log += " CONTANTORI TICKET,";
                }

                // Selecting CONT_ASPORTO restarts takeaway numbering at 1.
                if (svuotaTabelleTypes.contains(SvuotaTabelleType.CONT_ASPORTO)){
                    Utils.SavePreference("NUMERAZIONE_ASPORTO", 1, mContext);
                    log += " CONTANTORI ASPORTO,";
                }
                if (svuotaTabelleTypes.contains(SvuotaTabelleType.CONFIGURAZIONI)){
                    dbHandler.ereaseConfigurazioniCassiere();
                    log += " CONFIGURAZIONI,";
                }
                // The tables erase runs when either TAVOLI or SALE is ticked. SALE also erases
                // rooms further down.
                if (svuotaTabelleTypes.contains(SvuotaTabelleType.TAVOLI) || svuotaTabelleTypes.contains(SvuotaTabelleType.SALE)){
                    dbHandler.ereaseTavoli();
                    log += " TAVOLI,";
                }
                if (svuotaTabelleTypes.contains(SvuotaTabelleType.ASPORTO)){
                    dbHandler.ereaseAsporto();
                    log += " ASPORTO,";
                }
                // Table ids are reset only when both tables and takeaway are ticked, after both
                // erases above.
                if (svuotaTabelleTypes.contains(SvuotaTabelleType.TAVOLI) && svuotaTabelleTypes.contains(SvuotaTabelleType.ASPORTO)){
                    dbHandler.resetIdTavoli();
                }
                if (svuotaTabelleTypes.contains(SvuotaTabelleType.COMMENTI)){
                    dbHandler.ereaseCommenti();
                    log += " COMMENTI,";
                }

                if (svuotaTabelleTypes.contains(SvuotaTabelleType.COMMENTI_PERSONALIZZATI)){
                    dbHandler.ereaseCommentiPersonallizati();
                    log += " COMMENTI PERSONALIZZATI,";
                }

                if (svuotaTabelleTypes.contains(SvuotaTabelleType.VARIANTI)){
                    dbHandler.ereaseVarianti();
                    log += " VARIANTI,";
                }

                if (svuotaTabelleTypes.contains(SvuotaTabelleType.VARIANTI_PERSONALIZZATE)){
                    dbHandler.ereaseVariantiPersonallizate();
                    log += " VARIANTI PERSONALIZZATE,";
                }

                if (svuotaTabelleTypes.contains(SvuotaTabelleType.SALE)){
                    dbHandler.ereaseSale();
                    log += " SALE,";
                }
                if (svuotaTabelleTypes.contains(SvuotaTabelleType.CAMERIERI)){
                    dbHandler.ereaseCameriri();
                    log += " CAMERIERI,";
                }
                if (svuotaTabelleTypes.contains(SvuotaTabelleType.STP_COMANDE)){
                    dbHandler.ereaseStampantiComande();
                    log += " STAMPANTI COMANDE,";
                }
                if (svuotaTabelleTypes.contains(SvuotaTabelleType.SCONTRINI)){
                    dbHandler.ereaseMovimentiVenban();
                    log += " SCONTRINI,";
                    // Erasing receipts also clears the demo movement counter through
                    // WycashController.
                    WycashController.clearContantoreMovimentiDemo(mContext);
                }

                if (svuotaTabelleTypes.contains(SvuotaTabelleType.MOV_GESTIONALI)){
                    // The configuration's management-movement sync setting is passed through to
                    // DBHandler.
                    dbHandler.ereaseMovimentiGestionali(configuration.getSyncMovGest());
                    log += " MOVIMENTI GESTIONALI,";
                }
                if (svuotaTabelleTypes.contains(SvuotaTabelleType.COMANDE_PRENOTAZIONE)){
                    dbHandler.ereasePrenotazioni();
                    log += " PRENOTAZIONE,";
                }

                // PROFILI_FIDELITY alone triggers the fidelity, gift and prepaid erases. This is
                // why the toggle listener locks those items when the profile is ticked.
                if (svuotaTabelleTypes.contains(SvuotaTabelleType.PROFILI_FIDELITY) || svuotaTabelleTypes.contains(SvuotaTabelleType.FIDELITY)){
                    dbHandler.ereaseFidelityCard();
                    log += " FIDELITY,";
                }
                if (svuotaTabelleTypes.contains(SvuotaTabelleType.PROFILI_FIDELITY) || svuotaTabelleTypes.contains(SvuotaTabelleType.GIFT)){
                    dbHandler.ereaseGiftCard();
                    log += " GIFT CARD,";
                }
                if (svuotaTabelleTypes.contains(SvuotaTabelleType.PROFILI_FIDELITY) || svuotaTabelleTypes.contains(SvuotaTabelleType.PREPAGATE)){
                    dbHandler.ereasePrepagata();
                    log += " PREPAGATE,";
                }
                // Card profiles are erased last, after the fidelity, gift and prepaid cards.
                if (svuotaTabelleTypes.contains(SvuotaTabelleType.PROFILI_FIDELITY)){
                    dbHandler.ereaseProfiliFidelityGift();
                    log += " PROFILI CARD,";
                }

                if (svuotaTabelleTypes.contains(SvuotaTabelleType.STORICO_AGG)){
                    dbHandler.ereaseChangelogs();
                    log += " CHANGELOGS AGGIORNAMENTI,";
                }

                if (svuotaTabelleTypes.contains(SvuotaTabelleType.ACCONTI)){
                    dbHandler.ereaseAcconti();
                    log += " SOSPESI E MOVIMENTI ASSOCIATI,";
                }

                // STORICO_DB deletes each entry directly inside FileManagerController's backup
                // folder rather than a table. It writes its own log entry, separate from the
                // summary below.
                if (svuotaTabelleTypes.contains(SvuotaTabelleType.STORICO_DB)){
                    final FileManagerController fmc = FileManagerController.getInstance(mContext);
                    File dir = new File(fmc.getBackup());
                    if (dir.exists()){
                        for(File f : dir.listFiles()){
                            f.delete();
                        }
                    }
                    MainLogger.getInstance(mContext).writeLog(cassiere,"AZZERRATA TABELLA BACKUP");
                }
                // The trailing comma is dropped. For example, " SCORTE, ALIQUOTE," becomes "
                // SCORTE, ALIQUOTE", and an empty log is written as an empty suffix.
                MainLogger.getInstance(mContext).writeLog(cassiere,"TABELLE SVUOTATE : " + (!log.isEmpty() ? log.substring(0, log.length() - 1) : ""));

                return true;
            }catch(Exception e){
                DebugLogger.getInstance().writeException(e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if(pd != null && pd.isShowing())
                pd.dismiss();

            // Only a true result from doInBackground reaches the success paths below.
            if(success) {
                // After a successful tobacco erase, the user is offered a restore of the base
                // tobacco archive. Both answers end in the success message, whose acknowledgement
                // dismisses this dialog.
                if (svuotaTabelleTypes.contains(SvuotaTabelleType.TABACCHI)){
                    final ConfirmDialog confirmDialog = new ConfirmDialog(mContext, "Ripristinare i Tabacchi ?", "Vuoi procedere a ripristinare l'archio dei Tabacchi base");
                    confirmDialog.setPositiveButton("Ripristina", v -> {
                        final TabacchiRecoveryDialog dialog = new TabacchiRecoveryDialog(mContext, cassiere);
                        // For a restore, the success message waits until the recovery dialog is
                        // dismissed.
                        dialog.setOnDismissListener(dialog1 -> MessageController.generateMessage(mContext, DialogType.SUCCESS, mContext.getResources().getString(R.string.dl_21), view -> SvuotaTabelleDialog.this.dismiss()));
                        dialog.show();
                    });
                    confirmDialog.setNegativeButton("No", v -> {
                        MessageController.generateMessage(mContext, DialogType.SUCCESS, mContext.getResources().getString(R.string.dl_21), view -> SvuotaTabelleDialog.this.dismiss());
                    });
                    confirmDialog.show();
                }else {
                    MessageController.generateMessage(mContext, DialogType.SUCCESS, mContext.getResources().getString(R.string.dl_21), view -> SvuotaTabelleDialog.this.dismiss());
                }
            } else
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.generic_error);
        }
    }
}
