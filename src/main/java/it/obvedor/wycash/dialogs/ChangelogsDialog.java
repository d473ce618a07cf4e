/*
 * Shows the changelog entries from DBHandler in a list. onCreate wires the close button and starts
 * a Worker, which shows a progress dialog while getChangelogs runs off the UI thread. Back on the
 * UI thread it either fills the list with an AdapterChangelogs or shows a warning whose click
 * closes this dialog.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageButton;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.AdapterChangelogs;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.UpdateAvailable;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class ChangelogsDialog extends BasicDialog {

    private final DBHandler dbHandler;
    private RecyclerView listView;
    private ArrayList<UpdateAvailable> updates;
    private ImageButton close;

    public ChangelogsDialog(Context context, DBHandler dbHandler) {
        super(context);
        this.dbHandler = dbHandler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_changelogs);

        close.setOnClickListener(v ->  dismiss());
        listView.addItemDecoration(new DividerItemDecoration(getMContext(),DividerItemDecoration.VERTICAL));

        // Loading starts as soon as the dialog is created, and each creation starts a new task.
        new Worker(getMContext()).execute();
    }

    @Override
    protected void bindView() {
        listView = findViewById(R.id.listview);
        close = findViewById(R.id.close);
    }

    private class Worker extends AsyncTask<Void,Boolean,Boolean> {

        private final Context context;
        private CustomProgressDialog pd;

        public Worker(Context context) {
            this.context = context;
        }

        @Override
        public void onPreExecute(){
            super.onPreExecute();
            pd = new CustomProgressDialog(context);
            pd.setTitle("Attendere");
            pd.setMessage("Caricamento changelog in corso ...");
            pd.show();
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            try{
                //Carico le changelogs
                updates = dbHandler.getChangelogs();
                // A null list, an empty list and an exception all return false, so the warning
                // covers each of these cases.
                return updates != null && !updates.isEmpty();
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean isResult){
            if(pd.isShowing()) pd.dismiss();
            if(isResult){
                // updates is set in doInBackground and read here, after AsyncTask has finished the
                // background step.
                listView.setAdapter(new AdapterChangelogs(context,updates));
            }else{
                //Nessun changelog
                MessageController.generateMessage(context, DialogType.WARNING, "Nessun changelog trovato!", v -> ChangelogsDialog.this.dismiss());
            }
        }

    }
}
