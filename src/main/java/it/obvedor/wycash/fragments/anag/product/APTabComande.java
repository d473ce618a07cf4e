/*
 * Edits the list of STPProdotto links that tie the product being edited to StpComanda entries.
 * StatWorker loads every StpComanda for the spinner off the UI thread, along with the links of
 * lastInsertProduct for the copy row and the starting links. Those starting links come from the
 * product id in copied when oldProd has id 0, else from oldProd itself, else from the category's
 * ids. The add button appends a link to the spinner's selection, the copy row swaps in the last
 * product's links, and updateCategoria rebuilds the list for a fresh product. The caller reads the
 * result through getCheckArraySTPp.
 */
package it.obvedor.wycash.fragments.anag.product;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.AdapterTabComande;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.CustomDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.interfaces.IFragmentProduct;
import it.obvedor.wycash.models.STPProdotto;
import it.obvedor.wycash.models.StpComanda;
import it.obvedor.wycash.models.cat.ParametriCategorie;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class APTabComande extends Fragment implements IFragmentProduct {

    private AppCompatSpinner listS;
    private ImageButton save;
    private ListView list;

    private AdapterTabComande custumAdapter;
    private final Prodotto oldProd;
    private final Prodotto lastInsertProduct;
    /**
     * Id of the product whose links a copy starts from; updateCategoria only acts while it is 0 or
     * negative.
     */
    private final int copied;

    private DBHandler dbHandler;
    private LinearLayout llCopy;
    private ArrayList<StpComanda> stpComandas;

    private ArrayList<STPProdotto> stpProdottos;
    /**
     * Links of lastInsertProduct; stays null when there is none, and then onPostExecute hides the
     * copy row.
     */
    private ArrayList<STPProdotto> stpCopy;

    private LinearLayout llOscura;
    private final ParametriCategorie parametriCategorie;
    private boolean stateActive;

    /**
     * Used only by the system when it rebuilds the screen: such a tab has none of its data and
     * removes itself, so the screen's new tab takes its place.
     */
    public APTabComande() {
        this(null, null, null, 0, false);
    }

    public APTabComande(Prodotto prodotto, Prodotto lastInsertProduct, ParametriCategorie parametriCategorie, int copied, boolean stateActive) {
        oldProd = prodotto;
        this.parametriCategorie = parametriCategorie;
        this.lastInsertProduct = lastInsertProduct;
        // The tab is active when the caller asks for it or when the product has tipoMenu 0; the
        // no-argument constructor meets neither, so onCreate removes it.
        this.stateActive = stateActive || (prodotto != null && prodotto.getTipoMenu() == 0);
        this.copied = copied;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen builds this tab active, so only a rebuilt one starts inactive.
        if (!stateActive)
            getParentFragmentManager().beginTransaction().remove(this).commit();
        dbHandler = DBHandler.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.ap_comande_fragment,
                container, false);

        listS = rootView.findViewById(R.id.selectListini);
        save = rootView.findViewById(R.id.btSaveAddList);
        list = rootView.findViewById(R.id.listview12);
        llCopy = rootView.findViewById(R.id.llCopy);

        llOscura = rootView.findViewById(R.id.llOscura);

        stpProdottos = new ArrayList<>();
        // An empty list is shown until StatWorker replaces it in onPostExecute.
        custumAdapter = new AdapterTabComande(getActivity(), stpProdottos, -1);
        list.setAdapter(custumAdapter);
        save.setOnClickListener(v -> {
            if (stpProdottos != null) {
                for (STPProdotto stpProdotto : stpProdottos) {
                    // The selected position is -1 while the spinner is empty, so the check is
                    // skipped. With links to ids 3 and 7, picking the entry with id 7 shows the
                    // warning and adds nothing.
                    if(listS.getSelectedItemPosition() >= 0 && stpProdotto.getIdStpComanda() == stpComandas.get(listS.getSelectedItemPosition()).getId()) {
                        CustomDialog customDialog = new CustomDialog(getActivity(), getActivity().getResources().getString(R.string.warning), "La stampante risulta già associata al prodotto!", DialogType.WARNING);
                        customDialog.show();
                        return;
                    }
                }
            }else{
                stpProdottos = new ArrayList<>();
            }
            if (listS.getSelectedItemPosition() >= 0) {
                // Only the StpComanda id comes from the selection; the other two values start at
                // 0.
                STPProdotto stpProdotto = new STPProdotto(0, 0, stpComandas.get(listS.getSelectedItemPosition()).getId());
                stpProdottos.add(stpProdotto);
                // A new adapter is built rather than notifying the old one, so the list always
                // shows the current stpProdottos object.
                custumAdapter = new AdapterTabComande(getActivity(), stpProdottos, -1);
                list.setAdapter(custumAdapter);
            }

            // The soft keyboard is toggled after every press that passes the duplicate check,
            // whether or not a link was added.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        });

        llCopy.setOnClickListener(v -> {
            // A new list is made so later additions do not grow stpCopy; the link objects
            // themselves are shared.
            stpProdottos = new ArrayList<>(stpCopy);
            custumAdapter = new AdapterTabComande(getActivity(), stpProdottos, -1);
            list.setAdapter(custumAdapter);
        });
        new StatWorker(getActivity()).execute();
        return rootView;
    }

    @Override
    public void updateCategoria(ParametriCategorie cat) {
        // Only a brand-new product that is not a copy is rebuilt, and only once the list view
        // exists.
        if (cat != null && copied <= 0 && oldProd == null && list != null) {
            stpProdottos = new ArrayList<>();
            if (!cat.getIdsComande().isEmpty()) {
                // For example, "2,5" gives two links with StpComanda ids 2 and 5; an empty string
                // gives an empty list.
                String[] exists = cat.getIdsComande().split(",");
                for (String e : exists) {
                    stpProdottos.add(new STPProdotto(0, 0, Integer.parseInt(e)));
                }
            }
            custumAdapter = new AdapterTabComande(getActivity(), stpProdottos, -1);
            list.setAdapter(custumAdapter);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class StatWorker extends AsyncTask<Void, Boolean, Boolean> {
        private CustomProgressDialog pd;
        private final Context mContext;

        public StatWorker(Context c) {
            this.mContext = c;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(getResources().getString(R.string.waiting));
            pd.setMessage(getResources().getString(R.string.rf39));
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // If this load fails, stpComandas stays null, the result is false, and adding is
                // disabled.
                stpComandas = dbHandler.getAllStpComandas();
                if(lastInsertProduct != null){
                    stpCopy = dbHandler.getAllSTPProdottoByProd(lastInsertProduct.getId());
                }
                // A new product that is a copy (id 0) starts from the links of the copied product.
                if (copied >= 0 && oldProd != null && oldProd.getId() == 0) {
                    stpProdottos = dbHandler.getAllSTPProdottoByProd(copied);
                } else {
                    if (oldProd != null) {
                        stpProdottos = dbHandler.getAllSTPProdottoByProd(oldProd.getId());
                    } else if (parametriCategorie != null) {
                        stpProdottos = dbHandler.getAllSTPProdottoByIdsComanda(parametriCategorie.getIdsComande());
                    }
                }
            } catch (Exception e) {
                // Failures are only logged. Once stpComandas has loaded, the result is still true
                // even if a later load failed.
                DebugLogger.getInstance().writeException(e);
            }
            return stpComandas != null;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            if (pd.isShowing())
                pd.cancel();

            if (result) {
                custumAdapter = new AdapterTabComande(getActivity(), stpProdottos, -1);
                list.setAdapter(custumAdapter);

                ArrayList<String> ll = new ArrayList<>();
                // Spinner position i matches stpComandas index i, which the add button relies on.
                for (int i = 0; i < stpComandas.size(); i++) {
                    ll.add(stpComandas.get(i).getDescrizione());
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, R.layout.item_spinner, ll);

                listS.setAdapter(adapter);
            }
            else{
                save.setEnabled(false);
                listS.setEnabled(false);
            }
            if(stpCopy == null || stpCopy.isEmpty()){
                llCopy.setVisibility(View.GONE);
            }
            // Applies the starting active state after a 100 ms delay.
            new Handler().postDelayed(() -> setEnableLayout(stateActive), 100);
        }
    }

    /**
     * When the tab is inactive, the llOscura overlay is shown and the list is hidden.
     */
    public void setEnableLayout(boolean state) {
        stateActive = state;
        llOscura.setVisibility(state ? View.GONE : View.VISIBLE);
        list.setVisibility(state ? View.VISIBLE : View.GONE);
    }

    public ArrayList<STPProdotto> getCheckArraySTPp() {
        // Returns null while the tab is inactive or no link exists, so an empty list and an
        // inactive tab look the same to the caller.
        if (stpProdottos != null && !stpProdottos.isEmpty() && stateActive) {
            return stpProdottos;
        }
        return null;
    }
}
