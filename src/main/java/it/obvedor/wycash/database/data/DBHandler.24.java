package it.obvedor.wycash.database.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.models.filter.FilterRapportoFinanziario;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONArray;

/**
 * Builds the SQL for the financial report from a FilterRapportoFinanziario. Every query also
 * selects a sale _id aliased as venbanFilter. The returned cursors are left open for the caller.
 */
public class DBHandler extends SQLiteOpenHelper {


    public synchronized Cursor getTotaliScontoRapporto(FilterRapportoFinanziario finanziario){
        String sql = "SELECT  SUM(tb_venbanrow.totale), " +
                "COUNT(tb_venbanrow.qty)," +
                "tb_venbanrow._id as venbanFilter " +
                "FROM tb_venbanrow " +
                "WHERE tb_venbanrow.id_venban IN (" +
                "SELECT tb_venban._id FROM tb_venban WHERE tb_venban.completed = 1 " +
                whereClouseVenbanRapporto(finanziario, false, false) + ")";

        // No leading space is needed because the fragment before ends with ")". The condition sits
        // outside the IN subquery, so it filters rows, not sales.
        sql += "AND tb_venbanrow.tipo IN ('SC','MG')";

        // The waiter filter applies only when no cashier is selected. The same test is used by
        // every report here.
        if (finanziario.getIdCassiere() <= 0 && finanziario.getIdCameriere()!=0) {
            sql +=  " AND tb_venbanrow.id_cameriere = "+finanziario.getIdCameriere() ;
        }

        return rawQuery(sql);
    }

    public synchronized Cursor getTotaliScontriniRapporto(FilterRapportoFinanziario finanziario){
        String sql;

        // With a waiter filter (and no cashier) or a category filter, tb_venban.totale would also
        // count rows outside the filter. In that case totals are rebuilt from rows through the
        // subquery.
        if((finanziario.getIdCassiere()<=0 && finanziario.getIdCameriere()!=0 )|| finanziario.filterByCat())
            sql= "SELECT tbRow.tot,tbRow.totVen,tb_venban._id as venbanFilter" +
                    " FROM tb_venban,(" +
                    createQueryOnylTotalRow(finanziario,false,FilterRapportoFinanziario.StatGroupBy.NONE)+
                    ") as tbRow "+
                    "WHERE completed = 1 AND tbRow.idVen = venbanFilter";
        else
            sql= "SELECT SUM(totale), COUNT(_id),tb_venban._id as venbanFilter" +
                    " FROM tb_venban" +
                    " WHERE completed = 1";

        // Appended straight after a condition, so the fragment must supply its own leading
        // connector. In the subquery branch it filters the outer tb_venban as well.
        sql+= whereClouseVenbanRapporto(finanziario,false,false);

        return rawQuery(sql);
    }

    public Cursor getAliquoteRapporto(FilterRapportoFinanziario finanziario) {
        String sql="SELECT tb_aliquote._id," +
                "tb_aliquote.descrizione," +
                "SUM(tb_venbanrow.totale),COUNT(tb_venbanrow.id_venban),tb_venbanrow._id as venbanFilter FROM tb_venbanrow INNER JOIN tb_aliquote ON tb_venbanrow.id_iva = tb_aliquote._id" +
                " WHERE tb_venbanrow.id_venban IN (" +
                "SELECT tb_venban._id FROM tb_venban WHERE tb_venban.completed = 1 " +
                whereClouseVenbanRapporto(finanziario,false,true) + ")";

        if (finanziario.getIdCassiere() <= 0 && finanziario.getIdCameriere()!=0) {
            sql +=  " AND tb_venbanrow.id_cameriere = "+finanziario.getIdCameriere()  ;
        }

        if (finanziario.filterByCat()){
            sql +=  " AND tb_venbanrow.id_prodotto IN ("+ finanziario.getFilterIdProd()+")" ;
        }
        // One result row per VAT rate. The inner join drops rows whose id_iva has no entry in
        // tb_aliquote.
        sql += " GROUP BY tb_venbanrow.id_iva";
        return rawQuery(sql);
    }



