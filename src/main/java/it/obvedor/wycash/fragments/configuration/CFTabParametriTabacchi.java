/*
 * Edits the tobacco-import options of a Configuration: two switches, a price-list spinner and an
 * exclude-from-fiscal spinner. onCreateView binds the views and starts LoaderTask. The task builds
 * the price-list choices in the background and, in onPostExecute, applies the stored configuration
 * values to all four controls. The getters read the current control state, and they fall back to
 * fixed defaults when the views have not been created yet. The no-argument instance exists only
 * for system rebuilds and removes itself in onCreate.
 */
package it.obvedor.wycash.fragments.configuration;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import it.brasabex.guielementlibrary.SwitchView;
import it.obvedor.wycash.R;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.models.Listino;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class CFTabParametriTabacchi extends Fragment {

    private SwitchView swtAggiornaDescTabacchi;
    private SwitchView swtAggiornamentoUnitMin;
    private AppCompatSpinner spnListini;
    private AppCompatSpinner spnEscludiDalFiscale;

    private DBHandler dbHandler;
    private ArrayList<Listino> listini;
    /**
     * Null only for the instance built by the no-argument constructor; every use below checks it
     * before reading.
     */
    private final Configuration configuration;

    /**
     * COSTRUTTORE
     */
    public CFTabParametriTabacchi(final Configuration configuration) {
        this.configuration = configuration;
    }

    /**
     * Used only by the system when it rebuilds the screen: such a tab has none of its data and
     * removes itself, so the screen's new tab takes its place.
     */
    public CFTabParametriTabacchi() {
        // Chains to the main constructor with null, which is the marker onCreate checks.
        this(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The removal is only scheduled, so dbHandler is still set and the view can still be
        // created before the fragment goes away.
        if (configuration == null)
            getParentFragmentManager().beginTransaction().remove(this).commit();
        dbHandler = DBHandler.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.cf_tabacchi_fragment, container, false);
        bindView(fragment);
        new LoaderTask(getContext()).execute();
        return fragment;
    }

    protected void bindView(View fragment) {
        swtAggiornaDescTabacchi = (SwitchView) fragment.findViewById(R.id.swtAggiornaDescTabacchi);
        swtAggiornamentoUnitMin = (SwitchView) fragment.findViewById(R.id.swtAggiornamentoUnitMin);
        spnEscludiDalFiscale = (AppCompatSpinner) fragment.findViewById(R.id.spinnerEscludiFiscale);
        spnListini = (AppCompatSpinner) fragment.findViewById(R.id.spinnerListini);
    }

    /**
     * Returns 1 or 0 from the switch state. When the view was never bound, both switch getters
     * return 1 rather than the stored value.
     */
    public int getAggiornamentoTabaccoDescrizione() {
        if(swtAggiornaDescTabacchi!=null) return (swtAggiornaDescTabacchi.isChecked()?1:0);
        else return 1;
    }

    public int getAggiornamentoUnitaMin() {
        if(swtAggiornamentoUnitMin!=null) return (swtAggiornamentoUnitMin.isChecked()?1:0);
        else return 1;
    }

    public int getIdListinoTabacchiImport(){
        if(spnListini!=null && listini!=null && spnListini.getSelectedItemPosition()>=0){
            // The spinner position indexes listini directly, which holds because the adapter is
            // built from the same list in the same order. Before LoaderTask has set the adapter,
            // the stored id is kept.
            return listini.get(spnListini.getSelectedItemPosition()).getId();
        }else if(spnListini!=null && configuration!=null) return configuration.getIdListinoTabacchiImport();
        else return 0;
    }

    /**
     * The selected position is itself the stored value: position 1 means excluded and 0 means not
     * excluded, matching the mapping in onPostExecute. The value is 1 when the view is not bound;
     * -1 is possible if the spinner has no selection.
     */
    public int getEscludiTabacchiImport() {
        if(spnEscludiDalFiscale!=null){
            return spnEscludiDalFiscale.getSelectedItemPosition();
        }else
            return 1;
    }

    private class LoaderTask extends AsyncTask<Void, Boolean, Boolean> {
        private int listinoSelected;
        private ArrayAdapter<String> adapterListini;
        private final Context mContext;

        /**
         * COSTRUTTORE
         */
        public LoaderTask(final Context context) {
            super();
            mContext = context;
        }


        @Override
        protected Boolean doInBackground(Void... params) {
            try {
               listini = dbHandler.getAllListini(false);
               // A placeholder with id 0 goes to position 0, so a stored id of 0, or any id not
               // found in the list, selects it.
               listini.add(0, new Listino(0, "NON CONFIGURATO"));

                adapterListini = new ArrayAdapter<>(mContext, R.layout.item_spinner);
                int pos = 0;
                // Looks up the position of the stored id in the same pass that fills the adapter.
                // Example: stored id 7 at list index 2 (placeholder included) gives
                // listinoSelected = 2.
                int listino = configuration != null ? configuration.getIdListinoTabacchiImport() : 0;
                for (Listino l : listini) {
                    adapterListini.add(l.getDescrizione());
                    if(listino == l.getId())
                        listinoSelected = pos;
                    pos++;
                }
                return true;
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                if (listini != null && adapterListini != null) {
                    if (spnListini != null) {
                        spnListini.setAdapter(adapterListini);
                        spnListini.setSelection(listinoSelected);
                    }
                }
                // The stored settings are applied only after a successful load. The exclude flag
                // becomes spinner position 1 or 0, which is the value getEscludiTabacchiImport
                // later returns.
                if (configuration != null) {
                    spnEscludiDalFiscale.setSelection(configuration.isEscludiTabacchiImport() ? 1 : 0);
                    swtAggiornaDescTabacchi.setChecked(configuration.getUpdateTobaccoDescrizione());
                    swtAggiornamentoUnitMin.setChecked(configuration.getTabacchiUpdateUnitMin());
                }
            }
        }
    }
}
