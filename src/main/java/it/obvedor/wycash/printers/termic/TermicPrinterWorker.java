package it.obvedor.wycash.printers.termic;

import android.content.Context;
import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.escpos.IWriteTermic;
import it.brasabex.library.printerlibrary.escpos.TermicProtocolIP;
import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.Scorta;
import it.obvedor.wycash.models.StpComanda;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.modelli.ModelloBasePrinter;
import it.obvedor.wycash.models.modelli.TypePrinter;
import it.obvedor.wycash.models.order.OrdineBodyWydelivery;
import it.obvedor.wycash.models.order.OrdineVarianteWydelivery;
import it.obvedor.wycash.models.order.OrdineWydelivery;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.utils.DebugLogger;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Thermal printer worker that prints stock reports and WyDelivery orders through an IWriteTermic
 * writer chosen by istancePrinter.
 */
public class TermicPrinterWorker extends AbstractPrinter {

    private static final int CHARS_57MM = 32;
    private static final int CHARS_80MM = 42;
    private static final int CHARS_KOZEN = 44;
    private static final int SCONTRINO_CORTESIA = 1;
    private final IWriteTermic iWriteTermic;
    private final boolean isUsb;
    private final boolean isKozen;
    private StpComanda stpComanda;

    @Override
    public boolean isUsb() {
        return isUsb;
    }

    //comanda cucina
    public TermicPrinterWorker(Context context, StpComanda stpComanda) {
        super(context, new ModelPrinter(TypePrinter.COMANDE, stpComanda.getIdModello(), stpComanda.getModello(),
            stpComanda.getIpAddress(), stpComanda.getDescrizione()), getNumChar(stpComanda.getModello()));
        this.isUsb = stpComanda.getTypeStampante().isStampaOnBackGround();
        this.isKozen = stpComanda.getTypeStampante().isPrinter600();
        this.stpComanda = stpComanda;
        // The writer is created last because istancePrinter needs the flags set above and numChar
        // from the superclass.
        iWriteTermic = istancePrinter(context, stpComanda.getIpAddress(), isUsb, isKozen, numChar);
    }

    public TermicPrinterWorker(Context context, ModelPrinter printer) {
        super(context, printer, getNumChar(printer.getModelloBase()));
        this.stpComanda = dbHandler.getStpComandaByType(printer.getTypeUtilizzo(), null);
        this.isUsb = printer.isStampaOnBackGround();
        this.isKozen = printer.isPrinter600();
        this.iWriteTermic = istancePrinter(context, printer.getIp(), isUsb, isKozen, numChar);
    }

    /**
     * Model 600 printers use 44 characters per line; every other model uses 42.
     */
    private static int getNumChar(ModelloBasePrinter modelloBasePrinter) {
        if (modelloBasePrinter.isPrinter600()) return CHARS_KOZEN;
        return CHARS_80MM;
    }

    // USB test printer
    public TermicPrinterWorker(Context context) {
        super(context, new ModelPrinter(TypePrinter.COMANDE, ModelloBasePrinter.TERMICA_TAO.getId(),
            ModelloBasePrinter.TERMICA_TAO, "", "Test USB"), CHARS_80MM);
        isUsb = true;
        isKozen = false;
        iWriteTermic = istancePrinter(context, "", isUsb, isKozen, numChar);
    }

    /**
     * USB takes precedence over Kozen, and Kozen over IP, so a model flagged both USB and 600 is
     * driven over USB. The USB writer comes from a shared getInstance, while Kozen and IP writers
     * are new for each worker.
     */
    private static IWriteTermic istancePrinter(Context context, String ip, boolean isUsb,
                                               boolean isKozen, int numChar) {
        if (isUsb) {
            return TermicProtocolUSB.getInstance(context, numChar);
        } else if (isKozen) {
            return new KozenPrinter(context, numChar);
        } else {
            return new TermicProtocolIP(ip, numChar);
        }
    }

    /**
     * This only pauses for 200 ms and closes nothing. An interruption is rethrown as an unchecked
     * exception.
     */
    public void close() {
        try {
            Thread.sleep(200);
        } catch (InterruptedException ignore) {
            throw new RuntimeException(ignore);
        }
    }

