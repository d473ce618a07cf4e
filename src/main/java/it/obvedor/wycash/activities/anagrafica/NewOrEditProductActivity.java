/*
 * Drives the screen that creates, edits or copies a product record. onCreate reads the request
 * from the launching Intent, builds one fragment per tab and wires them together, so that a
 * category or menu-type change in one tab updates the others. The save menu action reads every
 * tab's getters and validates code, description, price lists and PLU. It then writes the product
 * through DBHandler, followed by button graphics, menu sections, stock, barcodes, price lists and
 * comande links. Editing updates rows keyed by the existing id; creating inserts first and deletes
 * the new record through deleteAnagrafica if a later step fails. Leaving the screen, whether after
 * a save, by home or by back, goes through goBack or checkRecreateProd, which relaunch an activity
 * carrying the saved search state.
 */
package it.obvedor.wycash.activities.anagrafica;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.BasicActivity;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.adapters.ViewPagerAdapter;
import it.obvedor.wycash.controllers.ImageController;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.evalue.ActivityCome;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.fragments.anag.product.APTabBarcode;
import it.obvedor.wycash.fragments.anag.product.APTabComande;
import it.obvedor.wycash.fragments.anag.product.APTabGenerali;
import it.obvedor.wycash.fragments.anag.product.APTabLayout;
import it.obvedor.wycash.fragments.anag.product.APTabMenu;
import it.obvedor.wycash.fragments.anag.product.APTabParametri;
import it.obvedor.wycash.fragments.anag.product.APTabScorte;
import it.obvedor.wycash.fragments.anag.product.APTabTabacco;
import it.obvedor.wycash.models.Scorta;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cat.ParametriCategorie;
import it.obvedor.wycash.models.modelli.ModelBilancia;
import it.obvedor.wycash.models.products.Barcode;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.PulsanteGui;
import it.obvedor.wycash.models.products.productfiltres.GetById;
import it.obvedor.wycash.models.products.productfiltres.GetLast;
import it.obvedor.wycash.utils.DebugLogger;

import org.apache.commons.lang3.StringUtils;
import java.math.BigDecimal;

/**
 * Relies on inherited members of BasicActivity (configuration, cassiere, ao, comeFrom, thisTavolo,
 * createIntent). All tab fragments are built in onCreate and read back only when the save action
 * runs.
 */
