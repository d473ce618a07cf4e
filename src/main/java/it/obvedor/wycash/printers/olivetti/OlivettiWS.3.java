package it.obvedor.wycash.printers.olivetti;
import com.google.common.util.concurrent.AtomicDouble;
import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.olivetti.OlivettiCommand;
import it.brasabex.library.printerlibrary.olivetti.OlivettiWebServiceProtocol;
import it.brasabex.library.printerlibrary.olivetti.models.Discount;
import it.brasabex.library.printerlibrary.olivetti.models.DocumentInfo;
import it.brasabex.library.printerlibrary.olivetti.models.OlivettiWSResponse;
import it.brasabex.library.printerlibrary.olivetti.models.Payment;
import it.brasabex.library.printerlibrary.olivetti.models.RefundFiscalDocument;
import it.brasabex.library.printerlibrary.olivetti.models.Sale;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.models.AliquotaIva;
import it.obvedor.wycash.models.ItemStoricoPayedCard;
import it.obvedor.wycash.models.ManualRefund;
import it.obvedor.wycash.models.cards.PayedCardBasic;
import it.obvedor.wycash.models.monitor.TextMonitorFiscale;
import it.obvedor.wycash.models.stampa.ItemResponseFiscal;
import it.obvedor.wycash.models.stampa.ItemStampaFiscale;
import it.obvedor.wycash.models.stats.RF_ItemCategorie;
import it.obvedor.wycash.models.vendita.VenbanPayments;
import it.obvedor.wycash.models.vendita.VenbanRow;
import it.obvedor.wycash.printers.AbstractPrinter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class OlivettiWS extends AbstractPrinter {

    private final WritePrinterParams myDoubleHeightCenter;

    @Override
    public synchronized ItemResponseFiscal stampaScontrinoFiscale(ItemStampaFiscale item, boolean isComandaTemp) {
        try {
            ItemResponseFiscal itemResponseFiscal = new ItemResponseFiscal(false, 0, 0, new OlivettiWSResponse(1000, "", ""));
            OlivettiWebServiceProtocol oliv = getWebProtocol();
            // A non-null status is only recorded; printing goes ahead. It is replaced by the print
            // response when the receipt is sent.
            OlivettiWSResponse checkStatusResponse = checkDeviceStatus(oliv);
            if (checkStatusResponse != null)
                itemResponseFiscal.setResponseData(checkStatusResponse);

            double dacredito = item.getCredito();
            // An invoice credit, when positive, replaces the plain credit for the payment split.
            if (item.getCreditoFattura() > 0)
                dacredito = item.getCreditoFattura();

            OlivettiCommand fiscaleScontrino = new OlivettiCommand(numChar);
            HashMap<Long, ArrayList<VenbanRow>> mapReso = new HashMap<>();

            AtomicDouble totalReso = new AtomicDouble();
            //Controllo se ci sono elementi essendo in reso

            boolean hasManualRefund = checkAndCreateResoArray(totalReso, item.getVenbanRows().toValueList(), mapReso);
            itemResponseFiscal.setPagatoResoMerce(totalReso.get());
            String serialNumber = oliv.getSerialNumber();
            item.getVenban().setMatricola(serialNumber);
            DocumentInfo documentInfo = oliv.getDocumentInfo();
            if (documentInfo != null) {
                item.getVenban().setzClosure(documentInfo.getCurrentZNumber());
                // The printer reports the last document, so the number stored for this sale is the
                // next one. It is set before printing and is left as it is if printing fails.
                item.getVenban().setNumero(documentInfo.getCurrentDocumentNumber() + 1);//Next fiscal document number
            }

            if (!hasManualRefund) {

                if (!item.getEmailPerScDigitale().isEmpty()) {
                    // The digital ticket is opened before anything is queued, so a failure returns
                    // with nothing printed.
                    OlivettiWSResponse queryResponse = oliv.openDigitalTicket();
                    if (!queryResponse.isSuccess()) {
                        return new ItemResponseFiscal(false, 0, 0, queryResponse);
                    }
                }

                if (item.containsPaymentContanti())
                    fiscaleScontrino.openDrawerCommand();//Cassetto

                //Apro Stampa Fiscale
                fiscaleScontrino.startFiscalPrint(1);

                double SERVIZIO = 0;
                double BENE = 0;
                double BUONI = 0;
                //Costruisco il Fiscale

                boolean addInfoByCarte = false;
                if (item.getVoceGenerica() == null) {
                    for (VenbanRow row : item.getVenbanRows().toValueList()) {

                        if (row.isNotReso()) {
                            row.setMatricolaReso(serialNumber);
                            if (documentInfo != null) {
                                row.setzClosureReso(documentInfo.getCurrentZNumber());
                            }

                            // Zero-price rows only print when configured or for type ME, and then
                            // only as padded non-fiscal text.
                            if (configuration.isPrintFiscalZero() || row.getPrezzo() != 0 || row.getTipo().equalsIgnoreCase("ME")) {
                                if (row.getPrezzo() == 0)
                                    fiscaleScontrino.printNonFiscalLine(String.format("%-36s", row.getDescrizioneProdottoEcr(36)), NO_PARAMS);   // Non fiscal
                                else {

                                    // Variant rows never become sales; at most they print as
                                    // indented non-fiscal text.
                                    if (row.getTipo().equalsIgnoreCase("V")) {
                                        if (configuration.isStampaVariantiFiscale())
                                            fiscaleScontrino.printNonFiscalLine(String.format("%-3s%-33s", "", row.getDescrizioneProdottoEcr(33)), NO_PARAMS);   // Non fiscal
                                    }
                                    else {
                                        if (row.getPrezzo() > 0) {
                                            // Products excluded from the receipt are skipped
                                            // entirely, including their discount line.
                                            if (!dbHandler.getEscludiScontrinoByProductId(row.getIdProdotto())) {
                                                String descrizioneNoDigit = row.getDescrizioneProdottoEcr();
                                                String descrizioneNoDigit2 = "";
                                                AliquotaIva tmp = dbHandler.getAliquotaIvaById(row.getIdIva());
                                                int mClassificazione = tmp.getClassificazione();
                                                // Goods and service totals leave out MG, SC, SGF and
                                                // SPP rows. These totals bound the credit payment
                                                // split.
                                                if (mClassificazione == AliquotaIva.CLASSIFICAZIONE.SERVIZIO.ordinal()) {
                                                    if (!row.getTipo().equalsIgnoreCase("MG") && !row.getTipo().equalsIgnoreCase("SC") && !row.getTipo().equalsIgnoreCase("SGF") && !row.getTipo().equalsIgnoreCase("SPP"))
                                                        SERVIZIO += row.getTotale();
                                                }
                                                if (mClassificazione == AliquotaIva.CLASSIFICAZIONE.BENE.ordinal()) {
                                                    if (!row.getTipo().equalsIgnoreCase("MG") && !row.getTipo().equalsIgnoreCase("SC") && !row.getTipo().equalsIgnoreCase("SGF") && !row.getTipo().equalsIgnoreCase("SPP"))
                                                        BENE += row.getTotale();
                                                }
                                                if (!row.getTipo().equalsIgnoreCase("MG")) {
                                                    // The description is cut into 36-character chunks.
                                                    // Example: 50 characters give 36 plus 14. Only the
                                                    // second chunk is kept for the second line, and
                                                    // anything after it is dropped.
                                                    String descrSpl[] = row.getDescrizioneProdottoEcr().split("(?<=\\G.{36})");
                                                    descrizioneNoDigit = descrSpl[0];
                                                    if (descrSpl.length > 1)
                                                        if (!descrSpl[1].isEmpty())
                                                            descrizioneNoDigit2 = Utils.substring(descrSpl[1], 20);

                                                    // On service-fiscal models, descriptions of 21 to 30
                                                    // characters go whole with "." as second line.
                                                    // Longer ones are cut at 30 instead of 36.
                                                    if (modello.isServiceFiscale()) {
                                                        if (row.getDescrizioneProdottoEcr().length() > 20 && row.getDescrizioneProdottoEcr().length() <= 30) {
                                                            descrizioneNoDigit = row.getDescrizioneProdottoEcr();
                                                            descrizioneNoDigit2 = ".";
                                                        } else if (row.getDescrizioneProdottoEcr().length() > 30) {
                                                            descrSpl = row.getDescrizioneProdottoEcr().split("(?<=\\G.{30})");
                                                            descrizioneNoDigit = descrSpl[0];
                                                            descrizioneNoDigit2 = ".";
                                                            if (descrSpl.length > 1)
                                                                if (!descrSpl[1].isEmpty())
                                                                    descrizioneNoDigit2 = Utils.substring(descrSpl[1], 20);
                                                        }
                                                    }

                                                    fiscaleScontrino.createSaleCommand(
                                                            new Sale(
                                                                    row.getPriceOliw(),
                                                                    tmp.getReparto(),
                                                                    row.getQty(),
                                                                    descrizioneNoDigit,
                                                                    descrizioneNoDigit2,
                                                                    Precision.round(row.getPrezzo(), 2, BigDecimal.ROUND_HALF_UP),
                                                                    Precision.round(row.getPrezzoScontato(), 2, BigDecimal.ROUND_HALF_UP),
                                                                    row.getSconto()
                                                            )
                                                    );
                                                } else
                                                    fiscaleScontrino.createIncreaseCommand(new Discount(row.getDescrizioneProdottoEcr(), row.getTotale(), row.getSconto() == 100 ? 3 : 0));
                                                if (row.getSconto() != 0) {
                                                    // The label shows at most 5 characters of the
                                                    // discount value. Flag 3 marks a 100 % discount.
                                                    if (row.getPrezzo() > 0)
                                                        fiscaleScontrino.createDiscountCommand(new Discount("SCONTO " + Utils.substring(String.valueOf(row.getSconto()), 5) + " %", row.getDiscountOliw(), row.getSconto() == 100 ? 3 : 0));
                                                }

                                            }
                                        } else {
                                            // Reusable PP/GF cards are summed into BUONI and paid
                                            // later as payment code 55. Single-use ones are
                                            // applied as a discount with flag 1 and set
                                            // addInfoByCarte. Other negative rows apply a
                                            // subtotal, then a rounded discount.
                                            if (row.getPrezzo() < 0) {
                                                if (row.getTipo().equalsIgnoreCase("PP") || row.getTipo().equalsIgnoreCase("GF")) {
                                                    if (row.isCardMonoUso()) {
                                                        addInfoByCarte = true;
                                                        fiscaleScontrino.createDiscountCommand(new Discount(row.getDescrizioneProdottoEcr(), Math.abs(row.getTotale()), 1));
                                                    } else
                                                        BUONI += Math.abs(row.getTotale());
                                                } else {
                                                    if (row.getTipo().equalsIgnoreCase("SPP") || row.getTipo().equalsIgnoreCase("SGF")) {
                                                        addInfoByCarte = true;
                                                    }
                                                    fiscaleScontrino.createSubtotalCommand(2);//Subtotal
                                                    fiscaleScontrino.createDiscountCommand(new Discount(row.getDescrizioneProdottoEcr(), Precision.round(Math.abs(row.getTotale()), 2, BigDecimal.ROUND_HALF_UP), row.getSconto() == 100 ? 3 : 0));
                                                }
                                            }
                                        }
                                    }

                                }
                            }
                        }

                    }
                } else {
                    //Genericamente formatto quest voce
                    for (VenbanRow row : item.getVenbanRows().toValueList()) {
                        if (!row.isCardMonoUso()) {
                            if (row.getTipo().equalsIgnoreCase("PP") || row.getTipo().equalsIgnoreCase("GF"))
                                BUONI += Math.abs(row.getTotale());
                        }
                    }

                    // Reusable voucher rows were already taken off the sale total, so they are
                    // added back to print the full value. Example: total 18.00 plus BUONI 2.00
                    // gives 20.00.
                    double totaleStampa = Precision.round(item.getVenban().getTotale() + BUONI, 2, BigDecimal.ROUND_HALF_UP);
                    if (item.getVoceGenerica().getQta() == 1) {
                        fiscaleScontrino.createSaleCommand(
                                new Sale(
                                        totaleStampa,
                                        item.getVoceGenerica().getAliquotaIva().getReparto(),
                                        item.getVoceGenerica().getQta(),
                                        item.getVoceGenerica().getVoceGenerica(),
                                        "",
                                        totaleStampa,
                                        totaleStampa,
                                        0
                                )
                        );
                    } else {
                        // With a quantity above one the total is spread as a rounded unit price.
                        // Delta is that unit price times the quantity minus the sale total.
                        // Example: 10.00 over 3 gives 3.33, 3 × 3.33 = 9.99, delta −0.01. If delta
                        // is not zero, one sale line is sent with quantity minus one at unit price
                        // minus delta, 3.34.
                        double prezzoUnitario = Precision.round(totaleStampa / item.getVoceGenerica().getQta(), 2, BigDecimal.ROUND_HALF_UP);
                        double delta = Utils.substract(item.getVoceGenerica().getQta() * prezzoUnitario, item.getVenban().getTotale());
                        if (delta == 0) {
                            fiscaleScontrino.createSaleCommand(
                                    new Sale(
                                            totaleStampa,
                                            item.getVoceGenerica().getAliquotaIva().getReparto(),
                                            item.getVoceGenerica().getQta(),
                                            item.getVoceGenerica().getVoceGenerica(),
                                            "",
                                            prezzoUnitario,
                                            prezzoUnitario,
                                            0
                                    )
                            );
                        } else {
                            fiscaleScontrino.createSaleCommand(
                                    new Sale(
                                            totaleStampa,
                                            item.getVoceGenerica().getAliquotaIva().getReparto(),
                                            item.getVoceGenerica().getQta() - 1,
                                            item.getVoceGenerica().getVoceGenerica(),
                                            "",
                                            Utils.substract(prezzoUnitario, delta),
                                            Utils.substract(prezzoUnitario, delta),
                                            0
                                    )
                            );
                        }
                    }


                }

                // The sign of BUONI gates both the voucher offset and the code 55 payment.
                int sign = BUONI > 0 ? 1 : BUONI == 0 ? 0 : -1;
                // Quota di BENE e di BUONI che resta dopo aver scalato i buoni dai beni
                double beneResiduo = BENE;
                double buoniResiduo = BUONI;
                // Vouchers are taken off goods first, and any rest comes off services, floored at
                // zero. Example: BENE 10, BUONI 15 gives beneResiduo 0 and buoniResiduo 5;
                // SERVIZIO 8 then becomes 3. The residues decide how credit is split below.
                if (sign > 0 && BENE > 0) {
                    beneResiduo = BENE - BUONI;
                    if (beneResiduo >= 0)
                        buoniResiduo = 0;
                    else {
                        buoniResiduo = BUONI - BENE;
                        beneResiduo = 0;
                    }
                }

                if (buoniResiduo > 0 && SERVIZIO > 0) {
                    SERVIZIO -= buoniResiduo;
                    if (!(SERVIZIO >= 0))

                        SERVIZIO = 0;
                }


                // A merchandise refund forces payment type 11 on the sale before the totals are
                // read.
                if (itemResponseFiscal.getPagatoResoMerce() > 0) {
                    item.getVenban().setTipoPagamento(11);
                }

                // The excluded amount is taken off the first payment that exceeds it, in this
                // order: vouchers, cards, credit, cheques, custom payments, cash.
                // payExludedScontrino makes sure it is taken off only once.
                double escluso = dbHandler.getTotaleEsclusoFiscale(item.getVenban());

                if (!item.getCodiceAggiuntivo().trim().isEmpty()) {
                    // An 8-character code after trimming is sent as a lottery code; any other
                    // length is sent as a fiscal code.
                    if (item.getCodiceAggiuntivo().trim().length() == 8)
                        fiscaleScontrino.createLotteryCommand(item.getCodiceAggiuntivo().toUpperCase(Locale.getDefault()));
                    else
                        fiscaleScontrino.createFiscalCodeCommand(item.getCodiceAggiuntivo().toUpperCase(Locale.getDefault()));
                }

                boolean payExludedScontrino = false;

                if (sign > 0) {
                    if (BUONI > escluso && escluso != 0 && !payExludedScontrino) {
                        fiscaleScontrino.createPaymentCommand(new Payment(Precision.round(Utils.substract(BUONI, escluso), 2, BigDecimal.ROUND_HALF_UP), 55));
                        payExludedScontrino = true;
                    } else
                        fiscaleScontrino.createPaymentCommand(new Payment(Precision.round(BUONI, 2, BigDecimal.ROUND_HALF_UP), 55));
                    // Any real payment clears addInfoByCarte, so the zero payment further down is
                    // only forced when no payment of these kinds was sent.
                    addInfoByCarte = false;
                }


                if (item.getCarte() != 0) {
                    if (item.getCarte() > escluso && escluso != 0 && !payExludedScontrino) {
                        fiscaleScontrino.createPaymentCommand(new Payment(Precision.round(Utils.substract(item.getCarte(), escluso), 2, BigDecimal.ROUND_HALF_UP), 4));
                        payExludedScontrino = true;
                    } else

                        fiscaleScontrino.createPaymentCommand(new Payment(item.getCarte(), 4));
                    addInfoByCarte = false;
                }

                sign = dacredito > 0 ? 1 : dacredito == 0 ? 0 : -1;
                if (sign != 0) {
                    if (dacredito > escluso && escluso != 0 && !payExludedScontrino) {
                        // With Xml70 a credit is paid with code 53 when an invoice follows.
                        // Otherwise it is split as code 5 payments, first up to the remaining
                        // goods, then up to services.
                        if (configuration.isXml70()) {
                            if (item.getVenban().isSegueFattura())
                                fiscaleScontrino.createPaymentCommand(new Payment(Precision.round(Utils.substract(dacredito, escluso), 2, BigDecimal.ROUND_HALF_UP), 53));
                            else {
                                if (beneResiduo > 0) {
                                    if (beneResiduo > dacredito) {
                                        fiscaleScontrino.createPaymentCommand(new Payment(Precision.round(Utils.substract(dacredito, escluso), 2, BigDecimal.ROUND_HALF_UP), 5));
                                        dacredito = 0;
                                    } else {
                                        fiscaleScontrino.createPaymentCommand(new Payment(Precision.round(Utils.substract(beneResiduo, escluso), 2, BigDecimal.ROUND_HALF_UP), 5));
                                        dacredito -= beneResiduo;
                                    }
                                }
                                if (SERVIZIO > 0 && dacredito > 0) {
                                    if (SERVIZIO > dacredito) {
                                        fiscaleScontrino.createPaymentCommand(new Payment(Precision.round(Utils.substract(dacredito, escluso), 2, BigDecimal.ROUND_HALF_UP), 5));
                                        // The item's credit is overwritten with what remains after
                                        // the split, and callers read it afterwards.
                                        item.setCredito(0);
                                    } else {
                                        fiscaleScontrino.createPaymentCommand(new Payment(Precision.round(Utils.substract(SERVIZIO, escluso), 2, BigDecimal.ROUND_HALF_UP), 5));
                                        item.setCredito(Utils.substract(item.getCredito(), SERVIZIO));
                                    }
                                }
                            }
                        } else
                            fiscaleScontrino.createPaymentCommand(new Payment(Precision.round(Utils.substract(dacredito, escluso), 2, BigDecimal.ROUND_HALF_UP), 5));
                        payExludedScontrino = true;
                    } else {
                        if (item.getVenban().isSegueFattura())
                            fiscaleScontrino.createPaymentCommand(new Payment(Precision.round(Utils.substract(dacredito, escluso), 2, BigDecimal.ROUND_HALF_UP), 53));
                        else {
                            if (beneResiduo > 0) {
                                if (beneResiduo > dacredito) {
                                    fiscaleScontrino.createPaymentCommand(new Payment(Precision.round(dacredito, 2, BigDecimal.ROUND_HALF_UP), 5));
                                    item.setCredito(0);
                                } else {
                                    fiscaleScontrino.createPaymentCommand(new Payment(Precision.round(beneResiduo, 2, BigDecimal.ROUND_HALF_UP), 5));
                                    item.setCredito(Utils.substract(item.getCredito(), beneResiduo));
                                }
                            }
                            // This gate uses the sign of the credit, not its remaining amount
                            // after the goods share.
                            if (SERVIZIO > 0 && sign > 0) {
                                if (SERVIZIO > dacredito) {
                                    fiscaleScontrino.createPaymentCommand(new Payment(Precision.round(dacredito, 2, BigDecimal.ROUND_HALF_UP), 5));
                                    item.setCredito(0);
                                } else {
                                    fiscaleScontrino.createPaymentCommand(new Payment(Precision.round(SERVIZIO, 2, BigDecimal.ROUND_HALF_UP), 5));
                                    item.setCredito(Utils.substract(item.getCredito(), SERVIZIO));
                                }
                            }

                        }


                    }
                    addInfoByCarte = false;
                }

                if (item.getAssegni() != 0) {
                    if (item.getAssegni() > escluso && escluso != 0 && !payExludedScontrino) {
                        fiscaleScontrino.createPaymentCommand(new Payment(Precision.round(Utils.substract(item.getAssegni(), escluso), 2, BigDecimal.ROUND_HALF_UP), 2));
                        payExludedScontrino = true;
                    } else
                        fiscaleScontrino.createPaymentCommand(new Payment(item.getAssegni(), 2));
                    addInfoByCarte = false;
                }

                for (VenbanPayments payment : item.getVenban().getCustomPayments()) {
                    if (payment.getTotale() > escluso && escluso != 0 && !payExludedScontrino) {
                        // Custom payments of type 3 always use code 6; the others use their own
                        // ECR code.
                        if (payment.getTipo() != 3)
                            fiscaleScontrino.createPaymentCommand(new Payment(Precision.round(Utils.substract(payment.getTotale(), escluso), 2, BigDecimal.ROUND_HALF_UP), payment.getCodiceEcr()));
                        else
                            fiscaleScontrino.createPaymentCommand(new Payment(Precision.round(Utils.substract(payment.getTotale(), escluso), 2, BigDecimal.ROUND_HALF_UP), 6));
                        payExludedScontrino = true;
                    } else if (payment.getTipo() != 3)
                        fiscaleScontrino.createPaymentCommand(new Payment(Precision.round(payment.getTotale(), 2, BigDecimal.ROUND_HALF_UP), payment.getCodiceEcr()));
                    else
                        fiscaleScontrino.createPaymentCommand(new Payment(Precision.round(payment.getTotale(), 2, BigDecimal.ROUND_HALF_UP), 6));
                    addInfoByCarte = false;
                }

                // The merchandise refund amount is paid as code 1 before any cash.
                if (itemResponseFiscal.getPagatoResoMerce() > 0)
                    fiscaleScontrino.createPaymentCommand(new Payment(Precision.round(itemResponseFiscal.getPagatoResoMerce(), 2, BigDecimal.ROUND_HALF_UP), 1));

                if (item.getContanti() != 0) {
                    // With rounding enabled on a cash-only sale, the change value is added to the
                    // cash sent to the printer. This changes item.getContanti() for everything
                    // after it.
                    if (item.getVenban().getTipoPagamento() == 1 && configuration.isArrotondamentoDL())
                        item.setContanti(item.getContanti() + item.getRestoValue());

                    if (item.getContanti() > escluso && escluso != 0 && !payExludedScontrino) {
                        fiscaleScontrino.createPaymentCommand(new Payment(Precision.round(Utils.substract(item.getContanti(), escluso), 2, BigDecimal.ROUND_HALF_UP), 1));
                        payExludedScontrino = true;
                    } else
                        fiscaleScontrino.createPaymentCommand(new Payment(Precision.round(item.getContanti(), 2, BigDecimal.ROUND_HALF_UP), 1));
                } else {

                    // Without cash, a zero cash payment is still needed to close a receipt whose
                    // total is zero. That covers gift or prepaid cards without Xml70, a zero
                    // total, or a zero sale total with card discounts and no payment. A pending
                    // merchandise refund suppresses it in the last case.
                    if (item.getGiftPayment() != null && !item.getGiftPayment().isEmpty() && item.getThisTotale() == 0 && !configuration.isXml70()) {
                        fiscaleScontrino.createPaymentCommand(new Payment(Precision.round(0, 2, BigDecimal.ROUND_HALF_UP), 1));
                    } else if (item.getPrepagataPayment() != null && !item.getPrepagataPayment().isEmpty() && item.getThisTotale() == 0 && !configuration.isXml70()) {
                        fiscaleScontrino.createPaymentCommand(new Payment(Precision.round(0, 2, BigDecimal.ROUND_HALF_UP), 1));
                    } else if (item.getThisTotale() == 0 || (item.getVenban().getTotale() == 0 && addInfoByCarte)) {
                        if (itemResponseFiscal.getPagatoResoMerce() == 0)
                            fiscaleScontrino.createPaymentCommand(new Payment(Precision.round(0, 2, BigDecimal.ROUND_HALF_UP), 1));
                    }
                }

                fiscaleScontrino.addCommands(printNonFiscalInScontrino(item, BUONI));

                //Chiudo Stampa Fiscale
                OlivettiWSResponse body = oliv.stampa(fiscaleScontrino.finishFiscalPrint().getCommandAndReset());

                // Paper end still counts as printed, because the printer has already accepted the
                // document.
                itemResponseFiscal.setFirstRowPrinted(body.isPaperEnd() || body.isSuccess());

                if (body.isSuccess() || body.isPaperEnd()) {

                    if (!item.getEmailPerScDigitale().isEmpty()) {
                        oliv.statusDigitalTicket();
                    }

                    body.setNumeroOperazione(item.getVenban().getNumero());
                    itemResponseFiscal.setNumOperazione(item.getVenban().getNumero());
                }
                itemResponseFiscal.setResponseData(body);
            }


            if ((itemResponseFiscal.getPagatoResoMerce() > 0 && !mapReso.isEmpty()) && !isComandaTemp) {

                for (Map.Entry<Long, ArrayList<VenbanRow>> entry : mapReso.entrySet()) {
                    // Scontrino starts at 0, so the first row of every group opens a refund
                    // document. Once it holds the key, later rows skip the header. A key of 0
                    // reopens it on every row.
                    int i = 1;
                    long scontrino = 0;
                    for (VenbanRow row : entry.getValue()) {
                        if (scontrino != entry.getKey() || entry.getKey() == 0) {
                            // Refund type 1 carries the row's serial number. It is used for
                            // commercial documents, 11-character serials, or whenever Xml70 is
                            // off. Other rows get type 5, 6 or 7 with an empty serial.
                            if (row.getMatricolaReso().equalsIgnoreCase(ManualRefund.TIPO_RESO.DOCUMENTO_COMMERCIALE.toString()) || row.getMatricolaReso().trim().length() == 11 || !configuration.isXml70())
                                fiscaleScontrino.createRefundFiscalDocumentCommand(new RefundFiscalDocument(
                                        1,
                                        StringUtils.leftPad(String.valueOf(row.getzClosureReso()), 4, "0") + StringUtils.leftPad(String.valueOf(row.getNumeroReso()), 4, "0"),
                                        DateController.SF20Date(row.getDateReso()),
                                        row.getMatricolaReso())
                                );
                            else {
                                if (row.getMatricolaReso().equalsIgnoreCase(ManualRefund.TIPO_RESO.POS.toString()))
                                    fiscaleScontrino.createRefundFiscalDocumentCommand(new RefundFiscalDocument(
                                            5,
                                            StringUtils.leftPad(String.valueOf(row.getzClosureReso()), 4, "0") + StringUtils.leftPad(String.valueOf(row.getNumeroReso()), 4, "0"),
                                            DateController.SF20Date(row.getDateReso()),
                                            "")
                                    );
                                if (row.getMatricolaReso().equalsIgnoreCase(ManualRefund.TIPO_RESO.VUOTI.toString()))
                                    fiscaleScontrino.createRefundFiscalDocumentCommand(new RefundFiscalDocument(
                                            6,
                                            StringUtils.leftPad(String.valueOf(row.getzClosureReso()), 4, "0") + StringUtils.leftPad(String.valueOf(row.getNumeroReso()), 4, "0"),
                                            DateController.SF20Date(row.getDateReso()),
                                            "")
                                    );
                                // Type 7 is also used when the command builder's text is empty, so
                                // a reference is still queued for unmatched serials.
                                if (row.getMatricolaReso().equalsIgnoreCase(ManualRefund.TIPO_RESO.ND.toString()) || fiscaleScontrino.toString().isEmpty())
                                    fiscaleScontrino.createRefundFiscalDocumentCommand(new RefundFiscalDocument(
                                            7,
                                            StringUtils.leftPad(String.valueOf(row.getzClosureReso()), 4, "0") + StringUtils.leftPad(String.valueOf(row.getNumeroReso()), 4, "0"),
                                            DateController.SF20Date(row.getDateReso()),
                                            "")
                                    );
                            }
                            // The refund reference must be queued before the fiscal print is
                            // opened.
                            fiscaleScontrino.startFiscalPrint(2);//o spendo o reso -> fiscale costruito con solo il reso
                        }

                        AliquotaIva tmp = dbHandler.getAliquotaIvaById(row.getIdIva());
                        // Refunded items always go as quantity 1 at the absolute row total.
                        fiscaleScontrino.createRefundFiscalItemCommand(new Sale(Math.abs(row.getTotale()), tmp.getReparto(), 1, row.getDescrizioneProdottoEcr(), "", 0, 0, 0));

                        scontrino = entry.getKey();

                        // Scontrino was just set to the key, so this closes the document only on
                        // the last row of the group. The payment is the whole pagatoResoMerce, not
                        // the group's share.
                        if (scontrino != entry.getKey() || (scontrino == entry.getKey() && i == entry.getValue().size())) {
                            //Totali
                            //Chiudo Stampa Fiscale
                            fiscaleScontrino.createPaymentCommand(new Payment(Precision.round(itemResponseFiscal.getPagatoResoMerce(), 2, BigDecimal.ROUND_HALF_UP), 1));
                            oliv.stampa(fiscaleScontrino.finishFiscalPrint().getCommandAndReset());

                        }
                        // Each row is marked refunded as it is queued. The printer response for
                        // these documents is not checked.
                        dbHandler.setRefundVenbanRows(row);
                        i++;
                    }
                }

            }
            if (item.getOrdineWydelivery() != null)
                WycashController.UpdateInConsegnaOrdineWydelivery(mContext, item.getCassiere(), item.getOrdineWydelivery().getId());

            if (configuration.getStampaResocontoCategorie() && !isComandaTemp) {
                fiscaleScontrino.startNonFiscalPrint().printNewLine();

                ArrayList<RF_ItemCategorie> stats_categorie = dbHandler.getRescontoVenbanCategoria(item.getVenban().getId());
                int numCharStats = (lineTextPrinterProcol(modello)) ? 19 : 12;
                String padStats = (lineTextPrinterProcol(modello)) ? "%-19s%10s%7s" : "%-12s%10s%7s";

                fiscaleScontrino.printNonFiscalLine("STAMPA RESOCONTO CATEGORIE", myDoubleHeightCenter);
                fiscaleScontrino.printNewLine();
                fiscaleScontrino.printNonFiscalLine(String.format(padStats, "Categoria", "TOTAL", "%"), NO_PARAMS);
                fiscaleScontrino.printNewLine();
                // Gift and prepaid card payments are added back so the category percentages refer
                // to the full amount.
                double totale = item.getVenban().getTotale() + item.getTotaleGiftPayment() + item.getTotalePrepagatePayment();
                double totaleCat = 0;
                for (RF_ItemCategorie stat : stats_categorie) {
                    totaleCat += stat.getTotale();
                    // A zero total would divide by zero, so 1 is shown instead. Example: 25 out of
                    // 100 gives 25.
                    double percentuale = (totale == 0) ? 1 : (stat.getTotale() * 100) / totale;
                    fiscaleScontrino.printNonFiscalLine(String.format(padStats, stat.getDescrizione(numCharStats), Utils.decimalFormat(stat.getTotale()), Utils.decimalFormat(percentuale)), NO_PARAMS);
                }
                fiscaleScontrino.printNewLine();
                fiscaleScontrino.printNonFiscalLine(strFormatRow2(14, "TOTALE", Utils.decimalFormat(Precision.round(totaleCat, 2, BigDecimal.ROUND_HALF_UP))), NO_PARAMS);
                fiscaleScontrino.printNewLine();

                oliv.stampa(fiscaleScontrino.finishNonFiscalPrint().getCommandAndReset());

            }

            if (item.getElectronicPaymentsPaid() != null && !item.getElectronicPaymentsPaid().isEmpty()) {
                stampaRicevutaPos(item.getElectronicPaymentsPaid(), false);
            }
            if (item.getImportoTicketResto() > 0) {
                stampaRestoTicket(item.getImportoTicketResto(), itemResponseFiscal.getNumOperazione());
            }

            // The tallon is printed only for counter sales with table id 0 that are not take-away
            // or delivery. Tallon handling must be enabled, a tallon movement must exist, and
            // there must be no delivery order.
            if (!isComandaTemp && item.getTavolo().getId() == 0 && !item.getTavolo().isTipoAspDom() && configuration.isGestioneTallon() && dbHandler.checkExistsMovimentoWithTallon(item.getTavolo()) && item.getOrdineWydelivery() == null) {

                stampaTallonScontrino(item.getTavolo(), configuration);
            }

            if (item.getGiftPayment() != null && !item.getGiftPayment().isEmpty()) {
                //Segno l'operazione in storico pagamento gift card
                dbHandler.insertVenbanOperazionePayedCard(item.getGiftPayment(), item.getVenban().getId());

                //Stampo i tallon cartecredito
                for (PayedCardBasic payedCardBasic : item.getGiftPayment()) {
                    if (payedCardBasic.getProfilo().isRiepilogoScontrino()) {
                        payedCardBasic.updateSaldo(dbHandler.getGiftOperazioni(payedCardBasic.getId()));
                        stampaTallonsPayedCard(payedCardBasic, ItemStoricoPayedCard.TypeOperazione.PAGAMENTO, item.getCassiere());
                    }
                }

                // The list is cleared after it is recorded and the tallons are printed, so a
                // repeated call does not record the payments twice.
                item.getGiftPayment().clear();
            }

            if (item.getPrepagataPayment() != null && !item.getPrepagataPayment().isEmpty()) {
                dbHandler.insertVenbanOperazionePayedCard(item.getPrepagataPayment(), item.getVenban().getId());

                for (PayedCardBasic payedCardBasic : item.getPrepagataPayment()) {
                    if (payedCardBasic.getProfilo().isRiepilogoScontrino()) {
                        payedCardBasic.updateSaldo(dbHandler.getGiftOperazioni(payedCardBasic.getId()));
                        stampaTallonsPayedCard(payedCardBasic, ItemStoricoPayedCard.TypeOperazione.PAGAMENTO, item.getCassiere());
                    }
                }

                item.getPrepagataPayment().clear();
            }


            if (configuration.isGestioneDisplay() > 0) {
                TextMonitorFiscale textMonitorFiscale = writeTotaleAndResto(modello, item.getVenban().getTotale(), item.getRestoToShow());
                // Two-line displays show both lines; otherwise the second line is shown, or the
                // first one if the second is empty.
                if (lineTextPrinterProcol(modello)) {
                    OlivettiCommand command = new OlivettiCommand(numChar);
                    oliv.stampa(command.displayText(textMonitorFiscale.getLineOne(), textMonitorFiscale.getLineTwo()).getCommandAndReset());
                } else
                    oliv.stampa(new OlivettiCommand(numChar).displayText(textMonitorFiscale.getLineTwo().isEmpty() ? textMonitorFiscale.getLineOne() : textMonitorFiscale.getLineTwo(), "").getCommandAndReset());
            }

            return itemResponseFiscal;

        } catch (Exception e) {
            manageConnectionError("SCONTRINO FISCALE", e);
            return new ItemResponseFiscal(false, 0, 0, new OlivettiWSResponse(9998, e.getMessage(), ""));
        }
    }

}
