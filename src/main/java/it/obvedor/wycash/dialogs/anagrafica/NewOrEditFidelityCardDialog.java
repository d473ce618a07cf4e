/*
 * Shows a full-screen dialog for creating or editing a fidelity card, with a personal-data tab
 * and, for some licensed cards, a points tab, both hosted in a ViewPager. display stores the card
 * and cashier in static fields before showing the dialog, and onCreateView and the save handler
 * read them from there rather than from fragment arguments. On save, the click handler checks the
 * tab fields against the configured required fields and copies them onto the card, creating a new
 * card when none was passed. It then hands the card to NewOrEditFidelityWorker, which resolves a
 * fidelity profile, writes the card on a background thread and dismisses the dialog on success.
 * After dismissal, getSelectedFidelityCard returns the saved card, or null if the close button was
 * used.
 */
package it.obvedor.wycash.dialogs.anagrafica;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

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
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.dialogs.custom.DialogFragmentCustom;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.fragments.wyfidelity.FCTabAnagragica;
import it.obvedor.wycash.fragments.wyfidelity.FCTabPunti;
import it.obvedor.wycash.models.Professione;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cards.fidelity.Fidelity;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;
import it.obvedor.wycash.models.cf.DefultCampiConfigurazione;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.utils.MessageException;

import java.util.ArrayList;

public class NewOrEditFidelityCardDialog extends DialogFragmentCustom {

    private static final String TAG = "dialog_new_edt_fidelity_card";
    /**
     * Holds both the input and the output of the dialog. On input it is the card to edit, or null
     * for a new one; after a successful save it holds the stored card with its database id. It is
     * static, so it is shared by every instance of the class.
     */
    private static Fidelity selectedFidelityCard;
    private static Cassiere cassiere;
    private ViewPager viewPager;
    private ViewPagerAdapter adapter;
    private TabLayout tab;
    private FCTabAnagragica anagragica;
    private FCTabPunti punti;
    private ImageButton btSalva, btClose;
    private DBHandler dbHandler;
    private Context mContext;
    private AppCompatTextView txtTitle;
    private ArrayList<FidelityProfilo> profili;
    private ActivationObject activationObject;

    public static Fidelity getSelectedFidelityCard() {
        return selectedFidelityCard;
    }

    /**
     * Sets the static card and cashier before creating the instance, so onCreateView sees them as
     * soon as the fragment builds its view.
     */
    public static NewOrEditFidelityCardDialog display(FragmentManager fm, Cassiere cassiere, Fidelity selectedFidelityCard, DialogInterface.OnDismissListener dismissListener) {
        NewOrEditFidelityCardDialog.selectedFidelityCard = selectedFidelityCard;
        NewOrEditFidelityCardDialog.cassiere = cassiere;
        NewOrEditFidelityCardDialog customDialog = new NewOrEditFidelityCardDialog();
        customDialog.setOnDismissListener(dismissListener);
        customDialog.show(fm);
        return customDialog;
    }

