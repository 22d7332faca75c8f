package solderel.topya.utils;

import android.content.Intent;

import org.junit.Test;

import solderel.topya.AppTest;
import solderel.topya.R;
import solderel.topya.parent.ParentMainActivity;

import static org.junit.Assert.assertEquals;

public class VimeoVideoTest extends AppTest {

    @Test
    public void howToPlayPlaysTheVideoOfThePlayerConfig() {
        ParentMainActivity home = startAs("parent1", "parent1pass", ParentMainActivity.class);
        click(home.findViewById(R.id.row5_coach));
        // The host collects intents without a component here, so this waits for the player
        // hand-off.
        waitUntil("the video player opened", () -> !host.external.isEmpty());
        Intent play = host.external.get(0);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(host.backend.baseUrl() + "video/vimeo-147336763-360.mp4", play.getDataString());
        assertEquals("video/mp4", play.getType());
    }
}
