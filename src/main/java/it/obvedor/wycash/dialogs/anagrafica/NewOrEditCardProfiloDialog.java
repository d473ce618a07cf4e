/*
 * Shows a two-tab dialog for creating or editing a fidelity card profile, with a general tab and a
 * points tab hosted in a ViewPager under a TabLayout. The static display methods store the profile
 * and cashier in static fields before showing a new instance, and onCreateView reads them to build
 * both tab fragments. Picking a fidelity type in the general tab switches the points tab's mode
 * and enables or disables its tab header. On save, input from both tabs is checked per type,
 * copied onto the profile (created when none was passed) and written through DBHandler, then the
 * dialog is dismissed.
 */
package it.obvedor.wycash.dialogs.anagrafica;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.ViewPagerAdapter;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.DialogFragmentCustom;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.fragments.wyfidelity.FPTabGenerale;
import it.obvedor.wycash.fragments.wyfidelity.FPTabPunti;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.cards.fidelity.FidelityCategoriePunti;
import it.obvedor.wycash.models.cards.fidelity.FidelityPremio;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.models.users.Cassiere;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class NewOrEditCardProfiloDialog extends DialogFragmentCustom {

    /**
     * Fragment tag used both by display and by the show override.
     */
    private static final String TAG = "dialog_new_edit_card_profilo";

    private AppCompatTextView txtTitle;

    private TabLayout tab;

    private FPTabGenerale fpTabGenerale;
    private FPTabPunti fpTabPunti;

    /**
     * True when the selected type does not use points; tab index 1 is then disabled and its
     * fragment gets ACTIVE false.
     */
    private boolean stTabPunti;

    private ImageButton btEsci;
    private ImageButton btAccetta;

    private ViewPager viewPager;
    private ViewPagerAdapter adapter;

    private DBHandler dbHandler;

    /**
     * Static so display can set these before the instance exists; they are shared by every
     * instance and overwritten by each display call. A null profile means create mode.
     */
    private static FidelityProfilo receivedProfilo;
    private static Cassiere cassiere;

    /**
     * Assigned only by the type selection listener below; the save handler reads it to choose
     * which checks apply.
     */
    private FidelityProfilo.FidelityType typeFidelity;

    public static NewOrEditCardProfiloDialog display(FragmentManager fragmentManager, Cassiere cassiere, DialogInterface.OnDismissListener listener) {
        // Create mode: passes a null profile, so the save path builds a new FidelityProfilo.
        return display(fragmentManager, cassiere, null, listener);
    }

    public static NewOrEditCardProfiloDialog display(FragmentManager fragmentManager, Cassiere cassiere, FidelityProfilo _receivedProfilo, DialogInterface.OnDismissListener listener) {
        // Set before show so the values are in place when onCreateView runs for the new instance.
        receivedProfilo = _receivedProfilo;
        NewOrEditCardProfiloDialog.cassiere = cassiere;
        NewOrEditCardProfiloDialog newOrEditCardProfiloDialog = new NewOrEditCardProfiloDialog();
        newOrEditCardProfiloDialog.setOnDismissListener(listener);
        newOrEditCardProfiloDialog.show(fragmentManager, TAG);
        return newOrEditCardProfiloDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View _view = super.onCreateView(inflater, container, savedInstanceState, R.layout.dialog_new_or_edit_profilo_fidelity);

        dbHandler = DBHandler.getInstance(getActivity());

        // Only edit mode replaces the title; create mode keeps the text from the layout.
        if (receivedProfilo != null)
            txtTitle.setText("Modifica Profilo fidelity");

        // Built before the listener because the listener calls into this fragment on every
        // selection.
        fpTabPunti = FPTabPunti.newIstance(cassiere, receivedProfilo);
        AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Aggiorna il tipo di fidelity selezionato e lo stato della tab punti
                typeFidelity = FidelityProfilo.FidelityType.traduceFidelity(position);
                // Points-based types enable the points tab, discount, gift and prepaid types
                // disable it; for example SCONTO_PERC calls updateState(true), so stTabPunti is
                // true and tab 1 is greyed out. Any other value leaves stTabPunti as it was.
                switch (typeFidelity) {
                    case ACCUMULO_PUNTI_SCONTO_PERCT:
                    case ACCUMULO_PUNTI_SCONTO_VALORE:
                    case ACCUMULO_PUNTI_PREMI:
                        updateState(false);
                        break;
                    case SCONTO_FISSO:
                    case SCONTO_PERC:
                    case GIFT_CARD:
                    case PREPAGATE:
                        updateState(true);
                        break;
                    default:
                        break;
                }

                // The points tab is told the new type whichever branch ran above.
                fpTabPunti.updateTypePremio(typeFidelity);

                // The TabLayout's first child is the strip holding one view per tab, so index i
                // here matches adapter page i.
                LinearLayout tabStrip = ((LinearLayout) tab.getChildAt(0));

                for (int i = 0; i < tabStrip.getChildCount(); i++) {
                    // Only the second tab (points) can be disabled; every other tab is re-enabled
                    // and marked ACTIVE true on each selection.
                    if (i == 1 && stTabPunti) {
                        WycashController.updateStateEnabledView(tabStrip.getChildAt(i), false);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("ACTIVE", false);
                        adapter.getItem(i).setArguments(bundle);
                    } else {
                        WycashController.updateStateEnabledView(tabStrip.getChildAt(i), true);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("ACTIVE", true);
                        adapter.getItem(i).setArguments(bundle);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };
        // The general tab receives the listener, so its type selector drives the points tab state.
        fpTabGenerale = FPTabGenerale.newIstance(receivedProfilo, onItemSelectedListener);

        viewPager.removeAllViews();
        adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(fpTabGenerale, "GENERALE");
        adapter.addFragment(fpTabPunti, "GESTIONE PUNTI");
        viewPager.setAdapter(adapter);
        // With two pages, any limit of 1 or more keeps both fragments alive, so the save handler
        // can read the tab that is not showing.
        viewPager.setOffscreenPageLimit(10);
        tab.setupWithViewPager(viewPager);
        // LayoutParams heights are in pixels, so this is 35 px, not dp.
        tab.getLayoutParams().height = 35;

        View.OnClickListener onClickListener = view -> {
            // btSave has no break and falls into btClose, so after the database call the dialog is
            // dismissed whatever the result; only a validation failure returns early and keeps it
            // open.
            switch (view.getId()) {
                case R.id.btSave:
                    // Collects every validation message; any non-empty text blocks the save and is
                    // shown in one error.
                    String issue = "";
                    if (StringUtils.isEmpty(fpTabGenerale.getDescrizione()))
                        issue += "Si prega di inserire una descrizione.\n";

                    ArrayList<FidelityCategoriePunti> raggrupCategoria = fpTabPunti.getRaggruppamentiPunti();
                    ArrayList<FidelityPremio> elePremi = fpTabPunti.getPremi();
                    ArrayList<Categoria> categoriaEscluse = fpTabGenerale.getRagguppamentiEsclusi();

                    double sconto = fpTabGenerale.getSconto();

                    // Points types need at least one prize entry and at least one points category;
                    // their discount is always forced to 0.
                    if (typeFidelity.equals(FidelityProfilo.FidelityType.ACCUMULO_PUNTI_SCONTO_VALORE) || typeFidelity.equals(FidelityProfilo.FidelityType.ACCUMULO_PUNTI_SCONTO_PERCT) || typeFidelity.equals(FidelityProfilo.FidelityType.ACCUMULO_PUNTI_PREMI)) {
                        if (elePremi == null || elePremi.isEmpty()) {
                            issue += "Per la configurazione scelta bisogno configurare almeno 1 ";
                            if (typeFidelity.equals(FidelityProfilo.FidelityType.ACCUMULO_PUNTI_SCONTO_VALORE) || typeFidelity.equals(FidelityProfilo.FidelityType.ACCUMULO_PUNTI_SCONTO_PERCT))
                                issue += " Sconto.\n";
                            else
                                issue += " Premio.\n";
                        }

                        if (raggrupCategoria == null || raggrupCategoria.isEmpty())
                            issue += "Per la configurazione scelta bisogno configurare almeno 1 raccolta punti.\n";

                        // The prize type also drops excluded categories, while both
                        // points-discount types keep them.
                        if (typeFidelity.equals(FidelityProfilo.FidelityType.ACCUMULO_PUNTI_PREMI))
                            categoriaEscluse = new ArrayList<>();

                        sconto = 0d;
                    } else if (typeFidelity.equals(FidelityProfilo.FidelityType.SCONTO_FISSO) || typeFidelity.equals(FidelityProfilo.FidelityType.SCONTO_PERC)) {
                        // Fixed and percent discount types discard points data and require a
                        // non-zero discount; for example SCONTO_PERC with 120 fails with the 100 %
                        // message, and any type here with 0 fails with the missing-discount
                        // message.
                        elePremi = new ArrayList<>();
                        raggrupCategoria = new ArrayList<>();

                        if (fpTabGenerale.getSconto() == 0)
                            issue += "Per la configurazione scelta bisogno configurare uno sconto.";

                        if (typeFidelity.equals(FidelityProfilo.FidelityType.SCONTO_PERC) && sconto > 100)
                            issue += "Lo sconto per la configurazione scelta non può superare il 100 % ";
                    }

                    // Gift cards drop all three lists but keep the discount as read. PREPAGATE
                    // matches no branch, so its lists and discount pass through exactly as read
                    // from the tabs.
                    if (typeFidelity.equals(FidelityProfilo.FidelityType.GIFT_CARD)) {
                        categoriaEscluse = new ArrayList<>();
                        raggrupCategoria = new ArrayList<>();
                        elePremi = new ArrayList<>();
                    }

                    if (!issue.isEmpty()) {
                        // trim removes the trailing newline left by the last appended message.
                        MessageController.generateMessage(getContext(), cassiere, DialogType.ERROR, issue.trim(), null);
                        return;
                    }

                    // The constructor is used only in create mode; the setters below run in both
                    // modes, so edit mode overwrites the received profile's fields in place.
                    if (receivedProfilo == null)
                        receivedProfilo = new FidelityProfilo(typeFidelity,
                                fpTabGenerale.getDescrizione().toUpperCase(),
                                fpTabGenerale.getPrefisso(),
                                fpTabPunti.getCalcoloPuntiSuRigo(),
                                fpTabGenerale.getStampaRiepilogoScontrino(),
                                fpTabGenerale.getTipoDiUtilizzo()
                        );

                    receivedProfilo.setRaggrupamentoEsclusi(categoriaEscluse);
                    receivedProfilo.setPremi(elePremi);
                    receivedProfilo.setCategorieCalcoloPunti(raggrupCategoria);
                    receivedProfilo.setDescrizione(fpTabGenerale.getDescrizione());
                    receivedProfilo.setPrefisso(fpTabGenerale.getPrefisso());
                    receivedProfilo.setType(typeFidelity);
                    receivedProfilo.setSconto(sconto);
                    receivedProfilo.setCalcoloPuntiSuRigo(fpTabPunti.getCalcoloPuntiSuRigo());
                    receivedProfilo.setIdIva(fpTabGenerale.getIdAliquota());
                    receivedProfilo.setStampaReport(fpTabGenerale.getStampaTallon());
                    receivedProfilo.setRiepilogoScontrino(fpTabGenerale.getStampaRiepilogoScontrino());
                    receivedProfilo.setTempoScadenza(fpTabGenerale.getScadenza());
                    receivedProfilo.setInvioEmail(fpTabGenerale.getInvioEmail());
                    receivedProfilo.setMarginePunti(fpTabPunti.getMarginePunti());
                    receivedProfilo.setDefaultChose(fpTabGenerale.getDefaultChoose());
                    receivedProfilo.setTipoUtilizzo(fpTabGenerale.getTipoDiUtilizzo());
                    // The tab returns an int flag: 1 becomes true, any other value false.
                    receivedProfilo.setShowNumCard(fpTabGenerale.getShowNumCard() == 1);
                    receivedProfilo.setGeneraRandom(fpTabGenerale.getGenerateNumCard() == 1);

                    // Only -6 (saved with errors, shown as a warning) and -2 (shown as an error)
                    // produce a message; any other result is silent before the dialog closes.
                    int result = (int) dbHandler.newOrEditFidelityProfilo(receivedProfilo, true, true, true);
                    switch (result) {
                        case -6:
                            MessageController.generateMessage(getContext(), cassiere, DialogType.WARNING, "Operazione completata", "Aggiornamento fidelity avvenuta, ma si sono verificati degli errori", null);
                            break;
                        case -2:
                            MessageController.generateMessage(getContext(), cassiere, DialogType.ERROR, "Si è verificato durante l'aggiornamento della fidelity", null);
                            break;
                    }
                    // dopo il salvataggio il dialog viene chiuso
                case R.id.btClose:
                    dismiss();
                    break;
            }
        };

        btAccetta.setOnClickListener(onClickListener);
        btEsci.setOnClickListener(onClickListener);
        return _view;
    }

    @Override
    protected void bindView(View view) {
        // Looks up the pager, tabs, title and both buttons by id; onCreateView uses all of them.
        viewPager = view.findViewById(R.id.pager);

        tab = view.findViewById(R.id.tabs);

        txtTitle = view.findViewById(R.id.txtCreaModificaProfFidelity);

        btEsci = view.findViewById(R.id.btClose);

        btAccetta = view.findViewById(R.id.btSave);
    }

    /**
     * Stores the flag for the tab-strip loop and tells the points fragment the opposite value,
     * since a true flag means the points tab is inactive.
     */
    void updateState(boolean stTabPunti) {
        this.stTabPunti = stTabPunti;
        fpTabPunti.updateState(!stTabPunti);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        // The window exists only once the dialog is shown, so layout and animation are set here in
        // onStart.
        if (dialog != null && dialog.getWindow() != null) {
            //noinspection ConstantConditions
            int width = WycashModels.isPotrait() ? ViewGroup.LayoutParams.MATCH_PARENT : Utils.dpToPx(750);
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT);
            //noinspection ConstantConditions
            dialog.getWindow().setWindowAnimations(R.style.Animations_PopUpMenu_Reflect);
        }
    }

    @Override
    public void show(FragmentManager manager) {
        // Lets callers show the dialog without supplying a tag; the shared TAG is always used.
        super.show(manager, TAG);
    }
}
