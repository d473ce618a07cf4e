/*
 * Lets the user pick printer entries for a reprint. DataWorker loads the list in the background
 * and installs the adapter. A row click toggles that row and updates the three-state master box,
 * and the master box checks or unchecks every row. OK hands the adapter's checked list to
 * getStpCheck and refuses an empty selection, while close sets the result to null.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.ThreeCheckBox;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.StpCProduzioneDialogAdapter;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.StpComanda;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class StpCRistampaDialog extends BasicDialog {

    private RecyclerView listview;
    private ImageButton btnClose,btnOk;
    private ThreeCheckBox threeCheckBox;
    private ArrayList<StpComanda> stpComande;
    private final DBHandler dbHandler;
    /**
     * Starts as an empty list, becomes null after close, and holds the adapter's checked items
     * after a valid OK.
     */
    private ArrayList<StpComanda> stpCheck;

    public StpCRistampaDialog(Context context) {
        super(context);
        this.dbHandler = DBHandler.getInstance(context);
        this.stpCheck = new ArrayList();
    }

    public ArrayList<StpComanda> getStpCheck() {
        return stpCheck;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_stp_cproduzione);

        View.OnClickListener listener = v -> {

            switch (v.getId()) {
                case R.id.close_stpc:
                    stpCheck = null;
                    dismiss();
                    break;
                case R.id.close_ok:
                    StpCProduzioneDialogAdapter adapter = (StpCProduzioneDialogAdapter) listview.getAdapter();
                    // With no adapter yet, because loading failed or has not finished, this gives
                    // an empty list, so the warning appears and the dialog stays open.
                    stpCheck = adapter != null ? adapter.getProdCheck() : new ArrayList<>();
                    if(stpCheck == null || stpCheck.isEmpty()){
                        MessageController.generateMessage(getMContext(),null,DialogType.WARNING,"Si prega di selezionare almeno una stampante!",null);
                    } else{
                        dismiss();
                    }
                    break;
            }
        };

        // Only the CHECKED and UNCHECKED states update every row. The UNKNOW state, set by row
        // clicks, leaves the rows as they are, and nothing happens while the list is empty or not
        // loaded.
        threeCheckBox.setOnCheckedChangeListener((compoundButton, b) -> {
            if(listview.getAdapter()!=null && listview.getAdapter().getItemCount()>0) {
                switch (threeCheckBox.getState()) {
                    case CHECKED:
                        ((StpCProduzioneDialogAdapter) listview.getAdapter()).updateAllCheckItem(true);
                        break;
                    case UNCHECKED:
                        ((StpCProduzioneDialogAdapter) listview.getAdapter()).updateAllCheckItem(false);
                        break;
                }
            }
        });

        this.btnOk.setOnClickListener(listener);
        this.btnClose.setOnClickListener(listener);
        listview.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        listview.setLayoutManager(new LinearLayoutManager(getMContext(), RecyclerView.VERTICAL,false));
        // Loading starts only after the layout manager is set, so the adapter can display as soon
        // as it is attached.
        new DataWorker(getMContext()).execute();

    }

    @Override
    protected void bindView() {
        listview = findViewById(R.id.liststpcomande);
        btnClose = findViewById(R.id.close_stpc);
        btnOk = findViewById(R.id.close_ok);
        threeCheckBox = findViewById(R.id.threeChk);
    }


    private class DataWorker extends AsyncTask<Void, Boolean, Boolean>{

        private CustomProgressDialog pd;
        private final Context mContext;

        public DataWorker(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            this.pd  = new CustomProgressDialog(mContext);
            this.pd.setTitle(R.string.waiting);
            this.pd.setMessage(R.string.load);
            this.pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                stpComande = dbHandler.getStpComande();
                // A null result counts as failure, so no adapter is attached and OK keeps warning.
                return stpComande != null;
            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(this.pd.isShowing()){
                this.pd.dismiss();
            }

            if(result) {
                // The tag holds the row position. The click flips that row's check, then sets the
                // master box to CHECKED if every row is selected and to UNKNOW otherwise. For
                // example, with 3 rows all checked the master is CHECKED, and unchecking one makes
                // it UNKNOW.
                View.OnClickListener listener = v -> {
                    StpComanda s = ((StpCProduzioneDialogAdapter) listview.getAdapter()).getItem((int)v.getTag());
                    ((StpCProduzioneDialogAdapter) listview.getAdapter()).setItemChecked(!s.isChecked(), (int)v.getTag());

                    if(((StpCProduzioneDialogAdapter) listview.getAdapter()).checkAllSelected()){
                        threeCheckBox.setState(ThreeCheckBox.eNumState.CHECKED);
                    }else{
                        threeCheckBox.setState(ThreeCheckBox.eNumState.UNKNOW);
                    }
                };
                // The adapter is attached only on success, which the OK handler and the master box
                // both rely on through their null checks.
                listview.setAdapter(new StpCProduzioneDialogAdapter(mContext,stpComande, listener));
            }else{
                MessageController.generateMessage(mContext,null,DialogType.ERROR,"Si è verificato un errore !",null);
            }
        }
    }
}
