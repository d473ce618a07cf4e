/*
 * Shows the RiferimentoAmministrativo list passed to the constructor and lets the user add, edit
 * and delete entries through dialogs. A single click listener serves both the floating button and
 * the rows, which the adapter receives. The button opens an empty create dialog, and any other
 * view gets a freshly built edit/delete quick action anchored on it. The action listener then
 * works on the adapter's selected entry: it refreshes the adapter after an edit and removes the
 * entry once the user confirms.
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
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.customer.AdapterRiferimentiAmministrativi;
import it.obvedor.wycash.dialogs.anagrafica.customer.NewOrEditRiferimentoAmministrativoDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.models.customer.RiferimentoAmministrativo;

import java.util.ArrayList;

public class TabCustomerRiferimentiAmministrativi extends Fragment {

    /**
     * Caller's list, also passed to the adapter and the dialogs and returned as-is by
     * getRiferimenti.
     */
    private ArrayList<RiferimentoAmministrativo> riferimenti;
    private RecyclerView listView;
    private AdapterRiferimentiAmministrativi adapterRiferimentiAmministrativi;

    public ArrayList<RiferimentoAmministrativo> getRiferimenti() {
        return riferimenti;
    }

    public TabCustomerRiferimentiAmministrativi(ArrayList<RiferimentoAmministrativo> riferimenti) {
        this.riferimenti = riferimenti;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tab_customer_riferimenti_amministrativi, container, false);
        FloatingActionButton fab = rootView.findViewById(R.id.fab_plus);
        listView = rootView.findViewById(R.id.listview);
        listView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        // The button shares the row listener; which branch runs is chosen by the fab_plus id check
        // inside it.
        fab.setOnClickListener(listviewItemClickListener);
        populatesRiferimentiAmministrativi();
        return rootView;
    }

    private void populatesRiferimentiAmministrativi() {
        adapterRiferimentiAmministrativi = new AdapterRiferimentiAmministrativi(getContext(), riferimenti, listviewItemClickListener);
        listView.setAdapter(adapterRiferimentiAmministrativi);
    }

    QuickAction.OnActionItemClickListener quickActionListener = (quickAction, pos, actionId) -> {
        // The selection is read once per tapped action and used for editing; deletion instead
        // calls removeSelect, which relies on the adapter's selection at confirm time.
        RiferimentoAmministrativo item = adapterRiferimentiAmministrativi.getSelected();
        switch (actionId) {
            case 0:
                // Dismissing refreshes the whole adapter regardless of outcome, so changes to the
                // entry show up without tracking which row changed.
                NewOrEditRiferimentoAmministrativoDialog dialog = new NewOrEditRiferimentoAmministrativoDialog(getContext(), item, riferimenti);
                dialog.setOnDismissListener(dialogInterface -> {
                    adapterRiferimentiAmministrativi.notifyDataSetChanged();
                });
                dialog.show();
                break;
            case 1:
                // There is no database check here, unlike destination deletion: confirming always
                // calls removeSelect.
                ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), "Attenzione", "Proseguendo il Riferimento Amministrativo selezionato verrà eliminato.\n Proseguire ?");
                confirmDialog.setPositiveButton("Si, prosegui", view -> {
                    adapterRiferimentiAmministrativi.removeSelect();
                });
                confirmDialog.setNegativeButton("Annulla", null);
                confirmDialog.show();
                break;
        }
    };

    final View.OnClickListener listviewItemClickListener = view -> {
        if (view.getId() == R.id.fab_plus) {
            // Passing null as the entry opens the dialog for a new one; only a non-null
            // getRiferimentoAmministrativo after dismiss is appended.
            NewOrEditRiferimentoAmministrativoDialog dialog = new NewOrEditRiferimentoAmministrativoDialog(getContext(), null, riferimenti);
            dialog.setOnDismissListener(dialogInterface -> {
                if (dialog.getRiferimentoAmministrativo() != null)
                    adapterRiferimentiAmministrativi.addItem(dialog.getRiferimentoAmministrativo());
            });
            dialog.show();
        } else {
            // A new QuickAction with ids 0 and 1 is built on every row tap, matching the cases in
            // quickActionListener.
            QuickAction quickAction = new QuickAction(getContext(), QuickAction.HORIZONTAL);
            quickAction.addActionItem(new ActionItem(0, "Modifica", getContext().getDrawable(R.drawable.ic_edit_w)));
            quickAction.addActionItem(new ActionItem(1, "Elimina", getContext().getDrawable(R.drawable.ic_delete)));
            quickAction.setOnActionItemClickListener(quickActionListener);
            quickAction.show(view);
        }
    };


}
