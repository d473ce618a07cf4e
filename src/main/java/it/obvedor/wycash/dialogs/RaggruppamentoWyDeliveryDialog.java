/*
 * Shows per-article totals of delivery orders over a date range, filtered by order status and
 * order type, and can print the same grouping on the configured delivery thermal printer. onCreate
 * sets both dates to the current date, wires the buttons and starts a first load that reports no
 * failures. Each button press starts a new AsyncTask. The task parses the two date strings,
 * queries dbHandler in the background and reports back on the UI thread. Both workers write the
 * dialog's shared rpd_prodottis list. LoadAnalisiWorker then fills the RecyclerView and the
 * quantity and euro totals from that list.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.DataTimePicker;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.adapters.RaggruppamentoArticoliWydeliveryAdapter;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.RPD_Prodotti;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.printers.termic.TermicPrinterWorker;
import it.obvedor.wycash.utils.DebugLogger;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class RaggruppamentoWyDeliveryDialog extends BasicDialog {
    private final DBHandler dbHandler;
    /**
     * Passed to every message and to the print job.
     */
    private final Cassiere cassiere;
    private ImageButton btClose;
    private AppCompatButton btStampa;
    private DataTimePicker labAlPeriodo;
    private DataTimePicker labDalPeriodo;
    private AppCompatSpinner spinnerTipoOrdine;
    private AppCompatSpinner spinnerStatoOrdine;
    private RecyclerView listView;
    /**
     * Shared by both workers; whichever worker's query runs last leaves its rows here.
     */
    private ArrayList<RPD_Prodotti> rpd_prodottis;
    private AppCompatButton btElabora;
    private AppCompatTextView labTotaleQta;
    private AppCompatTextView labTotaleEuro;

    public RaggruppamentoWyDeliveryDialog(Context context, Cassiere cassiere) {
        super(context);
        this.cassiere = cassiere;
        dbHandler = DBHandler.getInstance(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_raggruppamento_wydelivery);
        // The dialog fills the window.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Both ends start at the current date, so the initial load uses the same date for both
        // ends of the range.
        labAlPeriodo.setData(Calendar.getInstance().getTime());
        labDalPeriodo.setData(Calendar.getInstance().getTime());
        // The print button is shown only when the delivery printer model reports itself
        // configured.
        if (!WycashApplication.getCf(getMContext()).getModelloDelivery().isConfigured())
            btStampa.setVisibility(View.GONE);
        View.OnClickListener onClickListener = v -> {
            switch (v.getId()) {
                case R.id.btStampaRaggruppamento:
                    // Spinner positions, not their labels, are passed as the status and type
                    // filters. The same positions are forwarded to the query and to the printout.
                    new StampaRaggrupamentoPerArticoloWyDeliveryTermicaWorker(getMContext(), labDalPeriodo.getDataFormatted(), labAlPeriodo.getDataFormatted(),
                            spinnerStatoOrdine.getSelectedItemPosition(), spinnerTipoOrdine.getSelectedItemPosition()).execute();
                    break;
                case R.id.btElabora:
                    new LoadAnalisiWorker(getMContext(), labDalPeriodo.getDataFormatted(), labAlPeriodo.getDataFormatted(),
                            spinnerStatoOrdine.getSelectedItemPosition(), spinnerTipoOrdine.getSelectedItemPosition(), false)
                            .execute();
                    break;
                case R.id.close_reg_dialog:
                    dismiss();
                    break;
            }
        };
        btClose.setOnClickListener(onClickListener);
        btStampa.setOnClickListener(onClickListener);
        btElabora.setOnClickListener(onClickListener);
        // firstLoad true suppresses the no-results and error messages, so opening the dialog on a
        // range with no orders shows an empty list without a popup.
        new LoadAnalisiWorker(getMContext(), labDalPeriodo.getDataFormatted(), labAlPeriodo.getDataFormatted(),
                spinnerStatoOrdine.getSelectedItemPosition(), spinnerTipoOrdine.getSelectedItemPosition(), true)
                .execute();
    }

    @Override
    protected void bindView() {
        btClose = findViewById(R.id.close_reg_dialog);
        btStampa = findViewById(R.id.btStampaRaggruppamento);
        labAlPeriodo = findViewById(R.id.labAlPeriodo);
        labDalPeriodo = findViewById(R.id.labDalPeriodo);
        spinnerTipoOrdine = findViewById(R.id.spinnerTipoOrdine);
        spinnerStatoOrdine = findViewById(R.id.spinnereStatoOrdine);
        listView = findViewById(R.id.listView);
        btElabora = findViewById(R.id.btElabora);
        labTotaleQta = findViewById(R.id.labTotaleqta);
        labTotaleEuro = findViewById(R.id.labTotaleEuro);
    }

    /**
     * Runs the same grouping query as LoadAnalisiWorker and sends the rows to the thermal printer.
     * The progress dialog stays up from onPreExecute until onPostExecute.
     */
    class StampaRaggrupamentoPerArticoloWyDeliveryTermicaWorker extends AsyncTask<Void, Integer, Integer> {

        private final Context mContext;
        private final String dalPeriodo;
        private final String alPeriodo;
        private final int statoOrdine;
        private final int tipoOrdine;

        private CustomProgressDialog pd;

        public StampaRaggrupamentoPerArticoloWyDeliveryTermicaWorker(Context context, String dalPeriodo, String alPeriodo, int statoOrdine, int tipoOrdine) {
            this.mContext = context;
            this.dalPeriodo = dalPeriodo;
            this.alPeriodo = alPeriodo;
            this.statoOrdine = statoOrdine;
            this.tipoOrdine = tipoOrdine;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(mContext);
            pd.setMessage("Stampa in corso..");
            pd.setTitle("Attendere");
            pd.show();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            Configuration cf = WycashApplication.getCf(mContext);
            final Date dal;
            final Date al;
            try {
                // Both strings come from the pickers in the current display pattern and are
                // reformatted to the international form the query takes. A string that does not
                // parse ends the task with -2.
                dal = DateController.getInstance(mContext).getCurrentPatternData().parse(dalPeriodo);
                al = DateController.getInstance(mContext).getCurrentPatternData().parse(alPeriodo);
                // The query takes the type before the status, the reverse of this worker's
                // constructor order.
                rpd_prodottis = dbHandler.getTotaliWyDeliveryRaggruppamentoPerArticolo(DateController.formatToInternationalData(dal),
                        DateController.formatToInternationalData(al),
                        tipoOrdine,
                        statoOrdine);
                // -4 means there is nothing to print and skips the printer entirely; otherwise the
                // printer result's status is returned unchanged.
                if (rpd_prodottis == null || rpd_prodottis.isEmpty())
                    return -4;
                else
                    return new TermicPrinterWorker(mContext, cf.getModelloDelivery()).stampaRaggruppamentoArticoloWyDelivery(cassiere, rpd_prodottis, dalPeriodo, alPeriodo, statoOrdine, tipoOrdine).getStatus();
            } catch (ParseException pe) {
                DebugLogger.getInstance().writeException(pe);
                return -2;
            }
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // The progress dialog is closed before any outcome message is shown.
            if (pd != null && pd.isShowing())
                pd.dismiss();
            // Codes 0 and 1 count as success and show nothing. Every other value, including -2
            // from a parse failure, shows the printer error message.
            switch (integer) {
                case -4:
                    MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Nessun risultato trovato con questo filtro.", null);
                    break;
                case 0:
                case 1:
                    break;
                default:
                    MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Errore nella stampa.Controllare lo stato della stampante.", null);
                    break;
            }
        }
    }

    /**
     * Recomputes the grouping and its two totals; firstLoad only controls whether a failed run is
     * reported to the user.
     */
    class LoadAnalisiWorker extends AsyncTask<Void, Integer, Integer> {

        private final Context mContext;
        private final String dalPeriodo;
        private final String alPeriodo;
        private final int statoOrdine;
        private final int tipoOrdine;
        private final boolean firstLoad;
        private CustomProgressDialog pd;
        /**
         * Both totals are accumulated in doInBackground and read in onPostExecute, which runs
         * after it returns.
         */
        private double totale;
        private int qty;

        public LoadAnalisiWorker(Context mContext, String dalPeriodo, String alPeriodo, int statoOrdine, int tipoOrdine, boolean firstLoad) {
            this.mContext = mContext;
            this.dalPeriodo = dalPeriodo;
            this.alPeriodo = alPeriodo;
            this.statoOrdine = statoOrdine;
            this.tipoOrdine = tipoOrdine;
            this.firstLoad = firstLoad;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(mContext);
            pd.setMessage("Calcolo dei dati in corso...");
            pd.setTitle("Attendere");
            pd.show();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            final Date dal;
            final Date al;
            try {
                // Same parsing and reformatting as the print worker; a ParseException is logged
                // and turned into -2.
                dal = DateController.getInstance(mContext).getCurrentPatternData().parse(dalPeriodo);
                al = DateController.getInstance(mContext).getCurrentPatternData().parse(alPeriodo);
                rpd_prodottis = dbHandler.getTotaliWyDeliveryRaggruppamentoPerArticolo(DateController.formatToInternationalData(dal),
                        DateController.formatToInternationalData(al),
                        tipoOrdine,
                        statoOrdine);
                qty = 0;
                totale = 0;
                // An empty or null result returns -4 before the totals are summed, so they stay at
                // zero.
                if (rpd_prodottis == null || rpd_prodottis.isEmpty())
                    return -4;
                // Sums every row's quantity and total price. Example: rows with qty 3 and total
                // 12.5, and qty 2 and total 7.0, give qty 5 and totale 19.5.
                for (RPD_Prodotti rpdProdotti : rpd_prodottis) {
                    qty += rpdProdotti.getQty();
                    totale += rpdProdotti.getPrezzoTotale();
                }
                return 0;
            } catch (ParseException pe) {
                DebugLogger.getInstance().writeException(pe);
                return -2;
            }

        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if (pd != null && pd.isShowing())
                pd.dismiss();
            switch (integer) {
                // Each successful load sets a fresh adapter and vertical layout manager over the
                // rows just read.
                case 0:
                    RaggruppamentoArticoliWydeliveryAdapter adapter = new RaggruppamentoArticoliWydeliveryAdapter(mContext, rpd_prodottis);
                    listView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
                    listView.setAdapter(adapter);
                    labTotaleEuro.setText(Utils.decimalFormat(totale));
                    labTotaleQta.setText(String.valueOf(qty));
                    break;
                // On -4 and on the default case the list and the total labels keep whatever the
                // previous successful load showed.
                case -4:
                    if (!firstLoad)
                        MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Nessun risultato trovato con questo filtro.", null);
                    break;
                default:
                    // The default case covers -2, the parse failure; like -4, it is silent on the
                    // first load.
                    if (!firstLoad)
                        MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Errore generico", null);
                    break;
            }
        }
    }
}
