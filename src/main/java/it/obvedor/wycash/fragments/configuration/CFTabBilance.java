/*
 * Fragment tab for choosing a ModelloBaseBilancia from a spinner and, for any model whose id is
 * not 0, its IP address and port. It starts from the ModelBilancia stored in the Configuration: a
 * configured model is preselected with its IP and port, otherwise the first entry is selected and
 * the address fields are hidden. The host reads the result back through the getters, which fall
 * back to empty values while the view does not exist.
 */
package it.obvedor.wycash.fragments.configuration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.modelli.ModelBilancia;
import it.obvedor.wycash.models.modelli.ModelloBaseBilancia;

public class CFTabBilance extends Fragment {

    private LinearLayout llIpLayout, llPortaLayout;
    private AppCompatSpinner spinnerModelloBilancia;
    private AppCompatEditText editIPAddressModelloBilancia, editPortaBilancia;
    /**
     * Stored settings used to prefill the fields; null only from the no-argument constructor.
     */
    private final ModelBilancia modelBilancia;

    public CFTabBilance(Configuration configuration) {
        // The configuration must not be null here, since it is dereferenced at once.
        modelBilancia = configuration.getModelBilancia();
    }

    /**
     * Used only by the system when it rebuilds the screen: such a tab has none of its data and
     * removes itself, so the screen's new tab takes its place.
     */
    public CFTabBilance() {
        modelBilancia = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any restored state means a system rebuild, so the tab removes itself; the check is on
        // the Bundle, not on the stored model.
        if (savedInstanceState != null)
            getParentFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cf_bilance_fragment, container, false);
        bindView(view);

        ArrayAdapter<ModelloBaseBilancia> myAdapter = new ArrayAdapter<ModelloBaseBilancia>(getContext(), android.R.layout.simple_spinner_item, ModelloBaseBilancia.values());
        spinnerModelloBilancia.setAdapter(myAdapter);

        spinnerModelloBilancia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ModelloBaseBilancia modelBase = (ModelloBaseBilancia) adapterView.getItemAtPosition(i);
                // Id 0 needs no address, so both the IP and port rows are hidden.
                if (modelBase.getId() == 0) {
                    llIpLayout.setVisibility(View.GONE);
                    llPortaLayout.setVisibility(View.GONE);
                } else {
                    llIpLayout.setVisibility(View.VISIBLE);
                    llPortaLayout.setVisibility(View.VISIBLE);

                    // Choosing a model other than the stored one clears the IP and puts that
                    // model's default port in the field and hint; e.g. with stored id 2, picking
                    // id 1 resets the fields, while picking 2 again leaves the current text alone.
                    if (modelBilancia == null || modelBilancia.getModelloBaseBilancia().getId() != modelBase.getId()) {
                        editIPAddressModelloBilancia.setText("");
                        editPortaBilancia.setText(String.valueOf(modelBase.getPorta()));
                        editPortaBilancia.setHint(String.valueOf(modelBase.getPorta()));
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        if (modelBilancia == null || !modelBilancia.getModelloBaseBilancia().isConfigured()) {
            spinnerModelloBilancia.setSelection(0);
            llIpLayout.setVisibility(View.GONE);
            llPortaLayout.setVisibility(View.GONE);
        } else {
            // The model id doubles as spinner position, so the order of values() must match the
            // ids.
            spinnerModelloBilancia.setSelection(modelBilancia.getModelloBaseBilancia().getId());
            editIPAddressModelloBilancia.setText(modelBilancia.getIp());
            editPortaBilancia.setText(String.valueOf(modelBilancia.getPorta()));
            llIpLayout.setVisibility(View.VISIBLE);
            llPortaLayout.setVisibility(View.VISIBLE);
        }

        return view;
    }

    private void bindView(View view) {
        spinnerModelloBilancia = (AppCompatSpinner) view.findViewById(R.id.spinnerModelloBilancia);
        editIPAddressModelloBilancia = (AppCompatEditText) view.findViewById(R.id.editIPAddressModelloBilancia);
        editPortaBilancia = (AppCompatEditText) view.findViewById(R.id.editPortaModelloBilancia);

        llIpLayout = (LinearLayout) view.findViewById(R.id.llIpBilancia);
        llPortaLayout = (LinearLayout) view.findViewById(R.id.llPortaBilancia);
    }

    public String getIPAddress() {
        return editIPAddressModelloBilancia != null ? editIPAddressModelloBilancia.getText().toString() : "";
    }

    public int getPorta() {
        // Converts the field text to an int with a Utils helper; 0 before the view exists.
        return editPortaBilancia != null ? Utils.zeroIfNullOrEmptyToInt(editPortaBilancia.getText().toString()) : 0;
    }

    public ModelloBaseBilancia getModelloBase() {
        // NESSUNA is the fallback before the view exists.
        return spinnerModelloBilancia != null ? (ModelloBaseBilancia) spinnerModelloBilancia.getSelectedItem() : ModelloBaseBilancia.NESSUNA;
    }

    public ModelBilancia getModelBilancia() {
        if (spinnerModelloBilancia != null && editPortaBilancia != null) {
            ModelloBaseBilancia modelloBilancia = (ModelloBaseBilancia) spinnerModelloBilancia.getSelectedItem();
            // Builds a new ModelBilancia with id 0 from the current selection and fields; null
            // before the view exists.
            return new ModelBilancia(0, modelloBilancia.getId(), getIPAddress(),getPorta(), modelloBilancia.getDescrizione());
        }
        return null;
    }
}
