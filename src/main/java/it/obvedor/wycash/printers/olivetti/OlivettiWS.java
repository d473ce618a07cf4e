/*
 * Prints fiscal receipts, refunds, invoices, reports, slips and display messages on Olivetti
 * fiscal printers reached through a web-service client. Nearly every print method follows one
 * path: getWebProtocol builds a client for the configured model, checkDeviceStatus returns an
 * error response when the device is unreachable, out of paper, open or faulted, an OlivettiCommand
 * accumulates fiscal or non-fiscal commands, and stampa or eseguiReport sends the finished string.
 * Header, footer, customer and note blocks come from helper methods that return command strings,
 * which callers splice in with addCommands or append. Failures are usually caught, logged through
 * manageConnectionError and turned into an EXCEPTION response carrying the exception message.
 */
package it.obvedor.wycash.printers.olivetti;

import android.content.Context;
import android.os.Build;
import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.olivetti.OlivettiCommand;
import it.brasabex.library.printerlibrary.olivetti.OlivettiWebServiceProtocol;
import it.brasabex.library.printerlibrary.olivetti.OlivettiWSErrors;
import it.brasabex.library.printerlibrary.olivetti.models.DeviceInfo;
import it.brasabex.library.printerlibrary.olivetti.models.OlivettiWSResponse;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.evalue.RicercaMovimentoType;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.MovimentiCassa;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.models.filter.FilterRapportoFinanziario;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.modelli.ModelloBasePrinter;
import it.obvedor.wycash.models.stats.RF_AliquoteIva;
import it.obvedor.wycash.models.stats.RF_FormePagamento;
import it.obvedor.wycash.models.stats.RF_ItemAcconti;
import it.obvedor.wycash.models.stats.RF_ItemCategorie;
import it.obvedor.wycash.models.stats.RF_ItemProdotti;
import it.obvedor.wycash.models.stats.RF_VenditaCameriere;
import it.obvedor.wycash.models.stats.RF_VenditaCassiere;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.utils.TreeNode;
import java.util.ArrayList;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.library.network.Implement.IDownloadProgress;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.obvedor.wycash.models.Acconto;
import it.obvedor.wycash.models.RigaVenditaAbstract;
import it.obvedor.wycash.models.filter.FilterAcconto;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.utils.DebugLogger;
import java.io.File;
import com.google.common.util.concurrent.AtomicDouble;
import it.brasabex.library.printerlibrary.olivetti.models.Discount;
import it.brasabex.library.printerlibrary.olivetti.models.DocumentInfo;
import it.brasabex.library.printerlibrary.olivetti.models.Payment;
import it.brasabex.library.printerlibrary.olivetti.models.RefundFiscalDocument;
import it.brasabex.library.printerlibrary.olivetti.models.Sale;
import it.brasabex.utilslibrary.Precision;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.models.AliquotaIva;
import it.obvedor.wycash.models.ItemStoricoPayedCard;
import it.obvedor.wycash.models.ManualRefund;
import it.obvedor.wycash.models.cards.PayedCardBasic;
import it.obvedor.wycash.models.monitor.TextMonitorFiscale;
import it.obvedor.wycash.models.stampa.ItemResponseFiscal;
import it.obvedor.wycash.models.stampa.ItemStampaFiscale;
import it.obvedor.wycash.models.vendita.VenbanPayments;
import it.obvedor.wycash.models.vendita.VenbanRow;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import org.apache.commons.lang3.StringUtils;
import it.brasabex.library.printerlibrary.olivetti.models.VoidFiscalDocument;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.stampa.ItemStampaTallon;
import it.obvedor.wycash.models.vendita.ItemDigitalVenban;
import com.google.common.base.Splitter;
import it.obvedor.wycash.models.FormaPagamento;
import it.obvedor.wycash.models.Nota;
import it.obvedor.wycash.models.customer.Cliente;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.productfiltres.GetById;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.ComandeController;
import it.obvedor.wycash.models.ItemResocontoIva;
import it.obvedor.wycash.models.cards.fidelity.Fidelity;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;
import it.obvedor.wycash.models.ftpa.Fattura;
import it.obvedor.wycash.models.stampa.ItemInvoicePrintable;
import java.util.Date;
import org.json.JSONArray;
import it.brasabex.library.printerlibrary.olivetti.models.EJPrintRequest;
import it.obvedor.wycash.models.monitor.CommandMonitorFiscale;
import it.obvedor.wycash.models.monitor.StatusMonitorFiscale;
import java.util.Arrays;
import java.util.Iterator;
import it.obvedor.wycash.models.ItemDenominationStampa;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.users.OperatoreAbstract;
import java.util.Calendar;
import it.obvedor.wycash.eletronicpayment.ElectronicPaymentItem;
import it.obvedor.wycash.eletronicpayment.ElectronicPaymentStructure;
import it.obvedor.wycash.models.Scorta;
import it.obvedor.wycash.models.cf.Intestazione;
import it.brasabex.eletronicpayment.ftpa.ultroneo.models.GYBWebCodes;
import it.obvedor.wycash.models.risto.Conto;
import it.obvedor.wycash.models.stampa.ItemStampaPreconto;


/**
 * Extends AbstractPrinter, which supplies the state this class reads but never declares:
 * dbHandler, configuration, modello, numChar, mContext, ao, the formatters formatData and
 * parseFormat, the WritePrinterParams constants and layout helpers such as strFormatRow2,
 * formatRow2 and countSub. No printer connection is held between calls; every public operation
 * builds its own client and its own command, so the only instance state set here is the two final
 * double-height styles chosen in the constructor.
 */
public class OlivettiWS extends AbstractPrinter {

    /**
     * Style for titles meant to be double height. Only the OLIVETTI_WS base model gets
     * DHEIGHT_PARAMS; every other model, including OLIVETTI_EGO, gets plain NO_PARAMS, so report
     * section titles print at normal size there.
     */
    private final WritePrinterParams myDoubleHeight;
    /**
     * Centred variant of the same choice: non-WS models fall back to NO_PARAMS_CENTER, which keeps
     * the centring but drops the double height. Reports use this for their section titles, while a
     * few slips use DHEIGHT_CENTER_PARAMS directly and so stay double height on every model.
     */
    private final WritePrinterParams myDoubleHeightCenter;

    /**
     * The model's row size goes to the superclass; the two styles below are then fixed for the
     * life of the instance because both fields are final, so changing a model's base type needs a
     * new OlivettiWS.
     */
    public OlivettiWS(Context context, ModelPrinter model) {
        super(context, model, model.getRowSize());

        myDoubleHeight = model.getModelloBase().equals(ModelloBasePrinter.OLIVETTI_WS) ? DHEIGHT_PARAMS : NO_PARAMS;
        myDoubleHeightCenter = model.getModelloBase().equals(ModelloBasePrinter.OLIVETTI_WS) ? DHEIGHT_CENTER_PARAMS : NO_PARAMS_CENTER;
    }

    public OlivettiWebServiceProtocol getWebProtocol() {
        if(modello.getModelloBase().equals(ModelloBasePrinter.OLIVETTI_EGO))
            return new OlivettiWebServiceProtocol("127.0.0.1",
                    Build.VERSION.SDK_INT >= 34 ? 8080: 80,
                    MainLogger.getInstance(mContext));

        return new OlivettiWebServiceProtocol(modello.getIp(), 80, MainLogger.getInstance(mContext));
    }

    // Restituisce una risposta d'errore se la stampante non e' pronta, altrimenti null
    private OlivettiWSResponse checkDeviceStatus(OlivettiWebServiceProtocol client) {
        // Queries the printer once per call. A null status means no connection. The flags are
        // tested in a fixed order, so when several are set only the first is reported: paper end
        // before an open cover, and an open cover before a generic error. Returning null means
        // ready, and every caller tests for null rather than for success, returning this response
        // unchanged when it is not null.
        DeviceInfo info = client.getPrinterStatus();

        if (info == null) {
            return new OlivettiWSResponse(OlivettiWSErrors.CONNECTION_ERROR, "", "");
        } else if (info.fineCarta) {
            return new OlivettiWSResponse(OlivettiWSErrors.PAPER_END, "", "");
        } else if (info.coperchioAperto) {
            return new OlivettiWSResponse(OlivettiWSErrors.COVER_OPENED, "", "");
        } else if (info.erroreGenerico) {
            return new OlivettiWSResponse(OlivettiWSErrors.GENERIC_ERROR, "", "");
        }

        return null;
    }

    /**
     * Prints the financial report as one non-fiscal document from values the caller has already
     * computed; totals arrive as preformatted strings and are printed exactly as given, with no
     * sums made here apart from the cash-movement total. Sections whose list is empty or whose
     * print flag is off are skipped, and a nonzero end hour in the filter hides the invoice,
     * credit-note, invoice-payment and cash-movement sections. Returns the printer reply, the
     * status error, or an EXCEPTION response.
     */
    @Override
    public OlivettiWSResponse stampaRapportoFinanziario(Cassiere cassiere, FilterRapportoFinanziario filter, String totaleScontrini, String totaleVendite,
                                                        String pezziVenduti, String totaleSconti, String pezziSconti, String totaleResi, String pezziResi,
                                                        String totaleMovimenti, String totaleInCassa, String numeroFatture, String totaleFatture,
                                                        String numNotecredito, String totaleNoteCredito, String fattureDirette,
                                                        ArrayList<RF_FormePagamento> lista, ArrayList<RF_FormePagamento> listaFatture,
                                                        ArrayList<MovimentiCassa> listMovimenti, ArrayList<RF_VenditaCassiere> listVenditaCassiere,
                                                        ArrayList<RF_VenditaCameriere> listaVenditaCameriere, ArrayList<RF_AliquoteIva> listaAliquote,
                                                        ArrayList<RF_ItemCategorie> listaCategorie, ArrayList<RF_ItemProdotti> listaProd,
                                                        boolean isPrintCategorie, boolean isPrintProdotti, boolean isPrintCassiere,
                                                        boolean isPrintCamerieri, boolean isPrintAcconti, String totAnnullati, String pzAnnullati,
                                                        String scontriniAnnullati, TreeNode<Categoria> nodeRoot, RF_ItemAcconti acconti) {
        try {
            OlivettiWebServiceProtocol client = getWebProtocol();

            OlivettiWSResponse statusResponse = checkDeviceStatus(client);

            // A printer that is not ready stops the report before any command is built, and the
            // status error is returned to the caller as is.
            if (statusResponse != null)
                return statusResponse;

            OlivettiCommand command = new OlivettiCommand(numChar);

            command.startNonFiscalPrint();

            // The shop header is null when no Intestazione record exists, in which case the report
            // starts directly with the period or date lines.
            String intestazione = stampaIntestazione();

            if (intestazione != null)
                command.addCommands(intestazione);

            // Type 0 is a period report: it prints the date range, the hour range when an end hour
            // is set, the operator filter, the movement-type filter and the room. Any other type
            // prints only a title with today's date, slashes turned into dashes.
            if (filter.getTypeOfRapporto() == 0) {
                command.printNewLine();

                command.printNonFiscalLine("Periodo dal " + formatData.format(filter.getTmpInizioDate())
                                + " al " + formatData.format(filter.getTmpFineDate()),
                        NO_PARAMS);

                // An end hour of 0 means no hour filter. Hours print zero-padded to two digits, so
                // a filter from 9 to 18 prints "Dall ora : 09 all ora : 18".
                if (filter.getOraFine() > 0) {
                    command.printNonFiscalLine("Dall ora : " + String.format("%02d", filter.getOraInizio()) +
                                    " all ora : " + String.format("%02d", filter.getOraFine()),
                            NO_PARAMS);
                }

                // The operator line appears only when the cashier has the per-cashier report flag.
                // A cashier id of 0 in the filter prints "Tutti"; any other id prints the cashier
                // looked up in the database, concatenated into the text.
                if (cassiere.getFlagRapportoPerCassieri())
                    command.printNonFiscalLine("Operatore : " + (filter.getIdCassiere() == 0 ? "Tutti" : dbHandler.getCassiere(filter.getIdCassiere(), null)), NO_PARAMS);

                // Three cases give the label: MOVIMENTOGESTIONALE prints only management
                // movements, SCONTRINO prints everything but them, and any other value keeps
                // "Tutti".
                if (cassiere.getFlagMovimentiGestionali()) {
                    String tipoMov = "Tutti";
                    if (filter.getTipoSearchMovimento().equals(RicercaMovimentoType.MOVIMENTOGESTIONALE)) {
                        tipoMov = "Solo movimenti gestionali";
                    } else if (filter.getTipoSearchMovimento().equals(RicercaMovimentoType.SCONTRINO)) {
                        tipoMov = "Tutto tranne movimenti gestionali";
                    }
                    command.printNonFiscalLine("Tipo Movimento : " + tipoMov, NO_PARAMS);
                }

                // Room id 0 means no room filter, so no room line is printed.
                if (filter.getIdSala() != 0)
                    command.printNonFiscalLine("Sala : " + filter.getNomeSala(dbHandler), NO_PARAMS);

                command.printNewLine();
            } else {
                command.printNonFiscalLine("Rapporto finanziario al", NO_PARAMS);
                command.printNonFiscalLine(DateController.getInstance(mContext).todayCurrentPattern().replace("/", "-"), NO_PARAMS);
            }

            command.printNonFiscalLine("Operatore: " + cassiere.getNominativo(), NO_PARAMS);
            command.printNewLine();

            command.printNonFiscalLine("VENDITE", myDoubleHeightCenter);

            command.printNewLine();

            command.printNonFiscalLine(strFormatRow2(15, "Total Euro", totaleVendite), NO_PARAMS);
            command.printNonFiscalLine(strFormatRow2(15, "Scontrini", totaleScontrini), NO_PARAMS);
            command.printNonFiscalLine(strFormatRow2(15, "Num. Pezzi", pezziVenduti), NO_PARAMS);
            command.printNewLine();
            command.printNonFiscalLine(strFormatRow2(15, "Total Annullati", totAnnullati), NO_PARAMS);
            command.printNonFiscalLine(strFormatRow2(15, "SC. Annullati", scontriniAnnullati), NO_PARAMS);
            command.printNonFiscalLine(strFormatRow2(15, "Pezzi Annullati", pzAnnullati), NO_PARAMS);

            command.printNonFiscalLine("SCONTI", myDoubleHeightCenter);
            command.printNewLine();

            command.printNonFiscalLine(strFormatRow2(15, "Total Euro", totaleSconti), NO_PARAMS);
            command.printNonFiscalLine(strFormatRow2(15, "Num. Pezzi", pezziSconti), NO_PARAMS);

            command.printNonFiscalLine("RESI", myDoubleHeightCenter);
            command.printNewLine();

            command.printNonFiscalLine(strFormatRow2(15, "Total Euro", totaleResi), NO_PARAMS);
            command.printNonFiscalLine(strFormatRow2(15, "Num. Pezzi", pezziResi), NO_PARAMS);

            // Invoices and credit notes print only on whole-day reports; an end hour above 0
            // leaves them out, and the invoice-payment and cash-movement sections below use the
            // same test.
            if (filter.getOraFine() == 0) {
                command.printNonFiscalLine("FATTURE", myDoubleHeightCenter);
                command.printNewLine();
                command.printNonFiscalLine(strFormatRow2(15, "Total Euro", totaleFatture), NO_PARAMS);
                command.printNonFiscalLine(strFormatRow2(15, "Num. fatture", numeroFatture), NO_PARAMS);

                command.printNonFiscalLine("NOTE DI CREDITO", myDoubleHeightCenter);
                command.printNewLine();
                command.printNonFiscalLine(strFormatRow2(15, "Total Euro", totaleNoteCredito), NO_PARAMS);
                command.printNonFiscalLine(strFormatRow2(15, "Note di Credito", numNotecredito), NO_PARAMS);
            }

            // Payment forms with a value of exactly 0 are skipped, so a non-empty list whose
            // values are all zero still prints the title, the column header and the break line
            // with no rows under them.
            if (!lista.isEmpty()) {
                command.printNonFiscalLine("FORME PAGAMENTO", myDoubleHeightCenter);
                command.printNonFiscalLine(strFormatRow2(14, "Pagamento", "Euro"), NO_PARAMS);
                command.printBreakLine();

                for (RF_FormePagamento me : lista) {
                    if (me.getValore() != 0) {
                        // Solo se l'importo e' diverso da 0 stampo
                        command.printNonFiscalLine(strFormatRow2(14, me.getTipoPagamentoPrint(countSub(14)), Utils.decimalFormat(me.getValore())), NO_PARAMS);
                    }
                }
                command.printNewLine();
            }

            // Invoice payment forms print like the receipt ones, but the euro sign is removed from
            // each label with replaceAll before formatting.
            if (!listaFatture.isEmpty() && filter.getOraFine() == 0) {
                command.printNonFiscalLine("FORME PAGAMENTO FATTURE", myDoubleHeightCenter);
                command.printNonFiscalLine(strFormatRow2(14, "Pagamento", "Euro"), NO_PARAMS);
                command.printBreakLine();

                for (RF_FormePagamento me : listaFatture) {
                    if (me.getValore() != 0) {
                        // Solo se l'importo e' diverso da 0 stampo
                        command.printNonFiscalLine(strFormatRow2(14, me.getTipoPagamentoPrint(countSub(14)).replaceAll("€", ""), Utils.decimalFormat(me.getValore())), NO_PARAMS);
                    }
                }
                command.printNewLine();
            }

            // Both a null list and an hour-filtered report skip this block. The TOTAL line sums
            // only the nonzero movements that were printed; movements of 50.00 and -20.00, for
            // example, print TOTAL 30.00.
            if (listMovimenti != null && filter.getOraFine() == 0) {
                if (!listMovimenti.isEmpty()) {
                    command.printNonFiscalLine("MOVIMENTI CASSA", myDoubleHeightCenter);
                    command.printNonFiscalLine(strFormatRow2(14, "Descrizione", "Euro"), NO_PARAMS);
                    command.printBreakLine();
                    double totalMov = 0;

                    for (MovimentiCassa mov : listMovimenti) {
                        if (mov.getValore() != 0) {
                            command.printNonFiscalLine(strFormatRow2(14, Utils.substring(Utils.fixStringSf20(mov.getOperazione()), countSub(14)), Utils.decimalFormat(mov.getValore())), NO_PARAMS);
                            totalMov += mov.getValore();
                        }
                    }

                    command.printNewLine();

                    command.printNonFiscalLine(strFormatRow2(14, "TOTAL", Utils.decimalFormat(totalMov)), NO_PARAMS);
                }
            }

            final String formatTabella;
            final int larghezzaDescr;

            // lineTextPrinterProcol is false only for OLIVETTI_EGO, so EGO models get the narrower
            // table of 12+9+8 = 29 columns with 12 characters of description, while every other
            // model gets 20+9+13 = 42 columns with 20 characters. The same pair is reused by the
            // VAT, cashier and waiter sections.
            if (lineTextPrinterProcol(modello)) {
                formatTabella = "%-20s%9s%13s";
                larghezzaDescr = 20;
            } else {
                formatTabella = "%-12s%9s%8s";
                larghezzaDescr = 12;
            }

            // Each rate with a zero total is left out; larghezzaDescr is passed to the description
            // getter so the text matches the first column of formatTabella.
            if (!listaAliquote.isEmpty()) {
                command.printNonFiscalLine("ALIQUOTE IVA", myDoubleHeightCenter);
                command.printNonFiscalLine(String.format(formatTabella, "Aliquota", "Scontrini", "Euro"), NO_PARAMS);
                command.printBreakLine();

                for (RF_AliquoteIva iva : listaAliquote) {
                    if (iva.getTotaleAliquota() != 0) {
                        command.printNonFiscalLine(String.format(formatTabella, iva.getDescrizioneAliquotaPrint(larghezzaDescr), iva.getNumScontrini(), Utils.decimalFormat(iva.getTotaleAliquota())), NO_PARAMS);
                    }
                }
                command.printNewLine();
            }

            // Printed only when the caller asks for it and the list is non-empty; cashiers whose
            // euro value is 0 are skipped.
            if (!listVenditaCassiere.isEmpty() && isPrintCassiere) {
                command.printNonFiscalLine("VENDITA PER CASSIERE", myDoubleHeightCenter);
                command.printNonFiscalLine(String.format(formatTabella, "Descrizione", "Scontrini", "Euro"), NO_PARAMS);
                command.printBreakLine();

                for (RF_VenditaCassiere caze : listVenditaCassiere) {
                    if (caze.getValoreEuro() != 0) {
                        command.printNonFiscalLine(String.format(formatTabella, caze.getNominativoCassiere(larghezzaDescr), caze.getNumeroScontrini(), Utils.decimalFormat(caze.getValoreEuro())), NO_PARAMS);
                    }
                }
                command.printNewLine();
            }

            // Same rules as the cashier section; the middle column holds the number of covers
            // instead of receipts.
            if (!listaVenditaCameriere.isEmpty() && isPrintCamerieri) {
                command.printNonFiscalLine("VENDITA PER CAMERIERI", myDoubleHeightCenter);
                command.printNonFiscalLine(String.format(formatTabella, "Descrizione", "Coperti", "Euro"), NO_PARAMS);
                command.printBreakLine();

                for (RF_VenditaCameriere vaca : listaVenditaCameriere) {
                    if (vaca.getValoreEuro() != 0) {
                        command.printNonFiscalLine(String.format(formatTabella, vaca.getNominativo(larghezzaDescr), vaca.getPzCoperto(), Utils.decimalFormat(vaca.getValoreEuro())), NO_PARAMS);
                    }
                }
                command.printNewLine();
            }

            // Each category prints on two lines. The first is its full path in the category tree,
            // found by searching nodeRoot for the node whose id equals the row's category id,
            // passed through fixStringSf20 and Utils.substring with the model's row size; the
            // second carries pieces and euro. Categories with a zero total are skipped.
            if (listaCategorie != null && isPrintCategorie && !listaCategorie.isEmpty()) {
                command.printNonFiscalLine("VENDUTO PER CATEGORIA", myDoubleHeightCenter);
                String formatCategoria;

                if (lineTextPrinterProcol(modello)) {
                    formatCategoria = "%18s%18s";
                } else {
                    formatCategoria = "%15s%14s";
                }
                int rowSize = modello.getRowSize();
                command.printNonFiscalLine("Descrizione", NO_PARAMS);
                command.printNonFiscalLine(String.format(formatCategoria, "Pezzi", "Euro"), NO_PARAMS);
                command.printBreakLine();

                for (RF_ItemCategorie cat : listaCategorie) {
                    if (cat.getTotale() != 0) {
                        command.printNonFiscalLine(
                                Utils.substring(Utils.fixStringSf20(nodeRoot.getNodePositionBy(categoria -> categoria.getId() == cat.getIdCat()).getPathAsString(Categoria::getDescrizione)), rowSize),
                                NO_PARAMS
                        );

                        command.printNonFiscalLine(String.format(formatCategoria, cat.getPezziStr(), Utils.decimalFormat(cat.getTotale())), NO_PARAMS);
                    }
                }
                command.printNewLine();
            }

            // Products print on two lines: code, pieces and euro, then the description at full row
            // width. Unlike the other sections, rows with a zero total are not filtered out, and
            // the section ends with two blank lines.
            if (listaProd != null && !listaProd.isEmpty() && isPrintProdotti) {
                command.printNonFiscalLine("VENDUTO PER PRODOTTO", myDoubleHeightCenter);
                String formatProdotto;

                if (lineTextPrinterProcol(modello)) {
                    formatProdotto = "%-18s%10s%14s";
                } else {
                    formatProdotto = "%12s%7s%9s";
                }

                int rowSize = modello.getRowSize();
                // The code width matches the first column of formatProdotto: 18 on line-text
                // models, 12 on EGO.
                int larghezzaCodice = (lineTextPrinterProcol(modello)) ? 18 : 12;

                command.printNonFiscalLine(String.format(formatProdotto, "Codice", "Pezzi", "Euro"), NO_PARAMS);
                command.printNonFiscalLine("Descrizione", NO_PARAMS);
                command.printBreakLine();

                for (RF_ItemProdotti prod : listaProd) {
                    command.printNonFiscalLine(String.format(formatProdotto, prod.getCodice(larghezzaCodice), prod.getPezziPrint(), Utils.decimalFormat(prod.getTotale())), NO_PARAMS);
                    command.printNonFiscalLine(prod.getDescrizione(rowSize), NO_PARAMS);
                }

                command.printNewLine(2);
            }

            // The deposits block needs the cashier's deposit-management flag, the caller's print
            // flag and a non-null totals object; the three amounts come from that object.
            if (cassiere.getFlagGestioneAcconto()) {
                if (isPrintAcconti && acconti != null) {
                    final String formatAcconti;
                    if (lineTextPrinterProcol(modello)) {
                        formatAcconti = "%-25s%24s";
                    } else {
                        formatAcconti = "%-13s%17s";
                    }

                    command.printNonFiscalLine("VENDUTO PER SOSPESI", myDoubleHeightCenter);
                    command.printBreakLine();
                    command.printNonFiscalLine(String.format(formatAcconti, "Emessi", Utils.decimalFormat(acconti.getTotEmessi())), NO_PARAMS);
                    command.printNonFiscalLine(String.format(formatAcconti, "Incassati", Utils.decimalFormat(acconti.getTotIncassati())), NO_PARAMS);
                    command.printNonFiscalLine(String.format(formatAcconti, "Da incassare", Utils.decimalFormat(acconti.getTotDaIncassare())), NO_PARAMS);
                    command.printBreakLine();
                }
            }

            command.printNonFiscalLine("TOTALI", myDoubleHeightCenter);
            command.printBreakLine();
            command.printNonFiscalLine(strFormatRow2(15, "Vendite", totaleVendite), NO_PARAMS);
            command.printNonFiscalLine(strFormatRow2(15, "Movimenti cassa", totaleMovimenti), NO_PARAMS);
            command.printNonFiscalLine(strFormatRow2(15, "Fatture dirette", fattureDirette), NO_PARAMS);

            command.printNewLine();

            // TOTAL IN CASSA is the caller's string; it is not computed from the sales, movement
            // and invoice lines printed just above.
            command.printNonFiscalLine(strFormatRow2(15, "TOTAL IN CASSA", totaleInCassa), NO_PARAMS);
            command.printNewLine(2);
            command.printNonFiscalLine("Stampato il " + DateController.getInstance(mContext).todayCurrentPattern().replace("/", "-"), NO_PARAMS);
            command.printNewLine();
            command.printNonFiscalLine("Operatore", NO_PARAMS);
            // The operator id is left-padded with zeros to eight characters: id 42 prints
            // "00000042". The same padding is used at the foot of most slips in this class.
            command.printNonFiscalLine(String.format("%8s", cassiere.getId()).replace(' ', '0'), NO_PARAMS);

            // FOOTER Olivetti
            command.finishNonFiscalPrint();

            // The whole report travels in a single stampa call, so nothing prints when the build
            // fails part way; any exception ends in the EXCEPTION response with its message.
            return client.stampa(command.getCommandAndReset());
        } catch (Exception e) {
            manageConnectionError("STAMPA RAPPORTO FINANZIARIO", e);
            return new OlivettiWSResponse(OlivettiWSErrors.EXCEPTION, e.getMessage(), "");
        }
    }

