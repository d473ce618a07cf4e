package it.brasabex.automaticcash.protocol.models;

/**
 * Stand-in for the VNE Virtuo link library (no machine here; see AutomaticCash): the text of a reply message.
 */
public class ACTraduce {
    public static String traudceMess(String mess) {
        switch (String.valueOf(mess)) {
            case "BUSY": return "Cassetto occupato da un'altra operazione";
            case "DOOR_OPEN": return "Sportello aperto";
            case "SHORTAGE": return "Tagli insufficienti";
            case "NO_OPERATION": return "Nessuna operazione in corso";
            case "NOT_LOGGED": return "Operatore non collegato";
            default: return String.valueOf(mess);
        }
    }
}
