/*
 * Covers the parent's My Kids screens against the backend store. It tests the kids list and its
 * period stats, and adding a kid with the checks made on the device and by the server. It also
 * tests a kid's settings page: permissions, account status and password reset. openMyKids waits
 * for the list's data and laid-out rows before any row is touched, and deliver waits for a child
 * screen to hand control back. Each store read is made under the store's lock.
 */
package solderel.topya.parent;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import solderel.topya.AppTest;
import solderel.topya.R;
import solderel.topya.coach.my_teams.CoachAddOrganization;
import solderel.topya.parent.my_kids.ParentMyKidsActivity;
import solderel.topya.parent.my_kids.ParentMyKidsAddKidActivity;
import solderel.topya.parent.my_kids.ParentMyKidsSettingsActivity;
import stand_in.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ParentKidsTest extends AppTest {

    private ParentMyKidsActivity openMyKids() {
        ParentMainActivity home = startAs("parent1", "parent1pass", ParentMainActivity.class);
        click(home.findViewById(R.id.row1_coach));
        ParentMyKidsActivity kids = waitFor(ParentMyKidsActivity.class);
        RecyclerView list = (RecyclerView) kids.findViewById(R.id.my_recycler_view);
        // Three rows means kid1, kid2 and the trailing add-a-kid row; checking the child count as
        // well waits for layout, since getChildAt sees only laid-out rows.
        waitUntil("kids listed", () -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
        return kids;
    }

    @Test
    public void listsTheKids() {
        ParentMyKidsActivity kids = openMyKids();
        RecyclerView list = (RecyclerView) kids.findViewById(R.id.my_recycler_view);
        assertEquals("kid1", text(list.getChildAt(0).findViewById(R.id.user_name)));
        assertEquals("kid2", text(list.getChildAt(1).findViewById(R.id.user_name)));
        // The last row holds the add-a-kid button instead of a kid.
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.btnAddAKid).getVisibility());
    }

    @Test
    public void showsTheChosenPeriodsStats() {
        ParentMyKidsActivity kids = openMyKids();
        RecyclerView list = (RecyclerView) kids.findViewById(R.id.my_recycler_view);
        // Switching to all time changes kid1's shown stats; the record is three counts joined by
        // dashes.
        click(kids.findViewById(R.id.all_time));
        View kid1 = list.getChildAt(0);
        waitUntil("all-time record shown", () -> "0-0-1".equals(text(kid1.findViewById(R.id.count_freestyle))));
        assertEquals("4", text(kid1.findViewById(R.id.count_cups)));
    }

    /** Waits until a finished screen has closed and the one that started it is back with its result. */
    private void deliver(Activity started, Activity below) {
        // Only checks that the lower screen is current again; what it received is checked through
        // what that screen then shows.
        waitUntil(started.getClass().getSimpleName() + " closed", () -> host.current() == below);
    }

    /** Picks 2 May 2014 in the birthday picker and the given entry of the gender list. */
    private void pickBirthdayAndGender(ParentMyKidsAddKidActivity add, int gender) {
        click(add.findViewById(R.id.textViewBirthday));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 4 here gives the month the label below expects.
        date.updateDate(2014, 4, 2);
        click(date.getButton(DatePickerDialog.BUTTON_POSITIVE));
        waitUntil("birthday set", () -> "May 2, 2014".equals(text(add.findViewById(R.id.textViewBirthday))));
        AutoCompleteTextView genders = (AutoCompleteTextView) add.findViewById(R.id.textViewGender);
        // Clicking the field opens its drop-down; setText with false fills the field without
        // filtering, which would otherwise reopen the list.
        click(genders);
        assertTrue(genders.isPopupShowing());
        genders.setText((String) genders.getAdapter().getItem(gender), false);
    }

    @Test
    public void addsAKid() {
        ParentMyKidsActivity kids = openMyKids();
        RecyclerView list = (RecyclerView) kids.findViewById(R.id.my_recycler_view);
        click(list.getChildAt(2).findViewById(R.id.btnAddAKid));
        ParentMyKidsAddKidActivity add = waitFor(ParentMyKidsAddKidActivity.class);
        ((EditText) add.findViewById(R.id.textViewFirstName)).setText("Lee");
        ((EditText) add.findViewById(R.id.textViewLastName)).setText("Parker");
        ((EditText) add.findViewById(R.id.textViewUsername)).setText("kid3");
        ((EditText) add.findViewById(R.id.textViewPassword)).setText("kid3pass");
        // Gender entry 1 is the one the store then holds as Girl.
        pickBirthdayAndGender(add, 1);
        click(add.findViewById(R.id.textViewSoccerCluub));
        // Tapping the club field opens the organization picker, which returns the chosen club to
        // the add screen.
        CoachAddOrganization clubs = waitFor(CoachAddOrganization.class);
        ListView clubList = (ListView) clubs.findViewById(R.id.listTeams);
        waitUntil("clubs listed", () -> clubList.getAdapter() != null && clubList.getAdapter().getCount() > 0);
        String club = clubList.getAdapter().getItem(0).toString();
        // performItemClick with a null view picks the first club as a tap would.
        clubList.performItemClick(null, 0, 0);
        deliver(clubs, add);
        assertEquals(club, text(add.findViewById(R.id.textViewSoccerCluub)));
        click(add.findViewById(R.id.button2));
        // Four items in all; the new kid takes row 2, ahead of the add-a-kid row, which moves to
        // the end.
        waitUntil("back on my kids", () -> host.current() == kids && list.getAdapter().getItemCount() == 4);
        assertEquals("kid3", text(list.getChildAt(2).findViewById(R.id.user_name)));
        synchronized (host.backend.store()) {
            Data.User kid = host.backend.store().userByLogin("kid3");
            assertEquals("Girl", kid.gender);
            // The store keeps the gender name and an organization id that resolves to the chosen
            // club.
            assertEquals(club, host.backend.store().organization(kid.organization).name);
        }
    }

    @Test
    public void refusesAKidTheChecksOrTheServerReject() {
        ParentMyKidsActivity kids = openMyKids();
        RecyclerView list = (RecyclerView) kids.findViewById(R.id.my_recycler_view);
        click(list.getChildAt(2).findViewById(R.id.btnAddAKid));
        ParentMyKidsAddKidActivity add = waitFor(ParentMyKidsAddKidActivity.class);
        ((EditText) add.findViewById(R.id.textViewFirstName)).setText("Lee");
        ((EditText) add.findViewById(R.id.textViewLastName)).setText("Parker");
        ((EditText) add.findViewById(R.id.textViewUsername)).setText("kid1");
        ((EditText) add.findViewById(R.id.textViewPassword)).setText("short");
        // Device-side checks run before any request, so their toasts are read at once without
        // waiting: first the password length (five characters, under six), then the missing
        // birthday.
        click(add.findViewById(R.id.button2));
        assertEquals("Password must be a minimum of 6 characters", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.textViewPassword)).setText("longenough");
        click(add.findViewById(R.id.button2));
        assertEquals("Select a valid birthday", ShadowToast.getTextOfLatestToast());
        pickBirthdayAndGender(add, 0);
        // With those checks passed, the server refuses the taken username kid1, and its message
        // names it.
        click(add.findViewById(R.id.button2));
        waitUntil("server's message shown", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("kid1"));
        // The add screen stays open and parent1 still has two kids.
        assertEquals(add, host.current());
        synchronized (host.backend.store()) {
            assertEquals(2, host.backend.store().kids(host.backend.store().userByLogin("parent1")).size());
        }
    }

    private ParentMyKidsSettingsActivity openSettings(ParentMyKidsActivity kids, int row) {
        RecyclerView list = (RecyclerView) kids.findViewById(R.id.my_recycler_view);
        // Each kid row has its own settings link.
        click(list.getChildAt(row).findViewById(R.id.textSettings));
        return waitFor(ParentMyKidsSettingsActivity.class);
    }

    @Test
    public void savesAKidsPermissionsAndKeepsTheRest() {
        ParentMyKidsActivity kids = openMyKids();
        ParentMyKidsSettingsActivity settings = openSettings(kids, 0);
        Switch purchase = (Switch) settings.findViewById(R.id.switchPurchSkills);
        assertFalse(purchase.isChecked());
        Button edit = (Button) settings.findViewById(R.id.buttonEdit);
        // Edit switches to editing and relabels itself Save Account; a second click saves and
        // closes the screen.
        click(edit);
        assertEquals("Save Account", text(edit));
        purchase.performClick();
        assertTrue(purchase.isChecked());
        click(edit);
        deliver(settings, kids);
        synchronized (host.backend.store()) {
            Data.User kid1 = host.backend.store().userByLogin("kid1");
            // Only the purchase permission changed, and the other fields must come through the
            // save unchanged.
            assertTrue(kid1.canPurchaseSkills);
            assertTrue(kid1.canAddFans);
            assertEquals("Girl", kid1.gender);
            // substring(0, 10) compares only the date part of the stored value, ignoring any time
            // suffix.
            assertEquals("2016-03-01", kid1.dateOfBirth.substring(0, 10));
        }
    }

    @Test
    public void deactivatesAndReactivatesAKid() {
        ParentMyKidsSettingsActivity settings = openSettings(openMyKids(), 1);
        Button status = (Button) settings.findViewById(R.id.buttonDeactivate);
        // The button's label follows the account status and flips after each server update.
        assertEquals("Deactivate Account", text(status));
        click(status);
        waitUntil("deactivated", () -> "Activate Account".equals(text(status)));
        synchronized (host.backend.store()) {
            assertEquals("Inactive", host.backend.store().userByLogin("kid2").status);
        }
        click(status);
        waitUntil("reactivated", () -> "Deactivate Account".equals(text(status)));
        synchronized (host.backend.store()) {
            assertEquals("Active", host.backend.store().userByLogin("kid2").status);
        }
    }

    @Test
    public void resetsAKidsPassword() {
        ParentMyKidsSettingsActivity settings = openSettings(openMyKids(), 1);
        click(settings.findViewById(R.id.buttonForgotpass));
        // The confirmation is a dialog with a txt_info view; it must be showing before its text is
        // read.
        waitUntil("confirmation shown", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.txt_info) != null);
        assertEquals("A password reset email has been sent for Max Parker.", text(ShadowDialog.getLatestDialog().findViewById(R.id.txt_info)));
        synchronized (host.backend.store()) {
            // The store records exactly one reset request.
            assertEquals(1, host.backend.store().forgotRequests.size());
        }
    }
}
