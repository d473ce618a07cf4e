/*
 * Shows the application's stored activation record as a licence sheet and offers an update check
 * and a password-protected change of installation type. The constructor fetches the
 * ActivationObject once, and onCreate copies its company, tax and address fields, activation code,
 * country and tax-regime text into the views. The two module lists are filled 200 ms later through
 * postDelayed. The update button runs CheckUpdates, and the result code from its background
 * request picks which message or confirm dialog appears. The onlyClosed flag is set to true on
 * every onCreate and overwritten by the nested ActivationModeDialog when it is dismissed;
 * isOnlyClosed reports it and resets the stored activation record when it is false.
 */
package it.obvedor.wycash.dialogs.licence;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.ApiController;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.gui.ModulesView;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.activation.LiveModules;
import it.obvedor.wycash.models.cf.Country;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.workers.DownloadAPKWorker;

import org.json.JSONObject;

@SuppressWarnings("FieldCanBeLocal")
public class LicenceDialog extends BasicDialog {
    /**
     * These fields are only written from activationObject in the shown code and never read back;
     * the two spinner fields hold plain text, not a selection.
     */
    private AppCompatEditText piva, cf, indirizzo, civico, city, cap, provincia, spinnerCountries, spinnerRegimeFiscale,phone, fax, email, pec, denominazione;
    private AppCompatTextView txtTitle, activationCode;
    private ImageButton btnSave,btCheckAggiornamenti, btChangeSetup;
    private final Cassiere cassiere;
    /**
     * Captured once at construction, so a later WycashApplication.resetAo does not change what an
     * already built dialog shows.
     */
    private final ActivationObject activationObject;
    private LinearLayout llModuli, llTipo;
    private final DBHandler dbHandler;
    /**
     * True unless the ActivationModeDialog opened from here reports otherwise on its dismissal.
     */
    private boolean onlyClosed;

