package it.obvedor.wycash.printers.termic;

import android.content.Context;
import it.brasabex.library.network.Implement.IDownloadProgress;
import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.escpos.IWriteTermic;
import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.models.ItemStoricoPayedCard;
import it.obvedor.wycash.models.RigaVenditaAbstract;
import it.obvedor.wycash.models.cards.PayedCardBasic;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;
import it.obvedor.wycash.models.cf.Intestazione;
import it.obvedor.wycash.models.risto.Conto;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.stampa.ItemResponseFiscal;
import it.obvedor.wycash.models.stampa.ItemStampaFiscale;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * ESC/POS thermal printer backend. Every public print method opens the connection, always releases
 * it in finally, and reports the outcome through getStatusBy. The fiscal receipt and PDF download
 * entry points return null here.
 */
public class TermicPrinterWorker extends AbstractPrinter {
    private final IWriteTermic iWriteTermic;

    @Override
    public ReplyPacketData stampaTraferimentoCard(PayedCardBasic cardOrigine, PayedCardBasic cardDest, Cassiere cassiere) {
        try{
            if (iWriteTermic.connection()) {
                iWriteTermic.writeText("TRASFERIMENTO CREDITO  " + (cardDest.getFidelityType() == FidelityProfilo.FidelityType.GIFT_CARD ? "GIFT CARD" : "PREPAGATA"), NO_PARAMS_CENTER);
                iWriteTermic.newLine();
                iWriteTermic.writeText("IMPORTO TRASFERITO EURO : ", NO_PARAMS);
                // The amount printed as transferred is the origin card's saldo in conto.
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
                // The cashier id is left-padded with zeros to 8 characters, so 42 prints as
                // "00000042".
                iWriteTermic.writeText(String.format("%" + 8 + "s", cassiere.getId()).replace(' ', '0'), NO_PARAMS);
                iWriteTermic.writeDividerLine();
                iWriteTermic.newLine(3);
                iWriteTermic.cutPaper(false);
            } else return getStatusBy(-3);
        } catch (Exception e){
            DebugLogger.getInstance().writeException(e);
            return getStatusBy(-2);
        } finally {
            // Runs even when connection() returned false, so the connection is always disabled
            // before returning.
            if(iWriteTermic!=null) iWriteTermic.disableConnection();
        }
        return getStatusBy(0);
    }

