// Stand-in for the Get Your Bill client of the payment maker's library: a customer as the service
// holds it. Two customers are equal when their registry data match, ignoring case (id aside).
package it.brasabex.eletronicpayment.ftpa.ultroneo.models;

import org.json.JSONObject;

import java.util.Locale;

public class GYBCustomer {
    private final int id;
    private final String code, vatNumber, taxCode, description, address, city, zipCode, country, pec, ipaCode, intermediaryCode, province;
    private final boolean publicAdministration;

    public GYBCustomer(int id, String code, String vatNumber, String taxCode, String description, String address, String city, String zipCode,
                       String country, String pec, String ipaCode, String intermediaryCode, boolean publicAdministration, String province) {
        this.id = id;
        this.code = code;
        this.vatNumber = vatNumber;
        this.taxCode = taxCode;
        this.description = description;
        this.address = address;
        this.city = city;
        this.zipCode = zipCode;
        this.country = country;
        this.pec = pec;
        this.ipaCode = ipaCode;
        this.intermediaryCode = intermediaryCode;
        this.publicAdministration = publicAdministration;
        this.province = province;
    }

    public static GYBCustomer from(JSONObject o) {
        return new GYBCustomer(o.optInt("id"), o.optString("code"), o.optString("vatNumber"), o.optString("taxCode"), o.optString("description"),
                o.optString("address"), o.optString("city"), o.optString("zipCode"), o.optString("country"), o.optString("pec"),
                o.optString("ipaCode"), o.optString("intermediaryCode"), o.optBoolean("publicAdministration"), o.optString("province"));
    }

    public int getId() {
        return id;
    }

    public String getVatNumber() {
        return vatNumber;
    }

    public String getTaxCode() {
        return taxCode;
    }

    public String getDescription() {
        return description;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getCountry() {
        return country;
    }

    public String getPec() {
        return pec;
    }

    public String getIpaCode() {
        return ipaCode;
    }

    public String getIntermediaryCode() {
        return intermediaryCode;
    }

    public String getProvince() {
        return province;
    }

    private Object[] registry() {
        Object[] v = {vatNumber, taxCode, description, address, city, country, pec, province};
        for (int i = 0; i < v.length; i++) v[i] = v[i] == null ? "" : ((String) v[i]).trim().toLowerCase(Locale.ROOT);
        return v;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GYBCustomer && java.util.Arrays.equals(registry(), ((GYBCustomer) o).registry());
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(registry());
    }
}
