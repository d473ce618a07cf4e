package it.obvedor.wycash.database.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;
import it.obvedor.wycash.models.filter.FilterItemOrdiniWydelivery;
import it.obvedor.wycash.models.order.OrdineBodyWydelivery;
import it.obvedor.wycash.models.order.OrdineVarianteWydelivery;
import it.obvedor.wycash.models.order.OrdineWydelivery;
import java.util.ArrayList;

public class DBHandler extends SQLiteOpenHelper {

    /**
     * Returns a single-entry map whose key is the number of order rows read and whose value is
     * those orders, newest first, each with its product rows and their variants. Returns null if
     * any step throws, after manageError has been called. Synchronized, so calls on the same
     * handler run one at a time.
     */
    public synchronized SparseArray<ArrayList<OrdineWydelivery>> getOrdiniEstore(int offset, FilterItemOrdiniWydelivery filterItemOrdiniWydelivery) {
        String ordine_body_sql = "SELECT" +
                " " + "_id" +
                "," + "id_ordine" +
                "," + "id_prodotto" +
                "," + "qty" +
                "," + "id_listino" +
                "," + "prezzo_singolo" +
                "," + "totale" +
                "," + "descrizione_prodotto" +
                " FROM " +
                "tb_ordini_body_wydelivery" +
                " WHERE " +
                "id_ordine" +
                "= ? ORDER BY " +
                "_id";

        // Variants are matched on order, product and id_riga, so two rows of the same product in
        // one order each keep their own variants.
        String ordine_varianti_sql = "SELECT" +
                " " + "_id" +
                "," + "id_ordine" +
                "," + "id_prodotto" +
                "," + "id_variante" +
                "," + "qty" +
                "," + "prezzo_singolo" +
                "," + "totale" +
                "," + "descrizione_variante" +
                "," + "id_riga" +
        "," +  "tipo" +

                " FROM " +
                "tb_ordini_varianti_wydelivery" +
                " WHERE " +
                "id_ordine" +
                "=? AND " +
                "id_prodotto" +
                " = ? AND " + "id_riga" + "= ?" +
                " ORDER BY " +
                "_id";

        ArrayList<OrdineWydelivery> ordineWydeliveries = new ArrayList<>();
        SparseArray<ArrayList<OrdineWydelivery>> totalordineWydeliveries = new SparseArray<>();

        Cursor cursor = null, cursor_body = null, cursor_varianti = null;

        try
        {
            // Columns are read by position below, so adding or moving a column shifts every later
            // index in the OrdineWydelivery constructor call.
            String sql = "SELECT " + "tb_ordini_wydelivery._id" +
                    "," + "tb_ordini_wydelivery.stato" +
                    "," + "tb_ordini_wydelivery.id_client_remoto" +
                    "," + "tb_ordini_wydelivery.nome" +
                    "," + "tb_ordini_wydelivery.cognome" +
                    "," + "tb_ordini_wydelivery.email" +
                    "," + "tb_ordini_wydelivery.telefono" +
                    "," + "tb_ordini_wydelivery.indirizzo_consegna" +
                    "," + "tb_ordini_wydelivery.data_consegna" +
                    "," + "tb_ordini_wydelivery.ora_consegna" +
                    "," + "tb_ordini_wydelivery.importo_consegna" +
                    "," + "tb_ordini_wydelivery.totale_netto" +
                    "," + "tb_ordini_wydelivery.totale" +
                    "," + "tb_ordini_wydelivery.importo_sconto_coupon" +
                    "," + "tb_ordini_wydelivery.tipo_consegna" +
                    "," + "tb_ordini_wydelivery.tipo_pagamento" +
                    "," + "tb_ordini_wydelivery.codice_coupon" +
                    "," + "tb_ordini_wydelivery.note" +
                    "," + "tb_ordini_wydelivery.nome_consegna" +
                    "," + "tb_ordini_wydelivery.cognome_consegna" +
                    "," + "tb_ordini_wydelivery.latitudine_consegna" +
                    "," + "tb_ordini_wydelivery.longitudine_consegna" +
                    "," + "tb_ordini_wydelivery.indirizzo_two_consegna" +
                    "," + "tb_ordini_wydelivery.sconto_perc_servizio" +
                    "," + "tb_ordini_wydelivery.importo_sconto_servizio" +
                    "," + "tb_ordini_wydelivery.data_ordine" +
                    "," + "tb_ordini_wydelivery.printed" +
                    ",ifnull(" + "tb_venban._id" + ",0)" +
                    "," + "tb_ordini_wydelivery.id_cliente_locale" +
                    "," + "tb_ordini_wydelivery.id_fidelity_locale" +
                    "," + "tb_ordini_wydelivery.tipo_delivery" +

                    " FROM " +
                    "tb_ordini_wydelivery" +
                    " LEFT JOIN " +
                    "tb_venban" +
                    " ON " + "tb_ordini_wydelivery._id" + "=" + "tb_venban.id_ordine_wydelivery" +
                    " WHERE " + "tb_ordini_wydelivery._id" + " > 0";

            // values bound to the "?" placeholders of the orders query
            ArrayList<Object> args = new ArrayList<>();

            // With no filter, only orders with stato 10 are listed, with no date range.
            if(filterItemOrdiniWydelivery == null)
                sql += " AND " + "tb_ordini_wydelivery.stato" + " = " + 10;
            else
            {
                // tipoPagamento values other than 1 and 2 add no payment condition.
                if(filterItemOrdiniWydelivery.getTipoPagamento() == 1)
                {
                    sql += " AND " + "tb_ordini_wydelivery.tipo_pagamento" + "= 1";
                }

                if(filterItemOrdiniWydelivery.getTipoPagamento() == 2)
                {
                    sql += " AND " + "tb_ordini_wydelivery.tipo_pagamento" + "= 2";
                }

                // Both this case and case 3 use tipo_consegna 0, and only tipo_delivery tells them
                // apart.
                if(filterItemOrdiniWydelivery.getTipoConsegna() == 1)//asporto(0)
                {
                    sql += " AND " + "tb_ordini_wydelivery.tipo_consegna" + "= 0";
                    sql += " AND " + "tb_ordini_wydelivery.tipo_delivery" + "= 0";
                }

                if(filterItemOrdiniWydelivery.getTipoConsegna() == 2)//delivery (1)
                {
                    sql += " AND " + "tb_ordini_wydelivery.tipo_consegna" + "= 1" ;
                }

                if(filterItemOrdiniWydelivery.getTipoConsegna() == 3)//servito_al_tavolo (0)
                {
                    sql += " AND " + "tb_ordini_wydelivery.tipo_consegna" + "= 0";
                    sql += " AND " + "tb_ordini_wydelivery.tipo_delivery" + "= 1";
                }

                if(filterItemOrdiniWydelivery.isRicercaPerConsegna()) {
                    sql += " AND " + "tb_ordini_wydelivery.data_consegna" + " BETWEEN ? AND ?";
                    args.add(String.valueOf(filterItemOrdiniWydelivery.getAllaData()));
                    args.add(String.valueOf(filterItemOrdiniWydelivery.getAllaData()));
                }
                else {
                    // BETWEEN includes both bounds. They are bound as strings, so they must match
                    // the stored format for the comparison to be correct.
                    sql += " AND " + "tb_ordini_wydelivery.data_ordine" + " BETWEEN ? AND ?";
                    args.add(String.valueOf(filterItemOrdiniWydelivery.getDallaData()));
                    args.add(String.valueOf(filterItemOrdiniWydelivery.getAllaData()));
                }

                if(filterItemOrdiniWydelivery.getNumeroOrdine() > 0)
                    sql += " AND " + "tb_ordini_wydelivery._id" + "=" + filterItemOrdiniWydelivery.getNumeroOrdine() ;

                // getCliente() must not be null. If it is, the exception is caught and the method
                // returns null.
                if(!filterItemOrdiniWydelivery.getCliente().isEmpty()) {
                    sql += " AND (" + "tb_ordini_wydelivery.nome" + " LIKE ? OR " +
                            "tb_ordini_wydelivery.cognome" + " LIKE ? OR " +
                            "tb_ordini_wydelivery.nome" + " || ' ' || " + "tb_ordini_wydelivery.cognome" + " LIKE ?)" ;
                    // Wrapping the text in % makes it a substring match. The third LIKE checks the
                    // full "nome cognome" form, so a search that spans both names still matches.
                    String cliente = "%" + filterItemOrdiniWydelivery.getCliente() + "%";
                    args.add(cliente);
                    args.add(cliente);
                    args.add(cliente);
                }

                // Any statoOrdine outside 1 to 4 adds no state condition, which behaves like case
                // 0.
                switch(filterItemOrdiniWydelivery.getStatoOrdine())
                {
                    case 0:
                    {
                        //tutti
                    }break;
                    case 1:
                    {
                        sql += " AND " + "tb_ordini_wydelivery.stato" + "=" + 10;
                    }break;
                    case 2:
                    {
                        sql += " AND " + "tb_ordini_wydelivery.stato" + "=" + 30;
                    }break;
                    case 3:
                    {
                        sql += " AND " + "tb_ordini_wydelivery.stato" + "=" + 40;
                    }break;
                    case 4:
                    {
                        sql += " AND " + "tb_ordini_wydelivery.stato" + "=" + 50;
                    }break;
                }

            }

            // The offset argument becomes the row cap, so at most offset orders are returned,
            // highest _id first.
            sql += " ORDER BY " + "tb_ordini_wydelivery._id" + " DESC" +
                    " LIMIT " + offset;

            int risultati_totali;
            // Without bound values, the overload that takes no arguments is used.
            if (args.isEmpty())
                cursor = rawQuery(sql);
            else
                cursor = rawQuery(sql, args.toArray());
            // This is the number of rows after LIMIT, not the number of matching orders. It
            // becomes the map key at the end.
            risultati_totali = cursor.getCount();
            while (cursor.moveToNext()) {

                OrdineWydelivery ordine = new OrdineWydelivery(
                        cursor.getLong(0),//id_ordine
                        cursor.getInt(1),//stato
                        cursor.getLong(2),//id_client_remoto
                        cursor.getString(3),//nome
                        cursor.getString(4),//cognome
                        cursor.getString(5), //email
                        cursor.getString(6),//telefono
                        cursor.getString(7),//indirizzo_consegna
                        cursor.getString(8),//data_consegna
                        cursor.getString(9),//ora_consegna
                        cursor.getDouble(10),//importo_consegna
                        cursor.getDouble(11),//totale_netto
                        cursor.getDouble(12),//totale
                        cursor.getDouble(13),//importo_sconto_coupon
                        cursor.getInt(14),//tipo_consegna
                        cursor.getInt(15),//tipo_pagamento
                        cursor.getString(16),//codice_coupon
                        cursor.getString(17),//note
                        cursor.getString(18),//nome_consegna
                        cursor.getString(19),//cognome_consegna
                        cursor.getDouble(20),//latitudine_consegna
                        cursor.getDouble(21),//longitudine_consegna
                        cursor.getString(22),//indirizzo_two_consegna
                        cursor.getDouble(23),//sconto_perc_servizio
                        cursor.getDouble(24),//importo_sconto_servizio
                        cursor.getString(25),
                        cursor.getInt(26),
                        cursor.getInt(27),
                        cursor.getLong(28),
                        cursor.getLong(29),
                        cursor.getInt(30));

                ArrayList<OrdineBodyWydelivery> ordineBodyWydeliveries = new ArrayList<>();
                // One product query is run per order, keyed on the order's _id.
                cursor_body = rawQuery(ordine_body_sql, Long.valueOf(cursor.getLong(0)));
                while (cursor_body.moveToNext()) {

                    OrdineBodyWydelivery ordineBodyWydelivery = new OrdineBodyWydelivery(
                            cursor_body.getLong(0),//_id
                            cursor_body.getLong(1), //id_ordine
                            cursor_body.getLong(2), //id_prodotto
                            cursor_body.getInt(3), //qta
                            cursor_body.getInt(4), //id_listino_scelto
                            cursor_body.getDouble(5), //prezzo_singolo
                            cursor_body.getDouble(6), //totale riga
                            cursor_body.getString(7));//descrizione

                    ArrayList<OrdineVarianteWydelivery> ordineVarianteWydeliveries = new ArrayList<>();
                    // The product row's _id is passed as id_riga, so a variant is attached only to
                    // the exact row it belongs to.
                    cursor_varianti = rawQuery(ordine_varianti_sql, Long.valueOf(cursor.getLong(0)), Long.valueOf(cursor_body.getLong(2)), Long.valueOf(cursor_body.getLong(0)));
                    while (cursor_varianti.moveToNext()) {

                        OrdineVarianteWydelivery var = new OrdineVarianteWydelivery(
                                cursor_varianti.getLong(0),//_id
                                cursor_varianti.getLong(1), //id_ordine
                                cursor_varianti.getLong(2), //id_prodotto
                                cursor_varianti.getInt(3), //id_variante
                                cursor_varianti.getInt(4), //qta
                                cursor_varianti.getDouble(5), //prezzo_singolo
                                cursor_varianti.getDouble(6), //totale riga
                                cursor_varianti.getString(7),//descrizione
                                cursor_varianti.getLong(8),//id_riga
                                cursor_varianti.getInt(cursor_varianti.getColumnIndexOrThrow("tipo"))); //tipo


                        ordineVarianteWydeliveries.add(var);
                    }
                    ordineBodyWydelivery.setVarianti(ordineVarianteWydeliveries);
                    ordineBodyWydeliveries.add(ordineBodyWydelivery);
                    // Closed per product row so cursors don't pile up inside the loop. The finally
                    // block still closes the last one if an exception occurs before this line.
                    cursor_varianti.close();
                }
                cursor_body.close();
                ordine.setProdotti(ordineBodyWydeliveries);
                ordineWydeliveries.add(ordine);
            }

            // With no matching orders, the result holds key 0 mapped to an empty list.
            totalordineWydeliveries.append(risultati_totali, ordineWydeliveries);
            return totalordineWydeliveries;

        } catch (Exception e) { manageError(e); return null; }
        finally {
            // Ensures cursors opened before an exception are closed. Closing one that the loops
            // already closed has no effect.
            if(cursor != null)
                cursor.close();
            if(cursor_body != null)
                cursor_body.close();
            if(cursor_varianti != null)
                cursor_varianti.close();
        }

    }

}