    //stampa del sospeso, una volta per ogni copia configurata
    @Override
    public ReplyPacketData stampaAcconto(Acconto acconto, Cassiere cassiere, ArrayList<RigaVenditaAbstract> righe) {
        // Every configured copy is appended to the same command and sent in one stampa call at the
        // end. When the deposit is null or the copy count is 0 nothing is sent and the method
        // falls through to the GENERIC_ERROR reply "Acconto non trovato".
        OlivettiWebServiceProtocol wsPrinter;
        OlivettiCommand command;
        ReplyPacketData reply;

        try {
            wsPrinter = getWebProtocol();

            // The status error is an OlivettiWSResponse returned through the ReplyPacketData
            // variable, so a not-ready printer stops the slip before any command is built.
            reply = checkDeviceStatus(wsPrinter);

            if (reply != null) return reply;

            if (acconto != null && configuration.getCopieAcconto() != 0) {
                command = new OlivettiCommand(this.numChar);
                // These totals are declared outside the copy loop and reset at the start of
                // each copy.
                int numeroCoperti = 0;
                double totCoperti = 0;

                for (int copie = 0; copie < configuration.getCopieAcconto(); copie++) {
                    numeroCoperti = 0;
                    totCoperti = 0;

                    command.startNonFiscalPrint();
                    command.printNewLine();
                    // The title uses DHEIGHT_CENTER_PARAMS directly, so it is double height on
                    // every model, unlike report titles that go through myDoubleHeightCenter.
                    command.printNonFiscalLine("SOSPESO", DHEIGHT_CENTER_PARAMS);
                    command.printNonFiscalLine(printCurrentDataTime(mContext), NO_PARAMS_CENTER);
                    command.printBreakLine();
                    command.printNonFiscalLine("NOME COGNOME", NO_PARAMS);
                    command.printNonFiscalLine(acconto.getDescrizione(), BOLD_PARAMS);

                    // The phone block prints only when the deposit has a non-empty phone number.
                    if (!acconto.getTelefono().isEmpty()) {
                        command.printNonFiscalLine("TELEFONO", NO_PARAMS);
                        command.printNonFiscalLine(acconto.getTelefono(), BOLD_PARAMS);
                    }

                    command.printNonFiscalLine("DATA SCADENZA", NO_PARAMS);

                    //stampo la data di scadenza
                    String dateEndTitle = (acconto.getDataScadenza() != null && !acconto.getDataScadenza().isEmpty() ?
                            DateController.getInstance(mContext).toCurrentPatternData(acconto.getDataScadenza()).replace("/", "-")
                            : "ILLIMITATA");
                    // A null or empty due date prints "ILLIMITATA"; otherwise the stored date is
                    // converted to the current pattern with slashes turned into dashes.
                    command.printNonFiscalLine(dateEndTitle, BOLD_PARAMS);

                    command.printBreakLine();

                    if (!righe.isEmpty()) {
                        command.printNonFiscalLine(String.format((lineTextPrinterProcol(modello) ? "%-18s%18s" : "%-15s%14s"), "DESCRIZIONE", "TOTAL"), BOLD_PARAMS);
                        command.printNewLine();
                        for (RigaVenditaAbstract rva : righe) {
                            // A row is skipped when its type is "C", or when zero-price printing
                            // is off and its total is 0 unless its type is "ME". Cover rows ("O")
                            // are not printed individually but summed; discount rows ("SC") print
                            // their total; every other row prints an optional quantity line, the
                            // amount qty × price, and a discount line when the discounted price
                            // differs.
                            if (!((!configuration.isPrintPRZero() && rva.getTotale() == 0 && !rva.getTipo().equalsIgnoreCase("ME")) || rva.getTipo().equalsIgnoreCase("C"))) {
                                if (rva.getTipo().equalsIgnoreCase("O")) {
                                    numeroCoperti += rva.getQty();
                                    totCoperti += rva.getTotale();
                                } else if (rva.getTipo().equalsIgnoreCase("SC")) {
                                    command.printNonFiscalLine(strFormatRow2(14, rva.getDescrizioneProdottoEcr(countSub(14)), Utils.decimalFormat(rva.getTotale())), NO_PARAMS);
                                } else {
                                    // The quantity line appears only for quantities other than 1.
                                    // A row of 3 at 2.50 adds a "3 x 2.50"-style line above the
                                    // item row, which then shows 7.50 from qty × price.
                                    if (rva.getQty() != 1) {
                                        command.printNonFiscalLine(rva.getQtyToPrint() + " x " + Utils.decimalFormat(Math.abs(rva.getPrezzo())), NO_PARAMS);
                                    }
                                    command.printNonFiscalLine(strFormatRow2(14, rva.getDescrizioneProdottoEcr(countSub(14)), Utils.decimalFormat(rva.getQty() * rva.getPrezzo())), NO_PARAMS);
                                    if (rva.getPrezzo() != rva.getPrezzoScontato())
                                        command.printNonFiscalLine(strFormatRow2(14, "SCONTO " + Utils.decimalFormat(rva.getSconto()) + " %", "-" + Utils.decimalFormat(rva.getScontoApplicato())), NO_PARAMS);

                                }
                            }
                        }
                        command.printBreakLine();
                    }
                    // Covers print as one aggregated line of count × average price, followed by
                    // their total: 4 covers worth 8.00 print 4 x 2.00 and then 8.00. The division
                    // is reached only when totCoperti is nonzero.
                    if (totCoperti != 0) {
                        command.printNonFiscalLine(numeroCoperti + " x " + Utils.decimalFormat(totCoperti / numeroCoperti), NO_PARAMS);
                        command.printNonFiscalLine(strFormatRow2(14, configuration.getDescrizioneCoperto(countSub(14)), Utils.decimalFormat(totCoperti)), NO_PARAMS);
                        command.printBreakLine();
                    }
                    // The count line depends on numeroCoperti, not on the amount, so covers with a
                    // zero total still show how many there were.
                    if (numeroCoperti != 0) {
                        command.printNonFiscalLine("Num. " + Utils.fixStringSf20(configuration.getDescrizioneCoperto()) + ": " + numeroCoperti, NO_PARAMS_CENTER);
                        command.printBreakLine();
                    }

                    // The three totals come from the deposit object, not from the rows printed
                    // above, so rows skipped by the filter do not change them.
                    command.printNonFiscalLine(strFormatRow2(14, "TOTAL SOSPESO :", Utils.decimalFormat(acconto.getTotale())), NO_PARAMS);
                    command.printNonFiscalLine(strFormatRow2(14, "SALDATO :", Utils.decimalFormat(acconto.getSaldato())), NO_PARAMS);
                    command.printNonFiscalLine(strFormatRow2(14, "SALDO :", Utils.decimalFormat(acconto.getDaSaldare())), NO_PARAMS);
                    command.printBreakLine();

                    command.printNewLine();
                    command.printNonFiscalLine("Operatore", NO_PARAMS);
                    command.printNonFiscalLine(String.format("%8s", cassiere.getId()).replace(' ', '0'), NO_PARAMS);
                    // With the barcode option on, the id zero-padded to 13 digits is printed as a
                    // barcode: id 57 gives 0000000000057. The same padded string is printed as
                    // text in either case.
                    if (configuration.isStampaAccontoBarcode())
                        command.printBarcode(String.format("%013d", acconto.getId()));
                    command.printNonFiscalLine(String.format("%013d", acconto.getId()), NO_PARAMS);

                    // The configured deposit header is printed at the bottom, centred over several
                    // lines, only when it is non-null and non-empty.
                    if (configuration.getHeaderAcconto() != null && !configuration.getHeaderAcconto().isEmpty()) {
                        command.printBreakLine();
                        command.printNonFiscalMultiLine(configuration.getHeaderAcconto(), NO_PARAMS_CENTER);
                    }
                    command.finishNonFiscalPrint();
                }
                //Invio gli ordini alla stampante
                return wsPrinter.stampa(command.getCommandAndReset());
            }
        } catch (Exception e) {
            manageConnectionError("STAMPA ACCONTO", e);
            return new OlivettiWSResponse(OlivettiWSErrors.EXCEPTION, e.getMessage(), "");
        }

        // Reached only when the deposit is null or no copies are configured, because every other
        // path returns inside the try block.
        return new OlivettiWSResponse(OlivettiWSErrors.GENERIC_ERROR, "Acconto non trovato", "");
    }

    @Override
    public ReplyPacketData stampaReportAcconti(ArrayList<Acconto> acconti, Cassiere cassiere, Double tot, FilterAcconto fa) {
        // Prints the deposit report grouped by creation date, with each deposit's outstanding
        // balance. With a null or empty list no start command is added and only the finishing
        // command is sent.
        OlivettiWebServiceProtocol wsPrinter;
        ReplyPacketData reply;
        OlivettiCommand command;

        try {
            wsPrinter = getWebProtocol();
            reply = checkDeviceStatus(wsPrinter);
            // The command is created before the status check; when the printer is not ready it is
            // simply discarded by the early return.
            command = new OlivettiCommand(this.numChar);

            if (reply != null) return reply;
            if (acconti != null && !acconti.isEmpty()) {

                command.startNonFiscalPrint();

                command.printNonFiscalLine("REPORT SOSPESI", DHEIGHT_CENTER_PARAMS);
                command.printNewLine();
                // The subtitle states whether the caller filtered on issue or due date, followed
                // by the from and to dates converted to the current pattern.
                command.printNonFiscalLine((fa.isDataCreazione() ? "Filtrato per data emissione " : "Filtrato per data scadenza "), NO_PARAMS_CENTER);
                command.printNonFiscalLine("dal " + DateController.getInstance(mContext).toCurrentPatternData(fa.getDataDal()) + " al " + DateController.getInstance(mContext).toCurrentPatternData(fa.getDataAl()), NO_PARAMS_CENTER);
                command.printBreakLine();

                command.printNonFiscalLine("Data emissione", BOLD_PARAMS);
                command.printNonFiscalLine(String.format(formatRow2(14), "Cliente", "Saldo"), BOLD_PARAMS);
                command.printBreakLine();

                // oldData starts empty, so the first deposit opens a date group whenever its
                // formatted date differs from the formatted empty string.
                String currData, oldData = "";
                for (int i = 0; i < acconti.size(); i++) {
                    currData = acconti.get(i).getDataCreazione();

                    // A new date heading is printed whenever the formatted creation date differs
                    // from the previous row's; groups after the first are preceded by a blank
                    // line. The list is expected in date order, otherwise one date can be headed
                    // more than once.
                    if (!DateController.getInstance(mContext).toCurrentPatternData(currData).equals(DateController.getInstance(mContext).toCurrentPatternData(oldData))) {
                        if (i != 0) command.printNewLine();
                        // An empty creation date prints " DATA ILLIMITATA" as the heading.
                        command.printNonFiscalLine(!currData.isEmpty() ? DateController.getInstance(mContext).toCurrentPatternData(currData).replace("/", "-") : " DATA ILLIMITATA", BOLD_PARAMS);
                        command.printNewLine();
                    }
                    command.printNonFiscalLine(String.format(formatRow2(14), acconti.get(i).getDescrizione(), Utils.decimalFormat(acconti.get(i).getDaSaldare())), NO_PARAMS);

                    oldData = currData;

                }

                command.printBreakLine();
                // The total line prints the caller's tot, not a sum of the balances printed above.
                command.printNonFiscalLine(String.format(formatRow2(14), "TOTAL", Utils.decimalFormat(tot)), NO_PARAMS);
                command.printNewLine();

                command.printNonFiscalLine("Stampato il " + DateController.getInstance(mContext).todayCurrentPattern().replace("/", "-"), NO_PARAMS);
                command.printNewLine();
                command.printNonFiscalLine("Operatore", NO_PARAMS);
                command.printNonFiscalLine(String.format("%8s", cassiere.getId()).replace(' ', '0'), NO_PARAMS);

            }
            //Invio gli ordini alla stampante
            return wsPrinter.stampa(command.finishNonFiscalPrint().getCommandAndReset());

        } catch (Exception e) {
            // Errors here are logged only through DebugLogger, not through manageConnectionError,
            // so they do not reach the main log.
            DebugLogger.getInstance().writeException(e);
            return new OlivettiWSResponse(OlivettiWSErrors.EXCEPTION, e.getMessage(), "");
        }
    }

    /**
     * Reads the current Z closure number from the printer's document info. Any failure, including
     * a null document info, is logged and reported as 0, so a caller cannot tell a real 0 from an
     * error.
     */
    public int getZClosure() {
        try {
            return getWebProtocol().getDocumentInfo().getCurrentZNumber();
        } catch (Exception e) {
            manageConnectionError("GET Z CLOSURE", e);
            return 0;
        }
    }

    @Override
    public File downloadPDFScontrino(String folder, Venban venban, String descriptionFileInStorage, IDownloadProgress dp) {
        // Downloads the digital receipt PDF of a sale from the printer in four steps: export the
        // ticket by document id, get a token for the sale's serial number, list the digital
        // receipts, then download the first listed file into folder. A failed step, an empty
        // token, a non-200 list reply or an exception all return null.
        try {
            OlivettiWebServiceProtocol wsPrinter = getWebProtocol();

            // The document id is the Z number and the receipt number, each padded with zeros to
            // four characters: Z 12 and number 345 give "00120345".
            String docId = String.format("%4s%4s", venban.getzClosure(), venban.getNumero()).replace(' ', '0');

            ReplyPacketData reply = wsPrinter.exportDigitalTicket(docId);

            if (reply.isSuccess()) {
                // The sale's serial number is passed as both arguments of the token request.
                String token = wsPrinter.getTokenScDigitale(venban.getMatricola(), venban.getMatricola());

                if (token != null && !token.isEmpty()) {
                    HttpResponse res = wsPrinter.getListOfScDigitale(token);

                    if (res.getHttpCode() == HttpURLConnection.HTTP_OK) {
                        // Only the first entry of the "data" array is used, whatever the length of
                        // the list.
                        String filename = res.getJsonObject().getJSONArray("data").getJSONObject(0).getString("filename");

                        // The progress callback is told the download starts, with 0 as its
                        // argument; no further progress calls are made here.
                        dp.downloadStart(0);

                        return wsPrinter.downloadScDigitale(token, filename, folder);
                    }
                }
            }
        } catch (Exception e) {
            manageConnectionError("Download SC. DIGITALE", e);
        }
        return null;
    }

