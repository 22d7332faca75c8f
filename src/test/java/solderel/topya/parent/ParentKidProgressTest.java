/*
 * Follows a parent from the home's My Kids list into one kid's progress screen. That screen's
 * ViewPager holds paths, challenges and highlights tabs. openKid and openTab give each test its
 * starting point. The tests then open a path or a challenge from the kid's data, or change the
 * kid's settings and check that the store has the change and the progress screen set an OK result.
 */
package solderel.topya.parent;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;

import solderel.topya.AppTest;
import solderel.topya.R;
import solderel.topya.parent.my_kids.ParentMyKidsActivity;
import solderel.topya.parent.my_kids.ParentMyKidsInfoActivity;
import solderel.topya.parent.my_kids.ParentMyKidsSettingsActivity;
import solderel.topya.player.freestyle.FreeStyleChallengeInfoActivity;
import solderel.topya.player.skills.SkillsInfoActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ParentKidProgressTest extends AppTest {

    /**
     * The My Kids list has three rows, the two kids and the add-a-kid row, so only rows 0 and 1
     * open a kid.
     */
    private ParentMyKidsInfoActivity openKid(int row) {
        ParentMainActivity home = startAs("parent1", "parent1pass", ParentMainActivity.class);
        click(home.findViewById(R.id.row1_coach));
        ParentMyKidsActivity kids = waitFor(ParentMyKidsActivity.class);
        RecyclerView list = (RecyclerView) kids.findViewById(R.id.my_recycler_view);
        waitUntil("kids listed", () -> list.getChildCount() == 3);
        click(list.getChildAt(row));
        return waitFor(ParentMyKidsInfoActivity.class);
    }

    private void openTab(ParentMyKidsInfoActivity info, int tab) {
        // The tab strip is the tabs view's first child; clicking its nth tab must move the pager
        // to page n.
        ViewGroup strip = (ViewGroup) ((ViewGroup) info.findViewById(R.id.tabs)).getChildAt(0);
        click(strip.getChildAt(tab));
        ViewPager pager = (ViewPager) info.findViewById(R.id.pager);
        assertEquals(tab, pager.getCurrentItem());
    }

    @Test
    public void showsAKidsPathsChallengesAndHighlights() {
        ParentMyKidsInfoActivity info = openKid(0);
        assertEquals("KIM", text(info.findViewById(R.id.mainTitle)));
        // Each tab's content loads asynchronously, so its text is waited for instead of asserted
        // at once.
        waitUntil("paths shown", () -> host.visibleTexts().contains("Ball Mastery"));
        openTab(info, 1);
        waitUntil("challenges shown", () -> host.visibleTexts().contains("Rainbow flick"));
        openTab(info, 2);
        waitUntil("highlights shown", () -> host.visibleTexts().contains("Toe Taps"));
    }

    @Test
    public void opensAPathOfTheKid() {
        ParentMyKidsInfoActivity info = openKid(0);
        // The paths list lives in the pager's first child page.
        RecyclerView paths = (RecyclerView) ((ViewGroup) info.findViewById(R.id.pager)).getChildAt(0).findViewById(R.id.my_recycler_view);
        waitUntil("paths shown", () -> paths.getChildCount() == 2);
        // Row 1 is the second of the two paths shown.
        click(paths.getChildAt(1).findViewById(R.id.coach_my_teams_linear_layout));
        waitFor(SkillsInfoActivity.class);
        waitUntil("skills shown", () -> host.visibleTexts().contains("Sole Rolls"));
    }

    @Test
    public void opensAChallengeOfTheKid() {
        ParentMyKidsInfoActivity info = openKid(0);
        openTab(info, 1);
        waitUntil("challenges shown", () -> host.visibleTexts().contains("Rainbow flick"));
        ListView challenges = null;
        // Scans the pager's pages for a ListView to find the challenges page; if several hold one,
        // the last wins.
        for (int i = 0; i < ((ViewGroup) info.findViewById(R.id.pager)).getChildCount(); i++) {
            View list = ((ViewGroup) info.findViewById(R.id.pager)).getChildAt(i).findViewById(R.id.list);
            if (list != null) challenges = (ListView) list;
        }
        ListView found = challenges;
        int row = -1;
        // Picks the row titled Rainbow flick; rows without a title view are skipped, and no match
        // leaves row at -1.
        for (int i = 0; i < found.getChildCount(); i++)
            if (found.getChildAt(i).findViewById(R.id.chalengeTitle) != null
                    && "Rainbow flick".equals(text(found.getChildAt(i).findViewById(R.id.chalengeTitle)))) row = i;
        click(found.getChildAt(row).findViewById(R.id.layout_container));
        waitFor(FreeStyleChallengeInfoActivity.class);
        waitUntil("challenge shown", () -> host.visibleTexts().contains("Rainbow flick"));
    }

    @Test
    public void settingsSavedFromTheProgressAreReportedBack() {
        ParentMyKidsInfoActivity info = openKid(1);
        RecyclerView paths = (RecyclerView) ((ViewGroup) info.findViewById(R.id.pager)).getChildAt(0).findViewById(R.id.my_recycler_view);
        waitUntil("header shown", () -> paths.getChildCount() > 0);
        // Row 0 of the paths list is a header carrying the settings button.
        click(paths.getChildAt(0).findViewById(R.id.settings_btn));
        ParentMyKidsSettingsActivity settings = waitFor(ParentMyKidsSettingsActivity.class);
        assertEquals("kid2", text(settings.findViewById(R.id.mainTitle)));
        // The first Edit click enters editing; the second saves after the switch is flipped.
        click(settings.findViewById(R.id.buttonEdit));
        settings.findViewById(R.id.switchAddFriends).performClick();
        click(settings.findViewById(R.id.buttonEdit));
        waitUntil("settings closed", () -> host.current() == info);
        // After saving, the progress screen has set RESULT_OK as its own result, and the store
        // shows kid2 may now add fans.
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        synchronized (host.backend.store()) {
            assertTrue(host.backend.store().userByLogin("kid2").canAddFans);
        }
    }
}
