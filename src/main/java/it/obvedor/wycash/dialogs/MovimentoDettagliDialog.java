/*
 * Shows the details of one sale movement (a Venban) in a dialog: header, table and room, the
 * amount for each payment type, the sale rows and any notes. With withCheck set, the rows become
 * selectable for a goods return ("reso"), and getResi hands the selection back to the caller.
 * onCreate fills the header and payment views, then starts HeightListviewScontrinoChecker. That
 * task loads the rows in the background into the shared venbanrows list, sets hasDiscount and, in
 * onPostExecute, creates risa and attaches the adapter. Because of this order, risa and the row
 * list exist only once that task has finished; the button handlers and getResi call risa.
 */
package it.obvedor.wycash.dialogs;

import static it.brasabex.utilslibrary.Utils.decimalFormat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.library.printerlibrary.AbstractCommand;
import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.adapters.RowNoteAdapter;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.FormaPagamento;
import it.obvedor.wycash.models.Nota;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.models.vendita.VenbanPayments;
import it.obvedor.wycash.models.vendita.VenbanRow;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;
import java.util.stream.Collectors;

public class MovimentoDettagliDialog extends BasicDialog {
    private RecyclerView listNoteScontrino;
    private LinearLayout llNoteScontrino;
    /**
     * The one row list shared by the dialog and both adapters. It is created in the task
     * constructor and refilled in place by resetVenbanRows, so an adapter holding it sees new
     * contents after a notify call.
     */
    private ArrayList<VenbanRow> venbanrows;
    /**
     * The checkable adapter. It is created in onPostExecute even when withCheck is false, because
     * getResi, the close button and the return buttons all call it.
     */
    private RowItemScontrinoWithCheckAdapter risa;
    /**
     * Printer model from the application configuration. Here it only decides, through
     * isAxonFiscal, whether discount rows are added to a full return automatically.
     */
    private final ModelPrinter modelEcr;
    private RecyclerView listViewScontrino;
    private AppCompatButton btnSelectAll;
    private AppCompatButton btnResoMerce;
    private AppCompatTextView txtTotaleScontrino;
    private AppCompatTextView txtInfoScontrino;
    private AppCompatTextView labPaga5;
    private AppCompatTextView labPaga6;
    private AppCompatTextView labPaga7;
    private AppCompatTextView labPaga8;
    private AppCompatTextView labPaga10;
    private AppCompatTextView txtNumeroScontrino;
    private ImageButton btnCloseScontrinoDialog;
    private final DBHandler dbHandler;
    private AppCompatTextView txtTitleScontrino;
    private AppCompatTextView lbDettaglioTavoloSala;
    private AppCompatTextView txtDataScontrino;
    private AppCompatTextView txtCredito;
    private AppCompatTextView txtCarteScontrino;
    private AppCompatTextView txtContantiScontrino;
    private AppCompatTextView txtAssegniScontrino;
    private AppCompatTextView txtCreditoScontrino;
    private AppCompatTextView txtPaga5;
    private AppCompatTextView txtPaga6;
    private AppCompatTextView txtPaga7;
    private AppCompatTextView txtPaga8;
    private AppCompatTextView txtPaga9;
    private AppCompatTextView txtPaga10;
    private LinearLayout llContanti;
    private LinearLayout llCarte;
    private LinearLayout llAssegni;
    private LinearLayout llCredito;
    private LinearLayout llPaga5;
    private LinearLayout llPaga6;
    private LinearLayout llPaga7;
    private LinearLayout llPaga8;
    private LinearLayout llPaga9;
    private LinearLayout llPaga10;
    private LinearLayout llPagamenti;
    private LinearLayout llDettaglioTavoloSala;
    private final Venban venban;
    /**
     * In check mode the return buttons are shown and the checkable adapter is attached. The flag
     * is also passed to the row query.
     */
    private final boolean withCheck;
    /**
     * Mirrors the label of the select-all button: true while the button offers "Deseleziona
     * Tutti". updateSelectd keeps the two in step.
     */
    private boolean allSelect;
    /**
     * Set to true in doInBackground when any row has type SC or MG. Nothing in this class sets it
     * back to false after construction.
     */
    private boolean hasDiscount;

