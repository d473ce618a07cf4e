/*
 * Takeaway creation modes: none, takeaway only, or create takeaway.
 */
package it.obvedor.wycash.evalue;

public enum CreateAsportoType {
    NIENTE, SOLOASPORTO, CREASPORTO
}
