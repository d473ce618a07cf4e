package it.brasabex.library.printerlibrary.axon;

import it.brasabex.library.printerlibrary.ProtocolPrinterException;

/**
 * An Axon printer refused a command or could not be reached; the reply says why.
 */
public class AxonMicrelecProtocolException extends ProtocolPrinterException {

    public AxonMicrelecProtocolException(AxonMicrelecReplyPacketData replyPacketData) {
        super(replyPacketData);
    }

    @Override
    public AxonMicrelecReplyPacketData getReplyPacketData() {
        return (AxonMicrelecReplyPacketData) super.getReplyPacketData();
    }
}
