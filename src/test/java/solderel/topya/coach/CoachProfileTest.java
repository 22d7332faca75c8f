/*
 * Drives the coach's leaderboard and profile settings screens as coach1, checking both the views
 * and the backend store they change. Tests begin at the coach home screen through startAs and move
 * on by clicks. They wait for screens or conditions because the backend answers asynchronously.
 * Store reads hold the store's lock.
 */
package solderel.topya.coach;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import solderel.topya.R;
import solderel.topya.coach.leaderboard.CoachInfoActivity;
import solderel.topya.coach.leaderboard.CoachInfoFragmentOne;
import solderel.topya.coach.leaderboard.CoachLeaderBoardActivity;
import solderel.topya.coach.profile.CoachProfileSettingsFragment1;
import solderel.topya.coach.profile.CoachProfileSettingsFragment2;
import solderel.topya.coach.profile.CoachProfileSettingsTabActivity;
import stand_in.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CoachProfileTest extends CoachTest {

    @Test
    public void leaderboardFiltersByTeamAndOpensAPlayer() {
        CoachMainActivity home = startAs("coach1", "coach1pass", CoachMainActivity.class);
        click(home.findViewById(R.id.row4_coach));
        CoachLeaderBoardActivity board = waitFor(CoachLeaderBoardActivity.class);
        RecyclerView list = (RecyclerView) board.findViewById(R.id.my_recycler_view);
        // The result is unused; the lookup reaches the unfiltered list before the team filter is
        // applied.
        row(list, "Pat Kicker");
        pick((AutoCompleteTextView) board.findViewById(R.id.filterTxt), "Riverside U12");
        // The wait covers the reload after the filter; Riverside U12 has two players.
        waitUntil("the team's players only", () -> list.getAdapter().getItemCount() == 2);
        click(row(list, "Kim Parker"));
        CoachInfoActivity player = waitFor(CoachInfoActivity.class);
        // The player screen's title is the username kid1, not the name on the row that was
        // clicked.
        assertEquals("kid1", text(player.findViewById(R.id.mainTitle)));
        View header = row((RecyclerView) page(player, CoachInfoFragmentOne.class).findViewById(R.id.my_recycler_view), "Kim Parker");
        // Not opened from a team: nothing to remove the player from.
        assertEquals(View.INVISIBLE, header.findViewById(R.id.settings_btn).getVisibility());
    }

    private CoachProfileSettingsTabActivity profile() {
        CoachMainActivity home = startAs("coach1", "coach1pass", CoachMainActivity.class);
        click(home.findViewById(R.id.circle_image_profile));
        return waitFor(CoachProfileSettingsTabActivity.class);
    }

    /**
     * User 4 in the store is coach1.
     */
    private Data.User coach1() {
        synchronized (host.backend.store()) {
            return host.backend.store().user(4);
        }
    }

    @Test
    public void editsTheProfileAndItsPicture() throws Exception {
        CoachProfileSettingsTabActivity settings = profile();
        View page = page(settings, CoachProfileSettingsFragment1.class);
        assertEquals("Chris", ((EditText) page.findViewById(R.id.first_name)).getText().toString());
        ((EditText) page.findViewById(R.id.first_name)).setText("Christopher");
        click(page.findViewById(R.id.buttonSave));
        // The name is checked in the store, the untouched country is checked unchanged, and then
        // the user kept in preferences is expected to follow.
        waitUntil("the name saved", () -> "Christopher".equals(coach1().firstName));
        assertEquals("US", coach1().country);
        waitUntil("the stored user refreshed", () -> "Christopher".equals(prefs().getUser().firstName));

        String before = coach1().avatarUrl;
        click(page.findViewById(R.id.buttonChooseProfileImage));
        // After item 1 is picked, the app's outgoing request shows up in host.external.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitUntil("a picture asked for", () -> !host.external.isEmpty());
        // A 300×300 PNG in the cache is handed back as the picked picture, answering the request
        // taken from host.external.
        File picture = File.createTempFile("picked", ".png", settings.getCacheDir());
        ImageIO.write(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "png", picture);
        shadowOf(settings).receiveResult(host.external.remove(0), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // A new avatar URL in the store means the upload went through.
        waitUntil("the picture uploaded", () -> !before.equals(coach1().avatarUrl));
    }

    @Test
    public void saveStaysOnWhileAFieldDiffersAndARejectedSaveSaysSo() {
        View page = page(profile(), CoachProfileSettingsFragment1.class);
        EditText first = (EditText) page.findViewById(R.id.first_name), last = (EditText) page.findViewById(R.id.last_name);
        View save = page.findViewById(R.id.buttonSave);
        // Save follows each field's difference from the loaded values: the last name ends back at
        // Trainer, so only the first name differs until it is restored too.
        first.setText("Christopher");
        last.setText("Trainers");
        last.setText("Trainer");
        assertTrue("the first name is still unsaved", save.isEnabled());
        first.setText("Chris");
        assertFalse(save.isEnabled());

        ((EditText) page.findViewById(R.id.user_name)).setText("player1");
        click(save);
        waitUntil("the rejection shown", () -> "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(save.isEnabled());
        assertEquals("coach1", coach1().username);
    }

    @Test
    public void inviteCodeMakesTheCoachACoachOfTheTeam() {
        CoachProfileSettingsTabActivity settings = profile();
        tab(settings, "INVITE CODE");
        View page = page(settings, CoachProfileSettingsFragment2.class);
        EditText code = (EditText) page.findViewById(R.id.txtcode);
        code.setText("NO-SUCH-CODE");
        // IME_ACTION_DONE submits the code as the keyboard's done key would.
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        showsDialog("The invitation code NO-SUCH-CODE is not valid.");
        assertFalse(page.findViewById(R.id.buttonSave).isEnabled());
        // Dismissed so the next showsDialog check cannot pass on this dialog.
        ShadowDialog.getLatestDialog().dismiss();

        code.setText("RIV-U17-3K8");
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The description naming the team and club appears once the backend has accepted the code.
        waitUntil("the code described", () -> "Join the team Riverside U17 (Riverside FC).".equals(text(page.findViewById(R.id.codeDescription))));
        click(page.findViewById(R.id.buttonSave));
        showsDialog("Invitation Accepted");
        synchronized (host.backend.store()) {
            // Team index 1 now lists coach1 (id 4) after its existing coach 6.
            assertEquals(java.util.Arrays.asList(6, 4), host.backend.store().teams.get(1).coaches);
        }
    }

    private void showsDialog(String message) {
        // Passes only while the latest dialog is showing and its message view holds exactly this
        // text.
        waitUntil("a dialog saying " + message, () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            View text = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
            return text instanceof TextView && message.equals(text(text));
        });
    }
}
