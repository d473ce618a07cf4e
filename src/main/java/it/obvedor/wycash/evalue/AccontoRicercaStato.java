/*
 * Search filter values for acconto lists, from all to expired only.
 */
package it.obvedor.wycash.evalue;

public enum AccontoRicercaStato {
    TUTTI, ATTIVI, COMPLETATI, SCADUTI
}
