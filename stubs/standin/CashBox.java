package standin;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the cash of an automatic cash machine (no machine here): the state the six
 * cash-machine stand-ins (Glory, CashMatic, Cashlogy, PagAmico, VNE, SafeMoney) answer from. One
 * box per machine address. It holds euro pieces by value in cents: the recyclers, whose pieces can
 * be paid out as change, and the cassette, which keeps the notes of 50.00 and more. The customer's
 * side is the tray: {@link #insert} puts pieces in it and the running operation takes them.
 */
public class CashBox {

    public static final int[] EURO = {1, 2, 5, 10, 20, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000, 50000};
    /** Pieces from this value up go to the cassette and are not given as change. */
    public static final int CASSETTE_FROM = 5000;

    private static final Map<String, CashBox> BOXES = new HashMap<>();

    public final TreeMap<Integer, Integer> recycler = new TreeMap<>();
    public final TreeMap<Integer, Integer> cassette = new TreeMap<>();
    private final LinkedBlockingQueue<Integer> tray = new LinkedBlockingQueue<>();
    public volatile boolean doorOpen;
    private volatile boolean cancel;
    private volatile boolean finish;
    /** Cents inserted in the operation running, and the last operation's outcome. */
    public volatile int inserted;
    public volatile int lastDispensed;
    public volatile int lastNotDispensed;
    public volatile boolean busy;
    /** The access key the machine was given (CashMatic), null until the first link. */
    public volatile String key;

    /**
     * A new box holds a float of 10 pieces of each coin and 5 notes each of 5.00, 10.00 and 20.00.
     */
    public CashBox() {
        for (int v : EURO) {
            recycler.put(v, v <= 200 ? 10 : v < CASSETTE_FROM ? 5 : 0);
            cassette.put(v, 0);
        }
    }

    public static synchronized CashBox of(String address) {
        return BOXES.computeIfAbsent(address == null ? "" : address.toLowerCase(), a -> new CashBox());
    }

    public static synchronized void forget(String address) {
        BOXES.remove(address == null ? "" : address.toLowerCase());
    }

    /** The customer puts pieces (values in cents) in the machine. */
    public void insert(int... cents) {
        for (int c : cents) tray.add(c);
    }

    public void cancel() {
        cancel = true;
    }

    /** Ends the operation running with what is inserted so far. */
    public void finish() {
        finish = true;
    }

    /** Stores one piece; a value that is no euro piece is refused (false). */
    public synchronized boolean take(int cents) {
        if (!recycler.containsKey(cents)) return false;
        TreeMap<Integer, Integer> to = cents >= CASSETTE_FROM ? cassette : recycler;
        to.merge(cents, 1, Integer::sum);
        return true;
    }

    /**
     * Pays out cents from the recyclers, largest pieces first. When it can't be paid exactly
     * nothing is taken and null is returned.
     */
    public synchronized Map<Integer, Integer> change(int cents) {
        TreeMap<Integer, Integer> out = new TreeMap<>();
        int rest = cents;
        for (Integer v : recycler.descendingKeySet()) {
            int n = Math.min(rest / v, recycler.get(v));
            if (n > 0) {
                out.put(v, n);
                rest -= n * v;
            }
        }
        if (rest != 0) return null;
        out.forEach((v, n) -> recycler.merge(v, -n, Integer::sum));
        return out;
    }

    /** Takes the given pieces out of the recyclers, or nothing and false when some are missing. */
    public synchronized boolean remove(Map<Integer, Integer> pieces) {
        for (Map.Entry<Integer, Integer> e : pieces.entrySet()) {
            if (recycler.getOrDefault(e.getKey(), 0) < e.getValue()) return false;
        }
        pieces.forEach((v, n) -> recycler.merge(v, -n, Integer::sum));
        return true;
    }

    /**
     * Moves the given recycler pieces (all of them when null) to the cassette and returns them;
     * null when some are missing.
     */
    public synchronized Map<Integer, Integer> toCassette(Map<Integer, Integer> pieces) {
        Map<Integer, Integer> move = pieces == null ? new TreeMap<>(recycler) : pieces;
        if (!remove(move)) return null;
        move.forEach((v, n) -> cassette.merge(v, n, Integer::sum));
        return move;
    }

    /** Empties the cassette and returns what it held in cents. */
    public synchronized int emptyCassette() {
        int total = total(cassette);
        cassette.replaceAll((v, n) -> 0);
        return total;
    }

    public static int total(Map<Integer, Integer> pieces) {
        int total = 0;
        for (Map.Entry<Integer, Integer> e : pieces.entrySet()) total += e.getKey() * e.getValue();
        return total;
    }

    public synchronized int total() {
        return total(recycler) + total(cassette);
    }

    public interface Progress {
        void inserted(int cents, int lastPiece);
    }

    /**
     * A payment of due cents: takes the tray's pieces until they cover due, or the operation is
     * finished (what is in is accepted) or cancelled (what is in is given back). Then pays the
     * change from the recyclers; change that can't be paid is left in lastNotDispensed. Returns the
     * cents kept, 0 when cancelled. A due of 0 is a deposit that lasts until finish.
     */
    public int pay(int due, Progress progress) throws InterruptedException {
        busy = true;
        cancel = false;
        finish = false;
        inserted = 0;
        lastDispensed = 0;
        lastNotDispensed = 0;
        TreeMap<Integer, Integer> in = new TreeMap<>();
        try {
            while ((due == 0 || inserted < due) && !cancel && !finish) {
                Integer piece = tray.poll(20, TimeUnit.MILLISECONDS);
                if (piece != null && take(piece)) {
                    inserted += piece;
                    in.merge(piece, 1, Integer::sum);
                    if (progress != null) progress.inserted(inserted, piece);
                }
            }
            if (cancel) {
                synchronized (this) {
                    in.forEach((v, n) -> (v >= CASSETTE_FROM ? cassette : recycler).merge(v, -n, Integer::sum));
                }
                lastDispensed = inserted;
                return 0;
            }
            int change = Math.max(0, inserted - due);
            if (due > 0 && change > 0) {
                if (change(change) != null) lastDispensed = change;
                else lastNotDispensed = change;
            }
            return inserted - lastDispensed;
        } finally {
            busy = false;
        }
    }
}
