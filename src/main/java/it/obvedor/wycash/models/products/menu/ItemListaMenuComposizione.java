/*
 * Models one menu in an order: its price, quantity and the list of SezioneProdotto picks, each
 * tagged with a turn number. Pricing adds the base price to extras, surcharges and the rows
 * attached to each pick. A pick's own quantity is a multiplier only for ALLYCANEAT menus. Turn
 * methods compare the picks' turns with the menu's own nTurno and can renumber them. Several list
 * operations branch on Build.VERSION.SDK_INT because streams and removeIf need API 24 (N), and the
 * older branch walks the list with plain loops.
 */
package it.obvedor.wycash.models.products.menu;

import android.os.Build;

import it.obvedor.wycash.evalue.MenuType;
import it.obvedor.wycash.models.MovimentoRisto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.stream.Collectors;

public class ItemListaMenuComposizione {

    private final MenuType menuType;
    private double prezzoMenu;
    private long idMenu;
    private int qty;
    private final int nTurno;
    private ArrayList<SezioneProdotto> prodotti;

    public int getTotalePezziMenu() {
        // Counts the menu itself plus each pick, both times the quantity: qty 2 with 3 picks gives
        // 2 + 6 = 8.
        return qty + (prodotti.size() * qty);
    }

    public int getPezziMenu() {
        return prodotti.size();
    }

    public double getTotaleMenu() {
        // None of the parts is multiplied by qty, so this is the price of a single menu.
        return getPrezzoMenu() + getSumExtra() + getSumSovraprezzo() + getTotaleMovimentiAggiuntivi();
    }

    /**
     * Drops every pick not yet printed (isStampato false) and returns how many printed picks
     * remain. The finally block resets qty to 1 on every path, including the early return for a
     * null list.
     */
    public int emptyAll() {
        try {
            if (prodotti == null) {
                return 0;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                prodotti.removeIf(sezioneProdotto -> !sezioneProdotto.isStampato());
            } else {
                ArrayList<SezioneProdotto> daRimuovere = new ArrayList<>();
                for (SezioneProdotto prodotto : prodotti) {
                    if (!prodotto.isStampato()) {
                        daRimuovere.add(prodotto);
                    }
                }
                prodotti.removeAll(daRimuovere);
            }

            return prodotti.size();
        } finally {
            qty = 1;
        }
    }

