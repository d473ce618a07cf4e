package it.obvedor.wycash.activities;

import android.view.Menu;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import it.brasabex.guielementlibrary.CalculatorView;
import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.utilslibrary.Precision;
import it.obvedor.wycash.adapters.ToolFunctionAdapter;
import it.obvedor.wycash.adapters.movristo.RowRistoCustomAdapter;
import it.obvedor.wycash.adapters.tavolo.AdapterCategoryChild;
import it.obvedor.wycash.adapters.tavolo.AdapterProducts;
import it.obvedor.wycash.controllers.FileManagerController;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.CommentiDialog;
import it.obvedor.wycash.dialogs.EditRowMovimentoDialog;
import it.obvedor.wycash.dialogs.ProgressDialogCassetto;
import it.obvedor.wycash.dialogs.SpostaTurnoDialog;
import it.obvedor.wycash.dialogs.VariantiDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomDialog;
import it.obvedor.wycash.dialogs.custom.CustomPopupWindow;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.dialogs.menu.MenuComposizioneGuidataDialog;
import it.obvedor.wycash.dialogs.menu.MenuFrazioneDialog;
import it.obvedor.wycash.dialogs.tavolo.ContoDialog;
import it.obvedor.wycash.dialogs.tavolo.PaymentsDialog;
import it.obvedor.wycash.eletronicpayment.ElectronicPaymentStructure;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.MenuType;
import it.obvedor.wycash.evalue.RowFunction;
import it.obvedor.wycash.interfaces.drawer.IDrawerInterface;
import it.obvedor.wycash.interfaces.tavolo.ITavolo;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.Acconto;
import it.obvedor.wycash.models.ManualRefund;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.PianificazioneListini;
import it.obvedor.wycash.models.TastoFunzione;
import it.obvedor.wycash.models.cards.PayedCardBasic;
import it.obvedor.wycash.models.cards.fidelity.Fidelity;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.models.drawer.AbstractDrawerConfiguration;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.order.OrdineWydelivery;
import it.obvedor.wycash.models.products.Barcode;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.menu.ItemListaMenuComposizione;
import it.obvedor.wycash.models.products.productfiltres.GetById;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.utils.TreeNode;
import java.util.HashMap;

/**
 * Table screen. It shows the table's rows, totals, categories and products, and handles the row
 * quick actions defined below.
 */
public class TavoloActivity extends GenericActivity implements NavigationView.OnNavigationItemSelectedListener , ITavolo {
    private AppCompatTextView importo_totale;
    private AppCompatTextView desc_totale;
    private RecyclerView listview;
    private RowRistoCustomAdapter rowCustomAdapter;
    private RecyclerView categoryLoader;
    private RecyclerView productsLayout;
    private LinearLayout categoryHistory;
    private CalculatorView calculatorView;
    private ImageButton printComanda;
    private AdapterCategoryChild adapterCategory;
    private AdapterProducts adapterProducts;
    private AppCompatEditText barcodeListener;
    private ImageButton multButton;
    private AppCompatTextView txtQty;
    private AppCompatTextView digits;
    private AppCompatTextView txtCassiere;
    private AppCompatTextView txtTavolo;
    private AppCompatTextView txtListino;
    private AppCompatTextView txtData;
    private AppCompatTextView txtTurno;
    private ImageView statusCassa;
    private ImageButton btHideList;
    private CardView llListRisto;
    private LinearLayout llTastiera;
    private ViewStub includeTastieraBanco;
    private Sala thisSala;
    private AppCompatTextView txtConto;
    private AppCompatButton btContanti;
    private AppCompatButton btContanti2;
    private AppCompatButton btCarte;
    private AppCompatButton btCarte2;
    private AppCompatButton btSubTotal;
    private AppCompatButton btSubTotal2;
    private AppCompatButton btDividi;
    private AppCompatButton btDividi2;
    private AppCompatButton copertoButton;
    private CustomDialog customPowerSupplyDialog;
    private boolean setDefaultListino;
    private int idBaseListino, idListino;
    private double qty;
    private double price;
    private PianificazioneListini pianificazioneActive;
    private QuickAction quickActionMovimenti;

    private ToolFunctionAdapter toolAdapter;
    private AbstractDrawerConfiguration drawerConfiguration;

    private int nTurno;

