/*
 * Promotion kinds for products, turned into display labels by getName and back into constants by
 * getByStr.
 */
package it.obvedor.wycash.evalue;

import java.util.ArrayList;

public enum PromoProdottiType {
    NESSUNA,
    PRENDIXPAGHIY,
    OFFERTAEURO,
    OFFERTAPERCENTUALE;

    public String getName(){
        switch (this){
            case PRENDIXPAGHIY:
                return  "Prendi X e paghi y";
            case OFFERTAEURO:
                return  "Offerta \u20AC";
            case OFFERTAPERCENTUALE:
                return "Offerta %";
        }
        return "Nessuna";
    }

    /**
     * Returns only the labels of OFFERTAEURO and OFFERTAPERCENTUALE, in declaration order; NESSUNA
     * and PRENDIXPAGHIY are left out.
     */
    public static ArrayList<String> getStrAttive(){
        ArrayList<String> lis=new ArrayList<>();
        for(PromoProdottiType type:PromoProdottiType.values()){
            if(type.equals(PromoProdottiType.OFFERTAEURO) || type.equals(PromoProdottiType.OFFERTAPERCENTUALE))
                lis.add(type.getName());
        }
        return lis;
    }

    /**
     * Inverse of getName; any other text, including Nessuna, yields NESSUNA, while a null desc
     * throws NullPointerException from the string switch.
     */
    public static PromoProdottiType getByStr(String desc){
        switch (desc){
            case "Prendi X e paghi y":
                return PromoProdottiType.PRENDIXPAGHIY;
            case "Offerta \u20AC":
                return PromoProdottiType.OFFERTAEURO;
            case "Offerta %":
                return PromoProdottiType.OFFERTAPERCENTUALE;
        }
        return PromoProdottiType.NESSUNA;
    }

}
