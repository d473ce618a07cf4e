/*
 * Immutable sales row for one product, holding a product code, its category id, a description, the
 * quantity and the total. The length-limited getters pass code and description through
 * Utils.fixStringSf20 and then Utils.substring, while the plain getters return the stored values
 * unchanged.
 */
package it.obvedor.wycash.models.stats;

import it.brasabex.utilslibrary.Utils;

public class RF_ItemProdotti {
    private final String descrizione;
    private final double pezzi;
    private final double totale;


    private final String codice;
    private final int idCat;


    /**
     * The first argument becomes idCat, so callers pass the category id before the product code.
     */
    public RF_ItemProdotti(int id,String codice,String desc, double pz, double tot) {
        descrizione = desc;
        pezzi = pz;
        totale = tot;
        this.codice=codice;
        this.idCat=id;
    }

    public int getIdCat() {
        return idCat;
    }

    public String getCodice() {
        return codice;
    }
    public String getCodice(int len) {
        return Utils.substring(Utils.fixStringSf20(codice),len);
    }
    public String getDescrizione(int len) { return Utils.substring(Utils.fixStringSf20(descrizione),len); }
    public String getDescrizione() { return descrizione;}

    public double getPezzi() {
        return pezzi;
    }
    /**
     * Same rule as the category rows: 4.0 prints "4", and 1.25 goes through three-decimal
     * formatting.
     */
    public String getPezziPrint(){
        if(getPezzi()%1 == 0) {
            return String.valueOf((int) getPezzi());
        }else{
            return Utils.threeDecimalFormat(getPezzi());
        }
    }

    public double getTotale() {
        return totale;
    }
}
