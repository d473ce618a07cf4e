package it.brasabex.library.printerlibrary.axon.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.io.File;

import standin.AxonFiscalDevice;

/**
 * Stand-in for the link to the fiscal printer service of Axon POS terminals (a bound Android
 * service on the device). No service is bound: the frames go to an in-process Axon fiscal printer
 * stand-in whose paper roll is files/printers/axon-service.txt under the app's files. Each reply
 * is also handed to the app's Messenger, as the service does.
 */
public class ServiceCommunication {

    private static ServiceCommunication instance;

    private final AxonFiscalDevice device;
    private final Messenger replyTo;
    private boolean bound;
    private Runnable actionOnConnect;

    private ServiceCommunication(Context context, Messenger replyTo) {
        this.device = new AxonFiscalDevice(new File(context.getFilesDir(), "printers/axon-service.txt"), "SERVICE" + context.getPackageName().hashCode());
        this.replyTo = replyTo;
    }

    public static ServiceCommunication getIstance() {
        return instance;
    }

    public static ServiceCommunication getIstance(Context context, Messenger replyTo) {
        if (instance == null)
            instance = new ServiceCommunication(context, replyTo);
        return instance;
    }

    public void connectService() {
        bound = true;
        if (actionOnConnect != null) {
            Runnable action = actionOnConnect;
            actionOnConnect = null;
            action.run();
        }
    }

    public void disconnectService() {
        bound = false;
    }

    public boolean ismBound() {
        return bound;
    }

    public void setActionOnConnect(Runnable actionOnConnect) {
        this.actionOnConnect = actionOnConnect;
    }

    /** Sends a request frame to the service and returns its answer (NAK, or ACK and the reply). */
    public byte[] transact(byte[] frame) {
        byte[] answer = device.answer(frame);
        if (replyTo != null) {
            Message message = Message.obtain();
            Bundle data = new Bundle();
            data.putByteArray(IncomingHandler.KEY_REPLY, answer);
            message.setData(data);
            try {
                replyTo.send(message);
            } catch (RemoteException ignored) {
                // the app's handler is gone
            }
        }
        return answer;
    }
}
