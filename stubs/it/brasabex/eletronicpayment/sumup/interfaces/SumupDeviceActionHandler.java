// Stand-in for the SumUp client of the payment maker's library: receives the outcome of a pairing.
package it.brasabex.eletronicpayment.sumup.interfaces;

import it.brasabex.library.network.HttpResponse;

public interface SumupDeviceActionHandler {
    void complete(HttpResponse response);

    void error(HttpResponse response);
}
