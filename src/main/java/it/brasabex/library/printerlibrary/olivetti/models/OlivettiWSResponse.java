package it.brasabex.library.printerlibrary.olivetti.models;

import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.library.printerlibrary.olivetti.OlivettiWSErrors;

/**
 * The answer of an Olivetti fiscal printer web service: its code (1000 is success), a message
 * and the raw reply.
 */
public class OlivettiWSResponse extends ReplyPacketData {

    private final String message;

    public OlivettiWSResponse(int status, String message, String receivedString) {
        super(status, receivedString);
        this.message = message == null ? "" : message;
    }

    @Override
    public boolean isSuccess() {
        return status == OlivettiWSErrors.SUCCESS;
    }

    /** The paper ran out while printing: the printer finishes the job once the roll is changed. */
    public boolean isPaperEnd() {
        return status == OlivettiWSErrors.PAPER_END || status == 1017 || status == 1007 || status == 1011;
    }

    /** Counts a job as done, as when the paper ran out but the printer will finish it. */
    public void setSuccess() {
        status = OlivettiWSErrors.SUCCESS;
    }

    @Override
    public String getErrorMessage() {
        return message.isEmpty() ? OlivettiWSErrors.getErrorMessage(status) : message;
    }
}
