/*
 * Collects the reference to an earlier sale for a refund, then looks that sale up on a background
 * task before the dialog closes. When the configuration reports isXml70, the manual-entry panel is
 * hidden in favour of the refund-reference panel, and the refund type comes from the spinner.
 * Otherwise the typed fields are validated and the type is fixed to commercial document. If the
 * sale is found and the type is commercial document, a details dialog lets the user pick rows,
 * which become resi. If not, a ManualRefund is built from the typed fields. Callers read getResi
 * and getManualRefund once the dialog has been dismissed.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;

import it.brasabex.guielementlibrary.DataTimePicker;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.ManualRefund;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.models.vendita.VenbanRow;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class ManualRefundDialog extends BasicDialog {

    private final DBHandler dbHandler;
    private final Configuration configuration;
    private ArrayList<VenbanRow> resi;
    private ManualRefund manualRefund;
    // UI
    private AppCompatSpinner spinnerTipoReso;
    private AppCompatEditText editMatricolaFiscale, editChiusuraFiscale, editNumeroDocumento;
    private DataTimePicker dataDocumento;
    private ImageButton apply, close;
    private LinearLayout llManualRefund, llRiferimentoReso;

    public ManualRefundDialog(Context context) {
        super(context);
        dbHandler = DBHandler.getInstance(context);
        configuration = WycashApplication.getCf(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_reso_manuale);

        View.OnClickListener onClickListener = v -> {
            switch (v.getId()) {
                case R.id.apply:
                    // These three checks run only while the manual panel is visible, so in isXml70
                    // mode the fields may be left empty. The serial number must trim to exactly 11
                    // characters.
                    if (llManualRefund.getVisibility() == View.VISIBLE && editMatricolaFiscale.getText().toString().trim().length() != 11) {
                        MessageController.generateMessage(getMContext(), null, DialogType.INFO, "Inserire una Matricola Stampante Fiscale valida!", null);
                        return;
                    }
                    if (llManualRefund.getVisibility() == View.VISIBLE && StringUtils.isEmpty(editChiusuraFiscale.getText().toString().trim())) {
                        MessageController.generateMessage(getMContext(), null, DialogType.INFO, "Digitare un Numero di Chiusura Fiscale valido!", null);
                        return;
                    }
                    if (llManualRefund.getVisibility() == View.VISIBLE && StringUtils.isEmpty(editNumeroDocumento.getText().toString().trim())) {
                        MessageController.generateMessage(getMContext(), null, DialogType.INFO, "Digitare un Numero Documento Vendita valido!", null);
                        return;
                    }
                    // The apply path never dismisses here; the worker closes the dialog when it
                    // finishes. The refund type is the commercial-document ordinal when the manual
                    // panel shows. Otherwise it is the spinner position plus one, so the first
                    // entry (position 0) gives 1.
                    new CheckVenbanWorker(
                            getMContext(),
                            editMatricolaFiscale.getText().toString().trim().toUpperCase(Locale.getDefault()),
                            dataDocumento.getDataFormatted(),
                            editChiusuraFiscale.getText().toString().trim(),
                            editNumeroDocumento.getText().toString().trim(),
                            llManualRefund.getVisibility() == View.VISIBLE ?
                                    ManualRefund.TIPO_RESO.DOCUMENTO_COMMERCIALE.ordinal() :
                                    spinnerTipoReso.getSelectedItemPosition() + 1
                    ).execute();
                    break;
                case R.id.close:
                    // Closing clears manualRefund but leaves resi as it was, including any value
                    // set through setResi.
                    manualRefund = null;
                    dismiss();
                    break;
            }
        };
        apply.setOnClickListener(onClickListener);
        close.setOnClickListener(onClickListener);
        // The document date defaults to the current moment.
        dataDocumento.setData(Calendar.getInstance().getTime());
        if (configuration.isXml70()) {
            llRiferimentoReso.setVisibility(View.VISIBLE);
            llManualRefund.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindView() {
        spinnerTipoReso = findViewById(R.id.spinnerTipoReso);
        editMatricolaFiscale = findViewById(R.id.matricolaFiscale);
        editChiusuraFiscale = findViewById(R.id.chiusuraFiscale);
        dataDocumento = findViewById(R.id.dataFiscale);
        editNumeroDocumento = findViewById(R.id.numeroDocumento);
        llManualRefund = findViewById(R.id.llManualRefund);
        llRiferimentoReso = findViewById(R.id.llRiferimentoReso);
        apply = findViewById(R.id.apply);
        close = findViewById(R.id.close);
    }

    public ArrayList<VenbanRow> getResi() {
        return resi;
    }

    public void setResi(ArrayList<VenbanRow> resi) {
        this.resi = resi;
    }

    public ManualRefund getManualRefund() {
        return manualRefund;
    }

    /**
     * Runs the sale lookup off the UI thread. It yields a Venban when the sale is found, -4 to
     * fall back to a manual refund, or -2 after an exception.
     */
    private class CheckVenbanWorker extends AsyncTask<Void, Integer, Object> {

        private final Context mContext;
        private final String matricola, data, zClosure, numero;
        private final int tipoReso;

        // Progress Dialog
        private CustomProgressDialog pd;

        public CheckVenbanWorker(Context mContext, String matricola, String data, String zClosure, String numero, int tipoReso) {
            this.mContext = mContext;
            this.matricola = matricola;
            this.data = data;
            this.zClosure = zClosure;
            this.numero = numero;
            this.tipoReso = tipoReso;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Init Progress Dialog
            pd = new CustomProgressDialog(mContext);
            pd.setTitle("Attendere");
            pd.setMessage("Ricerca Scontrino Vendita in corso ...");
            pd.show();
        }

        @Override
        protected Object doInBackground(Void... voids) {
            try {
                Venban venban = dbHandler.getVenbanByManualRefund(matricola, data, numero, zClosure);
                // Gives -4 when no sale matches. It also gives -4 when a sale is found but the
                // refund type is not commercial document, so both cases end in a manual refund
                // record.
                if (venban == null || tipoReso != ManualRefund.TIPO_RESO.DOCUMENTO_COMMERCIALE.ordinal()) {
                    return -4;
                } else {
                    return venban;
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
            // Reached only when the lookup threw, after the exception has been logged.
            return -2;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The progress dialog is closed before any outcome is handled, including the error
            // branch.
            if (pd.isShowing()) {
                pd.dismiss();
            }
            if (result instanceof Venban) {
                MovimentoDettagliDialog movimentoDettagliDialog = new MovimentoDettagliDialog(mContext, (Venban) result, false);
                // Only once the details dialog closes does this dialog copy the chosen rows, clear
                // manualRefund and dismiss itself. The caller's dismiss listener therefore sees
                // the rows.
                movimentoDettagliDialog.setOnDismissListener(dialog -> {
                    resi = movimentoDettagliDialog.getResi();
                    manualRefund = null;
                    dismiss();
                });
                movimentoDettagliDialog.show();
            } else if (((int) result) == -4) {
                resi = null;
                // Closure and document numbers left empty, as allowed in isXml70 mode, are stored
                // as 0. The serial number is upper-cased with the default locale, as it was for
                // the lookup.
                manualRefund = new ManualRefund(editMatricolaFiscale.getText().toString().toUpperCase(Locale.getDefault()),
                        !StringUtils.isEmpty(editChiusuraFiscale.getText().toString().trim()) ? Integer.parseInt(editChiusuraFiscale.getText().toString().trim()) : 0,
                        dataDocumento.getDataFormatted(),
                        !StringUtils.isEmpty(editNumeroDocumento.getText().toString().trim()) ? Integer.parseInt(editNumeroDocumento.getText().toString().trim()) : 0,
                        tipoReso);
                dismiss();
            } else {
                // For -2 the dialog stays open, so the user can press apply again.
                MessageController.generateMessage(mContext, null, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
            }
        }
    }
}
