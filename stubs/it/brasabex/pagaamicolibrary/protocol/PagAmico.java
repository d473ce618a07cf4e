package it.brasabex.pagaamicolibrary.protocol;

import it.brasabex.pagaamicolibrary.amicodenomination.AmicoDenomination;
import it.brasabex.pagaamicolibrary.amicodenomination.IAmicoDenomination;
import it.brasabex.pagaamicolibrary.interfaces.IUpdateState;
import it.brasabex.pagaamicolibrary.interfaces.UpdateAmountInsert;
import it.brasabex.pagaamicolibrary.model.PagAmicoResultAbstract;
import it.brasabex.pagaamicolibrary.model.PagAmicoResultGeneric;
import it.brasabex.pagaamicolibrary.model.PagAmicoResultIncasso;
import it.brasabex.pagaamicolibrary.model.PagAmicoResultIncassoPos;
import it.brasabex.pagaamicolibrary.model.PagAmicoResultPrelievo;
import it.brasabex.pagaamicolibrary.model.PagAmicoResultSituazione;
import it.brasabex.pagaamicolibrary.model.PagAmicoResultVersamento;
import standin.CashBox;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Stand-in for the link to the PagAmico cash machine (no machine here): answers from the CashBox
 * of its ip. The machine keeps the first password it is given and refuses others (error 1); it
 * refuses work while busy (2), with the door open (3) and withdrawals it can't cover (4); its card
 * reader declines a payment above its limit (5).
 */
public class PagAmico {

    public static final int DEFUALT_PORT_CASSETTO = 5000;
    public static final long POS_LIMIT_CENTS = 100000;
    private static final ExecutorService DEPOSITS = Executors.newCachedThreadPool();
    private static final Map<CashBox, Future<Integer>> RUNNING = new java.util.HashMap<>();

    private final CashBox box;
    private final IPagamicoLogger logger;

    /**
     * Opens no connection and ignores port: each instance built with the same ip shares that ip's
     * CashBox, whereas the library's class talks to the machine at that ip and port.
     */
    public PagAmico(String ip, int port, IPagamicoLogger logger) {
        this.box = CashBox.of(ip);
        this.logger = logger;
    }

    private int check(String password) {
        synchronized (box) {
            if (box.key == null) box.key = password;
        }
        return password != null && !password.equals(box.key) ? 1 : box.busy ? 2 : box.doorOpen ? 3 : 0;
    }

    public PagAmicoResultAbstract pagamento(double amount, UpdateAmountInsert update) throws InterruptedException {
        int error = check(null);
        if (error != 0) return new PagAmicoResultGeneric("INCASSO", 1, error, error == 3 ? "D0" : "");
        update.startOperation();
        int kept = box.pay((int) Math.round(amount * 100), (cents, piece) -> update.updateStatusAmount(cents / 100.0));
        if (kept == 0) return new PagAmicoResultGeneric("INCASSO", 0, 0, "");
        return new PagAmicoResultIncasso(box.inserted / 100.0, box.lastNotDispensed / 100.0);
    }

    /**
     * A card payment on the machine's own terminal: the receipt states the amount.
     */
    /** The machine's card reader approves up to POS_LIMIT_CENTS and declines above it (result 5); busy: 2. */
    public PagAmicoResultAbstract pagamentoPos(double amount, IUpdateState state) {
        state.StartOperation();
        state.UpdateStateOperation();
        long cents = Math.round(amount * 100);
        int result = box.busy ? 2 : cents <= 0 || cents > POS_LIMIT_CENTS ? 5 : 0;
        return new PagAmicoResultIncassoPos("POS", result, String.format(java.util.Locale.ITALY, "PAGAMENTO POS\nIMPORTO EUR %.2f\n%s", amount,
                result == 0 ? "TRANSAZIONE ESEGUITA" : "OPERAZIONE NEGATA"));
    }

    public void annulloPagamento() {
        box.cancel();
    }

    public PagAmicoResultAbstract controllatoStato() {
        ArrayList<AmicoDenomination> dispensabili = new ArrayList<>();
        ArrayList<AmicoDenomination> valigia = new ArrayList<>();
        synchronized (box) {
            box.recycler.forEach((v, n) -> dispensabili.add(new AmicoDenomination(IAmicoDenomination.of(v), n, v >= 500 ? 1 : 0)));
            box.cassette.forEach((v, n) -> valigia.add(new AmicoDenomination(IAmicoDenomination.of(v), n)));
        }
        return new PagAmicoResultSituazione(dispensabili, valigia);
    }

