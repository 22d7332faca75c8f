/*
 * Tests the player profile screen reached from the home's avatar. It covers the stats page, the
 * edit page (name, virtual coach, country, avatar photo) and the invite-code page, each a fragment
 * in a ViewPager. Every test logs in as player1, whom the store holds as user 1, moves to a page
 * with tab() and drives its views. It then checks the backend store and the user kept in
 * preferences. Dialogs and outgoing intents are inspected through Robolectric shadows and the
 * host's recorded external intents.
 */
package solderel.topya.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;


import solderel.topya.MainActivity;
import solderel.topya.R;
import solderel.topya.player.profile.ProfileSettingsActivity;
import solderel.topya.player.profile.ProfileSettingsFragment1;
import solderel.topya.player.profile.ProfileSettingsFragment2;
import solderel.topya.player.profile.ProfileSettingsFragment3;
import stand_in.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player's profile: stats, editing, avatar and virtual coach, invite code. */
public class ProfileTest extends HomeScreenTest {

    /**
     * Opens the settings activity by tapping the profile image on player1's home screen.
     */
    private ProfileSettingsActivity openProfile() {
        MainActivity home = startAs("player1", "player1pass", MainActivity.class);
        click(home.findViewById(R.id.circle_image_profile));
        return waitFor(ProfileSettingsActivity.class);
    }

    /** Taps the tab and returns its page's view. */
    private View tab(ProfileSettingsActivity profile, int index, Class<? extends Fragment> page) {
        ((ViewPager) profile.findViewById(R.id.pager)).setCurrentItem(index);
        // A condition that is never true makes this a fixed pause, letting the pager attach the
        // page's fragment before the fragment manager is searched.
        host.waitUntil(() -> false, 200);
        // Only a fragment of the requested class that already has a view counts; if none does, an
        // AssertionError names that class.
        for (Fragment f : profile.getSupportFragmentManager().getFragments())
            if (page.isInstance(f) && f.getView() != null) return f.getView();
        throw new AssertionError(page.getSimpleName() + " not shown");
    }

    private Data.User user(int id) {
        synchronized (host.backend.store()) {
            return host.backend.store().user(id);
        }
    }

    /** Waits for the message dialog (a support-library AlertDialog) showing the text. */
    private void waitForMessage(String message) {
        waitUntil("\"" + message + "\" shown", () -> {
            // Polls the most recent dialog; a null or hidden dialog, or one without a message
            // view, keeps the wait going instead of failing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            View text = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
            return text != null && message.equals(text(text));
        });
    }

    @Test
    public void pullToRefreshShowsTheNewStats() throws Exception {
        ProfileSettingsActivity profile = openProfile();
        View stats = tab(profile, 0, ProfileSettingsFragment1.class);
        // Before the refresh the page shows one fan and the assigned virtual coach.
        assertEquals("1", text(stats.findViewById(R.id.fans_txt_view)));
        assertEquals("Coach Vic", text(stats.findViewById(R.id.coach_name_txt_view)));
        // Adds an active fan of player 1 straight into the store, so only a fresh fetch can raise
        // the count to 2.
        activeFan(7, 1, "2026-12-16T10:00:00");
        pullToRefresh((SwipeRefreshLayout) stats.findViewById(R.id.swipeRefreshLayout));
        waitUntil("new fan count shown", () -> "2".equals(text(stats.findViewById(R.id.fans_txt_view))));
    }

    @Test
    public void editingTheProfileAndVirtualCoachSavesThem() {
        ProfileSettingsActivity profile = openProfile();
        View edit = tab(profile, 1, ProfileSettingsFragment2.class);
        View save = edit.findViewById(R.id.buttonSave);
        // Save starts disabled and is enabled by the first edit.
        assertTrue(!save.isEnabled());
        ((EditText) edit.findViewById(R.id.first_name)).setText("Patrick");
        assertTrue(save.isEnabled());
        RecyclerView coaches = (RecyclerView) edit.findViewById(R.id.my_recycler_view);
        // Two virtual coaches come from the server; tapping one selects it for saving.
        waitUntil("virtual coaches listed", () -> coaches.getAdapter().getItemCount() == 2);
        tap("Coach Ada");

        click(save);
        waitUntil("saved", () -> "Patrick".equals(user(1).firstName));
        // The chosen coach is saved as id 2, while country and organization, left untouched, keep
        // their stored values.
        assertEquals(Integer.valueOf(2), user(1).virtualCoach);
        assertEquals("US", user(1).country);
        assertEquals(Integer.valueOf(1), user(1).organization);
        // The user kept in preferences is refreshed too, and the stats page then shows the new
        // coach.
        waitUntil("stored user reloaded", () -> "Patrick".equals(prefs().getUser().firstName));
        View stats = tab(profile, 0, ProfileSettingsFragment1.class);
        waitUntil("stats show the new coach", () -> "Coach Ada".equals(text(stats.findViewById(R.id.coach_name_txt_view))));
    }

