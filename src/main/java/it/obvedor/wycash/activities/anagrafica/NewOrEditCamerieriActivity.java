/*
 * Edits the record of one waiter (cameriere): a name, a numeric password, a large set of on/off
 * permission switches, a cancel-order option and an optional linked cashier. It then saves the
 * record through DBHandler, either as a new row or as an update. The intent extras pick one of
 * three modes: a plain create, an edit that keeps the existing id, or a copy that takes the flags
 * but starts with an empty name and password. onCreate fills the spinners, wires one shared click
 * listener across the switches and loads any passed record. The menu save action reads every
 * switch back into 1/0 ints, validates them and calls the database. Several switches are forced
 * off or hidden unless isPro() returns true, and the same gating is applied again when the form is
 * loaded, when select-all is used, when completeness is checked and when the record is saved.
 */
package it.obvedor.wycash.activities.anagrafica;

import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.gridlayout.widget.GridLayout;

import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.guielementlibrary.SwitchView;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.BasicActivity;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.CustomDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.users.Cameriere;
import it.obvedor.wycash.models.users.Cassiere;

import java.util.ArrayList;
import java.util.Locale;

public class NewOrEditCamerieriActivity extends BasicActivity {

    /**
     * Container holding the switches, passed last in onCreate to
     * WycashController.RemoveFunctionByGrid once every switch has its final state and visibility.
     */
    private GridLayout gridCameriere;
    private SwitchView checkAltriTavoli, checkConfigurazioni, checkSvuotaTavolo, checkDividiTavolo, checkSpostaTavolo, checkUnisciTavolo;
    private SwitchView checkAnnullaComanda, checkPreconto, checkMessaggi, checkRistampa, checkSvuotaTabelle, checkVariantiPersonalizzate, checkCommentiPersonalizzati;
    private SwitchView checkMessaggiPersonalizzati, checkRistampaTurni, checkAvanzaTurni, checkModificaRigo, checkShowMessaggi, chkStampaBluethooth;
    private SwitchView chkAnnullaRigo, chkCambioListino, chkSaltaCoperto, chkShowMenu, chkInserisciVarianteImporto0, chkInviaSenzaStampare, chkStampFiscale, chkEditTrasmesso, chkShowScorte;
    private SwitchView ckshowCoperti, ckshowTotale, ckshowTurni, ckshowUltOp, ckshowTimer, ckUsePos;
    private SpinnerView spnAnnulloComanda, spnCassieri;
    private DBHandler dbHandler;
    private AppCompatEditText nominativo, pass;
    /**
     * Record passed in through the "MODIFICA CAMERIERI" extra; it is null in create mode and
     * non-null in both edit and copy mode.
     */
    private Cameriere cameriereToEdit;
    /**
     * When true, the passed record only seeds the switches, and saving creates a new waiter
     * instead of updating the passed one.
     */
    private boolean isCopia;
    /**
     * Master "select all" box; it pushes its state to the switches when clicked and is recomputed
     * from them through checkIfAllSelect.
     */
    private AppCompatCheckBox checkAll;
    /**
     * Stays false while onCreate sets the switches in code, so the fiscal-print warning dialog
     * appears only for changes the user makes later.
     */
    private boolean isFirtTime = false;

