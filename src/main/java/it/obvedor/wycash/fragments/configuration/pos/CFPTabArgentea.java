/*
 * Tab for configuring an Argentea payment terminal, with an optional SatisPay section shown by a
 * switch. The switch listener is attached before stored values are loaded, so loading a SatisPay
 * setup also makes its section visible. save validates the fields, builds an ArgenteaCF, and
 * returns null after showing a message when validation fails.
 */
package it.obvedor.wycash.fragments.configuration.pos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;

import com.google.android.flexbox.FlexboxLayout;

import it.brasabex.guielementlibrary.SwitchView;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.interfaces.IPosCreate;
import it.obvedor.wycash.models.modelli.ModelloPos;
import it.obvedor.wycash.models.pos.ArgenteaCF;
import it.obvedor.wycash.utils.MessageException;

public class CFPTabArgentea extends IPosCreate<ArgenteaCF> {

    /**
     * Configuration being edited; null when creating a new one. The id passed to the new
     * ArgenteaCF comes from it.
     */
    private final ArgenteaCF argenteaCF;
    private AppCompatSpinner spinnerCopieRicevutePagamentiElettronici, spinnerCopieRicevuteSatisPay;
    private AppCompatEditText editIPRouterSatis, editPortaSatis, editRUPPSatis, editIpAddressPagamentiElettronici, editPortaPagamentiElettronici;
    private SwitchView swtSatisPay;
    private FlexboxLayout llSatisPay;

    public CFPTabArgentea(ArgenteaCF argenteaCF) {
        this.argenteaCF = argenteaCF;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pos_tab_argentea, container, false);
        bindView(view);

        // The SatisPay section starts hidden. Only the switch listener shows it.
        llSatisPay.setVisibility(View.GONE);
        swtSatisPay.setOnCheckedChangeListener((v, b) -> {
            llSatisPay.setVisibility(b ? View.VISIBLE : View.GONE);
            // Switching SatisPay off resets its fields: router IP and RUPP are emptied, the port
            // becomes "0" and copies go to position 0. save ignores these fields while the switch
            // is off.
            if (!b) {
                editIPRouterSatis.setText("");
                editPortaSatis.setText("0");
                editRUPPSatis.setText("");
                spinnerCopieRicevuteSatisPay.setSelection(0);
            }
        });

        if (argenteaCF != null) {
            editIpAddressPagamentiElettronici.setText(argenteaCF.getIp());
            spinnerCopieRicevutePagamentiElettronici.setSelection(argenteaCF.getCopie());
            editPortaPagamentiElettronici.setText(String.valueOf(argenteaCF.getPorta()));

            // A stored configuration counts as using SatisPay exactly when its router IP is
            // non-empty. setChecked fires the listener and shows the section before the fields are
            // filled.
            if (!argenteaCF.getIpRouter().isEmpty()) {
                swtSatisPay.setChecked(true);
                editIPRouterSatis.setText(argenteaCF.getIpRouter());
                editPortaSatis.setText(String.valueOf(argenteaCF.getPortaRouter()));
                editRUPPSatis.setText(argenteaCF.getRupp());
                spinnerCopieRicevuteSatisPay.setSelection(argenteaCF.getCopieSatispay());
            }
        }
        return view;
    }

    protected void bindView(View view) {
        spinnerCopieRicevutePagamentiElettronici = view.findViewById(R.id.spinnerCopieRicevutePagamentiElettronici);
        editIpAddressPagamentiElettronici = view.findViewById(R.id.editIpAddressPagamentiElettronici);
        editPortaPagamentiElettronici = view.findViewById(R.id.editPortaPagamentiElettronici);
        llSatisPay = view.findViewById(R.id.llSatisPay);
        swtSatisPay = view.findViewById(R.id.swtSatisPay);
        editIPRouterSatis = view.findViewById(R.id.editIpAddressSatisPay);
        editPortaSatis = view.findViewById(R.id.editPortaSatisPay);
        editRUPPSatis = view.findViewById(R.id.edtRuppSatispay);
        spinnerCopieRicevuteSatisPay = view.findViewById(R.id.spinnerCopieRicevuteSatis);
    }

    @Override
    public ArgenteaCF save(ModelloPos modelPos, String descrizionePos, int iconId) {
        try {
            int id = argenteaCF == null ? 0 : argenteaCF.getId();

            String ip = editIpAddressPagamentiElettronici.getText().toString().trim();
            if (ip.isEmpty())
                throw new MessageException("L'indirizzo IP non può essere vuoto");

            // parseInt throws on an empty or non-numeric port. The general catch turns that into
            // an error message, and the method returns null.
            int porta = Integer.parseInt(editPortaPagamentiElettronici.getText().toString().trim());
            if (porta == 0)
                throw new MessageException("La porta non può essere 0");

            int copiePos = spinnerCopieRicevutePagamentiElettronici.getSelectedItemPosition();
            // Defaults saved when SatisPay is off: empty router IP and RUPP, with port and copies
            // at 0.
            String ipRouter = "", rupp = "";
            int portaR = 0, copieSatis = 0;

            if (swtSatisPay.isChecked()) {
                ipRouter = editIPRouterSatis.getText().toString().trim();
                if (ipRouter.isEmpty())
                    throw new MessageException("L'indirizzo IP del router non può essere vuoto");

                // Same parse rule as the main port. A blank router port is reported as an
                // exception rather than as the "cannot be 0" warning.
                portaR = Integer.parseInt(editPortaSatis.getText().toString().trim());
                if (portaR == 0)
                    throw new MessageException("La porta del router non può essere 0");

                rupp = editRUPPSatis.getText().toString().trim();
                if (rupp.isEmpty())
                    throw new MessageException("Il RUPP non può essere vuoto");

                copieSatis = spinnerCopieRicevuteSatisPay.getSelectedItemPosition();
            }

            // Copy counts are spinner positions, matching the setSelection calls used when
            // loading.
            return new ArgenteaCF(id, modelPos, descrizionePos, ip, porta, copiePos, ipRouter, portaR, rupp, copieSatis, iconId);
        } catch (MessageException e) {
            MessageController.generateMessage(getContext(), e.getDialogType(), e.getMessage());
        } catch (Exception e) {
            MessageController.generateMessage(getContext(), DialogType.ERROR, "Si è verificata un'eccezione!\n" + e.getMessage());
        }
        return null;
    }
}
