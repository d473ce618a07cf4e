/*
 * Shows every takeaway time slot except the current one as a tappable view and, once the user
 * confirms, moves the takeaway order's delivery time to the start of the chosen slot and saves it.
 * onCreate waits for layout, then reads the slots on a background thread and posts the creation of
 * each slot view to the main looper. The confirmation writes through DBHandler. After a successful
 * save the order is kept in newAsporto, which getNewAsporto exposes; it stays null when the dialog
 * closes without a save.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.gui.FasceChooseAsportoView;
import it.obvedor.wycash.models.FasceAsporto;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.utils.MessageException;

import java.util.ArrayList;

public class ChangeFasciaAsportoDialog extends BasicDialog {
    private ImageButton btClose;
    private LinearLayout llFasce;
    private final DBHandler dbHandler;
    private final FasceAsporto fasciaCurrent;
    private final Tavolo asporto;
    /**
     * Stays null until a save succeeds, so a non-null value means the delivery slot was changed.
     */
    private Tavolo newAsporto;
    /**
     * Quantity of the order being moved. It is added to a slot's current count to test that slot's
     * capacity.
     */
    private final int qtaAsporto;
    private ArrayList<FasceAsporto> fasceAsportos;

    public ChangeFasciaAsportoDialog(Context context, Tavolo asporto, FasceAsporto fasciaCurrent, int qtaAsporto) {
        super(context);
        this.asporto = asporto;
        this.fasciaCurrent = fasciaCurrent;
        this.newAsporto = null;
        this.qtaAsporto = qtaAsporto;
        this.dbHandler = DBHandler.getInstance(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // btClose and llFasce are used right after this call, so they must be bound by the time it
        // returns.
        super.onCreate(savedInstanceState, R.layout.dialog_change_fascia_asporto);
        btClose.setOnClickListener(v -> dismiss());
        // The handler is bound to the main looper so that slot views built for the worker thread
        // are added on the UI thread.
        Handler handler = new Handler(getContext().getMainLooper());
        // The 150 ms delay lets the parent scroll view be laid out first, so its width is known;
        // for example, a width of 1010 px gives 1010 / 5 - 10 = 192 px per slot.
        llFasce.postDelayed(() -> {
            // larghezza di ogni fascia: cinque fasce visibili nello scroll
            int itemWidth = ((HorizontalScrollView)llFasce.getParent()).getWidth() / 5 - 10;
            View.OnClickListener listener = v -> {
                FasceChooseAsportoView view = (FasceChooseAsportoView) v;
                FasceAsporto fascia = (FasceAsporto) v.getTag();
                String message = getContext().getString(R.string.confirmUpdateFasciaAsporto, fascia.getOraInizio(), fascia.getOraFine(), asporto.getDescrizione());
                // Example: slot qty 20, getCountMax 18 and qtaAsporto 3 give 21 > 20, so the
                // capacity warning text replaces the normal prompt, but the user can still
                // confirm.
                boolean isMaxProductForFascia = view.getCountMax() + qtaAsporto > fascia.getQty();
                if(isMaxProductForFascia)
                    message = getContext().getString(R.string.maxProductForFasciaConfirmUpdate, fascia.getOraInizio(), fascia.getOraFine(), asporto.getDescrizione());
                ConfirmDialog dialog = new ConfirmDialog(getContext(), getContext().getString(R.string.warning), message);
                dialog.setPositiveButton(R.string.yes, v1 -> {
                    try {
                        // The new value is the delivery date, a space, then the slot's start time.
                        // It is set on the passed-in asporto before the save is attempted.
                        asporto.setDataoraConsegna(asporto.getDataConsegna() + " " + fascia.getOraInizio());
                        // A false result is turned into a MessageException so it is reported the
                        // same way as other errors, and newAsporto is left null.
                        if (!dbHandler.updateTavoloAsporto(asporto))
                            throw new MessageException(getContext().getString(R.string.generic_error), DialogType.ERROR);
                        newAsporto = asporto;
                        dismiss();
                    } catch (MessageException me) {
                        MessageController.generateMessage(getContext(), me.getDialogType(), me.getMessage());
                    } catch (Exception e) {
                        MessageController.generateMessage(getContext(), DialogType.WARNING, getContext().getString(R.string.errorExceptionMsg, e.getMessage()));
                    }
                });
                dialog.setNegativeButton(R.string.cancel, null);
                dialog.show();
            };
            // Slots are read off the main thread; only the view creation is posted back through
            // handler.
            new Thread(() -> {
                fasceAsportos = dbHandler.getFaceOrarieAsporto();
                for (FasceAsporto f : fasceAsportos) {
                    // The current slot is skipped by comparing start times, ignoring case.
                    if(f.getOraInizio().equalsIgnoreCase(fasciaCurrent.getOraInizio()))
                        continue;
                    handler.post(() -> {
                        FasceChooseAsportoView view = new FasceChooseAsportoView(getContext(), f, itemWidth, listener);
                        llFasce.addView(view);
                        view.updateShowOrdini(asporto.getDataConsegna());
                    });
                }
            }).start();
        }, 150);
    }

    /**
     * Returns null unless a confirmation saved the new slot.
     */
    public Tavolo getNewAsporto() {
        return newAsporto;
    }

    @Override
    public void bindView() {
        btClose = findViewById(R.id.btClose);
        llFasce = findViewById(R.id.llFasce);
    }
}
