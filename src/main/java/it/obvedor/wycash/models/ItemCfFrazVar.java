/*
 * Immutable holder of four integer settings that are given at construction and read back through
 * getters. It has no setters, so a different value needs a new instance.
 */
package it.obvedor.wycash.models;

public class ItemCfFrazVar {
    /**
     * All four are final ints with no range checks, so zero or negative values are stored as
     * given.
     */
    private final int confVariante, confArrondamento, frazionato, frazionamento;

    public ItemCfFrazVar(int configVar, int configArrondamento, int frazionato, int frazionamento) {
        this.confVariante = configVar;
        this.confArrondamento = configArrondamento;
        this.frazionato = frazionato;
        this.frazionamento = frazionamento;
    }

    public int getConfVariante() {
        return confVariante;
    }

    public int getConfArrondamento() {
        return confArrondamento;
    }

    public int getFrazionato() {
        return frazionato;
    }

    public int getFrazionamento() {
        return frazionamento;
    }
}
