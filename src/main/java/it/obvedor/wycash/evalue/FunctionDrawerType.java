/*
 * Drawer function setting: disabled, or open the cash drawer.
 */
package it.obvedor.wycash.evalue;

public enum FunctionDrawerType {
    DISATTIVATO,APRI_CASSETTO;
}
