/*
 * Callback for an Axon read with two outcomes: a list of Micrelec reply packets on completion, or
 * an error signal that carries no arguments.
 */
package it.obvedor.wycash.interfaces.axon;

import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;

import java.util.ArrayList;

public interface IAxonRead {
    public void readComplete(ArrayList<AxonMicrelecReplyPacketData> result);

    public void errorRead();
}
