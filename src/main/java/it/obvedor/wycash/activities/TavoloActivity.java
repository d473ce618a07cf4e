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
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.anagrafica.NewOrEditProductActivity;
import it.obvedor.wycash.controllers.CassettoController;
import it.obvedor.wycash.dialogs.AggiungiQtyDialog;
import it.obvedor.wycash.dialogs.ConfProdottiPreferitiDialog;
import it.obvedor.wycash.dialogs.CreaModificaScortaDialog;
import it.obvedor.wycash.dialogs.PulsantiProdottiOrdinamentoDialog;
import it.obvedor.wycash.dialogs.anagrafica.NewOrEditCategorieDialog;
import it.obvedor.wycash.dialogs.custom.MultiSelectionCustomDialog;
import it.obvedor.wycash.evalue.WyPlateform;
import it.obvedor.wycash.models.Scorta;
import java.util.ArrayList;
import android.os.AsyncTask;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.library.printerlibrary.olivetti.models.OlivettiWSResponse;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.controllers.DisplayController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.evalue.OperationTavolo;
import it.obvedor.wycash.evalue.RicercaMovimentoType;
import it.obvedor.wycash.interfaces.IOperation;
import it.obvedor.wycash.interfaces.stampe.IOperationFiscal;
import it.obvedor.wycash.interfaces.stampe.IStampaScontrinoResult;
import it.obvedor.wycash.models.filter.FilterRapportoFinanziario;
import it.obvedor.wycash.models.stampa.ItemStampaFiscale;
import it.obvedor.wycash.models.vendita.ItemDigitalVenban;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.utils.Parameters;
import it.obvedor.wycash.workers.printer.olivetti.OlivettiWSPaperEndWorker;
import it.obvedor.wycash.workers.printer.tavolo.generics.CommandToFiscal;
import it.obvedor.wycash.workers.printer.tavolo.generics.OperationAfterPrinterWorker;
import it.obvedor.wycash.workers.rpfinanziario.PrintRapportoFinWorker;
import it.obvedor.wycash.workers.rpfinanziario.StatWorker;
import java.util.Locale;
import java.util.stream.IntStream;
import android.os.Bundle;
import android.view.KeyEvent;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import it.obvedor.wycash.controllers.CheckClick;
import it.obvedor.wycash.dialogs.CheckAPesoProductDialog;
import it.obvedor.wycash.models.cards.gift.GiftCard;
import it.obvedor.wycash.models.risto.Conto;
import java.math.BigDecimal;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MenuItem;
import it.obvedor.wycash.controllers.AnimationController;
import it.obvedor.wycash.dialogs.estore.OrdiniWydeliveryDialog;
import it.obvedor.wycash.dialogs.tavolo.ContoRomanaDialog;
import it.obvedor.wycash.evalue.MovTypeConto;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;
import it.obvedor.wycash.models.risto.Tavolo;
import androidx.recyclerview.widget.DividerItemDecoration;
import it.obvedor.wycash.adapters.movristo.RistoDecorationTurno;
import it.obvedor.wycash.evalue.VenTypeAcconto;
import it.obvedor.wycash.interfaces.stampe.IStampaComanda;
import it.obvedor.wycash.models.StpComanda;
import it.obvedor.wycash.models.stampa.ItemStampaComanda;
import it.obvedor.wycash.models.stampa.ItemStampaPreconto;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.workers.printer.StampaMovimentoGestionaleWorker;
import it.obvedor.wycash.workers.printer.tavolo.comande.PrintComandaWorker;
import it.obvedor.wycash.workers.printer.tavolo.display.WriteOnAxonExternalDisplayWorker;
import it.brasabex.library.printerlibrary.axon.service.ServiceCommunication;
import it.obvedor.wycash.controllers.ComandeController;
import it.obvedor.wycash.controllers.SoftPosController;
import it.obvedor.wycash.evalue.AccontoStato;
import it.obvedor.wycash.loggers.FabrickLogger;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.workers.UpdateInConsegnaOrdineWydeliveryWorker;
import it.obvedor.wycash.workers.printer.StampaAccontoWorker;
import android.widget.Toast;
import it.obvedor.wycash.dialogs.ChooseFidelityPremioDialog;
import it.obvedor.wycash.evalue.RichiestaOpType;
import it.obvedor.wycash.models.cards.fidelity.FidelityPremio;
import it.obvedor.wycash.workers.banco.EditPietanzaWorker;
import android.widget.PopupWindow;
import it.obvedor.wycash.dialogs.card.GenerateFormatCardDialog;
import it.obvedor.wycash.models.AliquotaIva;
import it.obvedor.wycash.models.drawer.GloryConfiguration;
import it.obvedor.wycash.workers.banco.AvanzaTurnoWorker;
import it.obvedor.wycash.workers.drawer.StampaErroreInventario;
import it.obvedor.wycash.workers.printer.tavolo.generics.PrinterPayedCardWorker;
import org.apache.commons.lang3.StringUtils;
import java.util.List;
import android.view.WindowManager;
import it.obvedor.wycash.dialogs.LegendaImageDialog;
import it.obvedor.wycash.dialogs.ListiniDialog;
import it.obvedor.wycash.dialogs.ManualRefundDialog;
import it.obvedor.wycash.dialogs.MovimentiGestionaleDialog;
import it.obvedor.wycash.dialogs.NewOrEditAccontoDialog;
import it.obvedor.wycash.dialogs.PulsantiScontiShowDialog;
import it.obvedor.wycash.dialogs.RefundDialog;
import it.obvedor.wycash.dialogs.RichiamaContoDialog;
import it.obvedor.wycash.dialogs.SpostaContoTavoloDialog;
import it.obvedor.wycash.dialogs.StpCRistampaDialog;
import it.obvedor.wycash.dialogs.TurniDialog;
import it.obvedor.wycash.dialogs.acconto.AccontoVisualizzaDialog;
import it.obvedor.wycash.dialogs.choose.ChooseOpDialog;
import it.obvedor.wycash.evalue.AccontoType;
import it.obvedor.wycash.evalue.ChooseOp;
import it.obvedor.wycash.models.vendita.VenbanRow;
import it.obvedor.wycash.workers.SyncProductsPlateFormWorker;
import it.obvedor.wycash.workers.banco.AnnullaContiWorker;
import it.obvedor.wycash.controllers.DesignController;
import it.obvedor.wycash.evalue.ConfColori;
import it.obvedor.wycash.models.cf.ConfigurazioneColori;
import it.obvedor.wycash.models.order.OrdineBodyWydelivery;
import it.obvedor.wycash.models.order.OrdineVarianteWydelivery;
import it.obvedor.wycash.workers.BarcodeBilanceWorker;
import it.obvedor.wycash.workers.banco.AnnullaComandaWorker;
import androidx.core.view.GravityCompat;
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
import it.obvedor.wycash.dialogs.FidelityInfoTavoloDialog;
import it.obvedor.wycash.dialogs.ImportaTariffarioTabacchiDialog;
import it.obvedor.wycash.dialogs.SearchProductsDialog;
import it.obvedor.wycash.dialogs.SvuotaTabelleDialog;
import it.obvedor.wycash.dialogs.backup.ChoseBackupDatiDialog;
import it.obvedor.wycash.dialogs.card.FidelityCardDialog;
import it.obvedor.wycash.dialogs.licence.LicenceDialog;
import it.obvedor.wycash.evalue.StatisticaType;
import it.obvedor.wycash.workers.licence.CheckUrlLicenceWorker;
import it.obvedor.wycash.dialogs.PrecontoDialog;
import it.obvedor.wycash.dialogs.ShowErrorServiceDialog;
import it.obvedor.wycash.dialogs.ShowFunctionsCardDialog;
import it.obvedor.wycash.dialogs.fiscal.CashRegisterFunctionsDialog;
import it.obvedor.wycash.evalue.CreateAsportoType;
import it.obvedor.wycash.evalue.FunctionDrawerType;
import it.obvedor.wycash.models.drawer.CashMaticConfiguration;
import it.obvedor.wycash.models.drawer.PagamicoConfiguration;
import it.obvedor.wycash.models.drawer.SafeMoneyConfiguration;
import it.obvedor.wycash.models.drawer.VneConfiguration;
import it.obvedor.wycash.workers.drawer.automaticcash.VersamentoAutomaticCash;
import it.obvedor.wycash.workers.drawer.cashmatic.PagamentoCashMatic;
import it.obvedor.wycash.workers.drawer.glory.GloryInsertCoinStart;
import it.obvedor.wycash.workers.drawer.pagamico.PagamentoPagAmico;
import it.obvedor.wycash.workers.drawer.safemoney.VersamentoSafeMoneyWorker;
import it.obvedor.wycash.workers.printer.StampaPrecontoWorker;
import it.obvedor.wycash.workers.printer.tavolo.generics.ReprintLastOperationWorker;
import android.text.InputType;
import android.view.ViewGroup;
import it.obvedor.wycash.gui.HistoryCategory;
import it.obvedor.wycash.interfaces.IButtonCategory;
import it.obvedor.wycash.models.monitor.TextMonitorFiscale;
import it.obvedor.wycash.models.products.menu.SezioneProdotto;
import it.obvedor.wycash.models.products.promo.PromozioneProdotto;
import it.obvedor.wycash.models.risto.CloseTavolo;
import it.obvedor.wycash.printers.axon.AxonPrinter;
import it.obvedor.wycash.dialogs.ProductPesoImportDialog;
import android.content.Context;
import android.content.DialogInterface;
import it.obvedor.wycash.models.cat.ParametriCategorie;
import it.obvedor.wycash.models.products.productfiltres.GetByCodArtBarcodeOrder;
import it.obvedor.wycash.models.products.productfiltres.ProductFilter;
import it.obvedor.wycash.dialogs.custom.DialogFragmentCustom;
import it.obvedor.wycash.interfaces.stampe.IStampaMovimentoGestionale;
import it.obvedor.wycash.models.Listino;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.workers.printer.tavolo.receipt.StampaDemoScontrinoTermica80mm;
import it.obvedor.wycash.workers.printer.tavolo.receipt.StampaScontrinoFiscalPrinter;
import it.obvedor.wycash.workers.drawer.pagamico.LaunchClearDisplayWorker;
import org.greenrobot.eventbus.EventBus;
import it.brasabex.gloryandroidmodule.glorycashregister.denomination.Denomination;
import it.obvedor.eventbus.RefreshUIEvent;
import it.obvedor.wycash.workers.OperazioneScorteWorker;
import java.io.File;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import android.graphics.PorterDuff;
import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.kozenmonitor.CashBoxUtils;
import it.brasabex.library.printerlibrary.axon.InfoDeviceAxon;
import it.obvedor.wycash.controllers.PosController;
import it.obvedor.wycash.dialogs.PianificazioneShowDialog;
import it.obvedor.wycash.dialogs.choose.ChoosePosDialog;
import it.obvedor.wycash.eletronicpayment.response.ElettronicPagamentoPosResponse;
import it.obvedor.wycash.evalue.ActivityCome;
import it.obvedor.wycash.models.pos.AbstractPosCF;
import it.obvedor.wycash.workers.banco.AnnullaPietanzaWorker;
import it.obvedor.wycash.workers.eletronicpayment.PrintErrorPosWorker;
import java.util.Arrays;
import android.os.Parcel;
import it.obvedor.wycash.controllers.WykioskController;
import it.obvedor.wycash.dialogs.ChangeFasciaAsportoDialog;
import it.obvedor.wycash.models.FasceAsporto;
import it.obvedor.wycash.models.wykiosk.KioskEndpointRequest;
import it.obvedor.wycash.models.products.productfiltres.GetByCategoryAndBookMarks;
import it.obvedor.wycash.models.products.productfiltres.GetPreferiti;
import it.obvedor.wycash.models.vendita.VenbanPayments;
import androidx.recyclerview.widget.GridLayoutManager;
import it.obvedor.wycash.models.products.productfiltres.GetByBarcode;
import it.obvedor.wycash.printers.termic.TermicPrinterWorker;
import it.obvedor.wycash.gui.ButtonCategory;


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
                                                rigoSelezionato.setTotale(Precision.round(menuDialog.getItemListaMenuComposizione().getQty() * rigoSelezionato.getPrezzoScontato(), 2, BigDecimal.ROUND_HALF_UP));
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

    /**
     * Every callback closes the drawer progress dialog first, so it never stays open after the
     * drawer answers. The dialog may be null or already closed.
     */
    private final CassettoController.PagamentoListner startInsertWithoutSavePay = new CassettoController.PagamentoListner() {
        @Override
        public void CompletePagamento(double code,double value) {
            if(progressDialogCassetto != null && progressDialogCassetto.isShowing()){
                progressDialogCassetto.dismiss();
            }
            if(code <= 0){
                startInsertWithoutSave.CancelComunication("Operazione cancellata");
            }
        }

        @Override
        public void ErrorPagamento(String cod, DialogType error_ko, boolean b) {
            if(progressDialogCassetto != null && progressDialogCassetto.isShowing()){
                progressDialogCassetto.dismiss();
            }
            startInsertWithoutSave.ErrorComunication(cod,b,null);
        }

        @Override
        public void CancelPagamento() {
            if(progressDialogCassetto != null && progressDialogCassetto.isShowing()){
                progressDialogCassetto.dismiss();
            }
            startInsertWithoutSave.CancelComunication("Operazione cancellata");
        }

        @Override
        public void CassettoNonPronto() {
            if(progressDialogCassetto != null && progressDialogCassetto.isShowing()){
                progressDialogCassetto.dismiss();
            }
        }

        @Override
        public void ShowPopUpMessage(String msg) {
            if (customPopupWindowVerification != null && customPopupWindowVerification.isShowing()) {
                customPopupWindowVerification.dismiss();
            }

            customPopupWindowVerification = new CustomPopupWindow(TavoloActivity.this, "Attenzione", msg, 0, DialogType.WARNING);
            customPopupWindowVerification.showAtLocation(TavoloActivity.this.getWindow().getDecorView().getRootView(), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 5, 50);
        }
    };

    /**
     * The view tag must be a TreeNode of Categoria. The menu item ids added below must match the
     * cases of this switch.
     */
    private final View.OnLongClickListener categoryLongClickHandler = view -> {
        TreeNode<Categoria> catNode = (TreeNode<Categoria>) view.getTag();
        QuickAction quickAction = new QuickAction(TavoloActivity.this, QuickAction.VERTICAL);
        quickAction.setOnDismissListener(quickActionOnDismiss);
        quickAction.setOnActionItemClickListener((quickAction1, position, actionId) -> {
            Categoria cat = catNode.getValue();
            switch (actionId) {
                case 1: { // aggiungi categoria
                    NewOrEditCategorieDialog dialog = new NewOrEditCategorieDialog(cassiere);
                    dialog.setOnDismissListener(dialogInterface -> new CategoriesLoaderWorkerVertical(TavoloActivity.this,false).execute());
                    dialog.show(getSupportFragmentManager());
                    break;
                }
                case 2: { // modifica categoria
                    // Editing passes the parent's category, so the node must have a parent node.
                    NewOrEditCategorieDialog dialog = new NewOrEditCategorieDialog(cat,cassiere, catNode.getParent().getValue());
                    dialog.setOnDismissListener(dialogInterface -> new CategoriesLoaderWorkerVertical(TavoloActivity.this,false).execute());
                    dialog.show(getSupportFragmentManager());
                    break;
                }
                case 3:{ // nascondi categoria
                    ConfirmDialog alertDialogCustom = new ConfirmDialog(this);
                    alertDialogCustom.setTitle("Nascondi categoria");
                    alertDialogCustom.setSubtitle("Sei sicuro di voler nascondare la categoria selezionata ?");
                    alertDialogCustom.setPositiveButton("Sono sicuro", v -> {
                        // All three outcomes below run this reload when their message is
                        // confirmed.
                        View.OnClickListener ok = m -> new CategoriesLoaderWorkerVertical(TavoloActivity.this,true).execute();
                        int res = dbHandler.updateMostraComePulsanteByRaggruppamentoCategoria(catNode.getValue().getId(), false);
                        // -4 means the category has no products and nothing changed. Any other
                        // non-zero value is an error.
                        if(res == -4){
                            MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.WARNING, "Nessun prodotto associato a questate categoira.Operazione effettuata senza nessuna modifica",ok);
                        }else if(res != 0) {
                            MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.ERROR, "Errore durante l'esecuzione dell'operazione!",ok);
                        }else{
                            MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.SUCCESS, "Operazione completata con successo",ok);
                        }
                    });
                    alertDialogCustom.setNegativeButton("Annulla", null);
                    alertDialogCustom.show();
                    break;
                }
                case 4:{ // ordinamento pulsanti prodotti
                    // For the favourites category the ordering value is set to 2 and saved before
                    // the dialog opens.
                    if(cat.isPreferita()){
                        cat.setOrdimamentoProdotti(2);
                        dbHandler.newOrUpdateCategoria(cat);
                    }
                    PulsantiProdottiOrdinamentoDialog dialog = new PulsantiProdottiOrdinamentoDialog(this, cat.getId());
                    dialog.setOnDismissListener(dialogInterface -> {
                        new ProductsLoaderWorker(this, catNode).execute();
                    });
                    dialog.show();
                    break;
                }
                case 5:{ // aggiungi sottocategoria
                    NewOrEditCategorieDialog dialog = new NewOrEditCategorieDialog(cassiere,cat);
                    dialog.setOnDismissListener(dialogInterface -> new CategoriesLoaderWorkerVertical(TavoloActivity.this,false).execute());
                    dialog.show(getSupportFragmentManager());
                    break;
                }
                case 6:{ // prodotti preferiti
                    // The categories are reloaded only when the dialog reports an edit.
                    ConfProdottiPreferitiDialog dialog = new ConfProdottiPreferitiDialog(this);
                    dialog.setOnDismissListener(dialogInterface -> {
                        if(dialog.isEdited()){
                            new CategoriesLoaderWorkerVertical(TavoloActivity.this,false).execute();
                        }
                    });
                    dialog.show();
                    break;
                }
            }
        });
        // Creating and editing are not offered for the favourites or most-sold categories. Sorting
        // is offered for every category to anyone with the modify flag.
        if (cassiere.getFlagCategoriaCrea() && !catNode.getValue().isPreferita() && !catNode.getValue().isMostSold()) {
            quickAction.addActionItem(new ActionItem(1, "Aggiungi categoria", getResources().getDrawable(R.drawable.ic_fab_piu, null)));
        }
        if (cassiere.getFlagCategoriaModifica()) {
            if(!catNode.getValue().isPreferita() && !catNode.getValue().isMostSold())
                quickAction.addActionItem(new ActionItem(2, "Modifica categoria", getResources().getDrawable(R.drawable.ic_edit_w, null)));
            quickAction.addActionItem(new ActionItem(4, "Ordinamento pulsanti prodotti", getResources().getDrawable(R.drawable.ic_sort_desc, null)));
        }
        // Hiding is blocked only for favourites, so the most-sold category can still be hidden.
        if (cassiere.getFlagCategoriaElimina() && !catNode.getValue().isPreferita()) {
            quickAction.addActionItem(new ActionItem(3, "Nascondi categoria", getResources().getDrawable(R.drawable.ic_delete, null)));
        }
        // Adding a subcategory also requires a Pro licence.
        if (cassiere.getFlagCategoriaCrea() && !catNode.getValue().isPreferita() && !catNode.getValue().isMostSold() && ao.isPro()) {
            quickAction.addActionItem(new ActionItem(5, "Aggiungi sottocategoria", getResources().getDrawable(R.drawable.ic_add_anagrafica, null)));
        }
        if (catNode.getValue().isPreferita()) {
            quickAction.addActionItem(new ActionItem(6, "Operazione prodotti preferiti", getResources().getDrawable(R.drawable.ic_azzera_scorta, null)));
        }
        quickAction.show(view);
        // Returning false leaves the long press unconsumed, so Android may also run the click
        // handler when the finger lifts.
        return false;
    };

    private final View.OnClickListener categoryClickHandler = view -> {
        TreeNode<Categoria> o = (TreeNode<Categoria>) view.getTag();
        // With department sale on and an amount already typed, a tap sells that amount on the
        // category. Otherwise the tap opens the category.
        if(configuration.getVenditaAReparto() && getTotaleDigit() > 0){
            doOneClickCategoria(o.getValue());
        } else {
            updateLastCategory(o);
        }
    };

    /**
     * The view tag must be a Prodotto.
     */
    private final View.OnLongClickListener productsLongClickHandler = view -> {
        Prodotto prodotto = (Prodotto) view.getTag();
        QuickAction quickAction = new QuickAction(TavoloActivity.this, QuickAction.VERTICAL);
        quickAction.setOnDismissListener(quickActionOnDismiss);
        quickAction.setOnActionItemClickListener((quickAction1, position, actionId) -> {
            switch (actionId) {
                case 1: { // aggiungi prodotto
                    // Lite installations stop at their product limit before the editor opens.
                    if(ao.isLite() && !dbHandler.canCreateProductOverMaxLite()){
                        MessageController.generateLiteMessage(this);
                        break;
                    }
                    Intent intent = createIntent(NewOrEditProductActivity.class, thisTavolo);
                    intent.putExtra("COME_FROM_PRODOTTO_RISTO", true);
                    intent.putExtra("SEARCHCATEGORY", prodotto.getIdCat());
                    startActivity(intent);
                    // This activity closes once the editor starts, so the editor must return to
                    // the table itself.
                    finish();
                    break;
                }
                case 2: { // modifica prodotto
                    Intent intent = createIntent(NewOrEditProductActivity.class, thisTavolo);
                    intent.putExtra("COME_FROM_PRODOTTO_RISTO", true);
                    intent.putExtra("Prodotto", prodotto);
                    startActivity(intent);
                    finish();
                    break;
                }
                case 3: { // elimina prodotto
                    ConfirmDialog alertDialogCustom = new ConfirmDialog(TavoloActivity.this, "Attenzione", "Eliminare il prodotto selezionato ?");
                    alertDialogCustom.setPositiveButton("Si,elimina",m -> {
                        int res = dbHandler.deleteAnagrafica(prodotto.getId());
                        // -9 means the product has movements and is kept. -2 is a generic error.
                        // Other non-zero results give no feedback.
                        if(res == -9){
                            MessageController.generateMessage(TavoloActivity.this,cassiere, DialogType.WARNING, "Il prodotto risulta movimentato.\nNon è possibile eliminarlo.",null);
                        }else if(res == -2){
                            MessageController.generateMessage(TavoloActivity.this,cassiere, DialogType.ERROR, R.string.generic_error);
                        }else if (res == 0) {
                            if(lastCatLoaded != null){
                                new ProductsLoaderWorker(this, lastCatLoaded).execute();
                            }
                        }
                    });
                    alertDialogCustom.setNegativeButton("Annulla", null);
                    alertDialogCustom.show();
                    break;
                }
                case 4: { // preferiti
                    String title = "Preferiti";
                    String msg = "Vuoi attivare";
                    if(prodotto.getPreferito()){
                        msg = "Vuoi disattivare";
                    }
                    msg += " il prodotto come preferito?";
                    ConfirmDialog alertDialogCustom = new ConfirmDialog(TavoloActivity.this, title, msg);
                    alertDialogCustom.setPositiveButton("Si,prosegui",v -> {
                        // The flag is flipped on the shared object before saving. Categories are
                        // reloaded because the favourites contents change.
                        prodotto.setPreferito(!prodotto.getPreferito());
                        long res = dbHandler.newProduct(prodotto, true);
                        if(res != -1){
                            new CategoriesLoaderWorkerVertical(TavoloActivity.this,true).execute();
                        }
                    });
                    alertDialogCustom.setNegativeButton("Annulla", null);
                    alertDialogCustom.show();
                    break;
                }
                case 5: { // visualizzazione piattaforme
                    if (!ao.CheckCloudLicenceActivation()) {
                        MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.ERROR, "Attenzione", "Licenza Wycloud disattivata", null);
                        break;
                    }

                    String[] plateforms = configuration.getPlateFormToShow(ao);
                    if(plateforms.length == 0){
                        MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.ERROR, "Errata Configurazione piattaforme", "Nessuna piattaforma configurata!", null);
                        break;
                    }
                    // Confirming with nothing selected leaves the product unchanged.
                    MultiSelectionCustomDialog multiSelectionDialog = new MultiSelectionCustomDialog(TavoloActivity.this, "Visualizzazione", "Modifica visualizzazione piattaforme", plateforms, true);
                    multiSelectionDialog.setConfirm("Conferma", v -> {
                        HashMap<Integer, Integer> check = multiSelectionDialog.getItemsSelected();
                        if(!(check == null || check.isEmpty())){
                            int plateformVal = 0;
                            // When both platforms are shown, index 0 is delivery and index 1 is
                            // kiosk, and the values add up. With both checked the result is
                            // WYDELIVER plus WYKIOSK. These indexes must follow the order of the
                            // names from getPlateFormToShow.
                            if(configuration.checkUserWyDelivery(ao) && ao.CheckWyKioskLicenceActivation()){
                                if(check.get(0) == 1){
                                    plateformVal+=WyPlateform.WYDELIVER.getVal();
                                }
                                if(check.get(1) == 1){
                                    plateformVal+=WyPlateform.WYKIOSK.getVal();
                                }
                            }else{
                                // When only one platform is offered, the value is replaced rather
                                // than summed. Delivery is chosen only if index 0 is checked and
                                // the user has delivery; kiosk is the fallback.
                                if(check.get(0) == 1 && configuration.checkUserWyDelivery(ao)){
                                    plateformVal = WyPlateform.WYDELIVER.getVal();
                                }else{
                                    plateformVal = WyPlateform.WYKIOSK.getVal();
                                }
                            }
                            prodotto.setWyPlateForm(plateformVal);
                            dbHandler.newProduct(prodotto, true);
                        }
                    });
                    // Entries are pre-checked by matching descriptions, so descriptions must equal
                    // the names in the list shown.
                    ArrayList<String> list = new ArrayList<>();
                    for (WyPlateform wyPlateForm : prodotto.getListaWyPlateForm()) {
                        list.add(wyPlateForm.descrizione());
                    }
                    multiSelectionDialog.updateCheckd(list);
                    multiSelectionDialog.show();
                    break;
                }
                case 6: { // scorta
                    // Without the modify or create stock flag, the action does nothing.
                    if(!cassiere.getFlagModificaScorta() && !cassiere.getFlagCreaScorta()) break;
                    Scorta scorta = dbHandler.getScortaByProduct(prodotto);
                    // With no stock record, the create dialog opens. Stock labels are refreshed on
                    // every dismiss, saved or not.
                    if(scorta == null){
                        CreaModificaScortaDialog dialog = new CreaModificaScortaDialog(TavoloActivity.this,null,prodotto,cassiere);
                        dialog.setOnDismissListener(dialogInterface -> {
                            updateAllProductsScorte();
                        });
                        dialog.show();
                        break;
                    }
                    // An existing record can be changed only by a cashier allowed to increase or
                    // decrease stock. Otherwise nothing opens.
                    if(cassiere.getFlagIncrementaScorte() || cassiere.getFlagDecrementaScorte()) {
                        scorta.setProdotto(prodotto);
                        AggiungiQtyDialog dialogM = new AggiungiQtyDialog(TavoloActivity.this, scorta.getScorta(), "Scorta minima : " + scorta.getStrScortaMinima(), cassiere);
                        dialogM.setOnDismissListener(dialogInterface -> {
                            if(dialogM.isModified()){
                                // The new total is written even if saving then fails. The labels
                                // are refreshed in both cases.
                                scorta.setScorta(dialogM.getTotale());
                                if(!dbHandler.updateScorta(scorta)){
                                    MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.ERROR, "Si è verificato un errore nel salvataggio della scorta.Riprovare", v -> {
                                        barcodeRequestFocus();
                                    });
                                }
                                updateAllProductsScorte();
                            }
                        });
                        dialogM.show();
                    }
                    break;
                }
                case 7: { // duplica prodotto
                    if (ao.isLite() && !dbHandler.canCreateProductOverMaxLite()) {
                        MessageController.generateLiteMessage(this);
                        break;
                    }
                    // The source id is cast to int for the COPIED extra. The copy gets id 0 and
                    // the code returned by getLastAddedCode.
                    int copyIdProdotto = (int) prodotto.getId();
                    Prodotto prodottoDaCopiare = new Prodotto(0L, dbHandler.getLastAddedCode(), prodotto);
                    Intent intent = createIntent(NewOrEditProductActivity.class, thisTavolo);
                    intent.putExtra("COME_FROM_PRODOTTO_RISTO", true);
                    intent.putExtra("Prodotto", prodottoDaCopiare);
                    intent.putExtra("COPIED", copyIdProdotto);
                    startActivity(intent);
                    finish();
                    break;
                }
            }
        });
        if (cassiere.getFlagProdottoCrea()) {
            quickAction.addActionItem(new ActionItem(1, "Aggiungi prodotto", getResources().getDrawable(R.drawable.ic_fab_piu, null)));
        }
        if (cassiere.getFlagProdottoModifica()) {
            quickAction.addActionItem(new ActionItem(2, "Modifica prodotto", getResources().getDrawable(R.drawable.ic_edit_w, null)));
        }
        if (cassiere.getFlagProdottoElimina()) {
            quickAction.addActionItem(new ActionItem(3, "Elimina prodotto", getResources().getDrawable(R.drawable.ic_delete, null)));
        }
        if (cassiere.getFlagProdottoCrea()) {
            quickAction.addActionItem(new ActionItem(7, "Duplica prodotto", getResources().getDrawable(R.drawable.ic_copy, null)));

        }
        if (cassiere.getFlagProdottoModifica()) {
            String msg = "Aggiungi ai preferiti";
            Drawable iconFav = getResources().getDrawable(R.drawable.ic_star_fill48, null);
            if (prodotto.getPreferito()) {
                msg = "Rimuovi dai preferiti";
                iconFav = getResources().getDrawable(R.drawable.ic_star_48, null);
            }
            quickAction.addActionItem(new ActionItem(4, msg, iconFav));
            // Platform visibility is offered only outside Lite, with delivery or kiosk active, and
            // only for products with menu type 0.
            if (!ao.isLite()
                    && (configuration.checkUserWyDelivery(ao) || ao.CheckWyKioskLicenceActivation())
                    && prodotto.getTipoMenu() == 0 ) {
                quickAction.addActionItem(new ActionItem(5, "Visualizzazione piattaforme", getResources().getDrawable(R.drawable.ic_wy_plateform, null)));
            }
        }
        // Stock actions are hidden in Lite. The id 6 item creates a record when none exists.
        // Otherwise it shows the stock adjusted by the quantity of this product currently in sale.
        if (!ao.isLite() && cassiere.getFlagGestioneScorte()) {
            Scorta scorta = dbHandler.getScortaByProduct(prodotto);
            if (scorta == null && cassiere.getFlagCreaScorta()) {
                quickAction.addActionItem(new ActionItem(6, "Crea scorta", getResources().getDrawable(R.drawable.ic_add_anagrafica, null)));
            } else{
                if(scorta != null) {
                    quickAction.addActionItem(new ActionItem(6, "Q.tà scorta (" + scorta.getTmpScorta(dbHandler.getTotaleQtyProductInVendita(prodotto.getId())) + ")", getResources().getDrawable(R.drawable.ic_piumeno, null)));
                }
            }
        }

        quickAction.show(view);
        return false;
    };

    private final View.OnClickListener productsClickHandler = view -> doOneClick((Prodotto) view.getTag());
    private final IStampaScontrinoResult iStampaScontrinoResult = new IStampaScontrinoResult() {
        @Override
        public void Success(ItemStampaFiscale itemStampaFiscale, int i) {
            // Order matters here: the venban is marked printed before save() persists it, and only
            // then is the till flagged as on.
            unsetRefund();
            itemStampaFiscale.getVenban().setFiscaleStampato(true);
            save(itemStampaFiscale, i);
            cassaSpenta = false;
            checkStatusCassa();
        }

        @Override
        public void OnError(ItemStampaFiscale itemStampaFiscale, ReplyPacketData replyPacketData) {
            unsetRefund();
            cassaSpenta = true;
            checkStatusCassa();
            lockProdotti = false;
            // With receipt blocking on and no bill dialog showing, the totals are reloaded after
            // the failed print.
            if ((contoDialog == null || !contoDialog.isShowing()) && configuration.isBloccaScontrino()) {
                new TotalWorker(TavoloActivity.this, false, false, true).execute();
            }
            // An Olivetti paper-end reply starts the paper-end worker and is marked as success
            // before the error dialog is shown.
            if(replyPacketData instanceof OlivettiWSResponse) {
                OlivettiWSResponse response = (OlivettiWSResponse) replyPacketData;
                if(response.isPaperEnd()) {
                    new OlivettiWSPaperEndWorker(getMContext(), modelloEcr).execute();
                    response.setSuccess();
                }
            }
            // For these three statuses the dialog only refocuses the barcode field. For any other
            // status, the venban is also deleted when receipt blocking is on.
            switch (replyPacketData.getStatus()) {
                case AxonMicrelecReplyPacketData.PRINTER_ERROR:
                case AxonMicrelecReplyPacketData.NO_REPLY:
                case AxonMicrelecReplyPacketData.BUSY:
                    MessageController.showPrinterError(replyPacketData, TavoloActivity.this, v -> barcodeRequestFocus());
                    break;
                default:
                    MessageController.showPrinterError(replyPacketData, TavoloActivity.this, v -> {
                        if(configuration.isBloccaScontrino()) {
                            dbHandler.deleteVenbanBy(itemStampaFiscale.getVenban());
                        }
                        barcodeRequestFocus();
                    });
            }
        }

        @Override
        public void OnErrorAndSave(ItemStampaFiscale itemStampaFiscale, ReplyPacketData replyPacketData, int i) {
            unsetRefund();
            lockProdotti = false;
            itemStampaFiscale.getVenban().setFiscaleStampato(false);
            // The venban is saved with printed = false either way. On a failed reply, saving waits
            // until the error dialog is dismissed.
            if (!replyPacketData.isSuccess()) {
                cassaSpenta = true;
                checkStatusCassa();
                MessageController.showPrinterError(replyPacketData, TavoloActivity.this, v -> save(itemStampaFiscale, i));
            } else {
                save(itemStampaFiscale, i);
            }
        }

        @Override
        public void NeedClousureFiscal(ItemStampaFiscale itemStampaFiscale) {
            // On failure, state is reset as on cancel and the totals are reloaded. On success, the
            // same receipt is printed again, through the payments dialog if it is still showing.
            IOperationFiscal fiscalResult = data -> {
                if (!data.isSuccess()) {
                    MessageController.generateMessage(getMContext(), cassiere, DialogType.ERROR,
                            AxonMicrelecReplyPacketData.getErrors(data.getStatus()), view -> {
                                unsetRefund();
                                cassaSpenta = true;
                                checkStatusCassa();
                                lockProdotti = false;
                                new TotalWorker(TavoloActivity.this, false, false, true).execute();
                            });
                } else {
                    MessageController.generateMessage(getMContext(), cassiere, DialogType.SUCCESS, "Comando eseguito con successo", view -> {
                        if(paymentsDialog != null && paymentsDialog.isShowing()) {
                            paymentsDialog.lauchScontrino(itemStampaFiscale);
                        } else {
                            launchStampaScontrinoSingolo(itemStampaFiscale, null);
                        }
                    });
                }
            };
            // Between hour 0 and 2 inclusive, the midnight-closure notice is shown. Outside that
            // window, the text for status -550020 is shown instead.
            ConfirmDialog c = new ConfirmDialog(getMContext(), "Chiusura Fiscale", DateController.currentHours() >= 0 && DateController.currentHours() <= 2 ? "Secondo le direttive dell’ Agenzia delle Entrate, alla mezzanotte si deve chiudere la giornata lavorativa con una chiusura fiscale." :
                    AxonMicrelecReplyPacketData.getErrors(-550020));
            MainLogger.getInstance(getMContext()).writeLog(cassiere, "Richiesta conferma chiusura fiscale");
            // Sends the "CF" command with argument "1". The result goes to fiscalResult, which
            // either resets the table state or relaunches the pending receipt.
            View.OnClickListener onClickListener = view -> {
                MainLogger.getInstance(getMContext()).writeLog(cassiere, "Avviata chiusura fiscale");
                new CommandToFiscal(getMContext(), "CF", "1", response -> {
                    fiscalResult.completeOperation(response);
                    if (response.isSuccess() && cassiere.getEliminaMovNonStampati())
                        dbHandler.ereaseMovimentiGestionali(configuration.getSyncMovGest());
                }).execute();
            };
            // Unprinted management movements are erased only after a successful closure. If the
            // report-on-closure option is set and the management printer is configured, statistics
            // are computed and printed. The fiscal closure is then started by the report worker
            // through onClickListener, so this handler returns early. If the statistics come back
            // null, the progress dialog is dismissed and no closure command is sent.
            c.setPositiveButton("Conferma chiusura fiscale", view -> {
                //Stampa rapporto
                if (configuration.isStampaRapportoACF()) {
                    ModelPrinter mp = configuration.getModelloGestionale();
                    if (mp.isConfigured()) {
                        MainLogger.getInstance(getMContext()).writeLog(cassiere, "STAMPA RAPPORTO FINANZIARIO");
                        // The report covers today only. Cashier id 0 is passed when the report
                        // spans all cashiers; otherwise it is the current cashier's id.
                        FilterRapportoFinanziario filter = new FilterRapportoFinanziario(getMContext(), cassiere.getFlagVisualizzaMovimentiGestionali() ? RicercaMovimentoType.TUTTI : RicercaMovimentoType.SCONTRINO, 0, cassiere.getFlagRapportoPerCassieri() ? 0 : cassiere.getId(), DateController.getInstance(getMContext()).todayCurrentPatternData(), DateController.getInstance(getMContext()).todayCurrentPatternData(),
                                0, 0, 0, 0, new ArrayList<>());
                        new StatWorker(getMContext(), cassiere, filter, null, (progressDialog1, risultato) -> {
                            if(risultato != null) {
                                new PrintRapportoFinWorker(getMContext(), progressDialog1, cassiere, risultato, filter,
                                          true, true, true,
                                        ao.isPro() && ao.isRistorazione(), ao.isPro(), mp, onClickListener).execute();
                            } else {
                                if(progressDialog1.isShowing()) {
                                    progressDialog1.dismiss();
                                }
                            }
                        }).execute();
                        // Returning here keeps the closure from being sent twice: once by the
                        // report worker and once below.
                        return;
                    }
                }
                onClickListener.onClick(null);
            });
            // Cancelling leaves the receipt unprinted and resets the same flags as a print error.
            c.setNegativeButton(getMContext().getResources().getString(R.string.cancel), view -> {
                unsetRefund();
                cassaSpenta = true;
                checkStatusCassa();
                lockProdotti = false;
                new TotalWorker(TavoloActivity.this, false, false, true).execute();
                MainLogger.getInstance(getMContext()).writeLog(cassiere, "CHIUSURA FISCALE ANNULLATA");
            });
            c.show();
            MainLogger.getInstance(getMContext()).writeLog(cassiere, "VISUALIZZATA CONFERMA CHIUSURA FISCALE");
        }

        void save(ItemStampaFiscale itemStampaFiscale, int i) {
            // A receipt number of 0 keeps the number already on the venban.
            if (i != 0)
                itemStampaFiscale.getVenban().setNumero(i);
            // Change starts from the drawer's calculated value only when a drawer is configured
            // and its progress dialog exists. Otherwise the checks below may fill it in.
            double resto = 0;
            if (drawerConfiguration != null) {
                if (progressDialogCassetto != null) {
                    resto = progressDialogCassetto.getRestoCalcolato();
                }
            }

            itemStampaFiscale.getVenban().setCompleted(true);
            itemStampaFiscale.getVenban().setTipoMovimento(Venban.TIPO_SCONTRINO);
            // A code of exactly 8 characters is stored as an empty speaking-receipt value. Any
            // other length, including an empty code, is stored upper-cased in the default locale.
            itemStampaFiscale.getVenban().setScontrinoParlante(itemStampaFiscale.getCodiceAggiuntivo().length() == 8 ? "" :
                    itemStampaFiscale.getCodiceAggiuntivo().toUpperCase(Locale.getDefault()));
            dbHandler.WriteVenbanCustomPayments(itemStampaFiscale.getVenban().getCustomPayments());
            dbHandler.updateVenbanById(itemStampaFiscale.getVenban());
            dbHandler.deleteOnCompleteContoRomana(thisTavolo);
            // With no drawer change and a SUBTOTAL close, the change is read from the payments
            // display. This happens only when its label matches the "resto" string, ignoring case.
            if (resto == 0 && itemStampaFiscale.getCloseButton().equals(OperationTavolo.SUBTOTAL)) {
                //Se non è stata utilizzata la modalità contanti
                if(paymentsDialog != null && paymentsDialog.getWritedOnDisplay().equalsIgnoreCase(getString(R.string.resto).toLowerCase())) {
                    resto = Utils.zeroIfNullOrEmptyWClear(paymentsDialog.getTotaleDisplay());
                }
            }
            // Change is computed only when cash strictly exceeds the total. For example, 20.00
            // cash on 13.50 gives 6.50, while 13.50 on 13.50 leaves 0.
            if (resto == 0 && itemStampaFiscale.getCloseButton().equals(OperationTavolo.CONTANTI)) {
                if (itemStampaFiscale.getContanti() > itemStampaFiscale.getVenban().getTotale())
                    resto = Utils.substract(itemStampaFiscale.getContanti(), itemStampaFiscale.getVenban().getTotale());
            }

            if(contoDialog != null && contoDialog.isShowing()) {
                contoDialog.updateLists();
            }
            // Copied into a final local so the lambda below can capture it.
            final double restoFinale = resto;
            final IOperation action = (readyCode, errorDescription) -> completeVenban(itemStampaFiscale.getVenban(), itemStampaFiscale.getCloseButton(), restoFinale, itemStampaFiscale.getCloseButton().equals(OperationTavolo.SUBTOTAL), itemStampaFiscale.getTypeOpAcconto());

            // A digital receipt is sent only when a receipt number came back and an email was
            // given. In that branch the printer follow-up runs from the send callback. The stored
            // counter is then advanced to the last number plus one.
            if (i != 0 && !itemStampaFiscale.getEmailPerScDigitale().isEmpty()) {
                dbHandler.saveDigitalVenban(itemStampaFiscale.getEmailPerScDigitale(), itemStampaFiscale.getVenban().getId(), ItemStampaFiscale.digitalScIncrementa(TavoloActivity.this));
                WycashController.sendScontrinoDigitale(TavoloActivity.this, modelloEcr.isDcrFiscale(), new ItemDigitalVenban(itemStampaFiscale.getVenban().getId(), ItemStampaFiscale.digitalScIncrementa(TavoloActivity.this), itemStampaFiscale.getEmailPerScDigitale()), (readyCode, errorDescription) -> completeOperationOnPrinter(itemStampaFiscale, action));
                ItemStampaFiscale.setValueDigitalSc(TavoloActivity.this, ItemStampaFiscale.getLastNumberDigitalSc(TavoloActivity.this) + 1);
            } else {
                completeOperationOnPrinter(itemStampaFiscale, action);
            }
        }

        private void completeOperationOnPrinter(ItemStampaFiscale itemStampaFiscale, IOperation action) {
            // Post-print work runs on the shared thread pool. Without it, the completion runs at
            // once with code 0 and an empty description.
            if (itemStampaFiscale.havePrintAfter(configuration)) {
                new OperationAfterPrinterWorker(TavoloActivity.this, itemStampaFiscale, action).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                action.completeOperation(0, "");
            }
        }
    };
    /**
     * Checks the price-list schedule every 2 minutes (2 × 60 × 1000 = 120000 ms) while the table
     * is loaded. The flag is tested again after sleeping, so no check is posted once loading has
     * ended. An interrupt is only logged and the loop goes on. A Thread object can be started only
     * once.
     */
    private final Thread threadCheckListino = new Thread(() -> {
        MainLogger.getInstance(TavoloActivity.this).writeLog("AVVIATO THREAD CHECK LISTINI");
        while (tavoloIsLoad) {
            try {
                Thread.sleep(2 * 60 * 1000);
            } catch (InterruptedException e) {
                DebugLogger.getInstance().writeException(e);
            }
            if(tavoloIsLoad)
                runOnUiThread(() -> checkListinoPianificazione(false));

        }
    });
    /**
     * Rows can be swiped either way but never dragged.
     */
    private final ItemTouchHelper.SimpleCallback simpleTouchMovList = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.START | ItemTouchHelper.END) {
        @Override
        public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Rows without a MovimentoRisto cannot be swiped.
            final MovimentoRisto movimentoRisto = rowCustomAdapter.getItem(viewHolder.getAdapterPosition());
            if(movimentoRisto == null) {
                return 0;
            }
            return super.getSwipeDirs(recyclerView, viewHolder);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        private void onRTLFling(int position) {
            // A negative position, such as a row no longer bound, is ignored.
            if (position >= 0) {
                final MovimentoRisto movimentoRisto = rowCustomAdapter.getItem(position);
                if (RowFunction.canUseFunction(configuration.getSwipeLeft(), rowCustomAdapter,  movimentoRisto, cassiere, dbHandler, ao.isRistorazione())) {
                    rowCustomAdapter.setSelection(position);
                    quickActionClickListener.onItemClick(null, 0, configuration.getSwipeLeft().getActionId());
                } else {
                    // When the function is not allowed, the whole list is redrawn so the swiped
                    // row comes back into view.
                    rowCustomAdapter.notifyDataSetChanged();
                }
            }
        }

        private void onLTRFling(int position) {
            if (position >= 0) {
                final MovimentoRisto movimentoRisto = rowCustomAdapter.getItem(position);
                if (RowFunction.canUseFunction(configuration.getSwipeRight(), rowCustomAdapter, movimentoRisto, cassiere, dbHandler, ao.isRistorazione())) {
                    rowCustomAdapter.setSelection(position);
                    quickActionClickListener.onItemClick(null, 0, configuration.getSwipeRight().getActionId());
                } else {
                    rowCustomAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
            // END goes to the handler bound to the swipe-left setting, and START to the
            // swipe-right one.
            if (swipeDir == ItemTouchHelper.END) {
                onRTLFling(viewHolder.getAdapterPosition());
            } else if (swipeDir == ItemTouchHelper.START) {
                onLTRFling(viewHolder.getAdapterPosition());
            }
        }
    };
    protected final RecyclerView.OnScrollListener syncListView = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Mirrors the list scroll on the customer display. Nothing happens when there is no
            // presentation display, no rows or no layout manager.
            if (DisplayController.getInstance().getPresentationDisplay(getApplicationContext()) == null || rowCustomAdapter.isEmpty() || recyclerView.getLayoutManager() == null)
                return;
            // The cast assumes the list uses a LinearLayoutManager.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // Scrolling down follows the last visible row; scrolling up follows the first.
            int first = dy > 0 ? layoutManager.findLastVisibleItemPosition() : layoutManager.findFirstVisibleItemPosition();
            DisplayController.getInstance().getPresentationDisplay(getApplicationContext()).scroll(first);
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }
    };

    /**
     * Binds the drawer, the buttons and the click handler, reads the advance-payment extras from
     * the intent, starts loading the table and installs the barcode key listener.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_tavolo_main_vertical);
        // This preference flag is reset every time the activity is created.
        Utils.SavePreference("AUTOMATIC_TABACCHI_UPDATES_DIALOG_OPENED", false, this);
        Toolbar toolbar = this.setToolBar("");

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        tavoloIsLoad = true;

        fileManagerController = FileManagerController.getInstance(this);

        initializeBarcode();
        btSubTotal.setEnabled(true);
        btSubTotal2.setEnabled(true);
        btContanti.setEnabled(true);
        btContanti2.setEnabled(true);
        btCarte.setEnabled(true);
        btCarte2.setEnabled(true);

        setListaAdapter();
        setLogo();

        copertoButton.setText(configuration.getDescrizioneCoperto());

        // Each calculator key carries its character as a String tag, which is appended to the
        // digits.
        calculatorView.addClickListner(view -> writeNumberOnDigits((String) view.getTag()));

        View.OnClickListener onFunctionClickListner = v -> {

            switch (v.getId()) {
                case R.id.status_cassa:
                    // Clicking the till status clears the off flag and checks the state again.
                    cassaSpenta = false;
                    checkStatusCassa();
                    break;

                case R.id.cancel:
                    MainLogger.getInstance(TavoloActivity.this)
                            .writeLog(cassiere, "CLICCATO TASTO - CL");
                    resetDigits();
                    // 1.0 is the neutral multiplier, used after clearing.
                    qty = 1.0;
                    barcodeRequestFocus();
                    updateTotalImport();
                    writeOnDisplay(rowCustomAdapter.getTree(), null, getTotaleBanco(), 0.0);
                    writeOpenCassa();
                    break;

                case R.id.btTastiera:
                    // The button tag must already hold a Boolean. It is flipped and written back
                    // so the next click reads the new state.
                    boolean currentState = !(boolean) v.getTag();
                    MainLogger.getInstance(TavoloActivity.this).writeLog(cassiere, "CLICCATO TASTO TASTIERA - " + currentState);
                    btTastiera.setTag(currentState);
                    controllerTastiera(currentState);

                    break;

                case R.id.mult:
                    MainLogger.getInstance(TavoloActivity.this)
                            .writeLog(cassiere, "CLICCATO TASTO - X");
                    try {
                        // The multiplier is accepted only once per entry: an existing "x" or empty
                        // digits show the wrong-function dialog. In cents keyboard mode the
                        // quantity is read from the raw calculator characters instead of the
                        // computed digit total.
                        if (haveDigits() && !getDigits().contains("x")) {
                            qty = getTotaleDigits();
                            if (configuration.getKeyboardMode().isCentesimi()) {
                                qty = Utils.zeroIfNullOrEmptyWClear(calculatorView.getCharsDigits());
                            }
                            String show = Utils.decimalFormat(qty);
                            digits.setText(show + " X ");
                            barcodeRequestFocus();
                        } else {
                            showDialogWrongFunction();
                        }
                    } catch (Exception e) {
                        DebugLogger.getInstance().writeException(e);
                        showDialogWrongFunction();
                    }
                    break;
                case R.id.coperto:
                    try {
                        if (ao.isRistorazione()) {
                            MainLogger.getInstance(TavoloActivity.this)
                                    .writeLog(cassiere, "CLICCATO TASTO - COPERTO");
                            MovimentoRisto movimentoRisto;

                            // Digits with an "x" mean quantity times price and give a single cover
                            // row with that quantity. Otherwise a single row with quantity 1 is
                            // built.
                            if (haveDigits() && getDigits().contains("x")) {
                                String digitFormated = getDigits();
                                String[] splitted = digitFormated.split("x");
                                // This local qty shadows the multiplier field and is rounded to 3
                                // decimals. The field keeps its value.
                                double qty = Precision.round(Utils.zeroIfNullOrEmpty(splitted[0]), 3, BigDecimal.ROUND_HALF_UP);
                                double price = thisSala.getCoperto();
                                double total = Precision.round(qty * price, 2, BigDecimal.ROUND_HALF_UP);
                                // The typed price after the "x" replaces the room cover charge
                                // only when both table id and room id are 0. Example: "3x2.5" on
                                // table 0, room 0 gives qty 3, price 2.50, total 7.50. On any
                                // other table "3x" or "3x2.5" uses the room cover, for example 3 ×
                                // 2.00 = 6.00.
                                if (splitted.length == 2 && thisTavolo.getId() == 0 && thisSala.getId() == 0) {
                                    price = Precision.round(Utils.zeroIfNullOrEmpty(splitted[1]), 2, BigDecimal.ROUND_HALF_UP);
                                    total = Precision.round(qty * price, 2, BigDecimal.ROUND_HALF_UP);
                                }
                                movimentoRisto = new MovimentoRisto(
                                        0,
                                        configuration.getIdIvaCoperto(),
                                        idListino,
                                        cassiere.getId(),
                                        0,
                                        0,
                                        0,
                                        thisTavolo.getId(),
                                        thisSala.getId(),
                                        "O",
                                        configuration.getDescrizioneCoperto(),
                                        "",
                                        0,
                                        qty,
                                        price,
                                        price,
                                        total,
                                        DateController.internToday(),
                                        DateController.internToday(),
                                        "",
                                        thisTavolo.getCurrentConto().getConto(),
                                        1,
                                        1,
                                        "",
                                        0,
                                        "",
                                        0,
                                        0,
                                        0);
                            } else {
                                // Without an "x", typed digits replace the room cover as the row
                                // amount, rounded to 2 decimals. Empty digits fall back to the
                                // room cover.
                                double total = thisSala.getCoperto();
                                if (haveDigits() && !getDigits().contains("x")) {
                                    total = getTotaleDigits();
                                    total = Precision.round(total, 2, BigDecimal.ROUND_HALF_UP);
                                }

                                movimentoRisto = new MovimentoRisto(
                                        0,
                                        configuration.getIdIvaCoperto(),
                                        idListino,
                                        cassiere.getId(),
                                        0,
                                        0,
                                        0,
                                        thisTavolo.getId(),
                                        thisSala.getId(),
                                        "O",
                                        configuration.getDescrizioneCoperto(),
                                        "",
                                        0,
                                        1,
                                        total,
                                        total,
                                        total,
                                        DateController.internToday(),
                                        DateController.internToday(),
                                        "",
                                        thisTavolo.getCurrentConto().getConto(),
                                        1,
                                        1,
                                        "",
                                        0,
                                        "",
                                        0,
                                        0,
                                        0);
                            }

                            long insert = dbHandler.newMovimentoRisto(movimentoRisto);

                            // -1 from the insert means the row was not written. The list is
                            // refreshed only on success.
                            if (insert != -1) {
                                updateMovimentiAfterInsert(movimentoRisto);
                            } else {
                                showErrorDialogAndBarcodeFocus("Inserito coperto errore inserimento rigo");
                            }
                            break;
                        } else {
                            MainLogger.getInstance(TavoloActivity.this).writeLog(
                                    cassiere, "CLICCATO TASTO - CONTO");

                            if (!rowCustomAdapter.isEmpty()) {
                                ConfirmDialog cd = new ConfirmDialog(TavoloActivity.this);
                                cd.setTitle("Annulla Conto");
                                cd.setSubtitle("Eliminare tutto il contenuto della vendita ?");
                                cd.setPositiveButton("Si,elimina", v1 -> {
                                    MainLogger.getInstance(TavoloActivity.this)
                                            .writeLog(cassiere, "ANNULLATO CONTO " + thisTavolo.getDescrizione() + " SALA " + thisSala.getDescrizione() + " CONTO " + thisTavolo.getCurrentConto().getConto());
                                    // Rows are deleted first, so the turn number is then read back
                                    // from what is left in the database for this table.
                                    dbHandler.deleteAllMovimentiRistoBy(thisTavolo);
                                    nTurno = dbHandler.getMaxTurnoByTavoloAndSalaAndNConto(thisTavolo);

                                    Conto conto = dbHandler.getContoTavolo(thisTavolo.getCurrentConto()
                                            .getConto(), thisTavolo.getId());

                                    // Without a stored bill description the label falls back to
                                    // "C: " and the bill number.
                                    if (conto != null) {
                                        txtConto.setText(conto.getDescrizione());
                                    } else {
                                        txtConto.setText("C: " + thisTavolo.getCurrentConto().getConto());
                                    }
                                    updateMovimentiAfterInsert();
                                    writeOpenCassa();
                                });
                                cd.setNegativeButton("Annulla", v1 -> barcodeRequestFocus());
                                cd.show();
                            }
                        }
                    } catch (Exception e) {
                        DebugLogger.getInstance().writeException(e);
                        showDialogWrongFunction();
                    }
                    break;
                case R.id.printComanda:
                    if (ao.isRistorazione()) {
                        // The same listener is either run at once or handed on as the continuation
                        // to run after the over-limit quantities are forced.
                        View.OnClickListener listenerNoSleep = (noSleepClick) -> {
                            MainLogger.getInstance(TavoloActivity.this)
                                    .writeLog(cassiere, "AVVIATA STAMPA DELLA COMANDA");
                            launchComandaWorker(this, OperationTavolo.COMANDA, false);
                        };
                        if (checkMaxOrdinabile()) {
                            listenerNoSleep.onClick(null);
                        } else {
                            forceInsertMaxOrdinabili(listenerNoSleep);
                        }
                    } else {
                        // Outside restaurant mode this button applies a percentage discount to a
                        // row from the typed digits.
                        scontoPercetualeRigoByDigit();
                    }
                    break;
                case R.id.btSubTotal:
                case R.id.btSubTotal2:
                    // An advance payment cannot be closed while a gift or prepaid card is in the
                    // sale. The return leaves the click handler before reloadTotale is set.
                    if (acconto != null && cardBasicInserted != null) {
                        MessageController.generateMessage(
                                TavoloActivity.this,
                                DialogType.WARNING,
                                (cardBasicInserted instanceof GiftCard) ? R.string.cantOpenAccontoGift : R.string.cantOpenAccontoPrepagata,
                                v1 -> barcodeRequestFocus());
                        MainLogger.getInstance(TavoloActivity.this).writeLog(cassiere, "OPERAZIONE DI ACCONTO  BLOCCATA. IN VENDITA E' PRESENTE UNA GIFT / PREPAGATA");
                        return;
                    } else if (acconto != null && !accontoInConsegna && getTotaleBanco() <= 0) {
                        MessageController.generateMessage(
                                TavoloActivity.this,
                                DialogType.WARNING,
                                R.string.cantCompleteAccontoNonInConsegna,
                                v1 -> barcodeRequestFocus());
                        MainLogger.getInstance(TavoloActivity.this).writeLog(cassiere, "OPERAZIONE DI ACCONTO BLOCCATA IN SUBTOTALE PERCHè NON E' IN CONSEGNA E IL TOTALE è  <= 0");
                        return;
                    }
                    // reloadTotale is set before the CheckClick test, so it stays true even when
                    // the click itself is not processed.
                    reloadTotale = true;

                    MainLogger.getInstance(TavoloActivity.this)
                            .writeLog(cassiere, "CLICCATO TASTO - SUBTOTALE");
                    // Everything below runs only when CheckClick accepts the click. A rejected
                    // click has already updated the display and logged the press.
                    if (CheckClick.isClickEvent(0)) {
                        writeOnDisplay(getTotaleBanco(), 0);

                        if (!rowCustomAdapter.isEmpty()) {
                            if (checkOpenContoRomanaAlreadyOpened()) {
                                return;
                            }
                            // When weighed products are present, payment waits for the check
                            // dialog. After dismissal the rows are reloaded if something was
                            // edited, and the payment goes on only if the dialog was not closed.
                            if (configuration.getCheckProdottiAPeso() && dbHandler.oneProductAPesoByTavolo(thisTavolo.getId(), thisTavolo.getIdSala(), thisTavolo.getCurrentConto().getConto())) {
                                CheckAPesoProductDialog dialog = new CheckAPesoProductDialog(this, cassiere, rowCustomAdapter.getItems());
                                dialog.setOnDismissListener(dialogInterface -> {
                                    if (dialog.isEdited()) {
                                        updateMovimentiAfterInsert();
                                    }
                                    if (!dialog.isClose()) {
                                        launchContiWork();
                                    }
                                });
                                dialog.show();
                            } else {
                                launchContiWork();
                            }
                        } else {
                            // With an empty sale no payment starts. Acknowledging the message
                            // refreshes the totals through TotalWorker.
                            MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.INFO, "Inserire almeno un prodotto nella vendita!", (v2) -> {
                                new TotalWorker(TavoloActivity.this, false, useDisplayECR(true), false).execute();
                            });
                        }
                    }
                    break;
                case R.id.btContanti:
                case R.id.btContanti2:
                    MainLogger.getInstance(TavoloActivity.this)
                            .writeLog(cassiere, "CLICCATO TASTO - SCONTRINO CONTANTI");
                    reloadTotale = true;

                    if (CheckClick.isClickEvent(0)) {
                        writeOnDisplay(getTotaleBanco(), 0);
                        // A true result here stops the receipt and shows the demo message. The
                        // same check is repeated for card payment.
                        if (dbHandler.canDoMovmentWithDemo(ao)) {
                            MainLogger.getInstance(TavoloActivity.this)
                                    .writeLog(cassiere, "E' STATO RAGGIUNTO IL NUMERO MASSIMO DI MOVIMENTI DEMO");
                            MessageController.generateMessage(TavoloActivity.this, DialogType.INFO, "*VERSIONE DIMOSTRATIVA*");
                            return;
                        }
                        if (!rowCustomAdapter.isEmpty()) {
                            if (checkOpenContoRomanaAlreadyOpened()) {
                                return;
                            }

                            if (configuration.getCheckProdottiAPeso() && dbHandler.oneProductAPesoByTavolo(thisTavolo.getId(), thisTavolo.getIdSala(), thisTavolo.getCurrentConto().getConto())) {
                                CheckAPesoProductDialog dialog = new CheckAPesoProductDialog(this, cassiere, rowCustomAdapter.getItems());
                                dialog.setOnDismissListener(dialogInterface -> {
                                    if (dialog.isEdited()) {
                                        updateMovimentiAfterInsert();
                                    }
                                    if (!dialog.isClose()) {
                                        launchContantiWork();
                                    }
                                });
                                dialog.show();
                            } else {
                                launchContantiWork();
                            }
                        } else {
                            MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.INFO, "Inserire almeno un prodotto nella vendita!", (v2) -> {
                                new TotalWorker(TavoloActivity.this, false, useDisplayECR(true), false).execute();
                            });
                        }
                    }
                    break;
                case R.id.btCarte:
                case R.id.btCarte2:
                    MainLogger.getInstance(TavoloActivity.this)
                            .writeLog(cassiere, "CLICCATO TASTO - SCONTRINO CARTE");
                    reloadTotale = true;

                    if (CheckClick.isClickEvent(0)) {
                        writeOnDisplay(getTotaleBanco(), 0);
                        if (dbHandler.canDoMovmentWithDemo(ao)) {
                            MainLogger.getInstance(TavoloActivity.this)
                                    .writeLog(cassiere, "E' STATO RAGGIUNTO IL NUMERO MASSIMO DI MOVIMENTI DEMO");
                            MessageController.generateMessage(TavoloActivity.this, DialogType.INFO, "*VERSIONE DIMOSTRATIVA*");
                            return;
                        }
                        if (!rowCustomAdapter.isEmpty()) {
                            if (checkOpenContoRomanaAlreadyOpened()) {
                                return;
                            }

                            if (configuration.getCheckProdottiAPeso() && dbHandler.oneProductAPesoByTavolo(thisTavolo.getId(), thisTavolo.getIdSala(), thisTavolo.getCurrentConto().getConto())) {
                                CheckAPesoProductDialog dialog = new CheckAPesoProductDialog(this, cassiere, rowCustomAdapter.getItems());
                                dialog.setOnDismissListener(dialogInterface -> {
                                    if (dialog.isEdited()) {
                                        updateMovimentiAfterInsert();
                                    }
                                    if (!dialog.isClose()) {
                                        launchCarteWork();
                                    }
                                });
                                dialog.show();
                            } else {
                                launchCarteWork();
                            }
                        } else {
                            MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.INFO, "Inserire almeno un prodotto nella vendita!", (v2) -> {
                                new TotalWorker(TavoloActivity.this, false, useDisplayECR(true), false).execute();
                            });
                        }
                    }
                    break;
                case R.id.btDividi:
                case R.id.btDividi2:
                    writeOnDisplay(getTotaleBanco(), 0);

                    // Splitting the bill is refused while a gift or prepaid card or a fidelity
                    // card is in the sale. Unlike the other payment keys, the display is written
                    // before these checks.
                    if (cardBasicInserted != null) {
                        MessageController.generateMessage(TavoloActivity.this, DialogType.WARNING,
                                cardBasicInserted instanceof GiftCard ? R.string.cantOpenDivContoGift : R.string.cantOpenDivContoPrepagata,
                                v1 -> barcodeRequestFocus());
                        MainLogger.getInstance(TavoloActivity.this).writeLog(cassiere, "OPERAZIONE DI DIVISIONE CONTO BLOCCATA. IN VENDITA E' PRESENTE UNA GIFT / PREPAGATA");
                        return;
                    } else if (getFidelity() != null) {
                        MessageController.generateMessage(TavoloActivity.this, DialogType.WARNING,
                                R.string.cantOpenDivContoFidelity,
                                v1 -> barcodeRequestFocus());
                        MainLogger.getInstance(TavoloActivity.this).writeLog(cassiere, "OPERAZIONE DI DIVISIONE CONTO BLOCCATA. IN VENDITA E' PRESENTE UNA FIDELITY");
                        return;
                    }

                    reloadTotale = true;
                    MainLogger.getInstance(TavoloActivity.this)
                            .writeLog(cassiere, "CLICCATO TASTO - DIVIDO CONTO");

                    if (CheckClick.isClickEvent(0)) {
                        if (!rowCustomAdapter.isEmpty()) {
                            if (checkOpenContoRomanaAlreadyOpened()) {
                                return;
                            }

                            if (configuration.getCheckProdottiAPeso() && dbHandler.oneProductAPesoByTavolo(thisTavolo.getId(), thisTavolo.getIdSala(), thisTavolo.getCurrentConto().getConto())) {
                                CheckAPesoProductDialog dialog = new CheckAPesoProductDialog(this, cassiere, rowCustomAdapter.getItems());
                                dialog.setOnDismissListener(dialogInterface -> {
                                    if (dialog.isEdited()) {
                                        updateMovimentiAfterInsert();
                                    }
                                    if (!dialog.isClose()) {
                                        launchDividiConto();
                                    }
                                });
                                dialog.show();
                            } else {
                                launchDividiConto();
                            }
                        } else {
                            MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.INFO, "Inserire almeno un prodotto nella vendita!", (v2) -> {
                                new TotalWorker(TavoloActivity.this, false, useDisplayECR(true), false).execute();
                            });
                        }
                    }
                    break;
                case R.id.btHideList:
                    MainLogger.getInstance(TavoloActivity.this)
                            .writeLog(cassiere, "CLICCATO MOSTRA NASCONDI");
                    showHidePotraitList(false);
                    break;
                case R.id.btShowList:
                    MainLogger.getInstance(TavoloActivity.this)
                            .writeLog(cassiere, "CLICCATO MOSTRA LISTA");
                    showHidePotraitList(true);
                    break;
            }

        };

        popUpQr = new CustomPopupWindow(
                TavoloActivity.this,
                "Attendere",
                "Elaborazione Qrcode in corso...",
                0,
                DialogType.PROGRESS);

        // Closing the QR popup returns focus to the barcode field so scanning can go on.
        popUpQr.setOnDismissListener(this::barcodeRequestFocus);

        multButton.setOnClickListener(onFunctionClickListner);
        copertoButton.setOnClickListener(onFunctionClickListner);

        printComanda.setOnClickListener(onFunctionClickListner);

        btSubTotal.setOnClickListener(onFunctionClickListner);
        btContanti.setOnClickListener(onFunctionClickListner);
        btDividi.setOnClickListener(onFunctionClickListner);
        btSubTotal2.setOnClickListener(onFunctionClickListner);
        btContanti2.setOnClickListener(onFunctionClickListner);
        btDividi2.setOnClickListener(onFunctionClickListner);
        btCarte.setOnClickListener(onFunctionClickListner);
        btCarte2.setOnClickListener(onFunctionClickListner);

        cancelButton.setOnClickListener(onFunctionClickListner);

        statusCassa.setOnClickListener(onFunctionClickListner);
        btTastiera.setOnClickListener(onFunctionClickListner);

        // These buttons exist only in some layouts. The null checks let the other layouts run with
        // them absent.
        if (btHideList != null) {
            btHideList.setOnClickListener(onFunctionClickListner);
        }

        if (btShowList != null) {
            btShowList.setOnClickListener(onFunctionClickListner);
        }

        listview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // This placeholder label stays until the bill is loaded.
        txtConto.setText("C: 1");

        // The extra is null when the activity is opened without an advance payment. Every acconto
        // check depends on that.
        acconto = (Acconto) getIntent().getSerializableExtra("SRZ_OBJ_ACCONTO");
        // This value comes from the intent and defaults to false when the extra is missing.
        thisTavolo.setTicketAccontoDisabled(getIntent().getBooleanExtra("SRZ_OBJ_ACCONTO_TOKEN_DISABLE", false));
        accontoInConsegna = getIntent().getBooleanExtra("CONSEGNA_ACCONTO", false);

        // The load worker starts only after the advance payment and its flags have been read from
        // the intent.
        new LoadActivityWorker(TavoloActivity.this).execute();
        setupBarcodeListener();
    }

    /**
     * Collects scanner keystrokes into the current Barcode and hands the trimmed code over on
     * ENTER. Shift, Ctrl and Num Lock keys are skipped.
     */
    private void setupBarcodeListener() {
        barcodeListener.setOnKeyListener((v, keyCode, event) -> {
            // With no Barcode object nothing is collected and keys fall through to the view.
            if (barcode == null) {
                return false;
            }

            // This snapshot is taken before the current key is added. On ENTER it already holds
            // the whole trimmed code and the ENTER key itself is never appended.
            String codice = barcode.getBarcode().trim();

            // Only ACTION_DOWN is handled, so each physical key is counted once. Keys pressed with
            // Ctrl held are ignored entirely.
            if (event.getAction() == KeyEvent.ACTION_DOWN && !event.isCtrlPressed()) {

                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    processBarcodeComplete(codice);
                } else {
                    // modifier keys are not part of the scanned code
                    if (keyCode != KeyEvent.KEYCODE_SHIFT_LEFT
                            && keyCode != KeyEvent.KEYCODE_SHIFT_RIGHT
                            && keyCode != KeyEvent.KEYCODE_NUM_LOCK
                            && keyCode != KeyEvent.KEYCODE_CTRL_LEFT
                            && keyCode != KeyEvent.KEYCODE_CTRL_RIGHT) {

                        // The length is checked before the current character is appended, so the
                        // progress popup appears on the first key after the collected code passes
                        // 22 characters. Longer codes are taken to be QR content. The isShowing
                        // check stops the popup from being opened again on every further key.
                        if (codice.length() > 22) {
                            if (!popUpQr.isShowing()) {
                                popUpQr.showAtLocation(
                                        getWindow().getDecorView().getRootView(),
                                        Gravity.CENTER,
                                        0, 0);
                            }
                        }

                        // Key codes and characters are appended in the same step, so the two lists
                        // stay in step, one entry per accepted key.
                        barcode.getKeyCodes().add(keyCode);
                        barcode.setBarcode(barcode.getBarcode() + (char) event.getUnicodeChar());
                    }
                }
            }

            // The listener always returns false, so every key still reaches the EditText. The code
            // is collected in the Barcode object and handed over only on ENTER.
            return false;
        });
    }

    /**
     * Scanned codes are routed by prefix and length. The "WYK_" prefix is checked first and only
     * applies when the licence is not lite. Scale codes of 48 characters or more come next, but
     * only when scale barcodes are enabled. Then come product or weight lookups, and everything
     * else goes to the scratch-card check.
     */
    private void processBarcodeComplete(String bc_result) {
        MainLogger.getInstance(this).writeLog(this.cassiere, "Letto barcode : " + bc_result);
        String EanLetto = Utils.replaceDotAndComma(getBarcodeRead());
        barcodeRequestFocus();
        // An empty scan does nothing, and the QR popup stays open. This also guards the charAt(0)
        // call below.
        int len = bc_result.length();
        if (len != 0) {

            if (EanLetto.startsWith("WYK_") && !ao.isLite()) {
                (new WykioskWorker(this,bc_result)).execute();
            } else if (configuration.isBarcodeCodiciBilancia() && len >= 48) {
                launchBarcodeBilance(EanLetto);
            } else if ((len < 22 && (!(String.valueOf(bc_result.charAt(0))).equalsIgnoreCase("3") || len < 16)) || (len >= 54)) {
                if (configuration.isBarcodeCodiciBilancia() && WycashController.isPesoBarcode(Utils.replaceDotAndComma(bc_result))) {
                    (new BarcodeCodiciBilanciaWorker(this,EanLetto)).execute();
                }else
                    (new CheckProductFromBarcodeAndCodart(this,bc_result,false)).execute();
            } else {
                (new CheckGrattaVinciWorker(this,EanLetto)).execute();
            }
            // The QR popup is closed only after a non-empty scan has been dispatched.
            if(popUpQr.isShowing())
                popUpQr.dismiss();
        }

    }

    /**
     * Returns true when the split bill already has issued documents for this table. In that case
     * the split-bill dialog is reopened so the started operation can be completed, and the caller
     * should not go on.
     */
    private boolean checkOpenContoRomanaAlreadyOpened(){
        if(dbHandler.getTotaleDocEmessiContoRomana(thisTavolo)>0){
            MainLogger.getInstance(this).writeLog(cassiere,"APERTO CONTO ROMANA PER COMPLETARE L'OPERAZIONE GIA' INIZIATA");
            ContoRomanaDialog cr = ContoRomanaDialog.instance(this,thisTavolo);
            cr.setOnDismissListener(dialog -> barcodeRequestFocus());
            cr.show(getSupportFragmentManager());
            return true;
        }
        return false;
    }

    /**
     * The room name is prefixed only for real tables (id not 0). "(SOSPESO)" is added when there
     * is a deposit and the table is not takeaway or delivery.
     */
    private String setTextTavolo() {
        return (thisTavolo.getId() != 0 ? thisSala.getDescrizione() + " / " : "") + thisTavolo.getDescrizione() +
                (acconto == null || thisTavolo.isTipoAspDom() ? "" : " (SOSPESO)");
    }

    /**
     * Does nothing until the menu, configuration, licence and cashier are all available. Gift
     * card, fidelity and room-management items are only ever switched on here, never off.
     */
    private void checkMenu(ArrayList<FidelityProfilo> giftCardProfili, ArrayList<FidelityProfilo> fidelityProfili) {
        if (optionMenu != null && configuration != null && ao != null && cassiere != null) {
            checkPianificazioneActive();
            optionMenu.findItem(R.id.action_preconto).setVisible(configuration.getModelloPreconto().isConfigured());
            optionMenu.findItem(R.id.action_controllo_prezzi).setVisible(cassiere.getFlagShowTastoPrezzo());
            if (!ao.isLite() && ao.CheckWyfidelityLicenceActivation() && giftCardProfili != null && !giftCardProfili.isEmpty()) {
                optionMenu.findItem(R.id.action_gift_card).setVisible(true);
            }
            MenuItem cassettoItem = optionMenu.findItem(R.id.apri_cassetto);
            cassettoItem.setVisible(cassiere.getAperturaCassetto() && (modelloEcr.isFiscalPrinter() || modelloEcr.isPrinter600()));
            // The counter (id 0 in room 0) offers the takeaway entry. Any other table offers a way
            // back to the counter instead.
            if (thisTavolo.getIdSala() == 0 && thisTavolo.getId() == 0) {
                optionMenu.findItem(R.id.action_asporto)
                        .setVisible(cassiere.getCreateAsportofromBanco() && ao.isRistorazione() && !ao.isLite());
            } else {
                optionMenu.findItem(R.id.action_banco).setVisible(true);
            }
            if (ao.isRistorazione()) {
                optionMenu.findItem(R.id.action_gestione_sale).setVisible(true);
            }
            if (!ao.isLite() && fidelityProfili != null && !fidelityProfili.isEmpty()) {
                optionMenu.findItem(R.id.action_fidelity_card).setVisible(true);
                updateFidelity();
            }
            MenuItem deliveryItem = optionMenu.findItem(R.id.item_delivery_notification);
            // The delivery item only gets a click handler when it has an action view.
            if (deliveryItem != null && deliveryItem.getActionView() != null) {
                deliveryItem.getActionView().setOnClickListener(v -> {
                    MainLogger.getInstance(this).writeLog(cassiere, "Consultazione Ordini Delivery");
                    OrdiniWydeliveryDialog ordiniDialog = new OrdiniWydeliveryDialog(this, cassiere, thisTavolo);
                    ordiniDialog.setOnDismissListener(dialog -> {
                        if (ordiniDialog.getSelectedOrdineEstore() != null) {
                            // Orders that need a fiscal receipt or a direct invoice are added to
                            // the current sale. The other orders either generate a delivery bill
                            // or open the table linked to the order.
                            if (!ordiniDialog.isEmettiScontrinoFiscale() && !ordiniDialog.isEmettiFatturaDiretta()) {
                                if (ordiniDialog.isGeneraWydelivery()) {
                                    GeneraContoWydelivery(ordiniDialog.getSelectedOrdineEstore());
                                } else if (ordiniDialog.isVaiContoWydelivery()) {
                                    Tavolo tavoloOrdine = dbHandler.getTavoloByIdOrdineWydelivery(ordiniDialog.getSelectedOrdineEstore().getId());
                                    if (tavoloOrdine != null) {
                                        tavoloOrdine.setOrdineWydelivery(ordiniDialog.getSelectedOrdineEstore());
                                        // The order's table opens in a new TavoloActivity and this
                                        // one finishes, so only one table screen stays on the
                                        // stack.
                                        startActivity(createIntent(TavoloActivity.class, tavoloOrdine));
                                        finish();
                                    } else {
                                        MessageController.generateMessage(this, cassiere, DialogType.WARNING,
                                                "Si \u00e8 verificato un errore. Riprovare.",
                                                view -> barcodeRequestFocus());
                                    }
                                }
                            } else {
                                aggiungiOrdineWyDeliveryInVendita(ordiniDialog.getSelectedOrdineEstore(),
                                        ordiniDialog.isEmettiFatturaDiretta());
                            }
                        }
                        // The notification item is hidden after the dialog closes, whatever the
                        // outcome.
                        deliveryItem.setVisible(false);
                    });
                    ordiniDialog.show();
                });
            }
        }
    }

    @Override
    protected void bindView() {
        includeTastieraBanco = findViewById(R.id.includeTastieraBanco);
        // The layout resource must be set before inflate(). A ViewStub can be inflated only once,
        // and the keypad views looked up below come from the inflated layout.
        includeTastieraBanco.setLayoutResource(WycashModels.tabletView()?R.layout.digit_banco_500:R.layout.digit_banco);
        includeTastieraBanco.inflate();
        txtCassiere = findViewById(R.id.txtcassiere);
        txtListino = findViewById(R.id.txtlistino);
        txtTavolo = findViewById(R.id.txttavolo);
        llTastiera = findViewById(R.id.llTastiera);
        txtData = findViewById(R.id.txtdata);
        txtConto = findViewById(R.id.txtconto);
        txtTurno = findViewById(R.id.txtTurno);
        calculatorView = findViewById(R.id.calcTavolo);
        statusCassa = findViewById(R.id.status_cassa);
        importo_totale = findViewById(R.id.importo_totale);
        desc_totale = findViewById(R.id.desc_totale);
        txtQty = findViewById(R.id.txtQta);
        digits = findViewById(R.id.digits);
        linerOnePayment=findViewById(R.id.linearOne);
        btTastiera = findViewById(R.id.btTastiera);
        productsLayout=findViewById(R.id.gridProdotti);
        categoryHistory=findViewById(R.id.categoryHistory);
        categoryLoader=findViewById(R.id.categoryLoader);
        listview=findViewById(R.id.listview);
        barcodeListener=findViewById(R.id.barcodeListener);
        multButton=findViewById(R.id.mult);
        printComanda=findViewById(R.id.printComanda);
        cancelButton=findViewById(R.id.cancel);
        toolbarReclycler=findViewById(R.id.toolbarReclycler);
        copertoButton=findViewById(R.id.coperto);
        btContanti=findViewById(R.id.btContanti);
        btCarte=findViewById(R.id.btCarte);
        btSubTotal=findViewById(R.id.btSubTotal);
        btDividi=findViewById(R.id.btDividi);
        btCarte2=findViewById(R.id.btCarte2);
        btSubTotal2=findViewById(R.id.btSubTotal2);
        btDividi2=findViewById(R.id.btDividi2);
        btContanti2=findViewById(R.id.btContanti2);
        llListRisto=findViewById(R.id.llListRisto);
        btShowList=findViewById(R.id.btShowList);
        btHideList=findViewById(R.id.btHideList);

        Boolean tastiera = (Boolean) Utils.LoadPreferences("show_tastiera", this, "Boolean");
        boolean showTastiera = tastiera;
        // The Boolean preference is kept on the button's tag as the current keyboard state.
        btTastiera.setTag(tastiera);
        controllerTastiera(showTastiera);

        //Setto in txtQta "Q.TA' : 0"
        txtQty.setText("Q.TA' : 0");
        //Setto in txtTurno "Turno : 1"
        txtTurno.setText("Turno : 1");
//Controllo e cambio la visibilità del layout
        if(llListRisto!=null) {
            // The list is made visible and then animated out. It ends up GONE once the hide
            // animation finishes, and some layouts do not have this list at all.
            llListRisto.setVisibility(View.VISIBLE);
            showHidePotraitList(false);
        }

    }

    /**
     * The view becomes VISIBLE when the show animation starts, so the animation can be seen. It
     * becomes GONE only when the hide animation ends, so it stays on screen while it animates out.
     */
    void showHidePotraitList(boolean show){
        if(llListRisto!=null) {
            if(show) {
                AnimationController.startAnimation(llListRisto, 0, 0, true, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        llListRisto.setVisibility(View.VISIBLE);
                    }
                });
            }else{
                AnimationController.startAnimation(llListRisto, 0, 0, false, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        llListRisto.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    void reloadTastiFunzioni() {
        reloadTastiFunzioni(true);
    }

    /**
     * Rebuilds both the toolbar and the quick-action menu from scratch each time. A fresh
     * QuickAction replaces the old one, and the toolbar adapter is cleared.
     */
    void reloadTastiFunzioni(boolean loadOnBar) {
        functionQuickAction = new QuickAction(this, QuickAction.VERTICAL);
        toolAdapter.clear();
        toolAdapter.setHandler(actionClickHandler);
        int position = 0;
        ArrayList<TastoFunzione> tastofunzioni = dbHandler.getTastiFunzioni(cassiere.getId(), -1);
        // With a deposit on a normal table, ACCONTO_REMOVE is added twice, once for the
        // quick-action menu and once for the toolbar. position then moves to 2, so LEGENDA_RIGHE
        // is inserted after both entries.
        if (acconto != null && !thisTavolo.isTipoAspDom()) {
            tastofunzioni.add(0, new TastoFunzione(TastoFunzione.Operazione.ACCONTO_REMOVE, TastoFunzione.Posizionamento.ACTION, 0));
            tastofunzioni.add(1, new TastoFunzione(TastoFunzione.Operazione.ACCONTO_REMOVE, TastoFunzione.Posizionamento.TOOLBAR, 0));
            position = 2;
        }
        // True when getStpComande returns an empty list. The turn and reprint keys below are
        // hidden in that case.
        boolean comandaStampataFiscale = dbHandler.getStpComande(thisTavolo, MovTypeConto.ALL, true).isEmpty();
        if(WycashModels.isWycash()) {
            if (ao.isRistorazione()) {
                tastofunzioni.add(position,
                        new TastoFunzione(TastoFunzione.Operazione.LEGENDA_RIGHE, TastoFunzione.Posizionamento.ACTION, 0));
            }
        }

        // Each && below binds tighter than the || that joins the operations. So each line hides
        // only its own operation in the listed state, for example ANNULLO_OPERAZIONE while a
        // deposit is being delivered.
        if (tastofunzioni != null) {
            for (TastoFunzione tastoFunzione : tastofunzioni) {
                // Salta i tasti funzione non disponibili nello stato corrente
                if (
                        (
                                (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.AVANZA_TURNO) &&
                                        (configuration.getStampaComandaTurni() || ao.isRetail() ||
                                                comandaStampataFiscale || acconto != null)) ||
                                        (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.RISTAMPA_TURNO) &&
                                                (ao.isRetail() || comandaStampataFiscale || acconto != null)) ||
                                        (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.SERVIZIO) &&
                                                ao.isRetail()) ||

                                        ((tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.CONTI) ||
                                                tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.ANNULLA_CONTI)) &&
                                                (thisTavolo.getId() != 0 || thisTavolo.isTipoAspDom() || acconto != null)
                                        ) ||

                                        (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.RESO) &&
                                                acconto != null) ||
                                        (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.SPOSTA_NEL_TAVOLO) &&
                                                (ao.isRetail() || acconto != null)) ||
                                        (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.SINCRONIZZA_WYPLATEFORM) &&
                                                (!ao.getModuloWydeliveryActive() || ao.isLite())) ||
                                        (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.RISTAMPA_COMANDA) &&
                                                (ao.isRetail() || dbHandler.checkMovimentiRistoToTrasmit(thisTavolo) || comandaStampataFiscale || acconto != null)) ||
                                        //- Non aver licenza PRO
                                        (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.PULSANTI_SCONTO) &&
                                                (!ao.isPro())) ||
                                        //- Non avere la licenza Pro O
                                        //- Avere la licenza Retail, senza acconto
                                        (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.ASPORTO) &&
                                                ((!ao.isPro() || ao.isRetail()) && acconto == null)) ||
                                        (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.IMPORTA_SCORTE) &&
                                                ((ao.isLite() || !cassiere.getFlagGestioneScorte()) || acconto != null)) ||
                                        (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.MOV_GESTIONALI_TO_TAVOLO) &&
                                                (!cassiere.getFlagMovimentiGestionali() || configuration.getSyncMovGest())) ||
                                        (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.ACCONTO) &&
                                                (!cassiere.getFlagGestioneAcconto() || ao.isLite() ||
                                                        thisTavolo.getIdSala() != 0 || thisTavolo.getIdOrdineWydelivery() != 0 ||
                                                        acconto != null || thisTavolo.isTipoAspDom())) ||
                                        (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.ANNULLO_OPERAZIONE)) &&
                                                (((thisTavolo.isTipoAcconto() && accontoInConsegna) ||
                                                        thisTavolo.isTipoAspDom() && acconto != null)) ||
                                        (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.MOVIMENTI_GESTIONALI)) &&
                                                (getAcconto()!=null && !accontoInConsegna)

                        )) {
                    continue;
                }

                // Each function key goes to exactly one place, chosen by its position: the toolbar
                // or the quick-action menu.
                switch (tastoFunzione.getPos()) {
                    case TOOLBAR:
                        toolAdapter.addItem(tastoFunzione);
                        break;
                    case ACTION:
                        // The numeric action id comes from Operazione.getInt. The click listener
                        // below turns it back with getOperazione, so the two mappings must stay in
                        // step.
                        functionQuickAction.addActionItem(new ActionItem(TastoFunzione.Operazione.getInt(tastoFunzione.getOperazione()),
                                tastoFunzione.getDescrizioneOperazione(this),
                                getResources().getDrawable(tastoFunzione.getIcona(), null)));
                        break;
                }

            }
        }

        // completeLoad runs only when the caller asks for the bar to be refreshed. Otherwise the
        // adapter keeps its items without being finalized.
        if (loadOnBar) {
            toolAdapter.completeLoad();
        }
        functionQuickAction.setOnDismissListener(quickActionOnDismiss);
        functionQuickAction.setOnActionItemClickListener((source, pos, actionId) -> {
            doTastoFuzioneOperation(TastoFunzione.Operazione.getOperazione(actionId));
        });
    }

    /**
     * checkNoStampanti always runs before the payment action, in each of these launchers.
     */
    void launchContantiWork() {
        checkNoStampanti();
        clickContantiWork();
    }

    void launchCarteWork() {
        checkNoStampanti();
        clickCarteWork();
    }

    void launchContiWork() {
        checkNoStampanti();
        clickSubtotalWork();
    }

    void launchDividiConto() {
        checkNoStampanti();
        clickDividiContoWork();
    }

    /**
     * Shorthand for the three-argument overload with a null last argument.
     */
    private void checkPrintComandaAfterVenban(MovTypeConto conto, IOperation operation) {
        checkPrintComandaAfterVenban(conto, operation, null);
    }

    /**
     * Comande are printed only in restaurant mode, when this table has untransmitted movements and
     * closing-time comanda printing is enabled. Otherwise onComplete runs at once. The user can
     * always end the operation through the dialogs.
     */
    private void checkPrintComandaAfterVenban(MovTypeConto typeConto, IOperation onComplete, ArrayList<StpComanda> comandas) {
        if (ao.isRistorazione() && dbHandler.checkMovimentiRistoToTrasmit(thisTavolo) && configuration.isComandaChiusuraScontrino()) {
            IStampaComanda callback = new IStampaComanda() {
                @Override
                public void completeOperation(boolean hasTrasmitted, String info) {
                    onComplete.completeOperation(0, "");
                    MessageController.generateMessage(getMContext(), cassiere, hasTrasmitted ? DialogType.INFO : DialogType.SUCCESS, info);
                }

                @Override
                public void errorOperation(String error) {
                    ConfirmDialog confirmDialog = new ConfirmDialog(getMContext(), "Attenzione", error + "\nVuoi riprovare ?");
                    confirmDialog.setPositiveButton("Riprova", v -> checkPrintComandaAfterVenban(typeConto, onComplete));
                    confirmDialog.setNegativeButton("No,completa operazione", v -> onComplete.completeOperation(0, ""));
                    confirmDialog.show();
                }

                @Override
                public void someErrorOperation(String error, ArrayList<StpComanda> comandas) {
                    ConfirmDialog confirmDialog = new ConfirmDialog(getMContext(), "Attenzione", error + "\nVuoi riprovare ?");
                    // The retry passes on the comande list received from the partial failure
                    // instead of rebuilding it.
                    confirmDialog.setPositiveButton("Riprova", v -> checkPrintComandaAfterVenban(typeConto, onComplete, comandas));
                    confirmDialog.setNegativeButton("No,completa operazione", v -> onComplete.completeOperation(0, ""));
                    confirmDialog.show();
                }
            };

            ItemStampaComanda stampa = new ItemStampaComanda(cassiere, thisTavolo, thisSala, thisTavolo.getCurrentNConto(), typeConto, selectedOrdineWydelivery, callback, false, comandas);

            // Unless confirmation is disabled, the user decides whether to transmit. The return
            // keeps the worker below from also starting.
            if (!configuration.isNoConfermaACmdChiusura()) {
                ConfirmDialog confirmDialog = new ConfirmDialog(TavoloActivity.this, "Attezione", "Ci sono dei movimenti non trasmessi.\nTrasmetterli ?");
                confirmDialog.setPositiveButton("Si", v -> new PrintComandaWorker(getMContext(), stampa).execute());
                confirmDialog.setNegativeButton("No", v -> onComplete.completeOperation(0, ""));
                confirmDialog.show();
                return;
            }

            PrintComandaWorker printComandaWorker = new PrintComandaWorker(getMContext(), stampa);
            printComandaWorker.execute();
        } else {
            onComplete.completeOperation(0, "");
        }
    }

    private void setListaAdapter() {
        try {
            rowCustomAdapter = new RowRistoCustomAdapter(this, ao.isRistorazione(), configuration.getDescUscitaImmediata(), findViewById(R.id.llLastRow), new TreeNode<MovimentoRisto>());

            RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
            listview.addItemDecoration(itemDecoration);
            listview.addOnScrollListener(syncListView);
            itemDecoration = new RistoDecorationTurno(this, true, rowCustomAdapter);
            listview.addItemDecoration(itemDecoration);

            // The movements are loaded off the UI thread. The click listeners and setAdapter run
            // only after the first load, so the list never shows its rows before the data and the
            // handlers are in place.
            new Thread(() -> {
                TreeNode<MovimentoRisto> items = dbHandler.getMovimentBy(thisTavolo);

                runOnUiThread(() -> {
                    rowCustomAdapter.resetMovimentiRisto(items, ao.isRistorazione() && dbHandler.haveTurni(thisTavolo));

                    rowCustomAdapter.setItemLongClickListner(view -> {
                        if (!rowCustomAdapter.isEmpty()) {
                            MovimentoRisto movimentoRisto = rowCustomAdapter.getItemLongClicked();
                            // A long press on a row from a different, non-zero turn makes that
                            // row's turn the current one. Rows with turn 0 or the current turn
                            // change nothing. New rows such as the fidelity discount are written
                            // with nTurno.
                            if (movimentoRisto != null && movimentoRisto.getnTurno() > 0 && movimentoRisto.getnTurno() != nTurno) {
                                nTurno = movimentoRisto.getnTurno();
                                CustomPopupWindow mPopupWindow = new CustomPopupWindow(TavoloActivity.this, "Turno Aggiornato", "Il turno di lavoro è stato spostato nel turno : " + nTurno, 2000);
                                mPopupWindow.showAtLocation(
                                        TavoloActivity.this.getWindow().getDecorView().getRootView(),
                                        Gravity.BOTTOM | Gravity.CENTER, 5, 50);
                                updateTotalImport();
                            }
                        }
                        return true;
                    });

                    rowCustomAdapter.setItemClickListner(view -> {
                        ArrayList<RowFunction> functions = RowFunction.getFunctionsBy(rowCustomAdapter, cassiere, dbHandler, ao.isRistorazione());
                        // No functions for the clicked row means no popup at all.
                        if (functions.isEmpty())
                            return;

                        // The QuickAction is rebuilt on every click, so its items always match the
                        // row just clicked.
                        quickActionMovimenti = new QuickAction(TavoloActivity.this, QuickAction.GRID);
                        for (RowFunction row : functions)
                            quickActionMovimenti.addActionItem(new ActionItem(row.getActionId(), row.getName(), getResources().getDrawable(row.getIcon(), null)));

                        quickActionMovimenti.setOnActionItemClickListener(quickActionClickListener);
                        quickActionMovimenti.setOnDismissListener(quickActionOnDismiss);
                        quickActionMovimenti.show(view);
                        quickActionMovimenti.setAnimStyle(QuickAction.ANIM_GROW_FROM_CENTER);
                    });

                    listview.setAdapter(rowCustomAdapter);
                    listview.scrollToPosition(rowCustomAdapter.getItemCount() - 1);
                });
            }).start();

        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

    /**
     * The synchronized modifier only covers starting the thread. Concurrent refreshes are
     * serialized by adapterSync around the database read, and the adapter itself is changed only
     * on the UI thread.
     */
    private synchronized void updateListaAdapter(final boolean lastSelectionRow) {
        try {
            new Thread(() -> {
                if (rowCustomAdapter != null) {
                    synchronized (adapterSync) {
                        // The read happens under adapterSync, so two refreshes never query the
                        // movements for this table at the same time.
                        TreeNode<MovimentoRisto> items = dbHandler.getMovimentBy(thisTavolo);
                        runOnUiThread(() -> {
                            rowCustomAdapter.resetMovimentiRisto(items, ao.isRistorazione() && dbHandler.haveTurni(thisTavolo));
                            writeOnDisplay(items);
                            if (lastSelectionRow) {
                                rowCustomAdapter.setSelection(rowCustomAdapter.getItemCount() - 1);
                                listview.scrollToPosition(rowCustomAdapter.getItemCount() - 1);
                            }
                        });
                    }
                }
            }).start();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            barcodeRequestFocus();
        }
    }

    /**
     * On landscape devices that are not Wycash the payment bar always stays visible and only the
     * keypad toggles. On the other devices the keypad and the payment bar swap, and the button
     * icon follows.
     */
    private void controllerTastiera(boolean showTastiera) {
        try {
            if (!WycashModels.isWycash() && !WycashModels.isPotrait()) {
                linerOnePayment.setVisibility(View.VISIBLE);
                llTastiera.setVisibility(showTastiera ? View.GONE : View.VISIBLE);
            } else if (showTastiera) {
                llTastiera.setVisibility(View.GONE);
                btTastiera.setImageDrawable(getResources().getDrawable(R.drawable.ic_show_up, null));
                linerOnePayment.setVisibility(View.VISIBLE);
            } else {
                btTastiera.setImageDrawable(getResources().getDrawable(R.drawable.ic_show_down, null));
                llTastiera.setVisibility(View.VISIBLE);
                linerOnePayment.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        // The preference is saved even when updating the views throws.
        Utils.SavePreference("show_tastiera", showTastiera, this);
    }

    /**
     * Returns false and shows an error when the document can't be closed. A negative first row is
     * allowed only for type RE. For example, with rows P +10 and RE -15, importo is -5 and both
     * haveReso and haveOperazioni are set, so closing is refused on a fiscal printer.
     */
    private boolean checkValueStartComplete() {
        if (!rowCustomAdapter.getItems().isEmpty()) //controllo che il primo movimento non sia di storno
        {
            MovimentoRisto movimentoRisto = rowCustomAdapter.getItems().get(0);
            if (movimentoRisto.getTotale() < 0 && !movimentoRisto.getTipo().equalsIgnoreCase("RE")) {
                MessageController.generateMessage(this, cassiere, DialogType.ERROR, "Il primo movimento non può essere un valore negativo!", v -> barcodeRequestFocus());
                return false;
            }
        }

        // allZero stays true for an empty list, so on a fiscal printer an empty document is
        // refused too.
        boolean haveZero = false, haveReso = false, haveOperazioni = false, allZero = true;
        double importo = 0;
        for (MovimentoRisto elem : rowCustomAdapter.getItems()) {
            // Only zero-total rows of type P, PR or O count as zero-priced products. Other types
            // at zero don't set haveZero.
            if (elem.getTotale() == 0 &&
                    (elem.getTipo().equalsIgnoreCase("P") || elem.getTipo().equalsIgnoreCase("PR") || elem.getTipo().equalsIgnoreCase("O")))
                haveZero = true;

            importo += elem.getTotale();
            if (elem.getTipo().equalsIgnoreCase("RE"))
                haveReso = true;
            if (elem.isNotReso())
                haveOperazioni = true;

            if (elem.getTotale() != 0)
                allZero = false;
        }

        if (haveZero && !configuration.isBloccaProdottiZero()) {
            MessageController.generateMessage(this, cassiere, DialogType.ERROR,
                    "Il documento di vendita non può contenere prodotti a importo zero!",
                    v -> barcodeRequestFocus());
            return false;
        } else if (allZero && modelloEcr.isFiscalPrinter()) {
            MessageController.generateMessage(this, cassiere, DialogType.ERROR,
                    "Il documento di vendita non può contenere prodotti a importo zero!",
                    v -> barcodeRequestFocus());
            return false;
        } else if (importo < 0 && haveReso && haveOperazioni && modelloEcr.isFiscalPrinter()) {
            MessageController.generateMessage(this, cassiere, DialogType.ERROR,
                    "Non puoi chiudere la vendita con totale negativo. Puoi operare come segue:" +
                            "\n\n1)Il totale in € dei prodotti in vendita deve essere pari o superiore al totale in € di prodotti da rendere" +
                            "\n\n2)Genera prima un documento di reso e poi un documento di vendita",
                    v -> barcodeRequestFocus());
            return false;
        }
        return true;
    }

    /**
     * Also true for an empty list, because no row fails the isNotReso test.
     */
    private boolean isOnlyRefounds() {
        for (MovimentoRisto movimentoRisto : rowCustomAdapter.getItems())
            if (movimentoRisto.isNotReso())
                return false;
        return true;
    }

    private void clickDividiContoWork() {
        // A refund-only document skips checkValueStartComplete and goes straight to the cash flow
        // with no split.
        if (isOnlyRefounds()) {
            if (modelloEcr.isConfigured())
                DisplayController.getInstance().writeOnQueues(AbstractPrinter.writeTotale(modelloEcr, getTotaleBanco()));

            if (configuration.isDisplayEsterno()) {
                WriteOnAxonExternalDisplayWorker displayWorker = new WriteOnAxonExternalDisplayWorker(this, AbstractPrinter.writeTotale(null, getTotaleBanco()));
                displayWorker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            // Set when a payment flow starts. It is cleared again in clickMovGestOperation when
            // the typed amount is too low.
            lockProdotti = true;
            barcodeRequestFocus();
            checkFidelityCard(OperationTavolo.CONTANTI);
        } else if (checkValueStartComplete()) {
            // The movements are copied before the split starts. The copy is cleared when the conto
            // dialog ends as deleted.
            copyOfMovimentiRisto = dbHandler.getMovimentBy(thisTavolo);
            checkFidelityCard(OperationTavolo.DIVISIONECONTO);
        }
    }

    private void clickSubtotalWork() {
        // Computed before the checks. Refund-only documents and documents with a zero total take
        // the cash path instead of the subtotal.
        boolean justRefund = isOnlyRefounds();
        if (checkValueStartComplete()) {
            if (justRefund || getTotaleBanco() == 0) {
                if (useDisplayECR(true)) {
                    DisplayController.getInstance().writeOnQueues(AbstractPrinter.writeTotale(modelloEcr, getTotaleBanco()));
                }
                if (configuration.isDisplayEsterno()) {
                    WriteOnAxonExternalDisplayWorker displayWorker = new WriteOnAxonExternalDisplayWorker(this, AbstractPrinter.writeTotale(null, getTotaleBanco()));
                    displayWorker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                lockProdotti = true;
                barcodeRequestFocus();
                checkFidelityCard(OperationTavolo.CONTANTI);
            } else {
                copyOfMovimentiRisto = dbHandler.getMovimentBy(thisTavolo);
                // Every row is marked inConto = 1 both in memory and in the database before the
                // subtotal operation starts.
                for (MovimentoRisto movimentoRisto : rowCustomAdapter.getItems()) {
                    movimentoRisto.setInConto(1);
                    dbHandler.updateInContoMovimentoRistoBy(movimentoRisto);
                }
                checkFidelityCard(OperationTavolo.SUBTOTAL);
            }
        }
    }

    private void clickCarteWork() {
        if (checkValueStartComplete()) {
            if (useDisplayECR(true)) {
                DisplayController.getInstance().writeOnQueues(AbstractPrinter.writeTotale(modelloEcr, getTotaleBanco()));
            }
            if (configuration.isDisplayEsterno()) {
                WriteOnAxonExternalDisplayWorker displayWorker = new WriteOnAxonExternalDisplayWorker(this, AbstractPrinter.writeTotale(null, getTotaleBanco()));
                displayWorker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            lockProdotti = true;
            barcodeRequestFocus();
            checkFidelityCard(OperationTavolo.CARTE);
        }
    }

    private void clickContantiWork() {
        if (checkValueStartComplete()) {
            if (useDisplayECR(true)) {
                DisplayController.getInstance().writeOnQueues(AbstractPrinter.writeTotale(modelloEcr, getTotaleBanco()));
            }
            if (configuration.isDisplayEsterno()) {
                WriteOnAxonExternalDisplayWorker displayWorker = new WriteOnAxonExternalDisplayWorker(this, AbstractPrinter.writeTotale(null, getTotaleBanco()));
                displayWorker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            double importo = getTotale(MovTypeConto.NONINCONTO, true);
            // The rounding row is added only when the option is on and both the amount still to
            // pay and the counter total are positive.
            if (configuration.isArrotondamentoDL() && importo > 0 && getTotaleBanco() > 0)
                aggiungiArrotondamento(importo, false);

            lockProdotti = true;
            barcodeRequestFocus();
            checkFidelityCard(OperationTavolo.CONTANTI);
        }
    }

    private void clickMovGestOperation() {//Menu movimento gestionale
        double totTavolo = dbHandler.getTotaleTavolo(thisTavolo);
        // digit stays -1 when nothing was typed. clickMovimentiGestionaliComplete then treats it
        // as no amount.
        double digit = -1, digitato;
        if (haveDigits()) {
            MainLogger.getInstance(this).writeLog(cassiere, "CONTANTI DIGITATI " + getDigits() + " | Totale " + totTavolo);
            digit = getTotaleDigit();
            // A positive typed amount must reach the table total. With a total of 20, typing 15
            // shows the warning, while 25 goes on. Zero or negative amounts are not checked here.
            if (digit > 0 && digit < totTavolo) {//il totale digitato non deve essere inferiore all'importo di vendita
                MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Il totale digitato non supera il totale vendita!", v -> resetDigits());
                lockProdotti = false;
                return;
            }
        }

        digitato = digit;
        // Without a drawer configuration the automatic cash drawer is never offered.
        if (drawerConfiguration == null)
            clickMovimentiGestionaliComplete(digitato);
        else
            switch (drawerConfiguration.getUsaAltroPagamenti()) {
                case MAI:
                    clickMovimentiGestionaliComplete(digitato);
                    break;
                case SEMPRE:
                    pagamentoTavoloCassetto(OperationTavolo.MOVGESTIONALE);
                    break;
                case A_RICHIESTA: {
                    ConfirmDialog confirmDialog = new ConfirmDialog(TavoloActivity.this, "Movimenti gestionali", "Vuoi attivare il cassetto automatico ?");
                    confirmDialog.setPositiveButton("Attiva", v -> pagamentoTavoloCassetto(OperationTavolo.MOVGESTIONALE));
                    confirmDialog.setNegativeButton("Non Attiva", v -> clickMovimentiGestionaliComplete(digitato));
                    confirmDialog.show();
                    break;
                }
            }
    }

    private void clickMovimentiGestionaliComplete(double digitato) {
        if (configuration != null) {
            // cambio is 0 when no positive amount was typed, for example when digitato is -1.
            double cambio = digitato > 0 ? Utils.substract(getTotaleBanco(), digitato) : 0;
            ModelPrinter model = configuration.getModelloPreconto();
            // When a preconto model is configured and printing of these movements is enabled, the
            // worker prints. Otherwise the movement is saved directly, and a failed save shows an
            // error.
            if (model.isConfigured() && configuration.getStampaMovGestionali()) {
                ItemStampaPreconto itemPreconto = new ItemStampaPreconto(cassiere, thisTavolo, thisSala, thisTavolo.getCurrentConto().getConto(), 0, 1, false, digitato, getTotaleBanco(), dbHandler.getMovimentBy(thisTavolo));
                new StampaMovimentoGestionaleWorker(this, itemPreconto, model, false, getStampaMovimentoGestionale(model, getTotaleBanco(), VenTypeAcconto.NOTHING)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (!saveMovimentoGestionale(cambio, getTotaleBanco(), 0, "", false, VenTypeAcconto.NOTHING))
                MessageController.generateMessage(this, cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare durante il salvataggio del movimento", v -> barcodeRequestFocus());
        }
    }

    void callContoDialog() {
        contoDialog = ContoDialog.instance(this, thisTavolo, thisSala);
        // Acts only when the dialog ends with the conto deleted. If the change-waiting popup is
        // open it is just closed. Otherwise the copied movements are dropped, the totals are
        // recomputed and the fidelity points in use go back to 0.
        contoDialog.setOnDismissListener(dialogInterface -> {
            if (contoDialog != null && contoDialog.isDeleted()) {
                if (customPopupWaitingResto != null && customPopupWaitingResto.isShowing()) {
                    customPopupWaitingResto.dismiss();
                } else {
                    copyOfMovimentiRisto = null;
                    new TotalWorker(TavoloActivity.this, false, useDisplayECR(true), true).execute();

                    if (fidelityCard != null)
                        fidelityCard.setPuntiInUtilizzo(0);
                }
            }
        });
        contoDialog.show(getSupportFragmentManager());
    }

    void initializeBarcode() {
        barcode = new Barcode("");
    }

    /**
     * A zero discount adds nothing. Any other value needs fidelityCard to be set, because its
     * profile and card number go into the row.
     */
    void addScontoFidelity(double sconto, int modoSconto) {
        if (sconto != 0) {
            MovimentoRisto movimentoRisto;
            // The discount is stored as an SC row whose three amounts are all -sconto, in the
            // current conto and turn.
            movimentoRisto = new MovimentoRisto(-20, dbHandler.getLastIdIvaFromMovimentiRisto(thisTavolo.getId(), thisSala.getId(), modoSconto == 1), idListino, cassiere.getId(),
                    1, 0, modoSconto, thisTavolo.getId(), thisSala.getId(), "SC",
                    fidelityCard.getProfilo().getDescrizione(), "", 0, 1, -sconto, -sconto, -sconto,
                    DateController.internToday(), DateController.internToday(), fidelityCard.getFidelityCard(),
                    thisTavolo.getCurrentConto().getConto(), nTurno, 1, "", 0, "", 0, 0, 0);

            // The rows are refreshed only when the insert didn't return -1.
            if ((dbHandler.newMovimentoRisto(movimentoRisto)) != -1)
                updateMovimentiAfterInsert(movimentoRisto);
        }
    }


    void doCompleteOperationCarte() {
        // Rows with VAT nature N7 block the sale, and products are unlocked so the operator can
        // change the order.
        if (dbHandler.checkIfPresenteIvaN7(thisTavolo.getId(), thisSala.getId(), thisTavolo.getCurrentConto().getConto(), false)) {
            MainLogger.getInstance(this).writeLog(cassiere, "AVVIO PAGAMENTO - PRESNETE IVA N7 IN VENDITA");
            MessageController.generateMessage(this, DialogType.INFO, "Non è possibile completare la vendita.\n" +
                    "Sono presenti uno o più righe di vendita con aliquota iva a Natura N7.");
            lockProdotti = false;
        } else {
            double tot = dbHandler.getTotaleTavolo(thisTavolo);

            // With a zero or negative total, or when checkPaymentPos() is false, no electronic
            // transaction starts and the receipt is printed directly.
            if (tot > 0 && checkPaymentPos()) {
                progressPos = new CustomProgressDialog(this, "Attendere", "Avvio transazione pagamento elettronico ...");
                progressPos.show();
                MainLogger.getInstance(this).writeLog(cassiere, "AVVIO PAGAMENTO CARTE - Totale " + tot);

                // The progress dialog is shown first so it covers the transaction the overload
                // starts.
                checkPaymentPos(tot);
            } else {
                MainLogger.getInstance(this).writeLog(cassiere, "AVVIO PAGAMENTO CONTANTI - Totale " + tot);
                new StampaScontrinoSingolo(this, OperationTavolo.CARTE).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    void doCompleteOperationContanti() {
        // Same N7 check as the card path: the sale stops and products are unlocked.
        if (dbHandler.checkIfPresenteIvaN7(thisTavolo.getId(), thisSala.getId(), thisTavolo.getCurrentConto().getConto(), false)) {
            MainLogger.getInstance(this).writeLog(cassiere, "AVVIO PAGAMENTO - PRESNETE IVA N7 IN VENDITA");
            MessageController.generateMessage(this, DialogType.INFO, "Non è possibile completare la vendita.\n" +
                    "Sono presenti uno o più righe di vendita con aliquota iva a Natura N7.");
            lockProdotti = false;
        } else {
            double tot = dbHandler.getTotaleTavolo(thisTavolo);

            if (tot > 0 && useDrawer()) {
                MainLogger.getInstance(this).writeLog(cassiere, "AVVIO PAGAMENTO CONTANTI CASSETTO - Totale " + tot);
                pagamentoTavoloCassetto(OperationTavolo.GENERIC_PAYMENT);
            } else {
                // -1 marks that no amount was typed.
                double digit = -1;
                if (haveDigits()) {
                    MainLogger.getInstance(this).writeLog(cassiere, "CONTANTI DIGITATI " + getDigits() + " | Totale " + tot);
                    digit = getTotaleDigit();
                    // A typed amount above 0 but below the total is rejected. With a total of
                    // 25.00, typing 20 warns and unlocks products, while typing 50 or nothing
                    // continues.
                    if (digit > 0 && digit < tot) {
                        MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Il totale digitato non supera il totale vendita!", v -> {
                            resetDigits();
                        });
                        lockProdotti = false;
                        return;
                    }
                }
                MainLogger.getInstance(this).writeLog(cassiere, "AVVIO PAGAMENTO CONTANTI - Totale " + tot);
                new StampaScontrinoSingolo(this, digit).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    void choseCompleteOperation(OperationTavolo operationType) {
        // Reset so a later dismiss only closes a cash drawer dialog opened by this operation.
        progressDialogCassetto = null;
        switch (operationType) {
            case CONTANTI:
                doCompleteOperationContanti();
                break;
            case DIVISIONECONTO:
                callContoDialog();
                break;
            case CARTE:
                doCompleteOperationCarte();
                break;
            case SUBTOTAL:
                subtotalChoice(false);
                break;
            case MOVGESTIONALE:
                clickMovGestOperation();
                break;
        }
    }

    @Override
    public void completeVenban(final Venban v, final OperationTavolo operationTavolo, final double resto, final boolean isFisicalPrint, VenTypeAcconto operationAcconto) {
        if (getAcconto() != null) {

            // With no venban the saldato stays the same but the total is still recomputed.
            acconto.increaseSaldato(v != null ? v.getTotale() : 0.0D);
            acconto.setTotale(dbHandler.getTotaleLessRowAcconto(thisTavolo));

            // Read before newOrEditAcconto saves it: 1 means the acconto had id 0, so this save
            // creates it.
            int newAcconto = getAcconto().getId() != 0 ? 0 : 1;
            dbHandler.newOrEditAcconto(getAcconto());

            if (newAcconto != 0 && !thisTavolo.isTipoAspDom()) {
                // Only on the first save, and not for asporto/domicilio tables, the conto moves to
                // the negated acconto id and the activity switches to a banco table built from the
                // acconto.
                dbHandler.spostaContoNelTavolo(thisTavolo, thisTavolo, (int) -getAcconto().getId());
                thisTavolo = Tavolo.createBancoAcconto(getAcconto());
            }

        }

        long idV = v != null ? v.getId() : 0;

        switch (operationAcconto) {
            case CLOSED:
                dbHandler.cambiaStatoAcconto(getAcconto(), AccontoStato.COMPLETATO);

                MainLogger.getInstance(getMContext()).writeLog(cassiere, "CHIUSO SOSPESO -> ID : " + acconto.getId() + " TOTALE: " + acconto.getTotale() + " SOSPESO: " + acconto.getSaldato() + "SALDO: " + acconto.getDaSaldare());
                dbHandler.assocAccontoToVenban(getAcconto(), v);

            // CLOSED has no break and falls through here: after the acconto is marked completed
            // and linked, the table is closed exactly as for NOTHING.
            case NOTHING:

                //CHIUDERE IL TAVOLO
                MovTypeConto typeConto = isFisicalPrint ? MovTypeConto.INCONTO : MovTypeConto.ALL;
                // Copy of the venban id (0 when there is none) used by the print callback.
                long finalIdV = idV;

                WycashController.AggiornaScorte(dbHandler, dbHandler.getMovimentBy(thisTavolo, typeConto));

                if (v != null) {

                    if (selectedOrdineWydelivery != null)
                        v.setIdOrdineWydelivery(selectedOrdineWydelivery.getId());

                    v.setCompleted(true);

                    // RC movements do not close the table.
                    if (!v.getTipoMovimento().equalsIgnoreCase("RC"))
                        setCloseTavolo(v.getTotale(), resto);

                    dbHandler.updateVenbanById(v);

                    if (thisTavolo.getIdOrdineWydelivery() != 0)
                        v.setIdOrdineWydelivery(thisTavolo.getIdOrdineWydelivery());
                }

                if (selectedOrdineWydelivery != null) {
                    new UpdateInConsegnaOrdineWydeliveryWorker(this, cassiere, selectedOrdineWydelivery.getId()).execute();
                }

                // Cleared so the next sale on this activity does not reuse the same delivery
                // order.
                selectedOrdineWydelivery = null;

                if (resto > 0) {
                    writeResto(resto);
                }

                updateTurno(dbHandler.getMaxTurnoByTavoloAndSalaAndNConto(thisTavolo));

                if (drawerConfiguration != null && progressDialogCassetto != null && progressDialogCassetto.isShowing()) {
                    progressDialogCassetto.dismiss();
                }

                resetFidelityCard(false);

                checkPrintComandaAfterVenban(typeConto, (statusPrinter, isFiscal) -> {
                    ComandeController.UpdateTicket(this, configuration, thisTavolo);

                    dbHandler.deleteOnCompleteContoRomana(thisTavolo);

                    double totVenban = 0;
                    if (v != null) {
                        // The sale ends the table unless a split dialog is still open with rows
                        // left.
                        boolean isEnd = contoDialog == null || !contoDialog.isShowing() || contoDialog.isNoRowLeft();

                        boolean canceTable = isFisicalPrint || operationTavolo.equals(OperationTavolo.SUBTOTAL) || operationTavolo.equals(OperationTavolo.FATTURA) || operationTavolo.equals(OperationTavolo.DIVISIONECONTO);

                        ereaseMovimentiAndReloadData(this, v, isEnd, canceTable);
                        totVenban = v.getTotale();

                        // For RC movements the shown total is the table's last venban total, not
                        // this venban's.
                        if (v.getTipoMovimento().equalsIgnoreCase("RC"))
                            totVenban = dbHandler.getLastVenbanTotal(thisTavolo.getId());
                    }


                    if (contoDialog != null && contoDialog.isShowing() && contoDialog.isNotComplete())
                        copyOfMovimentiRisto = dbHandler.getMovimentBy(thisTavolo);

                    nTurno = dbHandler.getMaxTurnoByTavoloAndSalaAndNConto(thisTavolo);

                    updateImportoTotal(totVenban);

                    writeOnDisplay(totVenban, resto);

                    boolean acconti = operationTavolo.equals(OperationTavolo.CONTANTI) || (paymentsDialog != null && paymentsDialog.isContantiPaid());
                    // If checkCloseResto returns false, the closing step runs here; otherwise it
                    // is handed over as the callback, which avoids running it twice.
                    if (!checkCloseResto(resto, acconti, true, () -> checkCardBasicAndCloseWithMov(finalIdV, operationTavolo)))
                        checkCardBasicAndCloseWithMov(finalIdV, operationTavolo);
                });

                // Runs once checkPrintComandaAfterVenban returns, not inside its callback.
                if (accontoInConsegna) {
                    dbHandler.cambiaStatoAcconto(getAcconto(), AccontoStato.COMPLETATO);
                    dbHandler.assocAccontoToVenban(getAcconto(), v);
                }

                break;

            case FORCE:

                if (v != null) {

                    v.setCompleted(true);

                    dbHandler.updateVenbanById(v);

                    if (acconto != null)
                        dbHandler.assocAccontoToVenban(acconto, v);

                    dbHandler.newMovimentoRisto(WycashController.createRowAcconto(
                            this,
                            true,
                            configuration,
                            getIdListino(),
                            cassiere.getId(),
                            thisTavolo,
                            thisSala,
                            v.getTotale(),
                            v.getFidelity())
                    );
                }

                // With no acconto model or zero copies nothing is printed. Otherwise completion
                // waits for the print worker and runs whatever result it reports.
                if (!configuration.getModelloAcconto().isConfigured() || configuration.getCopieAcconto() == 0) {
                    completeVenbanForceAcconto(resto, operationTavolo);
                } else {
                    new StampaAccontoWorker(getMContext(), cassiere, configuration.getModelloAcconto(), getAcconto(), (operationValue, message) -> {
                        completeVenbanForceAcconto(resto, operationTavolo);
                    }).execute();
                }
                break;
        }
    }

    private void completeVenbanForceAcconto(double resto, OperationTavolo operationTavolo) {
        resetFidelityCard(false);

        if (drawerConfiguration != null && progressDialogCassetto != null && progressDialogCassetto.isShowing())
            progressDialogCassetto.dismiss();

        boolean cont = operationTavolo.equals(OperationTavolo.CONTANTI) || (paymentsDialog != null && paymentsDialog.isContantiPaid());
        if (!checkCloseResto(resto, cont, true, () -> checkForcedAcconto(operationTavolo)))
            checkForcedAcconto(operationTavolo);
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Anything but RESULT_OK for the BF Pay request, or null data, cancels the payment on the
        // registered listener.
        if (requestCode == SoftPosController.REQUEST_BF_PAY) {
            FabrickLogger.getInstance(this).writeLog("RESULT BF PAY -  code : " + resultCode + " | data : " + SoftPosController.showErrorMessage(data));

            // With no payment listener the result is only logged.
            if (((WycashApplication) getApplication()).getPagamentoListner() != null) {

                if (data != null && resultCode == RESULT_OK) {

                    checkAndRunWithService(data);

                } else {

                    DisplayController.getInstance().completePaymentSoftPos();
                    ((WycashApplication) getApplication()).getPagamentoListner().CancelPagamento();
                }

            }

        }

    }

    private void checkAndRunWithService(Intent data) {
        // With no service, or one already bound, the payment completes now. Otherwise it waits
        // until the service connects.
        if (ServiceCommunication.getIstance() == null || ServiceCommunication.getIstance().ismBound()) {
            SoftPosController.completeOperationBFPay(data, (WycashApplication) getApplication());
        } else if (ServiceCommunication.getIstance() != null) {
            ServiceCommunication.getIstance().setActionOnConnect(() -> {
                SoftPosController.completeOperationBFPay(data, (WycashApplication) getApplication());
            });
        }

    }

    private int getTurnoByProd(Prodotto p) {
        // A product with immediate turn on a real table (table and sala ids not 0) goes to turn 0.
        // Every other case uses the current nTurno.
        return thisTavolo.getId() == 0 || thisTavolo.getIdSala() == 0 || p == null || !p.getTurnoImmediato() ? nTurno : 0;
    }

    /**
     * Runs the fidelity step before closing a bill, then hands off to choseCompleteOperation or,
     * when a discount brings the total to exactly zero, to doCompleteOperationContanti. With no
     * card attached it goes straight to completion. Every cancel path sets lockProdotti back to
     * false and does not complete the bill.
     */
    void checkFidelityCard(OperationTavolo operation) {
        //CHECK SE IN CONTO AVVIARE CONTANTI E GESTIONE SCONTO IN CONTO CHE CAMBIA
        if (fidelityCard == null) {
            choseCompleteOperation(operation);
            return;
        }
        MovTypeConto type = MovTypeConto.NONINCONTO;
        int checkInConto = 0;
        // SUBTOTAL works on the in-conto rows only. checkInConto is the flag written on any
        // discount or prize row added below, so those rows land in the same sub-bill.
        if (operation.equals(OperationTavolo.SUBTOTAL)) {
            type = MovTypeConto.INCONTO;
            checkInConto = 1;
        }
        // Copie effettivamente final usate nelle lambda dei dialog
        final MovTypeConto tipoConto = type;
        final int inConto = checkInConto;

        //Check esistenza di uno sconto questo per mandare in completa operazione.

        for (MovimentoRisto prodCheckTipoList : rowCustomAdapter.getItems()) {
            // A fidelity discount is applied at most once per bill. Any row whose description
            // starts with "SCONTO FIDELITY", or whose product id is -20, means one already exists,
            // so completion goes ahead without offering another.
            if (prodCheckTipoList.getDescrizioneProdotto().startsWith("SCONTO FIDELITY") || prodCheckTipoList.getIdProdotto() == -20L) {
                choseCompleteOperation(operation);
                return;
            }
        }
        FidelityProfilo profilo = fidelityCard.getProfilo();
        double totaleListaNoEsclusi;
        double totale = getTotale(type, false);
        MainLogger.getInstance(this).writeLog("STAMPA SCONTRINO STEP1 CALCOLO PRZ TOTALE " + totale);

        // With the licence active, the discount base leaves out rows in groups the profile
        // excludes. Without it, the base is the full total, so both bounds in the later checks are
        // equal.
        if (ao.CheckWyfidelityLicenceActivation()) {
            totaleListaNoEsclusi = Precision.round(dbHandler.getTotaleMovimentiRistoByTavoloAndSalaWithRaggruppamentiEsclusiFidelity(thisTavolo.getId(), thisSala.getId(), thisTavolo.getCurrentConto().getConto(), type, profilo.getId()), 2, BigDecimal.ROUND_HALF_UP);

        } else {
            totaleListaNoEsclusi = totale;
        }
        MainLogger.getInstance(this).writeLog("STAMPA SCONTRINO STEP2 CALCOLO PRZ TOTALE NO ESCLUSI " + totaleListaNoEsclusi);

        // Points earned are counted from this table, sala and conto for the given type. They are
        // stored on the card before any discount or prize row is added.
        int punti = dbHandler.getPuntiByFidelityAndTavolo(fidelityCard, thisTavolo.getId(), thisSala.getId(), thisTavolo.getCurrentConto().getConto(), type);
        MainLogger.getInstance(this).writeLog("STAMPA SCONTRINO STEP3 CALCOLO PUNTI GUADAGNATI FIDELITY " + totaleListaNoEsclusi);

        fidelityCard.setFinalPuntiGuadagnati(punti);
        switch (profilo.getType()) {
            case SCONTO_FISSO:
                if (!ao.CheckWyfidelityLicenceActivation()) {
                    choseCompleteOperation(operation);
                    return;
                }
                double scontoFisso = profilo.getSconto();
                // The discount must not exceed either the base or the full total. In the warning,
                // "Non,applicare" completes the bill with no discount, and "Annulla" only unlocks
                // products.
                if (scontoFisso > totaleListaNoEsclusi || scontoFisso > totale) {
                    ConfirmDialog errorWarning = new ConfirmDialog(this, "Attenzione", "Il valore dello sconto applicato è maggiore del totale scontrino", R.drawable.ic_dialog_info);
                    errorWarning.setPositiveButton("Non,applicare", view -> choseCompleteOperation(operation));
                    errorWarning.setNegativeButton("Annulla", view -> lockProdotti = false);
                    errorWarning.show();
                } else {
                    addScontoFidelity(scontoFisso, checkInConto);
                    // Checked after the discount row is added. A bill brought to exactly 0.0 skips
                    // payment choice and closes as cash. For in-conto bills the in-conto flags are
                    // cleared and the list is reloaded first.
                    if (getTotale(type, false) == 0.0) {
                        if (type.equals(MovTypeConto.INCONTO)) {
                            dbHandler.updateInContoMovimentiRistoByTavoloAndSala(thisTavolo.getId(), thisSala.getId(), thisTavolo.getCurrentConto().getConto(), false);
                            updateListaAdapter(true);
                        }
                        doCompleteOperationContanti();
                    } else
                        choseCompleteOperation(operation);
                }
                break;
            // Unlike the other profile types, this one has no licence check. Without the licence
            // the base is simply the full total. Example: base 45.50 with a profile discount of 10
            // gives 45.50 * 10 / 100 = 4.55, rounded to two decimals.
            case SCONTO_PERC:
                double scontoPerc = Precision.round((totaleListaNoEsclusi * profilo.getSconto()) / 100, 2, BigDecimal.ROUND_HALF_UP);
                if (scontoPerc > totaleListaNoEsclusi || scontoPerc > totale) {
                    ConfirmDialog errorWarning = new ConfirmDialog(this, "Attenzione", "Il valore dello sconto applicato è maggiore del totale scontrino", R.drawable.ic_dialog_info);
                    errorWarning.setPositiveButton("Non,applicare", view -> choseCompleteOperation(operation));
                    errorWarning.setNegativeButton("Annulla", view -> lockProdotti = false);
                    errorWarning.show();
                } else {
                    addScontoFidelity(scontoPerc, checkInConto);
                    if (getTotale(type, false) == 0.0) {
                        if (type.equals(MovTypeConto.INCONTO)) {
                            dbHandler.updateInContoMovimentiRistoByTavoloAndSala(thisTavolo, false);
                            updateListaAdapter(true);
                        }
                        doCompleteOperationContanti();
                    } else
                        choseCompleteOperation(operation);
                }
                break;
            case ACCUMULO_PUNTI_PREMI:
                if (!ao.CheckWyfidelityLicenceActivation()) {
                    choseCompleteOperation(operation);
                    return;
                }
                // The prize dialog opens only if the profile has a prize reachable with the card's
                // usable points. Otherwise the bill completes normally.
                if (dbHandler.checkExistPremioByProfiloAndPunti(profilo.getId(), fidelityCard.getPuntiUtilizzabili())) {
                    ChooseFidelityPremioDialog fidelityPremioDialog = new ChooseFidelityPremioDialog(this, fidelityCard, 0);
                    fidelityPremioDialog.setOnDismissListener(dialog -> {
                        // Cancelling the prize choice puts every row back to not in-conto, both in
                        // memory and in the database, and leaves the bill open.
                        if (fidelityPremioDialog.isAnnulla()) {
                            lockProdotti = false;
                            for (MovimentoRisto mr : rowCustomAdapter.getItems()) {
                                mr.setInConto(0);
                                dbHandler.updateInContoMovimentoRistoBy(mr);
                            }
                        } else {
                            FidelityPremio premio = fidelityPremioDialog.getFidelityPremio();
                            if (premio == null) {
                                choseCompleteOperation(operation);
                                return;
                            }
                            // The prize's points are reserved on the card before its product row
                            // is inserted.
                            this.fidelityCard.setPuntiInUtilizzo(premio.getPuntiDaRaggiungere());
                            Prodotto p = dbHandler.getProduct(new GetById(premio.getIdProductPremio()));
                            // The prize is added as a one-unit sale row at the list price for
                            // idListino. A price of 0 is written as 1.0.
                            double priceProd = dbHandler.getPriceByProductIdAndIdListino(premio.getIdProductPremio(), idListino);
                            MovimentoRisto movimentoRisto = new MovimentoRisto(p.getId(),
                                    p.getIdIva(),
                                    idListino,
                                    cassiere.getId(),
                                    0,
                                    0,
                                    inConto,
                                    thisTavolo.getId(),
                                    thisSala.getId(),
                                    "VE",
                                    p.getDescrizione(),
                                    "",
                                    100,
                                    1.0d,
                                    priceProd == 0 ? 1.0d : priceProd,
                                    0,
                                    0,
                                    DateController.internToday(),
                                    DateController.internToday(),
                                    fidelityCard.getFidelityCard(),
                                    thisTavolo.getCurrentConto().getConto(),
                                    getTurnoByProd(p),
                                    1,
                                    "",
                                    0,
                                    "",
                                    0,
                                    0, 0);
                            dbHandler.newMovimentoRisto(movimentoRisto);
                            updateMovimentiAfterInsert(movimentoRisto);
                            choseCompleteOperation(operation);
                        }
                    });
                    fidelityPremioDialog.show();
                } else {
                    choseCompleteOperation(operation);
                }
                break;
            case ACCUMULO_PUNTI_SCONTO_PERCT:
                // A zero base skips prize selection entirely, since any percentage of it would be
                // zero.
                if (totaleListaNoEsclusi != 0.0) {
                    if (ao.CheckWyfidelityLicenceActivation()) {
                        if (dbHandler.checkExistPremioByProfiloAndPunti(profilo.getId(), fidelityCard.getPuntiUtilizzabili())) {
                            ChooseFidelityPremioDialog fidelityPremioDialog = new ChooseFidelityPremioDialog(this, fidelityCard, 0);
                            fidelityPremioDialog.setOnDismissListener(dialog -> {
                                if (fidelityPremioDialog.isAnnulla()) {
                                    lockProdotti = false;
                                    for (MovimentoRisto mr : rowCustomAdapter.getItems()) {
                                        mr.setInConto(0);
                                        dbHandler.updateInContoMovimentoRistoBy(mr);
                                    }
                                } else {
                                    FidelityPremio premio = fidelityPremioDialog.getFidelityPremio();
                                    if (premio == null) {
                                        choseCompleteOperation(operation);
                                        return;
                                    }
                                    // The percentage here comes from the chosen prize, not the
                                    // profile. Example: base 80.00 and a prize at 15 give 12.00.
                                    double scontoPerctFinal = Precision.round((totaleListaNoEsclusi * premio.getScontoApplicato()) / 100, 2, BigDecimal.ROUND_HALF_UP);
                                    if (scontoPerctFinal > totaleListaNoEsclusi || scontoPerctFinal > totale) {
                                        ConfirmDialog errorWarning = new ConfirmDialog(this, "Attenzione", "Il valore dello sconto applicato è maggiore del totale scontrino", R.drawable.ic_dialog_info);
                                        errorWarning.setPositiveButton("Non,applicare", view -> {
                                            // Unlike the other warnings, "Non,applicare" here
                                            // still reserves the prize's points before completing.
                                            fidelityCard.setPuntiInUtilizzo(premio.getPuntiDaRaggiungere());
                                            choseCompleteOperation(operation);
                                        });
                                        errorWarning.setNegativeButton("Annulla", view -> lockProdotti = false);
                                        errorWarning.show();
                                    } else {
                                        addScontoFidelity(scontoPerctFinal, inConto);
                                        this.fidelityCard.setPuntiInUtilizzo(premio.getPuntiDaRaggiungere());

                                        if (getTotale(tipoConto, false) == 0.0) {
                                            if (tipoConto.equals(MovTypeConto.INCONTO)) {
                                                dbHandler.updateInContoMovimentiRistoByTavoloAndSala(thisTavolo, false);
                                                updateListaAdapter(true);
                                            }
                                            doCompleteOperationContanti();
                                        } else
                                            choseCompleteOperation(operation);
                                    }
                                }
                            });
                            fidelityPremioDialog.show();
                        } else {
                            choseCompleteOperation(operation);
                        }
                    } else {
                        choseCompleteOperation(operation);
                    }
                } else {
                    choseCompleteOperation(operation);
                }
                break;
            case ACCUMULO_PUNTI_SCONTO_VALORE:
                if (!ao.CheckWyfidelityLicenceActivation()) {
                    choseCompleteOperation(operation);
                    return;
                }
                // Prizes are also filtered on the bill base. The same base is passed to the dialog
                // so it can limit the choices it offers.
                if (dbHandler.checkExistPremioByProfiloAndPuntiAndTotale(profilo.getId(), fidelityCard.getPuntiUtilizzabili(), totaleListaNoEsclusi)) {
                    ChooseFidelityPremioDialog fidelityPremioDialog = new ChooseFidelityPremioDialog(this, fidelityCard, totaleListaNoEsclusi);
                    fidelityPremioDialog.setOnDismissListener(dialog -> {
                        if (fidelityPremioDialog.isAnnulla()) {
                            lockProdotti = false;
                            for (MovimentoRisto mr : rowCustomAdapter.getItems()) {
                                mr.setInConto(0);
                                dbHandler.updateInContoMovimentoRistoBy(mr);
                            }
                        } else {
                            FidelityPremio premio = fidelityPremioDialog.getFidelityPremio();
                            if (premio == null) {
                                choseCompleteOperation(operation);
                                return;
                            }
                            // The prize carries a fixed amount, used as is with no percentage and
                            // no rounding.
                            double scontoFinalPunti = premio.getScontoApplicato();
                            if (scontoFinalPunti > totaleListaNoEsclusi || scontoFinalPunti > totale) {
                                ConfirmDialog errorWarning = new ConfirmDialog(this, "Attenzione", "Il valore dello sconto applicato è maggiore del totale scontrino", R.drawable.ic_dialog_info);
                                errorWarning.setPositiveButton("Non,applicare", view -> choseCompleteOperation(operation));
                                errorWarning.setNegativeButton("Annulla", view -> lockProdotti = false);
                                errorWarning.show();
                            } else {
                                addScontoFidelity(scontoFinalPunti, inConto);
                                this.fidelityCard.setPuntiInUtilizzo(premio.getPuntiDaRaggiungere());
                                if (getTotale(tipoConto, false) == 0.0) {
                                    if (tipoConto.equals(MovTypeConto.INCONTO)) {
                                        dbHandler.updateInContoMovimentiRistoByTavoloAndSala(thisTavolo, false);
                                        updateListaAdapter(true);
                                    }
                                    doCompleteOperationContanti();
                                } else
                                    choseCompleteOperation(operation);
                            }
                        }
                    });
                    fidelityPremioDialog.show();
                } else {
                    choseCompleteOperation(operation);
                }
                break;
        }
    }

    /**
     * Changes a row's quantity by one. Removing from a row at quantity 1 deletes the row instead
     * of leaving it at 0.
     */
    private void editQtyMov(MovimentoRisto mov, boolean isRemove) {
        if (mov.getQty() == 1 && isRemove) {
            deleteMovimento(mov);
        } else {
            boolean isProd = false;
            // Rows already transmitted need confirmation and go through EditPietanzaWorker. Rows
            // not yet transmitted are updated directly.
            if (dbHandler.checkMovimentoRistoIsTrasmit(mov)) {
                ConfirmDialog dialog = new ConfirmDialog(this, "Attenzione", "Aggiornare la quantità del rigo selezionato?");
                // The extra "Aggiorna e stampa" button appears only when removing and the
                // cashier's OpAnnullaComanda is A_RICHIESTA. In that case Annulla moves to the
                // cancel button.
                if (isRemove && cassiere.getOpAnnullaComanda().equals(RichiestaOpType.A_RICHIESTA))
                    isProd = true;
                if (isProd) {
                    dialog.setNegativeButton("Aggiorna e stampa", view -> {
                        mov.updateQty(mov.getQty() + (isRemove ? -1 : 1));
                        // Below quantity 1, only rows of type "RE" are saved. Other rows just
                        // return focus to the barcode field, with no database write.
                        if (mov.getQty() >= 1 || mov.getTipo().equalsIgnoreCase("RE")) {
                            if (dbHandler.updateMovimentoRistoById(mov, mov.getRiferimento() == 0)) {
                                EditPietanzaWorker worker = new EditPietanzaWorker(this, mov, cassiere, true, -1, b -> {
                                    updateMovimentiAfterInsert(mov);
                                });
                                worker.execute();
                            } else {
                                showErrorDialogAndBarcodeFocus("Modica quantità rigo errore aggiornamento");
                            }
                        } else {
                            barcodeRequestFocus();
                        }
                    }, R.drawable.selector_primary_button);
                    // Redraws the rows so the list matches the unchanged data.
                    dialog.setCancelButton("Annulla", view -> rowCustomAdapter.notifyDataSetChanged());
                } else {
                    dialog.setNegativeButton("Annulla", view -> rowCustomAdapter.notifyDataSetChanged());
                }
                dialog.setPositiveButton("Aggiorna", view -> {
                    mov.updateQty(mov.getQty() + (isRemove ? -1 : 1));
                    MainLogger.getInstance(this).writeLog(cassiere, "CLICCATO TASTO " + (isRemove ? "-" : "+") + "QTA " + mov.getDescrizioneProdotto());
                    if (!isRemove) {
                        if (dbHandler.updateMovimentoRistoById(mov, mov.getRiferimento() == 0)) {
                            EditPietanzaWorker worker = new EditPietanzaWorker(this, mov, cassiere, true, 1, b -> {
                                updateMovimentiAfterInsert(mov);
                            });
                            worker.execute();
                        } else {
                            showErrorDialogAndBarcodeFocus("Modica quantità rigo errore aggiornamento");
                        }
                    } else {
                        if (mov.getQty() >= 1 || mov.getTipo().equalsIgnoreCase("RE")) {
                            if (dbHandler.updateMovimentoRistoById(mov, mov.getRiferimento() == 0)) {
                                // The third worker argument follows the cashier's setting: true
                                // only for SEMPRE, false for MAI and A_RICHIESTA. The fourth
                                // argument is -1 here and 1 when adding.
                                switch (cassiere.getOpAnnullaComanda()) {
                                    case MAI:
                                    case A_RICHIESTA:
                                        EditPietanzaWorker worker = new EditPietanzaWorker(this, mov, cassiere, false, -1, b -> {
                                            updateMovimentiAfterInsert(mov);
                                        });
                                        worker.execute();
                                        break;
                                    case SEMPRE:
                                        worker = new EditPietanzaWorker(this, mov, cassiere, true, -1, b -> {
                                            updateMovimentiAfterInsert(mov);
                                        });
                                        worker.execute();
                                        break;
                                }
                            } else {
                                showErrorDialogAndBarcodeFocus("Modica quantità rigo errore aggiornamento");
                            }
                        } else {
                            barcodeRequestFocus();
                        }
                    }
                });
                dialog.show();
            } else {
                // The quantity changes in memory before the database write. A failed write leaves
                // the in-memory row changed.
                mov.updateQty(mov.getQty() + (isRemove ? -1 : 1));
                MainLogger.getInstance(this).writeLog(cassiere, "CLICCATO TASTO " + (isRemove ? "-" : "+") + "QTA " + mov.getDescrizioneProdotto());
                if (isRemove) {
                    if (!(mov.getQty() >= 1) && !mov.getTipo().equalsIgnoreCase("RE")) {
                        barcodeRequestFocus();
                        return;
                    }
                }
                if (dbHandler.updateMovimentoRistoById(mov, mov.getRiferimento() == 0)) {
                    updateMovimentiAfterInsert(mov);
                } else {
                    showErrorDialogAndBarcodeFocus("Modica quantità rigo errore aggiornamento");
                }
            }
        }
    }

    private void scontoPercetualeRigoByDigit() {
        // Needs typed digits, and rejects entries containing "x".
        if (haveDigits() && !this.getDigits().contains("x")) {
            scontoPercentualeRigo(getTotaleDigits());
        } else
            showDialogWrongFunction();
    }

    private void scontoPercentualeRigo(double perc) {
        try {
            if (!rowCustomAdapter.getItems().isEmpty()) {
                MovimentoRisto m;
                // Applies to the selected row if there is one, otherwise to the last pietanza.
                if (rowCustomAdapter.getItemClicked() >= 0) {
                    m = rowCustomAdapter.getMovimentoSelect();
                } else {
                    m = rowCustomAdapter.getLastPietanza();
                }
                // Rows with a negative total cannot take a further discount.
                if (m.getTotale() < 0) {
                    MessageController.generateMessage(this, cassiere, DialogType.ERROR, "Non è possibile applicare un ulteriore sconto al movimento selezionato.", view -> barcodeRequestFocus());
                    return;
                }
                // Accepts percentages up to 100 on rows with a non-zero price. Zero-price rows get
                // their own message.
                if (perc <= 100.0 && m.getPrezzo() != 0) {
                    double przScontato;

                    MainLogger.getInstance(this).writeLog(cassiere, "APPLICATO SCONTO SUL RIGO " + perc);
                    // Example: price 10.00 at 20 gives 8.00. If getPrezzoScontato() is also 8.00,
                    // the difference is 0 and the discount is refused as changing nothing.
                    przScontato = Utils.substract(m.getPrezzo(), ((m.getPrezzo() * perc) / 100));
                    przScontato = Utils.substract(przScontato, m.getPrezzoScontato());
                    if (przScontato == 0) {
                        MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.WARNING, "Non è possibile applicare lo sconto!", view -> barcodeRequestFocus());
                        resetDigits();
                        return;
                    }
                    m.updateSconto(perc);
                    if (dbHandler.updateMovimentoRistoById(m)) {
                        // For "ME" rows the discount is also passed to the menu's rows through
                        // addScontoMenu.
                        if (m.getTipo().equalsIgnoreCase("ME"))
                            dbHandler.addScontoMenu(m);
                        updateMovimentiAfterInsert(m);
                    } else {
                        resetDigits();
                        showErrorDialogAndBarcodeFocus("Inserimento sconto percenuale rigo errore aggiornamento");
                    }
                } else {
                    if (m.getPrezzo() != 0) {
                        MessageController.generateMessage(this, cassiere, DialogType.ERROR, getResources().getString(R.string.ma_str2), view -> barcodeRequestFocus());
                    } else {
                        MessageController.generateMessage(this, cassiere, DialogType.ERROR, "Il valore dello sconto non può essere applicato ad una vendita a 0", view -> barcodeRequestFocus());
                    }
                }
            } else
                showDialogWrongFunction();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            showDialogWrongFunction();
        }
    }

    /**
     * Shows the in-conto total on the available displays and opens the payments dialog for this
     * table. The conto flag is passed through to the dialog.
     */
    private void subtotalChoice(boolean conto) {
        double totaleTmp = getTotale(MovTypeConto.INCONTO, false);
        // The external display is written on the thread pool so the UI thread is not held up.
        if (configuration.isDisplayEsterno())
            new WriteOnAxonExternalDisplayWorker(this, AbstractPrinter.writeTotale(null, totaleTmp)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The ECR display is written only after checkStatusCassa().
        if (useDisplayECR(true)) {
            checkStatusCassa();
            DisplayController.getInstance().writeOnQueues(AbstractPrinter.writeTotale(modelloEcr, totaleTmp));
        }
        // A new payments dialog is created only if none exists or the previous one is not loaded.
        // Otherwise repeated taps show a waiting toast instead of a second dialog.
        if (paymentsDialog == null || !PaymentsDialog.isLoaded()) {
            setPaymentDialog(PaymentsDialog.instance(this, thisTavolo, thisSala, dbHandler.getMovimentBy(thisTavolo), totaleTmp, conto));
            // Focus returns to the barcode field however the dialog is closed.
            paymentsDialog.setOnDismissListener(dialog -> barcodeRequestFocus());
            paymentsDialog.show(getSupportFragmentManager());
        } else {
            MainLogger.getInstance(this).writeLog(cassiere, "CONTO DIALOG - CLICK SUBTOTALE CARICAMENTO DIALOG IN CORSO");
            Toast.makeText(this, R.string.waiting, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true only when there is change to give, a drawer is configured, showResto is set, no
     * change popup is already showing, and the table may be closed (non-zero id or isTipoAspDom,
     * plus closetavolo). In that case the given dismiss listener has been attached to the popup.
     * In every other case it returns false and no listener is attached.
     */
    public boolean checkCloseResto(double totalResto, boolean showResto, boolean closetavolo, PopupWindow.OnDismissListener onDismissListener) {
        if (totalResto > 0) {
            writeResto(totalResto);
            if (drawerConfiguration != null && showResto) {
                if ((customPopupWaitingResto == null || !customPopupWaitingResto.isShowing())) {
                    customPopupWaitingResto = new CustomPopupWindow(this, "Resto in uscita..", "Si prega di rimuovere il resto", 10000);
                    customPopupWaitingResto.showAtLocation(getWindow().getDecorView().getRootView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 5, 50);
                    // Without this condition the popup is still shown, but its dismissal triggers
                    // nothing.
                    if ((thisTavolo.getId() != 0 || thisTavolo.isTipoAspDom()) && closetavolo) {
                        customPopupWaitingResto.setOnDismissListener(onDismissListener);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void pagamentoTavoloCassetto(final OperationTavolo operationCassetoType)
    {
        double tot = dbHandler.getTotaleTavolo(thisTavolo);

        // A dialog that is still showing is reused. The retry path dismisses it first, so a retry
        // always builds a fresh one.
        if (progressDialogCassetto == null || !progressDialogCassetto.isShowing())
            progressDialogCassetto = new ProgressDialogCassetto(this,tot,0, false);

        progressDialogCassetto.setOperation(operationCassetoType);
        progressDialogCassetto.setNumtransaction(dbHandler.getLastVenbanNumber());

        CassettoController.payment(this, drawerConfiguration, cassiere, progressDialogCassetto, tot, tot, new CassettoController.PagamentoListner()
        {
            @Override
            public void CompletePagamento(double resto,double credito)
            {
                // With a Glory drawer, completion is ignored until gloryCheckStampato is true.
                // Every exit path resets it to false, so each new payment waits for it again.
                if (!gloryCheckStampato && drawerConfiguration instanceof GloryConfiguration)
                    return;

                gloryCheckStampato = false;
                // Two decimals, half up. For example, 12.50 to pay with 20.00 inserted gives
                // -7.50.
                totalVendita = Precision.round(progressDialogCassetto.getImportToPaid()-progressDialogCassetto.getImportInserted(),2,BigDecimal.ROUND_HALF_UP);

                // Operations other than these two only dismiss the dialog.
                switch (progressDialogCassetto.getOperation())
                {
                    case MOVGESTIONALE:
                        clickMovimentiGestionaliComplete(resto);
                        break;
                    case GENERIC_PAYMENT :
                        new StampaScontrinoSingolo(TavoloActivity.this, resto).execute();
                        break;
                }

                progressDialogCassetto.dismiss();

                // A positive credit means money the drawer could not return, so an inventory error
                // is printed.
                if (credito > 0)
                    new StampaErroreInventario(TavoloActivity.this, credito, true).execute();
            }

            @Override
            public void ErrorPagamento(String message, DialogType type, boolean retry)
            {
                if (retry)
                {
                    ConfirmDialog confirmDialog = new ConfirmDialog(TavoloActivity.this,"Attenzione",message);
                    // The dialog is dismissed before the recursive call so the new attempt gets
                    // its own dialog.
                    confirmDialog.setPositiveButton("Riprova", v ->
                    {
                        progressDialogCassetto.dismiss();
                        gloryCheckStampato = false;
                        pagamentoTavoloCassetto(operationCassetoType);
                    });

                    confirmDialog.setNegativeButton("Annulla", v ->
                    {
                        deleteOperation("Operazione cancellata", DialogType.INFO, null);
                        progressDialogCassetto.dismiss();
                        gloryCheckStampato = false;
                        lockProdotti = false;
                    });

                    confirmDialog.show();
                }
                else
                    deleteOperation(message,type,null);
            }

            @Override
            public void CancelPagamento()
            {
                deleteOperation("Operazione cancellata", DialogType.INFO, null);
            }

            @Override
            public void CassettoNonPronto()
            {
                deleteOperation("Cassetto in fase di controllo", DialogType.INFO, null);
            }

            @Override
            public void ShowPopUpMessage(String message)
            {
                if (customPopupWindowVerification != null && customPopupWindowVerification.isShowing())
                    customPopupWindowVerification.dismiss();

                customPopupWindowVerification = new CustomPopupWindow(TavoloActivity.this,"Attenzione", message,0, DialogType.WARNING);
                customPopupWindowVerification.showAtLocation(getWindow().getDecorView().getRootView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 5, 50);
            }
        }, null, false);
    }

    /**
     * This is the common exit for every failed or cancelled payment. It clears the dialogs and the
     * product and Glory flags.
     */
    private void deleteOperation(String message, DialogType typeMessage, View.OnClickListener listener)
    {
        if (progressDialogCassetto != null && progressDialogCassetto.isShowing()) progressDialogCassetto.dismiss();
        if (progressPos != null && progressPos.isShowing()) progressPos.dismiss();

        // By default, closing the message gives focus back to the barcode field.
        if(listener == null)
            listener = v -> barcodeRequestFocus();

        lockProdotti = false;
        gloryCheckStampato = false;

        // The rows are refreshed only when a rounding movement was actually removed.
        if (dbHandler.checkAndDeleteMovimentoRistoArrotondamento(thisTavolo.getId(), thisSala.getId(), thisTavolo.getCurrentConto().getConto()))
            updateMovimentiAfterInsert();

        // A null type or an empty message cancels silently.
        if (typeMessage != null && StringUtils.isNotEmpty(message))
            MessageController.generateMessage(this, cassiere, typeMessage, message,listener);
    }

    private void setLogo()
    {
        try
        {
            if (getSupportActionBar() != null)
            {
                getSupportActionBar().setTitle("");

                if (!WycashModels.isPotrait())
                    getSupportActionBar().setIcon(WycashController.getDrawableLogoMedium(this));
            }

            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            View headerGridView = navigationView.getHeaderView(0);

            ImageView img = headerGridView.findViewById(R.id.imgLogo);
            AppCompatTextView txt = headerGridView.findViewById(R.id.txtVers);

            img.setImageDrawable(getResources().getDrawable(WycashController.getDrawableLogo(this),getTheme()));
            txt.setText("Versione : 3.0.4.1 (260629.1239)");
        }
        catch (Exception ex)
        {
            DebugLogger.getInstance().writeException(ex);
        }
    }

    @Override
    public void annullaOp()
    {
        // While the bill dialog is open, only the monitor advertising is updated. If the change
        // popup is showing, the first cancel only dismisses it.
        if (contoDialog == null || !contoDialog.isShowing())
        {
            if (customPopupWaitingResto != null && customPopupWaitingResto.isShowing())
            {
                customPopupWaitingResto.dismiss();
                return;
            }

            new TotalWorker(TavoloActivity.this, false, useDisplayECR(true), true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // Fidelity points held for the cancelled sale are released.
            if (fidelityCard != null)
                fidelityCard.setPuntiInUtilizzo(0);
        }
        //Abilita il messaggio sui monitor se previsto
        DisplayController.getInstance().setAdvMonitor(WycashModels.wycashType() == 600 || ao.isPro());
    }

    @Override
    public double getTotale(MovTypeConto tipoConto, boolean isOfferta)
    {
        return dbHandler.getTotaleMovimentiRistoByTavoloAndSala(thisTavolo.getId(), thisTavolo.getIdSala(), thisTavolo.getCurrentConto()
                .getConto(), tipoConto, isOfferta);
    }

    @Override
    public double getTotaleImponibile(MovTypeConto tipoConto)
    {
        AliquotaIva aliquotaIva = null;
        double imponibile = 0;
        List<MovimentoRisto> dist = dbHandler.getMovimentBy(thisTavolo, tipoConto, false)
                .toValueList();
        for (MovimentoRisto dist1 : dist)
        {
            // The rate is looked up again only when the VAT id differs from the previous row, so
            // consecutive rows with the same rate share one query.
            if ((aliquotaIva == null || aliquotaIva.getId() != dist1.getIdIva()))
                aliquotaIva = dbHandler.getAliquotaIvaById(dist1.getIdIva());

            // Net amount is gross / (rate + 100) * 100. For example, 12.20 at 22 gives 10.000000.
            // Each row is rounded to 6 decimals and the sum is not rounded. An empty list gives 0.
            imponibile += Precision.round((dist1.getTotale() / (aliquotaIva.getAliquota() + 100) * 100), 6, BigDecimal.ROUND_HALF_UP);
        }
        return imponibile;
    }

    private void completeReleasePayCard(boolean isDissociate, long releaseOperationId)
    {
        // A non-zero result from newOrdEditPayedCard enables the card format dialog.
        boolean showGenerateCardFormat = dbHandler.newOrdEditPayedCard(cardBasicInserted, releaseOperationId) != 0;

        // Only a card with a positive id updates its balance and closes the table. The inserted
        // card is cleared in every case.
        if (cardBasicInserted.getId() > 0)
        {
            cardBasicInserted.updateSaldo(dbHandler.getGiftOperazioni(cardBasicInserted.getId()));
            cardBasicInserted.setSaldoInConto(0);

            if (cardBasicInserted.getProfilo().isRiepilogoScontrino())
                new PrinterPayedCardWorker(this, cardBasicInserted, cassiere).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            if (showGenerateCardFormat && ((cardBasicInserted.getFidelityType() == FidelityProfilo.FidelityType.GIFT_CARD && cassiere.getFlagRilascioPdfGift())
                    || (cardBasicInserted.getFidelityType() == FidelityProfilo.FidelityType.PREPAGATE && cassiere.isFlagRilascioPdfPrepagata())))
            {
                GenerateFormatCardDialog generate = new GenerateFormatCardDialog(this, ao, cardBasicInserted);
                // When the dialog is shown, the table is closed only after it is dismissed.
                generate.setOnDismissListener(dialog -> closeTavolo(isDissociate));
                generate.show();
            }
            else
                closeTavolo(isDissociate);

            updateTotalImport();
        }

        addCardBasic(null);
    }

    private void setRefund()
    {
        MainLogger.getInstance(TavoloActivity.this).writeLog(cassiere, "AVVIATA PROCEDURA RESO MANUALE");
        reso = true;
        resetDigits();

    }

    private void unsetRefund()
    {
        if (reso)
        {
            MainLogger.getInstance(TavoloActivity.this).writeLog(cassiere, "DISATTIVATA PROCEDURA RESO MANUALE");
            manualRefund = null;
            reso = false;
            resetDigits();
        }
    }

    private void UpdateActionItemAvanzaTurno (boolean isAdd) {
        // This does nothing unless turn management is on and the quick action menu exists.
        if (!cassiere.getFlagGestioneTurni() || functionQuickAction == null)
            return;

        int currentTurno = dbHandler.getCurrentTurnoByTavoloAndSalaAndNConto(thisTavolo);
        int nextTurno = dbHandler.getNextTurnoByTavoloAndSalaAndNConto(thisTavolo, currentTurno);
        int maxTurno = dbHandler.getMaxTurnoByTavoloAndSalaAndNConto(thisTavolo);

        ActionItem avanzaTurnoItem = functionQuickAction.getActionItemid(TastoFunzione.Operazione.getInt(TastoFunzione.Operazione.AVANZA_TURNO));

        int posTemp = toolAdapter.getFunctionPos(TastoFunzione.Operazione.AVANZA_TURNO);

        if (posTemp != -1 || avanzaTurnoItem != null)
        {
            // The turn is advanced and the worker is started only when adding and the current turn
            // is below the maximum. Otherwise only the label is refreshed.
            if (currentTurno < maxTurno && isAdd)
            {
                // For example, current 1, next 1, max 3 gives "Avanza turno 2". Any value reaching
                // the maximum is capped to "Avanza turno 3".
                String nameTmpItem = nextTurno >= 1 ? "Avanza turno "+(nextTurno+1) : "Avanza turno";
                if ((nextTurno + 1) >= maxTurno)
                    nameTmpItem = "Avanza turno "+maxTurno;

                toolAdapter.updateDescTemp(posTemp, nameTmpItem);
                if (avanzaTurnoItem != null)
                {
                    avanzaTurnoItem.setTitle(nameTmpItem);
                    functionQuickAction.setActionItemWithId(avanzaTurnoItem);
                    functionQuickAction.redraw();
                }

                AvanzaTurnoWorker avanzaTurnoWorker = new AvanzaTurnoWorker(this, cassiere, thisTavolo, nextTurno, true, done -> barcodeRequestFocus());
                avanzaTurnoWorker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }
            else
            {
                String nameTmpItem = "Avanza turno "+nextTurno;
                toolAdapter.updateDescTemp(posTemp, nameTmpItem);

                if (avanzaTurnoItem != null)
                {
                    avanzaTurnoItem.setTitle(nameTmpItem);
                    functionQuickAction.setActionItemWithId(avanzaTurnoItem);
                    functionQuickAction.redraw();
                }
            }

            // With no rows left, the stored turns are deleted and the turn counter restarts at 1.
            if (rowCustomAdapter.isEmpty())
            {
                dbHandler.deleteAvanzaTurni(thisTavolo);
                nTurno = 1;
            }

            updateTotalImport();
        }
    }

    @Override
    public boolean addScontoAlTotale(double sconto, int scontoType, double percentage)
    {
        // A percentage of 10 gives "SCONTO 10.0 %". Zero gives "SCONTO " with no figure.
        return addScontoAlTotale(sconto, scontoType, "SCONTO "+((percentage!=0)?(percentage+" %"):""));
    }

    @Override
    public boolean addScontoAlTotale(double sconto, int scontoType, String description)
    {
        // The discount is stored as a row with negative price and total. The VAT id comes from the
        // last movement of this table and room, and the lookup flag is true only for scontoType 1.
        MovimentoRisto mov = new MovimentoRisto(-1L, dbHandler.getLastIdIvaFromMovimentiRisto(thisTavolo.getId(), thisSala.getId(), scontoType == 1 ? true : false), idListino, cassiere.getId(),
                      1, 0L, scontoType, thisTavolo.getId(), thisSala.getId(),
                      "SC", description, "", 0, 1, -sconto, -sconto, -sconto, DateController.internToday(),
                      DateController.internToday(), "", thisTavolo.getCurrentConto().getConto(), nTurno, 1,
                      "", 0, "", 0, 0, 0);

        long id = dbHandler.newMovimentoRisto(mov);
        if(id != -1){
            // The rows are refreshed only for scontoType 0. A failed insert (id -1) returns false.
            if(scontoType == 0)
                updateMovimentiAfterInsert();
            return true;
        }else{
            return false;
        }
    }

    /**
     * Runs one function-key operation on the current table and conto. Most branches end by giving
     * focus back to the barcode field, directly or via the dialog callback.
     */
    private void doTastoFuzioneOperation(TastoFunzione.Operazione operazione) {
        // Evaluated once, before the switch, for every operation, even those that never use it.
        // The lambdas below (PULSANTI_SCONTO) capture this snapshot from when the button was
        // pressed, not a fresh total at dismiss time. It also dereferences getCurrentConto(), so
        // every operation needs a current conto.
        double totaleResiMovimenti = dbHandler.getTotaleResoByTavoloAndConto(thisTavolo.getId(), thisSala.getId(), thisTavolo.getCurrentConto().getConto()) * (-1);
        switch (operazione) {
            case LEGENDA_RIGHE:
                new LegendaImageDialog(TavoloActivity.this, LegendaImageDialog.TipoLegenda.ROW).show();
                break;
            case AVANZA_TURNO:
                // Turns cannot advance while movements have not been printed to production, or the
                // next turn's comanda would leave them behind.
                if (dbHandler.checkMovimentiRistoToTrasmit(thisTavolo)) {
                    MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.WARNING, "Sono presenti movimenti non ancora stampati ai centri di produzione. Effettuare la stampa della comanda e riprovare.", (view -> this.barcodeRequestFocus()));
                    return;
                }
                // More than one turn is needed. When the current turn is already the highest, the
                // advance is reported as complete and nothing changes.
                if (dbHandler.getTurniByTavoloAndSala(thisTavolo, false).size() > 1) {
                    int maxTurno = dbHandler.getMaxTurnoByTavoloAndSalaAndNConto(thisTavolo);
                    int currTurno = dbHandler.getCurrentTurnoByTavoloAndSalaAndNConto(thisTavolo);
                    if (currTurno == maxTurno)
                        MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.SUCCESS, "Avanzamento turni completato!", (view -> this.barcodeRequestFocus()));
                    else
                        this.UpdateActionItemAvanzaTurno(true);
                } else {
                    //non ci sono altri turni
                    MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.INFO, "Non sono presenti turni!", (view -> this.barcodeRequestFocus()));
                }
                break;
            case SPOSTA_NEL_TAVOLO:
                // Moving to a table is not available in retail mode.
                if (ao.isRetail()) {
                    MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.WARNING, "Verificare la configurazione cassiere", (view -> this.barcodeRequestFocus()));
                    return;
                }
                if (!rowCustomAdapter.isEmpty()) {
                    // Coperti greater than 0 on the current conto tell the dialog that this is a
                    // seated table.
                    boolean isTavolo = dbHandler.getCopertiFromTavoloAndSala(thisTavolo.getId(), thisSala.getId(), thisTavolo.getCurrentConto().getConto()) > 0;
                    SpostaContoTavoloDialog dialog = new SpostaContoTavoloDialog(TavoloActivity.this, thisTavolo, cassiere, isTavolo);
                    dialog.setOnDismissListener(di -> {
                        if (dialog.getTavoloDestinazione() != null) {
                            // An edited description is carried to conto 1 of the destination. The
                            // source description is reset only when the table has no movements
                            // left. For joined tables, both the destination and source ids are
                            // reset.
                            if (thisTavolo.isEditedDesrizione()) {
                                dbHandler.setDescrzioneTavolo(dialog.getTavoloDestinazione().getConto(1), thisTavolo.getDescrizione());
                                if (!dbHandler.containMovimentiTavolo(thisTavolo.getId())) {
                                    if (thisTavolo.getIdUnitoDestinatario() != 0) {
                                        dbHandler.resetDescTavolo(thisTavolo.getIdUnitoDestinatario());
                                        dbHandler.resetDescTavolo(thisTavolo.getIdUnitoSorgente());
                                    } else {
                                        dbHandler.resetDescTavolo(thisTavolo);
                                    }
                                }
                                // The moved conto is reset on the source table before the activity
                                // switches over.
                                dbHandler.resetConto(thisTavolo.getCurrentConto().getConto(), thisTavolo.getId());
                                updateDescConto();
                            }
                            MainLogger.getInstance(TavoloActivity.this).writeLog(cassiere, "AVVIATA PROCEDURA SPOSTA CONTO TAVOLO " + thisTavolo.getId() + " CONTO NUM : " + thisTavolo.getCurrentConto().getConto() + " NEL TAVOLO " + dialog.getTavoloDestinazione().getDescrizione());

                            // Reopens this activity on the destination table.
                            // overridePendingTransition around finish() and
                            // FLAG_ACTIVITY_NO_ANIMATION suppress the transition, so the switch
                            // looks like an in-place reload.
                            Intent intent = createIntent(TavoloActivity.class, dialog.getTavoloDestinazione());
                            overridePendingTransition(0, 0);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            this.finish();
                            overridePendingTransition(0, 0);
                            startActivity(intent);
                        }
                        // Runs on every dismiss, including after finish() above.
                        barcodeRequestFocus();
                    });
                    dialog.show();
                } else {
                    MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.INFO, "Non sono presenti movimenti da trasferire sul tavolo", (view -> this.barcodeRequestFocus()));
                }
                break;
            case CONTI:
                // Conto management is refused while ticket numbering is active (value above 0).
                if (configuration.getStampaTicketComande() > 0) {
                    MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.INFO, "Per utilizzare la gestione conti è necessario disattivare la numerazione ticket.", (view -> this.barcodeRequestFocus()));
                    return;
                }
                RichiamaContoDialog dialog = new RichiamaContoDialog(TavoloActivity.this, thisTavolo, true);
                dialog.setOnDismissListener(di -> {
                    // A value of 0 or below means no conto was chosen.
                    if (dialog.getSelectedConto() > 0) {
                        thisTavolo.updateConto(dialog.getSelectedConto());
                        MainLogger.getInstance(TavoloActivity.this).writeLog(cassiere, "RICHIAMATO CONTO " + dialog.getSelectedConto());
                        resetTavolo();
                    }
                });
                dialog.show();
                break;
            case ANNULLA_CONTI:
                // Runs if the visible list has rows or the table still has movements in the
                // database, for example on other conti. Otherwise nothing at all is shown.
                if (!rowCustomAdapter.isEmpty() || dbHandler.containMovimentiTavolo(thisTavolo)) {
                    // Print is offered only in restaurant mode and only when some movements of
                    // the conti 1..50 the worker cancels were already sent. Both flags are fixed
                    // when the dialog opens, not when it is confirmed.
                    boolean askForStampa = ao.isRistorazione() && IntStream.rangeClosed(1, 50).anyMatch(conto -> dbHandler.checkMovimentiRistoAlredyTrasmit(thisTavolo, conto));
                    boolean mustPrint = cassiere.getOpAnnullaComanda().equals(RichiestaOpType.A_RICHIESTA);
                    ConfirmDialog dialogConfirm = new ConfirmDialog(TavoloActivity.this);
                    dialogConfirm.setTitle("Annulla conti");
                    dialogConfirm.setSubtitle("Eliminare tutti i conti aperti ?");
                    dialogConfirm.setPositiveButton("Si,elimina", view -> {
                        MainLogger.getInstance(TavoloActivity.this).writeLog(cassiere, "AVVIATA PROCEDURA ANNULLA TUTTI I CONTI APERTI");
                        if (askForStampa) {
                            // On the positive button, only SEMPRE prints. MAI and A_RICHIESTA
                            // cancel without printing, because A_RICHIESTA gets its own print
                            // button below.
                            switch (cassiere.getOpAnnullaComanda()) {
                                case MAI:
                                case A_RICHIESTA:
                                    new AnnullaContiWorker(TavoloActivity.this, cassiere, false, thisTavolo, o -> this.resetTavoloAfterAnnullo((Boolean) o)).execute();
                                    break;
                                case SEMPRE:
                                    new AnnullaContiWorker(TavoloActivity.this, cassiere, true, thisTavolo, o -> this.resetTavoloAfterAnnullo((Boolean) o)).execute();
                                    break;
                            }
                        } else {
                            new AnnullaContiWorker(TavoloActivity.this, cassiere, false, thisTavolo, o -> this.resetTavoloAfterAnnullo((Boolean) o)).execute();
                        }
                    });

                    // For A_RICHIESTA the negative slot becomes "delete and print" and a separate
                    // cancel button is added, so the dialog has three choices.
                    if (askForStampa && mustPrint) {
                        dialogConfirm.setCancelButton("Annulla", (view -> this.barcodeRequestFocus()));
                        dialogConfirm.setNegativeButton("Si,Elimina e stampa", view -> {
                            MainLogger.getInstance(TavoloActivity.this).writeLog(cassiere, "AVVIATA PROCEDURA ANNULLA TUTTI I CONTI APERTI");
                            new AnnullaContiWorker(TavoloActivity.this, cassiere, true, thisTavolo, o -> this.resetTavoloAfterAnnullo((Boolean) o)).execute();
                        }, R.drawable.selector_primary_button);
                    } else
                        dialogConfirm.setNegativeButton("Annulla", (view -> this.barcodeRequestFocus()));

                    dialogConfirm.show();
                }
                break;
            case RISTAMPA_TURNO:
                MainLogger.getInstance(TavoloActivity.this).writeLog(cassiere, "AVVIATA PROCEDURA STAMPA SELEZIONE TURNO");
                TurniDialog turniDialog = new TurniDialog(TavoloActivity.this, thisTavolo, thisSala, thisTavolo.getCurrentConto().getConto(), cassiere);
                turniDialog.setOnDismissListener((dialog1) -> barcodeRequestFocus());
                turniDialog.show();
                break;
            case RISTAMPA_COMANDA:
                if (!rowCustomAdapter.isEmpty()) {
                    // A reprint is allowed only when every movement has already been sent to
                    // production. Otherwise the warning is shown and the function keys are
                    // reloaded.
                    if (!dbHandler.checkMovimentiRistoToTrasmit(thisTavolo)) {
                        StpCRistampaDialog dialogStpC = new StpCRistampaDialog(TavoloActivity.this);
                        dialogStpC.setOnDismissListener(di -> {
                            ArrayList<StpComanda> stpCheck = dialogStpC.getStpCheck();
                            // A null or empty selection means the dialog was closed without
                            // choosing a comanda.
                            if (stpCheck != null && !stpCheck.isEmpty()) {
                                MainLogger.getInstance(TavoloActivity.this).writeLog(cassiere, "RISTAMPA COMANDA");
                                // Result codes: -4 means no movements and -2 means an exception.
                                // Only 0 launches the reprint. Any other value shows nothing and
                                // does not restore barcode focus.
                                int esito = dbHandler.sbloccaComanda(thisTavolo.getId(), thisSala.getId(), thisTavolo.getCurrentConto().getConto());
                                switch (esito) {
                                    case -4:
                                        MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.INFO, "Non sono presenti movimenti!", (view -> this.barcodeRequestFocus()));
                                        break;
                                    case -2:
                                        MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.ERROR, "Si è verificato un eccezione durante la ristampa della comanda", (view -> this.barcodeRequestFocus()));
                                        break;
                                    case 0:
                                        this.launchComandaWorker(TavoloActivity.this, OperationTavolo.COMANDA, true, stpCheck);
                                        break;
                                }
                            } else {
                                barcodeRequestFocus();
                            }
                        });
                        dialogStpC.show();
                    } else {
                        MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.WARNING, "Ci sono dei movimenti non stampanti!", (view -> {
                            this.barcodeRequestFocus();
                            this.reloadTastiFunzioni();
                        }));
                    }
                } else {
                    MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.INFO, "Non sono presenti movimenti!", (view -> this.barcodeRequestFocus()));
                }
                break;
            case SERVIZIO:
                if (!rowCustomAdapter.isEmpty()) {
                    double totale = dbHandler.getTotaleTavolo(thisTavolo);
                    if (totale > 0) {
                        if (configuration.getServizio() > 0) {
                            // Worked example: totale 37.50 with servizio 10 gives 3.75. Rounded to
                            // 2 decimals before it is logged and stored.
                            double totServizio = Precision.round((totale * configuration.getServizio()) / 100, 2, BigDecimal.ROUND_HALF_UP);
                            MainLogger.getInstance(TavoloActivity.this).writeLog(cassiere, "APPLICATO SERVIZIO EURO " + Utils.decimalFormat(totServizio));
                            // Quantity 1, with prezzo, prezzo scontato and totale all set to the
                            // service amount, so the row totals exactly totServizio.
                            MovimentoRisto movimento = new MovimentoRisto(-2, configuration.getIdIvaServizio(), idListino, cassiere.getId(), 0, 0L, 0, thisTavolo.getId(), thisSala.getId(), "SRV", "SERVIZIO", "", 0.0, 1f, totServizio, totServizio, totServizio,
                                    DateController.internToday(), DateController.internToday(), "", thisTavolo.getCurrentConto().getConto(), nTurno, 1, "", 0, "", 0, 0L, 0);
                            long idNewMov = dbHandler.newMovimentoRisto(movimento);
                            // newMovimentoRisto returns -1 when the row was not stored. The list
                            // and displays are refreshed only on success.
                            if (idNewMov != -1) {
                                this.updateMovimentiAfterInsert();
                                if (configuration.isDisplayEsterno()) {
                                    // Run on the thread pool so the display write does not wait
                                    // behind other AsyncTasks on the default serial executor.
                                    new WriteOnAxonExternalDisplayWorker(this, AbstractPrinter.writeInsertProd(null, "SERVIZIO", movimento.getTotale())).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                                // The ECR display is written only when the ECR is active and
                                // online. The cash status is checked first.
                                if (checkIfEcrIsActiveAndOnline()) {
                                    this.checkStatusCassa();
                                    if (useDisplayECR(false))
                                        DisplayController.getInstance().writeOnQueues(AbstractPrinter.writeInsertProd(modelloEcr, "SERVIZIO", movimento.getTotale()));
                                }
                                barcodeRequestFocus();
                            } else {
                                showErrorDialogAndBarcodeFocus("Inserito servizio errore inserimento rigo");
                            }
                        } else {
                            MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.INFO, "Configurare importo servizio > 0", (view -> this.barcodeRequestFocus()));
                        }
                    } else {
                        MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.INFO, "Il totale vendita deve essere maggiore di 0", (view -> this.barcodeRequestFocus()));
                    }
                } else {
                    MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.INFO, "Non sono presenti movimenti!", (view -> this.barcodeRequestFocus()));
                }
                break;
            case RESO:
                // RESO acts as a toggle. Pressing it while refund mode is on only leaves that
                // mode.
                if (reso) {
                    this.unsetRefund();
                    barcodeRequestFocus();
                    return;
                }
                // With rows present and getNoEscludiFiscale false, the rows are turned into refund
                // rows on the spot and the sale is closed through the cash button. No refund
                // dialog is used.
                if (!rowCustomAdapter.isEmpty() && !dbHandler.getNoEscludiFiscale(thisTavolo)) {
                    ConfirmDialog confirmDialog = new ConfirmDialog(TavoloActivity.this);
                    confirmDialog.setTitle("Operazione di Reso");
                    confirmDialog.setSubtitle("Effettuare il reso dei prodotti selezionati ?\n");
                    confirmDialog.setPositiveButton("Si,effettua reso", view -> {
                        MainLogger.getInstance(getMContext()).writeLog("EFFETTUATA OPERAZIONE DI RESO DI PRODOTTI NON FISCALI (Crazione di un venban con solo resi)");
                        dbHandler.updateMovToTipoReso(thisTavolo);
                        updateMovimentiAfterInsert();
                        // Triggers the same path as a cash payment, so the sale made of refund
                        // rows is closed without a separate payment flow.
                        btContanti.performClick();
                    });
                    confirmDialog.setNegativeButton("Annulla", null);
                    confirmDialog.show();
                    return;
                }
                // Only a fiscal printer gets the refund dialog. Otherwise refund mode is simply
                // switched on and later rows are entered as refunds.
                if (modelloEcr.isFiscalPrinter()) {
                    RefundDialog refundDialog = new RefundDialog(this, cassiere, configuration);
                    refundDialog.setOnDismissListener(di -> {
                        if (refundDialog.isManualRefund()) {
                            ManualRefundDialog manualRefundDialog = new ManualRefundDialog(this);
                            manualRefundDialog.setOnDismissListener(dialog1 -> {
                                // Exactly one of the two results is expected. Rows without a
                                // manual refund are inserted. A manual refund without rows
                                // switches the refund mode. Any other combination only refocuses.
                                if (manualRefundDialog.getManualRefund() == null && manualRefundDialog.getResi() != null) {
                                    if (!manualRefundDialog.getResi().isEmpty()) {
                                        for (VenbanRow venbanRow : manualRefundDialog.getResi()) {
                                            // Each returned row is stored negated: qty, prezzo,
                                            // prezzo scontato and totale all flip sign. Its type
                                            // becomes RE unless it is a discount row, which keeps
                                            // its own type. The original document references
                                            // (matricola, Z closure, date, number, vid) travel
                                            // with the row.
                                            MovimentoRisto mm = new MovimentoRisto(venbanRow.getIdProdotto(), venbanRow.getIdIva(), idListino, cassiere.getId(), 0, 0L, 0, thisTavolo.getId(), thisSala.getId(), venbanRow.isRowSconto() ? venbanRow.getTipo() : "RE", venbanRow.getDescrizioneProdotto(), venbanRow.getBarcode(), venbanRow.getSconto(), -venbanRow.getQty(), -venbanRow.getPrezzo(), -venbanRow.getPrezzoScontato(), -venbanRow.getTotale(),
                                                    DateController.internToday(), DateController.internToday(), "", thisTavolo.getCurrentConto().getConto(), nTurno, 1, venbanRow.getMatricolaReso(), venbanRow.getzClosureReso(), venbanRow.getDateReso(), venbanRow.getNumeroReso(), venbanRow.getRefundedVid(), venbanRow.getIdCameriere());
                                            long idNewMov = dbHandler.newMovimentoRisto(mm);
                                            if (idNewMov != -1) {
                                                // Refund mode ends as soon as a row is stored. If
                                                // one row fails, the loop only refocuses and goes on
                                                // with the rest.
                                                unsetRefund();
                                                this.updateMovimentiAfterInsert();
                                                writeOnDisplayMovimento(mm);
                                            } else
                                                barcodeRequestFocus();
                                        }
                                    } else
                                        barcodeRequestFocus();
                                } else if (manualRefundDialog.getManualRefund() != null && manualRefundDialog.getResi() == null) {
                                    // The manual refund is stored before toggling, so
                                    // setRefund/unsetRefund see the new value.
                                    manualRefund = manualRefundDialog.getManualRefund();
                                    if (this.reso) {
                                        MainLogger.getInstance(TavoloActivity.this).writeLog(cassiere, "Disattivata procedura di reso manuale.");
                                        this.unsetRefund();
                                    } else {
                                        MainLogger.getInstance(TavoloActivity.this).writeLog(cassiere, "Attivata procedura di reso manuale.");
                                        this.setRefund();
                                    }
                                } else
                                    barcodeRequestFocus();
                            });
                            manualRefundDialog.show();
                        } else {
                            if (!refundDialog.getResi().isEmpty()) {
                                for (VenbanRow venbanRow : refundDialog.getResi()) {
                                    // Same negated-row insertion as the manual path, for rows
                                    // picked from the document.
                                    MovimentoRisto mm = new MovimentoRisto(venbanRow.getIdProdotto(), venbanRow.getIdIva(), idListino, cassiere.getId(), 0, 0L, 0, thisTavolo.getId(), thisSala.getId(), venbanRow.isRowSconto() ? venbanRow.getTipo() : "RE", venbanRow.getDescrizioneProdotto(), venbanRow.getBarcode(), venbanRow.getSconto(), -venbanRow.getQty(), -venbanRow.getPrezzo(), -venbanRow.getPrezzoScontato(), -venbanRow.getTotale(),
                                            DateController.internToday(), DateController.internToday(), "", thisTavolo.getCurrentConto().getConto(), nTurno, 1, venbanRow.getMatricolaReso(), venbanRow.getzClosureReso(), venbanRow.getDateReso(), venbanRow.getNumeroReso(), venbanRow.getRefundedVid(), venbanRow.getIdCameriere());
                                    long idNewMov = dbHandler.newMovimentoRisto(mm);
                                    if (idNewMov != -1) {
                                        unsetRefund();
                                        this.updateMovimentiAfterInsert();
                                        writeOnDisplayMovimento(mm);
                                    } else
                                        barcodeRequestFocus();
                                }
                            } else
                                barcodeRequestFocus();
                        }
                    });
                    refundDialog.show();
                } else
                    this.setRefund();
                break;
            case ANNULLO_OPERAZIONE:
                annullaOperazione();
                break;
            case CAMBIO_LISTINO:
                MainLogger.getInstance(this).writeLog(cassiere, "CAMBIO LISTINO - APERTURA DIALOG");
                ListiniDialog listiniDialog = new ListiniDialog(TavoloActivity.this, getIdListino());
                listiniDialog.setOnDismissListener(
                        di -> {
                            // The new listino is applied only for a real choice (id above -1) that
                            // differs from the current one.
                            if (listiniDialog.getIdListino() > -1 && listiniDialog.getIdListino() != idListino) {
                                // Only on Pro is the dialog's restore choice stored. Elsewhere
                                // setDefaultListino keeps its previous value.
                                if (ao.isPro()) {
                                    setDefaultListino = listiniDialog.withRipristina();
                                }
                                this.updateListino(listiniDialog.getIdListino());
                                MainLogger.getInstance(this).writeLog(cassiere, "CAMBIO LISTINO - PROCEDURA COMPLETATA -> ID LISTINO " + listiniDialog.getIdListino());
                                if (cassiere.getShowMessaggi()) {
                                    MessageController.generateMessage(this, cassiere, DialogType.SUCCESS, "Listino cambiato con successo", (view -> this.barcodeRequestFocus()));
                                }
                            }
                            barcodeRequestFocus();
                        }
                );
                listiniDialog.show();
                break;
            case SCONTO_PERC_TOT:
                try {
                    // Input containing "x" is refused for total discounts, like an empty input.
                    if (haveDigits() && !getDigits().contains("x")) {
                        double sconto = Precision.round(getTotaleDigits(), 2, BigDecimal.ROUND_HALF_UP);
                        // The description carries the percentage only when it is non-zero. For
                        // example, 10 gives "SCONTO 10.0 %" and 0 gives "SCONTO ".
                        this.insertScontoPercEuroTot(sconto, totaleResiMovimenti, "SCONTO " + (sconto != 0 ? sconto + " %" : ""));
                    } else
                        this.showDialogWrongFunction();
                } catch (Exception e) {
                    DebugLogger.getInstance().writeException(e);
                    this.showDialogWrongFunction();
                }
                break;
            case SCONTO_EUR_TOT:
                try {
                    if (rowCustomAdapter.isEmpty()) {
                        MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.WARNING, "E' necessario aggiungere una pietanza prima di effettuare uno sconto", (view -> this.barcodeRequestFocus()));
                    } else {
                        if (haveDigits() && !getDigits().contains("x")) {
                            double valSconto = Precision.round(getTotaleDigits(), 2, BigDecimal.ROUND_HALF_UP);
                            double banco = getTotale(MovTypeConto.NONINCONTO, false);
                            // The discount may equal but not exceed banco plus refunds. For
                            // example, with 30.00 and 0, a discount of 30.00 passes and 30.01 is
                            // refused.
                            if ((banco + totaleResiMovimenti) >= valSconto) {
                                // A true return means a dialog was already shown for this discount
                                // value, so nothing is inserted.
                                if (this.showDialogWrongDiscount(valSconto, false))
                                    break;

                                if (this.addScontoAlTotale(valSconto, 0, 0.0)) {
                                    MainLogger.getInstance(TavoloActivity.this).writeLog(cassiere, "APPLICATO SCONTO IN EURO SUL TOTALE " + Utils.decimalFormat(valSconto));
                                    //Art.Sconto su Totale
                                    if (configuration.isDisplayEsterno()) {
                                        new WriteOnAxonExternalDisplayWorker(this, AbstractPrinter.writeInsertProd(null, "SCONTO EURO SU TOTAL", -valSconto)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    }
                                    if (this.checkIfEcrIsActiveAndOnline()) {
                                        this.checkStatusCassa();
                                        if (this.useDisplayECR(false))
                                            DisplayController.getInstance().writeOnQueues(AbstractPrinter.writeInsertProd(modelloEcr, "SCONTO EURO SU TOTAL", -valSconto));
                                    }
                                    barcodeRequestFocus();
                                } else {
                                    this.showErrorDialogAndBarcodeFocus("Inserito sconto euro errore inserimento rigo");
                                }
                            } else {
                                MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.WARNING, "Il valore dello sconto è superiore al totale della vendita", (view -> this.barcodeRequestFocus()));
                            }
                        } else
                            this.showDialogWrongFunction();
                    }
                } catch (Exception e) {
                    DebugLogger.getInstance().writeException(e);
                    this.showErrorDialogAndBarcodeFocus(e);
                }
                break;
            case MAG_EUR_TOT:
                if (rowCustomAdapter.isEmpty()) {
                    MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.WARNING, "E' necessario aggiungere una pietanza prima di effettuare una maggiorazione", (view -> this.barcodeRequestFocus()));
                } else {
                    try {
                        if (haveDigits() && !getDigits().contains("x")) {
                            // Unlike the percentage, service and discount branches, the entered
                            // amount is used as is, without rounding to 2 decimals.
                            double maggioramaggiorazione = getTotaleDigits();
                            MainLogger.getInstance(this).writeLog(cassiere, "APPLICATA MAGGIORAZIONE SUL TOTALE " + Utils.decimalFormat(maggioramaggiorazione));
                            // The VAT id is taken from the last movimento of this table and sala,
                            // so the surcharge follows the rate of the most recent row.
                            MovimentoRisto movimento = new MovimentoRisto(-4,
                                    dbHandler.getLastIdIvaFromMovimentiRisto(thisTavolo.getId(), thisSala.getId()),
                                    idListino, cassiere.getId(), 1, 0l, 0, thisTavolo.getId(), thisSala.getId(),
                                    "MG", "MAGGIORAZIONE", "", 0, 1f, maggioramaggiorazione, maggioramaggiorazione, maggioramaggiorazione,
                                    DateController.internToday(),
                                    DateController.internToday(), "", thisTavolo.getCurrentConto().getConto(), nTurno, 1, "", 0, "", 0, 0L, 0);
                            long idNewMov = dbHandler.newMovimentoRisto(movimento);
                            if (idNewMov != -1) {
                                this.updateMovimentiAfterInsert();
                                if (configuration.isDisplayEsterno()) {
                                    new WriteOnAxonExternalDisplayWorker(this, AbstractPrinter.writeInsertProd(null, "MAGG. EURO SU TOTALE", maggioramaggiorazione)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                                if (checkIfEcrIsActiveAndOnline()) {
                                    this.checkStatusCassa();
                                    if (useDisplayECR(false))
                                        DisplayController.getInstance().writeOnQueues(AbstractPrinter.writeInsertProd(modelloEcr, "MAGG. EURO SU TOTALE", maggioramaggiorazione));
                                }
                                barcodeRequestFocus();
                            } else {
                                this.showErrorDialogAndBarcodeFocus("Inserimento maggiorazione errore inserimento rigo");
                            }
                        } else
                            this.showDialogWrongFunction();
                    } catch (Exception e) {
                        DebugLogger.getInstance().writeException(e);
                        this.showErrorDialogAndBarcodeFocus(e);
                    }
                }
                break;
            case IMPORTO_DETRAZIONE:
                if (!rowCustomAdapter.isEmpty()) {
                    try {
                        if (haveDigits() && !getDigits().contains("x")) {
                            double importoDetrazione = Precision.round(getTotaleDigits(), 2, BigDecimal.ROUND_HALF_UP);
                            MovimentoRisto movimento;
                            // Targets the selected row, falling back to the last pietanza when
                            // nothing is selected.
                            if (rowCustomAdapter.getMovimentoSelect() == null) {
                                movimento = rowCustomAdapter.getLastPietanza();
                            } else {
                                movimento = rowCustomAdapter.getMovimentoSelect();
                            }
                            if (movimento != null) {
                                // Only rows of type P (case-insensitive) can take a deduction.
                                // Service, surcharge, discount and refund rows are refused.
                                if (movimento.getTipo().equalsIgnoreCase("P")) {
                                    // Worked example: a P row with qty 2, prezzo 10.00 and totale
                                    // 20.00, with 5.00 entered. totInsert = 15.00, pUnit = 7.50,
                                    // sconto = (10.00 - 7.50) / 10.00 * 100 = 25%. The row keeps
                                    // its price and gets a percentage discount that yields the new
                                    // total.
                                    double totInsert = Utils.substract(movimento.getTotale(), importoDetrazione, 4);
                                    // A deduction larger than the row total would need a negative
                                    // price, so it is refused before the row is touched.
                                    if (totInsert < 0) {
                                        MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.WARNING, "Importo non può essere negativo!", (view -> this.barcodeRequestFocus()));
                                        return;
                                    }
                                    double pUnit = totInsert / movimento.getQty();
                                    double sconto = Utils.substract(movimento.getPrezzo(), pUnit, 4);
                                    sconto = (sconto / movimento.getPrezzo()) * 100;
                                    // Kept to 5 decimals so the percentage reproduces the entered
                                    // amount closely once applied back to prezzo and qty.
                                    sconto = Precision.round(sconto, 5, BigDecimal.ROUND_HALF_UP);
                                    movimento.updateSconto(sconto);
                                    dbHandler.updateMovimentoRistoById(movimento);
                                    this.updateMovimentiAfterInsert(movimento);
                                } else {
                                    MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.INFO, "Funzione non ammessa per la tipologia di riga vendita", (view -> this.barcodeRequestFocus()));
                                }
                            } else {
                                this.showErrorDialogAndBarcodeFocus("Importo a detrazione errore inserimento rigo");
                            }
                        } else
                            this.showDialogWrongFunction();
                    } catch (Exception e) {
                        DebugLogger.getInstance().writeException(e);
                        this.showErrorDialogAndBarcodeFocus(e);
                    }
                } else
                    MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.WARNING, "E' necessario aggiungere una pietanza", (view -> this.barcodeRequestFocus()));
                break;
            case MAG_PERC_TOT:
                try {
                    if (rowCustomAdapter.isEmpty()) {
                        MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.WARNING, "E' necessario aggiungere una pietanza prima di effettuare uno sconto", (view -> this.barcodeRequestFocus()));
                    } else {
                        // Refused when banco plus refunds is exactly 0, since any percentage of it
                        // would insert a zero-value row.
                        if ((getTotaleBanco() + totaleResiMovimenti) == 0) {
                            MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.WARNING, "Il totale vendita è uguale a 0.", (view -> this.barcodeRequestFocus()));
                            break;
                        }
                        if (haveDigits() && !getDigits().contains("x")) {
                            double percentualeMaggiorazione = Precision.round(getTotaleDigits(), 2, BigDecimal.ROUND_HALF_UP);
                            double totaleVendita = Precision.round(getTotaleBanco(), 2, BigDecimal.ROUND_HALF_UP);
                            // Worked example: 10% on a banco total of 50.00 with
                            // totaleResiMovimenti 0 gives 5.00. The refunds term is added in, the
                            // same way the zero check above does.
                            double maggioramaggiorazione = Precision.round((percentualeMaggiorazione * (totaleVendita + totaleResiMovimenti)) / 100, 2, BigDecimal.ROUND_HALF_UP);
                            MainLogger.getInstance(TavoloActivity.this).writeLog(cassiere, "APPLICATA MAGGIORAZIONE PERCENTUALE SUL TOTALE " + Utils.decimalFormat(percentualeMaggiorazione));
                            MovimentoRisto movimento = new MovimentoRisto(-5,
                                    dbHandler.getLastIdIvaFromMovimentiRisto(thisTavolo.getId(), thisSala.getId()),
                                    idListino, cassiere.getId(), 1, 0L, 0, thisTavolo.getId(), thisSala.getId(),
                                    "MG", "MAGGIORAZIONE " + percentualeMaggiorazione + " %", "", 0, 1f, maggioramaggiorazione, maggioramaggiorazione, maggioramaggiorazione,
                                    DateController.internToday(), DateController.internToday(), "", thisTavolo.getCurrentConto().getConto(), nTurno, 1, "", 0, "", 0, 0L, 0);
                            long idNewMov = dbHandler.newMovimentoRisto(movimento);
                            if (idNewMov != -1) {
                                this.updateMovimentiAfterInsert();
                                if (configuration.isDisplayEsterno()) {
                                    new WriteOnAxonExternalDisplayWorker(this, AbstractPrinter.writeInsertProd(null, "MAGG.% A TOTALE", maggioramaggiorazione)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                                if (checkIfEcrIsActiveAndOnline()) {
                                    this.checkStatusCassa();
                                    if (useDisplayECR(false))
                                        DisplayController.getInstance().writeOnQueues(AbstractPrinter.writeInsertProd(modelloEcr, "MAGG.% A TOTALE", maggioramaggiorazione));
                                }
                                barcodeRequestFocus();
                            } else {
                                this.showErrorDialogAndBarcodeFocus("Inserimento maggiorazione errore inserimento rigo");
                            }
                        } else
                            this.showDialogWrongFunction();
                    }
                } catch (Exception e) {
                    DebugLogger.getInstance().writeException(e);
                    this.showErrorDialogAndBarcodeFocus(e);
                }
                break;
            case SINCRONIZZA_WYPLATEFORM:
                String[] elemns = configuration.getPlateFormToShow(ao);
                // With no platform configured the error has no callback, so barcode focus is not
                // restored here.
                if (elemns.length == 0) {
                    MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.ERROR, "Errata Configurazione piattaforme", "Nessuna piattaforma configurata!", null);
                    break;
                } else if (configuration.getIdListinoPiattaforme() == 0) {
                    MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.ERROR, "Errata Configurazione piattaforme", "E' necessario configurare un Listino piattaforme da Generale", (view -> this.barcodeRequestFocus()));
                    break;
                }

                MultiSelectionCustomDialog mdialog = new MultiSelectionCustomDialog(TavoloActivity.this, "Sincronizzazione prodotti", "Proseguendo,i prodotti e le categorie abilitate saranno trasferite alla piattaforma cloud selezionate.\n Proseguire ?", elemns, true);
                mdialog.setConfirm("Conferma", value -> {
                    HashMap<Integer, Integer> selected = mdialog.getItemsSelected();
                    if (selected != null && !selected.isEmpty()) {
                        int plateSelected = 0;
                        // With both WyDelivery and the kiosk available, entry 0 is delivery and
                        // entry 1 is kiosk. The selected platforms are summed into one value for
                        // the worker.
                        if (configuration.checkUserWyDelivery(ao) && ao.CheckWyKioskLicenceActivation()) {
                            plateSelected = plateSelected + ((selected.get(0) == 1 ? WyPlateform.WYDELIVER.getVal() : 0) + (selected.get(1) == 1 ? WyPlateform.WYKIOSK.getVal() : 0));
                        } else {
                            // With a single option, entry 0 maps to delivery only for a WyDelivery
                            // user. Otherwise it maps to the kiosk.
                            WyPlateform type = (selected.get(0) == 1 && configuration.checkUserWyDelivery(ao)) ? WyPlateform.WYDELIVER : WyPlateform.WYKIOSK;
                            plateSelected += type.getVal();
                        }
                        if (plateSelected > 0)
                            new SyncProductsPlateFormWorker(TavoloActivity.this, dbHandler, plateSelected).execute();
                        this.barcodeRequestFocus();
                    }
                });
                mdialog.show();
                break;
            case IMPORTA_SCORTE:
                if (!cassiere.getFlagGestioneScorte()) {
                    MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.WARNING, "Verificare la configurazione cassiere", (view -> this.barcodeRequestFocus()));
                } else if (rowCustomAdapter.isEmpty()) {
                    MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.WARNING, "Nessun prodotto inserito", (view -> this.barcodeRequestFocus()));
                } else if (selectedOrdineWydelivery == null) {
                    // Only the movement types enabled for the cashier are listed, in the order
                    // Carico then Scarico. With neither enabled, a configuration warning is shown.
                    ArrayList<String> types = new ArrayList<>();
                    if (cassiere.getFlagIncrementaScorte())
                        types.add("Carico");
                    if (cassiere.getFlagDecrementaScorte())
                        types.add("Scarico");

                    if (!types.isEmpty()) {
                        MultiSelectionCustomDialog diag = new MultiSelectionCustomDialog(TavoloActivity.this, "Trasferisci alle scorte", "Seleziona il tipo di movimento da generare ", types.toArray(new String[0]), false);
                        diag.setOnDismissListener(di -> {
                            // Index 0 of the selection map holds the chosen position. A missing
                            // entry or -1 means nothing was chosen.
                            if (diag.getItemsSelected() != null && !diag.getItemsSelected().isEmpty() && diag.getItemsSelected().get(0) != null && diag.getItemsSelected().get(0) != -1) {
                                ConfirmDialog dd = new ConfirmDialog(TavoloActivity.this, "Procedere ?", "Sei sicuro di voler procedere?");
                                // true loads the stock (Carico), false unloads it (Scarico).
                                dd.setPositiveButton("Procedi", v -> this.launchOperazioneScorte(types.get(diag.getItemsSelected().get(0)).equals("Carico"), thisTavolo.getId(), thisSala.getId(), thisTavolo.getCurrentConto().getConto()));
                                dd.setNegativeButton("Annulla", null);
                                dd.show();
                            }
                        });
                        diag.show();
                    } else {
                        MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.WARNING, "Verificare la configurazione cassiere!", (view -> this.barcodeRequestFocus()));
                    }
                } else
                    MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.WARNING, "E' stato inserito un ordine Wydelivery non è possibile continuare.", (view -> this.barcodeRequestFocus()));
                break;
            case MOVIMENTI_GESTIONALI:
                // A true result means the demo movement limit has been reached, so management
                // movements are refused.
                if (dbHandler.canDoMovmentWithDemo(ao)) {
                    MainLogger.getInstance(this).writeLog(cassiere, "E' STATO RAGGIUNTO IL NUMERO MASSIMO DI MOVIMENTI DEMO");
                    MessageController.generateMessage(this, DialogType.INFO, "*VERSIONE DIMOSTRATIVA*");
                } else if (!cassiere.getFlagMovimentiGestionali()) {
                    MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.WARNING, "Verificare la configurazione cassiere", (view -> this.barcodeRequestFocus()));
                } else {
                    if (rowCustomAdapter.isEmpty()) {
                        MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.INFO, "Si prega di inserire almeno un prodotto in vendita", (view -> this.barcodeRequestFocus()));
                    } else {
                        // Printers are checked before the fidelity step that continues the
                        // management movement.
                        checkNoStampanti();
                        checkFidelityCard(OperationTavolo.MOVGESTIONALE);
                    }
                }
                break;
            case MOV_GESTIONALI_TO_TAVOLO:
                MovimentiGestionaleDialog movgst = new MovimentiGestionaleDialog(this, cassiere, thisTavolo);
                movgst.setOnDismissListener(di -> {
                    if (movgst.getSelected() != null) {
                        this.updateMovimentiAfterInsert();
                    }
                });
                movgst.show();
                break;
            case PULSANTI_SCONTO:
                PulsantiScontiShowDialog pulsScont = new PulsantiScontiShowDialog();
                pulsScont.setOnDismissListener(di -> {
                    // A null selection means the dialog was dismissed without a button. SULTOTALE
                    // reuses the refunds total captured before the switch.
                    if (pulsScont.getSelectSconti() != null) {
                        switch (pulsScont.getSelectSconti().getScontoTipo()) {
                            case SULTOTALE:
                                this.insertScontoPercEuroTot(pulsScont.getSelectSconti().getSconto(), totaleResiMovimenti, pulsScont.getSelectSconti().getDescrizione());
                                break;
                            case SULRIGO:
                                this.scontoPercentualeRigo(pulsScont.getSelectSconti().getSconto());
                                break;
                        }
                    }
                });
                pulsScont.show(getSupportFragmentManager());
                break;
            case ASPORTO:
                ConfirmDialog diag = new ConfirmDialog(TavoloActivity.this);
                diag.setTitle("Applica Aliquota Asporto");
                diag.setSubtitle("Vuoi applicare l'aliquota iva dell'asporto a tutti i prodotti inseriti ?");
                diag.setPositiveButton("Si, applica", v -> {
                    if (dbHandler.updateIvaAsportoMovimenti(thisTavolo.getId(), thisSala.getId(), thisTavolo.getCurrentConto().getConto())) {
                        MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.SUCCESS, "Movimenti aggiornati correttamente!", null);
                        MainLogger.getInstance(TavoloActivity.this).writeLog(cassiere, "Aggiornata IVA asporto");
                    } else {
                        MessageController.generateMessage(TavoloActivity.this, DialogType.ERROR, "Si è verificato un errore!", null);
                        MainLogger.getInstance(TavoloActivity.this).writeLog(cassiere, "Errore durante l'aggiornamento dell'iva");
                    }
                    // The list is refreshed whether or not the VAT update succeeded.
                    updateMovimentiAfterInsert();
                });
                diag.setNegativeButton("Annulla", null);
                diag.show();
                break;
            case ACCONTO_REMOVE:
                // The deposit is cleared before returning to the banco.
                this.setAcconto(null);
                this.goToBanco();
                break;
            case ACCONTO:
                // An acconto VAT id of 0 means the deposit is not configured.
                if (configuration.getIdIvaAcconto() == 0) {
                    MessageController.generateMessage(TavoloActivity.this, DialogType.WARNING, "Si prega di completare la configurazione acconto!");
                } else {
                    // A deposit cannot be opened while a gift or prepaid card is in the sale.
                    if (cardBasicInserted != null) {
                        MessageController.generateMessage(TavoloActivity.this, DialogType.WARNING, (cardBasicInserted instanceof GiftCard) ? R.string.cantOpenAccontoGift : R.string.cantOpenAccontoPrepagata, (view -> this.barcodeRequestFocus()));
                        MainLogger.getInstance(TavoloActivity.this).writeLog(cassiere, "OPERAZIONE DI ACCONTO  BLOCCATA. IN VENDITA E' PRESENTE UNA GIFT / PREPAGATA");
                        return;
                    }
                    ChooseOpDialog dialogObj = new ChooseOpDialog<>(TavoloActivity.this, ChooseOp.ACCONTO, cassiere);
                    dialogObj.setOnDismissListener(di -> {
                        if (dialogObj.getTipoOperazione() != null) {
                            switch ((AccontoType) dialogObj.getTipoOperazione()) {
                                case VISUALIZZA:
                                    AccontoVisualizzaDialog accontoVisualizzaDialog = new AccontoVisualizzaDialog(TavoloActivity.this, cassiere, thisTavolo, getSupportFragmentManager());
                                    accontoVisualizzaDialog.setOnDismissListener(di1 -> {
                                        // The field is overwritten by the dialog result, so it
                                        // becomes null when the dialog is closed without a
                                        // selection.
                                        acconto = accontoVisualizzaDialog.getSelected();
                                        if (acconto != null) {
                                            // A deposit tied to an asporto opens that table.
                                            // Otherwise a banco table is built from the deposit,
                                            // with delivery and token flags passed as extras.
                                            if (acconto.getIdAsporto() != 0) {
                                                startActivity(createIntent(TavoloActivity.class, dbHandler.getTavoloById((int) acconto.getIdAsporto())));
                                                this.finish();
                                            } else {
                                                Intent intent = createIntent(TavoloActivity.class, Tavolo.createBancoAcconto(acconto));
                                                intent.putExtra("CONSEGNA_ACCONTO", accontoVisualizzaDialog.isInConsegna());
                                                intent.putExtra("SRZ_OBJ_ACCONTO_TOKEN_DISABLE", true);
                                                startActivity(intent);
                                                this.finish();
                                            }
                                        }
                                    });
                                    accontoVisualizzaDialog.show();
                                    // The size is set after show(), once the dialog window exists,
                                    // so it fills the screen instead of the default dialog width.
                                    if (accontoVisualizzaDialog.getWindow() != null)
                                        accontoVisualizzaDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                                    break;
                                case AGGIUNGI:
                                    // At most one open deposit is allowed at a time.
                                    if (acconto != null) {
                                        MessageController.generateMessage(getMContext(), cassiere, DialogType.ERROR, "Esiste già un acconto aperto!\nChiudilo per crearne uno nuovo.");
                                    } else {
                                        NewOrEditAccontoDialog accontoDialog = new NewOrEditAccontoDialog(this, cassiere, thisTavolo, null, fidelityCard, getSupportFragmentManager());
                                        accontoDialog.setOnDismissListener(di1 -> {
                                            if (accontoDialog.getAcconto() != null) {
                                                // Tables that are not asporto/domicilio restart this
                                                // activity with the deposit as an extra.
                                                // Asporto/domicilio tables keep the activity and
                                                // only reload the function keys.
                                                if (!thisTavolo.isTipoAspDom()) {
                                                    acconto = accontoDialog.getAcconto();
                                                    thisTavolo.setDescrizioneOriginale(acconto.getDescrizione());
                                                    Intent intent = createIntent(TavoloActivity.class, thisTavolo);
                                                    intent.putExtra("SRZ_OBJ_ACCONTO", acconto);
                                                    intent.putExtra("SRZ_OBJ_ACCONTO_TOKEN_DISABLE", true);
                                                    startActivity(intent);
                                                    this.finish();
                                                } else {
                                                    this.setAcconto(accontoDialog.getAcconto());
                                                    this.reloadTastiFunzioni(true);
                                                }
                                            }
                                        });
                                        accontoDialog.show();
                                    }
                                    break;
                            }
                        }
                    });
                    dialogObj.show();
                }
                break;
        }
    }

    /**
     * Each cashier flag drives a main button and its "2" twin together, so both layouts stay in
     * step. The subtotal button is never touched here.
     */
    private void buttonStylenByCF() {
        if (!cassiere.getFlagAbilitaChiusuraContanti()) {
            btContanti.setVisibility(View.GONE);
            btContanti2.setVisibility(View.GONE);
        } else {
            btContanti.setVisibility(View.VISIBLE);
            btContanti2.setVisibility(View.VISIBLE);
        }

        if (!cassiere.getFlagAbilitaChiusuraCarte()) {
            btCarte.setVisibility(View.GONE);
            btCarte2.setVisibility(View.GONE);
        } else {
            btCarte.setVisibility(View.VISIBLE);
            btCarte2.setVisibility(View.VISIBLE);
        }

        if (!cassiere.getFlagAbilitaDivConto()) {
            btDividi.setVisibility(View.GONE);
            btDividi2.setVisibility(View.GONE);
        } else {
            btDividi.setVisibility(View.VISIBLE);
            btDividi2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Funzione che controlla se c'è un acconto abilita/disabilita tasti del conto
     */
    private void accontoSuTavoloStyle() {
        if (acconto != null) {
            //se l'acconto è in consegna o il tavolo è asporto/domicilio, tasti secondo configurazione e annullo disabilitato
            if (!(!accontoInConsegna && !thisTavolo.isTipoAspDom())) {
                buttonStylenByCF();
                cancelButton.setEnabled(false);
            } else {
                btContanti.setVisibility(View.GONE);
                btContanti2.setVisibility(View.GONE);
                btCarte.setVisibility(View.GONE);
                btCarte2.setVisibility(View.GONE);
                btDividi.setVisibility(View.GONE);
                btDividi2.setVisibility(View.GONE);
                btSubTotal.setText("SUB TOTALE\nSOSPESO");
                btSubTotal2.setText("SUB TOTALE\nSOSPESO");
            }


            ConfigurazioneColori confColoreSospeso = WycashController.getColorazioneByType(configuration.getConfColori(), ConfColori.TASTO_SOSPESO);
            //se c'è una colorazione associata al tasto sospeso, stile in base al colore associato
            if (confColoreSospeso != null && confColoreSospeso.getColorbg() != 0 && !thisTavolo.isTipoAspDom()) {
                btSubTotal.setBackground(DesignController.makeSelector(confColoreSospeso.getColorbg()));
                btSubTotal2.setBackground(DesignController.makeSelector(confColoreSospeso.getColorbg()));
            }
            //altrimenti stile di base
            else {
                btSubTotal.setBackgroundColor(this.getResources().getColor(R.color.headerTab));
                btSubTotal2.setBackgroundColor(this.getResources().getColor(R.color.headerTab));
            }
        } else {
            buttonStylenByCF();
            cancelButton.setEnabled(true);
        }
    }

    /**
     * Metodo che aggiorna la descrizione del conto assegnato al tavolo|asporto|d
     */
    private void updateDescConto() {
        dbHandler.updateDescrizioneConto(thisTavolo.getCurrentConto());

        // The database is always updated, but the short description is shown only when the table
        // has more than one account.
        if (thisTavolo.numConti() > 1) {
            txtConto.setText(thisTavolo.getCurrentConto().getDescrizioneBreve());
        }
    }

    /**
     * Funzione che richiede conferma all'operatore prima di eliminare tutti i prodotti al conto
     *
     * @return : sempre false
     */
    private boolean annullaOperazione() {
        //se l'adapter è vuoto, significa che non c'è alcun prodotto al conto, quindi inutile richiedere conferma
        if (rowCustomAdapter.isEmpty()) {

            // With nothing on the account there is nothing to confirm, so the deposit is dropped
            // and the view returns to the counter directly.
            setAcconto(null);
            reloadTastiFunzioni(true);
            goToBanco();
            return false;
        }

        // Both flags are computed once, before the dialog opens. The button lambdas use these
        // captured values, not the state at click time.
        boolean hasStampeComande = ao.isRistorazione() && dbHandler.checkMovimentiRistoAlredyTrasmit(thisTavolo);
        boolean isOpAnnullaComandaARichiesta = cassiere.getOpAnnullaComanda().equals(RichiestaOpType.A_RICHIESTA);

        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setTitle("Annulla Operazione");
        confirmDialog.setSubtitle("Eliminare tutti i prodotti inseriti al conto " + thisTavolo.getCurrentConto().getConto() + " ?");

        confirmDialog.setPositiveButton("Si, Elimina", view -> {

            MainLogger.getInstance(this).writeLog(cassiere, "AVVIATA PROCEDURA RIMOZIONE PRODOTTI AL CONTO " + thisTavolo.getCurrentConto().getConto());

            // With commande already transmitted, MAI and A_RICHIESTA both cancel without printing
            // (false) on this button, and SEMPRE always prints (true). A_RICHIESTA offers printing
            // through the separate "Elimina e stampa" button instead.
            if (hasStampeComande) {
                switch (cassiere.getOpAnnullaComanda()) {
                    case MAI:
                    case A_RICHIESTA:
                        new AnnullaComandaWorker(this, cassiere, false, thisTavolo, thisTavolo.getCurrentConto().getConto(), result -> this.resetTavoloAfterAnnullo((Boolean) result)).execute();
                        break;
                    case SEMPRE:
                        new AnnullaComandaWorker(this, cassiere, true, thisTavolo, thisTavolo.getCurrentConto().getConto(), result -> resetTavoloAfterAnnullo((Boolean) result)).execute();
                        break;
                }
            } else {
                new AnnullaComandaWorker(this, cassiere, false, thisTavolo, thisTavolo.getCurrentConto().getConto(), result -> resetTavoloAfterAnnullo((Boolean) result)).execute();
            }
        });

        // Only in this case does the dialog get three buttons. The negative slot becomes "delete
        // and print" and a separate cancel button is added, so every path that dismisses the
        // dialog without deleting still returns focus to the barcode field.
        if (hasStampeComande && isOpAnnullaComandaARichiesta) {
            confirmDialog.setNegativeButton("Si, Elimina e stampa", view -> {

                MainLogger.getInstance(this).writeLog(cassiere, "AVVIATA PROCEDURA RIMOZIONE PRODOTTI AL CONTO " + thisTavolo.getCurrentConto().getConto());

                new AnnullaComandaWorker(this, cassiere, true, thisTavolo, thisTavolo.getCurrentConto().getConto(), result -> this.resetTavoloAfterAnnullo((Boolean) result)).execute();
            }, R.drawable.selector_primary_button);

            confirmDialog.setCancelButton("Annulla", view -> barcodeRequestFocus());
        } else {
            confirmDialog.setNegativeButton("Annulla", view -> barcodeRequestFocus());
        }
        confirmDialog.show();

        return false;
    }

    /**
     * Metodo che resetta lo stato del tavolo quando viene annullato l'operazione
     */
    private void resetTavolo() {
        // nTurno is re-read from the database before the adapter is cleared, so the next insert
        // continues the stored turn sequence.
        nTurno = dbHandler.getMaxTurnoByTavoloAndSalaAndNConto(thisTavolo);
        rowCustomAdapter.clear();

        if (ao.isRistorazione())
            UpdateActionItemAvanzaTurno(false);

        updateImportoTotal(0);// update del totale

        writeOpenCassa();

        rowCustomAdapter.resetListViewPosition();

        writeOnDisplay(rowCustomAdapter.getTree(), null, 0, 0);

        updateMovimentiAfterInsert();
        checkListinoPianificazione(false);

        // Electronic payments collected for this account are discarded together with the products.
        electronicPaymentsPaid.clear();
        unsetRefund();
        addCardBasic(null);
        updateDescConto();
        reloadTastiFunzioni(true);
        setAcconto(null);
    }

    /**
     * Metodo che resetta comanda dopo che l'annullamento si è concluso
     * Controllare @see resetTavolo() per ciò che viene resettato
     *
     * @param res : esito della stampa
     */
    private void resetTavoloAfterAnnullo(boolean res) {
        // This must be read before resetTavolo(), because resetTavolo() ends with setAcconto(null)
        // and acconto would then always be null.
        boolean isAccontoLocale = acconto != null; //informazione che serve per, in caso sia andata bene, gestire il verso gestisci sale/banco

        resetTavolo();

        // Both outcomes show a SUCCESS dialog, since the products are already deleted. Only the
        // message text differs, telling the operator that the cancellation print failed.
        if (res) { //tutto OK
            MessageController.generateMessage(this, cassiere, DialogType.SUCCESS, "Comanda eliminata", view -> {
                if (isAccontoLocale)
                    goToBanco();

                updateAllProductsScorte();

                //controllo delivery importato tramite id ordine e lo elimino
                if (selectedOrdineWydelivery != null) {
                    //recupero id tavolo dal delivery
                    Tavolo aspFromDelivery = dbHandler.getTavoloByIdOrdineWydelivery(selectedOrdineWydelivery.getId());
                    // When a delivery order is selected but no table is linked to its id, neither
                    // navigation nor barcode focus happens.
                    if (aspFromDelivery != null) {
                        //elimino la corrispondenza id_ordine|aspFromDelivery_id
                        dbHandler.deleteTavolo(aspFromDelivery);
                        goToGestioneSale();
                    }
                } else {
                    barcodeRequestFocus();
                }
            });
        } else {
            MessageController.generateMessage(this, cassiere, DialogType.SUCCESS, "Comanda eliminata,ma si è verificato un errore nella stampa comanda annullata", view -> {
                if (isAccontoLocale)
                    goToBanco();

                updateAllProductsScorte();

                //controllo delivery importato tramite id ordine e lo elimino
                if (selectedOrdineWydelivery != null) {
                    //recupero id tavolo dal delivery
                    Tavolo aspFromDelivery = dbHandler.getTavoloByIdOrdineWydelivery(selectedOrdineWydelivery.getId());
                    if (aspFromDelivery != null) {
                        //elimino la corrispondenza id_ordine|aspFromDelivery_id
                        dbHandler.deleteTavolo(aspFromDelivery);
                        goToGestioneSale();
                    }
                } else {
                    barcodeRequestFocus();
                }
            });
        }
    }

    /**
     * Funzione esterna all'activity che viene richiamata per mostrare finestra di dialogo che avvisa l'operatore che il totale dei prodotti fiscali è inferiore allo sconto inserito
     *
     * @param discount : valore dello sconto
     * @param discountApplicabileProdottiNoPrepagate : se true considera solo i movimenti in conto, altrimenti tutti
     * @return : true se lo sconto non è valido
     */
    @Override
    public boolean showDialogWrongDiscount(double discount, boolean discountApplicabileProdottiNoPrepagate) {
        //recupero totale fiscale del conto
        double totale = dbHandler.getTotaleTavoloEsclusiFiscali(thisTavolo, discountApplicabileProdottiNoPrepagate ? MovTypeConto.INCONTO : MovTypeConto.ALL);

        // A discount larger than the total is rejected with the split-sale advice. A discount of
        // exactly 0.0 is rejected as an invalid operation. Every other value returns false and is
        // accepted.
        if (discount > totale) {
            //abbiamo meno prodotti fiscali del totale dello sconto, errore nell'operazione
            new CustomDialog(this, "Attenzione", "Lo sconto applicato supera il totale fiscale della vendita.\n" +
                    "\n" +
                    "Puoi operare come segue : \n" +
                    "1) Effettua due vendite separate,una per i prodotti fiscali e una per i prodotti non fiscali.\n" +
                    "2) Scorpora lo sconto proporzionalmente ai prodotti fiscali e non.", DialogType.WARNING).abilitateStretch().show();
            resetDigits();
            return true;
        } else if (discount == 0.0) {
            showDialogWrongFunction();
            resetDigits();
            return true;
        }

        return false;
    }

    /**
     * Funzione che elimina la pietanza selezionata dal conto del tavolo
     */
    void eliminaPietanza(MovimentoRisto movimentoRisto, boolean printOK) {
        // Type codes are compared ignoring case, and any code not listed gives "Prodotto
        // Eliminato".
        String dialogMessage = movimentoRisto.getTipo().equalsIgnoreCase("MG") || movimentoRisto.getTipo().equalsIgnoreCase("SC") ? "Rigo eliminato" : movimentoRisto.getTipo().equalsIgnoreCase("V") ? "Variante eliminata" : movimentoRisto.getTipo().equalsIgnoreCase("C") ? "Commento eliminato" : movimentoRisto.getTipo().equalsIgnoreCase("GF") || movimentoRisto.getTipo().equalsIgnoreCase("GVF") || movimentoRisto.getTipo().equalsIgnoreCase("SGF") ? "Giftcard eliminata dalla vendita" : (movimentoRisto.getTipo().equalsIgnoreCase("PP") || movimentoRisto.getTipo().equalsIgnoreCase("PVF") || movimentoRisto.getTipo().equalsIgnoreCase("SPP") ? "Prepagata eliminata dalla vendita" : (movimentoRisto.getTipo().equalsIgnoreCase("ME") ? "Menu eliminato" : "Prodotto Eliminato"));
        DialogType dt = DialogType.SUCCESS;

        if (!printOK) {
            dialogMessage += ",ma si è verificato un errore nella stampa della pietanza annulata.";
            dt = DialogType.WARNING;
        }

        // Order matters here. Discounts go first, then the turns are renumbered, the totals are
        // refreshed, and only then is the max turn read, so nTurno reflects the renumbered turns.
        dbHandler.deleteScontiRisto(movimentoRisto); //qualsiasi pietanza eliminata, gli sconti vengono eliminati
        dbHandler.ordinaTurni(thisTavolo);
        updateMovimentiAfterInsert(); //update totale tavolo
        nTurno = dbHandler.getMaxTurnoByTavoloAndSalaAndNConto(thisTavolo); //recupero del turno
        rowCustomAdapter.decrementListViewPosition();

        //giftcard/p eliminata dal conto
        if (movimentoRisto.getTipo().equalsIgnoreCase("GVF") || movimentoRisto.getTipo().equalsIgnoreCase("PVF")) {
            addCardBasic(null);
        }

        MessageController.generateMessage(this, cassiere, dt, dialogMessage, view -> barcodeRequestFocus());

        // The lock is held only while the runnable is posted to the UI thread, not while it runs
        // there.
        new Thread(() -> {
            synchronized (adapterSync) {
                runOnUiThread(() -> {
                    // After the deletion, the display shows the last remaining dish, or the
                    // open-till screen when the account is now empty.
                    if (!rowCustomAdapter.isEmpty()) {
                        //Seleziona la pietanza -1
                        try {
                            MovimentoRisto mr = rowCustomAdapter.getLastPietanza();
                            writeOnDisplayMovimento(mr);
                            writeOnDisplay(rowCustomAdapter.getTree(), mr, getTotaleBanco(), 0);

                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                            barcodeRequestFocus();
                        }
                    } else {
                        writeOpenCassa();
                    }
                });
            }
        }).start();
    }

    /**
     * Funzione che gestisce quando viene cliccato un tasto numerico
     *
     * @param item : tasto numerico cliccato (da 0 a 9, virgola)
     */
    private void writeNumberOnDigits(String item) {
        // Only the press is logged and focus goes back to the barcode field; the digit itself is
        // not stored here.
        MainLogger.getInstance(this).writeLog(cassiere, "CLICCATO TASTO " + item);

        barcodeRequestFocus();
    }

    /**
     * Funzione che aggiunge al conto il prodotto letto da un barcode bilancia
     */
    private void launchBarcodeBilance(String ean) {
        new BarcodeBilanceWorker(this, cassiere, thisTavolo, fidelityCard, idListino, nTurno, ean, (result, values) -> {
            // 0 means the weighed product was added. Any other code is shown to the operator in
            // the error text.
            if (result == 0) {
                updateMovimentiAfterInsert();
                updateListaAdapter(true);
            } else {
                showErrorDialogAndBarcodeFocus("Lettura barcode bilance res : " + result);
            }
        }).execute();
    }

    /**
     * Funzione che viene chiamata per mostrare finestra di dialogo che avvisa l'operatore che l'operazione non è valida
     */
    private void showDialogWrongFunction() {
        MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Operazione non valida!", view -> barcodeRequestFocus());
    }

    /**
     * Funzione che avvisa l'operatore se il prodotto si trova in scorta minima, limite scelti dal gestionale
     *
     * @param prodotto   : prodotto da controllare
     * @param qtyProduct : quantità da aggiungere
     */
    private void checkScortaMinima(Prodotto prodotto, double qtyProduct) {
        Scorta scorta = dbHandler.getScortaByProduct(prodotto);

        //controllo se nella scorta è stato settato il flag avvisa
        if (scorta != null && scorta.getAvvisa()) {
            double scortaTot = scorta.getScorta();
            double scortaTavolo = dbHandler.getTotaleQtyProductInVendita(prodotto.getId());

            //se sottraendo il totale delle prodotto nei tavoli alla scorta, si ritrova una quantità minore/uguale del valore di partenza
            if (scortaTot - (qtyProduct + scortaTavolo) <= scorta.getScortaMinima()) {
                MessageController.generateMessage(this, cassiere, DialogType.INFO, "Prodotto in scorta minima (" + scorta.getStrScortaMinima() + ")", true, view -> barcodeRequestFocus());
            }
        }
    }

    /**
     * Funzione che genera un conto per un tavolo di tipo Asporto da in Wydelivery
     */
    private void GeneraContoWydelivery(OrdineWydelivery ordineWydelivery) {

        MainLogger.getInstance(this).writeLog(cassiere, "GENERO ASPORTO A PARTIRE DALL'ORDINE DELIVERY #" + ordineWydelivery.getId());

        // tipoConsegna 0 maps to "D" and every other value to "A". The delivery date and time are
        // joined with a space before conversion, and the customer label is first name plus last
        // name.
        Tavolo tavolo = new Tavolo(0, 0, 0, 0, "ORDINE #" + ordineWydelivery.getId(), ordineWydelivery.getTipoConsegna() == 0 ? "D" : "A", ordineWydelivery.getNomeConsegna() + " " + ordineWydelivery.getCognomeConsegna(), DateController.internationalDateTime(ordineWydelivery.getDataConsegna() + " " + ordineWydelivery.getOraConsegna()), 0, null, ordineWydelivery.getId(), 1, Tavolo.create1Conto());

        //creo l'asporto
        long result = dbHandler.newTavoloAsporto(tavolo);

        // result is the id of the new takeaway table. Zero or a negative value means the insert
        // failed, and nothing is transferred.
        if (result > 0) {

            // The delivery fee and both discounts use the platform price list. Products keep each
            // order row's own idListino, while variants use this activity's idListino.
            int idListinoPiattaforme = configuration.getIdListinoPiattaforme();

            //ciclo prodotti
            for (OrdineBodyWydelivery ordineBodyWydelivery : ordineWydelivery.getProdotti()) {

                // The order row's product id is looked up by id, and a product that is not found
                // is only logged and skipped.
                long ean = ordineBodyWydelivery.getIdProdotto();

                Prodotto prodotto = dbHandler.getProduct(new GetById(ean));

                if (prodotto != null) {

                    MainLogger.getInstance(this).writeLog(cassiere, "TRASFERIMENTO IN CONTO DEL PRODOTTO " + ean + " - " + ordineBodyWydelivery.getDescrizioneProdotto());

                    // Only the row total is rounded half-up to 2 decimals (e.g. qty 3 × 0.333 =
                    // 0.999 → 1.00). The product's unit price is stored as received.
                    MovimentoRisto movimentoRisto = new MovimentoRisto(prodotto.getId(), prodotto.getIdIva(), ordineBodyWydelivery.getIdListino(), cassiere.getId(), 0, 0, 0, (int) result, 0, "P", prodotto.getDescrizione(), dbHandler.getBarcodeByProductId(prodotto.getId()), 0, ordineBodyWydelivery.getQty(), ordineBodyWydelivery.getPrezzoSingolo(), ordineBodyWydelivery.getPrezzoSingolo(), Precision.round(ordineBodyWydelivery.getQty() * ordineBodyWydelivery.getPrezzoSingolo(), 2, BigDecimal.ROUND_HALF_UP), DateController.internToday(), DateController.internToday(), "", 1, 1, 1, "", 0, "", 0, 0, 0);

                    long idTransient = dbHandler.newMovimentoRisto(movimentoRisto);

                    //se ho qualche variante per questo prodotto
                    if (!ordineBodyWydelivery.getVarianti().isEmpty() && idTransient != -1) {

                        MovimentoRisto movimentoVariante;

                        for (OrdineVarianteWydelivery variante : ordineBodyWydelivery.getVarianti()) {

                            movimentoVariante = new MovimentoRisto(movimentoRisto.getIdProdotto(), movimentoRisto.getIdIva(), idListino, cassiere.getId(), 0, movimentoRisto.getId(), 0, (int) result, 0, "V", variante.getDescrizioneVarianteLessOrPlus(), "", 0, variante.getQty(), Precision.round(variante.getPrezzoSingolo(), 2, BigDecimal.ROUND_HALF_UP), Precision.round(variante.getPrezzoSingolo(), 2, BigDecimal.ROUND_HALF_UP), Precision.round(variante.getQty() * variante.getPrezzoSingolo(), 2, BigDecimal.ROUND_HALF_UP), DateController.internToday(), DateController.internToday(), "", 1, 1, 1, "", 0, "", 0, 0, 0);

                            dbHandler.newMovimentoRisto(movimentoVariante);

                        }

                    }

                } else {
                    MainLogger.getInstance(this).writeLog(cassiere, "TRASFERIMENTO IN CONTO - PRODOTTO NON TROVATO " + ean + " - " + ordineBodyWydelivery.getDescrizioneProdotto());
                }

            }

            //spese di consegna
            if (ordineWydelivery.getImportoConsegna() != 0) {
                MainLogger.getInstance(this).writeLog(cassiere, "TRASFERIMENTO IN CONTO SPESE DI CONSEGNA " + ordineWydelivery.getImportoConsegna());

                MovimentoRisto movimentoSpese;
                movimentoSpese = new MovimentoRisto(0, dbHandler.getLastIdIvaFromMovimentiRisto((int) result, 0), idListinoPiattaforme, cassiere.getId(), 0, 0, 0, (int) result, 0, "P", "CONSEGNA A DOMICILIO", "", 0, 1, ordineWydelivery.getImportoConsegna(), ordineWydelivery.getImportoConsegna(), Precision.round(ordineWydelivery.getImportoConsegna(), 2, BigDecimal.ROUND_HALF_UP), DateController.internToday(), DateController.internToday(), "", 1, 1, 1, "", 0, "", 0, 0, 0);

                dbHandler.newMovimentoRisto(movimentoSpese);
            }

            //sconto delivery percentuale
            if (ordineWydelivery.getImportoScontoServizio() != 0 && ordineWydelivery.getScontoPercentualeServizio() != 0) {
                MainLogger.getInstance(this).writeLog(cassiere, "TRASFERIMENTO IN CONTO SCONTO " + ordineWydelivery.getScontoPercentualeServizio() + " % DI EURO " + ordineWydelivery.getImportoScontoServizio());

                MovimentoRisto movimentoSconti = new MovimentoRisto(-1, dbHandler.getLastIdIvaFromMovimentiRisto((int) result, thisSala.getId()), idListinoPiattaforme, cassiere.getId(), 1, 0, 0, (int) result, 0, "SC", "SCONTO " + ordineWydelivery.getScontoPercentualeServizio() + " %", "", 0, 1, -ordineWydelivery.getImportoScontoServizio(), -ordineWydelivery.getImportoScontoServizio(), -ordineWydelivery.getImportoScontoServizio(), DateController.internToday(), DateController.internToday(), "", 1, 1, 1, "", 0, "", 0, 0, 0);

                dbHandler.newMovimentoRisto(movimentoSconti);
            }

            //sconto delivery coupon
            if (ordineWydelivery.getImportoScontoCoupon() != 0 && !ordineWydelivery.getCodiceCoupon().isEmpty()) {
                MainLogger.getInstance(this).writeLog(cassiere, "TRASFERIMENTO IN CONTO SCONTO COUPON " + ordineWydelivery.getCodiceCoupon() + " DI EURO " + ordineWydelivery.getImportoScontoCoupon());

                MovimentoRisto movimentoSconti = new MovimentoRisto(-1, dbHandler.getLastIdIvaFromMovimentiRisto((int) result, 0), idListinoPiattaforme, cassiere.getId(), 1, 0, 0, (int) result, 0, "SC", ordineWydelivery.getCodiceCoupon(), "", 0, 1, Precision.round(-ordineWydelivery.getImportoScontoCoupon(), 2, BigDecimal.ROUND_HALF_UP), Precision.round(-ordineWydelivery.getImportoScontoCoupon(), 2, BigDecimal.ROUND_HALF_UP), Precision.round(-ordineWydelivery.getImportoScontoCoupon(), 2, BigDecimal.ROUND_HALF_UP), DateController.internToday(), DateController.internToday(), "", 1, 1, 1, "", 0, "", 0, 0, 0);

                dbHandler.newMovimentoRisto(movimentoSconti);
            }

            // The activity restarts on the freshly stored table and finishes itself. If the reload
            // returns null, the current screen stays open.
            Tavolo tmp = dbHandler.getTavoloById((int) result);

            if (tmp != null) {
                Intent intent = createIntent(TavoloActivity.class, tmp);
                startActivity(intent);
                finish();
            }
        } else {
            MessageController.generateMessage(this, cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", view -> barcodeRequestFocus());
        }
    }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_tavolo_activity, menu);
    optionMenu = menu;
    updateStatoErrorShow();
    return true;
  }

  /**
   * Shows the alert item only when WycashController has errors to show, and logs the new state.
   */
  private void updateStatoErrorShow() {
    boolean isEmpty = WycashController.getErrorToShow(this).isEmpty();
    // optionMenu is set only in onCreateOptionsMenu, so this must not run before the menu exists.
    optionMenu.findItem(R.id.item_alert_show).setVisible(!isEmpty);
    MainLogger.getInstance(this)
        .writeLog(
            cassiere,
            "AGGIORNATA VISUALIZZA ERRORI SERVICE ("
                + (isEmpty ? "NASCOSTA" : "VISIBILE")
                + ")");
  }

  /**
   * Opens the screen or dialog for the chosen drawer entry. Dialogs that return here give focus
   * back to the barcode field.
   */
  @Override
  public boolean onNavigationItemSelected(MenuItem item) {
    // Handle navigation view item clicks here.
    int id = item.getItemId();
    if (id == R.id.importaTariffarioTabacchi) {
      ImportaTariffarioTabacchiDialog tafiffario =
          new ImportaTariffarioTabacchiDialog(TavoloActivity.this, null, cassiere);
      tafiffario.setOnDismissListener(
          dialog -> {
            barcodeRequestFocus();
          });
      tafiffario.show();
    } else if (id == R.id.ordineU88) {
      // Navigation entries that leave this screen pass thisTavolo through createIntent and then
      // finish this activity.
      startActivity(createIntent(GestioneOrdineTabacchiActivity.class, thisTavolo));
      finish();
    } else if (id == R.id.bkpdati) {
      ChoseBackupDatiDialog choseBackup = new ChoseBackupDatiDialog(TavoloActivity.this, cassiere);
      choseBackup.setOnDismissListener(
          dialog -> {
            switch (choseBackup.getOperation()) {
              case SCHEDULE:
                Intent i = createIntent(ScheduledTasksActivity.class, thisTavolo);
                startActivity(i);
                finish();
                break;
              case CLOSE:
                barcodeRequestFocus();
                break;
              case RESTART:
                Intent mStartActivity =
                    new Intent(getApplicationContext(), SplashScreenActivity.class);
                // Starting from the application context requires FLAG_ACTIVITY_NEW_TASK. The
                // splash screen is started before the process is ended so the app comes back up
                // fresh.
                mStartActivity.setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mStartActivity);
                System.exit(0);
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
              case RELOADIMAGE:
                // Reloads the products of the last loaded category, when one has been loaded.
                if (lastCatLoaded != null) {
                  new ProductsLoaderWorker(TavoloActivity.this, lastCatLoaded).execute();
                }
                break;
            }
          });
      choseBackup.show();
    } else if (id == R.id.nav_licence) {
      LicenceDialog licence = new LicenceDialog(TavoloActivity.this, cassiere);
      licence.setOnDismissListener(
          dialog -> {
            // Any outcome other than a plain close restarts from the splash screen.
            if (!licence.isOnlyClosed()) {
              startActivity(new Intent(TavoloActivity.this, SplashScreenActivity.class));
              finish();
            }
          });
      licence.show();
    } else if (id == R.id.nav_contratto) {
      new CheckUrlLicenceWorker(TavoloActivity.this).execute();
    } else if (id == R.id.nav_changelog) {
      ChangelogsDialog changelog = new ChangelogsDialog(TavoloActivity.this, dbHandler);
      changelog.setOnDismissListener(
          dialog -> {
            barcodeRequestFocus();
          });
      changelog.show();
    } else if (id == R.id.nav_erease_table) {
      SvuotaTabelleDialog svuotaTable = new SvuotaTabelleDialog(TavoloActivity.this, cassiere);
      svuotaTable.setOnDismissListener(
          dialog -> {
            // After emptying tables, isEsci() restarts the whole app instead of returning to this
            // screen.
            if (svuotaTable.isEsci()) {
              Intent mStartActivity =
                  new Intent(getApplicationContext(), SplashScreenActivity.class);
              mStartActivity.setFlags(
                  Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
              startActivity(mStartActivity);
              System.exit(0);
              android.os.Process.killProcess(android.os.Process.myPid());
            }
          });
      svuotaTable.show();
    } else if (id == R.id.axon_configurazione) {
      OpenAxonConfigurazione();
    } else if (id == R.id.nav_fidelity) {
      startActivity(createIntent(FidelityCardActivity.class, thisTavolo));
      finish();
    } else if (id == R.id.nav_clienti) {
      startActivity(createIntent(AnagraficaClientiActivity.class, thisTavolo));
      finish();
    } else if (id == R.id.nav_configurazioni) {
      startActivity(createIntent(ConfigurationActivity.class, thisTavolo));
      finish();
    } else if (id == R.id.gestione_scorte) {
      // Stock management opens on the price list currently in use here.
      Intent intent = createIntent(GestioneScorteActivity.class, thisTavolo);
      intent.putExtra("ID_LISTINO", idListino);
      startActivity(intent);
      finish();
    } else if (id == R.id.nav_anagrafica_prod) {
      startActivity(createIntent(ProductsActivity.class, thisTavolo));
      finish();
    } else if (id == R.id.nav_promozioni_prod) {
      startActivity(createIntent(PromozioniArticoliActivity.class, thisTavolo));
      finish();
    } else if (id == R.id.nav_movimenti) {
      startActivity(createIntent(MovimentiCassaActivity.class, thisTavolo));
      finish();
    } else if (id == R.id.nav_fatture) {
      startActivity(createIntent(FattureActivity.class, thisTavolo));
      finish();
    } else if (id == R.id.nav_fatture_riepilogative) {
      startActivity(createIntent(FatturaRiepilogativaActivity.class, thisTavolo));
      finish();
    } else if (id == R.id.nav_ordini_wydelivery) {
      MainLogger.getInstance(this)
          .writeLog(cassiere, "Consultazione Ordini Delivery");
      OrdiniWydeliveryDialog ordiniWD = new OrdiniWydeliveryDialog(TavoloActivity.this, cassiere, thisTavolo);
      ordiniWD.setOnDismissListener(
          dialog -> {
            if (ordiniWD.getSelectedOrdineEstore() != null) {
              // Issuing a fiscal receipt or a direct invoice takes precedence over generating or
              // opening the delivery order's bill.
              if (ordiniWD.isEmettiScontrinoFiscale() || ordiniWD.isEmettiFatturaDiretta()) {
                aggiungiOrdineWyDeliveryInVendita(
                    ordiniWD.getSelectedOrdineEstore(), ordiniWD.isEmettiFatturaDiretta());
              } else if (ordiniWD.isGeneraWydelivery()) {
                GeneraContoWydelivery(ordiniWD.getSelectedOrdineEstore());
              } else if (ordiniWD.isVaiContoWydelivery()) {
                // Finds the table already holding this delivery order, attaches the order to it
                // and reopens this screen on that table. When no such table is found, only a
                // warning is shown.
                Tavolo tavolo = dbHandler.getTavoloByIdOrdineWydelivery(ordiniWD.getSelectedOrdineEstore().getId());
                if (tavolo != null) {
                  tavolo.setOrdineWydelivery(ordiniWD.getSelectedOrdineEstore());
                  startActivity(createIntent(TavoloActivity.class, tavolo));
                  finish();
                } else {
                  MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Si è verificato un errore. Riprovare.", event -> {
                    barcodeRequestFocus();
                  });
                }
              }
            }
          });
      ordiniWD.show();
    } else if (id == R.id.nav_rapporto_finanziario) {
      ChooseOpDialog<StatisticaType> statDialog =
          new ChooseOpDialog<>(TavoloActivity.this, ChooseOp.STATISTICHE);

      statDialog.setOnDismissListener(
          dialog -> {
            if (statDialog.getTipoOperazione() != null) {
              StatisticaType type = statDialog.getTipoOperazione();
              Intent rapporti = createIntent(RapportoFinanziarioActivity.class, thisTavolo);
              // StatisticaType is passed as its ordinal, so reordering that enum changes which
              // report the receiver opens.
              rapporti.putExtra("type", type.ordinal());
              startActivity(rapporti);
              finish();
            } else {
              barcodeRequestFocus();
            }
          });

      statDialog.show();
    } else if (id == R.id.nav_listini) {
      startActivity(createIntent(ListiniActivity.class, thisTavolo));
      finish();
    } else if (id == R.id.nav_pulsanti_sconto) {
      startActivity(createIntent(PulsantiScontoActivity.class, thisTavolo));
      finish();
    } else if (id == R.id.nav_pianificazione_listini) {
      startActivity(createIntent(PianificazioneListiniActivity.class, thisTavolo));
      finish();
    } else if (id == R.id.nav_iva) {
      startActivity(createIntent(AliquoteIvaActivity.class, thisTavolo));
      finish();
    } else if (id == R.id.nav_ragr_but) {
      startActivity(createIntent(CategorieActivity.class, thisTavolo));
      finish();
    } else if (id == R.id.nav_cassieri) {
      startActivity(createIntent(OperatorsActivity.class, thisTavolo));
      finish();
    } else if (id == R.id.nav_varianti) {
      startActivity(createIntent(VariantiActivity.class, thisTavolo));
      finish();
    } else if (id == R.id.nav_commenti) {
      startActivity(createIntent(CommentiActivity.class, thisTavolo));
      finish();
    } else if (id == R.id.nav_messaggi_camerieri) {
      Intent intent = createIntent(MessaggiCamerieriActivity.class, thisTavolo);
      intent.putExtra("ID_CAMERIERE", 0);
      startActivity(intent);
      finish();
    } else if (id == R.id.nav_sale) {
      startActivity(createIntent(NewOrEditSaleActivity.class, thisTavolo));
      finish();
    } else if (id == R.id.nav_tavoli) {
      startActivity(createIntent(NewOrEditTavoliActivity.class, thisTavolo));
      finish();
    } else if (id == R.id.nav_stampanti) {
      startActivity(createIntent(StampantiActivity.class, thisTavolo));
      finish();
    } else if (id == R.id.nav_camerieri) {
      startActivity(createIntent(CamerieriActivity.class, thisTavolo));
      finish();
    } else if (id == R.id.nav_ragr_tal) {
      startActivity(createIntent(RaggruppamentoTallonActivity.class, thisTavolo));
      finish();
    } else if (id == R.id.nav_movimentiGestionali) {
      Intent mov = createIntent(MovimentiGestionaliActivity.class, thisTavolo);
      startActivity(mov);
      finish();
    } else if (id == R.id.nav_profilo_fidelity) {
      startActivity(createIntent(FidelityProfiloActivity.class, thisTavolo));
      finish();
    } else if (id == R.id.nav_gift_card) {
      startActivity(createIntent(GiftCardActivity.class, thisTavolo));
      finish();
    } else if (id == R.id.nav_prepagate) {
      startActivity(createIntent(PrepagateActivity.class, thisTavolo));
      finish();
    } else if (id == R.id.nav_conf_campi) {
      ConfigurazioneCampiDefualtDialog conf =
          new ConfigurazioneCampiDefualtDialog(TavoloActivity.this, cassiere);
      conf.setOnDismissListener(
          dialog -> {
            barcodeRequestFocus();
          });
      conf.show();
    }

    // The drawer is closed after every choice, including those that already called finish().
    DrawerLayout drawer = findViewById(R.id.drawer_layout);
    drawer.closeDrawer(GravityCompat.START);
    // Returning false leaves the chosen item unselected in the navigation view.
    return false;
  }

  /**
   * Sets drawer entries by licence tier, modules and the cashier's permission flags.
   */
  private void loadFunctionBanco() {
    NavigationView navigationView = findViewById(R.id.nav_view);

    navigationView.getMenu().findItem(R.id.gestione_scorte).setVisible(!ao.isLite() && cassiere.getFlagGestioneScorte());
    navigationView.getMenu().findItem(R.id.nav_erease_table).setVisible(cassiere.getFlagSvuotaTabelle());
    navigationView.getMenu().findItem(R.id.nav_ragr_tal).setVisible(configuration.isGestioneTallon());
    navigationView
        .getMenu()
        .findItem(R.id.nav_movimentiGestionali)
        .setVisible(cassiere.getFlagMovimentiGestionali() && cassiere.getFlagVisualizzaMovimentiGestionali());
    navigationView
        .getMenu()
        .findItem(R.id.nav_ordini_wydelivery)
        .setVisible(!ao.isLite() && ao.CheckWydeliveryLicenceActivation() && cassiere.getFlagGestioneOrdiniWydelivery());
    // Needs a pro licence and at least one of the create, edit or delete price-list permissions.
    navigationView.getMenu().findItem(R.id.nav_pianificazione_listini).setVisible(ao.isPro() && (cassiere.getFlagListinoCrea() || cassiere.getFlagListinoModifica() || cassiere.getFlagListinoElimina()));
    navigationView.getMenu().findItem(R.id.nav_pulsanti_sconto).setVisible(ao.isPro() && (cassiere.getFlagCreaPulsantiSconto() || cassiere.getFlagModificaPulsantiSconto() || cassiere.getFlagEliminaPulsantiSconto()));
    navigationView.getMenu().findItem(R.id.nav_promozioni_prod).setVisible(ao.isPro());

    // ordineU88 and the fidelity entries below are only ever hidden here; otherwise they keep the
    // menu resource's visibility.
    if (!cassiere.getFlagu88() || !ao.isModuloTabacchi() || ao.isLite()) {
      navigationView.getMenu().findItem(R.id.ordineU88).setVisible(false);
    }

    navigationView.getMenu().findItem(R.id.nav_configurazioni).setVisible(cassiere.getFlagConfGenerali());
    navigationView.getMenu().findItem(R.id.nav_rapporto_finanziario).setVisible(cassiere.getFlagConsultaRapportoFinanziario());

    if (ao.isLite() || !ao.CheckWyfidelityLicenceActivation()) {
      navigationView.getMenu().findItem(R.id.nav_profilo_fidelity).setVisible(false);
      navigationView.getMenu().findItem(R.id.nav_gift_card).setVisible(false);
      navigationView.getMenu().findItem(R.id.nav_prepagate).setVisible(false);
    }

    navigationView.getMenu().findItem(R.id.nav_conf_campi).setVisible(!ao.isLite());
    navigationView.getMenu().findItem(R.id.nav_fidelity).setVisible(!ao.isLite());

    // RETAIL
    if (ao.isRetail()) {
      navigationView.getMenu().findItem(R.id.nav_camerieri).setVisible(false);
      navigationView.getMenu().findItem(R.id.nav_commenti).setVisible(false);
      navigationView.getMenu().findItem(R.id.nav_tavoli).setVisible(false);
      navigationView.getMenu().findItem(R.id.nav_sale).setVisible(false);
      navigationView.getMenu().findItem(R.id.nav_messaggi_camerieri).setVisible(false);
      navigationView.getMenu().findItem(R.id.nav_stampanti).setVisible(false);
      navigationView.getMenu().findItem(R.id.nav_varianti).setVisible(false);
    }

    // Axon configuration stays visible but is disabled unless the tier is pro or lite and the ECR
    // model is an Axon fiscal one.
    navigationView.getMenu().findItem(R.id.axon_configurazione).setEnabled((ao.isPro() || ao.isLite()) && configuration.getModelloEcr().isAxonFiscal());
    navigationView.getMenu().findItem(R.id.nav_fatture).setVisible(cassiere.getFlagFattura());
    navigationView.getMenu().findItem(R.id.nav_fatture_riepilogative).setVisible(cassiere.getFlagFattura());
    navigationView.getMenu().findItem(R.id.importaTariffarioTabacchi).setVisible(!ao.isLite() && ao.isModuloTabacchi());
  }

  /**
   * Uses the typed digits when there are any; otherwise opens the product search dialog.
   */
  public void actionSearch() {
    if (haveDigits()) {
      try {
        String text = getDigits();
        // "QTYxCODE" input: "3x8001234" sets qty to 3 and searches "8001234". Only the first two
        // pieces are used. "2x" leaves nothing after the split, so arr[1] throws into the catch,
        // but qty has already been set to 2 and stays set.
        if (getDigits().contains("x")) {
          String[] arr = getDigits().split("x");
          // qty is a field, so the parsed quantity outlives this call for whatever reads it next.
          qty = Utils.zeroIfNullOrEmpty(arr[0].trim());
          text = arr[1].trim();
        }
        // Input of 22 or more characters, or of 16 to 21 characters starting with "3", goes to
        // CheckGrattaVinciWorker; anything shorter goes to product lookup. For example,
        // "3123456789012345" (16 chars, leading 3) goes to CheckGrattaVinciWorker, and
        // "8001234567890" (13 chars) goes to product lookup. Empty text makes charAt(0) throw,
        // which ends in the wrong-function dialog below.
        if (text.trim().length() < 22 && (!(String.valueOf(text.trim().charAt(0))).equalsIgnoreCase("3") || text.trim().length() < 16)) {
          // The scale-barcode check runs only when the configuration enables it; otherwise every
          // short code is looked up as a barcode or article code.
          if (configuration.isBarcodeCodiciBilancia() && WycashController.isPesoBarcode(Utils.replaceDotAndComma(text.trim()))) {
              new BarcodeCodiciBilanciaWorker(TavoloActivity.this, Utils.replaceDotAndComma(text.trim())).execute();
          } else {
              new CheckProductFromBarcodeAndCodart(TavoloActivity.this, Utils.replaceDotAndComma(text.trim()), true).execute();
          }
        } else{
          new CheckGrattaVinciWorker(TavoloActivity.this, Utils.replaceDotAndComma(text.trim())).execute();
        }
      } catch (Exception ex) {
        DebugLogger.getInstance().writeException(ex);
        showDialogWrongFunction();
      }
    } else {
      SearchProductsDialog searchProdD =
          new SearchProductsDialog(TavoloActivity.this, cassiere, idListino, false);
      searchProdD.setOnDismissListener(
          dialog -> {
            // A product picked in the dialog is added through doOneClick, as a single tap would
            // add it.
            if (searchProdD.getSelectedProdotto() != null) {
              doOneClick(searchProdD.getSelectedProdotto());
            } else {
              barcodeRequestFocus();
            }
          });
      searchProdD.show();
    }
  }

  /**
   * With no card, asks for one and writes it onto the movements of the current bill. With a card,
   * shows its info, or offers to remove it when the fidelity licence is inactive.
   */
  private void clickGestioneFidelity() {
    if(fidelityCard == null) {
      FidelityCardDialog dlg = new FidelityCardDialog(TavoloActivity.this, cassiere);
      dlg.setOnDismissListener(
          dialogInterface -> {
            if(dlg.getSelectedFidelity() != null) {
              fidelityCard = dlg.getSelectedFidelity();
              updateTotalImport();
              // Expects thisTavolo to have a current bill and thisSala to be set.
              dbHandler.updateFidelityMovimentiRistoByTavoloAndSala(thisTavolo.getId(), thisSala.getId(), thisTavolo.getCurrentConto().getConto(), fidelityCard.getFidelityCard());
            }
          }
      );
      dlg.show();
    } else {
      if(ao.CheckWyfidelityLicenceActivation()) {
        updateTotalImport();
        // Rounded to 2 decimals, half up: 12.345 becomes 12.35.
        double token = Precision.round(dbHandler.getTotaleMovimentiRistoByTavoloAndSalaWithRaggruppamentiEsclusiFidelity(thisTavolo.getId(), thisSala.getId(), thisTavolo.getCurrentConto().getConto(), MovTypeConto.NONINCONTO, fidelityCard.getProfilo().getId()), 2, BigDecimal.ROUND_HALF_UP);
        FidelityInfoTavoloDialog fidelityDlg = new FidelityInfoTavoloDialog(TavoloActivity.this, fidelityCard, token);
        fidelityDlg.setOnDismissListener(
            dialogInterface -> {
              // The info dialog ends with no fidelity when the card was removed. The card is then
              // reset and the table's movements are cleared from the bill.
              if(fidelityDlg.getFidelity() == null) {
                resetFidelityCard(true);
                dbHandler.updateInContoMovimentiRistoByTavoloAndSala(thisTavolo, false);
                updateMovimentiAfterInsert();
                writeOpenCassa();
              }
            }
        );
        fidelityDlg.show();
      } else {
        double sconto = fidelityCard.getProfilo().getSconto();
        // A fixed-discount profile is shown as 0 % because its discount is not a percentage.
        if(fidelityCard.getProfilo().getType().equals(FidelityProfilo.FidelityType.SCONTO_FISSO)) {
          sconto = 0;
        }
        ConfirmDialog dlg = new ConfirmDialog(TavoloActivity.this, "Rimuovere la fidelity", "Il cliente ha uno sconto percentuale "+Utils.decimalFormat(sconto)+" % sul totale vendita.", R.drawable.ic_dialog_info);
        // Continuing keeps the card; only the negative button removes it.
        dlg.setPositiveButton("Continua", null);
        dlg.setNegativeButton("Esci e togli fidelity",
            view -> {
              resetFidelityCard(true);
              dbHandler.updateInContoMovimentiRistoByTavoloAndSala(thisTavolo, false);
              updateMovimentiAfterInsert();
              writeOpenCassa();
            }
        );
        dlg.show();
      }
    }
  }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.action_controllo_prezzi:
                //Verifica prezzi
                if(controlloPrezziIsActive) {
                    desc_totale.setText("€");
                    updateTotalImport();
                    controlloPrezziIsActive = false;
                }else{
                    desc_totale.setText("VER. PRZ. €");
                    importo_totale.setText("");
                    controlloPrezziIsActive = true;
                }
                // Both branches give focus back to the barcode input.
                barcodeRequestFocus();
                break;
            case R.id.action_preconto:
                //preconto
                if(configuration != null) {
                    // An empty row list prints nothing and only shows an info message. A null
                    // configuration skips the pre-bill entirely.
                    if (!rowCustomAdapter.isEmpty()) {
                        // Runs after the pre-bill print worker. It ignores result and message,
                        // sets the current conto state to 2, saves it for this table and refreshes
                        // the total. When isLogoffPreconto is set, it also returns to login.
                        IOperation operation = (result, message) -> {
                            thisTavolo.getCurrentConto().setStato(Tavolo.PRECONTO);
                            dbHandler.updateStatoContoTavolo(thisTavolo.getCurrentContoStato(), thisTavolo.getId(), thisTavolo.getCurrentConto().getConto());
                            updateTotalImport();
                            barcodeRequestFocus();
                            if(configuration.isLogoffPreconto()){
                                goToLogIn(true);
                            }
                        };
                        // With the operator dialog enabled, printing happens on dismiss and only
                        // if the dialog produced a print item. Closing it without one prints
                        // nothing and leaves the conto state unchanged.
                        if (configuration.getPrecontoShowOp()) {
                            PrecontoDialog precontoDialog = new PrecontoDialog(TavoloActivity.this, configuration, cassiere, thisTavolo.getCurrentConto().getConto(), thisTavolo, thisSala, ao);
                            precontoDialog.setOnDismissListener(dialog -> {
                                if (precontoDialog.getStampaPreconto() != null) {
                                    new StampaPrecontoWorker(TavoloActivity.this, configuration.getModelloPreconto(), precontoDialog.getStampaPreconto(), operation).execute();
                                }
                            });
                            precontoDialog.show();
                        } else {
                            // Without the dialog, the print item is built here from the configured
                            // copies and grouping, the covers and the table's movements.
                            ItemStampaPreconto itemStampaPreconto = new ItemStampaPreconto(cassiere, thisTavolo, thisSala, thisTavolo.getCurrentConto().getConto(), dbHandler.getCopertiFromTavoloAndSala(thisTavolo), configuration.getPrecontoCopie(), configuration.getPrecontoRaggruppa(), dbHandler.getMovimentBy(thisTavolo));
                            new StampaPrecontoWorker(TavoloActivity.this, configuration.getModelloPreconto(), itemStampaPreconto, operation).execute();
                        }
                    } else {
                        MessageController.generateMessage(this, cassiere, DialogType.INFO, "Nessun movimento presente!", view -> barcodeRequestFocus());
                    }
                }else{
                    barcodeRequestFocus();
                }
                break;
            case R.id.action_search:
                //Cerca
                actionSearch();
                break;

            case R.id.item_alert_show:
                ShowErrorServiceDialog showErrorServiceDialog = new ShowErrorServiceDialog(TavoloActivity.this, WycashController.getErrorToShow(this));
                showErrorServiceDialog.show();
                break;

            case R.id.apri_cassetto:
                //Apri cassetto
                if (drawerConfiguration != null && drawerConfiguration.getFunctionDrawerType().equals(FunctionDrawerType.APRI_CASSETTO)) {
                    if (dbHandler.getTotaleTavolo(thisTavolo) != 0) {
                        pagamentoTavoloCassetto(OperationTavolo.NOTHING);
                        break;
                    } else {
                        if (launcVersamentoDrawer()) {
                            break;
                        }
                    }
                }
                checkAndOpenDrawer();
                barcodeRequestFocus();
                break;

            case R.id.action_funzioni:
                //Funzioni
                functionQuickAction.show(findViewById(R.id.action_funzioni));
                functionQuickAction.setAnimStyle(QuickAction.ANIM_AUTO);
                break;

            case R.id.action_gestione_sale:
                // Called before the deposit check so the printed flags are updated even when the
                // action is then refused.
                checkNoStampanti();
                //Gestione sale
                if (acconto == null || thisTavolo.isTipoAspDom()) {
                    // Runs when comanda printing per turn is off, the table has a non-zero id or
                    // is takeaway/delivery, and there are rows still to send. In that case the
                    // operator is asked whether to print them. "SI" hands off to the comanda
                    // worker with GESTIONESALE; "No" leaves without printing. checkStatoTavolo is
                    // skipped for table id 0.
                    View.OnClickListener listener = view -> {
                        if (!configuration.getStampaComandaTurni()) {
                            if ((thisTavolo.getId() != 0 || thisTavolo.isTipoAspDom()) && dbHandler.checkMovimentiRistoToTrasmit(thisTavolo)) {
                                ConfirmDialog confirmDialog = new ConfirmDialog(TavoloActivity.this);
                                confirmDialog.setTitle("Attezione");
                                confirmDialog.setSubtitle("Ci sono dei movimenti da stampare.\nVuoi stamparli?");
                                confirmDialog.setPositiveButton("SI", view1 -> {
                                    if (thisTavolo.getId() != 0)
                                        dbHandler.checkStatoTavolo(thisTavolo);

                                    launchComandaWorker(TavoloActivity.this, OperationTavolo.GESTIONESALE, false);
                                });
                                confirmDialog.setNegativeButton("No", view1 -> {
                                    if (thisTavolo.getId() != 0)
                                        dbHandler.checkStatoTavolo(thisTavolo);
                                    goToGestioneSale();
                                });
                                confirmDialog.show();
                            } else {
                                if (thisTavolo.getId() != 0)
                                    dbHandler.checkStatoTavolo(thisTavolo);
                                goToGestioneSale();
                            }
                        } else {
                            if (thisTavolo.getId() != 0)
                                dbHandler.checkStatoTavolo(thisTavolo);
                            goToGestioneSale();
                        }
                    };
                    // The listener never reads its view, so calling it with null is fine. When the
                    // max-orderable check fails, forceInsertMaxOrdinabili receives the listener
                    // instead of it running here.
                    if (checkMaxOrdinabile()) {
                        listener.onClick(null);
                    } else
                        forceInsertMaxOrdinabili(listener);
                } else {
                    MessageController.generateMessage(this, cassiere, DialogType.ERROR, "Esiste un acconto aperto!\n Chiudilo per completare l'operazione!");
                }
                break;

            case R.id.action_banco:
                checkNoStampanti();
                //Torna al Banco
                if (acconto == null || thisTavolo.isTipoAspDom()) {
                    View.OnClickListener listener = view -> {
                        if (!configuration.getStampaComandaTurni()) {
                            // Unlike room management, this asks whenever rows are pending,
                            // whatever the table id or type.
                            if (dbHandler.checkMovimentiRistoToTrasmit(thisTavolo)) {
                                ConfirmDialog confirmDialog = new ConfirmDialog(TavoloActivity.this);
                                confirmDialog.setTitle("Attezione");
                                confirmDialog.setSubtitle("Ci sono dei movimenti da stampare.\nVuoi stamparli?");
                                confirmDialog.setPositiveButton("SI", view1 -> {
                                    if (thisTavolo.getId() != 0)
                                        dbHandler.checkStatoTavolo(thisTavolo);
                                    launchComandaWorker(TavoloActivity.this, OperationTavolo.BANCO, false);
                                });
                                confirmDialog.setNegativeButton("NO", view1 -> {
                                    if (thisTavolo.getId() != 0)
                                        dbHandler.checkStatoTavolo(thisTavolo);
                                    goToBanco();
                                });
                                confirmDialog.show();
                            } else {
                                if (thisTavolo.getId() != 0)
                                    dbHandler.checkStatoTavolo(thisTavolo);
                                goToBanco();
                            }
                        } else {
                            if (thisTavolo.getId() != 0)
                                dbHandler.checkStatoTavolo(thisTavolo);
                            goToBanco();
                        }
                    };
                    if (checkMaxOrdinabile()) {
                        listener.onClick(null);
                    } else
                        forceInsertMaxOrdinabili(listener);
                } else {
                    MessageController.generateMessage(this, cassiere, DialogType.ERROR, "Esiste un acconto aperto!\n Chiuderlo per completare l'operazione!");
                }
                break;

            case R.id.action_asporto:
                //Prendi Asporto
                if (acconto == null || thisTavolo.isTipoAspDom()) {
                    // With rows already on the current conto, the operator chooses CREASPORTO to
                    // move them onto the takeaway or SOLOASPORTO to leave them. Every path
                    // finishes this activity after starting room management.
                    if (dbHandler.haveMovimentiTavolo(thisTavolo.getId(), thisSala.getId(), thisTavolo.getCurrentConto().getConto())) {
                        ConfirmDialog dialog = new ConfirmDialog(TavoloActivity.this, "Apertura Asporto", "Vuoi trasportare le righe inserite dal banco sull'asporto");
                        dialog.setPositiveButton("Si,conferma", view -> {
                            Intent i = createIntent(GestioneSaleActivity.class, thisTavolo);
                            i.putExtra("CREATE_ASPORTO", CreateAsportoType.CREASPORTO);
                            startActivity(i);
                            finish();
                        });
                        dialog.setNegativeButton("No", view -> {
                            Intent i = createIntent(GestioneSaleActivity.class, thisTavolo);
                            i.putExtra("CREATE_ASPORTO", CreateAsportoType.SOLOASPORTO);
                            startActivity(i);
                            finish();
                        });
                        dialog.show();
                    } else {
                        Intent i = createIntent(GestioneSaleActivity.class, thisTavolo);
                        i.putExtra("CREATE_ASPORTO", CreateAsportoType.SOLOASPORTO);
                        startActivity(i);
                        finish();
                    }
                } else {
                    MessageController.generateMessage(this, cassiere, DialogType.ERROR, "Esiste un acconto aperto!\n Chiuderlo per completare l'operazione!");
                }
                break;

            case R.id.action_function_register:
                //Funzioni Cassa
                boolean isVisibile = haveDigits() && (getDigits().equalsIgnoreCase("05") || getDigits().equalsIgnoreCase("06") || getDigits().equalsIgnoreCase(Utils.decimalFormat(0.05)) || getDigits().equalsIgnoreCase(Utils.decimalFormat(0.06)) || (cassiere.getFlagMovimentiGestionali() && ao.isPro() && (getDigits().equalsIgnoreCase("07") || getDigits().equalsIgnoreCase(Utils.decimalFormat(0.07)))));
                if (isVisibile) {
                    new ReprintLastOperationWorker(this, cassiere, getDigits()).execute();
                    // Digits are cleared so the code is not reused as a quantity or amount.
                    resetDigits();
                } else {
                    CashRegisterFunctionsDialog dialog = new CashRegisterFunctionsDialog(TavoloActivity.this, cassiere, thisTavolo);
                    dialog.setOnDismissListener(dialog1 -> {
                        // Restart path: the splash screen is started in a new, cleared task before
                        // the table is released and the process exits.
                        if (dialog.isRebootApp()) {
                            Intent mStartActivity = new Intent(getApplicationContext(), SplashScreenActivity.class);
                            mStartActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(mStartActivity);
                            destroyTavolo();
                            System.exit(0);
                            android.os.Process.killProcess(android.os.Process.myPid());
                        } else if (dialog.isCallContantiPayment() && drawerConfiguration != null && drawerConfiguration.getFunctionDrawerType().equals(FunctionDrawerType.APRI_CASSETTO)) {
                            // Same drawer rule as action apri_cassetto. If no deposit worker
                            // exists for the model, nothing further happens and focus is not
                            // restored.
                            if (dbHandler.getTotaleTavolo(thisTavolo) != 0.00) {
                                pagamentoTavoloCassetto(OperationTavolo.NOTHING);
                            } else {
                                launcVersamentoDrawer();
                            }
                        } else {
                            barcodeRequestFocus();
                        }
                    });
                    dialog.show();
                }
                break;

            case R.id.action_gift_card:
                //Gift Card
                if(ao.CheckWyfidelityLicenceActivation()) {
                    // Only one gift or prepaid card can be on sale at a time. A second one is
                    // refused until the first is removed or completed.
                    if (cardBasicInserted == null) {
                        ChooseOpDialog chooseOpDialog = new ChooseOpDialog<FidelityProfilo.FidelityType>(TavoloActivity.this, ChooseOp.CARDTYPE);
                        chooseOpDialog.setOnDismissListener(dialog -> {
                            if (chooseOpDialog.getTipoOperazione() != null) {
                                ShowFunctionsCardDialog showFunctionsCardDialog = new ShowFunctionsCardDialog(TavoloActivity.this, cassiere, (FidelityProfilo.FidelityType) chooseOpDialog.getTipoOperazione());
                                showFunctionsCardDialog.setOnDismissListener(dialog2 -> {
                                    addCardBasic(showFunctionsCardDialog.getPayedCardBasic());
                                    // cardBasicInserted is read after addCardBasic. If it is still
                                    // null, no row is added.
                                    if (cardBasicInserted != null) {
                                        // The card row needs the VAT rate of its fidelity profile.
                                        // Without it the card is dropped and an error is shown.
                                        if (dbHandler.getAliquotaIvaById(cardBasicInserted.getProfilo().getIdIva()) != null) {
                                            // Row code is "GVF" for a gift card and "PVF"
                                            // otherwise, and the description is the card type plus
                                            // its number. The card's saldoInConto fills all three
                                            // amount fields.
                                            MovimentoRisto movimentoRisto = new MovimentoRisto(-1L, cardBasicInserted.getProfilo().getIdIva(), idListino, cassiere.getId(), 1, 0L, 0, thisTavolo.getId(), thisSala.getId(), (cardBasicInserted.getFidelityType() == FidelityProfilo.FidelityType.GIFT_CARD ? "GVF" : "PVF"), (cardBasicInserted.getFidelityType() == FidelityProfilo.FidelityType.GIFT_CARD ? "GIFT CARD" : "CARTA PREPAGATA") + " " + cardBasicInserted.getNumCard(), "", 0.0, 1.0, cardBasicInserted.getSaldoInConto(), cardBasicInserted.getSaldoInConto(), cardBasicInserted.getSaldoInConto(), DateController.internToday(), DateController.internToday(), "", thisTavolo.getCurrentConto().getConto(), nTurno, 1, "", 0, "", 0, 0L, 0);
                                            dbHandler.newMovimentoRisto(movimentoRisto);
                                            updateMovimentiAfterInsert(movimentoRisto);
                                        } else {
                                            cardBasicInserted = null;
                                            MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.ERROR, "Verificare aliquota iva nel profilo fidelity associato alla gift");
                                        }
                                    }
                                    barcodeRequestFocus();
                                });
                                showFunctionsCardDialog.show();
                            } else {
                                barcodeRequestFocus();
                            }
                        });
                        chooseOpDialog.show();
                    } else {
                        new CustomDialog(TavoloActivity.this, "Attenzione", "E' presente in vendita una " + (cardBasicInserted instanceof GiftCard ? "giftcard" : "prepagata") + ".\nPer continuare bisogna prima eliminare o completare la vendita", DialogType.WARNING).show();
                    }
                }
                break;

            case R.id.action_logout:
                //Logout
                checkNoStampanti();
                // Logout does not check for an open deposit. "Si" prints through the comanda
                // worker with GESTIONESALE. The other paths show "** CASSA CHIUSA **" on the
                // display and return to login without checkStatoTavolo.
                View.OnClickListener listener = view -> {
                    if (!configuration.getStampaComandaTurni()) {
                        if ((thisTavolo.getId() != 0 || thisTavolo.isTipoAspDom()) && dbHandler.checkMovimentiRistoToTrasmit(thisTavolo)) {
                            ConfirmDialog confirmDialog = new ConfirmDialog(TavoloActivity.this);
                            confirmDialog.setTitle("Attezione");
                            confirmDialog.setSubtitle("Ci sono dei movimenti da stampare.\nVuoi stamparli?");
                            confirmDialog.setPositiveButton("Si", view1 -> {
                                if (thisTavolo.getId() != 0)
                                    dbHandler.checkStatoTavolo(thisTavolo);
                                launchComandaWorker(TavoloActivity.this, OperationTavolo.GESTIONESALE, false);
                            });
                            confirmDialog.setNegativeButton("NO", view1 -> {
                                writeOnDisplayCenter("** CASSA CHIUSA **", "");
                                goToLogIn(false);
                            });
                            confirmDialog.show();
                        } else {
                            writeOnDisplayCenter("** CASSA CHIUSA **", "");
                            goToLogIn(false);
                        }
                    } else {
                        writeOnDisplayCenter("** CASSA CHIUSA **", "");
                        goToLogIn(false);
                    }
                };
                if (checkMaxOrdinabile()) {
                    listener.onClick(null);
                } else
                    forceInsertMaxOrdinabili(listener);

                break;
        }

        // Every handled item still reaches the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts a cash-in on the configured automatic drawer. Returns true when a worker was launched
     * and false for models without one, so the caller can fall back to opening the drawer.
     * drawerConfiguration must be non-null. Each cast assumes the model matches its configuration
     * subclass.
     */
    private boolean launcVersamentoDrawer() {
        progressDialogCassetto = new ProgressDialogCassetto(TavoloActivity.this, 0.0, 0.0, false);
        progressDialogCassetto.setMessage("Inserire le banconote e monete.\nAppena effettuata l'operazione di inserimento cliccare su 'Fine operazione'");
        switch (drawerConfiguration.getModelloCassetto()) {
            case CASHMATIC:
                // CashMatic and PagAmico run as a payment capped at 1000.00 with
                // startInsertWithoutSavePay. Glory, SafeMoney and AutomaticCash use
                // startInsertWithoutSave.
                new PagamentoCashMatic(TavoloActivity.this, (CashMaticConfiguration) drawerConfiguration, 1000.00, startInsertWithoutSavePay, progressDialogCassetto, true).execute();
                return true;
            case GLORY_CI5:
            case GLORY_CI10:
                new GloryInsertCoinStart(TavoloActivity.this, (GloryConfiguration) drawerConfiguration, startInsertWithoutSave, true).execute();
                return true;
            case PAGAMICO:
            case PAGAMICOPOS:
                new PagamentoPagAmico(TavoloActivity.this, (PagamicoConfiguration) drawerConfiguration, 1000.00, startInsertWithoutSavePay, progressDialogCassetto, true).execute();
                return true;
            case DITRON_SAFEMONEY:
                new VersamentoSafeMoneyWorker(TavoloActivity.this, (SafeMoneyConfiguration)drawerConfiguration, startInsertWithoutSave, progressDialogCassetto).execute();
                return true;
            case AUTOMATIC_CASH:
                new VersamentoAutomaticCash(TavoloActivity.this, (VneConfiguration)drawerConfiguration, cassiere, startInsertWithoutSave, progressDialogCassetto).execute();
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * When no comanda printers exist, this table's rows on the current conto are marked through
     * updateStampatoComandaByTavoloAndSala. The flag is true only for a table with non-zero id and
     * room while comanda printing per turn is on.
     */
    private void checkNoStampanti() {
        if(!dbHandler.haveStpComande()){
            dbHandler.updateStampatoComandaByTavoloAndSala(thisTavolo.getId(), thisSala.getId(), thisTavolo.getCurrentConto().getConto(), (thisTavolo.getId() != 0 && thisTavolo.getIdSala() != 0 && configuration.getStampaComandaTurni()));
        }
    }

    /**
     * BACK mirrors leaving to room management, but outside restaurant mode it asks to log out
     * instead.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                checkNoStampanti();
                View.OnClickListener listener = view -> {
                    if (!configuration.getStampaComandaTurni()) {
                        if ((thisTavolo.getId() != 0 || thisTavolo.isTipoAspDom())&& dbHandler.checkMovimentiRistoToTrasmit(thisTavolo)) {
                            ConfirmDialog confirmDialog = new ConfirmDialog(TavoloActivity.this);
                            confirmDialog.setTitle("Attezione");
                            confirmDialog.setSubtitle("Ci sono dei movimenti da stampare.\nVuoi stamparli?");
                            confirmDialog.setPositiveButton("SI", view1 -> {
                                if (thisTavolo.getId() != 0)
                                    dbHandler.checkStatoTavolo(thisTavolo);
                                launchComandaWorker(TavoloActivity.this, OperationTavolo.GESTIONESALE, false);
                            });
                            confirmDialog.setNegativeButton("NO", view1 -> {
                                if (thisTavolo.getId() != 0)
                                    dbHandler.checkStatoTavolo(thisTavolo);
                                goToGestioneSale();
                            });
                            confirmDialog.show();
                        } else {
                            if (ao.isRistorazione()) {
                                if (thisTavolo.getId() != 0)
                                    dbHandler.checkStatoTavolo(thisTavolo);
                                goToGestioneSale();
                            } else {
                                ConfirmDialog confirmDialog = new ConfirmDialog(TavoloActivity.this);
                                confirmDialog.setTitle("Attezione");
                                confirmDialog.setSubtitle("Effettuare il logout dall'applicazione ?");
                                confirmDialog.setPositiveButton("Si", view1 -> goToLogIn(false));
                                confirmDialog.setNegativeButton("Annulla", null);
                                confirmDialog.show();
                            }
                        }
                    } else {
                        if (ao.isRistorazione()) {
                            if (thisTavolo.getId() != 0)
                                dbHandler.checkStatoTavolo(thisTavolo);
                            goToGestioneSale();
                        } else {
                            ConfirmDialog confirmDialog = new ConfirmDialog(TavoloActivity.this);
                            confirmDialog.setTitle("Attezione");
                            confirmDialog.setSubtitle("Effettuare il logout dall'applicazione ?");
                            confirmDialog.setPositiveButton("Si", view1 -> goToLogIn(false));
                            confirmDialog.setNegativeButton("Annulla", null);
                            confirmDialog.show();
                        }
                    }
                };
                if (checkMaxOrdinabile()) {
                    listener.onClick(null);
                } else
                    forceInsertMaxOrdinabili(listener);

                // BACK returns here without calling super.
                return false;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Deletes the fidelity discount rows for this table and resets the card's points in use to 0,
     * so they are no longer held against the sale. The list is then refreshed.
     */
    private void removeScontoFidelity() {
        dbHandler.deleteScontoFidelity(thisTavolo);
        //Delete fidelity card required point discount
        if (fidelityCard != null) {
            fidelityCard.setPuntiInUtilizzo(0);
        }

        updateListaAdapter(true);
    }



    /**
     * Passing true strips the fidelity discount and clears the card code on every row of the
     * current account. Passing false stamps the card code on those rows. For point-collecting
     * profiles with an active licence, it also adds the earned points and subtracts the points in
     * use.
     */
    private void resetFidelityCard(boolean removeSconto){
        if(fidelityCard != null){
            if(removeSconto){
                removeScontoFidelity();
                dbHandler.updateFidelityMovimentiRistoByTavoloAndSala(thisTavolo.getId(),thisSala.getId(),thisTavolo.getCurrentConto().getConto(),"");
            }else{
                dbHandler.updateFidelityMovimentiRistoByTavoloAndSala(thisTavolo.getId(),thisSala.getId(),thisTavolo.getCurrentConto().getConto(),fidelityCard.getFidelityCard());
                if(ao.CheckWyfidelityLicenceActivation()) {
                    switch (fidelityCard.getProfilo().getType()) {
                        case ACCUMULO_PUNTI_PREMI:
                        case ACCUMULO_PUNTI_SCONTO_PERCT:
                        case ACCUMULO_PUNTI_SCONTO_VALORE:
                            fidelityCard.updatePuntiFinal();
                            dbHandler.addPuntiFidelity(fidelityCard.getId(), fidelityCard.getPuntiGuadagnati());
                            dbHandler.ereasePuntiFidelity(fidelityCard.getId(), fidelityCard.getPuntiInUtilizzo());
                            break;
                    }
                }
            }
            // Cleared in both branches, so rows saved afterwards carry no card.
            fidelityCard = null;
        }
        // Runs even when no card was set, so the total is always recomputed.
        updateTotalImport();
    }

    private void showErrorDialogAndBarcodeFocus(Exception e){
        showErrorDialogAndBarcodeFocus(e.getMessage());
    }

    private void showErrorDialogAndBarcodeFocus(String messaggio){
        MainLogger.getInstance(this).writeLog(cassiere," Si è verificato un errore. Riprovare. (" + messaggio + ")");
        MessageController.generateMessage(this,cassiere,DialogType.WARNING,"Si è verificato un errore. Riprovare.",view -> barcodeRequestFocus());
    }

    private void barcodeRequestFocus(){
        barcodeListener.setText("");
        if(barcode == null){
            initializeBarcode();
        }
        barcode.reset();
        // With the input type set to TYPE_NULL, the focused field takes scanner keystrokes without
        // raising the soft keyboard.
        barcodeListener.setInputType(InputType.TYPE_NULL);
        barcodeListener.requestFocus();
        DebugLogger.getInstance().write("BarcodeScanner","Reset");
    }

    public void writeOpenCassa(){
        writeOnDisplay(rowCustomAdapter.getTree());
        writeOnDisplayCenter("** CASSA APERTA **","BENVENUTI");
    }

    @Override
    public void writeOnDisplayCenter(String row1, String row2){
        // Rows are centred for the ECR model; the external display below gets rows built with a
        // null model, joined into one string.
        String dispRow1 = AxonPrinter.saleTextDisplayProtocolCenter(row1,modelloEcr);
        String dispRow2 = AxonPrinter.saleTextDisplayProtocolCenter(row2,modelloEcr);
        // Passing true accepts any positive display mode, so these messages reach the ECR display
        // more often than product rows do.
        if(useDisplayECR(true)) {
            DisplayController.getInstance().writeOnQueues(new TextMonitorFiscale(dispRow1,dispRow2));
        }
        if(configuration.isDisplayEsterno()){
            new WriteOnAxonExternalDisplayWorker(TavoloActivity.this, AxonPrinter.saleTextDisplayProtocolCenter(row1,null)+AxonPrinter.saleTextDisplayProtocolCenter(row2,null)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void writeOnDisplayMovimento(MovimentoRisto movimento){
        if(configuration.isDisplayEsterno()){
            new WriteOnAxonExternalDisplayWorker(TavoloActivity.this, AbstractPrinter.writeInsertProd(null,movimento)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        // Product rows go to the ECR display only in display mode 1.
        if(useDisplayECR(false)) {
            DisplayController.getInstance().writeOnQueues(AbstractPrinter.writeInsertProd(modelloEcr,movimento));
        }
    }


    @Override
    public void setAcconto(Acconto acc){
        acconto = acc;
        txtTavolo.setText(setTextTavolo());
        accontoSuTavoloStyle();
    }

    @Override
    public void writeResto(double resto){
        // The sign is dropped, so change owed and change due both show as a positive amount
        // rounded to 2 decimals.
        digits.setText(String.format("%s %s", getString(R.string.resto), Utils.decimalFormat(Precision.round(Math.abs(resto), 2, BigDecimal.ROUND_HALF_UP))));
        writeOnDisplay(getTotaleBanco(),resto);
    }

    @Override
    public void setCloseTavolo(double totale,double resto){
        new CloseTavolo(totale,resto,thisTavolo.getDescrizione()).saveToShared(getMContext());
    }


    @Override
    public boolean useDisplayECR(){
        // Requires display mode exactly 1 and a fiscal or 600-series printer model.
        return configuration != null && configuration.getGestioneDisplay() == 1 && (modelloEcr.isFiscalPrinter() || modelloEcr.isPrinter600());
    }
    public boolean useDisplayECR(boolean all){
        // With all set, any positive display mode qualifies; otherwise only mode 1.
        return configuration != null && (all ? configuration.getGestioneDisplay() > 0 : configuration.getGestioneDisplay() == 1) && (modelloEcr.isFiscalPrinter() || modelloEcr.isPrinter600());
    }

    @Override
    public void checkStatusCassa(){
        statusCassa.setVisibility(cassaSpenta ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateStatoCassa(boolean spenta) {
        cassaSpenta = spenta;
    }


    @Override
    public void updateDigit(String digit){
        if(digits != null){
            digits.setText(digit);
        }
    }

    @Override
    public void updateImportoTotal(double totale){
        if(importo_totale != null){
            importo_totale.setText(Utils.decimalFormat(totale));
        }
    }

    void updateLastCategory(TreeNode<Categoria> node){
        if(node != null && node.getValue() != null){
            // The opened category is remembered across sessions under LATEST_CATEGORY.
            Utils.SavePreference("LATEST_CATEGORY", node.getValue().getId(), this);
            Categoria firstParent = node.getFirstParent().getValue();
            ConfigurazioneColori colors = WycashController.getColorazioneByType(configuration.getConfColori(), ConfColori.CATEGORIA_SELZIONATA);

            categoryHistory.removeAllViews();
            // A root category gets no breadcrumb; it is its own first parent.
            if(firstParent.getId() != node.getValue().getId()){
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Utils.dpToPx(50));
                ImageView image = null;

                // Each parent button is followed by an arrow image.
                for(TreeNode<Categoria> categoryParent : node.listOfParent()){
                    image = new ImageView(getMContext());
                    // The arrow is 20% of one button column. For example, a 1000 px grid with 5
                    // columns gives 200 px per column and a 40 px arrow.
                    image.setLayoutParams(new LinearLayout.LayoutParams((productsLayout.getWidth() / configuration.getCollumPulsanti()) * 20 / 100, ViewGroup.LayoutParams.MATCH_PARENT));
                    image.setImageDrawable(getResources().getDrawable(R.drawable.ic_right_arrow_cat));

                    HistoryCategory btnCat = new HistoryCategory(this,categoryParent,params);
                    btnCat.setOnClickListener(categoryClickHandler);
                    btnCat.setOnLongClickListener(categoryLongClickHandler);

                    categoryHistory.addView(btnCat);
                    categoryHistory.addView(image);
                }
                // Drops the trailing arrow so the last breadcrumb button has nothing after it.
                if(image != null) {
                    categoryHistory.removeView(image);
                }
            }

            if(node.hasChildren()){
                // One column width minus the 2 px margin on each side. For example, 1000 / 5 - 4
                // gives 196 px square buttons.
                int dimension = productsLayout.getWidth() / configuration.getCollumPulsanti() - 4;
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(dimension, dimension);
                param.setMargins(2,2,2,2);
                productsLayout.setAdapter(new AdapterCategoryChild(getMContext(),node.getChildren(),param,colors,categoryLongClickHandler,categoryClickHandler));
                // The grid now shows subcategories, so there is no product adapter to update.
                adapterProducts = null;

                checkCategoryLoaded(node.getValue().getId());
            }else{
                // Leaf categories load their products in a background worker.
                new ProductsLoaderWorker(this,node).execute();
            }
        }
    }

    private void checkCategoryLoaded(int id){
        for(int f=0; f < categoryHistory.getChildCount(); f++){
            // updateActive returns true for the button matching id, which is then scrolled to.
            if(categoryHistory.getChildAt(f) instanceof IButtonCategory && ((IButtonCategory) categoryHistory.getChildAt(f)).updateActive(id)) {
                categoryHistory.scrollTo(categoryHistory.getChildAt(f).getScrollX(),categoryHistory.getChildAt(f).getScrollY());
            }
        }
    }

    private void aggiornaRigheMenu(ItemListaMenuComposizione menuComposizione, Prodotto prodotto, MovimentoRisto rigaMenu) {
        if(!menuComposizione.getAdapterMenu().isEmpty()) {
            // Ids to keep: the menu row, printed rows and newly written rows. Every other child of
            // the menu row is deleted below.
            ArrayList<Long> righeUtil = new ArrayList<>();
            righeUtil.add(rigaMenu.getId());
            for (SezioneProdotto prd : menuComposizione.getAdapterMenu()) {
                // Printed sections are not rewritten; only their existing row id is kept.
                if (prd.isStampato()) {
                    //salva stampato
                    righeUtil.add(prd.getIdVenbanRow());
                } else {
                    //salva non ancora stampato
                    double quantita = prodotto.getTipoMenu() == MenuType.ALLYCANEAT.ordinal() ||  prodotto.getTipoMenu() == MenuType.GUIDATOQTY.ordinal() ? prd.getQty() : 1;
                    // Outside quantity-guided menus, a weighed product is scaled by its weight (3
                    // decimals) and then by the menu quantity. For example, 1 × 0.250 kg × 2 menus
                    // gives 0.5.
                    if(prodotto.getTipoMenu() != MenuType.GUIDATOQTY.ordinal()){
                        if(prd.getProdotto().getaPeso()){
                            quantita = Precision.round(quantita * prd.getProdotto().getQty(), 3, BigDecimal.ROUND_HALF_UP);
                        }
                        quantita *= rigaMenu.getQty();
                    }
                    // The line total is price × quantity rounded to 2 decimals. For example, 3.00
                    // × 0.5 gives 1.50.
                    MovimentoRisto rigaSezione = new MovimentoRisto(0L, prd.getProdotto().getId(), prd.getProdotto().getIdIva(), idListino, cassiere.getId(),
                            0, rigaMenu.getId(), 0, rigaMenu.getIdTavolo(), rigaMenu.getIdSala(), "MR", prd.getProdotto().getDescrizione(), dbHandler.getBarcodeByProductId(prd.getProdotto().getId()), 0.0d,
                            quantita, prd.getPrezzo(), prd.getPrezzo(), Precision.round(prd.getPrezzo() * quantita, 2, BigDecimal.ROUND_HALF_UP), DateController.internToday(), DateController.internToday(),rigaMenu.getFidelity(),
                            rigaMenu.getnConto(), prd.getnTurno(), 1,"",0 , "", 0, 0L, prd.getSezione().getId(),prd.hasExtra() ? 1 : 0,1,0,0);
                    long idRigaSezione = dbHandler.newMovimentoRisto(rigaSezione);

                    righeUtil.add(idRigaSezione);

                    for(MovimentoRisto movimento : prd.getMovimentiAssociati()){
                        // Associated rows hang under the new section row and reuse its quantity.
                        MovimentoRisto movimentoRisto = new MovimentoRisto(prd.getProdotto().getId(), prd.getProdotto().getIdIva(), idListino, cassiere.getId(),
                                0, idRigaSezione, 0, thisTavolo.getId(), thisSala.getId(), movimento.getTipo(), movimento.getDescrizioneProdotto(), "", 0.0d,
                                quantita, movimento.getPrezzo(), movimento.getPrezzo(), Precision.round(quantita * movimento.getPrezzo(), 2, BigDecimal.ROUND_HALF_UP), DateController.internToday(), DateController.internToday(),rigaMenu.getFidelity(),
                                thisTavolo.getCurrentConto().getConto(), prd.getnTurno(), 1,"",0 , "", 0, 0L, 0);
                        long idMovimentoRisto = dbHandler.newMovimentoRisto(movimentoRisto);
                        righeUtil.add(idMovimentoRisto);

                    }
                }
            }

            // cancello le righe del menu non più utilizzate
            dbHandler.deleteRigheMenuRistoNotIn(righeUtil,rigaMenu.getId());
        }else{
            // An empty composition rewrites and deletes nothing; totals are still refreshed below.
            barcodeRequestFocus();
        }
        // Reorders courses and refreshes the view in both branches.
        aggiornaTotaliMenu(rigaMenu);
    }
    private void salvaRigheMenu(ItemListaMenuComposizione menuComposizione, Prodotto prodotto, double costoMenu) {
        // Empty when no card is set; that also selects the non-fidelity promotions.
        String fidelity = fidelityCard == null ? "" : fidelityCard.getFidelityCard();
        MovimentoRisto rigaMenu = new MovimentoRisto(prodotto.getId(), prodotto.getIdIva(),
                idListino,cassiere.getId(),0,0L,0,thisTavolo.getId(),thisSala.getId(),
                "ME",prodotto.getDescrizione(),dbHandler.getBarcodeByProductId(prodotto.getId()),0.0d
                ,menuComposizione.getQty(), costoMenu,costoMenu,
                Precision.round(menuComposizione.getQty() * costoMenu, 2, BigDecimal.ROUND_HALF_UP), DateController.internToday(),DateController.internToday(),fidelity,
                thisTavolo.getCurrentConto().getConto(), menuComposizione.getCurrentTurno(), 1,"",0,"",0,0L,0);
        // A promotion is applied only when the menu cost equals the price field.
        if(Utils.substract(price, costoMenu) == 0.0){
            rigaMenu.applicaPromo(dbHandler.getPromozioniByIdProdotto(prodotto.getId(), !fidelity.isEmpty()));
        }
        long idMenu = dbHandler.newMovimentoRisto(rigaMenu);
        // -1 marks a failed insert of the menu row; its sections are then not saved, but totals
        // are still refreshed.
        if(idMenu != -1) {
            //salvo righeMenu
            for (SezioneProdotto zione : menuComposizione.getAdapterMenu()) {
                // Unlike the update path, other menu types take the whole menu quantity, and
                // weighed products are scaled in every menu type.
                double quantita = prodotto.getTipoMenu() == MenuType.ALLYCANEAT.ordinal() ||  prodotto.getTipoMenu() == MenuType.GUIDATOQTY.ordinal() ? zione.getQty() : menuComposizione.getQty();
                if(zione.getProdotto().getaPeso()){
                    quantita = Precision.round(quantita * zione.getProdotto().getQty(), 3, BigDecimal.ROUND_HALF_UP);
                }
                MovimentoRisto rigaSezione = new MovimentoRisto(0L, zione.getProdotto().getId(), zione.getProdotto().getIdIva(), idListino, cassiere.getId(),
                        0, idMenu, 0, thisTavolo.getId(), thisSala.getId(), "MR", zione.getProdotto().getDescrizione(), dbHandler.getBarcodeByProductId(zione.getProdotto().getId()), 0.0d,
                        quantita, zione.getPrezzo(), zione.getPrezzo(), Precision.round(zione.getPrezzo() * quantita, 2, BigDecimal.ROUND_HALF_UP), DateController.internToday(), DateController.internToday(),fidelity,
                        thisTavolo.getCurrentConto().getConto(), zione.getnTurno(), 1,"",0, "", 0, 0L,zione.getSezione().getId(),zione.hasExtra() ? 1 : 0,1,0,0);
                long idRiga = dbHandler.newMovimentoRisto(rigaSezione);

                for(MovimentoRisto movimento : zione.getMovimentiAssociati()){
                    MovimentoRisto movimentoRisto = new MovimentoRisto(zione.getProdotto().getId(), zione.getProdotto().getIdIva(), idListino, cassiere.getId(),
                            0, idRiga, 0, thisTavolo.getId(), thisSala.getId(), movimento.getTipo(), movimento.getDescrizioneProdotto(), "", 0.0d,
                            quantita, movimento.getPrezzo(), movimento.getPrezzo(), Precision.round(quantita * movimento.getPrezzo(), 2, BigDecimal.ROUND_HALF_UP), DateController.internToday(), DateController.internToday(),fidelity,
                            thisTavolo.getCurrentConto().getConto(), zione.getnTurno(), 1,"",0, "", 0, 0L,0);
                    dbHandler.newMovimentoRisto(movimentoRisto);
                }
            }
        }
        aggiornaTotaliMenu(rigaMenu);
    }

    private void aggiornaTotaliMenu(MovimentoRisto rigaMenu) {
        dbHandler.ordinaTurni(thisTavolo);
        updateMovimentiAfterInsert(rigaMenu);
    }

    private void esplosioneMenu(Prodotto oldProd, double costoMenu) {
        // The flag asks for the fractional-menu variant when the product is of type FRAZIONE.
        ArrayList<Prodotto> prodottiMenuEsplosione = dbHandler.getProdottiEsplosioneMenu(oldProd.getId(), (oldProd.getTipoMenu() == MenuType.FRAZIONE.ordinal()));
        double prezzo = Precision.round(costoMenu, 2, BigDecimal.ROUND_HALF_UP);
        String fidelity = fidelityCard == null ? "" : fidelityCard.getNumCard();
        PromozioneProdotto scontoMenu = dbHandler.getPromozioniByIdProdotto(oldProd.getId(), !fidelity.isEmpty());
        // A typed amount replaces the menu cost and drops the promotion.
        if(haveDigits()){
            if(getDigits().contains("x")){
                String[] tmp = getDigits().split("x");
                // Input of the form "qty x price" uses the part after x. For example, "3x4.50"
                // gives 4.50. Anything else containing x keeps the cost and the promotion.
                if(tmp.length == 2 && !tmp[1].trim().isEmpty()) {
                    prezzo = Precision.round(Utils.zeroIfNullOrEmpty(tmp[1]), 2, BigDecimal.ROUND_HALF_UP);
                    scontoMenu = null;
                }
            }else{
                try {
                    // If parsing fails, the error is logged and the cost and promotion are kept.
                    prezzo = Precision.round(getTotaleDigits(), 2, BigDecimal.ROUND_HALF_UP);
                    scontoMenu = null;
                } catch (Exception e) {
                    DebugLogger.getInstance().writeException(e);
                }
            }
        }
        MovimentoRisto rigaMenu = new MovimentoRisto(0L, oldProd.getId(), oldProd.getIdIva(), idListino, cassiere.getId(),
                0, 0L, 0, thisTavolo.getId(), thisSala.getId(), "ME", oldProd.getDescrizione(), dbHandler.getBarcodeByProductId(oldProd.getId()), 0.0d,
                qty, prezzo, prezzo, Precision.round(qty * prezzo, 2, BigDecimal.ROUND_HALF_UP), DateController.internToday(), DateController.internToday(), fidelity, thisTavolo.getCurrentConto().getConto(), getTurnoByProd(oldProd), 1,"",0,"",0,0L,0L,0,1,0,0);
        rigaMenu.applicaPromo(scontoMenu);
        long idRiga = dbHandler.newMovimentoRisto(rigaMenu);
        // Component rows carry zero price, the menu quantity and the menu product's course.
        // Disabled components are skipped.
        for(Prodotto zione : prodottiMenuEsplosione){
            if(zione.getAbilitato()) {
                MovimentoRisto rigaSezione = new MovimentoRisto(0L, zione.getId(), zione.getIdIva(), idListino, cassiere.getId(),
                        0, idRiga, 0, thisTavolo.getId(), thisSala.getId(), "MR", zione.getDescrizione(), dbHandler.getBarcodeByProductId(zione.getId()), 0.0d,
                        qty, 0.0d, 0.0d, 0.0d, DateController.internToday(), DateController.internToday(),fidelity,
                        thisTavolo.getCurrentConto().getConto(), getTurnoByProd(oldProd), 1,"",0,"",0,0L,0L,0,1,0,0);
                dbHandler.newMovimentoRisto(rigaSezione);
            }
        }
        if(idRiga != -1){
            updateMovimentiAfterInsert(rigaMenu);
            String descrizioneProdotto = oldProd.getDescrizione();
            if(configuration.isDisplayEsterno()) {
                new WriteOnAxonExternalDisplayWorker(TavoloActivity.this, AbstractPrinter.writeInsertProd(null,descrizioneProdotto,costoMenu)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            // The ECR display is written only when the ECR is active and online; the status icon
            // is refreshed first.
            if(checkIfEcrIsActiveAndOnline()) {
                checkStatusCassa();
                if (useDisplayECR()) {
                    DisplayController.getInstance().writeOnQueues(AbstractPrinter.writeInsertProd(modelloEcr,descrizioneProdotto,costoMenu));
                }
            }
            barcodeRequestFocus();
        }else{
            showErrorDialogAndBarcodeFocus("Inserimento menu a esplosione errore inserimento rigo");
        }
    }
    // Metodo chiamato quando si clicca su un prodotto
    void onDoOneClickDismissed(MenuComposizioneGuidataDialog dialog, Prodotto prod, double price, DialogInterface di) {
        if (dialog.hasChanges())
            salvaRigheMenu(dialog.getItemListaMenuComposizione(), prod, price);
    }

    private void doOneClick(final Prodotto prod) {
        // Detaching the listener first means dismissing the waiting-change popup later won't run
        // its old handler while this product is being added.
        if (customPopupWaitingResto != null && customPopupWaitingResto.isShowing()) {
            customPopupWaitingResto.setOnDismissListener(null);
        }
        // Menu products go on only when CheckClick.isClickEvent(1) allows it; other products skip
        // this gate.
        if (prod.getTipoMenu() > 0 && !CheckClick.isClickEvent(1)) {
            return;
        }
        long startTime = System.nanoTime();
        if (lockProdotti) {
            return;
        }
        MainLogger.getInstance(this).writeLog(cassiere, "INSERIMENTO PRODOTTO : " + prod.getCodice() + " - " + prod.getDescrizione());
        Categoria catProdotto = dbHandler.getCategoriaById(prod.getIdCat());
        // The bookmark counter rises before any check below, so it counts price checks and
        // rejected inserts too.
        dbHandler.incrementBookmarkButtonByProductId(prod.getId());
        // In price-check mode the list price is only shown and nothing is added to the table.
        if (controlloPrezziIsActive) {
            updateImportoTotal(dbHandler.getPriceByProductIdAndIdListino(prod.getId(), idListino));
            barcodeRequestFocus();
            return;
        }
        // An empty code means no fidelity card; the promo lookup below keys on it being empty.
        String codiceFidelity = (fidelityCard != null) ? fidelityCard.getNumCard() : "";
        if (prod.getTipoMenu() > 0) {
            // Se il prodotto è un menu alcuni parametri di calcolo cambiano
            price = Precision.round(prod.getPrezzo(), 2, BigDecimal.ROUND_HALF_UP);
            if (cassiere.getFlagPrezzoLibero() && haveDigits()) {
                getPriceQtyByDigit();
                // A limit of 0 or less means no limit on free prices.
                if (price > (configuration.getLimiteImportoPrezzoLibero()) && (configuration.getLimiteImportoPrezzoLibero()) > 0) {
                    // messaggio
                    MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Errore Limite Prezzo (Prezzo Max imputabile : " + Utils.decimalFormat(configuration.getLimiteImportoPrezzoLibero()) + " €)", view -> barcodeRequestFocus());
                    return;
                }
            }
            final double fPrice = price;
            // getTipoMenu() is used as the MenuType ordinal and must stay within
            // MenuType.values(); 0 never gets here.
            switch (MenuType.values()[prod.getTipoMenu()]) {
                case ALLYCANEAT:
                case GUIDATOQTY:
                case GUIDATO:
                    MenuComposizioneGuidataDialog menuComposizioneGuidataDialog = new MenuComposizioneGuidataDialog(this, prod, cassiere, fPrice, getTurnoByProd(prod));
                    // The menu rows are saved only if the dialog reports changes.
                    menuComposizioneGuidataDialog.setOnDismissListener(new DoOneClickDismissListener(this, menuComposizioneGuidataDialog, prod, fPrice));
                    menuComposizioneGuidataDialog.show();
                    if (menuComposizioneGuidataDialog.getWindow() != null)
                        menuComposizioneGuidataDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    break;
                case FRAZIONE:
                    // The "ME" row has quantity 1 and total fPrice, and it is not saved here; it
                    // is inserted only if the dialog reports an update.
                    MovimentoRisto movimentoFrazione = new MovimentoRisto(prod.getId(), prod.getIdIva(), idListino, cassiere.getId(), 0, 0, 0, thisTavolo.getId(), thisSala.getId(), "ME", prod.getDescrizione(), dbHandler.getBarcodeByProductId(prod.getId()), 0, 1, fPrice, fPrice, Precision.round(1 * fPrice, 2, BigDecimal.ROUND_HALF_UP), DateController.internToday(), DateController.internToday(), codiceFidelity, thisTavolo.getCurrentConto().getConto(), getTurnoByProd(prod), 1, "", 0, "", 0, 0, 0);
                    MenuFrazioneDialog menuFrazioneDialog = new MenuFrazioneDialog(this, movimentoFrazione, cassiere, configuration);
                    menuFrazioneDialog.setOnDismissListener(di -> {
                        if (menuFrazioneDialog.isUpdate())
                            updateMovimentiAfterInsert(movimentoFrazione);
                    });
                    menuFrazioneDialog.show();
                    break;
                case ESPLOSIONE:
                    // Explosion uses the raw product price, ignoring any keypad price.
                    esplosioneMenu(prod, prod.getPrezzo());
                    break;
            }
            return;
        }
        PromozioneProdotto promoProd = dbHandler.getPromozioniByIdProdotto(prod.getId(), !codiceFidelity.isEmpty());
        //Se a peso
        if (prod.getaPeso() && prod.getTipoCodiciBilancia() != 3) {
            // A keypad amount without "x" is an amount of money, and the quantity is derived from
            // it.
            if (cassiere.getFlagPrezzoLibero() && haveDigits() && !getDigits().contains("x")) {
                try {
                    getPriceQtyByDigit();
                    if (price > (configuration.getLimiteImportoPrezzoLibero()) && (configuration.getLimiteImportoPrezzoLibero()) > 0) {
                        // messaggio
                        MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Errore Limite Prezzo (Prezzo Max imputabile : " + Utils.decimalFormat(configuration.getLimiteImportoPrezzoLibero()) + " €)", view -> barcodeRequestFocus());
                        return;
                    }
                    double prezzoProdotto = dbHandler.getPriceByProductIdAndIdListino(prod.getId(), idListino);
                    if (prezzoProdotto != 0) {
                        // Example: 5.00 entered and a list price of 12.50 give qty 5.00 / 12.50 =
                        // 0.400, to 3 decimals.
                        qty = Precision.round(price / prezzoProdotto, 3, BigDecimal.ROUND_HALF_UP);
                    } else {
                        // With no list price, the entered amount becomes the unit price for a
                        // single piece, and no promo applies.
                        qty = 1;
                        promoProd = null;
                        prezzoProdotto = price;
                    }
                    if (catProdotto != null && price > (catProdotto.getLimiteImporto()) && (catProdotto.getLimiteImporto()) > 0) {
                        // messaggio
                        MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Errore Limite Prezzo (Prezzo Max imputabile : " + Utils.decimalFormat(catProdotto.getLimiteImporto()) + " €)", view -> barcodeRequestFocus());
                        return;
                    }
                    // A tiny amount can round to zero: 0.01 / 50.00 = 0.0002 gives 0.000.
                    if (qty == 0) {
                        // messaggio
                        MessageController.generateMessage(this, cassiere, DialogType.WARNING, "La quantià non può essere 0", view -> barcodeRequestFocus());
                        return;
                    }
                    checkScortaMinima(prod, qty);
                    MovimentoRisto movimentoRisto = new MovimentoRisto(prod.getId(), prod.getIdIva(), idListino, cassiere.getId(), 0, 0, 0, thisTavolo.getId(), thisSala.getId(), "P", prod.getDescrizione(), dbHandler.getBarcodeByProductId(prod.getId()), 0, qty, prezzoProdotto, prezzoProdotto, Precision.round(qty * prezzoProdotto, 2, BigDecimal.ROUND_HALF_UP), DateController.internToday(), DateController.internToday(), codiceFidelity, thisTavolo.getCurrentConto().getConto(), getTurnoByProd(prod), 1, "", 0, "", 0, 0, 0);
                    movimentoRisto.applicaPromo(promoProd);
                    if (dbHandler.newMovimentoRisto(movimentoRisto) != -1) {
                        addMovimento(movimentoRisto);
                        writeOnDisplayMovimento(movimentoRisto);
                    } else {
                        showErrorDialogAndBarcodeFocus("inserimento prodotto errore inserimento rigo");
                    }
                } catch (Exception e) {
                    DebugLogger.getInstance().writeException(e);
                    barcodeRequestFocus();
                    MainLogger.getInstance(this).writeLog(cassiere, "Errore inserimento prodotto in vendita | " + e.getMessage());
                }
            } else {
                if (prod.getTipoCodiciBilancia() != 3) {
                    // Without a keypad amount, the weight is entered in a dialog, which passes
                    // true for scale code type 2.
                    ProductPesoImportDialog productPesoImportDialog = new ProductPesoImportDialog(this, cassiere, prod, idListino, thisTavolo, nTurno, prod.getTipoCodiciBilancia() == 2, fidelityCard != null ? fidelityCard.getFidelityCard() : "");
                    productPesoImportDialog.show();
                }
            }
            return;
        }
        //Se non a peso
        double prezzoProdotto = price = dbHandler.getPriceByProductIdAndIdListino(prod.getId(), idListino);
        prezzoProdotto = Precision.round(prezzoProdotto, 2, BigDecimal.ROUND_HALF_UP);
        if (reso) {
            // For a refund, a free keypad price replaces the list price, and the price limits are
            // not checked.
            if (cassiere.getFlagPrezzoLibero() && haveDigits()) {
                getPriceQtyByDigit();
                prezzoProdotto = price;
            }
            checkScortaMinima(prod, qty);
            // Refund rows are negative: qty 2 at 3.50 gives a total of -7.00, with no fidelity
            // code attached.
            MovimentoRisto movimento = new MovimentoRisto(prod.getId(), prod.getIdIva(), idListino, cassiere.getId(), 0, 0, 0, thisTavolo.getId(), thisSala.getId(), "RE", prod.getDescrizione(), dbHandler.getBarcodeByProductId(prod.getId()), 0, -qty, -price, -prezzoProdotto, Precision.round(-qty * prezzoProdotto, 2, BigDecimal.ROUND_HALF_UP), DateController.internToday(), DateController.internToday(), "", thisTavolo.getCurrentConto().getConto(), getTurnoByProd(prod), 1, "", 0, "", 0, 0, 0);
            if (manualRefund != null) {
                movimento.setzClosureReso(manualRefund.getChiusuraFiscale());
                // getTipo() is an ordinal of TIPO_RESO; only a commercial document stores its
                // serial number, and other types store the type name.
                if (manualRefund.getTipo() == ManualRefund.TIPO_RESO.DOCUMENTO_COMMERCIALE.ordinal()) {
                    movimento.setMatricolaReso(manualRefund.getMatricola());
                } else {
                    movimento.setMatricolaReso(ManualRefund.TIPO_RESO.values()[manualRefund.getTipo()].toString());
                }
                movimento.setDateReso(manualRefund.getDataDocumento());
                movimento.setNumeroReso(manualRefund.getNumeroDocumento());
            }
            long rowId;
            // With grouping on, a matching existing row absorbs the refund, and no new row is
            // created.
            if (configuration.getRaggruppaProdottiInVendita() && (rowId = dbHandler.checkNewMovimentoRistoRaggruppa(movimento)) > 0) {
                // The grouped row must also be in the adapter; if it isn't, nothing is written.
                int row = rowCustomAdapter.findItemPos(m -> m.getId() == rowId);
                if (row >= 0) {
                    MovimentoRisto tmpMovimento = rowCustomAdapter.getItem(row);
                    // The in-memory quantity is updated before the database write, and both must
                    // succeed before the display is refreshed.
                    if (tmpMovimento != null && tmpMovimento.updateQty(tmpMovimento.getQty() - qty) && dbHandler.updateMovimentoRistoById(tmpMovimento, true)) {
                        rowCustomAdapter.setSelection(row);
                        listview.scrollToPosition(row);
                        updateTotalImport();
                        writeOnDisplay(tmpMovimento);
                        writeOnDisplayMovimento(tmpMovimento);
                        resetDigits();
                    } else {
                        barcodeRequestFocus();
                    }
                } else {
                    barcodeRequestFocus();
                }
            } else {
                if (dbHandler.newMovimentoRisto(movimento) != -1)
                    updateMovimentiAfterInsert(movimento);
                else
                    barcodeRequestFocus();
            }
        } else {
            // A free price drops the promo unless it equals the product's base price exactly.
            if (haveDigits() && cassiere.getFlagPrezzoLibero()) {
                getPriceQtyByDigit();
                prezzoProdotto = price;
                promoProd = (prezzoProdotto != prod.getPrezzo()) ? null : promoProd;
                if (prezzoProdotto > configuration.getLimiteImportoPrezzoLibero() && (configuration.getLimiteImportoPrezzoLibero()) > 0) {
                    // messaggio
                    MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Errore Limite Prezzo (Prezzo Max imputabile : " + Utils.decimalFormat(configuration.getLimiteImportoPrezzoLibero()) + " €)", view -> barcodeRequestFocus());
                    return;
                }
            }
            if (catProdotto != null) {
                // price is the keypad price here, or the unrounded list price when no digits were
                // entered.
                if (price > (catProdotto.getLimiteImporto()) && (catProdotto.getLimiteImporto()) > 0) {
                    // messaggio
                    MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Errore Limite Prezzo (Prezzo Max imputabile : " + Utils.decimalFormat(catProdotto.getLimiteImporto()) + " €)", view -> barcodeRequestFocus());
                    return;
                }
            }
            // A zero quantity can come from keypad input such as "0x5".
            if (qty == 0) {
                // messaggio
                MessageController.generateMessage(this, cassiere, DialogType.WARNING, "La quantià non può essere 0", view -> barcodeRequestFocus());
                return;
            }
            double prezzoTot = Precision.round(prezzoProdotto, 2, BigDecimal.ROUND_HALF_UP);
            checkScortaMinima(prod, qty);
            // Example: qty 3 at 1.15 gives a total of 3.45.
            MovimentoRisto movimento = new MovimentoRisto(prod.getId(), prod.getIdIva(), idListino, cassiere.getId(), 0, 0, 0, thisTavolo.getId(), thisSala.getId(), "P", prod.getDescrizione(), dbHandler.getBarcodeByProductId(prod.getId()), 0, qty, price, prezzoTot, Precision.round(qty * prezzoTot, 2, BigDecimal.ROUND_HALF_UP), DateController.internToday(), DateController.internToday(), codiceFidelity, thisTavolo.getCurrentConto().getConto(), getTurnoByProd(prod), 1, "", 0, "", 0, 0, 0);
            movimento.applicaPromo(promoProd);
            long rowId;
            if (configuration.getRaggruppaProdottiInVendita() && (rowId = dbHandler.checkNewMovimentoRistoRaggruppa(movimento)) > 0) {
                int row = rowCustomAdapter.findItemPos(m -> m.getId() == rowId);
                if (row >= 0) {
                    MovimentoRisto tmpMovimento = rowCustomAdapter.getItem(row);
                    // Grouping adds the new quantity to the existing row.
                    if (tmpMovimento != null && tmpMovimento.updateQty(tmpMovimento.getQty() + qty) && dbHandler.updateMovimentoRistoById(tmpMovimento, true)) {
                        rowCustomAdapter.setSelection(row);
                        writeOnDisplayMovimento(tmpMovimento);
                        updateTotalImport();
                        resetDigits();
                        writeOnDisplay(tmpMovimento);
                        // The keypad quantity and price are reset so the next product starts from
                        // 1 and 0.
                        qty = 1;
                        price = 0;
                        listview.scrollToPosition(row);
                    } else {
                        barcodeRequestFocus();
                    }
                } else {
                    barcodeRequestFocus();
                }
            } else {
                if (dbHandler.newMovimentoRisto(movimento) != -1) {
                    // The variants dialog opens after the row is saved, and the row is added to
                    // the list at once anyway; the chosen variant is added when the dialog closes.
                    if (configuration.isDialogVariantiProdotto() && dbHandler.hasVarianti(prod)) {
                        VariantiDialog variantiDialog = new VariantiDialog(this, movimento, cassiere);
                        variantiDialog.setOnDismissListener(di -> {
                            if (variantiDialog.isInserted()) {
                                updateMovimentiAfterInsert(variantiDialog.getSelectedVenbanRow());
                            }
                            barcodeRequestFocus();
                        });
                        variantiDialog.show();
                    }
                    addMovimento(movimento);
                    rowCustomAdapter.resetListViewPosition();
                    // Table 0 has no table state to update.
                    if (thisTavolo.getId() != 0)
                        dbHandler.checkStatoTavolo(thisTavolo);
                    writeOnDisplayMovimento(movimento);
                } else {
                    barcodeRequestFocus();
                }
            }
        }
        // Early returns skip this timing log.
        DebugLogger.getInstance().write("Tempo inserimento prodotto", String.valueOf(System.nanoTime() - startTime));
    }

    /**
     * Reads the keypad as "qty x price" or as a bare price; setQty false leaves qty untouched.
     */
    private void getPriceQtyByDigit(boolean setQty) {
        if (haveDigits()) {
            if (getDigits().contains("x")) {
                String[] digits = getDigits().split("x");
                // "3x" splits into a single part, so neither value changes.
                if (digits.length == 2) {
                    // A blank price after "x" keeps the previous price.
                    if (!digits[1].trim().isEmpty()) {
                        price = Utils.zeroIfNullOrEmpty(digits[1]);
                    }
                    if (setQty)
                        qty = Utils.zeroIfNullOrEmpty(digits[0]);
                }
            } else {
                // A bare number is a price for one unit.
                if (setQty)
                    qty = 1;
                price = getTotaleDigits();
            }
        } else {
            // With no digits, the price keeps its previous value and is only re-rounded.
            if (setQty) {
                qty = 1;
            }
        }
        // The price always ends up rounded to 2 decimals: 2.345 gives 2.35 or 2.34, depending on
        // the rounding mode passed.
        price = Precision.round(price, 2, BigDecimal.ROUND_HALF_UP);
    }

    private void getPriceQtyByDigit() {
        getPriceQtyByDigit(true);
    }

    private void doOneClickCategoria(Categoria categoria) {

        // Drops the dismiss callback of a still-open change popup, so closing it later does not
        // run that callback over this insertion. This happens even when lockProdotti then returns.
        if (customPopupWaitingResto != null && customPopupWaitingResto.isShowing()) {
            customPopupWaitingResto.setOnDismissListener(null);
        }

        long timeStart = System.nanoTime();
        if (lockProdotti) {
            return;
        }

        MainLogger.getInstance(this).writeLog(cassiere, "INSERIMENTO PRODOTTO CATEGORIA : " + categoria.getId() + " - " + categoria.getDescrizione());
        String cardNumber = fidelityCard != null ? fidelityCard.getNumCard() : "";

        // Reset on every call, so a press without digits inserts at price 0.
        this.price = 0;

        ParametriCategorie parametriCategorie = categoria.getParametriCategorie();

        if (categoria.getId() <= 0) {
            showDialogWrongFunction();
            return;
        }

        if (parametriCategorie != null && parametriCategorie.getIdIva() != 0) {
            // virtual product bound to the category
            String barcode = "VR-" + categoria.getId();
            // The virtual product is found by barcode "VR-" plus the category id, e.g. "VR-12" for
            // category 12, and is created once on first use.
            Prodotto prodotto = dbHandler.getProduct(new GetByCodArtBarcodeOrder(barcode, categoria.getId(), ProductFilter.SearchTipo.ANCHE_TABACCHI, true, false));


            if (prodotto == null) {
                prodotto = new Prodotto(0, barcode, "VR-" + categoria.getDescrizione(),
                        "VR-" + categoria.getDescrizione(), parametriCategorie.getIdIva(), parametriCategorie.getIdCat(), parametriCategorie.getEscludiFiscale(), 1, 0,
                        "", 0, 0, parametriCategorie.getEscludiPreconto(), 0, 0.0, parametriCategorie.getTabacchi(), 0, 0, 0, 0, 0, 0.0, 0.0, 0, "", 0, 0, parametriCategorie.getIdIvaAsporto(), parametriCategorie.getCheckProdChiusura(), parametriCategorie.getProdTurno0(),0,0,0,0);

                // newProduct returns the new id, and any value <= 0 aborts. Only -9 also runs the
                // aliquota update on products before the error dialog.
                prodotto.setId(dbHandler.newProduct(prodotto, false));
                if (prodotto.getId() <= 0) {
                    if (prodotto.getId() == -9) {
                        dbHandler.updateProdottoByObAliquota(0, parametriCategorie.getIdIva(), "MALI");
                    }
                    showDialogWrongFunction();
                    return;
                }
            }

            double currentImport = 0;

            if (haveDigits()) {
                if(getDigits().contains("x")){
                    // Only the "qty x price" form sets a price here, and only when the cashier may
                    // enter free prices. "2x3.50" splits into ["2","3.50"] and gives 3.50. "3x"
                    // splits into one part, so the price stays 0. The configured global limit is
                    // checked only in the plain-digits branch below; the category limit further
                    // down applies to both.
                    if(getDigits().split("x").length == 2 && !getDigits().split("x")[1].trim().isEmpty() && cassiere.getFlagPrezzoLibero()){
                        currentImport = Utils.zeroIfNullOrEmpty(getDigits().split("x")[1]);
                        price = currentImport;
                    }
                } else {
                    try {
                        // A limit of 0 or less means no limit. If getTotaleDigits throws, the
                        // exception is only logged and the price stays 0.
                        if (getTotaleDigits() > configuration.getLimiteImportoPrezzoLibero() && configuration.getLimiteImportoPrezzoLibero() > 0) {
                            MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.WARNING, "Errore Limite Prezzo (Prezzo Max imputabile : " + Utils.decimalFormat(configuration.getLimiteImportoPrezzoLibero()) + " €)", view -> barcodeRequestFocus());
                            return;
                        }

                        price = getTotaleDigits();
                        currentImport = price;
                    } catch (Exception e) {
                        DebugLogger.getInstance().writeException(e);
                    }
                }
            }

            // The category limit applies to both digit forms. A limit of 0 or less disables it.
            if (price > categoria.getLimiteImporto() && categoria.getLimiteImporto() > 0) {
                MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.WARNING, "Errore Limite Prezzo (Prezzo Max imputabile : " + Utils.decimalFormat(categoria.getLimiteImporto()) + " €)", view -> barcodeRequestFocus());
                return;
            }

            long idMov = 0;
            if (reso) {
                // A refund row is type "RE" with quantity and prices negated. Its total is rounded
                // half up to 2 decimals, e.g. qty 0.333 at 10.00 gives -3.33. Refund rows never
                // carry the fidelity card number.
                MovimentoRisto movimentoRisto = new MovimentoRisto(prodotto.getId(), prodotto.getIdIva(), idListino, cassiere.getId(), 1, idMov, 0, thisTavolo.getId(), thisSala.getId(),
                        "RE", prodotto.getDescrizione(), "", 0, -qty, -price, -price, Precision.round((-qty * currentImport), 2, BigDecimal.ROUND_HALF_UP),
                        DateController.internToday(), DateController.internToday(), "", thisTavolo.getCurrentConto().getConto(),getTurnoByProd(prodotto),1, "", 0,"",0,0L,0);

                if (manualRefund != null) {
                    movimentoRisto.setzClosureReso(manualRefund.getChiusuraFiscale());
                    // getTipo is used as an ordinal index into TIPO_RESO, so it must lie within
                    // the enum's range. Only a commercial document stores its serial number; other
                    // kinds store the enum name.
                    if (manualRefund.getTipo() == ManualRefund.TIPO_RESO.DOCUMENTO_COMMERCIALE.ordinal())
                        movimentoRisto.setMatricolaReso(manualRefund.getMatricola());
                    else
                        movimentoRisto.setMatricolaReso(ManualRefund.TIPO_RESO.values()[manualRefund.getTipo()].toString());

                    movimentoRisto.setDateReso(manualRefund.getDataDocumento());
                    movimentoRisto.setNumeroReso(manualRefund.getNumeroDocumento());
                }

                if (configuration.getRaggruppaProdottiInVendita()) {
                    // A positive id names an existing row to merge into. A refund lowers that
                    // row's quantity instead of adding a negative row. If the row is not in the
                    // adapter, or the quantity or database update fails, nothing is inserted and
                    // only focus returns.
                    long idRowMovimento = dbHandler.checkNewMovimentoRistoRaggruppa(movimentoRisto);
                    if (idRowMovimento > 0) {
                        int posizioneInList = rowCustomAdapter.findItemPos(movimento -> movimento.getId() == idRowMovimento);
                        if (posizioneInList >= 0) {
                            MovimentoRisto row = rowCustomAdapter.getItem(posizioneInList);
                            if (row != null && row.updateQty(row.getQty() - qty) && dbHandler.updateMovimentoRistoById(row, true)) {
                                rowCustomAdapter.setSelection(posizioneInList);
                                listview.scrollToPosition(posizioneInList);
                                updateTotalImport();

                                writeOnDisplay(row);
                                writeOnDisplayMovimento(row);
                                resetDigits();
                            } else {
                                barcodeRequestFocus();
                            }
                        } else {
                            barcodeRequestFocus();
                        }
                    } else {
                        // -1 signals a failed insert.
                        idMov = dbHandler.newMovimentoRisto(movimentoRisto);
                        if (idMov != -1) {
                            updateMovimentiAfterInsert(movimentoRisto);
                        } else {
                            barcodeRequestFocus();
                        }
                    }
                } else {
                    idMov = dbHandler.newMovimentoRisto(movimentoRisto);
                    if (idMov != -1) {
                        updateMovimentiAfterInsert(movimentoRisto);
                    } else {
                        barcodeRequestFocus();
                    }
                }
            } else {
                // A zero quantity is rejected here, on the sale path.
                if (qty == 0) {
                    MessageController.generateMessage(TavoloActivity.this, cassiere, DialogType.WARNING, "La quantià non può essere 0", view -> barcodeRequestFocus());
                    return;
                }

                MovimentoRisto movimentoRisto = new MovimentoRisto(prodotto.getId(), prodotto.getIdIva(), idListino, cassiere.getId(), 1, idMov, 0, thisTavolo.getId(), thisSala.getId(),
                        "P", prodotto.getDescrizione(), "", 0, qty, price, currentImport, Precision.round((qty * currentImport), 2, BigDecimal.ROUND_HALF_UP),
                        DateController.internToday(), DateController.internToday(), cardNumber, thisTavolo.getCurrentConto().getConto(),getTurnoByProd(prodotto),1, "", 0,"",0,0L,0);

                if (configuration.getRaggruppaProdottiInVendita()) {

                    long idRowMovimento = dbHandler.checkNewMovimentoRistoRaggruppa(movimentoRisto);
                    if (idRowMovimento > 0) {
                        int posizioneInList = rowCustomAdapter.findItemPos(movimento -> movimento.getId() == idRowMovimento);
                        if (posizioneInList >= 0) {
                            MovimentoRisto row = rowCustomAdapter.getItem(posizioneInList);
                            if (row != null && row.updateQty(row.getQty() + qty) && dbHandler.updateMovimentoRistoById(row, true)) {
                                rowCustomAdapter.setSelection(posizioneInList);
                                listview.scrollToPosition(posizioneInList);
                                writeOnDisplayMovimento(row);
                                updateTotalImport();
                                writeOnDisplay(row);
                                resetDigits();
                            } else {
                                barcodeRequestFocus();
                            }
                        } else {
                            barcodeRequestFocus();
                        }
                    } else {
                        idMov = dbHandler.newMovimentoRisto(movimentoRisto);
                        if (idMov != -1) {
                            addMovimento(movimentoRisto);
                            rowCustomAdapter.resetListViewPosition();

                            // The table state is checked only for a non-zero table id.
                            if (thisTavolo.getId() != 0) {
                                dbHandler.checkStatoTavolo(thisTavolo);
                            }

                            writeOnDisplayMovimento(movimentoRisto);
                        } else {
                            barcodeRequestFocus();
                        }
                    }
                } else {
                    idMov = dbHandler.newMovimentoRisto(movimentoRisto);
                    if (idMov != -1) {
                        addMovimento(movimentoRisto);
                        rowCustomAdapter.resetListViewPosition();

                        if (thisTavolo.getId() != 0) {
                            dbHandler.checkStatoTavolo(thisTavolo);
                        }
                        writeOnDisplayMovimento(movimentoRisto);
                    } else {
                        barcodeRequestFocus();
                    }
                }
            }

            // Early returns skip this log, so only runs that reach the end are timed.
            long timeEnd = System.nanoTime();
            DebugLogger.getInstance().write("Tempo inserimento prodotto Categoria", String.valueOf(timeEnd - timeStart));

        } else {
            MessageController.generateMessage(TavoloActivity.this, DialogType.WARNING, "Verificare la configurazione della categoria\ne associa l'aliquota iva.", view -> barcodeRequestFocus());
        }
    }


    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    private boolean checkIfEcrIsActive() {
        return configuration != null && modelloEcr != null && modelloEcr.isFiscalPrinter();

    }

    /**
     * cassaSpenta is set by a failed drawer command, which turns this check false until it is
     * reset.
     */
    private boolean checkIfEcrIsActiveAndOnline() {
        return checkIfEcrIsActive() && modelloEcr.isFiscalPrinter() && !cassaSpenta;
    }

    private void updateFidelity() {

        if (optionMenu != null) {
            MenuItem itemFidelity = optionMenu.findItem(R.id.action_fidelity_card);
            // Sets a new action view on every call, so the click listener and text are bound again
            // each time.
            itemFidelity.setActionView(R.layout.item_fidelity);
            LinearLayout action = (LinearLayout) itemFidelity.getActionView();
            action.setOnClickListener(view -> clickGestioneFidelity());

            AppCompatTextView txtFidelity = action.findViewById(R.id.txtFidelity);

            if (fidelityCard != null) {
                // Points are shown only with an active licence and a profile that is neither a
                // fixed nor a percentage discount. Earned points are counted from rows not yet in
                // a conto.
                if (ao.CheckWyfidelityLicenceActivation() && (!fidelityCard.getProfilo().getType().equals(FidelityProfilo.FidelityType.SCONTO_FISSO) && !fidelityCard.getProfilo().getType().equals(FidelityProfilo.FidelityType.SCONTO_PERC)))
                {
                    int puntiOnBanco = dbHandler.getPuntiByFidelityAndTavolo(fidelityCard, thisTavolo.getId(), thisSala.getId(), thisTavolo.getCurrentConto().getConto(), MovTypeConto.NONINCONTO);

                    fidelityCard.setPuntiGuadagnati(puntiOnBanco);

                    // The name is cut to 18 characters so it fits the menu item.
                    txtFidelity.setText(Utils.substring(fidelityCard.getNome() + " " + fidelityCard.getCognome(), 18) + "\nPunti disp. " + fidelityCard.getPuntiUtilizzabili());
                } else {
                    txtFidelity.setText(Utils.substring(fidelityCard.getNome() + " " + fidelityCard.getCognome(), 18));
                }

                txtFidelity.setVisibility(View.VISIBLE);

            } else {
                txtFidelity.setVisibility(View.GONE);
                txtFidelity.setText("");
            }
        }
    }


    /**
     * One try block covers every step, so a throw in an early step skips the refreshes after it.
     */
    private void aggiornaTavolo(double importo, double qty) {
        try {
            txtTurno.setText("Turno : " + nTurno);
            txtQty.setText("Q.TA' : " + Utils.threeDecimalFormat(qty));

            writeOnDisplay(importo, 0.0);
            updateImportoTotal(importo);
            updateDescConto();
            checkUpdateScorte();
            updateFidelity();

        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

    private void updateTotalImport(MovimentoRisto movimentoRisto) {
        try {
            double importo = getTotaleBanco() + movimentoRisto.getTotale();
            // Reads the running quantity back from the label text after the ":", so it depends on
            // the "Q.TA' : " format set in aggiornaTavolo. For example, "Q.TA' : 2.000" plus a row
            // of 1 gives 3.000. A label without ":" throws, and the exception is caught and logged
            // with nothing updated.
            double qty = Utils.zeroIfNullOrEmpty(txtQty.getText().toString().split(":")[1]) + movimentoRisto.getQty();

            aggiornaTavolo(Precision.round(importo, 2, BigDecimal.ROUND_HALF_UP), Precision.round(qty, 3, BigDecimal.ROUND_HALF_UP));

        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

    /**
     * Recomputes both totals from the database instead of adding to the shown ones.
     */
    private void updateTotalImport() {
        try {
            double importo = dbHandler.getTotaleTavolo(thisTavolo);
            double qty = dbHandler.getTotaleQtyTavolo(thisTavolo);

            aggiornaTavolo(importo, qty);

        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

    private void launchOpenDrawer(String command, String value) {
        WycashController.launchCommandMessageToFiscal(this, command, value, data -> {
            if (!data.isSuccess()) {
                // Any failed command marks the register as off before the status refresh and error
                // message.
                cassaSpenta = true;

                checkStatusCassa();
                MessageController.showPrinterError(data, TavoloActivity.this, null);
            }
        });
    }

    private void disableCloseButton() {
        btDividi.setEnabled(false);
        btDividi2.setEnabled(false);
        btSubTotal.setEnabled(false);
        btSubTotal2.setEnabled(false);
        btContanti.setEnabled(false);
        btContanti2.setEnabled(false);
        btCarte.setEnabled(false);
        btCarte2.setEnabled(false);
    }

    private void enableCloseButton() {
        btDividi.setEnabled(true);
        btDividi2.setEnabled(true);
        btSubTotal.setEnabled(true);
        btSubTotal2.setEnabled(true);
        btContanti.setEnabled(true);
        btContanti2.setEnabled(true);
        btCarte.setEnabled(true);
        btCarte2.setEnabled(true);
    }

    private void launchComandaWorker(final Context mContext, final OperationTavolo operation, final boolean ristampa, final ArrayList<StpComanda> listaStampate) {
        // Close buttons stay disabled while the print is pending, so the conto cannot be closed or
        // split mid-print. The handler enables them again.
        disableCloseButton();

        IStampaComanda iStpComanda = new IStampaComanda() {
            final View.OnClickListener handler = view -> {

                switch (operation) {
                    case COMANDA:
                        if (configuration.isLogoffComanda()) {
                            goToLogIn(true);
                            // These returns, and the two below, skip enableCloseButton at the end
                            // of the handler, so the close buttons stay disabled on those paths.
                            return;
                        }
                        // a Boolean true tag skips the configured action after printing
                        if (configuration.getActionAfterPrintComanda() > 0 && (view.getTag() == null || !(view.getTag() instanceof Boolean) || !((Boolean) view.getTag()))) {
                            if (configuration.getActionAfterPrintComanda() == 1) {
                                goToGestioneSale();
                                return;
                            }
                            // Either id being non-zero is enough to go to the counter here, while
                            // the BANCO case below checks the table state only when both are
                            // non-zero.
                            if (thisTavolo.getId() != 0 || thisTavolo.getIdSala() != 0) {
                                goToBanco();
                                return;
                            }
                        }
                        barcodeRequestFocus();
                        reloadTastiFunzioni();
                        break;
                    case GESTIONESALE:
                        goToGestioneSale();
                        break;

                    case BANCO:
                        if (thisTavolo.getId() != 0 && thisTavolo.getIdSala() != 0) {
                            dbHandler.checkStatoTavolo(thisTavolo);
                        }
                        goToBanco();
                        break;

                    case LOGIN:
                        writeOnDisplayCenter("** CASSA CHIUSA **", "");
                        goToLogIn(false);
                        break;
                }
                enableCloseButton();
            };

            @Override
            public void completeOperation(boolean clicked, String message) {

                DialogType type = DialogType.SUCCESS;

                if (clicked) {
                    type = DialogType.INFO;
                }

                // Marks the conto's rows as printed. Turn-based printing counts only for a real
                // table with a room and when enabled in configuration.
                if (dbHandler.updateStampatoComandaByTavoloAndSala(thisTavolo.getId(), thisSala.getId(), thisTavolo.getCurrentConto().getConto(), thisTavolo.getId() != 0 && thisTavolo.getIdSala() != 0 && configuration.getStampaComandaTurni())) {
                    updateMovimentiAfterInsert();
                }
                MessageController.generateMessage(mContext, cassiere, type, message, (view) -> {
                    // The clicked flag becomes the view tag, so a true value skips the configured
                    // after-print action in the handler. The "Continua" buttons pass views with no
                    // tag, so the action still runs there.
                    view.setTag(clicked);
                    handler.onClick(view);
                });
            }

            @Override
            public void errorOperation(String error) {
                ConfirmDialog dialog = new ConfirmDialog(getMContext(), "Attenzione", error + "\nVuoi riprovare ?");
                // Retry starts a fresh worker with the same arguments, and its buttons are
                // disabled again.
                dialog.setPositiveButton("Riprova", view -> launchComandaWorker(getMContext(), operation, ristampa, listaStampate));
                dialog.setNegativeButton("Continua", handler);
                dialog.show();
            }

            @Override
            public void someErrorOperation(String error, ArrayList<StpComanda> listaStampate) {
                ConfirmDialog dialog = new ConfirmDialog(getMContext(), "Attenzione", error + "\nVuoi riprovare ?\nNel caso contrario le righe verranno contrassegnate come stampate!");
                // This listaStampate is the callback's parameter, which hides the method's own, so
                // a retry passes on the list the worker reported rather than the one first given.
                dialog.setPositiveButton("Riprova", view -> launchComandaWorker(getMContext(), operation, ristampa, listaStampate));
                dialog.setNegativeButton("Continua", view -> {
                    // Continuing marks the rows as printed even though some failed, as the dialog
                    // text warns.
                    if (dbHandler.updateStampatoComandaByTavoloAndSala(thisTavolo.getId(), thisSala.getId(), thisTavolo.getCurrentConto().getConto(), thisTavolo.getId() != 0 && thisTavolo.getIdSala() != 0 && configuration.getStampaComandaTurni())) {
                        updateMovimentiAfterInsert();
                        reloadTastiFunzioni();
                    }

                    handler.onClick(view);
                });
                dialog.show();
            }
        };

        ItemStampaComanda itemStampaComanda = new ItemStampaComanda(cassiere, thisTavolo, thisSala, thisTavolo.getCurrentConto().getConto(), MovTypeConto.ALL, selectedOrdineWydelivery, iStpComanda, ristampa, listaStampate);

        new PrintComandaWorker(mContext, itemStampaComanda).execute();
    }

    private void launchComandaWorker(final Context mContext, final OperationTavolo operation, final boolean ristampa) {
        // An empty list is passed on to the worker as the list of printed rows.
        launchComandaWorker(mContext, operation, ristampa, new ArrayList<>());
    }

    private void launchStampaContantiDemoScontrino80mm(ItemStampaFiscale fiscaleResult, CustomProgressDialog dialog) {
        new StampaDemoScontrinoTermica80mm(this,
                dialog,
                fiscaleResult,
                thisTavolo,
                thisSala,
                new IStampaScontrinoResult() {
                    // The receipt is marked printed and saved before the sale is completed, so
                    // completion sees the printed flag.
                    @Override
                    public void Success(ItemStampaFiscale result, int printerNumber) {
                        result.getVenban().setFiscaleStampato(true);
                        dbHandler.updateVenbanById(result.getVenban());
                        completeVenban(result.getVenban(), OperationTavolo.GENERIC_PAYMENT, 0d, false, VenTypeAcconto.NOTHING);
                    }

                    // A failed print leaves the sale open. Refund mode is cleared, the register is
                    // flagged as off and product entry is unlocked again.
                    @Override
                    public void OnError(ItemStampaFiscale result, ReplyPacketData data) {
                        unsetRefund();
                        cassaSpenta = true;
                        checkStatusCassa();
                        lockProdotti = false;
                        // The total is recomputed here only when no bill dialog is open and
                        // receipt blocking is configured.
                        if ((contoDialog == null || !contoDialog.isShowing()) && configuration.isBloccaScontrino()) {
                            new TotalWorker(TavoloActivity.this, false, false, true).execute();
                        }
                        // Only these three statuses show a message. Any other status fails without
                        // one.
                        switch (data.getStatus()) {
                            case -14:
                                MessageController.generateMessage(TavoloActivity.this,
                                        cassiere,
                                        DialogType.WARNING,
                                        "Carta esaurita o cover della stampante aperta.", view1 -> barcodeRequestFocus());
                                break;
                            case -3:
                                MessageController.generateMessage(TavoloActivity.this,
                                        cassiere,
                                        DialogType.ERROR,
                                        "Verificare lo stato della stampante e riprovare.", view1 -> barcodeRequestFocus());
                                break;
                            case -2:
                                MessageController.generateMessage(TavoloActivity.this,
                                        cassiere,
                                        DialogType.ERROR,
                                        "Si è verificato un errore. Riprovare.", view1 -> barcodeRequestFocus());
                                break;
                        }
                    }

                    // The sale is kept but flagged as not printed. On a failed reply, completion
                    // waits until the printer error message is closed. Otherwise it completes at
                    // once.
                    @Override
                    public void OnErrorAndSave(ItemStampaFiscale result, ReplyPacketData data, int printerNumber) {
                        result.getVenban().setFiscaleStampato(false);
                        if (!data.isSuccess()) {
                            cassaSpenta = true;
                            checkStatusCassa();
                            MessageController.showPrinterError(data, TavoloActivity.this, view -> completeVenban(result.getVenban(), OperationTavolo.GENERIC_PAYMENT, 0d, false, VenTypeAcconto.NOTHING));
                        } else {
                            completeVenban(result.getVenban(), OperationTavolo.GENERIC_PAYMENT, 0d, false, VenTypeAcconto.NOTHING);
                        }
                    }

                    @Override
                    public void NeedClousureFiscal(ItemStampaFiscale result) {

                    }
                }).execute();
    }

    private void launchStampaScontrinoSingolo(ItemStampaFiscale resultStampa, CustomProgressDialog dialog) {
        // Uses the same result callback returned by getStampaScontrinoResult, together with the
        // current cash drawer dialog.
        new StampaScontrinoFiscalPrinter(TavoloActivity.this, dialog, progressDialogCassetto, resultStampa, iStampaScontrinoResult).execute();
    }

    /**
     * No drawer configuration means no drawer. Tables that are not takeaway or delivery always use
     * it. A takeaway or delivery table with no selected order also uses it when the configuration
     * enables takeaway. Otherwise the drawer is used only when an order is selected and either its
     * delivery type is 1 or WyDelivery is enabled.
     */
    @Override
    public boolean useDrawer() {
        if (drawerConfiguration != null) {
            if (thisTavolo.isTipoAspDom() &&
                    (selectedOrdineWydelivery != null || !drawerConfiguration.isUseAsporto())) {
                if ((selectedOrdineWydelivery != null && (selectedOrdineWydelivery.getTipoConsegna() == 1 || drawerConfiguration.isUseWyDelivery())))
                    return true;
                else return false;
            }
            return true;
        } else
            return false;
    }

    @Override
    public void updateTotaleInsertedCassetto(double importoInserito) {
        if (progressDialogCassetto != null)
            progressDialogCassetto.setImportInserted(importoInserito);
    }

    /**
     * Saves a management movement for the table and then always hands over to completeVenban, even
     * when no sale record was written. Returns false only when the sale insert fails, and
     * completeVenban is skipped in that case.
     */
    @Override
    public boolean saveMovimentoGestionale(double importo, double totale, long idMovimento, String descrizioneMovimento, boolean in_conto, VenTypeAcconto typeAcconto) {
        TreeNode<MovimentoRisto> movimentiConto = new TreeNode<>();
        Fidelity fidelity = getFidelity();
        String fidelityCode = "";
        if (fidelity != null)
            fidelityCode = fidelity.getFidelityCard();
        // FORCE builds the advance rows only when totale is positive. CLOSED and NOTHING reload
        // the table's rows for the chosen conto side and replace the caller's totale with a
        // recomputed one. Any other type zeroes totale and leaves the rows empty.
        switch (typeAcconto) {
            case FORCE:
                if (totale > 0d)
                    movimentiConto = WycashController.createAcconto(this, configuration, getIdListino(), getCassiere().getId(), thisTavolo, thisSala, totale, fidelityCode);
                break;
            case CLOSED:
            case NOTHING:
                movimentiConto = dbHandler.getMovimentBy(thisTavolo, in_conto ? MovTypeConto.INCONTO : MovTypeConto.NONINCONTO);
                totale = getTotale(in_conto ? MovTypeConto.INCONTO : MovTypeConto.NONINCONTO, false);
                break;
            default:
                totale = 0d;
                break;
        }
        // The sign of importo is dropped, so a negative amount reaches completeVenban as its
        // absolute value.
        double imp = Math.abs(importo);
        double qty = 0d, prezzoScontato = 0d;
        // qty counts only sale rows and "RE" rows, while prezzoScontato sums every row. For
        // example, a sale row of 2 × 5.00 plus a row of neither kind of 1 × -1.00 gives qty 2 and
        // prezzoScontato 9.00.
        for (MovimentoRisto row : movimentiConto.toValueList()) {
            if (row.isRowVendita() || row.getTipo().equalsIgnoreCase("RE")) {
                qty += row.getQty();
            }
            prezzoScontato += row.getPrezzoScontato() * row.getQty();
        }
        // an 8-character description is stored as empty
        Venban venban = new Venban(0, 0, 0, 10, 0d, 0d, 0d, 0d, 0d, 0d, 0d, 0d, 0d, totale, this.cassiere.getId(), DateController.internToday(), fidelityCode, DateController.internToday(),
                DateController.internToday(), qty, totale, thisTavolo.getCurrentConto().getConto(), 1, Venban.TIPO_MOVIMENTO_GESTIONALE,
                descrizioneMovimento.length() != 8 ? descrizioneMovimento.toUpperCase(Locale.getDefault()) : "", prezzoScontato, 0, idMovimento, thisTavolo.getId(), thisSala.getId(), 0, "",
                0, 0d, selectedOrdineWydelivery != null ? selectedOrdineWydelivery.getId() : 0L, new ArrayList<>(), false, thisTavolo.getType(), fidelity != null ? fidelity.getId() : 0L);
        // A sale record is written only when there are rows. With no rows, venban becomes null and
        // completeVenban receives null.
        if (!movimentiConto.isEmpty()) {
            long idVenban = dbHandler.newVenban(venban);
            // Set as soon as the insert is attempted, before its result is checked.
            reloadTotale = true;
            if (idVenban != -1) {
                // The new id is stored on the object and written back, then passed along with the
                // rows to getVenbanRow.
                venban.setId(idVenban);
                dbHandler.updateVenbanById(venban);
                WycashController.getVenbanRow(this, thisTavolo, idVenban, movimentiConto);
            } else {
                return false;
            }
        } else {
            venban = null;
        }

        completeVenban(venban, OperationTavolo.MOVGESTIONALE, imp, in_conto, typeAcconto);
        return true;
    }

    @Override
    public IStampaMovimentoGestionale getStampaMovimentoGestionale(final ModelPrinter modelPrinter, final double totale, final VenTypeAcconto typeAcconto) {
        return new IStampaMovimentoGestionale() {
            @Override
            public void completeOperation(double importo, long idMovimento, String descrizioneMovimento, boolean in_conto, DialogFragmentCustom dialogFragmentCustom) {
                if (!saveMovimentoGestionale(importo, totale, idMovimento, descrizioneMovimento, in_conto, typeAcconto))
                    MessageController.generateMessage((dialogFragmentCustom == null ? TavoloActivity.this : dialogFragmentCustom.getContext()), cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare durante il salvataggio del movimento", view -> barcodeRequestFocus());
                if (dialogFragmentCustom != null)
                    dialogFragmentCustom.dismiss();
            }

            @Override
            public void ErrorOperation(ReplyPacketData data) {
                MessageController.showPrinterError(data, TavoloActivity.this, null);
            }
        };
    }

    @Override
    public IStampaScontrinoResult getStampaScontrinoResult(ModelPrinter modelPrinter) {
        return iStampaScontrinoResult;
    }

    @Override
    public void setFidelity(Fidelity fidelity) {
        this.fidelityCard = fidelity;
    }

    @Override
    public void updateTurno(int nTurno) {
        this.nTurno = nTurno;
    }

    /**
     * The application-wide price list is updated on every call. Local state, the reloaded category
     * and the label change only when the id actually differs.
     */
    @Override
    public void updateListino(int idListino) {
        WycashApplication.updateListino(idListino);
        if (this.idListino != idListino) {
            this.idListino = idListino;
            if (lastCatLoaded != null) {
                // The last category is reloaded so its products show prices from the new list.
                updateLastCategory(lastCatLoaded);
            }
            Listino listino = dbHandler.getListinoById(idListino);
            if (txtListino != null && listino != null) {
                txtListino.setText(listino.getDescrizione());
                // The label is highlighted whenever the active list differs from the base list. If
                // the list is not found, the label keeps its previous text.
                txtListino.setTextColor(getResources().getColor(idListino != idBaseListino ? R.color.frInfoListinoDifferent : R.color.frInfoListino));
                txtListino.setBackgroundColor(getResources().getColor(idListino != idBaseListino ? R.color.bgInfoListinoDifferent : R.color.transparent));
            }
        }
    }

    @Override
    public Fidelity getFidelity() {
        return this.fidelityCard;
    }

    @Override
    public Cassiere getCassiere() {
        return cassiere;
    }

    @Override
    public int getNturno() {
        return nTurno;
    }

    @Override
    public int getIdListino() {
        return idListino;
    }

    @Override
    public OrdineWydelivery getOrdineWyDelivery() {
        return selectedOrdineWydelivery;
    }

    @Override
    public ProgressDialogCassetto getDialogCassetto() {
        return progressDialogCassetto;
    }

    @Override
    public boolean isDialogCassettoShowing() {
        return progressDialogCassetto != null && progressDialogCassetto.isShowing();
    }

    @Override
    public ActivationObject getActivation() {
        return ao;
    }

    @Override
    public void updateDialogCassetto(ProgressDialogCassetto progressDialogCassetto) {
        this.progressDialogCassetto = progressDialogCassetto;
    }

    @Override
    public PayedCardBasic getCardBasicInserted() {
        return cardBasicInserted;
    }

    @Override
    public void addCardBasic(PayedCardBasic card) {
        cardBasicInserted = card;
    }

    @Override
    public boolean isStampatoGlory() {
        return this.gloryCheckStampato;
    }

    @Override
    public void setGloryStampato(boolean stampato) {
        this.gloryCheckStampato = stampato;
    }

    @Override
    public void updateTotaleVendita(double totale) {
        this.totalVendita = totale;
    }

    @Override
    public void aggiungiOrdineWyDeliveryInVendita(OrdineWydelivery selectedOrdineWydelivery, boolean in_conto) {
        this.selectedOrdineWydelivery = selectedOrdineWydelivery;
        MainLogger.getInstance(this).writeLog(cassiere, "TRASFERIMENTO IN VENDITA DELL'ORDINE DELIVERY #" + this.selectedOrdineWydelivery.getId());
        int idListinoPlatform = configuration.getIdListinoPiattaforme();
        List<OrdineBodyWydelivery> prodottiDelivery = selectedOrdineWydelivery.getProdotti();
        for (OrdineBodyWydelivery pd : prodottiDelivery) {
            long id_prod = pd.getIdProdotto();
            // Products missing from the local database are only logged and skipped, so the sale
            // can end up with fewer lines than the order.
            Prodotto prodotto = dbHandler.getProduct(new GetById(id_prod));
            if (prodotto != null) {
                MainLogger.getInstance(this).writeLog(cassiere, "TRASFERIMENTO IN VENDITA DEL PRODOTTO " + id_prod + " - " + pd.getDescrizioneProdotto());
                // Each line keeps the order's own price list and unit price. Its total is quantity
                // times price, rounded to two decimals; for example, qty 2 at 4.50 stores 9.00.
                MovimentoRisto movimentoRisto = new MovimentoRisto(prodotto.getId(), prodotto.getIdIva(), pd.getIdListino(), cassiere.getId(), 0, 0, 0, thisTavolo.getId(), thisSala.getId(), "P", prodotto.getDescrizione(), dbHandler.getBarcodeByProductId(prodotto.getId()), 0, pd.getQty(), pd.getPrezzoSingolo(), pd.getPrezzoSingolo(), Precision.round(pd.getQty() * pd.getPrezzoSingolo(), 2, BigDecimal.ROUND_HALF_UP),
                        DateController.internToday(), DateController.internToday(),
                        "", 1, nTurno, 1, "", 0, "", 0, 0, 0);
                long idSavedMov = dbHandler.newMovimentoRisto(movimentoRisto);
                // Option rows are written only when the parent row was saved. They use the
                // parent's shift, not the current nTurno.
                if (!pd.getVarianti().isEmpty()) {
                    if (idSavedMov != -1) {
                        List<OrdineVarianteWydelivery> varianti = pd.getVarianti();
                        for (OrdineVarianteWydelivery variante : varianti) {
                            MovimentoRisto varianteR = new MovimentoRisto(movimentoRisto.getIdProdotto(), movimentoRisto.getIdIva(), pd.getIdListino(), cassiere.getId(), 0, movimentoRisto.getId(), 0, thisTavolo.getId(), thisSala.getId(), "V", variante.getDescrizioneVarianteLessOrPlus(), "", 0, variante.getQty(), Precision.round(variante.getPrezzoSingolo(), 2, BigDecimal.ROUND_HALF_UP), Precision.round(variante.getPrezzoSingolo(), 2, BigDecimal.ROUND_HALF_UP), Precision.round(variante.getQty() * variante.getPrezzoSingolo(), 2, BigDecimal.ROUND_HALF_UP),
                                    DateController.internToday(), DateController.internToday(),
                                    "", 1, movimentoRisto.getnTurno(), 1, "", 0, "", 0, 0, 0);
                            dbHandler.newMovimentoRisto(varianteR);
                        }
                    }
                }
                // Runs once per saved product, so the list refreshes after every line.
                updateMovimentiAfterInsert();
            } else {
                MainLogger.getInstance(this).writeLog(cassiere, "TRASFERIMENTO IN VENDITA - PRODOTTO NON TROVATO " + id_prod + " - " + pd.getDescrizioneProdotto());
            }
        }
        if (selectedOrdineWydelivery.getImportoConsegna() != 0d) {
            MainLogger.getInstance(this).writeLog(cassiere, "TRASFERIMENTO IN VENDITA SPESE DI CONSEGNA " + selectedOrdineWydelivery.getImportoConsegna());
            // The delivery fee uses product id 0 and quantity 1, the platform price list, and the
            // VAT id copied from the latest row saved for this table.
            MovimentoRisto movimentoRisto = new MovimentoRisto(0, dbHandler.getLastIdIvaFromMovimentiRisto(thisTavolo.getId(), thisSala.getId()), idListinoPlatform, cassiere.getId(), 0, 0, 0, thisTavolo.getId(), thisSala.getId(), "P", "CONSEGNA A DOMICILIO", "", 0, 1, selectedOrdineWydelivery.getImportoConsegna(), selectedOrdineWydelivery.getImportoConsegna(), Precision.round(selectedOrdineWydelivery.getImportoConsegna(), 2, BigDecimal.ROUND_HALF_UP),
                    DateController.internToday(), DateController.internToday(),
                    "", 1, nTurno, 1, "", 0, "", 0, 0, 0);
            if (dbHandler.newMovimentoRisto(movimentoRisto) != -1) {
                updateMovimentiAfterInsert();
            }
        }

        // The service discount is added only when both the amount and the percentage are non-zero.
        // It is written as a single negative row under the platform price list.
        if (selectedOrdineWydelivery.getImportoScontoServizio() != 0d && selectedOrdineWydelivery.getScontoPercentualeServizio() != 0) {
            MainLogger.getInstance(this).writeLog(cassiere, "TRASFERIMENTO IN VENDITA SCONTO " + selectedOrdineWydelivery.getScontoPercentualeServizio() + " % DI EURO " + selectedOrdineWydelivery.getImportoScontoServizio());
            MovimentoRisto movimentoRisto = new MovimentoRisto(-1, dbHandler.getLastIdIvaFromMovimentiRisto(thisTavolo.getId(), thisSala.getId()), idListinoPlatform, cassiere.getId(), 1, 0, 0, thisTavolo.getId(), thisSala.getId(), "SC", "SCONTO " + selectedOrdineWydelivery.getScontoPercentualeServizio() + " %", "", 0, 1, -selectedOrdineWydelivery.getImportoScontoServizio(), -selectedOrdineWydelivery.getImportoScontoServizio(), -selectedOrdineWydelivery.getImportoScontoServizio(),
                    DateController.internToday(), DateController.internToday(),
                    "", 1, nTurno, 1, "", 0, "", 0, 0, 0);
            if (dbHandler.newMovimentoRisto(movimentoRisto) != -1) {
                updateMovimentiAfterInsert();
            }
        }

        // The coupon discount needs a non-zero amount and a non-empty code. The code itself
        // becomes the row description.
        if (selectedOrdineWydelivery.getImportoScontoCoupon() != 0d && !selectedOrdineWydelivery.getCodiceCoupon().isEmpty()) {
            MainLogger.getInstance(this).writeLog(cassiere, "TRASFERIMENTO IN VENDITA SCONTO COUPON " + selectedOrdineWydelivery.getCodiceCoupon() + " DI EURO " + selectedOrdineWydelivery.getImportoScontoCoupon());
            MovimentoRisto movimentoRisto = new MovimentoRisto(-1, dbHandler.getLastIdIvaFromMovimentiRisto(thisTavolo.getId(), thisSala.getId()), idListinoPlatform, cassiere.getId(), 1, 0, 0, thisTavolo.getId(), thisSala.getId(), "SC", selectedOrdineWydelivery.getCodiceCoupon(), "", 0, 1, -selectedOrdineWydelivery.getImportoScontoCoupon(), -selectedOrdineWydelivery.getImportoScontoCoupon(), -selectedOrdineWydelivery.getImportoScontoCoupon(),
                    DateController.internToday(), DateController.internToday(),
                    "", 1, nTurno, 1, "", 0, "", 0, 0, 0);
            if (dbHandler.newMovimentoRisto(movimentoRisto) != -1) {
                updateMovimentiAfterInsert();
            }
        }
        if (in_conto) {
            // Every row of the table is moved into the conto, not only the rows added from this
            // order. They are read from the DB: the adapter is reloaded on a background thread.
            for (MovimentoRisto mov : dbHandler.getMovimentBy(thisTavolo).toValueList()) {
                mov.setInConto(1);
                dbHandler.updateInContoMovimentoRistoBy(mov);
            }
            subtotalChoice(true);
        }
    }

    public void addMovimento(MovimentoRisto ms) {
        // Movements with turn 0, or tables with more than one turn, force a full reload from the
        // database; only the single-turn case appends the row to the adapter in place.
        if (ms.getnTurno() == 0 || dbHandler.getTurniByTavoloAndSala(thisTavolo, false).size() > 1)
            updateMovimentiAfterInsert(ms);
        else {
            rowCustomAdapter.add(ms);
            resetDigits();
            // After every insert the entry defaults go back to quantity 1 and price 0.
            qty = 1;
            price = 0;
            listview.scrollToPosition(rowCustomAdapter.findItemPos(ms));
            // reloadTotale is a one-shot flag: it forces one full recompute of the total and is
            // then cleared, otherwise only the new movement is added to the total.
            if (reloadTotale) {
                updateTotalImport();
                reloadTotale = false;
            } else
                updateTotalImport(ms);
            writeOnDisplay(rowCustomAdapter.getTree(), ms, getTotaleBanco(), 0);
        }
    }

    @Override
    public void updateMovimentiAfterInsert(MovimentoRisto ms) {
        updateMovimentiAfterInsert();
        if (ms != null)
            writeOnDisplayMovimento(ms);
        // The position lookup, scroll and display write run 200 ms after the reload above; a
        // negative position means the row was not found, so nothing is scrolled or selected.
        listview.postDelayed(() -> {
            int pos = rowCustomAdapter.findItemPos(ms);
            writeOnDisplay(rowCustomAdapter.getTree(), ms, getTotaleBanco(), 0);
            if (pos >= 0) {
                listview.scrollToPosition(pos);
                rowCustomAdapter.setSelection(pos);
            }
        }, 200);
    }

    public void updateMovimentiAfterInsert() {
        updateMovimentiAfterInsert(true);
    }

    @Override
    public void updateMovimentiAfterInsert(boolean checkproblem) {
        updateListaAdapter(false);
        // With checkproblem false the typed digits are kept, but quantity, price and total are
        // still reset.
        if (checkproblem)
            resetDigits();
        qty = 1;
        price = 0;
        updateTotalImport();
    }

    @Override
    public double aggiungiArrotondamento(double importoConto, boolean isCash) {
        double newTotale = Precision.arrotondamentoDL70(importoConto);
        double diff = 0;
        double result = 0;
        boolean modif = false;

        // If the rounding changes 10.02 to 10.00, diff is -0.02, an "SC" movement of -0.02 is
        // stored and 0.02 is returned. A rise gives a positive "MG" movement. The returned value
        // is not negative in either branch.
        if (newTotale < importoConto) {
            diff = -Utils.substract(importoConto, newTotale);
            result = -diff;
            modif = true;
        } else if (newTotale > importoConto) {
            diff = Utils.substract(newTotale, importoConto);
            diff = Math.abs(diff);
            result = diff;
            modif = true;
        }

        MovimentoRisto msr = null;
        if (diff != 0) { // inserisci un nuovo movimento di arrotondamento
            msr = new MovimentoRisto(-1, dbHandler.getLastIdIvaFromMovimentiRisto(thisTavolo.getId(), thisSala.getId(), isCash), idListino, cassiere.getId(), 1, 0, isCash ? 1 : 0, thisTavolo.getId(), thisSala.getId(), diff > 0 ? "MG" : "SC", "ARROT. DL 50-2017", "", 0, 1, diff, diff, diff, DateController.internToday(), DateController.internToday(), "", thisTavolo.getCurrentConto().getConto(), nTurno, 1, "", 0, "", 0, 0, 0);
        }

        // When rounding leaves the amount unchanged, nothing is stored and 0 is returned.
        if (modif && msr != null) {
            dbHandler.newMovimentoRisto(msr);
            // Reloads without clearing the digits the cashier has typed.
            updateMovimentiAfterInsert(false);
        }

        return result;
    }

    private void checkCardBasicAndCloseWithMov(long value, OperationTavolo type) {
        if (type.equals(OperationTavolo.MOVGESTIONALE))
            checkMovGestDrawer(value);
        else
            checkCardBasicAndClose(value, type);
    }

    private void checkCardBasicAndClose(long value, OperationTavolo type) {
        // Closing is skipped while the conto dialog is open and still incomplete.
        if (contoDialog == null || !contoDialog.isShowing() || !contoDialog.isNotComplete()) {
            boolean closeApp;
            switch (type) {
                case SUBTOTAL:
                case CONTANTI:
                case CARTE:
                case DIVISIONECONTO:
                case FATTURA:
                    closeApp = configuration.isLogoffScontrino();
                    break;
                case MOVGESTIONALE:
                    closeApp = configuration.isLogoffMovGestionale();
                    break;
                default:
                    closeApp = false;
            }
            // With a card inserted, closing goes through completeReleasePayCard, which also
            // receives the amount.
            if (cardBasicInserted != null)
                completeReleasePayCard(closeApp, value);
            else
                closeTavolo(closeApp);
        }
    }

    private void checkForcedAcconto(OperationTavolo type) {
        boolean closeApp;
        // Same logoff mapping as in checkCardBasicAndClose, but without the conto dialog check and
        // without card release.
        switch (type) {
            case SUBTOTAL:
            case CONTANTI:
            case CARTE:
            case DIVISIONECONTO:
            case FATTURA:
                closeApp = configuration.isLogoffScontrino();
                break;
            case MOVGESTIONALE:
                closeApp = configuration.isLogoffMovGestionale();
                break;
            default:
                closeApp = false;
        }
        closeTavoloForce(closeApp);
    }

    private void ereaseMovimentiAndReloadData(Context context, Venban paymentToDelete, boolean updateListato, boolean isWorking) {
        // On failure the given payment record is deleted and an error is shown; barcode focus
        // returns when the message is dismissed.
        if (dbHandler.ereaseMovimentiRistoFromTavoloAndSala(thisTavolo.getId(), thisSala.getId(), thisTavolo.getCurrentConto().getConto(), isWorking)) {
            updateAllProductsScorte();
            if (updateListato)
                updateMovimentiAfterInsert();
            writeOnDisplay(rowCustomAdapter.getTree());
        } else {
            dbHandler.deleteVenbanBy(paymentToDelete);
            MessageController.generateMessage(context, cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", dialog -> {
                barcodeRequestFocus();
            });
        }
    }

    void closeTavolo(boolean closeApp) {
        // PULISCO IL DISPLAY se è Pagamico
        if (drawerConfiguration instanceof PagamicoConfiguration)
            new LaunchClearDisplayWorker(this, (PagamicoConfiguration) drawerConfiguration).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // SE IL CONTODIALOG È APERTO AGGIORNO LA LISTA
        if (contoDialog != null && contoDialog.isShowing()) {
            // While the conto dialog is open the table is not reset; only its copy of the
            // movements is refreshed.
            copyOfMovimentiRisto = dbHandler.getMovimentBy(thisTavolo);
            // An incomplete conto keeps its lists as they are and leaves the payments dialog open.
            if (!contoDialog.isNotComplete()) {
                contoDialog.updateLists();
                if (paymentsDialog != null && paymentsDialog.isShowing())
                    paymentsDialog.dismiss();
            }
        } else {
            checkListinoPianificazione(false);
            updateAllProductsScorte();
            // RIPULISCO LE VARIABILI ASSOCIATE AL PAGAMENTO
            selectedOrdineWydelivery = null;
            electronicPaymentsPaid.clear();
            // AZZERO IL CONTO
            dbHandler.resetConto(thisTavolo.getCurrentConto().getConto(), thisTavolo.getId());
            // The description is reset only when no movements are left; joined tables reset both
            // the destination and the source.
            if (!dbHandler.containMovimentiTavolo(thisTavolo.getId()))
                if (thisTavolo.getIdUnitoDestinatario() != 0) {
                    dbHandler.resetDescTavolo(thisTavolo.getIdUnitoDestinatario());
                    dbHandler.resetDescTavolo(thisTavolo.getIdUnitoSorgente());
                } else
                    dbHandler.resetDescTavolo(thisTavolo);
            updateDescConto();
            if (closeApp) {
                // A takeaway or delivery table with no movements left is deleted before leaving.
                if (thisTavolo.isTipoAspDom() && !dbHandler.containMovimentiTavolo(thisTavolo))
                    dbHandler.deleteAsporto(thisTavolo.getId());
                if (paymentsDialog != null && paymentsDialog.isShowing())
                    paymentsDialog.dismiss();
                goToLogIn(true);
            } else {
                if (paymentsDialog != null && paymentsDialog.isShowing())
                    paymentsDialog.dismiss();
                // Table id 0 that is not takeaway or delivery returns to the counter only when an
                // acconto exists; otherwise the screen stays.
                if (thisTavolo.getId() == 0 && !thisTavolo.isTipoAspDom()) {
                    if (getAcconto() != null)
                        goToBanco();
                } else {
                    if (thisTavolo.isTipoAspDom() && !dbHandler.containMovimentiTavolo(thisTavolo))
                        dbHandler.deleteAsporto(thisTavolo.getId());
                    goToGestioneSale();
                }
            }
        }
    }

    /**
     * Unlike closeTavolo, this does not reset the conto, the payment state or the table
     * description.
     */
    void closeTavoloForce(boolean closeApp) {
        // PULISCO IL DISPLAY se è Pagamico
        if (drawerConfiguration instanceof PagamicoConfiguration)
            new LaunchClearDisplayWorker(this, (PagamicoConfiguration) drawerConfiguration).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        if (closeApp) {
            if (paymentsDialog != null && paymentsDialog.isShowing())
                paymentsDialog.dismiss();
            goToLogIn(true);
        } else {
            if (paymentsDialog != null && paymentsDialog.isShowing())
                paymentsDialog.dismiss();
            if (thisTavolo.isTipoAspDom())
                goToGestioneSale();
            else
                goToBanco();
        }
    }

    public void resetDigits() {
        // In return mode the display keeps the return label instead of being emptied.
        if (reso)
            digits.setText(R.string.resoUpper);
        else
            digits.setText("");
        calculatorView.clearDigits();
    }

    @Override
    public void onPause() {
        if (ServiceCommunication.getIstance() != null)
            ServiceCommunication.getIstance().disconnectService();
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls return it rather than the one that
        // started the activity.
        setIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        barcodeRequestFocus();
    }

    /**
     * Method that handler EventBus invoked method
     * @param event RefreshUIEvent
     * */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshUIEvent event){
        // Every handled action ends by returning focus to the barcode field, so scanning can go on
        // after dialogs and popups.
        try {
            JSONObject json = new JSONObject(event.getMessage());
            switch(json.getInt("Action")){
                case Parameters.ACTION_EVENT_BUS_ERROR_ON_SERVICE:
                    updateStatoErrorShow();
                    break;
                case Parameters.ACTION_EVENT_BUS_NOTIFY_WYDELIVERY:
                    // optionMenu must already be inflated for this item to be found.
                    if(cassiere.getFlagGestioneOrdiniWydelivery())
                        optionMenu.findItem(R.id.item_delivery_notification).setVisible(true);
                    barcodeRequestFocus();
                    break;
                case Parameters.ACTION_EVENT_BUS_POWER_SUPPLY_NOT_CHARGH:
                    // Repeated power-supply events do not stack dialogs while one is already
                    // showing.
                    if(customPowerSupplyDialog != null && customPowerSupplyDialog.isShowing())
                        break;
                    //visualizza un alert su mancanza alimentazione
                    customPowerSupplyDialog = new CustomDialog(this);
                    customPowerSupplyDialog.setTitle("Attenzione");
                    customPowerSupplyDialog.setSubtitle(R.string.powerSupplyError);
                    customPowerSupplyDialog.setType(DialogType.WARNING);
                    customPowerSupplyDialog.showCloseFrontButton(true);
                    customPowerSupplyDialog.setOnDismissListener(dlg -> barcodeRequestFocus());
                    customPowerSupplyDialog.show();
                    break;
                case Parameters.ACTION_EVENT_BUS_TOBBACO_UPDATE:
                {
                    if (json.has("Data")) {
                        String nomeFile = json.getJSONObject("Data").getString("Value");
                        String ultimoAggiornamento = (String) Utils.LoadPreferences("AUTOMATIC_TABACCHI_UPDATES", this, "string");
                        MainLogger.getInstance(this).writeLog("TABACCO LAST UPDATE DATE : " + ultimoAggiornamento);
                        //propone l'aggiornamento una sola volta al giorno
                        if ((ultimoAggiornamento == null || !ultimoAggiornamento.equalsIgnoreCase(DateController.internTodayDate())) && !aggTabacchiOpen) {
                            aggTabacchiOpen = true;
                            ConfirmDialog confirmDialog = new ConfirmDialog(this);
                            confirmDialog.setTitle("Aggiornamento tariffario Tabacchi");
                            confirmDialog.setSubtitle("Disponibile aggiornamento tariffario Tabacchi del " + DateController.getInstance(this).todayCurrentPatternData() + ". Aggiornare ?");
                            confirmDialog.setPositiveButton("Si,effettua aggiornamento", v -> {
                                MainLogger.getInstance(this).writeLog(cassiere, "AGGIORNAMENTO TABACCO ACCETTATO ");
                                // The path is plain string concatenation, so the separator must
                                // already be part of the main dir or of the file name.
                                File file = new File(fileManagerController.getMainDir() + nomeFile);
                                ImportaTariffarioTabacchiDialog importaDialog = new ImportaTariffarioTabacchiDialog(this, file, cassiere);
                                importaDialog.setOnDismissListener(dlg -> {
                                    aggTabacchiOpen = false;
                                    barcodeRequestFocus();
                                });
                                importaDialog.show();
                            });
                            confirmDialog.setNegativeButton("Posponi", v -> {
                                aggTabacchiOpen = false;
                                MainLogger.getInstance(this).writeLog(cassiere, "AGGIORNAMENTO TABACCO POSTICIPATA");
                            });
                            confirmDialog.show();
                        }
                    }
                    barcodeRequestFocus();
                    break;
                }
                case Parameters.ACTION_EVENT_BUS_GLORY_DEPOSIT_MONITOR:
                {
                    if (json.has("Data")) {
                        JSONObject jCon = json.getJSONObject("Data");
                        int tipoDenominazione = jCon.getInt("DeviceId");
                        if(drawerConfiguration instanceof GloryConfiguration) {
                            // Totals are ignored while the cash dialog is closed or is already
                            // showing an error.
                            if (progressDialogCassetto != null && progressDialogCassetto.isShowing() && !progressDialogCassetto.isFindError()) {
                                double totale = 0;
                                for (Denomination d : CassettoController.jSonArrayToDenomination(jCon.getJSONArray("Denomination"))) {
                                    // Denomination values are in cents. E.g. 3 pieces of 500 add 3
                                    // × 5.00 = 15.00.
                                    totale += (d.getPiece() * (d.getValue() / 100.0));
                                }
                                totale = Precision.round(totale, 2, BigDecimal.ROUND_HALF_UP);
                                // Only DeviceId 1 counts as banknotes; every other id updates the
                                // coin total.
                                if (tipoDenominazione == 1)//banconote:1 monete:2
                                    progressDialogCassetto.updateTotaleBanconote(totale);
                                else
                                    progressDialogCassetto.updateTotaleMonete(totale);
                            }
                        }
                    }
                    barcodeRequestFocus();
                    break;
                }
                case Parameters.ACTION_EVENT_BUS_STATUS_COMPLETE_AMOUNT:
                {
                    // Case 8 sets both flags. Clearing gloryCheckStampato here means a repeated
                    // action 7 is ignored until case 8 arms it again.
                    if (json.has("Data") && operationChangeActive && gloryCheckStampato) {
                        gloryCheckStampato = false;
                        if (drawerConfiguration instanceof GloryConfiguration) {
                            if (progressDialogCassetto != null && progressDialogCassetto.isShowing()) {
                                // The amount still due on this sale is what is to pay minus what
                                // was already inserted, e.g. 20.00 to pay with 5.00 already in
                                // gives 15.00; the change is then everything inserted minus that,
                                // so 20.00 inserted gives 5.00.
                                totalVendita = Precision.round((progressDialogCassetto.getImportToPaid() - progressDialogCassetto.getImportInserted()), 2, BigDecimal.ROUND_HALF_UP);
                                double resto = Utils.substract(progressDialogCassetto.getTotalAmountInserted(), totalVendita);
                                progressDialogCassetto.setLastResto(resto);
                                double totaleInserito = Precision.round(progressDialogCassetto.getTotalAmountInserted(), 2, BigDecimal.ROUND_HALF_UP);
                                // Dialogs opened from the subtotal hand the result back to the
                                // payments dialog; the others complete the operation here.
                                if (!progressDialogCassetto.isOpentedFromSubTotale()) {
                                    switch (progressDialogCassetto.getOperation()) {
                                        case MOVGESTIONALE:
                                            clickMovimentiGestionaliComplete(totaleInserito);
                                            break;
                                        case GENERIC_PAYMENT:
                                            progressDialogCassetto.dismiss();
                                            new StampaScontrinoSingolo(this, totaleInserito).execute();
                                            checkCloseResto(resto, true, true, () -> {});
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    switch (progressDialogCassetto.getOperation()) {
                                        case MOVGESTIONALE:
                                            paymentsDialog.completeOperationMovGestionali(totaleInserito, totalVendita);
                                            break;
                                        case GENERIC_PAYMENT:
                                        {
                                            double totalAmountInserted = progressDialogCassetto.getTotalAmountInserted();
                                            //con resto da erogare si considera pagato solo il totale della vendita
                                            double importoContanti = Utils.substract(totalAmountInserted, totalVendita) > 0 && progressDialogCassetto.getImportInserted() != 0 ? totalVendita : totalAmountInserted;
                                            paymentsDialog.setContantiPaid(true);
                                            paymentsDialog.checkPricePagamentiMisti(Precision.round(importoContanti, 2, BigDecimal.ROUND_HALF_UP), false);
                                            break;
                                        }
                                        case FATTURA:
                                            paymentsDialog.SendInvoiceToPrint(progressDialogCassetto.getItemInvoicePrintable());
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                progressDialogCassetto.dismiss();
                            }
                        }
                    }
                    barcodeRequestFocus();
                    break;
                }
                case Parameters.ACTION_EVENT_BUS_START_CHANGE_AMOUNT:
                    if(progressDialogCassetto != null && progressDialogCassetto.isShowing() && !progressDialogCassetto.isFindError()) {
                        // Arms case 7 and marks a change operation, which case 10 then uses to
                        // expect the sale to be added to the inventory.
                        operationChangeActive = true;
                        gloryCheckStampato = true;
                        if(paymentsDialog != null && paymentsDialog.isShowing())
                            paymentsDialog.updateTotalAmountDepositGlory();
                        if (progressDialogCassetto != null && progressDialogCassetto.isShowing())
                            progressDialogCassetto.setBtOperation1Enable(true);
                    }
                    barcodeRequestFocus();
                    break;
                case Parameters.ACTION_EVENT_BUS_CANCEL_AMOUNT:
                {
                    // Ends the change operation, so a following ControlPane reading expects no
                    // inventory change.
                    operationChangeActive = false;
                    totalVendita = Precision.round((progressDialogCassetto.getImportToPaid() - progressDialogCassetto.getImportInserted()), 2, BigDecimal.ROUND_HALF_UP);
                    barcodeRequestFocus();
                    break;
                }
                case Parameters.ACTION_EVENT_BUS_INVENTORY_CHECK:
                {
                    if (json.has("Data")) {
                        JSONObject jCon = json.getJSONObject("Data");
                        if (jCon.getString("SegNo").equalsIgnoreCase("ControlPane")) {
                            double inventarioAttuale = Precision.round(jCon.getDouble("TotalInventory") / 100.0, 2, BigDecimal.ROUND_HALF_UP);
                            //confronta l'inventario prima e dopo la vendita e stampa le differenze
                            if (inventarioPrimaDellaVendita != -1 && totalVendita != 0) {
                                // With no change operation, the inventory must not have moved at
                                // all, so any rounded difference is printed as an inventory error.
                                if (!operationChangeActive) {
                                    if (inventarioPrimaDellaVendita != inventarioAttuale && Precision.round(inventarioPrimaDellaVendita - inventarioAttuale, 2, BigDecimal.ROUND_HALF_UP) != 0)
                                        new StampaErroreInventario(this, Precision.round(inventarioPrimaDellaVendita - inventarioAttuale, 2, BigDecimal.ROUND_HALF_UP), true).execute();
                                } else if (inventarioPrimaDellaVendita + totalVendita != inventarioAttuale) {
                                    if (Precision.round(inventarioPrimaDellaVendita + totalVendita - inventarioAttuale, 2, BigDecimal.ROUND_HALF_UP) != 0)
                                        new StampaErroreInventario(this, Precision.round(inventarioPrimaDellaVendita + totalVendita - inventarioAttuale, 2, BigDecimal.ROUND_HALF_UP), true).execute();
                                    inventarioPrimaDellaVendita = -1;
                                    if (customPopupWaitingResto != null && customPopupWaitingResto.isShowing())
                                        customPopupWaitingResto.dismiss();
                                }
                            }
                            // The snapshot, change flag and sale total are always cleared after a
                            // ControlPane reading, so the next sale starts from a fresh snapshot.
                            inventarioPrimaDellaVendita = -1;
                            operationChangeActive = false;
                            totalVendita = 0;
                        } else {
                            // Any other segment records the snapshot taken before the sale,
                            // converted from cents and rounded to two decimals.
                            inventarioPrimaDellaVendita = Precision.round(jCon.getDouble("TotalInventory") / 100.0, 2, BigDecimal.ROUND_HALF_UP);
                        }
                    }
                    barcodeRequestFocus();
                    break;
                }
                case Parameters.ACTION_EVENT_BUS_STATUS_RESETTING:
                    if(progressDialogCassetto != null && progressDialogCassetto.isShowing())
                        progressDialogCassetto.setTitle("Cassetto resseting...");
                    if(customPopupErrorGlory != null && customPopupErrorGlory.isShowing()) {
                        // Clicks on the error popup are disabled during the reset. Only the first
                        // line of its message is kept, followed by the reset notice.
                        customPopupErrorGlory.setonClickListenerLayout(null);
                        String msg = customPopupErrorGlory.getStrMessage();
                        msg = msg.substring(0, msg.indexOf("\n")) + "\nReset in corso";
                        customPopupErrorGlory.updateStrMessage(msg);
                    }
                    barcodeRequestFocus();
                    break;
                case Parameters.ACTION_EVENT_BUS_STATUS_IDLE:
                case Parameters.ACTION_EVENT_BUS_STATUS_WAITING_CHANGE:
                {
                    if(progressDialogCassetto != null && progressDialogCassetto.isShowing())
                        progressDialogCassetto.setTitle("Attendere inserimento contanti...");
                    if(customPopupErrorGlory != null && customPopupErrorGlory.isShowing())
                        customPopupErrorGlory.dismiss();
                    barcodeRequestFocus();
                    break;
                }
                case Parameters.ACTION_EVENT_BUS_WAITING_FOR_REMOVE:
                {
                    JSONObject jCon = json.optJSONObject("Data");
                    if(jCon !=null) {
                        int tipoDenominazione = jCon.getInt("DeviceId");
                        int positionDenominazione = jCon.getInt("DevicePositionId");
                        // Only DeviceId 1 at position 2 (banknotes) shows the change-removal
                        // popup.
                        if (tipoDenominazione == 1 && positionDenominazione == 2) {//banconote
                            if(operationChangeActive){
                                if(customPopupWaitingResto != null && customPopupWaitingResto.isShowing()){
                                    if(customPopupWaitingResto != null && customPopupWaitingResto.isShowing()){
                                        if(customPopupWaitingResto.getStrMessage().equalsIgnoreCase("Si prega di rimuovere il resto")){
                                            customPopupWaitingResto.setOnDismissListener(this::barcodeRequestFocus);
                                            customPopupWaitingResto = new CustomPopupWindow(this, "Resto in uscita..", "Si prega di rimuovere il resto in banconote.",0);
                                            // The popup leads back to room management only for a
                                            // table with a non-zero id or an asp/dom table, and
                                            // only when case 8 has not armed a pending check.
                                            if(thisTavolo.getId()!=0 || thisTavolo.isTipoAspDom()){
                                                if(!gloryCheckStampato)
                                                    customPopupWaitingResto.setOnDismissListener(this::goToGestioneSale);
                                            }
                                            customPopupWaitingResto.showAtLocation(getWindow().getDecorView().getRootView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 5, 50);
                                        }
                                    }
                                }
                                else {
                                    customPopupWaitingResto = new CustomPopupWindow(this, "Resto in uscita..", "Si prega di rimuovere il resto in banconote.",0);
                                    customPopupWaitingResto.setOnDismissListener(this::barcodeRequestFocus);
                                    if(thisTavolo.getId()!=0 || thisTavolo.isTipoAspDom()){
                                        if(!gloryCheckStampato)
                                            customPopupWaitingResto.setOnDismissListener(this::goToGestioneSale);
                                    }
                                    customPopupWaitingResto.showAtLocation(getWindow().getDecorView().getRootView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 5, 50);

                                }
                            }
                        }
                    }
                    barcodeRequestFocus();
                }
                break;
                case Parameters.ACTION_EVENT_BUS_BANCONOTE_REMOVED:
                {
                    JSONObject jCon = json.optJSONObject("Data");
                    if(jCon !=null) {
                        int tipoDenominazione = jCon.getInt("DeviceId");
                        int positionDenominazione = jCon.getInt("DevicePositionId");
                        if (tipoDenominazione == 1 && positionDenominazione == 2) {//banconote
                            if(customPopupWaitingResto != null && customPopupWaitingResto.isShowing()){
                                // Only the generic "remove the change" popup is closed here; the
                                // banknote-specific one stays until dismissed.
                                if(customPopupWaitingResto.getStrMessage().equalsIgnoreCase("Si prega di rimuovere il resto")){
                                    customPopupWaitingResto.dismiss();
                                }
                            }
                        }
                    }
                    barcodeRequestFocus();
                }
                break;
                // Actions not handled here are passed to the superclass.
                default:
                    super.onEvent(event);
                    barcodeRequestFocus();
                    break;
            }
        }catch(JSONException ex){
            // A malformed message is only logged; barcode focus is not restored on this path.
            DebugLogger.getInstance().writeException(ex);
        }
    }

    private void retryLastBillOrCreateNew() {
        try{
            String fidelityCode = dbHandler.retryLastFidelityCardByTavoloAndSala(thisTavolo.getId(), thisSala.getId(), thisTavolo.getCurrentConto().getConto());
            // The fidelity card is restored only when a non-blank code resolves to a card;
            // otherwise, or on any exception, the current card is left as it is.
            if(!fidelityCode.trim().isEmpty()){
                Fidelity fi = dbHandler.getFidelity(fidelityCode, 0);
                if(fi !=null){
                    fidelityCard = fi;
                }
            }
        }catch(Exception e){DebugLogger.getInstance().writeException(e);}
    }

    private void launchOperazioneScorte(boolean scarica, int idCategoriaProdotto, int sottoCategoria, int idProduct){
        OperazioneScorteWorker worker = new OperazioneScorteWorker(this, cassiere, scarica, idCategoriaProdotto, sottoCategoria, idProduct, (codErrore, message) -> {
            // On error the movements are refreshed only when the message is clicked; on success
            // both the movements and the product stock are refreshed right away.
            if(codErrore != 0){
                MessageController.generateMessage(this, cassiere, DialogType.ERROR, "Errore nella fase di salvataggio dei dati", v->{
                    updateMovimentiAfterInsert();
                });
            }else{
                MessageController.generateMessage(this, cassiere, DialogType.SUCCESS, "Salvataggio dei dati completato.", null);
                updateMovimentiAfterInsert();
                updateAllProductsScorte();
            }
        });
        worker.execute();
    }

    private void goToGestioneSale() {
        // finish() runs destroyTavolo, so the table is released once the next activity has been
        // started.
        startActivity(createIntent(GestioneSaleActivity.class, thisTavolo));
        finish();
    }

    private void goToBanco() {
        // Reopens this activity on the counter table. finish() releases the current table first.
        startActivity(createIntent(TavoloActivity.class, Tavolo.createBanco()));
        finish();
    }

    @Override
    public Intent createIntent(Class<?> activityClass, Tavolo tavolo) {
        // Clears the popup's dismiss listener before leaving, so closing it later cannot start
        // room management a second time.
        if(customPopupWaitingResto != null && customPopupWaitingResto.isShowing())
            customPopupWaitingResto.setOnDismissListener(null);
        return  super.createIntent(activityClass, tavolo);
    }

    private void goToLogIn(boolean chiudi) {
        // When a cashier with a password exists, login is opened and this activity always
        // finishes; otherwise it finishes only when chiudi is false, after the version is logged.
        if (dbHandler.checkOneCassiereWithPassword()) {
            startActivity(new Intent(this, LoginActivity.class));
            chiudi = false;
        } else if(!chiudi)
            MainLogger.getInstance(this).writeVersion(false);
        if (!chiudi)
            finish();
    }

    @Override
    public void finish(){
        // Runs before super.finish so every exit path releases the table and clears the per-table
        // state.
        destroyTavolo();
        super.finish();
    }

    private void destroyTavolo(){
        tavoloIsLoad = false;
        // Tables with id 0 skip the state check and mutex release.
        if (thisTavolo.getId() != 0) {
            dbHandler.checkStatoTavolo(thisTavolo);
            dbHandler.updateMutext(false, thisTavolo);
        }
        // PVF and GVF movements are deleted only when a card had been inserted.
        if(cardBasicInserted != null) {
            dbHandler.deleteMovimentoByTipo("PVF");
            dbHandler.deleteMovimentoByTipo("GVF");
        }
        // Movements for this table and room are marked as no longer in the bill, whatever the
        // table id.
        dbHandler.updateInContoMovimentiRistoByTavoloAndSala(thisTavolo, false);
        addCardBasic(null);
        selectedOrdineWydelivery = null;
        fidelityCard = null;
        quickActionMovimenti = null;
        functionQuickAction = null;
        contoDialog = null;
        lastCatLoaded = null;
        paymentsDialog = null;
        barcode = null;
        try {
            // Stops the price-list check thread if it is still running. Any failure here is logged
            // so the cleanup does not abort.
            if(threadCheckListino != null && threadCheckListino.isAlive())
                threadCheckListino.interrupt();
        }catch(Exception ex){
            DebugLogger.getInstance().writeException(ex);
        }
    }

    /**
     * Picks the price list for the current account of the table. While the account has no
     * movements, an active schedule takes over, or the base list when none is active. Once items
     * exist, the list changes only on forceDefault. It then returns to the last list used on that
     * account, or to the base list when none is recorded.
     */
    private void checkListinoPianificazione(boolean forceDefault) {
        // Takeaway and delivery tables look up schedules with -1 instead of the room id.
        pianificazioneActive = dbHandler.getPianificazioneCurrent(thisTavolo.isTipoAspDom() ? -1L : thisSala.getId());

        if (!dbHandler.haveMovimentiTavolo(thisTavolo.getId(), thisSala.getId(), thisTavolo.getCurrentConto().getConto())) {
            if (pianificazioneActive != null) {
                setDefaultListino = true;
                // Only the log depends on the list differing. updateListino runs either way.
                if (pianificazioneActive.getIdListino() != idListino)
                    MainLogger.getInstance(this).writeLog("CHECK LISTINI - Trovato pianificazione : " + pianificazioneActive.getDescrizione() + "(" + pianificazioneActive.getIdListino() + ")");
                updateListino(pianificazioneActive.getIdListino());
            } else if (setDefaultListino || forceDefault) {
                setDefaultListino = false;
                updateListino(idBaseListino);
            }
        } else if (forceDefault) {
            int getlastIDListinoTavolo = dbHandler.getlastIDListinoTavolo(thisTavolo.getId(), thisTavolo.getIdSala(), thisTavolo.getCurrentConto().getConto());
            // Zero or a negative id means no list is recorded on the account.
            if (getlastIDListinoTavolo > 0) {
                // Marks that a non-base list is in use, so a later call without a schedule
                // restores the base list.
                if (getlastIDListinoTavolo != idBaseListino) setDefaultListino = true;
                updateListino(getlastIDListinoTavolo);
            } else {
                setDefaultListino = false;
                updateListino(idBaseListino);
            }
        }

        // Runs after every branch, so the notification icon always follows the current schedule
        // state.
        checkPianificazioneActive();
    }

    private void checkPianificazioneActive() {
        // Does nothing until the options menu exists.
        if (optionMenu != null) {
            // The icon shows while a schedule is active or another one is still due later today.
            // The tint tells the two cases apart.
            boolean hasPianificazioneNotCurrent = dbHandler.todayAfterNowIsPresentPianificazione(thisTavolo.isTipoAspDom() ? -1L : thisTavolo.getIdSala());
            optionMenu.findItem(R.id.item_notification).setVisible(pianificazioneActive != null || hasPianificazioneNotCurrent);
            ImageView postDelayBadge = ((LinearLayout) optionMenu.findItem(R.id.item_notification).getActionView()).findViewById(R.id.imgPianificazione);
            postDelayBadge.setColorFilter(getColor(pianificazioneActive != null ? R.color.colorActivePianificazione : R.color.WhiteSmoke), PorterDuff.Mode.MULTIPLY);
            postDelayBadge.setOnClickListener(
                    view -> {
                        PianificazioneShowDialog pianificazioneShowDialog = new PianificazioneShowDialog(thisSala, pianificazioneActive);
                        // Closing the dialog re-runs the price-list check without forcing the
                        // default, so a schedule that began in the meantime is applied.
                        pianificazioneShowDialog.setOnDismissListener(dialogInterface -> checkListinoPianificazione(false));
                        pianificazioneShowDialog.show(getSupportFragmentManager());
                    });
        }
    }

    private void insertScontoPercEuroTot(double value, double scontiApplicati, String fattorino) {
        // A discount needs at least one row in the sale.
        if (rowCustomAdapter.isEmpty()) {
            MessageController.generateMessage(this, cassiere, DialogType.WARNING, "E' necessario aggiungere una pietanza prima di effettuare uno sconto", view -> barcodeRequestFocus());
            return;
        }
        // Earlier discounts are added back, so a total that existing discounts have brought down
        // is not taken as zero. The comparison is an exact double equality.
        if ((getTotaleBanco() + scontiApplicati) == 0.0) {
            MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Il totale vendita è uguale a 0.", view -> barcodeRequestFocus());
            return;
        }


        // Only 0 < value <= 100 is accepted. Zero or a negative value ends in the wrong-function
        // dialog.
        if (value > 0) {
            if (value > 100) {
                MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Lo sconto percentuale su totale non può superare il 100%", view -> barcodeRequestFocus());
                return;
            }
            double totale = getTotale(MovTypeConto.NONINCONTO, false) + scontiApplicati;
            // The percentage applies to the total before earlier discounts, and the result is
            // rounded to two decimals. For example, a shown total of 45.00 with 5.00 already
            // discounted and value 10 gives a base of 50.00 and a discount of 5.00.
            double sconto = Precision.round((totale * value / 100), 2, BigDecimal.ROUND_HALF_UP);

            if (sconto > totale) {
                MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Lo sconto percentuale calcolato sul totale non può superare il valore del totale", view -> barcodeRequestFocus());
                return;
            }

            if (showDialogWrongDiscount(sconto, false)) return;

            // The displays show the discount as a negative amount. The ECR display is written only
            // when the ECR is active and online, after its status check.
            if (addScontoAlTotale(sconto, 0, fattorino)) {
                MainLogger.getInstance(this).writeLog(cassiere, "APPLICATO SCONTO PERCENTUALE SUL TOTALE " + Utils.decimalFormat(value));
                if (configuration.isDisplayEsterno())
                    new WriteOnAxonExternalDisplayWorker(this, AbstractPrinter.writeInsertProd(null, "SCONTO % A TOTAL", -sconto)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                if (checkIfEcrIsActiveAndOnline()) {
                    checkStatusCassa();
                    if (useDisplayECR())
                        DisplayController.getInstance().writeOnQueues(AbstractPrinter.writeInsertProd(modelloEcr, "SCONTO % A TOTAL", -sconto));
                }
                barcodeRequestFocus();
            } else
                showDialogWrongFunction();
        } else
            showDialogWrongFunction();
    }

    @Override
    public void setPaymentDialog(PaymentsDialog paymentsDialog) {
        this.paymentsDialog = paymentsDialog;
    }

    private void OpenAxonConfigurazione() {
        // The device query runs off the UI thread, and results return to it through runOnUiThread.
        // Only a G100 device opens the configuration screen, and this activity then finishes.
        WycashController.createCustomPasswordDialog(this, "Programmazione Dispositivo RT", "WYC" + DateController.todayFile("MMdd"), view ->
                new Thread(() -> {
                    InfoDeviceAxon infoD = new AxonPrinter(TavoloActivity.this, modelloEcr).getInfoPrinter();
                    if (infoD != null && infoD.isG100())
                        TavoloActivity.this.runOnUiThread(() -> {
                            Intent intent = createIntent(AxonConfigurationActivity.class, thisTavolo);
                            intent.putExtra("SRZ_VERSIONE_AXON", infoD.getVersion());
                            startActivity(intent);
                            TavoloActivity.this.finish();
                        });
                    else
                        TavoloActivity.this.runOnUiThread(() -> MessageController.generateMessage(TavoloActivity.this, DialogType.WARNING, "Non è possibile programmare il dispositivo RT"));
                }).start()).show();
    }

    //region POS
    private boolean checkPaymentPos() {
        // Tells only whether electronic payments are configured. The overload with a total starts
        // the payment.
        return configuration.havePagamentiElettronici();
    }

    private void checkPaymentPos(double total) {
        List<AbstractPosCF> posToUse = configuration.getPosCFSToUse();
        // A single terminal is used directly. Any other count, an empty list included, goes to the
        // chooser.
        if (posToUse.size() == 1) {
            launcPaymentPos(posToUse.get(0), total);
        } else {
            ChoosePosDialog choosePos = new ChoosePosDialog(getMContext(), posToUse);
            choosePos.setOnDismissListener(dialog -> {
                if (choosePos.getSelected() != null) {
                    launcPaymentPos(choosePos.getSelected(), total);
                } else {
                    // Closing the chooser without a choice hides the progress dialog and cancels
                    // the operation.
                    if (TavoloActivity.this.progressPos != null && TavoloActivity.this.progressPos.isShowing())
                        TavoloActivity.this.progressPos.dismiss();
                    deleteOperation("Operazione cancellata", DialogType.INFO, null);
                }
            });
            choosePos.show();
        }
    }

    private void launcPaymentPos(AbstractPosCF pos, double total) {
        PosController.launchPaymentPos(this, pos, progressPos, total, new PosController.PagamentoListner() {
            @Override
            public void CompletePagamento(double totale, ElettronicPagamentoPosResponse response) {
                // The first card payment of the sale creates the "CARTE" entry, and later ones
                // update it, so several card payments add up under one key.
                if (!electronicPaymentsPaid.containsKey("CARTE"))
                    electronicPaymentsPaid.put("CARTE", ElectronicPaymentStructure.Instance(true, response));
                else
                    electronicPaymentsPaid.get("CARTE").updateNotPayedItem(response);

                new StampaScontrinoSingolo(TavoloActivity.this, OperationTavolo.CARTE).execute();
            }

            @Override
            public void ErrorPagamento(String error, String errorToPrint, boolean disableFolder, boolean printError) {
                // The operation is cancelled in every case. The error slip is printed only when
                // asked for and there is text to print.
                TavoloActivity.this.deleteOperation("Transazione non eseguita : " + error, DialogType.ERROR, null);
                if (printError && !StringUtils.isEmpty(errorToPrint))
                    new PrintErrorPosWorker(TavoloActivity.this, errorToPrint).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void CancelPagamento() {
                TavoloActivity.this.deleteOperation("Operazione cancellata", DialogType.INFO, null);
            }

            @Override
            public void ErroreCheckFiscal(String error) {
                TavoloActivity.this.deleteOperation(error, DialogType.ERROR, null);
            }

            @Override
            public void ConfirmTransactionComplete(double total) {
                MainLogger.getInstance(getMContext()).writeLog(cassiere, "RICHIESTA CONFERMA COMPLETAMENTO TRANSAZIONE OPERATORE PER SCAMBIO IMPORTO");
                ConfirmDialog confirmTransaction = new ConfirmDialog(
                        getMContext(),
                        R.string.warning, //Titolo del dialog
                        R.string.noResponsePosReceived //Contenuto dialog (sottotitolo)
                );
                confirmTransaction.setPositiveButton(R.string.confirmTransaction, e -> {
                    ElettronicPagamentoPosResponse responseForceCompleted = new ElettronicPagamentoPosResponse(
                            "",
                            "",
                            "ConfirmByClient",
                            total,
                            0
                    );
                    MainLogger.getInstance(getMContext()).writeLog(cassiere, "TRANSAZIONE CONFERMATA DAL CASSIERE");
                    CompletePagamento(total, responseForceCompleted);
                });
                // Declining cancels the operation with an empty message.
                confirmTransaction.setNegativeButton(R.string.cancelTransaction, e -> {
                    MainLogger.getInstance(getMContext()).writeLog(cassiere, "TRANSAZIONE ANNULLA DAL CASSIERE");
                    TavoloActivity.this.deleteOperation("", DialogType.INFO, null);
                });
                confirmTransaction.show();
            }
        });
    }
    //endregion

    protected String getDigits() {
        // Trimmed and lowercased so the "x" separator and the change and return labels match in
        // any case.
        return digits.getText().toString().trim().toLowerCase();
    }

    protected boolean haveDigits() {
        // The digits field can also show the change or return labels. Text containing them does
        // not count as typed digits.
        return !getDigits().isEmpty() && !getDigits().contains(getString(R.string.resto).toLowerCase()) && !getDigits().contains(getString(R.string.reso).toLowerCase());
    }

    protected double getTotaleDigits() {
        return Utils.zeroIfNullOrEmptyWClear(getDigits());
    }

    protected String getStrTotaleBanco() {
        return importo_totale.getText().toString().trim();
    }

    protected double getTotaleBanco() {
        return Utils.zeroIfNullOrEmptyWClear(getStrTotaleBanco());
    }

    private String getBarcodeRead() {
        return barcodeListener.getText() != null ? barcodeListener.getText().toString().trim() : "";
    }

    /**
     * Returns the price typed by the operator, or -1 when there is none. In "qty x price" form
     * only the part after the "x" is read, so "2x1.50" gives 1.50. An empty price part or a lone
     * decimal separator gives -1.
     */
    public double getTotaleDigit() {
        if (getDigits().contains("x")) {
            String[] splitQtPrice = getDigits().split("x");
            if (splitQtPrice.length == 2 && !splitQtPrice[1].trim().isEmpty() && !splitQtPrice[1].trim().equalsIgnoreCase(DigitUtils.getDecimalSeparator())) {
                return Utils.zeroIfNullOrEmpty(splitQtPrice[1]);
            }
        } else {
            if (haveDigits()) { // se contiene un prezzo diverso dal barcode letto allora lo prendo
                // Digits equal to the barcode just read are the code, not a price.
                if (!getDigits().equalsIgnoreCase(getBarcodeRead())) {
                    try {
                        return getTotaleDigits();
                    } catch (Exception e) {
                        //totale digitato non valido
                        MainLogger.getInstance(this).writeLog(cassiere, "ERROR - IMPOSED PRICE - " + e.getMessage() + " " + Arrays.toString(e.getStackTrace()));
                        DebugLogger.getInstance().writeException(e);
                        // An unparsable price is logged and treated as no price.
                        return -1;
                    }
                }
            }
        }
        return -1;
    }

    private void checkUpdateScorte() {
        if (cassiere.getShowScortePulsanti() && adapterProducts != null) {
            adapterProducts.updateLastScorte();
        }
    }

    private void updateAllProductsScorte() {
        if (cassiere.getShowScortePulsanti() && adapterProducts != null) {
            adapterProducts.updateScorte();
        }
    }

    public void deleteMovimento(MovimentoRisto movimentoR) {
        // A null row is ignored.
        if (movimentoR == null) return;
        boolean isAlreadyTrasmitted = dbHandler.checkMovimentoRistoIsTrasmit(movimentoR);
        boolean isOptionalPrintCancelItem = cassiere.getOpAnnullaComanda().equals(RichiestaOpType.A_RICHIESTA);

        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setTitle("Attenzione");
        confirmDialog.setSubtitle("Procedendo eliminerai \n " + movimentoR.getDescrizioneProdotto());
        confirmDialog.setIcon(R.drawable.ic_dialog_info);
        confirmDialog.setPositiveButton("Si, Elimina", view -> {
            MainLogger.getInstance(this).writeLog(cassiere, "CLICCATO ELIMINA RIGA " + movimentoR.getDescrizioneProdotto());
            // For an item already sent, SEMPRE always prints the cancellation, while MAI and the
            // main button under A_RICHIESTA do not. Items not yet sent never print one.
            if (isAlreadyTrasmitted) { //CASO IN CUI LA PIETANZA E' GIA' STATA TRASMESSA: LA STAMPA DIPENDE DALLE OPZIONI DEL CASSIERE
                switch (cassiere.getOpAnnullaComanda()) {
                    case A_RICHIESTA:
                    case MAI:
                        new AnnullaPietanzaWorker(this, movimentoR, cassiere, false, i -> eliminaPietanza(movimentoR, (Boolean) i)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        break;
                    case SEMPRE:
                        new AnnullaPietanzaWorker(this, movimentoR, cassiere, true, i -> eliminaPietanza(movimentoR, (Boolean) i)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        break;
                }
            } else
                new AnnullaPietanzaWorker(this, movimentoR, cassiere, false, i -> eliminaPietanza(movimentoR, (Boolean) i)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        });
        // Only for sent items under A_RICHIESTA does a second button offer deleting with a printed
        // cancellation.
        if (isAlreadyTrasmitted && isOptionalPrintCancelItem) {
            confirmDialog.setCancelButton("Annulla", view -> rowCustomAdapter.notifyDataSetChanged());
            confirmDialog.setNegativeButton("Si, Elimina e stampa", view -> {
                MainLogger.getInstance(this).writeLog(cassiere, "CLICCATO ELIMINA RIGA " + movimentoR.getDescrizioneProdotto());
                new AnnullaPietanzaWorker(this, movimentoR, cassiere, true, i -> eliminaPietanza(movimentoR, (Boolean) i)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }, R.drawable.selector_primary_button);
        } else {
            confirmDialog.setNegativeButton("Annulla", view -> rowCustomAdapter.notifyDataSetChanged());
        }
        confirmDialog.show();
    }

    @Override
    public void checkMovGestDrawer(long importo) {
        // The drawer rule applies only when a fiscal printer is configured. Otherwise, and in
        // every branch, checkCardBasicAndClose still runs, after the drawer is opened where
        // chosen.
        if (modelloEcr != null && modelloEcr.isConfigured()) {
            switch (configuration.getDrawerFiscalMovGest()) {
                case MAI:
                    checkCardBasicAndClose(importo, OperationTavolo.MOVGESTIONALE);
                    break;
                case A_RICHIESTA:
                    ConfirmDialog confirmApriFiscale = new ConfirmDialog(this, "Movimenti gestionali", "Vuoi aprire il cassetto fiscale?");
                    confirmApriFiscale.setPositiveButton("Attiva", view -> {
                        checkAndOpenDrawer();
                        checkCardBasicAndClose(importo, OperationTavolo.MOVGESTIONALE);
                    });
                    confirmApriFiscale.setNegativeButton("Non Attiva", view -> checkCardBasicAndClose(importo, OperationTavolo.MOVGESTIONALE));
                    confirmApriFiscale.show();
                    break;
                case SEMPRE:
                    checkAndOpenDrawer();
                    checkCardBasicAndClose(importo, OperationTavolo.MOVGESTIONALE);
                    break;
            }
        } else checkCardBasicAndClose(importo, OperationTavolo.MOVGESTIONALE);
    }

    @Override
    public void checkAndOpenDrawer() {
        // Does nothing without a configured fiscal printer. Model 600 opens the local drawer
        // through CashBoxUtils, and other models get the "APC" command.
        if (modelloEcr == null || !modelloEcr.isConfigured()) return;
        if (modelloEcr.isPrinter600()) CashBoxUtils.getInstance().openDrawer();
        else
            launchOpenDrawer("APC", "");
    }

    @Override
    public void writeOnDisplay(TreeNode<MovimentoRisto> parentNode, MovimentoRisto movRisto, double value, double addSubTotale) {
        // When no presentation display is present, nothing is written.
        if (DisplayController.getInstance().getPresentationDisplay(getApplicationContext()) != null) {
            DisplayController.getInstance().getPresentationDisplay(getApplicationContext()).writeDisplay(parentNode, movRisto, value, addSubTotale);
        }
    }

    @Override
    public void writeOnDisplay(TreeNode<MovimentoRisto> parentNode) {
        if (DisplayController.getInstance().getPresentationDisplay(getApplicationContext()) != null) {
            DisplayController.getInstance().getPresentationDisplay(getApplicationContext()).writeDisplay(parentNode);
        }
    }

    @Override
    public void writeOnDisplay(double value, double addSubTotale) {
        // These overloads all end in the four-argument form with a null parent node.
        writeOnDisplay(null, value, addSubTotale);
    }

    @Override
    public void writeOnDisplay(MovimentoRisto movRisto, double value, double addSubTotale) {
        writeOnDisplay(null, movRisto, value, addSubTotale);
    }

    @Override
    public void writeOnDisplay(MovimentoRisto movRisto) {
        // Uses the total currently shown, with nothing added to the subtotal.
        writeOnDisplay(movRisto, getTotaleBanco(), 0.0);
    }

    @Override
    public void resetDisplay() {
        if (DisplayController.getInstance().getPresentationDisplay(getApplicationContext()) != null) {
            DisplayController.getInstance().getPresentationDisplay(getApplicationContext()).resetDisplay();
        }
    }

    @Override
    public Acconto getAcconto() {
        return acconto;
    }

    @Override
    public boolean accontoInConsegna() {
        return accontoInConsegna;
    }

    @Override
    protected ActivityCome getThisCome() {
        return ActivityCome.TAVOLO;
    }

    /**
     * Checked only when gestioneMaxOrdinabile is 1, for a saved takeaway or delivery table (id not
     * 0). Any other case allows ordering.
     */
    public Boolean checkMaxOrdinabile() {
        int gestioneMaxOrdinabile = configuration.getGestioneMaxOrdinabile();
        boolean canOrder = true;
        // controllo fascia di consegna solo per asporto/domicilio
        if (gestioneMaxOrdinabile == 1 && thisTavolo != null && thisTavolo.getId() != 0 && thisTavolo.isTipoAspDom()) {
            String dataoraConsegna = thisTavolo.getDataoraConsegna();
            // With no delivery time set, ordering is allowed.
            if (dataoraConsegna == null) {
                return true;
            }
            // substring(11) drops the first 11 characters and passes the rest as the delivery
            // time.
            canOrder = dbHandler.canCreateAsportoInFasciaOnTavolo(dataoraConsegna.substring(11), thisTavolo.getDataConsegna(), false);
        }
        return canOrder;
    }

    /**
     * Asks before going over the per-time-slot item limit. Confirming runs the listener; the third
     * button lets the user move the order to another time slot first.
     */
    public void forceInsertMaxOrdinabili(View.OnClickListener listner) {
        ConfirmDialog ft = new ConfirmDialog(this);
        ft.setTitle("Attenzione");
        ft.setSubtitle("Si è raggiunto il numero massimo di pezzi per la fascia oraria!\nVuoi comunque confermare?");
        ft.setPositiveButton("Conferma", listner);
        ft.setNegativeButton("Annulla", null);
        ft.setCancelButton("Cambia fasica", v2 -> {
            FasceAsporto fascia = dbHandler.getFasciaAsportoBy(thisTavolo);

            ChangeFasciaAsportoDialog change = new ChangeFasciaAsportoDialog(TavoloActivity.this, thisTavolo, fascia, dbHandler.getQtaProdottoProduzioneBy(fascia, thisTavolo.getDataConsegna()));
            change.setOnDismissListener(dialog -> {
                if (change.getNewAsporto() != null) {
                    // The table is swapped before the listener runs, so the insert goes against
                    // the newly chosen time slot.
                    thisTavolo = change.getNewAsporto();
                    // The listener is called with a null View here, so it must not rely on its
                    // argument.
                    listner.onClick(null);
                }
            });
            change.show();
        });

        ft.show();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Context getMContext() {
        return this;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {}

    /**
     * Fetches a Wykiosk order from the scanned barcode and writes its rows as table movements. It
     * returns 200 on success, 502 when no endpoint request can be built from the barcode, and 500
     * for everything else, including any exception.
     */
    private class WykioskWorker extends AsyncTask<Void, Integer, Integer> {
        private final Context mContext;
        private final String barcode;
        private CustomProgressDialog pd;
        private StringBuilder stringBuilderNotFoundProducts;

        public WykioskWorker(Context mContext, String barcode) {
            super();
            this.mContext = mContext;
            this.barcode = barcode;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(mContext);
            pd.setTitle("Attendere");
            pd.setMessage("Recupero Ordine Wykiosk in corso ...");
            pd.show();
        }

        @Override
        public Integer doInBackground(Void... voids) {
            try {
                // Created before any return of 200, so onPostExecute can read it in the 200 case
                // without a null check.
                stringBuilderNotFoundProducts = new StringBuilder();
                WykioskController controller = new WykioskController();
                KioskEndpointRequest k = controller.getKioskEndpointRequestFromJsonBarcode(barcode);
                if (k != null) {
                    JSONObject jOrder = controller.getJOrderFromKiosk(k);
                    if (jOrder != null) {
                        if (jOrder.getInt("StatusCode") == 200) {
                            String fiscalCard = "";
                            if (fidelityCard != null)
                                fiscalCard = fidelityCard.getNumCard();
                            // Holds the last non-MR row inserted. Following MR rows and all
                            // variant rows use its id as parent. MR rows that come before any
                            // non-MR row are skipped without being listed as not found.
                            MovimentoRisto mr = null;
                            for (int i = 0; i < jOrder.getJSONObject("order").getJSONArray("rows").length(); i++) {
                                JSONObject jProduct = jOrder.getJSONObject("order").getJSONArray("rows").getJSONObject(i);
                                // Looked up by the kiosk "codice" with the ESCLUDI_TABACCHI
                                // filter. A product missing locally is only listed and never stops
                                // the rest of the order.
                                Prodotto prodotto = dbHandler.getProduct(new GetByCodArtBarcodeOrder(jProduct.getString("codice"), ProductFilter.SearchTipo.ESCLUDI_TABACCHI, true, false));
                                if (prodotto == null) {
                                    stringBuilderNotFoundProducts.append(jProduct.getString("codice"))
                                            .append("  - ").append(jProduct.getString("descrizione"))
                                            .append("\n");
                                } else {
                                    long newId = -1;
                                    if (jProduct.has("tipo") && jProduct.getString("tipo").equalsIgnoreCase("MR")) {
                                        if (mr != null) {
                                            // The section is matched on the upper-cased, trimmed
                                            // description within the parent's menu product. Only
                                            // an id above zero is accepted; otherwise the row is
                                            // reported as "Errore sezione".
                                            long idsezione = dbHandler.getIdSezioneByDescAndMenu(jProduct.getString("sezione").toUpperCase().trim(), mr.getIdProdotto());
                                            if (idsezione > 0) {

                                                MovimentoRisto movimento1 = new MovimentoRisto(-1L, prodotto.getId(), prodotto.getIdIva(), idListino, cassiere.getId(),
                                                        0, mr.getId(), 0, thisTavolo.getId(), thisSala.getId(), "MR", prodotto.getDescrizione(),
                                                        dbHandler.getBarcodeByProductId(prodotto.getId()), 0.0, jProduct.getDouble("qty"), jProduct.getDouble("prezzo"), jProduct.getDouble("prezzo"), jProduct.getDouble("prezzoTotale"), DateController.internToday(),
                                                        DateController.internToday(), fiscalCard, thisTavolo.getCurrentConto().getConto(), getTurnoByProd(prodotto), 1, "", 0, "", 0, 0L, idsezione, 0, 1, 0, 0);

                                                newId = dbHandler.newMovimentoRisto(movimento1);
                                            } else {
                                                stringBuilderNotFoundProducts.append(jProduct.getString("codice"))
                                                        .append("  - ").append(jProduct.getString("descrizione"))
                                                        .append(" | Errore sezione")
                                                        .append("\n");
                                            }
                                        }
                                    } else {
                                        // A product with a menu type above zero becomes an "ME"
                                        // row, otherwise a "P" row. Only plain products stay
                                        // editable.
                                        MovimentoRisto movimento1 = new MovimentoRisto(prodotto.getId(), prodotto.getIdIva(), idListino, cassiere.getId(),
                                                0, 0L, 0, thisTavolo.getId(), thisSala.getId(), prodotto.getTipoMenu() > 0 ? "ME" : "P", prodotto.getDescrizione(),
                                                dbHandler.getBarcodeByProductId(prodotto.getId()), 0.0, jProduct.getDouble("qty"), jProduct.getDouble("prezzo"), jProduct.getDouble("prezzo"), jProduct.getDouble("prezzoTotale"), DateController.internToday(),
                                                DateController.internToday(), fiscalCard, thisTavolo.getCurrentConto().getConto(), getTurnoByProd(prodotto), 1, "", 0, "", 0, 0L, 0);
                                        movimento1.setEditable(prodotto.getTipoMenu() == 0);
                                        movimento1.setEditable(prodotto.getTipoMenu() == 0);

                                        newId = dbHandler.newMovimentoRisto(movimento1);
                                        // The generated id must be stored before this row becomes
                                        // mr, because later MR and variant rows read it as their
                                        // parent id.
                                        movimento1.setId(newId);

                                        mr = movimento1;
                                    }
                                    // Variants are written only when their row was inserted, i.e.
                                    // newId is not -1. They always point to mr, the last non-MR
                                    // row, even when the current row is an MR component.
                                    if (newId != -1) {
                                        for (int j = 0; j < jProduct.getJSONArray("varianti").length(); j++) {
                                            // The prefix is "+ " only for a positive variant
                                            // quantity. Zero and negative both get "- ". The
                                            // quantity stored is the product's, not the variant's.
                                            MovimentoRisto movimentoVariante = new MovimentoRisto(prodotto.getId(), prodotto.getIdIva(), idListino, cassiere.getId(),
                                                    0, mr.getId(), 0, thisTavolo.getId(), thisSala.getId(), "V", (jProduct.getJSONArray("varianti").getJSONObject(j).getDouble("qty") > 0 ? "+ " : "- ") +
                                                    jProduct.getJSONArray("varianti").getJSONObject(j).getString("descrizioneVariante"), "",
                                                    0.0, jProduct.getDouble("qty"), Precision.round(jProduct.getJSONArray("varianti").getJSONObject(j).getDouble("prezzo"), 2, BigDecimal.ROUND_HALF_UP), Precision.round(jProduct.getJSONArray("varianti").getJSONObject(j).getDouble("prezzo"), 2, BigDecimal.ROUND_HALF_UP),
                                                    Precision.round(jProduct.getJSONArray("varianti").getJSONObject(j).getDouble("prezzoTotale"), 2, BigDecimal.ROUND_HALF_UP), DateController.internToday(),
                                                    DateController.internToday(), fiscalCard, thisTavolo.getCurrentConto().getConto(), getTurnoByProd(prodotto), 1, "", 0, "", 0, 0L, 0);
                                            dbHandler.newMovimentoRisto(movimentoVariante);
                                        }
                                    }
                                }
                            }
                            // The coupon row needs both a non-empty code and a non-zero discount.
                            // Amounts are negated: scontoCoupon 5.0 gives one row of quantity 1.0
                            // at -5.0. The VAT id comes from the last movement already on the
                            // table, and the turn is nTurno instead of a per-product turn.
                            if (!StringUtils.isEmpty(jOrder.getJSONObject("order").getString("codiceCoupon")) && jOrder.getJSONObject("order").getDouble("scontoCoupon") != 0) {
                                MovimentoRisto couponRow = new MovimentoRisto(-1L, dbHandler.getLastIdIvaFromMovimentiRisto(thisTavolo.getId(), thisSala.getId()), idListino, cassiere.getId(),
                                        1, 0L, 0, thisTavolo.getId(), thisSala.getId(), "SC", "COUPON " + jOrder.getJSONObject("order").getString("codiceCoupon"), "", 0.0,
                                        1.0, -jOrder.getJSONObject("order").getDouble("scontoCoupon"), -jOrder.getJSONObject("order").getDouble("scontoCoupon"), -jOrder.getJSONObject("order").getDouble("scontoCoupon"), DateController.internToday(),
                                        DateController.internToday(), fiscalCard, thisTavolo.getCurrentConto().getConto(), nTurno, 1, "", 0, "", 0, 0L, 0);
                                dbHandler.newMovimentoRisto(couponRow);
                            }
                            return 200;
                        } else {
                            return 500;
                        }
                    } else {
                        return 500;
                    }
                } else {
                    return 502;
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return 500;
            }
        }

        @Override
        public void onPostExecute(Integer result) {
            if (pd.isShowing())
                pd.dismiss();
            // Every error dialog gives focus back to the barcode field when dismissed, so the next
            // scan can go straight in.
            switch (result) {
                case 200:
                    //aggiorna la lista ordini
                    updateMovimentiAfterInsert();
                    //aggiorna il subtotale
                    updateTotalImport();
                    //controllo se ci sono prodotti non trovati
                    if (!StringUtils.isEmpty(stringBuilderNotFoundProducts.toString())) {
                        CustomDialog c = new CustomDialog(mContext, "Attenzione", "Nell'ordine Wykiosk sono presenti prodotti non trovati su wycash. Per i seguenti prodotti è necessario procedere con la digitazione manuale:\n\n" + stringBuilderNotFoundProducts.toString(), DialogType.ERROR);
                        c.setOnDismissListener(dialog -> barcodeRequestFocus());
                        c.show();
                    }
                    break;
                case 403:
                    CustomDialog c = new CustomDialog(mContext, "Attenzione", "Errore di autenticazione con il kiosk. Riprovare.", DialogType.ERROR);
                    c.setOnDismissListener(dialog -> barcodeRequestFocus());
                    c.show();
                    break;
                case 502:
                    c = new CustomDialog(mContext, "Attenzione", "Verificare che il kiosk sia online e riprovare.", DialogType.ERROR);
                    c.setOnDismissListener(dialog -> barcodeRequestFocus());
                    c.show();
                    break;
                default:
                    c = new CustomDialog(mContext, "Attenzione", "Si è verificato un errore durante la ricezione dell'ordine Wykiosk. Riprovare.", DialogType.ERROR);
                    c.setOnDismissListener(dialog -> barcodeRequestFocus());
                    c.show();
                    break;
            }
        }
    }

    /**
     * Rebuilds the table's movements when asked, then refreshes the list, totals and display. The
     * first run also hands over to the category loader.
     */
    private class TotalWorker extends AsyncTask<Void, Boolean, Boolean> {
        private final Context mContext;
        private final boolean firstTime;
        private final boolean writeOnDisplay;
        private CustomProgressDialog pd;
        private final boolean rewriteVenbanRows;

        private final MovimentoRisto vr;

        public TotalWorker(Context context, boolean firstTime, boolean writeOnDisplay, boolean rewriteVenbanRows) {
            super();
            mContext = context;
            this.firstTime = firstTime;
            this.writeOnDisplay = writeOnDisplay;
            this.rewriteVenbanRows = rewriteVenbanRows;
            vr = null;
        }

        @Override
        protected final void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle("Attendere");
            pd.setMessage("Caricamento in corso...");
            pd.show();
        }

        @Override
        protected final Boolean doInBackground(Void... params) {
            try {
                // With a saved copy, every row of the table is deleted and the copy is re-inserted
                // with inConto cleared. Without one, only the inConto flag is reset on the
                // existing rows.
                if (rewriteVenbanRows) {
                    if (copyOfMovimentiRisto != null) {
                        dbHandler.deleteAllMovimentiRistoBy(thisTavolo);
                        for (MovimentoRisto mr : copyOfMovimentiRisto.toValueList()) {
                            mr.setInConto(0);
                            dbHandler.newMovimentoRisto(mr);
                        }
                    } else {
                        dbHandler.updateInContoMovimentiRistoByTavoloAndSala(thisTavolo, false);
                    }
                    TreeNode<MovimentoRisto> tree_movimenti = dbHandler.getMovimentBy(thisTavolo);
                    boolean deleted = false;
                    if (copyOfMovimentiRisto != null) {
                        for (MovimentoRisto mr : copyOfMovimentiRisto.toValueList()) {
                            // PVF rows are dropped only when no card is inserted; GVF rows are
                            // always dropped.
                            if ((cardBasicInserted == null && mr.getTipo().equalsIgnoreCase("PVF")) || (mr.getTipo().equalsIgnoreCase("GVF"))) {
                                dbHandler.deleteMovimentoRisto(mr);
                                deleted = true;
                            }
                        }
                    }

                    // The table is queried again only if something was deleted. Otherwise the tree
                    // read before the deletion is still current.
                    TreeNode<MovimentoRisto> tree = (deleted) ? dbHandler.getMovimentBy(thisTavolo) : tree_movimenti;
                    // An empty table on the first run also clears its split-bill ("conto romana")
                    // data.
                    if (tree.isEmpty() && firstTime) {
                        dbHandler.deleteOnCompleteContoRomana(thisTavolo);
                    }
                }
                return true;
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return false;
            }
        }

        /**
         * Runs whether or not the background step succeeded; the Boolean result is not read.
         */
        @Override
        protected final void onPostExecute(Boolean result) {
            if (rewriteVenbanRows) {
                updateListaAdapter(true);
            }
            if (writeOnDisplay && configuration != null) {
                if (rowCustomAdapter.isEmpty()) {
                    writeOpenCassa();
                } else {
                    if (vr != null) {
                        writeOnDisplayMovimento(vr);
                    }
                }
            }

            checkStatusCassa();
            updateTotalImport();
            barcodeRequestFocus();
            writeOnDisplay(rowCustomAdapter.getTree(), vr, getTotaleBanco(), 0.0);
            // On the first run the progress dialog is passed on to the category loader instead of
            // being dismissed here.
            if (firstTime) {
                new CategoriesLoaderWorkerVertical(mContext, pd, true).execute();
            } else if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }

            updateAllProductsScorte();
        }
    }

    /**
     * Builds the fiscal receipt item and routes it by printer model. totalAmountContanti is -1.0
     * when not given.
     */
    private class StampaScontrinoSingolo extends AsyncTask<Void, Void, Boolean> {
        private final Context mContext;
        private CustomProgressDialog pd;
        private final OperationTavolo payment;
        private String messageError;
        private ItemStampaFiscale itemStampaFiscale;
        private double totalAmountContanti;

        public StampaScontrinoSingolo(Context mContext, OperationTavolo payment, double totalAmountContanti) {
            super();
            this.totalAmountContanti = totalAmountContanti;
            this.mContext = mContext;
            this.payment = payment;
            messageError = "";
            itemStampaFiscale = null;
        }

        public StampaScontrinoSingolo(Context mContext, OperationTavolo payment) {
            // -1.0 marks the amount handed over as not given.
            this(mContext, payment, -1.0d);
        }

        public StampaScontrinoSingolo(Context mContext, double totalAmountContanti) {
            this(mContext, OperationTavolo.CONTANTI, totalAmountContanti);
        }

        @Override
        protected final void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage("Creazione scontrino fiscale in corso...");
            pd.show();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean && itemStampaFiscale != null) {
                // Fiscal printer models print through launchStampaScontrinoSingolo. Thermal models
                // get a fixed matricola and movement type "SC" and print the 80 mm receipt. Any
                // other model completes the sale without printing.
                switch (modelloEcr.getModelloBase()) {
                    case AXONHYDRAIP:
                    case HELIOS:
                    case EDOPLUS:
                    case AXONHYDRASERIALE:
                    case AXONSERVICE:
                    case AXONSERVICE300:
                    case AXONSERVICEAP100:
                    case OLIVETTI_EGO:
                    case OLIVETTIPRINTO:
                    case OLIVETTI_WS:
                    case OLIVETTI_PRO:
                        launchStampaScontrinoSingolo(itemStampaFiscale, pd);
                        break;
                    case TERMICA_TAO:
                    case TERMICA_DCR:
                    case TERMICAAXON:
                    case TERMICA600:
                        itemStampaFiscale.getVenban().setMatricola("8AMTNXXXXXX");
                        itemStampaFiscale.getVenban().setTipoMovimento(Venban.TIPO_SCONTRINO);
                        launchStampaContantiDemoScontrino80mm(itemStampaFiscale, pd);
                        break;
                    default:
                        pd.dismiss();
                        // Change is amount handed over minus receipt total. For example, 20.0
                        // against 12.5 gives 7.5, while the default -1.0 against 12.5 gives -13.5.
                        completeVenban(itemStampaFiscale.getVenban(), payment, Utils.substract(totalAmountContanti, itemStampaFiscale.getVenban().getTotale()), false, VenTypeAcconto.NOTHING);
                        break;
                }
            } else {
                pd.dismiss();
                showErrorDialogAndBarcodeFocus(messageError);
            }
            // Released on every outcome, so products can be added again after success or failure.
            lockProdotti = false;
        }

        public StampaScontrinoSingolo(Context context,double totalPayed, OperationTavolo payment) {
            this.mContext = context;
            this.totalAmountContanti = totalPayed;
            this.payment = payment;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // A value of -1 means the last sale number could not be read. In that case nothing is
            // created, and the task returns false with an error message.
            int lastVenbanNumber = dbHandler.getLastVenbanNumber();
            if(lastVenbanNumber != -1){
                double totale = dbHandler.getTotaleTavolo(thisTavolo);
                // A totalPayed of -1 means no tendered amount was given, so the table total is
                // taken as the cash received.
                if(totalAmountContanti == -1)totalAmountContanti = totale;
                MainLogger.getInstance(this.mContext).writeLog(cassiere,"AVVIATA STAMPA SCONTRINO CONTANTI DI EURO " + Utils.decimalFormat(totale));
                TreeNode<MovimentoRisto> movimenti = WycashController.raggruppaMovimenti(dbHandler.getMovimentBy(thisTavolo,MovTypeConto.NONINCONTO), configuration.isStampaRaggruppatoStampante(), !configuration.isStampaVariantiFiscale());
                double totQty = 0.0,resto = 0.0,importoLordo = 0.0;
                for(MovimentoRisto m : movimenti.toValueList()){
                    // Quantity counts only sale rows and "RE" rows, while the gross amount sums
                    // every grouped movement.
                    if(m.isRowVendita() || m.getTipo().equalsIgnoreCase("RE")){
                        totQty+=m.getQty();
                    }
                    //calcolo lordo
                    importoLordo += m.getPrezzoScontato() * m.getQty();
                }

                //Con fidelity card selezionata
                String fidelityCode = (fidelityCard != null) ? fidelityCard.getFidelityCard() :"";
                // The payment type is 1 for cash and 2 for anything else. The whole total goes
                // either to the cash amount or to the card amount, never split.
                int tipoPagamento = payment.equals(OperationTavolo.CONTANTI) ? 1 : 2;

                double contantiEff = payment.equals(OperationTavolo.CONTANTI) ? totale : 0.0D;
                double cartaEff = payment.equals(OperationTavolo.CONTANTI) ? 0.0D : totale;

                Venban venban = new Venban(lastVenbanNumber,
                        0,0,tipoPagamento,contantiEff,cartaEff,
                        0.0d,0.0d,0.0D,
                        0.0d,0.0d,0.0d,
                        0.0d, 0.0d,cassiere.getId(),DateController.internToday(),
                        fidelityCode,DateController.internToday(),
                        DateController.internToday(),
                        totQty,totale,thisTavolo.getCurrentConto().getConto(),0,
                        "SC","",importoLordo,0,0L,thisTavolo.getId(),
                        thisSala.getId(),0,"",0,0.0d,0L,
                        new ArrayList<VenbanPayments>(),false,thisTavolo.getType(),(fidelityCard != null) ? fidelityCard.getId() : 0L);
                // Only a cash payment carries a cash amount and change
                double importoContanti = payment.equals(OperationTavolo.CONTANTI) ? totalAmountContanti : 0.0D;
                // Change is given only when the cash handed over exceeds the total. For example,
                // 50.00 tendered on 42.30 gives 7.70. A card payment has importoContanti 0, so it
                // never produces change.
                if(importoContanti > totale){
                    resto = Utils.substract(importoContanti, totale);
                }
                MainLogger.getInstance(this.mContext).writeLog(cassiere,"CREO TESTATA ");
                long idtestata;
                // newVenban returns -1 when the header is not stored. On success the header is
                // updated again so the stored record carries its own id.
                if ((idtestata = dbHandler.newVenban(venban)) != -1){
                    venban.setId(idtestata);
                    dbHandler.updateVenbanById(venban);

                    //Craezione delle righe
                    MainLogger.getInstance(this.mContext).writeLog(cassiere,"TESTATA CREATA - CREAZIONE CORPO VENDITA ");
                    TreeNode<VenbanRow> rows = WycashController.getVenbanRow(mContext,thisTavolo, idtestata,movimenti);
                    // A sale header with no converted rows yields no print item, and the task
                    // reports failure.
                    if(!rows.isEmpty()){
                        //Creo Stampa
                        itemStampaFiscale = new ItemStampaFiscale(cassiere,thisTavolo,thisSala,thisTavolo.getCurrentNConto(),
                                importoContanti,venban,rows,0.0d,resto, cardBasicInserted, fidelityCard, selectedOrdineWydelivery, electronicPaymentsPaid);
                        MainLogger.getInstance(this.mContext).writeLog(cassiere,"VERIFICO CONIFUGRAZIONE ECR ");
                        // Success means itemStampaFiscale is built and ready for printing.
                        return true;
                    }else{
                        this.messageError = "Nessun riga trasformata!";
                    }

                }else{
                    this.messageError = "Vendita non creata";
                }
            }else{
                this.messageError = "Non riuscito a recuperare ulitmo numero ";
            }

            return false;
        }
    }

    /**
     * Classi asincrone
     */

    private class LoadActivityWorker extends AsyncTask<Void, Void, Void> {

        private final Context mContext;
        private CustomProgressDialog pd;
        private ArrayList<FidelityProfilo> profili,profiliFid;
        boolean havePianificazioni;

        public LoadActivityWorker(Context context) {
            this.mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.pd = new CustomProgressDialog(this.mContext,"Attendere","Caricamento dati...");
            this.pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            dbHandler.updateMutext(true,thisTavolo);
            nTurno = dbHandler.getMaxTurnoByTavoloAndSalaAndNConto(thisTavolo);
            if(configuration != null) {
                profili = dbHandler.getAllProfili(new FidelityProfilo.FidelityType[]{FidelityProfilo.FidelityType.GIFT_CARD,
                        FidelityProfilo.FidelityType.PREPAGATE},false,null);
                profiliFid =  dbHandler.getAllProfili(FidelityProfilo.FidelityType.typesFidelity(),false,null);
                drawerConfiguration = configuration.getDrawer();
                toolAdapter = new ToolFunctionAdapter(mContext, new ArrayList<>(),configuration.getConfColori());
                // Takeaway and delivery tables pass -1 instead of a room id when checking for
                // schedules later today.
                havePianificazioni = dbHandler.todayAfterNowIsPresentPianificazione(thisTavolo.isTipoAspDom() ? -1L : thisTavolo.getIdSala());
                if (thisTavolo.getIdSala() == 0) {
                    // Room id 0 means the counter. A takeaway or delivery table uses the takeaway
                    // price list when one is configured (id > 0), otherwise the sale price list.
                    idBaseListino = (thisTavolo.isTipoAspDom() && configuration.getidListinoAporto()>0) ? configuration.getidListinoAporto() : configuration.getIdListinoVendita();
                    // If no price list is configured, the first list from getAllListini(true) is
                    // used. Any failure, including an empty result, is logged and leaves the id at
                    // 0.
                    if(idBaseListino <= 0) {
                        try {
                            idBaseListino = dbHandler.getAllListini(true).get(0).getId();
                        }catch (Exception listinoE){
                            DebugLogger.getInstance().writeException(listinoE);
                            MainLogger.getInstance(this.mContext).writeLog(cassiere,"LOADING TAVOLO - Listino errore : " + listinoE.getMessage());
                            idBaseListino = 0;
                        }
                    }
                    thisSala = Sala.TypeSala.BANCO.getSala(idBaseListino);
                } else {
                    thisSala = dbHandler.getSalaById(thisTavolo.getIdSala());
                    idBaseListino =  thisSala.getIdListino();
                }
                if (thisTavolo.isTipoAspDom() && thisTavolo.getIdOrdineWydelivery() != 0 && thisTavolo.getOrdineWydelivery()!=null){
                    selectedOrdineWydelivery = thisTavolo.getOrdineWydelivery();
                }

                //Gestisco stato acconto
                if(thisTavolo.isTipoAspDom()){
                    acconto = dbHandler.getAccontoByAsportoId(thisTavolo.getId());
                }else if(thisTavolo.isTipoAcconto()){
                    // The current account number can be negative for a deposit table. Its absolute
                    // value is the key used to look up the deposit.
                    acconto = dbHandler.getAccontoBy(Math.abs(thisTavolo.getCurrentNConto()));
                    // The fidelity card is reloaded only while delivering a deposit that has a
                    // fidelity id. The total is recomputed before the table's movements are tagged
                    // with that card.
                    if(accontoInConsegna){
                        if(acconto.getIdFidelity() != 0){
                            fidelityCard = dbHandler.getFidelity(null,acconto.getIdFidelity());
                            if(fidelityCard != null){
                                TavoloActivity.this.updateTotalImport();
                                dbHandler.updateFidelityMovimentiRistoByTavoloAndSala(thisTavolo.getId(),thisSala.getId(),thisTavolo.getCurrentConto().getConto(),fidelityCard.getFidelityCard());
                            }
                        }
                    }
                }



                //AGGIORNO TASTI FUNZIONE
                reloadTastiFunzioni(false);

                //CARICO
                retryLastBillOrCreateNew();

                //Aspetto Menù
                while(optionMenu == null){
                    // The worker thread polls every 100 ms until optionMenu is set elsewhere, so
                    // loading is not finished before the menu exists. An interrupt is only printed
                    // and the wait goes on.
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
            // With a null configuration nothing beyond the mutex update and the turn number is
            // loaded.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // If ao or configuration is missing, the whole setup is skipped. The dialog is still
            // dismissed and the totals worker still runs.
            if (TavoloActivity.this.ao != null && TavoloActivity.this.configuration != null) {
                // Each new line starts from quantity 1 until digits or a pack barcode change it.
                TavoloActivity.this.qty = 1.0;
                // Paid electronic payments start empty on every load.
                TavoloActivity.this.electronicPaymentsPaid = new HashMap<>();
                TavoloActivity.this.calculatorView.setInCentesimi(TavoloActivity.this.configuration.getKeyboardMode().isCentesimi());
                // The localized "resto" and "reso" labels are passed so the calculator ignores
                // them.
                TavoloActivity.this.calculatorView.addStringsToIgnore(TavoloActivity.this.getString(R.string.resto),
                        TavoloActivity.this.getString(R.string.reso), TavoloActivity.this.getString(R.string.resoUpper));
                TavoloActivity.this.productsLayout.setLayoutManager(new GridLayoutManager(this.mContext,
                        TavoloActivity.this.configuration.getCollumPulsanti()));
                TavoloActivity.this.checkListinoPianificazione(true);
                TavoloActivity.this.modelloEcr = TavoloActivity.this.configuration.getModelloEcr();
                // The listino check thread is started only when the worker found schedules.
                if (this.havePianificazioni) {
                    TavoloActivity.this.threadCheckListino.start();
                }
                TavoloActivity.this.updateDescConto();
                if (TavoloActivity.this.cassiere != null) {
                    TavoloActivity.this.txtCassiere.setText(TavoloActivity.this.cassiere.getNominativo());
                    // Long press on the cancel button is wired only if the cashier has at least
                    // one "annullo operazione" key.
                    if (TavoloActivity.this.dbHandler.checkExistTastoFunzione(TavoloActivity.this.cassiere.getId(),
                            TastoFunzione.Operazione.ANNULLO_OPERAZIONE.ordinal()) > 0) {
                        TavoloActivity.this.cancelButton.setOnLongClickListener(view -> TavoloActivity.this.annullaOperazione());
                    }
                }
                TavoloActivity.this.toolAdapter.completeLoad();
                TavoloActivity.this.loadFunctionBanco();
                // In retail mode the cover button becomes a cancel button, and the comanda button
                // shows the percent-discount icon.
                if (TavoloActivity.this.ao.isRetail()) {
                    TavoloActivity.this.copertoButton.setText("ANNULLA");
                    // the cancel button stays enabled only if the cashier has the "annullo operazione" function key
                    boolean haveAnnullo = false;
                    for (TastoFunzione tasto : TavoloActivity.this.dbHandler.getTastiFunzioni(TavoloActivity.this.cassiere.getId(), -1)) {
                        if (tasto.getOperazione().equals(TastoFunzione.Operazione.ANNULLO_OPERAZIONE)) {
                            haveAnnullo = true;
                            break;
                        }
                    }
                    if (!haveAnnullo) {
                        TavoloActivity.this.copertoButton.setEnabled(false);
                    }
                    TavoloActivity.this.printComanda.setImageDrawable(TavoloActivity.this.getResources().getDrawable(R.drawable.ic_sco_perc, null));
                }
                TavoloActivity.this.UpdateActionItemAvanzaTurno(false);
                DesignController.makeShapeDrawable(this.mContext, TavoloActivity.this.configuration.getConfColori(),
                        ConfColori.TASTO_CONTANTI, TavoloActivity.this.btContanti);
                DesignController.makeShapeDrawable(this.mContext, TavoloActivity.this.configuration.getConfColori(),
                        ConfColori.TASTO_CONTANTI, TavoloActivity.this.btContanti2);
                DesignController.makeShapeDrawable(this.mContext, TavoloActivity.this.configuration.getConfColori(),
                        ConfColori.TASTO_CARTE, TavoloActivity.this.btCarte);
                DesignController.makeShapeDrawable(this.mContext, TavoloActivity.this.configuration.getConfColori(),
                        ConfColori.TASTO_CARTE, TavoloActivity.this.btCarte2);
                TavoloActivity.this.updateTotalImport();
                // Rows in the movement list react to touch gestures through simpleTouchMovList.
                ItemTouchHelper.SimpleCallback callback = TavoloActivity.this.simpleTouchMovList;
                new ItemTouchHelper(callback).attachToRecyclerView(TavoloActivity.this.listview);
                // This runs only for wycash type 1000. The preference defaults to true and is set
                // to false after the first test, so the USB printer test runs once.
                if (WycashModels.WYCASH_100_1000 == WycashModels.wycashType()
                        && (Boolean) Utils.LoadPreferences("TEST_USB_COM", this.mContext, "boolean", true)) {
                    new TermicPrinterWorker(this.mContext).testConnectionUSB();
                    Utils.SavePreference("TEST_USB_COM", false, this.mContext);
                }
                TavoloActivity.this.txtData.setText(DateController.getInstance(this.mContext).todayCurrentPatternData());
                TavoloActivity.this.setAcconto(TavoloActivity.this.acconto);
                TavoloActivity.this.toolbarReclycler.setAdapter(TavoloActivity.this.toolAdapter);
                TavoloActivity.this.checkMenu(this.profili, this.profiliFid);
            }
            this.pd.dismiss();
            // The totals worker runs whether or not the setup above ran.
            new TotalWorker(this.mContext, true, TavoloActivity.this.useDisplayECR(true), true).execute();
        }



    }

    private class ProductsLoaderWorker extends AsyncTask<Void,Void,ArrayList<Prodotto>> {
        private final TreeNode<Categoria> categoria;
        private CustomProgressDialog pd;
        private final Context mContext;

        public ProductsLoaderWorker(Context context,TreeNode<Categoria> categoria) {
            // With no dialog passed in, onPreExecute creates its own.
            this(context,null,categoria);
        }

        public ProductsLoaderWorker(Context context, CustomProgressDialog pd, TreeNode<Categoria> categoria) {
            this.mContext=context;
            this.categoria = categoria;
            this.pd = pd;
        }

        @Override
        protected void onPreExecute() {
            if(this.pd == null){
                this.pd = new CustomProgressDialog(this.mContext,true);
            }else{
                this.pd.setMessage("Caricamento prodotti in corso...");
                this.pd.setTitle("Attendere");
            }
            checkCategoryLoaded(this.categoria.getValue().getId());
            if (!pd.isShowing()) {
                pd.show();
            }
        }

        @Override
        protected ArrayList<Prodotto> doInBackground(Void... voids) {
            ArrayList<Prodotto> products = null;
            try {
                DebugLogger.getInstance().write("STARTER_TAG","Caricamento prodotti");
                // The cache is keyed by category id. An empty cached list counts as a miss and is
                // reloaded from the database.
                products = WycashApplication.getProductsCache().get(this.categoria.getValue().getId());
                if(products == null || products.isEmpty()){
                    DebugLogger.getInstance().write("STARTER_TAG","Caricamento prodotti da DB");
                    //prodotti venduti
                    if(this.categoria.getValue().isMostSold()){
                        products = dbHandler.getProducts(new GetByCategoryAndBookMarks(true,idListino));
                    }else if(this.categoria.getValue().isPreferita()){
                        products = dbHandler.getProducts(new GetPreferiti(idListino));
                    }else{
                        products = dbHandler.getProducts(new GetByCategoryAndBookMarks(this.categoria.getValue().getId(), "", ProductFilter.OrdinamentoProdotti.traduceOrdinamento(this.categoria.getValue().getOrdimamentoProdotti()), true,idListino));
                    }
                    // The list is cached even when it is empty, so the next load of that category
                    // queries the database again.
                    WycashApplication.getProductsCache().put(this.categoria.getValue().getId(),products);
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                MainLogger.getInstance(this.mContext).writeLog(cassiere,"ERRORE DURANTE IL CARICAMENTO DEI PRODOTTI " + e.getMessage() );
            }
            return products;
        }


        @Override
        protected void onPostExecute(ArrayList<Prodotto> in) {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            if(in != null){
                // The existing adapter is reused only while it is still attached to
                // productsLayout. Otherwise a new one is built, sized from the layout's current
                // width.
                if(adapterProducts != null && productsLayout.getAdapter() instanceof AdapterProducts){
                    adapterProducts.updateItems(in);
                }else{
                    adapterProducts = new AdapterProducts(this.mContext,in,configuration,productsLayout.getWidth(),cassiere.getShowScortePulsanti(),productsClickHandler,productsLongClickHandler);
                    productsLayout.setAdapter(adapterProducts);
                }
            }else{
                MessageController.generateMessage(this.mContext,cassiere,DialogType.ERROR,"Si è verificato un errore. Riprovare.",view -> barcodeRequestFocus());
            }
            // This is recorded even when loading failed.
            lastCatLoaded = this.categoria;
        }

    }

    /**
     * Looks up a scanned or typed code and inserts a sale or refund row. From the button it
     * searches by article code, barcode and order, and shows a progress dialog. From the scanner
     * it searches by barcode only, with no dialog. Both searches include tobacco products.
     */
    private class CheckProductFromBarcodeAndCodart extends AsyncTask<Void, Boolean, Boolean> {
        private CustomProgressDialog pd;
        private Prodotto prodotto;
        private final String barcode;
        private final Context mContext;
        private final boolean searchFromButton;

        public CheckProductFromBarcodeAndCodart(final Context mContext, final String barcode, final boolean searchFromButton) {
            this.barcode = barcode;
            this.mContext = mContext;
            this.searchFromButton = searchFromButton;
        }

        @Override
        protected void onPreExecute() {
            if (this.searchFromButton) {
                this.pd = new CustomProgressDialog(this.mContext);
                this.pd.setTitle("Attendere");
                this.pd.setMessage("Ricerca in corso...");
                this.pd.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                if (this.searchFromButton) {
                    this.prodotto = TavoloActivity.this.dbHandler.getProduct(new GetByCodArtBarcodeOrder(this.barcode,
                            ProductFilter.SearchTipo.ANCHE_TABACCHI, false, true));
                } else {
                    this.prodotto = TavoloActivity.this.dbHandler.getProduct(new GetByBarcode(this.barcode,
                            ProductFilter.SearchTipo.ANCHE_TABACCHI));
                }
                // Any lookup exception is logged and handled as "not found".
                return this.prodotto != null;
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean found) {
            try {
                // The dialog exists only on the button search.
                if (this.pd != null && this.pd.isShowing()) {
                    this.pd.cancel();
                }
                // When nothing is found, a warning is shown and focus goes back to the barcode
                // field.
                if (!found) {
                    MessageController.generateMessage(this.mContext, TavoloActivity.this.cassiere, DialogType.WARNING,
                            "Prodotto non trovato!", true, view -> TavoloActivity.this.barcodeRequestFocus());
                    return;
                }
                if (this.searchFromButton) {
                    // The digits are cleared only on the button search. On the scanner path they
                    // stay, so the free-price check below can still read them.
                    TavoloActivity.this.resetDigits();
                }
                // In price-check mode the price is looked up with the current list and the scanned
                // quantity is never multiplied or used.
                if (TavoloActivity.this.controlloPrezziIsActive) {
                    // price check mode: show the price only, no row is inserted
                    TavoloActivity.this.updateImportoTotal(TavoloActivity.this.dbHandler.getPriceByProductIdAndIdListino(this.prodotto.getId(),
                            TavoloActivity.this.idListino));
                    TavoloActivity.this.barcodeRequestFocus();
                    return;
                }
                Barcode barcodeFound = TavoloActivity.this.dbHandler.getBarcodeByBarcode(this.barcode, this.prodotto.getId());
                if (barcodeFound != null) {
                    // A pack barcode multiplies the typed quantity by its own quantity, rounded to
                    // three decimals, so 2 typed with a barcode of quantity 6 gives 12.000. The
                    // stock check and the row both use this product.
                    TavoloActivity.this.qty = Precision.round(TavoloActivity.this.qty * barcodeFound.getQty(), 3, BigDecimal.ROUND_HALF_UP);
                }
                TavoloActivity.this.checkScortaMinima(this.prodotto, TavoloActivity.this.qty);
                TavoloActivity.this.price = TavoloActivity.this.dbHandler.getPriceByProductIdAndIdListino(this.prodotto.getId(),
                        TavoloActivity.this.idListino);
                // Prices keep two decimals, and the row total is quantity times the rounded price,
                // rounded again. For 3 at 1.333 the rounded price is 1.33 and the total is 3.99.
                double prezzoArrotondato = Precision.round(TavoloActivity.this.price, 2, BigDecimal.ROUND_HALF_UP);
                // A refund row has type "RE", and its quantity, price, rounded price and total are
                // all negative. For 2 at 1.50 the total is -3.00. It carries no fidelity card and
                // no promotion, and it takes nTurno instead of the product's own turn.
                if (TavoloActivity.this.reso) {
                    MovimentoRisto risto = new MovimentoRisto(this.prodotto.getId(), this.prodotto.getIdIva(),
                            TavoloActivity.this.idListino, TavoloActivity.this.cassiere.getId(), 0, 0L, 0,
                            TavoloActivity.this.thisTavolo.getId(), TavoloActivity.this.thisSala.getId(), "RE",
                            this.prodotto.getDescrizione(),
                            TavoloActivity.this.dbHandler.getBarcodeByProductId(this.prodotto.getId()), 0.0,
                            -TavoloActivity.this.qty, -TavoloActivity.this.price, -prezzoArrotondato,
                            Precision.round(-TavoloActivity.this.qty * prezzoArrotondato, 2, BigDecimal.ROUND_HALF_UP), DateController.internToday(),
                            DateController.internToday(), "",
                            TavoloActivity.this.thisTavolo.getCurrentConto().getConto(), TavoloActivity.this.nTurno,
                            1, "", 0, "", 0, 0L, 0);
                    // When the refund points to a manual document, its closure, date and number go
                    // on the row. The serial number is used only for a commercial document; any
                    // other type stores the enum name instead.
                    if (TavoloActivity.this.manualRefund != null) {
                        risto.setzClosureReso(TavoloActivity.this.manualRefund.getChiusuraFiscale());
                        if (TavoloActivity.this.manualRefund.getTipo() == ManualRefund.TIPO_RESO.DOCUMENTO_COMMERCIALE.ordinal()) {
                            risto.setMatricolaReso(TavoloActivity.this.manualRefund.getMatricola());
                        } else {
                            risto.setMatricolaReso(ManualRefund.TIPO_RESO.values()[TavoloActivity.this.manualRefund.getTipo()].toString());
                        }
                        risto.setDateReso(TavoloActivity.this.manualRefund.getDataDocumento());
                        risto.setNumeroReso(TavoloActivity.this.manualRefund.getNumeroDocumento());
                    }
                    // -1 means the insert failed. Only a stored row updates the list and the
                    // customer display.
                    if (TavoloActivity.this.dbHandler.newMovimentoRisto(risto) != -1L) {
                        TavoloActivity.this.updateMovimentiAfterInsert(risto);
                        TavoloActivity.this.writeOnDisplayMovimento(risto);
                        return;
                    }
                    TavoloActivity.this.showErrorDialogAndBarcodeFocus("Da ricerca prodotti errore inserimento rigo");
                    return;
                }
                // Without a fidelity card the row gets an empty card number, and promotions are
                // looked up without card-only ones.
                String numCard = TavoloActivity.this.fidelityCard != null ? TavoloActivity.this.fidelityCard.getNumCard() : "";
                PromozioneProdotto promozione = TavoloActivity.this.dbHandler.getPromozioniByIdProdotto(this.prodotto.getId(),
                        TavoloActivity.this.fidelityCard != null);
                // A free price needs both the cashier flag and typed digits. The price read from
                // the digits fills both the price and the rounded price, and the promotion is
                // dropped.
                if (TavoloActivity.this.cassiere.getFlagPrezzoLibero() && TavoloActivity.this.haveDigits()) {
                    // free price typed by the cashier: no promotion applies
                    TavoloActivity.this.getPriceQtyByDigit(false);
                    prezzoArrotondato = TavoloActivity.this.price;
                    promozione = null;
                }
                MovimentoRisto risto = new MovimentoRisto(this.prodotto.getId(), this.prodotto.getIdIva(),
                        TavoloActivity.this.idListino, TavoloActivity.this.cassiere.getId(), 0, 0L, 0,
                        TavoloActivity.this.thisTavolo.getId(), TavoloActivity.this.thisSala.getId(), "P",
                        this.prodotto.getDescrizione(),
                        TavoloActivity.this.dbHandler.getBarcodeByProductId(this.prodotto.getId()), 0.0,
                        TavoloActivity.this.qty, TavoloActivity.this.price, prezzoArrotondato,
                        Precision.round(TavoloActivity.this.qty * prezzoArrotondato, 2, BigDecimal.ROUND_HALF_UP), DateController.internToday(),
                        DateController.internToday(), numCard,
                        TavoloActivity.this.thisTavolo.getCurrentConto().getConto(),
                        TavoloActivity.this.getTurnoByProd(this.prodotto), 1, "", 0, "", 0, 0L, 0);
                // A null promotion is passed when the free price applies.
                risto.applicaPromo(promozione);
                if (TavoloActivity.this.dbHandler.newMovimentoRisto(risto) != -1L) {
                    TavoloActivity.this.updateMovimentiAfterInsert(risto);
                    TavoloActivity.this.writeOnDisplayMovimento(risto);
                    return;
                }
                TavoloActivity.this.showErrorDialogAndBarcodeFocus("Da ricerca prodotti errore inserimento rigo");
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                TavoloActivity.this.showErrorDialogAndBarcodeFocus(e);
            }
        }
    }

    /**
     * Resolves a scratch-card barcode to a product through the product code taken from that
     * barcode. Tobacco products are excluded, unlike the normal barcode search.
     */
    private class CheckGrattaVinciWorker extends AsyncTask<Void, Boolean, Boolean> {
        private CustomProgressDialog pd;
        private Prodotto prodotto;
        private final String barcode;
        private final Context mContext;

        public CheckGrattaVinciWorker(final Context mContext, final String barcode) {
            this.barcode = barcode;
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            this.pd = new CustomProgressDialog(this.mContext);
            this.pd.setTitle(R.string.waiting);
            this.pd.setMessage(R.string.ma_str9);
            this.pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                String codiceProdotto = Utils.getCodiceProdottoFromBarcodeGrattaVinci(this.barcode);
                // If no code can be taken from the barcode, the product stays null and the result
                // is false.
                if (codiceProdotto != null) {
                    this.prodotto = TavoloActivity.this.dbHandler.getProduct(new GetByCodArtBarcodeOrder(codiceProdotto,
                            ProductFilter.SearchTipo.ESCLUDI_TABACCHI, false, false));
                }
                return this.prodotto != null;
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return false;
            }
        }

        protected void onPostExecute(final Boolean success) {
            try {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                if (success) {
                    // In price-check mode only the list price is shown and no row is inserted.
                    if (controlloPrezziIsActive) {

                        double listinoPrice = dbHandler.getPriceByProductIdAndIdListino(prodotto.getId(), idListino);
                        updateImportoTotal(listinoPrice);
                    } else {
                        if (reso) {
                            price = dbHandler.getPriceByProductIdAndIdListino(prodotto.getId(), idListino);
                            price = Precision.round(price, 2, BigDecimal.ROUND_HALF_UP);

                            double p_calc = Precision.round(price, 2, BigDecimal.ROUND_HALF_UP);

                            // A refund row has type "RE" and negated quantity, price and total, so
                            // it lowers the bill. The total is -qty times the 2-decimal price,
                            // rounded again to 2 decimals.
                            MovimentoRisto movimentoRisto = new MovimentoRisto(prodotto.getId(), prodotto.getIdIva(), idListino, cassiere.getId(), 0, (long) 0, 0, thisTavolo.getId(), thisSala.getId(), "RE",
                                    prodotto.getDescrizione(), dbHandler.getBarcodeByProductId(prodotto.getId()), 0, -qty, -price, -p_calc, Precision.round(-qty * p_calc, 2, BigDecimal.ROUND_HALF_UP), DateController.internToday(), DateController.internToday(), "", thisTavolo.getCurrentConto().getConto(), getTurnoByProd(prodotto), 1, "", 0, "", 0, 0L,0);
                            if (manualRefund != null) {
                                movimentoRisto.setzClosureReso(manualRefund.getChiusuraFiscale());
                                // getTipo() is an ordinal of TIPO_RESO. A commercial document
                                // stores its matricola, and other types store the enum name. An
                                // out-of-range ordinal throws and is caught below.
                                if (manualRefund.getTipo() == ManualRefund.TIPO_RESO.DOCUMENTO_COMMERCIALE.ordinal()) {
                                    movimentoRisto.setMatricolaReso(manualRefund.getMatricola());
                                } else {
                                    movimentoRisto.setMatricolaReso(ManualRefund.TIPO_RESO.values()[manualRefund.getTipo()].toString());
                                }
                                movimentoRisto.setDateReso(manualRefund.getDataDocumento());
                                movimentoRisto.setNumeroReso(manualRefund.getNumeroDocumento());
                            }
                            // A return of -1 means the row was not stored. The table refresh and
                            // display write run only on success.
                            if (dbHandler.newMovimentoRisto(movimentoRisto) != -1) {


                                updateMovimentiAfterInsert();

                                writeOnDisplayMovimento(movimentoRisto);


                            } else {
                                showErrorDialogAndBarcodeFocus("Da ricerca prodotti gratta e vinci errore inserimento rigo");
                            }

                        } else {
                            price = dbHandler.getPriceByProductIdAndIdListino(prodotto.getId(), idListino);

                            //PREZZI NETTI PER VENDITA
                            PromozioneProdotto promoProd = dbHandler.getPromozioniByIdProdotto(prodotto.getId(), fidelityCard != null);
                            String n_card = fidelityCard != null ? fidelityCard.getNumCard() : "";

                            double pre_round = Precision.round(price, 2, BigDecimal.ROUND_HALF_UP);
                            price = Precision.round(price, 2, BigDecimal.ROUND_HALF_UP);

                            checkScortaMinima(prodotto, qty);

                            MovimentoRisto movimentoRisto = new MovimentoRisto(prodotto.getId(), prodotto.getIdIva(), idListino, cassiere.getId(), 0, (long) 0, 0, thisTavolo.getId(), thisSala.getId(), "P",
                                    prodotto.getDescrizione(), dbHandler.getBarcodeByProductId(prodotto.getId()), 0, qty, price, pre_round, Precision.round(qty * pre_round, 2, BigDecimal.ROUND_HALF_UP), DateController.internToday(), DateController.internToday(), n_card, thisTavolo.getCurrentConto().getConto(), getTurnoByProd(prodotto), 1, "", 0, "", 0, 0L,0);
                            movimentoRisto.applicaPromo(promoProd);

                            if (dbHandler.newMovimentoRisto(movimentoRisto) != -1) {

                                updateMovimentiAfterInsert();

                                writeOnDisplayMovimento(movimentoRisto);
                            } else {
                                showErrorDialogAndBarcodeFocus("Da ricerca prodotti gratta e vinci errore inserimento rigo");
                            }


                        }
                    }
                } else {
                    MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Prodotto non trovato!", view -> {
                        barcodeRequestFocus();
                    });
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                showErrorDialogAndBarcodeFocus(e);
            }
        }
    }

    /**
     * Decodes a scale barcode into product code plus weight or total price, then adds a sale row
     * or shows the price.
     */
    private class BarcodeCodiciBilanciaWorker extends AsyncTask<Void, Boolean, Boolean> {
        private final Context mContext;
        private final String barcode;
        private Prodotto prodotto;
        private CustomProgressDialog pd;
        private double prezzoTotale = 0;
        private double peso = 0;

        public BarcodeCodiciBilanciaWorker(Context context, final String barcode) {
            this.barcode = barcode;
            this.mContext = context;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.ma_str9);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // Both parts must decode from the scale barcode, or the lookup is skipped and
                // false is returned.
                String codice_prodotto = WycashController.getCodiceProdottoFromPesoBarcode(barcode);
                String valore_peso = WycashController.getPesoValoreFromPesoBarcode(barcode);
                if (codice_prodotto != null && valore_peso != null) {
                    prodotto = dbHandler.getProduct(new GetByCodArtBarcodeOrder(codice_prodotto, ProductFilter.SearchTipo.ESCLUDI_TABACCHI, true, false));
                } else {
                    return false;
                }
                if (prodotto != null) {
                    int tipoBilancia = prodotto.getTipoCodiciBilancia();

                    // Type 1 carries a weight, and types 2 and 3 carry a total price. Any other
                    // type returns false, so the cashier sees "Prodotto non trovato" even though
                    // the product exists.
                    switch (tipoBilancia) {
                        case 1: { // peso in grammi - qty da calcolare

                            // A value that does not parse as a number throws, which is caught and
                            // ends in false.
                            peso = Double.parseDouble(Utils.waageToPeso(valore_peso));

                        }
                        break;
                        case 2:
                        case 3:    // valore del prodotto
                        {
                            // The value field is read as three integer digits and two decimals,
                            // e.g. "01250" becomes "012.50", i.e. 12.50. Fewer than five
                            // characters throw, which is caught below and reported as product not
                            // found.
                            prezzoTotale = Precision.round(Double.parseDouble(valore_peso.substring(0, 3) + "." + valore_peso.substring(3, 5)), 2, BigDecimal.ROUND_HALF_UP);

                        }
                        break;
                        default:
                            return false;
                    }

                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            try {
                if (pd != null && pd.isShowing()) {
                    pd.cancel();
                }
                if (success) {
                    checkScortaMinima(prodotto,qty);
                    price = dbHandler.getPriceByProductIdAndIdListino(prodotto.getId(), idListino);

                    if (controlloPrezziIsActive) {

                        updateImportoTotal(price);
                    } else {

                        //PREZZI NETTI PER VENDITA
                        String n_card = fidelityCard != null ? fidelityCard.getNumCard() : "";
                        // The promo lookup here keys on a non-empty card number, while the
                        // scratch-card path keys on a non-null card.
                        PromozioneProdotto promoProd = dbHandler.getPromozioniByIdProdotto(prodotto.getId(), !n_card.isEmpty());

                        MovimentoRisto movimentoRisto = null;
                        double p_calc;

                        if (cassiere.getFlagPrezzoLibero()) { //PREZZO LIBERO

                            // With free price, typed digits that are not just the scanned code are
                            // parsed as price/quantity. The promo is dropped so it cannot alter a
                            // manually entered price.
                            if (haveDigits() && !getDigits().equalsIgnoreCase(barcode)) {
                                getPriceQtyByDigit(false);
                                // p_calc is read after getPriceQtyByDigit, so it takes the price
                                // field as that call leaves it.
                                p_calc = price;
                                promoProd = null;

                            } else {
                                p_calc = price;
                            }
                        } else {
                            p_calc = price;
                        }

                        // Only types 1 and 2 build a row. For any other type movimentoRisto stays
                        // null, and the insert and display below are skipped.
                        switch (prodotto.getTipoCodiciBilancia()) {

                            case 1: { // peso per grammi

                                if (p_calc == 0) {
                                    p_calc = price;
                                }
                                movimentoRisto = new MovimentoRisto(prodotto.getId(), prodotto.getIdIva(), idListino, cassiere.getId(), 0, (long) 0, 0, thisTavolo.getId(), thisSala.getId(), "P",
                                        prodotto.getDescrizione(), dbHandler.getBarcodeByProductId(prodotto.getId()), 0, peso, price, p_calc, Precision.round(peso * p_calc, 2, BigDecimal.ROUND_HALF_UP), DateController.internToday(), DateController.internToday(), n_card, thisTavolo.getCurrentConto().getConto(), getTurnoByProd(prodotto), 1, "", 0, "", 0, 0L,0);


                            }
                            break;
                            case 2: { // prezzo del prodotto con qty =1
                                peso = 1;


                                if (price != 0) {
                                    // The quantity is derived from the barcode total and the list
                                    // price, rounded to 3 decimals: total 10.00 at price 3.00
                                    // gives 3.333. With a zero list price the quantity stays 1 and
                                    // the barcode total becomes the price.
                                    peso = Precision.round(prezzoTotale / price, 3, BigDecimal.ROUND_HALF_UP);
                                } else {
                                    price = prezzoTotale;
                                }

                                if (p_calc == 0) {
                                    p_calc = price;
                                }

                                movimentoRisto = new MovimentoRisto(prodotto.getId(), prodotto.getIdIva(), idListino, cassiere.getId(), 0, (long) 0, 0, thisTavolo.getId(), thisSala.getId(), "P",
                                        prodotto.getDescrizione(), dbHandler.getBarcodeByProductId(prodotto.getId()), 0, peso, price, p_calc, Precision.round(peso * p_calc, 2, BigDecimal.ROUND_HALF_UP), DateController.internToday(), DateController.internToday(), n_card, thisTavolo.getCurrentConto().getConto(), getTurnoByProd(prodotto), 1, "", 0, "", 0, 0L,0);

                            }
                            break;
                        }
                        if (movimentoRisto != null) {
                            movimentoRisto.applicaPromo(promoProd);
                            if (dbHandler.newMovimentoRisto(movimentoRisto) != -1) {


                                updateMovimentiAfterInsert();

                                writeOnDisplayMovimento(movimentoRisto);
                            } else {

                                showErrorDialogAndBarcodeFocus("Lettura barcode bilance errore inserimento rigo");
                            }
                        }
                    }
                } else {
                    MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Prodotto non trovato!", true, view -> barcodeRequestFocus());

                }


            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
                showErrorDialogAndBarcodeFocus(ex);
            }

        }

    }

    /**
     * Loads the category tree, prepends the special categories, binds the adapter and restores the
     * selected category.
     */
    private class CategoriesLoaderWorkerVertical extends AsyncTask<Void, ButtonCategory, Boolean> {

        private final boolean firstTime;
        private final Context mContext;
        private CustomProgressDialog pd;
        private ConfigurazioneColori cfColori;
        private String messageError;


        public CategoriesLoaderWorkerVertical(Context mContext, boolean firstTime) {
            // With no dialog given, onPreExecute creates one.
            this(mContext, null, firstTime);
        }

        public CategoriesLoaderWorkerVertical(Context mContext, CustomProgressDialog pd, boolean firstTime) {
            this.mContext = mContext;
            this.pd = pd;
            this.messageError = "";
            this.firstTime = firstTime;
        }


        @Override
        protected void onPreExecute() {
            // A dialog passed in by the caller is reused and only shown if it is not already
            // visible.
            if (pd == null) {
                pd = new CustomProgressDialog(mContext);
            }
            pd.setTitle("Attendere");
            pd.setMessage("Caricamento in corso...");
            if (!pd.isShowing()) {
                pd.show();
            }
        }


        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // categorie is replaced on the background thread and read in onPostExecute. If
                // this call throws, the previous tree is kept, which is null on the first load.
                categorie = dbHandler.getCategorieWithProduct();
                cfColori = WycashController.getColorazioneByType(configuration.getConfColori(), ConfColori.CATEGORIA_SELZIONATA);
                // "Piu venduti" is inserted at index 0. "Preferiti" then goes to index 1 when "piu
                // venduti" is shown, or to index 0 when it is not.
                int listaPos = 0;
                // Categoria piu venduti
                if (configuration.isVisualizzaPreferiti()) {
                    categorie.addChild(listaPos, Categoria.getPiuVenduti(mContext));
                    listaPos++;
                }

                // Categoria tasti veloce lista preferiti
                if (dbHandler.existProductPreferiti()) {
                    categorie.addChild(listaPos, Categoria.getPreferiti(mContext));
                }
                return true;
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                messageError = e.getMessage();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                // After the error dialog the method carries on. A null tree makes isEmpty throw,
                // which the catch turns into a barcode refocus.
                if (!success) {
                    showErrorDialogAndBarcodeFocus(messageError);
                }

                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }

                if (!categorie.isEmpty()) {
                    // The adapter is built once, and later reloads only swap its items so the
                    // RecyclerView keeps the same adapter.
                    if (adapterCategory == null) {
                        adapterCategory = new AdapterCategoryChild(mContext, categorie.getChildren(), WycashController.getLayoutParamCategory(categoryLoader), cfColori,
                                categoryLongClickHandler, categoryClickHandler);
                        categoryLoader.setAdapter(adapterCategory);
                    } else {
                        adapterCategory.updateItems(categorie.getChildren());
                    }
                    int pr_cat;

                    if (firstTime) {
                        // On the first load the saved category id is restored. A value of 0 means
                        // none and skips the selection below.
                        pr_cat = (int) Utils.LoadPreferences("LATEST_CATEGORY", mContext, "int");
                    } else {
                        // Later reloads keep the last category, or fall back to the first child.
                        pr_cat = lastCatLoaded != null ? lastCatLoaded.getValue().getId() : categorie.findNodeAtPosition(0).getValue().getId();
                    }

                    // treeNode is null when no node has the id. findCat then yields a negative
                    // index and the selection is skipped.
                    TreeNode<Categoria> treeNode = categorie.findNodeBy(categoria -> categoria.getId() == pr_cat);

                    if (firstTime && pr_cat != 0) {
                        int p_sel = adapterCategory.findCat(treeNode);
                        if (p_sel >= 0) {
                            adapterCategory.setSelection(p_sel);
                            adapterCategory.performClickSelected();
                            categoryLoader.scrollToPosition(p_sel);
                        }
                    }


                    updateLastCategory(treeNode);
                } else {
                    MessageController.genereatePopupMessage(mContext, "Nessuna categoria trovata");
                }

                // Focus always returns to the barcode field, whether the load succeeded or not.
                barcodeRequestFocus();
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                barcodeRequestFocus();
            }
        }
    }

}
