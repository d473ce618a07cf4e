/*
 * Asks for the amount to draw from, or load onto, one gift or prepaid card and writes it into the
 * card object passed in. In payment mode the typed amount is capped by both the remaining sale
 * amount and the card's available balance, and confirming sets the card's loaded and drawn amounts
 * to it. In recharge mode confirming adds the amount to both. Balances are refreshed from the
 * card's stored operations when the view is created, and an expired card is refused unless the
 * cashier's flag for its type allows it.
 */
package it.obvedor.wycash.dialogs.card;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.guielementlibrary.CalculatorView;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.cards.PayedCardBasic;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;

public class PayedCardImportoDialog extends BasicDialog {
    private AppCompatButton btReset;
    private ImageButton btRemoveOne;
    private final Cassiere cassiere;
    private CalculatorView calcGift;
    private ImageButton btClose;
    private ImageButton btSave;
    private AppCompatTextView txtSaldoCaricato;
    private AppCompatTextView txtSaldoDisponibile;
    private AppCompatTextView txtImportoDigitato;
    private AppCompatTextView txtTitle;
    private AppCompatTextView txtTitleImporto;
    private AppCompatTextView txtTitlePrelevare;
    private AppCompatTextView txtNominativo;
    /**
     * Remaining sale amount plus what this card already covers. Re-editing a card can therefore
     * raise its amount up to the free headroom plus its old share.
     */
    private final double importoResiduo;
    private AppCompatTextView txtScadenza;
    private PayedCardBasic payedCardBasic;
    private final DBHandler dbHandler;
    private final boolean ricaricaCarta;
    /**
     * True until the first calculator press. That press clears the prefilled amount, so typing
     * replaces it instead of appending to it.
     */
    private boolean firstTime;

    public PayedCardImportoDialog(Context context, Cassiere cassiere, PayedCardBasic payedCardBasic, double importoResiduo, boolean ricaricaCarta) {
        super(context);
        this.cassiere = cassiere;
        this.payedCardBasic = payedCardBasic;
        this.importoResiduo = importoResiduo + payedCardBasic.getSaldoInConto();
        dbHandler = DBHandler.getInstance(context);
        this.ricaricaCarta = ricaricaCarta;
        this.firstTime = true;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_importo_gift_card);
        txtTitleImporto.setText(ricaricaCarta ? "Ricaricato €" : "Emesso €");
        txtTitlePrelevare.setText("Digitare importo da " + (ricaricaCarta ? "ricaricare " : "prelevare"));
        final String nomeUtente = payedCardBasic.getNome() + " " + payedCardBasic.getCognome();

        // Refreshes the card's balances from its stored operations before any balance is shown or
        // used as a cap.
        payedCardBasic.updateSaldo(dbHandler.getGiftOperazioni(payedCardBasic.getId()));

        txtNominativo.setText(Html.fromHtml(nomeUtente));
        txtTitle.setText((ricaricaCarta ? "Ricarica carta prepagata" : "Incasso") + " : " + payedCardBasic.getNumCard());
        txtSaldoCaricato.setText(Utils.decimalFormat(payedCardBasic.getSaldoCaricato()));
        txtSaldoDisponibile.setText(Utils.decimalFormat(payedCardBasic.getSaldoDisponibile()));
        if (payedCardBasic.getSaldoDisponibile() == 0)
            txtSaldoDisponibile.setTextColor(getResources().getColor(R.color.Red, null));
        // Prefill: a card with no amount yet gets the smaller of the headroom and the available
        // balance (headroom 40 and balance 25 show 25). A card already listed shows its current
        // amount.
        txtImportoDigitato.setText(Utils.decimalFormat(payedCardBasic.getSaldoInConto() == 0 ? Math.min(importoResiduo, payedCardBasic.getSaldoDisponibile()) : payedCardBasic.getSaldoInConto()));

        try {
            // A tempoScadenza of -1 is shown as ILLIMITATA. Otherwise the expiry date is shown in
            // green when valid, or in red with save disabled when expired. Any exception here
            // leaves the expiry text blank.
            if (payedCardBasic.getProfilo().getTempoScadenza() != -1) {
                txtScadenza.setText(payedCardBasic.getDataScadenza(getMContext()));
                if (payedCardBasic.getValideGift()) {
                    txtScadenza.setTextColor(getResources().getColor(R.color.Green, null));
                } else {
                    txtScadenza.setTextColor(getResources().getColor(R.color.Red, null));
                    btSave.setEnabled(false);
                }
            } else {
                txtScadenza.setText("ILLIMITATA");
            }
        } catch (Exception e) {
            txtScadenza.setText("");
        }

        calcGift.addClickListner(view -> {
            if (firstTime) {
                firstTime = false;
                txtImportoDigitato.setText("");
            }
        });

