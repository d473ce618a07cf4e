package it.obvedor.wycash.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.interfaces.activations.INewActivation;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.workers.ActivatorWorker;

/**
 * First start without an activation: the user types the activation code and chooses retail or
 * restaurant and the tobacco module; ActivatorWorker asks the licence server and seeds the
 * database. Once it completes, the app starts again from the splash screen with the new
 * activation.
 */
public class ActivationActivity extends AppCompatActivity implements INewActivation {

    private AppCompatEditText activationCode;
    private RadioButton rbRistorazione;
    private CheckBox chkTabacchi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activation_layout);
        activationCode = findViewById(R.id.activationCode);
        rbRistorazione = findViewById(R.id.rbRistorazione);
        chkTabacchi = findViewById(R.id.chkTabacchi);
        AppCompatButton btAttiva = findViewById(R.id.bt_attivazione);
        btAttiva.setOnClickListener(v -> {
            String code = activationCode.getText() == null ? "" : activationCode.getText().toString().trim();
            if (code.isEmpty()) {
                MessageController.generateMessage(this, DialogType.WARNING, "Inserire il codice di attivazione!");
                return;
            }
            new ActivatorWorker(this, code, chkTabacchi.isChecked() ? 1 : 0, rbRistorazione.isChecked() ? 1 : 0, this).execute();
        });
    }

    @Override
    public void completeActivation(ActivationObject obj, Cassiere cassiere) {
        WycashApplication.resetAo(this);
        WycashApplication.resetCf(this);
        startActivity(new Intent(this, SplashScreenActivity.class));
        finish();
    }
}
