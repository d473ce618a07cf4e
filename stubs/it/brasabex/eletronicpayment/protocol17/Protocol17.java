// Stand-in for the card-terminal maker's Protocol 17 library: the framing and the message layout
// that the cash register and the terminal exchange over TCP. Written here from the callers' needs.
//
// Frame: STX, payload (ISO-8859-1 text), ETX, LRC = XOR of every byte after STX up to ETX included.
// The receiver of a frame answers ACK when the LRC matches and NAK otherwise; the sender repeats
// a frame on NAK, up to MAX_TRIES times.
// Request payload: terminal id (8), '0', operation ('P' payment, 'C' closure), register id (8),
// receipt flag ('1' = send the receipt text back), and for a payment the amount in cents (8 digits).
// Reply payload: terminal id (8), '0', 'E', result (2: 00 done, 01 declined, 02 cancelled, other =
// error), amount or day total in cents (8), sequence number or count (6), authorisation code (6),
// the reply text, RS, the receipt text.
package it.brasabex.eletronicpayment.protocol17;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public final class Protocol17 {

    public static final int STX = 0x02, ETX = 0x03, ACK = 0x06, NAK = 0x15;
    public static final char RS = 0x1E;
    public static final char OP_PAYMENT = 'P', OP_CLOSURE = 'C', OP_REPLY = 'E';
    public static final String RES_OK = "00", RES_DECLINED = "01", RES_CANCELLED = "02", RES_ERROR = "99";
    public static final int MAX_TRIES = 3;

    private Protocol17() {
    }

    public static byte lrc(byte[] payload) {
        byte lrc = 0;
        for (byte b : payload) lrc ^= b;
        return (byte) (lrc ^ ETX);
    }

    public static byte[] frame(String payload) {
        byte[] data = payload.getBytes(StandardCharsets.ISO_8859_1);
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length + 3);
        out.write(STX);
        out.write(data, 0, data.length);
        out.write(ETX);
        out.write(lrc(data));
        return out.toByteArray();
    }

    /**
     * Reads one frame. Returns its payload, or null when the LRC does not match. Bytes before STX
     * are skipped; the end of the stream throws IOException.
     */
    public static String readFrame(InputStream in) throws IOException {
        int b;
        while ((b = in.read()) != STX) {
            if (b < 0) throw new IOException("stream closed");
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        while ((b = in.read()) != ETX) {
            if (b < 0) throw new IOException("stream closed");
            data.write(b);
        }
        int lrc = in.read();
        if (lrc < 0) throw new IOException("stream closed");
        byte[] payload = data.toByteArray();
        return lrc(payload) == (byte) lrc ? new String(payload, StandardCharsets.ISO_8859_1) : null;
    }

    /** Sends a frame until the other side acknowledges it. Returns false after MAX_TRIES NAKs. */
    public static boolean send(OutputStream out, InputStream in, String payload) throws IOException {
        byte[] frame = frame(payload);
        for (int i = 0; i < MAX_TRIES; i++) {
            out.write(frame);
            out.flush();
            int answer = in.read();
            if (answer == ACK) return true;
            if (answer != NAK) throw new IOException("no acknowledgement: " + answer);
        }
        return false;
    }

    /** Reads a frame, acknowledging it, and asks again on a bad LRC. Null after MAX_TRIES bad ones. */
    public static String receive(InputStream in, OutputStream out) throws IOException {
        for (int i = 0; i < MAX_TRIES; i++) {
            String payload = readFrame(in);
            out.write(payload != null ? ACK : NAK);
            out.flush();
            if (payload != null) return payload;
        }
        return null;
    }

    static String field(String value, int width) {
        String v = value == null ? "" : value;
        if (v.length() > width) return v.substring(0, width);
        StringBuilder sb = new StringBuilder(v);
        while (sb.length() < width) sb.append(' ');
        return sb.toString();
    }

    static String number(long value, int width) {
        String v = String.valueOf(value);
        if (v.length() > width) throw new IllegalArgumentException("value too long: " + value);
        StringBuilder sb = new StringBuilder();
        while (sb.length() + v.length() < width) sb.append('0');
        return sb.append(v).toString();
    }

    /** Cents from an amount written with two decimals, with either decimal separator ("25,00", "25.00"). */
    public static long cents(String amount) {
        String a = amount.trim();
        int sep = Math.max(a.lastIndexOf(','), a.lastIndexOf('.'));
        if (sep < 0 || a.length() - sep - 1 != 2) throw new IllegalArgumentException("amount needs two decimals: " + amount);
        return Long.parseLong(a.substring(0, sep).replace(".", "").replace(",", "") + a.substring(sep + 1));
    }

    public static String paymentRequest(String terminalId, String registerId, long cents, boolean receipt) {
        return field(terminalId, 8) + '0' + OP_PAYMENT + field(registerId, 8) + (receipt ? '1' : '0') + number(cents, 8);
    }

    public static String closureRequest(String terminalId, String registerId, boolean receipt) {
        return field(terminalId, 8) + '0' + OP_CLOSURE + field(registerId, 8) + (receipt ? '1' : '0');
    }

    public static String reply(String terminalId, String result, long cents, int sequence, String authCode, String text, String receipt) {
        return field(terminalId, 8) + '0' + OP_REPLY + result + number(cents, 8) + number(sequence, 6)
                + field(authCode, 6) + (text == null ? "" : text) + RS + (receipt == null ? "" : receipt);
    }

    /** A request as the terminal reads it. */
    public static final class Request {
        public final String terminalId, registerId;
        public final char operation;
        public final boolean receipt;
        public final long cents;

        public Request(String payload) {
            if (payload.length() < 19) throw new IllegalArgumentException("short request");
            terminalId = payload.substring(0, 8).trim();
            operation = payload.charAt(9);
            registerId = payload.substring(10, 18).trim();
            receipt = payload.charAt(18) == '1';
            cents = operation == OP_PAYMENT ? Long.parseLong(payload.substring(19, 27)) : 0;
        }
    }

    /** A reply as the cash register reads it. */
    public static final class Reply {
        public final String terminalId, result, authCode, text, receipt;
        public final long cents;
        public final int sequence;

        public Reply(String payload) {
            if (payload.length() < 32 || payload.charAt(9) != OP_REPLY) throw new IllegalArgumentException("not a reply");
            terminalId = payload.substring(0, 8).trim();
            result = payload.substring(10, 12);
            cents = Long.parseLong(payload.substring(12, 20));
            sequence = Integer.parseInt(payload.substring(20, 26));
            authCode = payload.substring(26, 32).trim();
            int rs = payload.indexOf(RS, 32);
            text = rs < 0 ? payload.substring(32) : payload.substring(32, rs);
            receipt = rs < 0 ? "" : payload.substring(rs + 1);
        }
    }
}
