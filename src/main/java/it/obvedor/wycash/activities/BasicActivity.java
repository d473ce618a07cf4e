/*
 * Base for the app's activities. It fixes the screen orientation from the device model, reads the
 * shared session extras (cashier, previous screen, table, register flag) from the launching
 * intent, and loads the activation and configuration objects from the application. createIntent
 * and goBack put the same extras on the next intent, so each screen hands its session on. The
 * printer service connection is opened in onResume and closed in onPause. Subclasses supply
 * bindView, which runs only through the two-argument onCreate, after the content view is set.
 */
package it.obvedor.wycash.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import it.brasabex.library.printerlibrary.axon.service.ServiceCommunication;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.ActivityController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.display.PresentationDisplay;
import it.obvedor.wycash.evalue.ActivityCome;
import it.obvedor.wycash.interfaces.IDialog;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.users.Cassiere;

public abstract class BasicActivity extends AppCompatActivity {
    protected Cassiere cassiere;
    protected ActivityCome comeFrom;
    protected Tavolo thisTavolo;
    protected ActivationObject ao;
    protected Configuration configuration;
    protected PresentationDisplay presentationDisplay;
    protected boolean cassaSpenta;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Replaces the base context with one built from
        // WycashController.updateConfigurationByDevice, so resources loaded by this activity
        // follow that configuration.
        super.attachBaseContext(newBase.createConfigurationContext(WycashController.updateConfigurationByDevice(newBase)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Connects only when a ServiceCommunication instance exists; onPause disconnects it, so
        // the link is held only while the activity is in the foreground.
        if(ServiceCommunication.getIstance()!=null) ServiceCommunication.getIstance().connectService();
        // Uses ao and configuration, which onCreate has set by the time the first onResume runs.
        ActivityController.tryToRestartServices(this, ao, configuration);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(ServiceCommunication.getIstance()!=null) ServiceCommunication.getIstance().disconnectService();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tablet view takes precedence over the portrait flag, and devices that match neither are
        // locked to landscape.
        if(WycashModels.tabletView()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }else if(WycashModels.isPotrait()){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // Only this one-argument version keeps the screen on; the layout version below does not
        // add the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        cassiere = (Cassiere) getIntent().getSerializableExtra("SRZ_OBJ_CASSIERE");
        comeFrom = (ActivityCome) getIntent().getSerializableExtra("SRZ_OBJ_LAST_ACTIVITY");
        thisTavolo = (Tavolo) getIntent().getSerializableExtra("SRZ_OBJ_TAVOLO");
        // Defaults to true when the launching intent omits the extra.
        cassaSpenta = getIntent().getBooleanExtra("CASH_REGISTER_IS_ACTIVE", true);
        ao = WycashApplication.getAo(this);
        configuration = WycashApplication.getCf(this);
    }

    /**
     * Repeats the setup of onCreate(Bundle) without the keep-screen-on flag. It then sets the
     * layout and calls bindView, so subclasses look up views only after setContentView.
     */
    protected void onCreate(Bundle savedInstanceState, int contentLayoutId) {
        super.onCreate(savedInstanceState);
        if(WycashModels.tabletView()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }else if(WycashModels.isPotrait()){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        cassiere = (Cassiere) getIntent().getSerializableExtra("SRZ_OBJ_CASSIERE");
        comeFrom = (ActivityCome) getIntent().getSerializableExtra("SRZ_OBJ_LAST_ACTIVITY");
        thisTavolo = (Tavolo) getIntent().getSerializableExtra("SRZ_OBJ_TAVOLO");
        cassaSpenta = getIntent().getBooleanExtra("CASH_REGISTER_IS_ACTIVE", true);
        ao = WycashApplication.getAo(this);
        configuration = WycashApplication.getCf(this);
        setContentView(contentLayoutId);
        bindView();
    }

    protected abstract void bindView();

    protected Toolbar setToolBar(int title) {
        return setToolBar(getString(title));
    }

    protected Toolbar setToolBar(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle(title);
            }
        }
        return toolbar;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key navigates through goBack, and the event is still passed to the default
        // handling afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Starts the activity recorded in comeFrom with the session extras, then finishes this one.
     * comeFrom must have been supplied by the launching intent.
     */
    protected void goBack() {
        Intent intent = new Intent(this, comeFrom.getActivity());
        intent.putExtra("SRZ_OBJ_TAVOLO", thisTavolo);
        intent.putExtra("SRZ_OBJ_CASSIERE", cassiere);
        // Uses getThisCome(), which subclasses can override to name a different screen as the
        // previous one.
        intent.putExtra("SRZ_OBJ_LAST_ACTIVITY", getThisCome());
        intent.putExtra("CASH_REGISTER_IS_ACTIVE", cassaSpenta);
        startActivity(intent);
        finish();
    }

    protected ActivityCome getThisCome() {
        return comeFrom;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                goBack();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected Intent createIntent(Class<?> cls) {
        return createIntent(cls, null);
    }

    /**
     * The table extra is added only for a non-null tavolo, so createIntent(cls) passes no table at
     * all.
     */
    public Intent createIntent(Class<?> cls, Tavolo tavolo) {
        Intent intent = new Intent(this, cls);
        intent.putExtra("SRZ_OBJ_CASSIERE", cassiere);
        intent.putExtra("CASH_REGISTER_IS_ACTIVE", cassaSpenta);
        intent.putExtra("SRZ_OBJ_LAST_ACTIVITY", getThisCome());
        if (tavolo != null) {
            intent.putExtra("SRZ_OBJ_TAVOLO", tavolo);
        }
        return intent;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fetches the secondary display on every start and, when it is showing, resets it and
        // hides all its content.
        presentationDisplay = ((WycashApplication) getApplication()).getPresentationDisplay();
        if (presentationDisplay != null && presentationDisplay.isShowing()) {
            presentationDisplay.resetDisplay();
            presentationDisplay.hideAll();
        }
    }

    public IDialog saveDialog = null;
}
