/*
 * Fragment tab that collects a customer's registry and invoicing data inside a parent customer
 * dialog, and exposes the entered values to that dialog through getters and setters. After the
 * views are bound, the form is pre-filled from exactly one source, tried in this order: a lookup
 * JSON object, an existing Cliente, a ClientePrenotazione, or defaults taken from tipoCliente. The
 * subject-type spinner and the country spinner drive which rows are visible, the input filters,
 * and the recipient-code value. Two lookups write their results back into the same fields: the
 * VIES AsyncTask searches by VAT number and the GYB worker searches by a typed code, and each then
 * matches the returned country against the countries list to pick the spinner position. onCreate
 * must run before onCreateView, because the visibility logic reads the configuration and the
 * activation object that onCreate loads.
 */
package it.obvedor.wycash.fragments.anag.customer;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import com.google.android.flexbox.FlexboxLayout;

import it.brasabex.eletronicpayment.ftpa.ultroneo.models.GYBCustomer;
import it.brasabex.eletronicpayment.ftpa.ultroneo.models.GYBCustomerRequest;
import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.ApiController;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.anagrafica.customer.NewOrEditCustomerDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.interfaces.fatture.gyb.IGybCustomer;
import it.obvedor.wycash.models.SpinnerCountry;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.cf.Country;
import it.obvedor.wycash.models.customer.Cliente;
import it.obvedor.wycash.models.customer.ClientePrenotazione;
import it.obvedor.wycash.models.ftpa.PagamentoFTPA;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.workers.ftpa.gyb.CheckGYBCustomerAPIWorker;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * All state arrives through the constructor rather than an arguments bundle, and the views are
 * bound in onCreateView, so every getter and setter checks its view for null before reading or
 * writing it.
 */
public class TabCustomerAnagrafica extends Fragment {

    private ImageButton searchVIESAPI;
    private ImageButton searchGYBCustomer;

    private AppCompatSpinner spinnerCountries;
    private AppCompatSpinner spinnerTipoSoggetto;

    // DATI ANAGRAFICI
    private AppCompatEditText ragioneSociale;
    private AppCompatEditText nome;
    private AppCompatEditText cognome;
    private AppCompatEditText indirizzo;
    private AppCompatEditText city;
    private AppCompatEditText codiceDestinatario;
    private AppCompatEditText cap;
    private AppCompatEditText provincia;
    private AppCompatEditText partitaIva;
    private AppCompatEditText codiceFiscale;
    private AppCompatEditText pec;
    private AppCompatEditText email;
    private AppCompatEditText telefono;
    private AppCompatEditText fax;
    private AppCompatEditText note;

    private LinearLayout llEmail;
    private LinearLayout llPec;
    private LinearLayout llFax;

    private FlexboxLayout llSogetto;
    private FlexboxLayout llIndirizzo;
    private LinearLayout llPIVa;
    private LinearLayout llCF;
    private LinearLayout llContatti;
    private LinearLayout llNomeCognome;
    private LinearLayout llRagioneSociale;
    private LinearLayout llNazione;
    private LinearLayout llCap;
    private LinearLayout llProvincia;

    private LinearLayout llPagamento;

    private LinearLayout llGyb;
    private AppCompatEditText gybCode;

    private LinearLayout llSplitPayment;
    private AppCompatSpinner spinnerSplitPayment;

    private AppCompatSpinner spinnerPayment;

    /**
     * Parent dialog; updateSelectedSoggetto switches its administrative references tab on only for
     * subject position 3 and off for every other position.
     */
    private final NewOrEditCustomerDialog dialogFragment;

    private final Cliente cliente;
    private final ClientePrenotazione clientePrenotazione;
    /**
     * Result of the last successful GYB lookup; getGybCode returns its id, or 0 when no lookup has
     * succeeded yet.
     */
    private GYBCustomer globalGybCustomer;
    /**
     * Loaded in onCreate; a non-null GYB setup together with invoice type 3 in the activation
     * object makes the GYB search row visible.
     */
    private Configuration configuration;
    private ActivationObject ao;

    private final Cassiere cassiere;

    /**
     * Filled by populatesSpinnerCountries in the same order as the spinner entries, so a spinner
     * position is also an index into this list.
     */
    private ArrayList<Country> countries;
    /**
     * Source list of the payment spinner's adapter, which is why getPaymentSelected can cast the
     * selected item to PagamentoFTPA.
     */
    private ArrayList<PagamentoFTPA> payments;

    private final DBHandler dbHandler;

    /**
     * True only when an existing cliente is being edited; the country listener ignores the first
     * selection event it receives while this is set, so the values loaded from the cliente are not
     * overwritten by the country rules.
     */
    private boolean isLoading;

    /**
     * Lookup data with nested "anag", "domFisc" and "SDI" objects; when it is present it takes
     * priority over cliente in populatesCustomerData.
     */
    private final JSONObject jsonObject;

    /**
     * "C", compared case-insensitively, shows the full form; any other value shows only the name,
     * surname and contact rows.
     */
    private final String tipoCliente;

