/*
 * Builds one day column of a calendar: a header with the date and weekday name, a 2-pixel black
 * separator, and a scrollable body of items. The header's selected and activated flags encode the
 * kind of day, and isToday reads them back. Items are collected through the two typed addView
 * overloads. They are placed in the body only when updateView sorts them by getOraConsegna, so
 * updateView must run after all items are added.
 */
package it.obvedor.wycash.gui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

public class DayCalendarView extends LinearLayout {

    private final LinearLayout llTesta;
    private final LinearLayout llBody;
    private final ArrayList<ItemEstoreView> itemEstoreViews;
    private final ArrayList<ItemCalendarTavoloView> itemTavoloView;

    public DayCalendarView(Context context, Date date, int dayOfweek, int countItem) {
        this(context, date, dayOfweek, countItem, null);
    }

    /**
     * dayOfweek is used as the header width in pixels, and countItem only for its parity. A
     * non-null listener is attached to the header with the date in international format as its
     * tag, so the handler can tell which day was tapped.
     */
    public DayCalendarView(Context context, Date date, int dayOfweek, int countItem, OnClickListener listener) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        llTesta = new LinearLayout(context);
        llBody = new LinearLayout(context);
        //SCRIVO LA CELLA
        LinearLayout mlLay = new LinearLayout(context);
        mlLay.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
        mlLay.setOrientation(LinearLayout.VERTICAL);
        llBody.setOrientation(LinearLayout.VERTICAL);
        //Inserisco Scroll
        ScrollView scroll = new ScrollView(context);
        scroll.setFillViewport(true);
        scroll.addView(llBody);
        mlLay.addView(scroll);
        // The column wraps its width and fills the available height; weight 0 keeps it from
        // stretching in a horizontal parent.
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 0));
        llTesta.setLayoutParams(new LinearLayout.LayoutParams(dayOfweek, LinearLayout.LayoutParams.WRAP_CONTENT, 0));
        llTesta.setPadding(Utils.dpToPx(8), Utils.dpToPx(6), Utils.dpToPx(8), Utils.dpToPx(6));
        AppCompatTextView txData = new AppCompatTextView(context);
        AppCompatTextView txDay = new AppCompatTextView(context);
        txData.setText(DateController.getInstance(getContext()).getCurrentPatternData().format(date));
        if (listener != null) {
            llTesta.setOnClickListener(listener);
            llTesta.setTag(DateController.formatToInternationalData(date));
        }
        txDay.setTextSize(10);
        txData.setTextSize(12);
        txDay.setTextColor(getResources().getColor(R.color.White,null));
        txData.setTextColor(getResources().getColor(R.color.White,null));
        txDay.setTypeface(null, Typeface.BOLD);
        txData.setTypeface(null, Typeface.BOLD);
        txDay.setText(DateController.toDayName(date).toUpperCase());
        itemEstoreViews = new ArrayList<>();
        itemTavoloView = new ArrayList<>();
        Calendar cData = Calendar.getInstance();
        cData.setTime(date);
        int nDay = cData.get(Calendar.DAY_OF_MONTH);
        int nMount = cData.get(Calendar.MONTH);
        int nWeek = cData.get(Calendar.DAY_OF_WEEK);
        llTesta.setBackground(getResources().getDrawable(R.drawable.selector_testata_calendar));
        // Alternates column backgrounds: an odd countItem gets WhiteSmoke and an even one
        // WhiteTrasp, so columns 0, 1, 2 get WhiteTrasp, WhiteSmoke, WhiteTrasp. A negative odd
        // count gives a remainder of -1 and so gets WhiteTrasp.
        if (countItem % 2 == 1) {
            setBackgroundColor(context.getResources().getColor(R.color.WhiteSmoke));
        } else {
            setBackgroundColor(context.getResources().getColor(R.color.WhiteTrasp));
        }
        llTesta.setSelected(false);
        // Weekends and the fixed dates checked below set both flags, which marks a holiday header.
        if (nWeek == Calendar.SUNDAY || nWeek == Calendar.SATURDAY) {
            llTesta.setSelected(true);
            llTesta.setActivated(true);
        }
        // Calendar.MONTH is zero-based, so it is compared with Calendar constants rather than
        // plain numbers. The marked days are 1 and 6 January, 15 August and 25 December.
        switch (nMount) {
            case Calendar.JANUARY:
                if (nDay == 1 || nDay == 6) {
                    llTesta.setSelected(true);
                    llTesta.setActivated(true);
                }
                break;
            case Calendar.AUGUST:
                if (nDay == 15) {
                    llTesta.setSelected(true);
                    llTesta.setActivated(true);
                }
                break;
            case Calendar.DECEMBER:
                if (nDay == 25) {
                    llTesta.setSelected(true);
                    llTesta.setActivated(true);
                }
                break;
        }
        // Runs last so that today overrides the holiday marking. Selected with activated cleared
        // is the combination isToday checks, so a Saturday that is today ends up marked as today,
        // not as a holiday.
        if (DateController.internTodayDate().equals(DateController.formatToInternationalData(date))) {
            llTesta.setSelected(true);
            llTesta.setActivated(false);
        }
        llTesta.setOrientation(LinearLayout.VERTICAL);
        llTesta.addView(txData);
        llTesta.addView(txDay);
        llBody.setPadding(4, 0, 4, 0);
        // Uses FrameLayout parameters because the body's parent is the ScrollView, a FrameLayout
        // subclass; the third argument is the gravity.
        llBody.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0));
        // These arguments have plain view types, so they reach ViewGroup.addView and attach at
        // once, unlike the ItemEstoreView and ItemCalendarTavoloView overloads below.
        addView(llTesta);
        View linea = new View(context);
        linea.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 2, 0));
        linea.setBackgroundColor(getResources().getColor(R.color.Black));
        addView(linea);
        scroll.setVerticalScrollBarEnabled(false);
        scroll.setHorizontalScrollBarEnabled(false);
        addView(mlLay);
    }

    public boolean isToday() {
        return this.llTesta.isSelected() && !this.llTesta.isActivated();
    }

    public View getTestata() {
        return this.llTesta;
    }

    /**
     * Only records the item. When the argument's static type is ItemEstoreView, this overload is
     * chosen at compile time over ViewGroup.addView, so the item is not attached until updateView
     * runs.
     */
    public void addView(ItemEstoreView ie) {
        itemEstoreViews.add(ie);
    }

    public void addView(ItemCalendarTavoloView gt) {
        itemTavoloView.add(gt);
    }

    /**
     * Sorts each list by getOraConsegna and appends delivery items first, then table items. Each
     * group is in time order within itself, but the two groups are not merged.
     */
    public void updateView() {
        if (!itemEstoreViews.isEmpty()) {
            //SORTIRE ARRAY itemEstoreViews
            Collections.sort(itemEstoreViews, (o1, o2) -> o1.getOraConsegna().compareTo(o2.getOraConsegna()));
            addViewDelivery(itemEstoreViews);
        }
        if (!itemTavoloView.isEmpty()) {
            //SORTIRE ARRAY itemTavoloView
            Collections.sort(itemTavoloView, (o1, o2) -> o1.getOraConsegna().compareTo(o2.getOraConsegna()));
            addViewAporto(itemTavoloView);
        }
    }

    public void addViewAporto(ArrayList<ItemCalendarTavoloView> tv) {
        for (View i : tv) {
            llBody.addView(i);
        }
    }

    public void addViewDelivery(ArrayList<ItemEstoreView> iv) {
        for (View i : iv) {
            llBody.addView(i);
        }
    }

}
