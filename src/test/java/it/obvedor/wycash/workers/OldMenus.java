package it.obvedor.wycash.workers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import it.obvedor.wycash.database.data.DBHandler;

/**
 * Test code only: the menus an older version of the app left (tb_menu rows not yet turned into
 * products, updated = 0, with their products in tb_menu_prodotti), as the upgrade to the new menu
 * handling finds them. Runs after BehindLicence.prepare (driver: `prepare` step):
 * MENU PRANZO 15.00 (ART1, ART2) and MENU CENA 25.00 (ART3).
 */
public final class OldMenus {
    private OldMenus() {
    }

    public static void prepare(Context context) {
        SQLiteDatabase db = DBHandler.getInstance(context).getWritableDatabase();
        menu(db, "MENU PRANZO", 15.0, "ART1", "ART2");
        menu(db, "MENU CENA", 25.0, "ART3");
    }

    private static void menu(SQLiteDatabase db, String descrizione, double importo, String... codici) {
        db.execSQL("INSERT INTO tb_menu (descrizione, id_raggruppamento, importo, updated) VALUES (?, 0, ?, 0)", new Object[]{descrizione, importo});
        for (String codice : codici) {
            db.execSQL("INSERT INTO tb_menu_prodotti (id_menu, id_prodotto) SELECT (SELECT max(_id) FROM tb_menu), _id FROM tb_prodotti WHERE codice = ?", new Object[]{codice});
        }
    }
}
