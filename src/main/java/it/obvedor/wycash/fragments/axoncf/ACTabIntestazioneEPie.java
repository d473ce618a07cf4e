/*
 * Shows the header and footer print rows as two tabbed pages and reads or writes the selected page
 * through the IConfAxon callbacks. onCreateView binds the views, wires the buttons and tab
 * listener, then loadActivity builds both pages and starts the first read. tabSelected is the page
 * that every button, read and write acts on. Leaving a page with unsaved edits asks the user
 * first; otherwise the new page is read after a 200 ms delay. The closed flag, set by setClosed
 * and cleared by reLaunch or view creation, makes tab selections do nothing.
 */
package it.obvedor.wycash.fragments.axoncf;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.ViewPagerAdapter;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.AxonOpType;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.interfaces.IFragmentModified;
import it.obvedor.wycash.interfaces.axon.IAxonFunctionFG;
import it.obvedor.wycash.interfaces.axon.IConfAxon;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.modelli.ModelPrinter;

public class ACTabIntestazioneEPie extends Fragment implements IFragmentModified {
    /**
     * Null until loadActivity runs, which is why isModified and clearView check for null.
     */
    private IAxonFunctionFG tabSelected;
    private AppCompatButton btInvia, btPredisponi, btReset, btLeggi;
    private ViewPagerAdapter adapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private final ModelPrinter modelloFiscale;
    private final IConfAxon confAxon;
    /**
     * While true, tab selection events are ignored: no confirmation prompt and no read.
     */
    private boolean closed;
    /**
     * Kept so that another tab change while this dialog is still showing does not open a second
     * one.
     */
    private ConfirmDialog confirmSwitchFragm = null;
    /**
     * Set only by bind; loadActivity does nothing before the views and adapter exist.
     */
    private boolean isBind;

