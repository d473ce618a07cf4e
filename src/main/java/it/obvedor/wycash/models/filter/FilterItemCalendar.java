/*
 * Holds a delivery date range stored as yyyy-MM-dd strings. The getters return it in any requested
 * pattern, and add1Day/remove1Day shift both ends together.
 */
package it.obvedor.wycash.models.filter;

import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.utils.DebugLogger;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FilterItemCalendar {

    private String daDataConsegna;
    private String aDataConsegna;

    public FilterItemCalendar(String daDataConsegna, String aDataConsegna) {
        this.daDataConsegna = daDataConsegna;
        this.aDataConsegna = aDataConsegna;
    }

    public String getDaDataConsegna(){
        return getDaDataConsegna("yyyy-MM-dd");
    }

    /**
     * For the default pattern (compared ignoring case) the stored string is returned unchanged.
     * Any other pattern converts it from yyyy-MM-dd through DateController.traduceDate.
     */
    public String getDaDataConsegna(String pattern) {
        String tmp = this.daDataConsegna;
        if(!pattern.equalsIgnoreCase("yyyy-MM-dd"))
            tmp = DateController.traduceDate(tmp,"yyyy-MM-dd",pattern);
        return tmp;
    }

    public String getaDataConsegna() { return  getaDataConsegna("yyyy-MM-dd"); }

    public String getaDataConsegna(String pattern) {
        String tmp = this.aDataConsegna;
        if(!pattern.equalsIgnoreCase("yyyy-MM-dd"))
            tmp = DateController.traduceDate(tmp,"yyyy-MM-dd",pattern);
        return tmp;
    }

    public void add1Day(){
        updateDayFilter(1);
    }

    public void remove1Day(){ updateDayFilter(-1); }

    /**
     * Parses both ends with the international pattern, adds days to each and formats them back.
     * The span between the two ends stays the same, e.g. a three-day range is still three days
     * after the shift.
     */
    private void updateDayFilter(int days){
        SimpleDateFormat sdf = DateController.getInternationalPatternData();
        try{
            Date oDaDataConsegna = sdf.parse(daDataConsegna);
            Date oADataConsegna = sdf.parse(aDataConsegna);

            daDataConsegna = sdf.format(DateController.appendsDay(oDaDataConsegna,days));
            aDataConsegna = sdf.format(DateController.appendsDay(oADataConsegna,days));

        }catch (Exception e){
            DebugLogger.getInstance().writeException(e);
        }
    }
}
