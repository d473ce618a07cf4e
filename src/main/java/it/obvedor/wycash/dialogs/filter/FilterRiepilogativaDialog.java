/*
 * Edits the summary filter and returns it through getFilterRiepilogativa. The filter holds a
 * customer, a date range, whether invoiced items are included, and the payment and movement types.
 * onCreate restores the controls from the given filter, routes close, remove and apply to one
 * click listener, and starts a CustomerLoader that fills the customer list in the background. Each
 * later Enter press in the search field reruns the loader with the typed text, and tapping a row
 * sets the selected customer.
 */
package it.obvedor.wycash.dialogs.filter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;

import it.brasabex.guielementlibrary.DataTimePicker;
import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.customer.ClientiCustomAdapter;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.customer.Cliente;
import it.obvedor.wycash.models.filter.FilterRiepilogativa;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class FilterRiepilogativaDialog extends BasicDialog {
    private final DBHandler dbHandler;
    /**
     * Replaced on apply and on remove. Close leaves the filter that was passed in, so
     * getFilterRiepilogativa returns it unchanged.
     */
    private FilterRiepilogativa filterRiepilogativa;
    private ImageButton close, apply;
    private AppCompatButton btnTogliFiltro;
    private DataTimePicker dalPeriodo, alPeriodo;
    private AppCompatSpinner spinnerIncludeInvoicedVenbans, spinnerTipoMovimento, spinnerTipoPagamento;
    private AppCompatEditText textClientiSearch;
    private ListView listaClienti;
    /**
     * Replaced by every CustomerLoader run and read by the row click handler, so click positions
     * index into the latest search result.
     */
    private ArrayList<Cliente> clienti;
    /**
     * Starts as the customer of the given filter and changes only when a row is tapped. A new
     * search does not clear it.
     */
    private Cliente selectedCliente;
    private ClientiCustomAdapter cca;

    public FilterRiepilogativaDialog(Context context, FilterRiepilogativa filterRiepilogativa) {
        super(context);
        this.dbHandler = DBHandler.getInstance(context);
        this.filterRiepilogativa = filterRiepilogativa;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_filtro_fatt_rie);
        // Both dates default to today and are overwritten from the filter when one is given.
        dalPeriodo.setData(Calendar.getInstance().getTime());
        alPeriodo.setData(Calendar.getInstance().getTime());
        if (this.filterRiepilogativa != null) {
            selectedCliente = this.filterRiepilogativa.getCliente();
            if (this.filterRiepilogativa.isIncludeInvoicedVenbans())
                spinnerIncludeInvoicedVenbans.setSelection(1);
            dalPeriodo.setData(this.filterRiepilogativa.getDal());
            alPeriodo.setData(this.filterRiepilogativa.getAl());
            if (this.filterRiepilogativa.getCliente() != null)
                textClientiSearch.setText(this.filterRiepilogativa.getCliente().getRagioneSociale());
            // Each spinner stays at its default position unless the stored value is 1, which
            // selects position 1.
            if (this.filterRiepilogativa.getTipoMovimento() == 1) {
                spinnerTipoMovimento.setSelection(1);
            }
            if (this.filterRiepilogativa.getTipoPagamento() == 1) {
                spinnerTipoPagamento.setSelection(1);
            }
        }
        View.OnClickListener onClickListener = v -> {
            switch (v.getId()) {
                case R.id.close:
                    dismiss();
                    break;
                case R.id.btnTogliFiltro:
                    dismiss();
                    String d1 = DateController.getInstance(getMContext()).todayCurrentPatternData();
                    String d2 = DateController.getInstance(getMContext()).todayCurrentPatternData();
                    // Removing the filter does not return null. It builds a neutral filter with no
                    // customer, today as both dates, invoiced items excluded and both types set to
                    // 0.
                    this.filterRiepilogativa = new FilterRiepilogativa(null, d1, d2, false, 0, 0);
                    break;
                case R.id.apply:
                    if (!dalPeriodo.toString().trim().isEmpty() && !alPeriodo.toString().trim().isEmpty()) {
                        Cliente cliente = selectedCliente;
                        String dal = dalPeriodo.getDataFormatted();
                        String al = alPeriodo.getDataFormatted();
                        boolean includeInvoicedVenbans = false;
                        if (spinnerIncludeInvoicedVenbans.getSelectedItemPosition() == 1)
                            includeInvoicedVenbans = true;
                        // Position 0 maps to 0 and every other position maps to 1, which matches
                        // how onCreate restores only the value 1, to position 1.
                        int tipoPagamento = 1;
                        if (spinnerTipoPagamento.getSelectedItemPosition() == 0) {
                            tipoPagamento = 0;
                        }
                        int tipoMovimento = 1;
                        if (spinnerTipoMovimento.getSelectedItemPosition() == 0) {
                            tipoMovimento = 0;
                        }
                        this.filterRiepilogativa = new FilterRiepilogativa(cliente, dal, al, includeInvoicedVenbans, tipoPagamento, tipoMovimento);
                        dismiss();
                    } else
                        MessageController.generateMessage(getMContext(), DialogType.ERROR, getResources().getString(R.string.ft23), null);
                    break;
            }
        };
        close.setOnClickListener(onClickListener);
        btnTogliFiltro.setOnClickListener(onClickListener);
        apply.setOnClickListener(onClickListener);
        // Pressing Enter starts a new load with the typed text. Returning false lets the key event
        // continue to the field's normal handling.
        textClientiSearch.setOnKeyListener((view, i, keyEvent) -> {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_ENTER) {
                new CustomerLoader(getMContext(), textClientiSearch.getText().toString()).execute();
            }
            return false;
        });
        // Loads the list with an empty search string as soon as the dialog is created.
        new CustomerLoader(getMContext(), "").execute();
        listaClienti.setOnItemClickListener((parent, view1, position, id) -> {
            // The tapped row becomes the filter's customer and is highlighted through the adapter.
            selectedCliente = clienti.get(position);
            cca.updateListViewPosition(position);
        });
    }

    @Override
    protected void bindView() {
        dalPeriodo = findViewById(R.id.dalPeriodo);
        alPeriodo = findViewById(R.id.alPeriodo);
        textClientiSearch = findViewById(R.id.textClientiSearch);
        listaClienti = findViewById(R.id.listaClienti);
        btnTogliFiltro = findViewById(R.id.btnTogliFiltro);
        apply = findViewById(R.id.apply);
        close = findViewById(R.id.close);
        spinnerIncludeInvoicedVenbans = findViewById(R.id.spinnerIncludiFatturati);
        spinnerTipoMovimento = findViewById(R.id.spinnerTipoMovimento);
        spinnerTipoPagamento = findViewById(R.id.spinnerTipoPagamento);
    }

    public FilterRiepilogativa getFilterRiepilogativa() {
        return filterRiepilogativa;
    }

    /**
     * Loads the customers matching the search text and preselects the one of the current filter.
     */
    private class CustomerLoader extends AsyncTask<Void, Boolean, Boolean> {
        private final Context mContext;
        private final String search;
        private CustomProgressDialog pd;
        /**
         * Stays -1 when no filter customer is set or that customer is not in the loaded list, and
         * then no row is highlighted.
         */
        private int listViewPosition = -1;

        public CustomerLoader(Context mContext, String search) {
            this.mContext = mContext;
            this.search = search;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.ftr24);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... drops) {
            try {
                // Runs off the UI thread and writes the dialog's clienti field directly.
                // onPostExecute then builds the adapter from it on the UI thread.
                clienti = dbHandler.getAllClienti(search, 0, true);
                // The search compares ids and stops at the first match. For example, if the filter
                // customer is the third entry of the list, listViewPosition becomes 2.
                if (filterRiepilogativa != null && filterRiepilogativa.getCliente() != null) {
                    int position = 0;
                    Iterator<Cliente> cIt = clienti.iterator();
                    while (cIt.hasNext()) {
                        if (cIt.next().getId() == filterRiepilogativa.getCliente().getId()) {
                            listViewPosition = position;
                            break;
                        }
                        position++;
                    }
                }
                return true;
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBool) {
            // Closes the progress dialog opened in onPreExecute before the list is rebuilt.
            if (pd.isShowing())
                pd.dismiss();
            cca = new ClientiCustomAdapter(mContext, clienti);
            listaClienti.setAdapter(cca);
            if (listViewPosition != -1)
                cca.updateListViewPosition(listViewPosition);
        }
    }
}
