/*
 * Read-only result of a soft POS operation: amount, message, receipt, cancel and error state.
 */
package it.obvedor.wycash.interfaces;

public interface IResultSoftPos {
    double getAmount();
    String messageToShow();
    String getRicevuta();
    boolean isCancel();
    boolean haveError();

}
