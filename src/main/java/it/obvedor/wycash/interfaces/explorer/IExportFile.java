/*
 * Callback for an export, reporting success or failure, each with a message string.
 */
package it.obvedor.wycash.interfaces.explorer;

public interface IExportFile {
    public void completeOperation(String message);

    public void errorResult(String message);
}
