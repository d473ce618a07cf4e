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

/**
 * Screen for managing dining rooms and tables.
 */
public class GestioneSaleActivity extends GenericActivity implements
        NavigationView.OnNavigationItemSelectedListener {
    private NavigationView navigationView;
    private RelativeLayout rlSale;
    private LinearLayout llMainSale;

    private GridLayout gridTavoli;
    private LinearLayout llMenuSale, llTotaliSale, llInfoTavoli;
    private ScrollView scrollProd;
    private LinearLayout scrollElencoSale;
    private SaleButton asportoButton, wydeliveryButton, backButton;
    private LinearLayout llfasceOrarie, llCalendar,llFasceAsportoMain;
    private AppCompatTextView txtTotaleOccupati, txtTotTavResto, txtTotTavChiuso, txtDataFascia, txtNumOccupati, txtTotaleCoperti;
    private CloseTavolo closTavolo;
    private RelativeLayout llRelative;
    private Menu optionMenu;
    private QuickAction quickActionTavolo, functionsQuickAction;
    private ActionItem actionItemAvanzaTurno;
    /**
     * Set to 3 for a pending merge and 5 for a pending move.
     */
    private int FUNCTIONS = 0;
    private Tavolo tavoloSorgente, tavoloDestinazione;
    private int click = 0;
    private boolean isUpdating = false;
    private CreateAsportoType createAsporto;
    private ImageButton imgBackAsporto;

    private boolean showedTool = false;

    private LinearLayout llFrecceCalendar;
    private ImageView btLeftArrowCalendar, btRightArrowCalendar, imgAsportoError;
    private FrameLayout frameCalendar;
    private FilterItemCalendar filterItemCalendar;

    //Flag Per le fasce orarie
    private boolean showedToolFasce = false;

    private int tavoloFilter = -1;

    /**
     * Builds a new QuickAction on every long press, so the items match the cashier's current
     * permissions, the licence and the table's current state. Item ids 1 to 14 must match the
     * switch cases.
     */
    private final View.OnLongClickListener tavoliLongClickHandler = (View v) -> {

        Tavolo tavoloAction=(Tavolo) v.getTag();
        // The room is looked up once per long press and reused by the turn and summary actions.
        Sala salaAssegnata = dbHandler.getSalaById(tavoloAction.getIdSala());

        quickActionTavolo =new QuickAction(this, 1);

        quickActionTavolo.setOnActionItemClickListener((source, pos,actionId) -> {
            switch (actionId) {
                case 1: //CREA TAVOLO

                    // Tables can only be created or edited when at least one active room exists.
                    ArrayList<Sala> saleAct = dbHandler.getAllSale(true);
                    if(saleAct!=null && !saleAct.isEmpty()) {

                        // A Lite licence stops creation once the table limit check fails.
                        if(ao.isLite() && !dbHandler.canCreateTavoliOverMaxLite() ){
                            MessageController.generateLiteMessage(GestioneSaleActivity.this);
                            return;
                        }

                        // The current table count is passed to the dialog for the new table.
                        int CountProgressivo=dbHandler.CountTavoli();
                        NewOrEditTavoloDialog newTable=new NewOrEditTavoloDialog(GestioneSaleActivity.this,CountProgressivo,ao,cassiere);

                        // The rooms are reloaded whenever the dialog closes, whether or not a
                        // table was saved.
                        newTable.setOnDismissListener(dialog -> new SaleLoaderWorker(GestioneSaleActivity.this)
                                .execute());

                        newTable.show();
                    }
                    else{
                        MessageController.generateMessage(GestioneSaleActivity.this,cassiere, DialogType.INFO,"E' necessario configurare almeno una sala per poter generare i tavoli",null);
                    }

                    break;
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
                        // A table is deleted only when it has no movements and thereAreVenbans
                        // finds nothing for its id and room. The list is reloaded only when
                        // deleteTavolo returns 0; any other result shows no message.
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

                    // Turns cannot advance while movements are still waiting to be sent to the
                    // production centres. With more than one turn, current equal to max means
                    // every turn has already been advanced.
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

                    // A joined table (destination id not 0) or one with no movements cannot be
                    // moved. Otherwise FUNCTIONS 5, the source table and click 2 hold the pending
                    // move until a destination table is picked.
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

                    // FUNCTIONS is set before the checks, so every rejection branch calls
                    // resetFunctionSala when its message is closed, clearing the pending merge.
                    FUNCTIONS = 3;
                    if (tavoloAction.getIdUnitoSorgente() == 0 && tavoloAction.getIdUnitoDestinatario() == 0) {
                        tavoloSorgente = tavoloAction;
                        // stato 2: tavolo in fase di preconto
                        if (tavoloSorgente.getStatoTavolo() == 2) {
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
                    CustomOperationDialog customDialog = new CustomOperationDialog(GestioneSaleActivity.this,"Descrizione temporanea tavolo","Inserire una descrizione temporanea.");
                    AppCompatEditText editdesc=new AppCompatEditText(GestioneSaleActivity.this);
                    // The description is one line of at most 32 characters.
                    editdesc.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
                    editdesc.setSingleLine(true);
                    customDialog.addView(new ItemView(editdesc));
                    customDialog.setNegativeButton(null);
                    customDialog.setPositiveButton("Conferma",(view)->{
                            if(!editdesc.getText().toString().isEmpty()) {
                                // The text is trimmed and saved on account 1. After that, only the
                                // tables of this table's room are reloaded.
                                dbHandler.setDescrzioneTavolo(tavoloAction.getConto(1), editdesc.getText().toString().trim());

                                Sala sala = dbHandler.getSalaById(tavoloAction.getIdSala());
                                TavoliLoaderWorker task = new TavoliLoaderWorker(GestioneSaleActivity.this, sala);
                                task.execute();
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

        // The order of the addActionItem calls sets the order of the items in the menu. Each item
        // is shown only if the cashier has its flag.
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
        // Ticket printing is offered only on Pro, for a single account with movements not yet
        // sent.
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
        // Info is always offered, whatever the permissions.
        ActionItem infoTavolo = new ActionItem(10, "Info tavolo", getResources().getDrawable(R.drawable.ic_tavolo_info,null));
        quickActionTavolo.addActionItem(infoTavolo);

        // These items appear only for a table with exactly one account. A split table gets none of
        // them.
        if(tavoloAction.numConti()==1) {

            if (cassiere.getFlagPrenotaTavolo()) {
                ActionItem prenota = new ActionItem(5, "Prenota tavolo", getResources().getDrawable(R.drawable.ic_prenota, null));
                quickActionTavolo.addActionItem(prenota);
            }
            // A pre-bill needs a configured pre-bill model and at least one movement on the table.
            if(configuration.getModelloPreconto().isConfigured() && dbHandler.containMovimentiTavolo(tavoloAction.getId(),tavoloAction.getIdSala())) {
                ActionItem preconto = new ActionItem(12, "Stampa preconto", getResources().getDrawable(R.drawable.ic_comanda, null));
                quickActionTavolo.addActionItem(preconto);
            }

            ActionItem descTavolo = new ActionItem(11, "Descrizione temporanea", getResources().getDrawable(R.drawable.ic_edit_n, null));
            quickActionTavolo.addActionItem(descTavolo);

            // The summary needs Pro, a configured management model and a table state other than 0.
            if(ao.isPro() && configuration.getModelloGestionale().isConfigured() && tavoloAction.getStatoTavolo() != 0) {
                ActionItem printRis = new ActionItem(14, "Stampa resoconto tavolo", getResources().getDrawable(R.drawable.ic_comanda, null));
                quickActionTavolo.addActionItem(printRis);
            }
            // The turn item is offered only when the cashier manages turns and order tickets are
            // not printed per turn. UpdateActionItemAvanzaTurno runs after the item is added
            // because it works on actionItemAvanzaTurno.
            if(cassiere.getFlagGestioneTurni() && !configuration.getStampaComandaTurni()) {
                actionItemAvanzaTurno = new ActionItem(7, "Avanza turno", getResources().getDrawable(R.drawable.ic_turni, null));
                quickActionTavolo.addActionItem(actionItemAvanzaTurno);
                UpdateActionItemAvanzaTurno(false, tavoloAction, salaAssegnata);
            }
        }

        quickActionTavolo.show(v);

        // Returning false leaves the long press unconsumed, so Android can still run the view's
        // click listener when the finger is lifted.
        return false;
    };


    /**
     * Opens the tapped takeaway table and closes this screen, so Back does not return here.
     */
    private final View.OnClickListener tavoliAsportoClickHanlder = (View view)-> {

        Tavolo tavoloScelto = (Tavolo) view.getTag();

        Intent item = createIntent(TavoloActivity.class, tavoloScelto);
        startActivity(item);
        finish();
    };

}
