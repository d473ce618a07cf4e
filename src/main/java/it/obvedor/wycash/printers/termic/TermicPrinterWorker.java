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
import it.obvedor.wycash.R;
import it.obvedor.wycash.models.AliquotaIva;
import it.obvedor.wycash.models.ItemResocontoIva;
import it.obvedor.wycash.models.Nota;
import it.obvedor.wycash.models.ftpa.Fattura;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.productfiltres.GetById;
import it.obvedor.wycash.models.stampa.ItemInvoicePrintable;
import it.obvedor.wycash.models.vendita.VenbanRow;
import it.obvedor.wycash.utils.TreeNode;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.users.Cameriere;
import it.obvedor.wycash.models.users.OperatoreAbstract;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.json.JSONArray;
import android.util.LongSparseArray;
import android.util.SparseBooleanArray;
import com.google.common.util.concurrent.AtomicDouble;
import it.obvedor.wycash.evalue.MenuType;
import it.obvedor.wycash.models.RigaVenditaAbstract;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.models.cat.CategoriaPrint;
import java.util.Collections;
import it.obvedor.wycash.controllers.ComandeController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.evalue.MovTypeConto;
import it.obvedor.wycash.models.risto.Turno;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import it.obvedor.wycash.models.ItemDenominationStampa;
import it.brasabex.eletronicpayment.ftpa.ultroneo.models.GYBWebCodes;
import it.obvedor.wycash.models.stampa.ItemStampaPreconto;
import it.obvedor.wycash.models.cards.fidelity.Fidelity;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.stampa.ItemStampaFiscale;
import it.obvedor.wycash.models.vendita.VenbanPayments;
import it.obvedor.wycash.eletronicpayment.ElectronicPaymentItem;
import it.obvedor.wycash.eletronicpayment.ElectronicPaymentStructure;
import it.obvedor.wycash.models.monitor.CommandMonitorFiscale;
import java.util.Calendar;
import java.util.Iterator;
import it.obvedor.wycash.models.FormaPagamento;
import it.obvedor.wycash.models.stampa.ItemStampaTallon;
import it.obvedor.wycash.evalue.RicercaMovimentoType;
import it.obvedor.wycash.models.MovimentiCassa;
import it.obvedor.wycash.models.filter.FilterRapportoFinanziario;
import it.obvedor.wycash.models.stats.RF_AliquoteIva;
import it.obvedor.wycash.models.stats.RF_FormePagamento;
import it.obvedor.wycash.models.stats.RF_ItemAcconti;
import it.obvedor.wycash.models.stats.RF_ItemCategorie;
import it.obvedor.wycash.models.stats.RF_ItemProdotti;
import it.obvedor.wycash.models.stats.RF_VenditaCameriere;
import it.obvedor.wycash.models.stats.RF_VenditaCassiere;
import it.obvedor.wycash.models.Acconto;
import it.obvedor.wycash.models.RPD_Prodotti;
import it.obvedor.wycash.models.filter.FilterAcconto;
import it.brasabex.library.network.Implement.IDownloadProgress;
import it.obvedor.wycash.models.ItemStoricoPayedCard;
import it.obvedor.wycash.models.cards.PayedCardBasic;
import it.obvedor.wycash.models.cf.Intestazione;
import it.obvedor.wycash.models.risto.Conto;
import it.obvedor.wycash.models.stampa.ItemResponseFiscal;
import java.io.File;


public class TermicPrinterWorker extends AbstractPrinter {

    /**
     * Used only by formatFiscaleRigo, where a width equal to this value narrows the price column
     * to 10 characters; the constructors themselves only ever set numChar to 42 or 44.
     */
    private static final int CHARS_57MM = 32;
    /**
     * Default line width: getNumChar returns it for every model whose isPrinter600 is false, and
     * the USB test constructor passes it directly.
     */
    private static final int CHARS_80MM = 42;
    /**
     * Width returned by getNumChar when the base model reports isPrinter600, two characters wider
     * than the default.
     */
    private static final int CHARS_KOZEN = 44;
    /**
     * Mode value that stampaScontrinoCortesia passes to stampaDemoScontrinoNonFiscale; that method
     * compares mode against it to print the list without prices instead of the full receipt.
     */
    private static final int SCONTRINO_CORTESIA = 1;
    /**
     * The one writer chosen in the constructor; every print method connects, writes and disables
     * the connection through it, and being final it keeps the same transport for the object's
     * whole life.
     */
    private final IWriteTermic iWriteTermic;
    /**
     * Set from the printer type's background-printing flag; it both selects the USB transport in
     * istancePrinter and is what isUsb() reports.
     */
    private final boolean isUsb;
    /**
     * Set from isPrinter600; besides steering istancePrinter it shortens some final paper feeds,
     * for example 1 instead of 3 lines in stampaDemoScontrinoNuovo and 2 instead of 4 in
     * stampaTallonScontrino.
     */
    private final boolean isKozen;
    /**
     * Layout settings read by the comanda, preconto and acconto methods. It is not final because
     * stampaPreconto reassigns it; the USB test constructor leaves it unassigned.
     */
    private StpComanda stpComanda;

    @Override
    public boolean isUsb() {
        // Reports the transport flag fixed in the constructor, so callers can tell a USB writer
        // from an IP or KozenPrinter one.
        return isUsb;
    }

    //comanda cucina
    public TermicPrinterWorker(Context context, StpComanda stpComanda) {
        // Builds a COMANDE model from the StpComanda's id, model, address and description so the
        // superclass has a ModelPrinter; the width comes from getNumChar on the same base model.
        super(context, new ModelPrinter(TypePrinter.COMANDE, stpComanda.getIdModello(), stpComanda.getModello(),
            stpComanda.getIpAddress(), stpComanda.getDescrizione()), getNumChar(stpComanda.getModello()));
        // Both flags must be set before istancePrinter runs, because it reads them to choose the
        // transport.
        this.isUsb = stpComanda.getTypeStampante().isStampaOnBackGround();
        this.isKozen = stpComanda.getTypeStampante().isPrinter600();
        this.stpComanda = stpComanda;
        // numChar here is the inherited width field, matching the value handed to the superclass
        // constructor as its third argument.
        iWriteTermic = istancePrinter(context, stpComanda.getIpAddress(), isUsb, isKozen, numChar);
    }

    /**
     * Constructor for a printer configured as a ModelPrinter: the width comes from its base model
     * and the layout settings are looked up afterwards.
     */
    public TermicPrinterWorker(Context context, ModelPrinter printer) {
        super(context, printer, getNumChar(printer.getModelloBase()));
        // dbHandler is an inherited field, so this lookup can only happen after super(...); the
        // StpComanda is found by the printer's usage type, with null passed as the second
        // argument.
        this.stpComanda = dbHandler.getStpComandaByType(printer.getTypeUtilizzo(), null);
        this.isUsb = printer.isStampaOnBackGround();
        this.isKozen = printer.isPrinter600();
        // The same transport choice as the first constructor, but the address comes from the
        // ModelPrinter instead of the StpComanda.
        this.iWriteTermic = istancePrinter(context, printer.getIp(), isUsb, isKozen, numChar);
    }

    /**
     * Maps a base model to a line width: 44 characters when isPrinter600 is true, otherwise 42. No
     * other width is returned.
     */
    private static int getNumChar(ModelloBasePrinter modelloBasePrinter) {
        if (modelloBasePrinter.isPrinter600()) return CHARS_KOZEN;
        return CHARS_80MM;
    }

    // USB test printer
    public TermicPrinterWorker(Context context) {
        // Test constructor for a USB printer: a fixed TERMICA_TAO model with an empty address and
        // a 42-character line; stpComanda is not assigned here.
        super(context, new ModelPrinter(TypePrinter.COMANDE, ModelloBasePrinter.TERMICA_TAO.getId(),
            ModelloBasePrinter.TERMICA_TAO, "", "Test USB"), CHARS_80MM);
        // Forcing isUsb true makes istancePrinter return the USB protocol object whatever the
        // model says.
        isUsb = true;
        isKozen = false;
        iWriteTermic = istancePrinter(context, "", isUsb, isKozen, numChar);
    }

    /**
     * Chooses the writer by priority: USB first, then KozenPrinter, then an IP connection. A
     * printer flagged both USB and isKozen therefore gets the USB writer, which is not a
     * KozenPrinter instance.
     */
    private static IWriteTermic istancePrinter(Context context, String ip, boolean isUsb,
                                               boolean isKozen, int numChar) {
        if (isUsb) {
            // The USB writer is obtained through TermicProtocolUSB.getInstance with the context
            // and width rather than constructed here.
            return TermicProtocolUSB.getInstance(context, numChar);
        } else if (isKozen) {
            return new KozenPrinter(context, numChar);
        } else {
            // Only this branch uses the ip argument; the other two transports ignore it.
            return new TermicProtocolIP(ip, numChar);
        }
    }

    /**
     * Only pauses 200 ms and does not touch iWriteTermic; an interruption during the pause is
     * rethrown wrapped in a RuntimeException.
     */
    public void close() {
        try {
            Thread.sleep(200);
        } catch (InterruptedException ignore) {
            throw new RuntimeException(ignore);
        }
    }

    /**
     * Opens and closes the USB protocol object directly instead of going through iWriteTermic, so
     * it can run whatever transport this object was built with.
     */
    public void testConnectionUSB() {
        try {
            TermicProtocolUSB.getInstance(mContext, numChar).connect();
            // Keeps the USB connection open for half a second before disconnecting.
            Thread.sleep(500);
            TermicProtocolUSB.getInstance(mContext, numChar).disconnect();
        } catch (Exception ignore) {
            DebugLogger.getInstance().writeException(ignore);
            MainLogger.getInstance(mContext).writeLog("TEST PRINT USB DCR ON LOAD ERROR - " + ignore.getMessage());
        }
    }

