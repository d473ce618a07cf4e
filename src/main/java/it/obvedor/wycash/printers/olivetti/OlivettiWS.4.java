package it.obvedor.wycash.printers.olivetti;

import com.google.common.util.concurrent.AtomicDouble;
import it.brasabex.library.printerlibrary.olivetti.OlivettiCommand;
import it.brasabex.library.printerlibrary.olivetti.OlivettiWebServiceProtocol;
import it.brasabex.library.printerlibrary.olivetti.models.DeviceInfo;
import it.brasabex.library.printerlibrary.olivetti.models.DocumentInfo;
import it.brasabex.library.printerlibrary.olivetti.models.OlivettiWSResponse;
import it.brasabex.library.printerlibrary.olivetti.models.Payment;
import it.brasabex.library.printerlibrary.olivetti.models.RefundFiscalDocument;
import it.brasabex.library.printerlibrary.olivetti.models.Sale;
import it.brasabex.library.printerlibrary.olivetti.models.VoidFiscalDocument;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.AliquotaIva;
import it.obvedor.wycash.models.ManualRefund;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.stampa.ItemStampaTallon;
import it.obvedor.wycash.models.vendita.ItemDigitalVenban;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.models.vendita.VenbanRow;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.utils.TreeNode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Builds command strings with OlivettiCommand and sends them through OlivettiWebServiceProtocol.
 */
public class OlivettiWS extends AbstractPrinter {

    public void showQrcode(String text) {
        OlivettiWebServiceProtocol protocol = getWebProtocol();
        OlivettiCommand printer = new OlivettiCommand(numChar);
        printer.printDisplayQrcode(text);
        protocol.stampa(printer.getCommandAndReset());
    }

