/*
 * A restaurant sale row that extends RigaVenditaAbstract with table, room, bill number, turn,
 * fidelity, transmission state and the promo and editable flags. Both shorter constructors
 * delegate to the full constructor, which hands the shared fields to the superclass and turns the
 * int flags into booleans, where only 1 means true. applicaPromo rewrites the discounted price,
 * the discount percentage and the total from a promotion. toJsonObject writes every field with
 * flags as 0/1 again, and three nested comparators sort rows by turn, by reference or by id.
 */
package it.obvedor.wycash.models;

import it.brasabex.utilslibrary.Precision;
import it.obvedor.wycash.models.products.promo.PromozioneProdotto;

import java.math.BigDecimal;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class MovimentoRisto extends RigaVenditaAbstract {

    /**
     * UI selection flag: no constructor sets it, so it starts false; the copy constructor does not
     * carry it over and toJsonObject does not write it.
     */
    private boolean isChecked;

    private int inConto;
    private int idTavolo;
    private int idSala;
    private String fidelity;
    private int nConto;
    private int nTurno;
    private boolean havePromo;
    private int trasmesso;
    private boolean isEditable;

    public MovimentoRisto(long idProdotto,
                          int idIva,
                          int idListino,
                          int idCassiere,
                          int stampato,
                          long riferimento,
                          int inConto,
                          int idTavolo,
                          int idSala,
                          String tipo,
                          String descrizioneProdotto,
                          String barcode,
                          double sconto,
                          double qty,
                          double prezzo,
                          double prezzoScontato,
                          double totale,
                          String dataIns,
                          String dataVar,
                          String fidelity,
                          int nConto,
                          int nTurno,
                          int trasmesso,
                          String matricolaReso,
                          int zClosureReso,
                          String dateReso,
                          int numeroReso,
                          long refundedVid,
                          int idCameriere) {
        // Defaults for a new row: id 0, menu section 0, extra menu off, editable on (1) and promo
        // off, so a row built here starts with isEditable() true and isHavePromo() false.
        this(0,
                idProdotto,
                idIva,
                idListino,
                idCassiere,
                stampato,
                riferimento,
                inConto,
                idTavolo,
                idSala,
                tipo,
                descrizioneProdotto,
                barcode,
                sconto,
                qty,
                prezzo,
                prezzoScontato,
                totale,
                dataIns,
                dataVar,
                fidelity,
                nConto,
                nTurno,
                trasmesso,
                matricolaReso,
                zClosureReso,
                dateReso,
                numeroReso,
                refundedVid,
                0,
                0,
                1,
                idCameriere,
                0);
    }

    public MovimentoRisto(long id,
                          long idProdotto,
                          int idIva,
                          int idListino,
                          int idCassiere,
                          int stampato,
                          long riferimento,
                          int inConto,
                          int idTavolo,
                          int idSala,
                          String tipo,
                          String descrizioneProdotto,
                          String barcode,
                          double sconto,
                          double qty,
                          double prezzo,
                          double prezzoScontato,
                          double totale,
                          String dataIns,
                          String dataVar,
                          String fidelity,
                          int nConto,
                          int nTurno,
                          int trasmesso,
                          String matricolaReso,
                          int zClosureReso,
                          String dateReso,
                          int numeroReso,
                          long refundedVid,
                          long idSezioneMenu,
                          int extraMenu,
                          int editable,
                          int idCameriere,
                          int havePromo) {
        // The same description goes in as both of the first two superclass arguments, and the
        // extra-menu int becomes a boolean that is true only for exactly 1. Stampato stays an int
        // here.
        super(descrizioneProdotto, descrizioneProdotto,
                sconto,
                qty,
                prezzo,
                prezzoScontato,
                totale,
                idProdotto,
                id,
                idIva,
                idListino,
                idCassiere,
                tipo,
                barcode,
                dataIns,
                dataVar,
                riferimento,
                matricolaReso,
                zClosureReso,
                dateReso,
                numeroReso,
                refundedVid,
                idSezioneMenu,
                extraMenu == 1,
                stampato,
                idCameriere);
        this.inConto = inConto;
        this.idTavolo = idTavolo;
        this.idSala = idSala;
        this.fidelity = fidelity;
        this.nConto = nConto;
        this.nTurno = nTurno;
        // Only 1 counts as true for both this flag and the editable one, so 2 or -1 read as false.
        this.havePromo = havePromo == 1;
        this.trasmesso = trasmesso;
        this.isEditable = editable == 1;
    }

    // Copy constructor; the extra-menu flag is not carried over
    public MovimentoRisto(MovimentoRisto risto) {
        // Boolean getters are turned back into 0/1 so they pass the == 1 checks of the full
        // constructor unchanged; isChecked is not copied and starts false in the copy.
        this(risto.getId(),
                risto.getIdProdotto(),
                risto.getIdIva(),
                risto.getIdListino(),
                risto.getIdCassiere(),
                risto.getStampato() ? 1 : 0,
                risto.getRiferimento(),
                risto.getInConto(),
                risto.getIdTavolo(),
                risto.getIdSala(),
                risto.getTipo(),
                risto.getDescrizioneProdotto(),
                risto.getBarcode(),
                risto.getSconto(),
                risto.getQty(),
                risto.getPrezzo(),
                risto.getPrezzoScontato(),
                risto.getTotale(),
                risto.getDataIns(),
                risto.getDataVar(),
                risto.getFidelity(),
                risto.getnConto(),
                risto.getnTurno(),
                risto.getTrasmesso(),
                risto.getMatricolaReso(),
                risto.getzClosureReso(),
                risto.getDateReso(),
                risto.getNumeroReso(),
                risto.getRefundedVid(),
                risto.getIdSezioneMenu(),
                0,
                risto.isEditable() ? 1 : 0,
                risto.getIdCameriere(),
                (risto.isHavePromo() ? 1 : 0));
    }

    /**
     * Recomputes the discounted price, the discount percentage and the total from the list price
     * in getPrezzo(). With a null promotion the row goes back to full price with sconto 0, and
     * havePromo keeps its old value.
     */
    public void applicaPromo(PromozioneProdotto prodotto) {
        double prezzoScontato = getPrezzo();
        double sconto = 0;
        if (prodotto != null) {
            switch (prodotto.getTipoOfferta()) {
                case OFFERTAEURO:
                    // In this branch the euro value is used as the new unit price, capped at the
                    // list price, and the percentage is derived from it. With prezzo 10 and a
                    // value of 8, prezzoScontato is 8 and sconto is (10-8)*100/10 = 20.
                    prezzoScontato = prodotto.getScontoEuro();
                    prezzoScontato = prezzoScontato > getPrezzo() ? getPrezzo() : prezzoScontato;
                    sconto = (getPrezzo() - prezzoScontato) * 100 / getPrezzo();
                    break;
                case OFFERTAPERCENTUALE:
                    // The percentage is taken as given. With prezzo 10 and sconto 25,
                    // prezzoScontato is 10 - 2.5 = 7.5.
                    sconto = prodotto.getPercentualeSconto();
                    prezzoScontato = getPrezzo() - (getPrezzo() * sconto / 100);
                    break;
                default:
                    break;
            }
            // Set for any non-null promotion, including an offer type that falls to default and
            // leaves the price unchanged; nothing in this class clears it.
            havePromo = true;
        }
        setPrezzoScontato(prezzoScontato);
        setSconto(sconto);
        // The total uses the value just stored through getPrezzoScontato(), rounded to 2 decimals
        // half-up. With qty 3 and 7.5 it is 22.5; with qty 3 and 3.333 it is 9.999, rounded to
        // 10.00.
        setTotale(Precision.round(getQty() * getPrezzoScontato(), 2, BigDecimal.ROUND_HALF_UP));
    }

    public int getInConto() {
        return inConto;
    }

    public void setInConto(int inConto) {
        this.inConto = inConto;
    }

    public int getnTurno() {
        return nTurno;
    }

    public void setnTurno(int nTurno) {
        this.nTurno = nTurno;
    }


    public int getTrasmesso() {
        return trasmesso;
    }

    public void setTrasmesso(int trasmesso) {
        this.trasmesso = trasmesso;
    }

    public int getIdTavolo() {
        return idTavolo;
    }

    public void setIdTavolo(int idTavolo) {
        this.idTavolo = idTavolo;
    }

    public int getIdSala() {
        return idSala;
    }

    public void setIdSala(int idSala) {
        this.idSala = idSala;
    }

    public int getnConto() {
        return nConto;
    }

    public void setnConto(int nConto) {
        this.nConto = nConto;
    }

    public String getFidelity() {
        return fidelity;
    }

    public void setFidelity(String fidelity) {
        this.fidelity = fidelity;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean isHavePromo() {
        return havePromo;
    }

    public boolean isEditable() {
        return isEditable;
    }

    public void setEditable(boolean editable) {
        isEditable = editable;
    }

    /**
     * Keys are written with the exact spellings shown, including "ZClouse" and "DataRes", and
     * every flag is written as 1 or 0 to match the int parameters of the full constructor. Any
     * reader of this JSON must use the same names.
     */
    public JSONObject toJsonObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("Id", getId());
        jo.put("IdProdotto", getIdProdotto());
        jo.put("IdIva", getIdIva());
        jo.put("IdListino", getIdListino());
        jo.put("IdCassiere", getIdCassiere());
        jo.put("Stampato", getStampato() ? 1 : 0);
        jo.put("Riferimento", getRiferimento());
        jo.put("InConto", getInConto());
        jo.put("IdTavolo", getIdTavolo());
        jo.put("IdSala", getIdSala());
        jo.put("Tipo", getTipo());
        jo.put("DescrizioneProdotto", getDescrizioneProdotto());
        jo.put("DescrizioneProdottoEcr", getDescrizioneProdottoEcr());
        jo.put("Barcode", getBarcode());
        jo.put("Sconto", getSconto());
        jo.put("Qty", getQty());
        jo.put("Prezzo", getPrezzo());
        jo.put("PrezzoScontato", getPrezzoScontato());
        jo.put("Totale", getTotale());
        jo.put("DataIns", getDataIns());
        jo.put("DataVar", getDataVar());
        jo.put("Fidelity", getFidelity());
        jo.put("NConto", getnConto());
        jo.put("NTurno", getnTurno());
        jo.put("Trasmesso", getTrasmesso());
        jo.put("MatricolaReso", getMatricolaReso());
        jo.put("ZClouse", getzClosureReso());
        jo.put("DataRes", getDateReso());
        jo.put("NumeroReso", getNumeroReso());
        jo.put("Refund", getRefundedVid());
        jo.put("IdSezione", getIdSezioneMenu());
        jo.put("ExtraMenu", isExtraMenu() ? 1 : 0);
        jo.put("IdCameriere", getIdCameriere());
        jo.put("Editable", isEditable() ? 1 : 0);
        jo.put("HavePromo", isHavePromo() ? 1 : 0);
        return jo;
    }

    public static class TurnoComparator implements Comparator<MovimentoRisto> {

        @Override
        public int compare(MovimentoRisto o1, MovimentoRisto o2) {
            // Ascending by turn number; rows with the same turn compare as equal.
            return o1.getnTurno() - o2.getnTurno();
        }
    }

    public static class RiferimentoComparator implements Comparator<MovimentoRisto> {

        @Override
        public int compare(MovimentoRisto o1, MovimentoRisto o2) {
            // Orders rows by ascending riferimento.
            return (int) (o1.getRiferimento() - o2.getRiferimento());
        }
    }

    public static class IdComparator implements Comparator<MovimentoRisto> {

        @Override
        public int compare(MovimentoRisto o1, MovimentoRisto o2) {
            // Orders rows by ascending row id.
            return (int) (o1.getId() - o2.getId());
        }
    }
}
