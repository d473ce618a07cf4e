/*
 * Builds a general dialog whose title, message, button texts, listeners and extra views are stored
 * by the constructors and setters. They are applied to the widgets only in onCreate, so they must
 * be set before the dialog is created. bindView looks the widgets up by id, and onCreate then
 * shows or hides each one depending on which texts are present and appends each queued ItemView
 * with its layout params. Every button click goes through onClick, which calls the matching
 * listener, then dismisses the dialog and empties the extra-view container.
 */
package it.obvedor.wycash.dialogs.custom;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.models.ItemView;

import java.util.ArrayList;

/**
 * CustomOperationDialog
 * custom dialog with title, message, a confirm button, an optional second option and added views
 */

public class CustomOperationDialog extends BasicDialog implements View.OnClickListener {

    private LinearLayout linearView;

    private String txtTitle;
    private String txtMessage;
    private ArrayList<ItemView> viewAdded;

    private String txtConfirm2;
    private String txtConfirm;
    private AppCompatTextView lbTitle, lbMessage;

    private AppCompatButton btConfirm, btConfirm2;
    private ImageButton btClose;

    private View.OnClickListener mListnerConfirm2;
    private View.OnClickListener mListnerClose;
    private View.OnClickListener mListnerConfirm;

    public CustomOperationDialog(Context context) {
        this(context, null, null, null, null, null);
    }

    public CustomOperationDialog(Context context, String txtTitle, String txtMessage) {
        this(context, txtTitle, txtMessage, null, null, null);
    }

    public CustomOperationDialog(Context context, String txtTitle, String txtMessage, String txtConfirm) {
        this(context, txtTitle, txtMessage, txtConfirm, null, null);
    }

    /**
     * A null listener means its button only dismisses the dialog; a null text keeps the layout's
     * own label.
     */
    public CustomOperationDialog(Context context, String txtTitle, String txtMessage, String txtConfirm, View.OnClickListener mListnerClose, View.OnClickListener mListnerConfirm) {
        super(context);
        this.mListnerClose = mListnerClose;
        this.mListnerConfirm = mListnerConfirm;
        this.txtTitle = txtTitle;
        this.txtMessage = txtMessage;
        this.txtConfirm = txtConfirm;
        viewAdded = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_edit_custom);

        btConfirm2.setVisibility(View.GONE); // shown only when a second option text is set

        btConfirm.setOnClickListener(this);
        btConfirm2.setOnClickListener(this);
        btClose.setOnClickListener(this);

        if ((txtConfirm != null) && (!txtConfirm.isEmpty()))
            btConfirm.setText(txtConfirm);

        if ((txtConfirm2 != null) && (!txtConfirm2.isEmpty())) {
            btConfirm2.setText(txtConfirm2);
            btConfirm2.setVisibility(View.VISIBLE);
        }

        // A null or empty message hides its label. The title only has to be non-null, so an empty
        // title blanks the label instead of hiding it.
        if ((txtMessage != null) && (!txtMessage.isEmpty()))
            lbMessage.setText(txtMessage);
        else
            lbMessage.setVisibility(View.GONE);

        if (txtTitle != null)
            lbTitle.setText(txtTitle);

        // The layout params are set after the view is attached, replacing the default ones addView
        // created.
        if (viewAdded != null) {
            for (ItemView i : viewAdded) {
                linearView.addView(i.getView());
                i.getView().setLayoutParams(i.getParams());
            }
        }
    }

    @Override
    protected void bindView() {
        btConfirm = findViewById(R.id.btConfermaEdit);
        btConfirm2 = findViewById(R.id.btSecondOption);
        btClose = findViewById(R.id.btCloseCustomDialog);

        lbTitle = findViewById(R.id.lbTitleEdit);
        lbMessage = findViewById(R.id.lbMessageEdit);

        linearView = findViewById(R.id.llViewAdded);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        this.txtConfirm = text;
        this.mListnerConfirm = listener;
    }

    @Override
    public void setTitle(CharSequence text) {
        super.setTitle(text);
        this.txtTitle = String.valueOf(text);
    }

    public void setMessage(CharSequence text) {
        this.txtMessage = String.valueOf(text);
    }

    public void setNegativeButton(View.OnClickListener listener) {
        this.mListnerClose = listener;
    }

    /**
     * A listener paired with a null or empty text leaves the second button hidden, so that
     * listener is never reached.
     */
    public void setSecondOption(String text, View.OnClickListener listener) {
        this.txtConfirm2 = text;
        this.mListnerConfirm2 = listener;
    }

    /**
     * Queued views stay in this list after the dialog closes. onClick only clears the container,
     * so a later onCreate attaches them again.
     */
    public void addView(ItemView view) {
        this.viewAdded.add(view);
    }

    /**
     * Notifies the listener of the clicked button, then dismisses the dialog and clears the added views
     */

    @Override
    public void onClick(View view) {

        // Dispatch uses the same ids bound in bindView. The listener runs before dismiss and
        // removeAllViews, so it still sees the added views in the container.
        int id = view.getId();
        if (id == R.id.btConfermaEdit) {
            if (mListnerConfirm != null)
                mListnerConfirm.onClick(view);
        } else if (id == R.id.btSecondOption) {
            if (mListnerConfirm2 != null)
                mListnerConfirm2.onClick(view);
        } else if (id == R.id.btCloseCustomDialog) {
            if (mListnerClose != null)
                mListnerClose.onClick(view);
        }

        // Any of the three buttons closes the dialog, whether or not a listener was set for it.
        dismiss();
        linearView.removeAllViews();
    }

}
