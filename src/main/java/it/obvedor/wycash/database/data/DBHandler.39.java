package it.obvedor.wycash.database.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.database.data.products.ScorteTable;
import it.obvedor.wycash.models.GestioneMenuItem;
import it.obvedor.wycash.models.Scorta;
import it.obvedor.wycash.models.cf.DefultCampiConfigurazione;
import it.obvedor.wycash.models.filter.FilterScorta;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.PulsanteGui;
import it.obvedor.wycash.models.products.productfiltres.GetById;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * Every method that writes is synchronized on this helper; the readers are not.
 */
public class DBHandler extends SQLiteOpenHelper {


    public synchronized boolean updateMenu(GestioneMenuItem item, boolean onlyMenuUpdate) {
        try {

            ContentValues newValues = new ContentValues();
            newValues.put("descrizione", item.getDescrizione());
            newValues.put("importo", item.getImporto());
            // The grouping is always reset to 0 on every menu update.
            newValues.put("id_raggruppamento", 0);
            // updated=1 clears the pending flag that isPresentProductNotUpdated looks for.
            newValues.put("updated", 1);
            this.getWritableDatabase().update("tb_menu", newValues, "_id=" + item.getId(), null);

            // With onlyMenuUpdate, the product links and the button are left untouched.
            if (!onlyMenuUpdate) {
                // Links are replaced wholesale. The non-once read orders by link _id, so this
                // insertion order becomes the order products come back in.
                this.getWritableDatabase().execSQL("DELETE FROM tb_menu_prodotti WHERE id_menu=" + item.getId());
                for (Prodotto p : item.getProdotti()) {
                    ContentValues newValueFastMenu = new ContentValues();
                    newValueFastMenu.put("id_menu", item.getId());
                    newValueFastMenu.put("id_prodotto", p.getId());
                    this.getWritableDatabase().insert("tb_menu_prodotti", null, newValueFastMenu);
                }

                if (item.getPulsanteGui() != null) {
                    // The button is pointed at this menu before being saved.
                    item.getPulsanteGui().setIdAssociato(item.getId());
                    newUpdateGuiPulsante(item.getPulsanteGui());
                }
            }
            // True is returned even when no tb_menu row matched the id.
            return true;
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    /**
     * There is no try here, so exceptions reach the caller, unlike updateMenu.
     */
    public synchronized void updateProdottiEsplosioneMenu(ArrayList<Prodotto> listaProdotti, long idMenu) {
        this.getWritableDatabase().execSQL("DELETE FROM tb_menu_prodotti WHERE id_menu=" + idMenu);
        for (Prodotto p : listaProdotti) {
            ContentValues newValueFastMenu = new ContentValues();
            newValueFastMenu.put("id_menu", idMenu);
            newValueFastMenu.put("id_prodotto", p.getId());
            this.getWritableDatabase().insert("tb_menu_prodotti", null, newValueFastMenu);
        }
    }

    public boolean existProductMenu() {
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT _id FROM tb_menu");
            return cursor.getCount() > 0;
        } catch (Exception ex) {
            manageError(ex);
            // An error is reported the same way as an empty table.
            return false;
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
        }
    }

    public ArrayList<Prodotto> getProdottiEsplosioneMenu(long idMenu, int idCategoria, boolean withGui, boolean once) {
        Cursor cursor = null;
        ArrayList<Prodotto> listProduct = new ArrayList<>();

        try {
            StringBuilder _query = createQueryProduct(idCategoria);
            if(!once){
                // Without once, the join keeps one row per link, so a product linked twice comes
                // back twice. Results are ordered by link _id, which follows the insertion order
                // used by the update methods.
                _query
                    .append(" INNER JOIN ")
                    .append("(SELECT  ")
                    .append("_id")
                    .append(",")
                    .append("id_prodotto")
                    .append(" FROM ")
                    .append("tb_menu_prodotti")
                    .append(" WHERE ")
                    .append("id_menu")
                    .append("=")
                    .append(idMenu)
                    .append(") as menu on menu.id_prodotto = id order by menu._id");
            }
            else {
                // With once, the IN subquery returns each linked product at most once, in the
                // product query's own order.
                _query =
                        _query.append(" where id IN ")
                    .append("(SELECT ")
                    .append("id_prodotto")
                    .append(" FROM ")
                    .append("tb_menu_prodotti")
                    .append(" WHERE ")
                    .append("id_menu")
                    .append("=")
                    .append(idMenu)
                    .append(")");

                // The button join is only built on this once path.
                if(withGui){
                    _query = new StringBuilder().append("SELECT ").append("tproduct.*,")
                            .append("tpulsante.* FROM (")
                            .append(_query).append(") as tproduct").append(" LEFT JOIN (")
                            .append(createQueryPulsanti()).append(") as tpulsante")
                            .append("  ON  tproduct.id = tpulsante.idriferimento AND tpulsante.tiporiferimento = ")
                            .append(PulsanteGui.TypeRif.PROD.ordinal());

                }
            }
            cursor = rawQuery(_query.toString());

            while (cursor.moveToNext()) {
                listProduct.add(cursorToProdotto(cursor, withGui));
            }

        } catch (Exception ex) {
            // On error the rows collected so far are still returned, possibly none; this method
            // never returns null.
            manageError(ex);
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return listProduct;
    }

    public ArrayList<Prodotto> getProdottiEsplosioneMenu(long idMenu, boolean once) {
        // Reads with no category filter and no button join.
        return getProdottiEsplosioneMenu(idMenu, 0, false, once);
    }

    public boolean isPesoProduct(long idProduct) {
        // Ids of 0 or below return false without querying.
        if (idProduct <= 0)
            return false;
        Cursor cursor = null;
        try {
            cursor = rawQuery(
                    "SELECT a_peso FROM tb_prodotti WHERE _id = ?",
                    idProduct);
            // A missing row or any a_peso value other than 1 counts as not sold by weight.
            return cursor.moveToNext() && cursor.getInt(0) == 1;
        } catch (Exception ex) {
            manageError(ex);
            return false;
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
        }
    }

    public boolean isPresentProductNotUpdated() {
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT _id FROM tb_menu WHERE updated = 0");
            return cursor.getCount() > 0;
        } catch (Exception ex) {
            manageError(ex);
            // On error this reports pending rows rather than none.
            return true;
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
        }
    }

    public ArrayList<GestioneMenuItem> getMenu(String filtro) {
        Cursor cursor = null;
        Cursor cursorProdottiFastmenu = null;
        try {

            StringBuilder queryProd = new StringBuilder().append("SELECT ").append("id_prodotto")
                    .append(" FROM ").append("tb_menu_prodotti")
                    .append(" WHERE ").append("id_menu").append("= ?");

            ArrayList<GestioneMenuItem> listaFastItem = new ArrayList<>();
            // quotes are doubled so the filter stays inside the SQL string literal
            String filtroSql = StringUtils.replace(filtro, "'", "''");
            // The filter is matched as a substring of either the description or the id.
            String _query = MenuTable_Unused.select() + " WHERE tb_menu.descrizione LIKE '%" + filtroSql + "%' OR  id LIKE '%" + filtroSql + "%' " +
                    "ORDER BY tb_menu.descrizione";

            StringBuilder _query_join_gui = new StringBuilder().append("SELECT ").append("tproduct.*,")
                    .append("tpulsante.* FROM (")
                    .append(_query).append(") as tproduct").append(" LEFT JOIN (")
                    .append(createQueryPulsanti()).append(") as tpulsante")
                    .append("  ON  tproduct.id = tpulsante.idriferimento AND tpulsante.tiporiferimento = ")
                    .append(PulsanteGui.TypeRif.MENU.ordinal());

            cursor = rawQuery(_query_join_gui.toString());

            while (cursor.moveToNext()) {
                // Indexes 0 to 2 come from the menu select and 3 to 12 from the button select.
                // Both depend on the menu select returning exactly three columns.
                int idMenu = cursor.getInt(0);
                String descMenu = cursor.getString(1);
                double impMenu = cursor.getDouble(2);

                GestioneMenuItem menuItem = new GestioneMenuItem(idMenu, descMenu, impMenu);

                // A NULL idriferimento from the LEFT JOIN reads as 0 here, so 0 means the menu has
                // no button.
                if (cursor.getLong(5) != 0){
                    int type = cursor.getInt(3);
                    int subtype = cursor.getInt(4);
                    long idrif = cursor.getLong(5);
                    long typeRif = cursor.getInt(6);
                    int position = cursor.getInt(7);
                    String description = cursor.getString(8);
                    int colore = cursor.getInt(9);
                    int color2 = cursor.getInt(10);
                    int idPage = cursor.getInt(11);
                    int lista = cursor.getInt(12);

                    PulsanteGui gui = new PulsanteGui(type,subtype,idrif,typeRif,position,description,colore,color2,idPage,lista);
                    menuItem.setPulsanteGui(gui);
                }

                // One extra query runs per menu, plus one getProduct call per linked product.
                cursorProdottiFastmenu = rawQuery(queryProd.toString(), cursor.getInt(0));
                ArrayList<Prodotto> prodottos = new ArrayList<>();
                while (cursorProdottiFastmenu.moveToNext()) {
                    long idProduct = cursorProdottiFastmenu.getLong(0);
                    Prodotto prodotto = getProduct(new GetById(idProduct));
                    // Null products are skipped, so the list can be shorter than the link rows.
                    if (prodotto != null)
                        prodottos.add(prodotto);
                }

                menuItem.setProdotti(prodottos);
                listaFastItem.add(menuItem);

                cursorProdottiFastmenu.close();
                // Nulling after each close means the finally block only closes a cursor left open
                // by an exception inside the loop.
                cursorProdottiFastmenu = null;
            }
            return listaFastItem;
        } catch (Exception ex) {
            manageError(ex);
            // Callers must handle null here, which is distinct from an empty list.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (cursorProdottiFastmenu != null) {
                cursorProdottiFastmenu.close();
            }
        }
    }

