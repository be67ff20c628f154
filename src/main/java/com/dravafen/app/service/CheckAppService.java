/*
 * Keeps a background service alive on a repeating alarm, and shows or hides a desk view when GPS
 * run events arrive on the event bus. schedule arms an alarm that keeps starting the service, and
 * onDestroy starts it again at once. The two tagged subscribers call showDesk or closeDesk from
 * BaseDialogGpsService.
 */
package com.dravafen.app.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.dravafen.app.tag.GpsTag;

import org.simple.eventbus.Subscriber;

public class CheckAppService extends BaseDialogGpsService {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * @param context 通过AlarmManager循环检测运动模块是否在运行
     */
    public static void schedule(Context context) {
        Intent intent = new Intent(context, CheckAppService.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so calling schedule
        // again replaces the earlier alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                10 * 1000L, pendingIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Intent i = new Intent();
        i.setClass(this, CheckAppService.class);
        startService(i);
    }

    @Subscriber(tag = "RunMap")
    private void notifyMap(String act) {
        showDesk();
    }

    /**
     * @param status 检测运动模块是否在运行
     */
    @Subscriber(tag = "GpsIndicator")
    private void listenerRun(GpsTag.GpsRunStatus status) {
        // Only the show status displays the desk; any other status closes it.
        if (status == GpsTag.GpsRunStatus.show) {
            showDesk();
        } else {
            closeDesk();
        }
    }
}
