/*
 * Callback for an activation check, receiving the result code, the update info, the mode flag and
 * the expiry Date.
 */
package it.obvedor.wycash.interfaces.activations;

import it.obvedor.wycash.models.UpdateAvailable;

import java.util.Date;

public interface ICheckActivation {

    void completeActivation(int code, UpdateAvailable update, boolean change_mode, Date dataScadenza);

}
