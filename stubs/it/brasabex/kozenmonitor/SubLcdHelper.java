package it.brasabex.kozenmonitor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.android.sublcdlibrary.SubLcdException;

/**
 * Stand-in for the sub-LCD (customer display with scanner) of Kozen terminals. It keeps the last
 * image sent and the raw data of the last command; it has no scanner, so readData reads nothing.
 */
public class SubLcdHelper {

    /** Receives what the display's scanner read. */
    public interface ScanCallback {
        void onScan(String data);
    }

    private static SubLcdHelper instance;
    private Context context;
    private ScanCallback callback;
    private Bitmap lastBitmap;
    private byte lastCommand;
    private byte[] lastData;

    public static synchronized SubLcdHelper getInstance() {
        if (instance == null)
            instance = new SubLcdHelper();
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    public void setCallback(ScanCallback callback) {
        this.callback = callback;
    }

    /** Asks the scanner for a code: the stand-in has none, so the callback is never called. */
    public void readData() {
    }

    public Bitmap doRotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** The bitmap as RGB565 pixels, two bytes each, row by row. */
    public byte[] doReadBitmatToBytes(Bitmap bitmap, int format) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        byte[] out = new byte[w * h * 2];
        for (int y = 0, i = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = bitmap.getPixel(x, y);
                int rgb565 = ((p >> 8) & 0xF800) | ((p >> 5) & 0x07E0) | ((p >> 3) & 0x001F);
                out[i++] = (byte) (rgb565 >> 8);
                out[i++] = (byte) rgb565;
            }
        }
        return out;
    }

    public synchronized void doSendDataToSubLcd(byte command, byte[] data) throws SubLcdException {
        if (context == null)
            throw new SubLcdException("sub-LCD non inizializzato");
        lastCommand = command;
        lastData = data;
    }

    public synchronized void sendBitmap2(Bitmap bitmap) throws SubLcdException {
        if (bitmap == null)
            throw new SubLcdException("immagine mancante");
        lastBitmap = bitmap;
    }

    public synchronized void sendBaseBitmap(Bitmap bitmap) throws SubLcdException {
        sendBitmap2(bitmap);
    }

    public synchronized Bitmap getLastBitmap() {
        return lastBitmap;
    }

    public synchronized byte[] getLastData() {
        return lastData;
    }
}
