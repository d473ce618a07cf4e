/*
 * Single-method callback that returns the printable invoice, the previous order total, a JSONArray
 * and the printer's ReplyPacketData together.
 */
package it.obvedor.wycash.interfaces.stampe;

import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.obvedor.wycash.models.stampa.ItemInvoicePrintable;

import org.json.JSONArray;

public interface IStampaFattRiep {
    public void completeOperation(ItemInvoicePrintable fattura, double previousOrderTotal, JSONArray jsonArray, ReplyPacketData result);
}
