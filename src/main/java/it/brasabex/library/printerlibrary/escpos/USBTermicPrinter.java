/*
 * Finds a USB printer-class device, opens it through UsbManager, and sends ESC/POS bytes to its
 * OUT endpoint with bulk transfers. connect looks the device up by its stored name and, if that
 * fails, scans and stores the name of the first printer-class device. It then asks for permission
 * when needed and claims the interface; write depends on the open connection this leaves.
 * connection adds the ESC/POS reset on top of connect.
 */
package it.brasabex.library.printerlibrary.escpos;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.IOException;

/**
 * A thermal printer on USB: ESC/POS through the bulk OUT endpoint of its printer-class interface.
 * The device is the one last found (its port), or the first printer-class device attached.
 */
public class USBTermicPrinter extends EscPosPrinter {

    private static final int TIMEOUT = 5000;

    protected static USBTermicPrinter USBTermicPrinternstance;

    protected final Context mContext;
    private final String permissionAction;
    private String usbPrinterPort;
    private UsbDeviceConnection usbConnection;
    private UsbInterface usbInterface;
    private UsbEndpoint endpointOut;

    public USBTermicPrinter(Context context, String port, int numChar, String permissionAction) {
        super(numChar);
        this.mContext = context;
        this.usbPrinterPort = port == null ? "" : port;
        this.permissionAction = permissionAction;
    }

    public String getUsbPrinterPort() {
        return usbPrinterPort;
    }

    private UsbManager manager() {
        return (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
    }

    private static UsbInterface printerInterface(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++)
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER)
                return device.getInterface(i);
        return null;
    }

    /** Looks for an attached printer-class device and keeps its port; false when none is found. */
    protected boolean scanUsbPrinters() {
        UsbManager manager = manager();
        if (manager == null)
            return false;
        // The first matching device wins, and its name replaces the stored port.
        for (UsbDevice device : manager.getDeviceList().values()) {
            if (printerInterface(device) != null) {
                usbPrinterPort = device.getDeviceName();
                return true;
            }
        }
        return false;
    }

    /** Opens the printer, asking the user's permission first when the app has none. */
    public boolean connect() {
        // Any previous connection is released first, so a reconnect starts clean.
        disconnect();
        UsbManager manager = manager();
        if (manager == null)
            return false;
        // getDeviceList is keyed by device name, the same value that scanUsbPrinters stores.
        UsbDevice device = manager.getDeviceList().get(usbPrinterPort);
        if (device == null && scanUsbPrinters())
            device = manager.getDeviceList().get(usbPrinterPort);
        if (device == null)
            return false;
        if (!manager.hasPermission(device)) {
            // The permission request is asynchronous. This call returns false, and connect must be
            // called again once the broadcast for permissionAction reports that permission was
            // granted.
            manager.requestPermission(device, PendingIntent.getBroadcast(mContext, 0, new Intent(permissionAction), PendingIntent.FLAG_IMMUTABLE));
            return false;
        }
        usbInterface = printerInterface(device);
        // When several bulk OUT endpoints exist, the last one is kept. With no printer interface,
        // the loop does not run.
        for (int i = 0; usbInterface != null && i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && endpoint.getDirection() == UsbConstants.USB_DIR_OUT)
                endpointOut = endpoint;
        }
        // This check comes before openDevice, so failing here opens nothing.
        if (endpointOut == null)
            return false;
        usbConnection = manager.openDevice(device);
        // claimInterface with force set to true detaches a kernel driver that holds the interface.
        // If claiming fails, disconnect closes the opened connection.
        if (usbConnection == null || !usbConnection.claimInterface(usbInterface, true)) {
            disconnect();
            return false;
        }
        return true;
    }

    public void disconnect() {
        if (usbConnection != null) {
            // The interface is released before the connection is closed.
            if (usbInterface != null)
                usbConnection.releaseInterface(usbInterface);
            usbConnection.close();
        }
        usbConnection = null;
        endpointOut = null;
    }

    @Override
    public boolean connection() throws Exception {
        if (!connect())
            return false;
        initPrinter();
        return true;
    }

    @Override
    public void disableConnection() {
        disconnect();
    }

    @Override
    protected void write(byte[] data) throws IOException {
        if (usbConnection == null)
            throw new IOException("stampante USB non connessa");
        for (int offset = 0; offset < data.length; ) {
            // Data goes out in pieces of at most 16384 bytes; for example, 40000 bytes go as
            // 16384, 16384 and 7232. Each piece gets the 5-second TIMEOUT, and only a negative
            // result counts as a failure.
            int n = Math.min(16384, data.length - offset);
            byte[] chunk = java.util.Arrays.copyOfRange(data, offset, offset + n);
            if (usbConnection.bulkTransfer(endpointOut, chunk, n, TIMEOUT) < 0)
                throw new IOException("trasferimento USB non riuscito");
            offset += n;
        }
    }
}
