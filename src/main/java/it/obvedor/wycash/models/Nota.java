/*
 * Holds one text line tied to an element id: a plain mutable pair with a getter and a setter for
 * each field and no logic of its own.
 */
package it.obvedor.wycash.models;

public class Nota {

    private long idElement;
    private String line;

    public Nota(long idElement, String line){
        this.idElement = idElement;
        this.line = line;
    }

    public long getIdElement() {
        return idElement;
    }

    public void setIdElement(long idElement) {
        this.idElement = idElement;
    }

    public String getLine() {
        return line;
    }

    public void setLine(String line) {
        this.line = line;
    }
}
