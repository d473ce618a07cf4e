/*
 * A price-list schedule: which list applies, over which date range and hour range, in which rooms
 * and on which days of the week, plus an active flag. It is built either from typed values or from
 * comma-separated strings of room ids and day ordinals, which are parsed here. getIdSaleJoins and
 * getDayJoins give the same comma form back. Day flags are kept as a map that the array-based
 * constructor and setDayOfWeeks fill with an entry for every Giorni value. The ...Show getters and
 * ...FromShow setters convert between stored dates and the display format through DateController,
 * which needs a Context.
 */
package it.obvedor.wycash.models;

import android.content.Context;

import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.controllers.DayController;
import it.obvedor.wycash.controllers.DayController.Giorni;
import it.obvedor.wycash.models.risto.Sala;

import java.util.ArrayList;
import java.util.HashMap;

public class PianificazioneListini {

    /**
     * The no-arg constructor sets only the id (0) and leaves idSale and dayOfWeeks null. setIdSale
     * and setDayOfWeeks must be called before the joining methods, which iterate over those
     * fields.
     */
    private final long id;
    private int idListino;
    private String descrizione;
    private String dalPeriodo;
    private String alPeriodo;
    private String dalleOre;
    private String alleOre;
    private ArrayList<Long> idSale;
    private HashMap<Giorni, Boolean> dayOfWeeks;
    private boolean active;

    public PianificazioneListini(long id, int idListino, String descrizione, String dalPeriodo, String alPeriodo, String dalleOre, String alleOre, ArrayList<Long> idSale, Giorni[] dayOfWeek, int active) {
        this.id = id;
        this.idListino = idListino;
        this.descrizione = descrizione;
        this.dalPeriodo = dalPeriodo;
        this.alPeriodo = alPeriodo;
        this.dalleOre = dalleOre;
        this.alleOre = alleOre;
        this.idSale = idSale;
        this.dayOfWeeks = dayofWeekActived(dayOfWeek);
        this.active = active == 1;
    }

    public PianificazioneListini() {
        this.id = 0;
    }

    public PianificazioneListini(long id, int idListino, String descrizione, String dalPeriodo, String alPeriodo, String dalleOre, String alleOre, String idSale, String dayOfWeek, int active) {
        this(id, idListino, descrizione, dalPeriodo, alPeriodo, dalleOre, alleOre, traduceStringToInteger(idSale), traduceStringToDay(dayOfWeek), active);
    }

    /**
     * Marks each Giorni value true if any entry of the array has the same ordinal. Null entries
     * are skipped and duplicates do no harm, but the array itself must not be null. An array
     * holding the days with ordinals 0 and 2 gives those two true and all others false.
     */
    private static HashMap<Giorni, Boolean> dayofWeekActived(Giorni[] dayOfWeekActived){
        HashMap<Giorni, Boolean> dayActive = new HashMap<>();
        for (Giorni day: Giorni.values()) {
            boolean active = false;
            for(Giorni dayActived: dayOfWeekActived){
                if(dayActived != null && day != null && dayActived.ordinal() == day.ordinal()){
                    active = true;
                    break;
                }
            }
            dayActive.put(day, active);
        }
        return dayActive;
    }

    public static HashMap<Giorni, Boolean> getAllDayDisabled(){
        HashMap<Giorni, Boolean> dayActive = new HashMap<>();
        for (Giorni day: Giorni.values()) {
            dayActive.put(day, false);
        }
        return dayActive;
    }

    public static HashMap<Giorni, Boolean> getAllDayActive(){
        HashMap<Giorni, Boolean> dayActive = new HashMap<>();
        for (Giorni day: Giorni.values()) {
            dayActive.put(day, true);
        }
        return dayActive;
    }

    /**
     * A day is active when the list holds its ordinal as an Integer; values missing from the list
     * or out of range simply leave days false.
     */
    public static HashMap<Giorni, Boolean> getDayActivebyList(ArrayList<Integer> dayActive){
        HashMap<Giorni, Boolean> dayMap = new HashMap<>();
        for (Giorni i : Giorni.values()){
            dayMap.put(i, dayActive.contains(i.ordinal()));
        }
        return dayMap;
    }

    /**
     * "3,7" gives [3, 7]. An empty string or a piece with spaces fails in Long.parseLong with
     * NumberFormatException, so the stored form must be bare comma-separated numbers.
     */
    private static ArrayList<Long> traduceStringToInteger(String idSale) {
        ArrayList<Long> l = new ArrayList<>();
        for (String id : idSale.split(",")) {
            l.add(Long.parseLong(id));
        }
        return l;
    }