    /**
     * Passes a null card, which puts the dialog in creation mode.
     */
    public static NewOrEditFidelityCardDialog display(FragmentManager fm, Cassiere cassiere, DialogInterface.OnDismissListener dismissListener) {
        return display(fm, cassiere, null, dismissListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState, R.layout.dialog_new_fidelity_card);

        mContext = getContext();
        activationObject = WycashApplication.getAo(mContext);
        dbHandler = DBHandler.getInstance(getActivity());
        // Loads the fidelity-type profiles here so the dialog can warn when none exist. The worker
        // reloads the list before saving.
        profili = dbHandler.getAllProfili(FidelityProfilo.FidelityType.typesFidelity(), true, null);
        // With the fidelity licence active, a card needs a profile. If none exist, a warning is
        // posted after 500 ms, and acknowledging it closes the dialog.
        if (activationObject.CheckWyfidelityLicenceActivation()) {
            if (profili == null || profili.isEmpty()) {
                new Handler().postDelayed(()-> MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Si prega di creare un profilo fidelity", v0 -> dismiss()), 500);
            }

        }

        // The title is only replaced in edit mode; creation mode keeps the layout's own title.
        if (selectedFidelityCard != null) {
            txtTitle.setText("Gestione Fidelity Card - Modifica");
        }

        View.OnClickListener onClickListener = view -> {
            int id = view.getId();

            switch (id) {

                case R.id.btClose:
                    // Clears the static card, so a dismiss listener reading
                    // getSelectedFidelityCard sees null and can tell a cancel from a save.
                    selectedFidelityCard = null;
                    dismiss();
                    break;

                case R.id.btSalva:
                    // Gives the set of fields configured as required for fidelity cards. When it
                    // is null, only the card number, duplicate, consent and points checks below
                    // apply.
                    DefultCampiConfigurazione dcd = dbHandler.getCampiDefaultByConfigurazione(DefultCampiConfigurazione.TipoConfigurazione.FIDELITY);
                    String nome = anagragica.getNome();
                    String cognome = anagragica.getCognome();
                    String fdCard = anagragica.getFidelityCard();
                    String dataNascita = anagragica.getDataNascita();
                    String cellulare = anagragica.getCellulare();
                    String email = anagragica.getEmail();
                    String note = anagragica.getNote();
                    String telefono = anagragica.getTelefono();
                    String cap = anagragica.getCap();
                    String provincia = anagragica.getProvincia();
                    String citta = anagragica.getCitta();
                    String indirizzo = anagragica.getIndirizzo();
                    int consenso = anagragica.getConensoMarketing();
                    double sconto = anagragica.getSconto();
                    Professione prof = anagragica.getProfessione();
                    try {
                        if (fdCard.isEmpty())
                            throw new MessageException("Inserire una Fidelity Card valida!", DialogType.WARNING);

                        // Passes the card being edited (null when creating) together with the
                        // entered number.
                        if (dbHandler.existsFidelity(fdCard, selectedFidelityCard))
                            throw new MessageException("Numero card già presente in archivio!", DialogType.WARNING);

                        if (dcd != null) {
                            if (nome.isEmpty() && dcd.contains(DefultCampiConfigurazione.Campi.NOME))
                                throw new MessageException("Inserire un nome valido!", DialogType.WARNING);

                            if (cognome.isEmpty() && dcd.contains(DefultCampiConfigurazione.Campi.COGNOME))
                                throw new MessageException("Inserire un cognome valido!", DialogType.WARNING);

                            // An empty required date is caught here first. The format check below
                            // therefore only reports a date that is non-empty but invalid.
                            if (dataNascita.isEmpty() && dcd.contains(DefultCampiConfigurazione.Campi.DATANASCITA))
                                throw new MessageException("Inserire una data!", DialogType.WARNING);
                            if (!Utils.validateData(dataNascita) && dcd.contains(DefultCampiConfigurazione.Campi.DATANASCITA))
                                throw new MessageException("La data inserita non è valida", DialogType.WARNING);

                            if (indirizzo.isEmpty() && dcd.contains(DefultCampiConfigurazione.Campi.INDIRIZZO))
                                throw new MessageException("Inserire un indirizzo valido!", DialogType.WARNING);

                            if (cap.isEmpty() && dcd.contains(DefultCampiConfigurazione.Campi.CAP))
                                throw new MessageException("Inserire un cap valido!", DialogType.WARNING);

                            if (provincia.isEmpty() && dcd.contains(DefultCampiConfigurazione.Campi.PROVINCIA))
                                throw new MessageException("Inserire un provincia valido!", DialogType.WARNING);

                            if (prof == null && dcd.contains(DefultCampiConfigurazione.Campi.PROFESSIONE))
                                throw new MessageException("Inserire una professione valido!", DialogType.WARNING);

                            if (cellulare.isEmpty() && dcd.contains(DefultCampiConfigurazione.Campi.CELLULARE))
                                throw new MessageException("Inserire un numero di cellulare valido!", DialogType.WARNING);

                            if (telefono.isEmpty() && dcd.contains(DefultCampiConfigurazione.Campi.TELEFONO))
                                throw new MessageException("Inserire un numero di telefono valido!", DialogType.WARNING);

                            if (email.isEmpty() && dcd.contains(DefultCampiConfigurazione.Campi.EMAIL))
                                throw new MessageException("Inserire un email valido!", DialogType.WARNING);
                            // As with the date, an empty required email is reported before its
                            // format is checked.
                            if (!Utils.validateEmail(email) && dcd.contains(DefultCampiConfigurazione.Campi.EMAIL))
                                throw new MessageException("L'email inserita non è corretta", DialogType.WARNING);

                            // The 0–100 range applies only without the fidelity licence, where the
                            // typed discount is later turned into a percentage profile. It is also
                            // checked only when a required-field configuration exists.
                            if ((!activationObject.CheckWyfidelityLicenceActivation()) && (sconto < 0 || sconto > 100))
                                throw new MessageException("Lo sconto % deve essere compreso tra 0 e 100!", DialogType.INFO);
                        }
                        // Consent to data processing is required in every case, whatever the field
                        // configuration.
                        if (!anagragica.getTrattamentoDeiDati())
                            throw new MessageException("Si prega di accettare i trattamento dei dati", DialogType.INFO);

                        // punti is set only when the points tab was added, and that requires an
                        // existing card, so selectedFidelityCard is non-null inside this block.
                        if (punti != null) {
                            int gua = punti.getPuntiGuadagnati();
                            int us = punti.getPuntiUsati();

                            // For example, 50 earned and 80 used is rejected, while 80 and 80 is
                            // accepted.
                            if (gua < us)
                                throw new MessageException("I punti guadagnati devono essere maggiori dei punti usati", DialogType.WARNING);

                            // Skips the write only when both the stored and the entered points are
                            // all zero. Otherwise the points are written at once, before the
                            // worker saves the rest of the card.
                            if (!(selectedFidelityCard.getPuntiPresi() == 0 && selectedFidelityCard.getPuntiUsati() == 0 && us == 0 & gua == 0)) {
                                dbHandler.updatePuntiFidelity(selectedFidelityCard.getId(), gua, us);
                                selectedFidelityCard.setPuntiPresi(gua);
                                selectedFidelityCard.setPuntiUsati(us);
                            }
                        }

                        // In creation mode, a fresh card is built here and then filled from the
                        // tab fields.
                        if (selectedFidelityCard == null) {
                            selectedFidelityCard = new Fidelity();
                        }

                        selectedFidelityCard.setNome(nome);
                        selectedFidelityCard.setCognome(cognome);
                        selectedFidelityCard.setFidelityCard(fdCard);
                        selectedFidelityCard.setEmail(email);
                        selectedFidelityCard.setTelefono(telefono);
                        selectedFidelityCard.setCellulare(cellulare);
                        selectedFidelityCard.setCap(cap);
                        selectedFidelityCard.setProvincia(provincia);
                        selectedFidelityCard.setDataNascita(dataNascita);
                        selectedFidelityCard.setNote(note);
                        // The tab reports consent and lock as ints, and only 1 counts as true.
                        selectedFidelityCard.setConsensoMarketing(consenso == 1);
                        selectedFidelityCard.setLocked(anagragica.getLocked() == 1);
                        // -1 is stored as the profession id when no profession was picked.
                        if (prof != null)
                            selectedFidelityCard.setIdProfessione(prof.getId());
                        else
                            selectedFidelityCard.setIdProfessione(-1);
                        selectedFidelityCard.setCity(citta);
                        selectedFidelityCard.setIndirizzo(indirizzo);
                        selectedFidelityCard.setSesso(anagragica.getSesso());
                        selectedFidelityCard.setCountry(anagragica.getCountry());
                        selectedFidelityCard.setIdCassiere(cassiere.getId());

                        // With the licence, the profile chosen on the tab is used directly.
                        // Without it, the worker matches or creates a profile from the typed
                        // discount.
                        if (activationObject.CheckWyfidelityLicenceActivation())
                            new NewOrEditFidelityWorker(mContext, selectedFidelityCard, anagragica.getProfilo().getId()).execute();
                        else
                            new NewOrEditFidelityWorker(mContext, selectedFidelityCard, sconto).execute();

                    } catch (MessageException me) {
                        // Validation errors only show a message; the dialog stays open so the user
                        // can correct the fields.
                        MessageController.generateMessage(getContext(), me.getDialogType(), me.getMessage(), null);
                    }
                    break;
            }
        };

        btSalva.setOnClickListener(onClickListener);
        btClose.setOnClickListener(onClickListener);

        // Assigned before any click can happen, so the handler above always finds the tab
        // fragment.
        anagragica = new FCTabAnagragica(cassiere, selectedFidelityCard);

        viewPager.removeAllViews();
        adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(anagragica, "ANAGRAFICA");

        ViewGroup.LayoutParams paramsOfLinearBottomTab = tab.getLayoutParams();

        // The points tab is shown only with the licence, in edit mode, and for profiles that are
        // not fixed or percentage discounts.
        if (activationObject.CheckWyfidelityLicenceActivation() && selectedFidelityCard != null
                && !selectedFidelityCard.getProfilo().getType().equals(FidelityProfilo.FidelityType.SCONTO_FISSO)
                && !selectedFidelityCard.getProfilo().getType().equals(FidelityProfilo.FidelityType.SCONTO_PERC)) {
            punti = new FCTabPunti(cassiere, selectedFidelityCard);
            adapter.addFragment(punti, "GESTIONE PUNTI");
            // With a single tab, a height of 0 hides the tab strip; otherwise the strip gets 35
            // px.
            paramsOfLinearBottomTab.height = 35;
        } else {
            paramsOfLinearBottomTab.height = 0;
        }

        viewPager.setAdapter(adapter);
        // Keeps every tab page alive, so the save handler can read fields from a page that is not
        // on screen.
        viewPager.setOffscreenPageLimit(10);
        tab.setupWithViewPager(viewPager);

        // Hides the soft keyboard when the dialog opens.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        return v;
    }

    @Override
    protected void bindView(View v) {
        btSalva = v.findViewById(R.id.btSalva);
        btClose = v.findViewById(R.id.btClose);
        viewPager = v.findViewById(R.id.pager);
        tab = v.findViewById(R.id.tabs);
        txtTitle = v.findViewById(R.id.title);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            if (dialog.getWindow() != null) {
                int width = WindowManager.LayoutParams.MATCH_PARENT;
                int height = WindowManager.LayoutParams.MATCH_PARENT;
                // Portrait uses the full screen width; otherwise the width is 750 dp converted to
                // pixels. Height always fills the screen.
                dialog.getWindow().setLayout(WycashModels.isPotrait() ? width : Utils.dpToPx(750), height);
                dialog.getWindow().setWindowAnimations(R.style.Animations_PopUpMenu_Reflect);
            }
        }
    }

