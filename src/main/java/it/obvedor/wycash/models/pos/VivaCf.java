/*
 * Adds a merchant code and sale code to the soft-POS settings and builds the vivapayclient sale
 * URI from them, the caller id and the amount. getParam extends the parent's JSON, so one object
 * carries every key the JSON constructor reads back.
 */
package it.obvedor.wycash.models.pos;

import android.content.Context;
import android.net.Uri;

import it.obvedor.wycash.models.modelli.ModelloPos;
import it.obvedor.wycash.utils.DebugLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class VivaCf extends SoftPosCF {

    private final String merchant;
    private final int saleCode;



    /**
     * The parent reads the shared keys from the same param; getString and getInt here throw
     * JSONException if the merchant or sale code key is missing.
     */
    public VivaCf(int id, ModelloPos modelloPos, String descrizione,String showAsUser, int copy, JSONObject param, int printN_scontrino) throws JSONException {
        super(id, modelloPos, descrizione, showAsUser, copy, param, printN_scontrino);
        this.merchant = param.getString(JSO_MERCHANT_CODE);
        this.saleCode = param.getInt(JSO_SALE_CODE);
    }

    public VivaCf(int id, ModelloPos modelloPos, String descrizione,
                  String nameAssoced, int start_type, int copy, int saleCode,
                  String merchanted, int type_conn, String hidden, int printN_scontrino) {
        // nameAssoced fills the parent's disp_assoc slot and hidden goes after type_conn, matching
        // the parent's argument order.
        super(id, modelloPos, descrizione, nameAssoced, start_type, copy, type_conn,hidden, printN_scontrino);
        this.merchant = merchanted;
        this.saleCode = saleCode;

    }


    public String getClientId() {
        return "YOUR_VIVA_CLIENT_ID";
    }

    public String getPrivateSecret() {
        return "YOUR_VIVA_CLIENT_SECRET";
    }

    @Override
    public JSONObject getParam() {
        // Starting from the parent's object keeps the associated name, start type and connection
        // type beside the Viva keys in the saved JSON.
        JSONObject jsonObject = super.getParam();
        try {
            jsonObject.put(JSO_SALE_CODE, saleCode);
            jsonObject.put(JSO_MERCHANT_CODE, merchant);
        }catch (Exception e)
        {
            DebugLogger.getInstance().writeException(e);
        }
        return jsonObject;
    }


    public String getMerchant() {
        return merchant;
    }

    public int getSaleCode() {
        return saleCode;
    }

    @Override
    public String getUri(Context context, CallerID callerID, double importo, int transactionID) {

        String uri = "vivapayclient://pay/v1?appId=";

        uri += callerID.getCallerID(context);

        uri += "&action=sale";

        uri += "&clientTransactionId=" + transactionID; // ID della transazione

        uri += "&amount=" + Math.round(importo * 100); //Importo in centesimi

        uri += "&tipAmount=0";

        // A receipt is requested only when at least one copy is configured; getCopie() of 0 gives
        // false.
        uri += "&show_receipt=" + (getCopie() > 0);

        uri += "&show_transaction_result=false";
        uri += "&show_rating=false";
        uri += "&ISV_amount=0";

        uri += "&ISV_clientId=" + getClientId();

        uri += "&ISV_clientSecret=" + getPrivateSecret();

        uri += "&ISV_sourceCode=Default";

        uri += "&ISV_currencyCode=978";

        uri += "&ISV_merchantId=" + getMerchant(); //Marchant Code/ID

        uri += "&ISV_merchantSourceCode=" + getSaleCode();

        uri += "&paymentMethod=CardPresent";

        uri += "&callback=" + "mycallbackscheme://result";

        return Uri.parse(uri).toString();
    }


}
