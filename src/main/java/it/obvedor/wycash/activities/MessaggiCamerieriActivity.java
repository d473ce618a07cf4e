/*
 * Lists messages from waiters that match a filter of waiter id and date, and lets the user view or
 * delete them. The filter starts from the ID_CAMERIERE intent extra and today's date.
 * LoadMovimentiWorker queries the database in the background and hands the list to the adapter.
 * The search button opens a filter dialog, and closing it writes its values into the same filter
 * object and reloads the list. Tapping a row opens a quick-action menu: one action shows the
 * message in a centred popup, the other deletes it after confirmation and removes the row without
 * reloading.
 */
package it.obvedor.wycash.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.MessaggiCamerieriAdapter;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.dialogs.filter.MessaggiCamerieriFilterDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.FilterMessaggiCamerieri;
import it.obvedor.wycash.models.MessaggioCameriere;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class MessaggiCamerieriActivity extends BasicActivity {

    /**
     * Riferimenti ai componenti grafici pagina
     **/
    private RecyclerView listView;
    private FloatingActionButton fabSearch;

    /**
     * COMPONENTI GRAFICI
     **/
    private MessaggiCamerieriAdapter myCustomAdapter;


    /**
     * MENU a comparsa principale
     **/
    private QuickAction quickAction;
    /**
     * Variabili filtro di ricerca
     **/
    private FilterMessaggiCamerieri filterMessaggiCamerieri;
    /**
     * Classi di Model
     **/
    private DBHandler dbHandler;

    /**
     * Esecuzione Query
     */
    private class LoadMovimentiWorker extends AsyncTask<Void, Boolean, Boolean> {

        /**
         * PROGRESS DIALOG per attesa caricamento dati
         **/
        private CustomProgressDialog pd;

        /***
         * Lista messaggi per filtro ricerca
         */
        private ArrayList<MessaggioCameriere> messaggi;
        /**
         * Context for parent activity
         **/
        private final Context mContext;

        /**
         * Filtro per la ricerca
         */
        private final FilterMessaggiCamerieri filterMessaggiCamerieri;

        /**
         * Holds the same filter object as the activity, so values written by the filter dialog
         * reach each new worker.
         */
        public LoadMovimentiWorker(Context ctx, FilterMessaggiCamerieri filterMessaggiCamerieri) {
            this.mContext = ctx;
            this.filterMessaggiCamerieri = filterMessaggiCamerieri;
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
            // Runs off the UI thread and relies on dbHandler already being set, which onCreate
            // does before any worker is started.
            messaggi = dbHandler.getMessaggiCamerieri(filterMessaggiCamerieri);
            // A null list returns false, and the adapter keeps the rows it already shows.
            return messaggi != null;
        }

        @Override
        protected void onPostExecute(Boolean ret) {
            try {
                // Closes the dialog before the adapter is updated; any exception in this step is
                // logged rather than thrown.
                if (pd.isShowing()) pd.cancel();
                if (ret) {
                    myCustomAdapter.setMessaggi(messaggi);
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
        }
    }


    @Override
    protected void bindView() {
        // onCreate uses both views right after super.onCreate without calling this method itself.
        this.fabSearch = findViewById(R.id.fab_search);
        listView = findViewById(R.id.listview);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.app_bar_messaggi_camerieri);
        setToolBar("Messaggi camerieri");

        // With no ID_CAMERIERE extra the waiter id is 0; the date is today's date in internal
        // form.
        filterMessaggiCamerieri = new FilterMessaggiCamerieri(getIntent().getIntExtra("ID_CAMERIERE", 0), DateController.internTodayDate());

        fabSearch.setOnClickListener(v -> {
            MessaggiCamerieriFilterDialog filterDialog = new MessaggiCamerieriFilterDialog(this, filterMessaggiCamerieri);
            // Runs on every dismiss, including a cancel, so closing the dialog always copies its
            // waiter id and date into the shared filter and reloads. The date is first converted
            // with toInternational.
            filterDialog.setOnDismissListener(dialog -> {
                filterMessaggiCamerieri.setFilterIdCameriere(filterDialog.getFilterMessaggiCamerieri().getFilterIdCameriere());
                filterMessaggiCamerieri.setFilterData(DateController.getInstance(MessaggiCamerieriActivity.this).toInternational(filterDialog.getFilterMessaggiCamerieri().getFilterData()));
                new LoadMovimentiWorker(MessaggiCamerieriActivity.this, filterMessaggiCamerieri).execute();
            });
            filterDialog.show();
        });

        /** ISTANZA CLASSE PER LA GESTIONE DATABASE **/
        dbHandler = DBHandler.getInstance(this);

        /** Crea listener per eventi su elementi della lista messaggi **/
        myCustomAdapter = new MessaggiCamerieriAdapter(this, new ArrayList<>(), view -> quickAction.show(view));
        listView.setAdapter(myCustomAdapter);
        listView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));


        /** MENU a comparsa **/
        quickAction = new QuickAction(this, QuickAction.HORIZONTAL);
        quickAction.addActionItem(new ActionItem(1, "Visualizza", getResources().getDrawable(R.drawable.ic_search, null)));
        quickAction.addActionItem(new ActionItem(2, getResources().getString(R.string.delete), getResources().getDrawable(R.drawable.ic_delete, null)));

        // Action ids 1 and 2 match the two ActionItems added above. The target message is whatever
        // the adapter has selected when the action is clicked.
        quickAction.setOnActionItemClickListener((source, pos, actionId) -> {
            final MessaggioCameriere itemSelected = myCustomAdapter.getItemSelected();
            switch (actionId) {
                case 1: {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // The popup layout is inflated with no parent; its web-view area is hidden, so
                    // only the title with the sender's name and the message text are shown.
                    View popupView = inflater.inflate(R.layout.custom_popup_window, null);
                    AppCompatTextView tv = popupView.findViewById(R.id.tv);
                    AppCompatTextView title = popupView.findViewById(R.id.title);
                    title.setTextSize(22);
                    LinearLayout llTitle = popupView.findViewById(R.id.llTitle);
                    ImageButton close = popupView.findViewById(R.id.close);
                    LinearLayout llWebView = popupView.findViewById(R.id.llWebView);
                    llWebView.setVisibility(View.GONE);
                    title.setText("MESSAGGIO DA " + itemSelected.getNominativo());
                    llTitle.setBackground(getResources().getDrawable(R.drawable.groundialog_info, null));
                    tv.setText(itemSelected.getMessage());
                    tv.setTextSize(18);
                    // The popup sizes itself to its content, closes with its own button and is
                    // centred on the window's root view.
                    final PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    popupWindow.setElevation(5.0f);
                    close.setOnClickListener(v -> popupWindow.dismiss());
                    popupWindow.setAnimationStyle(R.style.preconto_popupwindow);
                    popupWindow.showAtLocation(this.getWindow().getDecorView().getRootView(), Gravity.CENTER, 0, 0);
                    break;
                }
                case 2: {
                    ConfirmDialog confirmDialog = new ConfirmDialog(this, "Sei sicuro?", "Sei sicuro di voler eliminare il messaggio selezionato ?", R.drawable.ic_dialog_error);
                    confirmDialog.setPositiveButton("Si", v -> {
                        // On success the row is removed from the adapter without a new query; on
                        // failure the list is left as it is and an error message is shown.
                        if (dbHandler.deleteMessaggioCameriere(itemSelected)) {
                            MessageController.generateMessage(this, cassiere, DialogType.SUCCESS, "Messaggio cameriere eliminato correttamente!", null);
                            myCustomAdapter.removeSelected();
                        } else {
                            MessageController.generateMessage(this, cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
                        }
                    });
                    confirmDialog.setNegativeButton("No", null);
                    confirmDialog.show();
                    break;
                }
            }
        });

        // The first load runs with the filter built from the intent extra and today's date.
        new LoadMovimentiWorker(MessaggiCamerieriActivity.this, filterMessaggiCamerieri).execute();
    }
}
