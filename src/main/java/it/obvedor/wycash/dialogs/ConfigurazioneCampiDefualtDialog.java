/*
 * Edits which customer fields of the fidelity configuration are required, using one checkbox per
 * field. onCreate wires Close and Save and then starts LoaderWorker, which reads the stored
 * configurations in the background and ticks the boxes of the saved fields. Save rebuilds the
 * configuration from the current ticks through getCampiDefault and hands it to
 * dbHandler.updateCampiDefault. On success it reports and closes; on failure it shows an error and
 * stays open so the user can retry.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatCheckBox;

import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.cf.DefultCampiConfigurazione;
import it.obvedor.wycash.models.users.Cassiere;

import java.util.ArrayList;

public class ConfigurazioneCampiDefualtDialog extends BasicDialog {
    private final DBHandler dbHandler;
    private ImageButton btClose, btSave;
    private AppCompatCheckBox chkFidNome,
            chkFidCognome,
            chkFidDataNascita,
            chkFidIndirizzo,
            chkFidCitta,
            chkFidCap,
            chkFidProvincia,
            chkFidProfessione,
            chkFidTelefono,
            chkFidCellulare,
            chkFidEmail;
    private final Cassiere cassiere;

    public ConfigurazioneCampiDefualtDialog(Context context, Cassiere cassiere) {
        super(context);
        this.cassiere = cassiere;
        dbHandler = DBHandler.getInstance(context);
    }


    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance, R.layout.dialog_default_configurazione);
        View.OnClickListener onClickListener = v -> {
            switch (v.getId()) {
                case R.id.btClose:
                    dismiss();
                    break;

                case R.id.btSalva:
                    // Saves the whole set built from the current ticks, so a field left unticked
                    // is simply absent from the list passed to the database.
                    if (dbHandler.updateCampiDefault(getCampiDefault())) {
                        MessageController.generateMessage(getMContext(), cassiere, DialogType.SUCCESS, "Sono stati aggiornati i campi obbligatori", null);
                        dismiss();
                    } else
                        MessageController.generateMessage(getMContext(), cassiere, DialogType.ERROR, "Si è verificato un errore.Riprovare", null);
                    break;
            }
        };

        btClose.setOnClickListener(onClickListener);
        btSave.setOnClickListener(onClickListener);

        // Started after the listeners are wired; until it finishes, the boxes show their layout
        // state.
        new LoaderWorker().execute();
    }


    @Override
    protected void bindView() {
        chkFidNome = (AppCompatCheckBox) findViewById(R.id.chkFidNome);
        chkFidCognome = (AppCompatCheckBox) findViewById(R.id.chkFidCognome);
        chkFidDataNascita = (AppCompatCheckBox) findViewById(R.id.chkFidDataNascita);
        chkFidIndirizzo = (AppCompatCheckBox) findViewById(R.id.chkFidIndirizzo);
        chkFidCitta = (AppCompatCheckBox) findViewById(R.id.chkFidCitta);
        chkFidCap = (AppCompatCheckBox) findViewById(R.id.chkFidCap);
        chkFidProvincia = (AppCompatCheckBox) findViewById(R.id.chkFidProvincia);
        chkFidProfessione = (AppCompatCheckBox) findViewById(R.id.chkFidProfessione);
        chkFidTelefono = (AppCompatCheckBox) findViewById(R.id.chkFidTelefono);
        chkFidCellulare = (AppCompatCheckBox) findViewById(R.id.chkFidCellulare);
        chkFidEmail = (AppCompatCheckBox) findViewById(R.id.chkFidEmail);
        btClose = (ImageButton) findViewById(R.id.btClose);
        btSave = (ImageButton) findViewById(R.id.btSalva);

    }


    /**
     * Builds a list holding one FIDELITY configuration, with one field entry for each ticked box
     * and in the order of the checks below. For example, with only Nome and Email ticked the
     * result is a single configuration with fields [NOME, EMAIL]; with nothing ticked the field
     * list is empty but the configuration is still present.
     */
    private ArrayList<DefultCampiConfigurazione> getCampiDefault() {
        DefultCampiConfigurazione confFidelity = new DefultCampiConfigurazione(DefultCampiConfigurazione.TipoConfigurazione.FIDELITY, new ArrayList<>());

        if (chkFidNome.isChecked())
            confFidelity.getCampis().add(DefultCampiConfigurazione.Campi.NOME);

        if (chkFidCognome.isChecked())
            confFidelity.getCampis().add(DefultCampiConfigurazione.Campi.COGNOME);

        if (chkFidDataNascita.isChecked())
            confFidelity.getCampis().add(DefultCampiConfigurazione.Campi.DATANASCITA);

        if (chkFidIndirizzo.isChecked())
            confFidelity.getCampis().add(DefultCampiConfigurazione.Campi.INDIRIZZO);

        if (chkFidCitta.isChecked())
            confFidelity.getCampis().add(DefultCampiConfigurazione.Campi.CITTA);

        if (chkFidCap.isChecked())
            confFidelity.getCampis().add(DefultCampiConfigurazione.Campi.CAP);

        if (chkFidProvincia.isChecked())
            confFidelity.getCampis().add(DefultCampiConfigurazione.Campi.PROVINCIA);

        if (chkFidProfessione.isChecked())
            confFidelity.getCampis().add(DefultCampiConfigurazione.Campi.PROFESSIONE);


        if (chkFidCellulare.isChecked())
            confFidelity.getCampis().add(DefultCampiConfigurazione.Campi.CELLULARE);

        if (chkFidTelefono.isChecked())
            confFidelity.getCampis().add(DefultCampiConfigurazione.Campi.TELEFONO);

        if (chkFidEmail.isChecked())
            confFidelity.getCampis().add(DefultCampiConfigurazione.Campi.EMAIL);

        ArrayList<DefultCampiConfigurazione> config = new ArrayList<>();
        config.add(confFidelity);
        return config;
    }


    /**
     * Loads every stored default-field configuration off the UI thread, then applies only those of
     * FIDELITY type to the checkboxes.
     */
    class LoaderWorker extends AsyncTask<Void, Void, Void> {
        private ArrayList<DefultCampiConfigurazione> configuraziones;

        public LoaderWorker() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            return;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // A null result leaves every box as the layout set it; boxes are only ever ticked
            // here, never unticked.
            if (configuraziones != null) {
                for (DefultCampiConfigurazione config : configuraziones) {
                    if (config.getTipoConfigurazione().equals(DefultCampiConfigurazione.TipoConfigurazione.FIDELITY)) {
                        for (DefultCampiConfigurazione.Campi campo : config.getCampis())
                            loadCheckFidelity(campo);
                    }
                }
            }
        }


        @Override
        protected Void doInBackground(Void... voids) {
            // Runs in the background; the result is kept in the field so onPostExecute can read it
            // on the UI thread.
            configuraziones = dbHandler.getAllCampiDefault();
            return null;
        }
    }


    /**
     * Ticks the checkbox matching one stored field. A field value without a case here changes
     * nothing, since the switch has no default.
     */
    private void loadCheckFidelity(DefultCampiConfigurazione.Campi campo) {
        switch (campo) {
            case INDIRIZZO:
                chkFidIndirizzo.setChecked(true);
                break;

            case CAP:
                chkFidCap.setChecked(true);
                break;

            case CITTA:
                chkFidCitta.setChecked(true);
                break;

            case NOME:
                chkFidNome.setChecked(true);
                break;

            case CELLULARE:
                chkFidCellulare.setChecked(true);
                break;

            case COGNOME:
                chkFidCognome.setChecked(true);
                break;

            case DATANASCITA:
                chkFidDataNascita.setChecked(true);
                break;

            case EMAIL:
                chkFidEmail.setChecked(true);
                break;

            case TELEFONO:
                chkFidTelefono.setChecked(true);
                break;

            case PROVINCIA:
                chkFidProvincia.setChecked(true);
                break;

            case PROFESSIONE:
                chkFidProfessione.setChecked(true);
                break;
        }
    }
}
