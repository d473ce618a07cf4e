package it.obvedor.wycash.printers.olivetti;

import android.content.Context;
import android.os.Build;
import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.olivetti.OlivettiCommand;
import it.brasabex.library.printerlibrary.olivetti.OlivettiWebServiceProtocol;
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

/**
 * Prints the financial report on Olivetti printers through the web service protocol. Each call
 * builds the whole non-fiscal document first and sends it in a single request.
 */
public class OlivettiWS extends AbstractPrinter {

    private final WritePrinterParams myDoubleHeight;
    private final WritePrinterParams myDoubleHeightCenter;

    public OlivettiWS(Context context, ModelPrinter model) {
        super(context, model, model.getRowSize());

        // Section titles print double height only on the OLIVETTI_WS base model. Other models get
        // the plain parameters, so the same layout code works on every model.
        myDoubleHeight = model.getModelloBase().equals(ModelloBasePrinter.OLIVETTI_WS) ? DHEIGHT_PARAMS : NO_PARAMS;
        myDoubleHeightCenter = model.getModelloBase().equals(ModelloBasePrinter.OLIVETTI_WS) ? DHEIGHT_CENTER_PARAMS : NO_PARAMS_CENTER;
    }

    public OlivettiWebServiceProtocol getWebProtocol() {
        // The EGO model always talks to a service on the same device: port 8080 on SDK 34 and
        // later, port 80 before that. Every other model uses the configured IP on port 80.
        if(modello.getModelloBase().equals(ModelloBasePrinter.OLIVETTI_EGO))
            return new OlivettiWebServiceProtocol("127.0.0.1",
                    Build.VERSION.SDK_INT >= 34 ? 8080: 80,
                    MainLogger.getInstance(mContext));

        return new OlivettiWebServiceProtocol(modello.getIp(), 80, MainLogger.getInstance(mContext));
    }

    // Restituisce una risposta d'errore se la stampante non e' pronta, altrimenti null
    private OlivettiWSResponse checkDeviceStatus(OlivettiWebServiceProtocol client) {
        // Returns null when the printer is ready. The checks run in this order and the first match
        // wins, so a printer that is out of paper and also has its cover open reports 1998, not
        // 9996. A missing status gives 9997.
        DeviceInfo info = client.getPrinterStatus();

        if (info == null) {
            return new OlivettiWSResponse(9997, "", "");
        } else if (info.fineCarta) {
            return new OlivettiWSResponse(1998, "", "");
        } else if (info.coperchioAperto) {
            return new OlivettiWSResponse(9996, "", "");
        } else if (info.erroreGenerico) {
            return new OlivettiWSResponse(9999, "", "");
        }

        return null;
    }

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

            // The status is checked before any command is built, so nothing is sent to a printer
            // that is not ready.
            OlivettiWSResponse statusResponse = checkDeviceStatus(client);

            if (statusResponse != null)
                return statusResponse;

            // numChar sets the line width that the command builder uses for this printer.
            OlivettiCommand command = new OlivettiCommand(numChar);

            // Every line below goes between startNonFiscalPrint and finishNonFiscalPrint.
            command.startNonFiscalPrint();

            String intestazione = stampaIntestazione();

            // The header is optional. A null header adds nothing.
            if (intestazione != null)
                command.addCommands(intestazione);

