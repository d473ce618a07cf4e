/*
 * Three plain constants, NOTHING, FORCE and CLOSED, carrying no fields or methods.
 */
package it.obvedor.wycash.evalue;

public enum VenTypeAcconto {
    NOTHING,
    FORCE,
    CLOSED,
    ;
}
