package it.obvedor.wycash.database.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.models.filter.FilterRapportoFinanziario;
import it.obvedor.wycash.models.vendita.VenbanPayments;
import it.obvedor.wycash.utils.TreeNode;
import java.math.BigDecimal;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

public class DBHandler extends SQLiteOpenHelper {

	/**
	 * Sends only the newest completed, unsynced movement (highest _id). Returns an empty object
	 * when there is none and null on any error, so callers can tell nothing-to-send from failure.
	 * The local-fiscal mode also sends MVG and ANG.
	 */
	public synchronized JSONObject getDataToSend(String deviceID,boolean isLocalFiscal) {
		JSONObject object = new JSONObject();
		Cursor cursorVenban = null; // tb_venban
		Cursor cursorTotaleIva = null;
		Cursor cursorTotaleCategorie = null;
		Cursor cursorProdotti = null;
		try {
			String whereClause = "";
			String whereClauseSC = "";
			if(isLocalFiscal) {
				whereClause = "tb_venban.completed = 1 AND tb_venban.sync = 0 AND tb_venban.tipo_movimento NOT IN ('FT','MVT')";
				// The SC clause also drops RC, so discount totals never count RC movements, while
				// the VAT, category and product sections still do.
				whereClauseSC = "tb_venban.completed = 1 AND tb_venban.sync = 0 AND tb_venban.tipo_movimento NOT IN ('FT','MVT','RC')";
			}
			else {
				whereClause = "tb_venban.completed = 1 AND tb_venban.sync = 0 AND tb_venban.tipo_movimento NOT IN ('FT','MVT','MVG','ANG')";
				whereClauseSC = "tb_venban.completed = 1 AND tb_venban.sync = 0 AND tb_venban.tipo_movimento NOT IN ('FT','MVT','MVG','RC','ANG')";
			}
			long idScontrino = 0;
			String venbanData = "";
			String query_venban = "SELECT _id,data,totale as totale,totale_pezzi as pezzi, " +
					"strftime('%H',data),PAGA1 as contanti,PAGA2 as carte," +
					"PAGA3 as assegni,PAGA4 as credito,PAGA5,PAGA6,PAGA7,PAGA8,tipo_movimento,PAGA10 " +
					"FROM tb_venban WHERE "+ whereClause +" " +
					"ORDER BY tb_venban._id DESC LIMIT 1";
			cursorVenban = rawQuery(query_venban);
			while (cursorVenban.moveToNext()) {
				idScontrino = cursorVenban.getLong(0);
				venbanData = cursorVenban.getString(1);
				//Creazione Json Body per invio
				object.put("Device", deviceID);
				object.put("VenbanId", idScontrino);
				object.put("VenbanData", venbanData);
				object.put("TotaleEuro", cursorVenban.getDouble(2));
				double totalePezzi = 0;
				// Only SC, MVG and AN report pieces; every other type sends 0 in TotalePezzi.
				if(cursorVenban.getString(13).equalsIgnoreCase("SC")
						|| cursorVenban.getString(13).equalsIgnoreCase("MVG")
						|| cursorVenban.getString(13).equalsIgnoreCase("AN")){
					totalePezzi = cursorVenban.getDouble(3);
				}
				object.put("TotalePezzi", totalePezzi);
				object.put("FasciaOraria", cursorVenban.getString(4));
				object.put("Paga1", cursorVenban.getDouble(5));
				object.put("Paga2", cursorVenban.getDouble(6));
				object.put("Paga3", cursorVenban.getDouble(7));
				object.put("Paga4", cursorVenban.getDouble(8));
				object.put("Paga5", cursorVenban.getDouble(9));
				object.put("Paga6", cursorVenban.getDouble(10));
				object.put("Paga7", cursorVenban.getDouble(11));
				object.put("Paga8", cursorVenban.getDouble(12));
				object.put("DescrizionePaga5", getFormaPagamentoByCodiceInterno(5));
				object.put("DescrizionePaga6", getFormaPagamentoByCodiceInterno(6));
				object.put("DescrizionePaga7", getFormaPagamentoByCodiceInterno(7));
				object.put("DescrizionePaga8", getFormaPagamentoByCodiceInterno(8));
				object.put("IncrementaScontrini", cursorVenban.getString(13).equalsIgnoreCase("SC") || cursorVenban.getString(13).equalsIgnoreCase("AN"));//SE E' UNO SCONTRINO NORMALE DEVE INCREMENTARE IL NUMERO DI SCONTRINI
				JSONArray array_pagamenti_personalizzati = new JSONArray();
				for(VenbanPayments payment: getCustomPaymentsByVenbanId(idScontrino)){
					JSONObject json_payment = new JSONObject();
					json_payment.put("Descrizione", payment.getDescrizione());
					json_payment.put("Totale", payment.getTotale());
					array_pagamenti_personalizzati.put(json_payment);
				}
				// A non-zero PAGA10 goes out as one extra custom payment named "Altri Pagamenti".
				if(cursorVenban.getDouble(14)>0) {
					JSONObject json_payment = new JSONObject();
					json_payment.put("Descrizione", "Altri Pagamenti");
					json_payment.put("Totale", cursorVenban.getDouble(14));
					array_pagamenti_personalizzati.put(json_payment);
				}
				if(array_pagamenti_personalizzati.length()>0)
					object.put("PagamentiPersonalizzati", array_pagamenti_personalizzati);
			}
			cursorVenban.close();
			// An _id of 0 is treated as no row found.
			if(idScontrino!=0) {
				String whereClauseAndIdScontrino = whereClause+" AND tb_venban._id="+idScontrino;
				String whereClauseSCAndIdScontrino = whereClauseSC+" AND tb_venban._id="+idScontrino;
				// TotaleSconti is the line discounts, plus the receipt-level 'SC' rows, minus the
				// 'MG' rows. Each sum is rounded half-up to 2 decimals and made absolute first.
				// Example: price 10, discounted 8, qty 3 gives 6; SC rows of -2 add 2; MG rows of
				// 1 subtract 1; the result is 7.
				double sconti = 0;
				//Calcolo Totale Sconti con differenza tra prezzo e prezzo scontato
				String query_totale_sconti = "SELECT " +
						"SUM((tb_venbanrow.prezzo * tb_venbanrow.qty)-(tb_venbanrow.prezzo_scontato * tb_venbanrow.qty)) " +
						"FROM tb_venbanrow " +
						"INNER JOIN tb_venban ON tb_venbanrow.id_venban = tb_venban._id " +
						"WHERE tb_venbanrow.prezzo <> tb_venbanrow.prezzo_scontato AND "+ whereClauseSCAndIdScontrino;
				cursorTotaleIva = rawQuery(query_totale_sconti);
				while (cursorTotaleIva.moveToNext())
					sconti += Math.abs(Precision.round(cursorTotaleIva.getDouble(0),2, BigDecimal.ROUND_HALF_UP));
				//Calcolo Totale Sconti Su Scontrino
				String query_totale_sconti_scontrino = "SELECT " +
						"SUM(tb_venbanrow.totale) " +
						"FROM tb_venbanrow " +
						"INNER JOIN tb_venban ON tb_venbanrow.id_venban = tb_venban._id " +
						"WHERE tb_venban.completed = 1 AND tb_venbanrow.tipo IN ('SC') AND "+ whereClauseSCAndIdScontrino;
				// Each cursor is closed before it is reused, because the finally block only closes
				// the last one assigned.
				cursorTotaleIva.close();
				cursorTotaleIva = rawQuery(query_totale_sconti_scontrino);
				while (cursorTotaleIva.moveToNext())
					sconti += Math.abs(Precision.round(cursorTotaleIva.getDouble(0),2, BigDecimal.ROUND_HALF_UP));
				//Calcolo Totale Ribasso Su Scontrino
				String query_totale_ribasso_scontrino = "SELECT " +
						"SUM(tb_venbanrow.totale) " +
						"FROM tb_venbanrow " +
						"INNER JOIN tb_venban ON tb_venbanrow.id_venban = tb_venban._id " +
						"WHERE tb_venban.completed = 1 AND tb_venbanrow.tipo IN ('MG') AND "+ whereClauseSCAndIdScontrino;
				cursorTotaleIva.close();
				cursorTotaleIva = rawQuery(query_totale_ribasso_scontrino);
				while (cursorTotaleIva.moveToNext())
					sconti -= Math.abs(Precision.round(cursorTotaleIva.getDouble(0),2, BigDecimal.ROUND_HALF_UP));
				object.put("TotaleSconti", sconti);
				// SEPARADA ALIQ IVA
				String query_tot_iva = "SELECT tb_aliquote._id,tb_aliquote.descrizione,SUM(tb_venbanrow.totale),COUNT(DISTINCT tb_venbanrow.id_venban) FROM tb_venbanrow" +
						" INNER JOIN tb_aliquote ON tb_venbanrow.id_iva = tb_aliquote._id" +
						" INNER JOIN tb_venban ON tb_venbanrow.id_venban = tb_venban._id" +
						" WHERE "+ whereClauseAndIdScontrino +" GROUP BY tb_venbanrow.id_iva";
				cursorTotaleIva.close();
				cursorTotaleIva = rawQuery(query_tot_iva);
				JSONArray json_aliquote = new JSONArray();
				while (cursorTotaleIva.moveToNext()) {
					JSONObject json_aliquota = new JSONObject();
					json_aliquota.put("Aliquota", cursorTotaleIva.getString(1));
					json_aliquota.put("Totale", cursorTotaleIva.getDouble(2));
					json_aliquota.put("Battute", cursorTotaleIva.getInt(3));
					json_aliquote.put(json_aliquota);
				}
				object.put("AliquoteIva", json_aliquote);
				// The category tree is loaded once and serves both the category and product paths.
				TreeNode<Categoria> categorie = getCategorie();
				// SEPARADA CATEGORIE
				String query_tot_cat = "SELECT tb_categorie._id as idCategoria, SUM(tb_venbanrow.qty) as pezzi, SUM(tb_venbanrow.totale) as totale " +
						"FROM tb_venbanrow " +
						"INNER JOIN tb_prodotti ON tb_venbanrow.id_prodotto=tb_prodotti._id " +
						"INNER JOIN tb_venban ON tb_venbanrow.id_venban=tb_venban._id " +
						"INNER JOIN tb_categorie ON tb_prodotti.id_categoria = tb_categorie._id " +
						"WHERE date(tb_venban.data) = '"+ DateController.formatToInternationalData(DateController.getInternationalPattern().parse(venbanData))+"'";
				query_tot_cat=query_tot_cat+" AND "+ whereClauseAndIdScontrino +" GROUP BY tb_categorie._id ORDER BY totale desc,tb_categorie.descrizione";
				cursorTotaleIva.close();
				cursorTotaleCategorie = rawQuery(query_tot_cat);
				JSONArray json_categorie = new JSONArray();
				while (cursorTotaleCategorie.moveToNext()) {
					int idCat = cursorTotaleCategorie.getInt(0);
					JSONObject json_categoria = new JSONObject();
					json_categoria.put("Categoria", categorie.getNodePositionBy(t -> t.getId()==idCat).getPathAsString(Categoria::getDescrizione));
					json_categoria.put("Totale", cursorTotaleCategorie.getDouble(2));
					json_categoria.put("TotalePezzi", cursorTotaleCategorie.getDouble(1));
					json_categorie.put(json_categoria);
				}
				object.put("Categorie", json_categorie);
				// SEPARATA PRODOTTI
				String query_prodotti = "SELECT tb_prodotti.codice,tb_prodotti.descrizione," +
						"tb_categorie._id,SUM(tb_venbanrow.qty) as pezzi,SUM(tb_venbanrow.totale) as totale from tb_venbanrow " +
						"INNER JOIN tb_prodotti ON tb_venbanrow.id_prodotto=tb_prodotti._id " +
						"INNER JOIN tb_venban on tb_venbanrow.id_venban=tb_venban._id " +
						"INNER JOIN tb_categorie ON tb_categorie._id=tb_prodotti.id_categoria " +
						"WHERE date(tb_venban.data) = '"+ DateController.traduceDate(venbanData,"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd")+"'";
				query_prodotti=query_prodotti+" AND "+ whereClauseAndIdScontrino +" GROUP BY tb_venbanrow.id_prodotto " +
						"ORDER BY totale desc,tb_prodotti.descrizione,tb_prodotti.codice";
				cursorTotaleCategorie.close();
				cursorProdotti = rawQuery(query_prodotti);
				JSONArray json_prodotti = new JSONArray();
				while (cursorProdotti.moveToNext()) {
					JSONObject json_prodotto = new JSONObject();
					int idCat = cursorProdotti.getInt(2);
					json_prodotto.put("CodiceProdotto", cursorProdotti.getString(0));
					json_prodotto.put("Prodotto", cursorProdotti.getString(1));
					json_prodotto.put("categoria", categorie.getNodePositionBy(t -> t.getId()==idCat).getPathAsString(Categoria::getDescrizione));
					json_prodotto.put("TotalePezzi", cursorProdotti.getDouble(3));
					json_prodotto.put("Totale", cursorProdotti.getDouble(4));
					json_prodotti.put(json_prodotto);
				}
				object.put("Prodotti", json_prodotti);
			} else {
				// nessuno scontrino da inviare
				object = new JSONObject();
			}
		} catch (Exception e) {
			manageError(e);
			return null;
		} finally {
			if(cursorVenban != null)
				cursorVenban.close();
			if(cursorProdotti != null)
				cursorProdotti.close();
			if(cursorTotaleCategorie != null)
				cursorTotaleCategorie.close();
			if(cursorTotaleIva != null)
				cursorTotaleIva.close();
		}
		return object;
	}

