// Stand-in for the Fabrick client of the payment maker's library: the cash-register product that
// registers an API key.
package it.brasabex.eletronicpayment.fabrick;

public enum Platform {
    WYCASH,
    WENDY
}
