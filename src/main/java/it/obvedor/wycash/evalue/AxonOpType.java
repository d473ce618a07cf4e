/*
 * Operation kinds by area: header, footer, VAT, departments, payments, parameters, logo.
 */
package it.obvedor.wycash.evalue;

public enum AxonOpType {
    INTESTAZIONE, PIE, IVA, REPARATI, PAGAMENTI, PARAMETRIS, LOGO
}