    /**
     * Connects, holds the link for 500 ms, then disconnects. Failures are logged and not rethrown.
     */
    public void testConnectionUSB() {
        try {
            TermicProtocolUSB.getInstance(mContext, numChar).connect();
            Thread.sleep(500);
            TermicProtocolUSB.getInstance(mContext, numChar).disconnect();
        } catch (Exception ignore) {
            DebugLogger.getInstance().writeException(ignore);
            MainLogger.getInstance(mContext).writeLog("TEST PRINT USB DCR ON LOAD ERROR - " + ignore.getMessage());
        }
    }

    @Override
    public TermicReplyPacketData stampaMovimentiScarto(Cassiere cassiere, ArrayList<Scorta> listProdotti, boolean isCarico) {
        try {
            // Status codes used in this class: 0 success, -3 connection failed, -2 any exception
            // while printing, -4 order not found.
            if (!iWriteTermic.connection()) return getStatusBy(-3);

            stampaIntestazione();

            iWriteTermic.writeText("STAMPA MOVIMENTO SCORTE", new WritePrinterParams(true, false, false, WritePrinterParams.Alignment.CENTER));
            iWriteTermic.newLine();
            if (isCarico)
                iWriteTermic.writeText("Carico scorte", new WritePrinterParams(true, false, false));
            else
                iWriteTermic.writeText("Scarico scorte", new WritePrinterParams(true, false, false));
            iWriteTermic.newLine();
            iWriteTermic.writeText("Data : " + DateController.getInstance(mContext).todayCurrentPatternNoSec(), NO_PARAMS);
            iWriteTermic.newLine();
            iWriteTermic.writeText("Operatore : " + cassiere.getNominativo(), NO_PARAMS);
            iWriteTermic.newLine();

            // The code is cut to 7 characters to fit its column. The quantity gets a leading space
            // and at most 9 characters inside a 12-character right-aligned column.
            String row = "%-7s " + allignStart(20) + "%12s";
            String intestazioneTabella = String.format(row, "Codice", "Descrizione", "Q.ta Scorta");
            iWriteTermic.writeText(intestazioneTabella, NO_PARAMS);
            iWriteTermic.writeDividerLine();

            for (Scorta pScorta : listProdotti) {
                String importoRow1 = "";
                // The sign is dropped because the header already says Carico or Scarico. A stock
                // of -2.5 prints as 2.5, rounded to 3 decimals and cut to 9 characters.
                double qtaForVariation = pScorta.getScorta() < 0 ? -pScorta.getScorta() : pScorta.getScorta();

                importoRow1 = String.format(row, Utils.substring(pScorta.getProdotto().getCodice(), 7),
                    pScorta.getProdotto().getDescrizione(countSub(20)),
                    " " + Utils.substring(Precision.round(qtaForVariation, 3, BigDecimal.ROUND_HALF_UP) + "", 9));

                iWriteTermic.writeText(importoRow1, NO_PARAMS);
            }

            iWriteTermic.writeDividerLine();

            iWriteTermic.newLine(5);

            iWriteTermic.cutPaper();

            return getStatusBy(0);
        } catch (Exception ignore) {
            DebugLogger.getInstance().writeException(ignore);
            return getStatusBy(-2);
        } finally {
            // Runs on every exit, including the early -3 return, so the connection is always
            // disabled.
            if (iWriteTermic != null)
                iWriteTermic.disableConnection();
        }
    }

    @Override
    public ReplyPacketData eliminaScontrino(Venban venban) {
        // No printer command is sent here; status 0 is always returned.
        return getStatusBy(0);
    }

// --------------------------------------------------------------------------------------------
// Stampa Scorte
// --------------------------------------------------------------------------------------------

