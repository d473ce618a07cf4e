/*
 * Shows user messages either as a transient Snackbar or as a modal CustomDialog. The title is
 * picked from the DialogType, and errors can start a looping alert sound. The many generateMessage
 * overloads resolve string resources and default values, then reach one of two core variants. One
 * maps the type to a title and can start the sound. The other takes an explicit title. Both end in
 * showMessage. The sound player is one static MediaPlayer shared across calls, and it is stopped
 * when a dialog is dismissed.
 */
package it.obvedor.wycash.controllers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.snackbar.Snackbar;

import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.obvedor.wycash.R;
import it.obvedor.wycash.dialogs.custom.CustomDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;

public class MessageController {

    /**
     * Shared by makeSound and stopSound. It is only released and replaced when a new error sound
     * starts.
     */
    private static MediaPlayer mpError;

    public static void generateMessage(Context context, Cassiere cassiere, DialogType dialogType, String message,
                                       View.OnClickListener handler) {
        // showError is false here, so no sound plays.
        generateMessage(context, cassiere, dialogType, message, false, handler);
    }

    public static void generateLiteMessage(Context context, View.OnClickListener handler) {
        generateMessage(context, null, DialogType.WARNING, "Operazione non consentita",
                "Limite imposto nella versione Lite", handler);
    }

    public static void generateLiteMessage(Context context) {
        generateLiteMessage(context, null);
    }

    public static void showPrinterError(ReplyPacketData data, Context context, View.OnClickListener handler) {
        // The received string is appended only when it is non-null and non-empty.
        MainLogger.getInstance(context).writeLog("PRINTER ERROR - (" + data.getStatus() + ") " + data.getErrorMessage() +
                (data.getReceivedString() != null && !data.getReceivedString().isEmpty() ? " - " + data.getReceivedString() : ""));
        generateMessage(context, null, DialogType.ERROR, data.getErrorMessage(), handler);

    }

