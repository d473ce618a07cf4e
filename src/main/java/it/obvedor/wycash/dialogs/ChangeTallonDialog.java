/*
 * Reassigns products to a tallon grouping, choosing them either by selected leaf categories or by
 * their current grouping. The radio group sets switchState (true means by category) and reloads
 * through statWorker. statWorker reads categories and groupings on the main thread, puts a
 * "NESSUNO" entry with id 0 first, and shows either the multi-select category spinner or the
 * single source spinner. Save calls the matching DBHandler move with the destination grouping id,
 * clears the application's product cache and sets modified, which isModified exposes.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.adapters.MultiSelectionSpinner;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.RaggruppamentoTallon;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.TreeNode;

import java.util.ArrayList;

public class ChangeTallonDialog extends BasicDialog {
    private ImageButton btSave;
    private ImageButton btClose;
    private AppCompatSpinner spinnerDestinazione, spinnerPartenza;
    private LinearLayout llMuliSpinnerPartenza;
    private LinearLayout llSpinnerPartenza;
    private RadioGroup radio;
    private MultiSelectionSpinner  multiSelectionSpinnerCategory;
    private AppCompatTextView txtDestinazione;

    /**
     * true moves by category and false by source grouping. statWorker forces false when there are
     * no leaf categories.
     */
    private boolean switchState = true;
    private ArrayList<TreeNode<Categoria>> categorie;
    private final DBHandler dbHandler;
    private ArrayList<RaggruppamentoTallon> raggruppamentoTallons;
    private final Cassiere cassiere;
    /**
     * Set after every save attempt, whether or not any product was updated.
     */
    private boolean modified = false;

    public ChangeTallonDialog(Context context, Cassiere cassiere) {
        super(context);
        this.cassiere = cassiere;
        this.dbHandler = DBHandler.getInstance(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_change_tallon);
        radio.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.rdCategoria:
                    switchState = true;
                    break;
                case R.id.rdTallon:
                    switchState = false;
                    break;
            }
            // isFirst false keeps the destination adapter and its selection while the lists behind
            // the spinners are reloaded.
            statWorker(false);
        });
        View.OnClickListener listener = v -> {
            boolean result = false;
            switch (v.getId()) {
                case R.id.btClose:
                    dismiss();
                    break;
                case R.id.btSave:
                    if (switchState) {
                        if (multiSelectionSpinnerCategory.getSelectedIndicies().isEmpty()) {
                            MessageController.generateMessage(getMContext(), cassiere, DialogType.INFO, "Nessuna categoria selezionata", null);
                            return;
                        }
                        // Selected indices map to category ids joined with commas; for example,
                        // indices 0 and 2 with ids 5 and 9 give "5,9".
                        String listaIdCategorie = Utils.joinString(",", multiSelectionSpinnerCategory.getSelectedIndicies(),
                                strings -> String.valueOf(categorie.get(strings).getValue().getId()));
                        // Destination positions index raggruppamentoTallons, where position 0 is
                        // the added "NESSUNO" entry with id 0.
                        result = dbHandler.spostaRaggruppamentoTallonByCategorie(raggruppamentoTallons.get(spinnerDestinazione.getSelectedItemPosition()).getId(), listaIdCategorie);
                    } else
                        result = dbHandler.spostaRaggruppamentoTallonByTallon(raggruppamentoTallons.get(spinnerDestinazione.getSelectedItemPosition()).getId(), getIdPartenza());
                    // The product cache is cleared even when no rows changed.
                    WycashApplication.clearProducts();
                    modified = true;
                    // Either way the dialog closes once the message is acknowledged; only the
                    // message text differs.
                    if (result)
                        MessageController.generateMessage(getMContext(), DialogType.SUCCESS, "Operazione completata con successo", v1 -> dismiss());
                    else
                        MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "Nessun prodotto aggiornato.", v1 -> dismiss());
                    break;
            }
        };
        btSave.setOnClickListener(listener);
        btClose.setOnClickListener(listener);
        Handler handler = new Handler();
        // Handler() uses the current thread's looper. The first load runs after 200 ms with
        // isFirst true so the destination adapter is created once.
        handler.postDelayed(() -> statWorker(true), 200);
    }

    @Override
    protected void bindView() {
        btSave = findViewById(R.id.btSave);
        btClose = findViewById(R.id.btClose);
        spinnerDestinazione = findViewById(R.id.spinnerDestinazione);
        spinnerPartenza = findViewById(R.id.spinnerPartenza);
        radio = findViewById(R.id.rdGroup);
        txtDestinazione = findViewById(R.id.txtDestinazione);
        multiSelectionSpinnerCategory = findViewById(R.id.multiSpinnerPartenza);
        llMuliSpinnerPartenza = findViewById(R.id.llMultiSpinnerPartenza);
        llSpinnerPartenza = findViewById(R.id.llSpinnerPartenza);
    }

    /**
     * Reloads both lists from the database on each call and rebuilds whichever source control
     * matches switchState.
     */
    void statWorker(boolean isFirst) {
        categorie = dbHandler.getCategorie().toOnlyLeafList();
        raggruppamentoTallons = dbHandler.getAllRaggruppamentiTallon();
        // With no groupings the dialog closes and warns, and none of the spinners is touched.
        if (raggruppamentoTallons == null || raggruppamentoTallons.isEmpty()) {
            dismiss();
            MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "Nessun raggruppamento tallon trovato.", null);
            return;
        }
        // The "NESSUNO" entry is added to the freshly read list on each call, so it is always the
        // only extra entry and always at position 0.
        raggruppamentoTallons.add(0, new RaggruppamentoTallon(0, "NESSUNO"));
        ArrayList<String> listRaggruppamenti = new ArrayList<>(raggruppamentoTallons.size());
        for (RaggruppamentoTallon rt : raggruppamentoTallons)
            listRaggruppamenti.add(rt.getDescrizione());
        if (isFirst) {
            spinnerDestinazione.setAdapter(new ArrayAdapter<>(getMContext(), R.layout.item_spinner, listRaggruppamenti));
            spinnerDestinazione.setSelection(0, false);
        }
        // Without leaf categories the dialog falls back to grouping mode, even if the category
        // radio button was chosen.
        if (categorie == null || categorie.isEmpty())
            switchState = false;
        if (switchState) {
            llMuliSpinnerPartenza.setVisibility(View.VISIBLE);
            llSpinnerPartenza.setVisibility(View.GONE);
            txtDestinazione.setText("Raggruppamento tallon");
            ArrayList<String> listCategorie = new ArrayList<>(categorie.size());
            for (TreeNode<Categoria> categoria : categorie)
                listCategorie.add(categoria.getPathAsString(Categoria::getDescrizione));
            multiSelectionSpinnerCategory.setItems(listCategorie);
        } else {
            llMuliSpinnerPartenza.setVisibility(View.GONE);
            llSpinnerPartenza.setVisibility(View.VISIBLE);
            txtDestinazione.setText("al raggruppamento tallon");
            // The source spinner reuses the grouping labels, so its positions index
            // raggruppamentoTallons, "NESSUNO" included.
            spinnerPartenza.setAdapter(new ArrayAdapter<>(getMContext(), R.layout.item_spinner, listRaggruppamenti));
            spinnerPartenza.setSelection(0, false);
        }
    }

    /**
     * In grouping mode this returns the id at the source spinner's position. The category branch
     * reads that same spinner's position into categorie.
     */
    private int getIdPartenza() {
        return switchState ? categorie.get(spinnerPartenza.getSelectedItemPosition()).getValue().getId() :
                raggruppamentoTallons.get(spinnerPartenza.getSelectedItemPosition()).getId();
    }

    /**
     * True once Save has been pressed, whatever the outcome.
     */
    public boolean isModified() {
        return modified;
    }
}
