/*
 * Shows a dialog that creates a new deposit record or edits an existing one for a cashier, tied to
 * a table. The customer comes from either a booking-customer search or a fidelity-card search, and
 * each search clears the other's selection. Both searches fill the name, phone and note fields
 * through updateDati. On apply, a confirmation dialog builds the record with creaAcconto, which
 * mixes those fields with the edited record's stored values. When the record has a non-zero id, it
 * is saved through DBHandler.newOrEditAcconto. After dismissal the caller reads the outcome with
 * getAcconto, which is null when the dialog was cancelled.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;

import it.brasabex.guielementlibrary.DataTimePicker;
import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.booking.SearchCustomerPrenotazioneDialog;
import it.obvedor.wycash.dialogs.card.FidelityCardDialog;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.evalue.AccontoStato;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.Acconto;
import it.obvedor.wycash.models.cards.fidelity.Fidelity;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.customer.ClientePrenotazione;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.GregorianCalendar;

public class NewOrEditAccontoDialog extends BasicDialog {

    /**
     * When this table is a takeaway/delivery table, its customer is preselected and its id becomes
     * the record's idAsporto.
     */
    private final Tavolo tavoloAcconto;
    private DBHandler dbHandler;
    private final Configuration configuration;
    private final Cassiere cassiere;
    /**
     * Record being edited, or null in create mode. The apply handlers replace it with the built
     * record, the cancel paths reset it to null, and getAcconto hands it to the caller.
     */
    private Acconto selected;
    private ImageButton searchClienti, searchFidelity, creaAcconto, annullaBtn;
    private AppCompatEditText noteEdit,telefonoCliente;
    private AppCompatTextView dataScadenzaText, descCliente, title;
    private DataTimePicker scadenzaAcconto;
    /**
     * Fidelity card chosen for the record. After either search, at most one of this and
     * clienteSelezionato is non-null.
     */
    private Fidelity selectedFidelity;
    private ClientePrenotazione clienteSelezionato;
    private FragmentManager fragmentManager;


    /**
     * Passing a null selected puts the dialog in create mode. A non-null selectedFidelity prefills
     * the fields in that mode.
     */
    public NewOrEditAccontoDialog(Context context, Cassiere cassiere, Tavolo tavoloAcconto, Acconto selected, Fidelity selectedFidelity, FragmentManager fragmentManager) {
        super(context);
        configuration = WycashApplication.getCf(context);
        this.cassiere = cassiere;
        dbHandler = DBHandler.getInstance(context);
        this.tavoloAcconto = tavoloAcconto;
        this.selected = selected;
        this.fragmentManager = fragmentManager;
        this.selectedFidelity = selectedFidelity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_crea_acconto);
        // One listener serves all four buttons and dispatches on the clicked view's id.
        View.OnClickListener clickListener = v -> {
            switch (v.getId()){
                case R.id.btnSearchClienti:
                    // The current customer id is cast to int, and 0 is passed when no customer has
                    // been picked yet.
                    SearchCustomerPrenotazioneDialog searchCustomerDialog = new SearchCustomerPrenotazioneDialog(getMContext(), clienteSelezionato != null ? (int) clienteSelezionato.getId() : 0, cassiere, "A", fragmentManager);
                    // Only a non-null pick overwrites the selection, so closing the search without
                    // choosing keeps the earlier customer or card.
                    searchCustomerDialog.setOnDismissListener(dialog -> {
                        if (searchCustomerDialog.getClienteSelezionato() != null) {
                            clienteSelezionato = searchCustomerDialog.getClienteSelezionato();
                            // Clearing the card makes creaAcconto take the name from the customer.
                            // idFidelity then falls back to the edited record's value, or 0.
                            selectedFidelity = null;
                            updateDati(clienteSelezionato, null);
                        }
                    });
                    searchCustomerDialog.show();
                    break;
                case R.id.btnSearchFidelity:
                    FidelityCardDialog fidelityCardDialog = new FidelityCardDialog(getContext(), cassiere, true);
                    fidelityCardDialog.setOnDismissListener(dialog -> {
                        if (fidelityCardDialog.getSelectedFidelity() != null) {
                            clienteSelezionato = null;
                            selectedFidelity = fidelityCardDialog.getSelectedFidelity();
                            updateDati(null, fidelityCardDialog.getSelectedFidelity());
                        }
                    });
                    fidelityCardDialog.show();
                    break;
                case R.id.apply:
                    // In edit mode no selection is required, because creaAcconto can take the name
                    // from the description text.
                    if (selectedFidelity == null && clienteSelezionato == null && selected == null) {
                        MessageController.generateMessage(getMContext(), DialogType.INFO, "Per creare un acconto devi selezionare un cliente!");
                    } else {
                        // The title, subtitle and button labels all switch on whether an existing
                        // record is being edited.
                        ConfirmDialog confirmDialog = new ConfirmDialog(getMContext(), selected != null ? "Operazione completata!" : "Attenzione!");
                        confirmDialog.setSubtitle(selected != null ? "Modifica del sospeso effettuata correttamente.\n Vuoi modificare il contenuto del sospeso?" : "Sei sicuro di voler creare un sospeso per " + descCliente.getText().toString());
                        confirmDialog.setPositiveButton(selected != null ? "Si" : "Conferma", v1 -> {
                            try {
                                // creaAcconto reuses the edited record's id, so the id is 0
                                // exactly when the dialog was opened in create mode.
                                selected = creaAcconto();
                                boolean flag = false;
                                // Only records with a non-zero id reach newOrEditAcconto, and a
                                // return value of 0 counts as success.
                                if (selected.getId() != 0)
                                    flag = dbHandler.newOrEditAcconto(selected) == 0;
                                if (flag) {
                                    dismiss();
                                    MainLogger.getInstance(getMContext()).writeLog(cassiere, "ACCONTO MODIFICATO ID" + selected.getId() + " TOTALE: " + selected.getTotale() + " SOSPESO: " + selected.getSaldato() + " SALDO: " + selected.getDaSaldare());
                                } else if (selected.getId() == 0) {
                                    dismiss();
                                    MainLogger.getInstance(getMContext()).writeLog(cassiere, "ACCONTO CREATO ID" + selected.getId() + " TOTALE: " + selected.getTotale() + " SOSPESO: " + selected.getSaldato() + " SALDO: " + selected.getDaSaldare());
                                } else
                                    MessageController.generateMessage(getMContext(), DialogType.ERROR, "Errore nella modifica dell'acconto!");
                            } catch (Exception e) {
                                DebugLogger.getInstance().writeException(e);
                                // selected is still null here only if creaAcconto threw while the
                                // dialog was in create mode. In that case the creation message is
                                // shown.
                                if (selected == null)
                                    MessageController.generateMessage(getMContext(), DialogType.ERROR, "Errore nella creazione dell'acconto!");
                                else
                                    MessageController.generateMessage(getMContext(), DialogType.ERROR, "Errore nella modifica dell'acconto!");
                            }
                        });
                        // The negative button still saves the rebuilt record in edit mode. It then
                        // clears selected, so getAcconto returns null. In create mode it only
                        // clears selected and keeps the dialog open.
                        confirmDialog.setNegativeButton(selected != null ? "No" : "Annulla", v12 -> {
                            try {
                                selected = creaAcconto();
                                if (selected.getId() != 0) {
                                    boolean flag = dbHandler.newOrEditAcconto(selected) == 0;
                                    if (flag) {
                                        dismiss();
                                        MainLogger.getInstance(getMContext()).writeLog(cassiere, "ACCONTO MODIFICATO ID" + selected.getId() + " TOTALE: " + selected.getTotale() + " SOSPESO: " + selected.getSaldato() + " SALDO: " + selected.getDaSaldare());
                                        selected = null;
                                    } else
                                        MessageController.generateMessage(getMContext(), DialogType.ERROR, "Errore nella modifica dell'acconto!");
                                } else
                                    selected = null;
                            } catch (Exception e) {
                                DebugLogger.getInstance().writeException(e);
                                MessageController.generateMessage(getMContext(), DialogType.ERROR, "Errore nella modifica dell'acconto!");
                            }
                        });
                        confirmDialog.show();
                    }
                    break;
                case R.id.annulla:
                    // Nulling selected before dismiss tells the caller through getAcconto that
                    // nothing was produced.
                    selected = null;
                    dismiss();
                    break;
            }
        };

        searchClienti.setOnClickListener(clickListener);
        searchFidelity.setOnClickListener(clickListener);
        annullaBtn.setOnClickListener(clickListener);
        creaAcconto.setOnClickListener(clickListener);
        // Edit mode prefills the fields from the stored record. The expiry picker is clickable
        // only if the cashier's flag for editing deposit dates allows it.
        if(selected != null) {
            scadenzaAcconto.setClickable(cassiere.getFlagModificaDataAcconti());
            noteEdit.setText(selected.getNote());
            title.setText("Gestione Sospesi - Modifica");
            descCliente.setText(selected.getDescrizione());
            telefonoCliente.setText(selected.getTelefono());
        }else{
            // For takeaway/delivery tables the customer is fixed by the table, so both search
            // buttons are disabled.
            if(tavoloAcconto.isTipoAspDom()){
                clienteSelezionato = tavoloAcconto.getClienteAsporto();
                searchClienti.setEnabled(false);
                searchFidelity.setEnabled(false);
            }else
                setOnShowListener(dialog -> searchClienti.performClick());
            // With no customer and no card, both arguments are null and the fields are blanked.
            updateDati(clienteSelezionato, selectedFidelity);
        }
        // This runs after the mode setup because setDataScadenza reads selected to choose between
        // the stored date and a computed one.
        setDataScadenza();
    }

    /**
     * Fills the visible fields from whichever source is non-null, and the customer wins over the
     * card. For a card, an empty landline falls back to the mobile number. With both arguments
     * null, the description becomes a single space and the phone and note fields become empty.
     */
    private void updateDati(ClientePrenotazione clientePrenotazione, Fidelity fidelity){
        String nome = clientePrenotazione != null ? clientePrenotazione.getNome() : fidelity !=null ? fidelity.getNome() : "";
        String cognome = clientePrenotazione != null ? clientePrenotazione.getCognome() : fidelity !=null ? fidelity.getCognome() : "";
        String telefono = clientePrenotazione != null ? clientePrenotazione.getPhone() : fidelity !=null ? fidelity.getTelefono().isEmpty() ? fidelity.getCellulare() : fidelity.getTelefono() : "";
        String note = clientePrenotazione != null ? clientePrenotazione.getNote() : fidelity !=null ? fidelity.getNote() : "";
        descCliente.setText(nome + " " + cognome);
        telefonoCliente.setText(telefono);
        noteEdit.setText(note);
    }

    @Override
    protected void bindView() {
        searchClienti = findViewById(R.id.btnSearchClienti);
        searchFidelity = findViewById(R.id.btnSearchFidelity);
        creaAcconto = findViewById(R.id.apply);
        annullaBtn = findViewById(R.id.annulla);
        dataScadenzaText = findViewById(R.id.data_scadenza_acconto);
        noteEdit = findViewById(R.id.txtNote);
        descCliente = findViewById(R.id.descCliente);
        title = findViewById(R.id.title);
        telefonoCliente = findViewById(R.id.telefono);
        scadenzaAcconto = findViewById(R.id.pickerDataScadenza);
    }

    /**
     * Imposta la data di scadenza dell'acconto
     */
    public void setDataScadenza(){
        // A validity of 0 means the deposit never expires, so the picker is hidden. Otherwise edit
        // mode shows the stored expiry, and create mode shows today plus getValiditaAccontoByDay
        // days, formatted with the current date pattern. For example, today plus a 30-day validity
        // gives the date 30 days ahead.
        if (configuration.getValiditaAcconto() != 0) {
            scadenzaAcconto.setData(selected != null ? selected.getDataScadenza() : DateController
                    .getInstance(getMContext())
                    .getCurrentPatternData()
                    .format(DateController
                            .appendsDay(GregorianCalendar.getInstance().getTime(), configuration.getValiditaAccontoByDay())), selected != null);
            dataScadenzaText.setText("Data di scadenza");
        }else{
            dataScadenzaText.setText("Data di scadenza: illimitata");
            scadenzaAcconto.setVisibility(View.GONE);
        }
    }

    /**
     * Creo l'acconto con i dati inseriti
     * @return acconto generato
     */
    public Acconto creaAcconto(){
        // An id of 0 marks a record that does not exist yet.
        long idAcconto = selected != null ? selected.getId() : 0;
        // This is the fallback used when neither a customer nor a card is set. A description "N S"
        // gives name N and surname S, and words after the second are dropped. A blank description
        // trims to "", which splits into one empty element, so both name and surname end up "".
        String[] datiCliente = descCliente.getText().toString().trim().split(" ");
        String nome = clienteSelezionato != null ? clienteSelezionato.getNome() : selectedFidelity != null ? selectedFidelity.getNome() : datiCliente.length > 0 ? datiCliente[0] : "";
        String cognome = clienteSelezionato != null ? clienteSelezionato.getCognome() : selectedFidelity != null ? selectedFidelity.getCognome() : datiCliente.length > 1 ? datiCliente[1] : "";
        String telefono = telefonoCliente.getText().toString().trim();
        String note = noteEdit.getText().toString().trim();
        // A freshly chosen card overrides the card stored on the edited record, and new records
        // without a card get 0.
        long idFidelity = selectedFidelity != null ? selectedFidelity.getId() : selected != null ? selected.getIdFidelity(): 0;
        // A takeaway/delivery table's id takes priority over the idAsporto already stored on the
        // record.
        long idAsporto = tavoloAcconto.isTipoAspDom() ? tavoloAcconto.getId() : selected != null ? selected.getIdAsporto() : 0;
        // The picker's displayed date is converted to the international format before storing.
        String dataScadenza = DateController.getInstance(getMContext()).toInternationalData(scadenzaAcconto.getDataFormatted());
        // New records start as ATTIVO with zero amounts. Edits keep the stored state, total and
        // settled amount unchanged.
        AccontoStato accontoStato = selected !=null ? selected.getStato() : AccontoStato.ATTIVO;
        double valoreAcconto = selected !=null ? selected.getTotale() : 0;
        double valoreScontrino = selected !=null ? selected.getSaldato() : 0;
        return new Acconto(idAcconto, nome, cognome, telefono, idFidelity, idAsporto, DateController.internToday(), DateController.internToday(), dataScadenza, note, accontoStato.ordinal(), valoreAcconto, valoreScontrino);
    }
    /**
     * Meaningful after dismissal. It returns the built record after a successful apply, or null
     * after cancel or after the edit-mode negative button.
     */
    public Acconto getAcconto(){
        return selected;
    }
}
