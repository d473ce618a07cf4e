// Stand-in for the Get Your Bill client of the payment maker's library: an access token and the
// refresh token that replaces the stored one.
package it.brasabex.eletronicpayment.ftpa.ultroneo.models;

public class GYBAuth {
    private final String accessToken;
    private final String refreshToken;

    public GYBAuth(String accessToken, String refreshToken) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
