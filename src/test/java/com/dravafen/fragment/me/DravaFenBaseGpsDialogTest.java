/*
 * Checks that the sport card's walk button on the "TabMy" tab leads through the GPS prompt to the
 * run map. The test opens the clip main activity with no device. It finds the sport card among the
 * "TabMy" fragment's child fragments and clicks the walk icon. Then it idles the main looper so
 * the prompt can appear, presses the prompt's right button, and reads the next activity
 * Robolectric recorded as started.
 */
package com.dravafen.fragment.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.dravafen.app.R;
import com.dravafen.app.activity.DravaFenMainActivity;
import com.dravafen.app.activity.DravaFenRunMapActivity;
import com.dravafen.app.model.ProductType;
import com.dravafen.fragment.DravaFenMyFragment;
import com.dravafen.fragment.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DravaFenBaseGpsDialogTest {

    @Test
    public void theSportCardsGpsPromptOpensTheRunMap() throws Exception {
        DravaFenMainActivity main = Screens.open(DravaFenMainActivity.class, ProductType.Clip, "gps@example.com", null);
        DravaFenMyFragment me = Screens.fragment(main, "TabMy");
        SenseMySportFragment sport = null;
        // The last SenseMySportFragment among the child fragments wins. If there is none, sport
        // stays null and the click below throws.
        for (Fragment f : me.getChildFragmentManager().getFragments()) {
            if (f instanceof SenseMySportFragment) {
                sport = (SenseMySportFragment) f;
            }
        }
        sport.getView().findViewById(R.id.iv_walk).performClick();
        // The walk click posts work to the main looper, and idling runs that work so the prompt
        // exists before getLatestDialog is called.
        shadowOf(Looper.getMainLooper()).idle();

        // GPS is on: the run prompt, whose right button opens the run map.
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.bt_right).performClick();
        // Robolectric records started activities rather than launching them, so the run map is
        // checked by the class name of the recorded intent.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DravaFenRunMapActivity.class.getName(), next.getComponent().getClassName());
    }
}
