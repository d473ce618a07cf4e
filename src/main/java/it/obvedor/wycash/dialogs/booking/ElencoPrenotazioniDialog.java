/*
 * Shows the bookings in a date range, filtered by customer text, room and table, and lets the user
 * edit or delete one, or pick one and close. onCreate sets both dates to today and starts
 * FilterSaleWorker. That worker fills the room spinner and then runs QueryBuilderWorker, which
 * loads the bookings into the list. Choosing a room starts FilterTavoliWorker to fill the table
 * spinner. Each worker reads its inputs on the UI thread, queries DBHandler in the background and
 * changes the dialog's views only in onPostExecute. selectedBooking marks the row to edit or
 * delete, while thisBooking is the booking handed back through getThisBooking.
 */
package it.obvedor.wycash.dialogs.booking;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;

import it.brasabex.guielementlibrary.DataTimePicker;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.filter.FilterPrenotazione;
import it.obvedor.wycash.models.risto.Booking;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * The dialog keeps the loaded bookings, the two selections and the room and table lists as fields
 * shared by the listeners and the three workers.
 */
public class ElencoPrenotazioniDialog extends BasicDialog {

    private final Cassiere cassiere;
    private final DBHandler dbHandler;
    private final FragmentManager fragmentManager;

    private ListView listViewPrenotazioni;
    private ImageButton btnClose, btnEdit, btnDelete, applyFilter;
    private DataTimePicker fromDate, toDate;
    private AppCompatSpinner sale, tavoli;
    private AppCompatEditText customerSearch;

    /**
     * Replaced as a whole by each successful QueryBuilderWorker run; stays null until the first
     * load finishes.
     */
    private ArrayList<Booking> elencoPrenotazioni;
    /**
     * selectedBooking is set by a tap and used by edit and delete; thisBooking is set by a long
     * press and cleared again if that confirmation is cancelled.
     */
    private Booking selectedBooking, thisBooking;

    /**
     * Each list lines up with its spinner shifted by one, because spinner position 0 is the "all"
     * entry, so spinner position i maps to list index i - 1.
     */
    private ArrayList<Sala> listOfSale;
    private ArrayList<Tavolo> listOfTavoli;
    /**
     * Labels shown in the spinners: the "all" entry first, then one description per entry of
     * listOfTavoli or listOfSale.
     */
    private ArrayList<String> fTavoli, fSale;

