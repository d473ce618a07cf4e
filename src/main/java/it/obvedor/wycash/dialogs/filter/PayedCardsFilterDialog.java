/*
 * Shows a search dialog for gift cards or prepaid cards, depending on the card type in the filter
 * passed in, and returns the edited filter through getFilterGiftCard after dismissal. onCreate
 * sets the title, restores the search text and fills the profile spinner with the profiles of that
 * card type from DBHandler. Select builds a new filter that keeps the same card type; cancel sets
 * the filter to null.
 */
package it.obvedor.wycash.dialogs.filter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;
import it.obvedor.wycash.models.filter.FilterCardBasic;

import java.util.ArrayList;

public class PayedCardsFilterDialog extends BasicDialog {
    private FilterCardBasic filterGiftCard;
    private final DBHandler dbHandler;

    private ImageButton searchAnnulla;
    private ImageButton searchSeleziona;
    private AppCompatEditText editSearch;
    private LinearLayout llWyfidelity;
    private ArrayList<FidelityProfilo> profili;

    private AppCompatSpinner spinnerProfilo;

    private AppCompatTextView txtTitle;

    /**
     * Holds null after cancel; after select it is a new FilterCardBasic rather than the one passed
     * in.
     */
    public FilterCardBasic getFilterGiftCard() {
        return filterGiftCard;
    }

    /**
     * filterGiftCard must not be null, since onCreate reads its card type and text before any
     * check.
     */
    public PayedCardsFilterDialog(Context context, FilterCardBasic filterGiftCard) {
        super(context);
        this.filterGiftCard = filterGiftCard;
        this.dbHandler = DBHandler.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_search_fidelities);
        txtTitle.setText("Ricerca ".concat(this.filterGiftCard.getFidelityType() == FidelityProfilo.FidelityType.GIFT_CARD ? "gift Card" : "prepagate"));
        editSearch.setHint(R.string.hint_search_gift);

        View.OnClickListener oclBtn = v -> {
            switch (v.getId()) {
                case R.id.searchSeleziona:
                    // Spinner position 0 is "TUTTI" and gives a null profile; position n gives
                    // profili.get(n - 1).
                    filterGiftCard = new FilterCardBasic(editSearch.getText().toString().trim(),
                            spinnerProfilo.getSelectedItemPosition() != 0 ? profili.get(spinnerProfilo.getSelectedItemPosition() - 1) : null,
                            filterGiftCard.getFidelityType());
                    dismiss();
                    break;
                case R.id.searchAnnulla:
                    filterGiftCard = null;
                    dismiss();
                    break;
            }
        };

        searchSeleziona.setOnClickListener(oclBtn);
        searchAnnulla.setOnClickListener(oclBtn);

        editSearch.setText(filterGiftCard.getTextToSearch());

        int profiloIndexSpinner = 0;
        ArrayList<String> listaProfili = new ArrayList<>();
        listaProfili.add("TUTTI");
        // Only profiles of the filter's own card type are listed; a null result leaves just TUTTI.
        profili = dbHandler.getAllProfili(new FidelityProfilo.FidelityType[]{filterGiftCard.getFidelityType()}, false, null);
        if (profili != null) {
            // index starts at 1 to skip TUTTI; the profile already in the filter is matched by id,
            // and with no match TUTTI stays selected.
            int index = 1;
            for (FidelityProfilo p : profili) {
                listaProfili.add(p.getDescrizione());
                if (this.filterGiftCard != null && this.filterGiftCard.getFidelityProfilo() != null && p.getId() == this.filterGiftCard.getFidelityProfilo().getId())
                    profiloIndexSpinner = index;
                index++;
            }
        }

        ArrayAdapter<String> adapterProfilo = new ArrayAdapter<>(getMContext(), R.layout.item_spinner, listaProfili);
        spinnerProfilo.setAdapter(adapterProfilo);

        // Without the licence the profile row is made invisible, still taking its space, and TUTTI
        // is forced, so select sends a null profile.
        if (!WycashApplication.getAo(getMContext()).CheckWyfidelityLicenceActivation()) {
            llWyfidelity.setVisibility(View.INVISIBLE);
            spinnerProfilo.setSelection(0);
        } else {
            spinnerProfilo.setSelection(profiloIndexSpinner);
        }
    }

    @Override
    protected void bindView() {
        searchAnnulla = findViewById(R.id.searchAnnulla);
        searchSeleziona = findViewById(R.id.searchSeleziona);
        spinnerProfilo = findViewById(R.id.spinnerProfilo);
        editSearch = findViewById(R.id.editSearch);
        txtTitle = findViewById(R.id.txtTitleSearch);
        llWyfidelity = findViewById(R.id.llWyfidelity);
    }
}
