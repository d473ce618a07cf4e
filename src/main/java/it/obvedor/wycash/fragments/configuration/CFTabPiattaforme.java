/*
 * Edits the WyDelivery platform settings: whether the module is used, which price list it uses,
 * how long to wait before an order prints, and the delivery printer's model, IP, copies, beep and
 * COM port. onCreateView binds the views and reads the configured model id into lastid. It hides
 * every section, reveals them from the activation object and configuration, wires the listeners,
 * then posts a LoaderTask. The task reads the stored WYDELIVERY printer record and the price lists
 * in the background, then fills the spinners and printer fields. The owning screen reads the
 * public getters for the current widget state; getStpComanda writes that state into the shared
 * stpComanda field, which the layout dialog can also replace.
 */
package it.obvedor.wycash.fragments.configuration;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import it.brasabex.guielementlibrary.SwitchView;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.anagrafica.NewOrEditStampanteComandeDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.Listino;
import it.obvedor.wycash.models.StpComanda;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.modelli.ModelloBasePrinter;
import it.obvedor.wycash.models.modelli.TypePrinter;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.workers.printer.TestPrinterWorker;

import java.util.ArrayList;

public class CFTabPiattaforme extends Fragment {

    /**
     * These three are null when the system rebuilds the tab through the no-argument constructor.
     */
    private final Cassiere cassiere;
    private final Configuration configuration;
    private final ActivationObject ao;

    //Wydelivery
    private SwitchView useWydelivery;
    private AppCompatSpinner spinnerListinoWydelivery;
    private LinearLayout llConfWyDelivery,llWydelivery,llConfStampanteWYDelivery;
    private AppCompatSpinner spnTempoStampa;
    private AppCompatEditText edtTempoStampa;
    private AppCompatButton btLayoutStampa;

    /**
     * Set by the loader, by the layout dialog's dismiss and by getStpComanda, so each sees the
     * others' latest record.
     */
    private StpComanda stpComanda;
    private AppCompatSpinner spnTipo, spinBeep, spinCopie;
    private ImageButton testPrinter;

    private LinearLayout llBeep, llIp,llCom,llConfIp;
    private AppCompatEditText ip;
    private DBHandler db;
    /**
     * Configured delivery model id, or 0 when no model is configured; it decides whether the
     * layout button reads the stored record or builds a blank one.
     */
    private long lastid;
    private AppCompatSpinner spinnerComDCR;
    /**
     * Null until the loader finishes; its order matches the positions in spinnerListinoWydelivery.
     */
    private ArrayList<Listino> listini;

    public CFTabPiattaforme(Cassiere cassiere,Configuration configuration,ActivationObject ao){
        this.cassiere = cassiere;
        this.configuration = configuration;
        this.ao = ao;
        this.lastid = 0;
    }
    /**
     * Used only by the system when it rebuilds the screen: such a tab has none of its data and
     * removes itself, so the screen's new tab takes its place.
     */
    public CFTabPiattaforme() {
        this(null, null, null);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (configuration == null)
            getParentFragmentManager().beginTransaction().remove(this).commit();
        // The database handler is fetched even when the tab is being removed.
        db = DBHandler.getInstance(getActivity());
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cf_wydelivery_fragment, container, false);

        useWydelivery = view.findViewById(R.id.useWydelivery);
        spinnerListinoWydelivery = view.findViewById(R.id.spinnerListinoWydelivery);
        llConfWyDelivery = view.findViewById(R.id.llConfWyDelivery);
        spnTempoStampa = view.findViewById(R.id.spnStampaOrdine);
        edtTempoStampa = view.findViewById(R.id.edtTempoEvasione);
        btLayoutStampa = view.findViewById(R.id.btLayoutStampante);