    /**
     * Each quick action works on the row currently selected in the adapter. All branches except
     * CUT and PASTE read that row directly, so a row must be selected before the quick action
     * opens.
     */
    private final QuickAction.OnActionItemClickListener quickActionClickListener = (quickAction, la_locked_idx, tool_idx) -> {
        MovimentoRisto rigoSelezionato = rowCustomAdapter.getMovimentoSelect();
        // The clicked tool index chooses the operation, and the locked index is not used.
        RowFunction rowFunction = RowFunction.getFunctionBy(tool_idx);
        switch (rowFunction) {
            case TURNO_L:
                // click su -
                MainLogger.getInstance(TavoloActivity.this).writeLog(cassiere, "CLICCATO TASTO TURNO -");

                int turno = rigoSelezionato.getnTurno();
                // A turn never drops below 1. Pressing minus on a row already in turn 1 changes
                // nothing, but the total is still recomputed.
                if (turno > 1) {
                    turno -= 1;
                    rigoSelezionato.setnTurno(turno);
                    // The list is refreshed and the turns reordered only when the turn update
                    // succeeds. The row object has already been changed in memory before the
                    // write.
                    if (dbHandler.updateTurnoMovimentoRisto(rigoSelezionato)) {
                        UpdateActionItemAvanzaTurno(false);
                        dbHandler.ordinaTurni(thisTavolo);
                        updateMovimentiAfterInsert(rigoSelezionato);
                        // nTurno is read back from the database after ordinaTurni, not taken from
                        // the row, so it holds the highest turn of the table once the turns are
                        // reordered.
                        nTurno = dbHandler.getMaxTurnoByTavoloAndSalaAndNConto(thisTavolo);
                    }
                }

                updateTotalImport();

                return;
            case TURNO_P:
                // click su +
                MainLogger.getInstance(TavoloActivity.this).writeLog(cassiere, "CLICCATO TASTO TURNO +");

                // The nTurno field is reused here. It first holds the selected row's turn plus
                // one, so turn 2 becomes 3, and there is no upper limit. If the database write
                // fails, it keeps that value instead of the recomputed maximum.
                nTurno = rigoSelezionato.getnTurno();
                nTurno += 1;
                rigoSelezionato.setnTurno(nTurno);

                if (dbHandler.updateTurnoMovimentoRisto(rigoSelezionato)) {
                    UpdateActionItemAvanzaTurno(false);
                    dbHandler.ordinaTurni(thisTavolo);
                    updateMovimentiAfterInsert(rigoSelezionato);
                    nTurno = dbHandler.getMaxTurnoByTavoloAndSalaAndNConto(thisTavolo);
                }
                return;
            case MOVE_TURNO:
                MainLogger.getInstance(TavoloActivity.this).writeLog(cassiere, "CLICCATO TASTO SPOSTA TURNO");
                SpostaTurnoDialog spostaTurnoDialog = new SpostaTurnoDialog(TavoloActivity.this);
                spostaTurnoDialog.setOnDismissListener(dialog -> {


                    // A null item means the dialog was closed without choosing a turn, so no row
                    // is touched.
                    if (spostaTurnoDialog.getSpostaTurnoItem() != null) {

                        int lastTurno = spostaTurnoDialog.getSpostaTurnoItem().getSelectedTurno();
                        // nTurno only moves up here, so it is never lower than the turn just
                        // chosen, even before it is read back from the database.
                        if (lastTurno > nTurno) {
                            nTurno = lastTurno;
                        }
                        // With the sliding option, every row of another type than "O" or "SRV" in
                        // the target turn or later moves up one turn, each written on its own. For
                        // example, with target 2, rows in turns 1, 2 and 3 become 1, 3 and 4. The
                        // selected row is then set to exactly lastTurno.
                        if (spostaTurnoDialog.getSpostaTurnoItem().isSpostaSlitta()) {
                            for (MovimentoRisto mr : rowCustomAdapter.getItems()) {
                                if (!mr.getTipo().equalsIgnoreCase("O") && !mr.getTipo().equalsIgnoreCase("SRV") && mr.getnTurno() >= lastTurno) {
                                    mr.setnTurno(mr.getnTurno() + 1);
                                    dbHandler.updateTurnoMovimentoRisto(mr);
                                }
                            }
                        }

                        rigoSelezionato.setnTurno(lastTurno);
                        if (dbHandler.updateTurnoMovimentoRisto(rigoSelezionato)) {
                            UpdateActionItemAvanzaTurno(false);
                            dbHandler.ordinaTurni(thisTavolo);
                            updateMovimentiAfterInsert(rigoSelezionato);
                            nTurno = dbHandler.getMaxTurnoByTavoloAndSalaAndNConto(thisTavolo);
                        }
                    }


                });
                spostaTurnoDialog.show();

                return;
            case COMMENT:
                MainLogger.getInstance(TavoloActivity.this).writeLog(cassiere, "CLICCATO TASTO + COMMENTO");

                CommentiDialog commentsDialog = new CommentiDialog(TavoloActivity.this, cassiere, rigoSelezionato);
                commentsDialog.setOnDismissListener(dialog -> updateMovimentiAfterInsert(rigoSelezionato));
                commentsDialog.show();
                return;
            case EDIT:
                // Returns (type "RE") and the "DL 50-2017" rounding row cannot be edited. They are
                // rejected before anything is logged or loaded.
                if (rigoSelezionato.getTipo().equalsIgnoreCase("RE")) {
                    MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.INFO, "Impossibile modificare il reso", v -> barcodeRequestFocus());
                    return;
                }

                if (rigoSelezionato.getDescrizioneProdotto().contains("DL 50-2017")) {
                    MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.INFO, "Impossibile modificare l'arrotondamento dl 50-2017", v -> barcodeRequestFocus());
                    return;
                }

