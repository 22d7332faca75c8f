/*
 * Checks the sign-in screen against the backend. A fresh SignInActivity is launched before each
 * test, a helper fills both fields and presses the button, and each test then checks which screen
 * opened, which toast was shown or what the backend store recorded.
 */
package solderel.topya.signin;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import solderel.topya.AppTest;
import solderel.topya.MainActivity;
import solderel.topya.R;

import static org.junit.Assert.assertEquals;

public class SignInTest extends AppTest {
    private SignInActivity signIn;

    @Before
    public void openSignIn() {
        // A new screen for every test, so no typed text carries over from one test to the next.
        signIn = host.launch(SignInActivity.class, new Intent());
    }

    private void signIn(String username, String password) {
        ((EditText) signIn.findViewById(R.id.txt_username)).setText(username);
        ((EditText) signIn.findViewById(R.id.txt_password)).setText(password);
        signIn.findViewById(R.id.signin_button).performClick();
    }

    @Test
    public void signsInAndOpensTheHome() {
        signIn("player1", "player1pass");
        waitFor(MainActivity.class);
    }

    @Test
    public void wrongPasswordShowsTheServersError() {
        signIn("player1", "nope");
        // This message arrives later, hence the wait, and its text differs from the one for empty
        // fields. The sign-in screen must still be in front afterwards.
        waitUntil("error shown", () -> "The user name or password is incorrect.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(signIn, host.current());
    }

    @Test
    public void emptyFieldsAreRefused() {
        signIn("player1", "");
        // Asserted without any wait: the empty password is refused during the click itself.
        assertEquals("Username or Password is incorrect.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgotPasswordIsSentAndRecorded() {
        signIn.findViewById(R.id.btnForgotPassword).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtEmailOrUserName)).setText("player1");
        dialog.findViewById(R.id.btn_Reset).performClick();
        // The confirmation is a different dialog from the reset form. The check first requires the
        // latest dialog to be a new one, then that its info text is visible.
        waitUntil("confirmation shown", () -> {
            View info = ShadowDialog.getLatestDialog().findViewById(R.id.txt_info);
            return ShadowDialog.getLatestDialog() != dialog && info != null && info.getVisibility() == View.VISIBLE;
        });
        synchronized (host.backend.store()) {
            // Exactly one reset request is stored for the single press.
            assertEquals(1, host.backend.store().forgotRequests.size());
        }
    }
}
