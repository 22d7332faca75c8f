package solderel.topya.player;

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

    @Test
    public void browsesFeaturedInProgressAndCompletedPaths() {
        Store s = host.backend.store();
        synchronized (s) {
            // player1 also owns First Touch, with its one skill accomplished.
            Data.PlayerPath pp = new Data.PlayerPath();
            pp.id = 10;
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
        startAs("player1", "player1pass", MainActivity.class);
        waitForText("Ball Mastery");
        assertEquals(View.GONE, lock("First Touch"));

        click(the("COMPLETED"));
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
        assertEquals(View.VISIBLE, lock("First Touch"));
        assertEquals(View.GONE, lock("Ball Mastery"));

        click(row(the("First Touch")));
        waitFor(ParentStoreActivity.class);
        waitUntil("the products with First Touch", () -> !shown(drawn(), "Touch and Control").isEmpty()
                && !shown(root(), "First Touch").isEmpty() && shown(root(), "Ball Mastery").isEmpty());
    }

    @Test
    public void sortsThePathsByName() {
        startAs("player1", "player1pass", MainActivity.class);
        waitForText("First Touch");
        assertTrue(row(the("Ball Mastery")).getTop() < row(the("First Touch")).getTop());
        AutoCompleteTextView sort = (AutoCompleteTextView) onScreen(R.id.filterTxt);
        click(sort);
        assertTrue(sort.isPopupShowing());
        assertEquals("Z-A", sort.getAdapter().getItem(1));
        sort.getOnItemClickListener().onItemClick(null, null, 1, 1);
        waitUntil("Z-A", () -> row(the("First Touch")).getTop() < row(the("Ball Mastery")).getTop());
    }
}
