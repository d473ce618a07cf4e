/*
 * Lets the user pick a menu type for a product from a spinner and shows the matching editor page
 * in the child container, then hands that page's data back to the caller. The spinner listener
 * calls loadPage, which keeps the shown page in fragmentLoad. Every getter reads from fragmentLoad
 * according to its class and falls back to an empty list or a fixed default when a different page,
 * or no page, is loaded. The spinner position is used directly as a MenuType ordinal, so the
 * spinner's items must follow the enum's order.
 */
package it.obvedor.wycash.fragments.anag.product;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import it.obvedor.wycash.R;
import it.obvedor.wycash.evalue.MenuType;
import it.obvedor.wycash.fragments.anag.product.menu.AMTabMenuEsplosione;
import it.obvedor.wycash.fragments.anag.product.menu.AMTabMenuGuidato;
import it.obvedor.wycash.interfaces.IFragmentModified;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.menu.SezioneMenu;
import it.obvedor.wycash.models.users.Cassiere;

import java.util.ArrayList;

public class APTabMenu extends Fragment {
    private final Prodotto oldProd;
    private final Cassiere cassiere;
    private final int idCopied;
    private AppCompatSpinner spnTipoMenu;
    private FragmentManager fragmentManager;
    /**
     * The page currently in the child container, or null when the selected type has none; the
     * getters read from it.
     */
    private Fragment fragmentLoad;
    /**
     * Optional outside listener, told about each selection only after the page for it has been
     * loaded.
     */
    private AdapterView.OnItemSelectedListener onItemSelectedListener = null;

    /**
     * Used only by the system when it rebuilds the screen: such a tab has none of its data and
     * removes itself, so the screen's new tab takes its place.
     */
    public APTabMenu() {
        this(null, null, 0);
    }

    public APTabMenu(Prodotto oldProd,Cassiere cassiere,int idCopied) {
        this.oldProd=oldProd;
        this.cassiere=cassiere;
        this.idCopied=idCopied;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (cassiere == null)
            getParentFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ap_menu_fragment, container, false);
        spnTipoMenu = v.findViewById(R.id.spnTipoMenu);
        fragmentManager = getChildFragmentManager();
        spnTipoMenu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Loading comes first, so the outside listener already sees the new page through
                // the getters.
                loadPage(i);
                if (onItemSelectedListener != null)
                    onItemSelectedListener.onItemSelected(adapterView, view, i, l);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The product's stored menu type is used as the spinner index (0 for a new product), and
        // the listener above loads the page for it.
        spnTipoMenu.setSelection(oldProd != null ? oldProd.getTipoMenu() : 0);
        return v;
    }

    public void loadPage(int pos) {
        Fragment fragment = null;
        // Types not listed below leave fragment null, and the else branch then clears the
        // container. A position outside MenuType.values() throws before any transaction starts.
        switch (MenuType.values()[pos]) {
            case GUIDATO:
            case GUIDATOQTY:
            case ALLYCANEAT:
                fragment = new AMTabMenuGuidato(oldProd,cassiere,MenuType.values()[pos],idCopied);
                break;
            case ESPLOSIONE:
            case FRAZIONE:
                fragment = new AMTabMenuEsplosione(oldProd,cassiere,MenuType.values()[pos],idCopied);
                break;
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (fragment != null) {
            transaction.replace(R.id.fragmentMenu, fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
            fragmentLoad = fragment;
        }else{
            // The old page is removed so the getters stop reading data from a type that is no
            // longer selected.
            if(fragmentLoad!=null){
                transaction.remove(fragmentLoad).commit();
            }
            fragmentLoad=null;
        }
    }

    public ArrayList<SezioneMenu> getSezioneMenu() {
        if (fragmentLoad != null && fragmentLoad instanceof AMTabMenuGuidato) {
            return ((AMTabMenuGuidato) fragmentLoad).getSezioneMenu();
        }
        return new ArrayList<>();
    }

    public ArrayList<Prodotto> getGestioneMenuProdotti() {
        if (fragmentLoad != null && fragmentLoad instanceof AMTabMenuEsplosione) {
            return ((AMTabMenuEsplosione) fragmentLoad).getGestioneMenuProdotti();
        }
        return new ArrayList<>();
    }

    /**
     * Before onCreateView has run there is no spinner, so this reports 0.
     */
    public int getTipoMenu() {
        if (spnTipoMenu != null) {
            return spnTipoMenu.getSelectedItemPosition();
        }
        return 0;
    }

    public boolean isModified() {
        // The loaded page is cast to IFragmentModified, so every page that loadPage creates must
        // implement it.
        if (fragmentLoad != null) {
            return ((IFragmentModified) fragmentLoad).isModified();
        } else {
             // With no page loaded, only a change of menu type counts; for a new product this is
             // always false.
             return oldProd != null && oldProd.getTipoMenu() != getTipoMenu();
        }
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    public int getFrazionamentoListino() {
        if (fragmentLoad != null && fragmentLoad instanceof AMTabMenuEsplosione) {
            return ((AMTabMenuEsplosione) fragmentLoad).getListinoFrazionamento();
        }
        // -1 means no explosion page is loaded, unlike the 0 default returned by
        // getFrazionamentoValorizzazione.
        return -1;
    }

    public int getFrazionamentoValorizzazione() {
        if (fragmentLoad != null && fragmentLoad instanceof AMTabMenuEsplosione) {
            return ((AMTabMenuEsplosione) fragmentLoad).getFrazionamentoValorizzazione();
        }
        return 0;
    }
}
