/*
 * Asks for a numeric amount with a calculator keypad and hands it back to the caller. The starting
 * amount is shown formatted, and the first key press clears it so that typing replaces it. Apply
 * stores the shown value and sets modified, while close leaves both unchanged. The caller can
 * check isModified and then read getImporto, which rounds to the configured number of decimals.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.guielementlibrary.CalculatorView;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.dialogs.custom.BasicDialog;

import java.math.BigDecimal;

public class CalculatorDialog extends BasicDialog {
    private CalculatorView calculatorView;
    private ImageButton btnClose;
    private AppCompatButton btnCancel;
    private ImageButton btnApply;
    private AppCompatTextView digit;
    private AppCompatTextView txtTitle;

    /**
     * Starting amount, replaced only when Apply is pressed.
     */
    private double importo = 0.0d;
    private boolean modified = false;
    /**
     * True until the first calculator key press, which blanks the display.
     */
    private boolean firstEdit = true;
    private final int decimali;
    private final String title;
    public CalculatorDialog(Context mContext) {
        this(mContext, 0.0);
    }

    public CalculatorDialog(Context mContext, double importo)
    {
        // Uses a fixed title and two decimals.
        this(mContext, "Digita importo listino",importo,2);
    }

    public CalculatorDialog(Context mContext, String title, double importoContext, int decimali){
        super(mContext);
        this.decimali = decimali;
        this.importo = importoContext;
        this.title = title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_calculator);

        digit.setText(Utils.decimalFormat(importo));
        // The decimal count is handed to the calculator view.
        calculatorView.setAPeso(decimali);

        View.OnClickListener listener = view -> {
            // The display text is parsed on every click, but only the Apply branch keeps the
            // value.
            double importoIns = Utils.zeroIfNullOrEmpty(digit.getText().toString());
            switch (view.getId()){
                case R.id.btnClose: {
                    modified = false;
                    dismiss();
                    break;
                }

                case R.id.btnApply:{
                    importo = importoIns;
                    modified = true;
                    dismiss();
                    break;
                }

                case R.id.digit_reset:{
                    // The reset button, held in the btnCancel field, sets the display to 0 without
                    // closing the dialog.
                    digit.setText("0");
                    break;
                }
            }
        };

        calculatorView.addClickListner(view -> {
            if(firstEdit){
                digit.setText("");
                firstEdit = false;
            }
        });
        btnClose.setOnClickListener(listener);
        btnApply.setOnClickListener(listener);
        btnCancel.setOnClickListener(listener);
        txtTitle.setText(title);
    }

    @Override
    protected void bindView() {
        txtTitle = findViewById(R.id.title);
        calculatorView = findViewById(R.id.calcView);
        btnClose = findViewById(R.id.btnClose);
        btnApply = findViewById(R.id.btnApply);
        digit = findViewById(R.id.digit);
        btnCancel = findViewById(R.id.digit_reset);
    }

    public double getImporto() {
        // Rounds half up to decimali places; for example, 12.3456 with 2 decimals returns 12.35.
        // The stored value itself is not changed.
        return Precision.round(importo, decimali, BigDecimal.ROUND_HALF_UP);
    }

    public boolean isModified() {
        return modified;
    }
}
