/*
 * Carries the data for one fiscal receipt print: the amounts kept as contanti, carte, assegni,
 * credito and creditoFattura, change values, a Venban with its rows tree, card and fidelity data,
 * gift and prepagata card lists, and an OrdineWydelivery. The short constructor builds a
 * cash-close case from a Venban and forwards to the full one, which stores every argument as given
 * with no checks. containsPaymentContanti, getRestoToShow and the two total helpers derive values
 * from the stored state, and five setters let callers adjust amounts after construction. The
 * static helpers share one preference key as a digital receipt counter: getLastNumberDigitalSc and
 * digitalScIncrementa read it, and setValueDigitalSc writes it.
 */
package it.obvedor.wycash.models;

import android.content.Context;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.eletronicpayment.ElectronicPaymentStructure;
import it.obvedor.wycash.evalue.MovTypeConto;
import it.obvedor.wycash.evalue.OperationTavolo;
import it.obvedor.wycash.models.cards.PayedCardBasic;
import it.obvedor.wycash.models.cards.fidelity.Fidelity;
import it.obvedor.wycash.models.order.OrdineWydelivery;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.models.vendita.VenbanPayments;
import it.obvedor.wycash.models.vendita.VenbanRow;
import it.obvedor.wycash.utils.TreeNode;

import java.util.ArrayList;
import java.util.HashMap;

public class ItemStampaFiscale {

    /**
     * Payment amounts. All but creditoFattura have setters, so they can change after construction,
     * while the fields marked final below cannot be reassigned.
     */
    private double carte,
            assegni,
            restoValue,
            contanti,
            credito,
            creditoFattura;
    private final String codiceAggiuntivo;
    private double thisTotale;
    private final OrdineWydelivery ordineWydelivery;
    /**
     * Stored by reference, so getElectronicPaymentsPaid returns the very map the caller passed in,
     * and changes to it are visible through both.
     */
    private final HashMap<String, ElectronicPaymentStructure> electronicPaymentsPaid;
    private final TreeNode<VenbanRow> venbanRows;
    private final OperationTavolo closeButton;

    private final int numeroCopertiRomana;
    private final ArrayList<Nota> note;
    private final VenditaVoceGenerica voceGenerica;
    private final Venban venban;
    private final PayedCardBasic cardBasic;
    private final ArrayList<PayedCardBasic> giftPayment;
    private final ArrayList<PayedCardBasic> prepagataPayment;
    private double importoTicketResto;
    private final Fidelity fidelity;
    private final String emailPerScDigitale;
    /**
     * Change amount meant for display. Zero is treated as unset, and getRestoToShow then falls
     * back to restoValue.
     */
    private double restoToShow;
    private final MovTypeConto typeConto;

    public ItemStampaFiscale(double contanti, Venban venban, TreeNode<VenbanRow> venbanRows, double restoValue, double restoToShow, PayedCardBasic cardBasic, Fidelity fidelity, OrdineWydelivery ordineWydelivery, HashMap<String, ElectronicPaymentStructure> electronicPaymentsPaid) {
        // Requires a non-null venban, which it dereferences up to three times. carte takes
        // getPaga2(), and thisTotale takes getTotale() only when getPaga2() is non-zero: paga2
        // 12.5 with totale 40 gives carte 12.5 and thisTotale 40, while paga2 0 gives 0 for both.
        // Every other amount is 0, the text fields are empty strings, voceGenerica, note and the
        // card lists are null, closeButton is CONTANTI and the account type is ALL.
        this(contanti, venban.getPaga2(), 0, restoValue, restoToShow, 0, 0, venban.getPaga2() != 0 ? venban.getTotale() : 0, venban, "", electronicPaymentsPaid, null, venbanRows, 0, null, cardBasic, fidelity, null, null, ordineWydelivery, 0, OperationTavolo.CONTANTI, "", MovTypeConto.ALL);
    }

    /**
     * Assigns every argument as given with no validation. Null card lists are allowed, since the
     * total helpers treat them as summing to 0.
     */
    public ItemStampaFiscale(double contanti, double carte, double assegni, double restoValue, double restoToShow, double credito, double creditoFattura, double thisTotale, Venban venban, String codiceAggiuntivo, HashMap<String, ElectronicPaymentStructure> electronicPaymentsPaid, VenditaVoceGenerica voceGenerica, TreeNode<VenbanRow> venbanRows, int numeroCopertiRomana, ArrayList<Nota> note, PayedCardBasic cardBasic, Fidelity fidelity, ArrayList<PayedCardBasic> giftPayment, ArrayList<PayedCardBasic> prepagataPayment, OrdineWydelivery ordineWydelivery, double importoTicketResto, OperationTavolo closeButton, String emailPerScDigitale, MovTypeConto movTypeConto) {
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
        this.typeConto = movTypeConto;
    }

    public boolean containsPaymentContanti() {
        // A positive contanti answers at once. Zero or negative amounts go on to the custom
        // payments check.
        if (contanti > 0) return true;

        // A null venban or null or empty custom payments yield false. Otherwise the first payment
        // with tipo 0, or with codiceEcr 1, yields true.
        if (getVenban() != null && getVenban().getCustomPayments() != null && !getVenban().getCustomPayments().isEmpty()) {
            for (VenbanPayments vPay : getVenban().getCustomPayments()) {
                if (vPay.getTipo() == 0 || vPay.getCodiceEcr() == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    public double getRestoToShow() {
        // Example: restoToShow 0 with restoValue 2.5 returns 2.5, while restoToShow 3 returns 3
        // whatever restoValue is.
        return restoToShow == 0 ? getRestoValue() : restoToShow;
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

    /**
     * Sums getSaldoInConto over prepagataPayment, and a null list gives 0. For example, saldi of 5
     * and 7.5 give 12.5.
     */
    public double getTotalePrepagatePayment() {
        double value = 0;
        if (prepagataPayment != null) {
            for (PayedCardBasic py : prepagataPayment) {
                value += py.getSaldoInConto();
            }
        }
        return value;
    }

    /**
     * Same summing as getTotalePrepagatePayment, applied to giftPayment.
     */
    public double getTotaleGiftPayment() {
        double value = 0;
        if (giftPayment != null) {
            for (PayedCardBasic py : giftPayment) {
                value += py.getSaldoInConto();
            }
        }
        return value;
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
     * Reads the value stored under the digital_sc preference key, the same key setValueDigitalSc
     * writes, and casts it to int.
     */
    public static int getLastNumberDigitalSc(Context context) {
        return (int) Utils.LoadPreferences("digital_sc", context, "int", 1);
    }

    // Zero-pads the last digital receipt number to nine digits
    public static String digitalScIncrementa(Context context) {
        // Reads without writing, so nothing here advances the stored number; setValueDigitalSc is
        // what overwrites it.
        int lastnumber = getLastNumberDigitalSc(context);
        // The pad length is nine minus the digit count, so 42 becomes 000000042. A value with more
        // than nine digits makes the count negative, and String.repeat then throws
        // IllegalArgumentException.
        String rimanenti = "0".repeat(9 - String.valueOf(lastnumber).length());
        return rimanenti + lastnumber;
    }

    /**
     * Overwrites the stored counter with valore, which the next getLastNumberDigitalSc and
     * digitalScIncrementa calls then return.
     */
    public static void setValueDigitalSc(Context context, int valore) {
        Utils.SavePreference("digital_sc", valore, context);
    }

    public MovTypeConto getTypeConto() {
        return typeConto;
    }
}
