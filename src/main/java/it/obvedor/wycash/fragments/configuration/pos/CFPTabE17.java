/*
 * Configuration tab for an EPay17 payment terminal reached over the network. onCreateView inflates
 * the layout and bindView looks up the widgets; when an existing EPay17 was passed in, its IP,
 * port, cash-desk id, device id and copy count are copied into them. save reads the widgets back,
 * rejects an empty IP, a port of zero or an empty id field with a warning dialog, and otherwise
 * builds a new EPay17 that keeps the original id. The epay field is only read, never changed, so
 * edits live in the widgets until save runs, which must come after onCreateView.
 */
package it.obvedor.wycash.fragments.configuration.pos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.interfaces.IPosCreate;
import it.obvedor.wycash.models.modelli.ModelloPos;
import it.obvedor.wycash.models.pos.EPay17;
import it.obvedor.wycash.utils.MessageException;

import org.apache.commons.lang3.StringUtils;

public class CFPTabE17 extends IPosCreate<EPay17> {

    /**
     * Configuration being edited; null means a new terminal, which leaves the layout's default
     * widget values in place and makes save use id 0.
     */
    private final EPay17 epay;
    private AppCompatEditText editIpAddressPos;
    private AppCompatEditText editPortaPos;
    private AppCompatEditText edtIdDevice;
    private AppCompatEditText edtIdCassa;
    private AppCompatTextView lbInfo;
    private AppCompatSpinner spinnerCopieRicevutePos;

    public CFPTabE17(EPay17 eP) {
        this.epay = eP;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root =  inflater.inflate(R.layout.pos_tab_e17, container, false);

        bindView(root);

        if(epay != null) {
            editIpAddressPos.setText(epay.getIp());
            editPortaPos.setText(String.valueOf(epay.getPorta()));
            edtIdCassa.setText(epay.getIDcassa());
            edtIdDevice.setText(epay.getIDdev());
            // The stored copy count is used directly as the spinner position, so position 0 means
            // zero copies and the spinner entries must be ordered by count.
            spinnerCopieRicevutePos.setSelection(epay.getCopie());
        }

        lbInfo.setOnClickListener(view -> MessageController.generateMessage(getContext(), DialogType.INFO, "I parametri devono essere configurati nel pos bancario, indirizzo ip, porta,id device e id Cassa."));

        return root;
    }

    protected void bindView(View root) {
        editIpAddressPos = root.findViewById(R.id.editIpAddressPos);
        editPortaPos = root.findViewById(R.id.editPortaPos);
        edtIdDevice = root.findViewById(R.id.edtIdDevice);
        edtIdCassa = root.findViewById(R.id.edtIdCassa);
        lbInfo = root.findViewById(R.id.lbInfo);
        spinnerCopieRicevutePos = root.findViewById(R.id.spinnerCopieRicevutePos);
    }

    @Override
    public EPay17 save(ModelloPos modelloPos, String nomePos, int defaultPos) {
        try {
            // Reusing the existing id lets the caller update the stored record rather than add
            // another one; 0 marks a new terminal.
            int id = epay != null ? epay.getId() : 0;

            String ip = editIpAddressPos.getText().toString().trim();
            // An empty field becomes 0, so a blank port fails the zero check below rather than
            // reaching the model.
            int porta = Utils.zeroIfNullOrEmptyToInt(editPortaPos.getText().toString().trim());
            int numeroCopie = spinnerCopieRicevutePos.getSelectedItemPosition();
            String idCassa = edtIdCassa.getText().toString().trim();
            String idDevice = edtIdDevice.getText().toString().trim();

            if (StringUtils.isEmpty(ip))
                throw new MessageException("E' necessario configurare ip del pos!", DialogType.WARNING);

            if (porta == 0)
                throw new MessageException("E' necessario configurare una porta pos!", DialogType.WARNING);

            if (StringUtils.isEmpty(idCassa))
                throw new MessageException("E' necessario inserire un id Cassa!\nSe non presente inserire 00000000", DialogType.WARNING);

            if (StringUtils.isEmpty(idDevice))
                throw new MessageException("E' necessario inserire un id device!\nSe non presente inserire 00000000", DialogType.WARNING);

            return new EPay17(id, modelloPos, nomePos, ip, porta, numeroCopie, idCassa, idDevice,defaultPos);

        } catch (MessageException exception) {
            // A failed check shows its own message with its own severity, then falls through to
            // return null, which tells the caller nothing was saved.
            MessageController.generateMessage(getContext(), exception.getDialogType(), exception.getMessage());
        } catch (Exception e) {
            MessageController.generateMessage(getContext(), DialogType.ERROR, "Si è verificata un'eccezione!\n" + e.getMessage());
        }

        return null;
    }
}
