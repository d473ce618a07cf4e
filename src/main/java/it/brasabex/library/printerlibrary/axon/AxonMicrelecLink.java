package it.brasabex.library.printerlibrary.axon;

import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.interfaces.LoggerDefault;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * The Axon (Micrelec) fiscal printer protocol over a byte link. A command is the app's payload,
 * fields separated by "/", sent as the frame STX, a two-digit sequence number, the payload, a
 * two-digit hexadecimal checksum (the sum of the sequence and payload bytes, modulo 256) and ETX.
 * The printer answers ACK followed by a reply frame of the same form with the same sequence
 * number, or NAK when the frame arrived damaged, and then the frame is sent again. A reply whose
 * state is busy is asked again after a pause. The link itself (socket, serial line, on-device
 * service) is the transport; commands open it when it is closed.
 */
public class AxonMicrelecLink {

    public static final byte STX = 0x02, ETX = 0x03, ACK = 0x06, NAK = 0x15;
    public static final Charset CHARSET = Charset.forName("ISO-8859-15");
    static final int STATE_BUSY = 90;
    private static final int SO_TIMEOUT = 10000;
    private static final int NAK_RETRIES = 3;
    private static final int BUSY_RETRIES = 5;
    private static final long BUSY_PAUSE_MS = 200;

    protected LoggerDefault logger;
    protected int numChar = 42;
    protected int soTimeout = SO_TIMEOUT;
    protected AxonTransport transport;
    private int busyRetries = BUSY_RETRIES;
    private int sequence;

    public AxonMicrelecLink() {
    }

    public AxonMicrelecLink(AxonTransport transport, int numChar) {
        this.transport = transport;
        this.numChar = numChar;
    }

    public void connect() throws IOException {
        if (!transport.isOpen())
            transport.open(soTimeout);
    }

    public void disconnect() {
        busyRetries = BUSY_RETRIES;
        soTimeout = SO_TIMEOUT;
        if (transport != null)
            transport.close();
    }

    /** A longer read timeout for slow jobs such as closures; it lasts until the disconnection. */
    public void increaseSoTimeout(int millis) {
        soTimeout = Math.max(soTimeout, millis);
        if (transport != null && transport.isOpen())
            transport.setTimeout(soTimeout);
    }

    /** Long receipts keep a busy printer waiting longer: one more retry for each row. */
    public void increaseRetryParametersIfBusy(int rows) {
        busyRetries = BUSY_RETRIES + Math.max(rows, 0);
    }

    public static byte[] buildFrame(int sequence, String payload) {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        byte[] body = (String.format("%02d", sequence % 100) + payload).getBytes(CHARSET);
        frame.write(STX);
        frame.write(body, 0, body.length);
        byte[] chk = String.format("%02X", checksum(body, 0, body.length)).getBytes(CHARSET);
        frame.write(chk, 0, 2);
        frame.write(ETX);
        return frame.toByteArray();
    }

    public static int checksum(byte[] data, int from, int to) {
        int sum = 0;
        for (int i = from; i < to; i++)
            sum += data[i] & 0xFF;
        return sum & 0xFF;
    }

    /**
     * The payload of a frame, or null when the frame is damaged (markers, sequence or checksum).
     */
    public static String readFrame(byte[] frame, int expectedSequence) {
        int n = frame.length;
        if (n < 6 || frame[0] != STX || frame[n - 1] != ETX)
            return null;
        String chk = new String(frame, n - 3, 2, CHARSET);
        if (!chk.equalsIgnoreCase(String.format("%02X", checksum(frame, 1, n - 3))))
            return null;
        String body = new String(frame, 1, n - 4, CHARSET);
        if (expectedSequence >= 0 && !body.startsWith(String.format("%02d", expectedSequence % 100)))
            return null;
        return body.substring(2);
    }

    /** Sends one command and returns the printer's reply, whatever its status. */
    protected AxonMicrelecReplyPacketData send(String payload) throws AxonMicrelecProtocolException, IOException, InterruptedException {
        connect();
        int busy = 0, naks = 0;
        while (true) {
            int seq = sequence = (sequence + 1) % 100;
            byte[] answer = transport.transact(buildFrame(seq, payload));
            String reply = answer.length > 1 ? readFrame(answer, seq) : null;
            if (reply == null) {
                if (answer.length == 1 && answer[0] == NAK && ++naks <= NAK_RETRIES)
                    continue;
                log("AXON NO REPLY - " + payload);
                throw new AxonMicrelecProtocolException(new AxonMicrelecReplyPacketData(AxonMicrelecReplyPacketData.NO_REPLY, payload));
            }
            AxonMicrelecReplyPacketData data = AxonMicrelecReplyPacketData.parse(reply);
            if (data.getStatus() != STATE_BUSY)
                return data;
            if (++busy > busyRetries)
                throw new AxonMicrelecProtocolException(new AxonMicrelecReplyPacketData(AxonMicrelecReplyPacketData.BUSY, reply));
            Thread.sleep(BUSY_PAUSE_MS);
        }
    }

    /** Sends a command; any status but 0 is thrown with the printer's reply. */
    public AxonMicrelecReplyPacketData writeCommand(String payload) throws AxonMicrelecProtocolException, IOException, InterruptedException {
        AxonMicrelecReplyPacketData data = send(payload);
        if (data.getStatus() != 0) {
            log("AXON ERROR " + data.getStatus() + " - " + payload + " - " + data.getReceivedString());
            throw new AxonMicrelecProtocolException(data);
        }
        return data;
    }

