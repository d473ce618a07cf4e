/*
 * Lets the user pick text sizes for description and price, using two spinners that share one
 * adapter over TextsizeController.fullDimension. The initial positions come from the constructor,
 * and a negative price position hides the price row. Save and close set update and dismiss, after
 * which the caller checks isUpdate and reads the positions through the getters.
 */
package it.obvedor.wycash.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatSpinner;

import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.TextsizeController;
import it.obvedor.wycash.dialogs.custom.BasicDialog;

@SuppressLint("NonConstantResourceId")
public class ChooseTextSizeDialog extends BasicDialog {
    private ImageButton btClose, btSave;
    private AppCompatSpinner spnDesc, spnPrezzo;
    private LinearLayout llPrezzo;
    private boolean update;


    /**
     * Initial spinner positions, used as indexes into TextsizeController.fullDimension; a negative
     * prezzoSelected means the price size is not offered.
     */
    private final int prezzoSelected, descSelected;

    public ChooseTextSizeDialog(Context context, int prezzoSelected, int descSelected) {
        super(context);
        this.prezzoSelected = prezzoSelected;
        this.descSelected = descSelected;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_text_size_choice);

        // update stays false if the dialog is dismissed any other way, since only save sets it to
        // true.
        View.OnClickListener onClickListener = v -> {
            switch (v.getId()) {
                case R.id.close:
                    update = false;
                    break;
                case R.id.save:
                    update = true;
                    break;
            }
            dismiss();
        };

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getMContext(), R.layout.item_spinner, TextsizeController.fullDimension);
        spnDesc.setAdapter(arrayAdapter);
        spnPrezzo.setAdapter(arrayAdapter);

        // A negative price size hides the price selector
        if (prezzoSelected < 0)
            llPrezzo.setVisibility(View.GONE);
        else
            spnPrezzo.setSelection(prezzoSelected);

        spnDesc.setSelection(descSelected);

        btClose.setOnClickListener(onClickListener);
        btSave.setOnClickListener(onClickListener);

    }

    @Override
    protected void bindView() {
        btClose = findViewById(R.id.close);
        btSave = findViewById(R.id.save);
        spnDesc = findViewById(R.id.spnDescSize);
        spnPrezzo = findViewById(R.id.spnPrezSize);
        llPrezzo = findViewById(R.id.llPrezzoSize);
    }

    /**
     * Returns 0 whenever the price row was hidden; for example, when built with -1 it gives 0
     * whatever the hidden spinner shows.
     */
    public int getPrezzoSelected() {
        return prezzoSelected < 0 ? 0 : spnPrezzo.getSelectedItemPosition();
    }

    /**
     * Reflects the spinner even after close, so only isUpdate tells a save from a cancel.
     */
    public int getDescSelected() {
        return spnDesc.getSelectedItemPosition();
    }

    public boolean isUpdate() {
        return update;
    }
}
