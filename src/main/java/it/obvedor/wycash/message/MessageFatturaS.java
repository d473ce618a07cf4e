/*
 * Turns codes returned by the electronic-invoicing service into Italian user messages, using two
 * tables. traduceMessage covers sending and managing invoices, and traduceMessageCrediti covers
 * credit checks. Any code that a table leaves out falls through to TraduceMessageBase, which knows
 * the local ResultBase codes and 500 and otherwise prints the number.
 */
package it.obvedor.wycash.message;

public class MessageFatturaS extends TraduceMessageBase {
    /**
     * These static fields hide the ResultBase constants of the same name within this class. Here
     * NOT_FOUND means 404 rather than -4, UNAUTHORIZED 401 rather than -1, and ALREADY_EXISTS 499
     * rather than -9. A caller passing the negative values still reaches the base text through the
     * fallback.
     */
    public static final int INFO_NOT_FOUND = 400;
    public static final int UNAUTHORIZED = 401;
    public static final int NOT_FOUND = 404;
    public static final int CANT_DELETE = 403;
    public static final int NO_CREDIT_FONCLIK = 204;
    public static final int SUCCESS = 200;
    public static final int UPDATE_INFO = 498;
    public static final int FATTURAONCLICK_SCADUTO = 650;
    public static final int FATTURAONCLICK_SCADUTO_2 = 422;
    public static final int ALREADY_EXISTS = 499;
    /**
     * EXPIRED and ERROR have no case in either switch. So 497 comes back as "Errore generico
     * (497)", while 500 matches ERROR_SERVER in the base and gets the server-side message.
     */
    public static final int EXPIRED = 497;
    public static final int NO_CREDIT = 501;
    public static final int ALREADY_SEND = 502;
    public static final int NOT_CONFIGURED = 412;
    public static final int NOT_UPDATED = 300;
    public static final int ERROR = 500;

    @Override
    public String traduceMessage(int messageCode) {
        switch (messageCode) {
            case SUCCESS:
                // The service's 200 is mapped to the base success code 0, so both produce the same
                // success text.
                return super.traduceMessage(0);
            case UNAUTHORIZED:
                return "Verificare account del servizio di fatturazione elettronica.";
            case INFO_NOT_FOUND:
                return "Dati mancanti per la trasmissione della fattura alla piattaforma di fatturazione";
            case CANT_DELETE:
                return "Non è possibile eliminare la fattura dall'accodamento SDI, poichè quest'ultima risulta già in lavorazione dall'Agenzia delle Entrate.";
            case NOT_FOUND:
                return "Non esiste nessun account di fatturazione legato al codice di attivazione inserito. Contattare l'assistenza tecnica";
            case FATTURAONCLICK_SCADUTO:
            // Both deactivation codes, 650 and 422, share one message.
            case FATTURAONCLICK_SCADUTO_2:
                return "Il servizio di fatturazione risulta disattivato!";
            case UPDATE_INFO:
                return "E' necessario accedere alla piattaforma Cloud FatturaConMe.it per effettuare la firma dei contratti.";
            case ALREADY_EXISTS:
                return "Il codice di attivazione risulta già utilizzato da un'altra postazione. Contattare l'assistenza tecnica.";
            case NO_CREDIT:
                return "Non disponi di crediti sufficienti per poter inviare la fattura alla piattaforma di fatturazione. E' necessario acquistare pacchetti aggiuntivi.";
            case ALREADY_SEND:
                return "Fattura già trasmessa alla piattaforma di fatturazione";
            case NOT_UPDATED:
                return "Le fatture selezionate sono state saltate.Prima inviare le fatture e poi verificare lo stato.";
        }
        return super.traduceMessage(messageCode);
    }

    /**
     * The credit-check table reuses the account messages, but 403 reads as an expired licence
     * instead of cannot-delete. Codes 204 and 412 are handled only here, while 300 is handled only
     * in traduceMessage, so traduceMessageCrediti(300) yields "Errore generico (300)".
     */
    public String traduceMessageCrediti(int messageCode) {
        switch (messageCode) {
            case SUCCESS:
                return super.traduceMessage(0);
            case UNAUTHORIZED:
                return "Verificare account del servizio di fatturazione elettronica.";
            case INFO_NOT_FOUND:
                return "Dati mancanti per la verifica dei crediti alla piattaforma di fatturazione";
            case NOT_FOUND:
                return "Non esiste nessun account di fatturazione legato al codice di attivazione inserito. Contattare l'assistenza tecnica";
            case NOT_CONFIGURED:
                return "Mancata configurazione REST API.";
            case NO_CREDIT_FONCLIK:
            case NO_CREDIT:
                return "Non disponi di crediti sufficienti per poter inviare la fattura alla piattaforma di fatturazione. E' necessario acquistare pacchetti aggiuntivi.";
            case CANT_DELETE:
                return "Licenza scaduta";
            case UPDATE_INFO:
                return "E' necessario accedere alla piattaforma Cloud FatturaConMe.it per effettuare la firma dei contratti.";
            case ALREADY_EXISTS:
                return "Il codice di attivazione risulta già utilizzato da un'altra postazione. Contattare l'assistenza tecnica.";
            case FATTURAONCLICK_SCADUTO:
            case FATTURAONCLICK_SCADUTO_2:
                return "Il servizio di fatturazione risulta disattivato!";
        }
        return super.traduceMessage(messageCode);
    }
}
