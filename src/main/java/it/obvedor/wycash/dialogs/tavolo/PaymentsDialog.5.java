package it.obvedor.wycash.dialogs.tavolo;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.gridlayout.widget.GridLayout;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.PaymentFunAdapter;
import it.obvedor.wycash.controllers.CheckClick;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.DialogFragmentCustom;
import it.obvedor.wycash.eletronicpayment.ElectronicPaymentStructure;
import it.obvedor.wycash.eletronicpayment.satispay.SatisPayController;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.MovTypeConto;
import it.obvedor.wycash.evalue.PaymentFunType;
import it.obvedor.wycash.evalue.VenTypeAcconto;
import it.obvedor.wycash.gui.PaymentButton;
import it.obvedor.wycash.interfaces.tavolo.IPayment;
import it.obvedor.wycash.interfaces.tavolo.ITavolo;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.FormaPagamento;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.TastoFunzione;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.customer.Cliente;
import it.obvedor.wycash.models.drawer.AbstractDrawerConfiguration;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.stampa.ItemStampaPreconto;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.TreeNode;
import it.obvedor.wycash.workers.eletronicpayment.satispay.UpdatePaymentSatispayWorker;
import it.obvedor.wycash.workers.printer.StampaMovimentoGestionaleWorker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class PaymentsDialog extends DialogFragmentCustom {

    private PaymentFunAdapter paymentFunAdapter;
    private PaymentButton bpSatisPayArgetea, bpSatispay, bpContanti, bpCarte, bpAssegni, bpCredito, bpCreditoFattura, bpGiftCard, bpPrepagata, btSelected;
    private ArrayList<PaymentButton> formepagamento;
    private Context mContext;
    private DBHandler dbHandler;
    private GridLayout gridPayment;
    private AppCompatTextView totalOnFly, pt1, pt2, pt3, pt4;
    private double thisTotale, resto, importoBaseSumButton, tmpTotale, previewArrotondamento;
    private boolean sumButtonClicked, firstDigit;
    private CardView arrotondamentoLayout;
    private AppCompatButton p_plus;
    private CardView llScontoTot;
    private ImageView cashIcon, posIcon;
    private Cassiere cassiere;
    private TreeNode<MovimentoRisto> movimentiRisto;
    private Tavolo thisTavolo;
    private Sala thisSala;
    private Cliente clienteDaAssociare;
    private IPayment iPayment;
    private AbstractDrawerConfiguration drawerConfiguration;
    private Configuration configuration;
    private ModelPrinter modelloFiscale;
    private HashMap<String, ElectronicPaymentStructure> electronicPaymentsPaid;

    private ArrayList<PaymentFunType> getFunActive() {
        final ArrayList<PaymentFunType> fa = new ArrayList<>();

        int countSconti = 0;
        ArrayList<TastoFunzione> tastoFunzioni = dbHandler.getTastiFunzioni(cassiere.getId(), -1);
        if (tastoFunzioni != null)
            for (TastoFunzione tf : tastoFunzioni) {
                // Each discount type is added at most once, and the scan stops as soon as both
                // have been found.
                if (tf.getOperazione().equals(TastoFunzione.Operazione.SCONTO_EUR_TOT) && !fa.contains(PaymentFunType.SCONTO_VALORE)) {
                    fa.add(PaymentFunType.SCONTO_VALORE.reset());
                    countSconti++;
                }

                if (tf.getOperazione().equals(TastoFunzione.Operazione.SCONTO_PERC_TOT) && !fa.contains(PaymentFunType.SCONTO_PERC)) {
                    fa.add(PaymentFunType.SCONTO_PERC.reset());
                    countSconti++;
                }

                if (countSconti == 2) break;
            }

        if (configuration != null) {
            fa.add(PaymentFunType.LOTTERIA.reset());

            fa.add(PaymentFunType.ASSOCIA_CLIENTE.reset());

            fa.add(PaymentFunType.CODICE_FISCALE.reset());

            fa.add(PaymentFunType.NOTE.reset());

            //Voce generica
            if (configuration.getFlagVoceVenditaGenerica() && !(iPayment instanceof ContoRomanaDialog) && !modelloFiscale.isTermic())
                fa.add(PaymentFunType.VOCE_GENERICA.reset());

            //Check CONTO ROMANA
            if (configuration.isContoRomana() && thisTavolo.getId() > 0 && iPayment instanceof ITavolo)
                fa.add(PaymentFunType.ROMANA.reset());
        }

        // The final order comes from getOrdinamento, not from insertion order.
        Collections.sort(fa, (f1, f2) -> Integer.compare(f1.getOrdinamento(), f2.getOrdinamento()));

        return fa;
    }

    private void checkDeletePayment(final View.OnClickListener listener) {
        //Check se risulta qualche pagamento satispay già pagato
        if (!electronicPaymentsPaid.isEmpty() && electronicPaymentsPaid.containsKey("SATISPAY") && electronicPaymentsPaid.get("SATISPAY").checkAlmostOnePayedItem()) {
            ConfirmDialog dialog = new ConfirmDialog(mContext, "Attenzione", "E' in corso un pagamento Satispay.\nContinuando verrà stornata l'operazione e sarà necessario effettuatare una nuova transazione");
            dialog.setPositiveButton("Continua", v -> new UpdatePaymentSatispayWorker(mContext, configuration.getKeyIdSatispay(), electronicPaymentsPaid.get("SATISPAY").getElectronicPaymentItems().get(0).getPaymentResponse().getIdPayment(), SatisPayController.PaymentAction.CANCEL_OR_REFUND, (responseCode, message) -> {
                if (responseCode == 200)
                    MessageController.generateMessage(mContext, null, DialogType.SUCCESS, message, listener);
                else
                    MessageController.generateMessage(mContext, null, DialogType.ERROR, message, null);
            }).execute());
            dialog.setNegativeButton("Annulla", null);
            dialog.show();
        } else listener.onClick(null);
    }

    private void checkPaymentDigitMovGest() {
        double totale;

        // Precedence makes this "no acconto, or (acconto in consegna and not asporto/domicilio)".
        // Only then is the full sale total expected. Otherwise the amount starts at 0 and comes
        // from what was typed.
        if (iPayment.getAcconto() == null || iPayment.accontoInConsegna() && !thisTavolo.isTipoAspDom())
            totale = getTotale();
        else
            totale = 0;

        // -1 marks "nothing typed" and stays so when the field is blank.
        double digitato = -1;
        String s = totalOnFly.getText().toString().trim();
        if (!Utils.isEmpty(s)) {
            MainLogger.getInstance(getContext()).writeLog(this.cassiere, "DIGITATI " + s + " | Totale " + totale);

            digitato = Utils.zeroIfNullOrEmptyWClear(s);
            // Only a positive amount below the total is rejected. Zero or an unparsable entry
            // falls through as if nothing meaningful was typed.
            if (digitato > 0 && digitato < totale) {
                MessageController.generateMessage(getContext(), this.cassiere, DialogType.WARNING, "Il totale digitato non supera il totale vendita!", v1 -> totalOnFly.setText(""));
                //In caso di digitato inferiore al totale
                return;
            }
        }

        // In the acconto case the amount is exactly what was typed. It stays -1 when the field is
        // empty, so callers must tolerate a negative totale.
        if (iPayment.getAcconto() != null && (!iPayment.accontoInConsegna() || thisTavolo.isTipoAspDom()))
            totale = digitato;

        if (checkPaymentCassetto()) {
            switch (drawerConfiguration.getUsaAltroPagamenti()) {
                case SEMPRE: //Devo aprire in automatico
                    pagamentoMovGestionaleCassetto(totale);
                    break;

                case A_RICHIESTA:
                    ConfirmDialog drawerDialog = new ConfirmDialog(mContext, "Movimenti gestionali", "Vuoi attivare il cassetto automatico ?");
                    final double finalDigitato = digitato;
                    final double finalTotale = totale;
                    // Values are copied into finals so the button lambdas can capture them.
                    drawerDialog.setPositiveButton("Attiva", v -> pagamentoMovGestionaleCassetto(finalDigitato));
                    drawerDialog.setNegativeButton("Non Attiva", v -> completeOperationMovGestionali(finalDigitato, finalTotale));
                    drawerDialog.show();
                    break;

                case MAI:
                    completeOperationMovGestionali(digitato, totale);
                    break;
            }
        } else completeOperationMovGestionali(digitato, totale);
    }

    public void completeOperationMovGestionali(double digitato, double totale) {
        // The drawer dialog is closed before the movement is saved or printed.
        if (iPayment.isDialogCassettoShowing()) iPayment.getDialogCassetto().dismiss();

        // 0 means no customer is associated.
        long idCliente = clienteDaAssociare != null ? clienteDaAssociare.getId() : 0;
        String codiceFiscale = paymentFunAdapter.getItem(PaymentFunType.CODICE_FISCALE).getValue();

        if (configuration != null) {
            // CLOSED needs an exact double match with the full total. Any other acconto amount,
            // including -1, becomes FORCE.
            VenTypeAcconto accontoMov = iPayment.getAcconto() == null ? VenTypeAcconto.NOTHING : totale == getTotale() ? VenTypeAcconto.CLOSED : VenTypeAcconto.FORCE;
            // Change is computed only when something positive was typed; otherwise it is 0.
            writeResto(digitato > 0 ? Utils.substract(totale, digitato) : 0, totale);

            ModelPrinter modelloPreconto = configuration.getModelloPreconto();
            // Without a configured preconto model, or with printing of movements off, the movement
            // is saved directly. The dialog closes only if the save succeeds.
            if (!modelloPreconto.isConfigured() || !configuration.getStampaMovGestionali()) {
                if (iPayment.saveMovimentoGestionale(resto, totale, idCliente, codiceFiscale, true, accontoMov))
                    dismiss(); //Esco dal fragment
                else
                    MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare durante il salvataggio del movimento", null);
            } else {
                ItemStampaPreconto lastopi = new ItemStampaPreconto(cassiere, thisTavolo, thisSala, thisTavolo.getCurrentConto().getConto(), 0, 1, false, digitato, getTotale(), getMovimentiRisto());

                if (modelloPreconto.isConfigured()) {
                    StampaMovimentoGestionaleWorker stampa = new StampaMovimentoGestionaleWorker(
                            mContext,
                            lastopi,
                            modelloPreconto,
                            true,
                            idCliente,
                            codiceFiscale,
                            PaymentsDialog.this,
                            iPayment.getStampaMovimentoGestionale(modelloPreconto, totale, accontoMov)
                    );
                    // Runs on the thread pool so the print does not wait behind other AsyncTasks
                    // on the default serial executor.
                    stampa.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }

    private TreeNode<MovimentoRisto> getMovimentiRisto() {
        // For tables the movements are reloaded from the database on every call; otherwise the
        // stored tree is used.
        return iPayment instanceof ITavolo ? dbHandler.getMovimentBy(thisTavolo, MovTypeConto.INCONTO) : movimentiRisto;
    }

    private double getTotale() {
        return iPayment.getTotale(MovTypeConto.INCONTO, false);
    }

    private double getTotaleImponibile() {
        return iPayment.getTotaleImponibile(MovTypeConto.INCONTO);
    }

    private void updateTotale(double sub) {
        thisTotale = sub;
        pt1.setText(Utils.decimalFormat(sub));
        pt2.setText(Utils.decimalFormat(thisTotale));
        if (configuration.isArrotondamentoDL()) {
            double arrotondamento = Precision.arrotondamentoDL70(thisTotale);
            // The preview is negative when rounding goes down and positive when it goes up. For
            // example, if the rounding rule turns 10.03 into 10.05, the preview is +0.02 and pt3
            // shows 10.05.
            if (arrotondamento < thisTotale) previewArrotondamento = -Utils.substract(thisTotale, arrotondamento);
            else if (arrotondamento > thisTotale) previewArrotondamento = Utils.substract(arrotondamento, thisTotale);
            // A zero preview leaves the layout as it was; it is never hidden here.
            if (previewArrotondamento != 0) arrotondamentoLayout.setVisibility(View.VISIBLE);
            pt3.setText(Utils.decimalFormat(Precision.round(thisTotale + previewArrotondamento, 2, BigDecimal.ROUND_HALF_UP)));
        }

        iPayment.writeOnDisplay(getMovimentiRisto(), null, getCurrentTotale(), 0);
    }

    private void showScontoTotale(double sconto) {
        // The discount accumulates onto the value already shown. For example, 2.00 shown plus 3.00
        // shows 5.00. A total of zero or less hides the row.
        sconto += Utils.zeroIfNullOrEmpty(pt4.getText().toString());
        llScontoTot.setVisibility(sconto > 0 ? View.VISIBLE : View.GONE);
        pt4.setText(Utils.decimalFormat(sconto));
    }

    @SuppressWarnings("ClickableViewAccessibility")
    private void loadPagamenti() {
        gridPayment.removeAllViews();
        // getWidth() is 0 until the grid has been laid out, so this must run after layout or every
        // column width is 0.
        final int colsbt = gridPayment.getWidth() / gridPayment.getColumnCount();
        // Every button is always created, even if never added to the grid. getTotaleFormePagamento
        // reads the money of all of them, so skipping one would throw.
        bpContanti = new PaymentButton(mContext, colsbt, 0, new FormaPagamento(0, "CONTANTI", 0, 0, 0, 0), handlerPayment);
        bpCarte = new PaymentButton(mContext, colsbt, 1, new FormaPagamento(0, "CARTE", 0, 0, 1, 0), handlerPayment);
        bpAssegni = new PaymentButton(mContext, colsbt, 2, new FormaPagamento(0, "ASSEGNI", 0, 0, 0, 0), R.drawable.ic_assegni, handlerPayment);
        bpCredito = new PaymentButton(mContext, colsbt, 3, new FormaPagamento(0, "NON RISCOSSO", 0, 0, 3, 0), handlerPayment);
        bpCreditoFattura = new PaymentButton(mContext, colsbt, 4, new FormaPagamento(0, "NON RISCOSSO FATTURE", 0, 0, 3, 0), handlerPayment);
        bpGiftCard = new PaymentButton(mContext, colsbt, 5, new FormaPagamento(0, "GIFT CARD", 0, 0, 0, 0), R.drawable.ic_gift, handlerPayment);
        bpPrepagata = new PaymentButton(mContext, colsbt, 7, new FormaPagamento(0, "PREPAGATA", 0, 0, 0, 0), R.drawable.ic_prepagata, handlerPayment);
        bpSatisPayArgetea = new PaymentButton(mContext, colsbt, 6, new FormaPagamento(0, "SATISPAY (ARG)", 0, 0, 1, 0d), R.drawable.ic_satispay, handlerPayment);
        bpSatispay = new PaymentButton(mContext, colsbt, 8, new FormaPagamento(0, "SATISPAY", 0, 0, 1, 0d), R.drawable.ic_satispay, handlerPayment);
        formepagamento = new ArrayList<>();

        if (cassiere.getFlagContanti()) gridPayment.addView(bpContanti);

        if (cassiere.getFlagCarte()) gridPayment.addView(bpCarte);

        if (cassiere.getFlagAssegni()) gridPayment.addView(bpAssegni);

        if (cassiere.getFlagCredito()) gridPayment.addView(bpCredito);

        // Invoice credit also requires the XML 7.0 configuration.
        if (cassiere.getFlagCreditoSegueFattura() && configuration.isXml70()) gridPayment.addView(bpCreditoFattura);

        if (iPayment instanceof ITavolo) {
            ArrayList<FidelityProfilo> fc = dbHandler.getAllProfili(new FidelityProfilo.FidelityType[]{FidelityProfilo.FidelityType.GIFT_CARD}, false, null);
            // Gift card needs a table payment, the fidelity licence, at least one gift card
            // profile and the cashier flag. Prepaid follows the same rule.
            if (iPayment.getActivation().CheckWyfidelityLicenceActivation() && fc != null && !fc.isEmpty() && cassiere.getFlagPagamentoGiftCard()) gridPayment.addView(bpGiftCard);

            ArrayList<FidelityProfilo> fcp = dbHandler.getAllProfili(new FidelityProfilo.FidelityType[]{FidelityProfilo.FidelityType.PREPAGATE}, false, null);
            if (iPayment.getActivation().CheckWyfidelityLicenceActivation() && fcp != null && !fcp.isEmpty() && cassiere.isFlagPagamentoPrepagata()) gridPayment.addView(bpPrepagata);
        }

        if (iPayment.getActivation().checkWyPay() && configuration.haveSatisPayArgentea() && cassiere.getSatisPay()) gridPayment.addView(bpSatisPayArgetea);

        if (!configuration.getTokenSatispay().isEmpty() && !configuration.getKeyIdSatispay().isEmpty() && cassiere.getSatisPay()) gridPayment.addView(bpSatispay);

        if (cassiere.getFlagAltro()) {
            ArrayList<FormaPagamento> altrefp = dbHandler.getFormePagamento();
            int i = 0;
            for (FormaPagamento fp : altrefp) {
                // Ids from the database are overwritten with the 0-based position in the list.
                fp.setId(i);
                PaymentButton pb = new PaymentButton(mContext, colsbt, fp, fpClickHandler);
                formepagamento.add(pb);
                gridPayment.addView(pb);
                i++;
            }
        }

        CheckClick.resetClick(0);
    }

    @SuppressWarnings("ClickableViewAccessibility")
    private void resetSumButton() {
        tmpTotale = 0;
        sumButtonClicked = false;
        p_plus.setText("+");
        p_plus.setTextSize(20);
        importoBaseSumButton = 0;
        // Tag "0" together with the cleared fields returns the plus button to its idle state
        // before the display is refreshed.
        p_plus.setTag("0");
        firstDigit = false;
        iPayment.writeOnDisplay(getMovimentiRisto(), null, getCurrentTotale(), 0);
    }

    private boolean checkPaymentSatispay() {
        // posIcon and cashIcon tags must already hold a Boolean. A null tag makes these casts
        // throw.
        return (boolean) posIcon.getTag() && !configuration.getTokenSatispay().isEmpty() && !configuration.getKeyIdSatispay().isEmpty();
    }

    private boolean checkPaymentPos() {
        return configuration.havePagamentiElettronici() && (boolean) posIcon.getTag();
    }

    private boolean checkPaymentCassetto() {
        return (boolean) cashIcon.getTag() && iPayment.useDrawer();
    }

    private double getTotaleFormePagamento() {
        double sum = 0d;
        if (formepagamento != null)
            for (int i = 0; i < formepagamento.size(); i++)
                sum += formepagamento.get(i).getMoney();
        // The total is rounded to 2 decimals so that summing many doubles does not leave cent
        // fractions when it is compared with the sale total.
        return Precision.round(sum + bpContanti.getMoney() + bpAssegni.getMoney() + bpCredito.getMoney() + bpCarte.getMoney() + bpPrepagata.getMoney() + bpGiftCard.getMoney() + bpSatisPayArgetea.getMoney() + bpSatispay.getMoney(), 2, BigDecimal.ROUND_HALF_UP);
    }

    private void updateFormaPayment(double digitotale) {
        String pdf = totalOnFly.getText().toString().trim();
        // An empty field and a formatted zero both count as nothing typed. While pt2 still equals
        // pt1 (updateTotale sets both to the same value), the button takes the current total.
        // Otherwise it takes pt2 plus digitotale.
        if (pdf.isEmpty() || pdf.equalsIgnoreCase(Utils.decimalFormat(0d))) {
            String pdc = pt2.getText().toString().trim();
            String pdt = pt1.getText().toString().trim();
            if (pdc.equalsIgnoreCase(pdt)) {
                double dssum = getCurrentTotale();
                btSelected.setMoney(dssum);
            } else {
                double dssum = Utils.zeroIfNullOrEmpty(pt2.getText().toString()) + digitotale;
                btSelected.setMoney(dssum);
            }
        } else {
            double dssum = Utils.zeroIfNullOrEmpty(pdf) + digitotale;
            btSelected.setMoney(dssum);
        }
    }
}
