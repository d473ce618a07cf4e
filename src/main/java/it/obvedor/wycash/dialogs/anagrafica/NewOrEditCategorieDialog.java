/*
 * Shows a two-tab dialog for creating or editing a Categoria, optionally under a parent category.
 * The main tab collects the description, ordering, colours, amount limit and parent. The
 * product-parameters tab collects flags, VAT ids and order-ticket ids. On accept, the values from
 * both tabs are merged into categoriaCreated and a ParametriCategorie and written with
 * DBHandler.newOrUpdateCategoria. The result code then leads to an error, a duplicate-name
 * warning, or completeOperation, which opens the button-ordering dialog, resets the form for
 * another entry, or closes.
 */
package it.obvedor.wycash.dialogs.anagrafica;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.adapters.ViewPagerAdapter;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.PulsantiProdottiOrdinamentoDialog;
import it.obvedor.wycash.dialogs.custom.DialogFragmentCustom;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.fragments.anag.categoria.TabRaggruppamentiParamProdotto;
import it.obvedor.wycash.fragments.anag.categoria.TabRaggruppamentiPrincipale;
import it.obvedor.wycash.interfaces.IOnPadreChange;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.models.cat.ParametriCategorie;
import it.obvedor.wycash.models.users.Cassiere;

import org.apache.commons.lang3.StringUtils;

public class NewOrEditCategorieDialog extends DialogFragmentCustom {
    public static final String TAG="dialog_categorie";

    /**
     * Null in create mode, where the constructors leave it unset. The branches below switch on
     * this field to hide the keep-open checkbox, choose the edit title and copy the existing
     * values.
     */
    private final Categoria categoriaEdit;
    public Categoria getCategoriaEdit() { return categoriaEdit;}
    /**
     * Built on each accept that passes the description check and replaced on every later one, so
     * it holds the last attempt whether or not the database accepted it. It stays null until then.
     */
    private Categoria categoriaCreated;
    public Categoria getCategoriaCreated() {
        return categoriaCreated;
    }
    private ViewPagerAdapter adapter;
    private TabLayout tab;
    private ViewPager viewPager;
    private TabRaggruppamentiPrincipale tabRaggruppamentiPrincipale;
    private TabRaggruppamentiParamProdotto tabRaggruppamentiParamProdotto;

    /**
     * Starts as the constructor's parent and is replaced whenever the main tab reports a new
     * parent. Its id becomes the saved parent id, or 0 when it is null.
     */
    private Categoria categoriaPadre;
    private final Cassiere cassiere;
    /**
     * Set on an accept that passes the description check, before the database result is known, and
     * never reset.
     */
    private boolean modified;
    private ImageButton btAccetta;
    private ImageButton btEsci;
    private AppCompatCheckBox checkList;
    private AppCompatTextView txtTitle;

    private ActivationObject ao;
    private DBHandler dbHandler;


    public NewOrEditCategorieDialog(Categoria categoriaEdit,Cassiere cassiere) {
        this(categoriaEdit,cassiere,null);
    }

    public NewOrEditCategorieDialog(Cassiere cassiere) {
        this(null,cassiere);
    }
    public NewOrEditCategorieDialog(Cassiere cassiere,Categoria categoria) {
        this(null,cassiere,categoria);
    }
    /**
     * All other constructors end here. For example, the (cassiere, categoria) form yields create
     * mode with categoria as the parent, and the one-argument form yields create mode with no
     * parent.
     */
    public NewOrEditCategorieDialog(Categoria categoriaEdit, Cassiere cassiere, Categoria categoriaPadre){
        this.categoriaEdit=categoriaEdit;
        this.cassiere = cassiere;
        this.categoriaPadre=categoriaPadre;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both are fetched in onCreate, so they are available to onCreateView and to the click
        // handlers.
        ao = WycashApplication.getAo(getContext());
        dbHandler = DBHandler.getInstance(getContext());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState,R.layout.dialog_crea_categoria);

        adapter = new ViewPagerAdapter(getChildFragmentManager());

        // txtTitle and checkList must already be bound here. In edit mode the title is swapped and
        // the checkbox is hidden, so checkList.isChecked() in completeOperation only matters when
        // creating.
        txtTitle.setText(R.string.d_3);
        if( categoriaEdit != null){
            checkList.setVisibility(View.GONE);
            txtTitle.setText(R.string.d_26);
        }

        // The lambda reads tabRaggruppamentiParamProdotto when it fires, not when it is created,
        // so it works even though that tab is assigned further down. In create mode a parent
        // change only updates categoriaPadre, and the parameter tab keeps its initial values.
        IOnPadreChange onPadreChange = padre -> {
            categoriaPadre=padre;
            if(categoriaEdit!=null)
                tabRaggruppamentiParamProdotto.updateParam(padre!=null?padre.getParametriCategorie():null);
        };

          tabRaggruppamentiPrincipale = new TabRaggruppamentiPrincipale(ao,categoriaEdit,categoriaPadre,onPadreChange);

