/*
 * Modal progress dialog used during cash-drawer operations, with an optional title, an optional
 * message and up to two action buttons. Button texts and handlers can be set before or after the
 * dialog is created. When opened with an amount to pay or from a subtotal, it uses a layout that
 * shows the amount inserted, the total due and the change. These figures are recomputed whenever
 * the banknote or coin device reports a new running total. While showing, it registers itself as
 * saveDialog on the hosting activity, for the four activity types it checks, and clears that
 * reference on dismiss.
 */
package it.obvedor.wycash.dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.FatturaRiepilogativaActivity;
import it.obvedor.wycash.activities.FattureActivity;
import it.obvedor.wycash.activities.GestioneSaleActivity;
import it.obvedor.wycash.activities.TavoloActivity;
import it.obvedor.wycash.evalue.OperationTavolo;
import it.obvedor.wycash.interfaces.IDialog;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.stampa.ItemInvoicePrintable;

public class ProgressDialogCassetto extends ProgressDialog implements IDialog {

    private final Context mContext;
    /**
     * Amount due; together with openedFromSubtotale it decides which layout onCreate inflates.
     */
    private final double importToPaid;
    private final boolean openedFromSubtotale;
    private AppCompatTextView message;
    private AppCompatTextView title;
    private AppCompatButton btOperation1;
    private AppCompatButton btOperation2;
    /**
     * Title, message and button settings are kept in these fields so that values set before
     * onCreate are applied when the views are created.
     */
    private String messageMsg;
    private String titleMsg;
    private String messageOperation1;
    private String messageOperation2;
    private View.OnClickListener handlerOperation1;
    private View.OnClickListener handlerOperation2;
    private AppCompatTextView labelImportoInserito;
    private AppCompatTextView labelImportoTotale;
    private AppCompatTextView labelImportoResto;
    /**
     * Amount already counted apart from the two devices, added to their totals.
     */
    private double importInserted;
    private double totalAmountInserted;
    /**
     * Latest running total from the banknote device, set by updateTotaleBanconote.
     */
    private double amountInsertedDevice1;
    /**
     * Latest running total from the coin device, set by updateTotaleMonete.
     */
    private double amountInsertedDevice2;
    private boolean findError;
    private double lastResto;
    private int numtransaction;
    private ItemInvoicePrintable itemInvoicePrintable;
    private OperationTavolo operation;

    public ProgressDialogCassetto(Context context) {
        // No amount due and not from a subtotal, so onCreate uses the plain layout without the
        // amount labels.
        this(context, 0, 0, false);
    }