    /**
     * The DBHandler is taken from its shared getInstance and kept for every query the dialog runs.
     */
    public ElencoPrenotazioniDialog(Context context, Cassiere cassiere, FragmentManager fragmentManager) {
        super(context);
        this.cassiere = cassiere;
        this.fragmentManager = fragmentManager;
        this.dbHandler = DBHandler.getInstance(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The date pickers and other views are used right after this call, so bindView must
        // already have assigned them by the time it returns.
        super.onCreate(savedInstanceState, R.layout.dialog_elenco_prenotazioni);
        fromDate.setData(Calendar.getInstance().getTime());
        toDate.setData(Calendar.getInstance().getTime());
        // One listener serves all four buttons and tells them apart by view id.
        View.OnClickListener listener = v -> {
            switch (v.getId()) {
                case R.id.infoAnnulla:
                    dismiss();
                    break;
                case R.id.editItem:
                    if (selectedBooking != null) {
                        Tavolo t = dbHandler.getTavoloById(selectedBooking.getIdTavolo());
                        Sala sala = dbHandler.getSalaById(selectedBooking.getIdSala());
                        NewOrEditPrenotazioneDialog newOrEditPrenotazioneDialog = new NewOrEditPrenotazioneDialog(getMContext(), t, sala, cassiere, selectedBooking, fragmentManager);
                        newOrEditPrenotazioneDialog.show();
                        // The reload runs when the edit dialog closes, whether or not anything was
                        // saved, and reads the filter fields as they are at that moment.
                        newOrEditPrenotazioneDialog.setOnDismissListener(dialogInterface -> new QueryBuilderWorker(getMContext(), fromDate.getDataFormatted(), toDate.getDataFormatted(), customerSearch.getText().toString()).execute());
                    } else
                        MessageController.generateMessage(getMContext(), cassiere, DialogType.INFO, "Selezionare una prenotazione dalla lista!", null);
                    break;
                case R.id.removeItem:
                    if (selectedBooking != null) {
                        ConfirmDialog confirmDialog = new ConfirmDialog(getMContext());
                        confirmDialog.setIcon(R.drawable.ic_dialog_error);
                        confirmDialog.setTitle("Elimina prenotazione");
                        confirmDialog.setSubtitle("Eliminare la prenotazione " + selectedBooking.getRagioneSociale() + " al tavolo " + selectedBooking.getTavolo() + " sala " + selectedBooking.getSala() + " delle ore " + selectedBooking.getOra(getMContext()) + "?");
                        confirmDialog.setPositiveButton("Si, Elimina", v1 -> {
                            // The booking's table and room ids are passed along with its own id.
                            // Only a true result clears the selection and reloads the list; a
                            // false result leaves the list as it was and shows an error.
                            if (dbHandler.deleteBookingById(selectedBooking.getId(), selectedBooking.getIdTavolo(), selectedBooking.getIdSala())) {
                                selectedBooking = null;
                                new QueryBuilderWorker(getMContext(), fromDate.getDataFormatted(), toDate.getDataFormatted(), customerSearch.getText().toString()).execute();
                            } else
                                MessageController.generateMessage(getMContext(), cassiere, DialogType.ERROR, "Si è verificato un errore durante la rimozione della prenotazione. Riprovare.", null);
                        });
                        confirmDialog.setNegativeButton("Annulla", null);
                        confirmDialog.show();
                    } else
                        MessageController.generateMessage(getMContext(), cassiere, DialogType.INFO, "Selezionare una prenotazione dalla lista!", null);
                    break;
                case R.id.applyFilter:
                    new QueryBuilderWorker(getMContext(), fromDate.getDataFormatted(), toDate.getDataFormatted(), customerSearch.getText().toString()).execute();
                    break;
            }
        };
        btnClose.setOnClickListener(listener);
        btnEdit.setOnClickListener(listener);
        btnDelete.setOnClickListener(listener);
        applyFilter.setOnClickListener(listener);
        // A long press asks for confirmation; confirming only closes this dialog with thisBooking
        // set, so the booking stays readable through getThisBooking.
        listViewPrenotazioni.setOnItemLongClickListener((adapterView, view, position, l) -> {
            DebugLogger.getInstance().write("POSITION", "POSITION " + position);
            if (!elencoPrenotazioni.isEmpty()) {
                thisBooking = elencoPrenotazioni.get(position);
                ConfirmDialog confirmDialog = new ConfirmDialog(getMContext());
                confirmDialog.setTitle("Attenzione");
                confirmDialog.setSubtitle("Proseguendo, assegnerai il tavolo al cliente, eliminando la prenotazione selezionata. Proseguire ?");
                confirmDialog.setPositiveButton("Si, prosegui", v -> dismiss());
                confirmDialog.setNegativeButton("Annulla", v -> thisBooking = null);
                confirmDialog.show();
            }
            // Returning false reports the long press as not consumed.
            return false;
        });
        // A tap records the booking and swaps in a new adapter that knows the tapped position,
        // which is how the row gets its highlight.
        listViewPrenotazioni.setOnItemClickListener((adapterView, view, position, l) -> {
            if (!elencoPrenotazioni.isEmpty()) {
                selectedBooking = elencoPrenotazioni.get(position);
                PrenotazioniCustomAdapter customAdapter = new PrenotazioniCustomAdapter(getMContext(), elencoPrenotazioni, position);
                listViewPrenotazioni.setAdapter(customAdapter);
            }
        });
        // Both spinners start with a single "all" entry so they are usable before the room list
        // arrives from FilterSaleWorker.
        fTavoli = new ArrayList<>();
        fTavoli.add("Tutti");
        fSale = new ArrayList<>();
        fSale.add("Tutti");
        tavoli.setAdapter(new ArrayAdapter<>(getMContext(), R.layout.item_spinner, fTavoli));
        sale.setAdapter(new ArrayAdapter<>(getMContext(), R.layout.item_spinner, fSale));
        // FilterSaleWorker also runs the first booking query once the rooms are loaded, so the
        // list is filled only if that load succeeds.
        new FilterSaleWorker(getMContext()).execute();
        sale.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 resets the tables to the single "all" entry; any other position i
                // loads the tables of listOfSale.get(i - 1), for example position 2 loads the
                // tables of the second room.
                if (i == 0) {
                    fTavoli.clear();
                    fTavoli.add("Tutti");
                    tavoli.setAdapter(new ArrayAdapter<>(getMContext(), R.layout.item_spinner, fTavoli));
                } else
                    new FilterTavoliWorker(getMContext(), listOfSale.get(i - 1).getId()).execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Called from the BasicDialog lifecycle to look up every view the dialog uses.
     */
    @Override
    protected void bindView() {
        listViewPrenotazioni = findViewById(R.id.listviewPrenotazioni);
        btnClose = findViewById(R.id.infoAnnulla);
        btnEdit = findViewById(R.id.editItem);
        btnDelete = findViewById(R.id.removeItem);
        fromDate = findViewById(R.id.fromDate);
        toDate = findViewById(R.id.toDate);
        customerSearch = findViewById(R.id.customer);
        applyFilter = findViewById(R.id.applyFilter);
        sale = findViewById(R.id.sale);
        tavoli = findViewById(R.id.tavoli);
    }

    /**
     * Renders the booking list and highlights the row at listPosition; with -1 no row matches, so
     * nothing is highlighted.
     */
    public class PrenotazioniCustomAdapter extends BaseAdapter {

        private final Context mContext;
        private final ArrayList<Booking> prenotazioni;
        /**
         * Fixed for this adapter, so changing the highlight means building a new adapter.
         */
        private final int listPosition;

        public PrenotazioniCustomAdapter(Context mContext, ArrayList<Booking> prenotazioni, int listPosition) {
            this.mContext = mContext;
            this.prenotazioni = prenotazioni;
            this.listPosition = listPosition;
        }

        @Override
        public int getCount() {
            return prenotazioni.size();
        }

        /**
         * Positions past the end give null, and getItemId gives -1 for them; getView then leaves
         * such a row unfilled.
         */
        @Override
        public Booking getItem(int position) {
            if (position < prenotazioni.size())
                return prenotazioni.get(position);
            return null;
        }

        @Override
        public long getItemId(int position) {
            if (position < prenotazioni.size())
                return prenotazioni.get(position).getId();
            return -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row reuses the ViewHolder stored in its tag, so views are looked up only
            // when a row is first inflated.
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_elenco_prenotazioni, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();
            Booking p = getItem(position);
            if (p != null && holder != null) {
                // The background is set on every bind, not only on the highlighted row, so a
                // recycled row does not keep an old highlight.
                holder.rowLayout.setBackgroundColor(mContext.getResources().getColor(position == listPosition ? R.color.selectRow : R.color.transparent, null));
                holder.txtPersone.setText("Num. Persone: " + p.getNumOfPersone());
                holder.txtCliente.setText(p.getRagioneSociale().toUpperCase(Locale.getDefault()));
                holder.txtTavoloSala.setText("Sala " + p.getSala() + " Tavolo " + p.getTavolo());
                holder.txtData.setText("Data/ora: " + p.getData(mContext) + " " + p.getOra(mContext));
            }
            return convertView;
        }

        /**
         * Caches the row's text views and its root layout, which gets the highlight colour.
         */
        private class ViewHolder {

            private final AppCompatTextView txtCliente, txtData, txtPersone, txtTavoloSala;
            private final LinearLayout rowLayout;

            public ViewHolder(View convertView) {
                txtCliente = convertView.findViewById(R.id.txtCliente);
                txtData = convertView.findViewById(R.id.dataora);
                txtPersone = convertView.findViewById(R.id.persone);
                rowLayout = convertView.findViewById(R.id.l1l);
                txtTavoloSala = convertView.findViewById(R.id.tavsala);
            }
        }
    }

    /**
     * Runs the booking query for the current filters and replaces the list with the result.
     */
    private class QueryBuilderWorker extends AsyncTask<Void, Boolean, Boolean> {

        private final Context mContext;
        private final FilterPrenotazione where;
        private CustomProgressDialog pd;
        private ArrayList<Booking> risultato;

        public QueryBuilderWorker(Context mContext, String dataFrom, String dataTo, String customer) {
            this.mContext = mContext;
            // The room id is read from the spinner on the creating thread: position 0 gives 0 for
            // "all", position p gives listOfSale.get(p - 1). For example, with "Tutte, A, B"
            // shown, position 2 gives B's id.
            int idSala = sale.getSelectedItemPosition() != 0 ? listOfSale.get(sale.getSelectedItemPosition() - 1).getId() : 0;
            // The table id uses the same offset rule. A position other than 0 only exists after
            // FilterTavoliWorker has filled listOfTavoli, because before that the table spinner
            // holds only "Tutti".
            int idTavolo = tavoli.getAdapter() != null && !tavoli.getAdapter().isEmpty() && tavoli.getSelectedItemPosition() != 0 ? listOfTavoli.get(tavoli.getSelectedItemPosition() - 1).getId() : 0;
            this.where = new FilterPrenotazione(dataFrom, dataTo, customer.trim(), idSala, idTavolo);
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle("Attendere");
            pd.setMessage("Caricamento Prenotazioni in corso...");
            pd.show();
        }

        /**
         * Runs off the UI thread and only reads the filter built in the constructor.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // onPostExecute copies the result into the dialog field only when the returned
                // value is true, meaning the list is not null.
                risultato = dbHandler.getAllBookings(where);
                return risultato != null;
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (pd.isShowing())
                pd.dismiss();
            // On failure the list keeps its previous bookings and adapter.
            if (!result)
                MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
            else {
                // An empty result still replaces the adapter, so old rows disappear; the highlight
                // is reset, but selectedBooking keeps the object chosen earlier.
                elencoPrenotazioni = risultato;
                if (elencoPrenotazioni.isEmpty())
                    MessageController.generateMessage(mContext, cassiere, DialogType.INFO, "Elenco Prenotazioni", "Nessuna prenotazione presente in archivio.", null);
                listViewPrenotazioni.setAdapter(new PrenotazioniCustomAdapter(mContext, elencoPrenotazioni, -1));
            }
        }
    }

    /**
     * Holds the booking confirmed by a long press, or null if none was confirmed or the
     * confirmation was cancelled.
     */
    public Booking getThisBooking() {
        return thisBooking;
    }

    /**
     * Loads the rooms for the room spinner, then starts the first booking query.
     */
    private class FilterSaleWorker extends AsyncTask<Void, Boolean, Boolean> {

        private final Context mContext;
        private CustomProgressDialog pd;

        public FilterSaleWorker(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle("Attendere");
            pd.setMessage("Caricamento filtri in corso...");
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // If getAo gives null, no query runs and the worker returns false, so the error
                // message appears and no bookings are loaded.
                if (WycashApplication.getAo(getMContext()) != null) {
                    listOfSale = dbHandler.getAllSale(true);
                    // The label list is rebuilt here with "Tutte" first, so its indices stay one
                    // ahead of listOfSale.
                    fSale = new ArrayList<>();
                    fSale.add("Tutte");
                    if (listOfSale != null) {
                        for (Sala sala : listOfSale) {
                            fSale.add(sala.getDescrizione());
                        }
                        return true;
                    }
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (pd.isShowing())
                pd.dismiss();
            if (!result)
                MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
            else {
                // The new adapter shows the loaded rooms; only after that is the booking query
                // started, so its constructor reads the room spinner as it now stands.
                sale.setAdapter(new ArrayAdapter<>(mContext, R.layout.item_spinner, fSale));
                new QueryBuilderWorker(mContext, fromDate.getDataFormatted(), toDate.getDataFormatted(), customerSearch.getText().toString()).execute();
            }
        }
    }

    /**
     * Loads the tables of one room into the table spinner.
     */
    private class FilterTavoliWorker extends AsyncTask<Void, Boolean, Boolean> {

        private final Context mContext;
        private final int idSalaSelected;
        private CustomProgressDialog pd;
        /**
         * Results stay in the worker until onPostExecute, so a failed load leaves the dialog's
         * previous table list and labels in place.
         */
        private ArrayList<Tavolo> tavoliSala;
        private ArrayList<String> nomiTavoli;

        public FilterTavoliWorker(Context mContext, int idSalaSelected) {
            this.mContext = mContext;
            this.idSalaSelected = idSalaSelected;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle("Attendere");
            pd.setMessage("Caricamento filtri in corso...");
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // A null result counts as failure; an empty list still succeeds and leaves only
                // "Tutti".
                tavoliSala = dbHandler.getTavoliByIdSala(idSalaSelected, true);
                if (tavoliSala != null) {
                    nomiTavoli = new ArrayList<>();
                    nomiTavoli.add("Tutti");
                    for (Tavolo tavolo : tavoliSala) {
                        nomiTavoli.add(tavolo.getDescrizione());
                    }
                    return true;
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (pd.isShowing())
                pd.dismiss();
            if (!result)
                MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
            else {
                // listOfTavoli and fTavoli are assigned together so the spinner labels and the
                // table ids keep the same one-position offset.
                listOfTavoli = tavoliSala;
                fTavoli = nomiTavoli;
                // Setting a new adapter moves the table spinner back to position 0, so the next
                // query starts with no table filter.
                tavoli.setAdapter(new ArrayAdapter<>(mContext, R.layout.item_spinner, fTavoli));
            }
        }
    }
}
