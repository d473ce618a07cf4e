package it.obvedor.wycash.fragments.configuration;

import android.os.Bundle;
import android.os.Handler;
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

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.ftpa.PaymentFtpaListDIalog;
import it.obvedor.wycash.models.Contatore;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.modelli.ModelloBasePrinter;
import it.obvedor.wycash.models.modelli.TypePrinter;

/**
 * Settings tab for the invoice printer model and IP, the invoice, direct invoice and credit note
 * series with their counters, the tax regime and the invoice sending mode. The getters read the
 * current widget state, so they are only valid after onCreateView has run.
 */
public class CFTabFattura extends Fragment {

    private final Configuration configuration;
    private final ActivationObject ao;

    // Views
    private AppCompatSpinner spinnerModelloFattura;
    private AppCompatEditText editIPAddressModelloFattura;
    private AppCompatEditText editSerieFattura;
    private AppCompatEditText editSerieFatturaDiretta;
    private AppCompatEditText edtContantoreFattura;
    private AppCompatEditText edtContatoreFatturaDiretta;
    private LinearLayout llIpFattura;
    private AppCompatButton btPagamenti;
    private LinearLayout llRegime;
    private LinearLayout llInvioFatture;
    private AppCompatSpinner spnInvioFatture;
    private AppCompatEditText editSerieNotaCredito;
    private AppCompatEditText edtContantoreNotaCredito;
    //Regime fiscale
    private AppCompatSpinner spinnerRegimeFiscale;
    private DBHandler dbHandler;

    public CFTabFattura(ActivationObject ao, Configuration configuration) {
        this.ao = ao;
        this.configuration = configuration;
    }

