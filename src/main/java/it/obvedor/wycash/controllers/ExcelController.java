/*
 * Builds spreadsheet files in the app's document directory with the jxl library: lists and
 * movement histories of prepaid and gift cards, fidelity customer lists, cash and management
 * movements, tobacco orders, stock levels and a multi-sheet financial report. Each public method
 * follows the same sequence: build the path from the document directory and the given name, delete
 * any file already there, create a workbook, place cells by absolute column and row, then write,
 * close and return the File. Every method reads the DBHandler and FileManagerController references
 * set in the constructor, and some exports query the database for each row while writing it. The
 * class keeps no mutable state, so the methods need no particular call order.
 */
package it.obvedor.wycash.controllers;

import android.content.Context;
import android.util.LongSparseArray;

import com.google.common.collect.Collections2;

import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.evalue.RicercaMovimentoType;
import it.obvedor.wycash.models.FormaPagamento;
import it.obvedor.wycash.models.ItemVenbanStoricoPayCard;
import it.obvedor.wycash.models.OrdineTabacchi;
import it.obvedor.wycash.models.Scorta;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cards.PayedCardBasic;
import it.obvedor.wycash.models.cards.fidelity.Fidelity;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;
import it.obvedor.wycash.models.filter.FilterRapportoFinanziario;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.stats.ItemCompleteRapportoFinanziario;
import it.obvedor.wycash.models.stats.RF_GiftCardGiorni;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.models.vendita.VenbanPayments;
import it.obvedor.wycash.models.vendita.VenbanRow;
import it.obvedor.wycash.utils.TreeNode;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.math.BigDecimal;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Colour;
import jxl.format.UnderlineStyle;
import jxl.write.Label;
import jxl.write.NumberFormat;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Holds only the three final references assigned in the constructor, so an instance can be created
 * where an export is needed and used for any number of exports.
 */
public class ExcelController {

    /**
     * Context passed to DateController for date and hour formatting, to the card date helpers, and
     * to WycashApplication.getAo for licence and activation flags.
     */
    private final Context mContext;
    /**
     * Database access used during exports: per-card balance operations, payment type lookups, VAT
     * rate lookups per product row, cashier and room names.
     */
    private final DBHandler dbHandler;
    /**
     * Supplies the document directory that prefixes every output path built in this class.
     */
    private final FileManagerController fileManagerController;

    /**
     * Resolves both collaborators once from the given context, so every export method on this
     * instance shares the same DBHandler and FileManagerController.
     */
    public ExcelController(Context context) {
        this.mContext = context;
        dbHandler = DBHandler.getInstance(context);
        fileManagerController = FileManagerController.getInstance(context);
    }

    /**
     * Writes the movement history of one prepaid or gift card. It puts three title rows with card,
     * holder and period, a header at row 4, one row per movement from row 5, and three closing
     * rows with loaded, used and remaining totals. Amounts are written as formatted text, not
     * numeric cells.
     */
    public File esportaElencoMovimentiPayedCards(String fileName, ArrayList<ItemVenbanStoricoPayCard> storicoMovimentiCArt, PayedCardBasic currentSelectedPayedCard, String dateFrom, String dateTo) throws Exception {
        // The file name is appended directly to the document directory string, with no separator
        // added in this method.
        String filePath = fileManagerController.getDocumentDir() + fileName;
        File logfile = new File(filePath);
        // Removing the old file first makes createWorkbook start from an empty file instead of the
        // previous export; the boolean result of delete is not checked.
        if (logfile.exists())
            logfile.delete();
        WritableWorkbook workbook = Workbook.createWorkbook(logfile);
        // The sheet title depends on the card type: PREPAGATE gives the prepaid wording and every
        // other type gives the gift card wording, followed by the card number.
        WritableSheet excelSheet = workbook.createSheet("Elenco movimenti " + (currentSelectedPayedCard.getFidelityType() == FidelityProfilo.FidelityType.PREPAGATE ? "carta prepagata" : "gift card") + " - " + currentSelectedPayedCard.getNumCard(), 0);
        // Two Arial 10 black fonts: the bold one is for titles, headers and totals, the regular
        // one for data cells.
        WritableFont dataFont = new WritableFont(WritableFont.createFont("Arial"), 10,
                WritableFont.BOLD, false,
                UnderlineStyle.NO_UNDERLINE,
                Colour.BLACK);
        WritableFont dataFont2 = new WritableFont(WritableFont.createFont("Arial"), 10,
                WritableFont.NO_BOLD, false,
                UnderlineStyle.NO_UNDERLINE,
                Colour.BLACK);

        // numberFormatDecimal is built from the #,##0.00 pattern alone, so it has the default
        // font, while the other formats take one of the fonts above and differ only in alignment.
        NumberFormat f = new NumberFormat("#,##0.00");
        WritableCellFormat numberFormatCentre = new WritableCellFormat(dataFont2);
        WritableCellFormat numberFormatLeft = new WritableCellFormat(dataFont2);
        WritableCellFormat numberFormatRight = new WritableCellFormat(dataFont2);
        WritableCellFormat numberFormatDecimal = new WritableCellFormat(f);
        WritableCellFormat boldCentre = new WritableCellFormat(dataFont);
        WritableCellFormat boldLeft = new WritableCellFormat(dataFont);

        boldCentre.setAlignment(Alignment.CENTRE);
        boldLeft.setAlignment(Alignment.LEFT);
        numberFormatCentre.setAlignment(Alignment.CENTRE);
        numberFormatLeft.setAlignment(Alignment.LEFT);
        numberFormatDecimal.setAlignment(Alignment.RIGHT);
        numberFormatRight.setAlignment(Alignment.RIGHT);

        // Rows 0 to 2 hold card number, holder name and requested period in bold; row 3 stays
        // empty as a gap before the column headers.
        excelSheet.addCell(new Label(0, 0, (currentSelectedPayedCard.getFidelityType() != FidelityProfilo.FidelityType.PREPAGATE ? "gift card" : "carta prepagata") + " : " + currentSelectedPayedCard.getNumCard(), boldLeft));
        excelSheet.addCell(new Label(0, 1, "Nominativo : " + currentSelectedPayedCard.getNome() + " " + currentSelectedPayedCard.getCognome(), boldLeft));
        excelSheet.addCell(new Label(0, 2, "Periodo : " + dateFrom + " - " + dateTo, boldLeft));

        ArrayList<String> titles = new ArrayList<>();
        titles.add("Numero");
        titles.add("Data");
        // The third column reads Emissione for GIFT_CARD and Ricaricato for any other type,
        // matching the values from getTotaleRicaricato written under it.
        titles.add(currentSelectedPayedCard.getFidelityType() == FidelityProfilo.FidelityType.GIFT_CARD ? "Emissione €" : "Ricaricato €");
        titles.add("Utilizzato €");
        titles.add("Operatore");

        // col advances once per title, so the five headers fill columns 0 to 4 of row 4 in list
        // order.
        int col = 0;
        for (String title : titles) {
            excelSheet.addCell(new Label(col++, 4, title, boldLeft));
        }
        // Data starts at row 5, right under the header row; x ends one past the last movement and
        // is reused for the totals.
        int x = 5;
        // Running sums are kept as doubles over all movements; with an empty list both stay 0 and
        // the totals rows still appear.
        double totRicared = 0, totUtilizzato = 0;
        for (ItemVenbanStoricoPayCard obj : storicoMovimentiCArt) {
            totUtilizzato += obj.getTotaleUtilizzato();
            totRicared += obj.getTotaleRicaricato();
            excelSheet.addCell(new Label(0, x, String.valueOf(obj.getNumero()), numberFormatLeft));
            // The movement date goes through DateController, so it appears in the device's current
            // date pattern, not as stored.
            excelSheet.addCell(new Label(1, x, DateController.getInstance(mContext).toCurrentPatternData(obj.getData()), numberFormatLeft));
            // Amounts go through Utils.decimalFormat into Label cells, so they are text in the
            // sheet and a spreadsheet SUM would not add them.
            excelSheet.addCell(new Label(2, x, Utils.decimalFormat(obj.getTotaleRicaricato()), numberFormatLeft));
            excelSheet.addCell(new Label(3, x, Utils.decimalFormat(obj.getTotaleUtilizzato()), numberFormatLeft));
            excelSheet.addCell(new Label(4, x, obj.getOperatore(), numberFormatLeft));
            x++;
        }
        // The three totals rows follow the last movement. Example: movements loading 50 and 30 and
        // using 20 and 15 give 80.00 loaded, 35.00 used and a Residuo of 80 − 35 = 45.00.
        excelSheet.addCell(new Label(0, x++, (currentSelectedPayedCard.getFidelityType() != FidelityProfilo.FidelityType.GIFT_CARD ? "Ricaricato €" : "Emissione €") + " : " + Utils.decimalFormat(totRicared), boldLeft));
        excelSheet.addCell(new Label(0, x++, "Utilizzato € : " + Utils.decimalFormat(totUtilizzato), boldLeft));
        excelSheet.addCell(new Label(0, x, "Residuo € : " + Utils.decimalFormat(totRicared - totUtilizzato), boldLeft));
        // write serialises the sheets to the file and close releases it; the returned File points
        // to the finished workbook.
        workbook.write();
        workbook.close();
        return logfile;
    }

