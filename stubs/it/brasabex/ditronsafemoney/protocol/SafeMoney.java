package it.brasabex.ditronsafemoney.protocol;

import it.brasabex.ditronsafemoney.ditrondenomination.DitronDenomination;
import it.brasabex.ditronsafemoney.ditrondenomination.IDitronDenomination;
import it.brasabex.ditronsafemoney.interfaces.UpdateAmountInsert;
import it.brasabex.ditronsafemoney.request.DPrelievoRequest;
import it.brasabex.ditronsafemoney.response.DInventoryResponse;
import it.brasabex.ditronsafemoney.response.DPaymentResponse;
import it.brasabex.ditronsafemoney.response.DPrelievoResponse;
import it.brasabex.ditronsafemoney.response.DStatusResponse;
import it.brasabex.ditronsafemoney.response.DitronResponse;
import standin.CashBox;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the link to the Ditron SafeMoney cash machine (no machine here): answers from the
 * CashBox of its ip as its HTTP service would. It keeps the first credentials it is given and
 * answers 401 to others; it refuses work while busy (result 1) or with the door open (2), and
 * withdrawals it can't cover (3).
 */
public class SafeMoney {

    private final CashBox box;
    private final String credentials;

    /**
     * No request goes over the network: the ip only picks a CashBox through CashBox.of, and the
     * user and password are only compared with the key stored on that box. The real library, by
     * contrast, talks to the machine at that address.
     */
    public SafeMoney(String ip, String user, String password) {
        this.box = CashBox.of(ip);
        this.credentials = user + ":" + password;
        synchronized (box) {
            if (box.key == null) box.key = credentials;
        }
    }

    private int status() {
        return credentials.equals(box.key) ? 200 : 401;
    }

    private int refusal() {
        return box.busy ? 1 : box.doorOpen ? 2 : 0;
    }

    private static String desc(int result) {
        return result == 0 ? "OK" : result == 1 ? "BUSY" : result == 2 ? "DOOR OPEN" : "NOT ENOUGH PIECES";
    }

    public SafeMoneyRes<DPaymentResponse> payment(double amount, String pointOfSale, UpdateAmountInsert update) throws InterruptedException {
        int result = refusal();
        if (status() != 200 || result != 0) return new SafeMoneyRes<>(status(), new DPaymentResponse(result, desc(result), "REFUSED", 0, 0));
        update.startOperation();
        int kept = box.pay((int) Math.round(amount * 100), (cents, piece) -> update.updateStatusAmount(cents / 100.0));
        update.completeOperation();
        return new SafeMoneyRes<>(200, new DPaymentResponse(0, "OK", kept == 0 ? "ABORTED" : "COMPLETED",
                box.inserted / 100.0, box.lastNotDispensed / 100.0));
    }

    public void stopPayment() {
        box.cancel();
    }

    /** Ends the payment running keeping what is inserted. */
    public void completeOperation() {
        box.finish();
    }

    public SafeMoneyRes<DInventoryResponse> versamento(UpdateAmountInsert update) throws InterruptedException {
        int result = refusal();
        if (status() != 200 || result != 0) return new SafeMoneyRes<>(status(), new DInventoryResponse(result, desc(result), inventory(), 0));
        update.startOperation();
        box.pay(0, (cents, piece) -> update.updateStatusAmount(cents / 100.0));
        update.completeOperation();
        return new SafeMoneyRes<>(200, new DInventoryResponse(0, "OK", inventory(), box.inserted / 100.0));
    }

    public void stopVersamento() {
        box.finish();
    }

    private ArrayList<DitronDenomination> inventory() {
        ArrayList<DitronDenomination> list = new ArrayList<>();
        synchronized (box) {
            box.recycler.forEach((v, n) -> list.add(new DitronDenomination(IDitronDenomination.ofCents(v), box.cassette.get(v), n)));
        }
        return list;
    }

    public SafeMoneyRes<DInventoryResponse> inventario() {
        return new SafeMoneyRes<>(status(), new DInventoryResponse(0, "OK", status() == 200 ? inventory() : new ArrayList<>(), 0));
    }

    public SafeMoneyRes<DPrelievoResponse> prelievo(DPrelievoRequest request) {
        int result = refusal();
        Map<Integer, Integer> pieces = new TreeMap<>();
        for (DitronDenomination d : request.getDenominations()) {
            if (d.getPieceInventario() > 0) pieces.merge((int) Math.round(d.getValue() * 100), d.getPieceInventario(), Integer::sum);
        }
        if (status() == 200 && result == 0 && !box.remove(pieces)) result = 3;
        ArrayList<DitronDenomination> taken = new ArrayList<>();
        if (status() == 200 && result == 0) pieces.forEach((v, n) -> taken.add(new DitronDenomination(IDitronDenomination.ofCents(v), n, n)));
        return new SafeMoneyRes<>(status(), new DPrelievoResponse(result, desc(result), taken));
    }

    public SafeMoneyRes<DStatusResponse> appStatus() {
        String state = box.doorOpen ? "DOOR_OPEN" : box.busy ? "BUSY" : "IDLE";
        return new SafeMoneyRes<>(status(), new DStatusResponse(0, "OK", state));
    }

    public SafeMoneyRes<DitronResponse> reboot() {
        box.cancel();
        return new SafeMoneyRes<>(status(), new DitronResponse(0, "REBOOTING"));
    }

    public SafeMoneyRes<DitronResponse> powerOff() {
        box.cancel();
        return new SafeMoneyRes<>(status(), new DitronResponse(0, "POWER OFF"));
    }

    public SafeMoneyRes<DitronResponse> reset() {
        box.cancel();
        box.doorOpen = false;
        return new SafeMoneyRes<>(status(), new DitronResponse(0, "RESET"));
    }

    public void disconnect() {
        // nothing stays open between calls
    }
}
