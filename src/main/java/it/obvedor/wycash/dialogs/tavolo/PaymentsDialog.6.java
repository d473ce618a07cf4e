package it.obvedor.wycash.dialogs.tavolo;
import android.content.Context;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.gridlayout.widget.GridLayout;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.adapters.PaymentFunAdapter;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.CreaFatturaDialog;
import it.obvedor.wycash.dialogs.ShowFunctionsCardDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomOperationDialog;
import it.obvedor.wycash.dialogs.custom.DialogFragmentCustom;
import it.obvedor.wycash.eletronicpayment.ElectronicPaymentStructure;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.PaymentFunType;
import it.obvedor.wycash.gui.PaymentButton;
import it.obvedor.wycash.interfaces.fatture.IOperationFattura;
import it.obvedor.wycash.interfaces.tavolo.IContoRomana;
import it.obvedor.wycash.interfaces.tavolo.IPayment;
import it.obvedor.wycash.interfaces.tavolo.ITavolo;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.FormaPagamento;
import it.obvedor.wycash.models.ItemView;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.Nota;
import it.obvedor.wycash.models.VenditaVoceGenerica;
import it.obvedor.wycash.models.cards.PayedCardBasic;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;
import it.obvedor.wycash.models.cards.gift.GiftCard;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.customer.Cliente;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.stampa.ItemInvoicePrintable;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.utils.TreeNode;
import it.obvedor.wycash.workers.printer.StampaFatturaWorker;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Payment dialog for a bill. Wherever the code does not find an ITavolo, it casts iPayment to
 * IContoRomana, so one of the two must always be supplied.
 */
public class PaymentsDialog extends DialogFragmentCustom {

    private ArrayList<PaymentButton> formepagamento;
    private Sala thisSala;
    private Tavolo thisTavolo;
    private Context mContext;
    private Configuration configuration;
    private DBHandler dbHandler;
    private Cassiere cassiere;
    private boolean contantiPaid;
    private PaymentButton bpContanti, bpCredito, bpCarte, bpAssegni, bpGiftCard, bpPrepagata, bpCreditoFattura, bpSatisPayArgetea;
    private AppCompatButton btnCloseWithoutPrint;
    private HashMap<String, ElectronicPaymentStructure> electronicPaymentsPaid;
    private GridLayout gridPayment;
    private AppCompatTextView pt1, pt2, p_pt2, totalOnFly;
    private ArrayList<Nota> noteScontrino;
    private PaymentFunAdapter paymentFunAdapter;
    /**
     * Excess over the bill that was turned into a voucher line by insertRestoTicket. It is stored
     * only after the total has been updated.
     */
    private double importoRestoTicket;
    private VenditaVoceGenerica venditaVoceGenerica;
    private TreeNode<MovimentoRisto> movimentiRisto;
    private IPayment iPayment;

    private ArrayList<PayedCardBasic> giftPayment, prepagataPayment;

    // 9998: status used when the print worker returns no result
    private final IOperationFattura iOperationFattura = (venban, printable, data) -> saveFattura(venban, printable, data != null ? data.getStatus() : 9998);


