/*
 * Sales summary row for one service channel of a restaurant. The channel keys (room id, delivery
 * order id, type letter), the total, the receipt count, the percentage and the mean per receipt
 * are fixed at construction. The cover count and cover total start at zero and are filled in later
 * through setters. getDescrizione turns the keys into a label using a room list, and
 * getMediaValorePerCoperti returns 0 until setNumCoperti has stored a non-zero count.
 */
package it.obvedor.wycash.models.stats;

import com.google.common.collect.Iterables;

import it.brasabex.utilslibrary.Precision;
import it.obvedor.wycash.models.risto.Sala;

import java.math.BigDecimal;
import java.util.ArrayList;

public class RF_Ristorazione {

    private final long idSala;
    private final long idOrdineWyDelivery;
    private final String tipo;
    private final float totale;
    private final double valorePercentuale;
    private final double mediaValore;
    private final int numScontrini;
    private double totaleCoperti;
    private int numCoperti;

    public RF_Ristorazione(long idSala, long idOrdineWyDelivery, String tipo, float totale, int numScontrini, double percentuale, double mediaScontrino) {
        this.idSala = idSala;
        this.idOrdineWyDelivery = idOrdineWyDelivery;
        this.tipo = tipo;
        this.mediaValore = mediaScontrino;
        this.valorePercentuale = percentuale;
        this.totale = totale;
        this.numScontrini = numScontrini;

        // The cover figures are not constructor inputs, so they stay zero until setNumCoperti and
        // setTotaleCoperti are called.
        totaleCoperti = 0.0;
        numCoperti=0;
    }

    /**
     * The checks run in a fixed order, so a row with a positive delivery order id is labelled
     * WYDELIVERY even when its type is "A" or "D". idSala 0 counts as the counter only after both
     * type checks fail. getTipo must be non-null, because equalsIgnoreCase is called on it.
     */
    public String getDescrizione(ArrayList<Sala> saleList) {
        String descrizione = "ERRORE";
        if(getIdOrdineWyDelivery() > 0){
            descrizione = "WYDELIVERY";
        }else if (getTipo().equalsIgnoreCase("A")) {
            descrizione = "ASPORTO";
        } else if (getTipo().equalsIgnoreCase("D")){
            descrizione = "DOMICILIO";
        } else if (getIdSala() == 0) {
            descrizione = "BANCO";
        } else {
            // Iterables.find with a null default returns the first room whose id matches, or null;
            // with null the label stays "ERRORE".
            Sala sala = Iterables.find(saleList, sala1 -> sala1.getId() == getIdSala(), null);
            if (sala != null) {
                descrizione = "SALA : " + sala.getDescrizione();
            }
        }
        return descrizione;
    }
    public long getIdSala() {
        return idSala;
    }

    public long getIdOrdineWyDelivery() {
        return idOrdineWyDelivery;
    }

    public String getTipo() {
        return tipo;
    }

    public float getTotale() {
        return totale;
    }

    public double getValorePercentuale() {
        return valorePercentuale;
    }

    public double getMediaValore() {
        // The stored mean is rounded half-up to two decimals on every read, so 12.346 becomes
        // 12.35.
        return Precision.round(mediaValore, 2, BigDecimal.ROUND_HALF_UP);
    }

    public int getNumScontrini() {
        return numScontrini;
    }

    public int getNumCoperti() {
        return numCoperti;
    }

    public void setNumCoperti(int numCoperti) {
        this.numCoperti = numCoperti;
    }

    public double getTotaleCoperti() {
        return totaleCoperti;
    }

    public void setTotaleCoperti(double totaleCoperti) {
        this.totaleCoperti = totaleCoperti;
    }

    public double getMediaValorePerCoperti(){
        if(numCoperti==0)
            return 0.0D;
        // Divides the float total by the cover count, so a total of 100 over 3 covers gives 33.33
        // after rounding.
        return Precision.round((getTotale()/numCoperti), 2, BigDecimal.ROUND_HALF_UP);
    }

}
