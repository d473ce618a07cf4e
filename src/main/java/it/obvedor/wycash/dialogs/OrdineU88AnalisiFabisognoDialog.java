/*
 * Shows a dialog that collects a date range and a minimum sales value, then generates a tobacco
 * order for the header idTestata on a background thread. U88Worker calls
 * DBHandler.generateOrdineU88 and stores the list in the dialog's ordineTabacchis field, which the
 * caller reads through getOrdineTabacchis. The worker reports its outcome as a code: 0 closes the
 * dialog, -4 reports no sales in the period, and -2 reports an error. Closing with the close
 * button nulls the list.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatEditText;

import it.brasabex.guielementlibrary.DataTimePicker;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.OrdineTabacchi;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;
import java.util.Calendar;

public class OrdineU88AnalisiFabisognoDialog extends BasicDialog {

    private DBHandler dbHandler;
    /**
     * Written by the worker's background thread, cleared on close, and exposed through
     * getOrdineTabacchis.
     */
    private ArrayList<OrdineTabacchi> ordineTabacchis;
    private ImageButton close, apply;
    private DataTimePicker fromDate, toDate;
    private AppCompatEditText edtMinVen;
    /**
     * Header id forwarded unchanged to the order-generation query.
     */
    private final int idTestata;

    public OrdineU88AnalisiFabisognoDialog(Context context, int idTestata) {
        super(context);
        this.idTestata = idTestata;
        dbHandler = DBHandler.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState, R.layout.dialog_ordine_u88analisi);

        // Both ends of the range default to the current date.
        fromDate.setData(Calendar.getInstance().getTime());
        toDate.setData(Calendar.getInstance().getTime());

        View.OnClickListener clickListener = v -> {
            switch (v.getId()) {
                case R.id.close:
                    // Nulling the list before dismiss lets the caller tell a close apart from a
                    // completed generation.
                    ordineTabacchis = null;
                    dismiss();
                    break;
                case R.id.apply:
                    // An empty field is rejected before parsing.
                    if(edtMinVen.getText().toString() == null || edtMinVen.getText().toString().isEmpty())
                        MessageController.generateMessage(getMContext(), null, DialogType.WARNING, "Inserire un valore minimo di scontrino", null);
                    else{
                        int minVen;
                        try {
                            // Non-integer input such as "2.5" or "abc" throws. The same warning is
                            // shown, and the break leaves the switch without starting the worker.
                            minVen = Integer.parseInt(edtMinVen.getText().toString());
                        } catch (NumberFormatException e) {
                            MessageController.generateMessage(getMContext(), null, DialogType.WARNING, "Inserire un valore minimo di scontrino", null);
                            break;
                        }
                        // Both dates are passed in the international format expected by the
                        // generation query.
                        U88Worker worker = new U88Worker(getMContext(), fromDate.getDataInternational(), toDate.getDataInternational(), minVen);
                        worker.execute();
                    }
                    break;
            }
        };

        close.setOnClickListener(clickListener);
        apply.setOnClickListener(clickListener);
    }

    @Override
    protected void bindView() {
        close = findViewById(R.id.close);
        apply = findViewById(R.id.apply);
        fromDate = findViewById(R.id.fromDate);
        toDate = findViewById(R.id.toDate);
        edtMinVen = findViewById(R.id.edtMinVenditaNumero);
    }

    public ArrayList<OrdineTabacchi> getOrdineTabacchis(){
        return ordineTabacchis;
    }

    /**
     * AsyncTask whose integer result codes drive onPostExecute. A progress dialog is shown for the
     * duration of the work.
     */
    private class U88Worker extends AsyncTask<Void, Integer, Integer> {
        private final Context mContext;
        private final String fromDate, toDate;
        private final int minValue;
        private CustomProgressDialog progressDialog;

        public U88Worker(Context context, String fromDate, String toDate, int minValue){
            mContext = context;
            this.fromDate = fromDate;
            this.toDate = toDate;
            this.minValue = minValue;

        }

        @Override
        protected void onPreExecute() {
            // Created and shown on the UI thread before doInBackground starts.
            progressDialog = new CustomProgressDialog(mContext);
            progressDialog.setTitle("Attendere");
            progressDialog.setMessage("Generazione ordine in corso ...");
            progressDialog.show();
        }

        @Override
        public Integer doInBackground (Void ... params){
            try {
                // Assigns the outer dialog's field directly from the background thread. An empty
                // result returns -4, and the field still holds the empty list.
                ordineTabacchis = dbHandler.generateOrdineU88(fromDate, toDate, minValue, idTestata);
                if (ordineTabacchis.isEmpty())
                    return -4;
                return 0;
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
            return -2;
        }

        @Override
        protected void onPostExecute(Integer result) {

            // The progress dialog is closed before any message is shown.
            if(progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            switch (result) {
                // Only success dismisses the dialog. The -4 and -2 cases leave it open so the
                // range or minimum can be changed and retried.
                case 0:
                    dismiss();
                    break;
                case -4:
                    MessageController.generateMessage(mContext, null, DialogType.INFO, "Non sono presenti vendite nel periodo selezionato", null);
                    break;
                case -2:
                    MessageController.generateMessage(mContext, null, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
                    break;

                default:
                    break;
            }
        }
    }
}
