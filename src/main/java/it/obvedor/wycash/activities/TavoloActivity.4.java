package it.obvedor.wycash.activities;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import it.brasabex.guielementlibrary.CalculatorView;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.movristo.RowRistoCustomAdapter;
import it.obvedor.wycash.controllers.CheckClick;
import it.obvedor.wycash.controllers.FileManagerController;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.CheckAPesoProductDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomPopupWindow;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.OperationTavolo;
import it.obvedor.wycash.interfaces.tavolo.ITavolo;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.Acconto;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.cards.PayedCardBasic;
import it.obvedor.wycash.models.cards.gift.GiftCard;
import it.obvedor.wycash.models.products.Barcode;
import it.obvedor.wycash.models.risto.Conto;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.utils.DebugLogger;

import java.math.BigDecimal;

/**
 * Table sale screen. It handles product entry, cover charge, multiplier, order printing and the
 * payment or split actions for the current table and bill, plus barcode collection from a hidden
 * input field.
 */
public class TavoloActivity extends GenericActivity implements
        NavigationView.OnNavigationItemSelectedListener, ITavolo {

    private RowRistoCustomAdapter rowCustomAdapter;

    private Sala thisSala;
    private int nTurno;
    private int idListino;

    private Acconto acconto;
    private boolean accontoInConsegna;
    private boolean cassaSpenta;

    /**
     * This stays null while no gift or prepaid card is in the sale. Advance payment and bill
     * splitting check it.
     */
    private PayedCardBasic cardBasicInserted = null;

    private Barcode barcode;
    /**
     * This is the quantity multiplier set by the X key and reset to 1.0 on clear.
     */
    private double qty;

    private RecyclerView listview;
    private CalculatorView calculatorView;
    private AppCompatButton cancelButton, btCarte, btCarte2;

    private ImageButton multButton, printComanda, btHideList, btShowList, btTastiera;
    private ImageView statusCassa;
    private AppCompatTextView txtConto;
    private AppCompatTextView digits;

    private CustomPopupWindow popUpQr;

    private AppCompatButton btSubTotal, btSubTotal2, btContanti, btContanti2, btDividi, btDividi2;

    private AppCompatButton copertoButton;

    private boolean tavoloIsLoad;
    private boolean reloadTotale = false;

    private FileManagerController fileManagerController;

    private AppCompatEditText barcodeListener;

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
}