    /**
     * Writes one row per card in the list, with header row 0 and data from row 1; pType only sets
     * the sheet title and first header, it does not filter the cards.
     */
    public File esportaElencoPayedCards(String nomeFile, ArrayList<PayedCardBasic> itemPayedCardBasics, FidelityProfilo.FidelityType pType) throws Exception {
        String filePath = fileManagerController.getDocumentDir() + nomeFile;
        File logfile = new File(filePath);
        if (logfile.exists()) {
            logfile.delete();
        }

        WritableWorkbook workbook = Workbook.createWorkbook(logfile);
        // PREPAGATE gives the prepaid wording in the sheet name; any other pType gives the gift
        // card wording.
        WritableSheet excelSheet = workbook.createSheet("Elenco " + (pType == FidelityProfilo.FidelityType.PREPAGATE ? "carte prepagate" : "gift card"), 0);

        WritableFont dataFont = new WritableFont(WritableFont.createFont("Arial"), 10,
                WritableFont.BOLD, false,
                UnderlineStyle.NO_UNDERLINE,
                Colour.BLACK);
        WritableFont dataFont2 = new WritableFont(WritableFont.createFont("Arial"), 10,
                WritableFont.NO_BOLD, false,
                UnderlineStyle.NO_UNDERLINE,
                Colour.BLACK);

        // Same font and alignment set as the other card exports; only numberFormatLeft and
        // boldLeft end up on cells here.
        NumberFormat f = new NumberFormat("#,##0.00");
        WritableCellFormat numberFormatCentre = new WritableCellFormat(dataFont2);
        WritableCellFormat numberFormatLeft = new WritableCellFormat(dataFont2);
        WritableCellFormat numberFormatRight = new WritableCellFormat(dataFont2);
        WritableCellFormat numberFormatDecimal = new WritableCellFormat(f);
        WritableCellFormat boldCentre = new WritableCellFormat(dataFont);
        WritableCellFormat boldLeft = new WritableCellFormat(dataFont);

        boldCentre.setAlignment(Alignment.CENTRE);
        boldLeft.setAlignment(Alignment.LEFT);
        numberFormatCentre.setAlignment(Alignment.CENTRE);
        numberFormatLeft.setAlignment(Alignment.LEFT);
        numberFormatDecimal.setAlignment(Alignment.RIGHT);
        numberFormatRight.setAlignment(Alignment.RIGHT);

        ArrayList<String> titles = new ArrayList<>();
        titles.add(pType == FidelityProfilo.FidelityType.PREPAGATE ? "Prepagata" : "Gift card");
        titles.add("Cognome");
        titles.add("Nome");
        titles.add("Email ");
        titles.add("Data Rilascio");
        titles.add("Validità");
        titles.add("Profilo ");
        titles.add("Saldo caricato");
        titles.add("Saldo usato");

        int col = 0;
        for (String title : titles) {
            excelSheet.addCell(new Label(col++, 0, title, boldLeft));
        }
        int x = 1;
        for (PayedCardBasic obj : itemPayedCardBasics) {
            // Each card's balance is recomputed from its stored gift operations before its row is
            // written, so columns 7 and 8 show values derived from the database at export time.
            // This costs one database query per card.
            obj.updateSaldo(dbHandler.getGiftOperazioni(obj.getId()));
            excelSheet.addCell(new Label(0, x, obj.getNumCard(), numberFormatLeft));
            excelSheet.addCell(new Label(1, x, obj.getCognome(), numberFormatLeft));
            excelSheet.addCell(new Label(2, x, obj.getNome(), numberFormatLeft));
            excelSheet.addCell(new Label(3, x, obj.getEmail(), numberFormatLeft));
            // Issue date and expiry date are formatted by the card's own helpers using the
            // context.
            excelSheet.addCell(new Label(4, x, obj.getDataTrauduce(mContext), numberFormatLeft));
            // A profile with getTempoScadenza of -1 has no expiry, and the cell shows Illimitata
            // instead of a date.
            excelSheet.addCell(new Label(5, x, obj.getProfilo().getTempoScadenza() == -1 ? "Illimitata" : obj.getDataScadenza(mContext), numberFormatLeft));
            excelSheet.addCell(new Label(6, x, obj.getProfilo().getDescrizione(), numberFormatLeft));
            // Loaded and used balances are written as formatted text, like the amounts in the
            // movement export.
            excelSheet.addCell(new Label(7, x, Utils.decimalFormat(obj.getSaldoCaricato()), numberFormatLeft));
            excelSheet.addCell(new Label(8, x, Utils.decimalFormat(obj.getSaldoUsato()), numberFormatLeft));
            x++;
        }
        workbook.write();
        workbook.close();
        return logfile;
    }

    /**
     * Writes the sales (Venban) linked to one fidelity card for a period. Title rows 0 to 2,
     * header at row 4, one row per sale from row 5, then a Totali row with summed euro and piece
     * counts.
     */
    public File esportaElencoMovimentiFidelity(String nomefile, ArrayList<Venban> itemVenbanFidelityArray, Fidelity currentSelectedFidelity, String dateFrom, String dateTo) throws Exception {
        String filePath = fileManagerController.getDocumentDir() + nomefile;
        File logfile = new File(filePath);
        if (logfile.exists()) {
            logfile.delete();
        }

        WritableWorkbook workbook = Workbook.createWorkbook(logfile);
        // Sheet name built from the card number of the selected fidelity card.
        WritableSheet excelSheet = workbook.createSheet("Elenco movimenti fidelity " + currentSelectedFidelity.getNumCard() + " - " + currentSelectedFidelity.getNumCard(), 0);

        WritableFont dataFont = new WritableFont(WritableFont.createFont("Arial"), 10,
                WritableFont.BOLD, false,
                UnderlineStyle.NO_UNDERLINE,
                Colour.BLACK);
        WritableFont dataFont2 = new WritableFont(WritableFont.createFont("Arial"), 10,
                WritableFont.NO_BOLD, false,
                UnderlineStyle.NO_UNDERLINE,
                Colour.BLACK);

        NumberFormat f = new NumberFormat("#,##0.00");
        WritableCellFormat numberFormatCentre = new WritableCellFormat(dataFont2);
        WritableCellFormat numberFormatLeft = new WritableCellFormat(dataFont2);
        WritableCellFormat numberFormatRight = new WritableCellFormat(dataFont2);
        WritableCellFormat numberFormatDecimal = new WritableCellFormat(f);
        WritableCellFormat boldCentre = new WritableCellFormat(dataFont);
        WritableCellFormat boldLeft = new WritableCellFormat(dataFont);

        boldCentre.setAlignment(Alignment.CENTRE);
        boldLeft.setAlignment(Alignment.LEFT);
        numberFormatCentre.setAlignment(Alignment.CENTRE);
        numberFormatLeft.setAlignment(Alignment.LEFT);
        numberFormatDecimal.setAlignment(Alignment.RIGHT);
        numberFormatRight.setAlignment(Alignment.RIGHT);

        // Rows 0 to 2 hold a fixed label, the holder's name and the period; row 3 is left empty
        // before the headers.
        excelSheet.addCell(new Label(0, 0, "Fidelity", boldLeft));
        excelSheet.addCell(new Label(0, 1, "Nominativo : " + currentSelectedFidelity.getNome() + " " + currentSelectedFidelity.getCognome(), boldLeft));
        excelSheet.addCell(new Label(0, 2, "Periodo : " + dateFrom + " - " + dateTo, boldLeft));

        ArrayList<String> titles = new ArrayList<>();
        titles.add("Numero");
        titles.add("Data");
        titles.add("Totale €");
        titles.add("Totale Pezzi");
        titles.add("Operatore");

        int col = 0;
        for (String title : titles) {
            excelSheet.addCell(new Label(col++, 4, title, boldLeft));
        }
        int x = 5;
        // Totals are summed as doubles across all sales so fractional quantities such as weighed
        // goods add up exactly as stored.
        double totalePezzi = 0,
                totaleEuro = 0;

        for (Venban obj : itemVenbanFidelityArray) {
            totaleEuro += obj.getTotale();
            totalePezzi += obj.getTotalePezzi();
            excelSheet.addCell(new Label(0, x, String.valueOf(obj.getNumero()), numberFormatLeft));
            // Sale dates are shown in the device's current date pattern via DateController.
            excelSheet.addCell(new Label(1, x, DateController.getInstance(mContext).toCurrentPatternData(obj.getData()), numberFormatLeft));
            excelSheet.addCell(new Label(2, x, Utils.decimalFormat(obj.getTotale()), numberFormatLeft));
            // Whole piece counts print without decimals, others with three. Example: 4.0 satisfies
            // 4.0 % 1 == 0 and prints 4, while 2.5 leaves 0.5 and goes to threeDecimalFormat.
            excelSheet.addCell(new Label(3, x, obj.getTotalePezzi() % 1 == 0 ? String.valueOf((int) obj.getTotalePezzi()) : Utils.threeDecimalFormat(obj.getTotalePezzi()), numberFormatLeft));
            excelSheet.addCell(new Label(4, x, obj.getDescCassiere(), numberFormatLeft));
            x++;
        }
        // x is already one past the last sale, so Totali sits on the row right after the data; an
        // empty list puts it at row 5 with zero totals.
        excelSheet.addCell(new Label(0, x, "Totali", boldLeft));
        excelSheet.addCell(new Label(2, x, Utils.decimalFormat(totaleEuro), boldLeft));
        // The total pieces use the same whole-number test as each row, so 3.0 + 1.0 prints 4 while
        // 1.5 + 1.0 prints with three decimals.
        excelSheet.addCell(new Label(3, x, totalePezzi % 1 == 0 ? String.valueOf((int) totalePezzi) : Utils.threeDecimalFormat(totalePezzi), boldLeft));
        workbook.write();
        workbook.close();
        return logfile;
    }

