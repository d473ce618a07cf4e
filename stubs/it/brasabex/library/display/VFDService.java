package it.brasabex.library.display;

import android.content.Context;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the customer VFD display service of the 2600 terminals (a two-row display on a
 * serial port): each send writes the next row, and the stand-in keeps the rows last written.
 */
public class VFDService {

    private final String port;
    private final String[] rows = {"", ""};
    private int nextRow;
    private boolean open;

    public VFDService(Context context, String port, String baudrate) {
        this.port = port;
    }

    public synchronized void open() {
        open = true;
        nextRow = 0;
    }

    public synchronized void send(byte[] data) {
        if (!open)
            throw new IllegalStateException("VFD " + port + " non aperto");
        rows[nextRow] = new String(data, StandardCharsets.UTF_8);
        nextRow = (nextRow + 1) % rows.length;
    }

    public synchronized void close() {
        open = false;
    }

    public synchronized String[] getRows() {
        return rows.clone();
    }
}
