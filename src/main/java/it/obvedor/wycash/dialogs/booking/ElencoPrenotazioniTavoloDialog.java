/*
 * Shows the bookings for one Tavolo in one Sala on today's date and lets the user add, edit or
 * delete them, or pick one by long press. The BookingLoader task reads the list from DBHandler off
 * the main thread, then rebuilds the adapter. It runs once when the dialog opens, and again after
 * an add or edit dialog closes or a delete succeeds. A single click listener routes the four
 * buttons. selectedBooking holds the row chosen by a plain click and is what edit and delete act
 * on.
 */
package it.obvedor.wycash.dialogs.booking;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;

import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.PrenotazioniTavoloCustomAdapter;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.risto.Booking;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class ElencoPrenotazioniTavoloDialog extends BasicDialog {

    private final DBHandler dbHandler;
    private ImageButton btnClose, btnNew, btnEdit, btnDelete;
    private AppCompatTextView title;
    private final Sala thisSala;
    private final Tavolo thisTavolo;
    private ListView listViewPrenotazioni;

    /**
     * Replaced as a whole by each successful load; row positions from the ListView index into it,
     * so it must match the adapter's current data.
     */
    private ArrayList<Booking> elencoPrenotazioni;
    private PrenotazioniTavoloCustomAdapter prenotazioniTavoloCustomAdapter;
    /**
     * Null until a row is clicked, and reset to null after a successful delete; edit and delete
     * show a warning while it is null.
     */
    private Booking selectedBooking;
    private final Cassiere cassiere;
    private final FragmentManager fragmentManager;

    /**
     * Lets the code that opened this dialog read the booking chosen by long press once the dialog
     * has been dismissed; null if none was confirmed.
     */
    public Booking getThisBooking() {
        return thisBooking;
    }

    /**
     * Set on long press and kept only if the user confirms, because the positive button dismisses
     * this dialog while the negative one clears it.
     */
    private Booking thisBooking;

    /**
     * Only stores its arguments; the views are not bound yet, so any use of them waits for
     * onCreate.
     */
    public ElencoPrenotazioniTavoloDialog(Context context, Tavolo tavolo, Sala sala, Cassiere cassiere, FragmentManager fragmentManager) {
        super(context);
        this.thisSala = sala;
        this.thisTavolo = tavolo;
        this.fragmentManager = fragmentManager;
        this.cassiere = cassiere;
        this.dbHandler = DBHandler.getInstance(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // title is used right after this call, so the views that bindView looks up must already be
        // in place.
        super.onCreate(savedInstanceState, R.layout.dialog_elenco_prenotazioni_tavolo);
        title.setText(getResources().getString(R.string.dl_24) + " " + thisTavolo.getDescrizione() + " " + getResources().getString(R.string.p_07) + " " + thisSala.getDescrizione());
        // One listener serves all four buttons and branches on the clicked view's id.
        View.OnClickListener onClickListener = v -> {
            switch (v.getId()) {
                case R.id.infoAnnulla:
                    dismiss();
                    break;
                case R.id.addItem:
                    NewOrEditPrenotazioneDialog newOrEditPrenotazioneDialog = new NewOrEditPrenotazioneDialog(getMContext(), thisTavolo, thisSala, cassiere, null, fragmentManager);
                    // The list is reloaded whenever the child dialog closes, whether it saved,
                    // failed or was cancelled.
                    newOrEditPrenotazioneDialog.setOnDismissListener(dialog -> new BookingLoader(getMContext()).execute());
                    newOrEditPrenotazioneDialog.show();
                    break;
                case R.id.editItem:
                    // Editing passes the selected booking to the child dialog; adding passes null,
                    // which puts that dialog in new-booking mode.
                    if (selectedBooking != null) {
                        NewOrEditPrenotazioneDialog newOrEditPrenotazioneDialog1 = new NewOrEditPrenotazioneDialog(getMContext(), thisTavolo, thisSala, cassiere, selectedBooking, fragmentManager);
                        newOrEditPrenotazioneDialog1.setOnDismissListener(dialog -> new BookingLoader(getMContext()).execute());
                        newOrEditPrenotazioneDialog1.show();
                    } else {
                        MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, R.string.dl_25);
                    }
                    break;
                case R.id.removeItem:
                    if (selectedBooking != null) {
                        ConfirmDialog confirmDialog = new ConfirmDialog(getMContext());
                        confirmDialog.setIcon(R.drawable.ic_dialog_error);
                        confirmDialog.setTitle(R.string.dl_26);
                        confirmDialog.setSubtitle(getResources().getString(R.string.dl_26) + " " + selectedBooking.getRagioneSociale() + " " + getResources().getString(R.string.dl_27) + selectedBooking.getOra(getMContext()) + "?");
                        confirmDialog.setPositiveButton(R.string.ma_str7, v1 -> {
                            // The delete is keyed by booking id plus the Tavolo and Sala ids
                            // stored on the booking itself. The selection is cleared before
                            // reloading, so no removed booking stays selected.
                            if (dbHandler.deleteBookingById(selectedBooking.getId(), selectedBooking.getIdTavolo(), selectedBooking.getIdSala())) {
                                selectedBooking = null;
                                new BookingLoader(getMContext()).execute();
                            } else
                                MessageController.generateMessage(getMContext(), cassiere, DialogType.ERROR, R.string.generic_error);
                        });
                        confirmDialog.setNegativeButton(R.string.ft4, null);
                        confirmDialog.show();
                    } else {
                        MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, R.string.dl_25);
                    }
                    break;
            }
        };

        btnClose.setOnClickListener(onClickListener);
        btnNew.setOnClickListener(onClickListener);
        btnEdit.setOnClickListener(onClickListener);
        btnDelete.setOnClickListener(onClickListener);

        // First load of the list; the click handlers below read elencoPrenotazioni, which stays
        // null until this task succeeds.
        new BookingLoader(getMContext()).execute();

        // Long press records the booking and asks for confirmation. Confirming closes this whole
        // dialog, so the caller can read getThisBooking.
        listViewPrenotazioni.setOnItemLongClickListener((parent, view, position, id) -> {
            thisBooking = elencoPrenotazioni.get(position);
            ConfirmDialog confirmDialog = new ConfirmDialog(getMContext());
            confirmDialog.setTitle("Attenzione");
            confirmDialog.setSubtitle("Proseguendo, assegnerai il tavolo al cliente, eliminando la prenotazione selezionata. Proseguire ?");
            confirmDialog.setPositiveButton("Si, prosegui", view1 -> dismiss());
            confirmDialog.setNegativeButton("Annulla", view1 -> thisBooking = null);
            confirmDialog.show();
            // Returning false leaves the long press unconsumed.
            return false;
        });

        // A plain click stores the booking and tells the adapter which position to highlight, then
        // redraws the list.
        listViewPrenotazioni.setOnItemClickListener((parent, view, position, id) -> {
            selectedBooking = elencoPrenotazioni.get(position);
            listViewPrenotazioni.setSelection(position);
            prenotazioniTavoloCustomAdapter.setSelected(position);
            prenotazioniTavoloCustomAdapter.notifyDataSetChanged();
        });
    }

    @Override
    protected void bindView() {
        btnClose = findViewById(R.id.infoAnnulla);
        btnNew = findViewById(R.id.addItem);
        btnEdit = findViewById(R.id.editItem);
        btnDelete = findViewById(R.id.removeItem);
        listViewPrenotazioni = findViewById(R.id.listviewPrenotazioni);
        title = findViewById(R.id.title);
    }

    /**
     * The Void/Boolean/Boolean generics mean no input, no real use of progress, and a success
     * flag. The result is kept in its own field and only copied to the dialog's list on success.
     */
    private class BookingLoader extends AsyncTask<Void, Boolean, Boolean> {

        private final Context mContext;
        private CustomProgressDialog pd;
        private ArrayList<Booking> risultato;

        public BookingLoader(Context context) {
            this.mContext = context;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.load);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // Today's date comes from DateController.internTodayDate, so only that day's
                // bookings for this Tavolo and Sala are shown. A null result counts as failure, as
                // does any exception, which is logged.
                risultato = dbHandler.getAllBookingsByTavoloAndSalaAndDate(DateController.internTodayDate(), thisTavolo.getId(), thisSala.getId());
                return risultato != null;
            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // The progress dialog is closed before any error message, so the two never overlap.
            if (pd.isShowing())
                pd.dismiss();
            if (!aBoolean) {
                MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, mContext.getResources().getString(R.string.ft20), null);
            } else {
                elencoPrenotazioni = risultato;
                // A fresh adapter is built on every load with -1 as the selected position, so
                // after a reload no row is highlighted.
                prenotazioniTavoloCustomAdapter = new PrenotazioniTavoloCustomAdapter(mContext, elencoPrenotazioni, -1);
                listViewPrenotazioni.setAdapter(prenotazioniTavoloCustomAdapter);
            }
        }
    }

}
