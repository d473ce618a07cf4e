package it.obvedor.wycash.printers.axon;

import it.brasabex.eletronicpayment.ftpa.ultroneo.models.GYBWebCodes;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecProtocolException;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.library.printerlibrary.axon.IAxonMicrelecProtocol;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.eletronicpayment.ElectronicPaymentItem;
import it.obvedor.wycash.eletronicpayment.ElectronicPaymentStructure;
import it.obvedor.wycash.models.Scorta;
import it.obvedor.wycash.models.cf.Intestazione;
import it.obvedor.wycash.models.monitor.CommandMonitorFiscale;
import it.obvedor.wycash.models.monitor.TextMonitorFiscale;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.utils.DebugLogger;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class AxonPrinter extends AbstractPrinter {

    private final IAxonMicrelecProtocol instance;

    /**
     * When true, every printout is wrapped in startQueuing ... stopQueing followed by
     * writeDoubleQ6.
     */
    public boolean GESTIONE_ACCODAMENTO = false;

    private void stampaPiePreconto() throws AxonMicrelecProtocolException, IOException, InterruptedException {
        Intestazione intestazione = dbHandler.getIntestazione();
        if (intestazione != null) {
            if (!StringUtils.isEmpty(intestazione.getPiepr1()))
                instance.printNonFiscalLine(Utils.fixStringSf20(intestazione.getPiepr1()), NO_PARAMS_CENTER);
            if (!StringUtils.isEmpty(intestazione.getPiepr2()))
                instance.printNonFiscalLine(Utils.fixStringSf20(intestazione.getPiepr2()), NO_PARAMS_CENTER);
            if (!StringUtils.isEmpty(intestazione.getPiepr3()))
                instance.printNonFiscalLine(Utils.fixStringSf20(intestazione.getPiepr3()), NO_PARAMS_CENTER);
            if (!StringUtils.isEmpty(intestazione.getPiepr4()))
                instance.printNonFiscalLine(Utils.fixStringSf20(intestazione.getPiepr4()), NO_PARAMS_CENTER);
            if (!StringUtils.isEmpty(intestazione.getPiepr5()))
                instance.printNonFiscalLine(Utils.fixStringSf20(intestazione.getPiepr5()), NO_PARAMS_CENTER);
        }
    }

    /**
     * Same rule as the preconto footer, applied to the receipt footer lines.
     */
    private void stampaPieScontrino() throws AxonMicrelecProtocolException, IOException, InterruptedException {
        Intestazione intestazione = dbHandler.getIntestazione();
        if (intestazione != null) {
            if (!StringUtils.isEmpty(intestazione.getPie1()))
                instance.printNonFiscalLine(Utils.fixStringSf20(intestazione.getPie1()), NO_PARAMS_CENTER);
            if (!StringUtils.isEmpty(intestazione.getPie2()))
                instance.printNonFiscalLine(Utils.fixStringSf20(intestazione.getPie2()), NO_PARAMS_CENTER);
            if (!StringUtils.isEmpty(intestazione.getPie3()))
                instance.printNonFiscalLine(Utils.fixStringSf20(intestazione.getPie3()), NO_PARAMS_CENTER);
            if (!StringUtils.isEmpty(intestazione.getPie4()))
                instance.printNonFiscalLine(Utils.fixStringSf20(intestazione.getPie4()), NO_PARAMS_CENTER);
            if (!StringUtils.isEmpty(intestazione.getPie5()))
                instance.printNonFiscalLine(Utils.fixStringSf20(intestazione.getPie5()), NO_PARAMS_CENTER);
        }
    }

    private void stampaPieNonFiscali() throws AxonMicrelecProtocolException, IOException, InterruptedException {
        Intestazione intestazione = dbHandler.getIntestazione();
        // Besides a non-null Intestazione, onePieNFIssIsFill() must hold, otherwise no non-fiscal
        // footer is printed at all.
        if (intestazione != null && intestazione.onePieNFIssIsFill()) {
            if (!StringUtils.isEmpty(intestazione.getPienf1()))
                instance.printNonFiscalLine(Utils.fixStringSf20(intestazione.getPienf1()), NO_PARAMS_CENTER);
            if (!StringUtils.isEmpty(intestazione.getPienf2()))
                instance.printNonFiscalLine(Utils.fixStringSf20(intestazione.getPienf2()), NO_PARAMS_CENTER);
            if (!StringUtils.isEmpty(intestazione.getPienf3()))
                instance.printNonFiscalLine(Utils.fixStringSf20(intestazione.getPienf3()), NO_PARAMS_CENTER);
            if (!StringUtils.isEmpty(intestazione.getPienf4()))
                instance.printNonFiscalLine(Utils.fixStringSf20(intestazione.getPienf4()), NO_PARAMS_CENTER);
            if (!StringUtils.isEmpty(intestazione.getPienf5()))
                instance.printNonFiscalLine(Utils.fixStringSf20(intestazione.getPienf5()), NO_PARAMS_CENTER);
        }
    }

    public AxonMicrelecReplyPacketData showImageOnDisplay(String command) {
        instanceAxon();
        try {
            instance.writeCommand("7/0/4/" + command + "/");
            return new AxonMicrelecReplyPacketData(0, "");
        } catch (AxonMicrelecProtocolException e) {
            return e.getReplyPacketData();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            // -55002 marks a non-protocol failure on the display. The printing methods use -55003
            // for the same case.
            return new AxonMicrelecReplyPacketData(-55002, "");
        } finally {
            // The connection is closed on every path, including success.
            instance.disconnect();
        }
    }

    /**
     * @return restituisce il codice di errore; in caso di OK msg = '' (stringa vuota)
     */
    @Override
    public AxonMicrelecReplyPacketData writeOnDisplay(CommandMonitorFiscale commandMonitorFiscale) {
        instanceAxon();
        try {
            // Commands of any other type write nothing and still report success (code 0).
            if (commandMonitorFiscale instanceof TextMonitorFiscale) {
                instance.writeCommand("7/0/1/" + ((TextMonitorFiscale) commandMonitorFiscale).getLineOne() + "/");
                instance.writeCommand("7/0/2/" + ((TextMonitorFiscale) commandMonitorFiscale).getLineTwo() + "/");
            }
            return new AxonMicrelecReplyPacketData(0, "");
        } catch (AxonMicrelecProtocolException e) {
            instance.disconnect();
            return e.getReplyPacketData();
        } catch (Exception e) {
            instance.disconnect();
            DebugLogger.getInstance().writeException(e);
        }
        return new AxonMicrelecReplyPacketData(-55002, "");
    }

    /**
     * This method neither connects nor disconnects, so the caller must hold an open connection.
     */
    private void stampaRestoTicket(double resto, int documentNumber) throws AxonMicrelecProtocolException, IOException, InterruptedException {
        if (GESTIONE_ACCODAMENTO)
            instance.startQueuing();
        instance.printNonFiscalEmptyLine();
        instance.printNonFiscalLine("BUONO SCONTO", DHEIGHT_CENTER_PARAMS);
        // The amount is right-aligned in 7 characters after the label.
        instance.printNonFiscalLine(String.format("Importo Euro  %7s", Utils.decimalFormat(resto)), NO_PARAMS);
        instance.printNonFiscalEmptyLine();
        instance.printNonFiscalLine("Riferimento doc. commerciale :", NO_PARAMS_CENTER);
        instance.printNonFiscalLine(DateController.internTodayNoSec(), NO_PARAMS_CENTER);
        // The number is zero-padded to 4 digits, e.g. 27 prints as "Numero doc. 0027".
        instance.printNonFiscalLine("Numero doc. " + Utils.addCharFirst(String.valueOf(documentNumber), 4, '0'), NO_PARAMS_CENTER);
        instance.writeCommand("7/1/6//");
        if (GESTIONE_ACCODAMENTO) {
            instance.stopQueing();
            instance.writeDoubleQ6();
        }
    }

    /**
     * @param cassiere    cassiere che ha effettuato il movimento
     * @param scortas     lista di scorte da stampare
     * @param is_carico   se è in carico o scarico
     * @return restituisce il codice di errore; in caso di OK msg = '' (stringa vuota)
     */
    @Override
    public AxonMicrelecReplyPacketData stampaMovimentiScarto(Cassiere cassiere, ArrayList<Scorta> scortas, boolean is_carico) {
        instanceAxon();
        try {
            // The status check runs before the queue is opened, so a printer error returns before
            // any line is queued.
            instance.checkPrinterStatus();
            instance.writeCommand(",/10");
            if (GESTIONE_ACCODAMENTO)
                instance.startQueuing();

            stampaIntestazione();
            instance.printNonFiscalEmptyLine();
            instance.printNonFiscalLine("STAMPA MOVIMENTO SCORTE", BOLD_CENTER_PARAMS);
            instance.printNonFiscalEmptyLine();
            if (is_carico)
                instance.printNonFiscalLine("Carico scorte", BOLD_PARAMS);
            else
                instance.printNonFiscalLine("Scarico scorte", BOLD_PARAMS);
            instance.printNonFiscalEmptyLine();

            instance.printNonFiscalLine("Data : " + printCurrentDataTime(mContext), NO_PARAMS);
            instance.printNonFiscalEmptyLine();
            instance.printNonFiscalLine("Operatore : " + cassiere.getNominativo(), NO_PARAMS);
            instance.printNonFiscalEmptyLine();

            // Both layouts are 8 code columns plus 10 quantity columns; the description takes 30
            // columns (48 in all) or 13 (31 in all). sizeDescr must stay equal to the middle
            // width.
            String textLine = lineTextPrinterProcol(modello) ? "%-8s%-30s%10s" : "%-8s%-13s%10s";
            instance.printNonFiscalLine(String.format(textLine, "Codice", "Descrizione", "Q.ta Scorta"), BOLD_PARAMS);
            int sizeDescr = lineTextPrinterProcol(modello) ? 30 : 13;
            instance.printNonFiscalEmptyLine();
            for (Scorta scorta : scortas) {
                // Rows whose stock has no product are skipped silently.
                if (scorta.getProdotto() != null) {
                    instance.printNonFiscalLine(
                            String.format(textLine, Utils.substring(scorta.getProdotto().getCodice(), 8),
                                    scorta.getProdotto().getDescrizione(sizeDescr),
                                    Utils.substring(String.valueOf(Precision.round((scorta.getScorta() < 0 ? -scorta.getScorta() : scorta.getScorta()), 3, 4)), 9)), NO_PARAMS);
                }
            }

            instance.writeCommand("m/");
            if (GESTIONE_ACCODAMENTO) {
                instance.stopQueing();
                instance.writeDoubleQ6();
            }
            return new AxonMicrelecReplyPacketData(0, "");
        } catch (AxonMicrelecProtocolException e) {
            return e.getReplyPacketData();
        } catch (Exception e) {
            // Logs the failure before the generic -55003 is returned. Protocol errors skip this
            // and pass on the printer's own reply.
            manageConnectionError("STAMPA MOVIMENTI SCARTO",e);
            return new AxonMicrelecReplyPacketData(-55003, null);
        } finally {
            instance.disconnect();
        }
    }

    @Override
    public AxonMicrelecReplyPacketData stampaRicevutaPos(HashMap<String, ElectronicPaymentStructure> mRisultatiTransazione, boolean boolean_check_status) throws AxonMicrelecProtocolException, IOException, InterruptedException {
        boolean isPrinted = false;
        try {
            if (boolean_check_status) {
                instanceAxon();
                instance.checkPrinterStatus();
            }
            for (Map.Entry<String, ElectronicPaymentStructure> entry : mRisultatiTransazione.entrySet()) {
                for (ElectronicPaymentItem electronicPaymentItem : entry.getValue().getElectronicPaymentItems()) {
                    if (electronicPaymentItem.canPrint()) {
                        // One queue wraps all copies of a single item. It is closed once per item,
                        // not once per copy.
                        if (GESTIONE_ACCODAMENTO)
                            instance.startQueuing();
                        for (int indexCopiedRicevute = 0; indexCopiedRicevute < electronicPaymentItem.getPaymentResponse().getCopie(); indexCopiedRicevute++) {
                            instance.printNonFiscalEmptyLine();
                            // The receipt text is cut first into blocks at blank-line gaps, then
                            // into single rows. Each row is centred to the model's row width, so
                            // the gaps themselves are not printed.
                            String[] brokenReceiptRows = electronicPaymentItem.getPaymentResponse().getRicevuta().split("\\n\\n\\n");
                            for (String brokenText : brokenReceiptRows) {
                                String[] brokenRows = brokenText.split("\\n");
                                for (String brokenRow : brokenRows) {
                                    instance.printNonFiscalLine(Utils.centerString(Utils.fixStringSf20(brokenRow), modello.getModelloBase().getRowSize()), NO_PARAMS);
                                }
                            }
                            instance.writeCommand("7/1/6//");
                        }
                        if (GESTIONE_ACCODAMENTO) {
                            instance.stopQueing();
                            instance.writeDoubleQ6();
                        }
                        isPrinted = true;
                    }
                }
            }
        } catch (AxonMicrelecProtocolException e) {
            if (!boolean_check_status)
                throw e;
            return e.getReplyPacketData();
        } catch (Exception e) {
            manageConnectionError(" STAMPA RICEVUTA POS",e);
            if (!boolean_check_status)
                throw e;
            return new AxonMicrelecReplyPacketData(-55003, null);
        } finally {
            if (boolean_check_status)
                instance.disconnect();
        }
        // Returns -550021 when no item passed canPrint(), including an empty map. An item with
        // zero copies still counts as printed.
        return new AxonMicrelecReplyPacketData(!isPrinted ? -550021 : 0, "");
    }

    @Override
    public AxonMicrelecReplyPacketData stampaGybWebCodes(GYBWebCodes gybWebCodes) {
        instanceAxon();
        try {
            if (GESTIONE_ACCODAMENTO)
                instance.startQueuing();
            // Here the queue is opened before the status check, the reverse of
            // stampaMovimentiScarto.
            instance.checkPrinterStatus();
            instance.printNonFiscalLine("CODICI WEB GET YOUR BILL", NO_PARAMS_CENTER);
            instance.printNonFiscalEmptyLine(2);
            instance.printNonFiscalLine("Codice Terminale", NO_PARAMS);
            instance.printNonFiscalLine(gybWebCodes.getCode(), NO_PARAMS);
            instance.printNonFiscalEmptyLine(2);
            instance.printNonFiscalLine("Codice Licenza", NO_PARAMS);
            instance.printNonFiscalLine(gybWebCodes.getLicense(), NO_PARAMS);
            instance.printNonFiscalEmptyLine(2);
            instance.printNonFiscalLine("Id Esercente", NO_PARAMS);
            instance.printNonFiscalLine(gybWebCodes.getLocationId(), NO_PARAMS);
            instance.printNonFiscalEmptyLine(2);
            instance.writeCommand("m/");
            if (GESTIONE_ACCODAMENTO) {
                instance.stopQueing();
                instance.writeDoubleQ6();
            }
            // Success here carries a null message, while the other methods return an empty string.
            return new AxonMicrelecReplyPacketData(0, null);
        } catch (AxonMicrelecProtocolException e) {
            return e.getReplyPacketData();
        } catch (Exception e) {
            manageConnectionError("stampaGybWebCodes",e);
            return new AxonMicrelecReplyPacketData(-55003, null);
        } finally {
            instance.disconnect();
        }
    }
}
