/*
 * Activates the app against a remote activation API and, on success, seeds the local databases
 * with starter data, all inside an AsyncTask. onPreExecute shows a progress dialog. doInBackground
 * makes the network call and the database writes, reporting progress codes that onProgressUpdate
 * turns into dialog changes. onPostExecute closes the dialog and shows a message chosen from the
 * integer result. activationObject, cassiere and urlLicence are written in the background step and
 * read afterwards in onPostExecute.
 */
package it.obvedor.wycash.workers;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.ApiController;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.database.licence.DBLicenceHandler;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.dialogs.licence.AcceptLicenceDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.interfaces.activations.INewActivation;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.message.MessaggeActivation;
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
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.users.Cameriere;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

import org.json.JSONObject;

public class ActivatorWorker extends AsyncTask<Void, Integer, Integer> {

    private final Context mContext;
    private final DBHandler dbHandler;
    private final String activationCode;
    private final int moduloTabacchi;
    private final int moduloRistorazione;
    private final INewActivation iNewActivation;
    /**
     * Built from the response body in doInBackground and handed to completeActivation once the
     * user confirms the success message.
     */
    private ActivationObject activationObject;
    private CustomProgressDialog progressDialog;
    private Cassiere cassiere;
    private String urlLicence;
    /**
     * Taken from the response's FCMUnsignedContract field (1 means true), or forced true when
     * fatturaTipoNoCheck is 3.
     */
    private boolean contractUnsigned;

    public ActivatorWorker(Context mContext, String activationCode, int moduloTabacchi, int moduloRistorazione, INewActivation iNewActivation) {
        this.mContext = mContext;
        this.iNewActivation = iNewActivation;
        this.dbHandler = DBHandler.getInstance(mContext);
        this.urlLicence = "";
        this.activationCode = activationCode;
        this.moduloTabacchi = moduloTabacchi;
        this.moduloRistorazione = moduloRistorazione;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new CustomProgressDialog(mContext);
        progressDialog.setTitle("Attendere");
        progressDialog.setMessage("Attivazione in corso ...");
        // Without the tobacco module on this build the dialog stays a plain spinner; otherwise it
        // is prepared as a line bar that the -2 progress code later makes determinate.
        if (moduloTabacchi == 0 && WycashModels.isWycash()) {
            progressDialog.setIndeterminate(true);
        } else {
            progressDialog.setMax(0);
            progressDialog.setProgress(0);
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressType(CustomProgressDialog.ProgressType.LINE);
        }
        progressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Progress values double as commands. 0 sets the import message and then moves the bar to
        // 0, and -1 and -2 change only the dialog and return before setProgress. Any other value
        // is a bar position.
        if (values[0] == 0) {
            progressDialog.setMessage("Importo archivio Tabacchi ....");
        } else if (values[0] == -1) {
            progressDialog.setMessage("Modulo tabacchi non attivato!");
            return;
        } else if (values[0] == -2) {
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressType(CustomProgressDialog.ProgressType.LINE);
            return;
        }
        progressDialog.setProgress(values[0]);
    }

