/*
 * Callback with a single method that signals a generic error.
 */
package it.obvedor.wycash.interfaces;

public interface IDownLoadApk {
    void OnGenericError();
}
