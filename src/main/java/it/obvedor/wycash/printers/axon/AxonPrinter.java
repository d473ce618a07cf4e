package it.obvedor.wycash.printers.axon;

import android.content.Context;
import it.brasabex.library.network.Implement.IDownloadProgress;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecProtocolException;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.library.printerlibrary.axon.IAxonMicrelecProtocol;
import it.brasabex.library.printerlibrary.axon.InfoDeviceAxon;
import it.obvedor.wycash.evalue.AxonOpType;
import it.obvedor.wycash.interfaces.IAsyncLoading;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class AxonPrinter extends AbstractPrinter {

    public boolean GESTIONE_ACCODAMENTO;
    public boolean SLOW_MODE;

    private final IAxonMicrelecProtocol instance;
    public boolean isOlderFicalCore;

    private void instanceAxon() {
        // Service and serial back-ends connect here. Connection errors are only logged, so the
        // later commands are the ones that fail. The IP back-end is only initialised here, and any
        // other implementation would fail the cast below.
        if (instance instanceof AxonMicrelecServiceProtocol) {
            ((AxonMicrelecServiceProtocol) instance).init(mContext, this.numChar);
            try {
                instance.connect();
            } catch (Exception e) {
                MainLogger.getInstance(mContext).writeLog("SERVICE AXON | " + e.getMessage());
                DebugLogger.getInstance().writeException(e);
            }
        } else if (instance instanceof AxonMicrelecSerialProtocol) {
            ((AxonMicrelecSerialProtocol) instance).init(mContext, GESTIONE_ACCODAMENTO, this.numChar);
            try {
                instance.connect();
            } catch (Exception e) {
                MainLogger.getInstance(mContext).writeLog("USB SERIAL AXON | " + e.getMessage());
                DebugLogger.getInstance().writeException(e);
            }
        } else {
            ((AxonMicrelecIpProtocol) instance).init(modello.getIp(), GESTIONE_ACCODAMENTO, SLOW_MODE, mContext, this.numChar);
        }
    }

    @Override
    public File downloadPDFScontrino(String path, Venban venban, String regCode, IDownloadProgress progressDelegate) {
        instanceAxon();
        try {
            // A date that fails to parse is caught below and returns null. The connection is
            // always closed afterwards.
            return instance.downloadPDFSontrino(path, parseFormat.parse(venban.getData()), venban.getzClosure(), venban.getNumero(), regCode, progressDelegate);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return null;
        } finally {
            instance.disconnect();
        }
    }

    public AxonPrinter(Context context, ModelPrinter printModel) {
        super(context, printModel, printModel.getModelloBase().getRowSize());
        this.instance = getInstanceByModel(printModel);
        this.GESTIONE_ACCODAMENTO = printModel.getModelloBase().isGestioneAccodamento();
        this.SLOW_MODE = printModel.getModelloBase().isSlowMode();
    }

    private static IAxonMicrelecProtocol getInstanceByModel(ModelPrinter p) {
        // The DCR check runs first, so a model flagged as both DCR and service uses the serial
        // protocol.
        if (p.getModelloBase().isDcrFiscale())
            return AxonMicrelecSerialProtocol.getInstance();
        if (p.getModelloBase().isServiceFiscale())
            return AxonMicrelecServiceProtocol.getInstance();
        return AxonMicrelecIpProtocol.getInstance();
    }

    public AxonMicrelecReplyPacketData writeConfiguration(AxonOpType type, IAsyncLoading<Integer> loading, ArrayList<String> config) {
        ArrayList<AxonMicrelecReplyPacketData> list = new ArrayList<>();
        instanceAxon();
        try {
            instance.checkPrinterStatus();
            switch (type) {
                case INTESTAZIONE:
                    return instance.writeCommand("L/" + config.get(0));
                case PIE:
                    return instance.writeCommand("#/" + config.get(0));
                case LOGO:
                    for (int i = 0; i < config.size(); i++) {
                        // Waits 100 ms before each command to pace writes to the device. A
                        // 20-entry loop spends at least 2 seconds sleeping.
                        Thread.sleep(100);
                        list.add(instance.writeCommand(config.get(i)));
                    }
                    break;
                case REPARATI:
                    // Reads config entries 0 to 19, so config needs at least 20 entries. A shorter
                    // list throws IndexOutOfBoundsException, which neither catch handles, though
                    // the finally block still disconnects.
                    for (int i = 0; i < 20; i++) {
                        // Progress runs from 1 to 20 and is reported before each write, so 20
                        // means the last write has started.
                        if (loading != null) loading.update(i + 1);
                        Thread.sleep(100);
                        list.add(instance.writeCommand("N/" + config.get(i)));
                    }
                    break;
                case PAGAMENTI:
                    for (int i = 0; i < 20; i++) {
                        if (loading != null) loading.update(i + 1);
                        Thread.sleep(100);
                        list.add(instance.writeCommand("E/" + config.get(i)));
                    }
                    break;
                case IVA:
                    list.add(instance.writeCommand("b/" + config.get(0)));
                    break;
                case PARAMETRIS:
                    return instance.writeCommand("&/" + config.get(0));
            }
        } catch (IOException | InterruptedException e) {
            manageConnectionError("SCRITTURA DELLE CONFIGURAZIONE", e);
            // -55003 marks a transport failure or interrupt, as opposed to a status reported by
            // the printer.
            return new AxonMicrelecReplyPacketData(-55003, e.getMessage());
        } catch (AxonMicrelecProtocolException e) {
            return e.getReplyPacketData();
        } finally {
            instance.disconnect();
        }
        // Cases that break out of the switch end here with status 0 and empty text. A protocol
        // error on any single write has already returned through the catch.
        return new AxonMicrelecReplyPacketData(0, "");
    }

    public ArrayList<AxonMicrelecReplyPacketData> readConfiguration(AxonOpType type, IAsyncLoading<Integer> loading) throws AxonMicrelecProtocolException {
        ArrayList<AxonMicrelecReplyPacketData> list = new ArrayList<>();
        instanceAxon();
        try {
            instance.checkPrinterStatus();
            // dispatch on the operation type's ordinal
            switch (type.ordinal()) {
                case 0:
                    list.add(instance.writeCommand("O/"));
                    break;
                case 1:
                    list.add(instance.writeCommand("f/"));
                    break;
                case 5:
                    list.add(instance.writeCommand("|/"));
                    break;
                case 4:
                    // Reads are numbered 1 to 20, so each command carries the index, as in "{/1/".
                    for (int i = 1; i <= 20; i++) {
                        if (loading != null) loading.update(i);
                        Thread.sleep(100);
                        list.add(instance.writeCommand("{/" + i + "/"));
                    }
                    break;
                case 3:
                    for (int i = 1; i <= 20; i++) {
                        if (loading != null) loading.update(i);
                        Thread.sleep(100);
                        list.add(instance.writeCommand(":/" + i + "/"));
                    }
                    break;
                case 2:
                    list.add(instance.writeCommand("e/"));
                    break;
                default:
                    break;
            }
        } catch (IOException | InterruptedException e) {
            manageConnectionError("LETTURA DELLE CONFIGURAZIONE", e);
            // Transport failures are rethrown as protocol exceptions, so callers only need to
            // handle AxonMicrelecProtocolException.
            throw new AxonMicrelecProtocolException(new AxonMicrelecReplyPacketData(-55003, e.getMessage()));
        } finally {
            instance.disconnect();
        }
        return list;
    }

    public InfoDeviceAxon getInfoPrinter() {
        instanceAxon();
        try {
            try {
                instance.checkPrinterStatus();
            } catch (AxonMicrelecProtocolException e) {
                // Only statuses 20, 21 and 94 get a "+/" command and a second status check. Any
                // other protocol status is ignored, and the device info is read anyway.
                if (e.getReplyPacketData().getStatus() == 20 || e.getReplyPacketData().getStatus() == 21 || e.getReplyPacketData().getStatus() == 94) {
                    instance.writeCommand("+/");
                    instance.checkPrinterStatus();
                }
            }
            return instance.getInfoDeviceAxon();
        } catch (Exception e) {
            manageConnectionError("INFO DIPOSITIVO", e);
            return null;
        }
    }

    public boolean candDoScontrinoDigitale() {
        instanceAxon();
        try {
            try {
                instance.checkPrinterStatus();
            } catch (AxonMicrelecProtocolException e) {
                // Uses the same status recovery as getInfoPrinter.
                if (e.getReplyPacketData().getStatus() == 20 || e.getReplyPacketData().getStatus() == 21 || e.getReplyPacketData().getStatus() == 94) {
                    instance.writeCommand("+/");
                    instance.checkPrinterStatus();
                }
            }
            return instance.canDoDigital();
        } catch (Exception e) {
            manageConnectionError("INFO DIPOSITIVO", e);
            return false;
        }
    }
}
