/*
 * Lets the user enter a search text and choose an optional fidelity profile, and returns them as a
 * FilterCardBasic through getFilterFidelity. onCreate restores the text from the given filter and
 * loads the profiles from DBHandler into a spinner headed by TUTTI. It preselects the stored
 * profile by id and hides the profile row when the Wyfidelity licence is not active.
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

import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;
import it.obvedor.wycash.models.filter.FilterCardBasic;

import java.util.ArrayList;

/**
 * <h1>FidelityFilterDialog</h1>
 * Show and manage the card fidelity filter dialog
 *
 * @see BasicDialog
 */
public class FidelityFilterDialog extends BasicDialog {
    private final DBHandler dbHandler;
    /**
     * Set to null by cancel and replaced by a new filter on confirm.
     */
    private FilterCardBasic filterFidelity;
    private AppCompatSpinner spinnerProfilo;
    private AppCompatEditText editSearch;
    private LinearLayout llWyfidelity;
    private ImageButton searchAnnulla;
    private ImageButton searchSeleziona;
    /**
     * Kept in spinner order but offset by one, because spinner position 0 is the TUTTI entry.
     */
    private ArrayList<FidelityProfilo> profili;

    /**
     * <h1>getFilterFidelity</h1>
     * Get the card fidelity filter object to work with it
     *
     * @return FilterCardBasic
     * @see FilterCardBasic
     */
    public FilterCardBasic getFilterFidelity() {
        return filterFidelity;
    }

    /**
     * <h1>FidelityFilterDialog</h1>
     * Init method to set and load the basic filter obj and to instantiate the database
     *
     * @param context
     * @param filterFidelity
     * @see Context
     * @see FilterCardBasic
     */
    public FidelityFilterDialog(Context context, FilterCardBasic filterFidelity) {
        super(context);
        this.filterFidelity = filterFidelity;
        this.dbHandler = DBHandler.getInstance(context);
    }

    /**
     * <h1>onCreate</h1>
     * Init the cardFidelity filter dialog and prepare the callbacks
     *
     * @param savedInstanceState
     * @see Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_search_fidelities);
        View.OnClickListener onClickListener = view -> {
            int id = view.getId();
            if (id == R.id.searchAnnulla) {
                filterFidelity = null;
                dismiss();
            } else if (id == R.id.searchSeleziona) {
                // Spinner position 0 (TUTTI) gives a null profile, meaning no profile filter, and
                // position n maps to profili.get(n - 1). The search text is trimmed.
                filterFidelity = new FilterCardBasic(editSearch.getText().toString().trim(), spinnerProfilo.getSelectedItemPosition() == 0 ? null : profili.get(spinnerProfilo.getSelectedItemPosition() - 1), null);
                dismiss();
            }
        };
        searchSeleziona.setOnClickListener(onClickListener);
        searchAnnulla.setOnClickListener(onClickListener);
        if (filterFidelity != null) {
            editSearch.setText(filterFidelity.getTextToSearch());
        }
        ArrayList<String> listProfiliFid = new ArrayList<>();
        listProfiliFid.add("TUTTI");
        // cont is incremented before the comparison so that it equals the profile's spinner index:
        // the first profile sits at position 1 and gives cont 1.
        int cont = 0;
        int posizioneAttivo = 0;
        profili = dbHandler.getAllProfili(FidelityProfilo.FidelityType.typesFidelity(), false, null);

        // A null profile list leaves only TUTTI in the spinner, so confirm never indexes into
        // profili.
        if (profili != null) {
            for (FidelityProfilo profilo : profili) {
                cont++;
                listProfiliFid.add(profilo.getDescrizione());
                if (filterFidelity != null && filterFidelity.getFidelityProfilo() != null && profilo.getId() == filterFidelity.getFidelityProfilo().getId())
                    posizioneAttivo = cont;
            }
        }

        ArrayAdapter<String> spinnerArrayAdapterProfiliFedelta = new ArrayAdapter<>(getMContext(), R.layout.item_spinner, listProfiliFid);
        spinnerProfilo.setAdapter(spinnerArrayAdapterProfiliFedelta);
        // Without an active Wyfidelity licence, the profile row is hidden and TUTTI is forced, so
        // confirm builds a filter with a null profile whatever was stored.
        if (!WycashApplication.getAo(getMContext()).CheckWyfidelityLicenceActivation()) {
            llWyfidelity.setVisibility(View.INVISIBLE);
            spinnerProfilo.setSelection(0);
        } else {
            spinnerProfilo.setSelection(posizioneAttivo);
        }
    }

    /**
     * <h1>bindView</h1>
     * Link all the object to the respective resources to manage it
     */
    @Override
    protected void bindView() {
        spinnerProfilo = findViewById(R.id.spinnerProfilo);
        editSearch = findViewById(R.id.editSearch);
        llWyfidelity = findViewById(R.id.llWyfidelity);
        searchAnnulla = findViewById(R.id.searchAnnulla);
        searchSeleziona = findViewById(R.id.searchSeleziona);
    }
}