    public ArrayList<Scorta> getScorte(FilterScorta filterScorta, int idCategoria) {
        Cursor cursor = null;
        ArrayList<Scorta> scortas = new ArrayList<>();
        String and = "";
        String orderBy = "";
        try {
            if (filterScorta != null) {
                // This base condition lets every later filter start with AND. It is appended
                // straight after the product query, so that query must not already end in a WHERE.
                and  = "  WHERE tb_prodotti._id > 0";
                if (!StringUtils.isEmpty(filterScorta.getWhere())) {
                    // quotes are doubled so the filter stays inside the SQL string literal
                    String where = StringUtils.replace(filterScorta.getWhere(), "'", "''");
                    and = and + " AND (tb_prodotti.codice LIKE '%" + where + "%' "
                            + "OR tb_prodotti.descrizione LIKE '%" + where + "%' "
                            + "OR tb_barcode.barcode = '" + where + "')";
                }
                if (filterScorta.getIdCategoria() > 0) {
                    // The IN list holds the ids from getIdSottoCategorieByPadre, not just the
                    // chosen category.
                    and = and + " AND tb_prodotti.id_categoria IN " +
                            "(" + Utils.joinString(",",getIdSottoCategorieByPadre(filterScorta.getIdCategoria()),String::valueOf) + ")";
                }

                orderBy = " ORDER BY ";
                switch (filterScorta.getOrderProductType()) {
                    default:
                        break;
                    case CATEGORIA_ASC:
                        orderBy = orderBy + "tproduct.descRaggruppa" + " " + "ASC";
                        break;
                    case CATEGORIA_DESC:
                        orderBy = orderBy + "tproduct.descRaggruppa" + " " + "DESC";
                        break;
                    case DESCRZIONE_ASC:
                        orderBy = orderBy + "tproduct.descProdotto" + " " + "ASC";
                        break;
                    case DESCRZIONE_DESC:
                        orderBy = orderBy + "tproduct.descProdotto" + " " + "DESC";
                        break;
                    case CODICE_ASC:
                        orderBy = orderBy + "tproduct.codice" + " " + "ASC";
                        break;
                    case CODICE_DESC:
                        orderBy = orderBy + "tproduct.codice" + " " + "DESC";
                        break;
                    case SCORTA_ASC:
                        orderBy = orderBy + "tscorte.qta_scorta" + " " + "ASC";
                        break;
                    case SCORTA_DESC:
                        orderBy = orderBy + "tscorte.qta_scorta" + " " + "DESC";
                        break;
                }
            }

            // When filterScorta is null there is no WHERE and no ORDER BY; only idCategoria
            // narrows the products.
            String q = "SELECT tproduct.*,tscorte.* FROM (" +
                    "(SELECT DISTINCT tb_scorte._id,tb_scorte.id_prodotto as idProduct,"
                    + "tb_scorte.qta_scorta,"
                    + "tb_scorte.qta_min,"
                    + "tb_scorte.avvisa FROM tb_scorte) as tscorte " +
                    "INNER JOIN  (" + createQueryProduct(idCategoria) + and + " ) as tproduct ON tscorte.idProduct =  tproduct.id )" + orderBy;

            cursor = this.rawQuery(q);

            while (cursor.moveToNext()) {
                Prodotto p = cursorToProdotto(cursor, false);
                // Indexes 38 to 42 are tscorte's five columns. This only holds while the product
                // subquery returns exactly 38 columns: 38 is _id, 40 qta_scorta, 41 qta_min and 42
                // avvisa. Adding a column to the product query shifts all of them.
                scortas.add(new Scorta(cursor.getInt(38), p, cursor.getDouble(40), cursor.getDouble(41), cursor.getInt(42)));
            }

            return scortas;
        } catch (Exception ex) {
            manageError(ex);
            return null;
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
        }
    }

