/*
 * The operations a thermal receipt printer offers: connecting, styled text, blank and divider
 * lines, stored logos, images, barcodes, QR codes, paper cutting and opening the cash drawer.
 */
package it.brasabex.library.printerlibrary.escpos;

import android.graphics.Bitmap;

import it.brasabex.library.printerlibrary.WritePrinterParams;

/**
 * A thermal receipt printer: each writeText prints one line.
 */
public interface IWriteTermic {

    /**
     * TermicProtocolIP and USBTermicPrinter return false, rather than throwing, when the printer
     * cannot be reached.
     */
    boolean connection() throws Exception;

    void disableConnection();

    void writeText(String data) throws Exception;

    void writeText(String data, WritePrinterParams params) throws Exception;

    void writeTextMultiline(String data, WritePrinterParams params) throws Exception;

    void writeDividerLine() throws Exception;

    void newLine() throws Exception;

    void newLine(int lines) throws Exception;

    void setAllignament(WritePrinterParams.Alignment alignment) throws Exception;

    void printIcon(int idRow) throws Exception;

    void printImage(Bitmap bitmap) throws Exception;

    void cutPaper() throws Exception;

    void cutPaper(boolean partialCut) throws Exception;

    void stampaBarcode(String data, int symbology) throws Exception;

    /**
     * In EscPosPrinter these bytes go to the printer unchanged.
     */
    void stampaImage(byte[] data) throws Exception;

    void stampaQr(String data) throws Exception;

    void openDrawer() throws Exception;
}
