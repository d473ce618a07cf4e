/*
 * A tobacco order line under a header identified by idTestata. It records kilograms ordered (kg)
 * against kilograms fulfilled (kgEvasi), with price, pack and code data for display. The short
 * constructors fill the remaining fields with zeros or empty strings and delegate to the full one.
 * traduceStato labels the line from the gap between ordered and fulfilled weight.
 */
package it.obvedor.wycash.models;

public class OrdineTabacchi {
    private long id;
    /**
     * Final and without a setter, so a line stays under the header it was built with.
     */
    private final int idTestata;
    private long idProdotto;
    private double kg;
    private double kgEvasi;
    /**
     * Final and without a setter; only the full constructor can give it a value other than 0.0.
     */
    private final double kgFabisogno;
    private double totaleEuro;
    private String codice;
    private String descrizione;
    private int pezziXConf;
    private double prezzoKg;
    private double unitaMinKg;
    private double mol;
    /**
     * Selection flag that no constructor sets, so it starts false.
     */
    private boolean checked;

    public OrdineTabacchi(long id, int idTestata, long idProdotto, double kg, double totaleEuro) {
        // Fulfilled and required kg become 0.0, code and description become empty strings, and
        // pieces per pack, price per kg, minimum unit and mol become zero.
        this(id, idTestata, idProdotto, kg, 0.0, 0.0, totaleEuro, "", "", 0, 0.0, 0.0, 0.0);
    }

    public OrdineTabacchi(long id, int idTestata, long idProdotto, double kg, double kgEvasi, double kgFabisogno, double totaleEuro, String codice, String descrizione, int pezziXConf, double prezzoKg, double unitaMinKg, double mol) {
        this.id = id;
        this.idTestata = idTestata;
        this.idProdotto = idProdotto;
        this.kg = kg;
        this.kgEvasi = kgEvasi;
        this.kgFabisogno = kgFabisogno;
        this.totaleEuro = totaleEuro;
        this.codice = codice;
        this.descrizione = descrizione;
        this.pezziXConf = pezziXConf;
        this.prezzoKg = prezzoKg;
        this.unitaMinKg = unitaMinKg;
        this.mol = mol;
    }

    public OrdineTabacchi(long id, int idTestata, long idProdotto, double kg, double totaleEuro, String codice, String descrizione, int pezziXConf, double prezzoKg, double unitaMinKg, double mol) {
        // Same as the full constructor, except that kgEvasi and kgFabisogno start at 0.0.
        this(id, idTestata, idProdotto, kg, 0.0, 0.0, totaleEuro, codice, descrizione, pezziXConf, prezzoKg, unitaMinKg, mol);

    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getIdProdotto() {
        return idProdotto;
    }

    public void setIdProdotto(long idProdotto) {
        this.idProdotto = idProdotto;
    }

    public double getKg() {
        return kg;
    }

    public void setKg(double kg) {
        this.kg = kg;
    }

    public double getTotaleEuro() {
        return totaleEuro;
    }

    public void setTotaleEuro(double totaleEuro) {
        this.totaleEuro = totaleEuro;
    }

    public String getCodice() {
        return codice;
    }

    public void setCodice(String codice) {
        this.codice = codice;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public int getPezziXConf() {
        return pezziXConf;
    }

    public void setPezziXConf(int pezziXConf) {
        this.pezziXConf = pezziXConf;
    }

    public double getPrezzoKg() {
        return prezzoKg;
    }

    public void setPrezzoKg(double prezzoKg) {
        this.prezzoKg = prezzoKg;
    }

    public double getUnitaMinKg() {
        return unitaMinKg;
    }

    public void setUnitaMinKg(double unitaMinKg) {
        this.unitaMinKg = unitaMinKg;
    }

    public String traduceStato(){
        // Exact double comparison. kg 2.0 with kgEvasi 2.0 gives "Evaso", kgEvasi 1.5 gives "Da
        // evadere", and a kgEvasi above kg also gives "Da evadere".
        if(kg - kgEvasi == 0)
            return "Evaso";
        else
            return "Da evadere";
    }

    public int getIdTestata() {
        return idTestata;
    }

    public double getKgFabisogno() {
        return kgFabisogno;
    }

    public double getKgEvasi() {
        return kgEvasi;
    }

    public void setKgEvasi(double kgEvasi) {
        this.kgEvasi = kgEvasi;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public double getMol() {
        return mol;
    }

    public void setMol(double mol) {
        this.mol = mol;
    }
}
