package it.obvedor.wycash.printers;

import android.content.Context;

import java.util.HashMap;

import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.database.licence.DBLicenceHandler;
import it.obvedor.wycash.evalue.Modules;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.activation.LiveModules;
import it.obvedor.wycash.models.AliquotaIva;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.users.Cassiere;

/**
 * The state a restaurant's activation and first set-up leave, made through the app's own DB calls
 * (tests only): the licence row, the base cashier, a room with its tables, a 10% VAT rate on
 * department 1, and a table with dishes ordered.
 */
public final class Shop {
    public final Context context;
    public final DBHandler db;
    public final Cassiere cassiere;
    public final Sala sala;
    public final Tavolo tavolo;
    public final int idIva;

    public Shop(Context context) {
        this.context = context;
        HashMap<Modules, LiveModules> modules = new HashMap<>();
        modules.put(Modules.RISTO, new LiveModules(Modules.RISTO, new HashMap<>(), "31/12/2099"));
        // "MDAx" carries version 1, BASIC.
        DBLicenceHandler.getInstance(context).newActivation(new ActivationObject(0, "0000000000000$TEST$", "Trattoria da Test", "01234567890",
                "01234567890", "Via Roma", "1", "Roma", "00100", "RM", 1, "RF01", "", "", "", "", "", "", 0, "MDAx", "", "",
                "robolectric", modules));
        WycashApplication.resetAo(context);
        db = DBHandler.getInstance(context);
        cassiere = Cassiere.cassiereBase();
        db.creaCassiere(cassiere, false);
        cassiere.setId(db.getCassiere(0, "").getId());
        db.creaSala(Sala.TypeSala.BANCO.getSala(1));
        db.creaMultiTavoli(1, 10, 1, "TAV");
        sala = db.getSalaById(1);
        tavolo = db.getTavoliByIdSala(1, true).get(0);
        idIva = db.newAliquotaIva(new AliquotaIva(0, "IVA 10%", 10, 1, "", AliquotaIva.CLASSIFICAZIONE.BENE.ordinal()));
        WycashApplication.resetCf(context);
    }

    /** Orders a dish on the table as the table screen does. */
    public long order(long idProdotto, String descrizione, double qty, double prezzo) {
        String today = DateController.internToday();
        return db.newMovimentoRisto(new MovimentoRisto(idProdotto, idIva, 1, cassiere.getId(), 0, 0, 0, tavolo.getId(), sala.getId(),
                "P", descrizione, "", 0, qty, prezzo, prezzo, qty * prezzo, today, today, "",
                tavolo.getCurrentNConto(), 1, 0, "", 0, "", 0, 0, 0));
    }
}