            // Type 0 prints the filtered period. Any other type prints only today's date, with
            // slashes turned into dashes.
            if (filter.getTypeOfRapporto() == 0) {
                command.printNewLine();

                command.printNonFiscalLine("Periodo dal " + formatData.format(filter.getTmpInizioDate())
                                + " al " + formatData.format(filter.getTmpFineDate()),
                        NO_PARAMS);

                // An hour range counts as set only when the end hour is above 0. The same value
                // hides the invoices, credit notes, invoice payments and cash movements sections
                // further down whenever an hour range is set.
                if (filter.getOraFine() > 0) {
                    command.printNonFiscalLine("Dall ora : " + String.format("%02d", filter.getOraInizio()) +
                                    " all ora : " + String.format("%02d", filter.getOraFine()),
                            NO_PARAMS);
                }

                if (cassiere.getFlagRapportoPerCassieri())
                    command.printNonFiscalLine("Operatore : " + (filter.getIdCassiere() == 0 ? "Tutti" : dbHandler.getCassiere(filter.getIdCassiere(), null)), NO_PARAMS);

                if (cassiere.getFlagMovimentiGestionali()) {
                    String tipoMov = "Tutti";
                    // Any search type other than these two prints "Tutti".
                    if (filter.getTipoSearchMovimento().equals(RicercaMovimentoType.MOVIMENTOGESTIONALE)) {
                        tipoMov = "Solo movimenti gestionali";
                    } else if (filter.getTipoSearchMovimento().equals(RicercaMovimentoType.SCONTRINO)) {
                        tipoMov = "Tutto tranne movimenti gestionali";
                    }
                    command.printNonFiscalLine("Tipo Movimento : " + tipoMov, NO_PARAMS);
                }

                // A room id of 0 means no room filter.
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

            if (!lista.isEmpty()) {
                command.printNonFiscalLine("FORME PAGAMENTO", myDoubleHeightCenter);
                command.printNonFiscalLine(strFormatRow2(14, "Pagamento", "Euro"), NO_PARAMS);
                command.printBreakLine();

                for (RF_FormePagamento me : lista) {
                    // Rows with an amount of exactly 0 are skipped.
                    if (me.getValore() != 0) {
                        // Solo se l'importo e' diverso da 0 stampo
                        command.printNonFiscalLine(strFormatRow2(14, me.getTipoPagamentoPrint(countSub(14)), Utils.decimalFormat(me.getValore())), NO_PARAMS);
                    }
                }
                command.printNewLine();
            }

            if (!lista.isEmpty() && filter.getOraFine() == 0) {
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

            // The movements list may be null. The total adds up only the non-zero rows, so it
            // always equals the sum of the printed lines.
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

            // The column widths must add up to the printable line: 20+9+13 = 42 characters on the
            // line-text protocol, 12+9+8 = 29 otherwise. larghezzaDescr matches the first column,
            // because %-20s pads but never cuts, so the getters shorten the descriptions.
            if (lineTextPrinterProcol(modello)) {
                formatTabella = "%-20s%9s%13s";
                larghezzaDescr = 20;
            } else {
                formatTabella = "%-12s%9s%8s";
                larghezzaDescr = 12;
            }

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

            // The category tree is walked for every non-zero category, so nodeRoot must be
            // supplied whenever categories are printed.
            if (listaCategorie != null && isPrintCategorie && !listaCategorie.isEmpty()) {
                command.printNonFiscalLine("VENDUTO PER CATEGORIA", myDoubleHeightCenter);
                String formatCategoria;

                if (lineTextPrinterProcol(modello)) {
                    // 18+18 = 36 or 15+14 = 29 characters. The description sits on its own line
                    // above the quantities.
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
                        // The full category path from the tree, cut to the row size, is printed
                        // instead of the single category name.
                        command.printNonFiscalLine(
                                Utils.substring(Utils.fixStringSf20(nodeRoot.getNodePositionBy(categoria -> categoria.getId() == cat.getIdCat()).getPathAsString(Categoria::getDescrizione)), rowSize),
                                NO_PARAMS
                        );

                        command.printNonFiscalLine(String.format(formatCategoria, cat.getPezziStr(), Utils.decimalFormat(cat.getTotale())), NO_PARAMS);
                    }
                }
                command.printNewLine();
            }

            if (listaProd != null && !listaProd.isEmpty() && isPrintProdotti) {
                command.printNonFiscalLine("VENDUTO PER PRODOTTO", myDoubleHeightCenter);
                String formatProdotto;

                if (lineTextPrinterProcol(modello)) {
                    // 18+10+14 = 42 or 12+7+9 = 28 characters. larghezzaCodice matches the first
                    // column so the code fits.
                    formatProdotto = "%-18s%10s%14s";
                } else {
                    formatProdotto = "%12s%7s%9s";
                }

                int rowSize = modello.getRowSize();
                int larghezzaCodice = (lineTextPrinterProcol(modello)) ? 18 : 12;

                command.printNonFiscalLine(String.format(formatProdotto, "Codice", "Pezzi", "Euro"), NO_PARAMS);
                command.printNonFiscalLine("Descrizione", NO_PARAMS);
                command.printBreakLine();

                // Unlike the other sections, products are printed even when their total is 0.
                for (RF_ItemProdotti prod : listaProd) {
                    command.printNonFiscalLine(String.format(formatProdotto, prod.getCodice(larghezzaCodice), prod.getPezziPrint(), Utils.decimalFormat(prod.getTotale())), NO_PARAMS);
                    command.printNonFiscalLine(prod.getDescrizione(rowSize), NO_PARAMS);
                }

                command.printNewLine(2);
            }

            if (cassiere.getFlagGestioneAcconto()) {
                // Advances print only when advance handling is on for the operator, the caller
                // asked for them, and the data is present.
                if (isPrintAcconti && acconti != null) {
                    final String formatAcconti;
                    if (lineTextPrinterProcol(modello)) {
                        // 25+24 = 49 or 13+17 = 30 characters.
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
            command.printNonFiscalLine(strFormatRow2(15, "Fatture dirette", fattureDirette), NO_PARAMS);

            command.printNewLine();

            command.printNonFiscalLine(strFormatRow2(15, "TOTAL IN CASSA", totaleInCassa), NO_PARAMS);
            command.printNewLine(2);
            command.printNonFiscalLine("Stampato il " + DateController.getInstance(mContext).todayCurrentPattern().replace("/", "-"), NO_PARAMS);
            command.printNewLine();
            command.printNonFiscalLine("Operatore", NO_PARAMS);
            // The operator id is left-padded with zeros to 8 characters, e.g. 42 becomes 00000042.
            command.printNonFiscalLine(String.format("%8s", cassiere.getId()).replace(' ', '0'), NO_PARAMS);

            // FOOTER Olivetti
            command.finishNonFiscalPrint();

            // Takes the accumulated commands and empties the builder, then sends everything in one
            // request.
            return client.stampa(command.getCommandAndReset());
        } catch (Exception e) {
            manageConnectionError("STAMPA RAPPORTO FINANZIARIO", e);
            return new OlivettiWSResponse(9998, e.getMessage(), "");
        }
    }

}