    /**
     * Writes every fidelity customer in the list, one row each from row 1 under a header in row 0.
     * When the Wyfidelity licence is active, six point-related columns are added before Note, and
     * the Note column moves from 15 to 21.
     */
    public File esportaElencoFidelity(String fileName, ArrayList<Fidelity> mFidelity) throws Exception {
        // This path inserts File.separator between the document directory and the file name.
        String filePath = fileManagerController.getDocumentDir() + File.separator + fileName;
        File logfile = new File(filePath);
        if (logfile.exists()) {
            logfile.delete();
        }

        WritableWorkbook workbook = Workbook.createWorkbook(logfile);
        WritableSheet excelSheet = workbook.createSheet("Elenco Fidelity Card", 0);

        WritableFont dataFont = new WritableFont(WritableFont.createFont("Arial"), 10,
                WritableFont.BOLD, false,
                UnderlineStyle.NO_UNDERLINE,
                Colour.BLACK);
        WritableFont dataFont2 = new WritableFont(WritableFont.createFont("Arial"), 10,
                WritableFont.NO_BOLD, false,
                UnderlineStyle.NO_UNDERLINE,
                Colour.BLACK);

        NumberFormat f = new NumberFormat("#,##0.00");
        WritableCellFormat numberFormatCentre = new WritableCellFormat(dataFont2);
        WritableCellFormat numberFormatLeft = new WritableCellFormat(dataFont2);
        WritableCellFormat numberFormatRight = new WritableCellFormat(dataFont2);
        WritableCellFormat numberFormatDecimal = new WritableCellFormat(f);
        WritableCellFormat boldCentre = new WritableCellFormat(dataFont);
        WritableCellFormat boldLeft = new WritableCellFormat(dataFont);

        boldCentre.setAlignment(Alignment.CENTRE);
        boldLeft.setAlignment(Alignment.LEFT);
        numberFormatCentre.setAlignment(Alignment.CENTRE);
        numberFormatLeft.setAlignment(Alignment.LEFT);
        numberFormatDecimal.setAlignment(Alignment.RIGHT);
        numberFormatRight.setAlignment(Alignment.RIGHT);

        ArrayList<String> titles = new ArrayList<>();
        titles.add("Fidelity Card");
        titles.add("Cognome");
        titles.add("Nome");
        titles.add("Data di Nascita");
        titles.add("Indirizzo");
        titles.add("Città");
        titles.add("Cap");
        titles.add("Provincia");
        titles.add("Professione");
        titles.add("Sesso");
        titles.add("Nazione");
        titles.add("Telefono");
        titles.add("Cellulare");
        titles.add("Email");
        titles.add("Consenso marketing");
        if (WycashApplication.getAo(mContext).CheckWyfidelityLicenceActivation()) {
            titles.add("Profilo");
            titles.add("Punti presi");
            titles.add("Punti utilizzati");
            titles.add("Saldo punti");
            titles.add("Data ultima presa");
            titles.add("Data ultimo utilizzo");
        }
        // Note is added last so it is always the final header, at column 15 without the licence
        // and at column 21 with it.
        titles.add("Note");


        int col = 0;
        for (String title : titles) {
            excelSheet.addCell(new Label(col++, 0, title, boldLeft));
        }

        ActivationObject ao = WycashApplication.getAo(mContext);

        int x = 1;
        for (Fidelity obj : mFidelity) {
            excelSheet.addCell(new Label(0, x, obj.getFidelityCard(), numberFormatLeft));
            excelSheet.addCell(new Label(1, x, obj.getCognome(), numberFormatLeft));
            excelSheet.addCell(new Label(2, x, obj.getNome(), numberFormatLeft));
            excelSheet.addCell(new Label(3, x, obj.getDataNascita(), numberFormatLeft));
            excelSheet.addCell(new Label(4, x, obj.getIndirizzo(), numberFormatLeft));
            excelSheet.addCell(new Label(5, x, obj.getCity(), numberFormatLeft));
            excelSheet.addCell(new Label(6, x, obj.getCap(), numberFormatLeft));
            excelSheet.addCell(new Label(7, x, obj.getProvincia(), numberFormatLeft));
            excelSheet.addCell(new Label(8, x, obj.getProfessioneDescrizione(), numberFormatLeft));
            // Sesso values of 2 or more are mapped to index 1, so only the first two SESSO
            // constants can appear. Example: a stored 3 prints values()[1], and a stored 0 prints
            // values()[0].
            excelSheet.addCell(new Label(9, x, Fidelity.SESSO.values()[obj.getSesso() >= 2 ? 1 : obj.getSesso()].toString(), numberFormatLeft));
            // The nation column shows the two-letter ISO code of the customer's country.
            excelSheet.addCell(new Label(10, x, obj.getCountry().getIso2(), numberFormatLeft));
            excelSheet.addCell(new Label(11, x, obj.getTelefono(), numberFormatLeft));
            excelSheet.addCell(new Label(12, x, obj.getCellulare(), numberFormatLeft));
            excelSheet.addCell(new Label(13, x, obj.getEmail(), numberFormatLeft));
            // The boolean consent flag is written as a readable Accettato / Non accettato label.
            excelSheet.addCell(new Label(14, x, obj.getConsensoMarketing() ? "Accettato" : "Non accettato", numberFormatLeft));
            // i is the Note column: 15 when the licence is off, raised to 21 after the six licence
            // columns are filled.
            int i = 15;
            if (ao.CheckWyfidelityLicenceActivation()) {
                excelSheet.addCell(new Label(15, x, obj.getProfilo().getDescrizione(), numberFormatLeft));
                int puntiPresi = 0;
                int puntiUsati = 0;
                int saldoPunti = 0;
                // Defaults written when the profile is not a points profile or the point data
                // cannot be loaded: zero points and empty dates.
                String dataUltimaPresa = "";
                String dataUltimoUtilizzo = "";
                // Point totals and dates are read only for the three points-accumulation profile
                // types, and only after updateInfoFidelity returns true for this customer; this
                // runs one database call per qualifying customer.
                if ((obj.getProfilo().getType().equals(FidelityProfilo.FidelityType.ACCUMULO_PUNTI_SCONTO_VALORE) ||
                        obj.getProfilo().getType().equals(FidelityProfilo.FidelityType.ACCUMULO_PUNTI_SCONTO_PERCT) || obj.getProfilo().getType().equals(FidelityProfilo.FidelityType.ACCUMULO_PUNTI_PREMI)) && (dbHandler.updateInfoFidelity(obj))) {
                    puntiPresi = obj.getPuntiPresi();
                    puntiUsati = obj.getPuntiUsati();
                    saldoPunti = obj.getPuntiDisponibli();
                    dataUltimaPresa = obj.getDataUltimoPreso();
                    dataUltimoUtilizzo = obj.getDataUltimoUtilizzo();
                }
                // The point columns are always filled when the licence is active, with either
                // loaded values or the zero defaults, so every row has the same width.
                excelSheet.addCell(new Label(16, x, String.valueOf(puntiPresi), numberFormatLeft));
                excelSheet.addCell(new Label(17, x, String.valueOf(puntiUsati), numberFormatLeft));
                excelSheet.addCell(new Label(18, x, String.valueOf(saldoPunti), numberFormatLeft));
                excelSheet.addCell(new Label(19, x, dataUltimaPresa, numberFormatLeft));
                excelSheet.addCell(new Label(20, x, dataUltimoUtilizzo, numberFormatLeft));
                i = 21;
            }
            excelSheet.addCell(new Label(i, x, obj.getNote(), numberFormatLeft));
            x++;
        }
        workbook.write();
        workbook.close();
        return logfile;
    }

