/*
 * Shows a printer's general settings form and reports what the user chose. Constructor arguments
 * supply an existing StpComanda to edit (or null for a new one), the printer type, the activation
 * data and a listener owned by the host. onCreateView fills the form and wires the model spinner,
 * whose selection decides whether the IP and beep rows are shown. The host then reads the values
 * through the getters, which fall back to defaults while no view exists. The host can also ask for
 * a test print.
 */
package it.obvedor.wycash.fragments.anag.stpcomanda;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.StpComanda;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.modelli.ModelloBasePrinter;
import it.obvedor.wycash.models.modelli.TypePrinter;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.workers.printer.TestPrinterWorker;

public class STPTabGenerale extends Fragment {
    private final StpComanda receivedStpComanda;
    /**
     * Receives every model-spinner event before this tab handles it, so the host can react to the
     * chosen model.
     */
    private final AdapterView.OnItemSelectedListener disableTabFunction;
    private AppCompatEditText desc, ip;
    private AppCompatSpinner spinTipo, spinCopie, spinBeep, spinRaggruppa, spinnerComDCR;
    private LinearLayout llBeep, llIp, llCom;
    /**
     * Together with ao and the model spinner's position, selects the ModelloBasePrinter used for
     * visibility checks, tests and getPrinter.
     */
    private final TypePrinter typePrinter;
    private final ActivationObject ao;
    private ImageButton testPrinter;
    private final Cassiere cassiere;

    /**
     * Used only by the system when it rebuilds the screen: such a tab has none of its data and
     * removes itself, so the screen's new tab takes its place.
     */
    public STPTabGenerale() {
        this(null, null, null, null, null);
    }

