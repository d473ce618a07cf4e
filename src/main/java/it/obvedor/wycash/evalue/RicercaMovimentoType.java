/*
 * Three plain constants, TUTTI, SCONTRINO and MOVIMENTOGESTIONALE, with no fields.
 */
package it.obvedor.wycash.evalue;

public enum RicercaMovimentoType {
    TUTTI,
    SCONTRINO,
    MOVIMENTOGESTIONALE
}
