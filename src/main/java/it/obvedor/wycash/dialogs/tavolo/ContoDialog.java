/*
 * Lets the cashier split a table's movement rows between two lists and then pay the chosen part.
 * The left list holds the rows not yet in the account (NONINCONTO). The right list holds the rows
 * in the account (INCONTO), grouped through WycashController. Every tap or move-all writes the
 * inConto flag through DBHandler and then calls updateLists, which reloads both lists, both totals
 * and the buttons from the database. The receipt button checks the right-hand rows and opens
 * PaymentsDialog through openDialogSubtotal. When that dialog is dismissed, the table is either
 * cleared and this dialog closed, or the last total and change are shown. Arguments are packed by
 * instance and read back in instaceDialog.
 */
package it.obvedor.wycash.dialogs.tavolo;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.adapters.ContoDialogAdapter;
import it.obvedor.wycash.controllers.DisplayController;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.SplitDishesDialog;
import it.obvedor.wycash.dialogs.custom.DialogFragmentCustom;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.MenuType;
import it.obvedor.wycash.evalue.MovTypeConto;
import it.obvedor.wycash.interfaces.tavolo.ITavolo;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.productfiltres.GetById;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.utils.TreeNode;
import it.obvedor.wycash.workers.printer.tavolo.display.WriteOnAxonExternalDisplayWorker;

import java.util.ArrayList;

public class ContoDialog extends DialogFragmentCustom {

    public static final String TAG = "dialog_conto";

    private ImageButton annulla;

    private AppCompatTextView title,totalOnLeft,totalOnRight,lastTotale,lastResto;

    private ImageButton moveAll, movebackAll;

    private AppCompatButton btPagaRomana, btnScontrino;

    private RecyclerView listviewLeft, listviewRight;

    private LinearLayout llLastVen;

    /**
     * Read from the "iBanco" argument. It supplies the cashier for messages and logs, the
     * subtotal, the display output and the payment dialog hook.
     */
    private ITavolo iTavolo;
    private Tavolo tavolo;
    private Sala sala;

    /**
     * Returned by isDeleted. It is set to true when the dialog is cancelled or after the
     * split-bill dialog closes, and to false just before the payment dialog opens.
     */
    private boolean annullaOperazione;

    private DBHandler dbHandler;
    /**
     * Rebuilt on every updateLists call. The click listeners index them with the item view's tag,
     * so each tag must be a position in the list that is current when the click happens.
     */
    private ArrayList<MovimentoRisto> venbansRowRight, venbansRowLeft;
    private PaymentsDialog paymentsDialog;

    private Configuration configuration;

    /**
     * Moves a tapped right-hand row back out of the account. Rows of type V or C stay where they
     * are.
     */
    private final View.OnClickListener rightItemClick = v -> {
        if(!venbansRowRight.isEmpty()) {
            MovimentoRisto movimentoRistoOnRight = venbansRowRight.get((int) v.getTag());
            if (!movimentoRistoOnRight.getTipo().equalsIgnoreCase("V") && !movimentoRistoOnRight.getTipo().equalsIgnoreCase("C")) {
                movimentoRistoOnRight.setInConto(0);
                dbHandler.updateInContoMovimentoRistoBy(movimentoRistoOnRight);
                updateLists();
            }
        }
    };

    /**
     * Long press on a left-hand row. V and C rows and all ME rows are consumed with no action. A
     * row with a whole quantity above 1 opens SplitDishesDialog so the cashier can choose how much
     * to move.
     */
    private final View.OnLongClickListener leftLongItemClick = v -> {
        if (!venbansRowLeft.isEmpty()){
            MovimentoRisto movimentoRistoOnLeft = venbansRowLeft.get((int)v.getTag());
            if(movimentoRistoOnLeft.getTipo().equalsIgnoreCase("V") || movimentoRistoOnLeft.getTipo().equalsIgnoreCase("C"))
                return true;
            if(movimentoRistoOnLeft.getTipo().equalsIgnoreCase("ME")){
                Prodotto p = dbHandler.getProduct(new GetById(movimentoRistoOnLeft.getIdProdotto()));
                if(p.getTipoMenu() == MenuType.GUIDATOQTY.ordinal() || p.getTipoMenu() == MenuType.ALLYCANEAT.ordinal()) {
                    // nessuna azione per i menu
                }
                return true;
            }
            // qty % 1 == 0 accepts only whole quantities. For example, 3 passes, while 2.5 leaves
            // 0.5 and fails.
            if(movimentoRistoOnLeft.getQty() > 1 && (movimentoRistoOnLeft.getQty() % 1) == 0) {
                SplitDishesDialog dialog = new SplitDishesDialog(getContext(), iTavolo.getCassiere(), movimentoRistoOnLeft);
                // The lists are refreshed after the split dialog closes, unless it reports that it
                // was closed through its own close action.
                dialog.setOnDismissListener(dialogInterface -> {
                   if(!dialog.isComeFromCloseDialog())
                       updateLists();
                });
                dialog.show();
            }
        }
        return true;
    };

