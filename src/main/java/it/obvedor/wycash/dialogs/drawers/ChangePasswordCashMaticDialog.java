/*
 * Asks for the old and new key of a CashMatic drawer, requires both to be exactly 24 characters,
 * and sends the change from a background task. The click listener validates the two fields and
 * starts CambiaPasswordWorker. The worker connects with the old key, calls updateChiaveMac with
 * the new one, and reports success or error on the UI thread. The shared password field carries
 * the outcome to callers through getNewPassword: the new key after success, and an empty string
 * after failure or closing.
 */
package it.obvedor.wycash.dialogs.drawers;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import it.brasabex.cashmaticalibray.protocol.CashMatic;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.loggers.drawers.CMProtocolLogger;
import it.obvedor.wycash.loggers.drawers.CashMaticLogger;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;

public class ChangePasswordCashMaticDialog extends BasicDialog {
    private ImageButton btClose;
    private AppCompatButton btProcedi;
    private AppCompatEditText edtNewPassword;
    private AppCompatEditText edtOldPassword;
    /**
     * Drawer address handed to the CashMatic connection the worker builds.
     */
    private final String ipCassetto;
    /**
     * Null until the dialog is closed or a worker runs; read by callers through getNewPassword.
     */
    private String password;
    private final Cassiere cassiere;

    public ChangePasswordCashMaticDialog(Context mContext, Cassiere cassiere, String ipCassetto) {
        super(mContext);
        this.cassiere = cassiere;
        this.ipCassetto = ipCassetto;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_cambia_pass_cashmatic);
        View.OnClickListener clickListener = v -> {

            switch (v.getId()){
                case R.id.btClose:
                    // An empty value tells getNewPassword callers that no key change was made.
                    password = "";
                    dismiss();
                    break;
                case R.id.btProcedi:
                    String pwd_out = edtOldPassword.getText().toString();
                    String pwd_in = edtNewPassword.getText().toString();
                    // The length rule is exact: a 23- or 25-character entry in either field only
                    // shows a warning, and no command is sent.
                    if(pwd_out.length() != 24 || pwd_in.length() != 24){
                        MessageController.generateMessage(getMContext(),cassiere,DialogType.WARNING,"Le passoword devono essere essattamente di 24 caratteri",null);
                    }else{
                        // Each click builds a fresh worker, because an AsyncTask instance can be
                        // executed only once.
                        new CambiaPasswordWorker(pwd_out,pwd_in).execute();
                    }
                    break;
            }
        };

        btClose.setOnClickListener(clickListener);
        btProcedi.setOnClickListener(clickListener);
    }

    @Override
    protected void bindView() {
        this.btClose = findViewById(R.id.btClose);
        this.btProcedi = findViewById(R.id.btProcedi);
        this.edtNewPassword = findViewById(R.id.edtNewPassword);
        this.edtOldPassword = findViewById(R.id.edtOldPassword);
    }

    /**
     * Meant to be read after the dialog is dismissed.
     */
    public String getNewPassword() {
        return password;
    }

    class CambiaPasswordWorker extends AsyncTask<Void, Void, Boolean> {

        private CashMatic cashMatic;
        private final String oldPassword;
        private final String newPassword;
        private CustomProgressDialog progressDialog;

        public CambiaPasswordWorker(String oldPassword, String newPassword) {
            this.oldPassword = oldPassword;
            this.newPassword = newPassword;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new CustomProgressDialog(getMContext());
            progressDialog.setTitle("Aggiornamento password");
            progressDialog.setMessage("Invio in corso del comando...");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            // The connection is opened with the old key, so the device must still accept that key
            // for the update to go through.
            cashMatic = new CashMatic(ipCassetto, oldPassword, CMProtocolLogger.getInstance(getMContext()));
            // Stored before the call; onPostExecute clears it again if the update did not succeed.
            password = newPassword;
            try {
                CashMaticLogger.getInstance(getMContext()).writeLog("CASSIERE : "+cassiere.getId()+" - CAMBIA PASSWORD");
                // Only a return of -16 counts as success; any other value, or any exception caught
                // below, yields false.
                return cashMatic.updateChiaveMac(newPassword) == -16;
            }catch (Exception ex){
                DebugLogger.getInstance().writeException(ex);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(progressDialog.isShowing())
                progressDialog.dismiss();
            if(result) {
                // The dialog closes only when the success message is acknowledged, leaving
                // password holding the new key.
                MessageController.generateMessage(getMContext(), null, DialogType.SUCCESS, "Operazione completata con successo", v -> {
                    dismiss();
                });
            }
            else {
                password = "";
                MessageController.generateMessage(getMContext(), null, DialogType.ERROR, "Errore durante l'invio del comando", null);
            }
        }
    }
}
