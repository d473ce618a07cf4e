/*
 * Status codes for remote API results; note that 403, not 401, marks unauthorized here.
 */
package it.obvedor.wycash.message;

public interface ResultAPI {
    int SUCCESS = 200;
    int UNAUTHORIZED = 403;
    int REMOTE_EXCEPTION = 500;
    int SQL_ERROR_REMOTE = 501;
}
