/*
 * A dialog that creates or edits a printer configuration (StpComanda) for one of three printer
 * kinds: COMANDE, WYDELIVERY or PRECONTO. The static display methods store the record, cashier,
 * kind and a fallback printer model in static fields, then show a new instance whose onCreateView
 * reads them. That method builds general, layout and logo tabs into a ViewPager, and the tabs
 * chosen depend on the kind. Save copies the tab values into the existing record or into a new
 * one. Only COMANDE is written to the database; the other kinds just dismiss, and the caller reads
 * the result through getreceivedStpComanda.
 */
package it.obvedor.wycash.dialogs.anagrafica;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.adapters.ViewPagerAdapter;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.DialogFragmentCustom;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.fragments.anag.stpcomanda.STPTabGenerale;
import it.obvedor.wycash.fragments.anag.stpcomanda.STPTabLayout;
import it.obvedor.wycash.fragments.anag.stpcomanda.STPTabLoghi;
import it.obvedor.wycash.models.StpComanda;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.modelli.ModelloBasePrinter;
import it.obvedor.wycash.models.modelli.TypePrinter;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.workers.printer.TestPrinterWorker;

import java.util.Locale;

public class NewOrEditStampanteComandeDialog extends DialogFragmentCustom {
    /**
     * Used as the fragment tag by both display and show.
     */
    private final static String TAG = "dialog_new_edit_stampante_comande";
    /**
     * These statics are shared by every instance: display sets them before show, and onCreateView
     * and the click handlers read them, so a later display call replaces them for any dialog still
     * open.
     */
    private static Cassiere cassiere;
    private static StpComanda receivedStpComanda;
    private static TypePrinter typeStampante;
    /**
     * Fallback model: the received record's model when editing, or NESSUNA for a new record; used
     * whenever the general tab reports no printer.
     */
    private static ModelloBasePrinter printer;

    private ViewPagerAdapter adapter;
    private ViewPager viewPager;
    private TabLayout tab;
    private DBHandler dbHandler;

    private ImageButton btAccetta;
    private ImageButton btEsci;
    private ImageButton btDelete;
    private AppCompatCheckBox checkList;
    private AppCompatTextView txtTitle;

    /**
     * Created anew in each onCreateView and read later by the selection listener, the save handler
     * and the delayed update.
     */
    private STPTabLayout tabLayout;
    private STPTabLoghi tabLoghi;
    private STPTabGenerale tabGenerale;
    private ActivationObject ao;

    /**
     * Overload for creating a new configuration: the record argument is null.
     */
    public static NewOrEditStampanteComandeDialog display(FragmentManager fragmentManager, Cassiere cass, DialogInterface.OnDismissListener listener, TypePrinter typePrinter) {
        return display(fragmentManager, cass, listener, null, typePrinter);
    }

    public static NewOrEditStampanteComandeDialog display(FragmentManager fragmentManager, Cassiere cass, DialogInterface.OnDismissListener listener, StpComanda receivedStpComanda, TypePrinter typeStampante) {
        NewOrEditStampanteComandeDialog.receivedStpComanda = receivedStpComanda;
        NewOrEditStampanteComandeDialog.cassiere = cass;
        NewOrEditStampanteComandeDialog.typeStampante = typeStampante;
        printer = receivedStpComanda != null ? receivedStpComanda.getTypeStampante() : ModelloBasePrinter.NESSUNA;

        NewOrEditStampanteComandeDialog newOrEditStampanteComandeDialog = new NewOrEditStampanteComandeDialog();
        newOrEditStampanteComandeDialog.setOnDismissListener(listener);
        newOrEditStampanteComandeDialog.show(fragmentManager, TAG);
        return newOrEditStampanteComandeDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState, R.layout.dialog_crea_stampanti);
        dbHandler = DBHandler.getInstance(getContext());
        ao = WycashApplication.getAo(getContext());

        // tab, viewPager, checkList and btDelete are assigned only in bindView, so bindView must
        // have run before this point; the height of 35 is in pixels.
        ViewGroup.LayoutParams params = tab.getLayoutParams();
        params.height = 35;
        tab.setLayoutParams(params);

        adapter = new ViewPagerAdapter(getChildFragmentManager());

        // Fired when the general tab's printer selection changes. Dimensions follow the newly
        // selected position. Logos stay enabled only when the selected printer supports them and
        // the activation is pro.
        AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(tabLayout != null) {
                    // The model is looked up from the kind and the spinner position; for example,
                    // a change of position makes the layout tab show that model's dimensions.
                    tabLayout.updateDimensionState(ModelloBasePrinter.getPrinter(getContext(), typeStampante, position, ao));
                }
                if(tabLoghi != null){
                    tabLoghi.updateState(ModelloBasePrinter.getPrinter(getContext(), typeStampante, position, ao).haveLoghi() && ao.isPro());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };

