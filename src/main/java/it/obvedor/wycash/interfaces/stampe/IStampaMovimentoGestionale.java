/*
 * Callback for printing a movement. Success returns the printed total, the movement id, a
 * description, a totalClose flag and the dialog. Failure returns the printer's ReplyPacketData.
 */
package it.obvedor.wycash.interfaces.stampe;

import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.obvedor.wycash.dialogs.custom.DialogFragmentCustom;

public interface IStampaMovimentoGestionale {
    public void completeOperation(double totalPrint, long idMov, String description, boolean totalClose,
                                  DialogFragmentCustom dialog);

    public void ErrorOperation(ReplyPacketData result);
}
