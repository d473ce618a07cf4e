/*
 * Splits a start-to-end time range into consecutive take-away slots of a fixed number of minutes
 * and saves each one through DBHandler. The single click listener first validates the range and
 * the interval. It then walks a Calendar from start to end, creating one FasceAsporto per step,
 * and collects the slots the database accepted. After dismissal getListfasceAsporto gives the
 * caller those slots, or null if the dialog was closed.
 */
package it.obvedor.wycash.dialogs.asporto;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatEditText;

import it.brasabex.guielementlibrary.DataTimePicker;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.FasceAsporto;
import it.obvedor.wycash.utils.DebugLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class CreaFasciaOrariaIntervalliDialog extends BasicDialog {
    private final DBHandler dbHandler;
    private AppCompatEditText edtIntervallo, edtQtyAsporto;
    private DataTimePicker txtOraFine, txtOraInizio;
    private ImageButton apply, close;
    /**
     * Slots saved by the last apply. Slots the database refused are not added.
     */
    private ArrayList<FasceAsporto> listfasceAsporto;

    public CreaFasciaOrariaIntervalliDialog(Context context) {
        super(context);
        dbHandler = DBHandler.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_crea_fascia_intervalli_asporto);
        View.OnClickListener onClickListener = view -> {
            try {
                switch (view.getId()) {
                    case R.id.apply:
                        String oraInzio = txtOraInizio.getDataInternational();
                        String oraFine = txtOraFine.getDataInternational();
                        // Times become comparable integers once the colon is dropped. For example,
                        // "08:00" gives 800 and "12:00" gives 1200. A start that is not earlier
                        // than the end is rejected.
                        int oraInizioInt = Integer.parseInt(oraInzio.replace(":", ""));
                        int oraFineInt = Integer.parseInt(oraFine.replace(":", ""));
                        if (oraInizioInt >= oraFineInt) {
                            MessageController.generateMessage(getMContext(), null, DialogType.WARNING, "Si è prega di selezionare una fascia oraria corretta", null);
                            return;
                        }

                        // An empty or non-numeric interval throws here and ends in the catch below
                        // with a generic error message.
                        int interval = Integer.parseInt(edtIntervallo.getText().toString());
                        if (interval < 5) {
                            MessageController.generateMessage(getMContext(), null, DialogType.WARNING, "E' possibile specificare un intervallo non minore di 5 minuti", null);
                            return;
                        }

                        int maxPzsOra = Utils.zeroIfNullOrEmptyToInt(edtQtyAsporto.getText().toString());
                        listfasceAsporto = new ArrayList<>();
                        Calendar dateStart = Calendar.getInstance();
                        Calendar dateStop = Calendar.getInstance();
                        // Both times are parsed with the same hour-and-minute pattern, so the loop
                        // compares two times of day on the same date.
                        dateStart.setTime(DateController.getInternationalPatterHourNoSec().parse(oraInzio));
                        dateStop.setTime(DateController.getInternationalPatterHourNoSec().parse(oraFine));

                        SimpleDateFormat dateFormat = DateController.getInternationalPatterHourNoSec();
                        // Each pass covers interval minutes and includes its end minute. For 09:00
                        // to 10:00 in 30-minute steps it makes 09:00–09:29 and 09:30–09:59; the
                        // cursor then reaches 10:00 and the loop ends.
                        while (dateStart.before(dateStop)) {
                            String start = dateFormat.format(dateStart.getTime());
                            dateStart.add(Calendar.MINUTE, interval - 1);
                            String stop = dateFormat.format(dateStart.getTime());
                            // A last step that runs past the end is cut back to the end time. For
                            // example, 09:00 to 10:00 in 25-minute steps gives 09:00–09:24,
                            // 09:25–09:49 and 09:50–10:00.
                            if (dateStart.after(dateStop)) {
                                stop = dateFormat.format(dateStop.getTime());
                            }
                            // The extra minute moves the cursor to the start of the next slot, so
                            // consecutive slots never share a minute.
                            dateStart.add(Calendar.MINUTE, 1);
                            FasceAsporto fa = new FasceAsporto(0, start, stop, maxPzsOra);
                            // A slot is kept only when createFasceAsporto returns 0. Refused slots
                            // are skipped without any message and the loop goes on.
                            if (dbHandler.createFasceAsporto(fa) == 0) {
                                listfasceAsporto.add(fa);
                            }
                        }
                        // The dialog closes once the loop finishes, however many slots were
                        // actually saved.
                        dismiss();
                        break;
                    case R.id.close:
                        listfasceAsporto = null;
                        dismiss();
                        break;
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                MessageController.generateMessage(getMContext(), null, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
            }
        };
        close.setOnClickListener(onClickListener);
        apply.setOnClickListener(onClickListener);
        txtOraInizio.setOnClickListener(onClickListener);
        txtOraFine.setOnClickListener(onClickListener);
    }

    @Override
    protected void bindView() {
        edtIntervallo = findViewById(R.id.edtIntervallo);
        edtQtyAsporto = findViewById(R.id.edtQtyAsporto);
        txtOraFine = findViewById(R.id.txtOraFine);
        txtOraInizio = findViewById(R.id.txtOraInizio);
        apply = findViewById(R.id.apply);
        close = findViewById(R.id.close);
    }

    public ArrayList<FasceAsporto> getListfasceAsporto() {
        return listfasceAsporto;
    }

}
