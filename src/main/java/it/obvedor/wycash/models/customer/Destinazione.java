/*
 * Holds one address record with an id, a default flag, a description and notes. It can be built
 * from raw values or from a JSON object, and written back to JSON with a caller-supplied customer
 * id added. The JSON constructor and toJsonObj share their key names: the description goes under
 * "ragione_sociale", the city under "city", and "predefinito" is stored as 1 or 0. The two toPrint
 * methods join the non-blank address parts into text, and getIndirizzoInfoToPrintArray cuts the
 * multi-line form into fixed-width rows.
 */
package it.obvedor.wycash.models.customer;

import com.google.common.base.Splitter;

import it.brasabex.utilslibrary.Utils;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Destinazione implements Serializable {

    private int id;
    private boolean predefinito;
    private String descrizione;
    private String indirizzo;
    private String cap;
    private String provincia;
    private String citta;
    private String note;

    public Destinazione(int id, boolean predefinito, String descrizione, String indirizzo, String cap, String provincia, String citta, String note) {
        this.id = id;
        this.predefinito = predefinito;
        this.descrizione = descrizione;
        this.indirizzo = indirizzo;
        this.cap = cap;
        this.provincia = provincia;
        this.citta = citta;
        this.note = note;
    }

    /**
     * Each key is read with getInt or getString, so a missing key or a non-numeric "id" or
     * "predefinito" throws. The flag is true only when the stored number is exactly 1.
     */
    public Destinazione(JSONObject jsonObject) throws Exception {
        this(jsonObject.getInt("id"),
                jsonObject.getInt("predefinito") == 1,
                jsonObject.getString("ragione_sociale"),
                jsonObject.getString("indirizzo"),
                jsonObject.getString("cap"),
                jsonObject.getString("provincia"),
                jsonObject.getString("city"),
                jsonObject.getString("note"));
    }

    /**
     * Marks the entry as default and sets every address field to an empty string rather than null,
     * so the trim calls in the print methods work on this instance.
     */
    public Destinazione(int id, String ragioneSociale) {
        this(id, true, ragioneSociale, "", "", "", "", "");
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public boolean isPredefinito() {
        return predefinito;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public String getIndirizzo() {
        return indirizzo;
    }

    public String getCap() {
        return cap;
    }

    public String getProvincia() {
        return provincia;
    }

    public String getCitta() {
        return citta;
    }

    public String getNote() {
        return note;
    }

    /**
     * The customer id is not kept in this object and must be supplied by the caller. The JSON
     * constructor ignores the "id_cliente" key when reading.
     */
    public JSONObject toJsonObj(int idCliente) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", id);
        jsonObject.put("id_cliente", idCliente);
        jsonObject.put("ragione_sociale", getDescrizione());
        jsonObject.put("predefinito", predefinito ? 1 : 0);
        jsonObject.put("indirizzo", getIndirizzo());
        jsonObject.put("cap", getCap());
        jsonObject.put("provincia", getProvincia());
        jsonObject.put("city", getCitta());
        jsonObject.put("note", getNote());
        return jsonObject;
    }

    /**
     * Appends address, postal code, city and province in that order, skipping blank ones; newRow
     * only changes the separator after the address. For example, "Via Roma 1", "00100", "Roma" and
     * a blank province with newRow false build "Via Roma 1, 00100, Roma, ". A null field throws
     * NullPointerException on trim.
     */
    public String toPrint(boolean newRow) {
        StringBuilder s = new StringBuilder();
        if (!getIndirizzo().trim().isEmpty()) {
            s.append(getIndirizzo());
            s.append(newRow ? "\n" : ", ");
        }
        if (!getCap().trim().isEmpty()) {
            s.append(getCap());
            s.append(", ");
        }
        if (!getCitta().trim().isEmpty()) {
            s.append(getCitta());
            s.append(", ");
        }
        if (!getProvincia().trim().isEmpty()) {
            s.append(getProvincia());
        }
        // The comma case arises when the province is blank but an earlier part is present. The
        // trimmed text is then passed to Utils.substring with its length minus one. Otherwise the
        // trimmed text goes through Utils.fixStringSf20.
        if(s.toString().trim().endsWith(","))
            return Utils.substring(s.toString().trim(), s.toString().trim().length() - 1);
        else
            return Utils.fixStringSf20(s.toString().trim());
    }

    /**
     * Same joining as toPrint, but in the no-comma case it returns the trimmed text unchanged
     * instead of passing it through Utils.fixStringSf20.
     */
    public String toPrintNoRagione(boolean newRow) {
        StringBuilder s = new StringBuilder();
        if (!getIndirizzo().trim().isEmpty()) {
            s.append(getIndirizzo());
            s.append(newRow ? "\n" : ", ");
        }
        if (!getCap().trim().isEmpty()) {
            s.append(getCap());
            s.append(", ");
        }
        if (!getCitta().trim().isEmpty()) {
            s.append(getCitta());
            s.append(", ");
        }
        if (!getProvincia().trim().isEmpty()) {
            s.append(getProvincia());
        }
        if(s.toString().trim().endsWith(","))
            return Utils.substring(s.toString().trim(), s.toString().trim().length() - 1);
        else
            return s.toString().trim();
    }

    /**
     * Uses the newline form, so the address is its own row before chunking. For example, with
     * maxChar 10, "Via Roma 12" becomes "Via Roma 1" and "2". Carriage returns become spaces, and
     * accents are stripped from each chunk. Guava rejects a maxChar of zero or less with
     * IllegalArgumentException.
     */
    public ArrayList<String> getIndirizzoInfoToPrintArray(int maxChar) {
        ArrayList<String> list = new ArrayList<>();
        for (String row : toPrintNoRagione(true).split("\n")) {
            for (String rowpaper : Splitter.fixedLength(maxChar).split(row.replace("\r", " "))) {
                list.add(StringUtils.stripAccents(rowpaper));
            }
        }
        return list;
    }

    public void setPredefinito(boolean predefinito) {
        this.predefinito = predefinito;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public void setIndirizzo(String indirizzo) {
        this.indirizzo = indirizzo;
    }

    public void setCap(String cap) {
        this.cap = cap;
    }

    public void setProvincia(String provincia) {
        this.provincia = provincia;
    }

    public void setCitta(String citta) {
        this.citta = citta;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
