/*
 * Callback that returns a code string, an error string, or an auth token request.
 */
package it.obvedor.wycash.interfaces.fatture.gyb;

public interface IGybRecoverCode {
    public void OperationSuccess(String code);

    public void OperationError(String error);

    public void OperationRequestAuthToken();
}