	public synchronized boolean updateCancelledVenbanJustSyncronized(long idVenban){
		try {
			ContentValues values = new ContentValues();
			values.put("sync", 1);
			getWritableDatabase().update("tb_venban_annullati", values, "_id = " + idVenban, null);
			return true;
		}catch (Exception e) {
			manageError(e);
			return false;
		}
	}

	/**
	 * Only completed movements are marked printed. Reports with a non-zero type select rf_printed
	 * = 0, so this closes the current unprinted period for all four tables.
	 */
	public synchronized void setPrintedComplete(){
		try{
			getWritableDatabase().execSQL("UPDATE tb_venban SET rf_printed = 1 WHERE completed = 1");
			getWritableDatabase().execSQL("UPDATE tb_fatture SET rf_printed = 1");
			getWritableDatabase().execSQL("UPDATE tb_movimenti_cassa SET rf_printed = 1");
			getWritableDatabase().execSQL("UPDATE tb_venban_annullati SET rf_printed = 1");
		}catch (Exception e){
			manageError(e);
		}
	}

	/**
	 * Both dates are compared with date(data), so they must be in yyyy-MM-dd form and the range is
	 * inclusive. Rows reset to 0 are picked up again by getDataToSend. The two updates are
	 * separate, so a failure after the first leaves only tb_venban reset.
	 */
	public synchronized boolean resyncScontriniByPeriod(String dateFrom, String dateTo) {
		try {
			ContentValues values = new ContentValues();
			values.put("sync", 0);
			getWritableDatabase().update("tb_venban", values, "date(" +
					"data) BETWEEN '"+dateFrom+"' AND '"+dateTo+"'", null);
			ContentValues values2 = new ContentValues();
			values2.put("sync", 0);
			getWritableDatabase().update("tb_venban_annullati", values2, "date(" +
					"data) BETWEEN '"+dateFrom+"' AND '"+dateTo+"'", null);
			return true;
		}catch (Exception e) {
			manageError(e);
			return false;
		}
	}

