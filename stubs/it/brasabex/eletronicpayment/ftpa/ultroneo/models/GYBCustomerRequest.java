// Stand-in for the Get Your Bill client of the payment maker's library: the keys a customer is
// looked up by.
package it.brasabex.eletronicpayment.ftpa.ultroneo.models;

import org.json.JSONException;
import org.json.JSONObject;

public class GYBCustomerRequest {
    private String userCode = "", userIpaCode = "", userTaxCode = "", userVatNumber = "", country = "";

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public void setUserIpaCode(String userIpaCode) {
        this.userIpaCode = userIpaCode;
    }

    public void setUserTaxCode(String userTaxCode) {
        this.userTaxCode = userTaxCode;
    }

    public void setUserVatNumber(String userVatNumber) {
        this.userVatNumber = userVatNumber;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("userCode", userCode).put("userIpaCode", userIpaCode).put("userTaxCode", userTaxCode)
                .put("userVatNumber", userVatNumber).put("country", country);
    }
}
