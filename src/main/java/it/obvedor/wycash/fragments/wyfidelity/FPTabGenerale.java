/*
 * Builds the general-settings tab of the fidelity profile editor, which shows an existing profile
 * when one was passed to newIstance and starts empty otherwise. onCreateView binds the widgets,
 * wires the listeners and copies the profile's simple fields into them. About 200 ms later it
 * starts LoadWorker, which loads categories, prizes and excluded groupings off the main thread and
 * then fills the VAT-rate, excluded-category and usage-type spinners. The public getters read the
 * widgets back, so the host should call them only after LoadWorker has finished. The profile and
 * the tab-disable listener are static, so every instance of this fragment shares them.
 */
package it.obvedor.wycash.fragments.wyfidelity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import it.brasabex.guielementlibrary.SwitchView;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.adapters.MultiSelectionSpinner;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.CustomPopupWindow;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.models.AliquotaIva;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.utils.TreeNode;

import java.util.ArrayList;

/**
 * Tab fragment whose widgets hold the general fields of one fidelity profile; the enclosing editor
 * collects them through the getters.
 */
public class FPTabGenerale extends Fragment {

    /**
     * Profile being edited, or null when creating a new one; static, so it survives fragment
     * recreation and is shared with every instance.
     */
    private static FidelityProfilo edtFidelity = null;
    /**
     * Extra listener notified before this tab reacts to a change of profile type; null means
     * nobody else is told.
     */
    private static AdapterView.OnItemSelectedListener disableTabFunction = null;
    private DBHandler dbHandler;

    //Varibili Componenti
    private AppCompatEditText edtSconto, edtPrefisso, edtDescrizione;
    private AppCompatTextView txtAliquota, txtInfoMultiUso;
    private LinearLayout llSconto, llCatEscluse, llFidelity, llGift;
    private AppCompatSpinner spnTipologia;
    private AppCompatSpinner spnAliqute;
    private AppCompatSpinner spnScadenza;
    private SwitchView swtRiepilogoAFineScontrino;
    private SwitchView swtRilascioTallon;
    private SwitchView swtShowNumCard;
    private SwitchView swtDefault;
    private SwitchView swtEmail;
    private SwitchView swtGenerateRandomCard;
    private AppCompatSpinner spnTipoUtilizzo;
    private MultiSelectionSpinner spnRaggruppamentiAll;

    //DATA
    private Configuration configuration;
    /**
     * Full category tree loaded by LoadWorker; stays null until doInBackground has run, and
     * getRagguppamentiEsclusi depends on its leaf order.
     */
    private TreeNode<Categoria> categorie;
    /**
     * VAT rates currently shown in spnAliqute, in the same order as the spinner items; replaced on
     * every loadSpnAliquote call.
     */
    private ArrayList<AliquotaIva> aliquoteIva;
    /**
     * Popup kept so that a second tap while it is still showing reuses it instead of stacking a
     * new one.
     */
    private CustomPopupWindow customPopInfo;

    /**
     * Public no-arg constructor, which the framework needs to recreate the fragment; the data
     * travels through the static fields instead.
     */
    public FPTabGenerale() {
    }

