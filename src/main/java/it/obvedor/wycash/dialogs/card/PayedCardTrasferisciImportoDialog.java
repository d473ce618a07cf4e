/*
 * Moves part of one gift or prepaid card's available balance onto another card of the same kind.
 * The constructor reloads the source balance from stored operations and keeps the result as the
 * cap for the typed amount. searchGift opens a card list, and each unlocked card picked there goes
 * through applyGift to become the destination. Confirming checks expiry and the amount, then
 * applyHandler writes a sale header with a positive row for the destination and a negative row for
 * the source. completeReleasePayCard then saves the destination edit and prints a receipt in the
 * background.
 */
package it.obvedor.wycash.dialogs.card;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.ItemStoricoPayedCard;
import it.obvedor.wycash.models.cards.PayedCardBasic;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;
import it.obvedor.wycash.models.cards.gift.GiftCard;
import it.obvedor.wycash.models.filter.FilterCardBasic;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.models.vendita.VenbanPayments;
import it.obvedor.wycash.models.vendita.VenbanRow;
import it.obvedor.wycash.printers.AbstractPrinter;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

/**
 * Keeps the source card for the dialog's whole life, while the destination stays empty until the
 * operator picks one.
 */
public class PayedCardTrasferisciImportoDialog extends BasicDialog {

    private ImageButton btClose, btSave, btRemoveOne, btSearch;
    private AppCompatButton btReset;
    private AppCompatTextView txtSaldoDisponibile, txtSaldoCaricato, txtImportoDigitato, txtTitle, txtNominativo, txtNominativoDest;

    private final PayedCardBasic payedCardBasic;
    /**
     * Null until applyGift accepts a card; applyHandler refuses to transfer while it is null, and
     * picking another card replaces it.
     */
    private PayedCardBasic payedCardBasicDest;
    /**
     * The type passed in by the caller sets the search restrictions, the row codes and the row
     * labels; the expiry check reads the source card's own type instead.
     */
    private final FidelityProfilo.FidelityType fidelityType;

    private final Cassiere cassiere;
    /**
     * Snapshot of the source's available balance, taken once after updateSaldo; it never changes
     * afterwards and is the upper bound for the typed amount.
     */
    private final double importoResiduo;

    private final DBHandler dbHandler;

    public PayedCardTrasferisciImportoDialog(Context context, Cassiere cassiere, PayedCardBasic payedCardBasic, FidelityProfilo.FidelityType fidelityType) {
        super(context);
        this.cassiere = cassiere;
        this.payedCardBasic = payedCardBasic;
        this.fidelityType=fidelityType;

        dbHandler = DBHandler.getInstance(context);

        // The balance is refreshed before it is read, so the cap reflects every stored operation
        // on the source card.
        payedCardBasic.updateSaldo(dbHandler.getGiftOperazioni(payedCardBasic.getId()));
        importoResiduo = payedCardBasic.getSaldoDisponibile();
    }

    @Override
    protected void bindView() {
        btClose = findViewById(R.id.btClose);
        btSave = findViewById(R.id.gift_conferma);

        txtSaldoDisponibile = findViewById(R.id.txtSaldoDisponibile);
        txtSaldoCaricato = findViewById(R.id.txtSaldoCaricato);
        txtImportoDigitato = findViewById(R.id.txtImportoDigitato);

        txtTitle = findViewById(R.id.txtTitle);
        txtNominativo = findViewById(R.id.txtNominativo);
        txtNominativoDest = findViewById(R.id.txtNominativoDest);

        btSearch = findViewById(R.id.btSearch);
        btRemoveOne = findViewById(R.id.gift_back);
        btReset = findViewById(R.id.gift_reset);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_trasferisci_importo_gift_card);

        String nominativo = payedCardBasic.getNumCard() + " - " + payedCardBasic.getNome() + " " + payedCardBasic.getCognome();

