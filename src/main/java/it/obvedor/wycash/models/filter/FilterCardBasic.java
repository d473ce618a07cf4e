/*
 * Carries a search text plus a fidelity profile and type for a card lookup, with no logic beyond
 * trimming the text at construction.
 */
package it.obvedor.wycash.models.filter;

import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;

public class FilterCardBasic {

    private String textToSearch;
    private FidelityProfilo fidelityProfilo;
    private FidelityProfilo.FidelityType fidelityType;

    public FilterCardBasic(String textToSearch, FidelityProfilo fidelityProfilo, FidelityProfilo.FidelityType fidelityType) {
        // Trimming happens only here: setTextToSearch stores its argument untrimmed. A null text
        // throws NullPointerException at this call.
        this.textToSearch = textToSearch.trim();
        this.fidelityProfilo = fidelityProfilo;
        this.fidelityType = fidelityType;
    }

    public FidelityProfilo.FidelityType getFidelityType() {
        return fidelityType;
    }

    public void setFidelityType(FidelityProfilo.FidelityType fidelityType) {
        this.fidelityType = fidelityType;
    }

    public String getTextToSearch() {
        return textToSearch;
    }

    public void setTextToSearch(String textToSearch) {
        this.textToSearch = textToSearch;
    }

    public FidelityProfilo getFidelityProfilo() {
        return fidelityProfilo;
    }

    public void setFidelityProfilo(FidelityProfilo fidelityProfilo) {
        this.fidelityProfilo = fidelityProfilo;
    }
}
