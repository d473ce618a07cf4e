package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.time.Clock;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for an Axon (Micrelec) fiscal printer. It is not the device: it reads the frames the
 * app sends (STX, sequence, payload, checksum, ETX), answers ACK and a reply frame (or NAK for a
 * damaged frame), prints on a paper roll kept as a text journal, and keeps the counters a fiscal
 * printer keeps: the receipt number within the current Z period, the Z number, the day's total
 * and receipts, the department totals, the customer display rows, the drawer openings and the
 * header and footer rows it was programmed with (printed on each receipt), its payment rows, VAT table,
 * departments and S parameters (read back as written; before any, its own factory ones) and the
 * closures it printed (reprinted by number). Like an
 * RT printer it refuses a new sale (error 20) once the day of the period's first receipt is over
 * and the period has not been closed, and it cancels a document it issued (by date, Z and number)
 * with a cancellation document repeating its lines.
 */
public class AxonFiscalDevice implements DeviceServer.Device {

    private static final byte STX = 0x02, ETX = 0x03, ACK = 0x06, NAK = 0x15;
    private static final Charset CHARSET = Charset.forName("ISO-8859-15");
    private static final int WIDTH = 42;

    private enum Doc {NONE, OPEN, FISCAL, REFUND, CASH}

    private final Journal journal;
    private final String serial;
    private final Clock clock;
    private LocalDate periodDay;
    private Doc doc = Doc.NONE;
    private BigDecimal docTotal = BigDecimal.ZERO, docPaid = BigDecimal.ZERO, cashOperation = BigDecimal.ZERO;
    private final List<String> docLines = new ArrayList<>();
    private int zNumber = 1, lastNumber = 0, dayReceipts = 0, drawerOpenings = 0;
    private BigDecimal dayTotal = BigDecimal.ZERO;
    private final Map<String, BigDecimal> departments = new LinkedHashMap<>();
    private final Map<String, List<String>> documents = new HashMap<>();
    /** The lines each fiscal closure printed, by its number (reprinted on request). */
    private final Map<Integer, List<String>> closures = new HashMap<>();
    private List<String> capture;
    private final Map<String, String> settings = new HashMap<>();
    private final String[] display = {"", ""};
    private final Map<String, List<String[]>> rows = new HashMap<>();
    private final Map<String, String[]> payments = new HashMap<>();
    private boolean queue;
    private int queued;
    private String lastReply = "00/?/00/";
    private boolean g100;
    private int version = 2;

    public AxonFiscalDevice(File journalFile, String serial) {
        this(journalFile, serial, Clock.systemDefaultZone());
    }

    public AxonFiscalDevice(File journalFile, String serial, Clock clock) {
        this.journal = new Journal(journalFile);
        this.serial = serial;
        this.clock = clock;
    }

    /** The device is a G100 model with that firmware version (the RT model answers version 2). */
    public AxonFiscalDevice asG100(int version) {
        this.g100 = true;
        this.version = version;
        return this;
    }

    public Journal getJournal() {
        return journal;
    }

    public synchronized String[] getDisplay() {
        return display.clone();
    }

    public synchronized int getDrawerOpenings() {
        return drawerOpenings;
    }

