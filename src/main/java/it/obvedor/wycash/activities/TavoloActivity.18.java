package it.obvedor.wycash.activities;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import it.brasabex.guielementlibrary.CalculatorView;
import it.brasabex.library.printerlibrary.axon.service.ServiceCommunication;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.movristo.RowRistoCustomAdapter;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.tavolo.ContoDialog;
import it.obvedor.wycash.dialogs.tavolo.PaymentsDialog;
import it.obvedor.wycash.eletronicpayment.ElectronicPaymentStructure;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.OperationTavolo;
import it.obvedor.wycash.interfaces.tavolo.ITavolo;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.cards.PayedCardBasic;
import it.obvedor.wycash.models.drawer.AbstractDrawerConfiguration;
import it.obvedor.wycash.models.drawer.PagamicoConfiguration;
import it.obvedor.wycash.models.order.OrdineWydelivery;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.utils.TreeNode;
import it.obvedor.wycash.workers.drawer.pagamico.LaunchClearDisplayWorker;
import java.util.HashMap;
import org.greenrobot.eventbus.EventBus;

public class TavoloActivity extends GenericActivity implements NavigationView.OnNavigationItemSelectedListener, ITavolo {

    private Sala thisSala;
    private RecyclerView listview;
    private RowRistoCustomAdapter rowCustomAdapter;
    private AppCompatTextView digits;
    private CalculatorView calculatorView;
    private int idListino, nTurno;
    private double price;
    private double qty;
    private TreeNode<MovimentoRisto> copyOfMovimentiRisto;
    private boolean reloadTotale = false, reso = false;
    private PayedCardBasic cardBasicInserted = null;
    private AbstractDrawerConfiguration drawerConfiguration;
    private HashMap<String, ElectronicPaymentStructure> electronicPaymentsPaid;
    private ContoDialog contoDialog;
    private OrdineWydelivery selectedOrdineWydelivery = null;
    private PaymentsDialog paymentsDialog = null;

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

}
