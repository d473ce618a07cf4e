/*
 * Builds and posts a local notification from a title and message held in mutable fields, which the
 * setters may change before createLocalPushNotification reads them through the getters. The
 * channel id passed to the builder is the app name string. When the sing flag is set, default
 * vibration and sound are added.
 */
package it.obvedor.wycash.controllers;

import android.app.Notification;
import android.content.Context;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import it.obvedor.wycash.R;

public class PushNotificationsController {

    private String title;
    private String message;
    private boolean sing;
    private final Context mContext;

    public PushNotificationsController(final Context context, String title, String message, boolean sing) {
        this.title = title;
        this.message = message;
        this.sing = sing;
        this.mContext = context;
    }

    public void createLocalPushNotification() {

        // Auto-cancel is off, so tapping the notification does not remove it.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(mContext,mContext.getString(R.string.app_name))
                        .setSmallIcon(R.drawable.ic_notifiche)
                        .setContentTitle(getTitle())
                        .setContentText(getMessage())
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setAutoCancel(false);

        if(isSing()){
            mBuilder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);
        }

        // Posting always uses id 1, so each call replaces the notification shown by the previous
        // call instead of adding another one.
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mContext);

        // notificationId is a unique int for each notification that you must define
        notificationManager.notify(1, mBuilder.build());

    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSing() {
        return sing;
    }

    public void setSing(boolean sing) {
        this.sing = sing;
    }
}
