package it.obvedor.wycash.printers.termic;

import it.brasabex.library.printerlibrary.escpos.IWriteTermic;
import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.eletronicpayment.ElectronicPaymentItem;
import it.obvedor.wycash.eletronicpayment.ElectronicPaymentStructure;
import it.obvedor.wycash.models.monitor.CommandMonitorFiscale;
import it.obvedor.wycash.printers.AbstractPrinter;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TermicPrinterWorker extends AbstractPrinter {

    private final IWriteTermic iWriteTermic;

    @Override
    public TermicReplyPacketData stampaRicevutaPos(HashMap<String, ElectronicPaymentStructure> hashMap, boolean closeConnection) {
        TermicReplyPacketData result;
        try {
            // The connection is opened only when closeConnection is true; otherwise printing runs
            // on the existing connection. In both cases the finally block disables it.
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
            if (iWriteTermic.connection()) {
                iWriteTermic.openDrawer();
            }
            // Status 0 is returned whether or not the connection opened; only an exception gives
            // -3.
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
        // There is no display on this printer, so this reports success without writing.
        return getStatusBy(0);
    }

    /**
     * Stampa le ricevute collegate ai pagamenti elettronici
     *
     * @param mEPaymentMap Lista dei pagamenti elettronici
     * @throws Exception errore di stampa
     */
    private TermicReplyPacketData stampaRicevutaPosInternal(HashMap<String, ElectronicPaymentStructure> mEPaymentMap) throws Exception {
        Iterator<Map.Entry<String, ElectronicPaymentStructure>> paiterator = mEPaymentMap.entrySet().iterator();

        boolean stampato = false;

        while (paiterator.hasNext()) {

            for (ElectronicPaymentItem item : paiterator.next().getValue().getElectronicPaymentItems()) {
                if (item.canPrint()) {
                    // Set before the copies loop, so an item with zero copies still counts as
                    // printed and yields status 0.
                    stampato = true;
                    for (int i = 0; i < item.getPaymentResponse().getCopie(); i++) {
                        iWriteTermic.newLine();
                        // Sections split on three newlines, then each line is written centred. For
                        // example, "A\n\n\nB\nC" prints the lines A, B and C.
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

        // Status -4 when no item could print, including an empty map.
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
                // The label is padded to 21 columns, followed by the amount in the remaining
                // width.
                iWriteTermic.writeText(String.format("%-21s " + allignEnd(22), message, euro), NO_PARAMS);
                iWriteTermic.newLine();
                // Refers to the document before the last venban number.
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

}
