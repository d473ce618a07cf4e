/*
 * Edits a product's display, scale and sales-platform flags, first filled from an existing product
 * or else from its category's defaults. onCreateView finds the views, hides the optional rows,
 * shows them again according to the licence and the business type, and attaches listeners. It then
 * calls StatWorker, which fills the spinners and sets the values; the listeners react to those
 * values as they are set. Getters turn each switch into 1 or 0 for the caller that saves the
 * product. updateCategoria reloads the category defaults, and updateMenu locks the scale and
 * platform options while the product is a menu.
 */
package it.obvedor.wycash.fragments.anag.product;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.gridlayout.widget.GridLayout;

import it.brasabex.guielementlibrary.EditDecimalText;
import it.brasabex.guielementlibrary.SwitchView;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.adapters.MultiSelectionSpinner;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.dialogs.custom.CustomMessageDialog;
import it.obvedor.wycash.evalue.WyPlateform;
import it.obvedor.wycash.interfaces.IFragmentProduct;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cat.ParametriCategorie;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.modelli.ModelBilancia;
import it.obvedor.wycash.models.products.Prodotto;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class APTabParametri extends Fragment implements IFragmentProduct {
    private LinearLayout linearRiconoscimento, llPlu, llTara, llWyPlateform;
    private AppCompatEditText edtNote, plu;
    private EditDecimalText tara;
    private AppCompatSpinner riconoscimentoBarcodeSpinner;
    private SwitchView apeso, showAsButtonOrder, enablePreferiti, enablePreconto, enableFiscalPrint, abilitato, showAsButton, swtChiusura, swtTurno0, swtMaxOrdinabileAsporto;
    private GridLayout gridParamProd;
    private MultiSelectionSpinner wyPlateformSelect;
    /**
     * Platforms available under the current licences. The multi-selection spinner shows them in
     * this order, so its selected indices are positions in this list.
     */
    private ArrayList<WyPlateform> plateForms;
    private AppCompatTextView txtPlu;
    private final Prodotto oldProd;
    private final Configuration configuration;
    private ParametriCategorie parametriCategorie;
    private final ActivationObject ao;
    /**
     * Tab for the product's button layout; showAsButton turns it on and off.
     */
    private final APTabLayout tabLayoutPulsanti;
    /**
     * Locks the scale and platform options while true; see updateMenu.
     */
    private boolean isMenu = false;
    private ModelBilancia modelBilancia;

    /**
     * Used only by the system when it rebuilds the screen: such a tab has none of its data and
     * removes itself, so the screen's new tab takes its place.
     */
    public APTabParametri() {
        this(null, null, null, null, null, false);
    }

    public APTabParametri(Prodotto oldProd, ParametriCategorie parametriCategorie, Configuration configuration, APTabLayout tabLayoutPulsanti, final ActivationObject ao, boolean isMenu) {
        this.oldProd = oldProd;
        this.configuration = configuration;
        this.parametriCategorie = parametriCategorie;
        this.ao = ao;
        this.tabLayoutPulsanti = tabLayoutPulsanti;

        // A product whose stored menu type is above 0 counts as a menu even when the caller passes
        // false.
        this.isMenu = isMenu || (oldProd != null && oldProd.getTipoMenu() > 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (configuration == null)
            getParentFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ap_visualizzazione_fragment, container, false);

        // Uses the ActivationObject given to the constructor. The same two licence checks decide
        // below whether the platform row is shown at all.
        plateForms = WyPlateform.getPlateformActive(configuration.checkUserWyDelivery(ao), ao.CheckWyKioskLicenceActivation());

        showAsButton = v.findViewById(R.id.showAsButton);
        apeso = v.findViewById(R.id.apeso);
        gridParamProd = v.findViewById(R.id.gridParamProd);
        abilitato = v.findViewById(R.id.abilitato);
        enablePreconto = v.findViewById(R.id.enablePreconto);
        enableFiscalPrint = v.findViewById(R.id.enableFiscalPrint);
        enablePreferiti = v.findViewById(R.id.enablePreferiti);
        showAsButtonOrder = v.findViewById(R.id.showAsButtonOrder);
        wyPlateformSelect = v.findViewById(R.id.wyPlateformSelect);
        llWyPlateform = v.findViewById(R.id.llWyPlateform);

        linearRiconoscimento = v.findViewById(R.id.linearRiconoscimento);
        riconoscimentoBarcodeSpinner = v.findViewById(R.id.selectRiconoscimentoBarcode);

        llPlu = v.findViewById(R.id.llPlu);
        llTara = v.findViewById(R.id.llTara);
        edtNote = v.findViewById(R.id.editNote);
        plu = v.findViewById(R.id.edtPlu);
        txtPlu = v.findViewById(R.id.txtPlu);
        tara = v.findViewById(R.id.edtTara);

        swtChiusura = v.findViewById(R.id.swtChiusura);
        swtTurno0 = v.findViewById(R.id.swtTurno0);
        swtMaxOrdinabileAsporto = v.findViewById(R.id.swtMaxOrdinabile);

        // This local copy, taken from the application, hides the field for the rest of the method,
        // so the visibility checks below use it.
        final ActivationObject ao = WycashApplication.getAo(getContext());

        modelBilancia = configuration.getModelBilancia();

        // All optional rows start hidden; the licence and business-type checks below and the
        // switch listeners show them again.
        linearRiconoscimento.setVisibility(View.GONE);
        llPlu.setVisibility(View.GONE);
        llTara.setVisibility(View.GONE);
        llWyPlateform.setVisibility(View.GONE);
        showAsButtonOrder.setVisibility(View.GONE);
        swtTurno0.setVisibility(View.GONE);
        swtChiusura.setVisibility(View.GONE);

        if(!ao.isLite() && (configuration.checkUserWyDelivery(ao) || ao.CheckWyKioskLicenceActivation())){
            llWyPlateform.setVisibility(View.VISIBLE);
        }


        // Favourites only make sense for a product shown as a button. Turning this off also
        // disables the layout tab and clears favourites.
        showAsButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            tabLayoutPulsanti.setEnableLayout(isChecked);
            enablePreferiti.setEnabled(isChecked);
            if(!isChecked && enablePreferiti.isChecked()){
                enablePreferiti.setChecked(false);
            }
        });

        // Disabling the product clears showAsButton. Its own listener then also clears favourites
        // and disables the layout tab.
        abilitato.setOnCheckedChangeListener((buttonView, isChecked) -> {
            showAsButton.setEnabled(isChecked);
            if(!isChecked){
                showAsButton.setChecked(false);
            }
        });

        txtPlu.setOnClickListener(v1 -> new CustomMessageDialog(getContext(), CustomMessageDialog.TypeMessage.PLUBILANCIA).show());

        // INVISIBLE rather than GONE, so the grid keeps the cell's space when this is not a
        // restaurant.
        swtMaxOrdinabileAsporto.setVisibility(View.INVISIBLE);
        if (ao.isRistorazione()) {
            swtMaxOrdinabileAsporto.setVisibility(View.VISIBLE);
            showAsButtonOrder.setVisibility(View.VISIBLE);
            swtTurno0.setVisibility((ao.isPro()? View.VISIBLE: View.INVISIBLE));
            swtChiusura.setVisibility((ao.isPro()? View.VISIBLE: View.INVISIBLE));
        }

        apeso.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                linearRiconoscimento.setVisibility(View.VISIBLE);
                // The PLU row needs scale barcodes in the configuration or a configured scale
                // model; the tare row needs a configured scale model. Unchecking hides only the
                // recognition row and leaves the PLU and tare rows as they were.
                llPlu.setVisibility(configuration.isBarcodeCodiciBilancia() ? View.VISIBLE : (modelBilancia != null && modelBilancia.getModelloBaseBilancia().isConfigured() ? View.VISIBLE : View.GONE));
                llTara.setVisibility((modelBilancia != null && modelBilancia.getModelloBaseBilancia().isConfigured()) ? View.VISIBLE : View.GONE);
            } else {
                linearRiconoscimento.setVisibility(View.GONE);
            }
        });

        riconoscimentoBarcodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 3 is "A PEZZO" in the list built in StatWorker; a per-piece code has no
                // tare, so the row is hidden for it only.
                llTara.setVisibility(adapterView.getSelectedItemPosition() != 3 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        StatWorker();

        return v;
    }

    /**
     * Runs at the end of onCreateView, after every listener is attached, so the setChecked calls
     * below also update the dependent rows.
     */
    private void StatWorker() {
        // The order of these labels is what is stored as the barcode type. Position 3 is tested
        // elsewhere for the per-piece case.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                R.layout.item_spinner ,new String[]{
                "NESSUNO", "A PESO", "AD IMPORTO", "A PEZZO"});
        riconoscimentoBarcodeSpinner.setAdapter(adapter);

        // Items come from plateForms, not from every WyPlateform, so getWyPlateform can map
        // indices back through the same list.
        ArrayList<String> list = new ArrayList<>(WyPlateform.values().length);
        for(WyPlateform wyPlateform:plateForms){
            list.add(wyPlateform.descrizione());
        }
        wyPlateformSelect.setItems(list);

        if (oldProd != null) {
            edtNote.setText(oldProd.getNote());
            if (oldProd.getAbilitato()) {
                abilitato.setChecked(true);
            }

            // setChecked(true) has already run the apeso listener. This block then hides tare, and
            // PLU too unless scale barcodes are configured, when no scale model is configured.
            if (oldProd.getaPeso()) {
                apeso.setChecked(true);
                linearRiconoscimento.setVisibility(View.VISIBLE);
                if (modelBilancia == null || !modelBilancia.getModelloBaseBilancia().isConfigured()) {
                    llTara.setVisibility(View.GONE);
                    if(!configuration.isBarcodeCodiciBilancia()){
                        llPlu.setVisibility(View.GONE);
                    }
                }
            } else { //Disabilito gestione Bilancia
                linearRiconoscimento.setVisibility(View.GONE);
            }

            enableFiscalPrint.setChecked(oldProd.getEscludiFiscale());
            enablePreconto.setChecked(oldProd.getEscludiPreconto());
            showAsButton.setChecked(oldProd.getShowAsButton());


            ArrayList<String> list1 = new ArrayList<>();
            for(WyPlateform wyPlateform:oldProd.getListaWyPlateForm()){
                list1.add(wyPlateform.descrizione());
            }
            // Selection is matched by description, the same strings used to build the items.
            wyPlateformSelect.setSelection(list1);

            showAsButtonOrder.setChecked(oldProd.getShowAsButtonOrder());
            enablePreferiti.setChecked(oldProd.getPreferito());
            swtTurno0.setChecked(oldProd.getTurnoImmediato());
            swtMaxOrdinabileAsporto.setChecked(oldProd.getMaxOrdinabileAsporto());
            swtChiusura.setChecked(oldProd.getCheckChiusura());
            // The stored barcode type is used as the adapter position, and 3 hides the tare row as
            // in the listener.
            riconoscimentoBarcodeSpinner.setSelection(oldProd.getTipoCodiciBilancia());
            if(riconoscimentoBarcodeSpinner.getSelectedItemPosition()==3){
                llTara.setVisibility(View.GONE);
            }
            // The cursor goes to the length of the trimmed note, which is the end when the note
            // has no leading spaces.
            edtNote.setSelection(edtNote.getText().toString().trim().length());
            plu.setText(oldProd.getPlu());
            tara.setText(Utils.threeDecimalFormat(oldProd.getTara()));
        } else {
            // New products start with the order button on; category defaults set in updateParama
            // may turn it off.
            showAsButtonOrder.setChecked(true);
            updateParama();
        }

        // setChecked does not fire the listener when the value does not change, so favourites are
        // brought in line with showAsButton here.
        if (!showAsButton.isChecked())
            enablePreferiti.setChecked(false);
        enablePreferiti.setEnabled(showAsButton.isChecked());

        WycashController.RemoveFunctionByGrid(gridParamProd);

        // Runs about 200 ms later on this thread's Handler, after the loading above. For a menu
        // product it then clears apeso and the platform selection that were just loaded.
        new Handler().postDelayed(() -> updateMenu(isMenu), 200);
    }

    /**
     * Applies category defaults only while creating a new product; category flags are ints where 1
     * means on. With no category, the scale and printing switches are turned off, but showAsButton
     * and abilitato keep their state.
     */
    private void updateParama(){
        if (oldProd == null) {
            if (parametriCategorie != null) {
                showAsButton.setChecked(parametriCategorie.getShowAsButton() == 1);
                abilitato.setChecked(parametriCategorie.getAbilitato() == 1);
                if (parametriCategorie.getaPeso() == 1) {
                    apeso.setChecked(true);
                    linearRiconoscimento.setVisibility(View.VISIBLE);
                    if (modelBilancia == null || !modelBilancia.getModelloBaseBilancia().isConfigured()) {
                        llTara.setVisibility(View.GONE);
                        if(!configuration.isBarcodeCodiciBilancia()){
                            llPlu.setVisibility(View.GONE);
                        }
                    }
                } else { //Disabilito gestione Bilancia
                    linearRiconoscimento.setVisibility(View.GONE);
                }

                // Same per-piece rule as the spinner listener: no tare for position 3.
                if(riconoscimentoBarcodeSpinner.getSelectedItemPosition()==3){
                    llTara.setVisibility(View.GONE);
                }
                enablePreconto.setChecked(parametriCategorie.getEscludiPreconto() == 1);
                enableFiscalPrint.setChecked(parametriCategorie.getEscludiFiscale() == 1);

                ArrayList<String> list = new ArrayList<>();
                for(WyPlateform wyPlateform:parametriCategorie.getListaWyPlateForm()){
                    list.add(wyPlateform.descrizione());
                }
                wyPlateformSelect.setSelection(list);

                enablePreferiti.setChecked(parametriCategorie.getPreferito() == 1);
                swtMaxOrdinabileAsporto.setChecked(parametriCategorie.getMaxOrdinabile() == 1);
                showAsButtonOrder.setChecked(parametriCategorie.getWynote() == 1);
                swtTurno0.setChecked(parametriCategorie.getProdTurno0() == 1);

                swtChiusura.setChecked(parametriCategorie.getCheckProdChiusura() == 1);
            }else{
                apeso.setChecked(false);
                linearRiconoscimento.setVisibility(View.GONE);
                enablePreconto.setChecked(false);
                enableFiscalPrint.setChecked(false);
                enablePreferiti.setChecked(false);
                showAsButtonOrder.setChecked(false);
            }
        }
    }

    public String getCheckNote() {
        // Saved in upper case using the device's default locale.
        return edtNote.getText().toString().toUpperCase(Locale.getDefault());
    }

    public int getShowAsButtonOrder() {
        return (showAsButtonOrder.isChecked() ? 1 : 0);
    }

    public int getShowAsButton() {
        return (showAsButton.isChecked() ? 1 : 0);
    }

    public int getAbilitato() {
        return (abilitato.isChecked() ? 1 : 0);
    }

    public int getApeso() {
        return (apeso.isChecked() ? 1 : 0);
    }

    /**
     * Adds up getVal of each selected platform, e.g. two platforms with values 1 and 4 give 5. No
     * selection gives 0.
     */
    public int getWyPlateform() {
        int val = 0;
        for(Integer pos:wyPlateformSelect.getSelectedIndicies()){
            val+=plateForms.get(pos).getVal();
        }
        return val;
    }

    public int getEnablePreconto() {
        return (enablePreconto.isChecked() ? 1 : 0);
    }

    public int getEnableFiscalPrint() {
        return (enableFiscalPrint.isChecked() ? 1 : 0);
    }

    public int getRiconoscimentoBarcode() {
        return riconoscimentoBarcodeSpinner.getSelectedItemPosition();
    }

    public int getEnablePreferiti() {
        return (enablePreferiti.isChecked() ? 1 : 0);
    }

    public int getTurnoImmediata(){ return(swtTurno0.isChecked() ? 1 : 0);};

    public int getCheckChiusura(){ return(swtChiusura.isChecked() ? 1 : 0);};


    /**
     * Views are null-checked because this can be called before onCreateView has run. Leaving menu
     * mode only enables the controls again; values cleared earlier stay cleared.
     */
    public void updateMenu(boolean isMenu) {
        this.isMenu = isMenu;

        if(apeso!=null){
            if(isMenu){
                apeso.setChecked(false);
            }
            apeso.setEnabled(!isMenu);
        }

        if(wyPlateformSelect!=null){
            wyPlateformSelect.setEnabled(!isMenu);
            if(isMenu){
                wyPlateformSelect.setSelection(new String[]{});
            }
        }

        if(linearRiconoscimento!=null && isMenu){
            linearRiconoscimento.setVisibility(View.GONE);
        }
    }

    /**
     * Lengths below 4 go through Utils.addCharFirst with length 4 and '0', lengths 5 and 6 through
     * Utils.addCharEnd with length 7, and longer codes are cut to 7 characters, e.g. "123456789"
     * becomes "1234567". Lengths 4 and 7 pass unchanged.
     */
    public String getPlu(){
        String plu_toDB = plu.getText().toString().trim();
        if (StringUtils.isEmpty(plu_toDB))
            return "";
        else if(plu_toDB.length()<4){
            plu_toDB = Utils.addCharFirst(plu_toDB, 4, '0');
        }else if(plu_toDB.length()>4 && plu_toDB.length()<7){
            plu_toDB = Utils.addCharEnd(plu_toDB, 7, '0');
        }else if(plu_toDB.length()>7){
            plu_toDB=plu_toDB.substring(0, 7);
        }

        // Only weighed products keep a PLU: with apeso off this returns "" whatever was typed.
        if(getApeso()==0)
            return "";

        return plu_toDB;
    }

    public double getTara(){
        return Utils.zeroIfNullOrEmpty(tara.getText().toString().trim());
    }

    public int getSwtMaxOrdinabileAsporto() {
        return (swtMaxOrdinabileAsporto.isChecked() ? 1 : 0);
    }

    @Override
    public void updateCategoria(ParametriCategorie parametriCategorie) {
        this.parametriCategorie = parametriCategorie;
        updateParama();
    }
}
