// Stand-in for the card-terminal maker's Protocol 17 library: the terminal settings it reads.
package it.brasabex.eletronicpayment.protocol17.models;

public interface IConfiguration17 {
    String getIDcassa();

    String getIDdev();

    String getIPdev();

    int getPortadev();

    /** Seconds to wait for the terminal's reply; 0 or less means the library's default. */
    int getTimeoutComando();

    void setTimeoutComando(int timeout);
}
