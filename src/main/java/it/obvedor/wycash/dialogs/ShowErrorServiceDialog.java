/*
 * Lists service errors in a dialog, one text row per entry showing its last-update value and
 * description, with thin divider views between rows. A close button dismisses the dialog. bindView
 * supplies the container and the button that onCreate then fills and wires, and each opening is
 * recorded in the main log.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.ItemErrorService;

import java.util.ArrayList;

/**
 * The type Show error service dialog.
 */
public class ShowErrorServiceDialog extends BasicDialog {

    private ImageButton btClose;
    private LinearLayout llAddView;

    /**
     * Entries to show, in order; an empty list leaves the container empty and adds no divider.
     */
    private final ArrayList<ItemErrorService> itemErrorServices;

    /**
     * Instantiates a new Show error service dialog.
     *
     * @param activity           the activity
     * @param itemErrorServices the errors
     */
    public ShowErrorServiceDialog(Context activity, ArrayList<ItemErrorService> itemErrorServices) {
        super(activity);
        this.itemErrorServices = itemErrorServices;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,R.layout.dialog_error_service);

        btClose.setOnClickListener( v-> dismiss());
        // One layout object is shared by every divider: full width, 2 dp tall after conversion to
        // pixels, weight 0, with 5-pixel top and bottom margins.
        LinearLayout.LayoutParams paramSeparator = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dpToPx(2.0F),0);
        paramSeparator.setMargins(0,5,0,5);

        // Holds the last divider added so it can be removed after the loop; stays null when the
        // list is empty, which skips the removal.
        View v1 = null;
        for (ItemErrorService er: itemErrorServices) {
            AppCompatTextView newTextView = new AppCompatTextView(getMContext());
            // Row text is the last-update value, then " : ", then the description.
            newTextView.setText(er.getLastUpdate() + " : " + er.getDesc());
            newTextView.setTextSize(16);
            newTextView.setTextColor(getResources().getColor(R.color.Black,null));
            llAddView.addView(newTextView);
            v1 = new View(getMContext());
            v1.setLayoutParams(paramSeparator);
            v1.setBackgroundColor(getResources().getColor(R.color.back_divder,null));
            llAddView.addView(v1);
        }
        // drop the trailing separator after the last item
        if(v1 != null)
            llAddView.removeView(v1);

        // Written once the rows are built, so the log entry marks a fully populated dialog.
        MainLogger.getInstance(getMContext()).writeLog("APERTA DIALOG ERRORI SERVICE");
    }

    @Override
    protected void bindView() {
        llAddView = findViewById(R.id.llAddView);
        btClose = findViewById(R.id.btClose);
    }
}
