package it.obvedor.wycash.printers.axon;

import it.brasabex.library.printerlibrary.axon.AxonMicrelecProtocolException;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.library.printerlibrary.axon.IAxonMicrelecProtocol;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.controllers.ComandeController;
import it.obvedor.wycash.eletronicpayment.response.ElettronicChiusuraPosResponse;
import it.obvedor.wycash.interfaces.IAsyncLoading;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.ChiusuraFiscaleRT;
import it.obvedor.wycash.models.FormaPagamento;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.stampa.ItemStampaFiscale;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.models.vendita.VenbanPayments;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.utils.DebugLogger;
import java.io.IOException;
import java.net.SocketTimeoutException;

public class AxonPrinter extends AbstractPrinter {

    private final IAxonMicrelecProtocol instance;
    public boolean GESTIONE_ACCODAMENTO;

    public void stampaNoteTavolo(Tavolo tavolo) throws AxonMicrelecProtocolException, IOException, InterruptedException {
        if (!tavolo.getClienteAsporto().getNote().trim().isEmpty()) {
            instance.printNonFiscalMultiLine(Utils.fixStringSf20(tavolo.getNote().trim()), NO_PARAMS);
        }
    }

    @Override
    public AxonMicrelecReplyPacketData eliminaScontrino(Venban venban) {
        instanceAxon();
        AxonMicrelecReplyPacketData reply;
        try {
            instance.checkPrinterStatus();
            instance.writeCommand("+/1/" + DateController.SF20Date(venban.getData()) + "/" + venban.getzClosure() + "/" + venban.getNumero() + "/");
            reply = new AxonMicrelecReplyPacketData(0, null);
        } catch (AxonMicrelecProtocolException ape) {
            reply = ape.getReplyPacketData();
        } catch (Exception e) {
            // Any failure other than a protocol error is logged and reported as -55003 with null
            // data.
            manageConnectionError("ELIMINA SCONTRINO ", e);
            reply = new AxonMicrelecReplyPacketData(-55003, null);
        } finally {
            // The disconnect runs on every path, including after errors.
            instance.disconnect();
        }
        return reply;
    }

    public AxonMicrelecReplyPacketData chiusuraFiscale(int type, final IAsyncLoading<Integer> loading) {
        instanceAxon();
        // The reply starts at status 0, so any path that never overwrites it reports success. That
        // includes type 0 and the socket-timeout path.
        AxonMicrelecReplyPacketData reply = new AxonMicrelecReplyPacketData(0, "");
        try {
            try {
                AxonMicrelecReplyPacketData replyInternal = null;
                try {
                    // The read timeout is raised to 40000 ms before the status check, because this
                    // timeout covers the closure command as well. If a timeout still occurs, the
                    // SocketTimeoutException handler below returns the initial status-0 reply.
                    instance.increaseSoTimeout(40000);
                    instance.checkPrinterStatus(false);
                } catch (AxonMicrelecProtocolException se) {
                    // during an inactive period the closure is printed right away
                    if (!AxonMicrelecReplyPacketData.isInactivePeriod(se.getReplyPacketData().getStatus())) {
                        throw se;
                    }
                    // When this branch sets replyInternal, the null check further down skips a
                    // second printChiusuraFiscale call.
                    replyInternal = instance.printChiusuraFiscale();
                    ItemStampaFiscale.setValueDigitalSc(mContext, 1);
                }
                // Type 0 only sends "x/1///" and pauses 1.5 s. No closure is printed here unless
                // the inactive-period branch already printed one.
                if (type == 0) {
                    instance.writeCommand("x/1///");
                    Thread.sleep(1500);
                } else {
                    if (configuration.isGiornalieroIva()) {
                        instance.writeCommand("x/1///");
                    }
                    if (configuration.isGiornaLieroReparti()) {
                        instance.writeCommand("x/4///");
                    }
                    if (replyInternal == null) {
                        replyInternal = instance.printChiusuraFiscale();
                    }
                    // A non-zero closure status is returned as is, with no record saved and no
                    // counters reset.
                    if (replyInternal.getStatus() != 0) {
                        reply = replyInternal;
                    } else {
                        dbHandler.newChiusuraFiscaleRT(new ChiusuraFiscaleRT(9, DateController.SF20Date(null), replyInternal.getNumChiusura(), 0, "", 0));
                        // This loop counts down from 40 to 1, one second per step, so the wait
                        // lasts about 40 s. G100 printers skip it.
                        if (!instance.getIsG100()) {
                            for (int i = 40; i >= 1; i--) {
                                loading.update(i);
                                Thread.sleep(1000);
                            }
                        }
                        // The ticket counters and numbering preferences are reset only after a
                        // closure that returned status 0.
                        ComandeController.AzzeraContatoriTicket(mContext);
                        Utils.SavePreference("NUMERAZIONE_ASPORTO", 1, mContext);
                        Utils.SavePreference("NUMERAZIONE_COMANDE_INCREMENTALE", 0, mContext);
                    }
                }
            } catch (AxonMicrelecProtocolException ape) {
                reply = ape.getReplyPacketData();
            }
        } catch (SocketTimeoutException e) {
            // a timeout is reported as a successful closure
        } catch (Exception e) {
            manageConnectionError("CHIUSURA FISCALE", e);
            reply = new AxonMicrelecReplyPacketData(-55003, "");
        } finally {
            instance.disconnect();
        }
        return reply;
    }

