package it.obvedor.wycash.database.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.evalue.WyPlateform;
import it.obvedor.wycash.models.Listino;
import it.obvedor.wycash.models.MessaggioCameriere;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.models.cat.ParametriCategorie;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.PulsanteGui;
import it.obvedor.wycash.models.risto.Commento;
import it.obvedor.wycash.models.risto.Variante;
import it.obvedor.wycash.models.vendita.Venban;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * Reference to database
 */
public class DBHandler extends SQLiteOpenHelper {

    public synchronized boolean updateParametriByCategoria(ParametriCategorie parCat) {
        ContentValues values = new ContentValues();
        values.put("preferito", parCat.getPreferito());
        values.put("id_iva", parCat.getIdIva());
        values.put("escludi_preconto", parCat.getEscludiPreconto());
        values.put("abilitato", parCat.getAbilitato());
        values.put("show_as_button", parCat.getShowAsButton());
        values.put("escludi_fiscale", parCat.getEscludiFiscale());
        values.put("showasbutton_order", parCat.getWynote());
        values.put("a_peso", parCat.getaPeso());
        values.put("turno_immediato", parCat.getProdTurno0());
        values.put("check_chiusura", parCat.getCheckProdChiusura());

        // aggiornamento
        getWritableDatabase().update("tb_prodotti", values, "id_categoria = " + parCat.getIdCat() + " AND tipo_menu > 0", null);

        values.put("tabacchi", parCat.getTabacchi());
        values.put("a_peso", parCat.getaPeso());
        values.put("wydelivery", parCat.getWyPlateForm());
        // Platform exclusions are rebuilt before the plain products are updated. The product ids
        // it reads do not depend on that update.
        deletePlateformByCat(parCat.getWyPlateForm(), Integer.valueOf(parCat.getIdCat()));

        getWritableDatabase().update("tb_prodotti", values, "id_categoria = " + parCat.getIdCat() + " AND tipo_menu = 0", null);
        // Cached products of this category are evicted so the new parameters are read back. The
        // result of the printer association is what the caller receives.
        WycashApplication.removeProductsBy(parCat.getIdCat());
        return associaStampantiByIdCategoria(parCat.getIdCat(), parCat.getIdsComande());
    }

    public synchronized void deletePlateformByCat(int plateformCat, Integer idCat) {
        ArrayList<Integer> cat = new ArrayList<>();
        cat.add(idCat);
        deletePlateformByCat(plateformCat, cat);
    }

    public synchronized void deletePlateformByCat(int plateformCat, ArrayList<Integer> idCat) {
        // Delete on deleted_products
        ContentValues values = new ContentValues();
        // Exclusion rows for every product of these categories are cleared first, so the loop
        // below rebuilds them from scratch for the chosen platform code.
        getWritableDatabase().delete("tb_deleted_products_wydelivery", "id_prodotto IN (SELECT _id FROM tb_prodotti WHERE id_categoria IN (" + Utils.joinString(",", idCat, String::valueOf) + "))", null);

        ArrayList<WyPlateform> plateforms = WyPlateform.getListaWyPlateForm(plateformCat);
        // When getListaWyPlateForm returns exactly two platforms, no exclusion row is written.
        // Otherwise each platform missing from the list gets one row per product with tipo_menu =
        // 0.
        if (plateforms.size() != 2) {
            for (WyPlateform wyPlateform : WyPlateform.values()) {
                if (!plateforms.contains(wyPlateform)) {
                    for (Long prodotti : getIdProductsByCategory(idCat, "tipo_menu = 0")) {
                        // The same ContentValues is reused; both keys are overwritten on every
                        // pass, so no value leaks from one row into the next.
                        values.put("id_prodotto", prodotti);
                        values.put("piattaforma", wyPlateform.getVal());
                        // CONFLICT_REPLACE makes a row that clashes with an existing one overwrite
                        // it instead of making the insert fail.
                        getWritableDatabase().insertWithOnConflict("tb_deleted_products_wydelivery", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    }
                }
            }
        }
    }

    public synchronized int newOrUpdateCategoria(Categoria cat) {
        try {
            // Returns -9 when the grouping already exists, -6 when the insert yields no id, -2 on
            // an exception or when the update touches no row, and 0 on success.
            if (checkExistsRaggruppamento(cat) > 0)
                return -9;
            ContentValues v = new ContentValues();
            v.put("descrizione", StringUtils.stripAccents(cat.getDescrizione()));
            v.put("button_template", cat.getButtonTemplate());
            v.put("ordinamento", cat.getOrdinamento());
            v.put("ordinamento_prodotti", cat.getOrdimamentoProdotti());
            v.put("background_color", cat.getBackgroundColor());
            v.put("foreground_color", cat.getForegroundColor());
            v.put("limite_importo", cat.getLimiteImporto());
            v.put("id_padre", cat.getIdPadre());
            if (cat.getId() == 0) {
                // insert returns -1 on failure, which the check below turns into -6. Parameters
                // are saved only for a row that was really created.
                cat.setId((int) getWritableDatabase().insert("tb_categorie", null, v));

                if (cat.getId() > 0 && cat.getParametriCategorie() != null) {
                    cat.getParametriCategorie().setIdCat(cat.getId());
                    newOrUpdateParametriRaggruppamenti(cat.getParametriCategorie());
                }
                return cat.getId() <= 0 ? -6 : 0;
            } else {
                v.put("modified", DateController.internToday());
                if (getWritableDatabase().update("tb_categorie", v, "_id = " + cat.getId(), null) > 0) {

                    // Unless products are ordered manually (value 2), their stored order inside
                    // the category is reset to 0.
                    if (cat.getOrdimamentoProdotti() != 2) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("ordinamento", 0);
                        getWritableDatabase().update("tb_prodotti", contentValues, "id_categoria=" + cat.getId(), null);
                    }

                    if (cat.getParametriCategorie() != null) {
                        cat.getParametriCategorie().setIdCat(cat.getId());
                        newOrUpdateParametriRaggruppamenti(cat.getParametriCategorie());
                    }
                    WycashApplication.removeProductsBy(cat);
                    return 0;
                }
            }
        } catch (Exception e) {
            manageError(e);
        }
        return -2;
    }

