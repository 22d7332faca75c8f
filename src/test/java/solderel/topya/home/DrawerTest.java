/*
 * For each role, signs in, checks which fragment the home shows in its container, and taps drawer
 * items by position through HomeScreenTest. After each tap it waits for the opened screen and
 * returns with backTo. Positions are fixed per role, so a reordered menu changes which screen a
 * position opens. The player, coach and parent tests also tap the avatar, and some also tap the
 * user-info area; these must open that role's profile screen.
 */
package solderel.topya.home;

import android.content.Intent;
import android.support.v4.app.Fragment;

import org.junit.Test;

import solderel.topya.MainActivity;
import solderel.topya.R;
import solderel.topya.SkillsMainHomeFragment;
import solderel.topya.admin.AdminMainHomeFragment;
import solderel.topya.coach.CoachMainActivity;
import solderel.topya.coach.CoachMainHomeFragment;
import solderel.topya.coach.my_teams.CoachMyTeamsActivity;
import solderel.topya.coach.profile.CoachProfileSettingsTabActivity;
import solderel.topya.coach.skils_academy.CoachSkillsActivity;
import solderel.topya.parent.ParentMainActivity;
import solderel.topya.parent.my_kids.ParentMyKidsActivity;
import solderel.topya.parent.profile.ParentProfileSettingsTabActivity;
import solderel.topya.parent.store.ParentStoreActivity;
import solderel.topya.player.activityfeed.ActivityFeedActivity;
import solderel.topya.player.notifications.NotificationsActivity;
import solderel.topya.player.profile.ProfileSettingsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** Each role's home and what its side menu and toolbar open. */
public class DrawerTest extends HomeScreenTest {

    private static Fragment shown(android.support.v4.app.FragmentActivity home) {
        // The fragment currently in the home's container, or null if there is none.
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void playerHomeAndDrawer() {
        MainActivity home = startAs("player1", "player1pass", MainActivity.class);
        Fragment skills = shown(home);
        assertTrue(skills instanceof SkillsMainHomeFragment);
        // The notifications label carries the unread count, which is one for the seeded player.
        assertEquals("Notifications (1)", drawerLabel(home, 0));

        drawer(home, 0, NotificationsActivity.class);
        backTo(home);
        drawer(home, 1);
        // Requiring != skills shows that item 1 put a new SkillsMainHomeFragment in the container
        // rather than leaving the old one in place.
        waitUntil("skill tabs shown again", () -> shown(home) instanceof SkillsMainHomeFragment && shown(home) != skills);
        drawer(home, 2, ProfileSettingsActivity.class);
        backTo(home);
        click(home.findViewById(R.id.circle_image_profile));
        waitFor(ProfileSettingsActivity.class);
        backTo(home);
        click(home.findViewById(R.id.linearViewForUserInfo));
        waitFor(ProfileSettingsActivity.class);
    }

    @Test
    public void coachHomeAndDrawer() {
        CoachMainActivity home = startAs("coach1", "coach1pass", CoachMainActivity.class);
        assertTrue(shown(home) instanceof CoachMainHomeFragment);
        drawer(home, 0, NotificationsActivity.class);
        backTo(home);
        drawer(home, 1, CoachMyTeamsActivity.class);
        backTo(home);
        drawer(home, 2, ActivityFeedActivity.class);
        backTo(home);
        drawer(home, 3, CoachSkillsActivity.class);
        backTo(home);
        drawer(home, 4, CoachProfileSettingsTabActivity.class);
        backTo(home);
        // The avatar opens the profile; it must not log the coach out (drawer item 5).
        click(home.findViewById(R.id.circle_image_profile));
        waitFor(CoachProfileSettingsTabActivity.class);
        backTo(home);
        click(home.findViewById(R.id.linearViewForUserInfo));
        waitFor(CoachProfileSettingsTabActivity.class);
        // A token still saved after the avatar and user-info taps shows that neither one logged
        // the coach out.
        assertTrue(prefs().getToken() != null);
    }

    @Test
    public void clubAdminGetsTheDashboardWithTheCoachDrawer() {
        CoachMainActivity home = startAs("admin1", "admin1pass", CoachMainActivity.class);
        assertTrue(shown(home) instanceof AdminMainHomeFragment);
        // The club admin keeps the coach drawer, so item 1 is My Teams as it is for a coach.
        assertEquals("My Teams", drawerLabel(home, 1));
        drawer(home, 1, CoachMyTeamsActivity.class);
        backTo(home);
        drawer(home, 2, ActivityFeedActivity.class);
    }

    @Test
    public void parentHomeAndDrawer() {
        ParentMainActivity home = startAs("parent1", "parent1pass", ParentMainActivity.class);
        drawer(home, 0, NotificationsActivity.class);
        backTo(home);
        drawer(home, 1, ParentMyKidsActivity.class);
        backTo(home);
        drawer(home, 2, ActivityFeedActivity.class);
        backTo(home);
        drawer(home, 3, ParentStoreActivity.class);
        backTo(home);
        drawer(home, 4, ParentProfileSettingsTabActivity.class);
        backTo(home);
        // How to play hands the video's file from the Vimeo config to a video player.
        drawer(home, 5);
        // The video goes to another app, so it is caught in host.external rather than as a new
        // screen.
        waitUntil("video handed on", () -> !host.external.isEmpty());
        Intent video = lastExternal();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("video/mp4", video.getType());
        // Only the end of the data URI is compared, so whatever comes before the file path may
        // vary.
        assertTrue(video.getData().toString().endsWith("video/vimeo-147336763-360.mp4"));
        assertNotSame(null, home);
        click(home.findViewById(R.id.circle_image_profile));
        waitFor(ParentProfileSettingsTabActivity.class);
    }
}
