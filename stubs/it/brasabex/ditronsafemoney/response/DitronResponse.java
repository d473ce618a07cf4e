package it.brasabex.ditronsafemoney.response;

/**
 * Stand-in for the Ditron SafeMoney library (no machine here; see SafeMoney): a reply body: result (0 = done) and its text.
 */
public class DitronResponse {
    private final int result;
    private final String resDesc;

    public DitronResponse(int result, String resDesc) {
        this.result = result;
        this.resDesc = resDesc;
    }

    public int getResult() {
        return result;
    }

    public String getResDesc() {
        return resDesc;
    }
}
