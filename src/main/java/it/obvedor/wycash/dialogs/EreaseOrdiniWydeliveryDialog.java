/*
 * Lets the user choose a type, a state and a date range, then permanently deletes the matching
 * Wydelivery orders after a confirmation. Both date pickers start on today's date. On confirm, the
 * current selections are built into a FilterItemOrdiniWydelivery and passed to
 * EreaseOrdiniWydeliveryWorker. That task runs deleteOrdiniWydelivery in the background behind a
 * progress dialog. It reports the deleted count and closes the dialog, or shows a warning and
 * leaves the dialog open.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatSpinner;

import it.brasabex.guielementlibrary.DataTimePicker;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.filter.FilterItemOrdiniWydelivery;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.Calendar;

public class EreaseOrdiniWydeliveryDialog extends BasicDialog {
    private ImageButton apply, close;
    private AppCompatSpinner spinnerTipo, spinnerStato;
    private DataTimePicker fromDate, toDate;

    public EreaseOrdiniWydeliveryDialog(Context mContext) {
        super(mContext);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_erease_ordini_wydelivery);
        //set data
        fromDate.setData(Calendar.getInstance().getTime());
        toDate.setData(Calendar.getInstance().getTime());

        View.OnClickListener clickAction = view -> {
            switch (view.getId()) {
                case R.id.close:
                    dismiss();
                    break;
                case R.id.apply:
                    ConfirmDialog confirmDialog = new ConfirmDialog(getMContext());
                    confirmDialog.setTitle("Attenzione");
                    confirmDialog.setSubtitle("Proseguendo tutti gli ordini Wydelivery che appartengono al filtro di ricerca applicato verranno eliminati in maniera definitiva.\nProseguire ?");
                    // The filter is built when the confirmation is accepted, not when apply is
                    // pressed. Spinner positions are passed as plain indices next to the fixed
                    // values 0L, 0, false and "".
                    confirmDialog.setPositiveButton("Si,prosegui", view1 -> new EreaseOrdiniWydeliveryWorker(getMContext(),
                            new FilterItemOrdiniWydelivery(0L, spinnerTipo.getSelectedItemPosition(), 0, spinnerStato.getSelectedItemPosition(),
                                    fromDate.getDataInternational(), toDate.getDataInternational(), false, "")).execute());
                    confirmDialog.setNegativeButton("Annulla", null);
                    confirmDialog.show();
                    break;
            }
        };
        close.setOnClickListener(clickAction);
        apply.setOnClickListener(clickAction);
    }

    @Override
    protected void bindView() {
        close = findViewById(R.id.close);
        apply = findViewById(R.id.apply);
        fromDate = findViewById(R.id.dataOrdineFrom);
        toDate = findViewById(R.id.dataOrdineTo);
        spinnerStato = findViewById(R.id.spinnerStato);
        spinnerTipo = findViewById(R.id.spinnerTipo);
    }

    /**
     * Returns the number of deleted orders, or -1 when the deletion threw.
     */
    private class EreaseOrdiniWydeliveryWorker extends AsyncTask<Void, Integer, Integer> {
        private CustomProgressDialog pd;
        private final Context mContext;
        private final FilterItemOrdiniWydelivery filterItemOrdiniWydelivery;

        public EreaseOrdiniWydeliveryWorker(Context mContext, FilterItemOrdiniWydelivery filterItemOrdiniWydelivery) {
            this.mContext = mContext;
            this.filterItemOrdiniWydelivery = filterItemOrdiniWydelivery;
        }

        @Override
        public void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle("Attendere");
            pd.setMessage("Rimozione Ordini Wydelivery in corso ...");
            pd.show();
        }

        @Override
        public Integer doInBackground(Void... voids) {
            try {
                return DBHandler.getInstance(mContext).deleteOrdiniWydelivery(filterItemOrdiniWydelivery);
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
            // Reached only from the catch, so -1 marks failure.
            return -1;
        }

        @Override
        public void onPostExecute(Integer result) {
            if (pd.isShowing()) {
                pd.dismiss();
            }
            // Any count other than -1, zero included, counts as success and closes the outer
            // dialog. An error keeps it open so the filter can be retried.
            if (result != -1) {
                MessageController.generateMessage(mContext, DialogType.SUCCESS, (result + " ordini Wydelivery eliminati correttamente"));
                dismiss();
            } else {
                MessageController.generateMessage(mContext, DialogType.WARNING, "Si è verificato un errore. Riprovare.");
            }
        }
    }
}
