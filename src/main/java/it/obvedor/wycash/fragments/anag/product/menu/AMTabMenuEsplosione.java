/*
 * Edits the component products of a menu product and, for the FRAZIONE menu type, also the price
 * list and valuation mode used when it is split. Products arrive one at a time from a search
 * dialog or in bulk by category through a background task, and the clear button can empty the list
 * after confirmation. Both adding routes go through addItem, which refuses some products. The host
 * reads the result through getGestioneMenuProdotti, getListinoFrazionamento and
 * getFrazionamentoValorizzazione, and isModified reports edits. The adapter is built in loadPage,
 * which is posted to run after the view is created, so every adapter-based call needs loadPage to
 * have run.
 */
package it.obvedor.wycash.fragments.anag.product.menu;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.MenuEspolsioneProdottiAdpter;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.SearchProductsDialog;
import it.obvedor.wycash.dialogs.SelezioneMultiByListDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.MenuType;
import it.obvedor.wycash.interfaces.IFragmentModified;
import it.obvedor.wycash.models.Listino;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.productfiltres.GetByCategoryAndBookMarks;
import it.obvedor.wycash.models.products.productfiltres.ProductFilter;
import it.obvedor.wycash.models.users.Cassiere;

import java.util.ArrayList;

public class AMTabMenuEsplosione extends Fragment implements IFragmentModified {

    /**
     * Holds the current component list; it stays null until loadPage runs, and addItem, the clear
     * button and getGestioneMenuProdotti all use it.
     */
    private MenuEspolsioneProdottiAdpter menuEspolsioneProdottiAdpter;
    private RecyclerView list;
    private AppCompatButton addProductButton, addProductButtonByCategory;
    private ImageButton btClear;
    private AppCompatSpinner spnValorizzazioneFraz, spnListinoFraz;
    private ArrayAdapter<String> adapterListiniFrazione;
    private LinearLayout llFrazionamento;
    /**
     * Set by the constructor for a copy and by any add, clear or adapter click; nothing in this
     * class resets it to false.
     */
    private boolean isModified;
    private Prodotto oldProd;
    private Cassiere cassiere;
    private DBHandler dbHandler;
    private MenuType menuType;
    /**
     * Id of a menu whose components seed this tab in place of oldProd's; 0 or less means no copy.
     */
    private int idCopied;
    /**
     * Spinner entries in the same order as the spinner, so a spinner position is also an index
     * here; built only in FRAZIONE mode, otherwise it stays null.
     */
    private ArrayList<Listino> listiniFraz;

    /**
     * Used only by the system when it rebuilds the screen: such a tab has none of its data and
     * removes itself, so the screen's new tab takes its place.
     */
    public AMTabMenuEsplosione() {
        this(null, null, null, 0);
    }

