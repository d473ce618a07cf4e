/*
 * Shows a dialog where a cashier searches stored gift cards or prepaid cards, picks one and either
 * acts on it or hands it back. A search can start from the Enter key, the search button or the
 * initial search string. Each search runs SearchPayedCardWorker off the UI thread, which loads
 * matching cards from DBHandler into the RecyclerView. Tapping a row calls setSelectedPayed, which
 * sets the shared selected field that every button in the click handler acts on. getSelected
 * exposes that card after dismissal, and the close and transfer paths clear it first.
 */
package it.obvedor.wycash.dialogs.card;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.adapters.card.PayedCardCustomAdapter;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.anagrafica.NewOrEditPayedDialog;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.ItemStoricoPayedCard;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cards.PayedCardBasic;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.filter.FilterCardBasic;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.workers.printer.tavolo.generics.PrintRiepilogoPayedCards;

import java.util.ArrayList;

public class PayedCardsDialog extends BasicDialog {

    private Cassiere cassiere;
    private String search;
    private DBHandler dbHandler;


    private AppCompatTextView txtTitle;
    private ImageButton btClose, btSeleziona, btSearch;
    private AppCompatButton btVisualizza, btRistampaSaldo, btMovimenti, btBloccata, btTrasferisci ,btnRicaricaPrepagata;
    private LinearLayout llOperation;
    private AppCompatEditText edtSearch;
    private RecyclerView listGift;
    /**
     * The card the buttons act on; null means nothing is picked, and each handler branch except
     * movements and transfer checks this before acting.
     */
    private PayedCardBasic selected;
    private FidelityProfilo.FidelityType fidelityType;
    private Configuration configuration;
    private final FidelityProfilo.TypeOfUse typeOfUse;
    /**
     * Chosen by the caller: ALL browses with the operation bar, any other value shows the select
     * button and closes on an exact single match; a completed top-up switches it to RICARICA.
     */
    private Operation operation;
    /**
     * Amount passed through the second constructor and 0 otherwise; setSelectedPayed writes it
     * into the card's in-account balance, and a nonzero value lets a top-up skip the amount
     * dialog.
     */
    private double importo;
    private ActivationObject ao;



    public PayedCardsDialog(Context mContext, Cassiere cassiere, Operation operation, String search, FidelityProfilo.FidelityType fidelityType, FidelityProfilo.TypeOfUse typeOfUse) {
        super(mContext);
        this.cassiere = cassiere;
        this.dbHandler = DBHandler.getInstance(mContext);
        this.search = search;
        this.fidelityType = fidelityType;
        this.configuration = WycashApplication.getCf(mContext);
        this.typeOfUse = typeOfUse;
        this.operation = operation;
        importo = 0;
        ao = WycashApplication.getAo(mContext);
    }

    /**
     * Delegates with a null typeOfUse, which then reaches the search filter, and only afterwards
     * overwrites the 0 set by the other constructor with the given amount.
     */
    public PayedCardsDialog(Context mContext, Cassiere cassiere, Operation operation, String search, FidelityProfilo.FidelityType fidelityType, double importo) {
        this(mContext, cassiere, operation, search, fidelityType,null);
        this.importo = importo;
        ao = WycashApplication.getAo(mContext);
    }
    @Override
    protected void bindView() {
        btClose =  findViewById(R.id.btClose);
        btSeleziona =  findViewById(R.id.btSeleziona);
        btVisualizza =  findViewById(R.id.btVisualizza);
        btnRicaricaPrepagata=findViewById(R.id.btnRicaricaPrepagata);
        // Hidden at binding time; onCreate shows it again only for prepaid cards when the cashier
        // may top them up.
        btnRicaricaPrepagata.setVisibility(View.GONE);
        btRistampaSaldo =  findViewById(R.id.btRistampaSaldo);
        llOperation =  findViewById(R.id.llOperation);
        btSearch =  findViewById(R.id.btSearch);
        btMovimenti =  findViewById(R.id.btMovimenti);
        btBloccata =  findViewById(R.id.btBlocca);
        btTrasferisci =  findViewById(R.id.btTrasferisci);
        listGift =  findViewById(R.id.listGift);
        edtSearch =  findViewById(R.id.edtSearch);
        txtTitle =  findViewById(R.id.title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_show_gift_card);

        this.txtTitle.setText("Ricerca ".concat(fidelityType == FidelityProfilo.FidelityType.PREPAGATE ? "prepagate" : "gift card"));

        listGift.setLayoutManager(new LinearLayoutManager(getMContext(), LinearLayoutManager.VERTICAL, false));
        listGift.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        // The operation bar stays hidden until setSelectedPayed shows it for a picked card in ALL
        // mode.
        llOperation.setVisibility(View.GONE);



        // Only ACTION_DOWN is handled, so one Enter press starts one search, not one for down and
        // one for up; returning false lets the field still process the key.
        edtSearch.setOnKeyListener((v, keyCode, event) -> {

            if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
                new SearchPayedCardWorker(getMContext(), edtSearch.getText().toString()).execute();
            }

            return false;
        });

