/*
 * Shows a form for creating a gift card or prepaid card, or for editing an existing one, depending
 * on whether a card was passed in. After the form opens, a background LoaderWorker reads the
 * fidelity profiles for the chosen type, and for an edit also the card's operations. When loading
 * ends, the profile spinner is filled; its selection listener then sets the card number and the
 * expiry text. On save, a new card is built in memory only and handed back through
 * getPayedCardBasic. An edited card is written through DBHandler.
 */
package it.obvedor.wycash.dialogs.anagrafica;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.guielementlibrary.SwitchView;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.NumeroCardController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.ItemStoricoPayedCard;
import it.obvedor.wycash.models.cards.PayedCardBasic;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;
import it.obvedor.wycash.models.cards.gift.GiftCard;
import it.obvedor.wycash.models.cards.prepagata.Prepagata;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.utils.MessageException;

import java.util.ArrayList;

/**
 * When payedCardBasic is null, the dialog is in "new card" mode. Otherwise it is in edit mode, and
 * the same object is updated in place.
 */
public class NewOrEditPayedDialog extends BasicDialog {
    private ImageButton btClose,btSave;
    private AppCompatEditText edtCaricaSaldo,edtNome,edtCognome,edtEmail,edtCard;
    private AppCompatTextView txtSaldoDisponibile,txtTitle, txtScadenza;
    private ArrayList<FidelityProfilo> profili;
    private ArrayList<ItemStoricoPayedCard> giftOperazioni;
    private AppCompatSpinner spnProfili;
    private SwitchView spnBloccato;
    /**
     * Starts as true and is set to true again when a new card is created. Callers read it through
     * getAdded.
     */
    private boolean added = true;
    private final Cassiere cassiere;
    /**
     * Not final, because saving a new card replaces the null value with the GiftCard or Prepagata
     * that was built.
     */
    private PayedCardBasic payedCardBasic;
    private LinearLayout llBloccata, llEdit;
    private FidelityProfilo profiloSelected;
    private final FidelityProfilo.FidelityType fidelityType;
    /**
     * A non-zero importo fixes the amount to load. It also limits the profile query to
     * SCONTO_A_VALORE profiles.
     */
    private final double importo;
    private final DBHandler dbHandler;

    public NewOrEditPayedDialog(Context dialog_context, Cassiere cassiere, PayedCardBasic payedCardBasic, FidelityProfilo.FidelityType fidelityType, double importo){
        super(dialog_context);
        this.cassiere = cassiere;
        this.payedCardBasic = payedCardBasic;
        this.fidelityType = fidelityType;
        this.importo = importo;
        dbHandler = DBHandler.getInstance(dialog_context);
    }

    public NewOrEditPayedDialog(Context dialog_context, Cassiere cassiere, PayedCardBasic payedCardBasic, FidelityProfilo.FidelityType fidelityType) {
        this(dialog_context,cassiere, payedCardBasic, fidelityType, 0);
    }

    public NewOrEditPayedDialog(Context dialog_context, Cassiere cassiere, FidelityProfilo.FidelityType fidelityType, double importo) {
        this(dialog_context, cassiere, null, fidelityType, importo);
    }