    public LicenceDialog(Context context, Cassiere cassiere) {
        super(context);
        this.cassiere = cassiere;
        dbHandler = DBHandler.getInstance(context);
        activationObject = WycashApplication.getAo(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The view fields used below must already be assigned by bindView when this call returns,
        // otherwise every setText here fails.
        super.onCreate(savedInstanceState, R.layout.dialog_licence);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Reset on each creation so a value left by an earlier showing of this dialog does not
        // leak into isOnlyClosed.
        onlyClosed = true;
        txtTitle.setText(getString(R.string.app_name) + activationObject.getVersion() + " -  versione 3.0.4.1");
        Country c = dbHandler.getCountryById(activationObject.getCountryId());
        spinnerCountries.setText(c.getDescription());
        // Only a typeOfUpdate of 1 hides the update check; every other value leaves the button
        // visible.
        if(activationObject.getTypeOfUpdate() == 1)
            btCheckAggiornamenti.setVisibility(View.GONE);
        btChangeSetup.setVisibility(WycashModels.isWycash() ? View.VISIBLE : View.GONE);
        spinnerRegimeFiscale.setText(WycashController.getRegimeFiscaleByCode(activationObject.getRegimeFiscale()));
        // One listener serves the three buttons and dispatches on the clicked view's id; the
        // activation button only closes the dialog.
        View.OnClickListener handler = v -> {
            switch (v.getId()){
                case R.id.bt_attivazione:
                    dismiss();
                break;
                case R.id.btCheckAggiornamenti:
                    ConfirmDialog confirmDialog = new ConfirmDialog(getMContext());
                    confirmDialog.setTitle("Verifica Aggiornamenti " + getResources().getString(R.string.app_name));
                    confirmDialog.setSubtitle("Verificare la presenza di aggiornamenti ?");
                    // A fresh CheckUpdates is built on every confirmation because an AsyncTask
                    // instance can be executed only once.
                    confirmDialog.setPositiveButton("Si, verifica", pButton -> new CheckUpdates(getMContext()).execute());
                    confirmDialog.setNegativeButton("Annulla", null);
                    confirmDialog.show();
                break;
                case R.id.btChangeSetup:
                    // The ActivationModeDialog opens only after the password dialog's positive
                    // button runs this callback.
                    WycashController.createCustomPasswordDialog(getMContext(), "Modifica Tipo di installazione", "<SETUP_PASSWORD>", pButton -> {
                        ActivationModeDialog activationModeDialog = new ActivationModeDialog(getMContext(), cassiere);
                        // Copies the nested dialog's result into onlyClosed when it closes, so
                        // isOnlyClosed reflects what happened there.
                        activationModeDialog.setOnDismissListener(dialog -> onlyClosed = activationModeDialog.isOnlyClosed());
                        activationModeDialog.show();
                    }).show();
                break;
            }
        };
        btnSave.setOnClickListener(handler);
        btChangeSetup.setOnClickListener(handler);
        btCheckAggiornamenti.setOnClickListener(handler);
        denominazione.setText(activationObject.getDenominazione());
        piva.setText(activationObject.getPiva());
        cf.setText(activationObject.getCf());
        indirizzo.setText(activationObject.getIndirizzo());
        civico.setText(activationObject.getCivico());
        city.setText(activationObject.getCity());
        cap.setText(activationObject.getCap());
        provincia.setText(activationObject.getProvincia());
        phone.setText(activationObject.getPhone());
        fax.setText(activationObject.getFax());
        email.setText(activationObject.getEmail());
        pec.setText(activationObject.getPec());
        activationCode.setText(activationObject.getAuthCode());
        // Deferred by 200 ms and cleared first, so views already in the container are removed
        // before the visible modules are added.
        llModuli.postDelayed(() -> {
            llModuli.removeAllViews();
            for(LiveModules modules : activationObject.getLiveModulesToShow()){
                llModuli.addView(new ModulesView(getMContext(), modules, activationObject));
            }
        },200);
        // Same deferred rebuild as llModuli, but fed from the type modules list.
        llTipo.postDelayed(() -> {
            llTipo.removeAllViews();
            for(LiveModules modules : activationObject.getTipoModulesToShow()){
                llTipo.addView(new ModulesView(getMContext(), modules, activationObject));
            }
        },200);
    }

    @Override
    protected void bindView() {
        btnSave = findViewById(R.id.bt_attivazione);
        activationCode = findViewById(R.id.activationCode);
        denominazione = findViewById(R.id.denominazione);
        llModuli = findViewById(R.id.llModuli);
        txtTitle = findViewById(R.id.title);
        btCheckAggiornamenti = findViewById(R.id.btCheckAggiornamenti);
        btChangeSetup = findViewById(R.id.btChangeSetup);
        piva = findViewById(R.id.piva);
        cf = findViewById(R.id.cf);
        indirizzo = findViewById(R.id.address);
        civico = findViewById(R.id.civico);
        city = findViewById(R.id.city);
        cap = findViewById(R.id.cap);
        provincia = findViewById(R.id.provincia);
        spinnerRegimeFiscale = findViewById(R.id.regimeFiscale);
        spinnerCountries = findViewById(R.id.country);
        llTipo = findViewById(R.id.llTipo);
        phone = findViewById(R.id.phone);
        fax = findViewById(R.id.fax);
        email = findViewById(R.id.email);
        pec = findViewById(R.id.pec);
    }
    /**
     * This has a side effect: when the flag is false it resets the application's activation
     * object. Callers should therefore query it once, after the dialog is dismissed.
     */
    public boolean isOnlyClosed(){
        if(!onlyClosed) WycashApplication.resetAo(getMContext());
        return onlyClosed;
    }
    /**
     * Runs the update check: onPreExecute shows a progress dialog on the UI thread, doInBackground
     * does the network call, and onPostExecute turns the returned code into a dialog.
     */
    private class CheckUpdates extends AsyncTask<Void, Integer, Integer> {

        private final Context mContext;
        private CustomProgressDialog pd;
        /**
         * Sent to the server as the installed version and compared with the version the server
         * returns.
         */
        private final String versionCurrent = "3.0.4.1";
        /**
         * Set only in doInBackground when the server answers 200, and read only in the case 0
         * branch of onPostExecute.
         */
        private String filename, message, version;

        public CheckUpdates(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle("Attendere");
            pd.setMessage("Verifica aggiornamento " + mContext.getResources().getString(R.string.app_name) + " in corso...");
            pd.show();
        }

        @Override
        protected void onPostExecute(Integer code) {
            // The progress dialog is closed before any result dialog so the two never overlap.
            if (pd.isShowing()) pd.dismiss();
            // A code of -2 (exception) and any server code other than 200 or 404 fall through to
            // the generic error message.
            switch (code) {
                case -3:
                    MessageController.generateMessage(mContext, null, DialogType.ERROR, "E' necessario disporre della connessione ad internet per effettuare la verifica degli aggiornamenti", null);
                    break;
                case 0:
                    ConfirmDialog confirmDialog = new ConfirmDialog(mContext);
                    confirmDialog.setTitle("Aggiornamento " + mContext.getResources().getString(R.string.app_name) + " versione " + version);
                    confirmDialog.setSubtitle((version.equals(versionCurrent) ? "" : "E' disponibile un nuovo aggiornamento " + mContext.getResources().getString(R.string.app_name) + " " + message + "\n") + "Effettuare l'aggiornamento ora ?");
                    confirmDialog.setPositiveButton("Si, aggiorna", pButton -> new DownloadAPKWorker(mContext, filename).execute());
                    confirmDialog.setNegativeButton("Annulla", null);
                    confirmDialog.show();
                    break;
                // 404 from the server is treated as "no newer version".
                case 404:
                    MessageController.generateMessage(mContext, null, DialogType.SUCCESS, "Disponi gi\u00e0 dell'ultimo aggiornamento " + mContext.getResources().getString(R.string.app_name), null);
                    break;
                default:
                    MessageController.generateMessage(mContext, null, DialogType.ERROR, "Si \u00e8 verificato un errore. Riprovare.", null);
                    break;
            }
        }

        // Returns -3 without connection, -2 on error, 0 when an update is available, otherwise the server code
        @Override
        protected Integer doInBackground(Void... voids) {
            try {
                // Returns -3 without any request when no connection is available.
                if(Utils.internetAvailability()) {
                    JSONObject param = new JSONObject();
                    param.put("version", versionCurrent);
                    HttpRequestMaker httpsUrlConnection = HttpRequestMaker.getInstance(DebugLogger.getInstance());
                    // Posts {"version": versionCurrent} to the check-updates endpoint and reads
                    // the JSON body.
                    JSONObject json = httpsUrlConnection.makeJPostRequest(ApiController.getCheckUpdates(), param, null).getJsonObject();
                    int code = json.getInt("Code");
                    // Only 200 is remapped to 0, after Filename, Text and Version are read; a
                    // missing key throws and ends as -2.
                    if(code == 200) {
                        filename = json.getString("Filename");
                        message = json.getString("Text");
                        version = json.getString("Version");
                        code = 0;
                    }
                    return code;
                }else return -3;
            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
                return -2;
            }
        }
    }

}
