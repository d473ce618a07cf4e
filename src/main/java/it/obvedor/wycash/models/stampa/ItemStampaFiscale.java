/*
 * Carries everything needed to print a fiscal receipt for a sale. That covers the amounts split by
 * payment means, change, the Venban sale header with its row tree, electronic payments, gift and
 * prepaid card payments, fidelity, delivery order, notes and the closing operation. The long
 * constructor stores each value as given and passes operator, table, room, people count and
 * deposit to ItemStampa. The short one fills most of them with zeros, nulls or fixed defaults for
 * a plain cash close. Helper methods derive from this state whether cash was paid, the change to
 * show, card totals and whether a second print follows. Static methods keep the last digital
 * receipt number in the "digital_sc" preference.
 */
package it.obvedor.wycash.models.stampa;

import android.content.Context;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.eletronicpayment.ElectronicPaymentStructure;
import it.obvedor.wycash.evalue.MovTypeConto;
import it.obvedor.wycash.evalue.OperationTavolo;
import it.obvedor.wycash.evalue.VenTypeAcconto;
import it.obvedor.wycash.models.Acconto;
import it.obvedor.wycash.models.FormaPagamento;
import it.obvedor.wycash.models.Nota;
import it.obvedor.wycash.models.VenditaVoceGenerica;
import it.obvedor.wycash.models.cards.PayedCardBasic;
import it.obvedor.wycash.models.cards.fidelity.Fidelity;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.order.OrdineWydelivery;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.models.vendita.VenbanPayments;
import it.obvedor.wycash.models.vendita.VenbanRow;
import it.obvedor.wycash.utils.TreeNode;

import java.util.ArrayList;
import java.util.HashMap;

public class ItemStampaFiscale extends ItemStampa {

    /**
     * Along with restoValue, contanti and credito, these amounts have setters so they can be
     * adjusted after construction. The other fields are final.
     */
    private double carte, assegni;
    private double restoValue;
    private final Venban venban;
    private double contanti;
    private double credito, creditoFattura;
    private final String codiceAggiuntivo;
    private final HashMap<String, ElectronicPaymentStructure> electronicPaymentsPaid;
    private final VenditaVoceGenerica voceGenerica;
    private final TreeNode<VenbanRow> venbanRows;
    private final int numeroCopertiRomana;

    private final ArrayList<Nota> note;

    /**
     * In the short constructor this is venban.getTotale() only when venban.getPaga2() is non-zero,
     * otherwise 0.
     */
    private double thisTotale;
    private final Fidelity fidelity;
    private final ArrayList<PayedCardBasic> prepagataPayment;
    private final PayedCardBasic cardBasic;
    private final OrdineWydelivery ordineWydelivery;
    private final ArrayList<PayedCardBasic> giftPayment;
    private double importoTicketResto;
    private final String emailPerScDigitale;
    private final OperationTavolo closeButton;
    /**
     * A value of 0 means not set: getRestoToShow then falls back to restoValue.
     */
    private double restoToShow;
    private final MovTypeConto typeConto;


    public ItemStampaFiscale(Cassiere cassiere,
                             Tavolo selectedTavolo,
                             Sala selectedSala, int nump,
                             double contanti,
                             double carte,
                             double assegni,
                             double restoValue,
                             double restoToShow,
                             double credito,
                             double creditoFattura,
                             double thisTotale,
                             Venban venban,
                             String codiceAggiuntivo,
                             HashMap<String, ElectronicPaymentStructure> electronicPaymentsPaid,
                             VenditaVoceGenerica voceGenerica,
                             TreeNode<VenbanRow> venbanRows,
                             int numeroCopertiRomana,
                             ArrayList<Nota> note,
                             PayedCardBasic cardBasic,
                             Fidelity fidelity,
                             ArrayList<PayedCardBasic> giftPayment,
                             ArrayList<PayedCardBasic> prepagataPayment,
                             OrdineWydelivery ordineWydelivery,
                             double importoTicketResto,
                             OperationTavolo closeButton,
                             String emailPerScDigitale,
                             MovTypeConto typeConto,
                             Acconto acconto,
                             VenTypeAcconto tipoAcconto) {
        // Every argument is stored as given without checks or copies, so lists and maps stay
        // shared with the caller.
        super(cassiere, selectedTavolo, selectedSala, nump, acconto, tipoAcconto);
        this.carte = carte;
        this.assegni = assegni;
        this.restoValue = restoValue;
        this.venban = venban;
        this.contanti = contanti;
        this.credito = credito;
        this.creditoFattura = creditoFattura;
        this.codiceAggiuntivo = codiceAggiuntivo;
        this.electronicPaymentsPaid = electronicPaymentsPaid;
        this.voceGenerica = voceGenerica;
        this.venbanRows = venbanRows;
        this.numeroCopertiRomana = numeroCopertiRomana;
        this.note = note;
        this.thisTotale = thisTotale;
        this.fidelity = fidelity;
        this.prepagataPayment = prepagataPayment;
        this.cardBasic = cardBasic;
        this.ordineWydelivery = ordineWydelivery;
        this.giftPayment = giftPayment;
        this.importoTicketResto = importoTicketResto;
        this.emailPerScDigitale = emailPerScDigitale;
        this.closeButton = closeButton;
        this.restoToShow = restoToShow;
        this.typeConto = typeConto;
    }

