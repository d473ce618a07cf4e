/*
 * Full payment contract built on IBasePayment. It covers turno, listino and cassa state, rounding
 * and totals, discounts, acconto and fidelity storage, management movements and their printing,
 * and display output. It also hands out callback objects for printing a movement or a receipt for
 * a given ModelPrinter, which connects this contract to IStampaMovimentoGestionale and
 * IStampaScontrinoResult.
 */
package it.obvedor.wycash.interfaces.tavolo;

import it.obvedor.wycash.dialogs.ProgressDialogCassetto;
import it.obvedor.wycash.evalue.MovTypeConto;
import it.obvedor.wycash.evalue.VenTypeAcconto;
import it.obvedor.wycash.interfaces.stampe.IStampaMovimentoGestionale;
import it.obvedor.wycash.interfaces.stampe.IStampaScontrinoResult;
import it.obvedor.wycash.models.Acconto;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.cards.PayedCardBasic;
import it.obvedor.wycash.models.cards.fidelity.Fidelity;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.utils.TreeNode;

public interface IPayment extends IBasePayment {

    public void resetDisplay();

    /**
     * Returns the amount after rounding is added. daPagamento tells whether the call comes from a
     * payment.
     */
    public double aggiungiArrotondamento(double importo, boolean daPagamento);

    public void updateTurno(int turno);

    public void updateListino(int idListino);

    public void updateStatoCassa(boolean statoCassa);

    /**
     * Takes no arguments and returns nothing; the cassa state is set separately through
     * updateStatoCassa.
     */
    public void checkStatusCassa();

    public int getIdListino();

    public int getNturno();

    /**
     * Returns a boolean rather than throwing. clonaMov carries the same VenTypeAcconto as
     * getStampaMovimentoGestionale.
     */
    public boolean saveMovimentoGestionale(double importo, double tot, long numeroCentro, String causale, boolean stampato, VenTypeAcconto clonaMov);

    public void setCloseTavolo(double sconti, double totale);

    public boolean accontoInConsegna();

    public void checkAndOpenDrawer();

    public void updateImportoTotal(double total);

    /**
     * Gives back a print callback tied to the printer model, the amount and clonaMov.
     */
    public IStampaMovimentoGestionale getStampaMovimentoGestionale(ModelPrinter modelPrinter, double importo, VenTypeAcconto clonaMov);

    /**
     * The amount is a long here, while the other amount parameters in this contract are doubles.
     */
    public void checkMovGestDrawer(long importo);

    /**
     * The total depends on the MovTypeConto and the fdcVar flag.
     */
    public double getTotale(MovTypeConto tipoVendita, boolean fdcVar);

    public double getTotaleImponibile(MovTypeConto tipoCONTO);

    public void setFidelity(Fidelity fidelity);

    public Fidelity getFidelity();

    public void annullaOp();

    /**
     * showDialog is passed in, so the check can run with or without showing a dialog. The boolean
     * result reports whether the discount is wrong.
     */
    public boolean showDialogWrongDiscount(double importo, boolean showDialog);

    /**
     * Two overloads with the same name: this one takes a description, the next one a numeric
     * discount. Both return a boolean.
     */
    public boolean addScontoAlTotale(double importo, int tipoSConto, String descrizione);

    public boolean addScontoAlTotale(double importo, int tipoSConto, double sconto);

    /**
     * Stored acconto, read back with getAcconto.
     */
    public void setAcconto(Acconto acconto);

    public Acconto getAcconto();

    /**
     * Five display overloads: a total with change, a single movement, a movement tree, a movement
     * with change and takings, and a tree with its base movement and totals.
     */
    public void writeOnDisplay(double total, double resto);

    public void writeOnDisplay(MovimentoRisto movimento);

    public void writeOnDisplay(TreeNode<MovimentoRisto> movimento);

    public void writeOnDisplay(MovimentoRisto movimento, double resto, double incasso);

    public void writeOnDisplay(TreeNode<MovimentoRisto> movimento, MovimentoRisto movBase, double totale, double incasso);

    public void writeResto(double resto);

    public boolean useDisplayECR();

    public ProgressDialogCassetto getDialogCassetto();

    public void updateDigit(String digit);

    public void addCardBasic(PayedCardBasic cardBasic);

    public PayedCardBasic getCardBasicInserted();

    /**
     * Gives back the receipt print callback for the printer model. Its outcomes are defined by
     * IStampaScontrinoResult.
     */
    public IStampaScontrinoResult getStampaScontrinoResult(ModelPrinter modelPrinter);

}
