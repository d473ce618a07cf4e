/*
 * Collects a customer's data across tabbed pages, checks it, and stores it through DBHandler,
 * either as a full customer record or as a short reservation customer depending on tipoCliente.
 * The Anagrafica tab supplies almost every field; the Destinazioni and Riferimenti Amministrativi
 * tabs only contribute their lists when the record is built. When the activation object and
 * configuration call for it, the data is first looked up with CheckGYBCustomerAPIWorker, and
 * differing remote data can be merged through GYBCustomerDataSelectionDialog before saving. The
 * cliente and clientePrenotazione fields are both the input being edited and the result a caller
 * reads through the getters after the dialog closes.
 */
package it.obvedor.wycash.dialogs.anagrafica.customer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import it.brasabex.eletronicpayment.ftpa.ultroneo.models.GYBCustomer;
import it.brasabex.eletronicpayment.ftpa.ultroneo.models.GYBCustomerRequest;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.adapters.ViewPagerAdapter;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.DialogFragmentCustom;
import it.obvedor.wycash.dialogs.ftpa.gyb.GYBCustomerDataSelectionDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.fragments.anag.customer.TabCustomerAnagrafica;
import it.obvedor.wycash.fragments.anag.customer.TabCustomerDestinazioni;
import it.obvedor.wycash.fragments.anag.customer.TabCustomerRiferimentiAmministrativi;
import it.obvedor.wycash.interfaces.fatture.gyb.IGybCustomer;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.customer.Cliente;
import it.obvedor.wycash.models.customer.ClientePrenotazione;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.workers.ftpa.gyb.CheckGYBCustomerAPIWorker;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class NewOrEditCustomerDialog extends DialogFragmentCustom {
    public static final String TAG = "dialog_customer";
    /**
     * Filled by bindView; the pager holds one page per tab added to adapter.
     */
    private ViewPager viewPager;
    private TabLayout tab;
    private DBHandler dbHandler;
    //views
    private ImageButton btnClose, btnApply;
    private AppCompatTextView txtTitle;
    /**
     * Null when a new customer is created; after a successful save it holds the stored record, and
     * a failed or duplicate insert resets it to null from the message callback.
     */
    private Cliente cliente;
    /**
     * Null unless a reservation customer is being edited; closing with the close button clears it
     * so the caller sees no result.
     */
    private ClientePrenotazione clientePrenotazione;
    private final Cassiere cassiere;
    private TabCustomerAnagrafica tabCustomerAnagrafica;
    private TabCustomerDestinazioni tabCustomerDestinazioni;
    private TabCustomerRiferimentiAmministrativi tabCustomerRiferimentiAmministrativi;
    /**
     * Loaded in onCreate; null here makes applyDialogHandler stop with a generic error before
     * saving.
     */
    private Configuration configuration;
    private ActivationObject ao;
    /**
     * Handed unchanged to TabCustomerAnagrafica; this class never reads it.
     */
    private final JSONObject jsonObject;
    private ViewPagerAdapter adapter;
    /**
     * Null only for the no-argument constructor, which marks a rebuilt dialog; "C" shows the tab
     * strip and the Destinazioni page, "P" or "A" (any case) take the reservation path on apply.
     */
    private final String tipoCliente;

    /**
     * Passing null for both cliente and clientePrenotazione opens the dialog in create mode, which
     * sets the title and the save path.
     */
    public NewOrEditCustomerDialog(Cliente cliente, ClientePrenotazione clientePrenotazione, Cassiere cassiere, JSONObject jsonObject, String tipoCliente){
        this.cliente = cliente;
        this.clientePrenotazione = clientePrenotazione;
        this.cassiere = cassiere;
        this.jsonObject = jsonObject;
        this.tipoCliente = tipoCliente;
    }

    /**
     * Used only by the system when it rebuilds the activity; such a dialog has no customer and
     * closes at once.
     */
    public NewOrEditCustomerDialog() {
        this(null, null, null, null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A rebuilt dialog does not restore its tabs, which cannot be rebuilt without the customer.
        super.onCreate(tipoCliente != null ? savedInstanceState : null);
        // The field setup below still runs after dismiss, so a rebuilt instance gets a
        // configuration and database handle even though it shows nothing.
        if (tipoCliente == null)
            dismiss();
        configuration = WycashApplication.getCf(getContext());
        ao = WycashApplication.getAo(getContext());
        dbHandler = DBHandler.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A rebuilt instance builds no views and no tabs, so none of the click handlers can ever
        // run for it.
        if (tipoCliente == null)
            return null;
        // txtTitle, viewPager, tab and the buttons are used right after this call, so bindView
        // must have filled them by now.
        View view = super.onCreateView(inflater,container,savedInstanceState,R.layout.dialog_customer);

        adapter = new ViewPagerAdapter(getChildFragmentManager());
        if(cliente == null && clientePrenotazione == null) {
            txtTitle.setText("Gestione Clienti - Crea");
        }
        else {
            txtTitle.setText("Gestione Clienti - Modifica");
        }

        // The dialog passes itself so the tab can reach it, for example to call
        // enableTabRiferimentiAmministrativi.
        tabCustomerAnagrafica = new TabCustomerAnagrafica(this, cliente, clientePrenotazione, jsonObject, dbHandler, cassiere, tipoCliente);
        adapter.addFragment(tabCustomerAnagrafica,"Anagrafica");

        // Created for every type, even when not added as a page, because both save paths read
        // getDestinazioni from it.
        tabCustomerDestinazioni = new TabCustomerDestinazioni((cliente != null ? cliente.getDestinazioni() : new ArrayList<>()));
        if(tipoCliente.equals("C"))
            adapter.addFragment(tabCustomerDestinazioni, "Destinazioni");

        // Built but not added here; it only becomes a page through
        // enableTabRiferimentiAmministrativi, which therefore works only after this method has
        // run.
        tabCustomerRiferimentiAmministrativi = new TabCustomerRiferimentiAmministrativi((cliente != null ?  cliente.getRiferimentiAmministrativi() : new ArrayList<>()));

        viewPager.setAdapter(adapter);
        // A limit of 10 keeps every tab fragment alive, so their field values can still be read
        // when apply is pressed from any page.
        viewPager.setOffscreenPageLimit(10);
        tab.setupWithViewPager(viewPager);

        btnApply.setOnClickListener(clickListener);
        btnClose.setOnClickListener(clickListener);

        // For non-"C" types only the Anagrafica page exists, so the strip is hidden.
        tab.setVisibility(tipoCliente.equals("C") ? View.VISIBLE : View.GONE);

        return view;
    }

    @Override
    protected void bindView(View view) {
        viewPager = view.findViewById(R.id.pager);
        tab = view.findViewById(R.id.tabs);
        btnClose =  view.findViewById(R.id.close_customer_dialog);
        btnApply = view.findViewById(R.id.add_customer_dialog);
        txtTitle = view.findViewById(R.id.txtTitle);
    }


    /**
     * Routes both buttons through one listener by view id; any other id does nothing.
     */
    final View.OnClickListener clickListener = v -> {
        switch (v.getId()) {
            case R.id.add_customer_dialog:
                applyDialogHandler();
                break;
            case R.id.close_customer_dialog:
                closeDialogHandler();
                break;
        }
    };

    /**
     * Two paths: "P" and "A" save a reservation customer after a single name check, every other
     * type runs the full checks below and ends in salvaCliente or the remote lookup. Each failed
     * check shows a message and returns, so nothing is saved until all pass.
     */
    private void applyDialogHandler() {
        if(tipoCliente.equalsIgnoreCase("P") || tipoCliente.equalsIgnoreCase("A")) {
            // Fails only when both are empty: nome "Anna" with an empty cognome passes.
            if(StringUtils.isEmpty(tabCustomerAnagrafica.getNome()) && StringUtils.isEmpty(tabCustomerAnagrafica.getCognome())) {
                MessageController.generateMessage(getContext(), cassiere, DialogType.INFO, "Nome e cognome sono campi obbligatori!", null);
                return;
            }
            creaModificaClientePrenotazione();
        }
        else {
            // Every listed getter is called without a null check, so the tab must return non-null
            // strings for all of them.
            if (tabCustomerAnagrafica.getIndirizzo().contains("/") ||
                    tabCustomerAnagrafica.getRagioneSociale().contains("/") ||
                    tabCustomerAnagrafica.getNome().contains("/") ||
                    tabCustomerAnagrafica.getCognome().contains("/") ||
                    tabCustomerAnagrafica.getCity().contains("/") ||
                    tabCustomerAnagrafica.getProvincia().contains("/") ||
                    tabCustomerAnagrafica.getPartitaIva().contains("/") ||
                    tabCustomerAnagrafica.getCodiceFiscale().contains("/") ||
                    tabCustomerAnagrafica.getPec().contains("/") ||
                    tabCustomerAnagrafica.getEmail().contains("/") ||
                    tabCustomerAnagrafica.getTelefono().contains("/") ||
                    tabCustomerAnagrafica.getFax().contains("/") ||
                    tabCustomerAnagrafica.getNote().contains("/")) {
                MessageController.generateMessage(getContext(), cassiere, DialogType.INFO, "Carattere '/' non consentito!", null);
                return;
            }

            // Values without a case here skip these checks and go straight to the address checks.
            switch (tabCustomerAnagrafica.getTipoSoggetto()) {
                //persona fisica
                case 1:
                    if (StringUtils.isEmpty(tabCustomerAnagrafica.getNome()) || StringUtils.isEmpty(tabCustomerAnagrafica.getCognome())) {
                        MessageController.generateMessage(getContext(), cassiere, DialogType.INFO, "Inserire Nome e Cognome validi!", null);
                        return;
                    } else if (tabCustomerAnagrafica.getCodiceFiscale().length() != 16) {
                        MessageController.generateMessage(getContext(), cassiere, DialogType.INFO, "Inserire un Codice Fiscale valido!", null);
                        return;
                    } else {
                        String err = Utils.ValidateCodiceFiscale(tabCustomerAnagrafica.getCodiceFiscale());
                        if (!StringUtils.isEmpty(err)) {
                            MessageController.generateMessage(getContext(), cassiere, DialogType.INFO, err, null);
                            return;
                        }
                    }
                    break;
                //ditta
                case 2:
                case 4:
                    if (StringUtils.isEmpty(tabCustomerAnagrafica.getRagioneSociale())) {
                        MessageController.generateMessage(getContext(), cassiere, DialogType.INFO, "Inserire una Ragione Sociale valida!", null);
                        return;
                    } else if (2 == tabCustomerAnagrafica.getTipoSoggetto() && (StringUtils.isEmpty(tabCustomerAnagrafica.getPartitaIva()) || (tabCustomerAnagrafica.getPartitaIva().length() != 11 && tabCustomerAnagrafica.getCountryName().equalsIgnoreCase("italy")))) {
                        MessageController.generateMessage(getContext(), cassiere, DialogType.INFO, "Inserire una Partita Iva valida!", null);
                        return;
                    } else if (4 == tabCustomerAnagrafica.getTipoSoggetto() && tabCustomerAnagrafica.getCodiceFiscale().isEmpty()) {
                        MessageController.generateMessage(getContext(), cassiere, DialogType.INFO, "Inserire un Codice Fiscale valido!", null);
                        return;
                    } else {
                        if (tabCustomerAnagrafica.getCountryName().equalsIgnoreCase("Italy")) {
                            // The codice fiscale is validated as such only when Utils.ValidatePIVA
                            // returns a non-empty string for it, so a value that ValidatePIVA
                            // accepts skips the codice fiscale check.
                            if (!StringUtils.isEmpty(Utils.ValidatePIVA(tabCustomerAnagrafica.getCodiceFiscale()))) {
                                String err = Utils.ValidateCodiceFiscale(tabCustomerAnagrafica.getCodiceFiscale());
                                if (!StringUtils.isEmpty(err)) {
                                    MessageController.generateMessage(getContext(), cassiere, DialogType.INFO, err, null);
                                    return;
                                }
                            }
                        }
                    }
                    break;
                case 3:
                    if (StringUtils.isEmpty(tabCustomerAnagrafica.getRagioneSociale())) {
                        MessageController.generateMessage(getContext(), cassiere, DialogType.INFO, "Inserire una Ragione Sociale valida!", null);
                        return;
                    } else if (tabCustomerAnagrafica.getCodiceFiscale().length() != 16 && tabCustomerAnagrafica.getCodiceFiscale().length() != 11) {
                        MessageController.generateMessage(getContext(), cassiere, DialogType.INFO, "Inserire un Codice Fiscale valido!", null);
                        return;
                    }
                    break;
            }

            // Runs for every type, including those with no case above.
            if (StringUtils.isEmpty(tabCustomerAnagrafica.getIndirizzo())) {
                MessageController.generateMessage(getContext(), cassiere, DialogType.INFO, "Inserire un Indirizzo valido!", null);
                return;
            } else if (StringUtils.isEmpty(tabCustomerAnagrafica.getCity())) {
                MessageController.generateMessage(getContext(), cassiere, DialogType.INFO, "Inserire una città valida!", null);
                return;
            } else if (tabCustomerAnagrafica.getProvincia().length() != 2 && tabCustomerAnagrafica.getCountryName().equalsIgnoreCase("italy")) {
                MessageController.generateMessage(getContext(), cassiere, DialogType.INFO, "Inserire una provincia valida (2 caratteri max)!", null);
                return;
            } else if (tabCustomerAnagrafica.getTipoSoggetto() == 2 || tabCustomerAnagrafica.getTipoSoggetto() == 4 || tabCustomerAnagrafica.getTipoSoggetto() == 3) {
                if (tabCustomerAnagrafica.getCountry().getDescription().equalsIgnoreCase("italy")) {
                    // For Italy the cap must be exactly 5 characters, and at least one of codice
                    // destinatario or pec must be filled.
                    if (StringUtils.isEmpty(tabCustomerAnagrafica.getCap()) || tabCustomerAnagrafica.getCap().length() != 5) {
                        MessageController.generateMessage(getContext(), cassiere, DialogType.INFO, "Inserire un cap valido!", null);
                        return;
                    } else if (StringUtils.isEmpty(tabCustomerAnagrafica.getCodiceDestinatario()) && StringUtils.isEmpty(tabCustomerAnagrafica.getPec())) {
                        MessageController.generateMessage(getContext(), cassiere, DialogType.INFO, "Inserire un Codice Destinatario o una Pec valida per consentire l'emissione della fattura elettronica", null);
                        return;
                    }
                } else {
                    // For other countries the codice destinatario must match the fixed code in the
                    // message, ignoring case; an empty value fails.
                    if (!tabCustomerAnagrafica.getCodiceDestinatario().equalsIgnoreCase("xxxxxxx")) {
                        MessageController.generateMessage(getContext(), cassiere, DialogType.INFO, "Il codice Destinatario per i clienti esteri deve essere composto da " + "xxxxxxx", null);
                        return;
                    }
                }
            } else {
                // Types other than 2, 3 and 4 in Italy need exactly this code; an empty value
                // fails here, so the default below never reaches them.
                if (!tabCustomerAnagrafica.getCodiceDestinatario().equalsIgnoreCase("0000000") && tabCustomerAnagrafica.getCountry().getDescription().equalsIgnoreCase("italy")) {
                    MessageController.generateMessage(getContext(), cassiere, DialogType.INFO, "Il codice Destinatario deve essere composto da " + "0000000", null);
                    return;
                }
            }

            // Only an empty codice destinatario that got through the checks, such as type 2 in
            // Italy with a pec filled, gets the default.
            if (StringUtils.isEmpty(tabCustomerAnagrafica.getCodiceDestinatario()))
                tabCustomerAnagrafica.setCodiceDestinatario("0000000");

            if (ao == null || configuration == null) {
                MessageController.generateMessage(getContext(), cassiere, DialogType.ERROR, "Errore Generico", null);
                return;
            }

            // Without the remote setup, or when the invoice type is not 3, the customer is saved
            // at once with GYB code 0.
            if (ao.getFatturaTipo() != 3 || configuration.getGetYourBillSetup() == null) {
                //creo\modifico il cliente
                salvaCliente(0);
            } else {
                launchValidateGybAndSaveCustomer(configuration);
            }
        }
    }

    /**
     * Builds the remote lookup request from the Anagrafica fields; with neither partita iva nor
     * codice fiscale there is nothing to look up, so it saves with code 0 instead.
     */
    private void launchValidateGybAndSaveCustomer(Configuration configuration) {

        if(StringUtils.isEmpty(tabCustomerAnagrafica.getPartitaIva()) && StringUtils.isEmpty(tabCustomerAnagrafica.getCodiceFiscale())) {
            salvaCliente(0);
            return;
        }

        GYBCustomerRequest gybCustomerRequest = new GYBCustomerRequest();

        switch (tabCustomerAnagrafica.getTipoSoggetto()) {
            //persona fisica
            case 1:
            case 2:
                // Types 1 and 2 send the codice fiscale only if its trimmed length is over 11; an
                // 11-character value "12345678901" with a partita iva set sends the VAT number
                // instead, and with neither nothing but the country is sent.
                if(!StringUtils.isEmpty(tabCustomerAnagrafica.getCodiceFiscale()) && tabCustomerAnagrafica.getCodiceFiscale().trim().length() > 11) {
                    gybCustomerRequest.setUserTaxCode(tabCustomerAnagrafica.getCodiceFiscale());
                }
                else if(!StringUtils.isEmpty(tabCustomerAnagrafica.getPartitaIva())) {
                    gybCustomerRequest.setUserVatNumber(tabCustomerAnagrafica.getPartitaIva());
                }
                break;
            case 0:
            case 3:
                gybCustomerRequest.setUserTaxCode(tabCustomerAnagrafica.getCodiceFiscale());
                break;
            case 4:
                // Type 4 sends the codice destinatario as the IPA code.
                gybCustomerRequest.setUserIpaCode(tabCustomerAnagrafica.getCodiceDestinatario());
                break;
        }
        // The country is set for every type, including any not matched by the switch.
        gybCustomerRequest.setCountry(tabCustomerAnagrafica.getCountry().getIso2());
        checkGYBCustomerData(configuration, gybCustomerRequest);
    }

    /**
     * A lookup error does not block the user: the customer is saved with GYB code 0. A token
     * request resets the stored auth and re-sends the same request, once per request from the
     * worker.
     */
    private void checkGYBCustomerData(Configuration configuration, GYBCustomerRequest gybCustomerRequest) {
        new CheckGYBCustomerAPIWorker(getContext(), gybCustomerRequest, configuration, dbHandler,
                new IGybCustomer() {
                    @Override
                    public void OperationSuccess(GYBCustomer customer) {
                        // The remote record may differ from the form, so it goes through the
                        // comparison first.
                        validateAndSaveCustomer(customer);
                    }

                    @Override
                    public void OperationError(String msgError) {
                        salvaCliente(0);
                    }

                    @Override
                    public void OperationRequestAuthToken() {
                        WycashApplication.resetGYBAuth();
                        checkGYBCustomerData(configuration, gybCustomerRequest);
                    }
                }, cassiere)
                .execute();
    }

    /**
     * When the remote record equals the one built from the form, it is saved directly with the
     * remote id. Otherwise the user picks in the selection dialog, and the choice is read when
     * that dialog is dismissed.
     */
    private void validateAndSaveCustomer(GYBCustomer customer) {
        if(!customer.equals(tabCustomerAnagrafica.getLocalGybCustomer())) {
            GYBCustomerDataSelectionDialog confirmGYBData = new GYBCustomerDataSelectionDialog(getContext(), customer, tabCustomerAnagrafica.getLocalGybCustomer());
            confirmGYBData.setOnDismissListener(dialog -> {
                // 2 copies the remote fields into the form and saves, 1 saves the form as is; any
                // other value saves nothing and leaves this dialog open.
                switch (confirmGYBData.getTypeOfUse()) {
                    // use the data returned by GYB
                    case 2:
                        tabCustomerAnagrafica.setPec(customer.getPec());
                        tabCustomerAnagrafica.setCity(customer.getCity());
                        tabCustomerAnagrafica.setCountry(customer.getCountry());

                        // For type 0 the description is split at spaces: the first word becomes
                        // cognome and the rest nome, so "Rossi Mario Luca" gives cognome "Rossi"
                        // and nome "Mario Luca"; with no space the whole text goes into nome.
                        if(tabCustomerAnagrafica.getTipoSoggetto() == 0) {
                            if(!StringUtils.isEmpty(customer.getDescription())) {
                                if(customer.getDescription().contains(" ")) {
                                    String nomeCognome[] = customer.getDescription().split(" ");
                                    if(nomeCognome.length > 0) {
                                        tabCustomerAnagrafica.setCognome(nomeCognome[0]);
                                        if(nomeCognome.length > 1) {
                                            StringBuilder nome = new StringBuilder();
                                            for (int i = 1; i < nomeCognome.length; i++) {
                                                nome.append(i > 1 ? " " : "").append(nomeCognome[i]);
                                            }
                                            tabCustomerAnagrafica.setNome(nome.toString());
                                        }
                                    }
                                }
                                else {
                                    tabCustomerAnagrafica.setNome(customer.getDescription());
                                }
                            }
                        }
                        else
                            tabCustomerAnagrafica.setRagioneSociale(customer.getDescription());

                        // The copied values are saved without running the checks in
                        // applyDialogHandler again.
                        tabCustomerAnagrafica.setIndirizzo(customer.getAddress());
                        tabCustomerAnagrafica.setCodiceFiscale(customer.getTaxCode());
                        tabCustomerAnagrafica.setPartitaIva(customer.getVatNumber());

                        // Type 3 takes the IPA code, every other type the intermediary code; an
                        // empty remote value keeps the form's codice destinatario.
                        if(tabCustomerAnagrafica.getTipoSoggetto() == 3) {
                            if(!StringUtils.isEmpty(customer.getIpaCode()))
                                tabCustomerAnagrafica.setCodiceDestinatario(customer.getIpaCode());
                        }
                        else {
                            if(!StringUtils.isEmpty(customer.getIntermediaryCode()))
                                tabCustomerAnagrafica.setCodiceDestinatario(customer.getIntermediaryCode());
                        }
                        // Runs after all fields are copied, because the save reads them back from
                        // the tab.
                        salvaCliente(customer.getId());
                        break;
                    // keep the local data
                    case 1:
                        salvaCliente(customer.getId());
                        break;
                }
            });
            confirmGYBData.show();
        }
        else
            salvaCliente(customer.getId());
    }


    /**
     * A loaded cliente means edit, otherwise create; gybCode is set on the existing object first
     * because modificaCliente reads it from there.
     */
    private void salvaCliente(int gybCode) {
        if (cliente != null) {
            cliente.setGybCode(gybCode);
            modificaCliente();
        } else {
            creaCliente(gybCode);
        }
    }

    private void modificaCliente() {
        // Keeps the existing id and builds a new record from the tabs; ragione sociale, indirizzo,
        // city, note, nome and cognome have their accents stripped, the other fields are stored as
        // typed.
        Cliente cliente_mod = new Cliente(cliente.getId(), tabCustomerAnagrafica.getCountry().getId(),
                StringUtils.stripAccents(tabCustomerAnagrafica.getRagioneSociale()), StringUtils.stripAccents(tabCustomerAnagrafica.getIndirizzo()),
                tabCustomerAnagrafica.getCap(), tabCustomerAnagrafica.getProvincia(), StringUtils.stripAccents(tabCustomerAnagrafica.getCity()),
                tabCustomerAnagrafica.getTelefono(), tabCustomerAnagrafica.getFax(), tabCustomerAnagrafica.getPartitaIva(), tabCustomerAnagrafica.getCodiceFiscale(),
                StringUtils.stripAccents(tabCustomerAnagrafica.getNote()), tabCustomerAnagrafica.getEmail(), tabCustomerAnagrafica.getTipoSoggetto(), tabCustomerAnagrafica.getPec(),
                tabCustomerAnagrafica.getCodiceDestinatario(), StringUtils.stripAccents(tabCustomerAnagrafica.getNome()), StringUtils.stripAccents(tabCustomerAnagrafica.getCognome()), tabCustomerRiferimentiAmministrativi.getRiferimenti(),
                tabCustomerAnagrafica.getSplitPayment(), tabCustomerAnagrafica.getPaymentSelected(), cliente.getGybCode(), tabCustomerDestinazioni.getDestinazioni());
        // The field is only replaced on success, so after a failed update getCliente still returns
        // the record from before the edit.
        if (dbHandler.updateCliente(cliente_mod, cassiere)) {
            this.cliente = cliente_mod;
            dismiss();
        }
        else
        MessageController.generateMessage(getContext(), cassiere, DialogType.ERROR, "Errore Generico", null);
    }

    private void creaCliente(int gybCode) {
        // cliente is assigned before the checks, so until the message callback clears it the field
        // holds an unsaved record with id 0.
        cliente = new Cliente(0, tabCustomerAnagrafica.getCountry().getId(),
                StringUtils.stripAccents(tabCustomerAnagrafica.getRagioneSociale()), StringUtils.stripAccents(tabCustomerAnagrafica.getIndirizzo()),
                tabCustomerAnagrafica.getCap(), tabCustomerAnagrafica.getProvincia(), StringUtils.stripAccents(tabCustomerAnagrafica.getCity()),
                tabCustomerAnagrafica.getTelefono(), tabCustomerAnagrafica.getFax(), tabCustomerAnagrafica.getPartitaIva(), tabCustomerAnagrafica.getCodiceFiscale(),
                StringUtils.stripAccents(tabCustomerAnagrafica.getNote()), tabCustomerAnagrafica.getEmail(), tabCustomerAnagrafica.getTipoSoggetto(), tabCustomerAnagrafica.getPec(), tabCustomerAnagrafica.getCodiceDestinatario(),
                StringUtils.stripAccents(tabCustomerAnagrafica.getNome()), StringUtils.stripAccents(tabCustomerAnagrafica.getCognome()), tabCustomerRiferimentiAmministrativi.getRiferimenti(),
                tabCustomerAnagrafica.getSplitPayment(), tabCustomerAnagrafica.getPaymentSelected(), gybCode, tabCustomerDestinazioni.getDestinazioni());
        // The duplicate check runs on partita iva and codice fiscale; only a result of 0 allows
        // the insert.
        if(dbHandler.existsCliente(cliente.getPiva(), cliente.getCf()) == 0) {
            long rowId = dbHandler.newCliente(cliente, cassiere);
            // -1 marks a failed insert; otherwise the returned row id becomes the customer's id
            // before closing.
            if (rowId != -1) {
                cliente.setId(rowId);
                dismiss();
            } else
                MessageController.generateMessage(getContext(), cassiere, DialogType.ERROR, "Errore Generico", v -> cliente = null);
        }
        else
            MessageController.generateMessage(getContext(), cassiere, DialogType.WARNING, "Il cliente inserito risulta già presente in archivio!", v -> cliente = null);
    }

    private void creaModificaClientePrenotazione() {
        // An existing reservation customer keeps its id, and a new one gets 0. On failure the
        // field goes back to the value it held before, so the caller sees no new result.
        ClientePrenotazione original = clientePrenotazione;
        clientePrenotazione = new ClientePrenotazione((clientePrenotazione != null ? clientePrenotazione.getId() : 0), tabCustomerAnagrafica.getNome(), tabCustomerAnagrafica.getCognome(), tabCustomerAnagrafica.getNote(), tabCustomerAnagrafica.getTelefono(), tipoCliente);
        // Inserts or updates depending on the id; the returned row id replaces the one used to
        // build the record.
        long rowId = dbHandler.newOrUpdateClientePrenotazione(clientePrenotazione);
        if(rowId != -1) {
            clientePrenotazione.setId(rowId);
            dismiss();
        } else {
            clientePrenotazione = original;
            MessageController.generateMessage(getContext(), cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
        }
    }

    /**
     * Only the reservation result is cleared: when a cliente was passed in, getCliente still
     * returns it after closing.
     */
    private void closeDialogHandler(){
        clientePrenotazione = null;
        dismiss();
    }

    /**
     * Inserts the page at position 2, after Anagrafica and Destinazioni, and removes it only when
     * the adapter reports a position of 0 or more; notifyDataSetChanged makes the pager show the
     * change.
     */
    public void enableTabRiferimentiAmministrativi(boolean isEnabled) {
        if (isEnabled) {
            adapter.addFragment(2, tabCustomerRiferimentiAmministrativi, "Riferimenti Amministrativi");
        } else {
            int pos;
            if ((pos = adapter.getPosItem(tabCustomerRiferimentiAmministrativi)) >= 0) {
                adapter.removeItemAt(pos);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Read by the caller after dismissal: null after closing with the close button, otherwise the
     * saved reservation customer or the one passed in.
     */
    public ClientePrenotazione getClientePrenotazione() {
        return clientePrenotazione;
    }

    /**
     * Read by the caller after dismissal; it holds the saved record, the unchanged input, or null
     * after a failed create once its message callback has run.
     */
    public Cliente getCliente() {
        return cliente;
    }

    @Override
    public void show(FragmentManager fm){
        // Always uses TAG, so the dialog can be found by that tag in the fragment manager.
        super.show(fm, TAG);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog or its window can be null at this point, so the width is only set when both
        // exist; outside portrait the width is 900dp converted to pixels and the height wraps the
        // content.
        if(getDialog() != null && getDialog().getWindow() != null) {
            if (!WycashModels.isPotrait()) {
                getDialog().getWindow().setLayout(Utils.dpToPx(900), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }
}