        llWydelivery = view.findViewById(R.id.llWydelivery);
        testPrinter = view.findViewById(R.id.test);
        spinCopie = view.findViewById(R.id.spinCopie);
        spinBeep = view.findViewById(R.id.spinBeep);
        ip = view.findViewById(R.id.edtIpStampa);
        spnTipo = view.findViewById(R.id.spinTipo);
        spinnerComDCR = view.findViewById(R.id.spinnerComDCR);
        llBeep = view.findViewById(R.id.llBeep);
        llIp = view.findViewById(R.id.llIp);
        llCom = view.findViewById(R.id.llComDCR);
        llConfIp = view.findViewById(R.id.llConfIp);
        llConfStampanteWYDelivery = view.findViewById(R.id.llConfStampante);

        // For example, a configured model with id 3 gives lastid 3, and no configured model gives
        // 0.
        lastid = configuration.getModelloDelivery() != null ? configuration.getModelloDelivery().getIdModello() : 0;

        btLayoutStampa.setOnClickListener(v -> {
            // A local copy is used, so the field changes only when the dialog hands back a record.
            StpComanda tempStp = stpComanda;

            if(tempStp == null) {
                if(lastid > 0){
                    tempStp = db.getStpComandaByType(TypePrinter.WYDELIVERY,null);
                }else{
                    // Blank record whose model index is the current spinner position, with NESSUNA
                    // as its base printer.
                    tempStp = new StpComanda(0, "", "", 0, 0, 0, 0, 0, spnTipo.getSelectedItemPosition(),
                            ModelloBasePrinter.NESSUNA, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1,
                            1, 0, 0);
                }
            }

            NewOrEditStampanteComandeDialog dialog = NewOrEditStampanteComandeDialog.display(getChildFragmentManager(), cassiere,null, tempStp,TypePrinter.WYDELIVERY);
            dialog.updateDismiss(dialog1 -> {
                // If the dialog gives back null, the previous record stays in place.
                if (dialog.getreceivedStpComanda() != null) {
                    stpComanda = dialog.getreceivedStpComanda();
                }
            });
        });
        testPrinter.setOnClickListener(v -> {
            ModelloBasePrinter modelloBasePrinter = getPrinter();
            // The test runs when an IP is typed or the chosen model needs none; beep is on only at
            // spinner position 1.
            if (!ip.getText().toString().trim().isEmpty() || !modelloBasePrinter.needIp()) {
                new TestPrinterWorker(getActivity(), modelloBasePrinter, ip.getText().toString().trim(), spinBeep.getSelectedItemPosition() == 1).execute();
            } else {
                MessageController.generateMessage(getContext(), cassiere, DialogType.ERROR, "Inserire un ip valido!", null);
            }
        });

