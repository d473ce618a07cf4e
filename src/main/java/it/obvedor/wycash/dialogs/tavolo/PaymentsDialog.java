package it.obvedor.wycash.dialogs.tavolo;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.RecyclerView;
import it.brasabex.guielementlibrary.CalculatorView;
import it.brasabex.kozenmonitor.SubLcdHelper;
import it.obvedor.wycash.adapters.PaymentFunAdapter;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.dialogs.custom.DialogFragmentCustom;
import it.obvedor.wycash.eletronicpayment.ElectronicPaymentStructure;
import it.obvedor.wycash.gui.PaymentButton;
import it.obvedor.wycash.interfaces.tavolo.IPayment;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.Nota;
import it.obvedor.wycash.models.VenditaVoceGenerica;
import it.obvedor.wycash.models.cards.PayedCardBasic;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.customer.Cliente;
import it.obvedor.wycash.models.drawer.AbstractDrawerConfiguration;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.TreeNode;

import java.util.ArrayList;
import java.util.HashMap;

public class PaymentsDialog extends DialogFragmentCustom {
    // Variabili
    public static final String TAG = "dialog_payment";

    // LCD Client
    public static final int CODE_MSG_600 = 600;

    // Binding
    private TreeNode<MovimentoRisto> movimentiRisto;
    private AppCompatButton btnCloseWithoutPrint, btnSaveAcconto, btnInvoice;
    private PaymentButton bpContanti, bpPrepagata,bpCarte, bpSatispay, bpCreditoFattura, bpGiftCard,bpCredito, bpAssegni, bpSatisPayArgetea;
    private PaymentButton btSelected;
    private ArrayList<PaymentButton> formepagamento;
    private GridLayout gridPayment;
    private AppCompatTextView pt1,pt2,pt3,pt4,p_pt2;
    private AppCompatButton p_plus, p_clear, p_cancel;
    private AppCompatTextView totalOnFly;
    private CardView llScontoTot, arrotondamentoLayout;
    private ImageButton p_close;
    private CalculatorView calculatorView;
    private RecyclerView paymentFunView;
    private ImageView posIcon, cashIcon;

    //Variabili
    private boolean firstDigit,sumButtonClicked, tastierinoNumeroClickEffettuato, isClosed;
    private double resto,tmpTotale,importoBaseSumButton, previewArrotondamento, thisTotale, importoRestoTicket;
    /**
     * Electronic payments already completed, keyed by string. A second entry with the same key
     * replaces the earlier one rather than adding to it.
     */
    private HashMap<String,ElectronicPaymentStructure> electronicPaymentsPaid;
    private AbstractDrawerConfiguration drawerConfiguration;
    private ModelPrinter modelloFiscale;
    private Context mContext;
    private IPayment iPayment;
    private DBHandler dbHandler;
    private CustomProgressDialog customProgressDialog;
    private Sala thisSala;
    private Configuration configuration;
    private Cassiere cassiere;
    private Tavolo thisTavolo;
    private Cliente clienteDaAssociare;
    private ArrayList<Nota> noteScontrino;
    private PaymentFunAdapter paymentFunAdapter;

    //Carta
    private ArrayList<PayedCardBasic> prepagataPayment, giftPayment;

    //Controllo contanti
    private boolean contantiPaid;

    //Fattura diretta
    private VenditaVoceGenerica venditaVoceGenerica;

    //Controllo per il delivery
    private boolean emettiFatturaDirettaWydelivery;

    /**
     * Handler per i dati provinienti dal pannello del negoziante
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // Runs on the looper of the thread that builds this dialog, so readData is polled
            // there. Messages with any other what value are ignored.
            if (msg.what==CODE_MSG_600){
                SubLcdHelper.getInstance().readData();
                // Pending copies are cleared before re-posting so only one poll stays queued. An
                // extra external send of CODE_MSG_600 therefore cannot stack overlapping 100 ms
                // cycles.
                handler.removeMessages(CODE_MSG_600);
                // Re-arms itself: once started, the display panel is read about ten times a second
                // until CODE_MSG_600 messages are removed from this handler.
                handler.sendEmptyMessageDelayed(CODE_MSG_600,100);
            }

            // Returning false lets the Handler's own handleMessage run after this callback as
            // well.
            return false;
        }
    });

}
