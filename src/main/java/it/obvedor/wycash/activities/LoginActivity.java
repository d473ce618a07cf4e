/*
 * Shows a fullscreen numeric keypad where a password is typed and checked against the database,
 * then opens the next screen for the matching cashier. While the layout is bound, a background
 * thread loads the database handler, the activation object and the configuration, then releases
 * initLatch. DoLoginWorker waits on that latch before querying, so pressing sign-in early blocks
 * the worker instead of reading unset fields. On a match the worker picks the next activity from
 * the configuration and the licence, passes the cashier along and finishes this screen. The
 * printer service is connected in onResume and disconnected in onPause.
 */
package it.obvedor.wycash.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.library.printerlibrary.axon.service.ServiceCommunication;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.database.licence.DBLicenceHandler;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.message.TraduceMessageBase;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.concurrent.CountDownLatch;

public class LoginActivity extends AppCompatActivity {
    /**
     * Member Page di Login
     **/
    private AppCompatEditText edPassword;
    private ImageView imgLogin;
    private ImageView imgBack;
    private ImageButton btnLogin;
    private ImageButton btnBackspace;
    private AppCompatTextView typeLicence;
    private AppCompatTextView versionBuild;
    /**
     * BUTTONS Pannello numerico
     */
    private AppCompatButton buttonZero;
    private AppCompatButton buttonOne;
    private AppCompatButton buttonTwo;
    private AppCompatButton buttonThree;
    private AppCompatButton buttonFour;
    private AppCompatButton buttonFive;
    private AppCompatButton buttonSix;
    private AppCompatButton buttonSeven;
    private AppCompatButton buttonEight;
    private AppCompatButton buttonNine;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tablet view always forces reverse landscape and ignores the portrait setting; otherwise
        // the portrait flag chooses portrait or plain landscape.
        if (WycashModels.tabletView())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        else {
            if (WycashModels.isPotrait()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
        // Window features must be requested before setContentView, or Android throws an
        // AndroidRuntimeException.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        /** Set UI */
        setContentView(R.layout.login_layout);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must follow setContentView, since findViewById searches the inflated layout and would
        // otherwise leave every field null.
        bindView();
        versionBuild.setText(String.format("%s (%s)", "3.0.4.1", "260629.1239"));
        // Fills the three fields off the main thread and calls countDown only after all three are
        // set, so a thread returning from initLatch.await sees them assigned. The hospitality
        // image and label are posted with runOnUiThread because views may only be touched on the
        // main thread.
        new Thread(() -> {
            dbHandler = DBHandler.getInstance(LoginActivity.this);
            ao = WycashApplication.getAo(LoginActivity.this);
            configuration = WycashApplication.getCf(LoginActivity.this);
            initLatch.countDown();
            runOnUiThread(() -> {
                // With a null activation object, or one without ristorazione, the layout's default
                // image and licence text stay.
                if (ao != null && ao.isRistorazione()) {
                    imgBack.setImageDrawable(getResources().getDrawable(R.drawable.hospitality, null));
                    typeLicence.setText("Ristorazione");
                }
            });
        }).start();
        imgLogin.setImageDrawable(getResources().getDrawable(WycashController.getDrawableLogo(this), this.getTheme()));
        // Each digit button carries its digit in its tag, so a button tagged "7" appends "7" to
        // the field.
        View.OnClickListener btn_num = v -> edPassword.append(v.getTag().toString());

        // Sign-in and backspace share one listener, told apart by view id. The field text is
        // trimmed before both the empty check and the login.
        View.OnClickListener buttons = v -> {
            String password = edPassword.getText().toString().trim();
            switch (v.getId()) {
                case (R.id.signin): {
                    // An empty password only shows the warning and clears the field; no query
                    // runs.
                    if (password.isEmpty()) {
                        MessageController.generateMessage(LoginActivity.this,
                                null,
                                DialogType.WARNING,
                                getResources().getString(R.string.login_str2),
                                v12 -> edPassword.setText(""));
                    } else {
                        new DoLoginWorker(LoginActivity.this, password).execute();
                    }
                    break;
                }
                case (R.id.buttonBackspace): {
                    // "123" becomes "12"; a length of one or zero leaves an empty field.
                    if (password.length() > 1) {
                        password = password.substring(0, password.length() - 1);
                        edPassword.setText(password);
                    } else
                        edPassword.setText("");
                    break;
                }
            }
            // Puts the cursor back after the last character once setText has replaced the
            // contents.
            edPassword.setSelection(edPassword.getText().toString().trim().length());

        };

        btnBackspace.setOnClickListener(buttons);
        btnLogin.setOnClickListener(buttons);

        buttonZero.setOnClickListener(btn_num);
        buttonNine.setOnClickListener(btn_num);
        buttonEight.setOnClickListener(btn_num);
        buttonSeven.setOnClickListener(btn_num);
        buttonSix.setOnClickListener(btn_num);
        buttonFive.setOnClickListener(btn_num);
        buttonFour.setOnClickListener(btn_num);
        buttonThree.setOnClickListener(btn_num);
        buttonTwo.setOnClickListener(btn_num);
        buttonOne.setOnClickListener(btn_num);
    }

    private void bindView() {
        edPassword = findViewById(R.id.password);
        imgLogin = findViewById(R.id.imgLogin);
        versionBuild = findViewById(R.id.versionBuild);
        imgBack = findViewById(R.id.imgBack);
        btnLogin = findViewById(R.id.signin);
        buttonOne = findViewById(R.id.buttonOne);
        buttonTwo = findViewById(R.id.buttonTwo);
        buttonThree = findViewById(R.id.buttonThree);
        buttonFour = findViewById(R.id.buttonFour);
        buttonFive = findViewById(R.id.buttonFive);
        buttonSix = findViewById(R.id.buttonSix);
        buttonSeven = findViewById(R.id.buttonSeven);
        buttonEight = findViewById(R.id.buttonEight);
        buttonNine = findViewById(R.id.buttonNine);
        buttonZero = findViewById(R.id.buttonZero);
        btnBackspace = findViewById(R.id.buttonBackspace);
        typeLicence = findViewById(R.id.typeLicence);
    }

    private DBHandler dbHandler;
    private ActivationObject ao;
    private Configuration configuration;
    /**
     * Has a count of one, released once by the init thread; any later await returns at once.
     */
    private final CountDownLatch initLatch = new CountDownLatch(1);

    /**
     * onPreExecute shows a progress dialog on the UI thread, doInBackground looks up the cashier,
     * and onPostExecute routes on the result code: 0 when a cashier is found, -4 when none
     * matches, -2 when an exception is thrown.
     */
    private class DoLoginWorker extends AsyncTask<Void, Integer, Integer> {
        private final Context mContext;
        private final String txtPassword;
        private Cassiere cassiere;
        private CustomProgressDialog pd;

        public DoLoginWorker(Context mContext, String password) {
            this.mContext = mContext;
            txtPassword = password;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle("Attendere");
            pd.setMessage("Verifica password in corso ...");
            pd.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                // Blocks only this worker thread until initialisation ends; an
                // InterruptedException is caught below and returns -2.
                initLatch.await();
                // A null result means no cashier matches this password.
                cassiere = dbHandler.getCassiere(0, txtPassword);
                // -4: password errata
                return cassiere == null ? -4 : 0;
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return -2;
            }
        }

        @Override
        protected void onPostExecute(Integer res) {
            // Closes the progress dialog before any message or navigation.
            if (pd != null && pd.isShowing())
                pd.dismiss();
            switch (res) {
                case -4: {
                    MessageController.generateMessage(mContext,
                            null, DialogType.WARNING,
                            LoginActivity.this.getResources().getString(R.string.login_str2),
                            view -> edPassword.setText(""));
                    break;
                }
                case 0: {
                    Utils.SavePreference("AUTOMATIC_TABACCHI_UPDATES_DIALOG_OPENED", true, mContext);
                    MainLogger.getInstance(mContext).writeLog("CASSIERE " + cassiere.getNominativo() + " LOGGATO");
                    Intent intent;
                    // A nonzero tipoAvvioRistorazione on a non-retail activation opens
                    // GestioneSaleActivity with the register flagged inactive; any other case
                    // opens TavoloActivity on a newly created banco table. The licence is read
                    // again from DBLicenceHandler here, not from the ao field.
                    if (configuration.getTipoAvvioRistorazione() != 0 && !DBLicenceHandler.getInstance(mContext).getActivation().isRetail()) {
                        intent = new Intent(mContext, GestioneSaleActivity.class);
                        intent.putExtra("CASH_REGISTER_IS_ACTIVE", false);
                    } else {
                        Tavolo tavoloBancoOnlyObj = Tavolo.createBanco();
                        intent = new Intent(mContext, TavoloActivity.class);
                        intent.putExtra("SRZ_OBJ_TAVOLO", tavoloBancoOnlyObj);
                    }
                    // The cashier is added in both branches.
                    intent.putExtra("SRZ_OBJ_CASSIERE", cassiere);
                    startActivity(intent);
                    // Removes the login screen from the back stack, so Back from the next screen
                    // does not return here.
                    finish();
                    break;
                }
                default: {
                    // Any other code, such as -2, is turned into message text by
                    // TraduceMessageBase.
                    MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, new TraduceMessageBase().traduceMessage(res), view -> edPassword.setText(""));
                    break;
                }
            }
        }
    }

    /**
     * Eventi ciclo di vita Activity
     **/

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only when the singleton exists; together with onPause, the service stays connected
        // only while this screen is in the foreground.
        if (ServiceCommunication.getIstance() != null) ServiceCommunication.getIstance().connectService();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (ServiceCommunication.getIstance() != null) ServiceCommunication.getIstance().disconnectService();
    }
}
