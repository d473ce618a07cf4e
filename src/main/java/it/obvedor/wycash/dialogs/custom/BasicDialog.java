/*
 * Base for the app's dialogs. Subclasses call the layout-taking onCreate, which inflates their
 * layout and then runs their bindView. Every dialog is titleless and not cancelable. On each start
 * the window gets a transparent background, full width in portrait, and a TapController wrapped
 * around its callback. show and dismiss log failures through DebugLogger instead of throwing.
 */
package it.obvedor.wycash.dialogs.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.controllers.TapController;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.utils.DebugLogger;

public abstract class BasicDialog extends Dialog {
    public BasicDialog(Context context) {
        super(context);
    }
    protected Resources getResources() {
        return getContext().getResources();
    }
    /**
     * Unwraps one ContextWrapper layer and returns its base context; any other context is returned
     * unchanged. The theme and the buttons in subclasses are built from this context.
     */
    public Context getMContext() {
        if (getContext() instanceof ContextWrapper)
            return ((ContextWrapper) getContext()).getBaseContext();
        return getContext();
    }
    protected Resources.Theme getTheme() {
        return getMContext().getTheme();
    }
    public String getString(int resourceId) {
        return getResources().getString(resourceId);
    }
    public String getString(int resourceId, Object... formatArgs) {
        return getResources().getString(resourceId, formatArgs);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, which is why it runs right after
        // super.onCreate.
        if (Build.VERSION.SDK_INT >= 24) requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
    }
    @Override
    public void dismiss() {
        try { super.dismiss(); } catch (Exception e){ DebugLogger.getInstance().writeException(e);}
    }
    @Override
    public void show() {
        try { super.show(); } catch (Exception e){ DebugLogger.getInstance().writeException(e);}
    }
    /**
     * Calls Dialog.onCreate directly, not the one-argument override, so the title and cancel setup
     * is repeated here. bindView runs last so that its lookups find the inflated views.
     */
    public void onCreate(Bundle savedInstanceState, int layout) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 24) requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setContentView(layout);
        bindView();
    }
    protected abstract void bindView();
    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after onCreate, so the portrait MATCH_PARENT width here replaces any width
        // a subclass set in onCreate.
        attachTapInterceptor(getWindow());
        if(getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if(WycashModels.isPotrait())
                getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
    // Wraps the window callback so taps can play the configured sound
    private void attachTapInterceptor(Window window) {
        if (window != null) {
            Window.Callback oldCallback = window.getCallback();
            if (!(oldCallback instanceof TapController)) {
                // The sound flag is true only when the stored int is above zero: 1 gives true,
                // while 0 or a missing preference gives false. The instanceof check keeps repeated
                // onStart calls from stacking wrappers.
                window.setCallback(new TapController((int) Utils.LoadPreferences("SRZ_ACTIVE_SOUND", getContext(), "int", 0) > 0, window, oldCallback));
            }
        }
    }
}