    @Override
    public TermicReplyPacketData stampaScorte(ArrayList<Scorta> listProdotti, Cassiere cassiere, int size, boolean isNoticeMinima) {
        try {
            if (!iWriteTermic.connection()) return getStatusBy(-3);

            stampaIntestazione();

            WritePrinterParams paramsEvidenza = new WritePrinterParams(true, true, true, WritePrinterParams.Alignment.CENTER);
            if (isNoticeMinima)
                iWriteTermic.writeText("STAMPA SOTTO SCORTA", paramsEvidenza);
            else
                iWriteTermic.writeText("STAMPA SCORTE", paramsEvidenza);
            iWriteTermic.newLine();
            iWriteTermic.writeText("Data : " + DateController.getInstance(mContext).todayCurrentPatternNoSec(), NO_PARAMS);
            iWriteTermic.newLine();
            iWriteTermic.writeText("Operatore : " + cassiere.getNominativo(), NO_PARAMS);
            iWriteTermic.newLine();

            // The blank string keeps the same 5-character width as "Tot.E", so the header layout
            // does not shift when size is 0.
            String strTotale = size > 0 ? "Tot.E" : "     ";
            iWriteTermic.writeText("Codice     Descrizione                    ", NO_PARAMS);
            iWriteTermic.writeText("     Qt.a Sc.Minima Qt.a Scorta " + String.format(allignEnd(32), strTotale), NO_PARAMS);
            iWriteTermic.writeDividerLine();
            double totale = 0.00;
            for (Scorta pScorta : listProdotti) {
                String importoRow1 = "";
                // When the product is null, the code/description line is skipped and importoRow1
                // stays empty, but the quantities line below is still printed.
                if (pScorta.getProdotto() != null) {
                    // A row's value is price times stock, e.g. 2.50 × 4 = 10.00. A negative stock
                    // gives a negative value that lowers the total. A zero value prints a blank
                    // column and is not added.
                    double importo = pScorta.getProdotto().getPrezzo() * pScorta.getScorta();
                    String importo1V = "";
                    if (importo != 0) {
                        importo1V = Utils.decimalFormat(Precision.round(importo, 2, BigDecimal.ROUND_HALF_UP));
                        totale += importo;
                    }
                    importoRow1 = String.format(allignEnd(31), importo1V);
                    iWriteTermic.writeText(String.format("%-12s", Utils.substring(pScorta.getProdotto().getCodice(), 11) + " ") +
                        String.format("%-30s", Utils.substring(StringUtils.stripAccents(pScorta.getProdotto().getDescrizione()), 30)), NO_PARAMS);
                }
                double qta = pScorta.getScorta();
                // The second line of each row holds the minimum stock in 19 columns, the stock in
                // 12 columns, then the value column.
                iWriteTermic.writeText(String.format("%19s", Utils.substring((Precision.round(pScorta.getScortaMinima(), 3, BigDecimal.ROUND_HALF_UP)) + "", 19))
                    + String.format("%12s", Utils.substring((Precision.round(qta, 3, BigDecimal.ROUND_HALF_UP)) + "", 12)) + importoRow1, NO_PARAMS);
            }
            iWriteTermic.writeDividerLine();
            // The total sums the unrounded products, so it can differ by rounding from the sum of
            // the two-decimal values printed on each row.
            iWriteTermic.writeText("TOTAL" + String.format(allignEnd(5), Utils.decimalFormat(totale)), DHEIGHT_PARAMS);
            iWriteTermic.writeDividerLine();
            iWriteTermic.newLine(5);

            iWriteTermic.cutPaper();

            return getStatusBy(0);
        } catch (Exception ignore) {
            DebugLogger.getInstance().writeException(ignore);
            return getStatusBy(-2);
        } finally {
            if (iWriteTermic != null)
                iWriteTermic.disableConnection();
        }
    }

    // --------------------------------------------------------------------------------------------
// Stampa ordine WyDelivery
// --------------------------------------------------------------------------------------------

