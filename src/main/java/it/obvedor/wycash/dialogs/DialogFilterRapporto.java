/*
 * Lets the user edit a FilterRapportoFinanziario in place and change nothing else. onCreate seeds
 * the hour and movement-type spinners from the filter, wires the listeners, then starts
 * WorkerFilter, which loads categories, waiters, cashiers and rooms from DBHandler off the UI
 * thread and fills the remaining spinners with the entries matching the filter's ids preselected.
 * Confirm checks the hour range, writes every selection back into the same filter object and
 * dismisses, so callers read the changed filter after the dialog closes. The categorie field is
 * shared: the background task assigns it and the confirm handler uses it to turn selected spinner
 * indices into category ids.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.adapters.MultiSelectionSpinner;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.RicercaMovimentoType;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.models.filter.FilterRapportoFinanziario;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.users.Cameriere;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.models.users.OperatoreAbstract;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.utils.TreeNode;

import java.util.ArrayList;
import java.util.List;

public class DialogFilterRapporto extends BasicDialog {
    /**
     * Current operator; its flags decide whether an operator can be chosen and whether the
     * movement-type row is shown.
     */
    private final Cassiere cassiere;
    /**
     * Read for the initial selections and mutated directly on confirm; the dialog returns no
     * separate result.
     */
    private final FilterRapportoFinanziario filterRapportoFinanziario;
    private final DBHandler dbHandler;
    private final ActivationObject ao;

    private ImageButton btClose;
    private RadioGroup rdGroupoTipo;
    private AppCompatButton btConferma;
    private AppCompatSpinner spinnerCassieri, spinnerCamerieri, spnOraDal, spnOraAl, spnSala;
    private AppCompatTextView lbCassiere;
    private LinearLayout llTipoRicercaMovimenti;
    private LinearLayout llSala;
    private MultiSelectionSpinner spinnerCat;
    private AppCompatSpinner spinnerTipoRicercaMovimenti;
    /**
     * Assigned by WorkerFilter; its order is the order of items given to spinnerCat, so a selected
     * index maps straight to an element here.
     */
    private ArrayList<TreeNode<Categoria>> categorie;

    public DialogFilterRapporto(Context context, Cassiere cassiere, FilterRapportoFinanziario rapportoFinanziario) {
        super(context);
        this.cassiere = cassiere;
        this.filterRapportoFinanziario = rapportoFinanziario;
        this.dbHandler = DBHandler.getInstance(context);
        this.ao = WycashApplication.getAo(getContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_filter_rapporto_f);
        spinnerTipoRicercaMovimenti.setAdapter(new ArrayAdapter<>(getMContext(), R.layout.item_spinner, getResources().getStringArray(R.array.spinnerTipoMovimento)));
        spinnerTipoRicercaMovimenti.setSelection(2);
        // Only the row is hidden: the spinner keeps its position and confirm still writes its type
        // into the filter.
        if (!cassiere.getFlagVisualizzaMovimentiGestionali())
            llTipoRicercaMovimenti.setVisibility(View.GONE);

        // The stored hour is used as a position while confirm parses the item text, so the two
        // agree only if the item at position h reads h, e.g. position 9 is "9".
        spnOraDal.setSelection(filterRapportoFinanziario.getOraInizio());
        spnOraAl.setSelection(filterRapportoFinanziario.getOraFine());
        // Restores the saved movement type, replacing the fixed selection made just above.
        spinnerTipoRicercaMovimenti.setSelection(getPositionRicercaMovimenti());
        View.OnClickListener onClick = view -> {
            switch (view.getId()) {
                case R.id.btClose:
                    dismiss();
                    break;
                case R.id.btConferma:
                    int oraDal = Integer.parseInt((String) spnOraDal.getSelectedItem());
                    int oraAl = Integer.parseInt((String) spnOraAl.getSelectedItem());
                    // A start hour after the end hour is rejected only for a single-day range
                    // (equal start and end strings) or when typeOfRapporto is 1; e.g. 22 to 3
                    // passes across two days but is refused within one day, and break keeps the
                    // dialog open.
                    if (oraDal > oraAl && (filterRapportoFinanziario.getTmpFine().equalsIgnoreCase(filterRapportoFinanziario.getTmpInizio()) || filterRapportoFinanziario.getTypeOfRapporto() == 1)) {
                        MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "Errore nell'inserimento dell'ora", null);
                        break;
                    }
                    // Without this flag the operator ids are left untouched, so the filter keeps
                    // whatever ids it already had.
                    if (cassiere.getFlagRapportoPerCassieri()) {
                        filterRapportoFinanziario.setIdCassiere(((OperatoreAbstract) spinnerCassieri.getSelectedItem()).getId());
                        // The waiter spinner can have an empty adapter (its list is replaced by an
                        // empty one in some branches), giving a null selection.
                        if (spinnerCamerieri.getSelectedItem() != null)
                            filterRapportoFinanziario.setIdCameriere(((OperatoreAbstract) spinnerCamerieri.getSelectedItem()).getId());
                    }
                    // After loading, the room list always has at least the three entries added in
                    // onPostExecute, with ids 0, -1 and -2.
                    filterRapportoFinanziario.setIdSala(((Sala) spnSala.getSelectedItem()).getId());
                    filterRapportoFinanziario.setOraInizio(oraDal);
                    filterRapportoFinanziario.setOraFine(oraAl);
                    filterRapportoFinanziario.setTipoSearchMovimento(getTypeRicercaMovimenti());

                    final List<Integer> catIds = new ArrayList<>();
                    // Indices are positions in listCat, which is built in the same order as
                    // categorie.
                    for (Integer index : spinnerCat.getSelectedIndicies()) {
                        catIds.add(categorie.get(index).getValue().getId());
                    }
                    filterRapportoFinanziario.setIdCategorie(catIds);
                    dismiss();
                    break;
            }
        };
        btClose.setOnClickListener(onClick);
        btConferma.setOnClickListener(onClick);
        // Choosing a specific cashier resets the waiter spinner to position 0 ("Tutti"), and the
        // listener below does the reverse, so at most one of the two holds a specific operator.
        spinnerCassieri.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0)
                    spinnerCamerieri.setSelection(0, true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //Lasciare vuoto
            }
        });
        spinnerCamerieri.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0)
                    spinnerCassieri.setSelection(0, true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //Lasciare vuoto
            }
        });
        // Shows one operator spinner and resets the hidden one to position 0, so a hidden choice
        // cannot reach the filter; ignored when the operator may not filter by operator.
        rdGroupoTipo.setOnCheckedChangeListener((radioGroup, i) -> {
            if (!cassiere.getFlagRapportoPerCassieri())
                return;
            switch (i) {
                case R.id.rdCamerieri:
                    spinnerCamerieri.setVisibility(View.VISIBLE);
                    spinnerCassieri.setVisibility(View.GONE);
                    spinnerCassieri.setSelection(0, true);
                    return;
                case R.id.rdCassieri:
                    spinnerCamerieri.setVisibility(View.GONE);
                    spinnerCamerieri.setSelection(0, true);
                    spinnerCassieri.setVisibility(View.VISIBLE);
                    return;
            }
        });
        // The listener is set before this call, so checking here also sets the spinner visibility
        // for the saved choice.
        if (filterRapportoFinanziario.getIdCameriere() > 0)
            rdGroupoTipo.check(R.id.rdCamerieri);
        else
            rdGroupoTipo.check(R.id.rdCassieri);

        (new WorkerFilter(getMContext())).execute();
    }

    @Override
    protected void bindView() {
        spinnerCat = findViewById(R.id.spnCategorie);
        spinnerCassieri = findViewById(R.id.spinnerCassiere);
        spinnerCamerieri = findViewById(R.id.spinnerCameriere);
        btClose = findViewById(R.id.btClose);
        rdGroupoTipo = findViewById(R.id.rdGroupoTipo);
        btConferma = findViewById(R.id.btConferma);
        spinnerTipoRicercaMovimenti = findViewById(R.id.spinnerRicercaTIpo);
        llTipoRicercaMovimenti = findViewById(R.id.llSpinnerTipoRicerca);
        spnOraAl = findViewById(R.id.spnOraAl);
        spnOraDal = findViewById(R.id.spnOraDal);
        spnSala = findViewById(R.id.spinnerSala);
        llSala = findViewById(R.id.llSalaSearch);
        lbCassiere = findViewById(R.id.lbCassiere);
    }

    /**
     * Position mapping 0 TUTTI, 1 MOVIMENTOGESTIONALE, 2 SCONTRINO; it must stay the inverse of
     * getPositionRicercaMovimenti and match the order of R.array.spinnerTipoMovimento.
     */
    private RicercaMovimentoType getTypeRicercaMovimenti() {
        switch (spinnerTipoRicercaMovimenti.getSelectedItemPosition()) {
            case 1:
                return RicercaMovimentoType.MOVIMENTOGESTIONALE;
            case 2:
                return RicercaMovimentoType.SCONTRINO;
            default:
                return RicercaMovimentoType.TUTTI;
        }
    }

    private int getPositionRicercaMovimenti() {
        switch (filterRapportoFinanziario.getTipoSearchMovimento()) {
            case TUTTI:
                return 0;
            case MOVIMENTOGESTIONALE:
                return 1;
            case SCONTRINO:
                return 2;
        }
        // Fallback to position 0 (TUTTI) for any value the switch does not handle.
        return 0;
    }

    /**
     * Loads the lists in doInBackground and touches views only in onPostExecute, which runs on the
     * UI thread.
     */
    private class WorkerFilter extends AsyncTask<Void, Void, Boolean> {
        private ArrayList<Cassiere> cassieres;
        private ArrayList<Cameriere> camerieres;
        private ArrayList<Sala> sale;
        private CustomProgressDialog pd;
        private final Context mContext;

        public WorkerFilter(Context context) {
            this.mContext = context;
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog is shown before the database work starts and is cancelled first
            // in onPostExecute.
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.rf39);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                categorie = dbHandler.getCategorie().toOnlyLeafList();
                camerieres = dbHandler.getAllCamerieri();
                cassieres = dbHandler.getCassieri();
                sale = dbHandler.getAllSale(false);
                // An empty category list counts as failure, just like an exception, which is
                // logged; either way onPostExecute shows the error and closes the dialog.
                return !categorie.isEmpty();
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (pd != null && pd.isShowing())
                pd.cancel();
            if (success) {
                int selectedCassiere = 0;
                int selectedCameriere = 0;
                // The "Tutti" entries go at position 0, which the spinner listeners and the radio
                // handler use as the reset value; the cashier one has id 0.
                cassieres.add(0, new Cassiere(0, "Tutti"));
                camerieres.add(0, new Cameriere("Tutti"));
                sale.add(0, new Sala(0, "Tutti", Sala.TypeSala.BANCO));
                // Synthetic rooms with ids -1 and -2 are inserted after "Tutti" at fixed positions
                // 1 and 2, ahead of the rooms loaded from the database.
                sale.add(1, new Sala(-1, "Banco", Sala.TypeSala.BANCO));
                sale.add(2, new Sala(-2, "Asporto", Sala.TypeSala.ASPORTO));
                spinnerCamerieri.setVisibility(View.GONE);

                if (cassiere.getFlagRapportoPerCassieri()) {
                    // Unless the activation is both pro and ristorazione, the waiter list is
                    // emptied and the radio group hidden, leaving only the cashier spinner.
                    if (!(ao.isPro() && ao.isRistorazione())) {
                        camerieres = new ArrayList<>();
                        lbCassiere.setText("Seleziona Operatore");
                        lbCassiere.setVisibility(View.VISIBLE);
                        rdGroupoTipo.setVisibility(View.GONE);
                        spinnerCassieri.setVisibility(View.VISIBLE);
                    } else {
                        lbCassiere.setVisibility(View.GONE);
                        // In pro ristorazione mode the waiter spinner follows the radio choice
                        // made in onCreate.
                        spinnerCamerieri.setVisibility(rdGroupoTipo.getCheckedRadioButtonId() == R.id.rdCamerieri ? View.VISIBLE : View.GONE);
                    }
                } else {
                    // Without operator filtering the cashier list holds only the current operator
                    // and every operator widget is hidden; confirm does not read them in this
                    // case.
                    cassieres = new ArrayList<>();
                    cassieres.add(cassiere);
                    lbCassiere.setText("Operatore");
                    camerieres = new ArrayList<>();
                    rdGroupoTipo.setVisibility(View.GONE);
                    spinnerCamerieri.setVisibility(View.GONE);
                    spinnerCassieri.setVisibility(View.GONE);
                    lbCassiere.setVisibility(View.GONE);
                }

                // The last matching id wins, and position 0 ("Tutti") is the default; e.g. filter
                // id 5 with cashiers [Tutti(0), A(3), B(5)] selects position 2.
                for (int i = 0; i < cassieres.size(); i++) {
                    if (filterRapportoFinanziario.getIdCassiere() == cassieres.get(i).getId())
                        selectedCassiere = i;
                }
                spinnerCassieri.setAdapter(new ArrayAdapter<>(getMContext(), R.layout.item_spinner, cassieres));
                spinnerCassieri.setSelection(selectedCassiere);
                for (int i = 0; i < camerieres.size(); i++) {
                    if (filterRapportoFinanziario.getIdCameriere() == camerieres.get(i).getId())
                        selectedCameriere = i;
                }
                spinnerCamerieri.setAdapter(new ArrayAdapter<>(getMContext(), R.layout.item_spinner, camerieres));
                spinnerCamerieri.setSelection(selectedCameriere);
                if (ao.isPro() && ao.isRistorazione())
                    llSala.setVisibility(View.VISIBLE);
                else
                    llSala.setVisibility(View.GONE);
                // The same variable is reused to hold the room position.
                selectedCameriere = 0;
                for (int i = 0; i < sale.size(); i++) {
                    if (filterRapportoFinanziario.getIdSala() == sale.get(i).getId())
                        selectedCameriere = i;
                }
                spnSala.setAdapter(new ArrayAdapter<>(getMContext(), R.layout.item_spinner, sale));
                spnSala.setSelection(selectedCameriere);

                ArrayList<String> listCat = new ArrayList<>();
                ArrayList<String> listSelected = new ArrayList<>();
                for (TreeNode<Categoria> categoria : categorie) {
                    // Each category is shown as its path string built from getDescrizione, and the
                    // same string is used to preselect it.
                    final String path = categoria.getPathAsString(Categoria::getDescrizione);
                    listCat.add(path);
                    // findItem returning a non-negative index means the category id is already in
                    // the filter, so its path is preselected.
                    if (Utils.findItem(filterRapportoFinanziario.getIdCategorie(), integer -> integer == categoria.getValue().getId()) >= 0) {
                        listSelected.add(path);
                    }
                }
                spinnerCat.setItems(listCat);
                spinnerCat.setSelection(listSelected);
            } else {
                // On failure the dialog closes once the warning is acknowledged.
                MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Errore nel caricamento dei dati", view -> dismiss());
            }
        }
    }
}
