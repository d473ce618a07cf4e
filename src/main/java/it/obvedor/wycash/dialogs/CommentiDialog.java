/*
 * Lets a cashier pick comments for an order row and either store them as new child rows or hand
 * them back unsaved. onCreate wires the buttons and the search box, and every search runs
 * LoadCommentiWorker, which creates or refreshes the shared commentiAdapter. On confirm in insert
 * mode, checkInsertCommenti may first split one unit off the row; then insertCommento writes one
 * row per checked comment, each built by createMovimentoCommento. In update mode nothing is
 * written: isInserted reports the confirmation and getCommentiRisto builds the unsaved rows. A
 * custom comment dialog can add extra entries to the same adapter.
 */
package it.obvedor.wycash.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.CommentiAdapter;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.risto.Commento;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

@SuppressLint("StaticFieldLeak")
public class CommentiDialog extends BasicDialog {

    private final DBHandler dbHandler;
    private final Cassiere cassiere;
    private ImageButton annulla;
    private RecyclerView lista;
    private AppCompatTextView title;
    private AppCompatButton btnInserisci, btnPersonalizzato;
    private CommentiAdapter commentiAdapter;
    /**
     * True when built with isUpdate. Confirming then only closes the dialog with inserted set, and
     * no rows are written to the database.
     */
    private final boolean notIsert;
    /**
     * Set true only on confirm in update mode and false on cancel, so it stays false after a
     * database insert.
     */
    private boolean inserted;
    private ImageButton searchbutton;
    private AppCompatEditText mySearch;
    /**
     * The row the comments attach to. It is not final because choosing to comment a single unit
     * replaces it with the split-off copy, and later createMovimentoCommento calls read that copy.
     */
    private MovimentoRisto selectedVenbanRow;

    public CommentiDialog(Context context, Cassiere cassiere, MovimentoRisto row, boolean isUpdate) {
        super(context);
        this.selectedVenbanRow = row;
        this.dbHandler = DBHandler.getInstance(context);
        this.cassiere = cassiere;
        this.notIsert = isUpdate;
    }

    /**
     * Defaults to insert mode, so confirming writes comment rows to the database.
     */
    public CommentiDialog(Context context, Cassiere cassiere, MovimentoRisto row) {
        this(context, cassiere, row, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The views used below are the ones bindView assigns, so they have to be bound once this
        // call returns.
        super.onCreate(savedInstanceState, R.layout.dialog_commenti);
        title.setText("Gestione Commenti");
        // Enter in the search box reruns the query with the typed text. Only ACTION_DOWN counts,
        // so one press searches once, and returning false leaves the key to normal handling.
        mySearch.setOnKeyListener((v, keyCode, event) -> {
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
                new LoadCommentiWorker(getMContext(), mySearch.getText().toString()).execute();
            return false;
        });
        // One listener serves all four buttons, told apart by view id.
        View.OnClickListener handler = v -> {
            switch (v.getId()) {
                case R.id.btns: {
                    new LoadCommentiWorker(getMContext(), mySearch.getText().toString()).execute();
                    break;
                }

                case R.id.commentiAnnulla: {
                    inserted = false;
                    dismiss();
                    break;
                }

                case R.id.btnInserisci: {
                    // If there is no adapter yet, because the first load has not finished or has
                    // failed, the selection counts as empty and the alert is shown.
                    ArrayList<Commento> list = commentiAdapter != null ? commentiAdapter.getCheckItems() : new ArrayList<>();
                    if (list.isEmpty()) {
                        WycashController.showAlertDialog("Selezionare almeno  commento dalla lista!", "Attenzione", getMContext(), DialogType.INFO);
                        return;
                    }
                    // Insert mode goes through checkInsertCommenti, which writes the rows and
                    // dismisses. Update mode only flags inserted, so the checked items can be read
                    // through getCommentiRisto.
                    if (!notIsert) {
                        checkInsertCommenti(list);
                    } else {
                        inserted = true;
                        dismiss();
                    }
                    break;
                }

                case R.id.btnPersonalizzato: {
                    CommentoPersonalizzatoDialog p = new CommentoPersonalizzatoDialog(getMContext(), cassiere);
                    // The custom comment is read when that dialog closes. getCommento stays null
                    // on cancel, so nothing is added then.
                    p.setOnDismissListener(dialog -> {
                        if (p.getCommento() != null && commentiAdapter != null)
                            commentiAdapter.addItem(p.getCommento());
                    });
                    p.show();
                    break;
                }
            }
        };
        annulla.setOnClickListener(handler);
        btnInserisci.setOnClickListener(handler);
        btnPersonalizzato.setOnClickListener(handler);
        searchbutton.setOnClickListener(handler);
        lista.setLayoutManager(new LinearLayoutManager(getMContext()));
        lista.setItemAnimator(new DefaultItemAnimator());
        lista.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        // Hides the soft keyboard for the search box as the dialog opens.
        InputMethodManager imm = (InputMethodManager) getMContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mySearch.getWindowToken(), 0);
        Handler h = new Handler();
        // The first load runs 100 ms after onCreate with an empty search text, on the thread that
        // created the Handler.
        h.postDelayed(() -> new LoadCommentiWorker(getMContext(), "").execute(), 100);

    }

    @Override
    protected void bindView() {
        annulla = findViewById(R.id.commentiAnnulla);
        lista = findViewById(R.id.lista);
        title = findViewById(R.id.title);
        btnPersonalizzato = findViewById(R.id.btnPersonalizzato);
        btnInserisci = findViewById(R.id.btnInserisci);
        searchbutton = findViewById(R.id.btns);
        mySearch = findViewById(R.id.mysearch);
    }

    public boolean isInserted() {
        return inserted;
    }

