/*
 * Runs as a sticky foreground service under notification id 2001 with no playback logic of its
 * own; onCompletion and onDestroy add nothing beyond the base class.
 */
package com.dravafen.app.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;

import com.dravafen.app.activity.manager.NotificationManager;

public class PlayerMusicService extends Service implements MediaPlayer.OnCompletionListener {

    private NotificationManager notificationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = NotificationManager.getNotiFicationUtilsManager();
        Notification notification = notificationManager
                .buildNotification(this);

        // Below API 18 an empty Notification is used instead of the one built by
        // NotificationManager.
        if (android.os.Build.VERSION.SDK_INT < 18) {
            startForeground(2001, new Notification());
        } else {
            startForeground(2001, notification);
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, in which case
        // the intent may arrive as null.
        return START_STICKY;
    }


    /**
     * 销毁播放器服务
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 一首歌播放完毕时候的回调方法
     */
    @Override
    public void onCompletion(MediaPlayer mp) {

    }
}
