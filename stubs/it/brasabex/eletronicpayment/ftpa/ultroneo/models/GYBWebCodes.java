// Stand-in for the Get Your Bill client of the payment maker's library: the codes that the
// merchant's web access is printed with.
package it.brasabex.eletronicpayment.ftpa.ultroneo.models;

public class GYBWebCodes {
    private final String code, license, locationId;

    public GYBWebCodes(String code, String license, String locationId) {
        this.code = code;
        this.license = license;
        this.locationId = locationId;
    }

    public String getCode() {
        return code;
    }

    public String getLicense() {
        return license;
    }

    public String getLocationId() {
        return locationId;
    }
}
