/*
 * Drawer contract made of three parts. GenercicOperation lists the simple actions. Four nested
 * callback interfaces carry results back. The outer methods start inventory, print and cash
 * operations, and each of them reports through one of those callbacks.
 */
package it.obvedor.wycash.interfaces.drawer;

import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.ValigiaType;
import it.obvedor.wycash.models.ItemDenominationStampa;

import java.util.ArrayList;

public interface IDrawerInterface {
    /**
     * Passed both to GenericoOperation and to IDrawerDialog.operazioneGenerica to choose the
     * action.
     */
    public enum GenercicOperation {
        SVUOTAVALIGIA,
        AZZERASTACKER,
        PREDISPONIFONDO,
        AZZERAHOPPER,
        CANCELLASTACKER
    }

    public interface InventoryDrawerStampa {
        /**
         * Receives the current inventory and a previous inventory as two separate lists of
         * ItemDenominationStampa.
         */
        public void AfertCalucalteInventory(ArrayList<ItemDenominationStampa> inventory, ArrayList<ItemDenominationStampa> beforeInventory);
    }

    public interface InventoryDrawerListner {
        /**
         * Totals arrive as flat parameters: counts and amounts for the first device in two groups
         * (C and E), a count and amount for the second device, the overall total in cash, and the
         * progress dialog that was in use.
         */
        public void UpdateTotali(int gloryOneC, int gloryOneE, double totalGloryOneC,
                                 double totalGloryOneE, int glorySecondoC,
                                 double totalGlorySecondoC, double totalInCassa,
                                 CustomProgressDialog dialog);

        /**
         * Matches InventoryDrawerOperation.ErrorComunication. doToast is a flag, and the dialog is
         * returned together with the message.
         */
        public void ErrorComunication(String result, boolean doToast, CustomProgressDialog dialog);

        /**
         * Reports the total of the removed valigia along with the dialog.
         */
        public void RemovedValigia(double total, CustomProgressDialog dialog);
    }



    public interface InventoryDrawerUpdate {
        /**
         * operation is a plain int code rather than an enum, and it comes with position and two
         * amounts.
         */
        public void UpdateDenomination(double amount, double totalAmount, int operation, int position);
    }

    /**
     * Shared by RimuoviFondoCassa, GenericoOperation, Versamento, Prelievo and TrasferisciValigia.
     * Its outcomes are completion with a total, error, or cancellation.
     */
    public interface InventoryDrawerOperation {
        public void CompleteComunicatoin(double total);

        public void ErrorComunication(String result, boolean doToast, CustomProgressDialog dialog);

        public void CancelComunication(String result);
    }

    public void PredisponePrelievo(boolean predispone);

    public void AggiornaFocus();

    /**
     * onlyTotal travels with the listener and the dialog. Results come back through UpdateTotali,
     * ErrorComunication or RemovedValigia.
     */
    public void AggiornaInventario(CustomProgressDialog dialog, InventoryDrawerListner listner, boolean onlyTotal);

    /**
     * The inventory lists are delivered only through the listener.
     */
    public void StampaInventario(InventoryDrawerStampa listner);

    public void RimuoviFondoCassa(InventoryDrawerOperation listner);

    public void GenericoOperation(InventoryDrawerOperation listner, IDrawerInterface.GenercicOperation operation);

    public void RemoveValigia(ValigiaType type);

    public void Versamento(String note, InventoryDrawerOperation listner);

    public void Prelievo(InventoryDrawerOperation listner);

    public void TrasferisciValigia(InventoryDrawerOperation listner);

    /**
     * Denomination updates are pushed to the listener through UpdateDenomination.
     */
    public void AfterClickDenominatio(InventoryDrawerUpdate listner);

}
