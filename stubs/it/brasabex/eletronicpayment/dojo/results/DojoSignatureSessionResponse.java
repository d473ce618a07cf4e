// Stand-in for the Dojo client of the payment maker's library: the reply to the cashier's signature decision.
package it.brasabex.eletronicpayment.dojo.results;

import it.brasabex.library.network.HttpResponse;

public class DojoSignatureSessionResponse extends DojoResponse {
    public DojoSignatureSessionResponse(HttpResponse r) {
        super(r);
    }
}