          // Initial product parameters come from the edited category, else from the parent, else
          // none. For example, creating under a parent P seeds the tab with P's parameters, id 0
          // and an empty description.
          Categoria categoria = categoriaEdit != null  ? categoriaEdit : categoriaPadre;
          ParametriCategorie parametriCategorie = categoria != null ? categoria.getParametriCategorie() : null;
          int idCategoria = categoriaEdit != null ? categoriaEdit.getId() : 0;
          String descrizioneCategoria = categoriaEdit != null ? categoriaEdit.getDescrizione() : "";

          tabRaggruppamentiParamProdotto = new TabRaggruppamentiParamProdotto(
                  parametriCategorie,
                  idCategoria,
                  descrizioneCategoria,
                  cassiere
          );

          // Posted to the tab layout's message queue, so the two pages are attached to the pager
          // after onCreateView returns rather than during it.
          tab.post(() -> {
              adapter.addFragment(tabRaggruppamentiPrincipale, "Parametri principali");
              adapter.addFragment(tabRaggruppamentiParamProdotto, "Parametri prodotti");
              viewPager.setAdapter(adapter);
              tab.setupWithViewPager(viewPager);
          });

        // A code of -1 from the parameter tab closes the dialog; any other code is ignored here.
        tabRaggruppamentiParamProdotto.setiOperation((codice, messaggio) -> {
            if (codice == -1){
                dismiss();
            }
        });

        View.OnClickListener listener = view -> {
            switch (view.getId()){
                case R.id.categoriaSeleziona:
                    String descrizione=tabRaggruppamentiPrincipale.getDescrizione();
                    // An empty description stops the save. An error message is shown and the main
                    // tab is reset. Nothing is written and modified stays unchanged.
                    if(StringUtils.isEmpty(descrizione)){
                        MessageController.generateMessage(getContext(), cassiere, DialogType.ERROR,
                                getResources().getString(R.string.dl_16),null);
                        tabRaggruppamentiPrincipale.reset();
                        return;
                    }
                    modified=true;

                    //recupero i dati dal fragments tabRaggruppamentiPrincipale

                    int id=0;
                    // The parent id stays 0 when no parent is set.
                    if(categoriaPadre!=null)
                        id=categoriaPadre.getId();

                    ParametriCategorie p=null;
                    int oldOrdineProd=-1;
                    if(categoriaEdit!=null) {
                        // In edit mode the copy keeps the original id, button template and copy
                        // parameters. The ordering, colours, limit and parent set below overwrite
                        // the copied values. The existing parameters are reused, and the old
                        // product ordering is kept for completeOperation.
                        categoriaCreated=new Categoria(categoriaEdit.getId(),descrizione,
                                categoriaEdit.getButtonTemplate(),categoriaEdit.getOrdinamento(),
                                categoriaEdit.getOrdimamentoProdotti(),categoriaEdit.getBackgroundColor(),
                                categoriaEdit.getForegroundColor(),categoriaEdit.getLimiteImporto(),
                                categoriaEdit.getParametriCopiaCategorie(),id);
                        p=categoriaEdit.getParametriCategorie();
                        oldOrdineProd=categoriaEdit.getOrdimamentoProdotti();
                    } else
                        categoriaCreated=new Categoria(0,descrizione);

                    //Se esiste li recupero altrimenti li creo nuovi
                    p=p!=null?p:new ParametriCategorie();

                    // The values read back from the main tab overwrite those on categoriaCreated
                    // in both modes.
                    double l=tabRaggruppamentiPrincipale.getLimiteImporto();
                    int o=tabRaggruppamentiPrincipale.getOrdinamentoCategoria();
                    int op=tabRaggruppamentiPrincipale.getOrdinamentoProdotti();
                    int b=tabRaggruppamentiPrincipale.getBackgroundColor();
                    int t=tabRaggruppamentiPrincipale.getForegroundColor();

                    categoriaCreated.setOrdimamentoProdotti(op);
                    categoriaCreated.setOrdinamento(o);
                    categoriaCreated.setBackgroundColor(b);
                    categoriaCreated.setForegroundColor(t);
                    categoriaCreated.setLimiteImporto(l);
                    categoriaCreated.setIdPadre(id);

                    // Every product-parameter field listed here is taken from the second tab. A
                    // fresh ParametriCategorie keeps its defaults only for fields not set here.
                    p.setAbilitato(tabRaggruppamentiParamProdotto.getAbilitato());
                    p.setaPeso(tabRaggruppamentiParamProdotto.getApeso());
                    p.setEscludiFiscale(tabRaggruppamentiParamProdotto.getEnableFiscalPrint());
                    p.setPreferito(tabRaggruppamentiParamProdotto.getEnablePreferiti());
                    p.setEscludiPreconto(tabRaggruppamentiParamProdotto.getEnablePreconto());
                    p.setIdIva(tabRaggruppamentiParamProdotto.getIdAliquota());
                    p.setIdsComande(tabRaggruppamentiParamProdotto.getIdsComanadeSelected());
                    p.setShowAsButton(tabRaggruppamentiParamProdotto.getShowAsButton());
                    p.setWynote(tabRaggruppamentiParamProdotto.getShowAsButtonOrder());
                    p.setWyPlateForm(tabRaggruppamentiParamProdotto.getWyPlateform());
                    p.setTabacchi(tabRaggruppamentiParamProdotto.getTabacchi());
                    p.setIdIvaAsporto(tabRaggruppamentiParamProdotto.getIdAliquotaAsporto());
                    p.setMaxOrdinabile(tabRaggruppamentiParamProdotto.getMaxConteggiaOrdinabile());
                    p.setScortaAttiva(tabRaggruppamentiParamProdotto.getEnableScorte());
                    p.setCheckProdChiusura(tabRaggruppamentiParamProdotto.getChiusura());
                    p.setProdTurno0(tabRaggruppamentiParamProdotto.getTurno0());

                    categoriaCreated.setParametriCategorie(p);

                    // A result of -9 means a category with the same name already exists and shows
                    // a warning. A result of 0 is success and runs completeOperation. Any other
                    // value shows a generic error and leaves the dialog open for another try.
                    int r=dbHandler.newOrUpdateCategoria(categoriaCreated);
                    if(r!=-9){
                        if(r==0)
                            completeOperation(oldOrdineProd);
                        else
                            MessageController.generateMessage(getContext(), cassiere,
                                    DialogType.ERROR, getResources().getString(R.string.el_37));
                    } else
                        MessageController.generateMessage(getContext(), cassiere,DialogType.WARNING,
                                "Non è possibile completare l'operazione," +
                                        "perché è già presente una categoria con lo stesso nome!");

                    break;
                case R.id.categoriaAnnulla:
                    // Cancel resets the main tab before closing, without touching the database or
                    // modified.
                    tabRaggruppamentiPrincipale.reset();
                    dismiss();
                    break;
            }
        };

