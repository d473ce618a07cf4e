/*
 * Builds a full-screen grid for editing product prices across all price lists, logging when it
 * opens and closes with the cashier's id and name. A background loader fills a map from each
 * product to its prices keyed in a SparseArray, together with the list names. When it finishes it
 * builds the sortable header and the table adapter. Typing in the search box filters the rows
 * through that adapter. Tapping a price cell opens a calculator, and a changed amount is inserted
 * as a new price row and shown in place.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.AdapterTableListini;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.gui.RecyclerHeaderCollumView;
import it.obvedor.wycash.loggers.ListiniLogger;
import it.obvedor.wycash.models.products.PrezzoListino;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.users.Cassiere;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

public class ManutenzioneListiniDialog extends BasicDialog {

    private final DBHandler dbHandler;
    private final Cassiere cassiere;
    private RecyclerHeaderCollumView recyclerHeaderCollumView;
    private AdapterTableListini adapterTableListini;
    private AppCompatEditText edtSearch;


    public ManutenzioneListiniDialog(Context context, Cassiere cassiere) {
        super(context);
        dbHandler = DBHandler.getInstance(context);
        this.cassiere = cassiere;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_manutenzione_listini);
        // Start worker load data
        new Handler().postDelayed(() -> new LoaderWorker(getMContext()).execute(), 200);
        // Edit Text Search
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Until the loader has built the adapter, changes to the search text are ignored.
                if (adapterTableListini == null) {
                    return;
                }
                // Matching is case-insensitive because both sides are upper-cased. For example
                // "pan" matches code "PAN01" or description "Panino" as a substring.
                String search = charSequence.toString().toUpperCase();
                adapterTableListini.filterItems(prodotto -> prodotto.getCodice().toUpperCase().contains(search) ||
                        prodotto.getDescCategoria().toUpperCase().contains(search) ||
                        prodotto.getDescrizione().toUpperCase().contains(search));
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        ListiniLogger.getInstance(getMContext()).writeLog("Cassiere " + cassiere.getId() + " - " + cassiere.getNominativo() + " APERTA MANUTEZIONE LISTINI GRIGLIA");
    }

    @Override
    protected void bindView() {
        recyclerHeaderCollumView = findViewById(R.id.tableListini);
        edtSearch = findViewById(R.id.edtSearch);
        findViewById(R.id.close).setOnClickListener(v -> dismiss());
    }

    @Override
    public void onStart() {
        super.onStart();
        // getWindow can be null. When it is not, the dialog fills the screen, keeps the soft
        // keyboard hidden and draws on a transparent background.
        if (getWindow() != null) {
            getWindow().setWindowAnimations(R.style.Animations_PopUpMenu_Reflect);
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
    }

    @Override
    public void dismiss() {
        // The closing log entry is written after the dismissal itself.
        super.dismiss();
        ListiniLogger.getInstance(getContext()).writeLog("Cassiere " + cassiere.getId() + " - " + cassiere.getNominativo() + " CHIUSA MANUTEZIONE LISTINI GRIGLIA");
    }

    class LoaderWorker extends AsyncTask<Void, Void, Void> {

        private final Context context;
        /**
         * Filled in place by getManutenzioneListini on the background thread. It is read only in
         * onPostExecute, once doInBackground has returned.
         */
        private final HashMap<Prodotto, SparseArray<PrezzoListino>> prodottoSparseArrayHashMap;
        private CustomProgressDialog pd;
        private ArrayList<String> listinos;

        public LoaderWorker(Context context) {
            this.context = context;
            prodottoSparseArrayHashMap = new HashMap<>();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Init Progress Dialog
            pd = new CustomProgressDialog(context);
            pd.setTitle("Attendere");
            pd.setMessage("Caricamento listini in corso");
            pd.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (pd != null) {
                pd.dismiss();
            }

            View testata = createTestaView();
            // The list names gathered by the loader are passed to setTestata alongside the
            // inflated header.
            recyclerHeaderCollumView.setTestata(testata, listinos, 135);
            adapterTableListini = new AdapterTableListini(getContext(), prodottoSparseArrayHashMap, view -> {
                // Recupero il prezzo
                PrezzoListino prezzoListino = ((PrezzoListino) view.getTag());
                if (prezzoListino != null) {
                    // Apro il calcolatore con il prezzo da modificare
                    CalculatorDialog calculatorDialog = new CalculatorDialog(getContext(), prezzoListino.getImporto());
                    calculatorDialog.setOnDismissListener(dialogInterface -> {
                        // The database is written only when the calculator reports a change and
                        // the amount actually differs. For example, reopening 2.50 and confirming
                        // 2.50 writes nothing.
                        if (calculatorDialog.isModified() && calculatorDialog.getImporto() != prezzoListino.getImporto()) {
                            // Aggiorno il prezzo su db
                            long lastInsertedPriceList = dbHandler.insertPriceListino(prezzoListino.getId(), prezzoListino.getIdListino(), prezzoListino.getIdProdotto(), calculatorDialog.getImporto());
                            if (lastInsertedPriceList > 0) {
                                // Log
                                ListiniLogger.getInstance(getContext()).writeLog("Cassiere " + cassiere.getId() + " - " + cassiere.getNominativo() + " MODIFICATO PREZZO | IdProdotto : " + prezzoListino.getIdProdotto() + " - IdListino : " + prezzoListino.getIdListino() + " - Importo : " + prezzoListino.getImporto() + " -> " + calculatorDialog.getImporto());
                                // Prezzo modificato
                                prezzoListino.setImporto(calculatorDialog.getImporto());
                                prezzoListino.setId(lastInsertedPriceList);
                                prezzoListino.setEdited(true);
                                adapterTableListini.notifyDataSetChanged();
                            }
                        }
                    });
                    calculatorDialog.show();
                }
            });
            recyclerHeaderCollumView.setAdapter(adapterTableListini);
        }

        private View createTestaView() {
            View testataListini = LayoutInflater.from(getContext()).inflate(R.layout.item_testata_listini, null);
            AppCompatTextView txtCodice, txtDescProdotto, txtDescRaggruppamento;
            txtCodice = testataListini.findViewById(R.id.txtCodice);
            txtDescProdotto = testataListini.findViewById(R.id.txtDescProdotto);
            txtDescRaggruppamento = testataListini.findViewById(R.id.txtDescRaggruppamento);

            // A tap on a header that is not selected deselects all three headers and selects this
            // one. It then calls performClick, which runs this listener again through the selected
            // branch, so a single tap both selects and sorts. Each further tap toggles activated,
            // which flips the order.
            View.OnClickListener onClickListener = view -> {
                if (!view.isSelected()) {
                    txtCodice.setSelected(false);
                    txtDescProdotto.setSelected(false);
                    txtDescRaggruppamento.setSelected(false);
                    view.setSelected(true);
                    view.performClick();
                } else {
                    view.setActivated(!view.isActivated());
                    Comparator<Prodotto> compartor;
                    switch (view.getId()) {
                        case R.id.txtDescRaggruppamento:
                            // Each comparator reads view.isActivated() at every comparison:
                            // activated sorts ascending (first against second), and not activated
                            // sorts descending.
                            compartor = (prodotto1, prodotto2) -> view.isActivated() ? prodotto1.getDescCategoria().compareTo(prodotto2.getDescCategoria()) : prodotto2.getDescCategoria().compareTo(prodotto1.getDescCategoria());
                            break;
                        case R.id.txtDescProdotto:
                            compartor = (prodotto1, prodotto2) -> view.isActivated() ? prodotto1.getDescrizione().compareTo(prodotto2.getDescrizione()) : prodotto2.getDescrizione().compareTo(prodotto1.getDescrizione());
                            break;
                        // The default case covers the code header, the only other view wired to
                        // this listener.
                        default:
                            compartor = (prodotto1, prodotto2) -> view.isActivated() ? prodotto1.getCodice().compareTo(prodotto2.getCodice()) : prodotto2.getCodice().compareTo(prodotto1.getCodice());

                    }
                    if (adapterTableListini != null) {
                        adapterTableListini.orderby(compartor);
                    }
                }
            };
            txtCodice.setOnClickListener(onClickListener);
            txtDescProdotto.setOnClickListener(onClickListener);
            txtDescRaggruppamento.setOnClickListener(onClickListener);

            // All three headers get the same order drawable on their left side.
            txtCodice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_order, 0, 0, 0);
            txtDescProdotto.setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_order, 0, 0, 0);
            txtDescRaggruppamento.setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_order, 0, 0, 0);

            // The three header cells are given a fixed height of 50 dp, converted to pixels.
            txtCodice.getLayoutParams().height = Utils.dpToPx(50);
            txtDescRaggruppamento.getLayoutParams().height = Utils.dpToPx(50);
            txtDescProdotto.getLayoutParams().height = Utils.dpToPx(50);

            return testataListini;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs off the UI thread. The call fills prodottoSparseArrayHashMap and returns the
            // list names used for the header.
            listinos = dbHandler.getManutenzioneListini(prodottoSparseArrayHashMap);
            return null;
        }
    }
}