    /**
     * Tap on a left-hand row. V and C rows are ignored. ME rows whose product menu type is
     * GUIDATOQTY or ALLYCANEAT move whole. Any other row with a whole quantity above 1 has one
     * unit split off through divideMovimento, and the rest move whole. For example, a row with qty
     * 3 is split, while rows with qty 1 or 2.5 are flagged inConto = 1 as they are.
     */
    private final View.OnClickListener leftItemClick = v -> {
        if (!venbansRowLeft.isEmpty()){
            MovimentoRisto movimentoRistoOnLeft = venbansRowLeft.get((int)v.getTag());
            if(movimentoRistoOnLeft.getTipo().equalsIgnoreCase("V") || movimentoRistoOnLeft.getTipo().equalsIgnoreCase("C"))
                return;
            if(movimentoRistoOnLeft.getTipo().equalsIgnoreCase("ME")) {
                Prodotto p = dbHandler.getProduct(new GetById(movimentoRistoOnLeft.getIdProdotto()));
                if (p.getTipoMenu() == MenuType.GUIDATOQTY.ordinal() || p.getTipoMenu() == MenuType.ALLYCANEAT.ordinal()) {
                    movimentoRistoOnLeft.setInConto(1);
                    dbHandler.updateInContoMovimentoRistoBy(movimentoRistoOnLeft);
                    updateLists();
                    return;
                }
            }
            if (movimentoRistoOnLeft.getQty() > 1 && (movimentoRistoOnLeft.getQty() % 1) == 0)
                divideMovimento(movimentoRistoOnLeft);
            else {
                movimentoRistoOnLeft.setInConto(1);
                dbHandler.updateInContoMovimentoRistoBy(movimentoRistoOnLeft);
            }
            updateLists();
        }
    };

    public ContoDialog() {}

    /**
     * Packs the table interface as a Parcelable and the table and room as Serializable, under the
     * keys that instaceDialog reads back.
     */
    public static ContoDialog instance(ITavolo iBanco, Tavolo tavolo, Sala sala){
        Bundle b = new Bundle();
        b.putParcelable("iBanco", iBanco);
        b.putSerializable("tavolo", tavolo);
        b.putSerializable("sala", sala);
        ContoDialog fr = new ContoDialog();
        fr.setArguments(b);
        return fr;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The database handler and configuration are taken here, before any view work, because the
        // listeners and updateLists use both.
        dbHandler = DBHandler.getInstance(getContext());
        configuration = WycashApplication.getCf(getContext());
    }

