/*
 * Two plain constants, PERIODO and ULTIMA_CHIUSURA, without fields or methods.
 */
package it.obvedor.wycash.evalue;

public enum StatisticaType {
  PERIODO,
  ULTIMA_CHIUSURA;
}