    @Override
    public void show(FragmentManager fm) {
        super.show(fm, TAG);
    }

    /**
     * Saves the card off the main thread, showing a progress dialog meanwhile. Its result is
     * either the new card id or a negative error code, which onPostExecute turns into a message.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private class NewOrEditFidelityWorker extends AsyncTask<Fidelity, Integer, Integer> {
        private final Context mContext;
        private final Fidelity fidelity;
        private final double sconto;
        /**
         * Not final because the discount path replaces it with the id of a newly created profile.
         */
        private long idProfilo;
        private CustomProgressDialog pd;

        /**
         * Licensed path: the profile is looked up by id, and the discount is unused.
         */
        public NewOrEditFidelityWorker(Context mContext, Fidelity fidelity, long idProfilo) {
            this(mContext, fidelity, 0, idProfilo);
        }

        /**
         * Unlicensed path: -1 tells doInBackground to resolve the profile from the discount.
         */
        public NewOrEditFidelityWorker(Context mContext, Fidelity fidelity, double sconto) {
            this(mContext, fidelity, sconto, -1);
        }

        public NewOrEditFidelityWorker(Context mContext, Fidelity fidelity, double sconto, long idProfilo) {
            this.mContext = mContext;
            this.fidelity = fidelity;
            this.sconto = sconto;
            this.idProfilo = idProfilo;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(mContext.getResources().getString(R.string.waiting));
            pd.setMessage("Salvataggio fidelity in corso...");
            pd.show();
        }

