/*
 * Shows a dialog where a cashier searches booking customers by text, picks one from a list, or
 * creates, edits or deletes one. The chosen customer is read back through getClienteSelezionato
 * once the dialog closes. onCreate wires every button, the Enter key and list clicks, then starts
 * a first load. Each search runs SearchCustomersWorker, which fills the shared clienti field in
 * the background and then, on the UI thread, builds a SearchCustomerAdapter, highlighting the
 * customer whose id matches idClienteDaSelezionare. List clicks update clienteSelezionato and the
 * adapter's highlight together.
 */
package it.obvedor.wycash.dialogs.booking;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;

import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.anagrafica.customer.NewOrEditCustomerDialog;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.customer.ClientePrenotazione;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class SearchCustomerPrenotazioneDialog extends BasicDialog {

    /**
     * Fetched once in the constructor through getInstance and used both by the delete action and
     * by the search worker.
     */
    private final DBHandler dbHandler;

    /**
     * Written by the worker's doInBackground and read by the item click handler, so a clicked list
     * position indexes this same list that the adapter was built from.
     */
    private ArrayList<ClientePrenotazione> clienti;
    private ListView listViewSearch;
    private ImageButton addCustomer, searchAnnulla, searchSeleziona, btSearch, editCustomer, deleteCustomer;
    private AppCompatEditText customerToSearch;

    /**
     * The dialog's result: null means nothing chosen. It is set by a list click, by id
     * preselection, or by a customer returned from the create/edit dialog, and cleared by cancel
     * or by a successful delete.
     */
    private ClientePrenotazione clienteSelezionato;
    /**
     * selectedPositionListView uses -1 for no row. idClienteDaSelezionare is passed to every
     * search so that customer is preselected; the worker only looks for it when it is greater than
     * 0.
     */
    private int selectedPositionListView = -1, idClienteDaSelezionare;

    private final Cassiere cassiere;
    /**
     * Passed unchanged to the database query and to the customer editor, so both work on the same
     * kind of customer.
     */
    private final String TipoCliente;

    private final FragmentManager fragmentManager;

    public SearchCustomerPrenotazioneDialog(Context context, int idClienteDaSelezionare, Cassiere cassiere, String TipoCliente, FragmentManager fragmentManager) {
        super(context);
        this.idClienteDaSelezionare = idClienteDaSelezionare;
        this.cassiere = cassiere;
        this.TipoCliente = TipoCliente;
        this.fragmentManager = fragmentManager;
        dbHandler = DBHandler.getInstance(context);
    }


    public ClientePrenotazione getClienteSelezionato() {
        return clienteSelezionato;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The view fields used below are filled in bindView, so they must be bound by the time the
        // base onCreate returns.
        super.onCreate(savedInstanceState, R.layout.dialog_generic_search_clienti);

        // One listener serves every button and branches on the clicked view's id.
        View.OnClickListener onClickListener = v -> {

            switch (v.getId()) {

                case R.id.btSearch:
                    // The keyboard is kept visible while the search starts; the worker hides it
                    // again in onPostExecute.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    // The trimmed text and the current target id are passed, so a preselected
                    // customer stays highlighted if it appears in the new results.
                    new SearchCustomersWorker(getMContext(), customerToSearch.getText().toString().trim(), idClienteDaSelezionare).execute();
                    break;

                case R.id.searchSeleziona:
                    // Confirm closes the dialog only when a customer has been chosen; otherwise it
                    // shows an info message and stays open.
                    if (clienteSelezionato != null) {
                        dismiss();
                    } else {
                        MessageController.generateMessage(getMContext(), cassiere, DialogType.INFO, "Selezionare un cliente dalla lista!", null);
                    }
                    break;

                case R.id.searchAnnulla:
                    // Clearing the selection before closing lets the caller tell a cancel from a
                    // confirm through the null result.
                    clienteSelezionato = null;
                    dismiss();
                    break;

                case R.id.addCustomer:
                    // The editor opens with no customer, so it creates a new one. When it closes
                    // with a customer, that customer becomes the result and this dialog closes
                    // too. If it returns null, this dialog stays open.
                    NewOrEditCustomerDialog newOrEditCustomerDialog = new NewOrEditCustomerDialog(null, null, cassiere, null, TipoCliente);
                    newOrEditCustomerDialog.setOnDismissListener(dialog -> {
                        if (newOrEditCustomerDialog.getClientePrenotazione() != null) {
                            clienteSelezionato = newOrEditCustomerDialog.getClientePrenotazione();
                            dismiss();
                        }
                    });
                    newOrEditCustomerDialog.show(fragmentManager, "dialog_customer");
                    break;

                case R.id.edtCustomer:
                    // Editing reuses the same editor with the selected customer. An edited
                    // customer returned by the editor is taken as the result and closes this
                    // dialog.
                    if (clienteSelezionato != null) {
                        NewOrEditCustomerDialog editCustomer = new NewOrEditCustomerDialog(null, clienteSelezionato, cassiere, null, TipoCliente);
                        editCustomer.setOnDismissListener(dialog -> {
                            if (editCustomer.getClientePrenotazione() != null) {
                                clienteSelezionato = editCustomer.getClientePrenotazione();
                                dismiss();
                            }
                        });

                        editCustomer.show(fragmentManager, "dialog_customer");
                    } else {
                        MessageController.generateMessage(getMContext(), cassiere, DialogType.INFO, "Selezionare un cliente dalla lista!", null);
                    }
                    break;

                case R.id.deleteCustomer:

                    if (clienteSelezionato != null) {
                        ConfirmDialog confirmDialog = new ConfirmDialog(getMContext());
                        confirmDialog.setTitle(R.string.warning);
                        confirmDialog.setSubtitle("Sei sicuro di voler eliminare il cliente selezionato ?");
                        confirmDialog.setIcon(R.drawable.ic_alert);
                        confirmDialog.setPositiveButton("Si", v12 -> {
                            // The delete result code picks the message: 0 success, -9 the customer
                            // has movements and cannot be removed, -2 generic error. Any other
                            // code shows nothing.
                            int ret = dbHandler.deleteClientePrenotazione(clienteSelezionato);

                            switch (ret) {
                                case 0:
                                    MessageController.generateMessage(getMContext(), cassiere, DialogType.SUCCESS, "Cliente eliminato correttamente", null);
                                    // The target id is reset to 0 so the reload does not try to
                                    // preselect the removed customer. The selection is cleared,
                                    // and the list reloads with empty search text rather than the
                                    // text typed before.
                                    idClienteDaSelezionare = 0;
                                    clienteSelezionato = null;
                                    selectedPositionListView = -1;
                                    new SearchCustomersWorker(getMContext(), "", idClienteDaSelezionare).execute();
                                    break;

                                case -9:
                                    MessageController.generateMessage(getMContext(), cassiere, DialogType.ERROR, "Impossibile eliminare il cliente poichè risulta movimentato.");
                                    break;

                                case -2:
                                    MessageController.generateMessage(getMContext(), cassiere, DialogType.ERROR, R.string.generic_error);
                                    break;
                            }
                        });
                        confirmDialog.setNegativeButton("No", null);
                        confirmDialog.show();
                    } else
                        MessageController.generateMessage(getMContext(), cassiere, DialogType.INFO, "Selezionare un cliente dalla lista!", null);
                    break;
            }
        };

        searchAnnulla.setOnClickListener(onClickListener);
        addCustomer.setOnClickListener(onClickListener);
        btSearch.setOnClickListener(onClickListener);
        searchSeleziona.setOnClickListener(onClickListener);
        editCustomer.setOnClickListener(onClickListener);
        deleteCustomer.setOnClickListener(onClickListener);

        // The cashier's permission flags hide the create and delete buttons. Edit stays visible in
        // every case.
        if (!cassiere.getFlagCreaClienti()) addCustomer.setVisibility(View.GONE);
        if (!cassiere.getFlagEliminaClienti()) deleteCustomer.setVisibility(View.GONE);

        customerToSearch.setOnKeyListener((v, keyCode, event) -> {
            // Only the key-down event is handled, so one Enter press starts one search, not two.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                        new SearchCustomersWorker(getMContext(), customerToSearch.getText().toString().trim(), idClienteDaSelezionare).execute();
                        break;
                    default:
                        break;
                }
            }
            // Returning false lets the key event continue to the field's default handling.
            return false;
        });

        listViewSearch.setOnItemClickListener((parent, view, position, id) -> {
            // Clicks before the first load finishes are ignored. After that, the list and the
            // adapter's highlight are updated together. The cast holds because this dialog sets
            // the list's adapter only in the worker, and always as a SearchCustomerAdapter.
            if (clienti != null) {
                selectedPositionListView = position;
                clienteSelezionato = clienti.get(position);
                listViewSearch.setSelection(selectedPositionListView);
                ((SearchCustomerAdapter) listViewSearch.getAdapter()).setSelection(position);
            }
        });
        // Initial load with empty text, preselecting the customer id given to the constructor.
        new SearchCustomersWorker(getMContext(), "", idClienteDaSelezionare).execute();

    }

    @Override
    protected void bindView() {
        listViewSearch = findViewById(R.id.listviewSearch);
        addCustomer = findViewById(R.id.addCustomer);
        searchAnnulla = findViewById(R.id.searchAnnulla);
        searchSeleziona = findViewById(R.id.searchSeleziona);
        customerToSearch = findViewById(R.id.customerToSearch);
        btSearch = findViewById(R.id.btSearch);
        editCustomer = findViewById(R.id.edtCustomer);
        deleteCustomer = findViewById(R.id.deleteCustomer);
    }

    /**
     * Loads customers off the UI thread. The Boolean result is true when the database returned a
     * non-null list; the progress type is declared but nothing is published.
     */
    private class SearchCustomersWorker extends AsyncTask<Void, Boolean, Boolean> {

        private final Context mContext;
        private final String textToSearch;
        /**
         * A long copy of the target id, taken when the worker is created. A later change to the
         * outer field does not affect a search already running.
         */
        private final long idClienteDaSelezionare;
        private CustomProgressDialog pd;

        public SearchCustomersWorker(Context mContext, String textToSearch, long idClienteDaSelezionare) {
            this.mContext = mContext;
            this.textToSearch = textToSearch;
            this.idClienteDaSelezionare = idClienteDaSelezionare;
        }

        @Override
        protected void onPreExecute() {
            // A progress dialog covers the load and is cancelled in onPostExecute.
            pd = new CustomProgressDialog(mContext);
            pd.setMessage("Caricamento clienti in corso...");
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // Writes the outer clienti field directly. Any exception is logged and turned into
                // a false result, which produces the error message.
                clienti = dbHandler.getClientiPrenotazioniByText(textToSearch, TipoCliente);
                return clienti != null;
            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if (pd.isShowing()) pd.cancel();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                if (result) {
                    if (clienti == null) return;
                    int posizioneClienteIdDaSelezione = -1;
                    // Preselection happens only for ids greater than 0. For example, with target
                    // id 17 held by the customer at index 3, position 3 is highlighted and that
                    // customer becomes the selection. If no id matches, the position stays -1,
                    // nothing is highlighted, and the current selection is left as it was.
                    if (idClienteDaSelezionare > 0) {
                        for (ClientePrenotazione cliente : clienti) {
                            if (cliente.getId() == idClienteDaSelezionare) {
                                posizioneClienteIdDaSelezione = clienti.indexOf(cliente);
                                clienteSelezionato = cliente;
                                break;
                            }
                        }
                    }
                    // Each search installs a new adapter, so the previous highlight is replaced by
                    // the preselected position.
                    listViewSearch.setAdapter(new SearchCustomerAdapter(mContext, clienti, posizioneClienteIdDaSelezione));
                } else {
                    MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Si è verificato un errore durante la ricerca dei clienti. Riprovare.", null);
                }


            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
            }
        }
    }

    /**
     * Binds the customer list to rows and tints the row at listViewSelectedPosition; -1 tints
     * none.
     */
    private class SearchCustomerAdapter extends BaseAdapter {

        private final ArrayList<ClientePrenotazione> clienti;
        private final Context mContext;
        private int listViewSelectedPosition;

        public SearchCustomerAdapter(Context mContext, ArrayList<ClientePrenotazione> clienti, int listViewSelectedPosition) {
            this.mContext = mContext;
            this.clienti = clienti;
            this.listViewSelectedPosition = listViewSelectedPosition;
        }

        @Override
        public int getCount() {
            return clienti.size();
        }

        @Override
        public ClientePrenotazione getItem(int position) {
            // Positions past the end return null, and getView then leaves the recycled row as it
            // was.
            if (position < clienti.size()) {
                return clienti.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Uses the row position as the id, since rows are addressed by index into clienti.
            return position;
        }

        /**
         * notifyDataSetChanged redraws the visible rows, so the highlight moves from the old row
         * to the new one.
         */
        public void setSelection(int listViewSelectedPosition) {
            this.listViewSelectedPosition = listViewSelectedPosition;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // Rows are recycled: a new row is inflated and its ViewHolder stored as the tag, and
            // later reuses read the holder back instead of searching the view tree again.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.item_dialog_customer_search, parent, false);
                vh = new ViewHolder(convertView);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            ClientePrenotazione cliente = getItem(position);

            if (cliente != null && vh != null) {

                // The name is shown as surname followed by first name, separated by a space.
                vh.txtRagioneSociale.setText(cliente.getCognome() + " " + cliente.getNome());

                // Notes appear in the address field only when not blank. getNote must not return
                // null here, since trim is called on it.
                if (!cliente.getNote().trim().isEmpty()) {
                    vh.txtAddress.setVisibility(View.VISIBLE);
                    vh.txtAddress.setText(cliente.getNote());
                } else {
                    vh.txtAddress.setVisibility(View.GONE);
                }

                // The tax-code, VAT and two extra fields of the row layout are hidden for booking
                // customers.
                vh.txtCF.setVisibility(View.GONE);
                vh.txtPiva.setVisibility(View.GONE);

                vh.t2.setVisibility(View.GONE);
                vh.t1.setVisibility(View.GONE);

                // The background is recomputed for every bind, so a recycled row never keeps the
                // highlight of the position it showed before.
                vh.linearLayout.setBackgroundColor(mContext.getResources().getColor(position == listViewSelectedPosition ? R.color.selectRow : R.color.transparent, null));

            }
            return convertView;
        }

        /**
         * Caches the row's child views found once at inflation.
         */
        private class ViewHolder {
            private final LinearLayout linearLayout;
            private final AppCompatTextView txtRagioneSociale,
                    txtAddress,
                    txtPiva,
                    txtCF,
                    t1,
                    t2;


            public ViewHolder(View convertView) {
                linearLayout = convertView.findViewById(R.id.rowSearchItem);
                txtRagioneSociale = convertView.findViewById(R.id.customerRagioneSociale);
                txtAddress = convertView.findViewById(R.id.customerAddress);
                txtPiva = convertView.findViewById(R.id.customerPiva);
                txtCF = convertView.findViewById(R.id.customerCF);
                t1 = convertView.findViewById(R.id.t1);
                t2 = convertView.findViewById(R.id.t2);
            }
        }
    }
}