    public OlivettiWSResponse ristampaResoFiscale(long venbanId, ManualRefund reso, ItemDigitalVenban itemDigitalVenban) {
        try {
            Venban v = dbHandler.getVenbanByIdVenban(venbanId);
            TreeNode<VenbanRow> rows = dbHandler.getVenbanRowsByVenbanId(venbanId, false);
            OlivettiWebServiceProtocol protocol = getWebProtocol();
            OlivettiWSResponse status = checkDeviceStatus(protocol);
            // A non-null status is a device problem, returned as is without printing.
            if (status != null)
                return status;

            // Read before anything is printed, so the new document's number is taken as the
            // current number plus 1.
            DocumentInfo info = protocol.getDocumentInfo();

            AtomicDouble totale = new AtomicDouble();
            HashMap<Long, ArrayList<VenbanRow>> map = new HashMap<>();
            checkAndCreateResoArray(totale, rows.toValueList(), map);

            OlivettiCommand printer = new OlivettiCommand(numChar);
            for (Map.Entry<Long, ArrayList<VenbanRow>> rowsEntry : map.entrySet()) {
                long newId = 0;
                int counter = 1;
                for (VenbanRow row : rowsEntry.getValue()) {
                    printer.startFiscalPrint(2);
                    // newId is still 0 on a group's first row, so the refund header goes out only
                    // once per group. A group keyed 0 gets a header on every row.
                    if (newId != rowsEntry.getKey() || rowsEntry.getKey() == 0) {
                        if (reso == null && (row.getMatricolaReso().equalsIgnoreCase(ManualRefund.TIPO_RESO.DOCUMENTO_COMMERCIALE.toString()) || row.getMatricolaReso().trim().length() == 11 || !configuration.isXml70())) {
                            if (v.getFiscaleStampato()) {
                                // The reference document number is the Z closure and the receipt
                                // number, each left-padded to 4 digits. For example, Z 12 and
                                // number 345 give "00120345".
                                printer.createRefundFiscalDocumentCommand(new RefundFiscalDocument(
                                        7,
                                        StringUtils.leftPad(String.valueOf(row.getzClosureReso()), 4, "0") + StringUtils.leftPad(String.valueOf(row.getNumeroReso()), 4, "0"),
                                        DateController.SF20Date(row.getDateReso()),
                                        ""));
                            } else {
                                printer.createRefundFiscalDocumentCommand(new RefundFiscalDocument(
                                        1,
                                        StringUtils.leftPad(String.valueOf(row.getzClosureReso()), 4, "0") + StringUtils.leftPad(String.valueOf(row.getNumeroReso()), 4, "0"),
                                        DateController.SF20Date(row.getDateReso()),
                                        row.getMatricolaReso()));
                            }
                        } else {
                            // The manual refund's type indexes TIPO_RESO by ordinal and overwrites
                            // the row's reference data. The Z closure stays the row's own.
                            row.setMatricolaReso(ManualRefund.TIPO_RESO.values()[reso.getTipo()].toString());
                            row.setDateReso(reso.getDataDocumento());
                            row.setNumeroReso(reso.getNumeroDocumento());

                            // ND, POS and VUOTI map to refund types 7, 5 and 6. Any other type
                            // adds no header.
                            if (row.getMatricolaReso().equalsIgnoreCase(ManualRefund.TIPO_RESO.ND.toString())) {
                                printer.createRefundFiscalDocumentCommand(new RefundFiscalDocument(
                                        7,
                                        StringUtils.leftPad(String.valueOf(row.getzClosureReso()), 4, "0") + StringUtils.leftPad(String.valueOf(row.getNumeroReso()), 4, "0"),
                                        DateController.SF20Date(row.getDateReso()),
                                        ""));
                            }

                            if (row.getMatricolaReso().equalsIgnoreCase(ManualRefund.TIPO_RESO.POS.toString())) {
                                printer.createRefundFiscalDocumentCommand(new RefundFiscalDocument(
                                        5,
                                        StringUtils.leftPad(String.valueOf(row.getzClosureReso()), 4, "0") + StringUtils.leftPad(String.valueOf(row.getNumeroReso()), 4, "0"),
                                        DateController.SF20Date(row.getDateReso()),
                                        ""));
                            }

                            if (row.getMatricolaReso().equalsIgnoreCase(ManualRefund.TIPO_RESO.VUOTI.toString())) {
                                printer.createRefundFiscalDocumentCommand(new RefundFiscalDocument(
                                        6,
                                        StringUtils.leftPad(String.valueOf(row.getzClosureReso()), 4, "0") + StringUtils.leftPad(String.valueOf(row.getNumeroReso()), 4, "0"),
                                        DateController.SF20Date(row.getDateReso()),
                                        ""));
                            }
                        }
                    }

                    AliquotaIva aliquota = dbHandler.getAliquotaIvaById(row.getIdIva());

                    // The printer gets magnitudes: the sign of the stored total and quantity is
                    // dropped.
                    printer.createRefundFiscalItemCommand(new Sale(
                            Math.abs(row.getTotale()),
                            aliquota.getReparto(),
                            Math.abs(row.getQty()),
                            row.getDescrizioneProdottoEcr(),
                            "",
                            0.0,
                            0.0,
                            0.0
                    ));

                    newId = rowsEntry.getKey();

                    // newId was just set to the key, so the first test is always false. Payment
                    // and close are sent only when counter reaches the group size, i.e. on the
                    // group's last row.
                    if (newId != rowsEntry.getKey() || (newId == rowsEntry.getKey() && counter == rowsEntry.getValue().size())) {
                        // The payment is the total accumulated over all rows by
                        // checkAndCreateResoArray, rounded to 2 decimals, with payment type 1.
                        printer.createPaymentCommand(new Payment(Precision.round(totale.get(), 2, 4), 1));

                        protocol.stampa(printer.finishFiscalPrint().getCommandAndReset());
                    }

                    counter++;
                }
            }

            // A further close is sent after the loop, and only this reply decides success and the
            // returned number.
            OlivettiWSResponse reply = protocol.stampa(printer.finishFiscalPrint().getCommandAndReset());

            if (reply.isSuccess())
                reply.setNumeroOperazione(info.getCurrentDocumentNumber() + 1);

            return reply;
        } catch (Exception ex) {
            manageConnectionError("RISTAMPA RESO FISCALE", ex);
            return new OlivettiWSResponse(9998, "", "");
        }
    }

