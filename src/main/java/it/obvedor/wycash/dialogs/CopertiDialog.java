/*
 * Lets the cashier pick a quantity from 0 to 999 and saves it as a single restaurant movement for
 * a table and bill, priced from the room's per-unit coperto charge. The number lives only in
 * txtNCoperti: the minus and plus buttons and the calculator view all edit that text, and each
 * click handler reads it back and parses it. On apply, a missing movement is inserted, while one
 * passed in is updated. Either way the total is quantity times sala.getCoperto(), rounded half-up
 * to two decimals. Callers read isModified() after dismissal to learn whether a database write
 * happened.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.guielementlibrary.CalculatorView;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.users.Cassiere;

import java.math.BigDecimal;

public class CopertiDialog extends BasicDialog {

    /**
     * Views are assigned in bindView; onCreate assumes they are non-null once the super call has
     * inflated the layout.
     */
    private AppCompatTextView title, subtitle;
    private AppCompatTextView txtNCoperti;
    private AppCompatButton btnMinus, btnPlus;

    private ImageButton btnApply, btnClose;
    private CalculatorView calculatorView;

    private final DBHandler dbHandler;
    private final Tavolo tavolo;
    private final Cassiere cassiere;
    private final Sala sala;
    private final Configuration configuration;

    /**
     * Null until the first successful insert unless supplied by the constructor; whether it is
     * null decides between insert and update on apply.
     */
    private MovimentoRisto movimentoRisto;
    private final int idListino;
    private final int nConto;

    /**
     * True only after an insert returned a row id other than -1, or after an update; cancel resets
     * it to false.
     */
    private boolean modified;

    /**
     * Delegates with a null movement, so applying creates a new record.
     */
    public CopertiDialog(Context mContext, Cassiere cassiere, Tavolo tavolo, Sala sala, int idListino, int nConto) {
        this(mContext, null, cassiere, tavolo, sala, idListino, nConto);
    }

    /**
     * Derives the room from the table's room id, the price list from that room, and the bill
     * number from the table's current bill. The movement stays null, so applying always inserts.
     */
    public CopertiDialog(Context mContext, Cassiere cassiere, Tavolo tavolo) {
        super(mContext);
        dbHandler = DBHandler.getInstance(mContext);
        //Get sala
        sala = dbHandler.getSalaById(tavolo.getIdSala());
        this.idListino = sala.getIdListino();
        this.cassiere = cassiere;
        this.tavolo = tavolo;
        this.nConto = tavolo.getCurrentConto().getConto();
        modified = false;
        configuration = WycashApplication.getCf(mContext);
    }

    public CopertiDialog(Context mContext, MovimentoRisto movimentoRisto, Cassiere cassiere, Tavolo tavolo, Sala sala, int idListino, int nConto) {
        super(mContext);
        dbHandler = DBHandler.getInstance(mContext);
        this.sala = sala;
        this.idListino = idListino;
        this.cassiere = cassiere;
        this.tavolo = tavolo;
        this.nConto = nConto;
        this.movimentoRisto = movimentoRisto;
        modified = false;
        configuration = WycashApplication.getCf(mContext);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_coperti_tavolo);
        // An existing movement's quantity is cast to int, dropping any fractional part before
        // display.
        if (movimentoRisto != null)
            txtNCoperti.setText(String.valueOf((int) movimentoRisto.getQty()));
        else
            txtNCoperti.setText("0");
        View.OnClickListener onClickListener = view -> {
            //leggo quantità attuale
            int qty = Utils.zeroIfNullOrEmptyToInt(txtNCoperti.getText().toString());
            // Typed values above the limit are clamped before any branch runs, so 1500 behaves as
            // 999.
            if (qty > 999) {
                qty = 999;
            }
            switch (view.getId()) {
                case R.id.copertoAnnulla:
                    modified = false;
                    dismiss();
                    break;
                case R.id.copertoSeleziona:
                    // Zero, which is also what an empty field parses to, is rejected with a
                    // warning and the dialog stays open.
                    if (qty == 0) {
                        MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "Inserire un valore valido", null);
                        return;
                    }
                    if (movimentoRisto == null) {
                        // Worked total: qty 3 with a coperto of 2.5 gives Precision.round(7.5, 2,
                        // HALF_UP) = 7.50, stored with the unit price in both price slots and
                        // today's date twice.
                        movimentoRisto = new MovimentoRisto(0, configuration.getIdIvaCoperto(), idListino, cassiere.getId(), 0,
                                0, 0, tavolo.getId(), sala.getId(), "O", configuration.getDescrizioneCoperto(),
                                "", 0, qty, sala.getCoperto(),
                                sala.getCoperto(), Precision.round(qty * sala.getCoperto(), 2, BigDecimal.ROUND_HALF_UP), DateController.internToday(),
                                DateController.internToday(), "", nConto, 1, 1, "", 0, "", 0, 0, 0);
                        long res = dbHandler.newMovimentoRisto(movimentoRisto);
                        if (res != -1) {
                            modified = true;
                            dismiss();
                        } else {
                            // Clearing the failed object keeps the next apply on the insert path
                            // instead of updating a row that was never written.
                            movimentoRisto = null;
                            MessageController.generateMessage(getMContext(), cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
                        }
                    } else {
                        movimentoRisto.setQty(qty);
                        movimentoRisto.setTotale(Precision.round(qty * sala.getCoperto(), 2, BigDecimal.ROUND_HALF_UP));
                        // The update result is not checked; modified is set regardless.
                        dbHandler.updateMovimentoRistoById(movimentoRisto);
                        modified = true;
                        dismiss();
                    }
                    break;
                case R.id.button:
                    // Minus never goes below 1, but a field holding 0 stays at 0.
                    if (qty > 1) {
                        qty--;
                    }
                    txtNCoperti.setText(String.valueOf(qty));
                    break;
                case R.id.button2:
                    if (qty < 999) {
                        qty++;
                    }
                    txtNCoperti.setText(String.valueOf(qty));
                    break;
            }
        };
        btnClose.setOnClickListener(onClickListener);
        btnApply.setOnClickListener(onClickListener);
        btnMinus.setOnClickListener(onClickListener);
        btnPlus.setOnClickListener(onClickListener);

        //TITLE
        title.setText(configuration.getDescrizioneCoperto());
        subtitle.setText(String.format("Numero di %s :", configuration.getDescrizioneCoperto()));
        // Runs after each calculator key and rewrites any value above 999 as 999, keeping the
        // field within the range the handlers expect.
        calculatorView.addClickPostListner(view -> {
            //leggo quantità attuale
            int qty = Utils.zeroIfNullOrEmptyToInt(txtNCoperti.getText().toString());
            if (qty > 999) {
                txtNCoperti.setText("999");
            }
        });
    }


    @Override
    protected void bindView() {
        title = findViewById(R.id.title);
        subtitle = findViewById(R.id.subtitle);

        btnClose = findViewById(R.id.copertoAnnulla);
        btnApply = findViewById(R.id.copertoSeleziona);
        btnMinus = findViewById(R.id.button);
        btnPlus = findViewById(R.id.button2);
        txtNCoperti = findViewById(R.id.txtNCoperti);
        calculatorView = findViewById(R.id.calculatorView);
    }

    public boolean isModified() {
        return modified;
    }
}