    public ArrayList<Scorta> getScorteSottoScorte(int idCategoria) {
        Cursor cursor = null;
        ArrayList<Scorta> scortas = new ArrayList<>();
        try {

            String whereCategoria = "";
            // The category is matched exactly after the join, with no sub-categories, and
            // createQueryProduct gets 0.
            if (idCategoria > 0)
                whereCategoria = " WHERE tproduct.id_categoria = " + idCategoria + " ";

            String q = "SELECT tproduct.*,tscorte.* FROM (" +
                    "(SELECT DISTINCT tb_scorte._id,tb_scorte.id_prodotto as idProduct,"
                    + "tb_scorte.qta_scorta,"
                    + "tb_scorte.qta_min,"
                    + "tb_scorte.avvisa FROM tb_scorte WHERE tb_scorte.qta_scorta < tb_scorte.qta_min)" +
                    " as tscorte INNER JOIN (" + createQueryProduct(0) + " ) as tproduct ON tscorte.idProduct = tproduct.id)" +
                    " " + whereCategoria +
                    "ORDER BY tproduct.codice,tproduct.descrizione";

            cursor = rawQuery(q);

            while (cursor.moveToNext()) {
                Prodotto p = cursorToProdotto(cursor, false);
                // Same column layout as getScorte. The product subquery must yield 38 columns for
                // 38, 40, 41 and 42 to land on tscorte's columns.
                scortas.add(new Scorta(cursor.getInt(38), p, cursor.getDouble(40), cursor.getDouble(41), cursor.getInt(42)));
            }

            return scortas;
        } catch (Exception ex) {
            manageError(ex);
            return null;
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
    }

    public synchronized boolean deleteScortaByIdProd(long idProd) {
        try {
            // Every stock row of the product is removed; the result is true if at least one was.
            int rowId = this.getWritableDatabase().delete("tb_scorte", "id_prodotto=" + idProd, null);
            return rowId > 0;
        } catch (Exception ex) {
            manageError(ex);
            return false;
        }
    }

    public synchronized boolean deleteScorta(Scorta s) {
        try {
            int rowId = this.getWritableDatabase().delete("tb_scorte", "_id=" + s.getIdScorta(), null);
            return rowId > 0;
        } catch (Exception ex) {
            manageError(ex);
            return false;
        }
    }

    public synchronized boolean updateScorta(Scorta s) {
        try {


            ContentValues contentValues = new ContentValues();
            contentValues.put("qta_min", s.getScortaMinima());
            contentValues.put("qta_scorta", s.getScorta());
            contentValues.put("avvisa", s.getAvvisa());
            // Both the product id and _id must match. Otherwise nothing is updated, yet true is
            // still returned.
            this.getWritableDatabase().update("tb_scorte", contentValues, "id_prodotto=" + s.getProdotto().getId() + " AND _id=" + s.getIdScorta(), null);
            return true;
        } catch (Exception ex) {
            manageError(ex);
            return false;
        }
    }

    public boolean scortaByProductExists(Scorta scorta) {
        Cursor cursor = null;
        try {
            cursor = rawQuery(
                    new StringBuilder()
                            .append("SELECT ")
                            .append("_id")
                            .append(" FROM ")
                            .append("tb_scorte")
                            .append(" WHERE ")
                            .append("id_prodotto")
                            .append("= ?")
                            .toString(),
                    scorta.getProdotto().getId());
            // Any number of stock rows for the product counts as existing.
            return cursor.getCount() > 0;

        } catch (Exception ex) {
            manageError(ex);
            return false;
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
        }
    }

    public Scorta getScortaById(long idScorta) {
        Cursor cursor = null;
        try {
            cursor = this.rawQuery(
                    ScorteTable.select().append(" WHERE ").append("_id").append(" = ? LIMIT 1").toString(),
                    idScorta);

            if (cursor.moveToNext())
                return ScorteTable.cursor(cursor);
        } catch (Exception ex) {
            manageError(ex);
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return null;
    }

    public Scorta getScortaByProduct(Prodotto product) {
        Cursor cursor = null;
        try {
            cursor = this.rawQuery(
                    ScorteTable.select().append(" WHERE ").append("id_prodotto").append(" = ? LIMIT 1").toString(),
                    product.getId());

            if (cursor.moveToNext())
                return ScorteTable.cursor(cursor);
        } catch (Exception ex) {
            manageError(ex);
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return null;
    }

    public ArrayList<DefultCampiConfigurazione> getAllCampiDefault() {
        Cursor cursor = null;
        ArrayList<DefultCampiConfigurazione> listConfig = new ArrayList<>();
        try {
            cursor = rawQuery("SELECT tipologia,campo FROM tb_default_campi");
            while (cursor.moveToNext()) {
                boolean trovato = false;
                int trovay = -1;
                for (DefultCampiConfigurazione conf : listConfig) {
                    // tipologia and campo are stored as enum ordinals, so reordering those enum
                    // constants changes what existing rows mean. An out-of-range value throws, and
                    // the method returns null.
                    if (conf.getTipoConfigurazione().equals(DefultCampiConfigurazione.TipoConfigurazione.values()[cursor.getInt(0)])) {
                        trovato = true;
                        trovay = listConfig.indexOf(conf);
                    }
                }
                // Rows are grouped by type. For example, rows (0,2), (1,5), (0,3) give two
                // entries, and the third row's field is added to the first entry's campis.
                if (!trovato) {
                    listConfig.add(new DefultCampiConfigurazione(cursor.getInt(0), cursor.getInt(1)));
                } else {
                    listConfig.get(trovay).getCampis().add(DefultCampiConfigurazione.Campi.values()[cursor.getInt(1)]);
                }
            }
            return listConfig;
        } catch (Exception ex) {
            manageError(ex);
            return null;
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
        }
    }
}
