/*
 * Lets the cashier cover part or all of a sale with gift cards or prepaid cards, keeping a list of
 * cards and the amount drawn from each. The constructor adds the amounts of any cards passed in
 * back into the amount due and the base total, so the dialog starts from the figures before any
 * card was applied. searchGift finds a card through the database or a PayedCardsDialog picker.
 * addGiftAdapter then asks PayedCardImportoDialog for that card's amount and adds the card, and
 * updateTextTotali rewrites the paid total and the caller's total view. Confirm checks the list
 * and closes, Close restores the opening state, and getGiftAdded exposes the resulting list.
 */
package it.obvedor.wycash.dialogs.card;

import android.content.Context;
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

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.card.PayedCardPagamentoAdapter;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.cards.PayedCardBasic;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;
import it.obvedor.wycash.models.filter.FilterCardBasic;
import it.obvedor.wycash.models.users.Cassiere;

import java.util.ArrayList;
import java.util.Objects;

public class PagamentoPayedCardDialog extends BasicDialog {

    private ImageButton btClose;
    private AppCompatButton btConferma;
    private ImageButton btSearch;
    private AppCompatEditText edtSearch;
    private RecyclerView listGift;
    private final Cassiere cassiere;
    private LinearLayout llGiftCard;
    private ArrayList<PayedCardBasic> payedCardBasics;
    /**
     * Holds the same card objects as the initial list, because the ArrayList copy constructor
     * copies references. Close can therefore undo amounts changed on those objects by resetting
     * saldoInConto from oldSaldiInConto, which is index-aligned with this list.
     */
    private final ArrayList<PayedCardBasic> oldConfiguration;
    private final ArrayList<Double> oldSaldiInConto = new ArrayList<>();
    /**
     * The amount the cards may cover: the caller's figure plus what the cards passed in already
     * cover. Reopening the dialog with cards therefore does not shrink the headroom.
     */
    private double importoDaSaldare;
    private AppCompatTextView txtTotaleSaldato;
    private final AppCompatTextView txtTotale;
    private final DBHandler dbHandler;
    private final ArrayList<Integer> idIvaInVendita;
    private final FidelityProfilo.FidelityType fidelityType;
    /**
     * The caller's displayed total plus the amounts of the cards passed in, i.e. the total before
     * any card. Each updateTextTotali shows this minus the current card sum.
     */
    private double oldTotale;

