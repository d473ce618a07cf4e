/*
 * Callback with three outcomes: success, an error with a message, or a request for an auth token.
 */
package it.obvedor.wycash.interfaces.fatture;

public interface IRemoveFatCoda {
    public void Success();

    public void Error(String result);

    public void OperationRequestAuthToken();
}
