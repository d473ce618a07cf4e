package it.obvedor.wycash.printers.axon;

import com.google.common.util.concurrent.AtomicDouble;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecProtocolException;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.library.printerlibrary.axon.IAxonMicrelecProtocol;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.controllers.DisplayController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.AliquotaIva;
import it.obvedor.wycash.models.ItemStoricoPayedCard;
import it.obvedor.wycash.models.ManualRefund;
import it.obvedor.wycash.models.cards.PayedCardBasic;
import it.obvedor.wycash.models.stampa.ItemResponseFiscal;
import it.obvedor.wycash.models.stampa.ItemStampaFiscale;
import it.obvedor.wycash.models.stats.RF_ItemCategorie;
import it.obvedor.wycash.models.vendita.VenbanPayments;
import it.obvedor.wycash.models.vendita.VenbanRow;
import it.obvedor.wycash.printers.AbstractPrinter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * This printer builds slash-separated text commands and sends them through IAxonMicrelecProtocol.
 * Every call below disconnects when it finishes.
 */
public class AxonPrinter extends AbstractPrinter {
    public boolean isOlderFicalCore;
    private final IAxonMicrelecProtocol instance;
    /**
     * When set, the receipt commands are queued and run by writeDoubleQ6. Lines then count as
     * printed only after the queue is flushed.
     */
    public boolean GESTIONE_ACCODAMENTO;

