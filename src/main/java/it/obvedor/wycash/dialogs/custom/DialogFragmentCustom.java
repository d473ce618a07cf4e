/*
 * Base for fragment dialogs that inflate a layout given by the subclass, make themselves
 * non-cancelable and pass the view to the subclass's bindView. A static loaded flag is set when a
 * view is created and cleared on dismiss, and every instance shares it. onStart makes the window
 * background transparent, stretches the width in portrait, and wraps the window callback in a
 * TapController once. The TapController receives whether the stored sound preference is above
 * zero.
 */
package it.obvedor.wycash.dialogs.custom;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.controllers.TapController;
import it.obvedor.wycash.interfaces.IDialog;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.utils.DebugLogger;

public abstract class DialogFragmentCustom extends DialogFragment implements IDialog {
    public static final String TAG = "dialog_custom";
    /**
     * When set, it replaces the base onDismiss handling instead of adding to it.
     */
    public DialogInterface.OnDismissListener dismissListener;
    /**
     * Static, so one dialog's dismissal clears it for every subclass instance.
     */
    public static boolean loaded;

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dismissListener != null) dismissListener.onDismiss(dialog);
        else super.onDismiss(dialog);
        loaded = false;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Reports false once the fragment is being removed, even if the window is still on screen.
     */
    @Override
    public boolean isShowing() {
        return getDialog() != null && getDialog().isShowing() && !isRemoving();
    }

    public void setDismiss(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Overloads rather than overrides the framework method because of the extra viewId, so
     * subclasses must call it from their own onCreateView. The instaceDialog hook runs before
     * bindView receives the inflated view.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState, int viewId) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(viewId, container, false);
        instaceDialog();
        loaded = true;
        setCancelable(false);
        bindView(view);
        return view;
    }

    protected abstract void bindView(View view);

    protected void instaceDialog() {
    }

    /**
     * Uses the root of the focused view, or else the root of the window's decor view. It returns
     * null when the dialog or window is missing and the lookup throws.
     */
    public View getRootView() {
        try {
            return (getDialog().getCurrentFocus() != null ? getDialog().getCurrentFocus() : getDialog().getWindow().getDecorView()).getRootView();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isLoaded() {
        return loaded;
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

    public abstract void show(FragmentManager manager);

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            attachTapInterceptor(dialog.getWindow());
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (WycashModels.isPotrait())
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * The previous callback is handed to the TapController. The instanceof check prevents wrapping
     * twice, since onStart can run more than once.
     */
    private void attachTapInterceptor(Window window) {
        if (window == null)
            return;
        Window.Callback original = window.getCallback();

        // Evita doppie installazioni
        if (original instanceof TapController) {
            return;
        }
        // The preference SRZ_ACTIVE_SOUND is read as an int with default 0, and any positive value
        // passes true.
        window.setCallback(
                new TapController(
                        (Integer) Utils.LoadPreferences("SRZ_ACTIVE_SOUND", getContext(), "int", 0) > 0,
                        window,
                        original
                )
        );

    }
}
