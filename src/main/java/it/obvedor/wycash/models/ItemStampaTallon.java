/*
 * Holds one printable tallon line: a description, a tipo, a quantity and an optional
 * RaggruppamentoTallon that supplies the group label and id.
 */
package it.obvedor.wycash.models;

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

    public ItemStampaTallon(ItemStampaTallon itemStampaTallon){
        // Copies descrizione, tipo and group but always sets qty to 1, so a source with qty 3
        // yields a copy with qty 1.
        this(itemStampaTallon.descrizione, itemStampaTallon.tipo, 1, itemStampaTallon.raggruppamentoTallon);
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
        // A null group falls back to the label TALLONS.
        return raggruppamentoTallon != null ? raggruppamentoTallon.getDescrizione() : "TALLONS";
    }

    public int getIdTallon(){
        // Needs a non-null group. Unlike getDescrizioneTallon there is no fallback here, so a null
        // group throws NullPointerException.
        return raggruppamentoTallon.getId();
    }
}
