/*
 * Shows a multi-select spinner filled with the descriptions of the Categoria items in the supplied
 * list. When the accept button is pressed, it collects the ids of the chosen categories, which the
 * caller reads through getIdSelected after the dialog closes. bindView wires the views, onCreate
 * attaches one shared click handler to both buttons, and worker fills the spinner. The result
 * stays null until accept is pressed, and cancel resets it to null.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.MultiSelectionSpinner;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.models.cat.Categoria;

import java.util.ArrayList;

/**
 * The type Selezione multi by list dialog.
 *
 * @param <T> the type parameter
 */
public class SelezioneMultiByListDialog<T> extends BasicDialog {

    /**
     * Source items; only the Categoria elements are shown in the spinner and mapped to ids.
     */
    private final ArrayList<T> selectionList;
    /**
     * Selected ids; null means the dialog was cancelled or never confirmed.
     */
    private ArrayList<Integer> idList;

    private ImageButton btAccetta;
    private ImageButton btEsci;
    private MultiSelectionSpinner spinnerSelection;

    /**
     * Instantiates a new Selezione multi by list dialog.
     *
     * @param activity      the activity
     * @param selectionList the selection list
     */
    public SelezioneMultiByListDialog(Context activity, ArrayList<T> selectionList) {
        super(activity);
        this.selectionList = selectionList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,R.layout.dialog_seleziona_multi_lista);

        View.OnClickListener handler = v -> {
            switch (v.getId()){
                case R.id.ivaAnnulla:
                    // Cancel discards any earlier selection so the caller sees null.
                    idList = null;
                    dismiss();
                    break;
                case R.id.ivaSeleziona:
                    //Molto bruttino
                    idList = new ArrayList<>();
                    // Each selected spinner index is looked up in selectionList by position, and
                    // only Categoria entries add their id; for example, selected indices {0, 2}
                    // yield the ids of items 0 and 2.
                    for(int index: spinnerSelection.getSelectedIndicies()){
                        if(selectionList.get(index) instanceof Categoria)
                            idList.add(((Categoria) selectionList.get(index)).getId());
                    }
                    dismiss();
                    break;
                default:
                    dismiss();
                    break;
            }
        };
        btAccetta.setOnClickListener(handler);
        btEsci.setOnClickListener(handler);
        worker();
    }

    @Override
    protected void bindView() {
        btAccetta = findViewById(R.id.ivaSeleziona);
        btEsci = findViewById(R.id.ivaAnnulla);
        spinnerSelection = findViewById(R.id.spinnerMultiCategorie);
    }

    /**
     * Builds the spinner labels from the Categoria descriptions in list order, skipping any other
     * element type.
     */
    private void worker(){
        ArrayList<String> list = new ArrayList<>();
        for (T element : selectionList){
            if(element instanceof Categoria){
                list.add(((Categoria) element).getDescrizione());
            }
        }

        spinnerSelection.setItems(list);

    }

    /**
     * Gets id selected.
     *
     * @return the id selected
     */
    public ArrayList<Integer> getIdSelected() {
        // Read after dismissal; null if cancel was pressed or accept never was.
        return this.idList;
    }

}
