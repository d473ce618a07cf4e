// Stand-in for the Dojo client of the payment maker's library: a failed call of Dojo's API.
package it.brasabex.eletronicpayment.dojo.results;

import it.brasabex.library.network.HttpResponse;

public class DojoErrorResponse extends DojoResponse {
    public DojoErrorResponse(HttpResponse r) {
        super(r);
    }
}
