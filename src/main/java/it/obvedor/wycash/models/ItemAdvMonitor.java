/*
 * Holds one image entry with a display timeout and an order number. A path starting with "assets/"
 * loses that prefix and sets comeFromAsset. getSaveImage adds the prefix back for storage.
 * getBitmap and getImageUri each take one of three routes: a content URI, a file path, or an app
 * asset.
 */
package it.obvedor.wycash.models;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import it.brasabex.kozenmonitor.SubLcdHelper;
import it.obvedor.wycash.controllers.FileManagerController;
import it.obvedor.wycash.controllers.ImageController;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;

public class ItemAdvMonitor {
    private int id;
    private boolean comeFromAsset;
    private String image;
    private int timeOut;
    private int ordinamento;

    public ItemAdvMonitor(String image, int timeOut, int ordinamento) {
        this(0, image, timeOut, ordinamento);
    }

    public ItemAdvMonitor(int id, String image, int timeOut, int ordinamento) {
        this.id = id;
        this.comeFromAsset = image.startsWith("assets/");
        this.image = comeFromAsset?image.replace("assets/", "") : image;
        this.timeOut = timeOut;
        this.ordinamento = ordinamento;
    }

    /**
     * Content URIs are loaded through ImageController.workImageButton, at a size chosen by model,
     * and are never rotated. Other non-asset paths are opened as files through the content
     * resolver. Asset paths are opened through the AssetManager. Any exception is written to both
     * loggers and the method returns null.
     */
    public Bitmap getBitmap(FileManagerController fileManagerController, boolean rotate){
        // 600 identifies the Wycash 600 model
        boolean is600 = WycashModels.WYCASH_60_600 == WycashModels.wycashType();
        try {
            if (!comeFromAsset) {
                if (image.startsWith("content")) {
                    return ImageController.workImageButton(fileManagerController.getContext(), image, ImageController.getDimension(is600 ? ImageController.SaveDirImage.ADV_MONITOR_600 : ImageController.SaveDirImage.ADV_MONITOR));
                }
                try (InputStream mInputStream = fileManagerController.getContext().getContentResolver().openInputStream(Uri.fromFile(new File(image)))) {
                if(rotate && is600)
                    return SubLcdHelper.getInstance().doRotateBitmap(BitmapFactory.decodeStream(mInputStream), 270);
                return BitmapFactory.decodeStream(mInputStream);
                }
            }
            // Reached only for asset images, because both non-asset branches return or throw
            // before this point.
            try (InputStream mInputStream = fileManagerController.getContext().getAssets().open(image)) {
            if(rotate && is600)
                return SubLcdHelper.getInstance().doRotateBitmap(((BitmapDrawable) Drawable.createFromStream(mInputStream, null)).getBitmap(),270);

            return ((BitmapDrawable) Drawable.createFromStream(mInputStream, null)).getBitmap();
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(fileManagerController.getContext()).writeLog("ADV IMAGE LOADER EXCEPTION | " + e.getMessage() + " | " + Arrays.toString(e.getStackTrace()));
            return null;
        }
    }

    /**
     * Follows the same three routes as getBitmap. An asset maps to a file URI built from the
     * relative path "android_asset/" plus the stored name.
     */
    public Uri getImageUri(){
        if(!comeFromAsset){
            if(image.startsWith("content")){
                return Uri.parse(image);
            }
            return Uri.fromFile(new File(image));
        } else
            return Uri.fromFile(new File("android_asset" + File.separator + image));
    }

    /**
     * Reverses the stripping done by the constructor: "assets/logo.png" is stored as "logo.png"
     * and comes back here as "assets/logo.png".
     */
    public String getSaveImage(){
        return comeFromAsset ? "assets/" + image : image;
    }

    /**
     * Repeats the constructor's prefix check, so the flag and the stored name always change
     * together here.
     */
    public void setImage(String image) {
        this.comeFromAsset = image.startsWith("assets/");
        this.image = comeFromAsset ? image.replace("assets/", "") : image;
    }

    public boolean isComeFromAsset() {
        return comeFromAsset;
    }

    /**
     * Changes only the flag and leaves the stored name as it is, so it switches how getBitmap,
     * getImageUri and getSaveImage treat the same name.
     */
    public void setComeFromAsset(boolean comeFromAsset) {
        this.comeFromAsset = comeFromAsset;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public int getOrdinamento() {
        return ordinamento;
    }

    public void setOrdinamento(int ordinamento) {
        this.ordinamento = ordinamento;
    }

    public int getId() {
        return id;
    }
}
