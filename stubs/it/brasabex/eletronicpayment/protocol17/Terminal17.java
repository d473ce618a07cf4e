// Stand-in for a card payment terminal that speaks Protocol 17 (a device: not rebuilt).
// It listens on a TCP port of this machine, approves a payment up to its own per-payment limit and
// declines one above it, keeps the day's approved payments, and on a closure answers with their
// list and total and starts a new day. Start: java ...Terminal17 <port> [limit in cents]; the
// terminal's row in tb_conf_pos then points at 127.0.0.1 and that port.
package it.brasabex.eletronicpayment.protocol17;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Terminal17 implements AutoCloseable {

    /** One approved payment of the day. */
    public static final class Transaction {
        public final int sequence;
        public final long cents;
        public final String authCode, registerId;

        Transaction(int sequence, long cents, String authCode, String registerId) {
            this.sequence = sequence;
            this.cents = cents;
            this.authCode = authCode;
            this.registerId = registerId;
        }
    }

    private final ServerSocket server;
    private final long limitCents;
    private final List<Transaction> day = new ArrayList<>();
    private int sequence;

    public Terminal17(int port, long limitCents) throws IOException {
        this.server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        this.limitCents = limitCents;
        Thread t = new Thread(this::serve, "terminal17");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public synchronized List<Transaction> getDay() {
        return new ArrayList<>(day);
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                s.setSoTimeout(10000);
                InputStream in = s.getInputStream();
                OutputStream out = s.getOutputStream();
                String payload = Protocol17.receive(in, out);
                if (payload != null) Protocol17.send(out, in, answer(new Protocol17.Request(payload)));
            } catch (IOException | RuntimeException e) {
                // a dropped or malformed exchange ends that connection only
            }
        }
    }

    synchronized String answer(Protocol17.Request r) {
        String date = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ITALY).format(new Date());
        if (r.operation == Protocol17.OP_CLOSURE) {
            StringBuilder receipt = new StringBuilder("CHIUSURA CONTABILE\nTERMINALE " + r.terminalId + "\n" + date + "\n");
            long total = 0;
            for (Transaction t : day) {
                total += t.cents;
                receipt.append(String.format(Locale.ITALY, "N.%06d AUT.%s EUR %s\n", t.sequence, t.authCode, euro(t.cents)));
            }
            receipt.append("OPERAZIONI ").append(day.size()).append("\nTOTALE EUR ").append(euro(total)).append('\n');
            String reply = Protocol17.reply(r.terminalId, Protocol17.RES_OK, total, day.size(), "", "CHIUSURA ESEGUITA", r.receipt ? receipt.toString() : "");
            day.clear();
            return reply;
        }
        if (r.operation != Protocol17.OP_PAYMENT || r.cents <= 0)
            return Protocol17.reply(r.terminalId, Protocol17.RES_ERROR, r.cents, 0, "", "OPERAZIONE NON VALIDA", "");
        if (r.cents > limitCents)
            return Protocol17.reply(r.terminalId, Protocol17.RES_DECLINED, r.cents, 0, "", "NEGATA: IMPORTO OLTRE IL LIMITE",
                    r.receipt ? "PAGAMENTO\nEUR " + euro(r.cents) + "\nOPERAZIONE NEGATA\n" : "");
        Transaction t = new Transaction(++sequence, r.cents, Protocol17.number(100000 + (sequence * 7919L) % 900000, 6), r.registerId);
        day.add(t);
        String receipt = "PAGAMENTO\nTERMINALE " + r.terminalId + "\n" + date + "\nN." + Protocol17.number(t.sequence, 6)
                + " AUT." + t.authCode + "\nEUR " + euro(t.cents) + "\nTRANSAZIONE AUTORIZZATA\n";
        return Protocol17.reply(r.terminalId, Protocol17.RES_OK, t.cents, t.sequence, t.authCode, "AUTORIZZATA", r.receipt ? receipt : "");
    }

    private static String euro(long cents) {
        return String.format(Locale.ITALY, "%d,%02d", cents / 100, cents % 100);
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    public static void main(String[] args) throws Exception {
        Terminal17 t = new Terminal17(Integer.parseInt(args[0]), args.length > 1 ? Long.parseLong(args[1]) : 100000);
        System.out.println("Terminal17 on 127.0.0.1:" + t.getPort());
        Thread.currentThread().join();
    }
}
