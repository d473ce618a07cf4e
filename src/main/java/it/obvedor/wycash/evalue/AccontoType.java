/*
 * Mode for the acconto screen: view the list or add one.
 */
package it.obvedor.wycash.evalue;

public enum AccontoType {
    VISUALIZZA, AGGIUNGI
}
