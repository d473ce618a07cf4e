/*
 * A dialog that edits the quantity of one barcode in a caller-owned list, chosen by index. It
 * shows the current quantity in a numeric field and writes the parsed value back into that Barcode
 * in place when the user confirms, so the caller sees the change once the dialog is dismissed.
 * Empty or unparsable input shows a warning and keeps the dialog open.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.products.Barcode;

import java.util.ArrayList;

public class APDialogBarcode extends BasicDialog {
    private AppCompatCheckBox checkList;
    private AppCompatEditText desc;
    private ImageButton btAccetta, btEsci;
    private AppCompatTextView txtTitle, labelDesc;
    private final DBHandler dbHandler;
    private final ArrayList<Barcode> barcode;
    /**
     * An index into barcode; it must be in range, or barcode.get throws IndexOutOfBoundsException
     * when the dialog is created.
     */
    private final int receivedInt;

    public APDialogBarcode(Context context, int receivedInt, ArrayList<Barcode> barcode) {
        super(context);
        this.receivedInt = receivedInt;
        this.barcode = barcode;
        dbHandler = DBHandler.getInstance(context);
    }


    /**
     * MODIFICA LA QUANTITA DEL BARCODE SELEZIONATO
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The widgets used from here on are assigned in bindView and stay null until it has run.
        super.onCreate(savedInstanceState, R.layout.dialog_crea_listini);
        desc.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        desc.setHint(R.string.ed_4);
        desc.setText(String.valueOf(barcode.get(receivedInt).getQty()));
        // Places the text cursor after the prefilled quantity.
        desc.setSelection(desc.getText().toString().trim().length());

        // The layout is shared with another dialog, so its checkbox is hidden and its labels are
        // replaced for quantity editing.
        checkList.setVisibility(View.GONE);
        labelDesc.setText(R.string.ed_4);
        txtTitle.setText(R.string.dl_9);

        View.OnClickListener onClickListener = v -> {
            switch (v.getId()) {
                case R.id.listiniAnnulla:
                    // Cancel clears the field and leaves the Barcode untouched.
                    desc.setText("");
                    dismiss();
                    break;
                case R.id.listiniSeleziona:

                    // Whitespace-only input counts as empty and shows the same warning as invalid
                    // input.
                    if (desc.getText().toString().trim().isEmpty()) {
                        MessageController.generateMessage(getMContext(), null, DialogType.WARNING, R.string.dl_10);
                        desc.setText("");
                        return;
                    }

                    try {
                        // Double.parseDouble expects a dot as the decimal separator. For example,
                        // "2.5" sets 2.5, while "2,5" throws and shows the warning. The quantity
                        // is changed only when parsing succeeds.
                        barcode.get(receivedInt).setQty(Double.parseDouble(desc.getText().toString()));
                    } catch (NumberFormatException e) {
                        MessageController.generateMessage(getMContext(), null, DialogType.WARNING, R.string.dl_10);
                        desc.setText("");
                        return;
                    }
                    dismiss();
                    break;
            }

        };
        btAccetta.setOnClickListener(onClickListener);
        btEsci.setOnClickListener(onClickListener);
    }


    /**
     * COLLEGA LA GRAFICA
     */
    @Override
    protected void bindView() {
        checkList = (findViewById(R.id.checkListini));
        desc = findViewById(R.id.txtDescDialog);
        btAccetta = findViewById(R.id.listiniSeleziona);
        btEsci = findViewById(R.id.listiniAnnulla);
        txtTitle = findViewById(R.id.textTitleCreaListini);
        labelDesc = findViewById(R.id.labDescDialogCreaHint);
    }

}
