/*
 * Single-method callback that returns the Venban, its printable invoice item and the printer's
 * ReplyPacketData together when the operation completes.
 */
package it.obvedor.wycash.interfaces.fatture;

import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.obvedor.wycash.models.stampa.ItemInvoicePrintable;
import it.obvedor.wycash.models.vendita.Venban;

public interface IOperationFattura {
    public void completeOperation(Venban vendita, ItemInvoicePrintable itemInvoicePrintable, ReplyPacketData result);
}
