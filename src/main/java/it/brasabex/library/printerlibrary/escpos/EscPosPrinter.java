/*
 * Turns text, images, barcodes and QR codes into ESC/POS byte sequences and hands each finished
 * sequence to the single abstract write, which subclasses send over their own link. Each writeText
 * call sets alignment, bold, underline and size, prints the text with a line feed, and then resets
 * size, bold and underline; alignment stays as set. The multiline, divider and repeated-newline
 * methods are built on writeText and newLine, and printImage sends its raster through stampaImage.
 * Subclasses call initPrinter after connecting, so the printer's code page matches the CP858
 * encoding used here.
 */
package it.brasabex.library.printerlibrary.escpos;

import android.graphics.Bitmap;
import android.graphics.Color;

import it.brasabex.library.printerlibrary.WritePrinterParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * A thermal printer spoken to in ESC/POS. Text goes out in code page 858 (with the euro sign);
 * the subclasses carry the bytes (network, USB).
 */
public abstract class EscPosPrinter implements IWriteTermic {

    private static final Charset CP858 = Charset.forName("IBM00858");
    private static final byte ESC = 0x1B, GS = 0x1D, FS = 0x1C, LF = 0x0A;

    protected final int numChar;

    protected EscPosPrinter(int numChar) {
        this.numChar = numChar;
    }

    protected abstract void write(byte[] data) throws IOException;

    /** Resets the printer and selects code page 858; the subclasses call it once connected. */
    protected void initPrinter() throws IOException {
        // ESC @ resets the printer, and ESC t 19 selects code page 858, so the bytes produced by
        // CP858 print as encoded.
        write(new byte[]{ESC, '@', ESC, 't', 19});
    }

    @Override
    public void writeText(String data) throws Exception {
        writeText(data, new WritePrinterParams());
    }

