package com.posbank.hardware.serial;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Stand-in for an open POSBANK serial port: it keeps the bytes written since the last flush, and
 * the last flushed text, as a display on the line would show it.
 */
public class SerialPort {

    private final SerialPortDevice device;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private byte[] lastFlushed = new byte[0];
    private boolean open = true;

    SerialPort(SerialPortDevice device) {
        this.device = device;
    }

    public synchronized void write(byte[] data, int length) throws IOException {
        if (!open)
            throw new IOException(device.getName() + " chiusa");
        pending.write(data, 0, length);
    }

    public synchronized void flush() throws IOException {
        if (!open)
            throw new IOException(device.getName() + " chiusa");
        lastFlushed = pending.toByteArray();
        pending.reset();
    }

    public synchronized boolean isOpen() {
        return open;
    }

    public synchronized void close() throws IOException {
        open = false;
    }

    public synchronized byte[] getLastFlushed() {
        return lastFlushed.clone();
    }
}
