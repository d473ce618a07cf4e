/*
 * Shows a stock search dialog that writes a search text and a category into the FilterScorta
 * passed in, changing that object in place rather than returning a new one. onCreate restores the
 * current text, flattens the category tree from DBHandler into a list headed by an all-categories
 * entry and shows each category by its path. Select stores the choice; cancel dismisses without
 * changes.
 */
package it.obvedor.wycash.dialogs.filter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatEditText;

import it.brasabex.guielementlibrary.SpinnerView;
import it.obvedor.wycash.R;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.models.filter.FilterScorta;
import it.obvedor.wycash.utils.TreeNode;

import java.util.ArrayList;

public class ScorteFilterDialog extends BasicDialog {
    private final DBHandler dbHandler;
    /**
     * Shared with the caller, which sees the new values once select has been pressed.
     */
    private final FilterScorta filterScorta;

    private SpinnerView spinCategoria;
    private AppCompatEditText editSearch;
    private ImageButton searchAnnulla;
    private ImageButton searchSeleziona;

    private ArrayList<TreeNode<Categoria>> categorie;

    public ScorteFilterDialog(Context context, FilterScorta filterScorta) {
        super(context);
        this.filterScorta = filterScorta;
        this.dbHandler = DBHandler.getInstance(context);
    }

    @Override
    protected void bindView() {
        spinCategoria = findViewById(R.id.spinCategoria);
        editSearch = findViewById(R.id.editSearch);
        searchAnnulla = findViewById(R.id.searchAnnulla);
        searchSeleziona = findViewById(R.id.searchSeleziona);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_search_scorte);

        View.OnClickListener oclBtn = v -> {
            switch (v.getId()) {
                case R.id.searchSeleziona:
                    // categorie and the spinner entries share the same order, so the position
                    // indexes the list directly; choosing "Tutte" stores id 0.
                    filterScorta.setIdCategoria(categorie.get(spinCategoria.getSelectedItemPosition()).getValue().getId());
                    filterScorta.setWhere(editSearch.getText().toString().trim());
                    dismiss();
                    break;
                case R.id.searchAnnulla:
                    dismiss();
                    break;
            }
        };

        searchSeleziona.setOnClickListener(oclBtn);
        searchAnnulla.setOnClickListener(oclBtn);

        editSearch.setText(filterScorta.getWhere());

        int position = 0, indexSpinner = 0;
        ArrayList<String> listaSpinner = new ArrayList<>();
        // The header inserted at 0 right after this keeps list positions equal to spinner
        // positions.
        categorie = dbHandler.getCategorie().toTreeList();

        // Id 0 marks the all-categories entry and is the value select stores when it is chosen.
        categorie.add(0, new TreeNode<>(new Categoria(0, "Tutte"), null));
        for (TreeNode<Categoria> n : categorie) {
            listaSpinner.add(n.getPathAsString(Categoria::getDescrizione));
            // With no matching id the selection stays on Tutte; if several nodes matched, the last
            // one would win.
            if (filterScorta.getIdCategoria() == n.getValue().getId())
                indexSpinner = position;
            ++position;
        }
        spinCategoria.setEntries(listaSpinner, s -> s);
        spinCategoria.setSelection(indexSpinner);
    }
}
