/*
 * Fragment tab that edits one Configuration: it fills a spinner with every Listino from DBHandler,
 * preselects the configured one, and lists the stored FasceAsporto time slots, which can be added
 * singly, created in bulk, deleted one by one or all cleared. onCreateView wires the buttons and
 * the popup menu, then starts LoaderTask, which reads the database off the main thread and builds
 * both adapters only in onPostExecute. Until that finishes adapterFasceAsporto is null, which is
 * why the add handlers check it. The host reads the choices back through getListinoAsporto and
 * getGestioneMaxOrdinabile, and the loaded listini list is what maps a spinner position back to an
 * id.
 */
package it.obvedor.wycash.fragments.configuration;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.AdapterFasceAsporto;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.asporto.CreaFasciaOrariaDialog;
import it.obvedor.wycash.dialogs.asporto.CreaFasciaOrariaIntervalliDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.FasceAsporto;
import it.obvedor.wycash.models.Listino;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class CFTabAsporto extends Fragment {

    /**
     * Decides in onPostExecute whether the time slot section stays visible.
     */
    private final ActivationObject ao;
    private DBHandler dbHandler;
    /**
     * Null only when built by the no-argument constructor, which makes onCreate remove the
     * fragment.
     */
    private final Configuration configuration;
    private LinearLayout llConfFasceAsporto;
    private RecyclerView listFasce;
    private AppCompatSpinner spinnerListinoAsporto;
    private AppCompatSpinner spinnerMaxOrdinabile;

    private ImageButton btAddFascia;
    private ImageButton btAddIntervallo;
    private ArrayAdapter<String> adapterListini;
    /**
     * Kept in the same order as the entries of adapterListini, so a spinner position is also an
     * index into this list.
     */
    private ArrayList<Listino> listini;
    /**
     * Null until LoaderTask completes successfully.
     */
    private AdapterFasceAsporto adapterFasceAsporto;

    /**
     * Arguments are held in fields rather than a Bundle, so a fragment rebuilt by the system loses
     * them.
     */
    public CFTabAsporto(Configuration configuration, ActivationObject ao) {
        this.ao = ao;
        this.configuration = configuration;
    }

    /**
     * Used only by the system when it rebuilds the screen: such a tab has none of its data and
     * removes itself, so the screen's new tab takes its place.
     */
    public CFTabAsporto() {
        this(null, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A rebuilt tab has no configuration and schedules its own removal; dbHandler is still
        // assigned below.
        if (configuration == null)
            getParentFragmentManager().beginTransaction().remove(this).commit();
        dbHandler = DBHandler.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cf_asporto_fragment, container, false);
        bindView(view);
        listFasce.setLayoutManager(new LinearLayoutManager(getActivity()));
        listFasce.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        btAddFascia.setOnClickListener(v -> {
            CreaFasciaOrariaDialog creaFasciaOrariaDialog = new CreaFasciaOrariaDialog(getActivity());
            creaFasciaOrariaDialog.setOnDismissListener(dialog -> {
                // Nothing is added if the dialog left no slot or the list has not been loaded yet.
                if (creaFasciaOrariaDialog.getFasceAsporto() != null && adapterFasceAsporto != null)
                    adapterFasceAsporto.addItem(creaFasciaOrariaDialog.getFasceAsporto());
            });
            creaFasciaOrariaDialog.show();
        });

        // Popup menu opened by btAddIntervallo; the ids 1 and 2 given to its items select the
        // branch in the switch below.
        QuickAction quickAction = new QuickAction(getActivity(), QuickAction.VERTICAL);
        quickAction.addActionItem(new ActionItem(1, "Predisponi fasce per intervallo", getContext().getResources().getDrawable(R.drawable.ic_orario, null)));
        quickAction.addActionItem(new ActionItem(2, "Elimina tutte le fasce", getContext().getResources().getDrawable(R.drawable.ic_delete, null)));
        quickAction.setOnActionItemClickListener((source, pos, actionId) -> {
            switch (actionId) {
                case 1:
                    CreaFasciaOrariaIntervalliDialog creaFasciaOrariaIntervalliDialog = new CreaFasciaOrariaIntervalliDialog(getActivity());
                    creaFasciaOrariaIntervalliDialog.setOnDismissListener(dialog -> {
                        // The dialog yields a whole list of slots, which is added to the adapter
                        // in one call.
                        if (creaFasciaOrariaIntervalliDialog.getListfasceAsporto() != null && adapterFasceAsporto != null)
                            adapterFasceAsporto.addItem(creaFasciaOrariaIntervalliDialog.getListfasceAsporto());
                    });
                    creaFasciaOrariaIntervalliDialog.show();
                    break;
                case 2:
                    ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), "Attenzione", "Sei sicuro di voler azzerrare tutte le fasce create ? ");
                    confirmDialog.setPositiveButton("Prosegui", v -> {
                        // The displayed list is cleared only after the database reset reports
                        // success, so it never shows fewer slots than are stored.
                        if (dbHandler.azzeraFasceAsporto())
                            adapterFasceAsporto.clear();
                    });
                    confirmDialog.setNegativeButton("Annulla", null);
                    confirmDialog.show();
                    break;
            }
        });

        btAddIntervallo.setOnClickListener(v -> quickAction.show(v));
        // Database reads happen here in the background; spinners and the slot list stay empty
        // until onPostExecute.
        new LoaderTask(getActivity()).execute();
        return view;
    }

    /**
     * Must run before any listener or LoaderTask touches these fields, since they are all null
     * until now.
     */
    protected void bindView(View view) {
        spinnerListinoAsporto = (AppCompatSpinner) view.findViewById(R.id.spinnerListinoAsporto);
        llConfFasceAsporto = view.findViewById(R.id.llConfFasceAsporto);
        listFasce = view.findViewById(R.id.listFasce);
        btAddFascia = view.findViewById(R.id.btAddFascia);
        btAddIntervallo = view.findViewById(R.id.btAddIntervallo);
        spinnerMaxOrdinabile = view.findViewById(R.id.spinnerMaxOrdinabileAsporto);
    }

    /**
     * doInBackground fills the outer listini and adapterListini plus its own fasceAsportos;
     * onPostExecute applies them to the views on the main thread, or shows message when it returns
     * false.
     */
    private class LoaderTask extends AsyncTask<Void, Boolean, Boolean> {

        private final Context mContext;
        /**
         * Index in listini of the configured entry; stays 0 when no id matches.
         */
        private int selectionSpinnerListinoAsporto = 0;

        private String message;
        private ArrayList<FasceAsporto> fasceAsportos;

        public LoaderTask(Context mContext) {
            this.mContext = mContext;
            // Stays empty when an exception ends the load, so the warning then carries no text.
            this.message = "";
        }

        @Override
        protected void onPreExecute () {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                listini = dbHandler.getAllListini(false);
                // With no entries at all the tab cannot work, so loading stops with a message.
                if (listini == null || listini.isEmpty()) {
                    message = "Creare almeno un listino";
                    return false;
                }
                adapterListini = new ArrayAdapter<>(mContext, R.layout.item_spinner);
                int count = 0;

                // Falls back to the sale list id when no separate one is set; e.g. stored id 0 and
                // sale id 3 with list ids [1, 3, 5] gives selection index 1.
                int idlst_asp = configuration.getidListinoAporto() > 0 ? configuration.getidListinoAporto() : configuration.getIdListinoVendita();
                for (Listino l : listini) {
                    adapterListini.add(l.getDescrizione());
                    if(idlst_asp == l.getId()) {
                        selectionSpinnerListinoAsporto = count;
                    }
                    count++;
                }

                fasceAsportos = dbHandler.getFaceOrarieAsporto();
                // Null signals a load failure; an empty list is accepted and shows no slots.
                if (fasceAsportos == null) {
                    message = "Si è verificato un errore durante il caricamento delle fasce orarie";
                    return false;
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Applied before checking the result, so a failed load still hides the section for a
            // non-pro activation.
            if (!ao.isPro()) {
                llConfFasceAsporto.setVisibility(View.GONE);
            }
            if (result) {
                if (listini != null)
                    spinnerListinoAsporto.setAdapter(adapterListini);

                // Index 0 first, then overwritten with the configured position when a
                // configuration exists.
                spinnerListinoAsporto.setSelection(0);

                if (configuration != null) {
                    spinnerListinoAsporto.setSelection(selectionSpinnerListinoAsporto);
                    // The stored value is used directly as a spinner position, matching
                    // getGestioneMaxOrdinabile, which returns a position.
                    spinnerMaxOrdinabile.setSelection(configuration.getGestioneMaxOrdinabile());
                }
                adapterFasceAsporto = new AdapterFasceAsporto(mContext, fasceAsportos, view -> {
                    // The adapter stores each row's position in the clicked view's tag.
                    int position = (int) view.getTag();
                    FasceAsporto obj = adapterFasceAsporto.getItem(position);
                    ConfirmDialog confirmDialog = new ConfirmDialog(mContext, "Attenzione", "Si è sicuri di voler eliminare la fascia oraria : " + obj.getOraInizioShow(mContext) + " - " + obj.getOraFineShow(mContext));
                    confirmDialog.setPositiveButton("Elimina", v -> {
                        // The row is removed only if the database delete succeeds; otherwise an
                        // error message is shown and the list is left unchanged.
                        if (dbHandler.deleteFasceAsporto(obj.getId()))
                            adapterFasceAsporto.removeItem(obj);
                        else
                            MessageController.generateMessage(mContext, DialogType.ERROR, "Errore durante l'eliminazione");
                    });
                    confirmDialog.setNegativeButton("Annulla", null);
                    confirmDialog.show();
                });
                listFasce.setAdapter(adapterFasceAsporto);

            } else
                MessageController.generateMessage(getContext(), null, DialogType.WARNING, message, null);
        }
    }

    /**
     * Maps the selected position to the id of that Listino; returns 0 before the view exists or
     * when nothing is selected.
     */
    public int getListinoAsporto() {
        if (spinnerListinoAsporto != null) {
            if (spinnerListinoAsporto.getSelectedItemPosition() >= 0)
                return listini.get(spinnerListinoAsporto.getSelectedItemPosition()).getId();
        }
        return 0;
    }

    /**
     * Returns the spinner position itself, or 0 before the view exists.
     */
    public int getGestioneMaxOrdinabile() {
        if (spinnerMaxOrdinabile != null)
            return spinnerMaxOrdinabile.getSelectedItemPosition();
        return 0;
    }

}