	public synchronized boolean updateVenbanJustSyncronized(long idVenban) {
		try {
			ContentValues values = new ContentValues();
			values.put("sync", 1);
			getWritableDatabase().update("tb_venban", values, "_id = " + idVenban, null);
			return true;
		} catch (Exception e) {
			manageError(e);
			return false;
		}
	}

	/********************************************* ANALISI GLOBALE ************************************************/
	private String whereClouseVenbanRapporto(FilterRapportoFinanziario filter,boolean skipFatture,boolean skipRc){
		// Returns a fragment starting with " AND ", meant to follow an existing condition on
		// tb_venban.
		String whereClause="";
		if(filter.getTypeOfRapporto()==0){
			String tmpInizio = filter.getTmpInizio();
			String tmpFine = filter.getTmpFine();
			int startTime = filter.getOraInizio();
			int endTime = filter.getOraFine();
			// When both hours are 0, the whole day is used: 0:00:00 through 23:59:59.
			if(filter.getOraFine()==0 && filter.getOraInizio()==0) {
				endTime=23;
			}
			// Single-digit hours get a leading zero (9 becomes 09:00:00) so the text comparison
			// against data lines up.
			String startTimeDatePart = Utils.addCharFirst(startTime+":00:00",8,'0');
			String endTimeDatePart = Utils.addCharFirst(endTime+":59:59",8,'0');
			String strTmpRapportoInizio = tmpInizio+" "+startTimeDatePart;
			String strTmpRapportoFine = tmpFine+" "+endTimeDatePart;
			whereClause=" AND tb_venban.data BETWEEN '"+
					strTmpRapportoInizio+"' AND '"+strTmpRapportoFine+"'";
		}else{
			// With a non-zero report type, only unprinted movements count. Hours compare as an
			// HHMMSS integer: hours 9 to 18 give BETWEEN 90000 AND 185959, which is correct
			// because the cast drops the leading zero.
			if(filter.getOraFine()==0 && filter.getOraInizio()==0)
				whereClause=" AND tb_venban.rf_printed = 0";
			else
				whereClause=" AND tb_venban.rf_printed = 0 AND cast(" +
						"strftime('%H%M%S',tb_venban.data) " +
						"AS INTEGER) BETWEEN "+filter.getOraInizio()+"0000 AND "+filter.getOraFine()+"5959";
		}
		// AN, ANG and MVT are always excluded. RC is excluded unless skipRc is set. FT is excluded
		// unless skipFatture is set, but the gestionale case below always excludes it.
		ArrayList<String> types = new ArrayList<>();
		types.add("AN");
		types.add("ANG");
		if(!skipFatture)
			types.add("FT");
		if(!skipRc)
			types.add("RC");
		// The gestionale filter drops SC receipts, and the receipt filter drops MVG movements.
		switch (filter.getTipoSearchMovimento()){
			case MOVIMENTOGESTIONALE:
				types.add("SC");
				if(skipFatture)
					types.add("FT");
				break;
			case SCONTRINO:
				types.add("MVG");
				break;
			default:
				break;
		}
		types.add("MVT");
		whereClause+=" AND tb_venban.tipo_movimento NOT IN('"+ TextUtils.join("','",types)+"')";
		// -2 means tables only, -1 means counter only, 0 means every room, and any other value is
		// a specific room.
		switch (filter.getIdSala()){
			case -2:
				// solo tavoli
				whereClause+=" AND tb_venban.id_sala = 0 AND tb_venban.id_tavolo > 0";
				break;
			case -1:
				// solo banco
				whereClause+=" AND tb_venban.id_sala = 0 AND tb_venban.id_tavolo = 0";
				break;
			case 0:
				// tutte le sale
				break;
			default:
				whereClause+=" AND tb_venban.id_sala = "+filter.getIdSala();
				break;
		}
		// The cashier filter applies only when no waiter is selected. The row-level queries apply
		// the waiter filter in the opposite case, so the two filters never combine.
		if((filter.getIdCassiere()!=0 && filter.getIdCameriere()<=0))
			whereClause+=" AND tb_venban.id_cassiere = "+filter.getIdCassiere();
		return whereClause;
	}