public class NewOrEditProductActivity extends BasicActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ViewPagerAdapter adapter;
    /**
     * Product received in the "Prodotto" extra. A null value means a new product; a nonzero id
     * selects the update path of the save action.
     */
    private Prodotto productToEdit = null;
    private APTabGenerali tabGenerali;
    private APTabBarcode tabBarcode;
    private APTabParametri tabVisualizzazione;
    private APTabTabacco tabTabacco;
    private DBHandler dbHandler;
    /**
     * Screen to return to. When null, goBack falls back to the inherited comeFrom; the value
     * NEWPRODUCT makes a successful insert reopen this form blank.
     */
    private ActivityCome activityCome;
    private APTabComande tabComande;
    /**
     * Together with idCategoria and idLastClick, this search state is not used on this screen. It
     * is handed back unchanged in every relaunch intent.
     */
    private String searchString;
    private int idCategoria;
    private int idLastClick;
    /**
     * Id of a product being duplicated, -1 when none. A positive value takes the category
     * parameters from that product, is passed to the comande and menu tabs, and makes a new insert
     * copy its variants.
     */
    private int idCopied;
    /**
     * Scale model from configuration. When it is present and configured, weighed products must use
     * a PLU outside its invalid list and stay within its maximum PLU count.
     */
    private ModelBilancia modelBilancia;
    /**
     * Shared instance: the generali and parametri tabs receive it in their constructors, and the
     * save action reads its image and button graphics.
     */
    private APTabLayout tabLayoutPulsanti;
    private AppCompatTextView text;
    private APTabScorte tabScorte;
    private APTabMenu tabMenu;

    @Override
    protected void bindView() {
        // Binds the banner text, pager and tab strip. onCreate uses all three, so they must be
        // bound before it resizes the tab strip.
        text = findViewById(R.id.text);
        viewPager = findViewById(R.id.pager);
        tabLayout = findViewById(R.id.tabs);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.app_bar_crea_prod);
        // Single DBHandler instance used for every lookup and write on this screen.
        dbHandler = DBHandler.getInstance(this);

        // Missing extras fall back to these defaults: category 0, selected product -1, copied
        // product -1. The two serialized extras are null when absent.
        searchString = getIntent().getStringExtra("SEARCHSTRING");
        idCategoria = getIntent().getIntExtra("SEARCHCATEGORY", 0);
        idLastClick = getIntent().getIntExtra("PRODOTTO_SEL", -1);
        idCopied = getIntent().getIntExtra("COPIED", -1);
        productToEdit = (Prodotto) getIntent().getSerializableExtra("Prodotto");
        activityCome = (ActivityCome) getIntent().getSerializableExtra("SRZ_OBJ_LAST_COME");
        // Read once at creation, so the PLU checks at save time use the scale model that was
        // configured when the screen opened.
        modelBilancia = configuration.getModelBilancia();

        // An existing product that is not a copy gets title dl_8. A new product, or any copy, gets
        // dl_7.
        if (productToEdit != null && idCopied == -1) {
            setToolBar(getResources().getString(R.string.dl_8));
        } else {
            setToolBar(getResources().getString(R.string.dl_7));
        }

        ViewGroup.LayoutParams params = tabLayout.getLayoutParams();
        // LayoutParams height is in pixels, so the tab strip is 40 px high whatever the screen
        // density.
        params.height = 40;
        tabLayout.setLayoutParams(params);

        FragmentManager fragmentManager = getSupportFragmentManager();
        adapter = new ViewPagerAdapter(fragmentManager);
        text.setVisibility(View.GONE);
        ParametriCategorie parametriCategorie = null;
        // The most recently inserted product, if any, is named in the banner and supplies its
        // category parameters as defaults. The next block replaces them with the edited product's
        // category or, when copying, the copied product's category.
        Prodotto lastEditProduct = dbHandler.getProduct(new GetLast());

        if (lastEditProduct != null) {
            text.setVisibility(View.VISIBLE);
            text.setText("Ultimo prodotto inserito : " + lastEditProduct.getCodice() + " - " + lastEditProduct.getDescrizione());
            parametriCategorie = dbHandler.getParametriCategoira(lastEditProduct.getIdCat());
        }

        if (productToEdit != null) {
            parametriCategorie = dbHandler.getParametriCategoira(productToEdit.getIdCat());
        } else if (idCopied > 0) {
            // Copy path: the copied product is loaded by id only to read its category id.
            parametriCategorie = dbHandler.getParametriCategoira(dbHandler.getProduct(new GetById(idCopied)).getIdCat());
        }

        // An edited product keeps its own button flag. Otherwise a category parameter value of 1
        // turns the flag on; any other value, or missing parameters, leaves it off.
        boolean showAsButton = false;
        if (productToEdit != null)
            showAsButton = productToEdit.getShowAsButton();
        else if (parametriCategorie != null && parametriCategorie.getShowAsButton() == 1) {
            showAsButton = true;
        }
        // Built before the other tabs because the generali and parametri tabs receive this
        // instance.
        tabLayoutPulsanti = new APTabLayout(productToEdit, showAsButton);

        // Every tab is constructed whatever the licence or operator flags. The category callback,
        // the menu listener and the save code can therefore call any of them, even when its page
        // is never added to the pager.
        tabGenerali = new APTabGenerali(productToEdit, parametriCategorie, cassiere, tabLayoutPulsanti);
        tabTabacco = new APTabTabacco(productToEdit, parametriCategorie, true);
        tabBarcode = new APTabBarcode(productToEdit, true);
        tabScorte = new APTabScorte(productToEdit, parametriCategorie);
        // The comande tab also gets the last inserted product and the copied id, so its defaults
        // can come from either.
        tabComande = new APTabComande(productToEdit, lastEditProduct, parametriCategorie, idCopied, true);
        tabVisualizzazione = new APTabParametri(productToEdit,
                parametriCategorie,
                configuration,
                tabLayoutPulsanti,
                ao,
                false);
        tabMenu = new APTabMenu(productToEdit, cassiere, idCopied);

        // Page order: generali, barcode, stock, comande, parametri, menu, tabacchi, button
        // graphics. Stock appears only on non-lite licences when the operator has the manage, edit
        // and create stock flags. Comande and menu appear only for restaurant licences, and
        // tabacchi only with that module.
        adapter.addFragment(tabGenerali, getResources().getString(R.string.mtab1));
        adapter.addFragment(tabBarcode, getResources().getString(R.string.mtab3));
        if (!ao.isLite() && cassiere.getFlagGestioneScorte() && cassiere.getFlagModificaScorta() && cassiere.getFlagCreaScorta())
            adapter.addFragment(tabScorte, getResources().getString(R.string.mtab15));
        if(ao.isRistorazione()) {
            adapter.addFragment(tabComande, getResources().getString(R.string.mtab16));
        }
        adapter.addFragment(tabVisualizzazione, getResources().getString(R.string.mtab4));
        if(ao.isRistorazione()) {
            adapter.addFragment(tabMenu, getResources().getString(R.string.mtab17));
        }

        // Position 0 of the menu-type selector means an ordinary product and enables the comande,
        // tabacchi and barcode layouts. Any higher position disables them and puts the parametri
        // tab into menu mode.
        tabMenu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                if(tabComande != null) {
                    tabComande.setEnableLayout(pos==0);
                }
                if(tabTabacco != null) {
                    tabTabacco.setEnableLayout(pos==0);
                }
                if(tabBarcode != null) {
                    tabBarcode.setEnableLayout(pos==0);
                }
                if(tabVisualizzazione != null) {
                    tabVisualizzazione.updateMenu(pos>0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        if(ao.isModuloTabacchi())
            adapter.addFragment(tabTabacco, "GESTIONE TABACCHI");
        adapter.addFragment(tabLayoutPulsanti, "GRAFICA PULSANTE");

        // A category picked on the generali tab is pushed to the four tabs whose defaults depend
        // on category parameters.
        tabGenerali.setiFragmentProduct(categorie -> {
            tabTabacco.updateCategoria(categorie);
            tabComande.updateCategoria(categorie);
            tabVisualizzazione.updateCategoria(categorie);
            tabScorte.updateCategoria(categorie);
        });

        viewPager.setAdapter(adapter);
        // At most eight pages are ever added. A limit of 10 therefore keeps every created page
        // alive, and the save action can read values from tabs the user has already left.
        viewPager.setOffscreenPageLimit(10);
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View view = NewOrEditProductActivity.this.getCurrentFocus();
                // Hide the soft keyboard when switching tabs
                if (view != null) {
                    // Looked up only when a view has focus, since the window token comes from that
                    // view.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.creaanagrafica, menu);
        // Returning true shows the inflated menu, which holds the save action.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // Home: for an existing product, checks the description fields of the object
                // received in the intent, not the tab contents, and checks that the generali tab
                // has a price list array. A failed check shows a warning and keeps the screen
                // open; otherwise goBack leaves without saving.
                if (productToEdit != null && productToEdit.getId() > 0) {
                    if (productToEdit.getDescPulsante().isEmpty() || productToEdit.getDescrizione().isEmpty()) {
                        MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Inserire una descrizione", null);
                        return true;
                    }
                    if (tabGenerali.getCheckArrayListini() == null) {
                        MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Inserire almeno 1 listino", null);
                        return true;
                    }
                }
                goBack();
                return true;
            case R.id.action_creaAnagrafica:

                // The licence object is fetched from the application again here; it shadows the
                // inherited ao for the rest of this case.
                ActivationObject ao = WycashApplication.getAo(this);

                // The subcategory warning does not stop the save; execution continues below.
                if (!dbHandler.getCategorieByPadre(tabGenerali.getCheckCategoriaId()).isEmpty()) {
                    MessageController.generateMessage(this, cassiere, DialogType.WARNING, "La categoria selezionata contiene sottocategorie!", null);
                }
                // A non-null product with a nonzero id takes the update path. A null product, or
                // id 0, takes the insert path in the else branch.
                if (productToEdit != null && productToEdit.getId() != 0) {

                    // Compares the stock value loaded before editing with the tab's new value.
                    // Example: old 5, new 8 with no increment flag is refused, and
                    // refactorOldScorta restores the tab; old 5, new 3 with no decrement flag is
                    // refused the same way. Equal values pass both checks.
                    Scorta scorta = tabScorte.getScorta();
                    if (scorta != null) {
                        double valoreNuovaScorta = scorta.getScorta();
                        if (!cassiere.getFlagIncrementaScorte() && (tabScorte.getOldScorta() < valoreNuovaScorta)) {
                            MessageController.generateMessage(this, null, DialogType.INFO, "Non è possibile incrementare il valore della scorta.\nOperatore non abilitato!", null);
                            tabScorte.refactorOldScorta();
                            return true;
                        }

                        if (!cassiere.getFlagDecrementaScorte() && (tabScorte.getOldScorta() > valoreNuovaScorta)) {
                            MessageController.generateMessage(this, null, DialogType.INFO, "Non è possibile decrementare il valore della scorta.\nOperatore non abilitato!", null);
                            tabScorte.refactorOldScorta();
                            return true;
                        }
                    }

                    // Only the first failing check is reported. The forbidden-text test is
                    // case-sensitive, so lower-case "euro" passes; unlike the insert path,
                    // accented letters are accepted here.
                    if (tabGenerali.getCheckCodice().trim().isEmpty())
                        MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Inserire un codice prodotto valido!", null);
                    else if (tabGenerali.getCheckDescrizione().trim().isEmpty()) {
                        MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Inserire una descrizione prodotto valida!", null);
                    } else if (!(tabGenerali.getCheckArrayListini() != null && !tabGenerali.getCheckArrayListini().isEmpty())) {
                        MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Inserire almeno un importo listino!", null);
                    } else if (tabGenerali.getCheckDescrizione().trim().contains("€") || tabGenerali.getCheckDescrizione().trim().contains("/") || tabGenerali.getCheckDescrizione().trim().contains("EURO")) {
                        MessageController.generateMessage(this, cassiere, DialogType.WARNING, "La descrizione del prodotto non può contenere i seguenti caratteri  '/', '€', 'EURO'", null);
                    } else {

                        boolean error = false;

                        // A positive result is the id of a product that already holds this PLU.
                        // The warning names that product, or uses a generic text if the id does
                        // not load. The break leaves the switch, so the method returns
                        // super.onOptionsItemSelected instead of true.
                        long idProdotto = dbHandler.existPlu(tabVisualizzazione.getPlu(), productToEdit.getId());
                        if (idProdotto > 0) {
                            Prodotto prodotto = dbHandler.getProduct(new GetById(idProdotto));
                            if (prodotto != null)
                                MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Il PLU è presente nel prodotto : \n" + prodotto.getCodice() + " - " + prodotto.getDescrizione(), null);
                            else
                                MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Il PLU è presente su anagrafica di un altro prodotto!", null);
                            break;
                        }


                        // Weighed products (apeso 1) get extra PLU checks, but only when a scale
                        // model exists and is configured.
                        if (tabVisualizzazione.getApeso() == 1) {
                            if (modelBilancia != null && modelBilancia.getModelloBaseBilancia().isConfigured()) {

                                // A PLU in the scale's invalid list, or a product count that
                                // already reaches the scale's maximum, blocks the save with a
                                // warning.
                                if (modelBilancia.getModelloBaseBilancia().pluNonValidi().contains(tabVisualizzazione.getPlu())) {
                                    MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Inserire un PLU valido!", null);
                                    return true;
                                } else {
                                    if (dbHandler.checkNumberPlu(modelBilancia.getModelloBaseBilancia().getMaxPlu(this))) {
                                        MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Il numero massimo di PLU è già stato raggiunto", null);
                                        return true;
                                    }
                                }
                            }
                        }

                        // Unit value is the first price list price divided by the price per kg,
                        // rounded half-up to three decimals. Example: 5.50 / 3.0 = 1.8333… gives
                        // 1.833. It stays 0.0 when there is no price list or the price per kg is
                        // not positive, which also rules out dividing by zero.
                        double valoreBase = 0.0;
                        if ((tabGenerali.getCheckArrayListini() != null && !tabGenerali.getCheckArrayListini().isEmpty()) && tabTabacco.getEdtprezzoKg() > 0.0) {
                            valoreBase = Precision.round(tabGenerali.getCheckArrayListini().get(0).getPrezzo() / tabTabacco.getEdtprezzoKg(), 3, BigDecimal.ROUND_HALF_UP);
                        }

                        // The update keeps the stored sort positions from productToEdit. Tara is
                        // used only for weighed products whose barcode recognition is not 3;
                        // otherwise it is 0.0.
                        Prodotto updatedProdotto = new Prodotto(productToEdit.getId(), tabGenerali.getCheckCodice(), tabGenerali.getCheckDescrizione(), tabGenerali.getCheckDescrizionePulsante(), tabGenerali.getCheckAliquotaId(), tabGenerali.getCheckCategoriaId(), tabVisualizzazione.getEnableFiscalPrint(),
                                tabVisualizzazione.getAbilitato(), tabVisualizzazione.getShowAsButton(), tabVisualizzazione.getCheckNote(), tabVisualizzazione.getApeso(),
                                tabVisualizzazione.getShowAsButtonOrder(), tabVisualizzazione.getEnablePreconto(), tabVisualizzazione.getRiconoscimentoBarcode(), valoreBase, tabTabacco.getTabacchi(),
                                productToEdit.getOrdinamento(), productToEdit.getOrdinamentoPreferito(), tabVisualizzazione.getWyPlateform(), tabVisualizzazione.getEnablePreferiti(), tabTabacco.getEdtPezzixCof(), tabTabacco.getEdtprezzoKg(),
                                tabTabacco.getUnitMinAcquisto(), tabGenerali.getTallon(), tabVisualizzazione.getPlu(), tabMenu.getTipoMenu(), 0.0, tabGenerali.getIdIvaAliquotaAsporto(), tabVisualizzazione.getCheckChiusura(),
                                tabVisualizzazione.getTurnoImmediata(), tabMenu.getFrazionamentoListino(), tabMenu.getFrazionamentoValorizzazione(), tabVisualizzazione.getSwtMaxOrdinabileAsporto(), tabVisualizzazione.getApeso() == 1 && tabVisualizzazione.getRiconoscimentoBarcode()!=3 ? tabVisualizzazione.getTara() : 0.0);

                        // The GUI object comes from the graphics tab. It is completed here and
                        // persisted later by saveLastPulsanteGui.
                        PulsanteGui gui = tabLayoutPulsanti.getPulsanteGui();

                        // An empty path clears the image source. A changed gallery image is copied
                        // into the PRODOTTI folder at that folder's size, named "p" plus the
                        // product id. An unchanged gallery image, or any other image type, keeps
                        // its path. Any exception is logged and clears the source.
                        if (StringUtils.isEmpty(tabLayoutPulsanti.getPathNewImage())) {
                            gui.setSrcImage("");
                        } else {
                            try {
                                if (gui.getTypeImage().equals(PulsanteGui.TypeImage.GALLERIA)) {
                                    try {
                                        if (!tabLayoutPulsanti.isImageEqualOld())
                                            gui.setSrcImage(ImageController.saveImageDir(getApplicationContext(), tabLayoutPulsanti.getPathNewImage(),
                                                    ImageController.SaveDirImage.PRODOTTI,
                                                    ImageController.getDimension(ImageController.SaveDirImage.PRODOTTI), "p" + updatedProdotto.getId(), true));
                                        else
                                            gui.setSrcImage(tabLayoutPulsanti.getPathNewImage());
                                    } catch (Exception e) {
                                        DebugLogger.getInstance().writeException(e);
                                        gui.setSrcImage("");
                                    }
                                } else {
                                    gui.setSrcImage(tabLayoutPulsanti.getPathNewImage());
                                }
                            } catch (Exception e) {
                                DebugLogger.getInstance().writeException(e);
                                gui.setSrcImage("");
                            }
                        }

                        // Links the GUI row to the edited product's id before it is written.
                        gui.setIdAssociato(updatedProdotto.getId());

                        // Menu sections and exploded menu products are written only when the menu
                        // tab reports changes, and this happens before the product row itself is
                        // updated.
                        if(tabMenu.isModified()) {
                            dbHandler.insertMultiSezioneMenu(tabMenu.getSezioneMenu(), updatedProdotto.getId());
                            dbHandler.updateProdottiEsplosioneMenu(tabMenu.getGestioneMenuProdotti(), updatedProdotto.getId());
                        }

                        // The second argument is true on this update path and false on the insert
                        // path. A return of -9 shows warning el_7, -2 shows the generic error, and
                        // any other value continues with the dependent saves.
                        int res = (int) dbHandler.newProduct(updatedProdotto, true);

                        if (res != -9) {

                            if (res != -2) {

                                // Button graphics and preferences are saved only after the product
                                // write returned neither -9 nor -2.
                                saveLastPulsanteGui(gui);

                                // Stock is written only when the operator has all three stock
                                // flags. An existing stock row (id > 0) is updated and a new one
                                // is inserted. When the tab returns no stock, the product's stock
                                // is deleted if the operator may delete stock.
                                if (cassiere.getFlagGestioneScorte() && cassiere.getFlagModificaScorta() && cassiere.getFlagCreaScorta()) {
                                    Scorta scortaNew = tabScorte.getScorta();
                                    if (scortaNew != null) {
                                        scortaNew.setProdotto(updatedProdotto);
                                        if (scortaNew.getIdScorta() > 0)
                                            dbHandler.updateScorta(scortaNew);
                                        else
                                            dbHandler.newScorta(scortaNew);
                                    } else if (cassiere.getFlagEliminaScorta()) {
                                        dbHandler.deleteScortaByIdProd(updatedProdotto.getId());
                                    }
                                }


                                // Every barcode is checked against the archive, and one already in
                                // use sets error, which skips the remaining steps. Otherwise
                                // updateMultilineBarcode replaces them under the existing id; a
                                // false result shows el_8.
                                if (tabBarcode.getCheckArrayBarcode() != null) {
                                    boolean errore = false;
                                    for (Barcode barcode : tabBarcode.getCheckArrayBarcode()) {
                                        if (dbHandler.checkExistsBarcode(barcode, updatedProdotto))
                                            errore = true;
                                    }
                                    if (errore) {
                                        MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Barcode già presente in archivio!", null);
                                        error = true;
                                    }
                                    if (!error && dbHandler.updateMultilineBarcode(tabBarcode.getCheckArrayBarcode(), productToEdit.getId())) {
                                    } else if (!error) {
                                        MessageController.generateMessage(this, cassiere, DialogType.WARNING, getResources().getString(R.string.el_8), null);
                                        error = true;
                                    }
                                }

                                // Price lists are saved only when the barcode step set no error. A
                                // missing array or a failed update shows el_9 as an error.
                                if (!error) {
                                    if (tabGenerali.getCheckArrayListini() != null) {
                                        if (dbHandler.updateMultilineListino(tabGenerali.getCheckArrayListini(), productToEdit.getId())) {
                                        } else {
                                            MessageController.generateMessage(this, cassiere, DialogType.ERROR, getResources().getString(R.string.el_9), null);
                                            error = true;
                                        }
                                    } else {
                                        MessageController.generateMessage(this, cassiere, DialogType.ERROR, getResources().getString(R.string.el_9), null);
                                        error = true;
                                    }
                                }

                                // For restaurant licences the comande category links are written
                                // last. A false result shows el_9 and sets error.
                                if (ao.isRistorazione() && !error) {
                                    if (dbHandler.associazioneCategorieMulti(productToEdit.getId(), tabComande.getCheckArraySTPp())) {
                                    } else {
                                        MessageController.generateMessage(this, cassiere, DialogType.ERROR, getResources().getString(R.string.el_9), null);
                                        error = true;
                                    }
                                }

                                // Only a save with no step in error reaches here. The
                                // application's product list is cleared, then checkRecreateProd
                                // goes back to the caller.
                                if (!error) {
                                    WycashApplication.clearProducts();
                                    checkRecreateProd();
                                }
                            } else {
                                MessageController.generateMessage(this, cassiere, DialogType.WARNING, getResources().getString(R.string.generic_error), null);
                            }
                        } else {
                            MessageController.generateMessage(this, cassiere, DialogType.WARNING, getResources().getString(R.string.el_7), null);
                        }

                    }
                } else {

                    // Same validations as the update path, plus a ban on accented vowels. Each
                    // test lower-cases the text first, so "È" is caught as "è".
                    if (tabGenerali.getCheckCodice().trim().isEmpty())
                        MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Inserire un codice prodotto valido!", null);
                    else if (tabGenerali.getCheckDescrizione().trim().isEmpty()) {
                        MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Inserire una descrizione prodotto valida!", null);
                    } else if (!(tabGenerali.getCheckArrayListini() != null && !tabGenerali.getCheckArrayListini().isEmpty())) {
                        MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Inserire almeno un importo listino!", null);
                    } else if (tabGenerali.getCheckDescrizione().trim().contains("€") || tabGenerali.getCheckDescrizione().trim().contains("/") || tabGenerali.getCheckDescrizione().trim().contains("EURO")
                            || tabGenerali.getCheckDescrizione().toLowerCase().trim().contains("è")
                            || tabGenerali.getCheckDescrizione().toLowerCase().trim().contains("é")
                            || tabGenerali.getCheckDescrizione().toLowerCase().trim().contains("ì")
                            || tabGenerali.getCheckDescrizione().toLowerCase().trim().contains("ù")
                            || tabGenerali.getCheckDescrizione().toLowerCase().trim().contains("ò")
                            || tabGenerali.getCheckDescrizione().toLowerCase().trim().contains("à")) {
                        MessageController.generateMessage(this, cassiere, DialogType.WARNING, "La descrizione del prodotto non può contenere i seguenti caratteri  '/', '€', 'EURO' e gli accentati", null);
                    } else {

                        boolean error = false;

                        // Same PLU and scale checks as the update path, with 0 as the id since
                        // this product has no row yet.
                        long idProdotto = dbHandler.existPlu(tabVisualizzazione.getPlu(), 0);
                        if (idProdotto > 0) {
                            Prodotto prodotto = dbHandler.getProduct(new GetById(idProdotto));
                            if (prodotto != null)
                                MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Il PLU è presente nel prodotto : \n" + prodotto.getCodice() + " - " + prodotto.getDescrizione(), null);
                            else
                                MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Il PLU è presente su anagrafica di un altro prodotto!", null);
                            break;
                        }


                        if (tabVisualizzazione.getApeso() == 1) {
                            if (modelBilancia != null && modelBilancia.getModelloBaseBilancia().isConfigured()) {

                                if (modelBilancia.getModelloBaseBilancia().pluNonValidi().contains(tabVisualizzazione.getPlu())) {
                                    MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Inserire un PLU valido!", null);
                                    return true;
                                } else {
                                    if (dbHandler.checkNumberPlu(modelBilancia.getModelloBaseBilancia().getMaxPlu(this))) {
                                        MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Il numero massimo di PLU è già stato raggiunto!", null);
                                        return true;
                                    }
                                }
                            }
                        }

                        // A new product takes its sort positions from the current maxima: within
                        // the chosen category, and among favourites only when favourites are
                        // enabled, otherwise 0.
                        int ordinamentoBase = dbHandler.getMaxOrdinamentoProdottiByCategory(tabGenerali.getCheckCategoriaId());
                        int ordinamentoPreferito = 0;
                        if (tabVisualizzazione.getEnablePreferiti() == 1) {
                            ordinamentoPreferito = dbHandler.getMaxOrdinamentoProdottiByPreferiti();
                        }

                        double valoreBase = 0.0;
                        if ((tabGenerali.getCheckArrayListini() != null && !tabGenerali.getCheckArrayListini().isEmpty()) && tabTabacco.getEdtprezzoKg() > 0.0) {
                            // Same unit-value rule as the update path: the first price divided by
                            // the price per kg, rounded to three decimals.
                            valoreBase = Precision.round(tabGenerali.getCheckArrayListini().get(0).getPrezzo() / tabTabacco.getEdtprezzoKg(), 3, BigDecimal.ROUND_HALF_UP);
                        }

                        // Built with id 0. The id returned by newProduct is set on it afterwards
                        // and is used for every dependent write below.
                        Prodotto prodotto = new Prodotto(0, tabGenerali.getCheckCodice(), tabGenerali.getCheckDescrizione(), tabGenerali.getCheckDescrizionePulsante(), tabGenerali.getCheckAliquotaId(),
                                tabGenerali.getCheckCategoriaId(),
                                tabVisualizzazione.getEnableFiscalPrint(),
                                tabVisualizzazione.getAbilitato(),
                                tabVisualizzazione.getShowAsButton(),
                                tabVisualizzazione.getCheckNote(),
                                tabVisualizzazione.getApeso(),
                                tabVisualizzazione.getShowAsButtonOrder(),
                                tabVisualizzazione.getEnablePreconto(),
                                tabVisualizzazione.getRiconoscimentoBarcode(),
                                valoreBase,
                                tabTabacco.getTabacchi(),
                                ordinamentoBase,
                                ordinamentoPreferito,
                                tabVisualizzazione.getWyPlateform(),
                                tabVisualizzazione.getEnablePreferiti(),
                                tabTabacco.getEdtPezzixCof(),
                                tabTabacco.getEdtprezzoKg(),
                                tabTabacco.getUnitMinAcquisto(),
                                tabGenerali.getTallon(),
                                tabVisualizzazione.getPlu(),
                                tabMenu.getTipoMenu(), 0.0, tabGenerali.getIdIvaAliquotaAsporto(), tabVisualizzazione.getCheckChiusura(),
                                tabVisualizzazione.getTurnoImmediata(), tabMenu.getFrazionamentoListino(), tabMenu.getFrazionamentoValorizzazione(), tabVisualizzazione.getSwtMaxOrdinabileAsporto(),
                                tabVisualizzazione.getApeso() == 1 && tabVisualizzazione.getRiconoscimentoBarcode()!=3 ? tabVisualizzazione.getTara() : 0.0);

                        long res = dbHandler.newProduct(prodotto, false);

                        if ((int) res != -9) {

                            if ((int) res != -2) {

                                // Graphics are resolved only after the insert here, because a
                                // saved gallery image is named "p" plus the new id.
                                PulsanteGui gui = tabLayoutPulsanti.getPulsanteGui();

                                if (StringUtils.isEmpty(tabLayoutPulsanti.getPathNewImage())) {
                                    gui.setSrcImage("");
                                } else {
                                    if (gui.getTypeImage().equals(PulsanteGui.TypeImage.GALLERIA)) {
                                        try {
                                            if (!tabLayoutPulsanti.isImageEqualOld()) {
                                                gui.setSrcImage(ImageController.saveImageDir(getApplicationContext(), tabLayoutPulsanti.getPathNewImage(),
                                                        ImageController.SaveDirImage.PRODOTTI,
                                                        ImageController.getDimension(ImageController.SaveDirImage.PRODOTTI),
                                                        "p" + res, true));
                                            } else {
                                                gui.setSrcImage(tabLayoutPulsanti.getPathNewImage());
                                            }
                                        } catch (Exception e) {
                                            DebugLogger.getInstance().writeException(e);
                                            gui.setSrcImage("");
                                        }
                                    } else {
                                        gui.setSrcImage(tabLayoutPulsanti.getPathNewImage());
                                    }
                                }

                                // Id and GUI are set on the local product before the stock and
                                // barcode steps receive it, so they work with the inserted id.
                                prodotto.setId(res);
                                prodotto.setPulsanteGui(gui);
                                gui.setIdAssociato(prodotto.getId());

                                saveLastPulsanteGui(gui);

                                if(tabMenu.isModified()) {
                                    // Menu sections and exploded products are keyed by the new id
                                    // and written only when the menu tab reports changes.
                                    dbHandler.insertMultiSezioneMenu(tabMenu.getSezioneMenu(), res);
                                    dbHandler.updateProdottiEsplosioneMenu(tabMenu.getGestioneMenuProdotti(), res);
                                }

                                // A copy inherits the variants of the source product.
                                if(idCopied>0){
                                    dbHandler.copiaVariantiPerProdotto(idCopied, res);
                                }

                                // On this path stock is only inserted, never updated or deleted,
                                // and only with all three stock flags and a non-null stock from
                                // the tab.
                                if (cassiere.getFlagGestioneScorte() && cassiere.getFlagModificaScorta() && cassiere.getFlagCreaScorta()) {
                                    Scorta scortaNew = tabScorte.getScorta();
                                    if (scortaNew != null) {
                                        scortaNew.setProdotto(prodotto);
                                        dbHandler.newScorta(scortaNew);
                                    }
                                }

                                // The check stops at the first barcode already in the archive. Any
                                // barcode failure deletes the just-inserted product through
                                // deleteAnagrafica and sets error, which skips the remaining
                                // steps.
                                if (tabBarcode.getCheckArrayBarcode() != null) {
                                    boolean errore = false;
                                    for (Barcode barcode : tabBarcode.getCheckArrayBarcode()) {
                                        if (dbHandler.checkExistsBarcode(barcode, prodotto)) {
                                            errore = true;
                                            break;
                                        }
                                    }
                                    if (errore) {
                                        MessageController.generateMessage(this, cassiere, DialogType.ERROR, "Barcode già presente in archivio!", null);
                                        dbHandler.deleteAnagrafica(res);
                                        error = true;
                                    } else if (dbHandler.multipleInsertBarcode(tabBarcode.getCheckArrayBarcode(), res)) {
                                    } else {
                                        MessageController.generateMessage(this, cassiere, DialogType.ERROR, getResources().getString(R.string.el_8), null);
                                        dbHandler.deleteAnagrafica(res);
                                        error = true;
                                    }
                                }

                                // Price lists are required: a missing array or a failed insert
                                // shows el_9 and deletes the new product. Neither branch runs once
                                // an earlier step has set error.
                                if (!error && tabGenerali.getCheckArrayListini() != null) {
                                    if (dbHandler.multipleInsertListini(tabGenerali.getCheckArrayListini(), res)) {
                                    } else {
                                        MessageController.generateMessage(this, cassiere, DialogType.ERROR, getResources().getString(R.string.el_9), null);
                                        dbHandler.deleteAnagrafica(res);
                                        error = true;
                                    }
                                } else if (!error) {
                                    MessageController.generateMessage(this, cassiere, DialogType.ERROR, getResources().getString(R.string.el_9), null);
                                    dbHandler.deleteAnagrafica(res);
                                    error = true;
                                }

                                // Comande links are written only for restaurant licences with a
                                // non-null selection. A failure deletes the new product, as in the
                                // steps above.
                                if (!error && ao.isRistorazione() && tabComande.getCheckArraySTPp() != null) {
                                    if (dbHandler.associazioneCategorieMulti(res, tabComande.getCheckArraySTPp())) {
                                    } else {
                                        MessageController.generateMessage(this, cassiere, DialogType.ERROR, getResources().getString(R.string.el_9), null);
                                        dbHandler.deleteAnagrafica(res);
                                        error = true;
                                    }
                                }

                                // On success checkRecreateProd either reopens a blank form or
                                // returns to the caller. On any error the user stays on this form.
                                if (!error) {
                                    WycashApplication.clearProducts();
                                    checkRecreateProd();
                                }
                            } else {
                                MessageController.generateMessage(this, cassiere, DialogType.WARNING, getResources().getString(R.string.generic_error), null);
                            }
                        } else {
                            MessageController.generateMessage(this, cassiere, DialogType.WARNING, getResources().getString(R.string.el_7), null);
                        }

                    }
                }
                // Saves that did not return early end here, so the base class also receives the
                // item.
                break;
        }

        // Reached for other item ids and for save attempts that break out of the switch; the base
        // class result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores the button's background, description and price colours, and both text sizes, as
     * preferences under fixed keys, then writes the GUI row through DBHandler.
     */
    private void saveLastPulsanteGui(PulsanteGui gui) {
        Utils.SavePreference("last_background", gui.getBackground(), this);
        Utils.SavePreference("last_color_desc", gui.getForegroundDesc(), this);
        Utils.SavePreference("last_color_prezzo", gui.getForegroundPrezzo(), this);
        Utils.SavePreference("ultima_dim_desc", gui.getSizeDesc(), this);
        Utils.SavePreference("ultima_dim_prezzo", gui.getSizePrezzo(), this);
        dbHandler.newUpdateGuiPulsante(gui);
    }

    protected void checkRecreateProd() {
        // Only a fresh insert opened from NEWPRODUCT reopens this screen. The new intent carries
        // the search state and NEWPRODUCT but no product or copy id, so the next form starts
        // empty. Edits, and inserts from any other caller, go back instead.
        if (activityCome == ActivityCome.NEWPRODUCT && productToEdit == null) {
            Intent intent = createIntent(NewOrEditProductActivity.class, thisTavolo);
            intent.putExtra("SEARCHSTRING", searchString);
            intent.putExtra("SEARCHCATEGORY", idCategoria);
            intent.putExtra("PRODOTTO_SEL", idLastClick);
            intent.putExtra("SRZ_OBJ_LAST_COME", ActivityCome.NEWPRODUCT);
            startActivity(intent);
            finish();
        } else {
            goBack();
        }
    }

    @Override
    protected void goBack() {
        // The target activity comes from activityCome, or from the inherited comeFrom when that is
        // null. The search extras are passed on unchanged. finish removes this screen so back does
        // not return to it.
        Intent intent = createIntent((activityCome == null ? comeFrom : activityCome).getActivity(), thisTavolo);
        intent.putExtra("SEARCHSTRING", searchString);
        intent.putExtra("SEARCHCATEGORY", idCategoria);
        intent.putExtra("PRODOTTO_SEL", idLastClick);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key runs the same checks as home on the received product. If a check fails, the
        // warning is shown and goBack is skipped, but the key still goes to the base class. If all
        // checks pass, goBack starts the caller and finishes this activity before the base class
        // gets the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (productToEdit != null && productToEdit.getId() > 0) {
                if (productToEdit.getDescPulsante().isEmpty() || productToEdit.getDescrizione().isEmpty()) {
                    MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Inserire una descrizione", null);
                    return super.onKeyDown(keyCode, event);
                }
                if (tabGenerali.getCheckArrayListini() == null) {
                    MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Inserire almeno 1 listino", null);
                    return super.onKeyDown(keyCode, event);
                }
            }
            goBack();
        }
        return super.onKeyDown(keyCode, event);
    }
}