                MainLogger.getInstance(TavoloActivity.this).writeLog(cassiere, "CLICCATO TASTO MODIFICA RIGA " + rigoSelezionato.getDescrizioneProdotto());

                if (rigoSelezionato.getTipo().equalsIgnoreCase("ME")) {

                    Prodotto prodottoMenu = dbHandler.getProduct(new GetById(rigoSelezionato.getIdProdotto()));
                    if (prodottoMenu != null) {
                        // tipoMenu is used as an index into MenuType.values(). A value outside
                        // that range throws ArrayIndexOutOfBoundsException.
                        switch (MenuType.values()[prodottoMenu.getTipoMenu()]) {
                            case GUIDATO:
                            case GUIDATOQTY:
                            case ALLYCANEAT:
                                // composizione del menu a partire dalle righe salvate
                                ItemListaMenuComposizione itemListaMenuComposizione = new ItemListaMenuComposizione((int) rigoSelezionato.getQty(), prodottoMenu.getId(),
                                        rigoSelezionato.getPrezzoScontato(), MenuType.values()[prodottoMenu.getTipoMenu()], rigoSelezionato.getnTurno());
                                itemListaMenuComposizione.setProdotti(dbHandler.getMenuItemsRow(rigoSelezionato));
                                // A null adapter means the saved menu rows could not be turned
                                // into a composition, so the dialog is not opened.
                                if (itemListaMenuComposizione.getAdapterMenu() != null) {
                                    MenuComposizioneGuidataDialog menuDialog = new MenuComposizioneGuidataDialog(TavoloActivity.this, prodottoMenu, cassiere, itemListaMenuComposizione);
                                    menuDialog.setOnDismissListener(dialog -> {
                                        if (menuDialog.hasChanges()) {
                                            // The line total is recomputed only when the quantity
                                            // changed, as quantity times discounted price rounded
                                            // to 2 decimals. For example, 3 × 7.50 gives 22.50.
                                            if (rigoSelezionato.getQty() != menuDialog.getItemListaMenuComposizione().getQty()) {
                                                rigoSelezionato.setQty(menuDialog.getItemListaMenuComposizione().getQty());
                                                rigoSelezionato.setTotale(Precision.round(menuDialog.getItemListaMenuComposizione().getQty() * rigoSelezionato.getPrezzoScontato(), 2, 4));
                                                dbHandler.updateMovimentoRistoById(rigoSelezionato);
                                            }
                                            //rigo padre
                                            dbHandler.updateMovimentoRistoById(rigoSelezionato, false);

                                            rigoSelezionato.setnTurno(itemListaMenuComposizione.checkTurno());

                                            dbHandler.updateTurnoMovimentoRisto(rigoSelezionato, false);

                                            // The child rows are rewritten after the parent row
                                            // and its turn have been saved.
                                            aggiornaRigheMenu(menuDialog.getItemListaMenuComposizione(), prodottoMenu, rigoSelezionato);

                                        }

                                    });
                                    menuDialog.show();
                                } else {
                                    //errore menu
                                    showErrorDialogAndBarcodeFocus("Inserito menu errore lettura menu");
                                }
                                return;
                            // A fraction menu reloads the whole list without reselecting a row.
                            case FRAZIONE:
                                MenuFrazioneDialog menuFrazioneDialog = new MenuFrazioneDialog(TavoloActivity.this, rigoSelezionato, cassiere, configuration);
                                menuFrazioneDialog.setOnDismissListener(dialog -> {
                                    if (menuFrazioneDialog.isUpdate()) {
                                        updateMovimentiAfterInsert();
                                    }
                                });
                                menuFrazioneDialog.show();

                                return;
                            // Other menu types fall through to the ordinary row edit dialog below.
                            default:
                                break;
                        }
                    } else {
                        //errore menu
                        showErrorDialogAndBarcodeFocus("Inserito menu prodotto non trovato");
                        // A menu row whose product is no longer found cannot be edited at all.
                        return;
                    }
                }

