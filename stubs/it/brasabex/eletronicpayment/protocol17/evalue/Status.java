// Stand-in for the card-terminal maker's Protocol 17 library: whether an exchange ended well.
package it.brasabex.eletronicpayment.protocol17.evalue;

public enum Status {
    COMPLETE,
    COMPLETWERR
}
