/*
 * Checks the player's Highlights screen and the high-five dialog it shares with a parent's view of
 * a kid. The pager holds skills, challenges and an invite page. Tests tap a row's controls, check
 * the count shown at once, then wait until the backend store agrees, reading it under its lock.
 * High fives are turned into a space-separated list of user ids, so their order can be compared as
 * one string.
 */
package solderel.topya.player;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import solderel.topya.R;
import solderel.topya.parent.ParentMainActivity;
import solderel.topya.parent.my_kids.ParentMyKidsInfoActivity;
import solderel.topya.parent.my_kids.ParentMyKidsInfoFragmentThree;
import solderel.topya.player.highlights.HighlightsActivity;
import solderel.topya.player.highlights.HighlightsFragment1;
import solderel.topya.player.highlights.HighlightsFragment2;
import solderel.topya.player.highlights.HighlightsFragment3;
import solderel.topya.player.highlights.HighlightsHighFivesAndShareDialogActivity;
import stand_in.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HighlightsTest extends PlayerScreensTest {

    /**
     * Linear search by id that fails the test if nothing matches; callers hold the store's lock
     * while using the result.
     */
    private Data.Highlight highlight(int id) {
        for (Data.Highlight h : host.backend.store().highlights) if (h.id == id) return h;
        throw new AssertionError("no highlight " + id);
    }

    private String highFivers(int id) {
        StringBuilder users = new StringBuilder();
        // Ids are appended in stored order, so a high five from user 2 followed by one from user 1
        // gives "2 1".
        for (Data.HighFive f : highlight(id).highFives) users.append(f.user).append(' ');
        return users.toString().trim();
    }

    @Test
    public void hidesMySkillFromFansAndHighFivesIt() {
        HighlightsActivity screen = openFromHome("player1", "player1pass", "Highlights", HighlightsActivity.class);
        View row = rows(list(page(screen, HighlightsFragment1.class)), 1).get(0);
        assertTrue(texts(row), texts(row).startsWith("Toe Taps "));

        // The lock icon hides the skill from fans, which is checked below as viewableToFans being
        // false.
        click(row.findViewById(R.id.iconLock));
        click(row.findViewById(R.id.openLayoutFriends));
        // One high five already exists, so the tap shows 2. The store must then list user 2's high
        // five before player1's.
        assertEquals("2", text(row.findViewById(R.id.countHighFives)));
        waitUntil("high five stored", () -> {
            synchronized (host.backend.store()) {
                return highFivers(1).equals("2 1");
            }
        });
        synchronized (host.backend.store()) {
            assertFalse(highlight(1).viewableToFans);
        }

        click(row.findViewById(R.id.layoutStartHighFivesDialog));
        HighlightsHighFivesAndShareDialogActivity dialog = waitFor(HighlightsHighFivesAndShareDialogActivity.class);
        assertEquals("Toe Taps", text(dialog.findViewById(R.id.txtSubTitle)));
        // The dialog lists both high-fivers by name with kid1 first; rowsOf waits for two rows
        // before their texts are read.
        assertEquals("[kid1 , player1 ]", rowTexts(rowsOf(list(dialog.getWindow().getDecorView()), 2)).toString());
    }

    /**
     * Waits through rows for count rows and hands back the list itself, so the call can be nested.
     */
    private RecyclerView rowsOf(RecyclerView list, int count) {
        rows(list, count);
        return list;
    }

    @Test
    public void aChallengeIsHighFivedOnceHoweverOftenItsPanelOpens() {
        HighlightsActivity screen = openFromHome("player1", "player1pass", "Highlights", HighlightsActivity.class);
        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(1);
        View row = rows(list(page(screen, HighlightsFragment2.class)), 1).get(0);
        assertTrue(texts(row), texts(row).startsWith("Keepy-uppy 20 "));

        View friends = row.findViewById(R.id.openLayoutFriends);
        // Three taps must still show 2, because a challenge takes one high five per user however
        // often its panel is opened.
        click(friends);
        click(friends);
        click(friends);
        assertEquals("2", text(row.findViewById(R.id.countHighFives)));
        waitUntil("high five stored", () -> {
            synchronized (host.backend.store()) {
                return highFivers(4).equals("2 1");
            }
        });
    }

    @Test
    public void aRefreshedListLoadsItsSecondPageAgain() throws Exception {
        synchronized (host.backend.store()) {
            // Together with the existing skill, user 1 now has eleven, more than the ten a page
            // shows, so scrolling to position 9 loads a second page holding the last one.
            for (int id = 100; id < 110; id++) {
                Data.Highlight h = new Data.Highlight();
                h.id = id;
                h.user = 1;
                h.playerSkill = 1;
                h.date = "2026-10-01T16:00:00";
                host.backend.store().highlights.add(h);
            }
        }
        HighlightsActivity screen = openFromHome("player1", "player1pass", "Highlights", HighlightsActivity.class);
        View page = page(screen, HighlightsFragment1.class);
        RecyclerView skills = list(page);
        rows(skills, 1);
        skills.scrollToPosition(9);
        waitUntil("second page", () -> skills.getAdapter().getItemCount() == 11);

        // A refresh must drop back to the first page of 10 and still load the second page on
        // scrolling again, so paging restarts from the beginning.
        pullToRefresh((SwipeRefreshLayout) page.findViewById(R.id.swipeRefreshLayout));
        waitUntil("first page again", () -> skills.getAdapter().getItemCount() == 10);
        skills.scrollToPosition(9);
        waitUntil("second page again", () -> skills.getAdapter().getItemCount() == 11);
    }

    @Test
    public void playingMyVideoCountsAView() {
        HighlightsActivity screen = openFromHome("player1", "player1pass", "Highlights", HighlightsActivity.class);
        View row = rows(list(page(screen, HighlightsFragment1.class)), 1).get(0);

        click(row.findViewById(R.id.imageStartVideoDialog));
        waitUntil("player started", () -> !host.external.isEmpty());
        Intent video = host.external.get(0);
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        // The view intent must point at the highlight's video file on the server.
        assertTrue(video.getDataString(), video.getDataString().endsWith("/video/ps-1-360.mp4"));
        // The shown view count rises to 5 at once, and the store must reach 5 as well.
        assertEquals("5", text(row.findViewById(R.id.countViews)));
        waitUntil("view stored", () -> {
            synchronized (host.backend.store()) {
                return highlight(1).views == 5;
            }
        });
    }

    /**
     * Taps the email invite button, waits up to 1000 ms for the two choices, picks one by index (0
     * email, 1 text message) and waits until an outside app is started.
     */
    private void invite(HighlightsActivity screen, int choice) {
        click(page(screen, HighlightsFragment3.class).findViewById(R.id.buttoninviteViaEmail));
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        host.waitUntil(() -> choices.getChildCount() == 2, 1000);
        choices.performItemClick(choices.getChildAt(choice), choice, choice);
        waitUntil("app left", () -> host.external.size() > 0);
    }

    @Test
    public void sharesTheAppByEmailAndByText() {
        HighlightsActivity screen = openFromHome("player1", "player1pass", "Highlights", HighlightsActivity.class);
        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(2);

        invite(screen, 0);
        // Removing each recorded intent leaves index 0 free for the next invite.
        Intent chooser = host.external.remove(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The email goes through a chooser, which carries the send intent in EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("text/plain", email.getType());
        assertEquals("TopYa", email.getStringExtra(Intent.EXTRA_SUBJECT));

        invite(screen, 1);
        Intent sms = host.external.remove(0);
        // The text message is a view intent with the SMS MIME type and the message in sms_body.
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("TopYa", sms.getStringExtra("sms_body"));
    }

    @Test
    public void aKidsChallengeRowOpensTheHighFivesOfThatChallenge() {
        ParentMainActivity home = startAs("parent1", "parent1pass", ParentMainActivity.class);
        ListView drawer = (ListView) home.findViewById(R.id.drawerList);
        // The drawer item at index 1 opens the parent's list of kids.
        drawer.performItemClick(drawer.getChildAt(1), 1, 1);
        waitUntil("kids listed", () -> host.current() != home && list(host.current().getWindow().getDecorView()) != null);
        click(rows(list(host.current().getWindow().getDecorView()), 1).get(0));
        ParentMyKidsInfoActivity kid = waitFor(ParentMyKidsInfoActivity.class);
        ((ViewPager) kid.findViewById(R.id.pager)).setCurrentItem(2);
        RecyclerView highlights = list(page(kid, ParentMyKidsInfoFragmentThree.class));
        rows(highlights, 1);
        // The challenge sits at adapter position 1 and may not be bound until scrolled to, hence
        // the wait for its view holder.
        highlights.scrollToPosition(1);
        waitUntil("challenge row shown", () -> highlights.findViewHolderForAdapterPosition(1) != null);

        click(highlights.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layoutStartHighFivesDialog));
        HighlightsHighFivesAndShareDialogActivity dialog = waitFor(HighlightsHighFivesAndShareDialogActivity.class);
        // The dialog opened from a kid's challenge row names that challenge.
        assertEquals("Keepy-uppy 20", text(dialog.findViewById(R.id.txtSubTitle)));
    }
}
