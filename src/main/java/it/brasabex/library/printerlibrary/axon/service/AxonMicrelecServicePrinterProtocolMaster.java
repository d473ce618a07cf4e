/*
 * Binds the shared Axon protocol to the terminal's fiscal printer service through a
 * ServiceCommunication object. Opening only makes sure the service is bound, closing does nothing,
 * and each frame is handed to the service in one call. The answer is then reshaped to match what
 * the stream transports return.
 */
package it.brasabex.library.printerlibrary.axon.service;

import android.content.Context;

import it.brasabex.library.printerlibrary.axon.AxonMicrelecPrinterProtocolMaster;
import it.brasabex.library.printerlibrary.axon.AxonTransport;
import it.brasabex.library.printerlibrary.interfaces.LoggerDefault;

import java.io.IOException;

/**
 * An Axon printer reached through the fiscal printer service of the terminal it is built in.
 */
public abstract class AxonMicrelecServicePrinterProtocolMaster extends AxonMicrelecPrinterProtocolMaster {

    public abstract void init(Context context, int numChar);

    protected void init(LoggerDefault logger, ServiceCommunication serviceCommunication, int numChar) {
        this.transport = new ServiceTransport(serviceCommunication);
        this.logger = logger;
        this.numChar = numChar;
    }

    private static class ServiceTransport implements AxonTransport {
        private final ServiceCommunication service;

        ServiceTransport(ServiceCommunication service) {
            this.service = service;
        }

        @Override
        public void open(int timeoutMillis) throws IOException {
            if (service == null)
                throw new IOException("servizio stampante fiscale non disponibile");
            // One bind attempt is made and the bound state is checked again. If the service is
            // still unbound after that attempt, open fails with an IOException.
            if (!service.ismBound())
                service.connectService();
            if (!service.ismBound())
                throw new IOException("servizio stampante fiscale non collegato");
        }

        @Override
        public void close() {
            // the service stays bound for the app's lifetime
        }

        @Override
        public boolean isOpen() {
            return service != null && service.ismBound();
        }

        @Override
        public void setTimeout(int timeoutMillis) {
            // the service answers each frame in its call
        }

        @Override
        public byte[] transact(byte[] frame) throws IOException {
            byte[] answer = service.transact(frame);
            // A leading ACK is stripped only when more bytes follow it, which leaves the reply
            // frame alone, as the stream exchange does. A one-byte answer, such as a lone NAK, is
            // returned unchanged. Example: a 6-byte answer starting with ACK returns its last 5
            // bytes.
            if (answer.length > 1 && answer[0] == AxonMicrelecPrinterProtocolMaster.ACK)
                return java.util.Arrays.copyOfRange(answer, 1, answer.length);
            return answer;
        }
    }
}