    private void deposit() {
        if (check(null) != 0) return;
        synchronized (RUNNING) {
            RUNNING.put(box, DEPOSITS.submit(() -> box.pay(0, null)));
        }
    }

    /**
     * Banknote and coin deposits and the float loads below all start the same background
     * CashBox.pay here, unlike the library, where each asks the machine for its own kind of
     * insertion.
     */
    public void versamentoBanconote() {
        deposit();
    }

    public void versamentoMonete() {
        deposit();
    }

    public void fondoBanconote() {
        deposit();
    }

    public void fondoMonete() {
        deposit();
    }

    public PagAmicoResultAbstract completaInserimento() throws Exception {
        Future<Integer> running;
        synchronized (RUNNING) {
            running = RUNNING.remove(box);
        }
        if (running == null) return new PagAmicoResultVersamento(1, 0);
        box.finish();
        return new PagAmicoResultVersamento(0, running.get() / 100.0);
    }

    private static Map<Integer, Integer> pieces(ArrayList<AmicoDenomination> list) {
        Map<Integer, Integer> pieces = new TreeMap<>();
        for (AmicoDenomination d : list) if (d.getPiece() > 0) pieces.merge(d.getValue(), d.getPiece(), Integer::sum);
        return pieces;
    }

    private PagAmicoResultAbstract withdraw(String operation, String password, ArrayList<AmicoDenomination> list, boolean toCassette) {
        int error = check(password);
        if (error == 0) {
            boolean done = toCassette ? box.toCassette(pieces(list)) != null : box.remove(pieces(list));
            if (!done) error = 4;
        }
        return new PagAmicoResultPrelievo(operation, error == 0 ? 0 : 1, error, "");
    }

    public PagAmicoResultAbstract trasferisciBanconote(String password, ArrayList<AmicoDenomination> list) {
        return withdraw("TRASFERIMENTO", password, list, true);
    }

    public PagAmicoResultAbstract prelievoBanconote(String password, ArrayList<AmicoDenomination> list) {
        return withdraw("PRELIEVO BANCONOTE", password, list, false);
    }

    public PagAmicoResultAbstract prelievoMonete(String password, ArrayList<AmicoDenomination> list) {
        return withdraw("PRELIEVO MONETE", password, list, false);
    }

    public PagAmicoResultAbstract azzerraCassettoBanconote(String password) {
        int error = check(password);
        if (error == 0) logger.writeLog("VALIGIA SVUOTATA " + box.emptyCassette());
        return new PagAmicoResultGeneric("AZZERA VALIGIA", error == 0 ? 0 : 1, error, "");
    }

    /** Moves the banknotes of the stackers to the cassette. */
    public PagAmicoResultAbstract azzerraBanconoteStacker(String password) {
        int error = check(password);
        if (error == 0) {
            Map<Integer, Integer> notes = new TreeMap<>();
            synchronized (box) {
                box.recycler.forEach((v, n) -> {
                    if (v >= 500 && n > 0) notes.put(v, n);
                });
                box.toCassette(notes);
            }
        }
        return new PagAmicoResultGeneric("AZZERA STACKER", error == 0 ? 0 : 1, error, "");
    }

    /** Takes the float the machine now holds as its new float. */
    public PagAmicoResultAbstract aggiornaFondoCassa(String password) {
        int error = check(password);
        if (error == 0) logger.writeLog("FONDO CASSA " + CashBox.total(box.recycler));
        return new PagAmicoResultGeneric("FONDO CASSA", error == 0 ? 0 : 1, error, "");
    }

    public void cancellaMonitor() {
        logger.writeLog("MONITOR CANCELLATO");
    }

    /**
     * Only cancels the box's current operation and logs here; no machine is restarted.
     */
    public void riavvia() {
        box.cancel();
        logger.writeLog("RIAVVIO");
    }

    /**
     * Only logs here, as there is no connection to close.
     */
    public void disconnect() {
        logger.writeLog("DISCONNECT");
    }
}
