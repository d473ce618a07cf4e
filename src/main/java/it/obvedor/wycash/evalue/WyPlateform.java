/*
 * Two platforms carrying codes 10 and 30, where a stored code equal to their sum, 40, stands for
 * both. Static helpers expand such a code into an enum list, the codes an SQL filter should
 * accept, or a JSON array of platforms shared by two codes, and getPlateformActive builds a list
 * from two enable flags.
 */
package it.obvedor.wycash.evalue;

import java.util.ArrayList;

import org.json.JSONArray;

public enum WyPlateform {

    WYDELIVER(10),
    WYKIOSK(30);

    private final int val;

    WyPlateform(int val) {
        this.val = val;
    }

    public int getVal() {
        return val;
    }

    /**
     * 10 gives [WYDELIVER], 30 gives [WYKIOSK], 40 gives both; any other code gives an empty list.
     */
    public static ArrayList<WyPlateform> getListaWyPlateForm(int idFi){
        ArrayList<WyPlateform> plateforms=new ArrayList<>();
        if(idFi==WYDELIVER.getVal() || idFi==WYDELIVER.getVal()+WYKIOSK.getVal())
            plateforms.add(WyPlateform.WYDELIVER);
        if(idFi==WYKIOSK.getVal() ||idFi==WYDELIVER.getVal()+WYKIOSK.getVal())
            plateforms.add(WyPlateform.WYKIOSK);
        return  plateforms;
    }

    public static ArrayList<WyPlateform> getPlateformActive(boolean enwydeliver,boolean enWykiosk){
        ArrayList<WyPlateform> plateforms=new ArrayList<>();
        if(enwydeliver)
            plateforms.add(WyPlateform.WYDELIVER);
        if(enWykiosk)
            plateforms.add(WyPlateform.WYKIOSK);
        return  plateforms;
    }
    /**
     * Lists stored codes that match the requested platform, so 10 gives [40, 10], 30 gives [40,
     * 30] and 40 gives [40, 10, 40, 30], with 40 present twice.
     */
    public static ArrayList<Integer> getListaWyPlateFormSql(int idFi){
        ArrayList<Integer> plateforms=new ArrayList<>();
        if(idFi==WYDELIVER.getVal() || idFi==WYDELIVER.getVal()+WYKIOSK.getVal()) {
            plateforms.add(WYDELIVER.getVal()+WYKIOSK.getVal());
            plateforms.add(WYDELIVER.getVal());
        }
        if(idFi==WYKIOSK.getVal() ||idFi==WYDELIVER.getVal()+WYKIOSK.getVal()) {
            plateforms.add(WYDELIVER.getVal()+WYKIOSK.getVal());
            plateforms.add(WYKIOSK.getVal());
        }
        return  plateforms;
    }

    /**
     * Keeps a platform only when both codes include it, e.g. 40 and 30 give [30], while 10 and 30
     * give an empty array; entries are codes, not names.
     */
    public static JSONArray getListaWyPlateFormJS(int idFiprime,int idFSeconde){
        JSONArray plateforms=new JSONArray();
        if(idFiprime==WYDELIVER.getVal() || idFiprime==WYDELIVER.getVal()+WYKIOSK.getVal())
            if(idFSeconde==WYDELIVER.getVal() || idFSeconde==WYDELIVER.getVal()+WYKIOSK.getVal())
                plateforms.put(WYDELIVER.getVal());
        if(idFiprime==WYKIOSK.getVal() ||idFiprime==WYDELIVER.getVal()+WYKIOSK.getVal())
            if(idFSeconde==WYKIOSK.getVal() ||idFSeconde==WYDELIVER.getVal()+WYKIOSK.getVal())
                plateforms.put(WYKIOSK.getVal());
        return  plateforms;
    }

    /**
     * Display label; the two cases cover every constant.
     */
    public String descrizione(){
        switch (this){
            case WYDELIVER:
                return "WyDelivery";
            case WYKIOSK:
                return "WyKiosk";
        }
        return "";
    }
}