    /**
     * Prints a list of stock movements, titled as a load or an unload. A failed connection returns
     * the -3 reply before anything is printed; any exception is logged and gives -2; the finally
     * block disables the connection on every path, early returns included.
     */
    @Override
    public TermicReplyPacketData stampaMovimentiScarto(Cassiere cassiere, ArrayList<Scorta> listProdotti, boolean isCarico) {
        try {
            if (!iWriteTermic.connection()) return getStatusBy(-3);

            // Shop header rows from Intestazione, centred by the no-argument overload.
            stampaIntestazione();

            iWriteTermic.writeText("STAMPA MOVIMENTO SCORTE", new WritePrinterParams(true, false, false, WritePrinterParams.Alignment.CENTER));
            iWriteTermic.newLine();
            // isCarico only chooses the title; the quantities below are printed without a sign
            // whatever their direction.
            if (isCarico)
                iWriteTermic.writeText("Carico scorte", new WritePrinterParams(true, false, false));
            else
                iWriteTermic.writeText("Scarico scorte", new WritePrinterParams(true, false, false));
            iWriteTermic.newLine();
            iWriteTermic.writeText("Data : " + DateController.getInstance(mContext).todayCurrentPatternNoSec(), NO_PARAMS);
            iWriteTermic.newLine();
            iWriteTermic.writeText("Operatore : " + cassiere.getNominativo(), NO_PARAMS);
            iWriteTermic.newLine();

            // Three columns: a 7-character code, the description field built by allignStart(20),
            // and a 12-character right-aligned quantity.
            String row = "%-7s " + allignStart(20) + "%12s";
            String intestazioneTabella = String.format(row, "Codice", "Descrizione", "Q.ta Scorta");
            iWriteTermic.writeText(intestazioneTabella, NO_PARAMS);
            iWriteTermic.writeDividerLine();

            for (Scorta pScorta : listProdotti) {
                String importoRow1 = "";
                // Negative quantities are flipped to positive, e.g. -2.5 prints as 2.5, because
                // the title already says whether stock was loaded or unloaded.
                double qtaForVariation = pScorta.getScorta() < 0 ? -pScorta.getScorta() : pScorta.getScorta();

                // The code is cut to 7 characters and the description to countSub(20); the
                // quantity is rounded half-up to 3 decimals, e.g. 1.23456 becomes 1.235, and cut
                // to 9 characters after a leading space.
                importoRow1 = String.format(row, Utils.substring(pScorta.getProdotto().getCodice(), 7),
                    pScorta.getProdotto().getDescrizione(countSub(20)),
                    " " + Utils.substring(Precision.round(qtaForVariation, 3, BigDecimal.ROUND_HALF_UP) + "", 9));

                iWriteTermic.writeText(importoRow1, NO_PARAMS);
            }

            iWriteTermic.writeDividerLine();

            iWriteTermic.newLine(5);

            // cutPaper with no argument ends the slip after the five blank lines fed above.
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

    @Override
    public ReplyPacketData eliminaScontrino(Venban venban) {
        // Returns success without contacting the printer.
        return getStatusBy(0);
    }

// --------------------------------------------------------------------------------------------
// Stampa Scorte
// --------------------------------------------------------------------------------------------

    @Override
    public TermicReplyPacketData stampaScorte(ArrayList<Scorta> listProdotti, Cassiere cassiere, int size, boolean isNoticeMinima) {
        // Prints current stock with minimum stock and stock value per product; isNoticeMinima only
        // changes the title. Connection failure returns -3, exceptions -2, and the connection is
        // released in finally.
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

            // size only decides whether the value column gets the "Tot.E" heading or five blank
            // spaces; the values themselves are printed either way.
            String strTotale = size > 0 ? "Tot.E" : "     ";
            iWriteTermic.writeText("Codice     Descrizione                    ", NO_PARAMS);
            iWriteTermic.writeText("     Qt.a Sc.Minima Qt.a Scorta " + String.format(allignEnd(32), strTotale), NO_PARAMS);
            iWriteTermic.writeDividerLine();
            // Running stock value; only non-zero row values are added.
            double totale = 0.00;
            for (Scorta pScorta : listProdotti) {
                String importoRow1 = "";
                // A Scorta without a product prints no code or description line and leaves its
                // value column empty, but its quantity row is still printed.
                if (pScorta.getProdotto() != null) {
                    // Row value is sale price times stock, e.g. price 2.50 and stock 4 give 10.00;
                    // a zero value prints a blank column and is left out of the total.
                    double importo = pScorta.getProdotto().getPrezzo() * pScorta.getScorta();
                    String importo1V = "";
                    if (importo != 0) {
                        importo1V = Utils.decimalFormat(Precision.round(importo, 2, BigDecimal.ROUND_HALF_UP));
                        totale += importo;
                    }
                    importoRow1 = String.format(allignEnd(31), importo1V);
                    // Two lines per product: a 12-character code field (code cut to 11 plus a
                    // space) with a 30-character description, then the numbers line.
                    iWriteTermic.writeText(String.format("%-12s", Utils.substring(pScorta.getProdotto().getCodice(), 11) + " ") +
                        String.format("%-30s", Utils.substring(StringUtils.stripAccents(pScorta.getProdotto().getDescrizione()), 30)), NO_PARAMS);
                }
                double qta = pScorta.getScorta();
                // Minimum stock is right-aligned in 19 characters and stock in 12, each rounded
                // half-up to 3 decimals, followed by the value field.
                iWriteTermic.writeText(String.format("%19s", Utils.substring((Precision.round(pScorta.getScortaMinima(), 3, BigDecimal.ROUND_HALF_UP)) + "", 19))
                    + String.format("%12s", Utils.substring((Precision.round(qta, 3, BigDecimal.ROUND_HALF_UP)) + "", 12)) + importoRow1, NO_PARAMS);
            }
            iWriteTermic.writeDividerLine();
            // The total is the unrounded sum of the row values, formatted once by
            // Utils.decimalFormat.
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
        // Prints a delivery order with its delivery data, customer data, items and totals, once
        // per requested copy. The order is loaded only after the connection opens; a missing order
        // returns -4, and the finally block still releases the connection.
        try {
            boolean isOk = iWriteTermic.connection();
            if (!isOk) return getStatusBy(-3);
            // The order, its items and its variants are read from the database by id, so the
            // printout reflects the stored state at print time.
            OrdineWydelivery ordine = dbHandler.getOrdineWydeliveryById(idOrdine);

            // A copy count of 0 falls back to the configured copies; a negative count runs no loop
            // and returns success with nothing printed.
            if (numCose == 0)
                numCose = stpComanda.getCopie();

            // Every copy repeats the full layout, from the top spacing to the cut.
            if (ordine != null) {
                for (int idx = 1; idx <= numCose; idx++) {

                    // Top spacing and header logo come from the StpComanda; alignment is set to
                    // CENTER only for the icon and put back to START for the text rows that
                    // follow.
                    iWriteTermic.newLine(stpComanda.getSpaceStart());

                    iWriteTermic.setAllignament(WritePrinterParams.Alignment.CENTER);
                    iWriteTermic.printIcon(stpComanda.getKeyLogoIntestazione());
                    iWriteTermic.setAllignament(WritePrinterParams.Alignment.START);
                    // The title is centred by padding it to numChar characters rather than by a
                    // printer alignment.
                    iWriteTermic.writeText(Utils.centerString("ORDINE #" + ordine.getId() + " del " + DateController.getInstance(mContext).toCurrentPatternData(ordine.getDataOrdine()), numChar), new WritePrinterParams(true, true));

                    iWriteTermic.newLine(2);
                    iWriteTermic.writeDividerLine();
                    iWriteTermic.writeText("INFORMAZIONI ORDINE", BOLD_PARAMS);
                    iWriteTermic.newLine();

                    // Label selection: tipoConsegna 1 prints "Prenota e ritira", tipoConsegna 0
                    // with tipoDelivery 1 prints the courier label, and every other combination
                    // keeps "A domicilio".
                    String tipoDonsegna = "A domicilio";

                    if (ordine.getTipoConsegna() == 1)
                        tipoDonsegna = "Prenota e ritira";

                    //Consegna con Corriere
                    if (ordine.getTipoConsegna() == 0 && ordine.getTipoDelivery() == 1)
                        tipoDonsegna = "A domicilio con corriere";

                    iWriteTermic.writeText(tipoDonsegna, new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));

                    // The delivery date and time are printed only when tipoDelivery is 0; date and
                    // time are joined with a space and reformatted by DateController.
                    if (ordine.getTipoDelivery() == 0) {

                        iWriteTermic.writeText(DateController.getInstance(mContext).toCurrentPatternNoSec(ordine.getDataConsegna() + " " + ordine.getOraConsegna()), stpComanda.getParamsAsporto());

                        iWriteTermic.newLine();

                    }

                    // The address block and its extra details appear only for tipoConsegna 0.
                    if (ordine.getTipoConsegna() == 0) {

                        iWriteTermic.writeText("Indirizzo di consegna", NO_PARAMS);

                        // Long text is split into numChar-wide pieces so each piece is one printed
                        // row.
                        for (String item : Utils.SplitStringIntoArrayFixedLength(ordine.getIndirizzoConsegna(), numChar)) {
                            iWriteTermic.writeText(item, stpComanda.getParamsAsporto());
                        }
                        iWriteTermic.newLine();

                        // The delivery name is printed only when both first and last name are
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

                    // The same check drives both the "Pagato" value and the method label:
                    // tipoPagamento 2 prints "Si" and the card label, any other value prints "No"
                    // and "Contanti".
                    iWriteTermic.writeText("Pagato", NO_PARAMS);
                    String stringConsegna = "No";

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

                    // The note is trimmed only for the emptiness check; the printed text keeps its
                    // spaces.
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
                    // For tipoConsegna 0 the customer block prints the same delivery address
                    // again.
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

                    // A non-zero local customer id adds the invoice-request marker under the
                    // contact data.
                    if (ordine.getIdClienteLocale() != 0) {
                        iWriteTermic.newLine();
                        iWriteTermic.writeText("RICHIESTA FATTURA", new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
                        iWriteTermic.newLine();
                    }

                    iWriteTermic.writeDividerLine();
                    iWriteTermic.writeText("RIEPILOGO ORDINE", BOLD_PARAMS);
                    iWriteTermic.newLine();
                    // totValori adds only the items' quantities, not their variants, and feeds the
                    // pieces line.
                    double totValori = 0;

                    // Each item line is "qty x description" cut to 29 characters, followed by a
                    // 12-character amount.
                    for (OrdineBodyWydelivery prodotto : ordine.getProdotti()) {
                        totValori += prodotto.getQty();
                        // Items without variants show their stored total on the main line.
                        if (prodotto.getVarianti().isEmpty()) {
                            String importoRow1 = String.format(allignStart(13), Utils.substring(prodotto.getQty() + " x " + prodotto.getDescrizioneProdotto(), 29))
                                + " " + String.format("%12s", Utils.decimalFormat(prodotto.getTotale()));

                            iWriteTermic.writeText(importoRow1, stpComanda.getParamsPietanze());

                        } else {

                            // With variants, the main line shows quantity times unit price rounded
                            // half-up to cents, e.g. 2 x 4.50 = 9.00, each variant line shows its
                            // own total, and the item's stored total follows in bold on its own
                            // line.
                            double totPietanza = Precision.round(prodotto.getQty() * prodotto.getPrezzoSingolo(), 2, BigDecimal.ROUND_HALF_UP);

                            String importoRow1 = String.format(allignStart(13), Utils.substring(prodotto.getQty() + " x " + prodotto.getDescrizioneProdotto(), 29))
                                + " " + String.format("%12s", Utils.decimalFormat(totPietanza));

                            iWriteTermic.writeText(importoRow1, stpComanda.getParamsPietanze());


                            // Each variant is printed with getDescrizioneVarianteLessOrPlus, cut
                            // to 29 characters, and its total rounded to cents.
                            for (OrdineVarianteWydelivery var : prodotto.getVarianti()) {

                                String importo1VVar = String.format(allignStart(13), (Utils.substring(var.getDescrizioneVarianteLessOrPlus(), 29)))
                                    + " " + String.format("%12s", Utils.decimalFormat(Precision.round(var.getTotale(), 2, BigDecimal.ROUND_HALF_UP)));

                                iWriteTermic.writeText(importo1VVar, stpComanda.getParamsPietanze());
                            }

                            iWriteTermic.writeText(String.format(allignEnd(0), Utils.decimalFormat(prodotto.getTotale())), BOLD_PARAMS);
                        }

                        // The optional blank line between items comes from the StpComanda setting.
                        if(stpComanda.getRigaVuota())
                            iWriteTermic.newLine();
                    }

                    iWriteTermic.writeDividerLine();
                    // Totals block: subtotal from getTotaleNetto, then the delivery fee, the
                    // service discount and the coupon discount, each only when present; the final
                    // total comes from the order, not from the printed lines.
                    String importo1 = String.format(allignStart(13), "Subtotale") + " " + String.format("%12s", Utils.decimalFormat(ordine.getTotaleNetto()));
                    iWriteTermic.writeText(importo1, BOLD_PARAMS);
                    // The delivery fee appears only for tipoConsegna 0 and a positive amount.
                    if (ordine.getTipoConsegna() == 0 && ordine.getImportoConsegna() > 0) {
                        importo1 = String.format(allignStart(13), "Consegna a domicilio") + " " + String.format("%12s", Utils.decimalFormat(ordine.getImportoConsegna()));
                        iWriteTermic.writeText(importo1, BOLD_PARAMS);
                    }

                    // The service discount shows its percentage in the label and the amount with a
                    // leading minus.
                    if (ordine.getScontoPercentualeServizio() != 0) {
                        importo1 = String.format(allignStart(13), "Sconto " + Utils.decimalFormat(ordine.getScontoPercentualeServizio()) + " %") + " " + String.format("%12s", "-" + Utils.decimalFormat(ordine.getImportoScontoServizio()));
                        iWriteTermic.writeText(importo1, BOLD_PARAMS);
                    }

                    // The coupon line needs both a non-zero amount and a non-empty code; the code
                    // is upper-cased with the default locale and the label cut to 29 characters.
                    if (ordine.getImportoScontoCoupon() != 0 && !ordine.getCodiceCoupon().isEmpty()) {
                        importo1 = String.format(allignStart(13), Utils.substring("Sconto Coupon " + ordine.getCodiceCoupon().toUpperCase(Locale.getDefault()), 29)) + " " + String.format("%12s", "-" + Utils.decimalFormat(ordine.getImportoScontoCoupon()));
                        iWriteTermic.writeText(importo1, BOLD_PARAMS);
                    }

                    iWriteTermic.newLine();
                    importo1 = String.format(allignStart(13), "Totale Ordine") + " " + String.format("%12s", Utils.decimalFormat(ordine.getTotale()));
                    iWriteTermic.writeText(importo1, new WritePrinterParams(true, true));

                    // The pieces line needs both the date-and-pieces flag and the pieces flag; the
                    // print timestamp needs only the first.
                    if (stpComanda.getDataPezziActive()) {
                        if (stpComanda.getNumPezzi()) {
                            iWriteTermic.newLine();
                            iWriteTermic.writeText(writeNumPezzi(totValori), stpComanda.getParamsData());
                        }

                        iWriteTermic.newLine(2);
                        iWriteTermic.writeText("Data e ora di stampa: " + DateController.getInstance(mContext).todayCurrentPatternNoSec(), stpComanda.getParamsData());
                    }
                    iWriteTermic.newLine(1);

                    // Footer logo centred, then alignment restored to START.
                    iWriteTermic.setAllignament(WritePrinterParams.Alignment.CENTER);
                    iWriteTermic.printIcon(stpComanda.getKeyLogoPiePagina());
                    iWriteTermic.setAllignament(WritePrinterParams.Alignment.START);

                    // Bottom spacing is the configured value plus four lines; the cut follows the
                    // configured beep setting.
                    iWriteTermic.newLine(stpComanda.getSpaceEnd() + 4);
                    iWriteTermic.cutPaper(stpComanda.getBeep());
                }

                return getStatusBy(0);
            } else {
                // No order with this id: -4, the "nothing to print" reply.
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

    /**
     * Prints an invoice or credit note copy for a sale, with the customer block, rows, VAT
     * summary, totals and notes, then any POS receipt copies. IOException gives -3, other
     * exceptions -2, and success returns 0 after the finally block has released the connection.
     */
    @Override
    public TermicReplyPacketData stampaFattura(ItemInvoicePrintable firstInvoice, Fattura fattura, Venban venban, boolean reprint, boolean isFatturaDiretta) {
        try {
            String serie;
            Map<Integer, ItemResocontoIva> addendi;
            double totaleImponibile, totaleIva;
            // The sale rows are loaded before any check; the flag flag=false parameter value
            // passed here is the same one used by every other row lookup in this class.
            TreeNode<VenbanRow> venbanRows = dbHandler.getVenbanRowsByVenbanId(venban.getId(), false);

            // When getNoEscludiFiscale is false the method returns success with nothing printed
            // and without opening the connection.
            if (!dbHandler.getNoEscludiFiscale(venban.getId())) {
                return getStatusBy(0);
            }
            if (!iWriteTermic.connection()) {
                return getStatusBy(-3);
            }

            // Copies are numbered from 1 to getNumeroCopieFattura; a count of 0 prints no invoice
            // but still runs the POS receipt block below.
            for (int i = 1; i <= firstInvoice.getNumeroCopieFattura(); i++) {
                stampaIntestazione();

                // Only the first copy carries the "COPIA CLIENTE" line.
                if (i == 1) {
                    iWriteTermic.writeText("COPIA CLIENTE", NO_PARAMS);
                }

                //particolari cliente
                if (firstInvoice.getClienteFattura() != null) {
                    // The whole customer block is skipped when the invoice has no customer.
                    iWriteTermic.newLine();

                    iWriteTermic.writeText("Spett.le", NO_PARAMS);

                    String ragioneSociale = firstInvoice.getClienteFattura().getRagioneSociale();

                    // tipoSoggetto 1 prints first and last name in place of the company name.
                    if (firstInvoice.getClienteFattura().getTipoSoggetto() == 1) {
                        ragioneSociale = firstInvoice.getClienteFattura().getNome() + " " + firstInvoice.getClienteFattura().getCognome();
                    }

                    // The look-behind on \G splits the name into numChar-character pieces, e.g.
                    // with numChar 42 a 90-character name prints as rows of 42, 42 and 6.
                    for (String riga : ragioneSociale.split("(?<=\\G.{" + numChar + "})")) {
                        iWriteTermic.writeText(riga, NO_PARAMS);
                    }

                    // City, postal code and province joined by commas, built by
                    // getInvoiceClientePrint.
                    String tmp = getInvoiceClientePrint(firstInvoice);

                    iWriteTermic.writeText(tmp, NO_PARAMS);

                    // The address comes back already split into numChar-wide rows.
                    for (String riga : firstInvoice.getClienteFattura().getIndirizzoInfoToPrintArray(numChar)) {
                        iWriteTermic.writeText(riga);
                    }

                    if (!firstInvoice.getClienteFattura().getCf().trim().isEmpty()) {
                        iWriteTermic.writeText("CF: " + firstInvoice.getClienteFattura().getCf());
                    }

                    if (!firstInvoice.getClienteFattura().getPiva().trim().isEmpty()) {
                        iWriteTermic.writeText("PIVA: " + firstInvoice.getClienteFattura().getPiva());
                    }

                    // A destination is printed only when present with a non-zero id, as a bold
                    // label followed by its multi-line text.
                    if (firstInvoice.getDestinazione() != null && firstInvoice.getDestinazione().getId() != 0) {
                        iWriteTermic.writeText(mContext.getString(R.string.destinazione), BOLD_PARAMS);

                        iWriteTermic.writeTextMultiline(firstInvoice.getDestinazione().toPrint(true), NO_PARAMS);
                    }

                    if (!firstInvoice.getClienteFattura().getPhone().trim().isEmpty()) {
                        iWriteTermic.writeText(firstInvoice.getClienteFattura().getPhone(), NO_PARAMS);
                    }

                    // tipoSoggetto 4 with an administrative reference prints its description and
                    // reference, each only when non-empty.
                    if (firstInvoice.getClienteFattura().getTipoSoggetto() == 4 && firstInvoice.getFtPaData().getRiferimentoAmministrativo() != null) {
                        if (!StringUtils.isEmpty(firstInvoice.getFtPaData().getRiferimentoAmministrativo().getDescrizione())) {
                            iWriteTermic.writeText(firstInvoice.getFtPaData().getRiferimentoAmministrativo().getDescrizione(), NO_PARAMS);
                        }
                        if (!StringUtils.isEmpty(firstInvoice.getFtPaData().getRiferimentoAmministrativo().getRiferimento())) {
                            iWriteTermic.writeText(firstInvoice.getFtPaData().getRiferimentoAmministrativo().getRiferimento(), NO_PARAMS);
                        }
                    }

                    iWriteTermic.newLine();
                }

                //dati fattura
                serie = isFatturaDiretta ? configuration.getSerieFatturaDiretta() : configuration.getSerieFattura();

                // On a reprint of a stored invoice the stored series wins, so the reprint shows
                // the same numbering as the original.
                if (reprint && fattura != null) {
                    serie = fattura.getSerieFattura();
                }

                String tipoDocumento = "FATTURA NUM. ";

                // notaCredito equal to 1 switches the document title to a credit note.
                if (fattura != null && fattura.getNotaCredito() == 1) {
                    tipoDocumento = "NOTA CREDITO NUM. ";
                }

                if (reprint) {
                    iWriteTermic.writeText("RISTAMPA", NO_PARAMS);
                }

                // Document line: title, number, "/" and series, then the invoice date as stored in
                // the printable item.
                iWriteTermic.writeText(tipoDocumento + firstInvoice.getNumeroFattura() + "/" + serie + " DEL " + firstInvoice.getDataFattura(), NO_PARAMS);

                iWriteTermic.writeDividerLine();

                // hasRow records whether any order, CIG or CUP line was printed, so the closing
                // divider appears only when that block is not empty.
                boolean hasRow = false;

                if (!StringUtils.isEmpty(firstInvoice.getFtPaData().getRiferimentoOrdineFattura().getRiferimentoOrdine())) {
                    iWriteTermic.writeText("Rif. Ordine " + firstInvoice.getFtPaData().getRiferimentoOrdineFattura().getRiferimentoOrdine(), NO_PARAMS);
                    hasRow = true;
                }
                if (!StringUtils.isEmpty(firstInvoice.getFtPaData().getRiferimentoOrdineFattura().getDataOrdine())) {
                    iWriteTermic.writeText("Data Ordine " + firstInvoice.getFtPaData().getRiferimentoOrdineFattura().getDataOrdine(), NO_PARAMS);
                    hasRow = true;
                }

                if (!StringUtils.isEmpty(firstInvoice.getFtPaData().getCig())) {
                    iWriteTermic.writeText("CIG " + firstInvoice.getFtPaData().getCig(), NO_PARAMS);
                    hasRow = true;
                }

                if (!StringUtils.isEmpty(firstInvoice.getFtPaData().getCup())) {
                    iWriteTermic.writeText("CUP " + firstInvoice.getFtPaData().getCup(), NO_PARAMS);
                    hasRow = true;
                }

                if (hasRow) {
                    iWriteTermic.writeDividerLine();
                }

                // Column heading: quantity, description, line total and CI, the VAT id printed at
                // the end of each row.
                iWriteTermic.writeText("  Q.TA " + String.format(allignStart(20), "DESCRIZIONE") + "   TOTALE  CI", NO_PARAMS);
                iWriteTermic.writeDividerLine();

                //venban info
                if (!isFatturaDiretta) {
                    // Direct invoices have no source receipt, so the receipt reference line is
                    // printed only for the other kind.
                    iWriteTermic.writeText("Rif. scontrino num. " + venban.getNumero() + " del " + DateController.getInstance(mContext).toCurrentPatternData(venban.getData()), NO_PARAMS);
                }

                //Riga
                addendi = new HashMap<>();

                // addendi is created anew for each copy just above, so VAT sums never carry over
                // from one copy to the next.
                for (VenbanRow row : venbanRows.toValueList()) {
                    // Rows of type RE and products excluded from receipts are left out of both the
                    // listing and the VAT summary.
                    if (!row.getTipo().equalsIgnoreCase("RE") && !dbHandler.getEscludiScontrinoByProductId(row.getIdProdotto())) {
                        // Zero-price rows are skipped unless configuration prints them or the row
                        // is of type ME.
                        if (configuration.isPrintFiscalZero() || row.getPrezzo() != 0 || row.getTipo().equalsIgnoreCase("ME")) {
                            Prodotto product;

                            // SC rows print as a discount line carrying the row total and VAT id,
                            // without a product lookup.
                            if (row.getTipo().equalsIgnoreCase("SC")) {
                                iWriteTermic.writeText(
                                        String.format("%6s", " ") + " " +
                                                String.format(allignStart(20), "SCONTO ") + " " +
                                                String.format("%8s", Utils.decimalFormat(row.getTotale())) +
                                                String.format("%4s", row.getIdIva())
                                        , NO_PARAMS);
                            } else {
                                product = dbHandler.getProduct(new GetById(row.getIdProdotto()));
                                // Weighed products, when scale barcodes are on, take two lines:
                                // description with the amount rounded to cents, then "kg x price"
                                // with 3 and 2 decimals cut to 30 characters.
                                if (configuration.isBarcodeCodiciBilancia() && product != null && product.getaPeso()) {
                                    iWriteTermic.writeText(String.format(allignStart(13), row.getDescrizioneProdottoEcrNoClear(countSub(13))) +
                                                    " " +
                                                    String.format("%12s", Utils.decimalFormat(Precision.round(row.getPrezzo() * row.getQty(), 2, BigDecimal.ROUND_HALF_UP))),
                                            NO_PARAMS);
                                    iWriteTermic.writeText(Utils.substring(
                                            String.format("%.3f", row.getQty()) + " kg x " + String.format("%.2f", row.getPrezzo())
                                            , 30), NO_PARAMS);
                                } else {
                                    // A whole quantity is printed as an int, e.g. 3.0 prints as 3,
                                    // while a fractional one prints as the raw double, e.g. 0.5.
                                    if (row.getQty() % 1 == 0) {
                                        iWriteTermic.writeText(String.format("%6s", (int) row.getQty()) +
                                                        " " +
                                                        String.format(allignStart(20), row.getDescrizioneProdottoEcrNoClear(countSub(20))) +
                                                        String.format("%9s", Utils.decimalFormat(row.getQty() * row.getPrezzo())) +
                                                        String.format("%4s", row.getIdIva())
                                                , NO_PARAMS);
                                    } else {
                                        iWriteTermic.writeText(String.format("%6s", row.getQty()) +
                                                        " " +
                                                        String.format(allignStart(20), row.getDescrizioneProdottoEcrNoClear(countSub(20))) +
                                                        String.format("%9s", Utils.decimalFormat(row.getQty() * row.getPrezzo())) +
                                                        String.format("%4s", row.getIdIva())
                                                , NO_PARAMS);
                                    }
                                }

                                // A discount line follows when the list price differs from the
                                // discounted price, showing the percentage and the applied amount
                                // with a minus sign.
                                if (row.getPrezzo() != row.getPrezzoScontato()) {

                                    iWriteTermic.writeText(String.format("%6s", " ") +
                                                    " " +
                                                    String.format(allignStart(20), "SCONTO " + Utils.decimalFormat(row.getSconto()) + " %") +
                                                    " " +
                                                    String.format("%8s", "-" + Utils.decimalFormat(row.getScontoApplicato())) +
                                                    String.format("%4s", " ")
                                            , NO_PARAMS);
                                }
                            }

                            // The VAT rate's first row creates its entry; later rows with the same
                            // VAT id add to it. SC rows fall inside this block too, so their
                            // totals enter the same sums. A VAT id with no AliquotaIva adds
                            // nothing.
                            if (!addendi.containsKey(row.getIdIva())) {
                                ItemResocontoIva iva;
                                AliquotaIva aliquotaIva = dbHandler.getAliquotaIvaById(row.getIdIva());

                                if (aliquotaIva != null) {
                                    // Taxable part by reverse calculation: total / (rate + 100) ×
                                    // 100, rounded half-up to 6 decimals; tax is the remainder.
                                    // For 12.20 at 22: 12.20 / 122 × 100 = 10.00 taxable and 2.20
                                    // tax.
                                    double imponibile = Precision.round((row.getTotale() / (aliquotaIva.getAliquota() + 100)) * 100, 6, BigDecimal.ROUND_HALF_UP);
                                    double imposta = Precision.round(row.getTotale() - imponibile, 6, BigDecimal.ROUND_HALF_UP);

                                    iva = new ItemResocontoIva(imponibile, imposta, aliquotaIva.getDescrizione());

                                    addendi.put(row.getIdIva(), iva);
                                }

                            } else {
                                // Existing entries are updated in place; putting the same object
                                // back under its key changes nothing more.
                                ItemResocontoIva iva = addendi.get(row.getIdIva());
                                AliquotaIva aliquotaIva = dbHandler.getAliquotaIvaById(row.getIdIva());

                                if (aliquotaIva != null && iva != null) {
                                    double imponibile = Precision.round((row.getTotale() / (aliquotaIva.getAliquota() + 100)) * 100, 6, BigDecimal.ROUND_HALF_UP);
                                    double imposta = Precision.round(row.getTotale() - imponibile, 6, BigDecimal.ROUND_HALF_UP);

                                    iva.setImponibile(iva.getImponibile() + imponibile);
                                    iva.setIva(iva.getIva() + imposta);
                                    addendi.put(row.getIdIva(), iva);
                                }
                            }
                        }
                    }
                }

                iWriteTermic.writeDividerLine();
                iWriteTermic.writeText(
                        " CI  " +
                                String.format(allignStart(24), "DESCRIZIONE") +
                                "IMPONIBILE      IVA"
                        , NO_PARAMS);
                iWriteTermic.writeDividerLine();

                // Grand totals are rebuilt from addendi for each copy, so they always match the
                // summary rows printed just above them.
                totaleImponibile = 0;
                totaleIva = 0;

                // addendi is a HashMap, so the order of the VAT summary rows is not guaranteed to
                // follow the VAT ids.
                for (Map.Entry<Integer, ItemResocontoIva> entry : addendi.entrySet()) {
                    ItemResocontoIva row = entry.getValue();
                    totaleImponibile += row.getImponibile();
                    totaleIva += row.getIva();

                    // Summary row: 3-character VAT id, description cut to 18 characters in the
                    // allignStart(24) field, then taxable part in 10 characters and tax in 9.
                    iWriteTermic.writeText(
                            String.format("%3s", entry.getKey()) +
                                    "  " +
                                    String.format(allignStart(24), Utils.substring(row.getDescrizioneIva(), 18)) +
                                    String.format("%10s", Utils.decimalFormat(row.getImponibile())) +
                                    String.format("%9s", Utils.decimalFormat(row.getIva()))
                            , NO_PARAMS);
                }

                iWriteTermic.writeDividerLine();
                // Split payment adds the legal note here and two extra lines after the totals.
                if(firstInvoice.isSplitPayment()){
                    iWriteTermic.writeTextMultiline("IVA VERSATA DAL COMMITTENTE AI SENSI ART. 17-ter DPR 633~72",NO_PARAMS_CENTER);
                    iWriteTermic.newLine();
                }

                iWriteTermic.writeText(String.format(formatRow2(14), "TOTALE IMPONIBILE: ", Utils.decimalFormat(totaleImponibile)), BOLD_PARAMS);
                iWriteTermic.writeText(String.format(formatRow2(14), "TOTALE IVA: ", Utils.decimalFormat(totaleIva)), BOLD_PARAMS);
                // The invoice total is taxable part plus tax; under split payment the second
                // constructor flag is false and the amount to pay follows instead. E.g. 100.00
                // taxable and 22.00 tax: invoice 122.00, reversal 22.00, to pay 100.00.
                iWriteTermic.writeText(String.format(formatRow2(14), "TOTALE FATTURA EURO: ", Utils.decimalFormat(totaleImponibile + totaleIva)), new WritePrinterParams(true, !firstInvoice.isSplitPayment()));
                if(firstInvoice.isSplitPayment()){
                    iWriteTermic.writeText(String.format(formatRow2(14), "STORNO IVA SPLIT PAYMENT: ", Utils.decimalFormat(totaleIva)), BOLD_PARAMS);

                    iWriteTermic.writeText(String.format(formatRow2(14), "TOTAL A PAGARE: ", Utils.decimalFormat(totaleImponibile)), new WritePrinterParams(true, true));
                }

                iWriteTermic.writeDividerLine();

                // The payment method is printed with its description cut to 20 characters, then
                // the IBAN on its own rows when one is set.
                if (firstInvoice.getPagamentoFTPA() != null) {
                    iWriteTermic.writeText(String.format(formatRow2(20), "PAGAMENTO: ", firstInvoice.getPagamentoFTPA().getDescrizione(20)), NO_PARAMS);
                    if (!StringUtils.isEmpty(firstInvoice.getPagamentoFTPA().getIban())) {
                        iWriteTermic.writeText("IBAN: ", NO_PARAMS);
                        iWriteTermic.writeTextMultiline(firstInvoice.getPagamentoFTPA().getIban(), NO_PARAMS);
                    }
                    iWriteTermic.writeDividerLine();
                }

                // Fixed legal footer stating that this is the paper copy of the electronic invoice
                // and has no fiscal value.
                iWriteTermic.writeText("COPIA CARTACEA FATT. ELETTRONICA", new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
                iWriteTermic.writeText("GENERATA IN FORMATO XML", new WritePrinterParams(false, WritePrinterParams.Alignment.CENTER));
                iWriteTermic.writeText("SECONDO DISP. D.L. 127 5/08/2015", new WritePrinterParams(false, WritePrinterParams.Alignment.CENTER));
                iWriteTermic.writeText("E SUCCESSIVE MODIFICAZIONI", new WritePrinterParams(false, WritePrinterParams.Alignment.CENTER));
                iWriteTermic.writeDividerLine();
                iWriteTermic.writeText("COPIA CARTACEA", new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
                iWriteTermic.writeText("SENZA VALIDITA' FISCALE", new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
                iWriteTermic.writeDividerLine();


                //note
                if (firstInvoice.getNote() != null && !firstInvoice.getNote().isEmpty()) {
                    // Invoice notes are printed one per writeTextMultiline call, after a centred
                    // heading.
                    iWriteTermic.writeText(Utils.centerString("NOTE", numChar), NO_PARAMS);

                    for (Nota nota : firstInvoice.getNote()) {
                        iWriteTermic.writeTextMultiline(nota.getLine(), NO_PARAMS);
                    }

                    iWriteTermic.newLine(2);
                    iWriteTermic.writeDividerLine();
                }

                // The recover code is printed only when it is non-empty and ao.getFatturaTipo()
                // returns 3.
                if (!StringUtils.isEmpty(firstInvoice.getGybRecoverCode()) && ao.getFatturaTipo() == 3) {
                    iWriteTermic.newLine(2);
                    iWriteTermic.writeText("CODICE RECUPERO FATT. GETYOURBILL", NO_PARAMS_CENTER);
                    iWriteTermic.writeText(firstInvoice.getGybRecoverCode(), NO_PARAMS_CENTER);
                    iWriteTermic.newLine(2);
                }

                // Each invoice copy ends with 6 blank lines and cutPaper(false).
                iWriteTermic.newLine(6);
                iWriteTermic.cutPaper(false);
            }

            // POS receipts are printed after every invoice copy, getCopiePos times, and only when
            // the receipt text is non-empty.
            if(!StringUtils.isEmpty(firstInvoice.getRicevutaPos())  && firstInvoice.getCopiePos() > 0) {
                for (int i=0; i< firstInvoice.getCopiePos(); i++) {
                    // Splitting first on three newlines and then on one drops the separators
                    // between blocks, e.g. "A\n\n\nB" prints as two rows, while "A\n\nB" keeps one
                    // blank row between A and B.
                    String[] righe = firstInvoice.getRicevutaPos().split("\\n\\n\\n");
                    iWriteTermic.newLine(1);
                    for (String riga: righe) {
                        String[] subRighe = riga.split("\\n");

                        for (String tmp : subRighe) {
                            iWriteTermic.writeText(tmp, NO_PARAMS_CENTER);
                        }
                    }

                    iWriteTermic.newLine(5);
                    iWriteTermic.cutPaper();
                }
            }

        } catch (IOException e) {
            // An IOException is reported as a connection problem; the code is the -3 mapping of
            // getStatusBy.
            DebugLogger.getInstance().writeException(e);
            return getStatusBy(-3);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return getStatusBy(-2);
        } finally {
            if (iWriteTermic != null) {
                iWriteTermic.disableConnection();
            }
        }

        return getStatusBy(0);
    }

    /**
     * Joins city, ",cap" and ",provincia", leaving out parts that are blank after trimming, e.g.
     * "Milano,20100,MI".
     */
    private static String getInvoiceClientePrint(ItemInvoicePrintable firstInvoice) {
        String tmp = "";
        if (!firstInvoice.getClienteFattura().getCity().trim().isEmpty()) {
            tmp += firstInvoice.getClienteFattura().getCity();
        }

        if (!firstInvoice.getClienteFattura().getCap().trim().isEmpty()) {
            tmp += "," + firstInvoice.getClienteFattura().getCap();
        }

        if (!firstInvoice.getClienteFattura().getProvincia().trim().isEmpty()) {
            tmp += "," + firstInvoice.getClienteFattura().getProvincia();
        }
        return tmp;
    }

    @Override
    public TermicReplyPacketData stampaFatturaRiepilogativa(ItemInvoicePrintable itemInvoicePrintable, Fattura selectedFattura, JSONArray ids) {
        // idR holds the sale ids listed on the summary invoice; v counts copies and i indexes idR
        // in both loops.
        JSONArray idR;
        int v, i;
        String s;
        Venban venban;
        JSONArray idStampati = new JSONArray();
        // The receipts' notes are printed from this copy of the item's notes, so the item's own
        // list, which the caller saves as the invoice's notes, is left as given.
        ArrayList<Nota> noteStampa = new ArrayList<>(itemInvoicePrintable.getNote());
        // Prints a summary invoice: one line per included sale, a VAT summary across all their
        // rows, totals, payment data and notes. IOException gives -3, other exceptions -2, and the
        // connection is released in finally.
        try {
            if (!iWriteTermic.connection())
                return getStatusBy(-3);
            // A stored invoice supplies its own sale id list, parsed from its JSON text; otherwise
            // the ids passed by the caller are used.
            if (selectedFattura != null)
                idR = new JSONArray(selectedFattura.getListOfVenbanId());
            else
                idR = ids;
            // The title turns into a credit note when the stored invoice has notaCredito equal to
            // 1.
            s = "FATTURA RIEPILOGATIVA";
            if (selectedFattura != null && selectedFattura.getNotaCredito() == 1)
                s = "NOTA DI CREDITO";
            // Copies are counted from 0 here, which is why the first-copy checks below compare v
            // with 0.
            for (v = 0; v < itemInvoicePrintable.getNumeroCopieFattura(); v++) {
                stampaIntestazione();

                // Title and shop header are printed on every copy, with or without a customer.
                iWriteTermic.writeText(s, new WritePrinterParams(true, true, WritePrinterParams.Alignment.CENTER));
                iWriteTermic.newLine();

                // the invoice body is printed only when a customer is set
                if (itemInvoicePrintable.getClienteFattura() != null) {
                    iWriteTermic.writeText("Spett.le", NO_PARAMS);
                    // Only the company name is used here, upper-cased with the default locale;
                    // there is no first-and-last-name case as in stampaFattura.
                    String printName = itemInvoicePrintable.getClienteFattura().getRagioneSociale().toUpperCase(Locale.getDefault());
                    // Split into numChar-character pieces with the same \G look-behind as in
                    // stampaFattura.
                    String[] ragioneSociale = printName.split("(?<=\\G.{" + numChar + "})");
                    for (String ragioneSocialeLine : ragioneSociale) {
                        iWriteTermic.writeText(ragioneSocialeLine, NO_PARAMS);
                    }
                    // The city line is written only when it is not blank.
                    String clientPrint = getInvoiceClientePrint(itemInvoicePrintable);
                    if (!clientPrint.trim().isEmpty()) {
                        iWriteTermic.writeText(clientPrint, NO_PARAMS);
                    }
                    String[] indirizzo = itemInvoicePrintable.getClienteFattura().getIndirizzoInfoToPrintArray(numChar);
                    for (String infoIndirizzo : indirizzo) {
                        iWriteTermic.writeText(infoIndirizzo);
                    }
                    if (!itemInvoicePrintable.getClienteFattura().getCf().trim().isEmpty())
                        iWriteTermic.writeText("CF: " + itemInvoicePrintable.getClienteFattura().getCf());
                    if (!itemInvoicePrintable.getClienteFattura().getPiva().trim().isEmpty())
                        iWriteTermic.writeText("PIVA: " + itemInvoicePrintable.getClienteFattura().getPiva());
                    if (!itemInvoicePrintable.getClienteFattura().getPhone().trim().isEmpty())
                        iWriteTermic.writeText("TEL : " + itemInvoicePrintable.getClienteFattura().getPhone());
                    if (itemInvoicePrintable.getDestinazione() != null && itemInvoicePrintable.getDestinazione().getId() != 0) {
                        iWriteTermic.writeText(mContext.getString(R.string.destinazione), BOLD_PARAMS);
                        iWriteTermic.writeTextMultiline(itemInvoicePrintable.getDestinazione().toPrint(true), NO_PARAMS);
                    }
                    if (itemInvoicePrintable.getClienteFattura().getTipoSoggetto() == 4 && itemInvoicePrintable.getFtPaData().getRiferimentoAmministrativo() != null) {
                        if (!StringUtils.isEmpty(itemInvoicePrintable.getFtPaData().getRiferimentoAmministrativo().getDescrizione()))
                            iWriteTermic.writeText(itemInvoicePrintable.getFtPaData().getRiferimentoAmministrativo().getDescrizione(), NO_PARAMS);
                        if (!StringUtils.isEmpty(itemInvoicePrintable.getFtPaData().getRiferimentoAmministrativo().getRiferimento()))
                            iWriteTermic.writeText(itemInvoicePrintable.getFtPaData().getRiferimentoAmministrativo().getRiferimento(), NO_PARAMS);
                    }
                    iWriteTermic.newLine();
                    // The number always uses the standard series from configuration, with no
                    // direct-invoice or reprint variant.
                    iWriteTermic.writeText("Fattura" + " num. " + itemInvoicePrintable.getNumeroFattura() + "/" + configuration.getSerieFattura()
                            + " del " + itemInvoicePrintable.getDataFattura(), NO_PARAMS);

                    iWriteTermic.writeDividerLine();
                    // dividerRequired plays the same role as hasRow in stampaFattura: one divider
                    // only after a non-empty reference block.
                    boolean dividerRequired = false;
                    if (!StringUtils.isEmpty(itemInvoicePrintable.getFtPaData().getRiferimentoOrdineFattura().getRiferimentoOrdine())) {
                        iWriteTermic.writeText("Rif. Ordine " + itemInvoicePrintable.getFtPaData().getRiferimentoOrdineFattura().getRiferimentoOrdine(), NO_PARAMS);
                        dividerRequired = true;
                    }
                    if (!StringUtils.isEmpty(itemInvoicePrintable.getFtPaData().getRiferimentoOrdineFattura().getDataOrdine())) {
                        iWriteTermic.writeText("Data Ordine " + itemInvoicePrintable.getFtPaData().getRiferimentoOrdineFattura().getDataOrdine(), NO_PARAMS);
                        dividerRequired = true;
                    }
                    if (!StringUtils.isEmpty(itemInvoicePrintable.getFtPaData().getCig())) {
                        iWriteTermic.writeText("CIG " + itemInvoicePrintable.getFtPaData().getCig(), NO_PARAMS);
                        dividerRequired = true;
                    }
                    if (!StringUtils.isEmpty(itemInvoicePrintable.getFtPaData().getCup())) {
                        iWriteTermic.writeText("CUP " + itemInvoicePrintable.getFtPaData().getCup(), NO_PARAMS);
                        dividerRequired = true;
                    }
                    if (dividerRequired)
                        iWriteTermic.writeDividerLine();
                    // Sale list columns: 12-character date, description, 12-character amount.
                    String r = "%-12s " + allignStart(26) + " %12s";
                    iWriteTermic.writeText(String.format(r, "DATA", "DESCRIZIONE", "IMPORTO"), NO_PARAMS);
                    // One database lookup per sale id; each sale prints its date, number and
                    // fiscal amount.
                    for (i = 0; i < idR.length(); i++) {
                        venban = dbHandler.getVenbanByIdVenban(idR.getInt(i));
                        if (v == 0) idStampati.put(venban.getId());
                        // The amount is the sale total minus its excluded-from-fiscal part, e.g.
                        // 50.00 with 8.00 excluded prints 42.00.
                        iWriteTermic.writeText(String.format(r, DateController.getInstance(mContext).toCurrentPatternData(venban.getData()), "Sc. num. " + venban.getNumero(), Utils.decimalFormat(venban.getTotale() - dbHandler.getTotaleEsclusoFiscale(venban))), NO_PARAMS);
                    }
                    // The VAT summary loop below reads every sale and all its rows again, for each
                    // copy.
                    iWriteTermic.writeDividerLine();
                    // taxable amount and VAT summed per VAT rate
                    HashMap<Integer, ItemResocontoIva> resocontoIva = new HashMap<>();
                    for (i = 0; i < idR.length(); i++) {
                        venban = dbHandler.getVenbanByIdVenban(idR.getInt(i));
                        // Same filter as stampaFattura (no RE rows, no excluded products) but
                        // without the zero-price check, so zero rows pass and add nothing.
                        for (VenbanRow vr : dbHandler.getVenbanRowsByVenbanId(venban.getId(), false).toValueList()) {
                            if (!vr.getTipo().equalsIgnoreCase("RE") && !dbHandler.getEscludiScontrinoByProductId(vr.getIdProdotto())) {
                                ItemResocontoIva rIva;
                                if (!resocontoIva.containsKey(vr.getIdIva())) {
                                    AliquotaIva aliquotaIva = dbHandler.getAliquotaIvaById(vr.getIdIva());
                                    if (aliquotaIva != null) {
                                        // Same reverse VAT formula as stampaFattura: total / (rate
                                        // + 100) × 100 rounded to 6 decimals, tax as the
                                        // remainder.
                                        double countImp = Precision.round((vr.getTotale() / (aliquotaIva.getAliquota() + 100) * 100), 6, BigDecimal.ROUND_HALF_UP);
                                        double countIva = Precision.round((vr.getTotale() - countImp), 6, BigDecimal.ROUND_HALF_UP);
                                        rIva = new ItemResocontoIva(countImp, countIva, aliquotaIva.getDescrizione());
                                        resocontoIva.put(vr.getIdIva(), rIva);
                                    }
                                } else {
                                    rIva = resocontoIva.get(vr.getIdIva());
                                    AliquotaIva aliquotaIva = dbHandler.getAliquotaIvaById(vr.getIdIva());
                                    if (aliquotaIva != null) {
                                        double countImp = Precision.round((vr.getTotale() / (aliquotaIva.getAliquota() + 100) * 100), 6, BigDecimal.ROUND_HALF_UP);
                                        double countIva = Precision.round((vr.getTotale() - countImp), 6, BigDecimal.ROUND_HALF_UP);
                                        if (rIva != null) {
                                            rIva.setImponibile(rIva.getImponibile() + countImp);
                                            rIva.setIva(rIva.getIva() + countIva);
                                            resocontoIva.put(vr.getIdIva(), rIva);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The row format is reused with a new layout: description, 10-character
                    // taxable part, 9-character tax.
                    r = allignStart(19) + "%10s%9s";
                    iWriteTermic.writeText(String.format(r, "DESCRIZIONE", "IMPONIBILE", "IVA"), NO_PARAMS);
                    iWriteTermic.writeDividerLine();
                    double impTotale = 0, ivaTotale = 0;
                    // HashMap order, as in stampaFattura; totals accumulate while rows print.
                    for (Map.Entry<Integer, ItemResocontoIva> rcI : resocontoIva.entrySet()) {
                        ItemResocontoIva itri = rcI.getValue();
                        impTotale += itri.getImponibile();
                        ivaTotale += itri.getIva();

                        // The VAT description is cut to countSub(19) to fit its column.
                        iWriteTermic.writeText(String.format(r, Utils.substring(itri.getDescrizioneIva(), countSub(19)), Utils.decimalFormat(itri.getImponibile()), Utils.decimalFormat(itri.getIva())), NO_PARAMS);
                    }

                    iWriteTermic.writeDividerLine();
                    // Split payment prints the same legal note and extra lines as stampaFattura,
                    // with the same arithmetic.
                    if (itemInvoicePrintable.isSplitPayment()) {
                        iWriteTermic.writeTextMultiline("IVA VERSATA DAL COMMITTENTE AI SENSI ART. 17-ter DPR 633~72", NO_PARAMS_CENTER);
                        iWriteTermic.newLine();
                    }
                    iWriteTermic.writeText(String.format(formatRow2(14), "TOTALE IMPONIBILE: ", Utils.decimalFormat(impTotale)), BOLD_PARAMS);
                    iWriteTermic.writeText(String.format(formatRow2(14), "TOTALE IVA: ", Utils.decimalFormat(ivaTotale)), BOLD_PARAMS);
                    iWriteTermic.writeText(String.format(formatRow2(14), "TOTALE FATTURA EURO: ", Utils.decimalFormat(impTotale + ivaTotale)), new WritePrinterParams(true, !itemInvoicePrintable.isSplitPayment()));
                    if (itemInvoicePrintable.isSplitPayment()) {
                        iWriteTermic.writeText(String.format(formatRow2(14), "STORNO IVA SPLIT PAYMENT: ", Utils.decimalFormat(ivaTotale)), BOLD_PARAMS);
                        iWriteTermic.writeText(String.format(formatRow2(14), "TOTAL A PAGARE: ", Utils.decimalFormat(impTotale)), new WritePrinterParams(true, true));
                    }
                    iWriteTermic.writeDividerLine();
                    if (itemInvoicePrintable.getPagamentoFTPA() != null) {
                        iWriteTermic.writeText(String.format(formatRow2(20), "PAGAMENTO: ", itemInvoicePrintable.getPagamentoFTPA().getDescrizione(20)), NO_PARAMS);
                        if (!StringUtils.isEmpty(itemInvoicePrintable.getPagamentoFTPA().getIban())) {
                            iWriteTermic.writeText("IBAN: ", NO_PARAMS);
                            iWriteTermic.writeTextMultiline(itemInvoicePrintable.getPagamentoFTPA().getIban(), NO_PARAMS);
                        }
                        iWriteTermic.writeDividerLine();
                    }
                    iWriteTermic.newLine();
                    iWriteTermic.writeTextMultiline("COPIA CARTACEA FATT. ELETTRONICA GENERATA IN FORMATO XML SECONDO DISP. D.L. 127 5/08/2015 E SUCCESSIVE MODIFICAZIONI", new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
                    iWriteTermic.writeDividerLine();
                    iWriteTermic.writeText("COPIA CARTACEA SENZA VALIDITA' FISCALE", new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
                    iWriteTermic.writeDividerLine();
                    iWriteTermic.newLine();
                    // Receipt footer rows from Intestazione, centred.
                    stampaPieScontrino();

                    iWriteTermic.writeDividerLine();

                    // v == 0 is part of the loop condition, so the sales' notes are fetched only
                    // during the first copy; noteStampa keeps them, and later copies print the
                    // same list.
                    for (i = 0; v == 0 && i < idR.length(); i++) {
                        // Receipt notes are appended to the printed notes on the first copy only.
                        noteStampa.addAll(dbHandler.getNoteScontrinoByVenbanId(idR.getInt(i)));
                    }

                    // The notes section appears only when the invoice or its sales supplied at
                    // least one note.
                    if (!noteStampa.isEmpty()) {
                        iWriteTermic.writeText("NOTE", NO_PARAMS_CENTER);

                        for (Nota note : noteStampa) {
                            iWriteTermic.writeTextMultiline(note.getLine(), NO_PARAMS);
                        }
                    }

                    // Recover code under the same condition as in stampaFattura: non-empty and
                    // ao.getFatturaTipo() equal to 3.
                    if (!StringUtils.isEmpty(itemInvoicePrintable.getGybRecoverCode()) && ao.getFatturaTipo() == 3) {
                        iWriteTermic.newLine(2);
                        iWriteTermic.writeText("CODICE RECUPERO FATT. GETYOURBILL", NO_PARAMS_CENTER);
                        iWriteTermic.writeText(itemInvoicePrintable.getGybRecoverCode(), NO_PARAMS_CENTER);
                        iWriteTermic.newLine(2);
                    }
                    iWriteTermic.newLine(4);
                    // Each copy ends with four blank lines and cutPaper(false), even when no
                    // customer was set and only the title was printed.
                    iWriteTermic.cutPaper(false);
                }
            }
            return getStatusBy(0);
        } catch (IOException io) {
            DebugLogger.getInstance().writeException(io);
            return getStatusBy(-3);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return getStatusBy(-2);
        } finally {
            if (iWriteTermic != null)
                iWriteTermic.disableConnection();
        }
    }

    /**
     * Prints a message from a waiter, with an optional image and optional room and table.
     * IOException gives -3, other exceptions -2, and the connection is released in finally.
     */
    public TermicReplyPacketData stampaMessaggio(String messageText, byte[] attachment, Cameriere sender, Sala sala, Tavolo tavolo) {
        try {
            if (!iWriteTermic.connection())
                return getStatusBy(-3);

            iWriteTermic.writeText("MESSAGGIO DAL CAMERIERE", DHEIGHT_CENTER_PARAMS);
            // The sender must not be null, because its name is read unconditionally.
            iWriteTermic.writeText(sender.getNominativo(), DHEIGHT_CENTER_PARAMS);
            iWriteTermic.newLine(2);
            iWriteTermic.writeDividerLine();

            iWriteTermic.writeText(messageText, new WritePrinterParams(true, true, WritePrinterParams.Alignment.CENTER));
            // The attachment bytes are passed as they are to stampaImage, between two separators.
            if (attachment != null) {
                iWriteTermic.writeDividerLine();
                iWriteTermic.newLine();
                iWriteTermic.stampaImage(attachment);
                iWriteTermic.newLine();
            }
            // The location block is printed when either room or table is given; the missing one
            // writes an empty row.
            if (sala != null || tavolo != null) {
                iWriteTermic.writeDividerLine();
                iWriteTermic.newLine();
                iWriteTermic.writeText(sala != null ? "Sala : " + sala.getDescrizione() + " " : "", NO_PARAMS);
                iWriteTermic.writeText(tavolo != null ? "Tavolo : " + tavolo.getDescrizione() : "", NO_PARAMS);
                iWriteTermic.newLine();
            }
            iWriteTermic.writeDividerLine();
            iWriteTermic.newLine(2);
            iWriteTermic.writeText("Data e ora di stampa: " + DateController.getInstance(mContext).todayCurrentPatternNoSec(), NO_PARAMS);
            iWriteTermic.newLine(4);
            // cutPaper(false) ends the slip after the timestamp.
            iWriteTermic.cutPaper(false);

            return getStatusBy(0);
        } catch (IOException io) {
            DebugLogger.getInstance().writeException(io);
            return getStatusBy(-3);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return getStatusBy(-2);
        } finally {
            if (iWriteTermic != null)
                iWriteTermic.disableConnection();
        }
    }

    @Override
    public TermicReplyPacketData stampaRescontoTavolo(OperatoreAbstract operatoreAbstract, Tavolo tavolo, Sala sala, int conto) {
        // totale sums every listed row, discounts included; pezziTotali sums only the non-discount
        // rows.
        double totale = 0.00;
        double pezziTotali = 0.00;
        Date data = null;

        try {
            // Movements and covers are read for the given table, room and conto before any
            // connection is made.
            TreeNode<MovimentoRisto> movimentiByTavoloAndSala = dbHandler.getMovimentBy(tavolo.getId(), sala.getId(), conto);
            int coperti = dbHandler.getCopertiFromTavoloAndSala(tavolo.getId(), sala.getId(), conto);
            // With no movements the method returns -4 without connecting; the finally block still
            // calls disableConnection.
            if (!movimentiByTavoloAndSala.isEmpty()) {
                if (!iWriteTermic.connection()) {
                    return getStatusBy(-3);
                }
                // Movement dates are parsed with the international pattern and printed with the
                // current display pattern.
                SimpleDateFormat format = DateController.getInternationalPatternData();
                SimpleDateFormat formatCurrent = DateController.getInstance(mContext).getCurrentPatternData();
                iWriteTermic.writeText("RESCONTO TAVOLO", new WritePrinterParams(true, true, true, WritePrinterParams.Alignment.CENTER));
                // The " - C : n" suffix is added only when the table has more than one conto.
                iWriteTermic.writeText(tavolo.getDescrizione() + " - " + sala.getDescrizione() + (tavolo.getConti().size() > 1 ?
                        ("  - C : " + conto) : ""), new WritePrinterParams(true, true, true, WritePrinterParams.Alignment.CENTER));
                iWriteTermic.newLine();
                iWriteTermic.writeDividerLine();
                iWriteTermic.newLine();

                // A Cassiere is labelled as operator, any other OperatoreAbstract as waiter.
                iWriteTermic.writeText((operatoreAbstract instanceof Cassiere ? "Operatore" + ": " : "Cameriere: ") + operatoreAbstract.getNominativo(), NO_PARAMS);
                // The cover count is hidden only for take-away or home tables that have no linked
                // delivery order.
                if (!tavolo.isTipoAspDom() || tavolo.getIdOrdineWydelivery() != 0) {
                    iWriteTermic.writeText(configuration.getDescrizioneCoperto() + " num: " + coperti, NO_PARAMS);
                }

                iWriteTermic.writeDividerLine();
                // Columns: product in the allignStart(19) field, quantity in 9, amount in 8.
                String formatRow = allignStart(19) + " %9s %8s";
                iWriteTermic.writeText(String.format(formatRow, "PRODOTTO", "QTA", "EURO"), NO_PARAMS);
                iWriteTermic.writeDividerLine();
                // Movements are listed in the order the TreeNode returns them.
                for (MovimentoRisto mov : movimentiByTavoloAndSala.toValueList()) {
                    // P and ME rows open a bold date heading whenever their parsed date differs
                    // from the previous heading; data starts as null, so the first such row always
                    // opens one.
                    if (mov.getTipo().equalsIgnoreCase("P") || mov.getTipo().equalsIgnoreCase("ME")) {
                        if (data == null || !data.equals(format.parse(mov.getDataIns()))) {
                            data = format.parse(mov.getDataIns());
                            iWriteTermic.newLine();
                            iWriteTermic.writeText(formatCurrent.format(data), BOLD_PARAMS);
                        }
                    }
                    // C and O rows are left out of both the listing and the total.
                    if (!(mov.getTipo().equalsIgnoreCase("C") || mov.getTipo().equalsIgnoreCase("O"))) {
                        // SC rows print description and amount only and are not counted as pieces.
                        if (mov.getTipo().equalsIgnoreCase("SC")) {
                            iWriteTermic.writeText(String.format(allignStart(13), mov.getDescrizioneProdottoEcrNoClear(countSub(13))) + " " + String.format("%12s", Utils.decimalFormat(mov.getTotale())), NO_PARAMS);
                        } else {
                            pezziTotali += mov.getQty();
                            // Whole quantities print without decimals, e.g. 2.0 prints as 2;
                            // others use three decimals.
                            String text = String.format(allignStart(19), mov.getDescrizioneProdottoEcrNoClear(countSub(19))) + " " +
                                    String.format("%9s", (((mov.getQty() % 1) == 0) ? "" + (int) mov.getQty() : Utils.threeDecimalFormat(mov.getQty()))) + " " +
                                    String.format("%8s", Utils.decimalFormat(mov.getTotale()));
                            iWriteTermic.writeText(text, NO_PARAMS);
                        }
                        totale += mov.getTotale();
                    }
                }

                iWriteTermic.writeDividerLine();
                iWriteTermic.writeText("TOTALE " + String.format(allignEnd(7), Utils.decimalFormat(totale)), DHEIGHT_PARAMS);
                iWriteTermic.writeDividerLine();
                iWriteTermic.newLine();
                // The pieces line from writeNumPezzi, e.g. 3 pieces or "1 pezzo".
                iWriteTermic.writeText(writeNumPezzi(pezziTotali), NO_PARAMS);
                iWriteTermic.writeText(DateController.getInstance(this.mContext).todayCurrentPatternNoSec(), NO_PARAMS);
                iWriteTermic.writeDividerLine();
                iWriteTermic.newLine(5);
                // Unlike the document cuts that pass false, this summary ends with cutPaper(true).
                iWriteTermic.cutPaper(true);

                return getStatusBy(0);
            }
            return getStatusBy(-4);
        } catch (IOException io) {
            DebugLogger.getInstance().writeException(io);
            return getStatusBy(-3);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return getStatusBy(-2);
        } finally {
            if (iWriteTermic != null)
                iWriteTermic.disableConnection();
        }
    }

    /**
     * Stampa messaggio sposta tavolo
     *
     * @param operatore operatore che esegue lo spostamento
     * @param tavoloSax tavolo di origine
     * @param tavoloDax tavolo di destinazione
     * @return esito della stampa
     */
    public TermicReplyPacketData stampaSpostaTavolo(OperatoreAbstract operatore, Tavolo tavoloSax, Tavolo tavoloDax) {
        // The body lists source and destination tables between the configured header and footer;
        // connection failure returns -3, IOException -3, other exceptions -2.
        try {
            if (!this.iWriteTermic.connection())
                return getStatusBy(-3);
            // Top spacing and both logos come from the StpComanda, so this needs an object built
            // with one.
            this.iWriteTermic.newLine(stpComanda.getSpaceStart());
            // Logos are skipped when the writer is a KozenPrinter; the check is on the writer's
            // class, not on isKozen, so a USB writer flagged isKozen still prints them.
            if (!(this.iWriteTermic instanceof KozenPrinter)) {
                iWriteTermic.setAllignament(WritePrinterParams.Alignment.CENTER);
                iWriteTermic.printIcon(stpComanda.getKeyLogoIntestazione());
                iWriteTermic.setAllignament(WritePrinterParams.Alignment.START);
            }
            this.iWriteTermic.writeText("Sposta tavolo", new WritePrinterParams(true, true, true, WritePrinterParams.Alignment.CENTER));
            this.iWriteTermic.writeText(stpComanda.getDescrizione(), new WritePrinterParams(true, true, true, WritePrinterParams.Alignment.CENTER));
            this.iWriteTermic.newLine();
            this.iWriteTermic.writeDividerLine();
            this.iWriteTermic.writeText("Sorgente : " + tavoloSax.getDescrizione());
            this.iWriteTermic.writeText("Destinazione : " + tavoloDax.getDescrizione());
            this.iWriteTermic.writeDividerLine();
            // Operator and timestamp rows each depend on their own StpComanda flag and use its
            // text styles.
            if (stpComanda.getOperatorActive()) { //stampa operatore
                this.iWriteTermic.newLine();
                this.iWriteTermic.writeText((operatore instanceof Cassiere ? "Operatore: " : "Cameriere: ") + operatore.getNominativo(), stpComanda.getParamsOperatore());
            }
            if (stpComanda.getDataPezziActive()) {
                this.iWriteTermic.newLine();
                this.iWriteTermic.writeText(DateController.getInstance(mContext).todayCurrentPatternNoSec(), stpComanda.getParamsData());
            }
            if (!(this.iWriteTermic instanceof KozenPrinter)) {
                this.iWriteTermic.newLine(1);
                iWriteTermic.setAllignament(WritePrinterParams.Alignment.CENTER);
                iWriteTermic.printIcon(stpComanda.getKeyLogoPiePagina());
                iWriteTermic.setAllignament(WritePrinterParams.Alignment.START);
                this.iWriteTermic.newLine(3);
            }
            // Bottom spacing is the configured value plus three lines, with the configured beep on
            // the cut.
            this.iWriteTermic.newLine(stpComanda.getSpaceEnd() + 3);
            this.iWriteTermic.cutPaper(stpComanda.getBeep());
            return getStatusBy(0);
        } catch (IOException e) {
            DebugLogger.getInstance().writeException(e);
            return getStatusBy(-3);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return getStatusBy(-2);
        } finally {
            if (this.iWriteTermic != null)
                this.iWriteTermic.disableConnection();
        }
    }



    /**
     * Splits the top-level movements of righeVen into rows this StpComanda prints (tmpRiga, and
     * catListPrint when grouping by category) and rows it only summarises (tmpRigaRep or
     * catRiepList), adding totals and quantities to tot and qty. Either list argument may be null
     * to skip that output. Returns true when no plain P or PR row was accepted, even if menu rows
     * were.
     */
    private boolean createRowToPrint(TreeNode<MovimentoRisto> righeVen, TreeNode<MovimentoRisto> tmpRiga, TreeNode<MovimentoRisto> tmpRigaRep,
                                     ArrayList<CategoriaPrint> catListPrint, ArrayList<CategoriaPrint> catRiepList,
                                     boolean hasTurno,
                                     AtomicDouble tot, AtomicDouble qty) {
        // Only P and PR rows clear this flag; ME rows never do.
        boolean isEmpty = true;
        // Any report type above zero enables the summary branches below.
        boolean reportNumP = this.stpComanda.getReportType() > 0;
        // Records menu movement ids whose root total has been added, so a menu split across turns
        // counts its own price once.
        LongSparseArray<Boolean> idMap = new LongSparseArray<>();
        // Only the direct children are walked here; deeper levels are handled inside the ME
        // branch.
        for (TreeNode<MovimentoRisto> riga : righeVen.getChildren()) {
            MovimentoRisto movR = riga.getValue();
            // Copied into a local variable because the lambdas below can only capture effectively
            // final values.
            int tMov = movR.getnTurno();
            if (movR.getTipo().equalsIgnoreCase("P") || movR.getTipo().equalsIgnoreCase("PR")) {
                // canPrintProduct decides per station, so the same movement can be printed by one
                // StpComanda and only summarised by another.
                if (dbHandler.canPrintProduct(movR.getIdProdotto(), stpComanda.getId())) {
                    tmpRiga.addChild(riga);
                    // The total includes the row and its direct children through getTotaleByMov,
                    // e.g. 8.00 with variants of 1.00 and 0.50 adds 9.50.
                    tot.addAndGet(getTotaleByMov(riga));
                    qty.addAndGet(movR.getQty());
                    // Category grouping works on a copy node holding the row and its children's
                    // values, so the node already in tmpRiga is left as it is.
                    if (stpComanda.isRaggruppatiCat() && catListPrint != null) {
                        Categoria cat = dbHandler.getCategoriaByMov(movR);
                        if (cat != null) {
                            TreeNode<MovimentoRisto> tmp = new TreeNode<>(movR, null);
                            for (TreeNode<MovimentoRisto> mRiga : riga.getChildren()) {
                                tmp.addChild(mRiga.getValue());
                            }
                            // Entries are keyed by category id and turn together, so the same
                            // category in two turns yields two entries.
                            int catPosition = Utils.findItem(catListPrint, categoriaPrint -> categoriaPrint.getId() == cat.getId() && categoriaPrint.getTurno() == tMov);
                            if (catPosition >= 0)
                                catListPrint.get(catPosition).increaseQty(tmp);
                            else
                                catListPrint.add(new CategoriaPrint(cat, tmp));
                        }
                    }
                    // Reached only for a printable P or PR row.
                    isEmpty = false;
                } else if (reportNumP && dbHandler.canPrintRiepilogoProduct(movR.getIdProdotto(), stpComanda.getId())) {
                    // In category-summary mode only the quantity per category and turn is kept;
                    // otherwise the whole row goes to the summary tree.
                    if (catRiepList != null && stpComanda.isCategoriaRiep()) {
                        Categoria cat = dbHandler.getCategoriaByMov(movR);
                        if (cat != null) {
                            int catPosition = Utils.findItem(catRiepList, categoriaPrint -> categoriaPrint.getId() == cat.getId() && categoriaPrint.getTurno() == tMov);
                            if (catPosition >= 0)
                                catRiepList.get(catPosition).increaseQty(movR.getQty());
                            else
                                catRiepList.add(new CategoriaPrint(cat, movR.getnTurno(), movR.getQty()));
                        }
                    } else if (tmpRigaRep != null)
                        tmpRigaRep.addChild(riga);
                }
            } else if (movR.getTipo().equalsIgnoreCase("ME")) {
                // Two separate copies of the menu movement: one collects printable courses, the
                // other summary-only courses.
                TreeNode<MovimentoRisto> tmp = new TreeNode<>(new MovimentoRisto(movR), null);
                TreeNode<MovimentoRisto> tmpRep = new TreeNode<>(new MovimentoRisto(movR), null);
                // The menu's product decides below how quantities are counted; a null product
                // counts like a FRAZIONE menu for the root and like other menus for the courses.
                Prodotto menu = dbHandler.getProduct(new GetById(movR.getIdProdotto()));
                // Each child is a course or a modifier of the menu; the children of a course are
                // carried along inside its node.
                for (TreeNode<MovimentoRisto> mRiga : riga.getChildren()) {
                    // Modifiers always go with the printable part; other children need
                    // canPrintProduct for this station.
                    if (mRiga.getValue().isModifierType() || dbHandler.canPrintProduct(mRiga.getValue().getIdProdotto(), stpComanda.getId())) {
                        // With turns on, a change of turn closes the current menu node and starts
                        // another with a copy of the menu row set to the new turn.
                        if (hasTurno) {
                            if (mRiga.getValue().getnTurno() != tmp.getValue().getnTurno()) {
                                // A node is kept only if it holds at least one non-modifier child,
                                // so modifiers alone never print; its children are sorted by type
                                // first.
                                if (!tmp.getChildren().isEmpty() && Utils.findItem(tmp.getChildren(), m -> !m.getValue().isModifierType()) >= 0) {
                                    Collections.sort(tmp.getChildren(), new RigaVenditaAbstract.TipoTreeComparator());
                                    tmpRiga.addChild(tmp);
                                }
                                MovimentoRisto turno = new MovimentoRisto(movR);
                                turno.setnTurno(mRiga.getValue().getnTurno());
                                tmp = new TreeNode<>(turno, null);
                            }
                        }
                        // In category mode each course gets its own copy of the menu row set to
                        // the course's turn, with the course and its children copied beneath.
                        if (stpComanda.isRaggruppatiCat() && catListPrint != null) {
                            Categoria cat = dbHandler.getCategoriaByMov(mRiga.getValue());
                            int turno = mRiga.getValue().getnTurno();
                            if (cat != null) {
                                TreeNode<MovimentoRisto> t = new TreeNode<>(new MovimentoRisto(movR), null);
                                t.getValue().setnTurno(turno);
                                TreeNode<MovimentoRisto> tmpMe = new TreeNode<>(new MovimentoRisto(mRiga.getValue()), null);
                                for (TreeNode<MovimentoRisto> sub : mRiga.getChildren())
                                    tmpMe.addChild(new MovimentoRisto(sub.getValue()));
                                t.addChild(tmpMe);
                                int catPosition = Utils.findItem(catListPrint, categoriaPrint -> categoriaPrint.getId() == cat.getId() && categoriaPrint.getTurno() == turno);
                                if (catPosition >= 0)
                                    catListPrint.get(catPosition).increaseQty(t);
                                else
                                    catListPrint.add(new CategoriaPrint(cat, t));
                            }
                        }
                        //totale e quantità alla root del menu
                        if (!idMap.get(tmp.getValue().getId(), false)) {
                            // The root total and, for FRAZIONE menus, the menu quantity are added
                            // only the first time this movement id is seen in this call.
                            idMap.put(tmp.getValue().getId(), true);
                            tot.addAndGet(tmp.getValue().getTotale());
                            // e.g. a menu of quantity 1 with three printable courses of quantity
                            // 1: FRAZIONE adds 1 here; other types add nothing here and 3 below.
                            if (menu == null || MenuType.values()[menu.getTipoMenu()].equals(MenuType.FRAZIONE))
                                qty.addAndGet(movR.getQty());
                        }
                        // Each printable course adds its own total plus its direct children's
                        // totals.
                        tot.addAndGet(getTotaleByMov(mRiga));
                        if (menu == null || !MenuType.values()[menu.getTipoMenu()].equals(MenuType.FRAZIONE))
                            qty.addAndGet(mRiga.getValue().getQty());
                        // The original child node is attached, so its modifiers and sub-items stay
                        // in place.
                        tmp.addChild(mRiga);
                    } else if (tmpRigaRep != null && reportNumP && dbHandler.canPrintRiepilogoProduct(mRiga.getValue().getIdProdotto(), stpComanda.getId())) {
                        // The summary node splits on turn changes whatever hasTurno says.
                        if (mRiga.getValue().getnTurno() != tmpRep.getValue().getnTurno()) {
                            if (!tmpRep.getChildren().isEmpty() && Utils.findItem(tmpRep.getChildren(), m -> !m.getValue().isModifierType()) >= 0) {
                                Collections.sort(tmpRep.getChildren(), new RigaVenditaAbstract.TipoTreeComparator());
                                tmpRigaRep.addChild(tmpRep);
                            }
                            MovimentoRisto turno = new MovimentoRisto(movR);
                            turno.setnTurno(mRiga.getValue().getnTurno());
                            tmpRep = new TreeNode<>(turno, null);
                        }
                        tmpRep.addChild(mRiga);
                        // Category summary counts use the menu row's category and the menu
                        // quantity, not the course's own.
                        if (catRiepList != null && stpComanda.isCategoriaRiep() && mRiga.getValue().getIdProdotto() > 0) {
                            Categoria cat = dbHandler.getCategoriaByMov(movR);
                            if (cat != null) {
                                int catPosition = Utils.findItem(catRiepList, categoriaPrint -> categoriaPrint.getId() == cat.getId() && categoriaPrint.getTurno() == tMov);
                                if (catPosition >= 0)
                                    catRiepList.get(catPosition).increaseQty(movR.getQty());
                                else
                                    catRiepList.add(new CategoriaPrint(cat, movR.getnTurno(), movR.getQty()));
                            }
                        }
                    }
                }
                // The last summary node is flushed after the loop under the same non-modifier
                // rule.
                if (tmpRigaRep != null) {
                    if (!tmpRep.getChildren().isEmpty() && Utils.findItem(tmpRep.getChildren(), m -> !m.getValue().isModifierType()) >= 0) {
                        Collections.sort(tmpRep.getChildren(), new RigaVenditaAbstract.TipoTreeComparator());
                        tmpRigaRep.addChild(tmpRep);
                    }
                }
                //Aggiungo la riga
                if (!tmp.getChildren().isEmpty() && Utils.findItem(tmp.getChildren(), m -> !m.getValue().isModifierType()) >= 0) {
                    // The last printable menu node is flushed the same way, after sorting its
                    // children by type.
                    Collections.sort(tmp.getChildren(), new RigaVenditaAbstract.TipoTreeComparator());
                    tmpRiga.addChild(tmp);
                }
            }
        }
        // Category entries are ordered by category and turn; when grouping is on the sort runs
        // once here and again just below.
        if (catListPrint != null && !catListPrint.isEmpty() && stpComanda.isRaggruppatiCat())
            Collections.sort(catListPrint, new CategoriaPrint.CatTurnCompar());
        // Rows are sorted by turn, so the print loops see every turn's rows together and header
        // changes follow turn order.
        Collections.sort(tmpRiga.getChildren(), new RigaVenditaAbstract.TurnoTreeComparator());
        if (tmpRigaRep != null)
            Collections.sort(tmpRigaRep.getChildren(), new RigaVenditaAbstract.TurnoTreeComparator());
        if (catListPrint != null)
            Collections.sort(catListPrint, new CategoriaPrint.CatTurnCompar());
        return isEmpty;
    }

    /**
     * Adds the row's total to those of its direct children only; grandchildren are not counted.
     */
    private double getTotaleByMov(TreeNode<? extends RigaVenditaAbstract> mRiga) {
        double res = mRiga.getValue().getTotale();
        for (TreeNode<? extends RigaVenditaAbstract> m : mRiga.getChildren())
            res += m.getValue().getTotale();
        return res;
    }

    /**
     * Quantity, one space, then the description cut to numChar minus the quantity length and 1, or
     * 5 when isLarge, leaving room for a turn suffix; e.g. quantity "12" on 42 characters leaves
     * 39, or 35 when isLarge.
     */
    private String printMovimentoCategoria(CategoriaPrint movR, boolean isLarge) {
        String qty = movR.getQtyPrint();
        return String.format("%-" + qty.length() + "s %s", qty, movR.getDescrizione(numChar - (qty.length() + (isLarge ? 5 : 1))));
    }

    /**
     * Three exclusive cases: a delivery order given by the caller; a take-away or home table with
     * no linked order; or, when the StpComanda enables it, the table and room block.
     */
    private void printInfoTavolo(Tavolo tavolo, Sala sala, int conto, OrdineWydelivery order) throws Exception {
        if (order != null) {
            iWriteTermic.writeText("ORDINE WYDELIVERY #" + order.getId(), stpComanda.getParamsAsporto());
            // The delivery date and time appear only when the order's tipoDelivery is 0.
            if (order.getTipoDelivery() == 0) {
                iWriteTermic.writeText("CONSEGNA " + order.getDataConsegna() + " " + order.getOraConsegna(), stpComanda.getParamsAsporto());
            }
        } else if (tavolo.isTipoAspDom() && tavolo.getIdOrdineWydelivery() == 0) {
            // Type "A" prints as take-away, any other type as home delivery, followed by the
            // table's number.
            iWriteTermic.writeText((tavolo.getType().equalsIgnoreCase("A") ? "ASPORTO" : "DOMICILIO") + " NUM #" + tavolo.getNumeroAsporto(), stpComanda.getParamsAsporto(WritePrinterParams.Alignment.CENTER));
            iWriteTermic.writeText("CLIENTE :", BOLD_PARAMS);
            iWriteTermic.writeText(tavolo.getDescrizione(), stpComanda.getParamsAsporto());
            if (!StringUtils.isEmpty(tavolo.getNote())) {
                iWriteTermic.writeText("NOTE :", BOLD_PARAMS);
                iWriteTermic.writeTextMultiline(tavolo.getNote(), stpComanda.getParamsAsporto());
            }
            iWriteTermic.writeText("DATA E ORA CONSEGNA :", BOLD_PARAMS);
            iWriteTermic.writeText(tavolo.getDataoraConsegnaFormattato(mContext), stpComanda.getParamsAsporto());
        } else if (stpComanda.getTavSalaActive()) {
            // Table 0 with room 0 is shown as "BANCO" followed by the conto description from
            // descConto.
            if (tavolo.getId() == 0 && sala.getId() == 0) {
                iWriteTermic.writeText("BANCO", stpComanda.getParamsSalaTav());
                iWriteTermic.writeText(descConto(tavolo, conto), stpComanda.getParamsSalaTav());
            } else {
                iWriteTermic.writeText("Tavolo: " + tavolo.getDescrizione(), stpComanda.getParamsSalaTav());
                iWriteTermic.writeText("Sala: " + sala.getDescrizione(), stpComanda.getParamsSalaTav());
                // The conto line appears only for a real table with more than one conto.
                if (tavolo.getId() != 0 && tavolo.numConti() > 1)
                    iWriteTermic.writeText("Conto: " + conto, stpComanda.getParamsSalaTav());
            }
        }
    }

    /**
     * Prints the final summary: per-category counts when isCategoriaRiep, otherwise the summary
     * tree. In the end-of-turn report mode, turns already marked true in ridTurni are skipped
     * because printRiepilogoTurno already printed them.
     */
    private void printRiepilogoFine(TreeNode<MovimentoRisto> tmpRiga, ArrayList<CategoriaPrint> prodRid, SparseBooleanArray ridTurni, boolean hasTurno) throws Exception {
        iWriteTermic.newLine();
        iWriteTermic.writeDividerLine();
        iWriteTermic.writeText("RIEPILOGO", new WritePrinterParams(true, true, WritePrinterParams.Alignment.CENTER));
        iWriteTermic.writeDividerLine();
        if (stpComanda.isCategoriaRiep()) {
            for (CategoriaPrint mRiga : prodRid) {
                // ridTurni.get defaults to false, so turns never recorded are always printed.
                if ((stpComanda.getReportType()==StpComanda.REPORT_RIEPILOGO_A_FINE_TURNO) && ridTurni.get(mRiga.getTurno(), false))
                    continue;
                // With turns on, every row ends with a 4-character turn tag, e.g. "  T2".
                String turno = hasTurno ? String.format("%4s", "T" + mRiga.getTurno()) : "";
                iWriteTermic.writeText(String.format(allignStart(4), printMovimentoCategoria(mRiga, hasTurno)) + turno, NO_PARAMS);
            }
        } else {
            for (TreeNode<MovimentoRisto> riga : tmpRiga.getChildren()) {
                MovimentoRisto movR = riga.getValue();
                if ((stpComanda.getReportType()==StpComanda.REPORT_RIEPILOGO_A_FINE_TURNO) && ridTurni.get(movR.getnTurno(), false))
                    continue;
                String turno = hasTurno ? String.format("%4s", "T" + movR.getnTurno()) : "";
                // Top rows always show their quantity, modifiers are indented 3 characters,
                // sub-items show their quantity only when it is not 1, and their children are
                // indented 6.
                iWriteTermic.writeText(String.format(allignStart(4), printMovimento(movR, true)) + turno, NO_PARAMS);
                for (TreeNode<MovimentoRisto> mRiga : riga.getChildren()) {
                    if (mRiga.getValue().isModifierType()) {
                        iWriteTermic.writeText(String.format("%3s %s", "", mRiga.getValue().getDescrizioneProdottoEcrNoClear()), NO_PARAMS);
                        continue;
                    }
                    iWriteTermic.writeText(String.format(allignStart(4), printMovimento(mRiga.getValue(), mRiga.getValue().getQty() != 1)) + turno, NO_PARAMS);
                    for (TreeNode<MovimentoRisto> sub : mRiga.getChildren()) {
                        iWriteTermic.writeText(String.format("%6s %s", "", sub.getValue().getDescrizioneProdottoEcrNoClear()), NO_PARAMS);
                    }
                }
            }
        }
    }


    /**
     * Prints a comanda for a table, room and conto (qtarda), one copy per configured copy.
     * Movements are read and grouped before connecting, so an empty comanda returns -4 without
     * touching the printer. IOException gives -3, other exceptions -2, and the connection is
     * released in finally.
     */
    public TermicReplyPacketData stampaComanda(OperatoreAbstract oa, Tavolo curTavolo, Sala curSala, int qtarda, OrdineWydelivery wydelivery, boolean allFatt, MovTypeConto mType, boolean all) {
        TermicReplyPacketData ret;
        try {
            // maxTurno is the count of turns used by the table; with more than one, or with more
            // than one Turno record, turn headers are printed.
            int maxTurno = dbHandler.countTurni(curTavolo.getId(), curSala.getId(), qtarda);
            ArrayList<Turno> turni = dbHandler.getTurniByTavoloAndSala(curTavolo.getId(), curSala.getId(), qtarda, false);
            final boolean splitted = turni != null && (turni.size() > 1);

            // Accumulators filled by createRowToPrint: total pieces and comanda total.
            AtomicDouble totPezzi = new AtomicDouble(0);
            AtomicDouble totaleComanda = new AtomicDouble(0);
            // The all and mType arguments only reach this database query.
            TreeNode<MovimentoRisto> movOrdinati = dbHandler.getMovimentiRistoByTavoloAndSalaToPrint(curTavolo.getId(), curSala.getId(), qtarda,all,mType);
            TreeNode<MovimentoRisto> movOrdinatiLst = new TreeNode<>();
            TreeNode<MovimentoRisto> movOrdinatiLstOrdinato = new TreeNode<>();
            ArrayList<CategoriaPrint> categorieRianepilogo = new ArrayList<>();
            ArrayList<CategoriaPrint> listaCategoriePrint = new ArrayList<>();
            SparseBooleanArray turniPrint = new SparseBooleanArray();
            // The summary tree and the category lists are filled alongside the printable rows.
            createRowToPrint(movOrdinati, movOrdinatiLst, movOrdinatiLstOrdinato, listaCategoriePrint, categorieRianepilogo, splitted, totaleComanda, totPezzi);
            int coperti = dbHandler.getCopertiFromTavoloAndSala(curTavolo.getId(), curSala.getId(), qtarda);
            // Merging equal rows runs on the category lists or on the row tree, whichever this
            // StpComanda prints.
            if (stpComanda.getRaggruppaMovimenti()) {
                if (stpComanda.isRaggruppatiCat()) {
                    WycashController.raggruppaMovimentiVariantiETurnoPerCat(listaCategoriePrint);
                } else {
                    movOrdinatiLst = WycashController.raggruppaMovimentiVariantiETurno(movOrdinatiLst);
                }
            }
            // The summary tree is merged only when a report type is set.
            if(stpComanda.getRaggruppaMovimenti() && stpComanda.getReportType()>0){
                movOrdinatiLstOrdinato=WycashController.raggruppaMovimentiVariantiETurno(movOrdinatiLstOrdinato);
            }

            // nothing to print
            if (movOrdinatiLst.isEmpty()) {
                return getStatusBy(-4);
            }
            // The connection opens only once there is something to print.
            if (!iWriteTermic.connection()) {
                return getStatusBy(-3);
            }

            // The next comanda number is read from preferences; the same number is used on every
            // copy.
            int currentNumerazioneComande = ((int) Utils.LoadPreferences("NUMERAZIONE_COMANDE_INCREMENTALE", mContext, "int", 0)) + 1;
            for (int x = 1; x <= stpComanda.getCopie(); x++) {
                iWriteTermic.newLine(stpComanda.getSpaceStart());
                iWriteTermic.setAllignament(WritePrinterParams.Alignment.CENTER);
                iWriteTermic.printIcon(stpComanda.getKeyLogoIntestazione());
                iWriteTermic.setAllignament(WritePrinterParams.Alignment.START);
                // A reprint (allFatt) adds "RISTAMPA" and never shows the number; otherwise the
                // number appears when incremental numbering is on.
                iWriteTermic.writeText((allFatt ? "RISTAMPA " : "") + "COMANDA " + ((!allFatt&&configuration.isNumerazioneComandaIncrementale()) ? "#" + currentNumerazioneComande : ""), new WritePrinterParams(true, true, true, WritePrinterParams.Alignment.CENTER));
                iWriteTermic.writeText(stpComanda.getDescrizione(), new WritePrinterParams(true, true, true, WritePrinterParams.Alignment.CENTER));
                iWriteTermic.newLine();
                iWriteTermic.writeDividerLine();
                // Table, take-away or delivery information as chosen by printInfoTavolo.
                printInfoTavolo(curTavolo, curSala, qtarda, wydelivery);
                if (stpComanda.getOperatorActive()) {
                    iWriteTermic.writeText((oa instanceof Cassiere ? "Operatore: " : "Cameriere: ") + oa.getNominativo(), stpComanda.getParamsOperatore());
                }
                // Covers are shown unless the table is take-away or home without a delivery order,
                // and only when the StpComanda enables them.
                if (((!curTavolo.isTipoAspDom() || curTavolo.getIdOrdineWydelivery() != 0)) && stpComanda.getCopertoActive()) {
                    iWriteTermic.writeText(configuration.getDescrizioneCoperto() + " num: " + coperti, stpComanda.getParamsCoperto());
                }
                iWriteTermic.writeDividerLine();
                // curTurno starts at -1 so that the first row always differs and opens a turn
                // header in multi-turn mode.
                AtomicInteger curTurno = new AtomicInteger(-1);
                // The body comes either from the row tree or from the category list, following the
                // category grouping setting.
                if (!stpComanda.isRaggruppatiCat()) {
                    printRowsComandaNormal(movOrdinatiLst, movOrdinatiLstOrdinato, categorieRianepilogo, turniPrint, splitted, maxTurno, curTurno);
                } else {
                    printRowsComandaCat(listaCategoriePrint, movOrdinatiLstOrdinato, categorieRianepilogo, turniPrint, splitted, maxTurno, curTurno);
                }
                // Summaries are printed only when summary rows or summary categories exist.
                if (!movOrdinatiLstOrdinato.isEmpty() || !categorieRianepilogo.isEmpty()) {
                    // In end-of-turn mode the last turn's summary is printed here, since the row
                    // loop only prints it where a turn ends before another.
                    if (stpComanda.getReportType() == StpComanda.REPORT_RIEPILOGO_A_FINE_TURNO) {
                        //STAMPA QUANTITA FINO ALL'ULTIMA
                        printRiepilogoTurno(movOrdinatiLstOrdinato, categorieRianepilogo, turniPrint, curTurno);
                    }
                    // turniPrint holds a key for each turn header printed or summarised; it is
                    // created once before the copy loop, so keys from earlier copies remain.
                    if(stpComanda.getReportType()>0||turniPrint.size()!=maxTurno) {
                        printRiepilogoFine(movOrdinatiLstOrdinato, categorieRianepilogo, turniPrint, maxTurno > 1);
                    }
                }
                iWriteTermic.writeDividerLine();
                // The total line is printed only when the StpComanda prints prices.
                if(stpComanda.getStampaPrezzi()) {
                    String totale="TOTALE " + String.format(allignEnd(7), Utils.decimalFormat(totaleComanda.get()));
                    iWriteTermic.writeText(totale, DHEIGHT_PARAMS);
                    iWriteTermic.writeDividerLine();
                }
                iWriteTermic.newLine();
                if (stpComanda.getDataPezziActive()) {
                    if (stpComanda.getNumPezzi()) {
                        iWriteTermic.writeText(writeNumPezzi(totPezzi.get()), stpComanda.getParamsData());
                    }
                    iWriteTermic.newLine();
                    iWriteTermic.writeText(DateController.getInstance(mContext).todayCurrentPatternNoSec(), stpComanda.getParamsData());
                }
                // A ticket number is printed for counter sales only: table 0, not take-away or
                // home, no delivery order, tickets not disabled on the table. Mode 1 uses the
                // shared counter, other modes a counter keyed by the station description.
                if (configuration.getStampaTicketComande() > 0 && curTavolo.getId() == 0 && !curTavolo.isTipoAspDom() && wydelivery == null&&!curTavolo.isTicketAccontoDisabled()) {
                    iWriteTermic.newLine();
                    iWriteTermic.writeText("TICKET NUMERO", DHEIGHT_CENTER_PARAMS);
                    iWriteTermic.writeText(String.valueOf(ComandeController.GetTicket(mContext, configuration.getStampaTicketComande() == 1 ? "" : stpComanda.getDescrizione())), DHEIGHT_CENTER_PARAMS);
                }
                // KozenPrinter writers skip the footer logo and its spacing.
                if (!(iWriteTermic instanceof KozenPrinter)) {
                    iWriteTermic.newLine(1);
                    iWriteTermic.setAllignament(WritePrinterParams.Alignment.CENTER);
                    iWriteTermic.printIcon(stpComanda.getKeyLogoPiePagina());
                    iWriteTermic.setAllignament(WritePrinterParams.Alignment.START);
                    iWriteTermic.newLine(3);
                }
                iWriteTermic.newLine(stpComanda.getSpaceEnd() + 2);
                iWriteTermic.cutPaper(stpComanda.getBeep());
            }
            // The number is saved only after all copies printed without an exception and only for
            // a non-reprint, so a failed or reprinted comanda does not use up a number.
            if (!allFatt) {
                Utils.SavePreference("NUMERAZIONE_COMANDE_INCREMENTALE", currentNumerazioneComande, mContext);
            }
            ret = getStatusBy(0);
        } catch (IOException e) {
            DebugLogger.getInstance().writeException(e);
            ret = getStatusBy(-3);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            ret = getStatusBy(-2);
        } finally {
            if (iWriteTermic != null)
                iWriteTermic.disableConnection();
        }
        return ret;
    }

    /**
     * Prints category-grouped rows: a turn header on each turn change in multi-turn mode, the
     * category name, then its movements. At the end of a turn's last category, in end-of-turn
     * report mode, the turn summary is printed.
     */
    private void printRowsComandaCat(ArrayList<CategoriaPrint> listaCategoriePrint, TreeNode<MovimentoRisto> movOrdinatiLstOrdinato, ArrayList<CategoriaPrint> categorieRianepilogo, SparseBooleanArray turniPrint, boolean splitted, int maxTurno, AtomicInteger curTurno) throws Exception {
        AtomicLong prevRif = new AtomicLong(-1);
        AtomicLong tmpRifine = new AtomicLong(-1);
        for (CategoriaPrint cat : listaCategoriePrint) {
            // prevRif is reset per category, so an MR row's parent menu line is printed again in
            // each category where it appears.
            prevRif.set(-1);
            if (curTurno.get() != cat.getTurno() && (maxTurno > 1 || splitted)) {
                iWriteTermic.newLine();
                // Turn 0 uses the configured immediate-serve description instead of a turn number.
                if(cat.getTurno() == 0) {
                    iWriteTermic.writeText(" ** " + configuration.getDescUscitaImmediata() + " ** ", stpComanda.getParamsTurno());
                }else{
                    iWriteTermic.writeText(" ** TURNO " + cat.getTurno() + " ** ", stpComanda.getParamsTurno());
                }
                iWriteTermic.newLine();
                // The key is recorded as false: header printed, summary not yet printed.
                turniPrint.put(cat.getTurno(), false);
            }
            iWriteTermic.writeText(cat.getDescrizione(), BOLD_DHEIGHT_PARAMS);
            ArrayList<TreeNode<MovimentoRisto>> movimentiCat=cat.getListMovAss().getChildren();
            for (int y = 0; y < movimentiCat.size(); y++) {
                printRowComanda(prevRif, movimentiCat.get(y));
                // Blank lines go only between rows, never after the last one of a category.
                if (stpComanda.getRigaVuota() && y + 1 < movimentiCat.size()) {
                    iWriteTermic.newLine();
                }
            }
            curTurno.set(cat.getTurno());
            tmpRifine.set(-1);
            // Summary conditions: several turns, a turn other than 0, this category being the last
            // one or followed by one of another turn, end-of-turn report mode, and summary data
            // present.
            if(maxTurno!=1 && curTurno.get()!=0 && (listaCategoriePrint.indexOf(cat)==listaCategoriePrint.size()-1||(listaCategoriePrint.size()>listaCategoriePrint.indexOf(cat)+1&&curTurno.get()!=listaCategoriePrint.get(listaCategoriePrint.indexOf(cat)+1).getTurno()))&&stpComanda.getReportType()==StpComanda.REPORT_RIEPILOGO_A_FINE_TURNO&&(!movOrdinatiLstOrdinato.isEmpty()||!categorieRianepilogo.isEmpty())) {
                printRiepilogoTurno(movOrdinatiLstOrdinato, categorieRianepilogo, turniPrint, curTurno);
            }else if(listaCategoriePrint.indexOf(cat)!=listaCategoriePrint.size()-1) {
                iWriteTermic.newLine();
            }
        }
    }

    /**
     * Prints the row tree with turn headers and optional per-turn summaries. Callers that pass
     * maxTurno 1 and splitted false never reach the header branch, which is why
     * stampaAnnulloComanda can pass a null turniPrint.
     */
    private void printRowsComandaNormal(TreeNode<MovimentoRisto> movOrdinatiLst, TreeNode<MovimentoRisto> movOrdinatiLstOrdinato, ArrayList<CategoriaPrint> categorieRianepilogo, SparseBooleanArray turniPrint, boolean splitted, int maxTurno, AtomicInteger curTurno) throws Exception {
        AtomicLong prevRif = new AtomicLong(-1);
        // lst is the number of rows, compared below with each row's position.
        int lst = movOrdinatiLst.getChildren().size();
        for (TreeNode<MovimentoRisto> curMov : movOrdinatiLst.getChildren()) {
            MovimentoRisto mv = curMov.getValue();
            // A header is printed on each turn change when there are several turns or several
            // Turno records.
            if (curTurno.get() != mv.getnTurno() && (maxTurno > 1 || splitted)) {
                iWriteTermic.newLine();
                if(mv.getnTurno()==0) {
                    iWriteTermic.writeText(" ** " + configuration.getDescUscitaImmediata() + " ** ", stpComanda.getParamsTurno());
                }else{
                    iWriteTermic.writeText(" ** TURNO " + mv.getnTurno() + " ** ", stpComanda.getParamsTurno());
                }
                iWriteTermic.newLine();
                turniPrint.put(mv.getnTurno(), false);
            }
            // Each row prints with its modifiers and sub-items through printRowComanda.
            printRowComanda(prevRif, curMov);
            curTurno.set(mv.getnTurno());
            // Per-turn summaries need several turns, a turn other than 0, end-of-turn report mode
            // and summary data.
            if(maxTurno!=1 && curTurno.get()!=0 &&stpComanda.getReportType()==StpComanda.REPORT_RIEPILOGO_A_FINE_TURNO&&(!movOrdinatiLstOrdinato.isEmpty()||!categorieRianepilogo.isEmpty())) {
                int postion = movOrdinatiLst.getChildren().indexOf(curMov);
                // summary only where the next movement starts a different turn
                if (postion == lst || (lst > (postion + 1) && curTurno.get() != movOrdinatiLst.getChildren().get(postion + 1).getValue().getnTurno())) {
                    printRiepilogoTurno(movOrdinatiLstOrdinato, categorieRianepilogo, turniPrint, curTurno);
                }
            }else if(stpComanda.getRigaVuota()){
                iWriteTermic.newLine();
            }

        }
    }

    /**
     * Prints one movement and its children. An MR row first prints its parent menu line when its
     * reference differs from the last one printed; an ME row records its own reference so its
     * courses do not print it again.
     */
    private void printRowComanda(AtomicLong prevRif, TreeNode<MovimentoRisto> curMov) throws Exception{
        MovimentoRisto mv = curMov.getValue();
        // Modifier indentation: 6 characters under MR and ME rows, 3 under any other row.
        int allinemento = 6;
        if (mv.getTipo().equalsIgnoreCase("MR")) {
            // prevRif persists across rows, so consecutive MR rows of the same menu print the menu
            // line once.
            if (prevRif.get() != mv.getRiferimento()) {
                prevRif.set(mv.getRiferimento());
                if (curMov.getParent() != null && curMov.getParent().getValue() != null) {
                    printPietanzaCustomPrinter(true, stpComanda.getParamsPietanze(), (RigaVenditaAbstract) curMov.getParent().getValue(), stpComanda.getStampaPrezzi(), false);
                }
            }
        } else if (mv.getTipo().equalsIgnoreCase("ME")) {
            prevRif.set(mv.getRiferimento());
        } else {
            allinemento = 3;
        }
        //Scrivo il movimento entrato
        printPietanzaCustomPrinter(true, stpComanda.getParamsPietanze(), mv, stpComanda.getStampaPrezzi(), false);
        for (TreeNode<MovimentoRisto> varianti : curMov.getChildren()) {
            if (varianti.getValue().isModifierType()) {
                // With width 6, "%6s %s" yields seven leading spaces and then the modifier text.
                String descrizioneComposizione = String.format("%" + allinemento + "s %s", "", varianti.getValue().getDescrizioneProdottoEcrNoClear());
                // A price is appended only when prices are printed and the modifier's total is
                // non-zero.
                if (stpComanda.getStampaPrezzi() && varianti.getValue().getTotale() != 0) {
                    // A positive alignment setting cuts the text to 14 characters (large text) or
                    // 33 and appends the price right away; otherwise the text is padded to that
                    // width so prices line up.
                    if(stpComanda.getVarComAlign()>0)
                        descrizioneComposizione = Utils.substring(descrizioneComposizione, stpComanda.getVarComTextSize() > 1 ? 14 : 33)
                            + " " + String.format("%8s", Utils.decimalFormat(varianti.getValue().getTotale()));
                    else
                        descrizioneComposizione = String.format("%-" + (stpComanda.getVarComTextSize() > 1 ? 14 : 33) + "s",Utils.substring(descrizioneComposizione, stpComanda.getVarComTextSize() > 1 ? 14 : 33))
                                + " " + String.format("%8s", Utils.decimalFormat(varianti.getValue().getTotale()));
                }
                iWriteTermic.writeText(descrizioneComposizione, stpComanda.getParamsVarCom());
            } else {
                // Non-modifier children show their quantity only when it is not 1; their own
                // children are indented 6.
                printPietanzaCustomPrinter(varianti.getValue().getQty() != 1, stpComanda.getParamsPietanze(), varianti.getValue(), stpComanda.getStampaPrezzi(), false);
                for (TreeNode<MovimentoRisto> composto : varianti.getChildren()) {
                    String descrizioneComposizione = String.format("%6s %s", "", composto.getValue().getDescrizioneProdottoEcrNoClear());
                    if (stpComanda.getStampaPrezzi() && composto.getValue().getTotale() != 0) {
                        if(stpComanda.getVarComAlign()>0)
                            descrizioneComposizione = Utils.substring(descrizioneComposizione, stpComanda.getVarComTextSize() > 1 ? 14 : 33)
                                + " " + String.format("%8s", Utils.decimalFormat(composto.getValue().getTotale()));
                        else
                            descrizioneComposizione = String.format("%-" + (stpComanda.getVarComTextSize() > 1 ? 14 : 33) + "s",Utils.substring(descrizioneComposizione, stpComanda.getVarComTextSize() > 1 ? 14 : 33))
                                + " " + String.format("%8s", Utils.decimalFormat(composto.getValue().getTotale()));
                    }
                    iWriteTermic.writeText(descrizioneComposizione, stpComanda.getParamsVarCom());
                }
            }
        }
    }

    /**
     * Prints the summary rows of the current turn only. In tree mode it also marks that turn true
     * in turniPrinted as soon as one row matches; in category mode nothing is marked.
     */
    private void printRiepilogoTurno(TreeNode<MovimentoRisto> riepilogo, ArrayList<CategoriaPrint> riepilogoCat, SparseBooleanArray turniPrinted, AtomicInteger currentTurno) throws Exception {
        iWriteTermic.newLine();
        if (stpComanda.isCategoriaRiep()) {
            for (CategoriaPrint cat : riepilogoCat) {
                if (currentTurno.get() == cat.getTurno()) {
                    // Category lines are indented 3 and sized by printMovimentoCategoria without
                    // the turn suffix.
                    iWriteTermic.writeText(String.format("%3s %s", "", printMovimentoCategoria(cat, false)), NO_PARAMS);
                }
            }
        } else {
            boolean feedMod;
            for (TreeNode<MovimentoRisto> righeRiepilogo : riepilogo.getChildren()) {
                MovimentoRisto rr = righeRiepilogo.getValue();
                if (currentTurno.get() == rr.getnTurno()) {
                    turniPrinted.put(currentTurno.get(), true);
                    iWriteTermic.writeText(String.format("%3s %s", "", printMovimento(rr, true)), NO_PARAMS);
                    for (TreeNode<MovimentoRisto> righeVariantiRiepilogo : righeRiepilogo.getChildren()) {
                        MovimentoRisto rv = righeVariantiRiepilogo.getValue();
                        if (rv.isModifierType()) {
                            // Summary modifiers print the full description from
                            // getDescrizioneProdotto, not the ECR variant used in the comanda
                            // body.
                            iWriteTermic.writeText(String.format("%3s %s", "", rv.getDescrizioneProdotto()), NO_PARAMS);
                        } else {
                            feedMod = rv.getQty() != 1;
                            iWriteTermic.writeText(String.format("%3s %s", "", printMovimento(rv, feedMod)), NO_PARAMS);
                            for (TreeNode<MovimentoRisto> mods : righeVariantiRiepilogo.getChildren()) {
                                iWriteTermic.writeText(String.format("%6s %s", "", mods.getValue().getDescrizioneProdotto()), NO_PARAMS);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Prints a cancellation slip for already printed movements of a table and conto, framed by a
     * "COMANDA ANNULLATA" heading at top and bottom. Empty results give -4 before connecting;
     * IOException -3, other exceptions -2.
     */
    public TermicReplyPacketData stampaAnnulloComanda(OperatoreAbstract operatore, Tavolo tavolo, Sala sala, int nConto, OrdineWydelivery ordineWydelivery) {
        try {
            TreeNode<MovimentoRisto> movimenti = new TreeNode<>(),
                    elementsRiep = new TreeNode<>();
            ArrayList<CategoriaPrint> listCategoriePrint = new ArrayList<>(), listCategorieRiepPrint = new ArrayList<>();
            // Only movements already printed are read, so the slip shows what the kitchen has
            // received.
            TreeNode<MovimentoRisto> callRow = dbHandler.getMovimentiRistoByTavoloAndSalaPrinted(tavolo.getId(), sala.getId(), nConto);

            AtomicDouble pezziCmd = new AtomicDouble(0f), pezziRiep = new AtomicDouble(0f);
            // Turns are ignored here; pezziCmd receives the total and pezziRiep the quantities,
            // which the pieces line prints.
            createRowToPrint(callRow, movimenti, elementsRiep, listCategoriePrint, listCategorieRiepPrint, false, pezziCmd, pezziRiep);

            // Covers are printed below only when there are any.
            int actualCoperti = dbHandler.getCopertiFromTavoloAndSala(tavolo.getId(), sala.getId(), nConto); //Ottengo il numero dei coperti del tavolo
            if (stpComanda.getRaggruppaMovimenti())
                movimenti = WycashController.raggruppaMovimentiVariantiETurno(movimenti);
            if (stpComanda.getRaggruppaMovimenti() && !elementsRiep.isEmpty() && stpComanda.getReportType() > 0)
                elementsRiep = WycashController.raggruppaMovimentiVariantiETurno(elementsRiep);
            if (movimenti.isEmpty())
                return getStatusBy(-4);
            if (!this.iWriteTermic.connection()) {
                return getStatusBy(-3);
            }

            iWriteTermic.setAllignament(WritePrinterParams.Alignment.CENTER);
            iWriteTermic.printIcon(stpComanda.getKeyLogoIntestazione());
            iWriteTermic.setAllignament(WritePrinterParams.Alignment.START);
            // The heading is centred on half the width with five flags set in WritePrinterParams.
            iWriteTermic.writeText(Utils.centerString("COMANDA ANNULLATA", numChar / 2), new WritePrinterParams(true, true, true, true, true, WritePrinterParams.Alignment.CENTER));
            iWriteTermic.newLine();
            iWriteTermic.writeDividerLine();
            printInfoTavolo(tavolo, sala, nConto, ordineWydelivery);
            if (stpComanda.getOperatorActive())
                iWriteTermic.writeText((operatore instanceof Cassiere ? "Operatore: " : "Cameriere: ") + operatore.getNominativo(), stpComanda.getParamsOperatore());
            if ((!tavolo.isTipoAspDom() || tavolo.getIdOrdineWydelivery() != 0) && actualCoperti > 0 && stpComanda.getCopertoActive())
                iWriteTermic.writeText(configuration.getDescrizioneCoperto() + " num: " + actualCoperti, stpComanda.getParamsCoperto());
            iWriteTermic.writeDividerLine();

            AtomicInteger currentTurno = new AtomicInteger(-1);
            // maxTurno 1 and splitted false mean no turn headers and no per-turn summaries, so a
            // null turn map is never read.
            if (!stpComanda.isRaggruppatiCat())
                printRowsComandaNormal(movimenti, elementsRiep, listCategorieRiepPrint, null, false, 1, currentTurno);
            else
                printRowsComandaCat(listCategoriePrint, elementsRiep, listCategorieRiepPrint, null, false, 1, currentTurno);
            if (!(elementsRiep.isEmpty() && listCategorieRiepPrint.isEmpty())) {
                // Only the plain summary report type prints the final summary on a cancellation.
                if (stpComanda.getReportType() == StpComanda.REPORT_RIEPILOGO) {
                    boolean multiTurno = false;
                    printRiepilogoFine(elementsRiep, listCategorieRiepPrint, new SparseBooleanArray(), multiTurno);
                }
            }

            iWriteTermic.writeDividerLine();
            iWriteTermic.newLine();
            if (stpComanda.getDataPezziActive()) {
                if (stpComanda.getNumPezzi())
                    iWriteTermic.writeText(writeNumPezzi(pezziRiep.get()), stpComanda.getParamsData());
                iWriteTermic.writeText(DateController.getInstance(mContext).todayCurrentPatternNoSec(), stpComanda.getParamsData());
                iWriteTermic.newLine();
            }
            iWriteTermic.writeText(Utils.centerString("COMANDA ANNULLATA", numChar / 2), new WritePrinterParams(true, true, true, true, true, WritePrinterParams.Alignment.CENTER));

            iWriteTermic.newLine(2);
            iWriteTermic.setAllignament(WritePrinterParams.Alignment.CENTER);
            iWriteTermic.printIcon(stpComanda.getKeyLogoPiePagina());
            iWriteTermic.setAllignament(WritePrinterParams.Alignment.START);
            iWriteTermic.newLine(5);
            iWriteTermic.cutPaper(stpComanda.getBeep());

            return getStatusBy(0);
        } catch (IOException e) {
            DebugLogger.getInstance().writeException(e);
            return getStatusBy(-3);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return getStatusBy(-2);
        } finally {
            if (iWriteTermic != null) {
                iWriteTermic.disableConnection();
            }
        }
    }

    /**
     * Prints the movements of one turn, either as an advance to that turn (manageTurno) or as a
     * reprint. Empty results give -4; IOException -3, other exceptions -2. When advancing, the
     * database update happens only after the whole body was written.
     */
    public TermicReplyPacketData stampaTurno(OperatoreAbstract operatore, Tavolo tavolo, Sala sala, int nConto, int turno, boolean manageTurno) {
        try {
            TreeNode<MovimentoRisto> movimenti = new TreeNode<>(),
                    elementsRiep = new TreeNode<>();
            // The extra turn argument restricts the query to already printed movements of that
            // turn.
            TreeNode<MovimentoRisto> callRow = dbHandler.getMovimentiRistoByTavoloAndSalaPrinted(tavolo.getId(), sala.getId(), nConto, turno);
            ArrayList<CategoriaPrint> listCategoriePrintRiep = new ArrayList<>();

            AtomicDouble pezziCmd = new AtomicDouble(0f), pezziRiep = new AtomicDouble(0f);
            // null for the category list skips category grouping; summary categories are still
            // collected.
            createRowToPrint(callRow, movimenti, elementsRiep, null, listCategoriePrintRiep, false, pezziCmd, pezziRiep);
            // turniCount decides whether the final summary shows turn tags.
            int turniCount = dbHandler.countTurni(tavolo.getId(), sala.getId(), nConto);

            if (stpComanda.getRaggruppaMovimenti() && !elementsRiep.isEmpty() && stpComanda.getReportType() > 0)
                elementsRiep = WycashController.raggruppaMovimentiVariantiETurno(elementsRiep);
            if (stpComanda.getRaggruppaMovimenti())
                movimenti = WycashController.raggruppaMovimentiVariantiETurno(movimenti);

            int actualCoperti = dbHandler.getCopertiFromTavoloAndSala(tavolo.getId(), sala.getId(), nConto); //Ottengo il numero dei coperti del tavolo
            if (!movimenti.isEmpty()) {
                if (!this.iWriteTermic.connection()) {
                    return getStatusBy(-3);
                }

                // The heading names the turn, with "AVANZA" when advancing and "RISTAMPA"
                // otherwise.
                if (manageTurno) {
                    iWriteTermic.writeText("AVANZA AL TURNO " + turno, new WritePrinterParams(true, true, WritePrinterParams.Alignment.CENTER));
                } else {
                    iWriteTermic.writeText("RISTAMPA TURNO " + turno, new WritePrinterParams(true, true, WritePrinterParams.Alignment.CENTER));
                }
                iWriteTermic.newLine();
                iWriteTermic.writeDividerLine();
                // No delivery order is passed, so delivery tables fall into printInfoTavolo's
                // other cases.
                printInfoTavolo(tavolo, sala, nConto, null);
                if (stpComanda.getOperatorActive())
                    iWriteTermic.writeText((operatore instanceof Cassiere ? "Operatore: " : "Cameriere: ") + operatore.getNominativo(), stpComanda.getParamsOperatore());
                // The full listing is printed on a reprint, or on an advance when configuration
                // asks for it; otherwise only a divider.
                if (configuration.isStampaRiepilogoAvanzaTurno() || !manageTurno) {
                    if (!tavolo.isTipoAspDom() || tavolo.getIdOrdineWydelivery() != 0)
                        iWriteTermic.writeText(configuration.getDescrizioneCoperto() + " num: " + actualCoperti, stpComanda.getParamsCoperto());
                    iWriteTermic.writeDividerLine();
                    // Empty summary structures, one turn and a fresh counter: rows print with no
                    // turn headers and no per-turn summaries.
                    printRowsComandaNormal(movimenti, new TreeNode<>(), new ArrayList<>(), new SparseBooleanArray(), false, 1, new AtomicInteger(-1));
                    if (stpComanda.getReportType() == StpComanda.REPORT_RIEPILOGO) {
                        if (!(elementsRiep.isEmpty() && listCategoriePrintRiep.isEmpty())) {
                            boolean multiTurno = turniCount > 1;
                            printRiepilogoFine(elementsRiep, listCategoriePrintRiep, new SparseBooleanArray(), multiTurno);
                        }
                    }
                    iWriteTermic.writeDividerLine();
                    iWriteTermic.newLine();
                    // Unlike the other comanda methods, the pieces line here depends only on the
                    // pieces flag.
                    if (stpComanda.getNumPezzi())
                        iWriteTermic.writeText(writeNumPezzi(pezziRiep.get()), stpComanda.getParamsData());
                } else {
                    iWriteTermic.writeDividerLine();
                }
                if (stpComanda.getDataPezziActive()) {
                    iWriteTermic.writeText(DateController.getInstance(mContext).todayCurrentPatternNoSec(), stpComanda.getParamsData());
                }

                iWriteTermic.newLine(4);
                // The conto is set on the table before the advance is stored for that table and
                // conto.
                if (manageTurno) {
                    tavolo.updateConto(nConto);
                    dbHandler.updateAvanzaTurnoByTavoloAndNConto(tavolo, turno);
                }
                iWriteTermic.cutPaper(stpComanda.getBeep());

                return getStatusBy(0);
            } else
                return getStatusBy(-4);
        } catch (IOException e) {
            DebugLogger.getInstance().writeException(e);
            return getStatusBy(-3);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return getStatusBy(-2);
        } finally {
            if (iWriteTermic != null) {
                iWriteTermic.disableConnection();
            }
        }
    }

    /**
     * Prints a cancellation slip for the dish movements saved with the given timestamp. The
     * numCoperti argument is passed wherever a conto number is expected. Empty results give -4;
     * IOException -3, other exceptions -2.
     */
    public TermicReplyPacketData stampaAnnulloPietanza(OperatoreAbstract operatoreAbstract, Tavolo tavolo, Sala sala, int numCoperti, long idPietanza, long timestamp) {
        try {
            TreeNode<MovimentoRisto> comandaToPrint = new TreeNode<>();
            TreeNode<MovimentoRisto> comandaAllPR = new TreeNode<>();
            // Movements are selected by timestamp, so every row written in the same operation is
            // included.
            TreeNode<MovimentoRisto> pietanzeObject = dbHandler.getMovimentBy(timestamp);
            ArrayList<CategoriaPrint> categoriaPrint = new ArrayList<>();
            int turni = dbHandler.countTurni(tavolo.getId(), sala.getId(), numCoperti);
            // Turns count as present when countTurni is above 0; the return value is true when no
            // plain P or PR row was accepted.
            boolean haveVarianti = createRowToPrint(pietanzeObject, comandaToPrint, comandaAllPR, null, categoriaPrint, turni > 0, new AtomicDouble(0), new AtomicDouble(0));
            if (!comandaToPrint.isEmpty()) {
                if (!iWriteTermic.connection())
                    return getStatusBy(-3);
                iWriteTermic.writeText(Utils.centerString("PIETANZA ANNULLATA", numChar / 2), new WritePrinterParams(true, true, true, true, true, WritePrinterParams.Alignment.CENTER));
                iWriteTermic.newLine();
                iWriteTermic.writeDividerLine();
                printInfoTavolo(tavolo, sala, numCoperti, null);
                if (stpComanda.getOperatorActive())
                    iWriteTermic.writeText((operatoreAbstract instanceof Cassiere) ? "Operatore: " + operatoreAbstract.getNominativo() : "Camerieri: " + operatoreAbstract.getNominativo(), stpComanda.getParamsOperatore());
                iWriteTermic.writeDividerLine();
                // In that case a reference line names the product of the movement idPietanza,
                // using the plain summary report type as its single WritePrinterParams flag.
                if (haveVarianti) {
                    MovimentoRisto movimentoRisto = dbHandler.getMovimentoRistoById(idPietanza);
                    if (movimentoRisto != null) {
                        Prodotto prodotto = dbHandler.getProduct(new GetById(movimentoRisto.getIdProdotto()));
                        if (prodotto != null) {
                            iWriteTermic.writeText("Riferimento pietanza : " + prodotto.getDescrizione(), new WritePrinterParams(stpComanda.getReportType() == StpComanda.REPORT_RIEPILOGO));
                            iWriteTermic.writeDividerLine();
                        }
                    }
                }
                TreeNode<MovimentoRisto> comanda = new TreeNode<>();
                ArrayList<CategoriaPrint> daStampare = new ArrayList<>();
                SparseBooleanArray multipli = new SparseBooleanArray();
                boolean haveTurni = dbHandler.haveTurni(tavolo);
                AtomicInteger splittaId = new AtomicInteger(-1);

                // Fresh, empty summary structures mean no per-turn summaries; turn headers still
                // follow haveTurni and the turn count.
                printRowsComandaNormal(comandaToPrint, comanda, daStampare, multipli, haveTurni, turni, splittaId);

                //RIEPILOGO FINE SOLO SE INDICATO DA CONFIGURAZIONE
                if (stpComanda.getReportType() == StpComanda.REPORT_RIEPILOGO) {
                    if (!comandaAllPR.isEmpty() || !categoriaPrint.isEmpty()) {
                        printRiepilogoFine(comandaAllPR, categoriaPrint, new SparseBooleanArray(), turni > 1);
                    }
                }
                iWriteTermic.writeDividerLine();
                iWriteTermic.newLine();
                //Date Time
                if (stpComanda.getDataPezziActive())
                    iWriteTermic.writeText(DateController.getInstance(mContext).todayCurrentPatternNoSec(), stpComanda.getParamsData());
                iWriteTermic.newLine();
                iWriteTermic.writeText(Utils.centerString("PIETANZA ANNULLATA", numChar / 2), new WritePrinterParams(true, true, true, true, true, WritePrinterParams.Alignment.CENTER));
                iWriteTermic.newLine(5);
                iWriteTermic.cutPaper(stpComanda.getBeep());
                return getStatusBy(0);
            } else
                return getStatusBy(-4);
        } catch (IOException e) {
            DebugLogger.getInstance().writeException(e);
            return getStatusBy(-3);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return getStatusBy(-2);
        } finally {
            if (iWriteTermic != null)
                iWriteTermic.disableConnection();
        }
    }

    /**
     * Reprints an edited dish: every movement's quantity is first set to the absolute value of
     * qta. A positive qta prints as a new numbered comanda, any other value as a cancellation.
     * Empty results give -4; IOException -3, other exceptions -2.
     */
    public TermicReplyPacketData stampaEditPietanza(OperatoreAbstract operatoreAbstract, Tavolo tavolo, Sala sala, int numero_coperti, MovimentoRisto pietanza, double qta) {
        try {
            TreeNode<MovimentoRisto> comandaToPrint = new TreeNode<>();
            TreeNode<MovimentoRisto> comandaAllPR = new TreeNode<>();
            TreeNode<MovimentoRisto> pietanzaEdit = dbHandler.getMovimentBy(pietanza);
            ArrayList<CategoriaPrint> categoriaPrints = new ArrayList<>();
            int turni = dbHandler.countTurni(tavolo.getId(), sala.getId(), numero_coperti);
            final AtomicDouble totaleQta = new AtomicDouble(0f);
            final AtomicDouble simboloValuta = new AtomicDouble(0f);

            // Quantities are changed on the loaded objects before grouping, e.g. qta -2 prints
            // every row with quantity 2.
            for (MovimentoRisto m : pietanzaEdit.toValueList()) {
                m.updateQty(Math.abs(qta));
            }
            // Turns count as present only when there are more than one; the last two accumulators
            // receive total and quantity.
            boolean haveVarianti = createRowToPrint(pietanzaEdit, comandaToPrint, comandaAllPR, null, categoriaPrints, turni > 1, totaleQta, simboloValuta);
            if (!comandaToPrint.isEmpty()) {
                if (!iWriteTermic.connection())
                    return getStatusBy(-3);
                // A positive qta takes the next comanda number and saves it at once, before the
                // rest of the slip is printed.
                if (qta > 0) {
                    int p = (int) Utils.LoadPreferences("NUMERAZIONE_COMANDE_INCREMENTALE", mContext, "int", 0);
                    p++;
                    Utils.SavePreference("NUMERAZIONE_COMANDE_INCREMENTALE", p, mContext);
                    iWriteTermic.writeText("COMANDA " + (configuration.isNumerazioneComandaIncrementale() ? "#" + p : ""), new WritePrinterParams(true, true, true, WritePrinterParams.Alignment.CENTER));
                } else
                    iWriteTermic.writeText(Utils.centerString("PIETANZA ANNULLATA", numChar / 2), new WritePrinterParams(true, true, true, true, true, WritePrinterParams.Alignment.CENTER));
                iWriteTermic.newLine();
                iWriteTermic.writeDividerLine();
                printInfoTavolo(tavolo, sala, numero_coperti, null);
                if (stpComanda.getOperatorActive())
                    iWriteTermic.writeText((operatoreAbstract instanceof Cassiere) ? "Operatore: " + operatoreAbstract.getNominativo() : "Camerieri: " + operatoreAbstract.getNominativo(), stpComanda.getParamsOperatore());
                iWriteTermic.writeDividerLine();
                if (haveVarianti) {
                    // The reference line names the product of the edited movement's parent
                    // (getRiferimento).
                    MovimentoRisto movimentoRisto = dbHandler.getMovimentoRistoById(pietanza.getRiferimento());
                    if (movimentoRisto != null) {
                        Prodotto prodotto = dbHandler.getProduct(new GetById(movimentoRisto.getIdProdotto()));
                        if (prodotto != null) {
                            iWriteTermic.writeText("Riferimento pietanza : " + prodotto.getDescrizione(), new WritePrinterParams(stpComanda.getReportType() == StpComanda.REPORT_RIEPILOGO));
                            iWriteTermic.writeDividerLine();
                        }
                    }
                }
                TreeNode<MovimentoRisto> comanda = new TreeNode<>();
                ArrayList<CategoriaPrint> daStampare = new ArrayList<>();
                SparseBooleanArray multipli = new SparseBooleanArray();
                // haveTurni follows the turn count here instead of dbHandler.haveTurni.
                boolean haveTurni = turni > 1;
                AtomicInteger splittaId = new AtomicInteger(-1);

                printRowsComandaNormal(comandaToPrint, comanda, daStampare, multipli, haveTurni, turni, splittaId);

                //RIEPILOGO FINE SOLO SE INDICATO DA CONFIGURAZIONE
                if (stpComanda.getReportType() == StpComanda.REPORT_RIEPILOGO) {
                    if (!comandaAllPR.isEmpty() || !categoriaPrints.isEmpty())
                        printRiepilogoFine(comandaAllPR, categoriaPrints, new SparseBooleanArray(), turni > 1);
                }

                iWriteTermic.writeDividerLine();
                iWriteTermic.newLine();
                //Date Time
                if (stpComanda.getDataPezziActive())
                    iWriteTermic.writeText(DateController.getInstance(mContext).todayCurrentPatternNoSec(), stpComanda.getParamsData());
                iWriteTermic.newLine();

                //Se la quantita è minore di 0 allora la pietanza viene annullata
                if (qta < 0)
                    iWriteTermic.writeText(Utils.centerString("PIETANZA ANNULLATA", numChar / 2), new WritePrinterParams(true, true, true, true, true, WritePrinterParams.Alignment.CENTER));

                iWriteTermic.newLine(5);
                iWriteTermic.cutPaper(stpComanda.getBeep());
                return getStatusBy(0);
            } else
                return getStatusBy(-4);
        } catch (IOException e) {
            DebugLogger.getInstance().writeException(e);
            return getStatusBy(-3);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return getStatusBy(-2);
        } finally {
            if (iWriteTermic != null)
                iWriteTermic.disableConnection();
        }
    }

    /**
     * Prints a short slip with an amount and the date; pezziTotali equal to 1 selects the archive
     * heading, any other value the removal heading. No cut is issued.
     */
    @Override
    public ReplyPacketData stampaImportoFunzioniGlory(double totale, int pezziTotali) {
        try {
            if (!iWriteTermic.connection())
                return getStatusBy(-3);
            if (pezziTotali != 1) {
                iWriteTermic.writeText("VALIGIA RIMOSSA", BOLD_CENTER_PARAMS);
            } else {
                iWriteTermic.writeText("ARCHIVIAZIONE BANCONOTE", BOLD_CENTER_PARAMS);
            }
            iWriteTermic.newLine(2);
            // Label and amount laid out with formatRow2(12).
            iWriteTermic.writeText(String.format(formatRow2(12), "IMPORTO VALIGIA", Utils.decimalFormat(totale)), NO_PARAMS);
            iWriteTermic.newLine();
            iWriteTermic.writeText(DateController.internTodayNoSec(), NO_PARAMS_CENTER);
            iWriteTermic.newLine();
            return getStatusBy(0);
        } catch (IOException e) {
            DebugLogger.getInstance().writeException(e);
            return getStatusBy(-3);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return getStatusBy(-2);
        } finally {
            if (iWriteTermic != null)
                iWriteTermic.disableConnection();
        }
    }

    /**
     * Prints a cash inventory: for each denomination, pieces that stay in the drawer (CA) and the
     * rest sent to the denomination's own type, then subtotals per destination and a grand total.
     * No cut is issued.
     */
    @Override
    public ReplyPacketData stampaInventarioCassettoAutomatico(Cassiere cassiere, ArrayList<ItemDenominationStampa> itemDenominationList, ArrayList<ItemDenominationStampa> massimoCassetto) {
        try {
            if (!iWriteTermic.connection())
                return getStatusBy(-3);
            iWriteTermic.newLine();
            iWriteTermic.writeText("Stampa inventario", BOLD_CENTER_PARAMS);
            iWriteTermic.newLine();
            iWriteTermic.writeText("Data : " + printCurrentDataTime(mContext), NO_PARAMS);
            iWriteTermic.newLine();
            iWriteTermic.writeText("Cassiere : " + cassiere.getNominativo(), NO_PARAMS);
            iWriteTermic.newLine();
            // Columns: description in the allignStart(26) field, 4-character pieces, 15-character
            // total, 7-character type.
            String rowFormat = allignStart(26) + "%-4s%15s%7s";
            iWriteTermic.writeText(String.format(rowFormat, "Descrizione", "Pz.", "Total", "Tipo"), BOLD_PARAMS);
            iWriteTermic.writeDividerLine();

            double totaleCassetto = 0, totaleValigia = 0, totaleOverflow = 0;
            int totalPezziCassetto = 0, totalPezziOverflow = 0, totalPezziValigia = 0, totalPezziAll = 0;

            for (ItemDenominationStampa i : itemDenominationList) {
                ItemDenominationStampa tmp = null;
                // The drawer maximum is matched by denomination value; with no match, no pieces
                // stay in the drawer.
                for (ItemDenominationStampa m : massimoCassetto)
                    if (m.getValue() == i.getValue()) {
                        tmp = m;
                        break;
                    }
                int pezziCassetto = (tmp != null) ? tmp.getPezzi() : 0; // pezzi di quel taglio che vanno in cassetto
                totalPezziCassetto += pezziCassetto;
                // The pieces above the drawer maximum go elsewhere, e.g. 7 pieces of value 500
                // with a maximum of 5: 5 to CA worth 25.00 and 2 elsewhere worth 10.00, values
                // being divided by 100.
                int pezziOverFlowOrValigia = i.getPezzi() - pezziCassetto; // pezzi di quel taglio che vanno in overflow o valigia
                int totalOverFlowOrValigia = i.getPezzi(); // pezzi totali di quel taglio
                totalPezziAll += totalOverFlowOrValigia;
                double subTotalCassetto = Precision.round((i.getValue() * pezziCassetto) / 100.0, 2, BigDecimal.ROUND_HALF_UP);
                double subTotalOverFlowOrValigia = Precision.round((i.getValue() * pezziOverFlowOrValigia) / 100.0, 2, BigDecimal.ROUND_HALF_UP);
                double totalSoldiOverFlowOrValigia = (double) pezziOverFlowOrValigia * (i.getValue() / 100.0);
                // Type "OF" counts as overflow; every other type is added to the valigia totals.
                if (i.getTipo().equals("OF")) {
                    totalPezziOverflow += (pezziOverFlowOrValigia);
                    totaleOverflow += totalSoldiOverFlowOrValigia;
                } else {
                    totalPezziValigia += (pezziOverFlowOrValigia);
                    totaleValigia += totalSoldiOverFlowOrValigia;
                }
                totaleCassetto += (double) pezziCassetto * (i.getValue() / 100.0);
                // Rows are printed only for non-zero counts, so a denomination fully kept in the
                // drawer prints one row.
                if (pezziCassetto != 0)
                    iWriteTermic.writeText(String.format(rowFormat, Utils.decimalFormat(i.getValue() / 100), pezziCassetto, Utils.decimalFormat(subTotalCassetto), "CA"), NO_PARAMS);
                if (pezziOverFlowOrValigia != 0)
                    iWriteTermic.writeText(String.format(rowFormat, Utils.decimalFormat(i.getValue() / 100), pezziOverFlowOrValigia, Utils.decimalFormat(subTotalOverFlowOrValigia), i.getTipo()), NO_PARAMS);
            }
            iWriteTermic.newLine();
            iWriteTermic.writeDividerLine();
            iWriteTermic.writeText("LEGENDA", BOLD_PARAMS);
            iWriteTermic.writeText("CA = CASSETTO", NO_PARAMS);
            iWriteTermic.writeText("OF = OVERFLOW", NO_PARAMS);
            iWriteTermic.writeText("VA = VALIGIA", NO_PARAMS);
            iWriteTermic.writeDividerLine();
            iWriteTermic.writeText("SUBTOTAL", BOLD_PARAMS);
            iWriteTermic.writeDividerLine();
            // Subtotals are rounded half-up to 2 decimals and passed as numbers to the %15s field.
            iWriteTermic.writeText(String.format(rowFormat, "CASSETTO", totalPezziCassetto, Precision.round(totaleCassetto, 2, BigDecimal.ROUND_HALF_UP), ""), NO_PARAMS);
            iWriteTermic.writeText(String.format(rowFormat, "VALIGIA", totalPezziValigia, Precision.round(totaleValigia, 2, BigDecimal.ROUND_HALF_UP), ""), NO_PARAMS);
            iWriteTermic.writeText(String.format(rowFormat, "OVERFLOW", totalPezziOverflow, Precision.round(totaleOverflow, 2, BigDecimal.ROUND_HALF_UP), ""), NO_PARAMS);
            iWriteTermic.writeDividerLine();
            iWriteTermic.writeText(String.format(rowFormat, "TOTAL", totalPezziAll, Precision.round(totaleCassetto + totaleOverflow + totaleValigia, 2, BigDecimal.ROUND_HALF_UP), ""), NO_PARAMS);
            return getStatusBy(0);
        } catch (IOException e) {
            DebugLogger.getInstance().writeException(e);
            return getStatusBy(-3);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return getStatusBy(-2);
        } finally {
            if (iWriteTermic != null)
                iWriteTermic.disableConnection();
        }
    }

    @Override
    public TermicReplyPacketData stampaPreconto(ItemStampaPreconto preconto, int nCopie) {
        try {
            if (!iWriteTermic.connection()) {
                return getStatusBy(-3);
            }
            // The PRECONTO settings for this model replace stpComanda here and remain in the field
            // after this call.
            stpComanda = dbHandler.getStpComandaByType(TypePrinter.PRECONTO, modello.getModelloBase());
            // Header and footer styles come from the PRECONTO settings and are passed to the
            // Intestazione printers.
            WritePrinterParams print_params_header = stpComanda.getParamsIntestazione();
            WritePrinterParams print_params_footer = stpComanda.getParamsPiePagina();
            // Every copy repeats the full layout; nCopie 0 prints nothing and returns success.
            for (int num = 0; num < nCopie; num++) {
                iWriteTermic.newLine(stpComanda.getSpaceStart());
                iWriteTermic.setAllignament(WritePrinterParams.Alignment.CENTER);
                iWriteTermic.printIcon(stpComanda.getKeyLogoIntestazione());
                iWriteTermic.setAllignament(WritePrinterParams.Alignment.START);
                stampaIntestazione(print_params_header);

                // Table block: a delivery order, else a take-away or home table without order,
                // else table and room when enabled and ao.isRistorazione() is true.
                if (preconto.getTavolo().getOrdineWydelivery() != null) {
                    iWriteTermic.writeText("ORDINE WYDELIVERY #" + preconto.getTavolo().getOrdineWydelivery().getId(), new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
                    if (preconto.getTavolo().getOrdineWydelivery().getTipoDelivery() == 0) {
                        iWriteTermic.writeText("CONSEGNA " + preconto.getTavolo().getOrdineWydelivery().getDataConsegna() + " " + preconto.getTavolo().getOrdineWydelivery().getOraConsegna(), stpComanda.getParamsAsporto());
                    }
                } else if (preconto.getTavolo().isTipoAspDom() && preconto.getTavolo().getIdOrdineWydelivery() == 0) {
                    iWriteTermic.writeText((preconto.getTavolo().getType().equalsIgnoreCase("A") ? "ASPORTO" : "DOMICILIO") + " NUM # " + preconto.getTavolo().getNumeroAsporto(), stpComanda.getParamsAsporto(WritePrinterParams.Alignment.CENTER));
                    iWriteTermic.writeText("CLIENTE :", BOLD_PARAMS);
                    iWriteTermic.writeText(preconto.getTavolo().getDescrizione(), stpComanda.getParamsAsporto());

                    if (!StringUtils.isEmpty(preconto.getTavolo().getNote())) {
                        iWriteTermic.writeText("NOTE :", BOLD_PARAMS);
                        iWriteTermic.writeTextMultiline(preconto.getTavolo().getNote(), stpComanda.getParamsAsporto());
                    }

                    iWriteTermic.writeText("DATA E ORA CONSEGNA :", BOLD_PARAMS);
                    iWriteTermic.writeText(preconto.getTavolo().getDataoraConsegnaFormattato(mContext), stpComanda.getParamsAsporto());

                } else {
                    if (stpComanda.getTavSalaActive() && ao.isRistorazione()) {
                        iWriteTermic.writeText("Tavolo : " + preconto.getTavolo().getDescrizione(), stpComanda.getParamsSalaTav());
                        iWriteTermic.writeText("Sala : " + preconto.getSala().getDescrizione(), stpComanda.getParamsSalaTav());
                        // The conto line is passed to descConto when the table has any conto;
                        // descConto itself decides whether anything is printed.
                        if (preconto.getTavolo().numConti() > 0) {
                            iWriteTermic.writeText(descConto(preconto.getTavolo(), preconto.getNConto()), stpComanda.getParamsSalaTav());
                        }
                    }
                }
                iWriteTermic.newLine();
                iWriteTermic.writeDividerLine();
                int coperti = 0;
                double qtaTotale = 0.0, totaleConto = 0.0, totaleCoperto = 0;
                // Rows with a zero total are skipped unless configured or of type ME; C rows print
                // nothing but still receive the optional blank line.
                for (RigaVenditaAbstract rva : preconto.getMovimentRisto()) {
                    if (configuration.isPrintPRZero() || rva.getTotale() != 0 || rva.getTipo().equalsIgnoreCase("ME")) {
                        boolean skipRiga = false;
                        if (!rva.getTipo().equalsIgnoreCase("C")) {
                            // O rows are not printed one by one: their quantity and total are
                            // summed into the covers line below, and their total still enters the
                            // bill total.
                            if (rva.getTipo().equalsIgnoreCase("O")) {
                                coperti += rva.getQty();
                                totaleCoperto += rva.getTotale();
                            } else {
                                // SC rows print their amount and count in the total.
                                if (rva.getTipo().equalsIgnoreCase("SC")) {
                                    iWriteTermic.writeText(String.format(allignStart(13), rva.getDescrizioneProdottoEcrNoClear(countSub(13))) + " " + String.format("%12s", Utils.decimalFormat(rva.getTotale())), stpComanda.getParamsPietanze());
                                } else {
                                    // Quantity is added before the exclusion check, so excluded
                                    // products still count as pieces while their amount stays out
                                    // of the total.
                                    qtaTotale += rva.getQty();
                                    if (dbHandler.getEscludiPrecontoByProductId(rva.getIdProdotto()) == 0) {
                                        WritePrinterParams varCommParams = stpComanda.getParamsPietanze();
                                        // Rows of type V use the variant style instead of the dish
                                        // style.
                                        if (rva.getTipo().equalsIgnoreCase("V")) {
                                            varCommParams = stpComanda.getParamsVarCom();
                                        }
                                        // A quantity line precedes the row when the quantity is
                                        // not 1, whole numbers without decimals.
                                        if (rva.getQty() != 1) {
                                            if (rva.getQty() % 1 == 0) {
                                                iWriteTermic.writeText((int) rva.getQty() + " x " + Utils.decimalFormat(Math.abs(rva.getPrezzo())), varCommParams);
                                            } else {
                                                iWriteTermic.writeText(Utils.threeDecimalFormat(rva.getQty()) + " x " + Utils.decimalFormat(Math.abs(rva.getPrezzo())), varCommParams);
                                            }
                                        }
                                        // The row itself prints without quantity, with its price
                                        // and the full unit price.
                                        printPietanzaCustomPrinter(false, varCommParams, rva, true, true);
                                        // A discount line follows when list and discounted price
                                        // differ, showing the negative applied discount.
                                        if (rva.getPrezzo() != rva.getPrezzoScontato()) {
                                            iWriteTermic.writeText(formatFiscaleRigo("SCONTO " + Utils.decimalFormat(rva.getSconto()) + "%", -rva.getScontoApplicato(), varCommParams), varCommParams);
                                        }
                                    } else {
                                        skipRiga = true;
                                    }
                                }
                            }
                            if (!skipRiga) {
                                totaleConto += rva.getTotale();
                            }
                        }
                        if (stpComanda.getRigaVuota()) {
                            iWriteTermic.newLine();
                        }
                    }
                }
                if (totaleCoperto != 0 && stpComanda.getCopertoActive()) {
                    // Unit cover price is total over count, e.g. 4 covers totalling 8.00 print "4
                    // x 2.00".
                    iWriteTermic.writeText(coperti + " x " + Utils.decimalFormat(totaleCoperto / coperti), stpComanda.getParamsCoperto());
                    iWriteTermic.writeText(String.format(allignStart(13), configuration.getDescrizioneCoperto()) + " " + String.format("%12s", Utils.decimalFormat(totaleCoperto)), stpComanda.getParamsCoperto());
                }

                iWriteTermic.writeDividerLine();
                //stampa Totale
                iWriteTermic.writeText(String.format(formatRow2(12), "TOTALE", Utils.decimalFormat(totaleConto)), new WritePrinterParams(true, true));
                // With a payment, change is total minus payment and is printed only when negative,
                // as its absolute value: total 37.50 and payment 50.00 print 12.50.
                if (preconto.getPagamento() > 0) {
                    iWriteTermic.writeText(String.format(formatRow2(12), "PAGAMENTO", Utils.decimalFormat(preconto.getPagamento())), NO_PARAMS);
                    double resto = Utils.substract(totaleConto, preconto.getPagamento());
                    if (resto < 0)
                        iWriteTermic.writeText(String.format(formatRow2(12), "RESTO", Utils.decimalFormat(Math.abs(resto))), NO_PARAMS);
                }

                iWriteTermic.writeDividerLine();

                if (stpComanda.getDataPezziActive()) {
                    if (stpComanda.getNumPezzi()) {
                        iWriteTermic.writeText(writeNumPezzi(qtaTotale), stpComanda.getParamsData());
                        iWriteTermic.newLine();
                    }
                    iWriteTermic.writeText(String.format(allignEnd(0), DateController.getInstance(mContext).todayCurrentPatternNoSec()), NO_PARAMS);
                }
                iWriteTermic.newLine();
                if (coperti != 0 && stpComanda.getCopertoActive()) {
                    iWriteTermic.writeText("Num. " + configuration.getDescrizioneCoperto() + ": " + coperti, stpComanda.getParamsCoperto());
                    iWriteTermic.newLine();
                }

                // The per-person amount is printed when per-person splitting is on and there is
                // more than one person.
                if (configuration.isContoRomana() && preconto.getNumeroCopertiRomana() > 1) {
                    iWriteTermic.writeText("Tot. a Persona:" + Utils.decimalFormat(totaleConto / preconto.getNumeroCopertiRomana()) + " Euro", NO_PARAMS);
                }

                if (stpComanda.getOperatorActive()) {
                    iWriteTermic.writeText(preconto.getOperatore() instanceof Cassiere ? "OPERATORE" : "CAMERIERE", stpComanda.getParamsOperatore());
                    // The operator id is left-padded with zeros to 8 characters, e.g. 42 prints as
                    // 00000042.
                    iWriteTermic.writeText(String.format("%8s", preconto.getOperatore().getId()).replace(' ', '0'), stpComanda.getParamsOperatore());
                }

                // Footer rows from Intestazione in the PRECONTO footer style.
                stampaPiePreconto(print_params_footer);

                // Ticket block under the same counter-sale conditions as stampaComanda; mode 1
                // prints a single number, other modes the queue lines with the optional configured
                // header and footer text, one row per newline-separated line.
                if (configuration.getStampaTicketComande() > 0 && preconto.getTavolo().getId() == 0 && !preconto.getTavolo().isTipoAspDom() && preconto.getTavolo().getOrdineWydelivery() == null && !preconto.getTavolo().isTicketAccontoDisabled()) {
                    iWriteTermic.newLine();
                    if (configuration.getStampaTicketComande() == 1) {
                        iWriteTermic.writeText("TICKET NUMERO", new WritePrinterParams(true, true, WritePrinterParams.Alignment.CENTER));
                        iWriteTermic.writeText(String.valueOf(ComandeController.GetTicket(mContext, "")), DHEIGHT_CENTER_PARAMS);
                    } else {
                        ArrayList<String> ticketSeparati = ComandeController.GetNumerazioneComandeTicket(numChar);
                        if (!ticketSeparati.isEmpty()) {
                            if (!configuration.getTextHeaderCoda().isEmpty()) {
                                String[] tmpHeaderCoda = configuration.getTextHeaderCoda().split("\\n");
                                for (String s : tmpHeaderCoda)
                                    iWriteTermic.writeText(Utils.fixString(s), DHEIGHT_CENTER_PARAMS);
                            }
                            for (String s : ticketSeparati)
                                iWriteTermic.writeText(Utils.substring(s, numChar), DHEIGHT_PARAMS);
                            if (!configuration.getTextFooterCoda().isEmpty()) {
                                iWriteTermic.newLine(1);
                                String[] tmpFooterCoda = configuration.getTextFooterCoda().split("\\n");
                                for (String s : tmpFooterCoda)
                                    iWriteTermic.writeText(Utils.fixString(s), NO_PARAMS_CENTER);
                            }
                        }
                    }
                    iWriteTermic.newLine(1);
                }
                if (!(iWriteTermic instanceof KozenPrinter)) {
                    iWriteTermic.newLine(1);
                    iWriteTermic.setAllignament(WritePrinterParams.Alignment.CENTER);
                    iWriteTermic.printIcon(stpComanda.getKeyLogoPiePagina());
                    iWriteTermic.setAllignament(WritePrinterParams.Alignment.START);
                    iWriteTermic.newLine(3);
                }
                iWriteTermic.newLine(stpComanda.getSpaceEnd() + 2);
                // Each copy ends with cutPaper(false) after the configured bottom spacing.
                iWriteTermic.cutPaper(false);
            }
            return getStatusBy(0);
        } catch (IOException ex) {
            DebugLogger.getInstance().writeException(ex);
            return getStatusBy(-3);
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            return getStatusBy(-2);
        } finally {
            if (iWriteTermic != null)
                iWriteTermic.disableConnection();
        }
    }

    @Override
    public TermicReplyPacketData stampaGybWebCodes(GYBWebCodes codes) {
        try {
            if (!iWriteTermic.connection()) {
                return getStatusBy(-3);
            }

            // Prints the three codes held by GYBWebCodes, each under its label, then cuts;
            // IOException gives -3, other exceptions -2.
            iWriteTermic.writeText("CODICI WEB GET YOUR BILL", new WritePrinterParams(true, true, WritePrinterParams.Alignment.CENTER));
            iWriteTermic.newLine();
            iWriteTermic.newLine();
            iWriteTermic.writeText("Codice Terminale");
            iWriteTermic.writeText(codes.getCode());
            iWriteTermic.newLine();
            iWriteTermic.writeText("Codice Licenza");
            iWriteTermic.writeText(codes.getLicense());
            iWriteTermic.newLine();
            iWriteTermic.writeText("Id Esercente");
            iWriteTermic.writeText(codes.getLocationId());
            iWriteTermic.newLine(4);
            iWriteTermic.cutPaper(false);

            return getStatusBy(0);
        } catch (IOException ex) {
            DebugLogger.getInstance().writeException(ex);
            return getStatusBy(-3);
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            return getStatusBy(-2);
        } finally {
            if (iWriteTermic != null)
                iWriteTermic.disableConnection();
        }
    }

    public TermicReplyPacketData stampaDemoScontrinoNuovo(ItemStampaFiscale item, Tavolo tavolo, Sala sala, Configuration config) {
        try {
            // Prints a non-fiscal receipt for a sale, then a separate return document when some
            // rows carry return data, then any electronic payment receipts. Nothing is printed
            // when getNoEscludiFiscale is false.
            TreeNode<VenbanRow> rows = dbHandler.getVenbanRowsByVenbanId(item.getVenban().getId(), false);
            if (dbHandler.getNoEscludiFiscale(item.getVenban().getId())) {
                if (iWriteTermic.connection()) {
                    // ao.getTrial() equal to 0 prints the shop header; any other value prints a
                    // banner instead, both at top and bottom.
                    if (ao.getTrial() == 0) {
                        stampaIntestazione();
                    } else {
                        iWriteTermic.newLine();
                        iWriteTermic.writeText("*** VERSIONE DIMOSTRATIVA ***", new WritePrinterParams(true, true, WritePrinterParams.Alignment.CENTER));
                        iWriteTermic.newLine();
                    }
                    iWriteTermic.newLine();
                    iWriteTermic.writeText("DOCUMENTO NON FISCALE", new WritePrinterParams(true, true, WritePrinterParams.Alignment.CENTER));
                    iWriteTermic.newLine();
                    iWriteTermic.writeText(String.format(allignStart(12), "DESCRIZIONE") + "   PREZZO(E)", BOLD_PARAMS);
                    // Width of the description and price fields used for rows.
                    int scontochar = 12;
                    double totaleReso = 0;
                    double totaleT = 0;
                    // rows returned (with a reso reference) are printed later in a separate document
                    ArrayList<VenbanRow> reso = new ArrayList<>();
                    for (VenbanRow mcart : rows.toValueList()) {
                        // Zero-price rows are skipped unless configured or of type ME.
                        if (config.isPrintFiscalZero() || !(mcart.getPrezzo() == 0) || mcart.getTipo().equalsIgnoreCase("ME")) {
                            AliquotaIva mAliquotaIva = dbHandler.getAliquotaIvaById(mcart.getIdIva());
                            // Rows with an existing product print their details; rows without one,
                            // such as discounts, print a single line.
                            if (dbHandler.getProduct(new GetById(mcart.getIdProdotto())) != null) {
                                if (mcart.getMatricolaReso().trim().isEmpty() && mcart.getDateReso().isEmpty()) {
                                    // Discounted rows print the full amount, a "* qty X price"
                                    // line, then the discount amount computed as (price −
                                    // discounted price) × quantity.
                                    if (mcart.getSconto() > 0) {
                                        this.iWriteTermic.writeText(String.format(allignStart(scontochar), mcart.getDescrizioneProdottoEcrNoClear(countSub(scontochar))) + String.format("%" + scontochar + "s", Utils.decimalFormat(mcart.getPrezzo() * mcart.getQty())), NO_PARAMS);
                                        if (mcart.getQty() % 1 == 0) {
                                            this.iWriteTermic.writeText(String.format(allignStart(0), "* " + ((int) mcart.getQty()) + " X " + Utils.decimalFormat(mcart.getPrezzo())), NO_PARAMS);
                                        } else if (mcart.getQty() != 1) {
                                            this.iWriteTermic.writeText(String.format(allignStart(0), "* " + Utils.decimalFormat(mcart.getQty()) + " X " + Utils.decimalFormat(mcart.getPrezzo())), NO_PARAMS);
                                        }
                                        this.iWriteTermic.writeText(String.format(allignStart(21), "  SCONTO " + Utils.formattaSconto(mcart.getSconto()) + "%") + String.format("%21s", "-" + Utils.decimalFormat(mcart.getPrezzo() * mcart.getQty() - mcart.getPrezzoScontato() * mcart.getQty())), NO_PARAMS);
                                    } else {
                                        this.iWriteTermic.writeText(String.format(allignStart(scontochar), mcart.getDescrizioneProdottoEcrNoClear(countSub(scontochar))) + String.format("%" + scontochar + "s", Utils.decimalFormat(mcart.getTotale())), NO_PARAMS);
                                        if (mcart.getQty() % 1 == 0) {
                                            if (mcart.getQty() != 1) {
                                                this.iWriteTermic.writeText(String.format(allignStart(scontochar), "* " + ((int) mcart.getQty()) + " X " + Utils.decimalFormat(mcart.getPrezzo())), NO_PARAMS);
                                            }
                                        } else if (mcart.getQty() != 1) {
                                            this.iWriteTermic.writeText(String.format(allignStart(scontochar), "* " + Utils.decimalFormat(mcart.getQty()) + " X " + Utils.decimalFormat(mcart.getPrezzo())), NO_PARAMS);
                                        }
                                    }
                                    // These locals are computed but do not feed any printed value.
                                    double mPrezzoItem = mcart.getTotale();
                                    double mScontoTotaleItem = mcart.getTotale();
                                    double mAliquotaItem = mAliquotaIva.getAliquota();
                                    totaleT += mcart.getTotale();
                                } else {
                                    totaleReso += mcart.getTotale();
                                    reso.add(mcart);
                                }
                            } else {
                                // A negative row without a product is preceded by the running
                                // subtotal, e.g. rows of 10.00 and 5.00 then a -2.00 discount
                                // print SUBTOTALE 15.00 first.
                                if (mcart.getPrezzo() < 0) {
                                    this.iWriteTermic.writeText(String.format(allignStart(scontochar), "SUBTOTALE") + String.format("%" + scontochar + "s", Utils.decimalFormat(totaleT)), NO_PARAMS);
                                    this.iWriteTermic.writeText(String.format(allignStart(scontochar), mcart.getDescrizioneProdottoEcrNoClear(countSub(scontochar))) + String.format("%" + scontochar + "s", Utils.decimalFormat(mcart.getTotale())), NO_PARAMS);
                                } else {
                                    this.iWriteTermic.writeText(String.format(allignStart(scontochar), mcart.getDescrizioneProdottoEcrNoClear(countSub(scontochar))) + String.format("%" + scontochar + "s", Utils.decimalFormat(mcart.getTotale())), NO_PARAMS);
                                    double mPrezzoItem = mcart.getTotale();
                                    double mScontoTotaleItem = mcart.getTotale();
                                    double mAliquotaItem = mAliquotaIva.getAliquota();
                                }
                                totaleT += mcart.getTotale();
                            }
                        }
                    }
                    iWriteTermic.writeDividerLine();
                    // Total printed is the sale total minus the returned rows' total.
                    this.iWriteTermic.writeText(String.format(allignStart(21), "TOTALE") + String.format("%21s", Utils.decimalFormat(item.getVenban().getTotale() - totaleReso)), DHEIGHT_PARAMS);
                    this.iWriteTermic.newLine();
                    // paga1 counts as cash, paga2 as electronic and paga3 plus paga4 as not
                    // collected.
                    double contanti = item.getVenban().getPaga1();
                    double elettronico = item.getVenban().getPaga2();
                    double nonRiscosso = item.getVenban().getPaga3() + item.getVenban().getPaga4();
                    // Payment slots 5 to 8 are routed by their FormaPagamento ECR code: 2 to
                    // electronic, 3 or 4 to not collected, any other code to cash; only positive
                    // amounts are looked up.
                    if (item.getVenban().getPaga5() > 0) {
                        switch (dbHandler.getFormaPagamentoByIdPaga(5).getCodiceEcr()) {
                            case 2:
                                elettronico = elettronico + item.getVenban().getPaga5();
                                break;
                            case 3:
                            case 4:
                                nonRiscosso = nonRiscosso + item.getVenban().getPaga5();
                                break;
                            default:
                                contanti = contanti + item.getVenban().getPaga5();
                                break;
                        }
                    }
                    if (item.getVenban().getPaga6() > 0) {
                        switch (dbHandler.getFormaPagamentoByIdPaga(6).getCodiceEcr()) {
                            case 2:
                                elettronico = elettronico + item.getVenban().getPaga6();
                                break;
                            case 3:
                            case 4:
                                nonRiscosso = nonRiscosso + item.getVenban().getPaga6();
                                break;
                            default:
                                contanti = contanti + item.getVenban().getPaga6();
                                break;
                        }
                    }
                    if (item.getVenban().getPaga7() > 0) {
                        switch (dbHandler.getFormaPagamentoByIdPaga(7).getCodiceEcr()) {
                            case 2:
                                elettronico = elettronico + item.getVenban().getPaga7();
                                break;
                            case 3:
                            case 4:
                                nonRiscosso = nonRiscosso + item.getVenban().getPaga7();
                                break;
                            default:
                                contanti = contanti + item.getVenban().getPaga7();
                                break;
                        }
                    }
                    if (item.getVenban().getPaga8() > 0) {
                        switch (dbHandler.getFormaPagamentoByIdPaga(8).getCodiceEcr()) {
                            case 2:
                                elettronico = elettronico + item.getVenban().getPaga8();
                                break;
                            case 3:
                            case 4:
                                nonRiscosso = nonRiscosso + item.getVenban().getPaga8();
                                break;
                            default:
                                contanti = contanti + item.getVenban().getPaga8();
                                break;
                        }
                    }
                    double scontoAPagare = 0;
                    // Custom payments are routed by type; the discount-to-pay type is kept apart
                    // and left out of the paid amount.
                    for (VenbanPayments currPayment : item.getVenban().getCustomPayments()) {
                        switch (currPayment.getTipo()) {
                            case FormaPagamento.TipoPagamentoElettronico:
                                elettronico = elettronico + currPayment.getTotale();
                                break;
                            case FormaPagamento.TipoPagamentoNonRiscosso:
                            case FormaPagamento.TipoPagamentoTicket:
                                nonRiscosso = nonRiscosso + currPayment.getTotale();
                                break;
                            case FormaPagamento.TipoPagamentoScontoAPagare:
                                scontoAPagare = scontoAPagare + currPayment.getTotale();
                                break;
                            case FormaPagamento.TipoPagamentoContanti:
                                contanti = contanti + currPayment.getTotale();
                                break;
                        }
                    }
                    // Paid amount is cash plus electronic plus not collected.
                    double pagato = contanti + elettronico + nonRiscosso;
                    // The cash line adds the change given back, e.g. 20.00 cash and 5.00 change
                    // print 25.00, while IMPORTO PAGATO keeps 20.00.
                    this.iWriteTermic.writeText(String.format(allignStart(21), "PAGAMENTO CONTANTE") + String.format("%21s", Utils.decimalFormat(contanti + item.getRestoValue())), NO_PARAMS);
                    this.iWriteTermic.writeText(String.format(allignStart(21), "PAGAMENTO ELETTRONICO") + String.format("%21s", Utils.decimalFormat(elettronico)), NO_PARAMS);
                    this.iWriteTermic.writeText(String.format(allignStart(21), "NON RISCOSSO") + String.format("%21s", Utils.decimalFormat(nonRiscosso)), NO_PARAMS);
                    if (scontoAPagare > 0) {
                        this.iWriteTermic.writeText(String.format(allignStart(21), "SCONTO A PAGARE") + String.format("%21s", Utils.decimalFormat(scontoAPagare)), NO_PARAMS);
                    }
                    this.iWriteTermic.writeText(String.format(allignStart(21), "RESTO") + String.format("%21s", Utils.decimalFormat(item.getRestoValue())), NO_PARAMS);
                    this.iWriteTermic.writeText(String.format(allignStart(21), "IMPORTO PAGATO") + String.format("%21s", Utils.decimalFormat(pagato)), NO_PARAMS);
                    // An additional code of 16 or 11 characters prints as a tax code line, one of
                    // 8 characters as a lottery code line; other lengths print nothing.
                    if (item.getCodiceAggiuntivo() != null && !item.getCodiceAggiuntivo().trim().isEmpty() && (item.getCodiceAggiuntivo().trim().length() == 16 || item.getCodiceAggiuntivo().trim().length() == 11)) {
                        iWriteTermic.writeText(Utils.centerString("CF Cliente : " + item.getCodiceAggiuntivo(), numChar), NO_PARAMS);
                    } else if (item.getCodiceAggiuntivo() != null && !item.getCodiceAggiuntivo().trim().isEmpty() && item.getCodiceAggiuntivo().trim().length() == 8) {
                        iWriteTermic.writeText(Utils.centerString("CODICE LOTTERIA : " + item.getCodiceAggiuntivo(), numChar), NO_PARAMS);
                    }
                    iWriteTermic.newLine(1);
                    // The loyalty block is printed unless there is no card, the profile does not
                    // ask for it, or the profile is a fixed or percentage discount type.
                    if (!(item.getFidelity() == null || !item.getFidelity().getProfilo().isRiepilogoScontrino() || item.getFidelity().getProfilo().getType().equals(FidelityProfilo.FidelityType.SCONTO_FISSO) || item.getFidelity().getProfilo().getType().equals(FidelityProfilo.FidelityType.SCONTO_PERC))) {
                        // A copy carries the final earned points and the points in use, so the
                        // card object passed in is left unchanged.
                        Fidelity mFidelity = new Fidelity(item.getFidelity());
                        mFidelity.setPuntiGuadagnati(item.getFidelity().getFinalPuntiGuadagnati());
                        mFidelity.setPuntiInUtilizzo(item.getFidelity().getPuntiInUtilizzo());

                        iWriteTermic.newLine();
                        // The loyalty helper ends with its own feeds and cut, so the lines after
                        // it start on a new piece of paper.
                        stampaStatoPuntiFidelityInternal(true, mFidelity, null);
                        iWriteTermic.newLine(1);
                    }
                    iWriteTermic.newLine(1);
                    // Table and room are printed for restaurant use on a real, non take-away
                    // table.
                    if (ao.isRistorazione() && tavolo.getId() > 0 && !tavolo.isTipoAspDom()) {
                        iWriteTermic.writeText("TAVOLO-SALA", NO_PARAMS);
                        iWriteTermic.writeText(tavolo.getDescrizione() + "-" + sala.getDescrizione(), NO_PARAMS);
                        iWriteTermic.newLine(1);
                    }
                    // Per-person amount is the sale total divided by the number of people when
                    // that number is positive.
                    if (item.getNumeroCopertiRomana() > 0) {
                        iWriteTermic.writeText("Tot. a persona : " + Utils.decimalFormat(item.getVenban().getTotale() / (double) item.getNumeroCopertiRomana()), NO_PARAMS);
                        iWriteTermic.newLine(1);
                    }
                    if (item.getNote() != null && !item.getNote().isEmpty()) {
                        iWriteTermic.writeText("ANNOTAZIONI", NO_PARAMS_CENTER);
                        for (Nota nota : item.getNote())
                            iWriteTermic.writeText(Utils.substring(nota.getLine(), numChar), NO_PARAMS);
                        iWriteTermic.newLine(1);
                    }
                    iWriteTermic.writeText(DateController.getInstance(mContext).todayCurrentPatternNoSec(), NO_PARAMS);
                    iWriteTermic.newLine(1);
                    iWriteTermic.writeText("DOCUMENTO NON FISCALE", new WritePrinterParams(true, true, WritePrinterParams.Alignment.CENTER));
                    if (ao.getTrial() == 0) {
                        stampaPieScontrino();
                    } else {
                        iWriteTermic.newLine();
                        iWriteTermic.writeText("*** VERSIONE DIMOSTRATIVA ***", new WritePrinterParams(true, true, WritePrinterParams.Alignment.CENTER));
                        iWriteTermic.newLine();
                    }
                    // Ticket block under the counter-sale conditions, using the config argument
                    // instead of the configuration field.
                    if (config.getStampaTicketComande() > 0 && tavolo.getId() == 0 && !tavolo.isTipoAspDom() && item.getOrdineWydelivery() == null && !tavolo.isTicketAccontoDisabled()) {
                        iWriteTermic.newLine();
                        if (config.getStampaTicketComande() == 1) {
                            iWriteTermic.writeText("TICKET NUMERO", new WritePrinterParams(true, true, WritePrinterParams.Alignment.CENTER));
                            iWriteTermic.writeText(String.valueOf(ComandeController.GetTicket(mContext, "")), DHEIGHT_CENTER_PARAMS);
                        } else {
                            ArrayList<String> lines = ComandeController.GetNumerazioneComandeTicket(numChar);
                            if (!lines.isEmpty()) {
                                if (!config.getTextHeaderCoda().isEmpty()) {
                                    for (String text : config.getTextHeaderCoda().split("\\n")) {
                                        iWriteTermic.writeText(Utils.fixString(text), DHEIGHT_CENTER_PARAMS);
                                    }
                                }
                                for (String line : lines)
                                    iWriteTermic.writeText(Utils.substring(line, numChar), DHEIGHT_PARAMS);
                                if (!config.getTextFooterCoda().isEmpty()) {
                                    iWriteTermic.newLine(1);
                                    for (String text : config.getTextFooterCoda().split("\\n")) {
                                        iWriteTermic.writeText(Utils.fixString(text), NO_PARAMS_CENTER);
                                    }
                                }
                            }
                        }
                        iWriteTermic.newLine(2);
                    }
                    // KozenPrinter-flagged printers feed 1 line instead of 3 before the drawer
                    // opens and the paper is cut.
                    iWriteTermic.newLine(isKozen ? 1 : 3);
                    iWriteTermic.openDrawer();
                    iWriteTermic.cutPaper(false);
                    // The return document lists each returned row with its VAT rate and positive
                    // amounts, since returned quantities and totals are negated for printing.
                    if (!reso.isEmpty()) {
                        iWriteTermic.newLine();
                        iWriteTermic.writeText("DOCUMENTO COMMERCIALE", DHEIGHT_CENTER_PARAMS);
                        iWriteTermic.writeText("EMESSO PER RESO MERCE", DHEIGHT_CENTER_PARAMS);
                        iWriteTermic.newLine();
                        iWriteTermic.writeText("DOCUMENTO DI RIFERIMENTO :", NO_PARAMS_CENTER);
                        // The reference number and date come from the first returned row; the
                        // number is left-padded with zeros to 6 digits.
                        Date mExactDate = DateController.getInternationalPattern().parse(reso.get(0).getDateReso());
                        if (mExactDate != null) {
                            iWriteTermic.writeText("N. " + StringUtils.leftPad("" + reso.get(0).getNumeroReso(), 6, "0") + " DEL " + DateController.getInstance(mContext).getCurrentPatternNoSec().format(mExactDate), NO_PARAMS_CENTER);
                        }
                        iWriteTermic.writeText(String.format(allignStart(16), "DESCRIZIONE") + " IVA   PREZZO(E)", BOLD_PARAMS);
                        double totalIvato = 0;
                        for (VenbanRow row : reso) {
                            AliquotaIva mAliquotaCat = dbHandler.getAliquotaIvaById(row.getIdIva());
                            if (row.getSconto() > 0) {
                                iWriteTermic.writeText(String.format(allignStart(16), row.getDescrizioneProdottoEcrNoClear(countSub(16))) + String.format("%4s", mAliquotaCat.getAliquota() + "%") + String.format("%12s", Utils.decimalFormat(row.getPrezzo() * row.getQty())), NO_PARAMS);
                                if ((row.getQty() * -1) % 1 == 0) {
                                    iWriteTermic.writeText(String.format(allignStart(0), "* " + ((int) (row.getQty() * -1)) + " X " + Utils.decimalFormat(row.getPrezzo() * -1)), NO_PARAMS);
                                } else if (row.getQty() * -1 != 1) {
                                    iWriteTermic.writeText(String.format(allignStart(0), "* " + Utils.decimalFormat(row.getQty() * -1) + " X " + Utils.decimalFormat(row.getPrezzo() * -1)), NO_PARAMS);
                                }
                                iWriteTermic.writeText(String.format(allignStart(21), "  SCONTO " + Utils.formattaSconto(row.getSconto()) + "%") + String.format("%21s", "-" + Utils.decimalFormat(row.getPrezzo() * row.getQty() - row.getPrezzoScontato() * row.getQty())), NO_PARAMS);
                            } else {
                                iWriteTermic.writeText(String.format(allignStart(16), row.getDescrizioneProdottoEcrNoClear(countSub(16))) + String.format("%4s", mAliquotaCat.getAliquota() + "%") + String.format("%12s", Utils.decimalFormat(row.getTotale() * -1)), NO_PARAMS);
                                if ((row.getQty() * -1) % 1 == 0) {
                                    if (row.getQty() * -1 != 1)
                                        iWriteTermic.writeText(String.format(allignStart(0), "* " + (int) row.getQty() * -1 + " X " + Utils.decimalFormat(row.getPrezzo() * -1)), NO_PARAMS);
                                } else if (row.getQty() * -1 != 1) {
                                    iWriteTermic.writeText(String.format(allignStart(0), "* " + Utils.decimalFormat(row.getQty() * -1) + " X " + Utils.decimalFormat(row.getPrezzo() * -1)), NO_PARAMS);
                                }
                            }
                            // Each row's VAT part is total − total / ((rate + 100) / 100), e.g.
                            // −12.20 at 22 gives −2.20, printed as 2.20 after the final negation.
                            totalIvato = totalIvato + row.getTotale() - (row.getTotale() / ((mAliquotaCat.getAliquota() + 100) / 100.0));
                        }
                        iWriteTermic.writeDividerLine();
                        iWriteTermic.writeText(String.format(allignStart(21), "TOTALE COMPLESSIVO") + String.format("%21s", Utils.decimalFormat(totaleReso * -1)), DHEIGHT_PARAMS);
                        iWriteTermic.writeText(String.format(allignStart(21), "di cui IVA") + String.format("%21s", Utils.decimalFormat(totalIvato * -1)), DHEIGHT_PARAMS);
                        iWriteTermic.newLine(8);
                        iWriteTermic.cutPaper(false);
                    }
                } else {
                    return getStatusBy(-3);
                }
            }
            // Electronic payment receipts are printed after the receipt block, whether or not that
            // block printed anything.
            if (item.getElectronicPaymentsPaid() != null) {
                stampaRicevutaPosInternal(item.getElectronicPaymentsPaid());
            }
            return getStatusBy(0);
        } catch (IOException e) {
            DebugLogger.getInstance().writeException(e);
            return getStatusBy(-3);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return getStatusBy(-2);
        } finally {
            if (iWriteTermic != null)
                iWriteTermic.disableConnection();
        }
    }

    @Override
    public TermicReplyPacketData stampaRicevutaPos(HashMap<String, ElectronicPaymentStructure> hashMap, boolean closeConnection) {
        TermicReplyPacketData result;
        try {
            // With closeConnection true the connection is opened here first and -3 is returned if
            // it fails; with false nothing is opened and the writes go to a connection the caller
            // opened. The finally block disables the connection in both cases.
            if (closeConnection && !iWriteTermic.connection()) {
                result = getStatusBy(-3);
            } else {
                result = stampaRicevutaPosInternal(hashMap);
            }
        } catch (Exception ignored) {
            result = getStatusBy(-3);
        } finally {
            if (iWriteTermic != null) {
                iWriteTermic.disableConnection();
            }
        }
        return result;
    }

    @Override
    public TermicReplyPacketData apriCassetto() {
        TermicReplyPacketData result;
        try {
            // The drawer is opened only on a successful connection; an exception gives the -3
            // mapping.
            if (iWriteTermic.connection()) {
                iWriteTermic.openDrawer();
            }
            result = getStatusBy(0);
        } catch (Exception ignored) {
            result = getStatusBy(-3);
        } finally {
            if (iWriteTermic != null) {
                iWriteTermic.disableConnection();
            }
        }

        return result;
    }

    @Override
    public ReplyPacketData writeOnDisplay(CommandMonitorFiscale commandMonitorFiscale) {
        // Returns success without writing anything.
        return getStatusBy(0);
    }

    /**
     * Stampa le ricevute collegate ai pagamenti elettronici
     *
     * @param mEPaymentMap Lista dei pagamenti elettronici
     * @throws Exception errore di stampa
     */
    private TermicReplyPacketData stampaRicevutaPosInternal(HashMap<String, ElectronicPaymentStructure> mEPaymentMap) throws Exception {
        // Walks every payment structure in the map and prints each item that canPrint allows; it
        // neither opens nor closes the connection.
        Iterator<Map.Entry<String, ElectronicPaymentStructure>> paiterator = mEPaymentMap.entrySet().iterator();

        boolean stampato = false;

        while (paiterator.hasNext()) {

            for (ElectronicPaymentItem item : paiterator.next().getValue().getElectronicPaymentItems()) {
                if (item.canPrint()) {
                    stampato = true;
                    // Each printable item is printed getCopie times, each copy ending with five
                    // blank lines and a cut.
                    for (int i = 0; i < item.getPaymentResponse().getCopie(); i++) {
                        iWriteTermic.newLine();
                        // Same splitting as the invoice POS copies: blocks on three newlines, then
                        // rows on one, every row centred.
                        String[] result = item.getPaymentResponse().getRicevuta().split("\\n\\n\\n");

                        for (String value : result) {
                            String[] t = value.split("\\n");
                            for (String q : t) {
                                iWriteTermic.writeText(q, NO_PARAMS_CENTER);
                            }
                        }
                        iWriteTermic.newLine(5);
                        iWriteTermic.cutPaper();
                    }
                }
            }
        }

        // -4 when no item could be printed, so callers can tell an empty map from a printed one.
        return stampato ? getStatusBy(0) : getStatusBy(-4);
    }

    /**
     * Funzione di stampa resto non erogato e errore di inventario
     *
     * @param resto    importo da riportare
     * @param inserito true -> resto non erogato, false -> errore hardware
     */
    @Override
    public TermicReplyPacketData stampaErroreInventarioDrawer(double resto, boolean inserito) {
        // Connection failure gives -3, IOException -3 and other exceptions -2; unlike most
        // methods, exceptions here are not logged.
        TermicReplyPacketData result;
        try {
            if (!iWriteTermic.connection()) {
                result = getStatusBy(-3);
            } else {
                iWriteTermic.newLine();
                String message = inserito ? "Resto non erogato" : "Errore Hardware";
                iWriteTermic.writeText(message, BOLD_CENTER_PARAMS);

                iWriteTermic.newLine(2);
                message = inserito ? "IMPORTO NON EROGATO :" : "IMPORTO VERSATO :";
                String euro = "EURO : " + Utils.decimalFormat(resto);
                // Label in 21 characters, then the amount text in the allignEnd(22) field.
                iWriteTermic.writeText(String.format("%-21s " + allignEnd(22), message, euro), NO_PARAMS);
                iWriteTermic.newLine();
                // The document number is the last sale number minus one, with the current date and
                // time.
                message = "DOCUMENTO N : " + (dbHandler.getLastVenbanNumber() - 1)
                        + " DEL " +
                        DateController.getInstance(mContext).getCurrentPatternNoSec().format(Calendar.getInstance().getTime());
                iWriteTermic.writeText(message, NO_PARAMS_CENTER);
                iWriteTermic.newLine(4);
                iWriteTermic.cutPaper();
                result = getStatusBy(0);
            }
        } catch (IOException e) {
            result = getStatusBy(-3);
        } catch (Exception ex) {
            result = getStatusBy(-2);
        } finally {
            iWriteTermic.disableConnection();
        }
        return result;
    }

    public TermicReplyPacketData stampaDemoScontrino(Venban venban, double resto, int numtav, ArrayList<Nota> listNote, String numero, Fidelity fidelity) {
        TreeNode<VenbanRow> nodes;
        double totale = 0;
        try {
             // Prints a commercial document for a sale, with VAT per row and a payment breakdown,
             // then a separate return document for rows with return data. Nothing is printed when
             // getNoEscludiFiscale is false.
             nodes = dbHandler.getVenbanRowsByVenbanId(venban.getId(), false);
             boolean printTicket = dbHandler.getNoEscludiFiscale(venban.getId());

           if (printTicket) {
                    if (!iWriteTermic.connection())
                        return getStatusBy(-3);
                    stampaIntestazione();

                    iWriteTermic.writeText("DOCUMENTO COMMERCIALE", DHEIGHT_CENTER_PARAMS);
                    iWriteTermic.writeText("di vendita o prestazione", DHEIGHT_CENTER_PARAMS);
                    iWriteTermic.newLine();

                    iWriteTermic.writeText(
                            String.format(allignStart(16), "DESCRIZIONE") +
                                    " IVA   PREZZO(E)", BOLD_PARAMS);
                    // Returned rows are set aside and their totals kept in totaleRiso for the
                    // return document.
                    ArrayList<VenbanRow> venbanRowsReso = new ArrayList<>();
                    totale = 0;
                    double totaleRiga = 0;
                    double totaleIva = 0;
                    double totaleRiso = 0;
                    for (VenbanRow saleRow : nodes.toValueList()) {
                        // Zero-price rows are skipped unless configured or of type ME.
                        if (!configuration.isPrintFiscalZero() && saleRow.getPrezzo() == 0 && !saleRow.getTipo().equalsIgnoreCase("ME"))
                            continue;
                        AliquotaIva aliquotaIva = dbHandler.getAliquotaIvaById(saleRow.getIdIva());
                        if (dbHandler.getProduct(new GetById(saleRow.getIdProdotto())) != null) {
                            // A return serial or a return date moves the row to the return
                            // document.
                            if (!saleRow.getMatricolaReso().trim().isEmpty() || !saleRow.getDateReso().isEmpty()) {
                                totaleRiso += saleRow.getTotale();
                                venbanRowsReso.add(saleRow);
                                continue;
                            }
                            // Discounted rows show full amount, quantity line and discount, as in
                            // stampaDemoScontrinoNuovo, here with a 4-character VAT rate column.
                            if (saleRow.getSconto() > 0) {
                                iWriteTermic.writeText(String.format(allignStart(16), saleRow.getDescrizioneProdottoEcrNoClear(countSub(16))) +
                                        String.format("%4s", aliquotaIva.getAliquota() + "%") +
                                        String.format("%12s", Utils.decimalFormat(saleRow.getPrezzo() * saleRow.getQty())), NO_PARAMS);
                                if (saleRow.getQty() % 1 == 0) {
                                    iWriteTermic.writeText(String.format(allignStart(0), "* " + (int) saleRow.getQty() + " X " + Utils.decimalFormat(saleRow.getPrezzo())), NO_PARAMS);
                                } else if (saleRow.getQty() != 1)
                                    iWriteTermic.writeText(String.format(allignStart(0), "* " + Utils.decimalFormat(saleRow.getQty()) + " X " + Utils.decimalFormat(saleRow.getPrezzo())), NO_PARAMS);
                                iWriteTermic.writeText(String.format(allignStart(21), "  SCONTO " + Utils.formattaSconto(saleRow.getSconto()) + "%") +
                                        String.format("%21s", "-" + Utils.decimalFormat((saleRow.getPrezzo() * saleRow.getQty()) - (saleRow.getPrezzoScontato() * saleRow.getQty()))), NO_PARAMS);
                            } else {
                                iWriteTermic.writeText(String.format(allignStart(16), saleRow.getDescrizioneProdottoEcrNoClear(countSub(16))) +
                                        String.format("%4s", aliquotaIva.getAliquota() + "%") +
                                        String.format("%12s", Utils.decimalFormat(saleRow.getTotale())), NO_PARAMS);
                                if (saleRow.getQty() % 1 == 0) {
                                    if (saleRow.getQty() != 1)
                                        iWriteTermic.writeText(String.format(allignStart(0), "* " + (int) saleRow.getQty() + " X " + Utils.decimalFormat(saleRow.getPrezzo())), NO_PARAMS);
                                } else if (saleRow.getQty() != 1)
                                    iWriteTermic.writeText(String.format(allignStart(0), "* " + Utils.decimalFormat(saleRow.getQty()) + " X " + Utils.decimalFormat(saleRow.getPrezzo())), NO_PARAMS);
                            }
                            // Row VAT is total − total / ((rate + 100) / 100), e.g. 12.20 at 22
                            // gives 2.20.
                            totaleIva += saleRow.getTotale() - (saleRow.getTotale() / ((aliquotaIva.getAliquota() + 100) / 100.0));
                            totaleRiga = saleRow.getTotale();

                        } else {
                            // A negative row without a product is preceded by the running subtotal
                            // of the rows printed so far, and adds no VAT.
                            if (saleRow.getPrezzo() < 0) {
                                iWriteTermic.writeText(String.format(allignStart(21), "SUBTOTALE") + String.format("%21s", Utils.decimalFormat(totale)), NO_PARAMS);
                                iWriteTermic.writeText(String.format(allignStart(21), saleRow.getDescrizioneProdottoEcrNoClear(countSub(21))) +
                                        String.format("%21s", Utils.decimalFormat(saleRow.getTotale())), NO_PARAMS);
                            } else {
                                iWriteTermic.writeText(String.format(allignStart(16), saleRow.getDescrizioneProdottoEcrNoClear(countSub(16))) +
                                        String.format("%4s", aliquotaIva.getAliquota() + "%") +
                                        String.format("%12s", Utils.decimalFormat(saleRow.getTotale())), NO_PARAMS);
                                totaleIva += saleRow.getTotale() - (saleRow.getTotale() / ((aliquotaIva.getAliquota() + 100) / 100.0));
                            }
                            totaleRiga = saleRow.getTotale();
                        }
                        // totale here is the running sum of printed rows; it is reused below for
                        // the paid amount.
                        totale += totaleRiga;
                    }

                    iWriteTermic.writeDividerLine();

                    // The document total is the sale total minus the returned rows' total.
                    iWriteTermic.writeText(String.format(allignStart(21), "TOTALE COMPLESSIVO") +
                            String.format("%21s", Utils.decimalFormat(venban.getTotale() - totaleRiso)), DHEIGHT_PARAMS);

                    iWriteTermic.writeText(String.format(allignStart(21), "di cui IVA") +
                            String.format("%21s", Utils.decimalFormat(totaleIva)), DHEIGHT_PARAMS);

                    iWriteTermic.newLine();

                    /* PAGAMENTI */
                    double ammPagContanti = venban.getPaga1();
                    double ammPagElettro = venban.getPaga2();
                    double ammPagCredito = venban.getPaga3() + venban.getPaga4();

                    if (venban.getPaga5() > 0) {
                        int ecrCode = dbHandler.getFormaPagamentoByIdPaga(5).getCodiceEcr();
                        switch (ecrCode) {
                            case 2:
                                ammPagElettro += venban.getPaga5();
                                break;
                            case 3:
                            case 4:
                                ammPagCredito += venban.getPaga5();
                                break;
                            default:
                                ammPagContanti += venban.getPaga5();
                                break;
                        }
                    }
                    if (venban.getPaga6() > 0) {
                        int ecrCode = dbHandler.getFormaPagamentoByIdPaga(6).getCodiceEcr();
                        switch (ecrCode) {
                            case 2:
                                ammPagElettro += venban.getPaga6();
                                break;
                            case 3:
                            case 4:
                                ammPagCredito += venban.getPaga6();
                                break;
                            default:
                                ammPagContanti += venban.getPaga6();
                                break;
                        }
                    }
                    if (venban.getPaga7() > 0) {
                        int ecrCode = dbHandler.getFormaPagamentoByIdPaga(7).getCodiceEcr();
                        switch (ecrCode) {
                            case 2:
                                ammPagElettro += venban.getPaga7();
                                break;
                            case 3:
                            case 4:
                                ammPagCredito += venban.getPaga7();
                                break;
                            default:
                                ammPagContanti += venban.getPaga7();
                                break;
                        }
                    }
                    if (venban.getPaga8() > 0) {
                        int ecrCode = dbHandler.getFormaPagamentoByIdPaga(8).getCodiceEcr();
                        switch (ecrCode) {
                            case 2:
                                ammPagElettro += venban.getPaga8();
                                break;
                            case 3:
                            case 4:
                                ammPagCredito += venban.getPaga8();
                                break;
                            default:
                                ammPagContanti += venban.getPaga8();
                                break;
                        }
                    }
                    double ammScontoPagamenti = 0.00;
                    for (VenbanPayments payments : venban.getCustomPayments()) {
                        switch (payments.getTipo()) {
                            case FormaPagamento.TipoPagamentoContanti:
                                ammPagContanti += payments.getTotale();
                                break;
                            case FormaPagamento.TipoPagamentoElettronico:
                                ammPagElettro += payments.getTotale();
                                break;
                            case FormaPagamento.TipoPagamentoNonRiscosso:
                            case FormaPagamento.TipoPagamentoTicket:
                                ammPagCredito += payments.getTotale();
                                break;
                            case FormaPagamento.TipoPagamentoScontoAPagare:
                                ammScontoPagamenti += payments.getTotale();
                                break;
                        }
                    }

                    // From here totale holds cash plus electronic plus not collected; the change
                    // is printed apart from the resto argument.
                    totale = ammPagContanti + ammPagElettro + ammPagCredito; //Totale importo Pagato

                    iWriteTermic.writeText(String.format(allignStart(21), "PAGAMENTO CONTANTE") +
                            String.format("%21s", Utils.decimalFormat(ammPagContanti)), NO_PARAMS);
                    iWriteTermic.writeText(String.format(allignStart(21), "PAGAMENTO ELETTRONICO") +
                            String.format("%21s", Utils.decimalFormat(ammPagElettro)), NO_PARAMS);

                    iWriteTermic.writeText(String.format(allignStart(21), "NON RISCOSSO") +
                            String.format("%21s", Utils.decimalFormat(ammPagCredito)), NO_PARAMS);
                    if(ammScontoPagamenti > 0) {
                        iWriteTermic.writeText(String.format(allignStart(21), "SCONTO A PAGARE") +
                                String.format("%21s", Utils.decimalFormat(ammScontoPagamenti)), NO_PARAMS);
                    }
                    iWriteTermic.writeText(String.format(allignStart(21), "RESTO") +
                            String.format("%21s", Utils.decimalFormat(resto)), NO_PARAMS);
                    iWriteTermic.writeText(String.format(allignStart(21), "IMPORTO PAGATO") +
                            String.format("%21s", Utils.decimalFormat(totale)), NO_PARAMS);
                    // A code of 16 or 11 characters prints as a tax code, one of 8 as a lottery
                    // code.
                    if (numero != null && !numero.trim().isEmpty() && (numero.trim().length() == 16 || numero.trim().length() == 11)) {
                        iWriteTermic.writeText(Utils.centerString("CF Cliente : " + numero, numChar), NO_PARAMS);
                    } else if (numero != null && !numero.trim().isEmpty() && numero.trim().length() == 8) { //Codice Lotteria
                        iWriteTermic.writeText(Utils.centerString("CODICE LOTTERIA : " + numero, numChar), NO_PARAMS);
                    }
                    //Riepilogo punti fidelity
                    if (fidelity != null && fidelity.getProfilo().isRiepilogoScontrino() &&
                            !fidelity.getProfilo().getType().equals(FidelityProfilo.FidelityType.SCONTO_FISSO) &&
                            !fidelity.getProfilo().getType().equals(FidelityProfilo.FidelityType.SCONTO_PERC)
                    ) {
                        Fidelity fCopia = new Fidelity(fidelity);
                        fCopia.setPuntiGuadagnati(fidelity.getFinalPuntiGuadagnati());
                        fCopia.setPuntiInUtilizzo(fidelity.getPuntiInUtilizzo());
                        iWriteTermic.newLine();
                        stampaStatoPuntiFidelityInternal(true, fCopia, null);
                    }
                    iWriteTermic.newLine(3);

                    iWriteTermic.writeText("Data e ora di stampa: " + DateController.getInstance(mContext).todayCurrentPatternHourNoSec(), NO_PARAMS);
                    iWriteTermic.newLine(2);
                    // The table is looked up from the sale; it is also read by the ticket check
                    // below.
                    Tavolo tavolo = dbHandler.getTavoloById(venban.getIdTavolo());
                    if (ao.isRistorazione() && venban.getIdTavolo() > 0 && !tavolo.isTipoAspDom()) {
                        Sala sala = dbHandler.getSalaById(tavolo.getIdSala());
                        iWriteTermic.writeText("TAVOLO-SALA", NO_PARAMS);
                        iWriteTermic.writeText(tavolo.getDescrizione() + "-" + sala.getDescrizione(), NO_PARAMS);
                        iWriteTermic.newLine(2);
                    }
                    // numtav above 0 prints the per-person share of the sale total.
                    if (numtav > 0) {
                        iWriteTermic.writeText("Tot. a persona : " + Utils.decimalFormat(venban.getTotale() / numtav), NO_PARAMS);
                        iWriteTermic.newLine(2);
                    }
                    if (listNote != null && !listNote.isEmpty()) {
                        iWriteTermic.writeText(Utils.centerString("ANNOTAZIONI", numChar), NO_PARAMS);
                        for (Nota line : listNote) {
                            iWriteTermic.writeText(Utils.substring(line.getLine(), numChar), NO_PARAMS);
                        }
                        iWriteTermic.newLine(2);
                    }
                    iWriteTermic.newLine(3);
                    stampaPieScontrino();
                    // The ticket condition here only checks the setting and the table's ticket
                    // flag.
                    if (configuration.getStampaTicketComande() > 0 && !tavolo.isTicketAccontoDisabled()) {
                        iWriteTermic.newLine();
                        if (configuration.getStampaTicketComande() == 1) {
                            iWriteTermic.writeText("TICKET NUMERO", new WritePrinterParams(true, true, WritePrinterParams.Alignment.CENTER));
                            iWriteTermic.writeText(ComandeController.GetTicket(mContext, "") + "", DHEIGHT_CENTER_PARAMS);
                        } else {
                            ArrayList<String> righe = ComandeController.GetNumerazioneComandeTicket(numChar);
                            if (!righe.isEmpty()) {
                                if (!configuration.getTextHeaderCoda().isEmpty()) {
                                    String[] headerLines = configuration.getTextHeaderCoda().split("\\n");
                                    for (String line : headerLines)
                                        iWriteTermic.writeText(Utils.fixString(line), DHEIGHT_CENTER_PARAMS);
                                }
                                for (String riga : righe) {
                                    iWriteTermic.writeText(Utils.substring(riga, numChar), DHEIGHT_PARAMS);
                                }
                                if (!configuration.getTextFooterCoda().isEmpty()) {
                                    iWriteTermic.newLine(1);
                                    String[] footerLines = configuration.getTextFooterCoda().split("\\n");
                                    for (String line : footerLines)
                                        iWriteTermic.writeText(Utils.fixString(line), NO_PARAMS_CENTER);
                                }
                            }
                        }
                        iWriteTermic.newLine(2);
                    }
                    iWriteTermic.newLine(3);
                    iWriteTermic.cutPaper(false);

                    /*
                     * RESO MERCE
                     * */
                    if (!venbanRowsReso.isEmpty()) {
                        stampaIntestazione();
                        iWriteTermic.newLine();
                        iWriteTermic.writeText("DOCUMENTO COMMERCIALE", DHEIGHT_CENTER_PARAMS);
                        iWriteTermic.writeText("EMESSO PER RESO MERCE", DHEIGHT_CENTER_PARAMS);
                        iWriteTermic.newLine();
                        iWriteTermic.writeText("DOCUMENTO DI RIFERIMENTO :", NO_PARAMS_CENTER);
                        Date data = DateController.getInternationalPattern().parse(venbanRowsReso.get(0).getDateReso());
                        if (data != null) {
                            iWriteTermic.writeText("N. " + StringUtils.leftPad(venbanRowsReso.get(0).getNumeroReso() + "", 6, "0") + " DEL " + DateController.getInstance(mContext).getCurrentPatternNoSec().format(data), NO_PARAMS_CENTER);
                        }
                        iWriteTermic.writeText(
                                String.format(allignStart(16), "DESCRIZIONE") +
                                        " IVA   PREZZO(E)", BOLD_PARAMS);
                        totaleIva = 0;
                        // The return total is the returned rows' sum negated, so it prints as a
                        // positive amount.
                        totale = totaleRiso * -1;
                        for (VenbanRow r : venbanRowsReso) {
                            AliquotaIva aliquotaIva = dbHandler.getAliquotaIvaById(r.getIdIva());
                            if (r.getSconto() > 0) {
                                iWriteTermic.writeText(String.format(allignStart(16), r.getDescrizioneProdottoEcrNoClear(countSub(16))) +
                                        String.format("%4s", aliquotaIva.getAliquota() + "%") +
                                        String.format("%12s", Utils.decimalFormat(r.getPrezzo() * r.getQty())), NO_PARAMS);
                                if ((r.getQty() * -1) % 1 == 0) {
                                    iWriteTermic.writeText(String.format(allignStart(0), "* " + (int) (r.getQty() * -1) + " X " + Utils.decimalFormat(r.getPrezzo() * -1)), NO_PARAMS);
                                } else if (r.getQty() * -1 != 1)
                                    iWriteTermic.writeText(String.format(allignStart(0), "* " + Utils.decimalFormat(r.getQty() * -1) + " X " + Utils.decimalFormat(r.getPrezzo() * -1)), NO_PARAMS);
                                iWriteTermic.writeText(String.format(allignStart(21), "  SCONTO " + Utils.formattaSconto(r.getSconto()) + "%") +
                                        String.format("%21s", "-" + Utils.decimalFormat((r.getPrezzo() * r.getQty()) - (r.getPrezzoScontato() * r.getQty()))), NO_PARAMS);
                            } else {
                                iWriteTermic.writeText(String.format(allignStart(16), r.getDescrizioneProdottoEcrNoClear(countSub(16))) +
                                        String.format("%4s", aliquotaIva.getAliquota() + "%") +
                                        String.format("%12s", Utils.decimalFormat(r.getTotale() * -1)), NO_PARAMS);
                                if ((r.getQty() * -1) % 1 == 0) {
                                    if ((r.getQty() * -1) != 1)
                                        iWriteTermic.writeText(String.format(allignStart(0), "* " + ((int) r.getQty() * -1) + " X " + Utils.decimalFormat(r.getPrezzo() * -1)), NO_PARAMS);
                                } else if ((r.getQty() * -1) != 1)
                                    iWriteTermic.writeText(String.format(allignStart(0), "* " + Utils.decimalFormat(r.getQty() * -1) + " X " + Utils.decimalFormat(r.getPrezzo() * -1)), NO_PARAMS);
                            }
                            // The VAT sum uses the raw negative totals and is negated when
                            // printed.
                            totaleIva += r.getTotale() - (r.getTotale() / ((aliquotaIva.getAliquota() + 100) / 100.0));
                        }

                        iWriteTermic.writeDividerLine();

                        iWriteTermic.writeText(String.format(allignStart(21), "TOTALE COMPLESSIVO") +
                                String.format("%21s", Utils.decimalFormat(totale)), DHEIGHT_PARAMS);

                        iWriteTermic.writeText(String.format(allignStart(21), "di cui IVA") +
                                String.format("%21s", Utils.decimalFormat(totaleIva * -1)), DHEIGHT_PARAMS);

                        iWriteTermic.newLine(1);

                        stampaPieScontrino();
                        iWriteTermic.newLine(6);
                        iWriteTermic.cutPaper(false);
                    }
            }
            return getStatusBy(0);
        } catch (IOException e) {
            DebugLogger.getInstance().writeException(e);
            return getStatusBy(-3);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return getStatusBy(-2);
        } finally {
            if (iWriteTermic != null)
                iWriteTermic.disableConnection();
        }
    }

    @Override
    public void stampaTallonScontrino(Tavolo tavolo, Configuration config) throws Exception {
        // Rows are read for the table; with separate slips enabled they are expanded first, one
        // entry per slip.
        ArrayList<ItemStampaTallon> arrayList = dbHandler.getItemStampaTallon(tavolo);
        boolean singoli = config.getStampaTallonSeparati();
        if (singoli) {
            arrayList = WycashController.expandRowTallon(arrayList);
        }
        // An empty or null list returns before the try block, so the connection is not touched.
        if (arrayList == null || arrayList.isEmpty()) return;
        try {
            if (iWriteTermic.connection()) {
                // -2 marks that no slip has been opened yet, so the first header does not close a
                // previous slip.
                int idTallon = -2;
                for (ItemStampaTallon t : arrayList) {
                    // Parsed as (positive id and a different id) or singoli: rows with a
                    // non-positive id stay under the current slip, and separate mode starts a
                    // header for every row.
                    if (t.getIdTallon() > 0 && idTallon != t.getIdTallon() || singoli) {
                        // In grouped mode, starting a new slip first closes the previous one with
                        // divider, date, feeds and cut.
                        if (idTallon != -2 && !singoli) {
                            iWriteTermic.writeDividerLine();
                            iWriteTermic.newLine();
                            iWriteTermic.writeText(DateController.getInstance(mContext).todayCurrentPatternNoSec(), NO_PARAMS);
                            iWriteTermic.newLine(isKozen ? 2 : 4);
                            iWriteTermic.cutPaper();
                        }
                        idTallon = t.getIdTallon();
                        iWriteTermic.newLine();
                        iWriteTermic.writeText(Utils.fixStringSf20(t.getDescrizioneTallon()),
                                new WritePrinterParams(true, true, isKozen, WritePrinterParams.Alignment.CENTER));
                        iWriteTermic.writeDividerLine();
                    }

                    // Prefix: nothing for P rows, "RESO " for RE rows and four spaces otherwise.
                    String first = t.getTipo().equals("P") ? "" : t.getTipo().equals("RE") ? "RESO " : "    ";
                    String qty = "";
                    // Only P rows show a quantity: whole values as integers, e.g. "3 x", others
                    // rounded half-up to 3 decimals, e.g. "0.25 x".
                    if (t.getTipo().equals("P")) {
                        double mod = t.getQty() % 1;
                        if (mod == 0) {
                            qty = (int) Precision.round(t.getQty(), 0, BigDecimal.ROUND_HALF_UP) + " x";
                        } else {
                            qty = Precision.round(t.getQty(), 3, BigDecimal.ROUND_HALF_UP) + " x";
                        }
                    }
                    iWriteTermic.writeText(first + Utils.substring(qty, 9) + " "
                            + Utils.substring(Utils.fixStringSf20(t.getDescrizione()), countSub(14)), new WritePrinterParams(false, false, config.isDoubleWidthTallons()));
                    // In separate mode each row is closed and cut as its own slip.
                    if (singoli) {
                        iWriteTermic.writeDividerLine();
                        iWriteTermic.newLine();
                        iWriteTermic.writeText(DateController.getInstance(mContext).todayCurrentPatternNoSec(), NO_PARAMS);
                        iWriteTermic.newLine(isKozen ? 2 : 4);
                        iWriteTermic.cutPaper();
                    }
                }
                // In grouped mode the last slip is closed after the loop.
                if (!singoli) {
                    iWriteTermic.writeDividerLine();
                    iWriteTermic.newLine();
                    iWriteTermic.writeText(DateController.getInstance(mContext).todayCurrentPatternNoSec(), NO_PARAMS);
                    iWriteTermic.newLine(isKozen ? 2 : 4);
                    iWriteTermic.cutPaper();
                }
            } else {
                // The connection failure is thrown inside the try and caught just below, so it is
                // only logged and never reaches the caller.
                throw new Exception(getStatusBy(-3).getErrorMessage());
            }
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        } finally {
            if (iWriteTermic != null) iWriteTermic.disableConnection();
        }
    }

    @Override
    public TermicReplyPacketData ristampaScontrinoNonFiscale(long idVenban) {
        // Reprints the stored sale and its notes in the full non-fiscal mode.
        return stampaDemoScontrinoNonFiscale(dbHandler.getVenbanByIdVenban(idVenban),
                dbHandler.getNoteScontrinoByVenbanId(idVenban), 0);
    }

    @Override
    public TermicReplyPacketData stampaScontrinoCortesia(long idVenban) {
        // Prints the stored sale in courtesy mode, without prices.
        return stampaDemoScontrinoNonFiscale(dbHandler.getVenbanByIdVenban(idVenban),
                dbHandler.getNoteScontrinoByVenbanId(idVenban), SCONTRINO_CORTESIA);
    }

    // mode 1 prints the courtesy receipt (no prices), any other value the full non-fiscal receipt
    public TermicReplyPacketData stampaDemoScontrinoNonFiscale(Venban venban, ArrayList<Nota> note, int mode) {
        // Nothing is printed when getNoEscludiFiscale is false; the method still returns success.
        try {
            TreeNode<VenbanRow> venbanRows = dbHandler.getVenbanRowsByVenbanId(venban.getId(), false);
            if (dbHandler.getNoEscludiFiscale(venban.getId())) {
                boolean res = iWriteTermic.connection();
                if (!res) {
                    return getStatusBy(-3);
                }

                stampaIntestazione();

                if (mode != SCONTRINO_CORTESIA) {
                    for (VenbanRow row : venbanRows.toValueList()) {
                        // Zero-price rows are skipped unless configured or of type ME.
                        if (!configuration.isPrintFiscalZero() && row.getPrezzo() == 0.00 && !row.getTipo().equalsIgnoreCase("ME"))
                            continue;
                        Prodotto p = dbHandler.getProduct(new GetById(row.getIdProdotto()));
                        if (p != null) {
                            // Here the "* qty X price" line comes before the description line;
                            // discounted rows then add the discount amount.
                            if (row.getSconto() > 0) {
                                if (row.getQty() % 1 == 0) {
                                    iWriteTermic.writeText(String.format(allignStart(0), "* " + (int) row.getQty() + " X " + Utils.decimalFormat(row.getPrezzo())), NO_PARAMS);
                                } else if (row.getQty() != 1) {
                                    iWriteTermic.writeText(String.format(allignStart(0), "* " + Utils.decimalFormat(row.getQty()) + " X " + Utils.decimalFormat(row.getPrezzo())), NO_PARAMS);
                                }
                                iWriteTermic.writeText(String.format(allignStart(12), row.getDescrizioneProdottoEcrNoClear(countSub(12))) + String.format("%12s", Utils.decimalFormat((row.getPrezzo() * row.getQty()))), NO_PARAMS);
                                iWriteTermic.writeText(String.format(allignStart(21), "  SCONTO " + Utils.formattaSconto(row.getSconto()) + "%")
                                        + String.format("%21s", "-" + Utils.decimalFormat(row.getPrezzo() * row.getQty() - row.getPrezzoScontato() * row.getQty())), NO_PARAMS);
                            } else {
                                if (row.getQty() % 1 == 0) {
                                    if (row.getQty() != 1) {
                                        iWriteTermic.writeText(String.format(allignStart(0), "* " + (int) row.getQty() + " X " + Utils.decimalFormat(row.getPrezzo())), NO_PARAMS);
                                    }
                                } else if (row.getQty() != 1) {
                                    iWriteTermic.writeText(String.format(allignStart(0), "* " + Utils.decimalFormat(row.getQty()) + " X " + Utils.decimalFormat(row.getPrezzo())), NO_PARAMS);
                                }
                                iWriteTermic.writeText(String.format(allignStart(12), row.getDescrizioneProdottoEcrNoClear(countSub(12))) + String.format("%12s", Utils.decimalFormat(row.getTotale())), NO_PARAMS);
                            }
                        } else {
                            iWriteTermic.writeText(String.format(allignStart(12), row.getDescrizioneProdottoEcrNoClear(countSub(12))) + String.format("%12s", Utils.decimalFormat(row.getPrezzo() * row.getQty())), NO_PARAMS);
                        }
                    }
                    iWriteTermic.writeDividerLine();
                    // Each payment slot gets its own labelled line only when positive; slots 5 to
                    // 8 use their FormaPagamento description.
                    if (venban.getPaga1() > 0)
                        iWriteTermic.writeText(String.format(allignStart(21), "CONTANTI") + String.format("%21s", Utils.decimalFormat(venban.getPaga1())), NO_PARAMS);
                    if (venban.getPaga2() > 0)
                        iWriteTermic.writeText(String.format(allignStart(21), "CARTE") + String.format("%21s", Utils.decimalFormat(venban.getPaga2())), NO_PARAMS);
                    if (venban.getPaga3() > 0)
                        iWriteTermic.writeText(String.format(allignStart(21), "ASSEGNI") + String.format("%21s", Utils.decimalFormat(venban.getPaga3())), NO_PARAMS);
                    if (venban.getPaga4() > 0)
                        iWriteTermic.writeText(String.format(allignStart(21), "CREDITO") + String.format("%21s", Utils.decimalFormat(venban.getPaga4())), NO_PARAMS);
                    if (venban.getPaga5() > 0) {
                        FormaPagamento formaPagamento = dbHandler.getFormaPagamentoByIdPaga(5);
                        iWriteTermic.writeText(String.format(allignStart(12), Utils.substring(formaPagamento.getDescrizione(), countSub(12))) + String.format("%12s", Utils.decimalFormat(venban.getPaga5())), NO_PARAMS);
                    }
                    if (venban.getPaga6() > 0) {
                        FormaPagamento formaPagamento = dbHandler.getFormaPagamentoByIdPaga(6);
                        iWriteTermic.writeText(String.format(allignStart(12), Utils.substring(formaPagamento.getDescrizione(), countSub(12))) + String.format("%12s", Utils.decimalFormat(venban.getPaga6())), NO_PARAMS);
                    }
                    if (venban.getPaga7() > 0) {
                        FormaPagamento formaPagamento = dbHandler.getFormaPagamentoByIdPaga(7);
                        iWriteTermic.writeText(String.format(allignStart(12), Utils.substring(formaPagamento.getDescrizione(), countSub(12))) + String.format("%12s", Utils.decimalFormat(venban.getPaga7())), NO_PARAMS);
                    }
                    if (venban.getPaga8() > 0) {
                        FormaPagamento formaPagamento = dbHandler.getFormaPagamentoByIdPaga(8);
                        iWriteTermic.writeText(String.format(allignStart(12), Utils.substring(formaPagamento.getDescrizione(), countSub(12))) + String.format("%12s", Utils.decimalFormat(venban.getPaga8())), NO_PARAMS);
                    }
                    // Custom payments are all listed, whatever their amount.
                    for (VenbanPayments paymentsRow : venban.getCustomPayments()) {
                        iWriteTermic.writeText(String.format(allignStart(12), Utils.substring(paymentsRow.getDescrizione(), countSub(12))) + String.format("%12s", Utils.decimalFormat(paymentsRow.getTotale())), NO_PARAMS);
                    }
                    iWriteTermic.writeText(String.format(allignStart(21), "TOTAL")
                            + String.format("%21s", Utils.decimalFormat(venban.getTotale())), DHEIGHT_PARAMS);
                } else {
                    // Courtesy mode lists quantities and descriptions only.
                    iWriteTermic.writeText("SCONTRINO CORTESIA", NO_PARAMS);
                    iWriteTermic.writeDividerLine();
                    for (VenbanRow row : venbanRows.toValueList()) {
                        if (!configuration.isPrintFiscalZero() && row.getPrezzo() == 0.00 && !row.getTipo().equalsIgnoreCase("ME"))
                            continue;
                        Prodotto prodotto = dbHandler.getProduct(new GetById(row.getIdProdotto()));
                        if (prodotto != null) {
                            // Weighed products show the quantity with 3 decimals and any dot
                            // turned into a comma, e.g. 0.25 as "0,250"; whole quantities use a
                            // 3-character field.
                            if (prodotto.getaPeso()) {
                                iWriteTermic.writeText(String.format("%-7s", Utils.replaceChar(String.format("%.3f", row.getQty()), ".", ",")) +
                                        " Kg X " + row.getDescrizioneProdottoEcrNoClear(30), NO_PARAMS);
                            } else if (row.getQty() % 1 == 0) {
                                iWriteTermic.writeText(String.format("%-3s", (int) row.getQty()) + " X " +
                                        row.getDescrizioneProdottoEcrNoClear(30), NO_PARAMS);
                            } else {
                                iWriteTermic.writeText(String.format("%-5s", Utils.replaceChar(String.format("%.3f", row.getQty()), ".", ",")) +
                                        " X " + row.getDescrizioneProdottoEcrNoClear(30), NO_PARAMS);
                            }
                        } else if (row.getPrezzo() > 0) {
                            iWriteTermic.writeText(String.format("%-3s", (int) row.getQty()) + " X " +
                                    row.getDescrizioneProdottoEcrNoClear(30), NO_PARAMS);
                        }
                    }
                    iWriteTermic.writeDividerLine();
                }
                iWriteTermic.newLine(2);
                if (note != null && !note.isEmpty()) {
                    iWriteTermic.writeText(Utils.centerString("ANNOTAZIONI", numChar), NO_PARAMS);
                    for (Nota n : note) {
                        iWriteTermic.writeText(Utils.substring(n.getLine(), numChar), NO_PARAMS);
                    }
                    iWriteTermic.newLine(2);
                }
                // Non-fiscal footer, printed only when at least one of its rows is filled.
                stampaPieNonFiscali();
                // The timestamp is the sale's stored date, not the time of printing.
                iWriteTermic.writeText("Data e ora di stampa: " + DateController.getInstance(mContext).toCurrentPatternNoSec(venban.getData()), NO_PARAMS);
                iWriteTermic.newLine(4);
                iWriteTermic.cutPaper(false);
            }
            return getStatusBy(0);
        } catch (IOException ex) {
            DebugLogger.getInstance().writeException(ex);
            return getStatusBy(-3);
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            return getStatusBy(-2);
        } finally {
            if (iWriteTermic != null) iWriteTermic.disableConnection();
        }
    }

    /**
     * Prints the financial report section by section.
     * Status codes: 0 success, -2 generic error, -3 connection error.
     */
    @Override
    public TermicReplyPacketData stampaRapportoFinanziario(Cassiere cassiere,
                                                           FilterRapportoFinanziario filterRapportoFinanziario,
                                                           String totaleScontrini,
                                                           String totaleVendita,
                                                           String totalePezziVenduti,
                                                           String totaleSconti,
                                                           String totalePezziScontati,
                                                           String totaleResi,
                                                           String totalePezziRitornati,
                                                           String totaleMovimentoCassa,
                                                           String totaleInCassa,
                                                           String numeroFatture,
                                                           String totaleFatture,
                                                           String numeroCreditNote,
                                                           String totaleCreditNote,
                                                           String totaleFattNoScont,
                                                           ArrayList<RF_FormePagamento> listaFormePagamento,
                                                           ArrayList<RF_FormePagamento> listaFormePagamentoFatture,
                                                           ArrayList<MovimentiCassa> listaMovimenti,
                                                           ArrayList<RF_VenditaCassiere> listaCassieri,
                                                           ArrayList<RF_VenditaCameriere> listaCamerieri,
                                                           ArrayList<RF_AliquoteIva> listaIvaVendite,
                                                           ArrayList<RF_ItemCategorie> listaCategorie,
                                                           ArrayList<RF_ItemProdotti> listaProdotti,
                                                           boolean stampaCategorie,
                                                           boolean stampaProdotti,
                                                           boolean stampaCassieri,
                                                           boolean stampaCamerieri,
                                                           boolean stampaAcconti,
                                                           String totaleEuroAnnullati,
                                                           String totaleNumProdottiAnnullati,
                                                           String totaleScontriniAnnullati,
                                                           TreeNode<Categoria> categoriesTree,
                                                           RF_ItemAcconti totaliAcconti) {
        // Prints the sections in a fixed order from values the caller already computed; null lists
        // skip their section, and the boolean flags turn the optional sections on.
        try {
            if (!iWriteTermic.connection())
                return getStatusBy(-3);
            stampaIntestazione();
            iWriteTermic.newLine();
            String finalPeriod;
            // Report type 0 prints the date range and the hour range as two digits, e.g. 08 to 22;
            // any other type prints "as of" the current time.
            if (filterRapportoFinanziario.getTypeOfRapporto() == 0) {
                finalPeriod = "Periodo dal " + formatData.format(filterRapportoFinanziario.getTmpInizioDate()) + " al " + formatData.format(filterRapportoFinanziario.getTmpFineDate());
                iWriteTermic.writeText(Utils.centerString(finalPeriod, numChar), NO_PARAMS);
                finalPeriod = "Dall ora : " + String.format("%02d", filterRapportoFinanziario.getOraInizio()) + " all ora : " + String.format("%02d", filterRapportoFinanziario.getOraFine());
                iWriteTermic.writeText(Utils.centerString(finalPeriod, numChar));
            } else {
                finalPeriod = DateController.getInstance(mContext).todayCurrentPatternNoSec();
                iWriteTermic.writeText(Utils.centerString("Rapporto finanziario al", numChar), NO_PARAMS);
                iWriteTermic.writeText(Utils.centerString(finalPeriod, numChar), NO_PARAMS);
            }
            // Operator and movement-type filter lines depend on the requesting cashier's flags.
            if (cassiere.getFlagRapportoPerCassieri()) {
                // Operator id 0 means all operators.
                finalPeriod = "Operatore : " + (filterRapportoFinanziario.getIdCassiere() == 0 ? "Tutti" : dbHandler.getCassiere(filterRapportoFinanziario.getIdCassiere(), null).getNominativo());
                iWriteTermic.writeText(Utils.centerString(finalPeriod, numChar));
            }
            if (cassiere.getFlagMovimentiGestionali()) {
                finalPeriod = "Tutti";
                if (filterRapportoFinanziario.getTipoSearchMovimento().equals(RicercaMovimentoType.MOVIMENTOGESTIONALE)) {
                    finalPeriod = "Solo movimenti gestionali";
                } else if (filterRapportoFinanziario.getTipoSearchMovimento().equals(RicercaMovimentoType.SCONTRINO)) {
                    finalPeriod = "Tutto tranne movimenti gestionali";
                }
                finalPeriod = "Tipo Movimento : " + finalPeriod;
                iWriteTermic.writeText(Utils.centerString(finalPeriod, numChar));
            }
            if (filterRapportoFinanziario.getIdSala() != 0) {
                finalPeriod = "Sala : " + filterRapportoFinanziario.getNomeSala(dbHandler);
                iWriteTermic.writeText(Utils.centerString(finalPeriod, numChar));
            }
            iWriteTermic.writeDividerLine();
            iWriteTermic.writeText("VENDITE", BOLD_PARAMS);
            iWriteTermic.writeDividerLine();
            iWriteTermic.writeText(String.format(allignStart(12), "TOTAL EURO") + String.format("%12s", totaleVendita), NO_PARAMS);
            iWriteTermic.writeText(String.format(allignStart(12), "SCONTRINI") + String.format("%12s", totaleScontrini), NO_PARAMS);
            iWriteTermic.writeText(String.format(allignStart(12), "Num. Pezzi") + String.format("%12s", totalePezziVenduti), NO_PARAMS);
            iWriteTermic.writeText(String.format(allignStart(12), "TOTAL EURO ANNULLATI") + String.format("%12s", totaleEuroAnnullati), NO_PARAMS);
            iWriteTermic.writeText(String.format(allignStart(12), "SCONTRINI ANNULLATI") + String.format("%12s", totaleScontriniAnnullati), NO_PARAMS);
            iWriteTermic.writeText(String.format(allignStart(12), "Num. Pezzi Annullati") + String.format("%12s", totaleNumProdottiAnnullati), NO_PARAMS);
            iWriteTermic.newLine();
            iWriteTermic.writeText("SCONTI", BOLD_PARAMS);
            iWriteTermic.writeDividerLine();
            iWriteTermic.writeText(String.format(allignStart(12), "TOTAL EURO") + String.format("%12s", totaleSconti), NO_PARAMS);
            iWriteTermic.writeText(String.format(allignStart(12), "Num. Pezzi") + String.format("%12s", totalePezziScontati), NO_PARAMS);
            iWriteTermic.newLine();
            iWriteTermic.writeText("RESI", BOLD_PARAMS);
            iWriteTermic.writeDividerLine();
            iWriteTermic.writeText(String.format(allignStart(12), "TOTAL EURO") + String.format("%12s", totaleResi), NO_PARAMS);
            iWriteTermic.writeText(String.format(allignStart(12), "Num. Pezzi") + String.format("%12s", totalePezziRitornati), NO_PARAMS);
            iWriteTermic.newLine();
            iWriteTermic.writeText("FATTURE", BOLD_PARAMS);
            iWriteTermic.writeDividerLine();
            iWriteTermic.writeText(String.format(allignStart(12), "TOTAL EURO") + String.format("%12s", totaleFatture), NO_PARAMS);
            iWriteTermic.writeText(String.format(allignStart(12), "Num. fatture") + String.format("%12s", numeroFatture), NO_PARAMS);
            iWriteTermic.newLine();
            iWriteTermic.writeText("NOTE DI CREDITO", BOLD_PARAMS);
            iWriteTermic.writeDividerLine();
            iWriteTermic.writeText(String.format(allignStart(12), "TOTAL EURO") + String.format("%12s", totaleCreditNote), NO_PARAMS);
            iWriteTermic.writeText(String.format(allignStart(12), "Num. Note di Credito") + String.format("%12s", numeroCreditNote), NO_PARAMS);
            iWriteTermic.newLine();
            // Payment forms with a zero amount are left out.
            if (listaFormePagamento != null) {
                iWriteTermic.writeText("FORME PAGAMENTO", BOLD_PARAMS);
                iWriteTermic.writeText(String.format(allignStart(12), "Pagamento") + "        Euro", NO_PARAMS);
                iWriteTermic.writeDividerLine();
                for (RF_FormePagamento item : listaFormePagamento) {
                    if (item.getValore() != 0)
                        iWriteTermic.writeText(String.format(allignStart(12), Utils.substring(item.getTipoPagamento(), countSub(12))) + String.format("%12s", Utils.decimalFormat(item.getValore())), NO_PARAMS);
                }
                iWriteTermic.writeDividerLine();
            }
            iWriteTermic.newLine();
            if (listaFormePagamentoFatture != null) {
                iWriteTermic.writeText("FORME PAGAMENTO FATTURE", BOLD_PARAMS);
                iWriteTermic.writeText(String.format(allignStart(12), "Pagamento") + "        Euro", NO_PARAMS);
                iWriteTermic.writeDividerLine();
                for (RF_FormePagamento item : listaFormePagamentoFatture) {
                    if (item.getValore() != 0)
                        iWriteTermic.writeText(String.format(allignStart(12), Utils.substring(item.getTipoPagamento(), countSub(12))) + String.format("%12s", Utils.decimalFormat(item.getValore())), NO_PARAMS);
                }
                iWriteTermic.writeDividerLine();
                iWriteTermic.newLine();
            }
            double totMovimentiCassa = 0;
            // The cash movement section needs a non-null list; its divider and total line are
            // printed even when the list is empty.
            if (listaMovimenti != null) {
                if (!listaMovimenti.isEmpty()) {
                    iWriteTermic.writeText("MOVIMENTI CASSA", BOLD_PARAMS);
                    iWriteTermic.writeText(String.format(allignStart(12), "Descrizione") + "        Euro", NO_PARAMS);
                    iWriteTermic.writeDividerLine();
                    for (MovimentiCassa item : listaMovimenti) {
                        if (item.getValore() != 0)
                            iWriteTermic.writeText(String.format(allignStart(12), Utils.substring(item.getOperazione(), countSub(12))) + String.format("%12s", Utils.decimalFormat(item.getValore())), NO_PARAMS);
                        // Zero movements are hidden but still added, which leaves the total
                        // unchanged.
                        totMovimentiCassa += item.getValore();
                    }
                }
                iWriteTermic.writeDividerLine();
                iWriteTermic.writeText("TOTAL " + String.format(allignEnd(6), Utils.decimalFormat(totMovimentiCassa)), NO_PARAMS);
                iWriteTermic.newLine();
            }
            // The VAT section shows the number of receipts and the amount per rate; the divider is
            // printed even for an empty list.
            if (listaIvaVendite != null) {
                if (!listaIvaVendite.isEmpty()) {
                    iWriteTermic.writeText("ALIQUOTE IVA", BOLD_PARAMS);
                    iWriteTermic.writeText(String.format(allignStart(21), "Aliquota") + "Scontrini        Euro", NO_PARAMS);
                    iWriteTermic.writeDividerLine();
                    for (RF_AliquoteIva item : listaIvaVendite) {
                        if (item.getTotaleAliquota() != 0)
                            iWriteTermic.writeText(String.format(allignStart(21), Utils.substring(item.getDescrizioneAliquota(), countSub(21))) + String.format("%9s", item.getNumScontrini()) + String.format("%12s", Utils.decimalFormat(item.getTotaleAliquota())), NO_PARAMS);
                    }
                }
                iWriteTermic.writeDividerLine();
                iWriteTermic.newLine();
            }
            if (listaCassieri != null) {
                if (!listaCassieri.isEmpty() && stampaCassieri) {
                    iWriteTermic.writeText("VENDITA PER CASSIERE", BOLD_PARAMS);
                    iWriteTermic.writeText(String.format(allignStart(21), "Descrizione") + "Scontrini        Euro", NO_PARAMS);
                    iWriteTermic.writeDividerLine();
                    for (RF_VenditaCassiere item : listaCassieri) {
                        if (item.getValoreEuro() != 0)
                            iWriteTermic.writeText(String.format(allignStart(21), Utils.substring(item.getNominativoCassiere(), countSub(21))) + String.format("%9s", item.getNumeroScontrini()) + String.format("%12s", Utils.decimalFormat(item.getValoreEuro())), NO_PARAMS);
                    }
                    iWriteTermic.writeDividerLine();
                    iWriteTermic.newLine();
                }
            }
            if (listaCamerieri != null) {
                if (!listaCamerieri.isEmpty() && stampaCamerieri) {
                    iWriteTermic.writeText("VENDITA PER CAMERIERE", BOLD_PARAMS);
                    iWriteTermic.writeText(String.format(allignStart(21), "Descrizione") + " Coperti         Euro", NO_PARAMS);
                    iWriteTermic.writeDividerLine();
                    for (RF_VenditaCameriere item : listaCamerieri) {
                        if (item.getValoreEuro() != 0)
                            iWriteTermic.writeText(String.format(allignStart(21), Utils.substring(item.getNominativo(), countSub(21))) + String.format("%8s", item.getPzCoperto()) + String.format("%13s", Utils.decimalFormat(item.getValoreEuro())), NO_PARAMS);
                    }
                    iWriteTermic.writeDividerLine();
                    iWriteTermic.newLine();
                }
            }
            // Each category prints its full path from categoriesTree on one 42-character row, then
            // pieces and amount in two 21-character fields.
            if (listaCategorie != null && stampaCategorie) {
                if (!listaCategorie.isEmpty()) {
                    iWriteTermic.writeText("VENDUTO PER CATEGORIA", BOLD_PARAMS);
                    iWriteTermic.writeText(String.format("%-42s", "Descrizione"), NO_PARAMS);
                    iWriteTermic.writeText(String.format("%21s%21s", "Pezzi", "Euro"), NO_PARAMS);
                    iWriteTermic.writeDividerLine();
                    for (RF_ItemCategorie item : listaCategorie) {
                        if (item.getTotale() != 0) {
                            TreeNode<Categoria> current = categoriesTree.getNodePositionBy(n -> n.getId() == item.getIdCat());
                            iWriteTermic.writeText(String.format("%-42s", Utils.substring(Utils.fixStringSf20(current.getPathAsString(Categoria::getDescrizione)), 42)), NO_PARAMS);
                            // Whole piece counts print as integers, others with three decimals.
                            if (item.getPezzi() % 1 == 0) {
                                iWriteTermic.writeText(String.format("%21s%21s", (int) item.getPezzi(), Utils.decimalFormat(item.getTotale())), NO_PARAMS);
                            } else {
                                iWriteTermic.writeText(String.format("%21s%21s", Utils.threeDecimalFormat(item.getPezzi()), Utils.decimalFormat(item.getTotale())), NO_PARAMS);
                            }
                        }
                    }
                }
                iWriteTermic.writeDividerLine();
            }
            if (listaProdotti != null) {
                if (!listaProdotti.isEmpty() && stampaProdotti) {
                    iWriteTermic.writeText("VENDUTO PER PRODOTTO", BOLD_PARAMS);
                    iWriteTermic.writeText(String.format(allignStart(21), "Descrizione") + "Pezzi            Euro", NO_PARAMS);
                    iWriteTermic.writeDividerLine();
                    for (RF_ItemProdotti item : listaProdotti) {
                        if (item.getTotale() != 0) {
                            if (item.getPezzi() % 1 == 0)
                                iWriteTermic.writeText(String.format(allignStart(21), Utils.substring(item.getDescrizione(), countSub(21))) + String.format("%9s", (int) item.getPezzi()) + String.format("%12s", Utils.decimalFormat(item.getTotale())), NO_PARAMS);
                            else
                                iWriteTermic.writeText(String.format(allignStart(21), Utils.substring(item.getDescrizione(), countSub(21))) + String.format("%9s", Utils.threeDecimalFormat(item.getPezzi())) + String.format("%12s", Utils.decimalFormat(item.getTotale())), NO_PARAMS);
                        }
                    }
                    iWriteTermic.writeDividerLine();
                }
            }
            // The advance-payment section needs the cashier's flag, the stampaAcconti flag and
            // non-null totals.
            if (cassiere.getFlagGestioneAcconto() && stampaAcconti && totaliAcconti != null) {
                iWriteTermic.writeText("VENDUTO PER SOSPESI", BOLD_PARAMS);
                iWriteTermic.writeDividerLine();
                iWriteTermic.writeText(String.format(allignStart(12), "Emessi") + String.format("%12s", Utils.decimalFormat(totaliAcconti.getTotEmessi())), NO_PARAMS);
                iWriteTermic.writeText(String.format(allignStart(12), "Incassati") + String.format("%12s", Utils.decimalFormat(totaliAcconti.getTotIncassati())), NO_PARAMS);
                iWriteTermic.writeText(String.format(allignStart(12), "Da incassare") + String.format("%12s", Utils.decimalFormat(totaliAcconti.getTotDaIncassare())), NO_PARAMS);
                iWriteTermic.writeDividerLine();
            }
            iWriteTermic.newLine();
            iWriteTermic.writeText("TOTALI", BOLD_PARAMS);
            iWriteTermic.writeDividerLine();
            iWriteTermic.writeText(String.format(allignStart(21), "Vendite") + String.format("%21s", totaleVendita), NO_PARAMS);
            iWriteTermic.writeText(String.format(allignStart(21), "Movimenti cassa") + String.format("%21s", totaleMovimentoCassa), NO_PARAMS);
            iWriteTermic.writeText(String.format(allignStart(21), "Fatture dirette") + String.format("%21s", totaleFattNoScont), NO_PARAMS);
            iWriteTermic.writeDividerLine();
            iWriteTermic.writeText(String.format(allignStart(21), "TOTAL IN CASSA") + String.format("%21s", totaleInCassa), NO_PARAMS);
            iWriteTermic.newLine();
            finalPeriod = "Stampato il " + DateController.getInstance(mContext).todayCurrentPatternNoSec();
            iWriteTermic.writeText(finalPeriod, NO_PARAMS);
            iWriteTermic.newLine();
            finalPeriod = "Operatore";
            iWriteTermic.writeText(finalPeriod, NO_PARAMS);
            // Operator id zero-padded to 8 characters.
            finalPeriod = String.format("%8s", cassiere.getId()).replace(' ', '0');
            iWriteTermic.writeText(finalPeriod, NO_PARAMS);
            iWriteTermic.newLine(4);
            iWriteTermic.cutPaper(false);
            return getStatusBy(0);
        } catch (IOException e) {
            DebugLogger.getInstance().writeException(e);
            return getStatusBy(-3);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return getStatusBy(-2);
        } finally {
            if (iWriteTermic != null)
                iWriteTermic.disableConnection();
        }
    }

    @Override
    public ReplyPacketData stampaAcconto(Acconto acconto, Cassiere cassiere, ArrayList<RigaVenditaAbstract> prodotti) {
        try {
            // The connection opens before the null and copy checks, so a null acconto still
            // connects and then disconnects in finally.
            if (!iWriteTermic.connection())
                return getStatusBy(-3);
            if (acconto == null || configuration.getCopieAcconto() == 0)
                return getStatusBy(0);
            // One slip per configured copy.
            for (int i = 0; i < configuration.getCopieAcconto(); i++) {
                iWriteTermic.writeText("SOSPESO", DHEIGHT_CENTER_PARAMS);
                iWriteTermic.writeText(printCurrentDataTime(mContext), NO_PARAMS_CENTER);
                iWriteTermic.writeDividerLine();
                iWriteTermic.writeText("NOME COGNOME");
                iWriteTermic.writeText(acconto.getDescrizione(), BOLD_PARAMS);
                if (!acconto.getTelefono().isEmpty()) {
                    iWriteTermic.writeText("TELEFONO");
                    iWriteTermic.writeText(acconto.getTelefono(), BOLD_PARAMS);
                }
                iWriteTermic.writeText("DATA SCADENZA");
                // A missing or empty expiry date prints "ILLIMITATA".
                iWriteTermic.writeText((acconto.getDataScadenza() != null && !acconto.getDataScadenza().isEmpty()) ?
                        DateController.getInstance(mContext).toCurrentPatternData(acconto.getDataScadenza()) : "ILLIMITATA", BOLD_PARAMS);
                iWriteTermic.writeDividerLine();
                int num_coperti = 0;
                double totaleCoperto = 0, qtaPizze = 0.0;
                if (!prodotti.isEmpty()) {
                    iWriteTermic.writeText(String.format(formatRow2(14), "DESCRIZIONE", "TOTALE"), BOLD_PARAMS);
                    iWriteTermic.writeDividerLine();
                    for (RigaVenditaAbstract rva : prodotti) {
                        // Parsed as (zero total without the print-zero setting and not ME) or type
                        // C: both kinds of row are skipped.
                        if (!configuration.isPrintPRZero() && rva.getTotale() == 0 && !rva.getTipo().equalsIgnoreCase("ME") || rva.getTipo().equalsIgnoreCase("C"))
                            continue;
                        // O rows feed the covers count and amount instead of printing.
                        if (rva.getTipo().equalsIgnoreCase("O")) {
                            num_coperti += rva.getQty();
                            totaleCoperto += rva.getTotale();
                        } else if (rva.getTipo().equalsIgnoreCase("SC")) {
                            iWriteTermic.writeText(String.format(allignStart(13), rva.getDescrizioneProdottoEcrNoClear(countSub(13))) + " " +
                                    String.format("%12s", Utils.decimalFormat(rva.getTotale())), stpComanda.getParamsPietanze());
                        } else {
                            // The product rows follow the same layout as stampaPreconto, without
                            // the pre-bill exclusion check.
                            qtaPizze += rva.getQty();
                            WritePrinterParams writePrinterParamsFinal;
                            if (rva.getTipo().equalsIgnoreCase("V"))
                                writePrinterParamsFinal = stpComanda.getParamsVarCom();
                            else
                                writePrinterParamsFinal = stpComanda.getParamsPietanze();
                            if (rva.getQty() != 1) {
                                if (rva.getQty() % 1 == 0) {
                                    iWriteTermic.writeText((int) rva.getQty() + " x " + Utils.decimalFormat(Math.abs(rva.getPrezzo())), writePrinterParamsFinal);
                                } else
                                    iWriteTermic.writeText(Utils.threeDecimalFormat(rva.getQty()) + " x " + Utils.decimalFormat(Math.abs(rva.getPrezzo())), writePrinterParamsFinal);
                            }
                            printPietanzaCustomPrinter(false, writePrinterParamsFinal, rva, true, true);
                            if (rva.getPrezzo() != rva.getPrezzoScontato()) {
                                iWriteTermic.writeText(formatFiscaleRigo("SCONTO " + Utils.decimalFormat(rva.getSconto()) + "%", -rva.getScontoApplicato(), writePrinterParamsFinal), writePrinterParamsFinal);
                            }
                        }
                    }
                }
                iWriteTermic.writeDividerLine();
                if (totaleCoperto != 0 && stpComanda.getCopertoActive()) {
                    iWriteTermic.writeText(num_coperti + " x " + Utils.decimalFormat(totaleCoperto / num_coperti), stpComanda.getParamsCoperto());
                    iWriteTermic.writeText(String.format(allignStart(13), configuration.getDescrizioneCoperto()) + " " +
                            String.format("%12s", Utils.decimalFormat(totaleCoperto)), stpComanda.getParamsCoperto());
                }
                if (stpComanda.getDataPezziActive() && stpComanda.getNumPezzi()) {
                    iWriteTermic.writeText(writeNumPezzi(qtaPizze), stpComanda.getParamsData());
                    iWriteTermic.newLine();
                }
                if (num_coperti != 0 && stpComanda.getCopertoActive()) {
                    iWriteTermic.writeText("Num. " + configuration.getDescrizioneCoperto() + ": " + num_coperti, stpComanda.getParamsCoperto());
                    iWriteTermic.newLine();
                }
                // The three amounts come from the acconto object, not from the printed rows.
                iWriteTermic.writeText(String.format(formatRow2(14), "TOTALE SOSPESO :", Utils.decimalFormat(acconto.getTotale())));
                iWriteTermic.writeText(String.format(formatRow2(14), "SOSPESO :", Utils.decimalFormat(acconto.getSaldato())));
                iWriteTermic.writeText(String.format(formatRow2(14), "SALDO :", Utils.decimalFormat(acconto.getDaSaldare())));
                iWriteTermic.writeDividerLine();
                iWriteTermic.newLine();
                iWriteTermic.writeText("Operatore", NO_PARAMS);
                iWriteTermic.writeText(String.format("%8s", cassiere.getId()).replace(' ', '0'), NO_PARAMS);
                if (configuration.isStampaAccontoBarcode()) {
                    // The barcode is the id zero-padded to 13 digits, e.g. 57 becomes
                    // 0000000000057.
                    String barcode = String.format("%013d", acconto.getId());
                    iWriteTermic.setAllignament(WritePrinterParams.Alignment.CENTER);
                    iWriteTermic.stampaBarcode(barcode, 73);
                    iWriteTermic.setAllignament(WritePrinterParams.Alignment.START);
                }
                iWriteTermic.writeDividerLine();
                if (configuration.getHeaderAcconto() != null && !configuration.getHeaderAcconto().isEmpty())
                    iWriteTermic.writeText(configuration.getHeaderAcconto(), NO_PARAMS_CENTER);
                iWriteTermic.newLine(6);
                iWriteTermic.cutPaper();
            }
        } catch (IOException ex) {
            DebugLogger.getInstance().writeException(ex);
            return getStatusBy(-3);
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            // Both exception branches return the -3 mapping.
            return getStatusBy(-3);
        } finally {
            if (iWriteTermic != null)
                iWriteTermic.disableConnection();
        }
        return getStatusBy(0);
    }

    @Override
    public ReplyPacketData stampaReportAcconti(ArrayList<Acconto> lista, Cassiere cassiere, Double totale, FilterAcconto filtroData) {
        try {
            if (!iWriteTermic.connection())
                return getStatusBy(-3);
            // A null or empty list returns success after connecting, with nothing printed.
            if (lista == null || lista.isEmpty())
                return getStatusBy(0);
            iWriteTermic.writeText("REPORT SOSPESI", DHEIGHT_CENTER_PARAMS);
            iWriteTermic.newLine();
            iWriteTermic.writeText(filtroData.isDataCreazione() ? "Filtrato per data emissione " : "Filtrato per data scadenza ", NO_PARAMS_CENTER);
            iWriteTermic.writeText("dal " + DateController.getInstance(mContext).toCurrentPatternData(filtroData.getDataDal()) + " al " +
                    DateController.getInstance(mContext).toCurrentPatternData(filtroData.getDataAl()), NO_PARAMS_CENTER);
            iWriteTermic.writeDividerLine();
            iWriteTermic.writeText("Data emissione", BOLD_PARAMS);
            iWriteTermic.writeText(String.format(formatRow2(14), "Cliente", "Saldo"), BOLD_PARAMS);
            iWriteTermic.writeDividerLine();
            String lastData = "";
            // Rows are grouped by creation date: a bold date heading is printed whenever the
            // formatted date changes.
            for (int i = 0; i < lista.size(); i++) {
                String data = lista.get(i).getDataCreazione();
                if (!DateController.getInstance(mContext).toCurrentPatternData(data).equals(DateController.getInstance(mContext).toCurrentPatternData(lastData))) {
                    if (i != 0)
                        iWriteTermic.newLine();
                    // An empty date prints the unlimited heading; slashes in the date are replaced
                    // by dashes.
                    iWriteTermic.writeText(!data.isEmpty() ? DateController.getInstance(mContext).toCurrentPatternData(data).replace("/", "-") : " DATA ILLIMITATA", BOLD_PARAMS);
                    iWriteTermic.newLine();
                }
                iWriteTermic.writeText(String.format(formatRow2(14), lista.get(i).getDescrizione(), Utils.decimalFormat(lista.get(i).getDaSaldare())), NO_PARAMS);
                lastData = data;
            }
            iWriteTermic.writeDividerLine();
            // The total is the caller's value, unboxed; a null total ends in the generic error.
            iWriteTermic.writeText(String.format(formatRow2(14), "TOTALE", Utils.decimalFormat(totale.doubleValue())), NO_PARAMS);
            iWriteTermic.newLine();
            iWriteTermic.writeText("Stampato il " + DateController.getInstance(mContext).todayCurrentPatternNoSec(), NO_PARAMS);
            iWriteTermic.newLine();
            iWriteTermic.writeText("Operatore", NO_PARAMS);
            iWriteTermic.writeText(String.format("%8s", cassiere.getId()).replace(' ', '0'), NO_PARAMS);
            iWriteTermic.newLine(6);
            iWriteTermic.cutPaper();
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            return getStatusBy(-2);
        } finally {
            if (iWriteTermic != null)
                iWriteTermic.disableConnection();
        }
        return getStatusBy(0);
    }

    public TermicReplyPacketData stampaRaggruppamentoArticoloWyDelivery(Cassiere cassiere,
                                                                        ArrayList<RPD_Prodotti> articoli, String dataInizio, String dataFine, int statoOrdine,
                                                                        int tipoOrdine) {
        try {
            if (!iWriteTermic.connection())
                return getStatusBy(-3);
            stampaIntestazione();
            iWriteTermic.newLine();
            iWriteTermic.writeText("Analisi Categorie Wydelivery", new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
            iWriteTermic.writeDividerLine();
            iWriteTermic.writeText("Operatore " + cassiere.getNominativo(), NO_PARAMS);
            // One date line when start and end match, a range otherwise.
            if (!dataInizio.equalsIgnoreCase(dataFine)) {
                iWriteTermic.writeText("Dal " + dataInizio + " al " + dataFine, NO_PARAMS);
            } else
                iWriteTermic.writeText("Data " + dataInizio, NO_PARAMS);
            iWriteTermic.writeText("Stato " + WycashController.traduceStatoOrdineWyDelivery(mContext, statoOrdine), NO_PARAMS);
            iWriteTermic.writeText("Tipo " + WycashController.traduceTipoOrdineWyDelivery(mContext, tipoOrdine), NO_PARAMS);
            iWriteTermic.writeDividerLine();
            double totale = 0;
            double totaleQta = 0;
            for (RPD_Prodotti rpd_prodotto : articoli) {
                iWriteTermic.writeText(Utils.substring(rpd_prodotto.getDescrizione(), numChar), NO_PARAMS);
                // Code cut to countSub(17), quantity as an int in 5 characters, amount in 12.
                iWriteTermic.writeText(String.format(allignStart(17), Utils.substring(rpd_prodotto.getCodArticolo(), countSub(17))) +
                        String.format("%5s", (int) rpd_prodotto.getQty()) + String.format("%12s", Utils.decimalFormat(rpd_prodotto.getPrezzoTotale())), BOLD_PARAMS);
                totaleQta = totaleQta + rpd_prodotto.getQty();
                totale = totale + rpd_prodotto.getPrezzoTotale();
            }
            iWriteTermic.writeDividerLine();
            iWriteTermic.writeText("Totale " + String.format(allignEnd(7), Utils.decimalFormat(totale)), BOLD_PARAMS);
            iWriteTermic.writeText("Qt.a " + String.format(allignStart(5), (int) totaleQta), BOLD_PARAMS);
            iWriteTermic.writeDividerLine();
            iWriteTermic.newLine();
            iWriteTermic.writeText("Stampato il " + DateController.getInstance(mContext).todayCurrentPatternNoSec(), NO_PARAMS);
            iWriteTermic.newLine(5);
            iWriteTermic.cutPaper(false);
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            return getStatusBy(0);
        } finally {
            if (iWriteTermic != null)
                iWriteTermic.disableConnection();
        }
        return getStatusBy(0);
    }

    /**
     * Prints the loyalty block: a movement view when movimenti is true (previous balance, points
     * used, earned, available), otherwise a balance view. It neither connects nor disconnects, so
     * callers must have the connection open, and it ends with its own cut.
     */
    private TermicReplyPacketData stampaStatoPuntiFidelityInternal(boolean movimenti, Fidelity fidelity, Cassiere cassiere) throws Exception {
        if (!movimenti)
            iWriteTermic.writeText("SALDO PUNTI", NO_PARAMS_CENTER);
        //CORPO
        iWriteTermic.writeDividerLine();
        iWriteTermic.writeText(Utils.substring(String.format("%-13s", "NOMINATIVO : ") + fidelity.getNome() + " " + fidelity.getCognome(), numChar), NO_PARAMS);
        iWriteTermic.writeText(Utils.substring(String.format("%-13s", "NUM. CARD : ") + fidelity.getFidelityCard(), numChar), NO_PARAMS);
        if (movimenti) {
            // Previous balance is points taken minus points used, e.g. 120 − 40 = 80.
            iWriteTermic.writeText
                    (Utils.substring(String.format("%-25s", "PUNTI SALDO PRECEDENTE : ") + String.format("%7s", String.valueOf(fidelity.getPuntiPresi() - fidelity.getPuntiUsati())), numChar),
                            NO_PARAMS);
            iWriteTermic.writeText
                    (Utils.substring(String.format("%-25s", "PUNTI UTILIZZATI : ") + String.format("%7s", String.valueOf(fidelity.getPuntiInUtilizzo())), numChar),
                            NO_PARAMS);
            iWriteTermic.writeText
                    (Utils.substring(String.format("%-25s", "PUNTI GUADAGNATI : ") + String.format("%7s", String.valueOf(fidelity.getPuntiGuadagnati())), numChar),
                            NO_PARAMS);
            iWriteTermic.writeText
                    (Utils.substring(String.format("%-25s", "PUNTI DISPONIBILI : ") + String.format("%7s", String.valueOf(fidelity.getPuntiUtilizzabili())), numChar),
                            NO_PARAMS);
        } else {
            iWriteTermic.writeText
                    (Utils.substring(String.format("%-20s", "PUNTI PRESI : ") + String.format("%7s", String.valueOf(fidelity.getPuntiPresi())), numChar),
                            NO_PARAMS);
            iWriteTermic.writeText
                    (Utils.substring(String.format("%-20s", "PUNTI UTILIZZATI : ") + String.format("%7s", String.valueOf(fidelity.getPuntiUsati())), numChar),
                            NO_PARAMS);
            iWriteTermic.writeText
                    (Utils.substring(String.format("%-20s", "PUNTI DISPONIBILI : ") + String.format("%7s", String.valueOf(fidelity.getPuntiDisponibli())), numChar),
                            NO_PARAMS);
        }
        iWriteTermic.writeDividerLine();
        iWriteTermic.newLine();
        // The operator id is printed only when a cashier is given; receipt callers pass null.
        if (cassiere != null) {
            iWriteTermic.writeText("Operatore", NO_PARAMS);
            iWriteTermic.writeText(String.format("%8s", cassiere.getId()).replace(' ', '0'), NO_PARAMS);
        }
        iWriteTermic.newLine(4);
        iWriteTermic.cutPaper(false);
        return getStatusBy(0);
    }

    @Override
    public TermicReplyPacketData stampaStatoPuntiFidelity(boolean movimenti, Fidelity fidelity, Cassiere cassiere) {
        try {
            // Public wrapper that opens the connection around stampaStatoPuntiFidelityInternal and
            // releases it in finally.
            if (!iWriteTermic.connection())
                return getStatusBy(-3);
            return stampaStatoPuntiFidelityInternal(movimenti, fidelity, cassiere);
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            return getStatusBy(-2);
        } finally {
            if (iWriteTermic != null)
                iWriteTermic.disableConnection();
        }
    }

    @Override
    public ReplyPacketData stampaTraferimentoCard(PayedCardBasic cardOrigine, PayedCardBasic cardDest, Cassiere cassiere) {
        try{
            if (iWriteTermic.connection()) {
                // Gift cards and prepaid cards differ only in the title label.
                iWriteTermic.writeText("TRASFERIMENTO CREDITO  " + (cardDest.getFidelityType() == FidelityProfilo.FidelityType.GIFT_CARD ? "GIFT CARD" : "PREPAGATA"), NO_PARAMS_CENTER);
                iWriteTermic.newLine();
                iWriteTermic.writeText("IMPORTO TRASFERITO EURO : ", NO_PARAMS);
                // The amount printed is the source card's balance.
                iWriteTermic.writeText(Utils.decimalFormat(cardOrigine.getSaldoInConto()),NO_PARAMS);

                iWriteTermic.writeText("DALLA CARD: ",NO_PARAMS);
                iWriteTermic.writeText(cardOrigine.getNumCard(),NO_PARAMS);
                iWriteTermic.writeText(Utils.fixStringSf20(cardOrigine.getNome() + " " + cardOrigine.getCognome()),NO_PARAMS);
                iWriteTermic.newLine();
                iWriteTermic.writeText("ALLA CARD: ",NO_PARAMS);
                iWriteTermic.writeText(cardDest.getNumCard(),NO_PARAMS);
                iWriteTermic.writeText(cardDest.getNome() + " " + cardDest.getCognome(),NO_PARAMS);
                iWriteTermic.newLine(2);

                String operatore = "Operatore";
                iWriteTermic.writeText(Utils.substring(operatore,numChar), NO_PARAMS);
                iWriteTermic.writeText(String.format("%" + 8 + "s", cassiere.getId()).replace(' ', '0'), NO_PARAMS);
                iWriteTermic.writeDividerLine();
                iWriteTermic.newLine(3);
                iWriteTermic.cutPaper(false);
            } else return getStatusBy(-3);
        } catch (Exception e){
            DebugLogger.getInstance().writeException(e);
            return getStatusBy(-2);
        } finally {
            if(iWriteTermic!=null) iWriteTermic.disableConnection();
        }
        return getStatusBy(0);
    }

    @Override
    public TermicReplyPacketData stampaTallonsPayedCard(PayedCardBasic cardToPrint, ItemStoricoPayedCard.TypeOperazione operazione, Cassiere cassiere) {
        try {
            if (iWriteTermic.connection()) {
                // Creation prints a release title; the three movement operations print a summary
                // title; any other operation prints no title.
                switch (operazione){
                    case CREAZIONE:{
                        iWriteTermic.writeText("RILASCIO " + (cardToPrint.getFidelityType() == FidelityProfilo.FidelityType.GIFT_CARD ? "GIFT CARD" : "PREPAGATA"), NO_PARAMS_CENTER);
                    }break;
                    case GENERICA_POSITIVA:
                    case GENERICA_NEGATIVA:
                    case PAGAMENTO:{
                        iWriteTermic.writeText("RIEPILOGO " + (cardToPrint.getFidelityType() == FidelityProfilo.FidelityType.GIFT_CARD ? "GIFT CARD" : "PREPAGATA"), NO_PARAMS_CENTER);
                    }break;
                }

                iWriteTermic.writeDividerLine();
                iWriteTermic.writeText("NOMINATIVO : ", NO_PARAMS);
                iWriteTermic.writeText(Utils.substring(cardToPrint.getNome() + " " + cardToPrint.getCognome(), numChar), NO_PARAMS);
                iWriteTermic.newLine();
                // The expiry date is printed unless the profile's expiry time is -1.
                if (cardToPrint.getProfilo().getTempoScadenza() != -1) {
                    iWriteTermic.writeText(Utils.substring(String.format("%-17s", "VALIDA FINO AL : "), numChar), NO_PARAMS);
                    iWriteTermic.writeText(Utils.substring(cardToPrint.getDataScadenza(mContext), numChar), NO_PARAMS);
                    iWriteTermic.newLine();
                }

                // Same split for the amount label: amount on creation, residual for movements,
                // both from the available balance.
                switch (operazione){
                    case CREAZIONE:{
                        iWriteTermic.writeText(String.format("%-16s", "IMPORTO EURO : ") + String.format(allignEnd(16), Utils.decimalFormat(cardToPrint.getSaldoDisponibile())), NO_PARAMS);
                    }break;
                    case GENERICA_POSITIVA:
                    case GENERICA_NEGATIVA:
                    case PAGAMENTO:{
                        iWriteTermic.writeText(String.format("%-16s", "RESIDUO EURO : ") + String.format(allignEnd(16), Utils.decimalFormat(cardToPrint.getSaldoDisponibile())), NO_PARAMS);
                    }break;
                }

                // Centred on half the width, with the double-size flags set.
                iWriteTermic.writeText(Utils.centerString("**** BACORDEDEMO ****", numChar / 2), new WritePrinterParams(false, true, true));
                iWriteTermic.writeText(Utils.centerString(cardToPrint.getNumCard(), numChar / 2), new WritePrinterParams(false, true, true));
                String operatore = "Operatore";
                iWriteTermic.writeText(Utils.substring(operatore, numChar), NO_PARAMS);
                iWriteTermic.writeText(String.format("%" + 8 + "s", cassiere.getId()).replace(' ', '0'), NO_PARAMS);
                iWriteTermic.writeDividerLine();
                iWriteTermic.newLine(3);
                iWriteTermic.cutPaper(false);
            } else return getStatusBy(-3);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return getStatusBy(-2);
        } finally {
            if (iWriteTermic != null) iWriteTermic.disableConnection();
        }
        return getStatusBy(0);
    }

    private String descConto(Tavolo tavolo, int conto){
        // A description is returned only for a positive conto on a counter table (id 0) or on a
        // table with several conti; it is the stored Conto description or, failing that, "Conto:
        // n". Otherwise an empty string.
        if(conto>0 && (tavolo.getId()==0 || tavolo.numConti()>1)){
            Conto contoItem = dbHandler.getContoTavolo(conto, tavolo.getId());
            if(contoItem!=null) return contoItem.getDescrizione();
            else return "Conto: " + conto;
        }
        else return "";
    }

    private void printPietanzaCustomPrinter(String text, WritePrinterParams params, int shift) throws Exception {
        // Writes each non-empty wrapped row with the given style.
        ArrayList<String> righe = printPietanzaCustomPrinterWork(text, params, shift);
        for (String riga : righe) {
            if (!riga.isEmpty()) iWriteTermic.writeText(riga, params);
        }
    }

    // Splits the text into printer-width rows, indenting the continuation rows by the shift
    private ArrayList<String> printPietanzaCustomPrinterWork(String text, WritePrinterParams writePrinterParams, int shift) {
        String spazio;
        // A shift of 0 still indents continuation rows by two spaces.
        if(shift==0) spazio = String.format("%2s","");
        else spazio = String.format("%"+shift+"s","");
        // Double width halves the usable line, e.g. with numChar 42 and shift 4 a 50-character
        // text prints as characters 0–20, then 4 spaces plus Utils.substring between 21 and 38,
        // then 4 spaces plus the rest.
        if(writePrinterParams.isDoubleWidth() && text.length()> numChar/2) {
            ArrayList<String> al = new ArrayList<>(3);
            al.add(text.substring(0, (numChar/2)));
            al.add(spazio+ Utils.substring(text,(numChar/2),(numChar-shift)));
            al.add(spazio+Utils.substring(text,(numChar-shift),(text.length())));
            return al;
        } else {
            // Normal width splits once at numChar; the continuation row gets the indent and
            // everything left.
            if (text.length() > numChar) {
                ArrayList<String> al = new ArrayList<>(2);
                al.add(text.substring(0, numChar));
                al.add(spazio + Utils.substring(text, numChar, text.length()));
                return al;
            } else {
                ArrayList<String> al = new ArrayList<>(1);
                al.add(text);
                return al;
            }
        }
    }

    /**
     * Prints one sale row with an optional right-aligned price at the end of its last wrapped row.
     * With START alignment, quantity and unit price go on a line of their own first; otherwise the
     * quantity stays inside the row text.
     */
    private void printPietanzaCustomPrinter(boolean qtyEnabled, WritePrinterParams writePrinterParams, RigaVenditaAbstract rigaVendita, boolean printPrice, boolean printAllPrice) throws Exception {
        String strFirst = null;
        int shift = 0;
        String toDisplay;
        // The price field is 8 characters wide; without prices it adds nothing.
        if(printPrice) toDisplay = String.format("%8s", Utils.decimalFormat(rigaVendita.getTotale()));
        else toDisplay = "";

        if(writePrinterParams.getAlignment() == WritePrinterParams.Alignment.START) {
            if (printPrice && rigaVendita.getQty()!=1 && qtyEnabled) {
                iWriteTermic.writeText(rigaVendita.getQtyToPrint() + " x " +
                        Utils.decimalFormat(Math.abs(printAllPrice ? rigaVendita.getPrezzo() : rigaVendita.getPrezzoScontato())), writePrinterParams);
                // Once the quantity line is written, the row text itself is printed without
                // quantity.
                qtyEnabled = false;
            }
        }else strFirst = printMovimento(rigaVendita,qtyEnabled);
        if(strFirst==null){
            // The shift matches printMovimento's prefix widths: 4 for whole quantities, 8 for
            // fractional ones, 0 without quantity.
            if(qtyEnabled) shift = (rigaVendita.getQty() % 1 == 0 ? 4 : 8);
            else shift =  0;
            strFirst = printMovimento(rigaVendita,qtyEnabled);
        }
        ArrayList<String> arrayRows = printPietanzaCustomPrinterWork(strFirst, writePrinterParams, shift);
        // Double width halves the space available for text and price.
        int maxLen = writePrinterParams.isDoubleWidth() ? numChar/2 : numChar ;

        // The last row is cut when it would overlap the price.
        if(arrayRows.get(arrayRows.size()-1).length()+toDisplay.length()>maxLen){
            arrayRows.set(arrayRows.size()-1,Utils.substring(arrayRows.get(arrayRows.size()-1),maxLen-toDisplay.length()));
        }

        int spazioFrase = maxLen - arrayRows.get(arrayRows.size()-1).length() - toDisplay.length();
        // Spaces fill the gap so the price ends at the margin, e.g. a 9-character row and an
        // 8-character price on 42 columns get 25 spaces between them.
        arrayRows.set(arrayRows.size()-1,arrayRows.get(arrayRows.size() - 1) + (spazioFrase > 0 ? String.format("%" + spazioFrase + "s", "") : "") + toDisplay);

        for (String str : arrayRows) {
            // Blank rows are not written.
            if (!str.trim().isEmpty()) iWriteTermic.writeText(str, writePrinterParams);
        }
    }

    /**
     * Builds "text price" so the price ends at the right margin for START alignment: the price
     * field is 10 characters on a 32-character printer, 12 otherwise, and the text is padded or
     * cut to the rest minus one space.
     */
    private String formatFiscaleRigo(String text,double prezzo,WritePrinterParams writePrinterParams){
        int shiftPrezzo;
        if(writePrinterParams.getAlignment().equals(WritePrinterParams.Alignment.START)){
            if(numChar==CHARS_57MM) shiftPrezzo = 10;
            else shiftPrezzo = 12;
        }
        else shiftPrezzo = 0;
        // Double width halves the characters per line.
        int charX = numChar/(writePrinterParams.isDoubleWidth()? 2 : 1);

        int maxString = charX-(shiftPrezzo+1);
        // Example with START, 42 columns, normal width: maxString 29, so 29 text characters, a
        // space and a 12-character price fill 42.
        if(writePrinterParams.getAlignment().equals(WritePrinterParams.Alignment.START)) text = String.format("%-"+maxString+"s",Utils.substring(text,maxString));
        else if(text.length()>maxString) text = Utils.substring(text,maxString);

        // Without START alignment the text is only cut and the price is appended unpadded.
        return text + " " + (shiftPrezzo>0? String.format("%" + shiftPrezzo + "s", Utils.decimalFormat(prezzo)) : Utils.decimalFormat(prezzo));
    }

    /**
     * Prefixes the description with its quantity: whole quantities as "3x" padded to 4 characters,
     * others three-decimal with "x" padded to 8, or 4 spaces when the quantity is off.
     */
    private String printMovimento(RigaVenditaAbstract rigaVendita,boolean qtyEnabled){
        String movimento;
        if(qtyEnabled){
            if(rigaVendita.getQty() % 1 == 0) movimento = String.format("%-4s",(int)rigaVendita.getQty()+"x")+rigaVendita.getDescrizioneProdottoEcrNoClear();
            else movimento = String.format("%-8s",Utils.threeDecimalFormat(rigaVendita.getQty())+"x")+rigaVendita.getDescrizioneProdottoEcrNoClear();
        }else {
            movimento = String.format("%-4s","")+rigaVendita.getDescrizioneProdottoEcrNoClear();
        }
        return movimento;
    }

    /**
     * Formats a piece count: whole values without decimals, others with three, e.g. 3 gives "3
     * pezzi" and 1 gives "1 pezzo".
     */
    private static String writeNumPezzi(double qta) {
        String stampaQta = Utils.threeDecimalFormat(qta) + " pezzi";
        if (qta % 1 == 0) {
            stampaQta = ((int) qta) + " pezzi";
        }
        // When the integer part is 1, every "i" becomes "o", turning "pezzi" into "pezzo".
        if ((int) qta == 1) {
           stampaQta = stampaQta.replace("i", "o");
        }
        return stampaQta;
    }

    private void stampaIntestazione() throws Exception{
        // The default header style is centred with no other flags.
        stampaIntestazione(NO_PARAMS_CENTER);
    }

    /**
     * A null style prints nothing; otherwise the non-empty header rows 1 to 7 are printed,
     * followed by one blank line.
     */
    private void stampaIntestazione(WritePrinterParams writePrinterParams) throws Exception{
        if(writePrinterParams!=null) {
            Intestazione intestazione = dbHandler.getIntestazione();
            if (intestazione != null) {
                if (!StringUtils.isEmpty(intestazione.getRow1()))
                    iWriteTermic.writeText(Utils.fixStringSf20(intestazione.getRow1()), writePrinterParams);
                if (!StringUtils.isEmpty(intestazione.getRow2()))
                    iWriteTermic.writeText(Utils.fixStringSf20(intestazione.getRow2()), writePrinterParams);
                if (!StringUtils.isEmpty(intestazione.getRow3()))
                    iWriteTermic.writeText(Utils.fixStringSf20(intestazione.getRow3()), writePrinterParams);
                if (!StringUtils.isEmpty(intestazione.getRow4()))
                    iWriteTermic.writeText(Utils.fixStringSf20(intestazione.getRow4()), writePrinterParams);
                if (!StringUtils.isEmpty(intestazione.getRow5()))
                    iWriteTermic.writeText(Utils.fixStringSf20(intestazione.getRow5()), writePrinterParams);
                if (!StringUtils.isEmpty(intestazione.getRow6()))
                    iWriteTermic.writeText(Utils.fixStringSf20(intestazione.getRow6()), writePrinterParams);
                if (!StringUtils.isEmpty(intestazione.getRow7()))
                    iWriteTermic.writeText(Utils.fixStringSf20(intestazione.getRow7()), writePrinterParams);
                iWriteTermic.newLine();
            }
        }
    }

    /**
     * Prints the non-empty pre-bill footer rows 1 to 5 in the given style; a null style prints
     * nothing.
     */
    private void stampaPiePreconto(WritePrinterParams writePrinterParams) throws Exception{
        if(writePrinterParams!=null) {
            Intestazione intestazione = dbHandler.getIntestazione();
            if (intestazione != null) {
                if (!StringUtils.isEmpty(intestazione.getPiepr1()))
                    iWriteTermic.writeText(Utils.fixStringSf20(intestazione.getPiepr1()), writePrinterParams);
                if (!StringUtils.isEmpty(intestazione.getPiepr2()))
                    iWriteTermic.writeText(Utils.fixStringSf20(intestazione.getPiepr2()), writePrinterParams);
                if (!StringUtils.isEmpty(intestazione.getPiepr3()))
                    iWriteTermic.writeText(Utils.fixStringSf20(intestazione.getPiepr3()), writePrinterParams);
                if (!StringUtils.isEmpty(intestazione.getPiepr4()))
                    iWriteTermic.writeText(Utils.fixStringSf20(intestazione.getPiepr4()), writePrinterParams);
                if (!StringUtils.isEmpty(intestazione.getPiepr5()))
                    iWriteTermic.writeText(Utils.fixStringSf20(intestazione.getPiepr5()), writePrinterParams);
            }
        }
    }

    private void stampaPieScontrino() throws Exception{
        // Prints the non-empty receipt footer rows 1 to 5, centred.
        Intestazione intestazione = dbHandler.getIntestazione();
        if(intestazione!=null) {
            if (!StringUtils.isEmpty(intestazione.getPie1()))
                iWriteTermic.writeText(Utils.fixStringSf20(intestazione.getPie1()), NO_PARAMS_CENTER);
            if (!StringUtils.isEmpty(intestazione.getPie2()))
                iWriteTermic.writeText(Utils.fixStringSf20(intestazione.getPie2()), NO_PARAMS_CENTER);
            if (!StringUtils.isEmpty(intestazione.getPie3()))
                iWriteTermic.writeText(Utils.fixStringSf20(intestazione.getPie3()), NO_PARAMS_CENTER);
            if (!StringUtils.isEmpty(intestazione.getPie4()))
                iWriteTermic.writeText(Utils.fixStringSf20(intestazione.getPie4()), NO_PARAMS_CENTER);
            if (!StringUtils.isEmpty(intestazione.getPie5()))
                iWriteTermic.writeText(Utils.fixStringSf20(intestazione.getPie5()), NO_PARAMS_CENTER);
        }
    }

    private void stampaPieNonFiscali() throws Exception{
        Intestazione intestazione = dbHandler.getIntestazione();
        // Non-fiscal footer rows are printed only when Intestazione reports at least one of them
        // filled.
        if(intestazione!=null && intestazione.onePieNFIssIsFill()){
            if(!StringUtils.isEmpty(intestazione.getPienf1()))iWriteTermic.writeText(Utils.fixStringSf20(intestazione.getPienf1()),NO_PARAMS_CENTER);
            if(!StringUtils.isEmpty(intestazione.getPienf2()))iWriteTermic.writeText(Utils.fixStringSf20(intestazione.getPienf2()),NO_PARAMS_CENTER);
            if(!StringUtils.isEmpty(intestazione.getPienf3()))iWriteTermic.writeText(Utils.fixStringSf20(intestazione.getPienf3()),NO_PARAMS_CENTER);
            if(!StringUtils.isEmpty(intestazione.getPienf4()))iWriteTermic.writeText(Utils.fixStringSf20(intestazione.getPienf4()),NO_PARAMS_CENTER);
            if(!StringUtils.isEmpty(intestazione.getPienf5()))iWriteTermic.writeText(Utils.fixStringSf20(intestazione.getPienf5()),NO_PARAMS_CENTER);
        }
    }

    /**
     * Maps internal outcomes to replies: -2 gives code -2 with a retry message, -3 also code -2
     * with a check-the-printer message, -4 code -4 with "nothing to print", and any other value
     * code 0 with an empty message.
     */
    private static TermicReplyPacketData getStatusBy(final int result){
        switch (result){
            case -2 : return new TermicReplyPacketData(-2,"Si è verificato un errore. Riprovare.");
            case -3 : return new TermicReplyPacketData(-2,"Verificare lo stato della stampante e riprovare.");
            case -4 : return new TermicReplyPacketData(-4,"Nessun movimento da stampare");
            default: return new TermicReplyPacketData(0,"");
        }
    }

    protected static String printCurrentDataTime(Context context){
        // Current date and time in the display pattern.
        return DateController.getInstance(context).todayCurrentPattern();
    }

    protected static String printCurrentData(Context context){
        // Current date only, in the display pattern.
        return DateController.getInstance(context).todayCurrentPatternData();
    }

    @Override
    public ItemResponseFiscal stampaScontrinoFiscale(ItemStampaFiscale itemStampaFiscale, boolean download) {
        // Returns null without printing.
        return null;
    }

    @Override
    public File downloadPDFScontrino(String temp, Venban scontrino, String id_operation, IDownloadProgress iDownloadProgress) {
        // Returns null without downloading anything.
        return null;
    }

}