    public Cursor getFormeDiPagamentoRapporto(FilterRapportoFinanziario finanziario) {

        String sql="SELECT PAGA1," +
                      "PAGA2," +
                      "PAGA3," +
                      "PAGA4," +
                      "PAGA5," +
                      "PAGA6," +
                      "PAGA7," +
                      "PAGA8," +
                      "PAGA9," +
                      "PAGA10," +
                      "paga_reso_merce,tb_venban._id as venbanFilter FROM tb_venban WHERE completed = 1" +  whereClouseVenbanRapporto(finanziario,false,true) ;



        return rawQuery(sql);
    }

    public Cursor getFormeDiPagamentoSecondarieRapporto(FilterRapportoFinanziario finanziario) {

        String sql="SELECT tb_venban_payments.forma_pagamento," +
                             "ifnull(SUM(tb_venban_payments.totale),0),tb_venban_payments.id_venban as venbanFilter" +
                " FROM tb_venban_payments WHERE "+
                "id_venban IN (" +
                "SELECT tb_venban._id FROM tb_venban WHERE tb_venban.completed = 1" +
                whereClouseVenbanRapporto(finanziario,false,true) + ")" +
                " GROUP BY tb_venban_payments.forma_pagamento" +
                " ORDER BY tb_venban_payments.forma_pagamento";

        return rawQuery(sql);
    }

    public Cursor getTotaleSCFFTRapporto(FilterRapportoFinanziario finanziario) {
        String sql="SELECT SUM(tb_venbanrow.qty),SUM(tb_venbanrow.totale),tb_venbanrow._id as venbanFilter FROM tb_venbanrow" +
                " WHERE tb_venbanrow.id_venban IN (" +
                "SELECT tb_venban._id FROM tb_venban WHERE tb_venban.completed = 1 " +
                whereClouseVenbanRapporto(finanziario,true,true) + ")";
        if (finanziario.getIdCassiere() <= 0 && finanziario.getIdCameriere()!=0) {
            sql += " AND tb_venbanrow.id_cameriere = " + finanziario.getIdCameriere() ;

        }

        if (finanziario.filterByCat()){
            sql +=  " AND tb_venbanrow.id_prodotto IN ("+ finanziario.getFilterIdProd()+")" ;
        }
        return rawQuery(sql);
    }

    public Cursor getTotalePezziRapporto(FilterRapportoFinanziario finanziario) {
        // id_prodotto > 0 leaves out rows without a product, so only product pieces are counted.
        String sql="SELECT SUM(tb_venbanrow.qty),tb_venbanrow._id as venbanFilter FROM tb_venbanrow" +
                " WHERE tb_venbanrow.id_prodotto > 0 AND tb_venbanrow.id_venban IN (" +
                    "SELECT tb_venban._id FROM tb_venban WHERE tb_venban.completed = 1 " +
                        whereClouseVenbanRapporto(finanziario,false,true) + ")";
        if (finanziario.getIdCassiere() <= 0 && finanziario.getIdCameriere()!=0) {
            sql += " AND tb_venbanrow.id_cameriere = " + finanziario.getIdCameriere() ;
        }

        if (finanziario.filterByCat()){
            sql +=  " AND tb_venbanrow.id_prodotto IN ("+ finanziario.getFilterIdProd()+")" ;
        }
        return rawQuery(sql);
    }

