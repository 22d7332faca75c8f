/*
 * Adds web banners to the backend store before the home starts, so the banner list loads them
 * together with the seeded ones. A test then finds a banner by swiping and taps its Open button. A
 * challenge banner must open the challenge info screen with the challenge in the intent extra. A
 * web banner must hand a view intent to another app and leave the home in front.
 */
package solderel.topya.home;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;

import solderel.topya.Model.ChallengeClass;
import solderel.topya.R;
import solderel.topya.coach.CoachMainActivity;
import solderel.topya.parent.ParentMainActivity;
import solderel.topya.player.freestyle.FreeStyleChallengeFragmentOneInfoActivity;
import stand_in.Data;

import static org.junit.Assert.assertEquals;

/** The promoted banners on the homes: a challenge banner opens the challenge, a web banner the browser. */
public class BannerTest extends HomeScreenTest {

    private void addWebBanner() {
        addWebBanner(4, "Summer camp sign-up", "https://camp.example.test/summer");
    }

    private void addWebBanner(int id, String description, String destinationHref) {
        // The store is changed only while holding its lock, as every other access in these tests
        // does.
        synchronized (host.backend.store()) {
            Data.Banner banner = new Data.Banner();
            banner.id = id;
            banner.description = description;
            banner.itemType = "Promotion";
            banner.linkName = "Sign up";
            banner.destinationHref = destinationHref;
            banner.image = "img/banner-4.jpg";
            host.backend.store().banners.add(banner);
        }
    }

    /** Swipes the banner list to the banner with the given text and returns its Open button. */
    private View openButtonOf(RecyclerView banners, String description) {
        // Four rows means the three seeded banners plus the one addWebBanner adds, so this helper
        // suits only tests that add exactly one banner.
        waitUntil("banners loaded", () -> banners.getAdapter().getItemCount() == 4);
        for (int i = 0; i < banners.getAdapter().getItemCount(); i++) {
            banners.scrollToPosition(i);
            // The condition never holds, so this simply lets up to 200 ms pass for the scrolled-to
            // row to bind before the search.
            host.waitUntil(() -> false, 200);
            View shown = withText(description);
            // btn_ok is looked up under the text's parent, so the Open button must sit in the same
            // row layout as the description.
            if (shown != null) return ((View) shown.getParent()).findViewById(R.id.btn_ok);
        }
        // Reached when no position showed the text.
        throw new AssertionError(description + " not shown");
    }

    @Test
    public void challengeBannerOpensTheChallenge() {
        addWebBanner();
        CoachMainActivity home = startAs("coach1", "coach1pass", CoachMainActivity.class);
        RecyclerView banners = (RecyclerView) home.findViewById(R.id.my_recycler_view_banner);
        // The first seeded banner has no link, so its Open button stays INVISIBLE.
        assertEquals(View.INVISIBLE, openButtonOf(banners, "Welcome to the new season!").getVisibility());
        View open = openButtonOf(banners, "Can you beat the Rainbow flick? Join the challenge!");
        assertEquals(View.VISIBLE, open.getVisibility());
        click(open);
        FreeStyleChallengeFragmentOneInfoActivity screen = waitFor(FreeStyleChallengeFragmentOneInfoActivity.class);
        ChallengeClass challenge = (ChallengeClass) screen.getIntent().getSerializableExtra("EXTRA_CHALLENGE");
        assertEquals("Rainbow flick", challenge.name);
        // The challenge passed on carries the href the banner pointed at.
        assertEquals("v2/Challenges/2", challenge.href);
    }

    @Test
    public void webBannerOpensTheBrowser() {
        addWebBanner();
        ParentMainActivity home = startAs("parent1", "parent1pass", ParentMainActivity.class);
        RecyclerView banners = (RecyclerView) home.findViewById(R.id.my_recycler_view_banner);
        View open = openButtonOf(banners, "Summer camp sign-up");
        assertEquals(View.VISIBLE, open.getVisibility());
        click(open);
        waitUntil("browser asked", () -> !host.external.isEmpty());
        assertEquals(Intent.ACTION_VIEW, lastExternal().getAction());
        assertEquals("https://camp.example.test/summer", lastExternal().getDataString());
        // The home stays in front because the link is handed to another app.
        assertEquals(home, host.current());
    }

    /** Further along, the list reuses the row of a banner without a link; its Open button shows again. */
    @Test
    public void aReusedBannerRowShowsItsOpenButton() {
        addWebBanner();
        addWebBanner(5, "Winter camp sign-up", "https://camp.example.test/winter");
        CoachMainActivity home = startAs("coach1", "coach1pass", CoachMainActivity.class);
        RecyclerView banners = (RecyclerView) home.findViewById(R.id.my_recycler_view_banner);
        // Five rows: the three seeded banners plus the two added above.
        waitUntil("banners loaded", () -> banners.getAdapter().getItemCount() == 5);
        // The tap goes to the Open button in the same row as the text found after scrolling.
        click(((View) scrollTo(banners, "Winter camp sign-up").getParent()).findViewById(R.id.btn_ok));
        waitUntil("browser asked", () -> !host.external.isEmpty());
        assertEquals("https://camp.example.test/winter", lastExternal().getDataString());
    }
}
