/*
 * Stand-in for an Olivetti fiscal printer's web service (OlivettiWebServiceProtocol: the commands
 * posted to /service.cgi inside COMMANDS), for the models OLIVETTI_EGO (127.0.0.1:8080 on the
 * device itself) and OLIVETTI_WS (its IP, port 80). Its paper roll is a text journal; it keeps the
 * open document, the document and Z numbers and the day's totals, and answers each request from
 * them: RESPONSE with ERRORCODE (1000 success), MESSAGE and DATA.
 *
 * Start: new OlivettiDevice(port, journalFile, serial)
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OlivettiDevice {
    static final int SUCCESS = 1000;
    /** A command out of place (a sale or payment with no document open, a closure with one open). */
    static final int WRONG_STATE = 1005;
    private static final int WIDTH = 42;
    private static final Pattern CMD = Pattern.compile("<CMD>(.*?)</CMD>", Pattern.DOTALL);

    private final HttpServer server;
    private final Journal journal;
    private final String serial;
    private boolean fiscalOpen, nonFiscalOpen, rounding = true;
    private long docTotal, docPaid, dayTotal, dayCash, dayCard;
    private int docNumber, zNumber = 1, dayDocuments;
    private String pendingQty;

    public OlivettiDevice(int port, File paper, String serial) throws IOException {
        this.journal = new Journal(paper);
        this.serial = serial;
        // Binds to the loopback address only, so unlike an OLIVETTI_WS device, which is reached at
        // its own network IP, it can be reached only from this machine.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/service.cgi", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        StringBuilder data = new StringBuilder();
        int code = SUCCESS;
        String message = "OK";
        synchronized (this) {
            Matcher m = CMD.matcher(body);
            while (m.find() && code == SUCCESS) {
                code = command(m.group(1), data);
                if (code != SUCCESS) {
                    message = "Comando non eseguibile: " + m.group(1).replaceAll("<[^>]*>", " ").trim();
                }
            }
        }
        byte[] reply = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><RESPONSE><ERRORCODE>" + code + "</ERRORCODE><MESSAGE>"
                + message + "</MESSAGE><DATA>" + data + "</DATA></RESPONSE>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private int command(String cmd, StringBuilder data) {
        String name = cmd.replaceAll("^<([A-Z_]+).*$", "$1").trim();
        switch (name) {
            case "GETSTATUS":
                data.append("<PAPEREND>0</PAPEREND><COVEROPEN>0</COVEROPEN><ERROR>0</ERROR><INACTIVE>0</INACTIVE>")
                        .append("<FISCALOPEN>").append(fiscalOpen ? 1 : 0).append("</FISCALOPEN>");
                return SUCCESS;
            case "GETINFO_RT":
                if ("1".equals(tag(cmd, "OPTYPE"))) {
                    data.append("<SERIAL>").append(serial).append("</SERIAL>");
                } else {
                    data.append("<DOCNUM>").append(docNumber).append("</DOCNUM><ZNUM>").append(zNumber).append("</ZNUM>");
                }
                return SUCCESS;
            case "GETROUNDING":
                data.append("<ROUNDING>").append(rounding ? 1 : 0).append("</ROUNDING>");
                return SUCCESS;
            case "SETROUNDING":
                rounding = "1".equals(tag(cmd, "ENABLE"));
                return SUCCESS;
            case "FISCALOPEN_RT":
                if (fiscalOpen || nonFiscalOpen) {
                    return WRONG_STATE;
                }
                fiscalOpen = true;
                docTotal = 0;
                docPaid = 0;
                print("DOCUMENTO COMMERCIALE");
                print("di vendita o prestazione");
                return SUCCESS;
            case "SETITEM":
                pendingQty = tag(cmd, "QUANTITY") + " x " + money(cents(tag(cmd, "AMOUNT")));
                return SUCCESS;
            case "SALE_RT":
            case "RETGOODS_RT": {
                if (!fiscalOpen || docPaid > 0) {
                    return WRONG_STATE;
                }
                long amount = cents(tag(cmd, "AMOUNT")) * (name.equals("SALE_RT") ? 1 : -1);
                if (pendingQty != null) {
                    print(pendingQty);
                    pendingQty = null;
                }
                docTotal += amount;
                line(tag(cmd, "DESCRIPTION"), money(amount));
                if (!tag(cmd, "LINEOPT").isEmpty()) {
                    print(tag(cmd, "LINEOPT"));
                }
                return SUCCESS;
            }
            case "DISCOUNT":
            case "INCREASE": {
                if (!fiscalOpen) {
                    return WRONG_STATE;
                }
                long amount = cents(tag(cmd, "AMOUNT")) * (name.equals("DISCOUNT") ? -1 : 1);
                docTotal += amount;
                line(tag(cmd, "DESCRIPTION"), money(amount));
                return SUCCESS;
            }
            case "E_SUBTOTAL":
                if (fiscalOpen) {
                    line("SUBTOTALE", money(docTotal));
                }
                return SUCCESS;
            case "E_FISCALCODE":
                print(tag(cmd, "IDCODE").isEmpty() ? "C.F. " + tag(cmd, "FISCALCODE") : "CODICE LOTTERIA " + tag(cmd, "IDCODE"));
                return SUCCESS;
            case "PAYMENT": {
                if (!fiscalOpen) {
                    return WRONG_STATE;
                }
                if (docPaid == 0) {
                    line("TOTALE COMPLESSIVO", money(docTotal));
                }
                long amount = cents(tag(cmd, "AMOUNT"));
                docPaid += amount;
                String type = tag(cmd, "DESCRIPTION"); // the printer's payment type: 1 cash, 2 cheque, 4 card, 5 not paid
                long counted = Math.min(amount, Math.max(0, docTotal - (docPaid - amount)));
                if (type.equals("1")) {
                    dayCash += counted;
                } else if (type.equals("4")) {
                    dayCard += counted;
                }
                if (amount != 0 || docPaid == 0) {
                    line(type.equals("1") ? "PAGAMENTO CONTANTE" : type.equals("4") ? "PAGAMENTO ELETTRONICO"
                            : type.equals("2") ? "PAGAMENTO ASSEGNI" : type.equals("5") ? "NON RISCOSSO" : "ALTRO PAGAMENTO", money(amount));
                }
                if (!tag(cmd, "LINEOPT").isEmpty()) {
                    print(tag(cmd, "LINEOPT"));
                }
                return SUCCESS;
            }
            case "FISCALCLOSE":
                if (!fiscalOpen || docPaid < docTotal) {
                    return WRONG_STATE;
                }
                if (docPaid > docTotal) {
                    line("RESTO", money(docPaid - docTotal));
                }
                fiscalOpen = false;
                docNumber++;
                dayDocuments++;
                dayTotal += docTotal;
                print(new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ITALY).format(new Date())
                        + String.format(Locale.ROOT, "  DOC.N. %04d-%04d", zNumber, docNumber));
                print("RT " + serial);
                print("-".repeat(WIDTH));
                return SUCCESS;
            case "CANCEL":
                if (fiscalOpen) {
                    print("*** ANNULLATO ***");
                    print("-".repeat(WIDTH));
                }
                fiscalOpen = false;
                pendingQty = null;
                return SUCCESS;
            case "NOFISCALOPEN":
                if (fiscalOpen || nonFiscalOpen) {
                    return WRONG_STATE;
                }
                nonFiscalOpen = true;
                return SUCCESS;
            case "PRINT":
                print(tag(cmd, "MESSAGE"));
                return SUCCESS;
            case "NOFISCALCLOSE":
                nonFiscalOpen = false;
                print("-".repeat(WIDTH));
                return SUCCESS;
            case "REPORT":
                if (fiscalOpen) {
                    return WRONG_STATE;
                }
                report("2".equals(tag(cmd, "TYPE")));
                return SUCCESS;
            case "PRINTBARCODE":
                print("[BARCODE " + tag(cmd, "CODE") + "]");
                return SUCCESS;
            default: // paper cut, drawer, customer display, digital ticket: nothing to keep on paper
                return SUCCESS;
        }
    }

    /** The day's totals; a fiscal closure (Z) also ends the day: totals reset, Z number up. */
    private void report(boolean fiscal) {
        print(fiscal ? "CHIUSURA GIORNALIERA" : "LETTURA GIORNALIERA");
        line("DOCUMENTI COMMERCIALI", String.valueOf(dayDocuments));
        line("CONTANTI", money(dayCash));
        line("ELETTRONICO", money(dayCard));
        line("TOTALE GIORNALIERO", money(dayTotal));
        print(new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ITALY).format(new Date())
                + (fiscal ? String.format(Locale.ROOT, "  Z N. %04d", zNumber) : ""));
        print("RT " + serial);
        print("-".repeat(WIDTH));
        if (fiscal) {
            zNumber++;
            docNumber = 0;
            dayDocuments = 0;
            dayTotal = 0;
            dayCash = 0;
            dayCard = 0;
        }
    }

    private void line(String left, String right) {
        print(left + " ".repeat(Math.max(1, WIDTH - left.length() - right.length())) + right);
    }

    private void print(String text) {
        journal.print(text);
    }

    private static long cents(String amount) {
        return Math.round(Double.parseDouble(amount.isEmpty() ? "0" : amount.replace(',', '.')) * 100);
    }

    private static String money(long cents) {
        return String.format(Locale.ITALY, "%,.2f", cents / 100.0);
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1) : "";
    }
}
