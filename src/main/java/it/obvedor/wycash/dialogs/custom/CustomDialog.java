/*
 * Typed message dialog for error, info, success or warning. It shows a title, a message, a type
 * icon and a colored header, plus an optional checkbox and one of two close buttons. Flags set
 * before the first show decide in onCreate whether the window is narrowed and which close button
 * appears. Both buttons, and cancel, run the optional handler and then dismiss.
 */
package it.obvedor.wycash.dialogs.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.utils.DebugLogger;

public class CustomDialog extends BasicDialog {

    private DialogType type;
    private String title;
    private String subtitle;

    private AppCompatTextView txtTitle;
    private AppCompatTextView txtSubtitle;
    private ImageView imageView;
    private ImageButton buttonDialog;
    private LinearLayout t1;
    private AppCompatCheckBox chekSave;
    /**
     * Fixed at construction; decides whether the checkbox that getCheckActive reads is visible.
     */
    private final boolean withCheck;
    private AppCompatButton btClose;

    private boolean stretchScreen;
    private boolean whitFrontClose;
    /**
     * Divisor for the stretched width: the window gives up one divDim-th of the screen width.
     */
    private float divDim;
    private final View.OnClickListener handler;

    public CustomDialog(@NonNull Context context) {
        this(context,"","",DialogType.SUCCESS,false);
    }

    public CustomDialog(@NonNull Context context, String title, String subtitle, DialogType type, boolean isWithCheck) {
        this(context,title,subtitle,type,isWithCheck,null);
    }

    public CustomDialog(@NonNull Context context, String title, String subtitle, DialogType type, boolean isWithCheck, View.OnClickListener handler) {
        super(context);
        this.title = title;
        // subtitle is trimmed here, so it must not be null. Later setSubtitle calls store text
        // untrimmed.
        this.subtitle = subtitle.trim();
        this.type = type;
        this.withCheck = isWithCheck;
        stretchScreen = false;
        whitFrontClose = false;
        divDim = 3.8f;
        this.handler = handler;
    }

    /**
     * Returns this for chaining. It only has an effect if called before onCreate.
     */
    public CustomDialog abilitateStretch() {
        stretchScreen = true;
        return this;
    }


    public CustomDialog(@NonNull Context context, String title, String subtitle, DialogType type) {
        this(context,title,subtitle,type,false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,R.layout.dialog_custom);

        // Example: a 1080-pixel-wide display with divDim 3.8 gives 1080 - 284.2, cast to 795; with
        // 3.0 it gives 720. In portrait, BasicDialog.onStart later sets the width back to
        // MATCH_PARENT.
        if(stretchScreen) {
            Display display = getWindow().getWindowManager().getDefaultDisplay();
            Point metrics = new Point();
            display.getSize(metrics);
            int dim = (int) ((metrics.x - (((float) metrics.x / divDim))));
            getWindow().setLayout(dim, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        // Both start hidden so that each flag alone decides what becomes visible.
        chekSave.setVisibility(View.GONE);
        btClose.setVisibility(View.GONE);

        if (withCheck) chekSave.setVisibility(View.VISIBLE);
        // The front close button replaces the regular button rather than being added beside it.
        if (whitFrontClose) {
            btClose.setVisibility(View.VISIBLE);
            buttonDialog.setVisibility(View.GONE);
        }
        // Any other type keeps the layout's default icon, title color and background.
        switch (type){
            case ERROR:
                imageView.setImageResource(R.drawable.ic_dialog_error);
                txtTitle.setTextColor(Color.WHITE);
                t1.setBackground(getResources().getDrawable(R.drawable.groundialog_error,null));
                break;
            case INFO:
                imageView.setImageResource(R.drawable.ic_dialog_info);
                txtTitle.setTextColor(Color.WHITE);
                t1.setBackground(getResources().getDrawable(R.drawable.groundialog_info,null));
                break;
            case SUCCESS:
                imageView.setImageResource(R.drawable.ic_dialog_ok);
                txtTitle.setTextColor(Color.WHITE);
                t1.setBackground(getResources().getDrawable(R.drawable.groundialog_success,null));
                break;
            case WARNING:
                imageView.setImageResource(R.drawable.ic_dialog_error);
                txtTitle.setTextColor(Color.WHITE);
                t1.setBackground(getResources().getDrawable(R.drawable.groundialog_warning,null));
                break;
            default:
                break;
        }
        txtTitle.setText(title);
        txtSubtitle.setText(subtitle);
        // The handler gets the clicked view, then the dialog closes whether or not a handler was
        // given.
        buttonDialog.setOnClickListener(view -> {
            if(handler != null)
                handler.onClick(view);
            dismiss();
        });

        btClose.setOnClickListener(view -> {
            if(handler != null)
                handler.onClick(view);
            dismiss();
        });
    }

    @Override
    protected void bindView() {
        txtTitle = findViewById(R.id.titleDialog);
        txtSubtitle = findViewById(R.id.textDialog);
        imageView = findViewById(R.id.imageDialog);
        buttonDialog = findViewById(R.id.btndialog);
        btClose = findViewById(R.id.btClose);
        t1 = findViewById(R.id.t1);
        chekSave = findViewById(R.id.chkCustom);
    }

    @Override
    public void setTitle(int idRes) {
        setTitle(getString(idRes));
    }

    public void setSubtitle(int idRes) {
        setSubtitle(getString(idRes));
    }

    public void setTitle(String title) {
        this.title = title;
        if (txtTitle != null) txtTitle.setText(title);
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        if (txtSubtitle != null) txtSubtitle.setText(subtitle);
    }

    /**
     * Only stored; onCreate applies the icon and colors.
     */
    public void setType(DialogType type) {
        this.type = type;
    }


    /**
     * Needs the views bound, so onCreate must have run.
     */
    public boolean getCheckActive() {
        return chekSave.isChecked();
    }

    /**
     * true turns on the front close button and stretching with a wider window (divisor 3.0). false
     * turns both off, but the divisor stays 3.0 either way. Views update now if they are already
     * bound.
     */
    public void showCloseFrontButton(boolean close_bool) {
        whitFrontClose = close_bool;
        stretchScreen = close_bool;
        divDim = 3.0f;
        setCancelable(false);
        if (btClose != null) btClose.setVisibility(close_bool ? View.VISIBLE : View.GONE);
        if (buttonDialog != null) buttonDialog.setVisibility(close_bool ? View.GONE : View.VISIBLE);

    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

    @Override
    public void cancel() {
        // Routes cancel through the regular button's click, so the handler and dismiss run the
        // same way as on a tap.
        if (buttonDialog != null) buttonDialog.performClick();
    }
}
