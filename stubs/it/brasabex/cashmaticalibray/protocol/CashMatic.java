package it.brasabex.cashmaticalibray.protocol;

import it.brasabex.cashmaticalibray.interfaces.UpdateAmountInsert;
import it.brasabex.cashmaticalibray.maticdenomination.IMaticDenomination;
import it.brasabex.cashmaticalibray.maticdenomination.MaticDenomination;
import standin.CashBox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the CashMatic 360/660/1060 link (no machine here): answers from the CashBox of its
 * ip. The machine keeps the first key it is given; a link with another key gets 0xF2 (generic
 * error). Results are the machine's bytes: -16 (0xF0) done, 0xF3 bad parameters, 0xF5 busy.
 */
public class CashMatic {
    private static final int OK = (byte) 0xF0;
    private final CashBox box;
    private final String key;
    private final CashMaticProtocolLogger logger;
    private int due;

    /**
     * No connection is made here: the ip only picks a CashBox through CashBox.of, and the key is
     * only compared with the one stored on that box. The real library, by contrast, talks to the
     * machine at that address.
     */
    public CashMatic(String ip, String key, CashMaticProtocolLogger logger) {
        this.box = CashBox.of(ip);
        this.key = key;
        this.logger = logger;
        synchronized (box) {
            if (box.key == null) box.key = key;
        }
    }

    private boolean refused() {
        return !String.valueOf(box.key).equals(key);
    }

    private ResultTransaction refusal() {
        return new ResultTransaction(refused() ? (byte) 0xF2 : (byte) 0xF5, box.doorOpen ? (byte) 0xAB : 0, 0, 0, 0);
    }

    public ResultTransaction pagamento(double amount, int transaction, UpdateAmountInsert update) throws InterruptedException {
        if (refused() || box.busy || box.doorOpen) return refusal();
        logger.writeLog("PAGAMENTO " + transaction + " " + amount);
        due = (int) Math.round(amount * 100);
        update.startOperarition();
        box.pay(due, (cents, piece) -> update.updateStatusAmount(cents / 100.0));
        return new ResultTransaction(OK, 0, box.inserted / 100.0, box.lastDispensed / 100.0, box.lastNotDispensed / 100.0);
    }

    public int deletePagamento() {
        if (refused() || !box.busy) return (byte) 0xF5;
        box.cancel();
        return OK;
    }

    /**
     * Accepts the amount inserted so far: the reply bytes are the cents inserted (high, low), the
     * cents due (high, low) and the result.
     */
    public List<Integer> finishPagamento() {
        int result = refused() || !box.busy ? (byte) 0xF5 : OK;
        if (result == OK) box.finish();
        return Arrays.asList(box.inserted / 100, box.inserted % 100, due / 100, due % 100, result);
    }

    public ResultTransaction fondoCassa(UpdateAmountInsert update) throws InterruptedException {
        if (refused() || box.busy) return refusal();
        update.startOperarition();
        box.pay(0, (cents, piece) -> update.updateStatusAmount(cents / 100.0));
        return new ResultTransaction(OK, 0, box.inserted / 100.0, 0, 0);
    }

    public byte finishFondoCassa() {
        if (refused() || !box.busy) return (byte) 0xF5;
        box.finish();
        return (byte) OK;
    }

    /**
     * Moves the recyclers' banknotes (and coins too when withCoins) to the cassette.
     */
    public ResultTransaction trasferisciBanconote(boolean withCoins, UpdateAmountInsert update) {
        if (refused() || box.busy) return refusal();
        update.startOperarition();
        TreeMap<Integer, Integer> move = new TreeMap<>();
        synchronized (box) {
            box.recycler.forEach((v, n) -> {
                if (n > 0 && (withCoins || v >= 500)) move.put(v, n);
            });
            box.toCassette(move);
        }
        update.updateStatusAmount(CashBox.total(move) / 100.0);
        return new ResultTransaction(OK, 0, 0, CashBox.total(move) / 100.0, 0);
    }

    public ResultTransaction prelievoInventario(ArrayList<MaticDenomination> denominations) {
        if (refused() || box.busy) return refusal();
        Map<Integer, Integer> pieces = new TreeMap<>();
        for (MaticDenomination d : denominations) pieces.merge(d.getValue(), d.getPiece(), Integer::sum);
        if (!box.remove(pieces)) return new ResultTransaction((byte) 0xF3, 0, 0, 0, 0);
        return new ResultTransaction(OK, 0, 0, CashBox.total(pieces) / 100.0, 0);
    }

    public Inventario inventarioDispensabile() {
        return new Inventario(box.recycler);
    }

    public Inventario inventarioNotDispensabile() {
        return new Inventario(box.cassette);
    }

    public byte sync() {
        return refused() ? (byte) 0xF2 : (byte) OK;
    }

    public int updateChiaveMac(String newKey) {
        if (refused()) return (byte) 0xF2;
        box.key = newKey;
        return OK;
    }

    public void disconnect() {
        logger.writeLog("DISCONNECT");
    }

    /**
     * The pieces of one part of the machine.
     */
    public static class Inventario {
        private final ArrayList<MaticDenomination> maticDenominations = new ArrayList<>();

        Inventario(Map<Integer, Integer> pieces) {
            synchronized (pieces) {
                pieces.forEach((v, n) -> maticDenominations.add(new MaticDenomination(IMaticDenomination.of(v), n)));
            }
        }

        public ArrayList<MaticDenomination> getMaticDenominations() {
            return maticDenominations;
        }
    }
}
