/*
 * Mutable sale line for a generic item: its text, an optional AliquotaIva and a quantity, plus an
 * id. The shorter constructors all feed the four-argument one, which sets every field.
 */
package it.obvedor.wycash.models;

public class VenditaVoceGenerica {
    private int id;
    private String voceGenerica;
    private AliquotaIva aliquotaIva;
    private double qta;

    /**
     * Line with rate and quantity but no stored id, which is set to 0.
     */
    public VenditaVoceGenerica(String voceGenerica,AliquotaIva aliquotaIva, double qta){
        this(0,voceGenerica,aliquotaIva,qta);
    }

    /**
     * Label-only item with a known id: aliquotaIva is left null and qta 0 until set.
     */
    public VenditaVoceGenerica(int id,String voceGenerica){
        this(id,voceGenerica,null,0);
    }

    /**
     * Same defaults as the id-based constructor, with id 0.
     */
    public VenditaVoceGenerica(String voceGenerica){
        this(0,voceGenerica,null,0);
    }

    public VenditaVoceGenerica(int id,String voceGenerica,AliquotaIva aliquotaIva, double qta){
       this.id = id;
       this.voceGenerica = voceGenerica;
       this.aliquotaIva = aliquotaIva;
       this.qta = qta;
    }

    public double getQta() {
        return qta;
    }

    public void setQta(double qta) {
        this.qta = qta;
    }

    public String getVoceGenerica() {
        return voceGenerica;
    }

    public void setVoceGenerica(String voceGenerica) {
        this.voceGenerica = voceGenerica;
    }

    public AliquotaIva getAliquotaIva() {
        return aliquotaIva;
    }

    public void setAliquotaIva(AliquotaIva aliquotaIva) {
        this.aliquotaIva = aliquotaIva;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