    public Cursor getVenditaCassieriRapporto(FilterRapportoFinanziario finanziario) {
        String sql;

        if((finanziario.getIdCassiere()<=0 && finanziario.getIdCameriere()!=0 )|| finanziario.filterByCat())
            sql= "SELECT tbRow.idCassiere,tb_cassieri.nominativo,tbrow.totqta,tbRow.tot" +
                    ",tbRow.totVen,tb_venban._id as venbanFilter" +
                    " FROM tb_venban INNER JOIN tb_cassieri ON tb_venban.id_cassiere = tb_cassieri._id,"+
                    "(" +
                    createQueryOnylTotalRow(finanziario,true,FilterRapportoFinanziario.StatGroupBy.CASSIERE)+
                    ") as tbRow "+
                    "WHERE completed = 1 AND tbRow.idVen = venbanFilter ";

        else
            sql= "SELECT tb_venban.id_cassiere,tb_cassieri.nominativo,SUM(tb_venban.totale_pezzi),SUM(tb_venban.totale)," +
                    "COUNT(*),tb_venban._id as venbanFilter " +
                    "FROM tb_venban INNER JOIN tb_cassieri ON tb_venban.id_cassiere = tb_cassieri._id "+
                    "WHERE tb_venban.completed = 1 ";

        sql+= whereClouseVenbanRapporto(finanziario,true,true);

        // Grouping is applied after the filter, so each cashier gets one row.
        sql += " GROUP BY tb_venban.id_cassiere";

        return rawQuery(sql);
    }

    public Cursor getTotaliCamerieriRapporto(FilterRapportoFinanziario finanziario, boolean onlyOrders) {

        String sql="SELECT SUM(tb_venbanrow.qty),SUM(tb_venbanrow.totale),tb_venbanrow._id as venbanFilter FROM tb_venbanrow"+
                " WHERE " ;

        // For orders only, the id_prodotto > 0 condition is dropped, and rows are kept by tipo 'O'
        // instead.
        if (!onlyOrders)
            sql += "tb_venbanrow.id_prodotto > 0 AND ";

        sql += "tb_venbanrow.id_venban IN (SELECT tb_venban._id FROM tb_venban WHERE tb_venban.completed = 1 ";

        sql+= whereClouseVenbanRapporto(finanziario,true,true)+")";

        // Like the line above, this follows a ")" directly, so it needs no leading space.
        if (onlyOrders)
            sql+= "AND tb_venbanrow.tipo ='O'";

        if (finanziario.filterByCat())
            sql +=  " AND tb_venbanrow.id_prodotto IN ("+ finanziario.getFilterIdProd()+")" ;

        if (finanziario.getIdCassiere() <= 0 && finanziario.getIdCameriere()!=0) {
            sql +=  " AND tb_venbanrow.id_cameriere = "+finanziario.getIdCameriere()  ;
        }else {
            // Without a specific waiter, rows with id_cameriere 0 are left out, so only rows tied
            // to a waiter are totalled.
            sql +=  " AND tb_venbanrow.id_cameriere <> 0 " ;
        }

        return rawQuery(sql);
    }

    public Cursor getVenditaCameriereRapporto(FilterRapportoFinanziario finanziario) {
        String sql;
        // The LEFT JOIN keeps rows whose waiter is no longer in tb_camerieri. Those rows are
        // labelled 'ELIMINATO' instead of NULL. The completed = 1 test drops rows with no matching
        // sale.
        if (finanziario.getIdCassiere() <= 0 && finanziario.getIdCameriere()!=0)
            sql="SELECT tb_venbanrow.id_cameriere," +
                 "IfNULL(tb_camerieri.descrizione,'ELIMINATO'),"+
                 "SUM(tb_venbanrow.qty),"+
                 "SUM(tb_venbanrow.totale),tb_venban._id as venbanFilter "+
                 "FROM tb_venbanrow LEFT JOIN tb_camerieri ON tb_venbanrow.id_cameriere = tb_camerieri._id "+
                    "LEFT JOIN tb_venban ON tb_venbanrow.id_venban = tb_venban._id "+
                 "WHERE tb_venban.completed = 1  AND tb_venbanrow.id_cameriere = "+finanziario.getIdCameriere();
        else
            sql="SELECT tb_venbanrow.id_cameriere," +
                    "IfNULL(tb_camerieri.descrizione,'ELIMINATO'),"+
                    "SUM(tb_venbanrow.qty),"+
                    "SUM(tb_venbanrow.totale),tb_venban._id as venbanFilter "+
                    "FROM tb_venbanrow " +
                    "LEFT JOIN tb_camerieri ON tb_venbanrow.id_cameriere = tb_camerieri._id" +
                    " LEFT JOIN tb_venban ON tb_venbanrow.id_venban = tb_venban._id" +
                    " WHERE tb_venban.completed = 1  AND tb_venbanrow.id_cameriere <> 0 ";


        sql += whereClouseVenbanRapporto(finanziario,true,true);
        if (finanziario.filterByCat())
            sql +=  " AND tb_venbanrow.id_prodotto IN ("+ finanziario.getFilterIdProd()+")" ;

        sql+=" GROUP BY tb_venbanrow.id_cameriere";
        return rawQuery(sql);
    }