    public ACTabIntestazioneEPie(IConfAxon confAxon, ModelPrinter modelloFiscale) {
        this.confAxon = confAxon;
        this.modelloFiscale = modelloFiscale;
        this.isBind = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(WycashModels.tabletView() ? R.layout.ac_tab_progm_rt500 : R.layout.ac_tab_progm_rt, container, false);
        bind(view);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (!closed) {
                    // tabSelected still holds the page being left, because it is reassigned only
                    // after this check, so the check sees that page's edits.
                    if (tabSelected.isModified()) {
                        notChangeFragment((Fragment) tabSelected, adapter.getItem(tabLayout.getSelectedTabPosition()));
                    } else {
                        tabSelected = (IAxonFunctionFG) adapter.getItem(tabLayout.getSelectedTabPosition());
                        // The read is delayed 200 ms and skipped if the fragment has lost its
                        // context by then.
                        new Handler().postDelayed(() -> {
                            if (getContext() != null)
                                launchLettura(new CustomProgressDialog(getContext()));
                        }, 200);
                    }
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        btReset.setOnClickListener(view1 -> tabSelected.reset());
        btLeggi.setOnClickListener(view1 -> launchLettura(new CustomProgressDialog(getContext())));
        btInvia.setOnClickListener(view1 -> launchSave());
        btPredisponi.setOnClickListener(view1 -> tabSelected.predisponi(confAxon.getHandlerDb()));
        // With only two pages, a limit of one keeps both pages alive.
        viewPager.setOffscreenPageLimit(1);
        tabLayout.setupWithViewPager(viewPager);
        // Returning true consumes every touch, so pages cannot be swiped and only the tabs change
        // page, which keeps switches going through the check in onTabSelected.
        viewPager.setOnTouchListener((v, event) ->  true);
        // Runs after bind has set isBind, so the pages are built here and the first read starts.
        loadActivity();
        closed = false;
        return view;
    }

    private void loadActivity() {
        // Clearing the pager, tabs and adapter first means a repeated call does not add duplicate
        // pages.
        if (isBind) {
            viewPager.removeAllViews();
            tabLayout.removeAllTabs();
            adapter.clear();
            // Both pages get the same row size, taken from the base model.
            ACTabRow tabIntestazione = new ACTabRow(AxonOpType.INTESTAZIONE, modelloFiscale.getModelloBase().getRowSize());
            ACTabRow tabPie = new ACTabRow(AxonOpType.PIE, modelloFiscale.getModelloBase().getRowSize());
            tabSelected = tabIntestazione;
            adapter.addFragment(tabIntestazione, "Intestazione");
            adapter.addFragment(tabPie, "Piè");
            viewPager.setAdapter(adapter);
            launchLettura(new CustomProgressDialog(getContext()));
        }
    }

    private void launchSave() {
        // The writer is built by tabSelected.launchSave() when this call starts. Status 0 means
        // success; any other status shows the returned errors, except 16.
        confAxon.launchWriteAxon(tabSelected.getAxonOpType(), (status, errors) -> {
            if (status != 0) {
                if (status == 16) {
                    // The printer asks for a fiscal closure first: offer it, then retry the save
                    ConfirmDialog confirm = new ConfirmDialog(getContext(), "Attenzione", errors + "?");
                    confirm.setPositiveButton("Conferma", view -> confAxon.doChiusuraFiscale(data -> {
                        if (data.getStatus() != 0) {
                            MessageController.generateMessage(getContext(), confAxon.getCassiere(), DialogType.ERROR, "Errore nella chiusura fiscale.\n" + AxonMicrelecReplyPacketData.getErrors(data.getStatus()), null);
                        } else {
                            // Retries the whole save once the closure reports status 0.
                            launchSave();
                        }
                    }));
                    confirm.setNegativeButton("Annulla", null);
                    confirm.show();
                } else {
                    MessageController.generateMessage(getContext(), confAxon.getCassiere(), DialogType.ERROR, errors, null);
                }
            } else {
                // Closing the success message re-reads the page with no progress dialog.
                MessageController.generateMessage(getContext(), confAxon.getCassiere(), DialogType.SUCCESS, "Righe aggiornate correttamente!", view -> launchLettura(null));
            }
        }, tabSelected.launchSave());
    }

    private void launchLettura(CustomProgressDialog progressDialog) {
        // The reader built by the page and launchReadAxon get the same progress dialog, which is
        // null after a save.
        confAxon.launchReadAxon(tabSelected.getAxonOpType(), progressDialog, true, tabSelected.launchLettura(progressDialog));
    }

    private void bind(View view) {
        btPredisponi = view.findViewById(R.id.btPredisponi);
        btReset = view.findViewById(R.id.btReset);
        btInvia = view.findViewById(R.id.btInvia);
        btLeggi = view.findViewById(R.id.btLeggi);
        tabLayout = view.findViewById(R.id.tabs);
        viewPager = view.findViewById(R.id.pager);
        // The child fragment manager nests the two pages under this fragment.
        adapter = new ViewPagerAdapter(getChildFragmentManager());
        isBind = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    }

    @Override
    public boolean isModified() {
        return tabSelected != null && tabSelected.isModified();
    }

    @Override
    public void setClosed() {
        this.closed = true;
    }

    @Override
    public void clearView() {
        if (tabSelected != null) {
            tabSelected.clearView();
        }
    }

    @Override
    public void reLaunch() {
        this.closed = false;
        new Handler().postDelayed(() -> {
            if (getContext() != null)
                launchLettura(new CustomProgressDialog(getContext()));
        }, 200);
    }

    /**
     * Continuing discards the current page's edits with clearView, then makes next current and
     * reads it if next is not null. Cancelling moves the tab strip and pager back to prev.
     */
    public void notChangeFragment(Fragment prev, Fragment next) {
        if (confirmSwitchFragm == null || !confirmSwitchFragm.isShowing()) {
            confirmSwitchFragm = new ConfirmDialog(getContext(), getString(R.string.warning), "Ci sono modifiche non salvate.\nContinuando le modifiche verranno eliminate!");
            confirmSwitchFragm.setPositiveButton("Continua", view -> {
                tabSelected.clearView();
                if (next != null) {
                    tabSelected = (IAxonFunctionFG) next;
                    new Handler().postDelayed(() -> {
                        if (getContext() != null)
                            launchLettura(new CustomProgressDialog(getContext()));
                    }, 200);
                }
            });
            confirmSwitchFragm.setNegativeButton("Annulla", view -> {
                // Finds prev's index in the adapter so the tab strip, pager and selected tab can
                // all be set to it.
                int position = adapter.getPosItem(prev);
                tabLayout.setScrollPosition(position, 0f, true);
                viewPager.setCurrentItem(position);
                tabLayout.getTabAt(position).select();
            });
            confirmSwitchFragm.show();
        }
    }
}