        @Override
        protected Integer doInBackground(Fidelity... fidelities) {
            try {
                // Reloads the profiles so the match below sees the current database state.
                profili = dbHandler.getAllProfili(FidelityProfilo.FidelityType.typesFidelity(), true, null);
                FidelityProfilo fp = null;
                // Picks the first profile whose discount equals the typed one. If none matches, it
                // creates a percentage profile; for example, 10 gives the name "PROFILO SCONTO
                // 10.0 %" and a new id.
                if (idProfilo == -1) {
                    for (FidelityProfilo fidelityProfilo : profili) {
                        if (fidelityProfilo.getSconto() == sconto) {
                            fp = fidelityProfilo;
                            break;
                        }
                    }
                    if (fp == null) {
                        fp = new FidelityProfilo(FidelityProfilo.FidelityType.SCONTO_PERC, "PROFILO SCONTO " + sconto + " %", "00", sconto, false, 0);
                        this.idProfilo = dbHandler.newOrEditFidelityProfilo(fp, false, false, false);
                        fp.setId(idProfilo);
                    }
                } else {
                    // Matches the profile chosen on the tab by its id.
                    for (FidelityProfilo fidelityProfilo : profili) {
                        if(fidelityProfilo.getId() == idProfilo){
                            fp = fidelityProfilo;
                            break;
                        }
                    }
                }
                this.fidelity.setProfilo(fp);
                // Publishes the saved card through the static field so the dismiss listener can
                // read it.
                selectedFidelityCard = fidelity;
                // The database result is narrowed to int. Besides -2, which this method returns
                // itself on an exception, any negative code comes from newOrdEditFidelity.
                return (int) dbHandler.newOrdEditFidelity(fidelity);
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
            return -2;

        }

        @Override
        protected void onPostExecute(Integer i) {
            if (pd.isShowing())
                pd.cancel();

            // Each known error code shows a message and leaves the dialog open. Any other value is
            // taken as the stored card id.
            switch (i) {
                case -2:
                    MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
                    return;
                case -3:
                    MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Si è verificato un errore di connessione remota. Riprovare.", null);
                    return;
                case -6:
                    MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Errore Generico", null);
                    return;
                case -9:
                    MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "La Fidelity Card inserita risulta già presente in archivio!", null);
                    return;
            }
            // Records the id on the published card before dismissing, so the dismiss listener sees
            // the saved id.
            selectedFidelityCard.setId(i);
            NewOrEditFidelityCardDialog.this.dismiss();
        }

    }
}