    @Override
    public void writeText(String data, WritePrinterParams params) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The Alignment ordinal is sent as the ESC a argument, so the enum's declaration order is
        // what the printer receives. GS ! sets bit 0x10 for double width and 0x01 for double
        // height, giving 0x11 when both are on.
        out.write(new byte[]{ESC, 'a', (byte) params.getAlignment().ordinal(),
                ESC, 'E', (byte) (params.isBold() ? 1 : 0),
                ESC, '-', (byte) (params.isUnderLine() ? 1 : 0),
                GS, '!', (byte) ((params.isDoubleWidth() ? 0x10 : 0) | (params.isDoubleHeight() ? 0x01 : 0))});
        out.write((data == null ? "" : data).getBytes(CP858));
        // After the line feed, size, bold and underline go back to normal, but alignment is left
        // as it was set.
        out.write(new byte[]{LF, GS, '!', 0, ESC, 'E', 0, ESC, '-', 0});
        write(out.toByteArray());
    }

    /** Splits the text into rows of the line width (half with double width), between words. */
    @Override
    public void writeTextMultiline(String data, WritePrinterParams params) throws Exception {
        // With numChar 32 and double width on, each row holds 16 characters.
        int width = params.isDoubleWidth() ? numChar / 2 : numChar;
        List<String> rows = new ArrayList<>();
        StringBuilder row = new StringBuilder();
        // Runs of spaces split the words. An empty or all-space text yields one empty word, which
        // adds no row, so nothing is printed.
        for (String word : data.trim().split(" +")) {
            // A word longer than a row is first preceded by a flush of the current row, then cut
            // into full-width pieces, and its remainder joins normally. Example with width 10: "ab
            // cdefghijklmn" gives the rows "ab", "cdefghijkl" and "mn".
            while (word.length() > width) {
                if (row.length() > 0) {
                    rows.add(row.toString());
                    row.setLength(0);
                }
                rows.add(word.substring(0, width));
                word = word.substring(width);
            }
            // The +1 counts the space that would join the word to the row.
            if (row.length() > 0 && row.length() + 1 + word.length() > width) {
                rows.add(row.toString());
                row.setLength(0);
            }
            row.append(row.length() > 0 ? " " : "").append(word);
        }
        if (row.length() > 0)
            rows.add(row.toString());
        for (String r : rows)
            writeText(r, params);
    }

    @Override
    public void writeDividerLine() throws Exception {
        char[] line = new char[numChar];
        java.util.Arrays.fill(line, '-');
        writeText(new String(line));
    }

    @Override
    public void newLine() throws Exception {
        write(new byte[]{LF});
    }

    @Override
    public void newLine(int lines) throws Exception {
        for (int i = 0; i < lines; i++)
            newLine();
    }

    @Override
    public void setAllignament(WritePrinterParams.Alignment alignment) throws Exception {
        write(new byte[]{ESC, 'a', (byte) alignment.ordinal()});
    }

    /** Prints the logo stored in the printer's memory under that number. */
    @Override
    public void printIcon(int idRow) throws Exception {
        write(new byte[]{FS, 'p', (byte) idRow, 0});
    }

    /** Prints a bitmap as a raster image, dark pixels black. */
    @Override
    public void printImage(Bitmap bitmap) throws Exception {
        int width = bitmap.getWidth(), height = bitmap.getHeight(), bytesPerRow = (width + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // This is the GS v 0 header: normal scale, then the width in bytes and the height in dots,
        // each low byte first. Example: a 100 by 300 pixel bitmap gives 13, 0, 44, 1.
        out.write(new byte[]{GS, 'v', '0', 0, (byte) bytesPerRow, (byte) (bytesPerRow >> 8), (byte) height, (byte) (height >> 8)});
        for (int y = 0; y < height; y++) {
            for (int xb = 0; xb < bytesPerRow; xb++) {
                int b = 0;
                // 0x80 >> bit puts the leftmost pixel of each group of eight in the high bit.
                // Padding bits past the bitmap width stay 0, which prints white.
                for (int bit = 0; bit < 8; bit++) {
                    int x = xb * 8 + bit;
                    if (x < width) {
                        int pixel = bitmap.getPixel(x, y);
                        // This is a weighted luminance from 0 to 255. For pixel (200, 100, 50) it
                        // is 124, so that pixel prints black when its alpha is above 127;
                        // transparent pixels stay white whatever their colour.
                        int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                        if (Color.alpha(pixel) > 127 && luminance < 128)
                            b |= 0x80 >> bit;
                    }
                }
                out.write(b);
            }
        }
        stampaImage(out.toByteArray());
    }

    @Override
    public void cutPaper() throws Exception {
        cutPaper(false);
    }

    @Override
    public void cutPaper(boolean partialCut) throws Exception {
        // GS V with 65 or 66 and the value 3 feeds the paper and then makes a full or partial cut.
        write(new byte[]{GS, 'V', (byte) (partialCut ? 66 : 65), 3});
    }

    /** Prints a barcode; symbology is the ESC/POS barcode system (73 is CODE128). */
    @Override
    public void stampaBarcode(String data, int symbology) throws Exception {
        byte[] code = data.getBytes(CP858);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Sets the barcode height to 80 dots and prints the readable text below it (GS H 2). Then
        // GS k sends the symbology and the data length as a single byte.
        out.write(new byte[]{GS, 'h', 80, GS, 'H', 2, GS, 'k', (byte) symbology, (byte) code.length});
        out.write(code);
        write(out.toByteArray());
    }

    @Override
    public void stampaImage(byte[] data) throws Exception {
        write(data);
    }

    @Override
    public void stampaQr(String data) throws Exception {
        byte[] text = data.getBytes(CP858);
        // The store-data length counts the 3 bytes 49, 80, 48 plus the text. A 20-byte text gives
        // 23, which is sent as 23 and 0.
        int len = text.length + 3;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{GS, '(', 'k', 4, 0, 49, 65, 50, 0});
        out.write(new byte[]{GS, '(', 'k', 3, 0, 49, 67, 6});
        out.write(new byte[]{GS, '(', 'k', (byte) len, (byte) (len >> 8), 49, 80, 48});
        out.write(text);
        out.write(new byte[]{GS, '(', 'k', 3, 0, 49, 81, 48});
        write(out.toByteArray());
    }

    @Override
    public void openDrawer() throws Exception {
        write(new byte[]{ESC, 'p', 0, 25, (byte) 250});
    }
}
