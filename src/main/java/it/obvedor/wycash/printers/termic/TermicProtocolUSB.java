/*
 * Finds a USB thermal printer through the library's USB printer class. It remembers the port found
 * under the "port_usb" preference, and the next instance created receives that stored port. A
 * single instance is kept in the inherited static field.
 */
package it.obvedor.wycash.printers.termic;

import android.content.Context;

import it.brasabex.library.printerlibrary.escpos.USBTermicPrinter;
import it.brasabex.utilslibrary.Utils;

public class TermicProtocolUSB extends USBTermicPrinter {

    public static final String PRINTER_USB_PERMISSION = "it.obvedor.wycash.USB_PERMISSION";

    @Override
    protected boolean scanUsbPrinters() {
        // A port is stored only when the scan succeeds. A failed scan leaves the previous value in
        // place.
        boolean tmp = super.scanUsbPrinters();
        if (tmp)
            Utils.SavePreference("port_usb", getUsbPrinterPort(), mContext);
        return tmp;
    }

    /**
     * Context and numChar only count on the first call. Later calls return the existing instance
     * without looking at them.
     */
    public static USBTermicPrinter getInstance (Context context, int numChar) {
        if (USBTermicPrinternstance == null)
            USBTermicPrinternstance = new TermicProtocolUSB(context, numChar);
        return USBTermicPrinternstance;
    }

    private TermicProtocolUSB(Context context, int numChar) {
        super(
                context,
                (String) Utils.LoadPreferences("port_usb", context, "string", ""),
                numChar,
                PRINTER_USB_PERMISSION
        );
    }
}
