package it.obvedor.wycash.models.ftpa.gyb;

/**
 * Setup of the invoicing provider 3: the refresh token that obtains access tokens.
 */
public class GetYourBillSetup {

    private final String refreshToken;

    public GetYourBillSetup(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

}
