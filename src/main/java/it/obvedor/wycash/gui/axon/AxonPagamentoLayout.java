/*
 * Inflates item_axon_pagamento for one payment row and binds its widgets to an AxonPagamento: a
 * row label, a payment-type spinner, two description fields, a DM code, eight flags, an active
 * flag and a POS spinner. Both description fields reject any edit whose full text contains certain
 * characters or words, putting back the text from before the edit. The POS spinner is visible only
 * while the payment-type spinner is at position 1. getAxonPagamento collects every widget into a
 * new model, and getRow parses the row number from the label.
 */
package it.obvedor.wycash.gui.axon;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.models.axon.AxonPagamento;

import java.util.ArrayList;
import java.util.Arrays;

public class AxonPagamentoLayout extends LinearLayout {

    private final AppCompatTextView lbRow;
    private final AppCompatSpinner spnPagamento;
    private final AppCompatEditText descrizione;
    private final AppCompatEditText descBreve;
    private final AppCompatEditText codDM;
    private final AppCompatCheckBox flag1;
    private final AppCompatCheckBox flag2;
    private final AppCompatCheckBox flag3;
    private final AppCompatCheckBox flag4;
    private final AppCompatCheckBox flag5;
    private final AppCompatCheckBox flag6;
    private final AppCompatCheckBox flag7;
    private final AppCompatCheckBox flag8;
    private final AppCompatCheckBox flagAttivo;
    private final AppCompatSpinner spnPos;

    public AxonPagamentoLayout(Context context, AxonPagamento pagamento) {
        super(context);
        View pagamentoLayout = inflate(context, R.layout.item_axon_pagamento, this);

        lbRow = pagamentoLayout.findViewById(R.id.rowPagamento);
        spnPagamento = pagamentoLayout.findViewById(R.id.spnCodPagamento);
        descrizione = pagamentoLayout.findViewById(R.id.descPagamento);
        descBreve = pagamentoLayout.findViewById(R.id.descBreve);
        codDM = pagamentoLayout.findViewById(R.id.edtDM);
        flag1 = pagamentoLayout.findViewById(R.id.flagPag1);
        flag2 = pagamentoLayout.findViewById(R.id.flagPag2);
        flag3 = pagamentoLayout.findViewById(R.id.flagPag3);
        flag4 = pagamentoLayout.findViewById(R.id.flagPag4);
        flag5 = pagamentoLayout.findViewById(R.id.flagPag5);
        flag6 = pagamentoLayout.findViewById(R.id.flagPag6);
        flag7 = pagamentoLayout.findViewById(R.id.flagPag7);
        flag8 = pagamentoLayout.findViewById(R.id.flagPag8);
        flagAttivo = pagamentoLayout.findViewById(R.id.flagAttivo);
        spnPos = pagamentoLayout.findViewById(R.id.spnPos);

        // Position 0 is the empty entry and positions 1 to 3 show "1" to "3". The stored posTipo
        // is therefore the position index itself, with 0 meaning no POS type.
        spnPos.setAdapter(new ArrayAdapter<>(context, R.layout.item_spinner, new ArrayList<>(Arrays.asList("", "1", "2", "3"))));

        descrizione.addTextChangedListener(new TextWatcher() {

            // Holds the field's text from just before each change, so that a rejected edit can be
            // undone.
            String oldS;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                oldS = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The check runs on the whole text, not just the inserted characters. The words
                // are matched regardless of case through toUpperCase; for example, typing "totale"
                // gives "TOTALE" and the edit is reverted.
                if (s.toString().contains("/")
                        || s.toString().contains("à")
                        || s.toString().contains("ì")
                        || s.toString().contains("\\")
                        || s.toString().toUpperCase().contains("TOTALE")
                        || s.toString().toUpperCase().contains("EURO")
                        || s.toString().toUpperCase().contains("€")) {
                    // This setText runs the same watcher again. The restored text normally passes
                    // the check, so the nested call changes nothing.
                    descrizione.setText(oldS);
                    // The cursor is moved to the end because setText resets its position.
                    descrizione.setSelection(descrizione.getText().toString().length());
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The short description follows the same rejection rule as the full description.
        descBreve.addTextChangedListener(new TextWatcher() {

            String oldS;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                oldS = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.toString().contains("/")
                        || s.toString().contains("à")
                        || s.toString().contains("ì")
                        || s.toString().contains("\\")
                        || s.toString().toUpperCase().contains("TOTALE")
                        || s.toString().toUpperCase().contains("EURO")
                        || s.toString().toUpperCase().contains("€")) {
                    descBreve.setText(oldS);
                    descBreve.setSelection(descBreve.getText().toString().length());
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        spnPagamento.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any position other than 1 hides the POS spinner with INVISIBLE, so the row keeps
                // its width.
                spnPos.setVisibility(position == 1 ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        lbRow.setText(String.valueOf(pagamento.getRow()));
        // The watcher is already attached, so a stored description containing a rejected pattern
        // is replaced by the field's previous content.
        descrizione.setText(pagamento.getDescrizione().trim());
        descBreve.setText(pagamento.getDescrizioneBreve().trim());
        codDM.setText(String.valueOf(pagamento.getCodDM()));
        spnPos.setSelection(pagamento.getPosTipo());
        // The visibility listener is attached above, so the selection reported for this spinner
        // decides whether the POS spinner is shown.
        spnPagamento.setSelection(pagamento.getPagamento());
        flag1.setChecked(pagamento.isFlag1());
        flag2.setChecked(pagamento.isFlag2());
        flag3.setChecked(pagamento.isFlag3());
        flag4.setChecked(pagamento.isFlag4());
        flag5.setChecked(pagamento.isFlag5());
        flag6.setChecked(pagamento.isFlag6());
        flag7.setChecked(pagamento.isFlag7());
        flag8.setChecked(pagamento.isFlag8());
        flagAttivo.setChecked(pagamento.isFlagAttivo());

        // flag8 shows its stored state but cannot be toggled, and getAxonPagamento still reads it,
        // so its value passes through unchanged.
        flag8.setEnabled(false);
    }

    public AxonPagamento getAxonPagamento() {
        // Both descriptions are trimmed, and the DM code is parsed to an int through
        // Utils.zeroIfNullOrEmptyToInt.
        return new AxonPagamento(
                getRow(),
                spnPagamento.getSelectedItemPosition(),
                spnPos.getSelectedItemPosition(),
                Utils.zeroIfNullOrEmptyToInt(codDM.getText().toString()),
                descrizione.getText().toString().trim(),
                descBreve.getText().toString().trim(),
                flag1.isChecked(),
                flag2.isChecked(),
                flag3.isChecked(),
                flag4.isChecked(),
                flag5.isChecked(),
                flag6.isChecked(),
                flag7.isChecked(),
                flag8.isChecked(),
                flagAttivo.isChecked());
    }

    public int getRow() {
        return Utils.zeroIfNullOrEmptyToInt(lbRow.getText().toString());
    }
}
