/*
 * Base class for the file loggers. It holds the context and the FileManagerController, resolves
 * log files inside the folder returned by getLog(), and leaves writeLog to each subclass.
 */
package it.obvedor.wycash.loggers;

import android.content.Context;

import it.obvedor.wycash.controllers.FileManagerController;

import java.io.File;
import java.io.IOException;

public abstract class Logger {

    protected final Context mContext;
    protected final FileManagerController fileManagerController;

    protected Logger(Context mContext) {
        this.mContext = mContext;
        this.fileManagerController = FileManagerController.getInstance(mContext);
    }

    protected String basePath() {
        return fileManagerController.getLog();
    }

    protected File checkFile(String fileName) throws IOException {
        // The folder path is joined directly to the name, so getLog() must end with a separator.
        File file = new File(basePath() + fileName);
        if (!file.exists()) {
            file.createNewFile();
            return file;
        }
        // Above 209,715,200 bytes the file is deleted and recreated empty, so earlier entries are
        // lost.
        if (file.length() > (1024L * 1024L * 200L)) { //se file più grande di 200 mega cancelli il file
            file.delete();
            file.createNewFile();
        }
        return file;
    }

    public abstract void writeLog(String str);
}