    /**
     * Looks up every widget of this screen from the layout; onCreate and the menu handlers use
     * these fields directly, so each one must be assigned here.
     */
    @Override
    protected void bindView() {
        gridCameriere = findViewById(R.id.gridCameriere);
        checkAltriTavoli = findViewById(R.id.checkATavoli);
        checkSvuotaTavolo = findViewById(R.id.checkSvuotaT);
        checkDividiTavolo = findViewById(R.id.checkDividi);
        checkSpostaTavolo = findViewById(R.id.checkSpostaTavolo);
        checkUnisciTavolo = findViewById(R.id.checkUnisci);
        checkAnnullaComanda = findViewById(R.id.checkAnnulla);
        checkPreconto = findViewById(R.id.checkPreconto);
        checkMessaggi = findViewById(R.id.checkMessaggi);
        checkRistampa = findViewById(R.id.checkRistampa);
        checkConfigurazioni = findViewById(R.id.checkConfigurazioni);
        checkSvuotaTabelle = findViewById(R.id.checkSvuotaTabelle);
        checkVariantiPersonalizzate = findViewById(R.id.checkVariantiPersonalizzate);
        checkCommentiPersonalizzati = findViewById(R.id.checkCommentiPersonalizzati);
        checkMessaggiPersonalizzati = findViewById(R.id.checkMessaggiPersonalizzati);
        checkRistampaTurni = findViewById(R.id.checkRistampaTurni);
        checkAvanzaTurni = findViewById(R.id.checkAvanzaTurni);
        checkModificaRigo = findViewById(R.id.checkModificaRigo);
        checkShowMessaggi = findViewById(R.id.checkShowMessaggi);
        chkStampaBluethooth = findViewById(R.id.chkStampaBluethooth);
        chkAnnullaRigo = findViewById(R.id.chkAnnullaRigo);
        chkCambioListino = findViewById(R.id.chkCambioListino);
        chkSaltaCoperto = findViewById(R.id.chkSaltaCoperto);
        chkShowMenu = findViewById(R.id.checkVisualizzaMenu);
        chkInserisciVarianteImporto0 = findViewById(R.id.chkUsaVariantiAZero);
        chkInviaSenzaStampare = findViewById(R.id.chkInviaSenzaStampare);
        chkStampFiscale = findViewById(R.id.chkStampaFiscale);
        spnAnnulloComanda = findViewById(R.id.spnAnnulloComanda);
        chkEditTrasmesso = findViewById(R.id.chkEditTrasmesso);
        chkShowScorte = findViewById(R.id.chkShowScorte);
        spnCassieri = findViewById(R.id.spnCassiere);

        pass = findViewById(R.id.edPassword);
        nominativo = findViewById(R.id.edNominativo);
        checkAll = findViewById(R.id.checkSelectAll);
        ckshowCoperti = findViewById(R.id.ckshowCoperti);
        ckshowTotale = findViewById(R.id.ckshowTotale);
        ckshowTurni = findViewById(R.id.ckshowTurni);
        ckshowUltOp = findViewById(R.id.ckshowUltOp);
        ckshowTimer = findViewById(R.id.ckshowTimer);
        ckUsePos = findViewById(R.id.ckUsePos);
    }

