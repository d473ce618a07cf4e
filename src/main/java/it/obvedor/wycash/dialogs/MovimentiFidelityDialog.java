/*
 * Shows one fidelity card's sales movements between two dates, with piece and euro totals, a
 * detail view and an Excel export. On creation the range is preset from one month ago to now, the
 * movement-type filter is hidden for cashiers without the management-movements flag, and a first
 * search is posted 250 ms later. effettuaRicercaMovimenit checks the dates, builds the search
 * filter, stores the date labels and starts LoadMovimentiWorker. The worker fills the shared
 * venbans field off the UI thread, then sums the totals and binds a new adapter. The export and
 * detail buttons read venbans and selecetedVenban, which the worker and the row click listener
 * set.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.DataTimePicker;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.FidelityMovementsAdapter;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.RicercaMovimentoType;
import it.obvedor.wycash.models.ItemSearchMovimentiCassa;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cards.fidelity.Fidelity;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.workers.excel.EsportaMovimentiFidelityExcelWorker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

public class MovimentiFidelityDialog extends BasicDialog {

    private AppCompatButton btEsportaExcel;
    private RecyclerView listView;
    private ImageButton btClose;
    private DataTimePicker txtDal;
    private DataTimePicker txtAl;
    private AppCompatSpinner spinnerTipoRicercaMovimenti;
    private LinearLayout llTipoMovimenti;
    /**
     * Written in the worker's doInBackground and read by the totals loop and the export button; it
     * is null after a failed load and may be an empty list after a successful one.
     */
    private ArrayList<Venban> venbans;
    private AppCompatTextView txtDescTotale;
    private AppCompatTextView txtTitle;
    private AppCompatTextView txtTotalPezz;
    private AppCompatTextView txtTotalEur;
    private AppCompatTextView txtTipo;
    private AppCompatButton btElabora;
    private AppCompatButton btVisualizza;
    /**
     * The movement picked in the list; each completed load and each close of the detail dialog
     * reset it to null, and btVisualizza is shown only while it is non-null.
     */
    private Venban selecetedVenban;
    /**
     * Display-formatted dates of the last search, set when the search starts, before its results
     * arrive.
     */
    private String dalRicerca;
    private String alRicerca;
    //Deps
    private final Fidelity fidelity;
    private final Cassiere cassiere;
    private final ActivationObject ao;
    private final DBHandler dbHandler;

    public MovimentiFidelityDialog(Context context, ActivationObject ao, Cassiere cassiere, Fidelity fidelity) {
        super(context);
        this.fidelity = fidelity;
        this.cassiere = cassiere;
        this.ao = ao;
        dbHandler = DBHandler.getInstance(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_movimenti_fidelity);

        Calendar dal = Calendar.getInstance();
        // Calendar.add clamps to the end of the month, so opening on 31 March gives a start date
        // of 28 or 29 February.
        dal.add(Calendar.MONTH, -1);
        Calendar al = Calendar.getInstance();
        txtDal.setData(dal.getTime());
        txtAl.setData(al.getTime());
        // Width in dp of the total description label: 220 when the movement-type column is shown,
        // 170 when it is hidden.
        int size = 220;

        if (!cassiere.getFlagMovimentiGestionali()) {
            txtTipo.setVisibility(View.GONE);
            llTipoMovimenti.setVisibility(View.GONE);
            size = 170;
        }

        // A weight of 0 keeps the label at the fixed width instead of letting it take spare row
        // space.
        txtDescTotale.setLayoutParams(new LinearLayout.LayoutParams(Utils.dpToPx(size), LinearLayout.LayoutParams.WRAP_CONTENT, 0));

        // Hidden until a row is selected; the row listener in the worker shows it again.
        btVisualizza.setVisibility(View.GONE);

        //Listener
        View.OnClickListener onClickListener = view -> {
            try {
                // All branches share one try, so any exception from a click is logged and reported
                // with a generic error message.
                switch (view.getId()) {
                    case R.id.btClose:
                        dismiss();
                        break;

                    case R.id.btElabora:
                        effettuaRicercaMovimenit();
                        break;

                    case R.id.btEsportaExcel:
                        // venbans is null after a failed load and empty when the range has no
                        // movements; both cases show a message instead of exporting.
                        if (venbans == null || venbans.isEmpty()) {
                            MessageController.generateMessage(getMContext(), cassiere, DialogType.INFO, "Non sono presenti movimenti in archivio", null);
                        } else {
                            ConfirmDialog confirmDialog = new ConfirmDialog(
                                    getMContext(),
                                    "Esportazione Excel movimenti fidelity",
                                    "Procedere con l'esportazione in formato Excel dei movimenti relativi alla fidelity selezionata, secondo il filtro di ricerca applicato ?",
                                    R.drawable.ic_xls
                            );
                            // The date labels passed to the export are those of the last search.
                            confirmDialog.setPositiveButton("Si, esporta", v -> new EsportaMovimentiFidelityExcelWorker(getMContext(), ao, venbans, fidelity, dalRicerca, alRicerca).execute());
                            confirmDialog.setNegativeButton("Annulla", null);
                            confirmDialog.show();
                        }
                        break;

                    case R.id.btVisualizza:
                        if (selecetedVenban == null) {
                            MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "Si prega di selezionare un movimento", null);
                            // The return leaves only this click handler, skipping the detail
                            // dialog.
                            return;
                        }

                        MovimentoDettagliDialog dialog = new MovimentoDettagliDialog(getMContext(), selecetedVenban, false);
                        // Clearing the selection in both the field and the adapter when the detail
                        // closes forces a new pick before the next detail view.
                        dialog.setOnDismissListener(dialogInterface -> {
                            selecetedVenban = null;
                            ((FidelityMovementsAdapter) listView.getAdapter()).resetSelected();
                            btVisualizza.setVisibility(View.GONE);
                        });
                        dialog.show();
                        break;
                }
            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
                MessageController.generateMessage(getMContext(), DialogType.ERROR, "Si è verificato un errore");
            }
        };
        //Set listener
        btElabora.setOnClickListener(onClickListener);
        btClose.setOnClickListener(onClickListener);
        btEsportaExcel.setOnClickListener(onClickListener);
        btVisualizza.setOnClickListener(onClickListener);
        //Configuro la lista
        listView.setLayoutManager(new LinearLayoutManager(getMContext(), RecyclerView.VERTICAL, false));
        listView.addItemDecoration(new DividerItemDecoration(getMContext(), RecyclerView.VERTICAL));

        // The card holder's details are rendered smaller through HTML tags.
        String text = "Movimenti per scontrino - <small>Fidelity : " + fidelity.getNome() + " " + fidelity.getCognome() + " - " + fidelity.getFidelityCard() + "<small>";
        // fromHtml with a mode flag exists from API 24; older devices use the single-argument
        // overload.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txtTitle.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
        } else {
            txtTitle.setText(Html.fromHtml(text));
        }
        // The first search runs automatically, posted through a Handler on the current thread's
        // looper 250 ms after creation, with the default dates set above.
        new Handler().postDelayed(this::effettuaRicercaMovimenit, 250);
    }

    @Override
    protected void bindView() {
        btEsportaExcel = findViewById(R.id.btEsportaExcel);
        listView = findViewById(R.id.listMovimenti);
        btClose = findViewById(R.id.btClose);
        btElabora = findViewById(R.id.btElabora);
        btVisualizza = findViewById(R.id.btVisualizza);
        txtDal = findViewById(R.id.txtDal);
        txtAl = findViewById(R.id.txtAl);
        llTipoMovimenti = findViewById(R.id.llMovimentiGestionali);
        spinnerTipoRicercaMovimenti = findViewById(R.id.spinnerTipoMovimento);
        txtTipo = findViewById(R.id.txtTipo);
        txtTitle = findViewById(R.id.txtTitle);
        txtDescTotale = findViewById(R.id.txtDescTotale);
        txtTotalPezz = findViewById(R.id.txtTotalePezzi);
        txtTotalEur = findViewById(R.id.txtTotaleEur);
        listView.setHasFixedSize(true);
    }

    // <editor-fold defaultstate="collapsed" desc="Methods">
    private RicercaMovimentoType getTypeRicercaMovimenti() {
        // Spinner position mapping: 1 gives MOVIMENTOGESTIONALE, 2 gives SCONTRINO, and 0 or any
        // other value, including -1 when nothing is selected, gives TUTTI.
        int select = this.spinnerTipoRicercaMovimenti.getSelectedItemPosition();

        switch (select) {
            case 1:
                return RicercaMovimentoType.MOVIMENTOGESTIONALE;

            case 2:
                return RicercaMovimentoType.SCONTRINO;

            case 0:
            default:
                return RicercaMovimentoType.TUTTI;
        }
    }

    private void effettuaRicercaMovimenit() {

        // Without the flag the spinner is hidden, so only receipt movements are searched.
        RicercaMovimentoType tipoDiRicercaMovimenti = RicercaMovimentoType.SCONTRINO;

        if (cassiere.getFlagMovimentiGestionali()) tipoDiRicercaMovimenti = getTypeRicercaMovimenti();

        Date del = txtDal.getData();
        Date al = txtAl.getData();

        // Full timestamps are compared, so equal dates pass and only a start later than the end is
        // rejected.
        if (del.getTime() > al.getTime()) {
            MessageController.generateMessage(getMContext(), cassiere, DialogType.ERROR, "Verifica le date inserite e riprovare", null);
            return;
        }

        // The fidelity id limits the search to this card; both dates are passed in the
        // international format.
        ItemSearchMovimentiCassa itemSearchMovimentiCassa = new ItemSearchMovimentiCassa("", 0, 0, fidelity.getId(), DateController.formatToInternationalData(del), DateController.formatToInternationalData(al), tipoDiRicercaMovimenti);
        dalRicerca = txtDal.getDataFormatted();
        alRicerca = txtAl.getDataFormatted();
        // The worker reads and writes this dialog's fields, so its results replace the previous
        // list, totals and adapter.
        new LoadMovimentiWorker(getMContext(), itemSearchMovimentiCassa).execute();
    }
    // </editor-fold>

    @Override
    public void onStart() {
        super.onStart();
        // In portrait the dialog is stretched to the full screen width.
        if (getWindow()!=null&& WycashModels.isPotrait()){
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    // <editor-fold defaultstate="collapsed" desc="Workers">
    class LoadMovimentiWorker extends AsyncTask<Void, Void, Boolean> {

        private final Context mContext;
        private final ItemSearchMovimentiCassa filter;
        private CustomProgressDialog pd;

        public LoadMovimentiWorker(Context context, ItemSearchMovimentiCassa filter) {
            this.mContext = context;
            this.filter = filter;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(mContext);
            pd.setMessage("Caricamento movimenti Fidelity Card in corso");
            pd.setTitle("Attendere");
            pd.show();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // True whenever the query returned a list, even an empty one, which then shows zero
            // totals and an empty list.
            if (aBoolean) {
                selecetedVenban = null;
                btVisualizza.setVisibility(View.GONE);

                View.OnClickListener listener = view -> {
                    // The adapter records the clicked row, and this listener reads it back after
                    // each click.
                    selecetedVenban = ((FidelityMovementsAdapter) Objects.requireNonNull(listView.getAdapter())).getItemSelected();
                    if(selecetedVenban!=null){
                        btVisualizza.setVisibility(View.VISIBLE);
                    }
                };

                // Totals cover every loaded movement; for example, movements of 2 pieces at 5.5
                // euro and 1.5 pieces at 3 euro give 3.5 pieces and 8.5 euro before formatting.
                double totPezzi = 0, totEur = 0;

                for (Venban venban : venbans) {
                    totPezzi += venban.getTotalePezzi();
                    totEur += venban.getTotale();
                }
                txtTotalEur.setText(Utils.decimalFormat(totEur));
                txtTotalPezz.setText(Utils.threeDecimalFormat(totPezzi));

                FidelityMovementsAdapter adapter = new FidelityMovementsAdapter(mContext, venbans, cassiere.getFlagMovimentiGestionali(), listener, false);
                listView.setAdapter(adapter);
            } else {
                MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Si è verificato un errore durante il caricamento dei movimenti", null);
            }

            // The progress dialog is closed on both success and failure.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            venbans = dbHandler.getAllVenbans(filter, false, false);
            return venbans != null;
        }
    }
    // </editor-fold>

}
