/*
 * Sets up the Axon Micrelec printer protocol through the library's service channel. init passes a
 * MainLogger, the shared ServiceCommunication object and the character count to the service
 * master. getInstance keeps a single instance in the inherited static field.
 */
package it.obvedor.wycash.printers.axon;

import android.content.Context;

import it.brasabex.library.printerlibrary.axon.IAxonMicrelecProtocol;
import it.brasabex.library.printerlibrary.axon.service.AxonMicrelecServicePrinterProtocolMaster;
import it.brasabex.library.printerlibrary.axon.service.ServiceCommunication;
import it.obvedor.wycash.loggers.MainLogger;

public class AxonMicrelecServiceProtocol extends AxonMicrelecServicePrinterProtocolMaster {

    @Override
    public void init (Context context, int numChar) {
        super.init(MainLogger.getInstance(context), ServiceCommunication.getIstance(), numChar);
    }

    /**
     * A null field or an instance of another class is replaced with a new service instance.
     */
    public static IAxonMicrelecProtocol getInstance() {
        if (!(axonMicrelecProtocol instanceof AxonMicrelecServiceProtocol))
            axonMicrelecProtocol = new AxonMicrelecServiceProtocol();
        return axonMicrelecProtocol;
    }
    /**
     * After this, the next getInstance call builds a new instance.
     */
    public static void destroyIstance() {
        axonMicrelecProtocol = null;
    }
}