    public STPTabGenerale(StpComanda receivedStpComanda, TypePrinter typePrinter, ActivationObject ao, AdapterView.OnItemSelectedListener disableTabFunction, Cassiere cassiere) {
        this.receivedStpComanda = receivedStpComanda;
        this.disableTabFunction = disableTabFunction;
        this.typePrinter = typePrinter;
        this.ao = ao;
        this.cassiere=cassiere;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (typePrinter == null)
            getParentFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.stp_fragment_generale, container, false);
        desc = v.findViewById(R.id.txtDescDialogVar);
        ip = v.findViewById(R.id.edtIpStampa);
        spinTipo = v.findViewById(R.id.spinTipo);
        llBeep = v.findViewById(R.id.llBeep);
        llIp = v.findViewById(R.id.llIP);
        llCom = v.findViewById(R.id.llComDCR);
        spinCopie = v.findViewById(R.id.spinCopie);
        spinBeep = v.findViewById(R.id.spinBeep);
        spinRaggruppa = v.findViewById(R.id.spinRaggruppa);
        testPrinter = v.findViewById(R.id.test);
        spinnerComDCR = v.findViewById(R.id.spinnerComDCR);
        ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_spinner, getContext().getResources().getStringArray(WycashModels.getArrayComanda(ao)));
        spinTipo.setAdapter(stringArrayAdapter);
        llCom.setVisibility(View.GONE);
        spinTipo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The host is notified first; the model for this position is then rebuilt on every
                // selection rather than cached.
                disableTabFunction.onItemSelected(parent, view, position, id);
                ModelloBasePrinter modelloBasePrinter = ModelloBasePrinter.getPrinter(getContext(), typePrinter, position, ao);
                llCom.setVisibility(View.GONE);
                if (modelloBasePrinter.needIp()) {
                    llIp.setVisibility(View.VISIBLE);
                    llBeep.setVisibility(View.VISIBLE);
                } else {
                    // Models without an IP also lose their beep and IP values, so the getters
                    // later return position 0 and an empty address instead of leftovers from
                    // another model.
                    spinBeep.setSelection(0);
                    llBeep.setVisibility(View.GONE);
                    llIp.setVisibility(View.GONE);
                    ip.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                disableTabFunction.onNothingSelected(parent);
            }
        });
        // Default DCR position 6, the same value getComDCR returns before the view exists; editing
        // an existing record overwrites it below.
        spinnerComDCR.setSelection(6);
        if (receivedStpComanda != null) {
            desc.setText(receivedStpComanda.getDescrizione());
            desc.setSelection(desc.getText().toString().trim().length());
            // Copies are stored from 1 while spinner positions start at 0, so 2 copies select
            // position 1.
            spinCopie.setSelection(receivedStpComanda.getCopie() - 1);
            int posModello = receivedStpComanda.getIdModello();
            // Clamps a stored model id beyond the list, e.g. id 9 with 5 entries selects position
            // 4.
            spinTipo.setSelection(Math.min(posModello, spinTipo.getAdapter().getCount() - 1));

            int comunicazioneDCR = receivedStpComanda.getUsbDCR();
            // The stored DCR value is also counted from 1, so value 7 selects position 6.
            spinnerComDCR.setSelection(comunicazioneDCR - 1);

            spinRaggruppa.setSelection(receivedStpComanda.getRaggruppaMovimenti() ? 1 : 0);
            spinBeep.setSelection(receivedStpComanda.getBeep() ? 1 : 0);
            ip.setText(receivedStpComanda.getIpAddress());
            ip.setSelection(ip.getText().toString().trim().length());
        } else {
            // For a new record, selecting position 0 is queued on the spinner instead of done at
            // once.
            spinTipo.post(() -> spinTipo.setSelection(0));
        }

        View.OnClickListener listener = view -> testPrinter(0);
        testPrinter.setOnClickListener(listener);

        return v;
    }

    /**
     * Does nothing until the view exists. If the chosen model needs an IP and none is typed, a
     * warning is shown. Otherwise a TestPrinterWorker starts with the trimmed IP, beep on when
     * position 1 is selected, and the given bluetooth port; the button passes 0.
     */
    public void testPrinter(int bluetoothPort) {
        if (spinTipo != null && ip != null && spinnerComDCR != null && spinBeep != null) {
            ModelloBasePrinter modelloBasePrinter = getPrinter();
            if (ip.getText().toString().trim().isEmpty() && modelloBasePrinter.needIp()) {
                MessageController.generateMessage(getContext(), cassiere, DialogType.WARNING,"Inserire un ip valido!");
                return;
            }
            new TestPrinterWorker(getActivity(), modelloBasePrinter, ip.getText().toString().trim(),
                    spinBeep.getSelectedItemPosition() == 1, bluetoothPort).execute();
        }
    }

    public ModelloBasePrinter getPrinter() {
        // Returns null before the view is created.
        return spinTipo != null ? ModelloBasePrinter.getPrinter(getContext(), typePrinter, spinTipo.getSelectedItemPosition(), ao) : null;
    }

    public String getDescrizione() {
        return desc == null ? "" : desc.getText().toString().trim();
    }

    public String getIp() {
        return ip == null ? "" : ip.getText().toString().trim();
    }

    /**
     * Returns the model position, or 0 before the view exists. Reading position 1 also clears the
     * IP field as a side effect.
     */
    public int getTipo() {
        if (spinTipo == null) {
            return 0;
        }
        if (spinTipo.getSelectedItemPosition() == 1) {
            ip.setText("");
        }
        return spinTipo.getSelectedItemPosition();
    }

    /**
     * Before the view exists these getters return the form's default spinner positions.
     */
    public int getCopie() {
        return spinCopie == null ? 0 : spinCopie.getSelectedItemPosition();
    }

    public int getBeep() {
        return spinBeep == null ? 0 : spinBeep.getSelectedItemPosition();
    }

    public int getComDCR() {
        return spinnerComDCR == null ? 6 : spinnerComDCR.getSelectedItemPosition();
    }

    /**
     * Clears only the text fields and focuses the description; spinner selections stay as they
     * are.
     */
    public void resetParamiter() {
        if (desc != null) {
            desc.setText("");
        }
        if (desc != null) {
            desc.requestFocus();
        }
        if (ip != null) {
            ip.setText("");
        }
    }

    /**
     * Position 1 means grouping is on, matching how a loaded record sets it.
     */
    public int getRaggruppaMovimenti() {
        return spinRaggruppa == null ? 0 : spinRaggruppa.getSelectedItemPosition();
    }

}
