package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Stand-in for a network ESC/POS thermal printer (kitchen and receipt printers on port 9100). It
 * is not the printer: it reads the ESC/POS stream, puts each printed line on a paper roll kept as
 * a text journal (aligned on the roll width as the alignment command asked), notes cuts,
 * barcodes, QR codes, logos and images by what they carry, and counts the drawer openings.
 */
public class EscPosPrinterDevice implements DeviceServer.Device {

    private static final Charset CP858 = Charset.forName("IBM00858");

    private final Journal journal;
    private final int width;
    private int drawerOpenings;

    public EscPosPrinterDevice(File journalFile, int width) {
        this.journal = new Journal(journalFile);
        this.width = width;
    }

    public Journal getJournal() {
        return journal;
    }

    public synchronized int getDrawerOpenings() {
        return drawerOpenings;
    }

    @Override
    public synchronized void serve(InputStream in, OutputStream out) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int align = 0, b;
        byte[] qr = new byte[0];
        while ((b = in.read()) != -1) {
            if (b == 0x0A) {
                if (line.size() == 0)
                    journal.print("");
                print(line, align);
            } else if (b == 0x1B) {
                int cmd = in.read();
                switch (cmd) {
                    case 'a':
                        align = in.read();
                        break;
                    case 'd':
                        print(line, align);
                        for (int i = in.read(); i > 0; i--)
                            journal.print("");
                        break;
                    case 'p':
                        in.read();
                        in.read();
                        in.read();
                        drawerOpenings++;
                        break;
                    case '@':
                        align = 0;
                        break;
                    default:
                        in.read(); // E, -, t, ! and the others take one byte
                }
            } else if (b == 0x1D) {
                int cmd = in.read();
                if (cmd == 'V') {
                    print(line, align);
                    if (in.read() >= 65)
                        in.read();
                    journal.print("-".repeat(width));
                } else if (cmd == 'k') {
                    in.read();
                    byte[] data = in.readNBytes(in.read());
                    journal.print("[BARCODE " + new String(data, CP858) + "]");
                } else if (cmd == '(') {
                    in.read();
                    int len = in.read() | (in.read() << 8);
                    byte[] data = in.readNBytes(len);
                    if (data.length > 2 && data[1] == 80)
                        qr = java.util.Arrays.copyOfRange(data, 3, data.length);
                    else if (data.length > 1 && data[1] == 81)
                        journal.print("[QR " + new String(qr, CP858) + "]");
                } else if (cmd == 'v') {
                    in.read();
                    in.read();
                    int bytesPerRow = in.read() | (in.read() << 8), rows = in.read() | (in.read() << 8);
                    in.readNBytes(bytesPerRow * rows);
                    journal.print("[IMMAGINE " + bytesPerRow * 8 + "x" + rows + "]");
                } else {
                    in.read(); // !, B, h, H, w take one byte
                }
            } else if (b == 0x1C) {
                if (in.read() == 'p') {
                    int logo = in.read();
                    in.read();
                    if (logo > 0) // logos are numbered from 1; 0 prints nothing
                        journal.print("[LOGO " + logo + "]");
                }
            } else if (b >= 0x20 || b < 0) {
                line.write(b);
            }
        }
        print(line, align);
    }

    private void print(ByteArrayOutputStream line, int align) {
        if (line.size() == 0)
            return;
        String text = new String(line.toByteArray(), CP858);
        line.reset();
        int pad = Math.max(0, width - text.length());
        journal.print((align == 1 ? " ".repeat(pad / 2) : align == 2 ? " ".repeat(pad) : "") + text);
    }
}
