/*
 * Checks the sport and sit day pagers reached from the main page's cards on a clip account. Each
 * test clicks a card's clickable area and finds the pager fragment by tag. It asserts that the
 * pager opens on TODAY and waits until the pager has child views. Then it moves one page back and
 * forward again, and for each move waits until that day's page has hidden its loading view. The
 * previous day's position must also be recorded as the current date in the shared
 * ServerTransaction detail data.
 */
package com.dravafen.fragment.me.detail;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dravafen.app.R;
import com.dravafen.app.activity.DravaFenMainActivity;
import com.dravafen.app.model.ProductType;
import com.dravafen.app.model.ServerTransaction;
import com.dravafen.fragment.DravaFenMyFragment;
import com.dravafen.fragment.Screens;
import com.dravafen.fragment.me.SenseMySitFragment;
import com.dravafen.fragment.me.SenseMySportFragment;
import com.dravafen.host.AppHost;
import com.dravafen.stub.device.StandInDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sport and sit day pagers, opened from the main page's sport and sit cards. */
@RunWith(RobolectricTestRunner.class)
public class DayPagersTest {
    /**
     * The position the pagers open on. The previous day is one position lower, so day positions
     * and page positions match one to one.
     */
    private static final int TODAY = Integer.MAX_VALUE - 1;

    @Test
    public void sportPagerOpensOnTodayAndLoadsEachDayItShows() throws Exception {
        DravaFenMainActivity main = openMain("sportpager@example.com", "C0:FF:EE:00:00:33");
        Screens.click(child(main, SenseMySportFragment.class).getView().findViewById(R.id.ll_click));
        DravaFenSportChartFragments pager = Screens.fragment(main, "DravaFenSportChartFragments");
        ViewPager days = pager.getView().findViewById(R.id.viewpage_uthsleep);
        assertEquals(TODAY, days.getCurrentItem());
        // Once its pages are up: a day's figures that come back before its page is attached don't show
        AppHost.await(() -> days.getChildCount() > 0);
        // Switching without smooth scrolling changes the current item at once, so the page for
        // TODAY - 1 is created straight away.
        days.setCurrentItem(TODAY - 1, false);
        showsLoadedDay(pager, TODAY - 1);
        // The sport detail data keeps the pager position itself as its current date, so moving
        // back one page gives TODAY - 1.
        assertEquals(TODAY - 1, ServerTransaction.getInstance().getmSportDetailData().getmCurDate());
        days.setCurrentItem(TODAY, false);
        showsLoadedDay(pager, TODAY);
    }

    @Test
    public void sitPagerOpensOnTodayAndLoadsEachDayItShows() throws Exception {
        DravaFenMainActivity main = openMain("sitpager@example.com", "C0:FF:EE:00:00:34");
        Screens.click(child(main, SenseMySitFragment.class).getView().findViewById(R.id.ll_click));
        DravaFenSitpieChartFragments pager = Screens.fragment(main, "DravaFenSitpieChartFragments");
        ViewPager days = pager.getView().findViewById(R.id.viewpage_uthsleep);
        assertEquals(TODAY, days.getCurrentItem());
        // Once its pages are up: a day's figures that come back before its page is attached don't show
        AppHost.await(() -> days.getChildCount() > 0);
        days.setCurrentItem(TODAY - 1, false);
        showsLoadedDay(pager, TODAY - 1);
        // Same check as the sport pager, but through the sit detail data.
        assertEquals(TODAY - 1, ServerTransaction.getInstance().getmSitDetailData().getmCurDate());
        days.setCurrentItem(TODAY, false);
        showsLoadedDay(pager, TODAY);
    }

    private static DravaFenMainActivity openMain(String user, String address) throws Exception {
        return Screens.open(DravaFenMainActivity.class, ProductType.Clip, user,
                new StandInDevice(StandInDevice.CLIP, address));
    }

    /**
     * Finds the first child fragment of the "TabMy" fragment that is of the given type. It fails
     * the test with an AssertionError if none is there, instead of returning null.
     */
    private static <T extends Fragment> T child(DravaFenMainActivity main, Class<T> type) {
        DravaFenMyFragment me = Screens.fragment(main, "TabMy");
        for (Fragment f : me.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** The day's page has left its loading state: the pager asked for that day's figures. */
    private static void showsLoadedDay(Fragment pager, int day) {
        AppHost.await(() -> {
            for (Fragment page : pager.getChildFragmentManager().getFragments()) {
                // A page is matched by its "POS" argument and must have a view. A page that still
                // has no view is skipped, so the wait keeps polling until that page is attached.
                if (page.getArguments().getInt("POS") == day && page.getView() != null) {
                    return page.getView().findViewById(R.id.ll_load).getVisibility() == View.GONE;
                }
            }
            return false;
        });
    }
}
