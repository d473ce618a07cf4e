// Stand-in for the Dojo client of the payment maker's library: the account and terminal it uses.
package it.brasabex.eletronicpayment.dojo.models;

public interface DojoConfiguration {
    String getApiKey();

    String getResellerId();

    String getTerminalId();

    String getTerminalStatus();
}
