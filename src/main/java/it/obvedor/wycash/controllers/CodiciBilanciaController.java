/*
 * Turns a fixed-width row read from a weighing scale into a MovimentoRisto line on a table's
 * current bill. getTipoBilancia picks the row format from the first letter of a code. The
 * getMovimento methods for HELMAC, DIGI and DIBAL each read quantity and amounts through that
 * format's field readers. Those readers slice the row at fixed positions relative to ofsset and
 * scale cents to euros and grams to kilograms. All methods are static and keep no state.
 */
package it.obvedor.wycash.controllers;

import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.users.Cassiere;
import java.math.BigDecimal;

public class CodiciBilanciaController {
    //HELMAC
    public final static int ROW_LENGHT_HELMAC = 54;

    //DIGI
    public final static int ROW_LENGHT_DIGI   = 28;
    public final static int HEAD_LENGHT_DIGI  = 35;

    //BIZERBA
    public final static int ROW_LENGHT_BIZERBA = 20;
    public final static int HEAD_LENGHT_BIZERBA  = 35;

    //DIBAL
    public final static int ROW_LENGHT_DIBAL = 17;
    public final static int HEAD_LENGHT_DIBAL  = 17;

    /**
     * getTipoBilancia maps codes to these values, and HELMAC is also the result for any first
     * letter it does not recognise.
     */
    public enum TypeBilancia {HELMAC, DIGI, BIZERBA, DIBAL}

    public static MovimentoRisto getMovimentoHELMAC(String row, int ofsset, Prodotto prodotto, Cassiere cassiere, int reparto, Tavolo t, int turno, String desc)
    {
        MovimentoRisto movimento;

        double qta = getPesoHELMAC(row, ofsset, prodotto);
        double prezzo_pagato = getPrezzoHELMAC(row, ofsset);
        double totale = getPrezzoTotaleHELMAC(row, ofsset);

        // When the weight field reads zero but a unit price exists, the quantity is derived from
        // the total instead. For example, a total of 7.50 over a price of 2.50 gives 3, and the
        // result is not rounded.
        if(qta == 0 && prezzo_pagato != 0)
            qta = (totale/prezzo_pagato);

        // The unit price is passed twice, and both date arguments are internToday values. turno is
        // forced to 0 when the product has getTurnoImmediato set; the DIBAL and DIGI builders use
        // the same argument layout.
        movimento = new MovimentoRisto(prodotto.getId(), prodotto.getIdIva(), reparto, cassiere.getId(), 0, 0, 0,
                t.getId(), t.getIdSala(), "P", prodotto.getDescrizione(), "",
                0.00, qta, prezzo_pagato, prezzo_pagato, totale, DateController.internToday(), DateController.internToday(),
                desc, t.getCurrentConto().getConto(), prodotto.getTurnoImmediato() ? 0 : turno, 1, "", 0, "", 0, 0,0);

        return movimento;
    }

    public static MovimentoRisto getMovimentoDibal(String row, int ofsset, Prodotto prodotto, Cassiere cassiere, int reparto, Tavolo t, int turno, String desc)
    {
        MovimentoRisto movimento;

        double qta = getPesoDibal(row, ofsset, prodotto);
        double totale = getImportoDibal(row, ofsset);
        // A DIBAL row carries only the total, so the unit price is derived and rounded half-up to
        // cents. For example, 4.50 over 1.5 gives 3.00; with zero quantity the total itself stands
        // as the price.
        double prezzo_pagato = qta != 0 ? Precision.round(totale/qta,2, BigDecimal.ROUND_HALF_UP) : totale;

        movimento = new MovimentoRisto(prodotto.getId(), prodotto.getIdIva(), reparto, cassiere.getId(), 0, 0, 0,
                t.getId(), t.getIdSala(), "P", prodotto.getDescrizione(), "",
                0.00, qta, prezzo_pagato, prezzo_pagato, totale, DateController.internToday(), DateController.internToday(),
                desc, t.getCurrentConto().getConto(), prodotto.getTurnoImmediato() ? 0 : turno, 1, "", 0, "", 0, 0,0);

        return movimento;
    }

    public static MovimentoRisto getMovimentoDIGI(String row, int ofsset, Prodotto prodotto, Cassiere cassiere, int reparto, Tavolo t, int turno, String desc)
    {
        MovimentoRisto movimento;

        double qta = getPesoDIGI(row, ofsset);
        double totale = getImportoDIGI(row, ofsset);
        double pezzi = getPezziDigi(row, ofsset);

        // Il peso vale per un singolo pezzo pesato o senza pezzi, altrimenti si usano i pezzi
        if(pezzi != 0 && (pezzi != 1 || !(qta > 0)))
            qta = pezzi;

        // Examples: 3 pieces with 0.500 kg give qta 3 and price total/3; 1 piece with 0.250 kg
        // keeps 0.250; 1 piece with no weight gives qta 1.
        double prezzo_pagato = qta != 0 ? Precision.round(totale/qta,2, BigDecimal.ROUND_HALF_UP) : totale;

        movimento = new MovimentoRisto(prodotto.getId(), prodotto.getIdIva(), reparto, cassiere.getId(), 0, 0, 0,
                t.getId(), t.getIdSala(), "P", prodotto.getDescrizione(), "",
                0.00, qta, prezzo_pagato, prezzo_pagato, totale, DateController.internToday(), DateController.internToday(),
                desc, t.getCurrentConto().getConto(), prodotto.getTurnoImmediato() ? 0 : turno, 1, "", 0, "", 0, 0,0);

        return movimento;
    }

