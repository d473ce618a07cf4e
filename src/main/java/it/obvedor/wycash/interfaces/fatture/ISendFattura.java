/*
 * Invoice-sending callback. Success and generic error both carry a list of ErroreFatturaItem. A
 * plain error carries only a string. A fourth method asks for an auth token.
 */
package it.obvedor.wycash.interfaces.fatture;

import it.obvedor.wycash.models.ErroreFatturaItem;

import java.util.ArrayList;

public interface ISendFattura {
    public void OperationSuccess(ArrayList<ErroreFatturaItem> fatture);

    public void OperationError(String error);

    public void OperationGenericError(ArrayList<ErroreFatturaItem> fatture);

    public void OperationRequestAuthToken();
}
