/*
 * Lets the user reprint fiscal closures from an Axon fiscal printer, selected either by closure
 * number or by date. A radio group switches between the number field and the date picker and keeps
 * the isData flag in step with whichever input is shown. Pressing print builds a command name and
 * filter string and hands them to StampaChiusuraWorker. The worker sends them to the printer off
 * the UI thread and reports the printer status back as a message.
 */
package it.obvedor.wycash.dialogs.fiscal;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import it.brasabex.guielementlibrary.DataTimePicker;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.printers.axon.AxonPrinter;

import java.util.Calendar;

/**
 * Holds the printer model used to build each AxonPrinter, and the views bound in bindView.
 */
class RistampaChiusureFiscaliDialog extends BasicDialog {

    //Modelli
    private final ModelPrinter modelloFiscale;

    //View
    private AppCompatButton btStampa;
    private RadioGroup radioTipoRicerca;
    private AppCompatEditText edtChiusura;
    private DataTimePicker txtData;
    /**
     * True when the search is by date. Set false in onCreate to match the number field being
     * visible at start.
     */
    private boolean isData;
    private LinearLayout llNumeroChiusura;

    public RistampaChiusureFiscaliDialog(Context context, ModelPrinter modelloFiscale) {
        super(context);
        this.modelloFiscale = modelloFiscale;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view fields used from here on are assigned in bindView.
        super.onCreate(savedInstanceState, R.layout.dialog_stampa_chiusura_fiscale);
        // The date picker starts hidden and preset to the current time, so switching to date mode
        // shows today by default.
        txtData.setVisibility(View.GONE);
        Calendar cal = Calendar.getInstance();
        txtData.setData(cal.getTime());
        btStampa.setOnClickListener(view -> {
            String filtro;
            String comando;
            if (isData) {
                // Reformats the picked date into the printer's six-digit form, two digits each for
                // day, month and year.
                filtro = DateController.traduceDate(txtData.getDataInternational(), DateController.getInternationalPatternData().toPattern(), "ddMMyy");
                comando = "RCFDATA";
            } else {
                // An input of "0" or "-3" gives num <= 0 and stops here with a warning; "12" sends
                // RCFNUM with filter "12".
                int num = Utils.zeroIfNullOrEmptyToInt(edtChiusura.getText().toString());
                if (num <= 0) {
                    MessageController.generateMessage(getMContext(), DialogType.WARNING, "Inserire un valore maggiore di 0");
                    return;
                }
                filtro = String.valueOf(num);
                comando = "RCFNUM";
            }
            new StampaChiusuraWorker(getMContext(), comando, filtro).execute();
        });
        isData = false;
        // Any checked id other than rdData counts as number mode, so the flag and the visible
        // input always agree.
        radioTipoRicerca.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rdData) {
                isData = true;
                txtData.setVisibility(View.VISIBLE);
                llNumeroChiusura.setVisibility(View.GONE);
            } else {
                isData = false;
                txtData.setVisibility(View.GONE);
                llNumeroChiusura.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void bindView() {
        btStampa = findViewById(R.id.btStampa);
        radioTipoRicerca = findViewById(R.id.radioTipoRicerca);
        edtChiusura = findViewById(R.id.edtNumeroChiusura);
        txtData = findViewById(R.id.txtSearchData);
        llNumeroChiusura = findViewById(R.id.llNumeroChiusura);
        findViewById(R.id.close).setOnClickListener(view -> dismiss());
    }

    /**
     * Runs one fiscal command with its filter and reports the reply status; on success, dismissing
     * the message also closes the reprint dialog.
     */
    protected class StampaChiusuraWorker extends AsyncTask<Void, Integer, AxonMicrelecReplyPacketData> {
        private final Context mContext;
        private final String filtro;
        private final String tipoComando;
        private CustomProgressDialog pd;

        public StampaChiusuraWorker(Context mContext, String tipoComando, String filtro) {
            this.mContext = mContext;
            this.filtro = filtro;
            this.tipoComando = tipoComando;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.operazione_incorso);
            pd.show();
        }

        @Override
        protected AxonMicrelecReplyPacketData doInBackground(Void... params) {
            // A new AxonPrinter is built for each command from the dialog's printer model.
            return new AxonPrinter(mContext, modelloFiscale).sendCommandFiscale(tipoComando, filtro);
        }

        @Override
        public void onPostExecute(AxonMicrelecReplyPacketData result) {
            if (pd.isShowing())
                pd.dismiss();
            // Status 0 means the printer accepted the command; any other status is turned into
            // error text by AxonMicrelecReplyPacketData.getErrors.
            if (result.getStatus() == 0) {
                MessageController.generateMessage(mContext, null, DialogType.SUCCESS, "Stampa effettuata correttamente", (View.OnClickListener) view -> RistampaChiusureFiscaliDialog.this.dismiss());
            } else {
                MessageController.generateMessage(mContext, null, DialogType.ERROR, AxonMicrelecReplyPacketData.getErrors(result.getStatus()), null);
            }
        }
    }
}
