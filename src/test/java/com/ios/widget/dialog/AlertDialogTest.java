/*
 * Shows a non-cancelable dialog in a plain activity, then checks that clicking its positive button
 * runs the listener and then closes the dialog.
 */
package com.ios.widget.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.dravafen.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlertDialogTest {

    @Test
    public void aButtonRunsItsListenerThenDismisses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] clicked = new boolean[1];
        AlertDialog dialog = new AlertDialog(activity).builder().setCancelable(false)
                .setMsg("battery low").setPositiveButton("OK", v -> clicked[0] = true);
        dialog.show();
        assertTrue(dialog.isShowing());

        // The button is found by its btn_pos id in the latest dialog Robolectric recorded, and
        // clicked as a user tap would.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();

        assertTrue(clicked[0]);
        assertFalse(dialog.isShowing());
    }
}