    public Cursor getCopertiCameriereRapporto(FilterRapportoFinanziario finanziario) {
        String sql;

        if (finanziario.getIdCassiere() <= 0 && finanziario.getIdCameriere()!=0)
            sql="SELECT tb_venbanrow.id_cameriere," +
                    "SUM(tb_venbanrow.qty)," +
                    "SUM(tb_venbanrow.totale)," +
                    "tb_venban._id as venbanFilter "+
                    "FROM tb_venbanrow "+
                    "LEFT JOIN tb_camerieri ON tb_venbanrow.id_cameriere = tb_camerieri._id "+
                    "LEFT JOIN tb_venban ON tb_venbanrow.id_venban = tb_venban._id "+
                    "WHERE tb_venban.completed = 1 AND tb_venbanrow.tipo ='O' AND tb_venbanrow.id_cameriere = "+finanziario.getIdCameriere();
        else
            sql="SELECT tb_venbanrow.id_cameriere," +
                    "SUM(tb_venbanrow.qty)," +
                    "SUM(tb_venbanrow.totale)," +
                    "tb_venban._id as venbanFilter "+
                    "FROM tb_venbanrow "+
                    "LEFT JOIN tb_camerieri ON tb_venbanrow.id_cameriere = tb_camerieri._id "+
                    "LEFT JOIN tb_venban ON tb_venbanrow.id_venban = tb_venban._id "+
                    "WHERE tb_venban.completed = 1 AND tb_venbanrow.tipo ='O' AND tb_venbanrow.id_cameriere <> 0 ";

        sql += whereClouseVenbanRapporto(finanziario,true,true);
        sql+=" GROUP BY tb_venbanrow.id_cameriere";
        return rawQuery(sql);
    }
    
    public Cursor getVenditaCopertoRistorazioneRapporto(FilterRapportoFinanziario finanziario) {
        String sql;

        if (finanziario.getIdCassiere() <= 0 && finanziario.getIdCameriere()!=0)
            sql="SELECT tb_venban.id_sala," +
                    "SUM(tb_venbanrow.qty)," +
                    "SUM(tb_venbanrow.totale),"+
                    "CASE(tb_venban.id_ordine_wydelivery) WHEN 0 THEN '0' ELSE '1' END AS WYDELIVERY," +
                    "tb_venban.tipo_tavolo," +
                    "tb_venban._id as venbanFilter "+
                    "FROM tb_venbanrow "+
                    "LEFT JOIN tb_venban ON tb_venbanrow.id_venban = tb_venban._id "+
                    "WHERE tb_venban.completed = 1 AND tb_venbanrow.tipo ='O' AND tb_venbanrow.id_cameriere = "+finanziario.getIdCameriere();
        else
            sql="SELECT tb_venban.id_sala," +
                    "SUM(tb_venbanrow.qty)," +
                    "SUM(tb_venbanrow.totale)," +
                    "CASE(tb_venban.id_ordine_wydelivery) WHEN 0 THEN '0' ELSE '1' END AS WYDELIVERY," +
                    "tb_venban.tipo_tavolo," +
                    "tb_venban._id as venbanFilter "+
                    "FROM tb_venbanrow "+
                    "LEFT JOIN tb_venban ON tb_venbanrow.id_venban = tb_venban._id "+
                    "WHERE tb_venban.completed = 1 AND tb_venbanrow.tipo ='O'";

        sql += whereClouseVenbanRapporto(finanziario,true,true);
        // Rooms are listed from the highest id_sala down.
        sql+=" GROUP BY tb_venban.id_sala,WYDELIVERY,tb_venban.tipo_tavolo ORDER BY tb_venban.id_sala DESC";
        return rawQuery(sql);
    }

