/*
 * Holds one tallon line to print: description, type, quantity and an optional grouping. The copy
 * constructor reuses another item's description, type and grouping with the quantity forced to 1.
 * The grouping supplies the group description, falling back to "TALLONS", and the group id.
 */
package it.obvedor.wycash.models.stampa;

import it.obvedor.wycash.models.RaggruppamentoTallon;

/**
 * Item destinato alla stampa di un tallon
 */
public class ItemStampaTallon {
    private final String descrizione;
    private final String tipo;
    private final double qty;
    private final RaggruppamentoTallon raggruppamentoTallon;

    public ItemStampaTallon(String descrizione, String tipo, double qty, RaggruppamentoTallon raggruppamentoTallon) {
        this.descrizione = descrizione;
        this.tipo = tipo;
        this.qty = qty;
        this.raggruppamentoTallon = raggruppamentoTallon;
    }

    public ItemStampaTallon(ItemStampaTallon tallon) {
        // The quantity is always 1, whatever the source holds: a source with quantity 3 yields a
        // copy with quantity 1.
        this(tallon.descrizione, tallon.tipo, 1, tallon.raggruppamentoTallon);
    }

    public String getDescrizione() {
        return descrizione;
    }

    public String getTipo() {
        return tipo;
    }

    public double getQty() {
        return qty;
    }

    public String getDescrizioneTallon() {
        // Without a grouping the fixed label "TALLONS" is returned.
        if (raggruppamentoTallon != null) {
            return raggruppamentoTallon.getDescrizione();
        }
        return "TALLONS";
    }

    public int getIdTallon() {
        // Needs a non-null grouping: unlike getDescrizioneTallon there is no fallback, so a null
        // grouping throws NullPointerException.
        return raggruppamentoTallon.getId();
    }
}
