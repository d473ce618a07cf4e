package it.obvedor.wycash.workers;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.ArrayList;

import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.evalue.WyPlateform;
import it.obvedor.wycash.models.StpComanda;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.modelli.ModelloBasePrinter;
import it.obvedor.wycash.models.modelli.TypePrinter;

/**
 * Test code: the online platform set up as the configuration screen (Piattaforme cloud: Wydelivery
 * in use, orders printed as soon as they come; Generale: list 1 for the platforms; Stampanti: the
 * delivery printer, a network ESC/POS printer at 127.0.0.1:9100), the printers' registry (its
 * Wydelivery entry) and the products' bulk flags dialog (the products of CATEGORIA on Wydelivery)
 * save it, through the same DBHandler calls.
 */
public final class Platform {
    private Platform() {
    }

    public static void prepare(Context context) throws Exception {
        Configuration cf = WycashApplication.getCf(context);
        set(cf, "useWydelivery", true);
        set(cf, "idListinoPiattaforme", 1);
        set(cf, "tmpStampaOrdineWyDelivery", -1);
        cf.setModelloDelivery(new ModelPrinter(TypePrinter.WYDELIVERY, 1, ModelloBasePrinter.TERMICAAXON, "127.0.0.1", "Delivery"));
        DBHandler db = DBHandler.getInstance(context);
        if (!db.newConfiguration(cf, true)) {
            throw new IllegalStateException("configuration not saved");
        }
        WycashApplication.resetCf(context);
        ArrayList<Integer> categorie = new ArrayList<>();
        try (android.database.Cursor c = db.getReadableDatabase().rawQuery("SELECT id_categoria FROM tb_prodotti WHERE codice = ?", new String[]{"ART1"})) {
            c.moveToFirst();
            categorie.add(c.getInt(0));
        }
        StpComanda delivery = new StpComanda();
        delivery.setDescrizione("Delivery");
        delivery.setIpAddress("127.0.0.1");
        delivery.setIdModello(1);
        delivery.setModelloBasePrinter(ModelloBasePrinter.TERMICAAXON);
        delivery.setCopie(1);
        db.creaStpComanda(delivery, TypePrinter.WYDELIVERY);
        db.updateProdottoParam(categorie, -1, -1, -1, -1, -1, -1, WyPlateform.WYDELIVER.getVal(), -1, -1, -1, -1);
    }

    private static void set(Configuration cf, String name, Object value) throws Exception {
        Field f = Configuration.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(cf, value);
    }
}