    public PagamentoPayedCardDialog(Context mContext, Cassiere cassiere, ArrayList<PayedCardBasic> payedCardBasics, double importoDaSaldare, AppCompatTextView txtTotale, FidelityProfilo.FidelityType fidelityType, ArrayList<Integer> idIvaInVendita) {
        super(mContext);
        this.cassiere = cassiere;
        this.importoDaSaldare = importoDaSaldare;
        this.dbHandler = DBHandler.getInstance(mContext);
        this.payedCardBasics = new ArrayList<>(payedCardBasics);
        this.oldConfiguration = new ArrayList<>(payedCardBasics);
        this.idIvaInVendita = new ArrayList<>(idIvaInVendita);
        this.txtTotale = txtTotale;
        this.fidelityType = fidelityType;
        // Empty text counts as zero. Example: the view shows 50.00 and one card already covers 20,
        // so oldTotale becomes 70 and the first updateTextTotali shows 70 - 20 = 50 again.
        this.oldTotale = Utils.zeroIfNullOrEmpty(txtTotale.getText().toString());
        /*Le card già inserite rientrano nell'importo da saldare e nel totale*/
        if (!payedCardBasics.isEmpty()) {
            for (PayedCardBasic payedCardBasic : payedCardBasics) {
                this.importoDaSaldare += payedCardBasic.getSaldoInConto();
                this.oldTotale += payedCardBasic.getSaldoInConto();
                this.oldSaldiInConto.add(payedCardBasic.getSaldoInConto());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_pagamenti_gift_card);
        // Hides the card panel when no cards were passed in; addGiftAdapter makes it visible again
        // when the first card is added.
        if(payedCardBasics.isEmpty())
            llGiftCard.setVisibility(View.GONE);

        final View.OnClickListener onClickListener = view -> {
            switch (view.getId()) {
                case R.id.btConferma:
                    // Confirm is refused only when the dialog opened with no cards and none are
                    // listed now. Removing every card that was passed in still lets it close with
                    // an empty list.
                    if (payedCardBasics.isEmpty() && oldConfiguration.isEmpty()) {
                        MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "Non è stato inserita nessuna " + (fidelityType != FidelityProfilo.FidelityType.PREPAGATE ? "gift card" : "prepagata"), null);
                        return;
                    }

                    // Single-use check: a MONOUSO card is flagged if any entry of idIvaInVendita
                    // differs from its profile's getIdIva. It therefore passes only when every
                    // entry equals that id. Example: profile id 4 and sale ids [4, 10] give the
                    // warning.
                    boolean muonouso = false;
                    for (PayedCardBasic payedCardBasic : payedCardBasics) {
                        if (payedCardBasic.getProfilo().getTipoUtilizzo().equals(FidelityProfilo.TypeOfUse.MONOUSO)) {
                            for (Integer idIva : idIvaInVendita) {
                                if (payedCardBasic.getProfilo().getIdIva() != idIva) {
                                    muonouso = true;
                                    break;
                                }
                            }
                        }
                    }

                    if (muonouso) {
                        MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "Non è possibile usare una " + (fidelityType != FidelityProfilo.FidelityType.PREPAGATE ? "gift card" : "prepagata") + " monouso in presenza di aliquote diverse in vendita.", null);
                        return;
                    }
                    dismiss();
                    break;
                case R.id.btClose:
                    // Closing restores the list as it was at opening, so getGiftAdded returns the
                    // original set of cards, each with the amount it had then.
                    payedCardBasics = new ArrayList<>(oldConfiguration);
                    for (int i = 0; i < oldConfiguration.size(); i++)
                        oldConfiguration.get(i).setSaldoInConto(oldSaldiInConto.get(i));
                    dismiss();
                    break;
                case R.id.btsearch:
                    searchGift(edtSearch.getText().toString().trim());
                    break;
            }
        };
        listGift.setLayoutManager(new LinearLayoutManager(getMContext(), RecyclerView.VERTICAL, false));
        listGift.addItemDecoration(new DividerItemDecoration(getMContext(), LinearLayoutManager.VERTICAL));
        // Delete asks for confirmation first. The row index travels in the view tag, and totals
        // are recomputed after removal so both amount views follow the shortened list.
        final View.OnClickListener onClickDeleteGiftListener = view -> {
            ConfirmDialog confirmDialog = new ConfirmDialog(getMContext(), "Attenzione", "Sei sicuro di volere eliminarlo?");
            confirmDialog.setPositiveButton("Si", view1 -> {
                PayedCardPagamentoAdapter adapter = (PayedCardPagamentoAdapter) listGift.getAdapter();
                adapter.removeItem((Integer) view.getTag());
                updateTextTotali();
            });
            confirmDialog.setNegativeButton("No", null);
            confirmDialog.show();
        };

        // Reopens the amount dialog for the card at the tagged index so its drawn amount can be
        // changed, then clears the search field for the next card.
        final View.OnClickListener onClickAddGiftListener = view -> {
            PayedCardPagamentoAdapter adapter = (PayedCardPagamentoAdapter) listGift.getAdapter();
            addGiftAdapter(adapter.getItem((Integer) view.getTag()));
            edtSearch.setText("");
            edtSearch.requestFocus();
        };

        listGift.setAdapter(new PayedCardPagamentoAdapter(getMContext(), payedCardBasics, onClickDeleteGiftListener, onClickAddGiftListener));
        btConferma.setOnClickListener(onClickListener);
        btClose.setOnClickListener(onClickListener);
        btSearch.setOnClickListener(onClickListener);

        // Pressing Enter runs the same search as the search button. Returning false lets the key
        // event continue to default handling.
        edtSearch.setOnKeyListener((view, i, keyEvent) -> {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                searchGift(edtSearch.getText().toString().trim());
            return false;
        });

