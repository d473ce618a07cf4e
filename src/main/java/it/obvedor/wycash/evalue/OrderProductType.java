/*
 * Product sort keys, each field in ascending and descending order.
 */
package it.obvedor.wycash.evalue;

public enum OrderProductType {
    ABILITATO_ASC, ABILITATO_DESC, DELIVERY_ASC, DELIVERY_DESC, CATEGORIA_ASC, CATEGORIA_DESC, CODICE_ASC, CODICE_DESC, DESCRZIONE_ASC, DESCRZIONE_DESC,
}
