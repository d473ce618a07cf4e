/*
 * Single-method callback that receives the printer's ReplyPacketData when the operation completes.
 */
package it.obvedor.wycash.interfaces.stampe;

import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;

public interface IOperationFiscal {
    public void completeOperation(ReplyPacketData result);
}
