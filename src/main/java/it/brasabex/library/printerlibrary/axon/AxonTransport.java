package it.brasabex.library.printerlibrary.axon;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The byte link to an Axon printer: a socket, a serial line or the on-device service.
 */
public interface AxonTransport {

    void open(int timeoutMillis) throws IOException;

    void close();

    boolean isOpen();

    void setTimeout(int timeoutMillis);

    /** Sends a frame and returns the printer's answer: NAK alone, or the reply frame after ACK. */
    byte[] transact(byte[] frame) throws IOException;

    /** Frame exchange over a pair of streams, for the socket and the serial line. */
    static byte[] transact(InputStream in, OutputStream out, byte[] frame) throws IOException {
        out.write(frame);
        out.flush();
        int first = in.read();
        if (first != AxonMicrelecLink.ACK)
            return new byte[]{first == -1 ? AxonMicrelecLink.ETX : (byte) first};
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            reply.write(b);
            if (b == AxonMicrelecLink.ETX)
                break;
        }
        return reply.toByteArray();
    }
}
