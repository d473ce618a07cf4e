/*
 * Host contract for Axon work. It starts reads and writes for an AxonOpType, and results come back
 * through IAxonRead and IOperation listeners. It also gives access to the DBHandler, the current
 * Cassiere and the Configuration, can refuse a fragment change, and runs a fiscal closure reported
 * through IOperationFiscal.
 */
package it.obvedor.wycash.interfaces.axon;

import androidx.fragment.app.Fragment;

import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.AxonOpType;
import it.obvedor.wycash.interfaces.IOperation;
import it.obvedor.wycash.interfaces.stampe.IOperationFiscal;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.users.Cassiere;

import java.util.ArrayList;

public interface IConfAxon {
    /**
     * showDialog is a flag separate from the dialog argument, so whether the dialog is shown is
     * chosen apart from passing it.
     */
    public void launchReadAxon(AxonOpType type, CustomProgressDialog dialog, boolean showDialog,
                               IAxonRead listener);

    public void launchWriteAxon(AxonOpType type, IOperation listener, ArrayList<String> data);

    /**
     * Takes both the current and the requested fragment.
     */
    public void notChangeFragment(Fragment oldF, Fragment newF);

    public DBHandler getHandlerDb();

    public Cassiere getCassiere();

    public Configuration getConfiguratio();

    /**
     * The result comes back asynchronously through the listener's ReplyPacketData, not as a return
     * value.
     */
    public void doChiusuraFiscale(IOperationFiscal listener);
}
