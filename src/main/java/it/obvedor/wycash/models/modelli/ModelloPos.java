/*
 * Enumerates POS payment options with an id, a display description and whether the option supports
 * a closing operation, and converts between constant, id and description. Constants with id 0 or
 * below never appear in valuesString.
 */
package it.obvedor.wycash.models.modelli;

import java.util.ArrayList;

public enum ModelloPos implements ModelloBase {
    NESSUNO(0,"Non utilizzare", false),
    PROTOCOLLO_17(1,"Protocollo 17", true),
    SUMUP_SOLO(2, "SumUp Solo", false),
    ARGENTEA_LANE3000(3, "Igenico Lane 3000", true),
    VIVA(4, "VIVA Wallet", false),
    BF_PAY(5,"Softpos Buffetti", false),
    DOJO(6,"Dojo", false),
    POS_PAGAMICO(-1,"Pagamico pos", false),
    SATISPAY(-2,"SatisPay", false);

    private final int id;
    private final String desc;
    private final boolean haveChiusura;

    ModelloPos(int id, String desc, boolean haveChiusura) {
        this.id = id;
        this.desc = desc;
        this.haveChiusura = haveChiusura;
    }

    /**
     * Any nonzero id counts, so POS_PAGAMICO and SATISPAY, with negative ids, are configured.
     */
    public boolean isConfigured(){
        return id != 0;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getDescrizione() {
        return desc;
    }

    public boolean haveChiusura(){
        return haveChiusura;
    }

    /**
     * Keeps only positive ids, then always drops VIVA and DOJO and drops ARGENTEA_LANE3000 unless
     * the flag is set; with the flag false the list holds the PROTOCOLLO_17, SUMUP_SOLO and BF_PAY
     * descriptions in that order.
     */
    public static ArrayList<String> valuesString(boolean withLane3000){
        ArrayList<String> list = new ArrayList<>();
        for(int i=0; i<ModelloPos.values().length; i++) {

            if (ModelloPos.values()[i].getId() > 0) {
                if (!withLane3000 && ModelloPos.values()[i].getId() == ARGENTEA_LANE3000.getId()) continue;
                if (ModelloPos.values()[i].getId() == ModelloPos.VIVA.getId()) continue;
                if (ModelloPos.values()[i].getId() == ModelloPos.DOJO.getId()) continue;
                list.add(ModelloPos.values()[i].getDescrizione());
            }
        }

        return list;
    }

    /**
     * Exact, case-sensitive match on description; no match or a null name gives NESSUNO.
     */
    public static ModelloPos fromName(String posName){
        for(ModelloPos modelloPos : values()){
            if(modelloPos.getDescrizione().equals(posName)) return modelloPos;
        }

        return NESSUNO;
    }

    /**
     * No match gives NESSUNO rather than null.
     */
    public static ModelloPos fromId(int posId){
        for(ModelloPos modelloPos : values()){
            if(modelloPos.getId() == posId) return modelloPos;
        }

        return NESSUNO;
    }

    public int getPorta() {
        return 0;
    }
}
