/*
 * Lets a cashier pick one product from a searchable list and returns it through
 * getSelectedProdotto. getCheck exposes a check box that is shown only when comeFromMenu is set.
 * Text edits are debounced with a Handler and first narrow the current adapter through its filter.
 * When a filter pass ends with under 10 rows for non-empty text, or the text is empty,
 * afterFilterFinish starts a SearchArticleLoader that queries the database off the UI thread and
 * installs a new adapter. Each launch cancels the previous loader, so only the latest query can
 * fill the list.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.SearchCustomAdapter;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.OrderProductType;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.productfiltres.GetByCodArtBarcodeOrder;
import it.obvedor.wycash.models.products.productfiltres.ProductFilter;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

/**
 * The adapter calls back into this dialog when a row is chosen and when each filter pass ends.
 */
public class SearchProductsDialog extends BasicDialog implements SearchCustomAdapter.ProdottoAdapterListener {

    private final Cassiere cassiere;
    private final int idListino;
    /**
     * When true, the check box is shown and the database search uses PER_MENU instead of
     * ANCHE_TABACCHI.
     */
    private final boolean comeFromMenu;
    private final DBHandler dbHandler;

    private SearchCustomAdapter mAdapter;

    private AppCompatEditText editSearchString;
    private AppCompatCheckBox check;
    private SwipeRefreshLayout swiperefresh;
    private RecyclerView listviewSearch;
    private AppCompatTextView labNoResult;
    private ImageButton searchAnnulla, searchSeleziona;
    /**
     * Null until a row is picked, and set back to null by the cancel button, so a null value after
     * the dialog closes means nothing was chosen.
     */
    private Prodotto prodottoSelected;
    final Handler handler;
    /**
     * Debounce interval in milliseconds between the last text edit and the filter pass.
     */
    long delay = 300;
    long last_text_edit = 0;
    /**
     * Keeps the running database query so that a newer search can cancel it.
     */
    private SearchArticleLoader searchArticleLoader;

    public SearchProductsDialog(Context mContext, Cassiere cassiere, int idListino, boolean comeFromMenu) {
        super(mContext);

        this.cassiere = cassiere;
        this.idListino = idListino;
        this.comeFromMenu = comeFromMenu;
        this.dbHandler = DBHandler.getInstance(mContext);
        this.handler = new Handler();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_search);

        if(comeFromMenu) {
            check.setVisibility(View.VISIBLE);
        }