        // Any profile type other than GIFT_CARD gets the prepaid wording.
        txtTitle.setText("Trasferisci credito ".concat(payedCardBasic.getProfilo().getType().equals(FidelityProfilo.FidelityType.GIFT_CARD)?"gift card":"prepagata"));
        txtNominativo.setText(Html.fromHtml(nominativo));
        txtSaldoCaricato.setText(Utils.decimalFormat(payedCardBasic.getSaldoCaricato()));
        txtSaldoDisponibile.setText(Utils.decimalFormat(payedCardBasic.getSaldoDisponibile()));

        // Exact comparison: only a balance of precisely zero is shown in red.
        if(payedCardBasic.getSaldoDisponibile()==0)
            txtSaldoDisponibile.setTextColor(getResources().getColor(R.color.Red, null));

        // The typed amount starts from the source's in-conto value, capped at the residual.
        txtImportoDigitato.setText(Utils.decimalFormat(Math.min(payedCardBasic.getSaldoInConto(), importoResiduo)));

        // One listener serves all five buttons and dispatches on the clicked view's id.
        View.OnClickListener on = v -> {
            switch (v.getId()) {
                case R.id.gift_reset:
                    txtImportoDigitato.setText(Utils.decimalFormat(0));
                    break;
                case R.id.gift_back:
                    String newNum = txtImportoDigitato.getText().toString().trim();
                    if (!newNum.isEmpty()) {
                        // Works like backspace on the trimmed text, so "25" becomes "2"; empty
                        // text stays empty and later reads as zero.
                        newNum = newNum.substring(0, newNum.length() - 1);
                    }
                    txtImportoDigitato.setText(newNum);
                    break;
                case R.id.gift_conferma:
                    try {
                        // Blocks the transfer only when the card is not valid and the cashier
                        // lacks the matching permission for that card type. A card of any other
                        // type skips the block entirely.
                        if((
                                (payedCardBasic.getFidelityType() == FidelityProfilo.FidelityType.GIFT_CARD && !cassiere.getFlagGiftCardScaduta()) ||
                                        (payedCardBasic.getFidelityType() == FidelityProfilo.FidelityType.PREPAGATE && !cassiere.isFlagUsaPrepagataScaduta())
                        ) && !payedCardBasic.getValideGift()){

                            MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "La "+(payedCardBasic.getFidelityType() == FidelityProfilo.FidelityType.GIFT_CARD?"gift card":"prepagata")+" selezionata è scaduta. Si prega di sceglierne un'altra", null);
                        } else {

                            // Empty text yields zero, which falls into the invalid-amount message
                            // below.
                            double value = Utils.zeroIfNullOrEmpty(txtImportoDigitato.getText().toString());

                            if (value <= 0) {
                                MessageController.generateMessage(getMContext(), cassiere, DialogType.INFO, "Si prega di inserire un importo corretto", null);
                            } else {
                                applyHandler(value);
                            }
                        }
                    } catch (Exception ex) {
                        // Any exception from the checks or from the transfer is logged here and
                        // shown as a generic error instead of crashing the dialog.
                        DebugLogger.getInstance().writeException(ex);
                        MessageController.generateMessage(getMContext(), cassiere, DialogType.ERROR, "Errore generico durante l'inserimento.", null);
                    }
                    break;
                case R.id.btClose:
                    dismiss();
                    break;
                case R.id.btSearch:
                    searchGift();
                    break;
            }
        };

        // Clamps input to the residual: with a residual of 30, typing 45 replaces the text with
        // 30. The nested setText fires this watcher again, but the value then equals the residual,
        // so it stops.
        txtImportoDigitato.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (importoResiduo < Utils.zeroIfNullOrEmpty(txtImportoDigitato.getText().toString())) {
                    txtImportoDigitato.setText(Utils.decimalFormat(importoResiduo));
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });

        btSave.setOnClickListener(on);
        btClose.setOnClickListener(on);
        btRemoveOne.setOnClickListener(on);
        btSearch.setOnClickListener(on);
        btReset.setOnClickListener(on);
    }

    /**
     * Runs once the amount is known to be positive and within the residual. It updates the
     * in-memory balances of both cards, then writes a header, one row per card and the card
     * operation, using the new header id throughout.
     */
    private void applyHandler(double value) {
        if(payedCardBasicDest == null){
            MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "Si prega di selezionare una card di destinazione!", null);
        }else{
            // For single-use source cards, the transfer needs the destination's IVA id to equal
            // the source's; otherwise it stops before anything is written.
            if (payedCardBasic.getProfilo().getTipoUtilizzo().equals(FidelityProfilo.TypeOfUse.MONOUSO)) {
                if (payedCardBasic.getProfilo().getIdIva() != payedCardBasicDest.getProfilo().getIdIva()) {
                    MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "Il saldo di una card monouso può essere trasferito solo verso una card con la stessa aliquota IVA.", null);
                    return;
                }
            }

            payedCardBasicDest.setTypeOperazione(ItemStoricoPayedCard.TypeOperazione.RICARICA);
            // The destination is reloaded from its stored operations before the amount is added,
            // so the additions start from current figures.
            payedCardBasicDest.updateSaldo(dbHandler.getGiftOperazioni(payedCardBasicDest.getId()));
            payedCardBasicDest.setSaldoCaricato(payedCardBasicDest.getSaldoCaricato() + value);
            // Both loaded and in-conto rise by the amount. With an in-conto of 5 and a transfer of
            // 20, in-conto becomes 25, and that 25 is what the destination row below records.
            payedCardBasicDest.setSaldoInConto(payedCardBasicDest.getSaldoInConto() + value);

            // The source's in-conto is overwritten with the transfer amount, because the negative
            // row and insertVenbanOperazionePayedCard both read it from there.
            payedCardBasic.setSaldoInConto(value);

            // Header for the transfer, tied to the cashier and dated today.
            Venban venban = new Venban(0, 0, 0, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, cassiere.getId(), DateController.internToday(), "", DateController.internToday(), DateController.internToday(), 0, 0, 1, 1, "MVT", "", 0, 0, 0, 0, 0, 0, "", 0, 0, 0, new ArrayList<VenbanPayments>(), false, "T", 0);

            long ret = dbHandler.newVenban(venban);

            // Every further write depends on a positive id from the insert; if it is not positive,
            // the method ends with nothing else written and no message shown.
            if (ret > 0) {
                // The generated id is stored on the header before it is updated, and every row
                // below refers to it.
                venban.setId(ret);

                ArrayList<PayedCardBasic> gifts = new ArrayList<>();
                gifts.add(payedCardBasic);

                dbHandler.updateVenbanById(venban);

                String refRow = "", label = "";

                // The dialog's fidelity type selects the row code and the label prefix for the
                // destination row.
                if (fidelityType == FidelityProfilo.FidelityType.GIFT_CARD) {
                    refRow = "GVF";
                    label = "GIFT CARD " + payedCardBasicDest.getNumCard();
                } else {
                    refRow = "PVF";
                    label = "CARTA PREPAGATA " + payedCardBasicDest.getNumCard();
                }

                // The destination row is filed under the destination profile's IVA id, with the
                // department looked up from that same id.
                int id_reparto = payedCardBasicDest.getProfilo().getIdIva();

                VenbanRow dRow = new VenbanRow(ret, refRow, -1, id_reparto, dbHandler.getRepartoByIdIva(payedCardBasicDest.getProfilo().getIdIva()), 0, cassiere.getId(), "", DateController.internToday(), DateController.internToday(), 0, 0, payedCardBasicDest.getSaldoInConto(), payedCardBasicDest.getSaldoInConto(), payedCardBasicDest.getSaldoInConto(), label, label, 0, 0, "", 0, "", 0, 0, 0, 0, 0, 0);
                dbHandler.newVenbanRowAndUpdateRef(dRow);

                // The source row code depends on two things, the profile's use type and whether
                // the card is a GiftCard instance, giving four possible codes.
                if (payedCardBasic.getProfilo().getTipoUtilizzo().equals(FidelityProfilo.TypeOfUse.SCONTO_A_VALORE)) {
                    if (payedCardBasic instanceof GiftCard) {
                        refRow = "SGF";
                    } else {
                        refRow = "SPP";
                    }
                } else {
                    if (payedCardBasic instanceof GiftCard) {
                        refRow = "GF";
                    } else {
                        refRow = "PP";
                    }
                }

                if (fidelityType == FidelityProfilo.FidelityType.GIFT_CARD) {
                    label = "GIFT CARD " + payedCardBasic.getNumCard();
                } else {
                    label = "CARTA PREPAGATA " + payedCardBasic.getNumCard();
                }

                // The source amount is negated, so a transfer of 20 writes -20. The second-to-last
                // argument is 1 for single-use profiles and 0 otherwise.
                dRow = new VenbanRow(ret, refRow, -10, -1, dbHandler.getRepartoByIdIva(payedCardBasic.getProfilo().getIdIva()), 0, cassiere.getId(), "", DateController.internToday(), DateController.internToday(), 0, 0, -payedCardBasic.getSaldoInConto(), -payedCardBasic.getSaldoInConto(), -payedCardBasic.getSaldoInConto(), label, label, 0, 0, "", 0, "", 0, 0, 0, 0, payedCardBasic.getProfilo().getTipoUtilizzo().equals(FidelityProfilo.TypeOfUse.MONOUSO) ? 1 : 0, 0);
                dbHandler.newVenbanRowAndUpdateRef(dRow);

                // The list holds only the source card, whose in-conto now equals the transferred
                // amount.
                dbHandler.insertVenbanOperazionePayedCard(gifts, ret);

                completeReleasePayCard(ret,  payedCardBasicDest);
            }
        }

    }

    /**
     * Saves the destination edit first, then starts printing, and finally shows a success message
     * whose button closes this dialog.
     */
    private void completeReleasePayCard( long ret, PayedCardBasic dest) {
        dbHandler.newOrdEditPayedCard(dest, ret);

        // The print task runs independently; the success message appears without waiting for it.
        new PrintTraferimento(getMContext(), payedCardBasic, dest).execute();

        MessageController.generateMessage(getMContext(),null, DialogType.SUCCESS, "Operazione avvenuta con successo", v -> dismiss());

    }

    /**
     * Refuses a card whose number equals the source's. Otherwise it makes the card the
     * destination, reloads its balance from stored operations and shows its number and name.
     */
    public void applyGift(PayedCardBasic payedCardBasic) {
        if(payedCardBasic.getNumCard().equals(this.payedCardBasic.getNumCard())){
            MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "Non è possibile selezionare la stessa scheda dalla quale si sta cercando di trasferire!", null);
        }else{
            payedCardBasicDest = payedCardBasic;

            String nominativo = payedCardBasicDest.getNumCard() + " - " + payedCardBasicDest.getNome() + " " + payedCardBasicDest.getCognome();

            payedCardBasicDest.updateSaldo(dbHandler.getGiftOperazioni(payedCardBasicDest.getId()));

            txtNominativoDest.setText(Html.fromHtml(nominativo));
        }

    }

    public PayedCardBasic getPayedCardBasic() {
        return payedCardBasic;
    }

    /**
     * When searching is allowed for this card type, the list opens straight away. When searching
     * is blocked, cards are first loaded with the block flag and the list opens only if that
     * result is non-empty. Both paths handle the selection the same way.
     */
    public void searchGift() {

        if((fidelityType == FidelityProfilo.FidelityType.PREPAGATE && !cassiere.isFlagBloccaRicercaPrepagata()) || (fidelityType == FidelityProfilo.FidelityType.GIFT_CARD && !cassiere.getFlagBloccaRicercaGiftCard())) {
            PayedCardsDialog dialog = new PayedCardsDialog(getMContext(), cassiere, PayedCardsDialog.Operation.TRASFERISCI, "", fidelityType, 0);

            dialog.setOnDismissListener(dialogInterface -> {

                // The selection is read when the list dialog closes; a null selection means
                // nothing was picked and is ignored.
                PayedCardBasic payedCardBasic = dialog.getSelected();

                if(payedCardBasic != null){

                    // Locked cards are refused before they can become the destination.
                    if(payedCardBasic.isLocked()){
                        MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "La scheda è bloccata.\nNon è possibile utilizzarla.", null);
                    }else{
                        applyGift(payedCardBasic);
                    }
                }
            });

            dialog.show();
        }else{
            // Any fidelity type other than GIFT_CARD uses the prepaid block flag.
            ArrayList<PayedCardBasic> cards = dbHandler.getAllPayedCard(new FilterCardBasic("", null, fidelityType), (fidelityType == FidelityProfilo.FidelityType.GIFT_CARD?cassiere.getFlagBloccaRicercaGiftCard():cassiere.isFlagBloccaRicercaPrepagata()), true, null);

            if (cards != null && !cards.isEmpty()) {
                PayedCardsDialog dialog = new PayedCardsDialog(getMContext(), cassiere, PayedCardsDialog.Operation.TRASFERISCI, "", fidelityType, 0);

                dialog.setOnDismissListener(dialogInterface -> {

                    PayedCardBasic payedCardBasic = dialog.getSelected();

                    if(payedCardBasic != null){

                        if(payedCardBasic.isLocked()){
                            MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "La scheda è bloccata.\nNon è possibile utilizzarla.", null);
                        }else{
                            applyGift(payedCardBasic);
                        }
                    }
                });

                dialog.show();
            } else {
                // Shown only on the blocked-search path, when the lookup returns null or an empty
                // list.
                MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "Nessuna " + (fidelityType.equals(FidelityProfilo.FidelityType.GIFT_CARD) ? "gift card" : "prepagata") + " trovata", null);
            }
        }
    }

    /**
     * Prints the transfer receipt for the source and destination cards while a progress dialog is
     * shown. Non-USB printers print in doInBackground; USB printers print in onPostExecute on the
     * UI thread.
     */
    private class PrintTraferimento extends AsyncTask<Void, Integer, ReplyPacketData> {

        private final AbstractPrinter printer;
        private final Context mContext;
        private CustomProgressDialog pd;
        private final PayedCardBasic start, end;

        public PrintTraferimento(Context mContext, PayedCardBasic start, PayedCardBasic end) {
            this.mContext = mContext;
            this.start=start;
            this.end=end;
            // The printer is built from the configured register model and may be null, and every
            // later step checks for that.
            this.printer = AbstractPrinter.factoryPrinter(this.mContext, WycashApplication.getCf(mContext).getModelloEcr());
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage("Stampa in corso...");
            pd.show();
        }

        @Override
        protected void onPostExecute(ReplyPacketData result) {
            super.onPostExecute(result);

            // USB printers must be driven from the UI thread
            if (printer != null) {
                if (printer.isUsb()) {
                    printer.stampaTraferimentoCard(start, end, cassiere);
                }
            }

            // The progress dialog is closed only if it is still showing, whether or not anything
            // was printed.
            if (pd != null)
                if (pd.isShowing())
                    pd.dismiss();
        }

        @Override
        protected ReplyPacketData doInBackground(Void... params) {

            if (printer != null) {
                if (!printer.isUsb()) {
                    return printer.stampaTraferimentoCard(start, end, cassiere);
                }else{
                    // USB printers skip printing here and return an empty reply; onPostExecute
                    // then does the printing and never reads the result.
                    return new AxonMicrelecReplyPacketData(0, "");
                }
            }
            // With no printer, nothing is printed and the same empty reply is returned.
            return new AxonMicrelecReplyPacketData(0, "");
        }
    }
}
