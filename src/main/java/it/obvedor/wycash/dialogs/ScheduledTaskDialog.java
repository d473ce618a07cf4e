/*
 * Creates a scheduled task, or edits an existing one, from a description and a time slot picked in
 * a spinner, saving it through DBLicenceHandler. A null task puts the dialog in creation mode,
 * where a check for an existing task in the same slot runs before the insert. Otherwise the given
 * object is changed in place and then updated. HasChanges records whether a save succeeded, and
 * the caller reads it through isHasChanges after dismissal.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.licence.DBLicenceHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.ScheduledTask;
import it.obvedor.wycash.models.users.Cassiere;

import java.util.Locale;

public class ScheduledTaskDialog extends BasicDialog {

    private AppCompatTextView title;
    private ImageButton apply, close;
    private AppCompatEditText descrizione;
    private AppCompatSpinner fasciaOraria;

    private final Cassiere cassiere;
    private ScheduledTask scheduledTask;
    /**
     * Stays false unless an update or insert succeeds; cancelling sets it back to false.
     */
    private boolean HasChanges;

    public ScheduledTaskDialog(Context ctx, ScheduledTask scheduledTask, Cassiere cassiere) {
        super(ctx);
        this.cassiere = cassiere;
        // A null task selects creation mode in both the title and the apply handler.
        this.scheduledTask = scheduledTask;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_scheduled_task);

        if (scheduledTask != null)
            title.setText("Modifica Task " + scheduledTask.getDescrizione());
        else
            title.setText("Nuovo Task Schedulato");

        View.OnClickListener clickListener = view -> {
            switch (view.getId()) {
                case R.id.apply:
                    // A blank or whitespace-only description is rejected. Valid text is saved
                    // uppercased with the default locale but not trimmed.
                    if (descrizione.getText().toString().trim().isEmpty()) {
                        MessageController.generateMessage(getMContext(), cassiere, DialogType.INFO, "Inserire una descrizione valida!", null);
                        return;
                    }

                    // The setters run before the database update, so the caller's object holds the
                    // new values even if the update fails.
                    if (scheduledTask != null) {
                        scheduledTask.setDescrizione(descrizione.getText().toString().toUpperCase(Locale.getDefault()));
                        scheduledTask.setFasciaOraria(fasciaOraria.getSelectedItem().toString());

                        if (DBLicenceHandler.getInstance(getMContext()).updateScheduledTask(scheduledTask)) {
                            MessageController.generateMessage(getMContext(), cassiere, DialogType.SUCCESS, "Task salvato correttamente!", null);
                            HasChanges = true;
                            ScheduledTaskDialog.this.dismiss();
                        } else
                            MessageController.generateMessage(getMContext(), cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
                    } else {
                        // New tasks get id 0, the trimmed slot text and the fixed values "G" and
                        // "BACKUP". The object is assigned to the field before the existence check
                        // runs.
                        scheduledTask = new ScheduledTask(0, descrizione.getText().toString().toUpperCase(Locale.getDefault()), fasciaOraria.getSelectedItem().toString().trim(), "G", "BACKUP");

                        // Rejects the insert when the database already has a matching task; the
                        // message reports this as the selected time slot being taken.
                        if (DBLicenceHandler.getInstance(getMContext()).existsScheduledTask(scheduledTask)) {
                            MessageController.generateMessage(getMContext(), cassiere, DialogType.ERROR, "Esiste già un Task creato nella fascia oraria selezionata.", null);
                            return;
                        }

                        if (DBLicenceHandler.getInstance(getMContext()).newScheduledTask(scheduledTask)) {
                            MessageController.generateMessage(getMContext(), cassiere, DialogType.SUCCESS, "Task salvato correttamente!", null);
                            HasChanges = true;
                            ScheduledTaskDialog.this.dismiss();
                        } else
                            MessageController.generateMessage(getMContext(), cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
                    }

                    break;
                case R.id.annulla:
                    HasChanges = false;
                    ScheduledTaskDialog.this.dismiss();
                    break;
            }
        };
        apply.setOnClickListener(clickListener);
        close.setOnClickListener(clickListener);

        // Preselects the spinner entry whose text matches the task's slot, ignoring case. If
        // several entries match, the last one wins, and with no match the first entry is kept.
        int indexFascia = 0;

        if (scheduledTask != null) {
            for (int i = 0; i < fasciaOraria.getAdapter().getCount(); i++) {
                if (fasciaOraria.getAdapter().getItem(i).toString().equalsIgnoreCase(scheduledTask.getFasciaOraria()))
                    indexFascia = i;
            }

            fasciaOraria.setSelection(indexFascia);
            descrizione.setText(scheduledTask.getDescrizione());
        }

        // Runs in both modes, so a new task also starts on the first spinner entry.
        fasciaOraria.setSelection(indexFascia);
    }

    public boolean isHasChanges() {
        return HasChanges;
    }

    @Override
    protected void bindView() {
        title = findViewById(R.id.title);
        apply = findViewById(R.id.apply);
        close = findViewById(R.id.annulla);
        descrizione = findViewById(R.id.descrizione);
        fasciaOraria = findViewById(R.id.fasciaOraria);
    }
}