    @Override
    public void serve(InputStream in, OutputStream out) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            if (b == STX)
                frame.reset();
            frame.write(b);
            if (b == ETX) {
                out.write(answer(frame.toByteArray()));
                out.flush();
                frame.reset();
            }
        }
    }

    /** ACK and the reply frame for a request frame, or NAK alone when the frame is damaged. */
    public synchronized byte[] answer(byte[] frame) {
        int n = frame.length;
        if (n < 6 || frame[0] != STX || frame[n - 1] != ETX)
            return new byte[]{NAK};
        int sum = 0;
        for (int i = 1; i < n - 3; i++)
            sum += frame[i] & 0xFF;
        if (!new String(frame, n - 3, 2, CHARSET).equalsIgnoreCase(String.format("%02X", sum & 0xFF)))
            return new byte[]{NAK};
        String body = new String(frame, 1, n - 4, CHARSET);
        String reply = body.substring(0, 2) + execute(body.substring(2));
        byte[] data = reply.getBytes(CHARSET);
        sum = 0;
        for (byte d : data)
            sum += d & 0xFF;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(ACK);
        out.write(STX);
        out.write(data, 0, data.length);
        out.write(String.format("%02X", sum & 0xFF).getBytes(CHARSET), 0, 2);
        out.write(ETX);
        return out.toByteArray();
    }

    private String execute(String command) {
        String[] f = command.split("/", -1);
        String c = f[0];
        String reply = run(c, f);
        if (!c.equals("Q") && !c.equals("?")) {
            lastReply = reply;
            if (queue)
                queued++;
        }
        return reply;
    }

    private static String ok(String c, String... data) {
        StringBuilder sb = new StringBuilder("00/").append(c).append("/00/");
        for (String d : data)
            sb.append(d).append('/');
        return sb.toString();
    }

    private static String error(String c, int code) {
        return String.format("00/%s/%02d/", c, code);
    }

    private static String field(String[] f, int i) {
        return i < f.length ? f[i] : "";
    }

    private static BigDecimal amount(String s) {
        try {
            return new BigDecimal(s.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String money(BigDecimal v) {
        return String.format(Locale.ITALY, "%.2f", v);
    }

    private void print(String line) {
        journal.print(line);
        if (capture != null)
            capture.add(line);
        if (doc != Doc.NONE)
            docLines.add(line);
    }

    /** The non-empty programmed header (L) or footer (#) rows. */
    private void printRows(String c) {
        for (String[] row : rows.getOrDefault(c, new ArrayList<>()))
            if (!row[0].trim().isEmpty())
                print(row[0].trim());
    }

    private void printRow(String left, String right) {
        int pad = Math.max(1, WIDTH - left.length() - right.length());
        print(left + " ".repeat(pad) + right);
    }

    private String run(String c, String[] f) {
        switch (c) {
            case "?":
                return String.format("%02d/?/00/", doc == Doc.NONE ? 0 : doc == Doc.OPEN ? 21 : 20);
            case "v":
                // The firmware text is fixed here and only the version and model flag follow
                // asG100, whereas a real printer reports its own firmware.
                return ok(c, "800", "AXON RT FW 2.0 9_1_24", String.valueOf(version), g100 ? "1" : "0", serial, String.valueOf(zNumber));
            case "+":
                if ("1".equals(field(f, 1))) { // a document issued before cancelled: 1/date/Z/number
                    List<String> issued = documents.remove(Integer.parseInt("0" + field(f, 3)) + "-" + Integer.parseInt("0" + field(f, 4)));
                    if (doc != Doc.NONE || issued == null)
                        return error(c, 6);
                    print("DOCUMENTO COMMERCIALE emesso per ANNULLAMENTO");
                    print(String.format("Documento di riferimento N. %04d-%04d del %s", Integer.parseInt("0" + field(f, 3)), Integer.parseInt("0" + field(f, 4)), field(f, 2)));
                    issued.forEach(this::print);
                    print("-".repeat(WIDTH));
                    return ok(c);
                }
                if (doc != Doc.NONE) {
                    print("*** DOCUMENTO ANNULLATO ***");
                    endDocument();
                }
                return ok(c);
            case "W":
                if (doc != Doc.NONE)
                    return error(c, 16);
                openDocument(Doc.OPEN);
                return ok(c);
            case "3":
                return sale(c, f);
            case "4": {
                BigDecimal value = amount(field(f, 1));
                if (value == null || (doc != Doc.FISCAL && doc != Doc.REFUND))
                    return error(c, 6);
                boolean surcharge = "1".equals(field(f, 4));
                docTotal = surcharge ? docTotal.add(value) : docTotal.subtract(value);
                printRow(field(f, 2), (surcharge ? "" : "-") + money(value));
                return ok(c);
            }
            case "U":
                if (doc != Doc.FISCAL && doc != Doc.REFUND)
                    return error(c, 6);
                printRow("SUBTOTALE", money(docTotal));
                return ok(c);
            case "5":
                return payment(c, f);
            case "7":
                return text(c, f);
            case "m":
                if (doc != Doc.NONE)
                    closeDocument();
                return ok(c);
            case ",":
                switch (field(f, 1)) {
                    case "105":
                        return ok(c, "105", String.valueOf(zNumber), String.valueOf(lastNumber),
                                new SimpleDateFormat("ddMMyy", Locale.ITALY).format(new Date()),
                                new SimpleDateFormat("HHmm", Locale.ITALY).format(new Date()), serial);
                    case "96":
                        return ok(c, dayReceipts > 0 ? "1" : "0");
                    default:
                        return ok(c);
                }
            case "X":
                return ok(c, String.valueOf(zNumber), String.valueOf(lastNumber), serial);
            case "x":
                return report(c, field(f, 1));
            case "t":
                // Gives the host's date and time here, where a real printer answers from its own
                // clock.
                return ok(c, new SimpleDateFormat("ddMMyy", Locale.ITALY).format(new Date()), new SimpleDateFormat("HHmmss", Locale.ITALY).format(new Date()));
            case "I":
                print("CODICE: " + field(f, 1));
                return ok(c);
            case "-":
                if (doc != Doc.NONE && doc != Doc.OPEN)
                    return error(c, 6);
                if (doc == Doc.NONE)
                    openDocument(Doc.REFUND);
                doc = Doc.REFUND;
                print("DOCUMENTO COMMERCIALE emesso per RESO MERCE");
                print("Rif. " + field(f, 2) + "-" + field(f, 3) + " del " + field(f, 1) + " " + field(f, 4));
                return ok(c);
            case "6":
                if (doc != Doc.NONE)
                    return error(c, 13);
                openDocument(Doc.CASH);
                cashOperation = BigDecimal.ZERO;
                print("1".equals(field(f, 1)) ? "PRELIEVO" : "VERSAMENTO");
                return ok(c);
            case "q":
                // Only counts the request here; a real printer drives the attached cash drawer
                // open.
                drawerOpenings++;
                return ok(c);
            case "Q":
                if ("6".equals(field(f, 1)))
                    return ok(c, "6", String.valueOf(queued)) + lastReply;
                queue = "1".equals(field(f, 1));
                if (queue)
                    queued = 0;
                return ok(c);
            case "D": {
                List<String> lines = documents.get(field(f, 2) + "-" + field(f, 3));
                return lines == null ? error(c, 6) : ok(c, lines.toArray(new String[0]));
            }
            case "[":
                // Prints a text placeholder here in place of the barcode image a real printer
                // draws.
                print("[BARCODE " + field(f, f.length - 3) + "]");
                return ok(c);
            case "@":
                if (field(f, 1).equals("6") && amount(field(f, 2)) != null && amount(field(f, 3)) != null) { // closures from number to number
                    for (int n = amount(field(f, 2)).intValue(); n <= amount(field(f, 3)).intValue(); n++)
                        for (String line : closures.getOrDefault(n, List.of("CHIUSURA N. " + n + " NON PRESENTE")))
                            print(line);
                    return ok(c);
                }
                // Prints only one line naming the request here, whereas a real printer prints the
                // requested part of its electronic journal.
                print("STAMPA GIORNALE ELETTRONICO " + String.join(" ", f).trim());
                return ok(c);
            case "E": // a payment row: row/description/short/amount/DM code/type/flags/non-paid type/POS type
                payments.put(field(f, 1), new String[]{field(f, 2), field(f, 3), field(f, 4), field(f, 5), field(f, 6), "0", field(f, 7), "", field(f, 8), field(f, 9)});
                return ok(c);
            case "{": { // a payment row as the printer lays it out: description ... flag 8, flags, non-paid type, POS type
                String[] row = payments.getOrDefault(field(f, 1), new String[]{"PAGAMENTO " + field(f, 1), "PAG " + field(f, 1), "1.00", "00", "1", "0", "00000000", "", "0", "0"});
                return ok(c, row);
            }
            case ":": // department N as its "N" row was written, without its number (before any: the printer's own)
                return ok(c, settings.getOrDefault("N" + field(f, 1), "REPARTO " + field(f, 1) + "/1/001/0.00/0.00/0.00/000000000/").split("/", -1));
            case "N":
                settings.put(c + field(f, 1), String.join("/", Arrays.copyOfRange(f, 2, f.length)));
                return ok(c);
            case "b": case "&": // the VAT table and the S parameters as written; "e" and "|" read them back
                settings.put(c, String.join("/", Arrays.copyOfRange(f, 1, f.length)));
                return ok(c);
            case "e": // before any "b": the printer's own table, 12 rates, 12 natures, 12 flags
                return ok(c, settings.getOrDefault("b", "22.00/10.00/4.00/5.00" + "/0.00".repeat(8) + "/0".repeat(24)).split("/", -1));
            case "|":
                return ok(c, settings.getOrDefault("&", "0".repeat(33) + "//0.00//0.00/0.00").split("/", -1));
            case "L": case "#": { // header or footer rows, each style/text/alignment
                List<String[]> programmed = new ArrayList<>();
                for (int i = 1; i + 1 < f.length; i += 3)
                    programmed.add(new String[]{f[i + 1], f[i]});
                rows.put(c, programmed);
                return ok(c);
            }
            case "O": case "f": { // the header (9 rows) or the footer (6 rows, then their count and width) as text/style
                List<String[]> programmed = rows.getOrDefault(c.equals("O") ? "L" : "#", new ArrayList<>());
                List<String> data = new ArrayList<>();
                for (int i = 0; i < (c.equals("O") ? 9 : 6); i++) {
                    data.add(i < programmed.size() ? programmed.get(i)[0] : "");
                    data.add(i < programmed.size() ? programmed.get(i)[1] : "0");
                }
                if (c.equals("f"))
                    data.addAll(List.of("6", String.valueOf(WIDTH)));
                return ok(c, data.toArray(new String[0]));
            }
            case ")": case "\\": case "}":
                settings.put(c, String.join("/", f));
                return ok(c);
            default:
                return error(c, 1);
        }
    }

    private void openDocument(Doc type) {
        doc = type;
        docTotal = BigDecimal.ZERO;
        docPaid = BigDecimal.ZERO;
        docLines.clear();
    }

    private void endDocument() {
        print("-".repeat(WIDTH));
        doc = Doc.NONE;
        docLines.clear();
    }

    private String sale(String c, String[] f) {
        BigDecimal qty = amount(field(f, 4)), price = amount(field(f, 5));
        if (qty == null || price == null)
            return error(c, 1);
        boolean refund = "N".equals(field(f, 1));
        if (doc == Doc.NONE || doc == Doc.OPEN) {
            if (periodDay != null && !periodDay.equals(LocalDate.now(clock)))
                return error(c, 20);
            if (doc == Doc.NONE)
                openDocument(Doc.FISCAL);
            if (!refund) {
                doc = Doc.FISCAL;
                printRows("L");
                print("DOCUMENTO COMMERCIALE");
                print("di vendita o prestazione");
            }
        }
        if (doc == Doc.CASH || (refund && doc != Doc.REFUND))
            return error(c, 6);
        BigDecimal value = qty.multiply(price).setScale(2, java.math.RoundingMode.HALF_UP);
        docTotal = docTotal.add(value);
        departments.merge(field(f, 6), refund ? value.negate() : value, BigDecimal::add);
        if (qty.compareTo(BigDecimal.ONE) != 0)
            print(qty.stripTrailingZeros().toPlainString() + " x " + money(price));
        printRow(field(f, 2), money(value));
        if (!field(f, 3).isEmpty() && !field(f, 3).equals("."))
            print(field(f, 3));
        return ok(c);
    }

    private String payment(String c, String[] f) {
        BigDecimal value = amount(field(f, 2));
        if (value == null)
            return error(c, 1);
        if (doc == Doc.CASH) {
            if (value.signum() == 0) {
                printRow("TOTALE", money(cashOperation));
                endDocument();
            } else {
                cashOperation = cashOperation.add(value);
                printRow("IMPORTO", money(value));
            }
            return ok(c);
        }
        if (doc != Doc.FISCAL && doc != Doc.REFUND)
            return error(c, 6);
        if (docPaid.signum() == 0)
            printRow("TOTALE COMPLESSIVO", money(docTotal));
        docPaid = docPaid.add(value);
        printRow(paymentName(field(f, 1)), money(value));
        // A refund document ends with the payment that covers it: the app sends no closing line.
        if (doc == Doc.REFUND && docPaid.compareTo(docTotal) >= 0)
            closeDocument();
        return ok(c);
    }

    private static String paymentName(String type) {
        switch (type) {
            case "1":
                return "PAGAMENTO CONTANTE";
            case "2":
                return "ASSEGNI";
            case "4":
                return "PAGAMENTO ELETTRONICO";
            case "3":
            case "5":
            case "6":
                return "NON RISCOSSO";
            case "8":
                return "SCONTO A PAGARE";
            case "9":
                return "RESO";
            default:
                return "PAGAMENTO " + type;
        }
    }

    private String text(String c, String[] f) {
        String attr = field(f, 2), text = field(f, 3);
        if ("0".equals(field(f, 1))) {
            if ("1".equals(attr) || "2".equals(attr))
                display[Integer.parseInt(attr) - 1] = text;
            return ok(c);
        }
        if ("6".equals(attr)) {
            if (doc != Doc.NONE)
                closeDocument();
            else
                print("-".repeat(WIDTH));
            return ok(c);
        }
        print(text);
        return ok(c);
    }

    private void closeDocument() {
        if (doc == Doc.FISCAL || doc == Doc.REFUND) {
            if (docPaid.signum() == 0) {
                printRow("TOTALE COMPLESSIVO", money(docTotal));
                printRow(paymentName("1"), money(docTotal));
            } else if (docPaid.compareTo(docTotal) > 0) {
                printRow("RESTO", money(docPaid.subtract(docTotal)));
            }
            lastNumber++;
            dayReceipts++;
            if (periodDay == null)
                periodDay = LocalDate.now(clock);
            dayTotal = doc == Doc.REFUND ? dayTotal.subtract(docTotal) : dayTotal.add(docTotal);
            String number = String.format("%04d-%04d", zNumber, lastNumber);
            print(new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ITALY).format(new Date()) + "  DOC.N. " + number);
            print("RT " + serial);
            printRows("#");
            documents.put(zNumber + "-" + lastNumber, new ArrayList<>(docLines));
        }
        endDocument();
    }

    private String report(String c, String type) {
        if (doc != Doc.NONE)
            return error(c, 6);
        switch (type) {
            case "0": {
                capture = new ArrayList<>();
                print("CHIUSURA GIORNALIERA N. " + zNumber);
                printRow("DOCUMENTI COMMERCIALI", String.valueOf(dayReceipts));
                printRow("TOTALE GIORNALIERO", money(dayTotal));
                print("RT " + serial);
                print("-".repeat(WIDTH));
                closures.put(zNumber, capture);
                capture = null;
                int closed = zNumber++;
                lastNumber = 0;
                dayReceipts = 0;
                dayTotal = BigDecimal.ZERO;
                periodDay = null;
                departments.clear();
                return ok(c, String.valueOf(closed));
            }
            case "1":
                print("LETTURA GIORNALIERA");
                printRow("DOCUMENTI COMMERCIALI", String.valueOf(dayReceipts));
                printRow("TOTALE GIORNALIERO", money(dayTotal));
                print("-".repeat(WIDTH));
                return ok(c);
            case "4":
                print("LETTURA REPARTI");
                for (Map.Entry<String, BigDecimal> e : departments.entrySet())
                    printRow("REPARTO " + e.getKey(), money(e.getValue()));
                print("-".repeat(WIDTH));
                return ok(c);
            default:
                return error(c, 1);
        }
    }
}
