/*
 * Contract for result codes and their translation. Negative values cover local outcomes, positive
 * ones server errors and reload, and traduceMessage turns any code into text.
 */
package it.obvedor.wycash.message;

public interface ResultBase {
    int SUCCESS = 0;
    int UNAUTHORIZED = -1;
    int EXCEPTION = -2;
    int CONNECTION_ERROR = -3;
    int NOT_FOUND = -4;
    int GENERIC_ERROR = -6;
    int ALREADY_EXISTS = -9;
    int IS_LOCKED = -11;
    int COVER_ROLLPAPER_ERROR = -14;
    int NO_SYNC_MOV = -20;

    int CANT_REFOUND = -555;

    int RELOAD_APP = 508;

    int ERROR_SERVER = 500;
    int ERROR_FROM_SERVER = 501;

    String traduceMessage(int messageCode);
}
