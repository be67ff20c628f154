/*
 * Builds and updates one ongoing, low-priority notification whose body is a custom remote layout
 * with three text fields. One shared instance, handed out by the synchronized accessor, keeps the
 * system notification service, the last built Notification and its RemoteViews between calls.
 * buildNotification must run first: on Android O and later it creates the channel once per
 * instance, then stores the notification without posting it. setNotificationManagerContent fills
 * the layout and posts the notification under id 2001, and canceNotify removes it.
 */
package com.dravafen.app.activity.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.widget.RemoteViews;

import com.dravafen.app.R;
import com.dravafen.app.DravaFenApplication;

public class NotificationManager {
    /**
     * Layout shown as the notification body; it stays null until buildNotification runs, and
     * setNotificationManagerContent only fills it once it is non-null.
     */
    public RemoteViews remoteViews;
    private static final String NOTIFICATION_CHANNEL_NAME = "BackgroundLocation";
    private static NotificationManager notificationManager1;
    private android.app.NotificationManager notificationManager = null;
    boolean isCreateChannel = false;
    private Notification notification;
    /**
     * Locks on the class so that concurrent first calls create only one instance; every call takes
     * the lock, even after the instance exists.
     */
    public static NotificationManager getNotiFicationUtilsManager() {
        synchronized (NotificationManager.class) {
            if (notificationManager1 == null) {
                notificationManager1 = new NotificationManager();
            }
        }
        return notificationManager1;
    }

    public Notification buildNotification(Context context) {
        Notification.Builder builder = null;
        notification = null;
        // The system service is looked up once and kept for the later cancel and notify calls.
        if (notificationManager == null) {
            notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is the package name with "1" appended, so for a package "a.b" it is
            // "a.b1".
            String channelId = context.getPackageName() + "1";
            // The flag limits channel creation to the first build on this instance.
            if (!isCreateChannel) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId,
                        NOTIFICATION_CHANNEL_NAME, android.app.NotificationManager.IMPORTANCE_LOW);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.BLUE);
                notificationChannel.setShowBadge(true); //是否在久按桌面图标时显示此渠道的通知
                notificationManager.createNotificationChannel(notificationChannel);
                isCreateChannel = true;
            }
            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
        }
        remoteViews = new RemoteViews(DravaFenApplication.INSTANCE.getPackageName(), R.layout.notify_patrol_msg);
        builder.setSmallIcon(R.drawable.app_icon_check)
                .setPriority(Notification.PRIORITY_MIN)
                .setOngoing(true)
                .setContentTitle(context.getString(R.string.app_name))
                .setContent(remoteViews)
                .setWhen(System.currentTimeMillis());
        // Notification.Builder.build() exists from API 16; older devices use getNotification
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = builder.build();
        } else {
            //android 16 以下
            notification = builder.getNotification();
        }
        return notification;
    }
    public void setNotificationManagerContent(
            String all_time, String up_number, String good_ratio) {
        // Removes every occurrence of the character 钟 from the first two values, so "5钟" becomes
        // "5"; good_ratio is shown unchanged.
        if (all_time.contains("钟")) {
            all_time = all_time.replaceAll("钟", "");
        }
        if (up_number.contains("钟")) {
            up_number = up_number.replaceAll("钟", "");
        }
        if (remoteViews != null) {
            remoteViews = new RemoteViews(DravaFenApplication.INSTANCE.getPackageName(), R.layout.notify_patrol_msg);
            remoteViews.setTextViewText(R.id.all_time,all_time);
            remoteViews.setTextViewText(R.id.up_number,up_number);
            remoteViews.setTextViewText(R.id.good_ratio,good_ratio);
        }
        // Nothing is posted until buildNotification has stored a notification; cancelling and then
        // notifying under the same id 2001 replaces the one on screen.
        if (notification!=null){
            notification.contentView = remoteViews;
            notificationManager.cancel(2001);
            notificationManager.notify(2001, notification);
        }
    }

    /**
     * Uses the service fetched in buildNotification, so that method must have run on this instance
     * first.
     */
    public void canceNotify(){
        notificationManager.cancel(2001);
    }
}
