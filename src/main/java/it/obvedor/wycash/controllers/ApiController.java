/*
 * Builds the server URLs the app calls and fetches an access token. Most URLs are a host, then a
 * path prefix, then an endpoint suffix, and WycashModels.isWycash() chooses both the host and the
 * prefix. The Wycash build uses the first core host with the obvedor prefixes, and any other build
 * uses the second core host with the wendy prefixes. Sales and delivery endpoints exist only for
 * Wycash and throw UnsupportedOperationException otherwise. The invoicing URLs are fixed constants
 * that do not depend on the product.
 */
package it.obvedor.wycash.controllers;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.utils.DebugLogger;

import org.json.JSONObject;

public class ApiController {
    /**
     * Host that getCoreCloud returns on Wycash builds, used for the sales, resync and delivery
     * endpoints.
     */
    private static final String BASE_CLOUD_URL = "https://cloud.example";
    private static final String BASE_FATTURACONME_URL = "https://invoicing.example";

    /**
     * Fully built invoicing endpoints; unlike the getters below, they stay the same whatever the
     * product.
     */
    public static final String GET_THRESHOLDS_ULR = BASE_FATTURACONME_URL + "/api/obvedor.api.php/GetThresholds";
    public static final String PROGRESSIVO_INVIO_XML_URL = BASE_FATTURACONME_URL + "/api/obvedor.api.php/GetProgressivoInvio";
    public static final String SEND_XML_INVOICE_URL = BASE_FATTURACONME_URL + "/api/obvedor.api.php/SendXMLInvoice";
    public static final String UNQUEUE_XML_INVOICE_URL = BASE_FATTURACONME_URL + "/api/obvedor.api.php/UnqueueInvoice";
    public static final String STATUS_XML_INVOICE_URL = BASE_FATTURACONME_URL + "/api/obvedor.api.php/GetSDIResponseByFID";
    public static final String STATUS_XML_INVOICE_ARRAY_URL = BASE_FATTURACONME_URL + "/api/obvedor.api.php/GetSDIResponseByFIDArray";

    /**
     * getCoreBase returns the first host when isWycash() is true and the second otherwise.
     */
    public static final String CORE_APESSE_URL = "https://core-a.example";
    public static final String CORE_OLIVETTI_URL = "https://core-b.example";
    private static final String API_OBVEDOR = "/api/obvedor.api.php";
    private static final String API_WENDY = "/api/wendy.php/wendy";
    /**
     * The prefixes are built from one another, so a change to API_OBVEDOR moves API_WYCASH,
     * API_WYBACKUP and LOAD_FILE_URL with it.
     */
    private static final String API_WYCASH = API_OBVEDOR + "/wycash";
    private static final String API_WYBACKUP = API_OBVEDOR + "/wycash/wybackup";
    private static final String API_WENDY_BACKUP = API_WENDY + "/backup";
    private static final String ACTIVATION_URL = "/activateLicence";
    private static final String CHECK_ACTIVATION_URL = "/checkLicence";
    private static final String CHECK_UPDATES_URL = "/checkUpdates";
    private static final String GET_LICENCE_URL = "/getLicenceAgreement";
    private static final String ACCEPT_LICENCE_URL = "/acceptLicence";
    private static final String TABACCHI_UPDATES_URL = "/checkTabacchiUpdates";
    /**
     * The paths from here through WYDELIVERY_ORDERS_CHANGE_STATUS_URL are complete server paths
     * joined straight to a host. The short values below are suffixes joined after a product
     * prefix.
     */
    private static final String RESYNC_WYSTAT = "/api/service.php/sales/resync";
    private static final String WY_PLATEFORM_SYNC_URL = "/api/service.php/wydelivery/sync2";
    private static final String SEND_SALES_NEW_URL = "/api/service.php/sales/v2";
    private static final String SEND_CANCELLED_SALES_URL = "/api/service.php/sales/cancelled";
    private static final String WYDELIVERY_SYNC_URL = "/api/service.php/wydelivery/sync";
    private static final String WYDELIVERY_ORDERS_URL = "/api/service.php/wydelivery/wycash/orders/get";
    private static final String WYDELIVERY_ORDERS_CHANGE_STATUS_URL = "/api/service.php/wydelivery/wycash/orders/status/changes";
    private static final String NEW_SEND_BACKUP_URL = "/new";
    private static final String NEW_LIST_BACKUP_URL = "/list";
    private static final String NEW_GET_BACKUP_URL = "/get";
    private static final String NEW_GET_PHOTO_URL = "/photo/get";
    private static final String NEW_LIST_PHOTO_URL = "/photo/list";
    private static final String DELETE_BACKUP_URL = "/delete";
    private static final String DELETE_PHOTO_URL = "/photo/delete";
    private static final String VIES_API_URL = "/VIESApi";
    private static final String FATTURE_CREDITI_URL = "/ftService/credits";
    private static final String LOAD_FILE_URL = API_OBVEDOR + "/scontrino-digitale/new";
    private static final String GET_TOKEN = "/token";

