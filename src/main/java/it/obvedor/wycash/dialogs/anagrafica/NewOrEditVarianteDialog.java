/*
 * Shows a form to create a variant, or to edit the one passed in, and stores its description,
 * amount and negative flag through the shared DBHandler. When editing, onCreate preloads the
 * fields and hides the keep-adding checkbox. The accept button requires both a description and an
 * amount. It then either updates receivedVariante in place, restoring the old values if the update
 * fails, or builds and inserts a new Variante. After an insert it clears the form and stays open
 * when keep-adding is checked.
 */
package it.obvedor.wycash.dialogs.anagrafica;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.risto.Variante;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class NewOrEditVarianteDialog extends BasicDialog {

    /**
     * Variant being edited, or null in create mode; a save changes this object itself, so the
     * caller reads the result through getreceivedVariante.
     */
    private final Variante receivedVariante;
    private final DBHandler dbHandler;
    private AppCompatCheckBox checkList;
    private AppCompatEditText desc;
    private ImageButton btAccetta, btEsci;
    private AppCompatTextView txtTitle;
    private AppCompatEditText importo;
    /**
     * Checked maps to negativo 1 and unchecked to negativo 0.
     */
    private AppCompatCheckBox checkNegativo;

    public Variante getreceivedVariante() {
        return receivedVariante;
    }

    public NewOrEditVarianteDialog(Context context, Variante receivedVariante) {
        super(context);
        this.receivedVariante = receivedVariante;
        dbHandler = DBHandler.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The widget fields are used right after this call, so bindView must have filled them by
        // then.
        super.onCreate(savedInstanceState, R.layout.dialog_crea_variante);

        if (receivedVariante != null) {
            desc.setText(receivedVariante.getDescrizione());
            desc.setSelection(desc.getText().toString().trim().length());
            // The amount is shown through String.valueOf, so 2.5 appears as "2.5" and 3 as "3.0".
            importo.setText(String.valueOf(receivedVariante.getImporto()));
            importo.setSelection(importo.getText().toString().trim().length());
            // The box is set only when the value is 1; any other value leaves it at its layout
            // default.
            if (receivedVariante.getNegativo() == 1) checkNegativo.setChecked(true);
            checkList.setVisibility(View.GONE);
            txtTitle.setText("Aggiorna Variante");
        }

        View.OnClickListener listener = (View view) -> {
            switch (view.getId()) {
                case R.id.ivaSeleziona:
                    // If either the description or the amount is blank after trimming, the dl_14
                    // warning is shown instead of saving.
                    if (!desc.getText().toString().trim().isEmpty() && !importo.getText().toString().trim().isEmpty()) {
                        if (receivedVariante != null) {
                            // The old values are kept so they can be put back if the update fails.
                            String vecchiaDesc = receivedVariante.getDescrizione();
                            double vecchioImporto = receivedVariante.getImporto();
                            int vecchioNegativo = receivedVariante.getNegativo();
                            // The description is trimmed, upper-cased with the device locale and
                            // stripped of accents, so " caffè " is stored as "CAFFE".
                            receivedVariante.setDescrizione(StringUtils.stripAccents(desc.getText().toString().trim().toUpperCase(Locale.getDefault())));
                            // The raw amount text, not the trimmed text, is passed to the parser.
                            receivedVariante.setImporto(WycashController.getDoubleFromString(importo.getText().toString(), false));
                            if (checkNegativo.isChecked()) {
                                receivedVariante.setNegativo(1);
                            } else {
                                receivedVariante.setNegativo(0);
                            }
                            if (dbHandler.updateVar(receivedVariante)) {
                                dismiss();
                            } else {
                                receivedVariante.setDescrizione(vecchiaDesc);
                                receivedVariante.setImporto(vecchioImporto);
                                receivedVariante.setNegativo(vecchioNegativo);
                                MessageController.generateMessage(getMContext(), null, DialogType.ERROR, getResources().getString(R.string.generic_error), null);
                            }
                        } else {
                            int negativo = 0;
                            if (checkNegativo.isChecked()) negativo = 1;
                            // The new variant gets the same description and amount processing as
                            // the update path.
                            Variante variante = new Variante(StringUtils.stripAccents(desc.getText().toString().trim().toUpperCase(Locale.getDefault())), negativo, WycashController.getDoubleFromString(importo.getText().toString(), false), false);
                            if (dbHandler.creaVariante(variante)) {
                                // The text fields are cleared after each insert, but the negative
                                // checkbox keeps its state, so in keep-adding mode the next
                                // variant starts with the same sign.
                                desc.setText("");
                                importo.setText("");
                                if (!checkList.isChecked()) {
                                    dismiss();
                                }
                            } else {
                                MessageController.generateMessage(getMContext(), null, DialogType.ERROR, getResources().getString(R.string.generic_error), null);
                            }
                        }
                    } else {
                        MessageController.generateMessage(getMContext(), null, DialogType.WARNING, getResources().getString(R.string.dl_14), null);
                    }
                    break;
                case R.id.ivaAnnulla:
                    desc.setText("");
                    dismiss();
                    break;
            }
        };

        btAccetta.setOnClickListener(listener);
        btEsci.setOnClickListener(listener);
    }

    /**
     * Binds the widgets from dialog_crea_variante; ivaSeleziona and ivaAnnulla are the ids the
     * click switch tests.
     */
    @Override
    protected void bindView() {
        checkList = findViewById(R.id.checkIva);
        desc = findViewById(R.id.txtDescDialogVar);
        btAccetta = findViewById(R.id.ivaSeleziona);
        btEsci = findViewById(R.id.ivaAnnulla);
        txtTitle = findViewById(R.id.textTitleCreaIva);
        importo = findViewById(R.id.editImporto);
        checkNegativo = findViewById(R.id.checkNegativoD);
    }
}
