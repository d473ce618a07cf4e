/*
 * Shows a dialog that edits the display flags of a room's configuration object, obtained through
 * Sala.getCfSala(). The checkboxes are loaded from the current flags when the dialog is created.
 * Saving writes every checkbox back into that same configuration object and sets edit to true.
 * Closing changes nothing and leaves edit false. The caller checks isEdit after dismissal to learn
 * whether the flags were changed.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatCheckBox;

import it.obvedor.wycash.R;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.models.risto.Sala;

public class ParametriEditSalaDialog extends BasicDialog {
    private AppCompatCheckBox chkCoperti, chkTotale, chkUltOp, chkTimerApertura, chkTurni, chkConti;
    private ImageButton btClose, btConfirm;
    /**
     * The room whose configuration is read and modified in place. Changes are visible to anyone
     * holding the same instance.
     */
    private final Sala salaEdit;
    /**
     * Defaults to false, and only the save button sets it to true.
     */
    private boolean edit;

    public ParametriEditSalaDialog(Context context, Sala salaEdit){
        super(context);
        this.salaEdit = salaEdit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,R.layout.dialog_parametri_sala);

        // One listener handles both buttons and dispatches on the clicked view's id.
        View.OnClickListener clickListener = v -> {
            switch (v.getId()) {
                case R.id.btClose:
                    edit = false;
                    dismiss();
                    break;
                case R.id.btSave:
                    // The checkbox states are written straight into the room's configuration
                    // object, with no copy. A caller that ignores isEdit still sees the new
                    // values.
                    salaEdit.getCfSala().setFlCoperti(chkCoperti.isChecked());
                    salaEdit.getCfSala().setFlTotale(chkTotale.isChecked());
                    salaEdit.getCfSala().setFlUltimoOp(chkUltOp.isChecked());
                    salaEdit.getCfSala().setFlUltimoOp(chkUltOp.isChecked());
                    salaEdit.getCfSala().setFlApertura(chkTimerApertura.isChecked());
                    salaEdit.getCfSala().setFlConti(chkConti.isChecked());
                    salaEdit.getCfSala().setFlTurni(chkTurni.isChecked());
                    edit = true;
                    dismiss();
                    break;
            }
        };

        // Each checkbox starts from the room's current flag, so saving without touching anything
        // rewrites the same values.
        chkCoperti.setChecked(salaEdit.getCfSala().getFlCoperti());
        chkTotale.setChecked(salaEdit.getCfSala().getFlTotale());
        chkUltOp.setChecked(salaEdit.getCfSala().getFlUltimoOp());
        chkTimerApertura.setChecked(salaEdit.getCfSala().getFlApertura());
        chkConti.setChecked(salaEdit.getCfSala().getFlConti());
        chkTurni.setChecked(salaEdit.getCfSala().getFlTurni());

        btClose.setOnClickListener(clickListener);

        btConfirm.setOnClickListener(clickListener);
    }

    @Override
    protected void bindView() {
        chkCoperti = findViewById(R.id.chkCoperti);
        chkTotale = findViewById(R.id.chkTotale);
        chkUltOp = findViewById(R.id.chkUltOp);
        chkTimerApertura = findViewById(R.id.chkApertura);
        chkTurni = findViewById(R.id.chkTurni);
        chkConti = findViewById(R.id.chkConti);
        btClose = findViewById(R.id.btClose);
        btConfirm = findViewById(R.id.btSave);
    }

    /**
     * Returns true only when the dialog was closed with save.
     */
    public boolean isEdit() {
        return edit;
    }

}
