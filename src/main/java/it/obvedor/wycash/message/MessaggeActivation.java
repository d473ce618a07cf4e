/*
 * Translates activation responses into Italian messages. It mixes server codes declared here with
 * the SUCCESS, EXCEPTION and GENERIC_ERROR codes inherited from ResultBase. Any code not listed
 * goes to TraduceMessageBase.
 */
package it.obvedor.wycash.message;

public class MessaggeActivation extends TraduceMessageBase {
    /**
     * These are instance fields, but being final with constant initialisers they are compile-time
     * constants and can serve as case labels. UNAUTHORIZED and ALREADY_EXISTS hide the negative
     * ResultBase values of the same names.
     */
    public final int ERROR = 500;
    public final int UPDATE_INFO = 498;
    public final int UNAUTHORIZED = 401;
    public final int EXPIRED = 497;
    public final int ALREADY_EXISTS = 499;
    public static final int SUCCES_CONTRACT = 202;
    public final int ERROR_CODE = 404;
    public final int INFO_NOT_FOUND = 400;

    public MessaggeActivation() {
        super();
    }

    @Override
    public String traduceMessage(int messageCode) {
        switch (messageCode) {
            case SUCCESS:
                return "Applicazione attivata correttamente.";
            // Both local failure codes return the base exception text.
            case EXCEPTION:
            case GENERIC_ERROR:
                return super.traduceMessage(EXCEPTION);
            case ERROR_CODE:
                return "Codice di attivazione non valido. Riprovare.";
            case INFO_NOT_FOUND:
                return "Compilare tutti i campi obbligatori!";
            case ERROR:
                // Code 500 breaks out of the switch and reaches the final return. So
                // traduceMessage(500) gives the exception message rather than the base
                // server-error text.
                break;
            case UPDATE_INFO:
                return "E' necessario effettuare l'accesso alla piattaforma cloud FatturaConMe per effettuare l'upload della documentazione contrattuale.";
            case ALREADY_EXISTS:
                return "Il codice di attivazione risulta già utilizzato su un'altra postazione. Contattare l'assistenza tecnica.";
            case SUCCES_CONTRACT:
                return "Applicazione attivata correttamente.\n" +
                        "Ti ricordiamo che e' necessario effettuare il primo accesso alla piattaforma FatturaConMe.it per effettuare il primo ordine dei pacchetti.\n" +
                        "Fino a quel momento non potrai utilizzare i servizi offerti da FatturaConMe.it";
            case UNAUTHORIZED:
                return "Accesso non autorizzato. Contattare l'assistenza tecnica.";
            case EXPIRED:
                return "La tua licenza d'uso è scaduta. Contattare l'assistenza tecnica.";
            default:
                return super.traduceMessage(messageCode);
        }
        return super.traduceMessage(EXCEPTION);
    }
}
