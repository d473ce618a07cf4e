/*
 * Carries what a kitchen order print needs on top of the ItemStampa base data (operator, table,
 * room, number of people). It holds the account type, a delivery order, the IStampaComanda
 * operation to call back, a reprint flag and a list of order slips for reprinting. Both
 * constructors build the base with no deposit. The first starts the reprint list empty, while the
 * second keeps the caller's list. getComandeRistampa with ids selects from that list the slips to
 * print again.
 */
package it.obvedor.wycash.models.stampa;

import android.os.Build;

import it.obvedor.wycash.evalue.MovTypeConto;
import it.obvedor.wycash.evalue.VenTypeAcconto;
import it.obvedor.wycash.interfaces.stampe.IStampaComanda;
import it.obvedor.wycash.models.StpComanda;
import it.obvedor.wycash.models.order.OrdineWydelivery;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.users.OperatoreAbstract;

import java.util.ArrayList;
import java.util.stream.Collectors;

/**
 * Item destinato alla stampa della comanda cucina
 */
public class ItemStampaComanda extends ItemStampa {
    private final MovTypeConto typeConto;
    private final OrdineWydelivery selectedOrdineWydelivery;
    private final IStampaComanda iOperation;
    private final boolean ristampa;
    /**
     * Non-null for the first constructor. The second stores the caller's list as passed, not a
     * copy.
     */
    private final ArrayList<StpComanda> comandeRistampa;

    public ItemStampaComanda(OperatoreAbstract o, Tavolo selectedTavolo, Sala selectedSala, int nump, MovTypeConto typeConto, OrdineWydelivery selectedOrdineWydelivery, IStampaComanda operation, boolean ristampa) {
        // Every comanda item is built with a null acconto and VenTypeAcconto.NOTHING, so no
        // deposit travels with it.
        super(o, selectedTavolo, selectedSala, nump, null, VenTypeAcconto.NOTHING);
        this.selectedOrdineWydelivery = selectedOrdineWydelivery;
        this.iOperation = operation;
        this.typeConto = typeConto;
        this.ristampa = ristampa;
        // Starting from an empty list lets getComandeRistampa return a usable list even when
        // nothing is to be reprinted.
        comandeRistampa = new ArrayList<>();
    }

    public ItemStampaComanda(OperatoreAbstract o, Tavolo t, Sala s, int selectedNumPeopleT, MovTypeConto typeConto, OrdineWydelivery selectedOrdineWydelivery, IStampaComanda operation, boolean ristampa, ArrayList<StpComanda> comandeRistampa) {
        super(o, t, s, selectedNumPeopleT, null, VenTypeAcconto.NOTHING);
        this.selectedOrdineWydelivery = selectedOrdineWydelivery;
        this.typeConto = typeConto;
        this.iOperation = operation;
        this.ristampa = ristampa;
        this.comandeRistampa = comandeRistampa;
    }

    public ArrayList<StpComanda> getComandeRistampa() {
        return comandeRistampa;
    }

    /**
     * Returns a new list with the non-null slips whose id appears in idsToRestore, in their
     * original order. Example: slips with ids 1, 3, null, 5 and idsToRestore [5, 3] give the slips
     * 3 and 5. Repeated ids in idsToRestore do not repeat slips, because the filter runs over the
     * slips.
     */
    public ArrayList<StpComanda> getComandeRistampa(ArrayList<Integer> idsToRestore) {
        // On Android N (API 24) and later the stream API is used. On older releases the loop below
        // does the same filtering by hand, so both branches must be kept in step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return comandeRistampa.stream().
                    filter(x -> x != null && idsToRestore.contains(x.getId())).
                    collect(Collectors.toCollection(ArrayList::new));
        } else {
            ArrayList<StpComanda> stpComandas = new ArrayList<>();
            for (StpComanda stpComanda : comandeRistampa) {
                if (stpComanda != null && idsToRestore.contains(stpComanda.getId())) {
                    stpComandas.add(stpComanda);
                }
            }
            return stpComandas;
        }
    }

    public MovTypeConto getTypeConto() {
        return typeConto;
    }

    public OrdineWydelivery getSelectedOrdineWydelivery() {
        return selectedOrdineWydelivery;
    }

    public IStampaComanda getiOperation() {
        return iOperation;
    }

    public boolean isRistampa() {
        return ristampa;
    }
}
