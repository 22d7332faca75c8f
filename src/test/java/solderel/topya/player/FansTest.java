package solderel.topya.player;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import java.util.List;

import solderel.topya.R;
import solderel.topya.player.fans.FansActivity;
import solderel.topya.player.fans.FansFragment1;
import solderel.topya.player.fans.FansFragment2;
import solderel.topya.player.fans.FansFragment3;
import solderel.topya.player.fans.FansFragment4;
import solderel.topya.player.fans.FansUserInfoActivity;
import solderel.topya.player.fans.FansUserInfoFragment1;
import solderel.topya.player.profile.ProfileSettingsActivity;
import stand_in.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FansTest extends PlayerScreensTest {

    /**
     * Passing false for smooth scrolling switches pages at once, with no animation to wait out.
     */
    private void tab(FansActivity screen, int index) {
        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(index, false);
    }

    /**
     * The title is looked up inside the toolbar, so only the toolbar's mainTitle is read.
     */
    private String mainTitle(FansUserInfoActivity screen) {
        return text(screen.findViewById(R.id.toolbar_actionbar).findViewById(R.id.mainTitle));
    }

    /**
     * Runs the check while holding the store's lock, so the backend cannot change the data
     * mid-read; it is polled from inside waitUntil.
     */
    private boolean stored(java.util.function.BooleanSupplier condition) {
        synchronized (host.backend.store()) {
            return condition.getAsBoolean();
        }
    }

    /** The feed's first row once the filter at the given position has reloaded it. */
    private String firstAfterPicking(RecyclerView feed, AutoCompleteTextView filter, int position) {
        // The feed counts as reloaded only once it has a new adapter and at least one row, so a
        // first row left over from the old adapter is never read.
        RecyclerView.Adapter before = feed.getAdapter();
        pick(filter, position);
        waitUntil("feed reloaded", () -> feed.getAdapter() != before && feed.getChildCount() > 0);
        return rowTexts(feed).get(0);
    }

    @Test
    public void theFeedFollowsItsSortFilter() {
        FansActivity screen = openFromHome("kid1", "kid1pass", "Fans", FansActivity.class);
        View page = page(screen, FansFragment1.class);
        RecyclerView feed = list(page);
        AutoCompleteTextView filter = (AutoCompleteTextView) page.findViewById(R.id.filterTxt);
        // The default sort puts the Keepy-uppy 20 challenge first.
        assertTrue(rows(feed, 1).size() > 0 && rowTexts(feed).get(0).startsWith("Keepy-uppy 20 "));

        // Filter positions 2 and 4 put Toe Taps first and position 1 restores the default order;
        // after position 4 the feed holds a single item.
        assertTrue(firstAfterPicking(feed, filter, 2).startsWith("Toe Taps "));
        assertTrue(firstAfterPicking(feed, filter, 1).startsWith("Keepy-uppy 20 "));
        assertTrue(firstAfterPicking(feed, filter, 4).startsWith("Toe Taps "));
        assertEquals(1, feed.getAdapter().getItemCount());
    }

    @Test
    public void highFivesAndPlaysAChallengeInTheFeed() {
        activeFan(1, 2, "2026-12-01T10:00:00"); // player1 follows kid1
        FansActivity screen = openFromHome("player1", "player1pass", "Fans", FansActivity.class);
        View row = rows(list(page(screen, FansFragment1.class)), 1).get(0);
        assertTrue(texts(row), texts(row).startsWith("Keepy-uppy 20 "));

        // Tapping the friends area gives a high five and raises the shown count to 1 at once.
        click(row.findViewById(R.id.openLayoutFriends));
        assertEquals("1", text(row.findViewById(R.id.countHighFives)));
        // Tapping the team image plays the video in an outside app, which the host records as an
        // ACTION_VIEW intent.
        click(row.findViewById(R.id.imageHomeTeam));
        waitUntil("video played", () -> !host.external.isEmpty());
        assertEquals(Intent.ACTION_VIEW, host.external.get(0).getAction());
        // Highlight index 2 must end with exactly one high five, from user 1, and a view count of
        // 3.
        waitUntil("high five and view stored", () -> stored(() -> {
            Data.Highlight h = host.backend.store().highlights.get(2);
            return h.highFives.size() == 1 && h.highFives.get(0).user == 1 && h.views == 3;
        }));
    }

    @Test
    public void aSkillHighFiveStaysGivenWhenTheFeedIsShownAgain() {
        activeFan(1, 2, "2026-12-01T10:00:00"); // player1 follows kid1
        synchronized (host.backend.store()) {
            // Lets fans see highlight index 1, so a skill row appears in player1's feed beside the
            // challenge.
            host.backend.store().highlights.get(1).viewableToFans = true;
        }
        FansActivity screen = openFromHome("player1", "player1pass", "Fans", FansActivity.class);
        View row = skillRow(list(page(screen, FansFragment1.class)));
        click(row.findViewById(R.id.openLayoutFriends));
        assertEquals("1", text(row.findViewById(R.id.high_five_count)));

        // Leaving for the search page and coming back shows the feed again. A second tap must
        // leave the count at 1, so the high five is not given twice.
        tab(screen, 3);
        page(screen, FansFragment4.class);
        tab(screen, 0);
        row = skillRow(list(page(screen, FansFragment1.class)));
        click(row.findViewById(R.id.openLayoutFriends));
        assertEquals("1", text(row.findViewById(R.id.high_five_count)));
    }

    private View skillRow(RecyclerView feed) {
        // Skill rows are told apart from challenge rows by holding a video thumbnail view.
        waitUntil("skill row shown", () -> rows(feed, 1).stream().anyMatch(r -> r.findViewById(R.id.video_thumbnail) != null));
        return rows(feed, 1).stream().filter(r -> r.findViewById(R.id.video_thumbnail) != null).findFirst().get();
    }

    @Test
    public void removesAFanFromMyFans() {
        FansActivity screen = openFromHome("player1", "player1pass", "Fans", FansActivity.class);
        tab(screen, 1);
        View row = rows(list(page(screen, FansFragment2.class)), 1).get(0);
        assertTrue(texts(row), texts(row).startsWith("kid1 "));

        click(row.findViewById(R.id.linearRemoveFan));
        // Removal is confirmed once the store no longer holds kid1's link to player1.
        waitUntil("fan removed", () -> stored(() -> host.backend.store().fan(2, 1) == null));
    }

    @Test
    public void opensAPlayerIFollowSeesHisFansAndUnfollowsHim() {
        FansActivity screen = openFromHome("kid1", "kid1pass", "Fans", FansActivity.class);
        tab(screen, 2);
        // The first followed player opens in the player info screen, titled with that player's
        // name.
        click(rows(list(page(screen, FansFragment3.class)), 1).get(0));
        FansUserInfoActivity player = waitFor(FansUserInfoActivity.class);
        assertEquals("player1", mainTitle(player));
        TextView button = (TextView) player.findViewById(R.id.button);
        waitUntil("unfollow offered", () -> "Unfollow".equals(text(button)));
        RecyclerView fans = list(page(player, FansUserInfoFragment1.class));
        // player1's fans list must hold exactly one row, kid1.
        assertTrue(rowTexts(fans).toString(), rows(fans, 1).size() == 1 && rowTexts(fans).get(0).startsWith("kid1 "));

        click(button);
        // Unfollowing deletes kid1's link to player1 in the store.
        waitUntil("unfollowed", () -> stored(() -> host.backend.store().fan(2, 1) == null));
    }

    /**
     * Switches to the search page, enters the name and taps Search. The list fills asynchronously,
     * so callers wait on its rows.
     */
    private RecyclerView search(FansActivity screen, String name) {
        tab(screen, 3);
        View page = page(screen, FansFragment4.class);
        ((EditText) page.findViewById(R.id.txtUsername)).setText(name);
        click(page.findViewById(R.id.btnSearch));
        return list(page);
    }

    @Test
    public void searchesPlayersByNameAndAsksToFollowOne() {
        FansActivity screen = openFromHome("kid1", "kid1pass", "Fans", FansActivity.class);
        RecyclerView found = search(screen, "kid");
        List<View> rows = rows(found, 2);
        // Searching kid matches two players, and the second one is kid2.
        assertEquals(2, found.getAdapter().getItemCount());
        assertTrue(rowTexts(found).get(1), rowTexts(found).get(1).startsWith("kid2 "));

        click(rows.get(1));
        FansUserInfoActivity player = waitFor(FansUserInfoActivity.class);
        View button = player.findViewById(R.id.button);
        TextView name = player.findViewById(R.id.players_name);
        // The follow button is only tapped once kid2's profile has loaded and the button is
        // enabled.
        waitUntil("player loaded", () -> "kid2".contentEquals(name.getText()));
        waitUntil("follow offered", button::isEnabled);
        click(button);
        waitUntil("request stored", () -> stored(() -> host.backend.store().fan(2, 7) != null));
        synchronized (host.backend.store()) {
            // A new follow request is stored as Pending.
            assertEquals("Pending", host.backend.store().fan(2, 7).status);
        }
        // The button turns off after the request, so it cannot be sent twice.
        waitUntil("button off", () -> !button.isEnabled());
    }

    @Test
    public void findingMyselfOpensMyProfile() {
        FansActivity screen = openFromHome("kid1", "kid1pass", "Fans", FansActivity.class);
        // Searching Kim finds kid1 itself, and tapping one's own row opens the profile settings
        // instead of the player info screen.
        click(rows(search(screen, "Kim"), 1).get(0));
        waitFor(ProfileSettingsActivity.class);
    }
}
