/*
 * Checks that executeMethodOn finds a method by name on a target object and runs it on the
 * dispatch queue it is given. With NORMAL, the call runs on a thread other than the main looper's
 * and releases a latch that the test waits on. With MAIN, it runs on the main looper's thread, and
 * only after the test idles the shadowed main looper. A method name the target lacks is refused
 * with NoSuchMethodException.
 */
package com.android.framework.gcd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = ICVariantDispatchApplication.class)
public class ICVariantDispatchApplicationTest {

    /**
     * Records the argument and the thread of its single call, then releases done so the waiting
     * test can read both; the fields are volatile because a background thread writes them.
     */
    public static class Target {
        final CountDownLatch done = new CountDownLatch(1);
        volatile String arg;
        volatile Thread thread;

        public void work(String value) {
            arg = value;
            thread = Thread.currentThread();
            done.countDown();
        }
    }

    @Test
    public void executeMethodOnRunsTheNamedMethodOnTheNamedQueue() throws Exception {
        Target background = new Target();
        ICVariantDispatchApplication.executeMethodOn(ICDispatch.NORMAL, background, "work", "uid");
        // await returns false on timeout instead of throwing, so a call that never ran shows up
        // below as a failed assertion on a null argument.
        background.done.await(5, TimeUnit.SECONDS);
        assertEquals("uid", background.arg);
        assertNotSame(Looper.getMainLooper().getThread(), background.thread);

        Target main = new Target();
        ICVariantDispatchApplication.executeMethodOn(ICDispatch.MAIN, main, "work", "x");
        // Under Robolectric, queued main-looper work runs only when the looper is idled, so
        // main.thread is still null until this call.
        ShadowLooper.idleMainLooper();
        assertSame(Looper.getMainLooper().getThread(), main.thread);
    }

    @Test(expected = NoSuchMethodException.class)
    public void anUnknownMethodIsRefused() throws Exception {
        ICVariantDispatchApplication.executeMethodOn(ICDispatch.NORMAL, new Target(), "missing");
    }
}
