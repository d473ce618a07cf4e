package it.brasabex.pagaamicolibrary.protocol;

/**
 * Stand-in for the PagAmico library's error texts (no device here).
 */
public class TraduceError {

    /**
     * The texts of an error list, one letter per device error, ended by "0"; "" when none.
     */
    public static String traduceErrorList(String errorList) {
        StringBuilder b = new StringBuilder();
        for (char c : errorList.toCharArray()) {
            if (c == '0') break;
            b.append(b.length() > 0 ? "\n" : "").append(c == 'D' ? "Sportello aperto" : c == 'R' ? "Resto insufficiente" : "Errore " + c);
        }
        return b.toString();
    }

    public static String errorCodeParser(int errorCode) {
        switch (errorCode) {
            case 0: return "Nessun errore";
            case 1: return "Password errata";
            case 2: return "Cassetto occupato";
            case 3: return "Sportello aperto";
            case 4: return "Tagli insufficienti";
            case 5: return "Nessuna operazione in corso";
            default: return "Errore " + errorCode;
        }
    }

    public static String erroCodePrelievo(String operation, int errorCode) {
        return operation + " : " + errorCodeParser(errorCode);
    }
}
