package it.obvedor.wycash.database.data;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.models.ItemSearchMovimentiCassa;
import it.obvedor.wycash.models.ItemStoricoPayedCard;
import it.obvedor.wycash.models.ItemVenbanStoricoPayCard;
import it.obvedor.wycash.models.cards.fidelity.Fidelity;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.models.vendita.VenbanRow;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class DBHandler extends SQLiteOpenHelper {

    /**
     * Lists completed documents linked to this gift card's prepaid operations, one row per
     * document with its recharged and used totals. Returns null on any error, so callers must tell
     * null apart from an empty list.
     */
    public synchronized ArrayList<ItemVenbanStoricoPayCard> getAllVenbansPagamentoPayedCard(ItemSearchMovimentiCassa item) {
        ArrayList<ItemVenbanStoricoPayCard> rows = new ArrayList<>();
        Cursor cursor = null;
        try {
            ArrayList<String> args = new ArrayList<>();
            // The INNER JOINs keep only documents with at least one operation on this gift card.
            // CREAZIONE, GENERICA_POSITIVA and RICARICA add to totaleRicaricato; PAGAMENTO and
            // GENERICA_NEGATIVA add to totaleUtilizzato; any other operation counts in neither.
            String query = "SELECT tb_venban.numero,tb_venban._id,tb_stoico_prepagata._id,tb_venban.data,tb_cassieri.nominativo,"
                            + "SUM(CASE WHEN tb_stoico_prepagata.operazione = " + ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.CREAZIONE)
                            + " OR tb_stoico_prepagata.operazione = " + ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.GENERICA_POSITIVA)
                            + " OR tb_stoico_prepagata.operazione = " + ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.RICARICA)
                            + " THEN tb_stoico_prepagata.importo_operazione ELSE 0 END) AS totaleRicaricato,"
                            + "SUM(CASE WHEN tb_stoico_prepagata.operazione = " + ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.PAGAMENTO) + " OR tb_stoico_prepagata.operazione = " + ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.GENERICA_NEGATIVA) + " THEN tb_stoico_prepagata.importo_operazione ELSE 0 END) AS totaleUtilizzato,"
                            + "tb_venban.tipo_movimento FROM tb_venban LEFT JOIN tb_cassieri ON tb_venban.id_cassiere = tb_cassieri._id" +
                            " INNER JOIN tb_venban_gift_card ON tb_venban._id = tb_venban_gift_card.id_venban" +
                            " INNER JOIN tb_stoico_prepagata ON id_storico_operazione = tb_stoico_prepagata._id" +
                            " WHERE tb_venban.completed= " + 1 + " AND tb_stoico_prepagata.id_gift = " + item.getIdGiftCardPayment();
        
            //Barcode: document id with the leading zeros removed
            if(!item.getBarcodeScontrino().trim().isEmpty()) {
                // Only leading zeros are dropped: "000120" becomes "120", and inner zeros stay. A
                // barcode of only zeros leaves the builder empty, so no id filter is added.
                StringBuilder sb = new StringBuilder();
                boolean remove0 = true;
                for(int i = 0;i<item.getBarcodeScontrino().trim().length();i++) {
                    if(!remove0 || item.getBarcodeScontrino().charAt(i) != '0') {
                        sb.append(item.getBarcodeScontrino().charAt(i));
                        if(remove0) remove0 = false;
                    }
                }
                if(!sb.toString().trim().isEmpty()) {
                    // This placeholder comes before the date ones, so its argument must be added
                    // first to keep args in placeholder order.
                    query += " AND tb_venban._id=?";
                    args.add(sb.toString());
                }
            }

            //Excluded document types
            ArrayList<String> forbiddenTDoc = new ArrayList<>();
            switch (item.getTipoScontrino()) {
                case SCONTRINO:
                    forbiddenTDoc.add("MVG");
                    forbiddenTDoc.add("MVT");
                    break;
                case MOVIMENTOGESTIONALE:
                    forbiddenTDoc.add("SC");
                    break;
                default:
                    break;
            }

            // AN and ANG are excluded for every document type, so the list is never empty and the
            // NOT IN clause always has values.
            forbiddenTDoc.add("AN");
            forbiddenTDoc.add("ANG");

            // Joined as quoted values, e.g. [MVG, MVT, AN, ANG] gives NOT IN
            // ('MVG','MVT','AN','ANG').
            query += " AND tb_venban.tipo_movimento NOT IN ('" + Utils.joinString("','", forbiddenTDoc, s->s) + "')";

            //Fidelity
            if(item.getFidelityCard()>0) query += " AND tb_venban.id_fidelity= " + item.getFidelityCard();

            //Id Cassiere
            if(item.getIdCassiere() != 0) query += " AND tb_venban.id_cassiere=" + item.getIdCassiere();

            //Numero documento
            if(item.getNumeroScontrino() != 0) query += " AND tb_venban.numero=" + item.getNumeroScontrino();

            //Date --> From - to
            if(!item.getDataScontrino().trim().isEmpty()) {
                // A single date wins over the range, and the range applies only when both ends are
                // set. Dates go through SQLite date(), so the time part of data is ignored.
                query += " AND date(tb_venban.data) = ?";
                args.add(item.getDataScontrino());
            }
            else if(StringUtils.isNotBlank(item.getPeriodoScontrinoDal()) && !item.getPeriodoScontrinoAl().trim().isEmpty()) {
                query += " AND date(tb_venban.data) BETWEEN ? AND ?";
                args.add(item.getPeriodoScontrinoDal());
                args.add(item.getPeriodoScontrinoAl());
            }

            // Needed by the SUMs: without it the aggregates would collapse all documents into one
            // row.
            query += " GROUP BY tb_venban._id";

            // Newest first; documents with the same timestamp are ordered by number, highest
            // first.
            query += " ORDER BY julianday(tb_venban.data) DESC,numero desc";

            cursor = rawQuery(query, args.toArray(new String[0]));

            while (cursor.moveToNext()) {
                // Columns are read by position: 6 (totaleUtilizzato) is passed before 5
                // (totaleRicaricato), and 7 is tipo_movimento. Changing the SELECT list shifts
                // these indexes.
                rows.add(new ItemVenbanStoricoPayCard(
                        cursor.getInt(0),
                        cursor.getLong(1),
                        cursor.getLong(2),
                        cursor.getDouble(6),
                        cursor.getDouble(5),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(7)));
            }

        } catch (Exception e) {
            manageError(e);
            return null;
        }

        finally {
            if (cursor != null)
                cursor.close();
        }

        return rows;
    }

    /**
     * Returns completed documents matching the filters, newest first, or null on any error.
     * checkSala turns on the room and table filter.
     */
    public synchronized ArrayList<Venban> getAllVenbans(ItemSearchMovimentiCassa item,boolean checkSala,boolean scontrino) {
        ArrayList<Venban> rows = new ArrayList<>();
        Cursor cursor = null;
        try {
            ArrayList<String> args = new ArrayList<>();
            String query = "SELECT tb_venban._id,tb_venban.numero,tb_venban.punti_presi,tb_venban.punti_usati,tb_venban.tipo_pagamento,tb_venban.paga1,tb_venban.paga2" +
                    ",tb_venban.paga3,tb_venban.paga4,tb_venban.paga5,tb_venban.paga6,tb_venban.paga7,tb_venban.paga8,tb_venban.paga9,tb_venban.paga10,tb_venban.id_cassiere" +
                    ",tb_venban.data,ifNULL(tb_fidelity.fidelity_card,''),tb_venban.datains,tb_venban.datavar,tb_venban.totale_pezzi,tb_venban.totale,tb_venban.nconto" +
                    ",tb_venban.completed,tb_venban.tipo_movimento,tb_venban.scontrino_parlante,tb_venban.totale_scontato,tb_venban.fiscale_stampato,tb_venban.id_cliente" +
                    ",tb_venban.id_tavolo,tb_venban.id_sala,tb_venban.rf_printed,tb_venban.matricola,tb_venban.zclosure,tb_venban.paga_reso_merce,tb_venban.invoiced" +
                    ",tb_venban.sync,tb_venban.id_ordine_wydelivery,tb_venban.segue_fattura,IFNULL(tb_cassieri.nominativo,'NULL'),IFNULL(tb_tavoli.descrizione_originale,'BANCO'),IFNULL(tb_sale.descrizione,'BANCO'),tb_venban.tipo_tavolo,tb_venban.id_fidelity" +
                    " FROM tb_venban" +
                    " LEFT JOIN tb_cassieri ON tb_venban.id_cassiere = tb_cassieri._id" +
                    " LEFT JOIN tb_tavoli ON tb_venban.id_tavolo = tb_tavoli._id" +
                    " LEFT JOIN tb_sale ON tb_venban.id_sala = tb_sale._id" +
                    " LEFT JOIN tb_fidelity ON tb_venban.id_fidelity = tb_fidelity._id" +
                    " WHERE completed = " + 1 + " ";

            //Barcode: document id with the leading zeros removed
            if(!item.getBarcodeScontrino().trim().isEmpty()) {
                StringBuilder sb = new StringBuilder();
                boolean remove0 = true;
                for (int i = 0; i < item.getBarcodeScontrino().trim().length(); i++) {
                    if (!remove0 || item.getBarcodeScontrino().charAt(i) != '0') {
                        sb.append(item.getBarcodeScontrino().charAt(i));
                        if (remove0) remove0 = false;
                    }
                }
                if (!sb.toString().trim().isEmpty()) {
                    // The barcode replaces the whole query instead of appending to it, so it must
                    // run before any other filter is added. The filters below still narrow it.
                    query = "SELECT tb_venban._id,tb_venban.numero,tb_venban.punti_presi,tb_venban.punti_usati,tb_venban.tipo_pagamento,tb_venban.paga1,tb_venban.paga2" +
                            ",tb_venban.paga3,tb_venban.paga4,tb_venban.paga5,tb_venban.paga6,tb_venban.paga7,tb_venban.paga8,tb_venban.paga9,tb_venban.paga10,tb_venban.id_cassiere" +
                            ",tb_venban.data,ifNULL(tb_fidelity.fidelity_card,''),tb_venban.datains,tb_venban.datavar,tb_venban.totale_pezzi,tb_venban.totale,tb_venban.nconto" +
                            ",tb_venban.completed,tb_venban.tipo_movimento,tb_venban.scontrino_parlante,tb_venban.totale_scontato,tb_venban.fiscale_stampato,tb_venban.id_cliente" +
                            ",tb_venban.id_tavolo,tb_venban.id_sala,tb_venban.rf_printed,tb_venban.matricola,tb_venban.zclosure,tb_venban.paga_reso_merce,tb_venban.invoiced" +
                            ",tb_venban.sync,tb_venban.id_ordine_wydelivery,tb_venban.segue_fattura,IFNULL(tb_cassieri.nominativo,'NULL'),IFNULL(tb_tavoli.descrizione_originale,'BANCO'),IFNULL(tb_sale.descrizione,'BANCO'),tb_venban.tipo_tavolo,tb_venban.id_fidelity" +
                            " FROM tb_venban" +
                            " LEFT JOIN tb_cassieri ON tb_venban.id_cassiere = tb_cassieri._id" +
                            " LEFT JOIN tb_tavoli ON tb_venban.id_tavolo = tb_tavoli._id" +
                            " LEFT JOIN tb_sale ON tb_venban.id_sala = tb_sale._id" +
                            " LEFT JOIN tb_fidelity ON tb_venban.id_fidelity = tb_fidelity._id" +
                            " WHERE completed = " + 1 + " " +
                            " AND tb_venban._id=?";
                    // Added before the date arguments because its placeholder comes first in the
                    // SQL.
                    args.add(sb.toString());
                }
            }


            //Filter by Payment Gift Card
            if(item.getIdGiftCardPayment() > 0)
                query += " AND  _id IN (SELECT id_venban FROM tb_venban_gift_card INNER JOIN tb_stoico_prepagata ON id_storico_operazione = tb_stoico_prepagata._id WHERE tb_stoico_prepagata.id_gift = " + item.getIdGiftCardPayment() + " AND tb_stoico_prepagata.operazione = " + ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.PAGAMENTO) + ")";

            //Excluded document types
            ArrayList<String> forbiddenTDoc = new ArrayList<>();
            // Here RC is excluded for both receipt and management-movement searches, unlike the
            // prepaid listing above.
            switch (item.getTipoScontrino()) {
                case SCONTRINO:
                    forbiddenTDoc.add("MVG");
                    forbiddenTDoc.add("MVT");
                    forbiddenTDoc.add("RC");
                    break;
                case MOVIMENTOGESTIONALE:
                    forbiddenTDoc.add("SC");
                    forbiddenTDoc.add("RC");
                    break;
                default:
                    break;
            }

            // FT joins AN and ANG as always excluded in this listing.
            forbiddenTDoc.add("AN");
            forbiddenTDoc.add("ANG");
            forbiddenTDoc.add("FT");

            query += " AND tb_venban.tipo_movimento NOT IN ('" + Utils.joinString("','", forbiddenTDoc, s->s) + "')";

            //Check sala/tavolo
            if(checkSala && item.getIdSala() >= 0) {
                // An idSala of 0 still filters on id_sala = 0. The table filter applies only when
                // both room and table ids are positive. A negative idSala skips the whole check.
                query += " AND tb_venban.id_sala= " + item.getIdSala();
                if(item.getIdSala() > 0 && item.getIdTavolo() > 0) query += " AND tb_venban.id_tavolo= " + item.getIdTavolo();
            }

            //Fidelity
            if(item.getFidelityCard()>0) query += " AND tb_venban.id_fidelity =" + item.getFidelityCard();

            //Id Cassiere
            if(item.getIdCassiere() != 0) query += " AND tb_venban.id_cassiere=" + item.getIdCassiere();

            //Numero documento
            if(item.getNumeroScontrino() != 0) query += " AND tb_venban.numero=" + item.getNumeroScontrino();

            //Date --> From - to
            if(!item.getDataScontrino().trim().isEmpty()) {
                query += " AND date(tb_venban.data) = ?";
                args.add(item.getDataScontrino());
            }
            else if(StringUtils.isNotBlank(item.getPeriodoScontrinoDal()) && !item.getPeriodoScontrinoAl().trim().isEmpty()) {
                query += " AND date(tb_venban.data) BETWEEN ? AND ?";
                args.add(item.getPeriodoScontrinoDal());
                args.add(item.getPeriodoScontrinoAl());
            }

            query += " ORDER BY julianday(tb_venban.data) DESC,numero desc";

            // The 200-row cap applies only when no filter is set.
            if(item.noFilter()) query += " LIMIT 200";

            cursor = rawQuery(query, args.toArray(new String[0]));
            while (cursor.moveToNext()) {
                // Constructor arguments do not follow SELECT order: 37, 38, 35, 42 and 43 are
                // taken out of sequence. A column added to or removed from the SELECT must leave
                // these positions unchanged, or they must be updated here.
                Venban venban = new Venban(cursor.getInt(0),
                                            cursor.getInt(1),
                                            cursor.getInt(2),
                                            cursor.getInt(3),
                                            cursor.getInt(4),
                                            cursor.getDouble(5),
                                            cursor.getDouble(6),
                                            cursor.getDouble(7),
                                            cursor.getDouble(8),
                                            cursor.getDouble(9),
                                            cursor.getDouble(10),
                                            cursor.getDouble(11),
                                            cursor.getDouble(12),
                                            cursor.getDouble(13),
                                            cursor.getDouble(14),
                                            cursor.getInt(15),
                                            cursor.getString(16),
                                            cursor.getString(17),
                                            cursor.getString(18),
                                            cursor.getString(19),
                                            cursor.getDouble(20),
                                            cursor.getDouble(21),
                                            cursor.getInt(22),
                                            cursor.getInt(23),
                                            cursor.getString(24),
                                            cursor.getString(25),
                                            cursor.getDouble(26),
                                            cursor.getInt(27),
                                            cursor.getInt(28),
                                            cursor.getInt(29),
                                            cursor.getInt(30),
                                            cursor.getInt(31),
                                            cursor.getString(32),
                                            cursor.getInt(33),
                                            cursor.getDouble(34),
                                            cursor.getLong(37),
                                            getCustomPaymentsByVenbanId(cursor.getLong(0)),
                                            cursor.getInt(38),
                                            cursor.getInt(35),
                                            cursor.getString(42),
                                            cursor.getInt(43));

                // sync is stored as an integer, and only 1 counts as synced.
                venban.setSync(cursor.getInt(36) == 1);
                // When a LEFT JOIN finds no match, the cashier comes back as the literal text
                // 'NULL' and the table and room come back as 'BANCO', never as SQL null.
                venban.setDescCassiere(cursor.getString(39));
                venban.setDescTavolo(cursor.getString(40));
                venban.setDescSala(cursor.getString(41));

                rows.add(venban);
            }

        } catch (Exception e) {
            manageError(e);
            return null;
        }

        finally {
            if (cursor != null)
                cursor.close();
        }

        return rows;
    }

    /* Restituisce le righe dei Venban filtrati */
    public synchronized ArrayList<VenbanRow> getAllVenbansRows(ItemSearchMovimentiCassa item, boolean checkSala) {
        // Works in two passes. It first collects the ids of matching documents, then loads their
        // rows through getAllVenbanRowsByVenbanIds. Returns an empty list when nothing matches and
        // null on error.
        Cursor cursor = null;
        try {
            ArrayList<String> args = new ArrayList<>();
            String query = "SELECT _id FROM tb_venban WHERE completed= " + 1;

            //Barcode: document id with the leading zeros removed
            if(!item.getBarcodeScontrino().trim().isEmpty()) {
                StringBuilder sb = new StringBuilder();
                boolean remove0 = true;
                for (int i = 0; i < item.getBarcodeScontrino().trim().length(); i++) {
                    if (!remove0 || item.getBarcodeScontrino().charAt(i) != '0') {
                        sb.append(item.getBarcodeScontrino().charAt(i));
                        if (remove0) remove0 = false;
                    }
                }
                if (!sb.toString().trim().isEmpty()) {
                    // As in getAllVenbans, the barcode resets the query, so it has to stay ahead
                    // of the other filters.
                    query = "SELECT _id FROM tb_venban WHERE completed= " + 1 + " AND _id=?";
                    args.add(sb.toString());
                }
            }

            //Filter by Payment Gift Card
            if(item.getIdGiftCardPayment() > 0)
                query += " AND  _id IN (SELECT id_venban FROM tb_venban_gift_card INNER JOIN tb_stoico_prepagata ON id_storico_operazione = tb_stoico_prepagata._id WHERE tb_stoico_prepagata.id_gift = " + item.getIdGiftCardPayment() + " AND tb_stoico_prepagata.operazione = " + ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.PAGAMENTO) + ")";

            //Excluded document types
            ArrayList<String> forbiddenTDoc = new ArrayList<>();
            // MVT, RC, AN, ANG and FT are excluded for every search here; the switch only adds MVG
            // or SC.
            forbiddenTDoc.add("RC");
            forbiddenTDoc.add("MVT");
            forbiddenTDoc.add("AN");
            forbiddenTDoc.add("ANG");
            forbiddenTDoc.add("FT");
            forbiddenTDoc.add("RC");

            switch (item.getTipoScontrino()) {
                case SCONTRINO:
                    forbiddenTDoc.add("MVG");
                    break;
                case MOVIMENTOGESTIONALE:
                    forbiddenTDoc.add("SC");
                    break;
                default:
                    break;
            }

            query += " AND tb_venban.tipo_movimento NOT IN ('" + Utils.joinString("','", forbiddenTDoc, s->s) + "')";

            //Fidelity
            if(item.getFidelityCard()>0) query += " AND id_fidelity= " + item.getFidelityCard();


            //Id Cassiere
            if(item.getIdCassiere() != 0) query += " AND id_cassiere=" + item.getIdCassiere();

            //Numero documento
            if(item.getNumeroScontrino() != 0) query += " AND numero=" + item.getNumeroScontrino();

            //Date --> From - to
            if(!item.getDataScontrino().trim().isEmpty()) {
                query += " AND date(data) = ?";
                args.add(item.getDataScontrino());
            }
            else if(StringUtils.isNotBlank(item.getPeriodoScontrinoDal()) && !item.getPeriodoScontrinoAl().trim().isEmpty()) {
                query += " AND date(data) BETWEEN ? AND ?";
                args.add(item.getPeriodoScontrinoDal());
                args.add(item.getPeriodoScontrinoAl());
            }

            query += " ORDER BY julianday(data) DESC,numero desc";

            cursor = rawQuery(query, args.toArray(new String[0]));

            // The count check guards the substring below: on an empty builder length() - 1 would
            // be -1 and throw.
            if(cursor.getCount() > 0) {
                final StringBuilder conditionString = new StringBuilder();

                while(cursor.moveToNext()) conditionString.append(cursor.getInt(0)).append(",");

                // Drops the trailing comma, e.g. ids 12 and 7 give "12,7". The ids follow the
                // newest-first order of the query.
                return getAllVenbanRowsByVenbanIds(conditionString.substring(0, conditionString.length() - 1),item.getItemOrderRow(),checkSala);
            }
            else return new ArrayList<>();
        } catch (Exception e) {
            manageError(e);
            return null;
        }
        finally { if (cursor != null) cursor.close(); }
    }

    /**
     * Deletes a document and everything linked to it, returning true only if every step ran.
     * Fidelity points are reversed first, while the document still exists. The prepaid history
     * delete selects through tb_venban_gift_card, so it must run before that link table is
     * cleared; otherwise the history rows could no longer be found. An exception stops at the
     * failing step and yields false, and steps already run are not undone here.
     */
    public synchronized boolean deleteVenbanBy(Venban v) {
        boolean value = false;
        try {

            if(!StringUtils.isEmpty(v.getFidelity())) {
                Fidelity f = getFidelity(v.getFidelity(), 0);

                if(f != null && f.getProfilo() != null) {
                    switch (f.getProfilo().getType()) {
                        case ACCUMULO_PUNTI_PREMI:
                        case ACCUMULO_PUNTI_SCONTO_PERCT:
                        case ACCUMULO_PUNTI_SCONTO_VALORE:
                            // Capped at the points still available, so the reversal never goes
                            // below the balance: 50 points on the document with 30 available
                            // removes 30. Only point-accumulating profiles are touched.
                            int puntiUsati = Math.min(getPuntiByFidelityAndVenban(f, v),f.getPuntiDisponibli());
                            //Elimino storico fidelity
                            ereasePuntiFidelity(f.getId(),puntiUsati);
                            break;
                        default:
                            break;
                    }
                }
            }

            //Elimino riferimenti al documento
            //Elimino le righe
            getWritableDatabase().delete("tb_venbanrow", "id_venban = " + v.getId(), null);

            //Elimino le note
            getWritableDatabase().delete("tb_venban_note", "id_venban = " + v.getId(), null);

            //Elimino i vari pagamenti
            getWritableDatabase().delete("tb_venban_payments", "id_venban = " + v.getId(), null);

            //Elimino i valori digitali associati
            getWritableDatabase().delete("tb_venban_digital", "id_venban = " + v.getId(), null);

            //Elimino venban
            getWritableDatabase().delete("tb_venban", "_id = " + v.getId(), null);

            //Elimino le operazioni dello storico prepagata collegate al documento
            getWritableDatabase().delete("tb_stoico_prepagata", "_id IN(SELECT id_storico_operazione FROM tb_venban_gift_card WHERE id_venban = " + v.getId() + ")", null);

            //Elimino dalla tabella di appoggio il collegamento con la gift card utilizzata per fare il pagamento
            getWritableDatabase().delete("tb_venban_gift_card", "id_venban = " + v.getId(), null);

            value = true;
        } catch (Exception e) {
            manageError(e);
            value = false;
        }

        return value;
    }
}
