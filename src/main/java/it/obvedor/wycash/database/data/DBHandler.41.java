package it.obvedor.wycash.database.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.evalue.MovTypeConto;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.RaggruppamentoTallon;
import it.obvedor.wycash.models.RigaVenditaAbstract;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.stampa.ItemStampaTallon;
import it.obvedor.wycash.utils.TreeNode;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;

public class DBHandler extends SQLiteOpenHelper {

    public TreeNode<MovimentoRisto> getMovimentBy(int id_tavolo, long id_sala, int nConto, MovTypeConto type) {
        return getMovimentBy(id_tavolo, id_sala, nConto, -1, type, true);
    }

    public TreeNode<MovimentoRisto> getMovimentBy(int id_tavolo, long id_sala, int nConto, int turno) {
        return getMovimentBy(id_tavolo, id_sala, nConto, turno, MovTypeConto.ALL, true);
    }

    public TreeNode<MovimentoRisto> getMovimentBy(int id_tavolo, long id_sala, int nConto) {
        return getMovimentBy(id_tavolo, id_sala, nConto, -1);
    }

    public TreeNode<MovimentoRisto> getMovimentBy(Tavolo tavolo, MovTypeConto type) {
        return getMovimentBy(tavolo.getId(), tavolo.getIdSala(), tavolo.getCurrentConto().getConto(), -1, type, false);
    }

    public TreeNode<MovimentoRisto> getMovimentBy(Tavolo tavolo, MovTypeConto type, boolean totale) {
        return getMovimentBy(tavolo.getId(), tavolo.getIdSala(), tavolo.getCurrentConto().getConto(), -1, type, totale);
    }

    public TreeNode<MovimentoRisto> getMovimentBy(Tavolo tavolo) {
        return getMovimentBy(tavolo, MovTypeConto.NONINCONTO, true);
    }

    /**
     * An nConto of 0 means every conto, and a negative turno means every turno. conto.getFilter()
     * is appended right after a condition, so it must be empty or start with its own AND. When
     * clean is true the order stays empty, and getMovimentiByFilter falls back to its default
     * order, which puts turno first.
     */
    public TreeNode<MovimentoRisto> getMovimentBy(int id_tavolo, long id_sala, int nConto, int turno, MovTypeConto conto, boolean clean) {
        StringBuilder _where = new StringBuilder();
        _where.append("id_tavolo=").append(id_tavolo).append(" AND id_sala=").append(id_sala);
        if(nConto!=0)
            _where.append(" AND nconto = ").append(nConto);
        if(turno>=0)
            _where.append(" AND turno = ").append(turno);
        _where.append(conto.getFilter());
        StringBuilder order = new StringBuilder();
        if(!clean) {
            // Orders each row next to its sub-rows, because a sub-row sorts under its riferimento.
            order.append(" ORDER BY ifnull(riferimento,_id),_id,turno");
        }
        TreeNode<MovimentoRisto> root = getMovimentiByFilter(_where.toString(), order.toString(), new TreeNode<MovimentoRisto>());
        return root;
    }

    public TreeNode<MovimentoRisto> getMovimentBy(long id_movimento) {
        return getMovimentBy(getMovimentoRistoById(id_movimento));
    }

    public TreeNode<MovimentoRisto> getMovimentBy(MovimentoRisto movimento) {
        // With no filter, children are found by parent id alone, across any table or room.
        TreeNode<MovimentoRisto> root = getMovimentiByFilter(null, " ORDER BY ifnull(riferimento,_id),_id", new TreeNode<>(movimento, null));
        return new TreeNode<>(root);
    }

