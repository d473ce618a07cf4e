/*
 * Loads images from content URIs and produces bitmaps or JPEG files sized for each display or
 * storage target named in SaveDirImage. getDimension maps a target to pixel bounds.
 * loadImageWithRes decodes a downsampled bitmap within those bounds. workImageButton crops and
 * centres the result to exactly those bounds, with grayscale for the printer target and optional
 * rotation for ADV_MONITOR_600. saveImageDir chooses between these two paths, then writes a JPEG
 * at quality 80 into the folder for the target.
 */
package it.obvedor.wycash.controllers;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;

import it.brasabex.kozenmonitor.SubLcdHelper;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageController {

    /**
     * Default bounds for the PRODOTTI target, used by getDimension and by loadImage.
     */
    public static final int SIZE_WIDHT_IMG = 256;
    public static final int SIZE_HEIGHT_IMG = 187;
    /**
     * The target decides the output size in getDimension, the folder in saveImageDir, and the
     * special handling in the decode and draw steps.
     */
    public enum SaveDirImage{
        PRODOTTI,
        SALE,
        CONFIGURAZIONE,
        ADV_MONITOR_600,
        ADV_MONITOR,
        DISPLAY_800,
        PRINTER_BMP_CUSTOM
    }

    /**
     * Width and height can be changed after construction, but the target type cannot; the decode
     * and draw steps read all three.
     */
    public static class Dimension{
        int width, height;
        SaveDirImage typeImage;

        public Dimension(int width, int height, SaveDirImage typeImage) {
            this.width = width;
            this.height = height;
            this.typeImage = typeImage;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public SaveDirImage getTypeImage() {
            return typeImage;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }

    public static Bitmap workImageButton(Context context, String img) throws Exception {
        // Uses the PRODOTTI bounds, 256x187.
        return workImageButton(context,img,getDimension(SaveDirImage.PRODOTTI));
    }

    public static Bitmap workImageButton(Context context, String img,Dimension dimension) throws Exception {
        return workImageButton(context,img,dimension,false);
    }

    public static Bitmap workImageButton(Context context, String img,Dimension dimension,boolean rotate) throws Exception {
        // loadImage always samples against the PRODOTTI bounds, not the requested dimension, so
        // large targets start from a downsampled bitmap.
        Bitmap bitmap = loadImage(Uri.parse(img), context);
        if (bitmap == null) {
            throw new Exception("Bitmap non valido");
        }
        int imgWidth = bitmap.getWidth();
        int imgHeight = bitmap.getHeight();
        // Scale to cover the target area and center the result
        float scale = Math.max((float) dimension.getWidth() / imgWidth, (float) dimension.getHeight() / imgHeight);
        float scaledWidth = imgWidth * scale;
        float scaledHeight = imgHeight * scale;
        float x = (dimension.getWidth() - scaledWidth) / 2;
        float y = (dimension.getHeight() - scaledHeight) / 2;
        RectF scaleRect = new RectF(x, y, x + scaledWidth, y + scaledHeight);
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 gives a grayscale filter, applied only to PRINTER_BMP_CUSTOM, which is also
        // forced to ARGB_8888. Other targets keep the source config.
        cm.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        Bitmap dstBmp = Bitmap.createBitmap(dimension.getWidth(), dimension.getHeight(), dimension.getTypeImage().equals(SaveDirImage.PRINTER_BMP_CUSTOM) ? Bitmap.Config.ARGB_8888 : bitmap.getConfig());
        new Canvas(dstBmp).drawBitmap(bitmap, null, scaleRect, dimension.getTypeImage().equals(SaveDirImage.PRINTER_BMP_CUSTOM) ? paint : null);
        Bitmap finalBitmap=(dimension.getTypeImage().equals(SaveDirImage.ADV_MONITOR_600) && rotate) ? SubLcdHelper.getInstance().doRotateBitmap(dstBmp,90) : dstBmp;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // A round trip through JPEG at quality 80, so the returned bitmap carries JPEG compression
        // and is decoded with default options.
        finalBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        return BitmapFactory.decodeStream(new ByteArrayInputStream(stream.toByteArray()), null, null);
    }

    public static Dimension getDimension(SaveDirImage typeImage){
        // CONFIGURAZIONE, PRINTER_BMP_CUSTOM and any other target without a case fall through to
        // 512x512.
        switch (typeImage){
            case PRODOTTI:return new Dimension(SIZE_WIDHT_IMG,SIZE_HEIGHT_IMG,typeImage);
            case SALE:return new Dimension(1024,1024,typeImage);
            case ADV_MONITOR_600:
            case DISPLAY_800:return new Dimension(800,480,typeImage);
            case ADV_MONITOR:return new Dimension(1024,768,typeImage);
        }
        return new Dimension(512,512,typeImage);
    }

    public static String saveImageDir(Context context, String img, SaveDirImage typeImage,Dimension dimension, String fileName,boolean rotate) throws Exception {
        // With rotate set, the image is cropped to the exact bounds. Otherwise it is only
        // downsampled, so its size can exceed the bounds by up to a factor of two.
        Bitmap input = rotate ? workImageButton(context, img, dimension, true) : loadImageWithRes(Uri.parse(img), context, dimension);
        FileManagerController fileMgr = FileManagerController.getInstance(context);
        String dir="";
        // Targets without a case leave dir empty.
        switch (typeImage){
            case PRODOTTI:
                dir=fileMgr.getImagePulsanti();
                break;
            case SALE:
                dir=fileMgr.getImageSale();
                break;
            case CONFIGURAZIONE:
                dir=fileMgr.getImageConfiguration();
                break;
            case ADV_MONITOR_600:
            case ADV_MONITOR:
                dir=fileMgr.getImageAdv();
                break;
        }

        // Adds a separator only when the folder does not already end with one. The returned path
        // gets the .jpg extension even if writing fails and only a log entry is made.
        String complete = dir + ((!dir.endsWith(File.separator)) ? File.separator : "") + fileName + ".jpg";
        try (FileOutputStream out = new FileOutputStream(complete)) {
            input.compress(Bitmap.CompressFormat.JPEG,80, out);
        } catch (IOException io) {
            DebugLogger.getInstance().writeException(io);
        }
        return complete;
    }

    public static Bitmap loadImage(Uri uri, Context context) {
        // Uses the 256x187 product bounds to choose the sample size.
        return loadImageWithRes(uri, context, getDimension(SaveDirImage.PRODOTTI));
    }


    public static Bitmap loadImageWithRes(Uri uri, Context context, Dimension dimension) {
        try {
            // A URI path containing "root" has "/root/" stripped and is used as a file path. Any
            // other URI is resolved through the MediaStore DATA column.
            String photoPath = uri.getPath().contains("root")?uri.getPath().replace("/root/",""):getRealPathFromURI(context, uri);
            File file = new File(photoPath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Files over 2000 KB decode as RGB_565, at 2 bytes per pixel instead of 4. A missing
            // file, including the empty path from getRealPathFromURI, skips this step.
            if (file.exists() && file.length() / 1024 > 2000) {
                options.inPreferredConfig = Bitmap.Config.RGB_565;
            }
            // This override comes after the size check, so the printer target always decodes as
            // ALPHA_8.
            if(dimension.typeImage.equals(SaveDirImage.PRINTER_BMP_CUSTOM))
                options.inPreferredConfig = Bitmap.Config.ALPHA_8;
            // The first pass reads only outWidth/outHeight. The stream is then reopened, because
            // the first one has been consumed.
            options.inJustDecodeBounds = true;
            try (InputStream bounds = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(bounds, null, options);
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = calculateInSampleSize(options, dimension.getWidth(), dimension.getHeight());
            try (InputStream input = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(input, null, options);
            }
        } catch (Exception io) {
            DebugLogger.getInstance().writeException(io);
        }
        return null;
    }

    /**
     * Returns the largest power of two that keeps both decoded sides at or above the requested
     * size. For 4000x3000 against 256x187, the halves are 2000x1500. The loop goes 1, 2, 4, 8 and
     * stops there, because 2000/8 = 250 < 256, so the decode is 500x375.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int width = options.outWidth, height = options.outHeight;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2, halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth)
                inSampleSize *= 2;
        }
        return inSampleSize;
    }

    public static Uri getImageUri(Context context, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // Inserts the bitmap into the shared MediaStore images collection under the title "Title"
        // and returns the URI string it reports.
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Reads the DATA column of the first row. A missing column throws from getColumnIndexOrThrow,
     * the cursor is closed in every case, and a null cursor gives the empty string.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor result = context.getContentResolver().query(contentUri, null, null, null, null);
        if(result!=null) {
            try {
                result.moveToFirst();
                int index = result.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                return result.getString(index);
            } finally {
                result.close();
            }
        }else{
            return "";
        }
    }

}
