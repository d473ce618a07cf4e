package it.obvedor.wycash.controllers;

/**
 * Text sizes of the product buttons. A stored size is a code: the position in fullDimension, the
 * list the size spinners show.
 */
public class TextsizeController {
    public static final String[] fullDimension = {"8", "10", "12", "14", "16", "18", "20", "22", "24", "28"};

    private TextsizeController() {
    }

    /**
     * Size in sp for a code; a code outside the list gives the nearest end of it.
     */
    public static float traduceFont(int font) {
        int code = Math.max(0, Math.min(fullDimension.length - 1, font));
        return Float.parseFloat(fullDimension[code]);
    }
}