    public AMTabMenuEsplosione(Prodotto oldProd, Cassiere cassiere, MenuType menuType, int menuEsplosioneCopied) {
        this.oldProd = oldProd;
        this.cassiere = cassiere;
        this.menuType = menuType;
        this.idCopied = menuEsplosioneCopied;
        // A copied menu counts as modified from the start, so isModified is true even before any
        // edit.
        this.isModified = menuEsplosioneCopied > 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null cassiere means the no-argument constructor was used; the removal is only
        // committed here, and dbHandler is still fetched.
        if (cassiere == null)
            getParentFragmentManager().beginTransaction().remove(this).commit();
        dbHandler = DBHandler.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.ap_m_esplosione_fragment, container, false);
        addProductButton = (AppCompatButton) view.findViewById(R.id.addProduct);
        llFrazionamento = (LinearLayout) view.findViewById(R.id.llFrazionamento);
        spnValorizzazioneFraz = (AppCompatSpinner) view.findViewById(R.id.spnValorizzazioneFraz);
        spnListinoFraz = (AppCompatSpinner) view.findViewById(R.id.spnListinoFraz);
        btClear = (ImageButton) view.findViewById(R.id.btClear);
        addProductButtonByCategory = (AppCompatButton) view.findViewById(R.id.addProductByCategoria);
        list = (RecyclerView) view.findViewById(R.id.list);
        addProductButton.setOnClickListener((View v) -> showSearchDialog());
        addProductButtonByCategory.setOnClickListener((View v) -> addCategorie());
        btClear.setOnClickListener(v -> {
            ConfirmDialog deleteDialog = new ConfirmDialog(getContext(), "Attenzione", "Sei sicuro di voler eliminare tutti i prodotti inseriti?");
            deleteDialog.setPositiveButton("Azzera", v1 -> {
                menuEspolsioneProdottiAdpter.clear();
                isModified = true;
            });
            deleteDialog.setNegativeButton("Annulla", null);
            deleteDialog.show();
        });
        // loadPage runs through view.post, after onCreateView returns, not during it; until it
        // runs there is no adapter.
        view.post(this::loadPage);
        return view;
    }

    private void loadPage() {
        ArrayList<Prodotto> prodotti = new ArrayList<>();
        // Source order: the copied menu first, then oldProd, and an empty list when there is
        // neither.
        if (idCopied > 0) {
            prodotti = dbHandler.getProdottiEsplosioneMenu(idCopied, false);
        } else {
            if (oldProd == null) {
                prodotti = new ArrayList<>();
            } else {
                prodotti = dbHandler.getProdottiEsplosioneMenu(oldProd.getId(), false);
            }
        }

        // Passed to the adapter, so any click the adapter reports marks the tab modified.
        View.OnClickListener ocl = (View v) -> {
            isModified = true;
        };

        menuEspolsioneProdottiAdpter = new MenuEspolsioneProdottiAdpter(getContext(), prodotti, ocl);
        list.setAdapter(menuEspolsioneProdottiAdpter);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        if (menuType.equals(MenuType.FRAZIONE)) {
            // Each price-list choice rebuilds the valuation spinner: position 1 (the entry with id
            // 0) gets the OnlyPred array, every other position gets the full one. The saved
            // valuation is then applied again, because a new adapter loses the selection.
            spnListinoFraz.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    spnValorizzazioneFraz.setAdapter(new ArrayAdapter(getContext(), R.layout.item_spinner, getResources().getStringArray(position == 1 ? R.array.spnValorizzazioneFrazOnlyPred : R.array.spnValorizzazioneFraz)));
                    if (oldProd != null) {
                        // The saved index is applied only if it is in range, e.g. a saved value of
                        // 2 needs at least 3 entries.
                        if (spnValorizzazioneFraz.getAdapter().getCount() > oldProd.getConfPrezzoFrazionamento())
                            spnValorizzazioneFraz.setSelection(oldProd.getConfPrezzoFrazionamento());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            llFrazionamento.setVisibility(View.VISIBLE);
            listiniFraz = new ArrayList<>();
            // Ids -1 and 0 are fixed choices at positions 0 and 1, ahead of the stored price
            // lists; getListinoFrazionamento returns these ids as they stand.
            listiniFraz.add(new Listino(-1, "LISTINO IN UTILIZZO"));
            listiniFraz.add(new Listino(0, "IMPORTO 0"));
            listiniFraz.addAll(dbHandler.getAllListini(false));
            // Position of oldProd's saved price list in listiniFraz; it stays 0, the -1 entry,
            // when there is no oldProd or no id matches, and if several ids match the last one
            // wins.
            int prezzoPrec = 0;

            if (listiniFraz != null && !listiniFraz.isEmpty()) {
                adapterListiniFrazione = new ArrayAdapter<String>(getContext(), R.layout.item_spinner);
                int i = 0;
                for (Listino listino : listiniFraz) {
                    adapterListiniFrazione.add(listino.getDescrizione());
                    if (oldProd != null && oldProd.getIdListinoFrazionamento() == listino.getId()) {
                        prezzoPrec = i;
                    }
                    i++;
                }
            }
            spnListinoFraz.setAdapter(adapterListiniFrazione);
            spnListinoFraz.setSelection(prezzoPrec);
            if (oldProd != null) {
                if (spnValorizzazioneFraz.getAdapter().getCount() > oldProd.getConfPrezzoFrazionamento())
                    spnValorizzazioneFraz.setSelection(oldProd.getConfPrezzoFrazionamento());
            }
        } else {
            // Other menu types hide the split controls and leave listiniFraz null, so
            // getListinoFrazionamento returns -1.
            llFrazionamento.setVisibility(View.GONE);
        }
    }

    @Override
    public void clearView() {

    }


    /**
     * After the dialog closes with a selection, the product is passed to addItem. If it is
     * accepted and the dialog's check flag is set, the search opens again so several products can
     * be picked in a row. A refused product shows a warning and ends the loop.
     */
    private void showSearchDialog() {
        SearchProductsDialog customSearchDialog = new SearchProductsDialog(getActivity(), cassiere, 0, true);
        customSearchDialog.setOnDismissListener((DialogInterface dialog) -> {
            if (customSearchDialog.getSelectedProdotto() != null) {
                if (addItem(customSearchDialog.getSelectedProdotto())) {
                    if (customSearchDialog.getCheck())
                        showSearchDialog();
                } else {
                    MessageController.generateMessage(getContext(), cassiere, DialogType.WARNING, "Il prodotto selezionato non può essere inserito");
                }
            }
        });
        customSearchDialog.show();
    }

    /**
     * Returns false, adding nothing, when the product is the menu being edited, when its
     * getTipoMenu() is above 0, or, in FRAZIONE mode only, when the adapter already holds it;
     * other menu types accept duplicates. Example: with oldProd id 12, choosing product 12 returns
     * false.
     */
    private boolean addItem(Prodotto prodSearch) {
        boolean ret = true;
        // With no oldProd the id is compared with 0, so a product with id 0 is refused as well.
        if (prodSearch.getId() == (oldProd != null ? oldProd.getId() : 0) || prodSearch.getTipoMenu() > 0) {
            ret = false;
        } else {
            if (menuType.equals(MenuType.FRAZIONE)) {
                if (menuEspolsioneProdottiAdpter.containsItem(prodSearch)) {
                    ret = false;
                }
            }
            if (ret) {
                isModified = true;
                menuEspolsioneProdottiAdpter.addItem(prodSearch);
            }
        }
        return ret;
    }

    public ArrayList<Prodotto> getGestioneMenuProdotti() {
        return menuEspolsioneProdottiAdpter.getItems();
    }

    @Override
    public boolean isModified() {
        return isModified;
    }

    @Override
    public void reLaunch() {
    }

    @Override
    public void setClosed() {
    }

    private void addCategorie() {
        SelezioneMultiByListDialog categorieselezionadialog = new SelezioneMultiByListDialog<>(getContext(), dbHandler.getCategorie("").toValueList());
        categorieselezionadialog.setOnDismissListener((DialogInterface dialog) -> {
            // A null list means the dialog closed without confirming, and nothing happens; an
            // empty list only shows a notice.
            if (categorieselezionadialog.getIdSelected() != null) {
                if (categorieselezionadialog.getIdSelected().isEmpty()) {
                    MessageController.generateMessage(getContext(), cassiere, DialogType.INFO, "Nessuna categoria selezionata!");
                } else
                    new AssociaCategorieProdotti(categorieselezionadialog.getIdSelected()).execute();
            }
        });
        categorieselezionadialog.show();
    }

    /**
     * doInBackground reads the products of each chosen category and publishes them one by one.
     * onProgressUpdate runs on the main thread, so it can call addItem and change the adapter; it
     * counts accepted and refused products. onPostExecute closes the progress dialog and reports
     * the counts.
     */
    class AssociaCategorieProdotti extends AsyncTask<Void, Prodotto, Boolean> {
        private CustomProgressDialog customProgressDialog;
        private final ArrayList<Integer> idCategorie;
        private int prodError = 0;
        private int numInsertProd = 0;  //per messagio di riepilogo fine async task

        public AssociaCategorieProdotti(ArrayList<Integer> idCategorie) {
            this.idCategorie = idCategorie;
        }

        @Override
        protected void onPreExecute() {
            customProgressDialog = new CustomProgressDialog(getContext(), "Attendere", "Operazione in corso");
            customProgressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Prodotto... elemento) {
            super.onProgressUpdate(elemento);
            if (addItem(elemento[0]))
                this.numInsertProd++;
            else {
                prodError++;
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            for (int idCat : idCategorie) {
                // Products are read per category, so a product returned for two chosen categories
                // is published twice. In FRAZIONE mode the second copy counts as refused; other
                // types add it twice.
                for (Prodotto p : dbHandler.getProducts(new GetByCategoryAndBookMarks(idCat, "", ProductFilter.OrdinamentoProdotti.ALFABETICO, false, 0))) {
                    publishProgress(p);
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            customProgressDialog.dismiss();
            String riepilogo = "";
            if (numInsertProd > 0) {
                riepilogo += "Sono stati aggiunti : " + numInsertProd + " prodotti!\n";
            }
            if (prodError > 0) {
                riepilogo += "Non sono stati aggiunti : " + prodError + " prodotti!";
            }
            if (riepilogo.trim().isEmpty()) {
                riepilogo = "Nessun prodotto aggiunto";
            }
            // For example, 5 added and 2 refused shows both lines as SUCCESS. 0 added is a WARNING
            // even when some were refused, and with both counts at zero the fallback text is
            // shown.
            MessageController.generateMessage(getContext(), numInsertProd == 0 ? DialogType.WARNING : DialogType.SUCCESS, riepilogo);
        }
    }

    /**
     * Returns the id of the chosen entry: -1 for the list in use, 0 for a zero price, otherwise a
     * stored list's id. It also returns -1 when the view or the list was never built.
     */
    public int getListinoFrazionamento() {
        if (spnListinoFraz != null && listiniFraz != null && !listiniFraz.isEmpty())
            return listiniFraz.get(spnListinoFraz.getSelectedItemPosition()).getId();
        else
            return -1;
    }

    /**
     * Returns a spinner position, not a stored value; which array that position refers to depends
     * on the price list chosen, and it is 0 when the view was never created.
     */
    public int getFrazionamentoValorizzazione() {
        if (spnValorizzazioneFraz != null)
            return spnValorizzazioneFraz.getSelectedItemPosition();
        else
            return 0;
    }
}
