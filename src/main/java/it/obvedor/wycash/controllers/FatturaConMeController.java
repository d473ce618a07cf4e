package it.obvedor.wycash.controllers;

import android.content.Context;
import android.util.Base64;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.ftpa.Fattura;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Electronic invoices through invoicing provider 1 (ActivationObject.INVIO_FATTURA_CON_ME). Calls
 * are JSON POSTs to the invoicing URLs of ApiController, authenticated like the credit check by
 * device token and activation code; the reply's Code is the outcome (200 = done).
 */
public class FatturaConMeController {
    private static FatturaConMeController instance;
    private final Context mContext;

    private FatturaConMeController(Context context) {
        this.mContext = context.getApplicationContext();
    }

    public static synchronized FatturaConMeController getInstace(Context context) {
        if (instance == null) {
            instance = new FatturaConMeController(context);
        }
        return instance;
    }

    /**
     * Queues the invoice XML at path xml for the SDI. On success the reply holds Code 200 and Fid,
     * the queue id that deleteInvoiceByIdCoda takes.
     */
    public HttpResponse sendXML(Fattura fat, String xml, ActivationObject ao) {
        try {
            File file = new File(xml);
            byte[] content = new byte[(int) file.length()];
            try (InputStream is = new FileInputStream(file)) {
                int read = 0;
                while (read < content.length) {
                    int n = is.read(content, read, content.length - read);
                    if (n < 0) break;
                    read += n;
                }
            }
            JSONObject data = auth(ao);
            data.put("numero", fat.getNumeroFattura());
            data.put("serie", fat.getSerieFattura());
            data.put("data", fat.getDataFattura());
            data.put("filename", file.getName());
            data.put("xml", Base64.encodeToString(content, Base64.NO_WRAP));
            return HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ApiController.SEND_XML_INVOICE_URL, data, null);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return new HttpResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, "", e.getMessage());
        }
    }

    /**
     * Takes the invoice with queue id idCoda out of the send queue.
     */
    public HttpResponse deleteInvoiceByIdCoda(String idCoda, ActivationObject ao) {
        try {
            JSONObject data = auth(ao);
            data.put("fid", idCoda);
            return HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ApiController.UNQUEUE_XML_INVOICE_URL, data, null);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return new HttpResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, "", e.getMessage());
        }
    }

    private JSONObject auth(ActivationObject ao) throws Exception {
        JSONObject data = new JSONObject();
        data.put("devicetoken", URLEncoder.encode(Utils.getDeviceId(mContext), "UTF-8"));
        data.put("authtoken", URLEncoder.encode(ao.getAuthCode(), "UTF-8"));
        return data;
    }
}
