/*
 * Shows the price lists read from the database, passing idListinoRemove to the query, in one of
 * two modes set at construction. In selection mode the user highlights a row and confirms, and
 * confirming is refused while nothing is selected. In the other mode tapping a row closes the
 * dialog at once, and a restore checkbox appears for pro accounts. The dialog acts on nothing
 * itself: after dismissal the caller reads getIdListino and withRipristina.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.adapters.ListiniAdapter;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.Listino;

import java.util.ArrayList;

public class ListiniDialog extends BasicDialog {

    private final DBHandler dbHandler;
    private final boolean choseListino;
    private final int idListinoRemove;
    private AppCompatTextView txtTitle;
    private ImageButton btClose, btConferma;
    private RecyclerView listiniListView;
    private AppCompatCheckBox chkRipristina;

    private ListiniAdapter listiniAdapter;
    private ArrayList<Listino> listini;

    /**
     * Uses 0 for idListinoRemove, the value the query gets when no list is to be left out.
     */
    public ListiniDialog(Context context, boolean choseListino) {
        this(context, choseListino, 0);
    }

    public ListiniDialog(Context context, boolean choseListino, int idListinoRemove) {
        super(context);
        this.dbHandler = DBHandler.getInstance(context);
        this.choseListino = choseListino;
        this.idListinoRemove = idListinoRemove;
    }

    /**
     * Opens in tap-to-close mode, with the given list id passed on to the query.
     */
    public ListiniDialog(Context context, int idListinoRemove) {
        this(context, false, idListinoRemove);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_listini);

        // ###############################################################
        // ON CLICK
        // ###############################################################
        View.OnClickListener onClickListener = v -> {
            // Both buttons share this listener. Cancel resets the selection to -1 so getIdListino
            // reports no choice, then falls through to dismiss. Confirm returns early with a
            // message while nothing is selected, which keeps the dialog open.
            switch (v.getId()) {
                case R.id.listiniAnnulla:
                    listiniAdapter.setSelected(-1);
                    break;
                case R.id.listiniSeleziona:
                    // Se non ho selezionato un listino prima
                    if (listiniAdapter.getSelected() == -1) {
                        MessageController.generateMessage(getMContext(), null, DialogType.INFO, "Selezionare un listino dalla lista", null);
                        return;
                    }
                    break;
            }
            dismiss();
        };
        btClose.setOnClickListener(onClickListener);
        btConferma.setOnClickListener(onClickListener);

        // ###############################################################
        // LIST LISTINI
        // ###############################################################
        listini = dbHandler.getAllListini(true, idListinoRemove);
        listiniListView.setLayoutManager(new LinearLayoutManager(getMContext()));
        listiniListView.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        // In tap-to-close mode this is handed to the adapter as the row listener, so tapping any
        // row dismisses the dialog. In selection mode the adapter gets null instead.
        View.OnClickListener finalOnClickListener = v -> dismiss();
        View.OnClickListener itemClickListener;
        if (choseListino) {
            itemClickListener = null;
            txtTitle.setText("Seleziona un listino");
            btClose.setVisibility(View.GONE);
            chkRipristina.setVisibility(View.GONE);
        } else {
            itemClickListener = finalOnClickListener;
            btConferma.setVisibility(View.GONE);
            // The checkbox is shown only when isPro is true. Its initial state comes from the
            // saved "ripristina_listino" preference, which defaults to false.
            chkRipristina.setVisibility(WycashApplication.getAo(getContext()).isPro() ? View.VISIBLE : View.GONE);
            chkRipristina.setChecked((Boolean) Utils.LoadPreferences("ripristina_listino", getMContext(), "boolean", false));
        }
        listiniAdapter = new ListiniAdapter(getMContext(), listini, itemClickListener);

        listiniListView.setAdapter(listiniAdapter);
    }

    @Override
    protected void bindView() {
        btClose = findViewById(R.id.listiniAnnulla);
        btConferma = findViewById(R.id.listiniSeleziona);
        chkRipristina = findViewById(R.id.chkRipristina);
        listiniListView = findViewById(R.id.listViewListini);
        txtTitle = findViewById(R.id.txtTitle);
    }

    /**
     * Gives -1 both when onCreate has not yet built the adapter and when no row is selected.
     * Otherwise it gives the id of the selected list.
     */
    public int getIdListino() {
        if (listiniAdapter != null && listiniAdapter.getSelected() >= 0) {
            return listiniAdapter.getItemSelected().getId();
        }
        return -1;
    }

    /**
     * Each call writes the current checkbox state to the "ripristina_listino" preference, which
     * presets the box the next time the dialog opens. An unbound checkbox counts as unchecked.
     */
    public boolean withRipristina() {
        Utils.SavePreference("ripristina_listino", chkRipristina != null && chkRipristina.isChecked(), getMContext());
        return chkRipristina != null && chkRipristina.isChecked();
    }
}