    /**
     * Only stores state and looks up shared singletons. Views are not touched here because
     * onCreate works with them only after super.onCreate has inflated the layout.
     */
    public MovimentoDettagliDialog(Context context, Venban venban, boolean withCheck) {
        super(context);
        this.venban = venban;
        this.modelEcr = WycashApplication.getCf(context).getModelloEcr();
        this.withCheck = withCheck;
        this.dbHandler = DBHandler.getInstance(context);
        this.allSelect = false;
        this.hasDiscount = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base dialog receives the layout id. The view fields used below are read right after
        // this call, so they must be bound by then.
        super.onCreate(savedInstanceState, R.layout.dialog_dettaglio_movimento);

        //region Settings
        btnSelectAll.setVisibility(View.GONE);
        // Tag true means the next press selects everything. updateSelectd flips the tag and the
        // label together.
        btnSelectAll.setTag(true);
        btnResoMerce.setVisibility(View.GONE);
        // Passing !allSelect makes one button toggle. The first press checks every refundable row
        // and stamps it with this movement's return data; the next press unchecks and clears them.
        btnSelectAll.setOnClickListener((v) -> {
            risa.selectAll(!allSelect, venban);
            updateSelectd();
        });
        btnResoMerce.setOnClickListener((v) -> {
            // Only rows that are checked and still have refunded == 0 count as selected.
            ArrayList<VenbanRow> rows = risa.getChecked();
            boolean hasPriceCorrect = false;
            if(rows.isEmpty()) {
                MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.warning, R.string.selectLeasteProduct);
            } else {
                // The copy is a new list holding the same VenbanRow objects, so changes made to
                // its elements also reach the rows shown by the adapter.
                ArrayList<VenbanRow> venbanRows = new ArrayList<>(venbanrows);
                // Check if in the original row some rows has some discount or rounder
                if(hasDiscount) {
                    // When every refundable row is selected on an Axon fiscal model, the whole
                    // receipt is being returned, so the discount rows are checked too and the
                    // selection is read again. Example: 3 refundable rows with all 3 checked adds
                    // the discount rows; 2 of 3 checked sets hasPriceCorrect instead.
                    if(modelEcr.isAxonFiscal() && rows.size() == risa.countHowManyCanRefund()){
                        risa.selectRowSconto(true, venban);
                        rows = risa.getChecked();
                    } else {
                        hasPriceCorrect = true;
                    }

                    // Update only the rows with discount or rounder on this venban
                    if(hasPriceCorrect)
                        AbstractCommand.updatePrezzoScontatoReso(venbanRows);
                }

                // Say to the user that the prices has been corrected with the discount or rounder
                ConfirmDialog confirmDialog = new ConfirmDialog(getMContext());
                confirmDialog.setTitle("Reso Merce");
                // The warning about totals spread over the rows is added only when hasPriceCorrect
                // is set.
                confirmDialog.setSubtitle("Effettuare il reso merce dei prodotti selezionati ?" + (!hasPriceCorrect ? "" : "\nAttenzione : sconti e/o maggiorazioni sul totale sono ripartiti proporzionalmente sulle righe di vendita, secondo la normativa fiscale sui corrispettivi."));

                // rows may be reassigned above, so the lambda needs this effectively final copy.
                ArrayList<VenbanRow> finalRows = rows;
                confirmDialog.setPositiveButton("Si", (v1) -> {

                    // On confirmation, each selected row with a positive discount gets its
                    // discounted price as its price and a discount of 0. Example: prezzo 10,
                    // prezzoScontato 8, sconto 20 becomes prezzo 8, sconto 0. The dialog then
                    // closes and the caller reads the rows through getResi.
                    for(VenbanRow venbanRow : finalRows) {
                        if(venbanRow.getSconto() > 0)  {
                            venbanRow.setPrezzo(venbanRow.getPrezzoScontato());
                            venbanRow.setSconto(0);
                        }
                    }

                    dismiss();
                });

                // Cancelling reloads the rows from the database. This drops the in-memory checks
                // and return stamps, and the list is redrawn.
                confirmDialog.setNegativeButton("Annulla", v1 -> resetAndRefresh());
                confirmDialog.show();
            }
        });
        // The return buttons exist only in check mode. They start hidden above.
        if (withCheck) {
            btnResoMerce.setVisibility(View.VISIBLE);
            btnSelectAll.setVisibility(View.VISIBLE);
        }
        //endregion

