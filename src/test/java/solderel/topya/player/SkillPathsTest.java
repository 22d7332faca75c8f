/*
 * Tests player1's list of skill paths on the home screen: the FEATURED, IN PROGRESS and COMPLETED
 * tabs, the lock on paths the player does not own, and the A-Z / Z-A sort on each tab.
 * ownFirstTouchCompleted adds a player path and an accomplished player skill straight into the
 * store before the app starts, so the home loads with First Touch owned. Checks for absence draw
 * the screen first through drawn(), because a pager moves to a tapped tab while drawing and
 * off-screen pages don't count as shown. Row order is judged by comparing the tops of two rows.
 */
package solderel.topya.player;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AutoCompleteTextView;

import org.junit.Test;

import solderel.topya.MainActivity;
import solderel.topya.R;
import solderel.topya.parent.store.ParentStoreActivity;
import solderel.topya.player.skills.SkillsInfoActivity;
import stand_in.Data;
import stand_in.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SkillPathsTest extends SkillScreens {

    /** player1 also owns First Touch, with its one skill accomplished. */
    private void ownFirstTouchCompleted(Store s) {
        // Both records are added under the store's lock.
        synchronized (s) {
            Data.PlayerPath pp = new Data.PlayerPath();
            pp.id = 10;
            // User 1 stands for player1 here, since the tests sign in as player1 and expect First
            // Touch to be owned.
            pp.user = 1;
            pp.path = 2;
            pp.started = "2026-12-01T10:00:00";
            s.playerPaths.add(pp);
            Data.PlayerSkill ps = new Data.PlayerSkill();
            ps.id = 10;
            ps.user = 1;
            ps.skill = 4;
            ps.status = "Accomplished";
            ps.date = "2026-12-02T10:00:00";
            s.playerSkills.add(ps);
        }
    }

    @Test
    public void browsesFeaturedInProgressAndCompletedPaths() {
        ownFirstTouchCompleted(host.backend.store());
        startAs("player1", "player1pass", MainActivity.class);
        waitForText("Ball Mastery");
        // First Touch is owned, so its lock is hidden.
        assertEquals(View.GONE, lock("First Touch"));

        click(the("COMPLETED"));
        // Ball Mastery's absence is checked on a fresh drawing so the pager has moved; First Touch
        // only needs to be present.
        waitUntil("only First Touch completed", () -> shown(drawn(), "Ball Mastery").isEmpty() && !shown(root(), "First Touch").isEmpty());
        assertEquals(View.GONE, lock("First Touch"));
        click(the("IN PROGRESS"));
        waitUntil("only Ball Mastery in progress", () -> shown(drawn(), "First Touch").isEmpty() && !shown(root(), "Ball Mastery").isEmpty());
        assertEquals(View.GONE, lock("Ball Mastery"));

        click(row(the("Ball Mastery")));
        waitFor(SkillsInfoActivity.class);
        waitForText("Toe Taps");
        waitForText("Sole Rolls");
        waitForText("Laws of the Game");
    }

    /** The visibility of the lock on the row of the path. */
    private int lock(String path) {
        return row(the(path)).findViewById(R.id.lock).getVisibility();
    }

    @Test
    public void aLockedPathOpensTheStoreFilteredToIt() {
        startAs("player1", "player1pass", MainActivity.class);
        // Without ownFirstTouchCompleted, First Touch is not owned and shows its lock.
        assertEquals(View.VISIBLE, lock("First Touch"));
        assertEquals(View.GONE, lock("Ball Mastery"));

        click(row(the("First Touch")));
        waitFor(ParentStoreActivity.class);
        // The store screen shows only products with First Touch: Touch and Control and First Touch
        // appear, Ball Mastery does not.
        waitUntil("the products with First Touch", () -> !shown(drawn(), "Touch and Control").isEmpty()
                && !shown(root(), "First Touch").isEmpty() && shown(root(), "Ball Mastery").isEmpty());
    }

    @Test
    public void sortsThePathsByNameAndKeepsTheOrderOnEachTab() {
        Store s = host.backend.store();
        ownFirstTouchCompleted(s);
        synchronized (s) {
            // Marking every player1 skill accomplished puts both paths on COMPLETED.
            for (Data.PlayerSkill ps : s.playerSkills) if (ps.user == 1) ps.status = "Accomplished";
        }
        startAs("player1", "player1pass", MainActivity.class);
        waitForText("First Touch");
        // A-Z is the starting order.
        assertTrue(above("Ball Mastery", "First Touch"));
        sortZToA();
        waitUntil("Z-A", () -> above("First Touch", "Ball Mastery"));

        tab("COMPLETED", 2);
        waitUntil("completed A-Z", () -> above("Ball Mastery", "First Touch"));
        sortZToA();
        waitUntil("completed Z-A", () -> above("First Touch", "Ball Mastery"));
        // Back on each tab, its list stands as it was sorted.
        tab("FEATURED", 0);
        waitUntil("featured still Z-A", () -> above("First Touch", "Ball Mastery"));
        tab("COMPLETED", 2);
        waitUntil("completed still Z-A", () -> above("First Touch", "Ball Mastery"));
    }

    private void sortZToA() {
        AutoCompleteTextView sort = (AutoCompleteTextView) onScreen(R.id.filterTxt);
        click(sort);
        assertTrue(sort.isPopupShowing());
        assertEquals("Z-A", sort.getAdapter().getItem(1));
        // Calls the dropdown's item listener directly for position 1, with null parent and view,
        // instead of tapping the popup entry.
        sort.getOnItemClickListener().onItemClick(null, null, 1, 1);
    }

    private boolean above(String path, String other) {
        // A smaller top means the row sits higher on screen.
        return row(the(path)).getTop() < row(the(other)).getTop();
    }

    /** Taps the tab and waits until its page alone is in view. */
    private void tab(String title, int position) {
        click(the(title));
        ViewPager pager = (ViewPager) root().findViewById(R.id.pager);
        // A page is in view when the pager's scroll equals its index times the pager's width, e.g.
        // 2 * width for COMPLETED; drawn() runs first so the scroll can move.
        waitUntil(title + " in view", () -> drawn() != null && pager.getScrollX() == position * pager.getWidth());
    }
}