    public ProgressDialogCassetto(Context context, double importToPaid, double importInserted, boolean openedFromSubtotale) {
        super(context);
        mContext = context;
        messageMsg = "";
        titleMsg = "";
        messageOperation1 = "";
        messageOperation2 = "";
        handlerOperation1 = null;
        handlerOperation2 = null;
        totalAmountInserted = 0.0;
        this.importToPaid = importToPaid;
        this.openedFromSubtotale = openedFromSubtotale;
        this.importInserted = importInserted;
        amountInsertedDevice1 = 0.0;
        amountInsertedDevice2 = 0.0;
        findError = false;
        lastResto = 0.0;
        numtransaction = 1;
        itemInvoicePrintable = null;
        operation = OperationTavolo.GENERIC_PAYMENT;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The change layout starts with nothing inserted and change equal to minus the amount due,
        // e.g. -25.00 for 25.00 to pay, until updateTotaleInserted at the end adds the inserted
        // amounts.
        if (importToPaid != 0.0 || openedFromSubtotale) {
            setContentView(R.layout.dialog_progress_cassetto_change);
            labelImportoInserito = findViewById(R.id.labelImportoInserito);
            labelImportoTotale = findViewById(R.id.labelImportoTotale);
            labelImportoResto = findViewById(R.id.labelImportoResto);
            labelImportoInserito.setText(Utils.decimalFormat(0.0));
            labelImportoTotale.setText(Utils.decimalFormat(importToPaid));
            labelImportoResto.setText(Utils.decimalFormat(-importToPaid));
        } else if (importToPaid == 0.0) {
            // Only the plain layout binds the message view; in the change layout it stays null and
            // setMessage only stores the text.
            setContentView(R.layout.dialog_progress_cassetto);
            message = findViewById(R.id.txtMessageProgress);
            if (!messageMsg.isEmpty()) {
                message.setText(messageMsg);
            } else {
                message.setVisibility(View.GONE);
            }
        }

        // Back presses don't close it; it closes through dismiss().
        setCancelable(false);
        // Title and both buttons are looked up in whichever layout was chosen, so both layouts
        // must contain these ids.
        title = findViewById(R.id.txtTitleProgress);
        btOperation1 = findViewById(R.id.btOperation1);
        btOperation2 = findViewById(R.id.btOperation2);
        // Buttons start hidden and are shown only if a handler was set before creation, applied
        // from the posted runnables below.
        btOperation1.setVisibility(View.GONE);
        btOperation2.setVisibility(View.GONE);
        if (!titleMsg.isEmpty()) {
            title.setText(titleMsg);
        } else {
            title.setVisibility(View.GONE);
        }
        btOperation1.post(() -> {
            if (handlerOperation1 != null) {
                btOperation1.setOnClickListener(handlerOperation1);
                btOperation1.setText(messageOperation1);
                btOperation1.setVisibility(View.VISIBLE);
            }
        });
        btOperation2.post(() -> {
            if (handlerOperation2 != null) {
                btOperation2.setOnClickListener(handlerOperation2);
                btOperation2.setText(messageOperation2);
                btOperation2.setVisibility(View.VISIBLE);
            }
        });
        updateTotaleInserted();
    }

