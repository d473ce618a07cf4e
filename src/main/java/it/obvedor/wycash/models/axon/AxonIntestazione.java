package it.obvedor.wycash.models.axon;

/**
 * Header line of the Axon fiscal printer: row number, alignment, text style and text.
 */
public class AxonIntestazione {

    private final int row;
    private final int align;
    private final int textStyle;
    private final String text;

    public AxonIntestazione(int row, int align, int textStyle, String text) {
        this.row = row;
        this.align = align;
        this.textStyle = textStyle;
        this.text = text;
    }

    public int getRow() {
        return row;
    }

    public int getAlign() {
        return align;
    }

    public int getTextStyle() {
        return textStyle;
    }

    public String getText() {
        return text;
    }

}