    public TabCustomerAnagrafica(NewOrEditCustomerDialog dialogFragment,
                          Cliente cliente,
                          ClientePrenotazione clientePrenotazione,
                          JSONObject jsonObject,
                          DBHandler dbHandler,
                          Cassiere cassiere,
                          String tipoCliente) {
        this.dialogFragment = dialogFragment;
        this.cliente = cliente;
        // Editing an existing customer starts in loading mode, so the first country-selection
        // callback is skipped (see spinnerCountriesSelectedListener).
        this.isLoading = cliente != null;
        this.clientePrenotazione = clientePrenotazione;
        this.dbHandler = dbHandler;
        this.jsonObject = jsonObject;
        this.cassiere = cassiere;
        this.tipoCliente = tipoCliente;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values are needed by setVisibilityAndFocusDownIdOfElements and
        // updateSelectedSoggetto, which run from onCreateView.
        configuration = WycashApplication.getCf(getContext());
        ao = WycashApplication.getAo(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds every view, wires the spinners and buttons, and then applies visibility before
        // pre-filling the data, so the pre-fill can override the default selections made during
        // the visibility step.
        View rootView = inflater.inflate(R.layout.tab_customer_anagrafica, container, false);

        searchVIESAPI = (ImageButton) rootView.findViewById(R.id.searchVIESAPI);
        searchGYBCustomer = (ImageButton) rootView.findViewById(R.id.searchGYBCustomer);

        spinnerTipoSoggetto = (AppCompatSpinner) rootView.findViewById(R.id.tipoSoggettoCustomer);
        llNazione = (LinearLayout) rootView.findViewById(R.id.llNazione);
        llCap = (LinearLayout) rootView.findViewById(R.id.llCap);
        llProvincia = (LinearLayout) rootView.findViewById(R.id.llProvincia);

        ragioneSociale = (AppCompatEditText) rootView.findViewById(R.id.ragioneSocialeCustomer);
        nome = (AppCompatEditText) rootView.findViewById(R.id.nameCustomer);
        cognome = (AppCompatEditText) rootView.findViewById(R.id.surnameCustomer);
        indirizzo = (AppCompatEditText) rootView.findViewById(R.id.indirizzoCustomer);
        city = (AppCompatEditText) rootView.findViewById(R.id.cityCustomer);
        codiceDestinatario = (AppCompatEditText) rootView.findViewById(R.id.codiceDestinatarioCustomer);
        cap = (AppCompatEditText) rootView.findViewById(R.id.capCustomer);
        provincia = (AppCompatEditText) rootView.findViewById(R.id.provinciaCustomer);
        partitaIva = (AppCompatEditText) rootView.findViewById(R.id.pivaCustomer);
        codiceFiscale = (AppCompatEditText) rootView.findViewById(R.id.cfCustomer);
        pec = (AppCompatEditText) rootView.findViewById(R.id.pecCustomer);
        email = (AppCompatEditText) rootView.findViewById(R.id.emailCustomer);
        telefono = (AppCompatEditText) rootView.findViewById(R.id.phoneCustomer);
        fax = (AppCompatEditText) rootView.findViewById(R.id.faxCustomer);
        note = (AppCompatEditText) rootView.findViewById(R.id.noteCustomer);
        spinnerCountries = (AppCompatSpinner) rootView.findViewById(R.id.countryCustomer);
        spinnerSplitPayment = (AppCompatSpinner) rootView.findViewById(R.id.spinnerSplitPayment);
        spinnerPayment = (AppCompatSpinner) rootView.findViewById(R.id.paymentType);

        llEmail = (LinearLayout) rootView.findViewById(R.id.ll_email);
        llPec = (LinearLayout) rootView.findViewById(R.id.ll_pec);
        llFax = (LinearLayout) rootView.findViewById(R.id.ll_fax);

        llSogetto = (FlexboxLayout) rootView.findViewById(R.id.llSogetto);
        llPagamento = (LinearLayout) rootView.findViewById(R.id.llPagamento);
        llIndirizzo = (FlexboxLayout) rootView.findViewById(R.id.llIndirizzo);
        llPIVa = (LinearLayout) rootView.findViewById(R.id.llPartitaIva);
        llCF = (LinearLayout) rootView.findViewById(R.id.llCodiceFiscale);
        llContatti = (LinearLayout) rootView.findViewById(R.id.llContatti);
        llSplitPayment = (LinearLayout) rootView.findViewById(R.id.llSplitPayment);
        llRagioneSociale = (LinearLayout) rootView.findViewById(R.id.llRagioneSociale);
        llNomeCognome = (LinearLayout) rootView.findViewById(R.id.llNomeCognome);
        // Hidden by default; updateSelectedSoggetto or the reduced non-"C" layout shows it again
        // when the subject is a person.
        llNomeCognome.setVisibility(View.GONE);
        llGyb = (LinearLayout) rootView.findViewById(R.id.llGyb);
        // Hidden by default; shown only when invoice type 3 and a GYB setup are both present.
        llGyb.setVisibility(View.GONE);
        gybCode = (AppCompatEditText) rootView.findViewById(R.id.gybCode);

        // The default country position is the entry whose description is "italy", or 0 when there
        // is none.
        SpinnerCountry spinnerCountry = populatesSpinnerCountries();

        spinnerCountries.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.item_spinner, spinnerCountry.getData()));
        spinnerCountries.setOnItemSelectedListener(spinnerCountriesSelectedListener);
        // On Android a spinner reports its selection to the listener after layout, so this initial
        // selection reaches spinnerCountriesSelectedListener, which is where isLoading matters.
        spinnerCountries.setSelection(spinnerCountry.getSelected());

