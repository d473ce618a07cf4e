package it.obvedor.wycash.database.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.database.data.cf.ConfPosTable;
import it.obvedor.wycash.database.data.products.ScorteTable;
import it.obvedor.wycash.models.Contatore;
import it.obvedor.wycash.models.products.Barcode;
import it.obvedor.wycash.models.products.PulsanteGui;
import it.obvedor.wycash.models.risto.Sala;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

public class DBHandler extends SQLiteOpenHelper {

    /**
     * This returns null when no room has this id or the query fails.
     */
    public Sala getSalaById(int id) {
        Cursor cursor = null;
        Sala s = null;
        try {
            cursor = rawQuery(SaleTable.select().append(" WHERE ").append("_id").append("= ? LIMIT 1").toString(), id);
            while (cursor.moveToNext()) {
                s = SaleTable.cursor(cursor);
                break;
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return s;
    }

    /**
     * This adds a new invoice counter row on every call, even when the series already has one.
     */
    public synchronized boolean insertContatoreFattura(long max, String data, String serie) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("contantore", max);
            cv.put("data_contatore_fattura", data);
            cv.put("serie_fattura", serie);
            cv.put("tipo_contantore", Contatore.TipoContatore.traduce(Contatore.TipoContatore.FATTURA));
            getWritableDatabase().insert("tb_contatori", null, cv);
            return true;
        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    /**
     * This is synchronized, so the lookup-then-write is not interleaved with the other
     * synchronized counter writes on this handler. It returns false only when an exception was
     * passed to manageError.
     */
    public synchronized boolean newOrEditContatore(Contatore c) {
        Cursor cursor = null;
        try {
            // With no id yet, an existing row of the same type whose series contains this series
            // is reused, so the save becomes an update instead of a second counter. Only the first
            // match is taken.
            if (c.getId() == 0) {
                // the series is bound as an argument instead of being concatenated into the query
                cursor = rawQuery("SELECT _id FROM tb_contatori WHERE tipo_contantore = " + c.getIntTipoContantore() + " AND serie_fattura LIKE ?", "%" + c.getSerie() + "%");
                while (cursor.getCount() > 0 && cursor.moveToNext()) {
                    c.setId(cursor.getInt(0));
                    break;
                }
            }

            ContentValues cv = new ContentValues();
            cv.put("contantore", c.getContatore());
            cv.put("data_contatore_fattura", c.getDataContatore());
            cv.put("serie_fattura", c.getSerie());
            cv.put("tipo_contantore", c.getIntTipoContantore());
            if (c.getId() > 0)
                getWritableDatabase().update("tb_contatori", cv, "_id = " + c.getId(), null);
            else
                getWritableDatabase().insert("tb_contatori", null, cv);

            return true;

        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return false;
    }


    /**
     * Every row of this series is deleted, whatever its type, before the new invoice counter is
     * inserted. If both steps succeed, the series is left with exactly this one row.
     */
    public synchronized boolean resetContatoreFattura(int max, String data, String serie) {
        try {
            getWritableDatabase().delete("tb_contatori", "serie_fattura = ?", new String[]{ serie });
            ContentValues cv = new ContentValues();
            cv.put("contantore", max);
            cv.put("data_contatore_fattura", data);
            cv.put("serie_fattura", serie);
            cv.put("tipo_contantore", Contatore.TipoContatore.traduce(Contatore.TipoContatore.FATTURA));
            getWritableDatabase().insert("tb_contatori", null, cv);
            return true;
        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    /**
     * This only changes invoice-type rows of the given series. If there is none, nothing is
     * written, and no error is reported to the caller.
     */
    public synchronized void updateContatoreFattura(long max, String serie) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("contantore", max);
            getWritableDatabase().update("tb_contatori", cv, "serie_fattura = ? AND tipo_contantore = " + Contatore.TipoContatore.traduce(Contatore.TipoContatore.FATTURA), new String[]{ String.valueOf(serie) });
        } catch (Exception e) {
            manageError(e);
        }
    }



    public synchronized void newUpdateGuiPulsante(PulsanteGui g) {
        Cursor cursor = null;
        try {

            ContentValues value = new ContentValues();
            value.put("type_image", g.getTypeImage().ordinal());
            value.put("tipo_riferimento", g.getTypeRif().ordinal());
            value.put("image", g.getSrcImage());
            value.put("background", g.getBackground());
            value.put("foreground_descrizione", g.getForegroundDesc());
            value.put("foreground_prezzo", g.getForegroundPrezzo());
            value.put("text_size_descrizione", g.getSizeDesc());
            value.put("text_prezzo_descrizione", g.getSizePrezzo());
            String today = DateController.internToday();
            // The modification timestamp is refreshed on every save, both insert and update.
            value.put("modified", today);
            long id = g.getId();
            // With no id, an existing button for the same reference and type is looked up, so each
            // reference keeps one button row per type.
            if (id == 0) {
                cursor = rawQuery("SELECT _id FROM tb_pulsante_gui WHERE id_riferimento = " + g.getIdAssociato() + " AND tipo_riferimento = " + g.getTypeRif().ordinal());
                while (cursor.moveToFirst()) {
                    id = cursor.getInt(0);
                    break;
                }
            }
            // The reference id is written only on insert. An update leaves the button attached to
            // its original reference.
            if (id <= 0) {
                value.put("id_riferimento", g.getIdAssociato());
                // A failed insert throws here, and the exception ends up in manageError like any
                // other error.
                getWritableDatabase().insertOrThrow("tb_pulsante_gui", null, value);
            } else {
                getWritableDatabase().update("tb_pulsante_gui", value, "_id = " + id, null);
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }


    }

    /**
     * A match needs both the code and the product. It returns null when none is found or the query
     * fails.
     */
    public Barcode getBarcodeByBarcode(String barcode, long id_prodotto) {
        Cursor cursor = null;
        Barcode bC = null;
        try {
            cursor = rawQuery(BarcodeTable.select() + " WHERE barcode = ? AND id_prodotto = ? ", barcode, id_prodotto);
            while (cursor.moveToNext()) {
                bC = BarcodeTable.cursor(cursor);
                break;
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return bC;
    }

    public String getBarcodeByProductId(long id_prodotto) {
        Cursor cursor = null;
        String code = "";
        try {
            cursor = rawQuery("SELECT barcode FROM tb_barcode WHERE id_prodotto = ? ", id_prodotto);
            // If a product has several barcodes, the last row read is returned. With none, the
            // result is the empty string.
            while (cursor.moveToNext()) {
                code = cursor.getString(0);
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return code;
    }

    public ArrayList<Barcode> getAllBarcodeByProductIds(String IdProdottoStr){
        ArrayList<Barcode> ids = new ArrayList<>();
        Cursor cursor = null;
        try {
            ArrayList<Object> args = new ArrayList<>();
            StringBuilder placeholders = new StringBuilder();
            if (IdProdottoStr != null) {
                // Blank entries are skipped, so "12, ,7" produces "?,?" with the arguments "12"
                // and "7". Each id is bound, never concatenated into the query.
                for (String part : IdProdottoStr.split(",")) {
                    String value = part.trim();
                    if (value.isEmpty())
                        continue;
                    if (placeholders.length() > 0)
                        placeholders.append(",");
                    placeholders.append("?");
                    args.add(value);
                }
            }
            // With a null or all-blank string, the IN list is empty.
            cursor = rawQuery("SELECT barcode,qty,_id,id_prodotto FROM tb_barcode WHERE id_prodotto IN(" + placeholders + ")", args.toArray());
            while (cursor.moveToNext()) {
                ids.add(new Barcode(cursor.getInt(2),cursor.getInt(3),cursor.getString(0),cursor.getDouble(1)));
            }
            // An empty list means no match, and null means the query failed.
            return ids;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }


    public int getRepartoByIdIva(int idIva) {
        Cursor cursor = null;
        int Reparto = 0;
        try {
            // This returns 0 both when the rate has no row and when the query fails.
            cursor = rawQuery("SELECT reparto FROM tb_aliquote WHERE _id = ?", idIva);
            while (cursor.moveToNext()) {
                Reparto = cursor.getInt(0);
            }
        } catch (Exception e) {
            manageError(e);
            return 0;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return Reparto;
    }


    public boolean thereIsOneProductTobacco() {
        Cursor cursor = null;
        try {
            // LIMIT 1 keeps the count at 0 or 1. An error is reported as false.
            cursor = rawQuery("SELECT * FROM tb_prodotti WHERE tabacchi = 1 LIMIT 1");
            return cursor.getCount() > 0;
        } catch (Exception exception) {
            manageError(exception);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return false;
    }

    public boolean thereIsOneAdv() {
        Cursor cursor = null;
        try {
            // LIMIT 1 keeps the count at 0 or 1. An error is reported as false.
            cursor = rawQuery("SELECT * FROM tb_monitor_adv LIMIT 1");
            return cursor.getCount() > 0;
        } catch (Exception exception) {
            manageError(exception);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return false;
    }

    /**
     * All JSON exporters here return null on a read error and an empty array when there are simply
     * no rows, so callers can tell the two apart.
     */
    public JSONArray getPrezziJSon() {
        //converte tutti i dati del cursore in JSON
        JSONArray arrayPrezzi = null;
        Cursor cursor = null;

        try {

            arrayPrezzi = new JSONArray();
            // Only prices of products that are enabled and flagged to show as an order button are
            // exported.
            cursor = rawQuery("SELECT _id,id_prodotto,id_listino,importo FROM cl_prezzi WHERE id_prodotto IN (SELECT tb_prodotti._id FROM tb_prodotti WHERE tb_prodotti.showasbutton_order = 1 AND tb_prodotti.abilitato = 1 GROUP BY tb_prodotti._id)");

            while (cursor.moveToNext()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Id", cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                jsonObject.put("IdProdotto", cursor.getLong(cursor.getColumnIndexOrThrow("id_prodotto")));
                jsonObject.put("IdListino", cursor.getLong(cursor.getColumnIndexOrThrow("id_listino")));
                jsonObject.put("Importo", cursor.getDouble(cursor.getColumnIndexOrThrow("importo")));
                arrayPrezzi.put(jsonObject);
            }


        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return arrayPrezzi;
    }

    public JSONArray getProdottiJSon() {


        //converte tutti i dati del cursore in JSON
        JSONArray arrayProdotti = null;
        Cursor cursor = null;
        try {
            arrayProdotti = new JSONArray();
            String stringQuery = "SELECT tb_prodotti._id," +
                    "tb_prodotti.codice," +
                    "tb_prodotti.descrizione," +
                    "tb_prodotti.descrizione_pulsante," +
                    "tb_prodotti.id_iva," +
                    "tb_prodotti.id_categoria," +
                    "tb_prodotti.escludi_fiscale," +
                    "tb_prodotti.abilitato," +
                    "tb_prodotti.a_peso," +
                    "tb_pulsante_gui.background," +
                    "tb_pulsante_gui.foreground_descrizione," +
                    "tb_prodotti.ordinamento," +
                    "tb_prodotti.escludi_preconto," +
                    "tb_prodotti.preferito," +
                    "tb_prodotti.ordinamento_preferito," +
                    "tb_prodotti.tipo_menu," +
                    "tb_prodotti.check_chiusura," +
                    "tb_prodotti.turno_immediato," +
                    "tb_prodotti.conf_prezzo_frazionamento," +
                    "tb_prodotti.listino_conf_frazionamento," +
                    "tb_prodotti.show_as_button," +
                    "tb_prodotti.tipo_codici_bilancia " +
                    " FROM tb_prodotti LEFT JOIN tb_pulsante_gui ON tb_prodotti._id = tb_pulsante_gui.id_riferimento" +
                    " AND tb_pulsante_gui.tipo_riferimento = " + PulsanteGui.TypeRif.PROD.ordinal() +
                    " WHERE tb_prodotti.showasbutton_order = 1 AND tb_prodotti.abilitato = 1 GROUP BY tb_prodotti._id";

            cursor = rawQuery(stringQuery);
            // The positional indexes below must follow the SELECT column order exactly. Adding or
            // moving a column shifts every later key.
            while (cursor.moveToNext()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Id", cursor.getLong(0));
                jsonObject.put("Codice", cursor.getString(1));
                jsonObject.put("Descrizione", cursor.getString(2));
                jsonObject.put("DescrizionePulsante", cursor.getString(3));
                jsonObject.put("IdIva", cursor.getLong(4));
                jsonObject.put("IdCategoria", cursor.getLong(5));
                jsonObject.put("EscludiFiscale", cursor.getLong(6));
                jsonObject.put("Abilitato", cursor.getLong(7));
                jsonObject.put("APeso", cursor.getLong(8));
                jsonObject.put("BackgroundColor", cursor.getLong(9));
                jsonObject.put("ForegroundColor", cursor.getLong(10));
                jsonObject.put("Ordinamento", cursor.getLong(11));
                jsonObject.put("EscludiPreconto", cursor.getLong(12));
                jsonObject.put("Preferito", cursor.getLong(13));
                jsonObject.put("OrdinamentoPreferito", cursor.getLong(14));
                jsonObject.put("Menu", cursor.getLong(15));
                jsonObject.put("Chiusura", cursor.getLong(16));
                jsonObject.put("TurnoImmediato", cursor.getLong(17));
                jsonObject.put("ConfPrezzoFraz", cursor.getLong(18));
                jsonObject.put("ConfListinoFraz", cursor.getLong(19));
                jsonObject.put("ShowAsButton", cursor.getLong(20));
                jsonObject.put("TipoCodiciBilancia", cursor.getLong(21));

                arrayProdotti.put(jsonObject);
            }


        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return arrayProdotti;
    }

    public JSONArray getScorteJSon() {


        //converte tutti i dati del cursore in JSON
        JSONArray arrayReturn = null;
        Cursor cursor = null;
        try {
            arrayReturn = new JSONArray();
            cursor = rawQuery(ScorteTable.select().toString());
            JSONObject jsonObject;
            // The stock cursor stays open while the per-product total is read for each row.
            while (cursor.moveToNext()) {
                jsonObject = ScorteTable.cursoJs(cursor, getTotaleQtyProductInVendita(cursor.getLong(cursor.getColumnIndexOrThrow("id_prodotto"))));
                arrayReturn.put(jsonObject);
            }
        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return arrayReturn;
    }


    public JSONArray getPosCfJson() {
        JSONArray arrayReturn = null;
        Cursor cursor = null;
        try {
            arrayReturn = new JSONArray();
            // Only POS configurations flagged for display with visualizza_pos_wynote = 1 are
            // exported.
            cursor = rawQuery(ConfPosTable.select().append(" WHERE ").append("visualizza_pos_wynote").append(" = 1").toString());
            while (cursor.moveToNext()) {
                arrayReturn.put(ConfPosTable.cursorJs(cursor));
            }
        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return arrayReturn;
    }


    public JSONArray getCamerieriJSon() {
        JSONArray arrayReturn = null;
        Cursor cursor = null;
        try {
            arrayReturn = new JSONArray();
            cursor = rawQuery(CamerieriTable.select().toString());
            while (cursor.moveToNext()) {
                arrayReturn.put(CamerieriTable.cursorJs(cursor));
            }
        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return arrayReturn;
    }

}
