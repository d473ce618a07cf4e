/*
 * Edits the printer and receipt settings held in a Configuration object. It binds the widgets in
 * onCreateView and installs listeners that show, hide and reset dependent rows whenever the
 * printer model, display, ticket-numbering or stub switch changes. It then posts loaderTask, which
 * fills the spinners and copies the saved values in. The caller reads the edited state back
 * through the public getters, which turn each widget into a 0/1 flag, a spinner position or a
 * trimmed string. The listeners and loaderTask share numchar, the width used to reformat the
 * header and footer text, and image600Bg, the path of the chosen display image.
 */
package it.obvedor.wycash.fragments.configuration.stampanti;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.guielementlibrary.SwitchView;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.FileManagerController;
import it.obvedor.wycash.controllers.ImageController;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.modelli.ModelloBasePrinter;
import it.obvedor.wycash.models.modelli.TypePrinter;
import it.obvedor.wycash.utils.DebugLogger;

public class CFTabStampantiTelematica extends Fragment {
    /**
     * Request code for the image picker started from the display preview; onActivityResult only
     * acts on this value.
     */
    public static final int PICK_IMAGE = 1;

    /**
     * Null only in an instance made by the no-argument constructor; onCreate treats that as the
     * signal to remove the tab.
     */
    private final Configuration configuration;
    private final ActivationObject ao;
    /**
     * Only part of the test in have2Monitor(item); model and device-type checks can still turn the
     * digital-receipt spinner on when this is false.
     */
    private final boolean have2Monitor;
    /**
     * Starts as the saved path in loaderTask and is replaced by saveImage after a new pick;
     * getImage600Bg hands it back to the caller.
     */
    private String image600Bg;
    private SpinnerView chkGestioneDisplay;
    private SwitchView chkGiornalieroReparti;
    private SwitchView chkGiornalieroIva;
    private SwitchView chkBloccaVenZero;
    private SwitchView spnStampaZero;
    private SwitchView chkGestioneTallon;
    private SwitchView chkStampaVarianti;
    private SwitchView chkBloccaScontrino;
    private SwitchView chkBarcodeScontrino;
    private SwitchView chkArrotondamentoDL;
    private SwitchView chkStampaRaggruppamento;
    private LinearLayout llConf1;
    private LinearLayout llConf2;
    private LinearLayout llConf3;
    private SwitchView chkStampaCassiere;
    private SwitchView chkStampaTavoloESala;
    private SwitchView chkStampaRapportoAChiusuraFiscale;
    private SwitchView chkStampaRapportoAChiusuraNonFiscale;
    private SpinnerView spinnerModelloEcr;
    private AppCompatEditText textCodaHeader;
    private AppCompatEditText textCodaFooter;
    private LinearLayout llConfigStampanteFiscale;
    private AppCompatEditText editIPAddressModelloEcr;
    private SwitchView chkStampaRescontoCat;
    private SwitchView chkGestioneDisplayEsterno;
    private SwitchView chkDoppiaLarghezzaTallons;
    private SwitchView chkRigaPerTallons;
    private LinearLayout llGestioneTallons;
    private LinearLayout llConfigurationIp;
    private SpinnerView spnDigitale;
    private LinearLayout llScDigitale;
    private AppCompatEditText edtMessageDigitalSc;
    private LinearLayout llMessageEmail;
    private SpinnerView chkNumerazioneComande;
    private LinearLayout llCodeText;
    private LinearLayout llImgDisplay;
    private ImageView imgDisplay;
    /**
     * Width passed to changeNumCharText for the header and footer fields. It starts at 48 and is
     * reassigned by the model listener and by loaderTask from the saved row size. The focus
     * listeners always use the value current at the moment a field loses focus.
     */
    private int numchar = 48;
    /**
     * Outside listener that receives every model-spinner event after this fragment has updated its
     * own rows; it stays null until setOnItemFiscalSelectedListner is called.
     */
    private AdapterView.OnItemSelectedListener itemFiscalSeectedListner;

    /**
     * ao must not be null for a shown tab, because loaderTask and the model listener call isRetail
     * and isPro on it.
     */
    public CFTabStampantiTelematica(Configuration object, ActivationObject ao, boolean have2Monitor) {
        this.configuration = object;
        this.ao = ao;
        this.have2Monitor = have2Monitor;
    }

