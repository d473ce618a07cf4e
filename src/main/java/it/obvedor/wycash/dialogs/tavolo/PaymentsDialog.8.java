package it.obvedor.wycash.dialogs.tavolo;
import android.content.Context;
import android.os.AsyncTask;
import androidx.appcompat.widget.AppCompatTextView;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.PaymentFunAdapter;
import it.obvedor.wycash.controllers.DisplayController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.DialogFragmentCustom;
import it.obvedor.wycash.eletronicpayment.ElectronicPaymentStructure;
import it.obvedor.wycash.evalue.MovTypeConto;
import it.obvedor.wycash.evalue.OperationTavolo;
import it.obvedor.wycash.evalue.PaymentFunType;
import it.obvedor.wycash.evalue.VenTypeAcconto;
import it.obvedor.wycash.gui.PaymentButton;
import it.obvedor.wycash.interfaces.tavolo.IPayment;
import it.obvedor.wycash.interfaces.tavolo.ITavolo;
import it.obvedor.wycash.models.FormaPagamento;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.Nota;
import it.obvedor.wycash.models.VenditaVoceGenerica;
import it.obvedor.wycash.models.cards.PayedCardBasic;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.customer.Cliente;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.stampa.ItemStampaFiscale;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.models.vendita.VenbanPayments;
import it.obvedor.wycash.models.vendita.VenbanRow;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.utils.TreeNode;
import it.obvedor.wycash.workers.printer.StampaRicevutaPosWorker;
import it.obvedor.wycash.workers.printer.tavolo.display.WriteOnAxonExternalDisplayWorker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class PaymentsDialog extends DialogFragmentCustom {
    private DBHandler dbHandler;
    private Context mContext;
    private Configuration configuration;
    private IPayment iPayment;
    private PaymentFunAdapter paymentFunAdapter;
    private Cliente clienteDaAssociare;
    private Cassiere cassiere;
    private double thisTotale;
    private Sala thisSala;
    private Tavolo thisTavolo;
    private PaymentButton bpContanti;
    private PaymentButton bpCarte;
    private AppCompatTextView pt1;
    private AppCompatTextView p_pt2;
    private AppCompatTextView pt2;
    private AppCompatTextView pt3;
    private ArrayList<Nota> noteScontrino;
    private PaymentButton bpCredito;
    private PaymentButton bpCreditoFattura;
    private PaymentButton bpAssegni;
    private PaymentButton bpPrepagata;
    private PaymentButton bpSatispay;
    private PaymentButton bpSatisPayArgetea;
    private ArrayList<PayedCardBasic> prepagataPayment;
    private ArrayList<PayedCardBasic> giftPayment;
    private double importoRestoTicket;
    private ModelPrinter modelloFiscale;
    private ArrayList<PaymentButton> formepagamento;
    private HashMap<String, ElectronicPaymentStructure> electronicPaymentsPaid;
    private PaymentButton bpGiftCard;
    private PaymentButton btSelected;
    private TreeNode<MovimentoRisto> movimentiRisto;
    private double previewArrotondamento;
    private double resto;
    private boolean contantiPaid;
    private VenditaVoceGenerica venditaVoceGenerica;

    /**
     * Runs only when checkMaxQtyTicket() returns false. The local thisTotale and movimentiRisto
     * shadow the fields of the same name.
     */
    public void checkPricePagamentiMisti(double caseFromCaso, boolean cassettoEntraTestoMultiplo, boolean isAcconto) {
        if (!checkMaxQtyTicket()) {

            int venban = dbHandler.getLastVenbanNumber();

            double thisTotale = getCurrentTotale();
            TreeNode<MovimentoRisto> movimentiRisto = getMovimentiRisto();

            double totScontato = 0.0, thisQty = 0;
            if (!isAcconto) {
                double prezzi = 0.0;
                for (MovimentoRisto m : movimentiRisto.toValueList()) {
                    // Quantity counts only sale rows and "RE" rows, but every row adds to the
                    // discounted total.
                    if (m.isRowVendita() || m.getTipo().equalsIgnoreCase("RE")) {
                        thisQty += m.getQty();
                    }
                    prezzi += m.getPrezzoScontato() * m.getQty();
                }
                totScontato = Precision.round(prezzi, 2, 4);
                thisTotale = Precision.round(thisTotale, 2, 4);
            } else {
                // An advance counts as one unit and leaves the discounted total at 0.
                thisQty = 1;
            }
            String fidelityCard = "";
            if (iPayment.getFidelity() != null) {
                fidelityCard = iPayment.getFidelity().getFidelityCard();

                // Movements of the current bill are tagged with the card before the sale exists.
                dbHandler.updateFidelityMovimentiRistoByTavoloAndSala(thisTavolo.getId(),
                        thisSala.getId(), thisTavolo.getCurrentConto().getConto(), fidelityCard);
            }

            long idCliente = this.clienteDaAssociare != null ? this.clienteDaAssociare.getId() : 0;
            // The lottery code defaults to the fiscal code, and a non-empty LOTTERIA value
            // overrides it. Both are upper-cased.
            String lotteria = !paymentFunAdapter.getItem(PaymentFunType.CODICE_FISCALE).getValue().isEmpty() ? paymentFunAdapter.getItem(PaymentFunType.CODICE_FISCALE).getValue().toUpperCase(Locale.getDefault()) : "";
            lotteria = !paymentFunAdapter.getItem(PaymentFunType.LOTTERIA).getValue().isEmpty() ?
                    paymentFunAdapter.getItem(PaymentFunType.LOTTERIA).getValue().toUpperCase(Locale.getDefault()) : lotteria;
            String tsd = !paymentFunAdapter.getItem(PaymentFunType.SC_DIGITALE).getValue().isEmpty() ? paymentFunAdapter.getItem(PaymentFunType.SC_DIGITALE).getValue() : "";
            Venban v = new Venban(
                    venban,
                    0,
                    0,
                    1,
                    thisTotale,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    cassiere.getId(),
                    DateController.internToday(),
                    fidelityCard,
                    DateController.internToday(),
                    DateController.internToday(),
                    thisQty,
                    thisTotale,
                    thisTavolo.getCurrentConto().getConto(),
                    0,
                    "SC",
                    lotteria,
                    totScontato,
                    0,
                    idCliente,
                    thisTavolo.getId(),
                    thisSala.getId(),
                    0,
                    "",
                    0,
                    0,
                    0,
                    new ArrayList<>(),
                    false,
                    thisTavolo.getType(),
                    iPayment.getFidelity() != null ? iPayment.getFidelity().getId() : 0);

            // A non-zero amount passed in overrides what is in the cash button; zero keeps it.
            if (caseFromCaso != 0) {
                bpContanti.setMoney(caseFromCaso);
            }

            double contanti = bpContanti.getMoney();
            double carte = bpCarte.getMoney();
            double credito = bpCredito.getMoney();
            double prepagata = bpPrepagata.getMoney();
            double assegni = bpAssegni.getMoney();
            double ticket = bpGiftCard.getMoney();
            double satisPayArget = bpSatisPayArgetea.getMoney();
            double satispay = bpSatispay.getMoney();
            // The invoice credit replaces the plain credit amount rather than adding to it, and
            // marks the sale as followed by an invoice.
            if (bpCreditoFattura.getMoney() > 0) {
                credito = bpCreditoFattura.getMoney();
                v.setSegueFattura(true);
            }

            double paymentCustom = 0;
            if (formepagamento != null) {
                for (PaymentButton pb : formepagamento) {
                    if (!pb.isTextEmpty()) {
                        FormaPagamento forma = (FormaPagamento) pb.getTag();
                        double importo = pb.getMoney();
                        // Electronic custom forms (tipo 1) get an unpaid entry keyed by
                        // description, the same key used below to find pending terminal payments.
                        if (forma.getTipo() == 1 && !electronicPaymentsPaid.containsKey(forma.getDescrizione())) {
                            electronicPaymentsPaid.put(forma.getDescrizione(), ElectronicPaymentStructure.Instance(false));
                        }
                        int qty = forma.getQty();
                        // Coupon-type forms (tipo 3) with no set quantity count whole
                        // denominations, truncated: 25.00 with a 10.00 denomination gives qty 2.
                        if (qty == 0 && forma.getTaglioMinimo() > 0 && forma.getTipo() == 3) {
                            qty = (int) (importo / forma.getTaglioMinimo());
                        } else {
                            if (qty == 0) qty = 1;
                            // Any other form splits the amount into qty equal pieces. If they
                            // don't add back exactly, as 10.00 over 3 gives 3.33 and 9.99, it
                            // falls back to one piece of the full amount.
                            double taglioMinimo = Precision.round(importo / qty, 2, 4);
                            if (Precision.round(taglioMinimo * qty, 2, 4) != importo) {
                                taglioMinimo = importo;
                                qty = 1;
                            }
                            // This writes into the FormaPagamento held as the button tag, so the
                            // denomination carries over to later calls.
                            forma.setTaglioMinimo(taglioMinimo);
                        }
                        VenbanPayments paymentCategoria = new VenbanPayments(
                                forma.getId(),
                                v.getId(),
                                forma.getDescrizione(),
                                forma.getCodiceEcr(),
                                forma.getTipo(),
                                qty,
                                importo, forma.getTaglioMinimo());
                        v.getCustomPayments().add(paymentCategoria);
                        paymentCustom += importo;
                    }
                }
            }

            double paga = 0.0, differenza = 0.0, totaleAtt;
            resto = 0.0;
            // Goes on only if something was entered, this is an advance, or the total is zero.
            // Otherwise the whole total is shown as the difference.
            if (isAcconto || contanti > 0 ||
                    assegni > 0 || credito > 0 || carte > 0 || satisPayArget > 0 ||
                    satispay > 0 || paymentCustom > 0 || ticket > 0 || prepagata > 0 || thisTotale == 0) {
                totaleAtt = Precision.round((contanti + credito + carte + assegni + paymentCustom + prepagata + ticket +
                        satisPayArget + satispay), 2, 4);
                double total = satispay;
                total += satisPayArget;
                // The rounding preview counts only when addArrotondamento allows it, but the
                // difference shown leaves it out: a total of 10.00 with 7.50 entered shows 2.50.
                if ((Utils.substract(thisTotale + ((addArrotondamento(contanti, carte, assegni, credito, total, paymentCustom) ? previewArrotondamento : 0.0)), totaleAtt)) > 0) {
                    paymentFunAdapter.setEnable(PaymentFunType.SCONTO_VALORE, false);
                    paymentFunAdapter.setEnable(PaymentFunType.SCONTO_PERC, false);
                    p_pt2.setText("Differenza");
                    differenza = Precision.round(Utils.substract(thisTotale, totaleAtt), 2, 4);
                    pt2.setText(Utils.decimalFormat(differenza));
                } else {
                    // Change, e.g. 20.00 entered against 17.30 gives 2.70.
                    resto = Precision.round(Utils.substract(totaleAtt, thisTotale), 2, 4);
                    writeResto(resto, thisTotale);
                }

                // paga is read back from the label text, so it holds either the difference set
                // above or whatever writeResto put there.
                paga = Utils.zeroIfNullOrEmpty(pt2.getText().toString());
                // For an advance, the amount entered becomes the total and no change is given.
                if (isAcconto) {
                    resto = 0;
                    v.setTotale(totaleAtt);
                    v.setTotaleScontato(totaleAtt);
                    paga = totaleAtt;
                    thisTotale = paga;
                }

                // These keys must match the lookups below. An existing entry is kept, so amounts
                // already paid on a terminal are not requested again on a later call.
                if (carte != 0 && !electronicPaymentsPaid.containsKey("CARTE")) {
                    electronicPaymentsPaid.put("CARTE", ElectronicPaymentStructure.Instance(false));
                }
                if (satisPayArget != 0 && !electronicPaymentsPaid.containsKey("SATISPAY(ARG)")) {
                    electronicPaymentsPaid.put("SATISPAY(ARG)", ElectronicPaymentStructure.Instance(false));
                }
                if (satispay != 0 && !electronicPaymentsPaid.containsKey("SATISPAY")) {
                    electronicPaymentsPaid.put("SATISPAY", ElectronicPaymentStructure.Instance(false));
                }

                if (checkPaymentPos()) {
                    // Only the part not yet charged goes to the terminal: 30.00 on cards with
                    // 10.00 already paid requests 20.00. Each launch returns before the sale is
                    // saved. Cards are checked first, then Satispay(ARG), then custom electronic
                    // forms.
                    if (carte != 0 && electronicPaymentsPaid.get("CARTE").checkNotPayedItem()) {
                        checkPaymentPos(carte - electronicPaymentsPaid.get("CARTE").getTotalePayed(), thisTotale, totaleAtt, "CARTE");
                        return;
                    } else if (satisPayArget != 0 && electronicPaymentsPaid.get("SATISPAY(ARG)").checkNotPayedItem()) {
                        // Unlike cards, Satispay(ARG) is launched with its full amount, not the
                        // remainder.
                        launcPaymentPosAdv(satisPayArget, thisTotale, totaleAtt, "SATISPAY(ARG)");
                        return;
                    } else if (formepagamento != null) {
                        for (PaymentButton pb : formepagamento) {
                            if (!pb.isTextEmpty()) {
                                FormaPagamento forma = (FormaPagamento) pb.getTag();
                                double importo = pb.getMoney();
                                if (importo > 0 &&
                                        (electronicPaymentsPaid.containsKey(forma.getDescrizione()) && electronicPaymentsPaid.get(forma.getDescrizione()).checkNotPayedItem()))
                                {
                                    checkPaymentPos(importo - electronicPaymentsPaid.get(forma.getDescrizione()).getTotalePayed(), thisTotale, totaleAtt, forma.getDescrizione());
                                    return;
                                }
                            }
                        }
                    }
                }

                // Satispay runs only after the POS checks found nothing pending.
                if (checkPaymentSatispay() && (satispay != 0)) {
                    if (electronicPaymentsPaid.get("SATISPAY").checkNotPayedItem()) {
                        launchPaymentSatispay(satispay, thisTotale, totaleAtt);
                        return;
                    }
                }

                // amount handed to the cash drawer
                differenza = thisTotale;
                if (!contantiPaid && (contanti != 0 || cassettoEntraTestoMultiplo)) {
                    if (addArrotondamento(contanti, carte, assegni, credito, total, paymentCustom) && bpContanti.getTag() != null && !(bpContanti.getTag() instanceof FormaPagamento)) {
                        // The cash button tag must hold integer text here. Tag 2 adds one cent to
                        // the pt3 value.
                        differenza = Integer.parseInt(bpContanti.getTag().toString()) == 2 ? Utils.zeroIfNullOrEmpty(pt3.getText().toString()) + 0.01 : Utils.zeroIfNullOrEmpty(pt3.getText().toString());
                        // Cash is replaced by the drawer amount only when it exactly equalled the
                        // total.
                        contanti = contanti == thisTotale ? differenza : contanti;
                        bpContanti.setMoney(Utils.decimalFormat(contanti));
                    }
                    differenza = Precision.round(differenza, 2, 4);
                    contanti = Precision.round(contanti, 2, 4);
                    // With paga equal to the amount entered, an exact payment passes the paga ==
                    // thisTotale check further down.
                    paga = Precision.round(totaleAtt, 2, 4);
                    totaleAtt = paga;
                }

                /*
                 * Lancio del cassetto quando è tutto OK
                 */
                if (checkPaymentCassetto()) {
                    // The drawer is launched only while cash is not marked paid, and the method
                    // then returns. Once cash is paid, an open drawer dialog is dismissed and
                    // saving continues.
                    if (!contantiPaid) {
                        if (contanti != 0 || cassettoEntraTestoMultiplo) {
                            if (btSelected != null) {
                                btSelected.startPayment();
                            }
                            pagamentoMistoCassetto(differenza, contanti, totaleAtt);
                            return;
                        }
                    } else {
                        if (iPayment.isDialogCassettoShowing()) {
                            iPayment.getDialogCassetto().dismiss();
                        }
                    }
                }

                if ((iPayment.getAcconto() == null && !isAcconto) || (iPayment.getAcconto() != null && isAcconto) || (iPayment.getAcconto() != null && iPayment.accontoInConsegna()) ||
                        (isAcconto && thisTavolo.isTipoAspDom()) || (!isAcconto && thisTavolo.isTipoAspDom())) {
                    // Saving goes on when the amount matches, when the label shows change, or when
                    // it shows pym_03 with zero left.
                    if (paga == thisTotale || (p_pt2.getText().toString().trim().equalsIgnoreCase(getString(R.string.resto)) || (p_pt2.getText().toString().trim().equalsIgnoreCase(getString(R.string.pym_03)) && Utils.zeroIfNullOrEmptyWClear(pt2.getText().toString()) == 0))) {
                        if (!contantiPaid && (bpContanti.getTag() != null && !(bpContanti.getTag() instanceof FormaPagamento)) && !bpContanti.getTag().toString().isEmpty()) {
                            if (Integer.parseInt(bpContanti.getTag().toString()) == 1) {
                                contanti = v.getTotale() + previewArrotondamento;
                            } else if (Integer.parseInt(bpContanti.getTag().toString()) == 2) {
                                contanti = v.getTotale() + previewArrotondamento + 0.01;
                            }
                        }
                        disable();
                        v.setPaga1(0);
                        v.setPaga2(0);
                        v.setPaga3(0);
                        v.setPaga4(0);
                        v.setPaga5(0);
                        v.setPaga6(0);
                        v.setPaga7(0);
                        v.setPaga8(0);
                        v.setPaga10(0);
                        if (contanti > 0) {
                            // The cash slot holds the total minus the other payments, not the cash
                            // handed over. Total 50.00, card 20.00 and cash 40.00 give paga1 30.00
                            // and change 10.00.
                            v.setPaga1(Precision.round(Utils.substract(thisTotale, carte + assegni + satisPayArget + satispay + credito + paymentCustom), 2, 4));
                        }

                        if (carte > 0 || satisPayArget > 0) {
                            // Cards and Satispay(ARG) share slot 2. Plain Satispay has no slot and
                            // is stored as a custom payment after the insert.
                            v.setPaga2(carte + satisPayArget);
                        }
                        if (assegni > 0) {
                            v.setPaga3(assegni);
                        }
                        if (credito > 0) {
                            v.setPaga4(credito);
                        }

                        if (contanti > 0 && carte == 0 && assegni == 0 && credito == 0 && satisPayArget == 0 && satispay == 0 && paymentCustom == 0) {
                            // Cash-only sales get rounding when configured. Change is then
                            // recomputed against the new total and never goes below 0.
                            if (configuration.isArrotondamentoDL() && v.getTotale() > 0.0) {
                                double result = iPayment.aggiungiArrotondamento(v.getTotale(), true);
                                double total2 = getTotale();
                                if (result != 0) {
                                    resto = Precision.round(Utils.substract(contanti, total2), 2, 4);
                                    if (resto < 0) {
                                        resto = 0;
                                    }
                                    writeResto(resto, total2);
                                    v.setPaga1(total2);
                                    v.setTotale(total2);
                                }
                                // Movements are read again after rounding, before sale rows are
                                // built from them.
                                movimentiRisto = getMovimentiRisto();
                                bpContanti.setMoney(total2);
                                pt1.setText(Utils.decimalFormat(total2));
                                iPayment.updateImportoTotal(v.getTotale());
                            }
                            // Payment type codes: 1 cash only (11 if gift cards were used), 2
                            // cards or Satispay(ARG) only, 3 cheques only, 4 credit only, 11 any
                            // other combination.
                            v.setTipoPagamento(1);
                            if (giftPayment != null && !giftPayment.isEmpty()) {
                                v.setTipoPagamento(11);
                            }
                        } else if (contanti == 0 && (carte > 0 || satisPayArget > 0) && assegni == 0 && satispay == 0 && credito == 0 && paymentCustom == 0 && prepagata == 0 && ticket == 0) {
                            v.setTipoPagamento(2);
                        } else if (contanti == 0 && carte == 0 && assegni > 0 && credito == 0 && satisPayArget == 0 && satispay == 0 && paymentCustom == 0 && prepagata == 0 && ticket == 0) {
                            v.setTipoPagamento(3);
                        } else if (contanti == 0 && carte == 0 && assegni == 0 && credito > 0 && satisPayArget == 0 && satispay == 0 && paymentCustom == 0 && prepagata == 0 && ticket == 0) {
                            v.setTipoPagamento(4);
                        } else {
                            v.setTipoPagamento(11);
                        }
                        // The "romana" split count is read only for table payments.
                        int numeroPersonePerRomana = 0;
                        if (this.iPayment instanceof ITavolo) {
                            numeroPersonePerRomana = Utils.zeroIfNullOrEmptyToInt(paymentFunAdapter.getItem(PaymentFunType.ROMANA).getValue());
                        }
                        // A non-advance takes the rounded current total. For an advance, a zero
                        // amount on a table completes as a subtotal through completeVenban and
                        // returns without inserting a sale.
                        if (!isAcconto) {
                            v.setTotale(Precision.round(getTotale(), 2, 4));
                        } else if (thisTotale == 0 && this.iPayment instanceof ITavolo) {
                            ((ITavolo) iPayment).completeVenban(
                                    null,
                                    OperationTavolo.SUBTOTAL,
                                    resto, true, VenTypeAcconto.FORCE);

                            return;
                        }

                        long idVendita = dbHandler.newVenban(v);
                        // -1 means the insert failed; nothing is printed and no sale id is set.
                        if (idVendita != -1) {
                            v.setId(idVendita);

                            // Added after the insert, so it carries the new sale id.
                            if (satispay > 0) {
                                v.getCustomPayments().add(new VenbanPayments(
                                        0,
                                        idVendita,
                                        "Satispay",
                                        4,
                                        1,
                                        1,
                                        satispay, 0
                                ));
                            }
                            v.setNotaScontrinos(noteScontrino);
                            dbHandler.updateVenbanById(v);
                            // Custom payments built earlier carry the id v had before the insert;
                            // this sets the new one.
                            for (VenbanPayments vp : v.getCustomPayments()) {
                                vp.setIdVenban(idVendita);
                            }

                            ItemStampaFiscale objectToPrint;
                            if (isAcconto) {
                                // An advance prints its own movements for the advance amount, not
                                // the bill's.
                                movimentiRisto = WycashController.createAcconto(
                                        getContext(),
                                        configuration,
                                        iPayment.getIdListino(),
                                        cassiere.getId(),
                                        thisTavolo,
                                        thisSala, thisTotale, v.getFidelity());
                            }
                            TreeNode<MovimentoRisto> moviVendita = movimentiRisto;
                            TreeNode<VenbanRow> venbanRows = WycashController.getVenbanRow(mContext, thisTavolo, idVendita, moviVendita);
                            // Amounts are read again from the buttons, which may have been
                            // rewritten above. this.thisTotale is the field, not the local total
                            // that an advance may have changed. The advance type is CLOSED for an
                            // advance in delivery or for a sale with an existing advance, FORCE
                            // for a new advance, and NOTHING otherwise.
                            objectToPrint = new ItemStampaFiscale(
                                    cassiere,
                                    thisTavolo,
                                    thisSala,
                                    thisTavolo.getCurrentNConto(),
                                    bpContanti.getMoney(),
                                    bpCarte.getMoney() + bpSatisPayArgetea.getMoney(),
                                    bpAssegni.getMoney(),
                                    resto,
                                    resto,
                                    bpCredito.getMoney(),
                                    bpCreditoFattura.getMoney(),
                                    this.thisTotale, v,
                                    lotteria, electronicPaymentsPaid
                                    , venditaVoceGenerica
                                    , venbanRows,
                                    numeroPersonePerRomana,
                                    noteScontrino,
                                    iPayment.getCardBasicInserted(),
                                    iPayment.getFidelity(),
                                    giftPayment,
                                    prepagataPayment,
                                    iPayment instanceof ITavolo ? ((ITavolo) iPayment).getOrdineWyDelivery() : null, importoRestoTicket,
                                    OperationTavolo.SUBTOTAL,
                                    tsd,
                                    MovTypeConto.INCONTO,
                                    isAcconto ? iPayment.getAcconto() : null,
                                    isAcconto && iPayment.accontoInConsegna() ? VenTypeAcconto.CLOSED : (isAcconto ? VenTypeAcconto.FORCE : (iPayment.getAcconto() == null ? VenTypeAcconto.NOTHING : VenTypeAcconto.CLOSED)));

                            // Fiscal printers print the receipt. Thermal printers get a fixed
                            // matricola and "SC" before the 80 mm print. Any other model closes
                            // without printing.
                            if (modelloFiscale.isConfigured()) {
                                switch (modelloFiscale.getModelloBase()) {
                                    //Modelli Fiscali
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

                                        lauchScontrino(objectToPrint);
                                        break;

                                    //Modelli Stampanti non Fiscali....

                                    case TERMICA600:
                                    case TERMICAAXON:
                                    case TERMICA_TAO:
                                    case TERMICA_DCR:
                                        v.setMatricola("8AMTNXXXXXX");
                                        v.setTipoMovimento("SC");
                                        launchStampaContantiDemoScontrino80mm(objectToPrint);
                                        break;

                                    default:
                                        closeOperationPagamentiMisti(objectToPrint);
                                        break;
                                }
                            } else {
                                if (iPayment.useDisplayECR()) {
                                    DisplayController.getInstance().writeOnQueues(
                                            AbstractPrinter.writeTotaleAndResto(modelloFiscale, thisTotale, resto));
                                }
                                if (configuration.isDisplayEsterno()) {
                                    new WriteOnAxonExternalDisplayWorker(mContext, AbstractPrinter.writeTotaleAndResto(null, thisTotale, resto)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                                if (modelloFiscale.isConfigured() && objectToPrint.getElectronicPaymentsPaid() != null && !objectToPrint.getElectronicPaymentsPaid().isEmpty()) {
                                    new StampaRicevutaPosWorker(mContext, configuration, objectToPrint.getElectronicPaymentsPaid(), cassiere).execute();
                                }
                                closeOperationPagamentiMisti(objectToPrint);
                            }
                        }
                    }
                }
            } else {
                p_pt2.setText("Differenza");
                pt2.setText(Utils.decimalFormat(Precision.round(thisTotale, 2, 4)));
            }
        }
    }
}
