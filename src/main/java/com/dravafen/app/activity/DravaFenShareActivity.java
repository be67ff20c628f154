/*
 * Captures the window and shares it as a PNG. takeScreenShot and takeMapScreenShot fill
 * mShareBitmap from the decor view's drawing cache without the status bar; openShare passes it to
 * the static share, which writes it to screenshot.png in the cache folder and sends an ACTION_SEND
 * chooser with a FileProvider content URI. takeMapScreenShot also draws mMapBitmap onto the
 * capture and then releases it, so setmMapBitmap must be called before each call.
 */
package com.dravafen.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.Window;

import com.dravafen.app.util.FileCacheUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DravaFenShareActivity extends DravaFenUpgradeActivity {
    /**
     * Map image to draw over the capture; takeMapScreenShot recycles it and clears this field.
     */
    private Bitmap mMapBitmap;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    public void setmMapBitmap(Bitmap mapBitmap) {
        this.mMapBitmap = mapBitmap;
    }

    /**
     * Shares whatever the last successful capture stored in mShareBitmap.
     */
    public void openShare() {
        share(this, mShareBitmap);
    }

    /**
     * Saves the captured bitmap as SCREEN_SHOT_NAME in the app's folder and opens the share sheet
     * on it through the app's FileProvider.
     */
    static void share(Activity activity, Bitmap bitmap) {
        File file = new File(FileCacheUtil.getDirCache("/dravafen"), SCREEN_SHOT_NAME);
        // try-with-resources closes the stream even when writing fails; on an IOException no
        // intent is sent.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/png");
        // The authority string must match the FileProvider declared by the app, or getUriForFile
        // throws; the read grant lets the chosen app open the content URI.
        send.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, "com.dravafen.app.provider", file));
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(send, null));
    }

    /**
     * The same file name and folder as the run map's onMapScreenShot, so each capture replaces the
     * last.
     */
    static final String SCREEN_SHOT_NAME = "screenshot.png";
    private Rect frame = new Rect();
    private Bitmap mShareBitmap;

    /**
     * Same crop as the run map: rows above frame.top are removed, so a 1080x1920 cache with
     * frame.top 72 gives 1080x1848.
     */
    public boolean takeScreenShot() {
        boolean ret = false;
        Window window = getWindow();
        if (window == null) {
            return ret;
        }
        View decorView = window.getDecorView();
        if (decorView == null || decorView.getVisibility() != View.VISIBLE) {
            return ret;
        }

        synchronized (decorView) {
            boolean drawingCacheEnabled = decorView.isDrawingCacheEnabled();
            if (!drawingCacheEnabled)
                decorView.setDrawingCacheEnabled(true);
            decorView.buildDrawingCache();
            Bitmap decorBitmap = decorView.getDrawingCache();
            if (decorBitmap == null) {
                return ret;
            }
            decorView.getWindowVisibleDisplayFrame(frame);
            int statusBarHeight = frame.top;
            mShareBitmap = Bitmap.createBitmap(decorBitmap, 0, statusBarHeight,
                    decorBitmap.getWidth(), decorBitmap.getHeight()
                            - statusBarHeight);
            if (decorView.isDrawingCacheEnabled())
                decorView.destroyDrawingCache();
            ret = true;
        }
        return ret;
    }

    /**
     * startx and starty are the pixel offset, within the cropped capture, of the map image's
     * top-left corner.
     */
    public boolean takeMapScreenShot(int startx, int starty) {
        boolean ret = false;
        Window window = getWindow();
        if (window == null) {
            return ret;
        }
        View decorView = window.getDecorView();
        if (decorView == null || decorView.getVisibility() != View.VISIBLE) {
            return ret;
        }

        synchronized (decorView) {
            boolean drawingCacheEnabled = decorView.isDrawingCacheEnabled();
            if (!drawingCacheEnabled)
                decorView.setDrawingCacheEnabled(true);
            decorView.buildDrawingCache();
            Bitmap decorBitmap = decorView.getDrawingCache();
            if (decorBitmap == null) {
                return ret;
            }
            decorView.getWindowVisibleDisplayFrame(frame);
            int statusBarHeight = frame.top;
            mShareBitmap = Bitmap.createBitmap(decorBitmap, 0, statusBarHeight,
                    decorBitmap.getWidth(), decorBitmap.getHeight()
                            - statusBarHeight);
            Canvas canvas = new Canvas(mShareBitmap);
            canvas.drawBitmap(mMapBitmap, startx, starty, null);
            // Freed right after it is drawn; the field is cleared so the recycled bitmap cannot be
            // drawn again.
            mMapBitmap.recycle();
            mMapBitmap = null;
            if (decorView.isDrawingCacheEnabled())
                decorView.destroyDrawingCache();
            ret = true;
        }
        return ret;
    }
}
