/*
 * Wraps either a TCP Socket or an Android BluetoothSocket and exposes character reader and writer
 * streams over whichever one is present. Callers must call tryConnect before the getters, because
 * the streams are only created there and stay null until it succeeds. closeConnection releases the
 * streams and the socket together.
 */
package it.obvedor.wycash.models;

import android.bluetooth.BluetoothSocket;

import it.obvedor.wycash.utils.DebugLogger;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;

public class ItemConnection {
    private InputStreamReader inputStreamReader;
    private OutputStreamWriter outputStreamWriter;
    private final Socket socket;
    private final BluetoothSocket bluetoothSocket;

    public ItemConnection(Socket socket) {
        this.bluetoothSocket = null;
        this.socket = socket;
    }

    /**
     * With neither socket set, tryConnect always returns false and closeConnection does nothing.
     */
    public ItemConnection() {
        this.socket = null;
        this.bluetoothSocket = null;
    }

    public ItemConnection(BluetoothSocket bluetoothSocket) {
        this.bluetoothSocket = bluetoothSocket;
        this.socket = null;
    }

    /**
     * The TCP socket is checked first, and the Bluetooth branch runs only when there is no
     * connected TCP socket. Neither socket is opened here: an unconnected socket, or an exception
     * while getting its streams, is logged and yields false. Calling this again replaces the
     * stream wrappers without closing the previous ones.
     */
    public boolean tryConnect() {
        try {
            if (socket != null && socket.isConnected()) {
                this.inputStreamReader = new InputStreamReader(this.socket.getInputStream());
                this.outputStreamWriter = new OutputStreamWriter(this.socket.getOutputStream());
                return true;
            } else if (bluetoothSocket != null && bluetoothSocket.isConnected()) {
                this.inputStreamReader = new InputStreamReader(this.bluetoothSocket.getInputStream());
                this.outputStreamWriter = new OutputStreamWriter(this.bluetoothSocket.getOutputStream());
                return true;
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        return false;
    }

    public OutputStreamWriter getOutputStreamWriter() {
        return outputStreamWriter;
    }

    public InputStreamReader getInputStreamReader() {
        return inputStreamReader;
    }

    /**
     * Readers and writers are closed before the sockets they sit on. An IOException from any close
     * skips the remaining closes and is only logged.
     */
    public void closeConnection() {
        try {
            if (this.inputStreamReader != null)
                this.inputStreamReader.close();

            if (this.outputStreamWriter != null)
                this.outputStreamWriter.close();

            if (this.bluetoothSocket != null)
                this.bluetoothSocket.close();

            if (this.socket != null)
                this.socket.close();
        } catch (IOException e) {
            DebugLogger.getInstance().writeException(e);
        }
    }
}
