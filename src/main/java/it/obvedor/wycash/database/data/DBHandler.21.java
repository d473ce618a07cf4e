package it.obvedor.wycash.database.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.OrdineTabacchi;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.models.cat.ParametriCategorie;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.models.vendita.VenbanPayments;
import it.obvedor.wycash.utils.TreeNode;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Most reads log failures through manageError and return a default value (null, false, 0 or the
 * tree built so far) instead of throwing.
 */
public class DBHandler extends SQLiteOpenHelper {

    /**
     * Returns the order rows of one header, sorted by product code. The inner join leaves out rows
     * whose product no longer exists.
     */
    public synchronized ArrayList<OrdineTabacchi> getOrdiniTabacchiRow(int idTesta) {
        ArrayList<OrdineTabacchi> ordineTabacchiArrayList = null;
        Cursor cursor = null;

        try {
            ordineTabacchiArrayList = new ArrayList<>();

            StringBuilder query = new StringBuilder()
                    .append("SELECT ")
                    .append("tb_ordine_tabacchi._id,")
                    .append("tb_ordine_tabacchi.id_prodotto,")
                    .append("tb_ordine_tabacchi.kg,")
                    .append("tb_ordine_tabacchi.prezzo_totale,")
                    .append("tb_prodotti.codice,")
                    .append("tb_prodotti.descrizione,")
                    .append("tb_prodotti.pezzixconfezione,")
                    .append("tb_prodotti.prezzo_kg,")
                    .append("tb_prodotti.unmin_kg,")
                    .append("tb_ordine_tabacchi.kg_fabisogno,")
                    .append("tb_ordine_tabacchi.kg_evasi,")
                    .append("tb_prodotti.mol")
                    .append(" FROM ")
                    .append("tb_ordine_tabacchi")
                    .append(" INNER JOIN ")
                    .append("tb_prodotti")
                    .append(" ON ")
                    .append("tb_ordine_tabacchi.id_prodotto")
                    .append(" = ")
                    .append("tb_prodotti")
                    .append("._id")
                    .append(" WHERE ")
                    .append("tb_ordine_tabacchi.id_testa")
                    .append(" = ? ")
                    .append(" ORDER BY ")
                    .append("tb_prodotti.codice")
                    .append(" ASC ");

            cursor = rawQuery(query.toString(), idTesta);

            while (cursor.moveToNext()) {
                // Arguments follow the constructor's order, not the SELECT order: kg_evasi (column
                // 10) goes before kg_fabisogno (column 9), prezzo_totale (column 3) comes after
                // them, and mol (column 11) comes last.
                ordineTabacchiArrayList.add(new OrdineTabacchi(
                        cursor.getInt(0),
                        idTesta,
                        cursor.getInt(1),
                        cursor.getDouble(2),
                        cursor.getDouble(10),
                        cursor.getDouble(9),
                        cursor.getDouble(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getInt(6),
                        cursor.getDouble(7),
                        cursor.getDouble(8),
                        cursor.getDouble(11)
                ));
            }
        } catch (Exception e){
            manageError(e);
            // On failure this returns null rather than a partial list, so callers can tell an
            // error apart from an order with no rows.
            ordineTabacchiArrayList = null;
        }
        finally {
            if (cursor != null)
                cursor.close();
        }

        return ordineTabacchiArrayList;
    }

    public TreeNode<Categoria> getCategorieTabacchi() {
        TreeNode<Categoria> categorie = new TreeNode<>();
        return getCategorieTabacchi(categorie);
    }

    private TreeNode<Categoria> getCategorieTabacchi(TreeNode<Categoria> strutturaCategoria) {
        Cursor cursor = null;
        try {
            String[] param = new String[1];
            // The root node holds no Categoria, so 0 is bound in place of a parent id.
            param[0] = strutturaCategoria.getValue() == null ? "0" : String
                    .valueOf(strutturaCategoria.getValue().getId());

            String query = DBHelper.SELECT_TB_CATEGORIE_WITH_PRODUCT_TOBACCO
                    .toString();
            cursor = rawQuery(query, param);
            while (cursor.moveToNext()) {
                Categoria categoria = cursorCategorie(cursor);
                // Each child's node is filled by the next call, using that child's id. An error at
                // one level is logged, and the tree built so far is still returned.
                getCategorieTabacchi(strutturaCategoria.addChild(categoria));
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return strutturaCategoria;
    }

    public TreeNode<Categoria> getCategorieWithProduct() {
        TreeNode<Categoria> categorie = new TreeNode<>();
        return getCategorieWithProduct(categorie);
    }

    private TreeNode<Categoria> getCategorieWithProduct(TreeNode<Categoria> strutturaCategoria) {
        Cursor cursor = null;
        try {
            String[] param = new String[1];
            param[0] = strutturaCategoria.getValue() == null ? "0" : String
                    .valueOf(strutturaCategoria.getValue().getId());

            String query = DBHelper.SELECT_TB_CATEGORIE_WITH_PRODUCT
                    .toString();
            cursor = rawQuery(query, param);
            while (cursor.moveToNext()) {
                Categoria categoria = cursorCategorie(cursor);
                // Same recursion as for the tobacco categories, over every category that has
                // products.
                getCategorieWithProduct(strutturaCategoria.addChild(categoria));
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return strutturaCategoria;
    }

    public Categoria getCategoriaByMov(MovimentoRisto mr){
        Categoria categoria = null;
        Cursor cursor = null;
        try {
            StringBuilder select = CategorieTable.select();
            String query = select +
                    " WHERE " +
                    "_id" +
                    " IN " +
                    "(" +
                    "SELECT " +
                    "tb_prodotti" + "." + "id_categoria" +
                    " FROM " +
                    "tb_prodotti" +
                    " WHERE " +
                    "tb_prodotti" + "." + "_id" + " = ?" +
                    " LIMIT 1" +
                    ")";

            // The subquery gives the product's category. The result is null when the product is
            // missing or the query fails.
            cursor = rawQuery(query, mr.getIdProdotto());

            if (cursor.moveToNext())
                categoria = cursorCategorie(cursor);

        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return categoria;
    }

    public boolean haveCategorie() {
        boolean f;
        Cursor cursor = null;

        int count = 0;

        try {
            // LIMIT 1 keeps getCount at 0 or 1. An error counts as having no categories.
            StringBuilder query = CategorieTable.select().append(" LIMIT 1");
            cursor = rawQuery(query.toString());

            count = cursor.getCount();
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        f = count > 0;

        return f;
    }

    public Categoria getCategoriaById(long id) {
        Categoria c = null;
        Cursor cursor = null;

        try {
            StringBuilder query = CategorieTable.select();
            // With id 0 or negative the WHERE is dropped, and the first row of the table is
            // returned instead of null.
            if (id > 0) {
                query.append(" WHERE ").append("_id").append(" = ").append(id);
            }
            query.append(" LIMIT 1");
            cursor = rawQuery(query.toString());

            // LIMIT 1 lets this loop run at most once.
            while (cursor.moveToNext()) {
                c = cursorCategorie(cursor);
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return c;
    }

    public ArrayList<Integer> getIdSottoCategorieByPadre(int idPadre) {
        // The parent's own id comes first, followed by the ids of all its descendants, e.g. parent
        // 5 with children 7 and 9 gives 5, 7 and 9.
        ArrayList<Integer> idCategorie = new ArrayList<>();
        idCategorie.add(idPadre);

        TreeNode<Categoria> cat = getCategorieByPadre(idPadre, new TreeNode<Categoria>());
        List<Categoria> c = cat.toValueList();

        for (Categoria f: c) {
            idCategorie.add(f.getId());
        }

        return idCategorie;
    }

    public TreeNode<Categoria> getCategorieByPadre(int idPadre) {
        TreeNode<Categoria> categorie = new TreeNode<>();
        return getCategorieByPadre(idPadre, categorie);
    }

    private TreeNode<Categoria> getCategorieByPadre(int idPadre, TreeNode<Categoria> strutturaCategoria) {
        Cursor cursor = null;
        try {
            StringBuilder query = CategorieTable.select()
                    .append(" WHERE ")
                    .append("id_padre").append(" = ").append(idPadre)
                    .append(" ORDER BY ").append("ordinamento").append(" ASC ,")
                    .append("descrizione");

            cursor = rawQuery(query.toString());

            while (cursor.moveToNext()) {
                Categoria categoria = cursorCategorie(cursor);
                // The recursion depth equals the nesting depth of the categories. A category whose
                // id_padre leads back to itself or to a descendant would recurse without end.
                getCategorieByPadre(categoria.getId(), strutturaCategoria.addChild(categoria));
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return strutturaCategoria;
    }

    public TreeNode<Categoria> getCategorieWithoutSelect(int idExclude) {
        return getCategorie(idExclude, "", 0, new TreeNode<Categoria>());
    }


    public TreeNode<Categoria> getCategorie(String filtro) {
        return getCategorie(0, filtro, 0, new TreeNode<Categoria>());
    }

    public TreeNode<Categoria> getCategorie() {
        return getCategorie(0, "", 0, new TreeNode<Categoria>());
    }

    /**
     * Recupera Tutte le Categorie in base all'id Variante
     * Se idVariante != 0 -> hasVarianti applicato alla categoria se un suo prodotto ha la variante
     * @param filtro Filtro Categorie
     * @param idVariante se != 0 -> segna hasVarianti sulle categorie che hanno un prodotto con questa variante
     * @return Categorie
     */
    public TreeNode<Categoria> getCategorie(String filtro, int idVariante) {
        return getCategorie(0, filtro, idVariante, new TreeNode<Categoria>());
    }

    /**
     * Builds the tree one level per call. The LIKE filter applies at every level, so a child is
     * never reached if its parent's description does not match. An empty filter becomes "%%",
     * which matches any non-null description. The excluded id drops that category together with
     * its whole subtree.
     */
    private TreeNode<Categoria> getCategorie(int idExclude, String filter, int idVariante, TreeNode<Categoria> strutturaCategoria) {
        Cursor cursor = null;
        Cursor cursorVarianti = null;

        try {
            String idParent = strutturaCategoria.getValue() == null ? "0" : String
                    .valueOf(strutturaCategoria.getValue().getId());

            // The order must match the placeholders: LIKE, id_padre, then _id.
            String[] parms = new String[]{"%" + filter + "%", idParent, String.valueOf(idExclude)};

            StringBuilder query = CategorieTable.select()
                    .append(" WHERE ")
                    .append("descrizione").append(" LIKE ?").append(" AND ")
                    .append("id_padre").append(" = ?").append(" AND ")
                    .append("_id").append(" <> ? ")
                    .append(" ORDER BY ").append("ordinamento").append(" ASC ,")
                    .append("descrizione");

            StringBuilder subQuery = new StringBuilder()
                    .append("SELECT ")
                    .append("_id")
                    .append(" FROM ")
                    .append("tb_varianti_prodotti")
                    .append(" WHERE ")
                    .append("id_prodotto")
                    .append(" IN (")
                    .append("SELECT ").append("tb_prodotti").append('.').append("_id")
                    .append(" FROM ")
                    .append("tb_prodotti")
                    .append(" WHERE ")
                    .append("id_categoria").append(" = ?")
                    .append(") AND ")
                    .append("id_variante").append(" = ?")
                    .append(" LIMIT 1");

            cursor = rawQuery(query.toString(), parms);
            while (cursor.moveToNext()) {

                Categoria categoria = cursorCategorie(cursor);

                if (idVariante != 0) {
                    // One extra query per category, and only when a variant is given. Column 0 of
                    // the category row is bound as id_categoria.
                    cursorVarianti = rawQuery(subQuery.toString(), new String[]{String.valueOf(cursor.getInt(0)),
                            String.valueOf(idVariante)});

                    if (cursorVarianti.getCount() > 0) {
                        categoria.setHasVarianti(true);
                    }
                }
                // Closed inside the loop, so at most one variant cursor is open while the
                // recursion goes deeper.
                if (cursorVarianti != null)
                    cursorVarianti.close();

                getCategorie(idExclude, filter, idVariante, strutturaCategoria.addChild(categoria));
            }
        } catch (Exception e) {
            manageError(e);
        } finally {

            if (cursor != null) {
                cursor.close();
            }

            if (cursorVarianti != null)
                cursorVarianti.close();
        }
        return strutturaCategoria;
    }

    public TreeNode<Categoria> getRaggruppamentiEclusiRiepilogoByComanda(int idComanda, boolean escludiCategory) {
        TreeNode<Categoria> result = new TreeNode<>();

        try {
            StringBuilder subQuery = new StringBuilder();

            subQuery.append("_id");

            // true keeps only the groups listed for this comanda; false keeps every group not
            // listed.
            if (!escludiCategory)
                subQuery.append(" NOT ");

            subQuery.append(" IN ").append("(")
                    .append("SELECT ")
                    .append("tb_comanda_ripiloga_escludi_raggrupamento").append('.')
                    .append("id_raggrupamento")
                    .append(" FROM ").append("tb_comanda_ripiloga_escludi_raggrupamento")
                    .append(" WHERE ")
                    .append("id_stp_comanda")
                    .append(" = ").append(idComanda)
                    .append(")");

            result = getCategoriebyFilter(subQuery.toString(), result);

        } catch (Exception e) {
            manageError(e);
        }

        return result;
    }

    public TreeNode<Categoria> getRaggruppamentiByFidelity(int idProfilo, boolean escludi) {
        TreeNode<Categoria> result = new TreeNode<>();

        try {
            StringBuilder subQuery = new StringBuilder();
            // true keeps only the groups listed for this profile; false keeps every group not
            // listed.
            subQuery.append("_id")
                    .append(escludi ? "" : " NOT ")
                    .append(" IN ").append("(")
                    .append("SELECT ")
                    .append("tb_fidelity_escludi_raggrupamento").append('.')
                    .append("id_raggrupamento")
                    .append(" FROM ").append("tb_fidelity_escludi_raggrupamento")
                    .append(" WHERE ")
                    .append("id_profilo")
                    .append(" = ").append(idProfilo)
                    .append(")");

            result = getCategoriebyFilter(subQuery.toString(), result);

        } catch (Exception e) {
            manageError(e);
        }

        return result;
    }

    private TreeNode<Categoria> getCategoriebyFilter(String filtro, TreeNode<Categoria> strutturaCategoria) {
        Cursor cursor = null;

        try {
            // An empty filter becomes an always-true condition, so the template's WHERE stays
            // valid.
            if (filtro == null || filtro.isEmpty())
                filtro = " 1 = 1 ";

            String id = strutturaCategoria.getValue() == null ? "0" : String
                    .valueOf(strutturaCategoria.getValue().getId());

            // The parent id is passed as a String so MessageFormat inserts it as it is; passed as
            // a number, an id of 1000 would come out as "1,000" or similar, depending on the
            // locale. filtro fills the first placeholder and the id the second.
            String query = MessageFormat.format(DBHelper.SELECT_TB_CATEGORIE_WITH_FILTER
                    .toString(), filtro, id);

            cursor = rawQuery(query);

            while (cursor.moveToNext()) {
                Categoria categoria = cursorCategorie(cursor);
                // The same filter is applied again at each level of the tree.
                getCategoriebyFilter(filtro, strutturaCategoria.addChild(categoria));
            }
        } catch (Exception e) {
            manageError(e);
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }
        return strutturaCategoria;
    }

    public ParametriCategorie getParametriCategoira(int idCategoria) {
        ParametriCategorie pc = null;
        Cursor cursor = null;
        try {
            StringBuilder query = ParametriCategorieTable.select()
                    .append(" WHERE ")
                    .append("id_categoria").append(" = ?")
                    .append(" LIMIT 1");

            cursor = rawQuery(query.toString(), idCategoria);

            if (cursor.moveToNext())
                pc = ParametriCategorieTable.cursor(cursor);

        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return pc;
    }

    public synchronized boolean spostaContoNelTavolo(Tavolo tavolo, Tavolo tavoloArrivo, int conto) {
        boolean f;

        try {
            StringBuilder where = new StringBuilder()
                    .append("id_tavolo")
                    .append(" = ")
                    .append(tavolo.getId())
                    .append(" AND ")
                    .append("id_sala")
                    .append(" = ")
                    .append(tavolo.getIdSala())
                    .append(" AND ")
                    .append("nconto")
                    .append("=").append(tavolo.getCurrentConto().getConto());

            ContentValues values = new ContentValues();

            values.put("id_tavolo", tavoloArrivo.getId());
            values.put("id_sala", tavoloArrivo.getIdSala());
            values.put("nconto", conto);

            // The WHERE uses the source table's current conto, not the conto parameter, which
            // becomes only the new number at the destination. The number of updated rows is not
            // read, so true is returned even when nothing moved.
            getWritableDatabase().update("tb_movimenti_risto", values, where.toString(), null);

            f = true;
        } catch (Exception e){
            f = false;
            manageError(e);
        }

        return f;
    }

    public boolean checkOneCassiereWithPassword() {
        boolean f;
        Cursor cursor = null;
        int conteggoCassieri = 0;

        try {
            // length(password) is the condition itself: a NULL password gives NULL and an empty
            // one gives 0, so only cashiers with a non-empty password count.
            cursor = rawQuery("SELECT _id FROM tb_cassieri WHERE length(password) LIMIT 1");
            conteggoCassieri = cursor.getCount();
        } catch (Exception e) {
            manageError(e);
        } finally {
           if (cursor != null)
               cursor.close();
        }

        f = conteggoCassieri >= 1;

        return f;
    }

    public int howManyCashierWithEditCashier() {
        // Starts at 1, so a failed query reports one cashier rather than none.
        int sum = 1;
        Cursor cursor = null;
        try {
            String query = "SELECT _id FROM tb_cassieri WHERE flag_cassieri = 1";
            cursor = rawQuery(query);
            sum = cursor.getCount();
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return sum;
    }

    public synchronized ArrayList<Cassiere> getCassieri() {
        ArrayList<Cassiere> cassieriArrayList = null;

        Cursor cursor = null;
        try {
            cassieriArrayList = new ArrayList<>();
            StringBuilder query = CassieriTable.select();
            cursor = rawQuery(query.toString());

            while (cursor.moveToNext()) {
                cassieriArrayList.add(CassieriTable.cursor(cursor));
            }

        } catch (Exception e) {
            manageError(e);
            // null signals an error, while an empty list means there are no cashiers.
            cassieriArrayList = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return cassieriArrayList;
    }

    public synchronized Cassiere getCassiere(int idCassiere, String pin) {
        Cassiere db_cassiere = null;
        Cursor cursor = null;
        try {
            StringBuilder query = CassieriTable.select();
            // Only ids above 0 are read. idCassiere 0 means any cashier.
            query.append(" WHERE ").append("_id").append(" > 0");

            if (idCassiere != 0)
                query.append(" AND ").append("_id").append(" = ").append(idCassiere);

            if (pin != null) {
                query.append(" AND ").append("password").append(" = ? limit 1");
                cursor = rawQuery(query.toString(), pin);
            } else {
                cursor = rawQuery(query.toString());
            }

            // Without a pin every row is read and the last one is kept. With a pin LIMIT 1 leaves
            // at most one row.
            while (cursor.moveToNext()) {
                db_cassiere = CassieriTable.cursor(cursor);
            }
        } catch (Exception e) {
            manageError(e);
            db_cassiere = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return db_cassiere;
    }

    public synchronized boolean WriteVenbanCustomPayments(ArrayList<VenbanPayments> venbanPayments) {
        boolean f;
        try {
            // Each payment is inserted on its own. Rows written before an exception stay in the
            // table, and an empty list returns true.
            for (VenbanPayments venbPayment : venbanPayments) {
                ContentValues values = new ContentValues();
                values.put("id_venban", venbPayment.getIdVenban());
                values.put("forma_pagamento", venbPayment.getDescrizione());
                values.put("qty", venbPayment.getQty());
                values.put("codice_ecr", venbPayment.getCodiceEcr());
                values.put("tipo", venbPayment.getTipo());
                values.put("totale", venbPayment.getTotale());
                values.put("taglio_minimo", venbPayment.getTaglioMinimo());

                getWritableDatabase().insert("tb_venban_payments", null, values);
            }

            f = true;
        } catch (Exception e) {
            manageError(e);
            f = false;
        }

        return f;
    }

}
