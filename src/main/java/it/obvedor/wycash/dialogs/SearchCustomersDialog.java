/*
 * Shows a dialog that lists customers from the database, lets the cashier filter them by text or
 * by a scanned QR code, pick one, and create, edit or delete entries when the cashier's flags
 * allow it. onCreateView wires one click listener for every button and starts a
 * SearchCustomersWorker, which loads customers off the main thread into the shared clienti field
 * and then binds them to a fresh SearchCustomerAdapter. The adapter's selected position decides
 * which row Select, Edit and Delete act on, and it indexes into clienti, so both must come from
 * the same worker run. getCliente returns the constructor value until Select, a successful edit,
 * or a creation from a QR scan replaces it.
 */
package it.obvedor.wycash.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;

import it.brasabex.kozenmonitor.SubLcdHelper;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.anagrafica.customer.NewOrEditCustomerDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.dialogs.custom.DialogFragmentCustom;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.customer.Cliente;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Holds cliente (the result) and clienti (the list on screen) as state shared by the click
 * handlers, the worker and the adapter; each worker run replaces clienti as a whole.
 */
public class SearchCustomersDialog extends DialogFragmentCustom {
    private static final String TAG = "dialog_search_customer";
    private AppCompatTextView lblTitle;
    private ListView listViewSearch;
    private AppCompatEditText customerToSearch;
    private ImageButton searchAnnulla, searchSeleziona, addCustomer, editCustomer, QRCodeReader, deleteCustomer;
    private final Cassiere cassiere;
    private DBHandler dbHandler;
    /**
     * May be null; when non-null, the first load shows only this customer and highlights its row.
     */
    private Cliente cliente;
    /**
     * Assigned in doInBackground on a background thread and read on the main thread by the click
     * handlers and the item listener.
     */
    private ArrayList<Cliente> clienti;
    private SearchCustomerAdapter adapter;
    private final String title;
    public static final int CODE_MSG_600 = 600;

