package it.brasabex.library.printerlibrary.axon.socket;

import android.content.Context;

import it.brasabex.library.printerlibrary.axon.AxonMicrelecPrinterProtocolMaster;
import it.brasabex.library.printerlibrary.interfaces.LoggerDefault;

/**
 * An Axon printer on the network: the frames go over a TCP socket to the printer's address.
 */
public abstract class AxonMicrelecSocketPrinterProtocolMaster extends AxonMicrelecPrinterProtocolMaster {

    public abstract void init(String ip, boolean showLittleFont, boolean showWidthImage, Context context, int numChar);

    /** Points the protocol at ip:port; the connection opens with the first command. */
    protected void init(String ip, int port, Context context, boolean showLittleFont, boolean showWidthImage, LoggerDefault logger, int numChar) {
        if (transport != null)
            transport.close();
        this.transport = new AxonSocketTransport(ip, port);
        this.logger = logger;
        this.numChar = numChar;
    }
}
