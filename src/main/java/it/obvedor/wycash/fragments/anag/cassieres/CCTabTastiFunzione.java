/*
 * Lets the user choose which function keys the cashier being edited gets in two placements, ACTION
 * (the "Quick" lists) and TOOLBAR, each shown as a list of available keys beside a list of enabled
 * keys. A background task reads the enabled keys from DBHandler, drops those that the
 * ActivationObject license and the cashier flags do not allow, and derives the available keys as
 * the allowed operations not yet enabled. A single click listener moves keys between the lists,
 * reorders them by swapping their ordinamento values and saves both placements in one call. The
 * four update methods change a flag and refilter both placements; they rely on the enabled
 * adapters, which are first set when loading finishes with a non-null list. After each change, the
 * counter checkReso decides whether the manual-return switch can be used.
 */
package it.obvedor.wycash.fragments.anag.cassieres;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.SwitchView;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.AdapterTastoFunzione;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.LegendaImageDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.TastoFunzione;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.users.Cassiere;

import java.util.ArrayList;

public class CCTabTastiFunzione extends Fragment {
    /**
     * Cashier whose keys are edited: its id selects the rows that are loaded and saved, and its
     * flags seed the four booleans below. When it is null, loading uses id 0 and the save button
     * is hidden.
     */
    private final Cassiere modCassiere;
    /**
     * Used only as the owner passed to MessageController for result and error messages.
     */
    private final Cassiere cassiere;
    private final Context mContext;
    /**
     * Null when the tab was built without a context; the no-argument constructor relies on this.
     */
    private final DBHandler dbHandler;
    private final ActivationObject ao;
    private final Configuration configuration;
    private SwitchView chkResoManuale;
    private AppCompatButton btSalva;
    /**
     * Each placement has an available adapter and an enabled adapter. All four are replaced with
     * new instances whenever their list is rebuilt, so other code must read these fields again
     * rather than keep a reference.
     */
    private AdapterTastoFunzione adapterDisponibiliQuick;
    private RecyclerView listDisponibiliQuick;
    private AdapterTastoFunzione adapterAbilitatiQuick;
    private RecyclerView listAbilitatiQuick;
    private ImageButton btInserisciQuick;
    private ImageButton btRimuoviQuick;
    private ImageButton btRimuoviTuttoQuick;
    private ImageButton btInserisciTuttoQuick;
    private AdapterTastoFunzione adapterDisponibiliToolBar;
    private RecyclerView listDisponibiliToolBar;
    private AdapterTastoFunzione adapterAbilitatiToolBar;
    private RecyclerView listAbilitatiToolBar;
    private ImageButton btInserisciToolBar;
    private ImageButton btRimuoviToolBar;
    private ImageButton btRimuoviTuttoToolBar;
    private ImageButton btInserisciTuttoToolBar;
    private AppCompatTextView txtQuick;
    private AppCompatTextView txtScroll;
    private ImageButton btUpQuick;
    private ImageButton btDownQuick;
    private ImageButton btUpToolBar;
    private ImageButton btDownToolBar;

    /**
     * Available ACTION keys, produced by getAllTasti from the enabled list and the current flags.
     */
    private ArrayList<TastoFunzione> allTastiQuick;
    /**
     * Enabled ACTION keys. This is null until loading ends and stays null if the database returns
     * null. It is replaced by a new empty list on "delete all".
     */
    private ArrayList<TastoFunzione> tastiCassieriQuick;

    private ArrayList<TastoFunzione> allTastiToolBar;
    private ArrayList<TastoFunzione> tastiCassieriToolBar;

    /**
     * Cashier options read from modCassiere in onCreateView and changed by the update methods.
     * getAllTasti and checkTastiFunzioni read them to decide which operations are allowed.
     */
    private boolean gestioneTurni = false;
    private boolean movimentiGestionali = false;
    private boolean gestioneScorte = false;
    private boolean gestioneAcconti = false;

    /**
     * Tracks RESO keys in the enabled lists. After loading, it is 1 for each placement that holds
     * a RESO key, so 0 to 2. Inserts and removals then move it by one. The manual-return switch is
     * enabled only while it is above 0, and it is unchecked when the count is 0.
     */
    private int checkReso = 0;

    public CCTabTastiFunzione(Cassiere modCassiere, Context mContext, ActivationObject ao, Configuration configuration, Cassiere cassiere) {
        this.modCassiere = modCassiere;
        this.cassiere = cassiere;
        this.mContext = mContext;
        this.ao = ao;
        this.configuration = configuration;
        // A null context yields a null dbHandler. That case occurs only with the no-argument
        // constructor, whose tab removes itself in onCreate.
        this.dbHandler = mContext != null ? DBHandler.getInstance(mContext) : null;
    }

