/*
 * Represents one licensed module: its Modules constant, an end-date string in the international
 * pattern, and a map of string parameters. Activity is worked out on each call by comparing today
 * with the end date, except for modules that never expire. Display data comes straight from the
 * Modules constant.
 */
package it.obvedor.wycash.models.activation;

import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.evalue.Modules;
import it.obvedor.wycash.utils.DebugLogger;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;

public class LiveModules {

    /**
     * Stored as given by the constructor, so the caller's map and this object share changes.
     */
    private final HashMap<String, String> parameters;
    private final Modules module;
    private String endDate;
    public final static String ENDLESS_DATE = "2500-12-31";

    public LiveModules(Modules module, HashMap<String, String> parameters) {
        this(module, parameters, "");
    }

    public LiveModules(Modules module, HashMap<String, String> parameters, String endDate) {
        this.module = module;
        this.parameters = parameters;
        this.endDate = endDate;
    }

    public LiveModules(Modules module, String endDate) {
        this(module, new HashMap<>(), endDate);
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void addParam(String key, String param) {
        parameters.put(key, param);
    }

    /**
     * Returns "" for modules whose hasParam is false, even if a value was stored through addParam.
     */
    public String getParam(String key) {
        if(module.hasParam() && parameters.containsKey(key)) {
            return parameters.get(key);
        }
        return "";
    }

    public String getEndDate() {
        return endDate;
    }

    public Date getEndDateFormat() throws ParseException {
        return DateController.getInternationalPatternData().parse(endDate);
    }

    public String getDesc() {
            return module.getDescModule();
    }

    public int getResImg() {
        return module.getImgRes();
    }

    public int getBg() {
        return module.getBg();
    }
    
    public int getModulesID(){
        return module.ordinal();
    }

    /**
     * A module without expiry is always active. An expiring module with a null or empty end date
     * is inactive, and so is one whose date fails to parse, after the exception is logged.
     */
    public boolean isActive() {
        boolean result = false;
        try {
            if (!this.module.hasExpire()) {
                return true;

            } else if (endDate != null && !endDate.isEmpty()) {
                Date dateToday = DateController.getInternationalPatternData().parse(DateController.internTodayDate());
                // Inclusive of the end date: on that day today is not after it, so the module is
                // still active.
                return !dateToday.after(getEndDateFormat());
            }
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            return false;
        }
        return result;
    }
}
