/*
 * Shows the movements of one prepaid or gift card over a date range, which defaults to the last
 * month up to now, together with totals and the card's balance. Each load runs in the
 * LoadMovimentiWorker AsyncTask, which queries DBHandler in the background and then fills the list
 * and totals on the UI thread. The loaded rows are kept in itemStoricoCard, which the Excel export
 * also reads. The selected receipt or invoice is kept in selecetedVenban and selectedFattura: the
 * row listener sets them, and both a reload and closing the detail dialog clear them.
 */
package it.obvedor.wycash.dialogs.card;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.DataTimePicker;
import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.card.PayedCardMovementsAdapter;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.DettaglioFatturaDialog;
import it.obvedor.wycash.dialogs.DettaglioFatturaRiepilogativaDialog;
import it.obvedor.wycash.dialogs.MovimentoDettagliDialog;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.RicercaMovimentoType;
import it.obvedor.wycash.models.ItemSearchMovimentiCassa;
import it.obvedor.wycash.models.ItemVenbanStoricoPayCard;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cards.PayedCardBasic;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;
import it.obvedor.wycash.models.ftpa.Fattura;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.workers.excel.EsportaMovimentiPayedCardsExcelWorker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Dialog for a single card, built on BasicDialog; the view fields below are assigned in bindView
 * and must already be bound when onCreate reads them after its super call.
 */
public class MovimentiPayedCardDialog extends BasicDialog {

    private final Cassiere cassiere;
    private final PayedCardBasic payedCardBasic;
    private final ActivationObject ao;
    private final DBHandler dbHandler;
    /**
     * Rows of the last completed load; null until a load finishes, and null again if the query
     * returns null.
     */
    private ArrayList<ItemVenbanStoricoPayCard> itemStoricoCard;
    /**
     * txtTotalEur shows the recharged/issued sum and txtTotaleGift the used sum of the loaded
     * rows; txtTotaleSaldo shows the card's available balance.
     */
    private AppCompatTextView txtTotalEur, txtTotaleGift, txtTotaleSaldo, txtTitle, txtTotaleTitle;
    private RecyclerView listView;
    private ImageButton btClose;
    private AppCompatButton btElabora, btEsportaExcel, btVisualizza;
    private DataTimePicker txtDal, txtAl;
    private SpinnerView spinnerTipoRicercaMovimenti;
    /**
     * At most one of these two holds a value at a time, set from the tapped row; both null means
     * nothing can be opened with Visualizza.
     */
    private Venban selecetedVenban;
    private Fattura selectedFattura;