        spnTempoStampa.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 means no print delay, which getTempoStampaWyDelivery reports as -1;
                // any other position shows the field, filled with the saved positive delay or else
                // 5.
                if(position == 0){
                    edtTempoStampa.setVisibility(View.GONE);
                }else{
                    if(configuration.getTmpStampaOrdineWyDelivery() > 0){
                        edtTempoStampa.setVisibility(View.VISIBLE);
                        edtTempoStampa.setText(String.valueOf(configuration.getTmpStampaOrdineWyDelivery()));
                    }else{
                        edtTempoStampa.setVisibility(View.VISIBLE);
                        edtTempoStampa.setText(String.valueOf(5));
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Everything starts hidden and is shown only when the activation object has the module
        // active.
        llWydelivery.setVisibility(View.GONE);
        llConfWyDelivery.setVisibility(View.GONE);
        llConfStampanteWYDelivery.setVisibility(View.GONE);

        if(ao.getModuloWydeliveryActive()){
            llWydelivery.setVisibility(View.VISIBLE);
            if(configuration.isUseWydelivery() == true){
                useWydelivery.setChecked(true);
                llConfWyDelivery.setVisibility(View.VISIBLE);

                if(configuration.getTmpStampaOrdineWyDelivery() > 0){
                    // The selection listener is already registered, so this selection also fills
                    // the delay field.
                    spnTempoStampa.setSelection(1,true);
                }else{
                    spnTempoStampa.setSelection(0,true);
                }
            }
        }

        useWydelivery.setOnCheckedChangeListener((compoundButton, b) -> {
            llConfWyDelivery.setVisibility(b ? View.VISIBLE : View.GONE);
            if(!b){
                llConfStampanteWYDelivery.setVisibility(View.GONE);
            }else{
                // The printer section reopens only when a model beyond the first spinner entry is
                // chosen.
                if(spnTipo.getSelectedItemPosition() > 0){
                    llConfStampanteWYDelivery.setVisibility(View.VISIBLE);
                }
            }
        });

        spnTipo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int i, long id) {
                updateGraphicStampante(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Default COM port index 6, which getStpComanda stores as 7.
        spinnerComDCR.setSelection(6);

        // Posting runs the loader after onCreateView has returned and the view exists.
        view.post(() -> new LoaderTask().execute());

        return view;
    }

    public ModelloBasePrinter getPrinter(){
        // Maps the model spinner position to a printer type, using the activation object.
        return ModelloBasePrinter.getPrinter(getContext(), TypePrinter.WYDELIVERY,getIdModelloWydelivery(),ao);
    }

    public int getIdModelloWydelivery(){
        // Returns 0 before the view has been created.
        return spnTipo != null ? spnTipo.getSelectedItemPosition() : 0 ;
    }

    private void updateGraphicStampante(final int selection) {
        // TERMICAAXON shows IP and beep and hides COM; NESSUNA hides the printer section; any
        // other model hides IP and beep and resets beep to 0, so no beep is stored. The COM row is
        // left as it was in those last two cases.
        ModelloBasePrinter railPrinter = ModelloBasePrinter.getPrinter(getContext(), TypePrinter.WYDELIVERY,selection,ao);
        switch (railPrinter) {
            case TERMICAAXON:
                llConfStampanteWYDelivery.setVisibility(View.VISIBLE);
                llConfIp.setVisibility(View.VISIBLE);
                llIp.setVisibility(View.VISIBLE);
                llCom.setVisibility(View.GONE);
                llBeep.setVisibility(View.VISIBLE);
                break;
            case NESSUNA:
                llConfIp.setVisibility(View.GONE);
                llConfStampanteWYDelivery.setVisibility(View.GONE);
                break;
            default:
                llConfStampanteWYDelivery.setVisibility(View.VISIBLE);
                llConfIp.setVisibility(View.VISIBLE);
                llIp.setVisibility(View.GONE);
                llBeep.setVisibility(View.GONE);
                spinBeep.setSelection(0);
                break;
        }
    }


    //Wydelvery
    public int getUseWydelivery(){
        // Returns an int flag: 1 when the switch is on, 0 when it is off or not yet created.
        return useWydelivery == null ? 0 : useWydelivery.isChecked() ? 1 : 0;
    }
    public String getIpModelloWydelivery(){
        // Empty when the module is off.
        return useWydelivery != null && useWydelivery.isChecked() ? ip.getText().toString().trim() : "";
    }

    public int getNumeroCopieWydelivery(){

        // Spinner positions are 0-based, so position 0 means 1 copy; it also gives 1 when the
        // module is off.
        return useWydelivery != null && useWydelivery.isChecked() ?  (spinCopie.getSelectedItemPosition() + 1) : 1;
    }

    public int getListinoWydelivery(){
        // Gives the chosen list's id when the module is on or the kiosk licence is active, and 0
        // when lists are missing or empty.
        return (useWydelivery != null && useWydelivery.isChecked()) || ao.CheckWyKioskLicenceActivation()
                ? listini != null && !listini.isEmpty()
                ? listini.get(spinnerListinoWydelivery.getSelectedItemPosition()).getId() : 0
                : 0;
    }

    public int getTempoStampaWyDelivery(){
        // -1 means no delay: the module is off or position 0 is selected; otherwise it returns the
        // typed value parsed as an int.
        return useWydelivery != null && useWydelivery.isChecked()
                ? (spnTempoStampa.getSelectedItemPosition() == 0)
                ? -1
                : Utils.zeroIfNullOrEmptyToInt(edtTempoStampa.getText().toString())
                : -1;
    }

    //STAMPANTE
    public StpComanda getStpComanda() {
        // Returns null before the view has been created.
        if (spnTipo != null) {
            ModelloBasePrinter modelloBasePrinter = getPrinter();
            // Updates the existing record in place, keeping the values this tab does not edit.
            if(stpComanda != null){
                stpComanda.setDescrizione("WYDELIVERY");
                // The IP is kept only for models that need one.
                if(modelloBasePrinter.needIp()){
                    stpComanda.setIpAddress(getIpModelloWydelivery());
                }else{
                    stpComanda.setIpAddress("");
                }
                stpComanda.setBeep(spinBeep.getSelectedItemPosition());
                stpComanda.setCopie(spinCopie.getSelectedItemPosition() + 1);
                // COM spinner position plus one; position 6 is stored as 7.
                stpComanda.setUsbDCR(spinnerComDCR.getSelectedItemPosition()+1);
                stpComanda.setIdModello(spnTipo.getSelectedItemPosition());
                stpComanda.setModelloBasePrinter(modelloBasePrinter);
            }else {
                // Builds a new record when none was loaded or returned by the dialog.
                stpComanda = new StpComanda("WYDELIVERY", getIpModelloWydelivery(), 0, 0,
                        spinBeep.getSelectedItemPosition(), spinCopie.getSelectedItemPosition() + 1, 0,
                        spnTipo.getSelectedItemPosition(), modelloBasePrinter, spinnerComDCR.getSelectedItemPosition() + 1, 0, 0,
                        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0);

                if(!modelloBasePrinter.needIp()){
                    stpComanda.setIpAddress("");
                }
            }
            // Returns the field itself, so changes the caller makes stay in this tab's record.
            return stpComanda;
        } else
            return null;
    }

    /**
     * Reads the database in doInBackground and fills the widgets in onPostExecute on the main
     * thread.
     */
    private class LoaderTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void ignored) {
            // Leaves the widgets untouched if the fragment is no longer attached.
            if (getContext() == null)
                return;

            if(listini != null){
                ArrayList<String> list = new ArrayList<>();
                int counter = 0, position = 0;
                for(Listino list1 : listini){
                    list.add(list1.getDescrizione());
                    // Selects the list matching the configured id; with no match the first entry
                    // stays selected, and with duplicate ids the last match wins.
                    if(list1.getId() == configuration.getIdListinoPiattaforme()){
                        position = counter;
                    }
                    counter++;
                }

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_spinner, list);
                spinnerListinoWydelivery.setAdapter(dataAdapter);
                spinnerListinoWydelivery.setSelection(position);
            }

            //Printer
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_spinner, getContext().getResources().getStringArray(WycashModels.getArrayDelivery(ao)));
            spnTipo.setAdapter(dataAdapter);

