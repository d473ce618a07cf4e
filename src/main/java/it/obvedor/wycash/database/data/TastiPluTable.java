/*
 * Describes tb_tasti_plu and converts a TastoPlu into the ContentValues used to write one of its
 * rows.
 */
package it.obvedor.wycash.database.data;

import android.content.ContentValues;
import android.provider.BaseColumns;

import it.obvedor.wycash.models.TastoPlu;

public interface TastiPluTable extends BaseColumns {
    public static final String TABLE_NAME = "tb_tasti_plu";
    /**
     * Interface fields are implicitly public static final, so these constants are as public as the
     * ones marked public.
     */
    static final String CL_DESCRIZIONE = "descrizione";
    static final String CL_PLU = "plu";
    static final String CL_POSIZIONE = "posizione";
    public static final String CL_ID_PRODOTTO="id_prodotto";
    public static final String[] COLUMNS = {_ID,CL_DESCRIZIONE,CL_PLU,CL_POSIZIONE, CL_ID_PRODOTTO};

    /**
     * id_prodotto defaults to 0 when an insert omits it, though cv always sets it.
     */
    public static String createTableScript() {
        return java.text.MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} TEXT NOT NULL,{3} TEXT NOT NULL,{4} INTEGER NOT NULL,{5} INTEGER NOT NULL DEFAULT 0);", TABLE_NAME,_ID,CL_DESCRIZIONE,CL_PLU,CL_POSIZIONE,CL_ID_PRODOTTO);
    }

    /**
     * Leaves _ID out, so an insert gets a fresh autoincrement id and an update does not touch the
     * key; the caller chooses insert or update and supplies any WHERE clause.
     */
    public static ContentValues cv(TastoPlu plu) {
        ContentValues values = new ContentValues();

        values.put(CL_DESCRIZIONE,plu.getDescrizione());
        values.put(CL_PLU,plu.getPlu());
        values.put(CL_POSIZIONE,plu.getPosizione());
        values.put(CL_ID_PRODOTTO,plu.getIdProdotto());

        return  values;
    }
}