    /**
     * Counts picks in the given section, matched by id, that are not extras. With onlyOrdered
     * true, only printed picks count.
     */
    public long howManyForSezione(SezioneMenu sezioneMenu, boolean onlyOrdered) {
        long val;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val = this.prodotti.stream().filter(sezioneProdotto -> sezioneProdotto.getIdSezione() == sezioneMenu.getId())
                    .filter(sezioneProdotto -> !sezioneProdotto.hasExtra())
                    .filter(sezioneProdotto -> !onlyOrdered || sezioneProdotto.isStampato())
                    .count();
        } else {
            long counter = 0;
            if (prodotti != null) {
                for (SezioneProdotto prodotto : prodotti) {
                    if (prodotto.getIdSezione() == sezioneMenu.getId() && !prodotto.hasExtra() && (!onlyOrdered || prodotto.isStampato())) {
                        counter++;
                    }
                }
            }
            val = counter;
        }
        return val;
    }

    public ItemListaMenuComposizione(int qty, Long idMenu, double prezzoMenu, MenuType menuType, int turno) {
        this.qty = qty;
        this.prezzoMenu = prezzoMenu;
        this.idMenu = idMenu;
        this.menuType = menuType;
        this.prodotti = new ArrayList<>();
        this.nTurno = turno;
    }

    /**
     * True when at least one pick has a turn other than the lowest one, and false for an empty
     * list. Turns {1,1} give false, {1,2} give true.
     */
    public boolean isTurniDifferent() {
        boolean diffs;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            diffs = !prodotti.isEmpty() && prodotti.stream().map(SezioneProdotto::getnTurno).filter(integer -> integer != getMinTurni()).findFirst().isPresent();
        } else {
            diffs = false;
            if (!this.prodotti.isEmpty()) {
                int minTurni = getMinTurni();
                for (SezioneProdotto prodotto : prodotti) {
                    if (prodotto.getnTurno() != minTurni) {
                        diffs = true;
                        break;
                    }
                }
            }
        }
        return diffs;
    }

    /**
     * Lowest turn among the picks, or 1 when there are none.
     */
    public int getMinTurni() {
        int val;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val = prodotti.stream().map(SezioneProdotto::getnTurno).mapToInt(value -> value).min().orElse(1);
        } else {
            if (prodotti.isEmpty()) {
                return 1;
            }
            int min = Integer.MAX_VALUE;
            for (SezioneProdotto prodotto : prodotti) {
                if (prodotto.getnTurno() < min) {
                    min = prodotto.getnTurno();
                }
            }
            val = min == Integer.MAX_VALUE ? 1 : min;
        }
        return val;
    }

    /**
     * Highest turn among the picks. With no picks it falls back to getMinTurni, which then gives
     * 1.
     */
    public int getCurrentTurno() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!prodotti.isEmpty()) {
                return prodotti.stream().map(SezioneProdotto::getnTurno).mapToInt(value -> value).max().getAsInt();
            } else {
                return getMinTurni();
            }
        } else {
            if (prodotti.isEmpty()) {
                return getMinTurni();
            }
            int max = Integer.MIN_VALUE;
            for (SezioneProdotto prodotto : prodotti) {
                if (prodotto.getnTurno() > max) {
                    max = prodotto.getnTurno();
                }
            }
            return max == Integer.MIN_VALUE ? getMinTurni() : max;
        }
    }

    public int getnTurno() {
        return nTurno;
    }

    /**
     * If the picks already sit on different turns, leaves them alone and returns the lowest.
     * Otherwise moves every pick to this menu's nTurno and returns it. Turns {2,2} with nTurno 1
     * become {1,1} and 1 is returned, while {1,3} just returns 1.
     */
    public int checkTurno() {
        if (isTurniDifferent()) {
            return getMinTurni();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                prodotti.forEach(sezioneProdotto -> sezioneProdotto.setnTurno(getnTurno()));
            } else {
                for (SezioneProdotto prodotto : prodotti) {
                    prodotto.setnTurno(getnTurno());
                }
            }
            return getnTurno();
        }
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public int incrementaQty() {
        return ++this.qty;

    }

    /**
     * Never drops below 1.
     */
    public int decrementaQty() {
        if (qty > 1)
            --this.qty;

        return this.qty;
    }

    public double getPrezzoMenu() {
        return prezzoMenu;
    }

    public void setPrezzoMenu(double prezzoMenu) {
        this.prezzoMenu = prezzoMenu;
    }

    /**
     * Adds positive-priced picks flagged as extra. Under ALLYCANEAT each price is multiplied by
     * the pick's own quantity, otherwise it is taken once: price 2.00 with quantity 3 gives 6.00
     * or 2.00.
     */
    public double getSumExtra() {
        double sum = 0;

        for (SezioneProdotto prodotto : prodotti) {
            if (prodotto.getPrezzo() > 0) {
                if (prodotto.hasExtra()) {
                    sum += prodotto.getPrezzo() * (menuType.equals(MenuType.ALLYCANEAT) ? prodotto.getQty() : 1);
                }
            }
        }

        return sum;
    }

    public void addItem(SezioneProdotto sezioneProdotto) {
        this.prodotti.add(sezioneProdotto);
    }

    /**
     * Same rule as getSumExtra but for positive-priced picks that are not extras, so each priced
     * pick lands in exactly one of the two sums.
     */
    public double getSumSovraprezzo() {
        double sum = 0;

        for (SezioneProdotto prodotto : prodotti) {
            if (prodotto.getPrezzo() > 0) {
                if (!prodotto.hasExtra()) {
                    sum += prodotto.getPrezzo() * (menuType.equals(MenuType.ALLYCANEAT) ? prodotto.getQty() : 1);
                }
            }
        }

        return sum;
    }

    /**
     * Sums the price of every row attached to each pick, with no positive-price filter, using the
     * pick's quantity as multiplier under ALLYCANEAT.
     */
    public double getTotaleMovimentiAggiuntivi() {
        double sum = 0;

        for (SezioneProdotto prodotto : prodotti) {
            for (MovimentoRisto movimento : prodotto.getMovimentiAssociati())
                sum += movimento.getPrezzo() * (menuType.equals(MenuType.ALLYCANEAT) ? prodotto.getQty() : 1);
        }

        return sum;
    }

    /**
     * Sorts the live list in place by section ordinamento and returns that same list, so callers
     * see and change this object's picks. Both sorts are stable, keeping insertion order within a
     * section.
     */
    public ArrayList<SezioneProdotto> getAdapterMenu() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            prodotti.sort(Comparator.comparing(sezioneProdotto -> sezioneProdotto.getSezione().getOrdinamento()));
        } else {
            Collections.sort(prodotti, (sezioneProdotto, t1) -> Integer.compare(sezioneProdotto.getSezione().getOrdinamento(), t1.getSezione().getOrdinamento()));
        }
        return prodotti;
    }

    /**
     * Shifts every pick on fromTurno or later up by one, so fromTurno 2 turns {1,2,3} into
     * {1,3,4}. It goes through getAdapterMenu, so the list is also re-sorted by section.
     */
    public void moveTurnoApdater(int fromTurno) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            for (SezioneProdotto prodotto : getAdapterMenu().stream().filter(sezioneProdotto -> sezioneProdotto.getnTurno() >= fromTurno).collect(Collectors.toList()))
                prodotto.setnTurno(prodotto.getnTurno() + 1);
        } else {
            for (SezioneProdotto prodotto : getAdapterMenu()) {
                if (prodotto.getnTurno() >= fromTurno)
                    prodotto.setnTurno(prodotto.getnTurno() + 1);
            }
        }
    }

    public void setProdotti(ArrayList<SezioneProdotto> prodotti) {
        this.prodotti = prodotti;
    }

    public long getIdMenu() {
        return idMenu;
    }

    public void setIdMenu(long idMenu) {
        this.idMenu = idMenu;
    }
}
