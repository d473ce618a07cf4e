/*
 * Shows and edits the list of Destinazione objects handed in through the constructor. The same
 * list is returned by getDestinazioni and given to every dialog. onCreateView builds a
 * RecyclerView adapter over that list and passes it the row listener, which pops a two-item quick
 * action anchored on the tapped row. The edit entry opens the dialog on the adapter's selected
 * item, and the delete entry consults the database before asking for confirmation. The floating
 * button opens the dialog empty and appends its result when the dialog is dismissed.
 */
package it.obvedor.wycash.fragments.anag.customer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.customer.AdapterDestinazioni;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.anagrafica.customer.NewOrEditDestinazioneDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.customer.Destinazione;

import java.util.ArrayList;

public class TabCustomerDestinazioni extends Fragment {

    private DBHandler dbHandler;
    /**
     * Supplied by the caller and never replaced here, so the caller, the adapter and the dialogs
     * all work on this one list object.
     */
    private ArrayList<Destinazione> destinazioni;
    private RecyclerView listView;
    private AdapterDestinazioni adapterDestinazioni;
    /**
     * Built in onCreateView after the adapter; the row listener reads this field only at click
     * time, so it is already set before any tap.
     */
    private QuickAction quickAction;

    public ArrayList<Destinazione> getDestinazioni() {
        return destinazioni;
    }

    public TabCustomerDestinazioni(ArrayList<Destinazione> destinazioni) {
        this.destinazioni = destinazioni;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbHandler = DBHandler.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.cl_tab_destinazioni, container, false);
        FloatingActionButton fab = rootView.findViewById(R.id.fab_plus);
        listView = rootView.findViewById(R.id.listview);
        listView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        fab.setOnClickListener(clickListener);
        populatesRiferimentiAmministrativi();
        //definiamo quick action
        quickAction = new QuickAction(getContext(), QuickAction.HORIZONTAL);
        // Ids 0 and 1 given here are the values the switch in quickActionListener dispatches on.
        quickAction.addActionItem(new ActionItem(0, getString(R.string.edit), getContext().getDrawable(R.drawable.ic_edit)));
        quickAction.addActionItem(new ActionItem(1, getString(R.string.delete), getContext().getDrawable(R.drawable.ic_delete)));
        quickAction.setOnActionItemClickListener(quickActionListener);
        return rootView;
    }

    private void populatesRiferimentiAmministrativi() {
        adapterDestinazioni = new AdapterDestinazioni(getContext(), destinazioni, handler);
        listView.setAdapter(adapterDestinazioni);
    }

    private boolean hasDescrizione(String descrizione) {
        // A match is any stored item whose description equals the given one ignoring case, e.g.
        // "Sede" and "SEDE"; each stored item needs a non-null description for equalsIgnoreCase to
        // be called on it.
        return Utils.findItem(destinazioni, it -> it.getDescrizione().equalsIgnoreCase(descrizione)) >= 0;
    }

    /**
     * Entry point for callers outside the fragment: it silently drops an item whose description is
     * already present, and it needs onCreateView to have built the adapter first.
     */
    public void addItem(Destinazione dest) {
        if (hasDescrizione(dest.getDescrizione()))
            return;
        adapterDestinazioni.addItem(dest);
    }

    private final QuickAction.OnActionItemClickListener quickActionListener = (quickAction, pos, actionId) -> {
        switch (actionId) {
            case 0: {
                // The dialog gets the selected item plus the full list; on dismiss the whole
                // adapter is refreshed rather than one row, whatever the dialog changed.
                NewOrEditDestinazioneDialog dialog = new NewOrEditDestinazioneDialog(getContext(), adapterDestinazioni.getItemSelectd(), destinazioni);
                dialog.setOnDismissListener(dialogInterface -> adapterDestinazioni.notifyDataSetChanged());
                dialog.show();
                break;
            }
            case 1: {
                // An id of 0 skips the database check; any other id must pass
                // checkCanDeleteDestinazione, otherwise the user only sees a warning and nothing
                // is removed.
                if (adapterDestinazioni.getItemSelectd().getId() != 0 && !dbHandler.checkCanDeleteDestinazione(adapterDestinazioni.getItemSelectd().getId())) {
                    MessageController.generateMessage(getContext(), DialogType.WARNING, getString(R.string.cantDeleteDest));
                    return;
                }
                ConfirmDialog dialog = new ConfirmDialog(getContext(), getString(R.string.warning), getString(R.string.deleteDest));
                // Removal goes through the adapter's current selection and happens only on the
                // positive button; cancel does nothing.
                dialog.setPositiveButton(R.string.yesnext, view -> adapterDestinazioni.removeSelect());
                dialog.setNegativeButton(R.string.cancel, null);
                dialog.show();
                break;
            }
        }
    };

    private final View.OnClickListener handler = view ->
        quickAction.show(view);

    private final View.OnClickListener clickListener = view -> {
        if (view.getId() == R.id.fab_plus) {
            // Unlike addItem, this path appends the dialog result without the
            // duplicate-description check; a dismiss that leaves getDest null adds nothing.
            NewOrEditDestinazioneDialog dialog = new NewOrEditDestinazioneDialog(getContext(), destinazioni);
            dialog.setOnDismissListener(dialogInterface -> {
                if (dialog.getDest() != null)
                    adapterDestinazioni.addItem(dialog.getDest());
            });
            dialog.show();
        }
    };

}