    /**
     * Prints the fiscal receipt of a sale and then its follow-up documents: refund documents for
     * returned rows, category summary, POS receipts, change voucher, tallon slips, card summaries
     * and the customer display. synchronized serializes calls on this instance, so the
     * document-number read, the receipt and its follow-ups for one sale finish before another sale
     * on the same object starts.
     */
    @Override
    public synchronized ItemResponseFiscal stampaScontrinoFiscale(ItemStampaFiscale item, boolean isComandaTemp) {
        try {
            // Starts as a SUCCESS response. A not-ready status replaces it but does not stop the
            // method, so printing is still attempted; the printer's reply replaces it again once
            // the receipt is sent. When a manual refund skips the receipt, the initial or status
            // response is what is returned.
            ItemResponseFiscal itemResponseFiscal = new ItemResponseFiscal(false, 0, 0, new OlivettiWSResponse(OlivettiWSErrors.SUCCESS, "", ""));
            OlivettiWebServiceProtocol oliv = getWebProtocol();
            OlivettiWSResponse checkStatusResponse = checkDeviceStatus(oliv);
            if (checkStatusResponse != null)
                itemResponseFiscal.setResponseData(checkStatusResponse);

            // A positive invoice credit replaces the ordinary credit as the not-collected amount
            // paid below.
            double dacredito = item.getCredito();
            if (item.getCreditoFattura() > 0)
                dacredito = item.getCreditoFattura();

            OlivettiCommand fiscaleScontrino = new OlivettiCommand(numChar);
            HashMap<Long, ArrayList<VenbanRow>> mapReso = new HashMap<>();

            // checkAndCreateResoArray receives the returned rows: it fills totalReso with their
            // total and mapReso with the rows grouped by key, and its boolean result decides
            // whether the normal receipt is printed at all.
            AtomicDouble totalReso = new AtomicDouble();
            //Controllo se ci sono elementi essendo in reso

            boolean hasManualRefund = checkAndCreateResoArray(totalReso, item.getVenbanRows().toValueList(), mapReso);
            itemResponseFiscal.setPagatoResoMerce(totalReso.get());
            // The sale is stamped with the printer's serial number and, when document info is
            // available, with the current Z number and the next document number, current number +
            // 1: a current number of 41 stamps 42 on the sale.
            String serialNumber = oliv.getSerialNumber();
            item.getVenban().setMatricola(serialNumber);
            DocumentInfo documentInfo = oliv.getDocumentInfo();
            if (documentInfo != null) {
                item.getVenban().setzClosure(documentInfo.getCurrentZNumber());
                item.getVenban().setNumero(documentInfo.getCurrentDocumentNumber() + 1);//Next fiscal document number
            }

            if (!hasManualRefund) {

                // A digital receipt is opened only when an email is given; if opening fails the
                // method returns that reply at once, before anything is printed.
                if (!item.getEmailPerScDigitale().isEmpty()) {
                    OlivettiWSResponse queryResponse = oliv.openDigitalTicket();
                    if (!queryResponse.isSuccess()) {
                        return new ItemResponseFiscal(false, 0, 0, queryResponse);
                    }
                }

                // The drawer-opening command is queued ahead of the receipt only when a cash
                // payment is present.
                if (item.containsPaymentContanti())
                    fiscaleScontrino.openDrawerCommand();//Cassetto

                //Apro Stampa Fiscale
                fiscaleScontrino.startFiscalPrint(1);

                // SERVIZIO and BENE accumulate row totals by the VAT rate's classification as
                // service or goods, and BUONI the voucher amounts that are not single-use cards;
                // together they decide how the credit payment is split further down.
                double SERVIZIO = 0;
                double BENE = 0;
                double BUONI = 0;
                //Costruisco il Fiscale

                boolean addInfoByCarte = false;
                // Without a generic item every row is printed as its own sale line; with one, the
                // whole sale prints as a single line under the generic description (the else
                // branch).
                if (item.getVoceGenerica() == null) {
                    for (VenbanRow row : item.getVenbanRows().toValueList()) {

                        // Only rows that are not returns are printed; each is stamped with the
                        // printer serial and the current Z number as its refund reference.
                        if (row.isNotReso()) {
                            row.setMatricolaReso(serialNumber);
                            if (documentInfo != null) {
                                row.setzClosureReso(documentInfo.getCurrentZNumber());
                            }

                            // Zero-price rows print only when fiscal zero printing is on or their
                            // type is "ME", and they become a plain non-fiscal text line padded to
                            // 36 characters instead of a sale.
                            if (configuration.isPrintFiscalZero() || row.getPrezzo() != 0 || row.getTipo().equalsIgnoreCase("ME")) {
                                if (row.getPrezzo() == 0)
                                    fiscaleScontrino.printNonFiscalLine(String.format("%-36s", row.getDescrizioneProdottoEcr(36)), NO_PARAMS);   // Non fiscal
                                else {

                                    // Variant rows ("V") never produce a sale; their text prints
                                    // indented by three spaces, and only when variants are
                                    // configured to appear on the fiscal receipt.
                                    if (row.getTipo().equalsIgnoreCase("V")) {
                                        if (configuration.isStampaVariantiFiscale())
                                            fiscaleScontrino.printNonFiscalLine(String.format("%-3s%-33s", "", row.getDescrizioneProdottoEcr(33)), NO_PARAMS);   // Non fiscal
                                    }
                                    else {
                                        if (row.getPrezzo() > 0) {
                                            // Products flagged as excluded from the receipt
                                            // produce no command at all, not even their discount
                                            // line.
                                            if (!dbHandler.getEscludiScontrinoByProductId(row.getIdProdotto())) {
                                                String descrizioneNoDigit = row.getDescrizioneProdottoEcr();
                                                String descrizioneNoDigit2 = "";
                                                AliquotaIva tmp = dbHandler.getAliquotaIvaById(row.getIdIva());
                                                // Rows of type MG, SC, SGF and SPP are kept out of
                                                // SERVIZIO and BENE even when their rate has a
                                                // classification.
                                                int mClassificazione = tmp.getClassificazione();
                                                if (mClassificazione == AliquotaIva.CLASSIFICAZIONE.SERVIZIO.ordinal()) {
                                                    if (!row.getTipo().equalsIgnoreCase("MG") && !row.getTipo().equalsIgnoreCase("SC") && !row.getTipo().equalsIgnoreCase("SGF") && !row.getTipo().equalsIgnoreCase("SPP"))
                                                        SERVIZIO += row.getTotale();
                                                }
                                                if (mClassificazione == AliquotaIva.CLASSIFICAZIONE.BENE.ordinal()) {
                                                    if (!row.getTipo().equalsIgnoreCase("MG") && !row.getTipo().equalsIgnoreCase("SC") && !row.getTipo().equalsIgnoreCase("SGF") && !row.getTipo().equalsIgnoreCase("SPP"))
                                                        BENE += row.getTotale();
                                                }
                                                // Non-MG rows become a sale whose description is
                                                // split into 36-character chunks: the first chunk is
                                                // line one, the second, passed through
                                                // Utils.substring with 20, is line two, and any
                                                // further chunks are dropped. A 50-character text
                                                // gives 36 and 14 characters. MG rows instead become
                                                // an increase command with their total.
                                                if (!row.getTipo().equalsIgnoreCase("MG")) {
                                                    String descrSpl[] = row.getDescrizioneProdottoEcr().split("(?<=\\G.{36})");
                                                    descrizioneNoDigit = descrSpl[0];
                                                    if (descrSpl.length > 1)
                                                        if (!descrSpl[1].isEmpty())
                                                            descrizioneNoDigit2 = Utils.substring(descrSpl[1], 20);

                                                    // Models with isServiceFiscale use 30 characters
                                                    // instead: a text of 21 to 30 characters is kept
                                                    // whole with "." as second line, and a longer one is
                                                    // split at 30 with "." standing in when the second
                                                    // chunk is empty. A 45-character text gives 30 and
                                                    // 15; texts of 20 or fewer keep the 36-based split.
                                                    if (modello.isServiceFiscale()) {
                                                        if (row.getDescrizioneProdottoEcr().length() > 20 && row.getDescrizioneProdottoEcr().length() <= 30) {
                                                            descrizioneNoDigit = row.getDescrizioneProdottoEcr();
                                                            descrizioneNoDigit2 = ".";
                                                        } else if (row.getDescrizioneProdottoEcr().length() > 30) {
                                                            descrSpl = row.getDescrizioneProdottoEcr().split("(?<=\\G.{30})");
                                                            descrizioneNoDigit = descrSpl[0];
                                                            descrizioneNoDigit2 = ".";
                                                            if (descrSpl.length > 1)
                                                                if (!descrSpl[1].isEmpty())
                                                                    descrizioneNoDigit2 = Utils.substring(descrSpl[1], 20);
                                                        }
                                                    }

                                                    // Price and discounted price are rounded to 2
                                                    // decimals half-up before the sale is built; the
                                                    // first amount comes from getPriceOliw.
                                                    fiscaleScontrino.createSaleCommand(
                                                            new Sale(
                                                                    row.getPriceOliw(),
                                                                    tmp.getReparto(),
                                                                    row.getQty(),
                                                                    descrizioneNoDigit,
                                                                    descrizioneNoDigit2,
                                                                    Precision.round(row.getPrezzo(), 2, BigDecimal.ROUND_HALF_UP),
                                                                    Precision.round(row.getPrezzoScontato(), 2, BigDecimal.ROUND_HALF_UP),
                                                                    row.getSconto()
                                                            )
                                                    );
                                                } else
                                                    fiscaleScontrino.createIncreaseCommand(new Discount(row.getDescrizioneProdottoEcr(), row.getTotale(), row.getSconto() == 100 ? 3 : 0));
                                                // A discount command follows any positive-price row
                                                // with a nonzero percentage; 100 % uses mode 3 and
                                                // any other percentage mode 0, the same rule used
                                                // for the increase command above.
                                                if (row.getSconto() != 0) {
                                                    if (row.getPrezzo() > 0)
                                                        fiscaleScontrino.createDiscountCommand(new Discount("SCONTO " + Utils.substring(String.valueOf(row.getSconto()), 5) + " %", row.getDiscountOliw(), row.getSconto() == 100 ? 3 : 0));
                                                }

                                            }
                                        } else {
                                            // Negative rows: single-use PP and GF card rows become
                                            // a discount of their absolute total and set
                                            // addInfoByCarte, while other PP and GF rows are only
                                            // added to BUONI. Any other negative row prints a
                                            // subtotal and then a discount of its rounded absolute
                                            // total; SPP and SGF rows also set addInfoByCarte.
                                            if (row.getPrezzo() < 0) {
                                                if (row.getTipo().equalsIgnoreCase("PP") || row.getTipo().equalsIgnoreCase("GF")) {
                                                    if (row.isCardMonoUso()) {
                                                        addInfoByCarte = true;
                                                        fiscaleScontrino.createDiscountCommand(new Discount(row.getDescrizioneProdottoEcr(), Math.abs(row.getTotale()), 1));
                                                    } else
                                                        BUONI += Math.abs(row.getTotale());
                                                } else {
                                                    if (row.getTipo().equalsIgnoreCase("SPP") || row.getTipo().equalsIgnoreCase("SGF")) {
                                                        addInfoByCarte = true;
                                                    }
                                                    fiscaleScontrino.createSubtotalCommand(2);//Subtotal
                                                    fiscaleScontrino.createDiscountCommand(new Discount(row.getDescrizioneProdottoEcr(), Precision.round(Math.abs(row.getTotale()), 2, BigDecimal.ROUND_HALF_UP), row.getSconto() == 100 ? 3 : 0));
                                                }
                                            }
                                        }
                                    }

                                }
                            }
                        }

                    }
                } else {
                    //Genericamente formatto quest voce
                    for (VenbanRow row : item.getVenbanRows().toValueList()) {
                        // For a generic item only the voucher rows, PP and GF rows that are not
                        // single-use, are summed into BUONI; no row is printed individually.
                        if (!row.isCardMonoUso()) {
                            if (row.getTipo().equalsIgnoreCase("PP") || row.getTipo().equalsIgnoreCase("GF"))
                                BUONI += Math.abs(row.getTotale());
                        }
                    }

                    // The printed amount adds the vouchers back to the sale total, so they can be
                    // settled as a payment: a total of 40.00 with 10.00 of vouchers prints 50.00.
                    double totaleStampa = Precision.round(item.getVenban().getTotale() + BUONI, 2, BigDecimal.ROUND_HALF_UP);
                    // Quantity 1 prints the whole amount as the line price.
                    if (item.getVoceGenerica().getQta() == 1) {
                        fiscaleScontrino.createSaleCommand(
                                new Sale(
                                        totaleStampa,
                                        item.getVoceGenerica().getAliquotaIva().getReparto(),
                                        item.getVoceGenerica().getQta(),
                                        item.getVoceGenerica().getVoceGenerica(),
                                        "",
                                        totaleStampa,
                                        totaleStampa,
                                        0
                                )
                        );
                    } else {
                        // Other quantities get a unit price rounded to 2 decimals, and delta
                        // compares qty × unit with the sale total. With no vouchers, total 10.00
                        // and quantity 3: the unit is 3.33 and 3 × 3.33 = 9.99 differs from 10.00,
                        // so delta is nonzero and the else branch below is taken.
                        double prezzoUnitario = Precision.round(totaleStampa / item.getVoceGenerica().getQta(), 2, BigDecimal.ROUND_HALF_UP);
                        double delta = Utils.substract(item.getVoceGenerica().getQta() * prezzoUnitario, item.getVenban().getTotale());
                        // An exact split prints the full quantity at the unit price.
                        if (delta == 0) {
                            fiscaleScontrino.createSaleCommand(
                                    new Sale(
                                            totaleStampa,
                                            item.getVoceGenerica().getAliquotaIva().getReparto(),
                                            item.getVoceGenerica().getQta(),
                                            item.getVoceGenerica().getVoceGenerica(),
                                            "",
                                            prezzoUnitario,
                                            prezzoUnitario,
                                            0
                                    )
                            );
                        } else {
                            // A mismatch prints one unit fewer, with the unit price shifted by
                            // delta.
                            fiscaleScontrino.createSaleCommand(
                                    new Sale(
                                            totaleStampa,
                                            item.getVoceGenerica().getAliquotaIva().getReparto(),
                                            item.getVoceGenerica().getQta() - 1,
                                            item.getVoceGenerica().getVoceGenerica(),
                                            "",
                                            Utils.substract(prezzoUnitario, delta),
                                            Utils.substract(prezzoUnitario, delta),
                                            0
                                    )
                            );
                        }
                    }


                }

                // sign is 1, 0 or −1 by the sign of BUONI; it is reused below for the credit
                // amount.
                int sign = BUONI > 0 ? 1 : BUONI == 0 ? 0 : -1;
                // Quota di BENE e di BUONI che resta dopo aver scalato i buoni dai beni
                double beneResiduo = BENE;
                double buoniResiduo = BUONI;
                // Vouchers are taken first from goods and any excess from services. BENE 30 and
                // BUONI 40 leave beneResiduo 0 and buoniResiduo 10, and SERVIZIO 25 then drops to
                // 15. BENE 50 and BUONI 20 leave beneResiduo 30 and nothing to take from services.
                if (sign > 0 && BENE > 0) {
                    beneResiduo = BENE - BUONI;
                    if (beneResiduo >= 0)
                        buoniResiduo = 0;
                    else {
                        buoniResiduo = BUONI - BENE;
                        beneResiduo = 0;
                    }
                }

                // SERVIZIO is reduced by the vouchers left over from goods and floored at 0.
                if (buoniResiduo > 0 && SERVIZIO > 0) {
                    SERVIZIO -= buoniResiduo;
                    if (!(SERVIZIO >= 0))

                        SERVIZIO = 0;
                }


                // When refunded goods were paid, the sale's payment type is set to 11.
                if (itemResponseFiscal.getPagatoResoMerce() > 0) {
                    item.getVenban().setTipoPagamento(11);
                }

                // escluso is the total returned by getTotaleEsclusoFiscale for this sale; it is
                // subtracted from the first payment that is larger than it.
                double escluso = dbHandler.getTotaleEsclusoFiscale(item.getVenban());

                // An additional code of exactly 8 characters after trimming is sent as a lottery
                // code; any other non-blank code is sent as a fiscal code. Both are upper-cased
                // with the default locale, and the untrimmed value is what is sent.
                if (!item.getCodiceAggiuntivo().trim().isEmpty()) {
                    if (item.getCodiceAggiuntivo().trim().length() == 8)
                        fiscaleScontrino.createLotteryCommand(item.getCodiceAggiuntivo().toUpperCase(Locale.getDefault()));
                    else
                        fiscaleScontrino.createFiscalCodeCommand(item.getCodiceAggiuntivo().toUpperCase(Locale.getDefault()));
                }

                // payExludedScontrino lets escluso be subtracted only once, from the first payment
                // larger than it, in the order vouchers, cards, credit, cheques, custom payments,
                // cash. With escluso 5.00 and cash 20.00 as the only payment, 15.00 is sent.
                boolean payExludedScontrino = false;

                // Vouchers go out as payment code 55 when BUONI is positive. Every payment branch
                // clears addInfoByCarte, which later decides whether a zero cash payment is still
                // needed.
                if (sign > 0) {
                    if (BUONI > escluso && escluso != 0 && !payExludedScontrino) {
                        fiscaleScontrino.createPaymentCommand(new Payment(Precision.round(Utils.substract(BUONI, escluso), 2, BigDecimal.ROUND_HALF_UP), 55));
                        payExludedScontrino = true;
                    } else
                        fiscaleScontrino.createPaymentCommand(new Payment(Precision.round(BUONI, 2, BigDecimal.ROUND_HALF_UP), 55));
                    addInfoByCarte = false;
                }


                // Cards use payment code 4; the amount is sent unrounded when escluso is not
                // subtracted.
                if (item.getCarte() != 0) {
                    if (item.getCarte() > escluso && escluso != 0 && !payExludedScontrino) {
                        fiscaleScontrino.createPaymentCommand(new Payment(Precision.round(Utils.substract(item.getCarte(), escluso), 2, BigDecimal.ROUND_HALF_UP), 4));
                        payExludedScontrino = true;
                    } else

                        fiscaleScontrino.createPaymentCommand(new Payment(item.getCarte(), 4));
                    addInfoByCarte = false;
                }

                // The credit is paid with code 5, or 53 when the sale is followed by an invoice.
                // Otherwise it is split in up to two parts: first up to the goods left after
                // vouchers, then up to SERVIZIO.
                sign = dacredito > 0 ? 1 : dacredito == 0 ? 0 : -1;
                if (sign != 0) {
                    // Under XML 7.0 with escluso to subtract, the same split is made but escluso
                    // is subtracted from every part sent; outside XML 7.0 the whole credit minus
                    // escluso goes out as one code-5 payment.
                    if (dacredito > escluso && escluso != 0 && !payExludedScontrino) {
                        if (configuration.isXml70()) {
                            if (item.getVenban().isSegueFattura())
                                fiscaleScontrino.createPaymentCommand(new Payment(Precision.round(Utils.substract(dacredito, escluso), 2, BigDecimal.ROUND_HALF_UP), 53));
                            else {
                                if (beneResiduo > 0) {
                                    if (beneResiduo > dacredito) {
                                        fiscaleScontrino.createPaymentCommand(new Payment(Precision.round(Utils.substract(dacredito, escluso), 2, BigDecimal.ROUND_HALF_UP), 5));
                                        dacredito = 0;
                                    } else {
                                        fiscaleScontrino.createPaymentCommand(new Payment(Precision.round(Utils.substract(beneResiduo, escluso), 2, BigDecimal.ROUND_HALF_UP), 5));
                                        dacredito -= beneResiduo;
                                    }
                                }
                                if (SERVIZIO > 0 && dacredito > 0) {
                                    if (SERVIZIO > dacredito) {
                                        fiscaleScontrino.createPaymentCommand(new Payment(Precision.round(Utils.substract(dacredito, escluso), 2, BigDecimal.ROUND_HALF_UP), 5));
                                        item.setCredito(0);
                                    } else {
                                        fiscaleScontrino.createPaymentCommand(new Payment(Precision.round(Utils.substract(SERVIZIO, escluso), 2, BigDecimal.ROUND_HALF_UP), 5));
                                        item.setCredito(Utils.substract(item.getCredito(), SERVIZIO));
                                    }
                                }
                            }
                        } else
                            fiscaleScontrino.createPaymentCommand(new Payment(Precision.round(Utils.substract(dacredito, escluso), 2, BigDecimal.ROUND_HALF_UP), 5));
                        payExludedScontrino = true;
                    } else {
                        if (item.getVenban().isSegueFattura())
                            fiscaleScontrino.createPaymentCommand(new Payment(Precision.round(Utils.substract(dacredito, escluso), 2, BigDecimal.ROUND_HALF_UP), 53));
                        else {
                            // Split without escluso: a credit of 40, beneResiduo 30 and SERVIZIO
                            // 15 send 30, lower the item's credit by 30 and leave 10; SERVIZIO 15
                            // is more than 10, so 10 is sent and the credit set to 0.
                            if (beneResiduo > 0) {
                                if (beneResiduo > dacredito) {
                                    fiscaleScontrino.createPaymentCommand(new Payment(Precision.round(dacredito, 2, BigDecimal.ROUND_HALF_UP), 5));
                                    item.setCredito(0);
                                    dacredito = 0;
                                } else {
                                    fiscaleScontrino.createPaymentCommand(new Payment(Precision.round(beneResiduo, 2, BigDecimal.ROUND_HALF_UP), 5));
                                    item.setCredito(Utils.substract(item.getCredito(), beneResiduo));
                                    dacredito -= beneResiduo;
                                }
                            }
                            // This gate uses the remaining amount of the credit after the goods
                            // share.
                            if (SERVIZIO > 0 && dacredito > 0) {
                                if (SERVIZIO > dacredito) {
                                    fiscaleScontrino.createPaymentCommand(new Payment(Precision.round(dacredito, 2, BigDecimal.ROUND_HALF_UP), 5));
                                    item.setCredito(0);
                                } else {
                                    fiscaleScontrino.createPaymentCommand(new Payment(Precision.round(SERVIZIO, 2, BigDecimal.ROUND_HALF_UP), 5));
                                    item.setCredito(Utils.substract(item.getCredito(), SERVIZIO));
                                }
                            }

                        }


                    }
                    addInfoByCarte = false;
                }

                // Cheques use payment code 2, with the same escluso rule as cards.
                if (item.getAssegni() != 0) {
                    if (item.getAssegni() > escluso && escluso != 0 && !payExludedScontrino) {
                        fiscaleScontrino.createPaymentCommand(new Payment(Precision.round(Utils.substract(item.getAssegni(), escluso), 2, BigDecimal.ROUND_HALF_UP), 2));
                        payExludedScontrino = true;
                    } else
                        fiscaleScontrino.createPaymentCommand(new Payment(item.getAssegni(), 2));
                    addInfoByCarte = false;
                }

                // Custom payments send their own ECR code, except the ticket type, which always
                // uses 6.
                for (VenbanPayments payment : item.getVenban().getCustomPayments()) {
                    if (payment.getTotale() > escluso && escluso != 0 && !payExludedScontrino) {
                        if (payment.getTipo() != FormaPagamento.TipoPagamentoTicket)
                            fiscaleScontrino.createPaymentCommand(new Payment(Precision.round(Utils.substract(payment.getTotale(), escluso), 2, BigDecimal.ROUND_HALF_UP), payment.getCodiceEcr()));
                        else
                            fiscaleScontrino.createPaymentCommand(new Payment(Precision.round(Utils.substract(payment.getTotale(), escluso), 2, BigDecimal.ROUND_HALF_UP), 6));
                        payExludedScontrino = true;
                    } else if (payment.getTipo() != FormaPagamento.TipoPagamentoTicket)
                        fiscaleScontrino.createPaymentCommand(new Payment(Precision.round(payment.getTotale(), 2, BigDecimal.ROUND_HALF_UP), payment.getCodiceEcr()));
                    else
                        fiscaleScontrino.createPaymentCommand(new Payment(Precision.round(payment.getTotale(), 2, BigDecimal.ROUND_HALF_UP), 6));
                    addInfoByCarte = false;
                }

                // Refunded goods already paid are sent as a cash payment, code 1, of that amount.
                if (itemResponseFiscal.getPagatoResoMerce() > 0)
                    fiscaleScontrino.createPaymentCommand(new Payment(Precision.round(itemResponseFiscal.getPagatoResoMerce(), 2, BigDecimal.ROUND_HALF_UP), 1));

                // With DL rounding on and payment type 1, the change value is added to the cash
                // amount before it is sent.
                if (item.getContanti() != 0) {
                    if (item.getVenban().getTipoPagamento() == 1 && configuration.isArrotondamentoDL())
                        item.setContanti(item.getContanti() + item.getRestoValue());

                    if (item.getContanti() > escluso && escluso != 0 && !payExludedScontrino) {
                        fiscaleScontrino.createPaymentCommand(new Payment(Precision.round(Utils.substract(item.getContanti(), escluso), 2, BigDecimal.ROUND_HALF_UP), 1));
                        payExludedScontrino = true;
                    } else
                        fiscaleScontrino.createPaymentCommand(new Payment(Precision.round(item.getContanti(), 2, BigDecimal.ROUND_HALF_UP), 1));
                } else {

                    // With no cash, a zero cash payment is still sent to close the receipt: when
                    // gift or prepaid cards covered the sale (total 0) outside XML 7.0, or when
                    // the total is 0, or when the sale total is 0 and a card row left
                    // addInfoByCarte set; the last two cases skip it when refunded goods were
                    // paid.
                    if (item.getGiftPayment() != null && !item.getGiftPayment().isEmpty() && item.getThisTotale() == 0 && !configuration.isXml70()) {
                        fiscaleScontrino.createPaymentCommand(new Payment(Precision.round(0, 2, BigDecimal.ROUND_HALF_UP), 1));
                    } else if (item.getPrepagataPayment() != null && !item.getPrepagataPayment().isEmpty() && item.getThisTotale() == 0 && !configuration.isXml70()) {
                        fiscaleScontrino.createPaymentCommand(new Payment(Precision.round(0, 2, BigDecimal.ROUND_HALF_UP), 1));
                    } else if (item.getThisTotale() == 0 || (item.getVenban().getTotale() == 0 && addInfoByCarte)) {
                        if (itemResponseFiscal.getPagatoResoMerce() == 0)
                            fiscaleScontrino.createPaymentCommand(new Payment(Precision.round(0, 2, BigDecimal.ROUND_HALF_UP), 1));
                    }
                }

                // The non-fiscal trailer is spliced into the fiscal document before it is closed;
                // BUONI is passed as the amount added to the per-person total.
                fiscaleScontrino.addCommands(printNonFiscalInScontrino(item, BUONI));

                //Chiudo Stampa Fiscale
                OlivettiWSResponse body = oliv.stampa(fiscaleScontrino.finishFiscalPrint().getCommandAndReset());

                // A paper-end reply is treated like success: the first row counts as printed, the
                // digital-receipt status is queried and the operation number is recorded.
                itemResponseFiscal.setFirstRowPrinted(body.isPaperEnd() || body.isSuccess());

                if (body.isSuccess() || body.isPaperEnd()) {

                    // The digital-receipt status is requested after printing; its result is not
                    // used.
                    if (!item.getEmailPerScDigitale().isEmpty()) {
                        oliv.statusDigitalTicket();
                    }

                    // The operation number is the next document number stored on the sale before
                    // printing.
                    body.setNumeroOperazione(item.getVenban().getNumero());
                    itemResponseFiscal.setNumOperazione(item.getVenban().getNumero());
                }
                itemResponseFiscal.setResponseData(body);
            }


            // Returned rows print as separate refund documents after the sale, one per mapReso
            // group, unless this is a temporary order; this runs whether or not the sale receipt
            // was printed.
            if ((itemResponseFiscal.getPagatoResoMerce() > 0 && !mapReso.isEmpty()) && !isComandaTemp) {

                for (Map.Entry<Long, ArrayList<VenbanRow>> entry : mapReso.entrySet()) {
                    int i = 1;
                    long scontrino = 0;
                    double totaleGruppo = 0;
                    for (VenbanRow row : entry.getValue()) {
                        // The header branch runs on each group's first row because scontrino
                        // starts at 0; for key 0 the test is true on every row.
                        if (scontrino != entry.getKey() || entry.getKey() == 0) {
                            // Rows whose refund serial is the DOCUMENTO_COMMERCIALE marker or 11
                            // characters long, and every row outside XML 7.0, reference the
                            // original receipt as type 1 with its serial. The reference is Z and
                            // number, each zero-padded to four digits: Z 3 and number 27 give
                            // "00030027".
                            if (row.getMatricolaReso().equalsIgnoreCase(ManualRefund.TIPO_RESO.DOCUMENTO_COMMERCIALE.toString()) || row.getMatricolaReso().trim().length() == 11 || !configuration.isXml70())
                                fiscaleScontrino.createRefundFiscalDocumentCommand(new RefundFiscalDocument(
                                        1,
                                        StringUtils.leftPad(String.valueOf(row.getzClosureReso()), 4, "0") + StringUtils.leftPad(String.valueOf(row.getNumeroReso()), 4, "0"),
                                        DateController.SF20Date(row.getDateReso()),
                                        row.getMatricolaReso())
                                );
                            else {
                                // Manual refunds reference type 5 for POS, 6 for VUOTI and 7 for
                                // ND, with an empty serial.
                                if (row.getMatricolaReso().equalsIgnoreCase(ManualRefund.TIPO_RESO.POS.toString()))
                                    fiscaleScontrino.createRefundFiscalDocumentCommand(new RefundFiscalDocument(
                                            5,
                                            StringUtils.leftPad(String.valueOf(row.getzClosureReso()), 4, "0") + StringUtils.leftPad(String.valueOf(row.getNumeroReso()), 4, "0"),
                                            DateController.SF20Date(row.getDateReso()),
                                            "")
                                    );
                                if (row.getMatricolaReso().equalsIgnoreCase(ManualRefund.TIPO_RESO.VUOTI.toString()))
                                    fiscaleScontrino.createRefundFiscalDocumentCommand(new RefundFiscalDocument(
                                            6,
                                            StringUtils.leftPad(String.valueOf(row.getzClosureReso()), 4, "0") + StringUtils.leftPad(String.valueOf(row.getNumeroReso()), 4, "0"),
                                            DateController.SF20Date(row.getDateReso()),
                                            "")
                                    );
                                if (row.getMatricolaReso().equalsIgnoreCase(ManualRefund.TIPO_RESO.ND.toString()) || fiscaleScontrino.toString().isEmpty())
                                    fiscaleScontrino.createRefundFiscalDocumentCommand(new RefundFiscalDocument(
                                            7,
                                            StringUtils.leftPad(String.valueOf(row.getzClosureReso()), 4, "0") + StringUtils.leftPad(String.valueOf(row.getNumeroReso()), 4, "0"),
                                            DateController.SF20Date(row.getDateReso()),
                                            "")
                                    );
                            }
                            // The refund document is opened after its reference.
                            fiscaleScontrino.startFiscalPrint(2);//o spendo o reso -> fiscale costruito con solo il reso
                        }

                        // Each refunded row prints with quantity 1 and its absolute total as the
                        // price, under the department of its VAT rate.
                        AliquotaIva tmp = dbHandler.getAliquotaIvaById(row.getIdIva());
                        fiscaleScontrino.createRefundFiscalItemCommand(new Sale(Math.abs(row.getTotale()), tmp.getReparto(), 1, row.getDescrizioneProdottoEcr(), "", 0, 0, 0));
                        // Rows of type RE and warehouse rows add their absolute total, all others
                        // subtract it; the sum becomes the group's cash payment. Two RE rows of
                        // 5.00 and 3.00 pay 8.00.
                        totaleGruppo += (row.getTipo().equalsIgnoreCase("RE") || row.isRowMag() ? 1 : -1) * Math.abs(row.getTotale());

                        scontrino = entry.getKey();

                        // Scontrino was just set to the key, so this closes the document only on
                        // the last row of the group. The payment is the group's share of the
                        // refund total.
                        if (scontrino != entry.getKey() || (scontrino == entry.getKey() && i == entry.getValue().size())) {
                            //Totali
                            //Chiudo Stampa Fiscale
                            fiscaleScontrino.createPaymentCommand(new Payment(Precision.round(totaleGruppo, 2, BigDecimal.ROUND_HALF_UP), 1));
                            oliv.stampa(fiscaleScontrino.finishFiscalPrint().getCommandAndReset());

                        }
                        // Every row handled here is marked as refunded in the database, including
                        // rows in groups not yet sent.
                        dbHandler.setRefundVenbanRows(row);
                        i++;
                    }
                }

            }
            // Delivery orders are marked as being delivered once the receipt has been handled.
            if (item.getOrdineWydelivery() != null)
                WycashController.UpdateInConsegnaOrdineWydelivery(mContext, item.getCassiere(), item.getOrdineWydelivery().getId());

            // The category summary is a separate non-fiscal document, never printed for temporary
            // orders.
            if (configuration.getStampaResocontoCategorie() && !isComandaTemp) {
                fiscaleScontrino.startNonFiscalPrint().printNewLine();

                ArrayList<RF_ItemCategorie> stats_categorie = dbHandler.getRescontoVenbanCategoria(item.getVenban().getId());
                // Line-text models use 19 characters for the category name and EGO 12, matching
                // padStats.
                int numCharStats = (lineTextPrinterProcol(modello)) ? 19 : 12;
                String padStats = (lineTextPrinterProcol(modello)) ? "%-19s%10s%7s" : "%-12s%10s%7s";

                fiscaleScontrino.printNonFiscalLine("STAMPA RESOCONTO CATEGORIE", myDoubleHeightCenter);
                fiscaleScontrino.printNewLine();
                fiscaleScontrino.printNonFiscalLine(String.format(padStats, "Categoria", "TOTAL", "%"), NO_PARAMS);
                fiscaleScontrino.printNewLine();
                // Percentages are taken on the sale total plus gift and prepaid payments; a zero
                // total prints 1 for every category. A total of 50.00 with a category of 20.00
                // prints 40.
                double totale = item.getVenban().getTotale() + item.getTotaleGiftPayment() + item.getTotalePrepagatePayment();
                double totaleCat = 0;
                for (RF_ItemCategorie stat : stats_categorie) {
                    totaleCat += stat.getTotale();
                    double percentuale = (totale == 0) ? 1 : (stat.getTotale() * 100) / totale;
                    fiscaleScontrino.printNonFiscalLine(String.format(padStats, stat.getDescrizione(numCharStats), Utils.decimalFormat(stat.getTotale()), Utils.decimalFormat(percentuale)), NO_PARAMS);
                }
                fiscaleScontrino.printNewLine();
                // TOTALE sums the category totals, rounded to 2 decimals, which can differ from
                // the sale total used for the percentages.
                fiscaleScontrino.printNonFiscalLine(strFormatRow2(14, "TOTALE", Utils.decimalFormat(Precision.round(totaleCat, 2, BigDecimal.ROUND_HALF_UP))), NO_PARAMS);
                fiscaleScontrino.printNewLine();

                oliv.stampa(fiscaleScontrino.finishNonFiscalPrint().getCommandAndReset());

            }

            // POS receipts print without the transaction flag, and their reply is ignored.
            if (item.getElectronicPaymentsPaid() != null && !item.getElectronicPaymentsPaid().isEmpty()) {
                stampaRicevutaPos(item.getElectronicPaymentsPaid(), false);
            }
            // A change voucher is printed with this receipt's operation number as reference.
            if (item.getImportoTicketResto() > 0) {
                stampaRestoTicket(item.getImportoTicketResto(), itemResponseFiscal.getNumOperazione());
            }

            // Tallon slips print only for counter sales: table id 0, not takeaway or delivery,
            // tallon management on, a stored movement with a tallon, and no delivery order.
            if (!isComandaTemp && item.getTavolo().getId() == 0 && !item.getTavolo().isTipoAspDom() && configuration.isGestioneTallon() && dbHandler.checkExistsMovimentoWithTallon(item.getTavolo()) && item.getOrdineWydelivery() == null) {

                stampaTallonScontrino(item.getTavolo(), configuration);
            }

            // Gift card payments are recorded against the sale; cards whose profile asks for a
            // summary get their balance refreshed from their operations and a summary slip, and
            // the list is then cleared.
            if (item.getGiftPayment() != null && !item.getGiftPayment().isEmpty()) {
                //Segno l'operazione in storico pagamento gift card
                dbHandler.insertVenbanOperazionePayedCard(item.getGiftPayment(), item.getVenban().getId());

                //Stampo i tallon cartecredito
                for (PayedCardBasic payedCardBasic : item.getGiftPayment()) {
                    if (payedCardBasic.getProfilo().isRiepilogoScontrino()) {
                        payedCardBasic.updateSaldo(dbHandler.getGiftOperazioni(payedCardBasic.getId()));
                        stampaTallonsPayedCard(payedCardBasic, ItemStoricoPayedCard.TypeOperazione.PAGAMENTO, item.getCassiere());
                    }
                }

                item.getGiftPayment().clear();
            }

            // Prepaid card payments follow the same steps as gift cards, including the operation
            // lookup through getGiftOperazioni.
            if (item.getPrepagataPayment() != null && !item.getPrepagataPayment().isEmpty()) {
                dbHandler.insertVenbanOperazionePayedCard(item.getPrepagataPayment(), item.getVenban().getId());

                for (PayedCardBasic payedCardBasic : item.getPrepagataPayment()) {
                    if (payedCardBasic.getProfilo().isRiepilogoScontrino()) {
                        payedCardBasic.updateSaldo(dbHandler.getGiftOperazioni(payedCardBasic.getId()));
                        stampaTallonsPayedCard(payedCardBasic, ItemStoricoPayedCard.TypeOperazione.PAGAMENTO, item.getCassiere());
                    }
                }

                item.getPrepagataPayment().clear();
            }


            // The display shows total and change when display management is on: line-text models
            // show both lines, while EGO shows line two, or line one when line two is empty.
            if (configuration.getGestioneDisplay() > 0) {
                TextMonitorFiscale textMonitorFiscale = writeTotaleAndResto(modello, item.getVenban().getTotale(), item.getRestoToShow());
                if (lineTextPrinterProcol(modello)) {
                    OlivettiCommand command = new OlivettiCommand(numChar);
                    oliv.stampa(command.displayText(textMonitorFiscale.getLineOne(), textMonitorFiscale.getLineTwo()).getCommandAndReset());
                } else
                    oliv.stampa(new OlivettiCommand(numChar).displayText(textMonitorFiscale.getLineTwo().isEmpty() ? textMonitorFiscale.getLineOne() : textMonitorFiscale.getLineTwo(), "").getCommandAndReset());
            }

            return itemResponseFiscal;

        } catch (Exception e) {
            manageConnectionError("SCONTRINO FISCALE", e);
            // Any exception yields a response marked not printed, with operation number 0 and the
            // exception message.
            return new ItemResponseFiscal(false, 0, 0, new OlivettiWSResponse(OlivettiWSErrors.EXCEPTION, e.getMessage(), ""));
        }
    }