    /**
     * This prints the sale receipt, then the refund documents, the category summary, POS receipts
     * and card tallons. Protocol failures return the printer reply, and other failures return
     * -55003.
     */
    @Override
    public synchronized ItemResponseFiscal stampaScontrinoFiscale(final ItemStampaFiscale fiscale, boolean isSpesa) {
        // This starts as a failure with status 0, and every exit path replaces the response data.
        final ItemResponseFiscal response = new ItemResponseFiscal(false, 0, 0, new AxonMicrelecReplyPacketData(0, null));
        // A positive invoice credit replaces the plain credit for all credit lines.
        double CREDITO_IMPORTO_VALUE = fiscale.getCredito();
        if (fiscale.getCreditoFattura() > 0)
            CREDITO_IMPORTO_VALUE = fiscale.getCreditoFattura();
        final StringBuilder sb = new StringBuilder();
        instanceAxon();
        // The display stays blocked for the whole print and is released only in the finally block.
        DisplayController.getInstance().setBlocked(true);
        String serialNumber = "";
        int fiscalNumberExt = 0, zClosure = 0;
        try {
            try {
                // Statuses 20, 21 and 94 get one "+/" and a second status check. A second failure
                // goes to the outer catch with its own reply.
                instance.checkPrinterStatus();
            } catch (AxonMicrelecProtocolException aex) {
                // Con gli stati 20, 21 e 94 si ripristina la stampante e si ricontrolla lo stato
                if (aex.getReplyPacketData().getStatus() == 20 || aex.getReplyPacketData().getStatus() == 21 || aex.getReplyPacketData().getStatus() == 94) {
                    instance.writeCommand("+/");
                    instance.checkPrinterStatus();
                } else {
                    throw aex;
                }
            }
            // An old core reads serial and Z number now. A newer core takes them from the reply
            // that closes the receipt.
            isOlderFicalCore = instance.getInfoDeviceAxon().haveOldFiscalCore();
            if (!ao.isPro()) {
                if (!modello.getModelloBase().isHydraDado() && !modello.getModelloBase().isServiceFiscale()) {
                    instance.writeCommand(")/118/0");
                } else {
                    instance.writeCommand(")/9/0");
                }
            }

            //Lettura numero di serie e numero di z closure stampante fiscale
            if (isOlderFicalCore) {
                serialNumber = instance.getSerialNumber();
                zClosure = instance.getZReportNumber();
            }

            final HashMap<Long, ArrayList<VenbanRow>> mapRefund = new HashMap<>();
            final ArrayList<Integer> aliquoteEffettive = new ArrayList<>();
            AliquotaIva aliquota;
            int CLASSIFICAZIONE_ALIQUOTA;
            boolean printNonFiscal = true;
            for (final VenbanRow row : fiscale.getVenbanRows().toValueList()) {
                // printNonFiscal stays true only when every row is a refund. On G100 the scan
                // stops at the first sale row, because rates are not collected there.
                if (row.isNotReso()) {
                    printNonFiscal = false;
                    if (instance.getIsG100())
                        break;
                }
                // Raccolta delle aliquote di servizio distinte presenti nelle righe
                if (!instance.getIsG100() && configuration.isXml70()) {
                    aliquota = dbHandler.getAliquotaIvaById(row.getIdIva());
                    // Classification is compared with enum ordinals, so stored values must follow
                    // the declaration order of CLASSIFICAZIONE.
                    CLASSIFICAZIONE_ALIQUOTA = AliquotaIva.CLASSIFICAZIONE.BENE.ordinal();
                    // A missing rate counts as goods, so aliquota is never null when the service
                    // branch reads it below.
                    if (aliquota != null)
                        CLASSIFICAZIONE_ALIQUOTA = aliquota.getClassificazione();
                    if (CLASSIFICAZIONE_ALIQUOTA == AliquotaIva.CLASSIFICAZIONE.SERVIZIO.ordinal()) {
                        if (!aliquoteEffettive.contains(aliquota.getAliquota()))
                            aliquoteEffettive.add(aliquota.getAliquota());
                    }
                }
            }

            if (modello.getModelloBase().isDcrFiscale()) {
                if (fiscale.containsPaymentContanti()) {
                    // On DCR models, this is sent before the receipt opens whenever cash is among
                    // the payments.
                    instance.writeCommand("q/1/");
                }
            }
            // Verifica della configurazione dei reparti 1..20 sulla stampante
            if (!instance.getIsG100() && aliquoteEffettive.size() > 1 && configuration.isXml70()) {
                for (int i = 1; i <= 20; i++) {
                    sb.setLength(0);
                    sb.append("{/").append(i).append("/");
                    final AxonMicrelecReplyPacketData res = instance.writeCommand(sb.toString());
                    final String[] data = res.getReceivedString().split("/");
                    // Each of departments 1 to 20 is queried. If reply fields 7 and 11 and the
                    // first character of field 9 match this combination, the call fails with
                    // -5500100 before any receipt command is sent.
                    if (Integer.parseInt(data[7]) == 2 && (Integer.parseInt(data[11]) == 0 && Integer.parseInt(String.valueOf(data[9].charAt(0))) == 1))
                        throw new AxonMicrelecProtocolException(new AxonMicrelecReplyPacketData(-5500100, ""));
                }
            }

            if (!isSpesa) {
                final AtomicDouble refTotDesc = new AtomicDouble();
                // Refund rows are collected only when isSpesa is false, so a spesa call never
                // prints refund documents.
                checkAndCreateResoArray(refTotDesc, fiscale.getVenbanRows().toValueList(), mapRefund);
                response.setPagatoResoMerce(refTotDesc.get());
            }
            if (!printNonFiscal) {
                if (GESTIONE_ACCODAMENTO)
                    instance.startQueuing();
                instance.writeCommand("W/");

                if (!fiscale.getEmailPerScDigitale().isEmpty()) {
                    // Each digital document takes a new counter value, and each refund document
                    // below takes one too.
                    instance.writeCommand("I/" + ItemStampaFiscale.digitalScIncrementa(mContext) + "/0/");
                }

                double ALIQUOTA_MERCE = 0.0, totalNotFiscal = 0.0, ALIQUOTA_SERVICE = 0.0, ALIQUOTA_BENE = 0.0;
                boolean isBuonoPrePrepagatoFiscale = false, printBuonoActived = false;
                if (fiscale.getVoceGenerica() == null) {

                    // Retry limits are raised according to the row count before the rows are sent.
                    instance.increaseRetryParametersIfBusy(fiscale.getVenbanRows().getCurrentSize());

                    for (final VenbanRow row : fiscale.getVenbanRows().toValueList()) {
                        sb.setLength(0);
                        // Refund rows are skipped here and printed later as separate refund
                        // documents.
                        if (!row.isNotReso())
                            continue;
                        // Zero-price rows are dropped unless zero printing is enabled, except ME
                        // rows.
                        if (!configuration.isPrintFiscalZero() && row.getPrezzo() == 0 && !row.getTipo().equalsIgnoreCase("ME"))
                            continue;
                        if (row.getTipo().equalsIgnoreCase("V")) {
                            // Riga variante stampata come testo sotto il prodotto
                            if (configuration.isStampaVariantiFiscale()) {
                                sb.append("7/1/1/");
                                // The variant text is indented 3 spaces, giving 42 characters on
                                // wide-line models and 32 on the others.
                                sb.append(String.format("%-3s%-39s", "", row.getDescrizioneProdottoEcr(39))).append("/");
                                if (!lineTextPrinterProcol(modello)) {
                                    sb.setLength(0);
                                    sb.append("7/1/1/");
                                    sb.append(String.format("%-3s%-29s", "", row.getDescrizioneProdottoEcr(29))).append("/");
                                }
                                instance.writeCommand(sb.toString());
                                isBuonoPrePrepagatoFiscale = true;
                            }
                            continue;
                        }
                        if (row.getPrezzo() >= 0) {
                            final boolean escludi = dbHandler.getEscludiScontrinoByProductId(row.getIdProdotto());
                            if (escludi)
                                continue;
                            // ALIQUOTA_MERCE counts every non-negative row. Goods and services
                            // leave out MG, SC, SGF and SPP rows.
                            ALIQUOTA_MERCE += (row.getTotale());
                            aliquota = dbHandler.getAliquotaIvaById(row.getIdIva());
                            CLASSIFICAZIONE_ALIQUOTA = aliquota.getClassificazione();

                            if (CLASSIFICAZIONE_ALIQUOTA == AliquotaIva.CLASSIFICAZIONE.SERVIZIO.ordinal()) {
                                if (!row.getTipo().equalsIgnoreCase("MG") && !row.getTipo().equalsIgnoreCase("SC") && !row.getTipo().equalsIgnoreCase("SGF") && !row.getTipo().equalsIgnoreCase("SPP"))
                                    ALIQUOTA_SERVICE += row.getTotale();
                            } else if (CLASSIFICAZIONE_ALIQUOTA == AliquotaIva.CLASSIFICAZIONE.BENE.ordinal()) {
                                if (!row.getTipo().equalsIgnoreCase("MG") && !row.getTipo().equalsIgnoreCase("SC") && !row.getTipo().equalsIgnoreCase("SGF") && !row.getTipo().equalsIgnoreCase("SPP"))
                                    ALIQUOTA_BENE += row.getTotale();
                            }
                            if (row.getTipo().equalsIgnoreCase("MG")) {
                                sb.append("4/").append(row.getTotale()).append("/").append(discoutTextPrinterProtocol(row.getDescrizioneProdottoEcr(), modello)).append("//").append("1/1/1/");
                            } else {
                                final boolean service = modello.getModelloBase().isServiceFiscale();

                                // The regex cuts the description into chunks of getRowSaleSize
                                // characters. The first chunk is the main text, the second goes
                                // through Utils.substring with 20, and any later chunk is dropped.
                                final String[] data = row.getDescrizioneProdottoEcr().split("(?<=\\G.{" + getRowSaleSize(modello) + "})");
                                String DESCRIZIONE_WITH_QTY = data[0], HYDRA_PREFISSO_DESTRA = "";
                                if (data.length > 1) {
                                    if (!data[1].isEmpty())
                                        HYDRA_PREFISSO_DESTRA = Utils.substring(data[1], 20);
                                }
                                if (service) {
                                    // On service models, descriptions of 21 to 30 characters are
                                    // sent whole with "." as the second text. Longer ones are cut
                                    // at 30 and their next chunk goes through Utils.substring with
                                    // 20.
                                    if ((row.getDescrizioneProdottoEcr().length() > 20 && row.getDescrizioneProdottoEcr().length() <= 30)) {
                                        DESCRIZIONE_WITH_QTY = row.getDescrizioneProdottoEcr();
                                        HYDRA_PREFISSO_DESTRA = ".";
                                    } else if ((row.getDescrizioneProdottoEcr().length() > 30)) {
                                        final String[] dataSR = row.getDescrizioneProdottoEcr().split("(?<=\\G.{30})");
                                        DESCRIZIONE_WITH_QTY = dataSR[0];
                                        HYDRA_PREFISSO_DESTRA = ".";
                                        if (dataSR.length > 1) {
                                            if (!dataSR[1].isEmpty())
                                                HYDRA_PREFISSO_DESTRA = Utils.substring(dataSR[1], 20);
                                        }
                                    }
                                }
                                sb.append("3/S/").append(DESCRIZIONE_WITH_QTY).append("/").append(HYDRA_PREFISSO_DESTRA).append("/").append(row.getQtyFixFiscal()).append("/").append(row.getRowPrezzoFixFiscal()).append("/").append(aliquota.getReparto()).append("//");
                                // The Xml70 form is the same sale command with three more empty
                                // trailing fields.
                                if (configuration.isXml70()) {
                                    sb.setLength(0);
                                    sb.append("3/S/").append(DESCRIZIONE_WITH_QTY).append("/").append(HYDRA_PREFISSO_DESTRA).append("/").append(row.getQtyFixFiscal()).append("/").append(row.getRowPrezzoFixFiscal()).append("/").append(aliquota.getReparto()).append("/////");
                                }
                            }
                            if (sb.length() > 0)
                                instance.writeCommand(sb.toString());
                            // Riga di sconto percentuale sul prodotto
                            if (row.getSconto() != 0 && row.getPrezzo() > 0) {
                                sb.setLength(0);
                                // The discount is the difference of two separately rounded totals.
                                // For example, quantity 2, price 10.00 and discounted price 8.50
                                // give 20.00 - 17.00 = 3.00, labelled "SCONTO 15.0 %".
                                sb.append("4/").append(Utils.substract(Precision.round(row.getQty() * row.getPrezzo(), 2, 4), Precision.round(row.getQty() * row.getPrezzoScontato(), 2, 4))).append("/SCONTO ").append(Utils.substring(String.valueOf(row.getSconto()), 5)).append(" %//0/0/1/");
                                instance.writeCommand(sb.toString());
                            }
                        } else if (row.getPrezzo() < 0) {
                            // Under Xml70, negative PP and GF rows that are not single-use cards
                            // are not printed. They only add to totalNotFiscal.
                            if (!configuration.isXml70() || (!row.getTipo().equalsIgnoreCase("PP") && !row.getTipo().equalsIgnoreCase("GF"))) {
                                ALIQUOTA_MERCE -= (row.getTotale());
                                if (row.getTipo().equalsIgnoreCase("SPP") || row.getTipo().equalsIgnoreCase("SGF")) {
                                    printBuonoActived = true;
                                }
                                instance.writeCommand("U/");
                                instance.writeCommand("4/" + Precision.round(Math.abs(row.getTotale()), 2, 4) + "/" + discoutTextPrinterProtocol(row.getDescrizioneProdottoEcr(), modello) + "//0/0/1/");
                                continue;
                            } else if (row.isCardMonoUso()) {
                                instance.writeCommand("3/M/" + discoutTextPrinterProtocol(row.getDescrizioneProdottoEcr(), modello) + "//" + Math.abs(row.getQtyFixFiscal()) + "/" + Math.abs(row.getRowPrezzoFixFiscal()) + "/" + row.getReparto() + "/////");
                                printBuonoActived = true;
                                continue;
                            }
                            totalNotFiscal += Math.abs(row.getTotale());
                        }
                    }
                } else {
                    // Voce generica: l'intero scontrino viene stampato come un'unica vendita
                    response.setPagatoResoMerce(0.0);
                    for (final VenbanRow row : fiscale.getVenbanRows().toValueList()) {
                        boolean cardMonoUso = row.isCardMonoUso();
                        // With a generic item, PP and GF rows that are not single-use cards are
                        // added back to the printed total as a non-fiscal amount.
                        if (!cardMonoUso && (row.getTipo().equalsIgnoreCase("PP") || row.getTipo().equalsIgnoreCase("GF"))) {
                            totalNotFiscal += Math.abs(row.getTotale());
                        }
                        if (row.getTipo().equalsIgnoreCase("RE")) {
                            response.setPagatoResoMerce(response.getPagatoResoMerce() + Math.abs(row.getTotale()));
                        }
                        // Negative-quantity discount rows change the refunded amount: MG adds its
                        // absolute total, and any other type subtracts it.
                        if (row.isRowSconto()) {
                            if (row.getQty() < 0.0) {
                                double TOT_PLUS = row.getTipo().equalsIgnoreCase("MG") ? 1.0 : -1.0;
                                response.setPagatoResoMerce(response.getPagatoResoMerce() + (Math.abs(row.getTotale()) * TOT_PLUS));
                            }
                        }
                    }
                    // For example, a receipt total of 20.00 with 5.00 non-fiscal prints the
                    // generic item for 25.00.
                    final double TOTAL_WITHOUT_EXCLUDE = Precision.round(fiscale.getVenban().getTotale() + totalNotFiscal, 2, 4);
                    if (fiscale.getVoceGenerica().getQta() == 1) {
                        instance.writeCommand("3/S/" + saleTextPrinterProtocol(fiscale.getVoceGenerica().getVoceGenerica(), modello) + "//" + fiscale.getVoceGenerica().getQta() + "/" + TOTAL_WITHOUT_EXCLUDE + "/" + fiscale.getVoceGenerica().getAliquotaIva().getReparto() + "//");
                    } else {
                        // The unit price is rounded to two decimals and multiplied back, so
                        // FISCAL_TOTAL can miss the receipt total by cents. For example, a total
                        // of 10.00 with quantity 3 gives a unit price of 3.33, FISCAL_TOTAL 9.99
                        // and a difference of -0.01 when nothing is excluded.
                        double PREZZO_MERCE_UNIT_VALUE = Precision.round(TOTAL_WITHOUT_EXCLUDE / fiscale.getVoceGenerica().getQta(), 2, 4), FISCAL_TOTAL = PREZZO_MERCE_UNIT_VALUE * fiscale.getVoceGenerica().getQta();
                        double TOTAL_DIFFERENCE = Utils.substract(FISCAL_TOTAL, fiscale.getVenban().getTotale());
                        // A rounding difference is absorbed by one extra line. With the 10.00 over
                        // 3 example, it prints 2 x 3.33 and 1 x 3.34 (3.33 minus -0.01), which
                        // adds up to 10.00 exactly.
                        if (TOTAL_DIFFERENCE != 0) {
                            //CORREZIONE DELTA TO PREZZO MEDIO
                            instance.writeCommand("3/S/" + saleTextPrinterProtocol(fiscale.getVoceGenerica().getVoceGenerica(), modello) + "//" + (fiscale.getVoceGenerica().getQta() - 1) + "/" + PREZZO_MERCE_UNIT_VALUE + "/" + fiscale.getVoceGenerica().getAliquotaIva().getReparto() + "//");
                            instance.writeCommand("3/S/" + saleTextPrinterProtocol(fiscale.getVoceGenerica().getVoceGenerica(), modello) + "//" + 1 + "/" + Utils.substract(PREZZO_MERCE_UNIT_VALUE, TOTAL_DIFFERENCE) + "/" + fiscale.getVoceGenerica().getAliquotaIva().getReparto() + "//");
                        } else {
                            instance.writeCommand("3/S/" + saleTextPrinterProtocol(fiscale.getVoceGenerica().getVoceGenerica(), modello) + "//" + fiscale.getVoceGenerica().getQta() + "/" + PREZZO_MERCE_UNIT_VALUE + "/" + fiscale.getVoceGenerica().getAliquotaIva().getReparto() + "//");
                        }
                    }
                }

                if (protocolOld(modello) && fiscale.getEmailPerScDigitale().isEmpty()) {
                    instance.writeCommand("}/");
                }
                // L'importo non fiscale riduce prima i beni e poi i servizi non riscossi
                double residuoNonFiscale = totalNotFiscal;
                if (totalNotFiscal > 0 && ALIQUOTA_BENE > 0) {
                    final double differenza = ALIQUOTA_BENE - totalNotFiscal;
                    if (differenza >= 0) {
                        ALIQUOTA_BENE = differenza;
                        residuoNonFiscale = 0;
                    } else {
                        residuoNonFiscale = totalNotFiscal - ALIQUOTA_BENE;
                        ALIQUOTA_BENE = 0;
                    }
                }
                if (residuoNonFiscale > 0 && ALIQUOTA_SERVICE > 0) {
                    ALIQUOTA_SERVICE -= residuoNonFiscale;
                    // Written as a negated comparison, this also resets NaN to zero, not only
                    // negative values.
                    if (!(ALIQUOTA_SERVICE >= 0))
                        ALIQUOTA_SERVICE = 0.0;
                }
                // Any refunded amount sets payment type 11 before the payments are sent. So the
                // cash rounding at the type-1 check below is never applied to a receipt that
                // carries a refund.
                if (response.getPagatoResoMerce() > 0)
                    fiscale.getVenban().setTipoPagamento(11);

                final double TOTALE_FROM_DINAMICA_REPARTI = dbHandler.getTotaleEsclusoFiscale(fiscale.getVenban());
                //STAMPA CODICE AGGIUNTIVO
                if (!fiscale.getCodiceAggiuntivo().trim().isEmpty())
                    instance.writeCommand("I/" + fiscale.getCodiceAggiuntivo().toUpperCase(Locale.getDefault()) + "/0/");

                // With a digital receipt, the non-fiscal part is printed before the payments and
                // its result is not used. Otherwise it prints after the payments and decides the
                // closing command.
                if (!fiscale.getEmailPerScDigitale().isEmpty())
                    printNonFiscalInScontrino(fiscale, totalNotFiscal);

                // L'importo escluso dal fiscale viene sottratto da un solo pagamento
                boolean escludiApplicato = false;
                try {
                    if (totalNotFiscal > 0) {
                        // For example, a non-fiscal amount of 12.00 with 5.00 excluded sends 7.00
                        // and sets the flag. The else branch clears the flag again, so a later
                        // payment can still take the subtraction.
                        if (TOTALE_FROM_DINAMICA_REPARTI != 0 && totalNotFiscal > TOTALE_FROM_DINAMICA_REPARTI) {
                            instance.writeCommand("5/8/" + Precision.round(Utils.substract(totalNotFiscal, TOTALE_FROM_DINAMICA_REPARTI), 2, 4) + "////");
                            escludiApplicato = true;
                        } else {
                            instance.writeCommand("5/8/" + Precision.round(totalNotFiscal, 2, 4) + "////");
                            escludiApplicato = false;
                        }
                        printBuonoActived = false;
                    }
                    if (fiscale.getCarte() != 0) {
                        if (fiscale.getCarte() > TOTALE_FROM_DINAMICA_REPARTI && TOTALE_FROM_DINAMICA_REPARTI != 0 && !escludiApplicato) {
                            instance.writeCommand("5/4/" + Precision.round(Utils.substract(fiscale.getCarte(), TOTALE_FROM_DINAMICA_REPARTI), 2, 4) + "//" + checkPaymentPos(4) + "//");
                            escludiApplicato = true;
                        } else {
                            instance.writeCommand("5/4/" + fiscale.getCarte() + "//" + checkPaymentPos(4) + "//");
                        }
                        printBuonoActived = false;
                    }
                    sb.setLength(0);
                    if (CREDITO_IMPORTO_VALUE != 0) {
                        if (CREDITO_IMPORTO_VALUE > TOTALE_FROM_DINAMICA_REPARTI && TOTALE_FROM_DINAMICA_REPARTI != 0 && !escludiApplicato) {
                            if (configuration.isXml70()) {
                                if (fiscale.getVenban().isSegueFattura()) {
                                    sb.append("5/6/").append(Precision.round(Utils.substract(CREDITO_IMPORTO_VALUE, TOTALE_FROM_DINAMICA_REPARTI), 2, 4)).append("////NR/SF//");
                                    instance.writeCommand(sb.toString());
                                } else {
                                    // Under Xml70, credit is split into a goods part and then a
                                    // service part. The service part is sent only while credit is
                                    // left.
                                    if (ALIQUOTA_BENE > 0) {
                                        sb.setLength(0);
                                        if (ALIQUOTA_BENE > CREDITO_IMPORTO_VALUE) {
                                            sb.append("5/3/").append(Precision.round(Utils.substract(CREDITO_IMPORTO_VALUE, TOTALE_FROM_DINAMICA_REPARTI), 2, 4)).append("////NR/AL//");
                                            CREDITO_IMPORTO_VALUE = 0.0;
                                        } else {
                                            sb.append("5/3/").append(Precision.round(Utils.substract(ALIQUOTA_BENE, TOTALE_FROM_DINAMICA_REPARTI), 2, 4)).append("////NR/AL//");
                                            CREDITO_IMPORTO_VALUE -= ALIQUOTA_BENE;
                                        }
                                        instance.writeCommand(sb.toString());
                                        sb.setLength(0);
                                    }
                                    if (ALIQUOTA_SERVICE > 0 && CREDITO_IMPORTO_VALUE > 0) {
                                        if (ALIQUOTA_SERVICE > CREDITO_IMPORTO_VALUE) {
                                            sb.append("5/5/").append(Precision.round(Utils.substract(CREDITO_IMPORTO_VALUE, TOTALE_FROM_DINAMICA_REPARTI), 2, 4)).append("////NR/SE//");
                                            fiscale.setCredito(0.0);
                                        } else {
                                            sb.append("5/5/").append(Precision.round(Utils.substract(ALIQUOTA_SERVICE, TOTALE_FROM_DINAMICA_REPARTI), 2, 4)).append("////NR/SE//");
                                            fiscale.setCredito(Utils.substract(fiscale.getCredito(), ALIQUOTA_SERVICE));
                                        }
                                        instance.writeCommand(sb.toString());
                                        sb.setLength(0);
                                    }
                                }
                            } else {
                                instance.writeCommand("5/3/" + Precision.round(Utils.substract(CREDITO_IMPORTO_VALUE, TOTALE_FROM_DINAMICA_REPARTI), 2, 4) + "////");
                            }
                            escludiApplicato = true;
                        } else if (configuration.isXml70()) {
                            sb.setLength(0);
                            if (fiscale.getVenban().isSegueFattura()) {
                                sb.append("5/6/").append(Precision.round(Utils.substract(CREDITO_IMPORTO_VALUE, TOTALE_FROM_DINAMICA_REPARTI), 2, 4)).append("////NR/SF//");
                                instance.writeCommand(sb.toString());
                            } else {
                                if (ALIQUOTA_BENE > 0) {
                                    if (ALIQUOTA_BENE > CREDITO_IMPORTO_VALUE) {
                                        sb.append("5/3/").append(Precision.round(CREDITO_IMPORTO_VALUE, 2, 4)).append("////NR/AL//");
                                        fiscale.setCredito(0.0);
                                    } else {
                                        sb.append("5/3/").append(Precision.round(ALIQUOTA_BENE, 2, 4)).append("////NR/AL//");
                                        fiscale.setCredito(Utils.substract(fiscale.getCredito(), ALIQUOTA_BENE));
                                    }
                                    instance.writeCommand(sb.toString());
                                    sb.setLength(0);
                                }
                                if (ALIQUOTA_SERVICE > 0 && CREDITO_IMPORTO_VALUE > 0) {
                                    if (ALIQUOTA_SERVICE > CREDITO_IMPORTO_VALUE) {
                                        sb.append("5/5/").append(Precision.round(CREDITO_IMPORTO_VALUE, 2, 4)).append("////NR/SE//");
                                        fiscale.setCredito(0.0);
                                    } else {
                                        sb.append("5/5/").append(Precision.round(ALIQUOTA_SERVICE, 2, 4)).append("////NR/SE//");
                                        fiscale.setCredito(Utils.substract(fiscale.getCredito(), ALIQUOTA_SERVICE));
                                    }
                                    instance.writeCommand(sb.toString());
                                    sb.setLength(0);
                                }
                            }
                        } else {
                            instance.writeCommand("5/3/" + Precision.round(CREDITO_IMPORTO_VALUE, 2, 4) + "////");
                        }
                        printBuonoActived = false;
                    }
                    if (fiscale.getAssegni() != 0) {
                        if (fiscale.getAssegni() > TOTALE_FROM_DINAMICA_REPARTI && TOTALE_FROM_DINAMICA_REPARTI != 0 && !escludiApplicato) {
                            instance.writeCommand("5/2/" + Precision.round(Utils.substract(fiscale.getAssegni(), TOTALE_FROM_DINAMICA_REPARTI), 2, 4) + "////");
                            escludiApplicato = true;
                        } else {
                            instance.writeCommand("5/2/" + fiscale.getAssegni() + "////");
                        }
                        printBuonoActived = false;
                    }
                    for (VenbanPayments payments : fiscale.getVenban().getCustomPayments()) {
                        sb.setLength(0);
                        if (payments.getTotale() > TOTALE_FROM_DINAMICA_REPARTI && TOTALE_FROM_DINAMICA_REPARTI != 0 && !escludiApplicato) {
                            if (configuration.isXml70()) {
                                if (payments.getTipo() != 3) {
                                    sb.append("5/").append(payments.getCodiceEcr()).append("/").append(Precision.round(Utils.substract(payments.getTotale(), TOTALE_FROM_DINAMICA_REPARTI), 2, 4)).append("//").append(checkPaymentPos(payments)).append("//");
                                    instance.writeCommand(sb.toString());
                                } else {
                                    // Ticket: numero di tagli minimi necessari a coprire l'importo
                                    final int numeroTicket = (int) Precision.round(Utils.substract(payments.getTotale(), TOTALE_FROM_DINAMICA_REPARTI) / payments.getTaglioMinimo(), 2, 4);
                                    sb.append("5/").append(payments.getCodiceEcr()).append("/").append(Precision.round(Utils.substract(payments.getTaglioMinimo(), TOTALE_FROM_DINAMICA_REPARTI), 2, 4)).append("////NR/TKT/").append(numeroTicket).append("/");
                                    instance.writeCommand(sb.toString());
                                }
                            } else {
                                sb.append("5/").append(payments.getCodiceEcr()).append("/").append(Precision.round(Utils.substract(payments.getTotale(), TOTALE_FROM_DINAMICA_REPARTI), 2, 4)).append("//").append(checkPaymentPos(payments)).append("//");
                                instance.writeCommand(sb.toString());
                            }
                            escludiApplicato = true;
                        } else if (configuration.isXml70()) {
                            if (payments.getTipo() != 3) {
                                sb.append("5/").append(payments.getCodiceEcr()).append("/").append(Precision.round(payments.getTotale(), 2, 4)).append("//").append(checkPaymentPos(payments)).append("//");
                                instance.writeCommand(sb.toString());
                            } else {
                                final int numeroTicket = (int) Precision.round(payments.getTotale() / payments.getTaglioMinimo(), 2, 4);
                                sb.append("5/").append(payments.getCodiceEcr()).append("/").append(Precision.round(payments.getTaglioMinimo(), 2, 4)).append("////NR/TKT/").append(numeroTicket).append("/");
                                instance.writeCommand(sb.toString());
                            }
                        } else {
                            sb.append("5/").append(payments.getCodiceEcr()).append("/").append(Precision.round(payments.getTotale(), 2, 4)).append("//").append(checkPaymentPos(payments)).append("//");
                            instance.writeCommand(sb.toString());
                        }
                        printBuonoActived = false;
                    }
                    if (response.getPagatoResoMerce() > 0) {
                        instance.writeCommand("5/9/" + Precision.round(response.getPagatoResoMerce(), 2, 4) + "////");
                    }
                    if (fiscale.getContanti() != 0) {
                        // Payment type 1 with the DL rounding option adds the change value to the
                        // cash sent.
                        if (fiscale.getVenban().getTipoPagamento() == 1 && configuration.isArrotondamentoDL()) {
                            fiscale.setContanti(fiscale.getContanti() + fiscale.getRestoValue());
                        }
                        if (fiscale.getContanti() > TOTALE_FROM_DINAMICA_REPARTI && TOTALE_FROM_DINAMICA_REPARTI != 0 && !escludiApplicato) {
                            instance.writeCommand("5/1/" + Precision.round(Utils.substract(fiscale.getContanti(), TOTALE_FROM_DINAMICA_REPARTI), 2, 4) + "////");
                        } else {
                            instance.writeCommand("5/1/" + Precision.round(fiscale.getContanti(), 2, 4) + "////");
                        }
                    } else {
                        // When nothing is due and the receipt was paid by gift or prepaid cards, a
                        // zero cash line is still sent. This happens only when Xml70 is off.
                        final boolean pagatoConCarte = (fiscale.getGiftPayment() != null && !fiscale.getGiftPayment().isEmpty())
                                || (fiscale.getPrepagataPayment() != null && !fiscale.getPrepagataPayment().isEmpty());
                        if (pagatoConCarte && fiscale.getThisTotale() == 0 && !configuration.isXml70()) {
                            instance.writeCommand("5/1/" + Precision.round(0.0, 2, 4) + "////");
                        } else if ((fiscale.getThisTotale() == 0 || fiscale.getVenban().getTotale() == 0 && printBuonoActived)
                                && (response.getPagatoResoMerce() == 0 && totalNotFiscal < ALIQUOTA_MERCE)) {
                            instance.writeCommand("5/1/" + Precision.round(0.0, 2, 4) + "////");
                        }
                    }
                } catch (AxonMicrelecProtocolException payEx) {
                    // Errore -55006 durante i pagamenti: la prima riga risulta già stampata, salvo codice 16
                    if (!GESTIONE_ACCODAMENTO && payEx.getReplyPacketData().getStatus() == -55006
                            && !payEx.getReplyPacketData().getReceivedString().split("/")[2].equalsIgnoreCase("16"))
                        response.setFirstRowPrinted(true);
                    throw payEx;
                }

                // Without queuing every command was executed at once, so the receipt exists from
                // here on. The outer catch uses this flag to recover its number after a later
                // failure.
                if (!GESTIONE_ACCODAMENTO)
                    response.setFirstRowPrinted(true);

                if (fiscale.getEmailPerScDigitale().isEmpty())
                    isBuonoPrePrepagatoFiscale = printNonFiscalInScontrino(fiscale, totalNotFiscal);
                //Send command print and close fiscal receipt
                if (fiscale.getEmailPerScDigitale().isEmpty() && (isBuonoPrePrepagatoFiscale || protocolOld(modello))) {
                    instance.writeCommand("7/1/6//");
                } else {
                    instance.writeCommand("m/");
                }
                // The reply field positions depend on the core type and on queuing. A queued reply
                // gives the number at 10, Z at 9 and serial at 13. A direct reply gives the number
                // at 4 (old core), or at 5 with Z at 4 and serial at 8.
                AxonMicrelecReplyPacketData axonResponse = instance.writeCommand(isOlderFicalCore ? "X/" : ",/105");
                final String[] replyData;
                if (GESTIONE_ACCODAMENTO) {
                    instance.stopQueing();
                    response.setFirstRowPrinted(true);
                    try {
                        axonResponse = instance.writeDoubleQ6();
                    } catch (AxonMicrelecProtocolException queueEx) {
                        final String[] queueData = queueEx.getReplyPacketData().getReceivedString().split("/");
                        if (!instance.getIsG100()) {
                            if (queueData.length == 4) {
                                if (queueData[2].equalsIgnoreCase("06")) {
                                    // Attesa finché la stampante non torna allo stato "00"
                                    boolean inAttesa = true;
                                    // This loop has no limit. It ends only when checkPrinterStatus
                                    // throws with a reply whose first field is "00".
                                    while (inAttesa) {
                                        try {
                                            instance.checkPrinterStatus();
                                        } catch (AxonMicrelecProtocolException statusEx) {
                                            if (statusEx.getReplyPacketData().getReceivedString().split("/")[0].equalsIgnoreCase("00"))
                                                inAttesa = false;
                                        }
                                    }
                                    instance.writeCommand("+/");
                                    instance.disconnect();
                                    response.setResponseData(new AxonMicrelecReplyPacketData(-550019, null));
                                    // The early returns disconnect here, and the finally block
                                    // disconnects again and unblocks the display.
                                    return response;
                                }
                            } else if (queueData.length > 4 && queueData[7].equalsIgnoreCase("06")) {
                                // Attesa dello stato "00" per al massimo 200 controlli
                                boolean inAttesa = true;
                                int tentativi = 0;
                                // The loop gives up after 200 checks and still sends "+/" and
                                // returns -550019, whatever the final state.
                                while (inAttesa && tentativi < 200) {
                                    try {
                                        instance.checkPrinterStatus();
                                    } catch (AxonMicrelecProtocolException statusEx) {
                                        if (statusEx.getReplyPacketData().getReceivedString().split("/")[0].equalsIgnoreCase("00"))
                                            inAttesa = false;
                                    }
                                    tentativi++;
                                }
                                instance.writeCommand("+/");
                                instance.disconnect();
                                response.setResponseData(new AxonMicrelecReplyPacketData(-550019, null));
                                return response;
                            }
                        }
                        instance.disconnect();
                        response.setResponseData(queueEx.getReplyPacketData());
                        return response;
                    }
                    replyData = axonResponse.getReceivedString().split("/");
                    if (isOlderFicalCore) {
                        fiscalNumberExt = Utils.zeroIfNullOrEmptyToIntWClear(replyData[10]);
                    } else if (replyData.length >= 13) {
                        fiscalNumberExt = Utils.zeroIfNullOrEmptyToIntWClear(replyData[10]);
                        zClosure = Utils.zeroIfNullOrEmptyToIntWClear(replyData[9]);
                        serialNumber = replyData[13];
                    }
                } else {
                    replyData = axonResponse.getReceivedString().split("/");
                    if (isOlderFicalCore) {
                        fiscalNumberExt = Utils.zeroIfNullOrEmptyToIntWClear(replyData[4]);
                    } else if (replyData.length >= 8) {
                        fiscalNumberExt = Utils.zeroIfNullOrEmptyToIntWClear(replyData[5]);
                        zClosure = Utils.zeroIfNullOrEmptyToIntWClear(replyData[4]);
                        serialNumber = replyData[8];
                    }
                }

                MainLogger.getInstance(mContext).writeLog("AXON HYDRA - STAMPATO SCONTRINO Num. " + fiscalNumberExt + " totale € " + fiscale.getVenban().getTotale());
                // Number, Z closure and serial are stored only for a positive number. A receipt
                // whose number could not be read is not marked printed.
                if (fiscalNumberExt > 0) {
                    response.setNumOperazione(fiscalNumberExt);
                    fiscale.getVenban().setzClosure(zClosure);
                    fiscale.getVenban().setMatricola(serialNumber);
                    fiscale.getVenban().setFiscaleStampato(true);
                }
            }
            if (response.getPagatoResoMerce() > 0 && !mapRefund.isEmpty() && !isSpesa) {
                // Un documento di reso per ogni chiave; gli errori "06" vengono ignorati
                for (Map.Entry<Long, ArrayList<VenbanRow>> entry : mapRefund.entrySet()) {
                    if (!fiscale.getEmailPerScDigitale().isEmpty()) {
                        instance.writeCommand("I/" + ItemStampaFiscale.digitalScIncrementa(mContext) + "/0/");
                    }
                    long KEY = 0;
                    int idx = 1;
                    for (final VenbanRow row : entry.getValue()) {
                        sb.setLength(0);
                        try {
                            // KEY restarts at 0 for each entry and takes the entry key after the
                            // first row. So the reference header is written once per document, but
                            // on every row when the key itself is 0.
                            if (KEY != entry.getKey() || entry.getKey() == 0) {
                                // A full reference (date, Z closure, number, serial) is written
                                // for commercial-document refunds, for an 11-character serial, or
                                // whenever Xml70 is off. Otherwise only a typed reference with the
                                // date is written.
                                if (row.getMatricolaReso().equalsIgnoreCase(ManualRefund.TIPO_RESO.DOCUMENTO_COMMERCIALE.toString()) || (row.getMatricolaReso().trim().length() == 11 || !configuration.isXml70())) {
                                    instance.writeCommand("-/" + DateController.SF20Date(row.getDateReso()) + "/" + row.getzClosureReso() + "/" + row.getNumeroReso() + "/" + row.getMatricolaReso() + "/");
                                } else {
                                    if (row.getMatricolaReso().equalsIgnoreCase(ManualRefund.TIPO_RESO.POS.toString()))
                                        sb.append("-/").append(DateController.SF20Date(row.getDateReso())).append("/////POS/");
                                    if (row.getMatricolaReso().equalsIgnoreCase(ManualRefund.TIPO_RESO.VUOTI.toString()))
                                        sb.append("-/").append(DateController.SF20Date(row.getDateReso())).append("/////VR/");
                                    // ND is also the fallback when the type matched neither POS
                                    // nor VUOTI, so the command is never sent empty.
                                    if (row.getMatricolaReso().equalsIgnoreCase(ManualRefund.TIPO_RESO.ND.toString()) || sb.length() == 0)//PER EVITARE SB VUOTO
                                        sb.append("-/").append(DateController.SF20Date(row.getDateReso())).append("/////ND/");
                                    instance.writeCommand(sb.toString());
                                }
                            }
                        } catch (AxonMicrelecProtocolException refundEx) {
                            // A reply whose third field is "06" is ignored and the row goes on.
                            // Any other error disconnects and returns that reply as the result of
                            // the call.
                            if (!refundEx.getReplyPacketData().getReceivedString().split("/")[2].equalsIgnoreCase("06")) {
                                instance.disconnect();
                                response.setResponseData(refundEx.getReplyPacketData());
                                return response;
                            }
                        }

                        try {
                            final AliquotaIva aliquotaReso = dbHandler.getAliquotaIvaById(row.getIdIva());
                            if (!row.isRowSconto()) {
                                instance.writeCommand("3/N/" + saleTextPrinterProtocol(row.getDescrizioneProdottoEcr(), modello) + "//1/" + Math.abs(row.getTotale()) + "/" + aliquotaReso.getReparto() + "//");
                            } else {
                                try {
                                    instance.writeCommand("U/");
                                } catch (AxonMicrelecProtocolException subtotalEx) {
                                    if (!subtotalEx.getReplyPacketData().getReceivedString().split("/")[2].equalsIgnoreCase("06")) {
                                        instance.disconnect();
                                        response.setResponseData(subtotalEx.getReplyPacketData());
                                        return response;
                                    }
                                }
                                if (row.getTipo().equalsIgnoreCase("MG")) {
                                    instance.writeCommand("4/" + Precision.round(Math.abs(row.getTotale()), 2, 4) + "/" + discoutTextPrinterProtocol(row.getDescrizioneProdottoEcr(), modello) + "//1/1/1/");
                                } else
                                    instance.writeCommand("4/" + Precision.round(Math.abs(row.getTotale()), 2, 4) + "/" + discoutTextPrinterProtocol(row.getDescrizioneProdottoEcr(), modello) + "//0/0/1/");
                            }
                        } catch (AxonMicrelecProtocolException refundEx) {
                            if (!refundEx.getReplyPacketData().getReceivedString().split("/")[2].equalsIgnoreCase("06")) {
                                instance.disconnect();
                                response.setResponseData(refundEx.getReplyPacketData());
                                return response;
                            }
                        }

                        try {
                            KEY = entry.getKey();
                            // Pagamento del reso dopo l'ultima riga del documento
                            if (idx == entry.getValue().size())
                                instance.writeCommand("5/1/" + Precision.round(response.getPagatoResoMerce(), 2, 4) + "////");
                        } catch (AxonMicrelecProtocolException refundEx) {
                            if (!refundEx.getReplyPacketData().getReceivedString().split("/")[2].equalsIgnoreCase("06")) {
                                instance.disconnect();
                                response.setResponseData(refundEx.getReplyPacketData());
                                return response;
                            }
                        }
                        // The row is marked refunded in the database even when an "06" error was
                        // ignored above.
                        dbHandler.setRefundVenbanRows(row);
                        idx++;
                    }
                }
            }

            if (fiscale.getOrdineWydelivery() != null) {
                WycashController.UpdateInConsegnaOrdineWydelivery(mContext, fiscale.getCassiere(), fiscale.getOrdineWydelivery().getId());
            }
            if (configuration.getStampaResocontoCategorie() && !isSpesa) {
                if (GESTIONE_ACCODAMENTO)
                    instance.startQueuing();
                instance.printNonFiscalEmptyLine();
                final ArrayList<RF_ItemCategorie> itemsRes = dbHandler.getRescontoVenbanCategoria(fiscale.getVenban().getId());
                instance.printNonFiscalLine("STAMPA RESOCONTO CATEGORIE", DHEIGHT_CENTER_PARAMS);
                instance.printNonFiscalBreakLine();
                double totPerc = 0.0;
                // Wide models use 25+14+9 = 48 columns and the others 14+10+7 = 31. The
                // description is cut to the first width.
                final String rowFormat = lineTextPrinterProcol(modello) ? "%-25s%14s%9s" : "%-14s%10s%7s";
                final int substrPos = lineTextPrinterProcol(modello) ? 25 : 14;
                instance.printNonFiscalLine(String.format(rowFormat, "Categoria", "TOTAL", "%"), NO_PARAMS);
                instance.printNonFiscalBreakLine();
                double rowPerc;
                final double TOTAL_CON_INCASSI = fiscale.getVenban().getTotale() + fiscale.getTotaleGiftPayment() + fiscale.getTotalePrepagatePayment();
                for (final RF_ItemCategorie itemCat : itemsRes) {
                    // totPerc adds the category totals, not the percentages, and is printed as
                    // TOTAL.
                    totPerc += itemCat.getTotale();
                    // A zero total would divide by zero, so each row shows 1.0. Otherwise 25.00
                    // out of 200.00 shows 12.5.
                    if (TOTAL_CON_INCASSI == 0) {
                        rowPerc = 1.0;
                    } else {
                        rowPerc = itemCat.getTotale() * 100.0 / TOTAL_CON_INCASSI;
                    }
                    instance.printNonFiscalLine(String.format(rowFormat, Utils.substring(itemCat.getDescrizione(), substrPos), Utils.decimalFormat(itemCat.getTotale()), Utils.decimalFormat(rowPerc)), NO_PARAMS);
                }
                instance.printNonFiscalBreakLine();
                instance.printNonFiscalLine(String.format(formatRow2(20), "TOTAL", Utils.decimalFormat(Precision.round(totPerc, 2, 4))), NO_PARAMS);
                instance.printNonFiscalEmptyLine();
                instance.writeCommand("7/1/6//");
                if (GESTIONE_ACCODAMENTO) {
                    instance.stopQueing();
                    instance.writeDoubleQ6();
                }
            }

            if (fiscale.getElectronicPaymentsPaid() != null && !fiscale.getElectronicPaymentsPaid().isEmpty())
                stampaRicevutaPos(fiscale.getElectronicPaymentsPaid(), false);

            if (fiscale.getImportoTicketResto() > 0)
                stampaRestoTicket(fiscale.getImportoTicketResto(), response.getNumOperazione());

            // The tallon is printed only for a counter sale (table id 0, not takeaway or delivery)
            // outside spesa and delivery orders, and only when a movement with a tallon exists.
            if (!isSpesa && fiscale.getTavolo().getId() == 0 && !fiscale.getTavolo().isTipoAspDom() && configuration.isGestioneTallon() && dbHandler.checkExistsMovimentoWithTallon(fiscale.getTavolo()) && fiscale.getOrdineWydelivery() == null)
                stampaTallonScontrino(fiscale.getTavolo(), configuration);

            if (fiscale.getGiftPayment() != null && !fiscale.getGiftPayment().isEmpty()) {
                dbHandler.insertVenbanOperazionePayedCard(fiscale.getGiftPayment(), fiscale.getVenban().getId());

                //stampo i tag gift
                for (PayedCardBasic card : fiscale.getGiftPayment()) {
                    if (card.getProfilo().isRiepilogoScontrino()) {
                        card.updateSaldo(dbHandler.getGiftOperazioni(card.getId()));
                        stampaTallonsPayedCard(card, ItemStoricoPayedCard.TypeOperazione.PAGAMENTO, fiscale.getCassiere());
                    }
                }
                //reset tmp elements
                fiscale.getGiftPayment().clear();
            }
            if (fiscale.getPrepagataPayment() != null && !fiscale.getPrepagataPayment().isEmpty()) {
                //inserire l'operazione del prepagato
                dbHandler.insertVenbanOperazionePayedCard(fiscale.getPrepagataPayment(), fiscale.getVenban().getId());
                //stampare ricevuta
                for (PayedCardBasic card : fiscale.getPrepagataPayment()) {
                    if (card.getProfilo().isRiepilogoScontrino()) {
                        card.updateSaldo(dbHandler.getGiftOperazioni(card.getId()));
                        stampaTallonsPayedCard(card, ItemStoricoPayedCard.TypeOperazione.PAGAMENTO, fiscale.getCassiere());
                    }
                }
                //reset tmp elements
                fiscale.getPrepagataPayment().clear();
            }

            response.setResponseData(new AxonMicrelecReplyPacketData(0, ""));
        } catch (AxonMicrelecProtocolException ex) {
            //Controllo ultima riga in memoria fiscale stampata in precedenza
            if (!GESTIONE_ACCODAMENTO && response.isFirstRowPrinted()) {
                try {
                    final AxonMicrelecReplyPacketData axonResponse = instance.writeCommand(isOlderFicalCore ? "X/" : ",/105");
                    if (axonResponse.getStatus() == 0) {
                        final String[] data = axonResponse.getReceivedString().split("/");
                        if (isOlderFicalCore && data.length > 5)
                            fiscalNumberExt = Utils.zeroIfNullOrEmptyToIntWClear(data[4]);
                        else if (data.length >= 8) {
                            fiscalNumberExt = Utils.zeroIfNullOrEmptyToIntWClear(data[5]);
                            zClosure = Utils.zeroIfNullOrEmptyToIntWClear(data[4]);
                            serialNumber = data[8];
                        }
                    }
                } catch (AxonMicrelecProtocolException retryEx) {
                    // A -55006 reply is parsed the same way as a normal one.
                    if (retryEx.getReplyPacketData().getStatus() == -55006) {
                        final String[] data = retryEx.getReplyPacketData().getReceivedString().split("/");
                        if (isOlderFicalCore && data.length > 5)
                            fiscalNumberExt = Utils.zeroIfNullOrEmptyToIntWClear(data[4]);
                        else if (data.length >= 8) {
                            fiscalNumberExt = Utils.zeroIfNullOrEmptyToIntWClear(data[5]);
                            zClosure = Utils.zeroIfNullOrEmptyToIntWClear(data[4]);
                            serialNumber = data[8];
                        }
                    }
                } catch (Exception ignored) {
                    // numero scontrino non leggibile: resta l'errore originale
                }
                if (fiscalNumberExt > 0) {
                    response.setNumOperazione(fiscalNumberExt);
                    fiscale.getVenban().setzClosure(zClosure);
                    fiscale.getVenban().setMatricola(serialNumber);
                    fiscale.getVenban().setFiscaleStampato(true);
                }
            }
            response.setResponseData(ex.getReplyPacketData());
        } catch (Exception e) {
            // Errors other than protocol errors are logged and reported as -55003.
            manageConnectionError("STAMPA SCONTRINO FISCALE", e);
            response.setResponseData(new AxonMicrelecReplyPacketData(-55003, null));
        } finally {
            // The connection is always closed and the display unblocked, including after the early
            // returns above.
            instance.disconnect();
            DisplayController.getInstance().setBlocked(false);
        }
        return response;
    }

}
