package it.obvedor.wycash.database.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import it.brasabex.utilslibrary.Precision;
import it.obvedor.wycash.models.ItemStoricoPayedCard;
import it.obvedor.wycash.models.OrdineTabacchi;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;
import it.obvedor.wycash.models.filter.FilterRapportoFinanziario;
import java.util.ArrayList;

/**
 * Report and ordering queries built as raw SQL strings over the sales tables.
 */
public class DBHandler extends SQLiteOpenHelper {
	public Cursor getVendutoGiftGiorniRapporto(FilterRapportoFinanziario filter) {
		StringBuilder query=new StringBuilder("SELECT tb1.data,SUM(tb1.emessiEuro),SUM(tb1.emessiNum),SUM(tb1.riscossoEuro),SUM(tb1.riscossoNum),tb1.venbanFilter");
		query.append(" FROM (");
		query.append("SELECT tb_venban_gift_card.id_venban as venbanFilter,");
		query.append("DATE(tb_stoico_prepagata.data) as data,");
		// Operation codes come from traduce() and are concatenated into the SQL as literals rather
		// than bound as parameters.
		query.append("CASE tb_stoico_prepagata.operazione WHEN ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.CREAZIONE));
		// SQLite accepts 'riscossi'end without a space because the closing quote ends the token.
		// Here only CREAZIONE counts as issued. Every other operation falls into the 'riscossi'
		// group.
		query.append(" THEN 'emessi' ELSE  'riscossi'end as oper,");
		query.append("ifnull(CASE tb_stoico_prepagata.operazione WHEN ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.CREAZIONE));
		// The CASE is evaluated once per oper group, so each group fills either the emessi pair or
		// the riscosso pair. ifnull turns the other pair into 0 so the outer SUM returns 0 rather
		// than NULL when a day has only one kind.
		query.append(" THEN  SUM ( tb_stoico_prepagata.importo_operazione) END,0) as emessiEuro,");
		query.append("ifnull(CASE tb_stoico_prepagata.operazione WHEN ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.CREAZIONE));
		query.append(" THEN  COUNT (*) END,0) as emessiNum,");
		query.append("ifnull(CASE tb_stoico_prepagata.operazione WHEN ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.PAGAMENTO));
		query.append(" THEN  SUM ( tb_stoico_prepagata.importo_operazione) END,0) as riscossoEuro,");
		query.append("ifnull(CASE tb_stoico_prepagata.operazione WHEN ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.PAGAMENTO));
		query.append(" THEN   COUNT (*) END,0) as riscossoNum");

		query.append("  FROM tb_stoico_prepagata INNER JOIN ");

		query.append("tb_venban_gift_card ON tb_stoico_prepagata._id = tb_venban_gift_card.id_storico_operazione");

		query.append(" INNER JOIN ");

		query.append("tb_venban ON tb_venban_gift_card.id_venban = tb_venban._id");

		query.append(" INNER JOIN ");

		query.append("tb_giftcard ON tb_stoico_prepagata.id_gift=tb_giftcard._id");

		query.append(" INNER JOIN ");

		// The profile type is filtered inside the join, so cards whose profile is not a gift card
		// drop out entirely.
		query.append("tb_fidelity_profilo ON tb_giftcard.id_profilo= tb_fidelity_profilo._id AND tb_fidelity_profilo.type_profilo=")
		.append(FidelityProfilo.FidelityType.traduceInt(FidelityProfilo.FidelityType.GIFT_CARD));



		query.append(" WHERE tb_venban.completed = 1");
		// The fragment is appended directly after "completed = 1", so it must be empty or start
		// with a conjunction such as AND.
		query.append( whereClouseVenbanRapporto(filter, true, true));
		// The inner query groups by oper alone, so it yields at most two rows, 'emessi' and
		// 'riscossi'. The outer query merges them per date. Callers read the result by position: 0
		// date, 1 issued amount, 2 issued count, 3 collected amount, 4 collected count, 5
		// venbanFilter.
		query.append(" GROUP BY oper) as tb1 GROUP BY tb1.data");

		return rawQuery(query.toString());
	}

	public Cursor getVendutoGiftCassieriRapporto(FilterRapportoFinanziario filter) {
		StringBuilder query=new StringBuilder("SELECT tb1.idCassiere,tb1.nominativo,SUM(tb1.emessiEuro),SUM(tb1.emessiNum),SUM(tb1.riscossoEuro),SUM(tb1.riscossoNum),tb1.venbanFilter");
		query.append(" FROM (");
		query.append("SELECT tb_venban._id as venbanFilter,tb_venban.id_cassiere as idCassiere ,");
		query.append("tb_cassieri.nominativo as nominativo,");
		// Unlike the gift-card day report, issued here also covers GENERICA_POSITIVA and RICARICA.
		// The riscosso columns below take PAGAMENTO and GENERICA_NEGATIVA, and any other code
		// still lands in the 'riscossi' group through ELSE.
		query.append("CASE WHEN tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.CREAZIONE)).append(" OR ")
		.append("tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.GENERICA_POSITIVA)).append(" OR ")
		.append("tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.RICARICA))
		.append(" THEN  'emessi' ELSE  'riscossi'end as oper,");
		query.append("ifnull(CASE WHEN tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.CREAZIONE)).append(" OR ")
		.append("tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.GENERICA_POSITIVA)).append(" OR ")
		.append("tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.RICARICA))
		.append(" THEN  SUM ( tb_stoico_prepagata.importo_operazione) END,0) as emessiEuro, ");
		query.append("ifnull(CASE WHEN tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.CREAZIONE)).append(" OR ")
		.append("tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.GENERICA_POSITIVA)).append(" OR ")
		.append("tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.RICARICA))
		.append(" THEN  COUNT (*) END,0) as emessiNum,");

		query.append("ifnull(CASE WHEN tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.PAGAMENTO)).append(" OR ")
		.append("tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.GENERICA_NEGATIVA))
		.append(" THEN  SUM ( tb_stoico_prepagata.importo_operazione) END,0) as riscossoEuro,");
		query.append("ifnull(CASE WHEN tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.PAGAMENTO)).append(" OR ")
		.append("tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.GENERICA_NEGATIVA)).append(" THEN COUNT (*) END,0) as riscossoNum");

		query.append("  FROM tb_stoico_prepagata INNER JOIN ");

		query.append("tb_venban_gift_card ON tb_stoico_prepagata._id = tb_venban_gift_card.id_storico_operazione");

		query.append(" INNER JOIN ");

		query.append("tb_venban ON tb_venban_gift_card.id_venban = tb_venban._id");

		query.append(" INNER JOIN ")
		.append("tb_cassieri ON tb_venban.id_cassiere = tb_cassieri._id");

		query.append(" INNER JOIN ");

		query.append("tb_giftcard ON tb_stoico_prepagata.id_gift=tb_giftcard._id");

		query.append(" INNER JOIN ");

		query.append("tb_fidelity_profilo ON tb_giftcard.id_profilo= tb_fidelity_profilo._id AND tb_fidelity_profilo.type_profilo=")
		.append(FidelityProfilo.FidelityType.traduceInt(FidelityProfilo.FidelityType.GIFT_CARD));



		query.append(" WHERE tb_venban.completed = 1");
		query.append( whereClouseVenbanRapporto(filter, true, true));
		// Grouping by oper and cashier keeps the two kinds apart per cashier. Result columns by
		// position: 0 cashier id, 1 name, 2-5 issued and collected amount and count, 6
		// venbanFilter.
		query.append(" GROUP BY oper,idCassiere) as tb1 GROUP BY tb1.idCassiere");
		return rawQuery(query.toString());
	}
	public Cursor getVendutoPrepagateGiorniRapporto(FilterRapportoFinanziario filter) {
		StringBuilder query=new StringBuilder("SELECT tb1.data,SUM(tb1.emessiEuro),SUM(tb1.emessiNum),SUM(tb1.riscossoEuro),SUM(tb1.riscossoNum),tb1.venbanFilter");
		query.append(" FROM (");
		query.append("SELECT tb_venban_gift_card.id_venban as venbanFilter,");
		query.append("DATE(tb_stoico_prepagata.data) as data,");
		query.append("CASE WHEN tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.CREAZIONE)).append(" OR ")
		.append("tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.GENERICA_POSITIVA)).append(" OR ")
		.append("tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.RICARICA))
		.append(" THEN 'emessi' ELSE  'riscossi'end as oper,");
		query.append("ifnull(CASE WHEN tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.CREAZIONE)).append(" OR ")
		.append("tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.GENERICA_POSITIVA)).append(" OR ")
		.append("tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.RICARICA))
		.append(" THEN  SUM ( tb_stoico_prepagata.importo_operazione) END,0) as emessiEuro, ");
		query.append("ifnull(CASE WHEN tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.CREAZIONE)).append(" OR ")
		.append("tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.GENERICA_POSITIVA)).append(" OR ")
		.append("tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.RICARICA))
		.append(" THEN  COUNT (*) END,0) as emessiNum,");

		query.append("ifnull(CASE WHEN tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.PAGAMENTO)).append(" OR ")
		.append("tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.GENERICA_NEGATIVA))
		.append(" THEN SUM ( tb_stoico_prepagata.importo_operazione) END,0) as riscossoEuro,");
		query.append("ifnull(CASE WHEN tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.PAGAMENTO)).append(" OR ")
		.append("tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.GENERICA_NEGATIVA)).append(" THEN COUNT (*) END,0) as riscossoNum");

		query.append("  FROM tb_stoico_prepagata INNER JOIN ");

		query.append("tb_venban_gift_card ON tb_stoico_prepagata._id = tb_venban_gift_card.id_storico_operazione");

		query.append(" INNER JOIN ");

		query.append("tb_venban ON tb_venban_gift_card.id_venban = tb_venban._id");

		query.append(" INNER JOIN ");

		query.append("tb_giftcard ON tb_stoico_prepagata.id_gift=tb_giftcard._id");

		query.append(" INNER JOIN ");

		// Same query as the gift-card day report, except for the wider operation sets and the
		// PREPAGATE profile type.
		query.append("tb_fidelity_profilo ON tb_giftcard.id_profilo= tb_fidelity_profilo._id AND tb_fidelity_profilo.type_profilo=")
		.append(FidelityProfilo.FidelityType.traduceInt(FidelityProfilo.FidelityType.PREPAGATE));

		query.append(" WHERE tb_venban.completed = 1");
		query.append( whereClouseVenbanRapporto(filter, true, true));
		query.append(" GROUP BY oper) as tb1 GROUP BY tb1.data");

		return rawQuery(query.toString());
	}
	public Cursor getVendutoPrepagateCassieriRapporto(FilterRapportoFinanziario filter) {
		StringBuilder query=new StringBuilder("SELECT tb1.idCassiere,tb1.nominativo,SUM(tb1.emessiEuro),SUM(tb1.emessiNum),SUM(tb1.riscossoEuro),SUM(tb1.riscossoNum),tb1.venbanFilter");
		query.append(" FROM (");
		query.append("SELECT tb_venban._id as venbanFilter,tb_venban.id_cassiere as idCassiere ,");
		query.append("tb_cassieri.nominativo as nominativo,");
		query.append("CASE WHEN tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.CREAZIONE)).append(" OR ")
		.append("tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.GENERICA_POSITIVA)).append(" OR ")
		.append("tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.RICARICA))
		.append(" THEN  'emessi' ELSE  'riscossi' end as oper,");
		query.append("ifnull(CASE WHEN tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.CREAZIONE)).append(" OR ")
		.append("tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.GENERICA_POSITIVA)).append(" OR ")
		.append("tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.RICARICA))
		.append(" THEN SUM(tb_stoico_prepagata.importo_operazione) END,0) as emessiEuro,");
		query.append("ifnull(CASE WHEN tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.CREAZIONE)).append(" OR ")
		.append("tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.GENERICA_POSITIVA)).append(" OR ")
		.append("tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.RICARICA))
		.append(" THEN  COUNT (*) END,0) as emessiNum,");

		query.append("ifnull(CASE WHEN tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.PAGAMENTO)).append(" OR ")
		.append("tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.GENERICA_NEGATIVA))
		.append(" THEN  SUM ( tb_stoico_prepagata.importo_operazione) END,0) as riscossoEuro,");
		query.append("ifnull(CASE WHEN tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.PAGAMENTO)).append(" OR ")
		.append("tb_stoico_prepagata.operazione = ").append(ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.GENERICA_NEGATIVA)).append(" THEN   COUNT (*) END,0) as riscossoNum");

		query.append("  FROM tb_stoico_prepagata INNER JOIN ");

		query.append("tb_venban_gift_card ON tb_stoico_prepagata._id = tb_venban_gift_card.id_storico_operazione");

		query.append(" INNER JOIN ");

		query.append("tb_venban ON tb_venban_gift_card.id_venban = tb_venban._id");

		query.append(" INNER JOIN ")
		.append("tb_cassieri ON tb_venban.id_cassiere = tb_cassieri._id");

		query.append(" INNER JOIN ");

		query.append("tb_giftcard ON tb_stoico_prepagata.id_gift=tb_giftcard._id");

		query.append(" INNER JOIN ");

		query.append("tb_fidelity_profilo ON tb_giftcard.id_profilo= tb_fidelity_profilo._id AND tb_fidelity_profilo.type_profilo=")
		.append(FidelityProfilo.FidelityType.traduceInt(FidelityProfilo.FidelityType.PREPAGATE));

		query.append(" WHERE tb_venban.completed = 1");
		query.append( whereClouseVenbanRapporto(filter, true, true));
		query.append(" GROUP BY oper,idCassiere) as tb1 GROUP BY tb1.idCassiere");
		return rawQuery(query.toString());
	}
	/**
	 * Builds tobacco reorder lines from quantities sold between from and to. Only products whose
	 * sold total exceeds npz get a line. Each line carries idDeposito.
	 */
	public ArrayList<OrdineTabacchi> generateOrdineU88(String from, String to,double npz,int idDeposito) {
		ArrayList<OrdineTabacchi> daOrdinare= new ArrayList<>();

		Cursor cursor= null;
		try {
			// Result columns: 0 id, 1 code, 2 sold quantity, 3 mol, 4 prezzo_kg, 5 unmin_kg, 6
			// description. BETWEEN is inclusive on both ends and compares text, so from and to
			// must use the same YYYY-MM-DD form that date() returns.
			cursor=rawQuery("SELECT tb_prodotti._id,tb_prodotti.codice, SUM( tb_venbanrow.qty),tb_prodotti.mol,tb_prodotti.prezzo_kg,tb_prodotti.unmin_kg,tb_prodotti.descrizione " +
					"FROM tb_prodotti " +
					"INNER JOIN tb_venbanrow ON tb_prodotti._id = tb_venbanrow.id_prodotto " +
					"INNER JOIN tb_venban ON tb_venbanrow.id_venban=tb_venban._id"+" "+
					"WHERE tb_prodotti.tabacchi = 1 AND tb_prodotti.mol > 0 AND tb_prodotti.prezzo_kg > 0 AND tb_prodotti.unmin_kg > 0 AND date(tb_venban.data) BETWEEN ? AND ? " +
					 "GROUP BY tb_venbanrow.id_prodotto", new String[]{String.valueOf(from), String.valueOf(to)});
			while(cursor.moveToNext()){
				// The comparison is strict, so a product whose sold total exactly equals npz is
				// not ordered.
				if(cursor.getDouble(2) > npz){
					// sold quantity times the multiplier, rounded up to whole minimum units
					double qtyDaOrdinare =Math.ceil((cursor.getDouble(2)*cursor.getDouble(3))/cursor.getDouble(5))*cursor.getDouble(5);
					// Multiplying by a fractional unit can leave binary noise, such as 3 * 0.1
					// giving 0.30000000000000004. Rounding here keeps that noise out of the stored
					// quantity and the cost.
					qtyDaOrdinare=Precision.round(qtyDaOrdinare,3,4);
					// The sixth argument is the raw need, sold quantity times mol, before rounding
					// up. The seventh is the cost, the rounded quantity times prezzo_kg.
					OrdineTabacchi ordineTabacchi=new OrdineTabacchi(-1L,idDeposito,cursor.getInt(0),qtyDaOrdinare,0d,cursor.getDouble(2)*cursor.getDouble(3),qtyDaOrdinare*cursor.getDouble(4),cursor.getString(1),cursor.getString(6),0,cursor.getDouble(4),cursor.getDouble(5),cursor.getDouble(3));
					daOrdinare.add(ordineTabacchi);
				}
			}
		} catch (final Exception e) {
			// On failure the error goes to manageError and the rows collected so far are still
			// returned. The list is never null, and it is empty if the query itself fails.
			manageError(e);
		} finally {
			// The null check covers a failure inside rawQuery before any cursor exists.
			if(cursor!=null)
				cursor.close();
		}
		return daOrdinare;
	}
}
