package it.obvedor.wycash.printers.axon;

import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecProtocolException;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.library.printerlibrary.axon.IAxonMicrelecProtocol;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.controllers.ComandeController;
import it.obvedor.wycash.models.Nota;
import it.obvedor.wycash.models.cards.fidelity.Fidelity;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;
import it.obvedor.wycash.models.customer.Cliente;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.productfiltres.GetById;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.stampa.ItemStampaFiscale;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.models.vendita.VenbanRow;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.utils.TreeNode;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class AxonPrinter extends AbstractPrinter {

	public boolean GESTIONE_ACCODAMENTO = false;

	private final IAxonMicrelecProtocol instance;

	/**
	 * Prints the non-fiscal tail of a fiscal receipt and returns whether any of its optional
	 * sections applied. The sconto is added back to the sale total before the per-person share is
	 * computed.
	 */
	private boolean printNonFiscalInScontrino(ItemStampaFiscale isp, double sconto) throws AxonMicrelecProtocolException, Exception {
		Cliente c;
		if (isp.getVenban().getIdCliente() > 0) {
			c = dbHandler.getClienteById(isp.getVenban().getIdCliente());
		} else {
			c = null;
		}

		Tavolo t = isp.getTavolo();
		Sala sala = isp.getSala();

		Cassiere cassiere = isp.getCassiere();

		// Each clause matches the guard of one section printed below. A section added or changed
		// there needs the same clause here, or the break lines and the return value will not
		// reflect it.
		boolean readTimeOffServiceAfterLoad = (t != null && t.isTipoAspDom() && t.getIdOrdineWydelivery() == 0)
				||
				(configuration.isContoRomana() && isp.getNumeroCopertiRomana() > 1)
				||
				c != null
				||
				//Fidelity
				(ao.CheckWyfidelityLicenceActivation() && isp.getFidelity() != null
				&& isp.getFidelity().getProfilo().isRiepilogoScontrino()
				&& !isp.getFidelity().getProfilo().getType().equals(FidelityProfilo.FidelityType.SCONTO_FISSO)
				&& !isp.getFidelity().getProfilo().getType().equals(FidelityProfilo.FidelityType.SCONTO_PERC))
				||
				//Ticket comande
				(configuration.getStampaTicketComande() > 0 && t != null && t.getId() == 0 && !t.isTipoAspDom() && isp.getOrdineWydelivery() == null)
					//Note Scontrino
				|| ( isp.getNote() != null && !isp.getNote().isEmpty() )
				||
				//Stampa Barcode nello scontrino
				configuration.isStampaScontrinoBarcode();

		// For a digital receipt (email set), the optional sections are enclosed between two break
		// lines, and only when at least one section applies.
		if (readTimeOffServiceAfterLoad && !isp.getEmailPerScDigitale().isEmpty()) {
			//stampo una riga di stacco documento
			instance.printNonFiscalBreakLine();
		}

		if((t != null && t.isTipoAspDom() && t.getIdOrdineWydelivery() == 0)){
			instance.printNonFiscalLine(
							(t.getType().equalsIgnoreCase("A") ? "ASPORTO": "DOMICILIO")
									+ " NUM #"+ t.getNumeroAsporto(),NO_PARAMS);
			instance.printNonFiscalLine(
							"CLIENTE " + saleTextPrinterProtocol(t.getDescrizione(), modello),NO_PARAMS);
			if(t.getClienteAsporto() != null && t.getClienteAsporto().getNote() != null){
				stampaNoteTavolo(t);
			}
		}else if (isp.getEmailPerScDigitale().isEmpty() && ao.isRistorazione() && t != null && sala != null && t.getId() > 0 && t.getIdOrdineWydelivery() == 0 && configuration.getStampaTavoloSala()) {
			instance.printNonFiscalLine("TAVOLO-SALA", NO_PARAMS);
			instance.printNonFiscalLine(t.getDescrizione() + "-" + sala.getDescrizione(), NO_PARAMS);
		}

		if (configuration.isContoRomana() && isp.getNumeroCopertiRomana() > 1) {
			instance.printNonFiscalEmptyLine();
			// The discount is added back before dividing. For example, totale 90 with sconto 10
			// and 4 coperti gives 25 per person.
			instance.printNonFiscalLine(
					"Tot. a persona : " + Utils.decimalFormat((isp.getVenban().getTotale() + sconto) / isp.getNumeroCopertiRomana()) + " Euro"
					,NO_PARAMS);
		}

		//Stampo i dati cliente
		if (isp.getVenban().getIdCliente() > 0) {
			Cliente cl = dbHandler.getClienteById(isp.getVenban().getIdCliente());
			if (cl != null) {
				stampaCliente(cl, false);
			}
		}

		////////////////////////////////////////////////////////////
		//STAMPO IL RIEPILOGO DEI PUNTI WYFIDELITY SU SCONTRINO - inizio
		////////////////////////////////////////////////////////////
		if (ao.CheckWyfidelityLicenceActivation()
				&& isp.getFidelity() != null
				&& isp.getFidelity().getProfilo().isRiepilogoScontrino()
				&& !isp.getFidelity().getProfilo().getType().equals(FidelityProfilo.FidelityType.SCONTO_FISSO)
				&& !isp.getFidelity().getProfilo().getType().equals(FidelityProfilo.FidelityType.SCONTO_PERC)) {
			//copio i dati del fidelity
			Fidelity fidelityUpdated
					= new Fidelity(isp.getFidelity());
			fidelityUpdated.setPuntiGuadagnati(
					isp.getFidelity().getFinalPuntiGuadagnati());//imposto il totale dopo la validazione scontrino
			fidelityUpdated.setPuntiInUtilizzo(isp.getFidelity().getPuntiInUtilizzo());
			instance.printNonFiscalEmptyLine();
			stampaStatoPuntiFidelity(
					true,
					fidelityUpdated,
					cassiere);
			instance.printNonFiscalEmptyLine();
		}
		////////////////////////////////////////////////////////////
		//STAMPO IL RIEPILOGO DEI PUNTI WYFIDELITY SU SCONTRINO - fine
		////////////////////////////////////////////////////////////
		if (isp.getEmailPerScDigitale().isEmpty()) {
			if (configuration.getStampaCassiereAFineScontrino()) {
				instance.printNonFiscalEmptyLine();
				instance.printNonFiscalLine("OPERATORE", NO_PARAMS);
				instance.printNonFiscalLine(
						String.format("%8s", cassiere.getId()).replace(' ', '0'),NO_PARAMS);
				instance.printNonFiscalEmptyLine();
			}
		}


		if (isp.getEmailPerScDigitale().isEmpty()) {
			stampaPieScontrino();
		}

		//STAMPO il numero ticket per le vendite senza tavolo, non asporto/domicilio e non Wydelivery
		if (configuration.getStampaTicketComande() > 0 && t != null && t.getId() == 0 && !t.isTipoAspDom() && isp.getOrdineWydelivery() == null ) {

			//no ticket se esplicitamente richiesto dal tavolo acconto -> true
			if (!t.isTicketAccontoDisabled()) {

				instance.printNonFiscalEmptyLine();

				// A value of 1 prints a single ticket number. Any other positive value prints the
				// multi-line numbering, sized to the model's row width.
				if (configuration.getStampaTicketComande() == 1) {

					instance.printNonFiscalLine("TICKET NUMERO",new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
					instance.printNonFiscalLine(
							String.valueOf(ComandeController.GetTicket(mContext, "")),
							DHEIGHT_CENTER_PARAMS);

				} else {

					ArrayList<String> numeriComandaBig = ComandeController.GetNumerazioneComandeTicket(modello.getModelloBase().getRowSize());

					if (!numeriComandaBig.isEmpty()) {

						if (!configuration.getTextHeaderCoda().isEmpty()) {
							// Header and footer text may span several lines. Each line is printed
							// on its own.
							for (String s : configuration.getTextHeaderCoda().split("\\n")) {
								instance.printNonFiscalLine(Utils.fixStringSf20(s),DHEIGHT_CENTER_PARAMS);
							}
						}

						for (String s : numeriComandaBig) {
							instance.printNonFiscalLine(
									Utils.substring(s, lenHeaderDisplay(modello)),
									new WritePrinterParams(false, true));
						}

						if (!configuration.getTextFooterCoda().isEmpty()) {
							instance.printNonFiscalEmptyLine();
							for (String s : configuration.getTextFooterCoda().split("\\n")) {
								instance.printNonFiscalLine(Utils.fixStringSf20(s), NO_PARAMS_CENTER);
							}
						}

					}
				}

				instance.printNonFiscalEmptyLine();
			}

		}

		////////////////////////////////////////////////////////////
		//Stampo le annotazioni scontrino -  Inizio
		////////////////////////////////////////////////////////////
		if ( isp.getNote() != null && !isp.getNote().isEmpty() ) {
			instance.printNonFiscalEmptyLine();
			instance.printNonFiscalLine("ANNOTAZIONI", NO_PARAMS_CENTER);
			for(Nota n : isp.getNote()){
				instance.printNonFiscalMultiLine(Utils.fixStringSf20(n.getLine()), NO_PARAMS);
			}
			instance.printNonFiscalEmptyLine();
		}
		////////////////////////////////////////////////////////////
		//Stampo le annotazioni scontrino -  Fine
		////////////////////////////////////////////////////////////

		//Stampa barcode sullo scontrino.
		if (configuration.isStampaScontrinoBarcode()) {
				if (isp.getEmailPerScDigitale().isEmpty()) {
					// The barcode payload is the sale id left-padded with zeros to 13 digits, so
					// id 42 becomes 0000000000042.
					instance.writeCommand(
							"[/60/2/2" +
									"/73/13/"
									+ StringUtils.leftPad(String.valueOf(isp.getVenban().getId()), 13, "0")
									+ "//");

					//due righe vuote dopo il barcode se la stampante non usa il protocollo a riga
					if (!lineTextPrinterProcol(modello)) {
						instance.printNonFiscalEmptyLine(2);
					}
				} else {
					// A digital receipt gets the same 13-digit id as plain text instead of a
					// printed barcode.
					instance.printNonFiscalLine("BARCODE DOC " + StringUtils.leftPad(String.valueOf(isp.getVenban().getId()), 13, "0"), NO_PARAMS_CENTER);
				}
		}

		if (readTimeOffServiceAfterLoad && !isp.getEmailPerScDigitale().isEmpty()) {
			//stampo una riga di stacco documento
			instance.printNonFiscalBreakLine();
		}

		return readTimeOffServiceAfterLoad;
	}

	@Override
	public AxonMicrelecReplyPacketData stampaScontrinoCortesia(long idVenban) {
		Venban venban = dbHandler.getVenbanByIdVenban(idVenban);

		TreeNode<VenbanRow> nodes = dbHandler.getVenbanRowsByVenbanId(idVenban,false);

		// Must run before any call on instance in this method.
		instanceAxon();

		AxonMicrelecReplyPacketData axonMicrelecReplyPacketData;
		try {
			instance.checkPrinterStatus();

			instance.writeCommand(",/10");

			// Queuing starts here and stops only after "m/" at the end. If an exception is thrown
			// in between, stopQueing is never reached.
			if(GESTIONE_ACCODAMENTO){
				instance.startQueuing();
			}

			// Retry limits are scaled by the number of sale rows, so longer receipts tolerate a
			// busy printer for longer.
			instance.increaseRetryParametersIfBusy(nodes.getCurrentSize());
			//STAMPO L'INTESTAZIONE DEL NEGOZIO
			stampaIntestazione();

			instance.writeCommand("W/");

			instance.printNonFiscalLine("SCONTRINO CORTESIA", NO_PARAMS);

			instance.printNonFiscalEmptyLine();

			// A row is skipped when its product is flagged as excluded from the receipt. That
			// check queries the database once per row.
			for (VenbanRow row : nodes.toValueList()) {
				//ESCLUDO LE RIGHE RE, quelle a prezzo zero (se non richieste) o negativo e i prodotti esclusi dallo scontrino
				if (((row.getTipo().equalsIgnoreCase("RE")) || ((!configuration.isPrintFiscalZero() && (row.getPrezzo() == 0)) && !row.getTipo().equalsIgnoreCase("ME")))
						|| row.getPrezzo() <= 0
						|| dbHandler.getEscludiScontrinoByProductId(row.getIdProdotto())) {
					continue;
				}
				Prodotto prodotto = dbHandler.getProduct(new GetById(row.getIdProdotto()));
				if (prodotto != null) {
					// Weighed products print the quantity with three decimals and a comma, so 1.25
					// prints as 1,250 kg.
					if (prodotto.getaPeso()) {

						// The line protocol fits quantity and description on one line. Other
						// models split them over two narrower lines.
						if (lineTextPrinterProcol(modello)) {
							instance.printNonFiscalLine(
									String.format("%-5s", Utils.replaceChar(String.format("%.3f", row.getQty()), ".", ",")) + " kg X " + String.format("%-36s", row.getDescrizioneProdottoEcr(36)),NO_PARAMS);
						} else {
							instance.printNonFiscalLine(
									String.format("%-12s", Utils.replaceChar(String.format("%.3f", row.getQty()) + " kg", ".", ",")),NO_PARAMS);
							instance.printNonFiscalLine(
									String.format("%-23s", " X " + saleTextPrinterProtocol(row.getDescrizioneProdottoEcr(), modello)),NO_PARAMS);
						}

					} else {
						if (lineTextPrinterProcol(modello)) {
							instance.printNonFiscalLine(
									String.format("%-3s", (int) row.getQty()) + " X " + String.format("%-40s", row.getDescrizioneProdottoEcr(40)),NO_PARAMS);
						} else {
							instance.printNonFiscalLine(
									String.format("%-3s", (int) row.getQty()) + " X " + String.format("%-20s", row.getDescrizioneProdottoEcr(20)),NO_PARAMS);

						}
					}
				} else {
					// A row whose product is not found in the database is printed in the
					// unit-quantity format.
					if (lineTextPrinterProcol(modello)) {
						instance.printNonFiscalLine(
								String.format("%-3s", (int) row.getQty()) + " X " + String.format("%-40s", row.getDescrizioneProdottoEcr(40)),NO_PARAMS);
					} else {
						instance.printNonFiscalLine(
								String.format("%-3s", (int) row.getQty()) + " X " + String.format("%-20s", row.getDescrizioneProdottoEcr(20)),NO_PARAMS);
					}
				}
			}

			instance.printNonFiscalEmptyLine(2);

			instance.printNonFiscalLine("NUM SCONTRINO : " + venban.getNumero(), NO_PARAMS);
			instance.printNonFiscalLine("DATA E ORA :" + venban.getData(), NO_PARAMS);

			if (configuration.getStampaCassiereAFineScontrino()) {
				instance.printNonFiscalLine("OPERATORE", NO_PARAMS);
				instance.printNonFiscalLine(
						String.format("%8s", venban.getIdCassiere()).replace(' ', '0'),NO_PARAMS);
			}

			stampaPieScontrino();

			ArrayList<Nota> note_scontrino = dbHandler.getNoteScontrinoByVenbanId(idVenban);
			if (note_scontrino != null && !note_scontrino.isEmpty()) {
				instance.printNonFiscalEmptyLine();
				instance.printNonFiscalLine("ANNOTAZIONI", NO_PARAMS_CENTER);
				for (Nota n : note_scontrino) {
					instance.printNonFiscalMultiLine(Utils.fixStringSf20(n.getLine()), NO_PARAMS);
				}

				instance.printNonFiscalEmptyLine();
			}

			//Stampa barcode sullo scontrino.
			if (configuration.isStampaScontrinoBarcode()) {
				instance.writeCommand(
						"[/60/2/2" +
								"/73/13/"
								+ StringUtils.leftPad(String.valueOf(idVenban), 13, "0")
								+ "//");
			}

			stampaPieNonFiscali();

			//STAMPO UNA LINEA VUOTA
			instance.printNonFiscalEmptyLine();

			// The preceding lines are sent between "W/" and this command.
			instance.writeCommand("m/");

			if(GESTIONE_ACCODAMENTO){
				instance.stopQueing();
				instance.writeDoubleQ6();
			}

			// Built only when every command above completed without throwing.
			axonMicrelecReplyPacketData = new AxonMicrelecReplyPacketData(0, "");

		} catch (AxonMicrelecProtocolException e) {
			axonMicrelecReplyPacketData = e.getReplyPacketData();
		} catch (Exception e) {
			manageConnectionError("STAMPA SCONTRINO CORTESIA", e);

			axonMicrelecReplyPacketData = new AxonMicrelecReplyPacketData(-55003, null);
		} finally {
			// Runs after success and after both kinds of failure, so the connection is always
			// released.
			instance.disconnect();
		}

		return axonMicrelecReplyPacketData;
	}
}
