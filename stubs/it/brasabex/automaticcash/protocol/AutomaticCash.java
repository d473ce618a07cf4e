/*
 * Delegates each operation to the CashBox found for the given ip, rounding euro amounts to cents
 * and turning the box's cent counts back into euros for the responses. Payments, deposits,
 * withdrawals and emptying first refuse with BUSY or DOOR_OPEN, while cancelling and ending a
 * deposit act only while the box is busy. Transaction ids come from one counter shared by every
 * instance. Values of 500 cents or more count as notes, smaller ones as coins.
 */
package it.brasabex.automaticcash.protocol;

import it.brasabex.automaticcash.protocol.acdenomination.ACDenomination;
import it.brasabex.automaticcash.protocol.acdenomination.IACDenomination;
import it.brasabex.automaticcash.protocol.interfaces.IPayment;
import it.brasabex.automaticcash.protocol.interfaces.IVersamento;
import it.brasabex.automaticcash.protocol.models.DettaglioPagamento;
import it.brasabex.automaticcash.protocol.models.Hopper;
import it.brasabex.automaticcash.protocol.models.Ricilatore;
import it.brasabex.automaticcash.protocol.models.response.ACBasicResponse;
import it.brasabex.automaticcash.protocol.models.response.AcResPagamentoStart;
import it.brasabex.automaticcash.protocol.models.response.AcResPrelievoStart;
import it.brasabex.automaticcash.protocol.models.response.AcResStato;
import it.brasabex.automaticcash.protocol.models.response.polling.AcResPagamentoPoll;
import it.brasabex.automaticcash.protocol.models.response.polling.AcResPrelievoPoll;
import it.brasabex.automaticcash.protocol.models.response.polling.AcResVersamentoPoll;
import standin.CashBox;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the link to the VNE Virtuo 2/4 cash machine (no machine here): answers from the
 * CashBox of its ip. Coins (up to 2.00) are the hopper, notes the recycler; what is in the cassette
 * is the stacker. It refuses work while busy and with the door open.
 */
public class AutomaticCash {

    private final CashBox box;
    private static int transactions;

    public AutomaticCash(String ip) {
        this.box = CashBox.of(ip);
    }

    private String refusal() {
        return box.busy ? "BUSY" : box.doorOpen ? "DOOR_OPEN" : null;
    }

    public ACBasicResponse login(String operator) throws JSONException {
        return new ACBasicResponse("Login", 1, operator);
    }

    public ACBasicResponse logout(String operator) throws JSONException {
        return new ACBasicResponse("Logout", 1, operator);
    }

    public ACBasicResponse pagamento(double totale, String operator, IPayment payment) throws JSONException {
        if (refusal() != null) return new AcResPagamentoStart(0, refusal());
        int due = (int) Math.round(totale * 100);
        synchronized (AutomaticCash.class) {
            payment.StartPagamento("T" + (++transactions));
        }
        try {
            int kept = box.pay(due, (cents, piece) -> payment.UpdatePagamento(cents / 100.0));
            DettaglioPagamento.Stato stato = kept == 0 ? DettaglioPagamento.Stato.DELETED
                    : box.inserted < due ? DettaglioPagamento.Stato.PARTIAL : DettaglioPagamento.Stato.COMPLETED;
            return new AcResPagamentoPoll(new DettaglioPagamento(totale, box.inserted / 100.0, box.lastDispensed / 100.0, stato));
        } catch (InterruptedException e) {
            return new AcResPagamentoPoll(new DettaglioPagamento(totale, box.inserted / 100.0, 0, DettaglioPagamento.Stato.PENDING));
        }
    }

    /**
     * Cancels the payment running; with accept 1 it ends it keeping what is inserted.
     */
    public ACBasicResponse annullaPagamento(String operator, String transaction, int accept) throws JSONException {
        if (!box.busy) return new ACBasicResponse("Annulla", 0, "NO_OPERATION");
        if (accept == 1) box.finish();
        else box.cancel();
        return new ACBasicResponse("Annulla", 1, transaction);
    }

    public ACBasicResponse annullaPagamento(String operator, String transaction) throws JSONException {
        return annullaPagamento(operator, transaction, 0);
    }

