/*
 * Fragment tab that edits the deposit ("acconto") receipt settings of a Configuration: printer
 * model, its IP address, header text, copies, validity, VAT rate and barcode printing.
 * onCreateView binds the views, wires the model spinner so the other controls appear or hide to
 * match the chosen printer, and starts LoaderTask. LoaderTask reads the VAT rates from the
 * database off the UI thread, then fills every control from the configuration. The public getters
 * read the current selections back for the owning screen. Until the view exists, they fall back to
 * 0, "" or ModelloBasePrinter.NESSUNA.
 */
package it.obvedor.wycash.fragments.configuration;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.guielementlibrary.SwitchView;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.AliquotaIva;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.modelli.ModelloBasePrinter;
import it.obvedor.wycash.models.modelli.TypePrinter;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class CFTabAcconto extends Fragment
{
    /**
     * Obtained in onCreate; LoaderTask uses it later to read the VAT rates.
     */
    private DBHandler dbHandler;

    private AppCompatSpinner spinnerAliquotaAcconto;
    private AppCompatSpinner spinnerCopieAcconto;
    private AppCompatSpinner spinnerValiditaAcconto;

    private SwitchView stampaBarcode;

    private AppCompatEditText editIPAddressModelloAcconto;
    private AppCompatMultiAutoCompleteTextView editHeaderAcconto;

    private LinearLayout llConfigurationIpAcconto;
    private LinearLayout llHeader;
    private LinearLayout llCopie;

    private SpinnerView spinnerModelloAcconto;

    /**
     * Built in the background by LoaderTask and attached to spinnerAliquotaAcconto only in
     * onPostExecute.
     */
    private ArrayAdapter<String> adapterAliquote;

    /**
     * Kept in the same order as adapterAliquote's entries, so a spinner position indexes straight
     * into this list.
     */
    private ArrayList<AliquotaIva> aliquoteIva;

    /**
     * Source of every initial value shown in the tab; it is read but never written here.
     */
    private final Configuration configuration;
    /**
     * Passed to ModelloBasePrinter.getPrinter and WycashModels.getArrayEcr to decide which printer
     * models apply.
     */
    private final ActivationObject ao;

    public CFTabAcconto(Configuration configuration, ActivationObject ao)
    {
        this.configuration = configuration;
        this.ao = ao;
    }

    /**
     * Used only by the system when it rebuilds the screen: such a tab has none of its data and
     * removes itself, so the screen's new tab takes its place.
     */
    public CFTabAcconto()
    {
        this(null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // With no configuration, the tab schedules its own removal; the transaction is committed
        // asynchronously, so the rest of onCreate still runs.
        if (configuration == null)
            getParentFragmentManager().beginTransaction().remove(this).commit();

        dbHandler = DBHandler.getInstance(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.cf_acconto_fragment, container, false);

        llConfigurationIpAcconto = rootView.findViewById(R.id.llConfigurationIpAcconto);
        llHeader = rootView.findViewById(R.id.ll_Header);

        editIPAddressModelloAcconto = rootView.findViewById(R.id.editIPAddressModelloAcconto);

        spinnerModelloAcconto = rootView.findViewById(R.id.spinnerModelloAcconto);

        spinnerValiditaAcconto = rootView.findViewById(R.id.spinnerValiditaAcconto);
        editHeaderAcconto = rootView.findViewById(R.id.textHeaderAcconto);

        // The validity is the only field set synchronously; every other value waits for
        // LoaderTask.
        spinnerValiditaAcconto.setSelection(configuration.getValiditaAcconto());

        spinnerAliquotaAcconto = rootView.findViewById(R.id.spinnerAliquoteIva);
        spinnerCopieAcconto = rootView.findViewById(R.id.spinnerCopieAcconto);
        llCopie = rootView.findViewById(R.id.ll_copie);

        stampaBarcode = rootView.findViewById(R.id.swtStampaBarcode);

        // The spinner position doubles as the printer id. For example, selecting position 2 asks
        // getPrinter for ACCONTO model 2 and shows or hides the controls by its flags.
        spinnerModelloAcconto.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int idStampanteAcconto, long l)
            {
                ModelloBasePrinter modello = ModelloBasePrinter.getPrinter(getContext(), TypePrinter.ACCONTO, idStampanteAcconto, ao);

                // For an unconfigured model, the barcode switch is also unchecked, so
                // isStampaBarcode reports 0 even though the switch is hidden.
                if(!modello.isConfigured())
                {
                    llConfigurationIpAcconto.setVisibility(View.INVISIBLE);
                    llHeader.setVisibility(View.INVISIBLE);
                    stampaBarcode.setVisibility(View.INVISIBLE);
                    stampaBarcode.setChecked(false);
                    llCopie.setVisibility(View.GONE);
                }
                else
                {
                    llHeader.setVisibility(View.VISIBLE);
                    stampaBarcode.setVisibility(View.VISIBLE);
                    llCopie.setVisibility(View.VISIBLE);
                    if(modello.needIp())
                    {
                        llConfigurationIpAcconto.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        llConfigurationIpAcconto.setVisibility(View.GONE);
                        // The IP text is cleared when the model needs none, so a stale address is
                        // not left behind.
                        editIPAddressModelloAcconto.setText("");
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {

            }
        });

        LoaderTask loaderTask = new LoaderTask(getActivity());
        loaderTask.execute();

        return rootView;
    }

    /**
     * Builds a fresh printer object from the current selection rather than reusing the one made by
     * the listener.
     */
    public ModelloBasePrinter getStampanteAccontoItem()
    {
        if(spinnerModelloAcconto != null)
        {
            return ModelloBasePrinter.getPrinter(getContext(), TypePrinter.ACCONTO, spinnerModelloAcconto.getSelectedItemPosition(), ao);
        }
        return ModelloBasePrinter.NESSUNA;
    }

    public boolean needIpStampanteAcconto()
    {
        return getStampanteAccontoItem().needIp();
    }

    /**
     * Returns "" whenever the selected model needs no IP, whatever the edit field holds.
     */
    public String getStampanteAccontoIp()
    {
        if(needIpStampanteAcconto())
        {
            return editIPAddressModelloAcconto.getText().toString();
        }
        return "";
    }

    /**
     * The position returned here is the same value used as the printer id in
     * getStampanteAccontoItem.
     */
    public int getStampanteAcconto()
    {
        if (spinnerModelloAcconto != null)
        {
            return spinnerModelloAcconto.getSelectedItemPosition();
        }
        else
            return 0;
    }

    public int getCopieAcconto()
    {
        if (spinnerCopieAcconto != null)
        {
            return spinnerCopieAcconto.getSelectedItemPosition();
        }
        else
            return 0;
    }

    public int getValiditaAcconto()
    {
        if (spinnerValiditaAcconto != null)
        {
            return spinnerValiditaAcconto.getSelectedItemPosition();
        }
        else
            return 0;
    }

    public String getHeaderAcconto()
    {
        if(editHeaderAcconto != null)
        {
            return editHeaderAcconto.getText().toString();
        }
        else
            return "";
    }

    public int getAliquotaAcconto()
    {
        if (spinnerAliquotaAcconto != null)
        {
            // Converts the selected position into the VAT rate's database id through aliquoteIva.
            // This relies on the list and the adapter having been filled in the same loop.
            return aliquoteIva.get(spinnerAliquotaAcconto.getSelectedItemPosition()).getId();
        }
        else
            return 0;
    }

    /**
     * Encoded as an int: 1 when the switch is present and checked, 0 otherwise.
     */
    public int isStampaBarcode()
    {
        if (stampaBarcode != null && stampaBarcode.isChecked())
            return 1;
        return 0;
    }

    // Loads the VAT rates in the background, then fills the fields from the configuration
    private class LoaderTask extends AsyncTask<Void, Boolean, Boolean>
    {
        private final Context mContext;

        /**
         * Defaults to 0, so the first VAT rate is selected when none matches the configured id.
         */
        private int selectionSpinnerAliquotaAcconto;

        private String errorMessage;

        public LoaderTask(Context context)
        {
            selectionSpinnerAliquotaAcconto = 0;
            errorMessage = "";
            mContext = context;
        }

        @Override
        protected Boolean doInBackground(Void ... params )
        {
            try
            {
                // Counts the position each rate gets in the adapter.
                int c = 0;
                aliquoteIva = dbHandler.getAllAliquoteIva(AliquotaIva.FilterAliquota.TUTTE);
                if (aliquoteIva != null)
                {
                    adapterAliquote = new ArrayAdapter<>(mContext, R.layout.item_spinner);

                    for (AliquotaIva aliquota: aliquoteIva)
                    {
                        adapterAliquote.add(aliquota.getDescrizione());
                        // If several rates share the configured id, the last one's position wins.
                        if(configuration != null ? (aliquota.getId() == configuration.getIdIvaAcconto()) : false)
                        {
                            selectionSpinnerAliquotaAcconto = c;
                        }
                        c++;
                    }
                }
                else
                {
                    // Shown as a warning by onPostExecute. When an exception is caught instead,
                    // the message stays "".
                    errorMessage = "Creare almeno un'aliquota iva";
                    return false;
                }
                return true;
            }
            catch (Exception e)
            {
                DebugLogger.getInstance().writeException(e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            // A null context means the fragment has been detached meanwhile; touching views or
            // resources would then fail, so the results are dropped.
            if (getContext() == null)
                return;
            if (result)
            {
                if(configuration != null)
                {
                    if(aliquoteIva != null)
                    {
                        spinnerAliquotaAcconto.setAdapter(adapterAliquote);
                        spinnerAliquotaAcconto.setSelection(selectionSpinnerAliquotaAcconto);
                    }

                    stampaBarcode.setChecked(configuration.isStampaAccontoBarcode());

                    // The model entries must be set before the selection below, otherwise the
                    // configured index would not exist in the spinner. Setting the selection then
                    // fires the listener, which fixes the visibility of the other controls.
                    spinnerModelloAcconto.setEntries(getResources().getStringArray(WycashModels.getArrayEcr(ao)));

                    spinnerModelloAcconto.setSelection(configuration.getModelloAcconto().getIdModello());
                    // Copies, IP and header are restored only for a configured model; otherwise
                    // they keep their layout defaults.
                    if(configuration.getModelloAcconto().isConfigured())
                    {
                        spinnerCopieAcconto.setSelection(configuration.getCopieAcconto());
                        editIPAddressModelloAcconto.setText(configuration.getModelloAcconto().getIp());
                        editHeaderAcconto.setText(configuration.getHeaderAcconto());

                    }
                }
            }
            else
            {
                MessageController.generateMessage(getContext(), DialogType.WARNING, errorMessage);
            }
        }
    }
}
