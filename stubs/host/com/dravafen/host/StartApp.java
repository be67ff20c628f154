/*
 * Polls the top activity between AppHost.run(50) steps until the deadline. Each time it changes,
 * the activity gets AppHost.run(500) more before its decor view is drawn into a bitmap of at least
 * 1×1 pixel and written as a numbered PNG.
 */
package com.dravafen.host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dravafen.app.activity.DravaFenCheckActivity;
import com.dravafen.stub.device.StandInDevice;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): runs the app in Robolectric, its host, as Android would, with
 * the stand-in server and a stand-in clip in range, for -Dstart.seconds (default 30); prints
 * the activity showing and saves a PNG of the screen under target/screens whenever it changes.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("server: " + AppHost.server());
        new StandInDevice(StandInDevice.CLIP, "C0:FF:EE:00:00:01").startAdvertising();
        AppHost.grant();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        AppHost.launch(DravaFenCheckActivity.class, launcher);
        File screens = new File("target/screens");
        screens.mkdirs();
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 30);
        Activity shown = null;
        int n = 0;
        while (System.currentTimeMillis() < end) {
            AppHost.run(50);
            Activity top = AppHost.top();
            if (top != shown) {
                shown = top;
                AppHost.run(500);
                String name = String.format("%02d-%s", ++n, top.getClass().getSimpleName());
                System.out.println("showing: " + top.getClass().getName());
                save(top.getWindow().getDecorView(), new File(screens, name + ".png"));
            }
        }
    }

    private static void save(View view, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
