/*
 * Adapts the thermal-printer writing interface to the AP80 print helper and the cash drawer
 * utility. connection() fetches and initialises the helper. Every print, feed, cut and QR call
 * then goes through that helper, so connection() must run first. Multiline text is split into rows
 * before each row is printed with the same attribute map.
 */
package it.obvedor.wycash.printers.termic;

import android.content.Context;
import android.graphics.Bitmap;

import com.elotouch.AP80.sdkhelper.AP80PrintHelper;

import it.brasabex.kozenmonitor.CashBoxUtils;
import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.escpos.IWriteTermic;
import it.brasabex.utilslibrary.Utils;

import java.util.HashMap;
import java.util.Map;

public class KozenPrinter implements IWriteTermic {
    private final Context mContext;
    /**
     * Stays null until connection() runs. Of the methods that use it, only disableConnection
     * checks it first.
     */
    private AP80PrintHelper a80PrinterKozen;
    /**
     * This is the row width in characters, used for splitting text and centring the divider. It is
     * halved for double-width text.
     */
    private final int numChar;

    public KozenPrinter (Context context, int numChar) {
        mContext = context;
        this.numChar = numChar;
    }

    @Override
    public void writeText(String data, WritePrinterParams writePrinterParams) throws Exception {
        Map<String, Integer> attributesMap = new HashMap<>();
        attributesMap.put("key_attributes_textsize", 26);
        // The alignment is passed as the enum's ordinal, so the order of the Alignment constants
        // decides the code the helper receives.
        attributesMap.put("key_attributes_align", writePrinterParams.getAlignment().ordinal());
        attributesMap.put("key_attributes_typeface", writePrinterParams.isBold() ? 1 : 0);
        attributesMap.put("key_attributes_underline", writePrinterParams.isUnderLine() ? 1 : 0);
        attributesMap.put("key_attributes_paperwidth", 80);
        attributesMap.put("key_attributes_linespace", 1);
        attributesMap.put("key_attributes_textscalex", writePrinterParams.isDoubleWidth() ? 2 : 1);
        a80PrinterKozen.printTextWithAttributes(data, attributesMap);
    }

    @Override
    public void writeTextMultiline(String data, WritePrinterParams writePrinterParams) throws Exception {
        data = data.trim();
        // The split width depends on the font. For example, with numChar 48, normal text is split
        // every 48 characters and double-width text every 24.
        final String[] format = Utils.splitRowBySizeAndWord(data, writePrinterParams.isDoubleWidth() ? numChar / 2 : numChar);
        for (String f : format) {
            this.writeText(f, writePrinterParams);
        }
    }

    @Override
    public void writeText(String data) throws Exception {
        writeText(data, new WritePrinterParams());
    }

    @Override
    public void writeDividerLine() throws Exception {
        // A fixed 54-dash string is centred to numChar and printed with centre alignment.
        writeText(Utils.centerString("------------------------------------------------------", numChar), new WritePrinterParams(WritePrinterParams.Alignment.CENTER));
    }

    @Override
    public void newLine(int n) throws Exception {
        // A count of zero or less prints nothing.
        for (int i = 0; i < n; i++) newLine();
    }

    @Override
    public void newLine() throws Exception {
        // A bare newline is printed with the same fixed size 26 and width 80 that writeText uses.
        a80PrinterKozen.printData("\n",26,0,false,0,80,1);
    }

    @Override
    public void setAllignament(WritePrinterParams.Alignment alignment) throws Exception {

    }

    @Override
    public void printIcon(final int idRow) throws Exception {
        //TODO stampare loghi
    }

    @Override
    public void printImage(Bitmap bitmap) throws Exception {
        //TODO stampare immagine
    }

    @Override
    public void cutPaper() throws Exception {
        cutPaper(false);
    }

    @Override
    public void cutPaper(boolean partialcut) throws Exception {
        // printStart() is called before the cut request.
        a80PrinterKozen.printStart();
        a80PrinterKozen.cutPaper(1,1);
    }

    @Override
    public void disableConnection() {
        if (a80PrinterKozen != null)
            a80PrinterKozen.printStart();
    }

    @Override
    public void stampaBarcode(String data, int symbology) throws Exception {
        //TODO stampare barcode
    }

    @Override
    public void stampaImage(byte[] bt) throws Exception {
        a80PrinterKozen.sendRawData(bt);
    }

    @Override
    public void stampaQr(String data) throws Exception {
        a80PrinterKozen.printQRCode(data, 8, 0);
    }

    @Override
    public void openDrawer() throws Exception {
        CashBoxUtils.getInstance().openDrawer();
    }

    @Override
    public boolean connection() throws Exception {
        // The shared helper must be initialised with the context before any printing. The method
        // returns true unless one of these calls throws.
        a80PrinterKozen = AP80PrintHelper.getInstance();
        a80PrinterKozen.initPrint(mContext);
        return true;
    }
}
