/*
 * Extends ResultBase with three further codes, from -600 to -602.
 */
package it.obvedor.wycash.message;

public interface ResultObveDor extends ResultBase {
    int NO_WYLISTINI = -600;
    int NO_WYCATEGORIE = -601;
    int NO_WYPRODOTTI = -602;
}
