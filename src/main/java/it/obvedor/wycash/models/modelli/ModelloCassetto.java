/*
 * Enumerates cash-handling device models with a stored numeric id and a display description, and
 * converts between constant, id and description for settings lists. Ids are set explicitly and do
 * not follow declaration order, so GLORY_CI10 has id 7 but ordinal 2, and lookups by id and by
 * position give different constants.
 */
package it.obvedor.wycash.models.modelli;

import java.util.ArrayList;

public enum ModelloCassetto implements ModelloBase {
    NESSUNO (0,"NESSUNO"),
    GLORY_CI5(1,"Glory Ci-5"),
    GLORY_CI10(7,"Glory Ci-10"),
    LOGY_CASH(2,"Cashlogy POS 1500"),
    CASHMATIC(3,"CashMatic 360/660/1060"),
    PAGAMICO(4, "PagAmico"),
    PAGAMICOPOS(6, "PagAmico con POS Bancario"),
    AUTOMATIC_CASH(5, "VNE Virtuo 2/4"),
    DITRON_SAFEMONEY(8,"Ditron SafeMoney");

    private final int id;
    private final String desc;

    ModelloCassetto(int id, String desc) {
        this.id = id;
        this.desc = desc;
    }

    /**
     * Only NESSUNO, with id 0, is unconfigured.
     */
    public boolean isConfigured(){
        return id != 0;
    }

    /**
     * Switches on the ordinal, not the id: only ordinals 0 and 3 give false, that is NESSUNO and
     * LOGY_CASH, while CASHMATIC, with id 3 but ordinal 4, gives true.
     */
    public boolean haveInventario() {
        switch (this.ordinal()){
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                return true;
            default:
                return false;
        }
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getDescrizione() {
        return desc;
    }

    /**
     * Maps by id; 0 and any unlisted id, negatives included, return NESSUNO.
     */
    public static ModelloCassetto getModelloByID(int id){
        switch (id){
            case 1: return GLORY_CI5;
            case 2: return LOGY_CASH;
            case 3: return CASHMATIC;
            case 4: return PAGAMICO;
            case 5: return AUTOMATIC_CASH;
            case 6: return PAGAMICOPOS;
            case 7: return GLORY_CI10;
            case 8: return DITRON_SAFEMONEY;
            default: return NESSUNO;
        }
    }

    /**
     * Descriptions in declaration order, NESSUNO's included; with the flag false GLORY_CI10 is
     * skipped, matched by its id.
     */
    public static ArrayList<String> valuesString(boolean withGloryCi10){
        ArrayList<String> list = new ArrayList<>();
        for(int i=0; i<ModelloCassetto.values().length; i++){
            if(!withGloryCi10 && ModelloCassetto.values()[i].getId() == GLORY_CI10.getId()) continue;
            list.add(ModelloCassetto.values()[i].getDescrizione());
        }

        return list;
    }

    /**
     * The literals must stay equal to the descriptions above; unknown text, "NESSUNO" included,
     * gives NESSUNO, and a null desc throws NullPointerException from the string switch.
     */
    public static ModelloCassetto getModelloByDesc(String desc){
        switch (desc){
            case "Glory Ci-5": return GLORY_CI5;
            case "Glory Ci-10": return GLORY_CI10;
            case "Cashlogy POS 1500": return LOGY_CASH;
            case "CashMatic 360/660/1060": return CASHMATIC;
            case "PagAmico": return PAGAMICO;
            case "PagAmico con POS Bancario": return PAGAMICOPOS;
            case "VNE Virtuo 2/4": return AUTOMATIC_CASH;
            case "Ditron SafeMoney": return DITRON_SAFEMONEY;
            default: return NESSUNO;
        }
    }

    public int getPorta() {
        return 0;
    }
}
