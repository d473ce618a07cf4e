/*
 * Callback for a Satispay list: a page of items with a flag for more results, or an int code and a
 * body string on error.
 */
package it.obvedor.wycash.interfaces.satispay;

import it.obvedor.wycash.eletronicpayment.satispay.SatispayItem;

import java.util.ArrayList;

public interface IListSatisPay {
    public void completeOperation(ArrayList<SatispayItem> list, boolean more);

    public void errorResponse(int code, String body);
}
