/*
 * Base dialog for adding a product sold by weight to a table's bill. The cashier types either a
 * weight in kg or an amount in euro, and the other value is computed from the per-kg price. The
 * price is fixed at construction, either read from the database or given by the caller. onCreate
 * sets the labels for the chosen mode, wires the buttons and a text watcher, then calls the
 * subclass's onLoad hook. Every change to the typed display flows through updateTotale into the
 * total display, and the confirm button calls the subclass's completeOperation, which can use
 * checkScortaMinima and showDialogWrongFunction.
 */
package it.obvedor.wycash.dialogs;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.guielementlibrary.CalculatorView;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.interfaces.ICustomDialog;
import it.obvedor.wycash.interfaces.tavolo.ITavolo;
import it.obvedor.wycash.models.Scorta;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;

import java.math.BigDecimal;

public abstract class ProductPesoImportAbstractDialog extends BasicDialog implements ICustomDialog {

    protected final ITavolo iTavolo;
    protected final Prodotto prodotto;
    protected final int idListino;
    protected final Cassiere cassiere;
    protected final Tavolo thisTavolo;
    protected final int nTurno;
    protected final boolean aImporto;
    protected final DBHandler dbHandler;
    /**
     * Euro per kg, fixed for the life of the dialog; a value of 0 stops updateTotale from
     * computing any total.
     */
    protected final double prezzoAlKg;
    protected AppCompatTextView txtTitle, txtDescProdotto, txtPrezzoKg, txtDisplay, txtDigitDisplay, txtTotaleDisplay, lbTotale;
    protected AppCompatButton btnApply, btnCancel;
    protected CalculatorView calculatorView;
    protected ImageButton btnClose;
    /**
     * Reported through isEdited(); the close button sets it to false before dismissing.
     */
    protected boolean isEdited;

    /**
     * Il prezzo al kg viene letto dal listino indicato
     *
     * @param iTavolo  ITavolo
     * @param cassiere Cassiere
     * @param prodotto Prodotto
     * @param idListino int
     * @param thisTavolo Tavolo
     * @param nTurno int
     * @param aImporto boolean
     */
    public ProductPesoImportAbstractDialog(ITavolo iTavolo, Cassiere cassiere, Prodotto prodotto, int idListino, Tavolo thisTavolo, int nTurno, boolean aImporto) {
        super(iTavolo.getMContext());
        this.iTavolo = iTavolo;
        this.prodotto = prodotto;
        this.idListino = idListino;
        this.cassiere = cassiere;
        this.thisTavolo = thisTavolo;
        this.nTurno = nTurno;
        this.aImporto = aImporto;
        dbHandler = DBHandler.getInstance(iTavolo.getMContext());
        // Looked up once here, so a price change made while the dialog is open is not seen.
        prezzoAlKg = dbHandler.getPriceByProductIdAndIdListino(prodotto.getId(), idListino);
    }