                // Cover ("O") and service ("SRV") rows open the edit dialog with a different set
                // of flags from ordinary rows.
                boolean isServizioOCoperto = (rigoSelezionato.getTipo().equalsIgnoreCase("O") || rigoSelezionato.getTipo().equalsIgnoreCase("SRV"));
                EditRowMovimentoDialog edtRowMovDial;
                if (isServizioOCoperto)
                    edtRowMovDial = new EditRowMovimentoDialog(TavoloActivity.this, cassiere, rigoSelezionato, false, true);
                else
                    edtRowMovDial = new EditRowMovimentoDialog(TavoloActivity.this, cassiere, rigoSelezionato);

                edtRowMovDial.setOnDismissListener(dialog -> {
                    if (edtRowMovDial.isEdited()) {
                        updateMovimentiAfterInsert(rigoSelezionato);
                    }
                    barcodeRequestFocus();
                });
                edtRowMovDial.show();
                return;
            case TRANSMIT:
                final MovimentoRisto rigoSelezionatoStatic = rigoSelezionato;

                ConfirmDialog confirmDialog = new ConfirmDialog(TavoloActivity.this, "Trasmetti rigo", "Contrassegnare come trasmesso il rigo selezionato ?");
                confirmDialog.setPositiveButton("Si", v -> {
                    // The row is flagged as printed before the write, and the list is refreshed
                    // only when the write succeeds.
                    rigoSelezionatoStatic.setStampato(1);
                    if (dbHandler.updateStampatoMovimentoRisto(rigoSelezionatoStatic)) {
                        updateMovimentiAfterInsert(rigoSelezionatoStatic);
                    }
                });
                confirmDialog.setNegativeButton("No", null);
                confirmDialog.show();
                return;
            case VARIANT:
                MainLogger.getInstance(TavoloActivity.this).writeLog(cassiere, "CLICCATO TASTO VARIANTE");
                VariantiDialog variantiDialog = new VariantiDialog(TavoloActivity.this, rigoSelezionato, cassiere);
                variantiDialog.setOnDismissListener(dialog -> {

                    if (variantiDialog.isInserted()) {
                        updateMovimentiAfterInsert(variantiDialog.getSelectedVenbanRow());
                    }
                    barcodeRequestFocus();
                });
                variantiDialog.show();
                return;
            case DISCOUNT:
                //click su %
                MainLogger.getInstance(TavoloActivity.this).writeLog(cassiere, "CLICCATO TASTO % RIGO");