    public Cursor getVenditaRistorazioneRapporto(FilterRapportoFinanziario finanziario){
        String sql;

        // AVG runs over the per-group totals of the subquery. The other branch averages sale
        // totals directly.
        if((finanziario.getIdCassiere()<=0 && finanziario.getIdCameriere()!=0 )|| finanziario.filterByCat())
            sql= "SELECT tbRow.tot,tbRow.idSala as id_sala,tbRow.WYDELIVERY AS WYDELIVERY,tbRow.tipoTavolo as tipo_tavolo,tbRow.totVen,AVG(tbRow.tot)," +
                    "tb_venban._id as venbanFilter "+
                    "FROM tb_venban," +
                    "(" +
                    createQueryOnylTotalRow(finanziario,true,FilterRapportoFinanziario.StatGroupBy.SALA)+
                    ") as tbRow "+
                    "WHERE completed = 1 AND tbRow.idVen = venbanFilter";
        else
            sql= "SELECT SUM(totale),id_sala,"+
                    "CASE(id_ordine_wydelivery) WHEN 0 THEN '0' ELSE '1' END AS WYDELIVERY,"+
                    "tipo_tavolo,count(_id)," +
                    "AVG(totale)," +
                            "tb_venban._id as venbanFilter "+
                    " FROM tb_venban" +
                    " WHERE completed = 1 ";

        sql+= whereClouseVenbanRapporto(finanziario,true,true);
        sql+=" GROUP BY id_sala,WYDELIVERY,tipo_tavolo ORDER BY id_sala DESC";

        return rawQuery(sql);
    }

    public Cursor getAccontiRapporto(FilterRapportoFinanziario finanziario){

        // Correlated on tb_acconti._id, so it is evaluated once per deposit row of the outer
        // query.
        String subSQL="(SELECT SUM(tb_venbanrow.totale) " +
                "FROM tb_venbanrow " +
                "INNER JOIN tb_venban_acconti ON tb_venbanrow.id_venban = tb_venban_acconti.id_verban "+
                "INNER JOIN tb_venban ON tb_venban_acconti.id_verban = "+
                "tb_venban._id " +
                "WHERE tb_venban_acconti.id_acconto = tb_acconti._id"+

                whereClouseVenbanRapporto(finanziario,true,true)+
                ")";

        // Three figures over all tb_acconti rows: the sum of deposit totals, and the sum of the
        // per-deposit totals of the linked sale rows. The third is the amount still open on
        // deposits with stato 0, computed as totale - saldato. Example: totale 100 and saldato 30
        // with stato 0 add 70. The report filter reaches only the correlated subquery, not
        // tb_acconti itself.
        String sql="SELECT SUM(totale), SUM("+subSQL+"), ( " +
                "SUM(" +
                  "CASE WHEN stato =0 " +
                   " THEN totale - saldato"+
                    " ELSE 0 END) ) "+
                "FROM tb_acconti";

        return  rawQuery(sql);
    }