    /**
     * Returns the token field of the JSON from a GET to the token endpoint. It returns null when
     * Utils reports no connection, when the response carries no JSON object, or when anything
     * throws, a missing token key included. Exceptions are logged, not rethrown, so callers must
     * handle null.
     */
    public static String getToken(){
        try {
            if (Utils.internetAvailability()) {
                JSONObject response = HttpRequestMaker.getInstance(DebugLogger.getInstance())
                        .makeGetRequest(getTokenApi()).getJsonObject();
                if (response != null) {
                    return response.getString("token");
                }
            }
        }catch (Exception e){
            DebugLogger.getInstance().writeException(e);
        }
        return null;
    }

    public static String getBaseApi() {
        if(WycashModels.isWycash()) {
            return API_OBVEDOR;
        }else{
            return API_WENDY;
        }
    }

    /**
     * Unlike getBaseApi, this adds /wycash on Wycash builds. On other builds both return the same
     * wendy prefix, and the licence and update endpoints use it.
     */
    public static String getApi() {
        if(WycashModels.isWycash()) {
            return API_WYCASH;
        }else{
            return API_WENDY;
        }
    }

    public static String getApiBackup() {
        if(WycashModels.isWycash()) {
            return API_WYBACKUP;
        }else{
            return API_WENDY_BACKUP;
        }
    }

    public static String getCoreBase() {
        if(WycashModels.isWycash()) {
            return CORE_APESSE_URL;
        }else {
            return CORE_OLIVETTI_URL;
        }
    }

    /**
     * Picks the host for the sales and delivery URLs. On Wycash builds this differs from
     * getCoreBase, which returns the core host instead.
     */
    private static String getCoreCloud(){
        if(WycashModels.isWycash()) {
            return BASE_CLOUD_URL;
        }else {
            return CORE_OLIVETTI_URL;
        }
    }

    private static String getTokenApi(){
        // On a Wycash build this yields CORE_APESSE_URL followed by /api/obvedor.api.php/token.
        // Otherwise it yields CORE_OLIVETTI_URL followed by /api/wendy.php/wendy/token.
        return getCoreBase()+getBaseApi()+GET_TOKEN;
    }

    public static String getActivation(){
        // The licence and update URLs share host and prefix. For example, on a Wycash build this
        // gives the core host followed by /api/obvedor.api.php/wycash/activateLicence.
        return getCoreBase()+getApi()+ACTIVATION_URL;
    }

    public static String getCheckUpdates() {
        return getCoreBase()+getApi()+CHECK_UPDATES_URL;
    }
    public static String getCheckLicence() {
        return getCoreBase()+getApi()+CHECK_ACTIVATION_URL;
    }
    public static String getTabacchiUpdates() {
        return getCoreBase()+getApi()+TABACCHI_UPDATES_URL;
    }
    public static String getAcceptLicence() {
        return getCoreBase()+getApi()+ACCEPT_LICENCE_URL;
    }
    public static String getLicence() {
        return getCoreBase()+getApi()+GET_LICENCE_URL;
    }