    /**
     * Loads the comments matching textToSearch off the UI thread and shows a progress dialog
     * meanwhile. A null result and an exception both count as failure and end in an error alert.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadCommentiWorker extends AsyncTask<Void, Boolean, Boolean> {

        private final Context mContext;
        private final String textToSearch;
        private CustomProgressDialog pd;
        private ArrayList<Commento> commenti;

        public LoadCommentiWorker(Context ctx, String textToSearch) {
            this.mContext = ctx;
            this.textToSearch = textToSearch;

        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle("Attendere");
            pd.setMessage("Caricamento Commenti in corso...");
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... args) {
            try {
                commenti = dbHandler.getAllCommenti(textToSearch);
                return commenti != null;
            } catch (Exception exRe) {
                DebugLogger.getInstance().writeException(exRe);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (pd.isShowing())
                pd.dismiss();
            if (!result) {
                WycashController.showAlertDialog("Si è verificato un errore. Riprovare.", "Attenzione", mContext, DialogType.ERROR);
            } else {
                // Only the first successful load creates the adapter and its delete listener.
                // Later searches just replace its items.
                if (commentiAdapter != null) {
                    commentiAdapter.updateItems(commenti);
                } else {
                    // Row clicks arrive with the row position as the view tag. After confirmation
                    // the comment is deleted from the database, and it leaves the list only when
                    // the delete returns 0.
                    View.OnClickListener click = v -> {
                        Commento current = commentiAdapter.getItem((Integer) v.getTag());
                        ConfirmDialog confirmDialog = new ConfirmDialog(mContext, "Attenzione", "Vuoi eliminare il commento personalizzato?");
                        confirmDialog.setPositiveButton("Conferma", v1 -> {
                            if (dbHandler.deleteCommentoPersonalizzato(current.getId()) == 0) {
                                commentiAdapter.removeItem(current);
                            }
                        });
                        confirmDialog.setNegativeButton("Annulla", null);
                        confirmDialog.show();

                    };
                    commentiAdapter = new CommentiAdapter(mContext, commenti, click);
                    lista.setAdapter(commentiAdapter);
                }
            }
        }
    }

    /**
     * Writes one comment row per checked item, in list order, and stops at the first insert that
     * returns an id of 0 or less. Rows written before that stay, and the caller still dismisses
     * the dialog.
     */
    private void insertCommento(ArrayList<Commento> list) {
        for (Commento commentoRow : list) {
            MovimentoRisto mov = createMovimentoCommento(commentoRow.getDescrizione());
            long id = dbHandler.newMovimentoRisto(mov);
            if (id <= 0) {
                MessageController.generateMessage(getMContext(), cassiere, DialogType.ERROR, "Errore durante l'inserimento la varinate.Riprovare", null);
                break;
            }
        }
    }

    // With a whole quantity above one, ask whether the comments go to every unit or to a single split-off unit
    private void checkInsertCommenti(ArrayList<Commento> list) {
        // qty % 1 == 0 tests for a whole number. For example, 3.0 asks the question, while 2.5 or
        // 1.0 go straight to insertCommento on the current row.
        if (selectedVenbanRow.getQty() > 1 && selectedVenbanRow.getQty() % 1 == 0) {
            ConfirmDialog confirmDialog = new ConfirmDialog(getMContext(), "Inserimento commenti", "Associo i commenti a tutti i prodotti ?");
            confirmDialog.setPositiveButton("Si", v -> {
                insertCommento(list);
                this.dismiss();
            });
            confirmDialog.setNegativeButton("No", v -> {
                // Asks the database to split the row, passing quantity 1.0, and makes the returned
                // row the target, so the comments take its id and quantity. If the returned id is
                // 0 or less, nothing is inserted and this dialog stays open.
                long idToFilter = dbHandler.copyMovRistoAndRemoveqta(selectedVenbanRow.getId(), 1.0, 0);
                if (idToFilter > 0) {
                    selectedVenbanRow = dbHandler.getMovimentoRistoById(idToFilter);
                    insertCommento(list);
                    this.dismiss();
                }
            });
            confirmDialog.show();
        } else {
            insertCommento(list);
            this.dismiss();
        }
    }

    /**
     * Builds, without saving, one row per checked comment against the current target row. Returns
     * an empty list when no adapter exists yet.
     */
    public ArrayList<MovimentoRisto> getCommentiRisto() {
        ArrayList<Commento> commentos = commentiAdapter != null ? commentiAdapter.getCheckItems() : new ArrayList<>();
        ArrayList<MovimentoRisto> list = new ArrayList<>();
        for (Commento commentoRow : commentos) {
            MovimentoRisto curr = createMovimentoCommento(commentoRow.getDescrizione());
            list.add(curr);
        }
        return list;
    }

    /**
     * Builds a comment row of type "C" whose description is the comment text. The product, VAT,
     * price list, table, room, bill and shift ids and the quantity come from the target row, and
     * the target's own id is passed as a reference. The cashier id is set, all amounts are zero
     * and both dates are today.
     */
    private MovimentoRisto createMovimentoCommento(String commentoRow) {
        return new MovimentoRisto(selectedVenbanRow.getIdProdotto(),
                selectedVenbanRow.getIdIva(),
                selectedVenbanRow.getIdListino(),
                cassiere.getId(),
                0,
                selectedVenbanRow.getId(),
                0,
                selectedVenbanRow.getIdTavolo(),
                selectedVenbanRow.getIdSala(),
                "C",
                commentoRow,
                "",
                0.0,
                selectedVenbanRow.getQty(),
                0.0, 0.0, 0.0,
                DateController.internToday(),
                DateController.internToday(),
                "",
                selectedVenbanRow.getnConto(),
                selectedVenbanRow.getnTurno(),
                1,
                "",
                0,
                "",
                0,
                0L,
                0);
    }

}