        btClose.setOnClickListener(handler);
        btVisualizza.setOnClickListener(handler);
        btSearch.setOnClickListener(handler);
        btSeleziona.setOnClickListener(handler);
        btRistampaSaldo.setOnClickListener(handler);
        btMovimenti.setOnClickListener(handler);
        btnRicaricaPrepagata.setOnClickListener(handler);
        btBloccata.setOnClickListener(handler);
        btTrasferisci.setOnClickListener(handler);

        btBloccata.setVisibility(cassiere.getFlagBloccaCard() ? View.VISIBLE : View.GONE);
        btTrasferisci.setVisibility(cassiere.getFlagTrasferisciCard() ? View.VISIBLE : View.GONE);
        // The select button exists only in selection mode; in ALL mode the dialog works as a
        // browser with the operation bar instead.
        btSeleziona.setVisibility(!operation.equals(Operation.ALL) ? View.VISIBLE : View.GONE);

        // Balance reprint is hidden when the cashier lacks the reprint flag for this card type or
        // when no ECR model is configured.
        if( (fidelityType == FidelityProfilo.FidelityType.GIFT_CARD && !cassiere.getFlagRistampaGift()) ||
            (fidelityType == FidelityProfilo.FidelityType.PREPAGATE && !cassiere.isFlagRistampaPrepagata()) ||
            (!configuration.getModelloEcr().isConfigured())){

            btRistampaSaldo.setVisibility(View.GONE);
        }

        if(!cassiere.getFlagModificaGiftCard()){ btVisualizza.setVisibility(View.GONE); }

        if (fidelityType == FidelityProfilo.FidelityType.PREPAGATE && cassiere.isFlagRicaricaPrepagata()  ){
            btnRicaricaPrepagata.setVisibility(View.VISIBLE);
        }


        // The handler field is assigned during construction, so performClick here already reaches
        // the search branch; search must be non-null or isEmpty throws.
        if(!search.isEmpty()){
            edtSearch.setText(search.trim());
            btSearch.performClick();
        }

