package it.obvedor.wycash.printers.axon;

import com.google.common.util.concurrent.AtomicDouble;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecProtocolException;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.library.printerlibrary.axon.IAxonMicrelecProtocol;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.obvedor.wycash.models.AliquotaIva;
import it.obvedor.wycash.models.ManualRefund;
import it.obvedor.wycash.models.stampa.ItemStampaFiscale;
import it.obvedor.wycash.models.vendita.ItemDigitalVenban;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.models.vendita.VenbanRow;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.utils.TreeNode;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AxonPrinter extends AbstractPrinter {

    private final IAxonMicrelecProtocol instance;

    /**
     * Reprints a refund receipt for the stored sale with this id and returns the printer's reply.
     * A protocol error yields that error's reply, and any other exception yields status -55003.
     * When the printing finishes, the reply carries the operation number.
     */
    public AxonMicrelecReplyPacketData ristampaResoFiscale(long id_fiscale, ManualRefund manualRefund, ItemDigitalVenban digitalVenban) {
        try {
            AxonMicrelecReplyPacketData replyPacketData = null;
            Venban venban = dbHandler.getVenbanByIdVenban(id_fiscale);
            TreeNode<VenbanRow> rows = dbHandler.getVenbanRowsByVenbanId(id_fiscale, false);
            instanceAxon();
            try {
                AtomicDouble totAuto = new AtomicDouble();
                HashMap<Long, ArrayList<VenbanRow>> elencoReso = new HashMap<>();
                // Fills elencoReso and totAuto, which drive the loop and the closing totals below.
                checkAndCreateResoArray(totAuto,rows.toValueList(),elencoReso);
                instance.checkPrinterStatus();
                StringBuilder builder = new StringBuilder();

                if (digitalVenban != null && !digitalVenban.getEmail().isEmpty()){
                    instance.writeCommand("I/"+ItemStampaFiscale.digitalScIncrementa(mContext)+"/0/");
                    digitalVenban.setNumeroDigitale(ItemStampaFiscale.digitalScIncrementa(mContext));
                }

                // HashMap iteration order is unspecified, so groups are printed in no fixed order.
                for (Map.Entry<Long, ArrayList<VenbanRow>> reso : elencoReso.entrySet()) {
                    int i = 1;
                    // Starting at 0 makes the header condition true on each group's first row. A
                    // group keyed 0 gets a header before every row.
                    long id = 0;
                    for (VenbanRow row : reso.getValue()) {
                        // header of the refunded document, written once per group
                        if (id != reso.getKey().longValue() || reso.getKey().longValue() == 0) {
                            builder.setLength(0);
                            if (manualRefund == null && (row.getMatricolaReso().equalsIgnoreCase(ManualRefund.TIPO_RESO.DOCUMENTO_COMMERCIALE.toString()) ||
                                    row.getMatricolaReso().trim().length()==11 || !configuration.isXml70())) { //RESO CONSOLIDATO
                                // For an already printed fiscal receipt, the fixed identifier
                                // below is sent instead of the row's own.
                                if (venban.getFiscaleStampato()) {
                                    builder.append("-/");
                                    builder.append(DateController.SF20Date(row.getDateReso()));
                                    builder.append("/");
                                    builder.append(row.getzClosureReso());
                                    builder.append("/");
                                    builder.append(row.getNumeroReso());
                                    builder.append("/99MEX999999/"); //matricola fiscale

                                } else {
                                    builder.append("-/");
                                    builder.append(DateController.SF20Date(row.getDateReso()));
                                    builder.append("/");
                                    builder.append(row.getzClosureReso());
                                    builder.append("/");
                                    builder.append(row.getNumeroReso());
                                    builder.append("/");
                                    builder.append(row.getMatricolaReso());
                                    builder.append("/");
                                }
                            }else{
                                // The manual refund overwrites the row's reference fields.
                                // getTipo() is used as an index into TIPO_RESO, so an out-of-range
                                // value throws and ends in the -55003 reply.
                                row.setMatricolaReso(ManualRefund.TIPO_RESO.values()[manualRefund.getTipo()].toString());
                                row.setDateReso(manualRefund.getDataDocumento());
                                row.setNumeroReso(manualRefund.getNumeroDocumento());
                                if ((row.getMatricolaReso().equalsIgnoreCase(ManualRefund.TIPO_RESO.ND.toString()))) { //RESO CON ND
                                    builder.append("-/");
                                    builder.append(DateController.SF20Date(row.getDateReso()));
                                    builder.append("/////ND/");
                                }
                                if (row.getMatricolaReso().equalsIgnoreCase(ManualRefund.TIPO_RESO.POS.toString())) { //RESO CON POS
                                    builder.append("-/");
                                    builder.append(DateController.SF20Date(row.getDateReso()));
                                    builder.append("/////POS/");
                                }
                                if (row.getMatricolaReso().equalsIgnoreCase(ManualRefund.TIPO_RESO.VUOTI.toString())) { //RESO CON VUOTI
                                    builder.append("-/");
                                    builder.append(DateController.SF20Date(row.getDateReso()));
                                    builder.append("/////VR/");
                                }
                            }
                            try {
                                instance.writeCommand(builder.toString());
                            } catch (AxonMicrelecProtocolException e) {
                                // An error reply whose third slash-separated field is "06" is
                                // ignored and printing continues. Any other code disconnects and
                                // rethrows, which the outer catch turns into the returned reply.
                                if (!e.getReplyPacketData().getReceivedString().split("/")[2].equalsIgnoreCase("06")) {
                                    instance.disconnect();
                                    throw new AxonMicrelecProtocolException(e.getReplyPacketData());
                                }
                            }
                        }
                        AliquotaIva iva = dbHandler.getAliquotaIvaById(row.getIdIva());
                        if (!row.isRowSconto()) {
                            try {
                                // The amount is sent as an absolute value, so the row's sign never
                                // reaches the printer.
                                instance.writeCommand("3/N/" + saleTextPrinterProtocol(row.getDescrizioneProdottoEcr(),modello) + "//1/" + Math.abs(row.getTotale()) + "/" + iva.getReparto() + "//");
                            } catch (AxonMicrelecProtocolException e) {
                                // Item and discount failures return the reply directly instead of
                                // rethrowing. The finally block still runs.
                                if (!e.getReplyPacketData().getReceivedString().split("/")[2].equalsIgnoreCase("06")) {
                                    instance.disconnect();
                                    return e.getReplyPacketData();
                                }
                            }

                        } else {
                            try {
                                instance.writeCommand("U/");
                            } catch (AxonMicrelecProtocolException e) {
                                if (!e.getReplyPacketData().getReceivedString().split("/")[2].equalsIgnoreCase("06")) {
                                    instance.disconnect();
                                    return e.getReplyPacketData();
                                }
                            }
                            try {
                                if (row.getTipo().equalsIgnoreCase("MG")) {
                                    instance.writeCommand("4/" + Precision.round(Math.abs(row.getTotale()), 2, BigDecimal.ROUND_HALF_UP) + "/" + discoutTextPrinterProtocol(row.getDescrizioneProdottoEcr(),modello) + "//1/1/1/");
                                } else {
                                    instance.writeCommand("4/" + Precision.round(Math.abs(row.getTotale()), 2, BigDecimal.ROUND_HALF_UP) + "/" + discoutTextPrinterProtocol(row.getDescrizioneProdottoEcr(),modello) + "//0/0/1/");
                                }
                            } catch (AxonMicrelecProtocolException e) {
                                if (!e.getReplyPacketData().getReceivedString().split("/")[2].equalsIgnoreCase("06")) {
                                    instance.disconnect();
                                    return e.getReplyPacketData();
                                }
                            }
                        }
                        try {
                            // The closing total command is sent only on the group's last row, when
                            // i equals the group size. The first branch also covers a group
                            // holding a single row. The amount is totAuto rounded half-up to 2
                            // decimals, for example 12.345 becomes 12.35.
                            if(id !=reso.getKey().longValue()) {
                                id = reso.getKey().longValue();
                                if(id== reso.getKey().longValue() && i== reso.getValue().size()){
                                    instance.writeCommand("5/1/" + Precision.round(totAuto.get(), 2, BigDecimal.ROUND_HALF_UP) + "////");
                                }
                            }else if(id== reso.getKey().longValue() && i== reso.getValue().size()){
                                instance.writeCommand("5/1/" + Precision.round(totAuto.get(), 2, BigDecimal.ROUND_HALF_UP) + "////");
                            }
                        } catch (AxonMicrelecProtocolException e) {
                            if (!e.getReplyPacketData().getReceivedString().split("/")[2].equalsIgnoreCase("06")) {
                                instance.disconnect();
                                return e.getReplyPacketData();
                            }
                        }
                        i++;

                    }
                }

                try {
                    // On a tolerated "06" error, the error reply becomes the result that is parsed
                    // below.
                    replyPacketData = instance.writeCommand("X/");
                } catch (AxonMicrelecProtocolException e) {
                    String[] lista = e.getReplyPacketData().getReceivedString().split("/");
                    replyPacketData = e.getReplyPacketData();
                    if (!lista[2].equalsIgnoreCase("06")) {
                        instance.disconnect();
                        return replyPacketData;
                    }
                }
                // Status 0 takes the operation number from the fifth slash-separated field, and
                // any other status stores -1. A reply with fewer fields throws and ends in the
                // -55003 reply.
                replyPacketData.setNumeroOperazione(replyPacketData.getStatus() == 0 ? Integer.parseInt(replyPacketData.getReceivedString().split("/")[4]) : -1);
            } catch (AxonMicrelecProtocolException e) {
                replyPacketData = e.getReplyPacketData();
            } catch (Exception ex) {
                manageConnectionError("RISTAMPA SCONTRINO RESO", ex);
                replyPacketData = new AxonMicrelecReplyPacketData(-55003, null);
            } finally {
                // This also runs after the early returns above, so disconnect can follow an
                // explicit disconnect.
                instance.disconnect();
            }
            return replyPacketData;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }




    @Override
    public AxonMicrelecReplyPacketData apriCassetto() {
        AxonMicrelecReplyPacketData response = sendCommandFiscale("APC", "");
        return response;
    }


}
