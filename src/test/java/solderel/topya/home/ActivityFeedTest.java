/*
 * Drives the activity feed that the second home row opens, once for a parent and once for a coach.
 * It checks which highlights are listed, their order under the Oldest and Newest filters, and the
 * per-kid and per-team filter entries. filter picks an entry by calling the AutoCompleteTextView's
 * item-click listener directly with the index it matched. listed and position find rows by their
 * exact text, through scrollTo from HomeScreenTest. Each check runs inside waitUntil, so a list
 * that changes after a pick is awaited rather than read at once.
 */
package solderel.topya.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import org.junit.Test;

import solderel.topya.R;
import solderel.topya.coach.CoachMainActivity;
import solderel.topya.parent.ParentMainActivity;
import solderel.topya.player.activityfeed.ActivityFeedActivity;

import static org.junit.Assert.assertEquals;

/** The activity feed from the coach's and the parent's homes, and its filters. */
public class ActivityFeedTest extends HomeScreenTest {

    /**
     * Both texts must equal a row's whole text, because the view search compares with equals; they
     * identify kid1's challenge highlight and skill highlight.
     */
    private static final String KID1_CHALLENGE = "Keepy-uppy 20";
    private static final String KID1_SKILL = "Tap the top of the ball with alternate soles.";

    /** Opens the filter list and picks the entry with the given label. */
    private void filter(ActivityFeedActivity feed, String label) {
        AutoCompleteTextView filter = (AutoCompleteTextView) feed.findViewById(R.id.filterTxt);
        click(filter);
        ListAdapter entries = filter.getAdapter();
        // Matching uses equals against each adapter item, so the label must equal the item
        // exactly; the return below means that with a duplicate label, the earliest one is picked.
        for (int i = 0; i < entries.getCount(); i++) {
            if (label.equals(entries.getItem(i))) {
                // Passes null for the parent and the view, and i as both the position and the id.
                filter.getOnItemClickListener().onItemClick(null, null, i, i);
                return;
            }
        }
        // Reached when no entry equals the label, including when the adapter is empty.
        throw new AssertionError(label + " not offered");
    }

    private boolean listed(ActivityFeedActivity feed, String text) {
        // scrollTo steps through every adapter position, so false means the whole list was
        // scrolled and no shown row had the text.
        return scrollTo((RecyclerView) feed.findViewById(R.id.my_recycler_view), text) != null;
    }

    /** The list position of the row showing the text; -1 when none does. */
    private int position(ActivityFeedActivity feed, String text) {
        RecyclerView list = (RecyclerView) feed.findViewById(R.id.my_recycler_view);
        View shown = scrollTo(list, text);
        // The -1 for a missing row makes the 0 <= guards in the order checks fail, so a missing
        // row never passes as "before" another.
        return shown == null ? -1 : list.getChildAdapterPosition(row(shown));
    }

    @Test
    public void parentSeesTheKidsActivityAndFiltersByKid() {
        ParentMainActivity home = startAs("parent1", "parent1pass", ParentMainActivity.class);
        click(home.findViewById(R.id.row2_coach));
        ActivityFeedActivity feed = waitFor(ActivityFeedActivity.class);
        waitUntil("kid1's highlights listed", () -> listed(feed, KID1_CHALLENGE) && listed(feed, KID1_SKILL));

        // kid1's skill highlight is the newer one.
        filter(feed, "Oldest");
        // Both positions are found again by scrolling on each evaluation; for example, challenge
        // at 0 and skill at 1 gives 0 <= 0 and 0 < 1, which passes.
        waitUntil("oldest first", () -> 0 <= position(feed, KID1_CHALLENGE) && position(feed, KID1_CHALLENGE) < position(feed, KID1_SKILL));
        filter(feed, "Newest");
        waitUntil("newest first", () -> 0 <= position(feed, KID1_SKILL) && position(feed, KID1_SKILL) < position(feed, KID1_CHALLENGE));

        filter(feed, "kid2");
        // kid2 has no highlights, so the test waits for the empty-state text instead of for rows.
        waitUntil("no activity for kid2", () -> feed.findViewById(R.id.txtNoSkills).getVisibility() == View.VISIBLE);
        assertEquals(false, listed(feed, KID1_CHALLENGE));

        filter(feed, "kid1");
        waitUntil("kid1's highlights again", () -> listed(feed, KID1_CHALLENGE));
        // The empty-state view must be GONE once kid1's rows are back; INVISIBLE would fail.
        assertEquals(View.GONE, feed.findViewById(R.id.txtNoSkills).getVisibility());
    }

    @Test
    public void coachSeesTheTeamsActivityWithATeamFilter() {
        CoachMainActivity home = startAs("coach1", "coach1pass", CoachMainActivity.class);
        click(home.findViewById(R.id.row2_coach));
        ActivityFeedActivity feed = waitFor(ActivityFeedActivity.class);
        waitUntil("team players' highlights listed", () -> listed(feed, KID1_CHALLENGE) && listed(feed, KID1_SKILL));
        ListAdapter entries = ((AutoCompleteTextView) feed.findViewById(R.id.filterTxt)).getAdapter();
        // The coach is offered four filter entries, and the team name is the one at index 3.
        assertEquals(4, entries.getCount());
        assertEquals("Riverside U12", entries.getItem(3));
    }
}