    @Override
    public void stampaTallonScontrino(Tavolo t, Configuration cf) throws Exception {
        OlivettiWebServiceProtocol protocol = getWebProtocol();
        ArrayList<ItemStampaTallon> righeTavolo = dbHandler.getItemStampaTallon(t);
        if (cf.getStampaTallonSeparati()) righeTavolo = WycashController.expandRowTallon(righeTavolo);

        OlivettiCommand printer = new OlivettiCommand();
        if (righeTavolo == null || righeTavolo.isEmpty())
            return;

        printer.startNonFiscalPrint();

        // -2 means no header printed yet. An id of -1 marks a row with no tallon, which never
        // starts a header.
        int oldid_tallone = -2;
        for (ItemStampaTallon riga : righeTavolo) {
            if ((riga.getIdTallon() != -1 && oldid_tallone != riga.getIdTallon()) || cf.getStampaTallonSeparati()) {
                // A new tallon closes the current non-fiscal document and opens the next. This
                // never happens before the first header.
                if (oldid_tallone != -2 && !cf.getStampaTallonSeparati()) {
                    printer.printNewLine(2)
                            .finishNonFiscalPrint()
                            .startNonFiscalPrint();
                }
                oldid_tallone = riga.getIdTallon();
                printer.printNonFiscalLine(Utils.fixStringSf20(riga.getDescrizioneTallon()), NO_PARAMS)
                        .printNewLine();
            }
            String p1 = "";
            boolean is_p = riga.getTipo().equals("P"),
                    is_re = riga.getTipo().equals("RE");
            if (is_p) {
                // Whole quantities print without decimals ("2 x"). Others are rounded to 3
                // decimals ("1.5 x").
                p1 = (riga.getQty() % 1.0 == 0.0) ? ((int) Precision.round(riga.getQty(), 0, 4)) + "" : Precision.round(riga.getQty(), 3, 4) + "";
                p1 += " x";
            }
            String s = Utils.substring(p1, 9);
            // Only "P" rows carry a quantity. "RE" rows are prefixed "RESO ", and all others get
            // four spaces.
            String p0 = (is_p) ? "" : ((is_re ? "RESO " : "    "));
            printer.printNonFiscalLine(p0 + s + " " + Utils.fixStringSf20(riga.getDescrizione()), NO_PARAMS);
            // In separate mode every row is its own document, so the last row leaves an empty
            // opening behind.
            if (cf.getStampaTallonSeparati()) {
                printer.printNewLine(2)
                        .finishNonFiscalPrint()
                        .startNonFiscalPrint();
            }
        }
        if (!cf.getStampaTallonSeparati()) {
            printer.printNewLine(2)
                    .finishNonFiscalPrint();
        }
        // drop a trailing empty non-fiscal opening and a leading non-fiscal close
        String command = printer.getCommandAndReset();
        if (command.endsWith("<CMD><NOFISCALOPEN/></CMD>")) {
            // 26 is the length of the trailing opening tag being cut off.
            command = Utils.substring(command, command.length() - 26);
        }

        if (command.startsWith("<CMD><NOFISCALCLOSE/></CMD>")) {
            command = command.substring(28);
        }

        protocol.stampa(command);
    }

    @Override
    public OlivettiWSResponse eliminaScontrino(Venban venban) {
        try {
            OlivettiWebServiceProtocol protocol = getWebProtocol();
            OlivettiCommand printer = new OlivettiCommand(numChar);

            // Voids the receipt as type 1, with the same 4+4 digit number. The description takes
            // the first 10 characters of the date, so a shorter date ends in the 9998 reply.
            return protocol.stampa(printer.createVoidFiscalDocumentCommand(new VoidFiscalDocument(
                    1,
                    StringUtils.leftPad(String.valueOf(venban.getzClosure()), 4, "0") + StringUtils.leftPad(String.valueOf(venban.getNumero()), 4, "0"),
                    DateController.SF20Date(venban.getData()),
                    venban.getMatricola(),
                    "Doc. num. " + venban.getNumero() + " del " + venban.getData().substring(0, 10))
            ).getCommandAndReset());
        } catch (Exception ex) {
            manageConnectionError("ELIMINA SCONTRINO", ex);
            return new OlivettiWSResponse(9998, ex.getMessage(), "");
        }
    }

    public OlivettiWSResponse resetFineCarta() {
        try {
            OlivettiWebServiceProtocol protocol = getWebProtocol();
            DeviceInfo status;
            boolean finecarta = true;

            // Polls every 500 ms and blocks the caller until the paper-end flag clears. A null
            // status returns 9997 at once.
            while (finecarta) {
                if ((status = protocol.getPrinterStatus()) == null) {
                    return new OlivettiWSResponse(9997, "Si è verificato un errore. Verificare la connessione con la stampante fiscale e riprovare.", "");
                }
                MainLogger.getInstance(mContext).writeLog("OlivettiWS >> Paper End >> " + status.fineCarta);
                finecarta = status.fineCarta;
                Thread.sleep(500);
            }

            // Waits 2 s after the paper is restored before sending the recovery command.
            Thread.sleep(2000);
            MainLogger.getInstance(mContext).writeLog("OlivettiWS >> Paper End >> Sent recovery command!");
            return protocol.stampa(OlivettiWebServiceProtocol.printRecoveryPaperEndCommand());
        } catch (Exception ex) {
            // Any exception, interruption included, becomes code 9998 with its message.
            return new OlivettiWSResponse(9998, "Si è verificato un errore " + ex.getMessage(), "");
        }
    }

}
