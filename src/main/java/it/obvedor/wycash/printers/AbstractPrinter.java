/*
 * Base class for the printer drivers, holding the shared context, database handler, configuration,
 * activation data and date formats. Its helpers build printf-style format strings that fit two
 * columns either into the printer line width given by numChar or into the customer display width
 * chosen by printer model. Static helpers turn totals, change and sold items into
 * TextMonitorFiscale display texts, and group return and discount rows by their sale id.
 * factoryPrinter picks the concrete driver subclass from the model's base type.
 */
package it.obvedor.wycash.printers;

import android.content.Context;

import com.google.common.util.concurrent.AtomicDouble;

import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.interfaces.IAPrinter;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.modelli.ModelloBasePrinter;
import it.obvedor.wycash.models.monitor.TextMonitorFiscale;
import it.obvedor.wycash.models.stampa.ItemStampaPreconto;
import it.obvedor.wycash.models.vendita.VenbanRow;
import it.obvedor.wycash.printers.axon.AxonPrinter;
import it.obvedor.wycash.printers.olivetti.OlivettiWS;
import it.obvedor.wycash.printers.termic.TermicPrinterWorker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractPrinter implements IAPrinter {
    /**
     * Shared text styles passed to the printer library: plain, bold and double height, each with
     * or without centring.
     */
    protected static final WritePrinterParams NO_PARAMS = new WritePrinterParams();
    protected static final WritePrinterParams NO_PARAMS_CENTER = new WritePrinterParams(WritePrinterParams.Alignment.CENTER);
    protected static final WritePrinterParams BOLD_PARAMS = new WritePrinterParams(true);
    protected static final WritePrinterParams BOLD_CENTER_PARAMS = new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER);
    protected static final WritePrinterParams DHEIGHT_PARAMS = new WritePrinterParams(false, true);
    protected static final WritePrinterParams DHEIGHT_CENTER_PARAMS = new WritePrinterParams(false, true, WritePrinterParams.Alignment.CENTER);
    protected static final WritePrinterParams BOLD_DHEIGHT_PARAMS = new WritePrinterParams(true, true, WritePrinterParams.Alignment.START);
    protected final Context mContext;
    /**
     * Printer line width in characters; countSub subtracts column widths from it.
     */
    protected final int numChar;
    protected final ModelPrinter modello;
    protected final DBHandler dbHandler;
    protected final Configuration configuration;
    protected final ActivationObject ao;
    protected final SimpleDateFormat parseFormat;
    protected final SimpleDateFormat formatData;

    /**
     * Reads the DBHandler singleton plus the configuration and activation objects once, so
     * subclasses can use them without further lookups.
     */
    public AbstractPrinter(Context mContext, ModelPrinter modello, int numChar) {
        this.mContext = mContext;
        this.numChar = numChar;
        this.modello = modello;
        this.dbHandler = DBHandler.getInstance(mContext);
        this.configuration = WycashApplication.getCf(mContext);
        this.ao = WycashApplication.getAo(mContext);
        parseFormat = DateController.getInternationalPatternData();
        // Display date pattern with "/" replaced by "-", the same substitution used by
        // printCurrentData and printCurrentDataTime.
        formatData = new SimpleDateFormat(DateController.getInstance(mContext).getStrCurrPatternData().replace("/", "-"));
    }

    public ReplyPacketData stampaPreconto(ItemStampaPreconto item) {
        // Delegates to the two-argument overload, using the copy count carried by the item.
        return stampaPreconto(item, item.getCopie());
    }

    /**
     * Left column takes what remains of the line and the right column takes large characters,
     * right-aligned; with numChar 32 and large 10 this gives "%-22s%10s".
     */
    protected String formatRow2(int large) {
        return "%-" + countSub(large) + "s%" + large + "s";
    }

    /**
     * Mirror of formatRow2: the fixed large width goes to the left column, and the right column
     * gets the remainder.
     */
    protected String formatStartRow2(int large) {
        return "%-" + large + "s%" + countSub(large) + "s";
    }

    protected String strFormatRow2(int large, String value1, String value2) {
        return String.format("%-" + countSub(large) + "s%" + large + "s", value1, value2);
    }

    protected String allignEnd(int large) {
        return "%" + countSub(large) + "s";
    }

    protected String allignStart(int large) {
        return "%-" + countSub(large) + "s";
    }

    /**
     * Floored at 1 because a zero or negative width would make the built format string invalid
     * when large is at least numChar.
     */
    protected int countSub(int sub) {
        return Math.max(numChar - sub, 1);
    }

    protected String strDisplayFormatRow2(int large, String value1, String value2) {
        return strDisplayFormatRow2(large, value1, value2, modello);
    }

    /**
     * Same two-column layout as strFormatRow2, but measured against the display width of the model
     * instead of numChar.
     */
    protected static String strDisplayFormatRow2(int large, String value1, String value2, ModelPrinter modello) {
        return String.format("%-" + countMonitorSub(large, modello) + "s%" + large + "s", value1, value2);
    }

    /**
     * The fixed width goes to the left label and the value is right-aligned in the rest; on a
     * 20-character display, large 5 gives "%-5s%15s".
     */
    protected static String strDisplayFormatRow(int large, String value1, String value2, ModelPrinter modello) {
        return String.format("%-" + large + "s%" + countMonitorSub(large, modello) + "s", value1, value2);
    }

    protected int countMonitorSub(int sub) {
        return countMonitorSub(sub, modello);
    }

    protected static int countMonitorSub(int sub, ModelPrinter modello) {
        return Math.max(lenSaleDisplay(modello) - sub, 1);
    }

    public String saleTextDisplayProtocolEnd(String v) {
        return saleTextDisplayProtocolEnd(v, modello);
    }

    /**
     * The text is first cut to the display width; if its trimmed length already fills the display
     * it is returned unchanged, otherwise it is left-justified in a field as wide as the number of
     * missing characters.
     */
    public static String saleTextDisplayProtocolEnd(String v, ModelPrinter monitor) {
        int len = lenSaleDisplay(monitor);
        String tmp = Utils.substring(v, len);
        int replace = len - tmp.trim().length();
        if (replace == 0)
            return tmp;
        return String.format("%" + (-1 * replace) + "s", tmp);
    }

    public static int lenSaleDisplay(ModelPrinter monitor) {
        return lenSaleDisplay(monitor, 0);
    }

    /**
     * s is subtracted so callers can reserve columns; a null model falls back to the 20-character
     * width.
     */
    public static int lenSaleDisplay(ModelPrinter monitor, int s) {
        if (monitor == null)
            return 20 - s;
        switch (monitor.getModelloBase()) {
            case HELIOS:
            case AXONSERVICE:
            case AXONSERVICE300:
            case EDOPLUS:
            case AXONSERVICEAP100:
                return 16 - s;
            // The default branch sits before OLIVETTI_EGO, but a switch still matches that case,
            // so it returns 18.
            default:
                return 20 - s;
            case OLIVETTI_EGO:
                return 18 - s;
        }
    }

    public static int lenHeaderDisplay(ModelPrinter monitor) {
        return lenSaleDisplay(monitor, 0);
    }

    public String formatLenDefualt(int s) {
        return formatLenDefualt(s, modello);
    }

    public static String formatLenDefualt(int s, ModelPrinter modello) {
        return "%" + lenSaleDisplay(modello, s) + "s";
    }

    public static String formatLenDefualt(ModelPrinter monitor, int s) {
        return "%" + lenSaleDisplay(monitor, s) + "s";
    }

    /**
     * Like the End variant, except the text is right-justified in a field as wide as the number of
     * missing characters.
     */
    public static String saleTextDisplayProtocolStart(String v, ModelPrinter monitor) {
        int len = lenSaleDisplay(monitor);
        String tmp = Utils.substring(v, len);
        int replace = len - tmp.trim().length();
        if (replace == 0)
            return tmp;
        return String.format("%" + replace + "s", tmp);
    }

    /**
     * hook per centrare il messaggio sul Monitor che allega la casse.
     */
    public static String saleTextDisplayProtocolCenter(String v, ModelPrinter monitor) {
        // The value is padded with len spaces on each side and then the middle len characters are
        // kept. For len 20 and "CIAO", tmp is 44 long, start is 22-10=12 and end is 32, which
        // gives 8 spaces, CIAO and 8 spaces; a value longer than len keeps its middle part.
        int len = lenSaleDisplay(monitor);
        String tmp = String.format("%" + len + "s%s%" + len + "s", "", v, "");

        float halfTmp = tmp.length() / 2f;
        float halfLen = len / 2f;

        int start = (int) (halfTmp - halfLen);

        return tmp.substring(start, (int) (len + halfTmp - halfLen));
    }

    /**
     * OLIVETTI_EGO gets the label and amount on one line and an empty second line; every other
     * model, including a null one, gets "TOTAL" on line one and "EURO" with the amount on line
     * two.
     */
    public static TextMonitorFiscale writeTotale(ModelPrinter modellorem, double totale) {
        ModelloBasePrinter modelloBasePrinter = modellorem == null ? ModelloBasePrinter.NESSUNA : modellorem.getModelloBase();
        switch (modelloBasePrinter) {
            case OLIVETTI_EGO:
                return new TextMonitorFiscale(strDisplayFormatRow(5, "TOTAL", Utils.decimalFormat(totale), modellorem), "");
            default:
                return new TextMonitorFiscale(strDisplayFormatRow(5, "TOTAL", "", modellorem), strDisplayFormatRow(5, "EURO", Utils.decimalFormat(totale), modellorem));
        }
    }

    public static TextMonitorFiscale writeTotaleAndResto(ModelPrinter modellorem, double totale, double resto) {
        ModelloBasePrinter modelloBasePrinter = (modellorem == null) ? ModelloBasePrinter.NESSUNA : modellorem.getModelloBase();
        String strTotal = strDisplayFormatRow2(5, "TOTAL", Utils.decimalFormat(totale), modellorem);
        // With no positive change, the second line is blanks filling the display width, so earlier
        // text on the display is overwritten.
        String strResto = resto > 0 ?
                strDisplayFormatRow2(5, "RESTO", Utils.decimalFormat(resto), modellorem) : String.format(formatLenDefualt(0, modellorem), "");
        switch (modelloBasePrinter) {
            case OLIVETTI_EGO:
                // The single-line model shows the change when there is any, otherwise the total.
                return new TextMonitorFiscale(StringUtils.isEmpty(strResto.trim()) ? strTotal : strResto, "");
            default:
                return new TextMonitorFiscale(strTotal, strResto);

        }
    }


    /**
     * Other models get the description right-aligned on line one and "EURO" with the price on line
     * two. OLIVETTI_EGO gets one line with the description cut to the display width minus 10 and
     * the price in the last 10 columns.
     */
    public static TextMonitorFiscale writeInsertProd(ModelPrinter modellorem, String desc, double value) {
        ModelloBasePrinter modelloBasePrinter = modellorem == null ? ModelloBasePrinter.NESSUNA : modellorem.getModelloBase();

        String rowDescription = String.format(formatLenDefualt(0, modellorem), desc);
        String rowPrice = strDisplayFormatRow(5, "EURO", Utils.decimalFormat(value), modellorem);

        switch (modelloBasePrinter) {
            case OLIVETTI_EGO:
                return new TextMonitorFiscale(strDisplayFormatRow2(10, Utils.substring(desc, countMonitorSub(10, modellorem)), Utils.decimalFormat(value), modellorem), "");
            default:
                return new TextMonitorFiscale(rowDescription, rowPrice);

        }
    }

    /**
     * Same layout as the description overload, with the amount computed as price times quantity.
     */
    public static TextMonitorFiscale writeInsertProd(ModelPrinter modellorem, MovimentoRisto mRisto) {
        ModelloBasePrinter modelloBasePrinter = modellorem == null ? ModelloBasePrinter.NESSUNA : modellorem.getModelloBase();

        String rowPrice;
        String rowDescription = String.format(formatLenDefualt(0, modellorem), mRisto.getDescrizioneProdotto(countMonitorSub(0, modellorem)));

        rowPrice = strDisplayFormatRow(5, "Euro", Utils.decimalFormat(mRisto.getPrezzo() * mRisto.getQty()), modellorem);

        // The price is compared with the discounted price by exact double equality; when they
        // differ, line two shows the discount percentage and the discounted amount instead of
        // "Euro".
        if (mRisto.getPrezzoScontato() != mRisto.getPrezzo()) {
            // On a 20-character display the discount field is 7 wide, followed by "% " and a
            // 10-wide amount.
            rowPrice = String.format("%-" + lenSaleDisplay(modellorem, 13) + "s%% %10s", Utils.decimalFormat(mRisto.getSconto()), Utils.decimalFormat(mRisto.getPrezzoScontato() * mRisto.getQty()));
        }

        switch (modelloBasePrinter) {
            case OLIVETTI_EGO:
                return new TextMonitorFiscale(strDisplayFormatRow2(10, mRisto.getDescrizioneProdotto(countMonitorSub(10, modellorem)), Utils.decimalFormat(mRisto.getPrezzoScontato() * mRisto.getQty()), modellorem), "");
            default:
                return new TextMonitorFiscale(rowDescription, rowPrice);

        }
    }

    /**
     * Resets the accumulator, then scans the rows to add up the refund amount and to group return
     * and discount rows into the caller's map, keyed by sale id. Rows for an id already in the map
     * are appended to its list.
     */
    public static boolean checkAndCreateResoArray(AtomicDouble totaleImportoReso, ArrayList<VenbanRow> listRigheStampe, HashMap<Long, ArrayList<VenbanRow>> listRigheVenban) {
        totaleImportoReso.set(0);
        boolean onlyReso = true;
        ArrayList<VenbanRow> tmpListRigheReso;
        for (VenbanRow item : listRigheStampe) {
            // Return rows always add their absolute total, whatever the sign of the stored value.
            if (item.getTipo().equalsIgnoreCase("RE")) {
                totaleImportoReso.addAndGet(Math.abs(item.getTotale()));
                tmpListRigheReso = null;
                if (listRigheVenban.containsKey(item.getIdVenban()))
                    tmpListRigheReso = listRigheVenban.get(item.getIdVenban());
                if (tmpListRigheReso == null)
                    tmpListRigheReso = new ArrayList<VenbanRow>();
                tmpListRigheReso.add(item);
                listRigheVenban.put(item.getIdVenban(), tmpListRigheReso);
            } else if (item.isRowSconto() && item.getQty() < 0) {//gestione sconto
                tmpListRigheReso = null;
                if (listRigheVenban.containsKey(item.getIdVenban()))
                    tmpListRigheReso = listRigheVenban.get(item.getIdVenban());
                if (tmpListRigheReso == null)
                    tmpListRigheReso = new ArrayList<VenbanRow>();
                tmpListRigheReso.add(item);
                listRigheVenban.put(item.getIdVenban(), tmpListRigheReso);
                totaleImportoReso.addAndGet((item.isRowMag() ? 1 : -1) * Math.abs(item.getTotale()));
            } else {
                // Any other row means the document is not made up only of returns and discounts.
                onlyReso = false;
            }
        }
        // An empty input list returns true.
        return onlyReso;
    }

    protected static String printCurrentDataTime(Context context) {
        return DateController.getInstance(context).todayCurrentPattern().replace("/", "-");
    }

    protected static String printCurrentData(Context context) {
        return DateController.getInstance(context).todayCurrentPatternData().replace("/", "-");
    }

    /**
     * The id is left-padded with zeros to the 12 digits that precede the EAN-13 check digit (12345
     * becomes "000000012345"); longer values are not truncated.
     */
    public static String getBarcodeVenbanEan13(long bigValue) {
        return WycashController.calcutateCheckDigit(StringUtils.leftPad(String.valueOf(bigValue), 12, "0"));
    }

    /**
     * Base models listed in no case return null, so callers must check the result.
     */
    public static AbstractPrinter factoryPrinter(Context context, ModelPrinter modello) {
        switch (modello.getModelloBase()) {
            case AXONHYDRAIP:
            case HELIOS:
            case EDOPLUS:
            case AXONHYDRASERIALE:
            case AXONSERVICE:
            case AXONSERVICE300:
            case OLIVETTIPRINTO:
            case AXONSERVICEAP100:
            case OLIVETTI_PRO:
                return new AxonPrinter(context, modello);
            case TERMICA_DCR:
            case TERMICAAXON:
            case TERMICA600:
            case TERMICA_TAO:
                return new TermicPrinterWorker(context, modello);
            case OLIVETTI_EGO:
            case OLIVETTI_WS:
                return new OlivettiWS(context, modello);
        }
        return null;
    }

    /**
     * A driver counts as USB when its model is set to print in the background.
     */
    public boolean isUsb() {
        return modello.isStampaOnBackGround();
    }

}