    public MovimentiPayedCardDialog(Context context, ActivationObject ao, Cassiere cassiere, PayedCardBasic payedCardBasic) {
        super(context);
        this.payedCardBasic = payedCardBasic;
        this.ao=ao;
        this.cassiere = cassiere;
        // The database handler comes from the shared DBHandler instance and is used both on the
        // worker thread and in the row listener.
        this.dbHandler = DBHandler.getInstance(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_movimenti_gift);
        String tipoCarta= payedCardBasic.getFidelityType()== FidelityProfilo.FidelityType.GIFT_CARD ? "gift card":"prepagata";
        txtTitle.setText("Movimenti ".concat(tipoCarta));
        // Default range: one month back from now up to now, e.g. opening on 15 March gives 15
        // February to 15 March.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -1);
        txtDal.setData(calendar.getTime());
        txtAl.setData(Calendar.getInstance().getTime());
        // Hidden because every search uses RicercaMovimentoType.TUTTI, so the type choice has no
        // effect here.
        spinnerTipoRicercaMovimenti.setVisibility(View.GONE);
        txtTotaleTitle.setText(payedCardBasic.getFidelityType() == FidelityProfilo.FidelityType.GIFT_CARD ? "Emissione €" : "Ricaricato €");

        // HTML title that names the card type, holder and card number in smaller text; it replaces
        // the plain title set above.
        String title = "Movimenti per scontrino - <small>";
        title += payedCardBasic.getFidelityType() != FidelityProfilo.FidelityType.GIFT_CARD ? "carta prepagata" : "gift card";
        title += " : " + payedCardBasic.getNome() + " " + payedCardBasic.getCognome() + " - " + payedCardBasic.getNumCard();
        title += "<small>";

        // The two-argument fromHtml exists only from API 24, so older devices use the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txtTitle.setText(Html.fromHtml(title, Html.FROM_HTML_MODE_COMPACT));
        } else {
            txtTitle.setText(Html.fromHtml(title));
        }
        // Stays hidden until a tapped row resolves to a receipt or invoice record.
        btVisualizza.setVisibility(View.GONE);
        // One listener serves all four buttons and branches on the view id; any exception shows a
        // generic error and is written to the debug log.
        View.OnClickListener onClickListener = v -> {
            try {
                switch (v.getId()) {
                    case R.id.btClose:
                        dismiss();
                        break;
                    case R.id.btVisualizza:
                        if (selecetedVenban == null && selectedFattura == null) {
                            MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "Si prega di selezionare un movimento", null);
                        } else {
                            // Closing a detail dialog clears the selection and the adapter's
                            // highlight and hides Visualizza, so the user must pick a row again.
                            DialogInterface.OnDismissListener onDismiss = (dialog) -> {
                                selecetedVenban = null;
                                selectedFattura = null;
                                ((PayedCardMovementsAdapter) listView.getAdapter()).resetSelected();
                                btVisualizza.setVisibility(View.GONE);
                            };
                            // A receipt takes precedence; otherwise selectedFattura is known to be
                            // non-null here because of the check above.
                            if (selecetedVenban != null) {
                                MovimentoDettagliDialog dialog = new MovimentoDettagliDialog(getMContext(), selecetedVenban, false);
                                dialog.setOnDismissListener(onDismiss);
                                dialog.show();
                            } else if (!selectedFattura.getListOfVenbanIdAsArray().isEmpty() && selectedFattura.getNotaCredito() != 1) {
                                DettaglioFatturaRiepilogativaDialog dialog = new DettaglioFatturaRiepilogativaDialog(getMContext(), selectedFattura);
                                dialog.setOnDismissListener(onDismiss);
                                dialog.show();
                            } else {
                                DettaglioFatturaDialog dialog = new DettaglioFatturaDialog(getMContext(), selectedFattura);
                                dialog.setOnDismissListener(onDismiss);
                                dialog.show();
                            }
                        }
                        break;
                    case R.id.btElabora:
                        effettuaRicercaMovimenti();
                        break;
                    case R.id.btEsportaExcel:
                        // Export needs loaded rows; the list is null before the first load ends or
                        // after a failed one.
                        if (itemStoricoCard == null || itemStoricoCard.isEmpty()) {
                            MessageController.generateMessage(getMContext(), cassiere, DialogType.INFO, "Non sono presenti movimenti in archivio", null);
                        } else {
                            String title_ = "Esportazione Excel movimenti ".concat(payedCardBasic.getFidelityType() == FidelityProfilo.FidelityType.GIFT_CARD ? "gift card" : "carta prepagata");
                            ConfirmDialog warningDialog = new ConfirmDialog(getMContext(), title_, "Procedere con l'esportazione in formato Excel dei movimenti relativi alla  " +
                                    (payedCardBasic.getFidelityType() == FidelityProfilo.FidelityType.GIFT_CARD ? "gift Card" : "prepagata") + "  selezionata, secondo il filtro di ricerca applicato ?", R.drawable.ic_xls);
                            warningDialog.setPositiveButton("Si, esporta",v1->{
                                // The rows are those of the last completed load, while the dates
                                // passed along are read from the pickers when the user confirms.
                                new EsportaMovimentiPayedCardsExcelWorker(getMContext(),ao, itemStoricoCard,payedCardBasic,txtDal.getDataFormatted(),txtAl.getDataFormatted()).execute();
                            });
                            warningDialog.setNegativeButton("Annulla", null);
                            warningDialog.show();
                        }
                        break;
                }
            } catch (Exception ex) {
                MessageController.generateMessage(getMContext(), DialogType.ERROR, "Si è verificato un errore");
                DebugLogger.getInstance().writeException(ex);
            }
        };
        btElabora.setOnClickListener(onClickListener);
        btClose.setOnClickListener(onClickListener);
        btEsportaExcel.setOnClickListener(onClickListener);
        btVisualizza.setOnClickListener(onClickListener);

        listView.setLayoutManager(new LinearLayoutManager(getMContext(), RecyclerView.VERTICAL, false));
        listView.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        // The balance comes from the card object passed to the constructor, not from the loaded
        // movements.
        txtTotaleSaldo.setText(Utils.decimalFormat(payedCardBasic.getSaldoDisponibile()));

        // Only cashiers whose export flag is set see the Excel button.
        btEsportaExcel.setVisibility(cassiere.getFlagEsportaExcel() ? View.VISIBLE : View.GONE);
        // load the movements shortly after the dialog is shown
        Handler handler = new Handler();
        // The Handler is created on the thread running onCreate, so the first search also runs on
        // that thread 250 ms later.
        handler.postDelayed(this::effettuaRicercaMovimenti, 250);

    }

    @Override
    protected void bindView() {
        btEsportaExcel = findViewById(R.id.btEsportaExcel);
        txtTotaleTitle = findViewById(R.id.txtTotaleTitle);
        listView = findViewById(R.id.listMovimenti);
        btClose = findViewById(R.id.btClose);
        btElabora = findViewById(R.id.btElabora);
        btVisualizza = findViewById(R.id.btVisualizza);
        txtDal = findViewById(R.id.txtDal);
        txtAl = findViewById(R.id.txtAl);
        spinnerTipoRicercaMovimenti = findViewById(R.id.spinnerTipoMovimento);
        txtTitle = findViewById(R.id.txtTitle);
        txtTotaleSaldo = findViewById(R.id.txtTotaleSaldo);
        txtTotaleGift = findViewById(R.id.txtTotaleGIft);
        txtTotalEur = findViewById(R.id.txtTotaleEur);
        // Lets the RecyclerView skip re-measuring itself when the adapter contents change.
        listView.setHasFixedSize(true);
    }

    /**
     * Validates the picker range and starts a background load; an equal start and end
     * (dal.getTime() == al.getTime()) is accepted, and an end before the start only shows an
     * error.
     */
    private void effettuaRicercaMovimenti() {
        RicercaMovimentoType tipoRicerca = RicercaMovimentoType.TUTTI;
        Date dal = txtDal.getData(), al = txtAl.getData();
        if (dal.getTime() <= al.getTime()) {
            // The filter uses empty strings and zeros for the unused criteria and restricts the
            // search to this card's id; both dates are passed as international-format strings.
            ItemSearchMovimentiCassa filter = new ItemSearchMovimentiCassa("", 0, "", 0, 0L, DateController.formatToInternationalData(dal), DateController.formatToInternationalData(al), tipoRicerca, payedCardBasic.getId(),0);

            new LoadMovimentiWorker(getMContext(), filter).execute();
        } else {
            MessageController.generateMessage(getMContext(), cassiere, DialogType.ERROR, "Verifica le date inserite e riprovare", null);
        }
    }

    /**
     * Loads the card's movements off the UI thread and writes them into the dialog's
     * itemStoricoCard field.
     */
    class LoadMovimentiWorker extends AsyncTask<Void, Void, Boolean> {

        private final Context mContext;
        private final ItemSearchMovimentiCassa filter;
        private CustomProgressDialog pd;

        public LoadMovimentiWorker(Context mContext, ItemSearchMovimentiCassa filter) {
            this.mContext = mContext;
            this.filter = filter;
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog opens on the UI thread before the query starts, and
            // onPostExecute closes it.
            pd = new CustomProgressDialog(this.mContext);
            pd.setMessage("Caricamento movimenti in corso ...");
            pd.setTitle("Attendere");
            pd.show();
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Success means the query returned a list, possibly empty; an empty list gives totals
            // of zero and an empty adapter.
            if (success) {
                // The adapter calls this on a row tap; the current selection is read back from the
                // adapter, and "FT" rows (case-insensitive) are looked up as invoices by receipt
                // id, all others as receipts.
                View.OnClickListener mListener = v -> {
                    if (listView.getAdapter() != null) {
                        ItemVenbanStoricoPayCard item = ((PayedCardMovementsAdapter) listView.getAdapter()).getItemSelected();
                        if (item != null) {
                            if (item.getTipoMovimento().equalsIgnoreCase("FT")) {
                                selecetedVenban = null;
                                selectedFattura = dbHandler.getFatturaByIdVenban(item.getIdVenban());
                            } else {
                                selecetedVenban = dbHandler.getVenbanByIdVenban(item.getIdVenban(), false);
                                selectedFattura = null;
                            }
                        } else {
                            selecetedVenban = null;
                            selectedFattura = null;
                        }
                        // Visualizza is shown only when a lookup returned a record; this listener
                        // never hides it again, the detail dialog's dismiss and a reload do.
                        if (selecetedVenban != null || selectedFattura != null)
                            btVisualizza.setVisibility(View.VISIBLE);
                    }
                };
                // Both totals add up every loaded row; e.g. rows recharged 50 and 20 with 10 used
                // give 70 in txtTotalEur and 10 in txtTotaleGift.
                double totaleUtilizzato = 0.0, totaleRicaricato = 0.0;
                for (ItemVenbanStoricoPayCard ci : itemStoricoCard) {
                    totaleUtilizzato += ci.getTotaleUtilizzato();
                    totaleRicaricato += ci.getTotaleRicaricato();
                }

                txtTotalEur.setText(Utils.decimalFormat(totaleRicaricato));
                txtTotaleGift.setText(Utils.decimalFormat(totaleUtilizzato));

                // A new adapter replaces the old one along with its selection, so the fields and
                // Visualizza are reset below to match.
                listView.setAdapter(new PayedCardMovementsAdapter(mContext, itemStoricoCard, mListener));
                selecetedVenban = null;
                selectedFattura = null;
                btVisualizza.setVisibility(View.GONE);

            } else {
                MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Si è verificato un errore durante il caricamento dei movimenti", null);
            }
            // Runs on both the success and the error path, so the progress dialog never stays
            // open.
            if (pd != null && pd.isShowing())
                pd.dismiss();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Runs on the background thread; onPostExecute reads the field only after this
            // returns, and a null result becomes false.
            itemStoricoCard = dbHandler.getAllVenbansPagamentoPayedCard(filter);
            return itemStoricoCard != null;
        }
    }
}
