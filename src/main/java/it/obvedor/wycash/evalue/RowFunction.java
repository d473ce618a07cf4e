/*
 * Defines the actions a selected sales row can offer, each with an action id, a label, an icon and
 * a flag marking it restaurant-only. getFunctionsBy builds the allowed actions for one
 * MovimentoRisto from its type code, its printed or transmitted state, the cashier's permission
 * flags and database lookups; canUseFunction tests one action against that same list. Actions
 * appear in the order they are added, and DELETE, when the cashier may delete rows, always comes
 * last.
 */
package it.obvedor.wycash.evalue;

import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.movristo.RowRistoCustomAdapter;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.productfiltres.GetById;
import it.obvedor.wycash.models.users.Cassiere;

import java.util.ArrayList;

public enum RowFunction {
    NONE(0, "Nessuno", R.drawable.ic_not,false),
    QTY_L(1, "Qtà -", R.drawable.ic_removeone,false),
    QTY_P(2, "Qtà +", R.drawable.ic_addone,false),
    EDIT(3, "Modifica", R.drawable.ic_edit_w,false),
    DELETE(4, "Elimina", R.drawable.ic_delete,false),
    DISCOUNT(5, "Sconto", R.drawable.ic_sco_perc,false),
    TURNO_L(6, "Turno -", R.drawable.ic_turno_dec,true),
    TURNO_P(7, "Turno +", R.drawable.ic_turno_inc,true),
    MOVE_TURNO(8, "Sposta Turno", R.drawable.ic_turnox,true),
    CUT(9, "Taglia", R.drawable.ic_forbici,true),
    PASTE(10, "Incolla", R.drawable.ic_penello,true),
    TRANSMIT(11, "Considera stampato", R.drawable.ic_stampante_w,true),
    VARIANT(12, "Variante", R.drawable.ic_variante,true),
    COMMENT(13, "Commento", R.drawable.ic_commento,true);


    /**
     * Unique per constant and equal to its declaration position, 0 through 13; getFunctionBy looks
     * actions up by it.
     */
    private final int actionId;
    private final int icon;
    private final String name;
    private final boolean isRisto;

    RowFunction(int actionId, String name, int icon, boolean isRisto) {
        this.actionId=actionId;
        this.icon=icon;
        this.name=name;
        this.isRisto=isRisto;
    }

