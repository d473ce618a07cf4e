package it.brasabex.library.network.Implement;

/**
 * Told about a file download: its start with the length in bytes (-1 when unknown), the bytes
 * received so far, and an error that ended it.
 */
public interface IDownloadProgress {
    void downloadStart(int fileLen);

    void downloadProgress(int progress);

    void writeExcption(Exception e);
}
