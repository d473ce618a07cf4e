/*
 * Nine constants naming category, product and menu color slots plus CONF_COLORI, with no fields.
 */
package it.obvedor.wycash.evalue;

public enum RicercaColoriType {
    CATEGORY_TEXT,
    CATEGORY_BACKGROUND,
    PRODOTTO_BACKGROUND,
    PRODOTTO_TEXT_DESCRIZIONE,
    PRODOTTO_TEXT_PREZZO,
    MENU_BACKGROUND,
    MENU_TEXT_DESCRIZIONE,
    MENU_PREZZO,
    CONF_COLORI;


}
