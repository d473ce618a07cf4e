/*
 * Runs the dining-room screen of a cash register: rooms appear as buttons, and the chosen room's
 * tables load into a grid or a configured floor plan. Takeaway and delivery orders show as a grid
 * or as a seven-day calendar with optional time slots. AsyncTask workers query dbHandler in
 * doInBackground and build views in onProgressUpdate or runOnUiThread blocks. State is shared
 * through fields (current room in backButton's tag, pending operation in FUNCTIONS and click) and
 * preferences such as ASPORTO_CLICK, WYDELIVERY_CLICK, ASPORTO_DATA_CLICK and ULTIMA_SALA, which
 * decide what SaleLoaderWorker reopens. Taps either run the pending operation or open the table in
 * TavoloActivity and finish this screen.
 */
package it.obvedor.wycash.activities;

import android.content.Intent;
import android.text.InputFilter;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.gridlayout.widget.GridLayout;
import com.google.android.material.navigation.NavigationView;
import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.anagrafica.NewOrEditTavoloDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomOperationDialog;
import it.obvedor.wycash.evalue.CreateAsportoType;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.gui.SaleButton;
import it.obvedor.wycash.models.ItemView;
import it.obvedor.wycash.models.filter.FilterItemCalendar;
import it.obvedor.wycash.models.risto.CloseTavolo;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.workers.printer.tavolo.generics.StampaResocontoTavoloWorker;
import java.util.ArrayList;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.activities.anagrafica.SaleConfigurationActivity;
import it.obvedor.wycash.dialogs.anagrafica.NewOrEditSalaDialog;
import it.obvedor.wycash.dialogs.asporto.NewOrEditAsportoDialog;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.utils.Parameters;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.dialogs.LegendaDialog;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.printers.termic.TermicPrinterWorker;
import android.view.MenuItem;
import it.obvedor.wycash.dialogs.DividiTavoloDialog;
import it.obvedor.wycash.dialogs.InfoTavoloDialog;
import it.obvedor.wycash.dialogs.PrecontoDialog;
import it.obvedor.wycash.dialogs.booking.ElencoPrenotazioniTavoloDialog;
import it.obvedor.wycash.dialogs.booking.NewOrEditPrenotazioneDialog;
import it.obvedor.wycash.dialogs.estore.OrdiniWydeliveryDialog;
import it.obvedor.wycash.evalue.MovTypeConto;
import it.obvedor.wycash.interfaces.IOperation;
import it.obvedor.wycash.interfaces.stampe.IStampaComanda;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.StpComanda;
import it.obvedor.wycash.models.order.OrdineWydelivery;
import it.obvedor.wycash.models.stampa.ItemStampaComanda;
import it.obvedor.wycash.models.stampa.ItemStampaPreconto;
import it.obvedor.wycash.workers.printer.StampaPrecontoWorker;
import it.obvedor.wycash.workers.printer.tavolo.comande.PrintComandaWorker;
import java.math.BigDecimal;
import it.brasabex.utilslibrary.Precision;
import it.obvedor.wycash.dialogs.booking.ElencoPrenotazioniDialog;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.order.OrdineBodyWydelivery;
import it.obvedor.wycash.models.order.OrdineVarianteWydelivery;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.productfiltres.GetById;
import android.os.Process;
import android.view.Gravity;
import android.view.KeyEvent;
import androidx.core.view.GravityCompat;
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;
import it.brasabex.library.printerlibrary.axon.service.ServiceCommunication;
import it.obvedor.eventbus.RefreshUIEvent;
import it.obvedor.wycash.activities.anagrafica.AliquoteIvaActivity;
import it.obvedor.wycash.activities.anagrafica.AnagraficaClientiActivity;
import it.obvedor.wycash.activities.anagrafica.CamerieriActivity;
import it.obvedor.wycash.activities.anagrafica.CategorieActivity;
import it.obvedor.wycash.activities.anagrafica.CommentiActivity;
import it.obvedor.wycash.activities.anagrafica.FidelityCardActivity;
import it.obvedor.wycash.activities.anagrafica.FidelityProfiloActivity;
import it.obvedor.wycash.activities.anagrafica.GiftCardActivity;
import it.obvedor.wycash.activities.anagrafica.ListiniActivity;
import it.obvedor.wycash.activities.anagrafica.NewOrEditSaleActivity;
import it.obvedor.wycash.activities.anagrafica.NewOrEditTavoliActivity;
import it.obvedor.wycash.activities.anagrafica.OperatorsActivity;
import it.obvedor.wycash.activities.anagrafica.PianificazioneListiniActivity;
import it.obvedor.wycash.activities.anagrafica.PrepagateActivity;
import it.obvedor.wycash.activities.anagrafica.ProductsActivity;
import it.obvedor.wycash.activities.anagrafica.PromozioniArticoliActivity;
import it.obvedor.wycash.activities.anagrafica.PulsantiScontoActivity;
import it.obvedor.wycash.activities.anagrafica.RaggruppamentoTallonActivity;
import it.obvedor.wycash.activities.anagrafica.StampantiActivity;
import it.obvedor.wycash.activities.anagrafica.VariantiActivity;
import it.obvedor.wycash.dialogs.ChangelogsDialog;
import it.obvedor.wycash.dialogs.ConfigurazioneCampiDefualtDialog;
import it.obvedor.wycash.dialogs.CopertiDialog;
import it.obvedor.wycash.dialogs.ImportaTariffarioTabacchiDialog;
import it.obvedor.wycash.dialogs.SelectContiDialog;
import it.obvedor.wycash.dialogs.SvuotaTabelleDialog;
import it.obvedor.wycash.dialogs.backup.ChoseBackupDatiDialog;
import it.obvedor.wycash.dialogs.choose.ChooseOpDialog;
import it.obvedor.wycash.dialogs.licence.LicenceDialog;
import it.obvedor.wycash.evalue.ChooseOp;
import it.obvedor.wycash.evalue.StatisticaType;
import it.obvedor.wycash.models.PianificazioneListini;
import it.obvedor.wycash.workers.licence.CheckUrlLicenceWorker;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import it.brasabex.library.printerlibrary.axon.InfoDeviceAxon;
import it.obvedor.wycash.dialogs.custom.CustomPopupWindow;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.dialogs.custom.MaterialDatePickerDialog;
import it.obvedor.wycash.evalue.ActivityCome;
import it.obvedor.wycash.gui.DayCalendarView;
import it.obvedor.wycash.gui.ItemEstoreView;
import it.obvedor.wycash.gui.TavoloLayout;
import it.obvedor.wycash.models.risto.CFTavolo;
import it.obvedor.wycash.printers.axon.AxonPrinter;
import java.io.File;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.obvedor.wycash.gui.FasceAsportoView;
import it.obvedor.wycash.gui.ItemCalendarTavoloView;
import it.obvedor.wycash.models.FasceAsporto;


/**
 * Screen for managing dining rooms and tables.
 */