    /**
     * Writes sales in a period as a cash-movement sheet. Each sale gets one row with date, time,
     * number, total, pieces, an optional tax code, the four fixed payment columns, any of payment
     * types 5 to 8 that exist, and one column per custom payment description. In analytic mode
     * each sale is followed by its product rows. On any failure after the workbook is created, the
     * partial file is closed, deleted and the exception rethrown.
     */
    public File esportaMovimenti(String nomeFile, String dataCreazione, String dateFrom, String dateTo, boolean isSintetico, ArrayList<Venban> itemVenbanArray, TreeNode<VenbanRow> venbanRowTreeNode, boolean isToSaveFattura) throws Exception {
        String filePath = fileManagerController.getDocumentDir() + nomeFile;
        File logfile = new File(filePath);
        if (logfile.exists()) {
            logfile.delete();
        }


        WritableWorkbook workbook = Workbook.createWorkbook(logfile);
        // From here on any exception, including a date parse error, reaches the catch, which
        // removes the partly written file.
        try {
        WritableSheet excelSheet = workbook.createSheet("Movimenti cassa", 0);

        WritableFont dataFont = new WritableFont(WritableFont.createFont("Arial"), 10,
                WritableFont.BOLD, false,
                UnderlineStyle.NO_UNDERLINE,
                Colour.BLACK);
        WritableFont dataFont2 = new WritableFont(WritableFont.createFont("Arial"), 10,
                WritableFont.NO_BOLD, false,
                UnderlineStyle.NO_UNDERLINE,
                Colour.BLACK);

        NumberFormat f = new NumberFormat("#,##0.00");
        WritableCellFormat numberFormatCentre = new WritableCellFormat(dataFont2);
        WritableCellFormat numberFormatLeft = new WritableCellFormat(dataFont2);
        WritableCellFormat numberFormatRight = new WritableCellFormat(dataFont2);
        WritableCellFormat numberFormatDecimal = new WritableCellFormat(f);
        WritableCellFormat boldCentre = new WritableCellFormat(dataFont);
        WritableCellFormat boldLeft = new WritableCellFormat(dataFont);

        boldCentre.setAlignment(Alignment.CENTRE);
        boldLeft.setAlignment(Alignment.LEFT);
        numberFormatCentre.setAlignment(Alignment.CENTRE);
        numberFormatLeft.setAlignment(Alignment.LEFT);
        numberFormatDecimal.setAlignment(Alignment.RIGHT);
        numberFormatRight.setAlignment(Alignment.RIGHT);

        // The export title is merged across columns 1 to 4 of row 0; rows 1 to 3 hold the period
        // and export mode.
        excelSheet.addCell(new Label(1, 0, "Esportazione movimenti cassa del " + dataCreazione, boldCentre));
        excelSheet.mergeCells(1, 0, 4, 0);

        excelSheet.addCell(new Label(0, 1, "Periodo ", boldCentre));
        excelSheet.addCell(new Label(1, 1, "Dal ", boldCentre));
        excelSheet.addCell(new Label(2, 1, "Al", boldCentre));

        excelSheet.addCell(new Label(1, 2, dateFrom, boldCentre));
        excelSheet.addCell(new Label(2, 2, dateTo, boldCentre));

        excelSheet.addCell(new Label(0, 3, "Tipo Esportazione :", boldCentre));
        excelSheet.addCell(new Label(1, 3, isSintetico ? "Sintetica" : "Analitica", boldCentre));

        // Column headers sit on row 8 and data starts at row 9, leaving rows 4 to 7 empty.
        excelSheet.addCell(new Label(1, 8, "Data", boldCentre));
        excelSheet.addCell(new Label(2, 8, "Ora", boldCentre));
        excelSheet.addCell(new Label(3, 8, "Numero", boldCentre));
        excelSheet.addCell(new Label(4, 8, "Totale €", boldCentre));
        excelSheet.addCell(new Label(5, 8, "Pezzi", boldCentre));
        // col tracks the last header column written. It starts at the Pezzi column 5 and moves to
        // 6 when the tax code column is shown, so Contanti lands right after it.
        int col = 5;
        if (isToSaveFattura) {
            col += 1;
            excelSheet.addCell(new Label(col, 8, "C.F / P.IVA", boldCentre));
        }
        // Collects each custom payment description once, in first-seen order across all sales; its
        // order fixes both the extra header columns and the per-sale amount columns.
        ArrayList<String> listForme = new ArrayList<>();
        col++;
        excelSheet.addCell(new Label(col, 8, "Contanti", boldCentre));
        col++;
        excelSheet.addCell(new Label(col, 8, "Carte", boldCentre));
        col++;
        excelSheet.addCell(new Label(col, 8, "Assegni", boldCentre));
        col++;
        excelSheet.addCell(new Label(col, 8, "Credito", boldCentre));
        // Each flag records whether payment type 5 to 8 exists in the database. The same flags
        // decide later whether each sale writes that column, which keeps data under its header.
        boolean isPaga5 = false, isPaga6 = false, isPaga7 = false, isPaga8 = false;
        // newColl counts the optional columns placed after Credito: first payment types 5 to 8,
        // then custom descriptions. It is the offset used to place the product-detail headers.
        int newColl = 0;
        FormaPagamento formaPagamento5 = dbHandler.getFormaPagamentoByIdPaga(5);
        if (formaPagamento5 != null) {
            isPaga5 = true;
            // col still points at Credito, so the first present optional payment type goes at col
            // + 1; the later ones use the pre-increment ++newColl to land on the next free column.
            excelSheet.addCell(new Label(col + 1, 8, formaPagamento5.getDescrizione(), boldCentre));
            newColl++;
        }
        FormaPagamento formaPagamento6 = dbHandler.getFormaPagamentoByIdPaga(6);
        if (formaPagamento6 != null) {
            isPaga6 = true;
            excelSheet.addCell(new Label(col + ++newColl, 8, formaPagamento6.getDescrizione(), boldCentre));
        }
        FormaPagamento formaPagamento7 = dbHandler.getFormaPagamentoByIdPaga(7);
        if (formaPagamento7 != null) {
            isPaga7 = true;
            excelSheet.addCell(new Label(col + ++newColl, 8, formaPagamento7.getDescrizione(), boldCentre));
        }
        FormaPagamento formaPagamento8 = dbHandler.getFormaPagamentoByIdPaga(8);
        if (formaPagamento8 != null) {
            isPaga8 = true;
            excelSheet.addCell(new Label(col + ++newColl, 8, formaPagamento8.getDescrizione(), boldCentre));
        }

        // Duplicate descriptions are dropped with an exact equals test, so two descriptions that
        // differ only in case or spaces get separate columns.
        for (Venban venban : itemVenbanArray) {
            for (VenbanPayments venbanPayments : venban.getCustomPayments())
                if (!listForme.contains(venbanPayments.getDescrizione()))
                    listForme.add(venbanPayments.getDescrizione());
        }
        // Custom payment headers continue after the last present type 5 to 8. Example: no tax code
        // column, types 5 and 6 present, customs A and B: Credito is column 9, types 5 and 6 go to
        // 10 and 11, and A and B go to 12 and 13.
        for (String l : listForme) {
            excelSheet.addCell(new Label(col + ++newColl, 8, l, boldCentre));
        }

        if (!isSintetico) {
            // Product detail headers follow all payment columns. In the example above, with
            // newColl 4, Descrizione prodotto is column 9 + 1 + 4 = 14.
            excelSheet.addCell(new Label(col + 1 + newColl, 8, "Descrizione prodotto", boldCentre));
            excelSheet.addCell(new Label(col + 2 + newColl, 8, "Q.tà", boldCentre));
            excelSheet.addCell(new Label(col + 3 + newColl, 8, "Prezzo €", boldCentre));
            excelSheet.addCell(new Label(col + 4 + newColl, 8, "Sconto", boldCentre));
            excelSheet.addCell(new Label(col + 5 + newColl, 8, "Totale €", boldCentre));
            excelSheet.addCell(new Label(col + 6 + newColl, 8, "% aliquota iva", boldCentre));
        }
        // row counts sheet lines below the header row 8; it starts at 1, so the first sale goes on
        // sheet row 9.
        int row = 1;

        // Sale dates are stored in the international pattern and parsed once per sale, then shown
        // as a date and an hour without seconds in the device's current patterns.
        SimpleDateFormat pInternational = DateController.getInternationalPattern();
        for (Venban v : itemVenbanArray) {
            col = 1;
            // An unparseable date throws ParseException, which aborts the export through the catch
            // and deletes the file.
            Date date = pInternational.parse(v.getData());
            excelSheet.addCell(new Label(col++, row + 8, DateController.getInstance(mContext).getCurrentPatternData().format(date), numberFormatLeft));
            excelSheet.addCell(new Label(col++, row + 8, DateController.getInstance(mContext).getCurrentPatternHourNoSec().format(date), numberFormatCentre));
            excelSheet.addCell(new Label(col++, row + 8, String.valueOf(v.getNumero()), numberFormatRight));
            // Unlike the card exports, amounts here are numeric cells with the #,##0.00 format, so
            // they can be summed in a spreadsheet.
            excelSheet.addCell(new jxl.write.Number(col++, row + 8, v.getTotale(), numberFormatDecimal));
            excelSheet.addCell(new jxl.write.Number(col++, row + 8, v.getTotalePezzi(), numberFormatRight));
            if (isToSaveFattura) {
                excelSheet.addCell(new Label(col++, row + 8, v.getScontrinoParlante(), numberFormatLeft));
            }
            // col advances once per cell written, so the data columns follow exactly the header
            // order built above, including the optional tax code and types 5 to 8.
            excelSheet.addCell(new jxl.write.Number(col++, row + 8, v.getPaga1(), numberFormatDecimal));
            excelSheet.addCell(new jxl.write.Number(col++, row + 8, v.getPaga2(), numberFormatDecimal));
            excelSheet.addCell(new jxl.write.Number(col++, row + 8, v.getPaga3(), numberFormatDecimal));
            excelSheet.addCell(new jxl.write.Number(col++, row + 8, v.getPaga4(), numberFormatDecimal));
            // Types 5 to 8 are written only when their header exists, using the same flags, so a
            // sale's value for a missing type is not exported.
            if (isPaga5) {
                excelSheet.addCell(new jxl.write.Number(col++, row + 8, v.getPaga5(), numberFormatDecimal));
            }
            if (isPaga6) {
                excelSheet.addCell(new jxl.write.Number(col++, row + 8, v.getPaga6(), numberFormatDecimal));
            }
            if (isPaga7) {
                excelSheet.addCell(new jxl.write.Number(col++, row + 8, v.getPaga7(), numberFormatDecimal));
            }
            if (isPaga8) {
                excelSheet.addCell(new jxl.write.Number(col++, row + 8, v.getPaga8(), numberFormatDecimal));
            }

            // x is the offset of each custom description column from the first free column after
            // the fixed and optional payment columns.
            int x = 0;
            for (String l : listForme) {
                double totale = 0;
                for (VenbanPayments venbanPayments : v.getCustomPayments()) {
                    // Amounts are matched with exact equals(), the same test used to deduplicate
                    // the column headers. If a sale has several payments with the same
                    // description, their amounts are added together in the same cell.
                    if (l.equals(venbanPayments.getDescrizione())) {
                        totale += venbanPayments.getTotale();
                    }
                }
                // Every custom column gets a cell for every sale, with 0 when the sale has no
                // payment of that description, so the table has no holes.
                excelSheet.addCell(new jxl.write.Number(col + x, row + 8, totale, numberFormatDecimal));
                x++;
            }
            // The row moves down before the detail lines, so product rows of a sale appear
            // directly below its summary row.
            row++;
            if (!isSintetico && venbanRowTreeNode != null) {
                // Selects the tree's rows that belong to this sale, skipping null entries. Detail
                // cells start at col + x, the first column after all payment columns, which is the
                // same column as the Descrizione prodotto header. The whole value list is filtered
                // again for each sale.
                for (VenbanRow venbanRow : Collections2.filter(venbanRowTreeNode.toValueList(), input -> input != null && input.getIdVenban() == v.getId())) {
                    excelSheet.addCell(new Label(col + x, row + 8, venbanRow.getDescrizioneProdotto(), numberFormatLeft));
                    excelSheet.addCell(new jxl.write.Number(col + 1 + x, row + 8, venbanRow.getQty(), numberFormatDecimal));
                    excelSheet.addCell(new jxl.write.Number(col + 2 + x, row + 8, venbanRow.getPrezzo(), numberFormatDecimal));
                    excelSheet.addCell(new jxl.write.Number(col + 3 + x, row + 8, venbanRow.getSconto(), numberFormatDecimal));
                    excelSheet.addCell(new jxl.write.Number(col + 4 + x, row + 8, venbanRow.getTotale(), numberFormatDecimal));
                    // The VAT percentage is looked up in the database for each product row by its
                    // VAT id.
                    excelSheet.addCell(new jxl.write.Number(col + 5 + x, row + 8, dbHandler.getAliquotaIvaById(venbanRow.getIdIva()).getAliquota(), numberFormatRight));
                    row++;
                }
            }
        }
        // write runs inside the try, so a failure while serialising also removes the file.
        workbook.write();
        } catch (Exception e) {
            // Closes the workbook before deleting so the file is no longer held open, then
            // rethrows to let the caller report the error.
            workbook.close();
            logfile.delete();
            throw e;
        }
        // The success path closes outside the try; reaching here means write completed.
        workbook.close();
        return logfile;
    }

    /**
     * Writes management movements in the same layout style as esportaMovimenti but with one amount
     * column, Altro, filled from payment slot 10, and no per-type payment columns. It uses the
     * same optional product detail rows and the same delete-on-failure handling.
     */
    public File esportaMovimentiGestionali(String nomeFile, String dataCreazione, String dateFrom, String dateTo, boolean isSintetico, ArrayList<Venban> itemVenbanArray, TreeNode<VenbanRow> venbanRowTreeNode) throws Exception {
        String filePath = fileManagerController.getDocumentDir() + nomeFile;
        File logfile = new File(filePath);
        if (logfile.exists()) {
            logfile.delete();
        }


        WritableWorkbook workbook = Workbook.createWorkbook(logfile);
        try {
        WritableSheet excelSheet = workbook.createSheet("Movimenti gestionali", 0);

        WritableFont dataFont = new WritableFont(WritableFont.createFont("Arial"), 10,
                WritableFont.BOLD, false,
                UnderlineStyle.NO_UNDERLINE,
                Colour.BLACK);
        WritableFont dataFont2 = new WritableFont(WritableFont.createFont("Arial"), 10,
                WritableFont.NO_BOLD, false,
                UnderlineStyle.NO_UNDERLINE,
                Colour.BLACK);

        NumberFormat f = new NumberFormat("#,##0.00");
        WritableCellFormat numberFormatCentre = new WritableCellFormat(dataFont2);
        WritableCellFormat numberFormatLeft = new WritableCellFormat(dataFont2);
        WritableCellFormat numberFormatRight = new WritableCellFormat(dataFont2);
        WritableCellFormat numberFormatDecimal = new WritableCellFormat(f);
        WritableCellFormat boldCentre = new WritableCellFormat(dataFont);
        WritableCellFormat boldLeft = new WritableCellFormat(dataFont);

        boldCentre.setAlignment(Alignment.CENTRE);
        boldLeft.setAlignment(Alignment.LEFT);
        numberFormatCentre.setAlignment(Alignment.CENTRE);
        numberFormatLeft.setAlignment(Alignment.LEFT);
        numberFormatDecimal.setAlignment(Alignment.RIGHT);
        numberFormatRight.setAlignment(Alignment.RIGHT);

        excelSheet.addCell(new Label(1, 0, "Esportazione movimenti gestionali del " + dataCreazione, boldCentre));
        excelSheet.mergeCells(1, 0, 4, 0);

        excelSheet.addCell(new Label(0, 1, "Periodo ", boldCentre));
        excelSheet.addCell(new Label(1, 1, "Dal ", boldCentre));
        excelSheet.addCell(new Label(2, 1, "Al", boldCentre));

        excelSheet.addCell(new Label(1, 2, dateFrom, boldCentre));
        excelSheet.addCell(new Label(2, 2, dateTo, boldCentre));

        excelSheet.addCell(new Label(0, 3, "Tipo Esportazione :", boldCentre));
        excelSheet.addCell(new Label(1, 3, isSintetico ? "Sintetica" : "Analitica", boldCentre));

        excelSheet.addCell(new Label(1, 8, "Data", boldCentre));
        excelSheet.addCell(new Label(2, 8, "Ora", boldCentre));
        excelSheet.addCell(new Label(3, 8, "Totale €", boldCentre));
        excelSheet.addCell(new Label(4, 8, "Pezzi", boldCentre));
        // col is the Pezzi column 4; Altro goes to 5 and the detail headers start at 6.
        int col = 4;

        excelSheet.addCell(new Label(col + 1, 8, "Altro", boldCentre));

        if (!isSintetico) {
            excelSheet.addCell(new Label(col + 2, 8, "Descrizione prodotto", boldCentre));
            excelSheet.addCell(new Label(col + 3, 8, "Q.tà", boldCentre));
            excelSheet.addCell(new Label(col + 4, 8, "Prezzo €", boldCentre));
            excelSheet.addCell(new Label(col + 5, 8, "Sconto", boldCentre));
            excelSheet.addCell(new Label(col + 6, 8, "Totale €", boldCentre));
            excelSheet.addCell(new Label(col + 7, 8, "% aliquota iva", boldCentre));
        }


        int row = 1;

        // Each sale takes one row starting at sheet row 9; col runs from 1 through 5 as cells are
        // written.
        for (Venban v : itemVenbanArray) {
            col = 1;
            Date date = DateController.getInternationalPattern().parse(v.getData());
            excelSheet.addCell(new Label(col++, row + 8, DateController.getInstance(mContext).getCurrentPatternData().format(date), numberFormatLeft));
            excelSheet.addCell(new Label(col++, row + 8, DateController.getInstance(mContext).getCurrentPatternHourNoSec().format(date), numberFormatCentre));
            excelSheet.addCell(new jxl.write.Number(col++, row + 8, v.getTotale(), numberFormatDecimal));
            excelSheet.addCell(new jxl.write.Number(col++, row + 8, v.getTotalePezzi(), numberFormatRight));
            // Only getPaga10 is exported for these movements, under the Altro header.
            excelSheet.addCell(new jxl.write.Number(col++, row + 8, v.getPaga10(), numberFormatDecimal));
            row++;
            if (!isSintetico && venbanRowTreeNode != null) {
                // After five cells col is 6, the same column as the Descrizione prodotto header,
                // so detail lines line up with their headers.
                for (VenbanRow venbanRow : Collections2.filter(venbanRowTreeNode.toValueList(), input -> input != null && input.getIdVenban() == v.getId())) {
                    excelSheet.addCell(new Label(col, row + 8, venbanRow.getDescrizioneProdotto(), numberFormatLeft));
                    excelSheet.addCell(new jxl.write.Number(col + 1, row + 8, venbanRow.getQty(), numberFormatDecimal));
                    excelSheet.addCell(new jxl.write.Number(col + 2, row + 8, venbanRow.getPrezzo(), numberFormatDecimal));
                    excelSheet.addCell(new jxl.write.Number(col + 3, row + 8, venbanRow.getSconto(), numberFormatDecimal));
                    excelSheet.addCell(new jxl.write.Number(col + 4, row + 8, venbanRow.getTotale(), numberFormatDecimal));
                    // One database lookup per product row for its VAT percentage, as in the cash
                    // export.
                    excelSheet.addCell(new jxl.write.Number(col + 5, row + 8, dbHandler.getAliquotaIvaById(venbanRow.getIdIva()).getAliquota(), numberFormatRight));
                    row++;
                }
            }
        }
        workbook.write();
        } catch (Exception e) {
            workbook.close();
            logfile.delete();
            throw e;
        }
        workbook.close();
        return logfile;
    }