    /**
     * Funzione che genera il movimento del pagamento con carta pre-pagata o gift card
     *
     * @param cardBasic carta inserita
     * @return movimento pagamento con la carta usata
     */
    private MovimentoRisto usePayCard(PayedCardBasic cardBasic) {
        // The card type decides the product label, for example "GIFT CARD " followed by the card
        // number.
        String prodotto = (cardBasic instanceof GiftCard ? "GIFT CARD " : "CARTA PREPAGATA ") + cardBasic.getNumCard();
        // The code depends on use type and card class. SCONTO_A_VALORE gives SGF for a gift card
        // and SPP for a prepaid card, and any other use gives GF or PP. resetPagamenti later
        // deletes only lines whose code is GF or PP.
        String tipoUtilizzo = cardBasic.getProfilo().getTipoUtilizzo().equals(FidelityProfilo.TypeOfUse.SCONTO_A_VALORE) ? cardBasic instanceof GiftCard ? "SGF" : "SPP" : cardBasic instanceof GiftCard ? "GF" : "PP";
        // The three amounts are the card balance negated, so the line lowers the bill. A balance
        // of 15.00 gives -15.00. The second-to-last flag is 1 only for MONOUSO profiles.
        return new MovimentoRisto(0L, -10L, cardBasic.getProfilo().getIdIva(), iPayment.getIdListino(), cassiere.getId(), 1, 0L, 1, thisTavolo.getId(), thisSala.getId(), tipoUtilizzo, prodotto, "", 0.0, 1.0, -cardBasic.getSaldoInConto(), -cardBasic.getSaldoInConto(), -cardBasic.getSaldoInConto(), DateController.internToday(), DateController.internToday(), "", thisTavolo.getCurrentConto().getConto(), iPayment.getNturno(), 1, "", 0, "", 0, 0L, 0L, cardBasic.getProfilo().getTipoUtilizzo().equals(FidelityProfilo.TypeOfUse.MONOUSO) ? 1 : 0, 0, 0, 0);

    }