    /** Sends a command whose reply is not checked. */
    public void writeCommandWithoutResponse(String payload) throws AxonMicrelecProtocolException, IOException, InterruptedException {
        send(payload);
    }

    public AxonMicrelecReplyPacketData checkPrinterStatus() throws AxonMicrelecProtocolException, IOException, InterruptedException {
        return checkPrinterStatus(true);
    }

    /**
     * Asks the printer's state. A state other than ready is thrown; with checkOpenDocument false a
     * document left open does not count.
     */
    public AxonMicrelecReplyPacketData checkPrinterStatus(boolean checkOpenDocument) throws AxonMicrelecProtocolException, IOException, InterruptedException {
        AxonMicrelecReplyPacketData data = send("?/");
        int status = data.getStatus();
        boolean openDocument = status == AxonMicrelecReplyPacketData.STATE_DOCUMENT_OPEN || status == AxonMicrelecReplyPacketData.STATE_NON_FISCAL_OPEN;
        if (status != 0 && (checkOpenDocument || !openDocument))
            throw new AxonMicrelecProtocolException(data);
        return data;
    }

    /** Prints the fiscal closure (Z report); the reply carries the closure number. */
    public AxonMicrelecReplyPacketData printChiusuraFiscale() throws AxonMicrelecProtocolException, IOException, InterruptedException {
        return writeCommand("x/0///");
    }

    public void startQueuing() throws AxonMicrelecProtocolException, IOException, InterruptedException {
        writeCommand("Q/1/");
    }

    public void stopQueing() throws AxonMicrelecProtocolException, IOException, InterruptedException {
        writeCommand("Q/0/");
    }

    /**
     * Asks twice for the outcome of the queued commands: the printer runs the queue on the first
     * request, the second reply holds five queue fields followed by the reply of the last queued
     * command. An error there is thrown like any other.
     */
    public AxonMicrelecReplyPacketData writeDoubleQ6() throws AxonMicrelecProtocolException, IOException, InterruptedException {
        writeCommand("Q/6/");
        AxonMicrelecReplyPacketData data = writeCommand("Q/6/");
        String[] f = data.getReceivedString().split("/");
        if (f.length > 7 && parseInt(f[7]) != 0)
            throw new AxonMicrelecProtocolException(new AxonMicrelecReplyPacketData(AxonMicrelecReplyPacketData.statusForError(parseInt(f[7])), data.getReceivedString()));
        return data;
    }

    public void printNonFiscalLine(String text, WritePrinterParams params) throws AxonMicrelecProtocolException, IOException, InterruptedException {
        int width = params.isDoubleWidth() ? numChar / 2 : numChar;
        writeCommand("7/1/" + attribute(params) + "/" + align(text == null ? "" : text.replace('/', '-'), width, params.getAlignment()) + "/");
    }

    /** Splits the text into rows of the line width, breaking between words where it can. */
    public void printNonFiscalMultiLine(String text, WritePrinterParams params) throws AxonMicrelecProtocolException, IOException, InterruptedException {
        for (String row : splitRows(text == null ? "" : text.trim(), params.isDoubleWidth() ? numChar / 2 : numChar))
            printNonFiscalLine(row, params);
    }

    public void printNonFiscalEmptyLine() throws AxonMicrelecProtocolException, IOException, InterruptedException {
        writeCommand("7/1/1/ /");
    }

    public void printNonFiscalEmptyLine(int lines) throws AxonMicrelecProtocolException, IOException, InterruptedException {
        for (int i = 0; i < lines; i++)
            printNonFiscalEmptyLine();
    }

    public void printNonFiscalBreakLine() throws AxonMicrelecProtocolException, IOException, InterruptedException {
        writeCommand("7/1/1/" + repeat('-', numChar) + "/");
    }

    /** Text attribute: 1 normal, 2 bold, 3 double height, 4 bold double height, 5 double width. */
    static int attribute(WritePrinterParams params) {
        if (params.isDoubleWidth())
            return 5;
        return 1 + (params.isBold() ? 1 : 0) + (params.isDoubleHeight() ? 2 : 0);
    }

    static String align(String text, int width, WritePrinterParams.Alignment alignment) {
        if (text.length() >= width)
            return text.substring(0, width);
        int pad = width - text.length();
        switch (alignment) {
            case CENTER:
                return repeat(' ', pad / 2) + text + repeat(' ', pad - pad / 2);
            case END:
                return repeat(' ', pad) + text;
            default:
                return text;
        }
    }

    static List<String> splitRows(String text, int width) {
        List<String> rows = new ArrayList<>();
        StringBuilder row = new StringBuilder();
        for (String word : text.split(" +")) {
            while (word.length() > width) {
                if (row.length() > 0) {
                    rows.add(row.toString());
                    row.setLength(0);
                }
                rows.add(word.substring(0, width));
                word = word.substring(width);
            }
            if (row.length() > 0 && row.length() + 1 + word.length() > width) {
                rows.add(row.toString());
                row.setLength(0);
            }
            if (row.length() > 0)
                row.append(' ');
            row.append(word);
        }
        if (row.length() > 0 || rows.isEmpty())
            rows.add(row.toString());
        return rows;
    }

    static String repeat(char c, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++)
            sb.append(c);
        return sb.toString();
    }

    static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    protected void log(String line) {
        if (logger != null)
            logger.writeLog(line);
    }
}
