/*
 * Shows and edits the restaurant settings as one configuration tab. onCreate fetches dbHandler,
 * then onCreateView binds the widgets, wires the switches that show or hide their dependent rows,
 * and starts LoaderTask. LoaderTask reads VAT rates and generic sale items in the background, then
 * fills the spinners and applies the saved Configuration on the UI thread. The public getters read
 * the widgets back: switches as 1 or 0, most spinners as their selected position, and VAT and
 * generic item choices as database ids. The getters accept a missing view and unloaded lists,
 * falling back to 0 or to the ids stored in the configuration.
 */
package it.obvedor.wycash.fragments.configuration;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import it.brasabex.guielementlibrary.SwitchView;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.anagrafica.NewOrEditVoceGenericaDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.AliquotaIva;
import it.obvedor.wycash.models.VenditaVoceGenerica;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;
import java.util.Locale;

public class CFTabParametriRistorazione extends Fragment {

    /**
     * Source of the saved values shown when the tab loads and of the fallback ids used by
     * getIvaCoperto, getIvaServizio and getVoceGenerica; it is null in a tab built through the
     * no-argument constructor.
     */
    private final Configuration configuration;
    /**
     * Read in onPostExecute to decide whether the turn comanda printing switch, the immediate exit
     * row and the comanda numbering switch are shown.
     */
    private final ActivationObject ao;
    private SwitchView swtContoAllaRomana, swtComandaContanti, swtMessaggiCamerieri, swtNotificaPreconto, swtDialogVariantiPietanze, swtVenditaVoceGenerica, swtAvanzaTurnoConRiepilogo, swtStampaComandaTurni, swtConfermaComandaAChiusura, swtNumerazioneComanda, swtNotificaStampa;
    private LinearLayout llAutoCloseNotificaPreconto, llDescImmediata, llAutoCloseMessaggiCamerieri, llVenditaGenerica;
    private AppCompatSpinner spinnerAutoCloseNotificaPreconto, spinnerAvvio, spinnerAutoCloseMessaggiCamerieri, spnAfterComanda, spinnerVenditaGenerica, spnFrazVarianti, spnArrotondamentoFraz, spinnerIvaCoperto, spinnerIvaServizio;
    private AppCompatEditText txtCoperto, txtUscitaImmediata, editServizioValore;
    /**
     * Assigned by LoaderTask off the UI thread; positions in spinnerIvaCoperto and
     * spinnerIvaServizio index into this list, so the getters map a position back to a rate id
     * through it.
     */
    private ArrayList<AliquotaIva> aliquoteIva;
    /**
     * Loaded by LoaderTask and loaded again after each dismiss of the generic item dialog; its
     * order matches the entries of spinnerVenditaGenerica.
     */
    private ArrayList<VenditaVoceGenerica> voceGeneriche;
    private ArrayAdapter<String> adapterAliquote, adapterVoceGenerica;
    private ImageButton btAddVoce;

    /**
     * Set in onCreate, before onCreateView starts LoaderTask, which reads from it.
     */
    private DBHandler dbHandler;

    public CFTabParametriRistorazione(Configuration configuration,ActivationObject activationObject){
        this.configuration = configuration;
        this.ao = activationObject;
    }

