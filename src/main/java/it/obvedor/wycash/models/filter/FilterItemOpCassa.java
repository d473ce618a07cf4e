/*
 * Immutable holder of a from/to pair and a type string, set once in the constructor and read
 * through getters, with no checks or conversion.
 */
package it.obvedor.wycash.models.filter;

public class FilterItemOpCassa {

    private final String dal;
    private final String al;
    private final String type;

    public FilterItemOpCassa(String dal, String al, String type) {
        this.dal = dal;
        this.al = al;
        this.type = type;
    }

    public String getDal() {
        return dal;
    }

    public String getAl() {
        return al;
    }

    public String getType() {
        return type;
    }
}