    @SuppressLint({"SetTextI18n", "UseCompatLoadingForDrawables", "UseCompatLoadingForColorStateLists"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,R.layout.dialog_new_gift_card);

        // The views used here are assigned in bindView. The edit-only section stays hidden unless
        // a card is being edited.
        llEdit.setVisibility(View.GONE);
        txtTitle.setText("Gestione "+(fidelityType == FidelityProfilo.FidelityType.GIFT_CARD?"gift card":"prepagate")+" - Nuova");

        spnProfili.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A number is first generated from the selected profile. When editing, it is
                // overwritten at once with the existing card number, so an edited card never gets
                // a new code.
                edtCard.setText(NumeroCardController.generateNum(profili.get(i), getMContext()));
                if(payedCardBasic != null)
                    edtCard.setText(payedCardBasic.getNumCard());
                profiloSelected = profili.get(i);
                try {
                    // A tempoScadenza of -1 means the card never expires and is shown as
                    // "Illimitata". Otherwise a new card shows today plus that many days; for
                    // example, 30 gives the date 30 days from now.
                    if(profiloSelected.getTempoScadenza() != -1) {
                        if(payedCardBasic != null)
                            txtScadenza.setText(payedCardBasic.getDataScadenza(getMContext()));
                        else
                            txtScadenza.setText(DateController.getInstance(getMContext()).getCurrentPatternData().format(DateController.todayAppendsDay(profiloSelected.getTempoScadenza())));
                    }else
                        txtScadenza.setText("Illimitata");
                } catch (Exception e) {
                    // Errors while formatting the expiry are only logged, so a bad date never
                    // stops profile selection.
                    DebugLogger.getInstance().writeException(e);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                //Unused
            }
        });

        // When a fixed amount was passed in, the balance field becomes read-only. LoaderWorker
        // later fills the field with that amount.
        if(importo != 0) {
            edtCaricaSaldo.setBackground(getResources().getDrawable(R.color.transparent,null));
            edtCaricaSaldo.setEnabled(false);
        }

        llBloccata.setVisibility(View.GONE);
        // Whether the "blocked" switch can be changed depends on the cashier's permission flag.
        // The row holding the switch is shown only in edit mode.
        spnBloccato.setEnabled(cassiere.getFlagBloccaCard());

        // Edit mode locks the profile, the card number and the loaded balance. Only the name,
        // surname, email and blocked state can change.
        if(payedCardBasic != null) {
            llEdit.setVisibility(View.VISIBLE);
            llBloccata.setVisibility(View.VISIBLE);
            spnProfili.setEnabled(false);
            txtTitle.setText("Gestione "+(fidelityType == FidelityProfilo.FidelityType.GIFT_CARD?"gift Card":"prepagate")+" - Modifica");
            edtCaricaSaldo.setBackground(getResources().getDrawable(R.color.transparent,null));
            edtCaricaSaldo.setEnabled(false);
            txtSaldoDisponibile.setTextColor(Color.LTGRAY);
            edtCaricaSaldo.setTextColor(Color.LTGRAY);
            edtCard.setText(payedCardBasic.getNumCard());
            edtCard.setEnabled(false);
            edtCognome.setText(payedCardBasic.getCognome());
            edtNome.setText(payedCardBasic.getNome());
            edtEmail.setText(payedCardBasic.getEmail());
            txtScadenza.setTextColor(getResources().getColor(R.color.WhiteSmoke, null));
            spnBloccato.setChecked(payedCardBasic.isLocked());
            try {
                // The background is green when getValideGift reports the card as still valid, red
                // when it does not, and always green for cards with no expiry.
                if(payedCardBasic.getProfilo().getTempoScadenza() != -1){
                    txtScadenza.setText(payedCardBasic.getDataScadenza(getMContext()));
                    if(payedCardBasic.getValideGift())
                        txtScadenza.setBackgroundColor(getResources().getColor(R.color.DarkGreen,null));
                    else
                        txtScadenza.setBackgroundColor(getResources().getColor(R.color.DarkRed,null));
                } else {
                    txtScadenza.setBackgroundColor(getResources().getColor(R.color.DarkGreen, null));
                    txtScadenza.setText("Illimitata");
                }
            } catch (Exception e) {
                // If the expiry cannot be read, the exception is logged and the field is left
                // blank instead of showing a stale value.
                DebugLogger.getInstance().writeException(e);
                txtScadenza.setText("");
            }

            // Without the modify permission, a cashier can open an existing card but cannot change
            // its holder data.
            if(!cassiere.getFlagModificaGiftCard()){
                edtCognome.setEnabled(false);
                edtNome.setEnabled(false);
                edtEmail.setEnabled(false);
            }
        }

        View.OnClickListener btnListener = view -> {
            switch (view.getId()){
                case R.id.btClose:
                    dismiss();
                    break;
                case R.id.btSalva:
                    try {

                        // Checks run in order and stop at the first failure by throwing
                        // MessageException. The catch below turns that exception into a warning.
                        // The duplicate-number check applies only to new cards, because an edited
                        // card already exists in the archive.
                        if(edtCard.getText().toString().trim().isEmpty()) {
                            throw new MessageException("Si prega di inserire un numero card valido!", DialogType.WARNING);
                        } else if(edtCard.getText().toString().contains("/")) {
                            throw new MessageException("Il carattere '/' non è consentito", DialogType.WARNING);
                        } else if (dbHandler.existsPayedCard(edtCard.getText().toString().trim().toUpperCase()) && payedCardBasic == null) {
                            throw new MessageException("Numero card già presente in archivio!",DialogType.WARNING);
                        } else if (edtCognome.getText().toString().isEmpty() || edtNome.getText().toString().isEmpty()){
                            throw new MessageException("Si prega di inserire un nome e un cognome.",DialogType.WARNING);
                        }
                        // In edit mode, this field holds the loaded balance that LoaderWorker
                        // filled in. An edit therefore also fails if that stored value is not
                        // above zero.
                        double saldoInConto = WycashController.getDoubleFromString(edtCaricaSaldo.getText().toString(),true);
                        if(saldoInConto <= 0)
                            throw new MessageException("Insierire un importo corretto",DialogType.WARNING);

                        // Names and card code are trimmed and upper-cased before storing. The same
                        // normalisation is used in the duplicate check above.
                        String nome = edtNome.getText().toString().trim().toUpperCase();
                        String cognome = edtCognome.getText().toString().trim().toUpperCase();
                        String codice = edtCard.getText().toString().trim().toUpperCase();

                        String email = edtEmail.getText().toString().trim();
                        // A new card gets id 0, today's internal date, the selected profile and
                        // the cashier's id. It is not written to the database here; the caller
                        // takes it from getPayedCardBasic after the dialog is dismissed.
                        if(payedCardBasic == null) {
                            if(fidelityType == FidelityProfilo.FidelityType.GIFT_CARD)
                                payedCardBasic = new GiftCard(0,cassiere.getId(), codice, nome,cognome, DateController.internToday(), profiloSelected, email, fidelityType, 0);
                            else
                                payedCardBasic = new Prepagata(0,cassiere.getId(), codice, nome,cognome, DateController.internToday(), profiloSelected, email, fidelityType, 0);

                            payedCardBasic.setSaldoInConto(saldoInConto);

                            added = true;
                            dismiss();
                        } else {
                            payedCardBasic.setNome(nome);
                            payedCardBasic.setCognome(cognome);
                            payedCardBasic.setEmail(email);
                            payedCardBasic.setLocked(spnBloccato.isChecked());
                            // A result of 0 counts as success and shows a confirmation that closes
                            // the dialog. Any other value raises the error message.
                            long res = dbHandler.newOrdEditPayedCard(payedCardBasic);
                            if (res != 0)
                                throw new MessageException("Si è verificato un errore",DialogType.ERROR);
                            else
                                MessageController.generateMessage(getMContext(),cassiere,DialogType.SUCCESS,"Modifica effettuata!",v -> dismiss());
                        }

                    } catch (MessageException m){
                        MessageController.generateMessage(getMContext(), m.getDialogType(), m.getMessage());
                    }
                    break;
            }
        };
        btSave.setOnClickListener(btnListener);
        btClose.setOnClickListener(btnListener);

        // Loading starts 150 ms after setup, on a Handler. The profile spinner stays empty until
        // LoaderWorker finishes.
        new Handler().postDelayed(() -> new LoaderWorker(getMContext()).execute(), 150);
    }

    /**
     * Looks up every view the dialog uses. All fields used in onCreate and LoaderWorker are
     * assigned here.
     */
    @Override
    protected void bindView() {
        btClose = findViewById(R.id.btClose);
        btSave = findViewById(R.id.btSalva);
        edtCard = findViewById(R.id.edtCard);
        edtNome = findViewById(R.id.name);
        edtCognome = findViewById(R.id.surname);
        edtEmail = findViewById(R.id.email);
        txtTitle = findViewById(R.id.title);
        llBloccata = findViewById(R.id.llBloccata);
        spnBloccato = findViewById(R.id.spnBloccata);
        spnProfili = findViewById(R.id.spinnerProfilo);
        txtScadenza = findViewById(R.id.txtScadenza);
        txtSaldoDisponibile = findViewById(R.id.txtSaldoDisponibile);
        edtCaricaSaldo = findViewById(R.id.edtSaldoCaricato);
        llEdit = findViewById(R.id.llEdited);
    }

    /**
     * Reads profiles and card history off the UI thread. It then fills the form on the UI thread,
     * with a progress dialog shown meanwhile.
     */
    @SuppressLint("StaticFieldLeak")
    class LoaderWorker extends AsyncTask<Void,Void,Boolean>{

        private CustomProgressDialog pd;
        private final Context mContext;

        public LoaderWorker(Context context) {
            this.mContext = context;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle("Attendere");
            pd.setMessage("Caricamento in corso ...");
            pd.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (pd != null && pd.isShowing())
                pd.dismiss();

            // A null profile list counts as a load failure. An empty list shows a warning whose
            // button closes the whole dialog, since no card can be made without a profile.
            if(result) {
                if (profili.isEmpty())
                    MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Non sono presenti dei profili per " + (fidelityType == FidelityProfilo.FidelityType.GIFT_CARD ? "gift Card" : "prepagate") + ". Si prega di creane almeno 1", v -> dismiss());
                else {
                    final int len = profili.size();
                    String[] nameProfili = new String[len];
                    int index = 0;
                    // Collects the profile descriptions and finds the position of the edited
                    // card's profile. For example, profile ids [4, 7, 9] with a card on profile 7
                    // give index 1. Without a match, or for a new card, index stays 0.
                    for (int z = 0; z < len; z++) {
                        if (payedCardBasic != null && payedCardBasic.getProfilo().getId() == profili.get(z).getId())
                            index = z;
                        nameProfili[z] = profili.get(z).getDescrizione();
                    }
                    profiloSelected = profili.get(index);
                    spnProfili.setAdapter(new ArrayAdapter<>(mContext,R.layout.item_spinner,nameProfili));
                    // Setting the selection fires the listener in onCreate. That listener sets the
                    // card number and the expiry.
                    spnProfili.setSelection(index);
                    if(payedCardBasic != null){
                        // The available balance comes from updateSaldo, which doInBackground ran
                        // over the card's operations.
                        txtSaldoDisponibile.setText(Utils.decimalFormat(payedCardBasic.getSaldoDisponibile()));
                        edtCard.setText(payedCardBasic.getNumCard());
                        edtCaricaSaldo.setText(Utils.decimalFormat(payedCardBasic.getSaldoCaricato()));
                    } else {
                        edtCard.setText(NumeroCardController.generateNum(profiloSelected, getMContext()));
                    }

                    // A fixed amount overrides the balance text, including in edit mode.
                    if(importo != 0)
                        edtCaricaSaldo.setText(Utils.decimalFormat(importo));
                }
            } else
                MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Si è verificato un errore durante il caricamento dei dati",null);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // For an existing card, its operations are loaded first so that the available balance
            // is current before the form shows it.
            if(payedCardBasic != null) {
                giftOperazioni = dbHandler.getGiftOperazioni(payedCardBasic.getId());
                payedCardBasic.updateSaldo(giftOperazioni);
            }

            profili = dbHandler.getAllProfili(new FidelityProfilo.FidelityType[] {fidelityType}, true, importo != 0?FidelityProfilo.TypeOfUse.SCONTO_A_VALORE:null);
            return profili != null;
        }
    }

    /**
     * Reports the flag set when a new card was created; it is read by whoever opened the dialog.
     */
    public boolean getAdded() {
        return added;
    }

    /**
     * Returns the newly built card after a successful "new" save, or the edited card. It returns
     * null if a new-card dialog was closed without saving.
     */
    public PayedCardBasic getPayedCardBasic(){
        return payedCardBasic;
    }
}
