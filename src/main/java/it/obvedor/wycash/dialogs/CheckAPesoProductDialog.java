/*
 * Lets the cashier review the table movements whose product isPesoProduct reports true, re-edit
 * them one by one, and save the edits. The caller's movements are kept as given, and a task
 * started shortly after creation filters them off the main thread and fills the list. Tapping a
 * row opens ProductEditPesoImportDialog. An edit made there marks the row and sets the shared
 * isEdited flag, which makes Confirm write every listed movement back to the database. After
 * dismissal, isClose() and isEdited() tell the caller how the dialog ended.
 */
package it.obvedor.wycash.dialogs;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.CheckAPesoProductAdapter;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.interfaces.tavolo.ITavolo;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.products.productfiltres.GetById;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.users.Cassiere;

import java.util.ArrayList;

public class CheckAPesoProductDialog extends BasicDialog {

    private DBHandler dbHandler;
    private final Cassiere cassiere;
    private RecyclerView listView;
    /**
     * Confirm writes back the whole current movimenti list, not only the rows marked edited.
     * isEdited can only become true after loading has replaced movimenti with the filtered list.
     * close is cleared so the caller can tell Confirm apart from the close button.
     */
    final View.OnClickListener handler = v -> {
        int id = v.getId();
        if (id == R.id.btConferma) {
            if (this.isEdited) {
                for (MovimentoRisto m : this.movimenti) {
                    dbHandler.updateMovimentoRistoById(m);
                }
            }
            close = false;
            dismiss();
        } else if (id == R.id.close) {
            dismiss();
        }
    };

    /**
     * Set to true in onCreate and cleared only by Confirm, so it stays true when the dialog ends
     * through the close button or any other dismissal.
     */
    private boolean close;

    private CheckAPesoProductAdapter productAdapter;
    /**
     * Starts as the caller's list and is replaced by the filtered list once loading finds at least
     * one match. If nothing matches, it keeps the caller's list and no adapter is set.
     */
    private ArrayList<MovimentoRisto> movimenti;
    private final ITavolo iTavolo;
    private boolean isEdited;

    public CheckAPesoProductDialog(ITavolo iTavolo, Cassiere cassiere, ArrayList<MovimentoRisto> movimenti) {
        super(iTavolo.getMContext());
        this.dbHandler = DBHandler.getInstance(iTavolo.getMContext());
        this.cassiere = cassiere;
        this.iTavolo = iTavolo;
        this.movimenti = movimenti;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_check_a_peso);
        listView.setLayoutManager(new LinearLayoutManager(getMContext()));
        listView.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        close = true;
        // Loading starts 200 ms after creation, and the list stays empty until the task finishes.
        new Handler().postDelayed(() -> new LoaderMovimenti(iTavolo).execute(), 200);
    }

    @Override
    protected void bindView() {
        listView = findViewById(R.id.list);
        findViewById(R.id.btConferma).setOnClickListener(handler);
        findViewById(R.id.close).setOnClickListener(handler);
    }

    public boolean isClose() {
        return close;
    }

    public boolean isEdited() {
        return isEdited;
    }

    private class LoaderMovimenti extends AsyncTask<Void, Void, Boolean> {

        private final ITavolo iTavolo;
        private final ArrayList<MovimentoRisto> movOnlyPeso;

        public LoaderMovimenti(ITavolo iTavolo) {
            this.iTavolo = iTavolo;
            movOnlyPeso = new ArrayList<>();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            for (MovimentoRisto movimento : movimenti) {
                // A row is kept only if it is a sale row (isRowVendita) and isPesoProduct accepts
                // its product. These database lookups run here, off the main thread.
                if (dbHandler.isPesoProduct(movimento.getIdProdotto()) && movimento.isRowVendita()) {
                    movOnlyPeso.add(movimento);
                }
            }
            // false leaves the dialog without an adapter and leaves movimenti untouched.
            return !movOnlyPeso.isEmpty();
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (success) {
                movimenti = movOnlyPeso;
                // The table is read from the first filtered row, which exists because success was
                // true. Every edit dialog opened from this list shares it.
                Tavolo tavolo = dbHandler.getTavoloById(movimenti.get(0).getIdTavolo());
                productAdapter = new CheckAPesoProductAdapter(movimenti, v -> {
                    // The view tag carries the adapter position. It fetches the movement here and
                    // refreshes the same row when the edit dialog closes.
                    MovimentoRisto movimentoRisto = productAdapter.getItem((int) v.getTag());
                    ProductEditPesoImportDialog dialog =
                            new ProductEditPesoImportDialog(iTavolo, cassiere, movimentoRisto,
                                    dbHandler.getProduct(new GetById(movimentoRisto.getIdProdotto())), tavolo, false);
                    dialog.setOnDismissListener(dialog1 -> {
                        // Only an edit reported by the child dialog marks the row active and arms
                        // the database write on Confirm.
                        if (dialog.isEdited()) {
                            productAdapter.addItemActive((int) v.getTag());
                            productAdapter.notifyItemChanged((int) v.getTag());
                            isEdited = true;
                        }
                    });
                    dialog.show();
                });
                listView.setAdapter(productAdapter);
            }
        }
    }
}