    public ItemStampaFiscale(Cassiere cassiere,
                             Tavolo selectedTavolo,
                             Sala selectedSala, int nump,
                             double contantiPaga,
                             Venban venban,
                             TreeNode<VenbanRow> venRows,
                             double restoValue,
                             double restoToShow,
                             PayedCardBasic cardBasic,
                             Fidelity fidelity,
                             OrdineWydelivery ordineWydelivery,
                             HashMap<String, ElectronicPaymentStructure> electronicPaymentsPaid) {
        // A plain cash close. contantiPaga becomes contanti and venban.getPaga2() becomes carte,
        // while cheques, credit and invoice credit are 0, closeButton is CONTANTI, typeConto is
        // ALL and there is no deposit. Example: Paga2 20 with a total of 35 gives carte 20 and
        // thisTotale 35, while Paga2 0 gives carte 0 and thisTotale 0. venban is dereferenced
        // here, so it must not be null.
        this(cassiere,
                selectedTavolo,
                selectedSala,
                nump,
                contantiPaga,
                venban.getPaga2(),
                0,
                restoValue,
                restoToShow,
                0,
                0,
                venban.getPaga2() != 0 ? venban.getTotale() : 0,
                venban,
                "", electronicPaymentsPaid,
                null,
                venRows,
                0,
                null,
                cardBasic,
                fidelity,
                null,
                null,
                ordineWydelivery,
                0.0,
                OperationTavolo.CONTANTI, "", MovTypeConto.ALL,
                null, VenTypeAcconto.NOTHING);
    }

