/*
 * Shows a progress indicator in a dialog, either as a spinning circle or as a line bar with a
 * count and a percentage. The constructors only store the title, message, type, maximum and
 * whether the background is dimmed. onCreate picks the layout and the views for the chosen type,
 * then writes the stored values into them. Setters called before onCreate only update fields for
 * onCreate to apply, while later calls also update the views. setProgress updates the bar only
 * between onStart and onStop and otherwise just records the value.
 */
package it.obvedor.wycash.dialogs.custom;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.utils.DebugLogger;

import java.math.BigDecimal;

public class CustomProgressDialog extends BasicDialog implements View.OnClickListener {
    /**
     * Current progress value, kept even while no views exist so that onCreate and setMax can apply
     * it later.
     */
    private int mProgressVal;
    private CharSequence message;
    private boolean indeterminate;
    private CharSequence titleText, textButton;
    private AppCompatButton button;
    private boolean removeBack;
    private AppCompatTextView txtMessage;
    private AppCompatTextView txtTitle;
    private int maxProgress;
    private View.OnClickListener actionButton;
    private ProgressType progressType;
    private ProgressBar progressBar;
    private LinearLayout linearLayoutHorz, linearLayoutVert;
    private AppCompatTextView txtProgress, txtProgressPerc;
    /**
     * True from onStart until onStop, and setProgress redraws the bar only while it is set.
     */
    private boolean mHasStarted;


    public CustomProgressDialog(Context context) {
        this(context, "", "", ProgressType.CIRCLE, 0);
    }

    /**
     * Delegates to the four-argument constructor, so giving a max here always selects the LINE
     * type.
     */
    public CustomProgressDialog(Context context, int max) {
        this(context, "", "", max);
    }

    public CustomProgressDialog(Context context, boolean removeBack) {
        this(context, "", "", ProgressType.CIRCLE, 0, removeBack);
    }


    public CustomProgressDialog(Context context, String title, String msg) {
        this(context, title, msg, ProgressType.CIRCLE, 0);
    }

    public CustomProgressDialog(Context context, String title, String msg, int max) {
        this(context, title, msg, ProgressType.LINE, max);
    }

    public CustomProgressDialog(Context context, String title, String msg, ProgressType progressType, int max) {
        this(context, title, msg, progressType, max, false);
    }

    /**
     * No views exist yet, so every value is only stored. indeterminate starts true, so with max 0
     * the bar spins unless setIndeterminate(false) is called before onCreate.
     */
    public CustomProgressDialog(Context context, String title, String msg, ProgressType progressType, int max, boolean removeBack) {
        super(context);
        message = msg;
        titleText = title;
        this.textButton = "";
        this.actionButton = null;
        this.progressType = progressType;
        this.maxProgress = max;
        mProgressVal = 0;
        this.indeterminate = true;
        this.removeBack = removeBack;
    }

    /**
     * Before onCreate the button is null, so only the text and listener are kept and onCreate
     * shows the button. An empty text leaves the button's current visibility as it is.
     */
    public void setActionButton(String text, View.OnClickListener onClickListener) {
        textButton = text;
        actionButton = onClickListener;
        if (button != null) {
            if (textButton.length() > 0) {
                button.setVisibility(View.VISIBLE);
                button.setText(textButton);
                button.setOnClickListener(this);
            }
        }
    }

