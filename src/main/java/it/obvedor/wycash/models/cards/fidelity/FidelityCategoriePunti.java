/*
 * Immutable record that links a fidelity profile and a product category to a points value and a
 * euro amount. All fields are final and only getters exist.
 */
package it.obvedor.wycash.models.cards.fidelity;

public class FidelityCategoriePunti {

    private final long idProfilo;
    private final long idCategoria;
    private final long id;
    private final int punti;
    private final String descrizioneCategoria;
    private final double euro;

    /**
     * The two shorter constructors set id to 0, and this one also leaves the description empty.
     * The full constructor takes id first and puts the description before punti, so argument order
     * must be watched when switching between them.
     */
    public FidelityCategoriePunti(long idProfilo, long idCategoria, int punti, double euro) {
        this(0, idProfilo, idCategoria, "", punti, euro);
    }

    public FidelityCategoriePunti(long idProfilo, long idCategoria, String descrizioneCategoria, int punti, double euro) {
        this(0, idProfilo, idCategoria, descrizioneCategoria, punti, euro);
    }

    public FidelityCategoriePunti(long id, long idProfilo, long idCategoria, String descrizioneCategoria, int punti, double euro) {
        this.idCategoria = idCategoria;
        this.idProfilo = idProfilo;
        this.id = id;
        this.punti = punti;
        this.descrizioneCategoria = descrizioneCategoria;
        this.euro = euro;
    }

    public long getIdProfilo() {
        return idProfilo;
    }

    public long getIdCategoria() {
        return idCategoria;
    }

    public long getId() {
        return id;
    }

    public int getPunti() {
        return punti;
    }

    public double getEuro() {
        return euro;
    }

    public String getDescrizioneCategoria() {
        return descrizioneCategoria;
    }
}
