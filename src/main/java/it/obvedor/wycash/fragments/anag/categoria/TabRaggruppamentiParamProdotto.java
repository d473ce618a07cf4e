/*
 * Shows and edits the product parameters that a category hands to its products, with switches for
 * flags, a multi-select for order printers, single spinners for the VAT rates and a multi-select
 * for delivery or kiosk platforms. onCreate gets configuration, activation data and the database
 * handler; onCreateView binds the widgets, builds the platform list and starts PopulatesData,
 * which reads printers and VAT rates off the main thread and then calls populatesCustomerData to
 * fill and show or hide the widgets. The public getters turn widget state back into 0/1 flags, ids
 * or a comma-joined id string. The update button uses them to apply the values to every product of
 * the category once confirmed.
 */
package it.obvedor.wycash.fragments.anag.categoria;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import androidx.gridlayout.widget.GridLayout;

import it.brasabex.guielementlibrary.SwitchView;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.adapters.MultiSelectionSpinner;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.WyPlateform;
import it.obvedor.wycash.interfaces.IOperation;
import it.obvedor.wycash.models.AliquotaIva;
import it.obvedor.wycash.models.StpComanda;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cat.ParametriCategorie;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.users.Cassiere;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class TabRaggruppamentiParamProdotto extends Fragment {

    private LinearLayout llStampanti, llWyPlateform, llAliquotaAsporto;
    private GridLayout gridParamCatProd;
    private MultiSelectionSpinner spinnerStampanti, wyPlateformSelect;
    private AppCompatSpinner spinnerAliquote, spinnerAliquoteAsporto;
    private SwitchView enableFiscalPrint, enablePreconto, showAsButton, showAsButtonOrder, tabacchi,
            abilitato, apeso, enablePreferiti, scorte, turno0, chiusura;
    private SwitchView maxConteggiaOrdinabile;
    private AppCompatButton btUpdateParam;
    private IOperation iOperation;
    private ArrayList<StpComanda> stampanti;
    private ArrayList<AliquotaIva> aliquotaIva;
    private ArrayList<AliquotaIva> aliquotaIvaAsporto;
    private ArrayList<WyPlateform> plateForms;
    private Configuration configuration;
    private ActivationObject ao;
    private DBHandler dbHandler;
    /**
     * Null only for the no-argument constructor; onCreate uses that to tell a rebuilt, empty tab
     * from one built with data.
     */
    private final Cassiere cassiere;
    private final String descCat;
    private final int idCat;
    /**
     * Saved parameters that seed the widgets; flags are ints where 1 means on. When null the
     * switches keep their layout defaults. updateParam replaces it.
     */
    private ParametriCategorie receivedParam;


    /**
     * Used only by the system when it rebuilds the screen: such a tab has none of its data and
     * removes itself, so the screen's new tab takes its place.
     */
    public TabRaggruppamentiParamProdotto() {
        this(null, 0, null, null);
    }

    public TabRaggruppamentiParamProdotto(ParametriCategorie pCat, int idCat, String descCat, Cassiere cassiere) {
        this.receivedParam = pCat;
        this.idCat = idCat;
        this.descCat = descCat;
        this.cassiere = cassiere;
        iOperation = null;
    }

    public void setiOperation(IOperation iOperation) {
        this.iOperation = iOperation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The removal commit is queued, not run at once, so the rest of onCreate still executes.
        if (cassiere == null)
            getParentFragmentManager().beginTransaction().remove(this).commit();
        configuration = WycashApplication.getCf(getContext());
        ao = WycashApplication.getAo(getContext());
        dbHandler = DBHandler.getInstance(getContext());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.tab_raggruppamento_par_prod, container, false);
        bindView(mRootView);
        // Must be set before PopulatesData finishes, because populatesCustomerData and
        // getWyPlateform index this list by the platform selector's positions.
        plateForms = WyPlateform.getPlateformActive(configuration.checkUserWyDelivery(ao), ao.CheckWyKioskLicenceActivation());
        btUpdateParam.setOnClickListener(v -> {
            // Builds a fresh parameter object from the current widget state through the getters;
            // idCat is the only value not read from a widget.
            ParametriCategorie categorie = new ParametriCategorie();
            categorie.setAbilitato(getAbilitato());
            categorie.setaPeso(getApeso());
            categorie.setEscludiFiscale(getEnableFiscalPrint());
            categorie.setPreferito(getEnablePreferiti());
            categorie.setEscludiPreconto(getEnablePreconto());
            categorie.setIdIva(getIdAliquota());
            categorie.setIdIvaAsporto(getIdAliquotaAsporto());
            categorie.setIdsComande(getIdsComanadeSelected());
            categorie.setShowAsButton(getShowAsButton());
            categorie.setWynote(getShowAsButtonOrder());
            categorie.setWyPlateForm(getWyPlateform());
            categorie.setTabacchi(getTabacchi());
            categorie.setScortaAttiva(getEnableScorte());
            categorie.setProdTurno0(getTurno0());
            categorie.setCheckProdChiusura(getChiusura());
            categorie.setMaxOrdinabile(getMaxConteggiaOrdinabile());
            categorie.setIdCat(idCat);
            ConfirmDialog dialog = new ConfirmDialog(getContext(),"Attenzione", Html.fromHtml("Sei sicuro di voler appliccare i nuovi parametri a tutti i prodotti della categoria?<br><br><br><small>Il parametro gestione scorte non aggiorna i prodotti esistenti.<small>"));
            // The update runs only on the positive button; cancelling leaves the database
            // untouched.
            dialog.setPositiveButton("Sono sicuro",view -> dbHandler.updateParametriByCategoria(categorie));
            dialog.setNegativeButton("Annulla",null);
            dialog.show();
        });
        // Keeps the show-as-button switch usable only while the category is enabled, so turning
        // enabled off also locks that switch.
        abilitato.setOnCheckedChangeListener((buttonView, isChecked) -> {
            showAsButton.setEnabled(isChecked);
            if (!isChecked) {
                showAsButton.setEnabled(false);
            }
        });
        new PopulatesData().execute();
        return mRootView;
    }


    protected void bindView(View mRootView) {
        llStampanti = (LinearLayout) mRootView.findViewById(R.id.llStampanti);
        gridParamCatProd = (GridLayout) mRootView.findViewById(R.id.gridParamCatProd);
        abilitato = (SwitchView) mRootView.findViewById(R.id.abilitato);
        apeso = (SwitchView) mRootView.findViewById(R.id.apeso);
        showAsButton = (SwitchView) mRootView.findViewById(R.id.showAsButton);
        enablePreconto = (SwitchView) mRootView.findViewById(R.id.enablePreconto);
        enableFiscalPrint = (SwitchView) mRootView.findViewById(R.id.enableFiscalPrint);
        enablePreferiti = (SwitchView) mRootView.findViewById(R.id.enablePreferiti);
        tabacchi = (SwitchView) mRootView.findViewById(R.id.getstioneTabacchi);
        showAsButtonOrder = (SwitchView) mRootView.findViewById(R.id.showAsButtonOrder);
        wyPlateformSelect = (MultiSelectionSpinner) mRootView.findViewById(R.id.wyPlateformSelect);
        llWyPlateform = (LinearLayout) mRootView.findViewById(R.id.llWyPlateform);
        spinnerStampanti = (MultiSelectionSpinner) mRootView.findViewById(R.id.spinnerMultiStampanti);
        spinnerAliquote = (AppCompatSpinner) mRootView.findViewById(R.id.selectAliquote);
        btUpdateParam = (AppCompatButton) mRootView.findViewById(R.id.btUpdateParam);
        spinnerAliquoteAsporto = (AppCompatSpinner) mRootView.findViewById(R.id.selectAliquoteAsporto);
        scorte = (SwitchView) mRootView.findViewById(R.id.enableScorte);
        llAliquotaAsporto = (LinearLayout) mRootView.findViewById(R.id.llAliquotaAsporto);
        turno0 = (SwitchView) mRootView.findViewById(R.id.swtTurno0);
        chiusura = (SwitchView) mRootView.findViewById(R.id.swtChiusura);
        maxConteggiaOrdinabile = mRootView.findViewById(R.id.swtMaxOrdinabile);
    }

    /**
     * Returns true when any entry of idList parses to id. Empty entries are skipped, which matters
     * because splitting an empty string on commas yields one empty entry. A null list gives false,
     * and a non-numeric entry makes Integer.parseInt throw NumberFormatException.
     */
    private boolean oldSelected(int id, String[] idList) {
        boolean oldSelected = false;
        if (idList != null) {
            for (String s : idList) {
                if (!StringUtils.isEmpty(s)) {
                    int sId = Integer.parseInt(s);
                    if (sId == id) {
                        oldSelected = true;
                        break;
                    }
                }
            }
            return oldSelected;
        }
        return false;
    }

    /**
     * Fills every widget from the loaded lists and receivedParam, and sets visibility by license.
     * It must run on the main thread after bindView and after PopulatesData has loaded stampanti
     * and aliquotaIva; updateParam calls it again for new parameters.
     */
    private void populatesCustomerData() {
        ArrayList<String> plateformName = new ArrayList<>();
        for (WyPlateform wyPlateform : plateForms)
            plateformName.add(wyPlateform.descrizione());
        wyPlateformSelect.setItems(plateformName);
        // Restaurant-only widgets and the update button start hidden, so a non-restaurant license
        // and a category without an id never show them.
        showAsButtonOrder.setVisibility(View.GONE);
        llStampanti.setVisibility(View.INVISIBLE);
        llAliquotaAsporto.setVisibility(View.INVISIBLE);
        turno0.setVisibility(View.GONE);
        chiusura.setVisibility(View.GONE);
        btUpdateParam.setVisibility(View.GONE);
        if (ao.isRistorazione()) {
            showAsButtonOrder.setVisibility(View.VISIBLE);
            llStampanti.setVisibility(View.VISIBLE);
            chiusura.setVisibility((ao.isPro()) ? View.VISIBLE : View.GONE);
            turno0.setVisibility((ao.isPro()) ? View.VISIBLE : View.GONE);
            // Takeaway VAT is shown for restaurant licenses that are not lite; INVISIBLE keeps its
            // space in the layout.
            llAliquotaAsporto.setVisibility((ao.isLite() ? View.INVISIBLE : View.VISIBLE));
            if (stampanti != null && !stampanti.isEmpty()) {

                String[] idsComande;
                if (receivedParam != null)
                    idsComande = receivedParam.getIdsComande().split(",");
                else
                    idsComande = new String[]{};
                //STAMPANTE COMANDA SETTER DATA
                ArrayList<Integer> selectedInd = new ArrayList<>(idsComande.length);
                for (int i = 0; i < idsComande.length; ++i)
                    selectedInd.add(-1);
                int positionSelected = 0;
                int k = 0;
                ArrayList<String> data = new ArrayList<>();
                for (StpComanda stpComanda : stampanti) {
                    data.add(stpComanda.getDescrizione());
                    if (oldSelected(stpComanda.getId(), idsComande)) {
                        selectedInd.set(positionSelected, k);
                        positionSelected++;
                    }
                    k++;
                }

                // The first -1 marks where the matched positions end. Saved "3,9" where id 9 has
                // no printer gives [2,-1], trimmed below to [2].
                int indexMinusOne = selectedInd.indexOf(-1);

                spinnerStampanti.setItems(data);
                // When nothing matched, the first -1 is at index 0 and the list is not trimmed, so
                // the check below clears the selection instead. Duplicate ids such as "3,3" match
                // only once, leaving [k,-1], which is trimmed to [k].
                if (indexMinusOne > 0) {
                    selectedInd = new ArrayList<>(selectedInd.subList(0, indexMinusOne));
                    indexMinusOne = selectedInd.indexOf(-1);
                }

                if (!selectedInd.isEmpty() && indexMinusOne == -1) {
                    spinnerStampanti.setSelection(selectedInd);
                } else {
                    spinnerStampanti.setSelection(new ArrayList<Integer>());
                }
            } else {
                spinnerStampanti.setEnabled(false);
                MessageController.generateMessage(getContext(), DialogType.INFO, "Non è possibile configurare le stampanti comande.\nCrea almeno una stampante " +
                        "comanda per poterla associare alla categoria");
            }
        }


        if (aliquotaIva != null && !aliquotaIva.isEmpty()) {

            ArrayList<String> data1 = new ArrayList<>();
            // Stays -1 when receivedParam is null or no rate has the saved id.
            int iSelected = -1;
            for (int i = 0; i < aliquotaIva.size(); i++) {
                if (receivedParam != null && aliquotaIva.get(i).getId() == receivedParam.getIdIva()) {
                    iSelected = i;
                }
                data1.add(aliquotaIva.get(i).getDescrizione());
            }
            // The adapter keeps aliquotaIva's order, which lets getIdAliquota turn the spinner
            // position straight back into a list index.
            ArrayAdapter<String> adapter1 = new ArrayAdapter<>(getContext(), R.layout.item_spinner, data1);
            spinnerAliquote.setAdapter(adapter1);
            spinnerAliquote.setSelection(iSelected);
        }

        if (aliquotaIvaAsporto != null && !aliquotaIvaAsporto.isEmpty()) {
            ArrayList<String> data2 = new ArrayList<>();
            // Positions here include the extra first entry added by setAliquoteAsporto, so they
            // are shifted one place from aliquotaIva.
            int iSelected = -1;
            for (int i = 0; i < aliquotaIvaAsporto.size(); i++) {
                if (receivedParam != null && aliquotaIvaAsporto.get(i).getId() == receivedParam.getIdIvaAsporto()) {
                    iSelected = i;
                }
                data2.add(aliquotaIvaAsporto.get(i).getDescrizione());
            }
            ArrayAdapter<String> adapter2 = new ArrayAdapter<>(getContext(), R.layout.item_spinner, data2);
            spinnerAliquoteAsporto.setAdapter(adapter2);
            spinnerAliquoteAsporto.setSelection(iSelected);

        }

        llWyPlateform.setVisibility(View.GONE);

        // The platform selector appears only for non-lite licenses that have the delivery or kiosk
        // license.
        if (!ao.isLite()) {
            boolean licenseWyDelivery = configuration.checkUserWyDelivery(ao);
            boolean licenseWyKiosk = ao.CheckWyKioskLicenceActivation();
            if (licenseWyDelivery || licenseWyKiosk) {
                llWyPlateform.setVisibility(View.VISIBLE);
            }
        }

        if (receivedParam != null) {
            enableFiscalPrint.setChecked(receivedParam.getEscludiFiscale() == 1);
            enablePreconto.setChecked(receivedParam.getEscludiPreconto() == 1);
            showAsButton.setChecked(receivedParam.getShowAsButton() == 1);
            ArrayList<String> selectPlateForm = new ArrayList<>();
            for (WyPlateform wyPlateform : receivedParam.getListaWyPlateForm())
                selectPlateForm.add(wyPlateform.descrizione());
            // Selection is passed as platform descriptions, matching the items built from
            // plateForms at the start.
            wyPlateformSelect.setSelection((List) selectPlateForm);
            showAsButtonOrder.setChecked(receivedParam.getWynote() == 1);
            enablePreferiti.setChecked(receivedParam.getPreferito() == 1);
            tabacchi.setChecked(receivedParam.getTabacchi() == 1);
            abilitato.setChecked(receivedParam.getAbilitato() == 1);
            apeso.setChecked(receivedParam.getaPeso() == 1);
            scorte.setChecked(receivedParam.getScortaAttiva() == 1);
            chiusura.setChecked(receivedParam.getCheckProdChiusura() == 1);
            turno0.setChecked(receivedParam.getProdTurno0() == 1);
            maxConteggiaOrdinabile.setChecked(receivedParam.getMaxOrdinabile() == 1);
        }
        // Runs after the saved flags, so a category whose description is in
        // WycashController.descTabacchi is always forced to tobacco with the switch locked.
        // descCat must be non-null here.
        if (!descCat.isEmpty()) {
            if (Arrays.asList(WycashController.descTabacchi).contains(descCat)) {
                tabacchi.setChecked(true);
                tabacchi.setEnabled(false);
            }
        }
        // Stock management is hidden when the cashier lacks the flag or the license is lite; its
        // switch still reports its state to getEnableScorte.
        if (!cassiere.getFlagGestioneScorte() || ao.isLite()) {
            scorte.setVisibility(View.GONE);
        }
        // The update button appears only for an existing category id, since
        // updateParametriByCategoria needs one.
        if (idCat > 0) {
            btUpdateParam.setVisibility(View.VISIBLE);
        }
        WycashController.RemoveFunctionByGrid(gridParamCatProd);
    }

    public int getEnableScorte() {
        return scorte.isChecked() ? 1 : 0;
    }

    public int getEnablePreferiti() {
        return enablePreferiti.isChecked() ? 1 : 0;
    }

    public int getShowAsButton() {
        return showAsButton.isChecked() ? 1 : 0;
    }

    public int getAbilitato() {
        return abilitato.isChecked() ? 1 : 0;
    }

    public int getApeso() {
        return apeso.isChecked() ? 1 : 0;
    }

    /**
     * Sums the values of the selected platforms; selector positions equal plateForms indices
     * because the items were built from that list in order. For example, selected platforms with
     * values 1 and 4 give 5, and no selection gives 0.
     */
    public int getWyPlateform() {
        int wyPlateformSelected = 0;
        List<Integer> indexSelected = wyPlateformSelect.getSelectedIndicies();
        for (Integer i : indexSelected)
            wyPlateformSelected += plateForms.get(i).getVal();

        return wyPlateformSelected;
    }

    public int getEnablePreconto() {
        return enablePreconto.isChecked() ? 1 : 0;
    }

    public int getEnableFiscalPrint() {
        return enableFiscalPrint.isChecked() ? 1 : 0;
    }

    public int getShowAsButtonOrder() {
        return showAsButtonOrder.isChecked() ? 1 : 0;
    }

    public int getTabacchi() {
        return tabacchi.isChecked() ? 1 : 0;
    }

    public int getTurno0() {
        return turno0.isChecked() ? 1 : 0;
    }

    public int getChiusura() {
        return chiusura.isChecked() ? 1 : 0;
    }

    /**
     * Turns selected spinner positions into printer ids joined by commas. For example, positions
     * [0,2] with printers 7,5,3 give "7,3". It returns an empty string when there are no printers
     * or nothing is selected, which is the same format oldSelected reads back.
     */
    public String getIdsComanadeSelected() {
        if (stampanti != null && !stampanti.isEmpty()) {
            List<String> ids = new ArrayList<>();
            if (spinnerStampanti.getSelectedIndicies() != null && !spinnerStampanti.getSelectedIndicies().isEmpty()) {
                for (int i : spinnerStampanti.getSelectedIndicies()) {
                    ids.add(stampanti.get(i).getId() + "");
                }
            }
            return TextUtils.join(",", ids);
        }
        return "";
    }

    /**
     * The spinner position indexes aliquotaIva directly. The method returns 0 only while the list
     * has not been loaded.
     */
    public int getIdAliquota() {
        if (aliquotaIva != null) {
            return aliquotaIva.get(spinnerAliquote.getSelectedItemPosition()).getId();
        }
        return 0;
    }

    /**
     * Position 0 is the "product's VAT" entry with id 0. Non-restaurant licenses always get 0,
     * because their takeaway spinner stays hidden.
     */
    public int getIdAliquotaAsporto() {
        if (ao.isRistorazione() && aliquotaIvaAsporto != null) {
            return aliquotaIvaAsporto.get(spinnerAliquoteAsporto.getSelectedItemPosition()).getId();
        } else
            return 0;
    }


    /**
     * Loads the data with the usual AsyncTask split: the dialog is shown on the main thread, the
     * database is read in the background into the fragment's fields, and the widgets are filled
     * back on the main thread.
     */
    class PopulatesData extends AsyncTask<Void, Void, Void> {
        private CustomProgressDialog customProgressDialog;

        @Override
        protected void onPreExecute() {
            customProgressDialog = new CustomProgressDialog(getContext());
            customProgressDialog.setTitle("Attendere");
            customProgressDialog.setMessage("Caricamento in corso");
            customProgressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // A tab left before the load ends has no context: only the progress dialog is closed.
            if (getContext() == null) {
                customProgressDialog.dismiss();
                return;
            }
            // Without any VAT rate the tab cannot work, so the widgets are left unfilled and the
            // listener, if set, gets -1 with an empty message.
            if (aliquotaIva == null || aliquotaIva.isEmpty()) {
                MessageController.generateMessage(getContext(), cassiere, DialogType.WARNING, "Non sono presenti aliquote iva.\nCreane almeno una.");
                customProgressDialog.dismiss();
                if (iOperation != null) {
                    iOperation.completeOperation(-1, "");
                }
                return;
            }
            populatesCustomerData();
            customProgressDialog.dismiss();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Reads run off the main thread; the fields are only read by populatesCustomerData
            // once onPostExecute runs.
            stampanti = dbHandler.getStpComande();
            aliquotaIva = dbHandler.getAllAliquoteIva(AliquotaIva.FilterAliquota.TUTTE);
            if (aliquotaIva != null)
                aliquotaIvaAsporto = setAliquoteAsporto(new ArrayList<>(aliquotaIva));
            return null;
        }
    }

    /**
     * Adds in place at index 0 an entry with id 0 meaning "use the product's VAT", then returns
     * the same list.
     */
    private ArrayList<AliquotaIva> setAliquoteAsporto(ArrayList<AliquotaIva> aliquoteAux) {
        aliquoteAux.add(0, new AliquotaIva(0, "Iva del prodotto", 0, 0, "", 0));
        return aliquoteAux;
    }

    /**
     * Requires the view to be bound and the lists loaded, since it refills the widgets right away.
     */
    public void updateParam(ParametriCategorie parametriCategorie) {
        receivedParam = parametriCategorie;
        populatesCustomerData();
    }

    public int getMaxConteggiaOrdinabile() {
        return maxConteggiaOrdinabile.isChecked() ? 1:0;
    }
}