public class GestioneSaleActivity extends GenericActivity implements
        NavigationView.OnNavigationItemSelectedListener {
    /**
     * Drawer menu. onCreate hides or disables its entries according to the cashier's permission
     * flags and the licence level, and setLogo fills its header with the logo and version label.
     */
    private NavigationView navigationView;
    /**
     * Container of the table grid or floor plan. switchStateSala hides it in calendar mode and
     * shows it in grid mode, and loadBackgroundRelative paints the room colour or image on it.
     */
    private RelativeLayout rlSale;
    /**
     * Holds the three fixed buttons built by lodMainSale (counter, takeaway, delivery), placed
     * above the scrolling list of rooms.
     */
    private LinearLayout llMainSale;

    /**
     * Receives TavoloLayout views for rooms without a floor plan and for takeaway or delivery
     * grids. Its tag records the current mode as "BANCO", "ASPORTO", "WYDELIVERY" or the room
     * description, and actionBarLoad compares it with "ASPORTO" to decide whether the takeaway
     * legend is offered.
     */
    private GridLayout gridTavoli;
    private LinearLayout llMenuSale, llTotaliSale, llInfoTavoli;
    /**
     * Scroll container of gridTavoli. It is hidden when the room has a floor plan, because the
     * tables then go into llRelative instead of the grid.
     */
    private ScrollView scrollProd;
    /**
     * Vertical list that SaleLoaderWorker fills with one SaleButton per room, in the order
     * dbHandler returns them. A child's index here is what SaleLoaderWorker uses to click the last
     * room used.
     */
    private LinearLayout scrollElencoSale;
    /**
     * backButton stands for the counter sale, but its tag also stores the currently selected Sala.
     * Most reload paths test backButton.getTag() instanceof Sala before refreshing, so they do
     * nothing until an ordinary room has been clicked at least once.
     */
    private SaleButton asportoButton, wydeliveryButton, backButton;
    /**
     * llFasceAsportoMain is the time-slot page for a single day and llCalendar holds the seven
     * DayCalendarView columns; the loaders show one and hide the other.
     */
    private LinearLayout llfasceOrarie, llCalendar,llFasceAsportoMain;
    /**
     * Room summary labels: occupied over total tables, the occupied amount, the covers, and the
     * total and change of the last closed table taken from closTavolo.
     */
    private AppCompatTextView txtTotaleOccupati, txtTotTavResto, txtTotTavChiuso, txtDataFascia, txtNumOccupati, txtTotaleCoperti;
    /**
     * Summary of the last closed table. onCreate takes it from the launching intent and saves it
     * to shared storage, or restores the stored one, so the totals are still shown when the screen
     * is reopened without the extra.
     */
    private CloseTavolo closTavolo;
    private RelativeLayout llRelative;
    /**
     * Assigned in onCreateOptionsMenu and null before it. Workers that run before the menu exists
     * fall back to the LAST_CALENDAR preference when they find it null.
     */
    private Menu optionMenu;
    /**
     * quickActionTavolo is rebuilt on every long press of a table; functionsQuickAction is built
     * once in onCreate and shown from the Functions toolbar item.
     */
    private QuickAction quickActionTavolo, functionsQuickAction;
    /**
     * Kept as a field so UpdateActionItemAvanzaTurno can retitle the item and push it back into
     * quickActionTavolo after it has been added.
     */
    private ActionItem actionItemAvanzaTurno;
    /**
     * Pending table operation applied by operationTavolo on the next table tap: 0 opens the table,
     * 1 empties it, 2 splits, 3 merges, 4 books, 5 moves, 6 shows info, 8 prints the pre-bill.
     * Choosing the same function twice in functionsQuickAction sets it back to 0.
     */
    private int FUNCTIONS = 0;
    /**
     * Source and target of a merge or move. The workers read these fields rather than receiving
     * the tables, so both must stay set until UnisciTavoloWorker or SpostaTavoloWorker has run;
     * resetFunctionSala clears them.
     */
    private Tavolo tavoloSorgente, tavoloDestinazione;
    /**
     * Step of a two-tap merge or move: 1 waits for the source table, 2 waits for the destination,
     * and resetFunctionSala sets it back to 0.
     */
    private int click = 0;
    /**
     * True while a TavoliLoaderWorker is running. onEvent checks it so a refresh request arriving
     * during a load is skipped instead of starting a second load over the same views.
     */
    private boolean isUpdating = false;
    /**
     * Takeaway creation request from the intent. CREASPORTO and SOLOASPORTO make the first load
     * open takeaway mode, and any value other than NIENTE makes AsportoLoaderWorker open a new
     * takeaway dialog for today. Most user actions set it back to NIENTE so the dialog does not
     * reappear on reloads.
     */
    private CreateAsportoType createAsporto;
    private ImageButton imgBackAsporto;

    /**
     * Whether the "click to add takeaway" tooltip has already been shown on the calendar. It is
     * set once so later reloads do not repeat it.
     */
    private boolean showedTool = false;

    private LinearLayout llFrecceCalendar;
    private ImageView btLeftArrowCalendar, btRightArrowCalendar, imgAsportoError;
    private FrameLayout frameCalendar;
    /**
     * Delivery date range for calendar mode, as two international-format dates. switchStateSala
     * resets it to today through six days ahead unless calendar mode keeps an existing range, the
     * arrows shift it by one day, and filterCalendar replaces it.
     */
    private FilterItemCalendar filterItemCalendar;

    //Flag Per le fasce orarie
    private boolean showedToolFasce = false;

    /**
     * Table state filter passed to getTavoliByIdSalaAndStato. A negative value means no filter and
     * tints the filter icon white.
     */
    private int tavoloFilter = -1;

    /**
     * Builds a vertical QuickAction for the long-pressed table. The listener is attached first and
     * the items afterwards; each item is added only when the cashier flag, licence level, account
     * count or configuration allows it, so each action id handled below is reachable only when its
     * item was added.
     */
    private final View.OnLongClickListener tavoliLongClickHandler = (View v) -> {

        // The table travels in the view's tag, as set when the loaders create each TavoloLayout.
        // salaAssegnata is looked up once here and reused by turn advance and the summary print.
        Tavolo tavoloAction=(Tavolo) v.getTag();
        Sala salaAssegnata = dbHandler.getSalaById(tavoloAction.getIdSala());

        quickActionTavolo =new QuickAction(this, QuickAction.VERTICAL);

        quickActionTavolo.setOnActionItemClickListener((source, pos,actionId) -> {
            switch (actionId) {
                // Creation needs at least one active room; on the lite licence the table limit is
                // checked first and, when reached, only the lite message is shown.
                case 1: //CREA TAVOLO

                    ArrayList<Sala> saleAct = dbHandler.getAllSale(true);
                    if(saleAct!=null && !saleAct.isEmpty()) {

                        if(ao.isLite() && !dbHandler.canCreateTavoliOverMaxLite() ){
                            MessageController.generateLiteMessage(GestioneSaleActivity.this);
                            return;
                        }

                        // The current table count is given to the dialog as the starting
                        // progressive. Closing the dialog, saved or not, reruns SaleLoaderWorker,
                        // which reselects the last room and so refreshes its tables.
                        int CountProgressivo=dbHandler.CountTavoli();
                        NewOrEditTavoloDialog newTable=new NewOrEditTavoloDialog(GestioneSaleActivity.this,CountProgressivo,ao,cassiere);

                        newTable.setOnDismissListener(dialog -> new SaleLoaderWorker(GestioneSaleActivity.this)
                                .execute());

                        newTable.show();
                    }
                    else{
                        MessageController.generateMessage(GestioneSaleActivity.this,cassiere, DialogType.INFO,"E' necessario configurare almeno una sala per poter generare i tavoli",null);
                    }

                    break;
                // Same room check as creation; the dialog receives the pressed table instead of a
                // progressive number, and its close also reloads the rooms.
                case 2: //MODIFICA TAVOLO
                    saleAct = dbHandler.getAllSale(true);
                    if(saleAct!=null && !saleAct.isEmpty()) {
                        NewOrEditTavoloDialog editTable=new NewOrEditTavoloDialog(GestioneSaleActivity.this,tavoloAction,ao,cassiere);
                        editTable.setOnDismissListener(dialog-> new SaleLoaderWorker(GestioneSaleActivity.this).execute());
                        editTable.show();
                    }
                    else{
                        MessageController.generateMessage(GestioneSaleActivity.this,cassiere, DialogType.INFO,"E' necessario configurare almeno una sala per poter generare i tavoli",null);
                    }
                    break;
                case 3: //ELIMINA TAVOLO
                    ConfirmDialog dialogConfirm=new ConfirmDialog(GestioneSaleActivity.this,"Attenzione","Eliminare il tavolo selezionato ?");
                    dialogConfirm.setPositiveButton("Si,elimina", (view)-> {
                        // Deletion is refused when the table still has movements or
                        // thereAreVenbans reports entries for it. deleteTavolo returning 0 is
                        // treated as success and only then are the rooms reloaded; any other value
                        // leaves the screen unchanged without a message.
                        if(!dbHandler.containMovimentiTavolo(tavoloAction) && !dbHandler.thereAreVenbans(tavoloAction.getId(), tavoloAction.getIdSala())) {
                            if (dbHandler.deleteTavolo(tavoloAction) == 0) {
                                new SaleLoaderWorker(GestioneSaleActivity.this).execute();
                            }
                        }
                        else{
                            MessageController.generateMessage(GestioneSaleActivity.this,cassiere,DialogType.ERROR,"Impossibile eliminare il tavolo poichè risulta essere movimentato",null);
                        }
                    });
                    dialogConfirm.setNegativeButton("Annulla",null);
                    dialogConfirm.show();

                    break;

                case 4: //SVUOTA TAVOLO
                    SvuotaTavolo(tavoloAction);
                    break;
                case 5: //PRENOTA TAVOLO
                    PrenotaTavolo(tavoloAction);
                    break;
                case 6: //DIVIDI TAVOLO
                    DividiTavolo(tavoloAction);
                    break;

                case 7: //AVANZA TURNO

                    // Turn advance is refused while some movements are not yet sent to production.
                    // With more than one turn it either reports completion, when the current turn
                    // already equals the highest, or calls UpdateActionItemAvanzaTurno with avanza
                    // true, which prints the next turn.
                    if(dbHandler.checkMovimentiRistoToTrasmit(tavoloAction)) {
                        MessageController.generateMessage(GestioneSaleActivity.this, cassiere, DialogType.WARNING, "Sono presenti movimenti non ancora trasmessi ai centri di produzione. " +
                                "Effettuare la trasmissione della comanda e riprovare.", null);
                    }else {
                        if (dbHandler.getTurniByTavoloAndSala(tavoloAction, false).size() > 1) {
                            int maxTurn = dbHandler.getMaxTurnoByTavoloAndSalaAndNConto(tavoloAction);
                            int currTurn = dbHandler.getCurrentTurnoByTavoloAndSalaAndNConto(tavoloAction);
                            if (currTurn == maxTurn) {
                                MessageController.generateMessage(GestioneSaleActivity.this, cassiere, DialogType.SUCCESS, "Avanzamento turni completato!", null);
                            } else {
                                UpdateActionItemAvanzaTurno(true, tavoloAction, salaAssegnata);
                            }
                        } else {
                            MessageController.generateMessage(GestioneSaleActivity.this, cassiere, DialogType.INFO, "Non sono presenti turni!", null);
                        }
                    }

                    break;
                case 8: //SPOSTA TAVOLO

                    // Moving needs a table that is not a merge destination and that has movements.
                    // On success the long-pressed table becomes the source and click jumps
                    // straight to 2, so the next table tap is taken as the destination by
                    // operationTavolo's FUNCTIONS 5 branch.
                    if (tavoloAction.getIdUnitoDestinatario() != 0) {
                        MessageController.generateMessage(GestioneSaleActivity.this, cassiere, DialogType.INFO, "Impossibile Spostare un tavolo unito ", (v1) -> resetFunctionSala());
                    } else if (!dbHandler.containMovimentiTavolo(tavoloAction)) {
                        MessageController.generateMessage(GestioneSaleActivity.this, cassiere, DialogType.INFO, "Impossibile Spostare un tavolo vuoto! ", (v1) -> resetFunctionSala());
                    } else {
                        FUNCTIONS = 5;
                        tavoloSorgente = tavoloAction;
                        genereteToolTip("Seleziona il tavolo di destinazione").show();
                        click = 2;
                    }
                    break;

                case 9: //MERGE TAVOLO

                    // FUNCTIONS is set to 3 before the checks, so after a refusal it stays 3 until
                    // the message's dismiss handler calls resetFunctionSala. A table already
                    // merged in either direction cannot start a merge; otherwise the source is
                    // fixed here and click 2 waits for the destination.
                    FUNCTIONS = 3;
                    if (tavoloAction.getIdUnitoSorgente() == 0 && tavoloAction.getIdUnitoDestinatario() == 0) {
                        tavoloSorgente = tavoloAction;
                        // stato 2: tavolo in fase di preconto
                        if (tavoloSorgente.getStatoTavolo() == Tavolo.PRECONTO) {
                            MessageController.generateMessage(GestioneSaleActivity.this,cassiere, DialogType.INFO, "Impossibile unire il tavolo in fase di preconto ", (v1) -> resetFunctionSala());
                        }else {
                            if(tavoloSorgente.getIdUnitoDestinatario() != 0){
                                MessageController.generateMessage(GestioneSaleActivity.this,cassiere, DialogType.INFO, "Il tavolo selezionato è già unito ", (v1) -> resetFunctionSala());
                            }else {
                                genereteToolTip("Seleziona il tavolo di destinazione").show();
                                click = 2;
                            }
                        }
                    }
                    else{
                        MessageController.generateMessage(GestioneSaleActivity.this,cassiere, DialogType.INFO, "Impossibile eseguire l'operazione su un tavolo già unito ad un altro.",(v1)-> resetFunctionSala());
                    }


                    break;
                case 10://INFO
                    InfoTavolo(tavoloAction);
                    break;
                case 11: //DESCRIZIONE TEMPORANEA
                    // The temporary description is limited to 32 characters on one line and stored
                    // on account 1 after trimming. An empty entry shows an error and stores
                    // nothing; after saving only the table's own room is reloaded.
                    CustomOperationDialog customDialog = new CustomOperationDialog(GestioneSaleActivity.this,"Descrizione temporanea tavolo","Inserire una descrizione temporanea.");
                    AppCompatEditText editdesc=new AppCompatEditText(GestioneSaleActivity.this);
                    editdesc.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
                    editdesc.setSingleLine(true);
                    customDialog.addView(new ItemView(editdesc));
                    customDialog.setNegativeButton(null);
                    customDialog.setPositiveButton("Conferma",(view)->{
                            if(!editdesc.getText().toString().isEmpty()) {
                                dbHandler.setDescrzioneTavolo(tavoloAction.getConto(1), editdesc.getText().toString().trim());

                                Sala sala = dbHandler.getSalaById(tavoloAction.getIdSala());
                                new TavoliLoaderWorker(GestioneSaleActivity.this, sala).execute();
                            }
                            else{
                                MessageController.generateMessage(GestioneSaleActivity.this,null,DialogType.ERROR,"Inserire una descrizione valida",null);
                            }
                    });
                    customDialog.show();

                    break;
                case 12: // stampa preconto
                    PrecontoTavolo(tavoloAction);
                    break;
                case 13://STAMPA COMANDA
                    launchComandaWorker(this,tavoloAction);
                    break;
                case 14://STAMPA RESOCONTO
                    new StampaResocontoTavoloWorker(GestioneSaleActivity.this, cassiere, tavoloAction, salaAssegnata, 1).execute();
                    break;
            }
        });

        // Items are appended in the order below, which is the order they appear in the popup; the
        // permission flags decide which of them exist.
        if(cassiere.getFlagcreaTavoli()) {
            ActionItem agg = new ActionItem(1, "Aggiungi tavolo", getResources().getDrawable(R.drawable.ic_fab_piu, null));
            quickActionTavolo.addActionItem(agg);
        }
        if(cassiere.getFlagModificaTavoli()) {
            ActionItem modifica = new ActionItem(2, "Modifica tavolo", getResources().getDrawable(R.drawable.ic_edit_w, null));
            quickActionTavolo.addActionItem(modifica);
        }
        if(cassiere.getFlagEliminaTavoli()) {
            ActionItem mElimina = new ActionItem(3, "Elimina tavolo", getResources().getDrawable(R.drawable.ic_delete, null));
            quickActionTavolo.addActionItem(mElimina);
        }
        // Print order is offered only on the pro licence, for an undivided table that still has
        // movements waiting to be transmitted.
        if(ao.isPro() && tavoloAction.numConti()==1 && dbHandler.checkMovimentiRistoToTrasmit(tavoloAction)){
            ActionItem printComanda = new ActionItem(13, "Stampa comanda", getResources().getDrawable(R.drawable.ic_stampante_w,null));
            quickActionTavolo.addActionItem(printComanda);
        }
        if(cassiere.getFlagSvuotaTavolo()) {
            ActionItem svuota = new ActionItem(4, "Svuota tavolo", getResources().getDrawable(R.drawable.ic_delete_table, null));
            quickActionTavolo.addActionItem(svuota);
        }
        if(cassiere.getFlagDividiTavolo()) {
            ActionItem split= new ActionItem(6, "Dividi tavolo", getResources().getDrawable(R.drawable.ic_split, null));
            quickActionTavolo.addActionItem(split);
        }

        if(cassiere.getFlagSpostaTavolo()) {
            ActionItem move = new ActionItem(8, "Sposta tavolo", getResources().getDrawable(R.drawable.ic_move, null));
            quickActionTavolo.addActionItem(move);
        }
        if(cassiere.getFlagUnisciTavolo()) {
            ActionItem merge = new ActionItem(9, "Unisci tavolo", getResources().getDrawable(R.drawable.ic_merge, null));
            quickActionTavolo.addActionItem(merge);
        }
        // Info is the one item added for every cashier and every table.
        ActionItem infoTavolo = new ActionItem(10, "Info tavolo", getResources().getDrawable(R.drawable.ic_tavolo_info,null));
        quickActionTavolo.addActionItem(infoTavolo);

        // Booking, pre-bill, temporary description, summary print and turn advance are offered
        // only when the table has a single account.
        if(tavoloAction.numConti()==1) {

            if (cassiere.getFlagPrenotaTavolo()) {
                ActionItem prenota = new ActionItem(5, "Prenota tavolo", getResources().getDrawable(R.drawable.ic_prenota, null));
                quickActionTavolo.addActionItem(prenota);
            }
            // The pre-bill item needs a configured pre-bill model and stored movements for this
            // table in its room.
            if(configuration.getModelloPreconto().isConfigured() && dbHandler.containMovimentiTavolo(tavoloAction.getId(),tavoloAction.getIdSala())) {
                ActionItem preconto = new ActionItem(12, "Stampa preconto", getResources().getDrawable(R.drawable.ic_comanda, null));
                quickActionTavolo.addActionItem(preconto);
            }

            ActionItem descTavolo = new ActionItem(11, "Descrizione temporanea", getResources().getDrawable(R.drawable.ic_edit_n, null));
            quickActionTavolo.addActionItem(descTavolo);

            // Summary print needs the pro licence, a configured management model and a non-zero
            // table state.
            if(ao.isPro() && configuration.getModelloGestionale().isConfigured() && tavoloAction.getStatoTavolo() != 0) {
                ActionItem printRis = new ActionItem(14, "Stampa resoconto tavolo", getResources().getDrawable(R.drawable.ic_comanda, null));
                quickActionTavolo.addActionItem(printRis);
            }
            // Turn advance is offered when the cashier manages turns and printing by turn is off.
            // Both the field and quickActionTavolo are assigned before UpdateActionItemAvanzaTurno
            // runs, because it edits both; with avanza false it only retitles the item and, for a
            // free table, deletes stored turn advances.
            if(cassiere.getFlagGestioneTurni() && !configuration.getStampaComandaTurni()) {
                actionItemAvanzaTurno = new ActionItem(7, "Avanza turno", getResources().getDrawable(R.drawable.ic_turni, null));
                quickActionTavolo.addActionItem(actionItemAvanzaTurno);
                UpdateActionItemAvanzaTurno(false, tavoloAction, salaAssegnata);
            }
        }

        quickActionTavolo.show(v);

        // Returning true consumes the long press, so Android does not run the view's click
        // listener when the finger is lifted.
        return true;
    };


    /**
     * Opens the tapped takeaway or delivery entry in TavoloActivity and closes this screen; used
     * for grid cards, calendar items and delivery cards alike.
     */
    private final View.OnClickListener tavoliAsportoClickHanlder = (View view)-> {

        Tavolo tavoloScelto = (Tavolo) view.getTag();

        Intent item = createIntent(TavoloActivity.class, tavoloScelto);
        startActivity(item);
        finish();
    };

    /**
     * Action ids shared by the room and takeaway long-press menus; each menu has its own listener,
     * so reusing the numbers does not mix them up.
     */
    private static final int ACTION_ADD = 1;
    private static final int ACTION_EDIT = 2;
    private static final int ACTION_DELETE = 3;
    private static final int ACTION_CONFIG_SALA = 4;

    /**
     * Looks up every view field used later; the three fixed buttons are not here because
     * lodMainSale creates them in code.
     */
    @Override
    protected void bindView() {
        scrollElencoSale = findViewById(R.id.scrollviewSale);
        llCalendar = findViewById(R.id.llCalendar);
        rlSale = findViewById(R.id.rlSale);
        llRelative = findViewById(R.id.llRelative);
        scrollProd = findViewById(R.id.scroll);
        txtDataFascia = findViewById(R.id.txtDataFascia);
        llFasceAsportoMain = findViewById(R.id.llMainFasceOrarie);
        llFrecceCalendar = findViewById(R.id.llFrecceCalendar);
        llfasceOrarie = findViewById(R.id.llfasceOrarie);
        imgBackAsporto = findViewById(R.id.imgBackAsporto);
        imgAsportoError = findViewById(R.id.imgAsportoError);
        llMenuSale = findViewById(R.id.llMenuSale);
        llMainSale = findViewById(R.id.llMainSale);
        gridTavoli = findViewById(R.id.gridTavoli);
        frameCalendar = findViewById(R.id.frameCalendar);
        btRightArrowCalendar = findViewById(R.id.rightArrowCalendar);
        btLeftArrowCalendar = findViewById(R.id.leftArrowCalendar);
        txtTotaleOccupati = findViewById(R.id.txtTotaleOccupati);
        txtTotaleCoperti = findViewById(R.id.txtTotaleCoperti);
        txtNumOccupati = findViewById(R.id.txtNumOccupati);
        llTotaliSale = findViewById(R.id.llTotaliSale);
        llInfoTavoli = findViewById(R.id.llInfoTavoli);
        txtTotTavChiuso = findViewById(R.id.txtTotTavChiuso);
        txtTotTavResto = findViewById(R.id.txtTotTavResto);
    }

    /**
     * Long-press menu for a takeaway entry. Each item depends on the matching takeaway permission
     * flag, and every dialog close reloads the takeaway view through AsportoLoaderWorker.
     */
    private final View.OnLongClickListener tavoliAsportoLongClickHandler = view -> {

        final Tavolo tag = (Tavolo) view.getTag();

        QuickAction quickAction = new QuickAction(GestioneSaleActivity.this, QuickAction.VERTICAL);
        quickAction.setOnActionItemClickListener((quickAction1, pos, actionId) -> {
            switch (actionId) {
                case ACTION_ADD:
                    // ACTION_ADD passes null where ACTION_EDIT passes the pressed entry; both
                    // reload takeaway mode when the dialog closes.
                    NewOrEditAsportoDialog newOrEditAsportoDialog = new NewOrEditAsportoDialog(GestioneSaleActivity.this, null, cassiere, getSupportFragmentManager());
                    newOrEditAsportoDialog.setOnDismissListener(dialog -> new AsportoLoaderWorker(GestioneSaleActivity.this).execute());
                    newOrEditAsportoDialog.show();
                    break;
                case ACTION_EDIT:
                    NewOrEditAsportoDialog newOrEditAsporto = new NewOrEditAsportoDialog(GestioneSaleActivity.this, tag, cassiere, getSupportFragmentManager());
                    newOrEditAsporto.setOnDismissListener(dialog -> new AsportoLoaderWorker(GestioneSaleActivity.this).execute());
                    newOrEditAsporto.show();
                    break;
                case ACTION_DELETE:
                    ConfirmDialog dialog = new ConfirmDialog(GestioneSaleActivity.this, "Attenzione", "Eliminare l'asporto selezionato ?");
                    dialog.setPositiveButton("Si,elimina", dialogInterface -> {
                        // deleteAsporto returning 0 counts as success; only then is a deposit
                        // linked to the same id looked up and deleted, and the view reloaded. Any
                        // other value shows a retry error.
                        int ret = dbHandler.deleteAsporto(tag.getId());

                        if (ret == 0) {
                            //elimina acconto
                            if (dbHandler.getAccontoByAsportoId(tag.getId()) != null) {
                                dbHandler.deleteAcconto(tag.getId(), tag, true);
                            }

                            new AsportoLoaderWorker(this).execute();
                        } else {
                            MessageController.generateMessage(this, cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
                        }
                    });

                    dialog.setNegativeButton("Annulla", null);
                    dialog.show();
                    break;
            }
        });

        if (cassiere.getFlagCreaAsporto())
            quickAction.addActionItem(new ActionItem(ACTION_ADD, "Aggiungi asporto", getResources().getDrawable(R.drawable.ic_fab_piu, null)));
        if (cassiere.getFlagModificaAsporto())
            quickAction.addActionItem(new ActionItem(ACTION_EDIT, "Modifica asporto", getResources().getDrawable(R.drawable.ic_edit_w, null)));
        if (cassiere.getFlagEliminaAsporto())
            quickAction.addActionItem(new ActionItem(ACTION_DELETE, "Elimina asporto", getResources().getDrawable(R.drawable.ic_delete, null)));

        quickAction.show(view);

        // Returning true consumes the long press, so Android does not deliver the view's click
        // listener when the touch ends.
        return true;
    };

    /**
     * Tap on a table: lowers the alpha, sleeps 50 ms on the calling thread and restores it, then
     * clears the clicked takeaway day and hands the table to operationTavolo. The catch only
     * covers the interruption of that sleep.
     */
    private final View.OnClickListener tavoliClickHanlder = view -> {

        try {
            RelativeLayout rlTable = (RelativeLayout) view;

            // Only views tagged with a Tavolo are handled; anything else is ignored without a
            // message.
            if (rlTable.getTag() instanceof Tavolo) {
                //fading per simulare animazione
                rlTable.setAlpha(0.7f);
                Thread.sleep(50);
                rlTable.setAlpha(1);

                //pulisco il savePreference dell'asporto data click
                Utils.SavePreference("ASPORTO_DATA_CLICK", "", this);
                final Tavolo element = (Tavolo) rlTable.getTag();

                // A table whose account isMutextContoTavolo reports as locked is refused with the
                // printing message, and FUNCTIONS is left as it was.
                if (dbHandler.isMutextContoTavolo(element)) {
                    MessageController.generateMessage(this, cassiere, DialogType.INFO, "Tavolo in fase di stampa", null);
                    return;
                }

                operationTavolo(element);
            }
        } catch (InterruptedException e) {
            DebugLogger.getInstance().writeException(e);
        }
    };

    /**
     * Long-press menu for a room. Add is blocked on the lite licence beyond the room limit; delete
     * removes the room's tables first and the room only if that succeeded, reloading when
     * deleteSala returns 0.
     */
    private final View.OnLongClickListener saleLongClickHandler = view -> {

        final Sala temp = (Sala) view.getTag();

        QuickAction quickAction = new QuickAction(this, QuickAction.VERTICAL);
        quickAction.setOnActionItemClickListener((quickAction1, pos, actionId) -> {
            switch (actionId) {
                case ACTION_ADD:
                    //controllo limite sale con versione LITE
                    if (ao.isLite() && !dbHandler.canCreateSaleOverMaxLite()) {
                        MessageController.generateLiteMessage(this);
                        return;
                    }

                    NewOrEditSalaDialog newOrEditSalaDialog = new NewOrEditSalaDialog(this);
                    newOrEditSalaDialog.setOnDismissListener(dialog -> new SaleLoaderWorker(GestioneSaleActivity.this).execute());
                    newOrEditSalaDialog.show();
                    break;
                case ACTION_EDIT:
                    NewOrEditSalaDialog newOrEditSala = new NewOrEditSalaDialog(this, temp);
                    newOrEditSala.setOnDismissListener(dialog -> new SaleLoaderWorker(GestioneSaleActivity.this).execute());
                    newOrEditSala.show();
                    break;
                case ACTION_DELETE:
                    ConfirmDialog dialog = new ConfirmDialog(this, "Attenzione", "Eliminare la sala selezionata e tutti i tavoli ad essa associati ?");
                    dialog.setPositiveButton("Si,elimina", dialogInterface -> {
                        if (dbHandler.deleteTavoliBySala(temp.getId())) {
                            int ret = dbHandler.deleteSala(temp.getId());

                            if (ret == 0)
                                new SaleLoaderWorker(this).execute();
                        }
                    });

                    dialog.setNegativeButton("Annulla", null);
                    dialog.show();
                    break;
                case ACTION_CONFIG_SALA:
                    // Configuring the floor plan leaves this screen; the Sala is passed as a
                    // serialized extra under SRZ_OBJ_SALA.
                    Intent intent = createIntent(SaleConfigurationActivity.class);
                    intent.putExtra("SRZ_OBJ_SALA", temp);
                    startActivity(intent);
                    finish();
                    break;
            }
        });

        if (cassiere.getFlagcreaSale())
            quickAction.addActionItem(new ActionItem(ACTION_ADD, "Aggiungi sala", getResources().getDrawable(R.drawable.ic_fab_piu, null)));
        if (cassiere.getFlagModificaSale()) {
            quickAction.addActionItem(new ActionItem(ACTION_EDIT, "Modifica sala", getResources().getDrawable(R.drawable.ic_edit_w, null)));
            quickAction.addActionItem(new ActionItem(ACTION_CONFIG_SALA, "Configura sala", getResources().getDrawable(R.drawable.ic_plan, null)));
        }
        if (cassiere.getFlagEliminaSale())
            quickAction.addActionItem(new ActionItem(ACTION_DELETE, "Elimina sala", getResources().getDrawable(R.drawable.ic_delete, null)));

        // The popup appears only if at least one room permission is granted; Configura sala is
        // tied to the edit flag, not to a flag of its own.
        if (cassiere.getFlagcreaSale() || cassiere.getFlagModificaSale() || cassiere.getFlagEliminaSale())
            quickAction.show(view);

        // Returning false leaves the long press unconsumed, so lifting the finger also runs
        // saleClickHandler and selects the pressed room.
        return false;
    };

    /**
     * Tap on a room button. The selected look moves to the tapped button only. The three special
     * types return early: BANCO opens the counter table, ASPORTO loads takeaway, WYDELIVERY loads
     * delivery. Any other room becomes current and its tables are loaded.
     */
    private final View.OnClickListener saleClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SaleButton itemRefresh = (SaleButton) view;

            Sala temp = itemRefresh.getSala();

            //effetto check per sala selezionata
            for (int i = 0; i < scrollElencoSale.getChildCount(); i++)
                scrollElencoSale.getChildAt(i).setSelected(false);

            wydeliveryButton.setSelected(false);
            asportoButton.setSelected(false);
            view.setSelected(true);

            // The room type decides; for ordinary rooms none of these cases match and execution
            // continues below the switch.
            switch (temp.getType()) {
                case BANCO:
                    FUNCTIONS = 0;
                    Utils.SavePreference("ASPORTO_CLICK", false, GestioneSaleActivity.this);
                    Utils.SavePreference("WYDELIVERY_CLICK", false, GestioneSaleActivity.this);
                    gridTavoli.setTag("BANCO");

                    // Tavolo.createBanco builds the counter table in memory, and the screen
                    // finishes so TavoloActivity replaces it.
                    Tavolo bancoTable = Tavolo.createBanco();
                    //pulisco il savePreference dell'asporto data click
                    Utils.SavePreference("ASPORTO_DATA_CLICK", "", GestioneSaleActivity.this);
                    startActivity(createIntent(TavoloActivity.class, bancoTable));
                    finish();
                    return;
                case ASPORTO:
                    clickAsportoButton();
                    //pulisco il savePreference dell'asporto data click
                    Utils.SavePreference("ASPORTO_DATA_CLICK", "", GestioneSaleActivity.this);
                    return;
                case WYDELIVERY:
                    FUNCTIONS = 0;
                    Utils.SavePreference("ASPORTO_CLICK", false, GestioneSaleActivity.this);
                    Utils.SavePreference("WYDELIVERY_CLICK", true, GestioneSaleActivity.this);
                    //pulisco il savePreference dell'asporto data click
                    Utils.SavePreference("ASPORTO_DATA_CLICK", "", GestioneSaleActivity.this);
                    gridTavoli.setTag("WYDELIVERY");
                    new WydeliveryWorker(GestioneSaleActivity.this).execute();
                    return;
            }

            //mostro l'opzione aggiorna sala nel menu
            if (optionMenu != null)
                optionMenu.findItem(R.id.action_aggiorna_sala).setVisible(true);

            // Picking an ordinary room cancels any pending takeaway creation and records that
            // neither takeaway nor delivery mode is active, so SaleLoaderWorker will reopen this
            // room next time.
            createAsporto = CreateAsportoType.NIENTE;

            Utils.SavePreference("ASPORTO_CLICK", false, GestioneSaleActivity.this);
            Utils.SavePreference("WYDELIVERY_CLICK", false, GestioneSaleActivity.this);

            //pulisco il savePreference dell'asporto data click
            Utils.SavePreference("ASPORTO_DATA_CLICK", "", GestioneSaleActivity.this);

            // A pending move (5) survives the room change, so the destination can be chosen in
            // another room; every other pending function is dropped.
            FUNCTIONS = (FUNCTIONS == 5 ? FUNCTIONS : 0);
            // backButton's tag becomes the current room read by every later refresh, and
            // ULTIMA_SALA stores its id for SaleLoaderWorker to reselect.
            backButton.setTag(temp);
            gridTavoli.setTag(temp.getDescrizione());

            DebugLogger.getInstance().write("ULTIMA_SALA_SALVATA"," " + temp.getId());
            Utils.SavePreference("ULTIMA_SALA", temp.getId(), GestioneSaleActivity.this);
            new TavoliLoaderWorker(GestioneSaleActivity.this, temp).execute();
        }
    };

  /**
   * Sets up the toolbar, fixed buttons, drawer and menus, then loads the rooms 500 ms later.
   * lodMainSale must run before the permission block below, which sets the visibility of the
   * buttons it creates.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState, R.layout.gestione_sale_main);
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    lodMainSale();
    llInfoTavoli.setVisibility(View.GONE);
    gridTavoli.setTag("");

    // A missing extra is replaced by NIENTE, so the switch statements on createAsporto always
    // receive a value.
    createAsporto = (CreateAsportoType) getIntent().getSerializableExtra("CREATE_ASPORTO");
    if (createAsporto == null) {
      createAsporto = CreateAsportoType.NIENTE;
    }

    // One listener for the calendar arrows, the back arrow of the time-slot page and the slot
    // error icon, dispatched on the view id.
    final View.OnClickListener listener = (View.OnClickListener) v -> {
      switch (v.getId()) {
        case R.id.imgAsportoError: {
          MessageController.generateMessage(this, DialogType.INFO, "Sono presenti degli ordini al di fuori delle fasce orarie configurate.");
          break;
        }
        // Leaving the time-slot page restores the calendar, arrows and room menu and clears
        // ASPORTO_DATA_CLICK, so later takeaway loads show the calendar instead of reopening that
        // day.
        case R.id.imgBackAsporto: {
          llFasceAsportoMain.setVisibility(View.GONE);
          llCalendar.setVisibility(View.VISIBLE);
          llFrecceCalendar.setVisibility(View.VISIBLE);
          llMenuSale.setVisibility(View.VISIBLE);
          optionMenu.findItem(R.id.action_switch).setVisible(!WycashModels.isPotrait());
          optionMenu.findItem(R.id.action_filter).setVisible(true);
          Utils.SavePreference("ASPORTO_DATA_CLICK", "", this);
          break;
        }
        // Each arrow shifts the filter range by one day and replays the current mode through
        // reloadAsportoOrDelivery; with no filter yet only the reload happens. createAsporto is
        // cleared so the reload does not open a creation dialog.
        case R.id.leftArrowCalendar: {
          if (filterItemCalendar != null)
            filterItemCalendar.remove1Day();
          createAsporto = CreateAsportoType.NIENTE;
          reloadAsportoOrDelivery();
          break;
        }
        case R.id.rightArrowCalendar: {
          if (filterItemCalendar != null)
            filterItemCalendar.add1Day();
          createAsporto = CreateAsportoType.NIENTE;
          reloadAsportoOrDelivery();
          break;
        }
      }
    };
    btLeftArrowCalendar.setOnClickListener(listener);
    btRightArrowCalendar.setOnClickListener(listener);
    imgBackAsporto.setOnClickListener(listener);
    imgAsportoError.setOnClickListener(listener);

    // Created before its listener and items so both can be attached below; shown from the
    // Functions toolbar item.
    functionsQuickAction = new QuickAction(this, QuickAction.VERTICAL);
    //-------------------MENU'------------------------------------
    DrawerLayout drawer = findViewById(R.id.drawer_layout);
    ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
    drawer.addDrawerListener(toggle);
    toggle.syncState();

    navigationView = findViewById(R.id.nav_view);
    navigationView.setNavigationItemSelectedListener(this);
    // Maps menu ids to FUNCTIONS codes (1→1, 2→2, 5→5, 6→3, 7→4, 8→6, 12→8) and shows a tooltip
    // under the Functions item; choosing the active function again resets it to 0. Move and merge
    // also set click to 1 so the next tap picks the source.
    functionsQuickAction.setOnActionItemClickListener((quickAction, pos, actionId) -> {
      switch (actionId) {
        case 1:
          if (FUNCTIONS != 1) {
            FUNCTIONS = 1;
            genereteToolTip(getResources().getString(R.string.ft22)).show();
          } else FUNCTIONS = 0;
          break;
        case 2:
          if (FUNCTIONS != 2) {
            FUNCTIONS = 2;
            genereteToolTip(getResources().getString(R.string.ft23)).show();
          } else FUNCTIONS = 0;
          break;
        case 5:
          if (FUNCTIONS != 5) {
            FUNCTIONS = 5;
            genereteToolTip(getResources().getString(R.string.ft24)).show();
            click = 1;
          } else FUNCTIONS = 0;
          break;
        case 6:
          if (FUNCTIONS != 3) {
            FUNCTIONS = 3;
            genereteToolTip(getResources().getString(R.string.ft25)).show();
            click = 1;
          } else FUNCTIONS = 0;
          break;
        case 7:
          if (FUNCTIONS != 4) {
            FUNCTIONS = 4;
            genereteToolTip(getResources().getString(R.string.ft26)).show();
          } else FUNCTIONS = 0;
          break;
        case 8:
          if (FUNCTIONS != 6) {
            FUNCTIONS = 6;
            genereteToolTip(getResources().getString(R.string.ft27)).show();
          } else FUNCTIONS = 0;
          break;
        case 12:
          if (FUNCTIONS != 8) {
            FUNCTIONS = 8;
            genereteToolTip(getResources().getString(R.string.ft28)).show();
          } else FUNCTIONS = 0;
          break;
        case 4: {
          new LegendaDialog(GestioneSaleActivity.this, LegendaDialog.TipoLegenda.SALE).show();
          break;
        }
        // Empties every table of the current room after confirmation; with no room in backButton's
        // tag nothing happens.
        case 9: {
          final ConfirmDialog dlg = new ConfirmDialog(GestioneSaleActivity.this, "Attenzione", "Procedendo,tutti i movimenti di tutti i tavoli verranno azzerati. Proseguire ?");
          dlg.setPositiveButton("Si,procedi", v -> {
            if (backButton.getTag() instanceof Sala) {
              new SvuotaTavoliWorker(GestioneSaleActivity.this, (Sala) backButton.getTag()).execute();
            }
          });
          dlg.setNegativeButton("No", null);
          dlg.show();
          break;
        }
      }
    });
    // Permission block. It runs only when licence, cashier and configuration are all present;
    // otherwise the functions popup stays empty and the drawer entries keep the visibility from
    // the layout.
    if (ao != null && cassiere != null && configuration != null) {
      //--------------------MENU'-------------------------------------
      if (cassiere.getFlagSvuotaTavolo())
        functionsQuickAction.addActionItem(new ActionItem(1, getResources().getString(R.string.dmd19), getResources().getDrawable(R.drawable.ic_delete_table, null)));
      if (cassiere.getFlagDividiTavolo())
        functionsQuickAction.addActionItem(new ActionItem(2, getResources().getString(R.string.dmd20), getResources().getDrawable(R.drawable.ic_split, null)));
      if (cassiere.getFlagSpostaTavolo())
        functionsQuickAction.addActionItem(new ActionItem(5, getResources().getString(R.string.dmd21), getResources().getDrawable(R.drawable.ic_move, null)));
      if (cassiere.getFlagUnisciTavolo())
        functionsQuickAction.addActionItem(new ActionItem(6, getResources().getString(R.string.dmd33), getResources().getDrawable(R.drawable.ic_merge, null)));
      if (cassiere.getFlagPrenotaTavolo())
        functionsQuickAction.addActionItem(new ActionItem(7, getResources().getString(R.string.dmd23), getResources().getDrawable(R.drawable.ic_prenota, null)));
      if (configuration.getModelloPreconto().isConfigured())
        functionsQuickAction.addActionItem(new ActionItem(12, "Stampa preconto", getResources().getDrawable(R.drawable.ic_stampante_w, null)));
      // Legend and info are always added; the other items depend on the cashier's flags or on a
      // configured pre-bill model.
      functionsQuickAction.addActionItem(new ActionItem(4, getResources().getString(R.string.dmd24), getResources().getDrawable(R.drawable.ic_legend, null)));
      functionsQuickAction.addActionItem(new ActionItem(8, getResources().getString(R.string.dmd25), getResources().getDrawable(R.drawable.ic_tavolo_info, null)));
      if (cassiere.getFlagSvuotaTuttiTavoli())
        functionsQuickAction.addActionItem(new ActionItem(9, getResources().getString(R.string.dmd26), getResources().getDrawable(R.drawable.ic_delete, null)));


      // Drawer entries are hidden by cashier flags, licence level and licence modules; the RT
      // device entry is only enabled or disabled, never hidden.
      if (!cassiere.getFlagSvuotaTabelle())
        navigationView.getMenu().findItem(R.id.nav_erease_table).setVisible(false);
      if (ao.isLite() || !cassiere.getFlagGestioneScorte())
        navigationView.getMenu().findItem(R.id.gestione_scorte).setVisible(false);
      if (ao.isLite() || !cassiere.getFlagu88() || !ao.isModuloTabacchi())
        navigationView.getMenu().findItem(R.id.ordineU88).setVisible(false);
      navigationView.getMenu().findItem(R.id.nav_fatture).setVisible(cassiere.getFlagFattura());
      navigationView.getMenu().findItem(R.id.nav_fatture_riepilogative).setVisible(cassiere.getFlagFattura());
      navigationView.getMenu().findItem(R.id.nav_rapporto_finanziario).setVisible(cassiere.getFlagConsultaRapportoFinanziario());
      navigationView.getMenu().findItem(R.id.nav_ordini_wydelivery).setVisible(!ao.isLite() && ao.CheckWydeliveryLicenceActivation() && cassiere.getFlagGestioneOrdiniWydelivery());
      navigationView.getMenu().findItem(R.id.nav_configurazioni).setVisible(cassiere.getFlagConfGenerali());
      navigationView.getMenu().findItem(R.id.nav_pianificazione_listini).setVisible(ao.isPro() && (cassiere.getFlagListinoCrea() || cassiere.getFlagListinoModifica() || cassiere.getFlagListinoElimina()));
      navigationView.getMenu().findItem(R.id.nav_pulsanti_sconto).setVisible(ao.isPro() && (cassiere.getFlagCreaPulsantiSconto() || cassiere.getFlagModificaPulsantiSconto() || cassiere.getFlagEliminaPulsantiSconto()));
      navigationView.getMenu().findItem(R.id.nav_promozioni_prod).setVisible(ao.isPro());
      navigationView.getMenu().findItem(R.id.nav_fidelity).setVisible(!ao.isLite());
      navigationView.getMenu().findItem(R.id.nav_conf_campi).setVisible(!ao.isLite());
      if (ao.isLite() || !ao.CheckWyfidelityLicenceActivation()) {
        navigationView.getMenu().findItem(R.id.nav_profilo_fidelity).setVisible(false);
        navigationView.getMenu().findItem(R.id.nav_gift_card).setVisible(false);
        navigationView.getMenu().findItem(R.id.nav_prepagate).setVisible(false);
      }
      if (ao.isLite() || !ao.isModuloTabacchi())
        navigationView.getMenu().findItem(R.id.importaTariffarioTabacchi).setVisible(false);

      navigationView.getMenu().findItem(R.id.axon_configurazione).setEnabled(ao.isPro() || ao.isLite());

      navigationView.getMenu().findItem(R.id.nav_movimentiGestionali).setVisible(cassiere.getFlagMovimentiGestionali() && cassiere.getFlagVisualizzaMovimentiGestionali());
      //-----------Components Visibility Permission--------------
      wydeliveryButton.setVisibility(View.GONE);
      // The delivery button starts hidden and appears only on a non-lite licence with an active
      // delivery licence and the cashier's order permission; the takeaway button is hidden only on
      // lite.
      if (!ao.isLite() && ao.CheckWydeliveryLicenceActivation() && cassiere.getFlagGestioneOrdiniWydelivery()) {
        wydeliveryButton.setVisibility(View.VISIBLE);
      }

      asportoButton.setVisibility(!ao.isLite() ? View.VISIBLE : View.GONE);

      navigationView.getMenu().findItem(R.id.nav_ragr_tal).setVisible(configuration.isGestioneTallon());

      // Long press on the takeaway button opens a new takeaway dialog and, when it saved a table,
      // opens that table directly. Returning false lets the normal click also run, which loads
      // takeaway mode underneath.
      if (cassiere.getFlagCreaAsporto()) {
        final GestioneSaleActivity context = this;
        asportoButton.setOnLongClickListener(v -> {
          //--- APERTURA DIALOG
          NewOrEditAsportoDialog dial = new NewOrEditAsportoDialog(context, null, cassiere, getSupportFragmentManager());
          dial.setOnDismissListener(dialog -> {
            if (dial.isUpdate() && dial.getTavoloAsporto() != null)
              openTavolo(dial.getTavoloAsporto());
          });
          dial.show();

          return false;
        });
      }
    }

    closTavolo = (CloseTavolo) getIntent().getSerializableExtra("closed_tavolo");
    if (closTavolo != null) {
      // An incoming summary replaces the stored one; without the extra the stored one is reused.
      closTavolo.saveToShared(this);
    } else {
      closTavolo = CloseTavolo.getByShared(this);
    }

    setLogo();

    // Runs 500 ms later. CREASPORTO and SOLOASPORTO fall through into NIENTE: they first set
    // takeaway mode in preferences and, in landscape on pro with time slots, store today as the
    // clicked day so the slot page opens. Then each of the three cases starts SaleLoaderWorker,
    // which opens takeaway because ASPORTO_CLICK is true.
    new Handler().postDelayed(() -> {
      switch (createAsporto) {
        case CREASPORTO:
        case SOLOASPORTO: {
          if (!WycashModels.isPotrait() && ao.isPro() && !dbHandler.getFaceOrarieAsporto().isEmpty()) {
            Utils.SavePreference("ASPORTO_DATA_CLICK", DateController.internTodayDate(), this);
          }

          Utils.SavePreference("ASPORTO_CLICK", true, this);
          Utils.SavePreference("WYDELIVERY_CLICK", false, this);
        }
        case NIENTE: {
          new SaleLoaderWorker(this).execute();
        }
      }
    }, 500);

    // One-off USB test for the model constant matched here, guarded by TEST_USB_COM, which
    // defaults to true and is saved as false after the first run.
    if (WycashModels.WYCASH_100_1000 == WycashModels.wycashType() && (Boolean) Utils.LoadPreferences("TEST_USB_COM", this, "boolean", true)) {
      new TermicPrinterWorker(this).testConnectionUSB();
      Utils.SavePreference("TEST_USB_COM", false, this);
    }
  }

  /**
   * Creates the counter, takeaway and delivery buttons from Sala.TypeSala placeholders, so
   * saleClickHandler can route them by type like any room button; they are added once, above the
   * room list.
   */
  private void lodMainSale() {
    backButton = new SaleButton(this, Sala.TypeSala.BANCO.getSala(0));
    asportoButton = new SaleButton(this, Sala.TypeSala.ASPORTO.getSala(0));
    wydeliveryButton = new SaleButton(this, Sala.TypeSala.WYDELIVERY.getSala(0));
    asportoButton.setOnClickListener(saleClickHandler);
    wydeliveryButton.setOnClickListener(saleClickHandler);
    backButton.setOnClickListener(saleClickHandler);
    llMainSale.addView(backButton);
    llMainSale.addView(asportoButton);
    llMainSale.addView(wydeliveryButton);
  }

  /**
   * Enters takeaway mode: drops any pending function, records the mode in preferences so reloads
   * and SaleLoaderWorker return to it, tags the grid and loads the entries.
   */
  private void clickAsportoButton() {
    FUNCTIONS = 0;
    Utils.SavePreference("ASPORTO_CLICK", true, this);
    Utils.SavePreference("WYDELIVERY_CLICK", false, this);
    gridTavoli.setTag("ASPORTO");

    new AsportoLoaderWorker(this).execute();
  }

  /**
   * Aggiorna la voce "Avanza turno" del menu del tavolo ed eventualmente avanza il turno.
   *
   * @param avanza   boolean abilito il pulsante avanza turno
   * @param tavolo   tavolo di riferimento
   * @param tagTable sala del tavolo
   */
  private void UpdateActionItemAvanzaTurno(boolean avanza, final Tavolo tavolo, Sala tagTable) {
    // Reads current, next and highest turn. With avanza true and a turn still ahead, it retitles
    // and redraws the item and starts AvanzaTurnoWorker for the next turn. Example: current 1,
    // next 2, max 4 gives "Avanza turno 3"; next 3 with max 4 gives "Avanza turno 4" because next
    // + 1 reaches max. Otherwise the title is "Avanza turno " plus the next turn.
    int turnoAt = dbHandler.getCurrentTurnoByTavoloAndSalaAndNConto(tavolo);
    int turnoSucc = dbHandler.getNextTurnoByTavoloAndSalaAndNConto(tavolo, turnoAt);
    int turnoMax = dbHandler.getMaxTurnoByTavoloAndSalaAndNConto(tavolo);
    String textButton;

    if (turnoAt < turnoMax && avanza) {
      textButton = turnoSucc >= 1 ? "Avanza turno " + (turnoSucc + 1) : "Avanza turno";
      textButton = (turnoSucc + 1) >= turnoMax ? "Avanza turno " + turnoMax : textButton;
      actionItemAvanzaTurno.setTitle(textButton);
      quickActionTavolo.setActionItemWithId(actionItemAvanzaTurno);
      quickActionTavolo.redraw();
      new AvanzaTurnoWorker(GestioneSaleActivity.this, turnoSucc, true, tavolo, tagTable).execute();
    } else {
      textButton = "Avanza turno " + turnoSucc;
      actionItemAvanzaTurno.setTitle(textButton);
      quickActionTavolo.setActionItemWithId(actionItemAvanzaTurno);
      quickActionTavolo.redraw();
    }
    // Runs after the label update on both branches; a free table has its stored turn advances
    // deleted.
    if (tavolo.getStatoTavolo() == Tavolo.LIBERO) {//QUESTO FA IL RESET A AVANZA TURNO SE TAVOLO è LIBERO
      dbHandler.deleteAvanzaTurni(tavolo);
    }

  }

  /**
   * Replays whichever of takeaway or delivery mode is stored in preferences by clicking its
   * button; in room mode it does nothing.
   */
  private void reloadAsportoOrDelivery() {
    boolean clickAsporto = (Boolean) Utils.LoadPreferences("ASPORTO_CLICK", this, "boolean");
    boolean clickWydl = (Boolean) Utils.LoadPreferences("WYDELIVERY_CLICK", this, "boolean");

    if (clickAsporto) {//Clicco su asporto
      asportoButton.performClick();
    } else {
      if (clickWydl) { //Clicco su delivery
        wydeliveryButton.performClick();
      }
    }
  }

  /**
   * Clears the title, shows the medium logo only in landscape, and fills the drawer header; any
   * failure is logged so the screen still opens.
   */
  private void setLogo() {
    try {
      if (getSupportActionBar() != null) {
        getSupportActionBar().setTitle("");
        if (!WycashModels.isPotrait()) {
          getSupportActionBar().setIcon(WycashController.getDrawableLogoMedium(this));
        }
      }

      View headerLayout = navigationView.getHeaderView(0);
      ((ImageView) headerLayout.findViewById(R.id.imgLogo)).setImageDrawable(getResources().getDrawable(WycashController.getDrawableLogo(this), getTheme()));
      ((AppCompatTextView) headerLayout.findViewById(R.id.txtVers)).setText("Versione : 3.0.4.1 (260629.1239)");

    } catch (Exception ex) {
      DebugLogger.getInstance().writeException(ex);
    }
  }

  /**
   * Prints the whole order: null means no subset of printers was requested.
   */
  private void launchComandaWorker(Context context, Tavolo tavolo) {
    launchComandaWorker(context, tavolo, null);
  }

    /**
     * Il metodo permette di eseguire la stampa della comanda
     * <br/>
     * Contestualmente viene controllato lo stato del tavolo per aggiornare la corretta grafica
     *
     * @param context Contesto corrente dell'activity
     * @param tavolo  Tavolo corrente
     */
    private void launchComandaWorker(Context context, Tavolo tavolo, ArrayList<StpComanda> comandaSet) {
        // Builds an ItemStampaComanda for account 1 with every movement type and, for a delivery
        // table, its order. The handler rechecks the table state and reloads the room when a
        // message is closed. Retry after errorOperation reprints everything, while after
        // someErrorOperation it reprints only stampErrorSet.
        Sala sala = dbHandler.getSalaById(tavolo.getIdSala());
        OrdineWydelivery wydelivery = tavolo.getIdOrdineWydelivery() > 0 ? dbHandler.getOrdineWydeliveryById(tavolo.getIdOrdineWydelivery()) : null;
        ItemStampaComanda item = new ItemStampaComanda(cassiere, tavolo, dbHandler.getSalaById(tavolo.getIdSala()), 1, MovTypeConto.ALL, wydelivery, new IStampaComanda() {
            final View.OnClickListener handler = v -> {
                dbHandler.checkStatoTavolo(tavolo);
                new TavoliLoaderWorker(context, sala).execute();
            };

            /**
             * Attiva o meno l'aggiornamento dello stampato per la comanda corrente in base al tipo di tavolo
             * @param messagge messaggio di default da mostrare più indicazioni se si verifica un errore durante l'aggiornamento del flag di stampa
             */
            private void updateStatoComanda(String messagge) {
                // isSalaOrTavolo is true only for a real table (non-zero id and room) with
                // printing by turn enabled. The update result only changes the message text: both
                // outcomes use SUCCESS and the same handler.
                boolean isSalaOrTavolo = tavolo.getId() != 0 && tavolo.getIdSala() != 0 && configuration.getStampaComandaTurni();
                if (dbHandler.updateStampatoComandaByTavoloAndSala(tavolo.getId(), tavolo.getIdSala(), tavolo.getCurrentConto().getConto(), isSalaOrTavolo)) {
                    MessageController.generateMessage(context, cassiere, DialogType.SUCCESS, messagge.trim(), handler);
                } else {
                    MessageController.generateMessage(context, cassiere, DialogType.SUCCESS, messagge.trim() + "\nSi è verificato un errore durante l'aggiornamento", handler);
                }
            }

            @Override
            public void completeOperation(boolean printResult, String message) {
                // When printResult is true the message is shown as is; when false the printed flag
                // is updated first and its outcome is appended to the message.
                if (printResult) {
                    MessageController.generateMessage(context, cassiere, DialogType.SUCCESS, message.trim(), handler);
                } else
                    updateStatoComanda(message.trim());
            }

            @Override
            public void errorOperation(String e) {
                ConfirmDialog confirm = new ConfirmDialog(context, "Attenzione", e + "\nVuoi riprovare ?");
                confirm.setPositiveButton("Riprova", v -> launchComandaWorker(context, tavolo));
                confirm.setNegativeButton("Continua", handler);
                confirm.show();
            }

            @Override
            public void someErrorOperation(String e, ArrayList<StpComanda> stampErrorSet) {
                ConfirmDialog confirm = new ConfirmDialog(context, "Attenzione", e + "\nVuoi riprovare ?");
                confirm.setPositiveButton("Riprova", v -> launchComandaWorker(context, tavolo, stampErrorSet));
                confirm.setNegativeButton("Continua", handler);
                confirm.show();
            }
        }, false, comandaSet);
        new PrintComandaWorker(context, item).execute();
    }

    /**
     * Metodo che implementa lo svuotamento del tavolo corrente.
     * <br />
     *
     * @param tavolo Tavolo di cui bisogna svuotare i movimenti
     */
    private void SvuotaTavolo(Tavolo tavolo) {
        // Asks confirmation, then empties the table. A merged table is emptied through its
        // destination and source pair and both descriptions are reset; for an unmerged table
        // idSorgente stays 0 and is passed as such. The open split bill is cancelled, FUNCTIONS
        // returns to 0 and the current room reloads.
        ConfirmDialog dialog = new ConfirmDialog(GestioneSaleActivity.this,
                "Attenzione",
                "Svuotare i movimenti del tavolo " + tavolo.getDescrizione() + "?");
        dialog.setPositiveButton("Si", v -> {
            boolean resultSvuotaTavolo;
            int idTavolo = tavolo.getId(), idSorgente = 0;
            // Qualora il tavolo non risulta unito ad un altro
            if (tavolo.getIdUnitoDestinatario() == 0) {
                resultSvuotaTavolo = dbHandler.svuotaTavoloAndSetLibero(tavolo.getId(), tavolo.getIdSala());
            } else {
                resultSvuotaTavolo = dbHandler.svuotaTavoloAndSetLiberoUnito(tavolo.getIdUnitoDestinatario(), tavolo.getIdUnitoSorgente(), tavolo.getIdSala());
                idTavolo = tavolo.getIdUnitoDestinatario();
                idSorgente = tavolo.getIdUnitoSorgente();
            }
            if (resultSvuotaTavolo) {
                dbHandler.deleteOnCompleteContoRomana(tavolo, 0);
                dbHandler.resetDescTavolo(idTavolo);
                dbHandler.resetDescTavolo(idSorgente);
                FUNCTIONS = 0;
                if (backButton.getTag() instanceof Sala) {
                    Sala sala = (Sala) backButton.getTag();
                    new TavoliLoaderWorker(this, sala).execute();
                }
            } else {
                MessageController.generateMessage(GestioneSaleActivity.this, cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
            }
        });
        dialog.setNegativeButton("Annulla", null);
        dialog.show();
    }

    /**
     * Il metodo permette di visualizzare le informazioni sul tavolo selezionato
     *
     * @param tavolo Tavolo di cui bisogna visualizzare le informazioni
     */
    private void InfoTavolo(Tavolo tavolo) {
        // FUNCTIONS is 6 while the booking list is open and 0 after it closes. Choosing a booking
        // there deletes it and opens its table through checkOpenTavolo, with the covers and
        // account steps; a table that is not booked only shows its info dialog.
        FUNCTIONS = 6;
        // Tavolo prenotato: mostro l'elenco delle prenotazioni
        if (tavolo.getStatoTavolo() == Tavolo.PRENOTATO) {
            ElencoPrenotazioniTavoloDialog infoTavolo = new ElencoPrenotazioniTavoloDialog(GestioneSaleActivity.this, tavolo, dbHandler.getSalaById(tavolo.getIdSala()), cassiere, getSupportFragmentManager());
            infoTavolo.show();
            infoTavolo.setOnDismissListener(dialog -> {
                FUNCTIONS = 0;
                if (infoTavolo.getThisBooking() != null) {
                    dbHandler.deleteBookingById(infoTavolo.getThisBooking().getId(), infoTavolo.getThisBooking().getIdTavolo(), infoTavolo.getThisBooking().getIdSala());
                    checkOpenTavolo(dbHandler.getTavoloById(infoTavolo.getThisBooking().getIdTavolo()));
                }
            });
        } else {
            FUNCTIONS = 0;
            InfoTavoloDialog infoTavolo = new InfoTavoloDialog(GestioneSaleActivity.this, tavolo, dbHandler.getSalaById(tavolo.getIdSala()));
            infoTavolo.show();
        }
    }

    /**
     * Il metodo permette di prenotare il tavolo corrente
     *
     * @param tavolo Tavolo di cui si vuole effettuare l'operazione di prenotazione
     */
    private void PrenotaTavolo(Tavolo tavolo) {
        // Bookings are allowed only on a single-account table; the room's tables reload when the
        // booking dialog closes, saved or not.
        FUNCTIONS = 0;
        if (tavolo.numConti() == 1) {
            Sala sala = dbHandler.getSalaById(tavolo.getIdSala());
            NewOrEditPrenotazioneDialog booking = new NewOrEditPrenotazioneDialog(this, tavolo, sala, cassiere, null, getSupportFragmentManager());
            booking.setOnDismissListener(d -> new TavoliLoaderWorker(this, sala).execute());
            booking.show();
        } else {
            MessageController.generateMessage(this, cassiere, DialogType.WARNING, "L'oerazione non può essere effettuata su un tavolo diviso");
        }
    }

    /**
     * Il metodo permette di effettuare l'operazione di preconto in base ai conti radionati al tavolo selezionato
     *
     * @param tavolo Tavolo di cui si vuole eseguire l'operazione di preconto
     */
    private void PrecontoTavolo(Tavolo tavolo) {
        /* Controllo che sul tavolo ci sia qualcosa movimentato e che non sia diviso in più conti */
        if (tavolo.getStatoTavolo() != Tavolo.LIBERO
                && tavolo.getStatoTavolo() != Tavolo.PRENOTATO
                && dbHandler.containMovimentiTavolo(tavolo.getId(), tavolo.getIdSala())
                && tavolo.numConti() <= 1) {
            // Callback shared by both print paths below: it marks the current account as PRECONTO
            // in memory and in the database, then reloads the current room.
            IOperation operation = (success, message) -> {
                tavolo.getCurrentConto().setStato(Tavolo.PRECONTO);
                dbHandler.updateStatoContoTavolo(tavolo.getCurrentContoStato(), tavolo.getId(), tavolo.getCurrentConto().getConto());
                if (backButton.getTag() instanceof Sala) {
                    DebugLogger.getInstance().write("AUTOMATIC UPDATE SALA", "UPDATE STATUS TAVOLI");
                    new TavoliLoaderWorker(this, (Sala) backButton.getTag()).execute();
                }
            };
            // With getPrecontoShowOp the options dialog builds the print item, and nothing prints
            // if it closes without one; otherwise the item is built from the configured copies and
            // grouping plus the table's covers and movements.
            Sala sala = dbHandler.getSalaById(tavolo.getIdSala());
            // Controllo se mostrare le opzioni di preconto prima della stampa
            if (configuration.getPrecontoShowOp()) {
                PrecontoDialog dialog = new PrecontoDialog(GestioneSaleActivity.this, configuration, cassiere, tavolo.getCurrentConto().getConto(), tavolo, sala, ao);
                dialog.setOnDismissListener(dialog1 -> {
                    if (dialog.getStampaPreconto() != null)
                        new StampaPrecontoWorker(this, configuration.getModelloPreconto(), dialog.getStampaPreconto(), operation).execute();
                });
                dialog.show();
            } else {
                ItemStampaPreconto item = new ItemStampaPreconto(cassiere, tavolo, sala, tavolo.getCurrentConto().getConto(), dbHandler.getCopertiFromTavoloAndSala(tavolo),
                        configuration.getPrecontoCopie(), configuration.getPrecontoRaggruppa(), dbHandler.getMovimentBy(tavolo));
                new StampaPrecontoWorker(this, configuration.getModelloPreconto(), item, operation).execute();
            }
        } else {
            FUNCTIONS = 0;
            MessageController.generateMessage(GestioneSaleActivity.this, cassiere, DialogType.INFO, "Impossibile effettuare l'operazione di preconto sul tavolo selezionato.\n", null);
        }
    }

    /**
     * Il metodo permette di dividere il tavolo corrente tenendo a mente il numero di conti attualmente collegati al tavolo
     *
     * @param tavolo Tavolo di cui si vuole eseguire l'operazione di divisione
     */
    private void DividiTavolo(Tavolo tavolo) {
        // Only a free or booked table can be split; any other state is refused and FUNCTIONS
        // reset. After the split dialog closes, the current room reloads.
        if (tavolo.getStatoTavolo() != Tavolo.LIBERO && tavolo.getStatoTavolo() != Tavolo.PRENOTATO) {
            FUNCTIONS = 0;
            MessageController.generateMessage(GestioneSaleActivity.this, cassiere, DialogType.INFO, "Impossibile effettuare l'operazione di divisione tavolo.\nIl tavolo selezionato risulta già movimentato.", null);
        } else {
            DividiTavoloDialog dividi = new DividiTavoloDialog(GestioneSaleActivity.this, tavolo);
            dividi.setOnDismissListener(dialog -> {
                FUNCTIONS = 0;
                if (backButton.getTag() instanceof Sala) {
                    DebugLogger.getInstance().write("AUTOMATIC UPDATE SALA", "UPDATE STATUS TAVOLI");
                    new TavoliLoaderWorker(this, (Sala) backButton.getTag()).execute();
                }
            });
            dividi.show();
        }
    }

    /**
     * Metodo che esegue l'operazione scelta tramite menù sull'entità tavolo selezionato
     *
     * @param tavolo Tavolo selezionato
     */
    private void operationTavolo(Tavolo tavolo) {
        /* Operazione di preconto */
        if (FUNCTIONS == 8) {
            // Dispatches a table tap on FUNCTIONS; with 0 or any code not listed it falls through
            // to checkOpenTavolo and opens the table.
            PrecontoTavolo(tavolo);
        }/* Operazione di svuotamento */
        else if (FUNCTIONS == 1) {
            SvuotaTavolo(tavolo);
        }/* Operazione di info */
        else if (FUNCTIONS == 6) {
            InfoTavolo(tavolo);
        }/* Operazione di prenotazione */
        else if (FUNCTIONS == 4) {
            PrenotaTavolo(tavolo);
        }/* Operazione di unire tavolo */
        else if (FUNCTIONS == 3) {
            // Merge: neither table may already be merged. click 1 picks the source unless it is in
            // pre-bill; click 2 takes the tap as destination and runs UnisciTavoloWorker only if
            // neither table is in pre-bill, neither is a merge destination and they differ. Every
            // refusal shows a message whose close calls resetFunctionSala. Other click values do
            // nothing.
            if (tavolo.getIdUnitoSorgente() == 0 && tavolo.getIdUnitoDestinatario() == 0) {
                if (click == 1) {
                    tavoloSorgente = tavolo;
                    if (tavoloSorgente.getStatoTavolo() != Tavolo.PRECONTO) {
                        if (tavoloSorgente.getIdUnitoDestinatario() == 0) {
                            genereteToolTip("Seleziona il tavolo di destinazione").show();
                            click = 2;
                        } else
                            MessageController.generateMessage(GestioneSaleActivity.this, cassiere, DialogType.INFO, "Il tavolo selezionato è già unito ", dismiss -> resetFunctionSala());
                    } else
                        MessageController.generateMessage(GestioneSaleActivity.this, cassiere, DialogType.INFO, "Impossibile unire il tavolo in fase di preconto ", dismiss -> resetFunctionSala());
                } else if (click == 2) {
                    tavoloDestinazione = tavolo;
                    if (tavoloSorgente.getStatoTavolo() != Tavolo.PRECONTO) {
                        if (tavoloDestinazione.getStatoTavolo() != Tavolo.PRECONTO) {
                            if (tavoloSorgente.getIdUnitoDestinatario() == 0) {
                                if (tavoloDestinazione.getIdUnitoDestinatario() == 0) {
                                    if (tavoloSorgente.getId() != tavoloDestinazione.getId()) {
                                        new UnisciTavoloWorker(GestioneSaleActivity.this).execute();
                                    } else
                                        MessageController.generateMessage(GestioneSaleActivity.this, cassiere, DialogType.INFO, "Impossibile unire il tavolo con se stesso", dismiss -> resetFunctionSala());
                                } else
                                    MessageController.generateMessage(GestioneSaleActivity.this, cassiere, DialogType.INFO, "Il tavolo selezionato è già unito ", dismiss -> resetFunctionSala());
                            } else
                                MessageController.generateMessage(GestioneSaleActivity.this, cassiere, DialogType.INFO, "Il tavolo selezionato è già unito ", dismiss -> resetFunctionSala());
                        } else
                            MessageController.generateMessage(GestioneSaleActivity.this, cassiere, DialogType.INFO, "Impossibile unire il tavolo in fase di preconto ", dismiss -> resetFunctionSala());
                    } else
                        MessageController.generateMessage(GestioneSaleActivity.this, cassiere, DialogType.INFO, "Impossibile unire il tavolo in fase di preconto ", dismiss -> resetFunctionSala());
                }
            } else
                MessageController.generateMessage(GestioneSaleActivity.this, cassiere, DialogType.INFO, "Impossibile eseguire l'operazione su un tavolo già unito ad un altro.", dismiss -> resetFunctionSala());
            /* Operazione di dividi tavolo */
        } else if (FUNCTIONS == 2) {
            DividiTavolo(tavolo);
            /* Operazione di sposta */
        } else if (FUNCTIONS == 5) {
            // Move: click 1 accepts a source that is not a merge destination and has movements;
            // click 2 accepts a destination that is not a merge destination and is not the source,
            // then asks confirmation before SpostaTavoloWorker. Declining resets the operation.
            if (click == 1) {
                if (tavolo.getIdUnitoDestinatario() == 0) {
                    if (dbHandler.containMovimentiTavolo(tavolo)) {
                        tavoloSorgente = tavolo;
                        genereteToolTip("Seleziona il tavolo di destinazione").show();
                        click = 2;
                    } else
                        MessageController.generateMessage(GestioneSaleActivity.this, cassiere, DialogType.INFO, "Impossibile Spostare un tavolo vuoto! ", dismiss -> resetFunctionSala());
                } else
                    MessageController.generateMessage(GestioneSaleActivity.this, cassiere, DialogType.INFO, "Impossibile Spostare un tavolo unito!", dismiss -> resetFunctionSala());
            } else if (click == 2) {
                tavoloDestinazione = tavolo;
                if (tavoloDestinazione.getIdUnitoDestinatario() == 0) {
                    if (tavoloDestinazione.getId() != tavoloSorgente.getId()) {
                        ConfirmDialog dialog = new ConfirmDialog(GestioneSaleActivity.this,
                                "Attenzione",
                                "Spostare il tavolo " + tavoloSorgente.getDescrizione() + " su " + tavoloDestinazione.getDescrizione() + "?");
                        dialog.setPositiveButton(R.string.yes, v -> new SpostaTavoloWorker(GestioneSaleActivity.this).execute());
                        dialog.setNegativeButton(R.string.no, v -> resetFunctionSala());
                        dialog.show();
                    } else
                        MessageController.generateMessage(GestioneSaleActivity.this, cassiere, DialogType.INFO, "Impossibile spostare un tavolo su se stesso", dismiss -> resetFunctionSala());
                } else
                    MessageController.generateMessage(GestioneSaleActivity.this, cassiere, DialogType.INFO, "Impossibile Spostare un tavolo unito ", dismiss -> resetFunctionSala());
            }
        } else
            checkOpenTavolo(tavolo);
    }

    /**
     * Il metodo imposta il filtro sullo stato dei tavoli e aggiorna il colore dell'icona del filtro nel menù
     */
    public void updateStatoMenuFilter(int type) {
        // Stores the filter for the next TavoliLoaderWorker and tints the filter icon with the
        // state's colour, or white for a negative type. It reads optionMenu, and its callers are
        // onCreateOptionsMenu and the legend opened from that menu.
        tavoloFilter = type;
        ImageView statoSala = ((FrameLayout) optionMenu.findItem(R.id.filterTavoli).getActionView()).findViewById(R.id.idStatoTavolo);
        if (type < 0) {
            statoSala.setColorFilter(getResources().getColor(R.color.WhiteSmoke, null));
        } else
            statoSala.setColorFilter(getResources().getColor(Tavolo.translateTableStatusColor(type), null));
    }

    /**
     * Il metodo permette di generare il menù delle opzioni della gestione sale
     *
     * @param menu Menu delle opzioni dell'activity
     * @return true
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Stored first because the helpers called below read optionMenu.
        optionMenu = menu;
        getMenuInflater().inflate(R.menu.menu_gestione_sale, menu);
        menu.findItem(R.id.action_elenco_prenotazioni).setVisible(cassiere.getFlagConsultaPrenotazioni());
        // The delivery notification item starts hidden; onEvent shows it when a delivery
        // notification arrives, and it hides again after its dialog closes. From the dialog an
        // order can become a new takeaway account or open its existing table.
        MenuItem item = menu.findItem(R.id.item_delivery_notification);
        item.getActionView().setOnClickListener(v -> {
            MainLogger.getInstance(this).writeLog(cassiere, "Consultazione Ordini Delivery");
            OrdiniWydeliveryDialog dialog = new OrdiniWydeliveryDialog(this, cassiere, null);
            dialog.setOnDismissListener(dialog1 -> {
                if (dialog.getSelectedOrdineEstore() != null) {
                    if (dialog.isGeneraWydelivery()) {
                        GeneraContoWydelivery(dialog.getSelectedOrdineEstore());
                    } else if (dialog.isVaiContoWydelivery()) {
                        // Opening an existing account needs its table; the order is attached to it
                        // before TavoloActivity starts, and a missing table shows the retry error.
                        Tavolo tavolo = dbHandler.getTavoloByIdOrdineWydelivery(dialog.getSelectedOrdineEstore().getId());
                        if (tavolo != null) {
                            tavolo.setOrdineWydelivery(dialog.getSelectedOrdineEstore());
                            startActivity(createIntent(TavoloActivity.class, tavolo));
                            this.finish();
                        } else {
                            MessageController.generateMessage(this, cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
                        }
                    }
                }
                item.setVisible(false);
            });
            dialog.show();
        });
        item.setVisible(false);
        // Arriving for takeaway creation forces calendar mode on through LAST_CALENDAR before the
        // switch item reads it.
        switch (createAsporto) {
            case CREASPORTO:
            case SOLOASPORTO:
                Utils.SavePreference("LAST_CALENDAR", true, this);
                break;
            default:
                break;
        }
        // The switch is checked only in landscape with LAST_CALENDAR true; its icon is then chosen
        // from the checked state.
        optionMenu.findItem(R.id.action_switch).setChecked(!WycashModels.isPotrait() && (Boolean) Utils.LoadPreferences("LAST_CALENDAR", this, "boolean", Boolean.valueOf(false)));
        updateStatoMenuFilter(tavoloFilter);
        boolean fromAsporto = (Boolean) Utils.LoadPreferences("ASPORTO_CLICK", this, "boolean");
        boolean fromWydelivery = (Boolean) Utils.LoadPreferences("WYDELIVERY_CLICK", this, "boolean");
        // Room-mode toolbar unless takeaway or delivery mode is stored in preferences.
        actionBarLoad(!fromAsporto && !fromWydelivery);
        optionMenu.findItem(R.id.action_switch).setIcon(getDrawable(optionMenu.findItem(R.id.action_switch).isChecked() ? R.drawable.ic_switch_sale : R.drawable.ic_switch_calendar));
        // The filter icon opens the legend; picking a state there stores it through
        // updateStatoMenuFilter and reloads the current room, if one is selected.
        optionMenu.findItem(R.id.filterTavoli).getActionView().setOnClickListener(v -> new LegendaDialog(this, LegendaDialog.TipoLegenda.SALE, view -> {
            updateStatoMenuFilter((Integer) view.getTag());
            if (backButton.getTag() instanceof Sala) {
                Sala sala = (Sala) backButton.getTag();
                new TavoliLoaderWorker(GestioneSaleActivity.this, sala).execute();
            }
        }).show());
        return true;
    }

    /**
     * Logica di trasferimento di un ordine WyDelivery in asporto
     * 1. crea il tavolo asporto
     * 2. scorre gli elementi dell'ordine e li inserisce nella tabella MovimentoRisto
     * 3. associa eventuali sconti e spese di consegna a livello di ordine al tavolo
     * 4. apre la pagina del tavolo
     *
     * @param ordine ordine WyDelivery da trasferire
     */
    private void GeneraContoWydelivery(OrdineWydelivery ordine) {
        // Creates the takeaway table first; product rows and extras all reference idTavolo, so
        // when creation returns 0 or less nothing is added and the error message is shown.
        // Delivery type 0 is stored as "D", any other value as "A".
        MainLogger.getInstance(this).writeLog("GESTIONE SALE - GENERO ASPORTO A PARTIRE DALL'ORDINE DELIVERY #" + ordine.getId());

        int idTavolo = dbHandler.newTavoloAsporto(new Tavolo(0, 0, 0, 0, "ORDINE #" + ordine.getId(),
                ordine.getTipoConsegna() == 0 ? "D" : "A",
                ordine.getNomeConsegna() + " " + ordine.getCognomeConsegna(),
                DateController.internationalDateTime(ordine.getDataConsegna() + " " + ordine.getOraConsegna()), 0,
                null, ordine.getId(), 1, Tavolo.create1Conto()));

        if (idTavolo > 0) {
            //ottengo listino dedicato alle piattaforme
            int idListino = configuration.getIdListinoPiattaforme();
            // Products keep the price list of their order line, while variants, discounts and the
            // delivery fee use the platform price list from configuration.
            Prodotto prodottoTrovato;
            for (OrdineBodyWydelivery item : ordine.getProdotti()) {
                long idProdottoCorrente = item.getIdProdotto();

                //ottengo il prodotto (e la sua aliquota iva)
                prodottoTrovato = dbHandler.getProduct(new GetById(idProdottoCorrente));
                // Order lines whose product is missing from the local catalogue are only logged
                // and skipped, together with their variants. The line total is quantity times unit
                // price rounded half up to 2 decimals, for example 2 × 4.50 = 9.00.
                if (prodottoTrovato != null) {
                    MainLogger.getInstance(this).writeLog("GESTIONE SALE - TRASFERIMENTO IN CONTO DEL PRODOTTO " + idProdottoCorrente + " - " + item.getDescrizioneProdotto());
                    //inserisco il movimento
                    MovimentoRisto movimentoRisto = new MovimentoRisto(
                            prodottoTrovato.getId(),
                            prodottoTrovato.getIdIva(),
                            item.getIdListino(),
                            cassiere.getId(),
                            0,
                            0,
                            0,
                            idTavolo,
                            0,
                            "P",
                            prodottoTrovato.getDescrizione(),
                            dbHandler.getBarcodeByProductId(prodottoTrovato.getId()),
                            0.0,
                            item.getQty(),
                            item.getPrezzoSingolo(),
                            item.getPrezzoSingolo(),
                            Precision.round(item.getQty() * item.getPrezzoSingolo(), 2, BigDecimal.ROUND_HALF_UP),
                            DateController.internToday(),
                            DateController.internToday(),
                            "",
                            1,
                            1,
                            1,
                            "",
                            0,
                            "",
                            0, 0, 0);
                    long idMovimento = dbHandler.newMovimentoRisto(movimentoRisto);
                    // Variants are written only when the product row was inserted (id not -1).
                    // Each is typed "V", reuses the product and VAT ids of its parent, carries
                    // movimentoRisto.getId(), and has unit price and total rounded to 2 decimals.
                    if (!item.getVarianti().isEmpty() && idMovimento != -1) {
                        for (OrdineVarianteWydelivery variante : item.getVarianti()) {
                            MovimentoRisto movimentoVariante = new MovimentoRisto(
                                    movimentoRisto.getIdProdotto(),
                                    movimentoRisto.getIdIva(),
                                    idListino, //listino piattaforme
                                    cassiere.getId(),
                                    0,
                                    movimentoRisto.getId(),
                                    0,
                                    idTavolo,
                                    0,
                                    "V",
                                    variante.getDescrizioneVarianteLessOrPlus(),
                                    "",
                                    0.0,
                                    variante.getQty(),
                                    Precision.round(variante.getPrezzoSingolo(), 2, BigDecimal.ROUND_HALF_UP),
                                    Precision.round(variante.getPrezzoSingolo(), 2, BigDecimal.ROUND_HALF_UP),
                                    Precision.round(variante.getQty() * variante.getPrezzoSingolo(), 2, BigDecimal.ROUND_HALF_UP),
                                    DateController.internToday(),
                                    DateController.internToday(),
                                    "",
                                    1,
                                    1,
                                    1,
                                    "",
                                    0,
                                    "",
                                    0, 0, 0);
                            dbHandler.newMovimentoRisto(movimentoVariante);
                        }
                    }
                } else {
                    MainLogger.getInstance(this).writeLog("GESTIONE SALE - TRASFERIMENTO IN CONTO - PRODOTTO NON TROVATO " + idProdottoCorrente + " - " + item.getDescrizioneProdotto());
                }
            }
            //aggiungo eventuale sconto a livello di ordine
            if(ordine.getImportoScontoServizio()!=0
                    && ordine.getScontoPercentualeServizio()!=0){
                // The service discount needs both its amount and its percentage non-zero; it
                // becomes one "SC" row with product id -1, quantity 1 and the amount negated, for
                // example 5.00 becomes -5.00, using the VAT id of the last movement on the table.
                MainLogger.getInstance(this).writeLog("GESTIONE SALE - TRASFERIMENTO IN CONTO SCONTO "+ordine.getScontoPercentualeServizio()+" % DI EURO "+ordine.getImportoScontoServizio());
                //id prodotto -1 per lo sconto
                MovimentoRisto movimentoRisto = new MovimentoRisto(
                        -1,
                        dbHandler.getLastIdIvaFromMovimentiRisto(idTavolo,0),
                        idListino, //listino piattaforme
                        cassiere.getId(),
                        0,
                        0,
                        0,
                        idTavolo,
                        0,
                        "SC",
                        "SCONTO "+ordine.getScontoPercentualeServizio()+" %",
                        "",
                        0.0,
                        1.0,
                        -ordine.getImportoScontoServizio(),
                        -ordine.getImportoScontoServizio(),
                        -ordine.getImportoScontoServizio(),
                        DateController.internToday(),
                        DateController.internToday(),
                        "",
                        1,
                        1,
                        1,
                        "",
                        0,
                        "",
                        0, 0, 0);
                dbHandler.newMovimentoRisto(movimentoRisto);
            }
            //aggiungo eventuale sconto coupon a livello di ordine
            if(ordine.getImportoScontoCoupon()!=0
                    && !ordine.getCodiceCoupon().isEmpty()){
                // The coupon discount needs a non-zero amount and a non-empty code and is recorded
                // like the service discount, with the coupon code in the description.
                MainLogger.getInstance(this).writeLog("GESTIONE SALE - TRASFERIMENTO IN CONTO SCONTO COUPON "+ordine.getCodiceCoupon()+" DI EURO "+ordine.getImportoScontoCoupon());
                //id prodotto -1 per lo sconto
                MovimentoRisto movimentoRisto = new MovimentoRisto(
                        -1,
                        dbHandler.getLastIdIvaFromMovimentiRisto(idTavolo,0),
                        idListino, //listino piattaforme
                        cassiere.getId(),
                        0,
                        0,
                        0,
                        idTavolo,
                        0,
                        "SC",
                        "SCONTO COUPON "+ordine.getCodiceCoupon(),
                        "",
                        0.0,
                        1.0,
                        -ordine.getImportoScontoCoupon(),
                        -ordine.getImportoScontoCoupon(),
                        -ordine.getImportoScontoCoupon(),
                        DateController.internToday(),
                        DateController.internToday(),
                        "",
                        1,
                        1,
                        1,
                        "",
                        0,
                        "",
                        0, 0, 0);
                dbHandler.newMovimentoRisto(movimentoRisto);
            }
            //aggiungo eventuale costo di consegna a livello di ordine
            if(ordine.getImportoConsegna()!=0){
                // The delivery fee becomes a "P" row with product id 0, quantity 1 and the fee as
                // both unit price and rounded total.
                MainLogger.getInstance(this).writeLog("GESTIONE SALE - TRASFERIMENTO IN CONTO SPESE DI CONSEGNA "+ordine.getImportoConsegna());
                //id prodotto 0 per le spese di consegna
                MovimentoRisto movimentoRisto = new MovimentoRisto(
                        0,
                        dbHandler.getLastIdIvaFromMovimentiRisto(idTavolo,0),
                        idListino, //listino piattaforme
                        cassiere.getId(),
                        0,
                        0,
                        0,
                        idTavolo,
                        0,
                        "P",
                        "CONSEGNA A DOMICILIO",
                        "",
                        0.0,
                        1.0,
                        ordine.getImportoConsegna(),
                        ordine.getImportoConsegna(),
                        Precision.round(ordine.getImportoConsegna(), 2, BigDecimal.ROUND_HALF_UP),
                        DateController.internToday(),
                        DateController.internToday(),
                        "",
                        1,
                        1,
                        1,
                        "",
                        0,
                        "",
                        0, 0, 0);
                dbHandler.newMovimentoRisto(movimentoRisto);
            }
            // The table is read back from the database so TavoloActivity receives the stored
            // version; if it cannot be read, the screen stays open without a message.
            Tavolo tavoloEditabile = dbHandler.getTavoloById(idTavolo);
            if (tavoloEditabile != null) {
                //chiamo la pagina del tavolo
                startActivity(createIntent(TavoloActivity.class, tavoloEditabile));
                finish(); //chiudo la sala
            }
            return;
        }
        //il tavolo non è stato creato
        MessageController.generateMessage(this, cassiere, DialogType.ERROR, "Si \u00e8 verificato un errore. Riprovare.", null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Handles toolbar items; it returns true for every item, handled or not.
        int id = menuItem.getItemId();
        if (id == R.id.action_logout) {
            goToLogIn();
        } else if (id == R.id.action_aggiorna_sala) {
            //setto il tavolo creabile
            createAsporto = CreateAsportoType.NIENTE;
            if (backButton.getTag() instanceof Sala) {
                Sala sala = (Sala) backButton.getTag();
                (new TavoliLoaderWorker(this, sala)).execute();
            }
        } else if(id == R.id.action_elenco_prenotazioni) {
            // Choosing a booking from the list deletes it and opens its table through
            // checkOpenTavolo.
            ElencoPrenotazioniDialog elenco = new ElencoPrenotazioniDialog(this, cassiere, getSupportFragmentManager());
            elenco.setOnDismissListener(dialogInterface -> {
                if (elenco.getThisBooking() != null) {
                    dbHandler.deleteBookingById(elenco.getThisBooking().getId(),
                            elenco.getThisBooking().getIdTavolo(), elenco.getThisBooking().getIdSala());
                    checkOpenTavolo(dbHandler.getTavoloById(elenco.getThisBooking().getIdTavolo()));
                }
            });
            elenco.show();
        } else if (id == R.id.action_funzioni) {
            // The functions popup is shown only in room mode; with takeaway or delivery mode
            // stored the tap does nothing.
            boolean checkTavoloAsportoCliccato = (boolean) Utils.LoadPreferences("ASPORTO_CLICK", this, "boolean");
            boolean checkTavoloWyDeliveryCliccato = (boolean) Utils.LoadPreferences("WYDELIVERY_CLICK", this, "boolean");
            if (!checkTavoloAsportoCliccato && !checkTavoloWyDeliveryCliccato) {
                functionsQuickAction.show(findViewById(R.id.action_funzioni));
                functionsQuickAction.setAnimStyle(QuickAction.ANIM_AUTO);
            }
        } else if (id == R.id.action_switch) {
            // Toggles between grid and calendar, stores the choice in LAST_CALENDAR and replays
            // the current takeaway or delivery mode; in room mode only the state is stored.
            boolean checkTavoloAsportoCliccato = (boolean) Utils.LoadPreferences("ASPORTO_CLICK", this, "boolean");
            boolean checkTavoloWyDeliveryCliccato = (boolean) Utils.LoadPreferences("WYDELIVERY_CLICK", this, "boolean");
            //SWITCH BETWEEN CALENDAR & LIST OF TABLE
            menuItem.setChecked(!menuItem.isChecked());
            Utils.SavePreference("LAST_CALENDAR", menuItem.isChecked(), this);
            //setto il tavolo creabile
            createAsporto = CreateAsportoType.NIENTE;
            //aggiorno la pagina
            if (checkTavoloAsportoCliccato) {
                asportoButton.performClick();
            } else if (checkTavoloWyDeliveryCliccato) {
                wydeliveryButton.performClick();
            }
        } else if (id == R.id.action_filter) {
            filterCalendar();
        } else if (id == R.id.action_legenda_asporto) {
            new LegendaDialog(this, LegendaDialog.TipoLegenda.ASPORTO).show();
        }
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(final MenuItem item) {

        // Most drawer items start another activity and finish this one; dialogs keep this screen.
        // The drawer closes after any item.
        if (item.getItemId() == R.id.importaTariffarioTabacchi) {
            new ImportaTariffarioTabacchiDialog(this, null, cassiere).show();
        } else if (item.getItemId() == R.id.ordineU88) {
            startActivity(createIntent(GestioneOrdineTabacchiActivity.class));
            finish();
        } else if (item.getItemId() == R.id.bkpdati) {
            ChoseBackupDatiDialog sbd = new ChoseBackupDatiDialog(this, cassiere);
            sbd.setOnDismissListener(di -> {
                // RESTART relaunches from the splash screen and ends the process; SCHEDULE opens
                // scheduled tasks and finishes this screen.
                switch (sbd.getOperation()) {
                    case RESTART:
                        Intent i = new Intent(getApplicationContext(), SplashScreenActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        System.exit(0);
                        Process.killProcess(Process.myPid());
                        break;
                    case SCHEDULE:
                        startActivity(createIntent(ScheduledTasksActivity.class));
                        finish();
                        break;
                }
            });
            sbd.show();
        } else if (item.getItemId() == R.id.nav_ordini_wydelivery) {
            MainLogger.getInstance(this).writeLog(cassiere, "Consultazione Ordini Delivery");
            OrdiniWydeliveryDialog ordiniWydeliveryDialog = new OrdiniWydeliveryDialog(this, cassiere, null);
            ordiniWydeliveryDialog.setOnDismissListener(di -> {
                // After the orders dialog: generate a takeaway account from the chosen order, open
                // its existing table, or, with no such choice, reload the delivery view.
                if (ordiniWydeliveryDialog.getSelectedOrdineEstore() != null) {
                    if (ordiniWydeliveryDialog.isGeneraWydelivery()) {
                        this.GeneraContoWydelivery(ordiniWydeliveryDialog.getSelectedOrdineEstore());
                    } else {
                        if (ordiniWydeliveryDialog.isVaiContoWydelivery()) {
                            Tavolo tavolo = dbHandler.getTavoloByIdOrdineWydelivery(ordiniWydeliveryDialog.getSelectedOrdineEstore().getId());
                            if (tavolo != null) {
                                tavolo.setOrdineWydelivery(ordiniWydeliveryDialog.getSelectedOrdineEstore());
                                startActivity(createIntent(TavoloActivity.class, tavolo));
                                finish();
                            } else {
                                MessageController.generateMessage(this, cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
                            }
                        } else {
                            new GestioneSaleActivity.WydeliveryWorker(this).execute();
                        }
                    }
                } else {
                    new GestioneSaleActivity.WydeliveryWorker(this).execute();
                }
            });
            ordiniWydeliveryDialog.show();
        } else if (item.getItemId() == R.id.nav_erease_table) {
            SvuotaTabelleDialog std = new SvuotaTabelleDialog(this, cassiere);
            std.setOnDismissListener(di -> {
                // After a table wipe that asks to exit, the app relaunches from the splash screen
                // and the process ends.
                if (std.isEsci()) {
                    Intent i = new Intent(getApplicationContext(), SplashScreenActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    System.exit(0);
                    Process.killProcess(Process.myPid());
                }
            });
            std.show();
        } else if (item.getItemId() == R.id.axon_configurazione) {
            this.OpenAxonConfigurazione();
        } else if (item.getItemId() == R.id.nav_fidelity) {
            startActivity(createIntent(FidelityCardActivity.class));
            finish();
        } else if (item.getItemId() == R.id.nav_clienti) {
            startActivity(createIntent(AnagraficaClientiActivity.class));
            finish();
        } else if (item.getItemId() == R.id.nav_configurazioni) {
            startActivity(createIntent(ConfigurationActivity.class));
            finish();
        } else if (item.getItemId() == R.id.gestione_scorte) {
            Intent scorte = createIntent(GestioneScorteActivity.class);
            // Stock management receives the sales price list id as ID_LISTINO.
            scorte.putExtra("ID_LISTINO", configuration.getIdListinoVendita());
            startActivity(scorte);
            finish();
        } else if (item.getItemId() == R.id.nav_anagrafica_prod) {
            startActivity(createIntent(ProductsActivity.class));
            finish();
        } else if (item.getItemId() == R.id.nav_promozioni_prod) {
            startActivity(createIntent(PromozioniArticoliActivity.class));
            finish();
        } else if (item.getItemId() == R.id.nav_movimenti) {
            startActivity(createIntent(MovimentiCassaActivity.class));
            finish();
        } else if (item.getItemId() == R.id.nav_fatture) {
            startActivity(createIntent(FattureActivity.class));
            finish();
        } else if (item.getItemId() == R.id.nav_fatture_riepilogative) {
            startActivity(createIntent(FatturaRiepilogativaActivity.class));
            finish();
        } else if (item.getItemId() == R.id.nav_rapporto_finanziario) {
            ChooseOpDialog chooseOpDialog = new ChooseOpDialog<>(this, ChooseOp.STATISTICHE);
            chooseOpDialog.setOnDismissListener(di -> {
                if (chooseOpDialog.getTipoOperazione() != null) {
                    Intent rapporto = createIntent(RapportoFinanziarioActivity.class);
                    // The chosen statistics type is passed as its ordinal under "type"; closing
                    // without a choice stays here.
                    rapporto.putExtra("type", ((StatisticaType) chooseOpDialog.getTipoOperazione()).ordinal());
                    startActivity(rapporto);
                    finish();
                }
            });
            chooseOpDialog.show();
        } else if (item.getItemId() == R.id.nav_listini) {
            startActivity(createIntent(ListiniActivity.class));
            finish();
        } else if (item.getItemId() == R.id.nav_pulsanti_sconto) {
            startActivity(createIntent(PulsantiScontoActivity.class));
            finish();
        } else if (item.getItemId() == R.id.nav_pianificazione_listini) {
            startActivity(createIntent(PianificazioneListiniActivity.class));
            finish();
        } else if (item.getItemId() == R.id.nav_iva) {
            startActivity(createIntent(AliquoteIvaActivity.class));
            finish();
        } else if (item.getItemId() == R.id.nav_licence) {
            LicenceDialog licenceDialog = new LicenceDialog(this, cassiere);
            licenceDialog.setOnDismissListener(di -> {
                // Any outcome other than simply closing the licence dialog restarts from the
                // splash screen.
                if (!licenceDialog.isOnlyClosed()) {
                    startActivity(new Intent(this, SplashScreenActivity.class));
                    finish();
                }
            });
            licenceDialog.show();
        } else if (item.getItemId() == R.id.nav_contratto) {
            new CheckUrlLicenceWorker(this).execute();
        } else if (item.getItemId() == R.id.nav_changelog) {
            new ChangelogsDialog(this, dbHandler).show();
        } else if (item.getItemId() == R.id.nav_ragr_but) {
            startActivity(createIntent(CategorieActivity.class));
            finish();
        } else if (item.getItemId() == R.id.nav_cassieri) {
            startActivity(createIntent(OperatorsActivity.class));
            finish();
        } else if (item.getItemId() == R.id.nav_varianti) {
            startActivity(createIntent(VariantiActivity.class));
            finish();
        } else if (item.getItemId() == R.id.nav_commenti) {
            startActivity(createIntent(CommentiActivity.class));
            finish();
        } else if (item.getItemId() == R.id.nav_messaggi_camerieri) {
            Intent i = createIntent(MessaggiCamerieriActivity.class);
            i.putExtra("ID_CAMERIERE", 0);
            startActivity(i);
            finish();
        } else if (item.getItemId() == R.id.nav_sale) {
            startActivity(createIntent(NewOrEditSaleActivity.class));
            finish();
        } else if (item.getItemId() == R.id.nav_tavoli) {
            startActivity(createIntent(NewOrEditTavoliActivity.class));
            finish();
        } else if (item.getItemId() == R.id.nav_stampanti) {
            startActivity(createIntent(StampantiActivity.class));
            finish();
        } else if (item.getItemId() == R.id.nav_camerieri) {
            startActivity(createIntent(CamerieriActivity.class));
            finish();
        } else if (item.getItemId() == R.id.nav_ragr_tal) {
            startActivity(createIntent(RaggruppamentoTallonActivity.class));
            finish();
        } else if (item.getItemId() == R.id.nav_movimentiGestionali) {
            startActivity(createIntent(MovimentiGestionaliActivity.class));
            finish();
        } else if (item.getItemId() == R.id.nav_profilo_fidelity) {
            startActivity(createIntent(FidelityProfiloActivity.class));
            finish();
        } else if (item.getItemId() == R.id.nav_gift_card) {
            startActivity(createIntent(GiftCardActivity.class));
            finish();
        } else if (item.getItemId() == R.id.nav_prepagate) {
            startActivity(createIntent(PrepagateActivity.class));
            finish();
        } else if (item.getItemId() == R.id.nav_conf_campi) {
            new ConfigurazioneCampiDefualtDialog(this, cassiere).show();
        }

        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        return false;
    }

    @Override
    public void onDestroy() {
        // Drops the references to the date filter and to the pending operation's tables.
        super.onDestroy();
        filterItemCalendar = null;
        tavoloSorgente = null;
        tavoloDestinazione = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back always opens the counter table and finishes, clearing takeaway mode and the clicked
        // day first.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Utils.SavePreference("ASPORTO_CLICK", false, this);
            gridTavoli.setTag("BANCO");
            Tavolo tavolo = Tavolo.createBanco();
            Utils.SavePreference("ASPORTO_DATA_CLICK", "", this);
            startActivity(createIntent(TavoloActivity.class, tavolo));
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        // Disconnects the printer service when one exists and unregisters from the default
        // EventBus, so events stop arriving while the screen is paused.
        super.onPause();

        if (ServiceCommunication.getIstance() != null)
            ServiceCommunication.getIstance().disconnectService();
        EventBus.getDefault().unregister(this);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshUIEvent message) {
        try {
            // The message is JSON with an integer "Action". A delivery notification shows the
            // toolbar item if the cashier may manage orders; a table refresh reloads the current
            // ordinary room (id above 0) unless a load is running; other actions go to the parent
            // handler. Malformed JSON is only logged.
            JSONObject jsonObject = new JSONObject(message.getMessage());
            switch (jsonObject.getInt("Action")) {
                case Parameters.ACTION_EVENT_BUS_NOTIFY_WYDELIVERY:
                    optionMenu.findItem(R.id.item_delivery_notification).setVisible(cassiere.getFlagGestioneOrdiniWydelivery());
                    break;
                case Parameters.ACTION_EVENT_BUS_NOTIFY_TAVOLI_UI:
                    if (backButton.getTag() instanceof Sala && !isUpdating) {
                        Sala sala = (Sala) backButton.getTag();
                        if (sala.getId() > 0)
                            new GestioneSaleActivity.TavoliLoaderWorker(this, sala).execute();
                    }
                    break;
                default:
                    super.onEvent(message);
                    break;
            }
        } catch (JSONException e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

    /**
     * Tooltip anchored below the Functions toolbar item and dismissed by touching outside; callers
     * decide when to show it.
     */
    private SimpleTooltip genereteToolTip(String msg) {
        return new SimpleTooltip.Builder(this)
                .anchorView(findViewById(R.id.action_funzioni))
                .text(msg)
                .arrowColor(getResources().getColor(R.color.selectRow, null))
                .backgroundColor(getResources().getColor(R.color.selectRow, null))
                .textColor(getResources().getColor(R.color.WhiteSmoke, null))
                .gravity(Gravity.BOTTOM)
                .animated(true)
                .dismissOnOutsideTouch(true)
                .transparentOverlay(true)
                .build();
    }

    private void showToolTipAsporto(View v) {
        // Shown only to cashiers who may create takeaways, and dismissed after 5 seconds if still
        // visible.
        if (cassiere.getFlagCreaAsporto()) {
            SimpleTooltip tt = new SimpleTooltip.Builder(this)
                    .anchorView(v)
                    .text("Clicca per inserire l'asporto")
                    .arrowColor(getResources().getColor(R.color.selectRow, null))
                    .backgroundColor(getResources().getColor(R.color.selectRow, null))
                    .textColor(getResources().getColor(R.color.WhiteSmoke, null))
                    .gravity(Gravity.BOTTOM)
                    .animated(true)
                    .dismissOnOutsideTouch(true)
                    .transparentOverlay(true)
                    .build();
            tt.show();
            new Handler().postDelayed(() -> {
                if (tt.isShowing())
                    tt.dismiss();
            }, 5000);
        }
    }

    private void resetFunctionSala() {
        // Ends a two-step merge or move: clears the step, both tables and the pending function.
        this.click = 0;
        this.tavoloDestinazione = null;
        this.tavoloSorgente = null;
        this.FUNCTIONS = 0;
    }

    protected void goToLogIn() {
        // When checkOneCassiereWithPassword is true the login screen opens; otherwise the version
        // is logged and the screen only finishes.
        if (dbHandler.checkOneCassiereWithPassword()) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            MainLogger.getInstance(this).writeVersion(false);
        }
        finish();
    }

    private void checkOpenTavolo(final Tavolo tavoloTemp) {
        // Covers are asked when the cashier does not skip them and the room requires them, priced
        // with the current scheduled list or the room's own. A single-account table without
        // movements gets the covers dialog and opens only if covers changed or are optional; a
        // split table first asks for the account and applies the same rule to that account's
        // movements.
        final Sala tmp_sala = dbHandler.getSalaById(tavoloTemp.getIdSala());
        boolean scegliCoperti = !cassiere.getFlagSaltaCoperto() && tmp_sala.getGestCoperto().isRichiede();
        PianificazioneListini selectedPianificazione = dbHandler.getPianificazioneCurrent(tmp_sala.getId());
        int idListino = selectedPianificazione == null ? tmp_sala.getIdListino() : selectedPianificazione.getIdListino();
        if (tavoloTemp.numConti() == 1) {
            if (scegliCoperti && !dbHandler.haveMovimentiTavolo(tavoloTemp)) {
                CopertiDialog copertiDialog = new CopertiDialog(this, cassiere, tavoloTemp, tmp_sala, idListino, tavoloTemp.getCurrentConto().getConto());
                copertiDialog.setOnDismissListener(di -> {
                    if (copertiDialog.isModified() || tmp_sala.getGestCoperto().equals(Sala.CopertoGest.OPZIONALE))
                        openTavolo(tavoloTemp);
                });
                copertiDialog.show();
            } else {
                openTavolo(tavoloTemp);
            }
        } else {
            SelectContiDialog selectContiDialog = new SelectContiDialog(this, tavoloTemp, cassiere);
            selectContiDialog.setOnDismissListener(di -> {
                if (selectContiDialog.getSelectedConto() != 0) {
                    if (scegliCoperti && !dbHandler.haveMovimentiTavolo(tavoloTemp.getId(), tavoloTemp.getIdSala(), selectContiDialog.getSelectedConto())) {
                        CopertiDialog copertiDialog = new CopertiDialog(this, cassiere, tavoloTemp, tmp_sala, idListino, selectContiDialog.getSelectedConto());
                        copertiDialog.setOnDismissListener(di1 -> {
                            if (copertiDialog.isModified() || tmp_sala.getGestCoperto().equals(Sala.CopertoGest.OPZIONALE)) {
                                tavoloTemp.updateConto(selectContiDialog.getSelectedConto());
                                openTavolo(tavoloTemp);
                            }
                        });
                        copertiDialog.show();
                    } else {
                        tavoloTemp.updateConto(selectContiDialog.getSelectedConto());
                        openTavolo(tavoloTemp);
                    }
                }
                // The account dialog can request a reload of the table's room whether or not an
                // account was chosen.
                if (selectContiDialog.isAggiorna())
                    new TavoliLoaderWorker(this, dbHandler.getSalaById(tavoloTemp.getIdSala())).execute();
            });
            selectContiDialog.show();
        }
    }

    private void openTavolo(Tavolo tavoloTemp) {
        // A table merged into another opens as the destination table, keeping the chosen account
        // number. If the destination no longer exists, the merge is cleared and the original table
        // opens.
        if (tavoloTemp.getIdUnitoDestinatario() != 0) {
            Tavolo fromDB = dbHandler.getTavoloById(tavoloTemp.getIdUnitoDestinatario());
            if (fromDB != null) {
                fromDB.updateConto(tavoloTemp.getCurrentConto().getConto());
                tavoloTemp = fromDB;
            } else {
                dbHandler.svuotaTavoloAndSetLiberoUnito(tavoloTemp.getIdUnitoDestinatario(), tavoloTemp.getIdUnitoSorgente(), tavoloTemp.getIdSala());
            }
        }
        startActivity(createIntent(TavoloActivity.class, tavoloTemp));
        finish();
    }

    private void switchStateSala(boolean calendar) {
        // Clears every dynamic container and the room image before choosing between grid and
        // calendar. The filter restarts at today through six days ahead unless calendar mode keeps
        // an existing range.
        llCalendar.removeAllViews();
        llfasceOrarie.removeAllViews();
        gridTavoli.removeAllViews();
        llRelative.removeAllViews();
        loadBackgroundRelative("");
        scrollProd.setVisibility(View.VISIBLE);
        if (!calendar || filterItemCalendar == null) {
            filterItemCalendar = new FilterItemCalendar(DateController.internTodayDate(), DateController.formatToInternationalData(DateController.todayAppendsDay(6)));
        }
        if (calendar) {
            if (optionMenu != null)
                optionMenu.findItem(R.id.action_switch).setIcon(getDrawable(R.drawable.ic_switch_sale));
            frameCalendar.setVisibility(View.VISIBLE);
            rlSale.setVisibility(View.GONE);

        } else {
            if (optionMenu != null)
                optionMenu.findItem(R.id.action_switch).setIcon(getDrawable(R.drawable.ic_switch_calendar));
            frameCalendar.setVisibility(View.GONE);
            rlSale.setVisibility(View.VISIBLE);
        }
    }

    private void actionBarLoad(boolean sala) {
        // true means room mode: functions, refresh, table filter and bookings visible, switch
        // hidden. false means takeaway or delivery mode: the switch shows in landscape, and the
        // date filter and legend follow the switch, the legend only for takeaway.
        if (optionMenu != null) {
            optionMenu.findItem(R.id.action_switch).setVisible(!sala && !WycashModels.isPotrait());
            optionMenu.findItem(R.id.action_funzioni).setVisible(sala);
            optionMenu.findItem(R.id.action_aggiorna_sala).setVisible(sala);
            optionMenu.findItem(R.id.action_filter).setVisible(!sala && optionMenu.findItem(R.id.action_switch).isChecked());
            optionMenu.findItem(R.id.action_legenda_asporto).setVisible(!sala && optionMenu.findItem(R.id.action_switch).isChecked() && gridTavoli.getTag().toString().equalsIgnoreCase("ASPORTO"));
            optionMenu.findItem(R.id.filterTavoli).setVisible(sala);
            optionMenu.findItem(R.id.action_elenco_prenotazioni).setVisible(sala);
        }
    }


    private void filterCalendar() {
        // Parses the current range for the picker; if parsing fails both dates stay null.
        // Confirming stores the picked range; either button checks the calendar switch and replays
        // the current mode.
        SimpleDateFormat sdfInternational = DateController.getInternationalPatternData();
        Date today = null;
        Date appendsDate = null;
        try {
            today = sdfInternational.parse(filterItemCalendar.getDaDataConsegna());
            appendsDate = sdfInternational.parse(filterItemCalendar.getaDataConsegna());
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        MaterialDatePickerDialog mrdp = new MaterialDatePickerDialog(this, "Seleziona un periodo", getSupportFragmentManager(), 7, today, appendsDate);
        mrdp.setOnPositiveButtonClickListener(selection -> {
            Date startDate = new Date(selection.first);
            Date endDate = new Date(selection.second);
            filterItemCalendar = new FilterItemCalendar(sdfInternational.format(startDate), sdfInternational.format(endDate));
            optionMenu.findItem(R.id.action_switch).setChecked(true);
            reloadAsportoOrDelivery();
        });
        mrdp.setOnNegativeButtonClickListener(onClickNegative -> {
            optionMenu.findItem(R.id.action_switch).setChecked(true);
            reloadAsportoOrDelivery();
        });
        mrdp.show();
    }

    @Override
    protected ActivityCome getThisCome() {
        return ActivityCome.GESTIONESALE;
    }

    //region BACKGROUND
    private void loadBackgroundRelative(String baseImg) {
        //region COLORE DI DEFAULT
        rlSale.setBackgroundColor(getColor(R.color.bgActivity));
        //endregion
        if (baseImg == null || baseImg.isEmpty()) return;
        // The default colour is set first, so a room without an image does not keep the previous
        // room's picture, and an empty or null path stops there. Otherwise the file is decoded and
        // set as background; any failure is logged with the stack trace and the colour stays.
        try {
            File imgFile = new File(baseImg);
            InputStream imageStream = getContentResolver().openInputStream(Uri.fromFile(imgFile));
            Bitmap bmp = BitmapFactory.decodeStream(imageStream);
            if (imageStream != null) imageStream.close();
            BitmapDrawable ob = new BitmapDrawable(getResources(), bmp);
            rlSale.setBackground(ob);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(this).writeLog(cassiere, " ERRORE CARICAMENTO BACKGROUND SALA " + Arrays.toString(e.getStackTrace()));
        }
    }

    //endregion

    private void OpenAxonConfigurazione() {

        // After the password dialog confirms, the device query runs on a new thread; the
        // configuration screen opens on the UI thread only when info is present and isG100 is
        // true, with its version as an extra, otherwise a warning is shown.
        WycashController.createCustomPasswordDialog(this, "Programmazione Dispositivo RT", "WYC" + DateController.todayFile("MMdd"), v -> {
            new Thread(() -> {
                //region AXON
                AxonPrinter axonPrinter = new AxonPrinter(this, configuration.getModelloEcr());
                InfoDeviceAxon info = axonPrinter.getInfoPrinter();
                if (info != null && info.isG100()) {
                    runOnUiThread(() -> {
                        Intent i = createIntent(AxonConfigurationActivity.class);
                        i.putExtra("SRZ_VERSIONE_AXON", info.getVersion());
                        startActivity(i);
                        finish();
                    });
                } else
                    runOnUiThread(() -> MessageController.generateMessage(this, DialogType.WARNING, "Non è possibile programmare il dispositivo RT"));
                //endregion
            }).start();
        }).show();

    }

    //region ASYNCTASK
    //region TavoliLoaderWorker
    private class TavoliLoaderWorker extends AsyncTask<Void, Tavolo, Integer> {
        private final Context mContext;
        private final Sala selectedSala;
        private CustomProgressDialog pd;
        private int dimension;
        private int numTavoliOccupati;
        private int numTavoliTotali;
        private double totaleTavoli;
        private int numCoperti;
        /**
         * Set in the background when a table has no position in the room's floor plan;
         * onPostExecute then shows a popup.
         */
        private boolean someoneNotConfigure;

        public TavoliLoaderWorker(Context mActivity, Sala selectedSala) {
            this.mContext = mActivity;
            this.selectedSala = selectedSala;
        }

        @Override
        protected void onPreExecute() {
            try {
                // isUpdating turns true before anything else, so refresh events arriving during
                // the load are skipped; a failure building the progress dialog is only logged.
                isUpdating = true;
                pd = new CustomProgressDialog(mContext);
                pd.setTitle("Attendere");
                pd.setMessage("Caricamento tavoli in corso...");
                pd.show();
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }

            // Views are cleared on the UI thread before the background query. A room with a floor
            // plan hides the scroll grid and draws its background image.
            switchStateSala(false);
            if (selectedSala.getCfSala() != null)
                scrollProd.setVisibility(View.GONE);
            gridTavoli.setColumnCount(WycashModels.columTavoli());
            loadBackgroundRelative((selectedSala.getCfSala() == null) ? "" : selectedSala.getCfSala().getBaseImg());
            // Cell size from the current grid width: 800 px across 4 columns gives 800 / 4 - 8 =
            // 192. A grid not yet laid out has width 0, which gives -8.
            dimension = gridTavoli.getWidth() / gridTavoli.getColumnCount() - 8;

        }

        @Override
        protected void onProgressUpdate(Tavolo... values) {
            TavoloLayout tavoloLayout;
            // Grid rooms get square cells of the computed size; floor-plan rooms place each table
            // by its CFTavolo inside llRelative. Both get the shared tap and long-press handlers.
            if (selectedSala.getCfSala() == null) {
                tavoloLayout = new TavoloLayout(mContext, dbHandler, values[0], dimension, configuration.getStampaComandaTurni(), cassiere.getFlagShowInfoSale());
                gridTavoli.addView(tavoloLayout);
            } else {
                tavoloLayout = new TavoloLayout(mContext, dbHandler, values[0], selectedSala.getCfSala(), configuration.getStampaComandaTurni(), cassiere.getFlagShowInfoSale());
                tavoloLayout.selectedTavolo(false);
                llRelative.addView(tavoloLayout);
            }
            tavoloLayout.setOnClickListener(tavoliClickHanlder);
            tavoloLayout.setOnLongClickListener(tavoliLongClickHandler);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {

                // Loads the filtered tables plus the room totals for the summary; only the table
                // list takes tavoloFilter.
                ArrayList<Tavolo> listTavoli = dbHandler.getTavoliByIdSalaAndStato(selectedSala.getId(), true, tavoloFilter);
                numTavoliTotali = dbHandler.getNumTavoliBySala(selectedSala.getId());
                numTavoliOccupati = dbHandler.getNumTavoliOccupatiBySala(selectedSala.getId());
                totaleTavoli = dbHandler.getTotaleOccupatoTavoliBySala(selectedSala.getId());
                numCoperti = dbHandler.getCopertiBySala(selectedSala.getId());


                if (listTavoli != null && !listTavoli.isEmpty()) {
                    if (selectedSala.getCfSala() == null) {
                        for (Tavolo tavolo : listTavoli) {
                            publishProgress(tavolo);
                        }
                    } else {
                        // tables without a layout configuration in the room are not shown
                        for (Tavolo cfTavolo : listTavoli) {
                            // Linear search for the table's position by id; the first match is
                            // attached and the loop stops. Tables without a match set
                            // someoneNotConfigure and are not published.
                            for (CFTavolo tavolo : selectedSala.getCfSala().getCfTavoli()) {
                                if (cfTavolo.getId() == tavolo.getIdTavolo()) {
                                    cfTavolo.setCfTavolo(tavolo);
                                    break;
                                }
                            }
                            if (cfTavolo.getCfTavolo() == null) {
                                someoneNotConfigure = true;
                            } else {
                                publishProgress(cfTavolo);
                            }
                        }
                    }
                    // 0 means loaded, -4 means no table matched, -2 an exception; onPostExecute
                    // turns them into messages.
                    return 0;
                } else {
                    return -4;//no tavoli
                }
            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
                return -2;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            try {
                if (pd != null && pd.isShowing())
                    pd.dismiss();
                // Switches the toolbar to room mode and fills the summary, for example 3 occupied
                // of 12 tables shows "3 / 12".
                actionBarLoad(true);
                llInfoTavoli.setVisibility(cassiere.getFlagShowInfoSale() ? View.VISIBLE : View.GONE);
                llTotaliSale.setVisibility(WycashModels.isWycash() ? View.VISIBLE : View.GONE);
                //region SETTO LA PANORAMICA DELLA SALA
                txtNumOccupati.setText(numTavoliOccupati + " / " + numTavoliTotali);
                txtTotaleOccupati.setText(Utils.decimalFormat(totaleTavoli));
                txtTotaleCoperti.setText(String.valueOf(numCoperti));
                if (closTavolo != null) {
                    txtTotTavChiuso.setText(closTavolo.getTotaleStr());
                    txtTotTavResto.setText(closTavolo.getRestoStr());
                } else {
                    txtTotTavChiuso.setText("");
                    txtTotTavResto.setText("");
                }
                //endregion
                switch (result) {
                    // For no tables or an error the views are cleared again and a message shown; 0
                    // needs nothing more.
                    case -4:
                        switchStateSala(false);
                        MessageController.generateMessage(mContext, cassiere, DialogType.INFO, "Nessun tavolo presente in archivio!", null);
                        break;
                    case 0:
                        break;
                    default:
                        switchStateSala(false);
                        MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Si è verificato un errore durante il caricamento dei tavoli. Riprovare.", null);
                        break;
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }

            if (someoneNotConfigure) {
                CustomPopupWindow customPopupWindow = new CustomPopupWindow(mContext, "Attenzione", "Sono presenti tavoli non ancora configurati!\nE' necessario procedere con la configurazione degli stessi per renderli visibili nella sala", 0);
                customPopupWindow.showAtLocation(getWindow().getDecorView().getRootView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 5, 50);
            }
            // Cleared last, after messages and popup, so the next refresh request can start a
            // load.
            isUpdating = false;
        }
    }
    //endregion

    //region WydeliveryWorker
    private class WydeliveryWorker extends AsyncTask<Void, Tavolo, Boolean> {
        private final Context mContext;
        private ArrayList<Tavolo> tavoli;
        private CustomProgressDialog pd;
        /**
         * Read from the switch, or from LAST_CALENDAR before the menu exists, and decides calendar
         * or grid for the whole run.
         */
        private boolean isCheck;
        private int dimension;
        private ArrayList<DayCalendarView> dayViews;

        public WydeliveryWorker(Context mActivity) {
            this.mContext = mActivity;

        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle("Attendere");
            pd.setMessage("Caricamento wydelivery in corso...");
            pd.show();

            llInfoTavoli.setVisibility(View.GONE);
            boolean checked;
            if (optionMenu == null) {
                checked = (boolean) Utils.LoadPreferences("LAST_CALENDAR", mContext, "boolean", false);
            } else
                checked = optionMenu.findItem(R.id.action_switch).isChecked();
            isCheck = checked;

            // Grid mode clears the views here and sizes delivery cells; calendar mode clears them
            // later on the UI thread, after the data is loaded.
            if (!checked) {
                switchStateSala(false);
                gridTavoli.setColumnCount(WycashModels.columDelivery());
                dimension = gridTavoli.getWidth() / gridTavoli.getColumnCount() - 8;
            }

        }

        @Override
        protected void onProgressUpdate(Tavolo... values) {
            TavoloLayout tavoloLayout;
            tavoloLayout = new TavoloLayout(mContext, dbHandler, values[0], dimension, configuration.getStampaComandaTurni(), cassiere.getFlagShowInfoSale());
            tavoloLayout.setOnClickListener(tavoliAsportoClickHanlder);
            gridTavoli.addView(tavoloLayout);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // The date filter applies only in calendar mode; grid mode asks for every delivery
                // table. A null list returns false and shows the load error.
                tavoli = dbHandler.getTavoliWydelivery(isCheck ? filterItemCalendar : null);
                if (tavoli != null) {
                    //region ESTORE
                    if (isCheck) {
                        // Builds seven day columns on the UI thread from the filter's first day,
                        // parsed as yyyy-MM-dd, or from today if parsing fails. index maps each
                        // column's date string to its position so orders can be dropped into their
                        // delivery day.
                        runOnUiThread(() -> {
                            llfasceOrarie.removeAllViews();
                            llFasceAsportoMain.setVisibility(View.GONE);
                            llFrecceCalendar.setVisibility(View.VISIBLE);
                            llMenuSale.setVisibility(View.VISIBLE);
                            llCalendar.setVisibility(View.VISIBLE);
                            switchStateSala(isCheck);
                            dayViews = new ArrayList<>();
                            SimpleDateFormat sdfInternational = new SimpleDateFormat("yyyy-MM-dd");
                            Date today = null;
                            try {
                                today = sdfInternational.parse(filterItemCalendar.getDaDataConsegna("yyyy-MM-dd"));
                            } catch (ParseException e) {
                                DebugLogger.getInstance().writeException(e);
                                today = Calendar.getInstance().getTime();
                            }
                            Map<String, Integer> index = new HashMap<>();
                            // The width left after dividing by 7 goes to the first column: 1000 px
                            // gives 142 per day and 1000 - 994 = 6 extra, so the first column is
                            // 148 px.
                            int width = llCalendar.getWidth() / 7;
                            int offset = (llCalendar.getWidth() - (width * 7));
                            // the first day also takes the width left over by the division
                            for (int i = 0; i < 7; i++) {
                                int widthTemp = width;
                                if (i == 0)
                                    widthTemp += offset;
                                DayCalendarView dayCalendarView = new DayCalendarView(mContext, DateController.appendsDay(today, i), widthTemp, i);
                                llCalendar.addView(dayCalendarView);
                                dayViews.add(dayCalendarView);
                                index.put(sdfInternational.format(DateController.appendsDay(today, i)), i);
                            }


                            if (tavoli != null) {
                                for (Tavolo pianifica : tavoli) {
                                    // Tables without an order, or with a delivery date outside the
                                    // seven shown days, are skipped.
                                    if (pianifica.getOrdineWydelivery() == null)
                                        continue;
                                    ItemEstoreView itemEStore = new ItemEstoreView(mContext, pianifica.getOrdineWydelivery());
                                    itemEStore.setTag(pianifica);
                                    itemEStore.setOnClickListener(tavoliAsportoClickHanlder);
                                    if (index.get(pianifica.getOrdineWydelivery().getDataConsegna()) == null)
                                        continue;
                                    DayCalendarView dayCalendarView = dayViews.get(index.get(pianifica.getOrdineWydelivery().getDataConsegna()));
                                    if (dayCalendarView != null) {
                                        dayCalendarView.addView(itemEStore);
                                    }
                                }
                            }
                            // Each column redraws once, after all its cards are added.
                            for (DayCalendarView dayCalendarView : dayViews)
                                dayCalendarView.updateView();
                        });
                    }
                    //endregion
                    else {
                        // Grid mode publishes tables one by one, so onProgressUpdate adds each
                        // card on the UI thread.
                        for (Tavolo tav : tavoli) {
                            publishProgress(tav);
                        }
                    }
                    return true;

                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if (pd != null && pd.isShowing())
                    pd.dismiss();
                // The toolbar switches to takeaway/delivery mode even after an error.
                actionBarLoad(false);

                if (!result)
                    MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Si è verificato un errore durante il caricamento dell'asporto. Riprovare.", null);
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
        }
    }
    //endregion

    //region UnisciTavoloWorker
    private class UnisciTavoloWorker extends AsyncTask<Void, Boolean, Boolean> {
        private final Context mContext;
        private CustomProgressDialog pd;


        public UnisciTavoloWorker(Context mActivity) {
            this.mContext = mActivity;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle("Attendere");
            // Uses tavoloSorgente and tavoloDestinazione chosen by the two taps; they are cleared
            // only in onPostExecute.
            pd.setMessage("Unisco il tavolo " + tavoloSorgente.getDescrizione() + " con il tavolo " + tavoloDestinazione.getDescrizione());
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                // Any exception counts as a failed merge.
                return dbHandler.unisciTavoli(tavoloSorgente, tavoloDestinazione);

            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (pd != null && pd.isShowing())
                pd.dismiss();

            // The pending merge is cleared whatever the result; on success the current room
            // reloads to show the joined tables.
            resetFunctionSala();
            if (!result) {
                MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Si è verificato un errore durante l'unione dei due tavoli. Riprovare.", null);
            } else {
                if (backButton.getTag() instanceof Sala) {
                    Sala sala = (Sala) backButton.getTag();
                    new TavoliLoaderWorker(mContext, sala).execute();
                }
                MessageController.generateMessage(mContext, cassiere, DialogType.SUCCESS, "Tavoli uniti correttamente!", null);
            }
        }
    }


    private class SpostaTavoloWorker extends AsyncTask<Void, Boolean, Boolean> {
        private CustomProgressDialog pd;

        /**
         * Printers not handled in the background; they print on the UI thread in onPostExecute.
         */
        private final ArrayList<StpComanda> comandeDCR;
        /**
         * Printer description to failed reply, shown together after the move.
         */
        private final HashMap<String, TermicReplyPacketData> errors;
        private final Context mContext;

        public SpostaTavoloWorker(Context context) {
            this.mContext = context;
            errors = new HashMap<>();
            comandeDCR = new ArrayList<>();
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle("Attendere");
            pd.setMessage("Sposto dal tavolo " + tavoloSorgente.getDescrizione() + " al tavolo " + tavoloDestinazione.getDescrizione());
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {

                ArrayList<StpComanda> printers = new ArrayList<>();

                // Notice printers are collected from the source table before the move, while its
                // movements still belong to it; with notification printing off the list stays
                // empty.
                if (configuration.isStampaNotificaRistorazione()) {
                    //Inizio a cercare tutte le stampanti
                    printers = dbHandler.getStpComande(tavoloSorgente, MovTypeConto.ALL, true);
                }

                // Only a successful move prints notices and carries the description. Background
                // printers are called here and closed, and failures other than status -4 are
                // recorded; the others are queued for onPostExecute.
                if (dbHandler.spostaTavolo(tavoloSorgente, tavoloDestinazione)) {

                    for (StpComanda printer : printers) {
                        if (printer.isStampaOnBackGround()) {
                            TermicPrinterWorker worker = new TermicPrinterWorker(mContext, printer);
                            TermicReplyPacketData packetData = worker.stampaSpostaTavolo(cassiere, tavoloSorgente, tavoloDestinazione);

                            worker.close();

                            //se non ho avuto successo e lo stato non è -4 allora mappo l'errore
                            if (!(packetData.isSuccess()) && (packetData.getStatus() != -4))
                                errors.put(printer.getDescrizione(), packetData);
                        } else {
                            comandeDCR.add(printer);
                        }
                    }

                    // An edited source description follows the move when the destination has one
                    // account; the source description is then reset.
                    if (tavoloSorgente.isEditedDesrizione() && tavoloDestinazione.numConti() == 1) {
                        dbHandler.setDescrzioneTavolo(tavoloDestinazione.getConto(1), tavoloSorgente.getDescrizione());
                    }

                    dbHandler.resetDescTavolo(tavoloSorgente);

                    return true;
                }

            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean isTransfered) {

            //Stampa sulle stampanti non gestite in background
            for (StpComanda printer : comandeDCR) {
                // The queue is filled only after a successful move, so after a failure nothing
                // prints here.
                final TermicPrinterWorker worker = new TermicPrinterWorker(mContext, printer);
                worker.stampaSpostaTavolo(cassiere, tavoloSorgente, tavoloDestinazione);

                worker.close();
            }

            if (pd.isShowing()) {
                pd.dismiss();
            }
            // On failure the current room reloads and the error message resets the operation on
            // close. On success the destination room's price list is compared with the
            // destination's movements; if they differ the user chooses whether to reprice,
            // otherwise the room reloads and the operation resets at once.
            Sala sala_attuale = dbHandler.getSalaById(tavoloDestinazione.getIdSala());
            if (!isTransfered) {

                new TavoliLoaderWorker(mContext, (Sala) backButton.getTag()).execute();
                MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Si è verificato un errore durante lo spostamento del tavolo. Riprovare.", v -> {
                    GestioneSaleActivity.this.resetFunctionSala();
                });

            } else {

                int idListino = sala_attuale.getIdListino();

                PianificazioneListini listino = dbHandler.getPianificazioneCurrent(sala_attuale.getId());

                // A current schedule wins over the room's own list: room list 1 with a schedule on
                // list 3 compares the movements against list 3.
                if (listino != null && sala_attuale.getIdListino() != listino.getIdListino()) {
                    idListino = listino.getIdListino();
                }

                if (dbHandler.checkDifferentListinoMovRisto(tavoloDestinazione.getId(), tavoloDestinazione.getIdSala(), 0, idListino)) {
                    {
                        final int idListinoUpdate = idListino;
                        boolean contain = dbHandler.containsMenuFrazzionamentoTavolo(tavoloDestinazione.getId(), tavoloDestinazione.getIdSala(), 0);

                        ConfirmDialog dialog = new ConfirmDialog(mContext, "Attenzione", "Ricalcolare i prezzi secondo listino di destinazione \n(Listino : " + dbHandler.getListinoById(idListino).getDescrizione() + ")");
                        dialog.setPositiveButton("Si", v -> {
                            dbHandler.updateListinoMovimenti(tavoloDestinazione.getId(), tavoloDestinazione.getIdSala(), 0, idListinoUpdate);
                            if (backButton.getTag() instanceof Sala) {
                                new TavoliLoaderWorker(mContext, (Sala) backButton.getTag()).execute();
                            }
                            MessageController.generateMessage(mContext, cassiere, DialogType.SUCCESS, "Tavolo spostato correttamente!", v1 -> {
                                GestioneSaleActivity.this.resetFunctionSala();
                            });
                        });
                        dialog.setNegativeButton("No", v -> {
                                    if (backButton.getTag() instanceof Sala) {
                                        new TavoliLoaderWorker(mContext, (Sala) backButton.getTag()).execute();
                                    }
                                    MessageController.generateMessage(mContext, cassiere, DialogType.SUCCESS, "Tavolo spostato correttamente!", v1 -> {
                                        GestioneSaleActivity.this.resetFunctionSala();
                                    });
                                }
                        );
                        // The note about Mix products is added only when the destination holds
                        // such items, whose prices are not recalculated.
                        if (contain) {
                            dialog.setInformativa("(*) Per i prodotti Mix il prezzo non verrà ricalcolato");
                        }
                        dialog.show();
                    }
                } else {
                    new TavoliLoaderWorker(mContext, (Sala) backButton.getTag()).execute();
                    resetFunctionSala();
                }
            }
            // Print errors are listed one line per printer in a popup at the bottom, after the
            // move dialogs.
            if (!errors.isEmpty()) {
                StringBuilder builder = new StringBuilder("Errori durante la stampa.\n\nStampante: ");

                for (Map.Entry<String, TermicReplyPacketData> printer : errors.entrySet()) {
                    builder.append(printer.getKey());
                    builder.append(" - ");
                    builder.append(printer.getValue().getErrorMessage());
                    builder.append("\n");
                }

                CustomPopupWindow window = new CustomPopupWindow(mContext, "Attenzione", builder.toString(), 0);
                window.showAtLocation(GestioneSaleActivity.this.getWindow().getDecorView().getRootView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 5, 50);
            }
        }
    }


    private class SvuotaTavoliWorker extends AsyncTask<Void, Boolean, Boolean> {
        private final Sala sala;
        private final Context mContext;
        private CustomProgressDialog pd;

        public SvuotaTavoliWorker(Context context, Sala sala) {
            this.mContext = context;
            this.sala = sala;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(this.mContext);
            pd.setTitle("Attendere");
            pd.setMessage("Operazione in corso ...");
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {

                // Empties each table of the room; a merged table clears its destination and source
                // together and resets both descriptions. Each table then has its open split bill
                // cancelled. A null list returns false.
                ArrayList<Tavolo> tavoli = dbHandler.getTavoliByIdSala(sala.getId(), false);

                if (tavoli != null) {

                    for (Tavolo tavolo : tavoli) {
                        if (tavolo.getIdUnitoDestinatario() == 0) {
                            dbHandler.svuotaTavoloAndSetLibero(tavolo.getId(), tavolo.getIdSala());
                        } else {
                            //tavolo unito: svuoto destinatario e sorgente e ne resetto le descrizioni
                            dbHandler.svuotaTavoloAndSetLiberoUnito(tavolo.getIdUnitoDestinatario(), tavolo.getIdUnitoSorgente(), tavolo.getIdSala());
                            dbHandler.resetDescTavolo(tavolo.getIdUnitoDestinatario());
                            dbHandler.resetDescTavolo(tavolo.getIdUnitoSorgente());
                        }
                        //Annullo il conto se è un conto in romana è aperto

                        dbHandler.deleteOnCompleteContoRomana(tavolo, 0);
                    }
                    return true;
                }
                return false;
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean isOk) {
            if (pd.isShowing()) {
                pd.dismiss();
            }

            // On success any pending function is cleared and the current room reloads.
            if (isOk) {
                FUNCTIONS = 0;
                if (backButton.getTag() instanceof Sala) {
                    Sala _sala = (Sala) backButton.getTag();
                    new TavoliLoaderWorker(mContext, _sala).execute();
                }
            } else {
                MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
            }
        }
    }

    private class AvanzaTurnoWorker extends AsyncTask<Void, Integer, Integer> {
        private final Context mContext;
        private final Tavolo tavolo;
        /**
         * When true, onPostExecute stores the printed turn as advanced.
         */
        private final boolean updateCurrentTurno;
        /**
         * The turn to print, as passed by UpdateActionItemAvanzaTurno, which sends the next turn.
         */
        private final int CurrentTurno;
        private final Sala sala;
        private CustomProgressDialog pd;
        private ArrayList<StpComanda> comandeDCR;
        private HashMap<String, TermicReplyPacketData> errors;

        public AvanzaTurnoWorker(Context context, int turno, boolean updateView, Tavolo tavolo, Sala sala) {
            this.mContext = context;
            this.CurrentTurno = turno;
            this.updateCurrentTurno = updateView;
            this.tavolo = tavolo;
            this.sala = sala;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(this.mContext);
            pd.setTitle("Attendere");
            pd.setMessage("Avanzamento turno " + CurrentTurno + " in corso...");
            pd.show();
        }

        @Override
        protected Integer doInBackground(Void... voids) {

            try {

                TermicReplyPacketData packetData;
                errors = new HashMap<>();
                comandeDCR = new ArrayList<>();

                // Sends the turn to each printer from getStpComande. Printers whose type reports
                // isStampaOnBackGround are queued for onPostExecute with a placeholder reply; the
                // others print here and are closed. Failed replies are kept by printer
                // description.
                ArrayList<StpComanda> printers = dbHandler.getStpComande();

                for (StpComanda stampante : printers) {

                    if (stampante.getTypeStampante().isStampaOnBackGround()) {
                        comandeDCR.add(stampante);
                        packetData = new TermicReplyPacketData(0, "");
                    } else {
                        TermicPrinterWorker worker = new TermicPrinterWorker(mContext, stampante);
                        packetData = worker.stampaTurno(cassiere, tavolo, sala, tavolo.getCurrentConto().getConto(), CurrentTurno, true);
                        worker.close();
                    }

                    if (!packetData.isSuccess()) {
                        errors.put(stampante.getDescrizione(), packetData);
                    }
                }

            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                // Returns -2 after any exception and 0 otherwise; onPostExecute maps the result to
                // a message.
                return -2;
            }

            return 0;

        }

        @Override
        protected void onPostExecute(Integer i) {

            // Queued printers print on the UI thread, and their failures join the same error map.
            for (StpComanda printer : comandeDCR) {
                final TermicPrinterWorker worker = new TermicPrinterWorker(mContext, printer);
                TermicReplyPacketData packetData = worker.stampaTurno(cassiere, tavolo, sala, tavolo.getCurrentConto().getConto(), CurrentTurno, true);

                worker.close();
                if (!packetData.isSuccess()) {
                    errors.put(printer.getDescrizione(), packetData);
                }
            }

            if (pd.isShowing()) {
                pd.dismiss();
            }

            View.OnClickListener listener = v -> {
                new TavoliLoaderWorker(mContext, sala).execute();
            };

            switch (i) {
                case 0:

                    // With updateCurrentTurno the turn is stored as advanced and, when printing by
                    // turn, the account's order is marked printed.
                    if (updateCurrentTurno) {
                        dbHandler.updateAvanzaTurnoByTavoloAndNConto(tavolo, CurrentTurno);

                        if (configuration.getStampaComandaTurni()) {
                            dbHandler.updateStampatoComandaByTavoloAndSala(tavolo.getId(), sala.getId(), tavolo.getCurrentConto().getConto(), true);
                        }
                    }

                    if (!errors.isEmpty()) {
                        StringBuilder innerError = new StringBuilder();

                        for (Map.Entry<String, TermicReplyPacketData> printer : errors.entrySet()) {
                            // Status -4 replies are left out of the message; if every error had
                            // that status the turn is reported as printed.
                            if (printer.getValue().getStatus() == -4) {
                                continue;
                            }
                            innerError.append("Avanza turno stampato correttamente ma si sono verificati i seguenti errori. \n\nStampante: ");
                            innerError.append(printer.getKey());
                            innerError.append(" - ");
                            innerError.append(printer.getValue().getErrorMessage());
                            innerError.append("\n");
                        }
                        if (!innerError.toString().trim().isEmpty()) {
                            MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, innerError.toString().trim(), null);
                        } else {
                            MessageController.generateMessage(mContext, cassiere, DialogType.SUCCESS, "Turno stampato correttamente!", listener);
                        }
                    } else {
                        MessageController.generateMessage(mContext, cassiere, DialogType.SUCCESS, "Turno stampato correttamente!", listener);
                    }
                    break;
                case -1:
                    MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Errore di autenticazione con il Server. Riprovare.", listener);
                    break;
                case -2:
                    MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Si è verificata una eccezione. Riprovare.", listener);
                    break;
                case -3:
                    MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Verificare lo stato della stampante e riprovare.", listener);
                    break;
                case -4:
                    MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Nessuna stampante di comanda configurata. Riprovare.", listener);
                    break;
                case -6:
                    MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
                    break;
                case -14:
                    MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Carta esaurita o Cover aperta.", null);
                    break;
            }
        }


    }

    private class SaleLoaderWorker extends AsyncTask<Void, Sala, Boolean> {
        private CustomProgressDialog pd;
        private final Context mContext;
        private ArrayList<Sala> saleArray;
        /**
         * Position of the last used room in the list, 0 when it is not found.
         */
        private int lastIndex;

        public SaleLoaderWorker(Context mContext) {
            this.mContext = mContext;
            this.lastIndex = 0;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(this.mContext);
            pd.setTitle("Attendere");
            pd.setMessage("Caricamento sale in corso...");
            pd.show();
            // The room list is emptied before the query so repeated loads do not duplicate
            // buttons.
            scrollElencoSale.removeAllViews();
        }

        @Override
        protected void onProgressUpdate(Sala... sala) {
            super.onProgressUpdate(sala);
            SaleButton salaButton = new SaleButton(mContext, sala[0]);
            salaButton.setOnClickListener(saleClickHandler);
            salaButton.setOnLongClickListener(saleLongClickHandler);
            scrollElencoSale.addView(salaButton);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                int i = 0;
                saleArray = dbHandler.getAllSale(true);

                // Example: rooms with ids 3, 7, 9 and ULTIMA_SALA 7 give lastIndex 1; a stored id
                // not in the list leaves 0, the first room.
                int ultimaSalaUsata = (int) Utils.LoadPreferences("ULTIMA_SALA", mContext, "int");
                DebugLogger.getInstance().write("ULTIMA_SALA_USATA", " " + ultimaSalaUsata);
                if (saleArray != null) {

                    for (Sala sala : saleArray) {
                        publishProgress(sala);

                        if (sala.getId() == ultimaSalaUsata) {
                            lastIndex = i;
                        }
                        i++;
                    }
                    return true;
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            if (pd.isShowing()) {
                pd.dismiss();
            }
            if (!success) {
                MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Si è verificato un errore durante il caricamento delle sale. Riprovare.", null);
            } else {
                // Takeaway or delivery mode from preferences is reopened by clicking its button;
                // otherwise the view is cleared and the last room's button is clicked, which loads
                // its tables. An empty list only shows a message.
                boolean ASPORTO_CLICK = (boolean) Utils.LoadPreferences("ASPORTO_CLICK", mContext, "boolean");
                boolean WYDELIVERY_CLICK = (boolean) Utils.LoadPreferences("WYDELIVERY_CLICK", mContext, "boolean");
                if (ASPORTO_CLICK) {
                    asportoButton.performClick();
                } else if (WYDELIVERY_CLICK) {
                    wydeliveryButton.performClick();
                } else {
                    switchStateSala(false);
                    if (!saleArray.isEmpty()) {
                        // seleziona l'ultima sala usata
                        scrollElencoSale.getChildAt(lastIndex).performClick();
                    } else {
                        MessageController.generateMessage(mContext, cassiere, DialogType.INFO, "Nessuna sala presente in archivio", null);
                    }
                }
            }
        }
    }



    //</editor-fold>

    //<editor-fold desc="ASYNC TASK">



    private class AsportoLoaderWorker extends AsyncTask<Void, Tavolo, Boolean> {
        private final Context mContext;
        /**
         * Day remembered in ASPORTO_DATA_CLICK, read at construction; when not empty,
         * onPostExecute opens that day's time slots.
         */
        private final String data;
        private CustomProgressDialog pd;
        private boolean isCheck;
        private int dimension;
        private ArrayList<DayCalendarView> dayViews;
        private ArrayList<Tavolo> tavoli;

        public AsportoLoaderWorker(Context mContext) {
            this.mContext = mContext;
            data = (String) Utils.LoadPreferences("ASPORTO_DATA_CLICK", mContext, "string", "");
            // a previously clicked day reopens its time slots, so the calendar tooltip is skipped
            showedTool = !data.isEmpty() || showedTool;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle("Attendere");
            pd.setMessage("Caricamento asporto in corso...");
            pd.show();

            // Takeaway mode hides the room totals; the info row and closed-table figures follow
            // the same rules as for rooms.
            llTotaliSale.setVisibility(View.GONE);
            llInfoTavoli.setVisibility(cassiere.getFlagShowInfoSale() ? View.VISIBLE : View.GONE);

            if(closTavolo != null)
            {
                txtTotTavChiuso.setText(closTavolo.getTotaleStr());
                txtTotTavResto.setText(closTavolo.getRestoStr());
            }else{
                txtTotTavChiuso.setText("");
                txtTotTavResto.setText("");
            }

            // Calendar or grid is fixed here for this run, from the switch or, before the menu
            // exists, from LAST_CALENDAR.
            isCheck = optionMenu == null ? (boolean) Utils.LoadPreferences("LAST_CALENDAR", mContext, "boolean", false) : optionMenu.findItem(R.id.action_switch).isChecked();
            if(!isCheck){
                switchStateSala(false);
                gridTavoli.setColumnCount(WycashModels.columDelivery());
                dimension = (gridTavoli.getWidth() / gridTavoli.getColumnCount()) - 8;
            }
        }

        @Override
        protected void onProgressUpdate(Tavolo... t) {
            final TavoloLayout tl = new TavoloLayout(mContext,dbHandler, t[0], dimension,configuration.getStampaComandaTurni() ,cassiere.getFlagShowInfoSale());

            if(cassiere.getFlagModificaAsporto())
                tl.setOnClickListener(tavoliAsportoClickHanlder);

            tl.setOnLongClickListener(tavoliAsportoLongClickHandler);
            gridTavoli.addView(tl);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean ret = false;
            try {
                // The date filter applies only in calendar mode; grid mode asks for every
                // takeaway.
                tavoli = dbHandler.getTavoliAsporto(isCheck ? filterItemCalendar : null);

                if(tavoli != null)
                {
                    if(isCheck) {

                        final View.OnClickListener onClick;
                        final ArrayList<FasceAsporto> faceOrarieAsporto = dbHandler.getFaceOrarieAsporto();

                        // Day header taps open the slot page on pro with time slots; otherwise
                        // they open a new takeaway dialog for that day, if the cashier may create
                        // takeaways. When the dialog saved a table and the screen was opened for
                        // CREASPORTO with thisTavolo set, that account is moved into the new
                        // takeaway before it opens.
                        if(ao.isPro() && faceOrarieAsporto != null && !faceOrarieAsporto.isEmpty()){
                            onClick = v -> {
                                final String dataSel = (String) v.getTag();
                                new AsportoLoaderFasceWorker(mContext, dataSel).execute();
                            };
                        }else{
                            onClick = v -> {
                                final String dataSel = (String) v.getTag();
                                if(cassiere.getFlagCreaAsporto()) {
                                    // Day tags hold yyyy-MM-dd, which the dialog takes as it is (as dd/MM/yyyy
                                    // it could be read month first on a month-first device).
                                    final NewOrEditAsportoDialog newAsportoTable = new NewOrEditAsportoDialog(mContext, dataSel, "", cassiere, getSupportFragmentManager());
                                    newAsportoTable.setOnDismissListener(dialog -> {
                                        if (newAsportoTable.isUpdate()) {
                                            if(newAsportoTable.getTavoloAsporto() != null) {
                                                if(createAsporto.equals(CreateAsportoType.CREASPORTO) && thisTavolo != null)
                                                    dbHandler.spostaContoNelTavolo(thisTavolo,newAsportoTable.getTavoloAsporto(),1);

                                                openTavolo(newAsportoTable.getTavoloAsporto());
                                            }
                                        }
                                    });
                                    newAsportoTable.show();
                                }

                            };
                        }

                        runOnUiThread(() -> {
                            llfasceOrarie.removeAllViews();
                            llFasceAsportoMain.setVisibility(View.GONE);
                            llCalendar.setVisibility(View.VISIBLE);
                            llFrecceCalendar.setVisibility(View.VISIBLE);

                            switchStateSala(isCheck);

                            // The week starts at the filter's first day, or today if parsing
                            // fails. weekMap maps each day string to its column, and the first
                            // column takes the width remainder as in the delivery calendar.
                            Date start = Calendar.getInstance().getTime();
                            final SimpleDateFormat sdf = DateController.getInternationalPatternData();
                            dayViews = new ArrayList<>();

                            try {
                                start = sdf.parse(filterItemCalendar.getDaDataConsegna());
                            } catch (ParseException e) {
                                DebugLogger.getInstance().writeException(e);
                            }
                            Map<String, Integer> weekMap = new HashMap<>();

                            int w = llCalendar.getWidth() / 7;
                            int vw = llCalendar.getWidth() - (w * 7);
                            for (int i = 0; i < 7; i++) {
                                final DayCalendarView dcw = new DayCalendarView(mContext, DateController.appendsDay(start, i), w + (i == 0 ? vw : 0), i, onClick);
                                llCalendar.addView(dcw);
                                dayViews.add(dcw);
                                weekMap.put(sdf.format(DateController.appendsDay(start, i)), i);
                            }

                            if(tavoli != null){
                                for(Tavolo t:tavoli){
                                    // Each takeaway goes into the column of its delivery date;
                                    // dates outside the week are left out. Taps open entries only
                                    // for cashiers who may edit takeaways.
                                    final ItemCalendarTavoloView ict = new ItemCalendarTavoloView(mContext, t, dbHandler);
                                    if (cassiere.getFlagModificaAsporto())
                                        ict.setOnClickListener(tavoliAsportoClickHanlder);
                                    ict.setOnLongClickListener(tavoliAsportoLongClickHandler);
                                    DayCalendarView dcw;
                                    if (weekMap.get(t.getDataConsegna()) != null && ((dcw = dayViews.get(weekMap.get(t.getDataConsegna()))) != null))
                                        dcw.addView(ict);
                                }

                                // The add tooltip goes to today's header when today is in the
                                // week, else to the first column, and only once per screen.
                                for (DayCalendarView dcw : dayViews) {
                                    dcw.updateView();

                                    if(!showedTool && dcw.isToday()) {
                                        showedTool = true;
                                        showToolTipAsporto(dcw.getTestata());
                                    }
                                }

                                if(!showedTool){
                                    showToolTipAsporto(dayViews.get(0).getTestata());
                                    showedTool = true;
                                }
                            }
                        });
                    } else {
                        // Grid mode publishes each takeaway for onProgressUpdate.
                        for(final Tavolo t:tavoli)
                            publishProgress(t);
                    }
                    ret = true;
                }

            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
            return ret;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            try {
                if (pd != null && pd.isShowing())
                    pd.dismiss();
                actionBarLoad(false);

                if(!result)
                    MessageController.generateMessage(mContext,DialogType.ERROR,"Si è verificato un errore durante il caricamento dell'asporto. Riprovare.");
                else{

                    // A remembered day reopens its time slots; otherwise a pending creation
                    // request opens a new takeaway dialog for today, moving thisTavolo's account
                    // into it when set.
                    if(!data.isEmpty()){
                        new AsportoLoaderFasceWorker(mContext, data).execute();
                    }else{
                        if(!createAsporto.equals(CreateAsportoType.NIENTE)){
                            final NewOrEditAsportoDialog newAsportoTable = new NewOrEditAsportoDialog(mContext,  DateController.internTodayDate(), "", cassiere, getSupportFragmentManager());
                            newAsportoTable.setOnDismissListener(dialog -> {
                                if(newAsportoTable.isUpdate()){
                                    if(newAsportoTable.getTavoloAsporto() != null){
                                        if(thisTavolo != null)
                                            dbHandler.spostaContoNelTavolo(thisTavolo,newAsportoTable.getTavoloAsporto(),1);
                                        openTavolo(newAsportoTable.getTavoloAsporto());
                                    }
                                }
                            });
                            newAsportoTable.show();
                        }
                    }

                }
            }catch (Exception e){
                DebugLogger.getInstance().writeException(e);
            }
        }
    }

    private class AsportoLoaderFasceWorker extends AsyncTask<Void, Tavolo, Boolean> {
        private final Context mContext;
        private final String data;
        private CustomProgressDialog pd;
        private ArrayList<FasceAsportoView> dayViews;
        private ArrayList<Tavolo> tavoli;
        private ArrayList<Tavolo> tavoliNotFound;

        public AsportoLoaderFasceWorker(Context mContext, String data) {
            this.mContext = mContext;
            this.data = data;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle("Attendere");
            pd.setMessage("Caricamento asporto in corso...");
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean ret = false;
            try {

                // Loads the takeaways of the single day and remembers it in ASPORTO_DATA_CLICK, so
                // a reload or the next takeaway load reopens this page.
                tavoli = dbHandler.getTavoliAsporto(new FilterItemCalendar(data,data));
                Utils.SavePreference("ASPORTO_DATA_CLICK",data,mContext);

                if(tavoli != null){
                    // The day is shown in the device's date pattern, and the creation dialog
                    // receives that form together with the slot's start time.
                    final String dataShow = DateController.traduceDate(data,"yyyy-MM-dd",DateController.getInstance(mContext).getStrCurrPatternData());
                        final ArrayList<FasceAsporto> faceOrarieAsporto = dbHandler.getFaceOrarieAsporto();

                        // A slot tap opens the new takeaway dialog for that day and slot start,
                        // with the same account transfer rule as the calendar.
                        final View.OnClickListener onClickFascia = v -> {
                            final FasceAsporto fa = (FasceAsporto) v.getTag();
                            if(cassiere.getFlagCreaAsporto()) {
                                final NewOrEditAsportoDialog newAsportoTable  = new NewOrEditAsportoDialog(mContext, dataShow,fa.getOraInizio(), cassiere, getSupportFragmentManager());
                                newAsportoTable.setOnDismissListener(dialog -> {
                                    if (newAsportoTable.isUpdate()) {
                                        if (newAsportoTable.getTavoloAsporto() != null) {
                                            if (createAsporto.equals(CreateAsportoType.CREASPORTO) && thisTavolo != null)
                                                dbHandler.spostaContoNelTavolo(thisTavolo, newAsportoTable.getTavoloAsporto(), 1);
                                            openTavolo(newAsportoTable.getTavoloAsporto());
                                        }
                                    }
                                });
                                newAsportoTable.show();
                            }

                        };

                        tavoliNotFound = new ArrayList<>();
                        runOnUiThread(() -> {
                            llfasceOrarie.removeAllViews();

                            // Header: weekday name in upper case, then the date.
                            txtDataFascia.setText(DateController.traduceDate(data,"yyyy-MM-dd","EEEE").toUpperCase()+" - "+dataShow);

                            llFasceAsportoMain.setVisibility(View.VISIBLE);
                            llCalendar.setVisibility(View.GONE);
                            llMenuSale.setVisibility(View.GONE);
                            rlSale.setVisibility(View.GONE);
                            llFrecceCalendar.setVisibility(View.GONE);
                            dayViews = new ArrayList<>();

                            // Slot width is the window width over the slot count clamped between 1
                            // and 8: 1280 px with 5 slots gives 256 px, with 10 slots 160 px; no
                            // slots still divides by 1.
                            int w = getWindow().getDecorView().getWidth() / Math.min(8, Math.max(1, faceOrarieAsporto.size()));
                            int i=0;
                            for(FasceAsporto fs:faceOrarieAsporto) {
                                final FasceAsportoView fsw = new FasceAsportoView(mContext, fs, w, i, onClickFascia);
                                llfasceOrarie.addView(fsw);
                                dayViews.add(fsw);
                                // Each slot first receives the pieces ordered in it for the day,
                                // checked against the configured maximum.
                                fsw.increseInFascia(dbHandler.getPezziTavoloPerFascia(fs,data),configuration.getGestioneMaxOrdinabile());
                                i++;
                            }

                            if(tavoli != null && !faceOrarieAsporto.isEmpty()){
                                // Each takeaway goes into the first slot containing its delivery
                                // date and time, and the labelled continue moves to the next
                                // takeaway. Those matching no slot are collected in
                                // tavoliNotFound.
                                tavoli:for(Tavolo t:tavoli){
                                    final ItemCalendarTavoloView ict = new ItemCalendarTavoloView(mContext, t, dbHandler);
                                    if (cassiere.getFlagModificaAsporto())
                                        ict.setOnClickListener(tavoliAsportoClickHanlder);
                                    ict.setOnLongClickListener(tavoliAsportoLongClickHandler);

                                    for(FasceAsportoView fsv:dayViews){
                                        if(fsv.ordiniIsInFascia(t.getDataoraConsegna())){
                                            fsv.addView(ict);
                                            fsv.increseOrdiniInFascia(configuration.getGestioneMaxOrdinabile());
                                            continue tavoli;
                                        }
                                    }

                                    tavoliNotFound.add(t);
                                }

                                for (FasceAsportoView fsv : dayViews)
                                    fsv.updateView();

                                // Tooltip on the middle slot, capped at index 7: 5 slots give
                                // index 2.
                                if (!showedToolFasce) {
                                    showToolTipAsporto(dayViews.get(Math.min(dayViews.size() / 2, 7)).getTestata());
                                    showedToolFasce = true;
                                }

                                // The error icon appears when some takeaway fits no slot; tapping
                                // it explains why.
                                imgAsportoError.setVisibility(tavoliNotFound.isEmpty() ? View.INVISIBLE : View.VISIBLE);
                            }
                        });
                    ret = true;
                }

            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
            return ret;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            try {
                if (pd != null && pd.isShowing())
                    pd.dismiss();
                actionBarLoad(false);

                // The slot page hides the calendar switch and the date filter, which actionBarLoad
                // may have shown.
                optionMenu.findItem(R.id.action_switch).setVisible(false);
                optionMenu.findItem(R.id.action_filter).setVisible(false);

                if(!result)
                    MessageController.generateMessage(mContext,cassiere,DialogType.ERROR,"Si è verificato un errore durante il caricamento dell'asporto. Riprovare.",null);
            }catch (Exception e){
                DebugLogger.getInstance().writeException(e);
            }
        }
    }

}
