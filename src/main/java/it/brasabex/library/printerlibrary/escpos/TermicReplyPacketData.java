package it.brasabex.library.printerlibrary.escpos;

import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;

/**
 * The outcome of a job on a thermal printer: 0 is success, the message tells what went wrong.
 */
public class TermicReplyPacketData extends ReplyPacketData {

    private final String errorMessage;

    public TermicReplyPacketData(int status, String errorMessage) {
        super(status, errorMessage);
        this.errorMessage = errorMessage == null ? "" : errorMessage;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }
}
