package it.brasabex.cashmaticalibray.protocol;

/**
 * Stand-in for the CashMatic library's outcome of an operation (no device here): result byte
 * (0xF0 = done), error byte (0xAB banknotes, 0xAC coins), amount inserted, dispensed and not
 * dispensed.
 */
public class ResultTransaction {
    private final int result;
    private final int error;
    private final double amount;
    private final double amountDispense;
    private final double amountNotDispense;

    public ResultTransaction(int result, int error, double amount, double amountDispense, double amountNotDispense) {
        this.result = result;
        this.error = error;
        this.amount = amount;
        this.amountDispense = amountDispense;
        this.amountNotDispense = amountNotDispense;
    }

    public int getResult() {
        return result;
    }

    public int getError() {
        return error;
    }

    public double getAmount() {
        return amount;
    }

    public double getAmountDispense() {
        return amountDispense;
    }

    public double getAmountNotDispense() {
        return amountNotDispense;
    }

    public static String traduceMessage(int result) {
        switch ((byte) result) {
            case (byte) 0xF0: return "Operazione completata";
            case (byte) 0xF2: return "Errore generico";
            case (byte) 0xF3: return "Parametri non validi";
            case (byte) 0xF4: return "Troppi dati";
            case (byte) 0xF5: return "Comando al momento non processabile";
            case (byte) 0xF7: return "Errore nella codifica del messaggio";
            default: return "Errore " + result;
        }
    }
}
