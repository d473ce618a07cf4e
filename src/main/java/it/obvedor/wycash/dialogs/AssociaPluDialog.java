/*
 * Lets the user assign products to a grid of PLU keys and send the result to a scale. The key grid
 * comes from AssociaPluAdapter. It is built from the stored keys and resized from the key-count
 * spinner or, at spinner position 6, from a free number field. The product list shows products
 * with a PLU, filtered by the search text. Tapping a product records it in lastProdottoClicked,
 * tapping an empty key then assigns that product, and tapping a filled key opens a delete action.
 * Confirming starts AssociaPluWorker with the scale model and the current keys, then closes the
 * dialog.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.guielementlibrary.SwitchView;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.AdapterBasicString;
import it.obvedor.wycash.adapters.AssociaPluAdapter;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.modelli.ModelBilancia;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.workers.AssociaPluWorker;

import java.util.Locale;

public class AssociaPluDialog extends BasicDialog {
    private final DBHandler dbHandler;
    /**
     * Scale model read once in the constructor; it supplies the maximum PLU for the product list
     * and is passed to AssociaPluWorker.
     */
    private final ModelBilancia modelBilancia;

    private EditText numTastiEdit;
    private EditText textToSearch;
    private Button btnResetTasti;
    private SwitchView swtDoppiaPressione;
    private ImageButton btClose, btConferma;
    private RecyclerView rvTasti, rvPlu;
    private SpinnerView spinnerNumeri;
    /**
     * Key count last passed to creaTasti, taken from the spinner item text or, at position 6, from
     * numTastiEdit.
     */
    private int valSel;

    private AssociaPluAdapter adapterTasti;
    private AdapterBasicString<Prodotto> prodottiAdapter;
    /**
     * Product last tapped in the list. It is not cleared when a key takes it, so whether a key can
     * take a product is decided by prodottiAdapter.getSelected(), not by this field.
     */
    private Prodotto lastProdottoClicked;
    /**
     * Holds the delete confirmation opened from the quick action; the Associa branch below builds
     * its own local dialog with the same name.
     */
    private ConfirmDialog confirmDialog;

    public AssociaPluDialog(Context mContext) {
        super(mContext);
        dbHandler = DBHandler.getInstance(mContext);
        modelBilancia = dbHandler.getBilancia();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_associa_plu);

        // The saved double-press flag is applied before the change listener is attached, so this
        // initial setChecked does not write the preference back.
        swtDoppiaPressione.setChecked((boolean) Utils.LoadPreferences("DOPPIA_PRESSIONE", getMContext(), "boolean", false));
        // Position 6 is the free-entry choice, and only then is the number field shown.
        if (spinnerNumeri.getSelectedItemPosition() == 6) {
            numTastiEdit.setVisibility(View.VISIBLE);
        } else {
            numTastiEdit.setVisibility(View.INVISIBLE);
        }

        View.OnClickListener listener = v -> {
            switch (v.getId()) {
                case R.id.PluAnnulla:
                    dismiss();
                    break;
                case R.id.PluAssocia:
                    ConfirmDialog confirmDialog = new ConfirmDialog(getMContext());
                    confirmDialog.setTitle(R.string.warning);
                    confirmDialog.setSubtitle(R.string.warningAssociationPlu);
                    confirmDialog.setPositiveButton(R.string.yesnext, view -> {
                        // The worker receives the keys as the adapter holds them at confirm time,
                        // and the dialog closes right after execute() without waiting for the
                        // worker.
                        new AssociaPluWorker(modelBilancia, getMContext(), adapterTasti.getTastiPlu()).execute();
                        dismiss();
                    });
                    confirmDialog.setNegativeButton(R.string.cancel, null);
                    confirmDialog.show();

                    break;
                case R.id.btnResetTasti: {
                    ConfirmDialog dlg = new ConfirmDialog(getMContext());
                    dlg.setTitle(R.string.warning);
                    dlg.setSubtitle(R.string.warningResetPlu);
                    // resetTasti runs on the grid adapter only if the user confirms.
                    dlg.setPositiveButton(R.string.yesnext, view -> adapterTasti.resetTasti());
                    dlg.setNegativeButton(R.string.cancel, null);
                    dlg.show();
                }
                break;
            }
        };
        //Switch
        swtDoppiaPressione.setOnCheckedChangeListener((buttonView, isChecked) -> Utils.SavePreference("DOPPIA_PRESSIONE", isChecked, getMContext()));
        // Pressing the keyboard action parses the typed count and rebuilds the grid; for example,
        // typing 40 calls creaTasti(40). Returning false leaves the action unconsumed, so the
        // default editor handling still runs.
        numTastiEdit.setOnEditorActionListener((textView, i, keyEvent) -> {
            valSel = Utils.zeroIfNullOrEmptyToInt(textView.getText().toString());
            adapterTasti.creaTasti(valSel);
            return false;
        });
        //listener per filtrare lista plu
        textToSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The query is matched against the same label the list shows. Both the label and
                // the query are upper-cased, with the default locale, before contains() is used.
                prodottiAdapter.filterArray(prodotto -> getString(R.string.infoProdottiPlu, prodotto.getPlu(), prodotto.getDescrizione()).toUpperCase(Locale.getDefault()).contains(s.toString().toUpperCase(Locale.getDefault())));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });

        // The key grid is laid out six columns wide.
        rvTasti.setLayoutManager(new GridLayoutManager(getMContext(), 6));
        spinnerNumeri.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // At position 6 the count comes from the number field; at any other position the
                // selected spinner item's text is parsed as the count. In both cases the grid is
                // rebuilt with that count.
                if (spinnerNumeri.getSelectedItemPosition() == 6) {
                    numTastiEdit.setVisibility(View.VISIBLE);
                    valSel = Utils.zeroIfNullOrEmptyToIntWClear(numTastiEdit.getText().toString());
                } else {
                    numTastiEdit.setVisibility(View.INVISIBLE);
                    valSel = Utils.zeroIfNullOrEmptyToInt(spinnerNumeri.getSelectedItem().toString());
                }
                adapterTasti.creaTasti(valSel);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Products are fetched using the scale base model's maximum PLU. Each row is labelled with
        // the same infoProdottiPlu string that the search filter matches against.
        prodottiAdapter = new AdapterBasicString<>(getMContext(), dbHandler.getProductWithPLU(modelBilancia.getModelloBaseBilancia().getMaxPlu(getMContext())), prodotto -> getString(R.string.infoProdottiPlu, prodotto.getPlu(), prodotto.getDescrizione()));
        prodottiAdapter.setHandler(v -> {
            // Each row view carries its list position as its tag. Tapping a row selects it in the
            // adapter and stores that product for the next key tap.
            int pos = (int) v.getTag();
            prodottiAdapter.setSelected(pos);
            lastProdottoClicked = prodottiAdapter.getItemSelected();
        });
        rvPlu.setLayoutManager(new LinearLayoutManager(getMContext(), LinearLayoutManager.VERTICAL, false));
        rvPlu.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        rvPlu.setAdapter(prodottiAdapter);

        // The grid starts from the keys stored in the database. setSpinner then maps their count
        // to a spinner position, so the selector reflects the loaded grid.
        adapterTasti = new AssociaPluAdapter(getMContext(), dbHandler.getTastiPlu());
        spinnerNumeri.setSelection(setSpinner(adapterTasti.getItemCount()));
        rvTasti.setAdapter(adapterTasti);

        QuickAction quickAction = new QuickAction(getMContext(), QuickAction.HORIZONTAL);
        // Action id 1 is the only item, and the click listener below acts only on that id.
        quickAction.addActionItem(new ActionItem(1, getString(R.string.delete), getResources().getDrawable(R.drawable.ic_edit_remove)));
        quickAction.setOnActionItemClickListener((source, pos, actionId) -> {
            if (actionId == 1) {
                confirmDialog = new ConfirmDialog(getContext());
                confirmDialog.setTitle(getString(R.string.warning));
                confirmDialog.setSubtitle(getString(R.string.deleteTastoAssocia));
                // Confirming calls updateSelected(null) on the currently selected key.
                confirmDialog.setPositiveButton(R.string.yesnext, v -> adapterTasti.updateSelected(null));
                confirmDialog.setNegativeButton(R.string.cancel, null);
                confirmDialog.show();
            }
        });

        adapterTasti.setHandler(view -> {
            // A tapped key has three cases. If its product id is non-zero, the delete menu opens
            // anchored on it. If it is empty and no product is selected in the list, a hint is
            // shown. Otherwise the last tapped product is assigned to the key and the list
            // selection is reset to -1, so each list pick fills at most one key.
            if (adapterTasti.getItemSelected() != null) {
                if (adapterTasti.getItemSelected().getIdProdotto() != 0L) {
                    quickAction.show(view);
                } else {
                    if (prodottiAdapter.getSelected() == -1)
                        MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.selectProductLista);
                    else {
                        adapterTasti.updateSelected(lastProdottoClicked);
                        prodottiAdapter.setSelected(-1);
                    }
                }
            }
            return true;
        });

        btClose.setOnClickListener(listener);
        btConferma.setOnClickListener(listener);
        btnResetTasti.setOnClickListener(listener);
    }

    @Override
    protected void bindView() {
        btClose = findViewById(R.id.PluAnnulla);
        btConferma = findViewById(R.id.PluAssocia);
        rvTasti = findViewById(R.id.rv_pulsanti);
        rvPlu = findViewById(R.id.rv_plu_totali);
        spinnerNumeri = findViewById(R.id.spinnerNumeroTasti);
        swtDoppiaPressione = findViewById(R.id.swtDoppiaPressione);
        btnResetTasti = findViewById(R.id.btnResetTasti);
        textToSearch = findViewById(R.id.productToSearch);
        numTastiEdit = findViewById(R.id.editNumeroTasti);
    }

    /**
     * Maps the number of loaded keys to a spinner position: 0 and 27 give 0, 62 gives 1, 66 gives
     * 2, 69 gives 3, 71 gives 4 and 80 gives 5. Any other count gives 6, the free-entry position,
     * and is written into numTastiEdit; for example, 50 returns 6 and the field shows 50. It needs
     * numTastiEdit to be bound already.
     */
    public int setSpinner(int size) {
        int position;
        switch (size) {
            case 0:
            case 27:
                position = 0;
                break;
            case 62:
                position = 1;
                break;
            case 66:
                position = 2;
                break;
            case 69:
                position = 3;
                break;
            case 71:
                position = 4;
                break;
            case 80:
                position = 5;
                break;
            default:
                position = 6;
                numTastiEdit.setText(String.valueOf(size));
        }
        return position;
    }

    @Override
    public void onStart() {
        super.onStart();
        //Imposta grandezza
        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setWindowAnimations(R.style.Animations_PopUpMenu_Reflect);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
    }
}
