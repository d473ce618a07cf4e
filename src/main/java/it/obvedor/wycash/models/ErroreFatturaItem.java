/*
 * Holds one final error record about an invoice: number, series, date, message, and optionally a
 * rejection type, suggestion, error code, note and a list of nested detail records. Each of the
 * four constructors fills its own subset of fields and sets the rest to "", or 0 for the number.
 * The int-status constructor turns a status code into a fixed Italian user message through
 * decodeErr. toString puts the number, series, date and message on one line.
 */
package it.obvedor.wycash.models;

import it.obvedor.wycash.message.MessageFatturaS;
import it.obvedor.wycash.message.ResultBase;

import java.util.ArrayList;

public class ErroreFatturaItem {
    private final long numero;
    private final String serie;
    private final String data;
    private final String note;
    private final String tipoScartoFattura;
    private final String suggerimento;
    private final String codiceErrore;
    private final String errore;
    /**
     * Three constructors create a new empty list. The six-argument one stores the caller's list
     * reference as given, so later changes to that list show here.
     */
    private final ArrayList<ErroreFatturaItem> dettaglioErrore;

    public ErroreFatturaItem(long numero, String serie, String data, String errore) {
        this.numero = numero;
        this.serie = serie;
        this.data = data;
        this.note = "";
        this.tipoScartoFattura = "";
        this.suggerimento = "";
        this.codiceErrore = "";
        this.errore = errore;
        dettaglioErrore = new ArrayList<>();
    }

    /**
     * Leaves codiceErrore, note and suggerimento empty. The caller supplies the rejection type and
     * the detail list.
     */
    public ErroreFatturaItem(long numero, String tipoScartoFattura, String serie, String data, String errore, ArrayList<ErroreFatturaItem> dettaglioErrore) {
        this.numero = numero;
        this.codiceErrore = "";
        this.note = "";
        this.serie = serie;
        this.data = data;
        this.suggerimento = "";
        this.tipoScartoFattura = tipoScartoFattura;
        this.errore = errore;
        this.dettaglioErrore = dettaglioErrore;
    }

    /**
     * Leaves the number at 0 and the series and rejection type empty. It is the only constructor
     * that sets an error code, a suggestion and a note.
     */
    public ErroreFatturaItem(String codiceErrore, String errore, String data, String suggerimento, String note) {
        this.numero = 0;
        this.codiceErrore = codiceErrore;
        this.serie = "";
        this.tipoScartoFattura = "";
        this.data = data;
        this.suggerimento = suggerimento;
        this.errore = errore;
        this.note = note;
        dettaglioErrore = new ArrayList<>();
    }

    /**
     * Looks up the message text with decodeErr before delegating to the four-argument constructor.
     */
    public ErroreFatturaItem(long numero, String serie, String data, int codice) {
        this(numero, serie, data, decodeErr(codice));
    }

    public long getNumero() {
        return numero;
    }

    public String getSerie() {
        return serie;
    }

    public String getData() {
        return data;
    }

    public String getErrore() {
        return errore;
    }

    public ArrayList<ErroreFatturaItem> getDettaglioErrore() {
        return dettaglioErrore;
    }

    public String getSuggerimento() {
        return suggerimento;
    }

    /**
     * The case labels are constants from MessageFatturaS and ResultBase. They must be compile-time
     * constants with distinct values for this switch to compile. Any status without a case gets
     * the generic retry message.
     */
    private static String decodeErr(int status) {
        switch (status) {
            case MessageFatturaS.ALREADY_SEND:
                return "Fattura gi\u00e0 trasmessa alla piattaforma FatturaConMe.it";
            case MessageFatturaS.NO_CREDIT:
                return "Non disponi di crediti sufficienti per poter inviare la fattura alla piattaforma FatturaConMe.it. E' necessario acquistare pacchetti aggiuntivi.";
            case MessageFatturaS.ALREADY_EXISTS:
                return "Il codice di attivazione risulta gi\u00e0 utilizzato da un'altra postazione. Contattare l'assistenza tecnica.";
            case MessageFatturaS.UPDATE_INFO:
                return "E' necessario accedere alla piattaforma Cloud FatturaConMe.it per effettuare la firma dei contratti.";
            case MessageFatturaS.NOT_FOUND:
                return "Non esiste nessun account FatturaConMe.it legato al codice di attivazione inserito. Contattare l'assistenza tecnica.";
            case MessageFatturaS.UNAUTHORIZED:
                return "Accesso non autorizzato. Contattare l'assistenza tecnica.";
            case MessageFatturaS.INFO_NOT_FOUND:
                return "Dati mancanti per la trasmissione della fattura alla piattaforma FatturaConMe.it";
            case ResultBase.CONNECTION_ERROR:
                return "Verificare la connessione ad Internet e riprovare.";
            default:
                return "Si è verificato un errore. Riprovare.";
        }
    }

    public String getNote() {
        return note;
    }

    public String getCodiceErrore() {
        return codiceErrore;
    }

    public String getTipoScartoFattura() {
        return tipoScartoFattura;
    }

    /**
     * For number 12 and series "A", this gives "Fattura :12/A, di data :" followed by the date,
     * then " -  " and the message.
     */
    public String toString() {
        return "Fattura :" + numero + "/" + serie + ", di data :" + data + " -  " + getErrore();
    }
}
