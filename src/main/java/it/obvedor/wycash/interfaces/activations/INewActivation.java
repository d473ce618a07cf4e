/*
 * Callback for a completed new activation, receiving the ActivationObject and the Cassiere.
 */
package it.obvedor.wycash.interfaces.activations;

import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.users.Cassiere;

public interface INewActivation {
    void completeActivation(ActivationObject obj, Cassiere cassiere);
}