    public static int getCodiceBilanciaHelmac(String row)
    {
        // The code is taken from the first two characters of the row, regardless of any offset.
        String code = Utils.substring(row,0,2);
        return Utils.zeroIfNullOrEmptyToInt(code);
    }

    public static String getPLUHELMAC(String row, int ofsset)
    {
        return Utils.substring(row,ofsset+2, ofsset+6);
    }

    public static double getPesoHELMAC(String row, int ofsset, Prodotto prodotto)
    {
        // Products with tipoCodiciBilancia 1 have this field read as grams and returned in
        // kilograms to three decimals, so 001250 becomes 1.25. Any other type returns the raw
        // number.
        double val = Utils.zeroIfNullOrEmpty(Utils.substring(row,ofsset+30, ofsset+36));

        if(prodotto.getTipoCodiciBilancia() == 1)
            return Precision.round(val/1000,3,BigDecimal.ROUND_HALF_UP);
        else
            return val;
    }

    public static double getPrezzoHELMAC(String row, int ofsset)
    {
        // The six characters are in cents, so 000250 reads as 2.50; the total at ofsset+42 uses
        // the same scaling.
        return Precision.round(Utils.zeroIfNullOrEmpty(Utils.substring(row,ofsset+36, ofsset+42))/100.00,2, BigDecimal.ROUND_HALF_UP);
    }

    public static double getPrezzoTotaleHELMAC(String row, int ofsset)
    {
        return Precision.round(Utils.zeroIfNullOrEmpty(Utils.substring(row,ofsset+42, ofsset+48))/100.00,2, BigDecimal.ROUND_HALF_UP);
    }

    public static TypeBilancia getTipoBilancia(String code)
    {
        if(code.startsWith("S") || code.startsWith("s"))
            return TypeBilancia.DIGI;
        else if(code.startsWith("Q") || code.startsWith("q"))
            return TypeBilancia.BIZERBA;
        else if(code.startsWith("D") || code.startsWith("d"))
            return TypeBilancia.DIBAL;
        else
            return TypeBilancia.HELMAC;
    }

    /*
     * DIGI
     */
    public static int getRepartoDIGI(String code)
    {
        // Skips the leading letter of the code and reads the next three characters as the
        // department number.
        return Utils.zeroIfNullOrEmptyToInt(Utils.substring(code,1,4));
    }

    public static String getEANDIGI(String row, int ofsset)
    {
        // A DIGI row lays out, from ofsset, the EAN (7 chars), the amount in cents (5), the weight
        // in grams (5) and the pieces (3), back to back.
        return Utils.substring(row,ofsset, ofsset+7);
    }

    public static double getImportoDIGI(String row, int ofsset)
    {
        double val = Utils.zeroIfNullOrEmpty(Utils.substring(row,ofsset+7, ofsset+12));

        return Precision.round(val/100.00,2, BigDecimal.ROUND_HALF_UP);
    }

    public static double getPesoDIGI(String row, int ofsset)
    {
        double val = Utils.zeroIfNullOrEmpty(Utils.substring(row,ofsset+12, ofsset+17));

        // Grams become kilograms with three decimals, e.g. 00750 becomes 0.750.
        return Precision.round(val/1000.00,3, BigDecimal.ROUND_HALF_UP);
    }

    public static int getPezziDigi(String row, int ofsset)
    {
        String pezzi = Utils.substring(row,ofsset+17,ofsset+20 );
        return Utils.zeroIfNullOrEmptyToInt(pezzi);
    }

    /*
     * DIBAL
     */
    public static double getImportoDibal(String row, int ofsset)
    {
        double val = Utils.zeroIfNullOrEmpty(Utils.substring(row,ofsset+7, ofsset+12));
        // This is the same cents field as DIGI, but it is rounded to three decimals rather than
        // two.
        return Precision.round(val/100.00,3, BigDecimal.ROUND_HALF_UP);
    }

    public static String getEanDibal(String row, int ofsset)
    {
        // Reads from ofsset+1 through ofsset+7 and appends a 0 after that text.
        return Utils.substring(row,ofsset+1, ofsset+7) + "0";
    }

    public static double getPesoDibal(String row, int ofsset, Prodotto prodotto)
    {
        double val = Utils.zeroIfNullOrEmpty(Utils.substring(row,ofsset+12, ofsset+17));

        // Unlike DIGI, the gram-to-kilogram conversion depends on the product's
        // tipoCodiciBilancia, as in getPesoHELMAC.
        if(prodotto.getTipoCodiciBilancia() == 1)
            return Precision.round(val/1000,3,BigDecimal.ROUND_HALF_UP);
        else
            return val;
    }
}
