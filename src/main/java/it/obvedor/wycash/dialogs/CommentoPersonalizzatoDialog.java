/*
 * A small dialog where the cashier types a free-text comment. Confirming an empty or blank text
 * shows a message and keeps the dialog open. Otherwise the trimmed text is upper-cased into a
 * checked Commento, saved through DBHandler when the checkbox asks for it, and the dialog closes.
 * Whoever opened the dialog reads the result with getCommento after dismissal, where null means
 * nothing was confirmed.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.risto.Commento;
import it.obvedor.wycash.models.users.Cassiere;

import java.util.Locale;

public class CommentoPersonalizzatoDialog extends BasicDialog {

    private ImageButton btnAnnulla, btnSeleziona;
    private AppCompatEditText editCommentoPersonalizzato;
    private final DBHandler dbHandler;
    private final Cassiere cassiere;
    private AppCompatCheckBox chkSaveC;
    private Commento commento;

    public CommentoPersonalizzatoDialog(Context context, Cassiere cassiere) {
        super(context);
        this.cassiere = cassiere;
        this.dbHandler = DBHandler.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_commento_personalizzato);

        // The save flag defaults to true when the preference is missing. Each checkbox change is
        // written back at once, so the choice carries over to the next time the dialog opens.
        boolean saveC = (Boolean) Utils.LoadPreferences("commenti_personalizzata_save", getMContext(), "boolean", Boolean.valueOf(true));
        chkSaveC.setChecked(saveC);
        chkSaveC.setOnCheckedChangeListener((buttonView, isChecked) -> Utils.SavePreference("commenti_personalizzata_save", isChecked, getMContext()));


        View.OnClickListener handler = v -> {
            switch (v.getId()) {
                case R.id.cAnnulla:
                    dismiss();
                    break;

                case R.id.cSeleziona:
                    if (editCommentoPersonalizzato.getText().toString().trim().isEmpty()) {
                        MessageController.generateMessage(getMContext(), cassiere, DialogType.INFO, "Inserire una descrizione commento valida!", null);
                        return;
                    }
                    // Upper-casing follows the device's default locale. The item is created
                    // already checked.
                    commento = new Commento(editCommentoPersonalizzato.getText().toString().trim().toUpperCase(Locale.getDefault()), true);
                    commento.setChecked(true);
                    // With the box unchecked, the comment is used only this time and is not
                    // stored.
                    if (chkSaveC.isChecked())
                        dbHandler.newCommentoPersonalizzato(commento);
                    dismiss();
            }
        };
        btnAnnulla.setOnClickListener(handler);
        btnSeleziona.setOnClickListener(handler);
    }

    @Override
    protected void bindView() {
        btnAnnulla = findViewById(R.id.cAnnulla);
        btnSeleziona = findViewById(R.id.cSeleziona);
        editCommentoPersonalizzato = findViewById(R.id.editDescrizioneCommento);
        chkSaveC = findViewById(R.id.chkSaveC);
    }

    /**
     * Null until a valid text is confirmed, so it stays null after cAnnulla.
     */
    public Commento getCommento() {
        return commento;
    }
}
