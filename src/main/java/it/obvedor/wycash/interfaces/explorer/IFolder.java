/*
 * Callback that reports either a folder change or a chosen file as a java.io.File.
 */
package it.obvedor.wycash.interfaces.explorer;

import java.io.File;

public interface IFolder {
    public void updateFolder(File folder);

    public void selectFile(File file);
}
