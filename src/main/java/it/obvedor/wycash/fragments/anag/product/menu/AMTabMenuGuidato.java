/*
 * Edits the sections of a guided menu, each shown as a SezioneView stacked in llSezioni. Sections
 * are loaded from a copied menu or from oldProd. Adding and editing both use
 * NewOrEditSezioneMenuDialog, after which relaod rebuilds every view sorted by ordinamento.
 * Deleting removes a view from both the layout and sezioneViewList, which getSezioneMenu reads for
 * the host. isModified tracks every change except the plain initial load.
 */
package it.obvedor.wycash.fragments.anag.product.menu;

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
import it.obvedor.wycash.dialogs.menu.NewOrEditSezioneMenuDialog;
import it.obvedor.wycash.evalue.MenuType;
import it.obvedor.wycash.gui.SezioneView;
import it.obvedor.wycash.interfaces.IFragmentModified;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.menu.SezioneMenu;
import it.obvedor.wycash.models.users.Cassiere;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AMTabMenuGuidato extends Fragment implements IFragmentModified {
    private AppCompatButton btAddSezione;
    private LinearLayout llSezioni;
    private boolean isModified;
    private Prodotto oldProd;
    private Cassiere cassiere;
    private DBHandler dbHandler;
    private MenuType menuType;
    /**
     * Views currently shown, in display order; getSezioneMenu, getMaxOfOrdinamento and relaod all
     * read it.
     */
    private List<SezioneView> sezioneViewList;
    /**
     * Every section passed to createSezione, used only to skip adding it twice; loadPage replaces
     * it, and deleted sections stay in it.
     */
    private ArrayList<SezioneMenu> sezioneMenus;
    private int idCopied;

    /**
     * Used only by the system when it rebuilds the screen: such a tab has none of its data and
     * removes itself, so the screen's new tab takes its place.
     */
    public AMTabMenuGuidato() {
        this(null, null, null, 0);
    }

    public AMTabMenuGuidato(Prodotto oldProd, Cassiere cassiere, MenuType menuType, int menuEsplosioneCopied) {
        this.oldProd = oldProd;
        this.cassiere = cassiere;
        this.menuType = menuType;
        this.idCopied = menuEsplosioneCopied;
        // A copied menu starts as modified.
        this.isModified = menuEsplosioneCopied > 0;
        this.sezioneMenus = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (cassiere == null)
            getParentFragmentManager().beginTransaction().remove(this).commit();
        dbHandler = DBHandler.getInstance(getActivity());
        // Created here rather than in the constructor, but still before onCreateView calls
        // loadPage.
        this.sezioneViewList = new ArrayList<>();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.ap_m_guidata_fragment, container, false);
        btAddSezione = (AppCompatButton) view.findViewById(R.id.btAddSezione);
        llSezioni = (LinearLayout) view.findViewById(R.id.llSezioni);

        btAddSezione.setOnClickListener(v -> {
            // The next free ordinamento is the largest shown plus 1, e.g. sections with 1 and 3
            // give 4, and no sections gives 1.
            long num = getMaxOfOrdinamento();
            NewOrEditSezioneMenuDialog addNewSezioneDialog = new NewOrEditSezioneMenuDialog(getActivity(), cassiere, oldProd, menuType, num);
            addNewSezioneDialog.setOnDismissListener(dialog -> {
                if (addNewSezioneDialog.getSezioneMenu() != null) {
                    // createSezione only registers the new section in sezioneViewList; relaod then
                    // redraws every view, the new one included, in sorted order.
                    createSezione(addNewSezioneDialog.getSezioneMenu());
                    relaod();
                    // When the dialog asks to reopen, performClick starts the same flow again, so
                    // the next section gets a newly computed ordinamento.
                    if (addNewSezioneDialog.riapri()) {
                        btAddSezione.performClick();
                    }
                }
            });
            addNewSezioneDialog.show();
        });
        loadPage();
        return view;
    }

    private long getMaxOfOrdinamento() {
        long max = 0;
        for (SezioneView sezioneView : sezioneViewList) {
            SezioneMenu sezioneMenu = sezioneView.getSezioneMenu();
            if (sezioneMenu.getOrdinamento() > max) {
                max = sezioneMenu.getOrdinamento();
            }

        }
        return max + 1;
    }

    public void loadPage() {
        llSezioni.removeAllViews();
        sezioneViewList.clear();
        ArrayList<SezioneMenu> sezioni;
        if (idCopied > 0) {
            sezioni = dbHandler.getSezioniMenuByIdMenu(idCopied);
        } else {
            if (oldProd == null) {
                sezioni = new ArrayList<>();
            } else {
                sezioni = dbHandler.getSezioniMenuByIdMenu(oldProd.getId());
            }
        }
        sezioneMenus = sezioni;
        // Loading goes through createSezione, which sets isModified, so the previous value is
        // saved and restored: a plain load is not an edit, while a copy stays modified.
        boolean wasModified = isModified;
        for (SezioneMenu sezioneMenu : sezioni) {
            llSezioni.addView(createSezione(sezioneMenu));
        }
        isModified = wasModified;

    }

    /**
     * Registers the section in the list that getSezioneMenu reads, but does not add it to the
     * layout; callers do that. Every call sets isModified; loadPage restores the previous value
     * after loading saved sections.
     */
    private SezioneView createSezione(SezioneMenu sezioneMenu) {

        if (!sezioneMenus.contains(sezioneMenu)) {
            sezioneMenus.add(sezioneMenu);
        }
        SezioneView sezioneView = new SezioneView(getActivity(), sezioneMenu, menuType);
        sezioneView.setOnDeleteClickListner(handlerDelete);
        sezioneView.setOnEditClickListner(handlerEdit);
        sezioneViewList.add(sezioneView);
        isModified = true;
        return sezioneView;
    }

    /**
     * Takes the sections from the current views and sorts them ascending by ordinamento, compared
     * as doubles. Collections.sort is stable, so equal values keep their current order. It then
     * clears the layout and the list and recreates every view, which also sets isModified.
     */
    private void relaod() {
        ArrayList<SezioneMenu> sezioneMenus = getSezioneMenu();
        Collections.sort(sezioneMenus, (o1, o2) -> Double.compare(o1.getOrdinamento(), o2.getOrdinamento()));
        llSezioni.removeAllViews();
        sezioneViewList.clear();
        for (SezioneMenu sezioneMenu : sezioneMenus) {
            llSezioni.addView(createSezione(sezioneMenu));
        }
    }


    public ArrayList<SezioneMenu> getSezioneMenu() {
        ArrayList<SezioneMenu> sezioneMenus = new ArrayList<>();
        for (SezioneView sezioneView : sezioneViewList) {
            sezioneMenus.add(sezioneView.getSezioneMenu());
        }
        return sezioneMenus;
    }

    @Override
    public boolean isModified() {
        return isModified;
    }

    @Override
    public void reLaunch() {
    }

    @Override
    public void setClosed() {
    }

    @Override
    public void clearView() {

    }

    /**
     * The button's tag holds its SezioneView, the same tag handlerEdit casts to SezioneView.
     * Removal happens only after confirmation, and the section stays in sezioneMenus.
     */
    private final View.OnClickListener handlerDelete = v -> {
        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), "Attenzione", "Sei sicuro di volere eliminare la sezione ?");
        confirmDialog.setPositiveButton("Elimina", view -> {
            sezioneViewList.remove((View) v.getTag());
            llSezioni.removeView((View) v.getTag());
            isModified = true;
        });
        confirmDialog.setNegativeButton("Annulla", null);
        confirmDialog.show();
    };

    private final View.OnClickListener handlerEdit = v -> {
        SezioneView sezioneView = (SezioneView) v.getTag();
        NewOrEditSezioneMenuDialog addNewSezioneDialog = new NewOrEditSezioneMenuDialog(getActivity(), cassiere, oldProd, sezioneView.getSezioneMenu(), menuType);
        addNewSezioneDialog.setOnDismissListener(dialog -> {
            // Only a dismissal that reports an edit refreshes anything: updateSchema redraws the
            // view, and relaod sorts again, since ordinamento may have changed.
            if (addNewSezioneDialog.isEdited()) {
                sezioneView.updateSchema();
                isModified = true;
                relaod();
            }
        });
        addNewSezioneDialog.show();
    };

}