    @Override
    protected Integer doInBackground(Void... params) {
        try {
            if (Utils.internetAvailability()) {
                JSONObject data = new JSONObject();
                data.put("DeviceToken", Utils.getDeviceId(mContext));
                data.put("AuthToken", activationCode);
                // Posts the device id and the activation code as JSON to the activation endpoint.
                HttpResponse response = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ApiController.getActivation(), data, null);
                JSONObject body = response.getJsonObject();
                // Statuses 200, 201 and 202 all count as a reply; the Code field in the body then
                // decides whether activation succeeded.
                if (response.getHttpCode() == 200 || response.getHttpCode() == 201 || response.getHttpCode() == 202) {
                    int typeMess = body.getInt("Code");
                    if (this.moduloTabacchi == 0) {
                        // Publishes 10 as a plain bar position, since only 0, -1 and -2 act as
                        // commands.
                        publishProgress(10);
                    }
                    if (typeMess == 200) {
                        String numeroCassa = "RF01";
                        // The base category is stored first so that the sample products below can
                        // reference its id.
                        Categoria base = new Categoria(0, "CATEGORIA", "", 0, 0, 0, 0, 0.0, new ParametriCategorie(), 0);
                        dbHandler.newOrUpdateCategoria(base);
                        AliquotaIva aliquotaIva = dbHandler.getAliquotaIvaById(2);
                        //inserisci base prodotti
                        for (int x = 1; x <= 10; x++) {
                            // Creates ten sample products ART1 to ART10, using the description of
                            // VAT rate id 2. Each gets a list 1 entry with value 10 + x, i.e. 11
                            // for ART1 up to 20 for ART10.
                            Prodotto prod = new Prodotto(0L, "ART" + x, "PRODOTTO " + x, "PRODOTTO " + x, aliquotaIva.getDescrizione(), "CATEGORIA", 2, base.getId(), 0, 1, 1, 1.0, "", 0, 0, 0, 0, 0.0, 0,
                                    0, 0, 0, false, 0, 0, 0.0, 0.0, 0, "", 0, 0.0, 0, 0, 0, 0,0,0,0.0);
                            long id = dbHandler.newProduct(prod, false);
                            dbHandler.insertPriceListino(1L, id, 10 + x);
                        }
                        // The licence URL stays empty when the response has no ContrattoLicenza
                        // field, which makes onPostExecute skip the licence dialog.
                        String licenza = body.has("ContrattoLicenza") ? body.getString("ContrattoLicenza") : "";
                        String dateAttivazione = DateController.internTodayDate();
                        activationObject = WycashModels.createActivationBy(body, moduloTabacchi, moduloRistorazione, dateAttivazione, activationCode, numeroCassa);
                        contractUnsigned = body.has("FCMUnsignedContract") ? body.getInt("FCMUnsignedContract") == 1 : false;
                        if(activationObject.getFatturaTipoNoCheck() == 3){
                            contractUnsigned = true;
                        }
                        urlLicence = licenza;
                        // result starts true when no tobacco module is needed. Otherwise -2
                        // switches the dialog to a determinate bar, and the archive import decides
                        // the result while forwarding its progress through publishProgress.
                        boolean result = !activationObject.isModuloTabacchi();
                        if (!result) {
                            publishProgress(-2);
                            result = WycashController.importaTabacchi(mContext, dbHandler, progressDialog, 7, 1, integer -> ActivatorWorker.this.publishProgress(integer));
                        }
                        if (result) {
                            // Stores five default movement reasons under the codes PRL, VRS and
                            // FND.
                            dbHandler.newCausale(new Causale(0, "PRL", "PRELIEVO PER VINCITA GRATTA E VINCI"));
                            dbHandler.newCausale(new Causale(0, "PRL", "PRELIEVO PER PAGAMENTO UTENZE"));
                            dbHandler.newCausale(new Causale(0, "PRL", "PRELIEVO GENERICO"));
                            dbHandler.newCausale(new Causale(0, "VRS", "VERSAMENTO GENERICO"));
                            dbHandler.newCausale(new Causale(0, "FND", "FONDO CASSA"));
                            // A typeOfUse of 1 also gets a room built from Sala.TypeSala.BANCO and
                            // a batch of tables created through creaMultiTavoli.
                            if (activationObject.getTypeOfUse() == 1) {
                                dbHandler.creaSala(Sala.TypeSala.BANCO.getSala(1));
                                dbHandler.creaMultiTavoli(1, 10, 1, "TAV");
                            }
                            DBLicenceHandler dbLicenceHandler = DBLicenceHandler.getInstance(mContext);
                            // Registers a scheduled task of kind BACKUP tied to application start.
                            dbLicenceHandler.newScheduledTask(new ScheduledTask(0, "BACKUP ALL'AVVIO", "Avvio Applicazione", "G", "BACKUP"));
                            cassiere = Cassiere.cassiereBase();
                            // Continues only when creaCassiere returns 0; the id used for the
                            // function keys is then read back with getCassiere(0, "").
                            if ((dbHandler.creaCassiere(cassiere, false)) == 0) {
                                cassiere.setId(dbHandler.getCassiere(0, "").getId());
                                Configuration cf = WycashApplication.getCf(mContext);
                                ArrayList<TastoFunzione> tastiF = new ArrayList<>();
                                int counter = 0;
                                for (TastoFunzione.Operazione op : TastoFunzione.Operazione.getTastiShow()) {
                                    // Skips an operation when it is one of the table or shift
                                    // commands on a retail activation, or a shift command for a
                                    // cashier without shift management. It also skips
                                    // SINCRONIZZA_WYPLATEFORM unless the wydelivery module is both
                                    // active and enabled in the configuration,
                                    // MOVIMENTI_GESTIONALI in every case, and discount buttons or
                                    // takeaway on a non-pro activation.
                                    if ((activationObject.isRetail() && (op.equals(TastoFunzione.Operazione.RISTAMPA_COMANDA) ||
                                                    op.equals(TastoFunzione.Operazione.AVANZA_TURNO) ||
                                                    op.equals(TastoFunzione.Operazione.RISTAMPA_TURNO) ||
                                                    op.equals(TastoFunzione.Operazione.SPOSTA_NEL_TAVOLO) ||
                                                    op.equals(TastoFunzione.Operazione.SERVIZIO))) ||
                                            ((!cassiere.getFlagGestioneTurni() && (op.equals(TastoFunzione.Operazione.AVANZA_TURNO)
                                                    || op.equals(TastoFunzione.Operazione.RISTAMPA_TURNO)))) ||
                                            (!(activationObject.getModuloWydeliveryActive() && cf.isUseWydelivery()|| 
                                                    !op.equals(TastoFunzione.Operazione.SINCRONIZZA_WYPLATEFORM))) || 
                                            op.equals(TastoFunzione.Operazione.MOVIMENTI_GESTIONALI) ||
                                            ((!activationObject.isPro() && op.equals(TastoFunzione.Operazione.PULSANTI_SCONTO)))||
                                            ((!activationObject.isPro() && op.equals(TastoFunzione.Operazione.ASPORTO)))) {
                                        continue;
                                    }
                                    // Each kept operation gets a TOOLBAR key and an ACTION key
                                    // sharing one order index. counter grows only for kept
                                    // operations, so if the first and third are kept they get 0
                                    // and 1.
                                    tastiF.add(new TastoFunzione(0, 0, op, counter, TastoFunzione.Posizionamento.TOOLBAR));
                                    tastiF.add(new TastoFunzione(0, 0, op, counter, TastoFunzione.Posizionamento.ACTION));
                                    counter++;
                                }
                                dbHandler.inserisciTastiFunzioni(tastiF, cassiere.getId());

                                Cameriere cameriere = Cameriere.cameriereBase();
                                dbHandler.creaCameriere(cameriere);

                                // Stores the enum ordinal, so the saved number depends on the
                                // declaration order of the version type enum.
                                Utils.SavePreference("versione_type", activationObject.getVersioneType().ordinal(), mContext);
                                // Builds the receipt header from the activation data: name,
                                // address with street number, city with postcode and province, tax
                                // codes, phone and email, with the remaining lines blank.
                                Intestazione intestazione = new Intestazione(activationObject.getDenominazione(), activationObject.getIndirizzo() + " ," +
                                        activationObject.getCivico(), activationObject.getCity() + " - " + activationObject.getCap() + " (" + activationObject.getProvincia() + ")",
                                        "CF :" + activationObject.getCf() + " - PIVA : " + activationObject.getPiva(), "Telefono : " + activationObject.getPhone(),
                                        "Email : " + activationObject.getEmail(),
                                        "", "", "",
                                        "", "", "", "",
                                        "", "", "",
                                        "", "", "",
                                        "", "", "");
                                dbHandler.setIntestazione(intestazione);
                                // The activation is recorded in the licence database last, so a -6
                                // here comes after all the seed data above has already been
                                // written.
                                if (!DBLicenceHandler.getInstance(mContext).newActivation(activationObject)) {
                                    return -6;
                                }
                                return 0;
                            } else {
                                return -6;
                            }
                        } else {
                            return -6;
                        }
                    }
                    return typeMess;
                }
                return response.getHttpCode();
            }
            return -3;
        } catch (Exception e) {
            // Any exception, including a JSONException from reading the response fields, is logged
            // and turned into -2.
            MainLogger.getInstance(mContext).writeLog("Errore durante l'attivazione dell'app : " + e.getMessage());
            DebugLogger.getInstance().writeException(e);
            return -2;
        }
    }

    @Override
    protected void onPostExecute(Integer integer) {
        // Closes the dialog, if still visible, before any outcome message is shown.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (integer == 0) {
            // When the response supplied a licence URL, the licence dialog is shown first and the
            // success message appears only after it is dismissed. Either way, completeActivation
            // runs from the message's click handler.
            if (!urlLicence.isEmpty()) {
                AcceptLicenceDialog acceptLicenceDialog = new AcceptLicenceDialog(mContext, true, urlLicence);
                acceptLicenceDialog.setOnDismissListener(dialog1 -> {
                    MessageController.generateMessage(mContext, null, DialogType.SUCCESS, new MessaggeActivation().traduceMessage(integer).trim(), v -> {
                        iNewActivation.completeActivation(activationObject, cassiere);
                    });
                });
                acceptLicenceDialog.show();
            } else {
                MessageController.generateMessage(mContext, null, DialogType.SUCCESS, new MessaggeActivation().traduceMessage(integer).trim(), v -> {
                    iNewActivation.completeActivation(activationObject, cassiere);
                });
            }
        } else {
            // Error messages come from the same translation of the code; cassiere is null unless
            // the failure happened after the default cashier was built.
            MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, new MessaggeActivation().traduceMessage(integer), null);
        }
    }
}