    @Override
    public void setTitle(CharSequence title) {
        // Stored for onCreate if the views don't exist yet; once they do, the text is shown and a
        // title hidden for being empty becomes visible.
        titleMsg = title.toString();
        if (this.title != null) {
            this.title.setText(titleMsg);
            this.title.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setMessage(CharSequence message) {
        messageMsg = message.toString();
        if (this.message != null) {
            this.message.setText(messageMsg);
            this.message.setVisibility(View.VISIBLE);
        }
    }

    public String getMessage() {
        return messageMsg;
    }

    /**
     * Stores the label and handler; if the dialog is already created the button is updated and
     * shown at once, otherwise onCreate shows it.
     */
    public void setBtOperation1(String message, View.OnClickListener operation) {
        handlerOperation1 = operation;
        messageOperation1 = message;
        if (btOperation1 != null) {
            btOperation1.setOnClickListener(handlerOperation1);
            btOperation1.setText(messageOperation1);
            btOperation1.setVisibility(View.VISIBLE);
        }
    }

    public void setBtOperation2(String message, View.OnClickListener operation) {
        handlerOperation2 = operation;
        messageOperation2 = message;
        if (btOperation2 != null) {
            btOperation2.setOnClickListener(handlerOperation2);
            btOperation2.setText(messageOperation2);
            btOperation2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Has no effect before onCreate, and the enabled state is not remembered for later.
     */
    public void setBtOperation1Enable(boolean value) {
        if (btOperation1 != null) {
            btOperation1.setEnabled(value);
        }
    }

    public void setBtOperation2Enable(boolean value) {
        if (btOperation2 != null) {
            btOperation2.setEnabled(value);
        }
    }

    public void updateTotaleInserted() {
        // Worked example: with 23.50 due, nothing already inserted, 20.00 from banknotes and 5.00
        // from coins, the dialog shows 25.00 inserted and 1.50 change. A negative change means
        // money is still owed.
        totalAmountInserted = amountInsertedDevice1 + amountInsertedDevice2;
        // The labels exist only in the change layout; in the plain layout only the total field is
        // updated.
        if (labelImportoInserito != null) {
            labelImportoInserito.setText(Utils.decimalFormat(importInserted + totalAmountInserted));
            labelImportoResto.setText(Utils.decimalFormat(importInserted + totalAmountInserted - importToPaid));
        }
    }

    public double getRestoCalcolato() {
        // Same formula as the change label, available whether or not the labels exist.
        return importInserted + totalAmountInserted - importToPaid;
    }

    public boolean isOpentedFromSubTotale() {
        return openedFromSubtotale;
    }

    public double getTotalAmountInserted() {
        return totalAmountInserted;
    }

    /**
     * Replaces, not adds to, the coin total, so the device must report its running total each
     * time.
     */
    public void updateTotaleMonete(double valore) {
        this.amountInsertedDevice2 = valore;
        updateTotaleInserted();
    }

    public void updateTotaleBanconote(double valore) {
        this.amountInsertedDevice1 = valore;
        updateTotaleInserted();
    }

    public void setImportInserted(double importInserted) {
        this.importInserted = importInserted;
        updateTotaleInserted();
    }

    public double getImportToPaid() {
        return importToPaid;
    }

    public double getImportInserted() {
        return importInserted;
    }

    @Override
    public void show() {
        super.show();

        // Exposes this dialog to the hosting activity while shown; other contexts keep no
        // reference.
        if (mContext instanceof TavoloActivity) {
            ((TavoloActivity) mContext).saveDialog = this;
        } else if (mContext instanceof FattureActivity) {
            ((FattureActivity) mContext).saveDialog = this;
        } else if (mContext instanceof FatturaRiepilogativaActivity) {
            ((FatturaRiepilogativaActivity) mContext).saveDialog = this;
        } else if (mContext instanceof GestioneSaleActivity) {
            ((GestioneSaleActivity) mContext).saveDialog = this;
        }
    }

    @Override
    public void dismiss() {

        // The activity reference is cleared before the dialog is actually dismissed.
        if (mContext instanceof TavoloActivity) {
            ((TavoloActivity) mContext).saveDialog = null;
        } else if (mContext instanceof FattureActivity) {
            ((FattureActivity) mContext).saveDialog = null;
        } else if (mContext instanceof FatturaRiepilogativaActivity) {
            ((FatturaRiepilogativaActivity) mContext).saveDialog = null;
        } else if (mContext instanceof GestioneSaleActivity) {
            ((GestioneSaleActivity) mContext).saveDialog = null;
        }

        super.dismiss();
    }

    public boolean isFindError() {
        return findError;
    }

    public void setFindError(boolean findError) {
        this.findError = findError;
    }

    public double getLastResto() {
        return lastResto;
    }

    public void setLastResto(double lastResto) {
        this.lastResto = lastResto;
    }

    public int getNumtransaction() {
        return numtransaction;
    }

    public void setNumtransaction(int numtransaction) {
        this.numtransaction = numtransaction;
    }

    @Override
    public View getRootView() {
        return getWindow().getDecorView().getRootView();
    }

    /**
     * Does nothing before onCreate; after it, runs the first button's handler if one was set.
     */
    public void performClickButton1() {
        if (btOperation1 != null) {
            btOperation1.performClick();
        }
    }

    public ItemInvoicePrintable getItemInvoicePrintable() {
        return itemInvoicePrintable;
    }

    public void setItemInvoicePrintable(ItemInvoicePrintable itemInvoicePrintable) {
        this.itemInvoicePrintable = itemInvoicePrintable;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (null != getWindow()) {
            // Full width in portrait, otherwise 650 dp wide; height follows the content.
            getWindow().setLayout(WycashModels.isPotrait() ? WindowManager.LayoutParams.MATCH_PARENT : Utils.dpToPx(650), WindowManager.LayoutParams.WRAP_CONTENT);
            getWindow().setWindowAnimations(R.style.Animations_PopUpMenu_Reflect);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);
        }
    }

    public OperationTavolo getOperation() {
        return operation;
    }

    public void setOperation(OperationTavolo operation) {
        this.operation = operation;
    }
}