        // The general tab receives the listener, so its printer selection drives the state of the
        // layout and logo tabs.
        tabGenerale = new STPTabGenerale(receivedStpComanda, typeStampante, ao, onItemSelectedListener, cassiere);
        tabLayout = new STPTabLayout(receivedStpComanda, typeStampante);
        // testPrinterImage is a field initializer, so it is already set when the logo tab is built
        // here.
        tabLoghi = new STPTabLoghi(receivedStpComanda, testPrinterImage);
        // COMANDE gets all three tabs; WYDELIVERY and PRECONTO get only Layout and Loghi, but
        // tabGenerale is still built and is read on save.
        switch (typeStampante) {
            case COMANDE:
                adapter.addFragment(tabGenerale, "Generale");
                adapter.addFragment(tabLayout, "Layout");
                adapter.addFragment(tabLoghi, "Loghi");
                break;
            case WYDELIVERY:
                adapter.addFragment(tabLayout, "Layout");
                adapter.addFragment(tabLoghi, "Loghi");
                break;
            case PRECONTO:
                adapter.addFragment(tabLayout, "Layout");
                adapter.addFragment(tabLoghi, "Loghi");
                break;
        }
        viewPager.setAdapter(adapter);
        // The limit is above the three pages, so no tab is destroyed and every tab's values stay
        // readable on save.
        viewPager.setOffscreenPageLimit(10);
        tab.setupWithViewPager(viewPager);

        btAccetta = v.findViewById(R.id.btSave);
        btEsci = v.findViewById(R.id.btClose);
        txtTitle = v.findViewById(R.id.txtTitleConfStampanti);

        // The checkbox matters only when creating a COMANDE printer; it is hidden and unchecked in
        // every other case, so save always ends by dismissing there.
        if (receivedStpComanda != null || typeStampante.equals(TypePrinter.WYDELIVERY) || typeStampante.equals(TypePrinter.PRECONTO)) {
            checkList.setVisibility(View.GONE);
            checkList.setChecked(false);
        }

