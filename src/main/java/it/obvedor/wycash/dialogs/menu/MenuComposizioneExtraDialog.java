/*
 * Lets the user pick extra products for one menu section from a searchable list and shows the
 * running price total of the current selection. The adapter is built from the section; its
 * selection handler and one initial call run calcolaTotale, which refreshes extraSelezionati from
 * the adapter and rewrites the total. Apply refuses an empty selection, otherwise clears the
 * checked flags on the section's extras and dismisses. Close empties the selection, clears the
 * same flags and dismisses, so a caller reading getExtraSelezionati after dismissal gets a
 * non-empty list only after apply.
 */
package it.obvedor.wycash.dialogs.menu;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.menu.ExtraMenuAdapter;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.products.menu.SezioneMenu;
import it.obvedor.wycash.models.products.menu.SezioneProdotto;

import java.util.ArrayList;

public class MenuComposizioneExtraDialog extends BasicDialog {
    private ImageButton closeButton, applyButton;
    private RecyclerView listaExtra;
    private AppCompatTextView txtTitle, txtTotale;
    private AppCompatEditText editSearch;
    /**
     * Replaced by the adapter's selection each time the total is recalculated or apply is pressed.
     */
    private ArrayList<SezioneProdotto> extraSelezionati;
    private ExtraMenuAdapter extraMenuAdapter;
    private final SezioneMenu sezione;

    public MenuComposizioneExtraDialog(Context context, SezioneMenu sezione) {
        super(context);
        this.sezione = sezione;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_menu_extra);
        // A new empty list on each creation, so no selection is carried over from a previous
        // showing.
        extraSelezionati = new ArrayList<>();
        txtTitle.setText("Prodotti extra : "+sezione.getDescrizione());
        View.OnClickListener handler = v -> {
            switch (v.getId()){
                case R.id.apply: applyHandler(); break;
                // Unchecking every extra keeps a later opening of the dialog on the same section
                // from starting preselected.
                case R.id.close: {
                    extraSelezionati.clear();
                    for (SezioneProdotto p : sezione.getSezioneExtra()){ p.setChecked(false);}
                    dismiss();
                }
                break;
            }
        };
        closeButton.setOnClickListener(handler);
        applyButton.setOnClickListener(handler);
        extraMenuAdapter = new ExtraMenuAdapter(getMContext(), sezione);
        listaExtra.setAdapter(extraMenuAdapter);
        // The adapter calls this on selection changes, keeping the total in step with the checked
        // items.
        extraMenuAdapter.setHandler(view -> calcolaTotale());
        editSearch.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                // Re-filters the list on every edit, using the field's full current text.
                extraMenuAdapter.filter(editSearch.getText().toString());
            }
        });
        listaExtra.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        calcolaTotale();
        // Keeps the soft keyboard hidden when the dialog opens, even though the search field is
        // present.
        InputMethodManager imm = (InputMethodManager) getMContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
    }

    @Override
    protected void bindView() {
        listaExtra = findViewById(R.id.listaExtra);
        txtTitle = findViewById(R.id.title);
        txtTotale = findViewById(R.id.txtTotale);
        editSearch = findViewById(R.id.mysearch);
        closeButton = findViewById(R.id.close);
        applyButton = findViewById(R.id.apply);
    }
    /**
     * Returns the field itself, so the caller sees whatever list the last apply, close or
     * recalculation left there.
     */
    public ArrayList<SezioneProdotto> getExtraSelezionati(){
        return extraSelezionati;
    }
    private void applyHandler(){
        extraSelezionati = extraMenuAdapter.getItemsSelected();
        // An empty selection shows an info message and leaves the dialog open.
        if(extraSelezionati.isEmpty()) {
            MessageController.generateMessage(getMContext(), null, DialogType.INFO, "Attenzione", "Selezionare almeno un prodotto extra dalla lista!", null);
            return;
        }
        // The flags are cleared after the selection has been taken from the adapter, so the
        // returned list keeps the chosen items.
        for (SezioneProdotto p : sezione.getSezioneExtra()){ p.setChecked(false);}
        dismiss();
    }
    private void calcolaTotale(){
        extraSelezionati = extraMenuAdapter.getItemsSelected();
        double total = 0;
        // Both branches add up the same prices; the stream is used only on API 24 and above. For
        // example, prices 1.50 and 2.00 give 3.5, shown through Utils.decimalFormat followed by "
        // €".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            total = extraSelezionati
                    .stream()
                    .mapToDouble(SezioneProdotto::getPrezzo)
                    .sum();
        }else{
            for(SezioneProdotto p : extraSelezionati)
                total += p.getPrezzo();
        }
        txtTotale.setText(String.format("%s \u20ac",Utils.decimalFormat(total)));
    }
}
