/*
 * Keeps integer result codes for the fiscal printer's web service and turns any code into an
 * Italian message for the user. getErrorMessage is a single switch that keeps no state. Codes
 * without a case, including OK, SUCCESS and GENERIC_ERROR, fall to the default text, which asks
 * the user to check the printer connection. Some constants share their codes with cases, so their
 * messages come from the same switch.
 */
package it.brasabex.library.printerlibrary.olivetti;

public class OlivettiWSErrors {
    /**
     * This is the zero result code. getErrorMessage has no case for it, so asking for its message
     * returns the default failure text.
     */
    public static final int OK = 0;

    //ERRORI DI SISTEMA
    public static final int GENERIC_ERROR = 9999;
    /**
     * EXCEPTION, CONNECTION_ERROR and COVER_OPENED each have their own case at the end of
     * getErrorMessage. INACTIVE_PERIOD has none and gets the default text.
     */
    public static final int EXCEPTION = 9998;
    public static final int CONNECTION_ERROR = 9997;
    public static final int COVER_OPENED = 9996;
    public static final int INACTIVE_PERIOD = 9995;

    //ERRORI SPECIFICI
    public static final int SUCCESS = 1000;
    /**
     * SUCCESS (1000) has no case in getErrorMessage, while PAPER_END (1998) shares its message
     * with 1017.
     */
    public static final int PAPER_END = 1998;

