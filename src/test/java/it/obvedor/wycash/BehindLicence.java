package it.obvedor.wycash;

import android.content.Context;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.EnumSet;

import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.CheckClick;
import it.obvedor.wycash.controllers.CipherController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.database.licence.DBLicenceHandler;
import it.obvedor.wycash.models.AliquotaIva;
import it.obvedor.wycash.models.Causale;
import it.obvedor.wycash.models.ScheduledTask;
import it.obvedor.wycash.models.TastoFunzione;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.models.cat.ParametriCategorie;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.cf.Intestazione;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.modelli.ModelloBasePrinter;
import it.obvedor.wycash.models.modelli.TypePrinter;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.users.Cameriere;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.models.users.OperatoreAbstract;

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
        return activationBody("pro");
    }

    /**
     * The body a licence server sends with Code 200, valid to 2500, for the given tier and options
     * (see prepare). The modules token carries the digits ActivationObject reads: the update type at
     * 2, the invoice provider at 5, the daily remote backups at 8-9, the delivery flag at 12.
     */
    static JSONObject activationBody(String... options) throws Exception {
        char[] token = "0000000000000".toCharArray();
        String tier = "2";
        JSONObject body = new JSONObject();
        for (String key : new String[]{"FineLicenzaWykiosk", "FineLicenzaWypay", "FineLicenzaWystat",
                "FineLicenzaWycloud", "FineLicenzaWydelivery", "FineLicenzaWybackup"}) {
            body.put(key, "");
        }
        for (String option : options) {
            String[] kv = option.toLowerCase().split("=", 2);
            String value = kv.length > 1 ? kv[1] : "";
            switch (kv[0]) {
                case "pro": tier = "2"; break;
                case "basic": tier = "1"; break;
                case "lite": tier = "0"; break;
                case "wykiosk": body.put("FineLicenzaWykiosk", "2500-12-31"); break;
                case "wypay": body.put("FineLicenzaWypay", "2500-12-31"); break;
                case "wystat": body.put("FineLicenzaWystat", "2500-12-31"); break;
                case "wycloud": body.put("FineLicenzaWycloud", "2500-12-31"); break;
                case "wydelivery":
                    body.put("FineLicenzaWydelivery", "2500-12-31");
                    token[12] = '1';
                    break;
                case "wybackup": {
                    String n = String.format("%02d", value.isEmpty() ? 1 : Integer.parseInt(value));
                    body.put("FineLicenzaWybackup", "2500-12-31");
                    token[8] = n.charAt(0);
                    token[9] = n.charAt(1);
                    break;
                }
                case "fattura":
                    body.put("FineLicenzaFTService", "2500-12-31");
                    token[5] = value.isEmpty() ? '1' : value.charAt(0);
                    if (token[5] == '2') { // the provider account's credentials, as the licence server sends them
                        body.put("FatturaOnClick", new JSONObject().put("uname", serverCipher("NEGOZIO")).put("pname", serverCipher("PAROLA")));
                    }
                    break;
                case "wymoney": case "wyfidelity": case "tobacco": // granted below or by the caller
                    break;
                default:
                    throw new IllegalArgumentException("unknown licence option " + option);
            }
        }
        body.put("Code", 200).put("Trial", 0).put("Versione", Utils.base64Encode("00" + tier + "1527"))
                .put("ModulesToken", new String(token)).put("BusinessName", "NEGOZIO DI PROVA").put("Piva", "01234567890")
                .put("Cf", "01234567890").put("Address", "VIA ROMA").put("Zipcode", "00100").put("StreetNumber", "1")
                .put("Phone", "0600000000").put("Fax", "").put("Email", "negozio@example.org").put("Pec", "")
                .put("Province", "RM").put("City", "ROMA").put("FiscalSystem", "").put("Model", "")
                .put("FineLicenza", "2500-12-31");
        return body;
    }

    /** Text encrypted as the licence server encrypts the credentials it sends (CipherController.decryptString). */
    private static String serverCipher(String plain) throws Exception {
        java.lang.reflect.Method key = CipherController.class.getDeclaredMethod("keyFrom", String.class);
        java.lang.reflect.Method enc = CipherController.class.getDeclaredMethod("encryptCbc", String.class, javax.crypto.SecretKey.class);
        Field shared = CipherController.class.getDeclaredField("LICENCE_SERVER_KEY");
        key.setAccessible(true);
        enc.setAccessible(true);
        shared.setAccessible(true);
        return (String) enc.invoke(null, plain, key.invoke(null, shared.get(null)));
    }

    /**
     * Seeds as ActivatorWorker does after a Code 200 (category, products ART1..ART10, causali, room
     * and tables, backup task, base cashier with its keys, base waiter, header) and stores the
     * activation. restaurant picks the restaurant licence (a room with ten tables), else retail.
     * Returns the base cashier.
     */
    public static Cassiere prepare(Context context, boolean restaurant) throws Exception {
        return prepare(context, restaurant, new String[0]);
    }

    /**
     * As prepare(context, restaurant), for a licence with options: the tier (pro, the default,
     * basic or lite) and the modules it holds (wykiosk, wypay, wystat, wycloud, wydelivery,
     * wybackup[=N daily backups], fattura=N invoice provider, tobacco; wymoney and wyfidelity come
     * with every licence, wyfidelity with pro only, as WycashModels grants them).
     */
    public static Cassiere prepare(Context context, boolean restaurant, String... options) throws Exception {
        // The licence DB helper is a process-wide singleton: a new install begins with its own.
        Field licence = DBLicenceHandler.class.getDeclaredField("DBLicenceManagerInstance");
        licence.setAccessible(true);
        licence.set(null, null);
        // So is the double-tap guard, whose last clicks were timed on an earlier test's clock.
        CheckClick.resetClick(0);
        CheckClick.resetClick(1);
        DBHandler db = DBHandler.getInstance(context);
        Categoria base = new Categoria(0, "CATEGORIA", "", 0, 0, 0, 0, 0.0, new ParametriCategorie(), 0);
        db.newOrUpdateCategoria(base);
        AliquotaIva iva = db.getAliquotaIvaById(2);
        for (int x = 1; x <= 10; x++) {
            long id = db.newProduct(new Prodotto(0L, "ART" + x, "PRODOTTO " + x, "PRODOTTO " + x, iva.getDescrizione(), "CATEGORIA", 2, base.getId(), 0, 1, 1, 1.0, "", 0, 0, 0, 0, 0.0, 0,
                    0, 0, 0, false, 0, 0, 0.0, 0.0, 0, "", 0, 0.0, 0, 0, 0, 0, 0, 0, 0.0), false);
            db.insertPriceListino(1L, id, 10 + x);
        }
        ActivationObject ao = WycashModels.createActivationBy(activationBody(options),
                java.util.Arrays.asList(options).contains("tobacco") ? 1 : 0, restaurant ? 1 : 0,
                DateController.internTodayDate(), "00000000000000", "RF01");
        for (String prl : new String[]{"PRELIEVO PER VINCITA GRATTA E VINCI", "PRELIEVO PER PAGAMENTO UTENZE", "PRELIEVO GENERICO"}) {
            db.newCausale(new Causale(0, "PRL", prl));
        }
        db.newCausale(new Causale(0, "VRS", "VERSAMENTO GENERICO"));
        db.newCausale(new Causale(0, "FND", "FONDO CASSA"));
        if (ao.getTypeOfUse() == 1) {
            db.creaSala(Sala.TypeSala.BANCO.getSala(1));
            db.creaMultiTavoli(1, 10, 1, "TAV");
        }
        DBLicenceHandler.getInstance(context).newScheduledTask(new ScheduledTask(0, "BACKUP ALL'AVVIO", "Avvio Applicazione", "G", "BACKUP"));
        Cassiere cassiere = Cassiere.cassiereBase();
        db.creaCassiere(cassiere, false);
        cassiere.setId(db.getCassiere(0, "").getId());
        // The keys the licence gets without the Wydelivery platform in use, as ActivatorWorker filters them.
        EnumSet<TastoFunzione.Operazione> skip = EnumSet.of(TastoFunzione.Operazione.MOVIMENTI_GESTIONALI, TastoFunzione.Operazione.SINCRONIZZA_WYPLATEFORM);
        if (!ao.isPro()) {
            skip.addAll(EnumSet.of(TastoFunzione.Operazione.PULSANTI_SCONTO, TastoFunzione.Operazione.ASPORTO));
        }
        if (ao.isRetail()) {
            skip.addAll(EnumSet.of(TastoFunzione.Operazione.RISTAMPA_COMANDA, TastoFunzione.Operazione.AVANZA_TURNO,
                    TastoFunzione.Operazione.RISTAMPA_TURNO, TastoFunzione.Operazione.SPOSTA_NEL_TAVOLO, TastoFunzione.Operazione.SERVIZIO));
        }
        ArrayList<TastoFunzione> keys = new ArrayList<>();
        int counter = 0;
        for (TastoFunzione.Operazione op : TastoFunzione.Operazione.getTastiShow()) {
            if (skip.contains(op)) {
                continue;
            }
            keys.add(new TastoFunzione(0, 0, op, counter, TastoFunzione.Posizionamento.TOOLBAR));
            keys.add(new TastoFunzione(0, 0, op, counter++, TastoFunzione.Posizionamento.ACTION));
        }
        db.inserisciTastiFunzioni(keys, cassiere.getId());
        db.creaCameriere(Cameriere.cameriereBase());
        Utils.SavePreference("versione_type", ao.getVersioneType().ordinal(), context);
        db.setIntestazione(new Intestazione(ao.getDenominazione(), ao.getIndirizzo() + " ," + ao.getCivico(),
                ao.getCity() + " - " + ao.getCap() + " (" + ao.getProvincia() + ")", "CF :" + ao.getCf() + " - PIVA : " + ao.getPiva(),
                "Telefono : " + ao.getPhone(), "Email : " + ao.getEmail(), "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""));
        if (!DBLicenceHandler.getInstance(context).newActivation(ao)) {
            throw new IllegalStateException("activation not stored");
        }
        if (java.util.Arrays.asList(options).contains("tobacco")) { // ActivatorWorker imports the tobacco catalogue (VAT id 7, list 1)
            android.app.Activity screen = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
            it.obvedor.wycash.controllers.WycashController.importaTabacchi(screen, db, new it.obvedor.wycash.dialogs.custom.CustomProgressDialog(screen), 7, 1, i -> { });
        }
        // As after ActivationActivity: the activation and configuration are read afresh.
        WycashApplication.resetAo(context);
        WycashApplication.resetCf(context);
        return cassiere;
    }

    /**
     * The restaurant start type (0 the counter, else the dining room), saved as the configuration
     * screen saves it.
     */
    public static void startType(Context context, int tipoAvvioRistorazione) throws Exception {
        Configuration cf = WycashApplication.getCf(context);
        Field f = Configuration.class.getDeclaredField("tipoAvvioRistorazione");
        f.setAccessible(true);
        f.set(cf, tipoAvvioRistorazione);
        if (!DBHandler.getInstance(context).newConfiguration(cf, true)) {
            throw new IllegalStateException("configuration not saved");
        }
        WycashApplication.resetCf(context);
    }

    /**
     * The fiscal printer (ECR): an Axon Hydra/Dado (item 1 of the model list) at ip, saved as the
     * configuration screen saves it.
     */
    public static void fiscalPrinter(Context context, String ip) {
        Configuration cf = WycashApplication.getCf(context);
        cf.setModelloEcr(new ModelPrinter(TypePrinter.ECR, 1, ModelloBasePrinter.AXONHYDRAIP, ip, "Stampante fiscale"));
        if (!DBHandler.getInstance(context).newConfiguration(cf, true)) {
            throw new IllegalStateException("configuration not saved");
        }
        WycashApplication.resetCf(context);
    }

    /**
     * A cashier with every permission and function key of the base one, under another name and
     * password, created through DBHandler.creaCassiere as the operators screen does. Returns it
     * with its id.
     */
    public static Cassiere cashier(Context context, String name, String password) throws Exception {
        Cassiere cassiere = Cassiere.cassiereBase();
        for (String field : new String[]{"nominativo", "password"}) {
            Field f = OperatoreAbstract.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(cassiere, field.equals("password") ? password : name);
        }
        DBHandler db = DBHandler.getInstance(context);
        if (db.creaCassiere(cassiere, false) != 0) {
            throw new IllegalStateException("cashier not created");
        }
        cassiere.setId(db.getCassiere(0, password).getId());
        // Its function keys, as the operators screen's key tab saves them: the base cashier's.
        Cassiere base = db.getCassiere(0, "");
        if (base != null) {
            db.inserisciTastiFunzioni(db.getTastiFunzioni(base.getId(), -1), cassiere.getId());
        }
        return cassiere;
    }
}
