/*
 * Manages scheduled remote backups stored in the licence database. A background worker loads the
 * "BACKUP" tasks, fills the list and shows how many more may be created under the licence limit
 * from getBackupRemoti. The button adds a task while the limit is not reached. Tapping a row opens
 * a shared popup to delete or edit it. The add and edit dialogs reload the list only when they
 * report changes. Deletion updates the list and the remaining count in place.
 */
package it.obvedor.wycash.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.ScheduledTaskAdapter;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.licence.DBLicenceHandler;
import it.obvedor.wycash.dialogs.ScheduledTaskDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.ScheduledTask;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class ScheduledTasksActivity extends BasicActivity {
    private AppCompatTextView info,subtitle;
    private ScheduledTaskAdapter scheduledTaskAdapter;
    private RecyclerView listView;
    private FloatingActionButton fab;
    private QuickAction quickAction;

    @Override
    protected void bindView() {
        subtitle=findViewById(R.id.subtitle);
        info=findViewById(R.id.info);
        listView=findViewById(R.id.listview);
        fab=findViewById(R.id.fab);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.app_bar_scheduled_tasks);
        setToolBar("Pianificazione Backup Remoti");

        // The subtitle stays hidden until a load returns a list.
        subtitle.setVisibility(View.GONE);
        info.setText(DBLicenceHandler.getInstance(this).getLatestExecutedTask());

        fab.setOnClickListener(v->{
            // The count comes from the adapter, so it is 0 until the first load finishes. With a
            // limit of 3 and 3 tasks listed, the warning is shown instead of the dialog.
            if(scheduledTaskAdapter.getItemCount()< WycashApplication.getAo(this).getBackupRemoti()){
                // A null task opens the dialog for creating a new one.
                ScheduledTaskDialog std=new ScheduledTaskDialog(this,null,cassiere);
                std.setOnDismissListener(dialog -> {
                    if(std.isHasChanges()){
                        new LoadMovimentiWorker(this).execute();
                    }
                });
                std.show();
            }else{
                MessageController.generateMessage(this,cassiere,DialogType.WARNING,"Hai raggiunto il numero massimo di Backup Remoti Schedulati configurabili",null);
            }

        });

        // Tapping a row shows the popup anchored to that row. The popup is created just below; it
        // exists before any tap can happen.
        scheduledTaskAdapter=new ScheduledTaskAdapter(this,new ArrayList<>(),v->quickAction.show(v));
        listView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        listView.setAdapter(scheduledTaskAdapter);

        quickAction=new QuickAction(this,QuickAction.HORIZONTAL);
        quickAction.addActionItem(new ActionItem(1,getResources().getString(R.string.delete), getResources().getDrawable(R.drawable.ic_delete,null)));
        quickAction.addActionItem(new ActionItem(2,getResources().getString(R.string.edit), getResources().getDrawable(R.drawable.ic_edit_w,null)));
        quickAction.setOnActionItemClickListener((source, pos, actionId) -> {
            // The action applies to whichever task the adapter holds as selected when the popup
            // item is chosen.
            ScheduledTask st=scheduledTaskAdapter.getItemSelected();
            switch (actionId){
                case 1:
                    ConfirmDialog cd=new ConfirmDialog(this);
                    cd.setTitle("Attenzione");
                    cd.setSubtitle("Sei sicuro di voler eliminare il task selezionato ?");
                    cd.setIcon(R.drawable.ic_alert);
                    cd.setPositiveButton("Si", view -> {
                        if(DBLicenceHandler.getInstance(this).deleteTask(st)){
                            MessageController.generateMessage(this,cassiere,DialogType.SUCCESS,"Task eliminato correttamente!",null);
                            // On success the task is removed from the adapter without reloading.
                            // The remaining count is recomputed from the adapter, and the subtitle
                            // turns dark red once the count reaches the limit.
                            scheduledTaskAdapter.removeSelect();
                            subtitle.setText("Puoi creare ancora "+(WycashApplication.getAo(this).getBackupRemoti()-scheduledTaskAdapter.getItemCount())+" Backup remoti schedulati");
                            if(scheduledTaskAdapter.getItemCount()>=WycashApplication.getAo(this).getBackupRemoti()){
                                subtitle.setBackgroundColor(getResources().getColor(R.color.DarkRed,null));
                            }
                        }else{
                            MessageController.generateMessage(this,cassiere, DialogType.ERROR,"Si è verificato un errore. Riprovare.",null);
                        }
                    });
                    cd.setNegativeButton("No",null);
                    cd.show();
                    break;
                case 2:
                    ScheduledTaskDialog std=new ScheduledTaskDialog(this,st,cassiere);
                    std.setOnDismissListener(dialog -> {
                        if(std.isHasChanges()){
                            new LoadMovimentiWorker(this).execute();
                        }
                    });
                    std.show();
                    break;
            }
        });

        new LoadMovimentiWorker(this).execute();
    }

    /**
     * Loads the "BACKUP" tasks on a background thread behind a progress dialog, then updates the
     * subtitle and the adapter on the UI thread.
     */
    private class LoadMovimentiWorker extends AsyncTask<Void, Boolean, Boolean> {
        private CustomProgressDialog pd;
        private final Context mContext;
        private ArrayList<ScheduledTask> tasks;

        public LoadMovimentiWorker(Context context) {
            this.mContext = context;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(getResources().getString(R.string.waiting));
            pd.setMessage(getResources().getString(R.string.load));
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            tasks = DBLicenceHandler.getInstance(mContext).getScheduledTaskByAction("BACKUP");

            // Only null means no data; an empty list still updates the subtitle and clears the
            // adapter.
            return tasks != null;
        }

        @Override
        protected void onPostExecute(Boolean hasDati) {
            // Any failure while updating the views is logged and otherwise ignored, so the screen
            // keeps its previous contents.
            try{
                if (pd.isShowing()){
                    pd.cancel();
                }
                if (hasDati) {
                    // Remaining slots are the limit minus the loaded count. For example, a limit
                    // of 5 with 2 tasks shows 3, and 5 tasks turn the subtitle red.
                    subtitle.setText("Puoi creare ancora "+(WycashApplication.getAo(mContext).getBackupRemoti()-tasks.size())+" Backup remoti schedulati");
                    if(tasks.size()>=WycashApplication.getAo(mContext).getBackupRemoti()){
                        subtitle.setBackgroundColor(getResources().getColor(R.color.DarkRed,null));
                    }
                    subtitle.setVisibility(View.VISIBLE);
                    scheduledTaskAdapter.setItems(tasks);
                }
            }catch (Exception e){
                DebugLogger.getInstance().writeException(e);
            }
        }
    }
}