    // Polls the sub LCD every 100 ms while the message keeps being re-posted
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case CODE_MSG_600:
                    // Removing pending copies before re-posting keeps at most one poll message
                    // queued, so extra sends cannot multiply the polling rate.
                    SubLcdHelper.getInstance().readData();
                    handler.removeMessages(CODE_MSG_600);
                    handler.sendEmptyMessageDelayed(CODE_MSG_600, 100);
                    break;
            }
            return false;
        }
    });

    /**
     * A null or empty title keeps whatever text the layout gives the title label.
     */
    public SearchCustomersDialog(Cliente cliente, Cassiere cassiere, String title) {
        this.cliente = cliente;
        this.cassiere = cassiere;
        this.title = title;
    }

    public Cliente getCliente() {
        return cliente;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState, R.layout.dialog_search_customers);

        // Obtained before any worker starts, because doInBackground and the delete confirmation
        // both query it.
        dbHandler = DBHandler.getInstance(getContext());
        if(!StringUtils.isEmpty(title))
            lblTitle.setText(title);

        QRCodeReader = view.findViewById(R.id.QRCode);

        // A single listener serves every button and dispatches on the clicked view's id.
        View.OnClickListener onClickListener = view1 -> {
            switch (view1.getId()) {
                case R.id.searchAnnulla:
                    dismiss();
                    break;
                case R.id.addCustomer:
                    // No existing customer is passed, so the dialog creates one; the list is
                    // rebuilt only if a customer came back.
                    final NewOrEditCustomerDialog dialog = new NewOrEditCustomerDialog(null, null, cassiere, null, "C");
                    dialog.setOnDismissListener(dialog1 -> {
                        if (dialog.getCliente() != null) {
                            // Passing the new customer as clienteWork skips the database: the list
                            // becomes that one customer, highlighted through the adapter's
                            // thisCliente match.
                            new SearchCustomersWorker(getContext(), "", dialog.getCliente(), null).execute(0);
                        }
                    });
                    dialog.show(getChildFragmentManager());
                    break;
                // A successful edit also sets cliente and closes this dialog, so editing doubles
                // as selecting.
                case R.id.editCustomer:
                    // Any failure, such as clienti being null or a stale index out of range, falls
                    // through to the same "select a customer" message.
                    try {
                        if (adapter != null && adapter.getSelected() > -1) {
                            final Cliente cli = clienti.get(adapter.getSelected());
                            if (cli != null) {
                                final NewOrEditCustomerDialog editCustomerDialog = new NewOrEditCustomerDialog(cli, null, cassiere, null, "C");
                                editCustomerDialog.setOnDismissListener(dialog12 -> {
                                    if (editCustomerDialog.getCliente() != null) {
                                        cliente = editCustomerDialog.getCliente();
                                        dismiss();
                                    }
                                });
                                editCustomerDialog.show(getChildFragmentManager());
                            } else {
                                MessageController.generateMessage(getContext(), cassiere, DialogType.INFO, "Selezionare un cliente dalla lista!", null);
                            }
                        } else {
                            MessageController.generateMessage(getContext(), cassiere, DialogType.INFO, "Selezionare un cliente dalla lista!", null);
                        }
                    } catch (Exception e) {
                        MessageController.generateMessage(getContext(), cassiere, DialogType.INFO, "Selezionare un cliente dalla lista!", null);
                    }
                    break;
                case R.id.deleteCustomer:
                    try {
                        if (adapter != null && adapter.getSelected() > -1) {
                            final Cliente cli = clienti.get(adapter.getSelected());
                            if (cli != null) {
                                final ConfirmDialog confirmDialog = new ConfirmDialog(getContext());
                                confirmDialog.setTitle(R.string.warning);
                                confirmDialog.setSubtitle("Sei sicuro di voler eliminare il cliente selezionato ?");
                                confirmDialog.setIcon(R.drawable.ic_dialog_error);
                                confirmDialog.setPositiveButton("Si", view2 -> {
                                    // deleteCliente results: 0 reloads the full list; -2 shows a
                                    // generic error; -9 means the customer has movements and
                                    // cannot be removed. Any other value shows nothing.
                                    final int result = dbHandler.deleteCliente(cli);
                                    switch (result) {
                                        case 0:
                                            MessageController.generateMessage(getContext(), cassiere, DialogType.SUCCESS, "Cliente eliminato correttamente", null);

                                            // The reload uses empty search text and mode 0, and
                                            // the new adapter starts with no selection.
                                            new SearchCustomersWorker(getContext(), "", null, null).execute(0);
                                            break;
                                        case -2:
                                            MessageController.generateMessage(getContext(), cassiere, DialogType.ERROR, R.string.generic_error);
                                            break;
                                        case -9:
                                            MessageController.generateMessage(getContext(), cassiere, DialogType.ERROR, "Impossibile eliminare il cliente poichè risulta movimentato.", null);
                                            break;
                                    }
                                });
                                confirmDialog.setNegativeButton("No", null);
                                confirmDialog.show();

                            } else {
                                MessageController.generateMessage(getContext(), cassiere, DialogType.INFO, "Selezionare un cliente dalla lista!", null);
                            }
                        } else {
                            MessageController.generateMessage(getContext(), cassiere, DialogType.INFO, "Selezionare un cliente dalla lista!", null);
                        }
                    } catch (Exception e) {
                        MessageController.generateMessage(getContext(), cassiere, DialogType.INFO, "Selezionare un cliente dalla lista!", null);
                    }
                     break;
                case R.id.searchSeleziona:
                    try {
                        if (adapter != null && adapter.getSelected() > -1) {
                            // cliente is overwritten before the null check, so a null entry leaves
                            // getCliente returning null while the dialog stays open.
                            cliente = clienti.get(adapter.getSelected());
                            if (cliente != null) {
                                dismiss();
                            } else {
                                MessageController.generateMessage(getContext(), cassiere, DialogType.INFO, "Selezionare un cliente dalla lista!", null);
                            }
                        } else {
                            MessageController.generateMessage(getContext(), cassiere, DialogType.INFO, "Selezionare un cliente dalla lista!", null);
                        }
                    } catch (Exception e) {
                        MessageController.generateMessage(getContext(), cassiere, DialogType.INFO, "Selezionare un cliente dalla lista!", null);
                    }
                    break;
                case R.id.QRCode: {
                    // Once the QR dialog closes with a parsed JSON object, its anag.piva value
                    // becomes the search text in mode 1; the object itself is kept for the
                    // empty-result case in onPostExecute.
                    final QRCodeAgenziaEntrateDialog QRCodeAgenziaEntrateDialog = new QRCodeAgenziaEntrateDialog(getContext());
                    QRCodeAgenziaEntrateDialog.setOnDismissListener(dialog14 -> {
                        if (QRCodeAgenziaEntrateDialog.getJsonObject() != null) {
                            try {
                                if (adapter != null)
                                    adapter.setSelected(-1);
                                showSoftKey();
                                // getJSONObject and getString throw when anag or piva is missing;
                                // the catch turns that into a retry message.
                                new SearchCustomersWorker(getContext(), QRCodeAgenziaEntrateDialog.getJsonObject().getJSONObject("anag").getString("piva"), null, QRCodeAgenziaEntrateDialog.getJsonObject()).execute(1);
                            } catch (Exception e) {
                                MessageController.generateMessage(getContext(), cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare!", null);
                            }
                        }
                    });
                    QRCodeAgenziaEntrateDialog.show();
                    break;
                }
            }
        };

        searchAnnulla.setOnClickListener(onClickListener);
        addCustomer.setOnClickListener(onClickListener);
        editCustomer.setOnClickListener(onClickListener);
        searchSeleziona.setOnClickListener(onClickListener);
        QRCodeReader.setOnClickListener(onClickListener);
        deleteCustomer.setOnClickListener(onClickListener);

        // Hidden buttons keep their listener but cannot be tapped, so each flag fully gates its
        // action.
        if(!cassiere.getFlagModificaClienti())
                editCustomer.setVisibility(View.GONE);
        if(!cassiere.getFlagEliminaClienti())
            deleteCustomer.setVisibility(View.GONE);
        if(!cassiere.getFlagCreaClienti())
            addCustomer.setVisibility(View.GONE);

        customerToSearch.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Enter key starts the search
                if (keyCode == KeyEvent.KEYCODE_ENTER) {

                    if (adapter != null)
                        adapter.setSelected(-1);
                    showSoftKey();
                    // Mode 1 passes 0 as the second argument to getAllClienti, where the initial
                    // load passes 1000. No cliente is passed, so the search text is always used
                    // against the database.
                    new SearchCustomersWorker(getContext(), customerToSearch.getText().toString().trim(), null, null).execute(1);
                }
            }
            // Returning false lets the field still handle the key itself after the search starts.
            return false;
        });

        // A click rebuilds the adapter with the clicked position selected instead of calling
        // setSelected, and passes no thisCliente, so the initial customer's highlight no longer
        // overrides the choice; setSelection keeps the clicked row in view.
        listViewSearch.setOnItemClickListener((arg0, arg1, position, arg3) -> {
            if (clienti != null) {
                adapter = new SearchCustomerAdapter(getContext(), clienti, position, null);
                listViewSearch.setAdapter(adapter);
                listViewSearch.setSelection(position);
            }
        });


        // Initial load: with a non-null cliente only that customer is listed; otherwise
        // getAllClienti runs with empty text and 1000.
        new SearchCustomersWorker(getContext(), "", cliente, null).execute(0);

        return view;
    }


    /**
     * Looks up every widget except the QR button, which onCreateView finds itself.
     */
    @Override
    protected void bindView(@NonNull View itemView) {
        listViewSearch = itemView.findViewById(R.id.listviewSearch);
        addCustomer = itemView.findViewById(R.id.addCustomer);
        editCustomer = itemView.findViewById(R.id.editCustomer);
        deleteCustomer = itemView.findViewById(R.id.deleteCustomer);
        searchAnnulla = itemView.findViewById(R.id.searchAnnulla);
        searchSeleziona = itemView.findViewById(R.id.searchSeleziona);
        customerToSearch = itemView.findViewById(R.id.customerToSearch);
        lblTitle = itemView.findViewById(R.id.lbTitle);
    }


    /**
     * The Integer argument picks the query: 0 calls getAllClienti with 1000, 1 with 0, and any
     * other value leaves clienti as it was. A non-null clienteWork ignores both the mode and the
     * text.
     */
    @SuppressLint("StaticFieldLeak")
    private class SearchCustomersWorker extends AsyncTask<Integer, Boolean, Boolean> {

        private final Context mContext;
        private CustomProgressDialog progressDialog;
        private final String textToSearch;
        private final Cliente clienteWork;
        private final JSONObject jsonObject;

        public SearchCustomersWorker(Context context, String txt, Cliente clienteWork, JSONObject jsonObject) {
            this.mContext = context;
            this.textToSearch = txt;
            this.clienteWork = clienteWork;
            this.jsonObject = jsonObject;
        }

        @Override
        protected void onPreExecute() {
            // Created and shown on the main thread before doInBackground starts, so the cashier
            // sees the load in progress.
            progressDialog = new CustomProgressDialog(mContext);
            progressDialog.setMessage("Caricamento clienti in corso...");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Integer... config) {
            try {
                if (clienteWork == null) {
                    switch (config[0]) {
                        case 0:
                            clienti = dbHandler.getAllClienti(textToSearch, 1000);
                            break;
                        case 1:
                            clienti = dbHandler.getAllClienti(textToSearch, 0);
                            break;


                    }
                } else {
                    // A fresh one-element list is built, so an earlier list held by the old
                    // adapter is not changed.
                    clienti = new ArrayList<>();
                    clienti.add(clienteWork);
                }

                // Reports failure when getAllClienti returned null or when any step threw, which
                // is logged instead.
                return clienti != null;
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }

            return false;

        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                // The progress dialog closes first, on success and on failure alike.
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                hiddenSoftKey();

                if (success) {
                    if (clienti != null) {
                        // Only the QR path sets jsonObject. Example: a scanned piva that matches
                        // no customer yields an empty list, so the new-customer dialog opens
                        // prefilled from the JSON; saving it sets cliente and closes this dialog
                        // as well.
                        if (clienti.isEmpty() && jsonObject != null) {
                            final NewOrEditCustomerDialog newOrEditCustomerDialog = new NewOrEditCustomerDialog(null, null, cassiere, jsonObject, "C");
                            newOrEditCustomerDialog.setOnDismissListener(dialog1 -> {
                                if (newOrEditCustomerDialog.getCliente() != null) {
                                    cliente = newOrEditCustomerDialog.getCliente();
                                    dismiss();
                                }
                            });
                            newOrEditCustomerDialog.show(getChildFragmentManager());
                        } else {

                            // Passing clienteWork makes the adapter highlight that customer's row;
                            // with null nothing is selected until a row is clicked.
                            adapter = new SearchCustomerAdapter(mContext, clienti, -1, clienteWork);
                            listViewSearch.setAdapter(adapter);
                        }
                    }
                } else {
                    // Shown when doInBackground returned false.
                    MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Si è verificato un errore durante la ricerca dei clienti. Riprovare.", null);
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
        }
    }

    /**
     * Keeps its own reference to the list it was built with; listViewSelectedPosition is -1 when
     * no row is selected.
     */
    private class SearchCustomerAdapter extends BaseAdapter {
        private final ArrayList<Cliente> clienti;
        private int listViewSelectedPosition;
        private final Cliente thisCliente;
        private final Context mContext;

        public SearchCustomerAdapter(Context mContext, ArrayList<Cliente> clienti, int selected, Cliente thisCliente) {
            this.listViewSelectedPosition = selected;
            this.clienti = clienti;
            this.mContext = mContext;
            this.thisCliente = thisCliente;
        }

        @Override
        public int getCount() {
            return clienti.size();
        }

        @Override
        public Cliente getItem(int position) {

            // Out-of-range positions return null, and getView then leaves the row unbound.
            if (position >= 0 && position < clienti.size())
                return clienti.get(position);

            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // New rows inflate the layout and store a ViewHolder in the tag; recycled rows reuse
            // it so the lookups are not repeated.
            if (convertView == null) {
                final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_dialog_customer_search, parent, false);

                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            final Cliente item = getItem(position);

            if (item != null && holder != null) {
                // Subject type 1 shows first and last name; any other type shows the company name.
                if (item.getTipoSoggetto() == 1) {
                    holder.txtRagioneSociale.setText(item.getNome() + " " + item.getCognome());
                } else {
                    holder.txtRagioneSociale.setText(item.getRagioneSociale());
                }

                // Joins the non-blank address parts, with ", " before cap, city and province.
                // Example: "Via A 1", "00100", "Roma", "RM" gives "Via A 1, 00100, Roma, RM".
                final StringBuilder stringBuilder = new StringBuilder();
                if (!item.getIndirizzo().trim().isEmpty())
                    stringBuilder.append(item.getIndirizzo());

                if (!item.getCap().trim().isEmpty()) {
                    stringBuilder.append(", ");
                    stringBuilder.append(item.getCap());
                }

                if (!item.getCity().trim().isEmpty()) {
                    stringBuilder.append(", ");
                    stringBuilder.append(item.getCity());
                }

                if (!item.getProvincia().trim().isEmpty()) {
                    stringBuilder.append(", ");
                    stringBuilder.append(item.getProvincia());
                }


                holder.txtAddress.setText(stringBuilder.toString());
                holder.txtCF.setText(item.getCf());
                holder.txtPiva.setText(item.getPiva());

                // INVISIBLE rather than GONE keeps the label's space, so the columns line up
                // across rows.
                if (item.getCf().trim().isEmpty()) {
                    holder.labelCf.setVisibility(View.INVISIBLE);
                } else {
                    holder.labelCf.setVisibility(View.VISIBLE);
                }

                if (item.getPiva().trim().isEmpty()) {
                    holder.labelPiva.setVisibility(View.INVISIBLE);
                } else {
                    holder.labelPiva.setVisibility(View.VISIBLE);
                }


                // Runs on every bind, so whenever the row whose id matches thisCliente is drawn it
                // becomes the selection, and getSelected then reports that row.
                if (thisCliente != null && thisCliente.getId() == item.getId()) {
                    listViewSelectedPosition = position;
                }

                // Only the selected row gets the highlight colour; every other row is set
                // transparent, which also resets recycled views.
                holder.linearLayout.setBackgroundColor(mContext.getResources().getColor((position == listViewSelectedPosition) ? R.color.selectRow : R.color.transparent, null));
            }

            return convertView;
        }


        /**
         * notifyDataSetChanged redraws the visible rows, so the highlight moves to the new
         * position.
         */
        public void setSelected(int position) {
            listViewSelectedPosition = position;
            notifyDataSetChanged();
        }

        public int getSelected() {
            return listViewSelectedPosition;
        }

        /**
         * Caches the row's views; the views bound to t1 and t2 are the labels hidden when piva or
         * cf is blank.
         */
        private class ViewHolder {
            private final LinearLayout linearLayout;
            private final AppCompatTextView txtRagioneSociale;
            private final AppCompatTextView txtAddress;
            private final AppCompatTextView txtPiva;
            private final AppCompatTextView txtCF;
            private final AppCompatTextView labelPiva;
            private final AppCompatTextView labelCf;


            public ViewHolder(View view) {
                linearLayout = view.findViewById(R.id.rowSearchItem);
                txtRagioneSociale = view.findViewById(R.id.customerRagioneSociale);
                txtAddress = view.findViewById(R.id.customerAddress);
                txtPiva = view.findViewById(R.id.customerPiva);
                txtCF = view.findViewById(R.id.customerCF);

                labelPiva = view.findViewById(R.id.t1);
                labelCf = view.findViewById(R.id.t2);
            }
        }
    }

    /**
     * Changes only the dialog window's soft input mode; it is called after each load.
     */
    private void hiddenSoftKey() {
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    /**
     * Called before each text or QR search starts.
     */
    private void showSoftKey() {
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    /**
     * Always registers the dialog under the fixed TAG.
     */
    @Override
    public void show(@Nullable FragmentManager manager) {
        super.show(manager, TAG);
    }
}
