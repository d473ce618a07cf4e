/*
 * Nine start modes; each constant names one starting context, BASE first.
 */
package it.obvedor.wycash.evalue;

public enum ExpolerStartType {
    BASE, ZIP, CARD, PLU, TABACCHI, MOVIMENTI, WYFIDELITY, SCORTE, RAPFIN
}
