/*
 * Logs the printer errors found in the replies that the fiscal printer service posts to this
 * handler's Looper.
 */
package it.brasabex.library.printerlibrary.axon.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import it.brasabex.library.printerlibrary.axon.AxonMicrelecLink;
import it.brasabex.library.printerlibrary.interfaces.LoggerDefault;

/**
 * Receives what the fiscal printer service sends back to the app and logs the printer errors.
 */
public class IncomingHandler extends Handler {

    public static final String KEY_REPLY = "reply";

    private final LoggerDefault logger;

    public IncomingHandler(Looper looper, LoggerDefault logger) {
        super(looper);
        this.logger = logger;
    }

    @Override
    public void handleMessage(Message msg) {
        byte[] answer = msg.getData().getByteArray(KEY_REPLY);
        // At least two bytes are needed, because the first byte is dropped before the frame is
        // parsed.
        if (answer == null || answer.length < 2)
            return;
        byte[] frame = java.util.Arrays.copyOfRange(answer, 1, answer.length);
        String reply = AxonMicrelecLink.readFrame(frame, -1);
        // A reply is logged only when it has a third slash-separated field that is not "00". For
        // example, "x/y/00" is silent and "x/y/12" is logged.
        if (reply != null && reply.split("/").length > 2 && !reply.split("/")[2].equals("00"))
            logger.writeLog("SERVICE AXON | " + reply);
    }
}
