/*
 * Callback for printing comande with three outcomes: completion with an error flag and a message,
 * a plain error, or a partial failure that returns the StpComanda items still remaining.
 */
package it.obvedor.wycash.interfaces.stampe;

import it.obvedor.wycash.models.StpComanda;

import java.util.ArrayList;

public interface IStampaComanda {
    public void completeOperation(boolean someError, String message);

    public void errorOperation(String error);

    public void someErrorOperation(String error, ArrayList<StpComanda> remained);
}
