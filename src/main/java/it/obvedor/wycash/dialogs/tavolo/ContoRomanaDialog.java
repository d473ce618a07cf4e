/*
 * Splits what is left to pay on a table among a number of shares, lets the user select and pay
 * shares one document at a time, and writes one closing record for the whole table once the shares
 * run out. loadPage reads the table total and the unpaid covers from DBHandler and fills
 * ContoRomanaAdapter. Checked rows become MovimentoRisto entries in movimentiRistoGenerati, which
 * PaymentsDialog receives along with this dialog as its callback. Payment results come back
 * through the printer callbacks or saveMovimentoGestionale, and both end in the private
 * updateSchermateAfterCloseScontrino, which advances totalePagato and lowers coperti. Most ITavolo
 * methods forward to the wrapped iTavolo, while totals, discounts and rounding rows work on the
 * current movimentiRistoGenerati, so they need a tree built by generateMovimenti first.
 */
package it.obvedor.wycash.dialogs.tavolo;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;

import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.library.printerlibrary.olivetti.models.OlivettiWSResponse;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.adapters.ContoRomanaAdapter;
import it.obvedor.wycash.controllers.ComandeController;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.CalculatorDialog;
import it.obvedor.wycash.dialogs.ProgressDialogCassetto;
import it.obvedor.wycash.dialogs.anagrafica.NewOrEditVoceGenericaDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.DialogFragmentCustom;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.MovTypeConto;
import it.obvedor.wycash.evalue.OperationTavolo;
import it.obvedor.wycash.evalue.VenTypeAcconto;
import it.obvedor.wycash.interfaces.stampe.IStampaMovimentoGestionale;
import it.obvedor.wycash.interfaces.stampe.IStampaScontrinoResult;
import it.obvedor.wycash.interfaces.tavolo.IContoRomana;
import it.obvedor.wycash.interfaces.tavolo.ITavolo;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.Acconto;
import it.obvedor.wycash.models.AliquotaIva;
import it.obvedor.wycash.models.ItemContoRomana;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.VenditaVoceGenerica;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cards.PayedCardBasic;
import it.obvedor.wycash.models.cards.fidelity.Fidelity;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.stampa.ItemStampaFiscale;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.models.vendita.VenbanPayments;
import it.obvedor.wycash.utils.TreeNode;
import it.obvedor.wycash.workers.printer.olivetti.OlivettiWSPaperEndWorker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Serves as the IContoRomana handed to PaymentsDialog; the fields below keep their values across
 * several payments while the dialog stays open.
 */
public class ContoRomanaDialog extends DialogFragmentCustom implements IContoRomana {

    public static final String TAG="dialog_conto_romana";

    private Tavolo tavolo;
    private Sala sala;
    private Configuration configuration;
    /**
     * Host table screen read from the arguments; forwarded calls and the final completeVenban go
     * to it.
     */
    private ITavolo iTavolo;

    private AppCompatTextView txtTotale,txtPagato,txtDocEmessi,txtPagare,txtConti,txtLastTotale,txtLastResto;
    private LinearLayout lista;
    private LinearLayout llImage;
    private ArrayList<VenditaVoceGenerica> venditaVoceGenericas;
    private ContoRomanaAdapter contoRomanaAdapter;
    private DBHandler dbHandler;
    /**
     * Item names in the same order as venditaVoceGenericas; rebuilt as a side effect of every
     * getVoceGenericaBase call.
     */
    private ArrayList<String> listaVoci;
    /**
     * Shares still open: starts at the table's unpaid covers (at least 1), is changed by the plus
     * and minus buttons, and is lowered by the checked row count after each payment; reaching
     * exactly 0 triggers the final table record.
     */
    private int coperti;
    private ImageButton btAddNum,btRemoveNum,btClose;
    private AppCompatButton btScontrino;
    /**
     * totale is the table total read on load; totalePagato is the amount settled so far, discounts
     * included; totalePagatoFatMov is the part settled through MVG records, which were already
     * passed to iTavolo; totaleScontoUltimoMov holds the discounts added during the current
     * payment and is reset after it.
     */
    private double totale,totalePagato,totalePagatoFatMov,totaleScontoUltimoMov;
    /**
     * Rows of the payment in progress; null before the first payment and again after each one is
     * booked, so getTotale, getTotaleImponibile, addScontoAlTotale and aggiungiArrotondamento only
     * work while a payment is open.
     */
    private TreeNode<MovimentoRisto> movimentiRistoGenerati;
    private PaymentsDialog paymentsDialog;
    private LinearLayout llLastVen;

    public ContoRomanaDialog() {
    }

