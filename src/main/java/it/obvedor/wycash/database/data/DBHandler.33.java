package it.obvedor.wycash.database.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.database.data.cf.ConfigurationTable;
import it.obvedor.wycash.database.data.products.ProductsTable;
import it.obvedor.wycash.evalue.WyPlateform;
import it.obvedor.wycash.models.Causale;
import it.obvedor.wycash.models.FilterMessaggiCamerieri;
import it.obvedor.wycash.models.FormaPagamento;
import it.obvedor.wycash.models.MessaggioCameriere;
import it.obvedor.wycash.models.STPProdotto;
import it.obvedor.wycash.models.cat.ParametriCategorie;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.modelli.ModelBilancia;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.pos.AbstractPosCF;
import it.obvedor.wycash.models.products.Prodotto;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DBHandler extends SQLiteOpenHelper {

    public ArrayList<Causale> getCausaliByType(String type) {
        Cursor cursor = null;
        ArrayList<Causale> list = new ArrayList<Causale>();
        try {
            cursor = rawQuery("SELECT _id,descrizione,tipo FROM tb_causali WHERE tipo = ? ORDER BY descrizione", type);
            while (cursor.moveToNext()) {
                // Causale takes the tipo column before descrizione, the reverse of the SELECT
                // order.
                list.add(new Causale(cursor.getLong(0), cursor.getString(2), cursor.getString(1)));
            }
            return list;
        } catch (Exception e) {
            manageError(e);
            // Errors give null, while a type with no rows gives an empty list.
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    public synchronized boolean deleteCausale(Causale causale) {
        try {
            // True only when a row was actually removed.
            return (getWritableDatabase().delete("tb_causali", "_id=" + causale.getId(), null) > 0);
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    public synchronized ArrayList<MessaggioCameriere> getMessaggiCamerieri(FilterMessaggiCamerieri filter) {
        Cursor cursor = null;
        ArrayList<MessaggioCameriere> list = new ArrayList<MessaggioCameriere>();
        try {
            // The always-true _id > 0 condition lets each optional filter below be appended with a
            // plain AND. The INNER JOIN leaves out messages whose waiter row no longer exists.
            String query = "SELECT tb_messaggi_camerieri._id,tb_messaggi_camerieri.id_cameriere,tb_camerieri.descrizione,tb_messaggi_camerieri.messaggio,tb_messaggi_camerieri.data FROM tb_messaggi_camerieri "
                    + "INNER JOIN tb_camerieri ON tb_messaggi_camerieri.id_cameriere=tb_camerieri._id WHERE tb_messaggi_camerieri._id > 0";

            // An id of 0 means no waiter filter.
            if (filter.getFilterIdCameriere() != 0)
                query += " AND tb_messaggi_camerieri.id_cameriere=" + filter.getFilterIdCameriere();

            // A blank date means no date filter. date() drops the time part of the stored value,
            // so every message of that day matches.
            String filterData = filter.getFilterData().trim().isEmpty() ? null : filter.getFilterData();
            if (filterData != null)
                query += " AND date(tb_messaggi_camerieri.data) = ?";

            // Newest day first, then by waiter name within a day.
            query += " ORDER BY date(tb_messaggi_camerieri.data) desc,tb_camerieri.descrizione";

            cursor = filterData != null ? rawQuery(query, filterData) : rawQuery(query);

            while (cursor.moveToNext()) {
                MessaggioCameriere messaggioCameriere = new MessaggioCameriere(cursor.getLong(0), cursor.getLong(1), cursor.getString(3), cursor.getString(4));
                messaggioCameriere.setNominativo(cursor.getString(2));
                list.add(messaggioCameriere);
            }
            return list;
        } catch (Exception e) {
            manageError(e);
            // Errors give null, while no matching rows give an empty list.
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    public boolean existsFormaPagamento(FormaPagamento formaPagamento) {
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT _id FROM tb_forme_pagamento WHERE descrizione = ? limit 1", formaPagamento.getDescrizione());
            return cursor.getCount() != 0;
        } catch (Exception e) {
            manageError(e);
            // Errors answer "exists", so a failed lookup blocks creating a duplicate rather than
            // allowing one.
            return true;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    public boolean existsCausale(Causale causale) {
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT _id,descrizione,tipo FROM tb_causali WHERE tipo = ? AND descrizione = ? LIMIT 1", causale.getType(), causale.getDescrizione());
            return cursor.getCount() != 0;
        } catch (Exception e) {
            manageError(e);
            // Errors answer "exists", so a failed lookup blocks the insert instead of allowing it.
            return true;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    public synchronized boolean newCausale(Causale causale) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("descrizione", causale.getDescrizione());
            cv.put("tipo", causale.getType());
            return (getWritableDatabase().insert("tb_causali", null, cv) != -1);
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    public synchronized boolean newConfiguration(Configuration configuration, boolean isUpdate) {
        try {
            ContentValues cv = ConfigurationTable.traduceCv(configuration);
            // The steps run in order and stop at the first failure. There is no transaction here,
            // so whatever was written before the failing step stays written.
            boolean correctInsert = (isUpdate ? (getWritableDatabase().update("tb_configurazione", cv, "_id > 0", null) > 0) : (getWritableDatabase().insert("tb_configurazione", null, cv) != -1));

            if (correctInsert)
                correctInsert = savePosConfiguration(configuration.getPosCFS());

            if (correctInsert)
                correctInsert = saveModelPrinter(configuration.getModelloEcr());

            if (correctInsert)
                correctInsert = saveModelPrinter(configuration.getModelloFattura());

            if (correctInsert)
                correctInsert = saveModelPrinter(configuration.getModelloGestionale());

            if (correctInsert)
                correctInsert = saveModelPrinter(configuration.getModelloPreconto());

            if (correctInsert)
                correctInsert = saveModelPrinter(configuration.getModelloDelivery());

            if (correctInsert)
                correctInsert = saveModelBilancia(configuration.getModelBilancia());

            if (correctInsert)
                correctInsert = saveModelPrinter(configuration.getModelloAcconto());

            return correctInsert;
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    public synchronized boolean savePosConfiguration(List<AbstractPosCF> posConfList) {
        try {
            ContentValues cv = new ContentValues();
            ArrayList<Long> listPosAttivi = new ArrayList<Long>();

            for (AbstractPosCF posCF : posConfList) {

                cv.put("configurazione_aggiuntive", posCF.getParam().toString());
                cv.put("porta", posCF.getPorta());
                cv.put("ip", posCF.getIp());
                cv.put("descrizione", posCF.getDescrizione());
                cv.put("modello", posCF.getModelloPos().ordinal());
                cv.put("copie", posCF.getCopie());
                cv.put("visualizza_pos_wynote", posCF.getVisualizzaPosWyNote());

                // Id 0 marks a new POS. insertOrThrow makes a failed insert end the loop through
                // the exception, so the delete below never runs on a partial list.
                if (posCF.getId() == 0)
                    listPosAttivi.add(getWritableDatabase().insertOrThrow("tb_conf_pos", null, cv));
                else {
                    getWritableDatabase().update("tb_conf_pos", cv, "_id = ?", new String[]{String.valueOf(posCF.getId())});
                    listPosAttivi.add((long) posCF.getId());
                }

                cv.clear();
            }

            // Every tb_conf_pos row not in the list just saved is deleted, so posConfList must be
            // the complete set. For example, ids 3 and a new row that gets id 7 leave only rows 3
            // and 7.
            getWritableDatabase().delete("tb_conf_pos", "_id NOT IN (" + Utils.joinString(",", listPosAttivi, String::valueOf) + ")", null);

            return true;
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    public synchronized boolean saveModelPrinter(ModelPrinter print) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("tipo", print.getTypeUtilizzo().ordinal());
            cv.put("descrizione", print.getDesc());
            cv.put("ip", print.getIp());
            cv.put("modello", print.getIdModello());
            // CONFLICT_REPLACE makes a row that breaks a uniqueness constraint replace the
            // existing one instead of failing.
            getWritableDatabase().insertWithOnConflict("tb_stampanti", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            return true;
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    public synchronized boolean saveModelBilancia(ModelBilancia modelBilancia) {
        try {
            // The table is emptied first, so it holds at most one scale; a null model just clears
            // it and still returns true.
            getWritableDatabase().delete("tb_bilancia", null, null);

            ContentValues cv = new ContentValues();

            if (modelBilancia != null) {
                cv.put("modello", modelBilancia.getModelloBaseBilancia().getId());
                cv.put("ip_address", modelBilancia.getIp());
                cv.put("porta", modelBilancia.getPorta());
                cv.put("descrizione", modelBilancia.getDesc());

                getWritableDatabase().insertWithOnConflict("tb_bilancia", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            }

            return true;
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    public synchronized long existPlu(String plu, long idException) {
        Cursor cursor = null;
        try {
            // An empty PLU is never looked up and always reports -1.
            if (StringUtils.isEmpty(plu))
                return -1;

            // A positive idException excludes that row, so a product being edited is not reported
            // as clashing with itself.
            String query = "SELECT _id FROM tb_prodotti WHERE plu = ? " + ((idException > 0) ? (" AND _id <> " + idException) : "");

            cursor = rawQuery(query, plu);

            // Returns the id of the first product using this PLU, or -1 when none does or on
            // error.
            if (cursor.getCount() <= 0)
                return -1;

            if (cursor.moveToFirst())
                return cursor.getLong(0);

            return -1;
        } catch (Exception e) {
            manageError(e);
            return -1;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    public synchronized int getMaxOrdinamentoProdottiByCategory(int idCategoria) {
        Cursor cursor = null;
        try {
            // MAX over no rows gives NULL, and ifnull turns it into 0, so a category with no
            // products yields 0. The aggregate always returns exactly one row.
            cursor = rawQuery("SELECT ifnull(MAX(ordinamento),0) FROM tb_prodotti WHERE id_categoria = ? ", idCategoria);
            int last = 0;
            while (cursor.moveToNext()) {
                last = cursor.getInt(0);
            }
            return last;
        } catch (Exception e) {
            manageError(e);
            return 0;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    public synchronized int getMaxOrdinamentoProdottiByPreferiti() {
        Cursor cursor = null;
        try {
            // Same rule as for categories: no favourites yields 0.
            cursor = rawQuery("SELECT ifnull(MAX(ordinamento_preferito),0) FROM tb_prodotti WHERE preferito = 1");
            int last = 0;
            while (cursor.moveToNext()) {
                last = cursor.getInt(0);
            }
            return last;
        } catch (Exception e) {
            manageError(e);
            return 0;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    public synchronized boolean updatePreferitiProdotti(ArrayList<Prodotto> list, boolean preferito) {
        try {
            ContentValues cv = new ContentValues();
            StringBuilder builder = new StringBuilder("");
            builder.append(Utils.joinString(",", list, prodotto -> String.valueOf(prodotto.getId())));
            String ids = builder.substring(0, builder.length() - 1);
            cv.put("preferito", preferito);
            WycashApplication.clearProducts();
            // True only when at least one product row was changed.
            return (getWritableDatabase().update("tb_prodotti", cv, "_id IN (" + ids + ")", null) > 0);
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }


    public synchronized long newProduct(Prodotto p, boolean isUpdate) {
        try {
            // A product whose codice is already used by another product with the same tabacchi
            // flag is rejected with -9. Because checkExistsProdotto answers true on error, a
            // failed check also gives -9.
            if (this.checkExistsProdotto(p))
                return -9;

            ContentValues cv = ProductsTable.createCV(p, isUpdate);
            long id = p.getId(), result;

            // On insert the new row id is kept both as the result and as the id given to the GUI
            // button; on update the result is the number of updated rows and the button keeps the
            // product's own id.
            if (!isUpdate)
                id = result = getWritableDatabase().insert("tb_prodotti", null, cv);
            else {
                SQLiteDatabase db = getWritableDatabase();
                ContentValues cv2 = new ContentValues();
                // Exclusions stored earlier for this product are cleared first, so after the save
                // only the platforms missing from the current list remain recorded.
                db.delete("tb_deleted_products_wydelivery", "id_prodotto = ?", new String[]{String.valueOf(p.getId())});
                ArrayList<WyPlateform> listaWyPlateForm = p.getListaWyPlateForm();
                if (listaWyPlateForm.size() != 2) //Record the platforms the product is not on
                {
                    // cv2 is reused across iterations; both keys are overwritten each time, so no
                    // value leaks from one platform to the next.
                    for (WyPlateform plateform : WyPlateform.values()) {
                        if (!listaWyPlateForm.contains(plateform)) {
                            cv2.put("id_prodotto", p.getId());
                            cv2.put("piattaforma", plateform.getVal());
                            db.insertWithOnConflict("tb_deleted_products_wydelivery", null, cv2, SQLiteDatabase.CONFLICT_REPLACE);
                        }
                    }
                }
                result = getWritableDatabase().update("tb_prodotti", cv, "tb_prodotti._id=" + p.getId(), null);
            }

            if (p.getPulsanteGui() != null) {
                p.getPulsanteGui().setIdAssociato(id);
                newUpdateGuiPulsante(p.getPulsanteGui());
            }

            WycashApplication.removeProductsBy(p.getIdCat());

            return result;
        } catch (Exception e) {
            manageError(e);
            return -2;
        }
    }

    public synchronized long updateProdottoByObAliquota(int idAliqPerUpdate, int idAliqUpdated, String ob) {
        try {
            ContentValues cv = new ContentValues();
            String where = "";
            // "ASP" moves products from one id_iva_asporto to another and "MALI" does the same for
            // id_iva; only products carrying idAliqPerUpdate are changed.
            switch (ob) {
                case "ASP":
                    cv.put("id_iva_asporto", idAliqUpdated);
                    where = "tb_prodotti.id_iva_asporto=" + idAliqPerUpdate;
                    break;
                case "MALI":
                    cv.put("id_iva", idAliqUpdated);
                    where = "tb_prodotti.id_iva=" + idAliqPerUpdate;
                    break;
            }
            cv.put("modified", DateController.internToday());
            // The product cache is cleared before the update runs.
            WycashApplication.clearProducts();

            return getWritableDatabase().update("tb_prodotti", cv, where, null);
        } catch (Exception e) {
            manageError(e);
            return -2;
        }
    }

    /**
     * Aggiorna aliquota o categoria dei prodotti di una categoria.
     *
     * @return numero di righe aggiornate, -2 in caso di errore
     */
    public synchronized long updateProdottoByOb(int idCategoriaPerUpdate, int idAliqUpdated, String ob) {
        try {
            ContentValues cv = new ContentValues();
            String where = "tb_prodotti.id_categoria=" + idCategoriaPerUpdate;
            // The same value is written whatever ob is; with "MRAG" it is stored as a category id,
            // which moves the products to another category.
            switch (ob) {
                case "ASP":
                    cv.put("id_iva_asporto", idAliqUpdated);
                    break;
                case "MALI":
                    cv.put("id_iva", idAliqUpdated);
                    break;
                case "MALIASP":
                    cv.put("id_iva", idAliqUpdated);
                    cv.put("id_iva_asporto", idAliqUpdated);
                    break;
                case "MRAG":
                    cv.put("id_categoria", idAliqUpdated);
                    break;
            }

            cv.put("modified", DateController.internToday());

            return getWritableDatabase().update("tb_prodotti", cv, where, null);
        } catch (Exception e) {
            manageError(e);
            return -2;
        } finally {
            // Clearing the cache in finally also happens when the update throws.
            WycashApplication.clearProducts();
        }
    }

    public synchronized ArrayList<STPProdotto> getAllSTPProdottoByIdsComanda(String ids) {
        Cursor cursor = null;
        ArrayList<STPProdotto> list = new ArrayList<>();
        try {
            // ids is inserted into the SQL text as given, so it must already be a comma-separated
            // list. Only id_stp_comanda is filled in; the other fields are 0.
            cursor = rawQuery("SELECT DISTINCT id_stp_comanda FROM tb_stp_prodotti WHERE id_stp_comanda IN (" + ids + ")");

            while (cursor.moveToNext()) {
                list.add(new STPProdotto(0, 0, cursor.getInt(0)));
            }

            return list;
        } catch (Exception e) {
            // Unlike most readers here, errors return the rows collected so far rather than null.
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    public synchronized ArrayList<STPProdotto> getAllSTPProdottoByProd(long idProdotto) {
        Cursor cursor = null;
        ArrayList<STPProdotto> list = new ArrayList<>();
        try {
            cursor = rawQuery("SELECT _id,id_prodotto,id_stp_comanda FROM tb_stp_prodotti WHERE id_prodotto = ?", idProdotto);

            while (cursor.moveToNext()) {
                list.add(new STPProdotto(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2)));
            }

            return list;
        } catch (Exception e) {
            // Errors return whatever was read before the failure, never null.
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    public boolean checkExistsProdotto(Prodotto currentProdotto) {
        Cursor cursor = null;
        try {
            String codiceRicerca = "codice = ? AND tabacchi=" + ((currentProdotto.getTabacchi()) ? 1 : 0);
            String query = "SELECT _id FROM tb_prodotti WHERE " + ((currentProdotto.getId() != 0) ? (codiceRicerca + " AND _id <> " + currentProdotto.getId()) : codiceRicerca);
            cursor = rawQuery(query, String.valueOf(currentProdotto.getCodice()));
            return (cursor.getCount() > 0);
        } catch (Exception e) {
            manageError(e);
            // Errors count as a duplicate, which makes newProduct refuse the save.
            return true;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    public synchronized int getMaxOrdinamentoRaggruppamenti() {
        Cursor cursor = null;
        try {
            // With no categories the loop never runs and 0 is returned; any error also returns 0.
            cursor = rawQuery("SELECT ordinamento FROM tb_categorie ORDER BY ordinamento DESC LIMIT 1");
            int last = 0;
            while (cursor.moveToNext()) {
                last = cursor.getInt(0);
            }
            return last;
        } catch (Exception e) {
            return 0;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }


    /**
     * Azzera l'ordinamento di tutte le categorie.
     *
     * @return true se almeno una categoria è stata aggiornata
     */
    public synchronized boolean resetOrdinamentoRaggruppamenti() {
        try {
            ContentValues cv = new ContentValues();
            cv.put("ordinamento", 0);
            // _id > 0 selects every category row.
            return (getWritableDatabase().update("tb_categorie", cv, "_id > 0", null) > 0);
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    /**
     * This method has no try/catch, so database exceptions reach the caller instead of going
     * through manageError.
     */
    public synchronized void newOrUpdateParametriRaggruppamenti(ParametriCategorie parametriCategorie) {
        ContentValues cv = new ContentValues();
        cv.put("abilitato", parametriCategorie.getAbilitato());
        cv.put("a_peso", parametriCategorie.getaPeso());
        cv.put("escludi_fiscale", parametriCategorie.getEscludiFiscale());
        cv.put("escludi_preconto", parametriCategorie.getEscludiPreconto());
        cv.put("ids_comande", parametriCategorie.getIdsComande());
        cv.put("id_aliquota", parametriCategorie.getIdIva());
        cv.put("preferito", parametriCategorie.getPreferito());
        cv.put("show_as_button", parametriCategorie.getShowAsButton());
        cv.put("showasbutton_order", parametriCategorie.getWynote());
        cv.put("wydelivery", parametriCategorie.getWyPlateForm());
        cv.put("tabacchi", parametriCategorie.getTabacchi());
        cv.put("id_categoria", parametriCategorie.getIdCat());
        cv.put("id_aliquota_asporto", parametriCategorie.getIdIvaAsporto());
        cv.put("scorta_attiva", parametriCategorie.getScortaAttiva());
        cv.put("check_chiusura", parametriCategorie.getCheckProdChiusura());
        cv.put("turno_immediato", parametriCategorie.getProdTurno0());

        // Id 0 means a new row; any row already stored for the same category is deleted first, so
        // a category keeps a single parameters row.
        if (parametriCategorie.getId() == 0) {
            //ELIMINO L'EVENTUALE SOVRASCRIZIONE
            getWritableDatabase().delete("tb_parametri_categorie", "id_categoria = " + parametriCategorie.getIdCat(), null);
            //GENERO IL PARAMETRO
            getWritableDatabase().insert("tb_parametri_categorie", null, cv);
        } else
            getWritableDatabase().update("tb_parametri_categorie", cv, "_id = " + parametriCategorie.getId(), null);

    }
}