    public TermicReplyPacketData stampaOrdineWyDelivery(long idOrdine, int numCose) {
        try {
            boolean isOk = iWriteTermic.connection();
            if (!isOk) return getStatusBy(-3);
            // The order is read only after the connection succeeds, so -3 takes precedence over
            // -4. A missing order still passes through finally and disables the connection.
            OrdineWydelivery ordine = dbHandler.getOrdineWydeliveryById(idOrdine);

            // A zero count means the configured number of copies. A negative count skips the loop,
            // so nothing is printed but status 0 is still returned.
            if (numCose == 0)
                numCose = stpComanda.getCopie();

            if (ordine != null) {
                // Each copy repeats the whole layout, logos and paper cut included.
                for (int idx = 1; idx <= numCose; idx++) {

                    iWriteTermic.newLine(stpComanda.getSpaceStart());

                    iWriteTermic.setAllignament(WritePrinterParams.Alignment.CENTER);
                    iWriteTermic.printIcon(stpComanda.getKeyLogoIntestazione());
                    iWriteTermic.setAllignament(WritePrinterParams.Alignment.START);
                    iWriteTermic.writeText(Utils.centerString("ORDINE #" + ordine.getId() + " del " + DateController.getInstance(mContext).toCurrentPatternData(ordine.getDataOrdine()), numChar), new WritePrinterParams(true, true));

                    iWriteTermic.newLine(2);
                    iWriteTermic.writeDividerLine();
                    iWriteTermic.writeText("INFORMAZIONI ORDINE", BOLD_PARAMS);
                    iWriteTermic.newLine();

                    String tipoDonsegna = "A domicilio";

                    // tipoConsegna 1 is pickup. tipoConsegna 0 with tipoDelivery 1 is courier
                    // delivery. Every other combination prints as home delivery.
                    if (ordine.getTipoConsegna() == 1)
                        tipoDonsegna = "Prenota e ritira";

                    //Consegna con Corriere
                    if (ordine.getTipoConsegna() == 0 && ordine.getTipoDelivery() == 1)
                        tipoDonsegna = "A domicilio con corriere";

                    iWriteTermic.writeText(tipoDonsegna, new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));

                    // The delivery date and time come only with tipoDelivery 0, joined as "date
                    // time" before reformatting.
                    if (ordine.getTipoDelivery() == 0) {

                        iWriteTermic.writeText(DateController.getInstance(mContext).toCurrentPatternNoSec(ordine.getDataConsegna() + " " + ordine.getOraConsegna()), stpComanda.getParamsAsporto());

                        iWriteTermic.newLine();

                    }

                    if (ordine.getTipoConsegna() == 0) {

                        iWriteTermic.writeText("Indirizzo di consegna", NO_PARAMS);

                        // Long text is split into chunks of numChar characters so each chunk fits
                        // on one printed line.
                        for (String item : Utils.SplitStringIntoArrayFixedLength(ordine.getIndirizzoConsegna(), numChar)) {
                            iWriteTermic.writeText(item, stpComanda.getParamsAsporto());
                        }
                        iWriteTermic.newLine();

                        // The recipient name is printed only when both first and last name are
                        // non-empty.
                        if (!ordine.getNomeConsegna().isEmpty() && !ordine.getCognomeConsegna().isEmpty()) {

                            iWriteTermic.writeText("Nome e cognome consegna", NO_PARAMS);
                            iWriteTermic.writeText(ordine.getNomeConsegna() + " " + ordine.getCognomeConsegna(), stpComanda.getParamsAsporto());
                            iWriteTermic.newLine();
                        }

                        if (!ordine.getIndirizzoTwoConsegna().isEmpty()) {

                            iWriteTermic.writeText("Ulteriori informazioni", NO_PARAMS);

                            for (String item : Utils.SplitStringIntoArrayFixedLength(ordine.getIndirizzoTwoConsegna(), numChar)) {
                                iWriteTermic.writeText(item, stpComanda.getParamsAsporto());
                            }

                            iWriteTermic.newLine();

                        }


                    }

                    iWriteTermic.writeText("Pagato", NO_PARAMS);
                    String stringConsegna = "No";

                    // Only tipoPagamento 2 prints as paid and as Paypal-Carte. Every other value
                    // prints "No" and "Contanti".
                    if (ordine.getTipoPagamento() == 2)
                        stringConsegna = "Si";

                    iWriteTermic.writeText(stringConsegna, BOLD_PARAMS);
                    iWriteTermic.newLine();

                    iWriteTermic.writeText("Metodo di pagamento", NO_PARAMS);
                    String stringPagamento = "Contanti";

                    if (ordine.getTipoPagamento() == 2) {
                        stringPagamento = "Paypal-Carte";
                    }

                    iWriteTermic.writeText(stringPagamento, BOLD_PARAMS);

                    // Emptiness is checked on the trimmed note, but the note is printed untrimmed.
                    if (!ordine.getNote().trim().isEmpty()) {
                        iWriteTermic.newLine();
                        iWriteTermic.writeDividerLine();
                        iWriteTermic.writeText("Note", NO_PARAMS);
                        for (String item : Utils.SplitStringIntoArrayFixedLength(ordine.getNote(), numChar)) {
                            iWriteTermic.writeText(item, stpComanda.getParamsAsporto());
                        }
                    }

                    iWriteTermic.writeDividerLine();
                    iWriteTermic.writeText("DATI CLIENTE", BOLD_PARAMS);
                    iWriteTermic.newLine();
                    iWriteTermic.writeText("Nome e Cognome", NO_PARAMS);
                    iWriteTermic.writeText(ordine.getNome() + " " + ordine.getCognome(), stpComanda.getParamsAsporto());
                    iWriteTermic.newLine();
                    if (ordine.getTipoConsegna() == 0) {

                        iWriteTermic.writeText("Indirizzo", NO_PARAMS);

                        for (String item : Utils.SplitStringIntoArrayFixedLength(ordine.getIndirizzoConsegna(), numChar)) {
                            iWriteTermic.writeText(item, stpComanda.getParamsAsporto());
                        }

                        iWriteTermic.newLine();

                    }

                    iWriteTermic.writeText("Email", NO_PARAMS);
                    iWriteTermic.writeText(ordine.getEmail(), stpComanda.getParamsAsporto());
                    iWriteTermic.newLine();
                    iWriteTermic.writeText("Telefono", NO_PARAMS);
                    iWriteTermic.writeText(ordine.getTelefono(), stpComanda.getParamsAsporto());

                    // A non-zero local customer id marks the order as needing an invoice.
                    if (ordine.getIdClienteLocale() != 0) {
                        iWriteTermic.newLine();
                        iWriteTermic.writeText("RICHIESTA FATTURA", new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
                        iWriteTermic.newLine();
                    }

                    iWriteTermic.writeDividerLine();
                    iWriteTermic.writeText("RIEPILOGO ORDINE", BOLD_PARAMS);
                    iWriteTermic.newLine();
                    double totValori = 0;

                    for (OrdineBodyWydelivery prodotto : ordine.getProdotti()) {
                        // The piece count adds only product quantities. Variant lines add nothing
                        // to it.
                        totValori += prodotto.getQty();
                        if (prodotto.getVarianti().isEmpty()) {
                            // Quantity and description together are cut to 29 characters.
                            String importoRow1 = String.format(allignStart(13), Utils.substring(prodotto.getQty() + " x " + prodotto.getDescrizioneProdotto(), 29))
                                + " " + String.format("%12s", Utils.decimalFormat(prodotto.getTotale()));

                            iWriteTermic.writeText(importoRow1, stpComanda.getParamsPietanze());

                        } else {

                            // For products with variants, the first line shows quantity × unit
                            // price rounded to cents, e.g. 2 × 3.50 = 7.00. Each variant shows its
                            // own total, and the product's stored total follows in bold.
                            double totPietanza = Precision.round(prodotto.getQty() * prodotto.getPrezzoSingolo(), 2, BigDecimal.ROUND_HALF_UP);

                            String importoRow1 = String.format(allignStart(13), Utils.substring(prodotto.getQty() + " x " + prodotto.getDescrizioneProdotto(), 29))
                                + " " + String.format("%12s", Utils.decimalFormat(totPietanza));

                            iWriteTermic.writeText(importoRow1, stpComanda.getParamsPietanze());


                            for (OrdineVarianteWydelivery var : prodotto.getVarianti()) {

                                String importo1VVar = String.format(allignStart(13), (Utils.substring(var.getDescrizioneVarianteLessOrPlus(), 29)))
                                    + " " + String.format("%12s", Utils.decimalFormat(Precision.round(var.getTotale(), 2, BigDecimal.ROUND_HALF_UP)));

                                iWriteTermic.writeText(importo1VVar, stpComanda.getParamsPietanze());
                            }

                            iWriteTermic.writeText(String.format(allignEnd(0), Utils.decimalFormat(prodotto.getTotale())), BOLD_PARAMS);
                        }

                        if(stpComanda.getRigaVuota())
                            iWriteTermic.newLine();
                    }

                    iWriteTermic.writeDividerLine();
                    String importo1 = String.format(allignStart(13), "Subtotale") + " " + String.format("%12s", Utils.decimalFormat(ordine.getTotaleNetto()));
                    iWriteTermic.writeText(importo1, BOLD_PARAMS);
                    // The delivery fee line appears only for home delivery with a positive fee.
                    if (ordine.getTipoConsegna() == 0 && ordine.getImportoConsegna() > 0) {
                        importo1 = String.format(allignStart(13), "Consegna a domicilio") + " " + String.format("%12s", Utils.decimalFormat(ordine.getImportoConsegna()));
                        iWriteTermic.writeText(importo1, BOLD_PARAMS);
                    }

                    if (ordine.getScontoPercentualeServizio() != 0) {
                        importo1 = String.format(allignStart(13), "Sconto " + Utils.decimalFormat(ordine.getScontoPercentualeServizio()) + " %") + " " + String.format("%12s", "-" + Utils.decimalFormat(ordine.getImportoScontoServizio()));
                        iWriteTermic.writeText(importo1, BOLD_PARAMS);
                    }

                    // The coupon line needs both a non-zero amount and a non-empty code. Amounts
                    // are shown with a leading minus.
                    if (ordine.getImportoScontoCoupon() != 0 && !ordine.getCodiceCoupon().isEmpty()) {
                        importo1 = String.format(allignStart(13), Utils.substring("Sconto Coupon " + ordine.getCodiceCoupon().toUpperCase(Locale.getDefault()), 29)) + " " + String.format("%12s", "-" + Utils.decimalFormat(ordine.getImportoScontoCoupon()));
                        iWriteTermic.writeText(importo1, BOLD_PARAMS);
                    }

                    iWriteTermic.newLine();
                    importo1 = String.format(allignStart(13), "Totale Ordine") + " " + String.format("%12s", Utils.decimalFormat(ordine.getTotale()));
                    iWriteTermic.writeText(importo1, new WritePrinterParams(true, true));

                    // The print timestamp depends only on getDataPezziActive. The piece count also
                    // needs getNumPezzi.
                    if (stpComanda.getDataPezziActive()) {
                        if (stpComanda.getNumPezzi()) {
                            iWriteTermic.newLine();
                            iWriteTermic.writeText(writeNumPezzi(totValori), stpComanda.getParamsData());
                        }

                        iWriteTermic.newLine(2);
                        iWriteTermic.writeText("Data e ora di stampa: " + DateController.getInstance(mContext).todayCurrentPatternNoSec(), stpComanda.getParamsData());
                    }
                    iWriteTermic.newLine(1);

                    iWriteTermic.setAllignament(WritePrinterParams.Alignment.CENTER);
                    iWriteTermic.printIcon(stpComanda.getKeyLogoPiePagina());
                    iWriteTermic.setAllignament(WritePrinterParams.Alignment.START);

                    // Four lines are always added to the configured end spacing before the cut.
                    iWriteTermic.newLine(stpComanda.getSpaceEnd() + 4);
                    iWriteTermic.cutPaper(stpComanda.getBeep());
                }

                return getStatusBy(0);
            } else {
                return getStatusBy(-4);
            }

        } catch (Exception ignore) {
            DebugLogger.getInstance().writeException(ignore);
            return getStatusBy(-2);
        } finally {
            if (iWriteTermic != null)
                iWriteTermic.disableConnection();
        }
    }

}
