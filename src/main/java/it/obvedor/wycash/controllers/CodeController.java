/*
 * Turns text into a zxing BitMatrix with a Code 128 or QR writer, then paints that matrix pixel by
 * pixel into an ARGB bitmap. The two public methods differ only in the writer, the hints and the
 * background colour.
 */
package it.obvedor.wycash.controllers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.oned.Code128Writer;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws barcodes (card numbers, Code 128) and QR codes (payments, digital receipts) as bitmaps.
 */
public class CodeController {
    private static CodeController instance;

    private CodeController() {
    }

    /**
     * Creates the single shared instance on the first call; synchronized so that concurrent first
     * calls still make only one.
     */
    public static synchronized CodeController getIstance(Context context) {
        if (instance == null) {
            instance = new CodeController();
        }
        return instance;
    }

    /**
     * Black bars on white, width x height pixels.
     */
    public Bitmap generateBarcode(String text, int width, int height) throws WriterException {
        return toBitmap(new Code128Writer().encode(text, BarcodeFormat.CODE_128, width, height), Color.WHITE);
    }

    /**
     * Black modules on the given background colour, width x height pixels.
     */
    public Bitmap generateQrCode(String text, int background, int width, int height) throws WriterException {
        // UTF-8 lets text outside ISO-8859-1 be encoded, and a margin of 1 module gives a thinner
        // quiet zone than the writer's default.
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        return toBitmap(new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints), background);
    }

    private static Bitmap toBitmap(BitMatrix matrix, int background) {
        // The bitmap takes the size of the matrix the writer returned.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Row-major index: pixel (x, y) sits at y * w + x, so (3, 2) in a 10-wide matrix
                // is index 23.
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : background;
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }
}