    /**
     * A deposit (tipo 1) or a float (tipo 0): lasts until fermaVersamento.
     */
    public ACBasicResponse versamento(String operator, int tipo, IVersamento versamento) throws JSONException {
        if (refusal() != null) return new ACBasicResponse("Versamento", 0, refusal());
        versamento.StartPagamento();
        try {
            box.pay(0, (cents, piece) -> versamento.UpdateTotale(cents / 100.0));
        } catch (InterruptedException e) {
            return new AcResVersamentoPoll(0, "INTERRUPTED");
        }
        return new AcResVersamentoPoll(1, String.valueOf(box.inserted / 100.0));
    }

    public ACBasicResponse fermaVersamento(String operator) throws JSONException {
        if (!box.busy) return new ACBasicResponse("FermaVersamento", 0, "NO_OPERATION");
        box.finish();
        return new ACBasicResponse("FermaVersamento", 1, operator);
    }

    public ACBasicResponse prelievo(ArrayList<ACDenomination> denominations, String operator) throws JSONException {
        if (refusal() != null) return new AcResPrelievoStart(0, refusal());
        Map<Integer, Integer> pieces = new TreeMap<>();
        for (ACDenomination d : denominations) if (d.getPiece() > 0) pieces.merge(d.getValue(), d.getPiece(), Integer::sum);
        double importo = CashBox.total(pieces) / 100.0;
        boolean done = box.remove(pieces);
        return new AcResPrelievoPoll(new DettaglioPagamento(importo, done ? importo : 0, 0,
                done ? DettaglioPagamento.Stato.COMPLETED : DettaglioPagamento.Stato.PENDING));
    }

    public AcResStato statoCassetto(String operator) throws JSONException {
        ArrayList<ACDenomination> coins = new ArrayList<>();
        ArrayList<ACDenomination> notes = new ArrayList<>();
        ArrayList<ACDenomination> stacker = new ArrayList<>();
        long coinStacker = 0;
        synchronized (box) {
            for (Map.Entry<Integer, Integer> e : box.recycler.entrySet()) {
                (e.getKey() >= 500 ? notes : coins).add(new ACDenomination(IACDenomination.of(e.getKey()), e.getValue(), e.getKey() >= 500 ? 1 : 2));
            }
            for (Map.Entry<Integer, Integer> e : box.cassette.entrySet()) {
                if (e.getKey() >= 500) stacker.add(new ACDenomination(IACDenomination.of(e.getKey()), e.getValue(), 3));
                else coinStacker += (long) e.getKey() * e.getValue();
            }
        }
        int stato = box.doorOpen ? 1 : 0;
        return new AcResStato(new Hopper(stato, coins, coinStacker), new Ricilatore(stato, notes, stacker));
    }

    /** Opens (option 1) or closes the door. */
    public ACBasicResponse sbloccaPorta(String operator, int option) throws JSONException {
        box.doorOpen = option == 1;
        return new ACBasicResponse("Porta", 1, box.doorOpen ? "DOOR_OPEN" : "OK");
    }

    public ACBasicResponse riavvia(String operator) throws JSONException {
        box.cancel();
        return new ACBasicResponse("Riavvia", 1, operator);
    }

    public ACBasicResponse spegnimento(String operator) throws JSONException {
        box.cancel();
        return new ACBasicResponse("Spegnimento", 1, operator);
    }

    /** Empties the stacker (the cassette). */
    public ACBasicResponse cancellaStacker(String operator, int tipo) throws JSONException {
        if (refusal() != null) return new ACBasicResponse("CancellaStacker", 0, refusal());
        return new ACBasicResponse("CancellaStacker", 1, String.valueOf(box.emptyCassette() / 100.0));
    }

    /** Moves the notes (all of them, or only those above the float when keepFloat is 1) to the stacker. */
    public ACBasicResponse svuotaBanconote(String operator, int keepFloat) throws JSONException {
        return svuota(operator, true, keepFloat);
    }

    public ACBasicResponse svuotaMonete(String operator, int keepFloat) throws JSONException {
        return svuota(operator, false, keepFloat);
    }

    private ACBasicResponse svuota(String operator, boolean notes, int keepFloat) {
        if (refusal() != null) return new ACBasicResponse("Svuota", 0, refusal());
        Map<Integer, Integer> move = new TreeMap<>();
        synchronized (box) {
            box.recycler.forEach((v, n) -> {
                int keep = keepFloat == 1 ? Math.min(n, v <= 200 ? 10 : 5) : 0;
                if ((v >= 500) == notes && n - keep > 0) move.put(v, n - keep);
            });
            box.toCassette(move);
        }
        return new ACBasicResponse("Svuota", 1, String.valueOf(CashBox.total(move) / 100.0));
    }
}
