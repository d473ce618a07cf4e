/*
 * Default translator from ResultBase codes to Italian messages. The shown subclasses call it
 * through super for every code they do not handle.
 */
package it.obvedor.wycash.message;

public class TraduceMessageBase implements ResultBase {
    @Override
    public String traduceMessage(int messageCode) {
        switch (messageCode) {
            case SUCCESS:
                return "Operazione completata con successo";
            case COVER_ROLLPAPER_ERROR:
                return "Veririfcare lo stato della stampante.Cover aperto o carta esaurita";
            case NOT_FOUND:
                return "Nessun risultato trovato";
            case ERROR_SERVER:
                return "Si è verificato un errore lato server";
            case EXCEPTION:
                return "Si è verificata un'eccezione.Riprovare";
            case CONNECTION_ERROR:
                return "Verificare la connessione e riprovare.";
            case GENERIC_ERROR:
                return "Si è verificato un errore generico.Riprovare";
            // Only seven codes have their own text. Others, such as IS_LOCKED (-11) or RELOAD_APP
            // (508), return for example "Errore generico (-11)", so the result is never null.
            default:
                return "Errore generico (" + messageCode + ")";
        }
    }
}
