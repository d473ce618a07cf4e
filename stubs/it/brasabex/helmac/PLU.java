// Stand-in for the Helmac scale library (it.brasabex.helmac): one price look-up record sent to the scale.
package it.brasabex.helmac;

public class PLU {

    public enum eTipo {Peso, Corpo_piu}

    private final int id;
    private final float prezzo;
    private final String descrizione1;
    private final float tara;
    private final eTipo tipo;

    public PLU(int id, float prezzo, String descrizione1, float tara, eTipo tipo) {
        this.id = id;
        this.prezzo = prezzo;
        this.descrizione1 = descrizione1;
        this.tara = tara;
        this.tipo = tipo;
    }

    public int getID() {
        return id;
    }

    public float getPrezzo() {
        return prezzo;
    }

    public String getDescrizione1() {
        return descrizione1;
    }

    public float getTara() {
        return tara;
    }

    public eTipo getTipo() {
        return tipo;
    }
}
