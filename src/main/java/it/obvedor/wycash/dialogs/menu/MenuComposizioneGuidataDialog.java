/*
 * A full-screen dialog where a cashier builds one menu product by picking products section by
 * section, with an optional menu quantity. The constructors load the configuration, activation
 * data and database handler, and onCreate wires the buttons and the list adapter. About 200 ms
 * later popolaSezioni loads the sections, creates one button per section and clicks the first one,
 * which fills the product grid. Tapping a product card adds a copy of it to the list shared by
 * itemListaMenuComposizione and the adapter; row quick actions then edit quantity, comments,
 * variants or turn. Every edit sets hasChanges, and Seleziona only closes once each section's
 * minimum is met; the caller then reads getItemListaMenuComposizione and hasChanges.
 */
package it.obvedor.wycash.dialogs.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.adapters.menu.MenuComposizioneAdapter;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.CommentiDialog;
import it.obvedor.wycash.dialogs.SpostaTurnoDialog;
import it.obvedor.wycash.dialogs.VariantiDialog;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.MenuType;
import it.obvedor.wycash.gui.ProductLinear;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.menu.ItemListaMenuComposizione;
import it.obvedor.wycash.models.products.menu.SezioneMenu;
import it.obvedor.wycash.models.products.menu.SezioneProdotto;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Dialog per la composizione del menu con proposta di step
 */
public class MenuComposizioneGuidataDialog extends BasicDialog {

    /**
     * Grid column count: 3 in portrait, 4 otherwise. It is used for the grid itself and also
     * passed to each ProductLinear so the cards are sized to fit.
     */
    private final int numColl = WycashModels.isPotrait() ? 3 : 4;

    //TITOLO
    private AppCompatTextView txtTitle;

    //CONTATORI
    private AppCompatTextView txtSelezioneMinima;
    /**
     * Shows the section's maximum times the menu quantity, written by popolaDatiSezione.
     */
    private AppCompatTextView txtSelezioneMassima;
    /**
     * Shows how many products have been picked for the current section; several methods rewrite it
     * after each change.
     */
    private AppCompatTextView txtStepSelezioneCorrente;

    //CONTENITORI
    private LinearLayout llSezioniMaxMin;
    /**
     * Shows the composed menu rows through menuComposizioneAdapter.
     */
    private RecyclerView listaMenu;

    //TASTI AUMENTA E DIMINUISCI QUANTITA
    private AppCompatButton buttonQtyPlus;
    /**
     * Both quantity buttons share one click listener; the minus button passes isRemove = true to
     * qtyHandler.
     */
    private AppCompatButton buttonQtyMinus;

    //VALORE QUANTITA' SELEZIONATA
    private AppCompatTextView txtQty;

    //TOTALE
    private AppCompatTextView txtTotaleMenu;

    //PULSANTI BASSI
    private ImageButton closeButton;
    /**
     * Confirms the composition through selezionaHandler, which checks each section's minimum
     * first.
     */
    private ImageButton selezionaButton;
    /**
     * Visible only while the composition holds at least one piece; see
     * verificaVisibilitySvuotaContenutoButton.
     */
    private ImageButton svuotaContenutoButton;

    //AREA CONTENUTO
    private LinearLayout sezioniScrollView;
    /**
     * Holds one ProductLinear card per product of the selected section; it is cleared whenever
     * another section is shown.
     */
    private GridLayout gridProdottiSezioni;

    /**
     * The menu product being composed; its tipoMenu ordinal sets menuType and its id selects the
     * sections from the database.
     */
    private final Prodotto prodottoMenu;
    /**
     * Sections loaded by popolaSezioni. Each entry's qtyMenu is kept equal to the menu quantity so
     * that min and max can be scaled by it.
     */
    private ArrayList<SezioneMenu> sezioneMenus;
    /**
     * Set by every edit. Closing with it set asks for confirmation; a refused decrease in
     * GUIDATOQTY puts the previous value back.
     */
    private boolean hasChanges;
    /**
     * Works on the same list returned by itemListaMenuComposizione.getAdapterMenu(), so adding to
     * or removing from that list and then calling orderItems updates the screen.
     */
    private MenuComposizioneAdapter menuComposizioneAdapter;
    private final DBHandler dbHandler;
    private final Configuration configuration;
    /**
     * Popup for a product row; the tapped SezioneProdotto is stored as its custom data before it
     * is shown.
     */
    private QuickAction funzioniRigaMenuQuickAction;
    /**
     * Popup for a comment or variant row under a product; it carries the tapped MovimentoRisto as
     * custom data.
     */
    private QuickAction funzioniVarComQuickAction;
    private final ActivationObject ao;
    /**
     * The composition being edited and returned to the caller. It owns the quantity, the totals
     * and the per-section counts (howManyForSezione).
     */
    private ItemListaMenuComposizione itemListaMenuComposizione;
    private final MenuType menuType;
    private final Cassiere cassiere;
    /**
     * Turn given to every newly added product. It is changed by the turn actions and reset from
     * the composition after emptying.
     */
    private int nTurno;
    /**
     * Section whose counters are currently shown; null until popolaDatiSezione first runs.
     * qtyHandler and checkQtyAfterDelete pass it back to popolaDatiSezione to refresh the
     * counters.
     */
    private SezioneMenu lastSezione;

    /**
     * Costruttore della classe che doppia dal menu standard
     * @param context : context della applicazione
     * @param prodottoMenu : prodotto menu
     * @param cassiere : cassiere
     * @param sovraprezzoMenu : sovraprezzo del menu
     * @param turno : turno
     */
    public MenuComposizioneGuidataDialog(Context context, Prodotto prodottoMenu, Cassiere cassiere, double sovraprezzoMenu, int turno){
        // Starts a new composition with quantity 1, the menu id, the surcharge, the turn and the
        // menu type. The type comes from the tipoMenu ordinal, so an ordinal outside the MenuType
        // range throws ArrayIndexOutOfBoundsException.
        this(context,prodottoMenu,cassiere,new ItemListaMenuComposizione(1,prodottoMenu.getId(),sovraprezzoMenu,MenuType.values()[prodottoMenu.getTipoMenu()],turno));
    }

