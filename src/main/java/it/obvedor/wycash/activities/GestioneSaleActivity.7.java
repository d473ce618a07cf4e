package it.obvedor.wycash.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.gridlayout.widget.GridLayout;

import com.google.android.material.navigation.NavigationView;
import it.brasabex.library.printerlibrary.axon.InfoDeviceAxon;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.dialogs.custom.CustomPopupWindow;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.dialogs.custom.MaterialDatePickerDialog;
import it.obvedor.wycash.evalue.ActivityCome;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.gui.DayCalendarView;
import it.obvedor.wycash.gui.ItemEstoreView;
import it.obvedor.wycash.gui.SaleButton;
import it.obvedor.wycash.gui.TavoloLayout;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.filter.FilterItemCalendar;
import it.obvedor.wycash.models.risto.CFTavolo;
import it.obvedor.wycash.models.risto.CloseTavolo;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.printers.axon.AxonPrinter;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.File;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class GestioneSaleActivity extends GenericActivity implements NavigationView.OnNavigationItemSelectedListener {
    private GridLayout gridTavoli;
    private LinearLayout llfasceOrarie;
    private LinearLayout llCalendar;
    private LinearLayout llFasceAsportoMain;
    private LinearLayout llFrecceCalendar;
    private CloseTavolo closTavolo;
    private RelativeLayout rlSale;
    private SaleButton backButton;
    private LinearLayout llTotaliSale;
    private RelativeLayout llRelative;
    private LinearLayout llMenuSale;
    private LinearLayout llInfoTavoli;
    private ScrollView scrollProd;
    private AppCompatTextView txtNumOccupati;
    private AppCompatTextView txtTotaleOccupati;
    private AppCompatTextView txtTotaleCoperti;
    private AppCompatTextView txtTotTavChiuso;
    private AppCompatTextView txtTotTavResto;
    private FilterItemCalendar filterItemCalendar;

    private boolean isUpdating = false;



    private Tavolo tavoloSorgente;
    private Tavolo tavoloDestinazione;

    private Menu optionMenu;

    private int tavoloFilter = -1;


    /**
     * Opens a range picker preset to the current delivery-date filter. Confirming stores the new
     * range, and both confirming and cancelling switch to the calendar view and reload.
     */
    private void filterCalendar() {
        SimpleDateFormat sdfInternational = DateController.getInternationalPatternData();
        // If either stored date fails to parse, the picker receives null for it.
        Date today = null;
        Date appendsDate = null;
        try {
            today = sdfInternational.parse(filterItemCalendar.getDaDataConsegna());
            appendsDate = sdfInternational.parse(filterItemCalendar.getaDataConsegna());
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        MaterialDatePickerDialog mrdp = new MaterialDatePickerDialog(this, "Seleziona un periodo", getSupportFragmentManager(), 7, today, appendsDate);
        mrdp.setOnPositiveButtonClickListener(selection -> {
            Date startDate = new Date(selection.first);
            Date endDate = new Date(selection.second);
            // The range is stored in the international pattern, which the picker reads back next
            // time.
            filterItemCalendar = new FilterItemCalendar(sdfInternational.format(startDate), sdfInternational.format(endDate));
            optionMenu.findItem(R.id.action_switch).setChecked(true);
            reloadAsportoOrDelivery();
        });
        mrdp.setOnNegativeButtonClickListener(onClickNegative -> {
            // Cancelling keeps the previous filter but still returns to the calendar view.
            optionMenu.findItem(R.id.action_switch).setChecked(true);
            reloadAsportoOrDelivery();
        });
        mrdp.show();
    }

    /**
     * Opens the tapped takeaway or delivery table and closes this activity. The table comes from
     * the view's tag.
     */
    private final View.OnClickListener tavoliAsportoClickHanlder = v -> {
        Tavolo tavAsporto = (Tavolo) v.getTag();
        startActivity(createIntent(TavoloActivity.class, tavAsporto));
        finish();
    };

    @Override
    protected ActivityCome getThisCome() {
        return ActivityCome.GESTIONESALE;
    }

    //region BACKGROUND
    private void loadBackgroundRelative(String baseImg) {
        //region COLORE DI DEFAULT
        rlSale.setBackgroundColor(getColor(R.color.bgActivity));
        //endregion
        if (baseImg == null || baseImg.isEmpty()) return;
        try {
            File imgFile = new File(baseImg);
            InputStream imageStream = getContentResolver().openInputStream(Uri.fromFile(imgFile));
            Bitmap bmp = BitmapFactory.decodeStream(imageStream);
            BitmapDrawable ob = new BitmapDrawable(getResources(), bmp);
            rlSale.setBackground(ob);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(this).writeLog(cassiere, " ERRORE CARICAMENTO BACKGROUND SALA " + Arrays.toString(e.getStackTrace()));
        }
    }

    //endregion

    private void OpenAxonConfigurazione() {

        WycashController.createCustomPasswordDialog(this, "Programmazione Dispositivo RT", "WYC" + DateController.todayFile("MMdd"), v -> {
            // The printer query runs off the UI thread, and its results are posted back with
            // runOnUiThread.
            new Thread(() -> {
                //region AXON
                AxonPrinter axonPrinter = new AxonPrinter(this, configuration.getModelloEcr());
                InfoDeviceAxon info = axonPrinter.getInfoPrinter();
                // Only a G100 device opens the configuration screen, and its version is passed on.
                // A null info or any other model shows a warning.
                if (info != null && info.isG100()) {
                    runOnUiThread(() -> {
                        Intent i = createIntent(AxonConfigurationActivity.class);
                        i.putExtra("SRZ_VERSIONE_AXON", info.getVersion());
                        startActivity(i);
                        finish();
                    });
                } else
                    runOnUiThread(() -> MessageController.generateMessage(this, DialogType.WARNING, "Non è possibile programmare il dispositivo RT"));
                //endregion
            }).start();
        }).show();

    }

    //region ASYNCTASK
    //region TavoliLoaderWorker
    private class TavoliLoaderWorker extends AsyncTask<Void, Tavolo, Integer> {
        /**
         * Loads the tables of one room: counters and the table list are read in the background,
         * and each table is added to the view as it is published.
         */
        private final Context mContext;
        private final Sala selectedSala;
        private CustomProgressDialog pd;
        private int dimension;
        private int numTavoliOccupati;
        private int numTavoliTotali;
        private double totaleTavoli;
        private int numCoperti;
        private boolean someoneNotConfigure;

        public TavoliLoaderWorker(Context mActivity, Sala selectedSala) {
            this.mContext = mActivity;
            this.selectedSala = selectedSala;
        }

        @Override
        protected void onPreExecute() {
            try {
                // This stays true until onPostExecute finishes.
                isUpdating = true;
                pd = new CustomProgressDialog(mContext);
                pd.setTitle("Attendere");
                pd.setMessage("Caricamento tavoli in corso...");
                pd.show();
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }

            switchStateSala(false);
            // Rooms with a layout configuration hide scrollProd.
            if (selectedSala.getCfSala() != null)
                scrollProd.setVisibility(View.GONE);
            gridTavoli.setColumnCount(WycashModels.columTavoli());
            // An empty path keeps only the default background colour.
            loadBackgroundRelative((selectedSala.getCfSala() == null) ? "" : selectedSala.getCfSala().getBaseImg());
            // Tile size is the grid width split by column count, minus an 8 px margin. For
            // example, 1000 px over 5 columns gives 192 px.
            dimension = gridTavoli.getWidth() / gridTavoli.getColumnCount() - 8;

        }

        @Override
        protected void onProgressUpdate(Tavolo... values) {
            TavoloLayout tavoloLayout;
            // A room without a layout configuration uses the column grid with fixed-size tiles. A
            // configured room places each table inside llRelative using its CFTavolo entry.
            if (selectedSala.getCfSala() == null) {
                tavoloLayout = new TavoloLayout(mContext, dbHandler, values[0], dimension, configuration.getStampaComandaTurni(), cassiere.getFlagShowInfoSale());
                gridTavoli.addView(tavoloLayout);
            } else {
                tavoloLayout = new TavoloLayout(mContext, dbHandler, values[0], selectedSala.getCfSala(), configuration.getStampaComandaTurni(), cassiere.getFlagShowInfoSale());
                tavoloLayout.selectedTavolo(false);
                llRelative.addView(tavoloLayout);
            }
            tavoloLayout.setOnClickListener(tavoliClickHanlder);
            tavoloLayout.setOnLongClickListener(tavoliLongClickHandler);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {

                // tavoloFilter starts at -1.
                ArrayList<Tavolo> listTavoli = dbHandler.getTavoliByIdSalaAndStato(selectedSala.getId(), true, tavoloFilter);
                numTavoliTotali = dbHandler.getNumTavoliBySala(selectedSala.getId());
                numTavoliOccupati = dbHandler.getNumTavoliOccupatiBySala(selectedSala.getId());
                totaleTavoli = dbHandler.getTotaleOccupatoTavoliBySala(selectedSala.getId());
                numCoperti = dbHandler.getCopertiBySala(selectedSala.getId());


                // A null or empty list returns -4, but the room counters above have already been
                // read and are still shown.
                if (listTavoli != null && !listTavoli.isEmpty()) {
                    if (selectedSala.getCfSala() == null) {
                        for (Tavolo tavolo : listTavoli) {
                            publishProgress(tavolo);
                        }
                    } else {
                        // tables without a layout configuration in the room are not shown
                        for (Tavolo cfTavolo : listTavoli) {
                            for (CFTavolo tavolo : selectedSala.getCfSala().getCfTavoli()) {
                                // Tables are matched to layout entries by id, and the first match
                                // wins.
                                if (cfTavolo.getId() == tavolo.getIdTavolo()) {
                                    cfTavolo.setCfTavolo(tavolo);
                                    break;
                                }
                            }
                            // A table with no layout entry is not drawn, but it sets the flag that
                            // triggers the warning popup after loading.
                            if (cfTavolo.getCfTavolo() == null) {
                                someoneNotConfigure = true;
                            } else {
                                publishProgress(cfTavolo);
                            }
                        }
                    }
                    // The result is 0 even when every table was skipped as unconfigured.
                    return 0;
                } else {
                    return -4;//no tavoli
                }
            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
                return -2;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            try {
                if (pd != null && pd.isShowing())
                    pd.dismiss();
                actionBarLoad(true);
                llInfoTavoli.setVisibility(cassiere.getFlagShowInfoSale() ? View.VISIBLE : View.GONE);
                llTotaliSale.setVisibility(WycashModels.isWycash() ? View.VISIBLE : View.GONE);
                //region SETTO LA PANORAMICA DELLA SALA
                txtNumOccupati.setText(numTavoliOccupati + " / " + numTavoliTotali);
                txtTotaleOccupati.setText(Utils.decimalFormat(totaleTavoli));
                txtTotaleCoperti.setText(String.valueOf(numCoperti));
                // The last closed table's total and change are shown only when closTavolo is set;
                // otherwise the fields are cleared.
                if (closTavolo != null) {
                    txtTotTavChiuso.setText(closTavolo.getTotaleStr());
                    txtTotTavResto.setText(closTavolo.getRestoStr());
                } else {
                    txtTotTavChiuso.setText("");
                    txtTotTavResto.setText("");
                }
                //endregion
                switch (result) {
                    case -4:
                        switchStateSala(false);
                        MessageController.generateMessage(mContext, cassiere, DialogType.INFO, "Nessun tavolo presente in archivio!", null);
                        break;
                    case 0:
                        break;
                    default:
                        switchStateSala(false);
                        MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Si è verificato un errore durante il caricamento dei tavoli. Riprovare.", null);
                        break;
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }

            // The unconfigured-tables popup is shown after any result message, at the bottom
            // centre of the window.
            if (someoneNotConfigure) {
                CustomPopupWindow customPopupWindow = new CustomPopupWindow(mContext, "Attenzione", "Sono presenti tavoli non ancora configurati!\nE' necessario procedere con la configurazione degli stessi per renderli visibili nella sala", 0);
                customPopupWindow.showAtLocation(getWindow().getDecorView().getRootView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 5, 50);
            }
            // This runs outside the try block, so isUpdating is cleared even if updating the views
            // fails.
            isUpdating = false;
        }
    }
    //endregion

    //region WydeliveryWorker
    private class WydeliveryWorker extends AsyncTask<Void, Tavolo, Boolean> {
        /**
         * Loads delivery and takeaway tables, either as a grid (switch off) or as a seven-day
         * calendar (switch on).
         */
        private final Context mContext;
        private ArrayList<Tavolo> tavoli;
        private CustomProgressDialog pd;
        private boolean isCheck;
        private int dimension;
        private ArrayList<DayCalendarView> dayViews;

        public WydeliveryWorker(Context mActivity) {
            this.mContext = mActivity;

        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle("Attendere");
            pd.setMessage("Caricamento wydelivery in corso...");
            pd.show();

            llInfoTavoli.setVisibility(View.GONE);
            boolean checked;
            // Before the options menu exists, the last saved calendar choice is used, defaulting
            // to the list view.
            if (optionMenu == null) {
                checked = (boolean) Utils.LoadPreferences("LAST_CALENDAR", mContext, "boolean", false);
            } else
                checked = optionMenu.findItem(R.id.action_switch).isChecked();
            // The switch state is captured here on the UI thread, so doInBackground uses this
            // value instead of reading the menu.
            isCheck = checked;

            // Grid columns and tile size are set up only for list mode, because calendar mode
            // fills llCalendar instead.
            if (!checked) {
                switchStateSala(false);
                gridTavoli.setColumnCount(WycashModels.columDelivery());
                dimension = gridTavoli.getWidth() / gridTavoli.getColumnCount() - 8;
            }

        }

        @Override
        protected void onProgressUpdate(Tavolo... values) {
            TavoloLayout tavoloLayout;
            tavoloLayout = new TavoloLayout(mContext, dbHandler, values[0], dimension, configuration.getStampaComandaTurni(), cassiere.getFlagShowInfoSale());
            tavoloLayout.setOnClickListener(tavoliAsportoClickHanlder);
            gridTavoli.addView(tavoloLayout);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // The date filter applies only in calendar mode; list mode asks for all deliveries
                // with a null filter.
                tavoli = dbHandler.getTavoliWydelivery(isCheck ? filterItemCalendar : null);
                if (tavoli != null) {
                    //region ESTORE
                    if (isCheck) {
                        // View changes must run on the UI thread, so the calendar is built in a
                        // posted block. doInBackground still returns true without waiting for it.
                        runOnUiThread(() -> {
                            llfasceOrarie.removeAllViews();
                            llFasceAsportoMain.setVisibility(View.GONE);
                            llFrecceCalendar.setVisibility(View.VISIBLE);
                            llMenuSale.setVisibility(View.VISIBLE);
                            llCalendar.setVisibility(View.VISIBLE);
                            switchStateSala(isCheck);
                            dayViews = new ArrayList<>();
                            SimpleDateFormat sdfInternational = new SimpleDateFormat("yyyy-MM-dd");
                            Date today = null;
                            try {
                                // If the start date cannot be parsed, the week starts from the
                                // current date instead.
                                today = sdfInternational.parse(filterItemCalendar.getDaDataConsegna("yyyy-MM-dd"));
                            } catch (ParseException e) {
                                DebugLogger.getInstance().writeException(e);
                                today = Calendar.getInstance().getTime();
                            }
                            Map<String, Integer> index = new HashMap<>();
                            // Each of the seven day columns gets an equal share of the calendar
                            // width, and the remainder goes to the offset. For example, 1000 px
                            // gives 142 px per day and an offset of 6, so the first column is 148
                            // px.
                            int width = llCalendar.getWidth() / 7;
                            int offset = (llCalendar.getWidth() - (width * 7));
                            // the first day also takes the width left over by the division
                            for (int i = 0; i < 7; i++) {
                                int widthTemp = width;
                                if (i == 0)
                                    widthTemp += offset;
                                DayCalendarView dayCalendarView = new DayCalendarView(mContext, DateController.appendsDay(today, i), widthTemp, i);
                                llCalendar.addView(dayCalendarView);
                                dayViews.add(dayCalendarView);
                                // Days are keyed by their "yyyy-MM-dd" string, so a delivery is
                                // placed only if getDataConsegna() returns that exact format.
                                index.put(sdfInternational.format(DateController.appendsDay(today, i)), i);
                            }


                            if (tavoli != null) {
                                for (Tavolo pianifica : tavoli) {
                                    // Entries without a Wydelivery order cannot be drawn as
                                    // calendar items, so they are skipped.
                                    if (pianifica.getOrdineWydelivery() == null)
                                        continue;
                                    ItemEstoreView itemEStore = new ItemEstoreView(mContext, pianifica.getOrdineWydelivery());
                                    itemEStore.setTag(pianifica);
                                    itemEStore.setOnClickListener(tavoliAsportoClickHanlder);
                                    // Deliveries dated outside the seven shown days have no index
                                    // entry and are left off the calendar.
                                    if (index.get(pianifica.getOrdineWydelivery().getDataConsegna()) == null)
                                        continue;
                                    DayCalendarView dayCalendarView = dayViews.get(index.get(pianifica.getOrdineWydelivery().getDataConsegna()));
                                    if (dayCalendarView != null) {
                                        dayCalendarView.addView(itemEStore);
                                    }
                                }
                            }
                            for (DayCalendarView dayCalendarView : dayViews)
                                dayCalendarView.updateView();
                        });
                    }
                    //endregion
                    else {
                        for (Tavolo tav : tavoli) {
                            publishProgress(tav);
                        }
                    }
                    return true;

                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if (pd != null && pd.isShowing())
                    pd.dismiss();
                actionBarLoad(false);

                // false means the list came back null or an exception was thrown.
                if (!result)
                    MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Si è verificato un errore durante il caricamento dell'asporto. Riprovare.", null);
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
        }
    }
    //endregion

    //region UnisciTavoloWorker
    private class UnisciTavoloWorker extends AsyncTask<Void, Boolean, Boolean> {
        /**
         * Merges tavoloSorgente into tavoloDestinazione; both must be set before execute.
         */
        private final Context mContext;
        private CustomProgressDialog pd;


        public UnisciTavoloWorker(Context mActivity) {
            this.mContext = mActivity;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle("Attendere");
            pd.setMessage("Unisco il tavolo " + tavoloSorgente.getDescrizione() + " con il tavolo " + tavoloDestinazione.getDescrizione());
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                // Any exception counts as a failed merge.
                return dbHandler.unisciTavoli(tavoloSorgente, tavoloDestinazione);

            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (pd != null && pd.isShowing())
                pd.dismiss();

            // The selection state is reset whatever the result.
            resetFunctionSala();
            if (!result) {
                MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Si è verificato un errore durante l'unione dei due tavoli. Riprovare.", null);
            } else {
                // The tables are reloaded only when the back button holds the current room as its
                // tag.
                if (backButton.getTag() instanceof Sala) {
                    Sala sala = (Sala) backButton.getTag();
                    new TavoliLoaderWorker(mContext, sala).execute();
                }
                MessageController.generateMessage(mContext, cassiere, DialogType.SUCCESS, "Tavoli uniti correttamente!", null);
            }
        }
    }
    //endregion

    //endregion
}