    public AxonMicrelecReplyPacketData stampaChiusuraPos(ElettronicChiusuraPosResponse response) {
        instanceAxon();
        AxonMicrelecReplyPacketData reply = null;
        try {
            instance.checkPrinterStatus();
            if (GESTIONE_ACCODAMENTO) instance.startQueuing();
            stampaIntestazione();
            // Blocks are separated by three newlines, and those separators are never printed.
            // Single blank lines inside a block become empty centered lines. For example,
            // "A\n\n\nB" prints A then B, while "A\n\nB" prints A, an empty line, then B.
            String[] rows = response.getReceipt().split("\\n\\n\\n");
            for (String row : rows) {
                String[] innerRows = row.split("\\n");
                for (String innerRow : innerRows) {
                    instance.printNonFiscalLine(Utils.centerString(Utils.fixStringSf20(innerRow), modello.getModelloBase().getRowSize()), NO_PARAMS);
                }
            }
            instance.printNonFiscalEmptyLine(2);
            instance.writeCommand("m/");
            // Queuing is stopped and writeDoubleQ6 is sent only when queuing was started above.
            if (GESTIONE_ACCODAMENTO) {
                instance.stopQueing();
                instance.writeDoubleQ6();
            }
            reply = new AxonMicrelecReplyPacketData(0, "");
        } catch (AxonMicrelecProtocolException ape) {
            reply = ape.getReplyPacketData();
        } catch (Exception e) {
            manageConnectionError("STAMPA CHIUSURE POS", e);
            reply = new AxonMicrelecReplyPacketData(-55003, null);
        } finally {
            instance.disconnect();
        }
        return reply;
    }

    /*******************************************************************************************
     *
     * Utility functions
     *
     ******************************************************************************************/

    public static String headerTextPrinterProtocolCenter(String string, ModelPrinter model) {
        int r = model.getModelloBase().getRowSize();

        String tried = headerTextPrinterProtocol(string, model);

        // Example: with r = 20 and the text "ABC", the padded string is 43 chars long. start =
        // (int)(21.5 - 10) = 11 and end = (int)(21.5 + 10) = 31. The result is 20 chars: 9 spaces,
        // "ABC", then 8 spaces.
        String spaces = String.format("%" + r + "s%s%" + r + "s", "", tried, "");
        int start = (int) ((float) spaces.length() / 2 - (float) r / 2);
        int end = (int) ((float) spaces.length() / 2 + (float) r / 2);
        return spaces.substring(start, end);
    }

    public static boolean lineTextPrinterProcol(ModelPrinter model) {
        // Only the listed models return false. Every other model, including ones added later,
        // returns true.
        switch (model.getModelloBase()) {
            case EDOPLUS:
            case HELIOS:
            case AXONSERVICE:
            case AXONSERVICE300:
            case AXONSERVICEAP100:
            case OLIVETTI_EGO:
                return false;
        }
        return true;
    }

    /**
     * Every model except EDOPLUS and HELIOS counts as the old protocol.
     */
    public static boolean protocolOld(ModelPrinter model) {
        switch (model.getModelloBase()) {
            case EDOPLUS:
            case HELIOS:
                return false;
        }
        return true;
    }

    public static String headerTextPrinterProtocol(String string, ModelPrinter model) {
        return Utils.substring(string, model.getModelloBase().getRowSize());
    }

    public static String saleTextPrinterProtocol(String desc, ModelPrinter model) {
        String res;
        switch (model.getModelloBase()) {
            case EDOPLUS:
            case HELIOS:
            case AXONSERVICE:
            case AXONSERVICE300:
                // These 20/30 character limits must match getRowSaleSize for the same models.
                res = Utils.substring(desc.trim(), 20).trim();
                break;
            default:
                res = Utils.substring(desc.trim(), 30).trim();
        }
        return res;
    }

    public static int getRowSaleSize(ModelPrinter model) {
        switch (model.getModelloBase()) {
            case EDOPLUS:
            case HELIOS:
            case AXONSERVICE:
            case AXONSERVICE300:
                return 20;
            default:
                return 30;
        }
    }

    public static String discoutTextPrinterProtocol(String desc, ModelPrinter model) {
        switch (model.getModelloBase()) {
            case EDOPLUS:
            case HELIOS:
            case AXONSERVICE:
            case AXONSERVICE300:
                // Unlike the sale text, the description is not trimmed before it is cut.
                return Utils.substring(desc, 15);
            default:
                return Utils.substring(desc, 20);
        }
    }

    private void manageConnectionError(String msg, Exception e) {
        DebugLogger.getInstance().writeException(e);
        MainLogger.getInstance(mContext).writeLog("Errore di connessione durante l'operazione : " + msg.trim() + " " + e.getMessage());
    }

    private String checkPaymentPos(VenbanPayments payment) {
        // Only payments of type 1 are checked. Every other type yields an empty string.
        if (payment.getTipo() == 1) {
            return checkPaymentPos(payment.getCodiceEcr());
        }
        return "";
    }

    private String checkPaymentPos(FormaPagamento pos) {
        if (pos.getTipo() == 1) {
            return checkPaymentPos(pos.getCodiceEcr());
        }
        return "";
    }

    /**
     * Only XML11 models with a disabled POS payment code get a value. That value is 14 timestamp
     * digits plus "000000", which makes 20 characters.
     */
    private String checkPaymentPos(int codiceECR) {
        if (modello.getModelloBase().isXml11()) {
            if (dbHandler.isPamentoPosDisabled(codiceECR)) {
                return DateController.todayFile("ddMMyyyyHHmmss") + "000000";
            }
        }
        return "";
    }
}