    /**
     * Writes a tobacco order sheet: header in row 0 with code and quantity, plus an optional
     * description column, then one row per order line from row 1. Cells use jxl default formats.
     */
    public File ordineTabacchi(ArrayList<OrdineTabacchi> itemMerceArray, boolean aggiungi_descrizione_articolo, String nomeFileExcel) throws Exception {
        String filePath = fileManagerController.getDocumentDir() + nomeFileExcel;
        File logfile = new File(filePath);
        if (logfile.exists()) {
            logfile.delete();
        }

        WritableWorkbook workbook = Workbook.createWorkbook(logfile);
        WritableSheet excelSheet = workbook.createSheet("Sheet 1", 0);

        Label label = new Label(0, 0, "Codice AAMS");
        excelSheet.addCell(label);

        label = new Label(1, 0, "Quantita'");
        excelSheet.addCell(label);

        if (aggiungi_descrizione_articolo) {
            label = new Label(2, 0, "Descrizione");
            excelSheet.addCell(label);
        }

        int index = 1;
        for (OrdineTabacchi obj : itemMerceArray) {
            // insertRow at index shifts down anything at or below that row before the line is
            // filled; rows are filled in order, so each line ends up at row index.
            excelSheet.insertRow(index);

            label = new Label(0, index, obj.getCodice());
            excelSheet.addCell(label);

            // Quantity is written as a numeric cell from getKg.
            jxl.write.Number number = new jxl.write.Number(1, index, obj.getKg());
            excelSheet.addCell(number);

            // The description column appears only when requested, matching the optional header
            // written above.
            if (aggiungi_descrizione_articolo) {
                label = new Label(2, index, obj.getDescrizione());
                excelSheet.addCell(label);
            }
            index++;
        }
        workbook.write();
        workbook.close();
        return logfile;
    }

    /**
     * Writes a stock list starting at column 1: header on row 1, one row per stock item from row
     * 2. The stock cell is coloured by comparison with the minimum stock. Unit cost and total
     * value columns are added only when a cost map is given.
     */
    public File listaScorta(ArrayList<Scorta> mScortaArray, String nomeFileExcel, LongSparseArray<Double> mapCostScorta) throws Exception {

        String filePath = fileManagerController.getDocumentDir() + nomeFileExcel;
        File logfile = new File(filePath);
        if (logfile.exists()) {
            logfile.delete();
        }

        WritableWorkbook workbook = Workbook.createWorkbook(logfile);
        WritableSheet excelSheet = workbook.createSheet("Scorte", 0);
        // Two background-only formats: coral marks items at or below minimum stock, light green
        // those above it.
        WritableCellFormat cellFormatBad = new WritableCellFormat();
        cellFormatBad.setBackground(Colour.CORAL);
        WritableCellFormat cellFormatGood = new WritableCellFormat();
        cellFormatGood.setBackground(Colour.LIGHT_GREEN);

        Label label = new Label(1, 1, "Codice ");
        excelSheet.addCell(label);

        label = new Label(2, 1, "Descrizione");
        excelSheet.addCell(label);

        label = new Label(3, 1, "Scorta minima");
        excelSheet.addCell(label);

        label = new Label(4, 1, "Scorta");
        excelSheet.addCell(label);

        // A null cost map means no price columns in the header and none in the rows.
        if (mapCostScorta != null) {
            label = new Label(5, 1, "Prz. singolo €");
            excelSheet.addCell(label);
            label = new Label(6, 1, "Totale €");
            excelSheet.addCell(label);
        }

        // Widens the description column so longer product names stay readable.
        excelSheet.setColumnView(2, 32);

        int index = 2;
        for (Scorta obj : mScortaArray) {
            excelSheet.insertRow(index);
            label = new Label(1, index, obj.getProdotto().getCodice());
            excelSheet.addCell(label);
            label = new Label(2, index, obj.getProdotto().getDescrizione());
            excelSheet.addCell(label);
            jxl.write.Number number = new jxl.write.Number(3, index, obj.getScortaMinima());
            excelSheet.addCell(number);
            number = new jxl.write.Number(4, index, obj.getScorta());
            // The comparison is strict, so stock equal to the minimum is coloured as bad; for
            // example minimum 5 and stock 5 gives coral.
            if (obj.getScorta() > obj.getScortaMinima()) {
                number.setCellFormat(cellFormatGood);
            } else {
                number.setCellFormat(cellFormatBad);
            }
            excelSheet.addCell(number);
            if (mapCostScorta != null) {
                // The unit cost is looked up by product id and a missing entry counts as 0. It is
                // rounded half-up to two decimals, and the row total is cost times stock, rounded
                // the same way. Example: cost 0.456 becomes 0.46, and with stock 10 the total is
                // 4.60.
                double cost = Precision.round(mapCostScorta.get(obj.getProdotto().getId()) != null ? mapCostScorta.get(obj.getProdotto().getId()) : 0, 2, BigDecimal.ROUND_HALF_UP);
                number = new jxl.write.Number(5, index, cost);
                excelSheet.addCell(number);
                number = new jxl.write.Number(6, index, Precision.round((cost * obj.getScorta()), 2, BigDecimal.ROUND_HALF_UP));
                excelSheet.addCell(number);
            }
            index++;
        }

        workbook.write();
        workbook.close();
        return logfile;
    }

