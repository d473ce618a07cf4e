/*
 * Stock list sort keys, each field ascending and descending.
 */
package it.obvedor.wycash.evalue;

public enum OrderScorteType {
    CODICE_ASC, CODICE_DESC, DESCRZIONE_ASC, DESCRZIONE_DESC, SCORTA_ASC, SCORTA_DESC, CATEGORIA_ASC, CATEGORIA_DESC,
}