        btAccetta.setOnClickListener(listener);
        btEsci.setOnClickListener(listener);

        return v;
    }

    @Override
    protected void bindView(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        tab = (TabLayout) view.findViewById(R.id.tabs);
        btAccetta = (ImageButton) view.findViewById(R.id.categoriaSeleziona);
        btEsci = (ImageButton) view.findViewById(R.id.categoriaAnnulla);
        txtTitle = (AppCompatTextView) view.findViewById(R.id.textTitleCreaCategoria);
        checkList = (AppCompatCheckBox) view.findViewById(R.id.checkCategoria);
    }

    /**
     * Picks the follow-up after a successful save. For example, a new category saved with ordering
     * 2 targets its own id, and an edit whose product ordering goes from 1 to 3 targets the edited
     * id. A positive target opens PulsantiProdottiOrdinamentoDialog and closes this dialog.
     * Otherwise a checked keep-open box resets the main tab for the next entry, and an unchecked
     * one closes.
     */
    private void completeOperation(int oldOrdineProd){

        //nuova categoria con ordinamento 2, oppure categoria modificata con ordinamento prodotti diverso:
        //va aperto l'ordinamento dei pulsanti
        long idPulsanti=-1;
        // The two checks are exclusive: the first applies only in create mode, the second only in
        // edit mode.
        if(categoriaEdit==null && categoriaCreated.getOrdinamento()== 2)
            idPulsanti=categoriaCreated.getId();
        if(categoriaEdit!=null){
            if(oldOrdineProd!=categoriaCreated.getOrdimamentoProdotti()){
                idPulsanti=categoriaEdit.getId();
            }
        }
        //imposto il valore dell'ordinamento dei pulsanti
        if(idPulsanti > 0) {
            // Only a positive id opens the ordering dialog. A target left at -1, or an id of 0,
            // falls through to the checkbox test.
            new PulsantiProdottiOrdinamentoDialog(getContext(),idPulsanti).show();
            dismiss();
        }

        else if(checkList.isChecked())
            tabRaggruppamentiPrincipale.reset();

        else
            dismiss();
    }

    /**
     * Fixes the fragment tag to TAG on every show.
     */
    @Override
    public void show(@NonNull FragmentManager manager) {
        super.show(manager, TAG);
    }

    /**
     * True after any accept that passed the description check, even if the database write then
     * failed.
     */
    public boolean isModified() {
        return modified;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow()!=null) {
            int width= ViewGroup.LayoutParams.MATCH_PARENT;
            int height= ViewGroup.LayoutParams.WRAP_CONTENT;
            // Portrait gets the full width; otherwise the width is fixed at 850 dp converted to
            // pixels. The height always wraps the content.
            dialog.getWindow().setLayout(WycashModels.isPotrait()? width : Utils.dpToPx(850F), height);
            dialog.getWindow().setWindowAnimations(R.style.Animations_PopUpMenu_Reflect);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
        }
    }
}
