/*
 * Sets up the Axon Micrelec printer protocol on a fixed serial device. init supplies that device
 * path and a MainLogger to the serial master. getInstance keeps a single instance in the inherited
 * static field.
 */
package it.obvedor.wycash.printers.axon;

import android.content.Context;

import it.brasabex.library.printerlibrary.axon.IAxonMicrelecProtocol;
import it.brasabex.library.printerlibrary.axon.serial.AxonMicrelecSerialPrinterProtocolMaster;
import it.obvedor.wycash.loggers.MainLogger;

public class AxonMicrelecSerialProtocol extends AxonMicrelecSerialPrinterProtocolMaster {

    /**
     * Every instance uses this same device path, because init does not take one from its caller.
     */
    private static final String SERIAL_PORT = "/dev/ttyUSB2";

    @Override
    public void init (Context context, boolean showLittleFont, int numChar) {
        super.init(SERIAL_PORT, MainLogger.getInstance(context), showLittleFont, numChar);
    }

    /**
     * A null field or an instance of another class is swapped for a new serial instance.
     */
    public static IAxonMicrelecProtocol getInstance() {
        if (!(axonMicrelecProtocol instanceof AxonMicrelecSerialProtocol))
            axonMicrelecProtocol = new AxonMicrelecSerialProtocol();
        return axonMicrelecProtocol;
    }
    public static void destroyIstance() {
        axonMicrelecProtocol = null;
    }

}
