/*
 * Holds a category's display and ordering data (description, button template, two ordering values,
 * colours, parent id, amount limit) along with a ParametriCategorie settings object. Every shorter
 * constructor chains into the full one. Missing values default to zero or false, the template to
 * an empty string, and the settings to a new ParametriCategorie. Two factory methods build
 * pseudo-categories with fixed negative ids, and isPreferita and isMostSold recognise them by that
 * id alone. toJsonOrder exports only the layout and ordering fields, while
 * getParametriCopiaCategorie builds a separate settings object for reuse on another category.
 */
package it.obvedor.wycash.models.cat;

import android.content.Context;

import it.obvedor.wycash.R;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Categoria implements Serializable{
    /**
     * Negative ids mark the two pseudo-categories built by getPreferiti and getPiuVenduti;
     * isPreferita and isMostSold compare against these constants.
     */
    public static final int ID_PIU_VENDUTI = -11, ID_PREFERITI = -12;
    /**
     * A fixed serialVersionUID keeps earlier serialized instances readable; changing it makes them
     * fail to deserialize.
     */
    private static final long serialVersionUID = -3647497792712792013L;
    private int id;
    private String descrizione;
    private String buttonTemplate;
    /**
     * The second value is exported under the key OrdinamentoProdotti by toJsonOrder, although the
     * field and its getter are spelled ordimamentoProdotti.
     */
    private int ordinamento, ordimamentoProdotti;
    private int backgroundColor, foregroundColor;
    private boolean checked;
    private boolean hasVarianti;
    /**
     * Stored and exposed through its getter and setter only; toJsonOrder does not export it.
     */
    private double limiteImporto;

    /**
     * Can be null when a caller passes null to a full constructor; getParametriCopiaCategorie
     * guards against that case.
     */
    private ParametriCategorie parametriCategorie;
    private int idPadre;

    /**
     * Canonical constructor that the other constructors and factories all reach; it validates
     * nothing and accepts nulls as given.
     */
    public Categoria(int id, String descrizione, String buttonTemplate, int ordinamento, int ordimamentoProdotti, int backgroundColor, int foregroundColor, boolean checked, boolean hasVarianti, double limiteImporto, ParametriCategorie parametriCategorie, int idPadre) {
        this.id = id;
        this.ordinamento = ordinamento;
        this.ordimamentoProdotti = ordimamentoProdotti;
        this.backgroundColor = backgroundColor;
        this.foregroundColor = foregroundColor;
        this.descrizione = descrizione;
        this.buttonTemplate = buttonTemplate;
        this.checked = checked;
        this.hasVarianti = hasVarianti;
        this.limiteImporto = limiteImporto;
        this.parametriCategorie = parametriCategorie;
        this.idPadre = idPadre;
    }

    public Categoria(int id, String descrizione){
        // Minimal form: empty template, every number 0, both flags false, a fresh
        // ParametriCategorie and idPadre 0.
        this(id, descrizione, "", 0, 0, 0, 0, false, false, 0, new ParametriCategorie(), 0);
    }

    public Categoria(int id, String descrizione, String buttonTemplate, int ordinamento, int ordimamentoProdotti, int backgroundColor, int foregroundColor, double limiteImporto, ParametriCategorie parametriCategorie, int idPadre) {
        // Same as the full constructor, with checked and hasVarianti forced to false.
        this(id, descrizione, buttonTemplate, ordinamento, ordimamentoProdotti, backgroundColor, foregroundColor, false, false, limiteImporto, parametriCategorie, idPadre);
    }

    public Categoria(String descrizione, String buttonTemplate, int ordinamento, int ordimamentoProdotti, int backgroundColor, int foregroundColor, double limiteImporto, ParametriCategorie parametriCategorie, int idPadre) {
        // Same as the constructor above but with id set to 0.
        this(0, descrizione, buttonTemplate, ordinamento, ordimamentoProdotti, backgroundColor, foregroundColor, false, false, limiteImporto, parametriCategorie, idPadre);
    }

    /**
     * The description comes from string resources through the Context, so it follows the device
     * locale; each call returns a new instance.
     */
    public static Categoria getPreferiti(Context context){
        return new Categoria(ID_PREFERITI, context.getResources().getString(R.string.bookmarks), "PREFERITI", 0, 0, 0, 0, false, false, 0, new ParametriCategorie(), 0);
    }

    public static Categoria getPiuVenduti(Context context){
        return new Categoria(ID_PIU_VENDUTI, context.getResources().getString(R.string.mostSold), "BOOKMARKS", 0, 0, 0, 0, false, false, 0, new ParametriCategorie(), 0);
    }

    public double getLimiteImporto() {
        return limiteImporto;
    }

    public void setLimiteImporto(double limiteImporto) {
        this.limiteImporto = limiteImporto;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getForegroundColor() {
        return foregroundColor;
    }

    public void setForegroundColor(int foregroundColor) {
        this.foregroundColor = foregroundColor;
    }

    public int getOrdimamentoProdotti() {
        return ordimamentoProdotti;
    }

    public void setOrdimamentoProdotti(int ordimamentoProdotti) {
        this.ordimamentoProdotti = ordimamentoProdotti;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public String getButtonTemplate() {
        return buttonTemplate;
    }

    public void setButtonTemplate(String buttonTemplate) {
        this.buttonTemplate = buttonTemplate;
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

    public boolean isHasVarianti() {
        return hasVarianti;
    }

    public void setHasVarianti(boolean hasVarianti) {
        this.hasVarianti = hasVarianti;
    }

    public void setIdPadre(int idPadre) {
        this.idPadre = idPadre;
    }

    public int getIdPadre() {
        return idPadre;
    }

    public ParametriCategorie getParametriCategorie() {
        return parametriCategorie;
    }

    /**
     * Metodo usato per copiare come parametri delle categorie
     *
     * @return copia da associare ad un'altra categoria
     */
    public ParametriCategorie getParametriCopiaCategorie() {
        // With no settings it returns null rather than an empty ParametriCategorie, so callers
        // must handle null.
        if(parametriCategorie == null) return null;
        // Builds a new object from each getter value. The argument order must match the
        // ParametriCategorie constructor, and any field added there but not passed here is lost in
        // the copy.
        return new ParametriCategorie(parametriCategorie.getId(), parametriCategorie.getIdCat(), parametriCategorie.getIdIva(),
                parametriCategorie.getEscludiFiscale(), parametriCategorie.getAbilitato(), parametriCategorie.getEscludiPreconto(),
                parametriCategorie.getTabacchi(), parametriCategorie.getWyPlateForm(), parametriCategorie.getPreferito(),
                parametriCategorie.getShowAsButton(), parametriCategorie.getaPeso(), parametriCategorie.getWynote(),
                parametriCategorie.getIdsComande(), parametriCategorie.getIdIvaAsporto(), parametriCategorie.getScortaAttiva(),
                parametriCategorie.getCheckProdChiusura(), parametriCategorie.getProdTurno0(), parametriCategorie.getMaxOrdinabile());
    }

    public void setParametriCategorie(ParametriCategorie parametriCategorie) {
        this.parametriCategorie = parametriCategorie;
    }

    public boolean isPreferita(){
        // Decided only by id, so calling setId changes the answer; for example, getPreferiti gives
        // id -12, which returns true.
        return this.getId() == ID_PREFERITI;
    }

    public boolean isMostSold(){
        return this.getId() == ID_PIU_VENDUTI;
    }

    @Override
    public String toString() {
        return "Categoria{" +
                "id=" + id +
                ", descrizione='" + descrizione + '\'' +
                '}';
    }

    /**
     * Exports id, description, template, ordering, colours and parent id under PascalCase keys;
     * checked, hasVarianti, limiteImporto and the settings are left out.
     */
    public JSONObject toJsonOrder() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("Id", getId());
        jsonObject.put("Descrizione", getDescrizione());
        jsonObject.put("ButtonTemplate", getButtonTemplate());
        jsonObject.put("Ordinamento", getOrdinamento());
        jsonObject.put("BackgroundColor", getBackgroundColor());
        jsonObject.put("ForegroundColor", getForegroundColor());
        jsonObject.put("OrdinamentoProdotti", getOrdimamentoProdotti());
        jsonObject.put("IdPadre", getIdPadre());

        return jsonObject;
    }
}
