/*
 * Edits a FilterAcconto either for a search of sospesi or, when the filter's isStampa is set, for
 * printing a report. dialogDefault copies the filter into the widgets. On apply the date range is
 * checked and the widget values are written back into the same filter object. After that, search
 * mode only sets isEdited, while print mode asks for confirmation and then starts
 * StampaReportAccontiWorker. Reset calls filterAcconto.reset, and the caller reads isEdited after
 * the dialog closes.
 */
package it.obvedor.wycash.dialogs.acconto;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.guielementlibrary.DataTimePicker;
import it.brasabex.guielementlibrary.SwitchView;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.evalue.AccontoRicercaStato;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.filter.FilterAcconto;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.workers.printer.StampaReportAccontiWorker;

import java.util.Date;

public class AccontoRicercaDialog extends BasicDialog {
    /**
     * Changed in place, so the caller sees the new values through its own reference.
     */
    private final FilterAcconto filterAcconto;
    private ImageButton btnClose;
    private ImageButton btnFilter;
    private ImageButton btnApply;
    private SwitchView asporto;
    private DataTimePicker dal;
    private DataTimePicker al;
    private RadioButton rdDataCreazione;
    private RadioButton rdDataScadenza;
    private AppCompatSpinner spinnerStato;
    private LinearLayout llStato;
    /**
     * True only after apply or reset in search mode, and cleared at the start of every click.
     */
    private boolean isEdited;
    /**
     * Fixed at construction from the filter; it switches labels, the state row and what apply
     * does.
     */
    private boolean isStampa;
    private AppCompatTextView textViewTitle;
    private Configuration configuration;
    private Cassiere cassiere;

    public AccontoRicercaDialog(Context context, FilterAcconto filterAcconto, Cassiere cassiere) {
        super(context);
        this.filterAcconto = filterAcconto;
        this.isStampa = filterAcconto.isStampa();
        this.configuration = WycashApplication.getCf(context);
        this.cassiere = cassiere;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_search_acconto);
        // Every click ends in dismiss except apply with a reversed date range, which returns early
        // and keeps the dialog open.
        @SuppressLint("NonConstantResourceId") View.OnClickListener onClickListener = view -> {
            // Cleared first so that closing or printing leaves it false.
            isEdited = false;
            if (view.getId() == R.id.apply) {

                Date dataDal = dal.getData();
                Date dataAl = al.getData();
                // Compares milliseconds, so equal dates pass. An end date one day before the start
                // shows the warning and changes nothing.
                if (dataAl.getTime() < dataDal.getTime()) {
                    MessageController.generateMessage(getMContext(), null, DialogType.WARNING, "Le date inserite non sono corrette!", null);
                    return;
                } else {
                    // The filter is updated before the branch, so search and print both use the
                    // same values.
                    filterAcconto.setAsporto(getAsporto());
                    filterAcconto.setDataAl(getAl());
                    filterAcconto.setDataDal(getDal());
                    filterAcconto.setDataCreazione(getByDataCreazione());
                    filterAcconto.setStatoRicerca(getStato());
                    if (!isStampa) {
                        isEdited = true;
                    } else
                    {
                        // Print mode: show returns at once, so the dismiss at the end of the
                        // listener still runs and this dialog closes while the confirmation is
                        // open.
                        ConfirmDialog dialog = new ConfirmDialog(getMContext());
                        dialog.setTitle("Attenzione!");
                        dialog.setSubtitle("Sei sicuro di voler stampare il report dei sospesi?");
                        dialog.setPositiveButton("Conferma", runnable ->{

                                // Uses the configured acconto model and the just-updated filter,
                                // and logs the print for the cashier.
                                new StampaReportAccontiWorker(getMContext(),cassiere, configuration.getModelloAcconto(), filterAcconto).execute();
                                MainLogger.getInstance(getMContext()).writeLog(cassiere, "STAMPA REPORT IN CORSO");
                                this.dismiss();
                           
                        });
                        dialog.setNegativeButton("Annulla",null);
                        dialog.show();
                    }
                }
            } else if (view.getId() == R.id.resetFilter) {
                // In print mode the reset does not set isEdited.
                filterAcconto.reset();
                if (!isStampa)
                    isEdited = true;
            }
            dismiss();

        };

        // Choosing SCADUTI locks the date pickers and date-type radios. The check uses the spinner
        // position against the enum ordinal, so the spinner entries must follow the
        // AccontoRicercaStato order.
        spinnerStato.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                dal.setClickable(adapterView.getSelectedItemPosition() != AccontoRicercaStato.SCADUTI.ordinal());
                al.setClickable(adapterView.getSelectedItemPosition() != AccontoRicercaStato.SCADUTI.ordinal());
                rdDataCreazione.setEnabled(adapterView.getSelectedItemPosition() != AccontoRicercaStato.SCADUTI.ordinal());
                rdDataScadenza.setEnabled(adapterView.getSelectedItemPosition() != AccontoRicercaStato.SCADUTI.ordinal());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Runs after the spinner listener is attached, so the selection it sets can apply the
        // SCADUTI lock for the initial state.
        dialogDefault();
        btnFilter.setOnClickListener(onClickListener);
        btnClose.setOnClickListener(onClickListener);
        btnApply.setOnClickListener(onClickListener);
    }

    public void dialogDefault() {
        if (filterAcconto != null) {
            dal.setData(filterAcconto.getDataDal(), true);
            al.setData(filterAcconto.getDataAl(), true);
            rdDataScadenza.setChecked(!filterAcconto.isDataCreazione());
            rdDataCreazione.setChecked(filterAcconto.isDataCreazione());
            asporto.setChecked(filterAcconto.isAsporto());
            // The enum ordinal is used as the spinner position, mirroring getStato.
            spinnerStato.setSelection(filterAcconto.getStatoRicerca().ordinal());
            // Print mode hides the state row and changes the radio label and the title.
            llStato.setVisibility(!isStampa ? View.VISIBLE :View.GONE);
            rdDataCreazione.setText(!isStampa ? " Data creazione" : "Data emissione");
            textViewTitle.setText(!isStampa ? "Ricerca sospeso" : "Stampa report sospesi");
        }
    }

    @Override
    protected void bindView() {
        btnClose = findViewById(R.id.close);
        btnFilter = findViewById(R.id.resetFilter);
        btnApply = findViewById(R.id.apply);
        dal = findViewById(R.id.txtDal);
        al = findViewById(R.id.txtAl);
        asporto = findViewById(R.id.swtAsporto);
        rdDataCreazione = findViewById(R.id.rdDataCreazione);
        rdDataScadenza = findViewById(R.id.rdDataScadenza);
        spinnerStato = findViewById(R.id.spinnerStati);
        llStato = findViewById(R.id.ll_stato);
        textViewTitle = findViewById(R.id.textViewTitle);
    }

    /**
     * Maps the spinner position back through values(); a position outside the enum range, such as
     * no selection, would throw.
     */
    private AccontoRicercaStato getStato() {
        return AccontoRicercaStato.values()[spinnerStato.getSelectedItemPosition()];
    }

    private boolean getAsporto() {
        return asporto.isChecked();
    }

    /**
     * The date text comes from getDataInternational, so its format is set by DataTimePicker.
     */
    private String getDal() {
        return dal.getDataInternational();
    }

    private String getAl() {
        return al.getDataInternational();
    }

    private boolean getByDataCreazione() {
        return rdDataCreazione.isChecked();
    }

    /**
     * Tells the caller whether the filter was applied or reset in search mode.
     */
    public boolean isEdited() {
        return isEdited;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Keeps the soft keyboard hidden when the dialog appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

}
