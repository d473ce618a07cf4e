/*
 * Lets the user pick a start time, an end time and an optional quantity, then saves them as one
 * take-away time slot through DBHandler. bindView fills the widget fields, and onCreate presets
 * them and wires them to a single click listener. Apply validates the range, builds a FasceAsporto
 * and stores it; close discards it. After dismissal the caller reads getFasceAsporto, which holds
 * the slot built by the last apply, or null after close.
 */
package it.obvedor.wycash.dialogs.asporto;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatEditText;

import it.brasabex.guielementlibrary.DataTimePicker;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.FasceAsporto;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.Calendar;

public class CreaFasciaOrariaDialog extends BasicDialog {
    private final DBHandler dbHandler;
    private DataTimePicker txtOraFine, txtOraInizio;
    private AppCompatEditText edtQtyAsporto;
    private ImageButton apply, close;
    /**
     * Slot built by the last apply. Close sets it back to null, so a caller can tell a cancelled
     * dialog from one where apply ran.
     */
    private FasceAsporto fasceAsporto;

    public CreaFasciaOrariaDialog(Context context) {
        super(context);
        dbHandler = DBHandler.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The widget fields are read on the very next lines, so this base call is expected to have
        // bound them through bindView by then.
        super.onCreate(savedInstanceState, R.layout.dialog_crea_fascia_asporto);
        // Both pickers start at the current time. Submitting them unchanged gives equal times,
        // which the order check below rejects.
        txtOraInizio.setData(Calendar.getInstance().getTime());
        txtOraFine.setData(Calendar.getInstance().getTime());
        View.OnClickListener onClickListener = view -> {
            try {
                switch (view.getId()) {
                    case R.id.apply:
                        try {
                            String oraInzio = txtOraInizio.getDataInternational();
                            String oraFine = txtOraFine.getDataInternational();
                            // Dropping the colon turns an hour string into a comparable number.
                            // For example, "09:30" becomes 930 and "14:00" becomes 1400, so 930 <
                            // 1400 passes. Equal or reversed times show a warning and keep the
                            // dialog open.
                            int oraInizioInt = Integer.parseInt(oraInzio.replace(":", ""));
                            int oraFineInt = Integer.parseInt(oraFine.replace(":", ""));
                            if (oraInizioInt >= oraFineInt) {
                                MessageController.generateMessage(getMContext(), null, DialogType.WARNING, "Si prega di selezionare una fascia oraria corretta!", null);
                                return;
                            }
                            // An empty quantity field becomes 0 instead of making the parse fail.
                            int maxPzsOra = Utils.zeroIfNullOrEmptyToInt(edtQtyAsporto.getText().toString());
                            // Id 0 is passed for a new row. The return code of createFasceAsporto
                            // picks the message, and only 0 closes the dialog; any other code
                            // leaves the dialog open.
                            fasceAsporto = new FasceAsporto(0, oraInzio, oraFine, maxPzsOra);
                            switch (dbHandler.createFasceAsporto(fasceAsporto)) {
                                case -2:
                                    MessageController.generateMessage(getMContext(), null, DialogType.ERROR, "Si è verificato un errore generico!", null);
                                    break;
                                case -9:
                                    MessageController.generateMessage(getMContext(), null, DialogType.WARNING, "La fascia oraria si sovrappone ad un'altra", null);
                                    break;
                                case -6:
                                    MessageController.generateMessage(getMContext(), null, DialogType.ERROR, "Errore durante la creazione della fascia", null);
                                    break;
                                case 0:
                                    dismiss();
                                    break;
                            }
                        } catch (Exception e) {
                            // Parse and database failures are logged and reported here, and the
                            // dialog stays open so the user can try again.
                            DebugLogger.getInstance().writeException(e);
                            MessageController.generateMessage(getMContext(), null, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
                            return;
                        }
                        break;
                    case R.id.close:
                        fasceAsporto = null;
                        dismiss();
                        break;
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                MessageController.generateMessage(getMContext(), DialogType.ERROR, "Si è verificato un errore");
            }
        };

        close.setOnClickListener(onClickListener);
        apply.setOnClickListener(onClickListener);
        txtOraInizio.setOnClickListener(onClickListener);
        txtOraFine.setOnClickListener(onClickListener);
    }

    @Override
    protected void bindView() {
        txtOraFine = findViewById(R.id.txtOraFine);
        txtOraInizio = findViewById(R.id.txtOraInizio);
        edtQtyAsporto = findViewById(R.id.edtQtyAsporto);
        apply = findViewById(R.id.apply);
        close = findViewById(R.id.close);
    }

    public FasceAsporto getFasceAsporto() {
        return fasceAsporto;
    }
}
