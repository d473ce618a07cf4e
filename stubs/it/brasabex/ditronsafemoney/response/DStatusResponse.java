package it.brasabex.ditronsafemoney.response;

/**
 * Stand-in for the Ditron SafeMoney library (no machine here; see SafeMoney): the machine's state.
 */
public class DStatusResponse extends DitronResponse {
    private final String systemStatus;

    public DStatusResponse(int result, String resDesc, String systemStatus) {
        super(result, resDesc);
        this.systemStatus = systemStatus;
    }

    public String getSystemStatus() {
        return systemStatus;
    }
}
