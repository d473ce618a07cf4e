/*
 * Holds one product's catalogue data: descriptions, VAT and category ids, pricing, weighing,
 * ordering and display flags. Integer flags given to the constructors become booleans by comparing
 * with 1. Every constructor except the code-and-description one ends in the full constructor,
 * which assigns every field but pulsanteGui. Final fields are fixed once built, while sort orders,
 * price, favourite flag and the other non-final fields change through setters.
 */
package it.obvedor.wycash.models.products;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.evalue.WyPlateform;

import java.io.Serializable;
import java.util.ArrayList;

public class Prodotto implements Serializable {


    private long id;
    private String codice;
    private String descrizione;
    private String descPulsante;

    /**
     * These two are empty strings from the shorter delegating constructors and null from the
     * code-and-description one; only the full constructor sets real text.
     */
    private final String descIva;
    private final String descCategoria;
    private final int idIva;
    private final int idCat;
    private boolean escludiFiscale;
    private final boolean abilitato;
    private final boolean showAsButton;
    /**
     * Set only by the full constructor; every other constructor leaves 0.
     */
    private final double qty;
    private final String note;
    private final boolean aPeso;
    private final boolean showAsButtonOrder;
    private final boolean escludiPreconto;

    private final int tipoCodiciBilancia;

    private double mol;
    private final boolean tabacchi;
    private int ordinamento;
    private int ordinamentoPreferito;
    /**
     * Kept as an int and expanded into WyPlateform values by getListaWyPlateForm on each call.
     */
    private int wyPlateForm;

    /**
     * Not taken from a 0/1 flag: the delegating constructors pass false, the minimal one sets
     * false, and afterwards only setChecked changes it.
     */
    private boolean checked;

    private boolean preferito;
    private int pezziXConf;
    private double prezzoKg;
    private double unitaMinKg;
    private final int idTallon;
    private final String plu;
    private final int tipoMenu;
    private double prezzo;
    private final int idIvaAsporto;
    private final boolean checkChiusura;
    private final boolean turnoImmediato;
    private final int idListinoFrazionamento;
    private final int confPrezzoFrazionamento;
    /**
     * Read through getMaxOrdinabileAsporto, which is how the copy constructor carries it over.
     */
    private final boolean maxOrdinabile;
    private final double tara;

    /**
     * Assigned only through setPulsanteGui; every constructor leaves it null, so a copy does not
     * carry the source's button.
     */
    private PulsanteGui pulsanteGui;

    /**
     * Takes flags as integers where only 1 means true.
     */
    public Prodotto(
        long id,
        String codice,
        String descrizione,
        String descPulsante,
        int idIva,
        int idCat,
        int escludiFiscale,
        int abilitato,
        int showAsButton,
        String note,
        int aPeso,
        int showAsButtonOrder,
        int escludiPreconto,
        int tipoCodiciBilancia,
        double mol,
        int tabacchi,
        int ordinamento,
        int ordinamentoPreferito,
        int wyPlateForm,
        int preferito,
        int pezziXConf,
        double prezzoKg,
        double unitaMinKg,
        int idTallon,
        String plu,
        int tipoMenu,
        double prezzo,
        int idIvaAsporto,
        int checkChiusura,
        int turnoImmediato,
        int idListinoFrazionamento,
        int confPrezzoFrazionamento,
        int maxOrdinabile,
        double tara
    ) {
        // Argument order must match the full constructor: the two empty strings fill descIva and
        // descCategoria, the 0 after showAsButton is qty, and false is checked.
        this(
            id,
            codice,
            descrizione,
            descPulsante,
            "",
            "",
            idIva,
            idCat,
            escludiFiscale,
            abilitato,
            showAsButton,
            0,
            note,
            aPeso,
            showAsButtonOrder,
            escludiPreconto,
            tipoCodiciBilancia,
            mol,
            tabacchi,
            ordinamento,
            ordinamentoPreferito,
            wyPlateForm,
            false,
            preferito,
            pezziXConf,
            prezzoKg,
            unitaMinKg,
            idTallon,
            plu,
            tipoMenu,
            prezzo,
            idIvaAsporto,
            checkChiusura,
            turnoImmediato,
            idListinoFrazionamento,
            confPrezzoFrazionamento,
            maxOrdinabile,
            tara
        );
    }