    /**
     * Packs the host and the table into the fragment arguments under the keys that instaceDialog
     * reads back; the host must be Parcelable and the table Serializable.
     */
    public static ContoRomanaDialog instance(ITavolo iTavolo,Tavolo tavolo) {
        Bundle bundle =new Bundle();
        bundle.putParcelable("iBanco",iTavolo);
        bundle.putSerializable("tavolo",tavolo);
        ContoRomanaDialog dialog=new ContoRomanaDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Restores the host and the table from the arguments and loads the table's room; when the room
     * id is not found, a BANCO room for the current listino is used instead.
     */
    @Override
    protected void instaceDialog() {
        iTavolo= getArguments().getParcelable("iBanco");
        tavolo =(Tavolo)getArguments().getSerializable("tavolo");
        dbHandler=DBHandler.getInstance(iTavolo.getMContext());
        sala=dbHandler.getSalaById(tavolo.getIdSala());
        if(sala==null) {
            sala = Sala.TypeSala.BANCO.getSala(getIdListino());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The button fields used just below are assigned only in bindView, so they must be bound
        // by the time this call returns.
        View rootView = super.onCreateView(inflater, container, savedInstanceState, R.layout.dialog_conto_romana);
        // The width fills the screen here; onStart later sets the height to MATCH_PARENT as well.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Loaded before loadPage runs, because getVoceGenericaBase reads the default item id from
        // it.
        configuration=WycashApplication.getCf(getMContext());

        btRemoveNum.setOnClickListener(handlerConti);
        btAddNum.setOnClickListener(handlerConti);

        // The close and pay buttons share this listener and are told apart by view id.
        View.OnClickListener handler=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.btClose) {
                    // On close with shares still open, the amount paid outside MVG records
                    // (totalePagato minus totalePagatoFatMov) goes to the table as an ACCONTO
                    // discount, e.g. 60 paid, of which 20 was through MVG, passes 40.
                    if(coperti>0&&Utils.substract(totalePagato,totalePagatoFatMov)>0)
                        iTavolo.addScontoAlTotale(Utils.substract(totalePagato,totalePagatoFatMov),0,"ACCONTO");
                    dismiss();
                } else if (id == R.id.btScontrino) {
                    // Drops the previous payment's rows; generateMovimenti builds a new tree from
                    // the rows checked now.
                    movimentiRistoGenerati=null;
                    if(!generateMovimenti()) {
                        return;
                    }

                    // Refuses to open a second PaymentsDialog while one is still loading and shows
                    // a waiting toast instead.
                    if (paymentsDialog != null && PaymentsDialog.isLoaded()) {
                        MainLogger.getInstance(getContext()).writeLog(iTavolo.getCassiere(), "CONTO DIALOG - CLICK SUBTOTALE CARICAMENTO DIALOG IN CORSO");
                        Toast.makeText(getContext(), R.string.waiting, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Created before the size checks below; with an empty tree getTotale yields 0.
                    paymentsDialog = PaymentsDialog.instance(ContoRomanaDialog.this, tavolo, sala, movimentiRistoGenerati, getTotale(MovTypeConto.INCONTO, false), false);

                    // Several checked rows are merged into one document, so the user confirms the
                    // combined total first. The tree can be empty when every checked row uses the
                    // placeholder item with id 0, and that case is reported as no selection.
                    if (movimentiRistoGenerati.getSize()>1) {
                        ConfirmDialog confirmDialog=new ConfirmDialog(getContext(),"Attenzione",
                                "Proseguendo verrà emesso un unico\ndocumento di euro "+Utils.decimalFormat(getTotale(MovTypeConto.INCONTO,false))+" €");
                        confirmDialog.setPositiveButton("Prosegui", view -> paymentsDialog.show(getChildFragmentManager()));
                        confirmDialog.setNegativeButton("Annulla",null);
                        confirmDialog.show();
                    } else {
                        if(movimentiRistoGenerati.isEmpty()){
                            MessageController.generateMessage(getContext(),getCassiere(),DialogType.WARNING,"Si prega di selezionare almeno 1 conto");
                        } else {
                            paymentsDialog.show(getChildFragmentManager());
                        }
                    }
                    // Registered with the host even when the dialog was not shown.
                    iTavolo.setPaymentDialog(paymentsDialog);
                }
            }
        };

        btClose.setOnClickListener(handler);
        btScontrino.setOnClickListener(handler);

        // The last sale panel stays hidden until a payment reports its total and change.
        llLastVen.setVisibility(View.GONE);

        // Queued on the UI thread so the view is returned and attached before the database reads
        // and the adapter build run.
        rootView.post(this::loadPage);

        return rootView;
    }

    @Override
    protected void bindView(View v) {
        lista=(LinearLayout)v.findViewById(R.id.llLista);
        btAddNum=(ImageButton)v.findViewById(R.id.btAddNum);
        btRemoveNum=(ImageButton)v.findViewById(R.id.btRemoveNum);
        btClose=(ImageButton)v.findViewById(R.id.btClose);
        btScontrino=(AppCompatButton) v.findViewById(R.id.btScontrino);
        txtTotale=(AppCompatTextView)v.findViewById(R.id.txtTotale);
        txtPagato=(AppCompatTextView)v.findViewById(R.id.txtPagato);
        txtDocEmessi=(AppCompatTextView)v.findViewById(R.id.txtDocEmessi);
        txtPagare=(AppCompatTextView)v.findViewById(R.id.totPagare);
        txtConti=(AppCompatTextView)v.findViewById(R.id.txtConti);
        llImage=(LinearLayout) v.findViewById(R.id.llImage);
        llLastVen=(LinearLayout)v.findViewById(R.id.llLastVendita);
        txtLastResto=(AppCompatTextView)v.findViewById(R.id.txtLastResto);
        txtLastTotale=(AppCompatTextView)v.findViewById(R.id.txtLastTotale);
    }

    /**
     * Turns each checked row into one MovimentoRisto with quantity 1 and price equal to the row
     * total, tagged with the row's item, VAT id, listino, cashier, table and current conto. Rows
     * whose item has id 0, the placeholder from loadVociGeneriche, are skipped, so true can come
     * back with an empty tree. Returns false with a warning when nothing is checked or when an
     * item has no VAT rate; in the second case the tree keeps the rows added before the failing
     * one.
     */
    private boolean generateMovimenti() {
        ArrayList<ItemContoRomana> listaCheckItems=contoRomanaAdapter.getCheckItems();
        if(listaCheckItems!=null&&!listaCheckItems.isEmpty()) {
            movimentiRistoGenerati=new TreeNode<>();
            for(ItemContoRomana item:listaCheckItems){
                if(item.getVenditaVoceGenerica().getId()!=0) {
                    if(item.getVenditaVoceGenerica().getAliquotaIva().getId()==0){
                        MessageController.generateMessage(getContext(),getCassiere(),DialogType.WARNING,"Aliquota iva non presente nella voce generica");
                        return false;
                    }

                    movimentiRistoGenerati.addChild(new MovimentoRisto(-2,item.getVenditaVoceGenerica().getAliquotaIva().getId(),getIdListino(),getCassiere().getId(),1,0,1,tavolo.getId(),tavolo.getIdSala(),"P",item.getVenditaVoceGenerica().getVoceGenerica(),"",0d,1d,item.getTotale(),item.getTotale(),item.getTotale(), DateController.internToday(), DateController.internToday(),"",tavolo.getCurrentConto().getConto(),getTheme(),1,"",0,"",0,0,0));
                }
            }
            return true;
        } else {
            MessageController.generateMessage(getContext(),getCassiere(),DialogType.WARNING,"Si prega di selezionare almeno 1 conto");
            return false;
        }
    }

    /**
     * Draws at most three person icons, plus one plus icon when limit is above three: limit 5
     * gives three persons and a plus, and limit 0 draws nothing. Each icon is 35 dp square with
     * zero weight, so it keeps its size.
     */
    private void updateImagePerson(int limit){
        llImage.removeAllViews();
        int max=Math.min(limit, 3);
        for(int c=0;c<max;c++){
            ImageView img=new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dpToPx(35), Utils.dpToPx(35));
            params.weight = 0;
            img.setLayoutParams(params);
            img.setImageResource(R.drawable.ic_cliente_black);
            img.setBackgroundColor(getResources().getColor(R.color.transparent));
            llImage.addView(img);
        }
        if(limit>max) {
            ImageView img=new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dpToPx(35), Utils.dpToPx(35));
            params.weight = 0;
            img.setLayoutParams(params);
            img.setImageResource(R.drawable.ic_fab_piu_black);
            img.setBackgroundColor(getResources().getColor(R.color.transparent));
            img.setPadding(7,7,7,7);
            llImage.addView(img);
        }
    }

    /**
     * Adds a placeholder with id 0 when the list is empty, because getVoceGenericaBase falls back
     * to index 0 and generateMovimenti skips that id.
     */
    private void loadVociGeneriche(){
        venditaVoceGenericas=dbHandler.getVoceGeneriche();
        if(venditaVoceGenericas.isEmpty()){
            venditaVoceGenericas.add(new VenditaVoceGenerica(0,"Nessuna voce"));
        }
    }

    /**
     * Resets the paid totals, recomputes the open shares from the database, builds the adapter
     * with the three row handlers and fills the summary labels. Later changes go through
     * updateCoperti, handlerConti and updateSchermateAfterCloseScontrino, not through a reload.
     */
    private void loadPage(){
        totale=dbHandler.getTotaleTavolo(tavolo);
        totalePagato=0;
        totalePagatoFatMov=0;
        // Unpaid covers are the table's covers minus those already paid in earlier split payments,
        // e.g. 6 minus 2 gives 4; zero or a negative result falls back to 1, so the split starts
        // with at least one share.
        coperti=dbHandler.getCopertiFromTavoloAndSala(tavolo.getId(),tavolo.getIdSala(),tavolo.getCurrentConto().getConto())-dbHandler.getCopertiPagatiContoRomana(tavolo);
        coperti=coperti<=0?1:coperti;

        loadVociGeneriche();

        // Stays hidden until hCheck finds a positive checked sum.
        btScontrino.setVisibility(View.INVISIBLE);

        // Opens the item editor for the row whose index is stored in the clicked view's tag. When
        // the editor closes, the items are reloaded and pushed to the adapter, and a selected item
        // replaces that row's item. setVoceBase must run before updateLista because
        // getVoceGenericaBase rebuilds listaVoci.
        View.OnClickListener hEdit = view->{
            NewOrEditVoceGenericaDialog dialog=new NewOrEditVoceGenericaDialog(getContext(),null);

            dialog.setOnDismissListener(modal->{
                loadVociGeneriche();
                contoRomanaAdapter.updateVociGeneriche(venditaVoceGenericas);
                contoRomanaAdapter.setVoceBase(getVoceGenericaBase());
                if(dialog.getSelected()!=null)
                    contoRomanaAdapter.getItem((int)view.getTag()).setVenditaVoceGenerica(dialog.getSelected());
                contoRomanaAdapter.updateLista(listaVoci);
            });
            dialog.show();
        };

        // Edits one row's amount through a calculator. The remaining amount is captured when the
        // row is clicked; when the calculator closes, an amount above it or equal to zero is
        // rejected with a message and the row is left unchanged.
        View.OnClickListener hUpdate = view -> {
                ItemContoRomana itemContoRomana=contoRomanaAdapter.getItem((int)view.getTag());
                double totaleToPay=Utils.substract(totale,totalePagato);
                if(itemContoRomana!=null) {
                    CalculatorDialog dialog = new CalculatorDialog(iTavolo.getMContext(), itemContoRomana.getTotale());
                    dialog.setOnDismissListener(modal -> {
                        if(totaleToPay<dialog.getImporto()) {
                            MessageController.generateMessage(iTavolo.getMContext(), DialogType.INFO, "L'importo inserito è superiore al totale da saldare!");
                            return;
                        }
                        if(dialog.getImporto()==0){
                            MessageController.generateMessage(iTavolo.getMContext(), DialogType.INFO, "Inserire un valore maggiore di 0");
                            return;
                        }
                        itemContoRomana.setTotale(dialog.getImporto());
                        // A row counts as edited when its amount differs from the even share: 90
                        // left over 3 shares gives 30, so entering 30 clears the flag and 40 sets
                        // it.
                        double editTotaleMedio = Utils.substract(totaleToPay / coperti,dialog.getImporto());
                        itemContoRomana.setEditTotale(editTotaleMedio!=0);
                        // When updateTotali returns 0, the row count from getRowEdit becomes the
                        // new share count, and updateCoperti redistributes with its bounded
                        // retries.
                        if (contoRomanaAdapter.updateTotali(totaleToPay, coperti, false) == 0) {
                            coperti = contoRomanaAdapter.getRowEdit();
                            updateCoperti(true);
                        }
                        hCheck.onClick(view);
                    });
                    dialog.show();
                }
        };

        // Java evaluates getVoceGenericaBase before the listaVoci argument, so the adapter
        // receives the freshly built names.
        contoRomanaAdapter=new ContoRomanaAdapter(lista,getContext(),getVoceGenericaBase(),listaVoci,venditaVoceGenericas, hCheck,hEdit,hUpdate);
        // The first fill passes true for draw, while the plus and minus buttons pass false.
        contoRomanaAdapter.updateTotali(Utils.substract(totale,totalePagato),coperti,true);
        txtTotale.setText(Utils.decimalFormat(totale));
        txtPagato.setText(Utils.decimalFormat(totalePagato));
        txtPagare.setText(Utils.decimalFormat(Utils.substract(totale,totalePagato)));
        // The issued documents counter starts from the database and is then raised locally after
        // each payment.
        txtDocEmessi.setText(String.valueOf(dbHandler.getTotaleDocEmessiContoRomana(tavolo)));
        txtConti.setText(String.valueOf(coperti));
        updateImagePerson(coperti);
    }

    /**
     * Redistributes the remaining amount over coperti. While updateTotali returns 0, coperti is
     * replaced by getRowEdit and the call repeats, with at most three retries (count 0, 1 and 2),
     * so it always ends. Afterwards the pay button, the counter and the icons are refreshed.
     */
    private void updateCoperti(boolean draw, int count) {
        if(contoRomanaAdapter.updateTotali(Utils.substract(totale,totalePagato),coperti,draw)==0&&count<3){
            coperti=contoRomanaAdapter.getRowEdit();
            updateCoperti(true, ++count);
            return;
        }
        hCheck.onClick(null);
        txtConti.setText(String.valueOf(coperti));
        updateImagePerson(coperti);
    }

    private void updateCoperti(boolean draw) {
        updateCoperti(draw, 0);
    }

    /**
     * Shows the pay button labelled with the checked sum, rounded half up to two decimals, and
     * hides it when the sum is zero or less. The view argument is not read, so callers pass null.
     */
    private final View.OnClickListener hCheck = view -> {
        double valore=contoRomanaAdapter.getDoubleCheck();

        if(valore>0)
            btScontrino.setText("Prosegui con il pagamento € "+Utils.decimalFormat( Precision.round(valore,2, BigDecimal.ROUND_HALF_UP)));
        btScontrino.setVisibility(valore>0?View.VISIBLE:View.INVISIBLE);
    };

    /**
     * Adds or removes one share without going below 1, then redistributes the remaining amount and
     * refreshes the pay button, the counter and the icons.
     */
    private final View.OnClickListener handlerConti = v -> {
        int id = v.getId();
        if (id == R.id.btAddNum) {
            coperti++;
        } else if (id == R.id.btRemoveNum) {
            if(coperti>1)
                coperti--;
        }

        contoRomanaAdapter.updateTotali(Utils.substract(totale, totalePagato),coperti,false);
        hCheck.onClick(v);
        txtConti.setText(String.valueOf(coperti));
        updateImagePerson(coperti);
    };

    /**
     * Rebuilds listaVoci and returns the item whose id equals the configured default. With no
     * match it returns index 0, and with duplicate ids the last match wins. Needs configuration
     * loaded and a non-empty item list.
     */
    private VenditaVoceGenerica getVoceGenericaBase(){
        listaVoci = new ArrayList<>();
        int pos=0;
        int indiceSelected=0;
        for(VenditaVoceGenerica venditaVoceGenerica:venditaVoceGenericas){
            listaVoci.add(venditaVoceGenerica.getVoceGenerica());
            if(configuration.getIdVoceGenerica()==venditaVoceGenerica.getId())
                indiceSelected=pos;
            pos++;
        }
        return venditaVoceGenericas.get(indiceSelected);
    }

    @Override
    public void show(FragmentManager manager) {
        super.show(manager,TAG);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after onCreateView, so this full height replaces the WRAP_CONTENT set there.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public IStampaMovimentoGestionale getStampaMovimentoGestionale(ModelPrinter modelloStampante, double totale, VenTypeAcconto typeAcconto) {
        return new IStampaMovimentoGestionale() {
            @Override
            public void completeOperation(double importo, long id, String input, boolean cardManualInsert, DialogFragmentCustom modal) {
                if(!saveMovimentoGestionale(importo,totale,id,input,cardManualInsert,typeAcconto)){
                    MessageController.generateMessage(getContext(),getCassiere(), DialogType.ERROR,"Si è verificato un errore. Riprovare durante il salvataggio del movimento");
                    return;
                }
                if(modal!=null)
                    modal.dismiss();
            }
            @Override
            public void ErrorOperation(ReplyPacketData returnCode) {
                // A paper end from the web service printer starts the paper end worker and is
                // turned into a success, so no error message follows.
                if(returnCode instanceof OlivettiWSResponse) {
                    OlivettiWSResponse wsResponse=(OlivettiWSResponse)returnCode;
                    if(wsResponse.isPaperEnd()){
                        new OlivettiWSPaperEndWorker(getContext(), modelloStampante).execute();
                        wsResponse.setSuccess();
                    }
                }
                // Any other failure is shown as a printer error with no follow-up action.
                if(!returnCode.isSuccess()) {
                    MessageController.showPrinterError(returnCode, getContext(),null);
                }
            }
        };
    }

    @Override
    public IStampaScontrinoResult getStampaScontrinoResult(ModelPrinter modelloStampante) {
        // Callback for fiscal receipts; each path that advances the screens passes the current
        // checked row count as the number of shares paid.
        return new IStampaScontrinoResult() {
            @Override
            public void Success(ItemStampaFiscale wrapper, int pdcFiscaleNumber) {
                // Marks the document printed and stores the fiscal number reported by the printer.
                wrapper.getVenban().setFiscaleStampato(true);
                wrapper.getVenban().setNumero(pdcFiscaleNumber);
                updateSchermateAfterCloseScontrino(false, wrapper.getVenban(),contoRomanaAdapter.getCheckItems().size());
            }

            @Override
            public void OnError(ItemStampaFiscale wrapper, ReplyPacketData returnCode) {
                if(returnCode instanceof OlivettiWSResponse) {
                    OlivettiWSResponse wsResponse=(OlivettiWSResponse)returnCode;
                    if(wsResponse.isPaperEnd()){
                        new OlivettiWSPaperEndWorker(getMContext(), modelloStampante).execute();
                        wsResponse.setSuccess();
                    }
                }
                if(!returnCode.isSuccess()) {
                    // Busy, no-reply and printer errors only show the message. Any other status
                    // shows it with a dismiss action that deletes the pending document when
                    // isBloccaScontrino is set.
                    switch (returnCode.getStatus()) {
                        case AxonMicrelecReplyPacketData.BUSY:
                        case AxonMicrelecReplyPacketData.NO_REPLY:
                        case AxonMicrelecReplyPacketData.PRINTER_ERROR:
                            MessageController.showPrinterError(returnCode, getMContext(),null);
                            break;
                        default:
                            MessageController.showPrinterError(returnCode, getMContext(), view -> {
                                if (configuration.isBloccaScontrino())
                                    dbHandler.deleteVenbanBy(wrapper.getVenban());
                            });
                            break;
                    }
                }
            }

            @Override
            public void OnErrorAndSave(ItemStampaFiscale wrapper, ReplyPacketData returnCode, int pdcFiscaleNumber) {
                if(returnCode instanceof OlivettiWSResponse) {
                    OlivettiWSResponse wsResponse=(OlivettiWSResponse)returnCode;
                    if(wsResponse.isPaperEnd()){
                        new OlivettiWSPaperEndWorker(getMContext(), modelloStampante).execute();
                        wsResponse.setSuccess();
                    }
                }
                // On failure the document stays marked not printed, yet the screens still advance
                // once the error is dismissed, so the share counts as paid.
                if(!returnCode.isSuccess()) {
                    wrapper.getVenban().setFiscaleStampato(false);
                    MessageController.showPrinterError(returnCode, getContext(), view -> updateSchermateAfterCloseScontrino(false, wrapper.getVenban(),contoRomanaAdapter.getCheckItems().size()));
                    return;
                }
                wrapper.getVenban().setFiscaleStampato(true);
                updateSchermateAfterCloseScontrino(false, wrapper.getVenban(),contoRomanaAdapter.getCheckItems().size());
            }

            @Override
            public void NeedClousureFiscal(ItemStampaFiscale wrapper) {
                // Fiscal closure is handed to the host's own callback for the same printer.
                iTavolo.getStampaScontrinoResult(modelloStampante).NeedClousureFiscal(wrapper);
            }
        };
    }

    // ITAVOLO

    @Override
    public int describeContents() {
        // The Parcelable members write no data.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {}
    /**
     * From here on, most ITavolo methods forward unchanged to iTavolo; only those working on
     * movimentiRistoGenerati or the split state have their own logic.
     */
    @Override
    public void setFidelity(Fidelity fidelity) {
        iTavolo.setFidelity(fidelity);
    }

    @Override
    public void updateTurno(int turno) {
        iTavolo.updateTurno(turno);
    }

    @Override
    public void updateListino(int idListino) {
        iTavolo.updateListino(idListino);
    }

    @Override
    public void annullaOp() {
    }

    @Override
    public Fidelity getFidelity() {
        return iTavolo.getFidelity();
    }

    @Override
    public Cassiere getCassiere() {
        return iTavolo.getCassiere();
    }

    @Override
    public int getNturno() {
        return iTavolo.getNturno();
    }

    @Override
    public int getIdListino() {
        return iTavolo.getIdListino();
    }

    @Override
    public ProgressDialogCassetto getDialogCassetto() {
        return iTavolo.getDialogCassetto();
    }

    @Override
    public boolean isDialogCassettoShowing() {
        return iTavolo.isDialogCassettoShowing();
    }

    @Override
    public ActivationObject getActivation() {
        return iTavolo.getActivation();
    }

    @Override
    public void updateDialogCassetto(ProgressDialogCassetto dialogCassetto) {
        iTavolo.updateDialogCassetto(dialogCassetto);
    }

    @Override
    public PayedCardBasic getCardBasicInserted() {
        return iTavolo.getCardBasicInserted();
    }

    @Override
    public void addCardBasic(PayedCardBasic card){
        iTavolo.addCardBasic(card);
    }

    @Override
    public boolean isStampatoGlory() {
        return iTavolo.isStampatoGlory();
    }

    @Override
    public void setGloryStampato(boolean stampato) {
        iTavolo.setGloryStampato(stampato);
    }

    @Override
    public void updateTotaleVendita(double totale) {
        iTavolo.updateTotaleVendita(totale);
    }

    /**
     * Adds a rounding row to the current payment and returns the size of the adjustment. The
     * returned delta is never negative; the sign goes into deltaDb, which becomes the row amount,
     * typed MG when positive and SC when negative. E.g. if 12.52 were rounded to 12.50, deltaDb
     * would be -0.02, delta 0.02, and an SC row of -0.02 would be added. With no difference, no
     * row is added and 0 is returned.
     */
    @Override
    public double aggiungiArrotondamento(double ven_totale, boolean isAccontoInConsegna) {
        double valoreArrotondato=Precision.arrotondamentoDL70(ven_totale);
        double delta=0;
        double deltaDb=0;
        if(valoreArrotondato<ven_totale) {
            deltaDb = -Utils.substract(ven_totale,valoreArrotondato);
            delta = -deltaDb;
        }
        else if (valoreArrotondato>ven_totale) {
            delta = Math.abs(Utils.substract(valoreArrotondato,ven_totale));
            deltaDb = delta;
        }

        if(deltaDb!=0){
            // The VAT id comes from the last row of the tree, so the tree must not be empty.
            MovimentoRisto movimentoRisto=new MovimentoRisto(-1,movimentiRistoGenerati.getValueAtPosition(movimentiRistoGenerati.getCurrentSize()-1).getIdIva(),getIdListino(), getCassiere().getId(),1,0,0,tavolo.getId(),tavolo.getIdSala(),deltaDb>0?"MG":"SC","ARROT. DL 50-2017","",0d,1d,deltaDb,deltaDb,deltaDb,DateController.internToday(),DateController.internToday(),"",tavolo.getCurrentConto().getConto(),0,1,"",0,"",0,0L,0);
            movimentiRistoGenerati.addChild(movimentoRisto);
        }

        return delta;
    }

    /**
     * Books one paid document: records it against the table, advances the paid totals, lowers
     * coperti by size (the checked rows) and redraws. Needs movimentiRistoGenerati to be non-null;
     * the tree is cleared first, which ends the payment.
     */
    private boolean updateSchermateAfterCloseScontrino(boolean isMovimentoGest,Venban venban, int size) {

        movimentiRistoGenerati.resetTree(new TreeNode<>());
        movimentiRistoGenerati=null;

        dbHandler.addMovimentoContoRomana(tavolo, size, venban.getTotale());

        // Discounts added during this payment count as paid too, e.g. a 25 document with a 5
        // discount raises totalePagato by 30.
        totalePagato+=venban.getTotale()+totaleScontoUltimoMov;

        // MVG documents go to the table as a discount right away and are tracked in
        // totalePagatoFatMov, so the ACCONTO passed on close or at the end excludes them. Receipts
        // are instead completed as SC documents with their payments.
        if(isMovimentoGest) {
            totalePagatoFatMov+=venban.getTotale();
            iTavolo.addScontoAlTotale(venban.getTotale(),0,0.0);
        }
        else {
            venban.setCompleted(true);
            venban.setTipoMovimento("SC");
            dbHandler.WriteVenbanCustomPayments(venban.getCustomPayments());
            dbHandler.updateVenbanById(venban);
        }

        totaleScontoUltimoMov=0;

        // Lowers the share count by the rows paid in one document, e.g. 4 shares with 2 checked
        // leaves 2.
        coperti-=size;

        // The selection is cleared and the remaining amount is redistributed over the shares left.
        contoRomanaAdapter.removeSelect();
        contoRomanaAdapter.updateTotali(Utils.substract(totale,totalePagato),coperti,true);
        txtConti.setText(String.valueOf(coperti));
        updateImagePerson(coperti);
        hCheck.onClick(null);
        txtPagato.setText(Utils.decimalFormat(totalePagato));
        txtPagare.setText(Utils.decimalFormat(Utils.substract(totale,totalePagato)));
        // Raises the displayed count instead of re-reading the database; an empty label counts as
        // 0.
        txtDocEmessi.setText(String.valueOf(Utils.zeroIfNullOrEmptyToInt(txtDocEmessi.getText().toString())+1));

        // Only when exactly zero shares remain is the non-MVG paid amount passed on as ACCONTO and
        // the table closed with one final record, whose result becomes this method's result.
        if(coperti==0) {
            if(Utils.substract(totalePagato,totalePagatoFatMov)>0)
                iTavolo.addScontoAlTotale(Utils.substract(totalePagato,totalePagatoFatMov),0,"ACCONTO");

            return emettiScontrinoFinal(venban);
        }
        else {
            // Receipts were retyped as SC above, so only MVG documents reach the drawer check.
            if(venban.getTipoMovimento().equals("MVG")) {
                checkMovGestDrawer(venban.getId());
            }
        }

        return true;
    }

    /**
     * Builds the closing RC record for the whole table from every stored movement, grouped
     * according to the print settings. It hands the record to iTavolo.completeVenban as a
     * MOVGESTIONALE operation when the last payment was MVG, and as CONTANTI otherwise. Returns
     * false, leaving the dialog open, when the insert returns -1.
     */
    private boolean emettiScontrinoFinal(Venban ven) {
        double totaleTavolo=0;
        double qtaTavolo=0;
        Venban venban=null;

        TreeNode<MovimentoRisto> root=dbHandler.getMovimentBy(tavolo);

        totaleTavolo=dbHandler.getTotaleTavolo(tavolo);

        // A document number of zero makes the database supply the last number; any other number is
        // followed by its successor, e.g. 41 gives 42.
        int numero=ven.getNumero()==0?dbHandler.getLastVenbanNumber():ven.getNumero()+1;

        root= WycashController.raggruppaMovimenti(root,configuration.isStampaRaggruppatoStampante(),!configuration.isStampaVariantiFiscale());

        double totaleSenzaSconto=0;

        // The quantity counts only sale rows and RE rows, while the second total sums discounted
        // price times quantity over all rows and is rounded half up to cents.
        for(MovimentoRisto m:root.toValueList()){
            if(m.isRowVendita()||m.getTipo().equalsIgnoreCase("RE"))
                qtaTavolo+=m.getQty();
            totaleSenzaSconto+=(m.getPrezzoScontato()*m.getQty());
        }

        totaleSenzaSconto=Precision.round(totaleSenzaSconto,2, BigDecimal.ROUND_HALF_UP);

        String codiceFidelity="";

        if(getFidelity()!=null)
            codiceFidelity=getFidelity().getFidelityCard();

        venban=new Venban(numero,0,0,1,0,0,0,0,0,0,0,0,0,0, getCassiere().getId(),  DateController.internToday(),codiceFidelity, DateController.internToday(),  DateController.internToday(), qtaTavolo, totaleTavolo, tavolo.getCurrentConto().getConto(),0,"RC","", totaleSenzaSconto,1,0,tavolo.getId(),tavolo.getIdSala(),0,"",0,0, iTavolo.getOrdineWyDelivery()!=null? iTavolo.getOrdineWyDelivery().getId():0,new ArrayList<>(),false,tavolo.getType(),getFidelity()!=null?getFidelity().getId():0);
        long idVenban=dbHandler.newVenban(venban);

        if(idVenban != -1){
            venban.setId(idVenban);

            dbHandler.updateVenbanById(venban);

            for(VenbanPayments payments:venban.getCustomPayments()){
                payments.setIdVenban(idVenban);
            }

            WycashController.getVenbanRow(getContext(),tavolo,idVenban,root);
            dismiss();
            iTavolo.completeVenban(venban,ven.getTipoMovimento().equalsIgnoreCase("MVG")?OperationTavolo.MOVGESTIONALE:OperationTavolo.CONTANTI,0,false,VenTypeAcconto.NOTHING);
            return true;
        }
        return false;
    }
    @Override
    public double getTotale(MovTypeConto type, boolean filtro) {
        double totale=0;
        for(MovimentoRisto m:movimentiRistoGenerati.toValueList()) {
            totale+=m.getTotale();
        }
        return Precision.round(totale,2, BigDecimal.ROUND_HALF_UP);
    }

    @Override
    public void checkAndOpenDrawer() {
        iTavolo.checkAndOpenDrawer();
    }

    @Override
    public void setCloseTavolo(double totale, double resto) {
        iTavolo.setCloseTavolo(totale, resto);
        setUltVend(totale, resto);
    }

    private void setUltVend(double totale,double resto) {
        llLastVen.setVisibility(View.VISIBLE);

        txtLastTotale.setText("TOTALE : "+Utils.decimalFormat(totale));
        txtLastResto.setText("RESTO : "+Utils.decimalFormat(resto));
    }

    @Override
    public void writeOnDisplay(double totale, double resto) {
        iTavolo.writeOnDisplay(totale, resto);
        setUltVend(totale, resto);
    }

    @Override
    public void writeOnDisplay(MovimentoRisto risto, double importo, double qta){
        iTavolo.writeOnDisplay(risto, importo, qta);
    }

    @Override
    public void writeOnDisplay(TreeNode<MovimentoRisto> root, MovimentoRisto lastMovimento, double importo, double qta) {
        iTavolo.writeOnDisplay(root, lastMovimento, importo, qta);
    }

    @Override
    public void writeOnDisplay(TreeNode<MovimentoRisto> root) {
        iTavolo.writeOnDisplay(root);
    }

    @Override
    public void writeOnDisplay(MovimentoRisto lastMovimento){
        iTavolo.writeOnDisplay(lastMovimento);
    }

    @Override
    public void resetDisplay() {
        iTavolo.resetDisplay();
    }

    /**
     * Saves the current payment as an MVG document whose total is the tree sum, with the absolute
     * value of the first argument shown as change. Returns true only when the insert succeeds and
     * the screens advanced; in that case the ticket is also updated through ComandeController.
     */
    @Override
    public boolean saveMovimentoGestionale(double totale, double RESTO, long id, String varianti, boolean stampato, VenTypeAcconto typeAcconto) {
        double totaleRiga=getTotale(MovTypeConto.ALL, false);

        double resto=Math.abs(totale);
        double qta=0;
        double totaleCalcolato=0;
        for(MovimentoRisto m:movimentiRistoGenerati.toValueList()) {
            if(m.isRowVendita()||m.getTipo().equalsIgnoreCase("RE"))
                qta+=m.getQty();
            totaleCalcolato+=(m.getPrezzoScontato()*m.getQty());
        }

        // A varianti string of exactly 8 characters is stored as empty; any other is upper-cased
        // in the default locale.
        Venban  venban=new Venban(0,0,0,10,0,0,0,0,0,0,0,0,0,totaleRiga, getCassiere().getId(), DateController.internToday(),"", DateController.internToday(), DateController.internToday(),qta,totaleRiga,tavolo.getCurrentConto().getConto(),1,"MVG",varianti.length()==8?"":varianti.toUpperCase(Locale.getDefault()),totaleCalcolato,0,id,tavolo.getId(),tavolo.getIdSala(),0,"",0,0,0,new ArrayList<>(),false,tavolo.getType(),getFidelity()!=null?getFidelity().getId():0);
        long idVenban=dbHandler.newVenban(venban);

        if(idVenban != -1) {
            venban.setId(idVenban);
            dbHandler.updateVenbanById(venban);

            WycashController.getVenbanRow(getContext(),tavolo,idVenban,movimentiRistoGenerati);

            setCloseTavolo(totaleRiga, resto);
            if(updateSchermateAfterCloseScontrino(true, venban,contoRomanaAdapter.getCheckItems().size())){
                ComandeController.UpdateTicket(getContext(),configuration,tavolo);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean useDrawer(){
        return iTavolo.useDrawer();
    }

    @Override
    public void updateTotaleInsertedCassetto(double totale){
        iTavolo.updateTotaleInsertedCassetto(totale);
    }

    @Override
    public void checkStatusCassa() {
        iTavolo.checkStatusCassa();
    }

    @Override
    public void updateStatoCassa(boolean cassaAperta) {
        iTavolo.updateStatoCassa(cassaAperta);
    }

    @Override
    public void updateDigit(String digit){
        iTavolo.updateDigit(digit);
    }

    @Override
    public void updateImportoTotal(double importo){
        iTavolo.updateImportoTotal(importo);
    }

    @Override
    public boolean addScontoAlTotale(double totale,int typeApplyDiscount, double percentuale) {
        movimentiRistoGenerati.addChild(new MovimentoRisto(-1,movimentiRistoGenerati.getValueAtPosition(movimentiRistoGenerati.getCurrentSize()-1).getIdIva(),getIdListino(), getCassiere().getId(),1,0,0,tavolo.getId(),tavolo.getIdSala(),"SC","SCONTO "+(percentuale!=0?percentuale+" %":""),"",0d,1d,-totale,-totale,-totale, DateController.internToday(), DateController.internToday(),"",tavolo.getCurrentConto().getConto(),1,1,"",0,"",0,0L,0));
        updateScontiPagamenti(totale);
        return true;
    }

    @Override
    public boolean addScontoAlTotale(double totale,int typeApplyDiscount, String varianti) {
        return false;
    }

    @Override
    public void updateScontiPagamenti(double totale) {
        totaleScontoUltimoMov+=totale;
    }

    /**
     * No advance payment is kept here: the getter returns null, the setter ignores its argument
     * and accontoInConsegna returns false.
     */
    @Override
    public Acconto getAcconto() {
        return null;
    }

    @Override
    public void setAcconto(Acconto acconto) {
    }

    @Override
    public boolean accontoInConsegna() {
        return false;
    }

    @Override
    public double getTotaleImponibile(MovTypeConto type) {
        AliquotaIva aliquotaIva = null;
        double totaleImponibile = 0d;

        for (MovimentoRisto m: movimentiRistoGenerati.toValueList()){
            if(aliquotaIva == null || aliquotaIva.getId() != m.getIdIva()){
                aliquotaIva = dbHandler.getAliquotaIvaById(m.getIdIva());
            }
            totaleImponibile += Precision.round((m.getTotale()/(aliquotaIva.getAliquota()+100d))*100d,6,BigDecimal.ROUND_HALF_UP);
        }

        return totaleImponibile;
    }

    @Override
    public boolean useDisplayECR(){
        return iTavolo.useDisplayECR();
    }

    @Override
    public Context getMContext(){
        return iTavolo.getMContext();
    }

    @Override
    public void writeResto(double resto) {
        iTavolo.writeResto(resto);
    }

    @Override
    public boolean showDialogWrongDiscount(double percentuale, boolean isDialogApp) {
        if(percentuale == 0){
            MessageController.generateMessage(getMContext(),getCassiere(),DialogType.WARNING,"Operazione non valida!");
            return true;
        }
        return false;
    }

    @Override
    public void updateSchermateAfterCloseScontrino(boolean isMovimentoGest, Venban venban) {
        venban.setFiscaleStampato(true);
        updateSchermateAfterCloseScontrino(isMovimentoGest, venban,contoRomanaAdapter.getCheckItems().size());
    }

    @Override
    public void checkMovGestDrawer(long id) {
        if(configuration.getModelloEcr()!=null&&configuration.getModelloEcr().isConfigured()) {
            switch (configuration.getDrawerFiscalMovGest()) {
                case A_RICHIESTA:
                    ConfirmDialog dialog=new ConfirmDialog(getMContext(), "Movimenti gestionali", "Vuoi aprire il cassetto fiscale?");
                    dialog.setPositiveButton("Attiva", view -> checkAndOpenDrawer());
                    dialog.setNegativeButton("Non Attiva", null);
                    dialog.show();
                    break;
                case SEMPRE:
                    checkAndOpenDrawer();
                    break;
                default:
                    break;
            }
        }
    }
}