    //ERRORI WEB SERVICE OPERATIVO
    public static String getErrorMessage(int error) {
        // Looks the code up in one switch where each case returns at once, so no case falls into
        // the next. Stacked labels such as 1017 and 1998 share one text. Codes are compared
        // exactly, so 1009, which sits between the listed 1008 and 1010, still gets the default.
        switch (error) {
            // Codes 500 to 504 report faults in reading the XML command: starting the parser, a
            // missing report file, a wrong or unhandled command, or a wrong constant value in a
            // tag.
            case 500:
                return "Impossibile trovare la descrizione associata al codice di errore richiesto";
            case 501:
                return "Errore nell'inizializzazione del parser XML";
            case 502:
                return "File di rapporto non presente sul CRF. Assicurarsi di vare eseguito il rapporto stesso";
            case 503:
                return "Errore nel xml di comando. L'elenco riporta un comando non corretto o non gestito";
            case 504:
                return "Il tag xml riporta un valore costante non corretto";

            // Codes 1001 to 1017 cover the register's connection, unhandled or invalid commands,
            // an open cover, and the state of the receipt and journal paper rolls. Several paper
            // messages say that printing resumes by itself once the roll is replaced.
            case 1001:
                return "Registratore di cassa non connesso o connessione persa durante l'eleborazione";
            case 1002:
                return "Comando non gestito dal registratore di cassa";
            case 1003:
                return "Valori per il comando non corretti";
            case 1004:
                return "Errore di blocco carta rotolo scontrino";
            case 1005:
                return "Comando non compatibile";
            case 1006:
                return "Sportello del registratore di cassa aperto";
            case 1007:
                return "Fine carta o jam su rotolo scontrino";
            case 1008:
                return "Errore di natura generica";
            case 1010:
                return "Il rotolo dello scontrino e’ prossimo alla fine";
            case 1011:
                return "Manca il rotolo scontrino!";
            case 1012:
                return "Il rotolo del giornale e’ prossimo alla fine";
            case 1013:
                return "Manca il rotolo del giornale. Sostituire il rotolo, la stampa completerà in automatico.";
            case 1014:
                return "Il rotolo scontrino e del giornale sono prossimi alla fine";
            case 1015:
                return "Rotolo scontrino prossimo alla fine. Manca il rotolo giornale. Sostituire il rotolo, la stampa completerà in automatico.";
            case 1016:
                return "Manca il rotolo dello scontrino. Il rotolo giornale e’prossimo alla fine. Sostituire il rotolo, la stampa completerà in automatico.";
            case 1017:
            case 1998:
                return "Fine carta. Sostituire il rotolo, la stampa completerà in automatico.";
            case 1999:
                return "Errore chiave in assetto locale";

            // Codes 1030 to 1098 describe the fiscal module. They include full fiscal memory, an
            // overflowed internal register, an invalid discount and a total below zero. Others
            // cover a date earlier than the last fiscalization, a due fiscal closure report, and
            // states where a report, a receipt, a payment or a closing is still pending. The rest
            // cover data transmission and database errors and faults that need technical service.
            case 1030:
                return "Memoria fiscale esaurita";
            case 1031:
                return "Chiamate allo stack oltre il limite supportato";
            case 1032:
                return "L'operazione richiesta ha portato in overflow il registro interno";
            case 1033:
                return "Operazione di sconto non valida";
            case 1035:
                return "Il totale dello scontrino e’minore di zero";
            case 1038:
                return "La data e’ minore dell 'ultima fiscalizzazione";
            case 1039:
                return "Eseguire rapporto chiusura fiscale!";
            case 1040:
                return "Modulo fiscale in stato di rapporto fiscale aperto";
            case 1041:
                return "Modulo fiscale in stato di Monitor";
            case 1042:
                return "Scontrino fiscale aperto";
            case 1043:
                return "Scontrino non fiscale aperto";
            case 1044:
                return "Modulo fiscale in attesa di pagamento";
            case 1045:
                return "Modulo fiscale in attesa di chiusura scontrino";
            case 1046:
                return "Appendice scontrino aperta";
            case 1050:
                return "Errore fisico di trasmissione dati";
            case 1051:
                return "Errore fisico di ricezione dati";
            case 1052:
                return "Errore stato segnali del modem";
            case 1053:
                return "Errore database non formattato";
            case 1054:
                return "Errore elemento già presente";
            case 1055:
                return "Errore elemento non esistente";
            case 1056:
                return "Errore database pieno";
            case 1082:
                return "L'ECR e’ in attesa di restart. E' richiesto l'intervento dell'assistenza tecnica";
            case 1085:
                return "La memoria fiscale EPROM dell'ECR e’ danneggiata. E' richiesto l'intervento dell'assistenza tecnica";
            case 1095:
                return "L'ECR e’ in attesa dell'invio dell'identificativo di integrazione";
            case 1098:
                return "Anomalia carta. Sostituire il rotolo, la stampa completerà in automatico.";

            // Codes 5000 to 5025 come from the service layer. They cover an unknown method or
            // request, an invalid Content-Type or Content-Length, memory and client-address
            // failures, timeouts and the XML signature. Others cover files, the socket to the
            // register and a device in use by another client. The last ones cover an open receipt,
            // reports not yet run, and database or archive failures.
            case 5000:
                return "Metodo non riconosciuto!";
            case 5001:
                return "Richiesta di servizio non supportata!";
            case 5002:
                return "Content-Type non valido!";
            case 5003:
                return "Content-Length non valido!";
            case 5004:
                return "Impossibile allocare memoria";
            case 5005:
                return "Impossibile l'eggere l'ip address del client";
            case 5006:
                return "Errore nel richiamo del comando. E' stato specificato un comando non valido oppure i parametri associati al comando non sono corretti";
            case 5007:
                return "Errore di time out verso l'applicazione Server. Impossibile inviare i dati verso il Server";
            case 5008:
                return "Errore nella firma digitale del file XML";
            case 5009:
                return "Errore, il file specificato non esiste. Verificare il nome oppure il percorso del file indicato";
            case 5010:
                return "Errore nell'apertura del file di sessione";
            case 5011:
                return "Errore nell'apertura del socket di comunicazione con ECR";
            case 5015:
                return "Errore di trasmissione";
            case 5016:
                return "Errore di ricezione";
            case 5017:
                return "Non e' possibile accedere alla periferica perche' in uso da un altro client";
            case 5018:
                return "Impossibile eseguire l'operazione perche’ vi e' uno scontrino aperto";
            case 5019:
                return "Impossibile eseguire l'operazione perche’ non sono stati eseguiti i rrapporti";
            case 5020:
                return "Aggiornamento dei database fallito.Uno o piu ' database non e' correttamente compilato";
            case 5021:
                return "Creazione del database fallita.Il CRF non e ' in condizione di supportare la richiesta";
            case 5022:
                return "Impossibile eseguire l'operazione. Non vi e' alcun database disponibile per quella data";
            case 5023:
                return "Creazione dell 'archivio dei rapporti fallito. Non vi sono rapporti disponibili";
            case 5024:
                return "Lettura dei dati di maintenance fallita.Non vi sono dati disponibili";
            case 5025:
                return "La data sul modulo fiscale e’ stata impostata ma non e’ stato possibile modificare la data di sistema";

            // 8008 rejects a command, and 8029 flags a wrong fiscal or lottery code.
            case 8008:
                return "Comando non consentito.";
            case 8029:
                return "Codice Fiscale/Lotteria errato";

            // These three cases match COVER_OPENED, CONNECTION_ERROR and EXCEPTION, so those
            // constants map straight to their own texts.
            case 9996:
                return  "Coperchio aperto";
            case 9997:
                return "Verificare la connessione con la stampante fiscale e riprovare.";
            case 9998:
                return "Si è verificata una eccezione. Riprovare.";
            // Every code without a case reaches this line, including 0, 1000, 9995 and 9999. It
            // treats the failure as a connection problem and asks the user to retry.
            default:
                return "Si è verificato un errore. Verificare la connessione con la stampante fiscale e riprovare.";
        }
    }
}