    /**
     * Stores the arguments in the static fields before returning, so any instance created later
     * sees the profile and listener passed by the most recent call.
     */
    public static FPTabGenerale newIstance(FidelityProfilo f, AdapterView.OnItemSelectedListener itemSelect) {
        FPTabGenerale frag = new FPTabGenerale();
        edtFidelity = f;
        disableTabFunction = itemSelect;
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here because updateMsgAliquota checks its isXml70 flag every time the usage
        // type changes.
        configuration = WycashApplication.getCf(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fp_generali_fragment, container, false);
        dbHandler = DBHandler.getInstance(getContext());

        //GET COMPONENTI
        swtEmail = (SwitchView) v.findViewById(R.id.swtEmail);
        spnRaggruppamentiAll = (MultiSelectionSpinner) v.findViewById(R.id.spnCategorieDaEsclu);
        swtRiepilogoAFineScontrino = (SwitchView) v.findViewById(R.id.swtRiepilogoAScontrino);
        swtRilascioTallon = (SwitchView) v.findViewById(R.id.swtTallons);
        txtInfoMultiUso = (AppCompatTextView) v.findViewById(R.id.txtInfoMultiUso);
        edtDescrizione = (AppCompatEditText) v.findViewById(R.id.edtDescrizione);
        edtPrefisso = (AppCompatEditText) v.findViewById(R.id.edtPrefisso);
        edtSconto = (AppCompatEditText) v.findViewById(R.id.edtSconto);
        llCatEscluse = (LinearLayout) v.findViewById(R.id.llCatEscluse);
        llSconto = (LinearLayout) v.findViewById(R.id.llSconto);
        txtAliquota = (AppCompatTextView) v.findViewById(R.id.txtAliquota);
        swtGenerateRandomCard = (SwitchView) v.findViewById(R.id.swtGenRanodmNum);
        swtShowNumCard = (SwitchView) v.findViewById(R.id.swtShowNumCard);
        llGift = (LinearLayout) v.findViewById(R.id.llGift);
        llFidelity = (LinearLayout) v.findViewById(R.id.llFidelity);
        spnTipologia = (AppCompatSpinner) v.findViewById(R.id.spTipologiaProfilo);
        spnTipoUtilizzo = (AppCompatSpinner) v.findViewById(R.id.spnTipoUtilizzo);
        swtDefault = (SwitchView) v.findViewById(R.id.swtDefault);
        spnAliqute = (AppCompatSpinner) v.findViewById(R.id.spnAliquota);
        spnScadenza = (AppCompatSpinner) v.findViewById(R.id.spnScadenza);

        txtAliquota.setText("Aliquota IVA");


        //SETTAGGI INIZIALI VARI
        spnTipologia.setAdapter(new ArrayAdapter<>(getContext(), R.layout.item_spinner, getResources().getStringArray(R.array.spinnerCreaFidelityProfilo)));
        spnScadenza.setAdapter(new ArrayAdapter<>(getContext(), R.layout.item_spinner, getResources().getStringArray(R.array.spinnerScadenza)));

        //FUNZIONI COMPONENTI
        spnTipologia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The listener given to newIstance is called first on every selection, when one
                // has been set.
                if (FPTabGenerale.disableTabFunction != null)
                    FPTabGenerale.disableTabFunction.onItemSelected(parent, view, position, id);

                //Gestire le varie opzioni
                switch (FidelityProfilo.FidelityType.traduceFidelity(position)) {
                    case SCONTO_FISSO:
                    case SCONTO_PERC:
                        llSconto.setVisibility(View.VISIBLE);
                        llFidelity.setVisibility(View.VISIBLE);
                        llCatEscluse.setVisibility(View.VISIBLE);
                        llGift.setVisibility(View.GONE);
                        swtRiepilogoAFineScontrino.setVisibility(View.GONE);
                        // Unchecked as well as hidden, so getStampaRiepilogoScontrino returns
                        // false for the two discount types even if it was on before.
                        swtRiepilogoAFineScontrino.setChecked(false);
                        break;
                    case ACCUMULO_PUNTI_PREMI:
                        llSconto.setVisibility(View.INVISIBLE);
                        llFidelity.setVisibility(View.VISIBLE);
                        llCatEscluse.setVisibility(View.INVISIBLE);
                        llGift.setVisibility(View.GONE);
                        swtRiepilogoAFineScontrino.setVisibility(View.VISIBLE);
                        break;
                    case ACCUMULO_PUNTI_SCONTO_PERCT:
                    case ACCUMULO_PUNTI_SCONTO_VALORE:
                        llSconto.setVisibility(View.INVISIBLE);
                        llCatEscluse.setVisibility(View.VISIBLE);
                        llFidelity.setVisibility(View.VISIBLE);
                        llGift.setVisibility(View.GONE);
                        swtRiepilogoAFineScontrino.setVisibility(View.VISIBLE);
                        break;
                    case GIFT_CARD:
                    case PREPAGATE:
                        llFidelity.setVisibility(View.GONE);
                        llGift.setVisibility(View.VISIBLE);
                        swtRiepilogoAFineScontrino.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        edtSconto.addTextChangedListener(new TextWatcher() {
            // Last non-empty text of the discount field, restored if rewriting the text throws.
            String sBackup;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Turns a typed dot into a comma and puts the cursor at the end. setText fires
                    // this watcher again, but the second pass finds no dot and stops, so the
                    // recursion is one level deep. Example: typing "12.5" becomes "12,5".
                    if (s.toString().contains(".")) {
                        edtSconto.setText(s.toString().replace(".", ","));
                        edtSconto.setSelection(edtSconto.getText().toString().length());
                    }
                } catch (Exception ignored) {
                    edtSconto.setText(sBackup);
                    edtSconto.setSelection(edtSconto.getText().toString().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    if (!s.toString().isEmpty()) {
                        sBackup = s.toString();
                    }
                } catch (Exception ignored) {
                    edtSconto.setText(sBackup);
                    edtSconto.setSelection(edtSconto.getText().toString().length());
                }
            }
        });

        //COLLEGAMENTO
        int idIva = -1, idTipo = 0;
        AliquotaIva.FilterAliquota filterAliquota = AliquotaIva.FilterAliquota.ESENTE;
        if (edtFidelity != null) {
            edtDescrizione.setText(edtFidelity.getDescrizione());
            edtPrefisso.setText(edtFidelity.getPrefisso());
            // Changing the selection later fires the type listener, which sets the section
            // visibility and notifies the outside listener for this profile's type.
            spnTipologia.setSelection(edtFidelity.getIntType());
            edtSconto.setText(String.valueOf(edtFidelity.getSconto()));
            idIva = edtFidelity.getIdIva();
            idTipo = edtFidelity.getTipoUtilizzo().ordinal();
            // A multi-use profile lists only exempt rates, any other usage type lists all of them.
            filterAliquota = edtFidelity.getTipoUtilizzo().equals(FidelityProfilo.TypeOfUse.MULTIUSO) ? AliquotaIva.FilterAliquota.ESENTE : AliquotaIva.FilterAliquota.TUTTE;
            swtRiepilogoAFineScontrino.setChecked(edtFidelity.isRiepilogoScontrino());
            swtRilascioTallon.setChecked(edtFidelity.isStampaReport());
            if ((edtFidelity.getType().equals(FidelityProfilo.FidelityType.GIFT_CARD) || edtFidelity.getType().equals(FidelityProfilo.FidelityType.PREPAGATE))) {
                // Once gift cards exist for a gift or prepaid profile, the type can no longer be
                // changed, so those cards keep a matching profile.
                if (dbHandler.checkExistGiftCardByProfilo(edtFidelity.getId()))
                    spnTipologia.setEnabled(false);
            }
            swtEmail.setChecked(edtFidelity.isInvioEmail());
            spnScadenza.setSelection(traducePositionScadenza(edtFidelity.getTempoScadenza()));
            edtDescrizione.setSelection(edtDescrizione.getText().toString().length());
            swtDefault.setChecked(edtFidelity.isDefaultChose());
            swtGenerateRandomCard.setChecked(edtFidelity.isGeneraRandom());
            swtShowNumCard.setChecked(edtFidelity.isShowNumCard());

            // The usage type of an existing profile is read-only; only a new profile may choose
            // it.
            spnTipoUtilizzo.setEnabled(false);
        }

        spnTipoUtilizzo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // When the usage type changes, reads the id of the rate currently selected, rebuilds
            // the list for the new filter and reselects that id if it is still present. Position 0
            // means exempt rates only. This runs only after onPostExecute has given the spinner
            // its adapter, by which time aliquoteIva has been loaded.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                int idIva = 0;
                if (!aliquoteIva.isEmpty())
                    idIva = aliquoteIva.get(spnAliqute.getSelectedItemPosition()).getId();
                loadSpnAliquote(position == 0 ? AliquotaIva.FilterAliquota.ESENTE : AliquotaIva.FilterAliquota.TUTTE, idIva);

                updateMsgAliquota();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // Copied into effectively final locals because the delayed lambda below captures them.
        int finalIdIva = idIva;
        int finalIdTipo = idTipo;
        AliquotaIva.FilterAliquota finalFilterAliquota = filterAliquota;

        // Caricamento dati ritardato
        v.postDelayed(() -> {
            // Skips the load if the fragment was detached during the delay, since LoadWorker needs
            // a Context for its dialog and adapters.
            if (getContext() != null)
                new LoadWorker(getContext(), finalIdIva, finalIdTipo, finalFilterAliquota).execute();
        }, 200);

        return v;
    }

