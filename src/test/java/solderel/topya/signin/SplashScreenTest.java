/*
 * Checks where the splash screen sends the app. Without a session it goes to sign-in; with stored
 * credentials it opens the home for the user's role, by way of the base class's startAs and the
 * stored preferences.
 */
package solderel.topya.signin;

import android.content.Intent;

import org.junit.Test;

import solderel.topya.AppTest;
import solderel.topya.MainActivity;
import solderel.topya.Model.Token;
import solderel.topya.coach.CoachMainActivity;
import solderel.topya.parent.ParentMainActivity;

public class SplashScreenTest extends AppTest {

    @Test
    public void withoutSessionGoesToSignIn() {
        host.launch(SplashScreen.class, new Intent(Intent.ACTION_MAIN));
        waitFor(SignInActivity.class);
    }

    @Test
    public void storedCredentialsOpenThePlayersHome() {
        startAs("player1", "player1pass", MainActivity.class);
    }

    @Test
    public void aSessionTheServerNoLongerKnowsIsRenewedWithTheStoredCredentials() {
        // The backend does not know this token. Yet startAs must still reach the player home, with
        // the stored username and password.
        Token stale = new Token();
        stale.access_token = "stale";
        stale.refresh_token = "stale";
        stale.expires_in = "86400";
        prefs().addToken(stale);
        startAs("player1", "player1pass", MainActivity.class);
    }

    @Test
    public void parentAndCoachGetTheirHomes() {
        startAs("parent1", "parent1pass", ParentMainActivity.class);
        // The parent's token is removed, so the next start signs in as the coach instead of
        // resuming the parent's session.
        prefs().removeToken();
        startAs("coach1", "coach1pass", CoachMainActivity.class);
    }
}