        // When gift card search is blocked, the hint asks for the exact card number instead of the
        // general search hint.
        if (cassiere.getFlagBloccaRicercaGiftCard())
            edtSearch.setHint("Numero card");
        else
            edtSearch.setHint(R.string.hint_search_gift);

        updateTextTotali();
    }

    /**
     * Finds a card from the typed text in three ways. Empty text with browsing allowed for the
     * current card type opens the full picker. A single database match from non-empty text is used
     * directly. Anything else opens the picker filtered by the text. Each path prefers the
     * instance already in the list (searchItem by card number), so editing an added card starts
     * from its current amount.
     */
    public void searchGift(String txtSearch) {
        // Search stops once the cards cover the amount due. checkTotale uses >=, so an exact
        // payment also blocks further cards.
        if (checkTotale()) {
            MessageController.generateMessage(getMContext(), cassiere, DialogType.INFO, "Hai superato l'importo da saldare.Chiudere l'operazione", null);
            return;
        }
        if (txtSearch.isEmpty() && (((fidelityType == FidelityProfilo.FidelityType.PREPAGATE) && !cassiere.isFlagBloccaRicercaPrepagata()) || (fidelityType == FidelityProfilo.FidelityType.GIFT_CARD && !cassiere.getFlagBloccaRicercaGiftCard()))) {
            PayedCardsDialog payedCardsDialog = new PayedCardsDialog(getMContext(), cassiere, PayedCardsDialog.Operation.PAGA, "", fidelityType, 0);
            payedCardsDialog.setOnDismissListener(dialogInterface -> {
                if (payedCardsDialog.getSelected() != null) {
                    if (payedCardsDialog.getSelected().isLocked()) {
                        MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "La scheda è bloccata.\nNon è possibile utilizzarla.", null);
                        return;
                    }
                    PayedCardBasic payedCardBasic = ((PayedCardPagamentoAdapter) listGift.getAdapter()).searchItem(payedCardsDialog.getSelected().getNumCard());
                    addGiftAdapter(payedCardBasic == null ? payedCardsDialog.getSelected() : payedCardBasic);
                }
                edtSearch.setText("");
                edtSearch.requestFocus();
            });
            payedCardsDialog.show();
            return;
        }
        // The second argument passes the search-block flag for the current card type to the query.
        // With empty text and browsing blocked, execution reaches this query with an empty filter.
        ArrayList<PayedCardBasic> payedCardBasics = dbHandler.getAllPayedCard(new FilterCardBasic(txtSearch, null, fidelityType), fidelityType == FidelityProfilo.FidelityType.GIFT_CARD ? cassiere.getFlagBloccaRicercaGiftCard() : cassiere.isFlagBloccaRicercaPrepagata(), true, null);
        if (payedCardBasics == null || payedCardBasics.isEmpty()) {
            MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "Nessuna " + (fidelityType.equals(FidelityProfilo.FidelityType.GIFT_CARD) ? "gift card" : "prepagata") + " trovata", null);
            edtSearch.setText("");
            edtSearch.requestFocus();
            return;
        }
        // Only a non-empty query may auto-select. An empty query with a single result still goes
        // through the picker.
        if (payedCardBasics.size() == 1 && !txtSearch.isEmpty()) {
            PayedCardBasic payedCardBasic = payedCardBasics.get(0);
            final PayedCardBasic inLista = ((PayedCardPagamentoAdapter) listGift.getAdapter()).searchItem(payedCardBasic.getNumCard());
            payedCardBasic = inLista == null ? payedCardBasics.get(0) : inLista;
            // A locked card is rejected before the amount dialog opens, as on the other two paths.
            if (payedCardBasic != null && payedCardBasic.isLocked()) {
                MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "La scheda è bloccata.\nNon è possibile utilizzarla.", null);
                return;
            }
            addGiftAdapter(payedCardBasic);
            edtSearch.setText("");
            edtSearch.requestFocus();
            return;
        }
        PayedCardsDialog dialog = new PayedCardsDialog(getMContext(), cassiere, PayedCardsDialog.Operation.PAGA, edtSearch.getText().toString().trim(), fidelityType, 0);
        dialog.setOnDismissListener(dialogInterface -> {
            if (dialog.getSelected() != null) {
                PayedCardBasic payedCardBasic = ((PayedCardPagamentoAdapter) listGift.getAdapter()).searchItem(dialog.getSelected().getNumCard());
                payedCardBasic = payedCardBasic == null ? dialog.getSelected() : payedCardBasic;

                if (payedCardBasic != null && payedCardBasic.isLocked()) {
                    MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "La scheda è bloccata.\nNon è possibile utilizzarla.", null);
                    return;
                }

                addGiftAdapter(payedCardBasic);
            }
            edtSearch.setText("");
            edtSearch.requestFocus();
        });
        dialog.show();
    }

    @Override
    protected void bindView() {
        btClose = findViewById(R.id.btClose);
        btConferma = findViewById(R.id.btConferma);
        btSearch = findViewById(R.id.btsearch);
        edtSearch = findViewById(R.id.edtSearch);
        listGift = findViewById(R.id.listGift);
        llGiftCard = findViewById(R.id.llGiftAdded);
        txtTotaleSaldato = findViewById(R.id.txtSaldato);
    }

    /**
     * Reads the card sum from the list, refreshes the adapter and sets the caller's total to
     * oldTotale minus that sum. The caller's view thus shows what is still left to pay by other
     * means.
     */
    public void updateTextTotali() {
        final double saldato = getTotaleGift();

        txtTotaleSaldato.setText(Utils.decimalFormat(getTotaleGift()));
        Objects.requireNonNull(listGift.getAdapter()).notifyDataSetChanged();
        txtTotale.setText(Utils.decimalFormat(Utils.substract(oldTotale, saldato)));

        // The panel is hidden only when the list is empty and the dialog opened without cards;
        // otherwise an empty panel stays visible.
        if (listGift.getAdapter().getItemCount() <= 0 && oldConfiguration.isEmpty())
            llGiftCard.setVisibility(View.GONE);
    }

    /**
     * A null card, as a search path may pass, returns without opening anything.
     */
    public void addGiftAdapter(PayedCardBasic payedCardBasic) {
        if (payedCardBasic == null)
            return;
        // The headroom passed on is the amount due minus what all listed cards cover, and
        // PayedCardImportoDialog adds back this card's own current amount. Example: due 100 and
        // listed 60, of which this card covers 30, so 40 is passed and the card may take up to 70.
        final PayedCardImportoDialog importoDialog = new PayedCardImportoDialog(getMContext(), cassiere, payedCardBasic, importoDaSaldare - getTotaleGift(), false);
        importoDialog.setOnDismissListener(onDismissListener -> {
            // Only a positive amount adds the card, so a card whose amount is still zero after the
            // dialog closes is not listed.
            if (importoDialog.getPayedCardBasic().getSaldoInConto() > 0) {
                ((PayedCardPagamentoAdapter) listGift.getAdapter()).addItem(importoDialog.getPayedCardBasic());
                // Makes the panel visible when the adapter's count reaches one, which covers the
                // first card added while the panel was hidden.
                if (listGift.getAdapter().getItemCount() == 1)
                    llGiftCard.setVisibility(View.VISIBLE);
                updateTextTotali();
            }
        });
        importoDialog.show();
    }

    /**
     * Sums saldoInConto over the list; returns zero for an empty list.
     */
    public double getTotaleGift() {
        double totale = 0;
        for (PayedCardBasic payedCardBasic : payedCardBasics)
            totale += payedCardBasic.getSaldoInConto();
        return totale;
    }

    /**
     * Returns the live list, not a copy. After Close it is a copy of the opening list, with the
     * opening amounts written back onto its cards.
     */
    public ArrayList<PayedCardBasic> getGiftAdded() {
        return payedCardBasics;
    }

    /**
     * True when the listed cards cover at least the amount due.
     */
    public boolean checkTotale() {
        return getTotaleGift() >= importoDaSaldare;
    }
}
