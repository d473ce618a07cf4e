/*
 * Lets the user pick a generic sale item from the list stored in the database, and also add, edit
 * or delete items from the same dialog. The choice is kept in selected, which the caller reads
 * after dismissal. Adding an item selects it and closes the dialog at once, confirming requires a
 * selection, and closing puts back the item passed in as oldProf. Add and edit open
 * RaggruppaVenditaVoceGenericaDialog and act in its dismiss listener. There they either take its
 * result or, unless it was simply dismissed, show an error.
 */
package it.obvedor.wycash.dialogs.anagrafica;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.AdapterItemWithEditDelete;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.RaggruppaVenditaVoceGenericaDialog;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.VenditaVoceGenerica;

import java.util.ArrayList;

import lombok.Getter;

public class NewOrEditVoceGenericaDialog extends BasicDialog {

    private final DBHandler dbHandler;
    /**
     * Item chosen before this dialog opened; the close button restores it, so cancelling leaves
     * the caller's choice unchanged.
     */
    private final VenditaVoceGenerica oldProf;
    private ArrayList<VenditaVoceGenerica> vociGeneriche;

    private RecyclerView list;

    private ImageButton btAdd, btConferma, btClose;

    /**
     * Current choice, set by row taps, edit, delete and add; null means nothing is picked.
     */
    @Getter
    private VenditaVoceGenerica selected;

    public NewOrEditVoceGenericaDialog(Context context, VenditaVoceGenerica oldProf) {
        super(context);
        dbHandler = DBHandler.getInstance(context);
        this.oldProf = oldProf;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The button and list fields are used right after this call, so bindView must have filled
        // them by then.
        super.onCreate(savedInstanceState, R.layout.dialog_professioni);

        View.OnClickListener listener = view -> {
            // The switch tests the clicked view's id, not the field that holds the view, so each
            // case runs for the button carrying that id.
            switch (view.getId()) {
                case R.id.btAdd:
                    // Passing null opens the editor for a new item.
                    RaggruppaVenditaVoceGenericaDialog v = new RaggruppaVenditaVoceGenericaDialog(getMContext(), null, true);
                    v.setOnDismissListener(dialog -> {
                        // A result means the item was saved, so it becomes the selection and this
                        // dialog closes as well.
                        if (v.getVenditaVoceGenerica() != null) {
                            selected = v.getVenditaVoceGenerica();
                            dismiss();
                            return;
                        }
                        // Having no result without a plain dismissal is treated as a failed save.
                        if (!v.isDismiss()) {
                            MessageController.generateMessage(getMContext(), null, DialogType.ERROR, "Si è verificato un errore durnate la creazione della voce generica!", view1 -> {
                                selected = null;
                            });
                        }
                    });
                    v.show();
                    break;
                case R.id.btClose:
                    selected = oldProf;
                    dismiss();
                    break;
                case R.id.btConferma:
                    // Confirm closes the dialog only when something is selected.
                    if (selected == null) {
                        MessageController.generateMessage(getMContext(), null, DialogType.WARNING, "Si prega di selezionare un elemento dalla lista", null);
                    } else {
                        dismiss();
                    }
                    break;

            }
        };
        btAdd.setOnClickListener(listener);
        btConferma.setOnClickListener(listener);
        btClose.setOnClickListener(listener);

        // Loaded before the adapter is built below, which shows this list.
        vociGeneriche = dbHandler.getVoceGeneriche();
        View.OnClickListener listeners = (View view) -> {
            switch (view.getId()) {
                case R.id.lltc:
                    // A row tap only records the adapter's selected item.
                    selected = (VenditaVoceGenerica) ((AdapterItemWithEditDelete) list.getAdapter()).getItemSelected();
                    break;
                case R.id.btModifica:
                    this.selected = (VenditaVoceGenerica) ((AdapterItemWithEditDelete) list.getAdapter()).getItemSelected();
                    RaggruppaVenditaVoceGenericaDialog modVar = new RaggruppaVenditaVoceGenericaDialog(getMContext(),selected, true);
                    modVar.setOnDismissListener(dialog -> {
                        if (modVar.getVenditaVoceGenerica() != null) {
                            // The clicked view's tag holds the row position, cast to int, so only
                            // that row is redrawn after the edit.
                            list.getAdapter().notifyItemChanged((int) view.getTag());
                            return;
                        }
                        if (!modVar.isDismiss()) {
                            MessageController.generateMessage(getMContext(), null, DialogType.ERROR, "Errore durante il salvataggio della voce generica", null);
                        }
                    });
                    modVar.show();
                    break;
                case R.id.btElimina:
                    // The adapter's selected item is deleted from the database; then the selection
                    // is cleared and the row is removed from the adapter.
                    this.selected = (VenditaVoceGenerica) ((AdapterItemWithEditDelete) list.getAdapter()).getItemSelected();
                    if (dbHandler.deleteVoceGenerica(selected.getId())) {
                        MessageController.generateMessage(getMContext(), null, DialogType.SUCCESS, "Voce generica eliminata", null);
                    } else {
                        MessageController.generateMessage(getMContext(), null, DialogType.ERROR, "Si è verificato un errore durante l'eliminazione della Voce generica", null);
                    }
                    selected = null;
                    ((AdapterItemWithEditDelete) list.getAdapter()).deleteItemSelected();
                    break;
            }
        };
        // Vertical list with a divider between rows.
        list.setLayoutManager(new LinearLayoutManager(getMContext(), RecyclerView.VERTICAL, false));
        list.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        list.setAdapter(new AdapterItemWithEditDelete<>(getMContext(), vociGeneriche, listeners));
    }

    /**
     * Binds the list and the three buttons from the shared dialog_professioni layout and sets its
     * title text.
     */
    @Override
    protected void bindView() {
        list = findViewById(R.id.listProfessioni);
        btAdd = findViewById(R.id.btAdd);
        // btConferma holds the view with id btClose and btClose holds the one with id btConferma;
        // since the click switch goes by id, each button's action follows its id.
        btConferma = findViewById(R.id.btClose);
        btClose = findViewById(R.id.btConferma);
        ((AppCompatTextView) findViewById(R.id.txtTitle)).setText("Voci generiche");
    }

    /**
     * The value the caller reads after dismissal; it is null if nothing was chosen or if a delete
     * cleared the selection.
     */
    public VenditaVoceGenerica getSelected() {
        return selected;
    }
}
