/*
 * Edits a FormaPagamento supplied by the caller. The fields are filled from it, and the payment
 * types offered depend on configuration.isXml70(). The minimum-denomination field is shown only
 * while Ticket is selected, and switching away resets it to "0". Apply validates the input, writes
 * it back into the same object and dismisses. Close sets the field to null instead, so after
 * dismissal getFormaPagamento returns either the edited object or null for a cancellation.
 * tipiPagamento and the spinner adapter are filled in the same order and looked up by the same
 * position.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.FormaPagamento;
import it.obvedor.wycash.models.ItemSpinnerTipoPagamento;
import it.obvedor.wycash.models.cf.Configuration;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class EditFormaPagamentoDialog extends BasicDialog {

    private AppCompatEditText descrizione, codiceECR, taglioMinimo;
    private LinearLayout llTaglioMinimo;
    private AppCompatSpinner spinnerTipoPagamento;

    private ImageButton close, apply;

    /**
     * Not final because the close button clears it to signal cancellation.
     */
    private FormaPagamento formaPagamento;
    private final Configuration configuration;
    /**
     * Parallel to the spinner adapter: entry i holds the type code for label i.
     */
    private ArrayList<ItemSpinnerTipoPagamento> tipiPagamento;

    public EditFormaPagamentoDialog(Context context, FormaPagamento formaPagamento, Configuration configuration) {
        super(context);
        this.formaPagamento = formaPagamento;
        this.configuration = configuration;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_edit_forma_pagamento);

        View.OnClickListener onClickListener = v -> {
            switch (v.getId()) {
                case R.id.apply:
                    if (StringUtils.isEmpty(descrizione.getText().toString().trim())) {
                        MessageController.generateMessage(getMContext(), null, DialogType.INFO, "Inserire una descrizione valida!", null);
                        return;
                    } else if (StringUtils.isEmpty(codiceECR.getText().toString().trim())) {
                        MessageController.generateMessage(getMContext(), null, DialogType.INFO, "Inserire un reparto ecr valido!", null);
                        return;
                    } else if (tipiPagamento.get(spinnerTipoPagamento.getSelectedItemPosition()).getTipo() == FormaPagamento.TipoPagamentoTicket && (StringUtils.isEmpty(taglioMinimo.getText().toString().trim()) || Utils.zeroIfNullOrEmpty(taglioMinimo.getText().toString().trim()) < 0)) {
                        MessageController.generateMessage(getMContext(), null, DialogType.INFO, "Per la tipologia di pagamento Ticket è necessario inserire un taglio minimo in € valido!", null);
                        return;
                    }

                    // The object is changed only here. Closing without applying leaves it as it
                    // was, apart from the caller losing the reference.
                    formaPagamento.setDescrizione(descrizione.getText().toString().trim());
                    formaPagamento.setTipo(tipiPagamento.get(spinnerTipoPagamento.getSelectedItemPosition()).getTipo());
                    formaPagamento.setCodiceEcr(Integer.parseInt(codiceECR.getText().toString().trim()));
                    // The internal code is reset to 0 on every save.
                    formaPagamento.setCodiceInterno(0);
                    // Saved for every type. For non-Ticket types the selection listener has
                    // already reset the field to "0".
                    formaPagamento.setTaglioMinimo(Utils.zeroIfNullOrEmpty(taglioMinimo.getText().toString().trim()));

                    dismiss();
                    break;
                case R.id.close:
                    // A null result tells the caller the edit was cancelled.
                    formaPagamento = null;
                    dismiss();
                    break;
            }
        };

        close.setOnClickListener(onClickListener);
        apply.setOnClickListener(onClickListener);

        llTaglioMinimo.setVisibility(View.GONE);
        tipiPagamento = new ArrayList<>();
        ArrayAdapter<String> tipoPagamentoAdapter = new ArrayAdapter<>(getContext(), R.layout.item_spinner);
        // Labels and type codes must be added in matching order, or a selection would save the
        // wrong type. The xml70 configuration offers Ticket and Sconto a Pagare; the other
        // configuration offers Non Riscosso instead.
        if (configuration.isXml70()) {
            tipoPagamentoAdapter.add("Contanti");
            tipoPagamentoAdapter.add("Elettronico");
            tipoPagamentoAdapter.add("Ticket");
            tipoPagamentoAdapter.add("Sconto a Pagare");

            tipiPagamento.add(new ItemSpinnerTipoPagamento(FormaPagamento.TipoPagamentoContanti, "Contanti"));
            tipiPagamento.add(new ItemSpinnerTipoPagamento(FormaPagamento.TipoPagamentoElettronico, "Elettronico"));
            tipiPagamento.add(new ItemSpinnerTipoPagamento(FormaPagamento.TipoPagamentoTicket, "Ticket"));
            tipiPagamento.add(new ItemSpinnerTipoPagamento(FormaPagamento.TipoPagamentoScontoAPagare, "Sconto a Pagare"));
        } else {
            tipoPagamentoAdapter.add("Contanti");
            tipoPagamentoAdapter.add("Elettronico");
            tipoPagamentoAdapter.add("Non Riscosso");

            tipiPagamento.add(new ItemSpinnerTipoPagamento(FormaPagamento.TipoPagamentoContanti, "Contanti"));
            tipiPagamento.add(new ItemSpinnerTipoPagamento(FormaPagamento.TipoPagamentoElettronico, "Elettronico"));
            tipiPagamento.add(new ItemSpinnerTipoPagamento(FormaPagamento.TipoPagamentoNonRiscosso, "Non Riscosso"));
        }

        spinnerTipoPagamento.setAdapter(tipoPagamentoAdapter);

        descrizione.setText(formaPagamento.getDescrizione());
        codiceECR.setText(String.valueOf(formaPagamento.getCodiceEcr()));
        taglioMinimo.setText(Utils.decimalFormat(formaPagamento.getTaglioMinimo()));

        llTaglioMinimo.setVisibility(View.GONE);
        // Sets the initial visibility from the stored type, before any user selection.
        if (formaPagamento.getTipo() == FormaPagamento.TipoPagamentoTicket) {
            llTaglioMinimo.setVisibility(View.VISIBLE);
        }

        // Replaces a typed "." with ",". The setText inside onTextChanged fires the watcher again,
        // but the new text has no dot, so the recursion ends after one pass. sBackup holds the
        // last non-empty text, which is restored if an edit throws.
        taglioMinimo.addTextChangedListener(new TextWatcher() {
            String sBackup;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    if (charSequence.toString().contains(".")) {
                        taglioMinimo.setText(charSequence.toString().replace(".", ","));
                        // setText leaves the cursor at the start, so it is moved back to the end.
                        taglioMinimo.setSelection(taglioMinimo.getText().toString().length());
                    }
                } catch (Exception e) {
                    taglioMinimo.setText(sBackup);
                    taglioMinimo.setSelection(taglioMinimo.getText().toString().length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    if (!editable.toString().isEmpty())
                        sBackup = editable.toString();
                } catch (Exception e) {
                    taglioMinimo.setText(sBackup);
                    taglioMinimo.setSelection(taglioMinimo.getText().toString().length());
                }
            }
        });

        descrizione.setSelection(descrizione.getText().toString().trim().length());
        // Focus moves from the description to whatever the ECR field itself points to next.
        descrizione.setNextFocusDownId(codiceECR.getNextFocusDownId());
        codiceECR.setSelection(codiceECR.getText().toString().trim().length());
        taglioMinimo.setSelection(taglioMinimo.getText().toString().trim().length());

        // Finds the spinner position whose type matches the stored one. If none matches, for
        // example a Ticket payment opened without the xml70 configuration, the selection stays at
        // 0 (Contanti).
        int selectedItem = 0;
        int appCount = 0;
        for (ItemSpinnerTipoPagamento i : tipiPagamento) {
            if (formaPagamento.getTipo() == i.getTipo())
                selectedItem = appCount;
            appCount++;
        }

        spinnerTipoPagamento.setSelection(selectedItem);

        spinnerTipoPagamento.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Matches by label text, so the check depends on the "Ticket" label added above.
                if (spinnerTipoPagamento.getSelectedItem().toString().equalsIgnoreCase("Ticket")) {
                    llTaglioMinimo.setVisibility(View.VISIBLE);
                } else {
                    // Clears the minimum denomination so a value entered for Ticket is not saved
                    // with another type.
                    taglioMinimo.setText("0");
                    llTaglioMinimo.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    protected void bindView() {
        close = findViewById(R.id.close);
        apply = findViewById(R.id.apply);

        llTaglioMinimo = findViewById(R.id.llTaglioMinimo);
        taglioMinimo = findViewById(R.id.taglioMinimo);

        descrizione = findViewById(R.id.descrizione);
        codiceECR = findViewById(R.id.repartoECR);

        spinnerTipoPagamento = findViewById(R.id.spinnerTipoPagamento);
    }

    /**
     * Read after dismissal: null if the dialog was closed, otherwise the object passed in, updated
     * by apply.
     */
    public FormaPagamento getFormaPagamento() {
        return formaPagamento;
    }
}