	private String whereClouseFattureRapporto(FilterRapportoFinanziario filter){
		String whereClause="";
		if(filter.getTypeOfRapporto()==0){
			// data_fattura holds day, month and year at positions 1, 4 and 7. It is rebuilt as
			// yyyy-MM-dd so the range compares correctly.
			whereClause="date(substr(data_fattura,7,4) || '-' || substr(data_fattura,4,2) || '-' || substr(data_fattura,1,2)) " +
					"BETWEEN '"+filter.getTmpInizio()+"' AND '"+filter.getTmpFine()+"'";
		}else{
			whereClause="tb_fatture.rf_printed= 0";
		}
		if((filter.getIdCassiere()!=0 && filter.getIdCameriere()<=0))
			whereClause+=" AND id_cassiere = "+filter.getIdCassiere();
		return whereClause;
	}

	public synchronized Cursor getTotaleEuroFattureRapporto(FilterRapportoFinanziario filter){
		String whereClause=" WHERE nota_credito = 0 AND "+whereClouseFattureRapporto(filter);
		String query;
		if (filter.filterByCat())
			query = createQueryOnylTotalFatRow(filter, whereClause);
		else
			query = "SELECT COUNT(_id),ifnull(sum(importo),0) FROM tb_fatture" + whereClause;
		return rawQuery(query);
	}

