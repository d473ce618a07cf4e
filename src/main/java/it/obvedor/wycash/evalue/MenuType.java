/*
 * Menu modes, from NESSUNO (none) through guided, exploded and fraction variants.
 */
package it.obvedor.wycash.evalue;

public enum MenuType {
    NESSUNO, GUIDATO, ESPLOSIONE, ALLYCANEAT, GUIDATOQTY,FRAZIONE;
}
