// Stand-in for the card-terminal maker's Protocol 17 library: the cash register's side of a payment
// and of the day's closure, spoken over TCP to the terminal at the configured address and port
// (tb_conf_pos). The exchange itself is Protocol17's; Terminal17 stands in for the terminal.
package it.brasabex.eletronicpayment.protocol17;

import it.brasabex.eletronicpayment.protocol17.evalue.ErrorCode;
import it.brasabex.eletronicpayment.protocol17.models.EletronicResponse;
import it.brasabex.eletronicpayment.protocol17.models.IConfiguration17;
import it.brasabex.library.printerlibrary.interfaces.LoggerDefault;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class PagamentoElettronic17 {

    /** Seconds to wait for the reply when the configuration gives none: the cardholder is at work. */
    public static final int DEFAULT_TIMEOUT = 120;
    private static final int CONNECT_TIMEOUT_MS = 5000;

    private final IConfiguration17 configuration;
    private final LoggerDefault logger;

    public PagamentoElettronic17(IConfiguration17 configuration, LoggerDefault logger) {
        this.configuration = configuration;
        this.logger = logger;
        if (configuration.getTimeoutComando() <= 0) configuration.setTimeoutComando(DEFAULT_TIMEOUT);
    }

    /** amount: the amount with two decimals, as "25,00" or "25.00". */
    public EletronicResponse pagamento(String amount, boolean stampaRicevuta) {
        return exchange(Protocol17.paymentRequest(configuration.getIDdev(), configuration.getIDcassa(), Protocol17.cents(amount), stampaRicevuta));
    }

    public EletronicResponse chiusura(boolean stampaRicevuta) {
        return exchange(Protocol17.closureRequest(configuration.getIDdev(), configuration.getIDcassa(), stampaRicevuta));
    }

    private EletronicResponse exchange(String request) {
        log("P17 >> " + request);
        try (Socket socket = new Socket()) {
            try {
                socket.connect(new InetSocketAddress(configuration.getIPdev(), configuration.getPortadev()), CONNECT_TIMEOUT_MS);
                socket.setSoTimeout(CONNECT_TIMEOUT_MS);
            } catch (IOException | IllegalArgumentException e) {
                log("P17 connect failed: " + e.getMessage());
                return new EletronicResponse(ErrorCode.ERR_CONNECT, "Impossibile connettersi al POS", e.getMessage(), "");
            }
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            try {
                if (!Protocol17.send(out, in, request))
                    return new EletronicResponse(ErrorCode.ERR_CONNECT, "Il POS non ha accettato la richiesta", "", "");
            } catch (IOException e) {
                return new EletronicResponse(ErrorCode.ERR_CONNECT, "Il POS non ha accettato la richiesta", e.getMessage(), "");
            }
            // From here on the terminal holds the request: a missing reply leaves the outcome unknown.
            socket.setSoTimeout(configuration.getTimeoutComando() * 1000);
            String payload = Protocol17.receive(in, out);
            if (payload == null)
                return new EletronicResponse(ErrorCode.ERR_READ_SOCK, "Risposta del POS non leggibile", "", "");
            log("P17 << " + payload);
            return read(new Protocol17.Reply(payload));
        } catch (IOException | IllegalArgumentException e) {
            log("P17 reply failed: " + e.getMessage());
            return new EletronicResponse(ErrorCode.ERR_READ_SOCK, "Risposta del POS non ricevuta", e.getMessage() == null ? "" : e.getMessage(), "");
        }
    }

    static EletronicResponse read(Protocol17.Reply reply) {
        switch (reply.result) {
            case Protocol17.RES_OK:
                return new EletronicResponse(ErrorCode.OK, "", reply.text, reply.receipt);
            case Protocol17.RES_DECLINED:
                return new EletronicResponse(ErrorCode.NEGATA, "Operazione negata", reply.text, reply.receipt);
            case Protocol17.RES_CANCELLED:
                return new EletronicResponse(ErrorCode.ANNULLATA, "Operazione annullata", reply.text, reply.receipt);
            default:
                return new EletronicResponse(ErrorCode.ERR_GENERIC, "Errore POS " + reply.result, reply.text, reply.receipt);
        }
    }

    private void log(String line) {
        if (logger != null) logger.writeLog(line);
    }
}
