/*
 * Lists the invoices stored in the local database in pages of 20 and lets the user act on them,
 * either on one tapped row (toolbar buttons and a popup) or on several checked rows (sending,
 * status check, XML generation and export). Each action starts a background worker or dialog, and
 * its callback shows a message and usually reloads the list. The value of ao.getFatturaTipo()
 * picks the mode: 0 only generates and exports XML files, 1 and 2 send to a remote service and
 * check the available credits, and 3 sends without a credit check. The list, the adapter, the
 * selected row, the paging counters and the send flag are fields shared by all these paths.
 * onCreate wires the listeners, then either starts a status check or calls reloadFatturaFromO, and
 * each successful load ends in launchCheckCrediti, which sets the flag the send button reads.
 */
package it.obvedor.wycash.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.ThreeCheckBox;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.AdapterFatture;
import it.obvedor.wycash.controllers.FileManagerController;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.controllers.ftpa.gyb.GYBController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.ContatoriEditDialog;
import it.obvedor.wycash.dialogs.DettaglioFatturaDialog;
import it.obvedor.wycash.dialogs.DettaglioFatturaRiepilogativaDialog;
import it.obvedor.wycash.dialogs.DialogErroreFattura;
import it.obvedor.wycash.dialogs.InsertEditNoteDialog;
import it.obvedor.wycash.dialogs.InvoiceViewerDialog;
import it.obvedor.wycash.dialogs.ModificaFatturaDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomOperationDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.dialogs.explorer.ExportFileDialog;
import it.obvedor.wycash.dialogs.filter.FatturaFilterDialog;
import it.obvedor.wycash.evalue.CondividiType;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.ExpolerStartType;
import it.obvedor.wycash.evalue.FileFilterType;
import it.obvedor.wycash.interfaces.explorer.IExportFile;
import it.obvedor.wycash.interfaces.fatture.ICheckCrediti;
import it.obvedor.wycash.interfaces.fatture.IOperationFattura;
import it.obvedor.wycash.interfaces.fatture.IRemoveFatCoda;
import it.obvedor.wycash.interfaces.fatture.ISendFattura;
import it.obvedor.wycash.listner.IListnerClickCheck;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.Contatore;
import it.obvedor.wycash.models.ErroreFatturaItem;
import it.obvedor.wycash.models.ItemView;
import it.obvedor.wycash.models.Nota;
import it.obvedor.wycash.models.customer.Cliente;
import it.obvedor.wycash.models.filter.FilterItemFattura;
import it.obvedor.wycash.models.ftpa.Fattura;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.stampa.ItemInvoicePrintable;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.models.vendita.VenbanRow;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.utils.TreeNode;
import it.obvedor.wycash.workers.ftpa.CheckCreditiDisponibiliWorker;
import it.obvedor.wycash.workers.ftpa.CheckStatusFattureCloudWorker;
import it.obvedor.wycash.workers.ftpa.DeleteFattureWorker;
import it.obvedor.wycash.workers.ftpa.GenerateXmlWorker;
import it.obvedor.wycash.workers.ftpa.RemoveFromCodaFatturaWorker;
import it.obvedor.wycash.workers.ftpa.SendFatturaToCloudWorker;
import it.obvedor.wycash.workers.ftpa.SendXmlWorker;
import it.obvedor.wycash.workers.printer.StampaFatturaRiepilogativaWorker;
import it.obvedor.wycash.workers.printer.StampaFatturaWorker;

import java.io.File;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Screen for the invoices. Every handler reads and replaces the same fields, so elencoFatture,
 * adapter and selectedItemRow must stay consistent: a row index taken from the adapter is used
 * directly as an index into elencoFatture.
 */
public class FattureActivity extends GenericActivity {
    /**
     * Stays null until the filter dialog is closed with changes. It is passed as is to
     * dbHandler.getElencoFatture, and the loader checks its SDI status to decide whether every row
     * starts checked.
     */
    private FilterItemFattura filterItemFattura;
    /**
     * The loader never edits this list in place. It assigns a new list on each load, so the
     * adapter must be rebuilt or given the new list through updateItem, or it keeps showing the
     * old one.
     */
    private ArrayList<Fattura> elencoFatture;
    private LinearLayout llCrediti, llDataScadenza;
    private FlexboxLayout ll;
    private FlexboxLayout lineTwo;
    private RecyclerView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AppCompatTextView txtDataScadenza, txtCodiceUnivoco, txtCreditiDisponibili, txtIdSdi, txtStatoSdi;
    private FloatingActionButton fabFatturaConMe, fabSearch;
    private AppCompatButton btnDettagliFattura, btnInviaFattura, btnControllaStatoFattura, btModificaFattura, btnEliminaCodaFattura, btnDeleteFattura, btnRistampaFattura, btnNotaCredito;
    private AdapterFatture adapter;
    private QuickAction QA;
    private View quickActionViewAnchor;
    private ThreeCheckBox threeCheckBox;
    private FileManagerController FMC;
    /**
     * Only ever assigned false in this class. The scroll listener loads further pages only while
     * it is false.
     */
    private boolean mFirstLoader = false;
    /**
     * A value of -1 means no row is selected. Row actions check for a value of 0 or more before
     * indexing elencoFatture, and showToolBar hides all row buttons for any value out of range.
     */
    private int selectedItemRow = -1;
    /**
     * moreCounter is the total number of rows requested from the database, not the size of one
     * page, and it grows by 20 on each scroll to the end of the list. maxSize is the total count
     * reported by the last query. With 45 matching rows the limits go 20, 40, 60. The third load
     * brings the list to 45, which equals maxSize, so scrolling then stops triggering loads.
     */
    private int moreCounter = 20, maxSize = 0;
    /**
     * Starts false and is set only by launchCheckCrediti: true after a successful credit check in
     * modes 1 and 2, true at once in mode 3, false when the check fails. While it is false, the
     * send button generates XML instead of sending.
     */
    private boolean activeSendFattura;

