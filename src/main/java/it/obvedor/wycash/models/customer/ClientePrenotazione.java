/*
 * Serializable, so an instance can be written with Java serialization together with its long and
 * String fields. Only id and note can change after construction; name, surname, phone and
 * tipoCliente are fixed.
 */
package it.obvedor.wycash.models.customer;

import java.io.Serializable;

/**
 * Customer of a booking or take-away order: only name, phone and a note.
 * tipoCliente tells which screen created it.
 */
public class ClientePrenotazione implements Serializable {

    private long id;
    private final String nome;
    private final String cognome;
    private String note;
    private final String phone;
    private final String tipoCliente;

    public ClientePrenotazione(long id, String nome, String cognome, String note, String phone, String tipoCliente) {
        this.id = id;
        this.nome = nome;
        this.cognome = cognome;
        this.note = note;
        this.phone = phone;
        this.tipoCliente = tipoCliente;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public String getCognome() {
        return cognome;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getPhone() {
        return phone;
    }

    public String getTipoCliente() {
        return tipoCliente;
    }

    @Override
    public String toString() {
        // Joins surname and name with a space and trims both ends: cognome "AB" and nome "" give
        // "AB" rather than "AB ", while a null part appears as the text "null", as string
        // concatenation prints it.
        return (cognome + " " + nome).trim();
    }

}
