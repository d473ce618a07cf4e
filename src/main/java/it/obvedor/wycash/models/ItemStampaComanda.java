/*
 * Bundles an operatore, Tavolo, Sala, nConto, MovTypeConto, OrdineWydelivery, an IStampaComanda
 * and a ristampa flag, plus a list of StpComanda entries. getComandeRistampa can filter that list
 * by id. All fields are final, but the list's contents can still be changed through the returned
 * reference. The filter branches on the Android API level and gives the same result either way.
 */
package it.obvedor.wycash.models;

import android.os.Build;

import it.obvedor.wycash.evalue.MovTypeConto;
import it.obvedor.wycash.interfaces.stampe.IStampaComanda;
import it.obvedor.wycash.models.order.OrdineWydelivery;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.users.OperatoreAbstract;

import java.util.ArrayList;
import java.util.stream.Collectors;

public class ItemStampaComanda {
    private final OperatoreAbstract operatore;
    private final Tavolo tavolo;
    private final Sala sala;
    private final int nConto;
    private final OrdineWydelivery selectedOrdineWydelivery;
    private final IStampaComanda iOperation;
    private final MovTypeConto typeConto;
    private final boolean ristampa;
    private final ArrayList<StpComanda> comandeRistampa;

    /**
     * Starts with an empty list created for this instance.
     */
    public ItemStampaComanda(OperatoreAbstract operatore, Tavolo tavolo, Sala sala, int nConto, MovTypeConto typeConto, OrdineWydelivery selectedOrdineWydelivery, IStampaComanda iOperation, boolean ristampa) {
        this.operatore = operatore;
        this.tavolo = tavolo;
        this.sala = sala;
        this.nConto = nConto;
        this.selectedOrdineWydelivery = selectedOrdineWydelivery;
        this.iOperation = iOperation;
        this.typeConto = typeConto;
        this.ristampa = ristampa;
        this.comandeRistampa = new ArrayList<>();
    }

    /**
     * Stores the given list reference directly, so later changes by the caller show up here. With
     * a null list, the no-argument getter returns null and the filtering overload throws
     * NullPointerException.
     */
    public ItemStampaComanda(OperatoreAbstract operatore, Tavolo tavolo, Sala sala, int nConto, MovTypeConto typeConto, OrdineWydelivery selectedOrdineWydelivery, IStampaComanda iOperation, boolean ristampa, ArrayList<StpComanda> comete) {
        this.operatore = operatore;
        this.tavolo = tavolo;
        this.sala = sala;
        this.nConto = nConto;
        this.selectedOrdineWydelivery = selectedOrdineWydelivery;
        this.typeConto = typeConto;
        this.iOperation = iOperation;
        this.ristampa = ristampa;
        this.comandeRistampa = comete;
    }

    public ArrayList<StpComanda> getComandeRistampa() {
        return comandeRistampa;
    }

    /**
     * Keeps the entries whose getId is contained in ids, preserving list order and skipping null
     * entries. For example, ids [2] over entries with ids 1, 2 and 2 returns both id-2 entries. A
     * null ids throws NullPointerException as soon as a non-null entry is checked.
     */
    public ArrayList<StpComanda> getComandeRistampa(ArrayList<Integer> ids) {
        // Collection.stream needs API 24 (Android N), hence the version check. Both branches build
        // and return a new ArrayList and leave comandeRistampa unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return comandeRistampa.stream().filter(comanda -> (comanda != null && ids.contains(comanda.getId()))).collect(Collectors.toCollection(ArrayList::new));
        } else {
            ArrayList<StpComanda> comandaEObject = new ArrayList<>();
            for (StpComanda comanda : comandeRistampa) {
                if (comanda != null && ids.contains(comanda.getId()))
                    comandaEObject.add(comanda);
            }
            return comandaEObject;
        }
    }

    public MovTypeConto getTypeConto() {
        return typeConto;
    }

    public OperatoreAbstract getOperatore() {
        return operatore;
    }

    public Tavolo getTavolo() {
        return tavolo;
    }

    public Sala getSala() {
        return sala;
    }

    public int getnConto() {
        return nConto;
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