	/**
	 * Direct invoices are not filtered on nota_credito, so credit notes flagged as direct are
	 * counted here as well.
	 */
	public synchronized Cursor getTotaleEuroFattureDiretteRapporto(FilterRapportoFinanziario filter){
		String whereClause=" WHERE fattura_diretta = 1 AND "+whereClouseFattureRapporto(filter);
		String query;
		if (filter.filterByCat())
			query = createQueryOnylTotalFatRow(filter, whereClause);
		else
			query = "SELECT COUNT(_id),ifnull(sum(importo),0) FROM tb_fatture" + whereClause;
		return rawQuery(query);
	}

	public synchronized Cursor getTotaleEuroNoteCreditoRapporto(FilterRapportoFinanziario filter){
		String whereClause=" WHERE nota_credito = 1 AND "+whereClouseFattureRapporto(filter);
		String query;
		if (filter.filterByCat())
			query = createQueryOnylTotalFatRow(filter, whereClause);
		else
			query = "SELECT COUNT(_id),ifnull(sum(importo),0) FROM tb_fatture" + whereClause;
		return rawQuery(query);
	}

	public synchronized Cursor getTotalePagamentiFatturaRapport(FilterRapportoFinanziario filter){
		String whereClause=whereClouseFattureRapporto(filter);
		// There is no nota_credito filter, so credit notes are grouped with ordinary invoices by
		// payment type.
		String query = "SELECT id_pagamento_ftpa,SUM(importo),COUNT(_id) FROM tb_fatture WHERE "+whereClause+" GROUP BY id_pagamento_ftpa";
		return rawQuery(query);
	}