    /**
     * Controlla se contiene dei pagamenti contanti
     *
     * @return presenza dei pagamenti contanti
     */
    public boolean containsPaymentContanti() {
        // A positive cash amount answers at once, without looking at the custom payments.
        if (contanti > 0) {
            return true;
        }
        // Otherwise a custom payment counts as cash when its type is
        // FormaPagamento.TipoPagamentoContanti or its ECR code equals 1. A null venban or a null
        // or empty list of custom payments gives false.
        if (getVenban() != null) {
            if (getVenban().getCustomPayments() != null && !getVenban().getCustomPayments().isEmpty()) {
                for (VenbanPayments payments : getVenban().getCustomPayments()) {
                    if (payments.getTipo() == FormaPagamento.TipoPagamentoContanti || payments.getCodiceEcr() == 1) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public MovTypeConto getTypeConto() {
        return typeConto;
    }

    /**
     * Valore del resto da mostrare a video; se non impostato
     * viene usato il resto calcolato
     *
     * @return valore da mostrare a video del resto
     */
    public double getRestoToShow() {
        // Exact comparison with 0. Example: restoToShow 0 and restoValue 2.50 return 2.50, while
        // restoToShow 3 returns 3 whatever restoValue is.
        if (restoToShow == 0) {
            return getRestoValue();
        }
        return restoToShow;
    }

    public double getCarte() {
        return carte;
    }

    public double getAssegni() {
        return assegni;
    }

    public double getRestoValue() {
        return restoValue;
    }

    public double getContanti() {
        return contanti;
    }

    public double getCredito() {
        return credito;
    }

    public String getCodiceAggiuntivo() {
        return codiceAggiuntivo;
    }

    public HashMap<String, ElectronicPaymentStructure> getElectronicPaymentsPaid() {
        return electronicPaymentsPaid;
    }

    public VenditaVoceGenerica getVoceGenerica() {
        return voceGenerica;
    }

    public TreeNode<VenbanRow> getVenbanRows() {
        return venbanRows;
    }

    public int getNumeroCopertiRomana() {
        return numeroCopertiRomana;
    }

    public ArrayList<Nota> getNote() {
        return note;
    }

    public double getCreditoFattura() {
        return creditoFattura;
    }

    public Venban getVenban() {
        return venban;
    }

    public PayedCardBasic getCardBasic() {
        return cardBasic;
    }

    public double getThisTotale() {
        return thisTotale;
    }

    public ArrayList<PayedCardBasic> getGiftPayment() {
        return giftPayment;
    }

    public ArrayList<PayedCardBasic> getPrepagataPayment() {
        return prepagataPayment;
    }

    public double getTotalePrepagatePayment() {
        // Sums getSaldoInConto over the prepaid card payments. A null list gives 0, and cards of
        // 10 and 5.5 give 15.5. The list must not contain null elements.
        double tot = 0;
        if (prepagataPayment != null) {
            for (PayedCardBasic basic : prepagataPayment) {
                tot += basic.getSaldoInConto();
            }
        }
        return tot;
    }

    public double getTotaleGiftPayment() {
        // Same summing as the prepaid total, over the gift card payments: a null list gives 0.
        double tot = 0;
        if (giftPayment != null) {
            for (PayedCardBasic basic : giftPayment) {
                tot += basic.getSaldoInConto();
            }
        }
        return tot;
    }

    public double getImportoTicketResto() {
        return importoTicketResto;
    }

    public Fidelity getFidelity() {
        return fidelity;
    }

    public OrdineWydelivery getOrdineWydelivery() {
        return ordineWydelivery;
    }

    public OperationTavolo getCloseButton() {
        return closeButton;
    }

    public void setCarte(double carte) {
        this.carte = carte;
    }

    public void setAssegni(double assegni) {
        this.assegni = assegni;
    }

    public void setRestoValue(double restoValue) {
        this.restoValue = restoValue;
    }

    public void setContanti(double contanti) {
        this.contanti = contanti;
    }

    public void setCredito(double credito) {
        this.credito = credito;
    }

    public String getEmailPerScDigitale() {
        return emailPerScDigitale;
    }

    /**
     * Ottiene l'ultimo numero di scontrino digitale
     *
     * @return ultimo numero di scontrino digitale
     */
    public static int getLastNumberDigitalSc(Context context) {
        // Reads the "digital_sc" preference as an int, with 1 as the default, so the value is 1
        // until setValueDigitalSc has saved something.
        return (Integer) Utils.LoadPreferences("digital_sc", context, "int", 1);
    }

    public static String digitalScIncrementa(Context context) {
        // Despite the name, nothing is incremented or saved. The stored number is only read and
        // left-padded with zeros to 9 digits, so 42 becomes "000000042".
        int last = getLastNumberDigitalSc(context);
        // A number with more than 9 digits makes the repeat count negative, and String.repeat then
        // throws IllegalArgumentException.
        return ("0".repeat(9 - String.valueOf(last).length())) + last;
    }

    public static void setValueDigitalSc(Context context, int newValue) {
        // The only place that changes the stored number, under the same key that
        // getLastNumberDigitalSc reads.
        Utils.SavePreference("digital_sc", newValue, context);
    }

    /**
     * Ritorna un booleano che indica se c'è bisogno della doppia stampa
     *
     * @return il booleano di doppia stampa
     */
    public boolean havePrintAfter(Configuration configuration) {
        // True when there is at least one gift card payment, or at least one prepaid card payment,
        // or the sale is marked segueFattura and the configuration's isDoppiaCopiaScontrinoNft
        // flag is on. Thanks to short-circuiting, venban and configuration are only read when
        // neither card list has entries.
        return (getGiftPayment() != null && !getGiftPayment().isEmpty()) ||
                (getPrepagataPayment() != null && !getPrepagataPayment().isEmpty()) ||
                (getVenban().isSegueFattura() && configuration.isDoppiaCopiaScontrinoNft());
    }

    public Cassiere getCassiere() {
        // The constructors accept only a Cassiere as operator, which is why the base operator is
        // cast back to that type here.
        return (Cassiere) getOperatore();
    }
}