        spinnerTipoSoggetto.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.item_spinner, getContext().getResources().getStringArray(R.array.soggetti)));
        // The first callback from this listener only installs a second listener (see below), so
        // the initial layout selection does not run updateSelectedSoggetto.
        spinnerTipoSoggetto.setOnItemSelectedListener(spinnerTipoSoggettoSelectedListener);

        searchVIESAPI.setOnClickListener(clickListener);
        searchGYBCustomer.setOnClickListener(clickListener);

        // Payment types come from the local database; the adapter displays each PagamentoFTPA
        // through its toString.
        payments = dbHandler.getPagamentiFtpa();
        spinnerPayment.setAdapter(new ArrayAdapter<>(getContext(), R.layout.item_spinner, payments));

        // The focus chain set here reads the subject spinner position as it is before
        // populatesCustomerData changes it.
        setVisibilityAndFocusDownIdOfElements();
        populatesCustomerData();

        return rootView;
    }

    /**
     * Fills the fields from the first non-null source. JSON lookup data wins, then an existing
     * cliente, then a booking customer; with none of these, the defaults come from tipoCliente.
     */
    private void populatesCustomerData() {

        // A missing key throws partway through; the fields set before the failure keep their
        // values and the exception is only logged.
        if (this.jsonObject != null) {
            try {
                partitaIva.setText(this.jsonObject.getJSONObject("anag").getString("piva"));
                codiceFiscale.setText(this.jsonObject.getJSONObject("anag").getString("cf"));
                ragioneSociale.setText(this.jsonObject.getJSONObject("anag").getString("denom"));
                provincia.setText(this.jsonObject.getJSONObject("anag").getJSONObject("domFisc").getString("prov"));
                cap.setText(this.jsonObject.getJSONObject("anag").getJSONObject("domFisc").getString("cap"));
                city.setText(this.jsonObject.getJSONObject("anag").getJSONObject("domFisc").getString("com"));
                indirizzo.setText(this.jsonObject.getJSONObject("anag").getJSONObject("domFisc").getString("ind"));
                codiceDestinatario.setText(this.jsonObject.getJSONObject("SDI").getString("cod"));
                pec.setText(this.jsonObject.getJSONObject("SDI").getString("pec"));
                gybCode.setText("");
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
        } else if (this.cliente != null) {
            // The stored subject type and country id are 1-based, while spinner positions are
            // 0-based: a stored subject type of 2 selects position 1, and country id 5 selects
            // position 4.
            spinnerTipoSoggetto.setSelection(this.cliente.getTipoSoggetto() - 1);
            spinnerCountries.setSelection(this.cliente.getCountryId() - 1);
            spinnerSplitPayment.setSelection(this.cliente.isSplitPayment() ? 1 : 0);

            // These filters repeat the Italy and non-Italy rules of the country listener, because
            // that listener skips its first event while isLoading is set.
            Country c = dbHandler.getCountryById(this.cliente.getCountryId());

            if (c != null) {
                if (c.getIso2().equalsIgnoreCase("IT")) {
                    cap.setFilters(new InputFilter[] {new InputFilter.LengthFilter(5)});
                    partitaIva.setFilters(new InputFilter[] {new InputFilter.LengthFilter(11)});
                    partitaIva.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else {
                    cap.setFilters(new InputFilter[] { });
                    partitaIva.setFilters(new InputFilter[] { });
                    partitaIva.setInputType(InputType.TYPE_CLASS_TEXT);
                }
            }

            cap.setText(this.cliente.getCap());
            partitaIva.setText(this.cliente.getPiva());
            codiceFiscale.setText(this.cliente.getCf());
            ragioneSociale.setText(this.cliente.getRagioneSociale());
            provincia.setText(this.cliente.getProvincia());
            city.setText(this.cliente.getCity());
            indirizzo.setText(this.cliente.getIndirizzo());
            codiceDestinatario.setText(this.cliente.getCodiceDestinatario());
            pec.setText(this.cliente.getPec());
            nome.setText(this.cliente.getNome());
            cognome.setText(this.cliente.getCognome());
            email.setText(this.cliente.getEmail());
            telefono.setText(this.cliente.getPhone());
            fax.setText(this.cliente.getFax());
            note.setText(this.cliente.getNote());

            // The subject update is posted to the spinner with a 200 ms delay instead of being
            // called directly; it resets the split-payment row, the recipient-code state and the
            // tab for the stored type.
            spinnerTipoSoggetto.postDelayed(() -> updateSelectedSoggetto(this.cliente.getTipoSoggetto() - 1), 200);

            // The row is shown right away for any non-zero stored type; the delayed
            // updateSelectedSoggetto call then recomputes its visibility from the position.
            if (this.cliente.getTipoSoggetto() != 0) {
                llSplitPayment.setVisibility(View.VISIBLE);
            }

            // Utils.findItem receives a predicate that matches the customer's stored default
            // payment id, and its result is used as the payment spinner position.
            spinnerPayment.setSelection(Utils.findItem(payments, ftpa -> ftpa.getId() == cliente.getPagamentoDefault()));
        } else if (this.clientePrenotazione != null) {
            // A booking customer supplies only name, surname, note and phone; the remaining fields
            // keep their defaults.
            nome.setText(this.clientePrenotazione.getNome());
            cognome.setText(this.clientePrenotazione.getCognome());
            note.setText(this.clientePrenotazione.getNote());
            telefono.setText(this.clientePrenotazione.getPhone());
        } else {
            // New customer: type "C" starts at subject position 1, anything else at position 0.
            // The position is applied right away so the form reflects it before the user
            // interacts.
            spinnerTipoSoggetto.setSelection(tipoCliente.equalsIgnoreCase("C") ? 1 : 0);
            updateSelectedSoggetto(tipoCliente.equalsIgnoreCase("C") ? 1 : 0);

            // Focus moves to the recipient code only when that field is not GONE.
            if (codiceDestinatario.getVisibility() != View.GONE)
                codiceDestinatario.requestFocus();
        }
    }

    /**
     * Reloads countries from the database and builds their descriptions for the spinner. The
     * selected index is the last entry whose description equals "italy" ignoring case, and stays 0
     * when there is no match; for example, with Austria, Italy, Spain the result is data of size 3
     * and selected 1.
     */
    private SpinnerCountry populatesSpinnerCountries() {
        ArrayList<String> data = new ArrayList<>();
        int i = 0;
        int selected = 0;

        countries = dbHandler.getCountries();
        for (Country c : countries) {
            if (c.getDescription().equalsIgnoreCase("italy"))
                selected = i;
            data.add(c.getDescription());
            i++;
        }

        return new SpinnerCountry(data, selected);
    }

    /**
     * Runs the GYB worker with the prepared request; its callbacks fill the form on success, show
     * an error dialog on failure, and retry after resetting the cached auth.
     */
    private void checkGYBCustomerData(GYBCustomerRequest data) {
        new CheckGYBCustomerAPIWorker(getContext(), data, configuration, dbHandler, new IGybCustomer() {
            @Override
            public void OperationSuccess(GYBCustomer gybCustomer) {
                // Kept so that getGybCode can later return the id of the matched customer.
                globalGybCustomer = gybCustomer;

                // Position 0 (person): the description is split on spaces, the first token goes to
                // the surname and the remaining tokens, rejoined with single spaces, go to the
                // name. "ROSSI MARIO LUIGI" gives cognome "ROSSI" and nome "MARIO LUIGI"; a
                // description without a space goes entirely into nome.
                if (spinnerTipoSoggetto.getSelectedItemPosition() == 0) {
                    if (!StringUtils.isEmpty(gybCustomer.getDescription())) {
                        if (gybCustomer.getDescription().contains(" ")) {
                            String[] names = gybCustomer.getDescription().split(" ");

                            if (names.length > 0) {
                                cognome.setText(names[0]);

                                if (names.length > 1) {
                                    StringBuilder firstName = new StringBuilder();
                                    for (int i = 1; i < names.length; i++) {
                                        firstName.append(i > 1 ? " " : "").append(names[i]);
                                    }
                                    nome.setText(firstName.toString());
                                }
                            }
                        } else {
                            nome.setText(gybCustomer.getDescription());
                        }
                    }
                } else {
                    ragioneSociale.setText(gybCustomer.getDescription());
                }

                indirizzo.setText(gybCustomer.getAddress());
                city.setText(gybCustomer.getCity());
                cap.setText(gybCustomer.getZipCode());
                partitaIva.setText(gybCustomer.getVatNumber());
                codiceFiscale.setText(gybCustomer.getTaxCode());
                pec.setText(gybCustomer.getPec());
                provincia.setText(gybCustomer.getProvince());

                // Position 3 takes the IPA code and the other positions take the intermediary
                // code; an empty code leaves the current recipient code unchanged.
                if (spinnerTipoSoggetto.getSelectedItemPosition() == 3) {
                    if (!StringUtils.isEmpty(gybCustomer.getIpaCode()))
                        codiceDestinatario.setText(gybCustomer.getIpaCode());
                } else {
                    if (!StringUtils.isEmpty(gybCustomer.getIntermediaryCode()))
                        codiceDestinatario.setText(gybCustomer.getIntermediaryCode());
                }

                // Finds the spinner index whose country id equals that of the returned ISO2 code;
                // when the code is unknown, or no entry matches, position 0 is selected.
                Country c = dbHandler.getCountryByISO2(gybCustomer.getCountry());

                int position = 0, i = 0;
                for (Country country : countries) {
                    if (c != null) {
                        if (country.getId() == c.getId()) {
                            position = i;
                        }
                    }
                    i++;
                }

                spinnerCountries.setSelection(position);

                // Clears the search box once the result has been applied.
                gybCode.setText("");
            }

            @Override
            public void OperationError(String error) {
                MessageController.generateMessage(getContext(), cassiere, DialogType.ERROR, error, null);
            }

            // Clears the cached GYB auth and sends the same request again through a new worker.
            @Override
            public void OperationRequestAuthToken() {
                WycashApplication.resetGYBAuth();
                checkGYBCustomerData(data);
            }
        }, cassiere).execute();
    }

    /**
     * Applies the country rules: Italy gets a numeric VAT field limited to 11 characters and a
     * postcode limited to 5, and any other country removes the limits and writes fixed placeholder
     * values.
     */
    private final AdapterView.OnItemSelectedListener spinnerCountriesSelectedListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // Consumes only the first event after an existing customer is loaded, then clears the
            // flag so later user changes are handled.
            if (isLoading) {
                isLoading = false;
                return;
            }

            if (countries != null) {
                if (countries.isEmpty()) return;

                Country c = countries.get(pos);

                if (c != null) {
                    if (c.getIso2().equalsIgnoreCase("IT")) {
                        partitaIva.setInputType(InputType.TYPE_CLASS_NUMBER);
                        // Removes the value that the non-Italy branch writes, so switching back to
                        // Italy leaves the field empty rather than keeping it.
                        if (codiceDestinatario.getText().toString().equals("XXXXXXX")) {
                            codiceDestinatario.setText("");
                        }
                        // A new length filter does not shorten text that is already in the field,
                        // so an over-long postcode or the "00000" placeholder is cleared before
                        // the 5-character filter is applied.
                        if (cap.getText().toString().equals("00000") || cap.getText().toString().length() > 5) {
                            cap.setText("");
                        }
                        cap.setFilters(new InputFilter[] {new InputFilter.LengthFilter(5)});
                        partitaIva.setFilters(new InputFilter[] {new InputFilter.LengthFilter(11)});
                    } else {
                        // The recipient code is always overwritten; the postcode is replaced with
                        // "00000" only when it is not empty, so an empty postcode stays empty.
                        codiceDestinatario.setText("XXXXXXX");
                        if (!cap.getText().toString().isEmpty()) {
                            cap.setText("00000");
                        }
                        cap.setFilters(new InputFilter[] { });
                        partitaIva.setFilters(new InputFilter[] { });
                        partitaIva.setInputType(InputType.TYPE_CLASS_TEXT);
                    }
                }
            }
        }

        public void onNothingSelected(AdapterView<?> parent) { }
    };

    /**
     * Handles both search buttons, dispatching on the view id.
     */
    final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.searchVIESAPI:
                    // Rejects an empty VAT number, and when Italy is the selected country also any
                    // length other than 11; for other countries any non-empty value is sent.
                    if (partitaIva.getText().toString().trim().isEmpty() || (partitaIva.getText().toString().trim().length() != 11 && spinnerCountries.getSelectedItem().toString().equalsIgnoreCase("Italy"))) {
                        MessageController.generateMessage(getContext(), cassiere, DialogType.INFO, "Inserire una Partita Iva valida!", null);
                    } else {
                        new CheckVIESApi(getContext(), partitaIva.getText().toString().trim()).execute();
                    }
                    break;
                case R.id.searchGYBCustomer:
                    // An empty search box only shows an info message and leaves the form
                    // unchanged.
                    if (StringUtils.isEmpty(gybCode.getText().toString())) {
                        MessageController.generateMessage(getContext(), cassiere, DialogType.INFO, "Digitare un valore valido di ricerca anagrafica cliente!", null);
                        return;
                    }

                    GYBCustomerRequest data = new GYBCustomerRequest();
                    // An 8-character code with Italy selected is sent as a user code. Otherwise
                    // the subject position decides: 0 sends a tax code; 1 and 2 send a tax code
                    // when the code is longer than 11 characters and a VAT number otherwise (16
                    // characters gives a tax code, 11 gives a VAT number); 3 sends an IPA code.
                    if (gybCode.getText().toString().trim().length() == 8 && getCountry().getIso2().equalsIgnoreCase("IT")) {
                        data.setUserCode(gybCode.getText().toString().trim());
                    } else {
                        switch (spinnerTipoSoggetto.getSelectedItemPosition()) {
                            case 0:
                                data.setUserTaxCode(gybCode.getText().toString().trim());
                                break;
                            case 1:
                            case 2:
                                if (gybCode.getText().toString().trim().length() > 11)
                                    data.setUserTaxCode(gybCode.getText().toString().trim());
                                else
                                    data.setUserVatNumber(gybCode.getText().toString().trim());
                                break;
                            case 3:
                                data.setUserIpaCode(gybCode.getText().toString().trim());
                                break;
                        }
                    }
                    // The country code of the currently selected spinner entry is attached to the
                    // request in every case.
                    data.setCountry(getCountry().getIso2());
                    checkGYBCustomerData(data);
                    break;
            }
        }
    };

    /**
     * Applies visibility and the keyboard focus-down chain. The GYB row is shown for invoice type
     * 3 with a GYB setup, and in that case the VIES button is hidden; any tipoCliente other than
     * "C" then collapses the form to name, surname and contact rows.
     */
    private void setVisibilityAndFocusDownIdOfElements() {

        if (ao.getFatturaTipo() == 3) {
            if (configuration.getGetYourBillSetup() != null) {
                llGyb.setVisibility(View.VISIBLE);
                searchVIESAPI.setVisibility(View.GONE);
            }
        }

        // The reduced layout hides the GYB row even when the previous block showed it, and it
        // forces subject position 0.
        if (!tipoCliente.equalsIgnoreCase("C")) {
            llSogetto.setVisibility(View.GONE);
            llGyb.setVisibility(View.GONE);
            llPagamento.setVisibility(View.GONE);
            llIndirizzo.setVisibility(View.GONE);
            llNazione.setVisibility(View.GONE);
            llCap.setVisibility(View.GONE);
            llProvincia.setVisibility(View.GONE);
            llPIVa.setVisibility(View.GONE);
            llCF.setVisibility(View.GONE);
            llContatti.setVisibility(View.VISIBLE);
            llPec.setVisibility(View.GONE);
            llEmail.setVisibility(View.GONE);
            llFax.setVisibility(View.GONE);
            llRagioneSociale.setVisibility(View.GONE);
            llNomeCognome.setVisibility(View.VISIBLE);
            nome.setNextFocusDownId(cognome.getId());
            cognome.setNextFocusDownId(note.getId());
            spinnerTipoSoggetto.setSelection(0);
            updateSelectedSoggetto(0);
        } else {
            // Full form: focus goes from address through city, postcode, province, country, VAT,
            // tax code, PEC, email, phone and fax, ending at the note.
            indirizzo.setNextFocusDownId(city.getId());
            city.setNextFocusDownId(cap.getId());
            cap.setNextFocusDownId(provincia.getId());
            provincia.setNextFocusDownId(spinnerCountries.getId());
            spinnerCountries.setNextFocusDownId(partitaIva.getId());
            partitaIva.setNextFocusDownId(codiceFiscale.getId());
            codiceFiscale.setNextFocusDownId(pec.getId());
            pec.setNextFocusDownId(email.getId());
            email.setNextFocusDownId(telefono.getId());
            telefono.setNextFocusDownId(fax.getId());
            fax.setNextFocusDownId(note.getId());
        }

        // The start of the chain depends on the subject position at the time of the call; the
        // cognome-to-address link applies only to type "C".
        if (spinnerTipoSoggetto.getSelectedItemPosition() == 0) {
            codiceDestinatario.setNextFocusDownId(ragioneSociale.getId());
            ragioneSociale.setNextFocusDownId(indirizzo.getId());
        } else {
            codiceDestinatario.setNextFocusDownId(nome.getId());
            nome.setNextFocusDownId(cognome.getId());
            if (tipoCliente.equalsIgnoreCase("C"))
                cognome.setNextFocusDownId(indirizzo.getId());
        }
    }

    /* ################################# SPINNER SOGGETTO SELECTED LISTENER ################################## */

    final AdapterView.OnItemSelectedListener spinnerTipoSoggettoSelectedListener = new AdapterView.OnItemSelectedListener() {
        // The first selection callback only replaces this listener with one that calls
        // updateSelectedSoggetto, so the initial selection reported after layout does not reset
        // the form, and every later selection does.
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            spinnerTipoSoggetto.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    updateSelectedSoggetto(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Resets the recipient-code length to 7, disables the parent's administrative references tab
     * and hides split payment, then applies the rules for the position. Positions other than 0
     * show the business name, enable the recipient code and show split payment; position 0 shows
     * name and surname, writes "0000000" into the disabled recipient code and hides VIES. Position
     * 3 additionally re-enables the parent tab.
     */
    private void updateSelectedSoggetto(int position) {
        codiceDestinatario.setFilters(new InputFilter[] {new InputFilter.LengthFilter(7)});
        dialogFragment.enableTabRiferimentiAmministrativi(false);
        llSplitPayment.setVisibility(View.GONE);

        if (position != 0) {
            gybCode.setHint("Ricerca per partita iva, codice fiscale o codice Get Your Bill ...");
            llNomeCognome.setVisibility(View.GONE);
            llRagioneSociale.setVisibility(View.VISIBLE);
            codiceDestinatario.setEnabled(true);
            llSplitPayment.setVisibility(View.VISIBLE);

            // A non-zero position shows either the GYB row, when invoice type 3 has a GYB setup,
            // or the VIES button, never both.
            if (ao.getFatturaTipo() == 3 && configuration.getGetYourBillSetup() != null) {
                llGyb.setVisibility(View.VISIBLE);
                searchVIESAPI.setVisibility(View.GONE);
            } else {
                searchVIESAPI.setVisibility(View.VISIBLE);
            }
        } else {
            gybCode.setHint("Ricerca per Codice fiscale o codice Get Your Bill ...");
            llNomeCognome.setVisibility(View.VISIBLE);
            llRagioneSociale.setVisibility(View.GONE);
            codiceDestinatario.setText("0000000");
            codiceDestinatario.setEnabled(false);
            searchVIESAPI.setVisibility(View.GONE);
        }

        // Runs after the general branch, so position 3 also gets every non-zero setting before
        // this hint and the tab are applied.
        if (position == 3) { // set Ente Pubblico
            gybCode.setHint("Ricerca per Codice IPA ...");
            dialogFragment.enableTabRiferimentiAmministrativi(true);
            llSplitPayment.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 0 means no GYB customer has been matched in this tab.
     */
    public int getGybCode() {
        return globalGybCustomer != null ? globalGybCustomer.getId() : 0;
    }

    /**
     * Text getters trim the field value; most of them also upper-case it with the default locale,
     * and several pass it through Utils.fixString. Each returns "" before the views are bound.
     */
    public String getIndirizzo() {
        return indirizzo != null ? indirizzo.getText().toString().trim().toUpperCase(Locale.getDefault()) : "";
    }

    public String getRagioneSociale() {
        return ragioneSociale != null ? ragioneSociale.getText().toString().trim().toUpperCase(Locale.getDefault()) : "";
    }

    public String getNome() {
        return nome != null
                ? Utils.fixString(nome.getText().toString()
                    .trim()
                    .toUpperCase(Locale.getDefault())
                )
                : "";
    }

    public String getCognome() {
        return cognome != null
                ? Utils.fixString(cognome.getText()
                    .toString()
                    .trim()
                    .toUpperCase(Locale.getDefault())
                )
                : "";
    }

    public String getCity() {
        return city != null
                ? Utils.fixString(city.getText()
                    .toString()
                    .trim()
                    .toUpperCase(Locale.getDefault())
                )
                : "";
    }

    public String getProvincia() {
        return provincia != null
                ? Utils.fixString(provincia.getText()
                    .toString()
                    .trim()
                    .toUpperCase(Locale.getDefault())
                )
                : "";
    }

    public String getPartitaIva() {
        return partitaIva != null
                ? Utils.fixString(partitaIva.getText()
                    .toString()
                    .trim()
                    .toUpperCase(Locale.getDefault())
                )
                : "";
    }

    public String getCodiceFiscale() {
        return codiceFiscale != null
                ? Utils.fixString(codiceFiscale.getText()
                    .toString()
                    .trim()
                    .toUpperCase(Locale.getDefault())
                )
                : "";
    }

    /**
     * Setters that the parent dialog uses to push values in; they do nothing before onCreateView
     * has bound the views.
     */
    public void setPec(String pec) {
        if (this.pec != null)
            this.pec.setText(pec);
    }

    public void setCity(String city) {
        if (this.city != null)
            this.city.setText(city);
    }

    public void setRagioneSociale(String ragioneSociale) {
        if (this.ragioneSociale != null)
            this.ragioneSociale.setText(ragioneSociale);
    }

    public void setIndirizzo(String indirizzo) {
        if (this.indirizzo != null)
            this.indirizzo.setText(indirizzo);
    }

    public void setCognome(String cognome) {
        if (this.cognome != null)
            this.cognome.setText(cognome);
    }

    public void setNome(String nome) {
        if (this.nome != null)
            this.nome.setText(nome);
    }

    public void setPartitaIva(String partitaIva) {
        if (this.partitaIva != null)
            this.partitaIva.setText(partitaIva);
    }

    public void setCodiceFiscale(String codiceFiscale) {
        if (this.codiceFiscale != null)
            this.codiceFiscale.setText(codiceFiscale);
    }

    /**
     * Selects the spinner entry whose country id matches the given ISO2 code; an unknown code, or
     * no matching entry, selects position 0.
     */
    public void setCountry(String country) {
        if (spinnerCountries != null) {
            Country c = dbHandler.getCountryByISO2(country);

            int position = 0, i = 0;
            for (Country country1 : countries) {
                if (c != null) {
                    if (country1.getId() == c.getId()) {
                        position = i;
                    }
                }
                i++;
            }

            spinnerCountries.setSelection(position);
        }
    }

    /**
     * PEC, phone, note and postcode are trimmed and passed through Utils.fixString but are not
     * upper-cased; email and fax are only trimmed.
     */
    public String getPec() {
        return pec != null
                ? Utils.fixString(pec.getText()
                    .toString()
                    .trim()
                )
                : "";
    }

    public String getEmail() {
        return email != null
                ? email.getText()
                .toString()
                .trim()
                : "";
    }

    public String getTelefono() {
        return telefono != null
                ? Utils.fixString(telefono.getText()
                    .toString()
                    .trim()
                )
                : "";
    }

    public String getFax() {
        return fax != null
                ? fax.getText()
                .toString()
                .trim()
                : "";
    }

    public String getNote() {
        return note != null
                ? Utils.fixString(note.getText()
                    .toString()
                    .trim()
                )
                : "";
    }

    public String getCap() {
        return cap != null
                ? Utils.fixString(cap.getText().toString().trim())
                : "";
    }

    /**
     * Returns the 1-based type that populatesCustomerData expects when it loads a cliente, and 2
     * when the spinner is not yet bound.
     */
    public int getTipoSoggetto() {
        return spinnerTipoSoggetto != null
                ? spinnerTipoSoggetto.getSelectedItemPosition() + 1
                : 2;
    }

    public String getCodiceDestinatario() {
        return codiceDestinatario != null
                ? codiceDestinatario.getText().toString().trim().toUpperCase(Locale.getDefault())
                : "";
    }

    /**
     * Returns "Italy" before the views are bound; afterwards it returns the description of the
     * selected entry.
     */
    public String getCountryName() {
        return spinnerCountries != null
                ? spinnerCountries.getSelectedItem().toString()
                : "Italy";
    }

    /**
     * Maps the spinner position to the countries list, which has the same order; before binding it
     * returns Country.getItaly().
     */
    public Country getCountry() {
        return spinnerCountries != null
                ? countries.get(spinnerCountries.getSelectedItemPosition())
                : Country.getItaly();
    }

    public void setCodiceDestinatario(String codiceDestinatario) {
        if (this.codiceDestinatario != null)
            this.codiceDestinatario.setText(codiceDestinatario.toUpperCase(Locale.getDefault()));
    }

    /**
     * Position 1 means split payment, which matches the 1 or 0 selection made when a cliente is
     * loaded.
     */
    public boolean getSplitPayment() {
        return spinnerSplitPayment.getSelectedItemPosition() == 1;
    }

    /**
     * Returns the id of the selected payment type, or 0 when the spinner is not bound.
     */
    public int getPaymentSelected() {

        if (spinnerPayment!=null){

            PagamentoFTPA pagamentoFTPA = (PagamentoFTPA)spinnerPayment.getSelectedItem();
            return pagamentoFTPA.getId();

        }else
            return 0;



    }

    /**
     * Builds a GYBCustomer from the current form values with id 0 and fixed empty or false values
     * in the positions the form does not supply.
     */
    public GYBCustomer getLocalGybCustomer() {
        return new GYBCustomer(0, "", getPartitaIva(), getCodiceFiscale(), getRagioneSociale(), getIndirizzo(), getCity(), getCap(), getCountry().getIso2(), getPec(), "", "", false, getProvincia());
    }

    /* #################################### CHECK CUSTOMER VIES API CLASS ################################# */

    private class CheckVIESApi extends AsyncTask<String, Integer, Integer> {
        /**
         * Context used for the progress dialog and messages; receivedJSON is written in
         * doInBackground and read in onPostExecute.
         */
        private final Context mContext;
        private CustomProgressDialog pd;
        private JSONObject receivedJSON;
        private final String vatToSearch;

        /* CONSTRUCTOR */
        public CheckVIESApi(Context ctx, String vatToSearch) {
            // The VAT number is captured when the task is created, so later edits to the field do
            // not change the search.
            this.mContext = ctx;
            this.vatToSearch = vatToSearch;
        }

        /**
         * Runs on the UI thread before the request and shows a progress dialog, which
         * onPostExecute cancels.
         */
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(mContext.getResources().getString(R.string.waiting));
            pd.setMessage("Ricerco Partita Iva in corso...");
            pd.show();
        }

        /**
         * Returns -33 when there is no internet, -2 when the response is null or any exception
         * occurs, and otherwise the integer "code" field of the response. The VAT number is
         * URL-encoded into a "vat" property and posted to the VIES endpoint from ApiController.
         */
        @Override
        protected Integer doInBackground(String... arg0) {
            JSONObject ret;

            try {
                if (Utils.internetAvailability()) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("vat", URLEncoder.encode(vatToSearch));

                    ret = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ApiController.getViesApi(), jsonObject, null).getJsonObject();

                    // Stored before the code is read, so onPostExecute can take the address fields
                    // from the same response.
                    this.receivedJSON = ret;

                    return ret != null ? ret.getInt("code") : -2;
                } else {
                    // no internet connection
                    return -33;
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return -2;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The progress dialog is closed first, whatever the result.
            if (this.pd != null) {
                if (this.pd.isShowing()) {
                    this.pd.cancel();
                }
            }

            try {
                // -33 means no connection and -3 means the VAT number was not found; 0 fills the
                // form; any other code, including -2, shows a generic error.
                if (result == -33) {
                    MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Si è verificato un errore di connessione ad internet. Riprovare.", null);
                } else if (result == -3) {
                    MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Partita Iva non trovata o errata", null);
                } else if (result == 0) {
                    // Each value is URL-decoded before it is shown; in the address, "/" is
                    // replaced with "-" before decoding.
                    ragioneSociale.setText(URLDecoder.decode(this.receivedJSON.getString("businessname")));
                    provincia.setText(URLDecoder.decode(this.receivedJSON.getString("provincia")));
                    indirizzo.setText(URLDecoder.decode(this.receivedJSON.getString("address").replace("/", "-")));
                    city.setText(URLDecoder.decode(this.receivedJSON.getString("city")));
                    cap.setText(URLDecoder.decode(this.receivedJSON.getString("cap")));

                    // Selects the country whose id matches the response's ISO2 code, falling back
                    // to position 0; the country listener then applies the Italy or non-Italy
                    // rules to the filled fields.
                    Country c = dbHandler.getCountryByISO2(this.receivedJSON.getString("countryCode"));

                    int position = 0, i = 0;
                    for (Country country : countries) {
                        if (c != null) {
                            if (country.getId() == c.getId()) {
                                position = i;
                            }
                        }
                        i++;
                    }

                    spinnerCountries.setSelection(position);
                } else {
                    MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
                }
            } catch (Exception e) {
                // A missing key in the response or any other failure while filling is logged and
                // reported with the same generic error message.
                DebugLogger.getInstance().writeException(e);
                MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
            }
        }
    }

}
