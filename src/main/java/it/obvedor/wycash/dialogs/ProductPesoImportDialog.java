/*
 * Concrete weight/amount dialog that turns the entry into a new restaurant movement on the table's
 * current bill. completeOperation fixes the final kg and euro values from the two displays, warns
 * about minimum stock and applies the product's promotions. It then stores the movement and, on
 * success, hands it to the table interface before dismissing.
 */
package it.obvedor.wycash.dialogs;

import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.interfaces.tavolo.ITavolo;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.Scorta;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;

import java.math.BigDecimal;

public class ProductPesoImportDialog extends ProductPesoImportAbstractDialog {

    /**
     * Fidelity card number stored on the movement; an empty string means no card. It must not be
     * null, since isEmpty is called on it when promotions are chosen.
     */
    private final String numCardFidelity;

    public ProductPesoImportDialog(ITavolo iTavolo, Cassiere cassiere, Prodotto prodotto, int idListino, Tavolo thisTavolo, int nTurno, boolean aImporto, String numCardFidelity) {
        super(iTavolo, cassiere, prodotto, idListino, thisTavolo, nTurno, aImporto);
        this.numCardFidelity = numCardFidelity;
    }

    @Override
    public void onLoad() {
        //Do nothing
    }

    @Override
    public void completeOperation() {
        try {
            MovimentoRisto movRisto;
            double qty, importo;

            // A zero or empty typed value is rejected with a warning and the dialog stays open.
            if (Utils.zeroIfNullOrEmpty(txtDigitDisplay.getText().toString()) == 0) {
                MessageController.generateMessage(iTavolo.getMContext(), cassiere, DialogType.WARNING, aImporto ? "Inserire un importo valido" : "Inserire una quantità valida");
                return;
            }

            Scorta s;
            // In amount mode the kg are taken from the computed total, and the euro amount is
            // recomputed from them and written back, so the stored amount matches the stored
            // weight. For example, 10.00 € at 3.000 €/kg gives 3.333 kg, and 3.333 × 3 = 9.999
            // rounds to 10.00.
            if (aImporto) {
                qty = Precision.round(Utils.zeroIfNullOrEmpty(txtTotaleDisplay.getText().toString()), 3, BigDecimal.ROUND_HALF_UP);
                importo = Precision.round(qty * prezzoAlKg, 2, BigDecimal.ROUND_HALF_UP);
                txtDigitDisplay.setText(Utils.decimalFormat(importo));
            } else {
                // In weight mode both values are read from the displays as updateTotale left them,
                // rounded again to 2 and 3 decimals.
                importo = Precision.round(Utils.zeroIfNullOrEmpty(txtTotaleDisplay.getText().toString()), 2, BigDecimal.ROUND_HALF_UP);
                qty = Precision.round(Utils.zeroIfNullOrEmpty(txtDigitDisplay.getText().toString()), 3, BigDecimal.ROUND_HALF_UP);
            }

            s = dbHandler.getScortaByProduct(prodotto);

            // A weight that rounds to 0.000, such as 0.01 € at 50.000 €/kg, closes the dialog
            // without adding anything.
            if (qty == 0) {
                dismiss();
                return;
            }

            if (s != null && s.getAvvisa())
                checkScortaMinima(prodotto, qty);

            movRisto = new MovimentoRisto(prodotto.getId(), prodotto.getIdIva(), idListino, cassiere.getId(), 0, 0, 0, thisTavolo.getId(),
                    thisTavolo.getIdSala(), "P", prodotto.getDescrizione(), dbHandler.getBarcodeByProductId(prodotto.getId()),
                    0, qty, prezzoAlKg, prezzoAlKg, importo, DateController.internToday(), DateController.internToday(),
                    numCardFidelity, thisTavolo.getCurrentConto().getConto(), nTurno, 1, "", 0,
                    "", 0, 0L, 0);

            // The flag passed with the product id is true only when a fidelity card number is
            // present.
            movRisto.applicaPromo(dbHandler.getPromozioniByIdProdotto(prodotto.getId(), !numCardFidelity.isEmpty()));

            // -1 signals a failed insert; the dialog then stays open with an error message.
            long id = dbHandler.newMovimentoRisto(movRisto);

            if (id != -1) {

                iTavolo.writeOnDisplayMovimento(movRisto);
                iTavolo.updateMovimentiAfterInsert(movRisto);
                dismiss();
            } else {
                MessageController.generateMessage(iTavolo.getMContext(), cassiere, DialogType.ERROR, "Si è verificato un errore l'inserimento del prodotto", null);
            }

        } catch (Exception e) {
            // Any exception is logged and reported to the cashier as an invalid operation; the
            // dialog is not dismissed.
            DebugLogger.getInstance().writeException(e);
            showDialogWrongFunction();
        }
    }
}
