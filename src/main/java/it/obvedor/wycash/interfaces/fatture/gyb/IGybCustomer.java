/*
 * Callback that yields a GYBCustomer on success, an error string on failure, or a request for an
 * auth token.
 */
package it.obvedor.wycash.interfaces.fatture.gyb;

import it.brasabex.eletronicpayment.ftpa.ultroneo.models.GYBCustomer;

public interface IGybCustomer {
    public void OperationSuccess(GYBCustomer customer);

    public void OperationError(String error);

    public void OperationRequestAuthToken();
}