        // The field holds the trimmed search text, so this places the cursor at its end.
        edtSearch.setSelection(edtSearch.getText().toString().trim().length());


    }

    /**
     * One listener serves every button and branches on the clicked view's id; a return inside a
     * case ends the click without reaching break.
     */
    private final View.OnClickListener handler = v -> {

        switch (v.getId()){
            case R.id.btSeleziona:
                if(selected == null){
                    MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "Si prega di selezionare una ".concat(fidelityType != FidelityProfilo.FidelityType.PREPAGATE ? "gift card" : "prepagata"), null);
                    return;
                }
                // Dismisses with selected still set so getSelected returns the chosen card.
                dismiss();
            break;

        case R.id.btSearch:
            new SearchPayedCardWorker(getMContext(), edtSearch.getText().toString()).execute();
            break;


        case R.id.btnRicaricaPrepagata:

            if(selected == null){
                MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "Si prega di selezionare una ".concat(fidelityType != FidelityProfilo.FidelityType.PREPAGATE ? "gift card" : "prepagata"), null);
                return;
            }
            // A locked card cannot be topped up; the selection is dropped and the bar hidden so
            // the user must pick again.
            if (selected.isLocked()){
                MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "La scheda è bloccata.\nNon è possibile utilizzarla." , null);
                llOperation.setVisibility(View.GONE);
                selected = null;
                return;
            }else{
                // With a known amount the balance is first recomputed from the card's stored
                // operations, then the amount is added; for example a loaded balance of 50 and
                // importo 20 gives 70.
                if (importo != 0) {
                    selected.updateSaldo(dbHandler.getGiftOperazioni(selected.getId()));
                    selected.setSaldoCaricato(selected.getSaldoCaricato() + importo);
                    selected.setSaldoInConto(selected.getSaldoInConto() + importo);
                    selected.setTypeOperazione(ItemStoricoPayedCard.TypeOperazione.RICARICA);
                    operation = Operation.RICARICA;
                    dismiss();
                }else {
                    // Without an amount a separate dialog asks for it; on its dismissal a non-null
                    // card means confirmed and is returned as a top-up, while null means cancelled
                    // and clears the selection.
                    PayedCardImportoDialog payedCardImportoDialog = new PayedCardImportoDialog(getMContext(), cassiere, selected, 0, true);
                    payedCardImportoDialog.setOnDismissListener(dialog -> {
                        if (payedCardImportoDialog.getPayedCardBasic() != null) {
                            selected= payedCardImportoDialog.getPayedCardBasic();
                            selected.setTypeOperazione(ItemStoricoPayedCard.TypeOperazione.RICARICA);
                            operation = Operation.RICARICA;
                            dismiss();
                        } else {
                            llOperation.setVisibility(View.GONE);
                            selected = null;
                        }
                    });
                    payedCardImportoDialog.show();
                    return;
                }
            }
            break;

        case R.id.btRistampaSaldo:

            if(selected == null){
                MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "Si prega di selezionare una ".concat(fidelityType != FidelityProfilo.FidelityType.PREPAGATE ? "gift card" : "prepagata"), null);
                return;
            }

            // The card is marked as a generic positive operation before printing, and the print
            // task uses the thread pool so it does not queue behind other AsyncTasks on the serial
            // executor.
            selected.setTypeOperazione(ItemStoricoPayedCard.TypeOperazione.GENERICA_POSITIVA);
            new PrintRiepilogoPayedCards(getMContext(), cassiere, this.selected).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            break;

        case R.id.btVisualizza:

            if(selected == null){
                MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "Si prega di selezionare una ".concat(fidelityType != FidelityProfilo.FidelityType.PREPAGATE ? "gift card" : "prepagata"), null);
                return;
            }

            NewOrEditPayedDialog dialog = new NewOrEditPayedDialog(getMContext(), cassiere, selected, fidelityType);
            // The edit dialog may change the lock state or other fields, so the button label and
            // the list are refreshed once it closes.
            dialog.setOnDismissListener(dialog1 -> {
                btBloccata.setText(selected.isLocked() ? "Sblocca" : "Blocca" );
                listGift.getAdapter().notifyDataSetChanged();
            });
            dialog.show();
            break;

        case R.id.btMovimenti:
            new MovimentiPayedCardDialog(getMContext(),ao, cassiere , selected).show();
            break;


        case R.id.btClose:
            // Clearing the selection before closing makes getSelected return null, which
            // distinguishes closing from selecting.
            selected = null;
            dismiss();
        break;

        case R.id.btBlocca:

            // With nothing selected the lock button does nothing, not even a warning.
            if(selected == null){
                return;
            }

            // The prompt and the positive button both read the current lock state, so the same
            // button both blocks and unblocks.
            ConfirmDialog confirmDialog = new ConfirmDialog(getMContext(), "Attenzione", "Sei sicuro di voler " + (selected.isLocked() ? "sbloccare" : "bloccare") + " la card selezionata?");
            confirmDialog.setPositiveButton(selected.isLocked() ? "Sblocca" : "Blocca", v1 -> {
                // The toggled state is saved through newOrdEditPayedCard before the label and list
                // are refreshed.
                selected.setLocked(!selected.isLocked());
                dbHandler.newOrdEditPayedCard(selected);
                btBloccata.setText(selected.isLocked() ? "Sblocca" : "Blocca");
                listGift.getAdapter().notifyDataSetChanged();


            });
            confirmDialog.setNegativeButton("Annulla", null);
            confirmDialog.show();
            break;


        case R.id.btTrasferisci:
            // A locked card cannot be transferred from; the selection is dropped and the list
            // redrawn.
            if(selected.isLocked()){
                MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "La scheda è bloccata.\nNon è possibile utilizzarla." , null);
                selected = null;
                llOperation.setVisibility(View.GONE);
                listGift.getAdapter().notifyDataSetChanged();
                return;
            }
            PayedCardTrasferisciImportoDialog payedCardTrasferisciImportoDialog = new PayedCardTrasferisciImportoDialog(getMContext(), cassiere, selected, fidelityType);
            // After the transfer dialog closes, the original search reruns, the selection is
            // cleared and this dialog also closes, so getSelected yields null after a transfer.
            payedCardTrasferisciImportoDialog.setOnDismissListener(dialog1 -> {
                new SearchPayedCardWorker(getMContext(), search).execute();
                llOperation.setVisibility(View.GONE);
                selected = null;
                dismiss();
            });
            payedCardTrasferisciImportoDialog.show();
            break;

    }


    };



    /**
     * Runs one search: onPreExecute shows a progress dialog, doInBackground queries the database,
     * and onPostExecute replaces the list on the UI thread.
     */
    private class SearchPayedCardWorker extends AsyncTask<Void, Boolean, Boolean> {

        private final Context mContext;
        private ArrayList<PayedCardBasic> giftCards;
        private CustomProgressDialog pd;
        private final String txtToSearch;


        public SearchPayedCardWorker(Context mContext, String txtToSearch) {
            this.mContext = mContext;
            // Trimmed here so both the query and the exact-match check in onPostExecute use text
            // without surrounding spaces.
            this.txtToSearch = txtToSearch.trim();
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(mContext.getResources().getString(R.string.waiting));
            pd.setMessage(mContext.getResources().getString(R.string.dfid_5));
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            try{
                // Filters by text and card type; the second argument takes the cashier's
                // search-block flag for gift cards when the type is GIFT_CARD, and the prepaid
                // flag for any other type.
                giftCards = dbHandler.getAllPayedCard(new FilterCardBasic(txtToSearch, null, fidelityType), fidelityType == FidelityProfilo.FidelityType.GIFT_CARD ? cassiere.getFlagBloccaRicercaGiftCard() : cassiere.isFlagBloccaRicercaPrepagata(), true,typeOfUse);

                // A null result and any thrown exception both report false, which onPostExecute
                // turns into the generic error message.
                if(giftCards == null){     return false;  }

            }catch (Exception e){
                DebugLogger.getInstance().writeException(e);
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if(pd.isShowing()) pd.dismiss();

            if(!success){
                MessageController.generateMessage(mContext, cassiere, DialogType.ERROR,  mContext.getResources().getString(R.string.generic_error), null);
                return;
            }

            // Each row tap reads back the adapter's selected item and makes it the dialog's
            // selection.
            View.OnClickListener listener = v -> {
                if(giftCards != null && listGift.getAdapter() != null){
                    setSelectedPayed(((PayedCardCustomAdapter) listGift.getAdapter()).getItemSelected());
                }
            };

            // An empty result still installs a new, empty adapter below, so results from an
            // earlier search disappear.
            if(giftCards.isEmpty())
                MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Nessuna ".concat(fidelityType.equals(FidelityProfilo.FidelityType.GIFT_CARD) ? "gift card" : "prepagata") + " trovata!", null);

            PayedCardCustomAdapter adapter = new PayedCardCustomAdapter(mContext, giftCards, listener);
            listGift.setAdapter(adapter);
            // The bar is hidden after every search until a row is picked.
            llOperation.setVisibility(View.GONE);

            // An exact single match is selected automatically
            if(giftCards.size() == 1 && giftCards.get(0).getNumCard().equals(txtToSearch)){
                // The single row is marked in the adapter and then read back as the selection; in
                // selection mode the dialog closes at once, so typing a full card number such as
                // 123 that matches exactly one card 123 returns it without a tap.
                adapter.performSelected(0);
                setSelectedPayed(((PayedCardCustomAdapter) listGift.getAdapter()).getItemSelected());
                if(!operation.equals(Operation.ALL)) dismiss();
            }

        }
    }

    /**
     * Stores the picked card and sets the lock button label from its state; the card's in-account
     * balance is overwritten with importo, so with the first constructor it becomes 0.
     */
    private void setSelectedPayed(PayedCardBasic item){
        this.selected = item;
        if(selected != null){
            btBloccata.setText(selected.isLocked() ? "Sblocca" : "Blocca" );
            selected.setSaldoInConto(importo);
        }

        // The operation bar appears only in ALL mode; in other modes the select button completes
        // the choice.
        llOperation.setVisibility(operation.equals(Operation.ALL) ? View.VISIBLE : View.GONE);
    }

    /**
     * Null after close, after a transfer, after a rejected locked card or a cancelled top-up, and
     * when nothing was picked.
     */
    public PayedCardBasic getSelected() {
        return selected;
    }

    /**
     * ALL is the browsing mode; the other values put the dialog in selection mode, and RICARICA is
     * also set internally once a top-up is completed.
     */
    public enum Operation { ALL, PAGA, TRASFERISCI, RICARICA}

}
