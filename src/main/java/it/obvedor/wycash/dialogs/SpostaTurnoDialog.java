/*
 * Lets the user choose a turn number and one of two move modes that exclude each other, then
 * returns them through getSpostaTurnoItem after dismissal. The result is null when the dialog is
 * closed and a SpostaTurnoItem when it is applied. The "slitta" choice is saved under the
 * SPOSTATURNO preference and restored on the next opening.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.models.SpostaTurnoItem;

public class SpostaTurnoDialog extends BasicDialog {

    private AppCompatCheckBox checkSposta,checkSpostaSlitta;

    public SpostaTurnoItem getSpostaTurnoItem() {
        return spostaTurnoItem;
    }

    private SpostaTurnoItem spostaTurnoItem;
    private AppCompatButton increase;
    private AppCompatButton decrease;
    private ImageButton close;
    private ImageButton apply;
    private AppCompatTextView txtTurno;

    public SpostaTurnoDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_sposta_turno);

        // Restores the last saved mode. The listeners are attached only afterwards, so this
        // initial setChecked neither saves the preference nor toggles the other box.
        checkSpostaSlitta.setChecked((Boolean)Utils.LoadPreferences("SPOSTATURNO",getMContext(),"boolean"));

        // Makes sure exactly one of the two boxes is checked when the dialog opens.
        if(!checkSpostaSlitta.isChecked())
            checkSposta.setChecked(true);

        // Each box sets the other to its opposite. The echo stops because CompoundButton notifies
        // only on a real state change, and unchecking one box checks the other, so one always
        // stays selected.
        checkSposta.setOnCheckedChangeListener((compoundButton, b) -> checkSpostaSlitta.setChecked(!b));

        checkSpostaSlitta.setOnCheckedChangeListener((compoundButton, b) -> {
            checkSposta.setChecked(!b);
            Utils.SavePreference("SPOSTATURNO",b,getMContext());
        });

        View.OnClickListener listener = v -> {
            // Parsed on every click, including close. The text starts as "1" and only these
            // buttons change it, so it stays numeric.
            int turno = Integer.parseInt(txtTurno.getText().toString());
            switch (v.getId()){
                case R.id.close:
                    spostaTurnoItem = null;
                    dismiss();
                    break;
                case R.id.apply:
                    spostaTurnoItem =  new SpostaTurnoItem(Integer.parseInt(txtTurno.getText().toString()),checkSpostaSlitta.isChecked());
                    dismiss();
                    break;
                case R.id.increase:
                    txtTurno.setText(String.valueOf(turno+1));
                    break;
                case R.id.decrease:
                    // The turn cannot drop below 1. For example, 3 becomes 2, and 1 stays 1.
                    if(turno>1) {
                        txtTurno.setText(String.valueOf(turno - 1));
                    }
                    break;
            }
        };

        apply.setOnClickListener(listener);
        close.setOnClickListener(listener);
        increase.setOnClickListener(listener);
        decrease.setOnClickListener(listener);
        txtTurno.setText("1");


    }

    @Override
    protected void bindView() {
        this.increase = findViewById(R.id.increase);
        this.decrease = findViewById(R.id.decrease);
        this.close = findViewById(R.id.close);
        this.apply = findViewById(R.id.apply);
        this.txtTurno = findViewById(R.id.txtTurno);
        this.checkSpostaSlitta  = findViewById(R.id.checkSpostaSlitta);
        this.checkSposta  = findViewById(R.id.checkSposta);
    }
}
