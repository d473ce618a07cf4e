package it.obvedor.wycash.database.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import it.brasabex.utilslibrary.Precision;
import it.obvedor.wycash.evalue.MenuType;
import it.obvedor.wycash.evalue.MovTypeConto;
import it.obvedor.wycash.models.Acconto;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.productfiltres.GetById;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.vendita.Venban;
import java.math.BigDecimal;
import java.util.ArrayList;

public class DBHandler extends SQLiteOpenHelper
{
    //***************************************
    //           MOVIMENTI RISTO
    //***************************************

    public double getTotaleTavolo(int idTavolo, int idSala, int nConto, MovTypeConto type)
    {
        Cursor cursor = null;
        double totale = 0;
        try
        {
            String queryNConto = "SELECT SUM(totale) FROM tb_movimenti_risto WHERE id_tavolo = ? AND id_sala = ?";

            // nConto 0 sums every bill of the table. The type filter is appended as raw SQL after
            // the WHERE conditions, so it must be a fragment that continues them.
            cursor = rawQuery((nConto != 0 ? queryNConto + " AND nconto=" + nConto : queryNConto) + type.getFilter(), idTavolo, idSala);
            if (cursor.moveToFirst())
            {
                // SUM over no rows yields NULL, which getDouble reads as 0. HALF_UP rounding turns
                // 7.125 into 7.13.
                totale = cursor.getDouble(0);
                totale = Precision.round(totale, 2, BigDecimal.ROUND_HALF_UP);
            }
        }
        catch (Exception ex)
        {
            manageError(ex);
        } finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
        return totale;
    }

    public double getTotaleLessRowAcconto(Tavolo tavolo) {
        Cursor cursor = null;
        double totale = 0;
        try {
            // Rows whose description contains ACCONTO are left out of the sum. SQLite LIKE ignores
            // ASCII case here.
            String query = "SELECT SUM(totale) FROM tb_movimenti_risto WHERE id_tavolo = ? AND id_sala = ? AND nconto = ? AND NOT desc_prodotto LIKE '%ACCONTO%' ";

            cursor = rawQuery(query, tavolo.getId(), tavolo.getIdSala(), tavolo.getCurrentNConto());
            if (cursor.moveToFirst()) {
                totale = cursor.getDouble(0);
                totale = Precision.round(totale, 2, BigDecimal.ROUND_HALF_UP);
            }
        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return totale;
    }

    public ArrayList<Venban> getVenbanBy(Acconto acconto) {
        ArrayList<Venban> toReturn = new ArrayList<>();
        Cursor cursor = null;
        try {
            String q = "SELECT tb_venban._id,tb_venban.numero,tb_venban.punti_presi,tb_venban.punti_usati,tb_venban.tipo_pagamento,tb_venban.paga1,tb_venban.paga2,tb_venban.paga3,tb_venban.paga4,tb_venban.paga5,tb_venban.paga6,tb_venban.paga7,tb_venban.paga8,tb_venban.paga9,tb_venban.paga10,tb_venban.id_cassiere,tb_venban.data,ifNULL(tb_fidelity.fidelity_card,''),tb_venban.datains,tb_venban.datavar,tb_venban.totale_pezzi,tb_venban.totale,tb_venban.nconto,tb_venban.completed,tb_venban.tipo_movimento,tb_venban.scontrino_parlante,tb_venban.totale_scontato,tb_venban.fiscale_stampato,tb_venban.id_cliente,tb_venban.id_tavolo,tb_venban.id_sala,tb_venban.rf_printed,tb_venban.matricola,tb_venban.zclosure,tb_venban.paga_reso_merce,tb_venban.invoiced,tb_venban.sync,tb_venban.id_ordine_wydelivery,tb_venban.segue_fattura,IFNULL(tb_cassieri.nominativo,'NULL'),IFNULL(tb_tavoli.descrizione_originale,'BANCO'),IFNULL(tb_sale.descrizione,'BANCO'),tb_venban.tipo_tavolo,tb_venban.id_fidelity FROM tb_venban LEFT JOIN tb_cassieri ON tb_venban.id_cassiere = tb_cassieri._id LEFT JOIN tb_tavoli ON tb_venban.id_tavolo = tb_tavoli._id LEFT JOIN tb_sale ON tb_venban.id_sala = tb_sale._id LEFT JOIN tb_fidelity ON tb_venban.id_fidelity = tb_fidelity._id" +
                    " WHERE completed = 1 AND tb_venban._id IN (SELECT id_verban FROM tb_venban_acconti"
                            + " WHERE id_acconto = ?)";
            cursor = rawQuery(q,  acconto.getId());
            while (cursor.moveToNext()) {
                // Constructor arguments do not follow SELECT order: after 34 come 37, the custom
                // payments, 38, 35, 42 and 43, while 36 and 39-41 are set below. Any column added
                // to the SELECT shifts these indices. Custom payments are loaded with one extra
                // query per row.
                Venban v = new Venban(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3), cursor.getInt(4), cursor.getDouble(5), cursor.getDouble(6), cursor.getDouble(7), cursor.getDouble(8), cursor.getDouble(9), cursor.getDouble(10), cursor.getDouble(11), cursor.getDouble(12), cursor.getDouble(13), cursor.getDouble(14), cursor.getInt(15), cursor.getString(16), cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getDouble(20), cursor.getDouble(21), cursor.getInt(22), cursor.getInt(23), cursor.getString(24), cursor.getString(25), cursor.getDouble(26), cursor.getInt(27), cursor.getInt(28), cursor.getInt(29), cursor.getInt(30), cursor.getInt(31), cursor.getString(32), cursor.getInt(33), cursor.getDouble(34),cursor.getLong(37),getCustomPaymentsByVenbanId(cursor.getLong(0)),cursor.getInt(38),cursor.getInt(35),cursor.getString(42),cursor.getInt(43));
                v.setSync(cursor.getInt(36) == 1);

                v.setDescCassiere(cursor.getString(39));
                v.setDescTavolo(cursor.getString(40));
                v.setDescSala(cursor.getString(41));

                toReturn.add(v);
            }

            return toReturn;
        } catch (Exception ex){
            manageError(ex);
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }
        // Returns null only when an exception occurred. No matching sales gives an empty list, so
        // callers must tell the two cases apart.
        return null;
    }

