/*
 * Full-screen dialog fragment that lists the price-list schedules of one sala and marks the active
 * schedule. onCreateView binds the views and builds a styled header row from
 * item_pianificazione_listini. It then posts LoadMovimentiWorker, which reads the schedules and a
 * map of price lists from DBHandler off the main thread and installs AdapterPianificazioneListini.
 * dbHandler must be set before the worker is posted, because doInBackground reads it.
 */
package it.obvedor.wycash.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.AdapterPianificazioneListini;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.dialogs.custom.DialogFragmentCustom;
import it.obvedor.wycash.models.Listino;
import it.obvedor.wycash.models.PianificazioneListini;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;
import java.util.HashMap;

public class PianificazioneShowDialog extends DialogFragmentCustom {
    private final Sala sala;
    /**
     * Schedule to highlight. Null gives the adapter an active id of 0.
     */
    private final PianificazioneListini pianificazione;
    private static final String TAG = "dialog_pianificazioni";
    private RecyclerView recyclerView;
    private AdapterPianificazioneListini adapter;
    private DBHandler dbHandler;
    private AppCompatTextView txtTitle;
    private LinearLayout llHeader;

    public PianificazioneShowDialog(Sala sala, PianificazioneListini pianificazione) {
        this.sala = sala;
        this.pianificazione = pianificazione;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState, R.layout.dialog_basic_list);
        // Assigned before the worker is posted below, because doInBackground reads this field.
        dbHandler = DBHandler.getInstance(getContext());
        txtTitle.setText("Pianificazione listini : " + sala.getDescrizione());
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        // Inflates one item row into llHeader to serve as column headings.
        LayoutInflater.from(getContext()).inflate(R.layout.item_pianificazione_listini, llHeader, true);
        // Styles the children of ll1 as headings: every text view except the one at index 5
        // becomes WhiteSmoke and bold. Index 5 and views of other types keep their layout style.
        LinearLayout linearLayout = view.findViewById(R.id.ll1);
        if (linearLayout != null) {
            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                if (linearLayout.getChildAt(i) instanceof AppCompatTextView && i != 5) {
                    ((AppCompatTextView) linearLayout.getChildAt(i)).setTextColor(getResources().getColor(R.color.WhiteSmoke));
                    ((AppCompatTextView) linearLayout.getChildAt(i)).setTypeface(null, Typeface.BOLD);
                }

            }
        }


        // Posted to the RecyclerView so the worker starts only after this view has been returned.
        recyclerView.post(() -> {
            new LoadMovimentiWorker(getContext()).execute();
        });
        return view;
    }

    @Override
    protected void bindView(View view) {
        // Hides the message and confirm controls of the shared list layout, since this dialog only
        // displays data.
        view.findViewById(R.id.txtMessage).setVisibility(View.GONE);
        view.findViewById(R.id.btConferma).setVisibility(View.GONE);
        recyclerView = view.findViewById(R.id.listView);
        txtTitle = view.findViewById(R.id.txtTitle);
        llHeader = view.findViewById(R.id.llHeader);
        view.findViewById(R.id.btClose).setOnClickListener(v -> dismiss());
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog can return null, and then no window sizing is done.
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Stretches the window to full screen in both directions each time the fragment
            // starts.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(R.style.Animations_PopUpMenu_Reflect);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
        }
    }


    @Override
    public void show(FragmentManager fm) {
        // Uses the fixed TAG, so every instance is added under the same fragment tag.
        super.show(fm, TAG);
    }


    /**
     * Loads the sala's schedules and price lists in the background while a progress dialog is
     * shown, then attaches the adapter on the main thread.
     */
    private class LoadMovimentiWorker extends AsyncTask<Void, Boolean, Boolean> {
        private final Context mContext;
        private CustomProgressDialog pd;
        private ArrayList<PianificazioneListini> pianificazioni;
        private HashMap<Integer, Listino> mapListino;

        public LoadMovimentiWorker(Context mContext) {
            this.mContext = mContext;

        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.load);
            pd.show();

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Both queries run off the main thread. Only a null schedule list counts as failure;
            // an empty one still builds an adapter.
            pianificazioni = dbHandler.getPianificazioniListini(sala.getId());
            mapListino = dbHandler.getAllListiniMap(true);
            return pianificazioni != null;

        }

        @Override
        protected void onPostExecute(Boolean b) {
            try {
                // Closes the progress dialog first, on both success and failure.
                if (pd.isShowing())
                    pd.dismiss();

                if (b) {
                    adapter = new AdapterPianificazioneListini(mContext, pianificazioni, mapListino, null, null);
                    recyclerView.setAdapter(adapter);
                    // The active id is set after the adapter is attached, with 0L when no schedule
                    // was given.
                    adapter.setIdActive(pianificazione != null ? pianificazione.getId() : 0L);
                }
            } catch (Exception e) {
                // Any exception while updating the views is logged and swallowed.
                DebugLogger.getInstance().writeException(e);

            }
        }
    }

}
