/*
 * Contract for a fragment that extends IFragmentModified and takes part in Axon work. It starts a
 * read with a progress dialog, supplies save data as strings, is prepared with a DBHandler, can be
 * reset, and reports its AxonOpType.
 */
package it.obvedor.wycash.interfaces.axon;

import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.AxonOpType;
import it.obvedor.wycash.interfaces.IFragmentModified;

import java.util.ArrayList;

public interface IAxonFunctionFG extends IFragmentModified {

    /**
     * The returned IAxonRead is the same type that IConfAxon.launchReadAxon accepts as its
     * listener.
     */
    public IAxonRead launchLettura(CustomProgressDialog dialog);

    /**
     * The list of strings has the same type as the data parameter of IConfAxon.launchWriteAxon.
     */
    public ArrayList<String> launchSave();

    public void predisponi(DBHandler db);

    public void reset();

    public AxonOpType getAxonOpType();
}
