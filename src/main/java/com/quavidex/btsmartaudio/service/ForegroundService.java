/*
 * Puts a service into the foreground with a low-priority notification titled with the app name.
 * showForeground is shared: PlayService calls it on itself and then starts this service, which
 * calls it on itself too, stops itself at once and, while being destroyed, removes its own
 * foreground state and notification. Both services post under notification id 423, so they share
 * one notification slot. On API 26 and above a notification channel named after the app is created
 * first, because notifications there require a channel.
 */
package com.quavidex.btsmartaudio.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.quavidex.btsmartaudio.BTAudioAplication;
import com.quavidex.btsmartaudio.R;

public class ForegroundService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs in onCreate, so the notification is posted before stopSelf() lets the service be
        // destroyed.
        ForegroundService.showForeground(this);
        this.stopSelf();
    }

    public static void showForeground(Service service) {
        // The app name string serves as both channel id and channel name; re-creating a channel
        // with an existing id does not make a duplicate, so calling this on every start is
        // harmless.
        String id = BTAudioAplication.getInstance().getString(R.string.app_name);
        Notification notification;
        NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The platform builder with setChannelId is used from API 26 on; older releases use the
        // support builder, which has no channel and takes PRIORITY_MIN and a different icon
        // resource instead.
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannel(new NotificationChannel(id, id, NotificationManager.IMPORTANCE_LOW));
            Notification.Builder builder = new Notification.Builder(service).setChannelId(id);
            builder.setContentTitle(BTAudioAplication.getInstance().getString(R.string.app_name))
                    .setContentText("")
                    .setSmallIcon(R.mipmap.ic_launcher);
            notification = builder.build();
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(service);
            builder.setContentTitle(BTAudioAplication.getInstance().getString(R.string.app_name))
                    .setContentText("")
                    .setWhen(System.currentTimeMillis())
                    .setPriority(Notification.PRIORITY_MIN)
                    .setSmallIcon(R.drawable.logo)
                    .setAutoCancel(true);
            notification = builder.build();
        }
        // The fixed id 423 ties the notification to this service's foreground state; posting again
        // with the same id from the other service replaces it rather than adding a second one.
        service.startForeground(423, notification);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true removes the notification together with this service's foreground state.
        stopForeground(true);
    }
}
