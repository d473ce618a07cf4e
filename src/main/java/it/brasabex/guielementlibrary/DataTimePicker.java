package it.brasabex.guielementlibrary;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.brasabex.utilslibrary.DateController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A date (or, with isHour, a time) shown as text beside a calendar icon; a click opens the
 * platform's date or time dialog. The value is read and set in the shown pattern (DateController's
 * current one, HH:mm) or in the stored international one (yyyy-MM-dd, HH:mm). With timeInterval the chosen
 * minutes are rounded down to the interval. Without a value the hint is shown and the getters
 * give null or "".
 */
public class DataTimePicker extends LinearLayout {
    private static final String DATE_INTERNATIONAL = "yyyy-MM-dd";
    private static final String HOUR_PATTERN = "HH:mm";

    private final TextView label;
    private final TextView labelTop;
    private final TextView txtData;
    private final ImageView clear;
    private final boolean isHour;
    private final int timeInterval;
    private final String title;
    private final String hint;
    private final boolean showClear;
    private final boolean labelToTop;
    private Date data;
    private DatePickerDialog.OnDateSetListener onDateSetListener;
    private TimePickerDialog.OnTimeSetListener onTimeSetListener;
    private DialogInterface.OnCancelListener onCancelListener;

    public DataTimePicker(Context context) {
        this(context, null);
    }

    public DataTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.date_time_layout, this);
        labelTop = findViewById(R.id.labelData);
        label = findViewById(R.id.labelDataCalendarL);
        txtData = findViewById(R.id.txtDataCalendarL);
        clear = findViewById(R.id.clearDataCalendarL);
        ImageView calendar = findViewById(R.id.imgCalendarL);
        View box = findViewById(R.id.llBackgroundCalendarL);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DataTimePicker);
        isHour = a.getBoolean(R.styleable.DataTimePicker_isHour, false);
        timeInterval = a.getInt(R.styleable.DataTimePicker_timeInterval, 0);
        title = a.getString(R.styleable.DataTimePicker_titleData);
        hint = a.getString(R.styleable.DataTimePicker_hintData);
        showClear = a.getBoolean(R.styleable.DataTimePicker_showClear, false);
        labelToTop = a.getBoolean(R.styleable.DataTimePicker_labelToTop, false);
        setLabel(a.getString(R.styleable.DataTimePicker_label));
        if (a.hasValue(R.styleable.DataTimePicker_labelSize)) {
            float size = a.getDimension(R.styleable.DataTimePicker_labelSize, 0);
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            labelTop.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
        Drawable icon = a.getDrawable(R.styleable.DataTimePicker_imgCalendar);
        if (icon != null)
            calendar.setImageDrawable(icon);
        if (a.hasValue(R.styleable.DataTimePicker_colorCalendar))
            calendar.setImageTintList(ColorStateList.valueOf(a.getColor(R.styleable.DataTimePicker_colorCalendar, 0)));
        Drawable clearIcon = a.getDrawable(R.styleable.DataTimePicker_clearImg);
        if (clearIcon != null)
            clear.setImageDrawable(clearIcon);
        Drawable clearBackground = a.getDrawable(R.styleable.DataTimePicker_backgroundClear);
        if (clearBackground != null)
            clear.setBackground(clearBackground);
        Drawable background = a.getDrawable(R.styleable.DataTimePicker_backgroundView);
        if (background != null)
            box.setBackground(background);
        a.recycle();

        txtData.setHint(hint);
        setClickable(true);
        box.setOnClickListener(v -> performClick());
        clear.setOnClickListener(v -> removeData());
        show();
    }

    /** Opens the date or time dialog, when the view is clickable, then calls the click listener. */
    @Override
    public boolean performClick() {
        if (isClickable() && isEnabled())
            openDialog();
        return super.performClick();
    }

    private void openDialog() {
        final Calendar calendar = Calendar.getInstance();
        if (data != null)
            calendar.setTime(data);
        if (isHour) {
            TimePickerDialog dialog = new TimePickerDialog(getContext(), (picker, hour, minute) -> {
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, timeInterval > 0 ? minute - minute % timeInterval : minute);
                setData(calendar.getTime());
                if (onTimeSetListener != null)
                    onTimeSetListener.onTimeSet(picker, hour, minute);
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
            open(dialog);
        } else {
            DatePickerDialog dialog = new DatePickerDialog(getContext(), (picker, year, month, day) -> {
                calendar.set(year, month, day);
                setData(calendar.getTime());
                if (onDateSetListener != null)
                    onDateSetListener.onDateSet(picker, year, month, day);
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            open(dialog);
        }
    }

    private void open(android.app.AlertDialog dialog) {
        if (title != null)
            dialog.setTitle(title);
        dialog.setOnCancelListener(onCancelListener);
        dialog.show();
    }

    private SimpleDateFormat pattern(boolean international) {
        return new SimpleDateFormat(isHour ? HOUR_PATTERN : international ? DATE_INTERNATIONAL
                : DateController.getInstance(getContext()).getStrCurrPatternData(), Locale.getDefault());
    }

    private void show() {
        txtData.setText(getDataFormatted());
        clear.setVisibility(showClear && data != null ? VISIBLE : GONE);
    }

    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
        show();
    }

    /** Sets the value from text in the shown pattern; text that doesn't parse leaves no value. */
    public void setData(String data) {
        setData(data, false);
    }

    public void setData(String data, boolean international) {
        Date parsed = null;
        if (data != null && !data.trim().isEmpty()) {
            try {
                parsed = pattern(international).parse(data.trim());
            } catch (ParseException ignored) {
                // no value
            }
        }
        setData(parsed);
    }

    public void removeData() {
        setData((Date) null);
    }

    /** The value in the shown pattern, or "" without a value. */
    public String getDataFormatted() {
        return data == null ? "" : pattern(false).format(data);
    }

    /** The value in the stored international pattern, or "" without a value. */
    public String getDataInternational() {
        return data == null ? "" : pattern(true).format(data);
    }

    public void setLabel(String text) {
        label.setText(text);
        labelTop.setText(text);
        boolean shown = text != null && !text.isEmpty();
        label.setVisibility(shown && !labelToTop ? VISIBLE : GONE);
        labelTop.setVisibility(shown && labelToTop ? VISIBLE : GONE);
    }

    public void setOnDateSetListener(DatePickerDialog.OnDateSetListener listener) {
        this.onDateSetListener = listener;
    }

    public void setOnTimeSetListener(TimePickerDialog.OnTimeSetListener listener) {
        this.onTimeSetListener = listener;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        this.onCancelListener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        findViewById(R.id.llBackgroundCalendarL).setEnabled(enabled);
        clear.setEnabled(enabled);
    }
}