    @Override
    protected void bindView() {
        threeCheckBox = (ThreeCheckBox) findViewById(it.obvedor.wycash.R.id.threeCheckBox2);
        llCrediti = (LinearLayout) findViewById(it.obvedor.wycash.R.id.llCrediti);
        listView = (RecyclerView) findViewById(it.obvedor.wycash.R.id.listView);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(it.obvedor.wycash.R.id.swiperefresh);
        txtDataScadenza = (AppCompatTextView) findViewById(it.obvedor.wycash.R.id.txtDataScadenza);
        llDataScadenza = findViewById(it.obvedor.wycash.R.id.llDataScadenza);
        ll = findViewById(it.obvedor.wycash.R.id.ll);
        lineTwo = findViewById(it.obvedor.wycash.R.id.lineTwo);
        txtCodiceUnivoco = (AppCompatTextView) findViewById(it.obvedor.wycash.R.id.txtCodiceUnivoco);
        txtCreditiDisponibili = (AppCompatTextView) findViewById(it.obvedor.wycash.R.id.creditiDisponibili);
        btnDettagliFattura = (AppCompatButton) findViewById(it.obvedor.wycash.R.id.dettagliFattura);
        btnDeleteFattura = (AppCompatButton) findViewById(it.obvedor.wycash.R.id.btnDeleteFattura);
        btnInviaFattura = (AppCompatButton) findViewById(it.obvedor.wycash.R.id.inviaFattura);
        btnControllaStatoFattura = (AppCompatButton) findViewById(it.obvedor.wycash.R.id.controllaStatoFattura);
        btModificaFattura = (AppCompatButton) findViewById(R.id.modificaFattura);
        btnEliminaCodaFattura = (AppCompatButton) findViewById(R.id.annullaFattura);
        btnRistampaFattura = findViewById(R.id.ristampaFattura);
        btnNotaCredito = findViewById(R.id.notaCredito);
        txtIdSdi = findViewById(R.id.txtIdSdi);
        txtStatoSdi = findViewById(R.id.txtstatosdi);
        fabFatturaConMe = (FloatingActionButton) findViewById(it.obvedor.wycash.R.id.fab_wycloud);
        fabSearch = (FloatingActionButton) findViewById(it.obvedor.wycash.R.id.fab_search);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout passed here must hold every view bound in bindView. All code below uses those
        // fields.
        super.onCreate(savedInstanceState, R.layout.app_bar_fatture);
        FMC = FileManagerController.getInstance(this);
        // Only the UNCHECKED and CHECKED states are passed on to every row. The partial state that
        // onSetChecked sets when only some rows are checked leaves the row checks alone, so
        // syncing the header box never clears the user's own choices. An empty adapter is skipped.
        threeCheckBox.setOnCheckedChangeListener((compoundButton, b) -> {
            if (adapter != null && adapter.getItemCount() > 0) {
                /*
                 * tre possibili stati : NULL ( spento con quadrato all'interno)
                 * CHECK(acceso spuntato) ELSE (spento normale)
                 */
                switch (threeCheckBox.getState()) {
                    case UNCHECKED:
                        adapter.updateAllCheckItem(false);
                        break;
                    case CHECKED:
                        adapter.updateAllCheckItem(true);
                        break;
                }
            }
        });
        // This handle is used by the navigation listener just below and by every database step in
        // the class, so it must be set before any of them runs.
        dbHandler = DBHandler.getInstance(this);

        //imposto la toolbar
        setToolBar("Fatture - Ciclo Attivo").setNavigationOnClickListener(view -> {
            // MainLogger records the warning before the dialog opens, so the log has it even if
            // the user chooses to stay.
            if ((ao.getFatturaTipo() > 0) && dbHandler.checkFattureToTransmit()) {
                MainLogger.getInstance(this).writeLog(cassiere, "SONO PRESENTI FATTURE NON INVIATE");
                ConfirmDialog cd = new ConfirmDialog(this, "Attenzione", "Ci sono ancora delle fatture da inviare.\nContinuare?");
                cd.setPositiveButton("Continua", view12 -> goBack());
                cd.setNegativeButton("Annulla", null);
                cd.show();
            } else {
                goBack();
            }
        });
        // The expiry row is hidden by default. It is shown later only in the remote modes, and
        // only when an expiry date is configured.
        llDataScadenza.setVisibility(View.GONE);
        //in attesa di check crediti disponibili rendo non visibile il layout alla creazione errore
        ll.setVisibility(View.INVISIBLE);
        lineTwo.setVisibility(View.GONE);
        //setto sempre a 0 i crediti disponibili all'apertura della view
        txtCreditiDisponibili.setText("0");
        //rendo visibile la view
        ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ll.setVisibility(View.VISIBLE);
        //inizializzo l'elenco delle fatture
        elencoFatture = new ArrayList<>();
        // The first adapter wraps an empty list. The first page load replaces it with a new
        // adapter bound to the loaded list.
        adapter = new AdapterFatture(this, elencoFatture, listneradapter, errorsHandler, ao.getFatturaTipo());
        listView.setAdapter(adapter);

        // Every row action stays hidden until a row is tapped. showToolBar turns on the ones that
        // suit the selected invoice, and turns them all off again after a delete.
        btnDettagliFattura.setVisibility(View.GONE);
        btModificaFattura.setVisibility(View.GONE);
        btnControllaStatoFattura.setVisibility(View.GONE);
        btnEliminaCodaFattura.setVisibility(View.GONE);
        btnDeleteFattura.setVisibility(View.GONE);
        btnRistampaFattura.setVisibility(View.GONE);
        btnNotaCredito.setVisibility(View.GONE);
        txtCreditiDisponibili.setVisibility(View.GONE);
        llCrediti.setVisibility(View.GONE);
        //inizializzo questo elemento per aggiungerci sotto la riga che mi divide ogni elemento nella listview
        listView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // One click handler is shared by the eight row buttons and chooses its branch by view id.
        // The single-row actions read elencoFatture at selectedItemRow and show the ft5 notice
        // when no row is selected. Sending and status checks instead work on the rows checked in
        // the adapter.
        View.OnClickListener listener = vv -> {
            switch (vv.getId()) {
                case R.id.dettagliFattura:
                    if (selectedItemRow >= 0) {
                        //prendo la fattura dall'arraylist
                        Fattura f = elencoFatture.get(selectedItemRow);
                        // Only a non-direct invoice with a non-empty list of receipt ids opens the
                        // summary detail. The receipt check below only shows an information
                        // message, and the summary dialog opens whether or not every receipt still
                        // exists.
                        if (f.getListOfVenbanId() != null && f.getFatturaDiretta() == 0 && !f.getListOfVenbanIdAsArray().isEmpty()) {
                            try {
                                // The receipt ids are stored as a JSON array string. A parse error
                                // is only logged, and the detail dialog still opens.
                                if (!dbHandler.existAllVenbanFattura(new JSONArray(f.getListOfVenbanId())))
                                    MessageController.generateMessage(FattureActivity.this, cassiere, DialogType.INFO, "Non è possibile visualizzare la fattura poiché non sono più presenti alcuni scontrini associati", null);
                            } catch (JSONException e) {
                                DebugLogger.getInstance().writeException(e);
                            }
                            //apro la finestra di dialogo con il dettaglio della fattura e passo l'arraylist dei venban
                            new DettaglioFatturaRiepilogativaDialog(this, f).show();
                        } else {//altrimenti permetto di vedere il dettaglio di quella fattura poiche fatta direttamente da qui e non associata ad un documento normale
                            new DettaglioFatturaDialog(this, f).show();
                        }
                    } else
                        MessageController.generateMessage(FattureActivity.this, cassiere, DialogType.INFO, R.string.ft5);
                    break;
                // Deleting always goes through a confirmation that shows number, series and date.
                // On success the toolbar is hidden with -1, because the deleted row is removed
                // from the list.
                case R.id.btnDeleteFattura:
                    if (selectedItemRow >= 0) {
                        //prendo la fattura selezionata
                        Fattura fattura = elencoFatture.get(selectedItemRow);
                        //chiedo conferma eliminazione fattura
                        ConfirmDialog cd = new ConfirmDialog(FattureActivity.this, "Attenzione", "Sicuro di voler eliminare la fattura " + fattura.getNumeroFattura() + "/" + fattura.getSerieFattura() + " del " + fattura.getDataFattura() + "?");
                        cd.setPositiveButton("Elimina", v -> {
                            //elimino la fattura
                            try {
                                // deleteFattura removes elencoFatture at selectedItemRow, so it
                                // relies on the selection still pointing at this same invoice when
                                // the confirm button is pressed.
                                deleteFattura(fattura);
                                //chiudo la barra in alto e matto sotto il pulsante trasforma
                                showToolBar(-1);
                            } catch (Exception e) {
                                DebugLogger.getInstance().writeException(e);
                                MessageController.generateMessage(FattureActivity.this, cassiere, DialogType.ERROR, R.string.ft6);
                            }
                        });
                        cd.setNegativeButton("Annulla", null);
                        cd.show();
                    } else
                        MessageController.generateMessage(FattureActivity.this, cassiere, DialogType.INFO, R.string.ft5);
                    break;
                // Status checks work on the checked rows only, passed as objects with an empty id
                // list. Because the id list is empty, the completion button in checkStatusFatture
                // only redraws the list and does not reload it.
                case R.id.controllaStatoFattura:
                    //prendo l'arraylist delle fatture selezionate cliccando sulla checkbox
                    ArrayList<Fattura> f = adapter.getFattureChecked();
                    //controllo sia valido l'arraylist
                    if (f != null && !f.isEmpty())
                        checkStatusFatture(f, new ArrayList<>());
                    else
                        MessageController.generateMessage(FattureActivity.this, cassiere, DialogType.INFO, R.string.ft5);
                    break;
                // Removing from the queue acts on the tapped row. The worker's success callback
                // redraws the list and refreshes the toolbar and the credits.
                case R.id.annullaFattura:
                    if (selectedItemRow >= 0)
                        removeFatturaFromCoda(elencoFatture.get(selectedItemRow));
                    else
                        MessageController.generateMessage(FattureActivity.this, DialogType.INFO, R.string.ft5);
                    break;

                // Sends only to a remote service when the mode is above 0 and the last credit
                // check enabled sending. In every other case the checked invoices only get their
                // XML generated. For example, in mode 1 after a failed credit check, the same
                // button produces XML files and sends nothing.
                case R.id.inviaFattura:
                    //prendo l'arraylist delle fatture selezionate cliccando sulla checkbox
                    ArrayList<Fattura> arrayListFattureChecked = adapter.getFattureChecked();
                    //controllo sia valido l'arraylist
                    if ((arrayListFattureChecked == null || arrayListFattureChecked.isEmpty())) {
                        MessageController.generateMessage(FattureActivity.this, cassiere, DialogType.INFO, R.string.ft5);
                        break;
                    }
                    //controllo se ho un tipofatturazione diverso da default e l'invio abilitato
                    if (ao.getFatturaTipo() > 0 && activeSendFattura)
                        launchInvioFattura(arrayListFattureChecked);
                    else generateXml(arrayListFattureChecked);
                    break;
                // The copy constructor is used so the row shown in the list is not changed if the
                // edit dialog is cancelled. A new transaction id is set on the copy only, before
                // it is rebuilt.
                case R.id.modificaFattura:
                    //prendo la fattura dall'arraylist
                    if (selectedItemRow >= 0) {
                        //creo una copia della fattura
                        Fattura fattClone = new Fattura(elencoFatture.get(selectedItemRow));
                        //genero il transactionId solo per quando devo ricrearla
                        fattClone.setTransactionIdGyb(GYBController.generateTransactionId());
                        checkAnnoFiscale(fattClone, false);
                    } else
                        MessageController.generateMessage(FattureActivity.this, DialogType.INFO, R.string.ft5);
                    break;
                // A credit note is built from a copy of the selected invoice. The original keeps
                // its own id, which createFattura stores as the reference of the new note.
                case R.id.notaCredito:
                    //prendo la fattura dall'arraylist
                    if (selectedItemRow >= 0) {
                        //creo una copia della fattura
                        Fattura fattClone = new Fattura(elencoFatture.get(selectedItemRow));
                        //controllo che ho un tipo fatturazione diverso da default controllo lo stato della fattura
                        if (ao.getFatturaTipo() == 0 || fattClone.getStatoInvioSdi().toLowerCase().contains("ricevuta di consegna") || fattClone.getStatoInvioSdi().toLowerCase().contains("ricevuta consegna") || fattClone.getStatoInvioSdi().toLowerCase().contains("inviata allo sdi") || fattClone.getStatoInvioSdi().toLowerCase().contains("notifica di mancata consegna")) {
                            //check se presente la serie di fatturato in configurazione
                            if (!configuration.getSerieNotaCredito().trim().isEmpty()) {
                                //controllo l'anno fiscale
                                checkAnnoFiscale(fattClone, true);
                            } else
                                MessageController.generateMessage(FattureActivity.this, cassiere, DialogType.WARNING, "E' necessario configurare la serie nota di credito.", null);
                        } else
                            MessageController.generateMessage(FattureActivity.this, cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
                    } else
                        MessageController.generateMessage(FattureActivity.this, cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", view1 -> reloadFatturaFromO());
                    break;
                // Reprinting needs a client record. When getClienteById returns null, confirming
                // the dialog prints nothing and shows no message.
                case R.id.ristampaFattura:
                    //prendo la fattura dall'arraylist
                    if (selectedItemRow >= 0) {
                        //prendo la fattura dalla lista
                        final Fattura fC = elencoFatture.get(selectedItemRow);
                        //prendo il cliente associato
                        Cliente rCliente = dbHandler.getClienteById(fC.getIdCliente());
                        //CHIEDO CONFERMA RISTAMPA
                        ConfirmDialog cd = new ConfirmDialog(this, "Ristampa fattura", "Effettuare una ristampa della fattura selezionata?", R.drawable.ic_dialog_info);
                        // This check runs on confirm rather than before the dialog. It first
                        // decides whether the invoice is direct, which means it has no list of
                        // receipt ids.
                        cd.setPositiveButton(R.string.yesnext, view1 -> {
                            boolean isFatturaDiretta = false;
                            if (fC.getListOfVenbanId() == null || fC.getListOfVenbanIdAsArray().isEmpty()) {
                                isFatturaDiretta = true;
                            } else {
                                try {//controllo se non esistono tutti i venban della fattura che ho clickato
                                    // A summary invoice is not reprinted when any of its receipts
                                    // is gone. A JSON parse error is only logged, and printing
                                    // goes on.
                                    if (!dbHandler.existAllVenbanFattura(new JSONArray(fC.getListOfVenbanId()))) {
                                        MessageController.generateMessage(FattureActivity.this, cassiere, DialogType.INFO, "Non è possibile stampare la fattura poiché non sono più presenti alcuni scontrini associati", null);
                                        return;
                                    }
                                } catch (JSONException e) {
                                    DebugLogger.getInstance().writeException(e);
                                }
                            }
                            if (rCliente != null) {
                                // Builds the printable model from the stored invoice data. The
                                // number 1 passed here is a constant, not a value taken from the
                                // invoice.
                                ItemInvoicePrintable printFattura = new ItemInvoicePrintable(rCliente, fC.getDataFattura(),
                                        fC.getNumeroFattura(), 1,
                                        fC.getPagamentoFTPA(), fC.getFtPaData(),
                                        fC.isSplitPayment(),
                                        fC.getGybRecoverCode(), fC.getDestinazione());
                                ModelPrinter mp = configuration.getModelloFattura();
                                // A direct invoice is printed together with its single receipt.
                                // Its notes are the receipt notes followed by the invoice notes.
                                // When the receipt is not found, nothing is printed.
                                if (isFatturaDiretta) {//se e diretta stampo lo scontrino associato compreso le note scontrino
                                    Venban venban = dbHandler.getVenbanByIdVenban(fC.getIdVenban());
                                    if (venban != null) {
                                        //recupero le note da associare al documento
                                        ArrayList<Nota> listNote = dbHandler.getNoteScontrinoByVenbanId(venban.getId());
                                        listNote.addAll(dbHandler.getNoteFattura(fC.getId()));
                                        printFattura.setNote(listNote);
                                        new StampaFatturaWorker(this, mp, printFattura, venban, fC, false, true, iOperationAxon).execute();
                                    }
                                } else
                                    new StampaFatturaRiepilogativaWorker(this, mp, printFattura, fC, (renderer, printer, returnParas, data) -> iOperationAxon.completeOperation(null, renderer, data)).execute();
                            }
                        });
                        cd.setNegativeButton(R.string.ft4, null);
                        cd.show();
                    } else
                        MessageController.generateMessage(FattureActivity.this, DialogType.INFO, R.string.ft5);
                    break;
                default:
                    break;
            }

        };
        //inizializzo il listener e per quando scrollare per ricaricare gli altri 20 record
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A new page is loaded only when the list cannot scroll further down, no first
                // load is pending, and fewer rows are held than maxSize reports. The check runs on
                // scroll-state changes, not on every scrolled pixel.
                if (!recyclerView.canScrollVertically(1) && !mFirstLoader && elencoFatture != null && maxSize != elencoFatture.size()) {
                    // The limit is raised and not offset. The worker re-queries with the full
                    // limit and appends only the rows past those already held.
                    moreCounter = moreCounter + 20;
                    new FattureLoaderWorker(FattureActivity.this, false, moreCounter).execute();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        fabFatturaConMe.setOnClickListener(view -> {
            // Mode 1 and mode 2 each open a fixed web address. Any other mode gives an empty URI,
            // but the button is visible only in modes 1 and 2.
            String url = ao.getFatturaTipo() == 1 ? "https://fatturaconme.it/login" : (ao.getFatturaTipo() == 2 ? "https://www.fatturaonclick.it/area-riservata" : "");
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(url));
            startActivity(browserIntent);
        });

        fabSearch.setOnClickListener(view -> {
            // The dialog receives the current filter, which is null the first time. The list
            // reloads only if the dialog reports a change, and the new filter then replaces the
            // old one before reloading.
            FatturaFilterDialog ffd = new FatturaFilterDialog(FattureActivity.this, filterItemFattura);
            ffd.setOnDismissListener(dialogInterface -> {
                if (ffd.isModified()) {//controllo se devo ricaricare la fattura
                    filterItemFattura = ffd.getItemFilter();
                    reloadFatturaFromO();
                }
            });
            ffd.show();
        });

        //eseguo la cancellazione delle fatture
        new DeleteFattureWorker(FattureActivity.this, ao).execute();

        //inizializzo il quickaction per le azioni sulla fattura selezionata
        QA = new QuickAction(this, QuickAction.HORIZONTAL);

        // The action ids match the items added in showToolBar: 1 and 2 open the XML viewer, 3 runs
        // a status check, and 4 edits the SDI id. Each action reads selectedItemRow at the moment
        // of the click.
        QA.setOnActionItemClickListener((quickAction, pos, actionId) -> {
            switch (actionId) {
                case 1: //Visualizza XML
                    new InvoiceViewerDialog(FattureActivity.this, elencoFatture.get(selectedItemRow), false).show();
                    break;
                case 2: //Visualizza XML con stile
                    new InvoiceViewerDialog(FattureActivity.this, elencoFatture.get(selectedItemRow), true).show();
                    break;
                // Although the popup item is labelled with the rejection or non-delivery status,
                // it runs a status check on this one invoice. checkStatusFatture then shows any
                // returned errors.
                case 3: //Controlla stato
                    ArrayList<Fattura> fattureControllaStato = new ArrayList<>();
                    fattureControllaStato.add(elencoFatture.get(selectedItemRow));
                    checkStatusFatture(fattureControllaStato, new ArrayList<>());
                    break;
                case 4: //Modifica ID SDI
                    editSdiEndCheckFattura(elencoFatture.get(selectedItemRow));
                    break;
            }
        });
        btnDettagliFattura.setOnClickListener(listener);
        btnDeleteFattura.setOnClickListener(listener);
        btnInviaFattura.setOnClickListener(listener);
        btnControllaStatoFattura.setOnClickListener(listener);
        btnEliminaCodaFattura.setOnClickListener(listener);
        btModificaFattura.setOnClickListener(listener);
        btnRistampaFattura.setOnClickListener(listener);
        btnNotaCredito.setOnClickListener(listener);

        //controllo il tipo di fatturazione
        btnInviaFattura.setVisibility(View.VISIBLE);
        btnInviaFattura.setText("GENERA XML");
        btnInviaFattura.setTag("XML");
        fabFatturaConMe.setVisibility(View.GONE);
        txtIdSdi.setVisibility(View.GONE);

        // In every remote mode the main button sends invoices, the status-check button is shown
        // and the column header reads as SDI status.
        if (ao.getFatturaTipo() > 0) {
            //imposto le visibilita dei campi in base a quale istanza e stata configurata
            btnInviaFattura.setText("INVIA ALLO SDI");
            btnInviaFattura.setTag("FATTURACONME");
            // Mode 3 keeps the web button, the credits and the SDI id column hidden. Only modes 1
            // and 2 show them.
            if (ao.getFatturaTipo() != 3) {
                //se il tipo e diverso da 3 visualizzo il fattura con me
                fabFatturaConMe.setVisibility(View.VISIBLE);
                txtCreditiDisponibili.setVisibility(View.VISIBLE);
                llCrediti.setVisibility(View.VISIBLE);
                if (ao.getFatturaTipo() == 2) {
                    // Mode 2 replaces the code shown in txtCodiceUnivoco with a fixed value. The
                    // other modes keep the layout default.
                    txtCodiceUnivoco.setText("GL6GKVR");
                }
                txtIdSdi.setVisibility(View.VISIBLE);
                lineTwo.setVisibility(View.VISIBLE);
            }
            // Both null and empty expiry dates leave the expiry row hidden. Otherwise the stored
            // date is shown in the device's current date pattern.
            if (ao.getEndDateFatture() != null && !ao.getEndDateFatture().isEmpty()) {
                txtDataScadenza.setText(DateController.getInstance(this).toCurrentPatternData(ao.getEndDateFatture()));
                llDataScadenza.setVisibility(View.VISIBLE);
            }
            txtStatoSdi.setText("Stato sdi");
            btnControllaStatoFattura.setVisibility(View.VISIBLE);
        } else {
            // In mode 0 the same column shows the XML file name instead of a status.
            txtStatoSdi.setText("Nome XML");
        }

        // Pull-to-refresh resets paging like every full reload. The loader turns the refresh
        // spinner off when it finishes.
        swipeRefreshLayout.setOnRefreshListener(this::reloadFatturaFromO);

        //eseguo il check dello status ricercando anche fatture con id sdi duplicato

        ArrayList<Integer> idFattDuplicate = dbHandler.fattureSdiDuplicate();

        if (ao.getFatturaTipo() > 0) {
            ArrayList<Integer> fatturaNoStato = dbHandler.fattureToCheckStatus(ao.getFatturaTipo());
            // When duplicates exist, they are added to the pending ids and the check starts
            // without asking. Without duplicates the user is asked first. Both paths return
            // without loading, because a non-empty id list makes the check reload the list when
            // its result is acknowledged, and choosing No reloads directly.
            if (!fatturaNoStato.isEmpty() || !idFattDuplicate.isEmpty()) {
                if (!idFattDuplicate.isEmpty()) {
                    fatturaNoStato.addAll(idFattDuplicate);
                    checkStatusFatture(new ArrayList<>(), fatturaNoStato);
                } else {
                    ConfirmDialog cd = new ConfirmDialog(this, "Attenzione", "Sono presenti documenti in attesa di aggiornamento stato.\nVuoi avviare aggiornameto stato ?");
                    cd.setPositiveButton("Si", view -> {
                        checkStatusFatture(new ArrayList<>(), fatturaNoStato);
                    });
                    cd.setNegativeButton("No", view -> reloadFatturaFromO());
                    cd.show();
                }
                return;
            }
        }
        // Reached in mode 0 or when nothing waits for a status check. It loads the first page.
        reloadFatturaFromO();
    }

    /**
     * Collects the XML file names of the given invoices and skips the empty ones. With no name
     * left, a warning is shown and no archive is built. Otherwise SendXmlWorker packs the files
     * and reports the archive URI to iExportFile.
     */
    private void completeExportXml(ArrayList<Fattura> fatts) {
        ArrayList<String> arrayListXml = new ArrayList<>();

        if (fatts == null || fatts.isEmpty()) return;

        for (Fattura rFatt : fatts) {
            if (!rFatt.getXMLFilename().isEmpty()) arrayListXml.add(rFatt.getXMLFilename());
        }

        if (arrayListXml.isEmpty()) {
            MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Le fatture selezionate non hanno nessun file xml associato", null);
            return;
        }

        new SendXmlWorker(FattureActivity.this,
                arrayListXml, FattureActivity.this.iExportFile).execute();

    }

    /**
     * Receives the archive built by SendXmlWorker. Pro accounts pick a destination folder in the
     * export dialog, and other accounts share the file through WycashController. Both use the
     * fixed name FatturaXml.zip.
     */
    private final IExportFile iExportFile = new IExportFile() {

        @Override
        public void completeOperation(String uriTo) {
            if (FattureActivity.this.ao.isPro()) {
                ExportFileDialog cartella = new ExportFileDialog(CondividiType.ZIP, uriTo, "FatturaXml.zip", FileFilterType.FOLDER, ExpolerStartType.ZIP);
                cartella.show(FattureActivity.this.getSupportFragmentManager());
            } else {
                WycashController.condividiFile(FattureActivity.this, uriTo, "FatturaXml.zip", CondividiType.ZIP);
            }
        }

        @Override
        public void errorResult(String message) {
            MessageController.generateMessage(FattureActivity.this, DialogType.WARNING, message);
        }
    };

    /**
     * Row callbacks from the adapter. Tapping stores the row index and its view, which showToolBar
     * uses as the popup anchor. That is why the fields are set before showToolBar runs.
     */
    private final IListnerClickCheck listneradapter = new IListnerClickCheck() {

        @Override
        public void onClickItem(View quickActionViewAnchor, int selectedItemRow) {
            FattureActivity.this.selectedItemRow = selectedItemRow;// Prendo la riga selezionata
            FattureActivity.this.quickActionViewAnchor = quickActionViewAnchor;// Prendo l'ancora selezionata
            FattureActivity.this.adapter.updateItemSelected(selectedItemRow);
            FattureActivity.this.showToolBar(selectedItemRow);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onSetChecked(int selectedItemRow) {
            // aggiorno la spunta della riga
            adapter.updateCheckItem(selectedItemRow);
            // aggiorno lo stato della checkbox generale
            if(adapter.checkAllSelected())
                threeCheckBox.setState(ThreeCheckBox.eNumState.CHECKED);
            else
                threeCheckBox.setState(ThreeCheckBox.eNumState.UNKNOW);
        }
    };
    /**
     * Expects the clicked view's tag to hold the Fattura. It shows the invoice's stored SDI errors
     * under a "not validated" title.
     */
    private final View.OnClickListener errorsHandler = view -> {
        Fattura rid = (Fattura) view.getTag();
        MessageController.generateMessage(FattureActivity.this, cassiere, DialogType.INFO, "Documento " + rid.getNumeroFattura() + "/" + rid.getSerieFattura() + " del " + rid.getDataFattura() + " - Stato : Non Validata", rid.getErroriSdi(), null);
    };

    /**
     * Chooses the series (the configured credit-note series, or the invoice's own) and reads its
     * counter. No counter row passes -1 to createFattura. A counter saved for an earlier year asks
     * whether to reset it to 0 or keep counting from the stored value. A counter for the current
     * year is used as is.
     */
    private void checkAnnoFiscale(Fattura fatturaSelezionata, boolean notaCredito) {
        //prendo la serie di tipo fattura selezionato
        String serieFattura = notaCredito ? configuration.getSerieNotaCredito() : fatturaSelezionata.getSerieFattura();
        //prendo il contatore
        Contatore contatore = dbHandler.getContatoreFattura(serieFattura);
        if (contatore == null) {//se null creo fattura normalmente
            createFattura(fatturaSelezionata, notaCredito, -1);
        } else {
            if (!contatore.getDataContatore().equalsIgnoreCase(String.valueOf(DateController.currentYear()))) {//controllo l'anno
                ConfirmDialog dialog = new ConfirmDialog(this);
                dialog.setTitle(R.string.warning);
                dialog.setSubtitle(R.string.fiscalyearChange);
                dialog.setPositiveButton("Si, azzera", view1 -> resetContantoreFattura(fatturaSelezionata, notaCredito));
                dialog.setNegativeButton("Non azzerare", view -> createFattura(fatturaSelezionata, notaCredito, contatore.getContatore()));
                dialog.show();
            } else createFattura(fatturaSelezionata, notaCredito, contatore.getContatore());
        }
    }

    /**
     * Sets the series counter to 0 under the current year, then reads it back. A credit note
     * created right after therefore gets number 1. When the reset fails, an error is shown and
     * nothing is created.
     */
    private void resetContantoreFattura(Fattura fatturaSelezionata, boolean notaCredito) {
        String serieFattura = notaCredito ? configuration.getSerieNotaCredito() : fatturaSelezionata.getSerieFattura();
        //inserisco nei log
        MainLogger.getInstance(this).writeLog(cassiere, "REIMPOSTATO CONTATORE FATTURA 0 serie " + serieFattura);
        //azzerare contatore
        if (dbHandler.resetContatoreFattura(0, String.valueOf(DateController.currentYear()), serieFattura)) {
            //recupero il contatore aggiornato e ricreare la fattura
            createFattura(fatturaSelezionata, notaCredito, dbHandler.getContatoreFattura(serieFattura).getContatore());
        } else
            MessageController.generateMessage(this, cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
    }

    /**
     * Rebuilds an invoice from the given copy. The XML name, SDI errors, SDI statuses, SDI id and
     * vrid are cleared so the result can be generated and sent again. With notaCredito true a new
     * credit-note record is inserted after a notes dialog; otherwise the edit dialog updates the
     * existing record.
     */
    private void createFattura(Fattura fatturaSelezionata, boolean notaCredito, int contatoreLetto) {
        //salvo l'id della fattura originale
        long currentIdFatt = fatturaSelezionata.getId();
        //imposto il nome del file xml della fattura a vuoto
        fatturaSelezionata.setXMLFilename("");
        //pulisco gli errori riscontrati in precedenza cosi da permettere il riinvio
        fatturaSelezionata.setErroriSdi("");
        fatturaSelezionata.setStatoConservazioneSdi("");
        fatturaSelezionata.setStatoInvioSdi("");
        fatturaSelezionata.setIdSdi("");
        fatturaSelezionata.setVrid(0);

        //mi preparo l'arraylist delle note
        ArrayList<Nota> itemsNote = new ArrayList<>();
        if (notaCredito) {
            //setto l'id a 0 perche stato preso dalla fattura e sara utilizzato per creare una nuova fattura
            //se non cancello l'id il sistema mi fa un aggiornamento di quel documento e non un inserimento
            fatturaSelezionata.setId(0);
            //incremento il valore del contatore della fattura

            Boolean resetContatoreFiscale = false;
            // A counter of -1 means no counter row exists for the series. It is treated as 0 and
            // flagged so a new row is inserted later rather than updated. Example: -1 gives note
            // number 1 with an insert, while a stored 7 gives number 8 and an update to 8.
            if (contatoreLetto + 1 <= 0) {
                //devo quindi reimostare il contatore a 0 e incrementarlo dopo
                contatoreLetto = 0;
                resetContatoreFiscale = true;
            }
            contatoreLetto++;
            fatturaSelezionata.setNotaCredito(1);
            fatturaSelezionata.setRefNotaCredito(currentIdFatt);
            // The original date is kept before it is overwritten with today, because the reference
            // note must cite the invoice's own date.
            String dataFatturaOriginale = fatturaSelezionata.getDataFattura();
            //recupero la data attuale
            fatturaSelezionata.setDataFattura(DateController.getItalianPatternData().format(GregorianCalendar.getInstance().getTime()));
            //la nota credito non e una fattura diretta
            fatturaSelezionata.setFatturaDiretta(0);
            //aggiungo la riga temporanea per il riferimento della nota credito con il numero di fattura
            itemsNote.add(new Nota(0, "Rif. Fattura Num : " + fatturaSelezionata.getNumeroFattura() + "/" + fatturaSelezionata.getSerieFattura() + " del " + dataFatturaOriginale));
            //mi preparo la note in una finestra di dialogo
            InsertEditNoteDialog note = new InsertEditNoteDialog(this, itemsNote, configuration.getModelloFattura().getRowSize());
            //aggiungo la serie della nota credito della fattura
            fatturaSelezionata.setSerieFattura(configuration.getSerieNotaCredito());
            //setto il numero della fattura
            fatturaSelezionata.setNumeroFattura(contatoreLetto);
            // Copies that do not change, needed because the dismiss lambda cannot capture the
            // reassigned local variables.
            int finalContatoreLetto = contatoreLetto;
            boolean finalResetContatoreFiscale = resetContatoreFiscale;
            // Nothing is written while the notes dialog is open. isClosed() true means the user
            // cancelled it, so no invoice is inserted and no number is used.
            note.setOnDismissListener(dialogInterface -> {
                //recupero la variabile che mi consente di sapere se sono andato avanti con l'inserimento della nota o per la pressione del tasto positivo di annulla
                if (note.isClosed()) return;
                //faccio la insert a db
                long id = dbHandler.newFattura(fatturaSelezionata);
                // Notes and the counter are written only after the insert succeeds, so a failed
                // insert leaves the series number free. The new counter row is stored under the
                // current year.
                if (id != -1) {
                    //salvo sul db di tipo NOTAFATTURA le note della fattura
                    dbHandler.insertNotaFattura(id, note.getNote());
                    //in caso aggiungo il nuovo contatore e contodero quale è la serie personalizzata della fattura
                    if (finalResetContatoreFiscale)
                        dbHandler.insertContatoreFattura(finalContatoreLetto, String.valueOf(DateController.currentYear()), configuration.getSerieNotaCredito());
                    else dbHandler.updateContatoreFattura(finalContatoreLetto, configuration.getSerieNotaCredito());
                    MessageController.generateMessage(FattureActivity.this, cassiere, DialogType.SUCCESS, "Nota credito creata correttamente.", view -> reloadFatturaFromO());
                } else
                    MessageController.generateMessage(FattureActivity.this, cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", view -> reloadFatturaFromO());
            });
            note.show();
        } else {
            //prendo le note di quella fattura
            itemsNote = dbHandler.getNoteFattura(currentIdFatt);
            //apro la dialog modifica fattura
            ModificaFatturaDialog mfd = new ModificaFatturaDialog(fatturaSelezionata, cassiere, itemsNote);
            // Acts only when the dialog reports an edit. The edited invoice is saved first, and a
            // failed update stops before the notes are written.
            mfd.setOnDismissListener(dialogInterface -> {
                if (mfd.isEdit()) {
                    //faccio l'aggiornamento
                    if (!dbHandler.updateFattura(mfd.getFattura())) {
                        MessageController.generateMessage(FattureActivity.this, cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", view -> reloadFatturaFromO());
                        return;
                    }
                    dbHandler.insertNotaFattura(mfd.getFattura().getId(), mfd.getNote());
                    final Fattura rFatt = mfd.getFattura();
                    // With immediate sending configured in a remote mode, the rebuilt invoice is
                    // sent straight away through launchInvioFattura. This path does not check
                    // activeSendFattura.
                    if ((ao.getFatturaTipo() > 0) && (configuration.getInvioImmediatoFatture())) {
                        //eseguo l'invio fattura di quella selezionata
                        ArrayList<Fattura> fattureSelected = new ArrayList<>();
                        fattureSelected.add(rFatt);
                        launchInvioFattura(fattureSelected);
                    } else
                        MessageController.generateMessage(FattureActivity.this, cassiere, DialogType.SUCCESS, "Fattura ricreata correttamente.", view -> reloadFatturaFromO());

                }
            });
            // The dialog is shown as a fragment, so it needs this activity's support fragment
            // manager.
            mfd.show(getSupportFragmentManager());
        }
    }

    /**
     * Resets paging so the next load asks for the first 20 rows. The loader's moreCounter == 20
     * branch then binds a new adapter to the replaced list.
     */
    private void reloadFatturaFromO() {
        //resetto i dati
        moreCounter = 20;
        maxSize = 0;
        new FattureLoaderWorker(FattureActivity.this, true, moreCounter).execute();
    }

    /**
     * One invoice for which isOldOf12Day() is true is enough to show a single late-sending warning
     * for the whole batch. Confirming sends all of them; cancelling sends none. When no invoice is
     * flagged, all are sent without asking.
     */
    private void launchInvioFattura(ArrayList<Fattura> arrayListDateAntecedenteEdOggi) {
        for (Fattura fatture : arrayListDateAntecedenteEdOggi) {
            if (fatture.isOldOf12Day()) {//controllare solo quella precedente ad oggi
                ConfirmDialog cd = new ConfirmDialog(this, "Attenzione", "Le fatture devono essere trasmesse e accettate dallo SDI, entro 12 giorni dall'emissione del documento come stabilito dal D.L. Crescita n.34/2019.\nLa tardiva trasmissione della fattura elettronica è sanzionabile dall' Agenzia delle Entrate.\nContinuare?");
                cd.setPositiveButton("Si, continua con la trasmissione", view -> sendToFatturaCloud(arrayListDateAntecedenteEdOggi));
                cd.setNegativeButton("No, annulla", null);
                cd.show();
                return;
            }
        }
        sendToFatturaCloud(arrayListDateAntecedenteEdOggi);
    }

    /**
     * Checks the status of invoices given as objects, as stored ids, or both. A non-empty id list
     * makes every completion path reload the list; otherwise the rows are only redrawn. When the
     * service asks for a new token, the cached auth is reset and the same check runs again with
     * the same arguments.
     */
    private void checkStatusFatture(ArrayList<Fattura> arrayListFattureDaControllare, ArrayList<Integer> listFattureId) {
        //se ho degli id da controllare ricarico le fatture al termine
        final View.OnClickListener yesButton = !listFattureId.isEmpty() ? (view -> reloadFatturaFromO()) : view -> adapter.notifyDataSetChanged();
        new CheckStatusFattureCloudWorker(this, arrayListFattureDaControllare, listFattureId, new ISendFattura() {
            @Override
            public void OperationSuccess(ArrayList<ErroreFatturaItem> arrayListError) {
                if (!arrayListError.isEmpty()) {
                    // One error in mode 3 opens the list-style error dialog. In the other modes,
                    // the detail of that single error and its rejection type are shown instead.
                    if (arrayListError.size() == 1) {
                        if (ao.getFatturaTipo() == 3) {
                            DialogErroreFattura edf = new DialogErroreFattura(FattureActivity.this, arrayListError, "");
                            View.OnClickListener finalYesButton = yesButton;
                            edf.setOnDismissListener(dialogInterface -> {
                                adapter.notifyDataSetChanged();
                                finalYesButton.onClick(null);
                            });
                            edf.show();
                        } else {
                            DialogErroreFattura edf = new DialogErroreFattura(FattureActivity.this, arrayListError.get(0).getDettaglioErrore(), arrayListError.get(0).getTipoScartoFattura());
                            View.OnClickListener finalYesButton = yesButton;
                            edf.setOnDismissListener(dialogInterface -> finalYesButton.onClick(null));
                            edf.show();
                        }
                    } else {
                        // Several errors give a summary that lets the user open the full error
                        // list. Both choices end with yesButton, so the reload or redraw still
                        // happens.
                        ConfirmDialog cd = new ConfirmDialog(FattureActivity.this, "Operazione completata!", "Le fatture sono state aggiornate correttamente,ma ci sono degli errori!");
                        View.OnClickListener finalYesButton = yesButton;
                        cd.setPositiveButton("Vedi errori", view -> {
                            DialogErroreFattura edf = new DialogErroreFattura(FattureActivity.this, arrayListError, "");
                            edf.setOnDismissListener(dialogInterface -> {
                                adapter.notifyDataSetChanged();
                                finalYesButton.onClick(view);
                            });
                            edf.show();
                        });
                        cd.setNegativeButton("Continua", yesButton);
                        cd.show();
                    }
                } else MessageController.generateMessage(FattureActivity.this, cassiere, DialogType.SUCCESS, "Fatture aggiornate correttamente.", yesButton);
                // Redraws right away after every success, apart from the redraw or reload run when
                // the user closes a dialog.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void OperationError(String errore) {
                // A plain error still runs yesButton when closed, so pending-id checks still
                // reload the list.
                MessageController.generateMessage(FattureActivity.this, cassiere, DialogType.ERROR, errore, yesButton);
            }

            @Override
            public void OperationGenericError(ArrayList<ErroreFatturaItem> arrayListError) {
                // A generic failure with item errors offers the error list. Without items, only a
                // message is shown, which still runs yesButton.
                if (!arrayListError.isEmpty()) {
                    ConfirmDialog cd = new ConfirmDialog(FattureActivity.this, "Attenzione", "Ci sono stati vari errori nell'aggiornamento delle fatture!");
                    View.OnClickListener finalYesButton = yesButton;
                    cd.setPositiveButton("Vedi errori", view -> {
                        DialogErroreFattura edf = new DialogErroreFattura(FattureActivity.this, arrayListError, "");
                        edf.setOnDismissListener(dialogInterface -> finalYesButton.onClick(view));
                        edf.show();
                    });
                    cd.setNegativeButton("Continua", yesButton);
                    cd.show();
                } else
                    MessageController.generateMessage(FattureActivity.this, cassiere, DialogType.ERROR, "Errore nell'aggiornamento delle fatture", yesButton);
            }

            @Override
            public void OperationRequestAuthToken() {
                // Each token request resets the cached auth and runs the same check again.
                WycashApplication.resetGYBAuth();
                FattureActivity.this.checkStatusFatture(arrayListFattureDaControllare, listFattureId);
            }
        }).execute();
    }

    /**
     * Uploads the checked invoices. Success and generic errors both reload the list and refresh
     * the credits. The reload uses the current moreCounter, so after paging to 60 rows it keeps 60
     * rows and takes the loader's updateItem branch instead of rebinding. A plain error only shows
     * a message and does not reload.
     */
    private void sendToFatturaCloud(ArrayList<Fattura> arrayListFattureChecked) {
        //eseguire il caricamento delle fatture su fatturacloud
        new SendFatturaToCloudWorker(FattureActivity.this, arrayListFattureChecked, new ISendFattura() {
            @Override
            public void OperationSuccess(ArrayList<ErroreFatturaItem> arrayListError) {
                if (!arrayListError.isEmpty()) {//in caso qualche errore visualizzo mex con elenco
                    //finestra di dialogo
                    ConfirmDialog cd = new ConfirmDialog(FattureActivity.this, "Operazione completata!", "Invio dei documenti completato, ma alcune fatture non state inviate. Visualizzare gli errori riscontranti.");
                    cd.setPositiveButton("Vedi errori", view -> {
                        new DialogErroreFattura(FattureActivity.this, arrayListError, "").show();
                        new FattureLoaderWorker(FattureActivity.this, true, moreCounter).execute();
                    });
                    cd.setNegativeButton("Continua", view -> new FattureLoaderWorker(FattureActivity.this, true, moreCounter).execute());
                    cd.show();
                } else
                    MessageController.generateMessage(FattureActivity.this, cassiere, DialogType.SUCCESS, "Tutti i documenti inviati correttamente.", view -> new FattureLoaderWorker(FattureActivity.this, true, moreCounter).execute());
                // Called after every successful upload, since sending may have used up credits.
                // The returned count replaces the one shown.
                launchCheckCrediti();
            }

            @Override
            public void OperationError(String error) {
                MessageController.generateMessage(FattureActivity.this, cassiere, DialogType.ERROR, error);
            }

            @Override
            public void OperationGenericError(ArrayList<ErroreFatturaItem> arrayListError) {
                if (!arrayListError.isEmpty()) {
                    ConfirmDialog cd = new ConfirmDialog(FattureActivity.this, "Attenzione", "Errore nell'invio delle fatture.\nVedere lo stato delle fatture?");
                    cd.setPositiveButton("Vedi errori", view -> {
                        new DialogErroreFattura(FattureActivity.this, arrayListError, "").show();
                        new FattureLoaderWorker(FattureActivity.this, true, moreCounter).execute();
                    });
                    cd.setNegativeButton("Continua", view -> new FattureLoaderWorker(FattureActivity.this, true, moreCounter).execute());
                    cd.show();
                } else
                    MessageController.generateMessage(FattureActivity.this, cassiere, DialogType.ERROR, "Errore nell'invio delle fatture", view -> new FattureLoaderWorker(FattureActivity.this, true, moreCounter).execute());
                launchCheckCrediti();
            }

            @Override
            public void OperationRequestAuthToken() {
                // Each token request resets the cached auth and sends the same batch again.
                WycashApplication.resetGYBAuth();
                FattureActivity.this.sendToFatturaCloud(arrayListFattureChecked);
            }
        }).execute();
    }

    /**
     * Sets the row buttons and the popup for the given row. Any index outside the list hides all
     * row buttons and shows no popup. Every exception is caught and logged, so a failing lookup
     * leaves the buttons as they were.
     */
    private void showToolBar(int selectedItemRow) {
        try {
            if (selectedItemRow < 0 || selectedItemRow >= this.elencoFatture.size()) {
                btnNotaCredito.setVisibility(View.GONE);
                btModificaFattura.setVisibility(View.GONE);
                btnRistampaFattura.setVisibility(View.GONE);
                btnDeleteFattura.setVisibility(View.GONE);
                btnEliminaCodaFattura.setVisibility(View.GONE);
                btnControllaStatoFattura.setVisibility(View.GONE);
                btnDettagliFattura.setVisibility(View.GONE);
                return;
            }
            //prendo la fattura selezionata
            Fattura dFatt = this.elencoFatture.get(selectedItemRow);
            //setto la visibilita di nota credito a false
            btnNotaCredito.setVisibility(View.GONE);
            // Details are always available. Reprint requires a configured invoice print model, and
            // editing requires the cashier's invoice flag.
            if(dFatt != null) {
                this.btnDettagliFattura.setVisibility(View.VISIBLE);
                if (configuration.getModelloFattura().isConfigured())
                    this.btnRistampaFattura.setVisibility(View.VISIBLE);
                if (cassiere.getFlagFattura()) this.btModificaFattura.setVisibility(View.VISIBLE);
                if (ao.getFatturaTipo() > 0) {
                    // In the remote modes, an invoice that isSend(ao) reports as sent can be
                    // removed from the queue but not deleted.
                    if (dFatt.isSend(ao)) {
                        this.btnInviaFattura.setVisibility(View.VISIBLE);
                        this.btnDeleteFattura.setVisibility(View.GONE);
                        this.btnEliminaCodaFattura.setVisibility(View.VISIBLE);
                        // Matches equal statuses ignoring case, plus a case-sensitive prefix for
                        // "Ricevuta consegna". For example "ricevuta di consegna" hides edit and
                        // send and, if the invoice is not itself a credit note, offers a credit
                        // note.
                        if (dFatt.getStatoInvioSdi().equalsIgnoreCase("ricevuta di consegna") || dFatt.getStatoInvioSdi().startsWith("Ricevuta consegna") || dFatt.getStatoInvioSdi().equalsIgnoreCase("inviata allo sdi") || dFatt.getStatoInvioSdi().equalsIgnoreCase("Notifica di mancata consegna")) {
                            //controllo se faccio la visibilita al pulsante notaCredito
                            if (dFatt.getNotaCredito() == 0) this.btnNotaCredito.setVisibility(View.VISIBLE);
                            this.btModificaFattura.setVisibility(View.GONE);
                            this.btnInviaFattura.setVisibility(View.GONE);
                        }
                        // An invoice still queued for processing cannot be sent again.
                        if (dFatt.getStatoInvioSdi().equalsIgnoreCase("in coda di elaborazione"))
                            btnInviaFattura.setVisibility(View.GONE);
                    } else {
                        // For an unsent invoice, SDI errors offer removal from the queue. Without
                        // errors, deletion is offered when the cashier is allowed to delete
                        // invoices.
                        this.btnControllaStatoFattura.setVisibility(View.GONE);
                        this.btnInviaFattura.setVisibility(View.VISIBLE);
                        this.btnEliminaCodaFattura.setVisibility(View.GONE);
                        if (!(dFatt.getErroriSdi().trim()).isEmpty()) {
                            this.btnEliminaCodaFattura.setVisibility(View.VISIBLE);
                        } else {
                            this.btnEliminaCodaFattura.setVisibility(View.GONE);
                            if (cassiere.getFlagEliminaFatture())
                                this.btnDeleteFattura.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // In mode 0, delete, generate and credit-note buttons all depend on the
                    // cashier's delete flag. A credit note is offered only for invoices that are
                    // not credit notes themselves.
                    if (cassiere.getFlagEliminaFatture()) {
                        this.btnDeleteFattura.setVisibility(View.VISIBLE);
                        this.btnInviaFattura.setVisibility(View.VISIBLE);
                        if ((dFatt.getNotaCredito() == 0)) btnNotaCredito.setVisibility(View.VISIBLE);
                    }
                }

                //controllo se il file esiste sul path passato(path/xmlfilename) per l'allegato
                QA.removeActionItems();

                // The XML viewer items are added only when the stored file name is not blank and
                // the file exists in the invoices folder.
                if (!dFatt.getXMLFilename().trim().isEmpty() && new File(FMC.getFatture() + dFatt.getXMLFilename()).exists()) {
                    QA.addActionItem(new ActionItem(1, "Visualizza XML", getResources().getDrawable(R.drawable.ic_search, null)));
                    QA.addActionItem(new ActionItem(2, "Visualizza XML Con Stile", getResources().getDrawable(R.drawable.ic_search, null)));
                }
                // The status item is offered for rejection or non-delivery statuses in modes 1 and
                // 2 only. Its label repeats the stored status text.
                if ((dFatt.getStatoInvioSdi().equalsIgnoreCase("Notifica di scarto") || dFatt.getStatoInvioSdi().equalsIgnoreCase("Notifica di mancata consegna")) && ao.getFatturaTipo() > 0 && ao.getFatturaTipo() != 3) {
                    QA.addActionItem(new ActionItem(3, "Visualizza " + dFatt.getStatoInvioSdi(), getResources().getDrawable(R.drawable.ic_dialog_error, null)));
                }

                // Editing the SDI id by hand exists only in mode 2.
                if (ao.getFatturaTipo() == 2) {
                    QA.addActionItem(new ActionItem(4, "Modifica ID SDI", getResources().getDrawable(R.drawable.ic_settings, null)));
                }
                // The popup is anchored to the row view saved by onClickItem, so it opens next to
                // the row that was tapped.
                QA.show(quickActionViewAnchor);
                QA.setAnimStyle(QuickAction.ANIM_AUTO);
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.anagrafica, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_funzioni) {
            // The vertical functions menu. Editing the XML counters appears only in mode 0, and
            // exporting XML is always offered.
            QuickAction QAD = new QuickAction(FattureActivity.this, QuickAction.VERTICAL);
            if (ao.getFatturaTipo() == 0) {//se non ho fatturcloud ho la possibilità di modificare i contatori xml della fattura
                QAD.addActionItem(new ActionItem(1, "Contatori xml", getDrawable(R.drawable.ic_settings)));
            }
            QAD.addActionItem(new ActionItem(2, "Esporta file XML", getDrawable(R.drawable.ic_send)));

            QAD.setOnActionItemClickListener((quickAction, pos, actionId) -> {
                switch (actionId) {
                    case 1:///modifciare i contatori
                        new ContatoriEditDialog(FattureActivity.this, cassiere).show();
                        break;
                    case 2://esporta xml
                        // Export requires at least one checked row. The confirm dialog reads the
                        // checked rows again when pressed.
                        if (adapter.getFattureChecked().isEmpty()) {
                            MessageController.generateMessage(FattureActivity.this, cassiere, DialogType.WARNING, "Nessuna fattura selezionata!");
                        } else {
                            //chiedere conferma esportazione
                            ConfirmDialog cd = new ConfirmDialog(FattureActivity.this);
                            cd.setTitle("Esportazione file XML");
                            cd.setSubtitle("Procedere con l'esportazione dei file XML delle fatture selezionate?");
                            cd.setPositiveButton("Esporta", view -> {
                                //prendo l'arraylist delle fatture selezionate cliccando sulla checkbox
                                ArrayList<Fattura> arrayListFattureChecked = adapter.getFattureChecked();
                                // Regenerates the XML of the checked invoices before packing them,
                                // so the archive holds current files.
                                esportaXml(arrayListFattureChecked);
                            });
                            cd.setNegativeButton("Annulla", null);
                            cd.show();
                        }
                        break;
                }
            });

            QAD.show(findViewById(R.id.action_funzioni));
            QAD.setAnimStyle(QuickAction.ANIM_AUTO);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * After removal from the queue, the rows are redrawn and the toolbar is rebuilt for the same
     * selected row. The list is not reloaded from the database. On a token request the auth is
     * reset and the same invoice is tried again.
     */
    private void removeFatturaFromCoda(Fattura fatDaElim) {
        new RemoveFromCodaFatturaWorker(FattureActivity.this, fatDaElim, ao, new IRemoveFatCoda() {
            @Override
            public void Success() {
                adapter.notifyDataSetChanged();
                showToolBar(selectedItemRow);
                launchCheckCrediti();
            }

            @Override
            public void Error(String error) {
                MessageController.generateMessage(FattureActivity.this, cassiere, DialogType.ERROR, error);
            }

            @Override
            public void OperationRequestAuthToken() {
                WycashApplication.resetGYBAuth();
                FattureActivity.this.removeFatturaFromCoda(fatDaElim);
            }
        }).execute();
    }

    /**
     * In modes 1 and 2 the credits are fetched in the background, and the result decides
     * activeSendFattura. In mode 0 the flag is left unchanged.
     */
    private void launchCheckCrediti() {
        if (ao.getFatturaTipo() == 1 || ao.getFatturaTipo() == 2) {
            new CheckCreditiDisponibiliWorker(FattureActivity.this, ao, new ICheckCrediti() {
                @Override
                public void OperationSuccess(int crediti) {
                    txtCreditiDisponibili.setText(String.valueOf(crediti));
                    // Any successful check enables sending, even when the returned count is 0.
                    activeSendFattura = true;
                }

                @Override
                public void OperationError(String error) {
                    activeSendFattura = false;
                    MessageController.generateMessage(FattureActivity.this, cassiere, DialogType.ERROR, error, null);
                }
            }).execute();
        }
        // Mode 3 needs no credit check, so sending is enabled at once.
        if (ao.getFatturaTipo() == 3) activeSendFattura = true;
    }

    /**
     * Generates XML for the checked invoices and reports per-invoice errors. Only OperationSuccess
     * is handled: the error, generic-error and token callbacks have empty bodies, so those
     * outcomes show nothing and do not reload. Each reload keeps the current moreCounter.
     */
    private void generateXml(ArrayList<Fattura> arrayListFattureChecked) {
        new GenerateXmlWorker(FattureActivity.this, arrayListFattureChecked, new ISendFattura() {

            @Override
            public void OperationSuccess(ArrayList<ErroreFatturaItem> arrayListError) {
                if (!arrayListError.isEmpty()) {
                    ConfirmDialog cd = new ConfirmDialog(FattureActivity.this, "Operazione completata!", "Le fatture sono stati aggiornati correttamenti,ma alcune fatture non state aggiornate,vedere l'errore d'invio?");
                    cd.setPositiveButton("Vedi errori", view -> {
                        new DialogErroreFattura(FattureActivity.this, arrayListError, "").show();
                        new FattureLoaderWorker(FattureActivity.this, true, moreCounter).execute();
                    });
                    cd.setNegativeButton("Continua", view -> new FattureLoaderWorker(FattureActivity.this, true, moreCounter).execute());
                    cd.show();
                } else
                    MessageController.generateMessage(FattureActivity.this, cassiere, DialogType.SUCCESS, "Fatture aggiornate correttamente.", view -> new FattureLoaderWorker(FattureActivity.this, true, moreCounter).execute());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void OperationError(String error) {

            }

            @Override
            public void OperationGenericError(ArrayList<ErroreFatturaItem> arrayListError) {

            }

            @Override
            public void OperationRequestAuthToken() {

            }
        }).execute();
    }

    /**
     * Generates XML and then packs it through completeExportXml. When errors come back, "Vedi
     * errori" exports after the error dialog closes, while "Continua" only reloads the list and
     * exports nothing. The other three callbacks are empty.
     */
    private void esportaXml(ArrayList<Fattura> arrayListFattureChecked) {
        new GenerateXmlWorker(FattureActivity.this, arrayListFattureChecked, new ISendFattura() {
            @Override
            public void OperationSuccess(ArrayList<ErroreFatturaItem> arrayListError) {
                if (!arrayListError.isEmpty()) {
                    ConfirmDialog cd = new ConfirmDialog(FattureActivity.this, "Operazione completata!", "Le fatture sono stati aggiornati correttamenti,ma alcune fatture non state aggiornate,vedere l'errore d'invio?");
                    cd.setPositiveButton("Vedi errori", view -> {
                        DialogErroreFattura dialogError = new DialogErroreFattura(FattureActivity.this, arrayListError, "");
                        dialogError.setOnDismissListener(dialog1 -> completeExportXml(arrayListFattureChecked));
                        dialogError.show();
                    });
                    cd.setNegativeButton("Continua", view -> new FattureLoaderWorker(FattureActivity.this, true, moreCounter).execute());
                    cd.show();
                } else completeExportXml(arrayListFattureChecked);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void OperationError(String error) {

            }

            @Override
            public void OperationGenericError(ArrayList<ErroreFatturaItem> arrayListError) {

            }

            @Override
            public void OperationRequestAuthToken() {

            }
        }).execute();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled here. It gets the same unsent-invoices prompt as the
        // toolbar arrow and is always consumed. Other keys go to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if ((ao.getFatturaTipo() > 0) && dbHandler.checkFattureToTransmit()) {
                MainLogger.getInstance(this).writeLog(cassiere, "SONO PRESENTI FATTURE NON INVIATE");
                ConfirmDialog cd = new ConfirmDialog(this, "Attenzione", "Ci ancora delle fatture da inviare.\nContinuare?");
                cd.setNegativeButton("Annulla", null);
                cd.setPositiveButton("Continua", view -> goBack());
                cd.show();
            } else goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Updates stock for each row of a receipt through decrementaScorta. For a return each row is
     * first marked "RE" and its quantity negated: a row of qty 3 is passed as -3. This changes the
     * row objects passed in.
     */
    private void AggiornaScorte(TreeNode<VenbanRow> articoli, boolean isReso) {
        for (VenbanRow rVendut : articoli.toValueList()) {
            if (isReso) {// se ho reso cambio il tipo per scaricare la scorta correttamente
                rVendut.setTipo("RE");
                rVendut.setQty(-rVendut.getQty());
            }
            dbHandler.decrementaScorta(rVendut);
        }
    }

    /**
     * In mode 3, records with a credit-note reference are refused. Otherwise the database record
     * is deleted first, and only on success do the other steps run: stock is restored for direct
     * invoices, the XML file is removed and the linked receipts are marked not invoiced. The list
     * entry at selectedItemRow is then removed. JSONException is thrown to the caller.
     */
    private void deleteFattura(Fattura fattDaElim) throws JSONException {

        if (fattDaElim == null) return;

        // createFattura stores the id of the original invoice here when it builds a credit note,
        // so a non-zero value marks a credit note.
        if (ao.getFatturaTipo() == 3 && (fattDaElim.getRefNotaCredito() != 0)) {//Eliminare solo le fatture
            MessageController.generateMessage(FattureActivity.this, cassiere, DialogType.ERROR, "Impossibile eliminare la nota di credito poichè associata ad una fattura!");
            return;
        }
        if (dbHandler.deleteFatturaById(fattDaElim.getId())) {
            if (fattDaElim.getFatturaDiretta() == 1) {//se fattura diretta faccio il reso scorte
                // Direct invoices own their receipt rows. Their stock is first returned through
                // AggiornaScorte in return mode, and then the rows are deleted.
                AggiornaScorte(dbHandler.getVenbanRowsByVenbanId(fattDaElim.getIdVenban(), false), true);
                dbHandler.deleteVenbanRowsByIdVenban(fattDaElim.getIdVenban());
            }
            //preparo l'array degli id venban da sbloccare
            JSONArray arrayIdVenban = new JSONArray();

            //elimino il file xml anche
            try {
                // A failure while deleting the file is only logged, and the receipts are still
                // unlocked below.
                final File pathFile = new File(FMC.getFatture() + fattDaElim.getXMLFilename());
                if (pathFile.exists()) pathFile.delete();
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
            //controllare se sono presenti dei venban id
            if (!fattDaElim.getListOfVenbanIdAsArray().isEmpty())
                arrayIdVenban = new JSONArray(fattDaElim.getListOfVenbanId());
            else arrayIdVenban.put(fattDaElim.getIdVenban());
            dbHandler.setInvoicedVenbans(arrayIdVenban, 0);
            elencoFatture.remove(selectedItemRow);
            adapter.notifyDataSetChanged();
        } else
            MessageController.generateMessage(FattureActivity.this, cassiere, DialogType.ERROR, R.string.ft6);
    }

    /**
     * Loads a page of invoices off the main thread behind a progress dialog. The result codes are
     * 0 for rows loaded, -1 for an empty list and -2 for a failure. A reload starts from an empty
     * list; a paging load appends to the current one.
     */
    private class FattureLoaderWorker extends AsyncTask<Void, Integer, Integer> {
        private final int limit;
        private final boolean reload;
        private CustomProgressDialog pd;
        private final Context mContext;

        /**
         * limit is the total number of rows to query, not a page size.
         */
        public FattureLoaderWorker(Context c, boolean reload, int limit) {
            this.mContext = c;
            this.limit = limit;
            this.reload = reload;
        }

        @Override
        public void onPreExecute() {
            // The refresh spinner and the progress dialog are both started here and both stopped
            // in onPostExecute.
            swipeRefreshLayout.setRefreshing(true);
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.ft18);
            pd.show();
        }

        @Override
        public Integer doInBackground(Void... voids) {
            int ret;
            try {
                // The query returns one entry whose key is the total count of matching rows and
                // whose value holds the first limit rows. A null result counts as a failure (-2).
                SparseArray<ArrayList<Fattura>> fettureCount = dbHandler.getElencoFatture(FattureActivity.this.filterItemFattura, limit);
                if (fettureCount != null) {
                    //salvo la size massima
                    FattureActivity.this.maxSize = fettureCount.keyAt(0);
                    // A reload drops the rows already held, so the loop below appends from index
                    // 0.
                    if (reload)//resetto le fatture
                        FattureActivity.this.elencoFatture = new ArrayList<>();
                    //recupero la size dell'arraylist
                    int size = FattureActivity.this.elencoFatture != null && !FattureActivity.this.elencoFatture.isEmpty() ? FattureActivity.this.elencoFatture.size() : 0;
                    //aggiungo l'arrray preso dalla sparseArray valuAt(0)
                    ArrayList<Fattura> nuovoElenco = new ArrayList<>(FattureActivity.this.elencoFatture);
                    // Only rows past the current size are appended. Example: with 20 rows held and
                    // limit 40 returning 40 rows, rows 20 to 39 are added. Any exception, such as
                    // a size larger than the returned list, gives -2.
                    nuovoElenco.addAll(fettureCount.valueAt(0).subList(size, fettureCount.valueAt(0).size()));
                    FattureActivity.this.elencoFatture = nuovoElenco;
                    // The new list is never null at this point, so the result is -1 for empty and
                    // 0 otherwise.
                    if (FattureActivity.this.elencoFatture != null) {
                        if (FattureActivity.this.elencoFatture.isEmpty()) ret = -1;
                        else ret = 0;
                    } else ret = -2;
                } else ret = -2;
            } catch (Exception e) {
                ret = -2;
                DebugLogger.getInstance().writeException(e);
            }
            return ret;
        }

        @Override
        public void onPostExecute(Integer result) {
            // The dialog is cancelled only if it is still showing.
            if (pd.isShowing()) pd.cancel();
            swipeRefreshLayout.setRefreshing(false);
            switch (result) {
                case 0:
                    // A moreCounter of 20 means the first page after reloadFatturaFromO. The list
                    // object was replaced, so a new adapter is bound to it. For later pages the
                    // grown list is handed to the adapter and redrawn.
                    if (moreCounter == 20) {
                        adapter = new AdapterFatture(mContext, elencoFatture, listneradapter, errorsHandler, ao.getFatturaTipo());
                        listView.setAdapter(adapter);
                    } else {
                        adapter.updateItem(elencoFatture);
                        adapter.notifyDataSetChanged();
                    }

                    // After a reload the adapter also gets the list through updateItem and scrolls
                    // to its selected row.
                    if (reload) {
                        adapter.updateItem(elencoFatture);
                        listView.scrollToPosition(adapter.getSelectedItemRow());
                    }
                    // Every successful load clears the header check. Rows are checked again only
                    // when the filter is the "Documenti da inviare" status, through the header
                    // listener.
                    mFirstLoader = false;
                    //Imposto stato disabilitato alla checkbox due
                    threeCheckBox.setState(ThreeCheckBox.eNumState.UNCHECKED);
                    if (FattureActivity.this.filterItemFattura != null && FattureActivity.this.filterItemFattura.getStatoSdi().equalsIgnoreCase("Documenti da inviare"))
                        //impostarla a true di default
                        threeCheckBox.setState(ThreeCheckBox.eNumState.CHECKED);

                    // Each successful load refreshes the credits, and with them the
                    // activeSendFattura flag that the send button reads.
                    launchCheckCrediti();
                    break;
                // An empty result still passes the list to the adapter, so rows from an earlier
                // filter disappear before the error is shown.
                case -1:
                    adapter.updateItem(elencoFatture);
                    adapter.notifyDataSetChanged();
                    MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, R.string.ft19);
                    break;
                case -2:
                    MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, R.string.ft20);
                    break;
            }
        }
    }

    /**
     * Asks for a numeric SDI id, starting from the current one. A non-empty trimmed value is set
     * on the invoice in memory, and a status check runs for that invoice. Empty input shows a
     * warning and starts nothing.
     */
    private void editSdiEndCheckFattura(Fattura fatt) {
        CustomOperationDialog customOperationDialog = new CustomOperationDialog(this);
        customOperationDialog.setTitle("Modifica ID SDI");
        customOperationDialog.setMessage("Digitare l'ID SDI da assocciare alla fattura. ");
        AppCompatEditText editText = new AppCompatEditText(this);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setText(fatt.getIdSdi());
        ItemView itemView = new ItemView(editText);
        customOperationDialog.addView(itemView);
        customOperationDialog.setPositiveButton("Conferma", view -> {
            if (!editText.getText().toString().isEmpty()) {//lancio il controllo stato con il nuovo id sdi
                fatt.setIdSdi(editText.getText().toString().trim());
                ArrayList<Fattura> arrayListFatture = new ArrayList<>();
                arrayListFatture.add(fatt);
                checkStatusFatture(arrayListFatture, new ArrayList<>());

            } else
                MessageController.generateMessage(this, DialogType.WARNING, "Digitare un ID SDI valido!");
        });
        customOperationDialog.show();

    }

    //inizializzo l'oggetto per la stampa fattura
    private final IOperationFattura iOperationAxon = (mViewReceipt, sunmiPrinterService, returnParas) -> {
        // Shared ending for both reprint paths. It shows success or the error text returned by the
        // printer operation.
        if (returnParas.isSuccess()) {
            MessageController.generateMessage(this, DialogType.SUCCESS, "Fattura stampata correttamente!");
        } else MessageController.generateMessage(this, DialogType.ERROR, returnParas.getErrorMessage());
    };
}