    public synchronized boolean updateListino(Listino l) {

        try {
            // Returns false for a duplicate description and also when no row has the given id.
            if (checkExistsListino(l))
                //already present
                return false;
            else {
                ContentValues v = new ContentValues();
                v.put("descrizione", l.getDescrizione());

                return getWritableDatabase().update("tb_listini", v, "_id = " + l.getId(), null) > 0;
            }
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    /**
     * Returns true when the rate is still referenced by sale rows or fidelity profiles. Returns
     * false when it is not referenced and also on an error.
     */
    public synchronized boolean checkIvaCanDelete(int idAliquota) {
        Cursor c = null;

        try {
            c = rawQuery("SELECT _id FROM tb_venbanrow WHERE id_iva = ? ", idAliquota);
            if (c.getCount() > 0)
                return true;
            // The first cursor is closed before it is replaced. The finally block closes only the
            // last one.
            c.close();
            c = rawQuery("SELECT _id FROM tb_fidelity_profilo WHERE  id_aliquota = ? ", idAliquota);
            return c.getCount() > 0;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return false;
    }

    /**
     * Metodo che controlla se esistono o meno delle sottocategorie nel raggruppamento
     */
    public boolean checkEsistenzaSottoCategoriebyCat(int idCategoria) {
        Cursor c = null;
        try {
            c = rawQuery("SELECT _id FROM tb_categorie WHERE id_padre = ?", idCategoria);
            // On an error this method returns true, so a failed check reports subcategories as
            // present.
            return c.getCount() > 0;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return true;
    }

    public boolean checkEsistenzaProdottibyObj(String obj, int id) {
        Cursor c = null;
        try {
            String sql = "SELECT _id FROM tb_prodotti WHERE ";

            // Only ALI, RAG and RTA add a condition. With any other code the query throws and the
            // method returns true.
            switch (obj) {
                case "ALI":
                    sql += "id_iva = ?";
                    break;
                case "RAG":
                    sql += "id_categoria = ?";
                    break;
                case "RTA":
                    sql += "id_tallon = ?";
                    break;
            }
            c = rawQuery(sql, id);
            return c.getCount() > 0;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return true;
    }

    public synchronized boolean deleteMessaggioCameriere(MessaggioCameriere messaggio) {

        try {
            SQLiteDatabase database = getWritableDatabase();
            database.delete("tb_messaggi_camerieri", "_id=" + messaggio.getId(), null);
            return true;
        } catch (Exception e) {
            manageError(e);
            return false;
        }

    }

    public synchronized boolean deleteMessaggiCamerieri(String data) {

        try {
            SQLiteDatabase database = getWritableDatabase();
            // The comparison is textual against date(data), which gives YYYY-MM-DD. data must use
            // that format, for example 2024-03-01 deletes everything up to 2024-02-29.
            database.delete("tb_messaggi_camerieri", "date(data) < ?", new String[]{String.valueOf(data)});
            return true;
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    /**
     * postion is used as the category id. Fidelity exclusion and points rows are removed before
     * the category itself.
     */
    public synchronized int deleteRaggruppamento(int postion) {
        SQLiteDatabase database;
        try {
            database = getWritableDatabase();
            database.delete("tb_fidelity_escludi_raggrupamento", "id_raggrupamento=" + postion, null);
            database.delete("tb_fidelity_punti_raggrupamento", "id_raggrupamento=" + postion, null);
            database.delete("tb_categorie", "_id=" + postion, null);
            return 0;
        } catch (Exception e) {
            manageError(e);
            return -2;
        }
    }


    public synchronized int deleteAnagrafica(long id) {
        SQLiteDatabase database;
        Cursor c = null;

        try {
            int nRows = 0;
            // UNION may merge equal counts, so nRows is not a true total. It is still above zero
            // exactly when any of the three tables references the product, which is all the check
            // needs.
            c = rawQuery(
                    "SELECT count(_id) FROM tb_venbanrow WHERE id_prodotto = " + id + " UNION " +
                            "SELECT count(_id) FROM tb_menu_prodotti WHERE id_prodotto = " + id + " UNION " +
                            "SELECT count(_id) FROM tb_sezioni_prodotti_menu WHERE id_prodotto = " + id
            );
            while (c.moveToNext()) {
                nRows += c.getInt(0);
            }
            // A product still used by sale rows, menus or menu sections is never deleted and -9 is
            // returned.
            if (nRows > 0) {
                return -9;
            } else {
                database = getWritableDatabase();
                database.delete("tb_prodotti", "_id=" + id, null);
                deleteSezioneMenuByIdMenu(id);
                database.delete("tb_barcode", "id_prodotto=" + id, null);
                database.delete("tb_scorte", "id_prodotto=" + id, null);
                database.delete("cl_prezzi", "id_prodotto=" + id, null);
                database.delete("tb_varianti_prodotti", "id_prodotto=" + id, null);
                database.delete("tb_fidelity_premi", "id_product=" + id, null);
                database.delete("tb_pulsante_gui", "id_riferimento=" + id + " AND tipo_riferimento = " + PulsanteGui.TypeRif.PROD.ordinal(), null);
                database.delete("tb_promo_articoli", "id_articolo = " + id, null);
                // Cached products are dropped only after every dependent table has been cleaned.
                WycashApplication.clearProducts();
                return 0;
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return -2;
    }

    /**
     * Checks run in this order, and the first match returns: -11 for cl_prezzi, -9 if a sale uses
     * the list, -6 if it is the only list left, -1, -401 and -402 if it is configured for sale,
     * takeaway or wydelivery. Returns 0 once deleted and -2 on an exception.
     */
    public synchronized int deleteListino(int idListino) {
        SQLiteDatabase database;
        Cursor c = null;

        try {
            c = rawQuery("SELECT _id FROM cl_prezzi WHERE _id = ?", idListino);
            if (c.getCount() > 0) {
                return -11;
            }
            c.close();
            c = rawQuery("SELECT _id FROM tb_sale WHERE id_listino = ?", idListino);
            if (c.getCount() > 0) {
                return -9;
            }
            c.close();
            c = rawQuery("SELECT _id FROM tb_listini");
            if (c.getCount() == 1) {
                return -6;
            }
            c.close();
            c = rawQuery("SELECT _id FROM tb_configurazione WHERE id_listino_vendita = ?", idListino);
            if (c.getCount() > 0) {
                return -1;
            }
            c.close();
            c = rawQuery("SELECT _id FROM tb_configurazione WHERE id_listino_asporto = ?", idListino);
            if (c.getCount() > 0) {
                return -401;
            }
            c.close();
            c = rawQuery("SELECT _id FROM tb_configurazione WHERE id_listino_wydelivery = ?", idListino);
            if (c.getCount() > 0) {
                return -402;
            }
            c.close();


            database = getWritableDatabase();
            database.delete("tb_listini", "_id=" + idListino, null);
            return 0;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return -2;
    }

    /**
     * Returns -4 when the cashier has a sale or table movements, or when no row was deleted.
     */
    public synchronized int deleteCassiere(int id) {
        SQLiteDatabase database;
        try {
            Venban venban = getLastVenbanByCassiere(id);
            if (venban != null || containMovimentiTavoloByCashier(id))
                return -4;
            database = getWritableDatabase();
            return database.delete("tb_cassieri", "_id= ? ", new String[]{String.valueOf(id)}) > 0 ? 0 : -4;
        } catch (Exception e) {
            manageError(e);
        }
        return -2;
    }


    /**
     * Returns 0 even when no row has this id. Only an exception gives -2.
     */
    public synchronized int deleteCameriere(int id) {

        SQLiteDatabase database;
        try {
            database = getWritableDatabase();
            database.delete("tb_camerieri", "_id=" + id, null);
            return 0;
        } catch (Exception e) {
            manageError(e);
        }
        return -2;
    }

    /**
     * Returns false for a duplicate and when insert reports -1.
     */
    public synchronized boolean creaVariante(Variante v) {
        try {
            if (checkExistsVar(v))
                // already present
                return false;
            ContentValues values = new ContentValues();
            values.put("descrizione", v.getDescrizione());
            values.put("importo", v.getImporto());
            values.put("negativo", v.getNegativo());
            return getWritableDatabase().insert("tb_varianti", null, values) != -1;
        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }


    public synchronized boolean updateVar(Variante v) {
        SQLiteDatabase database;
        try {
            if (checkExistsVar(v))
                //already present
                return false;
            else {
                ContentValues values = new ContentValues();
                values.put("descrizione", v.getDescrizione());
                values.put("importo", v.getImporto());
                values.put("negativo", v.getNegativo());
                database = getWritableDatabase();
                return database.update("tb_varianti", values, "_id = " + v.getId(), null) > 0;
            }
        } catch (Exception e) {
            manageError(e);
        }
        return false;

    }


    public synchronized boolean updateCommento(Commento newCom) {
        SQLiteDatabase database;
        try {
            if (checkExistsCom(newCom))
                return false;
            ContentValues v = new ContentValues();


            // Custom comments and standard comments live in separate tables. The flag chooses
            // which one is updated.
            String tabella = newCom.isPersonalizzato() ? "tb_commenti_personalizzati" : "tb_commenti";
            v.put("descrizione", newCom.getDescrizione());
            database = getWritableDatabase();
            return database.update(tabella, v, "_id = " + newCom.getId(), null) > 0;

        } catch (Exception e) {
            manageError(e);
            return false;

        }
    }

    public synchronized boolean hasVariante(Prodotto p, Variante v) {
        Cursor c = null;
        try {
            c = rawQuery("SELECT _id FROM tb_varianti_prodotti WHERE id_prodotto=? AND id_variante= ?", p.getId(), v.getId());
            return c.getCount() > 0;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return false;

    }

    public synchronized boolean dissociaProdottoVariante(Prodotto p, Variante v) {
        SQLiteDatabase db;
        try {
            db = getWritableDatabase();
            db.execSQL("DELETE FROM tb_varianti_prodotti WHERE id_prodotto=" + p.getId() + " AND id_variante=" + v.getId());
            return true;
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    public synchronized ArrayList<Long> getIdVariantiProdotti(long idProdotto) {
        ArrayList<Long> list = new ArrayList<>();
        Cursor c = null;
        try {
            c = rawQuery(" SELECT id_variante FROM tb_varianti_prodotti WHERE id_prodotto= ?", idProdotto);
            while (c.moveToNext()) {
                list.add(c.getLong(0));
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    public synchronized void associaVariantiProdotti(ArrayList<Long> idVari, long idProd) {
        for (Long aLong : idVari) {
            associaProdottoVariante(idProd, aLong);
        }
    }

    /**
     * Links of the old product are added to the new one. Links the new product already has are
     * kept.
     */
    public synchronized void copiaVariantiPerProdotto(long idProdVecchio, long idProdNuovo) {
        ArrayList<Long> list = getIdVariantiProdotti(idProdVecchio);
        associaVariantiProdotti(list, idProdNuovo);
    }

    public synchronized boolean associaProdottoVariante(Prodotto p, Variante v) {
        return associaProdottoVariante(p.getId(), v.getId());
    }

    /**
     * The result of insert is not checked. true only means no exception was thrown.
     */
    public synchronized boolean associaProdottoVariante(long p, long v) {
        try {
            ContentValues values = new ContentValues();
            values.put("id_prodotto", p);
            values.put("id_variante", v);
            getWritableDatabase().insert("tb_varianti_prodotti", null, values);
            return true;
        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    public synchronized boolean dissociaAllRaggruppamentiVarianti(Variante v) {
        SQLiteDatabase db;
        try {
            db = getWritableDatabase();
            db.execSQL("DELETE FROM tb_varianti_prodotti WHERE id_variante=" + v.getId());
            return true;
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }
}