        // One listener serves the close, save and delete buttons, and it dispatches on the clicked
        // view's id.
        View.OnClickListener save = v1 -> {
            switch (v1.getId()) {
                case R.id.btClose:
                    tabGenerale.resetParamiter();
                    dismiss();
                    break;
                case R.id.btSave:
                    // A break after a warning leaves the switch with the dialog still open and
                    // nothing saved; both checks apply only to COMANDE.
                    if (tabGenerale.getDescrizione().isEmpty() && typeStampante.equals(TypePrinter.COMANDE)) {
                        MessageController.generateMessage(getContext(), cassiere, DialogType.WARNING, "Inserire una descrizione stampante valida!", null);
                        break;
                    }
                    // An IP is required only when the general tab's type is 0.
                    if (tabGenerale.getIp().isEmpty() && tabGenerale.getTipo() == 0 && typeStampante.equals(TypePrinter.COMANDE)) {
                        MessageController.generateMessage(getContext(), cassiere, DialogType.WARNING, "Inserire un indirizzo IP valido!", null);
                        break;
                    }
                    if (receivedStpComanda != null) {
                        // Kept so a failed database update can restore the description and IP; the
                        // other fields copied below stay changed.
                        String oldDesc = receivedStpComanda.getDescrizione();
                        String oldIP = receivedStpComanda.getIpAddress();

                        receivedStpComanda.setDescrizione(tabGenerale.getDescrizione().toUpperCase(Locale.getDefault()));
                        // Type 1 clears the IP; any other type keeps the typed address.
                        if (tabGenerale.getTipo() == 1) {
                            receivedStpComanda.setIpAddress("");
                        } else
                            receivedStpComanda.setIpAddress(tabGenerale.getIp());

                        receivedStpComanda.setBeep(tabGenerale.getBeep());
                        // The general tab's value is stored plus one, so 0 becomes 1; the DCR
                        // value at the line below the spacing settings is offset the same way.
                        receivedStpComanda.setCopie(tabGenerale.getCopie() + 1);

                        receivedStpComanda.setTipoRiepilogo(tabLayout.getTipoRiepilogo());
                        receivedStpComanda.setReportType(tabLayout.getReport());
                        receivedStpComanda.setConfAsporto(tabLayout.getConfAsporto());
                        receivedStpComanda.setConfCoperto(tabLayout.getConfCoperto());
                        receivedStpComanda.setConfDataPezzi(tabLayout.getConfDataPezzi());
                        receivedStpComanda.setConfIntestazione(tabLayout.getConfIntestazione());
                        receivedStpComanda.setConfPiePagina(tabLayout.getConfPiePagina());
                        receivedStpComanda.setConfOperator(tabLayout.getConfOperatore());
                        receivedStpComanda.setConfTavSala(tabLayout.getConfTavSal());
                        receivedStpComanda.setConfPietanze(tabLayout.getConfPietanza());
                        receivedStpComanda.setConfTurno(tabLayout.getConfTurno());
                        receivedStpComanda.setConfVarCom(tabLayout.getConfVarCom());

                        receivedStpComanda.setIdModello(tabGenerale.getTipo());
                        // Same fallback rule as getPrinter().
                        receivedStpComanda.setModelloBasePrinter(tabGenerale.getPrinter() == null ? printer : tabGenerale.getPrinter());
                        receivedStpComanda.setNumPezzi(tabLayout.getNumPezzi());
                        receivedStpComanda.setRigaVuota(tabLayout.getRigaVuota());
                        receivedStpComanda.setStampaPrezzi(tabLayout.getStampaPrezzi());
                        receivedStpComanda.setRaggruppaMovimenti(tabGenerale.getRaggruppaMovimenti());

                        receivedStpComanda.setSpaceStart(tabLayout.getSpaceStart());
                        receivedStpComanda.setSpaceEnd(tabLayout.getSpaceEnd());

                        receivedStpComanda.setUsbDCR(tabGenerale.getComDCR() + 1);

                        // The layout tab returns an int here; only 1 means true.
                        receivedStpComanda.setRaggruppatiCat(tabLayout.isRaggruppaCat() == 1);
                        receivedStpComanda.setKeyLogoIntestazione(tabLoghi.getKeyIdImage(STPTabLoghi.LogoPosizione.INTEZIONE));
                        receivedStpComanda.setKeyLogoPiePagina(tabLoghi.getKeyIdImage(STPTabLoghi.LogoPosizione.PIEPAGINA));

                        receivedStpComanda.setRaggruppamentiEsclusi(tabLayout.getRagguppamentiEsclusi());

                        // Non-COMANDE kinds are not written to the database here: the record is
                        // changed in place and the caller reads it after dismissal.
                        if (typeStampante.equals(TypePrinter.COMANDE)) {
                            if (dbHandler.updateStpComanda(receivedStpComanda))
                                dismiss();
                            else {
                                receivedStpComanda.setDescrizione(oldDesc);
                                receivedStpComanda.setIpAddress(oldIP);
                                MessageController.generateMessage(getContext(), cassiere, DialogType.ERROR, getActivity().getResources().getString(R.string.generic_error), null);
                            }
                        } else dismiss();

                    } else {

                        // Arguments are positional, so their order must match the StpComanda
                        // constructor.
                        StpComanda newStpComanda = new StpComanda(
                                tabGenerale.getDescrizione().toUpperCase(Locale.getDefault()),
                                tabGenerale.getIp(),
                                tabLayout.getReport(),
                                tabGenerale.getBeep(),
                                tabGenerale.getCopie() + 1,
                                tabGenerale.getTipo(),
                                getPrinter(),
                                tabGenerale.getComDCR() + 1,
                                tabLayout.getRigaVuota(),
                                tabLayout.getNumPezzi(),
                                tabGenerale.getRaggruppaMovimenti(),
                                tabLayout.getSpaceStart(),
                                tabLayout.getSpaceEnd(),
                                tabLayout.getStampaPrezzi(),
                                tabLoghi.getKeyIdImage(STPTabLoghi.LogoPosizione.INTEZIONE),
                                tabLoghi.getKeyIdImage(STPTabLoghi.LogoPosizione.PIEPAGINA),
                                tabLayout.getConfTavSal(),
                                tabLayout.getConfOperatore(),
                                tabLayout.getConfCoperto(),
                                tabLayout.getConfAsporto(),
                                tabLayout.getConfTurno(),
                                tabLayout.getConfPietanza(),
                                tabLayout.getConfVarCom(),
                                tabLayout.getConfDataPezzi(),
                                tabLayout.getConfIntestazione(),
                                tabLayout.getConfPiePagina(),
                                tabLayout.getTipoRiepilogo(),
                                tabLayout.isRaggruppaCat());

                        // New records clear the IP when the chosen model does not need one, while
                        // edits clear it on type 1.
                        if (!getPrinter().needIp())
                            newStpComanda.setIpAddress("");

                        newStpComanda.setRaggruppamentiEsclusi(tabLayout.getRagguppamentiEsclusi());

                        if (typeStampante.equals(TypePrinter.COMANDE)) {
                            // The return value is the new row id, and any value above 0 counts as
                            // success.
                            long i = dbHandler.creaStpComanda(newStpComanda, typeStampante);
                            if (i > 0) {
                                // Unchecked: the new record, with its id, goes into the static
                                // field for the caller, and the dialog closes. Checked: the form
                                // is reset for another entry and stays open.
                                if (!checkList.isChecked()) {
                                    NewOrEditStampanteComandeDialog.receivedStpComanda = newStpComanda;
                                    NewOrEditStampanteComandeDialog.receivedStpComanda.setId((int) i);
                                    dismiss();
                                } else {
                                    tabGenerale.resetParamiter();
                                }
                            } else
                                MessageController.generateMessage(getContext(), cassiere, DialogType.ERROR, getActivity().getResources().getString(R.string.generic_error), null);
                        } else {
                            dismiss();
                        }
                    }
                    break;
                case R.id.btDelete:
                    // Deletion happens only on the positive button, which also clears the static
                    // record, so getreceivedStpComanda returns null afterwards.
                    ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), "Attenzione", "Sei sicuro di volere eliminare la configurazione stampante?");
                    confirmDialog.setPositiveButton("Sono sicuro", v2 -> {
                        dbHandler.deleteStpComanda(receivedStpComanda.getId());
                        receivedStpComanda = null;
                        dismiss();
                    });
                    confirmDialog.setNegativeButton("Annulla", null);
                    confirmDialog.show();
                    break;

            }

        };

        btAccetta.setOnClickListener(save);
        btEsci.setOnClickListener(save);
        btDelete.setOnClickListener(save);
        // The delete button is wired but is hidden in every case handled here.
        btDelete.setVisibility(View.GONE);

        if (receivedStpComanda != null) {
            txtTitle.setText("Aggiorna Stampante");
            // Runs 200 ms later on the view's queue, after the pager has been set up. All three
            // kinds get the same logo update, based on the saved record's model and the pro
            // activation.
            v.postDelayed(() -> {
                switch (typeStampante){
                    case COMANDE:
                    case PRECONTO:
                    case WYDELIVERY:
                        if (tabLoghi != null) {
                            tabLoghi.updateState(receivedStpComanda.haveLoghi() && ao.isPro());
                        }
                        break;
                }

                // Dimensions come from the saved record's model, not from the spinner position.
                tabLayout.updateDimensionState(receivedStpComanda.getTypeStampante());
            }, 200);
        }
        return v;
    }

    @Override
    protected void bindView(View v) {
        viewPager = v.findViewById(R.id.pager);
        tab = v.findViewById(R.id.tabs);
        checkList = v.findViewById(R.id.checkClose);
        btDelete=v.findViewById(R.id.btDelete);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // The width is 900 dp converted to pixels, or MATCH_PARENT in portrait. The height is
            // MATCH_PARENT on wide screens and otherwise the same 900 dp value.
            int widthDP = Utils.dpToPx(900);
            int heightDP = WycashModels.isWideScreen() ? WindowManager.LayoutParams.MATCH_PARENT : widthDP;

            int width = WycashModels.isPotrait() ? WindowManager.LayoutParams.MATCH_PARENT : widthDP;

            dialog.getWindow().setLayout(width, heightDP);
            dialog.getWindow().setWindowAnimations(R.style.Animations_PopUpMenu_Reflect);

            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
        }
    }

    /**
     * Prefers the general tab's selection and falls back to the static model.
     */
    private ModelloBasePrinter getPrinter() {
        return tabGenerale.getPrinter() == null ? printer : tabGenerale.getPrinter();
    }

    @Override
    public void show(@NonNull FragmentManager manager) {
        super.show(manager, TAG);
    }

    /**
     * Returns the static field, so the value reflects the last save or delete made by any
     * instance.
     */
    public StpComanda getreceivedStpComanda() {
        return receivedStpComanda;
    }

    /**
     * Replaces the listener held in the inherited dismissListener field.
     */
    public void updateDismiss(DialogInterface.OnDismissListener dismiss) {
        this.dismissListener = dismiss;
    }

    /**
     * The clicked view's tag must be an Integer. For WYDELIVERY or PRECONTO with an existing
     * record, the test uses the saved model, IP and beep rather than the current tab values;
     * otherwise the general tab runs the test.
     */
    private final View.OnClickListener testPrinterImage = (v) -> {
        if (receivedStpComanda != null && (typeStampante.equals(TypePrinter.WYDELIVERY) || typeStampante.equals(TypePrinter.PRECONTO))) {
            new TestPrinterWorker(getActivity(), receivedStpComanda.getTypeStampante(), receivedStpComanda.getIpAddress(), receivedStpComanda.getBeep(), (Integer) v.getTag()).execute();
        } else {
            if (tabGenerale != null)
                tabGenerale.testPrinter((Integer) v.getTag());
        }
    };
}
