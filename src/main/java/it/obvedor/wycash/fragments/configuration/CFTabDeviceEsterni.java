/*
 * Shows and edits the settings of an external automatic cash drawer inside a configuration screen.
 * Choosing a model in the spinner runs updateCassetto, which shows only the rows that model uses.
 * When the licence allows, inialize fills the widgets from the saved drawer configuration.
 * getDrawer and isActiveDrawer read the widgets back into a new model-specific configuration
 * object. The test button runs CheckConnectivity, which checks that the IP answers and then starts
 * a worker for the chosen model.
 */
package it.obvedor.wycash.fragments.configuration;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.google.android.flexbox.FlexboxLayout;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.dialogs.drawers.ChangePasswordCashMaticDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.FunctionDrawerType;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.drawer.AbstractDrawerConfiguration;
import it.obvedor.wycash.models.drawer.CashLogyConfiguration;
import it.obvedor.wycash.models.drawer.CashMaticConfiguration;
import it.obvedor.wycash.models.drawer.GloryConfiguration;
import it.obvedor.wycash.models.drawer.PagamicoConfiguration;
import it.obvedor.wycash.models.drawer.SafeMoneyConfiguration;
import it.obvedor.wycash.models.drawer.VneConfiguration;
import it.obvedor.wycash.models.modelli.ModelloCassetto;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.workers.drawer.automaticcash.LogInLogOutAutomaticCash;
import it.obvedor.wycash.workers.drawer.cashmatic.SyncCashMatic;
import it.obvedor.wycash.workers.drawer.glory.CheckStatusGlory;
import it.obvedor.wycash.workers.drawer.pagamico.LaunchClearDisplayWorker;
import it.obvedor.wycash.workers.drawer.safemoney.GetStatusSafeMoneyWorker;

/**
 * The configuration, cashier and activation object arrive only through the constructor. The
 * cashier is passed to message dialogs and to the AUTOMATIC_CASH worker, and the activation object
 * decides which models and rows appear.
 */
public class CFTabDeviceEsterni extends Fragment {
    private AppCompatSpinner spinnerModelloCassettoAutomatico, spinnerAttivaAsportoCassetto,
            spinnerAperturaCassetto, spinnerAttivaFondo, spinnerAttivaWydeliveryCassetto, spinnerAtivaRicevutePosDrawer, spinnerCopiePosDrawer;
    private LinearLayout llConfigCassetto, llRootWyMoney, llPortaCassetto, llFondoGlory, llCassettWyDelivery, llHeartBeat, llUSername, llSpinnerCopiePosDrawer;
    private SwitchCompat switchActive;
    private AppCompatEditText editIpAddressCassettoAutomatico, editUserCassettoSession,
            editPassWordCassettoSession, editHeartBeatTime, edtPortaCassettoAutomatico;
    private AppCompatTextView txtPassword;
    private AppCompatSpinner spnAttivaConMovGestionali;
    private FlexboxLayout llGloryParametri, llCopiePosDrawer;
    private AppCompatButton btCambiaPasswordCashMatic, btTestConnection;
    private final Cassiere cassiere;
    private final Configuration configuration;
    private final ActivationObject ao;
    /**
     * Model whose layout updateCassetto last applied; the model spinner's listener compares
     * against it, so reselecting the same model leaves typed values alone.
     */
    private ModelloCassetto modelloAttuale;

    public CFTabDeviceEsterni(Configuration configuration, Cassiere cassiere, ActivationObject ao) {
        this.cassiere = cassiere;
        this.configuration = configuration;
        this.ao = ao;
    }

