/*
 * Abstract base holding the fields shared by every card kind; subclasses hand all values to the
 * protected constructor, and each field but profilo is private and reached only through its getter
 * and setter. profilo is protected, so subclass code may read or replace it directly as well as
 * through setProfilo. No field is checked on the way in, so nulls and empty strings are kept as
 * given and every setter overwrites without a check.
 */
package it.obvedor.wycash.models.cards;

import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;

/**
 * What every card (fidelity, gift, prepaid) has: its number, holder, profile and whether it is
 * locked. idCassiere is the operator (or customer) the card was issued by.
 */
public abstract class CardBasic {

    private long id;
    private int idCassiere;
    private String numCard;
    private String nome;
    private String cognome;
    /**
     * Protected so subclass code can use it without the accessor; nothing in this class requires
     * it to be non-null.
     */
    protected FidelityProfilo profilo;
    private String email;
    private boolean locked;

    /**
     * Protected, so only subclasses create cards; each argument is assigned as given with no copy
     * or validation.
     */
    protected CardBasic(long id, int idCassiere, String numCard, String nome, String cognome, FidelityProfilo profilo, String email, boolean locked) {
        this.id = id;
        this.idCassiere = idCassiere;
        this.numCard = numCard;
        this.nome = nome;
        this.cognome = cognome;
        this.profilo = profilo;
        this.email = email;
        this.locked = locked;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getIdCassiere() {
        return idCassiere;
    }

    public void setIdCassiere(int idCassiere) {
        this.idCassiere = idCassiere;
    }

    public String getNumCard() {
        return numCard;
    }

    public void setNumCard(String numCard) {
        this.numCard = numCard;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getCognome() {
        return cognome;
    }

    public void setCognome(String cognome) {
        this.cognome = cognome;
    }

    public FidelityProfilo getProfilo() {
        return profilo;
    }

    public void setProfilo(FidelityProfilo profilo) {
        this.profilo = profilo;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
