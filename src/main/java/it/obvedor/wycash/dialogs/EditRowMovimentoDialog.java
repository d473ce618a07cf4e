/*
 * Lets a cashier change the description, quantity, unit price and discount percentage of one sale
 * row in a dialog. It previews the row total while the fields change and saves an edited copy of
 * the row on confirm. The constructors decide which fields can be edited. onCreate fills the
 * fields from the row and wires the buttons, plus text and key listeners that all call
 * updateTotale. On confirm the input is checked and copied into a new MovimentoRisto.
 * completeOperation saves it directly, or, for a transmitted P or PR row whose quantity changed, a
 * ConfirmDialog first runs an EditPietanzaWorker that calls completeOperation when it finishes.
 * Callers read isEdited after dismissal.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.DisplayController;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.RichiestaOpType;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.workers.banco.EditPietanzaWorker;
import it.obvedor.wycash.workers.printer.tavolo.display.WriteOnAxonExternalDisplayWorker;

import java.math.BigDecimal;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class EditRowMovimentoDialog extends BasicDialog {
    private ImageButton ed_Annulla, ed_Seleziona;

    private final MovimentoRisto selectedVenbanRow;
    private AppCompatEditText ed_DescrizioneProdotto, ed_QtyProdotto, ed_PrezzoProdotto, ed_ScontoProdotto;
    private AppCompatTextView ed_TotaleProdotto;
    /**
     * Becomes true only after completeOperation has updated the database, and is reset to false
     * when the dialog is cancelled.
     */
    private boolean edited;
    /**
     * editDesc enables the description. qtyNatural limits the quantity to digits and shows it as a
     * whole number. edtQty enables the quantity. edtSconto shows and enables the discount.
     */
    private final boolean editDesc, qtyNatural, edtQty, edtSconto;
    private final Cassiere cassiere;
    private final DBHandler dbHandler;
    private final Configuration configuration;
    private final ModelPrinter modelloFiscale;

    /**
     * Leaves both quantity and discount editable.
     */
    public EditRowMovimentoDialog(Context mContext, Cassiere cassiere, MovimentoRisto selectedVenbanRow, boolean editDesc,
                                  boolean qtyNatural) {
        this(mContext, cassiere, selectedVenbanRow, editDesc, qtyNatural, true, true);
    }

    public EditRowMovimentoDialog(Context mContext, Cassiere cassiere, MovimentoRisto selectedVenbanRow, boolean editDesc,
                                  boolean qtyNatural, boolean edtQty, boolean edtSconto) {
        super(mContext);
        this.cassiere = cassiere;
        this.dbHandler = DBHandler.getInstance(mContext);
        this.configuration = WycashApplication.getCf(mContext);
        this.selectedVenbanRow = selectedVenbanRow;
        this.editDesc = editDesc;
        this.edtQty = edtQty;
        this.edtSconto = edtSconto;
        this.qtyNatural = qtyNatural;
        this.modelloFiscale = configuration.getModelloEcr();
    }

    /**
     * Every flag except qtyNatural follows isRowVendita. For any other kind of row, the
     * description, quantity and discount are locked and the discount row is hidden.
     */
    public EditRowMovimentoDialog(Context mContext, Cassiere cassiere, MovimentoRisto selectedVenbanRow) {
        this(mContext, cassiere, selectedVenbanRow, selectedVenbanRow.isRowVendita(), false,
                selectedVenbanRow.isRowVendita(), selectedVenbanRow.isRowVendita());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The ed_ fields are read right after this call, so they must already be bound by
        // bindView.
        super.onCreate(savedInstanceState, R.layout.dialog_edit_venbanrow);
        ed_DescrizioneProdotto.setText(selectedVenbanRow.getDescrizioneProdotto());
        ed_QtyProdotto.setText(Utils.threeDecimalFormat(selectedVenbanRow.getQty()));
        // The price is shown without its sign. On confirm the sign is taken again from the row
        // total.
        ed_PrezzoProdotto.setText(Utils.decimalFormat(Math.abs(selectedVenbanRow.getPrezzo())));
        ed_ScontoProdotto.setText(Utils.decimalFormat(selectedVenbanRow.getSconto()));
        ed_TotaleProdotto.setText(Utils.decimalFormat(selectedVenbanRow.getTotale()));

        ed_DescrizioneProdotto.setEnabled(editDesc);


        ed_QtyProdotto.setEnabled(edtQty);
        // Hides the discount field's parent, so whatever else that container holds disappears with
        // the field.
        if (!edtSconto) {
            ((View) ed_ScontoProdotto.getParent()).setVisibility(View.GONE);
        }
        ed_ScontoProdotto.setEnabled(edtSconto);

        // Runs after the generic fill and overwrites it with a cast to int, so a quantity of 2.75
        // is shown as 2. The listener then rejects a decimal point or a minus sign.
        if (qtyNatural) {
            ed_QtyProdotto.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
            ed_QtyProdotto.setText(String.valueOf((int) selectedVenbanRow.getQty()));
        }

        View.OnClickListener clickAction = view -> {
            switch (view.getId()) {
                case R.id.editSeleziona:
                    // A quantity that parses to zero is refilled with the row's stored quantity
                    // before anything else is read.
                    if (Utils.zeroIfNullOrEmpty(ed_QtyProdotto.getText().toString().trim()) == 0D) {
                        ed_QtyProdotto.setText(String.valueOf(selectedVenbanRow.getQty()));
                    }
                    if (ed_PrezzoProdotto.getText().toString().trim().isEmpty()) {
                        ed_PrezzoProdotto.setText(String.valueOf(Math.abs(selectedVenbanRow.getPrezzo())));
                    }
                    // A discount above 100 stops the confirm with an error and leaves the dialog
                    // open for correction.
                    if (Utils.zeroIfNullOrEmpty(ed_ScontoProdotto.getText().toString().trim()) > 100) {
                        MessageController.generateMessage(getMContext(), null, DialogType.ERROR, "Non è possibile superare il 100% di sconto", null);
                        return;
                    }
                    if (ed_ScontoProdotto.getText().toString().trim().isEmpty()) {
                        ed_ScontoProdotto.setText(String.valueOf(selectedVenbanRow.getSconto()));
                    }
                    // A nonzero discount on a zero price is reset to 0.
                    if (Double.compare(Utils.zeroIfNullOrEmpty(ed_ScontoProdotto.getText().toString().trim()), 0D) != 0 && Utils.zeroIfNullOrEmpty(ed_PrezzoProdotto.getText().toString().trim()) == 0D) {
                        ed_ScontoProdotto.setText("0");
                    }

                    // Set prezzo prodotto
                    int signPrezzo = selectedVenbanRow.getTotale() < 0 ? -1 : 1;
                    // The rounded input takes the sign of the row total. For a row totalling -5, a
                    // typed 3.456 becomes -3.46.
                    double prezzo = signPrezzo * Precision.round(Utils.zeroIfNullOrEmpty(ed_PrezzoProdotto.getText().toString().trim()), 2, BigDecimal.ROUND_HALF_UP);

                    //check del totale
                    double totVarianti = dbHandler.getTotaleVariantiIngredientiByRiferimento(selectedVenbanRow.isTipoSecondario() ? selectedVenbanRow.getRiferimento() : selectedVenbanRow.getId());

                    // Variants are looked up by riferimento for secondary rows and by the row's
                    // own id otherwise. The new price replaces the old discounted price in the
                    // total, e.g. variants 1, old discounted price 4 and new price -5 give -8,
                    // which is rejected.
                    if ((totVarianti - selectedVenbanRow.getPrezzoScontato() + prezzo) < 0) {
                        MessageController.generateMessage(getMContext(), DialogType.ERROR, "Il totale del movimento non può essere negativo");
                        return;
                    }

                    // Kept before the copy is built, because the quantity delta below compares it
                    // with the new value.
                    double qtyOld = selectedVenbanRow.getQty();

                    //descrizione
                    ed_DescrizioneProdotto.setText(StringUtils.stripAccents(ed_DescrizioneProdotto.getText().toString().toUpperCase(Locale.getDefault()).replace("TOTALE", "TOTAL").replace("/", "").replace("€", "").replace("EURO", "EUR")));

                    // The copy is what gets saved, while the workers receive selectedVenbanRow
                    // with its old values. The description read here has already been uppercased
                    // and stripped of accents and of the replaced words and symbols.
                    MovimentoRisto movimentoRisto = new MovimentoRisto(selectedVenbanRow);
                    movimentoRisto.setDescrizioneProdotto(ed_DescrizioneProdotto.getText().toString().trim());
                    // Quantity is rounded to three decimals; the price was already rounded to two.
                    movimentoRisto.setQty(Precision.round(Utils.zeroIfNullOrEmpty(ed_QtyProdotto.getText().toString().trim()), 3, BigDecimal.ROUND_HALF_UP));
                    movimentoRisto.setPrezzo(prezzo);
                    movimentoRisto.updateSconto(Utils.zeroIfNullOrEmpty(ed_ScontoProdotto.getText().toString().trim()));

                    // The confirmation path applies only when the row is reported as transmitted,
                    // its quantity really changed and its type is P or PR. Every other edit is
                    // saved straight away.
                    if (dbHandler.checkMovimentoRistoIsTrasmit(selectedVenbanRow) && Utils.substract(qtyOld, movimentoRisto.getQty()) != 0D && (movimentoRisto.getTipo().equalsIgnoreCase("P") || movimentoRisto.getTipo().equalsIgnoreCase("PR"))) {
                        // New minus old, so lowering 3 to 1 gives -2 and makes isAddQty true.
                        double quantitaDelta = Utils.substract(movimentoRisto.getQty(), qtyOld);
                        boolean isAddQty = quantitaDelta < 0;
                        // True only when the quantity was lowered and the cashier's policy is
                        // A_RICHIESTA. That case gets the extra "Aggiorna e stampa" button.
                        boolean isCancellabile = isAddQty && cassiere.getOpAnnullaComanda().equals(RichiestaOpType.A_RICHIESTA);

                        //Notifica
                        ConfirmDialog confirmDialog = new ConfirmDialog(getMContext(), "Attenzione",
                                "Aggiornare il rigo selezionato?");
                        // A higher quantity always runs the worker with true. A lower one depends
                        // on the policy: SEMPRE passes true, MAI and A_RICHIESTA pass false, and
                        // any other value does nothing. Each worker calls completeOperation
                        // whatever completed holds.
                        confirmDialog.setPositiveButton("Aggiorna", view1 -> {
                            if (!isAddQty) {
                                new EditPietanzaWorker(getMContext(), selectedVenbanRow, cassiere, true, quantitaDelta, completed -> completeOperation(movimentoRisto)).execute();
                            } else {
                                switch (cassiere.getOpAnnullaComanda()) {
                                    case SEMPRE:
                                        new EditPietanzaWorker(getMContext(), selectedVenbanRow, cassiere, true, quantitaDelta, completed -> completeOperation(movimentoRisto)).execute();
                                        break;
                                    case MAI:
                                    case A_RICHIESTA:
                                        new EditPietanzaWorker(getMContext(), selectedVenbanRow, cassiere, false, quantitaDelta, completed -> completeOperation(movimentoRisto)).execute();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                        if (isCancellabile) {
                            // Passes true, so under A_RICHIESTA the cashier chooses between this
                            // and the positive button's false.
                            confirmDialog.setNegativeButton("Aggiorna e stampa", view1 ->
                                            new EditPietanzaWorker(getMContext(), selectedVenbanRow, cassiere, true, quantitaDelta, completed ->
                                                    completeOperation(movimentoRisto)).execute(),
                                    R.drawable.selector_primary_button);
                            confirmDialog.setCancelButton("Annulla", null);
                        } else {
                            confirmDialog.setNegativeButton("Annulla", null);
                        }
                        confirmDialog.show();
                    } else {
                        // No worker runs here, so the save happens at once on the UI thread.
                        completeOperation(movimentoRisto);
                    }
                    break;
                case R.id.editAnnulla:
                    // Cancelling leaves edited false, so the caller sees no change even after an
                    // earlier failed save.
                    edited = false;
                    dismiss();
                    break;
            }
        };
        ed_Annulla.setOnClickListener(clickAction);
        ed_Seleziona.setOnClickListener(clickAction);
        // Puts each cursor after the prefilled text, so typing appends to the value.
        ed_PrezzoProdotto.setSelection(ed_PrezzoProdotto.getText().toString().trim().length());
        ed_QtyProdotto.setSelection(ed_QtyProdotto.getText().toString().trim().length());
        ed_ScontoProdotto.setSelection(ed_ScontoProdotto.getText().toString().trim().length());
        // Focus moves from price to quantity to discount.
        ed_PrezzoProdotto.setNextFocusDownId(ed_QtyProdotto.getId());
        ed_QtyProdotto.setNextFocusDownId(ed_ScontoProdotto.getId());

        // Each of the three fields has both a text watcher and a key listener calling
        // updateTotale, so the preview follows typed keys as well as text set by code.
        ed_PrezzoProdotto.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateTotale();
            }
        });
        // Returning false lets the field still handle the key itself.
        ed_PrezzoProdotto.setOnKeyListener((view, i, keyEvent) -> {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                updateTotale();
            }
            return false;
        });

        ed_QtyProdotto.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateTotale();
            }
        });
        ed_QtyProdotto.setOnKeyListener((view, i, keyEvent) -> {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                updateTotale();
            }
            return false;
        });
        ed_ScontoProdotto.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateTotale();
            }
        });
        ed_ScontoProdotto.setOnKeyListener((view, i, keyEvent) -> {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                updateTotale();
            }
            return false;
        });

    }

    /**
     * The dialog closes and edited is set only when updateMovimentoRistoById succeeds. On failure
     * an error is shown and the dialog stays open for another try.
     */
    private void completeOperation(MovimentoRisto movimentoRisto) {
        if (dbHandler.updateMovimentoRistoById(movimentoRisto, true)) {
            // When enabled, the edited row is also sent to the external display on the shared
            // thread pool.
            if (configuration.isDisplayEsterno()) {
                new WriteOnAxonExternalDisplayWorker(getMContext(), AbstractPrinter.writeInsertProd(null, movimentoRisto)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            // The fiscal model's display queue is used only when the model is a fiscal printer and
            // display handling is set to 1.
            if (modelloFiscale.isFiscalPrinter() && configuration.getGestioneDisplay() == 1) {
                DisplayController.getInstance().writeOnQueues(AbstractPrinter.writeInsertProd(modelloFiscale, movimentoRisto));
            }
            this.edited = true;
            dismiss();
        } else {
            MessageController.generateMessage(getMContext(), null, DialogType.ERROR, "Si è verificato un errore durante la modifica del prodotto", null);
        }
    }

    @Override
    protected void bindView() {
        ed_DescrizioneProdotto = findViewById(R.id.ed_descProdotto);
        ed_QtyProdotto = findViewById(R.id.ed_QtyProdotto);
        ed_PrezzoProdotto = findViewById(R.id.ed_PrezzoProdotto);
        ed_ScontoProdotto = findViewById(R.id.ed_ScontoProdotto);
        ed_TotaleProdotto = findViewById(R.id.ed_TotaleProdotto);

        ed_Annulla = findViewById(R.id.editAnnulla);
        ed_Seleziona = findViewById(R.id.editSeleziona);
    }

    /**
     * Computes the preview from the raw field text, with empty fields counted as zero. For a
     * positive row with quantity 2, price 5 and discount 10, the result is 10 - (10 × 10 / 100) =
     * 9.00.
     */
    private void updateTotale() {
        String qta = ed_QtyProdotto.getText().toString().trim();
        String sconto = ed_ScontoProdotto.getText().toString().trim();
        String prezzo = ed_PrezzoProdotto.getText().toString().trim();
        double qtaDbl = Utils.zeroIfNullOrEmpty(qta);
        double scontoInt = Utils.zeroIfNullOrEmpty(sconto);
        double prezzoDbl = Utils.zeroIfNullOrEmpty(prezzo);
        //update totale
        int sign = selectedVenbanRow.getTotale() < 0 ? -1 : 1;
        ed_TotaleProdotto.setText(Utils.decimalFormat(Precision.round((sign * qtaDbl * prezzoDbl) - (((qtaDbl * prezzoDbl) * scontoInt) / 100), 2, BigDecimal.ROUND_HALF_UP)));
    }

    /**
     * Meaningful only after the dialog is dismissed; true means the edited row was saved.
     */
    public boolean isEdited() {
        return edited;
    }
}
