/*
 * Inflates item_axon_reparto for one reparto row and binds its widgets to an AxonReparto: a row
 * label, a description, a rate spinner, three decimal prices, a categoria, seven flags, an omaggio
 * flag and a classificazione spinner. The description rejects any edit whose full text contains
 * certain characters or words, putting back the previous text. getAxonReparto rebuilds the model
 * and needs the AxonIva list, because the natura of the chosen rate is copied from that list.
 * getRow parses the row number from the label.
 */
package it.obvedor.wycash.gui.axon;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.guielementlibrary.EditDecimalText;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.models.axon.AxonIva;
import it.obvedor.wycash.models.axon.AxonReparto;

import java.util.ArrayList;

public class AxonRepartoLayout extends LinearLayout {

    private final AppCompatTextView lbRow;
    private final AppCompatSpinner spnIva;
    private final AppCompatEditText descrizione;
    private final EditDecimalText prezzo1;
    private final EditDecimalText prezzo2;
    private final EditDecimalText prezzoMax;
    private final AppCompatEditText categoria;
    private final AppCompatCheckBox flag1;
    private final AppCompatCheckBox flag2;
    private final AppCompatCheckBox flag3;
    private final AppCompatCheckBox flag4;
    private final AppCompatCheckBox flag5;
    private final AppCompatCheckBox flag6;
    private final AppCompatCheckBox flag7;
    private final AppCompatCheckBox flagOmaggio;
    private final AppCompatSpinner spnClassificazioni;

    public AxonRepartoLayout(Context context, AxonReparto reparto) {
        super(context);
        View repartoLayout = inflate(context, R.layout.item_axon_reparto, this);

        lbRow = repartoLayout.findViewById(R.id.rowReparto);
        descrizione = repartoLayout.findViewById(R.id.descReparto);
        spnIva = repartoLayout.findViewById(R.id.spinAliquotaRep);
        prezzo1 = repartoLayout.findViewById(R.id.prezzoOneRep);
        prezzoMax = repartoLayout.findViewById(R.id.prezzoMaxRep);
        prezzo2 = repartoLayout.findViewById(R.id.prezzoTwoRep);
        categoria = repartoLayout.findViewById(R.id.catReparto);
        flag1 = repartoLayout.findViewById(R.id.flagRep1);
        flag2 = repartoLayout.findViewById(R.id.flagRep2);
        flag3 = repartoLayout.findViewById(R.id.flagRep3);
        flag4 = repartoLayout.findViewById(R.id.flagRep4);
        flag5 = repartoLayout.findViewById(R.id.flagRep5);
        flag6 = repartoLayout.findViewById(R.id.flagRep6);
        flag7 = repartoLayout.findViewById(R.id.flagRep7);
        flagOmaggio = repartoLayout.findViewById(R.id.flagOmaggio);
        spnClassificazioni = repartoLayout.findViewById(R.id.spinClassificazioneRep);

        descrizione.addTextChangedListener(new TextWatcher() {

            // Holds the text from before each change so that a rejected edit can be restored.
            String oldS;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                oldS = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The whole text is checked, and the words are matched regardless of case. A match
                // restores oldS, and the nested setText passes the check, so nothing further
                // happens.
                if (s.toString().contains("/")
                        || s.toString().contains("à")
                        || s.toString().contains("ì")
                        || s.toString().contains("\\")
                        || s.toString().toUpperCase().contains("TOTALE")
                        || s.toString().toUpperCase().contains("EURO")
                        || s.toString().toUpperCase().contains("€")) {
                    descrizione.setText(oldS);
                    descrizione.setSelection(descrizione.getText().toString().length());
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        lbRow.setText(String.valueOf(reparto.getRow()));
        // The watcher is already attached, so a stored description containing a rejected pattern
        // is replaced by the field's previous content.
        descrizione.setText(reparto.getDescrizione());
        prezzo1.setText(Utils.decimalFormat(reparto.getPrezzo1()));
        prezzo2.setText(Utils.decimalFormat(reparto.getPrezzo2()));
        prezzoMax.setText(Utils.decimalFormat(reparto.getPrezzoMax()));
        categoria.setText(String.valueOf(reparto.getCategoria()));
        spnClassificazioni.setSelection(reparto.getClassificazione());
        // The model stores the rate as 1-based and the spinner is 0-based. For example, a stored
        // rate of 2 selects position 1, and getAxonReparto adds the 1 back.
        spnIva.setSelection(reparto.getIva() - 1);
        flag1.setChecked(reparto.isFlag1());
        flag2.setChecked(reparto.isFlag2());
        flag3.setChecked(reparto.isFlag3());
        flag4.setChecked(reparto.isFlag4());
        flag5.setChecked(reparto.isFlag5());
        flag6.setChecked(reparto.isFlag6());
        flag7.setChecked(reparto.isFlag7());
        flagOmaggio.setChecked(reparto.isFlagOmaggio());

        // flag6 shows its stored state but cannot be toggled, and it is still read back, so its
        // value passes through unchanged.
        flag6.setEnabled(false);
    }

    public AxonReparto getAxonReparto(ArrayList<AxonIva> elements) {
        // A parsed value of 0 becomes 1. For example, "0" gives a category of 1, while "5" stays
        // 5.
        int cat = Utils.zeroIfNullOrEmptyToInt(categoria.getText().toString()) == 0 ? 1 : Utils.zeroIfNullOrEmptyToInt(categoria.getText().toString());
        double _prezzo1 = Utils.zeroIfNullOrEmpty(prezzo1.getText().toString());
        double _prezzo2 = Utils.zeroIfNullOrEmpty(prezzo2.getText().toString());
        double _prezzoMax = Utils.zeroIfNullOrEmpty(prezzoMax.getText().toString());
        // elements is indexed by the rate spinner's position. The list must therefore be in the
        // same order as the spinner entries and hold at least as many items. The description is
        // passed without trimming.
        return new AxonReparto(
                getRow(),
                spnIva.getSelectedItemPosition() + 1,
                elements.get(spnIva.getSelectedItemPosition()).getNatura(),
                spnClassificazioni.getSelectedItemPosition(),
                cat,
                descrizione.getText().toString(),
                _prezzo1,
                _prezzo2,
                _prezzoMax,
                flag1.isChecked(),
                flag2.isChecked(),
                flag3.isChecked(),
                flag4.isChecked(),
                flag5.isChecked(),
                flag6.isChecked(),
                flag7.isChecked(),
                flagOmaggio.isChecked());
    }

    public int getRow() {
        // The row number comes from the label text written in the constructor.
        return Utils.zeroIfNullOrEmptyToInt(lbRow.getText().toString());
    }
}