    /**
     * Used only by the system when it rebuilds the screen: such a tab has none of its data and
     * removes itself, so the screen's new tab takes its place.
     */
    public CFTabDeviceEsterni() {
        this(null, null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (configuration == null)
            getParentFragmentManager().beginTransaction().remove(this).commit();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cf_device_esterni_fragment, container, false);

        bindView(view);
        // Hidden until inialize, at its end, decides whether the licences allow the drawer
        // section.
        llRootWyMoney.setVisibility(View.GONE);
        // Cleared for each new view, so a model remembered from an earlier view does not suppress
        // the layout of this one.
        modelloAttuale = null;
        spinnerModelloCassettoAutomatico.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Only a change of model triggers updateCassetto, because its resets would
                        // wipe fields. When inialize has already laid out the saved model, this
                        // check stops a second pass that would, for LOGY_CASH, blank the loaded
                        // password and user.
                        ModelloCassetto modello = ModelloCassetto.getModelloByDesc(spinnerModelloCassettoAutomatico.getSelectedItem().toString());
                        if (modello != modelloAttuale) {
                            updateCassetto(modello);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
        spinnerAtivaRicevutePosDrawer.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Position 0 of the receipt spinner means receipts off, so the copy-count
                        // row is shown only for other positions. getCopieRicevutePosDrawer reads
                        // the same position the same way.
                        llSpinnerCopiePosDrawer.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
        btCambiaPasswordCashMatic.setOnClickListener(v -> {
            // The dialog is built with the IP, so an empty IP field stops here with an info
            // message whose callback puts focus back on the IP field.
            if (editIpAddressCassettoAutomatico.getText().toString().isEmpty()) {
                MessageController.generateMessage(getContext(), cassiere, DialogType.INFO, "Inserisci un ip per il cassetto", unused -> editIpAddressCassettoAutomatico.requestFocus());
                return;
            }
            final ChangePasswordCashMaticDialog cpdcmd = new ChangePasswordCashMaticDialog(getContext(), cassiere, editIpAddressCassettoAutomatico.getText().toString());
            cpdcmd.setOnDismissListener(dialog -> {
                // Only a new password exactly 24 characters long is copied into the password
                // field; any other result leaves the field as it was.
                if (cpdcmd.getNewPassword().length() == 24) {
                    editPassWordCassettoSession.setText(cpdcmd.getNewPassword());
                }
            });
            cpdcmd.show();
        });
        btTestConnection.setOnClickListener(v -> {
            if (!editIpAddressCassettoAutomatico.getText().toString().trim().isEmpty()) {
                // Values are trimmed and captured at click time, so edits made while the check
                // runs do not reach it; the port text goes through the Utils helper to become an
                // int.
                new CheckConnectivity(editIpAddressCassettoAutomatico.getText().toString().trim(), editPassWordCassettoSession.getText().toString().trim(), editUserCassettoSession.getText().toString().trim(), Utils.zeroIfNullOrEmptyToIntWClear(edtPortaCassettoAutomatico.getText().toString().trim())).execute();
            } else {
                MessageController.generateMessage(getContext(), cassiere, DialogType.ERROR, "Inserire un ip", null);
            }
        });
        // Runs last, after every view is bound and every listener attached, because it writes the
        // saved values into those views.
        inialize();
        return view;
    }

    /**
     * Looks up every widget the class uses. The getters' null checks only cover the time before
     * this runs; the listeners and updateCassetto assume it already has.
     */
    protected void bindView(View v) {
        spinnerModelloCassettoAutomatico = v.findViewById(R.id.spinnerModelloCassettoAutomatico);
        llConfigCassetto = v.findViewById(R.id.llCassetto);
        switchActive = v.findViewById(R.id.switchActive);
        editIpAddressCassettoAutomatico = v.findViewById(R.id.editIPAddressCassettoAutomatico);
        editUserCassettoSession = v.findViewById(R.id.editUserSession);
        editPassWordCassettoSession = v.findViewById(R.id.editPasswordSession);
        spinnerAttivaAsportoCassetto = v.findViewById(R.id.spinnerCassettoAsporto);
        editHeartBeatTime = v.findViewById(R.id.editHeartBeat);
        spinnerAperturaCassetto = v.findViewById(R.id.spinnerAperturaCassetto);
        spinnerAttivaFondo = v.findViewById(R.id.spinnerAttivaFondo);
        llPortaCassetto = v.findViewById(R.id.llPortaCassetto);
        llGloryParametri = v.findViewById(R.id.llGloryParamiter);
        llFondoGlory = v.findViewById(R.id.llFondoGlory);
        edtPortaCassettoAutomatico = v.findViewById(R.id.edtPortaCassettoAutomatico);
        llCassettWyDelivery = v.findViewById(R.id.llCassettoWydelivery);
        spinnerAttivaWydeliveryCassetto = v.findViewById(R.id.spinnerCassettoWyDelivery);
        llRootWyMoney = v.findViewById(R.id.llRootWyMoney);
        spnAttivaConMovGestionali = v.findViewById(R.id.spnAttivaConMovGestionali);
        txtPassword = v.findViewById(R.id.txtPassword);
        llUSername = v.findViewById(R.id.llUtenteSession);
        llHeartBeat = v.findViewById(R.id.llHeartBeat);
        btCambiaPasswordCashMatic = v.findViewById(R.id.btPasswordCashMatic);
        btTestConnection = v.findViewById(R.id.testConnection);
        llCopiePosDrawer = v.findViewById(R.id.llCopiePos);
        llSpinnerCopiePosDrawer = v.findViewById(R.id.llSpinnerCopiePosDrawer);
        spinnerAtivaRicevutePosDrawer = v.findViewById(R.id.spinnerAttivaCopieDrawer);
        spinnerCopiePosDrawer = v.findViewById(R.id.spinnerCopiePosDrawer);
    }

    @SuppressLint("SetTextI18n")
    private void updateCassetto(@NonNull ModelloCassetto modello) {
        modelloAttuale = modello;
        switch (modello) {
            case GLORY_CI5:
            case GLORY_CI10:
                llCopiePosDrawer.setVisibility(View.GONE);
                // The POS receipt option belongs to PAGAMICOPOS, so this model puts its spinner
                // back to position 0, which getCopieRicevutePosDrawer reads as -1.
                spinnerAtivaRicevutePosDrawer.setSelection(0);
                llConfigCassetto.setVisibility(View.VISIBLE);
                switchActive.setVisibility(View.VISIBLE);
                llFondoGlory.setVisibility(View.VISIBLE);
                llPortaCassetto.setVisibility(View.GONE);
                llGloryParametri.setVisibility(View.VISIBLE);
                // The port row is hidden and the port blanked, so getPortaCassettoAutomatico
                // returns 0 unless inialize then loads a saved Glory port.
                edtPortaCassettoAutomatico.setText("");
                llHeartBeat.setVisibility(View.VISIBLE);
                llUSername.setVisibility(View.VISIBLE);
                // The one password field is relabelled per model; whatever it holds is what
                // getDrawer passes as the password, key or pin.
                txtPassword.setText("Password Utente Sessione");
                btCambiaPasswordCashMatic.setVisibility(View.GONE);
                break;
            case LOGY_CASH:
                llCopiePosDrawer.setVisibility(View.GONE);
                spinnerAtivaRicevutePosDrawer.setSelection(0);
                llConfigCassetto.setVisibility(View.VISIBLE);
                switchActive.setVisibility(View.VISIBLE);
                llFondoGlory.setVisibility(View.GONE);
                llPortaCassetto.setVisibility(View.VISIBLE);
                llGloryParametri.setVisibility(View.GONE);
                // Heartbeat goes to 0 and both credentials are blanked, so values typed for
                // another model do not carry over into this one.
                editHeartBeatTime.setText("0");
                editPassWordCassettoSession.setText("");
                editUserCassettoSession.setText("");
                btCambiaPasswordCashMatic.setVisibility(View.GONE);
                break;
            case CASHMATIC:
                llCopiePosDrawer.setVisibility(View.GONE);
                spinnerAtivaRicevutePosDrawer.setSelection(0);
                llConfigCassetto.setVisibility(View.VISIBLE);
                switchActive.setVisibility(View.VISIBLE);
                llFondoGlory.setVisibility(View.GONE);
                llPortaCassetto.setVisibility(View.GONE);
                llGloryParametri.setVisibility(View.VISIBLE);
                llHeartBeat.setVisibility(View.GONE);
                llUSername.setVisibility(View.GONE);
                txtPassword.setText("Chiave di comunicazione");
                // Only CASHMATIC shows the change-password button, whose dialog writes a new
                // 24-character key back into the password field.
                btCambiaPasswordCashMatic.setVisibility(View.VISIBLE);
                break;
            case PAGAMICOPOS:
                llCopiePosDrawer.setVisibility(View.VISIBLE);
                // The copy-count row starts hidden here; the receipt spinner's listener shows it
                // once a non-zero position is selected.
                llSpinnerCopiePosDrawer.setVisibility(View.GONE);
                llConfigCassetto.setVisibility(View.VISIBLE);
                switchActive.setVisibility(View.VISIBLE);
                llFondoGlory.setVisibility(View.GONE);
                llPortaCassetto.setVisibility(View.VISIBLE);
                llGloryParametri.setVisibility(View.VISIBLE);
                llHeartBeat.setVisibility(View.GONE);
                llUSername.setVisibility(View.GONE);
                txtPassword.setText("Password");
                // Port default: when the helper reads the port text as 0, 9100 is filled in, while
                // a port already typed or loaded, such as 8080, is kept.
                if (Utils.zeroIfNullOrEmptyToIntWClear(edtPortaCassettoAutomatico.getText().toString()) == 0) {
                    edtPortaCassettoAutomatico.setText("9100");
                }
                btCambiaPasswordCashMatic.setVisibility(View.GONE);
                break;
            case PAGAMICO:
                llCopiePosDrawer.setVisibility(View.GONE);
                if (Utils.zeroIfNullOrEmptyToIntWClear(edtPortaCassettoAutomatico.getText().toString()) == 0) {
                    edtPortaCassettoAutomatico.setText("9100");
                }
                spinnerAtivaRicevutePosDrawer.setSelection(0);
                llConfigCassetto.setVisibility(View.VISIBLE);
                switchActive.setVisibility(View.VISIBLE);
                llFondoGlory.setVisibility(View.GONE);
                llPortaCassetto.setVisibility(View.VISIBLE);
                llGloryParametri.setVisibility(View.VISIBLE);
                llHeartBeat.setVisibility(View.GONE);
                llUSername.setVisibility(View.GONE);
                txtPassword.setText("Password");
                btCambiaPasswordCashMatic.setVisibility(View.GONE);
                break;
            case AUTOMATIC_CASH:
                llCopiePosDrawer.setVisibility(View.GONE);
                spinnerAtivaRicevutePosDrawer.setSelection(0);
                llConfigCassetto.setVisibility(View.VISIBLE);
                switchActive.setVisibility(View.VISIBLE);
                llFondoGlory.setVisibility(View.GONE);
                llPortaCassetto.setVisibility(View.GONE);
                llGloryParametri.setVisibility(View.GONE);
                editHeartBeatTime.setText("0");
                editPassWordCassettoSession.setText("");
                editUserCassettoSession.setText("");
                btCambiaPasswordCashMatic.setVisibility(View.GONE);
                break;
            case DITRON_SAFEMONEY:
                llCopiePosDrawer.setVisibility(View.GONE);
                spinnerAtivaRicevutePosDrawer.setSelection(0);
                llConfigCassetto.setVisibility(View.VISIBLE);
                switchActive.setVisibility(View.VISIBLE);
                llFondoGlory.setVisibility(View.GONE);
                llPortaCassetto.setVisibility(View.GONE);
                llGloryParametri.setVisibility(View.VISIBLE);
                llHeartBeat.setVisibility(View.GONE);
                llUSername.setVisibility(View.GONE);
                txtPassword.setText("Pin");
                // The user field gets a fixed literal while its row is hidden, and getDrawer
                // passes that text to SafeMoneyConfiguration as the user name; inialize overwrites
                // it with the saved name.
                editUserCassettoSession.setText("pin");
                btCambiaPasswordCashMatic.setVisibility(View.GONE);
                break;
            default:
                // An unmatched model hides the whole drawer block and the active switch, but
                // leaves the other rows and field texts as they were.
                llConfigCassetto.setVisibility(View.GONE);
                switchActive.setVisibility(View.GONE);
                btCambiaPasswordCashMatic.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Fills the model spinner, then copies the saved drawer into the widgets when one exists and
     * the Wymoney licence is active. updateCassetto runs for the saved model before any field is
     * filled, because its resets (blank port, heartbeat 0, blank credentials) would otherwise
     * overwrite the loaded values.
     */
    void inialize() {
        // The list depends on ao.isPro(); the lookup below rebuilds it with the same flag, so the
        // found index matches a spinner position.
        ArrayAdapter adapter = new ArrayAdapter<>(getActivity(), R.layout.item_spinner, ModelloCassetto.valuesString(ao.isPro()));
        spinnerModelloCassettoAutomatico.setAdapter(adapter);
        spinnerModelloCassettoAutomatico.setSelection(0);
        // Without the WyDelivery licence the row is hidden, but its spinner still feeds
        // getUseWyDeliveryDrawer.
        if (!ao.CheckWydeliveryLicenceActivation()) {
            llCassettWyDelivery.setVisibility(View.GONE);
        }
        if (configuration != null) {
            switchActive.setChecked(configuration.isDrawerActive());
            AbstractDrawerConfiguration drawer = configuration.getDrawerWithoutCheck();
            if (ao.CheckWymoneyLicenceActivation() && drawer != null) {
                updateCassetto(drawer.getModelloCassetto());
                // Finds the saved model's position by case-insensitive description. A description
                // missing from this list gives -1 and falls back to position 0, and the listener
                // then lays out that first model instead.
                int index = Utils.findItem(ModelloCassetto.valuesString(ao.isPro()), item -> item.equalsIgnoreCase(drawer.getModelloCassetto().getDescrizione()));
                spinnerModelloCassettoAutomatico.setSelection(index == -1 ? 0 : index);
                editIpAddressCassettoAutomatico.setText(drawer.getIp());
                editPassWordCassettoSession.setText(drawer.getPassword());
                // Spinner positions are used as enum ordinals here, and getDrawer turns the
                // position back with FunctionDrawerType.values()[position]. The spinner's entries
                // must therefore follow the enum's order; the movement spinner is saved and read
                // back the same way as an ordinal.
                spinnerAperturaCassetto.setSelection(drawer.getFunctionDrawerType().ordinal());
                spinnerAttivaAsportoCassetto.setSelection((drawer.isUseAsporto()) ? 1 : 0);
                spinnerAttivaWydeliveryCassetto.setSelection((drawer.isUseWyDelivery()) ? 1 : 0);
                spnAttivaConMovGestionali.setSelection(drawer.getUsaAltroPagamenti().ordinal());
                editPassWordCassettoSession.setText(drawer.getPassword());
                // Port, receipt options and Glory float are reset first, so only the model branch
                // below sets them; CASHMATIC and AUTOMATIC_CASH keep these defaults.
                edtPortaCassettoAutomatico.setText("");
                spinnerAtivaRicevutePosDrawer.setSelection(0);
                spinnerCopiePosDrawer.setSelection(0);
                spinnerAttivaFondo.setSelection(0);
                switch (drawer.getModelloCassetto()) {
                    case GLORY_CI5:
                    case GLORY_CI10:
                        GloryConfiguration gloryConfig = (GloryConfiguration) drawer;
                        edtPortaCassettoAutomatico.setText(String.valueOf(gloryConfig.getPorta()));
                        editUserCassettoSession.setText(gloryConfig.getUsername());
                        // Heartbeat is stored in milliseconds but shown in seconds: a saved 30000
                        // appears as 30, and getHeartBeatTime multiplies by 1000 on the way back.
                        // Integer division drops any remainder, so 1500 shows as 1.
                        editHeartBeatTime.setText(String.valueOf(gloryConfig.getHeartbeat() / 1000L));
                        break;
                    case LOGY_CASH:
                        edtPortaCassettoAutomatico.setText(String.valueOf(((CashLogyConfiguration) drawer).getPorta()));
                        break;
                    case PAGAMICOPOS:
                        PagamicoConfiguration pagamicoConfig = (PagamicoConfiguration) drawer;
                        // Any positive receipt count turns the option on, and the copy spinner is
                        // set to count minus one, the inverse of getCopieRicevutePosDrawer: 2
                        // copies selects position 1.
                        spinnerAtivaRicevutePosDrawer.setSelection(pagamicoConfig.getRicevutePos() > 0 ? 1 : 0);
                        spinnerCopiePosDrawer.setSelection(pagamicoConfig.getRicevutePos() - 1);
                        edtPortaCassettoAutomatico.setText(String.valueOf((((PagamicoConfiguration) drawer).getPorta())));
                        break;
                    case PAGAMICO:
                        edtPortaCassettoAutomatico.setText(String.valueOf((((PagamicoConfiguration) drawer).getPorta())));
                        break;
                    case DITRON_SAFEMONEY:
                        editUserCassettoSession.setText(((SafeMoneyConfiguration) drawer).getUserName());
                        break;
                    case CASHMATIC:
                    case AUTOMATIC_CASH:
                    default:
                        break;
                }
            }
        }
        // Shown only with an active Wymoney licence on a non-lite activation; otherwise it stays
        // hidden as onCreateView left it.
        if (ao.CheckWymoneyLicenceActivation() && !ao.isLite()) {
            llRootWyMoney.setVisibility(View.VISIBLE);
        }
    }

    /**
     * These getters read the widgets back for getDrawer. Each checks for a null widget, since the
     * fields are set only by bindView, and then returns an empty or zero default.
     */
    private String getIpAddressCassettoAutomatico() {
        if (editIpAddressCassettoAutomatico != null)
            return editIpAddressCassettoAutomatico.getText().toString().trim();
        return "";
    }

    /**
     * Returns 1 or 0 rather than a boolean; an unbound view counts as inactive.
     */
    public int isActiveDrawer() {
        return (switchActive != null && switchActive.isChecked()) ? 1 : 0;
    }

    private String getUserCassettoSession() {
        return (editUserCassettoSession != null) ? editUserCassettoSession.getText().toString().trim() : "";
    }

    private String getPassWordCassettoSession() {
        return (editPassWordCassettoSession != null) ? editPassWordCassettoSession.getText().toString().trim() : "";
    }

    private boolean getUseAsportoCassetto() {
        // Position 1 means yes on these two-choice spinners; any other position, or an unbound
        // spinner, means no.
        return spinnerAttivaAsportoCassetto != null && spinnerAttivaAsportoCassetto.getSelectedItemPosition() == 1;
    }

    private boolean getUseWyDeliveryDrawer() {
        return spinnerAttivaWydeliveryCassetto != null && spinnerAttivaWydeliveryCassetto.getSelectedItemPosition() == 1;
    }

    private boolean getAttivaFondoGlory() {
        return spinnerAttivaFondo != null && spinnerAttivaFondo.getSelectedItemPosition() == 1;
    }

    private long getHeartBeatTime() {
        if (editHeartBeatTime == null || editHeartBeatTime.getText().toString().trim().isEmpty())
            return 0;
        // Seconds typed by the user become milliseconds: 30 gives 30000. Text that is not a whole
        // number makes Long.parseLong throw NumberFormatException.
        return Long.parseLong(editHeartBeatTime.getText().toString().trim()) * 1000L;
    }

    private int getPortaCassettoAutomatico() {
        if (edtPortaCassettoAutomatico == null || edtPortaCassettoAutomatico.getText().toString().trim().isEmpty())
            return 0;
        // A blank field gives 0; other text that is not a whole number makes Integer.parseInt
        // throw NumberFormatException.
        return Integer.parseInt(edtPortaCassettoAutomatico.getText().toString().trim());
    }

    private int getAbbinaAperturaCassettoAutomatic() {
        if (spinnerAperturaCassetto == null) return 0;
        return spinnerAperturaCassetto.getSelectedItemPosition();
    }

    private int getUsoMovimentoGestionali() {
        if (spnAttivaConMovGestionali == null) return 0;
        return spnAttivaConMovGestionali.getSelectedItemPosition();
    }

    private int getCopieRicevutePosDrawer() {
        // Returns -1 when receipts are off or either spinner is unbound, otherwise the copy
        // position plus one: position 0 gives 1 copy, position 2 gives 3.
        return (spinnerAtivaRicevutePosDrawer == null || spinnerCopiePosDrawer == null) ? -1 : (spinnerAtivaRicevutePosDrawer.getSelectedItemPosition() == 0) ? -1 : spinnerCopiePosDrawer.getSelectedItemPosition() + 1;
    }

    /**
     * Builds a new configuration object of the class matching the selected model. Each class takes
     * only the values its model uses; AUTOMATIC_CASH, for example, gets the IP plus the shared
     * opening, WyDelivery, takeaway and movement options. Returns null when the view is unbound or
     * the model has no case here.
     */
    public AbstractDrawerConfiguration getDrawer() {
        if (spinnerModelloCassettoAutomatico != null) {
            // The opening spinner's position is used as the FunctionDrawerType ordinal, matching
            // how inialize set it.
            FunctionDrawerType abbinaApertura = FunctionDrawerType.values()[getAbbinaAperturaCassettoAutomatic()];
            ModelloCassetto modello = ModelloCassetto.getModelloByDesc((String) spinnerModelloCassettoAutomatico.getSelectedItem());
            switch (ModelloCassetto.getModelloByDesc((String) spinnerModelloCassettoAutomatico.getSelectedItem())) {
                case GLORY_CI5:
                case GLORY_CI10:
                    return new GloryConfiguration(modello, getIpAddressCassettoAutomatico(), getPortaCassettoAutomatico(), getUserCassettoSession(),
                            getPassWordCassettoSession(), getHeartBeatTime(), getAttivaFondoGlory(), abbinaApertura, getUseWyDeliveryDrawer(), getUseAsportoCassetto(), getUsoMovimentoGestionali());
                case LOGY_CASH:
                    return new CashLogyConfiguration(modello, getIpAddressCassettoAutomatico(), getUserCassettoSession(), getPortaCassettoAutomatico(),
                            abbinaApertura, getUseWyDeliveryDrawer(), getUseAsportoCassetto(), getUsoMovimentoGestionali());
                case CASHMATIC:
                    return new CashMaticConfiguration(modello, getIpAddressCassettoAutomatico(), getPassWordCassettoSession(),
                            abbinaApertura, getUseWyDeliveryDrawer(), getUseAsportoCassetto(), getUsoMovimentoGestionali());
                case PAGAMICOPOS:
                case PAGAMICO:
                    // One class serves both Pagamico models; the flag is true only for
                    // PAGAMICOPOS, and the copy count is -1 whenever receipts are off.
                    return new PagamicoConfiguration(modello, getIpAddressCassettoAutomatico(), getPassWordCassettoSession(), getPortaCassettoAutomatico(),
                            (modello.equals(ModelloCassetto.PAGAMICOPOS)), getCopieRicevutePosDrawer(),
                            abbinaApertura, getUseWyDeliveryDrawer(), getUseAsportoCassetto(), getUsoMovimentoGestionali());
                case AUTOMATIC_CASH:
                    return new VneConfiguration(modello, getIpAddressCassettoAutomatico(), abbinaApertura, getUseWyDeliveryDrawer(), getUseAsportoCassetto(), getUsoMovimentoGestionali());
                case DITRON_SAFEMONEY:
                    return new SafeMoneyConfiguration(modello, getIpAddressCassettoAutomatico(), getPassWordCassettoSession(), getUserCassettoSession(),
                            abbinaApertura, getUseWyDeliveryDrawer(), getUseAsportoCassetto(), getUsoMovimentoGestionali());
            }
        }
        return null;
    }

    /**
     * Runs the reachability check off the main thread while a progress dialog shows, then, back on
     * the main thread, passes the same dialog to a worker for the chosen model. The background
     * step checks only the IP; the port, user and password are used by the follow-up worker.
     */
    private class CheckConnectivity extends AsyncTask<Void, Void, Boolean> {
        private final String ip;
        private final String user;
        private final String password;
        private final int porta;
        private CustomProgressDialog customProgressDialog;

        public CheckConnectivity(String ip, String pass, String user, int porta) {
            this.ip = ip;
            this.user = user;
            this.porta = porta;
            this.password = pass;
        }

        @Override
        protected void onPreExecute() {
            customProgressDialog = new CustomProgressDialog(getContext(), "Verifica conessione", "Verifica della connessione in corso.");
            customProgressDialog.show();

        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean) {
                // The model is read from the spinner when the check ends, not when it started, so
                // the worker matches the current selection. Each started worker receives the
                // progress dialog and it is not dismissed here; LOGY_CASH needs no further step
                // and reports success at once.
                switch (ModelloCassetto.getModelloByDesc(spinnerModelloCassettoAutomatico.getSelectedItem().toString())) {
                    case GLORY_CI5:
                    case GLORY_CI10:
                        new CheckStatusGlory(getContext(), ip, password, user, customProgressDialog).execute();
                        break;
                    case LOGY_CASH:
                        customProgressDialog.dismiss();
                        MessageController.generateMessage(getContext(), null, DialogType.SUCCESS, "Operazione avvenuta con successo", null);
                        break;
                    case CASHMATIC:
                        new SyncCashMatic(getContext(), ip, password, customProgressDialog).execute();
                        break;
                    case PAGAMICOPOS:
                    case PAGAMICO:
                        new LaunchClearDisplayWorker(getContext(), ip, porta, customProgressDialog).execute();
                        break;
                    case AUTOMATIC_CASH:
                        new LogInLogOutAutomaticCash(getContext(), cassiere, ip, LogInLogOutAutomaticCash.LoginType.ENTRABI, customProgressDialog).execute();
                        break;
                    case DITRON_SAFEMONEY:
                        new GetStatusSafeMoneyWorker(getContext(), ip, user, password, customProgressDialog).execute();
                        break;
                    default:
                        customProgressDialog.dismiss();
                        break;
                }
            } else {
                // A failed check dismisses the dialog here, since no worker takes it over, and
                // shows an error message.
                customProgressDialog.dismiss();
                MessageController.generateMessage(getContext(), cassiere, DialogType.ERROR, "La comunicazione non è andata a buon fine.", null);
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Only the IP goes to Utils.isConnectedToThisServer; its boolean decides which branch
            // onPostExecute takes.
            return Utils.isConnectedToThisServer(ip);
        }
    }
}