    /**
     * Builds the form in a fixed order: mode and title, cashier spinner, gating by isPro,
     * listeners, hiding by device model, loading the record, and finally arming the dialog flag
     * and fixing visibilities.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.app_bar_crea_cameriere);

        dbHandler = DBHandler.getInstance(this);

        // Missing extra yields null, which selects create mode below.
        cameriereToEdit = (Cameriere) getIntent().getSerializableExtra("MODIFICA CAMERIERI");

        isCopia = getIntent().getBooleanExtra("copia_cameriere", false);

        // The title says edit only for a real edit; a copy counts as a new waiter.
        if (cameriereToEdit != null && !isCopia) {
            setToolBar("Modifica cameriere");
        } else {
            setToolBar("Crea cameriere");
        }

        // Places the cursor at the end of the trimmed text and makes focus cycle between name and
        // password; the same setup is repeated further down by view id.
        nominativo.setSelection(nominativo.getText().toString().trim().length());
        nominativo.setNextFocusDownId(pass.getId());

        pass.setSelection(pass.getText().toString().trim().length());
        pass.setNextFocusDownId(nominativo.getId());

        // Spinner entries are "Nessuno" at position 0 followed by one "id - name" entry per
        // cashier, so cashier k of getCassieri() sits at position k+1.
        ArrayList<String> cassieri = new ArrayList<>();
        cassieri.add("Nessuno");
        int position = 0;
        int i = 1;

        for (Cassiere cassiere : dbHandler.getCassieri()) {
            cassieri.add(cassiere.getId() + " - " + cassiere.getNominativo());
            // Keeps the position of the cashier already linked to the edited waiter; with no
            // match, or in create mode, position stays 0 ("Nessuno"). Example: cashiers with ids 4
            // and 7 and a linked id of 7 give position 2.
            if (cameriereToEdit != null && cameriereToEdit.getIdCassiereAssociato() == cassiere.getId()) {
                position = i;
            }
            i++;
        }
        spnCassieri.setEntries(cassieri, str -> str);
        spnCassieri.setSelection(position);

        // These three widgets stay visible but cannot be changed unless isPro() is true; the load
        // and save code also forces their values.
        spnAnnulloComanda.setEnabled(ao.isPro());
        chkShowScorte.setEnabled(ao.isPro());
        chkEditTrasmesso.setEnabled(ao.isPro());

        nominativo.setSelection(nominativo.getText().toString().trim().length());
        nominativo.setNextFocusDownId(R.id.edPassword);
        pass.setSelection(pass.getText().toString().trim().length());
        pass.setNextFocusDownId(R.id.edNominativo);

        // One listener for every switch. A click on the master box copies its state to all
        // switches, while a click on any other switch recomputes the master box, so the two stay
        // in step.
        View.OnClickListener click = v -> {
            if (v.getId() == R.id.checkSelectAll) {
                checkAltriTavoli.setChecked(checkAll.isChecked());
                checkSvuotaTavolo.setChecked(checkAll.isChecked());
                checkDividiTavolo.setChecked(checkAll.isChecked());
                checkSpostaTavolo.setChecked(checkAll.isChecked());
                checkUnisciTavolo.setChecked(checkAll.isChecked());
                checkAnnullaComanda.setChecked(checkAll.isChecked());
                checkPreconto.setChecked(checkAll.isChecked());
                checkMessaggi.setChecked(checkAll.isChecked());
                checkRistampa.setChecked(checkAll.isChecked());
                checkConfigurazioni.setChecked(checkAll.isChecked());
                checkSvuotaTabelle.setChecked(checkAll.isChecked());
                checkVariantiPersonalizzate.setChecked(checkAll.isChecked());
                checkMessaggiPersonalizzati.setChecked(checkAll.isChecked());
                checkCommentiPersonalizzati.setChecked(checkAll.isChecked());
                checkRistampaTurni.setChecked(checkAll.isChecked());
                checkAvanzaTurni.setChecked(checkAll.isChecked());
                checkModificaRigo.setChecked(checkAll.isChecked());
                chkEditTrasmesso.setChecked(checkAll.isChecked());
                checkShowMessaggi.setChecked(checkAll.isChecked());
                // Bluetooth printing, fiscal printing and stock display are turned on by
                // select-all only when isPro() is true, so they stay off otherwise;
                // checkIfAllSelect exempts them in the same case.
                chkStampaBluethooth.setChecked(checkAll.isChecked() && ao.isPro());
                chkAnnullaRigo.setChecked(checkAll.isChecked());
                chkCambioListino.setChecked(checkAll.isChecked());
                chkSaltaCoperto.setChecked(checkAll.isChecked());
                chkShowMenu.setChecked(checkAll.isChecked());
                chkInserisciVarianteImporto0.setChecked(checkAll.isChecked());
                chkInviaSenzaStampare.setChecked(checkAll.isChecked());
                chkStampFiscale.setChecked(checkAll.isChecked() && ao.isPro());
                chkShowScorte.setChecked(checkAll.isChecked() && ao.isPro());
                ckshowCoperti.setChecked(checkAll.isChecked());
                ckshowTotale.setChecked(checkAll.isChecked());
                ckshowTurni.setChecked(checkAll.isChecked());
                ckshowUltOp.setChecked(checkAll.isChecked());
                ckshowTimer.setChecked(checkAll.isChecked());
                ckUsePos.setChecked(checkAll.isChecked());

            } else {
                // Any single switch change can complete or break the full set, so the master box
                // is re-derived after every click.
                checkAll.setChecked(checkIfAllSelect());
            }
        };

        // Each switch must be registered here to keep the master box current; a switch left out
        // will not update it when clicked.
        checkMessaggi.setOnClickListener(click);
        checkAll.setOnClickListener(click);
        checkAltriTavoli.setOnClickListener(click);
        checkSvuotaTavolo.setOnClickListener(click);
        checkDividiTavolo.setOnClickListener(click);
        checkSpostaTavolo.setOnClickListener(click);
        checkUnisciTavolo.setOnClickListener(click);
        checkAnnullaComanda.setOnClickListener(click);
        checkPreconto.setOnClickListener(click);
        checkRistampa.setOnClickListener(click);
        checkSvuotaTabelle.setOnClickListener(click);
        chkEditTrasmesso.setOnClickListener(click);
        checkConfigurazioni.setOnClickListener(click);
        checkVariantiPersonalizzate.setOnClickListener(click);
        checkMessaggiPersonalizzati.setOnClickListener(click);
        checkCommentiPersonalizzati.setOnClickListener(click);
        checkRistampaTurni.setOnClickListener(click);
        checkAvanzaTurni.setOnClickListener(click);
        checkModificaRigo.setOnClickListener(click);
        checkShowMessaggi.setOnClickListener(click);
        chkStampaBluethooth.setOnClickListener(click);
        chkAnnullaRigo.setOnClickListener(click);
        chkSaltaCoperto.setOnClickListener(click);
        chkShowMenu.setOnClickListener(click);
        chkInserisciVarianteImporto0.setOnClickListener(click);
        chkInviaSenzaStampare.setOnClickListener(click);
        chkCambioListino.setOnClickListener(click);
        chkStampFiscale.setOnClickListener(click);
        ckshowCoperti.setOnClickListener(click);
        ckshowTotale.setOnClickListener(click);
        ckshowTurni.setOnClickListener(click);
        ckshowUltOp.setOnClickListener(click);
        ckshowTimer.setOnClickListener(click);
        ckUsePos.setOnClickListener(click);

        // Registered before the record is loaded, so the setChecked calls further down also update
        // the cashier spinner's visibility.
        chkStampFiscale.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Shows the informational dialog only after onCreate has finished, only when the
            // switch is being turned on, and only when WycashModels.isWycash() is true.
            if (isFirtTime && isChecked && WycashModels.isWycash()) {
                CustomDialog message = new CustomDialog(this, "Attenzione", "Prima di abilitare la funzione verifica che il dispositivo telematico Hydra II collegato abbia versione firmware pari o superiore a G.100.111.\n\nPer maggiori informazioni contatta il tuo rivenditore.", DialogType.INFO);
                message.showCloseFrontButton(true);
                message.show();
            }
            // The linked cashier is needed only for fiscal printing, so the spinner follows this
            // switch; INVISIBLE keeps its layout space.
            spnCassieri.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
        });

        // The cancel-order option spinner is shown only while cancelling orders is allowed.
        checkAnnullaComanda.setOnCheckedChangeListener((buttonView, isChecked) ->
                spnAnnulloComanda.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE));

        // Fiscal printing and the POS switch are hidden, and fiscal printing is unchecked, unless
        // the ECR model check passes, isLite() is false and isPro() is true. The unchecking runs
        // before the load, so a loaded value can set it again; the save step re-checks the model
        // and isLite().
        if (!configuration.getModelloEcr().isHydraDado() || ao.isLite() || !ao.isPro()) {
            chkStampFiscale.setVisibility(View.GONE);
            ckUsePos.setVisibility(View.GONE);
            chkStampFiscale.setChecked(false);
        }
        // Bluetooth printing is hidden unless isPro() is true; load and save also force it to 0 in
        // that case.
        if (!ao.isPro()) {
            chkStampaBluethooth.setVisibility(View.GONE);
        }

        // Edit and copy both copy every flag from the passed record; only a real edit also fills
        // in the name and password.
        if (cameriereToEdit != null) {
            checkAltriTavoli.setChecked(cameriereToEdit.getAbilitatoAltriTavoli());
            checkAnnullaComanda.setChecked(cameriereToEdit.getAbilitatoAnnulloComande());
            checkDividiTavolo.setChecked(cameriereToEdit.getAbilitatoDividiTavoli());
            checkMessaggi.setChecked(cameriereToEdit.getAbilitatoMessaggi());
            checkPreconto.setChecked(cameriereToEdit.getAbilitatoPreconto());
            checkSpostaTavolo.setChecked(cameriereToEdit.getAbilitatoSpostaTavoli());
            checkSvuotaTavolo.setChecked(cameriereToEdit.getAbilitatoSvuotaTavoli());
            checkUnisciTavolo.setChecked(cameriereToEdit.getAbilitatoUnisciTavoli());
            checkRistampa.setChecked(cameriereToEdit.getAbilitatoRistampa());
            checkConfigurazioni.setChecked(cameriereToEdit.getConfigurazioni());
            checkSvuotaTabelle.setChecked(cameriereToEdit.getSvuotaTabelle());
            checkMessaggiPersonalizzati.setChecked(cameriereToEdit.getMessaggiPersonalizzati());
            checkVariantiPersonalizzate.setChecked(cameriereToEdit.getVariantiPersonalizzate());
            checkCommentiPersonalizzati.setChecked(cameriereToEdit.getCommentiPersonalizzati());
            checkRistampaTurni.setChecked(cameriereToEdit.getRistampaTurni());
            checkAvanzaTurni.setChecked(cameriereToEdit.getAvanzaTurni());
            checkModificaRigo.setChecked(cameriereToEdit.getModificaRigo());
            checkShowMessaggi.setChecked(cameriereToEdit.getShowMessaggi());
            // Flags that depend on isPro() are ANDed with it, so a stored 1 shows as off when
            // isPro() is false.
            chkStampaBluethooth.setChecked(cameriereToEdit.getStampaBluetooth() && ao.isPro());
            chkAnnullaRigo.setChecked(cameriereToEdit.getEliminaRigo());
            chkCambioListino.setChecked(cameriereToEdit.getCambioListino());
            chkSaltaCoperto.setChecked(cameriereToEdit.getsSaltaCoperto());
            chkShowMenu.setChecked(cameriereToEdit.getShowMenu());
            chkInserisciVarianteImporto0.setChecked(cameriereToEdit.getVariantiAZero());
            chkInviaSenzaStampare.setChecked(cameriereToEdit.getInviaSenzaStampare());
            chkEditTrasmesso.setChecked(cameriereToEdit.getEditTrasmesso());
            chkStampFiscale.setChecked(cameriereToEdit.getStampaFiscale() && ao.isPro());
            // When isPro() is false the spinner is set to position 2, and the save step writes 2
            // in that case as well, so the stored value stays the same.
            spnAnnulloComanda.setSelection(ao.isPro() ? cameriereToEdit.getOperazioneAnnulloComandaInt() : 2);
            chkShowScorte.setChecked(cameriereToEdit.getShowScorteProdotti() && ao.isPro());
            // Set explicitly because the fiscal switch may not fire its change listener if its
            // checked state does not actually change.
            spnCassieri.setVisibility(chkStampFiscale.isChecked() && ao.isPro() ? View.VISIBLE : View.INVISIBLE);
            ckshowCoperti.setChecked(cameriereToEdit.isShowCoperti());
            ckshowTotale.setChecked(cameriereToEdit.isShowTotale());
            ckshowTurni.setChecked(cameriereToEdit.isShowTurni());
            ckshowUltOp.setChecked(cameriereToEdit.isShowUltOp());
            ckshowTimer.setChecked(cameriereToEdit.isShowTimer());
            ckUsePos.setChecked(cameriereToEdit.isUsePosCf());

            // Run after all switches are loaded so the master box shows whether the loaded record
            // has every permission.
            checkAll.setChecked(checkIfAllSelect());

            // In copy mode the name and password stay empty, so a new identity must be typed
            // before saving.
            if (!isCopia) {
                pass.setText(cameriereToEdit.getPassword());
                nominativo.setText(cameriereToEdit.getNominativo());
                // The password field takes digits and masks them; focus goes to the password when
                // editing.
                pass.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                pass.requestFocus();
            }
        }
        // Every setChecked call made during setup has now run, so later changes to the fiscal
        // switch come from the user and may show the warning.
        isFirtTime = true;
        // Covers the case where the loaded flag matches the switch's default and no change event
        // fired.
        spnAnnulloComanda.setVisibility(checkAnnullaComanda.isChecked() ? View.VISIBLE : View.INVISIBLE);
        WycashController.RemoveFunctionByGrid(gridCameriere);
    }

    /**
     * Adds the save action handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.creaanagrafica, menu);
        return true;
    }

    /**
     * On the save action: converts the form to ints, validates the name, the password and (if
     * fiscal printing is on) the cashier, then builds a Cameriere and calls update or create
     * depending on the mode. Any other menu item goes straight to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_creaAnagrafica) {

            // Each switch becomes 1 when checked and 0 otherwise; these ints are passed in order
            // to the Cameriere constructor.
            int altriTavoli = checkAltriTavoli.isChecked() ? 1 : 0;
            int annullaComanda = checkAnnullaComanda.isChecked() ? 1 : 0;
            int preconto = checkPreconto.isChecked() ? 1 : 0;
            int svuota = checkSvuotaTavolo.isChecked() ? 1 : 0;
            int dividi = checkDividiTavolo.isChecked() ? 1 : 0;
            int sposta = checkSpostaTavolo.isChecked() ? 1 : 0;
            int unisci = checkUnisciTavolo.isChecked() ? 1 : 0;
            int messaggi = checkMessaggi.isChecked() ? 1 : 0;
            int ristampa = checkRistampa.isChecked() ? 1 : 0;
            int configurazioni = checkConfigurazioni.isChecked() ? 1 : 0;
            int svuotaTabelle = checkSvuotaTabelle.isChecked() ? 1 : 0;
            int variantiPersonalizzate = checkVariantiPersonalizzate.isChecked() ? 1 : 0;
            int commentiPersonalizzati = checkCommentiPersonalizzati.isChecked() ? 1 : 0;
            int messaggiPersonalizzati = checkMessaggiPersonalizzati.isChecked() ? 1 : 0;
            int riastampaTurni = checkRistampaTurni.isChecked() ? 1 : 0;
            int avanzaTurni = checkAvanzaTurni.isChecked() ? 1 : 0;
            int modificaRigo = checkModificaRigo.isChecked() ? 1 : 0;
            int showMessaggi = checkShowMessaggi.isChecked() ? 1 : 0;
            // Flags that depend on isPro() are ANDed with it again, so a hidden or disabled switch
            // can never save as 1.
            int bluetooth = chkStampaBluethooth.isChecked() && ao.isPro() ? 1 : 0;
            int annullaRigo = chkAnnullaRigo.isChecked() ? 1 : 0;
            int cambioListino = chkCambioListino.isChecked() ? 1 : 0;
            int saltaCoperto = chkSaltaCoperto.isChecked() ? 1 : 0;
            int visualizzaMenu = chkShowMenu.isChecked() ? 1 : 0;
            int usaVariantiAZero = chkInserisciVarianteImporto0.isChecked() ? 1 : 0;
            int inviaSenzaStampare = chkInviaSenzaStampare.isChecked() ? 1 : 0;
            int editTrasmesso = chkEditTrasmesso.isChecked() && ao.isPro() ? 1 : 0;
            // Stores the spinner index as the cancel-order option; position 2 is written when
            // isPro() is false, matching the load step.
            int operazioneAnnulloComanda = ao.isPro() ? spnAnnulloComanda.getSelectedItemPosition() : 2;
            // Fiscal printing is saved only if the ECR model check passes and isLite() is false,
            // no matter what the switch shows.
            int stampaFiscale = configuration.getModelloEcr().isHydraDado() && !ao.isLite() && chkStampFiscale.isChecked() ? 1 : 0;
            int showScorte = chkShowScorte.isChecked() && ao.isPro() ? 1 : 0;
            int showCoperti = ckshowCoperti.isChecked() ? 1 : 0;
            int showTotale = ckshowTotale.isChecked() ? 1 : 0;
            int showTurni = ckshowTurni.isChecked() ? 1 : 0;
            int showUltOp = ckshowUltOp.isChecked() ? 1 : 0;
            int showTimer = ckshowTimer.isChecked() ? 1 : 0;
            int usePosFC = ckUsePos.isChecked() ? 1 : 0;
            // Stays 0 when fiscal printing is off, so no cashier link is saved in that case.
            int idCassiere = 0;

            // Blank or whitespace-only input fails; the method returns false without saving and
            // leaves the form open.
            if (nominativo.getText().toString().trim().isEmpty()) {
                MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Inserire un nominativo valido", null);
                return false;
            }

            if (pass.getText().toString().trim().isEmpty()) {
                MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Inserire una password valida", null);
                return false;
            }

            // With fiscal printing on, "Nessuno" (position 0) is refused; otherwise the spinner
            // position is mapped back to the cashier list. Example: position 2 reads
            // getCassieri().get(1), which in the earlier example has id 7.
            if (stampaFiscale != 0) {
                if (spnCassieri.getSelectedItemPosition() == 0) {
                    MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Inserire un cassiere assocciato valido", null);
                    return false;
                }
                // the first spinner entry is "Nessuno", so positions are shifted by one
                idCassiere = dbHandler.getCassieri().get(spnCassieri.getSelectedItemPosition() - 1).getId();
            }

            // The same mode test as the title: only a non-copy edit updates an existing row.
            if (cameriereToEdit != null && !isCopia) {
                // Reuses the existing id; the name is trimmed and upper-cased with the default
                // locale, and the password is only trimmed.
                Cameriere c = new Cameriere(cameriereToEdit.getId(), nominativo.getText().toString().trim().toUpperCase(Locale.getDefault()),
                        altriTavoli, annullaComanda, pass.getText().toString().trim(),
                        preconto, svuota, dividi, sposta, unisci
                        , messaggi, ristampa, configurazioni, svuotaTabelle,
                        variantiPersonalizzate, commentiPersonalizzati, messaggiPersonalizzati, riastampaTurni, avanzaTurni,
                        modificaRigo, showMessaggi, bluetooth, annullaRigo, cambioListino, saltaCoperto, visualizzaMenu, usaVariantiAZero,
                        inviaSenzaStampare, stampaFiscale, idCassiere, operazioneAnnulloComanda, showScorte, editTrasmesso,
                        showCoperti, showTotale, showUltOp, showTurni, showTimer, usePosFC);
                // The return code picks the outcome: -6 shows the generic error, -9 shows the
                // duplicate-waiter message, and any other value counts as success and returns to
                // the list.
                int res = dbHandler.updateCameriere(c);
                // On -6 or -9 the form stays open with the user's input, so it can be corrected
                // and saved again.
                switch (res) {
                    case -6:
                        MessageController.generateMessage(this, cassiere, DialogType.WARNING, getResources().getString(R.string.generic_error), null);
                        break;

                    case -9:
                        MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Cameriere già presente in archivio!", null);
                        break;

                    default:
                        goBack();
                        break;
                }
            } else {
                // Constructor without an id, used for both create and copy; the argument order
                // matches the update branch.
                Cameriere c = new Cameriere(nominativo.getText().toString().trim().toUpperCase(Locale.getDefault()),
                        altriTavoli, annullaComanda, pass.getText().toString().trim(),
                        preconto, svuota, dividi, sposta, unisci
                        , messaggi, ristampa, configurazioni, svuotaTabelle,
                        variantiPersonalizzate, commentiPersonalizzati, messaggiPersonalizzati, riastampaTurni, avanzaTurni,
                        modificaRigo, showMessaggi, bluetooth, annullaRigo, cambioListino, saltaCoperto, visualizzaMenu, usaVariantiAZero,
                        inviaSenzaStampare, stampaFiscale, idCassiere, operazioneAnnulloComanda, showScorte,
                        editTrasmesso, showCoperti, showTotale, showUltOp, showTurni, showTimer, usePosFC);
                // Uses the same -6 / -9 / other handling as the update branch.
                int res = dbHandler.creaCameriere(c);

                switch (res) {
                    case -6:
                        MessageController.generateMessage(this, cassiere, DialogType.WARNING, getResources().getString(R.string.generic_error), null);
                        break;

                    case -9:
                        MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Cameriere già presente in archivio.", null);
                        break;

                    default:
                        goBack();
                        break;
                }
            }
        }
        // Reached after save handling too, so the superclass sees every menu item.
        return super.onOptionsItemSelected(item);
    }

    /**
     * True only if every switch is on. Switches that are gated are exempt when their condition
     * fails: bluetooth, stock display and edit-after-send when isPro() is false, and fiscal
     * printing when isPro() is false or the ECR model check fails. Example: with isPro() false, an
     * off bluetooth switch still allows true. The POS switch has no such exemption.
     */
    private boolean checkIfAllSelect() {
        return checkAltriTavoli.isChecked() && checkSvuotaTavolo.isChecked() && checkDividiTavolo.isChecked()
                && checkSpostaTavolo.isChecked() && checkUnisciTavolo.isChecked() && checkAnnullaComanda.isChecked() && checkPreconto.isChecked()
                && checkMessaggi.isChecked() && checkRistampa.isChecked() && checkVariantiPersonalizzate.isChecked() && checkConfigurazioni.isChecked()
                && checkSvuotaTabelle.isChecked() && checkCommentiPersonalizzati.isChecked() && checkMessaggiPersonalizzati.isChecked()
                && checkRistampaTurni.isChecked() && checkAvanzaTurni.isChecked() && checkModificaRigo.isChecked() && checkShowMessaggi.isChecked()
                && (chkStampaBluethooth.isChecked() || !ao.isPro()) && chkAnnullaRigo.isChecked() && chkCambioListino.isChecked() && chkSaltaCoperto.isChecked()
                && chkShowMenu.isChecked() && chkInserisciVarianteImporto0.isChecked() && chkInviaSenzaStampare.isChecked()
                && (chkStampFiscale.isChecked() || !configuration.getModelloEcr().isHydraDado() || !ao.isPro()) && (chkShowScorte.isChecked() || !ao.isPro())
                && (chkEditTrasmesso.isChecked() || !ao.isPro())
                && ckshowCoperti.isChecked() && ckshowTotale.isChecked() && ckshowTurni.isChecked() && ckshowUltOp.isChecked() && ckshowTimer.isChecked() && ckUsePos.isChecked();
    }

    /**
     * Opens the waiters list with thisTavolo and finishes this screen, so pressing back does not
     * return to the form.
     */
    @Override
    protected void goBack() {
        startActivity(createIntent(CamerieriActivity.class, thisTavolo));
        finish();
    }
}
