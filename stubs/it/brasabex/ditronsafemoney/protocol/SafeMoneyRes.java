package it.brasabex.ditronsafemoney.protocol;

import it.brasabex.ditronsafemoney.response.DitronResponse;

/**
 * Stand-in for the Ditron SafeMoney library (no machine here; see SafeMoney): the HTTP status of a call and its body.
 */
public class SafeMoneyRes<T extends DitronResponse> {
    private final int resChiamata;
    private final T response;

    public SafeMoneyRes(int resChiamata, T response) {
        this.resChiamata = resChiamata;
        this.response = response;
    }

    public int getResChiamata() {
        return resChiamata;
    }

    public T getResponse() {
        return response;
    }
}
