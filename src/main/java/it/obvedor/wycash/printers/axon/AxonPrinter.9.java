package it.obvedor.wycash.printers.axon;

import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecProtocolException;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.library.printerlibrary.axon.IAxonMicrelecProtocol;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.models.AliquotaIva;
import it.obvedor.wycash.models.ItemResocontoIva;
import it.obvedor.wycash.models.Nota;
import it.obvedor.wycash.models.ftpa.Fattura;
import it.obvedor.wycash.models.stampa.ItemInvoicePrintable;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.models.vendita.VenbanRow;
import it.obvedor.wycash.printers.AbstractPrinter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

public class AxonPrinter extends AbstractPrinter{
    private final IAxonMicrelecProtocol instance;
    public boolean GESTIONE_ACCODAMENTO;

    @Override
    public AxonMicrelecReplyPacketData stampaFatturaRiepilogativa(ItemInvoicePrintable fattura, Fattura ftx, JSONArray listofVenbanId) {
        instanceAxon();
        AxonMicrelecReplyPacketData apd;
        try {
            // With no stored invoice the caller's receipt id list is used. Otherwise the list
            // saved on the invoice replaces it.
            if (ftx == null)
                listofVenbanId = listofVenbanId;
            else
                listofVenbanId = new JSONArray(ftx.getListOfVenbanId());
            // The status check comes before queuing starts, so a printer fault throws before
            // anything is printed.
            instance.checkPrinterStatus();
            // Queuing started here is only ended after the copy loop, when the same flag is set.
            if(GESTIONE_ACCODAMENTO)
                instance.startQueuing();

            // Every copy repeats the whole document, including the database reads and the VAT
            // summary.
            for (int index=0; index < fattura.getNumeroCopieFattura(); index++){
                stampaIntestazione();
                instance.printNonFiscalEmptyLine();
                instance.printNonFiscalLine("Spett.le", NO_PARAMS);
                String ragioneSociale = fattura.getClienteFattura().getRagioneSociale();
                // For subject type 1, first and last name are printed instead of the company name.
                if(fattura.getClienteFattura().getTipoSoggetto() == 1)
                    ragioneSociale = fattura.getClienteFattura().getNome() + " " + fattura.getClienteFattura().getCognome();
                // Splits the name into chunks of getRowSize() characters. \G anchors at the end of
                // the previous match, so the lookbehind cuts after every full chunk. Example: with
                // 20 and a 45-character name it gives 20, 20 and 5.
                String[] string40occorrenze = ragioneSociale.split("(?<=\\G.{"+modello.getRowSize()+"})");
                for (String string40occorrenza : string40occorrenze)
                    instance.printNonFiscalLine(Utils.fixStringSf20(string40occorrenza), NO_PARAMS);
                String[] indirizzo = fattura.getClienteFattura().getIndirizzoInfoToPrintArray(modello.getRowSize());
                for (String str : indirizzo)
                    instance.printNonFiscalLine(Utils.fixStringSf20(str), NO_PARAMS);
                if (!fattura.getClienteFattura().getCf().trim().isEmpty())
                    instance.printNonFiscalLine("CF: " + Utils.fixStringSf20(fattura.getClienteFattura().getCf()), NO_PARAMS);
                if (!fattura.getClienteFattura().getPiva().trim().isEmpty())
                    instance.printNonFiscalLine("PIVA: " + Utils.fixStringSf20(fattura.getClienteFattura().getPiva()), NO_PARAMS);
                if (!fattura.getClienteFattura().getPhone().trim().isEmpty())
                    instance.printNonFiscalLine("TEL: " + Utils.fixStringSf20(fattura.getClienteFattura().getPhone()), NO_PARAMS);
                if(fattura.getDestinazione() != null && fattura.getDestinazione().getId() != 0){
                    instance.printNonFiscalLine(mContext.getString(R.string.destinazione),BOLD_PARAMS);
                    instance.printNonFiscalMultiLine(fattura.getDestinazione().toPrint(true),NO_PARAMS);
                }
                // The administrative reference is printed only for subject type 4, and only its
                // non-empty fields.
                if (fattura.getClienteFattura().getTipoSoggetto() == 4){
                    if (fattura.getFtPaData().getRiferimentoAmministrativo() != null){
                        if (!StringUtils.isEmpty(fattura.getFtPaData().getRiferimentoAmministrativo().getDescrizione()))
                            instance.printNonFiscalLine(fattura.getFtPaData().getRiferimentoAmministrativo().getDescrizione(), NO_PARAMS_CENTER);
                        if (!StringUtils.isEmpty(fattura.getFtPaData().getRiferimentoAmministrativo().getRiferimento()))
                            instance.printNonFiscalLine(fattura.getFtPaData().getRiferimentoAmministrativo().getRiferimento(), NO_PARAMS_CENTER);
                    }
                }
                instance.printNonFiscalEmptyLine(2);
                String title_fattura = "FATTURA RIEPILOGATIVA";
                // The credit-note title is used only when a stored invoice is present and has
                // getNotaCredito() == 1.
                if(ftx != null)
                    if(ftx.getNotaCredito() == 1){
                        title_fattura = "NOTA DI CREDITO";
                    }

                instance.printNonFiscalLine(title_fattura + " NUM. "+ fattura.getNumeroFattura() + configuration.getSerieFattura() + " DEL " + fattura.getDataFattura().replace("/", "-"), DHEIGHT_PARAMS);
                instance.printNonFiscalEmptyLine();
                boolean stampatoQualcosa = false;
                if (!StringUtils.isEmpty(fattura.getFtPaData().getRiferimentoOrdineFattura().getRiferimentoOrdine())) {
                    instance.printNonFiscalLine("Rif. Ordine " + fattura.getFtPaData().getRiferimentoOrdineFattura().getRiferimentoOrdine(), NO_PARAMS);
                    stampatoQualcosa = true;
                }
                if (!StringUtils.isEmpty(fattura.getFtPaData().getRiferimentoOrdineFattura().getDataOrdine())) {
                    instance.printNonFiscalLine("Data Ordine " + fattura.getFtPaData().getRiferimentoOrdineFattura().getDataOrdine().replace("/", "-"), NO_PARAMS);
                    stampatoQualcosa = true;
                }
                if (!StringUtils.isEmpty(fattura.getFtPaData().getCig())) {
                    instance.printNonFiscalLine("Cig " + fattura.getFtPaData().getCig(), NO_PARAMS);
                    stampatoQualcosa = true;
                }
                if (!StringUtils.isEmpty(fattura.getFtPaData().getCup())) {
                    instance.printNonFiscalLine("Cup " + fattura.getFtPaData().getCup(), NO_PARAMS);
                    stampatoQualcosa = true;
                }
                if(stampatoQualcosa)
                    instance.printNonFiscalEmptyLine();
                // The wide layout is 12+26+10 = 48 columns and the narrow one 11+13+7 = 31. The
                // headers and the row formats below must keep the same widths.
                if (AxonPrinter.lineTextPrinterProcol(modello))
                    instance.printNonFiscalLine("DATA        DESCRIZIONE               TOTAL     ",NO_PARAMS);
                else
                    instance.printNonFiscalLine("DATA    DESCRIZIONE       TOTAL",NO_PARAMS);
                instance.printNonFiscalEmptyLine();
                // The map is rebuilt for every copy, keyed by VAT id, so each copy computes the
                // same summary from the database.
                HashMap<Long, ItemResocontoIva> resocontoIvaHashMap = new HashMap<>();
                for(int i=0; i<listofVenbanId.length(); i++){
                    Venban venban = dbHandler.getVenbanByIdVenban(listofVenbanId.getLong(i));
                    if(venban != null){
                        // A parse failure throws and ends in the generic handler with -55003. A
                        // null date only skips the receipt line; its rows are still summed below.
                        Date date = parseFormat.parse(venban.getData());
                        if(date != null)
                            if (AxonPrinter.lineTextPrinterProcol(modello))
                                instance.printNonFiscalLine(String.format("%-12s%-26s%10s", formatData.format(date), "Sc. num. "+venban.getNumero(), Precision.round((venban.getTotale()-dbHandler.getTotaleEsclusoFiscale(venban)),2, BigDecimal.ROUND_HALF_UP)), NO_PARAMS);
                            else
                                instance.printNonFiscalLine(String.format("%-11s%-13s%7s", formatData.format(date), "Sc.num. "+venban.getNumero(), Precision.round((venban.getTotale()-dbHandler.getTotaleEsclusoFiscale(venban)),2, BigDecimal.ROUND_HALF_UP)), NO_PARAMS);
                        List<VenbanRow> rows = dbHandler.getVenbanRowsByVenbanId(venban.getId(), false).toValueList();
                        for (VenbanRow r : rows){
                            // Rows of type "RE" and products flagged as excluded from the receipt
                            // stay out of the VAT summary.
                            if(!r.getTipo().equalsIgnoreCase("RE") && !dbHandler.getEscludiScontrinoByProductId(r.getIdProdotto())){
                                if(!resocontoIvaHashMap.containsKey(r.getIdIva())){
                                    AliquotaIva iva = dbHandler.getAliquotaIvaById(r.getIdIva());
                                    // A row whose VAT id is not found adds nothing to the summary,
                                    // and no error is raised.
                                    if (iva != null){
                                        // Taxable amount is backed out of the VAT-inclusive row
                                        // total as totale / (aliquota + 100) * 100, kept to 6
                                        // decimals so that summing many rows adds no rounding
                                        // drift. Example: 12.20 at 22% gives 12.20 / 122 * 100 =
                                        // 10.00 taxable and 2.20 VAT.
                                        double imponibileRiga = Precision.round((r.getTotale()/(iva.getAliquota()+100))*100.0, 6, BigDecimal.ROUND_HALF_UP);
                                        double ivaRiga = Precision.round((r.getTotale()-imponibileRiga),6, BigDecimal.ROUND_HALF_UP);
                                        resocontoIvaHashMap.put(r.getIdIva(), new ItemResocontoIva(imponibileRiga, ivaRiga, iva.getDescrizione()));
                                    }
                                }else{
                                    ItemResocontoIva ritornato = resocontoIvaHashMap.get(r.getIdIva());
                                    AliquotaIva iva = dbHandler.getAliquotaIvaById(r.getIdIva());
                                    if (iva != null){
                                        double imponibileRiga = Precision.round((r.getTotale()/(iva.getAliquota()+100))*100.0, 6, BigDecimal.ROUND_HALF_UP);
                                        double ivaRiga = Precision.round((r.getTotale()-imponibileRiga),6, BigDecimal.ROUND_HALF_UP);
                                        if(ritornato != null){
                                            ritornato.setImponibile(ritornato.getImponibile()+imponibileRiga);
                                            ritornato.setIva(ritornato.getIva()+ivaRiga);
                                            resocontoIvaHashMap.put(r.getIdIva(), ritornato);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // 26+1+11+1+9 = 48 columns in the wide layout. The narrow one below is 14+1+10+1+5
                // = 31.
                String formatPrint = "%-26s %11s %9s";
                instance.printNonFiscalEmptyLine();
                // The VAT description is cut to the width of the first column so it cannot push
                // the amounts out of line.
                int lunghezza = 26;
                if(!AxonPrinter.lineTextPrinterProcol(modello)){
                    lunghezza = 14;
                    formatPrint = "%-14s %10s %5s";
                }
                instance.printNonFiscalEmptyLine();
                instance.printNonFiscalLine(String.format(formatPrint, "DESCRIZIONE", "IMPONIBILE", "IVA"), NO_PARAMS);
                instance.printNonFiscalEmptyLine();
                double value_sumImponibili=0,value_sumIva=0;
                // HashMap iteration order is unspecified, so the order of the VAT lines can differ
                // between runs.
                Iterator<Map.Entry<Long, ItemResocontoIva>> it = resocontoIvaHashMap.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<Long, ItemResocontoIva> pair = it.next();
                    ItemResocontoIva iva = pair.getValue();
                    value_sumImponibili += iva.getImponibile();
                    value_sumIva += iva.getIva();
                    instance.printNonFiscalLine(String.format(formatPrint, Utils.substring(iva.getDescrizioneIva(), lunghezza), Utils.decimalFormat(iva.getImponibile()), Utils.decimalFormat(iva.getIva())), NO_PARAMS);
                }
                // Totals are rounded to 2 decimals only after summing the 6-decimal rows. TOTAL
                // FATTURA is the sum of the two rounded totals.
                double value_TotaleImponibile = Precision.round(value_sumImponibili,2,BigDecimal.ROUND_HALF_UP);
                double value_TotaleIva = Precision.round(value_sumIva,2,BigDecimal.ROUND_HALF_UP);
                instance.printNonFiscalEmptyLine();
                if(fattura.isSplitPayment()){
                    instance.printNonFiscalMultiLine("IVA VERSATA DAL COMMITTENTE AI SENSI ART. 17-ter DPR 633~72", NO_PARAMS_CENTER);
                    instance.printNonFiscalEmptyLine();
                }
                instance.printNonFiscalLine(String.format(formatRow2(14), "TOTAL IMPONIBILE :", Utils.decimalFormat(value_TotaleImponibile)), NO_PARAMS);
                instance.printNonFiscalLine(String.format(formatRow2(14), "TOTAL IVA :", Utils.decimalFormat(value_TotaleIva)), NO_PARAMS);
                instance.printNonFiscalLine(String.format(formatRow2(14), "TOTAL FATTURA :", Utils.decimalFormat(value_TotaleIva+value_TotaleImponibile)), false,  fattura.isSplitPayment(), false,false);
                // Under split payment the VAT is reversed, so the amount due is the taxable total
                // only.
                if(fattura.isSplitPayment()){
                    instance.printNonFiscalLine(String.format(formatRow2(14), "STORNO IVA :", Utils.decimalFormat(value_TotaleIva)), NO_PARAMS);
                    instance.printNonFiscalLine(String.format(formatRow2(14), "TOTAL A PAGARE :", Utils.decimalFormat(value_TotaleImponibile)),DHEIGHT_PARAMS);
                }
                instance.printNonFiscalEmptyLine();
                if (fattura.getPagamentoFTPA() != null){
                    instance.printNonFiscalLine(String.format(formatRow2(14),"PAGAMENTO :", fattura.getPagamentoFTPA().getDescrizione(14)), DHEIGHT_PARAMS);
                    if (!StringUtils.isEmpty(fattura.getPagamentoFTPA().getIban())){
                        instance.printNonFiscalLine("IBAN:", NO_PARAMS);
                        instance.printNonFiscalMultiLine(fattura.getPagamentoFTPA().getIban(numChar), NO_PARAMS);
                    }
                }
                instance.printNonFiscalEmptyLine(2);
                instance.printNonFiscalLine("COPIA CARTACEA FATT. ELETTRONICA", new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
                instance.printNonFiscalMultiLine("GENERATA IN FORMATO XML SECONDO DISP. D.L.127 5~08~2015 E SUCCESSIVE MODIFICAZIONI", NO_PARAMS_CENTER);
                instance.printNonFiscalEmptyLine();
                instance.printNonFiscalLine("COPIA CARTACEA", DHEIGHT_CENTER_PARAMS);
                instance.printNonFiscalLine("SENZA VALIDITA' FISCALE", DHEIGHT_CENTER_PARAMS);
                instance.printNonFiscalEmptyLine();
                // Receipt notes are appended to the invoice's own note list, which is created on
                // first use.
                for(int x = 0; x < listofVenbanId.length(); x++){
                    if(fattura.getNote() ==  null)
                        fattura.setNote(new ArrayList<Nota>());
                    fattura.getNote().addAll(dbHandler.getNoteScontrinoByVenbanId(listofVenbanId.getInt(x)));
                }
                if(fattura.getNote() != null && !fattura.getNote().isEmpty()){
                    instance.printNonFiscalLine("NOTE", NO_PARAMS_CENTER);
                    for(Nota n : fattura.getNote()){
                        instance.printNonFiscalMultiLine(Utils.fixStringSf20(n.getLine()), NO_PARAMS);
                    }
                }
                // The recovery code is printed only when one is set and the invoice type is 3.
                if(!StringUtils.isEmpty(fattura.getGybRecoverCode()) && ao.getFatturaTipo() == 3) {
                    instance.printNonFiscalEmptyLine();
                    instance.printNonFiscalLine("CODICE RECUPERO FATT. GETYOURBILL", NO_PARAMS_CENTER);
                    instance.printNonFiscalLine(fattura.getGybRecoverCode(), NO_PARAMS_CENTER);
                    instance.printNonFiscalEmptyLine();
                }
                // Sent once at the end of every copy.
                instance.writeCommand("m/");
            }
            if(GESTIONE_ACCODAMENTO) {
                instance.stopQueing();
                instance.writeDoubleQ6();
            }
            // Success is reported as code 0 with an empty message.
            apd = new AxonMicrelecReplyPacketData(0, "");
        } catch (AxonMicrelecProtocolException e) {
            apd = e.getReplyPacketData();
        } catch (Exception e) {
            manageConnectionError("STAMPA FATTURA RIEPILOGATIVA ", e);
            apd = new AxonMicrelecReplyPacketData(-55003, null);
        }finally {
            // Runs on success and on every failure path.
            instance.disconnect();
        }
        return apd;
    }

}
