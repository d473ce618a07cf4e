package it.obvedor.wycash.printers.axon;

import com.google.common.util.concurrent.AtomicDouble;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.controllers.ComandeController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.eletronicpayment.ElectronicPaymentItem;
import it.obvedor.wycash.eletronicpayment.ElectronicPaymentStructure;
import it.obvedor.wycash.models.AliquotaIva;
import it.obvedor.wycash.models.ManualRefund;
import it.obvedor.wycash.models.Nota;
import it.obvedor.wycash.models.cf.Intestazione;
import it.obvedor.wycash.models.stampa.ItemStampaFiscale;
import it.obvedor.wycash.models.vendita.VenbanPayments;
import it.obvedor.wycash.models.vendita.VenbanRow;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.utils.DebugLogger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

/**
 * Builds the fiscal printer command list for a sale as a JSONArray of protocol strings, in send
 * order.
 */
public class AxonPrinter extends AbstractPrinter {
    /**
     * Turns on the q/4, q/5 and q/6 lines around the receipt and around each electronic payment
     * receipt.
     */
    public boolean GESTIONE_ACCODAMENTO;

    public JSONArray traduceFiscalCommand(final ItemStampaFiscale fiscale) {
        JSONArray rootObject = new JSONArray();
        try {
            // When neither condition holds, nothing is built and an empty array is returned.
            if (dbHandler.getNoEscludiFiscale(fiscale.getVenban().getId()) || fiscale.getCardBasic() != null) {
                AtomicDouble valueStorno = new AtomicDouble();
                double valueCont = fiscale.getContanti();
                double valueCarte = fiscale.getCarte();
                // The invoice credit takes priority over the plain credit whenever it is positive.
                double valueBuono = fiscale.getCreditoFattura() > 0 ? fiscale.getCreditoFattura() : fiscale.getCredito();

                rootObject.put("?/");

                HashMap<Long, ArrayList<VenbanRow>> dataReso = new HashMap<>();
                double valueCorrReal = 0;
                double valCorrText = 0;
                ArrayList<Integer> ivaSum = new ArrayList<>();

                List<VenbanRow> rowsIva = fiscale.getVenbanRows().toValueList();
                for (VenbanRow row : rowsIva) {
                    AliquotaIva ivatemp = dbHandler.getAliquotaIvaById(row.getIdIva());
                    // A row whose VAT rate cannot be found counts as goods.
                    int CLASSIFICAZIONE = AliquotaIva.CLASSIFICAZIONE.BENE.ordinal();
                    if (ivatemp != null)
                        CLASSIFICAZIONE = ivatemp.getClassificazione();
                    if (configuration.isXml70()) { // serve solo su fiscale xml
                        // MG, SC, SGF and SPP rows never add to the goods or services totals.
                        if (CLASSIFICAZIONE == AliquotaIva.CLASSIFICAZIONE.SERVIZIO.ordinal() && !row.getTipo().equalsIgnoreCase("MG")&& !row.getTipo().equalsIgnoreCase("SC") && !row.getTipo().equalsIgnoreCase("SGF") && !row.getTipo().equalsIgnoreCase("SPP"))
                            valCorrText += row.getTotale();
                        if (CLASSIFICAZIONE == AliquotaIva.CLASSIFICAZIONE.BENE.ordinal() && !row.getTipo().equalsIgnoreCase("MG")&& !row.getTipo().equalsIgnoreCase("SC")&& !row.getTipo().equalsIgnoreCase("SGF") && !row.getTipo().equalsIgnoreCase("SPP"))
                            valueCorrReal += row.getTotale();
                        // ivatemp is never null here, because SERVIZIO can only come from a loaded
                        // rate. Excluded row types still add their rate to ivaSum.
                        if (CLASSIFICAZIONE == AliquotaIva.CLASSIFICAZIONE.SERVIZIO.ordinal() && !ivaSum.contains(ivatemp.getAliquota())) {
                            ivaSum.add(ivatemp.getAliquota());
                        }
                    }
                }

                // valueStorno and dataReso are filled by this call and read further down. The
                // returned flag decides whether the normal sale section is built.
                boolean checkStorno = checkAndCreateResoArray(valueStorno, fiscale.getVenbanRows().toValueList(), dataReso);

                // Setting this before the cash step means the rest rounding at the cash line
                // cannot apply to a sale that has a refund.
                if (valueStorno.get() > 0)
                    fiscale.getVenban().setTipoPagamento(11);

                // The twenty numbered commands are sent only when service rows carry more than one
                // distinct VAT rate.
                if (ivaSum.size() > 1 && configuration.isXml70()) {
                    for (int i = 1; i <= 20; i++) {
                        rootObject.put("{/" + i + "/");
                    }
                }

                rootObject.put(",/10");
                rootObject.put("a");
                rootObject.put("i/");

                if (!checkStorno) { // ticket non di storno

                    if (GESTIONE_ACCODAMENTO)
                        rootObject.put("q/4/");
                    // Item lines begin only after the optional queue command.
                    rootObject.put("W/");

                    // sconti assorbiti dai pagamenti invece di essere stampati come righe
                    double valueSconti = 0;
                    boolean gruppoPS = false;
                    if (fiscale.getVoceGenerica() == null) {
                        List<VenbanRow> rows = fiscale.getVenbanRows().toValueList();
                        for (VenbanRow row : rows) {
                            // Only non-return rows are printed here. Zero-price rows are kept only
                            // when printing zeros is enabled or the row type is ME.
                            if (row.isNotReso() && (configuration.isPrintFiscalZero() || row.getPrezzo() != 0 || row.getTipo().equalsIgnoreCase("ME"))) { // selezioni solo le normali vendite e disabilitate dgli omaggi
                                if (row.getTipo().equalsIgnoreCase("V")) {
                                    if (configuration.isStampaVariantiFiscale()) {
                                        rootObject.put("7/1/1/" + String.format("%-3s%-39s", "", row.getDescrizioneProdottoEcr(39)) + "/");

                                        if (!lineTextPrinterProcol(modello)) {
                                            rootObject.put("7/1/1/" + String.format("%-3s%-29s", "", row.getDescrizioneProdottoEcr(29)) + "/");
                                        }
                                    }
                                } else if (row.getPrezzo() >= 0) {

                                    // Products excluded from the receipt lose both their sale line
                                    // and their discount line.
                                    if (!dbHandler.getEscludiScontrinoByProductId(row.getIdProdotto())) {
                                        AliquotaIva tempAliquota = dbHandler.getAliquotaIvaById(row.getIdIva());

                                        // MG rows are printed as a discount-style line using their
                                        // total, not as a sale line.
                                        if (!(row.getTipo().equalsIgnoreCase("MG"))) {
                                            if (configuration.isXml70()) {
                                                rootObject.put("3/S/" + saleTextPrinterProtocol(row.getDescrizioneProdottoEcr(), modello) + "//" + row.getQtyFixFiscal() + "/" + row.getRowPrezzoFixFiscal() + "/" + tempAliquota.getReparto() + "/////");
                                            } else {
                                                rootObject.put("3/S/" + saleTextPrinterProtocol(row.getDescrizioneProdottoEcr(), modello) + "//" + row.getQtyFixFiscal() + "/" + row.getRowPrezzoFixFiscal() + "/" + tempAliquota.getReparto() + "//");
                                            }
                                        } else {
                                            rootObject.put("4/" + row.getTotale() + "/" + discoutTextPrinterProtocol(row.getDescrizioneProdottoEcr(), modello) + "//1/1/1/");
                                        }

                                        if (row.getSconto() != 0) {
                                            // Both subtotals are rounded to 2 decimals before
                                            // subtracting. With qty 3, price 1.99 and discounted
                                            // price 1.79, the line sends 5.97 - 5.37 = 0.60.
                                            double subRow = Precision.round(row.getQty() * row.getPrezzo(), 2, 4);
                                            double subRowSconto = Precision.round(row.getQty() * row.getPrezzoScontato(), 2, 4);
                                            double d = Utils.substract(subRow, subRowSconto);

                                            rootObject.put("4/" + d + "/SCONTO " + Utils.substring(String.valueOf(row.getSconto()), 5) + " %//0/0/1/");
                                        }
                                    }

                                } else if (row.getPrezzo() < 0) {
                                    // On XML 7.0, a negative row is not printed. It is added to
                                    // valueSconti, which is later sent as a single 5/8 payment.
                                    // This happens for PP/GF rows, or when the sale is not
                                    // followed by an invoice, has goods or services totals, and
                                    // has a voucher.
                                    if (configuration.isXml70() && ((!fiscale.getVenban().isSegueFattura() && (valCorrText > 0 || valueCorrReal > 0) && valueBuono > 0) || (row.getTipo().equalsIgnoreCase("PP") || row.getTipo().equalsIgnoreCase("GF")))) {
                                        valueSconti += Math.abs(row.getTotale());
                                    } else {
                                        // gruppoPS stays true only if no payment line follows. Any
                                        // payment command clears it, so it can only force the zero
                                        // cash line below.
                                        if (row.getTipo().equalsIgnoreCase("SPP") || row.getTipo().equalsIgnoreCase("SGF"))
                                            gruppoPS = true;
                                        rootObject.put("U/");
                                        rootObject.put("4/" + Precision.round(Math.abs(row.getTotale()), 2, 4) + "/" + discoutTextPrinterProtocol(row.getDescrizioneProdottoEcr(), modello) + "//0/0/1/");
                                    }
                                }
                            }

                        }

                    } else {
                        List<VenbanRow> rows = fiscale.getVenbanRows().toValueList();
                        for (VenbanRow row : rows) {
                            if ((row.getTipo().equalsIgnoreCase("PP") || row.getTipo().equalsIgnoreCase("GF"))) {
                                valueSconti += Math.abs(row.getTotale());
                            }
                        }
                        // The absorbed PP/GF amounts are added back, so the generic item shows the
                        // value before those discounts.
                        double valUnitFor = Precision.round(fiscale.getVenban().getTotale() + valueSconti, 2, 4);
                        if (fiscale.getVoceGenerica().getQta() == 1)
                            rootObject.put("3/S/" + saleTextPrinterProtocol(fiscale.getVoceGenerica().getVoceGenerica(), modello) + "//" + fiscale.getVoceGenerica().getQta() + "/" + valUnitFor + "/" + fiscale.getVoceGenerica().getAliquotaIva().getReparto() + "//");
                        else {
                            // The total is split so the printed lines add up exactly. With total
                            // 10.00, quantity 3 and no PP/GF rows, the unit price is 3.33 and 3 ×
                            // 3.33 = 9.99, so diff1 = -0.01. The result is 2 × 3.33 plus 1 × 3.34.
                            double valUnitTemp1 = Precision.round(valUnitFor / fiscale.getVoceGenerica().getQta(), 2, 4);
                            double valUnitTemp2 = fiscale.getVoceGenerica().getQta() * valUnitTemp1;
                            double diff1 = Utils.substract(valUnitTemp2, fiscale.getVenban().getTotale());
                            if (diff1 == 0)
                                rootObject.put("3/S/" + saleTextPrinterProtocol(fiscale.getVoceGenerica().getVoceGenerica(), modello) + "//" + fiscale.getVoceGenerica().getQta() + "/" + valUnitTemp1 + "/" + fiscale.getVoceGenerica().getAliquotaIva().getReparto() + "//");
                            else {
                                rootObject.put("3/S/" + saleTextPrinterProtocol(fiscale.getVoceGenerica().getVoceGenerica(), modello) + "//" + (fiscale.getVoceGenerica().getQta() - 1) + "/" + valUnitTemp1 + "/" + fiscale.getVoceGenerica().getAliquotaIva().getReparto() + "//");
                                rootObject.put("3/S/" + saleTextPrinterProtocol(fiscale.getVoceGenerica().getVoceGenerica(), modello) + "//1/" + Utils.substract(valUnitTemp1, diff1) + "/" + fiscale.getVoceGenerica().getAliquotaIva().getReparto() + "//");
                            }
                        }
                    }

                    rootObject.put("}/");

                    // gli sconti assorbiti riducono prima i beni, il residuo i servizi
                    double residuoSconti = valueSconti;
                    // Example: goods 30, services 20, absorbed discounts 35. Goods drop to 0, 5 is
                    // left over, and services drop to 15.
                    if (valueSconti > 0 && valueCorrReal > 0) {
                        double valDub = valueCorrReal - valueSconti;
                        if (valDub >= 0) {
                            valueCorrReal = valDub;
                            residuoSconti = 0;
                        } else {
                            residuoSconti = valueSconti - valueCorrReal;
                            valueCorrReal = 0;
                        }
                    }

                    if (residuoSconti > 0 && valCorrText > 0) {
                        valCorrText = valCorrText - residuoSconti;
                        if (!(valCorrText >= 0))
                            valCorrText = 0;
                    }

                    // The excluded amount is removed from at most one payment.
                    double valueTotalEscluso = dbHandler.getTotaleEsclusoFiscale(fiscale.getVenban());

                    if (!fiscale.getCodiceAggiuntivo().trim().isEmpty()) {
                        rootObject.put("I/" + fiscale.getCodiceAggiuntivo().toUpperCase(Locale.getDefault()) + "/0/");
                    }

                    if (valueSconti > 0) {
                        rootObject.put("5/8/" + Precision.round(valueSconti, 2, 4) + "////");
                        gruppoPS = false;
                    }

                    // setFisso is cleared by cards, vouchers, cheques and custom payments, but not
                    // by cash, which comes last.
                    boolean setFisso = true;

                    if (valueCarte != 0) { // bancoMat
                        // setFisso makes sure the excluded total is taken off only the first
                        // payment that is larger than it. With cards 50 and excluded 10, the line
                        // sends 40.00. When nothing is excluded, every payment goes through
                        // unchanged.
                        if (valueCarte > valueTotalEscluso && valueTotalEscluso != 0 && setFisso) {
                            double diff = Utils.substract(valueCarte, valueTotalEscluso);
                            rootObject.put("5/4/" + Precision.round(diff, 2, 4) + "//" + checkPaymentPos(4) + "//");
                            setFisso = false;
                        } else
                            rootObject.put("5/4/" + valueCarte + "//" + checkPaymentPos(4) + "//");
                        gruppoPS = false;
                    }

                    if (valueBuono != 0) {
                        if (valueBuono > valueTotalEscluso && valueTotalEscluso != 0 && setFisso) {
                            if (configuration.isXml70()) {
                                if (fiscale.getVenban().isSegueFattura()) {
                                    // In this branch the excluded total is subtracted from each
                                    // voucher piece, not only from the first one.
                                    rootObject.put("5/6/" + Precision.round(Utils.substract(valueBuono, valueTotalEscluso), 2, 4) + "////NR/SF//");
                                } else {
                                    if (valueCorrReal > 0) {
                                        if (valueCorrReal > valueBuono) {
                                            rootObject.put("5/3/" + Precision.round(Utils.substract(valueBuono, valueTotalEscluso), 2, 4) + "////NR/AL//");
                                            valueBuono = 0;
                                        } else {
                                            rootObject.put("5/3/" + Precision.round(Utils.substract(valueCorrReal, valueTotalEscluso), 2, 4) + "////NR/AL//");
                                            valueBuono = valueBuono - valueCorrReal;
                                        }
                                    }

                                    if (valCorrText > 0 && valueBuono > 0) {
                                        if (valCorrText > valueBuono) {
                                            rootObject.put("5/5/" + Precision.round(Utils.substract(valueBuono, valueTotalEscluso), 2, 4) + "////NR/SE//");
                                        } else {
                                            rootObject.put("5/5/" + Precision.round(Utils.substract(valCorrText, valueTotalEscluso), 2, 4) + "////NR/SE//");
                                        }
                                    }
                                }
                            } else
                                rootObject.put("5/3/" + Precision.round(Utils.substract(valueBuono, valueTotalEscluso), 2, 4) + "////");
                            setFisso = false;
                        } else if (!configuration.isXml70()) {
                            rootObject.put("5/3/" + valueBuono + "////");
                        } else if (fiscale.getVenban().isSegueFattura()) {
                            rootObject.put("5/6/" + Precision.round(Utils.substract(valueBuono, valueTotalEscluso), 2, 4) + "////NR/SF//");
                        } else {
                            // A voucher is split into a goods part, capped at valueCorrReal, and a
                            // services part, capped at valCorrText. With voucher 30, goods 20 and
                            // services 15, this gives 5/3 with 20, then 5/5 with 10. Any voucher
                            // beyond both is not sent.
                            if (valueCorrReal > 0) {
                                if (valueCorrReal > valueBuono) {
                                    rootObject.put("5/3/" + Precision.round(valueBuono, 2, 4) + "////NR/AL//");
                                    valueBuono = 0;
                                } else {
                                    rootObject.put("5/3/" + Precision.round(valueCorrReal, 2, 4) + "////NR/AL//");
                                    valueBuono = valueBuono - valueCorrReal;
                                }
                            }

                            if (valCorrText > 0 && valueBuono > 0) {
                                if (valCorrText > valueBuono) {
                                    rootObject.put("5/5/" + Precision.round(valueBuono, 2, 4) + "////NR/SE//");
                                } else {
                                    rootObject.put("5/5/" + Precision.round(valCorrText, 2, 4) + "////NR/SE//");
                                }

                            }
                        }
                        gruppoPS = false;
                    }

                    if (fiscale.getAssegni() != 0) {
                        if (fiscale.getAssegni() > valueTotalEscluso && valueTotalEscluso != 0 && setFisso) {
                            double diff = Utils.substract(fiscale.getAssegni(), valueTotalEscluso);
                            rootObject.put("5/2/" + Precision.round(diff, 2, 4) + "////");
                            setFisso = false;
                        } else
                            rootObject.put("5/2/" + fiscale.getAssegni() + "////");
                        gruppoPS = false;
                    }

                    if (!fiscale.getVenban().getCustomPayments().isEmpty()) {
                        for (VenbanPayments p : fiscale.getVenban().getCustomPayments()) {
                            if (p.getTotale() > valueTotalEscluso && valueTotalEscluso != 0 && setFisso) {
                                double diff = Utils.substract(p.getTotale(), valueTotalEscluso);
                                if (configuration.isXml70()){
                                    if (p.getTipo() != 3)
                                        rootObject.put("5/" + p.getCodiceEcr() + "/" + Precision.round(diff, 2, 4) + "//" + checkPaymentPos(p) + "//");
                                    else{
                                        // The amount is divided by the smallest ticket value, then
                                        // the rounded quotient is cut to an int. For example,
                                        // 25.00 / 5.00 gives 5 tickets, and the command carries
                                        // the ticket value, not the total.
                                        int ticketInt = (int) Precision.round(diff / p.getTaglioMinimo(), 2, 4);
                                        rootObject.put("5/" + p.getCodiceEcr() + "/" + Precision.round(Utils.substract(p.getTaglioMinimo(), valueTotalEscluso), 2, 4) + "////NR/TKT/" + ticketInt + "/");
                                    }
                                }else
                                    rootObject.put("5/" + p.getCodiceEcr() + "/" + Precision.round(diff, 2, 4) + "//" + checkPaymentPos(p) + "//");

                                setFisso = false;
                            } else {
                                if (configuration.isXml70()){
                                    if (p.getTipo() != 3)
                                        rootObject.put("5/" + p.getCodiceEcr() + "/" + Precision.round(p.getTotale(), 2, 4) + "//" + checkPaymentPos(p) + "//");
                                    else {
                                        // Same ticket count rule as above, without subtracting the
                                        // excluded total.
                                        int ticketInt = (int) Precision.round(p.getTotale() / p.getTaglioMinimo(), 2, 4);
                                        rootObject.put("5/" + p.getCodiceEcr() + "/" + Precision.round(p.getTaglioMinimo(), 2, 4) + "////NR/TKT/" + ticketInt + "/");
                                    }
                                }else
                                    rootObject.put("5/" + p.getCodiceEcr() + "/" + Precision.round(p.getTotale(), 2, 4) + "//" + checkPaymentPos(p) + "//");
                            }
                            gruppoPS = false;
                        }
                    }

                    if (valueCont != 0) {//ricordarsi di mettere i contanti allultimo != da 0
                        // With payment type 1 and rest rounding enabled, the rest is added to the
                        // cash amount before it is sent.
                        if (fiscale.getVenban().getTipoPagamento() == 1 && configuration.isArrotondamentoDL()) {
                            valueCont += fiscale.getRestoValue();
                        }
                        if (valueCont > valueTotalEscluso && valueTotalEscluso != 0 && setFisso) {
                            double diff = Utils.substract(valueCont, valueTotalEscluso);
                            rootObject.put("5/1/" + Precision.round(diff, 2, 4) + "////");
                        } else
                            rootObject.put("5/1/" + Precision.round(valueCont, 2, 4) + "////");
                    } else if(fiscale.getGiftPayment() != null && !fiscale.getGiftPayment().isEmpty() && fiscale.getThisTotale() == 0 && !configuration.isXml70()){
                        rootObject.put("5/1/" + Precision.round(0, 2, 4) + "////");
                    }else if(fiscale.getPrepagataPayment() != null && !fiscale.getPrepagataPayment().isEmpty() && fiscale.getThisTotale() == 0 && !configuration.isXml70()){
                        rootObject.put("5/1/" + Precision.round(0, 2, 4) + "////");
                    } else if(fiscale.getThisTotale()==0 || (fiscale.getVenban().getTotale()==0 && gruppoPS))
                        rootObject.put("5/1/" + Precision.round(0, 2, 4) + "////");

                    // The storno amount is sent after all other payments and the cash line.
                    if (valueStorno.get() > 0)
                        rootObject.put("5/9/" + Precision.round(valueStorno.get(), 2, 4) + "////");

                    if (configuration.getStampaTavoloSala()) {
                        rootObject.put("7/1/1/TAVOLO-SALA/");
                        rootObject.put("7/1/1/" + headerTextPrinterProtocol(fiscale.getTavolo().getDescrizione() + "-" + fiscale.getSala().getDescrizione(), modello) + "/");

                        if (configuration.isContoRomana() && fiscale.getNumeroCopertiRomana() > 1) {
                            rootObject.put("7/1/1//");
                            rootObject.put("7/1/1/" + headerTextPrinterProtocol("Tot. a persona : " + Utils.decimalFormat((fiscale.getVenban().getTotale() + valueSconti) / fiscale.getNumeroCopertiRomana()) + " Euro", modello) + "/");
                        }
                    }

                    if (configuration.getStampaCassiereAFineScontrino()) {
                        rootObject.put("7/1/1//");
                        rootObject.put("7/1/1/OPERATORE/");
                        // The operator id is left-padded with zeros to 8 characters, so 42 becomes
                        // 00000042.
                        rootObject.put("7/1/1/" + String.format("%8s", fiscale.getOperatore().getId()).replace(' ', '0') + "/");
                        rootObject.put("7/1/1//");
                    }

                    Intestazione intestazione = dbHandler.getIntestazione();
                    if (intestazione != null) {
                        if (!StringUtils.isEmpty(intestazione.getPie1().trim()))
                            rootObject.put("7/1/1/" + headerTextPrinterProtocolCenter(Utils.fixStringSf20(intestazione.getPie1().trim()),modello) + "/");
                        if (!StringUtils.isEmpty(intestazione.getPie2().trim()))
                            rootObject.put("7/1/1/" + headerTextPrinterProtocolCenter(Utils.fixStringSf20(intestazione.getPie2().trim()),modello) + "/");
                        if (!StringUtils.isEmpty(intestazione.getPie3().trim()))
                            rootObject.put("7/1/1/" + headerTextPrinterProtocolCenter(Utils.fixStringSf20(intestazione.getPie3().trim()),modello) + "/");
                        if (!StringUtils.isEmpty(intestazione.getPie4().trim()))
                            rootObject.put("7/1/1/" + headerTextPrinterProtocolCenter(Utils.fixStringSf20(intestazione.getPie4().trim()),modello) + "/");
                        if (!StringUtils.isEmpty(intestazione.getPie5().trim()))
                            rootObject.put("7/1/1/" + headerTextPrinterProtocolCenter(Utils.fixStringSf20(intestazione.getPie5().trim()),modello) + "/");
                    }


                    // The ticket number is printed only for counter sales. That means table id 0,
                    // not takeaway or home delivery, no delivery order, and the ticket not
                    // disabled for the table.
                    if (configuration.getStampaTicketComande() > 0 && (fiscale.getTavolo().getId() == 0 && !fiscale.getTavolo().isTipoAspDom() && fiscale.getOrdineWydelivery() == null) && !fiscale.getTavolo().isTicketAccontoDisabled()) {
                        rootObject.put("7/1/1//");

                        if (configuration.getStampaTicketComande() == 1) {
                            rootObject.put("7/1/2/" + headerTextPrinterProtocolCenter("TICKET NUMERO", modello) + "/");
                            rootObject.put("7/1/2/" + headerTextPrinterProtocolCenter(String.valueOf(ComandeController.GetTicket(mContext, "")), modello) + "/");
                        } else {
                            // Queue header and footer text are printed only when the numbering
                            // lines are not empty.
                            ArrayList<String> arrayHeader = ComandeController.GetNumerazioneComandeTicket(modello.getModelloBase().getRowSize());

                            if (!arrayHeader.isEmpty()) {
                                if (!configuration.getTextHeaderCoda().isEmpty()) {
                                    //set text header
                                    String[] headerCode = configuration.getTextHeaderCoda().split("\\n");
                                    for (String line : headerCode) {
                                        rootObject.put("7/1/2/" + headerTextPrinterProtocolCenter(Utils.fixString(line.replace("EURO", "EUR").replace("TOTALE", "TOTAL")), modello) + "/");
                                    }
                                }
                                for (String line : arrayHeader) {
                                    rootObject.put("7/1/2/" + Utils.substring(line, lenHeaderDisplay(modello)) + "/");
                                }
                                if (!configuration.getTextFooterCoda().isEmpty()) {
                                    rootObject.put("7/1/1//");
                                    String[] headerCode = configuration.getTextFooterCoda().split("\\n");
                                    for (String line : headerCode) {
                                        rootObject.put("7/1/2/" + headerTextPrinterProtocolCenter(Utils.fixString(line.replace("EURO", "EUR").replace("TOTALE", "TOTAL")), modello) + "/");
                                    }
                                }
                            }
                        }

                        rootObject.put("7/1/1//");
                    }

                    if (fiscale.getNote() != null && !fiscale.getNote().isEmpty()) {
                        rootObject.put("7/1/1//");
                        rootObject.put("7/1/1/" + headerTextPrinterProtocolCenter("ANNOTAZIONI",modello) + "/");
                        for (Nota nota : fiscale.getNote()) {
                            rootObject.put("7/1/1/" + headerTextPrinterProtocol(Utils.fixStringSf20(nota.getLine().toUpperCase(Locale.getDefault())),modello) + "/");
                        }
                        rootObject.put("7/1/1//");
                    }

                    if (configuration.isStampaScontrinoBarcode()) {
                        // The sale id is left-padded with zeros to 13 digits, so 1234 becomes
                        // 0000000001234.
                        rootObject.put("[/60/2/2/73/13/" + StringUtils.leftPad(String.valueOf(fiscale.getVenban().getId()), 13, "0") + "//");
                    }

                    rootObject.put("7/1/6//");

                    // With queueing on, the closing command is wrapped by the q/5 and q/6 lines,
                    // matching the q/4 sent before W/.
                    if(GESTIONE_ACCODAMENTO) {
                        rootObject.put("X/");
                        rootObject.put("q/5/");
                        rootObject.put("q/6/");
                    }else
                        rootObject.put("X");

                }

                // This runs apart from checkStorno. It needs both a positive storno amount and at
                // least one refund group.
                if (valueStorno.get() > 0 && !dataReso.isEmpty()) {

                    for (Map.Entry<Long, ArrayList<VenbanRow>> entry : dataReso.entrySet()) {

                        Iterator<VenbanRow> iterator = entry.getValue().iterator();
                        long check = 0;
                        int index = 1;
                        while (iterator.hasNext()) {
                            VenbanRow row = iterator.next();
                            // The reference header is printed only before the first row of a
                            // group, since check starts at 0 and then holds the key; for key 0 it
                            // is printed before every row.
                            if (check != entry.getKey() || entry.getKey() == 0) {
                                // The full reference is used when the serial is
                                // DOCUMENTO_COMMERCIALE, is 11 characters long, or XML 7.0 is off.
                                // Otherwise only ND, POS or VUOTI get a short header, and any
                                // other value gets none.
                                if (row.getMatricolaReso().equalsIgnoreCase(ManualRefund.TIPO_RESO.DOCUMENTO_COMMERCIALE.toString()) || (row.getMatricolaReso().trim().length() == 11 || !configuration.isXml70())) {
                                    rootObject.put("-/" + DateController.SF20Date(row.getDateReso()) + "/" + row.getzClosureReso() + "/" + row.getNumeroReso() + "/" + row.getMatricolaReso() + "/");
                                } else {
                                    if (row.getMatricolaReso().equalsIgnoreCase(ManualRefund.TIPO_RESO.ND.toString())) {
                                        rootObject.put("-/" + DateController.SF20Date(row.getDateReso()) + "/////ND/");
                                    }
                                    if (row.getMatricolaReso().equalsIgnoreCase(ManualRefund.TIPO_RESO.POS.toString()))
                                        rootObject.put("-/" + DateController.SF20Date(row.getDateReso()) + "/////POS/");
                                    if (row.getMatricolaReso().equalsIgnoreCase(ManualRefund.TIPO_RESO.VUOTI.toString()))
                                        rootObject.put("-/" + DateController.SF20Date(row.getDateReso()) + "/////VR/");

                                }
                            }

                            AliquotaIva ivatemp = dbHandler.getAliquotaIvaById(row.getIdIva());

                            // A refund row is always sent as quantity 1 at the absolute row total.
                            if (!row.isRowSconto())
                                rootObject.put("3/N/" + saleTextPrinterProtocol(row.getDescrizioneProdottoEcr(), modello) + "//1/" + Math.abs(row.getTotale()) + "/" + ivatemp.getReparto() + "//");
                            else {

                                rootObject.put("U/");
                                if (row.getTipo().equalsIgnoreCase("MG")) {
                                    rootObject.put("4/" + Precision.round(Math.abs(row.getTotale()), 2, 4) + "/" + discoutTextPrinterProtocol(row.getDescrizioneProdottoEcr(), modello) + "//1/1/1/");
                                } else {
                                    rootObject.put("4/" + Precision.round(Math.abs(row.getTotale()), 2, 4) + "/" + discoutTextPrinterProtocol(row.getDescrizioneProdottoEcr(), modello) + "//0/0/1/");
                                }
                            }

                            check = entry.getKey();

                            // Because check was just set to the group key, this fires only on the
                            // last row of each group, so each group ends with one refund payment
                            // line carrying the whole storno amount.
                            if(check != entry.getKey() || (check == entry.getKey() && index == entry.getValue().size())) {
                                // totale rimborsato
                                double rtot = Precision.round(valueStorno.get(), 2, 4);
                                rootObject.put("5/1/" + rtot + "////");
                            }
                            // The row is marked refunded in the database while the commands are
                            // still being built, before anything is printed.
                            dbHandler.setRefundVenbanRows(row);
                            index++;
                        }
                    }
                }

                if(fiscale.getElectronicPaymentsPaid() != null) {
                    for (Map.Entry<String, ElectronicPaymentStructure> structure : fiscale.getElectronicPaymentsPaid().entrySet()) {
                        Iterator<ElectronicPaymentItem> electronicPaymentItems = structure.getValue().getElectronicPaymentItems().iterator();
                        while (electronicPaymentItems.hasNext()) {
                            ElectronicPaymentItem electronicPaymentItem = electronicPaymentItems.next();
                            if (electronicPaymentItem.canPrint()) {
                                // Each printable electronic payment receipt gets its own q/4 ...
                                // q/5, q/6 wrapper when queueing is on.
                                if(GESTIONE_ACCODAMENTO)
                                    rootObject.put("q/4/");
                                // The receipt is sent once per requested copy, and each copy ends
                                // with its own 7/1/6 line.
                                for (int i = 0; i < electronicPaymentItem.getPaymentResponse().getCopie(); i++) {
                                    rootObject.put("7/1/1//");

                                    // A receipt is split into blocks on three newlines and then
                                    // into lines. Each line is centred to the model row width.
                                    String[] ricevuta = electronicPaymentItem.getPaymentResponse().getRicevuta().split("\\n\\n\\n");
                                    for (String ric : ricevuta) {
                                        String[] split = ric.split("\\n");
                                        for (String s : split) {
                                            rootObject.put("7/1/1/" + Utils.centerString(Utils.fixStringSf20(s), modello.getModelloBase().getRowSize()) + "/");
                                        }
                                    }

                                    rootObject.put("7/1/6//");
                                }
                                if(GESTIONE_ACCODAMENTO){
                                    rootObject.put("q/5/");
                                    rootObject.put("q/6/");
                                }
                            }
                        }
                    }
                }

                if(fiscale.getOrdineWydelivery() != null){
                    // The delivery order is updated as soon as the commands are built, whether or
                    // not they print later.
                    WycashController.UpdateInConsegnaOrdineWydelivery(mContext,fiscale.getCassiere(),fiscale.getOrdineWydelivery().getId());
                }
            }
        } catch (Exception ex) {
            // Any exception is logged and the commands built so far are still returned, so the
            // caller may get a partial array.
            DebugLogger.getInstance().writeException(ex);
        }
        return rootObject;
    }
}