    /**
     * Writes the financial report as a multi-sheet workbook. It starts with a general sheet of
     * totals and cash movements, then sheets per operator, optionally per waiter, payment types,
     * VAT rates, time bands, suspended sales, optionally rooms, categories, products, fidelity
     * statistics, and optionally gift and prepaid card totals. sheetIndex keeps the sheet
     * positions consecutive whichever optional sheets are present.
     */
    public File rapportoFinanziario(String nomeFile, FilterRapportoFinanziario filter, Cassiere currentCassiere, ItemCompleteRapportoFinanziario obj) throws Exception {

        String filePath = fileManagerController.getDocumentDir() + nomeFile;
        File logfile = new File(filePath);
        if (logfile.exists())
            logfile.delete();


        WritableWorkbook workbook = Workbook.createWorkbook(logfile);
        // The activation object is read once and decides which optional sheets are created:
        // waiters, rooms, and gift and prepaid cards.
        ActivationObject ao = WycashApplication.getAo(mContext);

        WritableSheet excelSheet = workbook.createSheet("Generale", 0);

        WritableFont dataFont = new WritableFont(WritableFont.createFont("Arial"), 10,
                WritableFont.BOLD, false,
                UnderlineStyle.NO_UNDERLINE,
                Colour.BLACK);
        WritableFont dataFont2 = new WritableFont(WritableFont.createFont("Arial"), 10,
                WritableFont.NO_BOLD, false,
                UnderlineStyle.NO_UNDERLINE,
                Colour.BLACK);
        NumberFormat f = new NumberFormat("#,##0.00");

        WritableCellFormat numberFormatCentre = new WritableCellFormat(dataFont2);
        WritableCellFormat numberFormatLeft = new WritableCellFormat(dataFont2);
        WritableCellFormat numberFormatRight = new WritableCellFormat(dataFont2);
        WritableCellFormat numberFormatDecimal = new WritableCellFormat(f);
        WritableCellFormat boldCentre = new WritableCellFormat(dataFont);
        WritableCellFormat boldLeft = new WritableCellFormat(dataFont);

        boldCentre.setAlignment(Alignment.CENTRE);
        boldLeft.setAlignment(Alignment.LEFT);
        numberFormatCentre.setAlignment(Alignment.CENTRE);
        numberFormatLeft.setAlignment(Alignment.LEFT);
        numberFormatDecimal.setAlignment(Alignment.RIGHT);
        numberFormatRight.setAlignment(Alignment.RIGHT);


        // The generation timestamp is today's date and time in the current pattern without
        // seconds, merged across columns 1 to 4 of row 0.
        excelSheet.addCell(new Label(1, 0, "Rapporto Finanziario generato il " + DateController.getInstance(mContext).todayCurrentPatternNoSec(), boldCentre));
        excelSheet.mergeCells(1, 0, 4, 0);

        // The filter block in rows 1 and 2 is written only for report type 0; other types go
        // straight to the totals.
        if (filter.getTypeOfRapporto() == 0) {
            excelSheet.addCell(new Label(0, 1, "Filtro", boldCentre));

            excelSheet.addCell(new Label(1, 1, "Dal ", boldCentre));
            excelSheet.addCell(new Label(2, 1, "Al", boldCentre));

            excelSheet.addCell(new Label(1, 2, filter.getTmpInizio(), boldCentre));
            excelSheet.addCell(new Label(2, 2, filter.getTmpFine(), boldCentre));

            excelSheet.addCell(new Label(3, 1, "Operatore", boldCentre));
            String cassiere = "Tutti";
            // An id of 0 means all cashiers and shows Tutti; any other id is resolved to the
            // cashier's name through the database.
            if (filter.getIdCassiere() != 0) {
                cassiere = dbHandler.getCassiere(filter.getIdCassiere(), null).getNominativo();
            }
            excelSheet.addCell(new Label(3, 2, cassiere, boldCentre));

            // The hour range is shown only when an end hour greater than 0 is set.
            if (filter.getOraFine() > 0) {
                excelSheet.addCell(new Label(4, 1, "Dall'ora", boldCentre));
                excelSheet.addCell(new Label(4, 2, String.valueOf(filter.getOraInizio()), boldCentre));

                excelSheet.addCell(new Label(5, 1, "All'ora", boldCentre));
                excelSheet.addCell(new Label(5, 2, String.valueOf(filter.getOraFine()), boldCentre));
            }

            // The movement type filter column appears only for a current cashier allowed to see
            // management movements.
            if (currentCassiere.getFlagMovimentiGestionali()) {
                excelSheet.addCell(new Label(6, 1, "Tipo Movimento", boldCentre));
                String type = "Tutti";
                // MOVIMENTOGESTIONALE and SCONTRINO get specific labels; any other search type
                // keeps Tutti.
                if (filter.getTipoSearchMovimento().equals(RicercaMovimentoType.MOVIMENTOGESTIONALE))
                    type = "Solo movimenti gestionali";
                else if (filter.getTipoSearchMovimento().equals(RicercaMovimentoType.SCONTRINO)) {
                    type = "Tutto tranne movimenti gestionali";
                }
                excelSheet.addCell(new Label(6, 2, type, boldCentre));
            }

            // The room filter is shown only when a room id other than 0 is selected; its name is
            // resolved through the database.
            if (filter.getIdSala() != 0) {
                excelSheet.addCell(new Label(7, 1, "Sala", boldCentre));
                excelSheet.addCell(new Label(7, 2, filter.getNomeSala(dbHandler), boldCentre));
            }

        }


        jxl.write.Number number;
        // Row 4 holds the headers for euro value, piece count and document count over the summary
        // rows 5 to 10.
        excelSheet.addCell(new Label(2, 4, "Euro", boldCentre));
        excelSheet.addCell(new Label(3, 4, "Num. Pezzi", boldCentre));
        excelSheet.addCell(new Label(4, 4, "Num. Documenti", boldCentre));

        // sconti
        excelSheet.addCell(new Label(1, 5, "Sconti", boldLeft));
        // Euro values here are rounded half-up to two decimals before being written, so 12.345
        // would be stored as 12.35 if exactly representable.
        number = new jxl.write.Number(2, 5, Precision.round(obj.getTotaleEuroSconti(), 2, BigDecimal.ROUND_HALF_UP), numberFormatDecimal);
        excelSheet.addCell(number);
        number = new jxl.write.Number(3, 5, obj.getTotaleMovimentiSconti(), numberFormatRight);
        excelSheet.addCell(number);

        // reso
        excelSheet.addCell(new Label(1, 6, "Reso", boldLeft));
        number = new jxl.write.Number(2, 6, Precision.round(obj.getTotaleEuroReso(), 2, BigDecimal.ROUND_HALF_UP), numberFormatDecimal);
        excelSheet.addCell(number);
        number = new jxl.write.Number(3, 6, obj.getTotaleMovimentiReso(), numberFormatRight);
        excelSheet.addCell(number);

        // annullati
        excelSheet.addCell(new Label(1, 7, "Annullati", boldLeft));
        // The cancelled row also fills the document count column with the number of cancelled
        // receipts.
        number = new jxl.write.Number(2, 7, obj.getTotaleEuroAnnullato(), numberFormatDecimal);
        excelSheet.addCell(number);
        number = new jxl.write.Number(3, 7, obj.getTotalePezziAnnullato(), numberFormatRight);
        excelSheet.addCell(number);
        number = new jxl.write.Number(4, 7, obj.getScontriniAnnullati(), numberFormatRight);
        excelSheet.addCell(number);

        // totale scontrini
        excelSheet.addCell(new Label(1, 8, "Totale Scontrini", boldLeft));
        number = new jxl.write.Number(2, 8, Precision.round(obj.getTotaleEuroScontrini(), 2, BigDecimal.ROUND_HALF_UP), numberFormatDecimal);
        excelSheet.addCell(number);
        // The total pieces are rounded to three decimals to allow fractional quantities.
        number = new jxl.write.Number(3, 8, Precision.round(obj.getTotalePezzi(), 3, BigDecimal.ROUND_HALF_UP), numberFormatRight);
        excelSheet.addCell(number);
        number = new jxl.write.Number(4, 8, obj.getTotaleNumeroScontrini(), numberFormatRight);
        excelSheet.addCell(number);

        //totale fatture

        excelSheet.addCell(new Label(1, 9, "Totale fatture", boldLeft));
        // Invoice and credit note rows leave the piece column empty and fill only euro value and
        // document count.
        number = new jxl.write.Number(2, 9, obj.getTotaleEuroFatture(), numberFormatDecimal);
        excelSheet.addCell(number);
        number = new jxl.write.Number(4, 9, obj.getNumFatture(), numberFormatRight);
        excelSheet.addCell(number);
        //totale note credito

        excelSheet.addCell(new Label(1, 10, "Totale Nota credito", boldLeft));
        number = new jxl.write.Number(2, 10, obj.getTotaleEuroNoteCredito(), numberFormatDecimal);
        excelSheet.addCell(number);
        number = new jxl.write.Number(4, 10, obj.getNumNoteCredito(), numberFormatRight);
        excelSheet.addCell(number);

        // Movimenti di cassa
        excelSheet.addCell(new Label(1, 13, "Movimenti cassa", boldLeft));
        excelSheet.mergeCells(1, 12, 2, 12);

        excelSheet.addCell(new Label(1, 14, "Operazione", boldCentre));
        excelSheet.addCell(new Label(2, 14, "Valore €", boldCentre));
        // Cash movements are listed from row 15 under the header on row 14; a null or empty list
        // leaves only the header.
        if (obj.getMovimentiCassa() != null && !obj.getMovimentiCassa().isEmpty()) {
            for (int x = 0; x < obj.getMovimentiCassa().size(); x++) {
                excelSheet.addCell(new Label(1, x + 15, obj.getMovimentiCassa().get(x).getOperazione(), numberFormatLeft));
                number = new jxl.write.Number(2, x + 15, obj.getMovimentiCassa().get(x).getValore(), numberFormatDecimal);
                excelSheet.addCell(number);
            }
        }


        // venduto per cassieri
        excelSheet = workbook.createSheet("Operatore", 1);
        // The operator sheet places its table from column 7, with the title merged across columns
        // 7 to 14 on row 3.
        int col = 7;

        excelSheet.addCell(new Label(col, 3, "Venduto per Operatore", boldCentre));
        excelSheet.mergeCells(col, 3, col + 7, 3);

        int row = 4;
        //******** intestazioni *********************
        excelSheet.addCell(new Label(col, row, "Cod", boldCentre));
        col++;
        excelSheet.addCell(new Label(col, row, "Nominativo", boldCentre));
        col++;
        excelSheet.addCell(new Label(col, row, "Pz. Venduti", boldCentre));
        col++;
        excelSheet.addCell(new Label(col, row, "Pz Venduti %", boldCentre));
        col++;
        excelSheet.addCell(new Label(col, row, "Valore €", boldCentre));
        col++;
        excelSheet.addCell(new Label(col, row, "Val. %", boldCentre));
        col++;
        excelSheet.addCell(new Label(col, row, "Scontrini", boldCentre));
        col++;
        excelSheet.addCell(new Label(col, row, "% Scontrini", boldCentre));
        row++;
        // One row per cashier from row 5, columns 7 to 14 in header order.
        if (obj.getRfVenditaCassieri() != null && !obj.getRfVenditaCassieri().isEmpty()) {
            for (int x = 0; x < obj.getRfVenditaCassieri().size(); x++) {
                col = 7;
                excelSheet.addCell(new Label(col, row + x, String.valueOf(obj.getRfVenditaCassieri().get(x).getIdCassiere()), numberFormatCentre));
                col++;
                excelSheet.addCell(new Label(col, row + x, obj.getRfVenditaCassieri().get(x).getNominativoCassiere(), numberFormatLeft));
                col += 1;
                excelSheet.addCell(new jxl.write.Number(col, row + x, obj.getRfVenditaCassieri().get(x).getPezziVenduti(), numberFormatRight));
                col += 1;
                excelSheet.addCell(new jxl.write.Number(col, row + x, obj.getRfVenditaCassieri().get(x).getPercPezziVenduti(), numberFormatDecimal));
                col += 1;
                excelSheet.addCell(new jxl.write.Number(col, row + x, obj.getRfVenditaCassieri().get(x).getValoreEuro(), numberFormatDecimal));
                col += 1;
                excelSheet.addCell(new jxl.write.Number(col, row + x, obj.getRfVenditaCassieri().get(x).getValorePerc(), numberFormatDecimal));
                col += 1;
                excelSheet.addCell(new jxl.write.Number(col, row + x, obj.getRfVenditaCassieri().get(x).getNumeroScontrini(), numberFormatRight));
                col += 1;
                excelSheet.addCell(new jxl.write.Number(col, row + x, obj.getRfVenditaCassieri().get(x).getMediaScontrini(), numberFormatDecimal));

            }
        }

        // the following sheets shift by one when the waiters sheet is present
        int sheetIndex = 2;
        // The waiter sheet exists only for pro installations in restaurant mode, and takes
        // position 2.
        if (ao.isPro() && ao.isRistorazione()) {
            //venduto per camerieri
            excelSheet = workbook.createSheet("Camerieri", 2);
            col = 7;

            excelSheet.addCell(new Label(col, 3, "Venduto per Camerieri", boldCentre));
            excelSheet.mergeCells(col, 3, col + 7, 3);

            row = 4;
            //******** intestazioni *********************
            excelSheet.addCell(new Label(col, row, "Cod", boldCentre));
            col++;
            excelSheet.addCell(new Label(col, row, "Nominativo", boldCentre));
            col++;
            excelSheet.addCell(new Label(col, row, "Pz. Venduti", boldCentre));
            col++;
            excelSheet.addCell(new Label(col, row, "Pz Venduti %", boldCentre));
            col++;
            excelSheet.addCell(new Label(col, row, "Valore €", boldCentre));
            col++;
            excelSheet.addCell(new Label(col, row, "Val. %", boldCentre));
            col++;
            excelSheet.addCell(new Label(col, row, "Pz. Coperti", boldCentre));
            col++;
            excelSheet.addCell(new Label(col, row, "Pz. Coperti %", boldCentre));
            col++;
            excelSheet.addCell(new Label(col, row, "Val. Coperti", boldCentre));
            col++;
            excelSheet.addCell(new Label(col, row, "Val. Coperti %", boldCentre));
            col++;
            excelSheet.addCell(new Label(col, row, "Val. Medio Per Coperto", boldCentre));

            row = 5;
            if (obj.getRfVenditaCamerieri() != null && !obj.getRfVenditaCamerieri().isEmpty()) {
                for (int x = 0; x < obj.getRfVenditaCamerieri().size(); x++) {
                    col = 7;
                    excelSheet.addCell(new Label(col, row + x, String.valueOf(obj.getRfVenditaCamerieri().get(x).getIdCameriere()), numberFormatCentre));
                    col++;
                    excelSheet.addCell(new Label(col, row + x, obj.getRfVenditaCamerieri().get(x).getNominativo(), numberFormatLeft));
                    col += 1;
                    excelSheet.addCell(new jxl.write.Number(col, row + x, obj.getRfVenditaCamerieri().get(x).getPezziVenduti(), numberFormatRight));
                    col += 1;
                    // The percentage getters take the report-wide waiter totals as their base, so
                    // each row's share is computed against all waiters.
                    excelSheet.addCell(new jxl.write.Number(col, row + x, obj.getRfVenditaCamerieri().get(x).getPezziVendutiPerc(obj.getTotalePezziCamerieri()), numberFormatDecimal));
                    col += 1;
                    excelSheet.addCell(new jxl.write.Number(col, row + x, obj.getRfVenditaCamerieri().get(x).getValoreEuro(), numberFormatDecimal));
                    col += 1;
                    excelSheet.addCell(new jxl.write.Number(col, row + x, obj.getRfVenditaCamerieri().get(x).getValoreVendutiPerc(obj.getTotaleValoreCamerieri()), numberFormatDecimal));
                    col += 1;
                    excelSheet.addCell(new jxl.write.Number(col, row + x, obj.getRfVenditaCamerieri().get(x).getPzCoperto(), numberFormatRight));
                    col += 1;
                    excelSheet.addCell(new jxl.write.Number(col, row + x, obj.getRfVenditaCamerieri().get(x).getPezziCopertiPerc(obj.getTotaleCopertiCamerieri()), numberFormatDecimal));
                    col += 1;
                    excelSheet.addCell(new jxl.write.Number(col, row + x, obj.getRfVenditaCamerieri().get(x).getTotCoperto(), numberFormatDecimal));
                    col += 1;
                    excelSheet.addCell(new jxl.write.Number(col, row + x, obj.getRfVenditaCamerieri().get(x).getTotaleCopertiPerc(obj.getTotaleValoreCopertiCameriere()), numberFormatDecimal));
                    col += 1;
                    excelSheet.addCell(new jxl.write.Number(col, row + x, obj.getRfVenditaCamerieri().get(x).getValoreMedioPerCoperto(), numberFormatDecimal));
                }


            }
            // With the waiter sheet present, later sheets start at 3 instead of 2. Example: pro
            // restaurant installs get Forme pagamento at 3, Aliquote Iva at 4, Fasce orarie at 5
            // and Sospesi at 6.
            sheetIndex = 3;
        }


        //forma pagamento scontrini
        excelSheet = workbook.createSheet("Forme pagamento", sheetIndex++);
        // Receipt payment types go in columns 1 and 2 and invoice payment types in columns 4 and 5
        // of the same sheet, so the two tables sit side by side from row 6.
        col = 1;

        excelSheet.addCell(new Label(col, 4, "Forme di pagamento", boldCentre));
        excelSheet.mergeCells(col, 4, col + 1, 4);

        row = 5;
        //******** intestazioni *********************
        excelSheet.addCell(new Label(col, row, "Pagamento", boldCentre));
        col++;
        excelSheet.addCell(new Label(col, row, "Valore €", boldCentre));
        row++;
        col = 1;
        // col is reset to 1 after each row so the description and amount of every payment stay in
        // columns 1 and 2.
        if (obj.getRfFormePagamento() != null && !obj.getRfFormePagamento().isEmpty()) {
            for (int x = 0; x < obj.getRfFormePagamento().size(); x++) {
                excelSheet.addCell(new Label(col, x + row, obj.getRfFormePagamento().get(x).getTipoPagamento(), numberFormatLeft));

                col++;
                excelSheet.addCell(new jxl.write.Number(col, x + row, obj.getRfFormePagamento().get(x).getValore(), numberFormatDecimal));
                col = 1;
            }
        }

        //forma pagamento fatture
        col = 4;

        // Invoice payment types start at column 4, with column 3 as a gap from the receipt table.
        excelSheet.addCell(new Label(col, 4, "Forme di pagamento Fattura", boldCentre));
        excelSheet.mergeCells(col, 4, col + 1, 4);

        row = 5;
        //******** intestazioni *********************
        excelSheet.addCell(new Label(col, row, "Pagamento", boldCentre));
        col++;
        excelSheet.addCell(new Label(col, row, "Valore €", boldCentre));
        row++;
        col = 4;
        if (obj.getRfFormePagamentoFattura() != null && !obj.getRfFormePagamentoFattura().isEmpty()) {
            for (int x = 0; x < obj.getRfFormePagamentoFattura().size(); x++) {
                excelSheet.addCell(new Label(col, x + row, obj.getRfFormePagamentoFattura().get(x).getTipoPagamento(), numberFormatLeft));

                col++;
                excelSheet.addCell(new jxl.write.Number(col, x + row, obj.getRfFormePagamentoFattura().get(x).getValore(), numberFormatDecimal));
                col = 4;
            }
        }


        //Aliquote iva
        excelSheet = workbook.createSheet("Aliquote Iva", sheetIndex++);
        // VAT rate table: description, total and entry count per rate from row 6.
        col = 1;

        excelSheet.addCell(new Label(col, 4, "Aliquote Iva", boldCentre));
        excelSheet.mergeCells(col, 4, col + 2, 4);

        row = 5;
        //******** intestazioni *********************
        excelSheet.addCell(new Label(col, row, "Aliquota", boldCentre));
        col++;
        excelSheet.addCell(new Label(col, row, "Valore €", boldCentre));
        col++;
        excelSheet.addCell(new Label(col, row, "Num.Battute", boldCentre));
        row++;
        col = 1;
        if (obj.getRfAliquoteIva() != null && !obj.getRfAliquoteIva().isEmpty()) {
            for (int x = 0; x < obj.getRfAliquoteIva().size(); x++) {
                excelSheet.addCell(new Label(col, x + row, obj.getRfAliquoteIva().get(x).getDescrizioneAliquota(), numberFormatLeft));

                col++;
                excelSheet.addCell(new jxl.write.Number(col, x + row, obj.getRfAliquoteIva().get(x).getTotaleAliquota(), numberFormatDecimal));
                col++;
                excelSheet.addCell(new jxl.write.Number(col, x + row, obj.getRfAliquoteIva().get(x).getNumScontrini(), numberFormatRight));
                col = 1;
            }
        }


        //fasce orarie
        excelSheet = workbook.createSheet("Fasce orarie", sheetIndex++);
        // Time band table with the same layout as the VAT table: description, total and count from
        // row 6.
        col = 1;

        excelSheet.addCell(new Label(col, 4, "Fasce orarie", boldCentre));
        excelSheet.mergeCells(col, 4, col + 2, 4);

        row = 5;
        //******** intestazioni *********************
        excelSheet.addCell(new Label(col, row, "Fascia orarie", boldCentre));
        col++;
        excelSheet.addCell(new Label(col, row, "Valore €", boldCentre));
        col++;
        excelSheet.addCell(new Label(col, row, "Num.Battute", boldCentre));
        row++;
        col = 1;
        if (obj.getRfFasceOrarie() != null && !obj.getRfFasceOrarie().isEmpty()) {
            for (int x = 0; x < obj.getRfFasceOrarie().size(); x++) {
                excelSheet.addCell(new Label(col, x + row, obj.getRfFasceOrarie().get(x).getDescrizione(), numberFormatLeft));

                col++;
                excelSheet.addCell(new jxl.write.Number(col, x + row, obj.getRfFasceOrarie().get(x).getTotale(), numberFormatDecimal));
                col++;
                excelSheet.addCell(new jxl.write.Number(col, x + row, obj.getRfFasceOrarie().get(x).getNumScontrini(), numberFormatRight));
                col = 1;
            }
        }


        //sospesi
        excelSheet = workbook.createSheet("Sospesi", sheetIndex++);
        // Suspended sales sheet: fixed labels for issued, collected and to-collect in rows 7 to 9,
        // with values in column 2 only when deposit data is present.
        col = 1;

        excelSheet.addCell(new Label(col, 4, "Sospesi", boldCentre));
        excelSheet.mergeCells(col, 4, col + 2, 4);

        excelSheet.addCell(new Label(2, 6, "Totale", boldCentre));

        excelSheet.addCell(new Label(1, 7, "Emessi", boldCentre));
        excelSheet.addCell(new Label(1, 8, "Incassati", boldCentre));
        excelSheet.addCell(new Label(1, 9, "Da incassare", boldCentre));

        if (obj != null && obj.getRfItemAcconti() != null) {
            excelSheet.addCell(new jxl.write.Number(2, 7, obj.getRfItemAcconti().getTotEmessi(), numberFormatDecimal));
            excelSheet.addCell(new jxl.write.Number(2, 8, obj.getRfItemAcconti().getTotIncassati(), numberFormatDecimal));
            excelSheet.addCell(new jxl.write.Number(2, 9, obj.getRfItemAcconti().getTotDaIncassare(), numberFormatDecimal));
        }


        //sale
        if (ao.isRistorazione()) {
            // The rooms sheet is created for any restaurant installation, including non-pro ones
            // that have no waiter sheet.
            excelSheet = workbook.createSheet("Sale", sheetIndex++);
            col = 1;

            excelSheet.addCell(new Label(col, 4, "Sale", boldCentre));
            excelSheet.mergeCells(col, 4, col + 2, 4);

            row = 5;
            //******** intestazioni *********************
            excelSheet.addCell(new Label(col, row, "Tipologia", boldCentre));
            col++;
            excelSheet.addCell(new Label(col, row, "Scontrini/Fatture", boldCentre));
            col++;
            excelSheet.addCell(new Label(col, row, "Valore €", boldCentre));
            col++;
            excelSheet.addCell(new Label(col, row, "Valore %", boldCentre));
            col++;
            excelSheet.addCell(new Label(col, row, "Numero coperti", boldCentre));
            col++;
            excelSheet.addCell(new Label(col, row, "Media", boldCentre));
            col++;
            excelSheet.addCell(new Label(col, row, "Media per Coperti", boldCentre));
            row++;
            col = 1;

            // All rooms are loaded once and passed to each row so the row can resolve its own
            // description from the list.
            ArrayList<Sala> mSale = dbHandler.getAllSale(false);
            if (obj.getRfRistorazione() != null && !obj.getRfRistorazione().isEmpty()) {
                for (int x = 0; x < obj.getRfRistorazione().size(); x++) {
                    excelSheet.addCell(new Label(col, x + row, obj.getRfRistorazione().get(x).getDescrizione(mSale), numberFormatLeft));
                    col++;
                    excelSheet.addCell(new jxl.write.Number(col, x + row, obj.getRfRistorazione().get(x).getNumScontrini(), numberFormatRight));
                    col++;
                    excelSheet.addCell(new jxl.write.Number(col, x + row, obj.getRfRistorazione().get(x).getTotale(), numberFormatDecimal));
                    col++;
                    excelSheet.addCell(new jxl.write.Number(col, x + row, obj.getRfRistorazione().get(x).getValorePercentuale(), numberFormatDecimal));
                    col++;
                    excelSheet.addCell(new jxl.write.Number(col, x + row, obj.getRfRistorazione().get(x).getNumCoperti(), numberFormatDecimal));
                    col++;
                    excelSheet.addCell(new jxl.write.Number(col, x + row, obj.getRfRistorazione().get(x).getMediaValore(), numberFormatDecimal));
                    col++;
                    excelSheet.addCell(new jxl.write.Number(col, x + row, obj.getRfRistorazione().get(x).getMediaValorePerCoperti(), numberFormatDecimal));
                    col = 1;
                }
            }
        }


        // venduto per categoria
        excelSheet = workbook.createSheet("Venduto per categoria", sheetIndex++);
        // Category table from row 6, with the name resolved by category id through the report
        // object.
        col = 1;

        excelSheet.addCell(new Label(col, 4, "Categorie +/- vendute", boldCentre));
        excelSheet.mergeCells(col, 4, col + 2, 4);

        row = 5;
        //******** intestazioni *********************
        excelSheet.addCell(new Label(col, row, "Categoria", boldCentre));
        col++;
        excelSheet.addCell(new Label(col, row, "Pezzi", boldCentre));
        col++;
        excelSheet.addCell(new Label(col, row, "Valore €", boldCentre));
        row++;
        col = 1;
        if (obj.getRfCategorieSelected() != null && !obj.getRfCategorieSelected().isEmpty()) {
            for (int x = 0; x < obj.getRfCategorieSelected().size(); x++) {
                excelSheet.addCell(new Label(col, x + row, obj.getDescCategoria(obj.getRfCategorieSelected().get(x).getIdCat()), numberFormatLeft));

                col++;
                excelSheet.addCell(new jxl.write.Number(col, x + row, obj.getRfCategorieSelected().get(x).getPezzi(), numberFormatDecimal));
                col++;
                // Pieces use the two-decimal format and the value uses the right-aligned plain
                // format in this table.
                excelSheet.addCell(new jxl.write.Number(col, x + row, obj.getRfCategorieSelected().get(x).getTotale(), numberFormatRight));
                col = 1;
            }
        }

        // venduto per prodotto
        excelSheet = workbook.createSheet("Venduto per prodotto", sheetIndex++);
        // Product table: code, description, pieces and value, with the title merged across columns
        // 1 to 4.
        col = 1;

        excelSheet.addCell(new Label(col, 4, "Prodotti +/- vendute", boldCentre));
        excelSheet.mergeCells(col, 4, col + 3, 4);

        row = 5;
        //******** intestazioni *********************
        excelSheet.addCell(new Label(col, row, "Codice", boldCentre));
        col++;
        excelSheet.addCell(new Label(col, row, "Descrizione", boldCentre));
        col++;
        excelSheet.addCell(new Label(col, row, "Pezzi", boldCentre));
        col++;
        excelSheet.addCell(new Label(col, row, "Valore €", boldCentre));
        row++;
        col = 1;
        if (obj.getRfProdottiFilteredByCat() != null && !obj.getRfProdottiFilteredByCat().isEmpty()) {
            for (int x = 0; x < obj.getRfProdottiFilteredByCat().size(); x++) {
                excelSheet.addCell(new Label(col, x + row, obj.getRfProdottiFilteredByCat().get(x).getCodice(), numberFormatLeft));

                col++;
                excelSheet.addCell(new Label(col, x + row, obj.getRfProdottiFilteredByCat().get(x).getDescrizione(), numberFormatLeft));

                col++;
                excelSheet.addCell(new jxl.write.Number(col, x + row, obj.getRfProdottiFilteredByCat().get(x).getPezzi(), numberFormatRight));
                col++;
                excelSheet.addCell(new jxl.write.Number(col, x + row, obj.getRfProdottiFilteredByCat().get(x).getTotale(), numberFormatDecimal));
                col = 1;
            }
        }
        // fidelity card
        excelSheet = workbook.createSheet("Fidelity Card", sheetIndex++);
        // The first header columns depend on the statistic type: the grouped types get one label
        // column, and the default case gets card number and name. Totale Pezzi and Totale € follow
        // in the next two columns.
        col = 1;
        switch (obj.getFilterFidelity().getTipoStatistica()) {
            case Age:
                excelSheet.addCell(new Label(col, 4, "Età", boldCentre));
                col++;
                break;
            case City:
                excelSheet.addCell(new Label(col, 4, "Città", boldCentre));
                col++;
                break;
            case Genere:
                excelSheet.addCell(new Label(col, 4, "Genere", boldCentre));
                col++;
                break;
            case Nazione:
                excelSheet.addCell(new Label(col, 4, "Nazione", boldCentre));
                col++;
                break;
            case Professione:
                excelSheet.addCell(new Label(col, 4, "Professione", boldCentre));
                col++;
                break;
            case ProfiloFidelity:
                excelSheet.addCell(new Label(col, 4, "Profilo Fidelity", boldCentre));
                col++;
                break;
            case Provincia:
                excelSheet.addCell(new Label(col, 4, "Provincia", boldCentre));
                col++;
                break;
            default:
                excelSheet.addCell(new Label(col, 4, "Fidelity Card", boldCentre));
                col++;
                excelSheet.addCell(new Label(col, 4, "Nominativo", boldCentre));
                col++;
                break;

        }
        excelSheet.addCell(new Label(col, 4, "Totale Pezzi", boldCentre));
        col++;
        excelSheet.addCell(new Label(col, 4, "Totale €", boldCentre));
        if (obj.getRfFidelityCard() != null && !obj.getRfFidelityCard().isEmpty()) {
            for (int x = 0; x < obj.getRfFidelityCard().size(); x++) {
                col = 1;
                // Must mirror the header switch: grouped statistics write getNominativo as the
                // group label in one column, and the default writes card number and name in two,
                // so the totals line up under their headers.
                switch (obj.getFilterFidelity().getTipoStatistica()) {
                    case Age:
                    case City:
                    case Genere:
                    case Nazione:
                    case Professione:
                    case ProfiloFidelity:
                    case Provincia:
                        excelSheet.addCell(new Label(col, x + 5, obj.getRfFidelityCard().get(x).getNominativo(), numberFormatLeft));
                        col++;
                        break;
                    default:
                        excelSheet.addCell(new Label(col, x + 5, obj.getRfFidelityCard().get(x).getFidelityCard(), numberFormatLeft));
                        col++;
                        excelSheet.addCell(new Label(col, x + 5, obj.getRfFidelityCard().get(x).getNominativo(), numberFormatLeft));
                        col++;
                        break;

                }
                excelSheet.addCell(new jxl.write.Number(col, x + 5, obj.getRfFidelityCard().get(x).getPezzi(), numberFormatLeft));
                col++;
                // The euro total is written as formatted text, unlike most amounts in this report.
                excelSheet.addCell(new Label(col, x + 5, Utils.decimalFormat(obj.getRfFidelityCard().get(x).getTotale()), numberFormatLeft));
            }
        }
        // gift card
        if (ao.CheckWyfidelityLicenceActivation()) {
            // The gift card and prepaid sheets are created only with the Wyfidelity licence, and
            // are the last two sheets.
            excelSheet = workbook.createSheet("Gift card", sheetIndex++);
            col = 2;

            excelSheet.addCell(new Label(col, 4, "Totale €", boldCentre));
            col++;
            excelSheet.addCell(new Label(col, 4, "Numero", boldCentre));
            excelSheet.addCell(new Label(1, 5, "Emesse", boldCentre));
            excelSheet.addCell(new Label(1, 6, "Riscoesse", boldCentre));
            // The per-day records are summed into totals and counts for issued and redeemed cards;
            // a null list leaves all four at 0.
            double totEmesse = 0, totRiscosse = 0;
            int numEmesse = 0, numRisscoesse = 0;
            if (obj.getRfGiftCardGiorni() != null) {
                for (RF_GiftCardGiorni g : obj.getRfGiftCardGiorni()) {
                    totEmesse += g.getTotaleEmessi();
                    totRiscosse += g.getTotaleRiscossi();
                    numEmesse += g.getNumScontriniEmessi();
                    numRisscoesse += g.getNumScontriniRiscossi();
                }
            }
            excelSheet.addCell(new jxl.write.Number(2, 5, totEmesse, numberFormatDecimal));
            excelSheet.addCell(new jxl.write.Number(2, 6, totRiscosse, numberFormatDecimal));

            excelSheet.addCell(new jxl.write.Number(3, 5, numEmesse, numberFormatRight));
            excelSheet.addCell(new jxl.write.Number(3, 6, numRisscoesse, numberFormatRight));

            // Prepaid is the last sheet, so it takes the current sheetIndex without advancing it.
            excelSheet = workbook.createSheet("Prepagate", sheetIndex);
            col = 2;

            excelSheet.addCell(new Label(col, 4, "Totale €", boldCentre));
            col++;
            excelSheet.addCell(new Label(col, 4, "Numero", boldCentre));
            excelSheet.addCell(new Label(1, 5, "Emesse", boldCentre));
            excelSheet.addCell(new Label(1, 6, "Riscoesse", boldCentre));
            // The accumulators are reset so the prepaid totals do not include the gift card sums
            // above.
            totEmesse = 0;
            totRiscosse = 0;
            numEmesse = 0;
            numRisscoesse = 0;
            if (obj.getRfPrepagateGiorni() != null) {
                for (RF_GiftCardGiorni g : obj.getRfPrepagateGiorni()) {
                    totEmesse += g.getTotaleEmessi();
                    totRiscosse += g.getTotaleRiscossi();
                    numEmesse += g.getNumScontriniEmessi();
                    numRisscoesse += g.getNumScontriniRiscossi();
                }
            }
            excelSheet.addCell(new jxl.write.Number(2, 5, totEmesse, numberFormatDecimal));
            excelSheet.addCell(new jxl.write.Number(2, 6, totRiscosse, numberFormatDecimal));

            excelSheet.addCell(new jxl.write.Number(3, 5, numEmesse, numberFormatRight));
            excelSheet.addCell(new jxl.write.Number(3, 6, numRisscoesse, numberFormatRight));
        }
        // All sheets are serialised in one write once they have been filled; this method has no
        // cleanup on failure, so an exception before this line leaves the workbook unwritten.
        workbook.write();
        workbook.close();
        return logfile;
    }
}