    /**
     * With the XML 7.0 configuration and the first usage type selected, shows the hint text and an
     * info icon on the rate label, and tapping the label opens a popup asking for a rate of nature
     * N2. In any other case it clears the icon, the hint and the click handler.
     */
    private void updateMsgAliquota() {
        if (configuration.isXml70() && spnTipoUtilizzo.getSelectedItemPosition() == 0) {
            txtInfoMultiUso.setVisibility(View.VISIBLE);
            txtAliquota.setCompoundDrawablesRelativeWithIntrinsicBounds(getContext().getDrawable(R.drawable.ic_info_16), null, null, null);
            txtAliquota.setOnClickListener((v) -> {
                if (customPopInfo == null || !customPopInfo.isShowing())
                    customPopInfo = new CustomPopupWindow(getActivity(), "Info ", "Inserire una aliquota con natura N2", 2500);
                customPopInfo.showAtLocation(getView(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 5, 50);
            });
        } else {
            txtAliquota.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            txtInfoMultiUso.setVisibility(View.INVISIBLE);
            txtAliquota.setOnClickListener(null);
        }
    }

    /**
     * Reloads aliquoteIva for the filter and rebuilds the spinner, selecting the entry whose id
     * equals idAliquota. If no entry matches, pos stays -1 and the spinner keeps its default first
     * item. If the query throws, the exception is logged and the spinner is given an empty list.
     */
    private void loadSpnAliquote(AliquotaIva.FilterAliquota filterAliquota, int idAliquota) {
        String[] items = new String[0];
        int pos = -1;
        try {
            aliquoteIva = dbHandler.getAllAliquoteIva(filterAliquota);
            items = new String[aliquoteIva.size()];
            for (int i = 0; i < aliquoteIva.size(); i++) {
                if (idAliquota == aliquoteIva.get(i).getId()) {
                    pos = i;
                }
                items[i] = aliquoteIva.get(i).getDescrizione();
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        spnAliqute.setAdapter(new ArrayAdapter<>(getContext(), R.layout.item_spinner, items));
        if (pos >= 0)
            spnAliqute.setSelection(pos);
    }

    /**
     * Trimmed and upper-cased with the default locale, so " ab1 " comes back as "AB1".
     */
    public String getPrefisso() {
        return edtPrefisso.getText().toString().trim().toUpperCase();
    }

    public String getDescrizione() {
        return edtDescrizione.getText().toString().trim().toUpperCase();
    }

    /**
     * Passes the trimmed text to the library helper. The text uses a comma as decimal separator
     * because of the watcher on this field.
     */
    public Double getSconto() {
        return Utils.zeroIfNullOrEmpty(edtSconto.getText().toString().trim());
    }

    /**
     * Returns 0 when no rates are loaded; otherwise returns the id of the rate at the spinner's
     * position, which indexes aliquoteIva directly.
     */
    public int getIdAliquota() {
        return aliquoteIva != null && !aliquoteIva.isEmpty() ? aliquoteIva.get(spnAliqute.getSelectedItemPosition()).getId() : 0;
    }

    public boolean getStampaRiepilogoScontrino(){
        return swtRiepilogoAFineScontrino.isChecked();
    }

    public boolean getStampaTallon(){
        return swtRilascioTallon.isChecked();
    }

    /**
     * Converts the expiry spinner position into days: 1 to 6 are multiples of 30, 7 to 10 are 1,
     * 2, 3 and 5 years of 365 days. Position 0, no selection (-1) and any other position give -1.
     * Example: position 10 gives 1825.
     */
    public int getScadenza(){
        int posPos = spnScadenza.getSelectedItemPosition();
        switch (posPos){
            case -1:
                return -1;
            case 0:
                return -1;
            case 1:
                return 30;
            case 2:
                return 30+30;
            case 3:
                return 30+30+30;
            case 4:
                return 30+30+30+30;
            case 5:
                return 30+30+30+30+30;
            case 6:
                return 30+30+30+30+30+30;
            case 7:
                return 365;
            case 8:
                return 365+365;
            case 9:
                return 365+365+365;
            case 10:
                return 365+365+365+365+365;
            default:
                return -1;
        }
    }

    public boolean getInvioEmail() {
        return swtEmail.isChecked();
    }

    public boolean getDefaultChoose() {
        return swtDefault.isChecked();
    }

    /**
     * Returns the raw position, which LoadWorker filled in the declaration order of TypeOfUse.
     */
    public int getTipoDiUtilizzo(){
        return spnTipoUtilizzo.getSelectedItemPosition();
            }

    /**
     * Returned as 1 or 0 rather than a boolean, unlike the other switch getters.
     */
    public int getShowNumCard() {
        return swtShowNumCard.isChecked() ? 1 : 0;
    }

    public int getGenerateNumCard() {
        return swtGenerateRandomCard.isChecked() ? 1 : 0;
    }

    /**
     * Maps each index chosen in the multi-select to the category at the same position of the leaf
     * list. This works because onPostExecute filled the spinner from the same tree's
     * toOnlyLeafList in the same order. Returns an empty list when nothing is selected.
     */
    public ArrayList<Categoria> getRagguppamentiEsclusi(){
        ArrayList<Categoria> res = new ArrayList<>();
        ArrayList<TreeNode<Categoria>> categorieNodi = categorie.toOnlyLeafList();

        if(!spnRaggruppamentiAll.getSelectedIndicies().isEmpty()){
            //Ciclo soltanto gli indici selezionati e vado a prendere le giuste categorie
            for (Integer index: spnRaggruppamentiAll.getSelectedIndicies()){
                res.add(categorieNodi.get(index).getValue());
            }
            return res;
        }else
            return res;
    }

    /**
     * Reverse of getScadenza, turning stored days into a spinner position. Values not in the
     * table, including -1, fall back to position 0. Example: 1095 gives position 9, and
     * getScadenza turns position 9 back into 1095.
     */
    private int traducePositionScadenza(int tempoScadenza) {
        int pos = 0;
        switch (tempoScadenza){
            case 0:
                pos = 0;
                break;
            case 30:
                pos = 1;
                break;
            case 60:
                pos = 2;
                break;
            case 90:
                pos = 3;
                break;
            case 120:
                pos = 4;
                break;
            case 150:
                pos = 5;
                break;
            case 180:
                pos = 6;
                break;
            case 365:
                pos = 7;
                break;
            case 730:
                pos = 8;
                break;
            case 1095:
                pos = 9;
                break;
            case 1825:
                pos = 10;
                break;
        }
        return pos;
    }

    //CLASS WORKER

    class LoadWorker extends AsyncTask<Void, Void, TreeNode<Categoria>> {

        private final Context mContext;
        private CustomProgressDialog pd;
        private final int idIva;
        private final int idTipo;
        private final AliquotaIva.FilterAliquota filterAliquota;

        public LoadWorker(Context mContext, int idIva, int idTipo, AliquotaIva.FilterAliquota filterAliquota) {
            this.mContext = mContext;
            this.idIva = idIva;
            this.idTipo = idTipo;
            this.filterAliquota = filterAliquota;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.operazione_incorso);
            pd.show();
        }

        @Override
        protected void onPostExecute(TreeNode<Categoria> categoriaTreeNode) {
            if (pd != null && pd.isShowing())
                pd.dismiss();
            if (getContext() == null)
                return;

            //SPINNER RAGGRUPPAMENTO
            ArrayList<String> list = new ArrayList<>();
            // Fills the multi-select with the path text of every leaf category, then reuses the
            // cleared list to select the excluded groupings. Matching is done on those path
            // strings, so two leaves with identical paths could not be told apart.
            for (TreeNode<Categoria> node:
                 categorie.toOnlyLeafList()) {
                list.add(node.getPathAsString(Categoria::getDescrizione));
            }
            spnRaggruppamentiAll.setItems(list);
            list.clear();

            //CARICAMENTO VALORI CATEGORIE ESLUSE
            for (TreeNode<Categoria> node: categoriaTreeNode.toOnlyLeafList()) {
                list.add(node.getPathAsString(Categoria::getDescrizione));
            }

            spnRaggruppamentiAll.setSelection(list);

            // Filled before the usage-type spinner gets its adapter, so the selection callback
            // that the adapter fires finds aliquoteIva already loaded.
            loadSpnAliquote(filterAliquota, idIva);
            updateMsgAliquota();

            // Labels are the TypeOfUse names with underscores replaced by spaces. The loop selects
            // idTipo when it is a valid ordinal and 0 otherwise; for example idTipo 1 selects the
            // second entry.
            String[] tipiUtilizzo = new String[FidelityProfilo.TypeOfUse.values().length];
            int tipoUtilizzo=0;
            for (int i = 0; i<FidelityProfilo.TypeOfUse.values().length; i++){
                if(i == idTipo)
                    tipoUtilizzo = i;
                tipiUtilizzo[i] = FidelityProfilo.TypeOfUse.values()[i].toString().replace("_", " ");
            }
            spnTipoUtilizzo.setAdapter(new ArrayAdapter<>(getContext(), R.layout.item_spinner, tipiUtilizzo));
            spnTipoUtilizzo.setSelection(tipoUtilizzo);
        }

        @Override
        protected TreeNode<Categoria> doInBackground(Void... voids) {
            categorie = dbHandler.getCategorie();
            if (edtFidelity != null){
                switch (edtFidelity.getType()) {
                    case ACCUMULO_PUNTI_PREMI:
                    case ACCUMULO_PUNTI_SCONTO_VALORE:
                    case ACCUMULO_PUNTI_SCONTO_PERCT:
                        edtFidelity.setPremi(dbHandler.getPremiFidelityByProfilo(edtFidelity.getId()));
                        break;
                }
                return dbHandler.getRaggruppamentiByFidelity((int) edtFidelity.getId(),true);
            }else
                return new TreeNode<>();
        }
    }
}
