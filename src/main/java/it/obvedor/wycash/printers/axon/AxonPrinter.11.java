package it.obvedor.wycash.printers.axon;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecProtocolException;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.library.printerlibrary.axon.IAxonMicrelecProtocol;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.stampa.ItemStampaFiscale;
import it.obvedor.wycash.printers.AbstractPrinter;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class AxonPrinter extends AbstractPrinter {

    public boolean GESTIONE_ACCODAMENTO;
    private final IAxonMicrelecProtocol instance;

    /**
     * Esegue il comando che gli viene passato
     *
     * @param command   Comando da eseguire
     * @param parameter Valore da inviare al comando
     * @return ReplyPacketData Risposta della stampante
     */
    @Override
    public AxonMicrelecReplyPacketData sendCommandFiscale(String command, String parameter) {
        instanceAxon();
        AxonMicrelecReplyPacketData micrelecReplyPacketData;
        try {
            switch (command) {
                case "ANL":
                    micrelecReplyPacketData = instance.writeCommand("+/");
                    break;
                case "ERF":
                    int azzeraVoceFattura = 0;
                    // The series is padded to at least three characters and followed by a
                    // six-digit zero counter, e.g. series "A" gives "A  000000".
                    String parametro = StringUtils.rightPad(Utils.substring(configuration.getSerieFattura(), 3), 3, " ") + StringUtils.leftPad(String.valueOf(azzeraVoceFattura), 6, "0");
                    micrelecReplyPacketData = instance.writeCommand("I/" + parametro + "/1/");
                    break;
                case "RCFNUM":
                    AxonMicrelecReplyPacketData checkStatus = instance.checkPrinterStatus();
                    // The reply returned is the status check made before the command. This command
                    // gets no response of its own, so a failure here is not reported.
                    instance.writeCommandWithoutResponse("@/6/" + parameter + "/" + parameter + "/////1/");
                    micrelecReplyPacketData = checkStatus;
                    break;
                case "RCFDATA":
                    AxonMicrelecReplyPacketData checkStatus1 = instance.checkPrinterStatus();
                    instance.writeCommandWithoutResponse("@/7/////" + parameter + "/" + parameter + "/1/");
                    micrelecReplyPacketData = checkStatus1;
                    break;
                case "VERS":
                case "FNDCS": {
                    AxonMicrelecProtocolException exception;
                    try {
                        instance.writeCommand("6/0/");
                    } catch (AxonMicrelecProtocolException ex) {
                        exception = ex;
                        // Status 0 and these four codes count as acceptable, and the sequence goes
                        // on. Any other status returns that reply at once, so the remaining "5/1/"
                        // commands are never sent.
                        if (exception.getReplyPacketData().getStatus() != 0 && exception.getReplyPacketData().getStatus() != -550014 && exception.getReplyPacketData().getStatus() != -550013 && exception.getReplyPacketData().getStatus() != -550016 && exception.getReplyPacketData().getStatus() != -550015) {
                            return exception.getReplyPacketData();
                        }
                    }
                    try {
                        instance.writeCommand("5/1/" + Math.abs(Utils.zeroIfNullOrEmptyWClear(parameter)) + "////");
                    } catch (AxonMicrelecProtocolException ex) {
                        exception = ex;
                        if (exception.getReplyPacketData().getStatus() != 0 && exception.getReplyPacketData().getStatus() != -550014 && exception.getReplyPacketData().getStatus() != -550013 && exception.getReplyPacketData().getStatus() != -550016 && exception.getReplyPacketData().getStatus() != -550015) {
                            return exception.getReplyPacketData();
                        }
                    }
                    // Only this last command's reply is returned. If it throws, the outer catch
                    // returns its reply data instead.
                    micrelecReplyPacketData = instance.writeCommand("5/1/0////");
                break;
                }
                case "APC":
                    micrelecReplyPacketData = instance.writeCommand("q/1/");
                    break;
                case "CL":
                    // This reply is discarded, but if it throws, the second command is never sent.
                    instance.writeCommand(")/118/0");
                    micrelecReplyPacketData = instance.writeCommand(")/28/1/");
                    break;
                case "DL":
                    micrelecReplyPacketData = instance.writeCommand("\\/" + 96 + "/0///1234567890//////////////");
                    break;
                case "GDFE":
                    // The status result is ignored. Only its exception matters, because it stops
                    // "@/3" from being sent.
                    instance.checkPrinterStatus();
                    micrelecReplyPacketData = instance.writeCommand("@/3/////" + parameter + "/1/");
                    break;
                case "PRLV":
                    AxonMicrelecProtocolException exception;
                    try {
                        instance.writeCommand("6/1/");
                    } catch (AxonMicrelecProtocolException ex) {
                        exception = ex;
                        // Same tolerated set as VERS/FNDCS. The only difference in this branch is
                        // the opening "6/1/" instead of "6/0/".
                        if (exception.getReplyPacketData().getStatus() != 0 && exception.getReplyPacketData().getStatus() != -550013 && exception.getReplyPacketData().getStatus() != -550014 && exception.getReplyPacketData().getStatus() != -550016 && exception.getReplyPacketData().getStatus() != -550015) {
                            return exception.getReplyPacketData();
                        }
                    }
                    try {
                        instance.writeCommand("5/1/" + Math.abs(Utils.zeroIfNullOrEmptyWClear(parameter)) + "////");
                    } catch (AxonMicrelecProtocolException ex) {
                        exception = ex;
                        if (exception.getReplyPacketData().getStatus() != 0 && exception.getReplyPacketData().getStatus() != -550013 && exception.getReplyPacketData().getStatus() != -550014 && exception.getReplyPacketData().getStatus() != -550016 && exception.getReplyPacketData().getStatus() != -550015) {
                            return exception.getReplyPacketData();
                        }
                    }
                    micrelecReplyPacketData = instance.writeCommand("5/1/0////");
                    break;
                default:
                    // An unknown command sends nothing to the printer and yields -55005. The
                    // finally block still disconnects.
                    micrelecReplyPacketData = new AxonMicrelecReplyPacketData(-55005, null);
                    break;
            }
            return micrelecReplyPacketData;
        } catch (AxonMicrelecProtocolException ex) {
            // For APC, status -550018 is turned into a success reply (0, ""). Every other protocol
            // error is passed back unchanged.
            return command.equalsIgnoreCase("APC") && ex.getReplyPacketData().getStatus() == -550018 ? new AxonMicrelecReplyPacketData(0, "") : ex.getReplyPacketData();
        } catch (Exception ex) {
            manageConnectionError("INVIO COMANDO FISCALE " + command, ex);
            // Any non-protocol failure, such as a connection error, is reported as -55003 after
            // being handed to manageConnectionError.
            return new AxonMicrelecReplyPacketData(-55003, null);
        } finally {
            // This runs on every exit, including the early returns from the inner catches.
            instance.disconnect();
        }
    }

    @Override
    public boolean checkStampanteOnAvvio() {
        instanceAxon();
        try {
            try {
                instance.checkPrinterStatus();
            } catch (AxonMicrelecProtocolException ex) {
                // An inactive-period status is handled by printing the fiscal closure and setting
                // the flag, and startup continues. Any other status is rethrown to the outer
                // catch.
                if (AxonMicrelecReplyPacketData.isInactivePeriod(ex.getReplyPacketData().getStatus())) {
                    instance.printChiusuraFiscale();
                    ItemStampaFiscale.setValueDigitalSc(mContext, 1);
                } else {
                    throw ex;
                }
            }
            if (!instance.getIsG100()) {
                try {
                    // G100 printers skip this step. A -120 failure retries with ",/11", and every
                    // other status is swallowed.
                    instance.writeCommand(",/10");
                } catch (AxonMicrelecProtocolException ex) {
                    if (ex.getReplyPacketData().getStatus() == -120) {
                        instance.writeCommand(",/11");
                    }
                }
            }
            if (configuration.isXml70()) {
                AxonMicrelecReplyPacketData pDataECR = instance.writeCommand(",/96");
                String[] data = pDataECR.getReceivedString().split("/");
                // Field 3 of the "/"-separated reply is read. A shorter or non-numeric reply
                // throws, is caught below, and the method returns false.
                int isECROpen = Integer.parseInt(data[3]);
                // The method returns true only when the field is 1 and DL rounding is off. Every
                // error path returns false.
                if (isECROpen == 1 && !configuration.isArrotondamentoDL()) {
                    return true;
                }
            }
        } catch (AxonMicrelecProtocolException ex) {
            MainLogger.getInstance(mContext).writeLog("PRINTER COMMUNICATION ERROR - " + ex.getReplyPacketData().getReceivedString());
        } catch (Exception ex) {
            manageConnectionError("VERIFICA SCONTRINO AVVIO", ex);
        } finally {
            instance.disconnect();
        }
        return false;
    }


    /**
     * Leggo la data dalla stampante fiscale
     *
     * @return Data contenuta nel dispositivo
     */
    @Override
    public Date letturaDataDispositivo() {
        instanceAxon();
        instance.increaseSoTimeout(60000);
        // On any failure this current local time is returned, so callers cannot tell it apart from
        // a real printer reading.
        Date ret = Calendar.getInstance().getTime();
        try {
            try {
                instance.checkPrinterStatus();
            } catch (AxonMicrelecProtocolException x) {
                if (AxonMicrelecReplyPacketData.isInactivePeriod(x.getReplyPacketData().getStatus())) {
                    instance.printChiusuraFiscale();
                    ItemStampaFiscale.setValueDigitalSc(mContext, 1);
                } else {
                    throw x;
                }
            }
            if (!instance.getIsG100()) {
                try {
                    instance.writeCommand(",/10");
                } catch (AxonMicrelecProtocolException ex) {
                    if (ex.getReplyPacketData().getStatus() == -120) {
                        instance.writeCommand(",/11");
                    }
                }
            }
            AxonMicrelecReplyPacketData result = instance.writeCommand("t/");
            String received = result.getReceivedString();
            String[] dateTime = received.split("/");
            // Fields 3 and 4 are joined and read as ddMMyyHHmmss. The split reply must have at
            // least five fields.
            return DateController.getInternationalPattern().parse(DateController.traduceDate(dateTime[3] + dateTime[4], "ddMMyyHHmmss", DateController.getInternationalPattern().toPattern()));
        } catch (AxonMicrelecProtocolException ex) {
            MainLogger.getInstance(mContext).writeLog("PRINTER COMMUNICATION ERROR - " + ex.getReplyPacketData().getReceivedString());
        } catch (Exception ex) {
            manageConnectionError("Check data dispositivo", ex);
        } finally {
            instance.disconnect();
        }
        return ret;
    }

    /**
     * Verifica il cambio data del fiscal core
     *
     * @return True se la stampante lo segnala, False altrimenti
     */
    @Override
    public boolean fiscalCoreChangeDate() {
        instanceAxon();
        boolean ret = false;
        try {
            AxonMicrelecReplyPacketData packet = instance.writeCommand(",/125");
            String responseString = packet.getReceivedString();
            String[] dateTime = responseString.split("/");
            // Only the exact value 1 in field 3 means a date change. Errors leave the result
            // false.
            if (Integer.parseInt(dateTime[3]) == 1) {
                ret = true;
            }
        } catch (AxonMicrelecProtocolException ex) {
            MainLogger.getInstance(mContext).writeLog("PRINTER COMMUNICATION ERROR - " + ex.getReplyPacketData().getReceivedString());
        } catch (Exception ex) {
            manageConnectionError("Check Fiscal core change data", ex);
        } finally {
            instance.disconnect();
        }
        return ret;
    }

    @Override
    public AxonMicrelecReplyPacketData stampaErrorePos(String data) {
        // Three consecutive newlines separate blocks. Each line of a block is centred to the model
        // row size, and "m/" is sent after every block.
        String[] data_array = data.split("\\n\\n\\n");
        instanceAxon();
        try {
            // Queuing is started and stopped only when GESTIONE_ACCODAMENTO is set, and both
            // checks must agree.
            if (GESTIONE_ACCODAMENTO) {
                instance.startQueuing();
            }
            instance.printNonFiscalEmptyLine();

            for (String row : data_array) {
                String[] rows = row.split("\\n");
                for (String rowWithLimit : rows) {
                    String toPrint = Utils.centerString(Utils.fixStringSf20(rowWithLimit), modello.getModelloBase().getRowSize());
                    instance.printNonFiscalLine(toPrint, NO_PARAMS);

                }
                instance.writeCommand("m/");
            }
            if (GESTIONE_ACCODAMENTO) {
                instance.stopQueing();
                instance.writeDoubleQ6();
            }
            return new AxonMicrelecReplyPacketData(0, "");
        } catch (AxonMicrelecProtocolException ex) {
            return ex.getReplyPacketData();
        } catch (Exception ex) {
            manageConnectionError("STAMPA ERRORE POS", ex);
        } finally {
            instance.disconnect();}
        // null is reached only after a non-protocol exception. Protocol errors return their reply
        // data instead.
        return null;
    }
}