        txtImportoDigitato.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The caps apply only when paying: first to the headroom, then to the available
                // balance. Each setText fires this watcher again, and the chain stops once the
                // text is within both caps. Example: headroom 40, balance 25, typed 50: the text
                // is set to 40, the nested pass sets 25, and the next pass changes nothing.
                if ((Utils.zeroIfNullOrEmpty(txtImportoDigitato.getText().toString()) > importoResiduo) && !ricaricaCarta) {
                    txtImportoDigitato.setText(Utils.decimalFormat(importoResiduo));
                }
                if ((Utils.zeroIfNullOrEmpty(txtImportoDigitato.getText().toString()) > payedCardBasic.getSaldoDisponibile()) && !ricaricaCarta) {
                    txtImportoDigitato.setText(Utils.decimalFormat(payedCardBasic.getSaldoDisponibile()));
                }
            }
        });

        final View.OnClickListener onClickListener = view -> {
            switch (view.getId()) {
                // Close leaves the card's amounts untouched. In recharge mode it also drops the
                // card reference, so getPayedCardBasic returns null.
                case R.id.btClose:
                    dismiss();
                    if (ricaricaCarta)
                        payedCardBasic = null;
                    break;
                case R.id.gift_conferma:
                    try {
                        // An expired card is refused only when the cashier's flag for its card
                        // type does not allow expired cards.
                        if (!this.payedCardBasic.getValideGift() &&
                                (
                                        (
                                                this.payedCardBasic.getFidelityType() == FidelityProfilo.FidelityType.GIFT_CARD
                                        && !cassiere.getFlagGiftCardScaduta()
                                        )
                                        || (
                                                this.payedCardBasic.getFidelityType() == FidelityProfilo.FidelityType.PREPAGATE
                                        && !cassiere.isFlagUsaPrepagataScaduta()
                                        )
                                )
                        ) {
                            MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "La " +(this.payedCardBasic.getFidelityType() == FidelityProfilo.FidelityType.GIFT_CARD ? "gift card":"prepagata")+ " selezionata è scaduta. Si prega di sceglierne un'altra", null);
                            return;
                        }
                        // Empty text parses as zero and is rejected along with any other
                        // non-positive amount.
                        final double importo = Utils.zeroIfNullOrEmpty(txtImportoDigitato.getText().toString());
                        if (importo <= 0) {
                            MessageController.generateMessage(getMContext(), cassiere, DialogType.INFO, "Si prega di inserire un importo corretto", null);
                            return;
                        }
                        applyHandler(importo);
                    } catch (
                            Exception e) {
                        // Any exception while checking or applying the amount is logged and
                        // reported as a generic error.
                        DebugLogger.getInstance().writeException(e);
                        MessageController.generateMessage(getMContext(), cassiere, DialogType.ERROR, "Errore generico durante l'inserimento.", null);
                    }
                    break;
                case R.id.gift_back:
                    // Removes the last character of the trimmed text; an empty field stays empty.
                    final String digitato = txtImportoDigitato.getText().toString().trim();
                    final String text = digitato.isEmpty() ? digitato : digitato.substring(0, digitato.length() - 1);
                    txtImportoDigitato.setText(text);
                    break;
                case R.id.gift_reset:
                    // Reset writes a formatted zero and leaves firstTime as it is.
                    txtImportoDigitato.setText(Utils.decimalFormat(0.0));
                    break;
            }
        };
        btSave.setOnClickListener(onClickListener);
        btClose.setOnClickListener(onClickListener);
        btRemoveOne.setOnClickListener(onClickListener);
        btReset.setOnClickListener(onClickListener);
    }

    @Override
    protected void bindView() {
        txtTitleImporto = findViewById(R.id.txtTitleImporto);
        txtTitlePrelevare = findViewById(R.id.titlePrelevare);
        btClose = findViewById(R.id.btClose);
        btSave = findViewById(R.id.gift_conferma);
        txtSaldoDisponibile = findViewById(R.id.txtSaldoDisponibile);
        txtSaldoCaricato = findViewById(R.id.txtSaldoCaricato);
        txtImportoDigitato = findViewById(R.id.txtImportoDigitato);
        calcGift = findViewById(R.id.calcGift);
        txtTitle = findViewById(R.id.title);
        txtNominativo = findViewById(R.id.txtNominativo);
        txtScadenza = findViewById(R.id.txtScadenza);
        btRemoveOne = findViewById(R.id.gift_back);
        btReset = findViewById(R.id.gift_reset);
    }

    /**
     * Recharge adds the amount to both saldoCaricato and saldoInConto, so repeated recharges
     * accumulate. Payment replaces both with the amount, so re-editing a card overwrites its
     * earlier share. The card object passed in is changed in place before dismissing.
     */
    private void applyHandler(final double importo) {
        if (ricaricaCarta) {
            payedCardBasic.setSaldoCaricato(payedCardBasic.getSaldoCaricato() + importo);
            payedCardBasic.setSaldoInConto(payedCardBasic.getSaldoInConto() + importo);
        } else {
            payedCardBasic.setSaldoCaricato(importo);
            payedCardBasic.setSaldoInConto(importo);
        }
        dismiss();
    }

    /**
     * Returns the object passed to the constructor, edited in place, or null after Close in
     * recharge mode.
     */
    public PayedCardBasic getPayedCardBasic() {
        return payedCardBasic;
    }
}
