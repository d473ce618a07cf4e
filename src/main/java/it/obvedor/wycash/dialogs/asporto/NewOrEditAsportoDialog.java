/*
 * Creates a new take-away order, or edits an existing one, for a customer chosen through a search
 * dialog, with a delivery date, time, type and notes. Passing a Tavolo opens edit mode with its
 * values preloaded; without one, the pickers take the given date and time or today's. When nothing
 * at all is supplied, a guided sequence opens the date picker, then the time picker, then the
 * customer search, until the user cancels a step. Apply checks slot capacity according to the
 * configuration and writes the order through DBHandler. On success it sets isUpdate and closes;
 * callers then read isUpdate and getTavoloAsporto.
 */
package it.obvedor.wycash.dialogs.asporto;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;

import it.brasabex.guielementlibrary.DataTimePicker;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.booking.SearchCustomerPrenotazioneDialog;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.customer.ClientePrenotazione;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;

import java.text.ParseException;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class NewOrEditAsportoDialog extends BasicDialog {
    private final FragmentManager fragmentManager;
    private final Cassiere cassiere;
    private final String data, ora;
    private final Configuration configuration;
    private final DBHandler dbHandler;
    /**
     * True only for a brand-new order with no preset date or time. It drives the date, time and
     * customer chain, and is cleared once the user cancels a picker or returns from the customer
     * search.
     */
    private boolean isFirstOpen;
    private ImageButton close, apply, btnSearch;
    private AppCompatTextView txtDescrizioneCliente, txtTitle;
    private AppCompatSpinner spnConsegna;
    private DataTimePicker txtData, txtOra;
    private AppCompatEditText note;
    /**
     * The order being edited, or the one created by apply. It stays null until a new order is
     * saved, and that null is what sends apply down the create path.
     */
    private Tavolo tavoloAsporto;
    /**
     * Set to true only after a successful create or update, and back to false by close, so the
     * caller can tell whether anything was saved.
     */
    private boolean isUpdate;
    /**
     * Customer picked in the search dialog or taken from the edited order. Apply refuses to go on
     * while it is null.
     */
    private ClientePrenotazione clienteSelezionato;

    public boolean isUpdate() {
        return isUpdate;
    }

    public NewOrEditAsportoDialog(Context context, Tavolo tavoloAsporto, Cassiere cassiere, FragmentManager fragmentManager) {
        // Empty date and time strings are passed, so the pickers take their values from the order,
        // or from today when the order is null.
        this(context, "", "", tavoloAsporto, cassiere, fragmentManager);
    }

    public NewOrEditAsportoDialog(Context context, String data, String ora, Tavolo tavoloAsporto, Cassiere cassiere, FragmentManager fragmentManager) {
        super(context);
        this.tavoloAsporto = tavoloAsporto;
        this.data = data;
        this.ora = ora;
        this.cassiere = cassiere;
        this.configuration = WycashApplication.getCf(context);
        this.fragmentManager = fragmentManager;
        this.dbHandler = DBHandler.getInstance(context);
        // Every field above is assigned before this test. Any preset order, date or time keeps the
        // guided sequence off.
        this.isFirstOpen = tavoloAsporto == null && ora.isEmpty() && data.isEmpty();
    }

    public NewOrEditAsportoDialog(Context context, String data, String ora, Cassiere cassiere, FragmentManager fragmentManager) {
        // Used for a new order at a preset date and time. With both strings empty it also starts
        // the guided sequence.
        this(context, data, ora, null, cassiere, fragmentManager);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_crea_asporto);
        // While the guided sequence is active, confirming the date opens the time picker, and
        // confirming the time opens the customer search.
        txtData.setOnDateSetListener((datePicker, i, i1, i2) -> {
            if (isFirstOpen) {
                txtOra.performClick();
            }
        });
        txtOra.setOnTimeSetListener((timePicker, i, i1) -> {
            if (isFirstOpen) {
                btnSearch.performClick();
            }
        });
        // Cancelling either picker ends the guided sequence, so later confirmations no longer
        // chain into the next step.
        txtData.setOnCancelListener(dialogInterface -> isFirstOpen = false);
        txtOra.setOnCancelListener(dialogInterface -> isFirstOpen = false);
        View.OnClickListener onClickListener = view -> {
            switch (view.getId()) {
                case R.id.close:
                    isUpdate = false;
                    dismiss();
                    break;
                case R.id.apply:
                    // Both paths need a customer; without one the dialog stays open with an info
                    // message.
                    if (clienteSelezionato == null) {
                        MessageController.generateMessage(getMContext(), cassiere, DialogType.INFO, "Inserire un nominativo cliente valido!", null);
                        return;
                    }
                    String dataAsporto = txtData.getDataInternational();
                    String oraAsporto = txtOra.getDataInternational();
                    String dataCompleta = dataAsporto + " " + oraAsporto;
                    if (tavoloAsporto == null) {
                        // The typed note is stripped of accents and written to the customer record
                        // before the capacity checks run.
                        clienteSelezionato.setNote(StringUtils.stripAccents(note.getText().toString().trim()));
                        dbHandler.updateClientePrenotazione(clienteSelezionato);
                        // The running order number is read from preferences and starts at 1 when
                        // none is stored. It is advanced only after the row is written.
                        int numAsporto = (int) Utils.LoadPreferences("NUMERAZIONE_ASPORTO", getMContext(), "int", 1);
                        // In capacity mode 1, canCreateAsportoInFasciaOnTavolo decides, and a
                        // refusal is reported as the piece limit for the slot. In mode 0,
                        // canCreateAsportoInFascia is called with order id 0, and a refusal is
                        // reported as the order limit. Any other mode value skips both checks.
                        if (configuration.getGestioneMaxOrdinabile() == 1 && !dbHandler.canCreateAsportoInFasciaOnTavolo(txtOra.getDataInternational(), dataAsporto, true)) {
                            MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "Numero di pezzi ordinati per la fascia oraria superato.\nNon è possibile creare nuovi asporti per la fascia selezionata!", null);
                            return;
                        } else if (configuration.getGestioneMaxOrdinabile() == 0 && !dbHandler.canCreateAsportoInFascia(dataAsporto, txtOra.getDataInternational(), 0)) {
                            MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "Si è raggiunto il numero massimo di ordini per la fascia oraria!", null);
                            return;
                        }
                        // "D" = consegna a domicilio, "A" = asporto
                        tavoloAsporto = new Tavolo(0, 0, 0, 0, clienteSelezionato.getCognome() + " " + clienteSelezionato.getNome(), spnConsegna.getSelectedItemPosition() != 0 ? "D" : "A", StringUtils.stripAccents(note.getText().toString().trim()), dataCompleta,
                                numAsporto, clienteSelezionato, 0, 1, Tavolo.create1Conto());
                        // The new Tavolo is typed "D" when the spinner is past position 0 and "A"
                        // otherwise. Its delivery value is the date string, a space and the time
                        // string. newTavoloAsporto returns the row id, and only an id above 0
                        // counts as success.
                        tavoloAsporto.setId(dbHandler.newTavoloAsporto(tavoloAsporto));
                        if (tavoloAsporto.getId() > 0) {
                            // The counter is saved only on success, so a failed insert reuses the
                            // same number on the next attempt.
                            numAsporto++;
                            Utils.SavePreference("NUMERAZIONE_ASPORTO", numAsporto, getMContext());
                            isUpdate = true;
                            dismiss();
                            return;
                        }
                        // Resetting to null keeps the next apply on the create path instead of
                        // treating the unsaved order as one to edit.
                        tavoloAsporto = null;
                        MessageController.generateMessage(getMContext(), cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
                    } else {
                        // Editing checks only the order limit, and only in mode 0, passing the
                        // order's own id where the create path passes 0. In mode 1 no capacity
                        // check runs on edit.
                        if (configuration.getGestioneMaxOrdinabile() == 0 && !dbHandler.canCreateAsportoInFascia(dataAsporto, txtOra.getDataInternational(), tavoloAsporto.getId())) {
                            MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "Si è raggiunto il numero massimo di ordini per la fascia oraria!", null);
                            return;
                        }
                        tavoloAsporto.setDataoraConsegna(dataCompleta);
                        tavoloAsporto.setNote(StringUtils.stripAccents(note.getText().toString()));
                        tavoloAsporto.setDescrizioneOriginale(clienteSelezionato.getCognome() + " " + clienteSelezionato.getNome());
                        tavoloAsporto.setType(spnConsegna.getSelectedItemPosition() != 0 ? "D" : "A");
                        if (dbHandler.updateTavoloAsporto(tavoloAsporto)) {
                            isUpdate = true;
                            dismiss();
                        } else {
                            MessageController.generateMessage(getMContext(), cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
                        }
                    }
                    break;
                case R.id.btnSearch:
                    // The search opens on the current customer's id, or 0 when none is chosen. Its
                    // result is read when the search dialog is dismissed.
                    SearchCustomerPrenotazioneDialog searchCustomerPrenotazioneDialog = new SearchCustomerPrenotazioneDialog(getMContext(), clienteSelezionato != null ? (int) clienteSelezionato.getId() : 0, cassiere, "A", fragmentManager);
                    searchCustomerPrenotazioneDialog.setOnDismissListener(dialogInterface -> {
                        clienteSelezionato = searchCustomerPrenotazioneDialog.getClienteSelezionato();
                        if (clienteSelezionato != null) {
                            txtDescrizioneCliente.setText(clienteSelezionato.getCognome() + " " + clienteSelezionato.getNome());
                            // When the customer has a phone number, the note starts with a
                            // "Telefono : " line; for example, phone 555 and note "x" give
                            // "Telefono : 555\nx". An empty phone adds nothing.
                            note.setText((!clienteSelezionato.getPhone().isEmpty() ? "Telefono : " + clienteSelezionato.getPhone() + "\n" : "") + StringUtils.stripAccents(clienteSelezionato.getNote()));
                        } else {
                            txtDescrizioneCliente.setText("");
                            note.setText("");
                        }
                        // Returning from the search ends the guided sequence whatever was chosen,
                        // including nothing.
                        isFirstOpen = false;
                    });
                    searchCustomerPrenotazioneDialog.show();
                    break;
            }
        };
        close.setOnClickListener(onClickListener);
        apply.setOnClickListener(onClickListener);
        btnSearch.setOnClickListener(onClickListener);
        note.clearFocus();
        // Position 0 means take-away; edit mode below moves it to 1 for a "D" order.
        spnConsegna.setSelection(0);
        if (tavoloAsporto != null) {
            txtTitle.setText("Modifica asporto");
            clienteSelezionato = tavoloAsporto.getClienteAsporto();
            txtDescrizioneCliente.setText(clienteSelezionato.getCognome() + " " + clienteSelezionato.getNome());
            note.setText(StringUtils.stripAccents(tavoloAsporto.getNote()));
            spnConsegna.setSelection(tavoloAsporto.getType().equalsIgnoreCase("D") ? 1 : 0);
            try {
                // The stored delivery value is parsed with the international no-seconds pattern
                // and fills both pickers. On a parse error neither picker is set here and the
                // error is only logged.
                Date dateObj = DateController.getInternationalPatterNoSec().parse(tavoloAsporto.getDataoraConsegna());
                txtData.setData(dateObj);
                txtOra.setData(dateObj);
            } catch (ParseException e) {
                DebugLogger.getInstance().writeException(e);
            }
        } else {
            txtDescrizioneCliente.setText("");
            if (ora.isEmpty()) {
                // Without a preset, time and date default to now and today. Otherwise the given
                // strings are converted to the current display pattern.
                txtOra.setData(DateController.getInstance(getMContext()).todayCurrentPatternHourNoSec());
            } else {
                txtOra.setData(DateController.getInstance(getMContext()).toCurrentPatternHourNoSec(ora));
            }
            if (data.isEmpty()) {
                txtData.setData(DateController.getInstance(getMContext()).todayCurrentPatternData());
            } else {
                txtData.setData(DateController.getInstance(getMContext()).toCurrentPatternData(data));
            }
            if (isFirstOpen) {
                // The date picker opens after a 200 ms delay rather than directly inside onCreate,
                // which starts the guided sequence.
                new Handler().postDelayed(txtData::performClick, 200);
            }
        }
        // Keeps the keyboard hidden when the dialog opens, so the notes field does not bring it
        // up.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void bindView() {
        close = findViewById(R.id.close);
        apply = findViewById(R.id.apply);
        txtDescrizioneCliente = findViewById(R.id.descCliente);
        txtTitle = findViewById(R.id.txtTitleAsporto);
        spnConsegna = findViewById(R.id.spnConsegna);
        txtData = findViewById(R.id.txtSearchData);
        txtOra = findViewById(R.id.txtOra);
        note = findViewById(R.id.txtNote);
        btnSearch = findViewById(R.id.btnSearch);
    }

    /**
     * Returns the edited order or the newly created one. For a new order it stays null until an
     * insert succeeds.
     */
    public Tavolo getTavoloAsporto() {
        return tavoloAsporto;
    }

    @Override
    public void show() {
        // Once the dialog is shown, the soft-input mode becomes SOFT_INPUT_STATE_HIDDEN, replacing
        // the mode set in onCreate.
        super.show();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }
}