    /**
     * Copies p under a new id (cod_cassa) and code, turning its booleans back into 1/0 for the
     * full constructor. plu becomes empty, prezzo 0, qty 0, checked false and descIva and
     * descCategoria empty, so the copy has no price until setPrezzo is called. p must not be null.
     */
    public Prodotto(long cod_cassa, String codice, Prodotto p) {
        this(
            cod_cassa,
            codice,
            p.getDescrizione(),
            p.getDescPulsante(),
            "",
            "",
            p.getIdIva(),
            p.getIdCat(),
            p.getEscludiFiscale() ? 1 : 0,
            p.getAbilitato() ? 1 : 0,
            p.getShowAsButton() ? 1 : 0,
            0,
            p.getNote(),
            p.getaPeso() ? 1 : 0,
            p.getShowAsButtonOrder() ? 1 : 0,
            p.getEscludiPreconto() ? 1 : 0,
            p.getTipoCodiciBilancia(),
            p.getMol(),
            p.getTabacchi() ? 1 : 0,
            p.getOrdinamento(),
            p.getOrdinamentoPreferito(),
            p.getWyPlateForm(),
            false,
            p.getPreferito() ? 1 : 0,
            p.getPezziXConf(),
            p.getPrezzoKg(),
            p.getUnitaMinKg(),
            p.getIdTallon(),
            "",
            p.getTipoMenu(),
            0,
            p.getIdIvaAsporto(),
            p.getCheckChiusura() ? 1 : 0,
            p.getTurnoImmediato() ? 1 : 0,
            p.getIdListinoFrazionamento(),
            p.getConfPrezzoFrazionamento(),
            p.getMaxOrdinabileAsporto() ? 1 : 0,
            p.getTara()
        );

    }

    /**
     * Minimal product with only code and description; every other field is zero, false or null,
     * including descIva and descCategoria, which the delegating constructors set to empty text.
     */
    public Prodotto(String codice, String descrizione) {
        this.id = 0;
        this.descrizione = descrizione;
        this.codice = codice;
        this.descPulsante = null;
        this.descIva = null;
        this.descCategoria = null;
        this.idIva = 0;
        this.idCat = 0;
        this.escludiFiscale = false;
        this.abilitato = false;
        this.showAsButton = false;
        this.qty = 0;
        this.note = null;
        this.aPeso = false;
        this.showAsButtonOrder = false;
        this.escludiPreconto = false;
        this.tipoCodiciBilancia = 0;
        this.mol = 0;
        this.tabacchi = false;
        this.ordinamento = 0;
        this.ordinamentoPreferito = 0;
        this.wyPlateForm = 0;
        this.checked = false;
        this.preferito = false;
        this.pezziXConf = 0;
        this.prezzoKg = 0;
        this.unitaMinKg = 0;
        this.idTallon = 0;
        this.plu = null;
        this.tipoMenu = 0;
        this.prezzo = 0;
        this.idIvaAsporto = 0;
        this.checkChiusura = false;
        this.turnoImmediato = false;
        this.idListinoFrazionamento = 0;
        this.confPrezzoFrazionamento = 0;
        this.maxOrdinabile = false;
        this.tara = 0;
        this.pulsanteGui = null;
    }

    /**
     * Each int flag becomes true only when it equals 1, so 0, 2 or -1 all give false; ids, doubles
     * and strings are stored unchanged.
     */
    public Prodotto(
        long id,
        String codice,
        String descrizione,
        String descPulsante,
        String descIva,
        String descCategoria,
        int idIva,
        int idCat,
        int escludiFiscale,
        int abilitato,
        int showAsButton,
        double qty,
        String note,
        int aPeso,
        int showAsButtonOrder,
        int escludiPreconto,
        int tipoCodiciBilancia,
        double mol,
        int tabacchi,
        int ordinamento,
        int ordinamentoPreferito,
        int wyPlateForm,
        boolean checked,
        int preferito,
        int pezziXConf,
        double prezzoKg,
        double unitaMinKg,
        int idTallon,
        String plu,
        int tipoMenu,
        double prezzo,
        int idIvaAsporto,
        int checkChiusura,
        int turnoImmediato,
        int idListinoFrazionamento,
        int confPrezzoFrazionamento,
        int maxOrdinabile,
        double tara
    ) {
        this.id = id;
        this.codice = codice;
        this.descrizione = descrizione;
        this.descPulsante = descPulsante;
        this.descIva = descIva;
        this.descCategoria = descCategoria;
        this.idIva = idIva;
        this.idCat = idCat;
        this.escludiFiscale = escludiFiscale == 1;
        this.abilitato = abilitato == 1;
        this.showAsButton = showAsButton == 1;
        this.qty = qty;
        this.note = note;
        this.aPeso = aPeso == 1;
        this.showAsButtonOrder = showAsButtonOrder == 1;
        this.escludiPreconto = escludiPreconto == 1;
        this.tipoCodiciBilancia = tipoCodiciBilancia;
        this.mol = mol;
        this.tabacchi = tabacchi == 1;
        this.ordinamento = ordinamento;
        this.ordinamentoPreferito = ordinamentoPreferito;
        this.wyPlateForm = wyPlateForm;
        this.checked = checked;
        this.preferito = preferito == 1;
        this.pezziXConf = pezziXConf;
        this.prezzoKg = prezzoKg;
        this.unitaMinKg = unitaMinKg;
        this.idTallon = idTallon;
        this.plu = plu;
        this.tipoMenu = tipoMenu;
        this.prezzo = prezzo;
        this.idIvaAsporto = idIvaAsporto;
        this.checkChiusura = checkChiusura == 1;
        this.turnoImmediato = turnoImmediato == 1;
        this.idListinoFrazionamento = idListinoFrazionamento;
        this.confPrezzoFrazionamento = confPrezzoFrazionamento;
        this.maxOrdinabile = maxOrdinabile == 1;
        this.tara = tara;
    }