    @Override
    protected void instaceDialog() {
        iTavolo = getArguments().getParcelable("iBanco");
        tavolo = (Tavolo) getArguments().getSerializable("tavolo");
        sala = (Sala) getArguments().getSerializable("sala");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState, R.layout.dialog_conto);
        // onCreateView uses the view fields right after super.onCreateView, so they must already
        // be bound at that point. The height set here is replaced with MATCH_PARENT in onStart.
        getDialog().getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        // Both totals start at a formatted zero until updateLists writes the real values further
        // down.
        totalOnRight.setText(String.format("%s %s", Utils.decimalFormat(0), DigitUtils.currencySymbol()));
        totalOnLeft.setText(String.format("%s %s", Utils.decimalFormat(0), DigitUtils.currencySymbol()));
        final View.OnClickListener onClickListener = v1 -> {
            switch (v1.getId()){
                // Cancelling is refused while the right list still holds rows, so a partial
                // account is not left behind.
                case R.id.annulla:
                    // se c'è qualcosa in cassa
                    if (!venbansRowRight.isEmpty())
                        MessageController.generateMessage(getContext(), iTavolo.getCassiere(), DialogType.INFO, "Completare la transazione in corso!", null);
                    else {
                        annullaOperazione = true;
                        dismiss();
                    }
                    break;
                case R.id.btPagaRomana:
                    // The total is parsed back from the label's text, so it is checked exactly as
                    // displayed, currency symbol included.
                    if(Utils.zeroIfNullOrEmptyWClear(totalOnLeft.getText().toString()) < 0)
                        MessageController.generateMessage(getContext(), iTavolo.getCassiere(), DialogType.WARNING, "Il totale non può essere negativo", null);
                    else {
                        ContoRomanaDialog contoRomanaDialog = ContoRomanaDialog.instance(iTavolo, tavolo);
                        // Whatever the split-bill dialog does, its dismissal marks this dialog as
                        // cancelled and closes it.
                        contoRomanaDialog.setOnDismissListener(dialogInterface -> {
                            annullaOperazione = true;
                            dismiss();
                        });
                        contoRomanaDialog.show(getChildFragmentManager());
                    }
                    break;
                case R.id.moveAll:
                    if(!venbansRowLeft.isEmpty()){
                        // Moves every row of the table into the account (true) in one database
                        // update. movebackAll passes false to move them all out.
                        dbHandler.updateInContoMovimentiRistoByTavoloAndSala(tavolo, true);
                        updateLists();
                    } else
                        MessageController.generateMessage(getContext(), iTavolo.getCassiere(), DialogType.INFO, "Non sono presenti movimenti da spostare!", null);
                    break;
                case R.id.movebackAll:
                    if(!venbansRowRight.isEmpty()){
                        dbHandler.updateInContoMovimentiRistoByTavoloAndSala(tavolo, false);
                        updateLists();
                    } else
                        MessageController.generateMessage(getContext(), iTavolo.getCassiere(), DialogType.INFO, "Nono sono presenti movimenti da spostare!", null);
                    break;
                case R.id.btnScontrino:
                    if(Utils.zeroIfNullOrEmptyWClear(totalOnRight.getText().toString()) < 0)
                        MessageController.generateMessage(getContext(), iTavolo.getCassiere(), DialogType.WARNING, "Il totale non può essere negativo", null);
                    else {
                        // Payment is blocked while any PVF or GVF row is still on the left.
                        for (MovimentoRisto mr : venbansRowLeft)
                            if (mr.getTipo().equalsIgnoreCase("PVF") || mr.getTipo().equalsIgnoreCase("GVF")) {
                                MessageController.generateMessage(getContext(), iTavolo.getCassiere(), DialogType.WARNING, "Bisogna selezionare dalla lista la card in vendita!", null);
                                return;
                            }
                        if(venbansRowRight.isEmpty()) {
                            MessageController.generateMessage(getContext(), iTavolo.getCassiere(), DialogType.INFO, "Selezionare un movimento dalla lista!", null);
                            return;
                        }
                        // The first right-hand row may be negative only if it is of type RE.
                        MovimentoRisto m = venbansRowRight.get(0);
                        if(m.getTotale() < 0 && !m.getTipo().equalsIgnoreCase("RE"))
                        {
                            MessageController.generateMessage(getContext(), iTavolo.getCassiere(), DialogType.ERROR, "Il primo movimento non può essere un valore negativo!");
                            return;
                        }
                        // One pass over the right-hand rows gathers the flags that the checks
                        // below use. prodottozero records a zero-priced P, PR or O row.
                        // permettiZero stays true only if every row totals 0. isReso and isAltro
                        // record whether RE rows and other rows are present. totale sums the row
                        // totals.
                        boolean prodottozero = false, permettiZero = true, isReso = false, isAltro = false;
                        double totale = 0;
                        for(MovimentoRisto mr:venbansRowRight) {
                            if(mr.getTotale() == 0)
                            {
                                if(mr.getTipo().equalsIgnoreCase("P") || mr.getTipo().equalsIgnoreCase("PR") || mr.getTipo().equalsIgnoreCase("O"))
                                    prodottozero = true;
                            }
                            totale += mr.getTotale();
                            if(mr.getTipo().equalsIgnoreCase("RE"))
                                isReso = true;
                            if(!mr.getTipo().equalsIgnoreCase("RE"))
                                isAltro = true;
                            if(mr.getTotale() != 0)
                                permettiZero = false;
                        }
                        // Rejected when a zero-priced P, PR or O row exists and the
                        // configuration's isBloccaProdottiZero flag is false.
                        if(prodottozero && !configuration.isBloccaProdottiZero()) {
                            MessageController.generateMessage(getContext(), iTavolo.getCassiere(), DialogType.ERROR, "Il documento di vendita non può contenere prodotti a importo zero!");
                            return;
                        }
                        // A fiscal printer model refuses a document whose rows all total zero, for
                        // example a single P row at 0.
                        if(permettiZero && configuration.getModelloEcr().isFiscalPrinter()) {
                            MessageController.generateMessage(getContext(), iTavolo.getCassiere(), DialogType.ERROR, "Il documento di vendita non può contenere prodotti a importo zero!");
                            return;
                        }
                        // For example, an RE row at -10 with a P row at 5 gives a total of -5,
                        // with both isReso and isAltro true. On a fiscal printer that sale is
                        // refused.
                        if(totale < 0 && isReso && isAltro && configuration.getModelloEcr().isFiscalPrinter()) {
                            MessageController.generateMessage(getContext(), DialogType.ERROR, "Non puoi chiudere la vendita con totale negativo. Puoi operare come segue:\n\n1)Il totale in € dei prodotti in vendita deve essere pari o superiore al totale in € di prodotti da rendere\n\n2)Genera prima un documento di reso e poi un documento di vendita");
                            return;
                        }
                        annullaOperazione = false;
                        openDialogSubtotal();
                    }
                    break;
            }
        };
        annulla.setOnClickListener(onClickListener);
        btPagaRomana.setOnClickListener(onClickListener);
        moveAll.setOnClickListener(onClickListener);
        btnScontrino.setOnClickListener(onClickListener);
        movebackAll.setOnClickListener(onClickListener);
        listviewLeft.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        listviewRight.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        llLastVen.setVisibility(View.GONE);
        updateLists();
        title.setText(tavolo.getId() == 0 ? getString(R.string.closeConto) : getString(R.string.closeTavoloConto, sala.getDescrizione(), tavolo.getDescrizione()));
        return v;
    }

    @Override
    protected void bindView(View v) {
        title = v.findViewById(R.id.title);
        annulla = v.findViewById(R.id.annulla);
        listviewLeft = v.findViewById(R.id.listviewLeft);
        listviewRight = v.findViewById(R.id.listviewRight);
        moveAll = v.findViewById(R.id.moveAll);
        movebackAll = v.findViewById(R.id.movebackAll);
        totalOnLeft = v.findViewById(R.id.totalOnLeft);
        totalOnRight = v.findViewById(R.id.totalOnRight);
        btPagaRomana = v.findViewById(R.id.btPagaRomana);
        btnScontrino = v.findViewById(R.id.btnScontrino);
        lastTotale = v.findViewById(R.id.lastTotale);
        lastResto = v.findViewById(R.id.lastResto);
        llLastVen = v.findViewById(R.id.llLastVen);
    }

    /**
     * Shows the last sale's total and change in the bar that onCreateView hides at start.
     */
    private void setLastValues(double totale, double resto){
        lastTotale.setText(Utils.decimalFormat(totale));
        lastResto.setText(Utils.decimalFormat(resto));
        llLastVen.setVisibility(View.VISIBLE);
    }

    /**
     * Calls copyMovRistoAndRemoveqta with the row id and 1, 1, rather than flagging the whole row
     * as moved.
     */
    private void divideMovimento(MovimentoRisto m){
        dbHandler.copyMovRistoAndRemoveqta(m.getId(), 1, 1);
    }

    public boolean isDeleted() {return annullaOperazione;}

    /**
     * Sends the in-account subtotal to the external display when one is configured, and to the ECR
     * display queue when the table uses it. It then opens the payment dialog for the INCONTO
     * movements.
     */
    private void openDialogSubtotal() {
        double subtotal = iTavolo.getTotale(MovTypeConto.INCONTO, false);
        ModelPrinter idModello = configuration.getModelloEcr();
        if(configuration.isDisplayEsterno())
            new WriteOnAxonExternalDisplayWorker(getContext(), AbstractPrinter.writeTotale(null, subtotal)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        if(iTavolo.useDisplayECR()) {
            iTavolo.checkStatusCassa();
            DisplayController.getInstance().writeOnQueues(AbstractPrinter.writeTotale(idModello, subtotal));
        }
        // Stops a second payment dialog from opening while the previous one is still loading.
        // PaymentsDialog.isLoaded is static, so the check is only made once this dialog has
        // already created one.
        if(paymentsDialog != null && PaymentsDialog.isLoaded()){
            MainLogger.getInstance(getContext()).writeLog(iTavolo.getCassiere(), "CONTO DIALOG - CLICK SUBTOTALE CARICAMENTO DIALOG IN CORSO");
            Toast.makeText(getContext(), R.string.waiting, Toast.LENGTH_LONG).show();
            return;
        }
        paymentsDialog = PaymentsDialog.instance(iTavolo, tavolo, sala, dbHandler.getMovimentBy(tavolo, MovTypeConto.INCONTO), subtotal, false);
        // An empty left list means the whole table has been paid. In that case the table's rows
        // are deleted through deleteOnCompleteContoRomana and this dialog closes. Otherwise the
        // last total and change are shown, unless the payment dialog reports it was closed, and
        // the lists are reloaded.
        paymentsDialog.setOnDismissListener(dialogInterface -> {
            if(venbansRowLeft.isEmpty()) {
                // RIPULISCO tavolo
                dbHandler.deleteOnCompleteContoRomana(tavolo);
                dismiss();
            }
            else {
                if(!paymentsDialog.isClosed())
                    setLastValues(paymentsDialog.getCurrentTotale(), paymentsDialog.getResto());
                updateLists();
            }
        });
        paymentsDialog.show(getChildFragmentManager());
        // Hands the new dialog to the table interface after it is shown.
        iTavolo.setPaymentDialog(paymentsDialog);
    }

    /**
     * Reloads both lists from the database on each call. Only the right list is grouped, using the
     * configuration's grouped-print flag.
     */
    public void updateLists() {
        venbansRowLeft = dbHandler.getMovimentBy(tavolo, MovTypeConto.NONINCONTO).toValueList();
        TreeNode treeNode = WycashController.raggruppaMovimenti(dbHandler.getMovimentBy(tavolo, MovTypeConto.INCONTO), configuration.isStampaRaggruppatoStampante(), false);
        venbansRowRight = treeNode.toValueList();
        // Both totals come from a separate database sum for the table, room and current account,
        // not from the list rows. This way the grouping of the right list does not affect them.
        double totalRight = dbHandler.getTotaleMovimentiRistoByTavoloAndSala(tavolo.getId(), sala.getId(), tavolo.getCurrentConto().getConto(), MovTypeConto.INCONTO, false);
        double totalLeft = dbHandler.getTotaleMovimentiRistoByTavoloAndSala(tavolo.getId(), sala.getId(), tavolo.getCurrentConto().getConto(), MovTypeConto.NONINCONTO, false);
        String singleTotal = Utils.decimalFormat(totalRight);
        totalOnRight.setText(String.format("%s %s", singleTotal, DigitUtils.currencySymbol()));
        totalOnLeft.setText(String.format("%s %s", Utils.decimalFormat(totalLeft), DigitUtils.currencySymbol()));
        // With rows on the right, the pay button shows the formatted right-hand total and the
        // split-bill button is hidden. With none, the pay button becomes invisible but keeps its
        // space, and the split-bill button returns.
        if (!venbansRowRight.isEmpty()){
            btnScontrino.setVisibility(View.VISIBLE);
            btPagaRomana.setVisibility(View.GONE);
            btnScontrino.setText("Prosegui con il pagamento € "+singleTotal);
        }
        else {
            btnScontrino.setVisibility(View.INVISIBLE);
            btPagaRomana.setVisibility(View.VISIBLE);
        }
        // Fresh adapters are built on each call, so the listeners always see the lists just
        // loaded. Right-hand rows get no long-press action.
        if(venbansRowRight != null)
            listviewRight.setAdapter(new ContoDialogAdapter(getContext(), venbansRowRight, rightItemClick, null));
        if(venbansRowLeft != null)
            listviewLeft.setAdapter(new ContoDialogAdapter(getContext(), venbansRowLeft, leftItemClick, leftLongItemClick));
        // Sends the grouped account rows and their total to the table's display output after every
        // refresh.
        iTavolo.writeOnDisplay(treeNode, null, totalRight, 0);
    }

    /**
     * Reloads from the database before answering, so the result reflects the current rows on both
     * sides rather than stale lists.
     */
    public boolean isNotComplete(){
        updateLists();
        return !venbansRowLeft.isEmpty() || !venbansRowRight.isEmpty();
    }

    public boolean isNoRowLeft(){
        updateLists();
        return venbansRowLeft.isEmpty();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Here the height becomes MATCH_PARENT, replacing the WRAP_CONTENT layout set during
        // onCreateView.
        getDialog().getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void show(FragmentManager manager) {
        super.show(manager, TAG);
    }
}