    /**
     * Used only by the system when it rebuilds the screen: such a tab has none of its data and
     * removes itself, so the screen's new tab takes its place.
     */
    public CCTabTastiFunzione() {
        this(null, null, null, null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a context the tab has no cashier, license or configuration, so it detaches
        // itself through the parent's fragment manager.
        if (mContext == null)
            getParentFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout holds two symmetric panels (Quick and ToolBar). Each panel has an available
        // list, an enabled list, insert/remove buttons, insert-all/delete-all buttons and up/down
        // buttons.
        View rootView = inflater.inflate(
                R.layout.cc_tasti_funzione_fragment, container, false);

        chkResoManuale = rootView.findViewById(R.id.chkResoManuale);

        listDisponibiliQuick = rootView.findViewById(R.id.listViewDisponibiliQuick);
        listDisponibiliToolBar = rootView.findViewById(R.id.listViewDisponibiliToolBar);
        listAbilitatiQuick = rootView.findViewById(R.id.listViewAbilitatiQuick);
        listAbilitatiToolBar = rootView.findViewById(R.id.listViewAbilitatiToolBar);

        btInserisciQuick = rootView.findViewById(R.id.btInserisciQuick);
        btRimuoviQuick = rootView.findViewById(R.id.btRimuoviQuick);
        btRimuoviTuttoQuick = rootView.findViewById(R.id.deleteAllQuick);
        btInserisciTuttoQuick = rootView.findViewById(R.id.btInserisciAllQuick);

        btInserisciToolBar = rootView.findViewById(R.id.btInserisciToolBar);
        btRimuoviToolBar = rootView.findViewById(R.id.btRimuoviToolBar);
        btRimuoviTuttoToolBar = rootView.findViewById(R.id.deleteAllToolBar);
        btInserisciTuttoToolBar = rootView.findViewById(R.id.btInserisciAllToolBar);

        txtQuick = rootView.findViewById(R.id.txtQuick);
        txtScroll = rootView.findViewById(R.id.txtScroll);

        btUpQuick = rootView.findViewById(R.id.btUpQuick);
        btDownQuick = rootView.findViewById(R.id.btDownQuick);
        btSalva = rootView.findViewById(R.id.btSaveQuick);

        btUpToolBar = rootView.findViewById(R.id.btUpToolBar);
        btDownToolBar = rootView.findViewById(R.id.btDownToolBar);

        // The four flags keep their false defaults when there is no cashier, so getAllTasti then
        // hides every operation that depends on them.
        if (modCassiere != null) {
            chkResoManuale.setChecked(modCassiere.getFlagResoManuale());
            movimentiGestionali = modCassiere.getFlagMovimentiGestionali();
            gestioneScorte = modCassiere.getFlagGestioneScorte();
            gestioneTurni = modCassiere.getFlagGestioneTurni();
            gestioneAcconti = modCassiere.getFlagGestioneAcconto();
        }

        // One listener serves every button and both labels by switching on the view id. Every
        // branch falls through to the shared switch update at the end.
        View.OnClickListener clickListener = v -> {
            TastoFunzione fun;
            switch (v.getId()) {
                // Moves the selected available key to the enabled list as a copy, then removes it
                // from the available adapter. sortCustom runs even when nothing was selected.
                case R.id.btInserisciQuick:
                    fun = adapterDisponibiliQuick.getItemSelected();
                    if (fun != null) {
                        adapterAbilitatiQuick.addTasto(new TastoFunzione(fun));
                        adapterDisponibiliQuick.removeSelected();
                        if (fun.getOperazione().equals(TastoFunzione.Operazione.RESO))
                            checkReso++;
                    }
                    adapterAbilitatiQuick.sortCustom();
                    break;
                case R.id.btInserisciToolBar:
                    fun = adapterDisponibiliToolBar.getItemSelected();
                    if (fun != null) {
                        adapterAbilitatiToolBar.addTasto(new TastoFunzione(fun));
                        adapterDisponibiliToolBar.removeSelected();
                        if (fun.getOperazione().equals(TastoFunzione.Operazione.RESO))
                            checkReso++;
                    }
                    adapterAbilitatiToolBar.sortCustom();
                    break;
                // On removal, ordinamento is reset to 0 on the selected key before it is copied
                // back to the available list, so a key carries no position while it is not
                // enabled.
                case R.id.btRimuoviQuick:
                    fun = adapterAbilitatiQuick.getItemSelected();
                    if (fun != null) {
                        fun.setOrdinamento(0);
                        adapterDisponibiliQuick.addTasto(new TastoFunzione(fun));
                        adapterAbilitatiQuick.removeSelected();
                        if (fun.getOperazione().equals(TastoFunzione.Operazione.RESO))
                            checkReso--;
                    }
                    adapterAbilitatiQuick.sortCustom();
                    break;
                case R.id.btRimuoviToolBar:
                    fun = adapterAbilitatiToolBar.getItemSelected();
                    if (fun != null) {
                        fun.setOrdinamento(0);
                        adapterDisponibiliToolBar.addTasto(new TastoFunzione(fun));
                        adapterAbilitatiToolBar.removeSelected();
                        if (fun.getOperazione().equals(TastoFunzione.Operazione.RESO))
                            checkReso--;
                    }
                    adapterAbilitatiToolBar.sortCustom();
                    break;
                // Decrements checkReso at most once, because a placement counted at most once at
                // load time. The placement then gets a fresh empty enabled list and adapter, and
                // the available list is rebuilt from every allowed operation.
                case R.id.deleteAllQuick:
                    if (tastiCassieriQuick != null) {
                        for (TastoFunzione t : tastiCassieriQuick) {
                            if (t.getOperazione().equals(TastoFunzione.Operazione.RESO)) {
                                checkReso--;
                                break;
                            }
                        }
                    }
                    tastiCassieriQuick = new ArrayList<>();
                    adapterAbilitatiQuick = new AdapterTastoFunzione(mContext, tastiCassieriQuick);
                    listAbilitatiQuick.setAdapter(adapterAbilitatiQuick);
                    allTastiQuick = getAllTasti(tastiCassieriQuick, TastoFunzione.Posizionamento.ACTION);
                    adapterDisponibiliQuick = new AdapterTastoFunzione(mContext, allTastiQuick);
                    listDisponibiliQuick.setAdapter(adapterDisponibiliQuick);
                    break;
                case R.id.deleteAllToolBar:
                    if (tastiCassieriToolBar != null) {
                        for (TastoFunzione t : tastiCassieriToolBar) {
                            if (t.getOperazione().equals(TastoFunzione.Operazione.RESO)) {
                                checkReso--;
                                break;
                            }
                        }
                    }
                    tastiCassieriToolBar = new ArrayList<>();
                    adapterAbilitatiToolBar = new AdapterTastoFunzione(mContext, tastiCassieriToolBar);
                    listAbilitatiToolBar.setAdapter(adapterAbilitatiToolBar);
                    allTastiToolBar = getAllTasti(tastiCassieriToolBar, TastoFunzione.Posizionamento.TOOLBAR);
                    adapterDisponibiliToolBar = new AdapterTastoFunzione(mContext, allTastiToolBar);
                    listDisponibiliToolBar.setAdapter(adapterDisponibiliToolBar);
                    break;
                // Numbering starts at the ordinamento of the last enabled key when more than one
                // key is enabled, and at 0 otherwise. For example, with three enabled keys whose
                // last has ordinamento 5, two available keys get 5 and 6. Copies are appended
                // directly to tastiCassieriQuick, so the insert-all branch needs that list to be
                // non-null.
                case R.id.btInserisciAllQuick:
                    int ordQuick = 0;
                    if (tastiCassieriQuick != null && tastiCassieriQuick.size() > 1)
                        ordQuick = tastiCassieriQuick.get(tastiCassieriQuick.size() - 1).getOrdinamento();
                    for (TastoFunzione opp : allTastiQuick) {
                        opp.setOrdinamento(ordQuick);
                        ordQuick++;
                        tastiCassieriQuick.add(new TastoFunzione(opp));
                        if (opp.getOperazione().equals(TastoFunzione.Operazione.RESO))
                            checkReso++;
                    }
                    // The available side is left empty, because every allowed operation is now
                    // enabled.
                    allTastiQuick = new ArrayList<>();
                    adapterAbilitatiQuick.sortCustom();
                    adapterDisponibiliQuick = new AdapterTastoFunzione(mContext, allTastiQuick);
                    listDisponibiliQuick.setAdapter(adapterDisponibiliQuick);
                    break;
                // Mirrors the ACTION insert-all branch for the TOOLBAR placement, using the same
                // start rule for ordinamento.
                case R.id.btInserisciAllToolBar:
                    int ordToolBar = 0;
                    if (tastiCassieriToolBar != null && tastiCassieriToolBar.size() > 1)
                        ordToolBar = tastiCassieriToolBar.get(tastiCassieriToolBar.size() - 1).getOrdinamento();
                    for (TastoFunzione opp : allTastiToolBar) {
                        opp.setOrdinamento(ordToolBar);
                        ordToolBar++;
                        tastiCassieriToolBar.add(new TastoFunzione(opp));
                        if (opp.getOperazione().equals(TastoFunzione.Operazione.RESO))
                            checkReso++;
                    }
                    allTastiToolBar = new ArrayList<>();
                    adapterAbilitatiToolBar.sortCustom();
                    adapterDisponibiliToolBar = new AdapterTastoFunzione(mContext, allTastiToolBar);
                    listDisponibiliToolBar.setAdapter(adapterDisponibiliToolBar);
                    break;
                // Both labels open the same legend dialog for function-key images.
                case R.id.txtQuick:
                case R.id.txtScroll:
                    LegendaImageDialog legendaDialog = new LegendaImageDialog(getActivity(), LegendaImageDialog.TipoLegenda.TASTI_FUNC);
                    legendaDialog.show();
                    break;
                // Swaps ordinamento between the selected key and the key before it, then moves the
                // selection index back by one so it follows the key once sortCustom reorders the
                // list. For example, selected key at ord 3 and previous key at ord 2 become 2 and
                // 3, and the selection moves from index n to n-1. Nothing happens on the first
                // item, because there is no previous key.
                case R.id.btUpQuick:
                    TastoFunzione curtUpQuick = adapterAbilitatiQuick.getItemSelected();
                    TastoFunzione prevUpQuick;

                    if (curtUpQuick != null) {
                        prevUpQuick = adapterAbilitatiQuick.getItemSelectedPrev();

                        if (prevUpQuick != null) {
                            int val = curtUpQuick.getOrdinamento();
                            curtUpQuick.setOrdinamento(prevUpQuick.getOrdinamento());
                            prevUpQuick.setOrdinamento(val);
                            adapterAbilitatiQuick.setSelected(adapterAbilitatiQuick.getSelected() - 1);

                            adapterAbilitatiQuick.sortCustom();
                        }
                    }
                    break;
                // Mirror of the up move. It swaps with the following key and advances the
                // selection by one, and does nothing on the last item.
                case R.id.btDownQuick:
                    TastoFunzione curDownQuick = adapterAbilitatiQuick.getItemSelected();
                    TastoFunzione aftDownQuick;

                    if (curDownQuick != null) {
                        aftDownQuick = adapterAbilitatiQuick.getItemSelectedAft();

                        if (aftDownQuick != null) {
                            int val = curDownQuick.getOrdinamento();
                            curDownQuick.setOrdinamento(aftDownQuick.getOrdinamento());
                            aftDownQuick.setOrdinamento(val);

                            adapterAbilitatiQuick.setSelected(adapterAbilitatiQuick.getSelected() + 1);
                            adapterAbilitatiQuick.sortCustom();
                        }
                    }
                    break;

                // Same swap-and-follow logic as the Quick up move, applied to the toolbar's
                // enabled adapter.
                case R.id.btUpToolBar:
                    TastoFunzione curUpToolBar = adapterAbilitatiToolBar.getItemSelected();
                    TastoFunzione prevUpToolBar;

                    if (curUpToolBar != null) {
                        prevUpToolBar = adapterAbilitatiToolBar.getItemSelectedPrev();

                        if (prevUpToolBar != null) {
                            int val = curUpToolBar.getOrdinamento();
                            curUpToolBar.setOrdinamento(prevUpToolBar.getOrdinamento());
                            prevUpToolBar.setOrdinamento(val);
                            adapterAbilitatiToolBar.setSelected(adapterAbilitatiToolBar.getSelected() - 1);

                            adapterAbilitatiToolBar.sortCustom();
                        }
                    }
                    break;
                // Same swap-and-follow logic as the Quick down move, applied to the toolbar's
                // enabled adapter.
                case R.id.btDownToolBar:
                    TastoFunzione curDownToolBar = adapterAbilitatiToolBar.getItemSelected();
                    TastoFunzione aftDownToolBar;

                    if (curDownToolBar != null) {
                        aftDownToolBar = adapterAbilitatiToolBar.getItemSelectedAft();

                        if (aftDownToolBar != null) {
                            int val = curDownToolBar.getOrdinamento();
                            curDownToolBar.setOrdinamento(aftDownToolBar.getOrdinamento());
                            aftDownToolBar.setOrdinamento(val);

                            adapterAbilitatiToolBar.setSelected(adapterAbilitatiToolBar.getSelected() + 1);
                            adapterAbilitatiToolBar.sortCustom();
                        }
                    }
                    break;
                // Both lists are sorted first so their order matches ordinamento. They are then
                // saved in one DBHandler call under the cashier id, toolbar keys first and quick
                // keys second. The boolean result picks the message that is shown.
                case R.id.btSaveQuick:
                    if (modCassiere != null) {
                        adapterAbilitatiQuick.sortCustom();
                        adapterAbilitatiToolBar.sortCustom();

                        ArrayList<TastoFunzione> tmp = new ArrayList<>(tastiCassieriToolBar);
                        tmp.addAll(tastiCassieriQuick);

                        if (dbHandler.inserisciTastiFunzioni(tmp, modCassiere.getId()))
                            MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Tasti funzioni salvati correttamente", null);
                        else
                            MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Si sono verificati degli errori durante il salvataggio", null);
                    }
                    break;
                default:
                    break;
            }
            // Runs after every click, so any insert, removal or delete-all immediately re-gates
            // the manual-return switch.
            chkResoManuale.setEnabled(checkReso > 0);

            if (checkReso == 0)
                chkResoManuale.setChecked(false);
        };

        // Without a cashier there is no id to save under, so the save button is hidden. The save
        // branch also checks modCassiere.
        if (modCassiere == null)
            btSalva.setVisibility(View.GONE);

        txtQuick.setOnClickListener(clickListener);
        txtScroll.setOnClickListener(clickListener);
        btSalva.setOnClickListener(clickListener);
        btInserisciToolBar.setOnClickListener(clickListener);
        btInserisciTuttoToolBar.setOnClickListener(clickListener);
        btRimuoviToolBar.setOnClickListener(clickListener);
        btRimuoviTuttoToolBar.setOnClickListener(clickListener);
        btUpToolBar.setOnClickListener(clickListener);
        btDownToolBar.setOnClickListener(clickListener);
        btInserisciQuick.setOnClickListener(clickListener);
        btRimuoviQuick.setOnClickListener(clickListener);
        btRimuoviTuttoQuick.setOnClickListener(clickListener);
        btUpQuick.setOnClickListener(clickListener);
        btDownQuick.setOnClickListener(clickListener);
        btInserisciTuttoQuick.setOnClickListener(clickListener);

        // With the configuration's isXml70 option, the switch gets a different label; its
        // behaviour stays the same.
        if (configuration.isXml70())
            chkResoManuale.setLabel("Reso da altri riferimenti");

        // Each list gets a weight-1 LinearLayout parameter and a vertical layout manager. The
        // layout manager must be set before an adapter can display anything.
        listDisponibiliToolBar.setLayoutParams(new LinearLayout.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT, 1));
        listDisponibiliToolBar.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        listAbilitatiToolBar.setLayoutParams(new LinearLayout.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT, 1));
        listAbilitatiToolBar.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        listAbilitatiToolBar.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        listDisponibiliToolBar.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));

        listDisponibiliQuick.setLayoutParams(new LinearLayout.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT, 1));
        listDisponibiliQuick.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        listAbilitatiQuick.setLayoutParams(new LinearLayout.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT, 1));
        listAbilitatiQuick.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        listAbilitatiQuick.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        listDisponibiliQuick.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));

        // The Handler is built on the thread running onCreateView, which is the main thread. The
        // task therefore starts 150 ms after the view is returned, and its progress dialog and
        // onPostExecute run on the UI thread. The flags were already set above, before getAllTasti
        // reads them in the background.
        Handler handler = new Handler();
        handler.postDelayed(() -> new LoadTastiFunzioniWorkwer().execute(), 150);

        return rootView;
    }

    /**
     * Exposes the manual-return switch as 1 when checked and 0 otherwise, for callers that store
     * it as an integer. It requires onCreateView to have run.
     */
    public int getChkResoManuale() {
        return chkResoManuale.isChecked() ? 1 : 0;
    }

    /**
     * Builds the available keys for one placement from TastoFunzione.Operazione.getTastiShow(). An
     * operation is dropped when the license or a flag rules it out, or when cassiereTasti already
     * contains it, so an operation never shows in both lists of a placement. Each kept operation
     * becomes a new key for the given position, in getTastiShow order.
     */
    private ArrayList<TastoFunzione> getAllTasti(ArrayList<TastoFunzione> cassiereTasti, TastoFunzione.Posizionamento position) {
        boolean inserisci;

        ArrayList<TastoFunzione> tmp = new ArrayList<>();
        TastoFunzione.Operazione[] tmpList = TastoFunzione.Operazione.getTastiShow();

        for (TastoFunzione.Operazione oppFun : tmpList) {
            inserisci = true;

            // Retail licenses hide table, order-ticket, turn and service operations.
            if (ao.isRetail() && (oppFun.equals(TastoFunzione.Operazione.RISTAMPA_COMANDA) || oppFun.equals(TastoFunzione.Operazione.AVANZA_TURNO) || oppFun.equals(TastoFunzione.Operazione.RISTAMPA_TURNO) || oppFun.equals(TastoFunzione.Operazione.SPOSTA_NEL_TAVOLO) || oppFun.equals(TastoFunzione.Operazione.SERVIZIO))) {
                inserisci = false;
            }
            if (!gestioneTurni && (oppFun.equals(TastoFunzione.Operazione.AVANZA_TURNO) || oppFun.equals(TastoFunzione.Operazione.RISTAMPA_TURNO)))
                inserisci = false;

            if (!movimentiGestionali && oppFun.equals(TastoFunzione.Operazione.MOVIMENTI_GESTIONALI))
                inserisci = false;

            // This key needs movimentiGestionali and also needs the configuration's getSyncMovGest
            // to be off.
            if ((!movimentiGestionali || configuration.getSyncMovGest()) && oppFun.equals(TastoFunzione.Operazione.MOV_GESTIONALI_TO_TAVOLO))
                inserisci = false;

            // The WyPlatform sync key needs the delivery module on the license, the delivery
            // option in the configuration, and a non-lite license, all three together.
            if ((!ao.getModuloWydeliveryActive() || !configuration.isUseWydelivery() || ao.isLite()) && oppFun.equals(TastoFunzione.Operazione.SINCRONIZZA_WYPLATEFORM))
                inserisci = false;

            if (!gestioneScorte && oppFun.equals(TastoFunzione.Operazione.IMPORTA_SCORTE))
                inserisci = false;

            if (!ao.isPro() && oppFun.equals(TastoFunzione.Operazione.PULSANTI_SCONTO))
                inserisci = false;

            // Takeaway is offered to pro or retail licenses.
            if (!ao.isPro() && !ao.isRetail() && oppFun.equals(TastoFunzione.Operazione.ASPORTO))
                inserisci = false;

            // The deposit key needs gestioneAcconti and a non-lite license.
            if ((!gestioneAcconti || ao.isLite()) && oppFun.equals(TastoFunzione.Operazione.ACCONTO))
                inserisci = false;

            if (inserisci) {
                // Matching is by operation only, so a key enabled in this placement hides that
                // operation here even if its other fields differ.
                for (TastoFunzione t : cassiereTasti) {
                    if (oppFun.equals(t.getOperazione())) {
                        inserisci = false;
                        break;
                    }
                }
                if (inserisci)
                    tmp.add(new TastoFunzione(0, oppFun, 0, position));
            }
        }

        return tmp;
    }

    /**
     * Returns a new list with the quick keys followed by the toolbar keys, each sorted first. The
     * list is new, but it holds the same key objects. It must be called after loading, because it
     * dereferences both enabled adapters and lists.
     */
    public ArrayList<TastoFunzione> getFunzioniCassieri() {
        adapterAbilitatiToolBar.sortCustom();
        adapterAbilitatiQuick.sortCustom();

        ArrayList<TastoFunzione> tmp = new ArrayList<>(tastiCassieriQuick);
        tmp.addAll(tastiCassieriToolBar);

        return tmp;
    }

    /**
     * Removes from toCheck every key whose operation the license and current flags no longer
     * allow, then returns that same list, or null when given null. The chain of else-ifs tests
     * each key against one rule after another, and matches are collected into tmp. They are
     * removed in a single removeAll afterwards, because removing inside the index loop would skip
     * elements.
     */
    private ArrayList<TastoFunzione> checkTastiFunzioni(ArrayList<TastoFunzione> toCheck) {
        ArrayList<TastoFunzione> tmp = new ArrayList<>();

        if (toCheck != null) {
            for (int i = 0; i < toCheck.size(); i++) {
                if (ao.isRetail() && (toCheck.get(i).getOperazione().equals(TastoFunzione.Operazione.RISTAMPA_COMANDA) || toCheck.get(i).getOperazione().equals(TastoFunzione.Operazione.SPOSTA_NEL_TAVOLO) || toCheck.get(i).getOperazione().equals(TastoFunzione.Operazione.SERVIZIO))) {
                    tmp.add(toCheck.get(i));
                } else if ((!gestioneTurni || ao.isRetail()) && (toCheck.get(i).getOperazione().equals(TastoFunzione.Operazione.AVANZA_TURNO) || toCheck.get(i).getOperazione().equals(TastoFunzione.Operazione.RISTAMPA_TURNO))) {
                    tmp.add(toCheck.get(i));
                } else if (!movimentiGestionali && toCheck.get(i).getOperazione().equals(TastoFunzione.Operazione.MOVIMENTI_GESTIONALI)) {
                    tmp.add(toCheck.get(i));
                } else if ((!movimentiGestionali || configuration.getSyncMovGest()) && toCheck.get(i).getOperazione().equals(TastoFunzione.Operazione.MOV_GESTIONALI_TO_TAVOLO)) {
                    tmp.add(toCheck.get(i));
                } else if ((!gestioneScorte && toCheck.get(i).getOperazione().equals(TastoFunzione.Operazione.IMPORTA_SCORTE))) {
                    tmp.add(toCheck.get(i));
                } else if ((!ao.getModuloWydeliveryActive() || !configuration.isUseWydelivery() || ao.isLite()) && toCheck.get(i).getOperazione().equals(TastoFunzione.Operazione.SINCRONIZZA_WYPLATEFORM)) {
                    tmp.add(toCheck.get(i));
                } else if (!ao.isPro() && toCheck.get(i).getOperazione().equals(TastoFunzione.Operazione.PULSANTI_SCONTO)) {
                    tmp.add(toCheck.get(i));
                } else if ((!ao.isPro() || ao.isRetail()) && toCheck.get(i).getOperazione().equals(TastoFunzione.Operazione.ASPORTO)) {
                    tmp.add(toCheck.get(i));
                } else if (!gestioneAcconti && toCheck.get(i).getOperazione().equals(TastoFunzione.Operazione.ACCONTO)) {
                    tmp.add(toCheck.get(i));
                }
            }
            // removeAll matches through TastoFunzione.equals, so every entry equal to a collected
            // key leaves the list.
            toCheck.removeAll(tmp);
        }

        return toCheck;
    }

    /**
     * Turn handling is accepted only for a restaurant license; otherwise the flag is forced to
     * false, so turn keys are always filtered out. Each update method then refilters the enabled
     * lists in place and sorts them. The available lists are recomputed with new adapters.
     * checkReso is left unchanged by these updates.
     */
    public void updateGestioneTurni(boolean gestTurni) {
        if (ao.isRistorazione())
            gestioneTurni = gestTurni;
        else
            gestioneTurni = false;

        tastiCassieriToolBar = checkTastiFunzioni(tastiCassieriToolBar);
        adapterAbilitatiToolBar.sortCustom();

        allTastiToolBar = getAllTasti(tastiCassieriToolBar, TastoFunzione.Posizionamento.TOOLBAR);
        adapterDisponibiliToolBar = new AdapterTastoFunzione(mContext, allTastiToolBar);
        listDisponibiliToolBar.setAdapter(adapterDisponibiliToolBar);

        tastiCassieriQuick = checkTastiFunzioni(tastiCassieriQuick);
        adapterAbilitatiQuick.sortCustom();

        allTastiQuick = getAllTasti(tastiCassieriQuick, TastoFunzione.Posizionamento.ACTION);
        adapterDisponibiliQuick = new AdapterTastoFunzione(mContext, allTastiQuick);
        listDisponibiliQuick.setAdapter(adapterDisponibiliQuick);
    }

    /**
     * Same refilter-and-rebuild sequence as updateGestioneTurni, driven by the
     * management-movements flag. Turning it off removes both movement keys from the enabled lists.
     */
    public void updateGestioneMovimentiGestionali(boolean gestMovGest) {
        movimentiGestionali = gestMovGest;

        tastiCassieriToolBar = checkTastiFunzioni(tastiCassieriToolBar);
        adapterAbilitatiToolBar.sortCustom();

        allTastiToolBar = getAllTasti(tastiCassieriToolBar, TastoFunzione.Posizionamento.TOOLBAR);
        adapterDisponibiliToolBar = new AdapterTastoFunzione(mContext, allTastiToolBar);
        listDisponibiliToolBar.setAdapter(adapterDisponibiliToolBar);

        tastiCassieriQuick = checkTastiFunzioni(tastiCassieriQuick);
        adapterAbilitatiQuick.sortCustom();

        allTastiQuick = getAllTasti(tastiCassieriQuick, TastoFunzione.Posizionamento.ACTION);
        adapterDisponibiliQuick = new AdapterTastoFunzione(mContext, allTastiQuick);
        listDisponibiliQuick.setAdapter(adapterDisponibiliQuick);
    }

    /**
     * Same sequence for stock handling, which controls whether the IMPORTA_SCORTE key is allowed.
     */
    public void updateGestioneScorte(boolean gestScorte) {
        gestioneScorte = gestScorte;

        tastiCassieriToolBar = checkTastiFunzioni(tastiCassieriToolBar);
        adapterAbilitatiToolBar.sortCustom();

        allTastiToolBar = getAllTasti(tastiCassieriToolBar, TastoFunzione.Posizionamento.TOOLBAR);
        adapterDisponibiliToolBar = new AdapterTastoFunzione(mContext, allTastiToolBar);
        listDisponibiliToolBar.setAdapter(adapterDisponibiliToolBar);

        tastiCassieriQuick = checkTastiFunzioni(tastiCassieriQuick);
        adapterAbilitatiQuick.sortCustom();

        allTastiQuick = getAllTasti(tastiCassieriQuick, TastoFunzione.Posizionamento.ACTION);
        adapterDisponibiliQuick = new AdapterTastoFunzione(mContext, allTastiQuick);
        listDisponibiliQuick.setAdapter(adapterDisponibiliQuick);
    }

    /**
     * Same sequence for deposit handling, which controls whether the ACCONTO key is allowed.
     */
    public void updateGestioneAcconti(boolean gestioneAcco) {
        gestioneAcconti = gestioneAcco;

        tastiCassieriToolBar = checkTastiFunzioni(tastiCassieriToolBar);
        adapterAbilitatiToolBar.sortCustom();

        allTastiToolBar = getAllTasti(tastiCassieriToolBar, TastoFunzione.Posizionamento.TOOLBAR);
        adapterDisponibiliToolBar = new AdapterTastoFunzione(mContext, allTastiToolBar);
        listDisponibiliToolBar.setAdapter(adapterDisponibiliToolBar);

        tastiCassieriQuick = checkTastiFunzioni(tastiCassieriQuick);
        adapterAbilitatiQuick.sortCustom();

        allTastiQuick = getAllTasti(tastiCassieriQuick, TastoFunzione.Posizionamento.ACTION);
        adapterDisponibiliQuick = new AdapterTastoFunzione(mContext, allTastiQuick);
        listDisponibiliQuick.setAdapter(adapterDisponibiliQuick);
    }

    /**
     * Loads both placements for the cashier. doInBackground fills the four list fields.
     * onPostExecute, on the UI thread, wraps them in adapters, counts RESO and gates the switch.
     * The progress dialog is shown in onPreExecute and dismissed before any result is handled.
     */
    private class LoadTastiFunzioniWorkwer extends AsyncTask<Void, Boolean, Boolean> {
        private CustomProgressDialog progressDialog;

        public LoadTastiFunzioniWorkwer() {
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new CustomProgressDialog(getActivity());
            progressDialog.setTitle("Attenzione");
            progressDialog.setMessage("Caricamento tasti funzione");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean status) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            // The enabled adapter, RESO count and ordering are set only for a non-null list. The
            // available adapter is built in every case, because doInBackground always fills
            // allTastiToolBar and allTastiQuick.
            if (status) {
                if (tastiCassieriToolBar != null) {
                    adapterAbilitatiToolBar = new AdapterTastoFunzione(mContext, tastiCassieriToolBar);
                    listAbilitatiToolBar.setAdapter(adapterAbilitatiToolBar);

                    // Counts a placement once, however many RESO keys it holds. Together with the
                    // Quick loop, this makes checkReso at most 2 after loading.
                    for (TastoFunzione t : tastiCassieriToolBar) {
                        if (t.getOperazione().equals(TastoFunzione.Operazione.RESO)) {
                            checkReso++;
                            break;
                        }
                    }
                    // When more than one key is enabled, the last key's ordinamento is handed to
                    // the adapter.
                    if (tastiCassieriToolBar.size() > 1)
                        adapterAbilitatiToolBar.setOrdinamento(tastiCassieriToolBar.get(tastiCassieriToolBar.size() - 1).getOrdinamento());
                    adapterAbilitatiToolBar.sortCustom();
                }
                adapterDisponibiliToolBar = new AdapterTastoFunzione(mContext, allTastiToolBar);
                listDisponibiliToolBar.setAdapter(adapterDisponibiliToolBar);

                if (tastiCassieriQuick != null) {
                    adapterAbilitatiQuick = new AdapterTastoFunzione(mContext, tastiCassieriQuick);
                    listAbilitatiQuick.setAdapter(adapterAbilitatiQuick);

                    for (TastoFunzione t : tastiCassieriQuick) {
                        if (t.getOperazione().equals(TastoFunzione.Operazione.RESO)) {
                            checkReso++;
                            break;
                        }
                    }

                    if (tastiCassieriQuick.size() > 1)
                        adapterAbilitatiQuick.setOrdinamento(tastiCassieriQuick.get(tastiCassieriQuick.size() - 1).getOrdinamento());
                    adapterAbilitatiQuick.sortCustom();
                }

                adapterDisponibiliQuick = new AdapterTastoFunzione(mContext, allTastiQuick);
                listDisponibiliQuick.setAdapter(adapterDisponibiliQuick);

                chkResoManuale.setEnabled(checkReso > 0);

                if (checkReso == 0)
                    chkResoManuale.setChecked(false);
            } else {
                // On failure the lists are not touched, and only an error message is shown to the
                // cashier.
                MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Si \u00e8 verificato un errore durante il caricamento dei tasti funzioni", null);
            }
        }

        @Override
        protected Boolean doInBackground(Void... arg) {
            // This local shadows the field of the same name: it is only the cashier id, and stays
            // 0 when there is no cashier being edited.
            int cassiere = 0;
            boolean status = true;

            if (modCassiere != null) {
                cassiere = modCassiere.getId();
            }

            // Placements are passed to the database as their integer codes from
            // Posizionamento.getInt. Either result may be null, and that case is handled below.
            tastiCassieriQuick = dbHandler.getTastiFunzioni(cassiere, TastoFunzione.Posizionamento.getInt(TastoFunzione.Posizionamento.ACTION));
            tastiCassieriToolBar = dbHandler.getTastiFunzioni(cassiere, TastoFunzione.Posizionamento.getInt(TastoFunzione.Posizionamento.TOOLBAR));

            // A null result leaves the enabled list null but still fills the available list, by
            // comparing against an empty list so every allowed operation is offered.
            if (tastiCassieriQuick != null) {
                tastiCassieriQuick = checkTastiFunzioni(tastiCassieriQuick);
                allTastiQuick = getAllTasti(tastiCassieriQuick, TastoFunzione.Posizionamento.ACTION);
            } else {
                allTastiQuick = getAllTasti(new ArrayList<>(), TastoFunzione.Posizionamento.ACTION);
            }

            if (tastiCassieriToolBar != null) {
                tastiCassieriToolBar = checkTastiFunzioni(tastiCassieriToolBar);
                allTastiToolBar = getAllTasti(tastiCassieriToolBar, TastoFunzione.Posizionamento.TOOLBAR);
            } else {
                allTastiToolBar = getAllTasti(new ArrayList<>(), TastoFunzione.Posizionamento.TOOLBAR);
            }

            // status is set to true above and is returned as it stands.
            return status;
        }
    }
}