    /**
     * Builds the per-sale subquery used whenever header totals cannot be used: a waiter or
     * category filter keeps only some rows of a sale. tot, totqta and totVen are summed over the
     * matching rows only. The outer query joins back through idVen = venbanFilter.
     */
    private String createQueryOnylTotalRow(FilterRapportoFinanziario finanziario, boolean considerSocio, FilterRapportoFinanziario.StatGroupBy statGroupBy){

        String subQuery;

        // Only a positive waiter id restricts rows here, while callers enter this path on any
        // non-zero id.
        if (finanziario.getIdCameriere()>0)
            subQuery="SELECT sum (tb_venbanrow.totale) as tot" +
                    ", sum(tb_venbanrow.qty) as totqta,count(tb_venbanrow.id_venban) as totVen"+
                    ",tb_venbanrow.id_venban as idVen,tb_venban.id_sala as idSala, CASE(id_ordine_wydelivery) WHEN 0 THEN '0' ELSE '1' END as WYDELIVERY,tb_venban.tipo_tavolo as tipoTavolo, "+
                                                                                    "tb_venban.id_cassiere as idCassiere, "+
                                                                                    "tb_venban.data as giorno, strftime('%H',tb_venban.data) as ora " +
                    "FROM tb_venbanrow " +
                    "LEFT JOIN tb_venban ON tb_venbanrow.id_venban = " +
                    "tb_venban._id " +
                    "WHERE " +
                    "completed = 1 "+
                    " AND tb_venbanrow.id_cameriere = " + finanziario.getIdCameriere();
        else
            subQuery="SELECT sum (tb_venbanrow.totale) as tot" +
                    ", sum(tb_venbanrow.qty) as totqta,count(tb_venbanrow.id_venban) as totVen"+
                    ",tb_venbanrow.id_venban as idVen,tb_venban.id_sala as idSala, CASE(id_ordine_wydelivery) WHEN 0 THEN '0' ELSE '1' END as WYDELIVERY,tb_venban.tipo_tavolo as tipoTavolo, "+
                    "tb_venban.id_cassiere as idCassiere, "+
                    "tb_venban.data as giorno, strftime('%H',tb_venban.data) as ora " +
                    "FROM tb_venbanrow " +
                    "LEFT JOIN tb_venban ON tb_venbanrow.id_venban = " +
                    "tb_venban._id " +
                    "WHERE " +
                    "completed = 1 ";


        subQuery+=whereClouseVenbanRapporto(finanziario,considerSocio,true);

        if (finanziario.filterByCat()){
            subQuery +=  " AND tb_venbanrow.id_prodotto IN ("+ finanziario.getFilterIdProd()+")" ;
        }

        // NONE, and any value not listed here, adds no GROUP BY. All matching rows then collapse
        // into a single row.
        switch (statGroupBy){
            case GIORNO:
                subQuery+=" GROUP BY giorno";
                break;
            case ORA:
                subQuery+=" GROUP BY ora";
                break;
            case CASSIERE:
                subQuery+=" GROUP BY idCassiere";
                break;
            case SALA:
                subQuery+=" GROUP BY idSala,WYDELIVERY,tipoTavolo";
                break;
        }
        
        return subQuery;
    }

    /**
     * Collects the sale ids behind invoices that contain at least one row for the filtered
     * products. An invoice points to one sale through id_venban, or, when id_venban is 0, to
     * several sales through the JSON array in list_of_venban_id. From that array only the ids also
     * found in listVen are kept. The counter goes up once per invoice that contributed at least
     * one id, not once per id. Duplicates are not removed. On any exception the error goes to
     * manageError and the ids gathered so far are returned.
     */
    public ArrayList<Integer> idVenbanByFattFilter(AtomicInteger atomicInteger, FilterRapportoFinanziario finanziario,String whereAddict){
        ArrayList<Integer> res = new ArrayList<>();
        ArrayList<Integer> listVen = new ArrayList<>();
        Cursor c = null;
        try{
            c =  rawQuery("SELECT DISTINCT id_venban FROM tb_venbanrow WHERE id_prodotto IN ("+ finanziario.getFilterIdProd()+")");
            while (c.moveToNext()){ listVen.add(c.getInt(0)); }
            // The first cursor is closed here because the variable is reused next. The finally
            // block only sees the second one.
            c.close();
            // whereAddict is appended right after the table name and is followed by " AND", so it
            // has to carry its own WHERE clause. An empty listVen gives "IN ()", which SQLite
            // accepts and which matches nothing.
            c = rawQuery("SELECT * FROM tb_fatture"+whereAddict+" AND (list_of_venban_id <> '[]' OR id_venban IN ("+ Utils.joinString(",",listVen,String::valueOf)+"))");
            while (c.moveToNext()){
                boolean isOk = false;
                // A zero id_venban marks an invoice that spans several sales, so the JSON list is
                // read only in that case.
                if(c.getInt(c.getColumnIndexOrThrow("id_venban"))==0) {
                    JSONArray jsonArray = new JSONArray(c.getString(c.getColumnIndexOrThrow("list_of_venban_id")));
                    for (int i=0;i<jsonArray.length();i++)
                        if(listVen.contains(jsonArray.getInt(i))) { res.add(jsonArray.getInt(i)) ; isOk=true;}
                }else{
                    res.add(c.getInt(c.getColumnIndexOrThrow("id_venban")));
                    isOk=true;
                }

                if (isOk)   atomicInteger.addAndGet(1);
            }
        }
        catch (Exception ex) { manageError(ex); }
        finally { if(c!=null) c.close(); }
        return res;
    }

