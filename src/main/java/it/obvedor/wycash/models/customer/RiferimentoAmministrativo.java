/*
 * Mutable holder that pairs a description with a reference string and a default flag. It has no
 * logic beyond getters and setters, and nothing here keeps only one entry marked as default.
 */
package it.obvedor.wycash.models.customer;

public class    RiferimentoAmministrativo {
    private String descrizione;
    private String riferimento;
    private boolean predefinito;

    /**
     * The isPredefinito argument is stored in the predefinito field.
     */
    public RiferimentoAmministrativo(String descrizione, String riferimento, boolean isPredefinito) {
        this.descrizione = descrizione;
        this.riferimento = riferimento;
        this.predefinito = isPredefinito;
    }

    public boolean isPredefinito() {
        return predefinito;
    }

    public void setPredefinito(boolean predefinito) {
        this.predefinito = predefinito;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public String getRiferimento() {
        return riferimento;
    }

    public void setRiferimento(String riferimento) {
        this.riferimento = riferimento;
    }
}
