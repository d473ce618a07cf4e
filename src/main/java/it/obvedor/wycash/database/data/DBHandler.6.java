package it.obvedor.wycash.database.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.evalue.WyPlateform;
import it.obvedor.wycash.models.RPD_Prodotti;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.modelli.TypePrinter;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

public class DBHandler extends SQLiteOpenHelper{

    private final Context mContext;

    /**
     * ##################################
     * ########## METODI EXTRA ##########
     * ##################################
     */

    public synchronized JSONArray getStpComandeJSon() {
        Cursor c = null;
        try {
            JSONArray ja = new JSONArray();
            // Matches the ordinal of TypePrinter.COMANDE, so reordering that enum changes which
            // stored rows are selected.
            c = rawQuery("SELECT _id,descrizione,ip_address,report_type,text_size,beep,type FROM tb_stp_comande" +
                    " WHERE tipo_configurata = " + TypePrinter.COMANDE.ordinal());
            while (c.moveToNext()) {
                JSONObject jo = new JSONObject();
                jo.put("Id", c.getLong(c.getColumnIndexOrThrow("_id")));
                jo.put("Descrizione", c.getString(c.getColumnIndexOrThrow("descrizione")));
                jo.put("IpAdress", c.getString(c.getColumnIndexOrThrow("ip_address")));
                jo.put("Report", c.getLong(c.getColumnIndexOrThrow("report_type")));
                jo.put("TextSize", c.getLong(c.getColumnIndexOrThrow("text_size")));
                jo.put("Beep", c.getLong(c.getColumnIndexOrThrow("beep")));
                jo.put("Type", c.getLong(c.getColumnIndexOrThrow("type")));
                ja.put(jo);
            }
            return ja;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // Null is returned only after an exception. No rows yields an empty array.
        return null;
    }

    public JSONArray getSaleJSON() {
        Cursor c = null;
        try {
            JSONArray ja = new JSONArray();
            // Sorted by description so the output order is the same on every call.
            c = rawQuery(SaleTable.select() + " ORDER BY descrizione");
            while (c.moveToNext()) {
                JSONObject jo = new JSONObject();
                jo.put("Id", c.getLong(c.getColumnIndexOrThrow("_id")));
                jo.put("Descrizione", c.getString(c.getColumnIndexOrThrow("descrizione")));
                jo.put("ImportoCoperto", c.getDouble(c.getColumnIndexOrThrow("coperto")));
                jo.put("IdListino", c.getLong(c.getColumnIndexOrThrow("id_listino")));
                jo.put("CopertoObbligatorio", c.getLong(c.getColumnIndexOrThrow("coperto_obbligatorio")));
                jo.put("Attiva", c.getLong(c.getColumnIndexOrThrow("attivo")));
                ja.put(jo);
            }
            return ja;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    public synchronized JSONArray getParametriCassieri() {
        JSONArray ja = new JSONArray();
        Cursor c = null;
        try {
            c = rawQuery("SELECT _id,flag_contanti,flag_carte,flag_assegni,flag_credito,flag_segue_fattura,flag_altro FROM tb_cassieri");

            while (c.moveToNext()) {
                JSONObject jo = new JSONObject();
                jo.put("_id", c.getInt(c.getColumnIndexOrThrow("_id")));
                jo.put("flag_contanti", c.getInt(c.getColumnIndexOrThrow("flag_contanti")));
                jo.put("flag_carte", c.getInt(c.getColumnIndexOrThrow("flag_carte")));
                jo.put("flag_assegni", c.getInt(c.getColumnIndexOrThrow("flag_assegni")));
                jo.put("flag_credito", c.getInt(c.getColumnIndexOrThrow("flag_credito")));
                jo.put("flag_segue_fattura", c.getInt(c.getColumnIndexOrThrow("flag_segue_fattura")));
                jo.put("flag_altro", c.getInt(c.getColumnIndexOrThrow("flag_altro")));
                ja.put(jo);
            }

        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (c != null) c.close();
        }
        // Unlike the other readers, this returns an array even after an error, possibly empty or
        // partial, never null.
        return ja;
    }

    public JSONArray getCategorieWydelivery(int platform) {
        Cursor c = null;
        try {
            c = rawQuery(CategorieTable.select() + " WHERE _id IN (" +
                    "SELECT DISTINCT tb_prodotti.id_categoria" +
                    " FROM tb_prodotti WHERE wydelivery in (" +
                    Utils.joinString(",", WyPlateform.getListaWyPlateFormSql(platform), String::valueOf) + "))");

            JSONArray ja = new JSONArray();
            while (c.moveToNext()) {
                JSONObject jo = new JSONObject();
                jo.put("id", c.getInt(c.getColumnIndexOrThrow("_id")));
                // Only the description goes through Utils.fixString. The id and ordering are
                // copied as integers.
                jo.put("descrizione", Utils.fixString(c.getString(c.getColumnIndexOrThrow("descrizione"))));
                jo.put("ordinamento", c.getInt(c.getColumnIndexOrThrow("ordinamento")));
                ja.put(jo);
            }
            return ja;
        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (c != null) c.close();
        }
        return null;
    }

    public JSONArray getAliquoteWydelivery() {
        Cursor c = null;
        try {
            c = rawQuery(AliquoteTable.select() + " WHERE _id IN (" +
                    "SELECT DISTINCT tb_prodotti.id_iva" +
                    " FROM tb_prodotti WHERE wydelivery = ? OR " +
                    "wydelivery = ? OR wydelivery = ?)",
                    WyPlateform.WYKIOSK.getVal(), WyPlateform.WYDELIVER.getVal(), WyPlateform.WYKIOSK.getVal() + WyPlateform.WYDELIVER.getVal());

            JSONArray ja = new JSONArray();
            while (c.moveToNext()) {
                ja.put(AliquoteTable.cursor(c).toJson());
            }
            return ja;
        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (c != null) c.close();
        }
        return null;
    }

    public synchronized boolean EmptyDeletedProductsWydelivery(int piattaforma) {
        boolean result = true;
        try {
            // The "_id > 0" term narrows the delete to positive ids of the selected platforms. On
            // failure the method reports false and leaves the error to manageError.
            this.getWritableDatabase().delete("tb_deleted_products_wydelivery", "_id > 0 AND piattaforma IN " +
                    "(" + Utils.joinString(",", WyPlateform.getListaWyPlateForm(piattaforma), plus -> String.valueOf(plus.getVal())) + ")", null);
        } catch (Exception e) {
            result = false;
            manageError(e);
        }
        return result;
    }

    public synchronized JSONArray getDeletedProdottiWydelivery(int piattaforma) {
        Cursor c = null;
        try {
            JSONArray ja = new JSONArray();
            // DISTINCT collapses repeated deletions of the same product on the same platform into
            // one entry.
            c = rawQuery("SELECT DISTINCT id_prodotto,piattaforma FROM tb_deleted_products_wydelivery" +
                    " WHERE piattaforma IN (" +
                    Utils.joinString(",", WyPlateform.getListaWyPlateForm(piattaforma), plus -> String.valueOf(plus.getVal())) + ")");
            while (c.moveToNext()) {
                JSONObject jo = new JSONObject();
                jo.put("id", c.getLong(c.getColumnIndexOrThrow("id_prodotto")));
                jo.put("piattaforma", c.getLong(c.getColumnIndexOrThrow("piattaforma")));
                ja.put(jo);
            }
            return ja;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    public boolean canDoMovmentWithDemo(ActivationObject localKey) {
        // A zero trial value means the demo check does not apply, and the method answers false
        // before touching the database.
        if (localKey.getTrial() == 0) {
            return false;
        }

        Cursor c = null;
        try {
            // Counts only rows dated today. The final decision uses that number and is made in
            // WycashController.
            c = rawQuery("SELECT COUNT(*) FROM tb_venban WHERE date(data) = '" + DateController.internTodayDate() + "'");
            if (c.moveToNext()) {
                return WycashController.canDoMovmentWithDemo(localKey, mContext, c.getInt(0));
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return false;
    }

    public synchronized ArrayList<String> getProductsNotConfigured(int Delivery, int idListino) {
        ArrayList<String> products = new ArrayList<>();
        ArrayList<Integer> lista_piattaforme = WyPlateform.getListaWyPlateFormSql(Delivery);
        // Returns an empty list without querying when the platform maps to no values, so no query
        // with an empty "IN ()" list is built.
        if (lista_piattaforme.isEmpty()) {
            return products;
        }
        Cursor c = null;
        try {
            c = rawQuery("SELECT DISTINCT tb_prodotti.codice,tb_prodotti.descrizione FROM tb_prodotti " +
                    "LEFT JOIN cl_prezzi ON tb_prodotti._id = cl_prezzi.id_prodotto AND cl_prezzi.id_listino = ? " +
                    "WHERE tb_prodotti.wydelivery" +
                    " IN (" + Utils.joinString(",", lista_piattaforme, String::valueOf) + ") AND cl_prezzi._id IS NULL ORDER BY tb_prodotti.codice",
                    idListino);
            while (c.moveToNext()) {
                products.add(c.getString(0) + " - " + c.getString(1));
            }
        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return products;
    }

    public synchronized JSONArray getProdottiPlateform(int limit, int offset, int Delivery, int idListino) {
        JSONArray ja = null;
        Cursor c =  null;
        try {
            // The INNER JOIN drops products with no price in the given list.
            // getProductsNotConfigured reports exactly those with its LEFT JOIN ... IS NULL, so
            // the two results never overlap.
            c = rawQuery("SELECT tb_prodotti._id," +
                    "tb_prodotti.codice," +
                    "tb_prodotti.descrizione," +
                    "tb_prodotti.id_categoria," +
                    "tb_prodotti.tipo_menu," +
                    "tb_prodotti.id_iva," +
                    "tb_prodotti.wydelivery," +
                    "cl_prezzi.importo " +
                    "FROM tb_prodotti " +
                    "INNER JOIN cl_prezzi ON tb_prodotti._id = cl_prezzi.id_prodotto AND cl_prezzi.id_listino = ? " +
                    "WHERE wydelivery" +
                    " in (" + Utils.joinString(",", WyPlateform.getListaWyPlateFormSql(Delivery), String::valueOf) + ") " +
                    "ORDER BY tipo_menu ASC,descrizione " +
                    "LIMIT " + offset + "," + limit, idListino);
            ja = new JSONArray();
            while (c.moveToNext()) {
                JSONObject jo = new JSONObject();
                jo.put("id", c.getLong(0));
                jo.put("codice", c.getString(1));
                jo.put("descrizione", Utils.fixString(c.getString(2)));
                jo.put("idCategoria", c.getInt(3));
                jo.put("idAliquota", c.getInt(5));
                // The platform value is derived from both the stored wydelivery flag and the
                // requested platform, not copied from the column.
                jo.put("piattaforma", WyPlateform.getListaWyPlateFormJS(c.getInt(6), Delivery));
                // Only the price is rounded before it goes into the JSON. The other fields are
                // passed through as read.
                jo.put("importo",  Precision.round(c.getDouble(7), 2,4));
                jo.put("idListino", idListino);
                ja.put(jo);
            }
        } catch (Exception ex) {
            ja = null;
            manageError(ex);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ja;
    }

    public synchronized ArrayList<RPD_Prodotti> getTotaliWyDeliveryRaggruppamentoPerArticolo(String dataInizio, String dataFine, int Delivery, int state) {
        ArrayList<RPD_Prodotti> rpd = new ArrayList<>();
        Cursor c = null;
        try {
            // BETWEEN includes both ends, so orders exactly at dataInizio or dataFine are counted.
            String selectQuery = "SELECT tb_ordini_body_wydelivery.id_ordine,tb_ordini_body_wydelivery.id_prodotto,tb_ordini_body_wydelivery.descrizione_prodotto, SUM (tb_ordini_body_wydelivery.qty ) AS total_qty, SUM (tb_ordini_body_wydelivery.totale ) AS total_prezzo " +
                    "FROM tb_ordini_body_wydelivery INNER JOIN tb_ordini_wydelivery ON tb_ordini_body_wydelivery.id_ordine=tb_ordini_wydelivery._id" +
                    " WHERE julianday(tb_ordini_wydelivery.data_ordine) between  julianday(?) and julianday(?) ";

            // A Delivery value of 0 or outside 1 to 3 adds no filter, so all delivery types are
            // included.
            if (Delivery > 0) {
                switch (Delivery) {
                    case 1:
                        selectQuery += " AND tipo_consegna= 0 AND tb_ordini_wydelivery.tipo_delivery= 0 ";
                        break;
                    case 2:
                        selectQuery += " AND tipo_consegna= 1";
                        break;
                    case 3:
                        selectQuery += " AND tipo_consegna= 0 AND tb_ordini_wydelivery.tipo_delivery= 1 ";
                        break;
                }
            }

            // States 1 to 4 map to stored stato 10, 30, 40 and 50. Zero or any other value adds no
            // filter.
            if (state > 0) {
                switch (state) {
                    case 1:
                        selectQuery += " AND tb_ordini_wydelivery.stato=10";
                        break;
                    case 2:
                        selectQuery += " AND tb_ordini_wydelivery.stato=30";
                        break;
                    case 3:
                        selectQuery += " AND tb_ordini_wydelivery.stato=40";
                        break;
                    case 4:
                        selectQuery += " AND tb_ordini_wydelivery.stato=50";
                        break;
                }
            }

            // Grouping by product sums quantities and totals across all orders. The id_ordine
            // column is not read afterwards.
            selectQuery += " GROUP BY tb_ordini_body_wydelivery.id_prodotto ORDER BY tb_ordini_body_wydelivery.descrizione_prodotto";

            c = rawQuery(selectQuery, dataInizio, dataFine);
            while (c.moveToNext()) {
                // Columns 1 to 4 are read by position, so the SELECT column order must stay as
                // written.
                rpd.add(new RPD_Prodotti(c.getString(1), c.getString(2), c.getDouble(3), c.getDouble(4)));
            }

        } catch (Exception ex) {
            // Null on failure lets callers tell an error apart from an empty period.
            rpd = null;
            manageError(ex);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return rpd;
    }

    public synchronized boolean canPrintProduct(ArrayList<Long> idsProdotto, int idStpComanda) {
        Cursor c = null;
        try {
            c =  rawQuery("SELECT _id"
                    + " FROM tb_stp_prodotti"
                    + " WHERE id_prodotto IN "
                    + "(" + TextUtils.join(",", idsProdotto) + ")"
                    + " AND id_stp_comanda = ? LIMIT 1", idStpComanda);
            // LIMIT 1 makes the count 0 or 1, so this only tests whether at least one listed
            // product is linked to the printer.
            return c.getCount() > 0;
        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (c != null) c.close();
        }
        return false;
    }

    public boolean canPrintProduct(long idProdotto, int idStpComanda) {
        Cursor c = null;
        try {
            c = rawQuery("SELECT _id"
                    + " FROM tb_stp_prodotti"
                    + " WHERE id_prodotto = ?"
                    + " AND id_stp_comanda = ? LIMIT 1", idProdotto, idStpComanda);
            // Same existence test for a single product, with both values bound as parameters.
            return c.getCount() > 0;
        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return false;
    }

    public boolean canPrintRiepilogoProduct(long idProdotto, int idStpComanda) {
        Cursor c = null;
        try {
            c = rawQuery("SELECT tb_prodotti._id"
                    + " FROM tb_prodotti INNER JOIN "
                    + "tb_comanda_ripiloga_escludi_raggrupamento ON "
                    + "tb_prodotti.id_categoria = " +
                    "tb_comanda_ripiloga_escludi_raggrupamento.id_raggrupamento"
                    + " WHERE tb_prodotti._id = ?"
                    + " AND tb_comanda_ripiloga_escludi_raggrupamento.id_stp_comanda = ?",
                    idProdotto,
                    idStpComanda);
            // True means the product's category has no exclusion row for this printer, so the
            // count test is inverted here. Any query failure falls through to false, which
            // suppresses printing.
            return !(c.getCount() > 0);
        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (c != null) c.close();
        }
        return false;
    }
}