    public MovimentoRisto getMovimentoRistoById(long id) {
        MovimentoRisto risto = null;
        Cursor cursor = null;
        try {

            String where = "_id" + " = " + id;
            cursor = rawQuery(MovimentiRistoTable.select().append(" WHERE ").append(where).toString());

            // If several rows match, the last one wins. Returns null when the id is missing or on
            // error.
            while (cursor.moveToNext()) {
                risto = MovimentiRistoTable.cursor(cursor);
            }


        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return risto;
    }

    /**
     * Builds the tree depth first. Each row read here becomes a child of node, and the same filter
     * and order are used again to load that child's sub-rows, so the depth follows the chain of
     * riferimento links. If an error occurs, the node comes back with only the children loaded up
     * to that point.
     */
    private TreeNode<MovimentoRisto> getMovimentiByFilter(String filter, String order, TreeNode<MovimentoRisto> node) {
        Cursor cursor = null;
        try {
            if (filter == null || filter.isEmpty())
                filter = " 1 = 1 ";
            if (order == null || order.isEmpty())
                order = " ORDER BY turno,ifnull(riferimento,_id),_id";

            // The template places the parent condition right after the filter, so the filter has
            // to end with AND. Recursive calls pass a filter that already ends with AND, so it is
            // not added a second time.
            if (!filter.trim().endsWith("AND"))
                filter = filter.trim() + " AND";

            // A node with no value asks for parent 0, which loads the top-level rows. Any other
            // node asks for the rows that point to its id.
            String parent = node.getValue()==null?"0":String.valueOf(node.getValue().getId());

            // SELECT_MOVIMENTI_RISTO receives the filter, the parent id and the order as its three
            // arguments. The parent id is passed as a String so MessageFormat inserts it
            // unchanged; a long would be formatted with grouping, so 1234 would become "1,234".
            cursor = rawQuery(MessageFormat.format(DBHelper.SELECT_MOVIMENTI_RISTO.toString(), filter, parent, order));

            // each row becomes a child and is expanded recursively with its own sub-rows
            while (cursor.moveToNext()) {
                MovimentoRisto risto = MovimentiRistoTable.cursor(cursor);
                TreeNode<MovimentoRisto> child = node.addChild(risto);
                getMovimentiByFilter(filter,order,child);
            }
            return node;

        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return node;
    }

    public double getTotaleQtyProductInVendita(long id_product) {
        Cursor cursor = null;
        try {

            cursor = rawQuery("SELECT SUM(qty) FROM tb_movimenti_risto WHERE id_prodotto = ? AND tipo IN ('ME','PR','MR','P','VE')", id_product);
            while (cursor.moveToNext()) {
                // Only the types in the list are summed, rounded to two decimals half up: 0.125
                // becomes 0.13.
                return Precision.round(cursor.getDouble(0), 2, BigDecimal.ROUND_HALF_UP);
            }

        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return 0;
    }

    public boolean checkMovimentoRistoIsTrasmit(MovimentoRisto mov) {
        Cursor cursor = null;
        try {
            boolean ok = false;
            // Matches the movement itself or any direct sub-row. The cast compares riferimento as
            // an integer. A single printed row is enough to return true.
            cursor = rawQuery("SELECT _id FROM tb_movimenti_risto WHERE cast(ifnull(riferimento,_id) as INTEGER) =? "
                    + " AND id_sala =? "
                    + " AND id_tavolo =? "
                    + " AND stampato = 1", mov.getId(), mov.getIdSala(), mov.getIdTavolo());
            if(cursor.getCount() > 0)
                ok = true;
            return ok;

        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return false;
    }

    public boolean checkSubMovimentoRistoIsNotTrasmit(MovimentoRisto mov) {
        Cursor cursor = null;
        try {
            boolean ok = false;
            // Checks direct sub-rows only, never the movement itself.
            cursor = rawQuery("SELECT _id FROM tb_movimenti_risto WHERE riferimento = ? "
                    + " AND id_sala = ? "
                    + " AND id_tavolo = ? "
                    + " AND stampato = 0", mov.getId(), mov.getIdSala(), mov.getIdTavolo());
            if(cursor.getCount() > 0)
                ok = true;
            return ok;

        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return false;
    }

    public boolean checkExistsMovimentoWithTallon(Tavolo tavolo) {
        Cursor c = null;
        try {
            c = rawQuery("SELECT tb_prodotti.id_tallon FROM tb_prodotti "
                    + "WHERE tb_prodotti.id_tallon > 0 "
                    + "AND tb_prodotti._id IN (SELECT id_prodotto FROM tb_movimenti_risto WHERE tb_movimenti_risto.id_tavolo = ? "
                    + " AND tb_movimenti_risto.nconto = ? "
                    + " AND tb_movimenti_risto.id_sala = ?) "
                    + "LIMIT 1", tavolo.getId(), tavolo.getCurrentConto().getConto(), tavolo.getIdSala());
            // True as soon as one product on the current conto has a tallon group above 0.
            return c.moveToFirst();
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (c != null)
                c.close();
        }
        return false;
    }

    public synchronized ArrayList<ItemStampaTallon> getItemStampaTallon(Tavolo tavolo) {
        Cursor cursor = null;
        try {
            ArrayList<ItemStampaTallon> items = new ArrayList<>();
            // Rows are grouped per product, description and idRif, so a main line and its sub-rows
            // are summed into one item. The inner joins drop any product whose tallon id has no
            // row in tb_raggruppamento_tallon.
            cursor = rawQuery("SELECT ifnull(tb_movimenti_risto.riferimento,tb_movimenti_risto._id) AS idRif," +
                    "tb_movimenti_risto.id_prodotto," +
                    "tb_movimenti_risto.desc_prodotto," +
                    "tb_movimenti_risto.tipo," +
                    "SUM(tb_movimenti_risto.qty),"+
                    "IFNULL(tb_prodotti.id_tallon,-1),"+
                    "IFNULL(tb_raggruppamento_tallon.descrizione,'NOT FOUND') " +
                    "FROM (tb_movimenti_risto " +
                    "INNER JOIN tb_prodotti " +
                    "ON tb_movimenti_risto.id_prodotto = tb_prodotti._id) " +
                    "INNER JOIN tb_raggruppamento_tallon " +
                    "ON tb_raggruppamento_tallon._id = tb_prodotti.id_tallon " +
                    "WHERE tb_movimenti_risto.id_tavolo = ? " +
                    "AND tb_movimenti_risto.id_sala = ?  " +
                    "AND tb_movimenti_risto.nconto = ? " +
                    "AND tb_prodotti.id_tallon > 0 " +
                    " GROUP BY tb_movimenti_risto.id_prodotto," +
                    "tb_movimenti_risto.desc_prodotto," +
                    "idRif " +
                    "ORDER BY tb_raggruppamento_tallon.descrizione ASC,idRif ASC,tb_movimenti_risto._id ASC ",
                    tavolo.getId(), tavolo.getIdSala(), tavolo.getCurrentConto().getConto());
            while (cursor.moveToNext())
                items.add(new ItemStampaTallon(cursor.getString(2), //desc_product
                                cursor.getString(3), //tipo movimento
                                cursor.getDouble(4), //qty product
                        new RaggruppamentoTallon(cursor.getInt(5), cursor.getString(6))/*tallon*/));

            return items;

        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // Returns null on error, which is distinct from the empty list returned when nothing
        // matches.
        return null;
    }

    public synchronized boolean deleteAllMovimentiRistoBy(Tavolo tavolo) {
        return deleteAllMovimentiRistoBy(tavolo.getId(), tavolo.getIdSala(), tavolo.getCurrentConto().getConto());
    }

    public synchronized boolean deleteAllMovimentiRistoBy(int id_tavolo, int id_sala, int nConto) {
        try {
            String whereBuilder = "id_tavolo=" + id_tavolo +
                    " AND id_sala=" + id_sala;
            // An nConto of 0 deletes every conto of the table. The method returns true even when
            // no row matched.
            if (nConto != 0)
                whereBuilder += " AND nconto=" + nConto;
            SQLiteDatabase db = getWritableDatabase();
            db.delete("tb_movimenti_risto", whereBuilder, null);
            return true;

        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    public synchronized boolean deleteMovimentoRisto(MovimentoRisto m) {
        return deleteMovimentoRisto(m.getId());
    }

    public synchronized boolean deleteMovimentoRisto(long id) {

        try {
            SQLiteDatabase db = getWritableDatabase();
            // Deletes the row and its direct sub-rows only; deeper levels stay. Returns true only
            // when at least one row was removed.
            int result = db.delete("tb_movimenti_risto", "riferimento = " + id + " OR _id = " + id, null);
            return result > 0 ? true : false;

        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    public synchronized boolean deleteMovimentoRistoOnlyRif(long id) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            // Removes the sub-rows and keeps the parent row.
            int result = db.delete("tb_movimenti_risto", "riferimento = " + id, null);
            return result > 0 ? true : false;

        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    public synchronized boolean deleteScontoFidelity(Tavolo tavolo) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            // Matches on the description text or on product id -20, limited to the table's current
            // conto.
            db.delete("tb_movimenti_risto", "(desc_prodotto LIKE '%SCONTO FIDELITY%' OR id_prodotto = -20)"
                                                    + " AND id_sala = ?"
                                                    + " AND id_tavolo = ?"
                                                    + " AND nconto = ? ",
                                new String[]{String.valueOf(tavolo.getIdSala()), String.valueOf(tavolo.getId()), String.valueOf(tavolo.getCurrentConto().getConto())});
            return true;

        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    public synchronized boolean updateInContoMovimentoRistoBy(MovimentoRisto movimento) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            // The first part selects the movement's group through listIdByRif. When a line other
            // than ME leaves the conto (inconto 0), every group with the same product, price,
            // table, room and conto is moved as well.
            String where = "ifnull(riferimento,_id) in ("+MovimentiRistoTable.listIdByRif(movimento.getId())+")";
            ContentValues cv = new ContentValues();
            cv.put("inconto", movimento.getInConto());
            if(movimento.getInConto()==0 && !movimento.getTipo().equalsIgnoreCase("ME")) {
                where += " OR ifnull(riferimento,_id) in ("+ MovimentiRistoTable.listIdBySelect("id_prodotto = " + movimento.getIdProdotto()
                        + " AND prezzo = " + movimento.getPrezzo()
                        + " AND id_tavolo = " + movimento.getIdTavolo()
                        + " AND id_sala = " + movimento.getIdSala()
                        + " AND nconto = " + movimento.getnConto()
                        )+")";
            }
            db.update("tb_movimenti_risto", cv, where, null);
            return true;
        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    public synchronized boolean updateInContoMovimentiRistoByTavoloAndSala(Tavolo tavolo, boolean toconto) {
        return updateInContoMovimentiRistoByTavoloAndSala(tavolo.getId(), tavolo.getIdSala(), tavolo.getCurrentConto().getConto(), toconto);
    }

    public synchronized boolean updateInContoMovimentiRistoByTavoloAndSala(int tavolo, int sala, int conto, boolean toconto) {
        try {

            SQLiteDatabase db = getWritableDatabase();

            ContentValues cv = new ContentValues();
            // ContentValues stores the boolean as 1 or 0. Unlike the delete method, a conto of 0
            // has no special meaning here.
            cv.put("inconto", toconto);

            db.update("tb_movimenti_risto", cv, "id_tavolo = " + tavolo + " AND id_sala = " + sala + " AND nconto = " + conto, null);

            return true;
        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    public double getTotaleVariantiIngredientiByRiferimento(long id_movimento) {
        double tot = 0;
        Cursor cursor = null;
        try {
            // Includes the movement's own totale as well as its direct sub-rows. Returns 0 when
            // nothing matches or on error.
            cursor = rawQuery("SELECT SUM(totale) FROM tb_movimenti_risto WHERE ifnull(riferimento,_id) =" + id_movimento);
            while (cursor.moveToNext())
                tot = cursor.getDouble(0);

        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return tot;
    }

    public boolean checkMovimentiRistoToTrasmit(Tavolo t) {
        return checkMovimentiRistoTrasmit(t.getId(), t.getIdSala(), t.getCurrentConto().getConto(), MovTypeConto.ALL, false);
    }

    public boolean checkMovimentiRistoToTrasmit(Tavolo t, int newConto) {
        return checkMovimentiRistoTrasmit(t.getId(), t.getIdSala(), newConto, MovTypeConto.ALL, false);
    }

    public boolean checkMovimentiRistoAlredyTrasmit(Tavolo t) {
        return checkMovimentiRistoTrasmit(t.getId(), t.getIdSala(), t.getCurrentConto().getConto(), MovTypeConto.ALL, true);
    }

    public boolean checkMovimentiRistoAlredyTrasmit(Tavolo t, int newConto) {
        return checkMovimentiRistoTrasmit(t.getId(), t.getIdSala(), newConto, MovTypeConto.ALL, true);
    }

    /**
     * Returns true only if at least one product from the matching rows has an entry in
     * tb_stp_prodotti. Rows of types in TIPO_STP_NOT_PRINTABLE, and products with no print link,
     * never count. The type filter is appended to nconto with no space between them.
     */
    public boolean checkMovimentiRistoTrasmit(int idTavolo, int idSala, int conto, MovTypeConto type, boolean stampati) {

        Cursor c = null;
        try {
            String query = "SELECT tb_movimenti_risto.id_prodotto " +
                    "FROM tb_movimenti_risto " +
                    "WHERE " +
                    "stampato = " + (stampati ? 1 : 0) + " " +
                    "AND id_tavolo=" + idTavolo + " " +
                    "AND id_sala=" + idSala + " " +
                    "AND nconto=" + conto +
                    type.getFilter() + " " +
                    "AND tipo NOT IN ('" + Utils.joinString("','", RigaVenditaAbstract.TIPO_STP_NOT_PRINTABLE, String::toString) + "')";


            c = rawQuery("SELECT DISTINCT id_stp_comanda FROM tb_stp_prodotti WHERE id_prodotto IN (" + query + ")");
            return c.getCount() > 0;

        } catch (Exception e) {
            manageError(e);
        } finally {
            if (c != null)
                c.close();
        }
        return false;
    }

    public boolean oneProductAPesoByTavolo(long idTavolo, int idSala, int conto) {
        Cursor c = null;
        try {
            // Counts only primary-type rows with positive qty and a product id above 0. One
            // weighed product (a_peso = 1) is enough.
            c = rawQuery("SELECT _id FROM tb_prodotti WHERE _id IN (SELECT DISTINCT id_prodotto FROM tb_movimenti_risto WHERE id_tavolo = " + idTavolo + " AND id_sala = " + idSala + " AND nconto = " + conto + " AND tipo IN ('" + Utils.joinString("','", RigaVenditaAbstract.TIPI_PRIMARI, s -> s) + "') AND qty > 0 AND id_prodotto > 0) AND a_peso = 1 LIMIT 1");
            return c.getCount() > 0;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (c != null)
                c.close();
        }
        return false;
    }

    public synchronized long newMovimentoRisto(MovimentoRisto row) {
        try {
            ContentValues cv = MovimentiRistoTable.cv(row);
            // The row takes the id returned by insert, which is -1 if the insert fails. The method
            // also returns -1 on an exception.
            row.setId(getWritableDatabase().insert("tb_movimenti_risto", null, cv));
            return row.getId();
        } catch (Exception e) {
            manageError(e);
        }
        return -1;
    }

    public double getTotaleQtyTavolo(Tavolo tavolo) {
        return getTotaleQtyTavolo(tavolo.getId(), tavolo.getIdSala(), tavolo.getCurrentConto().getConto());
    }

    public double getTotaleQtyTavolo(Tavolo tavolo, int conto) {
        return getTotaleQtyTavolo(tavolo.getId(), tavolo.getIdSala(), conto);
    }

    public double getTotaleQtyTavolo(int tavolo, int sala, int conto) {
        double tot = 0;
        Cursor c = null;
        try {
            // Same type list as the per-product total, so the per-product sums add up to this
            // value.
            String q = "SELECT SUM (qty) FROM tb_movimenti_risto WHERE id_tavolo = ? AND id_sala = ? AND nconto = ? AND tipo IN ('ME','MR','VE','P','PR','RE','GVF','PVF')";
            c = rawQuery(q, tavolo, sala, conto);
            while (c.moveToNext())
                tot = c.getDouble(0);
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (c != null)
                c.close();
        }
        return tot;
    }

    public double getTotaleQtyProductByTavolo(int tavolo, int sala, int conto, long product) {
        double tot = 0;
        Cursor c = null;
        try {
            String q = "SELECT SUM (qty) FROM tb_movimenti_risto WHERE id_prodotto = ? AND id_tavolo= ? AND id_sala= ? AND nconto = ? AND tipo IN ('ME','MR','VE','P','PR','RE','GVF','PVF')";
            c = rawQuery(q, product, tavolo, sala, conto);
            if (c.moveToNext())
                tot = Precision.round(c.getDouble(0),3,BigDecimal.ROUND_UP);
        } catch (Exception e) {
            manageError(e);
            return 0;
        } finally {
            if (c != null)
                c.close();
        }
        return tot;
    }

    public double getTotaleTavolo(Tavolo tavolo) {
        return getTotaleTavolo(tavolo, tavolo.getCurrentNConto(), MovTypeConto.ALL);
    }

    public double getTotaleTavolo(Tavolo tavolo, int conto) {
        return getTotaleTavolo(tavolo, conto, MovTypeConto.ALL);
    }

    public double getTotaleTavolo(Tavolo tavolo, int conto, MovTypeConto type) {
        return getTotaleTavolo(tavolo.getId(), tavolo.getIdSala(), conto, type);
    }

    public double getTotaleTavolo(int tavolo, int sala, int conto) {
        return getTotaleTavolo(tavolo, sala, conto, MovTypeConto.ALL);
    }
}
