package it.obvedor.wycash.models;

import java.util.ArrayList;

/**
 * Country names for a spinner and the position to select.
 */
public class SpinnerCountry {

    private final ArrayList<String> data;
    private final int selected;

    public SpinnerCountry(ArrayList<String> data, int selected) {
        this.data = data;
        this.selected = selected;
    }

    public ArrayList<String> getData() {
        return data;
    }

    public int getSelected() {
        return selected;
    }

}
