/*
 * Weight-or-amount entry dialog that edits an existing restaurant movement instead of creating
 * one. The base dialog is set up with the movement's price list, discounted price and turn. onLoad
 * prefills the two displays from the movement. completeOperation then writes the new quantity and
 * total back onto the same MovimentoRisto and sets isEdited before dismissing.
 */
package it.obvedor.wycash.dialogs;

import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.interfaces.tavolo.ITavolo;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;

import java.math.BigDecimal;

public class ProductEditPesoImportDialog extends ProductPesoImportAbstractDialog {
    private final MovimentoRisto movimentoRisto;

    public ProductEditPesoImportDialog(ITavolo iTavolo, Cassiere cassiere, MovimentoRisto movimentoRisto, Prodotto prodotto, Tavolo tavolo, boolean importo) {
        super(iTavolo, cassiere, prodotto, movimentoRisto.getIdListino(), movimentoRisto.getPrezzoScontato(), tavolo, movimentoRisto.getnTurno(), importo);
        this.movimentoRisto = movimentoRisto;
    }

    @Override
    public void completeOperation() {
        try {
            // An empty or zero entry is rejected with a message that matches the mode.
            if (Utils.zeroIfNullOrEmpty(txtDigitDisplay.getText().toString()) == 0) {
                MessageController.generateMessage(iTavolo.getMContext(), cassiere, DialogType.WARNING, aImporto ? "Inserire un importo valido" : "Inserire una quantità valida", null);
                return;
            }
            double qty, totale;
            // In amount mode the quantity comes from the total display and the total is recomputed
            // from it. For example, prezzoAlKg 12.5 and qty 0.25 give 3.125 before rounding to 2
            // decimals. The recomputed total then replaces the typed digits.
            if (aImporto) {
                qty = Precision.round(Utils.zeroIfNullOrEmpty(txtTotaleDisplay.getText().toString()), 3, BigDecimal.ROUND_HALF_UP);
                totale = Precision.round(prezzoAlKg * qty, 2, BigDecimal.ROUND_HALF_UP);
                txtDigitDisplay.setText(Utils.decimalFormat(totale));
            } else {
                // In quantity mode both values are taken as shown: the total from the total
                // display, the quantity from the digit display.
                totale = Precision.round(Utils.zeroIfNullOrEmpty(txtTotaleDisplay.getText().toString()), 2, BigDecimal.ROUND_HALF_UP);
                qty = Precision.round(Utils.zeroIfNullOrEmpty(txtDigitDisplay.getText().toString()), 3, BigDecimal.ROUND_HALF_UP);
            }
            // Changes the caller's movement in place. isEdited tells the caller that the edit was
            // confirmed.
            movimentoRisto.setQty(qty);
            movimentoRisto.setTotale(totale);
            isEdited = true;
            dismiss();
        } catch (Exception e) {
            // Any failure is logged and reported through showDialogWrongFunction.
            DebugLogger.getInstance().writeException(e);
            showDialogWrongFunction();
            return;
        }
    }

    @Override
    public void onLoad() {
        if (movimentoRisto != null) {
            if (aImporto) {
                txtDigitDisplay.setText(Utils.decimalFormat(movimentoRisto.getTotale()));
                txtTotaleDisplay.setText(Utils.threeDecimalFormat(movimentoRisto.getQty()));
            } else {
                txtDigitDisplay.setText(Utils.threeDecimalFormat(movimentoRisto.getQty()));
                txtTotaleDisplay.setText(Utils.decimalFormat(movimentoRisto.getTotale()));
            }
        }
    }


}
