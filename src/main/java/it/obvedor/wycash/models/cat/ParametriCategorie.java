/*
 * Holds the per-category settings as a serializable bag of int flags and ids plus one string,
 * built either field by field through the long constructor or through the all-zero default and the
 * tobacco preset. Most flags are plain ints that callers read and set directly. The int in
 * wyPlateForm is the one value decoded here, and WyPlateform turns it into a list of platforms.
 * The id has a getter but no setter, so it can only be fixed at construction.
 */
package it.obvedor.wycash.models.cat;

import it.obvedor.wycash.evalue.WyPlateform;

import java.io.Serializable;
import java.util.ArrayList;

public class ParametriCategorie implements Serializable {

    /**
     * Preset for a tobacco category. In the constructor's parameter order, the arguments set
     * escludiFiscale, abilitato and tabacchi to 1 and leave every other int at 0 and idsComande
     * empty.
     */
    public static ParametriCategorie TABACCO_CAT(){
        return new ParametriCategorie(0,0,0,1,1,0,1,0,0,0,0,0,"",0,0,0,0,0);
    }

    /**
     * Row identifier, set only through the constructor because no setter exists.
     */
    private int id;
    private int idCat;
    private int idIva;
    private int escludiFiscale;
    private int abilitato;
    /**
     * Its position among the fields differs from its position in the constructor, where it comes
     * twelfth, after aPeso.
     */
    private int wynote;
    private int escludiPreconto;
    private int tabacchi;
    private int wyPlateForm;
    private int preferito;
    private int showAsButton;
    private int aPeso;
    /**
     * Free-form string that the default constructor and the preset initialise to the empty string
     * rather than null.
     */
    private String idsComande;
    private int idIvaAsporto;
    private int scortaAttiva;
    private int checkProdChiusura;//abilita il check prodotti 0 in  chiusura turno
    private int prodTurno0;//abilita il inv prodotti 0 in entertura turno
    /**
     * Stored and returned unchanged; nothing in this class limits its range.
     */
    private int maxOrdinabile;

    /**
     * Delegates with every int at 0 and idsComande at the empty string, so a fresh instance has
     * all flags off.
     */
    public ParametriCategorie() {
        this(0,0,0,0,0,0,0,0,0,0,0,0,"",0,0,0,0,0);
    }

    /**
     * Parameter order does not follow field order, since wynote sits between aPeso and idsComande.
     * Callers passing positional arguments must follow this signature, not the field list, or
     * flags land in the wrong slots.
     */
    public ParametriCategorie(int id, int idCat, int idIva, int escludiFiscale, int abilitato, int escludiPreconto, int tabacchi,  int wyPlateForm, int preferito, int showAsButton, int aPeso, int wynote, String idsComande,int idIvaAsporto,int scortaAttiva,int checkProdChiusura,int prodTurno0,int maxOrdinabile) {
        this.id = id;
        this.idCat = idCat;
        this.idIva = idIva;
        this.escludiFiscale = escludiFiscale;
        this.abilitato = abilitato;
        this.wynote = wynote;
        this.escludiPreconto = escludiPreconto;
        this.tabacchi = tabacchi;
        this.wyPlateForm = wyPlateForm;
        this.preferito = preferito;
        this.showAsButton = showAsButton;
        this.aPeso = aPeso;
        this.idsComande = idsComande;
        this.idIvaAsporto = idIvaAsporto;
        this.scortaAttiva = scortaAttiva;
        this.checkProdChiusura = checkProdChiusura;
        this.prodTurno0 = prodTurno0;
        this.maxOrdinabile = maxOrdinabile;
    }

    public int getId() { return id; }

    public int getIdCat() { return idCat; }

    public int getIdIva() { return idIva; }

    public int getEscludiFiscale() {
        return escludiFiscale;
    }

    public int getAbilitato() {
        return abilitato;
    }

    public int getEscludiPreconto() { return escludiPreconto; }

    public int getTabacchi() { return tabacchi; }

    public int getPreferito() {
        return preferito;
    }

    public int getShowAsButton() {
        return showAsButton;
    }

    public int getaPeso() { return aPeso; }

    public int getWynote() {
        return wynote;
    }

    public String getIdsComande() {
        return idsComande;
    }

    public void setIdCat(int idCat) {
        this.idCat = idCat;
    }

    public void setIdIva(int idIva) {
        this.idIva = idIva;
    }

    public void setEscludiFiscale(int escludiFiscale) {
        this.escludiFiscale = escludiFiscale;
    }

    public void setAbilitato(int abilitato) {
        this.abilitato = abilitato;
    }

    public void setEscludiPreconto(int escludiPreconto) {
        this.escludiPreconto = escludiPreconto;
    }

    public void setTabacchi(int tabacchi) {
        this.tabacchi = tabacchi;
    }

    public int getWyPlateForm() { return wyPlateForm;
    }

    /**
     * Recomputed from the current wyPlateForm value on every call through
     * WyPlateform.getListaWyPlateForm, so it reflects any earlier setWyPlateForm call.
     */
    public ArrayList<WyPlateform> getListaWyPlateForm(){
        return WyPlateform.getListaWyPlateForm(wyPlateForm);
    }

    public void setWyPlateForm(int wyPlateForm) { this.wyPlateForm = wyPlateForm; }

    public void setPreferito(int preferito) {
        this.preferito = preferito;
    }

    public void setShowAsButton(int showAsButton) {
        this.showAsButton = showAsButton;
    }

    public void setaPeso(int aPeso) {
        this.aPeso = aPeso;
    }

    public void setWynote(int wynote) {
        this.wynote = wynote;
    }

    public void setIdsComande(String idsComande) { this.idsComande = idsComande; }

	public int getIdIvaAsporto() {
		return idIvaAsporto;
	}

	public void setIdIvaAsporto(int idIvaAsporto) {
		this.idIvaAsporto = idIvaAsporto;
	}

    public void setScortaAttiva(int scortaAttiva) {
        this.scortaAttiva = scortaAttiva;
    }

    public int getScortaAttiva() {
        return scortaAttiva;
    }

    public int getCheckProdChiusura() {
        return checkProdChiusura;
    }

    public int getProdTurno0() {
        return prodTurno0;
    }

    public void setCheckProdChiusura(int checkProdChiusura) {
        this.checkProdChiusura = checkProdChiusura;
    }

    public void setProdTurno0(int prodTurno0) {
        this.prodTurno0 = prodTurno0;
    }

    public int getMaxOrdinabile() {
        return maxOrdinabile;
    }

    public void setMaxOrdinabile(int maxOrdinabile) {
        this.maxOrdinabile = maxOrdinabile;
    }
}