    /**
     * Used only by the system when it rebuilds the screen: such a tab has none of its data and
     * removes itself, so the screen's new tab takes its place.
     */
    public CFTabStampantiTelematica() {
        this(null, null, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null configuration marks an instance the system rebuilt without data, so the tab
        // removes itself instead of showing empty settings.
        if (configuration == null)
            getParentFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.cf_stampanti_telematica_fragment, container, false);

        spinnerModelloEcr = view.findViewById(R.id.spinnerModelloEcr);
        chkNumerazioneComande = view.findViewById(R.id.chkNumerazioneComande);
        spnStampaZero = view.findViewById(R.id.spnStampaZero);
        editIPAddressModelloEcr = view.findViewById(R.id.editIPAddressModelloEcr);
        chkStampaRaggruppamento = view.findViewById(R.id.chkStampaRaggruppamento);

        chkArrotondamentoDL = view.findViewById(R.id.chkArrotondamentoDL);
        chkStampaCassiere = view.findViewById(R.id.chkStampaCassiere);
        chkStampaRescontoCat = view.findViewById(R.id.chkStampaRescontoCat);
        spnDigitale = view.findViewById(R.id.spnDigitale);
        llScDigitale = view.findViewById(R.id.llScDigitale);
        edtMessageDigitalSc = view.findViewById(R.id.edtMessageDigitalSc);
        llMessageEmail = view.findViewById(R.id.llMessageEmail);
        llImgDisplay = view.findViewById(R.id.llImgDisplay);
        imgDisplay = view.findViewById(R.id.imgDisplay);
        llCodeText = view.findViewById(R.id.llCodeText);
        textCodaHeader = view.findViewById(R.id.textCodaHeader);
        textCodaFooter = view.findViewById(R.id.textCodaFooter);
        llGestioneTallons = view.findViewById(R.id.llGestioneTallons);
        chkDoppiaLarghezzaTallons = view.findViewById(R.id.chkDoppiaLarghezzaTallons);
        chkRigaPerTallons = view.findViewById(R.id.chkRigaPerTallons);

        // These rows start hidden and are revealed only by the model listener. INVISIBLE keeps
        // their space in the layout, while GONE collapses it.
        llScDigitale.setVisibility(View.INVISIBLE);
        llCodeText.setVisibility(View.INVISIBLE);
        chkNumerazioneComande.setVisibility(View.GONE);

        llConfigStampanteFiscale = view.findViewById(R.id.llConfigStampanteFiscale);
        llConfigurationIp = view.findViewById(R.id.llConfigurationIp);
        this.chkGestioneDisplay = view.findViewById(R.id.chkGestioneDisplay);
        this.chkGestioneDisplayEsterno = view.findViewById(R.id.chkDisplayEsterno);

        this.chkGestioneTallon = view.findViewById(R.id.chkGestioneTallons);

        this.chkGiornalieroIva = view.findViewById(R.id.chkGiornalieroIva);
        this.chkGiornalieroReparti = view.findViewById(R.id.chkGiornalieroReparti);
        this.chkBloccaScontrino = view.findViewById(R.id.chkErroreBloccaScontrino);
        this.chkBarcodeScontrino = view.findViewById(R.id.chkBarcodeScontrino);

        this.chkBloccaVenZero = view.findViewById(R.id.spnBloccaVenZero);
        this.chkStampaVarianti = view.findViewById(R.id.chkStampaVariantiScontrino);
        this.chkStampaTavoloESala = view.findViewById(R.id.chkStampaTavolo);
        this.chkStampaRapportoAChiusuraFiscale = view.findViewById(R.id.chkStampaRapportoAChiusuraFiscale);
        this.chkStampaRapportoAChiusuraNonFiscale = view.findViewById(R.id.chkStampaRapportoAChiusuraNonFiscale);

        this.llConf1 = view.findViewById(R.id.llConf1);
        this.llConf2 = view.findViewById(R.id.llConf2);
        this.llConf3 = view.findViewById(R.id.llConf3);

        llConfigStampanteFiscale.setVisibility(View.GONE);
        llConfigurationIp.setVisibility(View.GONE);
        llGestioneTallons.setVisibility(View.INVISIBLE);
        chkDoppiaLarghezzaTallons.setVisibility(View.INVISIBLE);
        // The external-display switch is hidden on two device types; loaderTask also forces it off
        // there, so a hidden switch never reports 1.
        chkGestioneDisplayEsterno.setVisibility(WycashModels.wycashType() == WycashModels.WYCASH_130_1300 || WycashModels.wycashType() == WycashModels.WYCASH_60_600 ? View.GONE : View.VISIBLE);

        // On leaving the field, the text is reformatted to the current numchar. A model change
        // alone reformats both fields directly, without waiting for focus.
        textCodaHeader.setOnFocusChangeListener((View v, boolean hasFocus) -> {
            if (!hasFocus) {
                WycashController.changeNumCharText(textCodaHeader, numchar);
            }
        });
        textCodaFooter.setOnFocusChangeListener((View v, boolean hasFocus) -> {
            if (!hasFocus) {
                WycashController.changeNumCharText(textCodaFooter, numchar);
            }
        });
        chkGestioneDisplay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The image row appears only when a display option past the first is chosen and
                // the current model reports isPrinter600. The model is rebuilt from the model
                // spinner's position on each call.
                llImgDisplay.setVisibility(position > 0 && getStampanteFiscaleItem().isPrinter600() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spnDigitale.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 and 2 show the email-message row; any other position hides it.
                llMessageEmail.setVisibility(position == 0 || position == 2 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinnerModelloEcr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // These rows are made visible again before the per-model branches run, because
                // several branches hide them. Without this, switching from such a model to another
                // would leave them hidden.
                chkStampaCassiere.setVisibility(View.VISIBLE);
                chkGiornalieroReparti.setVisibility(View.VISIBLE);
                chkGiornalieroIva.setVisibility(View.VISIBLE);
                llImgDisplay.setVisibility(View.GONE);
                chkGestioneDisplay.setVisibility(View.VISIBLE);
                // retail
                chkStampaTavoloESala.setVisibility(ao.isRetail() ? View.GONE : View.VISIBLE);

                // The model is looked up from the spinner's current position together with the
                // activation data, so the same position can resolve differently depending on ao.
                ModelloBasePrinter modelloBasePrinter = ModelloBasePrinter.getPrinter(getContext(), TypePrinter.ECR, spinnerModelloEcr.getSelectedItemPosition(), ao);
                // For an unconfigured model, the fiscal switches are reset to fixed defaults and
                // every model-specific row is hidden. Ticket numbering and stubs are also cleared,
                // so the getters return neutral values.
                if (!modelloBasePrinter.isConfigured()) {

                    chkGestioneDisplay.setSelection(0);
                    chkGestioneDisplay.setVisibility(View.GONE);
                    chkGiornalieroIva.setChecked(false);
                    chkGiornalieroReparti.setChecked(false);
                    chkBloccaVenZero.setChecked(true);
                    chkBloccaScontrino.setChecked(true);
                    chkArrotondamentoDL.setChecked(false);
                    chkStampaRescontoCat.setChecked(false);
                    chkBarcodeScontrino.setChecked(false);
                    chkStampaRaggruppamento.setChecked(false);
                    llConf1.setVisibility(View.GONE);
                    llConf2.setVisibility(View.GONE);
                    llConf3.setVisibility(View.GONE);
                    llScDigitale.setVisibility(View.INVISIBLE);
                    llConfigurationIp.setVisibility(View.GONE);
                    llCodeText.setVisibility(View.INVISIBLE);
                    chkNumerazioneComande.setVisibility(View.GONE);
                    // Resets the numbering choice as well as hiding it, so
                    // getchkNumerazioneComande cannot carry an earlier choice.
                    chkNumerazioneComande.setSelection(0);

                    llConfigStampanteFiscale.setVisibility(View.GONE);

                    chkGestioneTallon.setChecked(false);

                } else {
                    // For a configured model, the stub options follow the stub switch, and the
                    // double-width option stays hidden unless the thermal branch below reveals it.
                    llGestioneTallons.setVisibility((chkGestioneTallon.isChecked()) ? View.VISIBLE : View.INVISIBLE);
                    chkDoppiaLarghezzaTallons.setVisibility(View.INVISIBLE);
                    chkNumerazioneComande.setVisibility(View.VISIBLE);
                    // Thermal models get the same switch defaults as the unconfigured case, but
                    // keep the fiscal-printer block visible. They use width 42, raised to 44 for
                    // 600 models. For example, a thermal 600 model reformats the header first at
                    // 42 and then at 44.
                    if (modelloBasePrinter.isTermic()) {
                        chkGiornalieroIva.setChecked(false);
                        chkGiornalieroReparti.setChecked(false);
                        chkBloccaVenZero.setChecked(true);
                        chkBloccaScontrino.setChecked(true);
                        chkArrotondamentoDL.setChecked(false);
                        chkStampaRescontoCat.setChecked(false);
                        chkBarcodeScontrino.setChecked(false);
                        chkStampaRaggruppamento.setChecked(false);
                        llConf1.setVisibility(View.GONE);
                        llConf2.setVisibility(View.GONE);
                        llConf3.setVisibility(View.GONE);
                        llScDigitale.setVisibility(View.INVISIBLE);
                        llConfigurationIp.setVisibility(View.GONE);
                        numchar = 42;

                        WycashController.changeNumCharText(textCodaHeader, numchar);
                        WycashController.changeNumCharText(textCodaFooter, numchar);

                        if (chkGestioneTallon.isChecked()) {
                            chkDoppiaLarghezzaTallons.setVisibility(View.VISIBLE);
                        }

                        llConfigStampanteFiscale.setVisibility(View.VISIBLE);

                        // The IP row is shown only when the model needs an address. Otherwise the
                        // field is cleared so a stale address is not reloaded or saved;
                        // getStampanteFiscaleIp also returns "" in that case.
                        if (modelloBasePrinter.needIp()) {
                            llConfigurationIp.setVisibility(View.VISIBLE);
                        } else {
                            llConfigurationIp.setVisibility(View.GONE);
                            editIPAddressModelloEcr.setText("");
                        }
                        if (modelloBasePrinter.isPrinter600()) {
                            llImgDisplay.setVisibility(chkGestioneDisplay.getSelectedItemPosition() > 0 ? View.VISIBLE : View.GONE);
                            numchar = 44;

                            WycashController.changeNumCharText(textCodaHeader, numchar);
                            WycashController.changeNumCharText(textCodaFooter, numchar);
                        } else {
                            // Non-600 thermal models have the display option reset to the first
                            // position and hidden, so gestioneDisplay() then returns 0.
                            chkGestioneDisplay.setSelection(0);
                            chkGestioneDisplay.setVisibility(View.GONE);
                        }

                    } else {
                        // Non-thermal models show all three configuration groups and the fiscal
                        // block. The switch below then sets the width and the IP, digital-receipt
                        // and cashier rows for each model.
                        llConf1.setVisibility(View.VISIBLE);
                        llConf2.setVisibility(View.VISIBLE);
                        llConf3.setVisibility(View.VISIBLE);

                        llConfigStampanteFiscale.setVisibility(View.VISIBLE);
                        llScDigitale.setVisibility(View.INVISIBLE);

                        // Each case assigns its own numchar; the default shows the IP row with
                        // width 32. Cases that hide the IP row also clear the address field.
                        switch (modelloBasePrinter) {
                            case OLIVETTI_WS:
                                numchar = 36;
                                llScDigitale.setVisibility(View.VISIBLE);
                                spnDigitale.setVisibility(View.GONE);
                                chkGiornalieroReparti.setVisibility(View.GONE);
                                chkGiornalieroIva.setVisibility(View.GONE);
                                llConfigurationIp.setVisibility(View.VISIBLE);
                                break;
                            case OLIVETTIPRINTO:
                            case AXONHYDRAIP:
                                llConfigurationIp.setVisibility(View.VISIBLE);
                                llScDigitale.setVisibility(View.VISIBLE);
                                numchar = 48;
                                // The digital-receipt spinner is shown only when
                                // have2Monitor(item) holds for this model, which matches the test
                                // used in loaderTask and getTypeScDigitale.
                                spnDigitale.setVisibility(have2Monitor(modelloBasePrinter) ? View.VISIBLE : View.GONE);
                                break;

                            // This case clears and unchecks the external display as well as the
                            // IP, so getGestioneDisplayEsterno returns 0 for it.
                            case AXONHYDRASERIALE:
                                llConfigurationIp.setVisibility(View.GONE);
                                editIPAddressModelloEcr.setText("");
                                chkGestioneDisplayEsterno.setChecked(false);
                                numchar = 48;
                                llScDigitale.setVisibility(View.VISIBLE);
                                spnDigitale.setVisibility(have2Monitor(modelloBasePrinter) ? View.VISIBLE : View.GONE);
                                break;
                            case OLIVETTI_EGO:
                                chkStampaCassiere.setVisibility(View.GONE);
                                llScDigitale.setVisibility(View.VISIBLE);
                                spnDigitale.setVisibility(have2Monitor(modelloBasePrinter) ? View.VISIBLE : View.GONE);
                                chkGiornalieroReparti.setVisibility(View.GONE);
                                chkGiornalieroIva.setVisibility(View.GONE);
                                llConfigurationIp.setVisibility(View.GONE);
                                editIPAddressModelloEcr.setText("");
                                numchar = 28;
                                break;
                            // These four models uncheck and hide the cashier and table switches,
                            // so their getters report 0 even if the saved configuration had them
                            // on.
                            case AXONSERVICEAP100:
                            case OLIVETTI_PRO:
                            case AXONSERVICE:
                            case AXONSERVICE300:
                                chkStampaCassiere.setChecked(false);
                                chkGestioneDisplayEsterno.setChecked(false);
                                chkStampaCassiere.setVisibility(View.GONE);
                                llScDigitale.setVisibility(View.VISIBLE);
                                chkStampaTavoloESala.setChecked(false);
                                chkStampaTavoloESala.setVisibility(View.GONE);
                                llConfigurationIp.setVisibility(View.GONE);
                                editIPAddressModelloEcr.setText("");
                                spnDigitale.setVisibility(have2Monitor(modelloBasePrinter) ? View.VISIBLE : View.GONE);
                                numchar = 30;
                                break;
                            default:
                                llConfigurationIp.setVisibility(View.VISIBLE);
                                numchar = 32;
                                break;
                        }
                        // Both fields are reformatted once, using the width the switch just chose.
                        WycashController.changeNumCharText(textCodaHeader, numchar);
                        WycashController.changeNumCharText(textCodaFooter, numchar);
                    }
                }
                // The outside listener is called last, so it sees the rows and numchar already
                // updated for the new model.
                if (itemFiscalSeectedListner != null)
                    itemFiscalSeectedListner.onItemSelected(parent, view, position, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if (itemFiscalSeectedListner != null)
                    itemFiscalSeectedListner.onNothingSelected(parent);
            }
        });
        // Stub rows are hidden first and then shown only when the switch is on. The double-width
        // option appears only for thermal models. Turning stubs on sets the numbering spinner back
        // to its first position.
        chkGestioneTallon.setOnCheckedChangeListener((buttonView, isChecked) -> {
            llGestioneTallons.setVisibility(View.INVISIBLE);
            chkDoppiaLarghezzaTallons.setVisibility(View.INVISIBLE);
            if (isChecked) {
                llGestioneTallons.setVisibility(View.VISIBLE);
                if (getStampanteFiscaleItem().isTermic()) {
                    chkDoppiaLarghezzaTallons.setVisibility(View.VISIBLE);
                }
                chkNumerazioneComande.setSelection(0);
            }
        });
        chkNumerazioneComande.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any numbering choice past the first unchecks the stub switch. The stub listener
                // resets numbering to the first position in the other direction, so the two
                // options are never both active.
                if (position > 0) {
                    chkGestioneTallon.setChecked(false);
                }
                llCodeText.setVisibility(View.INVISIBLE);
                // Only position 2 shows the code-text row; other positions leave it hidden.
                if (position == 2) {
                    llCodeText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Tapping the preview opens a gallery picker for an image. The result comes back to
        // onActivityResult under PICK_IMAGE.
        imgDisplay.setOnClickListener(v -> {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            photoPickerIntent.setType("image/*");
            startActivityForResult(Intent.createChooser(photoPickerIntent, "Seleziona immagine (800 x 480) Pixel)"), PICK_IMAGE);

        });


        // Posting defers loaderTask until after the view is returned and set up. All listeners
        // above are already installed when loaderTask sets the saved selections.
        view.post(this::loaderTask);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Other request codes and cancelled picks fall through with no effect.
        switch (requestCode) {
            case PICK_IMAGE:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // A result with no data URI throws here and is handled by the catch below,
                        // like any failure inside saveImage.
                        saveImage(imageReturnedIntent.getData().toString());
                    } catch (Exception e) {
                        // The nested try means that a failure while showing the error dialog is
                        // only logged and does not escape the callback.
                        try {
                            DebugLogger.getInstance().writeException(e);
                            MessageController.generateMessage(getContext(), DialogType.ERROR,
                                    "Si \u00e8 verificato un errore durante il caricamento dell'immagine.");
                        } catch (Exception ex) {
                            DebugLogger.getInstance().writeException(ex);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Stores the picked image in the ADV_MONITOR_600 directory at that directory's dimension,
     * under the name image600Bg. It then updates the field and the preview from the stored path.
     * Any failure propagates to the caller.
     */
    public void saveImage(String filePath) throws Exception {
        image600Bg = ImageController.saveImageDir(getContext(), filePath, ImageController.SaveDirImage.ADV_MONITOR_600,
                ImageController.getDimension(ImageController.SaveDirImage.ADV_MONITOR_600), "image600Bg", true);
        imgDisplay.setImageBitmap(WycashController.bitmapDisplay600(FileManagerController.getInstance(getContext()), image600Bg, true));

    }

    public String getImage600Bg() {
        return image600Bg;
    }


    /**
     * Activation-based visibility and the spinner entries are applied before any saved selection.
     * Selections must index entries that already exist, and the clamps below rely on getCount.
     */
    private void loaderTask() {

        if (ao.isRetail()) {
            chkStampaVarianti.setVisibility(View.GONE);
            chkStampaTavoloESala.setVisibility(View.GONE);
        }

        // Non-pro activations replace the numbering spinner's entries, so its count can differ;
        // the clamp below allows for that.
        if (!ao.isPro()) { // se non e pro
            chkNumerazioneComande.setEntries(getResources().getStringArray(R.array.stampaTicketComanda));
        }
        spinnerModelloEcr.setEntries(getResources().getStringArray(WycashModels.getArrayEcr(ao)));
        // Selects the first model as a baseline; a saved model overrides it below when its id is
        // within range.
        spinnerModelloEcr.setSelection(0);
        chkStampaRapportoAChiusuraFiscale.setVisibility(ao.isPro() ? View.VISIBLE : View.GONE);
        chkStampaRapportoAChiusuraNonFiscale.setVisibility(ao.isPro() ? View.VISIBLE : View.GONE);


        if (configuration != null) {

            // The preview is loaded only for a non-empty path, but the field takes the saved value
            // either way, so getImage600Bg returns it unchanged if no new image is picked.
            if (!configuration.getImageMonitor600().isEmpty()) {
                imgDisplay.setImageBitmap(WycashController.bitmapDisplay600(FileManagerController.getInstance(getContext()), configuration.getImageMonitor600(), true));
            }
            image600Bg = configuration.getImageMonitor600();

            // Clamps the saved choice to the last entry. For example, a saved 4 with three entries
            // selects position 2.
            chkNumerazioneComande.setSelection(Math.min(configuration.getStampaTicketComande(), chkNumerazioneComande.getCount() - 1));

            ModelPrinter modelPrinter = configuration.getModelloEcr();
            // A saved, configured model within range shows the fiscal and IP rows and takes its
            // row size as numchar before any reformatting happens.
            if (modelPrinter.isConfigured() && spinnerModelloEcr.getCount() > modelPrinter.getIdModello()) {
                llConfigStampanteFiscale.setVisibility(View.VISIBLE);
                llConfigurationIp.setVisibility(View.VISIBLE);
                numchar = modelPrinter.getRowSize();
            }
            // An id at or beyond the entry count falls back to the first model, for example id 7
            // when only 5 models are listed.
            if (modelPrinter.getIdModello() >= spinnerModelloEcr.getCount()) {
                spinnerModelloEcr.setSelection(0);
            } else {
                spinnerModelloEcr.setSelection(modelPrinter.getIdModello());
            }
            // getStampanteFiscaleItem reads the position set just above, so the digital-receipt
            // decision uses the restored model.
            spnDigitale.setVisibility(have2Monitor(getStampanteFiscaleItem()) ? View.VISIBLE : View.GONE);
            // The saved digital-receipt type is restored only when the spinner is shown; otherwise
            // it is set to the first position.
            spnDigitale.setSelection(have2Monitor(getStampanteFiscaleItem()) ? configuration.getTypeScDigitaleInt() : 0);

            editIPAddressModelloEcr.setText(modelPrinter.getIp());
            textCodaHeader.setText(configuration.getTextHeaderCoda());
            textCodaFooter.setText(configuration.getTextFooterCoda());
            edtMessageDigitalSc.setText(configuration.getMessaggioEmail());

            chkArrotondamentoDL.setChecked(configuration.isArrotondamentoDL());
            chkBloccaScontrino.setChecked(configuration.isBloccaScontrino());
            chkBarcodeScontrino.setChecked(configuration.isStampaScontrinoBarcode());
            chkStampaRaggruppamento.setChecked(configuration.isStampaRaggruppatoStampante());
            chkGestioneDisplay.setSelection(configuration.getGestioneDisplay());
            chkGestioneDisplayEsterno.setChecked(configuration.isDisplayEsterno());
            chkGiornalieroIva.setChecked(configuration.isGiornalieroIva());
            chkGiornalieroReparti.setChecked(configuration.isGiornaLieroReparti());
            chkBloccaVenZero.setChecked(configuration.isBloccaProdottiZero());
            chkGestioneTallon.setChecked(configuration.isGestioneTallon());
            chkDoppiaLarghezzaTallons.setChecked(configuration.isDoubleWidthTallons());
            chkRigaPerTallons.setChecked(configuration.getStampaTallonSeparati());
            chkStampaVarianti.setChecked(configuration.isStampaVariantiFiscale());
            spnStampaZero.setChecked(configuration.isPrintFiscalZero());
            chkStampaCassiere.setChecked(configuration.getStampaCassiereAFineScontrino());
            chkStampaTavoloESala.setChecked(configuration.getStampaTavoloSala());
            chkStampaRescontoCat.setChecked(configuration.getStampaResocontoCategorie());
            chkStampaRapportoAChiusuraFiscale.setChecked(configuration.isStampaRapportoACF());
            chkStampaRapportoAChiusuraNonFiscale.setChecked(configuration.getStampaRapportoANCF());
            // When the configuration has a drawer, the block-receipt switch is unchecked and
            // hidden, in the same way as disableBloccaScontrino, which overrides the value loaded
            // above.
            if (configuration.getDrawer() != null) {
                chkBloccaScontrino.setVisibility(View.GONE);
                chkBloccaScontrino.setChecked(false);
            }
            // Forces the external display off on types 1300 and 600 even if it was saved on. This must come
            // after the value is loaded above.
            chkGestioneDisplayEsterno.setChecked(WycashModels.wycashType() != WycashModels.WYCASH_130_1300 && WycashModels.wycashType() != WycashModels.WYCASH_60_600 && chkGestioneDisplayEsterno.isChecked());
        }
    }

    /**
     * Returns 1 when checked, 0 otherwise, like the other flag getters below.
     */
    public int stampaProdZero() {
        return spnStampaZero.isChecked() ? 1 : 0;
    }

    public int getStampaBarcodeScontirno() {
        return chkBarcodeScontrino.isChecked() ? 1 : 0;
    }

    public int getGestioneDisplayEsterno() {
        return chkGestioneDisplayEsterno.isChecked() ? 1 : 0;
    }

    /**
     * Returns 0 whenever the first model position is selected, whatever the switch shows; the same
     * rule applies to the numbering, daily and zero-sale getters.
     */
    public int getArrotondamentoDL() {
        return getStampanteFiscale() == 0 ? 0 : chkArrotondamentoDL.isChecked() ? 1 : 0;
    }

    public int getStampanteFiscale() {
        return spinnerModelloEcr.getSelectedItemPosition();
    }

    /**
     * Builds a fresh model from the spinner's current position on every call; nothing is cached
     * between calls.
     */
    public ModelloBasePrinter getStampanteFiscaleItem() {
        return ModelloBasePrinter.getPrinter(getContext(), TypePrinter.ECR, spinnerModelloEcr.getSelectedItemPosition(), ao);
    }

    /**
     * True when the fragment was created with the flag, the model is a service-fiscal or
     * fiscal-ego model, or the device type is one of two types. Any one of these conditions is
     * enough.
     */
    public boolean have2Monitor(ModelloBasePrinter item) {
        return have2Monitor || item.isServiceFiscale() || item.isFiscalEgo() || WycashModels.WYCASH_60_600 == WycashModels.wycashType() || WycashModels.EGO == WycashModels.wycashType();
    }

    /**
     * Returns the typed address only for models that need one, and "" otherwise.
     */
    public String getStampanteFiscaleIp() {
        ModelloBasePrinter item = getStampanteFiscaleItem();
        return item.needIp() ? editIPAddressModelloEcr.getText().toString() : "";
    }

    public int getStampanteFiscaleBloccaScontrino() {
        return chkBloccaScontrino.isChecked() ? 1 : 0;
    }

    /**
     * Unchecks before hiding, so getStampanteFiscaleBloccaScontrino returns 0 afterwards.
     */
    public void disableBloccaScontrino() {
        chkBloccaScontrino.setChecked(false);
        chkBloccaScontrino.setVisibility(View.GONE);
    }

    /**
     * Only checks the switch. getArrotondamentoDL still returns 0 while the first model position
     * is selected.
     */
    public void activeArrotondamento() {
        chkArrotondamentoDL.setChecked(true);
    }

    /**
     * Raw spinner position; the model listener forces it to 0 for models that have no display
     * image.
     */
    public int gestioneDisplay() {
        return chkGestioneDisplay.getSelectedItemPosition();
    }

    public int getchkNumerazioneComande() {
        return getStampanteFiscale() == 0 ? 0 : chkNumerazioneComande.getSelectedItemPosition();
    }

    public int getChkGiornalieroReparti() {
        return getStampanteFiscale() == 0 ? 0 : chkGiornalieroReparti.isChecked() ? 1 : 0;
    }

    public int getChkGiornalieroIva() {
        return getStampanteFiscale() == 0 ? 0 : chkGiornalieroIva.isChecked() ? 1 : 0;
    }

    public int getChkBloccaVenZero() {
        return getStampanteFiscale() == 0 ? 0 : chkBloccaVenZero.isChecked() ? 1 : 0;
    }

    public int getGestioneTallon() {
        return chkGestioneTallon.isChecked() ? 1 : 0;
    }

    public int getStampaVariantiFiscale() {
        return chkStampaVarianti.isChecked() ? 1 : 0;
    }

    public int getStampaCassiereAFineScontrino() {
        return chkStampaCassiere.isChecked() ? 1 : 0;
    }

    public int getStampaTavoloESala() {
        return chkStampaTavoloESala.isChecked() ? 1 : 0;
    }

    public int getStampaRescontoCategorie() {
        return chkStampaRescontoCat.isChecked() ? 1 : 0;
    }

    /**
     * Reports 1 only for pro activations; loaderTask hides this switch otherwise, but a saved
     * checked state is still filtered out here.
     */
    public int getStampaRapportoAChiusuraFiscale() {
        return chkStampaRapportoAChiusuraFiscale.isChecked() && ao.isPro() ? 1 : 0;
    }

    public int getStampaRapportoAChiusuraNonFiscale() {
        return chkStampaRapportoAChiusuraNonFiscale.isChecked() && ao.isPro() ? 1 : 0;
    }

    /**
     * Double width counts only while stubs are enabled, so a checked but hidden option reports 0.
     * getTallonsSeparati follows the same rule.
     */
    public int getDoubleWitdhTallons() {
        return chkGestioneTallon.isChecked() && chkDoppiaLarghezzaTallons.isChecked() ? 1 : 0;
    }

    public int getTallonsSeparati() {
        return chkGestioneTallon.isChecked() && chkRigaPerTallons.isChecked() ? 1 : 0;
    }

    public boolean needIpStampanteFiscale() {
        ModelloBasePrinter item = getStampanteFiscaleItem();
        return item.needIp();
    }

    public int getStampaRaggruppaPietanze() {
        return chkStampaRaggruppamento.isChecked() ? 1 : 0;
    }

    /**
     * Trimmed text, so a message of only spaces is returned as an empty string.
     */
    public String getMessaggeEmail() {
        return edtMessageDigitalSc.getText().toString().trim();
    }

    /**
     * Returns "" if called before onCreateView has bound the field.
     */
    public String getTextCodaFooter() {
        return textCodaFooter != null ? textCodaFooter.getText().toString().trim() : "";
    }

    public String getTextCodaHeader() {
        return textCodaHeader != null ? textCodaHeader.getText().toString().trim() : "";
    }

    /**
     * Passing null stops the forwarding; the listener is called after the fragment's own handling
     * of each model selection.
     */
    public void setOnItemFiscalSelectedListner(AdapterView.OnItemSelectedListener itemFiscalSeectedListner) {
        this.itemFiscalSeectedListner = itemFiscalSeectedListner;
    }

    /**
     * Returns 1 for any model position other than the first.
     */
    public int getXml70() {
        return getStampanteFiscale() == 0 ? 0 : 1;
    }

    /**
     * Returns the digital-receipt position only when have2Monitor holds for the current model;
     * otherwise it returns 0, matching the hidden spinner.
     */
    public int getTypeScDigitale() {
        return have2Monitor(getStampanteFiscaleItem()) ? spnDigitale.getSelectedItemPosition() : 0;
    }


}
