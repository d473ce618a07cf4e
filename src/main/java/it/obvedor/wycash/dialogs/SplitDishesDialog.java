/*
 * Asks how many units of one restaurant movement line to move, starting from its full quantity,
 * and writes the move to the database when confirmed. The quantity can be changed with minus and
 * plus buttons, bounded by 1 and the line's quantity, or typed on the calculator view. The
 * calculator's listeners clear the preset on the first key and clamp typed values above the
 * quantity. Confirming the whole quantity flags the existing line in place, while a smaller amount
 * goes through copyMovRistoAndRemoveqta, and isComeFromCloseDialog tells the caller whether cancel
 * closed the dialog.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.guielementlibrary.CalculatorView;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.users.Cassiere;

public class SplitDishesDialog extends BasicDialog {

    private final Cassiere cassiere;
    private final DBHandler dbHandler;
    private final MovimentoRisto movimentoRisto;

    private AppCompatTextView title;
    private AppCompatTextView subtitle;
    private AppCompatTextView txtQuantita;
    private ImageButton btnClose;
    private CalculatorView calculatorView;
    private ImageButton btnApply;
    private AppCompatButton btnMinus;
    private AppCompatButton btnPlus;

    public boolean isComeFromCloseDialog() {
        return ComeFromCloseDialog;
    }

    /**
     * True after cancel and false after a successful apply; also false when dismissed any other
     * way, since it is not set then.
     */
    private boolean ComeFromCloseDialog;

    /**
     * Makes the first calculator key replace the preset quantity instead of appending to it.
     */
    private boolean firstClick = true;


    public SplitDishesDialog(Context context, Cassiere cassiere, MovimentoRisto movimentoRisto) {
        super(context);
        this.cassiere = cassiere;
        this.dbHandler = DBHandler.getInstance(context);
        this.movimentoRisto = movimentoRisto;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_coperti_tavolo);
        title.setText(movimentoRisto.getDescrizioneProdotto());
        // The quantity is shown as an integer, e.g. 3.0 shows as 3.
        txtQuantita.setText(String.valueOf((int)movimentoRisto.getQty()));
        subtitle.setText("Q.tà da spostare");
        View.OnClickListener handler = v ->{
            // Every click rereads the displayed text, so button and calculator edits work on one
            // shared value.
            int value = Utils.zeroIfNullOrEmptyToInt(txtQuantita.getText().toString());
            switch (v.getId()){
                case R.id.button:
                    // Minus stops at 1, so a shown 1 stays 1.
                    if(value > 1)
                        value--;
                    txtQuantita.setText(String.valueOf(value));
                    break;
                case R.id.button2:
                    // Plus stops at the line's quantity: with quantity 4, a shown 4 stays 4.
                    if(value + 1 <= movimentoRisto.getQty())
                        value++;
                    txtQuantita.setText(String.valueOf(value));
                    break;
                case R.id.copertoAnnulla:
                    ComeFromCloseDialog = true;
                    dismiss();
                    break;
                case R.id.copertoSeleziona:

                    // A zero quantity only shows a warning and leaves the dialog open.
                    if(value == 0){
                        MessageController.generateMessage(getMContext(),cassiere, DialogType.WARNING,"Inserire una quantità maggiore di 0",null);
                        break;
                    }


                    // Moving everything just marks the existing line with inConto 1; a partial
                    // amount, e.g. 2 of 5, instead passes the line id, 2 and 1 to the database
                    // helper.
                    if(value == movimentoRisto.getQty()){
                        movimentoRisto.setInConto(1);
                        dbHandler.updateInContoMovimentoRistoBy(movimentoRisto);
                    } else dbHandler.copyMovRistoAndRemoveqta(movimentoRisto.getId(),value,1);

                    ComeFromCloseDialog = false;
                    dismiss();
                    break;
            }
        };

        btnClose.setOnClickListener(handler);
        btnApply.setOnClickListener(handler);
        btnMinus.setOnClickListener(handler);
        btnPlus.setOnClickListener(handler);
        calculatorView.addClickListner(v -> {
            if(firstClick){
                firstClick = false;
                txtQuantita.setText("");
            }
        });
        // After each key, a value above the quantity is reset to the full quantity and firstClick
        // is rearmed so the next key clears it; e.g. typing 9 with quantity 5 shows 5.
        calculatorView.addClickPostListner(v ->{
            int value = Utils.zeroIfNullOrEmptyToInt(txtQuantita.getText().toString().trim());
            if(value > movimentoRisto.getQty()){
                txtQuantita.setText(String.valueOf((int)movimentoRisto.getQty()));
                firstClick = true;
            }
        });
    }

    @Override
    protected void bindView() {
        title = findViewById(R.id.title);
        subtitle = findViewById(R.id.subtitle);
        btnClose = findViewById(R.id.copertoAnnulla);
        calculatorView = findViewById(R.id.calculatorView);
        btnApply = findViewById(R.id.copertoSeleziona);
        // The layout's generic button ids serve as minus and plus.
        btnMinus = findViewById(R.id.button);
        btnPlus = findViewById(R.id.button2);
        txtQuantita = findViewById(R.id.txtNCoperti);
    }
}
