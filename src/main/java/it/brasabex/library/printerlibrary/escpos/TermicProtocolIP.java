/*
 * Sends ESC/POS over TCP to port 9100 of the given address. connection opens a fresh socket and
 * resets the printer, and every write goes straight to that socket.
 */
package it.brasabex.library.printerlibrary.escpos;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A network thermal printer: ESC/POS on its raw TCP port 9100.
 */
public class TermicProtocolIP extends EscPosPrinter {

    public static final int PORT = 9100;
    private static final int TIMEOUT = 5000;

    private final String ip;
    private Socket socket;

    public TermicProtocolIP(String ip, int numChar) {
        super(numChar);
        this.ip = ip;
    }

    /** Opens the connection; false when the printer cannot be reached. */
    @Override
    public boolean connection() throws Exception {
        // Any earlier socket is dropped first, so each call starts a new connection.
        disableConnection();
        try {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(ip, PORT), TIMEOUT);
            s.setSoTimeout(TIMEOUT);
            socket = s;
            initPrinter();
            return true;
        } catch (IOException e) {
            // An IOException from initPrinter also lands here, so a half-set-up socket is closed
            // and false is returned.
            disableConnection();
            return false;
        }
    }

    @Override
    public void disableConnection() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed by the printer
            }
            socket = null;
        }
    }

    @Override
    protected void write(byte[] data) throws IOException {
        // A write before a successful connection, or after disableConnection, fails here.
        if (socket == null)
            throw new IOException("stampante " + ip + " non connessa");
        socket.getOutputStream().write(data);
        socket.getOutputStream().flush();
    }
}
