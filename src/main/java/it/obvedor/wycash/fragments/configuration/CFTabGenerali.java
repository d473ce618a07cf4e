/*
 * Shows and edits the general settings held in a Configuration: the store name, the backup delay
 * hour, the store logo, the rule texts for fidelity, gift and prepaid cards, and three switches.
 * onCreateView binds the views and wires their listeners, then loads prepaid, value-discount
 * fidelity profiles on a background thread and posts loaderTask to the UI thread, which fills the
 * views from the configuration. The loaded flag keeps listener warnings from firing while
 * loaderTask sets values. The public getters read the current view state back, converting switches
 * to 1 or 0 and the spinner position back to an hour offset.
 */
package it.obvedor.wycash.fragments.configuration;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import it.brasabex.guielementlibrary.SwitchView;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.ImageController;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.CustomDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;
import java.util.Arrays;

public class CFTabGenerali extends Fragment {

    /**
     * Request code for the image picker; onActivityResult handles only results carrying it.
     */
    public static final int PICK_IMAGE = 1;
    private final Configuration configuration;
    private DBHandler dbHandler;
    private LinearLayout llAlert;
    private ImageView logoImg;
    /**
     * Logo URI or path: the stored path after loaderTask, the picked URI after a pick, or an empty
     * string when there is no logo or it was deleted.
     */
    private String imgResult;
    private AppCompatEditText edtNormativaFidelity, edtNormativaGift, edtNormativaPrepagate, editNomePuntoVendita;
    private SwitchView swtTicketRestoPrepagata, swtTicketResto, swtSyncMovGest;
    private AppCompatSpinner spinnerOrarioBackUp;
    private LinearLayout llNormativa;
    private ActivationObject ao;
    private ImageButton btElimina;
    /**
     * loaded is false until loaderTask ends, so the sync warning is shown only for changes the
     * user makes; imgIsEdit is true once the user picks a new image.
     */
    private boolean loaded, imgIsEdit;
    /**
     * Written by the background thread in onCreateView before loaderTask is posted, so it is set
     * by the time loaderTask restores the switches.
     */
    private ArrayList<FidelityProfilo> fidelityProfilos;

    /**
     * Used only by the system when it rebuilds the screen: such a tab has none of its data and
     * removes itself, so the screen's new tab takes its place.
     */
    public CFTabGenerali() {
        this(null);
    }

    /**
     * imgIsEdit starts false, so getpathImage returns the stored path unchanged until a new image
     * is picked.
     */
    public CFTabGenerali(Configuration configuration) {
        this.configuration = configuration;
        this.imgIsEdit = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A tab rebuilt by the system has no configuration, so it removes itself; the fields below
        // are still initialised.
        if (configuration == null)
            getParentFragmentManager().beginTransaction().remove(this).commit();
        dbHandler = DBHandler.getInstance(getContext());
        ao = WycashApplication.getAo(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View genView = inflater.inflate(R.layout.cf_generali_fragment, container, false);
        bindView(genView);
        // The rules section is shown only with the fidelity licence, and the sync switch only with
        // the stat licence.
        llNormativa.setVisibility(ao.CheckWyfidelityLicenceActivation() ? View.VISIBLE : View.GONE);
        swtSyncMovGest.setVisibility(ao.CheckWystatLicenceActivation() ? View.VISIBLE : View.GONE);
        loaded = false;

        spinnerOrarioBackUp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner positions are the stored hour offset plus one, so an offset of 2 matches
                // position 3; any other position shows the alert that the backup time has changed.
                if (configuration != null && !(configuration.getHourDelayBackUpLocal() + 1 == position)) {
                    llAlert.setVisibility(View.VISIBLE);
                } else llAlert.setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        swtTicketRestoPrepagata.setOnCheckedChangeListener((compoundButton, b) -> {
            // Turning the switch on is undone when no matching profile exists; in lite mode it is
            // turned off without a message.
            if (b && (fidelityProfilos == null || fidelityProfilos.isEmpty())) {
                if (!ao.isLite())
                    MessageController.generateMessage(getContext(), DialogType.WARNING, "Non è possibile attivare la gestione.\nCreare un profilo con tipologia : prepagata e tipo utilizzo : sconto a valore.");
                swtTicketRestoPrepagata.setChecked(false);

            }
        });

        swtSyncMovGest.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Fires only after loaderTask, so restoring an already enabled switch does not show
            // the warning.
            if (isChecked && loaded) {
                new CustomDialog(getContext(), "Attenzione", "Attivando la sincronizzazione, non sarà più possibile eliminare i movimenti gestionali e la funzionalità 'Richiama movimento gestionale' sarà disattivata.", DialogType.WARNING).show();

            }
        });

