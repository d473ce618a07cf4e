/*
 * Immutable row of sales statistics for one category, holding a category id, a description, the
 * quantity sold and a total, with helpers that prepare the description and the quantity for
 * display.
 */
package it.obvedor.wycash.models.stats;

import it.brasabex.utilslibrary.Utils;

public class RF_ItemCategorie {

    private final String descrizione;
    private final double pezzi;
    private final double totale;
    private final int idCat;


    public RF_ItemCategorie(int id, String desc, double pz, double tot) {
        descrizione = desc;
        pezzi = pz;
        totale = tot;
        this.idCat=id;
    }

    public int getIdCat() {
        return idCat;
    }

    public String getDescrizione() { return descrizione; }
    /**
     * Passes the stored description through Utils.substring with the given length.
     */
    public String getDescrizione(int len) { return Utils.substring(getDescrizione(),len); }

    public double getPezzi() {
        return pezzi;
    }

    public double getTotale() {
        return totale;
    }

    /**
     * A whole quantity prints without decimals, so 3.0 gives "3"; a fractional one such as 2.5
     * goes through Utils.threeDecimalFormat.
     */
    public String getPezziStr(){
        if(pezzi % 1 == 0){
            return String.valueOf((int) pezzi);
        }else
            return Utils.threeDecimalFormat(pezzi);
    }

}
