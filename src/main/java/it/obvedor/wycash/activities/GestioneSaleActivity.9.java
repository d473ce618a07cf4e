package it.obvedor.wycash.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.gridlayout.widget.GridLayout;

import com.google.android.material.navigation.NavigationView;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.asporto.NewOrEditAsportoDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.CreateAsportoType;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.gui.DayCalendarView;
import it.obvedor.wycash.gui.FasceAsportoView;
import it.obvedor.wycash.gui.ItemCalendarTavoloView;
import it.obvedor.wycash.gui.TavoloLayout;
import it.obvedor.wycash.models.FasceAsporto;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.filter.FilterItemCalendar;
import it.obvedor.wycash.models.risto.CloseTavolo;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.utils.DebugLogger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class GestioneSaleActivity extends GenericActivity implements NavigationView.OnNavigationItemSelectedListener {

    private CloseTavolo closTavolo;

    private FilterItemCalendar filterItemCalendar;

    private AppCompatTextView txtDataFascia;
    private LinearLayout llInfoTavoli;
    private LinearLayout llFrecceCalendar;
    private AppCompatTextView txtTotTavChiuso;
    private AppCompatTextView txtTotTavResto;
    private LinearLayout llTotaliSale;
    private RelativeLayout rlSale;
    private LinearLayout llCalendar;

    private Menu optionMenu;


    private ImageView imgAsportoError;
    private boolean showedTool = false;
    private boolean showedToolFasce = false;

    private LinearLayout llMenuSale;
    private GridLayout gridTavoli;

    private LinearLayout llFasceAsportoMain;
    private LinearLayout llfasceOrarie;


    private CreateAsportoType createAsporto;



    //<editor-fold desc="CLICK HANLDERS">
    private final View.OnClickListener tavoliAsportoClickHanlder = v -> {
        // Tiles carry their Tavolo as the view tag.
        final Tavolo t = (Tavolo) v.getTag();
        startActivity(createIntent(TavoloActivity.class, t));
        // This activity is closed, so leaving the table does not return here.
        finish();
    };



    //</editor-fold>

    //<editor-fold desc="ASYNC TASK">



    private class AsportoLoaderWorker extends AsyncTask<Void, Tavolo, Boolean> {
        private final Context mContext;
        private final String data;
        private CustomProgressDialog pd;
        private boolean isCheck;
        private int dimension;
        private ArrayList<DayCalendarView> dayViews;
        private ArrayList<Tavolo> tavoli;

        public AsportoLoaderWorker(Context mContext) {
            this.mContext = mContext;
            data = (String) Utils.LoadPreferences("ASPORTO_DATA_CLICK", mContext, "string", "");
            // a previously clicked day reopens its time slots, so the calendar tooltip is skipped
            showedTool = !data.isEmpty() || showedTool;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle("Attendere");
            pd.setMessage("Caricamento asporto in corso...");
            pd.show();

            llTotaliSale.setVisibility(View.GONE);
            llInfoTavoli.setVisibility(cassiere.getFlagShowInfoSale() ? View.VISIBLE : View.GONE);

            if(closTavolo != null)
            {
                txtTotTavChiuso.setText(closTavolo.getTotaleStr());
                txtTotTavResto.setText(closTavolo.getRestoStr());
            }else{
                txtTotTavChiuso.setText("");
                txtTotTavResto.setText("");
            }

            // Takes the calendar switch from the menu, or from the saved LAST_CALENDAR value when
            // the menu is not created yet.
            isCheck = optionMenu == null ? (boolean) Utils.LoadPreferences("LAST_CALENDAR", mContext, "boolean", false) : optionMenu.findItem(R.id.action_switch).isChecked();
            if(!isCheck){
                switchStateSala(false);
                gridTavoli.setColumnCount(WycashModels.columDelivery());
                // Tile size is the grid width per column minus 8. For example, 800 px and 4
                // columns give 192 px. The width is 0 if the grid has not been laid out yet.
                dimension = (gridTavoli.getWidth() / gridTavoli.getColumnCount()) - 8;
            }
        }

        @Override
        protected void onProgressUpdate(Tavolo... t) {
            final TavoloLayout tl = new TavoloLayout(mContext,dbHandler, t[0], dimension,configuration.getStampaComandaTurni() ,cassiere.getFlagShowInfoSale());

            if(cassiere.getFlagModificaAsporto())
                tl.setOnClickListener(tavoliAsportoClickHanlder);

            tl.setOnLongClickListener(tavoliAsportoLongClickHandler);
            gridTavoli.addView(tl);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean ret = false;
            try {
                // Only the calendar uses the date filter. Grid mode passes null.
                tavoli = dbHandler.getTavoliAsporto(isCheck ? filterItemCalendar : null);

                if(tavoli != null)
                {
                    if(isCheck) {

                        final View.OnClickListener onClick;
                        final ArrayList<FasceAsporto> faceOrarieAsporto = dbHandler.getFaceOrarieAsporto();

                        // Day clicks open the time-slot view only when ao.isPro() holds and at
                        // least one slot exists. Otherwise they open the new-order dialog for that
                        // day directly.
                        if(ao.isPro() && faceOrarieAsporto != null && !faceOrarieAsporto.isEmpty()){
                            onClick = v -> {
                                final String dataSel = (String) v.getTag();
                                new AsportoLoaderFasceWorker(mContext, dataSel).execute();
                            };
                        }else{
                            onClick = v -> {
                                final String dataSel = (String) v.getTag();
                                if(cassiere.getFlagCreaAsporto()) {
                                    // Day tags hold yyyy-MM-dd, and the dialog takes dd/MM/yyyy.
                                    final NewOrEditAsportoDialog newAsportoTable = new NewOrEditAsportoDialog(mContext, DateController.traduceDate(dataSel,"yyyy-MM-dd","dd/MM/yyyy"), "", cassiere, getSupportFragmentManager());
                                    newAsportoTable.setOnDismissListener(dialog -> {
                                        if (newAsportoTable.isUpdate()) {
                                            if(newAsportoTable.getTavoloAsporto() != null) {
                                                // The account is moved into the new takeaway table
                                                // only for CREASPORTO, and only when a current table
                                                // is set.
                                                if(createAsporto.equals(CreateAsportoType.CREASPORTO) && thisTavolo != null)
                                                    dbHandler.spostaContoNelTavolo(thisTavolo,newAsportoTable.getTavoloAsporto(),1);

                                                openTavolo(newAsportoTable.getTavoloAsporto());
                                            }
                                        }
                                    });
                                    newAsportoTable.show();
                                }

                            };
                        }

                        // View work is posted to the UI thread, so ret becomes true before it
                        // runs. Exceptions thrown inside this block are not caught by the
                        // surrounding try.
                        runOnUiThread(() -> {
                            llfasceOrarie.removeAllViews();
                            llFasceAsportoMain.setVisibility(View.GONE);
                            llCalendar.setVisibility(View.VISIBLE);
                            llFrecceCalendar.setVisibility(View.VISIBLE);

                            switchStateSala(isCheck);

                            Date start = Calendar.getInstance().getTime();
                            final SimpleDateFormat sdf = DateController.getInternationalPatternData();
                            dayViews = new ArrayList<>();

                            try {
                                // If parsing fails, the week starts from the current time.
                                start = sdf.parse(filterItemCalendar.getDaDataConsegna());
                            } catch (ParseException e) {
                                DebugLogger.getInstance().writeException(e);
                            }
                            Map<String, Integer> weekMap = new HashMap<>();

                            // Splits the width into 7 equal columns and gives the remainder to the
                            // first one. For example, 1000 px gives columns of 142 px and a first
                            // column of 148 px.
                            int w = llCalendar.getWidth() / 7;
                            int vw = llCalendar.getWidth() - (w * 7);
                            for (int i = 0; i < 7; i++) {
                                final DayCalendarView dcw = new DayCalendarView(mContext, DateController.appendsDay(start, i), w + (i == 0 ? vw : 0), i, onClick);
                                llCalendar.addView(dcw);
                                dayViews.add(dcw);
                                // Keys use the same format that parsed the start date. A table
                                // whose delivery date is not in that format or falls outside these
                                // 7 days gets no column and is not shown.
                                weekMap.put(sdf.format(DateController.appendsDay(start, i)), i);
                            }

                            if(tavoli != null){
                                for(Tavolo t:tavoli){
                                    final ItemCalendarTavoloView ict = new ItemCalendarTavoloView(mContext, t, dbHandler);
                                    if (cassiere.getFlagModificaAsporto())
                                        ict.setOnClickListener(tavoliAsportoClickHanlder);
                                    ict.setOnLongClickListener(tavoliAsportoLongClickHandler);
                                    DayCalendarView dcw;
                                    if (weekMap.get(t.getDataConsegna()) != null && ((dcw = dayViews.get(weekMap.get(t.getDataConsegna()))) != null))
                                        dcw.addView(ict);
                                }

                                for (DayCalendarView dcw : dayViews) {
                                    dcw.updateView();

                                    // The tooltip is shown once, on today's column. If today is
                                    // not in the week, it falls back to the first column.
                                    if(!showedTool && dcw.isToday()) {
                                        showedTool = true;
                                        showToolTipAsporto(dcw.getTestata());
                                    }
                                }

                                if(!showedTool){
                                    showToolTipAsporto(dayViews.get(0).getTestata());
                                    showedTool = true;
                                }
                            }
                        });
                    } else {
                        // Grid mode hands each table to onProgressUpdate, which builds its tile on
                        // the UI thread.
                        for(final Tavolo t:tavoli)
                            publishProgress(t);
                    }
                    ret = true;
                }

            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
            return ret;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            try {
                if (pd != null && pd.isShowing())
                    pd.dismiss();
                actionBarLoad(false);

                // The result is false when the table list is null or loading threw.
                if(!result)
                    MessageController.generateMessage(mContext,DialogType.ERROR,"Si è verificato un errore durante il caricamento dell'asporto. Riprovare.");
                else{

                    // A saved clicked day goes straight back to its time slots.
                    if(!data.isEmpty()){
                        new AsportoLoaderFasceWorker(mContext, data).execute();
                    }else{
                        // Any type other than NIENTE opens the new-order dialog on today's date.
                        // Here the account is moved whenever a current table is set, without
                        // checking for CREASPORTO.
                        if(!createAsporto.equals(CreateAsportoType.NIENTE)){
                            final NewOrEditAsportoDialog newAsportoTable = new NewOrEditAsportoDialog(mContext,  DateController.internTodayDate(), "", cassiere, getSupportFragmentManager());
                            newAsportoTable.setOnDismissListener(dialog -> {
                                if(newAsportoTable.isUpdate()){
                                    if(newAsportoTable.getTavoloAsporto() != null){
                                        if(thisTavolo != null)
                                            dbHandler.spostaContoNelTavolo(thisTavolo,newAsportoTable.getTavoloAsporto(),1);
                                        openTavolo(newAsportoTable.getTavoloAsporto());
                                    }
                                }
                            });
                            newAsportoTable.show();
                        }
                    }

                }
            }catch (Exception e){
                DebugLogger.getInstance().writeException(e);
            }
        }
    }

    /**
     * Shows one day's takeaway tables grouped by time slot, and hides the calendar and room views.
     */
    private class AsportoLoaderFasceWorker extends AsyncTask<Void, Tavolo, Boolean> {
        private final Context mContext;
        private final String data;
        private CustomProgressDialog pd;
        private ArrayList<FasceAsportoView> dayViews;
        private ArrayList<Tavolo> tavoli;
        private ArrayList<Tavolo> tavoliNotFound;

        public AsportoLoaderFasceWorker(Context mContext, String data) {
            this.mContext = mContext;
            this.data = data;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle("Attendere");
            pd.setMessage("Caricamento asporto in corso...");
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean ret = false;
            try {

                // Same start and end date, so only this day's tables are loaded.
                tavoli = dbHandler.getTavoliAsporto(new FilterItemCalendar(data,data));
                // Stored before the result is known. The next AsportoLoaderWorker reads this key
                // and reopens this day's slots.
                Utils.SavePreference("ASPORTO_DATA_CLICK",data,mContext);

                if(tavoli != null){
                    // The date shown to the user, in the device's current date pattern.
                    final String dataShow = DateController.traduceDate(data,"yyyy-MM-dd",DateController.getInstance(mContext).getStrCurrPatternData());
                        final ArrayList<FasceAsporto> faceOrarieAsporto = dbHandler.getFaceOrarieAsporto();

                        final View.OnClickListener onClickFascia = v -> {
                            final FasceAsporto fa = (FasceAsporto) v.getTag();
                            if(cassiere.getFlagCreaAsporto()) {
                                final NewOrEditAsportoDialog newAsportoTable  = new NewOrEditAsportoDialog(mContext, dataShow,fa.getOraInizio(), cassiere, getSupportFragmentManager());
                                newAsportoTable.setOnDismissListener(dialog -> {
                                    if (newAsportoTable.isUpdate()) {
                                        if (newAsportoTable.getTavoloAsporto() != null) {
                                            if (createAsporto.equals(CreateAsportoType.CREASPORTO) && thisTavolo != null)
                                                dbHandler.spostaContoNelTavolo(thisTavolo, newAsportoTable.getTavoloAsporto(), 1);
                                            openTavolo(newAsportoTable.getTavoloAsporto());
                                        }
                                    }
                                });
                                newAsportoTable.show();
                            }

                        };

                        // Created here and filled on the UI thread by the posted block.
                        tavoliNotFound = new ArrayList<>();
                        runOnUiThread(() -> {
                            llfasceOrarie.removeAllViews();

                            txtDataFascia.setText(DateController.traduceDate(data,"yyyy-MM-dd","EEEE").toUpperCase()+" - "+dataShow);

                            llFasceAsportoMain.setVisibility(View.VISIBLE);
                            llCalendar.setVisibility(View.GONE);
                            llMenuSale.setVisibility(View.GONE);
                            rlSale.setVisibility(View.GONE);
                            llFrecceCalendar.setVisibility(View.GONE);
                            dayViews = new ArrayList<>();

                            // Divides the window width by the slot count clamped to 1..8, so an
                            // empty list never divides by zero. For example, 1080 px with 3 slots
                            // gives 360 px each, and with 12 slots each gets 135 px, so the row is
                            // wider than the window.
                            int w = getWindow().getDecorView().getWidth() / Math.min(8, Math.max(1, faceOrarieAsporto.size()));
                            int i=0;
                            for(FasceAsporto fs:faceOrarieAsporto) {
                                final FasceAsportoView fsw = new FasceAsportoView(mContext, fs, w, i, onClickFascia);
                                llfasceOrarie.addView(fsw);
                                dayViews.add(fsw);
                                // Starts each slot's count from the pieces already ordered in it,
                                // checked against the configured maximum.
                                fsw.increseInFascia(dbHandler.getPezziTavoloPerFascia(fs,data),configuration.getGestioneMaxOrdinabile());
                                i++;
                            }

                            if(tavoli != null && !faceOrarieAsporto.isEmpty()){
                                // Each table goes only into the first slot whose range holds its
                                // delivery time, then the labelled continue moves on to the next
                                // table. Tables no slot accepts are collected in tavoliNotFound,
                                // and the error icon below shows them.
                                tavoli:for(Tavolo t:tavoli){
                                    final ItemCalendarTavoloView ict = new ItemCalendarTavoloView(mContext, t, dbHandler);
                                    if (cassiere.getFlagModificaAsporto())
                                        ict.setOnClickListener(tavoliAsportoClickHanlder);
                                    ict.setOnLongClickListener(tavoliAsportoLongClickHandler);

                                    for(FasceAsportoView fsv:dayViews){
                                        if(fsv.ordiniIsInFascia(t.getDataoraConsegna())){
                                            fsv.addView(ict);
                                            fsv.increseOrdiniInFascia(configuration.getGestioneMaxOrdinabile());
                                            continue tavoli;
                                        }
                                    }

                                    tavoliNotFound.add(t);
                                }

                                for (FasceAsportoView fsv : dayViews)
                                    fsv.updateView();

                                if (!showedToolFasce) {
                                    // Anchors the tooltip on the middle slot, with the index
                                    // capped at 7. For example, 5 slots give index 2 and 20 slots
                                    // give index 7. The check at the surrounding if keeps dayViews
                                    // non-empty here.
                                    showToolTipAsporto(dayViews.get(Math.min(dayViews.size() / 2, 7)).getTestata());
                                    showedToolFasce = true;
                                }

                                imgAsportoError.setVisibility(tavoliNotFound.isEmpty() ? View.INVISIBLE : View.VISIBLE);
                            }
                        });
                    ret = true;
                }

            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
            return ret;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            try {
                if (pd != null && pd.isShowing())
                    pd.dismiss();
                actionBarLoad(false);

                // The switch and filter are hidden while the slot view is open. This requires the
                // options menu to exist. Otherwise the exception is logged and the error message
                // below is skipped.
                optionMenu.findItem(R.id.action_switch).setVisible(false);
                optionMenu.findItem(R.id.action_filter).setVisible(false);

                if(!result)
                    MessageController.generateMessage(mContext,cassiere,DialogType.ERROR,"Si è verificato un errore durante il caricamento dell'asporto. Riprovare.",null);
            }catch (Exception e){
                DebugLogger.getInstance().writeException(e);
            }
        }
    }


    //</editor-fold>
}
