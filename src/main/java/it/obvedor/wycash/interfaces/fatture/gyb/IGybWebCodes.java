/*
 * Callback that yields GYBWebCodes on success, an error string on failure, or a request for an
 * auth token.
 */
package it.obvedor.wycash.interfaces.fatture.gyb;

import it.brasabex.eletronicpayment.ftpa.ultroneo.models.GYBWebCodes;

public interface IGybWebCodes {
    public void OperationSuccess(GYBWebCodes webCodes);

    public void OperationError(String error);

    public void OperationRequestAuthToken();
}
