/*
 * Declares the operations an Axon printer offers to the rest of the library, whatever link carries
 * its frames: opening and closing the link, timeout and retry tuning, raw commands with or without
 * a parsed reply, status and device queries, fiscal and non-fiscal printing, and a receipt PDF
 * download. Every method that talks to the printer declares the protocol exception, IOException
 * and InterruptedException, so callers handle a printer refusal, a broken link and an interrupted
 * wait separately. The only behaviour given here is the flag overload of printNonFiscalLine, which
 * forwards to the WritePrinterParams form that implementations supply.
 */
package it.brasabex.library.printerlibrary.axon;

import it.brasabex.library.network.Implement.IDownloadProgress;
import it.brasabex.library.printerlibrary.WritePrinterParams;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * An Axon (Micrelec) fiscal printer, whatever the link it is reached through.
 */
public interface IAxonMicrelecProtocol {

    void connect() throws IOException;

    void disconnect();

    void increaseSoTimeout(int millis);

    void increaseRetryParametersIfBusy(int rows);

    AxonMicrelecReplyPacketData writeCommand(String command) throws AxonMicrelecProtocolException, IOException, InterruptedException;

    void writeCommandWithoutResponse(String command) throws AxonMicrelecProtocolException, IOException, InterruptedException;

    AxonMicrelecReplyPacketData checkPrinterStatus() throws AxonMicrelecProtocolException, IOException, InterruptedException;

    AxonMicrelecReplyPacketData checkPrinterStatus(boolean checkOpenDocument) throws AxonMicrelecProtocolException, IOException, InterruptedException;

    InfoDeviceAxon getInfoDeviceAxon() throws AxonMicrelecProtocolException, IOException, InterruptedException;

    boolean getIsG100();

    boolean canDoDigital() throws AxonMicrelecProtocolException, IOException, InterruptedException;

    String getSerialNumber() throws AxonMicrelecProtocolException, IOException, InterruptedException;

    int getZReportNumber() throws AxonMicrelecProtocolException, IOException, InterruptedException;

    AxonMicrelecReplyPacketData printChiusuraFiscale() throws AxonMicrelecProtocolException, IOException, InterruptedException;

    void startQueuing() throws AxonMicrelecProtocolException, IOException, InterruptedException;

    void stopQueing() throws AxonMicrelecProtocolException, IOException, InterruptedException;

    AxonMicrelecReplyPacketData writeDoubleQ6() throws AxonMicrelecProtocolException, IOException, InterruptedException;

    void printNonFiscalLine(String text, WritePrinterParams params) throws AxonMicrelecProtocolException, IOException, InterruptedException;

    /** The same line with its style given as flags: bold, double height, double width, centred. */
    default void printNonFiscalLine(String text, boolean bold, boolean doubleHeight, boolean doubleWidth, boolean center) throws AxonMicrelecProtocolException, IOException, InterruptedException {
        // Only two alignments come out of this overload: center true gives CENTER and false gives
        // START. The flags reach WritePrinterParams in the order bold, double height, double
        // width.
        printNonFiscalLine(text, new WritePrinterParams(bold, doubleHeight, doubleWidth,
                center ? WritePrinterParams.Alignment.CENTER : WritePrinterParams.Alignment.START));
    }

    void printNonFiscalMultiLine(String text, WritePrinterParams params) throws AxonMicrelecProtocolException, IOException, InterruptedException;

    void printNonFiscalEmptyLine() throws AxonMicrelecProtocolException, IOException, InterruptedException;

    void printNonFiscalEmptyLine(int lines) throws AxonMicrelecProtocolException, IOException, InterruptedException;

    void printNonFiscalBreakLine() throws AxonMicrelecProtocolException, IOException, InterruptedException;

    /**
     * Declares plain Exception rather than the protocol's own exceptions, so callers must catch
     * everything it can raise.
     */
    File downloadPDFSontrino(String path, Date date, int zClosure, int number, String regCode, IDownloadProgress progress) throws Exception;
}
