// Stand-in for the Get Your Bill client of the payment maker's library: where an invoice stands at
// the exchange system (SDI). States: 1 queued, 2 sent to SDI, 3 delivered, 4 rejected by SDI,
// 5 not deliverable (left in the recipient's tax drawer).
package it.brasabex.eletronicpayment.ftpa.ultroneo.models;

public class GYBInvoiceStatus {
    public static final int QUEUED = 1, SENT = 2, DELIVERED = 3, REJECTED = 4, NOT_DELIVERABLE = 5;

    private final int elaborationState;
    private final String sdiError;

    public GYBInvoiceStatus(int elaborationState, String sdiError) {
        this.elaborationState = elaborationState;
        this.sdiError = sdiError == null ? "" : sdiError;
    }

    public int getElaborationState() {
        return elaborationState;
    }

    public static String getStatoElaborazione(GYBInvoiceStatus s) {
        switch (s.elaborationState) {
            case QUEUED: return "In coda di elaborazione";
            case SENT: return "Inviata allo SDI";
            case DELIVERED: return "Consegnata";
            case REJECTED: return "Scartata dallo SDI";
            case NOT_DELIVERABLE: return "Impossibilità di recapito";
            default: return "Stato sconosciuto";
        }
    }

    public static String getStatoErroreSdi(GYBInvoiceStatus s) {
        return s.elaborationState == REJECTED && s.sdiError.isEmpty() ? "Scartata" : s.sdiError;
    }

    /**
     * Whether asking again can still change the state: delivered and rejected invoices are done;
     * a non-deliverable one is done too unless the recipient is a public administration, which
     * may still take it.
     */
    public static boolean canRetry(int state, boolean publicAdministration) {
        return state != DELIVERED && state != REJECTED && (state != NOT_DELIVERABLE || publicAdministration);
    }
}
