// Stand-in for the SumUp client of the payment maker's library: receives the paired readers.
package it.brasabex.eletronicpayment.sumup.interfaces;

import it.brasabex.eletronicpayment.sumup.models.SumupDevice;
import it.brasabex.library.network.HttpResponse;

import java.util.List;

public interface SumupDevicesListHandler {
    void complete(List<SumupDevice> devices);

    void error(HttpResponse response);
}
