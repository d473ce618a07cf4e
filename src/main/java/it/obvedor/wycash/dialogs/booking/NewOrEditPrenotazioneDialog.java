/*
 * Form for creating a booking for one Tavolo in one Sala, or editing an existing one when a
 * booking is passed in. onCreate fills the fields either from that booking or with defaults, then
 * wires the buttons. Confirm checks several rules in order: a customer is chosen, the date and
 * time are not in the past, the party size is positive, and the slot is free. Only then does it
 * update or insert through DBHandler. A nested search dialog supplies the customer. BookingLoader
 * separately lists today's bookings for the same Tavolo and Sala.
 */
package it.obvedor.wycash.dialogs.booking;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;

import it.brasabex.guielementlibrary.DataTimePicker;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.PrenotazioniTavoloCustomAdapter;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.customer.ClientePrenotazione;
import it.obvedor.wycash.models.risto.Booking;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class NewOrEditPrenotazioneDialog extends BasicDialog {
    private ImageButton btnClose, btnApply, btnSearchCustomer;
    private ListView listView;
    private AppCompatTextView txtTitle, txtDescTavolo, txtDescSala, txtDescCliente;
    private DataTimePicker txtData, txtOra;
    private AppCompatEditText note, numPersone;

    private final Sala thisSala;
    private final Tavolo thisTavolo;
    private final Cassiere cassiere;
    /**
     * Null means new-booking mode; otherwise this object is changed in place and saved, so the
     * caller's reference sees the edits.
     */
    private final Booking existsingBooking;
    private final DBHandler dbHandler;
    private ArrayList<Booking> elencoPrenotazioni;
    private PrenotazioniTavoloCustomAdapter prenotazioniTavoloCustomAdapter;
    /**
     * Required before saving; set from the stored booking in edit mode, or by the customer search
     * dialog.
     */
    private ClientePrenotazione clienteSelezionato;
    private final FragmentManager fragmentManager;

    public NewOrEditPrenotazioneDialog(Context context, Tavolo tavolo, Sala sala, Cassiere cassiere, Booking booking, FragmentManager fragmentManager) {
        super(context);
        this.thisSala = sala;
        this.thisTavolo = tavolo;
        this.cassiere = cassiere;
        this.existsingBooking = booking;
        this.fragmentManager = fragmentManager;
        this.dbHandler = DBHandler.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_new_prenotazione);

        txtDescSala.setText(thisSala.getDescrizione());
        txtDescTavolo.setText(thisTavolo.getDescrizione());

        // Edit mode copies every stored value into the form so that saving without changes writes
        // the same data back.
        if (existsingBooking != null) {
            txtTitle.setText("Modifica Prenotazione - Tavolo " + thisTavolo.getDescrizione() + " Sala " + thisSala.getDescrizione());
            txtDescCliente.setText(existsingBooking.getRagioneSociale());
            txtData.setData(existsingBooking.getData(getMContext()));
            txtOra.setData(existsingBooking.getOra(getMContext()));
            numPersone.setText(String.valueOf(existsingBooking.getNumOfPersone()));
            // Moves the cursor to the end of the number. For 4 persons the text is "4" with length
            // 1, so the cursor sits after the digit.
            numPersone.setSelection(String.valueOf(existsingBooking.getNumOfPersone()).length());
            note.setText(existsingBooking.getNote());
            // The customer is loaded by id so that the confirm check passes without searching
            // again; the name shown comes from the booking instead.
            clienteSelezionato = dbHandler.getClientePrenotazioneById(existsingBooking.getIdCliente());
        } else {
            // New mode starts at the current date and time, with one person and no customer.
            txtDescCliente.setText("");
            txtData.setData(Calendar.getInstance().getTime());
            txtOra.setData(Calendar.getInstance().getTime());
            txtTitle.setText("Nuova Prenotazione - Tavolo " + thisTavolo.getDescrizione() + " Sala " + thisSala.getDescrizione());
            numPersone.setText("1");
            numPersone.setSelection(1);
        }

        View.OnClickListener onClickListener = v -> {
            switch (v.getId()) {
                case R.id.prenoConferma:
                    // The checks run in this order, and each failure shows a message and stops
                    // without saving.
                    if (clienteSelezionato == null) {
                        MessageController.generateMessage(getMContext(), cassiere, DialogType.INFO, "E' necessario selezionare un cliente.", null);
                        return;
                    }
                    try {
                        Date dataSelezionata = txtData.getData();
                        // Date and time are joined from the two pickers' formatted text and parsed
                        // with the pattern without seconds. A mismatch throws ParseException,
                        // which is handled below.
                        Date dataOraSelezionata = DateController.getInstance(getMContext()).getCurrentPatternNoSec().parse(txtData.getDataFormatted() + " " + txtOra.getDataFormatted());
                        String oraSelezionata = txtOra.getDataInternational();
                        // The comparison is with the current moment, so a time earlier today is
                        // also rejected, not just earlier dates.
                        if (dataOraSelezionata.before(Calendar.getInstance().getTime())) {
                            MessageController.generateMessage(getMContext(), cassiere, DialogType.INFO, "Non puoi effettuare una prenotazione con data antecedente alla data odierna", null);
                            break;
                        }
                        // Empty text becomes 0 through zeroIfNullOrEmptyToInt, so "" and "0" both
                        // stop here, while "3" passes.
                        if (Utils.zeroIfNullOrEmptyToInt(numPersone.getText().toString()) <= 0) {
                            MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "Inserire un numero di persone maggiore di 0", null);
                            break;
                        }

                        // The two modes use different conflict checks. Editing calls
                        // existBookingAtDatetimeByOthers, which also receives the selected
                        // customer's id, while a new booking uses existBookingAtDatetime.
                        if (existsingBooking != null) {
                            // Date is passed in international format and time from
                            // getDataInternational, matching the values that are stored on the
                            // booking.
                            if (dbHandler.existBookingAtDatetimeByOthers(DateController.formatToInternationalData(dataSelezionata), oraSelezionata, thisTavolo.getId(), thisSala.getId(), clienteSelezionato.getId())) {
                                MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "Il tavolo " + thisTavolo.getDescrizione() + " risulta prenotato in data " + txtData.getDataFormatted() + " alle ore " + txtOra.getDataFormatted(), null);
                                break;
                            }

                            // The fields are written only after every check has passed, so a
                            // rejected edit leaves the booking object unchanged.
                            existsingBooking.setIdCliente(clienteSelezionato.getId());
                            existsingBooking.setNumOfPersone(Utils.zeroIfNullOrEmptyToInt(numPersone.getText().toString()));
                            existsingBooking.setOra(oraSelezionata);
                            existsingBooking.setData(DateController.formatToInternationalData(dataSelezionata));
                            existsingBooking.setNote(note.getText().toString());

                            // After an update the dialog closes right away. A new booking closes
                            // only when the success message is acknowledged, through that
                            // message's listener.
                            if (dbHandler.updateBooking(existsingBooking)) {
                                MessageController.generateMessage(getMContext(), cassiere, DialogType.SUCCESS, "Prenotazione modificata correttamente!", null);
                                dismiss();
                            } else
                                MessageController.generateMessage(getMContext(), cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
                        } else {
                            if (dbHandler.existBookingAtDatetime(DateController.formatToInternationalData(dataSelezionata), oraSelezionata, thisTavolo.getId(), thisSala.getId())) {
                                MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "Il tavolo " + thisTavolo.getDescrizione() + " risulta prenotato in data " + txtData.getDataFormatted() + " alle ore " + txtOra.getDataFormatted(), null);
                                break;
                            }

                            // The party size is read again from the text here, so it is the same
                            // value that passed the check above.
                            Booking newBooking = new Booking(thisTavolo.getId(), thisSala.getId(), clienteSelezionato.getId(), Utils.zeroIfNullOrEmptyToInt(numPersone.getText().toString()), oraSelezionata, DateController.formatToInternationalData(dataSelezionata), note.getText().toString());
                            if (dbHandler.newBooking(newBooking))
                                MessageController.generateMessage(getMContext(), cassiere, DialogType.SUCCESS, "Tavolo Prenotato correttamente!", v1 -> dismiss());
                            else
                                MessageController.generateMessage(getMContext(), cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
                        }

                    } catch (ParseException e) {
                        // A parse failure is logged and reported as a generic error, and the
                        // dialog stays open.
                        DebugLogger.getInstance().writeException(e);
                        MessageController.generateMessage(getMContext(), cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
                    }
                    break;
                case R.id.prenoAnnulla:
                    dismiss();
                    break;
                case R.id.btnSearch:
                    // When the search dialog closes, its current result always replaces
                    // clienteSelezionato, so returning null clears any earlier choice and the
                    // label.
                    SearchCustomerPrenotazioneDialog searchCustomerPrenotazioneDialog = new SearchCustomerPrenotazioneDialog(getMContext(), 0, cassiere, "P", fragmentManager);
                    searchCustomerPrenotazioneDialog.setOnDismissListener(dialog -> {
                        clienteSelezionato = searchCustomerPrenotazioneDialog.getClienteSelezionato();
                        if (clienteSelezionato != null)
                            txtDescCliente.setText(clienteSelezionato.getCognome() + " " + clienteSelezionato.getNome());
                        else
                            txtDescCliente.setText("");
                    });
                    searchCustomerPrenotazioneDialog.show();
                    break;
            }
        };

        btnSearchCustomer.setOnClickListener(onClickListener);
        btnClose.setOnClickListener(onClickListener);
        btnApply.setOnClickListener(onClickListener);
        // Loads the reference list of today's bookings as soon as the form opens, independently of
        // the edit or new mode.
        new BookingLoader(getMContext()).execute();
    }

    @Override
    protected void bindView() {
        btnClose = findViewById(R.id.prenoAnnulla);
        btnApply = findViewById(R.id.prenoConferma);
        txtTitle = findViewById(R.id.title);
        txtDescTavolo = findViewById(R.id.descTavolo);
        txtDescSala = findViewById(R.id.descSala);
        txtDescCliente = findViewById(R.id.descCliente);
        txtData = findViewById(R.id.data);
        txtOra = findViewById(R.id.ora);
        btnSearchCustomer = findViewById(R.id.btnSearch);
        note = findViewById(R.id.note);
        numPersone = findViewById(R.id.numPersone);
        listView = findViewById(R.id.elencoPrenotazioniTavolo);
    }

    /**
     * Unlike the list dialog's loader, this one writes straight into the outer elencoPrenotazioni
     * from the background thread and uses no separate result field.
     */
    private class BookingLoader extends AsyncTask<Void, Boolean, Boolean> {

        private final Context mContext;
        private CustomProgressDialog pd;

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
                // Always today's date, not the date chosen in the form, so the list does not
                // follow changes to the date picker.
                elencoPrenotazioni = dbHandler.getAllBookingsByTavoloAndSalaAndDate(DateController.internTodayDate(), thisTavolo.getId(), thisSala.getId());
                return elencoPrenotazioni != null;
            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (pd.isShowing())
                pd.dismiss();
            if (!aBoolean) {
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.ft20);
            } else {
                // -1 is passed as the selected position, so no row is highlighted; this list is
                // only for display and has no click handling here.
                prenotazioniTavoloCustomAdapter = new PrenotazioniTavoloCustomAdapter(mContext, elencoPrenotazioni, -1);
                listView.setAdapter(prenotazioniTavoloCustomAdapter);
            }
        }
    }

}
