/*
 * Holds a SumUp API key and merchant code for the SumupConfiguration interface. They come from a
 * JSON object or plain arguments and can be changed through the setters. getParam writes them back
 * under the same keys the JSON constructor reads.
 */
package it.obvedor.wycash.models.pos;

import it.brasabex.eletronicpayment.sumup.models.SumupConfiguration;
import it.obvedor.wycash.models.modelli.ModelloPos;
import it.obvedor.wycash.utils.DebugLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class SumUpCf extends AbstractPosCF implements SumupConfiguration {

    private String apiKey;
    private String merchant;

    public static final String JSO_API_KEY = "api_key";
    public static final String JSO_MERCHANT_CODE = "merchant_code";

    /**
     * getString throws JSONException when either key is absent, so a partial JSON fails
     * construction instead of leaving a null field.
     */
    public SumUpCf(int id, ModelloPos modelloPos, String descrizione, JSONObject hidden, int copy) throws JSONException {
        super(id, modelloPos, descrizione,"", 0, 0, copy);
        apiKey = hidden.getString(JSO_API_KEY);
        merchant = hidden.getString(JSO_MERCHANT_CODE);
    }

    public SumUpCf(int id, ModelloPos modelloPos, String descrizione, String apiKey, String merchanCode, int n_copies) {
        super(id, modelloPos, descrizione, "", 0, 0, n_copies);
        this.apiKey = apiKey;
        this.merchant = merchanCode;

    }


    @Override
    public String getApiKey() {
        return apiKey;
    }

    @Override
    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    @Override
    public String getMerchantCode() {
        return merchant;
    }

    @Override
    public void setMerchantCode(String merchantCode) {
        this.merchant = merchantCode;
    }

    /**
     * Reflects the current fields, including values changed through the setters after
     * construction.
     */
    @Override
    public JSONObject getParam() {
        JSONObject param = new JSONObject();
        try {
            param.put(JSO_API_KEY, apiKey);
            param.put(JSO_MERCHANT_CODE, merchant);
        }catch (Exception e)
        {
            DebugLogger.getInstance().writeException(e);
        }
        return param;
    }
}