    private String createQueryOnylTotalFatRow(FilterRapportoFinanziario finanziario,String whereAddict){
        // The counter is filled as a side effect of idVenbanByFattFilter, so it has to be read
        // after that call. For example, 3 matching invoices give "Select 3 as q, ...", the same
        // literal on every row.
        AtomicInteger quantity = new AtomicInteger(0);
        ArrayList<Integer> idVens = idVenbanByFattFilter(quantity,finanziario,whereAddict);
        String subQuery="Select  "+quantity.get()+" as q,tot as t from (SELECT SUM(tb_venbanrow.totale) as tot," +
                "tb_venbanrow.id_venban as idVen" +
                " FROM tb_venbanrow WHERE idVen IN (" + Utils.joinString(",",idVens,String::valueOf) + ")";

        if (finanziario.filterByCat()){
            subQuery +=  " AND tb_venbanrow.id_prodotto IN ("+ finanziario.getFilterIdProd()+")" ;
        }
        subQuery+=")";
        return subQuery;
    }

    public Cursor getVenditaOraRapporto(FilterRapportoFinanziario finanziario) {
        String sql;

        if((finanziario.getIdCassiere()<=0 && finanziario.getIdCameriere()!=0 )|| finanziario.filterByCat())
            sql="SELECT tbRow.tot,tbRow.ora as customOra,tbRow.totVen,"+
                    "tb_venban._id as venbanFilter "+
                    "FROM tb_venban," +
                    "(" +
                    createQueryOnylTotalRow(finanziario,true,FilterRapportoFinanziario.StatGroupBy.ORA)+
                    ") as tbRow "+
                    "WHERE completed = 1 AND tbRow.idVen = venbanFilter";

        else
            sql="SELECT SUM(totale)," +
                    "strftime('%H',data) " +
                    " as customOra ,count(_id)," +
                    "tb_venban._id as venbanFilter"+
                    " FROM tb_venban" +
                    " WHERE completed= 1 ";


        // Groups by the two-digit hour from strftime('%H'), "00" to "23".
        sql += whereClouseVenbanRapporto(finanziario,true,false);
        sql += " GROUP BY customOra";


        return rawQuery(sql);
    }
    public Cursor getVendutoGiornoRapporto(FilterRapportoFinanziario finanziario){
        String sql ;
        if((finanziario.getIdCassiere()<=0 && finanziario.getIdCameriere()!=0 )|| finanziario.filterByCat())
            sql= "SELECT tbRow.tot,tbRow.giorno as data,tbRow.totVen," +
                    "tb_venban._id as venbanFilter "+
                    "FROM tb_venban," +
                    "(" +
                    createQueryOnylTotalRow(finanziario,false,FilterRapportoFinanziario.StatGroupBy.GIORNO)+
                    ") as tbRow "+
                    "WHERE completed = 1 AND tbRow.idVen = venbanFilter";
        else
            sql= "SELECT Sum(totale)," +
                    "data," +
                    "count(_id)," +
                    "tb_venban._id as venbanFilter "+
                    " FROM tb_venban" +
                    " WHERE completed = 1";

        sql+= whereClouseVenbanRapporto(finanziario,false,false);

        // date() drops the time part, so every sale of the same calendar day lands in one group.
        sql+= " GROUP BY date(data)";

        return rawQuery(sql);
    }

}
