/*
 * Tab for configuring a Dojo payment terminal from an API key, an optional reseller id and a
 * terminal picked through AssociaTerminaleDojoWorker. The terminal's id, TID and status are held
 * in fields. A text watcher on the key clears them whenever the key text changes, so a saved
 * terminal always belongs to the key it was associated with. save requires a key and a TID and
 * builds a DojoCF, or returns null after showing a message.
 */
package it.obvedor.wycash.fragments.configuration.pos;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;

import it.brasabex.eletronicpayment.dojo.models.TerminalDojo;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.interfaces.IPosCreate;
import it.obvedor.wycash.models.modelli.ModelloPos;
import it.obvedor.wycash.models.pos.DojoCF;
import it.obvedor.wycash.utils.MessageException;
import it.obvedor.wycash.workers.eletronicpayment.dojo.AssociaTerminaleDojoWorker;

import org.apache.commons.lang3.StringUtils;

public class CFPTabDOJO extends IPosCreate<DojoCF> {
    private AppCompatEditText edtApiKeyDojo, termiTID, resellerId;
    private AppCompatButton btAssociaTerminale;
    private AppCompatSpinner spinnerCopieRicevutePos;

    private final DojoCF epay;
    private TerminalDojo terminalDojo;
    /**
     * Terminal id and status come from the stored configuration or from the last association. A
     * key change sets them to "".
     */
    private String terminalId, status;

    public CFPTabDOJO(DojoCF epay) {
        this.epay = epay;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pos_tab_dojo, container, false);
        bindView(view);

        // A changed API key invalidates the associated terminal
        edtApiKeyDojo.addTextChangedListener(new TextWatcher() {
            String oldApi;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // Captures the text before each edit so afterTextChanged can tell whether the key
                // really changed.
                oldApi = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                btAssociaTerminale.setEnabled(!editable.toString().isEmpty());
                // Any change clears the associated terminal. Loading a stored key also fires this,
                // because the old text is empty. That is why the stored TID, id and status are set
                // after the key below.
                if (!oldApi.contentEquals(editable.toString())) {
                    termiTID.setText("");
                    terminalDojo = null;
                    status = "";
                    terminalId = "";
                }
            }
        });

        if (epay != null) {
            edtApiKeyDojo.setText(epay.getApiKey());
            termiTID.setText(epay.getTerminalTID());
            terminalId = epay.getTerminalId();
            resellerId.setText(epay.getResellerId());
            status = epay.getTerminalStatus();
            spinnerCopieRicevutePos.setSelection(epay.getCopie());
        }

        // Sets the initial enabled state, because the watcher only updates the button on later
        // edits.
        btAssociaTerminale.setEnabled(!edtApiKeyDojo.getText().toString().isEmpty());
        btAssociaTerminale.setOnClickListener(view1 -> {
            String api = edtApiKeyDojo.getText().toString();
            String reseId = resellerId.getText().toString();
            // Builds a temporary DojoCF holding only the typed key and reseller id, for the worker
            // to use during association.
            DojoCF dojoCF = new DojoCF(0, ModelloPos.DOJO, "asd", 0, 0, api, "", "", "", reseId);
            // A null terminal from the worker leaves the current association unchanged. A non-null
            // one replaces the id, TID and status.
            new AssociaTerminaleDojoWorker(getContext(), dojoCF, terminalDojo -> {
                if (terminalDojo != null) {
                    this.terminalDojo = terminalDojo;
                    terminalId = terminalDojo.getId();
                    termiTID.setText(terminalDojo.getTId());
                    status = terminalDojo.getStatus();
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        });

        return view;
    }

    protected void bindView(View view) {
        edtApiKeyDojo = view.findViewById(R.id.edtApiKeyDojo);
        termiTID = view.findViewById(R.id.termiTID);
        resellerId = view.findViewById(R.id.resellerId);
        btAssociaTerminale = view.findViewById(R.id.btAssociaTerminale);
        spinnerCopieRicevutePos = view.findViewById(R.id.spinnerCopieRicevutePos);
    }

    @Override
    public DojoCF save(ModelloPos modelPos, String descrizionePos, int iconId) {
        try {
            int id = epay == null ? 0 : epay.getId();
            String tid = termiTID.getText().toString();
            String api = edtApiKeyDojo.getText().toString();
            int copie = spinnerCopieRicevutePos.getSelectedItemPosition();
            String reseID = resellerId.getText().toString();

            if (StringUtils.isEmpty(api))
                throw new MessageException("E' necessario inserire un Api key valida!", DialogType.WARNING);
            // A TID is present only after an association or a load that the key has not
            // invalidated since, so this check requires a valid terminal.
            if (StringUtils.isEmpty(tid))
                throw new MessageException("E' necessario selezionare un termiale!", DialogType.WARNING);

            return new DojoCF(id, modelPos, descrizionePos, copie, iconId, api, terminalId, tid, status, reseID);
        } catch (MessageException e) {
            MessageController.generateMessage(getContext(), e.getDialogType(), e.getMessage());
        } catch (Exception e) {
            MessageController.generateMessage(getContext(), DialogType.ERROR, "Si è verificata un'eccezione!\n" + e.getMessage());
        }
        return null;
    }
}
