/*
 * Signs in as the club admin, who lands on CoachMainActivity, and taps the dashboard rows in turn.
 * After each tap it waits for the opened screen, then returns with backTo before the next tap. The
 * coaches row gets the longest path: it invites a coach, picks a team from the dialog that is
 * offered, and then checks the team's coaches in the backend store while holding the store's lock.
 */
package solderel.topya.home;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashSet;

import solderel.topya.R;
import solderel.topya.coach.CoachMainActivity;
import solderel.topya.coach.my_teams.CoachMyTeamsActivity;
import solderel.topya.coach.my_teams.info.AddAnotherCoachMembersActivity;
import solderel.topya.coach.skils_academy.CoachSkillsActivity;
import solderel.topya.player.activityfeed.ActivityFeedActivity;
import solderel.topya.player.leaderboard.LeaderBoardActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The club admin's dashboard: each row opens its screen with the club's data. */
public class AdminDashboardTest extends HomeScreenTest {

    @Test
    public void dashboardRowsOpenTheClubsScreens() {
        CoachMainActivity home = startAs("admin1", "admin1pass", CoachMainActivity.class);
        // On the admin's dashboard the second row reads My Coaches.
        assertEquals("My Coaches", text(home.findViewById(R.id.row2_coach).findViewById(R.id.coachTextViewMain)));

        click(home.findViewById(R.id.row1_coach));
        CoachMyTeamsActivity teams = waitFor(CoachMyTeamsActivity.class);
        waitUntil("the club's teams listed", () -> withText("Riverside U12") != null && withText("Riverside U17") != null);
        backTo(home);

        click(home.findViewById(R.id.row2_coach));
        AddAnotherCoachMembersActivity coaches = waitFor(AddAnotherCoachMembersActivity.class);
        RecyclerView list = (RecyclerView) coaches.findViewById(R.id.my_recycler_view);
        // The club has exactly two coaches.
        waitUntil("the club's coaches listed", () -> list.getAdapter().getItemCount() == 2);
        assertTrue(scrollTo(list, "coach1") != null);
        // Jo joins one of the club's teams, picked as the invitation goes out; its coach stays.
        click(row(scrollTo(list, "coachadmin")).findViewById(R.id.buttonInvite));
        click(coaches.findViewById(R.id.create_a_team));
        waitUntil("the club's teams offered", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        ShadowAlertDialog offered = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Arrays.toString pins both the teams and their order in the dialog.
        assertEquals("[Riverside U12, Riverside U17]", Arrays.toString(offered.getItems()));
        offered.clickOnItem(0);
        waitUntil("back on the dashboard", () -> host.current() == home);
        synchronized (host.backend.store()) {
            // Comparing as sets ignores order and duplicates, so only which coach ids the first
            // team holds matters.
            assertEquals(new HashSet<Integer>(Arrays.asList(4, 5, 6)), new HashSet<Integer>(host.backend.store().teams.get(0).coaches));
        }

        click(home.findViewById(R.id.row3_coach));
        waitFor(ActivityFeedActivity.class);
        backTo(home);
        click(home.findViewById(R.id.row4_coach));
        waitFor(CoachSkillsActivity.class);
        backTo(home);
        // On the admin dashboard the leaderboard is reached through the view with id row6_parent.
        click(home.findViewById(R.id.row6_parent));
        waitFor(LeaderBoardActivity.class);
    }
}
