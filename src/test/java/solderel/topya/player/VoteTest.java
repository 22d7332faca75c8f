/*
 * Drives the player's vote screen end to end with helpers from the parent test class. Each test
 * signs in as player1, opens the screen from home and acts on a row of one of the two pager pages.
 * It then checks the views the list shows and the backend store. Waits poll until asynchronous
 * updates appear, and every store read is done inside a block synchronized on the store object.
 */
package solderel.topya.player;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import solderel.topya.R;
import solderel.topya.player.notifications.NotificationsActivity;
import solderel.topya.player.vote.VoteActivity;
import solderel.topya.player.vote.VoteFragment1;
import solderel.topya.player.vote.VoteFragment2;
import stand_in.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class VoteTest extends PlayerScreensTest {

    @Test
    public void votesWhoDidItBetterAndSeesTheSplit() {
        VoteActivity screen = openFromHome("player1", "player1pass", "Vote", VoteActivity.class);
        RecyclerView challenges = list(page(screen, VoteFragment1.class));
        View row = rows(challenges, 1).get(0);
        assertTrue(texts(row), texts(row).startsWith("Sole roll race kid2 "));
        View away = row.findViewById(R.id.btnVoteAway);
        assertTrue(away.isShown() && row.findViewById(R.id.btnVoteHome).isShown());

        click(away);
        // The wait and the checks below fetch child 0 again instead of reusing row, so they see
        // whatever view the list shows after the vote.
        waitUntil("split shown", () -> challenges.getChildAt(0).findViewById(R.id.linearReviewVotes).isShown());
        View voted = challenges.getChildAt(0);
        // After this vote the challenge holds two votes, an earlier one at index 0 and this one at
        // index 1, one per side. So each side shows 1 of 2, that is 50%.
        assertEquals("50%", text(voted.findViewById(R.id.count_votes1)));
        assertEquals("50%", text(voted.findViewById(R.id.count_votes2)));
        // Only the marker on the voted side shows. vote_btn1 is INVISIBLE, not GONE, so it still
        // takes its place in the layout.
        assertEquals(View.VISIBLE, voted.findViewById(R.id.vote_btn2).getVisibility());
        assertEquals(View.INVISIBLE, voted.findViewById(R.id.vote_btn1).getVisibility());
        assertFalse(voted.findViewById(R.id.btnVoteAway).isShown());
        synchronized (host.backend.store()) {
            // Challenge index 2 is the one shown in row 0; the second test changes the same
            // challenge. Index 1 of its votes is the vote just cast, from user 1.
            Data.ChallengeVote mine = host.backend.store().challenges.get(2).votes.get(1);
            assertEquals(1, mine.user);
            assertEquals("Away", mine.side);
        }
    }

    @Test
    public void aVoteRefusedOnceVotingEndedKeepsTheChallengeInItsRow() {
        VoteActivity screen = openFromHome("player1", "player1pass", "Vote", VoteActivity.class);
        RecyclerView challenges = list(page(screen, VoteFragment1.class));
        View row = rows(challenges, 1).get(0);
        synchronized (host.backend.store()) {
            // The status is changed only after the list has loaded, so the row still offers the
            // vote buttons while the backend already sees the challenge as Ended.
            host.backend.store().challenges.get(2).status = "Ended";
        }
        click(row.findViewById(R.id.btnVoteAway));
        waitUntil("refusal told", () -> "Something went wrong with Voting...".equals(ShadowToast.getTextOfLatestToast()));
        // A refused vote must leave row 0 showing the same challenge instead of dropping it or
        // showing the split.
        assertTrue(texts(challenges.getChildAt(0)).startsWith("Sole roll race kid2 "));
    }

    @Test
    public void theInternationalFilterLeavesOutHomeChallenges() {
        VoteActivity screen = openFromHome("player1", "player1pass", "Vote", VoteActivity.class);
        View page = page(screen, VoteFragment1.class);
        RecyclerView challenges = list(page);
        // The returned rows are unused here; the call only precedes the filter, and the later wait
        // expects the same single row to return.
        rows(challenges, 1);
        AutoCompleteTextView filter = (AutoCompleteTextView) page.findViewById(R.id.filterTxt);

        // The entry chosen by pick(filter, 5) empties the list. The one chosen by pick(filter, 3)
        // restores the single challenge.
        pick(filter, 5);
        waitUntil("list emptied", () -> challenges.getAdapter().getItemCount() == 0);
        pick(filter, 3);
        waitUntil("list back", () -> challenges.getAdapter().getItemCount() == 1);
    }

    @Test
    public void votesTheTopSkillAndSeesItsShare() {
        VoteActivity screen = openFromHome("player1", "player1pass", "Vote", VoteActivity.class);
        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(1, false);
        RecyclerView skills = list(page(screen, VoteFragment2.class));
        View row = rows(skills, 1).get(0);
        assertTrue(texts(row), texts(row).startsWith("Toe Taps "));

        click(row.findViewById(R.id.button));
        waitUntil("share shown", () -> skills.getChildCount() > 0
                && skills.getChildAt(0).findViewById(R.id.votes_percentage_container).isShown());
        // The row's share reads 100% after the vote.
        assertEquals("100%", text(skills.getChildAt(0).findViewById(R.id.count_votes)));
        synchronized (host.backend.store()) {
            // The nomination first held a vote from user 2; player1's id 1 is appended after it.
            assertEquals("[2, 1]", host.backend.store().nominations.get(0).votes.toString());
        }
    }

    @Test
    public void theBadgeOpensNotificationsOverTheVoteScreen() {
        VoteActivity screen = openFromHome("player1", "player1pass", "Vote", VoteActivity.class);
        click(screen.findViewById(R.id.txtNumberOfNotifications));
        click(waitFor(NotificationsActivity.class).findViewById(R.id.backArrow));

        // The screen is compared by identity, so the wait passes only when the same VoteActivity
        // instance is back in front.
        waitUntil("back on the vote screen", () -> host.current() == screen);
    }
}
