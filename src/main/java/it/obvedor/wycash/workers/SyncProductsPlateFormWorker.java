/*
 * Pushes categories, products and deleted-product lists for the selected platforms to the sync URL
 * in a fixed order of POSTs, then shows a result dialog. The platform ids passed in are summed
 * into one int that every DBHandler query receives. doInBackground returns an int code: 0 for
 * success, -3 with no internet, -6 when a query returns null or a reply has no JSON, -2 on an
 * exception, or the "code" the server sends. onPostExecute maps that code to a message.
 * productNotConfigured and max are written on the background thread and read afterwards in
 * onPostExecute.
 */
package it.obvedor.wycash.workers;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.adapters.AdapterBasicString;
import it.obvedor.wycash.controllers.ApiController;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.DialogListBasic;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.utils.DebugLogger;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncProductsPlateFormWorker extends
        AsyncTask<Void, String, Integer> {

    private final Context mContext;
    private final DBHandler dbHandler;
    private CustomProgressDialog pd;

    /**
     * Summed before use; for example, the ids 1 and 4 become 5.
     */
    private final Integer[] plateForm;

    /**
     * Stays null when doInBackground stops before the product step, which is why onPostExecute
     * checks it for null.
     */
    private ArrayList<String> productNotConfigured;
    private final Configuration cf;
    /**
     * Set only when the server replies with code -7; it is shown in the limit message.
     */
    private int max;
    private final ActivationObject activationObject;

    public SyncProductsPlateFormWorker(Context mContext, DBHandler dbHandler, Integer... plateForm) {
        this.mContext = mContext;
        this.plateForm = plateForm;
        this.dbHandler = dbHandler;
        this.cf = WycashApplication.getCf(mContext);
        this.activationObject = WycashApplication.getAo(mContext);
    }

    @Override
    public void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle("Attendere");
        pd.setMessage("Sincronizzazione prodotti in corso ...");
        pd.show();
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        // Each published string replaces the dialog message.
        pd.setMessage(progress[0]);
    }

    @Override
    public Integer doInBackground(Void... params) {
        try {
            // With no internet, -3 is returned before anything is built or sent.
            if (Utils.internetAvailability()) {
                int plateForm = 0;
                for (Integer p : this.plateForm) {
                    plateForm += p;
                }

                // Products are sent in pages of up to 50. The offset moves on only after a page is
                // accepted with code 0. For example, 120 products go out at offsets 0, 50 and 100,
                // and the query at 150 ends the loop when it comes back empty.
                int offset = 0;
                int CLIMIT = 50;

                // One object is reused for every request: AuthCode and DeviceToken stay in it
                // while the section keys are added and removed.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("AuthCode", URLEncoder.encode(activationObject.getAuthCode(), "UTF-8"));
                jsonObject.put("DeviceToken", URLEncoder.encode(Utils.getDeviceId(mContext), "UTF-8"));

                publishProgress("Sincronizzazione categorie ...");

                JSONArray jsonArrayCategorie = dbHandler.getCategorieWydelivery(plateForm);

                // Null categories abort with -6, while an empty array only skips the send.
                if (jsonArrayCategorie != null) {
                    if (jsonArrayCategorie.length() > 0) {
                        jsonObject.put("Categorie", jsonArrayCategorie);
                        int error = SendData(jsonObject);
                        if (error != 0)
                            return error;
                    }
                } else {
                    return -6;
                }

                // Removed so that the product requests do not send the categories again.
                if (jsonObject.has("Categorie")) {
                    jsonObject.remove("Categorie");
                }

                JSONArray jsonArrayAliquote = dbHandler.getAliquoteWydelivery();
                publishProgress("Sincronizzo prodotti ...");
                // The unconfigured-product list is read once, before paging starts, and shown in
                // onPostExecute.
                productNotConfigured = dbHandler.getProductsNotConfigured(plateForm, cf.getIdListinoPiattaforme());
                do {
                    JSONArray jsonArray = dbHandler.getProdottiPlateform(CLIMIT, offset, plateForm, cf.getIdListinoPiattaforme());

                    if (jsonArray != null) {
                        if (jsonArray.length() > 0) {
                            // Aliquote goes into every product page when it is non-null. It is
                            // never removed, so it is still in the object for the deleted-products
                            // request.
                            if (jsonArrayAliquote != null) {
                                jsonObject.put("Aliquote", jsonArrayAliquote);
                            }

                            jsonObject.put("Prodotti", jsonArray);

                            int error = SendData(jsonObject);

                            if (error != 0) {
                                return error;
                            } else {
                                offset += CLIMIT;
                            }

                        } else {
                            break;
                        }
                    } else {
                        return -6;
                    }
                } while (true);

                if (jsonObject.has("Prodotti")) {
                    jsonObject.remove("Prodotti");
                }

                JSONArray jsonArrayDeleted = dbHandler.getDeletedProdottiWydelivery(plateForm);

                if (jsonArrayDeleted != null) {
                    if (jsonArrayDeleted.length() > 0) {
                        jsonObject.put("DeletedProdotti", jsonArrayDeleted);
                        int error = this.SendData(jsonObject);
                        if (error != 0) return error;
                    }
                    // The local deleted list is cleared only after a successful send, or when
                    // there was nothing to send. A send error returns before this line, so those
                    // deletions are still there for the next run.
                    dbHandler.EmptyDeletedProductsWydelivery(plateForm);
                } else {
                    return -6;
                }
                return 0;
            } else {
                return -3;
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return -2;
        }
    }

    @Override
    public void onPostExecute(Integer error) {
        if (pd.isShowing())
            pd.cancel();

        switch (error) {
            case 0:
                // A success that has unconfigured products lists them in a dialog; otherwise a
                // plain info message is shown.
                if (productNotConfigured != null && !productNotConfigured.isEmpty()) {

                    AdapterBasicString<String> adapter = new AdapterBasicString<>(mContext, productNotConfigured, s -> s);

                    DialogListBasic d = new DialogListBasic(mContext, "Operazione completata!", adapter, "I seguenti  prodotti non hanno il listino delivery configurato : ");
                    d.show();
                } else {
                    MessageController.generateMessage(mContext, null, DialogType.INFO, "Operazione completata!", "I prodotti e le categorie sono disponibili sulla piattaforma cloud.\nAccedi per modificarne i dettagli!", null);
                }
                break;
            case -3:
                MessageController.generateMessage(mContext, null, DialogType.WARNING, "Verificare la connessione ad internet e riprovare.", null);
                break;
            // -1 can come only from the server's code, passed back through SendData.
            case -1:
                MessageController.generateMessage(mContext, null, DialogType.ERROR, "La licenza risulta non attiva o scaduta", null);
                break;
            // -7 means the sync finished but the licence limit was hit; max gives the number shown
            // in the message.
            case -7:
                if (productNotConfigured != null && !productNotConfigured.isEmpty()) {
                    AdapterBasicString<String> adapter = new AdapterBasicString<>(mContext, productNotConfigured, s -> s);

                    DialogListBasic d = new DialogListBasic(mContext, "Operazione completata!", adapter, "I prodotti e le categorie sono disponibili sulla piattaforma cloud, ma hai raggiunto il numero massimo di prodotti previsti dalla tua licenza : " + max + " prodotti.\nI seguenti prodotti non hanno il listino delivery configurato : ");
                    d.show();
                } else {
                    MessageController.generateMessage(mContext, null, DialogType.WARNING, "Hai raggiunto il numero massimo di prodotti previsti dalla tua licenza : " + max + " prodotti.", null);
                }
                break;
            // Covers -2, -6 and any other code the server returns.
            default:
                MessageController.generateMessage(mContext, null, DialogType.ERROR, "Si \u00e8 verificato un errore. Riprovare.", null);
                break;
        }
    }

    /**
     * Returns the server's "code", or -6 when the reply has no JSON object. Any exception,
     * including a reply with no integer "code", gives -2. When the code is -7, "max" is read
     * first.
     */
    private int SendData(JSONObject jsonObject) {
        try {
            JSONObject jsonObj = HttpRequestMaker.getInstance(DebugLogger.getInstance())
                    .makeJPostRequest(ApiController.getWyPlateformSyncUrl(), jsonObject, null)
                    .getJsonObject();
            if (jsonObj != null) {
                if (jsonObj.getInt("code") == -7) {
                    max = jsonObj.getInt("max");
                }
                return jsonObj.getInt("code");
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return -2;
        }
        return -6;
    }
}