    /**
     * Used only by the system when it rebuilds the screen: such a tab has none of its data and
     * removes itself, so the screen's new tab takes its place.
     */
    public CFTabParametriRistorazione() {
        this(null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removal is only scheduled here; the rest of onCreate still runs, so dbHandler is fetched
        // either way.
        if (configuration == null)
            getParentFragmentManager().beginTransaction().remove(this).commit();
        dbHandler = DBHandler.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Widgets must be bound before the listeners below are set and before LoaderTask writes
        // into them in onPostExecute.
        View view = inflater.inflate(R.layout.cf_ristorazione_fragment, container, false);
        bindView(view);

        // Dependent rows start hidden; onPostExecute shows the two auto-close rows again when the
        // saved configuration enables them.
        swtConfermaComandaAChiusura.setVisibility(View.GONE);
        llAutoCloseMessaggiCamerieri.setVisibility(View.GONE);
        llAutoCloseNotificaPreconto.setVisibility(View.GONE);

        // Each of these switches shows its dependent row while it is on and hides the row while it
        // is off.
        swtMessaggiCamerieri.setOnCheckedChangeListener((compoundButton, b) -> llAutoCloseMessaggiCamerieri.setVisibility((b) ? View.VISIBLE : View.GONE));
        swtNotificaPreconto.setOnCheckedChangeListener((compoundButton, b) -> llAutoCloseNotificaPreconto.setVisibility((b) ? View.VISIBLE : View.GONE));
        swtVenditaVoceGenerica.setOnCheckedChangeListener((compoundButton, b) -> llVenditaGenerica.setVisibility((b) ? View.VISIBLE : View.GONE));
        // The closing-confirmation switch appears only while the comanda-on-cash switch is on.
        swtComandaContanti.setOnCheckedChangeListener((compoundButton, b) -> swtConfermaComandaAChiusura.setVisibility((b) ? View.VISIBLE : View.GONE));

        btAddVoce.setOnClickListener(view1 -> {
            // Seeds the dialog with the item now selected, or with none when the list is empty or
            // not yet loaded by LoaderTask.
            int posVoce = spinnerVenditaGenerica.getSelectedItemPosition();
            VenditaVoceGenerica vvgCorrente = (voceGeneriche != null && posVoce >= 0 && posVoce < voceGeneriche.size()) ? voceGeneriche.get(posVoce) : null;
            NewOrEditVoceGenericaDialog newOrEditVoceGenericaDialog = new NewOrEditVoceGenericaDialog(getContext(), vvgCorrente);
            // On close, the list is read again from the database, since the dialog may have added
            // or changed an item, and the spinner gets a new adapter.
            newOrEditVoceGenericaDialog.setOnDismissListener(dialogInterface -> {
                voceGeneriche  = dbHandler.getVoceGeneriche();
                String[] data = new String[voceGeneriche.size()];
                // The item to reselect is the one the dialog reports as selected, otherwise the
                // one selected when it opened; if neither matches a reloaded item, position 0 is
                // used.
                VenditaVoceGenerica vvgSel = (newOrEditVoceGenericaDialog.getSelected() != null ) ? newOrEditVoceGenericaDialog.getSelected() : vvgCorrente;
                int selview = 0;
                int i=0;
                if(voceGeneriche != null) {
                    for(VenditaVoceGenerica venditaVoceGenerica : voceGeneriche){
                        data[i] = venditaVoceGenerica.getVoceGenerica();
                        // Matching is by id rather than by object because the list was just
                        // reloaded; for example, with reloaded ids 4, 9 and 12 and a selected item
                        // of id 9, selview becomes 1.
                        if(vvgSel != null && vvgSel.getId() == venditaVoceGenerica.getId()){
                            selview=i;
                        }
                        i++;
                    }
                }
                adapterVoceGenerica = new ArrayAdapter<>(getContext(), R.layout.item_spinner, data);
                spinnerVenditaGenerica.setAdapter(adapterVoceGenerica);
                spinnerVenditaGenerica.setSelection(selview);
            });
            newOrEditVoceGenericaDialog.show();
        });

        // Loading runs off the UI thread; until it finishes, the VAT and generic item getters fall
        // back to the ids stored in the configuration.
        new LoaderTask(getActivity()).execute();

        return view;
    }

    /**
     * Pairs each field with its layout id; several switch fields are bound to ids that begin with
     * spinner, so go by the id when changing the layout.
     */
    protected void bindView(View view){

        spinnerAutoCloseNotificaPreconto = view.findViewById(R.id.spinnerAutocloseNotificaPreconto);
        swtAvanzaTurnoConRiepilogo = view.findViewById(R.id.spinnerAvanzaConRiepilogo);
        swtDialogVariantiPietanze = view.findViewById(R.id.spinnerDialogVariantiPietanze);
        llAutoCloseNotificaPreconto = view.findViewById(R.id.llAutoCloseNotificaPreconto);
        spnAfterComanda = view.findViewById(R.id.spnAfterComanda);
        spnArrotondamentoFraz = view.findViewById(R.id.spnArrotondamentoFraz);
        spnFrazVarianti = view.findViewById(R.id.spnFrazVarianti);
        spinnerAvvio = view.findViewById(R.id.spinnerAvvio);
        swtContoAllaRomana = view.findViewById(R.id.spinnerContoAllaRomana);
        swtComandaContanti = view.findViewById(R.id.swtComandaContanti);
        swtStampaComandaTurni = view.findViewById(R.id.spinnerStampaComandaTurni);
        llDescImmediata = view.findViewById(R.id.llDescImmediata);
        txtCoperto = view.findViewById(R.id.txtDescrizioneCoperto);
        txtUscitaImmediata = view.findViewById(R.id.edtUscitaImmediata);
        llAutoCloseMessaggiCamerieri = view.findViewById(R.id.llAutoCloseMessaggiCamerieri);
        spinnerIvaCoperto = view.findViewById(R.id.spinnerIvaCoperto);
        spinnerIvaServizio = view.findViewById(R.id.spinnerIvaServizio);
        swtNotificaPreconto = view.findViewById(R.id.spinnerNotificaPreconto);
        swtVenditaVoceGenerica = view.findViewById(R.id.switchVenditaGenerica);
        btAddVoce = view.findViewById(R.id.btAddVoceGenerica);
        llVenditaGenerica = view.findViewById(R.id.llVoceGenerica);
        spinnerVenditaGenerica = view.findViewById(R.id.spnVoceGenerica);
        swtMessaggiCamerieri = view.findViewById(R.id.spinnerMessaggiCamerieri);
        spinnerAutoCloseMessaggiCamerieri = view.findViewById(R.id.spinnerAutocloseMessaggiCamerieri);
        editServizioValore = view.findViewById(R.id.editServizioValore);
        swtConfermaComandaAChiusura = view.findViewById(R.id.swtConfermaComandaAChiusura);
        swtNumerazioneComanda = view.findViewById(R.id.swtNumerazioneComanda);
        swtNotificaStampa = view.findViewById(R.id.swtNotificaStampa);

    }

    /**
     * Blank or whitespace-only text, or no view yet, gives the default "COPERTO"; otherwise the
     * text is trimmed and upper-cased in the device locale, so " coperto bimbi " becomes "COPERTO
     * BIMBI".
     */
    public String getDescrizioneCoperto(){
        if(txtCoperto!=null && !txtCoperto.getText().toString().trim().isEmpty())
            return txtCoperto.getText().toString().trim().toUpperCase(Locale.getDefault());
        else
            return "COPERTO";
    }

    /**
     * This and the other switch getters return 1 only when the switch exists and is on, so a tab
     * whose view was never created reports each such flag as 0.
     */
    public int getUtilizzaContoAllaRomana(){
        return (swtContoAllaRomana != null && swtContoAllaRomana.isChecked()) ? 1:0;
    }

    /**
     * Spinner getters like this return the selected position itself, with 0 when the view is
     * missing; onPostExecute restores the same settings by selecting the stored number as a
     * position.
     */
    public int getTipoAvvioRistorazione() {
        return (spinnerAvvio != null) ? spinnerAvvio.getSelectedItemPosition() : 0;
    }

    public int getNotificaMessaggiCamerieri() {
        return (swtMessaggiCamerieri != null && swtMessaggiCamerieri.isChecked()) ? 1 : 0;
    }

    public int getNotificaRichiestaPreconto() {
        return (swtNotificaPreconto != null && swtNotificaPreconto.isChecked()) ? 1 : 0;
    }

    public int getGoBackToSaleAfterPrint() {
        return (spnAfterComanda != null) ? spnAfterComanda.getSelectedItemPosition() : 0;
    }

    public int getDialogVariantiProdotto(){
        return (swtDialogVariantiPietanze != null && swtDialogVariantiPietanze.isChecked()) ? 1 : 0;
    }

    /**
     * Returns the database id of the chosen VAT rate, not its spinner position.
     */
    public int getIvaCoperto() {
        return idAliquotaSelezionata(spinnerIvaCoperto, configuration != null ? configuration.getIdIvaCoperto() : 0);
    }

    public int getIvaServizio() {
        return idAliquotaSelezionata(spinnerIvaServizio, configuration != null ? configuration.getIdIvaServizio() : 0);
    }

    /**
     * Before LoaderTask has filled the list, or after it failed, the stored id is kept.
     */
    private int idAliquotaSelezionata(AppCompatSpinner spinner, int idSalvato) {
        // With no view, the result is 0 rather than the stored id.
        if (spinner == null)
            return 0;
        int pos = spinner.getSelectedItemPosition();
        // For example, with rates of ids 1, 3 and 7 loaded and position 2 selected, the result is
        // 7; with no list loaded, idSalvato is returned unchanged.
        return (aliquoteIva != null && pos >= 0 && pos < aliquoteIva.size()) ? aliquoteIva.get(pos).getId() : idSalvato;
    }

    public double getServizio() {
        return (editServizioValore != null) ? Utils.zeroIfNullOrEmpty(editServizioValore.getText().toString()) : 0;
    }

    public int getVoceGenerica() {
        if (spinnerVenditaGenerica == null)
            return 0;
        int pos = spinnerVenditaGenerica.getSelectedItemPosition();
        // Same mapping as idAliquotaSelezionata: the position picks an id from voceGeneriche, and
        // with no usable position or list the configuration's stored id is used, or 0 without a
        // configuration.
        return (voceGeneriche != null && pos >= 0 && pos < voceGeneriche.size()) ? voceGeneriche.get(pos).getId() : (configuration != null ? configuration.getIdVoceGenerica() : 0);
    }

    public int getFlagVenditaGenerica() {
        return (swtVenditaVoceGenerica != null && swtVenditaVoceGenerica.isChecked()) ? 1 : 0;
    }

    public ArrayList<AliquotaIva> getAliquoteIva() {
        // Returns the field itself, which stays null until LoaderTask assigns it.
        return aliquoteIva;
    }

    public int getAutoCloseNotificaPreconto(){
        return (spinnerAutoCloseMessaggiCamerieri != null) ? spinnerAutoCloseNotificaPreconto.getSelectedItemPosition() : 0;
    }

    public int getAutoCloseMessaggiCamerieri(){
        return (spinnerAutoCloseMessaggiCamerieri != null) ? spinnerAutoCloseMessaggiCamerieri.getSelectedItemPosition() : 0;
    }

    public int getComandaContanti() {
        return (swtComandaContanti != null && swtComandaContanti.isChecked()) ? 1:0;
    }

    public int getStampaRiepilogoAvanzaTurno() {
        return (swtAvanzaTurnoConRiepilogo != null && swtAvanzaTurnoConRiepilogo.isChecked()) ? 1:0;
    }

    public int getStampaComandaTurni(){
        return (swtStampaComandaTurni != null && swtStampaComandaTurni.isChecked()) ? 1:0;
    }

    public int getStampaNumerazioneComanda(){
        return (swtNumerazioneComanda != null && swtNumerazioneComanda.isChecked()) ? 1:0;
    }

    public int getNoConfermaCmdContanti() {
        return (swtConfermaComandaAChiusura != null && swtConfermaComandaAChiusura.isChecked()) ? 1:0;
    }

    public String getDescrizioneUscitaImmediata(){
        // The default text is returned only when the view is missing; an empty field gives an
        // empty string.
        return (txtUscitaImmediata != null) ? txtUscitaImmediata.getText().toString().trim() : "USCITA IMMEDIATA";
    }

    public int getFrazVarianti(){
        return (spnFrazVarianti != null) ? spnFrazVarianti.getSelectedItemPosition() : 0;
    }

    public int getNotificaStampa() {
        return (swtNotificaStampa != null && swtNotificaStampa.isChecked()) ? 1:0;
    }

    public int getFrazArrotondamento() {
        return (spnArrotondamentoFraz != null) ? spnArrotondamentoFraz.getSelectedItemPosition() : 0;
    }

    /**
     * Builds both adapters and the matching selection indices in doInBackground, then attaches
     * them and writes the saved values into the widgets in onPostExecute; a false result shows
     * message as a warning.
     */
    private class LoaderTask extends AsyncTask<Void, Boolean, Boolean> {
        private final Context mContext;
        /**
         * Indices found while building the adapters and applied only after the adapters are
         * attached; each stays 0 when no stored id matches.
         */
        private int selectionSpinnerIvaCoperto = 0;
        private int selectionSpinnerIvaServizio = 0;
        private int selectionSPinnerVoceGenerica;
        private String message = "";

        public LoaderTask(Context context) {
            this.mContext = context;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            try {
                // A null list ends the load with a warning asking for at least one VAT rate to be
                // created.
                aliquoteIva = dbHandler.getAllAliquoteIva(AliquotaIva.FilterAliquota.TUTTE);
                if(aliquoteIva!=null) {
                    adapterAliquote = new ArrayAdapter<>(mContext, R.layout.item_spinner);
                    int i = 0;
                    for(AliquotaIva aliquotaIva : aliquoteIva){
                        adapterAliquote.add(aliquotaIva.getDescrizione());
                        if(configuration!=null) {
                            // Both checks run for every rate, so the same rate can end up selected
                            // in both spinners.
                            if(aliquotaIva.getId() == configuration.getIdIvaCoperto())
                                selectionSpinnerIvaCoperto = i;
                            if(aliquotaIva.getId() == configuration.getIdIvaServizio())
                                selectionSpinnerIvaServizio = i;
                        }
                        i++;
                    }

                    // Generic items are read only after the VAT rates loaded.
                    voceGeneriche = dbHandler.getVoceGeneriche();
                    String[] data = new String[voceGeneriche.size()];
                    int j =0;
                    for(VenditaVoceGenerica venditaVoceGenerica : voceGeneriche){
                        data[j] = venditaVoceGenerica.getVoceGenerica();
                        // With no match, the selection stays at 0, the first item.
                        if(configuration!=null && configuration.getIdVoceGenerica()==venditaVoceGenerica.getId()){
                            selectionSPinnerVoceGenerica = j;
                        }
                        j++;
                    }
                    adapterVoceGenerica = new ArrayAdapter<>(mContext, R.layout.item_spinner,data);
                }else{
                    message = "Creare almeno un'aliquota iva";
                    return false;
                }
            } catch (Exception e) {
                // The exception is logged, and message gives the warning a readable text.
                DebugLogger.getInstance().writeException(e);
                message = "Errore durante il caricamento dei parametri";
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if(aBoolean) {
                if(aliquoteIva!=null){
                    spinnerIvaCoperto.setAdapter(adapterAliquote);
                    spinnerIvaServizio.setAdapter(adapterAliquote);
                }
                // The generic item spinner gets an adapter only when there is at least one item.
                if(adapterVoceGenerica.getCount()>0)
                    spinnerVenditaGenerica.setAdapter(adapterVoceGenerica);

                // The immediate exit row becomes INVISIBLE rather than GONE when not pro, so it
                // still takes its space in the layout.
                swtStampaComandaTurni.setVisibility((ao.isPro()) ? View.VISIBLE : View.GONE);
                llDescImmediata.setVisibility((ao.isPro()) ? View.VISIBLE : View.INVISIBLE);
                swtNumerazioneComanda.setVisibility((ao.isPro()) ? View.VISIBLE : View.GONE);
                // The default text is written first and replaced below only when the configuration
                // holds a non-empty description.
                txtUscitaImmediata.setText("USCITA IMMEDIATA");
                if(configuration!=null){
                    spinnerAvvio.setSelection(configuration.getTipoAvvioRistorazione());
                    swtContoAllaRomana.setChecked(configuration.isContoRomana());
                    txtCoperto.setText(configuration.getDescrizioneCoperto());
                    spnAfterComanda.setSelection(configuration.getActionAfterPrintComanda());
                    swtNotificaPreconto.setChecked(configuration.isNotificaPreconto());
                    swtComandaContanti.setChecked(configuration.isComandaChiusuraScontrino());
                    swtMessaggiCamerieri.setChecked(configuration.isNotificaMessaggiCamerieri());
                    // The auto-close rows get their visibility from the configuration directly
                    // here, not only through the switch listeners.
                    llAutoCloseMessaggiCamerieri.setVisibility(configuration.isNotificaMessaggiCamerieri() ? View.VISIBLE : View.GONE);
                    llAutoCloseNotificaPreconto.setVisibility(configuration.isNotificaPreconto() ? View.VISIBLE : View.GONE);
                    spinnerAutoCloseNotificaPreconto.setSelection(configuration.getAutoCloseNotificaPreconto());
                    spinnerAutoCloseMessaggiCamerieri.setSelection(configuration.getAutoCloseMessaggiCamerieri());
                    if(!configuration.getDescUscitaImmediata().isEmpty())
                        txtUscitaImmediata.setText(configuration.getDescUscitaImmediata());
                    swtDialogVariantiPietanze.setChecked(configuration.isDialogVariantiProdotto());
                    editServizioValore.setText(String.valueOf(configuration.getServizio()));
                    swtVenditaVoceGenerica.setChecked(configuration.getFlagVoceVenditaGenerica());
                    swtStampaComandaTurni.setChecked(configuration.getStampaComandaTurni());
                    // Only the off case is handled here; when the flag is on, the row keeps the
                    // visibility it has from the layout.
                    if(!configuration.getFlagVoceVenditaGenerica())
                        llVenditaGenerica.setVisibility(View.GONE);
                    spnFrazVarianti.setSelection(configuration.getConfVariantiFrazio());
                    spnArrotondamentoFraz.setSelection(configuration.getConfFrazionArrotondamento());
                    // These use the indices found in doInBackground, which match the adapters
                    // attached above.
                    spinnerIvaServizio.setSelection(selectionSpinnerIvaServizio);
                    spinnerIvaCoperto.setSelection(selectionSpinnerIvaCoperto);
                    spinnerVenditaGenerica.setSelection(selectionSPinnerVoceGenerica);
                    swtAvanzaTurnoConRiepilogo.setChecked(configuration.isStampaRiepilogoAvanzaTurno());
                    swtNumerazioneComanda.setChecked(configuration.isNumerazioneComandaIncrementale());
                    swtNotificaStampa.setChecked(configuration.isStampaNotificaRistorazione());
                    swtConfermaComandaAChiusura.setChecked(configuration.isNoConfermaACmdChiusura());
                }
            }else{
                // Shown both when no VAT rate exists and after any exception, with the text set in
                // doInBackground.
                MessageController.generateMessage(getContext(), DialogType.WARNING, message);
            }
        }
    }
}
