/*
 * Binds the shared Axon protocol to a serial device node. The protected init installs a
 * SerialTransport for the given path together with the logger and line width, and that transport
 * reads and writes the path as plain files. Concrete subclasses supply the Context form of init.
 */
package it.brasabex.library.printerlibrary.axon.serial;

import android.content.Context;

import it.brasabex.library.printerlibrary.axon.AxonMicrelecPrinterProtocolMaster;
import it.brasabex.library.printerlibrary.axon.AxonTransport;
import it.brasabex.library.printerlibrary.interfaces.LoggerDefault;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * An Axon printer on a serial line (USB serial device node): the frames go through the device
 * file, which the system has already set to the printer's line speed.
 */
public abstract class AxonMicrelecSerialPrinterProtocolMaster extends AxonMicrelecPrinterProtocolMaster {

    public abstract void init(Context context, boolean showLittleFont, int numChar);

    protected void init(String port, LoggerDefault logger, boolean showLittleFont, int numChar) {
        // The previous transport is closed before the port is replaced, so calling init again
        // releases the old device streams.
        if (transport != null)
            transport.close();
        this.transport = new SerialTransport(port);
        this.logger = logger;
        this.numChar = numChar;
    }

    private static class SerialTransport implements AxonTransport {
        private final String port;
        private FileInputStream in;
        private FileOutputStream out;

        SerialTransport(String port) {
            this.port = port;
        }

        @Override
        public void open(int timeoutMillis) throws IOException {
            in = new FileInputStream(port);
            try {
                // The node is opened twice, once for reading and once for writing. If the second
                // open fails, close releases the first, so no stream is left open.
                out = new FileOutputStream(port);
            } catch (IOException e) {
                close();
                throw e;
            }
        }

        @Override
        public void close() {
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException ignored) {
                // the device node went away
            }
            in = null;
            out = null;
        }

        @Override
        public boolean isOpen() {
            // The transport counts as open only while both streams exist; close sets both back to
            // null.
            return in != null && out != null;
        }

        @Override
        public void setTimeout(int timeoutMillis) {
            // a device node read waits for the printer
        }

        @Override
        public byte[] transact(byte[] frame) throws IOException {
            return AxonTransport.transact(in, out, frame);
        }
    }
}