    /**
     * SUCCESS keeps the default title. A type not covered by the switch also keeps it. The error
     * sound plays only for types other than SUCCESS and only when showError is set. Exceptions
     * thrown while showing are logged, not propagated.
     */
    public static void generateMessage(Context context, Cassiere cassiere, DialogType dialogType, String message, boolean showError,
                                        View.OnClickListener handler) {
        String title = "Operazione completata";
        if (!dialogType.equals(DialogType.SUCCESS)) {
            switch (dialogType) {
                case ERROR:
                    title = "Errore";
                    break;
                case WARNING:
                    title = "Attenzione";
                    break;
                case INFO:
                    title = "Info";
                    break;
            }
            if (showError) {
                makeSound(context, R.raw.s_error, true);
            }
        }
        try {
            showMessage(context, cassiere, title, message, dialogType, handler);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

    /**
     * The caller's title is used as given. No sound plays, and exceptions from showMessage reach
     * the caller.
     */
    public static void generateMessage(Context context, Cassiere cassiere, DialogType dialogType, String title, String message
            , View.OnClickListener handler) {
        showMessage(context, cassiere, title, message, dialogType, handler);
    }

    public static void generateMessage(Context context, Cassiere cassiere, DialogType dialogType, String message) {
        generateMessage(context, cassiere, dialogType, message, null);
    }

    public static void generateMessage(Context context, Cassiere cassiere, DialogType dialogType, int messageId) {
        // The resource id is resolved here; no handler is attached.
        generateMessage(context, cassiere, dialogType, context.getString(messageId));
    }

    public static void generateMessage(Context context, DialogType dialogType, String message) {
        generateMessage(context, null, dialogType, message, null);
    }

    public static void generateMessage(Context context, DialogType dialogType, int messageId) {
        generateMessage(context, null, dialogType, context.getString(messageId), null);
    }

    public static void generateMessage(Context context, DialogType dialogType, String message, View.OnClickListener handler) {
        generateMessage(context, null, dialogType, message, handler);
    }

    public static void generateMessage(Context context, DialogType dialogType, int messageId, View.OnClickListener handler) {
        generateMessage(context, null, dialogType, context.getString(messageId), handler);
    }

    public static void generateMessage(Context context, DialogType dialogType, int title, int message) {
        generateMessage(context, dialogType, title, message, null);
    }

    public static void generateMessage(Context context, DialogType dialogType, int title, int message, View.OnClickListener handler) {
        // Both the title and the message are resource ids, so this goes through the explicit-title
        // variant and never plays a sound.
        generateMessage(context, null, dialogType, context.getString(title), context.getString(message), handler);
    }

    public static void stopSound() {
        try {
            if (mpError != null && mpError.isPlaying()) {
                mpError.stop();
                // reset returns the player to its idle state without releasing it. The player
                // stays non-null and is released on the next makeSound.
                mpError.reset();
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }


    private static void makeSound(Context context, int resId, boolean loop) {
        try {
            // A sound that is already playing is not restarted. Only R.raw.s_error is handled; any
            // other id does nothing.
            if (mpError == null || !mpError.isPlaying()) {
                if (resId == R.raw.s_error) {
                    if (mpError != null) {
                        // The previous player is released before a new one is created, so at most
                        // one player holds resources at a time.
                        mpError.release();
                        mpError = null;
                    }
                    mpError = MediaPlayer.create(context, resId);
                    mpError.setLooping(loop);
                    mpError.start();
                }
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

    private static void showMessage(Context context, Cassiere cassiere, String title, String message,
                                    DialogType dialogType, View.OnClickListener handler) {
        // The Snackbar is used only for SUCCESS with a cashier whose showMessaggi is enabled. A
        // SUCCESS without a cashier still opens a dialog.
        if (dialogType.equals(DialogType.SUCCESS) && cassiere != null && cassiere.getShowMessaggi()) {
            makeSnackBar(context, message,handler).show();
        } else {
            CustomDialog dialog = new CustomDialog(context, title, message, dialogType, false, handler);
            // Without this listener, a looping error sound would keep playing after the dialog
            // closes.
            dialog.setOnDismissListener(di -> stopSound());
            dialog.show();
        }
    }


    public static void genereatePopupMessage(Context context, String message) {
        genereatePopupMessage(context, message,null);
    }

    public static void genereatePopupMessage(Context context, String message,View.OnClickListener onClickOnDismiss) {
        makeSnackBar(context, message,onClickOnDismiss).show();
    }

    /**
     * The context must be an Activity or a ContextWrapper whose base context is an Activity. Any
     * other context fails the cast.
     */
    @SuppressLint("InflateParams")
    private static  Snackbar makeSnackBar(Context context, String message,View.OnClickListener handler){
        View rootView;
        View view;
        if (context instanceof Activity) {
            rootView = ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
            // Inflated without a parent, so its layout params are set explicitly further down.
            view = ((Activity) context).getLayoutInflater().inflate(R.layout.toast_info, null);
        } else {
            rootView = ((Activity) ((ContextWrapper) context).getBaseContext()).getWindow().getDecorView().findViewById(android.R.id.content);
            view = ((Activity) ((ContextWrapper) context).getBaseContext()).getLayoutInflater().inflate(R.layout.toast_info, null);
        }
        Snackbar snackbar = Snackbar
                .make(rootView, "", Snackbar.LENGTH_LONG);
        AppCompatTextView textView = view.findViewById(R.id.txtMessage);
        snackbar.getView().setBackgroundColor(Color.TRANSPARENT);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        layout.setPadding(0, 0, 0, 0);
        snackbar.addCallback(new Snackbar.Callback(){
            @Override
            public void onDismissed(Snackbar transientBottomBar, int event) {
                try {
                    super.onDismissed(transientBottomBar, event);
                   if(handler!=null)
                       handler.onClick(transientBottomBar.getView());
                } catch (Exception e) {
                    DebugLogger.getInstance().writeException(e);
                }
            }
        });

        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // The same handler also answers taps on the custom view, so a tap followed by dismissal
        // calls it twice.
        view.setOnClickListener(handler);
        textView.setText(message);
        // Index 0 puts the custom view before the Snackbar's own children.
        layout.addView(view, 0);
        return snackbar;
    }
}
