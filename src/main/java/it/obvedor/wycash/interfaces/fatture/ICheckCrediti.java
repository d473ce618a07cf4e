/*
 * Callback that gives an int credit count on success or an error string on failure.
 */
package it.obvedor.wycash.interfaces.fatture;

public interface ICheckCrediti {
    public void OperationSuccess(int crediti);

    public void OperationError(String error);
}
