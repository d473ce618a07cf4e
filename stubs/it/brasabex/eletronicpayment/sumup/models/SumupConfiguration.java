// Stand-in for the SumUp client of the payment maker's library: the account settings it reads.
package it.brasabex.eletronicpayment.sumup.models;

public interface SumupConfiguration {
    String getApiKey();

    void setApiKey(String apiKey);

    String getMerchantCode();

    void setMerchantCode(String merchantCode);
}
