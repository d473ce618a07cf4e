/*
 * Payment contract that adds to IPayment a screen refresh after a receipt closes, with the phantom
 * flag and the Venban, and an update of discount totals.
 */
package it.obvedor.wycash.interfaces.tavolo;

import it.obvedor.wycash.models.vendita.Venban;

public interface IContoRomana extends IPayment {

    public void updateSchermateAfterCloseScontrino(boolean asPhantom, Venban venban);

    public void updateScontiPagamenti(double sconti);

}