    @Test
    public void aPlayerWithoutGenderPicksAnotherCountryAndSavesIt() throws ReflectiveOperationException {
        synchronized (host.backend.store()) {
            // A null gender checks that the edit page copes with a user lacking that field.
            host.backend.store().user(1).gender = null;
        }
        View edit = tab(openProfile(), 1, ProfileSettingsFragment2.class);
        AutoCompleteTextView country = (AutoCompleteTextView) edit.findViewById(R.id.txt_country);
        // The list just fetched (none was stored) replaces the empty one the field started with.
        waitUntil("countries listed", () -> country.getAdapter().getCount() == 5);
        // Index of the United Kingdom entry; getItem past the end throws if the list lacks it.
        int uk = 0;
        while (!"United Kingdom".equals(String.valueOf(country.getAdapter().getItem(uk)))) uk++;
        country.showDropDown();
        waitUntil("the drop-down shown", country::isPopupShowing);
        // mPopup is AutoCompleteTextView's private drop-down; clicking its item runs the same
        // selection path as a user's tap, which setText would skip.
        Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        assertTrue(((ListPopupWindow) popup.get(country)).performItemClick(uk));

        View save = edit.findViewById(R.id.buttonSave);
        waitUntil("Save enabled", save::isEnabled);
        click(save);
        // The server stores the country code, so picking the name shown saves "GB".
        waitUntil("country saved", () -> "GB".equals(user(1).country));
    }

    @Test
    public void aPhotoFromTheCameraBecomesTheAvatar() {
        ProfileSettingsActivity profile = openProfile();
        // The avatar URL held before the change, compared at the end.
        String before = prefs().getUser().avatarURL;
        View edit = tab(profile, 1, ProfileSettingsFragment2.class);
        click(edit.findViewById(R.id.buttonChooseProfileImage));
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Add Photo!", String.valueOf(shadowOf(choose).getTitle()));
        // The first item of the "Add Photo!" chooser is the camera option, which sends an
        // image-capture intent out of the app.
        shadowOf(choose).clickOnItem(0);
        waitUntil("camera asked", () -> !host.external.isEmpty());
        Intent camera = lastExternal();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // The camera answers with its small picture in the "data" extra.
        Bitmap photo = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        // Hands the profile activity the camera's result as a successful capture, with a small
        // green bitmap in "data".
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // The seeded avatar ends in avatar-1.jpg, so any other ending means an upload replaced it.
        waitUntil("avatar uploaded", () -> !user(1).avatarUrl.endsWith("avatar-1.jpg"));
        // The file name is the URL's last path segment, which keys the uploaded bytes in the
        // store's media map.
        String name = user(1).avatarUrl.substring(user(1).avatarUrl.lastIndexOf('/') + 1);
        synchronized (host.backend.store()) {
            assertTrue(host.backend.store().media.get(name).length > 0);
        }
        waitUntil("stored user has the new avatar", () -> prefs().getUser().avatarURL.endsWith(name));
        assertNotEquals(before, prefs().getUser().avatarURL);
    }

    @Test
    public void anInviteCodeIsLookedUpAndRedeemed() {
        ProfileSettingsActivity profile = openProfile();
        tab(profile, 1, ProfileSettingsFragment2.class);
        View invite = tab(profile, 2, ProfileSettingsFragment3.class);
        View save = invite.findViewById(R.id.buttonSave);
        EditText code = (EditText) invite.findViewById(R.id.txtcode);

        code.setText("NO-SUCH-CODE");
        // The keyboard's Done action is what sends the code for lookup.
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitForMessage("The invitation code NO-SUCH-CODE is not valid.");
        // An unknown code shows a message and leaves Save disabled.
        assertTrue(!save.isEnabled());

        code.setText("RIV-U12-7Q4");
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A known code is first described with its team and club, and only then redeemed with
        // Save.
        waitUntil("code described", () -> "Join the team Riverside U12 (Riverside FC).".equals(text(invite.findViewById(R.id.codeDescription))));
        click(save);
        waitForMessage("Invitation Accepted");
        synchronized (host.backend.store()) {
            // Redeeming adds player 1 to the first team in the store, and the code field is
            // cleared afterwards.
            assertTrue(host.backend.store().teams.get(0).members.contains(1));
        }
        assertEquals("", text(code));
    }
}
