/*
 * Mutable holder of a numeric value, a piece count and a type string, set through the constructor
 * and changeable through setters. It does no validation and computes no totals.
 */
package it.obvedor.wycash.models;

public class ItemDenominationStampa {
    private double value;
    private int pezzi;
    private String tipo;

    public ItemDenominationStampa(double value, int pezzi, String tipo) {
        this.value = value;
        this.pezzi = pezzi;
        this.tipo = tipo;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public int getPezzi() {
        return pezzi;
    }

    public void setPezzi(int pezzi) {
        this.pezzi = pezzi;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }
}