        // Returning an empty string drops the whole inserted text if any character in it is not a
        // letter, digit, underscore, dot, comma, space or hyphen; returning null keeps the input.
        // Pasting "Bar#1" is rejected entirely, while "Bar-1" is accepted.
        InputFilter filter = (source, start, end, dest, dstart, dend) -> {
            for (int i = start; i < end; i++) {
                if (!Character.isLetterOrDigit(source.charAt(i)) && !Character.toString(source.charAt(i)).equals("_")
                        && !Character.toString(source.charAt(i)).equals(".") && !Character.toString(source.charAt(i)).equals(",")
                        && !Character.toString(source.charAt(i)).equals(" ") && !Character.toString(source.charAt(i)).equals("  ")
                        && !Character.toString(source.charAt(i)).equals("   ") && !Character.toString(source.charAt(i)).equals("    ")
                        && !Character.toString(source.charAt(i)).equals("     ") && !Character.toString(source.charAt(i)).equals("-")) {
                    return "";
                }
            }
            return null;
        };

        editNomePuntoVendita.setFilters(new InputFilter[]{filter});
        logoImg.setOnClickListener(view -> {

            Intent getIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            getIntent.setType("image/*");
            startActivityForResult(Intent.createChooser(getIntent, "Seleziona immagine"), PICK_IMAGE);

        });

        btElimina.setOnClickListener(view -> {
            // Clearing imgResult makes getpathImage return an empty string unless an image was
            // picked before.
            imgResult = "";
            logoImg.setImageDrawable(getContext().getDrawable(R.drawable.ic_dish));
            btElimina.setVisibility(View.GONE);

        });

