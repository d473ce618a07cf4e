/*
 * Shows the tables of one room in a list and lets the user pick either a single table or several,
 * with the picks read back through the two getters once the dialog is dismissed. The constructor
 * only stores its inputs. onCreate wires the views and builds an empty adapter, then posts a
 * LoaderWorker that reads the room's tables from the database when none were passed in, or reuses
 * the given list. The worker then fills the adapter and sorts it by state. Closing clears every
 * result field, so a caller can tell a cancel (both getters null) from a confirmed pick.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.ThreeCheckBox;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.adapters.ConfigurazioneTavoloAdapter;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.anagrafica.NewOrEditTavoloDialog;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.users.Cassiere;
import lombok.Getter;

import java.util.ArrayList;

public class ConfSalaDialog extends BasicDialog {
    private final DBHandler dbHandler;
    private final ActivationObject ao;
    private ConfigurazioneTavoloAdapter confsalaTavolo;
    private RecyclerView listView;
    private AppCompatTextView txtDesc, txtStato;
    private ImageButton btClose, btSeleziona;
    private AppCompatButton btCreaTavolo;
    private ThreeCheckBox threeCheckBox;
    /**
     * Gives the room id and the table configurations used by the loader; set to null on close.
     */
    private Sala selectedSala;
    private final Cassiere cassiere;
    /**
     * Single-table result; stays null when several tables were ticked, because the multi-selection
     * takes precedence.
     */
    @Getter()
    private Tavolo selectedTavolo;
    @Getter()
    private ArrayList<Tavolo> tavoliSelected;
    /**
     * Rows shown by the adapter; when the constructor receives a non-null list, the loader uses it
     * as is and skips the database.
     */
    private ArrayList<Tavolo> tavolos;


    public ConfSalaDialog(Context context, Cassiere cassiere, Sala selectedSala, ArrayList<Tavolo> tavoli) {
        super(context);
        dbHandler = DBHandler.getInstance(context);
        ao = WycashApplication.getAo(getContext());
        this.selectedSala = selectedSala;
        this.tavolos = tavoli;
        this.cassiere = cassiere;
    }


    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance, R.layout.dialog_configurazione_sala);
        // Hidden here, so the create-table branch of the click listener only runs if the button is
        // shown again.
        btCreaTavolo.setVisibility(View.GONE);
        // The runnable runs on this thread after onCreate has returned, so the adapter built at
        // the end of onCreate already exists when the loader fills it. A dialog closed before
        // then loads nothing.
        new Handler().postDelayed(() -> {
            if (isShowing())
                new LoaderWorker(getMContext()).execute();
        }, 200);
        View.OnClickListener onClickListener = v -> {
            switch (v.getId()) {
                // Unticks every row in the adapter and nulls all results before dismissing, so
                // nothing from this session reaches the caller.
                case R.id.btClose:
                    if (confsalaTavolo != null)
                        confsalaTavolo.updateSelected(false);
                    selectedSala = null;
                    selectedTavolo = null;
                    tavoliSelected = null;
                    dismiss();
                    break;

                case R.id.btCreaTavolo:
                    // In lite mode a new table is only allowed while the database says the lite
                    // maximum is not yet reached; otherwise a lite notice is shown and the dialog
                    // stays open.
                    if (ao.isLite() && !dbHandler.canCreateTavoliOverMaxLite()) {
                        MessageController.generateLiteMessage(getMContext());
                        return;
                    }
                    new NewOrEditTavoloDialog(getMContext(), dbHandler.CountTavoli(), ao, cassiere).show();
                    break;

                // The multi-selection wins: for example, if getSelected() is 2 and three rows are
                // ticked, selectedTavolo is set and then cleared, and the caller reads only
                // tavoliSelected. If neither exists, a warning is shown and the dialog stays open.
                case R.id.btSeleziona:
                    tavoliSelected = confsalaTavolo.getArrayTavoliSelected();
                    // getSelected() is used as an index into tavolos, and a negative value means
                    // no single row is picked.
                    selectedTavolo = (confsalaTavolo.getSelected() >= 0) ? tavolos.get(confsalaTavolo.getSelected()) : null;
                    if (selectedTavolo == null && (tavoliSelected == null || tavoliSelected.isEmpty())) {
                        MessageController.generateMessage(getMContext(), DialogType.WARNING, "Selezionare un tavolo");
                        return;
                    } else if (tavoliSelected != null && !tavoliSelected.isEmpty())
                        selectedTavolo = null;
                    dismiss();
                    break;
            }
        };

        // Header taps drive sorting, and only one of the two headers is selected at a time. A tap
        // on an unselected header deselects both headers, selects the tapped one and re-enters
        // this listener through performClick. The same tap then flips the activated flag and
        // sorts. Each further tap on that header flips between the U and D orders.
        View.OnClickListener onClickListenerTitle = v -> {
            if (!v.isSelected()) {
                txtStato.setSelected(false);
                txtDesc.setSelected(false);
                v.setSelected(true);
                // Re-entry now takes the else branch, so the first tap already sorts; starting
                // from not activated, a first tap on txtStato gives STATOU.
                v.performClick();
            } else {
                v.setActivated(!v.isActivated());
                switch (v.getId()) {
                    case R.id.txtStato:
                        confsalaTavolo.sort(v.isActivated() ? ConfigurazioneTavoloAdapter.SortBY.STATOU : ConfigurazioneTavoloAdapter.SortBY.STATOD);
                        break;

                    case R.id.txtDesc:
                        confsalaTavolo.sort(v.isActivated() ? ConfigurazioneTavoloAdapter.SortBY.DESCRIZIONEU : ConfigurazioneTavoloAdapter.SortBY.DESCRIZIONED);
                        break;
                }
            }
        };

        txtDesc.setOnClickListener(onClickListenerTitle);
        txtStato.setOnClickListener(onClickListenerTitle);
        btClose.setOnClickListener(onClickListener);
        btSeleziona.setOnClickListener(onClickListener);
        btCreaTavolo.setOnClickListener(onClickListener);

        // Acts only when the adapter has rows: UNCHECKED unticks all, CHECKED ticks all, and any
        // other state leaves the rows as they are.
        threeCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (confsalaTavolo != null && confsalaTavolo.getItemCount() > 0) {
                switch (threeCheckBox.getState()) {
                    case UNCHECKED:
                        confsalaTavolo.updateSelected(false);
                        break;

                    case CHECKED:
                        confsalaTavolo.updateSelected(true);
                        break;

                    default:
                        break;
                }
            }
        });


        // Passed to the adapter for row toggles; it recomputes the tri-state box from the
        // adapter's current ticks so the header box follows the rows.
        CompoundButton.OnCheckedChangeListener listener = (buttonView, isChecked) -> {
            threeCheckBox.setState(confsalaTavolo.checkSelecetd());
        };

        listView.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        // Starts empty; the rows arrive from LoaderWorker.onPostExecute via setList.
        confsalaTavolo = new ConfigurazioneTavoloAdapter(getMContext(), new ArrayList<>(), listener);
        listView.setAdapter(confsalaTavolo);
    }

    @Override
    protected void bindView() {
        btClose = (ImageButton) findViewById(R.id.btClose);
        listView = (RecyclerView) findViewById(R.id.listView);
        btSeleziona = (ImageButton) findViewById(R.id.btSeleziona);
        txtDesc = (AppCompatTextView) findViewById(R.id.txtDesc);
        txtStato = (AppCompatTextView) findViewById(R.id.txtStato);
        threeCheckBox = (ThreeCheckBox) findViewById(R.id.threeCheckBox);
        btCreaTavolo = (AppCompatButton) findViewById(R.id.btCreaTavolo);
    }

    public Tavolo getSelectedTavolo() {
        return selectedTavolo;
    }

    public ArrayList<Tavolo> getTavoliSelected() {
        return tavoliSelected;
    }

    /**
     * Runs on the AsyncTask pattern: the progress dialog opens on the UI thread, the load runs in
     * the background, and the result is applied back on the UI thread.
     */
    class LoaderWorker extends AsyncTask<Void, Void, Integer> {
        private final Context mContext;
        private CustomProgressDialog progressDialog;

        public LoaderWorker(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new CustomProgressDialog(mContext);
            progressDialog.setTitle("Caricamento sale");
            progressDialog.setMessage("Attendere, caricamento in corso...");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Integer res) {
            super.onPostExecute(res);
            progressDialog.dismiss();
            // 0 means tavolos is ready; any other value shows an error whose confirmation closes
            // this room dialog.
            if (res == 0) {
                confsalaTavolo.setList(tavolos);
                // Taps the state header in code, so the loaded list is sorted through the same
                // path a user tap takes.
                txtStato.performClick();
            } else {
                MessageController.generateMessage(mContext, DialogType.ERROR, "Errore nel caricamento.", v -> {
                    dismiss();
                });
            }
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // Only a list not supplied to the constructor is loaded here, together with matching
            // table configurations from selectedSala.
            if (tavolos == null) {
                tavolos = dbHandler.getTavoliByIdSala(selectedSala.getId(), true);
                // assign each table configuration to the first matching table without one
                for (int i = 0; i < selectedSala.getCfSala().getCfTavoli().size(); i++) {
                    for (Tavolo tavolo : tavolos) {
                        if (tavolo.getCfTavolo() == null) {
                            if (tavolo.getId() == selectedSala.getCfSala().getCfTavoli().get(i).getIdTavolo()) {
                                tavolo.setCfTavolo(selectedSala.getCfSala().getCfTavoli().get(i));
                                break;
                            }
                        }
                    }
                }
            }
            // -2 signals that no list was obtained, and onPostExecute then shows the error.
            return tavolos == null ? -2 : 0;
        }
    }

}
