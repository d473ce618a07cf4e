/*
 * Shows the discount buttons from the database in a list dialog fragment and records which one the
 * user picks. The header row is built by inflating the list row layout and restyling its texts.
 * Loading is posted to the RecyclerView and runs in LoadMovimentiWorker. A row tap stores the
 * adapter's selected item and dismisses the dialog; the close button dismisses with no selection.
 * Callers read getSelectSconti after the dialog has been dismissed.
 */
package it.obvedor.wycash.dialogs;

import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.AdapterPulsantiSconto;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.dialogs.custom.DialogFragmentCustom;
import it.obvedor.wycash.models.PulsantiSconti;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class PulsantiScontiShowDialog extends DialogFragmentCustom {
    private static final String TAG="dialog_pulsanti_sconto";
    private LinearLayout llHeader;
    private RecyclerView recyclerView;
    private AdapterPulsantiSconto adapter;
    private AppCompatTextView txtTitle;
    private DBHandler dbHandler;
    /**
     * Result of the dialog: the tapped row's item, or null when closed with the close button or
     * before any tap.
     */
    private PulsantiSconti selectSconti;

    /**
     * Shared by every row through the adapter; it reads the selection from the adapter rather than
     * from the clicked view.
     */
    private final View.OnClickListener handlerRow = v -> {
        selectSconti=adapter.getItemSelected();
        dismiss();
    };

    public PulsantiSconti getSelectSconti() {
        return selectSconti;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = super.onCreateView(inflater, container, savedInstanceState, R.layout.dialog_basic_list);
        dbHandler=DBHandler.getInstance(getContext());
        txtTitle.setText("Sconti e convenzioni");
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        final LayoutInflater l=LayoutInflater.from(getContext());
        // Inflates the row layout into the header container so the column titles line up with the
        // rows below.
        l.inflate(R.layout.item_pulsanti_sconti,llHeader,true);
        final LinearLayout ll1=rootView.findViewById(R.id.ll1);
        // Gives each direct TextView child of ll1 bold WhiteSmoke text; children of other types
        // are skipped.
        for(int i=0;i<ll1.getChildCount();i++){
            if(ll1.getChildAt(i) instanceof AppCompatTextView){
                ((AppCompatTextView) ll1.getChildAt(i)).setTextColor(getResources().getColor(R.color.WhiteSmoke));
                ((AppCompatTextView) ll1.getChildAt(i)).setTypeface(null, Typeface.BOLD);
            }
        }
        final View.OnClickListener btClose=v->{
            selectSconti=null;
            dismiss();

        };
        rootView.findViewById(R.id.btClose).setOnClickListener(btClose);
        // Posting the load makes it run after the RecyclerView has been queued for layout, not
        // during onCreateView.
        recyclerView.post(()->new LoadMovimentiWorker(getContext()).execute());
        return rootView;
    }

    @Override
    protected void bindView(View view) {
        final View txtMessage=view.findViewById(R.id.txtMessage);
        // The shared list layout has a message area that this dialog never uses, so it is hidden.
        txtMessage.setVisibility(View.GONE);
        recyclerView = view.findViewById(R.id.listView);
        txtTitle=view.findViewById(R.id.txtTitle);
        llHeader=view.findViewById(R.id.llHeader);
    }

    private class LoadMovimentiWorker extends AsyncTask<Void, Boolean, Boolean> {
        @SuppressLint("StaticFieldLeak")
        private CustomProgressDialog pd;
        @SuppressLint("StaticFieldLeak")
        private final Context mContext;
        private ArrayList<PulsantiSconti> list;

        public LoadMovimentiWorker(@NonNull Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(getResources().getString(R.string.waiting));
            pd.setMessage(getResources().getString(R.string.load));
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            list = dbHandler.getAllPulsantiSconti();
            // A null list counts as failure; onPostExecute then sets no adapter and shows no
            // message, so the list stays empty.
            return list != null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Any exception while dismissing the progress dialog or setting the adapter is logged
            // and not rethrown.
            try {
                if(pd.isShowing()){
                    pd.dismiss();
                }
                if(result){
                    adapter=new AdapterPulsantiSconto(mContext,list,handlerRow);
                    recyclerView.setAdapter(adapter);
                }
            }catch (Exception e){
                DebugLogger.getInstance().writeException(e);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Full width in portrait; otherwise a fixed 750 dp converted to pixels. Height always
            // wraps the content.
            int width = WycashModels.isPotrait() ? ViewGroup.LayoutParams.MATCH_PARENT : Utils.dpToPx(750.0F);
            dialog.getWindow().setLayout(width , ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setWindowAnimations(R.style.Animations_PopUpMenu_Reflect);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
        }
    }

    @Override
    public void show(FragmentManager manager) {
        // Always shows under the same fixed tag.
        super.show(manager, TAG);
    }
}
