/*
 * Completion callback that hands over the progress dialog together with the loaded
 * ItemCompleteRapportoFinanziario.
 */
package it.obvedor.wycash.interfaces;

import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.models.stats.ItemCompleteRapportoFinanziario;

public interface ILoadRapportoFinanziario {
    void completeOperation(CustomProgressDialog dialog, ItemCompleteRapportoFinanziario result);
}