    /**
     * Used only by the system when it rebuilds the screen: such a tab has none of its data and
     * removes itself, so the screen's new tab takes its place.
     */
    public CFTabFattura() {
        this(null, null);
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
        View view = inflater.inflate(R.layout.cf_fatt_elettroncia_fragment, container, false);
        bindView(view);

        // The tax regime string from the activation is turned into a spinner position and applied
        // at the end of onCreateView. getRegimeFiscale turns the position back into a string.
        int idRegime = WycashController.traduceRegimeFiscaleToInt(ao.getRegimeFiscale());

        // Exactly one of the two rows stays visible. A positive invoice type hides the tax regime
        // row; zero or negative hides the sending mode row.
        if (ao.getFatturaTipo() > 0) {
            llRegime.setVisibility(View.GONE);
        } else {
            llInvioFatture.setVisibility(View.GONE);
        }

        spinnerModelloFattura.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long idItem) {
                // The spinner position is the printer model id, resolved per invoice type and
                // activation.
                ModelloBasePrinter m = ModelloBasePrinter.getPrinter(CFTabFattura.this.getContext(), TypePrinter.FATTURA, i, ao);
                if (m.needIp()) {
                    llIpFattura.setVisibility(View.VISIBLE);
                } else {
                    llIpFattura.setVisibility(View.GONE);
                    // Switching to a model without IP clears the field, so a later IP model starts
                    // from an empty address.
                    editIPAddressModelloFattura.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The listener is set before the adapter so that the first selection callback, which fires
        // after layout, already sets the IP row visibility.
        spinnerModelloFattura.setAdapter(new ArrayAdapter(this.getContext(), R.layout.item_spinner, this.getContext().getResources().getStringArray(WycashModels.getArrayFattura(ao))));

        //impostiamo la stampante selezionata in base a quella salvata
        spinnerModelloFattura.setSelection(0);
        ModelPrinter stampanteFattura = configuration.getModelloFattura();
        if (stampanteFattura.isConfigured()) {
            // The saved model is applied only if its id is a valid position. With 3 entries, a
            // saved id of 3 or more leaves position 0 selected and the saved IP is not loaded.
            if (spinnerModelloFattura.getCount() > stampanteFattura.getIdModello()) {
                spinnerModelloFattura.setSelection(stampanteFattura.getIdModello());
                editIPAddressModelloFattura.setText(stampanteFattura.getIp());
            }
        }
        editSerieFattura.setText(configuration.getSerieFattura());
        editSerieFatturaDiretta.setText(configuration.getSerieFatturaDiretta());
        editSerieNotaCredito.setText(configuration.getSerieNotaCredito());
        // Counters show 0 until the lookup below finishes, and stay 0 when a series is empty or
        // has no stored counter.
        edtContantoreFattura.setText(String.valueOf(0));
        edtContatoreFatturaDiretta.setText(String.valueOf(0));
        edtContantoreNotaCredito.setText(String.valueOf(0));
        // The series are read from the fields filled just above, so the text must be set before
        // the thread starts. Results are posted back to the main looper because views may only be
        // changed on the UI thread.
        Handler h = new Handler(getContext().getMainLooper());
        new Thread(() -> {
            if (!editSerieFattura.getText().toString().trim().isEmpty()) {
                Contatore cont = dbHandler.getContatoreFattura(editSerieFattura.getText().toString().trim());
                if (cont != null) {
                    h.post(() -> {
                        edtContantoreFattura.setText(String.valueOf(cont.getContatore()));
                    });
                }
            }

            if (!editSerieFatturaDiretta.getText().toString().trim().isEmpty()) {
                Contatore cont = dbHandler.getContatoreFattura(editSerieFatturaDiretta.getText().toString().trim());
                if (cont != null) {
                    h.post(() -> {
                        edtContatoreFatturaDiretta.setText(String.valueOf(cont.getContatore()));
                    });
                }
            }
            if (!editSerieNotaCredito.getText().toString().trim().isEmpty()) {
                Contatore cont = dbHandler.getContatoreFattura(editSerieNotaCredito.getText().toString().trim());
                if (cont != null) {
                    h.post(() -> {
                        edtContantoreNotaCredito.setText(String.valueOf(cont.getContatore()));
                    });
                }
            }
        }).start();

        btPagamenti.setOnClickListener((View v) -> new PaymentFtpaListDIalog(getContext()).show());
        spinnerRegimeFiscale.setAdapter(new ArrayAdapter(this.getContext(), R.layout.item_spinner, this.getContext().getResources().getStringArray(R.array.regimeFiscaleNoCod)));
        spinnerRegimeFiscale.setSelection(idRegime);

        // The stored flag maps to a spinner position: true is 1 and false is 0.
        // getInvioFattureImmediato returns the position, not the flag.
        int tipoFattura = (configuration.getInvioImmediatoFatture()) ? 1 : 0;
        spnInvioFatture.setAdapter(new ArrayAdapter(this.getContext(), R.layout.item_spinner, this.getContext().getResources().getStringArray(R.array.spnInvioFattura)));
        spnInvioFatture.setSelection(tipoFattura);
        return view;
    }

    /**
     * Binding delle view a questo fragment
     *
     * @param view View del fragment
     */
    protected void bindView(View view) {
        llRegime = view.findViewById(R.id.llRegimeFIscale);
        llIpFattura = view.findViewById(R.id.llIpFattura);
        btPagamenti = view.findViewById(R.id.btPagamenti);
        editIPAddressModelloFattura = view.findViewById(R.id.editIPAddressModelloFattura);
        editSerieFattura = view.findViewById(R.id.editSerieFattura);
        editSerieFatturaDiretta = view.findViewById(R.id.editSerieFatturaDiretta);
        edtContantoreFattura = view.findViewById(R.id.edtConFattura);
        edtContatoreFatturaDiretta = view.findViewById(R.id.edtConFatturaDiretta);
        edtContantoreNotaCredito = view.findViewById(R.id.edtConNotaCredito);
        editSerieNotaCredito = view.findViewById(R.id.editSerieNotaCredito);
        spinnerModelloFattura = view.findViewById(R.id.spinnerModelloFattura);
        llInvioFatture = view.findViewById(R.id.llInvioFatture);
        spnInvioFatture = view.findViewById(R.id.spnInvioFatture);
        spinnerRegimeFiscale = view.findViewById(R.id.spinnerRegimeFiscale);
    }

    /**
     * Metodo che ritorna il regime fiscale selezionato
     *
     * @return il regime fiscale selezionato
     */
    public String getRegimeFiscale() {
        return WycashController.traduceIntToRegimeFiscale(spinnerRegimeFiscale.getSelectedItemPosition());
    }

    /**
     * Metodo che ritorna il modello fiscale selezionato
     *
     * @return il modello fiscale selezionato
     */
    public int getStampanteFattura() {
        // The position doubles as the model id, the same value matched against getIdModello when
        // the tab opens.
        return spinnerModelloFattura.getSelectedItemPosition();
    }

    /**
     * Metodo che ritorna lo ModelloBasePrinter relativo al modello di stampa selezionato
     *
     * @return Lo ModelloBasePrinter relativo al modello di stampa selezionato
     */
    public ModelloBasePrinter getStampanteFatturaItem() {
        return ModelloBasePrinter.getPrinter(getContext(), TypePrinter.FATTURA, spinnerModelloFattura.getSelectedItemPosition(), ao);
    }


    /**
     * Metodo che ritorna l'ip fiscale selezionato
     *
     * @return lip fiscale selezionato
     */
    public String getStampanteFatturaIp() {
        // Returns an empty string whenever the selected model needs no IP, whatever the field
        // holds.
        String ip = "";
        ModelloBasePrinter fatturaItem = getStampanteFatturaItem();

        if (fatturaItem.needIp()) {
            ip = editIPAddressModelloFattura.getText().toString();
        }

        return ip;
    }


    /**
     * Metodo che ritorna la serie fiscale selezionata
     *
     * @return la serie fiscale selezionata
     */
    public String getStampanteFatturaSerie() {
        // Returned as typed, without the trimming the other series getters apply.
        return editSerieFattura.getText().toString();
    }

    /**
     * Metodo che ritorna la serie fiscale diretta
     *
     * @return la serie fiscale diretta selezionata
     */
    public String getStampanteFatturaSerieDiretta() {
        return editSerieFatturaDiretta.getText().toString().trim();
    }

    /**
     * Metodo che ritorna la serie della nota di credito
     *
     * @return la serie dellan nota di credito selezionata
     */
    public String getSerieNotaCredito() {
        return editSerieNotaCredito.getText().toString().trim();
    }

    /**
     * Metodo che ritorna il valore per il contatore fiscale
     *
     * @return il valore del contantore fiscale
     */
    public int getStampanteFatturaContantore() {
        // Surrounding blanks are trimmed before conversion, and the result is narrowed to int by a
        // cast.
        return (int) Utils.zeroIfNullOrEmpty(edtContantoreFattura.getText().toString().trim());
    }

    /**
     * Metodo che ritorna il valore per il contatore fiscale diretto
     *
     * @return il valore del contantore fiscale diretto
     */
    public int getStampanteFatturaDirettaContantore() {
        return (int) Utils.zeroIfNullOrEmpty(edtContatoreFatturaDiretta.getText().toString().trim());
    }

    /**
     * Metodo che ritorna il valore per il contatore della nota di credito
     *
     * @return il valore del contantore della nota di credito
     */
    public int getStampanteNotaCreditoContantore() {
        return (int) Utils.zeroIfNullOrEmpty(edtContantoreNotaCredito.getText().toString().trim());
    }

    /**
     * Metodo che ritorna la modalità di invio delle fatture selezionata
     *
     * @return la posizione selezionata per l'invio delle fatture
     */
    public int getInvioFattureImmediato() {
        return spnInvioFatture.getSelectedItemPosition();
    }

    /**
     * True if the selected invoice printer needs an ip address, false otherwise
     *
     * @return true if the selected invoice printer needs an ip address, false otherwise
     */
    public boolean needIpStampanteFattura() {
        return getStampanteFatturaItem().needIp();
    }

}
