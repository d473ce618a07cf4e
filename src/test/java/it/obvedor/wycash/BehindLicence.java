package it.obvedor.wycash;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;

import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.database.licence.DBLicenceHandler;
import it.obvedor.wycash.models.Causale;
import it.obvedor.wycash.models.TastoFunzione;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.users.Cameriere;
import it.obvedor.wycash.models.users.Cassiere;

/**
 * Test code only: leaves the state a successful activation would leave (ActivatorWorker's seeding
 * and the stored activation), through the app's own DBHandler and DBLicenceHandler calls, so that
 * runs and tests can begin behind the licence. The licence server itself always refuses.
 */
public final class BehindLicence {
    private BehindLicence() {
    }

    /** The body a licence server sends with Code 200, for a PRO licence valid to 2500. */
    static JSONObject activationBody() throws Exception {
        JSONObject body = new JSONObject();
        body.put("Code", 200).put("Trial", 0).put("Versione", Utils.base64Encode("0021527"))
                .put("ModulesToken", "TEST").put("BusinessName", "NEGOZIO DI PROVA").put("Piva", "01234567890")
                .put("Cf", "01234567890").put("Address", "VIA ROMA").put("Zipcode", "00100").put("StreetNumber", "1")
                .put("Phone", "0600000000").put("Fax", "").put("Email", "negozio@example.org").put("Pec", "")
                .put("Province", "RM").put("City", "ROMA").put("FiscalSystem", "").put("Model", "")
                .put("FineLicenza", "2500-12-31").put("FineLicenzaWykiosk", "").put("FineLicenzaWypay", "")
                .put("FineLicenzaWystat", "").put("FineLicenzaWycloud", "").put("FineLicenzaWydelivery", "")
                .put("FineLicenzaWybackup", "");
        return body;
    }

    /**
     * Seeds as ActivatorWorker does after a Code 200 and stores the activation. restaurant picks
     * the restaurant licence (a room with ten tables), else retail. Returns the base cashier.
     */
    public static Cassiere prepare(Context context, boolean restaurant) throws Exception {
        DBHandler db = DBHandler.getInstance(context);
        ActivationObject ao = WycashModels.createActivationBy(activationBody(), 0, restaurant ? 1 : 0,
                DateController.internTodayDate(), "00000000000000", "RF01");
        db.newCausale(new Causale(0, "VRS", "VERSAMENTO GENERICO"));
        db.newCausale(new Causale(0, "FND", "FONDO CASSA"));
        if (ao.getTypeOfUse() == 1) {
            db.creaSala(Sala.TypeSala.BANCO.getSala(1));
            db.creaMultiTavoli(1, 10, 1, "TAV");
        }
        Cassiere cassiere = Cassiere.cassiereBase();
        db.creaCassiere(cassiere, false);
        cassiere.setId(db.getCassiere(0, "").getId());
        ArrayList<TastoFunzione> keys = new ArrayList<>();
        int counter = 0;
        for (TastoFunzione.Operazione op : TastoFunzione.Operazione.getTastiShow()) {
            keys.add(new TastoFunzione(0, 0, op, counter, TastoFunzione.Posizionamento.TOOLBAR));
            keys.add(new TastoFunzione(0, 0, op, counter++, TastoFunzione.Posizionamento.ACTION));
        }
        db.inserisciTastiFunzioni(keys, cassiere.getId());
        db.creaCameriere(Cameriere.cameriereBase());
        Utils.SavePreference("versione_type", ao.getVersioneType().ordinal(), context);
        if (!DBLicenceHandler.getInstance(context).newActivation(ao)) {
            throw new IllegalStateException("activation not stored");
        }
        return cassiere;
    }
}
