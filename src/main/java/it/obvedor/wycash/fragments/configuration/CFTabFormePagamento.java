/*
 * Settings tab for payment methods: it lists the stored methods, adds new ones through a form, and
 * deletes or edits the tapped one through a popup menu. onCreateView wires the form, the list and
 * the popup, then starts LoaderTask. LoaderTask reads the methods off the main thread, then fills
 * the list and the type spinner, and fills tipiPagamento in the same order as the spinner labels.
 * The save handler looks up tipiPagamento by spinner position, so that shared order is what turns
 * a shown label into a type code. Every successful change reloads the whole list from DBHandler.
 */
package it.obvedor.wycash.fragments.configuration;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.FormePagamentoAdapter;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.EditFormaPagamentoDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.FormaPagamento;
import it.obvedor.wycash.models.ItemSpinnerTipoPagamento;
import it.obvedor.wycash.models.cf.Configuration;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class CFTabFormePagamento extends Fragment {

    private final Configuration configuration;
    /**
     * Holds the type codes in the same order as the spinner's labels, so a spinner position
     * indexes straight into it; it stays empty until LoaderTask.onPostExecute fills it.
     */
    private final ArrayList<ItemSpinnerTipoPagamento> tipiPagamento;
    private LinearLayout llTaglioMinimo;
    private RecyclerView list;
    private AppCompatButton save;
    private FormePagamentoAdapter adapter;
    private DBHandler dbHandler;
    private AppCompatEditText descrizione;
    private AppCompatEditText codiceECR;
    private QuickAction quickAction;
    private AppCompatEditText taglioMinimo;
    private AppCompatSpinner spinnerTipoPagamento;

    public CFTabFormePagamento(Configuration configuration) {
        super();
        this.configuration = configuration;
        this.tipiPagamento = new ArrayList<>();
    }

    /**
     * Used only by the system when it rebuilds the screen: such a tab has none of its data and
     * removes itself, so the screen's new tab takes its place.
     */
    public CFTabFormePagamento() {
        this(null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A tab rebuilt by the system has no configuration, and so cannot build its type list or
        // edit dialog, so it removes itself; commit only schedules the removal, so onCreate still
        // goes on and sets dbHandler.
        if (configuration == null)
            getParentFragmentManager().beginTransaction().remove(this).commit();
        dbHandler = DBHandler.getInstance(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cf_forme_pagamento, container, false);
        bindView(view);
        // Checks run in order and stop at the first failure: description, ECR code, types loaded,
        // then the Ticket minimum cut; the description is saved in upper case for the default
        // locale.
        save.setOnClickListener((View v) -> {
            if (descrizione.getText().toString().trim().isEmpty()) {
                MessageController.generateMessage(getContext(), null, DialogType.INFO, "Inserire una descrizione valida!", null);
                return;
            }
            if (codiceECR.getText().toString().trim().isEmpty()) {
                MessageController.generateMessage(getContext(), null, DialogType.INFO, "Inserire un reparto ecr valido!", null);
                return;
            }
            // Before the loader finishes there are no types yet, so a tap on save does nothing,
            // and no spinner position is looked up in an empty list.
            if (tipiPagamento.isEmpty()) {
                return;
            }
            // Only the Ticket type needs a minimum cut: the field must not be blank, and its value
            // as read by Utils.zeroIfNullOrEmpty must not be negative, so zero is accepted.
            if (tipiPagamento.get(spinnerTipoPagamento.getSelectedItemPosition()).getTipo() == FormaPagamento.TipoPagamentoTicket && (StringUtils.isEmpty(taglioMinimo.getText().toString().trim()) || Utils.zeroIfNullOrEmpty(taglioMinimo.getText().toString().trim()) < 0)) {
                MessageController.generateMessage(getContext(), null, DialogType.INFO, "Per la tipologia di pagamento Ticket è necessario inserire un taglio minimo in € valido!", null);
                return;
            }
            //Creo il nuovo oggetto
            FormaPagamento formaPagamento = new FormaPagamento(0, descrizione.getText().toString().toUpperCase(Locale.getDefault()),
                    Integer.parseInt(codiceECR.getText().toString()), 0, tipiPagamento.get(spinnerTipoPagamento.getSelectedItemPosition()).getTipo(), Utils.zeroIfNullOrEmpty(taglioMinimo.getText().toString().trim()));
            //Cerco se esiste

            int insert = dbHandler.newFormaPagamento(formaPagamento, false);
            // With false, newFormaPagamento creates a record: 0 means success, -9 means it already
            // exists, and any other value is shown as a generic error; the form keeps its input
            // after a failure.
            if (insert == -9) {
                MessageController.generateMessage(getContext(), null, DialogType.WARNING, "Forma di Pagamento già presente in archivio!", null);
                return;
            } else if (insert != 0) {
                MessageController.generateMessage(getContext(), null, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
                return;
            }
            // Reloads the whole list from the database rather than adding the new item locally, so
            // the list shows what was stored.
            adapter.updateItems(dbHandler.getFormePagamento());
            MessageController.generateMessage(getContext(), null, DialogType.SUCCESS, "Forma di pagamento creata con successo!", null);
            descrizione.setText("");
            codiceECR.setText("");
            taglioMinimo.setText("");
            // Position 0 is Contanti in both type lists, so the spinner listener hides the
            // minimum-cut row and sets it back to "0".
            spinnerTipoPagamento.setSelection(0);
            descrizione.requestFocus();
        });
        spinnerTipoPagamento.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                // Decides by the shown label rather than the type code; only the XML 7.0 list
                // contains "Ticket". Any other type forces the cut to "0", so "0" is what gets
                // saved for them.
                if (spinnerTipoPagamento.getSelectedItem().toString().equalsIgnoreCase("Ticket")) {
                    llTaglioMinimo.setVisibility(View.VISIBLE);
                } else {
                    taglioMinimo.setText("0");
                    llTaglioMinimo.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Action ids 2 (delete) and 3 (edit) must match the cases in the switch of the click
        // handler below.
        quickAction = new QuickAction(getActivity(), QuickAction.HORIZONTAL);
        quickAction.addActionItem(new ActionItem(2, getResources().getString(R.string.delete), getResources().getDrawable(R.drawable.ic_delete, null)));
        quickAction.addActionItem(new ActionItem(3, getResources().getString(R.string.edit), getResources().getDrawable(R.drawable.ic_edit_w, null)));
        //list
        list.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        // Tapping a row opens the popup anchored on that row; the popup's handler then acts on
        // adapter.getItemSelected().
        adapter = new FormePagamentoAdapter(getActivity(), new ArrayList<>(), view1 -> quickAction.show(view1));
        list.setAdapter(adapter);

        // Swaps a typed '.' for ',' and moves the cursor to the end. The setText call runs this
        // watcher again, but the new text has no dot, so the loop stops after one more pass.
        // sBackup holds the last non-empty text, which is put back if a step throws.
        taglioMinimo.addTextChangedListener(new TextWatcher() {
            String sBackup;

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                try {
                    if (s.toString().contains(".")) {
                        taglioMinimo.setText(s.toString().replace(".", ","));
                        taglioMinimo.setSelection(taglioMinimo.getText()
                                .toString().length());
                    }
                } catch (Exception e) {
                    taglioMinimo.setText(sBackup);
                    taglioMinimo.setSelection(taglioMinimo.getText()
                            .toString().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    if (!s.toString().isEmpty()) {
                        // Only non-empty text is stored, so clearing the field keeps the last
                        // value as the backup.
                        sBackup = s.toString();
                    }
                } catch (Exception e) {
                    taglioMinimo.setText(sBackup);
                    taglioMinimo.setSelection(taglioMinimo.getText()
                            .toString().length());
                }
            }
        });
        quickAction.setOnActionItemClickListener((source, pos, actionId) -> {
            FormaPagamento itemSelected = adapter.getItemSelected();
            // With no tapped item there is nothing to delete or edit, so the popup action is
            // ignored.
            if (itemSelected == null) {
                return;
            }
            switch (actionId) {
                case 2:
                    // A -9 result means the method is already used in stored movements, so it is
                    // not deleted; only a 0 result reloads the list.
                    int delete = dbHandler.deleteFormaPagamento(itemSelected);
                    if (delete == -9) {
                        MessageController.generateMessage(getContext(), null, DialogType.WARNING, "La forma di pagamento risulta essere movimentata.", null);
                        return;
                    } else if (delete != 0) {
                        MessageController.generateMessage(getContext(), null, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
                        return;
                    }
                    adapter.updateItems(dbHandler.getFormePagamento());
                    break;
                case 3:
                    // The dialog gets the configuration and the item. On dismiss, a non-null
                    // getFormaPagamento() is saved with newFormaPagamento(..., true), which
                    // updates it and returns the same codes as a create; a null result leaves the
                    // list as it is.
                    EditFormaPagamentoDialog editDialog = new EditFormaPagamentoDialog(getActivity(), itemSelected, configuration);
                    editDialog.setOnDismissListener(dialog -> {
                        if (editDialog.getFormaPagamento() != null) {
                            int update = dbHandler.newFormaPagamento(editDialog.getFormaPagamento(), true);
                            if (update == -9) {
                                MessageController.generateMessage(getContext(), null, DialogType.WARNING, "La forma di pagamento risulta essere movimentata.", null);
                                return;
                            } else if (update != 0) {
                                MessageController.generateMessage(getContext(), null, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
                                return;
                            }
                            adapter.updateItems(dbHandler.getFormePagamento());
                        }
                    });
                    editDialog.show();
            }
        });
        // Started after every listener is set, so the spinner's first selection from the new
        // adapter already reaches the Ticket listener.
        new LoaderTask().execute();
        return view;
    }


    private void bindView(View view) {
        list = view.findViewById(R.id.list);
        save = view.findViewById(R.id.save);
        llTaglioMinimo = view.findViewById(R.id.llTaglioMinimo);
        taglioMinimo = view.findViewById(R.id.taglioMinimo);
        // The minimum-cut row starts hidden and appears only when the spinner shows Ticket.
        llTaglioMinimo.setVisibility(View.GONE);
        descrizione = view.findViewById(R.id.descrizione);
        codiceECR = view.findViewById(R.id.repartoECR);
        spinnerTipoPagamento = view.findViewById(R.id.spinnerTipoPagamento);
    }

    /**
     * Inner class, so it keeps a reference to the fragment for its whole run; onPostExecute checks
     * the context before touching any view.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoaderTask extends AsyncTask<Void, Void, Void> {
        private ArrayList<FormaPagamento> formaPagamento;

        @Override
        protected void onPostExecute(Void v) {
            // If the fragment lost its context while loading, the results are dropped, so no
            // adapter is built with a null context.
            if (getContext() == null) {
                return;
            }
            adapter.updateItems(formaPagamento);
            ArrayAdapter _adp = new ArrayAdapter(getContext(), R.layout.item_spinner);
            // isXml70 picks the set of four types with Ticket and Sconto a Pagare; otherwise three
            // types ending in Non Riscosso. Each label goes into the adapter and into
            // tipiPagamento in the same order, so position i matches in both.
            if (configuration.isXml70()) {
                _adp.add("Contanti");
                _adp.add("Elettronico");
                _adp.add("Ticket");
                _adp.add("Sconto a Pagare");
                tipiPagamento.add(new ItemSpinnerTipoPagamento(FormaPagamento.TipoPagamentoContanti, "Contanti"));
                tipiPagamento.add(new ItemSpinnerTipoPagamento(FormaPagamento.TipoPagamentoElettronico, "Elettronico"));
                tipiPagamento.add(new ItemSpinnerTipoPagamento(FormaPagamento.TipoPagamentoTicket, "Ticket"));
                tipiPagamento.add(new ItemSpinnerTipoPagamento(FormaPagamento.TipoPagamentoScontoAPagare, "Sconto a Pagare"));
            } else {
                _adp.add("Contanti");
                _adp.add("Elettronico");
                _adp.add("Non Riscosso");
                tipiPagamento.add(new ItemSpinnerTipoPagamento(FormaPagamento.TipoPagamentoContanti, "Contanti"));
                tipiPagamento.add(new ItemSpinnerTipoPagamento(FormaPagamento.TipoPagamentoElettronico, "Elettronico"));
                tipiPagamento.add(new ItemSpinnerTipoPagamento(FormaPagamento.TipoPagamentoNonRiscosso, "Non Riscosso"));
            }
            // Setting the adapter selects position 0 (Contanti), which also runs the listener that
            // hides the minimum-cut row.
            spinnerTipoPagamento.setAdapter(_adp);

            // Moves each cursor to the end of its field's text; the length is taken after
            // trimming.
            descrizione.setSelection(descrizione.getText().toString().trim().length());
            descrizione.setNextFocusDownId(codiceECR.getNextFocusDownId());
            codiceECR.setSelection(codiceECR.getText().toString().trim().length());
            taglioMinimo.setSelection(taglioMinimo.getText().toString().trim().length());
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a worker thread; the result is kept in a field because onPostExecute gets no
            // value from this method, which returns null.
            formaPagamento = dbHandler.getFormePagamento();
            return null;
        }
    }
}
