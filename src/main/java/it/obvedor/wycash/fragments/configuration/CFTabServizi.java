package it.obvedor.wycash.fragments.configuration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import it.obvedor.wycash.R;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.workers.TransferOldMenuToProductWorker;

/**
 * Services tab. llOscura is shown when no service button is left visible.
 */
public class CFTabServizi extends Fragment implements View.OnClickListener {

    private AppCompatButton btServiziAggiornaMenu;
    private LinearLayout llOscura;
    private DBHandler dbHandler;

    /**
     * Counts the visible service buttons, starting with the menu update button.
     */
    private int howManyService = 1;
    private final ActivationObject ao;

    public CFTabServizi(ActivationObject ao) {
        this.ao = ao;
    }

    /**
     * Used only by the system when it rebuilds the screen: such a tab has none of its data and
     * removes itself, so the screen's new tab takes its place.
     */
    public CFTabServizi() {
        this(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ao == null)
            getParentFragmentManager().beginTransaction().remove(this).commit();
        dbHandler = DBHandler.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.cf_servizi_fragment, container, false);

        btServiziAggiornaMenu = v.findViewById(R.id.btServiziAggiornaMenu);
        llOscura = v.findViewById(R.id.llOscura);

        btServiziAggiornaMenu.setOnClickListener(this);

        inialize();

        return v;
    }

    void inialize() {
        howManyService = 1;
        if (ao.isRetail()) {
            // In retail mode the menu button is hidden and the count drops to 0, which shows
            // llOscura. The field is reset on each onCreateView call.
            howManyService--;
            btServiziAggiornaMenu.setVisibility(View.GONE);
        }
        llOscura.setVisibility(howManyService == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btServiziAggiornaMenu:
                ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), "Adeguamento menu", "Sicuro di adeguare i menu alla nuova gestione?");
                confirmDialog.setPositiveButton("Conferma", v1 -> {
                    // The menu transfer worker starts only after confirmation; cancelling does
                    // nothing.
                    new TransferOldMenuToProductWorker(getContext()).execute();
                });
                confirmDialog.setNegativeButton("Annulla", null);
                confirmDialog.show();
                break;
        }
    }
}
