/*
 * Binds a VivaCf payment terminal setup to the form widgets inherited from CFSoftPos. updateValue
 * copies the held softPosCF into the fields, and save reads them back, checks them and builds a
 * new VivaCf. In both directions, spinner positions stand for enum ordinals or for the copy count,
 * so the spinner items must stay in the same order as those enums. save reports a problem in a
 * dialog and returns null instead of throwing.
 */
package it.obvedor.wycash.fragments.configuration.pos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.modelli.ModelloPos;
import it.obvedor.wycash.models.pos.SoftPosCF;
import it.obvedor.wycash.models.pos.VivaCf;
import it.obvedor.wycash.utils.MessageException;

import org.apache.commons.lang3.StringUtils;

public class CFViva extends CFSoftPos<VivaCf> {

    public CFViva(final VivaCf vivaCf) {
        super(vivaCf);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Does nothing when no configuration is held, so the form keeps its defaults. The device name
     * goes into the button tag so save can read it back, while the button text shows a placeholder
     * when no device is associated.
     */
    @Override
    protected void updateValue() {
        if (softPosCF != null) {
            spnTipoStart.setSelection(softPosCF.getTypePayment().ordinal());
            edtMerchantCode.setText(softPosCF.getMerchant());
            edtCodeNeg.setText(String.valueOf(softPosCF.getSaleCode()));
            spnCopieSoft.setSelection(softPosCF.getCopie());
            btAssociaDisp.setTag(softPosCF.getNameAssoced());
            btAssociaDisp.setText(softPosCF.getNameAssoced() == null ? "Nessuno" : softPosCF.getNameAssoced());
            spinTipoConnViva.setSelection(softPosCF.getTypeConnection().ordinal());
            ipAssDispositivo.setText(softPosCF.getIp());
        }
    }

    /**
     * Returns null when validation fails or anything throws, so the caller learns of the problem
     * only through the dialog shown here.
     */
    @Override
    public VivaCf save(final ModelloPos modelloPos, final String alias, final int idComputer) {
        try {
            // A new configuration gets id 0, and an edited one keeps its stored id.
            final int id = softPosCF == null ? 0 : softPosCF.getId();
            final String merchanCode = edtMerchantCode.getText().toString().trim();
            final int codNegozio = Utils.zeroIfNullOrEmptyToInt(edtCodeNeg.getText().toString().trim());
            // The copy count is the spinner position itself, matching updateValue, which selects
            // position getCopie().
            final int copie = spnCopieSoft.getSelectedItemPosition();
            final int typePayment = spnTipoStart.getSelectedItemPosition();
            final String dispositivo = btAssociaDisp.getTag() != null ? btAssociaDisp.getTag().toString() : null;
            final int typeConn = spinTipoConnViva.getSelectedItemPosition();
            final String ip = ipAssDispositivo.getText().toString().trim();
            if (StringUtils.isEmpty(merchanCode)) {
                throw new MessageException("E' necessario configurare un mernchat code valido!", DialogType.WARNING);
            }
            if (codNegozio == 0) {
                throw new MessageException("E' necessario configurare una negozio valido!", DialogType.WARNING);
            }
            // The chosen connection type decides which extra field is required: Bluetooth needs an
            // associated device, Wi-Fi needs an IP, and any other type needs neither.
            if (typeConn == SoftPosCF.TypeConnection.BLUETOOTH.ordinal() && StringUtils.isEmpty(dispositivo)) {
                throw new MessageException("E' necessario associare un dispositivo per il pagamento!", DialogType.WARNING);
            }
            if (typeConn == SoftPosCF.TypeConnection.WI_FI.ordinal() && StringUtils.isEmpty(ip)) {
                throw new MessageException("E' necessario inserire un ip per il pagamento !", DialogType.WARNING);
            }
            return new VivaCf(id, modelloPos, alias, dispositivo, typePayment, copie, codNegozio, merchanCode, typeConn, ip, idComputer);
        } catch (MessageException mes) {
            MessageController.generateMessage(getContext(), mes.getDialogType(), mes.getMessage());
        } catch (Exception e) {
            MessageController.generateMessage(getContext(), DialogType.ERROR, "Si è verificata un'eccezione!\n" + e.getMessage());
        }
        return null;
    }
}
