/*
 * Lets the user edit the print layout settings of one printer configuration. onCreateView inflates
 * and binds the widgets, then starts LoadWorker after a 200 ms delay. LoadWorker reads the
 * category tree and, when an existing configuration is being edited, its excluded leaf categories.
 * Its onPostExecute fills the multi-selection spinner, copies the saved values into the widgets,
 * and builds one ItemStpLayout row per LayoutConf, dropping the rows the printer type does not
 * use. The public getters read the widgets' current state and are how the owning screen collects
 * the result.
 */
package it.obvedor.wycash.fragments.anag.stpcomanda;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import com.google.android.flexbox.FlexboxLayout;

import it.brasabex.guielementlibrary.SwitchView;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.MultiSelectionSpinner;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.gui.stp.ItemStpLayout;
import it.obvedor.wycash.models.StpComanda;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.models.modelli.ModelloBasePrinter;
import it.obvedor.wycash.models.modelli.TypePrinter;
import it.obvedor.wycash.utils.TreeNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class STPTabLayout extends Fragment {
    private AppCompatSpinner spinReport;
    private AppCompatSpinner spinSpaceIniziale;
    private AppCompatSpinner spinSpaceFinale;
    private AppCompatSpinner spnRaggruppaCat;
    private SwitchView chkPrezzi;
    private FlexboxLayout llReport;

    private LinearLayout llConfAdd;
    /**
     * One row per LayoutConf kept after the printer-type filter. It is created empty in
     * onCreateView and filled only in LoadWorker.onPostExecute, so until then getItemBase finds no
     * rows.
     */
    private ArrayList<ItemStpLayout> confLayout;

    private MultiSelectionSpinner spnRaggruppamentiAll;
    private DBHandler dbHandler;
    /**
     * Written by LoadWorker on its background thread and read afterwards on the UI thread. The
     * order of its leaf list defines what each index of spnRaggruppamentiAll means.
     */
    private TreeNode<Categoria> categorie;
    private LinearLayout llLayout;
    private final TypePrinter typeStampanti;
    private final StpComanda edtStpComanda;
    private SwitchView chkPezzi;
    private AppCompatSpinner spnTipoRiepilogo;
    private LinearLayout llRiepilogo;
    private SwitchView chkRigaVuota;
    /**
     * Passed to each ItemStpLayout when it is built, so a value set before loading finishes
     * reaches the new rows; later changes are pushed to existing rows by updateDimensionState.
     */
    private boolean is600;

    /**
     * Used only by the system when it rebuilds the screen: such a tab has none of its data and
     * removes itself, so the screen's new tab takes its place.
     */
    public STPTabLayout() {
        this(null, null);
    }

    public STPTabLayout(StpComanda edtStpComanda, TypePrinter typeStampanti) {
        this.edtStpComanda = edtStpComanda;
        this.typeStampanti = typeStampanti;
        this.is600 = false;
    }

    /**
     * values() gives the row order for a new configuration, and the edit path adds rows in the
     * same order; the getConf methods find rows by constant, not by position.
     */
    public enum LayoutConf {
        SALAETAVOLO,
        OPERATORE,
        COPERTO,
        ASPORTOCLIENTE,
        TURNO,
        PIETENZA,
        VARIANTI_COMMENTI,
        DATA_PEZZI,
        INTESTAZONE,
        PIEPAGINA;
    }


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null printer type means the no-argument constructor ran during a system rebuild, so
        // the tab queues its own removal; commit is asynchronous, so the rest of onCreate still
        // runs.
        if (typeStampanti == null)
            getParentFragmentManager().beginTransaction().remove(this).commit();
        dbHandler = DBHandler.getInstance(getActivity());
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.stp_fragment_layout, container, false);
        bindView(view);

        // Hidden here; nothing in this class shows it again.
        llLayout.setVisibility(View.GONE);
        confLayout = new ArrayList<>();

        // Position 0 counts as "no report": the summary panel is hidden and
        // getRagguppamentiEsclusi returns an empty list.
        spinReport.setAdapter(new ArrayAdapter(getActivity(), R.layout.item_spinner, getContext().getResources().getStringArray(R.array.snipperReport)));

        spinReport.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // INVISIBLE rather than GONE, so the panel keeps its space and the layout does not
                // shift when the report choice changes.
                llRiepilogo.setVisibility((position > 0) ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The context check skips loading if the fragment was detached during the 200 ms wait.
        view.postDelayed(() -> {
            if (getContext() != null)
                new LoadWorker(getContext()).execute();
        }, 200);


        return view;
    }

    protected void bindView(View view) {
        llReport = view.findViewById(R.id.llReport);
        spinReport = view.findViewById(R.id.spinReport);
        spnRaggruppamentiAll = view.findViewById(R.id.spnCategorieDaEsclu);
        spnRaggruppaCat = view.findViewById(R.id.spnRaggruppaCat);
        llRiepilogo = view.findViewById(R.id.llRiepilogo);
        spnTipoRiepilogo = view.findViewById(R.id.spnTipoRiepilogo);
        spinSpaceIniziale = view.findViewById(R.id.spnSaltiIniziali);
        spinSpaceFinale = view.findViewById(R.id.spnSaltiFinale);
        chkRigaVuota = view.findViewById(R.id.chkRigaVuota);
        chkPezzi = view.findViewById(R.id.chkPezzi);
        chkPrezzi = view.findViewById(R.id.chkPrezzi);
        llLayout = view.findViewById(R.id.llLayout);
        llConfAdd = view.findViewById(R.id.llConfAdd);
    }

    /**
     * Restored in onPostExecute by setSelection(getReportType()), so the stored report type and
     * the spinner position are the same number.
     */
    public int getReport() {
        return spinReport.getSelectedItemPosition();
    }

    /**
     * The checkbox state is turned into a 1/0 int for storage, as in the next two getters.
     */
    public int getRigaVuota() {
        return chkRigaVuota.isChecked() ? 1 : 0;
    }

    public int getNumPezzi() {
        return chkPezzi.isChecked() ? 1 : 0;
    }

    public int getStampaPrezzi() {
        return chkPrezzi.isChecked() ? 1 : 0;
    }

    /**
     * 1 means grouped by category, since loading selects position 1 when isRaggruppatiCat() is
     * true and 0 otherwise.
     */
    public int isRaggruppaCat() {
        return spnRaggruppaCat.getSelectedItemPosition();
    }

    /**
     * The stored value and the spinner position are the same number; loading sets the selection
     * straight from getSpaceStart(), and likewise for the end and summary-type spinners.
     */
    public int getSpaceStart() {
        return spinSpaceIniziale.getSelectedItemPosition();
    }

    public int getSpaceEnd() {
        return spinSpaceFinale.getSelectedItemPosition();
    }

    public int getTipoRiepilogo() {
        return spnTipoRiepilogo.getSelectedItemPosition();
    }

    /**
     * The flag is stored even before the rows exist; existing rows are updated only while a
     * context is attached.
     */
    public void updateDimensionState(ModelloBasePrinter modello) {
        is600 = modello.isPrinter600();

        if (getContext() != null && confLayout != null) {
            for (ItemStpLayout item : confLayout) {
                item.updateAdapterDimension(is600);
            }
        }
    }

    /**
     * Linear search by constant. If the printer-type filter removed the row, or loading has not
     * finished, it returns a new empty ItemConfigurazioni, never null.
     */
    public StpComanda.ItemConfigurazioni getItemBase(LayoutConf conf) {
        if (confLayout != null) {
            for (ItemStpLayout item : confLayout) {
                if (item.getLayoutConf().equals(conf)) {
                    return item.getItemConfigurazioni();
                }
            }
        }

        return new StpComanda.ItemConfigurazioni();
    }

    public StpComanda.ItemConfigurazioni getConfTavSal() {
        return getItemBase(LayoutConf.SALAETAVOLO);
    }

    public StpComanda.ItemConfigurazioni getConfOperatore() {
        return getItemBase(LayoutConf.OPERATORE);
    }

    public StpComanda.ItemConfigurazioni getConfCoperto() {
        return getItemBase(LayoutConf.COPERTO);
    }

    public StpComanda.ItemConfigurazioni getConfAsporto() {
        return getItemBase(LayoutConf.ASPORTOCLIENTE);
    }

    public StpComanda.ItemConfigurazioni getConfTurno() {
        return getItemBase(LayoutConf.TURNO);
    }

    public StpComanda.ItemConfigurazioni getConfPietanza() {
        return getItemBase(LayoutConf.PIETENZA);
    }

    public StpComanda.ItemConfigurazioni getConfVarCom() {
        return getItemBase(LayoutConf.VARIANTI_COMMENTI);
    }

    public StpComanda.ItemConfigurazioni getConfDataPezzi() {
        return getItemBase(LayoutConf.DATA_PEZZI);
    }

    public StpComanda.ItemConfigurazioni getConfIntestazione() {
        return getItemBase(LayoutConf.INTESTAZONE);
    }

    public StpComanda.ItemConfigurazioni getConfPiePagina() {
        return getItemBase(LayoutConf.PIEPAGINA);
    }

    /**
     * Indices map back through the same leaf list used to label the spinner. For example, leaves
     * [A, B, C] with selected indices {0, 2} give [A, C]. When the report position is 0 the result
     * is always empty.
     */
    public ArrayList<Categoria> getRagguppamentiEsclusi() {
        ArrayList<Categoria> listRaggruppamentiEclusiCat = new ArrayList<>();
        if (getReport() != 0) {
            ArrayList<TreeNode<Categoria>> listAllRaggruppamenti = categorie.toOnlyLeafList();
            if (!spnRaggruppamentiAll.getSelectedIndicies().isEmpty()) {
                for (Integer idx : spnRaggruppamentiAll.getSelectedIndicies()) {
                    listRaggruppamentiEclusiCat.add(listAllRaggruppamenti.get(idx).getValue());
                }
            }
        }

        return listRaggruppamentiEclusiCat;
    }


    /**
     * doInBackground runs on a worker thread and does only the database reads. onPreExecute and
     * onPostExecute run on the UI thread around it, and only they touch views.
     */
    class LoadWorker extends AsyncTask<Void, Void, TreeNode<Categoria>> {
        private final Context mContext;
        private CustomProgressDialog pd;

        public LoadWorker(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog uses the context passed in, which was checked for null before
            // execute.
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.operazione_incorso);
            pd.show();
        }

        @Override
        protected void onPostExecute(TreeNode<Categoria> listRaggruppamentiEclusiCat) {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }

            // Each leaf is labelled by its full path of descriptions, so index i in the spinner is
            // leaf i of categorie.
            ArrayList<TreeNode<Categoria>> listAllLeafRaggruppamenti = categorie.toOnlyLeafList();
            ArrayList<String> listRaggruppamentiAll = new ArrayList<>();
            for (TreeNode<Categoria> t : listAllLeafRaggruppamenti) {
                String node = t.getPathAsString(Categoria::getDescrizione);
                listRaggruppamentiAll.add(node);
            }

            spnRaggruppamentiAll.setItems(listRaggruppamentiAll);

            // The list is reused for the selection: it is cleared, then refilled with path labels
            // of the excluded leaves, built the same way as the items.
            listRaggruppamentiAll.clear();
            ArrayList<TreeNode<Categoria>> listAllRaggruppamentiLeafNodes = listRaggruppamentiEclusiCat.toOnlyLeafList();
            for (TreeNode<Categoria> t : listAllRaggruppamentiLeafNodes) {
                String node = t.getPathAsString(Categoria::getDescrizione);
                listRaggruppamentiAll.add(node);
            }

            spnRaggruppamentiAll.setSelection((List<String>) listRaggruppamentiAll);

            // When editing, the saved values are restored into the widgets. The ten rows are
            // created in enum order, each with its stored configuration.
            if (edtStpComanda != null) {
                spinReport.setSelection(edtStpComanda.getReportType());
                spnRaggruppaCat.setSelection(edtStpComanda.isRaggruppatiCat() ? 1 : 0);
                llRiepilogo.setVisibility((edtStpComanda.getReportType() > 0) ? View.VISIBLE : View.INVISIBLE);
                chkPezzi.setChecked(edtStpComanda.getNumPezzi());
                chkPrezzi.setChecked(edtStpComanda.getStampaPrezzi());
                chkRigaVuota.setChecked(edtStpComanda.getRigaVuota());
                spinSpaceIniziale.setSelection(edtStpComanda.getSpaceStart());
                spinSpaceFinale.setSelection(edtStpComanda.getSpaceEnd());
                spnTipoRiepilogo.setSelection(edtStpComanda.getTipoRiepilogo());

                confLayout.add(new ItemStpLayout(getContext(), LayoutConf.SALAETAVOLO, is600, edtStpComanda.getConfTavSala()));
                confLayout.add(new ItemStpLayout(getContext(), LayoutConf.OPERATORE, is600, edtStpComanda.getConfOperator()));
                confLayout.add(new ItemStpLayout(getContext(), LayoutConf.COPERTO, is600, edtStpComanda.getConfCoperto()));
                confLayout.add(new ItemStpLayout(getContext(), LayoutConf.ASPORTOCLIENTE, is600, edtStpComanda.getConfAsporto()));
                confLayout.add(new ItemStpLayout(getContext(), LayoutConf.TURNO, is600, edtStpComanda.getConfTurno()));
                confLayout.add(new ItemStpLayout(getContext(), LayoutConf.PIETENZA, is600, edtStpComanda.getConfPietanze()));
                confLayout.add(new ItemStpLayout(getContext(), LayoutConf.VARIANTI_COMMENTI, is600, edtStpComanda.getConfVarCom()));
                confLayout.add(new ItemStpLayout(getContext(), LayoutConf.DATA_PEZZI, is600, edtStpComanda.getConfDataPezzi()));
                confLayout.add(new ItemStpLayout(getContext(), LayoutConf.INTESTAZONE, is600, edtStpComanda.getConfIntestazione()));
                confLayout.add(new ItemStpLayout(getContext(), LayoutConf.PIEPAGINA, is600, edtStpComanda.getConfPiePagina()));
            } else {
                // For a new configuration, every constant gets a row with an empty configuration.
                for (LayoutConf l : LayoutConf.values()) {
                    confLayout.add(new ItemStpLayout(getContext(), l, is600, new StpComanda.ItemConfigurazioni()));
                }
            }

            // Removal goes through the iterator because removing from the list inside a for-each
            // would throw ConcurrentModificationException. Types with no case keep all ten rows
            // and llReport's layout visibility.
            switch (typeStampanti) {
                case PRECONTO: {
                    Iterator<ItemStpLayout> iterator = confLayout.iterator();
                    while (iterator.hasNext()) {
                        LayoutConf value = iterator.next().getLayoutConf();
                        // PRECONTO keeps every row except TURNO and hides the price switch and the
                        // report section.
                        if (value.equals(LayoutConf.TURNO)) {
                            iterator.remove();
                        }
                    }

                    chkPrezzi.setVisibility(View.GONE);
                    llReport.setVisibility(View.GONE);

                }
                break;
                case COMANDE: {
                    Iterator<ItemStpLayout> iterator = confLayout.iterator();
                    while (iterator.hasNext()) {
                        LayoutConf value = iterator.next().getLayoutConf();
                        // COMANDE drops the header and footer rows and is the only case that shows
                        // the report section.
                        if (value.equals(LayoutConf.PIEPAGINA) || value.equals(LayoutConf.INTESTAZONE)) {
                            iterator.remove();
                        }
                    }
                    llReport.setVisibility(View.VISIBLE);
                }
                break;
                case WYDELIVERY:{
                    Iterator<ItemStpLayout> iterator = confLayout.iterator();
                    while (iterator.hasNext()) {
                        LayoutConf value = iterator.next().getLayoutConf();
                        // WYDELIVERY keeps only ASPORTOCLIENTE, PIETENZA, VARIANTI_COMMENTI and
                        // DATA_PEZZI, and hides the report section and the price switch.
                        if (value.equals(LayoutConf.COPERTO) || value.equals(LayoutConf.SALAETAVOLO) || value.equals(LayoutConf.OPERATORE)
                                || value.equals(LayoutConf.TURNO) || value.equals(LayoutConf.PIEPAGINA)|| value.equals(LayoutConf.INTESTAZONE)) {
                            iterator.remove();
                        }
                    }

                    llReport.setVisibility(View.GONE);
                    chkPrezzi.setVisibility(View.GONE);

                }
                break;
            }

            // Rows are added to the screen only after filtering, so the rows shown are exactly
            // those getItemBase can return.
            for (ItemStpLayout item : confLayout) {
                llConfAdd.addView(item);
            }
        }

        @Override
        protected TreeNode<Categoria> doInBackground(Void... params) {
            // This field is assigned here, off the UI thread. AsyncTask runs onPostExecute
            // afterwards, which is why it can read categorie there.
            categorie = dbHandler.getCategorie();

            // A new configuration gets an empty tree, so nothing is preselected in the exclusion
            // spinner.
            TreeNode<Categoria> listRaggruppamentiEclusiCat = new TreeNode<>();
            if (edtStpComanda != null) {
                listRaggruppamentiEclusiCat = dbHandler.getRaggruppamentiEclusiRiepilogoByComanda(edtStpComanda.getId(), true);
            }

            return listRaggruppamentiEclusiCat;
        }
    }
}
