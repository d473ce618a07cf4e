package it.obvedor.wycash.database.data;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.fragments.stats.RFTabFidelityCard;
import it.obvedor.wycash.models.cards.fidelity.Fidelity;
import it.obvedor.wycash.models.filter.FilterRFFidelity;
import it.obvedor.wycash.models.filter.FilterRapportoFinanziario;
import it.obvedor.wycash.models.ftpa.Fattura;
import it.obvedor.wycash.models.stats.RF_ItemCategorie;
import it.obvedor.wycash.models.stats.RF_ItemFidelityCard;
import it.obvedor.wycash.models.vendita.Venban;
import java.util.ArrayList;

/**
 * Invoice, VAT and report queries on the shared SQLite helper. Every method routes exceptions to
 * manageError and returns a default (false, 0, null or a partial list) instead of throwing, so
 * callers cannot tell a failure from an empty result.
 */
public class DBHandler extends SQLiteOpenHelper {

    public synchronized boolean deleteFatturaById(int id) {
        try {
            // True only when at least one row was deleted. An error also yields false.
            return getWritableDatabase().delete("tb_fatture", "_id=" + id, null) > 0;
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    public Fattura getFatturaByIdVenban(long id) {
        Cursor cursor = null;
        Fattura fattura = null;
        try {
            String query = FattureTable.select().
                    append(" WHERE ").
                    append("id_venban").
                    append(" = ?").toString();
            cursor = rawQuery(query, id);
            // If several invoices reference the same sale, the last row read wins. The result is
            // null when nothing matches.
            while (cursor.moveToNext()) {
                fattura = FattureTable.cursor(cursor,
                        getDestinazioniByid(cursor.getLong(cursor.getColumnIndexOrThrow("id_destinazione"))),
                        getPagamentiFtpaBy(cursor.getInt(cursor.getColumnIndexOrThrow("id_pagamento_ftpa")))
                );
            }
        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (cursor != null) cursor.close();
        }
        return fattura;
    }


    public Fattura getFatturabyId(long id) {
        Cursor cursor = null;
        Fattura fattura = null;
        try {
            String query = FattureTable.select().
                    append(" WHERE ").
                    append("_id").
                    append(" = ?").toString();
            cursor = rawQuery(query, id);
            while (cursor.moveToNext()) {
                fattura = FattureTable.cursor(cursor,
                        getDestinazioniByid(cursor.getLong(cursor.getColumnIndexOrThrow("id_destinazione"))),
                        getPagamentiFtpaBy(cursor.getInt(cursor.getColumnIndexOrThrow("id_pagamento_ftpa"))));
                // The client is loaded only for a nonzero client id. getFatturebyIds loads it for
                // every row.
                if (fattura.getIdCliente() != 0)
                    fattura.setCliente(getClienteById(fattura.getIdCliente()));
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return fattura;
    }

    public ArrayList<Fattura> getFatturebyIds(ArrayList<Integer> listIds) {
        Cursor cursor = null;
        ArrayList<Fattura> fatture = new ArrayList<>();
        try {
            String query = FattureTable.select().
                    append(" WHERE ").
                    append("_id").
                    append(" in (").
                    append(Utils.joinString(",", listIds, String::valueOf)).
                    append(")").toString();
            cursor = rawQuery(query);
            while (cursor.moveToNext()) {
                Fattura fattura;
                fattura = FattureTable.cursor(cursor,
                        getDestinazioniByid(cursor.getLong(cursor.getColumnIndexOrThrow("id_destinazione"))),
                        getPagamentiFtpaBy(cursor.getInt(cursor.getColumnIndexOrThrow("id_pagamento_ftpa"))));
                fattura.setCliente(getClienteById(fattura.getIdCliente()));
                fatture.add(fattura);
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return fatture;
    }

    public synchronized double getTotaleIvaByVenban(Venban vb) {
        double totale = 0;
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT " +
                    "tb_venbanrow.totale,tb_venbanrow.id_iva,tb_aliquote.aliquota,tb_venbanrow.id_prodotto" +
                    " FROM tb_venbanrow " +
                    "INNER JOIN tb_aliquote ON tb_venbanrow.id_iva = tb_aliquote._id " +
                    "WHERE id_venban=" + vb.getId() + " AND tb_venbanrow.tipo <> 'RE'");
            while (cursor.moveToNext()) {
                long id_prodotto = cursor.getLong(cursor.getColumnIndexOrThrow("id_prodotto"));
                // Rows flagged as excluded from the receipt add no tax. Rows with product id 0
                // skip the lookup. Return rows (tipo 'RE') are already filtered out by the query.
                if (id_prodotto != 0 && getEscludiScontrinoByProductId(id_prodotto))
                    continue;
                double imponibile = cursor.getDouble(cursor.getColumnIndexOrThrow("totale"));
                // This is the amount net of the rate, not the tax. A gross total of 122 at rate 22
                // gives 122 / 122 * 100 = 100, so the tax share below is 22.
                double iva = (imponibile / (cursor.getInt(cursor.getColumnIndexOrThrow("aliquota")) + 100)) * 100;

                // tax share = gross row total minus the amount net of the rate
                totale += Precision.round(Utils.substract(imponibile, Precision.round(iva, 2, 4)), 2, 4);
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return totale;
    }

    public boolean executePrint(Venban vendita) {
        Cursor cursor = null;
        try {
            String query = "SELECT " +
                    "IFNULL(tb_prodotti.escludi_fiscale,0) as escludi,tb_venbanrow.tipo " +
                    "FROM tb_venbanrow " +
                    "LEFT JOIN tb_prodotti ON tb_venbanrow.id_prodotto = tb_prodotti._id " +
                    "WHERE tb_venbanrow.id_venban = " + vendita.getId() +
                    " AND (escludi = 0 OR tb_venbanrow.tipo IN('GVF','PVF')) LIMIT 1";
            cursor = rawQuery(query);
            // With LIMIT 1 the count is 0 or 1. The result is true when at least one row is not
            // fiscally excluded or is of type GVF/PVF. Rows without a matching product count as
            // not excluded through the LEFT JOIN and IFNULL.
            return cursor.getCount() != 0;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return false;
    }

    public synchronized double getTotaleEsclusoFiscale(Venban vendita) {
        Cursor cursor = null;
        double totale = 0;
        try {
            cursor = rawQuery("SELECT SUM(tb_venbanrow.totale) " +
                    "FROM tb_venbanrow " +
                    "INNER JOIN tb_prodotti ON tb_venbanrow.id_prodotto = tb_prodotti._id " +
                    "WHERE id_venban= ? AND tb_prodotti.escludi_fiscale = 1", vendita.getId());
            // A SUM without GROUP BY yields a single row, and the loop reads that value.
            if (cursor.getCount() == 0) return 0;
            while (cursor.moveToNext()) {
                totale = cursor.getDouble(0);
            }
        } catch (Exception e) {
            manageError(e);
            return 0;
        } finally {
            if (cursor != null) cursor.close();
        }
        return totale;
    }

    public double getTotaleResoByTavoloAndConto(int id_tavolo, int id_sala, int nconto) {
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT SUM(tb_movimenti_risto.totale) FROM tb_movimenti_risto " +
                            "WHERE tipo = 'RE' AND id_tavolo = ? AND id_sala = ?  AND nconto = ?"
                    , id_tavolo, id_sala, nconto);
            while (cursor.moveToNext()) {
                // Only the first row is used, rounded to two decimals. With no row the method
                // returns 0.
                return Precision.round(cursor.getDouble(0), 2, 4);
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return 0;
    }

    public synchronized ArrayList<RF_ItemCategorie> getItemsRFCategorie(FilterRapportoFinanziario filter) {
        Cursor cursor = null;
        ArrayList<RF_ItemCategorie> l = new ArrayList<>();
        try {
            String query = "SELECT tb_categorie._id,tb_categorie.descrizione as categoria,SUM(tb_venbanrow.qty) as pezzi,SUM(tb_venbanrow.totale) as totale," +
                    "tb_venbanrow.id_venban AS venbanFilter FROM tb_venbanrow " +
                    "INNER JOIN tb_prodotti on tb_venbanrow.id_prodotto = tb_prodotti._id " +
                    "INNER JOIN tb_categorie ON tb_prodotti.id_categoria = tb_categorie._id " +
                    "WHERE tb_venbanrow.id_venban IN (SELECT tb_venban._id FROM tb_venban WHERE tb_venban.completed = 1 " + whereClouseVenbanRapporto(filter, true, true) + ")" +
                    ((filter.getIdCassiere() > 0 || filter.getIdCameriere() == 0) ? "" : " AND tb_venbanrow.id_cameriere = " + filter.getIdCameriere()) +
                    " GROUP BY tb_categorie._id" +
                    (filter.filterByCat() ? (" HAVING tb_categorie._id IN (" + Utils.joinString(",", filter.getIdCategorie(), String::valueOf) + ")") : "") +
                    " ORDER BY totale desc,tb_categorie.descrizione";
            cursor = rawQuery(query);
            String categoriaCurs = "";
            while (cursor.moveToNext()) {
                String cat = "";
                // The category name is filled only when it differs, case-insensitively, from the
                // previous row. Adjacent rows with the same name get "".
                if (!categoriaCurs.equalsIgnoreCase(cursor.getString(1))) {
                    categoriaCurs = cursor.getString(1);
                    cat = cursor.getString(1);
                }
                l.add(new RF_ItemCategorie(cursor.getInt(0), cat, cursor.getDouble(2), cursor.getDouble(3)));
            }
        } catch (Exception e) {
            manageError(e);
            // On error this returns null, not an empty list.
            return null;
        } finally {
            if (cursor != null) cursor.close();
        }
        return l;
    }


    public synchronized ArrayList<RF_ItemFidelityCard> getItemsRFFidelityCard(FilterRFFidelity filter) {
        Cursor cursor = null;
        ArrayList<RF_ItemFidelityCard> l = new ArrayList<>();
        try {
            String query = "";
            // Column order is fixed: 0 is quantity, 1 is total and 2 onward is the grouping value.
            // The reader below fetches by index, so a change here must match it.
            switch (filter.getTipoStatistica()) {
                case FidelityCard:
                    query += "SELECT Sum(tb_venbanrow.qty),Sum(tb_venbanrow.totale),tb_fidelity.fidelity_card,tb_fidelity.nome,tb_fidelity.cognome";
                    break;
                case City:
                    query += "SELECT Sum(tb_venbanrow.qty),Sum(tb_venbanrow.totale),tb_fidelity.city";
                    break;
                case Age:
                    // Birth dates are read as dd/mm/yyyy by substring position and rebuilt as
                    // yyyy-mm-dd. Age is the year difference minus one while today's month-day is
                    // still before the birthday, so someone born in 1990 whose birthday has not
                    // yet come this year is 33, not 34.
                    query += "SELECT Sum(tb_venbanrow.qty),Sum(tb_venbanrow.totale),(strftime('%Y','now') - strftime('%Y',date(substr(tb_fidelity.data_nascita,7,4) || '-' || substr(tb_fidelity.data_nascita,4,2) || '-' || substr(tb_fidelity.data_nascita,1,2)))) -(strftime('%m-%d','now') < strftime('%m-%d',date(substr(tb_fidelity.data_nascita,7,4) || '-' || substr(tb_fidelity.data_nascita,4,2) || '-' || substr(tb_fidelity.data_nascita,1,2))))AS eta";
                    break;
                case Professione:
                    query += "SELECT Sum(tb_venbanrow.qty),Sum(tb_venbanrow.totale),IFNULL(tb_professione.descrizione,'Altro')";
                    break;
                case Nazione:
                    query += "SELECT Sum(tb_venbanrow.qty),Sum(tb_venbanrow.totale),tb_countries.short_name";
                    break;
                case Provincia:
                    query += "SELECT Sum(tb_venbanrow.qty),Sum(tb_venbanrow.totale),tb_fidelity.provincia";
                    break;
                case Genere:
                    query += "SELECT Sum(tb_venbanrow.qty),Sum(tb_venbanrow.totale),tb_fidelity.sesso";
                    break;
                case ProfiloFidelity:
                    query += "SELECT Sum(tb_venbanrow.qty),Sum(tb_venbanrow.totale),tb_fidelity_profilo.descrizione";
                    break;
                default:
                    query += "SELECT Sum(tb_venbanrow.qty),Sum(tb_venbanrow.totale),";
                    break;
            }
            query += ",tb_venban._id as venbanFilter ";

            query +=
                    " FROM tb_venban INNER JOIN tb_venbanrow ON tb_venban._id=tb_venbanrow.id_venban " +
                            "inner join tb_fidelity on tb_venban.id_fidelity=tb_fidelity._id";

            // Extra joins are added only for the statistic that needs them. The inner joins drop
            // cards with no profile or country. The LEFT join keeps cards with no profession, and
            // those count as 'Altro'.
            if (filter.getTipoStatistica() == RFTabFidelityCard.TIPO_STATISTICA.ProfiloFidelity)
                query += " inner join tb_fidelity_profilo ON tb_fidelity.id_profilo=tb_fidelity_profilo._id";

            if (filter.getTipoStatistica() == RFTabFidelityCard.TIPO_STATISTICA.Nazione)
                query += " inner join tb_countries ON tb_fidelity.country_id=tb_countries._id";

            if (filter.getTipoStatistica() == RFTabFidelityCard.TIPO_STATISTICA.Professione)
                query += " LEFT join tb_professione ON tb_fidelity.id_professione=tb_professione._id";

            query += " WHERE tb_venban.completed = 1";

            // Type 0 filters by date range. Any other type takes only sales with rf_printed = 0.
            if (filter.getTypeOf() == 0/*storico*/)
                query += " AND date(tb_venban.data) BETWEEN '" + filter.getDalPeriodo() + "' AND '" + filter.getAlPeriodo() + "'";
            else
                query += " AND tb_venban.rf_printed = 0";

            // Blank birth dates are excluded so they do not form a bogus age group.
            if (filter.getTipoStatistica() == RFTabFidelityCard.TIPO_STATISTICA.Age)
                query += " AND Length(trim(tb_fidelity.data_nascita)) > 0";

            if (filter.getdalOra() != 0 || filter.getAlOra() != 0)
                query+=" AND cast(strftime('%H%M%S',tb_venban.data) AS INTEGER) BETWEEN "+filter.getdalOra()+"0000 AND "+filter.getAlOra()+"5959";

            // These movement types are always excluded. MOVIMENTOGESTIONALE also drops SC and FT,
            // SCONTRINO also drops MVG, and any other search type keeps only this base list.
            ArrayList<String> query_movArrayList = new ArrayList<>();
            query_movArrayList.add("RC");
            query_movArrayList.add("MVT");
            query_movArrayList.add("AN");
            query_movArrayList.add("ANG");

            switch (filter.getTipoRicercaMovimento()) {
                case MOVIMENTOGESTIONALE:
                    query_movArrayList.add("SC");
                    query_movArrayList.add("FT");
                    break;
                case SCONTRINO:
                    query_movArrayList.add("MVG");
                    break;
            }

            query += " AND tb_venban.tipo_movimento NOT IN ('" + Utils.joinString("','", query_movArrayList, s -> s) + "')";

            if (filter.getIdCassiere() != 0)
                query += " AND tb_venban.id_cassiere = " + filter.getIdCassiere();

            // Age, Nazione and Genere add no ORDER BY, so their rows come in SQLite's grouping
            // order.
            query += " GROUP BY ";

            switch (filter.getTipoStatistica()) {
                case FidelityCard:
                    query += "tb_fidelity.fidelity_card";
                    query += " order by tb_fidelity.cognome,tb_fidelity.nome,tb_fidelity.fidelity_card";
                    break;
                case City:
                    query += "tb_fidelity.city";
                    query += " order by tb_fidelity.city";
                    break;
                case Age:
                    query += "eta";
                    break;
                case Professione:
                    query += "tb_professione.descrizione";
                    query += " order by tb_professione.descrizione";
                    break;
                case Nazione:
                    query += "tb_fidelity.country_id";
                    break;
                case Provincia:
                    query += "tb_fidelity.provincia";
                    query += " order by tb_fidelity.provincia";
                    break;
                case Genere:
                    query += "tb_fidelity.sesso";
                    break;
                case ProfiloFidelity:
                    query += "tb_fidelity.id_profilo";
                    query += " order by tb_fidelity_profilo.descrizione";
                    break;
            }

            cursor = rawQuery(query);
            RF_ItemFidelityCard item = null;
            while (cursor.moveToNext()) {
                switch (filter.getTipoStatistica()) {
                    case FidelityCard:
                        item = new RF_ItemFidelityCard(cursor.getString(2), cursor.getString(3) + " " + cursor.getString(4), cursor.getFloat(0), cursor.getFloat(1));
                        break;
                    case City:
                    case Age:
                    case Professione:
                    case Provincia:
                    case ProfiloFidelity:
                        // An empty grouping value is shown as 'Altro'.
                        item = new RF_ItemFidelityCard("", cursor.getString(2).isEmpty()?"Altro":cursor.getString(2), cursor.getFloat(0), cursor.getFloat(1));
                        break;
                    case Nazione:
                        // A country id of 0 is shown as 'Altro'. Any other id is resolved to its
                        // description.
                        item = new RF_ItemFidelityCard("", cursor.getInt(2) == 0 ? "Altro" : getCountryById(cursor.getInt(2)).getDescription(), cursor.getFloat(0), cursor.getFloat(1));
                        break;
                    case Genere:
                        // Sex is stored as the ordinal of Fidelity.SESSO. A stored value outside
                        // that range throws and ends in the catch.
                        item = new RF_ItemFidelityCard("", (Fidelity.SESSO.values()[cursor.getInt(2)].toString()), cursor.getFloat(0), cursor.getFloat(1));
                        break;
                }
                if (item != null) l.add(item);
            }
        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (cursor != null) cursor.close();
        }
        return l;
    }
}
