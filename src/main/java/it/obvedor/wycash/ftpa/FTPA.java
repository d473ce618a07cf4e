/*
 * Supplies one table of invoice nature entries in two forms. The first is a plain label array. The
 * second is a list of Natura objects that pair a short code with the same label. Both hold 25
 * entries in the same order, so position i in NATURE has the same label as element i returned by
 * getNature. The list runs from "Nessuna" to N7. Nothing links the two at runtime, so any change
 * to one must be repeated at the same position in the other to keep them aligned.
 */
package it.obvedor.wycash.ftpa;

import it.obvedor.wycash.models.Natura;

import java.util.ArrayList;

public class FTPA {

    /**
     * Labels only; every entry except the first begins with its code followed by " - ". An index
     * chosen from this array points to the same entry in getNature only while both keep this
     * order.
     */
    public static final String[] NATURE = new String[]{
            "Nessuna",
            "N1 - Escluse ex. art 15",
            "N2 - Non soggette",
            "N2.1 - Non soggette ad IVA ai sensi degli artt. da 7 a 7-septies del DPR 633/72",
            "N2.2 - Non soggette - altri casi",
            "N3 - Non imponibili",
            "N3.1 - Non imponibili - esportazioni",
            "N3.2 - Non imponibili - cessioni intracomunitarie",
            "N3.3 - Non imponibili - cessioni verso San Marino",
            "N3.4 - Non imponibili - operazioni assimilate alle cessioni all'esportazione",
            "N3.5 - Non imponibili - a seguito di dichiarazioni d'intento",
            "N3.6 - Non imponibili - altre operazioni che non concorrono alla fomrazione del plafond",
            "N4 - Esenti",
            "N5 - Regime del margine / IVA non esposta in fattura",
            "N6 - Inversione contabile (per le operazioni in reverse charge ovvero nei casi di autofatturazione per acquisti extra UE di servizi ovvero per importazioni di beni nei soli casi previsti)",
            "N6.1 - Inversione contabile - cessione di rottami e altri materiali di recupero",
            "N6.2 - Inversione contabile - cessione di oro e argento puro",
            "N6.3 - Inversione contabile - subappalto nel settore edile",
            "N6.4 - Inversione contabile - cessione di fabbricati",
            "N6.5 - Inversione contabile - cessione di telefoni cellulari",
            "N6.6 - Inversione contabile - cessione di prodotti elettronici",
            "N6.7 - Inversione contabile - prestazioni comparto edile e settori connessi",
            "N6.8 - Inversione contabile - operazioni settore energetico",
            "N6.9 - Inversione contabile - altri casi",
            "N7 - IVA assolta in altro stato UE (prestazione di servizi di telecomunicazioni, tele-radiodiffusione ed elettronici ex art. 7-sexies lett. f, g, art. 74-sexies DPR 633/72)",

    };


    /**
     * Builds a new list on every call, so a caller can add, remove or reorder entries without
     * affecting other callers or the NATURE array. The first constructor argument is the bare code
     * and the second the full label, e.g. "N3.2" with "N3.2 - Non imponibili - cessioni
     * intracomunitarie".
     */
    public static ArrayList<Natura> getNature() {
        ArrayList<Natura> nat = new ArrayList<>();
        // Index 0 pairs an empty code with "Nessuna", mirroring NATURE[0], the only label without
        // a code prefix.
        nat.add(new Natura("","Nessuna"));
        nat.add(new Natura("N1","N1 - Escluse ex. art 15"));
        nat.add(new Natura("N2","N2 - Non soggette"));
        // Sub-codes such as N2.1 and N2.2 come directly after their parent N2, so the list stays
        // grouped by parent and in the same order as NATURE.
        nat.add(new Natura("N2.1","N2.1 - Non soggette ad IVA ai sensi degli artt. da 7 a 7-septies del DPR 633/72"));
        nat.add(new Natura("N2.2","N2.2 - Non soggette - altri casi"));
        nat.add(new Natura("N3","N3 - Non imponibili"));
        nat.add(new Natura("N3.1","N3.1 - Non imponibili - esportazioni"));
        nat.add(new Natura("N3.2","N3.2 - Non imponibili - cessioni intracomunitarie"));
        nat.add(new Natura("N3.3","N3.3 - Non imponibili - cessioni verso San Marino"));
        nat.add(new Natura("N3.4","N3.4 - Non imponibili - operazioni assimilate alle cessioni all'esportazione"));
        nat.add(new Natura("N3.5","N3.5 - Non imponibili - a seguito di dichiarazioni d'intento"));
        nat.add(new Natura("N3.6","N3.6 - Non imponibili - altre operazioni che non concorrono alla fomrazione del plafond"));
        nat.add(new Natura("N4","N4 - Esenti"));
        nat.add(new Natura("N5","N5 - Regime del margine / IVA non esposta in fattura"));
        nat.add(new Natura("N6","N6 - Inversione contabile (per le operazioni in reverse charge ovvero nei casi di autofatturazione per acquisti extra UE di servizi ovvero per importazioni di beni nei soli casi previsti)"));
        nat.add(new Natura("N6.1","N6.1 - Inversione contabile - cessione di rottami e altri materiali di recupero"));
        nat.add(new Natura("N6.2","N6.2 - Inversione contabile - cessione di oro e argento puro"));
        nat.add(new Natura("N6.3","N6.3 - Inversione contabile - subappalto nel settore edile"));
        nat.add(new Natura("N6.4","N6.4 - Inversione contabile - cessione di fabbricati"));
        nat.add(new Natura("N6.5","N6.5 - Inversione contabile - cessione di telefoni cellulari"));
        nat.add(new Natura("N6.6","N6.6 - Inversione contabile - cessione di prodotti elettronici"));
        nat.add(new Natura("N6.7","N6.7 - Inversione contabile - prestazioni comparto edile e settori connessi"));
        nat.add(new Natura("N6.8","N6.8 - Inversione contabile - operazioni settore energetico"));
        nat.add(new Natura("N6.9","N6.9 - Inversione contabile - altri casi"));
        // Last entry, at index 24; a new nature added here needs its label at the same position in
        // NATURE.
        nat.add(new Natura("N7","N7 - IVA assolta in altro stato UE (prestazione di servizi di telecomunicazioni, tele-radiodiffusione ed elettronici ex art. 7-sexies lett. f, g, art. 74-sexies DPR 633/72)"));

        return nat;
    }
}
