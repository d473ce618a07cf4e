/*
 * Mutable holder pairing an amount with selection and edit flags, a VenditaVoceGenerica and its
 * own list of FormaPagamento entries.
 */
package it.obvedor.wycash.models;

import it.brasabex.utilslibrary.Precision;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ItemContoRomana {
    /**
     * Stored unrounded; rounding is applied only on read.
     */
    private double totale;
    private boolean selected, editTotale;
    private VenditaVoceGenerica venditaVoceGenerica;
    private ArrayList<FormaPagamento> formaPagamentos;

    /**
     * Starts unselected and not in edit mode, with an empty payment list created for this
     * instance.
     */
    public ItemContoRomana(double defaultPrice, VenditaVoceGenerica venditaVoceGenerica) {
        totale = defaultPrice;
        this.selected = false;
        this.editTotale = false;
        this.venditaVoceGenerica = venditaVoceGenerica;
        formaPagamentos = new ArrayList<>();
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Rounds to two decimals half-up on every read, so 3.456 is returned as 3.46 and 2.344 as
     * 2.34.
     */
    public double getTotale() {
        return Precision.round(totale, 2, BigDecimal.ROUND_HALF_UP);
    }

    public void setTotale(double totale) {
        this.totale = totale;
    }

    public VenditaVoceGenerica getVenditaVoceGenerica() {
        return venditaVoceGenerica;
    }

    public void setVenditaVoceGenerica(VenditaVoceGenerica venditaVoceGenerica) {
        this.venditaVoceGenerica = venditaVoceGenerica;
    }

    /**
     * Returns the live list, so callers add payments to it directly.
     */
    public ArrayList<FormaPagamento> getFormaPagamentos() {
        return formaPagamentos;
    }

    /**
     * Replaces the list reference itself, so the caller's list is then shared with this object.
     */
    public void setFormaPagamentos(ArrayList<FormaPagamento> formaPagamentos) {
        this.formaPagamentos = formaPagamentos;
    }

    public boolean isEditTotale() {
        return editTotale;
    }

    public void setEditTotale(boolean editTotale) {
        this.editTotale = editTotale;
    }
}