    /**
     * Same setup as the other constructor, but the per-kg price comes from the caller and no price
     * lookup is made.
     */
    public ProductPesoImportAbstractDialog(ITavolo iTavolo, Cassiere cassiere, Prodotto prodotto, int idListino, double prezzoAlKg, Tavolo thisTavolo, int nTurno, boolean aImporto) {
        super(iTavolo.getMContext());
        this.iTavolo = iTavolo;
        this.prodotto = prodotto;
        this.idListino = idListino;
        this.cassiere = cassiere;
        this.thisTavolo = thisTavolo;
        this.nTurno = nTurno;
        this.aImporto = aImporto;
        dbHandler = DBHandler.getInstance(iTavolo.getMContext());
        this.prezzoAlKg = prezzoAlKg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The view fields are only assigned in bindView and are used right after this call, so
        // they must be bound by the time it returns.
        super.onCreate(savedInstanceState, R.layout.dialog_prod_peso_importo);

        // In amount mode the typed value is euro (2-decimal format) and the total is kg (3-decimal
        // format); weight mode swaps the two.
        if (aImporto) {
            txtTitle.setText("Seleziona Prodotto - Importo");
            txtDisplay.setText("Importo €");
            lbTotale.setText("Totale kg");
            txtDigitDisplay.setText(Utils.decimalFormat(0.0));
            txtTotaleDisplay.setText(Utils.threeDecimalFormat(0.0));
        } else {
            txtTitle.setText("Seleziona Prodotto - Peso");
            txtDisplay.setText("Peso kg");
            lbTotale.setText("Totale €");
            txtDigitDisplay.setText(Utils.threeDecimalFormat(0.0));
            txtTotaleDisplay.setText(Utils.decimalFormat(0.0));
        }

        calculatorView.setAPeso(aImporto ? 2 : 3);

        txtDescProdotto.setText(prodotto.getCodice() + " - " + prodotto.getDescrizione());
        txtPrezzoKg.setText(Utils.threeDecimalFormat(prezzoAlKg));

        btnApply.setOnClickListener(v -> completeOperation());
        // Closing discards the entry without calling completeOperation.
        btnClose.setOnClickListener(v -> {
            isEdited = false;
            dismiss();
        });
        // Clear resets both displays to zero in the format of the current mode; the watcher below
        // then runs updateTotale on the new text.
        btnCancel.setOnClickListener(v -> {
            if (aImporto) {
                txtDigitDisplay.setText(Utils.decimalFormat(0.0));
                txtTotaleDisplay.setText(Utils.threeDecimalFormat(0.0));
            } else {
                txtDigitDisplay.setText(Utils.threeDecimalFormat(0.0));
                txtTotaleDisplay.setText(Utils.decimalFormat(0.0));
            }
        });
        // Keeps the total in step with the typed value on every change, including programmatic
        // setText calls such as the clear button and the write-back in completeOperation.
        txtDigitDisplay.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //Do nothing
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //Do nothing
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateTotale();
            }
        });
        // Subclass hook, run last so it sees the views, labels and listeners already set up.
        onLoad();
    }

    @Override
    protected void bindView() {
        txtTitle = findViewById(R.id.txtTitle);
        calculatorView = findViewById(R.id.calcProd);
        txtDescProdotto = findViewById(R.id.txtDescProdotto);
        txtPrezzoKg = findViewById(R.id.txtPeso);
        txtDisplay = findViewById(R.id.labDisplay);
        txtDigitDisplay = findViewById(R.id.txtDigit);
        txtTotaleDisplay = findViewById(R.id.txtTotale);
        lbTotale = findViewById(R.id.lbTotale);
        btnCancel = findViewById(R.id.pci_clear);
        btnClose = findViewById(R.id.btClose);
        btnApply = findViewById(R.id.btConferma);
    }

    /**
     * Recomputes the total display from the typed value. In amount mode, kg = amount / price,
     * rounded half-up to 3 decimals: 10.00 € at 3.000 €/kg gives 3.333 kg. In weight mode, euro =
     * kg × price, rounded half-up to 2 decimals: 0.500 kg at 9.90 €/kg gives 4.95 €.
     */
    protected void updateTotale() {
        try {
            double qty = Utils.zeroIfNullOrEmpty(txtDigitDisplay.getText().toString()), prezzo;

            // With no price the total is left as it is, so amount mode never divides by zero.
            if (prezzoAlKg == 0.0) {
                return;
            }

            if (aImporto) {
                prezzo = Precision.round(qty / prezzoAlKg, 3, BigDecimal.ROUND_HALF_UP);
                txtTotaleDisplay.setText(Utils.threeDecimalFormat(prezzo));
            } else {
                prezzo = Precision.round(qty * prezzoAlKg, 2, BigDecimal.ROUND_HALF_UP);
                txtTotaleDisplay.setText(Utils.decimalFormat(prezzo));
            }

        } catch (Exception e) {
            // Any failure is only logged; the total keeps its previous text.
            DebugLogger.getInstance().writeException(e);
        }
    }

    protected void showDialogWrongFunction() {
        MessageController.generateMessage(iTavolo.getMContext(), cassiere, DialogType.ERROR, "Operazione non valida!", null);
    }

    /**
     * Shows an info message when the stock left after this sale would be at or below the minimum.
     * qta is first increased by the quantity of the same product already on the table's current
     * bill. With stock 10, minimum 2, 7.5 already on the bill and 0.6 added, 10 − 8.1 = 1.9 ≤ 2,
     * so the warning appears.
     */
    protected void checkScortaMinima(Prodotto prodotto, double qta) {
        Scorta s;
        s = dbHandler.getScortaByProduct(prodotto);

        qta += dbHandler.getTotaleQtyProductByTavolo(thisTavolo.getId(), thisTavolo.getIdSala(), thisTavolo.getCurrentConto().getConto(), prodotto.getId());

        // No stock record, or warnings turned off for it, means no message.
        if (s != null && s.getAvvisa() && (s.getScorta() - qta) <= s.getScortaMinima())
            MessageController.generateMessage(iTavolo.getMContext(), cassiere, DialogType.INFO, "Prodotto in scorta minima (" + s.getStrScortaMinima() + ")", null);
    }

    public boolean isEdited() {
        return isEdited;
    }

}
