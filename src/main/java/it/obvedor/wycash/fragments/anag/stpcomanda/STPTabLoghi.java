/*
 * Holds the header and footer logo keys of a printer configuration. onCreateView builds two
 * ItemStpLogo rows from the saved keys, or 0 for a new configuration, each wired to
 * testStampaLoghi. That listener forwards the row's key to the screen's testPrinter listener as
 * the tag of a new View. updateState shows or hides an overlay that swallows touches when
 * inactive. The flag is kept in active so that it is reapplied when the view is created and on
 * each start.
 */
package it.obvedor.wycash.fragments.anag.stpcomanda;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.gui.stp.ItemStpLogo;
import it.obvedor.wycash.models.StpComanda;

import java.util.ArrayList;

public class STPTabLoghi extends Fragment {
    private final StpComanda receivedStpComanda;
    private LinearLayout llShowLoghi;
    private ArrayList<ItemStpLogo> itemLoghiConf;
    private LinearLayout llDisable;
    private boolean active;
    private View.OnClickListener testPrinter;

    /**
     * Only keys above 0 are sent for a test print. For example, key 5 produces a View tagged with
     * Integer 5 for testPrinter; 0 or less shows an info message instead.
     */
    private final View.OnClickListener testStampaLoghi = view -> {
        ItemStpLogo item = (ItemStpLogo) view.getTag();
        if (item.getPosizioneLogo() > 0) {
            View dati = new View(getContext());
            dati.setTag(item.getPosizioneLogo());
            testPrinter.onClick(dati);
        } else {
            MessageController.generateMessage(getContext(), DialogType.INFO, "Inserire il keyCode immagine!");
        }

    };

    /**
     * Used only by the system when it rebuilds the screen: such a tab has none of its data and
     * removes itself, so the screen's new tab takes its place.
     */
    public STPTabLoghi() {
        this(null, null);
    }

    public STPTabLoghi(StpComanda receivedStpComanda, View.OnClickListener testPrinter) {
        this.receivedStpComanda = receivedStpComanda;
        this.testPrinter = testPrinter;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null listener means the system rebuilt the tab through the no-argument constructor, so
        // it removes itself.
        if (testPrinter == null)
            getParentFragmentManager().beginTransaction().remove(this).commit();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.stp_fragment_loghi, container, false);
        bindView(view);

        itemLoghiConf = new ArrayList<>();
        if (receivedStpComanda != null) {
            itemLoghiConf.add(new ItemStpLogo(getContext(), LogoPosizione.INTEZIONE, receivedStpComanda.getKeyLogoIntestazione(), testStampaLoghi));
            itemLoghiConf.add(new ItemStpLogo(getContext(), LogoPosizione.PIEPAGINA, receivedStpComanda.getKeyLogoPiePagina(), testStampaLoghi));
        } else {
            itemLoghiConf.add(new ItemStpLogo(getContext(), LogoPosizione.INTEZIONE, 0, testStampaLoghi));
            itemLoghiConf.add(new ItemStpLogo(getContext(), LogoPosizione.PIEPAGINA, 0, testStampaLoghi));
        }

        for (ItemStpLogo item : itemLoghiConf) {
            llShowLoghi.addView(item);
        }

        // Applies any state set before the view existed, because updateState skips the overlay
        // while it is null.
        updateState(active);

        return view;
    }

    private void bindView(View view) {
        llShowLoghi = view.findViewById(R.id.llShowLoghi);
        llDisable = view.findViewById(R.id.llDisable);
    }


    @Override
    public void onStart() {
        super.onStart();

        updateState(active);
    }

    /**
     * Returns 0 when the rows are not built yet or no row matches the position, the same value a
     * new configuration starts with.
     */
    public int getKeyIdImage(LogoPosizione posizione) {
        if (itemLoghiConf != null) {
            for (ItemStpLogo logo : itemLoghiConf) {
                if (posizione.equals(logo.getLogoPosizione())) {
                    return logo.getPosizioneLogo();
                }
            }
        }

        return 0;
    }

    /**
     * The listener returns true when inactive, consuming touches on the overlay so the rows
     * beneath cannot be used. The null check allows calls before onCreateView.
     */
    public void updateState(boolean isAttivo) {
        this.active = isAttivo;
        if (llDisable != null) {
            llDisable.setOnTouchListener((view, motionEvent) -> !isAttivo);
            llDisable.setVisibility((active) ? View.GONE : View.VISIBLE);
        }
    }

    public enum LogoPosizione {
        INTEZIONE,
        PIEPAGINA;
    }
}
