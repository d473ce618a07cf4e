/*
 * Builds the personal-data form for a fidelity card holder, in one of two modes: a new card when
 * selectedFidelityCard is null, or editing an existing card otherwise. onCreateView binds the
 * views and fills them from the card. It chooses between the base-discount section and the profile
 * section using the Wyfidelity licence check. About 200 ms later it starts LoaderWorker, which
 * reads countries and profiles from DBHandler in the background, then fills the spinners, marks
 * required labels and proposes a card number. The host reads the input back through the public
 * getters, and getCountry and getProfilo work only after that load has finished.
 */
package it.obvedor.wycash.fragments.wyfidelity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import it.brasabex.guielementlibrary.EditTextDate;
import it.brasabex.guielementlibrary.SwitchView;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.NumeroCardController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.anagrafica.NewOrEditCardProfiloDialog;
import it.obvedor.wycash.dialogs.anagrafica.NewOrEditProfessioneDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.Professione;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cards.fidelity.Fidelity;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;
import it.obvedor.wycash.models.cf.Country;
import it.obvedor.wycash.models.cf.DefultCampiConfigurazione;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class FCTabAnagragica extends Fragment {
    private AppCompatEditText name, surname, address, city,cap, province, phone, email, note, edSconto, cellulare;
    private AppCompatSpinner spinnerCountries, spinnerProfilo, spinnerSex, spnProfessione;
    private EditTextDate bornDate;
    private LinearLayout llConfigurationBase, llConfigurationProfili, llBloccata;
    private AppCompatEditText enterFidelityCard;
    private AppCompatCheckBox chkConsensoMarketing, chkTermini;
    private SwitchView spnBloccata;
    private DBHandler dbHandler;
    private ImageButton btAddProfilo;
    /**
     * Null means a new card is being created. onCreateView and LoaderWorker both branch on this to
     * choose between filling fields and generating a card number.
     */
    private final Fidelity selectedFidelityCard;
    /**
     * Filled by LoaderWorker from a background thread; each index matches the same position in
     * spinnerCountries, which getCountry relies on.
     */
    private ArrayList<Country> countries;
    /**
     * Filled by LoaderWorker and listed in the same order in spinnerProfilo, so a spinner position
     * indexes straight into this list.
     */
    private ArrayList<FidelityProfilo> profili;
    private final Cassiere cassiere;
    private ActivationObject activationObject;
    /**
     * Kept between touches so a touch while the dialog is already open does not open a second one.
     */
    private NewOrEditProfessioneDialog searchProfessioneDialog;
    /**
     * Used only by the system when it rebuilds the screen: such a tab has none of its data and
     * removes itself, so the screen's new tab takes its place.
     */
    public FCTabAnagragica() {
        this(null, null);
    }

    /**
     * onCreateView dereferences cassiere without a check, so this constructor must receive a
     * cashier for the view to be built.
     */
    public FCTabAnagragica(Cassiere cassiere, Fidelity selectedFidelityCard) {
        this.cassiere = cassiere;
        this.selectedFidelityCard = selectedFidelityCard;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (cassiere == null)
            getParentFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View v = inflater.inflate(R.layout.fc_tab_anagrafica, container,
                false);

        // The activation object is read again later by LoaderWorker, which uses the same licence
        // check to decide whether profiles or a plain last card number are used.
        activationObject = WycashApplication.getAo(getContext());
        dbHandler = DBHandler.getInstance(getContext());
        name = v.findViewById(R.id.name);
        surname = v.findViewById(R.id.surname);
        address = v.findViewById(R.id.address);
        city = v.findViewById(R.id.city);
        cap = v.findViewById(R.id.cap);
        province = v.findViewById(R.id.provincia);
        spnProfessione = v.findViewById(R.id.spnProfessione);
        phone = v.findViewById(R.id.phone);
        email = v.findViewById(R.id.email);
        note = v.findViewById(R.id.note);
        bornDate = v.findViewById(R.id.borndate);
        edSconto = v.findViewById(R.id.discount);
        cellulare = v.findViewById(R.id.cellulare);
        spnBloccata = v.findViewById(R.id.spnBloccata);
        llBloccata = v.findViewById(R.id.llBloccata);
        chkTermini = v.findViewById(R.id.chkTrattamento);
        chkConsensoMarketing = v.findViewById(R.id.chkConsensoMarketing);
        llConfigurationBase = v.findViewById(R.id.llScontoBaseFidelity);
        llConfigurationProfili = v.findViewById(R.id.llProfiliFidelity);
        spinnerProfilo = v.findViewById(R.id.spinnerProfilo);
        btAddProfilo = v.findViewById(R.id.btAddProfilo);
        spinnerCountries = v.findViewById(R.id.country);
        spinnerSex = v.findViewById(R.id.sex);
        enterFidelityCard = v.findViewById(R.id.enterFidelityCard);

        // Cashiers without the profile-creation flag cannot open the new-profile dialog.
        if(!cassiere.getFlagCreaProfiloCard()){
            btAddProfilo.setVisibility(View.GONE);
        }

        // The selected position of this spinner is returned as-is by getSesso, so the order of the
        // string array defines the sex codes the host receives.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout
                .item_spinner, getContext().getResources().getStringArray(R.array.spinnerSex));
        spinnerSex.setAdapter(adapter);

        //inizializzo spinner professioni
        spnProfessione.setAdapter(new ArrayAdapter<>(getContext(), R.layout.item_spinner, new String[]{"NESSUNA"}));

        // Replaces the normal dropdown with a search dialog seeded with the current tag. Returning
        // true consumes every touch, so the spinner's own popup never opens.
        spnProfessione.setOnTouchListener((v1, event) -> {
            if (searchProfessioneDialog == null || !searchProfessioneDialog.isShowing()) {
                searchProfessioneDialog = new NewOrEditProfessioneDialog(getContext(), (Professione) spnProfessione.getTag());
                // Picking a profession stores it as the spinner tag and shows it as the only
                // entry. Closing with nothing picked clears any earlier choice back to NESSUNA
                // with a null tag.
                searchProfessioneDialog.setOnDismissListener(dialog -> {
                    if (searchProfessioneDialog.getSelected() != null) {
                        spnProfessione.setTag(searchProfessioneDialog.getSelected());
                        spnProfessione.setAdapter(new ArrayAdapter<>(getContext(), R.layout.item_spinner, new String[]{((Professione) spnProfessione.getTag()).getDescrizione()}));
                    } else {
                        if (spnProfessione.getTag() != null) {
                            spnProfessione.setTag(null);
                            spnProfessione.setAdapter(new ArrayAdapter<>(getContext(), R.layout.item_spinner, new String[]{"NESSUNA"}));
                        }
                    }
                });
                searchProfessioneDialog.show();
            }
            return true;
        });

        // This also fires when LoaderWorker installs the adapter. For a new card every profile
        // change regenerates the number, while an edited card keeps its existing number.
        spinnerProfilo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(selectedFidelityCard == null)
                    enterFidelityCard.setText(NumeroCardController.generateNum(profili.get(position),getContext()));
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //Nothing to do
            }
        });

        // A single listener switches on the view id. After the profile dialog closes, a fresh
        // LoaderWorker reloads the lists so a newly created profile appears in the spinner.
        View.OnClickListener onClickListener = v12 -> {
            switch (v12.getId()) {
                case R.id.btAddProfilo:
                    NewOrEditCardProfiloDialog.display(((FragmentActivity) getContext()).getSupportFragmentManager(), cassiere, dialog -> new LoaderWorker(getContext(), selectedFidelityCard).execute());
                    break;
            }
        };
        // The blocked switch stays hidden for new cards and is shown only in edit mode below.
        // Whether it can be toggled depends on the cashier's flag.
        llBloccata.setVisibility(View.GONE);
        spnBloccata.setEnabled(cassiere.getFlagBloccaCard());
        //recover fidelity for modify
        if(selectedFidelityCard != null){
            // An existing card already has consent to data processing, so the box is forced on and
            // locked.
            chkTermini.setEnabled(false);
            chkTermini.setChecked(true);
            llBloccata.setVisibility(View.VISIBLE);
            chkConsensoMarketing.setChecked(selectedFidelityCard.getConsensoMarketing());
            name.setText(selectedFidelityCard.getNome());
            surname.setText(selectedFidelityCard.getCognome());
            enterFidelityCard.setText(selectedFidelityCard.getFidelityCard());
            address.setText(selectedFidelityCard.getIndirizzo());
            bornDate.setText(selectedFidelityCard.getDataNascita());
            city.setText(selectedFidelityCard.getCity());
            cap.setText(selectedFidelityCard.getCap());
            province.setText(selectedFidelityCard.getProvincia());
            // The profession is shown only when the card has a positive id and a description.
            // Otherwise the spinner shows NESSUNA and the tag stays null, so getProfessione
            // returns null.
            if(selectedFidelityCard.getIdProfessione() > 0 && selectedFidelityCard.getProfessioneDescrizione() != null) {
                try {
                   spnProfessione.setAdapter(new ArrayAdapter<>(getContext(), R.layout.item_spinner, new String[]{selectedFidelityCard.getProfessioneDescrizione()}));
                   spnProfessione.setTag(new Professione(selectedFidelityCard.getIdProfessione(), selectedFidelityCard.getProfessioneDescrizione()));
                }catch (Exception e){
                   spnProfessione.setAdapter(new ArrayAdapter<>(getContext(), R.layout.item_spinner, new String[]{"NESSUNA"}));
                   spnProfessione.setTag(null);
                }
            }else{
                spnProfessione.setAdapter(new ArrayAdapter<>(getContext(), R.layout.item_spinner, new String[]{"NESSUNA"}));
            }
            phone.setText(selectedFidelityCard.getTelefono());
            email.setText(selectedFidelityCard.getEmail());
            // Only without the licence is the base discount field visible. It takes the profile's
            // discount, except that a SCONTO_FISSO profile shows 0; for example, a SCONTO_PERC
            // profile with 10 shows "10.0", while a SCONTO_FISSO profile with 5 shows "0.0".
            if(!activationObject.CheckWyfidelityLicenceActivation()) {
                double sconto = selectedFidelityCard.getProfilo().getSconto();
                if (selectedFidelityCard.getProfilo().getType().equals(FidelityProfilo.FidelityType.SCONTO_FISSO))
                    sconto = 0;
                edSconto.setText(String.valueOf(sconto));
            }
            note.setText(selectedFidelityCard.getNote());
            spnBloccata.setChecked(selectedFidelityCard.isLocked());
            //switch db sex value
            if(selectedFidelityCard.getSesso() >= 2){
              selectedFidelityCard.setSesso(selectedFidelityCard.getSesso() - 1);
            }
            spinnerSex.setSelection(selectedFidelityCard.getSesso());
            cellulare.setText(selectedFidelityCard.getCellulare());
        }
        // The licence alone decides which configuration section is visible, whatever the mode.
        if(activationObject.CheckWyfidelityLicenceActivation()){
            llConfigurationBase.setVisibility(View.GONE);
            llConfigurationProfili.setVisibility(View.VISIBLE);
        }else{
            llConfigurationBase.setVisibility(View.VISIBLE);
            llConfigurationProfili.setVisibility(View.GONE);
        }
        btAddProfilo.setOnClickListener(onClickListener);
        name.requestFocus();

        // Sets the order the keyboard's next action follows through the form fields.
        name.setNextFocusDownId(surname.getId());
        surname.setNextFocusDownId(bornDate.getId());
        bornDate.setNextFocusDownId(address.getId());
        address.setNextFocusDownId(city.getId());
        city.setNextFocusDownId(cap.getId());
        cap.setNextFocusDownId(province.getId());
        province.setNextFocusDownId(spinnerCountries.getId());
        spinnerCountries.setNextFocusDownId(phone.getId());
        phone.setNextFocusDownId(email.getId());
        email.setNextFocusDownId(edSconto.getId());
        edSconto.setNextFocusDownId(note.getId());

        // Puts the cursor after any card number already filled in, so typing appends to it.
        enterFidelityCard.setSelection(enterFidelityCard.getText().toString().trim().length());

        // Load countries and profiles shortly after the view is created
        new Handler().postDelayed(() -> {
            // The delay outlives the view, so the fragment may be detached by then; a null context
            // skips the load.
            if (getContext() != null)
                new LoaderWorker(getContext(), selectedFidelityCard).execute();
        }, 200);
        return v;
    }

    /**
     * Reads the FIDELITY required-field configuration and adds an asterisk to the label of each
     * listed field. It runs each time LoaderWorker completes; a null or empty configuration leaves
     * every label untouched.
     */
    private void updateCampiObbligatori() {
        DefultCampiConfigurazione campi = dbHandler.getCampiDefaultByConfigurazione(DefultCampiConfigurazione.TipoConfigurazione.FIDELITY);
        if (campi != null && campi.getCampis() != null && !campi.getCampis().isEmpty()) {
            for (DefultCampiConfigurazione.Campi tag : campi.getCampis()) {
                loadCheckFidelity(tag);
            }
        }
    }

    /**
     * Expects each field's parent to be a LinearLayout whose first child is the label text view.
     * Labels are only overwritten with the starred text and are never reset.
     */
    private void loadCheckFidelity(DefultCampiConfigurazione.Campi tag) {
        switch (tag) {
            case NOME:
                ((AppCompatTextView) ((LinearLayout) name.getParent()).getChildAt(0)).setText("Nome*");
                break;
            case COGNOME:
                ((AppCompatTextView) ((LinearLayout) surname.getParent()).getChildAt(0)).setText("Cognome*");
                break;
            case DATANASCITA:
                ((AppCompatTextView) ((LinearLayout) bornDate.getParent()).getChildAt(0)).setText("Data di Nascita*");
                break;
            case INDIRIZZO:
                ((AppCompatTextView) ((LinearLayout) address.getParent()).getChildAt(0)).setText("Indirizzo*");
                break;
            case CITTA:
                ((AppCompatTextView) ((LinearLayout) city.getParent()).getChildAt(0)).setText("Città*");
                break;
            case CAP:
                ((AppCompatTextView) ((LinearLayout) cap.getParent()).getChildAt(0)).setText("Cap*");
                break;
            case PROVINCIA:
                ((AppCompatTextView) ((LinearLayout) province.getParent()).getChildAt(0)).setText("Provincia*");
                break;
            case PROFESSIONE:
                ((AppCompatTextView) ((LinearLayout) spnProfessione.getParent()).getChildAt(0)).setText("Professione*");
                break;
            case CELLULARE:
                ((AppCompatTextView) ((LinearLayout) cellulare.getParent()).getChildAt(0)).setText("Cellulare*");
                break;
            case TELEFONO:
                ((AppCompatTextView) ((LinearLayout) phone.getParent()).getChildAt(0)).setText("Telefono*");
                break;
            case EMAIL:
                ((AppCompatTextView) ((LinearLayout) email.getParent()).getChildAt(0)).setText("Email*");
                break;
        }
    }

    //<editor-fold desc="GETTERS">
    public String getNome() {
        // Names are upper-cased, while the card number below is lower-cased, so values reach the
        // host in a fixed case whatever was typed.
        return name.getText().toString().trim().toUpperCase();
    }

    public String getCognome() {
        return surname.getText().toString().trim().toUpperCase();
    }

    public String getFidelityCard() {
        return enterFidelityCard.getText().toString().trim().toLowerCase();
    }

    public String getDataNascita() {
        return bornDate.getText().toString().trim();
    }

    public String getCellulare() {
        return cellulare.getText().toString().trim();
    }

    public String getEmail() {
        return email.getText().toString().trim();
    }

    public String getNote() {
        return note.getText().toString().trim();
    }

    public String getTelefono() {
        return phone.getText().toString().trim();
    }

    public String getCap() {
        return cap.getText().toString().trim();
    }

    public String getProvincia() {
        return province.getText().toString().trim();
    }

    public String getCitta() {
        return city.getText().toString().trim();
    }

    public String getIndirizzo() {
        return address.getText().toString().trim();
    }

    /**
     * Returns the tag set by the profession dialog or the edit-mode setup, or null when no
     * profession is chosen.
     */
    public Professione getProfessione(){
        return (Professione) spnProfessione.getTag();
    }

    /**
     * Returns the spinner position, which for an edited card is the shifted value, not the stored
     * code.
     */
    public int getSesso() {
        return spinnerSex.getSelectedItemPosition();
    }

    /**
     * Valid only after LoaderWorker has filled countries; until then the list is null.
     */
    public Country getCountry() {
        return countries.get(spinnerCountries.getSelectedItemPosition());
    }

    /**
     * Matches spinnerProfilo only in licence mode, where LoaderWorker fills that spinner from this
     * same list.
     */
    public FidelityProfilo getProfilo() {
        return profili.get(spinnerProfilo.getSelectedItemPosition());
    }

    public double getSconto() {
        return Utils.zeroIfNullOrEmpty(edSconto.getText().toString().trim());
    }

    /**
     * Consent and the lock state below are returned as 1 or 0 instead of booleans.
     */
    public int getConensoMarketing() {
        return chkConsensoMarketing.isChecked() ? 1 : 0;
    }

    public boolean getTrattamentoDeiDati() {
        return chkTermini.isChecked();
    }

    public int getLocked() {
        return spnBloccata.isChecked() ? 1 : 0;
    }

    /**
     * Shows a progress dialog on the UI thread, reads countries and profiles in the background,
     * and then fills the spinners back on the UI thread. It writes the outer countries and profili
     * fields directly.
     */
    private class LoaderWorker extends AsyncTask<Void, Boolean, Boolean> {
        private CustomProgressDialog pd;
        private final Context mContext;
        private final Fidelity fidelity;

        public LoaderWorker(Context context, Fidelity fidelity) {
            this.mContext = context;
            this.fidelity = fidelity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(mContext.getResources().getString(R.string.waiting));
            pd.setMessage(mContext.getResources().getString(R.string.ft18));
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                countries = dbHandler.getCountries();
                // Only profiles of the five listed types are loaded.
                profili = dbHandler.getAllProfili(new FidelityProfilo.FidelityType[]{FidelityProfilo.FidelityType.SCONTO_PERC, FidelityProfilo.FidelityType.SCONTO_FISSO, FidelityProfilo.FidelityType.ACCUMULO_PUNTI_SCONTO_PERCT, FidelityProfilo.FidelityType.ACCUMULO_PUNTI_PREMI, FidelityProfilo.FidelityType.ACCUMULO_PUNTI_SCONTO_VALORE}, true, null);
                return true;
            } catch (Exception e) {
                // Any failure is logged and reported as false, which makes onPostExecute show the
                // generic error instead of filling the spinners.
                DebugLogger.getInstance().writeException(e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Required labels are refreshed and the progress dialog closed before the result is
            // checked, so both happen even when loading failed.
            updateCampiObbligatori();
            if (pd.isShowing())
                pd.dismiss();

            if (!aBoolean)
                MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, mContext.getResources().getString(R.string.generic_error), null);
            else {
                ArrayList<String> fill = new ArrayList<>();
                int count = 0, position = 0, profiloPosition = 0;
                // For a new card the default is the country described as "italy", compared
                // case-insensitively. When editing, it is the country whose id matches the card's.
                // The last match wins, and with no match position 0 is selected.
                for (Country i : countries) {
                    fill.add(i.getDescription());
                    if ((fidelity == null && i.getDescription().equalsIgnoreCase("italy")) || (fidelity != null && i.getId() == fidelity.getCountry().getId()))
                        position = count;
                    count++;
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, R.layout.item_spinner, fill);
                spinnerCountries.setAdapter(adapter);
                spinnerCountries.setSelection(position);
                // Profiles are offered only under the licence. profiloPosition stays 0 for a new
                // card or when no profile id matches.
                if(activationObject.CheckWyfidelityLicenceActivation()) {
                    if (profili != null && !profili.isEmpty()) {
                        ArrayList<String> profiliFill = new ArrayList<>();
                        int subCount = 0;
                        for (FidelityProfilo profilo : profili) {
                            profiliFill.add(profilo.getDescrizione());
                            if (fidelity != null) {
                                if (fidelity.getProfilo().getId() == profilo.getId())
                                    profiloPosition = subCount;
                            }
                            subCount++;
                        }
                        ArrayAdapter<String> profAdapter = new ArrayAdapter<>(mContext, R.layout.item_spinner, profiliFill);
                        spinnerProfilo.setAdapter(profAdapter);
                        spinnerProfilo.setSelection(profiloPosition);
                        // A new card gets a number generated from the profile at position 0, the
                        // one just selected.
                        if(fidelity == null)
                            enterFidelityCard.setText(NumeroCardController.generateNum(profili.get(profiloPosition),getContext()));
                    }
                }else{
                    // Without the licence there is no profile to generate from, so a new card
                    // takes its number from retryLastFidelityCardNumber.
                    if(fidelity == null)
                        enterFidelityCard.setText(dbHandler.retryLastFidelityCardNumber());
                }
            }
        }
    }
}
