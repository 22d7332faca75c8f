/*
 * Checks that when a BackgroundWorker task throws, the very exception reaches onError on the main
 * thread, onComplete never runs, and the progress dialog shown at the start is closed. The handler
 * writes into a shared list that the test polls while running the UI loop.
 */
package solderel.topya.utils;

import android.app.Activity;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundWorkerTest {

    @Test
    public void failureReachesOnErrorOnTheUiThreadAndClosesTheDialog() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final IOException failure = new IOException("offline");
        final List<Object> calls = new ArrayList<>();
        BackgroundWorker.run(activity, "Loading...", new BackgroundWorker.TaskHandler() {
            @Override
            public Object backgroundTask() throws Exception {
                throw failure;
            }

            @Override
            public void onError(Exception e) {
                calls.add(e);
                // Records whether onError ran on the main looper's thread.
                calls.add(Looper.myLooper() == Looper.getMainLooper());
            }

            @Override
            public void onComplete(Object result) {
                calls.add("completed");
            }
        });
        assertEquals(true, ShadowDialog.getLatestDialog().isShowing());
        // Polls for up to 200 rounds of 10 ms, about two seconds, idling the main looper each
        // round so posted callbacks run; it stops early once anything is recorded.
        for (int i = 0; i < 200 && calls.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Two entries means onError ran once and onComplete added nothing.
        assertEquals(2, calls.size());
        assertSame(failure, calls.get(0));
        assertEquals(true, calls.get(1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
