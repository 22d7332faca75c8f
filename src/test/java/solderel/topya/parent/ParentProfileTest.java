/*
 * Drives the parent's profile screen through the running app. Each test logs in as parent1, opens
 * the profile from the home screen's profile image, and finds the needed tab among the pager's
 * children by a view id it contains. The tests then edit fields or enter a team code. They check
 * the screen's reaction (enabled buttons, toasts, dialogs, whether the screen closes) and what the
 * backend store holds afterwards, reading the store while holding its lock.
 */
package solderel.topya.parent;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import solderel.topya.AppTest;
import solderel.topya.R;
import solderel.topya.parent.profile.ParentProfileSettingsTabActivity;
import stand_in.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ParentProfileTest extends AppTest {

    /**
     * Logs in as parent1 and taps the profile image on the parent home screen, then returns the
     * settings screen once it is in front.
     */
    private ParentProfileSettingsTabActivity openProfile() {
        ParentMainActivity home = startAs("parent1", "parent1pass", ParentMainActivity.class);
        click(home.findViewById(R.id.circle_image_profile));
        return waitFor(ParentProfileSettingsTabActivity.class);
    }

    /**
     * Scans the pager's attached children until one contains a view with the given id, so a test
     * gets the page that owns that field without relying on a child index. The wait covers the
     * pager not having created that page yet.
     */
    private View page(ParentProfileSettingsTabActivity profile, int id) {
        ViewGroup pager = (ViewGroup) profile.findViewById(R.id.pager);
        // A one-element array lets the lambda given to waitUntil hand the found page back, since a
        // lambda cannot assign a local variable.
        View[] found = new View[1];
        waitUntil("page shown", () -> {
            for (int i = 0; i < pager.getChildCount(); i++)
                if (pager.getChildAt(i).findViewById(id) != null) found[0] = pager.getChildAt(i);
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void savesTheParentsProfile() {
        ParentProfileSettingsTabActivity profile = openProfile();
        View page = page(profile, R.id.first_name);
        assertEquals("Sam", text(page.findViewById(R.id.first_name)));
        // With nothing edited yet, Save starts disabled and only turns on once a field differs
        // from the loaded value.
        assertFalse(page.findViewById(R.id.buttonSave).isEnabled());
        ((EditText) page.findViewById(R.id.first_name)).setText("Samuel");
        click(page.findViewById(R.id.buttonSave));
        // A successful save closes the screen, so its destruction is the signal that the backend
        // accepted the change.
        waitUntil("profile closed", () -> profile.isDestroyed());
        // The new name must reach both the user kept in preferences and the backend's record.
        // Country is checked to show that unchanged fields were kept rather than blanked.
        assertEquals("Samuel", prefs().getUser().firstName);
        // Holding the store's lock keeps the backend from changing the record while it is read.
        synchronized (host.backend.store()) {
            Data.User parent = host.backend.store().userByLogin("parent1");
            assertEquals("Samuel", parent.firstName);
            assertEquals("GB", parent.country);
        }
    }

    @Test
    public void keepsSaveWhileAnyFieldDiffersAndStaysOpenWhenRefused() {
        ParentProfileSettingsTabActivity profile = openProfile();
        View page = page(profile, R.id.first_name);
        ((EditText) page.findViewById(R.id.first_name)).setText("Samuel");
        EditText username = (EditText) page.findViewById(R.id.user_name);
        username.setText("parent1x");
        // Changing the user name away and back must not turn Save off, because the first name
        // still differs; Save stays on while any field differs.
        username.setText("parent1");
        assertTrue(page.findViewById(R.id.buttonSave).isEnabled());
        // player1 already names another user, so the backend refuses this save and a toast reports
        // the failure.
        username.setText("player1");
        click(page.findViewById(R.id.buttonSave));
        waitUntil("refusal shown", () -> "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        // On refusal the screen stays open and the stored first name is still Sam, so nothing from
        // the rejected edit was written.
        assertFalse(profile.isFinishing());
        synchronized (host.backend.store()) {
            assertEquals("Sam", host.backend.store().userByLogin("parent1").firstName);
        }
    }

    @Test
    public void usesATeamCodeForAKid() {
        ParentProfileSettingsTabActivity profile = openProfile();
        View page = page(profile, R.id.txtcode);
        EditText code = (EditText) page.findViewById(R.id.txtcode);
        code.setText("RIV-U17-3K8");
        // Pressing Done on the keyboard submits the code, and the description fills with the team
        // and club once the backend recognises it.
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TextView description = (TextView) page.findViewById(R.id.codeDescription);
        waitUntil("code described", () -> "Join the team Riverside U17 (Riverside FC).".equals(text(description)));
        RecyclerView kids = (RecyclerView) page.findViewById(R.id.my_recycler_view);
        // The kids list must show three rows. The row at index 1 offers the code for kid2, and the
        // row at index 2 holds the Save button that turns on once a kid is chosen.
        waitUntil("kids listed", () -> kids.getChildCount() == 3);
        assertEquals("Add for kid2", text(kids.getChildAt(1).findViewById(R.id.txtUserName)));
        click(kids.getChildAt(1).findViewById(R.id.buttonInvite));
        waitUntil("save enabled", () -> kids.getChildAt(2).findViewById(R.id.buttonSave).isEnabled());
        click(kids.getChildAt(2).findViewById(R.id.buttonSave));
        waitUntil("accepted", () -> ShadowDialog.getLatestDialog() != null
                && "Invitation Accepted".equals(text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message))));
        synchronized (host.backend.store()) {
            // Team index 1 in the store must now list member 7, the id kid2 has in the store.
            assertTrue(host.backend.store().teams.get(1).members.contains(7));
        }
    }

    @Test
    public void anUnknownCodeIsRefusedAndNothingCanBeSaved() {
        ParentProfileSettingsTabActivity profile = openProfile();
        View page = page(profile, R.id.txtcode);
        RecyclerView kids = (RecyclerView) page.findViewById(R.id.my_recycler_view);
        waitUntil("kids listed", () -> kids.getChildCount() == 3);
        // Choosing a kid before any code is accepted must still leave Save off.
        click(kids.getChildAt(0).findViewById(R.id.buttonInvite));
        waitUntil("kid chosen", () -> kids.getChildCount() == 3);
        assertFalse(kids.getChildAt(2).findViewById(R.id.buttonSave).isEnabled());
        EditText code = (EditText) page.findViewById(R.id.txtcode);
        code.setText("NO-SUCH-CODE");
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitUntil("refused", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && "The invitation code NO-SUCH-CODE is not valid.".equals(text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message))));
        // A refused code leaves the description empty and Save still disabled.
        assertEquals("", text(page.findViewById(R.id.codeDescription)));
        assertFalse(kids.getChildAt(2).findViewById(R.id.buttonSave).isEnabled());
    }
}
