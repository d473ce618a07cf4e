/*
 * Holds the fixed text attributes of one printed line. Every constructor passes its values to the
 * six-argument one, and the printer command builders read them through the getters. For example,
 * the Axon link halves a 42-column line to 21 for double width, and turns bold plus double height
 * into attribute 4.
 */
package it.brasabex.library.printerlibrary;

/**
 * Text attributes of a printed line. The short constructors take bold, then double height, then
 * double width; the full one takes bold, double width, double height, underline and reverse.
 */
public class WritePrinterParams {

    /** Kept in this order: printers that take a numeric alignment receive the ordinal. */
    public enum Alignment {START, CENTER, END}

    private final boolean bold;
    private final boolean doubleWidth;
    private final boolean doubleHeight;
    private final boolean underLine;
    private final boolean reverse;
    private final Alignment alignment;

    public WritePrinterParams() {
        this(false, false, false, false, false, Alignment.START);
    }

    public WritePrinterParams(Alignment alignment) {
        this(false, false, false, false, false, alignment);
    }

    public WritePrinterParams(boolean bold) {
        this(bold, false, false, false, false, Alignment.START);
    }

    public WritePrinterParams(boolean bold, Alignment alignment) {
        this(bold, false, false, false, false, alignment);
    }

    public WritePrinterParams(boolean bold, boolean doubleHeight) {
        this(bold, false, doubleHeight, false, false, Alignment.START);
    }

    public WritePrinterParams(boolean bold, boolean doubleHeight, Alignment alignment) {
        this(bold, false, doubleHeight, false, false, alignment);
    }

    /**
     * doubleWidth is passed before doubleHeight because the full constructor takes them in that
     * order; swapping them would print tall text as wide.
     */
    public WritePrinterParams(boolean bold, boolean doubleHeight, boolean doubleWidth) {
        this(bold, doubleWidth, doubleHeight, false, false, Alignment.START);
    }

    public WritePrinterParams(boolean bold, boolean doubleHeight, boolean doubleWidth, Alignment alignment) {
        this(bold, doubleWidth, doubleHeight, false, false, alignment);
    }

    public WritePrinterParams(boolean bold, boolean doubleWidth, boolean doubleHeight, boolean underLine, boolean reverse, Alignment alignment) {
        this.bold = bold;
        this.doubleWidth = doubleWidth;
        this.doubleHeight = doubleHeight;
        this.underLine = underLine;
        this.reverse = reverse;
        // A null alignment becomes START, so getAlignment never returns null; a switch on a null
        // enum, as in the Axon align helper, would throw NullPointerException.
        this.alignment = alignment == null ? Alignment.START : alignment;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isDoubleWidth() {
        return doubleWidth;
    }

    public boolean isDoubleHeight() {
        return doubleHeight;
    }

    public boolean isUnderLine() {
        return underLine;
    }

    /**
     * Package-private, unlike the other getters: only classes in printerlibrary can read it, so
     * code in the axon package cannot.
     */
    boolean isReverse() {
        return reverse;
    }

    public Alignment getAlignment() {
        return alignment;
    }
}
