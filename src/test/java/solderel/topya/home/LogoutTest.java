/*
 * Logs out each role through a drawer position and checks that the session ends on both sides: the
 * store's token is revoked and the saved user is cleared. It also covers switch role. A user with
 * one role is logged out. A user with two roles is shown the splash's Choose role dialog again and
 * keeps the session.
 */
package solderel.topya.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import solderel.topya.MainActivity;
import solderel.topya.R;
import solderel.topya.admin.AdminMainHomeFragment;
import solderel.topya.coach.CoachMainActivity;
import solderel.topya.coach.CoachMainHomeFragment;
import solderel.topya.parent.ParentMainActivity;
import solderel.topya.signin.SignInActivity;
import solderel.topya.signin.SplashScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging out from each role's home, and switching role. */
public class LogoutTest extends HomeScreenTest {

    /** Taps the drawer item, waits for sign-in and checks the session is over on both sides. */
    private void logsOut(Activity home, int position) {
        // The token must be read before the tap, because after logout prefs no longer hold it for
        // the store lookup.
        String access = prefs().getToken().access_token;
        drawer(home, position);
        waitFor(SignInActivity.class);
        synchronized (host.backend.store()) {
            // The store's tokens are keyed by access token.
            assertTrue("server session ended", host.backend.store().tokens.get(access).revoked);
        }
        assertTrue(home.isDestroyed());
        // After logout the saved username is the empty string, not null.
        assertEquals("", prefs().getUsername());
        assertTrue(prefs().getUser() == null);
    }

    /** Waits for the splash's "Choose role" dialog and picks the role. */
    private void chooseRole(String role) {
        // Also checks the title, so another dialog that happens to be showing is not taken for the
        // role dialog.
        waitUntil("role dialog shown", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "Choose role".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] roles = shadowOf(dialog).getItems();
        for (int i = 0; i < roles.length; i++) {
            // contentEquals compares characters, since the dialog items are CharSequences that may
            // not be Strings.
            if (role.contentEquals(roles[i])) {
                shadowOf(dialog).clickOnItem(i);
                return;
            }
        }
        // Reached when no offered role matches.
        throw new AssertionError(role + " not offered");
    }

    @Test
    public void playerLogsOut() {
        logsOut(startAs("player1", "player1pass", MainActivity.class), 3);
    }

    @Test
    public void coachLogsOut() {
        logsOut(startAs("coach1", "coach1pass", CoachMainActivity.class), 6);
    }

    @Test
    public void parentLogsOut() {
        logsOut(startAs("parent1", "parent1pass", ParentMainActivity.class), 7);
    }

    @Test
    public void switchRoleLogsOutAUserWithOneRole() {
        logsOut(startAs("coach1", "coach1pass", CoachMainActivity.class), 5);
    }

    @Test
    public void switchRoleLetsAUserWithTwoRolesChooseAgain() {
        // Saved credentials let the splash sign in by itself and then ask for the role.
        prefs().setUsername("coachadmin");
        prefs().setUserPassword("coachadmin1");
        host.launch(SplashScreen.class, new Intent(Intent.ACTION_MAIN));
        chooseRole("ClubAdmin");
        CoachMainActivity admin = waitFor(CoachMainActivity.class);
        assertTrue(admin.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AdminMainHomeFragment);

        drawer(admin, 5);
        chooseRole("Coach");
        // A new CoachMainActivity instance must replace the admin's one.
        waitUntil("coach home", () -> host.current() instanceof CoachMainActivity && host.current() != admin);
        CoachMainActivity coach = (CoachMainActivity) host.current();
        waitUntil("coach home shown", () -> coach.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CoachMainHomeFragment);
        assertEquals("Coach", prefs().getUserRole());
        assertTrue(admin.isDestroyed());
        // A saved token shows that switching roles kept the session.
        assertTrue(prefs().getToken() != null);
    }
}
