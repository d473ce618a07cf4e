package it.brasabex.library.printerlibrary.axon;

import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;

/**
 * A reply of an Axon (Micrelec) fiscal printer. The received string is the reply payload, fields
 * separated by "/": field 0 is the printer state, field 1 echoes the command, field 2 is the
 * printer's error code and the rest is the data of the command. Status 0 is success; positive
 * statuses are printer states, negative ones are the library's codes ("-5500" followed by the
 * printer error code for the errors that have one, -55006 for any other printer error).
 */
public class AxonMicrelecReplyPacketData extends ReplyPacketData {

    public static final int STATE_DOCUMENT_OPEN = 20;
    public static final int STATE_NON_FISCAL_OPEN = 21;
    public static final int STATE_PAPER_END = 30;
    public static final int STATE_COVER_OPEN = 31;
    public static final int STATE_INACTIVE_PERIOD = 40;
    public static final int STATE_ERROR = 94;

    public static final int CONNECTION_ERROR = -55003;
    public static final int PRINTER_ERROR = -55006;
    public static final int NO_REPLY = -550010;
    public static final int BUSY = -550011;

    /** Printer error codes that get a status of their own, "-5500" followed by the code. */
    private static final int[] OWN_STATUS_CODES = {13, 14, 15, 16, 18, 20};

    public AxonMicrelecReplyPacketData(int status, String receivedString) {
        super(status, receivedString);
    }

    /**
     * Reads a reply payload: status 0 when state and error code are both zero, the state when the
     * printer is not ready, else the status for the error code.
     */
    public static AxonMicrelecReplyPacketData parse(String payload) {
        String[] fields = payload.split("/", -1);
        int state = fields.length > 0 ? toInt(fields[0]) : -1;
        int error = fields.length > 2 ? toInt(fields[2]) : -1;
        if (state < 0 || error < 0)
            return new AxonMicrelecReplyPacketData(PRINTER_ERROR, payload);
        if (error != 0)
            return new AxonMicrelecReplyPacketData(statusForError(error), payload);
        return new AxonMicrelecReplyPacketData(state, payload);
    }

    static int statusForError(int error) {
        for (int code : OWN_STATUS_CODES)
            if (code == error)
                return Integer.parseInt("-5500" + error);
        return PRINTER_ERROR;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The closure number that a fiscal closure reply carries in field 3. */
    public int getNumChiusura() {
        String[] fields = receivedString.split("/");
        return fields.length > 3 ? Math.max(toInt(fields[3]), 0) : 0;
    }

    public static boolean isInactivePeriod(int status) {
        return status == STATE_INACTIVE_PERIOD;
    }

    @Override
    public String getErrorMessage() {
        String message = getErrors(status);
        String[] fields = receivedString.split("/");
        if (status == PRINTER_ERROR && fields.length > 2)
            message += " (errore " + fields[2] + ")";
        return message;
    }

    public static String getErrors(int status) {
        switch (status) {
            case 0:
                return "Operazione completata";
            case STATE_DOCUMENT_OPEN:
                return "Documento aperto sulla stampante fiscale";
            case STATE_NON_FISCAL_OPEN:
                return "Documento non fiscale aperto sulla stampante fiscale";
            case STATE_PAPER_END:
                return "Fine carta. Sostituire il rotolo e riprovare.";
            case STATE_COVER_OPEN:
                return "Coperchio della stampante aperto";
            case STATE_INACTIVE_PERIOD:
                return "Periodo di inattività: eseguire la chiusura fiscale";
            case STATE_ERROR:
                return "Stampante fiscale in errore";
            case -55002:
                return "Impossibile scrivere sul display";
            case CONNECTION_ERROR:
                return "Verificare la connessione con la stampante fiscale e riprovare.";
            case -55005:
                return "Comando non riconosciuto";
            case PRINTER_ERROR:
                return "La stampante fiscale ha segnalato un errore";
            case NO_REPLY:
                return "La stampante fiscale non ha risposto";
            case BUSY:
                return "La stampante fiscale è occupata";
            case -550013:
                return "Operazione di cassa già aperta";
            case -550014:
                return "Nessuna operazione di cassa aperta";
            case -550015:
                return "Importo non valido per l'operazione di cassa";
            case -550016:
                return "Documento già aperto sulla stampante fiscale";
            case -550018:
                return "Cassetto non collegato";
            case -550019:
                return "Stampa interrotta: verificare l'ultimo documento stampato";
            case -550020:
                return "È necessario eseguire la chiusura fiscale";
            case -550021:
                return "Nessuna ricevuta da stampare";
            case -5500100:
                return "Reparti non configurati per le aliquote di servizio";
            default:
                return "Si è verificato un errore con la stampante fiscale (" + status + ")";
        }
    }
}
