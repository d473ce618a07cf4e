/*
 * Holds an int id and a date string; both are set in the constructor and can be changed later with
 * setters.
 */
package it.obvedor.wycash.models;

public class FilterMessaggiCamerieri {
    private int FilterIdCameriere;
    private String FilterData;

    public FilterMessaggiCamerieri(int filterIdCameriere, String filterData) {
        this.FilterIdCameriere = filterIdCameriere;
        this.FilterData = filterData;
    }

    public int getFilterIdCameriere() {
        return FilterIdCameriere;
    }

    public void setFilterIdCameriere(int filterIdCameriere) {
        FilterIdCameriere = filterIdCameriere;
    }

    public String getFilterData() {
        return FilterData;
    }

    public void setFilterData(String filterData) {
        FilterData = filterData;
    }


}