    /**
     * Returns true when a dialog now owns the overpayment, and false when nothing was opened. Only
     * forms of tipo 3 are checked.
     */
    private boolean checkRestoTicket(PaymentButton paymentButton) {
        if (((FormaPagamento) paymentButton.getTag()).getTipo() == 3) {
            // Excess is the sum of the payment forms minus the bill. Forms of 20.00 against 18.00
            // give 2.00.
            double importoEccesso = Utils.substract(getTotaleFormePagamento(), getCurrentTotale());
            // Both choices are offered only on a table with both options enabled and no card
            // operation in progress. Otherwise the voucher path wins over the prepaid path.
            if (iPayment instanceof ITavolo && configuration.isRestoTicketPrepagata() && iPayment.getCardBasicInserted() == null && configuration.isRestoTicket()) {
                CustomOperationDialog customOperationDialog = new CustomOperationDialog(mContext, "Attenzione", "Il valore del ticket inserito è superiore al totale dello scontrino.\nImporto in esubero € " + Utils.decimalFormat(importoEccesso));
                RadioGroup radioGroup = new RadioGroup(mContext);
                RadioButton stampaBuonoSconto = new RadioButton(mContext);
                RadioButton emetteroRicaricare = new RadioButton(mContext);
                stampaBuonoSconto.setText("Stampa buono sconto");
                emetteroRicaricare.setText("Emettere o rilasciare una prepagata");
                radioGroup.addView(stampaBuonoSconto);
                radioGroup.addView(emetteroRicaricare);
                stampaBuonoSconto.setChecked(true);
                radioGroup.setPadding(10, 0, 10, 0);
                customOperationDialog.addView(new ItemView(radioGroup));
                customOperationDialog.setPositiveButton("Continua", v -> {
                    if (stampaBuonoSconto.isChecked()) {
                        insertRestoTicket(importoEccesso);
                    } else if (emetteroRicaricare.isChecked()) {
                        insertPrepagata(paymentButton, importoEccesso);
                    }
                });
                // Cancelling clears the button and the running sums, so the overpayment is not
                // kept.
                customOperationDialog.setNegativeButton(v -> {
                    paymentButton.resetPayment();
                    resetSumButton();
                    totalOnFly.setText("");
                });
                customOperationDialog.show();
                return true;
            } else if (configuration.isRestoTicket()) {
                checkInsertResto(paymentButton, importoEccesso);
                return true;
            } else if (iPayment instanceof ITavolo && configuration.isRestoTicketPrepagata() && iPayment.getActivation().CheckWyfidelityLicenceActivation()) {
                checkInserPrepagateResto(paymentButton, importoEccesso);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Inserimento ed incremento del conto/tavolo attuali dell'importo del resto ticket
     *
     * @param importoEccesso importo in eccesso al totale
     */
    private void insertRestoTicket(double importoEccesso) {
        // The voucher line carries the fidelity card barcode, or an empty barcode when no fidelity
        // card is attached.
        String barcodeFidelity = "";
        if (iPayment.getFidelity() != null)
            barcodeFidelity = iPayment.getFidelity().getFidelityCard();
        int idIvaResto;
        if (iPayment instanceof ITavolo) {
            // On a table the VAT id comes from the stored movements. On a split bill it comes from
            // the last node of the in-memory tree, so that tree must not be empty.
            idIvaResto = dbHandler.getLastIdIvaFromMovimentiRisto(thisTavolo.getId(), thisSala.getId(), true);
        } else {
            idIvaResto = movimentiRisto.getValueAtPosition(movimentiRisto.getCurrentSize() - 1).getIdIva();
        }
        MainLogger.getInstance(mContext).writeLog(cassiere, "APPLICATA MAGGIORAZIONE(TICKET) SUL TOTALE " + Utils.decimalFormat(importoEccesso));
        // The positive amount raises the bill by the excess, so it matches what was paid. A bill
        // of 18.00 with a 20.00 ticket gets a 2.00 line and becomes 20.00.
        MovimentoRisto movimentoRestoTicket = new MovimentoRisto(-4L, idIvaResto, iPayment.getIdListino(), cassiere.getId(), 1, 0L, 1, thisTavolo.getId(), thisSala.getId(), "P", "BUONO", "", 0.0, 1.0, importoEccesso, importoEccesso, importoEccesso, DateController.internToday(), DateController.internToday(), barcodeFidelity, thisTavolo.getCurrentConto().getConto(), iPayment.getNturno(), 1, "", 0, "", 0, 0L, 0);
        if (iPayment instanceof ITavolo)
            dbHandler.newMovimentoRisto(movimentoRestoTicket);
        else {
            ((IContoRomana) iPayment).updateScontiPagamenti(-importoEccesso);
            movimentiRisto.addChild(movimentoRestoTicket);
        }
        // The total must be recomputed before mixed payments are rechecked against it.
        updateTotale(getTotale());
        importoRestoTicket = importoEccesso;
        checkPricePagamentiMisti(0.0, false);
    }

    private void checkInsertResto(PaymentButton paymentButton, double importoEccesso) {
        ConfirmDialog confirmDialog = new ConfirmDialog(mContext, "Attenzione", "Il valore del ticket inserito è superiore al totale dello scontrino.\nE' possibile emettere il resto del ticket");
        confirmDialog.setPositiveButton("Continua", v -> insertRestoTicket(importoEccesso));
        confirmDialog.setNegativeButton("Annulla", v -> {
            paymentButton.resetPayment();
            resetSumButton();
            totalOnFly.setText("");
        });
        confirmDialog.show();
    }

    private void checkInserPrepagateResto(PaymentButton paymentButton, double importoEccesso) {
        // A new prepaid load is refused while another gift or prepaid card operation is pending,
        // and the payment is rolled back.
        if (iPayment.getCardBasicInserted() != null) {
            MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Non è possibile emettere o ricaricare una prepagata dal resto ticket.\nPerchè è in corso un'operazione di " + (iPayment.getCardBasicInserted().getFidelityType().equals(FidelityProfilo.FidelityType.PREPAGATE) ? "prepagata" : " rilascio gift") + ".", v -> {
                paymentButton.resetPayment();
                resetSumButton();
                totalOnFly.setText("");
            });
        } else {
            ConfirmDialog confirmDialog = new ConfirmDialog(mContext, "Attenzione", "Il valore del ticket inserito è superiore al totale dello scontrino.\nE' possibile emettere o ricaricare una carta prepagata");
            confirmDialog.setPositiveButton("Continua", v -> insertPrepagata(paymentButton, importoEccesso));
            confirmDialog.setNegativeButton("Annulla", v -> {
                paymentButton.resetPayment();
                resetSumButton();
                totalOnFly.setText("");
            });
            confirmDialog.show();
        }
    }

    /**
     * Reached only from branches that require ITavolo, so writing straight to the database matches
     * the table path.
     */
    private void insertPrepagata(PaymentButton paymentButton, double importoEccesso) {
        ShowFunctionsCardDialog showFunctionsCardDialog = new ShowFunctionsCardDialog(mContext, cassiere, FidelityProfilo.FidelityType.PREPAGATE, importoEccesso);
        showFunctionsCardDialog.setOnDismissListener(dialog -> {
            // Runs when the card dialog closes, whether or not a card was chosen. If no card ends
            // up inserted, the payment is rolled back.
            iPayment.addCardBasic(showFunctionsCardDialog.getPayedCardBasic());
            if (iPayment.getCardBasicInserted() == null) {
                paymentButton.resetPayment();
                resetSumButton();
                totalOnFly.setText("");
            } else {
                // A positive line for the card balance charges the card load to the table. The
                // code is GVF for gift cards and PVF otherwise.
                MovimentoRisto movimentoRisto = new MovimentoRisto(-1L, iPayment.getCardBasicInserted().getProfilo().getIdIva(), iPayment.getIdListino(), cassiere.getId(), 1, 0L, 1, thisTavolo.getId(), thisSala.getId(), iPayment.getCardBasicInserted().getFidelityType() == FidelityProfilo.FidelityType.GIFT_CARD ? "GVF" : "PVF", (iPayment.getCardBasicInserted().getFidelityType() == FidelityProfilo.FidelityType.GIFT_CARD ? "GIFT CARD" : "CARTA PREPAGATA") + " " + iPayment.getCardBasicInserted().getNumCard(), "", 0.0, 1.0, iPayment.getCardBasicInserted().getSaldoInConto(), iPayment.getCardBasicInserted().getSaldoInConto(), iPayment.getCardBasicInserted().getSaldoInConto(), DateController.internToday(), DateController.internToday(), "", thisTavolo.getCurrentConto().getConto(), iPayment.getNturno(), 1, "", 0, "", 0, 0L, 0);
                dbHandler.newMovimentoRisto(movimentoRisto);
                updateTotale(getTotale());
                checkPricePagamentiMisti(0.0, false);
            }
        });
        showFunctionsCardDialog.show();
    }

    /**
     * Returns false, after resetting every payment, when a lottery code or the
     * isCodiceFiscorbtCassetto case applies and any amount sits on a form whose tipo is not 1.
     */
    private boolean validaImportiCodiceLotteria(boolean isCodiceFiscorbtCassetto) {
        // The check is true when no lottery code applies, or when all the listed non-electronic
        // buttons are zero. The else branch therefore means a code applies and one of those
        // buttons holds money.
        if ((!isCodiceFiscorbtCassetto && StringUtils.isEmpty(paymentFunAdapter.getItem(PaymentFunType.LOTTERIA).getValue())) || (bpContanti.getMoney() == 0 && bpCredito.getMoney() == 0 && bpCreditoFattura.getMoney() == 0 && bpAssegni.getMoney() == 0 && bpGiftCard.getMoney() == 0 && bpPrepagata.getMoney() == 0)) {
            if (formepagamento != null)
                for (PaymentButton paymentButton : formepagamento)
                    if (((FormaPagamento) paymentButton.getTag()).getTipo() != 1 && (isCodiceFiscorbtCassetto || !StringUtils.isEmpty(paymentFunAdapter.getItem(PaymentFunType.LOTTERIA).getValue())) && paymentButton.getMoney() != 0) {
                        resetPagamenti();
                        MessageController.generateMessage(mContext, cassiere, DialogType.INFO, "E' possibile partecipare alla lotteria scontrini soltanto con metodo di pagamento elettronico.", null);
                        return false;
                    }
        } else {
            resetPagamenti();
            MessageController.generateMessage(mContext, cassiere, DialogType.INFO, "E' possibile partecipare alla lotteria scontrini soltanto con metodo di pagamento elettronico.", null);
            return false;
        }
        return true;
    }

    private void resetContantoreFattura() {
        String serie = configuration.getSerieFatturaDiretta();
        MainLogger.getInstance(getContext()).writeLog(cassiere, "REIMPOSTATO CONTATORE FATTURA " + 0 + " serie " + serie);
        // The counter is reset to 0 for the current year and the direct-invoice series. Printing
        // goes ahead only if the reset succeeded.
        if (dbHandler.resetContatoreFattura(0, String.valueOf(DateController.currentYear()), serie))
            PrintInvoice();
        else
            MessageController.generateMessage(getContext(), cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);

    }

    private void PrintInvoice() {
        Cliente cliente = null;
        // A customer is preloaded only for a delivery order that carries a nonzero local customer
        // id.
        if (iPayment instanceof ITavolo && ((ITavolo) iPayment).getOrdineWyDelivery() != null && ((ITavolo) iPayment).getOrdineWyDelivery().getIdClienteLocale() != 0) {
            cliente = dbHandler.getClienteById(((ITavolo) iPayment).getOrdineWyDelivery().getIdClienteLocale());
        }
        CreaFatturaDialog creaFatturaDialog = new CreaFatturaDialog(cliente, cassiere, true, noteScontrino);
        creaFatturaDialog.setOnDismissListener(dialog -> {
            if (creaFatturaDialog.getItemInvoicePrintable() != null) {
                // An invoice that already has the same number, date and series needs explicit
                // confirmation. Choosing Annulla drops the print without changing anything.
                if ((dbHandler.getInvoiceByNumberAndDate(creaFatturaDialog.getItemInvoicePrintable().getNumeroFattura(), creaFatturaDialog.getItemInvoicePrintable().getDataFattura(), configuration.getSerieFatturaDiretta())) != null) {
                    ConfirmDialog confirmDialog = new ConfirmDialog(mContext);
                    confirmDialog.setTitle("Attenzione");
                    confirmDialog.setSubtitle("Esiste già una fattura emessa con numerazione " + creaFatturaDialog.getItemInvoicePrintable().getNumeroFattura() + "/" + configuration.getSerieFatturaDiretta() + " nell'anno in corso.\nProseguire comunque con la stampa e la creazione della fattura ?");
                    confirmDialog.setPositiveButton("Si,prosegui", v -> checkPaymentFattura(creaFatturaDialog.getItemInvoicePrintable()));
                    confirmDialog.setNegativeButton("Annulla", null);
                    confirmDialog.show();
                } else
                    checkPaymentFattura(creaFatturaDialog.getItemInvoicePrintable());
            }
        });
        creaFatturaDialog.show(getChildFragmentManager());
    }

    private void checkPaymentFattura(ItemInvoicePrintable itemInvoicePrintable) {
        // Cash invoices get rounding applied before routing, so the drawer and the printed total
        // see the rounded amount.
        if (itemInvoicePrintable.getPagamentoFTPA().getDescrizione().equalsIgnoreCase("CONTANTI"))
            iPayment.aggiungiArrotondamento(getTotale(), true);
        // Descriptions are matched case-insensitively. Any form other than cash with a drawer or
        // card with a POS or Satispay goes straight to printing.
        if (itemInvoicePrintable.getPagamentoFTPA().getDescrizione().equalsIgnoreCase("CONTANTI") && checkPaymentCassetto())
            pagamentoFatturaCassetto(itemInvoicePrintable);
        else if (itemInvoicePrintable.getPagamentoFTPA().getDescrizione().equalsIgnoreCase("CARTA DI PAGAMENTO") && (checkPaymentPos() || checkPaymentSatispay()))
            checkPaymentPosFattura(itemInvoicePrintable);
        else
            SendInvoiceToPrint(itemInvoicePrintable);
    }

    public void SendInvoiceToPrint(ItemInvoicePrintable itemInvoicePrintable) {
        Venban venbanToFattura = VenbanToInvoice();
        // When no sale can be built, nothing is printed and the callback is never fired.
        if (venbanToFattura != null) {
            itemInvoicePrintable.setVenditaVoceGenerica(venditaVoceGenerica);
            StampaFatturaWorker stampaFatturaWorker = new StampaFatturaWorker(mContext, configuration.getModelloFattura(), itemInvoicePrintable, venbanToFattura, true, false, iOperationFattura);
            stampaFatturaWorker.execute();
        }

    }

    /**
     * Toggles every payment button, the close button and five functions. All other function items
     * keep their state.
     */
    private void updateStatePayment(boolean state) {
        for (int i = 0; i < gridPayment.getChildCount(); i++) {
            gridPayment.getChildAt(i).setEnabled(state);
        }
        btnCloseWithoutPrint.setEnabled(state);
        paymentFunAdapter.setEnable(PaymentFunType.ASSOCIA_CLIENTE, state);
        paymentFunAdapter.setEnable(PaymentFunType.CODICE_FISCALE, state);
        paymentFunAdapter.setEnable(PaymentFunType.SCONTO_PERC, state);
        paymentFunAdapter.setEnable(PaymentFunType.SCONTO_VALORE, state);
        paymentFunAdapter.setEnable(PaymentFunType.NOTE, state);
    }

    private void disable() {
        updateStatePayment(false);
    }

    private void enable() {
        updateStatePayment(true);
    }

    private void resetPagamenti() {
        MainLogger.getInstance(mContext).writeLog(cassiere, "RESETTATI I PAGAMENTI");
        // Everything below runs only if checkDeletePayment invokes the callback.
        checkDeletePayment(v -> {
            btnCloseWithoutPrint.setEnabled(true);
            bpContanti.setMoney("");
            bpCredito.setMoney("");
            bpCarte.setMoney("");
            bpCreditoFattura.setMoney("");
            bpGiftCard.setMoney("");
            bpSatisPayArgetea.setMoney("");
            totalOnFly.setText("");
            showScontoTotale(0.0);
            // The difference is reset to the full total, because nothing counts as paid any
            // longer.
            pt2.setText(pt1.getText().toString().trim());
            p_pt2.setText("Differenza");
            electronicPaymentsPaid = new HashMap<>();
            enable();
            contantiPaid = false;
            resetSumButton();
            // Card lines are removed from both the database and the in-memory tree, but only on a
            // table with gift payments recorded.
            if (iPayment instanceof ITavolo && giftPayment != null && !giftPayment.isEmpty()) {
                movimentiRisto = getMovimentiRisto();
                // Nodes are collected first and removed afterwards, so the tree is not changed
                // while its list is being walked.
                ArrayList<TreeNode<MovimentoRisto>> treeToDelete = new ArrayList<>();
                for (TreeNode<MovimentoRisto> tree : movimentiRisto.toTreeList()) {
                    if (tree.getValue().getTipo().equalsIgnoreCase("GF") || tree.getValue().getTipo().equalsIgnoreCase("PP")) {
                        dbHandler.deleteMovimentoRisto(tree.getValue());
                        treeToDelete.add(tree);
                    }
                }
                for (TreeNode<MovimentoRisto> tree : treeToDelete) {
                    movimentiRisto.removeNode(tree);
                }
            }
            giftPayment = new ArrayList<>();
            prepagataPayment = new ArrayList<>();
            // The lists are cleared before reloading, so loadPagamenti starts from no card
            // payments.
            loadPagamenti();
        });
    }
}