    public int getActionId() {
        return actionId;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public boolean isRisto() {
        return isRisto;
    }


    /**
     * With isRisto true every constant, NONE included, is kept; with false only those whose own
     * flag is false, NONE through DISCOUNT.
     */
    public static ArrayList<RowFunction> getAllFunctionsBy(boolean isRisto){
        ArrayList<RowFunction> curr=new ArrayList<>();
        for (RowFunction function: RowFunction.values()) {
            if(!(!isRisto && function.isRisto()))
                curr.add(function);
        }
        return curr;
    }

    /**
     * Linear scan; an unknown id such as 99 yields NONE, never null.
     */
    public static RowFunction getFunctionBy(int actionId){
        for (RowFunction function: RowFunction.values()) {
            if(function.getActionId()==actionId){
                return function;
            }
        }
        return NONE;
    }

    /**
     * Uses the adapter's current selection as the row.
     */
    public static ArrayList<RowFunction> getFunctionsBy(RowRistoCustomAdapter adapter,
                                                        Cassiere cassiere, DBHandler db,boolean isRisto){
        MovimentoRisto currelement=adapter.getMovimentoSelect();
        return getFunctionsBy(adapter,currelement, cassiere, db,isRisto);
    }

    public static ArrayList<RowFunction> getFunctionsBy(RowRistoCustomAdapter adapter, MovimentoRisto currelement,
                                                        Cassiere cassiere, DBHandler db,boolean isRisto){
        ArrayList<RowFunction> curr=new ArrayList<>();
        // No selected row gives an empty list, not even DELETE.
        if(currelement==null)
            return curr;

        boolean currIsTransmit=true;
        // Outside restaurant mode currIsTransmit ends up false for every row; inside it, ME rows
        // ask the database and other rows are true while not yet printed.
        if((currelement.getTipo().equalsIgnoreCase("ME")) ){
            currIsTransmit=isRisto && db.checkMovimentoRistoIsTrasmit(currelement);
        }else {
            currIsTransmit=isRisto && !currelement.getStampato();
        }
        // The product is loaded for every row but only the ME branch reads it, for its menu type.
        Prodotto prod=db.getProduct(new GetById(currelement.getIdProdotto()));
        switch (currelement.getTipo()) {
            // Restaurant mode adds only COMMENT and VARIANT here; outside it only DELETE can
            // follow.
            case "MR":
                // righe già stampate o di frazione: nessuna funzione, neanche l'eliminazione
                if(currelement.getStampato() || currelement.isRowFrazione())
                    return curr;
                if(isRisto) {
                    if (cassiere.getFlagAddCommento())
                        curr.add(RowFunction.COMMENT);

                    if (cassiere.getFlagAddVariante() || cassiere.getFlagRemoveVariante()) {
                        curr.add(RowFunction.VARIANT);
                    }
                }
                break;
            case "P":
                //Mette Se possibile ModificaQuantità
                if(!isRisto || currIsTransmit || cassiere.getFlagModificaMovimentoTrasmesso()) {
                    if (cassiere.getFlagDecrementaQty())
                        curr.add(RowFunction.QTY_L);
                    if (cassiere.getFlagIncrementaQty())
                        curr.add(RowFunction.QTY_P);
                    if (cassiere.getFlagModificaRigo())
                        curr.add(RowFunction.EDIT);
                }

                // Restaurant-only actions, offered while the row is unprinted.
                if (isRisto && !currelement.getStampato()) {

                    if (cassiere.getFlagAddVariante() || cassiere.getFlagRemoveVariante()) {
                        curr.add(RowFunction.VARIANT);
                    }

                    if (cassiere.getFlagAddCommento())
                        curr.add(RowFunction.COMMENT);

                    if (cassiere.getFlagGestioneTurni()) {
                        curr.add(RowFunction.TURNO_L);
                        curr.add(RowFunction.TURNO_P);
                        curr.add(RowFunction.MOVE_TURNO);
                        // CUT requires more than one turn for the row's table, room and account;
                        // PASTE further requires getSelectedCopy() of zero or more.
                        boolean ifcut = (db.getTurniByTavoloAndSala(currelement.getIdTavolo(), currelement.getIdSala(), currelement.getnConto(), false).size() > 1);
                        if (ifcut) {
                            curr.add(RowFunction.CUT);
                            if (adapter.getSelectedCopy() >= 0)
                                curr.add(RowFunction.PASTE);
                        }
                    }
                    // TRANSMIT depends on no cashier flag here.
                    curr.add(RowFunction.TRANSMIT);
                }
                if (cassiere.getFlagScontoRigo())
                    curr.add(RowFunction.DISCOUNT);
                break;
            // Quantity changes need the cashier flag, the row untransmitted or the
            // transmitted-edit permission, and a menu type other than GUIDATOQTY.
            case "ME":
                //Mette Se possibile ModificaQuantità
                if ((cassiere.getFlagDecrementaQty())
                        && (!currIsTransmit || cassiere.getFlagModificaMovimentoTrasmesso())
                        && prod.getTipoMenu() != MenuType.GUIDATOQTY.ordinal())
                    curr.add(RowFunction.QTY_L);
                if ((cassiere.getFlagIncrementaQty())
                        && (!currIsTransmit || cassiere.getFlagModificaMovimentoTrasmesso())
                        && prod.getTipoMenu() != MenuType.GUIDATOQTY.ordinal()
                )
                    curr.add(RowFunction.QTY_P);

                // se risto , è il padre, ed è trasmesso blocco ModificaRigo
                boolean editBlocked = (!currelement.isEditable() || !cassiere.getFlagModificaRigo()
                        || (currelement.getIdSezioneMenu() < 0 && currIsTransmit));
                // E.g. an editable row with permission and idSezioneMenu 2 keeps EDIT even when
                // transmitted; with -1 and transmitted it loses it.
                if (!editBlocked)
                    curr.add(RowFunction.EDIT);

                if (cassiere.getFlagScontoRigo())
                    curr.add(RowFunction.DISCOUNT);

                if (isRisto) {
                    // FRAZIONE menus get no COMMENT.
                    if (cassiere.getFlagAddCommento() && prod.getTipoMenu() != MenuType.FRAZIONE.ordinal())
                        curr.add(RowFunction.COMMENT);
                    // Turn actions here need currIsTransmit false, whereas the P branch offers
                    // them only to unprinted rows.
                    if (cassiere.getFlagGestioneTurni() && !currIsTransmit) {
                        curr.add(RowFunction.TURNO_L);
                        curr.add(RowFunction.TURNO_P);
                        curr.add(RowFunction.MOVE_TURNO);
                        boolean ifcut = (db.getTurniByTavoloAndSala(currelement.getIdTavolo(), currelement.getIdSala(), currelement.getnConto(), false).size() > 1);
                        if (ifcut) {
                            curr.add(RowFunction.CUT);
                            if (adapter.getSelectedCopy() >= 0)
                                curr.add(RowFunction.PASTE);
                        }
                    }
                    // TRANSMIT appears only when the database still finds an untransmitted
                    // sub-row.
                    if (db.checkSubMovimentoRistoIsNotTrasmit(currelement))
                        curr.add(RowFunction.TRANSMIT);
                }
                break;
            // These codes always get EDIT, whatever the cashier's flags.
            case "O":
            case "V":
            case "SRV":
                curr.add(RowFunction.EDIT);
                break;
            // No action of their own; only DELETE may follow.
            case "GF":
            case "SGF":
            case "GVF":
            case "PP":
            case "SPP":
            case "PVF":
                break;

        }
        if(cassiere.getFlagEliminaRigo())
            curr.add(RowFunction.DELETE);

        return curr;
    }

    public static boolean canUseFunction(RowFunction function,RowRistoCustomAdapter adapter,
                                            MovimentoRisto currelement, Cassiere cassiere,
                                            DBHandler db,boolean isRisto){
        if(currelement==null)
            return false;
        // Rebuilds the full list, database queries included, on every call and matches by action
        // id.
        for (RowFunction actual: getFunctionsBy(adapter,currelement,cassiere,db,isRisto)) {
            if(actual.getActionId()==function.getActionId())
                return true;
        }

        return  false;
    }
}
