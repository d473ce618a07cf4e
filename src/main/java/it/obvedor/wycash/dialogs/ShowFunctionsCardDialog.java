/*
 * Offers actions for a gift card or prepaid card: a release button that creates a new card, and a
 * functions button that opens the card list. The card list allows every operation, or only top-up
 * when a non-zero amount is given. When a child dialog returns a card, this dialog tags it with
 * its operation type (creation or top-up) and dismisses itself, leaving the card in payedCardBasic
 * for the caller to read through getPayedCardBasic. Closing sets the result to null, and the
 * release button is hidden when the cashier lacks the matching create permission.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.dialogs.anagrafica.NewOrEditPayedDialog;
import it.obvedor.wycash.dialogs.card.PayedCardsDialog;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.models.ItemStoricoPayedCard;
import it.obvedor.wycash.models.cards.PayedCardBasic;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;
import it.obvedor.wycash.models.users.Cassiere;

/**
 * The type Show functions card dialog.
 */
public class ShowFunctionsCardDialog extends BasicDialog {

    private ImageButton buttonClose;
    private AppCompatTextView txtTitle;
    private AppCompatButton buttonRilascio;
    private AppCompatButton btFunzioni;

    /**
     * Result handed to the caller; null after close or when no card came back.
     */
    private PayedCardBasic payedCardBasic;

    private PayedCardsDialog payedCardsDialog;
    private FidelityProfilo.FidelityType fidelityType;

    private Cassiere cassiere;

    /**
     * Amount passed on to both child dialogs; any non-zero value switches the dialog to top-up
     * mode.
     */
    private double importo;

    /**
     * Get payed card basic payed card basic.
     *
     * @return the payed card basic
     */
    public PayedCardBasic getPayedCardBasic() {
        // Meaningful only once the dialog has been dismissed through one of the click paths.
        return payedCardBasic;
    }

    /**
     * Instantiates a new Show functions card dialog.
     *  @param activity     the activity
     * @param cassiere     the cassiere
     * @param fidelityType the fidelity type
     */
    public ShowFunctionsCardDialog(Context activity, Cassiere cassiere, FidelityProfilo.FidelityType fidelityType) {
        // A zero amount means no top-up, so the functions button keeps its layout text and the
        // card list opens in ALL mode.
        this(activity,cassiere,fidelityType,0);
    }

    public ShowFunctionsCardDialog(Context activity, Cassiere cassiere, FidelityProfilo.FidelityType fidelityType, double importo) {
        super(activity);
        this.cassiere = cassiere;
        this.fidelityType = fidelityType;
        this.importo = importo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_functions_card);

        buttonRilascio.setOnClickListener(clickHandler);
        btFunzioni.setOnClickListener(clickHandler);
        buttonClose.setOnClickListener(clickHandler);

        popolaPulsanti();
    }

    @Override
    protected void bindView() {
        buttonClose = findViewById(R.id.btClose);
        txtTitle = findViewById(R.id.title);
        buttonRilascio = findViewById(R.id.btRilascia);
        btFunzioni = findViewById(R.id.btnFunzioni);
    }

    /**
     * Sets the labels and button visibility from the amount and card type; any other card type
     * keeps the layout's title and a visible release button.
     */
    private void popolaPulsanti(){
        if(importo != 0)
            btFunzioni.setText("Ricarica");
        switch (fidelityType){
            case GIFT_CARD:
                if (!cassiere.getFlagCreaGiftCard())
                    buttonRilascio.setVisibility(View.GONE);
                txtTitle.setText("Gestione gift card");
                break;
            case PREPAGATE:
                if (!cassiere.isFlagCreaPrepagata())
                    buttonRilascio.setVisibility(View.GONE);
                txtTitle.setText("Gestione prepagata");
                break;
            default:
                break;
        }
    }

    /**
     * Shared by all three buttons; as a field it is created at construction, so it already exists
     * when onCreate attaches it.
     */
    final View.OnClickListener clickHandler= v ->{
        switch (v.getId()) {
            case R.id.btClose:
                payedCardBasic = null;
                dismiss();
                break;
            case R.id.btnFunzioni:
                payedCardsDialog = new PayedCardsDialog(getMContext(),cassiere,(importo != 0 ? PayedCardsDialog.Operation.RICARICA : PayedCardsDialog.Operation.ALL),"",fidelityType,importo);
                // Runs when the card list closes, so the selection is read at that point and this
                // dialog closes in turn, whether or not a card was picked.
                payedCardsDialog.setOnDismissListener(di ->{
                    payedCardBasic = payedCardsDialog.getSelected();
                    // Only a top-up with an actual card is tagged RICARICA; in ALL mode the
                    // returned card is not retagged.
                    if(importo != 0 && payedCardBasic != null)
                        payedCardBasic.setTypeOperazione(ItemStoricoPayedCard.TypeOperazione.RICARICA);
                    dismiss();
                });
                payedCardsDialog.show();
                break;
            case R.id.btRilascia:
                final NewOrEditPayedDialog dialog = new NewOrEditPayedDialog(getMContext(),cassiere,fidelityType,importo);
                // Unlike the card-list path, this dialog stays open when creation is abandoned, so
                // the user can still choose another action.
                dialog.setOnDismissListener(dia ->{
                    if(dialog.getAdded()){
                        payedCardBasic = dialog.getPayedCardBasic();
                        if(payedCardBasic != null)
                            payedCardBasic.setTypeOperazione(ItemStoricoPayedCard.TypeOperazione.CREAZIONE);
                        dismiss();
                    }
                });
                dialog.show();
                break;
        }
    };

}
