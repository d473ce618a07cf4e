/*
 * Shows a form for creating or editing a price-list schedule and saves it through DBHandler. The
 * constructor stores the schedule to edit, where null means a new one. onCreateView inflates the
 * layout and calls loadPage, which fills the fields, the list and room spinners and the weekday
 * grid, and wires the period and hour pickers. After a period change, updateDayView enables only
 * the weekday views that the period allows, while the time listeners keep oraInizio and oraFine as
 * the last accepted hours. The confirm handler validates the form, copies the values into the
 * schedule and turns the save result into a message or a dismissal.
 */
package it.obvedor.wycash.dialogs.anagrafica;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;
import androidx.gridlayout.widget.GridLayout;

import it.brasabex.guielementlibrary.DataTimePicker;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.MultiSelectionSpinner;
import it.obvedor.wycash.controllers.DayController;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.DialogFragmentCustom;
import it.obvedor.wycash.dialogs.custom.MaterialDatePickerDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.gui.PianificazioneDayView;
import it.obvedor.wycash.models.Listino;
import it.obvedor.wycash.models.PianificazioneListini;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class NewOrEditPianificazioneListiniDialog extends DialogFragmentCustom {
    public static final String TAG = "dialog_custom_pianificazione";

    /*ELEMENTI FORM*/
    private AppCompatEditText edtiDesc;
    private AppCompatSpinner spinnerListini, spinnerActive;
    private MultiSelectionSpinner spinnerSale;
    private AppCompatTextView dataDal, dataAl, txtTitle;
    private LinearLayout llPeriodo;
    private DataTimePicker oreDal, oreAl;
    private GridLayout llDayOfWeeks;

    /**
     * Null for a new schedule until the first confirm creates one; from then on the same instance
     * is reused, so a second confirm after a failed save refills that object.
     */
    private PianificazioneListini pianificazioneListini;
    /**
     * Filled only inside the post() callback in loadPage; until that callback runs, the confirm
     * handler and updateDayView iterate an empty list.
     */
    private ArrayList<PianificazioneDayView> pianificazioneDayViews;
    /**
     * Kept position-aligned with the spinnerSale items, so the confirm handler can map selected
     * spinner indices back to room ids.
     */
    private ArrayList<Sala> sale;
    /**
     * Position-aligned with spinnerListini items; the confirm handler reads the chosen listino by
     * the spinner position.
     */
    private ArrayList<Listino> listini;

    private DBHandler dbHandler;
    /**
     * Last hours accepted by the time listeners; a rejected pick restores the field to these
     * values.
     */
    private String oraInizio, oraFine;

    private final ActivationObject ao;
    private Cassiere cassiere;

    /**
     * Only the database handler is resolved here; views do not exist yet, so every view work waits
     * for onCreateView.
     */
    public NewOrEditPianificazioneListiniDialog(Context context, Cassiere cassiere, ActivationObject ao, PianificazioneListini editPianificazione) {
        this.pianificazioneListini = editPianificazione;
        this.dbHandler = DBHandler.getInstance(context);
        this.pianificazioneDayViews = new ArrayList<>();
        this.ao = ao;
        this.cassiere = cassiere;
    }

    public NewOrEditPianificazioneListiniDialog(Context context, Cassiere cassiere, ActivationObject ao) {
        this(context, cassiere, ao, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState, R.layout.dialog_crea_pianificazione_listini);
        // loadPage reads and writes the bound views, so it must run after the super call has
        // inflated the layout.
        loadPage();
        return v;
    }

    @Override
    protected void bindView(View v) {
        v.findViewById(R.id.btClose).setOnClickListener(handler);
        v.findViewById(R.id.btConferma).setOnClickListener(handler);
        this.edtiDesc = v.findViewById(R.id.editDescPianificazione);
        this.spinnerListini = v.findViewById(R.id.spinnerListini);
        this.spinnerSale = v.findViewById(R.id.spinnerSale);
        this.dataDal = v.findViewById(R.id.txtDal);
        this.dataAl = v.findViewById(R.id.txtAl);
        this.oreDal = v.findViewById(R.id.txtDalleOre);
        this.oreAl = v.findViewById(R.id.txtAlleOre);
        this.llPeriodo = v.findViewById(R.id.llSelectPeriodo);
        this.txtTitle = v.findViewById(R.id.txtTitle);
        this.spinnerActive = v.findViewById(R.id.spinnerActive);
        this.llDayOfWeeks = v.findViewById(R.id.llDayOfWeeks);
    }

    private void loadPage() {
        // Stays 0 for a new schedule; if no listino has id 0, the selection loop keeps position 0,
        // the first listino.
        long idListino = 0;
        ArrayList<Long> id_sale = new ArrayList<>();
        HashMap<DayController.Giorni, Boolean> giorniValidi = PianificazioneListini.getAllDayActive();
        // Position 1 means active, as the edit branch and the confirm handler's setActive both
        // show; new schedules default to active.
        spinnerActive.setSelection(1);
        if (pianificazioneListini != null) {
            txtTitle.setText("Modifica pianificazione listino");
            idListino = pianificazioneListini.getIdListino();
            id_sale = pianificazioneListini.getIdSale();
            giorniValidi = pianificazioneListini.getDayOfWeeks();

            edtiDesc.setText(pianificazioneListini.getDescrizione());
            dataAl.setText(pianificazioneListini.getAlPeriodoShow(getContext()));
            dataDal.setText(pianificazioneListini.getDalPeriodoShow(getContext()));
            oreAl.setData(pianificazioneListini.getAlleOreShow(getContext()));
            oreDal.setData(pianificazioneListini.getDalleOreShow(getContext()));
            spinnerActive.setSelection(pianificazioneListini.isActive() ? 1 : 0);
        } else {
            // ORA S
            Calendar calendar = Calendar.getInstance();
            // Default time window for a new schedule is 12:00 to 23:59 of the current day,
            // formatted without seconds.
            calendar.set(Calendar.HOUR_OF_DAY, 12);
            calendar.set(Calendar.MINUTE, 0);
            oreDal.setData(DateController.getInstance(getContext()).getCurrentPatternHourNoSec().format(calendar.getTime()));
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            oreAl.setData(DateController.getInstance(getContext()).getCurrentPatternHourNoSec().format(calendar.getTime()));

            // DATA S
            Calendar calendarDal = Calendar.getInstance();
            // Default period is the current month, for example the 1st to the 30th in a 30-day
            // month, because getActualMaximum gives the month's real length.
            calendarDal.set(Calendar.DAY_OF_MONTH, 1);
            dataDal.setText(DateController.getInstance(getContext()).getCurrentPatternData().format(calendarDal.getTime()));
            Calendar calendarAl = Calendar.getInstance();
            calendarAl.set(Calendar.DAY_OF_MONTH, calendarAl.getActualMaximum(Calendar.DAY_OF_MONTH));
            dataAl.setText(DateController.getInstance(getContext()).getCurrentPatternData().format(calendarAl.getTime()));
        }
        HashMap<DayController.Giorni, Boolean> giorniDisponibili;
        try {
            // Computed from the texts just set, so it covers either the edited or the default
            // period; on a parse failure the error's button dismisses the dialog and loadPage
            // stops before the spinners and listeners are set up.
            ArrayList<Integer> listOfDate = DayController.listOfDayInPeriod(dataDal.getText().toString(), dataAl.getText().toString(), DateController.getInstance(getContext()).getCurrentPatternData());
            giorniDisponibili = PianificazioneListini.getDayActivebyList(listOfDate);
        } catch (ParseException e) {
            MessageController.generateMessage(getContext(), DialogType.ERROR, "Si è verificato un errore generico : " + e.getMessage(), view -> dismiss());
            return;
        }
        //ADD ITEM spinnerListini
        listini = dbHandler.getAllListini(true);
        ArrayList<String> items_listini = new ArrayList<>();
        int selected = 0;
        // Example: listini ids [3, 7, 9] with idListino 7 give selected = 1, so the spinner opens
        // on the second description.
        for (int i = 0; i < listini.size(); i++) {
            if (listini.get(i).getId() == idListino)
                selected = i;
            items_listini.add(listini.get(i).getDescrizione());
        }
        ArrayAdapter<String> adapterLP = new ArrayAdapter<>(getContext(), R.layout.item_spinner, items_listini);
        spinnerListini.setAdapter(adapterLP);
        spinnerListini.setSelection(selected);

        //ADD ITEM spinnerSale
        ArrayList<Integer> index = new ArrayList<>();
        sale = new ArrayList<>();
        // Banco, with id 0, always sits at position 0; in restaurant mode Asporto, with id -1,
        // follows at 1, then the rooms from the database.
        sale.add(0, new Sala(0, "Banco", Sala.TypeSala.BANCO));
        if (ao.isRistorazione()) {
            sale.add(1, new Sala(-1, "Asporto", Sala.TypeSala.ASPORTO));
            sale.addAll(dbHandler.getAllSale(true));
        } else {
            // Outside restaurant mode only Banco exists, so any stored room ids are dropped and
            // Banco is preselected through index 0.
            id_sale = new ArrayList<>();
            index.add(0);
        }
        ArrayList<String> items_sale = new ArrayList<>();
        for (Sala s : sale) {
            // The cast matters: id_sale holds Long values, and an Integer is never equal to a Long
            // in contains, so without it no room would match.
            if (id_sale.contains((long) s.getId()))
                index.add(items_sale.size());
            items_sale.add(s.getDescrizione());
        }
        spinnerSale.setItems(items_sale);
        spinnerSale.setSelection(index);
        llDayOfWeeks.removeAllViews();

        // giorniValidi is reassigned above, so the lambda needs this effectively final copy.
        HashMap<DayController.Giorni, Boolean> finalGiorniValidi = giorniValidi;
        // Deferred until after layout so getWidth returns the real size; for example a 700 px grid
        // with 7 columns gives each day view 100 px.
        llDayOfWeeks.post(() -> {
            int width = llDayOfWeeks.getWidth() / llDayOfWeeks.getColumnCount();

            for (DayController.Giorni g : DayController.Giorni.values()) {
                // Each weekday gets its saved or default checked state and an enabled state taken
                // from the days available in the current period.
                PianificazioneDayView pianificazioneDayView = new PianificazioneDayView(getContext(), g, finalGiorniValidi.get(g), giorniDisponibili.get(g), width);
                llDayOfWeeks.addView(pianificazioneDayView);
                pianificazioneDayViews.add(pianificazioneDayView);
            }
        });

        llPeriodo.setOnClickListener(view -> {
            MaterialDatePickerDialog dialog = new MaterialDatePickerDialog(getContext(), "Seleziona periodo validità", getChildFragmentManager());
            dialog.setOnPositiveButtonClickListener(selection -> {
                Date dateDal = new Date(selection.first);
                Date dateAl = new Date(selection.second);
                dataAl.setText(DateController.getInstance(getContext()).getCurrentPatternData().format(dateAl));
                dataDal.setText(DateController.getInstance(getContext()).getCurrentPatternData().format(dateDal));
                updateDayView();
            });
            // Cancelling also refreshes the day views, so they always reflect the texts currently
            // shown.
            dialog.setOnNegativeButtonClickListener(dialog1 -> updateDayView());
            dialog.show();
        });

        // The order check applies only when start and end date texts are equal; for example with
        // 15:00 to 14:00 on the same day the pick is refused and oraInizio is restored.
        oreDal.setOnTimeSetListener((pickerItemView, variant, index12) -> {
            if (dataDal.getText().toString().equalsIgnoreCase(dataAl.getText().toString())) {
                if (isOraCantBeFirst(oreDal.getDataFormatted(), oreAl.getDataFormatted())) {
                    MessageController.generateMessage(getContext(), DialogType.WARNING, "Non puoi selezionare questa ora!");
                    oreDal.setData(oraInizio);
                } else
                    oraInizio = oreDal.getDataInternational();
            } else
                oraInizio = oreDal.getDataInternational();
        });
        oreAl.setOnTimeSetListener((pickerItemView, variant, index1) -> {
            if (dataDal.getText().toString().equalsIgnoreCase(dataAl.getText().toString())) {
                if (isOraCantBeFirst(oreDal.getDataFormatted(), oreAl.getDataFormatted())) {
                    MessageController.generateMessage(getContext(), DialogType.WARNING, "Non puoi selezionare questa ora!");
                    oreAl.setData(oraFine);
                } else
                    oraFine = oreAl.getDataInternational();
            } else
                oraFine = oreAl.getDataInternational();
        });

        // The starting hours become the first accepted values that the listeners can roll back to.
        oraInizio = oreDal.getDataInternational();
        oraFine = oreAl.getDataInternational();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            if (dialog.getWindow() != null) {
                // Full width in portrait, otherwise a fixed 800 dp; the height follows the
                // content.
                dialog.getWindow().setLayout(WycashModels.isPotrait() ? ViewGroup.LayoutParams.MATCH_PARENT : Utils.dpToPx(800), ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setWindowAnimations(R.style.Animations_PopUpMenu_Reflect);
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
            }
        }
    }

    @Override
    public void show(FragmentManager fragmentManager) {
        super.show(fragmentManager, NewOrEditPianificazioneListiniDialog.TAG);
    }

    final View.OnClickListener handler = view -> {
        final int i = view.getId();
        if (i == R.id.btClose)
            dismiss();
        else if (i == R.id.btConferma) {
            // Checks run in this order: description not empty, description not already used, at
            // least one room, at least one weekday; the first failure shows a message and aborts.
            if (pianificazioneListini == null)
                pianificazioneListini = new PianificazioneListini();
            pianificazioneListini.setDescrizione(edtiDesc.getText().toString().trim());
            if (pianificazioneListini.getDescrizione().isEmpty()) {
                MessageController.generateMessage(getContext(), DialogType.INFO, "Inserire una descrizione valida!");
                return;
            }
            if (dbHandler.pianificazioneDescIsPresent(pianificazioneListini.getDescrizione(), pianificazioneListini.getId())) {
                MessageController.generateMessage(getContext(), DialogType.INFO, "Descrizione già presente!");
                return;
            }
            if (spinnerSale.countSelected() == 0) {
                MessageController.generateMessage(getContext(), DialogType.INFO, "Si prega di selezionare almeno 1 punto di applicazione!");
                return;
            }
            // controllo che sia stato selezionato almeno 1 giorno
            DayController.Giorni[] dayOfWeeks = new DayController.Giorni[7];
            int index = 0;
            for (PianificazioneDayView pianificazioneDayView : pianificazioneDayViews) {
                if (pianificazioneDayView.isSelected()) {
                    dayOfWeeks[index] = (DayController.Giorni) pianificazioneDayView.getTag();
                    index++;
                }
            }
            if (index == 0) {
                MessageController.generateMessage(getContext(), DialogType.INFO, "Si prega di selezionare almeno 1 giorno della settimana!");
                return;
            }
            // converto in Array di Long gli indici selezionati del Spinner
            ArrayList<Long> id_sale = new ArrayList<>();
            // Spinner positions map through sale to ids; in restaurant mode choosing position 1
            // stores -1, the Asporto id.
            for (Integer i1 : spinnerSale.getSelectedIndicies())
                id_sale.add((long) sale.get(i1).getId());

            // Reread from the pickers so the saved hours match what is displayed, whatever the
            // listeners last accepted.
            oraInizio = oreDal.getDataInternational(); // Ore a 24hours e senza secondi
            oraFine = oreAl.getDataInternational();// Ore a 24hours e senza secondi

            pianificazioneListini.setIdSale(id_sale);
            pianificazioneListini.setDayOfWeeks(dayOfWeeks);
            pianificazioneListini.setIdListino(listini.get(spinnerListini.getSelectedItemPosition()).getId());

            pianificazioneListini.setDalleOre(oraInizio);
            pianificazioneListini.setAlleOre(oraFine);
            pianificazioneListini.setDalPeriodoFromShow(getContext(), dataDal.getText().toString());
            pianificazioneListini.setAlPeriodoFromShow(getContext(), dataAl.getText().toString());
            // The spinner position doubles as the active flag, mirroring the 1 or 0 mapping used
            // when loading.
            pianificazioneListini.setActive(spinnerActive.getSelectedItemPosition());

            int risultato = dbHandler.savePianificazioneListini(pianificazioneListini);
            // -555, -2 and -4 each show their own warning and keep the dialog open; 0 closes it
            // and reports success.
            switch (risultato) {
                case -555:
                    MessageController.generateMessage(getContext(), DialogType.WARNING, "Si è verificato un errore generico durante l'inserimento!");
                    break;
                case -2:
                    MessageController.generateMessage(getContext(), DialogType.WARNING, "Si è verificato un'eccezione!");
                    break;
                case -4:
                    MessageController.generateMessage(getContext(), DialogType.WARNING, "Si è verificato un errore generico durante l'aggiornamento!");
                    break;
                case 0:
                    dismiss();
                    MessageController.generateMessage(getContext(), cassiere, DialogType.SUCCESS, "Operazione completata correttamente");
                    break;
                default:
                    // Any other result is treated as the id of a schedule that conflicts; if that
                    // id cannot be loaded, a generic error is shown instead.
                    PianificazioneListini findObject = dbHandler.getPianificazioneListini(risultato);
                    if (findObject != null)
                        MessageController.generateMessage(getContext(), DialogType.WARNING, "Verificare la sovrapposizione con la pianificazione : " + findObject.getDescrizione());
                    else
                        MessageController.generateMessage(getContext(), DialogType.ERROR, "Si è verificato un'eccezione!");
                    break;
            }
        }
    };

    /**
     * Recomputes the days available from the period texts and applies them to the existing day
     * views without rebuilding them; a parse failure shows an error whose button dismisses the
     * dialog.
     */
    private void updateDayView() {
        HashMap<DayController.Giorni, Boolean> giorniDisponibili;
        try {
            ArrayList<Integer> listOfDate = DayController.listOfDayInPeriod(dataDal.getText().toString(), dataAl.getText().toString(), DateController.getInstance(getContext()).getCurrentPatternData());
            giorniDisponibili = PianificazioneListini.getDayActivebyList(listOfDate);
        } catch (ParseException e) {
            MessageController.generateMessage(getContext(), DialogType.ERROR, "Si è verificato un errore generico : " + e.getMessage(), view -> dismiss());
            return;
        }
        // Riabilito le view in base al periodo
        for (PianificazioneDayView pianificazioneDayView : pianificazioneDayViews)
            pianificazioneDayView.setEnabled(giorniDisponibili.get((DayController.Giorni) pianificazioneDayView.getTag()));
    }

    /**
     * Returns true when checkHours is earlier than currentHours, for example ("14:00", "10:00")
     * gives true; a parse failure is logged and returns false, so the pick is accepted.
     */
    private boolean isOraCantBeFirst(String currentHours, String checkHours) {
        try {
            Date d1 = DateController.getInstance(getContext()).getCurrentPatternHourNoSec().parse(currentHours);
            Date d2 = DateController.getInstance(getContext()).getCurrentPatternHourNoSec().parse(checkHours);
            return d2.before(d1);
        } catch (ParseException e) {
            DebugLogger.getInstance().writeException(e);
            return false;
        }
    }
}
