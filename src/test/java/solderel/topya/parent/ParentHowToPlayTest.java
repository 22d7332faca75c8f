/*
 * Checks that the parent home's how-to-play row hands a video to an outside player, or shows an
 * error and stays home when the server has none.
 */
package solderel.topya.parent;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import solderel.topya.AppTest;
import solderel.topya.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ParentHowToPlayTest extends AppTest {

    @Test
    public void playsTheHowToPlayVideoFromTheHome() {
        ParentMainActivity home = startAs("parent1", "parent1pass", ParentMainActivity.class);
        click(home.findViewById(R.id.row5_coach));
        waitUntil("video handed to a player", () -> !host.external.isEmpty());
        // The first recorded intent must be a VIEW of an mp4 at the backend's video URL.
        Intent video = host.external.get(0);
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("video/mp4", video.getType());
        assertEquals(host.backend.baseUrl() + "video/vimeo-147336763-360.mp4", video.getData().toString());
    }

    @Test
    public void aMissingVideoShowsAnErrorAndStaysHome() {
        synchronized (host.backend.store()) {
            // Emptying the store's vimeo entries makes the video lookup fail.
            host.backend.store().vimeo.clear();
        }
        ParentMainActivity home = startAs("parent1", "parent1pass", ParentMainActivity.class);
        click(home.findViewById(R.id.row5_coach));
        waitUntil("error shown", () -> home.getString(R.string.error_message).equals(ShadowToast.getTextOfLatestToast()));
        // No intent leaves the app and the home remains the current activity.
        assertTrue(host.external.isEmpty());
        assertEquals(home, host.current());
    }
}
