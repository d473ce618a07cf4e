/*
 * Outcomes of printing a receipt, each returned with the ItemStampaFiscale. There are four:
 * success with an int result, a fiscal closure needed, a plain error, or an error where the item
 * is saved and needClosing is given as an int rather than a boolean.
 */
package it.obvedor.wycash.interfaces.stampe;

import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.obvedor.wycash.models.stampa.ItemStampaFiscale;

public interface IStampaScontrinoResult {
    public void Success(ItemStampaFiscale itemStampaFiscale, int result);
    public void NeedClousureFiscal(ItemStampaFiscale itemStampaFiscale);
    public void OnError(ItemStampaFiscale itemStampaFiscale,ReplyPacketData packetData);
    public void OnErrorAndSave(ItemStampaFiscale itemStampaFiscale, ReplyPacketData packetData,int needClosing);
}
