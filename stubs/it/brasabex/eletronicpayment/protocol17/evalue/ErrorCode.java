// Stand-in for the card-terminal maker's Protocol 17 library (it.brasabex.eletronicpayment.protocol17):
// the outcome codes of one exchange with the terminal.
package it.brasabex.eletronicpayment.protocol17.evalue;

public enum ErrorCode {
    /** Approved or done. */
    OK,
    /** Declined by the terminal or the card issuer. */
    NEGATA,
    /** Cancelled on the terminal. */
    ANNULLATA,
    /** The request went out but its reply could not be read: the outcome is unknown. */
    ERR_READ_SOCK,
    /** The terminal could not be reached, or did not take the request. */
    ERR_CONNECT,
    /** The terminal answered with an error of its own. */
    ERR_GENERIC
}
