/*
 * Holds the look of one GUI button: which image to draw, what it refers to (TypeRif plus
 * idAssociato), its colours and two text size codes. All three constructors end in the same
 * field-setting one. Callers can build a button from enums, from stored ordinal ints, or as a copy
 * of another button with a new target. getImage loads the bitmap on demand from the app's assets
 * or from a file path, and a caller may keep the result in tmpBitmap. Size codes become font sizes
 * only through TextsizeController.
 */
package it.obvedor.wycash.models.products;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import it.obvedor.wycash.controllers.TextsizeController;
import it.obvedor.wycash.models.WycashModels;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

public class PulsanteGui implements Serializable {

    /**
     * Picks where getImage reads srcImage from: ICONA reads it as an asset path, GALLERIA as a
     * filesystem path.
     */
    public enum TypeImage {
        ICONA, GALLERIA
    }

    public enum TypeRif {
        PROD, MENU
    }

    private TypeImage typeImage;
    private TypeRif typeRif;
    private String srcImage;
    private long idAssociato;
    private int background;
    private int foregroundDesc;
    private int foregroundPrezzo;
    private int sizeDesc;
    private int sizePrezzo;
    private long id;
    /**
     * Marked transient, so Java serialization skips it, and a deserialized button has null here
     * until setTmpBitmap is called. Nothing in this class fills it on its own.
     */
    private transient Bitmap tmpBitmap;

    public PulsanteGui(TypeImage typeImage, TypeRif typeRif, long id, long idAssoc, int background, String srcImage, int foregroundDesc, int foregroundPrezzo, int sizeDesc, int sizePrezzo) {
        this.typeImage = typeImage;
        this.typeRif = typeRif;
        this.srcImage = srcImage;
        this.idAssociato = idAssoc;
        this.id = id;
        this.background = background;
        this.foregroundDesc = foregroundDesc;
        this.foregroundPrezzo = foregroundPrezzo;
        this.sizeDesc = sizeDesc;
        this.sizePrezzo = sizePrezzo;
        this.tmpBitmap = null;
    }

    /**
     * Copies every display setting from old but sets id to 0 and uses the given idAssociato, so
     * the copy starts without an id of its own.
     */
    public PulsanteGui(long idAssociato, PulsanteGui old) {
        this(old.getTypeImage(), old.getTypeRif(), 0, idAssociato, old.getBackground(), old.getSrcImage(), old.getForegroundDesc(), old.getForegroundPrezzo(), old.getSizeDesc(), old.getSizePrezzo());
    }

    /**
     * Maps stored ordinals back to enums: 0 is ICONA or PROD, 1 is GALLERIA or MENU, and any other
     * value throws ArrayIndexOutOfBoundsException. Reordering the enum constants would change what
     * stored values mean.
     */
    public PulsanteGui(int typeImage, int typeRiferimento, long id, long idAssociato, int background, String srcImage, int foregroundDesc, int foregroundPrezzo, int sizeDesc, int sizePrezzo) {
        this(TypeImage.values()[typeImage], TypeRif.values()[typeRiferimento], id, idAssociato, background, srcImage, foregroundDesc, foregroundPrezzo, sizeDesc, sizePrezzo);
    }

    public TypeImage getTypeImage() {
        return typeImage;
    }

    public void setTypeImage(TypeImage typeImage) {
        this.typeImage = typeImage;
    }

    /**
     * Never returns null: a null source comes back as an empty string, while the field itself
     * stays null.
     */
    public String getSrcImage() {
        return srcImage == null ? "" : srcImage;
    }

    public void setSrcImage(String srcImage) {
        this.srcImage = srcImage;
    }

    public long getIdAssociato() {
        return idAssociato;
    }

    public void setIdAssociato(long idAssociato) {
        this.idAssociato = idAssociato;
    }

    public int getBackground() {
        return background;
    }

    public void setBackground(int background) {
        this.background = background;
    }

    public int getForegroundDesc() {
        return foregroundDesc;
    }

    public void setForegroundDesc(int foregroundDesc) {
        this.foregroundDesc = foregroundDesc;
    }

    public int getForegroundPrezzo() {
        return foregroundPrezzo;
    }

    public void setForegroundPrezzo(int foregroundPrezzo) {
        this.foregroundPrezzo = foregroundPrezzo;
    }

    public int getSizeDesc() {
        return sizeDesc;
    }

    public void setSizeDesc(int sizeDesc) {
        this.sizeDesc = sizeDesc;
    }

    public int getSizePrezzo() {
        return sizePrezzo;
    }

    public void setSizePrezzo(int sizePrezzo) {
        this.sizePrezzo = sizePrezzo;
    }

    public TypeRif getTypeRif() {
        return typeRif;
    }

    public void setTypeRif(TypeRif typeRif) {
        this.typeRif = typeRif;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Returns null when srcImage is null or empty. Any exception while loading goes to the catch
     * block below instead of reaching the caller. That includes a null typeImage, which makes the
     * switch throw, and an asset that does not decode to a BitmapDrawable.
     */
    public Bitmap getImage(Context context) {
        Bitmap bitmapTmp = null;
        Drawable bitmap = null;
        try {
            if (!StringUtils.isEmpty(srcImage)) {
                switch (typeImage) {
                    case ICONA:
                        // Try-with-resources closes the asset stream before the cast below, and
                        // the Drawable is already built by then.
                        try (InputStream in = context.getAssets().open(srcImage)) {
                            bitmap = Drawable.createFromStream(in, null);
                        }
                        // If createFromStream returned null, this cast throws
                        // NullPointerException, which the outer catch turns into the fallback
                        // icon.
                        return ((BitmapDrawable) bitmap).getBitmap();
                    case GALLERIA:
                        // srcImage is wrapped as a file URI and read through the content resolver.
                        // The stream is closed when the block exits, even on the return.
                        try (InputStream in = context.getContentResolver().openInputStream(
                                Uri.fromFile(new File(srcImage)))) {
                            // BitmapFactory returns null rather than throwing for data it cannot
                            // decode. A bad file therefore gives null here, not the fallback icon.
                            return BitmapFactory.decodeStream(in);
                        }
                }
            }
        } catch (Exception e) {
            // fallback icon when the image cannot be loaded
            if (WycashModels.isWycash()) {
                // The fallback icon is tried only when WycashModels.isWycash() is true. If it is
                // missing too, the IOException is swallowed and null is returned.
                try (InputStream in = context.getAssets().open("producticons/97.png")) {
                    bitmapTmp = BitmapFactory.decodeStream(in);
                } catch (IOException ignored) {
                }
            }
            // bitmapTmp is still null here when the fallback was skipped or could not be read.
            return bitmapTmp;
        }
        return null;
    }

    public Bitmap getTmpBitmap() {
        return tmpBitmap;
    }

    public void setTmpBitmap(Bitmap tmpBitmap) {
        this.tmpBitmap = tmpBitmap;
    }

    /**
     * Converts a stored size code into a float font size; getFontDesc and getFontPrezzo both go
     * through it.
     */
    private float traduceFont(int font) {
        return TextsizeController.traduceFont(font);
    }

    public float getFontDesc() {
        return traduceFont(getSizeDesc());
    }

    public float getFontPrezzo() {
        return traduceFont(getSizePrezzo());
    }

}
