package it.brasabex.library.printerlibrary;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the printer command builders: commands are appended to builderCommand and taken out as
 * one string.
 */
public abstract class AbstractCommand {

    protected final StringBuilder builderCommand = new StringBuilder();
    protected int numChar;

    public AbstractCommand() {
        this(42);
    }

    public AbstractCommand(int numChar) {
        this.numChar = numChar;
    }

    public String getCommand() {
        return builderCommand.toString();
    }

    public String getCommandAndReset() {
        String command = builderCommand.toString();
        builderCommand.setLength(0);
        return command;
    }

    public abstract AbstractCommand startNonFiscalPrint();

    public abstract AbstractCommand finishNonFiscalPrint();

    public abstract AbstractCommand printNewLine();

    public abstract AbstractCommand printNewLine(int numLine);

    public abstract AbstractCommand printBreakLine();

    public abstract AbstractCommand printBarcode(String data);

    public abstract AbstractCommand printNonFiscalLine(String text, WritePrinterParams printerParams);

    public abstract AbstractCommand printNonFiscalMultiLine(String text, WritePrinterParams printerParams);

    /**
     * Spreads the discounts (negative) and surcharges (MG, positive) rows of a sale over its sale
     * rows in proportion to their totals, so that a refund of some rows gives back what was paid
     * for them. Each sale row gets a new unit price with no discount left; the last row takes the
     * cent left over by rounding, so the rows add up to the paid total.
     */
    public static void updatePrezzoScontatoReso(ArrayList<? extends IVenRow> rows) {
        BigDecimal adjustment = BigDecimal.ZERO, gross = BigDecimal.ZERO;
        List<IVenRow> sales = new ArrayList<>();
        for (IVenRow row : rows) {
            BigDecimal total = BigDecimal.valueOf(Math.abs(row.getTotale()));
            if (row.isRowSconto()) {
                adjustment = row.isRowMag() ? adjustment.add(total) : adjustment.subtract(total);
            } else if (row.getQty() != 0) {
                sales.add(row);
                gross = gross.add(BigDecimal.valueOf(row.getTotale()));
            }
        }
        if (adjustment.signum() == 0 || gross.signum() == 0)
            return;
        BigDecimal left = gross.add(adjustment).setScale(2, RoundingMode.HALF_UP);
        for (int i = 0; i < sales.size(); i++) {
            IVenRow row = sales.get(i);
            BigDecimal total = BigDecimal.valueOf(row.getTotale());
            BigDecimal newTotal = i == sales.size() - 1 ? left
                    : total.add(adjustment.multiply(total).divide(gross, 10, RoundingMode.HALF_UP)).setScale(2, RoundingMode.HALF_UP);
            left = left.subtract(newTotal);
            double unit = newTotal.divide(BigDecimal.valueOf(row.getQty()), 2, RoundingMode.HALF_UP).doubleValue();
            row.setPrezzo(unit);
            row.setPrezzoScontato(unit);
            row.setSconto(0);
            row.setTotale(newTotal.doubleValue());
        }
    }
}