    public double getTotaleTavoloEsclusiFiscali(Tavolo tavolo,MovTypeConto type){
        // Uses the table's current bill. A bill number of 0 sums all bills.
        int n = tavolo.getCurrentConto().getConto();
       return getTotaleTavoloEsclusiFiscali(tavolo,n,type);
    }
    public double getTotaleTavoloEsclusiFiscali(Tavolo tavolo,int n_conto_sel,MovTypeConto type){
        Cursor cursor = null;
        double total = 0;
        try {
            // The alias escluso is usable in WHERE in SQLite. Movements whose product has no
            // tb_prodotti row count as not excluded.
            String query = "SELECT " +
                    "SUM(tb_movimenti_risto.totale)," +
                    "ifnull(tb_prodotti.escludi_fiscale,0) as escluso " +
                    "FROM tb_movimenti_risto LEFT JOIN tb_prodotti" +
                    " ON tb_movimenti_risto.id_prodotto = tb_prodotti._id" +
                    " WHERE tb_movimenti_risto.id_tavolo= ? " +
                    " AND tb_movimenti_risto.id_sala = ?" +
                    " AND escluso = 0 ";
            String queryNConto =
                    " AND tb_movimenti_risto.nconto = ";

            cursor = rawQuery((n_conto_sel != 0 ? query + queryNConto + n_conto_sel : query) + type.getFilter(),tavolo.getId(),tavolo.getIdSala());
            if (cursor.moveToFirst()) {
                total = cursor.getDouble(0);
                total = Precision.round(total, 2, BigDecimal.ROUND_HALF_UP);
            }
        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return total;
    }

    public synchronized boolean addScontoMenu(MovimentoRisto movimentoRisto) {
        try {
            // Sconto is a percentage. With prezzo 10, sconto 15 and qty 2, prezzo_scontato is 10 -
            // 1.50 = 8.50 and totale is 17.00.
            String addField = "prezzo - round((prezzo * " + movimentoRisto.getSconto() + ")/100,2)";
            String addField2 = "(" + addField + ") * qty";

            // Only the MR rows that reference this movement on the same table, sala and bill are
            // discounted.
            String q = "UPDATE tb_movimenti_risto SET sconto = round((" + movimentoRisto.getSconto() + "),2),prezzo_scontato = round(" + addField + ",2),totale = round((" + addField2 + "),2)" + " WHERE riferimento=" + movimentoRisto.getId() + " AND tipo='MR'" +
                    " AND id_tavolo=" + movimentoRisto.getIdTavolo()+
                    " AND id_sala=" + movimentoRisto.getIdSala()+
                    " AND nconto=" + movimentoRisto.getnConto();

            getWritableDatabase().execSQL(q);
            return true;
        } catch (Exception ex) {
            manageError(ex);
            return false;
        }
    }

    public synchronized boolean updateMovimentoRistoById(MovimentoRisto movimentoRisto)
    {
        return updateMovimentoRistoById(movimentoRisto, false);
    }

    public synchronized boolean updateMovimentoRistoById(MovimentoRisto movimentoRisto, boolean updateRiferimento)
    {
        Cursor cursor0 = null;
        try {
            String query = "SELECT qty FROM tb_movimenti_risto WHERE _id = ?";

            // The old quantity is read before the update so linked rows can be rescaled by it. It
            // falls back to 1 when the row is not found.
            cursor0 = rawQuery(query, new String[]{String.valueOf(movimentoRisto.getId())});
            double oldQty = 1;
            if(cursor0.moveToFirst())
                oldQty = cursor0.getDouble(0);

            ContentValues values = new ContentValues();
            values.put("qty", movimentoRisto.getQty());
            values.put("prezzo", movimentoRisto.getPrezzo());
            values.put("prezzo_scontato", movimentoRisto.getPrezzoScontato());
            values.put("sconto", movimentoRisto.getSconto());
            values.put("totale", movimentoRisto.getTotale());
            values.put("stampato", movimentoRisto.getStampato());
            values.put("desc_prodotto", movimentoRisto.getDescrizioneProdotto());
            values.put("inconto", movimentoRisto.getInConto());
            values.put("matricola_reso", movimentoRisto.getMatricolaReso());
            values.put("zclosure_reso", movimentoRisto.getzClosureReso());
            values.put("date_reso", movimentoRisto.getDateReso());
            values.put("numero_reso", movimentoRisto.getNumeroReso());
            values.put("id_sezione_menu", movimentoRisto.getIdSezioneMenu());
            values.put("refund_vrid", movimentoRisto.getRefundedVid());

            int i = getWritableDatabase().update("tb_movimenti_risto", values, "_id = " + movimentoRisto.getId(), null);
            // Linked rows are updated after the main row, and their result does not change the
            // returned value.
            if(updateRiferimento) updateQtaRiferimentiMovRisto(movimentoRisto, oldQty);
            return i > 0;
        } catch (Exception ex)
        {
            manageError(ex);
        } finally
        {
            if (cursor0 != null) cursor0.close();
        }
        return false;
    }

    public synchronized boolean updateQtaRiferimentiMovRisto(MovimentoRisto movimentoRisto, double oldQty) {
        Cursor curDT = null;
        try {
            // An unchanged quantity needs no rescaling of linked rows.
            if(Double.compare(movimentoRisto.getQty(), oldQty) == 0){
                return true;
            }
            Prodotto filters = getProduct(new GetById(movimentoRisto.getIdProdotto()));
            //region Controlla a peso
            if(filters != null && (filters.getaPeso() || filters.getTipoMenu() == MenuType.ALLYCANEAT.ordinal() || filters.getTipoMenu() == MenuType.GUIDATOQTY.ordinal())){
                return true;
            }
            //endregion
            String queryToExecute = "SELECT _id,qty,id_prodotto,tipo,prezzo_scontato,id_listino,id_sezione_menu" +
                    " FROM tb_movimenti_risto" +
                    " WHERE riferimento IN (" + MovimentiRistoTable.listIdByRif(movimentoRisto.getId()) + ") ";

            curDT = rawQuery(queryToExecute);
            ContentValues values = new ContentValues();
            while (curDT.moveToNext()){
                // Linked rows scale by the ratio of new to old quantity. With old 1, new 3 and
                // linked 2, the linked row becomes 6 and its totale becomes prezzo_scontato * 6.
                // Quantities round to 3 decimals and totals to 2.
                double newQta =  Precision.round(movimentoRisto.getQty() * (curDT.getDouble(curDT.getColumnIndexOrThrow("qty")) / oldQty),3,BigDecimal.ROUND_HALF_UP);
                // The same ContentValues is reused, and both keys are overwritten on every row.
                values.put("qty", newQta);
                values.put("totale", Precision.round((curDT.getDouble(curDT.getColumnIndexOrThrow("prezzo_scontato")) * newQta),2, BigDecimal.ROUND_HALF_UP));
                getWritableDatabase().update("tb_movimenti_risto", values, "_id = " + curDT.getLong(curDT.getColumnIndexOrThrow("_id")), null);
            }
        } catch (Exception ex) {
            manageError(ex);
            return false;
        } finally {
            if(curDT != null) curDT.close();
        }
        return true;
    }

    public long checkNewMovimentoRistoRaggruppa(MovimentoRisto movimentoRisto) {
        Cursor curMR = null;
        //Se e' un movimento di ordine deve avere sempre stampato = true
        int stampatoForcato = movimentoRisto.getTipo().equals("O") ? 1 : 0;
        try {
            String queryToExecute = "SELECT _id as idRisto" +
                    " FROM tb_movimenti_risto" +
                    " WHERE id_prodotto = " + movimentoRisto.getIdProdotto() +
                    " AND id_listino = " + movimentoRisto.getIdListino() +
                    " AND id_iva = " + movimentoRisto.getIdIva() +
                    " AND desc_prodotto = ?" +
                    " AND sconto = " + movimentoRisto.getSconto() +
                    " AND tipo = '" + movimentoRisto.getTipo() + "'" +
                    " AND prezzo = " + movimentoRisto.getPrezzo() +
                    " AND id_tavolo = " + movimentoRisto.getIdTavolo() +
                    " AND id_sala = " + movimentoRisto.getIdSala() +
                    " AND nconto = " + movimentoRisto.getnConto() +
                    " AND turno = " + movimentoRisto.getnTurno() +
                    " AND stampato = " + stampatoForcato +
                    " AND 0 = (SELECT count(*) FROM tb_movimenti_risto" +
                    " WHERE riferimento = idRisto )";

            curMR = rawQuery(queryToExecute, movimentoRisto.getDescrizioneProdotto());
            long lastId = -1;

            if (curMR.moveToNext()) {
                lastId = curMR.getLong(0);
            }
            return lastId;

        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (curMR != null) curMR.close();
        }
        return -1;
    }

    public synchronized boolean updateStampatoMovimentoRisto(MovimentoRisto movimentoRisto) {
        try {
            ContentValues values = new ContentValues();
            values.put("stampato", movimentoRisto.getStampato());
            // ifnull(riferimento,_id) matches the row itself, whose riferimento is null, and every
            // row referencing it. ME rows keep their stampato.
            getWritableDatabase().update("tb_movimenti_risto", values, "ifnull(riferimento,_id) = " + movimentoRisto.getId() + " AND tipo <>'ME'", null);
        } catch (Exception ex) {
            manageError(ex);
            return false;
        }
        return true;
    }

    public synchronized boolean ordinaTurni(Tavolo tavolo)
    {
        Cursor cursor = null;
        try
        {
            String query = "SELECT DISTINCT turno FROM tb_movimenti_risto" +
                    " WHERE id_tavolo = " + tavolo.getId() +
                    " AND id_sala = " + tavolo.getIdSala() +
                    " AND nconto = " + tavolo.getCurrentConto().getConto() +
                    " AND turno > 0 AND tipo" +
                    " IN ('P','ME','MR','PR') ORDER BY turno ASC";

            cursor = rawQuery(query);

            //controllo che non ci siano turni mancanti
            int max = getMaxTurnoByTavoloAndSalaAndNConto(tavolo);
            if (max == cursor.getCount()) {
                return false;
            }

            String whereClause = "";
            whereClause += "turno = ? AND ";
            whereClause += "id_tavolo = " + tavolo.getId() + " AND ";
            whereClause += "id_sala = " + tavolo.getIdSala() + " AND ";
            whereClause += "nconto = " + tavolo.getCurrentConto().getConto();

            ContentValues values = new ContentValues();
            int count = 1;
            // Turni are renumbered in ascending order, so 2,5 becomes 1,2. Each new value is at
            // most the old one and below every later turno, so an update never merges into a turno
            // still to be processed. The update has no tipo filter, so every row with that turno
            // on the bill moves, not only the listed tipi.
            while (cursor.moveToNext()) {
                values.put("turno", count);
                getWritableDatabase().update("tb_movimenti_risto", values, whereClause, new String[]{String.valueOf(cursor.getInt(0))});
                count++;
            }

            // True only if at least one turno was renumbered.
            return count > 1;


        } catch (Exception ex)
        {
            manageError(ex);
        }
        finally
        {
            if(cursor != null)
            {
                cursor.close();
            }
        }
        return false;
    }


    public boolean haveTurni(Tavolo tavolo)
    {
        Cursor cursor = null;
        try
        {
            String query = "SELECT DISTINCT turno FROM tb_movimenti_risto" +
                    " WHERE id_tavolo = ? " + " AND id_sala = ? " +
                    " AND nconto = ? " + " AND tipo" +
                    " IN('P','MR','PR')";

            cursor = rawQuery(query, tavolo.getId(), tavolo.getIdSala(), tavolo.getCurrentConto().getConto());
            // Turno 0 counts here as its own distinct value, unlike in ordinaTurni, which ignores
            // turni of 0 or less.
            int numTurni = cursor.getCount();

            return numTurni > 1;
        } catch (Exception ex)
        {
            manageError(ex);
        }
        finally
        {
            if(cursor != null)
            {
                cursor.close();
            }
        }
        return false;
    }

    public ArrayList<Integer> getidIvaInVendita(Tavolo tavolo)
    {
        ArrayList<Integer> toReturn = new ArrayList<>();
        Cursor cursor = null;
        try
        {
            // Distinct VAT ids of the bill, ignoring SC, RE and MG rows. The result is an empty
            // list both when there are none and on error.
            String q = "SELECT DISTINCT id_iva FROM tb_movimenti_risto" +
                    " WHERE id_tavolo = ? " + " AND id_sala = ? " +
                    " AND nconto = ? " + " AND tipo" +
                    " NOT IN ('SC','RE','MG')";
            cursor = rawQuery(q, tavolo.getId(), tavolo.getIdSala(), tavolo.getCurrentConto().getConto());

            while (cursor.moveToNext())
            {
                toReturn.add(cursor.getInt(0));
            }
        }
        catch (Exception ex)
        {
            manageError(ex);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return toReturn;
    }

    public synchronized boolean updateTurnoMovimentoRisto(MovimentoRisto movimentoRisto)
    {
        return updateTurnoMovimentoRisto(movimentoRisto, true);
    }

    public synchronized boolean updateTurnoMovimentoRisto(MovimentoRisto movimentoRisto, boolean updateRiferimento)
    {
        try
        {
            ContentValues values = new ContentValues();
            values.put("turno", movimentoRisto.getnTurno());

            String whereClausole = "ifnull(riferimento,_id) in (" + MovimentiRistoTable.listIdByRif(movimentoRisto.getId()) + ")";
            if (!updateRiferimento) {
                whereClausole = "_id=" + movimentoRisto.getId();
            }
            int i = 0;
            // With updateRiferimento false, any other tipo updates only its own row.
            if(movimentoRisto.getTipo().equalsIgnoreCase("MR"))// MR rows always update their whole reference group
            {
                String whereClausole1 = "ifnull(riferimento,_id) in (" + MovimentiRistoTable.listIdByRif(movimentoRisto.getId()) + ")";
                i = getWritableDatabase().update("tb_movimenti_risto", values, whereClausole1, null);
            }else{
                i = getWritableDatabase().update("tb_movimenti_risto", values, whereClausole, null);
            }
            return i > 0;
        } catch (Exception ex)
        {
            manageError(ex);
        }
        return false;
    }
}
