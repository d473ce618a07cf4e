/*
 * Edits the Get Your Bill refresh token and fetches and shows the web device codes through a
 * worker. onCreateView posts inialize to fill the token field from the configuration, and the
 * print button first requires a non-empty token. printGYBCodes runs GetGYBWebCodesAPIWorker and
 * handles its callbacks: on success a dialog shows the codes and can print them or share them as
 * text. getRefreshTokenGyb returns the edited token for the caller to save.
 */
package it.obvedor.wycash.fragments.configuration;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import it.brasabex.eletronicpayment.ftpa.ultroneo.models.GYBWebCodes;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.interfaces.fatture.gyb.IGybWebCodes;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.workers.ftpa.gyb.GetGYBWebCodesAPIWorker;
import it.obvedor.wycash.workers.ftpa.gyb.StampaGYBWebCodesWorker;

import org.apache.commons.lang3.StringUtils;

public class CFTabGetYourBill extends Fragment {

    private final Configuration configuration;
    /**
     * Handed to the web codes worker on each request.
     */
    private final Cassiere cassiere;
    private AppCompatEditText editRefreshTokenGyb;

    public CFTabGetYourBill(Configuration configuration, Cassiere cassiere) {
        this.cassiere = cassiere;
        this.configuration = configuration;
    }

    /**
     * Used only by the system when it rebuilds the screen: such a tab has none of its data and
     * removes itself, so the screen's new tab takes its place.
     */
    public CFTabGetYourBill() {
        this(null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (configuration == null)
            getParentFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View getyourbillView = inflater.inflate(R.layout.cf_getyourbill_fragment, container, false);

        editRefreshTokenGyb = getyourbillView.findViewById(R.id.editRefreshTokenGyb);
        AppCompatButton btPrint = getyourbillView.findViewById(R.id.btPrintWebDeviceCodes);
        btPrint.setOnClickListener(view -> {
            // Only checks that the field is not empty; the token text is not used further here.
            if (StringUtils.isEmpty(editRefreshTokenGyb.getText().toString())) {
                MessageController.generateMessage(getContext(), DialogType.INFO, "Digitare un Refresh Token valido!");
                return;
            }
            // The pre-bill print model decides whether the dialog offers printing.
            printGYBCodes(configuration.getModelloPreconto());
        });

        getyourbillView.post(this::inialize);
        return getyourbillView;

    }

    void printGYBCodes(ModelPrinter modelloPreconto) {
        new GetGYBWebCodesAPIWorker(getContext(), cassiere, new IGybWebCodes() {
            @Override
            public void OperationSuccess(GYBWebCodes gybWebCodes) {
                // One line each for terminal code, licence and merchant id; the same text is shown
                // and exported.
                String message = "Codice Terminale " + gybWebCodes.getCode() + "\nCodice Licenza " + gybWebCodes.getLicense() + "\nId Esercente " + gybWebCodes.getLocationId();
                ConfirmDialog dialog = new ConfirmDialog(getContext(), "Codici Web Get Yout Bill", message, R.drawable.ic_ok, true);
                // Printing is offered only when the pre-bill model exists and is configured.
                if (modelloPreconto != null && modelloPreconto.isConfigured())
                    dialog.setNegativeButton("Stampa", view -> new StampaGYBWebCodesWorker(getContext(), modelloPreconto, gybWebCodes).execute());
                dialog.setPositiveButton("Esporta", view -> {
                    Intent intent_upload = new Intent(Intent.ACTION_SEND);
                    intent_upload.setType("text/plain");
                    intent_upload.putExtra(Intent.EXTRA_SUBJECT, "Codici Web Get Your Bill");
                    intent_upload.putExtra(Intent.EXTRA_TEXT, message);
                    startActivity(Intent.createChooser(intent_upload, "Esporta"));
                });
                dialog.show();
            }

            @Override
            public void OperationError(String error) {
                MessageController.generateMessage(getContext(), DialogType.ERROR, error);
            }

            @Override
            public void OperationRequestAuthToken() {
                // When the worker needs a new auth token, the whole request is started again with
                // the same print model.
                printGYBCodes(modelloPreconto);
            }
        }).execute();
    }

    void inialize() {
        // Falls back to an empty field when there is no configuration or Get Your Bill setup.
        editRefreshTokenGyb.setText(configuration != null && configuration.getGetYourBillSetup() != null ? configuration.getGetYourBillSetup().getRefreshToken() : "");
    }

    public String getRefreshTokenGyb() {
        // Returns an empty string before the view is created.
        return editRefreshTokenGyb != null ? editRefreshTokenGyb.getText().toString() : "";
    }
}
