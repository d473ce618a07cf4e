/*
 * Completion callback that receives the progress dialog and the downloaded File.
 */
package it.obvedor.wycash.interfaces;

import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;

import java.io.File;

public interface IDownloadFile {
    void completeOperation(CustomProgressDialog dialog, File file);
}
