// Stand-in for the card-terminal maker's Protocol 17 library: the outcome of one payment or closure.
package it.brasabex.eletronicpayment.protocol17.models;

import it.brasabex.eletronicpayment.protocol17.evalue.ErrorCode;
import it.brasabex.eletronicpayment.protocol17.evalue.Status;

public class EletronicResponse {

    private final Status status;
    private final ErrorCode errorCode;
    private final String errTransazione;
    private final String ripostaTxt;
    private final String ricevutaPOS;

    public EletronicResponse(ErrorCode errorCode, String errTransazione, String ripostaTxt, String ricevutaPOS) {
        this.status = errorCode == ErrorCode.OK ? Status.COMPLETE : Status.COMPLETWERR;
        this.errorCode = errorCode;
        this.errTransazione = errTransazione;
        this.ripostaTxt = ripostaTxt;
        this.ricevutaPOS = ricevutaPOS;
    }

    public Status getStatus() {
        return status;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public String getErrTransazione() {
        return errTransazione;
    }

    public String getRipostaTxt() {
        return ripostaTxt;
    }

    public String getRicevutaPOS() {
        return ricevutaPOS;
    }
}
