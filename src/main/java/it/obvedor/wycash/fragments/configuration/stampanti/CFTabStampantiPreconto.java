/*
 * Shows the settings for the PRECONTO printer type: model, IP, function, copy count and print
 * options, restored from configuration. The parent reads the user's choices back through the
 * getters, mostly as spinner positions or 0/1 flags. The view is inflated with the option panel
 * hidden. LoaderTask then reads the StpComanda for the stored model from the database in the
 * background and fills the spinners on the main thread. The model spinner's listener decides which
 * panels are visible, and the layout button edits the held StpComanda in a dialog.
 */
package it.obvedor.wycash.fragments.configuration.stampanti;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import com.google.android.flexbox.FlexboxLayout;

import it.brasabex.guielementlibrary.SwitchView;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.anagrafica.NewOrEditStampanteComandeDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.StpComanda;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.modelli.ModelloBasePrinter;
import it.obvedor.wycash.models.modelli.TypePrinter;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;

public class CFTabStampantiPreconto extends Fragment {
    private final Cassiere cassiere;
    private final Configuration configuration;
    private final ActivationObject ao;

    private AppCompatSpinner spinnerModelloPreconto, spinnerFunzionePreconto, spnCopiePreconto, spnAttivaConMovGestionali;
    private AppCompatEditText editIPAddressPreconto;
    private FlexboxLayout llConfigStampantePreconto;
    private LinearLayout llIpPreconto, llMovimentiGestionali, llConfPreconto;

    private SwitchView chkShowConfigurazione, chkShowRaggruppa, spnStampaZero, chkStampaMovGestionale;

    /**
     * Obtained in onCreate and used from LoaderTask's background work to read the StpComanda.
     */
    private DBHandler dbHandler;

    /**
     * Loaded by LoaderTask for the stored model and replaced by any record the layout dialog
     * returns. getStpComanda hands it to the caller.
     */
    private StpComanda stpComanda;
    private AppCompatButton btLayoutStampa;

    public CFTabStampantiPreconto(final Cassiere cassiere, final Configuration configuration, final ActivationObject ao) {
        this.cassiere = cassiere;
        this.configuration = configuration;
        this.ao = ao;
    }