    /**
     * Each piece is a Giorni ordinal: "0,4" gives the days at ordinals 0 and 4. A non-number
     * throws NumberFormatException, and an ordinal outside the enum throws
     * ArrayIndexOutOfBoundsException.
     */
    private static Giorni[] traduceStringToDay(String dayOfWeek) {
        String[] pieces = dayOfWeek.split(",");
        Giorni[] days = new Giorni[pieces.length];
        for (int i=0; i<pieces.length; ++i)
            days[i] = Giorni.values()[Integer.parseInt(pieces[i])];
        return days;
    }

    public long getId() {
        return id;
    }

    public int getIdListino() {
        return idListino;
    }

    public String getDalPeriodo() {
        return dalPeriodo;
    }

    public String getAlPeriodo() {
        return alPeriodo;
    }

    public String getDalPeriodoShow(Context context) {
        return DateController.getInstance(context).toCurrentPatternData(dalPeriodo);
    }

    public String getAlPeriodoShow(Context context) {
        return DateController.getInstance(context).toCurrentPatternData(alPeriodo);
    }

    public String getDalleOre() {
        return dalleOre;
    }

    public String getAlleOre() {
        return alleOre;
    }

    /**
     * Drops the colons and compares the times as integers. "22:00" to "02:00" gives 2200 > 200, so
     * it returns true, as for a span past midnight; equal times give false. Both times must use
     * the same format, since "22:00:00" becomes 220000.
     */
    public boolean isOreContinus(){
        String dalleore = getDalleOre().replace(":","");
        String alleore = getAlleOre().replace(":","");
        int dalle = Integer.parseInt(dalleore);
        int alle = Integer.parseInt(alleore);
        return dalle > alle;
    }

    public String getDalleOreShow(Context context) {
        return DateController.getInstance(context).toCurrentPatternHourNoSec(dalleOre);
    }

    public String getAlleOreShow(Context context) {
        return DateController.getInstance(context).toCurrentPatternHourNoSec(alleOre);
    }

    public ArrayList<Long> getIdSale() {
        return idSale;
    }

    public String getIdSaleJoins(){
        return Utils.joinString(",", idSale, Object::toString);
    }

    public HashMap<Giorni, Boolean> getDayOfWeeks() {
        return dayOfWeeks;
    }

    /**
     * Walks Giorni.values() so the short names follow enum order. Every day must have a map entry,
     * because a missing one unboxes null.
     */
    public String getShortNameDayJoins(){
        ArrayList<Giorni> temp = new ArrayList<>();
        for (Giorni day: Giorni.values()){
            if(dayOfWeeks.get(day))
                temp.add(day);
        }
        return Utils.joinString(", ", temp, day -> DayController.getShortNameDay(day.ordinal()));
    }

    /**
     * Every id in idSale must be a key in the map, otherwise get returns null and getDescrizione()
     * fails.
     */
    public String concatNameSale(HashMap<Long, Sala> sale){
        return Utils.joinString(", ", idSale, l -> sale.get(l).getDescrizione());
    }

    /**
     * Iterates the HashMap key set, so the ordinals need not come out in enum order. The result is
     * still readable by traduceStringToDay.
     */
    public String getDayJoins() {
        ArrayList<Giorni> temp = new ArrayList<>();
        for (Giorni day: dayOfWeeks.keySet()){
            if(dayOfWeeks.get(day))
                temp.add(day);
        }
        return Utils.joinString(",", temp, day -> String.valueOf(day.ordinal()));
    }

    public String getDescrizione() {
        return descrizione;
    }

    public void setIdListino(int idListino) {
        this.idListino = idListino;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public void setDalPeriodo(String dalPeriodo) {
        this.dalPeriodo = dalPeriodo;
    }

    public void setAlPeriodo(String alPeriodo) {
        this.alPeriodo = alPeriodo;
    }

    /**
     * Converts a date typed in the display pattern into the stored form read back by
     * getDalPeriodoShow; the setter below does the same for the end date.
     */
    public void setDalPeriodoFromShow(Context context, String dalPeriodo) {
        this.dalPeriodo = DateController.getInstance(context).toInternationalData(dalPeriodo);
    }

    public void setAlPeriodoFromShow(Context context, String alPeriodo) {
        this.alPeriodo = DateController.getInstance(context).toInternationalData(alPeriodo);
    }

    public void setDalleOre(String dalleOre) {
        this.dalleOre = dalleOre;
    }

    public void setAlleOre(String alleOre) {
        this.alleOre = alleOre;
    }

    public void setIdSale(ArrayList<Long> idSale) {
        this.idSale = idSale;
    }

    public void setDayOfWeeks(Giorni[] dayOfWeeks) {
        this.dayOfWeeks = dayofWeekActived(dayOfWeeks);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Int form matching the constructor: only 1 means active.
     */
    public void setActive(int active) {
        this.active = active == 1;
    }

    public boolean isActive() {
        return active;
    }
}