        imgResult = "";
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Profiles are read off the UI thread; genView.post runs loaderTask back on the UI thread,
        // where the views may be touched.
        Thread thread = new Thread(() -> {
            fidelityProfilos = dbHandler.getAllProfili(new FidelityProfilo.FidelityType[]{FidelityProfilo.FidelityType.PREPAGATE}, false, FidelityProfilo.TypeOfUse.SCONTO_A_VALORE);
            genView.post(this::loaderTask);
        });
        thread.start();
        return genView;

    }

    protected void bindView(View view) {
        editNomePuntoVendita = view.findViewById(R.id.editNomePuntoVendita);
        spinnerOrarioBackUp = view.findViewById(R.id.spinnerBackupHour);
        edtNormativaFidelity = view.findViewById(R.id.edtNormativaFidelity);
        edtNormativaGift = view.findViewById(R.id.edtNormativaGift);
        edtNormativaPrepagate = view.findViewById(R.id.edtNormativaPrepagate);
        llNormativa = view.findViewById(R.id.llNormativaWyFIdelity);
        swtTicketRestoPrepagata = view.findViewById(R.id.swtRestoTicketPrepagata);
        swtTicketResto = view.findViewById(R.id.swtRestoTicket);
        swtSyncMovGest = view.findViewById(R.id.swtSyncMovGest);
        btElimina = view.findViewById(R.id.btElimina);
        logoImg = view.findViewById(R.id.imgLogo);
        llAlert = view.findViewById(R.id.llALert);
    }

    private void loadImage(String path) {

        Bitmap bitmap = ImageController.loadImage(Uri.parse(path), getContext());

        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
        logoImg.setImageDrawable(bitmapDrawable);
        // The delete button is shown only when there is a path to delete.
        btElimina.setVisibility(path.isEmpty() ? View.GONE : View.VISIBLE);

    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        if (reqCode == PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            try {
                // If no data or URI comes back, the exception is caught and the generic image
                // error is shown.
                imgResult = data.getData().toString();
                imgIsEdit = true;
                loadImage(data.getData().toString());

            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                MessageController.generateMessage(getContext(), null, DialogType.ERROR, getActivity().getResources().getString(R.string.dl_46), null);
            }
        }
    }

    private void loaderTask() {

        // Default position when there is no configuration; the next line replaces it when one
        // exists.
        spinnerOrarioBackUp.setSelection(3);
        if (configuration != null) {
            spinnerOrarioBackUp.setSelection(configuration.getHourDelayBackUpLocal() + 1);
            editNomePuntoVendita.setText(configuration.getDenominazionePuntoVendita());
            imgResult = configuration.getLogoPuntoVendita();
            edtNormativaFidelity.setText(configuration.getNormativaFidelity());
            edtNormativaGift.setText(configuration.getNormativaGift());
            edtNormativaPrepagate.setText(configuration.getNormativaPrepagate());
            swtTicketRestoPrepagata.setChecked(configuration.isRestoTicketPrepagata());
            swtTicketResto.setChecked(configuration.isRestoTicket());
            swtSyncMovGest.setChecked(configuration.getSyncMovGest());

            // Places the cursor after the restored name.
            editNomePuntoVendita.setSelection(editNomePuntoVendita.getText().toString().length());

            if (!imgResult.isEmpty()) {
                try {
                    // The bitmap comes from the configuration, not from imgResult; a null bitmap
                    // leaves the placeholder shown.
                    loadBackgroundRelative(configuration.getLogoPuntoVendita(getActivity()));
                } catch (Exception e) {
                    DebugLogger.getInstance().writeException(e);
                    MessageController.generateMessage(getContext(), null, DialogType.ERROR, "Si è verificato un errore durante il caricamento dell'immagine ", null);

                }

            }

        } else {
            MessageController.generateMessage(getContext(), null, DialogType.ERROR, getActivity().getResources().getString(R.string.generic_error), null);

        }

        // Without a logo the delete button is hidden.
        if (imgResult.isEmpty()) {
            btElimina.setVisibility(View.GONE);
        }

        loaded = true;

    }

    public String getNomePuntoVendita() {
        String val = "";
        try {
            // Trims the name; on any exception the result stays an empty string.
            val = new String(editNomePuntoVendita.getText().toString().trim().getBytes(), "UTF-8");
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        return val;
    }

    public int getOrarioBackUp() {
        // Reverses the plus-one offset used when restoring: position 3 gives 2.
        return spinnerOrarioBackUp.getSelectedItemPosition() - 1;
    }

    public String getpathImage() {

        // A newly picked image is copied through ImageController into the configuration folder
        // under the name logo_pv, and that call's result is returned; if saving throws, the raw
        // imgResult is returned.
        if (imgIsEdit) {
            try {
                return ImageController.saveImageDir(getContext(), imgResult, ImageController.SaveDirImage.CONFIGURAZIONE, ImageController.getDimension(ImageController.SaveDirImage.CONFIGURAZIONE), "logo_pv", false);
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
        }

        return imgResult;
    }

    public String getNormativaFidelity() {
        return edtNormativaFidelity.getText().toString().trim();
    }

    public String getNormativaGift() {
        return edtNormativaGift.getText().toString().trim();
    }

    public String getNormativaPrepagate() {
        return edtNormativaPrepagate.getText().toString().trim();
    }

    public int getTicketRestoPrepagata() {
        return swtTicketRestoPrepagata.isChecked() ? 1 : 0;
    }

    public int getTicketResto() {
        return swtTicketResto.isChecked() ? 1 : 0;
    }

    public int getSyncMovGest() {
        // Reports 1 only if the switch is on and the stat licence is active, even when the switch
        // still shows an earlier value.
        return swtSyncMovGest.isChecked() && ao.CheckWystatLicenceActivation() ? 1 : 0;
    }

    private void loadBackgroundRelative(Bitmap iStream) {

        // A null bitmap is ignored and the current image stays.
        if (iStream == null) return;

        BitmapDrawable d;
        try {
            d = new BitmapDrawable(getResources(), iStream);
            logoImg.setImageDrawable(d);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(getContext()).writeLog("ERRORE CARICAMENTO LOGO " + Arrays.toString(e.getStackTrace()));
        }

    }


}