	public synchronized Cursor getTotaliResoRapporto(FilterRapportoFinanziario filter){
		// Only 'RE' rows are summed. RC movements stay in the subquery because skipRc is true.
		// COUNT(qty) counts rows, not pieces.
		String query="SELECT SUM(tb_venbanrow.totale),COUNT(tb_venbanrow.qty),tb_venbanrow._id as venbanFilter "
				+"FROM tb_venbanrow "
				+"WHERE tb_venbanrow.id_venban IN "
				+"(SELECT tb_venban._id FROM tb_venban "
				+"WHERE tb_venban.completed = 1 "
				+whereClouseVenbanRapporto(filter,false,true)+")"
				+" AND tb_venbanrow.tipo = 'RE'";
		if(filter.getIdCassiere()<=0 && filter.getIdCameriere()!=0)
			query+=" AND tb_venbanrow.id_cameriere = "+filter.getIdCameriere();
		if(filter.filterByCat())
			query+=" AND tb_venbanrow.id_prodotto IN ("+filter.getFilterIdProd()+")";
		return rawQuery(query);
	}

	public synchronized Cursor getTotaliAnnullatiRapporto(FilterRapportoFinanziario filter){
		String query;
		if(filter.getTypeOfRapporto()==0)
			query="SELECT SUM(tb_venban_annullati. totale),SUM(" +
					"tb_venban_annullati.totale_pezzi),count(tb_venban_annullati._id) " +
					"FROM tb_venban_annullati " +
					"WHERE _id > 0 AND date(tb_venban_annullati.data) " +
					"BETWEEN '" + filter.getTmpInizio() + "' AND '" + filter.getTmpFine() + "'";
		else
			query="SELECT SUM(tb_venban_annullati. totale),SUM(" +
					"tb_venban_annullati.totale_pezzi),count(tb_venban_annullati._id) " +
					"FROM tb_venban_annullati WHERE _id > 0 AND tb_venban_annullati.rf_printed = 0";
		// The hour window applies in both modes here. In date mode, the range above covers whole
		// days.
		if(filter.getOraFine()!=0 || filter.getOraInizio()!=0)
			query+=" AND cast(strftime('%H%M%S',tb_venban_annullati.data) " +
					"AS " +
					"INTEGER) BETWEEN "+filter.getOraInizio()+"0000 AND "+filter.getOraFine()+"5959";
		ArrayList<String> types = new ArrayList<>();
		switch (filter.getTipoSearchMovimento()){
			case MOVIMENTOGESTIONALE:
				types.add("SC");
				break;
			case SCONTRINO:
				types.add("MVG");
				break;
			default:
				break;
		}
		types.add("MVT");
		query+=" AND tb_venban_annullati.tipo NOT IN('"+TextUtils.join("','",types)+"')";
		// Unlike the venban clause, the cashier filter applies here even when a waiter is
		// selected.
		if((filter.getIdCassiere()!=0))
			query+=" AND tb_venban_annullati.id_cassiere = "+filter.getIdCassiere();
		return rawQuery(query);
	}

	public synchronized Cursor getTotaliScontoRigoRapporto(FilterRapportoFinanziario filter){
		// The count is the number of discounted rows; the sum is the line discount before any
		// rounding.
		String query="SELECT " +
				"SUM((tb_venbanrow.prezzo * tb_venbanrow.qty) - (tb_venbanrow.prezzo_scontato * tb_venbanrow.qty)), " +
				"COUNT(tb_venbanrow.qty)," +
				"tb_venbanrow.id_venban as venbanFilter "
				+"FROM tb_venbanrow "
				+"WHERE tb_venbanrow.prezzo <> tb_venbanrow.prezzo_scontato AND tb_venbanrow.id_venban IN "
				+"(SELECT tb_venban._id FROM tb_venban "
				+"WHERE tb_venban.completed = 1 "
				+whereClouseVenbanRapporto(filter,false,false)+")";
		if(filter.getIdCassiere()<=0 && filter.getIdCameriere()!=0)
			query+=" AND tb_venbanrow.id_cameriere = "+filter.getIdCameriere();
		return rawQuery(query);
	}
}