    /**
     * Used only by the system when it rebuilds the screen: such a tab has none of its data and
     * removes itself, so the screen's new tab takes its place.
     */
    public CFTabStampantiPreconto() {
        this(null, null, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (configuration == null)
            getParentFragmentManager().beginTransaction().remove(this).commit();
        dbHandler = DBHandler.getInstance(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.cf_stampanti_preconto_fragment, container, false);
        spinnerModelloPreconto = rootView.findViewById(R.id.spinnerModelloPreconto);
        spnAttivaConMovGestionali = rootView.findViewById(R.id.spnAttivaConMovGestionali);

        chkShowRaggruppa = rootView.findViewById(R.id.chkShowRaggruppa);
        spnStampaZero = rootView.findViewById(R.id.spnStampaZero);
        spinnerFunzionePreconto = rootView.findViewById(R.id.spinnerFunzionePreconto);
        chkShowConfigurazione = rootView.findViewById(R.id.chkShowConfigurazione);

        spnCopiePreconto = rootView.findViewById(R.id.spnCopiePreconto);
        llIpPreconto = rootView.findViewById(R.id.llIpPreconto);

        btLayoutStampa  = rootView.findViewById(R.id.btLayoutStampante);
        editIPAddressPreconto = rootView.findViewById(R.id.editIPAddressModelloPreconto);
        llConfigStampantePreconto = rootView.findViewById(R.id.llConfigStampantePreconto);

        llMovimentiGestionali = rootView.findViewById(R.id.llMovimentiGestionali);
        chkStampaMovGestionale = rootView.findViewById(R.id.chkStampaMovGestionalePrec);

        llConfPreconto = rootView.findViewById(R.id.llConfPreconto);

        // The printer options stay hidden until a configured model is selected or LoaderTask
        // restores a stored model within range. INVISIBLE keeps their space in the layout.
        llConfigStampantePreconto.setVisibility(View.INVISIBLE);
        // The movimenti gestionali row is shown only for a cashier with that flag set, and the
        // listener applies the same flag to its checkbox.
        llMovimentiGestionali.setVisibility(cassiere.getFlagMovimentiGestionali() ? View.VISIBLE : View.GONE);
        // The layout button is hidden first. For a model that is not configured, both option
        // panels are hidden and the method returns early. For a configured model, the layout
        // button appears only for a thermal printer and the IP row only when an IP is needed;
        // otherwise the IP text is cleared.
        spinnerModelloPreconto.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ModelloBasePrinter mep = ModelloBasePrinter.getPrinter(getContext(), TypePrinter.PRECONTO, position, ao);
                btLayoutStampa.setVisibility(View.GONE);
                if (!mep.isConfigured()) {
                    llConfigStampantePreconto.setVisibility(View.INVISIBLE);
                    llConfPreconto.setVisibility(View.GONE);
                    return;
                }
                if (mep.isTermic()) {

                    btLayoutStampa.setVisibility(View.VISIBLE);
                }
                if (mep.needIp()) {
                    llIpPreconto.setVisibility(View.VISIBLE);
                } else {
                    llIpPreconto.setVisibility(View.GONE);
                    editIPAddressPreconto.setText("");
                }

                llConfPreconto.setVisibility(View.VISIBLE);
                chkStampaMovGestionale.setVisibility(cassiere.getFlagMovimentiGestionali() ? View.VISIBLE : View.GONE);
                llConfigStampantePreconto.setVisibility(View.VISIBLE);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Sets the selected printer on the held StpComanda before opening the dialog. Because sc
        // is the same object, this changes the record getStpComanda returns even when the dialog
        // gives nothing back. On dismiss, a non-null record from the dialog replaces the held one.
        btLayoutStampa.setOnClickListener(v -> {
            final StpComanda sc = stpComanda;
            sc.setModelloBasePrinter(getStampantePrecontoItem());
            final NewOrEditStampanteComandeDialog dialog = NewOrEditStampanteComandeDialog.display(getChildFragmentManager(), null, null, sc, TypePrinter.PRECONTO);
            dialog.updateDismiss(dialog1 -> {
                if (dialog.getreceivedStpComanda() != null) {
                    stpComanda = dialog.getreceivedStpComanda();
                }
            });
        });

        // Loading is posted so the progress dialog and the spinner filling start after the view
        // has been returned.
        rootView.post(() -> new LoaderTask(getActivity()).execute());

        return rootView;
    }

    /**
     * Checkbox states are returned as 1 for checked and 0 otherwise.
     */
    public int stampaProdZero() {
        return spnStampaZero.isChecked() ? 1 : 0;
    }

    /**
     * The position equals the ordinal of the drawer setting, since LoaderTask selects
     * getDrawerFiscalMovGest().ordinal().
     */
    public int getAttivaDrawerConMovGestionali() {
        return spnAttivaConMovGestionali.getSelectedItemPosition();
    }

    public int getStampantePreconto() {
        return spinnerModelloPreconto.getSelectedItemPosition();
    }

    public ModelloBasePrinter getStampantePrecontoItem() {
        return ModelloBasePrinter.getPrinter(getContext(), TypePrinter.PRECONTO, spinnerModelloPreconto.getSelectedItemPosition(), ao);
    }

    /**
     * Returns the trimmed IP only when the selected model needs one, and an empty string
     * otherwise, so a leftover value is not saved.
     */
    public String getStampantePrecontoIp() {
        if (getStampantePrecontoItem().needIp()) {
            return editIPAddressPreconto.getText().toString().trim();
        }
        return "";
    }

    public int getStampantePrecontoFunzione() {
        return spinnerFunzionePreconto.getSelectedItemPosition();
    }

    public int getStampaMovGestionaliPreconto() {
        return chkStampaMovGestionale.isChecked() ? 1 : 0;
    }

    public boolean needIpStampantePreconto() {
        return getStampantePrecontoItem().needIp();
    }


    public int getChkShowConfigurazione() {
        return chkShowConfigurazione.isChecked() ? 1 : 0;
    }

    public int getChkShowRaggruppa() {
        return chkShowRaggruppa.isChecked() ? 1 : 0;
    }

    /**
     * Positions start at zero and counts start at one, so position 2 means 3 copies. LoaderTask
     * does the reverse with a cap at 10: a stored 15 shows position 9 and reads back as 10.
     */
    public int getSpnCopiePreconto() {
        return spnCopiePreconto.getSelectedItemPosition() + 1;
    }

    public StpComanda getStpComanda() {
        return stpComanda;
    }

    /**
     * Shows a progress dialog, reads the StpComanda in the background, then fills and restores the
     * form on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoaderTask extends AsyncTask<Void, Boolean, Boolean> {

        private CustomProgressDialog pd;
        private final Context mContext;
        private final String message;

        public LoaderTask(Context context) {
            this.mContext = context;
            message = "";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(mContext);
            pd.setTitle("Attendere");
            pd.setMessage("Caricamento in corso ...");
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // An out-of-range stored id falls back to model 0. With four entries in the list,
                // id 6 loads the record for model 0.
                final int idModello = configuration.getModelloPreconto().getIdModello();
                final int count = getResources().getStringArray(WycashModels.getArrayPreconto(ao)).length;
                stpComanda = dbHandler.getStpComandaByType(TypePrinter.PRECONTO, ModelloBasePrinter.getPrinter(getContext(), TypePrinter.PRECONTO, count > idModello ? idModello : 0, ao));
                return true;
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean aBoolean) {
            // The progress dialog is closed in both outcomes before the form is touched.
            if (pd.isShowing()) {
                pd.dismiss();
            }
            if (aBoolean) {
                ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(mContext, R.layout.item_spinner, getResources().getStringArray(WycashModels.getArrayPreconto(ao)));
                spinnerModelloPreconto.setAdapter(myAdapter);
                // Both spinners first select position 0, so a stored value out of range still
                // leaves a valid selection.
                spinnerModelloPreconto.setSelection(0);

                ArrayAdapter<String> myAdapterF = new ArrayAdapter<String>(mContext, R.layout.item_spinner, getContext().getResources().getStringArray(R.array.spinnerFunzionePreconto));
                spinnerFunzionePreconto.setAdapter(myAdapterF);
                spinnerFunzionePreconto.setSelection(0);

                ModelPrinter data = configuration.getModelloPreconto();
                // The model selection, the IP and the option panel are restored only for a stored
                // id within the list. Otherwise position 0 stays selected and the listener decides
                // visibility.
                if (spinnerModelloPreconto.getCount() > data.getIdModello()) {
                    llConfigStampantePreconto.setVisibility(View.VISIBLE);
                    spinnerModelloPreconto.setSelection(data.getIdModello());
                    editIPAddressPreconto.setText(data.getIp());
                }
                spnStampaZero.setChecked(configuration.isPrintPRZero());
                chkShowRaggruppa.setChecked(configuration.getPrecontoRaggruppa());
                chkShowConfigurazione.setChecked(configuration.getPrecontoShowOp());

                chkStampaMovGestionale.setChecked(configuration.getStampaMovGestionali());
                // The stored function value is used directly as the position in the
                // spinnerFunzionePreconto list.
                spinnerFunzionePreconto.setSelection(configuration.getFunzionePreconto());

                spnAttivaConMovGestionali.setSelection(configuration.getDrawerFiscalMovGest().ordinal());
                spnCopiePreconto.setSelection(Math.min(configuration.getPrecontoCopie(),10)-1);
            } else {
                MessageController.generateMessage(getContext(), null, DialogType.WARNING, message, null);
            }
        }
    }

}
