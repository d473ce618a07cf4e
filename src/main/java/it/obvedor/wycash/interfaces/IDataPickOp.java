/*
 * Callback that receives a from and a to String.
 */
package it.obvedor.wycash.interfaces;

public interface IDataPickOp {
    void launchOperation(String from, String to);
}
