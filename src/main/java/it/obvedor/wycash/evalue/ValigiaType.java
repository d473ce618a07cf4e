/*
 * Three plain constants, NESSUNA, BANCONOTE and MONETE, with no attached data.
 */
package it.obvedor.wycash.evalue;

public enum ValigiaType {
    NESSUNA,
    BANCONOTE,
    MONETE
}