            stpComanda = db.getStpComandaByType(TypePrinter.WYDELIVERY,null);
            if (stpComanda != null) {
                // The selected model comes from the configuration, not from the stored record.
                final int pos = configuration.getModelloDelivery() != null ? configuration.getModelloDelivery().getIdModello() : 0;
                spnTipo.setSelection(pos);
                // Called directly so the sections match the model without waiting for the spinner
                // listener.
                updateGraphicStampante(pos);

                ip.setText(stpComanda.getIpAddress());
                // Stored copies and COM port start at 1 and spinner positions at 0; 2 copies
                // selects position 1.
                spinCopie.setSelection(stpComanda.getCopie() - 1);
                spinnerComDCR.setSelection(stpComanda.getUsbDCR() - 1);
                // A stored beep selects position 1, which the test button reads as beep on.
                spinBeep.setSelection(stpComanda.getBeep() ? 1 : 0);
                // Puts the cursor at the end of the IP text.
                ip.setSelection(ip.getText().toString().trim().length());
            } else {
                // No stored record, so the first model is selected.
                spnTipo.setSelection(0);
            }
        }

        @Override
        protected Void doInBackground(Void ...params) {
            // Both reads run off the main thread; the results reach onPostExecute through the
            // fields.
            stpComanda = db.getStpComandaByType(TypePrinter.WYDELIVERY,null);

            listini = db.getAllListini(true);

            return null;
        }
    }
}
