/*
 * Holds one product chosen inside a menu section, with its two candidate prices, quantity, course
 * number, print flag and the stock movements it produced. The constructor sets fixed defaults:
 * quantity 1, row id 0, not printed, and an empty movement list. The copy constructor carries only
 * the catalogue side (product, section, prices, ordering) into a new course, so each copy starts
 * unprinted and unchecked with no movements. getPrezzo chooses between the two prices using the
 * hasExtra flag.
 */
package it.obvedor.wycash.models.products.menu;

import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.products.Prodotto;

import java.util.ArrayList;

public class SezioneProdotto {
    public static final int TIPO_SOVRAPREZZO = 0;
    public static final int TIPO_EXTRA = 1;
    private boolean checked;
    private boolean hasExtra;
    private Prodotto prodotto;
    private double sovraprezzo,extra,qty;
    private SezioneMenu sezione;
    private long idSezione,idVenbanRow;
    private boolean stampato;
    private int ordimaneto;
    /**
     * Final and created empty in every constructor, so it is never null; the getter hands out this
     * live list, so callers that change it change this object.
     */
    private final ArrayList<MovimentoRisto> movimentiAssociati;
    private  int nTurno;

    public SezioneProdotto(Prodotto prodotto, SezioneMenu sezione, double sovraprezzo, double extra, int ordimaneto, int nTurno) {
        this.prodotto = prodotto;
        this.sovraprezzo = sovraprezzo;
        this.sezione = sezione;
        // A null section is allowed and gives section id 0; later setSezione calls do not refresh
        // this id.
        this.idSezione = sezione!=null?sezione.getId():0;
        this.extra = extra;
        this.qty = 1;
        idVenbanRow = 0;
        this.stampato = false;
        movimentiAssociati = new ArrayList<>();
        this.ordimaneto = ordimaneto;
        this.nTurno = nTurno;
    }
    /**
     * Copies neither hasExtra, qty, checked, the row id nor the movements, so getPrezzo on the
     * copy returns sovraprezzo until setHasExtra(true) is called.
     */
    public SezioneProdotto(SezioneProdotto prodotto, int nTurno) {
        this(prodotto.prodotto,prodotto.sezione,prodotto.sovraprezzo,prodotto.extra,prodotto.ordimaneto,nTurno);
    }

    public double getSovraprezzo() {
        return sovraprezzo;
    }

    public void setSovraprezzo(double sovraprezzo) {
        this.sovraprezzo = sovraprezzo;
    }

    public double getExtra() {
        return extra;
    }

    public void setExtra(double extra) {
        this.extra = extra;
    }

    public Prodotto getProdotto() {
        return prodotto;
    }

    public void setProdotto(Prodotto prodotto) {
        this.prodotto = prodotto;
    }

    public boolean hasExtra() {
        return hasExtra;
    }

    public void setHasExtra(boolean hasExtra) {
        this.hasExtra = hasExtra;
    }

    public long getIdSezione() {
        return idSezione;
    }

    public void setIdSezione(long idSezione) {
        this.idSezione = idSezione;
    }

    public long getIdVenbanRow() {
        return idVenbanRow;
    }

    public void setIdVenbanRow(long idVenbanRow) {
        this.idVenbanRow = idVenbanRow;
    }

    public SezioneMenu getSezione() {
        return sezione;
    }

    public void setSezione(SezioneMenu sezione) {
        this.sezione = sezione;
    }
    /**
     * Returns extra when hasExtra is set, otherwise sovraprezzo; for example sovraprezzo 1.5,
     * extra 2.0 and hasExtra true gives 2.0.
     */
    public double getPrezzo() {
        return hasExtra ? extra : sovraprezzo;
    }
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public double getQty() {
        return qty;
    }

    public void setQty(double qty) {
        this.qty = qty;
    }

    public boolean isStampato() {
        return stampato;
    }

    public ArrayList<MovimentoRisto> getMovimentiAssociati() {
        return movimentiAssociati;
    }

    /**
     * Appends every element of the given list; passing null throws NullPointerException from
     * ArrayList.addAll.
     */
    public void addAllMovimenti(ArrayList<MovimentoRisto> movimentiAssociati) {
        this.movimentiAssociati.addAll(movimentiAssociati);
    }

    public void addMovimento(MovimentoRisto movimento){
        movimentiAssociati.add(movimento);
    }

    public void setStampato(boolean stampato) {
        this.stampato = stampato;
    }

    public void setOrdimaneto(int ordimaneto) {
        this.ordimaneto = ordimaneto;
    }

    public int getOrdimaneto() {
        return ordimaneto;
    }

    public int getnTurno() {
        return nTurno;
    }

    public void setnTurno(int nTurno) {
        this.nTurno = nTurno;
    }
}