        try {
            // The table and room line appears only when both ids are non-zero and both records are
            // found.
            llDettaglioTavoloSala.setVisibility(View.GONE);
            if (venban.getIdSala() != 0 && venban.getIdTavolo() != 0) {
                Tavolo tavolo = dbHandler.getTavoloById(venban.getIdTavolo());
                Sala sala = dbHandler.getSalaById(venban.getIdSala());
                if (tavolo != null && sala != null) {
                    llDettaglioTavoloSala.setVisibility(View.VISIBLE);
                    lbDettaglioTavoloSala.setText(tavolo.getDescrizione() + " - " + sala.getDescrizione());
                }
            }

            // Divider and layout manager are set now; the adapter is attached later, in
            // onPostExecute.
            listViewScontrino.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
            listViewScontrino.setLayoutManager(new LinearLayoutManager(getMContext(), LinearLayoutManager.VERTICAL, false));
            // Every payment line starts hidden and is shown only for a non-zero amount. Because
            // the test is != 0, negative amounts are shown as well.
            llContanti.setVisibility(View.GONE);
            llCarte.setVisibility(View.GONE);
            llAssegni.setVisibility(View.GONE);
            llCredito.setVisibility(View.GONE);
            llPaga5.setVisibility(View.GONE);
            llPaga6.setVisibility(View.GONE);
            llPaga7.setVisibility(View.GONE);
            llPaga8.setVisibility(View.GONE);
            llPaga9.setVisibility(View.GONE);
            llPaga10.setVisibility(View.GONE);
            if (venban.getPaga1() != 0) {
                llContanti.setVisibility(View.VISIBLE);
                txtContantiScontrino.setText(decimalFormat(venban.getPaga1()));
            }
            if (venban.getPaga2() != 0) {
                llCarte.setVisibility(View.VISIBLE);
                txtCarteScontrino.setText(decimalFormat(venban.getPaga2()));
            }
            if (venban.getPaga3() != 0) {
                llAssegni.setVisibility(View.VISIBLE);
                txtAssegniScontrino.setText(decimalFormat(venban.getPaga3()));
            }
            if (venban.getPaga4() != 0) {
                // The credit line keeps its layout label unless the sale is followed by an
                // invoice, in which case the label changes.
                if (venban.isSegueFattura())
                    txtCredito.setText("NON RISCOSSO FATTURE");
                llCredito.setVisibility(View.VISIBLE);
                txtCreditoScontrino.setText(decimalFormat(venban.getPaga4()));
            }

            // Paga5 to Paga8 take their labels from list entries 0 to 3. A row stays hidden when
            // the list has no entry for it.
            ArrayList<FormaPagamento> listFormePagamento = dbHandler.getFormePagamento();
            // Paga5 to Paga8 take their labels from list entries 0 to 3. A row stays hidden when
            // the list has no entry for it.
            if (venban.getPaga5() != 0 && listFormePagamento.size() > 0 && listFormePagamento.get(0) != null) {
                llPaga5.setVisibility(View.VISIBLE);
                txtPaga5.setText(decimalFormat(venban.getPaga5()));
                labPaga5.setText(listFormePagamento.get(0).getDescrizione());
            }
            if (venban.getPaga6() != 0 && listFormePagamento.size() > 1 && listFormePagamento.get(1) != null) {
                llPaga6.setVisibility(View.VISIBLE);
                txtPaga6.setText(decimalFormat(venban.getPaga6()));
                labPaga6.setText(listFormePagamento.get(1).getDescrizione());
            }
            if (venban.getPaga7() != 0 && listFormePagamento.size() > 2 && listFormePagamento.get(2) != null) {
                llPaga7.setVisibility(View.VISIBLE);
                txtPaga7.setText(decimalFormat(venban.getPaga7()));
                labPaga7.setText(listFormePagamento.get(2).getDescrizione());
            }
            if (venban.getPaga8() != 0 && listFormePagamento.size() > 3 && listFormePagamento.get(3) != null) {
                llPaga8.setVisibility(View.VISIBLE);
                txtPaga8.setText(decimalFormat(venban.getPaga8()));
                labPaga8.setText(listFormePagamento.get(3).getDescrizione());
            }
            // Paga9 gets no label here, so it keeps the one from the layout. Paga10 is labelled
            // "Altro".
            if (venban.getPaga9() != 0) {
                llPaga9.setVisibility(View.VISIBLE);
                txtPaga9.setText(decimalFormat(venban.getPaga9()));
            }
            if (venban.getPaga10() != 0) {
                llPaga10.setVisibility(View.VISIBLE);
                txtPaga10.setText(decimalFormat(venban.getPaga10()));
                labPaga10.setText("Altro");
            }
            // Each custom payment becomes a horizontal row built in code. Label and amount both
            // have weight 1, so they share the width equally, and the amount is right-aligned.
            for(VenbanPayments vp : venban.getCustomPayments()){

                LinearLayout ll = new LinearLayout(getMContext());
                ll.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ll.setLayoutParams(params);

                AppCompatTextView label = new AppCompatTextView(getMContext());
                label.setTextSize(18f);
                label.setText(vp.getDescrizione());
                label.setTextColor(Color.BLACK);
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.weight = 1.0f;
                label.setLayoutParams(params);
                ll.addView(label);

                AppCompatTextView value = new AppCompatTextView(getMContext());
                value.setTextSize(18f);
                value.setText(decimalFormat(vp.getTotale()));
                value.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                value.setTextColor(Color.BLACK);
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.weight = 1.0f;
                value.setLayoutParams(params);
                ll.addView(value);

                llPagamenti.addView(ll);
            }

            // INVISIBLE rather than GONE keeps the space of a zero number. The text is still set
            // below.
            if (venban.getNumero() == 0) {
                txtNumeroScontrino.setVisibility(View.INVISIBLE);
            }
            txtNumeroScontrino.setText("NR. " + venban.getNumero() + " ");
            String data = DateController.getInstance(getMContext()).toCurrentPatternNoSec(venban.getData());
            txtDataScontrino.setText(data);
            // The title depends on the movement type, compared ignoring case: SC is a receipt with
            // its number, MVG is a management movement, MVT a transfer, RC a split ("romana")
            // bill, and anything else gets a generic title. Every variant ends with the formatted
            // date.
            if (venban.getTipoMovimento().equalsIgnoreCase("SC")) {
                txtTitleScontrino.setText(getResources().getString(R.string.rps27) + " " + venban.getNumero() + " " + getResources().getString(R.string.ft13) + " " + data);
            } else {
                if (venban.getTipoMovimento().equalsIgnoreCase("MVG")) {
                    txtTitleScontrino.setText("Movimento gestionale " + getResources().getString(R.string.ft13) + " " + data);
                } else {
                    if (venban.getTipoMovimento().equalsIgnoreCase("MVT")) {
                        txtTitleScontrino.setText("Movimento trasferimento " + getResources().getString(R.string.ft13) + " " + data);
                    } else {
                        if (venban.getTipoMovimento().equalsIgnoreCase("RC")) {
                            txtTitleScontrino.setText("Movimento conto romana " + getResources().getString(R.string.ft13) + " " + data);
                        } else {
                            txtTitleScontrino.setText("Movimento " + getResources().getString(R.string.ft13) + " " + data);
                        }
                    }
                }
            }
            txtTotaleScontrino.setText(decimalFormat(venban.getTotale()));
            // %8s left-pads the cashier id with spaces, and the spaces then become zeros. Example:
            // 42 becomes "00000042". An id longer than 8 characters is shown unchanged.
            txtInfoScontrino.setText(String.format("%8s", venban.getIdCassiere()).replace(' ', '0'));
            // Closing unchecks all refundable rows and clears their return stamps before
            // dismissing, so those rows leave the dialog unselected.
            btnCloseScontrinoDialog.setOnClickListener(v -> {
                risa.selectAll(false, venban);
                dismiss();
            });

            // From here on, the rows, the list height, the adapter and the notes are handled by
            // the task.
            new HeightListviewScontrinoChecker(getMContext()).execute();
        } catch (Exception e) {
            // Any failure while filling the views is logged. The error message is posted with a
            // 200 ms delay rather than shown at once.
            DebugLogger.getInstance().writeException(e);
            new Handler().postDelayed(() -> MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.activation_str47),200);
        }
    }

    //region Controller
    private void updateSelectd() {
        // Flips the select-all state. When the tag is true, the button now offers deselection and
        // allSelect becomes true; otherwise the reverse. It runs after each select-all press, and
        // from a row click when a row is unchecked while everything is selected.
        if((boolean)btnSelectAll.getTag()) {
            btnSelectAll.setText("Deseleziona Tutti");
            btnSelectAll.setTag(false);
            allSelect = true;
        } else {
            btnSelectAll.setTag(true);
            allSelect = false;
            btnSelectAll.setText("Seleziona Tutti");
        }
    }

    private void resetAndRefresh() {
        resetVenbanRows();
        risa.notifyDataSetChanged();
    }

    /**
     * Clears and refills the same list object instead of replacing it, because both adapters keep
     * a reference to this instance.
     */
    private void resetVenbanRows() {
        venbanrows.clear();
        venbanrows.addAll(dbHandler.getVenbanRowsByVenbanId(venban.getId(), withCheck).toValueList());
    }

    //endregion

    //region Override

    @Override
    protected void bindView() {
        btnSelectAll = findViewById(R.id.btnSelectAll);
        llPagamenti = findViewById(R.id.llPagamenti);
        btnResoMerce = findViewById(R.id.btnResoMerce);
        listNoteScontrino = findViewById(R.id.listNoteScontrino);
        llNoteScontrino = findViewById(R.id.llNoteScontrino);
        btnCloseScontrinoDialog = findViewById(R.id.closeScontrinoDialog);
        listViewScontrino = findViewById(R.id.listViewScontrino);
        txtTotaleScontrino = findViewById(R.id.totaleEuroScontrino);
        txtInfoScontrino = findViewById(R.id.infoScontrino);
        txtTitleScontrino = findViewById(R.id.titleScontrino);
        txtNumeroScontrino = findViewById(R.id.numeroScontrino);
        txtDataScontrino = findViewById(R.id.dataScontrino);
        llDettaglioTavoloSala = findViewById(R.id.llDettaglioTavoloSala);
        lbDettaglioTavoloSala = findViewById(R.id.lbDettaglioTavoloSala);
        txtCredito = findViewById(R.id.txtCredito);
        llContanti = findViewById(R.id.llContanti);
        llCarte = findViewById(R.id.llCarte);
        llAssegni = findViewById(R.id.llAssegni);
        llCredito = findViewById(R.id.llCredito);
        llPaga5 = findViewById(R.id.llPaga5);
        llPaga6 = findViewById(R.id.llPaga6);
        llPaga7 = findViewById(R.id.llPaga7);
        llPaga8 = findViewById(R.id.llPaga8);
        llPaga9 = findViewById(R.id.llPaga9);
        llPaga10 = findViewById(R.id.llPaga10);
        txtCarteScontrino = findViewById(R.id.carteScontrino);
        txtContantiScontrino = findViewById(R.id.contantiScontrino);
        txtAssegniScontrino = findViewById(R.id.assegniScontrino);
        txtCreditoScontrino = findViewById(R.id.creditoScontrino);
        txtPaga5 = findViewById(R.id.paga5Scontrino);
        txtPaga6 = findViewById(R.id.paga6Scontrino);
        txtPaga7 = findViewById(R.id.paga7Scontrino);
        txtPaga8 = findViewById(R.id.paga8Scontrino);
        txtPaga9 = findViewById(R.id.paga9Scontrino);
        txtPaga10 = findViewById(R.id.paga10Scontrino);
        labPaga5 = findViewById(R.id.labelPaga5Scontrino);
        labPaga6 = findViewById(R.id.labelPaga6Scontrino);
        labPaga7 = findViewById(R.id.labelPaga7Scontrino);
        labPaga8 = findViewById(R.id.labelPaga8Scontrino);
        labPaga10 = findViewById(R.id.labelPaga10Scontrino);
    }

    /**
     * Rows that are checked and not yet refunded. It depends on risa, which exists only after the
     * loading task has finished.
     */
    public ArrayList<VenbanRow> getResi() {
        return risa.getChecked();
    }
    //endregion

    private class RowItemScontrinoAdapter extends RecyclerView.Adapter<RowItemScontrinoAdapter.ViewHolder> {

        private final Context mContext;
        private final ArrayList<VenbanRow> venbanrows;

        public RowItemScontrinoAdapter(Context mContext, ArrayList<VenbanRow> venbanrows) {
            this.mContext = mContext;
            this.venbanrows = venbanrows;
        }

        @Override
        public int getItemCount() {
            return venbanrows.size();
        }

        public VenbanRow getItem(int index) {
            if (index < venbanrows.size()) {
                return venbanrows.get(index);
            } else {
                return null;
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View customView = inflater.inflate(R.layout.listview_row, parent, false);
            return new ViewHolder(customView);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            VenbanRow venbanRow = getItem(position);
            if (venbanRow != null) {
                // MR rows show blank spaces instead of a quantity, with smaller, normal-weight
                // text.
                if (venbanRow.getTipo().equalsIgnoreCase("MR")) {
                    holder.qty.setText("       ");
                    holder.descrizione.setText(venbanRow.getDescrizioneProdotto());
                    holder.descrizione.setTextColor(mContext.getResources().getColor(R.color.Black, mContext.getTheme()));
                    holder.descrizione.setTypeface(null, Typeface.NORMAL);
                    holder.descrizione.setTextSize(12);
                    holder.totale.setTextSize(12);
                } else {
                    holder.descrizione.setText(venbanRow.getDescrizioneProdotto());
                    holder.qty.setText(venbanRow.getQty() + " x ");
                }
                // A row counts as discounted when its discounted price differs from its price.
                // Example: qty 2, prezzo 5, prezzoScontato 4, sconto 20 shows 20 %, a net amount
                // of 8 and a struck-through gross amount of 10.
                if (venbanRow.getPrezzoScontato() != venbanRow.getPrezzo()) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    params.setMargins(5, 0, 5, 5);
                    holder.discountValue.setText(decimalFormat(venbanRow.getSconto()) + " %");
                    holder.priceValue.setText(decimalFormat(venbanRow.getQty() * venbanRow.getPrezzoScontato()) + " €");
                    holder.totale.setText(decimalFormat(venbanRow.getQty() * venbanRow.getPrezzo()) + " €");
                    holder.totale.setPaintFlags(holder.totale.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.secondRow.setLayoutParams(params);
                } else {
                    // Height 0 hides the discount line. Clearing the flag removes a
                    // strike-through left over from recycling.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                    holder.secondRow.setLayoutParams(params);
                    holder.totale.setPaintFlags(holder.totale.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.totale.setText(decimalFormat(venbanRow.getTotale()) + " €");
                }
                // These are reset on every bind: quantity visible, black text, and the shift label
                // hidden.
                holder.qty.setVisibility(View.VISIBLE);
                holder.descrizione.setTextColor(mContext.getResources().getColor(R.color.Black, null));
                holder.totale.setTextColor(mContext.getResources().getColor(R.color.Black, null));
                holder.turno.setVisibility(View.GONE);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        protected class ViewHolder extends RecyclerView.ViewHolder {
            private final AppCompatTextView descrizione;
            private final AppCompatTextView turno;
            private final AppCompatTextView qty;
            private final AppCompatTextView totale;

            private final LinearLayout secondRow;
            private final AppCompatTextView discountValue;
            private final AppCompatTextView priceValue;

            public ViewHolder(View itemView) {
                super(itemView);

                descrizione = itemView.findViewById(R.id.descrizione);
                turno = itemView.findViewById(R.id.turno);
                qty = itemView.findViewById(R.id.qty);
                totale = itemView.findViewById(R.id.totale);

                secondRow = itemView.findViewById(R.id.secondRow);
                discountValue = itemView.findViewById(R.id.discountValue);
                priceValue = itemView.findViewById(R.id.priceValue);
            }
        }
    }

    //region ListView
    private class RowItemScontrinoWithCheckAdapter extends RecyclerView.Adapter<RowItemScontrinoWithCheckAdapter.ViewHolder> implements View.OnClickListener {
        private final Context mContext;
        private final View.OnClickListener handler;
        private final ArrayList<VenbanRow> venbanrows;


        public RowItemScontrinoWithCheckAdapter(Context mContext, ArrayList<VenbanRow> venbanrows, View.OnClickListener handler) {
            this.handler = handler;
            this.mContext = mContext;
            this.venbanrows = venbanrows;
        }

        @Override
        public int getItemCount() {
            return venbanrows.size();
        }

        /**
         * Only rows that are not refunded and not of type RE can change their check state here.
         */
        public void setItemChecked(boolean checked, int pos) {
            if ((venbanrows.get(pos).getRefunded() == 0) && (!venbanrows.get(pos).getTipo().equalsIgnoreCase("RE")))
                venbanrows.get(pos).setChecked(checked);
        }

        public VenbanRow getItem(int index) {
            if (index < venbanrows.size()) {
                return venbanrows.get(index);
            } else {
                return null;
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View customView = inflater.inflate(R.layout.item_movimento_dettaglio_withcheck_dialog, parent, false);
            return new ViewHolder(customView);
        }

        /**
         * Counts the rows for which isRowCanRefund is true. It is compared with the selection size
         * to detect a full return.
         */
        public int countHowManyCanRefund() {
            int count = 0;
            for(VenbanRow venbanRow : venbanrows) {
                if(venbanRow.isRowCanRefund())
                    count++;
            }
            return count;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            VenbanRow venbanRow = getItem(position);
            if (venbanRow != null) {
                holder.descrizione.setText(venbanRow.getDescrizioneProdotto());
                holder.qty.setText(venbanRow.getQty() + " x ");
                // Product rows that are not RE: with a total of 0 the checkbox is hidden and the
                // row cannot be clicked; refunded rows show "RESO" instead of a checkbox; the rest
                // are clickable and mirror isChecked. Other rows are never clickable. Unrefunded
                // discount rows show a disabled checkbox, because only selectRowSconto changes
                // their state.
                if ((venbanRow.getIdProdotto() > 0) && (!venbanRow.getTipo().equalsIgnoreCase("RE"))) {
                    if (venbanRow.getTotale() == 0) {
                        holder.checkBox.setVisibility(View.INVISIBLE);
                        holder.checkBox.setChecked(false);
                        holder.row.setClickable(false);
                    } else {
                        if (venbanRow.getRefunded()==1) {
                            holder.row.setClickable(false);
                            holder.checkBox.setVisibility(View.GONE);
                            holder.checkBox.setEnabled(false);
                            holder.treso.setVisibility(View.VISIBLE);
                            holder.treso.setText("RESO");
                        } else {
                            // The position tag is read back by the click handler to find the row.
                            holder.row.setOnClickListener(this);
                            holder.row.setTag(position);
                            holder.treso.setVisibility(View.GONE);
                            holder.checkBox.setVisibility(View.VISIBLE);
                            holder.checkBox.setChecked(venbanRow.isChecked());
                        }
                    }
                } else {
                    if(venbanRow.isRowSconto() && venbanRow.getRefunded() == 0) {
                        holder.checkBox.setVisibility(View.VISIBLE);
                        holder.checkBox.setEnabled(false);
                        holder.checkBox.setChecked(venbanRow.isChecked());
                    } else {
                        holder.checkBox.setVisibility(View.INVISIBLE);
                        holder.checkBox.setChecked(false);
                    }
                    holder.row.setClickable(false);
                }
                if (venbanRow.getPrezzoScontato() != venbanRow.getPrezzo()) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    params.setMargins(5, 0, 5, 5);
                    holder.discountValue.setText(decimalFormat(venbanRow.getSconto()) + " %");
                    holder.priceValue.setText(decimalFormat(venbanRow.getQty() * venbanRow.getPrezzoScontato()) + " €");
                    holder.totale.setText(decimalFormat(venbanRow.getQty() * venbanRow.getPrezzo()) + " €");
                    holder.totale.setPaintFlags(holder.totale.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.secondRow.setLayoutParams(params);
                } else {
                    // Height 0 hides the discount line. Clearing the strike-through flag removes
                    // any strike-through left on a recycled holder.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                    holder.secondRow.setLayoutParams(params);
                    holder.totale.setPaintFlags(holder.totale.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.totale.setText(decimalFormat(venbanRow.getTotale()) + " €");
                }
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void onClick(View v) {
            if (handler != null)
                handler.onClick(v);
        }

        /**
         * Both branches return the same rows, those checked with refunded == 0. The stream form
         * runs only on API 24 and above.
         */
        public ArrayList<VenbanRow> getChecked() {
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
                return venbanrows
                        .stream()
                        .filter(item -> (item.isChecked()) && (item.getRefunded()==0))
                        .collect(Collectors.toCollection(ArrayList::new));
            } else {
                ArrayList<VenbanRow> list = new ArrayList<>();
                for(VenbanRow venbanRow: venbanrows) {
                    if ((venbanRow.isChecked()) && (venbanRow.getRefunded()==0)) {
                        list.add(venbanRow);
                    }
                }
                return list;
            }
        }

        /**
         * Acts only on discount rows. Checking stamps each row with this movement's date, number,
         * Z closure and serial, and sets refundedVid to the row's own id. Unchecking, or a null
         * movement, writes empty strings and zeros, though a null movement still sets the check
         * state.
         */
        public void selectRowSconto(boolean bChecked, Venban v) {
            String dateReso = (bChecked && v != null) ? v.getData() : "";
            int zClosureReso = (bChecked && v != null) ? v.getzClosure() : 0;
            int numeroReso = (bChecked && v != null) ? v.getNumero() : 0;
            String matricola = (bChecked && v != null) ? v.getMatricola() : "";
            for (VenbanRow row : venbanrows) {
                if(row.isRowSconto()) {
                    row.setDateReso(dateReso);
                    row.setNumeroReso(numeroReso);
                    row.setzClosureReso(zClosureReso);
                    row.setMatricolaReso(matricola);
                    row.setRefundedVid((bChecked) ? row.getId() : 0);
                    row.setChecked(bChecked);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Same stamping as selectRowSconto, applied to rows for which isRowCanRefund is true.
         */
        public void selectAll(boolean bChecked, Venban v) {
            String dateReso = (bChecked && v != null) ? v.getData() : "";
            int zClosureReso = (bChecked && v != null) ? v.getzClosure() : 0;
            int numeroReso = (bChecked && v != null) ? v.getNumero() : 0;
            String matricola = (bChecked && v != null) ? v.getMatricola() : "";
            for (VenbanRow row : venbanrows) {
                if(row.isRowCanRefund()) {
                    row.setDateReso(dateReso);
                    row.setNumeroReso(numeroReso);
                    row.setzClosureReso(zClosureReso);
                    row.setMatricolaReso(matricola);
                    row.setRefundedVid((bChecked) ? row.getId() : 0);
                    row.setChecked(bChecked);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Sets the row's state and return stamps, then passes them on to the following rows that
         * are linked to it.
         */
        public void updateChecked(int position, boolean checked) {
            VenbanRow item = getItem(position);
            if (item == null)
                return;
            String dateReso = (checked && venban != null) ? venban.getData() : "";
            int zClosureReso = (checked && venban != null) ? venban.getzClosure() : 0;
            int numeroReso = (checked && venban != null) ? venban.getNumero() : 0;
            String matricola = (checked && venban != null) ? venban.getMatricola() : "";
            item.setChecked(checked);
            item.setDateReso(dateReso);
            item.setNumeroReso(numeroReso);
            item.setzClosureReso(zClosureReso);
            item.setMatricolaReso(matricola);
            item.setRefundedVid((checked) ? item.getId() : 0);
            // oldRif is the id that the next row's riferimento must match. It moves forward only
            // through refundable rows. An ME row also lets later rows that point straight at it
            // match. Example: A(id 10), B(id 11, rif 10), C(id 12, rif 11), D(rif 0). Clicking A
            // marks B; if B is refundable, oldRif becomes 11 and C is marked; D stops the loop.
            long oldRif =item.getId();
            long idME=0;
            if (item.getTipo().equalsIgnoreCase("ME"))
                idME=item.getId();
            // Propagate the selection to the following rows linked to this one
            for(int i = (position + 1); i < getItemCount(); i++) {
                VenbanRow nextItem = getItem(i);
                if(nextItem.getRiferimento() == oldRif || (idME > 0 && nextItem.getRiferimento() == idME)) {
                    if(nextItem.isRowCanRefund())
                        oldRif = nextItem.getId();

                    nextItem.setChecked(checked);
                    nextItem.setDateReso(dateReso);
                    nextItem.setNumeroReso(numeroReso);
                    nextItem.setzClosureReso(zClosureReso);
                    nextItem.setMatricolaReso(matricola);
                    nextItem.setRefundedVid((checked) ? nextItem.getId() : 0);
                } else {
                    // Linked rows directly follow their parent, so the first row that does not
                    // match ends the propagation.
                    break;
                }
            }
            notifyItemChanged(position);
        }


        protected class ViewHolder extends RecyclerView.ViewHolder {
            private final AppCompatTextView descrizione;

            private final LinearLayout row;
            private final AppCompatCheckBox checkBox;
            private final AppCompatTextView qty;
            private final AppCompatTextView totale;
            private final AppCompatTextView treso;

            private final LinearLayout secondRow;
            private final AppCompatTextView discountValue;
            private final AppCompatTextView priceValue;

            public ViewHolder(View itemView) {
                super(itemView);
                descrizione = itemView.findViewById(R.id.descrizione);
                row = itemView.findViewById(R.id.row);
                qty = itemView.findViewById(R.id.qty);
                totale = itemView.findViewById(R.id.totale);

                secondRow = itemView.findViewById(R.id.secondRow);
                discountValue = itemView.findViewById(R.id.discountValue);
                priceValue = itemView.findViewById(R.id.priceValue);

                checkBox = itemView.findViewById(R.id.check);
                treso = itemView.findViewById(R.id.treso);
            }
        }
    }
    //endregion

    @SuppressLint("StaticFieldLeak")
    private class HeightListviewScontrinoChecker extends AsyncTask<Void, Void, Integer> {

        private final Context mContext;
        private double newTotale;
        private CustomProgressDialog pd;

        public HeightListviewScontrinoChecker(Context mContext) {
            this.newTotale = 0;
            this.mContext = mContext;
            venbanrows = new ArrayList<>();
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.load);
            pd.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Estimates the list height at 30 per row, plus 30 more per discounted row because of
            // its second line. It also sums the row totals. Example: 8 rows with 3 discounted
            // gives 330.
            resetVenbanRows();
            int tot = 0;
            for (VenbanRow v : venbanrows) {
                tot += 30;
                if (v.getPrezzoScontato() != v.getPrezzo()) {
                    tot += 30;
                }
                // One SC or MG row is enough to treat the sale as carrying a discount or surcharge
                // when the return is confirmed.
                if(v.getTipo().equalsIgnoreCase("SC") || v.getTipo().equalsIgnoreCase("MG"))
                    hasDiscount = true;

                newTotale += v.getTotale();
            }
            return tot;
        }

        @Override
        protected void onPostExecute(Integer tot) {
            if (pd.isShowing())
                pd.dismiss();
            // Replaces the movement total set in onCreate with the sum of the loaded row totals.
            txtTotaleScontrino.setText(decimalFormat(newTotale));
            // A product row with a positive total that is neither refunded nor RE toggles its
            // selection. A row without a product or with a zero or negative total is forced
            // unchecked, and an info message is shown. If the row ends up unchecked while
            // everything is selected, the select-all button switches back.
            View.OnClickListener itemCheckClick = v -> {
                VenbanRow item = risa.getItem((int) v.getTag());
                if (item != null) {
                    if ((item.getIdProdotto() > 0) && (item.getTotale() > 0.0)) {
                        if ((item.getRefunded() == 0) && (!item.getTipo().equalsIgnoreCase("RE")))
                            risa.updateChecked((int) v.getTag(), !item.isChecked());
                    } else {
                        risa.updateChecked((int) v.getTag(), false);
                        MessageController.generateMessage(mContext, DialogType.INFO, R.string.warning, R.string.onlySelectOneProduct);
                    }

                    if(!item.isChecked() && allSelect) {
                        updateSelectd();
                    }
                }

            };
            risa = new RowItemScontrinoWithCheckAdapter(mContext, venbanrows, itemCheckClick);
            // With no rows the estimate is 0, so no adapter is attached and no notes are loaded,
            // although risa has already been created.
            if (tot != 0) {
                // Estimates above 300 fix the list height at 300. Smaller estimates leave the
                // layout height unchanged, so 5 plain rows (150) keep their natural size.
                if (tot > 300)
                    listViewScontrino.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 300));
                if (withCheck) {
                    listViewScontrino.setAdapter(risa);
                } else {
                    listViewScontrino.setAdapter(new RowItemScontrinoAdapter(mContext, venbanrows));
                }
                // Notes appear only when the query returns a non-empty list. Otherwise their
                // section stays hidden.
                ArrayList<Nota> listNote = dbHandler.getNoteScontrinoByVenbanId(venban.getId());
                llNoteScontrino.setVisibility(View.GONE);
                if ((listNote != null) && (!listNote.isEmpty())) {
                    llNoteScontrino.setVisibility(View.VISIBLE);
                    listNoteScontrino.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
                    listNoteScontrino.setAdapter(new RowNoteAdapter(mContext, listNote));
                }
            }
        }
    }
}
