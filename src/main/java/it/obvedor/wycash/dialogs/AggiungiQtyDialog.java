/*
 * A dialog that adds a typed amount to a starting quantity or subtracts it, and shows the rounded
 * result live. The cashier's stock flags fix the direction when only one of increment or decrement
 * is allowed; otherwise the toggle button switches it. updateTotale recomputes the total after
 * every button click and every text change. After dismissal, the caller reads isModified() and
 * getTotale() to learn whether a different total was confirmed.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.models.users.Cassiere;

import java.math.BigDecimal;

public class AggiungiQtyDialog extends BasicDialog {

    /**
     * true means add, false means subtract; the label shows "+" or "-" to match.
     */
    private boolean operation;
    private AppCompatTextView lbAddQty, lbTotaleQty, lbOldQty, txtHeader, lbOperation;
    private ImageButton btnApply, btnClose;
    private AppCompatButton btnCancel, btChangeOperation;
    private final double oldQty;
    private double addQty, totale;
    private final Cassiere cassiere;
    private boolean modified;
    private final String header;

    public AggiungiQtyDialog(Context context, double oldQty, String header, Cassiere cassiere) {
        super(context);
        this.oldQty = oldQty;
        this.addQty = 0.0;
        this.cassiere = cassiere;
        this.modified = false;
        this.header = header;
        this.operation = true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_aggiungi_qty);
        txtHeader.setVisibility(View.GONE);
        // header must not be null; an empty header keeps the header view hidden.
        if (!header.isEmpty()) {
            txtHeader.setText(header);
            txtHeader.setVisibility(View.VISIBLE);
        }

        // When exactly one of the two flags is set, the direction is fixed and the toggle is
        // disabled. When both or neither are set, the toggle stays enabled and the direction
        // starts as add.
        if (cassiere.getFlagDecrementaScorte() && !cassiere.getFlagIncrementaScorte()) {
            operation = false;
            btChangeOperation.setEnabled(false);
        } else if (!cassiere.getFlagDecrementaScorte() && cassiere.getFlagIncrementaScorte()) {
            operation = true;
            btChangeOperation.setEnabled(false);
        }

        if (operation) {
            lbOperation.setText("+");
        } else {
            lbOperation.setText("-");

        }
        lbOldQty.setText(Utils.threeDecimalFormat(Precision.round(oldQty, 3, BigDecimal.ROUND_HALF_UP)));
        updateTotale();


        View.OnClickListener onClickListener = v -> {
            switch (v.getId()) {
                case R.id.copertoAnnulla:
                    dismiss();
                    break;
                case R.id.copertoSeleziona:
                    // Set only on confirm. For example, old 5 with 0 added gives a total of 5, so
                    // modified stays false.
                    modified =
                            oldQty != totale;
                    dismiss();
                    break;
                case R.id.bt_reset:
                    // Setting the text fires the TextWatcher below, so the total is recalculated
                    // from 0.
                    lbAddQty.setText("0");
                    break;
                case R.id.btChangeOperation:
                    if (operation) {
                        lbOperation.setText("-");
                    } else {
                        lbOperation.setText("+");
                    }
                    operation = !operation;
                    break;
            }
            // Runs after every click, including close and confirm; only the direction toggle
            // changes its outcome here, since the other buttons either dismiss the dialog or
            // already trigger the TextWatcher.
            updateTotale();
        };


        lbAddQty.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateTotale();
            }
        });


        btnClose.setOnClickListener(onClickListener);
        btnApply.setOnClickListener(onClickListener);
        btnCancel.setOnClickListener(onClickListener);
        btChangeOperation.setOnClickListener(onClickListener);
    }

    private void updateTotale() {
        // An empty or missing text is replaced with "0" before conversion, so addQty starts at 0
        // until the user types.
        addQty = Utils.zeroIfNullOrEmpty(lbAddQty != null && lbAddQty.getText() != null && !lbAddQty.getText().toString().isEmpty() ? lbAddQty.getText().toString() : "0");
        if (operation) {
            // Rounds half-up to three decimals. For example, old 10 with subtract and 3.25 gives
            // 6.75. Nothing stops a negative result: old 2 minus 5 gives -3.
            totale = Precision.round(oldQty + addQty, 3, BigDecimal.ROUND_HALF_UP);
            lbTotaleQty.setText(Utils.threeDecimalFormat(totale));
        } else {
            totale = Precision.round(oldQty - addQty, 3, BigDecimal.ROUND_HALF_UP);
            lbTotaleQty.setText(Utils.threeDecimalFormat(totale));

        }
    }

    @Override
    protected void bindView() {
        lbOldQty = findViewById(R.id.txtOldqty);
        txtHeader = (findViewById(R.id.txtHeader));
        lbAddQty = findViewById(R.id.txtQty);
        lbTotaleQty = findViewById(R.id.txtTotale);
        lbOperation = findViewById(R.id.txtOperation);
        btnClose = findViewById(R.id.copertoAnnulla);
        btnApply = findViewById(R.id.copertoSeleziona);
        btnCancel = (findViewById(R.id.bt_reset));
        btChangeOperation = findViewById(R.id.btChangeOperation);
    }

    /**
     * false unless the user confirmed with a total different from oldQty; cancel leaves it false.
     */
    public boolean isModified() {
        return modified;
    }

    /**
     * Holds the last computed total even after a cancel, so callers should check isModified()
     * first.
     */
    public double getTotale() {
        return totale;
    }
}
