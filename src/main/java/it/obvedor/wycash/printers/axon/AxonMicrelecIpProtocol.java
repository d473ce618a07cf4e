/*
 * Sets up the Axon Micrelec printer protocol over a socket connection. init hands the given
 * address, a fixed 9101 value, the display flags and a MainLogger to the socket master.
 * getInstance keeps a single instance in the inherited static field.
 */
package it.obvedor.wycash.printers.axon;

import android.content.Context;

import it.brasabex.library.printerlibrary.axon.IAxonMicrelecProtocol;
import it.brasabex.library.printerlibrary.axon.socket.AxonMicrelecSocketPrinterProtocolMaster;
import it.obvedor.wycash.loggers.MainLogger;

public class AxonMicrelecIpProtocol extends AxonMicrelecSocketPrinterProtocolMaster {

    @Override
    public void init (String ip, boolean showLittleFont, boolean showWidthImage, Context context, int numChar) {
        super.init(ip, 9101, context, showLittleFont, showWidthImage, MainLogger.getInstance(context), numChar);
    }

    /**
     * If the stored instance is null or of another class, it is replaced by a new one of this
     * class.
     */
    public static IAxonMicrelecProtocol getInstance() {
        if (!(axonMicrelecProtocol instanceof AxonMicrelecIpProtocol))
            axonMicrelecProtocol = new AxonMicrelecIpProtocol();
        return axonMicrelecProtocol;
    }
    /**
     * After this, the next getInstance call builds a new instance.
     */
    public static void destroyIstance() {
        axonMicrelecProtocol = null;
    }
}
