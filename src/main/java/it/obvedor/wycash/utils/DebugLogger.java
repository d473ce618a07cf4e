/*
 * Adapts LogDebug to Android Log: write logs at verbose level and writeException logs the message
 * plus stack trace as an error, each only when isDebug is true, and isDebug returns false, so
 * nothing is logged.
 */
package it.obvedor.wycash.utils;

import android.util.Log;

import it.brasabex.utilslibrary.interfaces.LogDebug;

import java.util.Arrays;

public class DebugLogger implements LogDebug {

    public static DebugLogger getInstance(){
        return new DebugLogger();
    }

    @Override
    public void write(String tag, String msg) {
        if(isDebug()) {
            Log.v(tag, msg);
        }
    }

    @Override
    public void writeException(Exception e) {
        if(isDebug()) {
            Log.e("Exception", e.getMessage() + " -\n" + Arrays.toString(e.getStackTrace()));
            e.printStackTrace();
        }
    }

    @Override
    public boolean isDebug() {
        return false;
    }
}
