// Stand-in for the Get Your Bill client of the payment maker's library: the service refused the token.
package it.brasabex.eletronicpayment.ftpa.ultroneo.exceptions;

public class GYBUnauthorizedException extends RuntimeException {
    public GYBUnauthorizedException(String message) {
        super(message);
    }
}