                scontoPercetualeRigoByDigit();
                return;
            case DELETE:
                //click su cancella
                deleteMovimento(rigoSelezionato);
                return;
            case CUT:
                // Cut only records the clicked position in the adapter. Nothing is written until
                // PASTE.
                rowCustomAdapter.setSelectedToCopy(rowCustomAdapter.getItemClicked());
                return;
            case PASTE:
                // A negative copy index means CUT was never used, so there is nothing to move.
                if (rowCustomAdapter == null || rowCustomAdapter.getSelectedCopy() < 0) {
                    MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.ERROR, "Nessun prodotto selezionato", v -> barcodeRequestFocus());
                } else {
                    MovimentoRisto toSave = rowCustomAdapter.getItemCopied();
                    // Paste does not duplicate the row. It only moves the cut row into the
                    // selected row's turn and then reloads and reorders.
                    toSave.setnTurno(rigoSelezionato.getnTurno());

                    if (dbHandler.updateTurnoMovimentoRisto(toSave)) {
                        dbHandler.ordinaTurni(thisTavolo);
                        updateMovimentiAfterInsert();
                        nTurno = dbHandler.getMaxTurnoByTavoloAndSalaAndNConto(thisTavolo);
                    }
                }
                return;
            // true asks editQtyMov for a decrease and false for an increase.
            case QTY_L:
                //click su -
                editQtyMov(rigoSelezionato, true);

                return;
            case QTY_P:
                //click su +
                editQtyMov(rigoSelezionato, false);

                return;
            // Any RowFunction without a case here only shows an error, and the row is left
            // unchanged.
            default:
                MessageController.generateMessage(getMContext(), cassiere, DialogType.ERROR, "Funzione non supportata", v -> barcodeRequestFocus());
                break;

        }
    };

    private final Object adapterSync = new Object();

    private CustomProgressDialog progressPos;

    private ImageButton btTastiera;
    private ImageButton btShowList;
    private LinearLayout linerOnePayment;
    private RecyclerView toolbarReclycler;
    private ModelPrinter modelloEcr;
    private AppCompatButton cancelButton;

    private QuickAction functionQuickAction;

    private double inventarioPrimaDellaVendita = -1;
    private double totalVendita = 0;
    private boolean reloadTotale = false, reso = false, controlloPrezziIsActive = false, lockProdotti = false, gloryCheckStampato = false, aggTabacchiOpen = false;

    private PayedCardBasic cardBasicInserted = null;

    private Barcode barcode;

    private ProgressDialogCassetto progressDialogCassetto = null;

    private OrdineWydelivery selectedOrdineWydelivery = null;
    private ManualRefund manualRefund = null;

    private HashMap<String, ElectronicPaymentStructure> electronicPaymentsPaid;

    private CustomPopupWindow customPopupWaitingResto = null;
    private TreeNode<Categoria> lastCatLoaded = null;

    private PaymentsDialog paymentsDialog = null;

    private boolean tavoloIsLoad;
    private Fidelity fidelityCard;

    private boolean cassaSpenta;

    private CustomPopupWindow popUpQr;

    private FileManagerController fileManagerController;

    private boolean accontoInConsegna;
    private Acconto acconto;

    private ContoDialog contoDialog;
    private TreeNode<MovimentoRisto> copyOfMovimentiRisto;
    private boolean operationChangeActive;

    /**
     * Closing any quick action puts focus back on the barcode field so scanning can continue.
     */
    final QuickAction.OnDismissListener quickActionOnDismiss = () -> barcodeRequestFocus();

    private Menu optionMenu;

    /**
     * Only views tagged with a TastoFunzione.Operazione run an operation. Other tags and untagged
     * views are ignored.
     */
    final View.OnClickListener actionClickHandler = v -> {
        if (v.getTag() instanceof TastoFunzione.Operazione) {
            TastoFunzione.Operazione operation = (TastoFunzione.Operazione) v.getTag();
            doTastoFuzioneOperation(operation);
        }

    };

    private TreeNode<Categoria> categorie;
    /**
     * Errors and cancellations from this drawer operation are only shown as messages, with no
     * cashier and no follow-up action.
     */
    private final IDrawerInterface.InventoryDrawerOperation startInsertWithoutSave = new IDrawerInterface.InventoryDrawerOperation() {
        @Override
        public void ErrorComunication(String error, boolean withInvertedFunction, CustomProgressDialog customProgressDialog) {
            MessageController.generateMessage(TavoloActivity.this, null, DialogType.ERROR, error, null);
        }

        @Override
        public void CancelComunication(String msg) {
            MessageController.generateMessage(TavoloActivity.this, null, DialogType.INFO, msg, null);
        }

        // Completion does nothing, and the receipt value is discarded.
        @Override
        public void CompleteComunicatoin(double receipt) {

        }
    };

}
