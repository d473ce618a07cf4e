package it.brasabex.library.printerlibrary;

import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;

/**
 * A printer answered with an error, or could not be reached: the reply tells which.
 */
public class ProtocolPrinterException extends Exception {

    private final ReplyPacketData replyPacketData;

    public ProtocolPrinterException(ReplyPacketData replyPacketData) {
        super(replyPacketData.getStatus() + " " + replyPacketData.getErrorMessage());
        this.replyPacketData = replyPacketData;
    }

    public ReplyPacketData getReplyPacketData() {
        return replyPacketData;
    }
}
