/*
 * Immutable snapshot of one customer record, except id and gybCode, which have setters. Every
 * address helper builds a temporary destination from the customer's own fields through sede() and
 * hands the formatting to it, so the customer's address and its stored destinations are formatted
 * by the same code. The two lists are kept by reference, not copied.
 */
package it.obvedor.wycash.models.customer;

import android.content.Context;

import java.util.ArrayList;

/**
 * Customer of the registry (tb_clienti), invoiced by the electronic invoice: company or person,
 * address, tax codes, delivery channel (codice destinatario or PEC) and delivery destinations.
 */
public class Cliente {

    /**
     * id and gybCode are the only non-final fields; any other change needs a new Cliente.
     */
    private long id;
    private final int countryId;
    private final String ragioneSociale;
    private final String indirizzo;
    private final String cap;
    private final String provincia;
    private final String city;
    private final String phone;
    private final String fax;
    private final String piva;
    private final String cf;
    private final String note;
    private final String email;
    private final int tipoSoggetto;
    private final String pec;
    private final String codiceDestinatario;
    private final String nome;
    private final String cognome;
    /**
     * Kept by reference: the getter returns this same list, so a caller that modifies it changes
     * this customer's data too.
     */
    private final ArrayList<RiferimentoAmministrativo> riferimentiAmministrativi;
    private final boolean splitPayment;
    private final int pagamentoDefault;
    private int gybCode;
    /**
     * Also kept by reference; getDestinazioniWithDef reads it on each call, so later changes to
     * this list show up in the next result.
     */
    private final ArrayList<Destinazione> destinazioni;

    /**
     * tipoSoggetto 1 is a private person (shown by surname and name), 4 a public administration
     * (which has administrative references).
     */
    public Cliente(long id, int countryId, String ragioneSociale, String indirizzo, String cap, String provincia, String city, String phone, String fax, String piva, String cf, String note, String email, int tipoSoggetto, String pec, String codiceDestinatario, String nome, String cognome, ArrayList<RiferimentoAmministrativo> riferimentiAmministrativi, boolean splitPayment, int pagamentoDefault, int gybCode, ArrayList<Destinazione> destinazioni) {
        this.id = id;
        this.countryId = countryId;
        this.ragioneSociale = ragioneSociale;
        this.indirizzo = indirizzo;
        this.cap = cap;
        this.provincia = provincia;
        this.city = city;
        this.phone = phone;
        this.fax = fax;
        this.piva = piva;
        this.cf = cf;
        this.note = note;
        this.email = email;
        this.tipoSoggetto = tipoSoggetto;
        this.pec = pec;
        this.codiceDestinatario = codiceDestinatario;
        this.nome = nome;
        this.cognome = cognome;
        this.riferimentiAmministrativi = riferimentiAmministrativi;
        this.splitPayment = splitPayment;
        this.pagamentoDefault = pagamentoDefault;
        this.gybCode = gybCode;
        this.destinazioni = destinazioni;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getCountryId() {
        return countryId;
    }

    public String getRagioneSociale() {
        return ragioneSociale;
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

    public String getCity() {
        return city;
    }

    public String getPhone() {
        return phone;
    }

    public String getFax() {
        return fax;
    }

    public String getPiva() {
        return piva;
    }

    public String getCf() {
        return cf;
    }

    public String getNote() {
        return note;
    }

    public String getEmail() {
        return email;
    }

    public int getTipoSoggetto() {
        return tipoSoggetto;
    }

    public String getPec() {
        return pec;
    }

    public String getCodiceDestinatario() {
        return codiceDestinatario;
    }

    public String getNome() {
        return nome;
    }

    public String getCognome() {
        return cognome;
    }

    public ArrayList<RiferimentoAmministrativo> getRiferimentiAmministrativi() {
        return riferimentiAmministrativi;
    }

    public boolean isSplitPayment() {
        return splitPayment;
    }

    public int getPagamentoDefault() {
        return pagamentoDefault;
    }

    public int getGybCode() {
        return gybCode;
    }

    public void setGybCode(int gybCode) {
        this.gybCode = gybCode;
    }

    public ArrayList<Destinazione> getDestinazioni() {
        return destinazioni;
    }

    /**
     * The customer's own address as a destination (id 0, the one printers don't repeat).
     */
    private Destinazione sede() {
        // Built fresh on each call from the current fields, so the customer's own address is never
        // added to the destinazioni field; the true flag and the trailing empty string are passed
        // to Destinazione as given.
        return new Destinazione(0, true, ragioneSociale, indirizzo, cap, provincia, city, "");
    }

    /**
     * Address, cap, city and province joined, the address on its own line when newRow.
     */
    public String getIndirizzoInfo(boolean newRow) {
        // All formatting, including how newRow splits the lines, is done by the destination's
        // toPrintNoRagione.
        return sede().toPrintNoRagione(newRow);
    }

    /**
     * The address lines cut to the printer's row width.
     */
    public String[] getIndirizzoInfoToPrintArray(int maxChar) {
        // toArray with an empty String array lets the list allocate an array of its exact size:
        // three address rows yield a String[3] in the same order.
        return sede().getIndirizzoInfoToPrintArray(maxChar).toArray(new String[0]);
    }

    /**
     * The customer's own address first, then the stored destinations.
     */
    public ArrayList<Destinazione> getDestinazioniWithDef(Context context) {
        // A new list on every call, so adding to or removing from the result leaves destinazioni
        // unchanged; with two stored destinations it has three entries, index 0 being the
        // customer's own address.
        ArrayList<Destinazione> list = new ArrayList<>();
        list.add(sede());
        // destinazioni must not be null here, since ArrayList.addAll throws NullPointerException
        // for a null collection.
        list.addAll(destinazioni);
        return list;
    }
}