    /**
     * Does nothing before onCreate or when no button text was set. The disabled state is not
     * stored, so onCreate will not reapply it.
     */
    public void disableActionButton() {
        if (button != null) {
            if (textButton.length() > 0) {
                button.setEnabled(false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With removeBack the window is not dimmed and a separate layout is inflated.
        if (removeBack) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            setContentView(R.layout.dialog_custom_only_progress);
        } else {
            setContentView(R.layout.dialog_custom_progress);
        }
        this.setCancelable(false);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        button = (AppCompatButton) findViewById(R.id.button);
        txtTitle = (AppCompatTextView) findViewById(R.id.title);
        linearLayoutHorz = (LinearLayout) findViewById(R.id.llProgressHori);
        linearLayoutVert = (LinearLayout) findViewById(R.id.llProgressVertical);
        // LINE uses the vertical container with the count and percentage texts. CIRCLE leaves
        // txtProgress and txtProgressPerc null, which the later null checks rely on.
        if (ProgressType.LINE.equals(progressType)) {
            txtMessage = (AppCompatTextView) findViewById(R.id.textVertical);
            progressBar = (ProgressBar) findViewById(R.id.progressVertical);
            txtProgress = (AppCompatTextView) findViewById(R.id.txtProgress);
            txtProgressPerc = (AppCompatTextView) findViewById(R.id.txtProgressPerc);
            linearLayoutHorz.setVisibility(View.GONE);
            linearLayoutVert.setVisibility(View.VISIBLE);
        } else {
            txtMessage = (AppCompatTextView) findViewById(R.id.textHorz);
            progressBar = (ProgressBar) findViewById(R.id.progressHor);
            linearLayoutVert.setVisibility(View.GONE);
            linearLayoutHorz.setVisibility(View.VISIBLE);
        }
        // Hidden by default and shown only if setActionButton supplied non-empty text before the
        // view was created.
        button.setVisibility(View.GONE);
        if (textButton.length() > 0) {
            button.setVisibility(View.VISIBLE);
            button.setText(textButton);
            button.setOnClickListener(this);
        }
        txtMessage.setText(message);
        txtTitle.setText(titleText);
        // A max of 0 means there is no known total, so only the indeterminate flag applies.
        // Otherwise the bar becomes determinate and shows the stored progress.
        if (maxProgress == 0) {
            progressBar.setIndeterminate(indeterminate);
        } else {
            progressBar.setIndeterminate(false);
            progressBar.setMax(maxProgress);
            progressBar.setProgress(mProgressVal);
            if (txtProgress != null) {
                txtProgress.setText(mProgressVal + "/" + maxProgress);
                // The ratio is rounded half-up to two decimals. For example, 1 of 3 gives 33.333…
                // and then 33.33, which is formatted by the Utils helpers with " %" appended.
                double tmpProgressVal = Precision.round(((double) mProgressVal / (double) maxProgress) * 100.0, 2, BigDecimal.ROUND_HALF_UP);
                txtProgressPerc.setText(Utils.replaceComma(Utils.formattaSconto(tmpProgressVal) + " %"));
            }
        }
    }

    @Override
    protected void bindView() {
    }

    @Override
    public void setTitle(CharSequence text) {
        titleText = text;
        if (txtTitle != null) {
            txtTitle.setText(text);
        }
    }

    /**
     * If the resource cannot be read, the error is logged and the view is cleared, while titleText
     * keeps its previous value.
     */
    @Override
    public void setTitle(int textResId) {
        try {
            titleText = getString(textResId);
            if (txtTitle != null) {
                txtTitle.setText(titleText);
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            if (txtTitle != null) {
                txtTitle.setText("");
            }
        }
    }

    public void setMessage(CharSequence message) {
        this.message = message;
        if (txtMessage != null) {
            txtMessage.setText(message);
        }
    }

    /**
     * On failure the message view is cleared and the error is logged, and the stored message stays
     * unchanged.
     */
    public void setMessage(int resId) {
        try {
            message = getString(resId);
            if (txtMessage != null) {
                txtMessage.setText(message);
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            if (txtMessage != null) {
                txtMessage.setText("");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Forwards only clicks from the view with id R.id.button, and only when a listener was
        // supplied.
        if (actionButton != null && (v.getId() == R.id.button)) {
            actionButton.onClick(v);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mHasStarted = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mHasStarted = false;
    }


    /**
     * Before onStart, or while the bar is missing, the value is only stored. onCreate or a later
     * setMax will display it.
     */
    public void setProgress(int p) {
        if (!mHasStarted || progressBar == null) {
            mProgressVal = p;
            return;
        }
        mProgressVal = p;
        progressBar.setProgress(mProgressVal);
        if (txtProgress != null) {
            txtProgress.setText(mProgressVal + "/" + maxProgress);
            double tmpProgressVal = Precision.round(((double) mProgressVal / (double) maxProgress) * 100.0, 2, BigDecimal.ROUND_HALF_UP);
            txtProgressPerc.setText(Utils.replaceComma(Utils.formattaSconto(tmpProgressVal) + " %"));
        }
    }

    /**
     * Any call makes the bar determinate, even with m equal to 0. It then reapplies the stored
     * progress so that earlier setProgress calls become visible.
     */
    public void setMax(int m) {
        this.maxProgress = m;
        if (progressBar != null) {
            progressBar.setIndeterminate(false);
            progressBar.setMax(maxProgress);
            progressBar.setProgress(mProgressVal);
            if (txtProgress != null) {
                txtProgress.setText(mProgressVal + "/" + maxProgress);
                double tmpProgressVal = Precision.round(((double) mProgressVal / (double) maxProgress) * 100.0, 2, BigDecimal.ROUND_HALF_UP);
                txtProgressPerc.setText(Utils.replaceComma(Utils.formattaSconto(tmpProgressVal) + " %"));
            }
        }
    }

    /**
     * Only read by onCreate when max is 0, so it only has an effect if called before the dialog is
     * created.
     */
    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
    }

    /**
     * Only read in onCreate to choose the layout section and views, so later changes have no
     * visible effect.
     */
    public void setProgressType(ProgressType progressType) {
        this.progressType = progressType;
    }


    public enum ProgressType {
        CIRCLE, LINE
    }

    /**
     * Exceptions from dismissing are logged and swallowed, so callers never receive them. show
     * behaves the same way.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }
}
