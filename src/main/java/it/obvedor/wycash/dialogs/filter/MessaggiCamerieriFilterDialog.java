/*
 * Edits a waiter-message filter in place: a date, and a waiter id chosen from a spinner headed by
 * Tutti. onCreate fills the spinner from DBHandler.getAllCamerieri and preselects the stored
 * waiter and date. Confirm writes both values back to the same FilterMessaggiCamerieri before
 * dismissing.
 */
package it.obvedor.wycash.dialogs.filter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatSpinner;

import it.brasabex.guielementlibrary.DataTimePicker;
import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.R;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.models.FilterMessaggiCamerieri;
import it.obvedor.wycash.models.users.Cameriere;

import java.util.ArrayList;

public class MessaggiCamerieriFilterDialog extends BasicDialog {
    private final DBHandler dbHandler;
    /**
     * Final and changed in place by the confirm button. Cancel leaves it as it was passed, and
     * getFilterMessaggiCamerieri returns the same instance in both cases.
     */
    private final FilterMessaggiCamerieri filterMessaggiCamerieri;
    private ImageButton close, apply;
    private DataTimePicker txtData;
    private AppCompatSpinner spinnerCamerieri;
    private ArrayList<Cameriere> camerieri;

    public MessaggiCamerieriFilterDialog(Context context, FilterMessaggiCamerieri filterMessaggiCamerieri) {
        super(context);
        this.filterMessaggiCamerieri = filterMessaggiCamerieri;
        this.dbHandler = DBHandler.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_search_messaggi_cameriere);
        View.OnClickListener onClickListener = view -> {
            int id = view.getId();
            if (id == R.id.searchAnnulla) {
                dismiss();
            } else if (id == R.id.searchSeleziona) {
                // The date is stored in the picker's international form and converted back with
                // toCurrentPatternData when the dialog opens.
                filterMessaggiCamerieri.setFilterData(txtData.getDataInternational());
                // Position 0 (Tutti) stores waiter id 0, and position n stores the id of
                // camerieri.get(n - 1).
                if (spinnerCamerieri.getSelectedItemPosition() == 0) {
                    filterMessaggiCamerieri.setFilterIdCameriere(0);
                } else {
                    filterMessaggiCamerieri.setFilterIdCameriere(camerieri.get(spinnerCamerieri.getSelectedItemPosition() - 1).getId());
                }
                dismiss();
            }
        };
        this.apply.setOnClickListener(onClickListener);
        this.close.setOnClickListener(onClickListener);

        camerieri = dbHandler.getAllCamerieri();

        ArrayList<String> listCamerieri = new ArrayList<>();
        listCamerieri.add("Tutti");
        // spinner positions are shifted by one because of the "Tutti" entry
        int cont = 1;
        // pos stays 0, which selects Tutti, when the stored id matches no waiter. For example, an
        // id equal to the second waiter's gives cont 2 and pos 2.
        int pos = 0;
        for (Cameriere cameriere : camerieri) {
            listCamerieri.add(cameriere.getId() + " - " + cameriere.getNominativo());
            if (cameriere.getId() == filterMessaggiCamerieri.getFilterIdCameriere()) {
                pos = cont;
            }
            cont++;
        }
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(getMContext(), R.layout.item_spinner, listCamerieri);
        spinnerCamerieri.setAdapter(spinnerArrayAdapter);
        spinnerCamerieri.setSelection(pos);
        txtData.setData(DateController.getInstance(getMContext()).toCurrentPatternData(filterMessaggiCamerieri.getFilterData()));
    }

    @Override
    protected void bindView() {
        txtData = findViewById(R.id.data);
        spinnerCamerieri = findViewById(R.id.spinnerCameriere);
        apply = findViewById(R.id.searchSeleziona);
        close = findViewById(R.id.searchAnnulla);
    }

    public FilterMessaggiCamerieri getFilterMessaggiCamerieri() {
        return filterMessaggiCamerieri;
    }
}