    /**
     * Sends a QR code to the printer's display, with no status check and no exception handling.
     */
    public void showQrcode(String text) {
        OlivettiWebServiceProtocol protocol = getWebProtocol();
        OlivettiCommand printer = new OlivettiCommand(numChar);
        printer.printDisplayQrcode(text);
        protocol.stampa(printer.getCommandAndReset());
    }

    /**
     * Prints the refund documents of a stored sale again, optionally using a manual refund's
     * reference. Rows are grouped by checkAndCreateResoArray as in stampaScontrinoFiscale, and
     * each group is sent as it completes.
     */
    public OlivettiWSResponse ristampaResoFiscale(long venbanId, ManualRefund reso, ItemDigitalVenban itemDigitalVenban) {
        try {
            Venban v = dbHandler.getVenbanByIdVenban(venbanId);
            TreeNode<VenbanRow> rows = dbHandler.getVenbanRowsByVenbanId(venbanId, false);
            OlivettiWebServiceProtocol protocol = getWebProtocol();
            OlivettiWSResponse status = checkDeviceStatus(protocol);
            if (status != null)
                return status;

            // Document info is read before printing; its number + 1 becomes the operation number
            // of a successful reply.
            DocumentInfo info = protocol.getDocumentInfo();

            AtomicDouble totale = new AtomicDouble();
            HashMap<Long, ArrayList<VenbanRow>> map = new HashMap<>();
            checkAndCreateResoArray(totale, rows.toValueList(), map);

            OlivettiCommand printer = new OlivettiCommand(numChar);
            for (Map.Entry<Long, ArrayList<VenbanRow>> rowsEntry : map.entrySet()) {
                long newId = 0;
                int counter = 1;
                double totaleGruppo = 0;
                for (VenbanRow row : rowsEntry.getValue()) {
                    if (newId != rowsEntry.getKey() || rowsEntry.getKey() == 0) {
                        // Without a manual refund, rows referencing a commercial document (the
                        // same test as at sale time) use type 7 with no serial when the sale's
                        // fiscal receipt was printed, and type 1 with the serial otherwise.
                        if (reso == null && (row.getMatricolaReso().equalsIgnoreCase(ManualRefund.TIPO_RESO.DOCUMENTO_COMMERCIALE.toString()) || row.getMatricolaReso().trim().length() == 11 || !configuration.isXml70())) {
                            if (v.getFiscaleStampato()) {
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
                            // A manual refund overwrites the row's reference with its type name,
                            // date and number before the type is chosen, so the manual data is
                            // what prints.
                            if (reso != null) {
                                row.setMatricolaReso(ManualRefund.TIPO_RESO.values()[reso.getTipo()].toString());
                                row.setDateReso(reso.getDataDocumento());
                                row.setNumeroReso(reso.getNumeroDocumento());
                            }

                            // ND, POS and VUOTI map to types 7, 5 and 6; a reference matching none
                            // of them adds no reference command before the document is opened.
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
                        printer.startFiscalPrint(2);
                    }

                    AliquotaIva aliquota = dbHandler.getAliquotaIvaById(row.getIdIva());

                    // Quantity is the absolute row quantity here, while the refunds printed at
                    // sale time always send 1.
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

                    // Same signed sum as at sale time: RE and warehouse rows add, others subtract,
                    // and the total is paid as cash, code 1, rounded to 2 decimals.
                    totaleGruppo += (row.getTipo().equalsIgnoreCase("RE") || row.isRowMag() ? 1 : -1) * Math.abs(row.getTotale());
                    newId = rowsEntry.getKey();

                    if (newId != rowsEntry.getKey() || (newId == rowsEntry.getKey() && counter == rowsEntry.getValue().size())) {
                        // The payment is the group's share of the refund total, rounded to 2
                        // decimals, with payment type 1.
                        printer.createPaymentCommand(new Payment(Precision.round(totaleGruppo, 2, BigDecimal.ROUND_HALF_UP), 1));

                        protocol.stampa(printer.finishFiscalPrint().getCommandAndReset());
                    }

                    counter++;
                }
            }

            // After all groups have been sent, one more finishFiscalPrint is sent on its own, and
            // its reply is the one returned.
            OlivettiWSResponse reply = protocol.stampa(printer.finishFiscalPrint().getCommandAndReset());

            if (reply.isSuccess())
                reply.setNumeroOperazione(info.getCurrentDocumentNumber() + 1);

            return reply;
        } catch (Exception ex) {
            manageConnectionError("RISTAMPA RESO FISCALE", ex);
            return new OlivettiWSResponse(OlivettiWSErrors.EXCEPTION, "", "");
        }
    }

    /**
     * Prints the tallon slips of a table. In separate mode every row becomes its own non-fiscal
     * document under a heading; otherwise consecutive rows with the same tallon id share one
     * heading and one document.
     */
    @Override
    public void stampaTallonScontrino(Tavolo t, Configuration cf) throws Exception {
        OlivettiWebServiceProtocol protocol = getWebProtocol();
        ArrayList<ItemStampaTallon> righeTavolo = dbHandler.getItemStampaTallon(t);
        // expandRowTallon prepares the rows for separate printing before anything is built.
        if (cf.getStampaTallonSeparati()) righeTavolo = WycashController.expandRowTallon(righeTavolo);

        // This builder uses the no-argument constructor, unlike the rest of the class, which
        // passes numChar.
        OlivettiCommand printer = new OlivettiCommand();
        // A null or empty list returns before anything is sent.
        if (righeTavolo == null || righeTavolo.isEmpty())
            return;

        printer.startNonFiscalPrint();

        // −2 marks no group yet, distinct from −1, the id that never starts a heading outside
        // separate mode.
        int oldid_tallone = -2;
        for (ItemStampaTallon riga : righeTavolo) {
            // A heading prints when the id is not −1 and differs from the previous one, or on
            // every row in separate mode. A new group after the first closes the previous document
            // with two blank lines and opens another.
            if ((riga.getIdTallon() != -1 && oldid_tallone != riga.getIdTallon()) || cf.getStampaTallonSeparati()) {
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
                // Whole quantities print as integers and others rounded to 3 decimals, followed by
                // " x": 2.0 gives "2 x" and 1.25 gives "1.25 x". Utils.substring then limits the
                // prefix with 9.
                p1 = (riga.getQty() % 1.0 == 0.0) ? ((int) Precision.round(riga.getQty(), 0, BigDecimal.ROUND_HALF_UP)) + "" : Precision.round(riga.getQty(), 3, BigDecimal.ROUND_HALF_UP) + "";
                p1 += " x";
            }
            String s = Utils.substring(p1, 9);
            // Product rows start with the quantity, refund rows with "RESO ", other rows with four
            // spaces, then a space and the cleaned description.
            String p0 = (is_p) ? "" : ((is_re ? "RESO " : "    "));
            printer.printNonFiscalLine(p0 + s + " " + Utils.fixStringSf20(riga.getDescrizione()), NO_PARAMS);
            // In separate mode each row closes its document and opens the next, which leaves an
            // empty opening at the very end.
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
        // The opening marker is 26 characters long, the amount cut from the end of the command.
        if (command.endsWith("<CMD><NOFISCALOPEN/></CMD>")) {
            command = Utils.substring(command, command.length() - 26);
        }

        if (command.startsWith("<CMD><NOFISCALCLOSE/></CMD>")) {
            command = command.substring(28);
        }

        protocol.stampa(command);
    }

    /**
     * Voids a stored receipt with one type-1 command referencing Z and number padded to four
     * digits, the sale date, the serial and a text with the number and the first 10 characters of
     * the date. No status check is made first.
     */
    @Override
    public OlivettiWSResponse eliminaScontrino(Venban venban) {
        try {
            OlivettiWebServiceProtocol protocol = getWebProtocol();
            OlivettiCommand printer = new OlivettiCommand(numChar);

            return protocol.stampa(printer.createVoidFiscalDocumentCommand(new VoidFiscalDocument(
                    1,
                    StringUtils.leftPad(String.valueOf(venban.getzClosure()), 4, "0") + StringUtils.leftPad(String.valueOf(venban.getNumero()), 4, "0"),
                    DateController.SF20Date(venban.getData()),
                    venban.getMatricola(),
                    "Doc. num. " + venban.getNumero() + " del " + venban.getData().substring(0, 10))
            ).getCommandAndReset());
        } catch (Exception ex) {
            manageConnectionError("ELIMINA SCONTRINO", ex);
            return new OlivettiWSResponse(OlivettiWSErrors.EXCEPTION, ex.getMessage(), "");
        }
    }

    /**
     * Waits until the printer stops reporting paper end, polling every 500 ms with no limit, then
     * waits 2 more seconds and sends the recovery command.
     */
    public OlivettiWSResponse resetFineCarta() {
        try {
            OlivettiWebServiceProtocol protocol = getWebProtocol();
            DeviceInfo status;
            boolean finecarta = true;

            // A lost connection during polling ends with CONNECTION_ERROR; otherwise the loop
            // leaves only once fineCarta is false.
            while (finecarta) {
                if ((status = protocol.getPrinterStatus()) == null) {
                    return new OlivettiWSResponse(OlivettiWSErrors.CONNECTION_ERROR, "Si è verificato un errore. Verificare la connessione con la stampante fiscale e riprovare.", "");
                }
                MainLogger.getInstance(mContext).writeLog("OlivettiWS >> Paper End >> " + status.fineCarta);
                finecarta = status.fineCarta;
                Thread.sleep(500);
            }

            Thread.sleep(2000);
            MainLogger.getInstance(mContext).writeLog("OlivettiWS >> Paper End >> Sent recovery command!");
            return protocol.stampa(OlivettiWebServiceProtocol.printRecoveryPaperEndCommand());
        } catch (Exception ex) {
            return new OlivettiWSResponse(OlivettiWSErrors.EXCEPTION, "Si è verificato un errore " + ex.getMessage(), "");
        }
    }

    /**
     * Reprints a stored sale as a non-fiscal receipt: header, rows, payments, total, number and
     * date, then customer, operator, footer, table, notes and barcode when applicable.
     */
    @Override
    public OlivettiWSResponse ristampaScontrinoNonFiscale(long idVenban) {
        try {
            OlivettiWebServiceProtocol protocol = getWebProtocol();
            OlivettiCommand command = new OlivettiCommand(numChar);
            Venban venban = dbHandler.getVenbanByIdVenban(idVenban);
            TreeNode<VenbanRow> rowsVenban = dbHandler.getVenbanRowsByVenbanId(idVenban, false);
            OlivettiWSResponse response = checkDeviceStatus(protocol);
            if (response != null) {
                return response;
            }
            command.startNonFiscalPrint();
            String intestazione = this.stampaIntestazione();
            if (intestazione != null) {
                command.addCommands(intestazione);
            }
            // The speaking-receipt text prints in upper case when it is not blank.
            if (!venban.getScontrinoParlante().trim().isEmpty()) {
                command.printNonFiscalLine(venban.getScontrinoParlante().toUpperCase(Locale.getDefault()), NO_PARAMS);
            }
            // clearFixSize is the full row width, used for weighed products; rowSize is the
            // description column, 28 on line-text models and 20 on EGO.
            int clearFixSize = modello.getRowSize();
            int rowSize;
            if (lineTextPrinterProcol(modello)) {
                rowSize = 28;
            } else {
                rowSize = 20;
            }
            for (VenbanRow row : rowsVenban.toValueList()) {
                if (row.getTipo().equalsIgnoreCase("SC")) {
                    command.printNonFiscalLine(strFormatRow2(14, "SCONTO", Utils.decimalFormat(row.getTotale())), NO_PARAMS);
                } else {
                    if (configuration.isPrintFiscalZero() || row.getPrezzo() != 0.00 || row.getTipo().equalsIgnoreCase("ME")) {
                        // Weighed products print description, net weight in kg and a weight ×
                        // discounted-price line; a product not found in the database falls back to
                        // the normal layout.
                        Prodotto p = dbHandler.getProduct(new GetById(row.getIdProdotto()));
                        if (p != null) {
                            if (p.getaPeso()) {
                                command.printNonFiscalLine(row.getDescrizioneProdottoEcr(clearFixSize), NO_PARAMS);
                                command.printNonFiscalLine("Netto " + Utils.threeDecimalFormat(row.getQty()) + "kg", NO_PARAMS);
                                command.printNonFiscalLine(strFormatRow2(12, Utils.threeDecimalFormat(row.getQty()) + " kg x " + Utils.decimalFormat(Math.abs(row.getPrezzoScontato())), Utils.decimalFormat(row.getTotale())), NO_PARAMS);
                            } else {
                                if (row.getQty() != 1) {
                                    command.printNonFiscalLine(row.getQtyToPrint() + " x " + Utils.decimalFormat(Math.abs(row.getPrezzo())), NO_PARAMS);
                                }
                                command.printNonFiscalLine(strFormatRow2(rowSize, row.getDescrizioneProdottoEcr(rowSize), Utils.decimalFormat(row.getTotale())), NO_PARAMS);
                            }
                        } else {
                            if (row.getQty() != 1) {
                                command.printNonFiscalLine(row.getQtyToPrint() + " x " + Utils.decimalFormat(Math.abs(row.getPrezzo())), NO_PARAMS);
                            }
                            command.printNonFiscalLine(strFormatRow2(rowSize, row.getDescrizioneProdottoEcr(rowSize), Utils.decimalFormat(row.getTotale())), NO_PARAMS);
                        }
                        if (row.getPrezzo() != row.getPrezzoScontato()) {
                            command.printNonFiscalLine(strFormatRow2(rowSize, "SCONTO" + Utils.decimalFormat(row.getSconto()) + " %", "-" + Utils.decimalFormat(row.getScontoApplicato())), NO_PARAMS);
                        }
                    }
                }
            }
            command.printNewLine();
            double esclusoFiscale = dbHandler.getTotaleEsclusoFiscale(venban);
            boolean skip = false;
            // "PR" movements print only paga10 as cash; all others print each nonzero slot from
            // paga1 to paga8 and then the custom payments.
            if (venban.getTipoMovimento().equalsIgnoreCase("PR")) {
                // The fiscal-excluded amount is subtracted from the first slot larger than it,
                // tracked by skip; paga1 of 20.00 with 5.00 excluded prints CONTANTI 15.00, and
                // later slots print in full.
                if (venban.getPaga10() > esclusoFiscale && esclusoFiscale != 0) {
                    command.printNonFiscalLine(strFormatRow2(14, "CONTANTI", Utils.decimalFormat(Utils.substract(venban.getPaga10(), esclusoFiscale))), NO_PARAMS);
                } else {
                    command.printNonFiscalLine(strFormatRow2(14, "CONTANTI", Utils.decimalFormat(venban.getPaga10())), NO_PARAMS);
                }
            } else {
                if (venban.getPaga1() != 0) {
                    if (venban.getPaga1() > esclusoFiscale && esclusoFiscale != 0) {
                        command.printNonFiscalLine(strFormatRow2(14, "CONTANTI", Utils.decimalFormat(Utils.substract(venban.getPaga1(), esclusoFiscale))), NO_PARAMS);
                        skip = true;
                    } else {
                        command.printNonFiscalLine(strFormatRow2(14, "CONTANTI", Utils.decimalFormat(venban.getPaga1())), NO_PARAMS);
                    }
                }
                if (venban.getPaga2() != 0) {
                    if (venban.getPaga2() > esclusoFiscale && esclusoFiscale != 0 && !skip) {
                        command.printNonFiscalLine(strFormatRow2(14, "CARTE", Utils.decimalFormat(Utils.substract(venban.getPaga2(), esclusoFiscale))), NO_PARAMS);
                        skip = true;
                    } else {
                        command.printNonFiscalLine(strFormatRow2(14, "CARTE", Utils.decimalFormat(venban.getPaga2())), NO_PARAMS);
                    }
                }

                if (venban.getPaga3() != 0) {
                    if (venban.getPaga3() > esclusoFiscale && esclusoFiscale != 0 && !skip) {
                        command.printNonFiscalLine(strFormatRow2(14, "ASSEGNI", Utils.decimalFormat(Utils.substract(venban.getPaga3(), esclusoFiscale))), NO_PARAMS);
                        skip = true;
                    } else {
                        command.printNonFiscalLine(strFormatRow2(14, "ASSEGNI", Utils.decimalFormat(venban.getPaga3())), NO_PARAMS);
                    }
                }
                if (venban.getPaga4() != 0) {
                    // The not-collected label becomes "NON RISCOSSO FATTURE" when XML 7.0 is on
                    // and the sale is followed by an invoice.
                    String nameR = "NON RISCOSSO";
                    if (configuration.isXml70() && venban.isSegueFattura()) {
                        nameR = "NON RISCOSSO FATTURE";
                    }
                    if (venban.getPaga4() > esclusoFiscale && esclusoFiscale != 0 && !skip) {
                        command.printNonFiscalLine(strFormatRow2(14, nameR, Utils.decimalFormat(Utils.substract(venban.getPaga4(), esclusoFiscale))), NO_PARAMS);
                        skip = true;
                    } else {
                        command.printNonFiscalLine(strFormatRow2(14, nameR, Utils.decimalFormat(venban.getPaga4())), NO_PARAMS);
                    }
                }
                if (venban.getPaga5() != 0) {
                    // Slots 5 to 8 take their label from the payment form with that index; without
                    // a form the slot is not printed.
                    FormaPagamento fp = dbHandler.getFormaPagamentoByIdPaga(5);
                    if (fp != null) {
                        if (venban.getPaga5() > esclusoFiscale && esclusoFiscale != 0 && !skip) {
                            command.printNonFiscalLine(strFormatRow2(14, fp.getDescrizione(countSub(14)), Utils.decimalFormat(Utils.substract(venban.getPaga5(), esclusoFiscale))), NO_PARAMS);
                            skip = true;
                        } else {
                            command.printNonFiscalLine(strFormatRow2(14, fp.getDescrizione(countSub(14)), Utils.decimalFormat(venban.getPaga5())), NO_PARAMS);
                        }
                    }
                }
                if (venban.getPaga6() != 0) {
                    FormaPagamento fp = dbHandler.getFormaPagamentoByIdPaga(6);
                    if (fp != null) {
                        if (venban.getPaga6() > esclusoFiscale && esclusoFiscale != 0 && !skip) {
                            command.printNonFiscalLine(strFormatRow2(14, fp.getDescrizione(countSub(14)), Utils.decimalFormat(Utils.substract(venban.getPaga6(), esclusoFiscale))), NO_PARAMS);
                            skip = true;
                        } else {
                            command.printNonFiscalLine(strFormatRow2(14, fp.getDescrizione(countSub(14)), Utils.decimalFormat(venban.getPaga6())), NO_PARAMS);
                        }
                    }
                }
                if (venban.getPaga7() != 0) {
                    FormaPagamento fp = dbHandler.getFormaPagamentoByIdPaga(7);
                    if (fp != null) {
                        if (venban.getPaga7() > esclusoFiscale && esclusoFiscale != 0 && !skip) {
                            command.printNonFiscalLine(strFormatRow2(14, fp.getDescrizione(countSub(14)), Utils.decimalFormat(Utils.substract(venban.getPaga7(), esclusoFiscale))), NO_PARAMS);
                            skip = true;
                        } else {
                            command.printNonFiscalLine(strFormatRow2(14, fp.getDescrizione(countSub(14)), Utils.decimalFormat(venban.getPaga7())), NO_PARAMS);
                        }
                    }
                }
                if (venban.getPaga8() != 0) {
                    FormaPagamento fp = dbHandler.getFormaPagamentoByIdPaga(8);
                    if (fp != null) {
                        if (venban.getPaga8() > esclusoFiscale && esclusoFiscale != 0 && !skip) {
                            command.printNonFiscalLine(strFormatRow2(14, fp.getDescrizione(countSub(14)), Utils.decimalFormat(Utils.substract(venban.getPaga8(), esclusoFiscale))), NO_PARAMS);
                            skip = true;
                        } else {
                            command.printNonFiscalLine(strFormatRow2(14, fp.getDescrizione(countSub(14)), Utils.decimalFormat(venban.getPaga8())), NO_PARAMS);
                        }
                    }
                }
                for (VenbanPayments payments : venban.getCustomPayments()) {
                    if (payments.getTotale() > esclusoFiscale && esclusoFiscale != 0 && !skip) {
                        command.printNonFiscalLine(strFormatRow2(14, payments.getDescrizione(countSub(14)), Utils.decimalFormat(Utils.substract(payments.getTotale(), esclusoFiscale))), NO_PARAMS);
                        skip = true;
                    } else {
                        command.printNonFiscalLine(strFormatRow2(14, payments.getDescrizione(countSub(14)), Utils.decimalFormat(payments.getTotale())), NO_PARAMS);
                    }
                }
            }

            // TOTAL is paga1 to paga9 minus the excluded amount, rounded to 2 decimals; paga10 is
            // not part of it, even for PR movements.
            command.printNonFiscalLine(strFormatRow2(14, "TOTAL", Utils.decimalFormat(Precision.round(Utils.substract(venban.getPaga4() + venban.getPaga1() + venban.getPaga3() + venban.getPaga2() + venban.getPaga5() + venban.getPaga6() + venban.getPaga7() + venban.getPaga8() + venban.getPaga9(), esclusoFiscale), 2, BigDecimal.ROUND_HALF_UP))), NO_PARAMS);
            command.printNewLine();
            command.printNonFiscalLine("NUM SCONTRINO : " + venban.getNumero(), NO_PARAMS);
            command.printNonFiscalLine("DATA E ORA : " + venban.getData(), NO_PARAMS);

            // The customer block, with a signature line, prints only for sales followed by an
            // invoice and linked to an existing customer.
            if (venban.isSegueFattura() && venban.getIdCliente() > 0) {
                Cliente c = dbHandler.getClienteById(venban.getIdCliente());
                if (c != null) {
                    String stampaCliente = this.stampaCliente(c, true);
                    if (stampaCliente != null && !stampaCliente.isEmpty()) {
                        command.addCommands(stampaCliente);
                    }

                }
            }
            if (configuration.getStampaCassiereAFineScontrino()) {
                command.printNonFiscalLine("OPERATORE", NO_PARAMS);
                command.printNonFiscalLine(String.format("%8s", Integer.valueOf(venban.getIdCassiere())).replace(' ', '0'), NO_PARAMS);
            }
            String pne = this.stampaPieNonFiscali();
            if (pne != null) {
                command.addCommands(pne);
            }
            // Table and room print only when both ids are set, both records exist and the option
            // is on.
            if (venban.getIdTavolo() != 0 && venban.getIdSala() != 0 && configuration.getStampaTavoloSala()) {
                Tavolo t = dbHandler.getTavoloById(venban.getIdTavolo());
                Sala s = dbHandler.getSalaById(venban.getIdSala());
                if (t != null && s != null) {
                    command.printNewLine();
                    command.printNonFiscalLine("TAVOLO-SALA", NO_PARAMS);
                    command.printNonFiscalLine(t.getDescrizione() + "-" + s.getDescrizione(), NO_PARAMS);
                }
            }
            // Notes print in upper case with the default locale under ANNOTAZIONI.
            ArrayList<Nota> notes = dbHandler.getNoteScontrinoByVenbanId(idVenban);
            if (notes != null && !notes.isEmpty()) {
                command.printNewLine();
                command.printNonFiscalLine("ANNOTAZIONI", NO_PARAMS);
                for (Nota nota : notes) {
                    command.printNonFiscalLine(nota.getLine().toUpperCase(Locale.getDefault()), NO_PARAMS);
                }
                command.printNewLine();
            }
            if (configuration.isStampaScontrinoBarcode()) {
                command.printBarcode(getBarcodeVenbanEan13(idVenban)).printNewLine();
            }
            // A blank line and the finishing command close the document before the single stampa
            // call.
            return protocol.stampa(command.printNewLine().finishNonFiscalPrint().getCommandAndReset());
        } catch (Exception ex) {
            manageConnectionError("STAMPA SCONTRINO NON FISCALE",ex);
            return new OlivettiWSResponse(OlivettiWSErrors.EXCEPTION, ex.getMessage(), "");
        }
    }

    /**
     * Returns the takeaway customer's notes as non-fiscal lines cut to the model's row size,
     * skipping chunks that are blank. The text is read with getCommand, not getCommandAndReset.
     */
    public String stampaNoteTavolo(Tavolo tavolo) {
        OlivettiCommand command = new OlivettiCommand(numChar);
        if (!tavolo.getClienteAsporto().getNote().trim().isEmpty()) {
            // Notes containing "|" are split on newlines and each line is chunked on its own, with
            // "EURO" shortened to "EUR" and "/" removed. Other notes have their newlines turned
            // into spaces and are chunked as one text, each chunk passed through fixStringSf20; 70
            // characters at row size 32 give chunks of 32, 32 and 6.
            if (tavolo.getClienteAsporto().getNote().trim().contains("|")) {
                String[] spli = tavolo.getClienteAsporto().getNote().trim().split("\n");
                for (String line : spli) {
                    Iterable<String> test = Splitter.fixedLength(modello.getRowSize()).split(line.replace("\n\r", " ").replace("\n", " "));
                    for (String s : test) {
                        if (!s.trim().isEmpty()) {
                            command.printNonFiscalLine(s.replace("EURO", "EUR").replace("/", ""), NO_PARAMS);
                        }
                    }
                }
            } else {
                Iterable<String> test = Splitter.fixedLength(modello.getRowSize()).split(tavolo.getClienteAsporto().getNote().replace("\n\r", " ").replace("\n", " "));
                for (String s : test) {
                    if (!s.trim().isEmpty()) {
                        command.printNonFiscalLine(Utils.fixStringSf20(s), NO_PARAMS);
                    }
                }
            }
        }
        return command.getCommand();
    }

    /**
     * Builds the non-fiscal trailer placed inside the fiscal receipt as a plain string, using
     * OlivettiCommand's static helpers. Blocks follow a fixed order: takeaway or table data,
     * per-person total, customer, fidelity, operator, footer, ticket number, notes and barcode.
     */
    private String printNonFiscalInScontrino(ItemStampaFiscale itemStampaFiscale, double totaleEscluso) {
        StringBuilder olivettiCommand = new StringBuilder();
        Tavolo tavolo = itemStampaFiscale.getTavolo();
        Sala sala = itemStampaFiscale.getSala();
        Cassiere cassiere = itemStampaFiscale.getCassiere();
        //STAMPA TAVOLO E SALA
        if (tavolo != null && tavolo.isTipoAspDom() && tavolo.getIdOrdineWydelivery() == 0) {
            // Takeaway and delivery orders not coming from a delivery order show "ASPORTO" for
            // type "A" and "DOMICILIO" otherwise, with the order number, customer and notes. Table
            // and room print only in restaurant mode, for a real table, when configured.
            olivettiCommand.append(OlivettiCommand.createNonFiscalLine((!tavolo.getType().equalsIgnoreCase("A") ? "DOMICILIO" : "ASPORTO") + " NUM #" + tavolo.getNumeroAsporto(), NO_PARAMS, numChar));
            olivettiCommand.append(OlivettiCommand.createNonFiscalLine("CLIENTE " + tavolo.getDescrizione(), NO_PARAMS, numChar));
            if (tavolo.getClienteAsporto() != null && tavolo.getClienteAsporto().getNote() != null) {
                String note = stampaNoteTavolo(tavolo);
                if (note != null && !note.isEmpty()) olivettiCommand.append(note);
            }
        } else if (ao.isRistorazione() && (tavolo != null) && (sala != null) && (tavolo.getId() > 0) && (tavolo.getIdOrdineWydelivery() == 0) && configuration.getStampaTavoloSala()) {
            olivettiCommand.append(OlivettiCommand.createNonFiscalLine("TAVOLO-SALA", NO_PARAMS, numChar));
            olivettiCommand.append(OlivettiCommand.createNonFiscalLine(tavolo.getDescrizione() + "-" + sala.getDescrizione(), NO_PARAMS, numChar));
        }
        //REGOLA TOTALE A PERSONA
        if (configuration.isContoRomana() && itemStampaFiscale.getNumeroCopertiRomana() > 1) {
            // The per-person total divides the sale total plus totaleEscluso by the covers; 90.00
            // plus 0 over 3 prints 30.00.
            olivettiCommand.append(OlivettiCommand.nonFiscalEmptyLineCommand());
            olivettiCommand.append(OlivettiCommand.createNonFiscalLine("Tot. a persona : " + Utils.decimalFormat((itemStampaFiscale.getVenban().getTotale() + totaleEscluso) / itemStampaFiscale.getNumeroCopertiRomana()) + " Euro", NO_PARAMS, numChar));
        }
        //STAMPA CLIENTE ASSOCIATO
        if (itemStampaFiscale.getVenban().getIdCliente() > 0) {
            Cliente cliente = dbHandler.getClienteById(itemStampaFiscale.getVenban().getIdCliente());
            if (cliente != null) {
                String s = stampaCliente(cliente, false);
                if (s != null && !s.isEmpty()) olivettiCommand.append(s);
            }
        }
        // INFO FIDELIY
        if (ao.CheckWyfidelityLicenceActivation() && itemStampaFiscale.getFidelity() != null && itemStampaFiscale.getFidelity().getProfilo().isRiepilogoScontrino() && !itemStampaFiscale.getFidelity().getProfilo().getType().equals(FidelityProfilo.FidelityType.SCONTO_FISSO) && !itemStampaFiscale.getFidelity().getProfilo().getType().equals(FidelityProfilo.FidelityType.SCONTO_PERC)) {
            // stampaStatoPuntiFidelity sends its own document to the printer at this moment, with
            // earned points set from getFinalPuntiGuadagnati; only the two empty lines around it
            // join the trailer.
            Fidelity fidelity = new Fidelity(itemStampaFiscale.getFidelity());
            fidelity.setPuntiGuadagnati(itemStampaFiscale.getFidelity().getFinalPuntiGuadagnati());
            fidelity.setPuntiInUtilizzo(itemStampaFiscale.getFidelity().getPuntiInUtilizzo());
            olivettiCommand.append(OlivettiCommand.nonFiscalEmptyLineCommand());
            stampaStatoPuntiFidelity(true, fidelity, cassiere);
            olivettiCommand.append(OlivettiCommand.nonFiscalEmptyLineCommand());
        }
        //########################CASSIERE
        if (configuration.getStampaCassiereAFineScontrino()) {
            // The operator block is surrounded by empty lines and uses the eight-digit zero-padded
            // id.
            olivettiCommand.append(OlivettiCommand.nonFiscalEmptyLineCommand());
            olivettiCommand.append(OlivettiCommand.createNonFiscalLine("OPERATORE", NO_PARAMS, numChar));
            olivettiCommand.append(OlivettiCommand.createNonFiscalLine(String.format("%8s", cassiere.getId()).replace(' ', '0'), NO_PARAMS, numChar));
            olivettiCommand.append(OlivettiCommand.nonFiscalEmptyLineCommand());
        }
        //SCONTRINO COMANDE
        String s = stampaPieScontrino();
        if (s != null) olivettiCommand.append(s);
        // A ticket number prints only for counter sales without a delivery order and with tickets
        // enabled. Mode 1 prints one number from GetTicket; other modes print the numbering lines
        // between optional header and footer texts, where "EURO" becomes "EUR" and "TOTALE"
        // becomes "TOTAL".
        if (configuration.getStampaTicketComande() > 0 && tavolo != null && tavolo.getId() == 0 && !tavolo.isTipoAspDom() && itemStampaFiscale.getOrdineWydelivery() == null && !tavolo.isTicketAccontoDisabled()) {
            olivettiCommand.append(OlivettiCommand.nonFiscalEmptyLineCommand());
            if (configuration.getStampaTicketComande() == 1) {
                olivettiCommand.append(OlivettiCommand.createNonFiscalLine("TICKET NUMERO", myDoubleHeightCenter, numChar));
                olivettiCommand.append(OlivettiCommand.createNonFiscalLine(String.valueOf(ComandeController.GetTicket(mContext, "")), myDoubleHeightCenter, numChar));
            } else {
                ArrayList<String> lines = ComandeController.GetNumerazioneComandeTicket(modello.getRowSize());
                if (!lines.isEmpty()) {
                    if (!configuration.getTextHeaderCoda().isEmpty()) {
                        String[] split = configuration.getTextHeaderCoda().split("\\n");
                        for (String line : split)
                            olivettiCommand.append(OlivettiCommand.createNonFiscalLine(Utils.fixString(line.replace("EURO", "EUR").replace("TOTALE", "TOTAL")), myDoubleHeightCenter, numChar));
                    }
                    for (String riga : lines) {
                        olivettiCommand.append(OlivettiCommand.createNonFiscalLine(riga, myDoubleHeightCenter, numChar));
                    }
                    if (!configuration.getTextFooterCoda().isEmpty()) {
                        olivettiCommand.append(OlivettiCommand.nonFiscalEmptyLineCommand());
                        String[] split = configuration.getTextFooterCoda().split("\\n");
                        for (String line : split)
                            olivettiCommand.append(OlivettiCommand.createNonFiscalLine(Utils.fixString(line.replace("EURO", "EUR").replace("TOTALE", "TOTAL")), myDoubleHeightCenter, numChar));
                    }
                }
            }
            olivettiCommand.append(OlivettiCommand.nonFiscalEmptyLineCommand());
        }
        // STAMPA NOTE SCONTRINO
        if (itemStampaFiscale.getNote() != null && !itemStampaFiscale.getNote().isEmpty()) {
            // Receipt notes print in upper case under a centred ANNOTAZIONI heading.
            olivettiCommand.append(OlivettiCommand.nonFiscalEmptyLineCommand());
            olivettiCommand.append(OlivettiCommand.createNonFiscalLine("ANNOTAZIONI", NO_PARAMS_CENTER, numChar));
            for (Nota nota : itemStampaFiscale.getNote()) {
                olivettiCommand.append(OlivettiCommand.createNonFiscalLine(nota.getLine().toUpperCase(), NO_PARAMS, numChar));
            }
            olivettiCommand.append(OlivettiCommand.nonFiscalEmptyLineCommand());
        }
        // The sale id goes through getBarcodeVenbanEan13 and is printed as a barcode followed by
        // two empty lines.
        if (configuration.isStampaScontrinoBarcode()) {
            // STAMPA BARCODE
            olivettiCommand.append(OlivettiCommand.createCommandBarcode(getBarcodeVenbanEan13(itemStampaFiscale.getVenban().getId())));
            olivettiCommand.append(OlivettiCommand.nonFiscalEmptyLineCommand());
            olivettiCommand.append(OlivettiCommand.nonFiscalEmptyLineCommand());
        }
        return olivettiCommand.toString();
    }

    /**
     * Prints a summary invoice covering several sales: customer, title, one line per sale, a VAT
     * breakdown by rate, totals, payment, fixed text and notes, repeated for each copy. Once a
     * copy's print fails, the remaining copies are skipped.
     */
    @Override
    public OlivettiWSResponse stampaFatturaRiepilogativa(ItemInvoicePrintable invoicePrintable, Fattura fattura, JSONArray listOfVenbanId) {
        // The receipts' notes are printed from this copy of the invoice's notes, so its own list,
        // which the caller saves as the invoice's notes, is left as given.
        ArrayList<Nota> noteStampa = new ArrayList<>(invoicePrintable.getNote());
        try {
            OlivettiWebServiceProtocol protocol = getWebProtocol();
            OlivettiWSResponse statusDevice = checkDeviceStatus(protocol);
            if (statusDevice != null) {
                return statusDevice;
            }
            JSONArray venbanIds;
            // Without a Fattura the sale ids come from the listOfVenbanId argument. Otherwise they are
            // read from the invoice.
            if (fattura == null) {
                // The list is used as given by the caller, while a stored invoice's list is parsed
                // from its string.
                venbanIds = listOfVenbanId;
            } else {
                venbanIds = new JSONArray(fattura.getListOfVenbanId());
            }

            OlivettiCommand command = new OlivettiCommand(numChar);
            for (int i = 0; i < invoicePrintable.getNumeroCopieFattura(); i++) {
                // STAMPA
                if (statusDevice == null || (statusDevice != null && statusDevice.isSuccess())) {
                    String s;
                    command.startNonFiscalPrint();
                    if ((s = stampaIntestazione()) != null) command.addCommands(s);
                    command.printNewLine();
                    // STAMPA CLIENTE
                    command.printNonFiscalLine("Spett.le", NO_PARAMS);
                    String ragioneSociale = invoicePrintable.getClienteFattura().getRagioneSociale();
                    // Subject type 1 prints first and last name instead of the company name.
                    if (invoicePrintable.getClienteFattura().getTipoSoggetto() == 1) { //PERSONA FISICA
                        ragioneSociale = invoicePrintable.getClienteFattura().getNome() + " " + invoicePrintable.getClienteFattura().getCognome();
                    }
                    command.printNonFiscalMultiLine(ragioneSociale, NO_PARAMS);
                    StringBuilder stringBuilder = new StringBuilder();
                    // City, postal code and province are joined with ", ", skipping empty parts;
                    // the leading separator is trimmed only as whitespace.
                    if (!invoicePrintable.getClienteFattura().getCity().trim().isEmpty()) {
                        stringBuilder.append(invoicePrintable.getClienteFattura().getCity());
                    }
                    if (!invoicePrintable.getClienteFattura().getCap().trim().isEmpty()) {
                        stringBuilder.append(", ").append(invoicePrintable.getClienteFattura().getCap());
                    }
                    if (!invoicePrintable.getClienteFattura().getProvincia().trim().isEmpty()) {
                        stringBuilder.append(", ").append(invoicePrintable.getClienteFattura().getProvincia());
                    }
                    if (!stringBuilder.toString().trim().isEmpty()) {
                        command.printNonFiscalMultiLine(stringBuilder.toString().trim(), NO_PARAMS);
                    }
                    if (!invoicePrintable.getClienteFattura().getIndirizzo().trim().isEmpty()) {
                        command.printNonFiscalLine(invoicePrintable.getClienteFattura().getIndirizzo().trim(), NO_PARAMS);
                    }
                    if (!invoicePrintable.getClienteFattura().getCf().trim().isEmpty()) {
                        command.printNonFiscalLine("CF :" + invoicePrintable.getClienteFattura().getCf(), NO_PARAMS);
                    }
                    if (!invoicePrintable.getClienteFattura().getPiva().trim().isEmpty()) {
                        command.printNonFiscalLine("PIVA :" + invoicePrintable.getClienteFattura().getPiva(), NO_PARAMS);
                    }
                    if (!invoicePrintable.getClienteFattura().getPhone().trim().isEmpty()) {
                        command.printNonFiscalLine("TEL :" + invoicePrintable.getClienteFattura().getPhone(), NO_PARAMS);
                    }
                    // A delivery destination prints under its label when one with a nonzero id is
                    // attached.
                    if (invoicePrintable.getDestinazione() != null && invoicePrintable.getDestinazione().getId() != 0) {
                        command.printNonFiscalLine(mContext.getString(R.string.destinazione), NO_PARAMS);
                        for (String linea : invoicePrintable.getDestinazione().getIndirizzoInfoToPrintArray(modello.getRowSize())) {
                            command.printNonFiscalLine(linea, NO_PARAMS);
                        }
                    }
                    // Type 4 subjects print the administrative reference's description and
                    // reference, each only when non-empty.
                    if (invoicePrintable.getClienteFattura().getTipoSoggetto() == 4) {
                        if (invoicePrintable.getFtPaData().getRiferimentoAmministrativo() != null) {
                            if (!StringUtils.isEmpty(invoicePrintable.getFtPaData().getRiferimentoAmministrativo().getDescrizione())) {
                                command.printNonFiscalLine(invoicePrintable.getFtPaData().getRiferimentoAmministrativo().getDescrizione(), NO_PARAMS);
                            }
                            if (!StringUtils.isEmpty(invoicePrintable.getFtPaData().getRiferimentoAmministrativo().getRiferimento())) {
                                command.printNonFiscalLine(invoicePrintable.getFtPaData().getRiferimentoAmministrativo().getRiferimento(), NO_PARAMS);
                            }
                        }
                    }
                    command.printNewLine(2);
                    String typeF = "FATTURA";
                    // Only an invoice with notaCredito 1 is titled NOTA DI CREDITO; without a
                    // stored invoice the title is always FATTURA.
                    if (fattura != null && fattura.getNotaCredito() == 1) {
                        typeF = "NOTA DI CREDITO";
                    }
                    command.printNonFiscalLine(typeF + " NUM. " + invoicePrintable.getNumeroFattura() + configuration.getSerieFattura() + " DEL " + invoicePrintable.getDataFattura().replace("/", "-"), myDoubleHeight);
                    command.printNewLine(2);
                    // stampato adds a blank line after the order, CIG and CUP references only when
                    // at least one was printed.
                    boolean stampato = false;
                    if (!StringUtils.isEmpty(invoicePrintable.getFtPaData().getRiferimentoOrdineFattura().getRiferimentoOrdine())) {
                        command.printNonFiscalLine("Rif. Ordine " + invoicePrintable.getFtPaData().getRiferimentoOrdineFattura().getRiferimentoOrdine(), NO_PARAMS);
                        stampato = true;
                    }
                    if (!StringUtils.isEmpty(invoicePrintable.getFtPaData().getRiferimentoOrdineFattura().getDataOrdine())) {
                        command.printNonFiscalLine("Data Ordine " + invoicePrintable.getFtPaData().getRiferimentoOrdineFattura().getDataOrdine().replace("/", "-"), NO_PARAMS);
                        stampato = true;
                    }
                    if (!StringUtils.isEmpty(invoicePrintable.getFtPaData().getCig())) {
                        command.printNonFiscalLine("Cig " + invoicePrintable.getFtPaData().getCig(), NO_PARAMS);
                        stampato = true;
                    }
                    if (!StringUtils.isEmpty(invoicePrintable.getFtPaData().getCup())) {
                        command.printNonFiscalLine("Cup " + invoicePrintable.getFtPaData().getCup(), NO_PARAMS);
                        stampato = true;
                    }
                    if (stampato) {
                        command.printNewLine();
                    }
                    Date d;
                    String format = lineTextPrinterProcol(modello) ? "%-11s%-15s%10s" : "%-10s%-12s%7s";
                    command.printNonFiscalLine(String.format(format, "DATA", "DESC.", "TOTAL"), NO_PARAMS);
                    //RIGA
                    command.printNewLine();
                    Map<Integer, ItemResocontoIva> idIvaMap = new HashMap<>();
                    for (int x = 0; x < venbanIds.length(); x++) {
                        Venban venban1 = dbHandler.getVenbanByIdVenban(venbanIds.getLong(x));
                        if (venban1 != null) {
                            // Each sale line shows date, receipt number and total minus the
                            // fiscal-excluded amount; a null parsed date skips the line, but the
                            // sale's rows still enter the breakdown.
                            if ((d = parseFormat.parse(venban1.getData())) != null) {
                                command.printNonFiscalLine(
                                        String.format(format, formatData.format(d), "Sc. " + venban1.getNumero(), Utils.decimalFormat(Utils.substract(venban1.getTotale(), dbHandler.getTotaleEsclusoFiscale(venban1)))
                                        ), NO_PARAMS);
                            }
                            for (VenbanRow venbanRow : dbHandler.getVenbanRowsByVenbanId(venban1.getId(), false).toValueList()) {
                                // Refund rows and products excluded from receipts are left out of
                                // the VAT breakdown.
                                if (!venbanRow.getTipo().equalsIgnoreCase("RE") && !dbHandler.getEscludiScontrinoByProductId(venbanRow.getIdProdotto())) {
                                    if (!idIvaMap.containsKey(venbanRow.getIdIva())) {
                                        AliquotaIva aliquotaIva = dbHandler.getAliquotaIvaById(venbanRow.getIdIva());
                                        if (aliquotaIva != null) {
                                            // Gross totals are split by rate: net = total / (rate
                                            // + 100) × 100 and VAT = total − net, both rounded to
                                            // 6 decimals. 12.20 at 22 % gives 10.00 net and 2.20
                                            // VAT. The map adds up these parts per VAT id.
                                            double imponibile = Precision.round((venbanRow.getTotale() / (aliquotaIva.getAliquota() + 100) * 100.0), 6, BigDecimal.ROUND_HALF_UP);
                                            double iva = Precision.round((venbanRow.getTotale() - imponibile), 6, BigDecimal.ROUND_HALF_UP);
                                            idIvaMap.put(venbanRow.getIdIva(), new ItemResocontoIva(imponibile, iva, aliquotaIva.getDescrizione()));
                                        }
                                    } else {
                                        ItemResocontoIva itemResocontoIva = idIvaMap.get(venbanRow.getIdIva());
                                        AliquotaIva aliquotaIva = dbHandler.getAliquotaIvaById(venbanRow.getIdIva());
                                        if (aliquotaIva != null) {
                                            double imponibile = Precision.round((venbanRow.getTotale() / (aliquotaIva.getAliquota() + 100) * 100.0), 6, BigDecimal.ROUND_HALF_UP);
                                            double iva = Precision.round((venbanRow.getTotale() - imponibile), 6, BigDecimal.ROUND_HALF_UP);
                                            if (itemResocontoIva != null) {
                                                itemResocontoIva.setImponibile(itemResocontoIva.getImponibile() + imponibile);
                                                itemResocontoIva.setIva(itemResocontoIva.getIva() + iva);
                                                idIvaMap.put(venbanRow.getIdIva(), itemResocontoIva);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    String riga;
                    if (lineTextPrinterProcol(modello)) {
                        riga = "%-16s%11s%9s";
                    } else {
                        riga = "%-11s%11s%7s";
                    }
                    int digitiDesc = 11;
                    if (lineTextPrinterProcol(modello)) {
                        digitiDesc = 16;
                    }
                    //TOTALI
                    command.printNewLine();
                    command.printNonFiscalLine(String.format(riga, "DESC.", "IMPONIBILE", "IVA"), NO_PARAMS);
                    double imponibile = 0d;
                    double iva = 0d;
                    command.printNewLine();
                    for (Map.Entry<Integer, ItemResocontoIva> entry : idIvaMap.entrySet()) {
                        ItemResocontoIva itemResocontoIva = entry.getValue();
                        imponibile += itemResocontoIva.getImponibile();
                        iva += itemResocontoIva.getIva();
                        command.printNonFiscalLine(
                                String.format(riga,
                                        Utils.substring(itemResocontoIva.getDescrizioneIva(), digitiDesc),
                                        Utils.decimalFormat(itemResocontoIva.getImponibile()),
                                        Utils.decimalFormat(itemResocontoIva.getIva())
                                ), NO_PARAMS);
                    }
                    // Totals are rounded to 2 decimals only after summing, and the invoice total
                    // is printed as net plus VAT.
                    imponibile = Precision.round(imponibile, 2, BigDecimal.ROUND_HALF_UP);
                    iva = Precision.round(iva, 2, BigDecimal.ROUND_HALF_UP);
                    command.printNewLine();
                    // With split payment the VAT-reversal notice prints, and further down the VAT
                    // is shown as reversed and only the net as due.
                    if (invoicePrintable.isSplitPayment()) {
                        command.printNonFiscalMultiLine("IVA VERSATA DAL COMMITTENTE AI SENSI ART. 17-ter DPR 633~72", NO_PARAMS_CENTER).printNewLine();
                    }
                    command.printNonFiscalLine(strFormatRow2(15, "IMPONIBILE:", Utils.decimalFormat(imponibile)), NO_PARAMS);
                    command.printNonFiscalLine(strFormatRow2(15, "IVA:", Utils.decimalFormat(iva)), NO_PARAMS);
                    command.printNonFiscalLine(strFormatRow2(15, "TOTALE FATTURA:", Utils.decimalFormat(iva + imponibile)), NO_PARAMS);
                    if (invoicePrintable.isSplitPayment()) {
                        command.printNonFiscalLine(strFormatRow2(15, "STORNO IVA:", Utils.decimalFormat(iva)), NO_PARAMS);
                        command.printNonFiscalLine(strFormatRow2(15, "A PAGARE:", Utils.decimalFormat(imponibile)), NO_PARAMS);
                    }
                    command.printNewLine();
                    if (invoicePrintable.getPagamentoFTPA() != null) {
                        command.printNonFiscalLine(strFormatRow2(14, "PAGAMENTO: ", invoicePrintable.getPagamentoFTPA().getDescrizione(14)), NO_PARAMS);
                        if (!StringUtils.isEmpty(invoicePrintable.getPagamentoFTPA().getIban())) {
                            command.printNonFiscalLine("IBAN:", NO_PARAMS);
                            command.printNonFiscalMultiLine(invoicePrintable.getPagamentoFTPA().getIban(), NO_PARAMS);
                        }
                    }
                    command.printNewLine(2);
                    //MESSAGGIO FISSO
                    command.printNonFiscalMultiLine("COPIA CARTACEA FATT. ELETTRONICA FORMATO XML SECONDO DISP. D.L.127 5~08~2015 E SUCCESSIVE MODIFICAZIONI COPIA CARTACEA SENZA VALIDITA' FISCALE", NO_PARAMS_CENTER);
                    command.printNewLine();
                    for (int x = 0; i == 0 && x < venbanIds.length(); x++) {
                        // Each sale's receipt notes are added to the printed notes on the first
                        // copy only.
                        noteStampa.addAll(dbHandler.getNoteScontrinoByVenbanId(venbanIds.getInt(x)));
                    }
                    if (!noteStampa.isEmpty()) {
                        command.printNonFiscalLine("NOTE", NO_PARAMS);
                        for (Nota nota : noteStampa) {
                            command.printNonFiscalMultiLine(nota.getLine(), NO_PARAMS);
                        }
                    }
                    // The GetYourBill recovery code prints only when it is set and the invoice
                    // type setting is 3.
                    if (!StringUtils.isEmpty(invoicePrintable.getGybRecoverCode()) && ao.getFatturaTipo() == 3) {
                        command.printNewLine(2);
                        command.printNonFiscalLine("CODICE RECUPERO FATT. GETYOURBILL", myDoubleHeightCenter);
                        command.printNonFiscalLine(invoicePrintable.getGybRecoverCode(), myDoubleHeightCenter);
                        command.printNewLine(2);
                    }
                    command.finishNonFiscalPrint();
                    statusDevice = protocol.stampa(command.getCommandAndReset());
                }
            }
            // Returns the last copy's reply, or the status error never seen because it returned
            // earlier.
            return statusDevice;
        } catch (Exception e) {
            manageConnectionError("STAMPA FATTURA", e);
            return new OlivettiWSResponse(OlivettiWSErrors.EXCEPTION, e.getMessage(), "");
        }
    }

    /**
     * Prints an invoice for one sale as non-fiscal copies, then optional POS receipt copies.
     * Copies are numbered from 1, and after a failed print the remaining copies are skipped.
     */
    @Override
    public OlivettiWSResponse stampaFattura(ItemInvoicePrintable itemInvoicePrintable, Fattura fattura, Venban venban, boolean ristampa, boolean isDiretta) {
        try {
            OlivettiWebServiceProtocol controller = getWebProtocol();
            OlivettiWSResponse stationeryResponse = checkDeviceStatus(controller);
            if (stationeryResponse != null) {
                return stationeryResponse;
            }

            final TreeNode<VenbanRow> venbanRows = dbHandler.getVenbanRowsByVenbanId(venban.getId(), false);
            OlivettiCommand command = new OlivettiCommand(numChar);

            for (int i = 1; i <= itemInvoicePrintable.getNumeroCopieFattura(); i++) {
                if (stationeryResponse == null || stationeryResponse.isSuccess()) {
                    command.startNonFiscalPrint();

                    //Printing intestazione
                    String printIntestazione = stampaIntestazione();
                    if (printIntestazione != null) {
                        command.addCommands(printIntestazione);
                    }
                    command.printNewLine();

                    //Intestazione fattura
                    if (ristampa) {
                        // A reprint is titled RISTAMPA FATTURA on every copy; otherwise only the
                        // first copy is marked COPIA CLIENTE.
                        command.printNonFiscalLine("RISTAMPA FATTURA", NO_PARAMS_CENTER);
                    } else if (i == 1) {
                        command.printNonFiscalLine("COPIA CLIENTE", NO_PARAMS_CENTER);
                    }

                    command.printNonFiscalLine("Spett.le", NO_PARAMS);
                    final String intestazioneCliente;
                    // Subject type 1 prints first and last name; every other type prints the
                    // company name.
                    if (itemInvoicePrintable.getClienteFattura().getTipoSoggetto() == 1) {
                        intestazioneCliente = itemInvoicePrintable.getClienteFattura().getNome() + " " + itemInvoicePrintable.getClienteFattura().getCognome();
                    } else {
                        intestazioneCliente = itemInvoicePrintable.getClienteFattura().getRagioneSociale();
                    }
                    command.printNonFiscalMultiLine(intestazioneCliente, NO_PARAMS);
                    StringBuilder cityCapProv = new StringBuilder();
                    if (!itemInvoicePrintable.getClienteFattura().getCity().trim().isEmpty())
                        cityCapProv.append(itemInvoicePrintable.getClienteFattura().getCity());
                    if (!itemInvoicePrintable.getClienteFattura().getCap().trim().isEmpty())
                        cityCapProv.append(", ").append(itemInvoicePrintable.getClienteFattura().getCap());
                    if (!itemInvoicePrintable.getClienteFattura().getProvincia().trim().isEmpty())
                        cityCapProv.append(", ").append(itemInvoicePrintable.getClienteFattura().getProvincia());

                    if (!cityCapProv.toString().trim().isEmpty())
                        command.printNonFiscalMultiLine(cityCapProv.toString().trim(), NO_PARAMS);

                    if (!itemInvoicePrintable.getClienteFattura().getIndirizzo().trim().isEmpty()) {
                        command.printNonFiscalLine(itemInvoicePrintable.getClienteFattura().getIndirizzo(), NO_PARAMS);
                    }

                    if (!itemInvoicePrintable.getClienteFattura().getCf().trim().isEmpty()) {
                        command.printNonFiscalLine("CF :" + itemInvoicePrintable.getClienteFattura().getCf(), NO_PARAMS);
                    }

                    if (!itemInvoicePrintable.getClienteFattura().getPiva().trim().isEmpty()) {
                        command.printNonFiscalLine("PIVA :" + itemInvoicePrintable.getClienteFattura().getPiva(), NO_PARAMS);
                    }

                    if (!itemInvoicePrintable.getClienteFattura().getPhone().trim().isEmpty()) {
                        command.printNonFiscalLine("TEL :" + itemInvoicePrintable.getClienteFattura().getPhone(), NO_PARAMS);
                    }

                    if (itemInvoicePrintable.getDestinazione() != null && itemInvoicePrintable.getDestinazione().getId() != 0) {
                        command.printNonFiscalLine(mContext.getString(R.string.destinazione), NO_PARAMS);

                        // The destination is printed through toPrintNoRagione(true) as one
                        // multi-line block.
                        final String buildDestinazione = itemInvoicePrintable.getDestinazione().toPrintNoRagione(true);
                        command.printNonFiscalMultiLine(buildDestinazione, NO_PARAMS);
                    }

                    if (itemInvoicePrintable.getClienteFattura().getTipoSoggetto() == 4
                            && itemInvoicePrintable.getFtPaData().getRiferimentoAmministrativo() != null) {
                        if (!StringUtils.isEmpty(itemInvoicePrintable.getFtPaData().getRiferimentoAmministrativo().getDescrizione())) {
                            command.printNonFiscalLine(itemInvoicePrintable.getFtPaData().getRiferimentoAmministrativo().getDescrizione(), NO_PARAMS);
                        }
                        if (!StringUtils.isEmpty(itemInvoicePrintable.getFtPaData().getRiferimentoAmministrativo().getRiferimento())) {
                            command.printNonFiscalLine(itemInvoicePrintable.getFtPaData().getRiferimentoAmministrativo().getRiferimento(), NO_PARAMS);
                        }
                    }

                    command.printNewLine(2);
                    // Direct invoices use their own series; a reprint of a stored invoice takes
                    // the series saved on it.
                    final String serieFattura = isDiretta ? configuration.getSerieFatturaDiretta() : configuration.getSerieFattura();
                    final String rowHeaderTextFattura = "FATTURA NUM. " + itemInvoicePrintable.getNumeroFattura() + ((ristampa && fattura != null) ? fattura.getSerieFattura() : serieFattura) + " DEL " + itemInvoicePrintable.getDataFattura().replace("/", "-");
                    command.printNonFiscalLine(rowHeaderTextFattura, myDoubleHeightCenter);
                    command.printNewLine();

                    boolean isIntestazioneFilled = false;
                    if (!StringUtils.isEmpty(itemInvoicePrintable.getFtPaData().getRiferimentoOrdineFattura().getRiferimentoOrdine())) {
                        command.printNonFiscalLine("Rif. Ordine " + itemInvoicePrintable.getFtPaData().getRiferimentoOrdineFattura().getRiferimentoOrdine(), NO_PARAMS);
                        isIntestazioneFilled = true;
                    }

                    if (!StringUtils.isEmpty(itemInvoicePrintable.getFtPaData().getRiferimentoOrdineFattura().getDataOrdine())) {
                        command.printNonFiscalLine("Data Ordine " + itemInvoicePrintable.getFtPaData().getRiferimentoOrdineFattura().getDataOrdine().replace("/", "-"), NO_PARAMS);
                        isIntestazioneFilled = true;
                    }

                    if (!StringUtils.isEmpty(itemInvoicePrintable.getFtPaData().getCig())) {
                        command.printNonFiscalLine("Cig " + itemInvoicePrintable.getFtPaData().getCig(), NO_PARAMS);
                        isIntestazioneFilled = true;
                    }

                    if (!StringUtils.isEmpty(itemInvoicePrintable.getFtPaData().getCup())) {
                        command.printNonFiscalLine("Cup " + itemInvoicePrintable.getFtPaData().getCup(), NO_PARAMS);
                        isIntestazioneFilled = true;
                    }

                    if (isIntestazioneFilled) {
                        command.printNewLine();
                    }

                    // The row layout has four columns: quantity, description, total and VAT id;
                    // the description width matches descrLength.
                    String headerSchemeRow;
                    if (lineTextPrinterProcol(modello)) {
                        headerSchemeRow = "%7s %-14s %9s%5s";
                    } else {
                        headerSchemeRow = "%6s%-10s%9s%4s";
                    }

                    command.printNonFiscalLine(String.format(headerSchemeRow, "Q.TA", "DESC.", "TOTAL", "CI"), NO_PARAMS);

                    command.printNewLine();
                    final int descrLength = lineTextPrinterProcol(modello) ? 14 : 10;

                    // Invoices from a receipt reference that receipt by number and converted date.
                    if (!isDiretta) {
                        final String rigadiScontrinoDa = "Rif. scontrino num. " + venban.getNumero() + " del " + DateController.getInstance(mContext).toCurrentPatternData(venban.getData()).replace("/", "-");
                        command.printNonFiscalLine(rigadiScontrinoDa, NO_PARAMS);
                    }
                    HashMap<Integer, ItemResocontoIva> tableResocontoIva = new HashMap<>();
                    for (VenbanRow row : venbanRows.toValueList()) {
                        if (!row.getTipo().equalsIgnoreCase("RE") && !dbHandler.getEscludiScontrinoByProductId(row.getIdProdotto())) {
                            // Rows follow the receipt's zero-price rules; discount rows show no
                            // quantity, and other rows add a discount-amount row when the
                            // discounted price differs.
                            if (configuration.isPrintFiscalZero() || row.getPrezzo() != 0 || row.getTipo().equalsIgnoreCase("ME")) {
                                if (row.getTipo().equalsIgnoreCase("SC")) {
                                    final String bodyRow = String.format(headerSchemeRow, "", "SCONTO", Utils.decimalFormat(row.getTotale()), row.getIdIva());
                                    command.printNonFiscalLine(bodyRow, NO_PARAMS);
                                } else {
                                    final String bodyRow = String.format(headerSchemeRow, row.getQtyToPrint(6), row.getDescrizioneProdottoEcr(descrLength), Utils.decimalFormat(row.getTotale()), row.getIdIva());
                                    command.printNonFiscalLine(bodyRow, NO_PARAMS);

                                    if (row.getPrezzo() != row.getPrezzoScontato()) {
                                        final String bodyRow2 = String.format(headerSchemeRow, "", "", Utils.decimalFormat(row.getScontoApplicato()), "");
                                        command.printNonFiscalLine(bodyRow2, NO_PARAMS);
                                    }
                                }
                                AliquotaIva aliquota = dbHandler.getAliquotaIvaById(row.getIdIva());

                                // VAT is accumulated per VAT id with the same net and VAT split as
                                // in the summary invoice, both rounded to 6 decimals.
                                if (!tableResocontoIva.containsKey(row.getIdIva())) {
                                    if (aliquota != null) {
                                        double Imponibile = Precision.round((row.getTotale() / (aliquota.getAliquota() + 100)) * 100, 6, BigDecimal.ROUND_HALF_UP);
                                        double Iva = Precision.round((row.getTotale() - Imponibile), 6, BigDecimal.ROUND_HALF_UP);
                                        tableResocontoIva.put(row.getIdIva(), new ItemResocontoIva(Imponibile, Iva, aliquota.getDescrizione()));
                                    }
                                } else {
                                    ItemResocontoIva oldItem = tableResocontoIva.get(row.getIdIva());
                                    if (aliquota != null && oldItem != null) {
                                        double Imponibile = Precision.round((row.getTotale() / (aliquota.getAliquota() + 100)) * 100, 6, BigDecimal.ROUND_HALF_UP);
                                        double Iva = Precision.round((row.getTotale() - Imponibile), 6, BigDecimal.ROUND_HALF_UP);
                                        oldItem.setImponibile(oldItem.getImponibile() + Imponibile);
                                        oldItem.setIva(oldItem.getIva() + Iva);
                                        dbHandler.isVebanOnlyRefund(venban.getId());
                                        tableResocontoIva.put(row.getIdIva(), oldItem);
                                    }
                                }
                            }
                        }
                    }
                    String headerResoconto;
                    if (lineTextPrinterProcol(modello)) {
                        headerResoconto = "%2s %-13s %10s%9s";
                    } else {
                        headerResoconto = "%2s %-10s%10s%6s";
                    }

                    final int strlen = lineTextPrinterProcol(modello) ? 13 : 10;
                    command.printNewLine();
                    command.printNonFiscalLine(String.format(headerResoconto, "CI", "DESC.", "IMPONIBILE", "IVA"), NO_PARAMS);
                    command.printNewLine();
                    double totImponibile = 0;
                    double totIva = 0;
                    Iterator ite = tableResocontoIva.entrySet().iterator();
                    while (ite.hasNext()) {
                        Map.Entry pair = (Map.Entry) ite.next();
                        ItemResocontoIva item = (ItemResocontoIva) pair.getValue();
                        totImponibile += item.getImponibile();
                        totIva += item.getIva();

                        // Each breakdown line shows the VAT id, the description limited to strlen,
                        // the net and the VAT rounded to 2 decimals.
                        final String bodyFattura = String.format(headerResoconto, pair.getKey(), Utils.substring(item.getDescrizioneIva(), strlen), Utils.decimalFormat(item.getImponibile()), Utils.decimalFormat(Precision.round(item.getIva(), 2, BigDecimal.ROUND_HALF_UP)));
                        command.printNonFiscalLine(bodyFattura, NO_PARAMS);

                    }
                    command.printNewLine();

                    if (itemInvoicePrintable.isSplitPayment()) {
                        command.printNonFiscalMultiLine("IVA VERSATA DAL COMMITTENTE AI SENSI ART. 17-ter DPR 633~72", NO_PARAMS_CENTER);
                        command.printNewLine();
                    }

                    // Totals are rounded only after the per-rate sums are added, and the invoice
                    // total is net plus VAT.
                    final double imponibileOK = Precision.round(totImponibile, 2, BigDecimal.ROUND_HALF_UP);
                    final double rowIvaOK = Precision.round(totIva, 2, BigDecimal.ROUND_HALF_UP);
                    final String imponibileStr = "IMPONIBILE:";
                    command.printNonFiscalLine(strFormatRow2(12, imponibileStr, Utils.decimalFormat(imponibileOK)), NO_PARAMS);
                    final String ivaStr = "IVA:";
                    command.printNonFiscalLine(strFormatRow2(12, ivaStr, Utils.decimalFormat(rowIvaOK)), NO_PARAMS);
                    final String totaleFatturaStr = "FATTURA:";
                    command.printNonFiscalLine(strFormatRow2(12, totaleFatturaStr, Utils.decimalFormat(rowIvaOK + imponibileOK)), NO_PARAMS);

                    if (itemInvoicePrintable.isSplitPayment()) {
                        final String stornoStr = "STORNO IVA:";
                        command.printNonFiscalLine(strFormatRow2(12, stornoStr, Utils.decimalFormat(rowIvaOK)), NO_PARAMS);
                        final String daPagareStr = "A PAGARE:";
                        command.printNonFiscalLine(strFormatRow2(12, daPagareStr, Utils.decimalFormat(imponibileOK)), NO_PARAMS);
                    }
                    command.printNewLine();

                    if (itemInvoicePrintable.getPagamentoFTPA() != null) {
                        final String pagamentoStr = "PAGAMENTO:";
                        final String rigaTipopagamento = strFormatRow2(12, pagamentoStr, itemInvoicePrintable.getPagamentoFTPA().getDescrizione(14));
                        command.printNonFiscalLine(rigaTipopagamento, NO_PARAMS);
                        if (!StringUtils.isEmpty(itemInvoicePrintable.getPagamentoFTPA().getIban())) {
                            command.printNonFiscalLine("IBAN:", NO_PARAMS);
                            command.printNonFiscalMultiLine(itemInvoicePrintable.getPagamentoFTPA().getIban(), NO_PARAMS);
                        }
                    }
                    command.printNewLine(2);
                    command.printNonFiscalLine("COPIA CARTACEA FATT. ELETTRONICA FORMATO XML SECONDO DISP. D.L.127 5~08~2015 E SUCCESSIVE MODIFICAZIONI COPIA CARTACEA SENZA VALIDITA' FISCALE", NO_PARAMS_CENTER);

                    command.printNewLine();

                    // Invoice notes print one per line under NOTE.
                    if (itemInvoicePrintable.getNote() != null && !itemInvoicePrintable.getNote().isEmpty()) {
                        command.printNonFiscalLine("NOTE", NO_PARAMS);
                        for (Nota note : itemInvoicePrintable.getNote()) {
                            command.printNonFiscalLine(note.getLine(), NO_PARAMS);
                        }
                    }

                    //Codice fattura per recupero GetYourBill
                    if (!StringUtils.isEmpty(itemInvoicePrintable.getGybRecoverCode())
                            && ao.getFatturaTipo() == 3) {
                        command.printNewLine(2);
                        command.printNonFiscalLine("CODICE RECUPERO FATT. GETYOURBILL", myDoubleHeightCenter);
                        command.printNonFiscalLine(itemInvoicePrintable.getGybRecoverCode(), myDoubleHeightCenter);
                        command.printNewLine(2);
                    }

                    command.finishNonFiscalPrint();
                    stationeryResponse = controller.stampa(command.getCommandAndReset());
                }
            }

            // POS receipt copies split the stored text at triple newlines into blocks and each
            // block into lines, centred; all copies go in one stampa call whose reply replaces the
            // invoice reply.
            if (!StringUtils.isEmpty(itemInvoicePrintable.getRicevutaPos()) && itemInvoicePrintable.getCopiePos() > 0) {
                for (int i = 0; i < itemInvoicePrintable.getCopiePos(); i++) {
                    command.startNonFiscalPrint();
                    command.printNewLine();
                    String[] splitRicevutaPos = itemInvoicePrintable.getRicevutaPos().split("\\n\\n\\n");
                    for (String paramRicevutaPos : splitRicevutaPos) {
                        String[] perLineParamRicevutaPos = paramRicevutaPos.split("\\n");
                        for (String item : perLineParamRicevutaPos) {
                            command.printNonFiscalLine(Utils.fixStringSf20(item), NO_PARAMS_CENTER);
                        }
                    }

                    command.finishNonFiscalPrint();
                }
                return controller.stampa(command.getCommandAndReset());
            }
            return stationeryResponse;
        } catch (Exception e) {
            manageConnectionError("STAMPA FATTURA", e);
            return new OlivettiWSResponse(OlivettiWSErrors.EXCEPTION, e.getMessage(), "");
        }
    }

    /**
     * Prints an electronic-journal extract through eseguiReport after the status check; the
     * request is turned into a command by the protocol class.
     */
    public OlivettiWSResponse stampaGDFE(EJPrintRequest request) {
        try {
            OlivettiWebServiceProtocol controller = getWebProtocol();
            OlivettiWSResponse stationeryResponse = checkDeviceStatus(controller);
            if (stationeryResponse != null) {
                return stationeryResponse;
            }
            return controller.eseguiReport(OlivettiWebServiceProtocol.printElectronicJournalCommand(request));
        } catch (Exception e) {
            manageConnectionError("CHIUSURA NON FISCALE", e);
            return new OlivettiWSResponse(OlivettiWSErrors.EXCEPTION, e.getMessage(), "");
        }
    }

    /**
     * Opens the cash drawer with a single command once the printer is ready.
     */
    @Override
    public OlivettiWSResponse apriCassetto() {
        try {
            OlivettiWebServiceProtocol controller = getWebProtocol();
            OlivettiWSResponse stationeryResponse = checkDeviceStatus(controller);
            if (stationeryResponse != null) {
                return stationeryResponse;
            }
            return controller.stampa(new OlivettiCommand(numChar).openDrawerCommand().getCommandAndReset());
        } catch (Exception e) {
            manageConnectionError("APRI CASSETTO", e);
            return new OlivettiWSResponse(OlivettiWSErrors.EXCEPTION, e.getMessage(), "");
        }
    }

    /**
     * Runs the non-fiscal closure through eseguiReport after the status check.
     */
    public OlivettiWSResponse chiusuraNonFiscale() {
        try {
            OlivettiWebServiceProtocol controller = getWebProtocol();
            OlivettiWSResponse stationeryResponse = checkDeviceStatus(controller);
            if (stationeryResponse != null) {
                return stationeryResponse;
            }
            return controller.eseguiReport(OlivettiWebServiceProtocol.notFiscalClosureCommand());
        } catch (Exception e) {
            manageConnectionError("CHIUSURA NON FISCALE", e);
            return new OlivettiWSResponse(OlivettiWSErrors.EXCEPTION, e.getMessage(), "");
        }
    }

    /**
     * Cancels the current operation: first a cancel with a fiscal finish, and when that reply is
     * not a success, a cancel with a non-fiscal finish, whose reply is then returned.
     */
    public OlivettiWSResponse annullaOperazione() {
        try {
            OlivettiWebServiceProtocol controller = getWebProtocol();
            OlivettiWSResponse stationeryResponse = checkDeviceStatus(controller);
            if (stationeryResponse != null) {
                return stationeryResponse;
            }
            OlivettiCommand command = new OlivettiCommand(numChar);
            command.createCancelCommand()
                    .finishFiscalPrint();
            stationeryResponse = controller.stampa(command.getCommandAndReset());
            if (!stationeryResponse.isSuccess()) {
                command.createCancelCommand()
                        .finishNonFiscalPrint();
                stationeryResponse = controller.stampa(command.getCommandAndReset());
            }
            return stationeryResponse;
        } catch (Exception e) {
            manageConnectionError("CHIUSURA FISCALE", e);
            return new OlivettiWSResponse(OlivettiWSErrors.EXCEPTION, e.getMessage(), "");
        }
    }

    /**
     * Runs the fiscal (Z) closure through eseguiReport after the status check.
     */
    public OlivettiWSResponse chiusuraFiscale() {
        try {
            OlivettiWebServiceProtocol controller = getWebProtocol();
            OlivettiWSResponse stationeryResponse = checkDeviceStatus(controller);
            if (stationeryResponse != null) {
                return stationeryResponse;
            }
            return controller.eseguiReport(OlivettiWebServiceProtocol.fiscalClosureCommand());
        } catch (Exception e) {
            manageConnectionError("CHIUSURA FISCALE", e);
            return new OlivettiWSResponse(OlivettiWSErrors.EXCEPTION, e.getMessage(), "");
        }
    }

    /**
     * Asks the printer to disable DL rounding after the status check.
     */
    public OlivettiWSResponse disableArrotondamentoDl() {
        try {
            OlivettiWebServiceProtocol controller = getWebProtocol();
            OlivettiWSResponse stationeryResponse = checkDeviceStatus(controller);
            if (stationeryResponse != null) {
                return stationeryResponse;
            }
            return controller.disableArrotondamentoDl();
        } catch (Exception e) {
            manageConnectionError("DISABILITO DL", e);
            return new OlivettiWSResponse(OlivettiWSErrors.EXCEPTION, e.getMessage(), "");
        }
    }

    /**
     * Sends text or display-state commands without a status check. EGO joins both text lines into
     * the first line; other models keep two lines. Display-state commands act only on EGO, and any
     * other command returns null.
     */
    @Override
    public OlivettiWSResponse writeOnDisplay(CommandMonitorFiscale commandMonitorFiscale) {
        try {
            OlivettiWebServiceProtocol controller = getWebProtocol();
            OlivettiCommand command = new OlivettiCommand(numChar);

            if (commandMonitorFiscale instanceof TextMonitorFiscale) {
                if (modello.getModelloBase().equals(ModelloBasePrinter.OLIVETTI_EGO)) {
                    command.displayText(((TextMonitorFiscale) commandMonitorFiscale).getLineOne() + ((TextMonitorFiscale) commandMonitorFiscale).getLineTwo(), "");
                } else {
                    command.displayText(((TextMonitorFiscale) commandMonitorFiscale).getLineOne(), ((TextMonitorFiscale) commandMonitorFiscale).getLineTwo());
                }
                return controller.stampa(command.getCommandAndReset());
            } else if (commandMonitorFiscale instanceof StatusMonitorFiscale && modello.getModelloBase().equals(ModelloBasePrinter.OLIVETTI_EGO)) {
                return controller.changeDisplayStatusShow(((StatusMonitorFiscale) commandMonitorFiscale).isShow());
            }
            return null;
        } catch (Exception e) {
            manageConnectionError("WRITE ON DISPLAY", e);
            return new OlivettiWSResponse(OlivettiWSErrors.EXCEPTION, "Exception " + e.getMessage() + "|" + Arrays.toString(e.getStackTrace()),"");
        }
    }

    /**
     * Prints a slip for change not dispensed or a hardware error, with the amount, and a document
     * number equal to the last sale number minus 1 with today's date.
     */
    @Override
    public OlivettiWSResponse stampaErroreInventarioDrawer(double importo, boolean erroreResto) {
        try {
            OlivettiWebServiceProtocol protocol = getWebProtocol();
            OlivettiWSResponse statusResponse = checkDeviceStatus(protocol);
            if (statusResponse != null) {
                return statusResponse;
            }
            OlivettiCommand command = new OlivettiCommand(numChar);
            command.startNonFiscalPrint()
                    .printNewLine();
            if (erroreResto) {
                command.printNonFiscalLine("Resto non erogato", NO_PARAMS_CENTER);
            } else {
                command.printNonFiscalLine("Errore Hardware", NO_PARAMS_CENTER);
            }
            command.printNewLine(2);
            command.printNonFiscalLine(strFormatRow2(8, erroreResto ? "IMPORTO NON EROGATO:" : "IMPORTO VERSATO:", Utils.decimalFormat(importo)), NO_PARAMS);
            command.printNewLine()
                    .printNonFiscalLine("DOCUMENTO N : " + (dbHandler.getLastVenbanNumber() - 1) + " DEL " + formatData.format(Calendar.getInstance().getTime()), NO_PARAMS_CENTER)
                    .printNewLine();
            return protocol.stampa(command.finishNonFiscalPrint().getCommandAndReset());
        } catch (Exception e) {
            manageConnectionError("STAMPA ERRORE CASSETTO", e);
            return new OlivettiWSResponse(OlivettiWSErrors.EXCEPTION, e.getMessage(), "");
        }
    }

    /**
     * Prints the fidelity points of a card. With mostraSaldo, used inside the receipt trailer, it
     * shows previous balance, points in use, earned and usable points; otherwise a SALDO PUNTI
     * title, taken, used and available points and the operator.
     */
    @Override
    public OlivettiWSResponse stampaStatoPuntiFidelity(boolean mostraSaldo, Fidelity fid, Cassiere cassiere) {
        try {
            OlivettiWebServiceProtocol protocol = getWebProtocol();
            OlivettiWSResponse statusResponse = checkDeviceStatus(protocol);
            if (statusResponse != null) {
                return statusResponse;
            }
            OlivettiCommand command = new OlivettiCommand(numChar);
            command.startNonFiscalPrint();
            if (!mostraSaldo) {
                command.printNonFiscalLine("SALDO PUNTI", NO_PARAMS_CENTER);
            }
            command.printNewLine();
            command.printNonFiscalLine("NOMINATIVO : ", NO_PARAMS);
            command.printNonFiscalLine(fid.getNome() + " " + fid.getCognome(), NO_PARAMS);
            command.printNonFiscalLine("NUM. CARD :" + fid.getFidelityCard(), NO_PARAMS)
                    .printNonFiscalLine("PUNTI", NO_PARAMS_CENTER);
            if (mostraSaldo) {
                // The previous balance is taken minus used points: 120 taken and 20 used print
                // 100.
                command.printNonFiscalLine(strFormatRow2(17, "SALDO PRECEDENTE:", String.valueOf(fid.getPuntiPresi() - fid.getPuntiUsati())), NO_PARAMS)
                        .printNonFiscalLine(strFormatRow2(17, "UTILIZZATI :", String.valueOf(fid.getPuntiInUtilizzo())), NO_PARAMS)
                        .printNonFiscalLine(strFormatRow2(17, "GUADAGNATI :", String.valueOf(fid.getPuntiGuadagnati())), NO_PARAMS)
                        .printNonFiscalLine(strFormatRow2(17, "DISPONIBILI :", String.valueOf(fid.getPuntiUtilizzabili())), NO_PARAMS);
            } else {
                command.printNonFiscalLine(strFormatRow2(17, "PRESI :", String.valueOf(fid.getPuntiPresi())), NO_PARAMS)
                        .printNonFiscalLine(strFormatRow2(17, "UTILIZZATI :", String.valueOf(fid.getPuntiUsati())), NO_PARAMS)
                        .printNonFiscalLine(strFormatRow2(17, "DISPONIBILI :", String.valueOf(fid.getPuntiDisponibli())), NO_PARAMS);
                command.printNewLine(2);
                command.printNonFiscalLine("Operatore", NO_PARAMS)
                        .printNonFiscalLine(String.format("%8s", cassiere.getId()).replace(' ', '0'), NO_PARAMS);
            }
            return protocol.stampa(command.finishNonFiscalPrint().getCommandAndReset());
        } catch (Exception e) {
            manageConnectionError("STAMPA SITUAZIONE PUNTI FIDELITY", e);
            return new OlivettiWSResponse(OlivettiWSErrors.EXCEPTION, e.getMessage(), "");
        }
    }

    /**
     * Prints a gift receipt without prices: each positive-price row that is not a refund or
     * excluded from receipts prints its quantity and description, followed by number, date and
     * optional operator, footer, notes and barcode.
     */
    @Override
    public OlivettiWSResponse stampaScontrinoCortesia(long idVenban) {
        try {
            OlivettiWebServiceProtocol protocol = getWebProtocol();
            OlivettiWSResponse statusResponse = checkDeviceStatus(protocol);
            if (statusResponse != null) {
                return statusResponse;
            }
            Venban v = dbHandler.getVenbanByIdVenban(idVenban);
            TreeNode<VenbanRow> rows = dbHandler.getVenbanRowsByVenbanId(idVenban, false);
            OlivettiCommand command = new OlivettiCommand(numChar);
            command.startNonFiscalPrint();

            String aux = stampaIntestazione();
            if (aux != null) {
                command.addCommands(aux);
            }
            command.printNonFiscalLine("SCONTRINO CORTESIA", myDoubleHeightCenter);
            command.printNewLine();
            Prodotto prodotto;
            for (VenbanRow r : rows.toValueList()) {
                if (!r.getTipo().equalsIgnoreCase("RE")) {
                    if (configuration.isPrintFiscalZero() || r.getPrezzo() != 0 || r.getTipo().equalsIgnoreCase("ME")) {
                        if (r.getPrezzo() > 0 && !dbHandler.getEscludiScontrinoByProductId(r.getIdProdotto())) {
                            prodotto = dbHandler.getProduct(new GetById(r.getIdProdotto()));
                            if (prodotto != null) {
                                // Weighed products print the weight in kg on one line and the
                                // description on the next.
                                if (prodotto.getaPeso()) {
                                    command.printNonFiscalLine(Utils.threeDecimalFormat(r.getQty()) + " kg", NO_PARAMS);
                                    command.printNonFiscalLine(" X " + r.getDescrizioneProdottoEcr(), NO_PARAMS);
                                } else {
                                    // The quantity is truncated to an integer and left-aligned in
                                    // three characters: 2.0 prints "2   X " before the
                                    // description.
                                    command.printNonFiscalLine(String.format("%-3s X %s", (int) r.getQty(), r.getDescrizioneProdottoEcr()), NO_PARAMS);
                                }
                            } else {
                                command.printNonFiscalLine(String.format("%-3s X %s", (int) r.getQty(), r.getDescrizioneProdottoEcr()), NO_PARAMS);
                            }
                        }
                    }
                }
            }

            command.printNewLine(2);
            command.printNonFiscalLine("NUM SCONTRINO : " + v.getNumero(), NO_PARAMS)
                    .printNonFiscalLine("DATA E ORA :" + v.getData(), NO_PARAMS);
            if (configuration.getStampaCassiereAFineScontrino()) {
                command.printNonFiscalLine("OPERATORE", NO_PARAMS)
                        .printNonFiscalLine(String.format("%8s", v.getIdCassiere()).replace(' ', '0'), NO_PARAMS);
            }
            aux = stampaPieNonFiscali();
            if (aux != null) {
                command.addCommands(aux);
            }

            ArrayList<Nota> note = dbHandler.getNoteScontrinoByVenbanId(idVenban);
            if (note != null && !note.isEmpty()) {
                command.printNewLine();

                command.printNonFiscalLine("ANNOTAZIONI", NO_PARAMS);
                for (Nota nota : note) {
                    command.printNonFiscalLine(nota.getLine().toUpperCase(Locale.getDefault()), NO_PARAMS);
                }
                command.printNewLine();
            }

            if (configuration.isStampaScontrinoBarcode()) {
                command.printBarcode(getBarcodeVenbanEan13(idVenban))
                        .printNewLine();
            }
            command.printNewLine();
            return protocol.stampa(command.finishNonFiscalPrint().getCommandAndReset());
        } catch (Exception e) {
            manageConnectionError("Stampa scontrino cortesia", e);
            return new OlivettiWSResponse(OlivettiWSErrors.EXCEPTION, e.getMessage(), "");
        }
    }

    /**
     * Prints the cash-box amount slip: fn 1 titles it ARCHIVIAZIONE BANCONOTE, any other value
     * VALIGIA RIMOSSA. With no try block, exceptions reach the caller.
     */
    @Override
    public ReplyPacketData stampaImportoFunzioniGlory(double importo, int fn) {
        OlivettiWebServiceProtocol protocol = getWebProtocol();
        OlivettiWSResponse statusResponse = checkDeviceStatus(protocol);
        if (statusResponse != null) {
            return statusResponse;
        }
        OlivettiCommand command = new OlivettiCommand(numChar);
        command.startNonFiscalPrint()
                .printNewLine();
        if (fn != 1) {
            command.printNonFiscalLine("VALIGIA RIMOSSA", myDoubleHeightCenter);
        } else {
            command.printNonFiscalLine("ARCHIVIAZIONE BANCONOTE", myDoubleHeightCenter);
        }
        command.printNewLine(2);
        command.printNonFiscalLine(String.format(formatRow2(12), "IMPORTO VALIGIA", Utils.decimalFormat(importo)), NO_PARAMS)
                .printNewLine()
                .printNonFiscalLine(DateController.internTodayNoSec(), NO_PARAMS_CENTER);
        return protocol.stampa(command.finishNonFiscalPrint().getCommandAndReset());
    }

    /**
     * Prints the inventory of an automatic drawer from two denomination lists whose values are in
     * cents. With no try block, exceptions reach the caller.
     */
    @Override
    public ReplyPacketData stampaInventarioCassettoAutomatico(Cassiere wyUser, ArrayList<ItemDenominationStampa> aInCassetto, ArrayList<ItemDenominationStampa> aInCustodiaValigia) {
        OlivettiWebServiceProtocol protocol = getWebProtocol();
        OlivettiWSResponse statusResponse = checkDeviceStatus(protocol);
        if (statusResponse != null) {
            return statusResponse;
        }
        OlivettiCommand command = new OlivettiCommand(numChar);
        command.startNonFiscalPrint()
                .printNewLine()
                .printNonFiscalLine("Stampa inventario", myDoubleHeightCenter)
                .printNewLine();

        command.printNonFiscalLine("Data : " + printCurrentDataTime(mContext), NO_PARAMS)
                .printNewLine();

        command.printNonFiscalLine("Cassiere : " + wyUser.getNominativo(), NO_PARAMS)
                .printNewLine();
        String format = "%-10s%-5s%9s%5s";
        if (lineTextPrinterProcol(modello)) {
            format = "%-14s%-4s%13s%5s";
        }

        command.printNonFiscalLine(String.format(format, "Desc.", "Pz.", "Total", "Tipo"), NO_PARAMS)
                .printBreakLine();
        double valueTotalCash = 0;
        double valueTotalCustodia = 0;
        double valueTotalOverflow = 0;
        int piecesTotalCash = 0;
        int piecesTotalCustodia = 0;
        int piecesTotalOverflow = 0;
        int piecesTotal = 0;
        for (ItemDenominationStampa item : aInCassetto) {
            // first denomination of the second list with the same value
            ItemDenominationStampa itemToCustodia = null;
            for (ItemDenominationStampa item2 : aInCustodiaValigia) {
                if (item2.getValue() == item.getValue()) {
                    itemToCustodia = item2;
                    break;
                }
            }
            // pieces is the count from the matching entry in the second list, or 0 when none has
            // the same value.
            int pieces = 0;
            if (itemToCustodia != null) {
                pieces = itemToCustodia.getPezzi();
            }

            piecesTotalCash += pieces;
            // Item value 500 with 10 pieces and a match of 3: the 3 print as "CA" worth 15.00 and
            // count in CASSETTO, and the other 7 print with the item's own type worth 35.00,
            // counted in OVERFLOW for type "OF" and in VALIGIA otherwise.
            int custodia = item.getPezzi() - pieces;
            double importoCassa = Precision.round((item.getValue() * pieces) / 100.0, 2, BigDecimal.ROUND_HALF_UP);
            double importoCustodia = Precision.round((item.getValue() * custodia) / 100.0, 2, BigDecimal.ROUND_HALF_UP);
            piecesTotal += item.getPezzi();
            if (item.getTipo().equals("OF")) {
                piecesTotalOverflow += custodia;
                valueTotalOverflow += custodia * (item.getValue() / 100.0);
            } else {
                piecesTotalCustodia += custodia;
                valueTotalCustodia += custodia * (item.getValue() / 100.0);
            }
            valueTotalCash += pieces * (item.getValue() / 100.0);
            if (pieces != 0) {
                command.printNonFiscalLine(String.format(format, Utils.decimalFormat(item.getValue() / 100.0), pieces, Utils.decimalFormat(importoCassa), "CA"), NO_PARAMS);
            }
            if (custodia != 0) {
                command.printNonFiscalLine(String.format(format, Utils.decimalFormat(item.getValue() / 100.0), custodia, Utils.decimalFormat(importoCustodia), item.getTipo()), NO_PARAMS);
            }
        }
        // The subtotals round each group's value to 2 decimals, and TOTAL adds the three unrounded
        // values before rounding.
        command.printNewLine().printBreakLine()
                .printNonFiscalLine("LEGENDA", myDoubleHeight)
                .printNonFiscalLine("CA = CASSETTO", NO_PARAMS)
                .printNonFiscalLine("OF = OVERFLOW", NO_PARAMS)
                .printNonFiscalLine("VA = VALIGIA", NO_PARAMS)
                .printBreakLine()
                .printNonFiscalLine("SUBTOTAL", myDoubleHeight).printBreakLine()
                .printNonFiscalLine(String.format(format, "CASSETTO", piecesTotalCash, Precision.round(valueTotalCash, 2, BigDecimal.ROUND_HALF_UP), ""), NO_PARAMS)
                .printNonFiscalLine(String.format(format, "VALIGIA", piecesTotalCustodia, Precision.round(valueTotalCustodia, 2, BigDecimal.ROUND_HALF_UP), ""), NO_PARAMS)
                .printNonFiscalLine(String.format(format, "OVERFLOW", piecesTotalOverflow, Precision.round(valueTotalOverflow, 2, BigDecimal.ROUND_HALF_UP), ""), NO_PARAMS)
                .printBreakLine()
                .printNonFiscalLine(String.format(format, "TOTAL", piecesTotal, Precision.round(valueTotalCash + valueTotalOverflow + valueTotalCustodia, 2, BigDecimal.ROUND_HALF_UP), ""), NO_PARAMS);
        return protocol.stampa(command.finishNonFiscalPrint().getCommandAndReset());
    }

    /**
     * Prints the summary of a table account: title with table, room and account, operator or
     * waiter, covers, then the rows grouped by insertion date, total and piece count.
     */
    @Override
    public OlivettiWSResponse stampaRescontoTavolo(OperatoreAbstract op, Tavolo tavolo, Sala sala, int conto) {
        try {
            OlivettiWebServiceProtocol protocol = getWebProtocol();
            OlivettiWSResponse statusResponse = checkDeviceStatus(protocol);
            if (statusResponse != null) {
                return statusResponse;
            }

            double totale = 0;
            String strFormat;
            String strFormatGross;

            int coperto = dbHandler.getCopertiFromTavoloAndSala(tavolo.getId(), sala.getId(), conto);
            TreeNode<MovimentoRisto> movimenti = dbHandler.getMovimentBy(tavolo.getId(), sala.getId(), conto);

            OlivettiCommand command = new OlivettiCommand(numChar);
            command.startNonFiscalPrint();

            command.printNewLine();
            command.printNonFiscalLine("RESOCONTO TAVOLO", myDoubleHeightCenter);
            // The account number is appended only when the table has more than one account.
            command.printNonFiscalLine(tavolo.getDescrizione() + " - " + sala.getDescrizione() + (tavolo.getConti().size() > 1 ? " - C : " + conto : ""), myDoubleHeightCenter);
            command.printNewLine();

            command.printNonFiscalLine((op instanceof Cassiere ? "Operatore: " : "Cameriere: ") + op.getNominativo(), NO_PARAMS);
            // The covers line is skipped for takeaway and delivery tables unless they come from a
            // delivery order.
            if (!tavolo.isTipoAspDom() || tavolo.getIdOrdineWydelivery() != 0) {
                command.printNonFiscalLine((configuration.getDescrizioneCoperto() + " num: " + coperto), NO_PARAMS);
            }
            command.printNewLine();

            strFormat = "%-14s%6s%9s";
            strFormatGross = "%-14s%6s%9s";
            if (lineTextPrinterProcol(modello)) {
                strFormat = "%-20s%7s%9s";
                strFormatGross = "%-20s%7s%9s";
            }
            command.printNonFiscalLine(String.format(strFormat, "PRODOTTO", "QTA", "EURO"), NO_PARAMS);

            int lengthField = 14;
            if (lineTextPrinterProcol(modello)) {
                lengthField = 20;
            }
            command.printNewLine();
            Date currentDate = null;
            double totalPieces = 0;
            for (MovimentoRisto m : movimenti.toValueList()) {
                if (m.getTipo().equalsIgnoreCase("P") || m.getTipo().equalsIgnoreCase("ME")) {
                    // A date heading prints when a P or ME row's insertion date differs from the
                    // last heading; parseFormat reads the stored date and formatData prints it.
                    if (currentDate == null || !currentDate.equals(parseFormat.parse(m.getDataIns()))) {
                        currentDate = parseFormat.parse(m.getDataIns());
                        command.printNewLine();
                        command.printNonFiscalLine(formatData.format(currentDate), NO_PARAMS);
                    }
                }
                // C and O rows neither print nor add to the total; SC rows print no quantity and
                // do not count as pieces.
                if (!m.getTipo().equalsIgnoreCase("C") && !m.getTipo().equalsIgnoreCase("O")) {
                    if (m.getTipo().equalsIgnoreCase("SC")) {
                        command.printNonFiscalLine(String.format(strFormatGross, m.getDescrizioneProdottoEcr(lengthField), "", Utils.decimalFormat(m.getTotale())), NO_PARAMS);
                    } else {
                        totalPieces += m.getQty();
                        command.printNonFiscalLine(String.format(strFormatGross, m.getDescrizioneProdottoEcr(lengthField), m.getQtyToPrint(7), Utils.decimalFormat(m.getTotale())), NO_PARAMS);
                    }
                    totale += m.getTotale();
                }
            }
            command.printNewLine();

            // The total line prints only when the table has covers.
            if (coperto > 0) {
                command.printNonFiscalLine(strFormatRow2(14, "TOTALE ", Utils.decimalFormat(totale + 0)), NO_PARAMS);
            }
            command.printNewLine(2);
            String string = Utils.threeDecimalFormat(totalPieces) + " pezzi";
            // Whole piece counts print as integers; when the integer part is 1 every "i" becomes
            // "o", so "1 pezzi" prints as "1 pezzo".
            if (totalPieces % 1 == 0) {
                string = (int) totalPieces + " pezzi";
            }
            if ((int) totalPieces == 1) {
                string = string.replace("i", "o");
            }
            command.printNonFiscalLine(string, NO_PARAMS);
            return protocol.stampa(command.finishNonFiscalPrint().getCommandAndReset());
        } catch (Exception e) {
            manageConnectionError("Stampa resoconto tavolo", e);
            return new OlivettiWSResponse(OlivettiWSErrors.EXCEPTION, e.getMessage(), "");
        }
    }

    /**
     * Prints the stock list, titled as below-minimum when isSottoScorta is set, with code,
     * description, minimum, stock and an optional value column.
     */
    @Override
    public OlivettiWSResponse stampaScorte(ArrayList<Scorta> scorte, Cassiere cassiere, int total, boolean isSottoScorta) {
        try {
            OlivettiWebServiceProtocol webProtocol = getWebProtocol();
            OlivettiWSResponse verificaTemp = checkDeviceStatus(webProtocol);
            if (verificaTemp != null) {
                return verificaTemp;
            }
            OlivettiCommand command = new OlivettiCommand(numChar);
            command.startNonFiscalPrint();

            String cIntestazione = stampaIntestazione();
            if (cIntestazione != null) {
                command.addCommands(cIntestazione);
            }
            command.printNewLine();
            if (isSottoScorta) {
               command.printNonFiscalLine("STAMPA SOTTO SCORTA", myDoubleHeightCenter);  
            }else{
               command.printNonFiscalLine("STAMPA SCORTE", myDoubleHeightCenter);  
            }
            command.printNewLine();
            command.printNonFiscalLine("Data : " + printCurrentDataTime(mContext), NO_PARAMS);
            command.printNewLine();
            command.printNonFiscalLine("Operatore : " + cassiere.getNominativo(), NO_PARAMS);
            command.printNewLine();

            // A positive total shows the "Tot.E" column header and the final TOTAL line; otherwise
            // the column header is blank.
            String sTot = "     ";
            if (total > 0) {
                sTot = "Tot.E";
            }
            String lineFormat;
            if (lineTextPrinterProcol(modello)) {
                lineFormat = "%12s %13s%10s";
            } else {
                lineFormat = "%10s%10s%9s";
            }
                command.printNonFiscalLine("Codice     Descrizione", NO_PARAMS);
                command.printNonFiscalLine(String.format(lineFormat, "Sc.Min.", "Qta Scorta", sTot), NO_PARAMS);
            command.printNewLine();
            String tot = "";
            double totRow = 0.0;
            double totalValue = 0.0;
            for (Scorta s : scorte) {
                tot = "";
                if (s.getProdotto() != null) {
                    // A row's value is product price × stock; a zero value leaves the column blank
                    // and adds nothing to the total.
                    totRow = s.getProdotto().getPrezzo() * s.getScorta();
                    if (totRow != 0) {
                        tot = Utils.decimalFormat(Precision.round(totRow, 2, BigDecimal.ROUND_HALF_UP));
                        totalValue = totalValue + totRow;
                    }
                        command.printNonFiscalLine(String.format("%-11s%s", s.getProdotto().getCodice(11), s.getProdotto().getDescrizione(countSub(11))), NO_PARAMS);
                }
                    // The minimum and stock line prints even when the stock has no product, in
                    // which case no code and description line precedes it.
                    command.printNonFiscalLine(String.format(lineFormat, Precision.round(s.getScortaMinima(), 3, BigDecimal.ROUND_HALF_UP), Precision.round(s.getScorta(), 3, BigDecimal.ROUND_HALF_UP), tot), NO_PARAMS);
            }
            command.printNewLine();
            if (total > 0) {
                command.printNonFiscalLine(strFormatRow2(14, "TOTAL", Utils.decimalFormat(totalValue)), myDoubleHeight);
                command.printNewLine();
            }
            return webProtocol.stampa(command.finishNonFiscalPrint().getCommandAndReset());
        } catch (Exception ex) {
            manageConnectionError("STAMPA SCORTE", ex);
            return new OlivettiWSResponse(OlivettiWSErrors.EXCEPTION, ex.getMessage(), "");
        }
    }

    /**
     * Prints today's stock movements with code, description and quantity; f true titles it as a
     * load, false as an unload.
     */
    @Override
    public OlivettiWSResponse stampaMovimentiScarto(Cassiere cassiere, ArrayList<Scorta> todayRestockingArticles, boolean f) {
        try {
            OlivettiWebServiceProtocol webProtocol = getWebProtocol();
            OlivettiWSResponse verificaTemp = checkDeviceStatus(webProtocol);
            if (verificaTemp != null) {
                return verificaTemp;
            }
            OlivettiCommand command = new OlivettiCommand(numChar);
            command.startNonFiscalPrint();

            String cIntestazione = stampaIntestazione();
            if (cIntestazione != null) {
                command.addCommands(cIntestazione);
            }

            command.printNewLine();
            command.printNonFiscalLine("STAMPA MOVIMENTO SCORTE", myDoubleHeightCenter);
            command.printNewLine();
            command.printNonFiscalLine((f) ? "Carico scorte" : "Scarico scorte", NO_PARAMS_CENTER);
            command.printNewLine();
            command.printNonFiscalLine("Data : " + printCurrentDataTime(mContext), NO_PARAMS_CENTER);
            command.printNewLine();
            command.printNonFiscalLine("Operatore : " + cassiere.getNominativo(), NO_PARAMS_CENTER);
            command.printNewLine();

            String format;
            if (lineTextPrinterProcol(modello)) {
                format = "%-10s%15s%11s";
            } else {
                format = "%-8s%10s%11s";
            }
            command.printNonFiscalLine(String.format(format, "Codice", "Desc.", "Q.ta Scorta"), NO_PARAMS);
            command.printNewLine();
            for (Scorta s : todayRestockingArticles) {
                if (s.getProdotto() != null) {
                    // Stock quantities print as absolute values rounded to 3 decimals, so unloads
                    // stored as negative numbers show positive.
                    command.printNonFiscalLine(
                            String.format(format,
                            s.getProdotto().getCodice(lineTextPrinterProcol(modello) ? 10 : 8),
                            s.getProdotto().getDescrizione(lineTextPrinterProcol(modello) ? 15 : 10),
                            Precision.round(s.getScorta() < 0 ? -s.getScorta() : s.getScorta(), 3, BigDecimal.ROUND_HALF_UP)),
                            NO_PARAMS);
                }
            }
            return webProtocol.stampa(command.finishNonFiscalPrint().getCommandAndReset());
        } catch (Exception ex) {
            manageConnectionError("Stampa Movimenti Scarto", ex);
            return new OlivettiWSResponse(OlivettiWSErrors.EXCEPTION, ex.getMessage(), "");
        }
    }

    /**
     * Prints the receipts of the electronic payments that can be printed.
     */
    @Override
    public OlivettiWSResponse stampaRicevutaPos(HashMap<String, ElectronicPaymentStructure> electronicPaymentStructures, boolean printTrxPos) throws Exception {

        boolean stampato = false;
        OlivettiWebServiceProtocol webProtocol = getWebProtocol();
        OlivettiWSResponse verificaTemp = checkDeviceStatus(webProtocol);
        if (verificaTemp != null) {
            return verificaTemp;
        }

        OlivettiCommand command = new OlivettiCommand(numChar);
        // Each printable payment item adds one non-fiscal document per copy, and all of an item's
        // copies go out in one stampa call whose reply is ignored. The result depends only on
        // whether any item was sent.
        for (Map.Entry<String, ElectronicPaymentStructure> entry : electronicPaymentStructures.entrySet()) {
            for (ElectronicPaymentItem item : entry.getValue().getElectronicPaymentItems()) {
                if (item.canPrint()) {
                    for (int i = 0; i < item.getPaymentResponse().getCopie(); i++) {
                        command.startNonFiscalPrint();
                        command.printNewLine();
                        // The receipt text is split at triple newlines into blocks and each block
                        // into lines, each cleaned with fixStringSf20 and centred; empty lines
                        // inside a block still print.
                        String[] rmultiline = item.getPaymentResponse().getRicevuta().split("\\n\\n\\n");
                        for (String rcentro : rmultiline) {
                            for (String r : rcentro.split("\\n")) {
                                command.printNonFiscalLine(Utils.fixStringSf20(r), NO_PARAMS_CENTER);
                            }
                        }
                        command.finishNonFiscalPrint();
                    }
                    webProtocol.stampa(command.getCommandAndReset());
                    stampato = true;
                }
            }
        }
        // One of two fixed codes is returned, chosen by whether at least one receipt was sent.
        return new OlivettiWSResponse((stampato) ? 1000 : -550021, "", "");
    }

    /**
     * Prints a discount voucher for change left on a meal ticket, referencing the receipt number
     * and today's date. There is no status check and no try block, so exceptions reach the caller.
     */
    public void stampaRestoTicket(double valore, int idOperazione) {
        OlivettiWebServiceProtocol webProtocol = getWebProtocol();
        OlivettiCommand command = new OlivettiCommand(numChar);
        command.startNonFiscalPrint();
        command.printNonFiscalLine("BUONO SCONTO", myDoubleHeightCenter);
        command.printNonFiscalLine(String.format("Importo Euro %15s",
                Utils.decimalFormat(valore)), NO_PARAMS);
        command.printNewLine();
        command.printNonFiscalLine("Riferimento doc. commerciale:", NO_PARAMS);
        command.printNonFiscalLine(DateController.internTodayNoSec(), NO_PARAMS);
        command.printNonFiscalLine("Numero doc. " + Utils.addCharFirst(String.valueOf(idOperazione), 4, '0'), NO_PARAMS);
        webProtocol.stampa(command.finishNonFiscalPrint().getCommandAndReset());
    }

    /**
     * Prints a credit-transfer slip from one card to another; the label says GIFT CARD or
     * PREPAGATA by the destination card's type.
     */
    @Override
    public OlivettiWSResponse stampaTraferimentoCard(PayedCardBasic ccDa, PayedCardBasic ccA, Cassiere cassiere) {
        try {
            OlivettiWebServiceProtocol webProtocol = getWebProtocol();
            OlivettiWSResponse verificaTemp = checkDeviceStatus(webProtocol);
            if (verificaTemp != null) {
                return verificaTemp;
            }
            OlivettiCommand command = new OlivettiCommand(numChar);
            command.startNonFiscalPrint();
            String descrizione = "TRASF. CREDITO  " + ((ccA.getFidelityType()== (FidelityProfilo.FidelityType.GIFT_CARD)) ? "GIFT CARD" : "PREPAGATA");
            command.printNonFiscalLine(descrizione, NO_PARAMS);
            command.printNewLine();
            command.printNonFiscalLine("IMPORTO TRASFERITO EURO : ", NO_PARAMS);
            command.printNonFiscalLine(Utils.decimalFormat(ccDa.getSaldoInConto()), NO_PARAMS);
            command.printNonFiscalLine("DALLA CARD: ", NO_PARAMS);
            command.printNonFiscalLine(ccDa.getNumCard(), NO_PARAMS);
            command.printNonFiscalLine(ccDa.getNome() + " " + ccDa.getCognome(), NO_PARAMS);
            command.printNewLine();
            command.printNonFiscalLine("ALLA CARD: ", NO_PARAMS);
            command.printNonFiscalLine(ccA.getNumCard(), NO_PARAMS);
            command.printNonFiscalLine(ccA.getNome() + " " + ccA.getCognome(), NO_PARAMS);
            command.printNewLine(2);
            command.printNonFiscalLine("Operatore", NO_PARAMS);
            command.printNonFiscalLine(String.format("%8s", cassiere.getId()).replace(' ', '0'), NO_PARAMS);
            return webProtocol.stampa(command.finishNonFiscalPrint().getCommandAndReset());
        } catch (Exception ex) {
            manageConnectionError("Stampa Trasferiemento Card", ex);
            return new OlivettiWSResponse(OlivettiWSErrors.EXCEPTION, ex.getMessage(), "");
        }
    }

    /**
     * Prints a card slip whose title and amount label depend on the operation: RICARICA and
     * CREAZIONE show the amount, PAGAMENTO and the two generic operations show the residual
     * balance.
     */
    @Override
    public OlivettiWSResponse stampaTallonsPayedCard(PayedCardBasic card, ItemStoricoPayedCard.TypeOperazione operazione, Cassiere operatore) {
        try {

            OlivettiWebServiceProtocol webProtocol = getWebProtocol();
            OlivettiWSResponse verificaTemp = checkDeviceStatus(webProtocol);
            if (verificaTemp != null) {
                return verificaTemp;
            }

            OlivettiCommand command = new OlivettiCommand(numChar);
            command.startNonFiscalPrint();
            String descrizione = "";

            switch (operazione) {
                case RICARICA:
                    descrizione = "RICARICA " + ((card.getFidelityType()!= (FidelityProfilo.FidelityType.GIFT_CARD)) ? "PREPAGATA" : "GIFT CARD");
                    break;
                case CREAZIONE:
                    descrizione = "RILASCIO " + ((card.getFidelityType()!= (FidelityProfilo.FidelityType.GIFT_CARD)) ? "PREPAGATA" : "GIFT CARD");
                    break;
                case PAGAMENTO:
                case GENERICA_POSITIVA:
                case GENERICA_NEGATIVA:
                    descrizione = "RIEPILOGO " + ((card.getFidelityType()!= (FidelityProfilo.FidelityType.GIFT_CARD)) ? "PREPAGATA" : "GIFT CARD");
                    break;
                default:
                    break;
            }

            // no title line for other operations
            if (!descrizione.isEmpty()) {
                command.printNonFiscalLine(descrizione, NO_PARAMS);
            }
            command.printNewLine();

            command.printNonFiscalLine("NOMINATIVO : ", NO_PARAMS);
            command.printNonFiscalLine(card.getNome() + " " + card.getCognome(), NO_PARAMS);
            command.printNewLine();

            // Profiles with tempoScadenza −1 print no validity date.
            if (card.getProfilo().getTempoScadenza() != -1) {
                command.printNonFiscalLine("VALIDA FINO AL : ", NO_PARAMS);
                command.printNonFiscalLine(card.getDataScadenza(mContext).replace("/", "-"), NO_PARAMS);
                command.printNewLine();
            }
            switch (operazione) {
                case RICARICA:
                case CREAZIONE:
                    command.printNonFiscalLine(strFormatRow2(14, "IMPORTO EURO :", Utils.decimalFormat(card.getSaldoDisponibile())), NO_PARAMS);
                    break;
                case PAGAMENTO:
                case GENERICA_POSITIVA:
                case GENERICA_NEGATIVA:
                    command.printNonFiscalLine(strFormatRow2(14, "RESIDUO EURO :", Utils.decimalFormat(card.getSaldoDisponibile())), NO_PARAMS);
                    break;
                default:
                    break;
            }
            command.printNewLine();
            command.printNonFiscalLine(strFormatRow2(14, "Num. Card :", card.getNumCard()), NO_PARAMS);
            command.printNewLine();
            command.printNonFiscalLine("Operatore", NO_PARAMS);
            command.printNonFiscalLine(String.format("%8s", operatore.getId()).replace(' ', '0'), NO_PARAMS);
            command.printNewLine();
            return webProtocol.stampa(command.finishNonFiscalPrint().getCommandAndReset());
        } catch (Exception ex) {
            manageConnectionError("STAMPA TALLONS PAYED CARD", ex);
            return new OlivettiWSResponse(OlivettiWSErrors.EXCEPTION, "Exception " + ex.getMessage() + "|" + Arrays.toString(ex.getStackTrace()), "");
        }
    }

    public String stampaPieScontrino() {
        OlivettiCommand cmd = new OlivettiCommand(numChar);
        Intestazione cf = dbHandler.getIntestazione();
        if (cf != null) {
            if (!StringUtils.isEmpty(cf.getPie1())) {
                cmd.printNonFiscalLine(cf.getPie1(), NO_PARAMS_CENTER);
            }
            if (!StringUtils.isEmpty(cf.getPie2())) {
                cmd.printNonFiscalLine(cf.getPie2(), NO_PARAMS_CENTER);
            }
            if (!StringUtils.isEmpty(cf.getPie3())) {
                cmd.printNonFiscalLine(cf.getPie3(), NO_PARAMS_CENTER);
            }
            if (!StringUtils.isEmpty(cf.getPie4())) {
                cmd.printNonFiscalLine(cf.getPie4(), NO_PARAMS_CENTER);
            }
            if (!StringUtils.isEmpty(cf.getPie5())) {
                cmd.printNonFiscalLine(cf.getPie5(), NO_PARAMS_CENTER);
            }
            return cmd.getCommandAndReset();
        }
        return null;
    }

    /**
     * Builds the pre-bill footer from its five lines, left-aligned, skipping empty ones; null when
     * no Intestazione record exists.
     */
    public String stampaPiePreconto() {
        OlivettiCommand cmd = new OlivettiCommand(numChar);
        Intestazione cf = dbHandler.getIntestazione();
        if (cf != null) {
            if (!StringUtils.isEmpty(cf.getPiepr1())) {
                cmd.printNonFiscalLine(cf.getPiepr1(), NO_PARAMS);
            }
            if (!StringUtils.isEmpty(cf.getPiepr2())) {
                cmd.printNonFiscalLine(cf.getPiepr2(), NO_PARAMS);
            }
            if (!StringUtils.isEmpty(cf.getPiepr3())) {
                cmd.printNonFiscalLine(cf.getPiepr3(), NO_PARAMS);
            }
            if (!StringUtils.isEmpty(cf.getPiepr4())) {
                cmd.printNonFiscalLine(cf.getPiepr4(), NO_PARAMS);
            }
            if (!StringUtils.isEmpty(cf.getPiepr5())) {
                cmd.printNonFiscalLine(cf.getPiepr5(), NO_PARAMS);
            }
            return cmd.getCommandAndReset();
        }
        return null;
    }

    /**
     * Builds the customer block: name or company name, address lines, phone, tax code and VAT
     * number, each only when non-blank. f adds a FIRMA CLIENTE line; the text is read with
     * getCommand.
     */
    public String stampaCliente(Cliente cliente, boolean f) {
        OlivettiCommand cmd = new OlivettiCommand(numChar);

        cmd.printNewLine();
        cmd.printNonFiscalLine("RIFERIMENTO RIEPILOGATIVO", NO_PARAMS_CENTER);
        cmd.printNewLine();
        String ragioneSociale = cliente.getRagioneSociale();
        cmd.printNonFiscalMultiLine((cliente.getTipoSoggetto() == 1) ? cliente.getNome() + " " + cliente.getCognome() : ragioneSociale, NO_PARAMS);

        String str = "";
        if (!cliente.getCity().trim().isEmpty()) {
            str += cliente.getCity();
        }
        if (!cliente.getCap().trim().isEmpty()) {
            str += ", " + cliente.getCap();
        }
        if (!cliente.getProvincia().trim().isEmpty()) {
            str += ", " + cliente.getProvincia();
        }
        if (!str.trim().isEmpty()) {
            cmd.printNonFiscalMultiLine(str.trim(), NO_PARAMS);
        }
        if (!cliente.getIndirizzo().trim().isEmpty()) {
            cmd.printNonFiscalMultiLine(cliente.getIndirizzo().trim(), NO_PARAMS);
        }
        if (!cliente.getPhone().trim().isEmpty()) {
            cmd.printNonFiscalLine(cliente.getPhone(), NO_PARAMS);
        }
        if (!cliente.getCf().trim().isEmpty()) {
            cmd.printNonFiscalLine(cliente.getCf(), NO_PARAMS);
        }
        if (!cliente.getPiva().trim().isEmpty()) {
            cmd.printNonFiscalLine(cliente.getPiva(), NO_PARAMS);
        }

        if (f) {
            cmd.printNewLine();
            cmd.printNonFiscalLine("FIRMA CLIENTE", NO_PARAMS);
            cmd.printNewLine();
        }
        cmd.printNewLine();
        return cmd.getCommand();
    }

    /**
     * Builds the shop header from its seven rows, skipping empty ones: the first row uses the
     * double-height centred style of the model, the others are centred. Returns null without an
     * Intestazione record.
     */
    public String stampaIntestazione() {
        OlivettiCommand cmd = new OlivettiCommand(numChar);
        Intestazione cf = dbHandler.getIntestazione();
        if (cf != null) {
            if (!StringUtils.isEmpty(cf.getRow1())) {
                cmd.printNonFiscalLine(cf.getRow1(), myDoubleHeightCenter);
            }
            if (!StringUtils.isEmpty(cf.getRow2())) {
                cmd.printNonFiscalLine(cf.getRow2(), NO_PARAMS_CENTER);
            }
            if (!StringUtils.isEmpty(cf.getRow3())) {
                cmd.printNonFiscalLine(cf.getRow3(), NO_PARAMS_CENTER);
            }
            if (!StringUtils.isEmpty(cf.getRow4())) {
                cmd.printNonFiscalLine(cf.getRow4(), NO_PARAMS_CENTER);
            }
            if (!StringUtils.isEmpty(cf.getRow5())) {
                cmd.printNonFiscalLine(cf.getRow5(), NO_PARAMS_CENTER);
            }
            if (!StringUtils.isEmpty(cf.getRow6())) {
                cmd.printNonFiscalLine(cf.getRow6(), NO_PARAMS_CENTER);
            }
            if (!StringUtils.isEmpty(cf.getRow7())) {
                cmd.printNonFiscalLine(cf.getRow7(), NO_PARAMS_CENTER);
            }
            return cmd.getCommandAndReset();
        }
        return null;
    }

    /**
     * Builds the non-fiscal footer only when the record reports at least one footer line filled;
     * the first line uses the double-height centred style.
     */
    public String stampaPieNonFiscali() {
        OlivettiCommand cmd = new OlivettiCommand(numChar);
        Intestazione cf = dbHandler.getIntestazione();
        if (cf != null && cf.onePieNFIssIsFill()) {
            if (!StringUtils.isEmpty(cf.getPienf1())) {
                cmd.printNonFiscalLine(cf.getPienf1(), myDoubleHeightCenter);
            }
            if (!StringUtils.isEmpty(cf.getPienf2())) {
                cmd.printNonFiscalLine(cf.getPienf2(), NO_PARAMS_CENTER);
            }
            if (!StringUtils.isEmpty(cf.getPienf3())) {
                cmd.printNonFiscalLine(cf.getPienf3(), NO_PARAMS_CENTER);
            }
            if (!StringUtils.isEmpty(cf.getPienf4())) {
                cmd.printNonFiscalLine(cf.getPienf4(), NO_PARAMS_CENTER);
            }
            if (!StringUtils.isEmpty(cf.getPienf5())) {
                cmd.printNonFiscalLine(cf.getPienf5(), NO_PARAMS_CENTER);
            }
            return cmd.getCommandAndReset();
        }
        return null;
    }

    /**
     * False only for OLIVETTI_EGO; every caller uses it to pick the narrower formats and column
     * widths for EGO and the wider ones for all other models.
     */
    public static boolean lineTextPrinterProcol(ModelPrinter modelPrinter) {
        switch (modelPrinter.getModelloBase()) {
            case OLIVETTI_EGO:
                return false;
            default:
                return true;
        }
    }

    /**
     * Prints the GetYourBill terminal code, licence and merchant id, each under its label.
     */
    @Override
    public OlivettiWSResponse stampaGybWebCodes(GYBWebCodes gybWebCodes) {
        try {
            OlivettiWebServiceProtocol protocol = getWebProtocol();
            OlivettiWSResponse status = checkDeviceStatus(protocol);
            if (status != null) {
                return status;
            }
            OlivettiCommand cmd = new OlivettiCommand(numChar);
            cmd.startNonFiscalPrint();
            cmd.printNonFiscalLine("CODICI WEB GET YOUR BILL", NO_PARAMS_CENTER);
            cmd.printNewLine(2);
            cmd.printNonFiscalLine("Codice Terminale", NO_PARAMS);
            cmd.printNonFiscalLine(gybWebCodes.getCode(), NO_PARAMS);
            cmd.printNewLine(2);
            cmd.printNonFiscalLine("Codice Licenza", NO_PARAMS);
            cmd.printNonFiscalLine(gybWebCodes.getLicense(), NO_PARAMS);
            cmd.printNewLine(2);
            cmd.printNonFiscalLine("Id Esercente", NO_PARAMS);
            cmd.printNonFiscalLine(gybWebCodes.getLocationId(), NO_PARAMS);
            cmd.printNewLine(2);
            return protocol.stampa(cmd.finishNonFiscalPrint().getCommandAndReset());
        } catch (Exception e) {
            manageConnectionError("stampaGybWebCodes", e);
            return new OlivettiWSResponse(OlivettiWSErrors.EXCEPTION, "Exception " + e.getMessage() + "|" + Arrays.toString(e.getStackTrace()), "");
        }
    }

    /**
     * Prints the pre-bill of an account, once per copy, stopping after a failed print. Rows follow
     * the printing rules below, covers are aggregated, and total, payment, change, covers,
     * per-person total, footer, operator and ticket number follow.
     */
    @Override
    public OlivettiWSResponse stampaPreconto(ItemStampaPreconto itemStampaPreconto, int numeroCopie) {
        try {
            OlivettiWebServiceProtocol protocol = getWebProtocol();

            OlivettiWSResponse status = checkDeviceStatus(protocol);
            if (status != null) {
                return status;
            }
            OlivettiCommand cmd = new OlivettiCommand(numChar);
            for (int i = 0; i < numeroCopie; i++) {
                if(status == null || status.isSuccess()){
                    cmd.startNonFiscalPrint();
                    String intestazione = stampaIntestazione();
                    if (intestazione != null) {
                        cmd.addCommands(intestazione);
                    }
                    cmd.printNewLine(2);

                    // Takeaway and delivery accounts print order number, customer, notes and
                    // delivery time; other accounts print table and room in restaurant mode and
                    // the account's description, or its number when none is stored.
                    if (itemStampaPreconto.getTavolo().isTipoAspDom()) {
                        cmd.printNonFiscalLine("DATI " + (itemStampaPreconto.getTavolo().getType().equalsIgnoreCase("A") ? "ASPORTO" : "DOMICILIO") + " NUM #" + itemStampaPreconto.getTavolo().getNumeroAsporto(), myDoubleHeightCenter);
                        cmd.printNonFiscalLine("CLIENTE", NO_PARAMS);
                        cmd.printNonFiscalLine(itemStampaPreconto.getTavolo().getDescrizione(), NO_PARAMS_CENTER);
                        cmd.printNonFiscalMultiLine(itemStampaPreconto.getTavolo().getNote(), NO_PARAMS);
                        cmd.printNonFiscalLine("DATA E ORA CONSEGNA", NO_PARAMS_CENTER);
                        cmd.printNonFiscalLine(itemStampaPreconto.getTavolo().getDataoraConsegnaFormattato(mContext), NO_PARAMS_CENTER);
                    } else {
                        //tavolo e sala solo nella ristorazione
                        if (ao.isRistorazione()) {
                            cmd.printNonFiscalLine("Tavolo: " + itemStampaPreconto.getTavolo().getDescrizione(), NO_PARAMS);
                            cmd.printNonFiscalLine("Sala: " + itemStampaPreconto.getSala().getDescrizione(), NO_PARAMS);
                        }

                        Conto conto = dbHandler.getContoTavolo(itemStampaPreconto.getNConto(), itemStampaPreconto.getTavolo().getId());
                        if (conto != null) {
                            cmd.printNonFiscalLine(conto.getDescrizione(), NO_PARAMS);
                        } else {
                            cmd.printNonFiscalLine("Conto num: " + itemStampaPreconto.getNConto(), NO_PARAMS);
                        }
                    }
                    cmd.printNewLine().printBreakLine();

                    Double totaleCop = 0d;
                    int copert = 0;
                    double totale = 0;
                    // Zero-total rows are skipped unless zero printing is on or the type is "ME";
                    // "C" rows are skipped; "O" rows only add to covers and total.
                    for (RigaVenditaAbstract rigaVendita : itemStampaPreconto.getMovimentRisto()) {
                        //Controllo se stampare i prezzi a zero
                        if (!configuration.isPrintPRZero() && rigaVendita.getTotale() == 0 && !rigaVendita.getTipo().equalsIgnoreCase("ME")) {
                            continue;
                        }

                        if (rigaVendita.getTipo().equalsIgnoreCase("C")) {
                            continue;
                        }

                        if (rigaVendita.getTipo().equalsIgnoreCase("O")) {  //Calcolo coperto
                            copert += rigaVendita.getQty();
                            totaleCop += rigaVendita.getTotale();
                            totale += rigaVendita.getTotale();
                            continue;
                        }

                        // Discount rows print and add to the total; products excluded from the
                        // pre-bill are skipped before printing and do not add to it.
                        if (rigaVendita.getTipo().equalsIgnoreCase("SC")) {
                            String prdInitLine = strFormatRow2(14, rigaVendita.getDescrizioneProdottoEcr(countSub(14)),Utils.decimalFormat(rigaVendita.getTotale()));
                            cmd.printNonFiscalLine(prdInitLine, NO_PARAMS);
                            totale += rigaVendita.getTotale();
                            continue;
                        } else if (dbHandler.getEscludiPrecontoByProductId(rigaVendita.getIdProdotto()) != 0) {
                            continue;
                        }

                        if (rigaVendita.getQty() != 1) {
                            cmd.printNonFiscalLine(rigaVendita.getQtyToPrint() + " x " + Utils.decimalFormat(Math.abs(rigaVendita.getPrezzo())), NO_PARAMS);
                        }
                        String desProd = strFormatRow2(14, rigaVendita.getDescrizioneProdottoEcr(countSub(14)),Utils.decimalFormat(rigaVendita.getQty() * rigaVendita.getPrezzo()));
                        cmd.printNonFiscalLine(desProd, NO_PARAMS);
                        //Stampo lo sconto applicato
                        if (rigaVendita.getPrezzo() != rigaVendita.getPrezzoScontato()) {
                            String discount = strFormatRow2(14, "SCONTO " + Utils.decimalFormat(rigaVendita.getSconto()) + " %", "-" + Utils.decimalFormat(rigaVendita.getScontoApplicato()));
                            cmd.printNonFiscalLine(discount, NO_PARAMS);
                        }
                        totale += rigaVendita.getTotale();
                    }

                    if (!(totaleCop==0)) { //Stampo coperti
                        // The cover line shows count × average: 4 covers worth 8.00 print 4 x 2.00
                        // and then 8.00.
                        double unit = totaleCop / copert;
                        cmd.printNonFiscalLine(copert + " x " + Utils.decimalFormat(unit), NO_PARAMS);
                        cmd.printNonFiscalLine(strFormatRow2(14, configuration.getDescrizioneCoperto(countSub(14)),Utils.decimalFormat(totaleCop)), NO_PARAMS);
                    }

                    cmd.printNewLine();
                    cmd.printNonFiscalLine(strFormatRow2(14,"TOTAL",Utils.decimalFormat(totale)),myDoubleHeight);
                    if (itemStampaPreconto.getPagamento() > 0) {
                        cmd.printNonFiscalLine(strFormatRow2(14,"PAGAMENTO",Utils.decimalFormat(itemStampaPreconto.getPagamento())),myDoubleHeight);
                        // Change prints only when the payment exceeds the total: a total of 18.00
                        // paid with 20.00 prints RESTO 2.00.
                        double resto = Utils.substract(totale, itemStampaPreconto.getPagamento());
                        if (resto < 0 ) {
                            cmd.printNonFiscalLine(strFormatRow2(14,"RESTO",Utils.decimalFormat(Math.abs(resto))),myDoubleHeight);
                        }
                    }
                    cmd.printNewLine();
                    if (!(copert==0)) {
                        cmd.printNonFiscalLine("Num. " + Utils.fixStringSf20(configuration.getDescrizioneCoperto()) + ": " + String.valueOf(copert), NO_PARAMS_CENTER);
                        cmd.printNewLine();
                    }
                    // The per-person line overwrites totale with totale divided by the number of
                    // covers; nothing after it reads totale.
                    if (configuration.isContoRomana() && itemStampaPreconto.getNumeroCopertiRomana() > 1) {
                        totale = totale / itemStampaPreconto.getNumeroCopertiRomana();
                        cmd.printNonFiscalLine("Tot. a Persona:" + Utils.decimalFormat(totale) + " Euro", NO_PARAMS_CENTER);
                    }

                    //aggiunta piede preconto
                    String words = stampaPiePreconto();
                    if (words != null) {
                        cmd.addCommands(words);
                    }
                    cmd.printNewLine();
                    cmd.printNonFiscalLine("Operatore", NO_PARAMS);
                    cmd.printNonFiscalLine(String.format("%8s", itemStampaPreconto.getOperatore().getId()).replace(' ', '0'), NO_PARAMS);

                    //Ticket comande o progressivo
                    if (configuration.getStampaTicketComande() > 0 && !itemStampaPreconto.getTavolo().isTicketAccontoDisabled()) {
                        //Stampo ticket/numerico comande
                        cmd.printNewLine();
                        // Mode 1 prints one ticket number; other modes print the numbering lines
                        // between optional header and footer texts, each cleaned with
                        // fixStringSf20.
                        if (configuration.getStampaTicketComande() == 1) {//Stampo progressivo
                            cmd.printNonFiscalLine("TICKET NUMERO", NO_PARAMS_CENTER);
                            cmd.printNonFiscalLine(String.valueOf(ComandeController.GetTicket(mContext, "")), myDoubleHeightCenter);
                        } else {
                            ArrayList<String> stampaNumerico = ComandeController.GetNumerazioneComandeTicket((modello.getRowSize()));
                            if (!stampaNumerico.isEmpty()) {
                                //Stampo l'header
                                if (!(configuration.getTextHeaderCoda().isEmpty())) {
                                    for (String wrd : configuration.getTextHeaderCoda().split("\\n")) {
                                        cmd.printNonFiscalLine(Utils.fixStringSf20(wrd), NO_PARAMS_CENTER);
                                    }
                                }

                                for (String wrd : stampaNumerico) {
                                    cmd.printNonFiscalLine(Utils.fixStringSf20(wrd), NO_PARAMS_CENTER);
                                }

                                //Stampo il footer
                                if (!(configuration.getTextFooterCoda().isEmpty())) {
                                    cmd.printNewLine();
                                    for (String wrd : configuration.getTextFooterCoda().split("\\n")) {
                                        cmd.printNonFiscalLine(Utils.fixStringSf20(wrd), NO_PARAMS_CENTER);
                                    }
                                }
                            }
                        }
                        cmd.printNewLine();
                    }

                    // status takes the printer reply, which gates the next copy and is returned
                    // after the loop.
                    status = protocol.stampa(cmd.finishNonFiscalPrint().getCommandAndReset());
                }

            }
            return status;
        } catch (Exception e) {
            manageConnectionError("STAMPA PRECONTO", e);
            return new OlivettiWSResponse(OlivettiWSErrors.EXCEPTION, "Exception " + e.getMessage() + "|" + Arrays.toString(e.getStackTrace()), "");
        }
    }

    /**
     * Logs the exception through DebugLogger and a line with the operation name and message to the
     * main log; callers then build their own error response.
     */
    private void manageConnectionError(String methodName, Exception e) {
        DebugLogger.getInstance().writeException(e);
        MainLogger.getInstance(mContext).writeLog("Errore di comunicazione durante l'operazione : " + methodName.trim() + " " + e.getMessage());
    }

}