    @Override
    public TermicReplyPacketData stampaTallonsPayedCard(PayedCardBasic cardToPrint, ItemStoricoPayedCard.TypeOperazione operazione, Cassiere cassiere) {
        try {
            if (iWriteTermic.connection()) {
                // There is no default branch. Operation types not listed here print no title, and
                // they get no amount line further down either.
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
                // A scadenza time of -1 means the validity date line is omitted.
                if (cardToPrint.getProfilo().getTempoScadenza() != -1) {
                    iWriteTermic.writeText(Utils.substring(String.format("%-17s", "VALIDA FINO AL : "), numChar), NO_PARAMS);
                    iWriteTermic.writeText(Utils.substring(cardToPrint.getDataScadenza(mContext), numChar), NO_PARAMS);
                    iWriteTermic.newLine();
                }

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

                // These lines are printed double width, so they are centred on numChar/2 columns.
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
        // A label is returned only for a positive account number on table id 0 or on a table with
        // more than one account. It falls back to "Conto: n" when the account is not in the
        // database. Otherwise the result is empty.
        if(conto>0 && (tavolo.getId()==0 || tavolo.numConti()>1)){
            Conto contoItem = dbHandler.getContoTavolo(conto, tavolo.getId());
            if(contoItem!=null) return contoItem.getDescrizione();
            else return "Conto: " + conto;
        }
        else return "";
    }

    private void printPietanzaCustomPrinter(String text, WritePrinterParams params, int shift) throws Exception {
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
        // In double width each row holds numChar/2 characters. With numChar 48 and shift 4, the
        // rows are [0,24), then spaces plus [24,44), then spaces plus [44,end). Subtracting the
        // shift keeps each indented row inside the width.
        if(writePrinterParams.isDoubleWidth() && text.length()> numChar/2) {
            ArrayList<String> al = new ArrayList<>(3);
            al.add(text.substring(0, (numChar/2)));
            al.add(spazio+ Utils.substring(text,(numChar/2),(numChar-shift)));
            al.add(spazio+Utils.substring(text,(numChar-shift),(text.length())));
            return al;
        } else {
            // In normal width the text is cut only once, so the second row carries everything past
            // numChar behind the indent.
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

    private void printPietanzaCustomPrinter(boolean qtyEnabled, WritePrinterParams writePrinterParams, RigaVenditaAbstract rigaVendita, boolean printPrice, boolean printAllPrice) throws Exception {
        String strFirst = null;
        int shift = 0;
        String toDisplay;
        if(printPrice) toDisplay = String.format("%8s", Utils.decimalFormat(rigaVendita.getTotale()));
        else toDisplay = "";

        if(writePrinterParams.getAlignment() == WritePrinterParams.Alignment.START) {
            // With left alignment and a quantity other than 1, the "qty x unit price" line is
            // printed on its own. qtyEnabled is then cleared so the description row is not
            // prefixed with the quantity again.
            if (printPrice && rigaVendita.getQty()!=1 && qtyEnabled) {
                iWriteTermic.writeText(rigaVendita.getQtyToPrint() + " x " +
                        Utils.decimalFormat(Math.abs(printAllPrice ? rigaVendita.getPrezzo() : rigaVendita.getPrezzoScontato())), writePrinterParams);
                qtyEnabled = false;
            }
        }else strFirst = printMovimento(rigaVendita,qtyEnabled);
        if(strFirst==null){
            // The shift matches the prefix width printMovimento uses, 4 for whole and 8 for
            // fractional quantities. Wrapped rows then line up under the description.
            if(qtyEnabled) shift = (rigaVendita.getQty() % 1 == 0 ? 4 : 8);
            else shift =  0;
            strFirst = printMovimento(rigaVendita,qtyEnabled);
        }
        ArrayList<String> arrayRows = printPietanzaCustomPrinterWork(strFirst, writePrinterParams, shift);
        int maxLen = writePrinterParams.isDoubleWidth() ? numChar/2 : numChar ;

        // The last row is shortened so the price always fits on it. With maxLen 48 and an
        // 8-character price, the text keeps at most 40 characters.
        if(arrayRows.get(arrayRows.size()-1).length()+toDisplay.length()>maxLen){
            arrayRows.set(arrayRows.size()-1,Utils.substring(arrayRows.get(arrayRows.size()-1),maxLen-toDisplay.length()));
        }

        // The padding pushes the price flush to the right edge. When printPrice is false,
        // toDisplay is empty and the row is just padded to full width.
        int spazioFrase = maxLen - arrayRows.get(arrayRows.size()-1).length() - toDisplay.length();
        arrayRows.set(arrayRows.size()-1,arrayRows.get(arrayRows.size() - 1) + (spazioFrase > 0 ? String.format("%" + spazioFrase + "s", "") : "") + toDisplay);

        for (String str : arrayRows) {
            // Rows made only of indent spaces are skipped.
            if (!str.trim().isEmpty()) iWriteTermic.writeText(str, writePrinterParams);
        }
    }

    private String formatFiscaleRigo(String text,double prezzo,WritePrinterParams writePrinterParams){
        int shiftPrezzo;
        if(writePrinterParams.getAlignment().equals(WritePrinterParams.Alignment.START)){
            // Left alignment reserves a right-hand price column of 10 characters on 32-column
            // paper and 12 otherwise. With numChar 48, the text gets 48 - 13 = 35 characters, then
            // one space, then the price padded to 12.
            if(numChar==32) shiftPrezzo = 10;
            else shiftPrezzo = 12;
        }
        else shiftPrezzo = 0;
        int charX = numChar/(writePrinterParams.isDoubleWidth()? 2 : 1);

        int maxString = charX-(shiftPrezzo+1);
        // Left-aligned text is padded to a fixed width so prices line up in a column. Other
        // alignments only truncate and print the price unpadded.
        if(writePrinterParams.getAlignment().equals(WritePrinterParams.Alignment.START)) text = String.format("%-"+maxString+"s",Utils.substring(text,maxString));
        else if(text.length()>maxString) text = Utils.substring(text,maxString);

        return text + " " + (shiftPrezzo>0? String.format("%" + shiftPrezzo + "s", Utils.decimalFormat(prezzo)) : Utils.decimalFormat(prezzo));
    }

    private String printMovimento(RigaVenditaAbstract rigaVendita,boolean qtyEnabled){
        String movimento;
        if(qtyEnabled){
            // A whole quantity prints as "3x" padded to 4 characters. A fractional one uses three
            // decimals padded to 8. Without a quantity, 4 blanks keep the description in the same
            // column.
            if(rigaVendita.getQty() % 1 == 0) movimento = String.format("%-4s",(int)rigaVendita.getQty()+"x")+rigaVendita.getDescrizioneProdottoEcrNoClear();
            else movimento = String.format("%-8s",Utils.threeDecimalFormat(rigaVendita.getQty())+"x")+rigaVendita.getDescrizioneProdottoEcrNoClear();
        }else {
            movimento = String.format("%-4s","")+rigaVendita.getDescrizioneProdottoEcrNoClear();
        }
        return movimento;
    }

    private static String writeNumPezzi(double qta) {
        String stampaQta = Utils.threeDecimalFormat(qta) + " pezzi";
        // Whole quantities drop the decimals, so 2.0 prints as "2 pezzi".
        if (qta % 1 == 0) {
            stampaQta = ((int) qta) + " pezzi";
        }
        // The singular "pezzo" is used whenever the integer part is 1, which also covers
        // fractional quantities between 1 and 2.
        if ((int) qta == 1) {
           stampaQta = stampaQta.replace("i", "o");
        }
        return stampaQta;
    }

    private void stampaIntestazione() throws Exception{
        stampaIntestazione(NO_PARAMS_CENTER);
    }

    private void stampaIntestazione(WritePrinterParams writePrinterParams) throws Exception{
        // A null params value prints no header. The trailing blank line is written only when a
        // header record exists, and empty rows are skipped.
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
        // Non-fiscal footers print only when onePieNFIssIsFill holds for the header record.
        if(intestazione!=null && intestazione.onePieNFIssIsFill()){
            if(!StringUtils.isEmpty(intestazione.getPienf1()))iWriteTermic.writeText(Utils.fixStringSf20(intestazione.getPienf1()),NO_PARAMS_CENTER);
            if(!StringUtils.isEmpty(intestazione.getPienf2()))iWriteTermic.writeText(Utils.fixStringSf20(intestazione.getPienf2()),NO_PARAMS_CENTER);
            if(!StringUtils.isEmpty(intestazione.getPienf3()))iWriteTermic.writeText(Utils.fixStringSf20(intestazione.getPienf3()),NO_PARAMS_CENTER);
            if(!StringUtils.isEmpty(intestazione.getPienf4()))iWriteTermic.writeText(Utils.fixStringSf20(intestazione.getPienf4()),NO_PARAMS_CENTER);
            if(!StringUtils.isEmpty(intestazione.getPienf5()))iWriteTermic.writeText(Utils.fixStringSf20(intestazione.getPienf5()),NO_PARAMS_CENTER);
        }
    }

    /**
     * Both -2 and -3 produce result code -2, so callers tell a generic error from a printer-state
     * problem only by the message. Any other input, including 0, yields code 0 with an empty
     * message.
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
        return DateController.getInstance(context).todayCurrentPattern();
    }

    protected static String printCurrentData(Context context){
        return DateController.getInstance(context).todayCurrentPatternData();
    }

    @Override
    public ItemResponseFiscal stampaScontrinoFiscale(ItemStampaFiscale itemStampaFiscale, boolean download) {
        return null;
    }

    @Override
    public File downloadPDFScontrino(String temp, Venban scontrino, String id_operation, IDownloadProgress iDownloadProgress) {
        return null;
    }
}
