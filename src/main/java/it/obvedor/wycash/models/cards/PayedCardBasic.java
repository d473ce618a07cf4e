/*
 * Holds a prepaid-style card's creation date, its loaded and used balances and its fidelity type,
 * on top of CardBasic. Balances can grow through the update methods or be rebuilt from a list of
 * history items by updateSaldo. The available balance is derived from those two totals. Expiry
 * date and validity come from the stored creation string plus the profile's tempoScadenza in days,
 * where -1 means no expiry. Every date method goes through getDataCreate, so a malformed creation
 * string surfaces there as a ParseException.
 */
package it.obvedor.wycash.models.cards;

import android.content.Context;

import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.obvedor.wycash.models.ItemStoricoPayedCard;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public abstract class PayedCardBasic extends CardBasic {

    private String dataCreate;
    private double saldoCaricato;
    private double saldoUsato;
    private double saldoInConto;
    private ItemStoricoPayedCard.TypeOperazione typeOperazione;
    private FidelityProfilo.FidelityType fidelityType;


    /**
     * attiva is an int flag: only 1 makes the card active, and any other value passes false.
     * saldoInConto starts at 0 and typeOperazione at null.
     */
    public PayedCardBasic(long id, int idCassiere, String numCard, String nome, String cognome, String dataCreate, FidelityProfilo profilo, String email, FidelityProfilo.FidelityType fidelityType, int attiva) {
        super(id, idCassiere, numCard, nome, cognome, profilo, email, attiva == 1);
        this.dataCreate = dataCreate;
        saldoCaricato = 0;
        saldoUsato = 0;
        this.fidelityType = fidelityType;
    }


    public ItemStoricoPayedCard.TypeOperazione getTypeOperazione() {
        return typeOperazione;
    }

    public void setTypeOperazione(ItemStoricoPayedCard.TypeOperazione typeOperazione) {
        this.typeOperazione = typeOperazione;
    }

    public FidelityProfilo.FidelityType getFidelityType() {
        return fidelityType;
    }

    public void setFidelityType(FidelityProfilo.FidelityType fidelityType) {
        this.fidelityType = fidelityType;
    }

    /**
     * Parses the stored string again on every call instead of keeping a Date, so the string must
     * match the international pattern each time.
     */
    public Date getDataCreate() throws ParseException {
        return DateController.getInternationalPattern().parse(dataCreate);
    }

    /**
     * For a non-expiring profile this returns today's date, formatted. Otherwise it returns the
     * creation date plus tempoScadenza days: a card created on the 1st with 30 days gives the
     * 31st. It reads profilo from CardBasic, so a profile must be set.
     */
    public String getDataScadenza(Context context) throws ParseException {
        // -1 means the card never expires
        if (profilo.getTempoScadenza() == -1) {
            return DateController.getInstance(context).getCurrentPatternData().format(Calendar.getInstance().getTime());
        } else {
            Calendar dataUltimoUso = Calendar.getInstance();
            dataUltimoUso.setTime(getDataCreate());
            dataUltimoUso.add(Calendar.DATE, profilo.getTempoScadenza());
            return DateController.getInstance(context).getCurrentPatternData().format(dataUltimoUso.getTime());
        }
    }


    public String getDataTrauduce(Context context) throws ParseException {
        return DateController.getInstance(context).getCurrentPatternData().format(getDataCreate());
    }

    /**
     * Valid only while creation plus tempoScadenza days is strictly later than now, so at the
     * exact expiry instant it already returns false.
     */
    public boolean getValideGift() throws ParseException {
        if (profilo.getTempoScadenza() == -1)
            return true;
        Calendar dataUltimoUso = Calendar.getInstance();
        dataUltimoUso.setTime(getDataCreate());
        dataUltimoUso.add(Calendar.DATE, profilo.getTempoScadenza());
        return dataUltimoUso.getTime().getTime() > Calendar.getInstance().getTime().getTime();
    }

    public double getSaldoCaricato() {
        return saldoCaricato;
    }

    public void setSaldoCaricato(double saldoCaricato) {
        this.saldoCaricato = saldoCaricato;
    }

    public double getSaldoUsato() {
        return saldoUsato;
    }

    /**
     * Adds to the running total instead of replacing it, so a negative amount lowers it.
     */
    public void updateSaldoUsato(double saldoUsato) {
        setSaldoUsato(saldoUsato + this.saldoUsato);
    }

    public void updateSaldoCaricato(double saldoCaricato) {
        setSaldoCaricato(saldoCaricato + this.saldoCaricato);
    }

    public void setSaldoUsato(double saldoUsato) {
        this.saldoUsato = saldoUsato;
    }

    /**
     * Rounds to two places half-up, then Math.abs removes the sign: loaded 10 and used 12.5 give
     * -2.5, reported as 2.5.
     */
    public double getSaldoDisponibile() {
        return Math.abs(Precision.round((saldoCaricato - saldoUsato), 2, BigDecimal.ROUND_HALF_UP));
    }

    public void setDataCreate(String dataCreate) {
        this.dataCreate = dataCreate;
    }

    public void setSaldoInConto(double saldoInConto) {
        this.saldoInConto = saldoInConto;
    }

    public double getSaldoInConto() {
        return saldoInConto;
    }

    /**
     * Rebuilds both totals from scratch and overwrites anything added through updateSaldoUsato or
     * updateSaldoCaricato; saldoInConto is left unchanged. Example: CREAZIONE 50, RICARICA 20 and
     * PAGAMENTO 30 give loaded 70, used 30 and available 40.
     */
    public void updateSaldo(ArrayList<ItemStoricoPayedCard> itemsStorico) {

        double usato = 0;
        double caricato = 0;

        for (ItemStoricoPayedCard itemStoricoPayedCard : itemsStorico) {
            switch (itemStoricoPayedCard.getOperazione()) {
                case CREAZIONE:
                case GENERICA_POSITIVA:
                case RICARICA:
                    caricato += itemStoricoPayedCard.getImporto();
                    break;
                case GENERICA_NEGATIVA:
                case PAGAMENTO:
                    usato += itemStoricoPayedCard.getImporto();
                    break;
                // Any other operation type adds to neither total.
                default:
                    break;
            }
        }

        setSaldoUsato(usato);
        setSaldoCaricato(caricato);

    }
}