    /**
     * For a Wycash build the path is appended straight to the cloud host, with no product prefix.
     * Any other build gets an UnsupportedOperationException instead of a URL, so callers must
     * check isWycash() first or catch the exception.
     */
    public static String getSendSalesNew() throws UnsupportedOperationException {
        if(WycashModels.isWycash()) {
            return getCoreCloud() + SEND_SALES_NEW_URL;
        }else{
            throw new UnsupportedOperationException("Operazione non gestita!");
        }
    }

    public static String getSendCancelledSales() throws UnsupportedOperationException {
        if(WycashModels.isWycash()) {
            return getCoreCloud() + SEND_CANCELLED_SALES_URL;
        }else{
            throw new UnsupportedOperationException("Operazione non gestita!");
        }
    }

    /**
     * Backup paths are appended to the backup prefix. For example, the Wycash list URL ends in
     * "/api/obvedor.api.php/wycash/wybackup/list", and for other products it ends in
     * "/api/wendy.php/wendy/backup/list".
     */
    public static String getNewSendBackup() {
        return getCoreBase()+getApiBackup() + NEW_SEND_BACKUP_URL;
    }
    public static String getNewListBackup() {
        return getCoreBase()+getApiBackup() + NEW_LIST_BACKUP_URL;
    }
    public static String getNewGetBackup() {
        return getCoreBase()+getApiBackup() + NEW_GET_BACKUP_URL;
    }
    public static String getNewGetPhoto() {
        return getCoreBase()+getApiBackup() + NEW_GET_PHOTO_URL;
    }
    public static String getNewListPhoto() {
        return getCoreBase()+getApiBackup() + NEW_LIST_PHOTO_URL;
    }
    public static String getDeleteBackup() {
        return getCoreBase()+getApiBackup() + DELETE_BACKUP_URL;
    }
    public static String getDeletePhoto() {
        return getCoreBase()+getApiBackup() + DELETE_PHOTO_URL;
    }


    /**
     * Same rule as the sales getters: Wycash only, joined to the cloud host, and the getters below
     * follow it too.
     */
    public static String getResyncWystat() throws UnsupportedOperationException {
        if(WycashModels.isWycash()) {
            return getCoreCloud() + RESYNC_WYSTAT;
        }else{
            throw new UnsupportedOperationException("Operazione non gestita!");
        }
    }

    public static String getWydeliverySync() throws UnsupportedOperationException {
        if(WycashModels.isWycash()) {
            return getCoreCloud() + WYDELIVERY_SYNC_URL;
        }else{
            throw new UnsupportedOperationException("Operazione non gestita!");
        }
    }

    public static String getWyPlateformSyncUrl() throws UnsupportedOperationException {
        if(WycashModels.isWycash()) {
            return getCoreCloud() + WY_PLATEFORM_SYNC_URL;
        }else{
            throw new UnsupportedOperationException("Operazione non gestita!");
        }
    }

    public static String getWydeliveryOrders() throws UnsupportedOperationException {
        if(WycashModels.isWycash()) {
            return getCoreCloud() + WYDELIVERY_ORDERS_URL;
        }else{
            throw new UnsupportedOperationException("Operazione non gestita!");
        }
    }

    public static String getWydeliveryOrdersChangeStatus() throws UnsupportedOperationException {
        if(WycashModels.isWycash()) {
            return getCoreCloud() + WYDELIVERY_ORDERS_CHANGE_STATUS_URL;
        }else{
            throw new UnsupportedOperationException("Operazione non gestita!");
        }
    }

    /**
     * The VIES and credit endpoints sit under the bare product prefix, without the /wycash segment
     * that getApi adds.
     */
    public static String getViesApi() {
        return getCoreBase()+getBaseApi() + VIES_API_URL;
    }

    public static String getFatturaCredito() {
        return getCoreBase()+getBaseApi() + FATTURE_CREDITI_URL;
    }

    /**
     * The path always uses the obvedor prefix; only the host follows the product.
     */
    public static String getLoadFile() {
        return getCoreBase()+LOAD_FILE_URL;
    }

    /**
     * name is appended as given, with no encoding, so it must already be a valid path segment.
     */
    public static String getFileByName(String name){
        return getCoreBase()+"/api/tmp/"+name;
    }
}