    /**
     * Costruttore della classe che doppia dalla lista del migrate
     * @param context : context della applicazione
     * @param prodottoMenu : prodotto menu
     * @param cassiere : cassiere
     * @param itemListaMenuComposizione : oggetto con la composizione dell menu dal migrate
     */
    public MenuComposizioneGuidataDialog(Context context, Prodotto prodottoMenu, Cassiere cassiere, ItemListaMenuComposizione itemListaMenuComposizione){
        super(context);
        this.prodottoMenu = prodottoMenu;
        this.cassiere = cassiere;
        this.itemListaMenuComposizione = itemListaMenuComposizione;
        dbHandler = DBHandler.getInstance(context);
        this.configuration = WycashApplication.getCf(context);
        this.menuType = MenuType.values()[this.prodottoMenu.getTipoMenu()];
        this.ao = WycashApplication.getAo(context);
        // The starting turn comes from the composition, so a composition passed in with existing
        // rows keeps its current turn.
        this.nTurno = this.itemListaMenuComposizione.getCurrentTurno();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,R.layout.dialog_menu_composizione_guidata);
        // Makes the dialog fill the screen; show() applies the same size again before display.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);

        listaMenu.setLayoutManager(new LinearLayoutManager(getMContext()));
        listaMenu.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));

        // Hidden at first; calcolaTotaleMenu, called later in this method, shows it again if the
        // composition already has pieces.
        svuotaContenutoButton.setVisibility(View.GONE);

        // One listener handles every bottom and quantity button, choosing the action by view id.
        View.OnClickListener onClickListener = view -> {
            switch (view.getId()){
                case R.id.buttonSvuotaContenuto:
                    svuotaContenutoHandler();
                    break;
                case R.id.seleziona:
                    selezionaHandler();
                    break;
                case R.id.close:
                    // With unsaved edits, a confirmation is asked first. Confirming clears
                    // hasChanges before dismiss, so a caller checking hasChanges() after dismissal
                    // sees false.
                    if(hasChanges){
                        ConfirmDialog conferma = new ConfirmDialog(getMContext(),"Attenzione","Sono state effettuate delle modifiche!\nVuoi confermare l'uscita ?");
                        conferma.setPositiveButton("Conferma", _view -> {
                            this.hasChanges = false;
                            MenuComposizioneGuidataDialog.this.dismiss();
                        });
                        conferma.setNegativeButton("Annulla",null);
                        conferma.show();
                    } else
                        MenuComposizioneGuidataDialog.this.dismiss();
                    break;
                case R.id.buttonMinus:
                    qtyHandler(true);
                    break;
                case R.id.buttonPlus:
                    qtyHandler(false);
                    break;
            }
        };

        closeButton.setOnClickListener(onClickListener);
        buttonQtyMinus.setOnClickListener(onClickListener);
        buttonQtyPlus.setOnClickListener(onClickListener);
        selezionaButton.setOnClickListener(onClickListener);
        svuotaContenutoButton.setOnClickListener(onClickListener);

        // These two containers are looked up here and not in bindView, since only popolaSezioni
        // and the product cards use them.
        this.sezioniScrollView = findViewById(R.id.sezioniScrollView);
        this.gridProdottiSezioni = findViewById(R.id.gridProdottiSezioni);
        this.gridProdottiSezioni.removeAllViews();
        this.gridProdottiSezioni.setColumnCount(numColl);

        // The adapter gets the composition's own list together with the quantity, the menu type,
        // the different-turns flag and the restaurant flag, which control how rows are shown and
        // ordered.
        this.menuComposizioneAdapter = new MenuComposizioneAdapter(this.itemListaMenuComposizione.getAdapterMenu(), this.itemListaMenuComposizione.getQty(),this.menuType,this.itemListaMenuComposizione.isTurniDifferent(),this.ao.isRistorazione());
        this.listaMenu.setAdapter(menuComposizioneAdapter);
        this.menuComposizioneAdapter.orderItems();

        // A product row's tag is its adapter position. Rows that are already printed (isStampato)
        // open no popup, so they cannot be edited.
        this.menuComposizioneAdapter.setHandlerItem(view -> {
            int viewTag = (int) view.getTag();
            SezioneProdotto sezioneProdotto = this.menuComposizioneAdapter.getItem(viewTag);
            if(sezioneProdotto != null && !sezioneProdotto.isStampato()){
                this.funzioniRigaMenuQuickAction.setCustomData(sezioneProdotto);
                this.funzioniRigaMenuQuickAction.show(view);
                this.funzioniRigaMenuQuickAction.setAnimStyle(QuickAction.ANIM_AUTO);
            }
        });

        // A movement row's tag is the MovimentoRisto. Its getRiferimento value is used as the
        // adapter position of its parent product, whose printed state blocks the popup.
        this.menuComposizioneAdapter.setHandlerMovimento(view -> {
            MovimentoRisto movimentoRisto = (MovimentoRisto) view.getTag();
            if(movimentoRisto != null && !this.menuComposizioneAdapter.getItem((int) movimentoRisto.getRiferimento()).isStampato()){
                this.funzioniVarComQuickAction.setCustomData(movimentoRisto);
                this.funzioniVarComQuickAction.show(view);
                this.funzioniVarComQuickAction.setAnimStyle(QuickAction.ANIM_AUTO);
            }
        });

        /*Flag che indica se ci sono state delle modifiche */
        this.hasChanges = false;

        /*Infine, popolo elementi di gui e Quick Action*/
        popolaDialog(txtTitle);
        // The popups must exist before any row can be tapped, because the handlers above call show
        // on them.
        creaQuickAction();

        // Fills in the quantity, the total and the visibility of the empty button for a
        // composition that may already contain rows.
        calcolaTotaleMenu();

        //Popolo le sezioni dopo un breve ritardo
        new Handler().postDelayed(this::popolaSezioni,200);
    }

    /**
     * Maps every view reference used by onCreate and the handlers except the two containers, which
     * onCreate looks up itself.
     */
    @Override
    protected void bindView() {
        this.txtTitle = findViewById(R.id.title);
        this.txtSelezioneMinima = findViewById(R.id.txtSelezioneMinima);
        this.txtSelezioneMassima = findViewById(R.id.txtSelezioneMassima);
        this.txtStepSelezioneCorrente = findViewById(R.id.txtStepSelezioneCorrente);
        this.llSezioniMaxMin = findViewById(R.id.llSezioni);
        this.listaMenu= findViewById(R.id.listaMenu);
        this.buttonQtyPlus = findViewById(R.id.buttonPlus);
        this.buttonQtyMinus=findViewById(R.id.buttonMinus);
        this.txtQty = findViewById(R.id.txtQty);
        this.txtTotaleMenu = findViewById(R.id.txtTotaleMenu);
        this.closeButton=findViewById(R.id.close);
        this.selezionaButton=findViewById(R.id.seleziona);
        this.svuotaContenutoButton = findViewById(R.id.buttonSvuotaContenuto);
    }

    /**
     * Getter del flag che dice se c'è stata qualche modifica al menu
     * @return : ritorna il flag
     */
    public boolean hasChanges(){
        return this.hasChanges;
    }

    /**
     * Handler del tasto Seleziona
     */
    private void selezionaHandler(){
        //Se la sezione prodotto e vuota, bisogna inserire almeno un prodotto
        if(this.itemListaMenuComposizione.getPezziMenu() == 0){
            // An empty composition cannot be confirmed.
            MessageController.generateMessage(getMContext(),this.cassiere, DialogType.WARNING,"E' necessario introdurre i prodotti dalle sezioni del menu");
            return;
        }
        StringBuilder result = new StringBuilder();

        // All-you-can-eat menus have no section minimum. For the other types, a section is checked
        // only when its minimum times the menu quantity is above zero.
        if(!this.menuType.equals(MenuType.ALLYCANEAT)){
            for(SezioneMenu s : sezioneMenus){
                if((s.getMinEntry() * s.getQtyMenu()) > 0) {
                    final long currentSelezioneSezione = this.itemListaMenuComposizione.howManyForSezione(s,false);
                    // Example: minEntry 2 with menu quantity 3 needs 6 picks; with 5 picked, the
                    // section's name is added to the warning.
                    if (currentSelezioneSezione < (long) s.getMinEntry() * s.getQtyMenu()) {
                        result.append(s.getDescrizione()).append(", ");
                    }
                }
            }
        }

        if(!StringUtils.isEmpty(result.toString())){
            // Passes the text length minus two, the size of the trailing ", " separator, before
            // showing the list of sections that are still short.
            MessageController.generateMessage(getMContext(),this.cassiere, DialogType.WARNING,"Selezionare i prodotti per le seguenti sezioni :\n" + Utils.substring(result.toString(),result.length() -2));
            return;
        }

        // Dismisses only after every required section is satisfied; the caller then reads the
        // composition.
        dismiss();
    }

    /**
     * Handler su click del bottone + e - per la gestione della quantita
     * @param isRemove : flag che dice se stiamo aumentando o diminuendo
     */
    private void qtyHandler(boolean isRemove){
        // What the quantity buttons mean depends on the menu type.
        switch (this.menuType) {
            case ALLYCANEAT:
                // In all-you-can-eat mode the field holds the quantity the next added product will
                // get, not a menu quantity. Minus only acts while the shown value is above 1.
                // Example: "3" minus → getQtySelezionataAndReset returns 3, then "2" is shown; "1"
                // plus → "2".
                if(!isRemove || Utils.zeroIfNullOrEmpty(txtQty.getText().toString()) > 1) {
                    txtQty.setText(String.valueOf(getQtySelezionataAndReset() + (isRemove ? -1 : 1)));
                }
                break;
            // In GUIDATOQTY the menu quantity multiplies every section's limits, so the sections
            // are rescaled and checked after the change.
            case GUIDATOQTY:
                //Cambio il valore nella casella di testo
                this.txtQty.setText(String.valueOf(isRemove ? this.itemListaMenuComposizione.decrementaQty() : this.itemListaMenuComposizione.incrementaQty()));

                boolean possoEliminare = true;
                //Controllo che non si vada sotto al valore minimo in ogni sezione
                for(SezioneMenu s : this.sezioneMenus) {
                    // Each section is rescaled to the new quantity before the check, so the check
                    // compares against the new limits.
                    s.setQtyMenu(this.itemListaMenuComposizione.getQty());
                    if (isRemove && s.getMinEntry() > 0){
                        final long sommaQtySezione = this.itemListaMenuComposizione.howManyForSezione(s,false);
                        // A decrease is refused when a section's current count is above both its
                        // scaled minimum and its scaled maximum. Example: new quantity 1, min 1,
                        // max 2, count 3 → 3 > 1 and 3 > 2, so the decrease is undone.
                        if(sommaQtySezione > ((long)s.getQtyMenu() * s.getMinEntry()) && sommaQtySezione > ((long)s.getQtyMenu() * s.getMaxEntry())) {
                            possoEliminare = false;
                            break;
                        }
                    }
                }

                //Flag modificato
                final boolean hadChanges = this.hasChanges;
                this.hasChanges = true;

                //Se non potevo effettuare la operazione,riprtisno quella predente
                if(!possoEliminare) {
                    this.hasChanges = hadChanges;
                    // incrementaQty undoes the decrement that was just applied, and the sections
                    // are rescaled back to match.
                    this.txtQty.setText(String.valueOf(this.itemListaMenuComposizione.incrementaQty()));
                    for (SezioneMenu s : sezioneMenus)
                        s.setQtyMenu(this.itemListaMenuComposizione.getQty());
                }

                calcolaTotaleMenu();

                // Refreshes the min/max/selected counters of the shown section, which now scale
                // with the new quantity.
                popolaDatiSezione(lastSezione,false);
                break;
            // These types only change the menu quantity. No section check is done, and the adapter
            // is told the new quantity so each row can be redrawn.
            case GUIDATO: case NESSUNO:
                //Flag modificato
                this.hasChanges = true;

                this.txtQty.setText(String.valueOf(isRemove ? this.itemListaMenuComposizione.decrementaQty() : this.itemListaMenuComposizione.incrementaQty()));
                calcolaTotaleMenu();

                //Faccio il refresh della lista solo se ho l'adapter agganciato
                if(this.menuComposizioneAdapter != null)
                    this.menuComposizioneAdapter.updateQty(this.itemListaMenuComposizione.getQty());
                break;
        }
    }

    /**
     * Metodo che controlla se il tasto rosso di svuota contenuto debba essere visibile oppure nascosto
     */
    private void verificaVisibilitySvuotaContenutoButton(){
        // Same rule as at creation: the button is hidden while the composition has zero pieces.
        svuotaContenutoButton.setVisibility(itemListaMenuComposizione.getPezziMenu() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Funzione che controlla se dopo lo svuotamento della lista il valore della qty del menu puo essere mantenuto oppure no
     * @param qtyOld : valore precedente della quantita
     */
    private void checkQtyAfterDelete(int qtyOld){
        //Controllo che non si vada sotto al valore minimo in ogni sezione
        boolean possoEliminare = true;
        // Runs after emptying, when the text already shows 1. Counts are compared with unscaled
        // min and max, which is the limit for quantity 1.
        for(SezioneMenu s : this.sezioneMenus) {
            if (s.getMinEntry() > 0){
                final long sommaQtySezione = this.itemListaMenuComposizione.howManyForSezione(s,false);
                if(sommaQtySezione > s.getMinEntry() && sommaQtySezione > s.getMaxEntry()) {
                    possoEliminare = false;
                    break;
                }
            }
        }

        //Flag modificato
        this.hasChanges = true;

        //Se non potevo effettuare la operazione,riprtisno quella predente
        if(!possoEliminare) {
            // Puts the previous quantity back in both the text field and the composition when any
            // section blocks the reset to 1.
            this.txtQty.setText(String.valueOf(qtyOld));
            this.itemListaMenuComposizione.setQty(qtyOld);
        }

        // Every section is rescaled from the quantity now shown in the text field, whether that is
        // 1 or the restored value.
        for (SezioneMenu s : sezioneMenus)
            s.setQtyMenu(Integer.parseInt(txtQty.getText().toString()));

        popolaDatiSezione(lastSezione,false);

        calcolaTotaleMenu();
    }

    /**
     * Handler del tasto Svuota contenuto, richiama tramite apposita dialog la pulizia dei prodotti all'interno (tranne quelli stampati)
     */
    private void svuotaContenutoHandler(){
        ConfirmDialog confirmDialog = new ConfirmDialog(getMContext());
        confirmDialog.setTitle("Attenzione");
        confirmDialog.setSubtitle("Eliminare tutti i prodotti dalla lista?");
        // Runs only after the user confirms in the popup.
        confirmDialog.setPositiveButton("Si,elimina", view -> {
            //Se vado a cancellare tutti i prodotti,riporto la qty a 1
            final int qtyOld = this.itemListaMenuComposizione.getQty();

            this.txtQty.setText(String.valueOf(1));

            // emptyAll returns a result; zero means nothing was removed, which brings up the
            // message below.
            int result = this.itemListaMenuComposizione.emptyAll();

            this.menuComposizioneAdapter.orderItems();
            calcolaTotaleMenu();

            //Flag modificato
            this.hasChanges = true;

            //Reset turno
            this.nTurno = this.itemListaMenuComposizione.getCurrentTurno();

            //Verifica visibilita del pulsante di svuota contenuto
            verificaVisibilitySvuotaContenutoButton();

            if(result == 0)
                MessageController.generateMessage(getMContext(),this.cassiere, DialogType.SUCCESS,"Prodotti movimentati,impossibile eliminare!");

            // Refreshes the "Selezionati" counter for the shown section, which may have dropped to
            // zero.
            calcolaTotaleSezione();

            // Only GUIDATOQTY ties the section limits to the quantity, so only that type needs the
            // check.
            if(this.menuType.equals(MenuType.GUIDATOQTY)){
                checkQtyAfterDelete(qtyOld);
            }
        });
        confirmDialog.setNegativeButton("Annulla",null);
        confirmDialog.show();
    }

    /**
     * Metodo che calcola TOTALE del menu
     */
    private void calcolaTotaleMenu(){
        // For GUIDATO and GUIDATOQTY the text field mirrors the composition's quantity. In
        // all-you-can-eat it keeps the pending per-product quantity, so it is left alone.
        if(this.menuType.equals(MenuType.GUIDATO) || menuType.equals(MenuType.GUIDATOQTY))
            this.txtQty.setText(String.valueOf(this.itemListaMenuComposizione.getQty()));

        // Displayed total is the per-menu total times the quantity, for example 12.50 × 2 shown as
        // 25.00.
        this.txtTotaleMenu.setText(Utils.decimalFormat(this.itemListaMenuComposizione.getTotaleMenu() * this.itemListaMenuComposizione.getQty()));

        //Verifica visibilita del pulsante di svuota contenuto
        verificaVisibilitySvuotaContenutoButton();
    }

    /**
     * Metodo che calcola la quantita di prodotti per la sezione dei prodotti correntement selezionata
     */
    public void calcolaTotaleSezione(){
        // With no section shown yet, the counter reads 0.
        long currentSelezioneSezione = this.lastSezione == null ? 0L : this.itemListaMenuComposizione.howManyForSezione(this.lastSezione,false);
        this.txtStepSelezioneCorrente.setText("Selezionati : " + currentSelezioneSezione);
    }

    /**
     * Metodo che popola la dialog con titolo, tipo di menu, ecc...
     * @param title : campo di testo del titolo
     */
    private void popolaDialog(AppCompatTextView title){
        // Title gives the mode (all-you-can-eat or composition) and the menu's description.
        title.setText((this.menuType.equals(MenuType.ALLYCANEAT) ? "All you can eat" : "Composizione menu") + " - " + this.prodottoMenu.getDescrizione());

        //Nascondo il contatore delle sezioni
        if(this.prodottoMenu.getTipoMenu() == MenuType.ALLYCANEAT.ordinal())
            llSezioniMaxMin.setVisibility(View.INVISIBLE);

    }

    /**
     * Metodo che crei i menu di selezione rapida degli elementi nella lista della composizione menu correntemente selezionati e/o inseriti
     */
    private void creaQuickAction(){
        // Two popups: a grid of actions for product rows and a horizontal bar for comment or
        // variant rows.
        this.funzioniRigaMenuQuickAction = new QuickAction(getMContext(), QuickAction.GRID_SMALL);
        this.funzioniVarComQuickAction = new QuickAction(getMContext(), QuickAction.HORIZONTAL);

        // The same delete item, id 1, is added to both popups; each listener handles id 1 its own
        // way.
        ActionItem elimina = new ActionItem(1,"Elimina",getResources().getDrawable(R.drawable.ic_delete,null));

        this.funzioniRigaMenuQuickAction.addActionItem(elimina);
        this.funzioniVarComQuickAction.addActionItem(elimina);

        // Only all-you-can-eat rows allow per-row quantity changes: id 3 lowers and id 2 raises.
        if(this.menuType.equals(MenuType.ALLYCANEAT)) {
            this.funzioniRigaMenuQuickAction.addActionItem(new ActionItem(3, "Qtà", getResources().getDrawable(R.drawable.ic_removeone, null)));
            this.funzioniRigaMenuQuickAction.addActionItem(new ActionItem(2, "Qtà", getResources().getDrawable(R.drawable.ic_addone, null)));
        }

        // Restaurant mode adds comments (4), variants (5), turn down (10), turn up (9) and move
        // turn (11).
        if(this.ao.isRistorazione()){
            this.funzioniRigaMenuQuickAction.addActionItem(new ActionItem(4,"Commenti",getResources().getDrawable(R.drawable.ic_commento,null)));
            this.funzioniRigaMenuQuickAction.addActionItem(new ActionItem(5,"Varianti",getResources().getDrawable(R.drawable.ic_variante,null)));
            this.funzioniRigaMenuQuickAction.addActionItem(new ActionItem(10,"Turno",getResources().getDrawable(R.drawable.ic_turno_dec,getTheme())));
            this.funzioniRigaMenuQuickAction.addActionItem(new ActionItem(9,"Turno",getResources().getDrawable(R.drawable.ic_turno_inc,getTheme())));
            this.funzioniRigaMenuQuickAction.addActionItem(new ActionItem(11,"Sposta Turno",getResources().getDrawable(R.drawable.ic_turnox,getTheme())));
        }

        this.funzioniRigaMenuQuickAction.setOnActionItemClickListener((quickAction, pos, actionId) -> {
            SezioneProdotto itemClicked = (SezioneProdotto) this.funzioniRigaMenuQuickAction.getCustomData();

            if(itemClicked != null){

                // A temporary MovimentoRisto built from the tapped product, the cashier, the menu
                // total, today's date and the row's turn. It only gives context to the comments
                // and variants dialogs and is never added to the composition.
                MovimentoRisto movimentoRistoFake = new MovimentoRisto(
                        itemClicked.getProdotto().getId(),
                        itemClicked.getProdotto().getIdIva(),
                        0,0,
                        this.cassiere.getId(),
                        0L,0,0,0,
                        "","","",0.0,1.0,
                        this.itemListaMenuComposizione.getTotaleMenu(),
                        this.itemListaMenuComposizione.getTotaleMenu(),
                        this.itemListaMenuComposizione.getTotaleMenu(),
                        DateController.internToday(),DateController.internToday(),"",
                        0,itemClicked.getnTurno(),0,"",
                        0,"",0,0L,0);

                // Cases that end in break fall through to the reorder and recalculation after the
                // switch. Cases that return do their own refresh or need none.
                switch (actionId) {
                    case 1: //Elimina
                        this.hasChanges = true;

                        //Rimuvo l'elemento dall'adapter
                        this.itemListaMenuComposizione.getAdapterMenu().remove(itemClicked);
                        //Ricalcolo i totali del menu e delle sezioni
                        calcolaTotaleMenu();
                        // The shown section's counter drops because the removed row no longer
                        // counts.
                        calcolaTotaleSezione();
                        break;
                    case 2: //Incrementa quantita
                        this.hasChanges = true;
                        // The quantity has no upper limit here.
                        itemClicked.setQty(itemClicked.getQty() + 1);
                        break;
                    case 3: //Decrementa quantita
                        // A row's quantity cannot go below 1; the refusal returns early and skips
                        // the refresh.
                        if(itemClicked.getQty() > 1){
                            this.hasChanges = true;
                            itemClicked.setQty(itemClicked.getQty() - 1);
                        } else {
                            MessageController.generateMessage(getMContext(),cassiere,DialogType.WARNING,"Impossibile effettuare l'operazione");
                            return;
                        }
                        break;
                    case 4: //Commenti
                        CommentiDialog dialog = new CommentiDialog(getMContext(),this.cassiere,movimentoRistoFake,true);
                        // Comments are added only when the dialog closes and only if some were
                        // chosen; the break below already refreshed once before that.
                        dialog.setOnDismissListener(dialog1 -> {
                            if(!dialog.getCommentiRisto().isEmpty()) {
                                this.hasChanges = true;
                                itemClicked.addAllMovimenti(dialog.getCommentiRisto());
                                this.menuComposizioneAdapter.orderItems();
                                calcolaTotaleMenu();
                            }
                        });
                        dialog.show();
                        break;
                    case 5: //Varianti
                        VariantiDialog variantiDialog = new VariantiDialog(getMContext(), movimentoRistoFake, this.cassiere, movimentoRistoFake.getTotale(), null,true);
                        // Chosen variants are added as movements under the tapped product and
                        // refresh the list when the dialog closes.
                        variantiDialog.setOnDismissListener(dialog1 -> {
                            ArrayList<MovimentoRisto> variantiSelected = variantiDialog.getVariantiSelected();
                            if (!variantiSelected.isEmpty()) {
                                this.hasChanges = true;
                                itemClicked.addAllMovimenti(variantiSelected);
                                this.menuComposizioneAdapter.orderItems();
                                calcolaTotaleMenu();
                            }
                        });
                        variantiDialog.show();
                        break;
                    case 9: //Aggiungi turno
                        // The new turn also becomes the turn for products added later. Example:
                        // turn 2 → 3; turn -1 → 0 → 1.
                        this.nTurno = itemClicked.getnTurno(); this.nTurno++;
                        //Il turno 0 viene saltato
                        this.nTurno = this.nTurno == 0 ? 1 : this.nTurno;
                        itemClicked.setnTurno(this.nTurno);
                        this.hasChanges = true;
                        // The overload with the different-turns flag reorders the rows by turn;
                        // the return skips the generic reorder.
                        this.menuComposizioneAdapter.orderItems(this.itemListaMenuComposizione.isTurniDifferent());
                        calcolaTotaleMenu();
                        return;
                    case 10: //Sottrai turno
                        this.nTurno = itemClicked.getnTurno();
                        // Turns never drop below 1, and at turn 1 the action does nothing.
                        if(this.nTurno > 1){
                            this.nTurno--;
                            itemClicked.setnTurno(this.nTurno);
                            this.hasChanges = true;
                            this.menuComposizioneAdapter.orderItems(this.itemListaMenuComposizione.isTurniDifferent());
                            calcolaTotaleMenu();
                            return;
                        }
                        return;
                    case 11: //Sposta turno
                        SpostaTurnoDialog spostaTurnoDialog = new SpostaTurnoDialog(getMContext());
                        // Nothing changes unless the move-turn dialog produced a choice.
                        spostaTurnoDialog.setOnDismissListener(dialogInterface -> {
                            if(spostaTurnoDialog.getSpostaTurnoItem() != null){
                                this.nTurno = spostaTurnoDialog.getSpostaTurnoItem().getSelectedTurno();

                                // In the slide mode the composition itself shifts its turns,
                                // starting from the chosen turn, before the tapped row gets it.
                                if(spostaTurnoDialog.getSpostaTurnoItem().isSpostaSlitta())
                                    this.itemListaMenuComposizione.moveTurnoApdater(this.nTurno);

                                itemClicked.setnTurno(this.nTurno);

                                this.hasChanges = true;
                                this.menuComposizioneAdapter.orderItems(this.itemListaMenuComposizione.isTurniDifferent());
                                calcolaTotaleMenu();
                            }
                        });
                        spostaTurnoDialog.show();
                        return;
                }

                this.menuComposizioneAdapter.orderItems();
                calcolaTotaleMenu();
            }

        });

        this.funzioniVarComQuickAction.setOnActionItemClickListener((quickAction, pos, actionId) -> {
            // The popup's own custom data holds the tapped MovimentoRisto.
            MovimentoRisto movimentiRigaMenu = (MovimentoRisto) quickAction.getCustomData();

            if(movimentiRigaMenu != null){

                // getRiferimento gives the adapter position of the product that owns the movement.
                SezioneProdotto itemClicked = this.menuComposizioneAdapter.getItem((int) movimentiRigaMenu.getRiferimento());

                switch (actionId) {
                    case 1: //Elimina
                        if(itemClicked != null) {
                            // Removing a movement only takes it off its product's associated list;
                            // the product row stays.
                            itemClicked.getMovimentiAssociati().remove(movimentiRigaMenu);

                            this.hasChanges = true;
                        }
                        break;
                }

                this.menuComposizioneAdapter.orderItems();
                calcolaTotaleMenu();
            }

        });
    }

    /**
     * Metodo che crei i pulsanti di selezione di ogni sezione
     * @param sezione : sezione contrentente le informazioni riguardo i prodotti
     */
    private void createButtonSezione(SezioneMenu sezione) {
        //Bottone programmatico
        AppCompatButton btn = new AppCompatButton(getMContext());

        // Weight 0 with wrap-content width keeps each button as wide as its text inside the
        // scrolling bar.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 0);
        params.setMargins(1,0,1,0);
        // The label is lower-cased with the default locale before myCapitalize is applied.
        btn.setText(WycashController.myCapitalize(sezione.getDescrizione().toLowerCase(Locale.getDefault())));
        btn.setTextColor(getResources().getColor(R.color.WhiteSmoke,null));

        //Setto il tag del button con la sezione in modo tale da richiamare il giusto metodo
        btn.setTag(sezione);

        // Sections with extra products get an icon, which tells the user that a long press opens
        // the extras.
        if(sezione.hasExtra())
            btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_mov24,0, 0,0);

        btn.setLayoutParams(params);
        btn.setOnClickListener(this.sezioneClickHandler);
        btn.setOnLongClickListener(this.sezioneLongClickHandler);
        btn.setPadding(10, 0, 10, 0);

        //Aggiungo il bottone al linear
        sezioniScrollView.addView(btn);
    }

    /**
     * Metodo che popola i dati riguardo la sezione selezionata
     */
    private void popolaDatiSezione(SezioneMenu sezione,boolean showProducts){
        // Remembered so that quantity changes and emptying can refresh these counters later.
        this.lastSezione = sezione;

        // Limits scale with the menu quantity. Example: maxEntry 2 with qtyMenu 3 shows 6.
        this.txtSelezioneMassima.setText(String.valueOf(sezione.getMaxEntry() * sezione.getQtyMenu()));
        this.txtSelezioneMinima.setText(String.valueOf(sezione.getMinEntry() * sezione.getQtyMenu()));

        //Setto il text label delle selezioni correnti per la sezione selezionata
        //Recupero il valore di quantita selezionati per la sezione selezionata
        final long currentSelezioneSezione = this.itemListaMenuComposizione.howManyForSezione(sezione,false);
        this.txtStepSelezioneCorrente.setText("Selezionati : " + currentSelezioneSezione);

        // Callers that only need fresh counters pass false, so the product grid is not rebuilt.
        if(showProducts)
            popolaProdottiSezione(sezione);
    }

    /**
     * Metodo che recupera dal db tutte le sezioni per il menu selezionato e crea i tasti relativi alla stessa
     */
    private void popolaSezioni(){
        try{
            // Replaces the section list with fresh data from the database, and the bar is cleared
            // so buttons are not duplicated.
            this.sezioneMenus = this.dbHandler.getSezioniMenuByIdMenu(this.prodottoMenu.getId());
            this.sezioniScrollView.removeAllViews();

            if(this.sezioneMenus != null && !this.sezioneMenus.isEmpty()) {
                //Creo i bottoni, passando ad esso l'oggetto sezioneMenu
                for (SezioneMenu s : sezioneMenus) {
                    // Each section starts scaled to the current menu quantity.
                    s.setQtyMenu(this.itemListaMenuComposizione.getQty());
                    createButtonSezione(s);
                }

                //Porto la scroll view a 0 dopo aver creato tutti i pulsanti
                this.sezioniScrollView.scrollTo(0, 0);

                //Simulo il click sulla prima sezione
                if(this.gridProdottiSezioni.getChildCount() == 0 && this.sezioniScrollView.getChildCount() > 0)
                    this.sezioniScrollView.getChildAt(0).performClick();
            }
        } catch (Exception e){
            // Any loading error is logged twice and shown to the cashier; the dialog stays open.
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(getMContext()).writeLog(this.cassiere,"Caricamento Sezioni - Eccezione " + e.getMessage());
            MessageController.generateMessage(getMContext(),this.cassiere,DialogType.ERROR,"Caricamento Sezioni - si è verificata una eccezione " + e.getMessage());
        }
    }

    /**
     * Funzione che recupera i prodotti all' interno di una sezione e li va ad impostare a video
     * @param sezione : sezione di cui recuperare i prodotti
     */
    private void popolaProdottiSezione(SezioneMenu sezione){
        try{
            // The grid is cleared first, so only the chosen section's cards are shown.
            this.gridProdottiSezioni.removeAllViews();
            if (!sezione.getProdotti().isEmpty()) {
                for (SezioneProdotto s : sezione.getProdotti()) {
                    creaCardProdotto(s);
                }
            }
        } catch (Exception e){
            DebugLogger.getInstance().writeException(e);
            // A failing card is logged with its section's name; cards already added before it stay
            // in the grid.
            MainLogger.getInstance(getMContext()).writeLog(this.cassiere,"Caricamento prodotti sezione " + sezione.getDescrizione() + " - Eccezione " + e.getMessage());
            MessageController.generateMessage(getMContext(),this.cassiere,DialogType.ERROR,"Caricamento prodotti sezione - si è verificata una eccezione " + e.getMessage());
        }
    }

    /**
     * Handler del tasto semplice di selezioni per quantita di prodotti precompilata
     */
    private final View.OnClickListener prodottoClickHandler = view -> {
        // The card's tag is the section product it draws.
        SezioneProdotto prodotto = (SezioneProdotto)view.getTag();
        if(prodotto != null) {
            // A new SezioneProdotto is made with the current turn, so each tap adds its own row
            // rather than reusing the grid's object.
            Runnable checkAggiungiProdottoMenu = () -> aggiungiProdottoMenu(new SezioneProdotto(prodotto, this.nTurno));

            // The count is taken before the add, and the displayed value below adds one when the
            // add happens.
            long numeroSelezioni = this.itemListaMenuComposizione.howManyForSezione(prodotto.getSezione(),false);

            // The matching entry in sezioneMenus is looked up by section id so the limit uses its
            // qtyMenu scaling.
            SezioneMenu sezioneMenuCorrente = this.sezioneMenus.get(Utils.findItem(this.sezioneMenus, sezioneMenu -> sezioneMenu.getId() == prodotto.getIdSezione()));

            // Without a match, the product's own section gives the limit, unscaled.
            int selezioneMassima = (sezioneMenuCorrente == null ? prodotto.getSezione().getMaxEntry() : (sezioneMenuCorrente.getQtyMenu() * sezioneMenuCorrente.getMaxEntry()));

            // All-you-can-eat has no cap, and a maximum of 0 means unlimited. Example: max 2 with
            // qtyMenu 2 caps at 4; with 4 already picked, only the message is shown.
            if (!MenuComposizioneGuidataDialog.this.menuType.equals(MenuType.ALLYCANEAT) && selezioneMassima > 0 && numeroSelezioni >= selezioneMassima) {
                MessageController.generateMessage(getMContext(), MenuComposizioneGuidataDialog.this.cassiere, DialogType.INFO, "Per la sezione " + prodotto.getSezione().getDescrizione() + " è stato raggiunto il numero massimo di selezioni effettuabili : " + selezioneMassima);
            } else {
                checkAggiungiProdottoMenu.run();
                numeroSelezioni += 1L;
            }

            this.txtStepSelezioneCorrente.setText("Selezionati : " + numeroSelezioni);
        }
    };

    /**
     * Handler della pressione prolungata sul tasto di una sezione: apre la selezione dei prodotti extra
     */
    private final View.OnLongClickListener sezioneLongClickHandler = view -> {
        // Returns true only when there are no extras. Returning false leaves the long press
        // unconsumed, so Android also delivers the normal click on release.
        AppCompatButton button = ((AppCompatButton)view);
        if (button.getTag() instanceof SezioneMenu) {
            SezioneMenu sezione = (SezioneMenu) button.getTag();

            if(sezione.hasExtra()){
                MenuComposizioneExtraDialog extraDialog = new MenuComposizioneExtraDialog(getMContext(),sezione);
                extraDialog.setOnDismissListener(dialog -> {
                    if(!extraDialog.getExtraSelezionati().isEmpty()){
                        // Extras chosen in the sub-dialog are added straight to the composition's
                        // list.
                        this.itemListaMenuComposizione.getAdapterMenu().addAll(extraDialog.getExtraSelezionati());
                        this.menuComposizioneAdapter.orderItems();
                        this.hasChanges = true;
                        calcolaTotaleMenu();
                    }
                });
                extraDialog.show();
            } else {
                // The snackbar is attached to the section bar and tells the user this section has
                // no extras.
                Snackbar.make(this.sezioniScrollView,"Nessun prodotto Extra presente per la sezione " + sezione.getDescrizione(), Snackbar.LENGTH_LONG).setBackgroundTint(getResources().getColor(R.color.DarkBlue,null)).show();
                return true;
            }
        }
        return false;
    };

    /**
     * Handler del tasto di selezione sezioni della lista menu
     */
    private final View.OnClickListener sezioneClickHandler = view -> {
        AppCompatButton button = ((AppCompatButton)view);
        if (button.getTag() instanceof SezioneMenu) {
            //Recupero l'oggetto sezione dal tag
            SezioneMenu sezione = (SezioneMenu) button.getTag();

            //bottoni del linear contenete i pulsanti
            for(int i=0;i<((LinearLayout)button.getParent()).getChildCount();i++) {
                AppCompatButton buttonLinear = ((AppCompatButton)((LinearLayout) button.getParent()).getChildAt(i));
                SezioneMenu sezioneTmp = (SezioneMenu) buttonLinear.getTag();

                // Backgrounds are chosen by comparing section ids: the tapped section gets one
                // drawable and every other button gets the other.
                if (sezioneTmp.getId() == sezione.getId()) {
                    //Deseleziono la sezione
                    buttonLinear.setBackground(getResources().getDrawable(R.drawable.selector_primary_button, null));
                } else {
                    //Seleziono la sezione
                    buttonLinear.setBackground(getResources().getDrawable(R.drawable.selector_primary_selected_button, null));
                }
            }

            // Shows this section's counters and rebuilds the grid with its products.
            popolaDatiSezione(sezione,true);
        }
    };

    /**
     * Metodo per recurerare la quantita attualmente selezionata e resettare la stessa
     * @return : ritorna il valore della quantita attuale
     */
    private int getQtySelezionataAndReset(){
        // Used by all-you-can-eat: returns the pending quantity and sets the display back to 1 for
        // the next product.
        int val = Utils.zeroIfNullOrEmptyToInt(txtQty.getText().toString());
        txtQty.setText("1");
        return val;
    }

    /**
     * Aggiungo un prodotto, uno alla volta, alla lista del menu
     * @param prodotto : prodotto da inserire nell'adapter
     */
    private void aggiungiProdottoMenu(SezioneProdotto prodotto){
        this.hasChanges = true;

        // Example: with "3" displayed, the added row gets quantity 3 and the display goes back to
        // 1.
        if(this.menuType.equals(MenuType.ALLYCANEAT))
            prodotto.setQty(getQtySelezionataAndReset());

        // Adding to the shared list is enough for the adapter to see the row once orderItems runs.
        this.itemListaMenuComposizione.getAdapterMenu().add(prodotto);

        //Ordino la lista
        this.menuComposizioneAdapter.orderItems();

        //Verifica visibilita del pulsante di svuota contenuto
        verificaVisibilitySvuotaContenutoButton();

        //Ricalcolo il totale del menu
        calcolaTotaleMenu();
    }

    /**
     * Metodo che crei la card del prodotto
     * @param prodotto : prodotto con le informazioni da disegnare
     */
    private void creaCardProdotto(SezioneProdotto prodotto){
        // The layout setting decides how cards look: 0 and 1 show the surcharge, and 2 is passed
        // to ProductLinear as a flag.
        final int menuIconsPosition = this.configuration.getLayoutVisualizzazionePulsanti();

        final boolean showSovraPrezzi = menuIconsPosition == 1 || menuIconsPosition == 0;

        //Il sovrapprezzo viene mostrato solo per i layout 0 e 1
        final String sovraPrezzoLabel = showSovraPrezzi ? Utils.decimalFormat(prodotto.getSovraprezzo()) + " €" : "";

        // Clears the extra flag on the product before its card is drawn.
        prodotto.setHasExtra(false);

        //Creo un layout dinamico con larghezza corrente dell'i componente
        ProductLinear productLinear = new ProductLinear(getMContext(),
                prodotto,
                this.gridProdottiSezioni.getWidth(),
                numColl,
                sovraPrezzoLabel,
                menuIconsPosition == 2,
                false);

        // Every card uses prodottoClickHandler, which reads the card's tag as the SezioneProdotto.
        productLinear.setOnClickListener(this.prodottoClickHandler);

        //Aggiungo la card alla griglia
        gridProdottiSezioni.addView(productLinear);
    }

    /**
     * Getter dell'oggetto itemListaMenuComposizione
     * @return : ritorna l'oggetto itemListaMenuComposizione
     */
    public ItemListaMenuComposizione getItemListaMenuComposizione(){
        return this.itemListaMenuComposizione;
    }

    @Override
    public void show() {
        // The window is set up only when one exists: fullscreen, keyboard hidden, transparent
        // background and full size, before the base show runs.
        if(getWindow() != null) {
            getWindow().setWindowAnimations(R.style.Animations_PopUpMenu_Reflect);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        super.show();
    }
}
