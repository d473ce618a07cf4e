/*
 * Carries Axon frames over a TCP socket. open creates the socket, and each transact reuses it
 * through the shared stream exchange in AxonTransport.
 */
package it.brasabex.library.printerlibrary.axon.socket;

import it.brasabex.library.printerlibrary.axon.AxonTransport;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Frames to an Axon printer over TCP.
 */
public class AxonSocketTransport implements AxonTransport {

    private final String host;
    private final int port;
    private Socket socket;

    public AxonSocketTransport(String host, int port) {
        this.host = host;
        this.port = port;
    }

    @Override
    public void open(int timeoutMillis) throws IOException {
        Socket s = new Socket();
        // The same millisecond value limits both the connect and every later read. The socket
        // field is assigned only after connect succeeds, so a failed open leaves the field as it
        // was.
        s.connect(new InetSocketAddress(host, port), timeoutMillis);
        s.setSoTimeout(timeoutMillis);
        socket = s;
    }

    @Override
    public void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed on the printer's side
            }
            socket = null;
        }
    }

    @Override
    public boolean isOpen() {
        // After close the field is null; otherwise these flags report only the socket's local
        // state.
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    @Override
    public void setTimeout(int timeoutMillis) {
        try {
            // If the socket is already gone, the SocketException is swallowed and the old timeout
            // stays in place.
            socket.setSoTimeout(timeoutMillis);
        } catch (IOException ignored) {
            // the socket is gone; the next command reopens it
        }
    }

    @Override
    public byte[] transact(byte[] frame) throws IOException {
        return AxonTransport.transact(socket.getInputStream(), socket.getOutputStream(), frame);
    }
}
