/*
 * A numeric-keypad dialog that creates a new tobacco order for a product, or changes the quantity
 * of an existing one. The user taps a count of minimum purchase units into lbDigits, and
 * updateTotale turns that count into kilograms in lbTotale. statWorker fills every label from the
 * product, its stock and its price. It runs once at startup and again after the minimum unit is
 * changed and saved through a nested dialog. Confirming reads the kilograms back from lbTotale and
 * either builds a new order or writes into the one passed in, which the caller then reads with
 * getOrdineTabacchi. onCreate uses the view fields right after super.onCreate, so they must
 * already be bound by then.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.CustomOperationDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.ItemView;
import it.obvedor.wycash.models.OrdineTabacchi;
import it.obvedor.wycash.models.Scorta;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.productfiltres.GetById;

import java.math.BigDecimal;

public class CreaModificaOrdineTabacchiDialog extends BasicDialog {

    /**
     * Product being ordered. In edit mode it is loaded from the database by the order's product
     * id; in create mode it is the object the caller passed, and a change to its minimum unit also
     * changes that object.
     */
    private final Prodotto prodottoSelected;
    /**
     * Order being edited, or null in create mode. On confirm the new kilograms and total are
     * written directly into this object.
     */
    private final OrdineTabacchi ordineTabacchiSelected;
    /**
     * Order built on confirm in create mode. A close sets it back to null.
     */
    private OrdineTabacchi ordineTabacchi;

    /**
     * Price per package read in statWorker; it is the divisor for the package count shown in
     * lbNumConf.
     */
    private double listino = 0.0;
    /**
     * Stock record for the product, possibly null. When it is null, the stock labels keep their
     * zero defaults.
     */
    private final Scorta scorte;
    /**
     * Header id copied into every newly built order.
     */
    private final int idTestata;

    private final DBHandler dbHandler;

    //Fields
    private AppCompatTextView codice;
    private AppCompatTextView descrizione;
    private ImageButton btClose;
    private AppCompatButton btConferma;
    private AppCompatTextView lbTitle;
    private AppCompatTextView lbDigits;
    private AppCompatTextView lbUnitMin;
    private AppCompatTextView lbTotale;
    private AppCompatTextView lbImportoKg;
    private AppCompatTextView lbImportPerConf;
    private AppCompatTextView lbNumConf;
    private AppCompatTextView lbUnitMin2;
    private AppCompatTextView lbScorta;
    private AppCompatTextView lbScortaKg;

    //Number btn
    private AppCompatButton btnOne;
    private AppCompatButton btnTwo;
    private AppCompatButton btnThree;
    private AppCompatButton btnFour;
    private AppCompatButton btnFive;
    private AppCompatButton btnSix;
    private AppCompatButton btnSeven;
    private AppCompatButton btnEight;
    private AppCompatButton btnNine;
    private AppCompatButton btnZero;

    private AppCompatButton btnCancel;
    private ImageButton btLess;
    private ImageButton btEditUnitMin;

    /**
     * Edit mode: the product is fetched by the order's product id, and its stock is fetched from
     * that product.
     */
    public CreaModificaOrdineTabacchiDialog(Context context, OrdineTabacchi ordineTabacchiSelected, int idTestata) {
        super(context);
        this.dbHandler = DBHandler.getInstance(context);
        this.ordineTabacchiSelected = ordineTabacchiSelected;
        this.prodottoSelected = dbHandler.getProduct(new GetById(this.ordineTabacchiSelected.getIdProdotto()));
        this.scorte = dbHandler.getScortaByProduct(this.prodottoSelected);
        this.idTestata = idTestata;
    }

    /**
     * Create mode: there is no existing order, so confirming builds a new one.
     */
    public CreaModificaOrdineTabacchiDialog(Context context, Prodotto prodottoSelected, int idTestata) {
        super(context);
        this.dbHandler = DBHandler.getInstance(context);
        this.prodottoSelected = prodottoSelected;
        this.ordineTabacchiSelected = null;
        this.scorte = dbHandler.getScortaByProduct(this.prodottoSelected);
        this.idTestata = idTestata;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_crea_modifica_tabacchi);

        // Handles every non-digit button. Every case falls through to updateTotale, which
        // recomputes lbTotale from lbDigits.
        View.OnClickListener componentsHandler = view -> {
            switch (view.getId()) {
                case R.id.btCompleta:
                    // A comma is swapped for a dot so that a total shown with a decimal comma
                    // still parses. The value is then rounded half-up to 3 decimals.
                    double quantity = Precision.round(Double.parseDouble(lbTotale.getText().toString().replace(",", ".")), 3, BigDecimal.ROUND_HALF_UP);
                    // A zero total, meaning no units were entered, shows a warning and keeps the
                    // dialog open.
                    if (quantity > 0.0) {
                        if (ordineTabacchiSelected == null) {
                            // The euro total is kilograms times price per kg. For example, 0.4 kg
                            // at 250.0 per kg gives 100.0.
                            ordineTabacchi = new OrdineTabacchi(-1L, idTestata, prodottoSelected.getId(), quantity, quantity * prodottoSelected.getPrezzoKg(), prodottoSelected.getCodice(), prodottoSelected.getDescrizione(), prodottoSelected.getPezziXConf(), prodottoSelected.getPezziXConf(), prodottoSelected.getUnitaMinKg(), prodottoSelected.getMol());
                        } else {
                            // The edit goes into the caller's object in place, and
                            // getOrdineTabacchi returns that same object.
                            ordineTabacchiSelected.setKg(quantity);
                            ordineTabacchiSelected.setTotaleEuro(quantity * prodottoSelected.getPrezzoKg());
                        }
                        this.dismiss();
                    } else {
                        MessageController.generateMessage(getMContext(), null, DialogType.WARNING, "Inserire un importo corretto", null);
                    }
                    break;
                case R.id.btClose:
                    // Closing discards any built order, so getOrdineTabacchi returns null in
                    // create mode and the untouched order in edit mode.
                    ordineTabacchi = null;
                    this.dismiss();
                    break;
                case R.id.bt_reset:
                    lbDigits.setText("0");
                    break;
                case R.id.bt_reset2:
                    // Removes the last digit, and a single digit becomes "0". For example, "12"
                    // becomes "1", and "1" becomes "0". lbDigits therefore never ends up empty,
                    // which Integer.parseInt in updateTotale relies on.
                    if (lbDigits.getText().toString().length() >= 2) {
                        lbDigits.setText(lbDigits.getText().toString().substring(0, lbDigits.getText().toString().length() - 1));
                    } else if (!lbDigits.getText().toString().isEmpty()) {
                        lbDigits.setText("0");
                    }
                    break;
                case R.id.editUnitMin:
                    // Opens a nested dialog to change the product's minimum purchase unit in
                    // kilograms, prefilled with the current value.
                    CustomOperationDialog customOperationDialog = new CustomOperationDialog(getMContext(), "Modifica unità minima d'acquisto", "Inputare l'unità minima d'acquisto in KgC.");
                    AppCompatEditText editText = new AppCompatEditText(getMContext());
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    // The key listener accepts digits and a dot, so decimal units can be typed,
                    // and the length filter caps the entry at 6 characters.
                    editText.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
                    int maxLength = 6;
                    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                    editText.setText(String.valueOf(prodottoSelected.getUnitaMinKg()));
                    customOperationDialog.addView(new ItemView(editText));
                    customOperationDialog.setPositiveButton("Conferma", v -> {
                        if (!editText.getText().toString().isEmpty()) {
                            // A blank entry, a zero or a negative value is rejected with an error,
                            // and the product is left unchanged.
                            double newUnitaMin = Utils.zeroIfNullOrEmpty(editText.getText().toString().trim());
                            if (newUnitaMin > 0.0) {
                                double oldUnitaMin = prodottoSelected.getUnitaMinKg();
                                // The new value is set before saving because newProduct saves the
                                // product object itself. On a non-positive result the old value is
                                // restored, so the in-memory product matches what is stored.
                                prodottoSelected.setUnitaMinKg(newUnitaMin);
                                long result = dbHandler.newProduct(prodottoSelected, true);
                                if (result > 0) {
                                    // Refreshes every label. In edit mode the unit count is
                                    // recomputed from the order's kilograms; for example, 0.4 kg
                                    // with a new unit of 0.2 gives 2. In create mode the count
                                    // resets to 0.
                                    statWorker();
                                } else {
                                    prodottoSelected.setUnitaMinKg(oldUnitaMin);
                                    MessageController.generateMessage(getMContext(), null, DialogType.ERROR, "Si è verificato un errore durante l'aggiornamento del prodotto", null);
                                }
                            } else {
                                MessageController.generateMessage(getMContext(), null, DialogType.ERROR, "Inserire un importo corretto", null);
                            }
                        } else {
                            MessageController.generateMessage(getMContext(), null, DialogType.ERROR, "Inserire un importo", null);
                        }
                    });
                    customOperationDialog.setNegativeButton(null);
                    customOperationDialog.show();
                    break;
            }
            updateTotale();
        };

        // Appends the tapped button's text. A current value of 0 is replaced instead, so "0" then
        // "5" gives "5", not "05". Once the value exceeds 99999, further taps are ignored, which
        // caps the entry at six digits, such as 999999.
        View.OnClickListener handlerNumbers = view -> {
            String number = ((AppCompatButton) view).getText().toString().trim();
            double qtyValue = Utils.zeroIfNullOrEmpty(lbDigits.getText().toString().trim());
            int maxValue = 99999;
            if (qtyValue > maxValue) {
                return;
            } else if (qtyValue != 0) {
                lbDigits.append(number);
            } else {
                lbDigits.setText(number);
            }
            updateTotale();
        };

        btnOne.setOnClickListener(handlerNumbers);
        btnTwo.setOnClickListener(handlerNumbers);
        btnThree.setOnClickListener(handlerNumbers);
        btnFour.setOnClickListener(handlerNumbers);
        btnFive.setOnClickListener(handlerNumbers);
        btnSix.setOnClickListener(handlerNumbers);
        btnSeven.setOnClickListener(handlerNumbers);
        btnEight.setOnClickListener(handlerNumbers);
        btnNine.setOnClickListener(handlerNumbers);
        btnZero.setOnClickListener(handlerNumbers);

        btnCancel.setOnClickListener(componentsHandler);
        btEditUnitMin.setOnClickListener(componentsHandler);
        btClose.setOnClickListener(componentsHandler);
        btConferma.setOnClickListener(componentsHandler);
        btLess.setOnClickListener(componentsHandler);

        // Runs after the listeners are attached, and sets the initial labels and, in edit mode,
        // the current quantity.
        statWorker();

    }

    @Override
    protected void bindView() {
        this.codice = findViewById(R.id.codiceTc);
        this.descrizione = findViewById(R.id.descTc);
        this.btClose = findViewById(R.id.btClose);
        this.btConferma = findViewById(R.id.btCompleta);
        this.lbTitle = findViewById(R.id.lbTitle);
        this.lbDigits = findViewById(R.id.lbDigits);
        this.lbUnitMin = findViewById(R.id.lbUnitMin);
        this.lbTotale = findViewById(R.id.lbTotale);
        this.lbImportoKg = findViewById(R.id.lbImportoKg);
        this.lbImportPerConf = findViewById(R.id.lbImportoConf);
        this.lbNumConf = findViewById(R.id.lbNumConf);
        this.lbUnitMin2 = findViewById(R.id.lbUnitMin2);
        this.lbScorta = findViewById(R.id.lbQtyScorta);
        this.lbScortaKg = findViewById(R.id.lbScortaKg);

        this.btnOne = findViewById(R.id.bt_one);
        this.btnTwo = findViewById(R.id.bt_two);
        this.btnThree = findViewById(R.id.bt_three);
        this.btnFour = findViewById(R.id.bt_four);
        this.btnFive = findViewById(R.id.bt_five);
        this.btnSix = findViewById(R.id.bt_six);
        this.btnSeven = findViewById(R.id.bt_seven);
        this.btnEight = findViewById(R.id.bt_eight);
        this.btnNine = findViewById(R.id.bt_nine);
        this.btnZero = findViewById(R.id.bt_zero);

        this.btnCancel = findViewById(R.id.bt_reset);
        this.btLess = findViewById(R.id.bt_reset2);
        this.btEditUnitMin = findViewById(R.id.editUnitMin);
    }

    /**
     * Kilograms equal the unit count times the minimum unit, rounded half-up to 3 decimals; for
     * example, 3 × 0.2 gives 0.600. If the product is missing, the total is left as it is.
     */
    private void updateTotale() {
        if (prodottoSelected == null) {
            return;
        }
        lbTotale.setText(Utils.threeDecimalFormat(Precision.round(prodottoSelected.getUnitaMinKg() * Integer.parseInt(lbDigits.getText().toString()), 3, BigDecimal.ROUND_HALF_UP)));
    }

    /**
     * Fills every label from the product and stock. Missing mol or price per kg posts a warning
     * 150 ms later, and acknowledging it closes the dialog. The rest of this method still runs
     * first, unless the product is missing.
     */
    private void statWorker() {
        // A zero mol or zero price per kg counts as missing. Acknowledging the warning runs
        // btClose's handler, so in create mode no order is kept.
        if (prodottoSelected == null || prodottoSelected.getMol() == 0.0 || prodottoSelected.getPrezzoKg() == 0.0) {
            new Handler().postDelayed(() ->
                            MessageController.generateMessage(getMContext(), null, DialogType.WARNING, "Non stati definiti i parametri,vai all'anagrafica prodotto per modificali.", view -> btClose.performClick())
                    , 150);
            if (prodottoSelected == null) {
                return;
            }
        }
        codice.setText(prodottoSelected.getCodice());
        descrizione.setText(prodottoSelected.getDescrizione());
        // The count and total are reset on every call, and edit mode then overwrites them below.
        lbDigits.setText(String.valueOf(0));
        lbTotale.setText(Utils.threeDecimalFormat(0.0));
        lbUnitMin.setText(Utils.threeDecimalFormat(prodottoSelected.getUnitaMinKg()));
        lbUnitMin2.setText(Utils.threeDecimalFormat(prodottoSelected.getUnitaMinKg()));
        listino = dbHandler.getImportoTabacco(prodottoSelected.getId());
        lbImportoKg.setText(Utils.decimalFormat(prodottoSelected.getPrezzoKg()));
        lbImportPerConf.setText(Utils.decimalFormat(dbHandler.getImportoTabacco(prodottoSelected.getId())));
        // The number of packages is price per kg divided by price per package, truncated to an
        // int; for example, 250.0 / 25.0 gives 10.
        lbNumConf.setText(String.valueOf((int) (prodottoSelected.getPrezzoKg() / listino)));
        lbScorta.setText("0");
        lbScortaKg.setText("0.00");
        if (scorte != null) {
            // Stock is shown truncated to a whole number. Its kilogram figure is stock times mol,
            // rounded to 3 decimals; for example, 12 × 0.02 gives 0.24.
            lbScorta.setText(String.valueOf((int) scorte.getScorta()));
            lbScortaKg.setText(String.valueOf(Precision.round(scorte.getScorta() * prodottoSelected.getMol(), 3, BigDecimal.ROUND_HALF_UP)));
        }

        if (ordineTabacchiSelected != null) {
            lbTitle.setText("Modifica quantità");
            // The unit count is the order's kilograms divided by the minimum unit, rounded half-up
            // to a whole number. For example, 0.45 / 0.2 = 2.25 gives 2, while the total still
            // shows the exact 0.450.
            lbDigits.setText(String.valueOf((int) Precision.round(ordineTabacchiSelected.getKg() / prodottoSelected.getUnitaMinKg(), 0, BigDecimal.ROUND_HALF_UP)));
            lbTotale.setText(Utils.threeDecimalFormat(Precision.round(ordineTabacchiSelected.getKg(), 3, BigDecimal.ROUND_HALF_UP)));
        }
    }

    /**
     * In edit mode this returns the passed order, changed only if it was confirmed. In create mode
     * it returns the built order, or null if the dialog was closed or never confirmed.
     */
    public OrdineTabacchi getOrdineTabacchi() {
        if (ordineTabacchiSelected == null) {
            return ordineTabacchi;
        } else {
            return ordineTabacchiSelected;
        }
    }
}
