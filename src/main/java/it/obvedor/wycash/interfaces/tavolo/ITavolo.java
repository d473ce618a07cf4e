/*
 * Payment contract for a table, built on IPayment. It adds refreshes of the movement list after an
 * insert, centred or per-movement display text, completion of a Venban with an OperationTavolo,
 * and handling of a WyDelivery order and of the payments dialog.
 */
package it.obvedor.wycash.interfaces.tavolo;

import it.obvedor.wycash.dialogs.tavolo.PaymentsDialog;
import it.obvedor.wycash.evalue.OperationTavolo;
import it.obvedor.wycash.evalue.VenTypeAcconto;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.order.OrdineWydelivery;
import it.obvedor.wycash.models.vendita.Venban;

public interface ITavolo extends IPayment {

    /**
     * Two overloads: this one takes a splitWindow flag, the next one a single MovimentoRisto.
     */
    public void updateMovimentiAfterInsert(boolean splitWindow);

    public void updateMovimentiAfterInsert(MovimentoRisto coperto);

    public void writeOnDisplayCenter(String primaRiga, String secondaRiga);

    public void writeOnDisplayMovimento(MovimentoRisto movimentoRisto);

    /**
     * Receives the same asPhantom flag and VenTypeAcconto as IContoRomana and IPayment use, plus
     * the operation and the amount.
     */
    public void completeVenban(Venban venban, OperationTavolo operation, double importo, boolean asPhantom, VenTypeAcconto clonaMov);

    public OrdineWydelivery getOrdineWyDelivery();

    public void setPaymentDialog(PaymentsDialog dialog);

    /**
     * updateMovimenti decides whether the movement list is refreshed after the order is added.
     */
    public void aggiungiOrdineWyDeliveryInVendita(OrdineWydelivery order, boolean updateMovimenti);
}
