package it.obvedor.wycash.models.axon;

import lombok.EqualsAndHashCode;

/**
 * Header line of the Axon fiscal printer: row number, alignment, text style and text.
 */
@EqualsAndHashCode // the screens compare a row read from the printer with the one on screen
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
