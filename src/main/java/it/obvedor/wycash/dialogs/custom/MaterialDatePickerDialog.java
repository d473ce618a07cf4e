/*
 * Builds and shows a Material date-range picker with a title, a theme and an optional preselected
 * range, through the FragmentManager it was given. The confirm callback is wrapped: when
 * maxNumberSelect is positive and the chosen range reaches that limit according to
 * DateController.timesBetween, a warning dialog is shown and the caller's listener is not called.
 * Listeners are attached only inside show, so they must be set before it.
 */
package it.obvedor.wycash.dialogs.custom;

import android.content.Context;
import android.view.View;

import androidx.core.util.Pair;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;

import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.R;
import it.obvedor.wycash.evalue.DialogType;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MaterialDatePickerDialog {
    private final Context mContext;
    private final FragmentManager fragmentManager;
    /**
     * The shorter constructors pass -1, and only values above 0 enable the range check.
     */
    private final int maxNumberSelect;
    private final Date oldStart, oldEnd;
    private final String title;
    private MaterialPickerOnPositiveButtonClickListener<Pair<Long, Long>> onPositiveButtonClickListener;
    private View.OnClickListener onNegativeButtonClickListener;

    public MaterialDatePickerDialog(Context context, String title, FragmentManager fragmentManager) {
        this(context, title, fragmentManager, -1, null, null);
    }

    /**
     * Uses a fixed title and no selection limit.
     */
    public MaterialDatePickerDialog(Context context, FragmentManager fragmentManager, Date oldStart, Date olEnd) {
        this(context, "Seleziona un periodo", fragmentManager, -1, oldStart, olEnd);
    }

    public MaterialDatePickerDialog(Context context, String title, FragmentManager fragmentManager, int maxNumberSelect, Date oldStart, Date olEnd) {
        this.mContext = context;
        this.fragmentManager = fragmentManager;
        this.maxNumberSelect = maxNumberSelect;
        this.oldStart = oldStart;
        this.title = title;
        this.oldEnd = olEnd;
    }

    public void show() {
        MaterialDatePicker.Builder<Pair<Long, Long>> builder = MaterialDatePicker.Builder.dateRangePicker();
        builder.setTitleText(title);
        builder.setTheme(R.style.CustomTheme_MaterialCalendar);
        // Preselects a range only when both dates are present. Each time is moved forward by
        // 10,000,000 ms (about 2.8 hours), and the Calendar objects only carry that shifted
        // millisecond value.
        if (oldEnd != null && oldStart != null) {
            Calendar startDay = Calendar.getInstance(TimeZone.getDefault(), Locale.ITALIAN);
            Calendar endDay = Calendar.getInstance(TimeZone.getDefault(), Locale.ITALIAN);
            startDay.setTimeInMillis(oldStart.getTime() + 10000000);
            endDay.setTimeInMillis(oldEnd .getTime() + 10000000);
            Pair<Long, Long> pair = new Pair<>(startDay.getTimeInMillis(), endDay.getTimeInMillis());
            builder.setSelection(pair);
        }
        MaterialDatePicker<Pair<Long, Long>> picker = builder.build();
        picker.setCancelable(false);
        // Skipped when no listener is set, so the limit check only runs alongside a caller
        // listener.
        if (onPositiveButtonClickListener != null)
            picker.addOnPositiveButtonClickListener(pair -> {
                if (maxNumberSelect > 0) {
                    Date first = new Date(pair.first);
                    Date last = new Date(pair.second);
                    // For example, with a limit of 7, a result of 7 or more shows the warning and
                    // returns before the caller is notified.
                    if (DateController.timesBetween(first, last, 6) >= maxNumberSelect) {
                        new CustomDialog(mContext, "Attenzione", "Selezionare un perido di " + maxNumberSelect + " giorni", DialogType.WARNING).show();
                        return;
                    }
                }
                onPositiveButtonClickListener.onPositiveButtonClick(pair);
            });
        if (onNegativeButtonClickListener != null)
            picker.addOnNegativeButtonClickListener(onNegativeButtonClickListener);
        // Each call builds a new picker, and it is added under the tag DATEPICKER.
        picker.show(fragmentManager, "DATEPICKER");
    }

    public void setOnPositiveButtonClickListener(MaterialPickerOnPositiveButtonClickListener<Pair<Long, Long>> onPositiveButtonClickListener) {
        this.onPositiveButtonClickListener = onPositiveButtonClickListener;
    }

    public void setOnNegativeButtonClickListener(View.OnClickListener onNegativeButtonClickListener) {
        this.onNegativeButtonClickListener = onNegativeButtonClickListener;
    }


}
