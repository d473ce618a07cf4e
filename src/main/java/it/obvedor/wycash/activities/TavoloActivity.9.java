package it.obvedor.wycash.activities;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.navigation.NavigationView;
import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.ToolFunctionAdapter;
import it.obvedor.wycash.adapters.movristo.RowRistoCustomAdapter;
import it.obvedor.wycash.controllers.CassettoController;
import it.obvedor.wycash.controllers.DisplayController;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.dialogs.ProgressDialogCassetto;
import it.obvedor.wycash.dialogs.card.GenerateFormatCardDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomPopupWindow;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.dialogs.tavolo.ContoDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.MovTypeConto;
import it.obvedor.wycash.evalue.OperationTavolo;
import it.obvedor.wycash.interfaces.tavolo.ITavolo;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.AliquotaIva;
import it.obvedor.wycash.models.ManualRefund;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.TastoFunzione;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.cards.PayedCardBasic;
import it.obvedor.wycash.models.cards.fidelity.Fidelity;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;
import it.obvedor.wycash.models.drawer.AbstractDrawerConfiguration;
import it.obvedor.wycash.models.drawer.GloryConfiguration;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.workers.banco.AvanzaTurnoWorker;
import it.obvedor.wycash.workers.drawer.StampaErroreInventario;
import it.obvedor.wycash.workers.printer.tavolo.generics.PrinterPayedCardWorker;

import org.apache.commons.lang3.StringUtils;

import java.math.BigDecimal;
import java.util.List;

public class TavoloActivity extends GenericActivity
        implements NavigationView.OnNavigationItemSelectedListener,
                   ITavolo
{

    private QuickAction functionQuickAction;

    private ToolFunctionAdapter toolAdapter;
    private RowRistoCustomAdapter rowCustomAdapter;
    // Sala corrente
    private Sala thisSala;
    // Turno corrente
    private int nTurno;
    // Listino
    private int idListino;
    // Totale vendita
    private double totalVendita = 0;

     // Pos
    private CustomProgressDialog progressPos;
    private ContoDialog contoDialog;
    // Reso manuale
    private boolean reso = false;
    // Lock prodotti
    private boolean lockProdotti = false;
    // Cassetto
    private AbstractDrawerConfiguration drawerConfiguration;
    private boolean gloryCheckStampato = false;
    // Ultima carta inserita
    private PayedCardBasic cardBasicInserted = null;
    // Carta fidelizzata
    private Fidelity fidelityCard;
    //-- Progress Cassetto
    private ProgressDialogCassetto progressDialogCassetto = null;

    private ManualRefund manualRefund = null;

    // Popup di attesa ritiro resto
    private CustomPopupWindow customPopupWaitingResto = null;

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
}
