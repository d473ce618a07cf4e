package it.brasabex.library.printerlibrary.interfaces;

/**
 * What a printer answered to a job: a status code, the raw text it sent back, and the document
 * number when the job printed one.
 */
public abstract class ReplyPacketData {

    protected int status;
    protected final String receivedString;
    protected int numeroOperazione;

    protected ReplyPacketData(int status, String receivedString) {
        this.status = status;
        this.receivedString = receivedString == null ? "" : receivedString;
    }

    public int getStatus() {
        return status;
    }

    public String getReceivedString() {
        return receivedString;
    }

    public boolean isSuccess() {
        return status == 0;
    }

    public abstract String getErrorMessage();

    public int getNumeroOperazione() {
        return numeroOperazione;
    }

    public void setNumeroOperazione(int numeroOperazione) {
        this.numeroOperazione = numeroOperazione;
    }
}