    public int getOrdinamento() {
        return ordinamento;
    }

    public void setOrdinamento(int ordinamento) {
        this.ordinamento = ordinamento;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getDescCategoria() {
        return descCategoria;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCodice() {
        return codice;
    }

    /**
     * Passes the code through Utils.fixStringSf20 and then Utils.substring with the given width;
     * the stored codice is not modified.
     */
    public String getCodice(int width) {
        return Utils.substring(Utils.fixStringSf20(codice), width);
    }

    public void setCodice(String codice) {
        this.codice = codice;
    }

    public String getDescrizione() {
        return descrizione;
    }

    /**
     * Same two-step pass as getCodice(int), applied to the description.
     */
    public String getDescrizione(int width) {
        return Utils.substring(Utils.fixStringSf20(descrizione), width);
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public void setDescPulsante(String descPulsante) {
        this.descPulsante = descPulsante;
    }

    public String getDescIva() {
        return descIva;
    }

    public int getIdIva() {
        return idIva;
    }

    public int getIdCat() {
        return idCat;
    }

    public boolean getShowAsButtonOrder() {
        return showAsButtonOrder;
    }

    public boolean getEscludiPreconto() {
        return escludiPreconto;
    }

    public int getTipoCodiciBilancia() {
        return tipoCodiciBilancia;
    }

    public boolean getEscludiFiscale() {
        return escludiFiscale;
    }

    /**
     * Keeps the constructor's rule: only 1 sets the flag, so setEscludiFiscale(2) clears it.
     */
    public void setEscludiFiscale(int escludiFiscale) {
        this.escludiFiscale = escludiFiscale == 1;
    }

    public boolean getAbilitato() {
        return abilitato;
    }

    public boolean getShowAsButton() {
        return showAsButton;
    }

    public double getQty() {
        return qty;
    }

    public String getNote() {
        return note;
    }

    public boolean getaPeso() {
        return aPeso;
    }

    public double getMol() {
        return mol;
    }

    public void setMol(double mol) {
        this.mol = mol;
    }

    public boolean getTabacchi() {
        return tabacchi;
    }

    public int getWyPlateForm() {
        return wyPlateForm;
    }

    /**
     * Rebuilt from the stored int on each call, so it follows later setWyPlateForm calls.
     */
    public ArrayList<WyPlateform> getListaWyPlateForm() {
        return WyPlateform.getListaWyPlateForm(wyPlateForm);
    }

    public void setWyPlateForm(int wyPlateForm) {
        this.wyPlateForm = wyPlateForm;
    }

    public String getDescPulsante() {
        return descPulsante;
    }

    public boolean getPreferito() {
        return preferito;
    }

    /**
     * Only 1 marks the product as a favourite; setPreferito(2) clears it, while the boolean
     * overload below sets it directly.
     */
    public void setPreferito(int preferito) {
        this.preferito = preferito == 1;
    }

    public void setPreferito(boolean preferito) {
        this.preferito = preferito;
    }

    public int getOrdinamentoPreferito() {
        return ordinamentoPreferito;
    }

    public void setOrdinamentoPreferito(int ordinamentoPreferito) {
        this.ordinamentoPreferito = ordinamentoPreferito;
    }

    public int getPezziXConf() {
        return pezziXConf;
    }

    public void setPezziXConf(int pezziXConf) {
        this.pezziXConf = pezziXConf;
    }

    public double getPrezzoKg() {
        return prezzoKg;
    }

    public void setPrezzoKg(double prezzoKg) {
        this.prezzoKg = prezzoKg;
    }

    public double getUnitaMinKg() {
        return unitaMinKg;
    }

    public void setUnitaMinKg(double unitaMinKg) {
        this.unitaMinKg = unitaMinKg;
    }

    public int getIdTallon() {
        return idTallon;
    }

    public PulsanteGui getPulsanteGui() {
        return pulsanteGui;
    }

    public void setPulsanteGui(PulsanteGui pulsanteGui) {
        this.pulsanteGui = pulsanteGui;
    }

    public String getPlu() {
        return plu;
    }

    public int getTipoMenu() {
        return tipoMenu;
    }

    public double getPrezzo() {
        return prezzo;
    }

    public void setPrezzo(double prezzo) {
        this.prezzo = prezzo;
    }

    public int getIdIvaAsporto() {
        return idIvaAsporto;
    }

    public boolean getCheckChiusura() {
        return checkChiusura;
    }

    public boolean getTurnoImmediato() {
        return turnoImmediato;
    }

    public int getIdListinoFrazionamento() {
        return idListinoFrazionamento;
    }

    public int getConfPrezzoFrazionamento() {
        return confPrezzoFrazionamento;
    }

    /**
     * Returns the maxOrdinabile field under a different name; the copy constructor reads it to
     * carry that flag over.
     */
    public boolean getMaxOrdinabileAsporto() {
        return maxOrdinabile;
    }

    public double getTara() {
        return tara;
    }
}
