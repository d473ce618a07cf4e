/*
 * Base for a dialog that collects a date range, or a single day, and passes it on as two formatted
 * strings. The constructors store the texts, the date pattern and the single-day flag, and fetch
 * the shared DBHandler instance for subclasses. bindView looks up the widgets, and onCreate reads
 * them right after super.onCreate with the range-picker layout, so they must be bound by then. The
 * operation button checks the range and then either calls launchOperation with both dates
 * formatted by formatDate or shows a warning message.
 */
package it.obvedor.wycash.dialogs.custom;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.guielementlibrary.DataTimePicker;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.interfaces.IDataPickOp;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public abstract class CustomOpDatePickerDialog extends BasicDialog implements IDataPickOp {

    private DataTimePicker dalPeriodo;
    private DataTimePicker alPeriodo;

    protected ImageButton btClose;
    protected AppCompatButton btOperation;

    protected AppCompatTextView txtTitle;
    protected AppCompatTextView txtMessage;

    protected final String message;
    protected final String formatDate;
    private final boolean singleDate;
    protected final String msgButton;
    protected final String title;

    protected final DBHandler dbHandler;

    /**
     * Defaults to range mode, with both pickers shown.
     */
    public CustomOpDatePickerDialog(Context context, String title, String message, String msg_button, String formatDate) {
        this(context, title, message, msg_button, formatDate, false);
    }

    public CustomOpDatePickerDialog(Context context, String title, String message, String msg_button, String formatDate, boolean singleDate) {
        super(context);

        this.message = message;
        this.formatDate = formatDate;
        this.msgButton = msg_button;
        this.title = title;
        this.singleDate = singleDate;

        this.dbHandler = DBHandler.getInstance(context);
    }

    @Override
    protected void bindView() {
        this.txtTitle = findViewById(R.id.txtTitle);
        this.txtMessage = findViewById(R.id.txtMessage);
        this.dalPeriodo = findViewById(R.id.dalPeriodo);
        this.alPeriodo = findViewById(R.id.alPeriodo);
        this.btClose = findViewById(R.id.btClose);
        this.btOperation = findViewById(R.id.btOperation);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_date_range_picker);

        // Both pickers start at the current moment, so a dialog the user has not touched passes
        // the range check.
        this.dalPeriodo.setData(Calendar.getInstance().getTime());
        this.alPeriodo.setData(Calendar.getInstance().getTime());

        if (!StringUtils.isEmpty(this.title)) txtTitle.setText(this.title);
        if (!StringUtils.isEmpty(this.msgButton)) btOperation.setText(msgButton);

        this.txtMessage.setVisibility(View.GONE);
        if (!StringUtils.isEmpty(this.message)) {
            this.txtMessage.setText(this.message);
            this.txtMessage.setVisibility(View.VISIBLE);
        }

        // In single-day mode the end picker is hidden but keeps the value set above. The check
        // below still requires the chosen day to be no later than that value, and launchOperation
        // receives it as its second date.
        if (singleDate) {
            alPeriodo.setVisibility(View.GONE);
            dalPeriodo.setLabel("Giorno");
        }

        btClose.setOnClickListener((v) -> this.dismiss());
        btOperation.setOnClickListener((v) -> {
            // Built on each click from formatDate; a pattern SimpleDateFormat cannot parse throws
            // IllegalArgumentException here.
            SimpleDateFormat sdf = new SimpleDateFormat(formatDate);

            Date dataD = dalPeriodo.getData();
            Date dataA = alPeriodo.getData();
            Date dataNow = Calendar.getInstance().getTime();

            // Accepts only start <= end <= now, compared in milliseconds. For example, a start on
            // the 1st, an end on the 5th and now on the 10th passes. An end after now, a start
            // after the end, or a null date shows the warning instead.
            if ((dataD != null && dataA != null && dataD.getTime() <= dataA.getTime() && dataA.getTime() <= dataNow.getTime())) {
                launchOperation(sdf.format(dataD), sdf.format(dataA));
            } else {
                MessageController.generateMessage(getMContext(), null, DialogType.WARNING, "Inserire un periodo coerente", null);
            }
        });
    }
}
