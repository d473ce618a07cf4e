package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stand-in for the network side of a printer: a TCP server on this machine that hands each
 * connection to a device stand-in. The app reaches it through the printer address stored in its
 * configuration (tb_stampanti), set to this machine.
 */
public class DeviceServer implements Runnable {

    /** A device stand-in that talks over a connection's streams. */
    public interface Device {
        void serve(InputStream in, OutputStream out) throws IOException;
    }

    private final ServerSocket serverSocket;
    private final Device device;

    public DeviceServer(int port, Device device) throws IOException {
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.device = device;
        Thread thread = new Thread(this, "standin-" + port);
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    @Override
    public void run() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                device.serve(socket.getInputStream(), socket.getOutputStream());
            } catch (IOException e) {
                // connection closed by the app, or the server stopped
            }
        }
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }
}