        editSearchString.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count,
                                          int after) {
                listviewSearch.setScrollY(0);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Each keystroke removes the pending check and afterTextChanged posts it again, so
                // filtering runs only after typing pauses for delay ms. For example, three letters
                // typed 100 ms apart give one filter pass, 300 ms after the third.
                handler.removeCallbacks(input_finish_checker);

            }

            @Override
            public void afterTextChanged(Editable s) {
                last_text_edit = System.currentTimeMillis();
                handler.postDelayed(input_finish_checker, delay);
            }
        });

        View.OnClickListener listener = view -> {
            switch (view.getId()) {
                case R.id.searchSeleziona:
                    // Confirm closes the dialog only when a row is selected; otherwise it shows an
                    // info message and the dialog stays open.
                    if (prodottoSelected != null) {
                        dismiss();
                    } else {
                        MessageController.generateMessage(getMContext(), cassiere, DialogType.INFO, "Selezionare un prodotto dalla lista!", null);
                    }
                    break;
                case R.id.searchAnnulla:
                    // Clearing the selection before dismissing lets callers see that the dialog
                    // was cancelled.
                    prodottoSelected = null;
                    dismiss();
                    break;
            }
        };

        searchSeleziona.setOnClickListener(listener);
        searchAnnulla.setOnClickListener(listener);

        // The text watcher registered above uses this list only once the text changes, which is
        // after this assignment has run.
        listviewSearch = findViewById(R.id.listviewSearch);
        listviewSearch.setLayoutManager(new LinearLayoutManager(getMContext(), LinearLayoutManager.VERTICAL, false));
        listviewSearch.addItemDecoration(new DividerItemDecoration(getMContext(), LinearLayoutManager.VERTICAL));

        swiperefresh.setEnabled(false);

        // Runs a first database search with whatever text the field holds, 100 ms after creation;
        // an empty field loads at most 100 products.
        new Handler().postDelayed(() -> launcSearch(editSearchString.getText().toString().trim()), 100);
    }

    @Override
    protected void bindView() {
        editSearchString = findViewById(R.id.productToSearch);
        labNoResult = findViewById(R.id.txtNoResult);
        swiperefresh = findViewById(R.id.swiperefresh);
        check = findViewById(R.id.check);
        searchAnnulla = findViewById(R.id.searchAnnulla);
        searchSeleziona = findViewById(R.id.searchSeleziona);
    }

    private void launcSearch(String searchString) {
        if (searchArticleLoader != null) {
            // Cancelling the previous loader stops an older, slower query from replacing newer
            // results.
            searchArticleLoader.cancel(true);
        }

        searchArticleLoader = new SearchArticleLoader(getMContext(), searchString);
        searchArticleLoader.execute();
    }

    private final Runnable input_finish_checker = () -> {
        if (System.currentTimeMillis() > (last_text_edit + delay - 500)) {
            // There is no adapter until the first loader has finished, so a filter pass before
            // that does nothing.
            if (mAdapter != null && mAdapter.getFilter() != null)
                mAdapter.getFilter().filter(editSearchString.getText());
        }
    };

    @Override
    public void onProdottoSelected(Prodotto p) {
        prodottoSelected = p;
    }

    @Override
    public void afterFilterFinish(CharSequence s) {
        // Falls back to the database when local filtering leaves too few rows. For example,
        // filtering "ab" down to 4 rows runs a new query for "ab", while 25 rows does not. Empty
        // text always reloads the capped default list.
        if ((mAdapter.getItemCount() < 10 && !s.toString().isEmpty()) || s.toString().isEmpty())
            new Handler().postDelayed(() -> launcSearch(s.toString().trim()), 100);
    }

    public boolean getCheck() {
        return check.isChecked();
    }

    public Prodotto getSelectedProdotto() {
        return prodottoSelected;
    }

    private class SearchArticleLoader extends AsyncTask<Void, Boolean, Boolean> {
        private final Context mContext;
        private ArrayList<Prodotto> prodotti;
        private final String searchString;

        public SearchArticleLoader(Context mContext, String searchString) {
            this.mContext = mContext;
            this.searchString = searchString;
        }

        @Override
        protected void onPreExecute() {
            swiperefresh.setRefreshing(true);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                GetByCodArtBarcodeOrder filter = new GetByCodArtBarcodeOrder(searchString, 0, OrderProductType.CODICE_ASC, true, comeFromMenu ? ProductFilter.SearchTipo.PER_MENU : ProductFilter.SearchTipo.ANCHE_TABACCHI, false, true, idListino);
                // With an empty search string the query is capped at 100 rows.
                if (searchString.isEmpty()) {
                    filter.setLimit(100);
                }
                prodotti = dbHandler.getProducts(filter);

                // A task cancelled by a newer launch reports false, so its rows are never shown.
                if (this.isCancelled()) {
                    return false;
                }
                return prodotti != null;
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // Each successful query builds a new adapter rather than updating the old one.
                // This dialog is its listener, and idListino > 0 is passed as a flag.
                mAdapter = new SearchCustomAdapter(mContext, prodotti, SearchProductsDialog.this, idListino > 0);
                listviewSearch.setAdapter(mAdapter);

                // An empty result hides the list and shows the no-result label; any rows reverse
                // that.
                if (mAdapter.getItemCount() == 0) {
                    swiperefresh.setVisibility(View.GONE);
                    labNoResult.setVisibility(View.VISIBLE);
                } else {
                    swiperefresh.setVisibility(View.VISIBLE);
                    labNoResult.setVisibility(View.GONE);
                }
            }
            // The spinner stops whether or not the query succeeded.
            swiperefresh.setRefreshing(false);
        }
    }
}
